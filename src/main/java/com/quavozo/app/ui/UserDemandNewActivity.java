/*
 * Shows the logged-in user's rental demands as a paged list and lets the user filter them by
 * property type, refresh, load further pages, complain about a matched house, resubmit a closed
 * demand and close one demand or all closable ones. ListContent asks for a page by building a new
 * ListContentLoader, which calls UserDemandApi with the page number and filter read from this
 * activity and hands the result back to ListContent, which fills ListContentAdapter; updateUI then
 * binds each row. mPageNo, propertyType and hasMore live on the activity and are shared by the
 * filter dialog, the refresh and load-more handlers and the loader. CloseDemand and OnlineLoad
 * each run one request behind a modal progress dialog with a retry button; a successful close
 * reloads page 1. A static tag in ListContentLoader lets only the most recently created loader
 * deliver results.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CloseDemandApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.UserDemandApi;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.FilterSelectTypeDialog;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserDemandNewActivity extends SupportActivity {

    private static final String MY_DEMAND = "1";
    /**
     * Rows asked for per request; a page that returns fewer rows than this is taken as the last
     * one, e.g. 7 rows back sets hasMore to false.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request code passed to the complaint screen and matched in onActivityResult to recognise its
     * result.
     */
    private static final int COMPLAINT_REQUEST_CODE = 999;
    /**
     * Page number, starting at 1, sent to the server as the start value; reset to 1 on refresh or
     * filter change and increased by one on load-more.
     */
    private int mPageNo = 1;
    private Context mContext;
    private ListContent mListContent;
    private ListContentAdapter mAdapter;
    private MainData mData;
    private LoadingLayout mLoadingLayout;
    /**
     * Filter value sent with every page request; 0 until the user picks a type in the filter
     * dialog.
     */
    private int propertyType = 0;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    /**
     * Whether load-more may request another page; set in onDemandLoadShowEnd from the size of the
     * returned page.
     */
    private boolean hasMore = true;
    /**
     * Row whose complaint screen is open, so a successful result can mark that same Demand as
     * complained.
     */
    private Demand mCurrentComplaintDemand;


    /**
     * Takes the MainData singleton here so the loaders can read the logged-in user's id from
     * mData.
     */
    public UserDemandNewActivity() {
        mData = (MainData) MainData.getInstance();
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, UserDemandNewActivity.class));
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // The layout must be set before ListContent is built, because its constructor looks up the
        // list, refresh and loading views in it.
        setContentView(R.layout.activity_user_subscribe);
        mContext = getContext();

        initTitle();

        mListContent = new ListContent();

        // Starts the first request with mPageNo still 1, so its result replaces the list.
        mListContent.loadData();
    }

    /**
     * Sets the title, turns the toolbar submit button into the filter trigger and wires the clear
     * button to the close-all flow.
     */
    private void initTitle() {
        new SupportBar(this).getTitle().setText(getString(R.string.my_need));

        TextView searchItem = (TextView) findViewByID(R.id.supportBarSubmit);
        searchItem.setText("筛选");
        searchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchType();
            }
        });

        findViewByID(R.id.cleardata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
            }
        });

    }

    /**
     * Closing all needs at least one loaded row; the confirm dialog then checks again that some
     * row may be closed before sending a request without demand ids.
     */
    private void clearData() {
        if (mAdapter.isEmpty()) {
            ToastUtil.showShort(getString(R.string.has_no_recommend));
        } else {
            new UserDemandNewActivity.UserConfirmDialog(this, getString(R.string.tip), getString(R.string.are_you_sure_del_all), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkCurPageCanDel()) {
                        new CloseDemand(UserDemandNewActivity.this).execute();
                    } else {
                        ToastUtil.showShort(R.string.exist_cannot_close_demand);
                    }
                }
            }).show();
        }

    }

    /**
     * True as soon as any row in the adapter, across all loaded pages, passes isCanDelete; false
     * for an empty adapter.
     */
    private boolean checkCurPageCanDel() {
        boolean flag = false;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (isCanDelete(mAdapter.getItem(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Gathers the ids of every loaded row that passes isCanDelete, in adapter order; empty when
     * none qualify.
     */
    private List<String> getCanCloseDemandIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (isCanDelete(mAdapter.getItem(i))) {
                ids.add(mAdapter.getItem(i).id);
            }
        }
        return ids;
    }


    /**
     * Built on the first filter tap and kept, so the change listener is registered once and the
     * dialog is reused.
     */
    private FilterSelectTypeDialog filterDialog;

    private void searchType() {
        if (filterDialog == null) {
            filterDialog = new FilterSelectTypeDialog(UserDemandNewActivity.this);
            filterDialog.onChangeLister(new FilterSelectTypeDialog.OnChangeListener() {
                @Override
                public void onChangeValue(int type) {
                    // A new filter reloads from page 1, so its first page replaces the list.
                    if (propertyType != type) {
                        propertyType = type;
                        mPageNo = 1;
                        mListContent.loadData();
                    }
                }
            });
        }
        filterDialog.show();
    }


    /**
     * Owns the list, the pull-to-refresh layout and the refresh tip, turns refresh and load-more
     * gestures into page requests and receives the loader's callbacks to update the adapter and
     * the loading state.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, SwipeAdapter.OnLoadMoreListener, ListContentLoader.OnDemandLoadListener {

        private SwipeRefreshLayout mRefreshLayout;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private ListView mList;

        /**
         * Assigns the activity fields mLoadingLayout, mAdapter and mSwipeAdapter, which the loader
         * callbacks and clearData depend on, so it must run before the first loadData.
         */
        public ListContent() {
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            mLoadingLayout.setEmptyInfo(getString(R.string.no_demand));
            // Retry from the error view restarts from page 1 through onRefresh.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });

            mList = (ListView) findViewByID(R.id.listView);
            mList.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.layout_warning_tip, null));
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // The tip stays hidden until a drag or load starts its slide-in animation.
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_up_self100);
            mAnimRefreshHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_up_self100);
            // The slide-out animation alone would not hide the view, so its end callback sets the
            // tip to GONE.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mAdapter = new UserDemandNewActivity.ListContentAdapter(mContext);
            // The swipe adapter wraps mAdapter and calls back onLoadMore on this object.
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Each call makes a fresh loader because a loader can run only once; creating it also
         * takes over the static load tag, so an earlier request still in flight stops delivering
         * results and only the latest page reaches onDemandLoadShowEnd.
         */
        public synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, UserDemandNewActivity.this);
            loader.load(PAGE_SIZE, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        /**
         * Page 1 makes onDemandLoadShowEnd clear the adapter before adding the fresh rows.
         */
        @Override
        public void onRefresh() {
            mPageNo = 1;
            ensureRefreshTipShowing();
            mListContent.loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            if (hasMore) {
                mPageNo++;
                mListContent.loadData();
            }
        }

        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (null == mAdapter || mAdapter.isEmpty() || 1 == pageNo) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        @Override
        public void onDemandLoadShowProgress(int i, int i2, ApiResponse<List<Demand>> listApiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        public void onDemandLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            if (null == e && null != response && response.isOk() && null != response.getEntity() && null != response.getEntity().result && response.getEntity().result.size() > 0) {
                List<Demand> list = response.getEntity().result;
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                if (list.size() < PAGE_SIZE) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                mAdapter.addAll(list);
            } else {
                if (null != e) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    if (pageNo == 1) {
                        mAdapter.clear();
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            }

        }

        /**
         * Compares the running animation with the hide animation so repeated calls do not restart
         * a slide already under way.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Same guard for the slide-in animation.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }
    }

    /**
     * Binds Demand rows to my_demand_item views, reusing a ViewHolder stored in each view's tag.
     */
    private class ListContentAdapter extends ArrayAdapterSupport<Demand> {

        private Context mContext;

        public ListContentAdapter(Context context) {
            super(context, 0);

            mContext = context;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Lets the swipe adapter see each row as it is drawn; its return value is not used.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);

            final Demand item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                // Listeners set here are bound once per inflated view and act on that view's
                // holder, so they stay correct when the view is recycled.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_demand_item, parent, false);
                holder = ViewHolder.findView(convertView);
                holder.demand_bottom_right_tv.setText(getString(R.string.view_match_house));
                holder.menu_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.menu_switch.setVisibility(View.GONE);
                        holder.fl_menu.setVisibility(View.VISIBLE);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateUI(holder, item);
            return convertView;
        }
    }

    /**
     * Chooses the row's actions and status text from the demand's state. A closed demand (isClose
     * 1) shows only the resubmit button. An open demand shows the menu icon when it can still be
     * complained about or closed, with the divider only when both are possible; otherwise no
     * action is shown. The bottom status text then decides the right-hand button and what a tap on
     * the bottom row does.
     */
    private void updateUI(final UserDemandNewActivity.ViewHolder holder, final Demand item) {
        if (item.isClose == 1) {
            holder.menu_switch.setVisibility(View.GONE);
            holder.fl_menu.setVisibility(View.GONE);
            holder.demand_submit.setVisibility(View.VISIBLE);
        } else {
            if (item.isComplain == 0 || isCanDelete(item)) {
                if (item.isComplain == 0 && isCanDelete(item)) {
                    holder.operate_center_line.setVisibility(View.VISIBLE);
                } else {
                    holder.operate_center_line.setVisibility(View.GONE);
                }
                holder.menu_switch.setVisibility(View.VISIBLE);
                holder.fl_menu.setVisibility(View.GONE);
                holder.demand_submit.setVisibility(View.GONE);
            } else {
                holder.menu_switch.setVisibility(View.GONE);
                holder.fl_menu.setVisibility(View.GONE);
                holder.demand_submit.setVisibility(View.GONE);
            }
        }


        holder.demand_time.setText("需求提交时间：" + getCreateTime(item.createTime));
        updateHouseUi(holder, item);
        holder.demand_bottom_left_tv.setText(ConstantValues.getRecommendState(mContext, item));
        // The state text from ConstantValues is compared with string resources to pick the case;
        // e.g. a successful match with 3 houses shows the state followed by "(3套)" and a
        // view-house button.
        if (getString(R.string.match_house_success).equals(ConstantValues.getRecommendState(mContext, item))) {
            holder.demand_bottom_left_tv.setText(ConstantValues.getRecommendState(mContext, item) + "(" + item.matchedHouseList.size() + "套)");
            holder.demand_bottom_right_tv.setVisibility(View.VISIBLE);
            holder.demand_bottom_right_tv.setText(getString(R.string.view_house));

        } else if (getString(R.string.matching_house).equals(ConstantValues.getRecommendState(mContext, item))) {
            // INVISIBLE keeps the button's space so the row layout does not shift.
            holder.demand_bottom_right_tv.setVisibility(View.INVISIBLE);

        } else if (getString(R.string.already_close).equals(ConstantValues.getRecommendState(mContext, item))) {
            // A closed demand offers its houses only when some were matched.
            if (null != item.matchedHouseList && item.matchedHouseList.size() > 0) {
                holder.demand_bottom_right_tv.setVisibility(View.VISIBLE);
                holder.demand_bottom_right_tv.setText(getString(R.string.view_house));
            } else {
                holder.demand_bottom_right_tv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other state, such as a failed match, offers the reason instead.
            holder.demand_bottom_right_tv.setVisibility(View.VISIBLE);
            holder.demand_bottom_right_tv.setText(getString(R.string.view_reason));
        }
        // The complaint button is hidden once a complaint exists; the listener is still attached
        // on every bind.
        holder.demand_complaint.setVisibility(item.isComplain == 0 ? View.VISIBLE : View.INVISIBLE);
        //投诉
        holder.demand_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembered so that onActivityResult can mark this row as complained.
                mCurrentComplaintDemand = item;
                UserComplaintHouseActivity.open(WeakObject.create(UserDemandNewActivity.this).get(), item.houseId, item.id, COMPLAINT_REQUEST_CODE);
            }
        });
        //提交需求
        holder.demand_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentalDemandActivity.open(UserDemandNewActivity.this, item);


            }
        });


        // Close is offered for every state except a successful match, the same rule used by the
        // close-all flow.
        holder.demand_del.setVisibility(isCanDelete(item) ? View.VISIBLE : View.INVISIBLE);
        holder.demand_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UserConfirmDialog(UserDemandNewActivity.this, getString(R.string.tip), getString(R.string.are_you_sure_del), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing the item makes CloseDemand send just this demand's id.
                        new CloseDemand(UserDemandNewActivity.this, item).execute();
                    }
                }).show();
            }
        });

        holder.demand_bottom_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closed case depends on the right-hand button's visibility set above, so
                // houses open only when matched houses exist; the matching state and other states
                // do nothing on tap.
                if (getString(R.string.match_house_success).equals(ConstantValues.getRecommendState(mContext, item))
                        || (getString(R.string.already_close).equals(ConstantValues.getRecommendState(mContext, item)) && holder.demand_bottom_right_tv.getVisibility() == View.VISIBLE)) {
                    Intent intent = new Intent(mContext, RecommendedRecordsActivity.class);
                    intent.putExtra("extra_buy_service_demand_id", item.id);
                    startActivity(intent);
                } else if (getString(R.string.match_house_failed).equals(ConstantValues.getRecommendState(mContext, item))) {
                    // A failed match shows the server's remark in a one-button dialog.
                    new FreeDialog(mContext, R.layout.dialog_confirm) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);

                            TextView title = (TextView) findViewByID(R.id.title);
                            title.setText(getString(R.string.the_reasonof_match));

                            TextView text = (TextView) findViewByID(R.id.text);
                            text.setText(item.remark);

                            View btnOk = findViewByID(R.id.btnOk);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                        }
                    }.show();
                }
            }
        });
    }

    /**
     * Fills the detail lines: tip2 shows the area if present, else the subway line, else the city.
     * propertyType "1" to "5" decide what tip3, tip5 and tip6 carry; other values set none of
     * them.
     */
    public void updateHouseUi(final UserDemandNewActivity.ViewHolder holder, final Demand item) {
        holder.tip1.setText("求租类型：" + item.getPropertyTypeStr());
        if (!EmptyUtil.isEmpty(HouseUtil.getMyDemandSquare(item))) {
            holder.tip2.setText(String.format(getString(R.string.area), HouseUtil.getMyDemandSquare(item)));
        } else if (!EmptyUtil.isEmpty(HouseUtil.getSubwayInfo(item))) {
            holder.tip2.setText(String.format(getString(R.string.subway_line), HouseUtil.getSubwayInfo(item)));
        } else {
            holder.tip2.setText(String.format(getString(R.string.area), item.cityName));
        }


        holder.tip4.setText("期望租金：" + item.getPriceStr());
        if ("1".equals(item.propertyType)) {
            holder.tip3.setText("户型：" + item.getHuXingStr());
            holder.tip5.setText("入住时间：" + item.getRentTime());
            holder.tip6.setVisibility(View.GONE);

        } else if ("2".equals(item.propertyType)) {
            holder.tip3.setText("户型：" + item.getHuXingStr());
            holder.tip5.setText("入住时间：" + item.getRentTime());
            holder.tip6.setVisibility(View.GONE);
        } else if ("3".equals(item.propertyType)) {
            holder.tip3.setText("户型：" + item.getHuXingStr());
            holder.tip5.setText("层数：" + item.getFloorStr());
            holder.tip6.setVisibility(View.VISIBLE);
            holder.tip6.setText("类型：" + item.getHouseType());
        } else if ("4".equals(item.propertyType)) {
            holder.tip3.setText("面积：" + item.getAreaStr());
            holder.tip5.setText("类型：" + item.getHouseType());
            holder.tip6.setVisibility(View.GONE);
        } else if ("5".equals(item.propertyType)) {
            holder.tip3.setText("面积：" + item.getAreaStr());
            holder.tip5.setText("类型：" + item.getHouseType());
            holder.tip6.setVisibility(View.VISIBLE);
            // useForOffice "1" means the office can register a company; any other value shows that
            // it cannot.
            holder.tip6.setText("注册公司：" + ("1".equals(item.useForOffice) ? "可注册" : "不可注册"));
        }
    }

    /**
     * Parses the text from position 0 and formats it back with the same pattern. When parsing
     * fails, parse returns null, formatting it throws, and the catch returns the original string
     * unchanged.
     */
    private String getCreateTime(String createTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date curTime = formatter.parse(createTime, pos);
            SimpleDateFormat show = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = show.format(curTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTime;
    }

    /**
     * A max of "0" shows only the lower bound, a min of "0" only the upper bound, otherwise the
     * range; e.g. min "2000", max "0" uses expect_price_up with 2000.
     */
    private String getExpectPrice(String priceMin, String priceMax) {
        String price;
        if ("0".equals(priceMax)) {
            price = String.format(getString(R.string.expect_price_up), priceMin);
        } else if ("0".equals(priceMin)) {
            price = String.format(getString(R.string.expect_price_down), priceMax);
        } else {
            price = String.format(getString(R.string.expect_price), priceMin, priceMax);
        }
        return price;
    }

    /**
     * A demand may be closed unless its state text equals match_house_success; drives the close
     * button, the divider and the close-all check.
     */
    private boolean isCanDelete(Demand item) {
        return !mContext.getString(R.string.match_house_success).equals(ConstantValues.getRecommendState(mContext, item));
    }

    /**
     * Caches the row's child views so that recycled rows skip repeated lookups.
     */
    private static class ViewHolder {
        public TextView demand_time;
        public TextView demand_submit;
        public ImageView menu_switch;
        public FrameLayout fl_menu;
        public TextView demand_complaint;
        public View operate_center_line;
        public TextView demand_del;
        public TextView tip1;
        /**
         * 位置
         */
        public TextView tip2;
        public TextView tip3;
        public TextView tip4;
        public TextView tip5;

        public TextView tip6;

        public RelativeLayout demand_bottom_rl;
        /**
         * 需求状态
         */
        public TextView demand_bottom_left_tv;
        /**
         * 查看房源
         */
        public TextView demand_bottom_right_tv;


        public static UserDemandNewActivity.ViewHolder findView(View v) {
            UserDemandNewActivity.ViewHolder holder = new UserDemandNewActivity.ViewHolder();
            holder.demand_time = (TextView) SupportActivity.findViewByID(v, R.id.demand_top_left);
            holder.menu_switch = (ImageView) SupportActivity.findViewByID(v, R.id.demand_menu);
            holder.demand_submit = (TextView) SupportActivity.findViewByID(v, R.id.demand_submit);
            holder.fl_menu = (FrameLayout) SupportActivity.findViewByID(v, R.id.fl_menu);
            holder.demand_complaint = (TextView) SupportActivity.findViewByID(v, R.id.demand_complaint);
            holder.operate_center_line = SupportActivity.findViewByID(v, R.id.operate_center_line);
            holder.demand_del = (TextView) SupportActivity.findViewByID(v, R.id.demand_del);
            holder.tip1 = (TextView) SupportActivity.findViewByID(v, R.id.tip1);
            holder.tip2 = (TextView) SupportActivity.findViewByID(v, R.id.tip2);
            holder.tip3 = (TextView) SupportActivity.findViewByID(v, R.id.tip3);
            holder.tip4 = (TextView) SupportActivity.findViewByID(v, R.id.tip4);
            holder.tip5 = (TextView) SupportActivity.findViewByID(v, R.id.tip5);
            holder.tip6 = (TextView) SupportActivity.findViewByID(v, R.id.tip6);
            holder.demand_bottom_rl = (RelativeLayout) SupportActivity.findViewByID(v, R.id.demand_bottom_rl);
            holder.demand_bottom_right_tv = (TextView) SupportActivity.findViewByID(v, R.id.demand_bottom_right_tv);
            holder.demand_bottom_left_tv = (TextView) SupportActivity.findViewByID(v, R.id.demand_bottom_left_tv);
            return holder;
        }
    }

    /**
     * Confirmation dialog whose OK button runs the given listener; it keeps only the texts until
     * show() builds the dialog.
     */
    public static class UserConfirmDialog {
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;

        private String mTitleStr;
        private String mMessageStr;

        private FreeDialog mDialog;
        private View.OnClickListener mOnClickListener;
        private Activity mActivity;

        public UserConfirmDialog(Activity activity, String title, String msg, View.OnClickListener onClickListener) {
            mTitleStr = title;
            mMessageStr = msg;
            mOnClickListener = onClickListener;
            mActivity = activity;
        }

        public void show() {
            // A new dialog is built on each show; its views exist only after onCreate, so initView
            // is called from there.
            mDialog = new FreeDialog(mActivity, R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // another dialog does not stack on this one.
                    mDialog.dismiss();
                    mOnClickListener.onClick(v);
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

    }

    /**
     * Closes one demand or all closable ones behind a modal progress dialog. execute() starts it,
     * the dialog's onCreate sends the request, a network error shows retry, and notifyLoadEnd ends
     * it by clearing the dialog, which also makes isAvailable false so no more callbacks arrive.
     */
    private static class CloseDemand extends ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserDemandNewActivity> mFragmentRef;
        private FreeDialog mDialog;
        private final Demand item;

        public CloseDemand(UserDemandNewActivity fragment, Demand item) {
            setFlagShow(7);
            mFragmentRef = new WeakReference<>(fragment);
            this.item = item;
        }

        /**
         * With no item, startAssestApi sends no demand ids; this is the close-all request.
         */
        public CloseDemand(UserDemandNewActivity fragment) {
            setFlagShow(7);
            mFragmentRef = new WeakReference<>(fragment);
            this.item = null;
        }

        private UserDemandNewActivity getUserDemandNewActivity() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        /**
         * A second call while a request runs throws, a call after a success returns at once, and a
         * call after a cancelled run starts again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Clears the dialog and view references under the lock so isAvailable turns false, then
         * dismisses outside it; must follow execute, or it throws.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) dialog.dismiss();
        }

        private void load() {
            // The request is sent from the dialog's onCreate because the callbacks read the text
            // and retry views through weak references that exist only once the layout is set.
            mDialog = new FreeDialog(mFragmentRef.get().mContext, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the cancel listener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();

                }
            };

            // Back and outside taps cannot dismiss it; only the cancel button or the end of the
            // request closes it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();

        }

        private void startAssestApi() {
            // Retry is hidden while a request is pending and shown again only after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserDemandNewActivity fragment = getUserDemandNewActivity();
            if (fragment != null) {
                CloseDemandApi api = new CloseDemandApi(this);
                api.setUserId(fragment.mData.getUserData().getLoginUser(true).userId);
                // Sends "1" as the recommend type for every close request.
                api.setRecommendType("1");
                ArrayList<String> demandUpdateIds = new ArrayList<>();
                if (item != null) {
                    demandUpdateIds.add(item.id);
                    api.setDemandIds(demandUpdateIds);
                }
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserDemandNewActivity fragment = getUserDemandNewActivity();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResultNew> response, Exception ex, SocketApiResponse.SARespFrom sarespFrom) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserDemandNewActivity fragment = getUserDemandNewActivity();
                if (fragment != null) {
                    if (response != null) {
                        ApiResponse.Entity<SimpleResultNew> entity = response.getEntity();
                        if (entity != null && entity.result.result) {
                            fragment.onDelDemandSuccess();
                            ToastUtil.showShort(R.string.operate_success);
                        } else {
                            ToastUtil.showShort(R.string.operate_failed);
                        }
                    } else {
                        ToastUtil.showShort(R.string.operate_failed);
                    }
                    notifyLoadEnd(ex == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResultNew> simpleResultNewApiResponse, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResultNew> simpleResultNewApiResponse,
                                      ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            // Only positive percentages are shown, so the text keeps its plain wording until
            // progress is reported.
            if (dialogText != null) {
                int percent = pi.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + '%');
                }
            }
        }

    }

    /**
     * Reloads from page 1 so closed demands show their new state.
     */
    private void onDelDemandSuccess() {
        mListContent.onRefresh();
    }


    /**
     * Fetches one page of the user's demands and forwards each callback, together with the page
     * size and number it asked for, to the listener. The listener and activity are held weakly,
     * and only the most recently created loader counts as available.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {

        /**
         * Shared by every loader; each constructor replaces it, and older loaders see that their
         * own tag no longer matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        /**
         * Stays -1 until load() runs.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<UserDemandNewActivity> mActivityRef;
        private boolean mHasExecute;

        public ListContentLoader(OnDemandLoadListener listener, UserDemandNewActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            return mLoadTag == mLoadTagPrivate &&
                    mActivityRef.get() != null &&
                    mActivityRef.get().isAvailable() &&
                    mListenerRef.get() != null;
        }

        /**
         * One-shot: a second call throws. The filter is read from the activity at call time, and
         * the page number is sent as the start value, e.g. page 2 with 10 rows sends start "2" and
         * rows "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            UserDemandApi userDemandApi = new UserDemandApi(this);

            userDemandApi.setRecommendType(UserDemandApi.RENT);
            userDemandApi.setUserId(userId);
            userDemandApi.setRows(String.valueOf(mPageSize));
            userDemandApi.setStart(String.valueOf(mPageNo));
            userDemandApi.setPropertyType(mActivityRef.get().propertyType + "");

            userDemandApi.execute(this);
        }

        public interface OnDemandLoadListener {
            public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from);

            public void onDemandLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from);

            public void onDemandLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> response, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowProgress(mPageSize, mPageNo, response, pi, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reopening this screen reloads from page 1; before onCreateSupport has run there is
        // nothing to refresh.
        if (mListContent != null)
            mListContent.onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a success from the complaint screen marks the remembered row as complained;
        // rebinding then hides its complaint button.
        if (requestCode == COMPLAINT_REQUEST_CODE && resultCode == UserComplaintHouseActivity.COMPLAINT_SUCCESS) {
            mCurrentComplaintDemand.isComplain = 1;
            mAdapter.notifyDataSetChanged();
        }
    }

   /**
    * Follows the same single-run dialog lifecycle as CloseDemand, but asks LookLandlordPhoneApi
    * for the landlord's number for the demand's house and opens the dialer with it.
    */
   public static class OnlineLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserDemandNewActivity> mActivityRef;
        private FreeDialog mDialog;
        private Demand demand;

        public OnlineLoad(UserDemandNewActivity activity, Demand demand) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            this.demand = demand;
        }

        private UserDemandNewActivity getUserDemandNewActivity() {
            return (((mActivityRef == null) ? null : mActivityRef.get()));
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess) return;
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) dialog.dismiss();
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();

                }
            };

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();

        }

        /**
         * Sends the user id, the demand's house id and the demand id; nothing is sent once the
         * activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserDemandNewActivity fragment = getUserDemandNewActivity();
            if (fragment != null) {
                LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
                api.setUserId(fragment.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(demand.houseId);
                api.setDemandId(demand.id);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserDemandNewActivity fragment = getUserDemandNewActivity();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception ex, SocketApiResponse.SARespFrom sarespFrom) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserDemandNewActivity fragment = getUserDemandNewActivity();
                if (fragment != null) {
                    if (response != null) {
                        //给用户拨电话
                        String phoneNumber = mActivityRef.get().getString(R.string.phone_number_400);
                        if (response.getStatusCode() == 0) {
                            if (!EmptyUtil.isEmpty(response.getEntity().result.mobile)) {
                                phoneNumber = response.getEntity().result.mobile;
                            }
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            fragment.startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            fragment.startActivity(intent);
                        }
                    }
                    notifyLoadEnd(ex == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> API, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> SimpleOrderNoResultApiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                int percent = pi.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + '%');
                }
            }
        }
    }
}
