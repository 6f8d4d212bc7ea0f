/*
 * Runs the screen that lists the logged-in user's published houses, page by page, with
 * pull-to-refresh and load-more. The constructor wires a SwipeRefreshLayout, a SwipeAdapter and a
 * DataAdapter, then starts the first load through SearchOptions. SearchOptions holds the page
 * number and page count and creates one ListContentLoader per request. The loader sends
 * UserHouseApi results back to onApiLoading, onApiProgress and onApiEnd, which fill, append to or
 * clear the adapter and switch the empty views. Row buttons open confirmation dialogs that run
 * OnlineLoader or ChangeLoader. A successful online/offline change posts message 0 to mHandler,
 * which reloads the list from page one.
 */
package com.quavozo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ChangHouseToDongDongApi;
import com.quavozo.app.api.impl.HouseOnlineOfflineApi;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.PublishRentHouseEditActivity;
import com.quavozo.app.ui.UserPublishHouseListActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Acts as the load-more listener of the SwipeAdapter, the refresh listener of the
 * SwipeRefreshLayout and the MainHouseListUtil.UpdateAdapter callback, so one object owns all
 * paging and redraw decisions.
 */
public class UserPublishHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, MainHouseListUtil.UpdateAdapter {

    /**
     * Read once when the object is created; loadData reads the login user from it again on every
     * request, so a logout is noticed at the next load.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private Context context;
    private int REQUEST_CODE_PAY = 156223;
    /**
     * Static so that the static ListContentLoader can read the selected tab; each constructor call
     * overwrites it for every instance.
     */
    private static RadioButton mRadio1;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Shown in place of the refresh layout when the first page comes back empty, and hidden again
     * as soon as a page has rows.
     */
    private View mGone;
    private TextView mLoadmessage;
    private final LoadingLayout mLoadingLayout;
    private Animation mAnimRefreshShow;
    private Animation mAnimRefreshHide;
    /**
     * Wraps mAdapter and holds the has-more and more-loading flags that drive load-more.
     */
    private SwipeAdapter<Adapter> mSwipeAdapter;
    public DataAdapter mAdapter;
    /**
     * Paging state for the current list; the handler swaps in a fresh instance to restart from
     * page one.
     */
    private SearchOptions mSearchOptions;
    /**
     * Holds at most one confirmation dialog: each new prompt dismisses the previous one before
     * replacing this reference.
     */
    private SimpleTextDialog mDialog;
    /**
     * Captured at construction and passed to OnlineLoader and ChangeLoader for their userId,
     * whereas list loads re-read the login user on each call.
     */
    private User mUser = mData.getUserData().getLoginUser(false);

    // Message 0: reload the list after a house was put online or offline
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // A new SearchOptions starts with mPageNo 1 and mPageCount -1, so loadData
                    // clears the adapter and fetches the first page again.
                    mSearchOptions = new SearchOptions();
                    mSearchOptions.loadData();
                    break;
            }
        }
    };

    /**
     * The Activity must be a UserPublishHouseListActivity, because the loaders later cast context
     * to that type. The loadmessage and loading_layout views are looked up in that activity rather
     * than passed in.
     */
    public UserPublishHouseLoadData(Activity context, SwipeRefreshLayout refreshLayout, ListView listView, View mView, RadioButton mRadio1) {
        this.context = context;
        mRefreshLayout = refreshLayout;
        this.mRadio1 = mRadio1;
        mGone = mView;
        mLoadmessage = (TextView) context.findViewById(R.id.loadmessage);
        mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
        // Retry reuses the current SearchOptions, so it asks again for whichever page number
        // failed.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mSearchOptions.loadData();
            }
        });
        mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
        mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
        mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // The swipe adapter is set up around mAdapter before the first load, because loadData
        // clears and checks mAdapter. The ListView itself gets mAdapter directly.
        mRefreshLayout.setOnRefreshListener(this);
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new DataAdapter(context, mSwipeAdapter);
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(this);
        listView.setAdapter(mAdapter);
        mSearchOptions = new SearchOptions();
        // The first request starts in the constructor, so callbacks can reach this object before
        // the caller uses it.
        mSearchOptions.loadData();
    }


    /**
     * Called through SearchOptions when the loader reports that the request has started.
     */
    public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {
        ensureRefreshTipShowing();
    }

    /**
     * Maps the two halves of a socket exchange onto one 0–100 scale: request progress is halved
     * into 0–50, and response progress is halved and shifted into 50–100. For example, a response
     * at 40% gives 40/2 + 50 = 70. Any other origin throws IllegalAccessError.
     */
    public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                              ProgressInfo progressInfo, Exception exception,
                              SocketApiResponse.SARespFrom from) {
        SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
        int progress = pi.getProgressPercentInt();
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            progress = progress / 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            progress = progress / 2 + 50;
        } else {
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }
        ensureRefreshTipShowing();
    }

    /**
     * Tells the swipe adapter whether scrolling to the end should trigger onLoadMore.
     */
    private void setHasMorePage(boolean hasMorePage) {
        mSwipeAdapter.setHasMore(hasMorePage);
    }

    /**
     * The single place where a list request finishes. The refresh spinner, the load-more state and
     * the loading layout are reset first, whatever the outcome. A null result, null entity or null
     * list counts as a failure.
     */
    public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                         Exception exception, SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        ensureRefreshTipHiding();
        List<House> page = null;
        if (result != null && result.getEntity() != null) {
            page = result.getEntity().result.list;
        }
        try {
            if (page != null) {
                // a full page means more pages may follow
                if (page.size() == 10) {
                    // Integer.MAX_VALUE makes setTotalSize compute a page count far above the
                    // current page, so has-more stays on. A short page of 4 gives a count of 1,
                    // which is never above mPageNo (at least 1), so load-more stops.
                    mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                } else {
                    mSearchOptions.setTotalSize(page.size());
                }

                // Page one replaces the list; later pages append to it.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                int size = 0;
                List<House> list = page;
                if (list != null) {
                    size = list.size();
                }
                if (size > 0) {
                    mGone.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.addAll(list);
                } else {
                    // An empty later page leaves the existing rows in place. Only an empty first
                    // page hides the list and shows an empty message, whose wording depends on
                    // which tab is checked.
                    if (pageNo <= 1) {
                        mGone.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mLoadmessage.setVisibility(View.VISIBLE);
                        if (mRadio1.isChecked()) {
                            mLoadmessage.setVisibility(View.VISIBLE);
                            mLoadmessage.setText("没有在线房源，请发布新房源");
                        } else {
                            mLoadmessage.setText("没有已下架的房源");
                        }
                    }
                }
            } else {
                // After a failed later page, the page number is stepped back so the next load-more
                // asks for the same page again. For example, if page 3 fails, mPageNo becomes 2,
                // and loadNextPage requests 3.
                if (pageNo <= 1) {
                    mAdapter.clear();
                } else {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                mLoadmessage.setVisibility(View.VISIBLE);
                mLoadmessage.setText("房源信息加载失败");
            }
        } catch (Exception e) {
            // Any exception while binding the result is treated like a failed load: a first-page
            // list is cleared and the failure text is shown.
            if (pageNo <= 1) {
                mAdapter.clear();
            }
            mLoadmessage.setVisibility(View.VISIBLE);
            mLoadmessage.setText("房源信息加载失败");
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        ensureRefreshTipShowing();
        mSearchOptions.loadNextPage();
    }

    private void ensureRefreshTipShowing() {
    }

    private void ensureRefreshTipHiding() {
    }

    @Override
    public void onRefresh() {
        ensureRefreshTipShowing();
        mSearchOptions.loadFirstPage();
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
    public void forceUpdate() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then runs OnlineLoader with state "0" and refresh false, so a success
     * also edits the House locally before mHandler reloads the list.
     */
    private void houseUnline(final House item) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "确定要下架此房源吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                new OnlineLoader((UserPublishHouseListActivity) context, item, "0", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    /**
     * Same flow as houseUnline, but it sends state "1" to put the house online.
     */
    private void houseOnline(final House item) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "确定要上架此房源吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                new OnlineLoader((UserPublishHouseListActivity) context, item, "1", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }


    /**
     * Holds House objects in an Object-typed list. getTypeHouseItemView casts each item back to
     * House, so only House values may be added.
     */
    private class DataAdapter extends ArrayAdapterSupport<Object> {
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The swipe adapter is given the position first. Only the view built by
            // getTypeHouseItemView is returned.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            return getTypeHouseItemView(position, convertView, parent);
        }

        /**
         * Inflates a row only when no recycled view is given, and otherwise takes the ViewHolder
         * from the tag. It then rebinds every field and every click listener, because a recycled
         * row may previously have shown a different House.
         */
        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            final House item = (House) getItem(position);
            final ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_user_publish_house_list_item, parent, false);

                holder = new ViewHolder();
                holder.ivSec = (ImageView) findViewByID(convertView, R.id.iv_sec);
                holder.ivEntrust = (ImageView) findViewByID(convertView, R.id.iv_entrust);
                holder.ivSuccess = (ImageView) findViewByID(convertView, R.id.iv_success);
                holder.ivGen = (ImageView) findViewByID(convertView, R.id.iv_generalize);
                holder.ivBank = (ImageView) findViewByID(convertView, R.id.iv_bank);
                holder.ivLays = (ImageView) findViewByID(convertView, R.id.iv_lays);
                holder.ivPic = (ImageView) findViewByID(convertView, R.id.iv_pic);
                holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                holder.price = (TextView) findViewByID(convertView, R.id.price);
                holder.features = (TextView) findViewByID(convertView, R.id.area);
                holder.m_house_status = (TextView) findViewByID(convertView, R.id.m_house_status);
                holder.m_house_edit = (ImageView) findViewByID(convertView, R.id.m_house_edit);
                holder.m_house_offline = (ImageView) findViewByID(convertView, R.id.m_house_offline);
                holder.ivChangeDongDongHouse = (ImageView) findViewByID(convertView, R.id.ivChangeDongDongHouse);

                // The holder is stored under the key R.id.title, so it must be read back with the
                // same key.
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.title);
            }


            try {
                // quotedPrice is a string parsed as a float and printed with no decimals, so
                // "2500.6" shows as "2501" with the monthly suffix. A null or non-numeric price
                // throws, and the catch leaves the price blank.
                float prize = Float.valueOf(item.quotedPrice);
                String text = String.format("%.0f", prize);
                holder.price.setText(text + "元/月");
            } catch (Exception e) {
                holder.price.setText("");
            }


            holder.tip1.setText(item.title);
            ImageLoader.display(item.pictureUrl, holder.ivPic);
            holder.features.setText(HouseUtil.getTip12(item));

            if (item.isAssistantHouseStatus()) {
                holder.ivSec.setVisibility(View.VISIBLE);
            } else {
                holder.ivSec.setVisibility(View.GONE);
            }

            // Houses under exclusive entrustment show the entrust badge and hide the edit button.
            if (item.isEntrustStatus()) {
                holder.ivEntrust.setVisibility(View.VISIBLE);
                holder.m_house_edit.setVisibility(View.GONE);
            } else {
                holder.ivEntrust.setVisibility(View.GONE);
                holder.m_house_edit.setVisibility(View.VISIBLE);
            }

            if (item.isPublicHouseBonus()) {
                holder.ivSuccess.setVisibility(View.GONE);
            } else {
                holder.ivSuccess.setVisibility(View.GONE);
            }

            holder.ivBank.setVisibility(View.GONE);
            holder.ivGen.setVisibility(View.GONE);

            if (item.isModelHouse()) {
                holder.ivLays.setVisibility(View.GONE);
            } else {
                holder.ivLays.setVisibility(View.GONE);
            }

            // Maps authStatus codes to a label: "0", "2", "3" and "4" each get their own text.
            // Only "1" looks at state, where "0" means off the shelf and anything else means on
            // it. Any other value, including null, leaves the label empty.
            String authStatusName = "";
            if ("0".equals(item.authStatus)) {
                authStatusName = "待处理";
            } else if ("2".equals(item.authStatus)) {
                authStatusName = "未通过";
            } else if ("3".equals(item.authStatus)) {
                authStatusName = "已锁定";
            } else if ("4".equals(item.authStatus)) {
                authStatusName = "审核中";
            } else if ("1".equals(item.authStatus)) {
                if ("0".equals(item.state)) {
                    authStatusName = "已下架";
                } else {
                    authStatusName = "已上架";
                }
            }
            holder.m_house_status.setText(authStatusName);

            // Tapping the row opens the preview screen for this house id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, HouseDetailPreviewActivity.class);
                    intent.putExtra("house_id", item.houseId);
                    context.startActivity(intent);
                }
            });

            holder.m_house_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entrusted houses are refused again at click time and get a toast instead of
                    // opening the editor.
                    if (item.isEntrustStatus()) {
                        Toast.makeText(context, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(context, PublishRentHouseEditActivity.class);
                    intent.putExtra("extra_publish_rent_house_edit_house_id", item.houseId);
                    context.startActivity(intent);
                }
            });
            // The icon follows the tab rather than the house: the checked first tab shows the
            // take-down icon.
            if (mRadio1.isChecked()) {
                holder.m_house_offline.setImageResource(R.drawable.ic_house_from_down);
            } else {
                holder.m_house_offline.setImageResource(R.drawable.ic_house_from_up);
            }
            holder.m_house_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: authStatus must be "1", then the house must not be
                    // entrusted, and only then does state pick the action ("0" puts it online,
                    // anything else takes it offline).
                    if (!item.authStatus.equals("1")) {
                        Toast.makeText(context, "您的房源审核未成功或审核中,不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        if (item.isEntrustStatus()) {
                            Toast.makeText(context, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                        } else {
                            if ("0".equals(item.state)) {
                                houseOnline(item);
                            } else {
                                houseUnline(item);
                            }
                        }
                    }
                }
            });
            holder.ivChangeDongDongHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDongDong(item);
                }
            });
            return convertView;
        }

        /**
         * Uses the same shared mDialog slot as the online/offline prompts, then runs ChangeLoader
         * after the user confirms.
         */
        private void changeDongDong(final House item) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = new SimpleTextDialog(context, "转换房源", "确定将此房源转为东东优家房源？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    new ChangeLoader((UserPublishHouseListActivity) context, item, mUser, mHandler).execute();
                }
            });
            mDialog.show();
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewByID lookups.
         */
        class ViewHolder {
            ImageView ivBank;
            ImageView ivEntrust;
            ImageView ivGen;
            ImageView ivLays;
            ImageView m_house_edit;
            ImageView m_house_offline;
            ImageView ivPic;
            ImageView ivSec;
            ImageView ivSuccess;
            TextView features;
            TextView price;
            TextView tip1;
            TextView m_house_status;
            ImageView ivChangeDongDongHouse;
        }

    }

    /**
     * Fetches a single page of the user's houses. Its listener and activity are held through weak
     * references, so a pending request does not keep them alive. The static mLoadTag points at the
     * newest loader's private token, so constructing a new loader makes every older one report
     * itself unavailable.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<UserPublishHouseListActivity> mActivityRef;
        private boolean mHasExecute;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private int mPageNo;
        private int mPageSize;

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<UserPublishHouse> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                            ApiResponse<UserPublishHouse> result, Exception exception,
                                            SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                             Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Page size and page number stay -1 until load stores the real values. Claiming mLoadTag
         * here supersedes any loader still in flight.
         */
        public ListContentLoader(OnHouseListLoadListener listener,
                                 UserPublishHouseListActivity activity) {
            mPageSize = -1;
            mPageNo = -1;
            mLoadTagPrivate = new Object();
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserPublishHouseListActivity>(activity);
        }

        /**
         * Available only while this loader is the newest one, the activity is still alive and
         * available, and the listener has not been collected.
         */
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                UserPublishHouseListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }

        /**
         * Can be run only once per loader; a second call throws IllegalAccessError. The first tab
         * being checked selects state 1 with authStatus 0, and otherwise state 0 with authStatus
         * 2. The page number itself is sent as start: page 2 with size 10 sends start "2" and rows
         * "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            int mType = 0;
            int authStatus = 2;
            if (mRadio1.isChecked()) {
                mType = 1;
                authStatus = 0;

            }
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.setAuthStatus(authStatus + "");
            api.setState(mType + "");
            api.execute(this);
        }

        /**
         * Passes the stored paging values along with each callback, so the receiver knows which
         * page the event belongs to. Nothing is sent if the listener has been collected.
         */
        protected void onShowLoading(ApiResponse<UserPublishHouse> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        protected void onShowProgress(ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        protected void onShowEnd(ApiResponse<UserPublishHouse> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Paging state for the list: a fixed page size of 10, a page count of -1 while unknown, and
     * the page last requested.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        private int mPageCount = -1;
        private int mPageNo = 1;

        private SearchOptions() {
        }

        /**
         * Rounds up to whole pages, so a total of 25 gives 3 pages and a total of 20 gives 2. More
         * pages exist only when that count exceeds the current page number.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            setHasMorePage(hasMorePage);
        }

        /**
         * Resetting the count to -1 means loadNextPage refuses until the first result arrives.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Advances only when the page count is known and the current page is below it. Otherwise,
         * for example when the count is still -1, it logs and shows the all-loaded toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * With no logged-in user, no request is made: onApiEnd is called for page 1 with a null
         * result, which clears the list and shows the failure text. The full-screen loading state
         * appears only while the adapter is empty, so appending a page keeps the existing rows
         * visible.
         */
        private synchronized void loadData() {
            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                UserPublishHouseLoadData.this.onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
            } else {
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                if (mAdapter.isEmpty()) {
                    mLoadmessage.setVisibility(View.GONE);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }

                // A fresh loader for every request; creating it marks any earlier loader as
                // unavailable.
                ListContentLoader loader = new ListContentLoader(this, (UserPublishHouseListActivity) UserPublishHouseLoadData.this.context);
                loader.load(mPageSize, mPageNo, user.userId);

            }
        }


        /**
         * Logs the event and any exception, then forwards it to the outer onApiLoading.
         */
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            UserPublishHouseLoadData.this.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        /**
         * Logs the event and any exception, then forwards it to the outer onApiProgress.
         */
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            UserPublishHouseLoadData.this.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        /**
         * Logs the event and any exception, then forwards it to the outer onApiEnd, where the page
         * is applied.
         */
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            UserPublishHouseLoadData.this.onApiEnd(pageSize, pageNo, result, exception, from);
        }

    }

    /**
     * Performs one online or offline change behind a modal dialog that offers Cancel and Retry.
     * mIsLoading and mIsLoadSuccess are guarded by this object's lock, and the dialog's views are
     * reached through weak references that are cleared when the operation ends.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private final House mHouse;
        private String mOnLineOffLineTag;
        private boolean mIsRefresh;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserPublishHouseListActivity> mMainFragmentRef;
        private User user;
        private Handler handler;

        public OnlineLoader(UserPublishHouseListActivity UserPublishHouseListActivity, House house, String state, boolean refresh, User user, Handler handler) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<UserPublishHouseListActivity>(UserPublishHouseListActivity);
            mHouse = house;
            mOnLineOffLineTag = state;
            mIsRefresh = refresh;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Throws if a run is still in progress, and returns silently once a run has succeeded. The
         * request itself starts from the dialog's onCreate, not here.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Swaps out the dialog and view references under the lock, then dismisses the dialog
         * outside it. It throws if no run is in progress. After this, mDialog is null and
         * isAvailable reports false.
         */
        private void notifyLoadEnd(boolean loadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = loadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request starts inside onCreate so the dialog text and retry button exist before any
         * callback reads them. Back and outside touches cannot cancel the dialog, but the Cancel
         * button calls cancel(), which triggers the cancel listener and ends the run as a failure.
         */
        private void load() {
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView tvTitle = (TextView) findViewByID(R.id.title);
                    tvTitle.setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
         * Hides Retry while a request is outstanding, then sends the house id, the user id and the
         * state tag. Nothing is sent once the activity has been collected.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                HouseOnlineOfflineApi api = new HouseOnlineOfflineApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.setState(mOnLineOffLineTag);
                api.execute(this);
            }
        }

        /**
         * Returns false once the activity is gone or unavailable, or once notifyLoadEnd has
         * cleared mDialog.
         */
        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            if (fragment == null || !fragment.isAvailable() || mDialog == null) {
                return false;
            } else {
                return true;
            }
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
            // A network error keeps the dialog open with Retry visible and does not end the run,
            // so mIsLoading stays true until the user retries or cancels.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserPublishHouseListActivity fragment = mMainFragmentRef.get();
                if (fragment != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // When refresh is false, the local House is edited before the list
                            // reload: tag "0" clears assistantHouseStatus, and any other tag
                            // resets authStatus to "0".
                            if (!mIsRefresh) {
                                if (mOnLineOffLineTag.equals("0")) {
                                    mHouse.state = "0";
                                    mHouse.assistantHouseStatus = 0;
                                } else {
                                    mHouse.state = "0";
                                    mHouse.authStatus = "0";
                                }
                            }
                            Toast.makeText(fragment, "操作成功！", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(0);
                        } else {
                            Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is judged only by the exception being null, so a null entity without
                    // an exception still marks the run as succeeded, and later execute calls
                    // return silently. If the activity is gone, the run is not ended here.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Only progress above 0% is written into the dialog text.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Runs the conversion request for one house behind the same kind of modal dialog, with the
     * same Cancel/Retry lifecycle and locking as OnlineLoader. On success it opens the payment
     * screen instead of reloading the list.
     */
    private static class ChangeLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private final House mHouse;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserPublishHouseListActivity> mMainFragmentRef;
        private User user;
        private Handler handler;

        public ChangeLoader(UserPublishHouseListActivity UserPublishHouseListActivity, House house, User user, Handler handler) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<UserPublishHouseListActivity>(UserPublishHouseListActivity);
            mHouse = house;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Throws while a run is in progress and returns silently after a successful run.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Same lock-then-dismiss sequence as OnlineLoader.notifyLoadEnd; it throws if no run is
         * active.
         */
        private void notifyLoadEnd(boolean loadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = loadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The dialog's onCreate starts the request. Cancel ends the run as a failure through the
         * cancel listener.
         */
        private void load() {
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView tvTitle = (TextView) findViewByID(R.id.title);
                    tvTitle.setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
         * Sends only the house id and the user id; there is no state tag for the conversion.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                ChangHouseToDongDongApi api = new ChangHouseToDongDongApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            if (fragment == null || !fragment.isAvailable() || mDialog == null) {
                return false;
            } else {
                return true;
            }
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
            // A network error leaves the run open with Retry shown, so the dialog stays up.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserPublishHouseListActivity fragment = mMainFragmentRef.get();
                if (fragment != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // The order number and price come from the response entity and are
                            // passed to PaymentActivity, started for a result with request code 0.
                            // No reload message is posted to the handler here.
                            Intent intent = new Intent(fragment, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", result.getEntity().result.orderNo);
                            intent.putExtra("extra_payment_price_num_string", entity.result.price);
                            intent.putExtra("extra_payment_price_info", "东东优家房东发房保证金");
                            fragment.startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }
}
