/*
 * Shows the logged-in user's rental demands as a paged, pull-to-refresh list under three tabs,
 * with actions on each demand. SearchOptions keeps the page state and creates one
 * ListContentLoader per request. That loader calls UserDemandApi and passes its loading, progress
 * and end callbacks back through SearchOptions to ListContent, which drives the refresh tip and
 * fills the adapter. Each row binds one demand and steps through its matched houses with previous
 * and next buttons. Calling the landlord and closing a demand each run through a one-shot loader
 * that holds a modal dialog with retry, while the static mCurTab and mDemand carry the chosen tab
 * and demand between the list, loaders and dialogs.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CloseDemandApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.UserDemandApi;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.SimpleTextDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Hosts the demand list and its dialogs; the nested loaders are static and reach back to it only
 * through weak references.
 */
public class UserDemandActivity extends SupportActivity {

    /**
     * Shared app data: it supplies the login user id for every request and the selected city
     * checked by the signing prompt.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private Context mContext;
    private ListContent mListContent;
    /**
     * Static so that the static ListContentLoader can read it in load() to choose the recommend
     * type. Because it outlives any one activity instance, onCreateSupport resets it to ALL.
     */
    private static int mCurTab;

    /**
     * Static holder for the demand chosen just before a confirm dialog opens; the close-demand
     * confirm listener reads it, passes it on and then sets it back to null.
     */
    private static Demand mDemand;
    private SimpleTextDialog mDialog;
    private UserDemandDialog mDemandDialog;
    private SearchOptions mSearchOptions;

    /**
     * Tab codes kept in mCurTab; ALL is the only one for which ListContentLoader.load sets no
     * recommend type on the request.
     */
    private final static int ALL = 0;
    private final static int RENT = 1;
    private final static int APPOINT = 2;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_demand);
        mContext = getContext();
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("租房需求");
        // Reset on every create because the static field would otherwise keep the tab from an
        // earlier instance while the radio group shows its default.
        mCurTab = ALL;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back, so changes made in screens opened from
        // here (new demand, complaint, detail) show up without a manual refresh.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Owns the list views, the sliding refresh tip and the per-tab data; it is the pull-to-refresh
     * and load-more listener and receives the loader callbacks forwarded by SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private View mDenandContent;
        private View mDenandGone;
        private View mSubmitDenand;
        private View mLookHouse;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private RadioGroup mGroup;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        /**
         * One list per tab; onApiEnd replaces the matching field with the latest non-empty page it
         * receives.
         */
        private List<Demand> mRentListData = new ArrayList<Demand>();
        private List<Demand> mAppointListData = new ArrayList<Demand>();
        private List<Demand> mAllListData = new ArrayList<Demand>();

        public ListContent() {
            // Starts hidden; it only appears through ensureRefreshTipShowing and leaves through
            // the hide animation.
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The hide animation's listener sets GONE only at its end, so the tip stays VISIBLE
            // while it slides out and ensureRefreshTipHiding relies on that to avoid restarting
            // it.
            mAnimRefreshHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            mDenandContent = findViewByID(R.id.demandContent);
            mDenandGone = findViewByID(R.id.demandGone);
            mSubmitDenand = findViewByID(R.id.submitDenand);
            mLookHouse = findViewByID(R.id.lookHouse);
            // The swipe adapter wraps mAdapter to track load-more state; getView reports each row
            // to it through getViewSwipe, and setHasMorePage and onApiEnd update its flags.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mGroup = findViewByID(R.id.demandTitle);
            // Opens the screen for entering a new demand; onResume reloads the list when the user
            // returns.
            mSubmitDenand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RentalDemandActivity.class);
                    startActivity(intent);
                }
            });
            mLookHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TenantMainActivity below
                    // this one instead of stacking a new copy; the extra names the tab it should
                    // open on.
                    Intent intent = new Intent(UserDemandActivity.this, TenantMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_main_tab", "rental_treasure");
                    startActivity(intent);
                }
            });
            // Each branch sets mCurTab before loadFirstPage, because the new ListContentLoader
            // reads the static tab when load runs; an unknown id changes nothing.
            mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.demandAll:
                            mCurTab = ALL;
                            mSearchOptions.loadFirstPage();
                            break;
                        case R.id.demandOnly:
                            mCurTab = RENT;
                            mSearchOptions.loadFirstPage();
                            break;
                        case R.id.contractAll:
                            mCurTab = APPOINT;
                            mSearchOptions.loadFirstPage();
                            break;
                    }
                }
            });

        }


        /**
         * Makes both arrows visible and then hides the one that would leave the list. With 3
         * houses: curShowPos 0 hides previous, 2 hides next, 1 shows both; a single house hides
         * both. A null or empty list returns early and leaves the arrows as they were.
         */
        private void initPriviousNext(final Demand item, final ListContentAdapter.Holder holder) {
            List<House> houses = item.matchedHouseList;
            if (houses == null || houses.size() == 0) {
                return;
            }
            holder.mPrevious.setVisibility(View.VISIBLE);
            holder.mNext.setVisibility(View.VISIBLE);
            if (item.curShowPos <= 0) {
                holder.mPrevious.setVisibility(View.INVISIBLE);
            }
            if (item.curShowPos >= (item.matchedHouseList.size() - 1)) {
                holder.mNext.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Only the text differs by page: page 1 shows the plain loading text and later pages the
         * "loading more" text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two halves of the socket transfer onto one 0–100 scale: request progress fills
         * 0–50 and response progress fills 50–100. For example, a response at 40% reads 50 + 40/2
         * = 70%; any other source throws an IllegalAccessError.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo spi = (SocketApiProgressInfo) progressInfo;
            int progressPercent = spi.getProgressPercentInt();
            if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressPercent = progressPercent / 2;
            } else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressPercent = 50 + progressPercent / 2;
            } else {
                throw new IllegalAccessError("error progress from " + spi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progressPercent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progressPercent + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Tells the swipe adapter whether scrolling to the end may call onLoadMore; setTotalSize
         * is its only caller.
         */
        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * Runs once per request. It stops both refresh indicators and starts hiding the tip, then
         * reads the demand list from the response entity. A null result or entity leaves
         * listResult null, which shows the failure toast.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<Demand> listResult = null;
            if (result != null && result.getEntity() != null) {
                listResult = result.getEntity().result;
            }
            try {
                if (listResult != null) {
                    // a full page means more pages may follow
                    if (listResult.size() == 10) {
                        // Integer.MAX_VALUE makes setTotalSize report more pages: 2147483647 % 10
                        // = 7, so the count is 214748364 + 1 = 214748365 pages. A short page of,
                        // say, 7 gives 1 page, so on page 1 hasMore is false.
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(listResult.size());
                    }
                    // Page 1 replaces the adapter contents; later pages are appended below what is
                    // already shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int listSize = 0;
                    if (listResult != null) {
                        listSize = listResult.size();
                    }
                    if (listSize > 0) {
                        mDenandGone.setVisibility(View.GONE);
                        mDenandContent.setVisibility(View.VISIBLE);
                        // The page is stored under the current tab and appended to the adapter;
                        // mCurTab is read now, after the response, not when the request was sent.
                        switch (mCurTab) {
                            case ALL:
                                mAllListData = listResult;
                                mAdapter.addAll(mAllListData);
                                break;
                            case RENT:
                                mRentListData = listResult;
                                mAdapter.addAll(mRentListData);
                                break;
                            case APPOINT:
                                mAppointListData = listResult;
                                mAdapter.addAll(mAppointListData);
                                break;
                        }

                    } else if (pageNo > 1) {
                        Toast.makeText(mContext, "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else if (mCurTab == ALL) {
                        mDenandGone.setVisibility(View.VISIBLE);
                        mDenandContent.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(mContext, "需求列表加载失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "需求列表加载失败", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Starts the slide-in only when the application flag allows tips, the tip is not already
         * visible and the show animation is not already attached. Replaying it on every progress
         * update would make the tip jump.
         */
        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) getApplication();
            if (app.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Does nothing unless the tip is visible and the hide animation is not already running;
         * the hide animation's end listener then sets GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // A drag released before reaching refresh only hides the hint; no request is sent.
            ensureRefreshTipHiding();
        }

        /**
         * Binds one Demand per row. Rows are recycled, so each bind resets visibility, recomputes
         * it from the demand and attaches new listeners for that item.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {
            public ListContentAdapter(Context context) {
                // Resource id 0 because getView inflates its own layout rather than using the
                // ArrayAdapter default.
                super(context, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reports every bound position to the swipe adapter before the row itself is
                // built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final Demand item = getItem(position);
                final ListContentAdapter.Holder holder;

                // Standard holder pattern: the layout is inflated and its views looked up once per
                // new view, then cached in the tag for recycled views.
                if (convertView == null) {
                    holder = new ListContentAdapter.Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_user_demand_item, null);
                    holder.mDemandTitle = findViewByID(convertView, R.id.demandTitle);
                    holder.mRecommendState = findViewByID(convertView, R.id.recommendState);
                    holder.mDemandDisplay = findViewByID(convertView, R.id.demandDisplay);
                    holder.mHouseimage = findViewByID(convertView, R.id.image);
                    holder.mCallLandlord = findViewByID(convertView, R.id.callLandlord);
                    holder.mCloseDemand = findViewByID(convertView, R.id.closeDemand);
                    holder.mRecommendedRecords = findViewByID(convertView, R.id.recommendedRecords);
                    holder.mHouseDisplayLin = findViewByID(convertView, R.id.displayLine);
                    holder.mReason = findViewByID(convertView, R.id.reason);
                    holder.mHouseTitle = findViewByID(convertView, R.id.title);
                    holder.mHousePrice = findViewByID(convertView, R.id.price);
                    holder.area = findViewByID(convertView, R.id.area);
                    holder.fool = findViewByID(convertView, R.id.fool);
                    holder.mHouseTip1 = findViewByID(convertView, R.id.tip1);
                    holder.mHousedisplay = findViewByID(convertView, R.id.display);
                    holder.mOperationLayout = findViewByID(convertView, R.id.demandOperation);
                    holder.mDemandLayout = findViewByID(convertView, R.id.demandLayout);
                    holder.mHouseLayout = findViewByID(convertView, R.id.houseLayout);
                    //分割线
                    holder.mOperationLayoutDivider = findViewByID(convertView, R.id.demandOperationDivider);
                    holder.mDemandLayoutDivider = findViewByID(convertView, R.id.demandLayoutDivider);
                    holder.mHouseLayoutDivider = findViewByID(convertView, R.id.houseLayoutDivider);

                    holder.mHouseRecommendState = findViewByID(convertView, R.id.houseRecommendState);

                    //开启服务
                    holder.mSecurity = findViewByID(convertView, R.id.security);
                    holder.mSigning = findViewByID(convertView, R.id.signing);
                    holder.mComplaint = findViewByID(convertView, R.id.complaint);
                    holder.mIm = findViewByID(convertView, R.id.im);
                    holder.mHouseRecommendStateLine = findViewByID(convertView, R.id.houseRecommendStateLine);
                    holder.mPrevious = findViewByID(convertView, R.id.tv_demand_previous);
                    holder.mNext = findViewByID(convertView, R.id.tv_demand_next);
                    holder.mHouseCountDesc = findViewByID(convertView, R.id.tv_demand_count_desc);
                    holder.mSwitchPannel = findViewByID(convertView, R.id.ll_switch_house_pannel);
                    convertView.setTag(holder);
                } else {
                    holder = (ListContentAdapter.Holder) convertView.getTag();
                }
                // initVisibility first resets every section to GONE and opens only those the
                // recommend type needs; exeDemandDisplay later opens the operation bar when the
                // row is expanded. Reversing them would hide what exeDemandDisplay shows.
                initVisibility(item, holder);
                holder.mDemandTitle.setText(HouseUtil.getDemandTitle(item));

                initRecommendState(item, holder);
                // getCurHouse returns null when the demand has no matched houses; initHouse then
                // only disables the records button.
                initHouse(item, getCurHouse(item), holder);
                exeDemandDisplay(item, holder);

                // Listeners are replaced on every bind because they capture this position's item
                // and holder, and a recycled view would otherwise act on an old demand.
                holder.mPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.curShowPos <= 0) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.no_previous), Toast.LENGTH_SHORT).show();
                        } else {
                            item.curShowPos--;
                            // Only the visible row is redrawn via updateListItem; curShowPos lives
                            // on the Demand, so a later full rebind keeps the chosen house.
                            updateListItem(position, item);
                        }
                    }
                });
                holder.mNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stepping is limited to matchedHouseList.size() - 1; at the last house a
                        // toast is shown and curShowPos stays put.
                        if (item.curShowPos < item.matchedHouseList.size() - 1) {
                            item.curShowPos++;
                            updateListItem(position, item);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.no_next), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.mHouseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHouse(item, holder);
                    }
                });
                holder.mIm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.mCallLandlord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCallLandlord(item);
                    }
                });
                holder.mComplaint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isComplain "1" blocks a second complaint; otherwise the complaint screen
                        // gets the demand's houseId and its id.
                        if ("1".equals(item.isComplain)) {
                            Toast.makeText(mContext, "您已投诉此房源！！！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String houseId = item.houseId;
                        Intent intent = new Intent(mContext, UserComplaintHouseActivity.class);
                        intent.putExtra("house_id", houseId);
                        intent.putExtra("extra_buy_service_flag_demend", item.id);
                        startActivity(intent);
                    }
                });
                holder.mReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the stored remark in the shared confirm dialog; its OK button only
                        // dismisses it.
                        mDemandDialog = new UserDemandDialog("审核驳回的理由", item.remark, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDemandDialog.dismiss();
                            }
                        });
                        mDemandDialog.show();
                    }
                });
                holder.mCloseDemand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCloseDemand(item, holder);
                    }
                });
                holder.mSecurity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decides whether security can still be opened for this demand. Type "4"
                        // relies on securityApply being "0". Other types need at least one matched
                        // house, and none of them may have applied security yet. Then
                        // currentHouseCanOpenSecurity refuses when another house already has
                        // signing.
                        boolean canOpenSecurity;
                        if ("4".equals(item.recommendType)) {
                            canOpenSecurity = "0".equals(item.securityApply);
                        } else if (null == item.matchedHouseList || item.matchedHouseList.size() <= 0) {
                            Toast.makeText(getContext(), getString(R.string.not_open_security), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            canOpenSecurity = canOpenSecurityService(item);
                        }

                        if (canOpenSecurity) {
                            boolean canOpen = currentHouseCanOpenSecurity(item);
                            if (canOpen) {
                                // The chosen demand is kept in the static mDemand before the
                                // prompt opens; the prompt's confirm listener is mOpenSecurity.
                                mDemand = item;
                                mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即开启租房保服务？", mOpenSecurity);
                                mDialog.show();
                            } else {
                                Toast.makeText(mContext, "当前房源不能开通租房保服务！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "此需求已开启租房保服务！！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                holder.mSigning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same gate as security, using hasOpenSign instead of securityApply and
                        // hasApplySecurity, and currentHouseCanOpenSign for the shown house.
                        boolean canOpenSigning;
                        if ("4".equals(item.recommendType)) {
                            canOpenSigning = "0".equals(item.hasOpenSign);
                        } else if (null == item.matchedHouseList || item.matchedHouseList.size() <= 0) {
                            Toast.makeText(getContext(), getString(R.string.not_open_sign), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            canOpenSigning = canOpenSignService(item);
                        }

                        if (canOpenSigning) {
                            boolean canOpen = currentHouseCanOpenSign(item);
                            if (canOpen) {
                                mDemand = item;
                                mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即开启签约见证？", mOpenSigning);
                                mDialog.show();
                            } else {
                                Toast.makeText(mContext, "当前房源不能开通签约见证服务！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "此需求已开启签约见证服务！！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Both expand icons flip the same displayCheck flag, so either one expands or
                // collapses the whole row.
                holder.mDemandDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickDemandDisplay(item, holder);
                    }
                });
                holder.mHousedisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickDemandDisplay(item, holder);
                    }
                });
                holder.mRecommendedRecords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRecommendedRecords(item);
                    }
                });
                return convertView;
            }

            /**
             * Returns false when a house other than the one at curShowPos (compared by houseId)
             * has applied security. Houses A (security) and B: showing B gives false and showing A
             * gives true. Entries sharing the current houseId never block.
             */
            private boolean currentHouseCanOpenSign(Demand item) {
                List<House> houses = item.matchedHouseList;
                for (House house : houses) {
                    if (house.hasApplySecurity && !house.houseId.equals(houses.get(item.curShowPos).houseId)) {
                        return false;
                    }

                }
                return true;
            }

            /**
             * Mirror of currentHouseCanOpenSign: any other house that already has signing blocks
             * security on the current house. A type-4 demand may have no list (null), which blocks
             * nothing.
             */
            private boolean currentHouseCanOpenSecurity(Demand item) {
                List<House> houses = item.matchedHouseList;
                if (houses == null) {
                    return true;
                }
                for (House house : houses) {
                    if (house.hasOpenSign && !house.houseId.equals(houses.get(item.curShowPos).houseId)) {
                        return false;
                    }

                }
                return true;
            }


            /**
             * True only when no matched house has signing open; an empty list gives true.
             */
            private boolean canOpenSignService(Demand item) {
                List<House> houses = item.matchedHouseList;
                for (House house : houses) {
                    if (house.hasOpenSign) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * True only when no matched house has applied security; an empty list gives true.
             */
            private boolean canOpenSecurityService(Demand item) {
                List<House> houses = item.matchedHouseList;
                for (House house : houses) {
                    if (house.hasApplySecurity) {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Returns the house at curShowPos, or null for a null demand or a null or empty list.
             * curShowPos must already be inside the list's range.
             */
            private House getCurHouse(Demand item) {
                if (item == null || item.matchedHouseList == null || item.matchedHouseList.size() == 0) {
                    return null;
                }
                return item.matchedHouseList.get(item.curShowPos);
            }

            /**
             * 更新指定的ListView自item
             *
             * @param position
             * @param item
             */
            private void updateListItem(int position, Demand item) {
                // Redraws one row without notifyDataSetChanged. The child index is position -
                // firstVisible; with rows 5–9 visible, position 7 is child 2. Off-screen rows
                // return early and pick up the new curShowPos when getView binds them.
                int firstVisible = mList.getFirstVisiblePosition();
                int lastVisible = mList.getLastVisiblePosition();
                if (position < firstVisible || position > lastVisible) {
                    return;
                }
                View convertView = mList.getChildAt(position - firstVisible);
                // Skips children that do not carry a Holder tag, so only rows built by getView are
                // updated.
                if (!(convertView.getTag() instanceof Holder)) {
                    return;
                }
                Holder holder = (Holder) convertView.getTag();
                initHouse(item, getCurHouse(item), holder);
                initPriviousNext(item, holder);
            }

            private void initRecommendState(Demand item, Holder holder) {
                // The state text comes from ConstantValues; exeDemandDisplay and
                // initVisibilityOperation use the same text to decide which controls show.
                holder.mRecommendState.setText(ConstantValues.getRecommendState(getApplicationContext(), item));
            }

            @Override
            public int getItemViewType(int position) {
                Demand item = getItem(position);
                return !EmptyUtil.isEmpty(item.tag) ? 0 : 1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            /**
             * Only runs when the demand has a non-empty state text; otherwise every section keeps
             * the state initVisibility gave it. Expanded rows show the operation bar, the house
             * block when houses exist, the open icons, the buttons for the state and the arrows.
             * Collapsed rows hide the bar and, for type "1", also the house block.
             */
            private void exeDemandDisplay(Demand item, Holder holder) {
                if (!EmptyUtil.isEmpty(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mOperationLayout.setVisibility(View.VISIBLE);
                    if (item.displayCheck) {
                        holder.mOperationLayout.setVisibility(View.VISIBLE);
                        holder.mOperationLayoutDivider.setVisibility(View.VISIBLE);

                        if (!isHouse(item)) {
                            holder.mHouseLayout.setVisibility(View.VISIBLE);
                            holder.mHouseLayoutDivider.setVisibility(View.VISIBLE);
                        }
                        holder.mDemandDisplay.setImageResource(R.drawable.ic_down_out);
                        holder.mHousedisplay.setImageResource(R.drawable.ic_down_out);
                        // Must run before initVisibilityOperation2: the first sets buttons by
                        // state and the second can only hide more of them, based on type, houses
                        // and city.
                        initVisibilityOperation(item, holder);
                        //需要对  列表按钮 进行隐藏和现实
                        initVisibilityOperation2(item, holder);
                        initPriviousNext(item, holder);
                    } else {
                        holder.mOperationLayout.setVisibility(View.GONE);
                        holder.mOperationLayoutDivider.setVisibility(View.GONE);
                        if ("1".equals(item.recommendType)) {
                            holder.mHouseLayout.setVisibility(View.GONE);
                            holder.mHouseLayoutDivider.setVisibility(View.GONE);
                        }
                        holder.mDemandDisplay.setImageResource(R.drawable.ic_down);
                        holder.mHousedisplay.setImageResource(R.drawable.ic_down);
                    }
                }
            }

            /**
             * Second filter over the buttons. Type "2" hides records. No matched houses hides
             * records, call and IM; otherwise IM is hidden when the current house is a platform or
             * assistant house or cannot chat. Signing is hidden when the demand names a city
             * outside those listed, and an empty city keeps it.
             */
            private void initVisibilityOperation2(Demand item, Holder holder) {
                if ("2".equals(item.recommendType)) {
                    holder.mRecommendedRecords.setVisibility(View.GONE);
                }
                if (EmptyUtil.isEmpty(item.matchedHouseList)) {
                    holder.mRecommendedRecords.setVisibility(View.GONE);
                    holder.mCallLandlord.setVisibility(View.GONE);
                    holder.mIm.setVisibility(View.GONE);
                } else if (item.matchedHouseList.get(item.curShowPos).isPlat() ||
                        item.matchedHouseList.get(item.curShowPos).isAssistantHouseStatus() ||
                        !item.matchedHouseList.get(item.curShowPos).isChatWithIM()) {
                    holder.mIm.setVisibility(View.GONE);
                }
                if (!EmptyUtil.isEmpty(item.cityName) && !"北京".equals(item.cityName) && !"上海".equals(item.cityName) && !"北京市".equals(item.cityName)) {
                    holder.mSigning.setVisibility(View.GONE);
                }
            }

            /**
             * Hides all eight action buttons, then shows the set for the row's state text by
             * comparing it with localized strings. A state that matches none of the six texts
             * leaves every button hidden.
             */
            private void initVisibilityOperation(Demand item, Holder holder) {
                holder.mCloseDemand.setVisibility(View.GONE);
                holder.mCallLandlord.setVisibility(View.GONE);
                holder.mRecommendedRecords.setVisibility(View.GONE);
                holder.mReason.setVisibility(View.GONE);
                holder.mSecurity.setVisibility(View.GONE);
                holder.mSigning.setVisibility(View.GONE);
                holder.mIm.setVisibility(View.GONE);
                holder.mComplaint.setVisibility(View.GONE);
                if (getString(R.string.match_house_success).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mSecurity.setVisibility(View.VISIBLE);
                    holder.mSigning.setVisibility(View.VISIBLE);
                    holder.mCallLandlord.setVisibility(View.VISIBLE);
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    holder.mIm.setVisibility(View.VISIBLE);
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                } else if (getString(R.string.matching_house).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                } else if (getString(R.string.match_house_failed).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mReason.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                } else if (getString(R.string.deal_success).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                } else if (getString(R.string.deal_failed).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                } else if (getString(R.string.waiting_deal).equals(ConstantValues.getRecommendState(getApplicationContext(), item))) {
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    holder.mComplaint.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 点击事件
             */
            View.OnClickListener mOpenSecurity = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            };
            /**
             * After closing the prompt this checks the city selected in the app, not the demand's
             * city, and shows a toast when it is neither of the two named cities.
             */
            View.OnClickListener mOpenSigning = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (!("北京".equals(mData.getCitySelected())) && !("上海".equals(mData.getCitySelected()))) {
                        Toast.makeText(getContext(), "此功能仅支持北京和上海的用户", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            /**
             * The close-demand confirm button; mDemand must have been set by clickCloseDemand. It
             * is passed on and then cleared, so a second tap passes null.
             */
            View.OnClickListener onCliseDemandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strCloseDemand(mDemand);
                    mDemand = null;
                    mDemandDialog.dismiss();
                }
            };

            /**
             * A new one-shot OnlineLoader is built for each close, because execute refuses to
             * start again while a load is running.
             */
            private void strCloseDemand(Demand demand) {
                new OnlineLoader(UserDemandActivity.this, demand).execute();
            }

            /**
             * Toggles the expanded flag on the demand itself and rebinds all rows, so
             * exeDemandDisplay redraws this row in its new state.
             */
            private void clickDemandDisplay(Demand item, Holder holder) {
                if (!item.displayCheck) {
                    item.displayCheck = true;
                    notifyDataSetChanged();
                } else {
                    item.displayCheck = false;
                    notifyDataSetChanged();
                }
            }

            private void clickRecommendedRecords(Demand item) {
                Intent intent = new Intent(mContext, RecommendedRecordsActivity.class);
                intent.putExtra("extra_buy_service_demand_id", item.id);
                startActivity(intent);
            }

            /**
             * Any type other than "0", including null, becomes "1". The detail screen gets the
             * current house id, so this relies on the house block being visible only when
             * matchedHouseList is non-empty, which initVisibility and exeDemandDisplay ensure.
             */
            private void clickHouse(Demand item, Holder holder) {
                if ("0".equals(item.type)) {
                    item.type = "0";
                } else {
                    item.type = "1";
                }
                Intent intent = new Intent(getContext(), HouseDetailPreviewActivity.class);
                intent.putExtra("house_id", item.matchedHouseList.get(item.curShowPos).houseId);
                startActivity(intent);

            }

            /**
             * Stores the demand in mDemand before showing the confirm dialog, whose OK listener
             * reads it.
             */
            private void clickCloseDemand(Demand item, Holder holder) {
                mDemand = item;
                mDemandDialog = new UserDemandDialog("确认关闭置业需求", "关闭需求后，示例租房将停止为您提供此需求的后续服务！", onCliseDemandClickListener);
                mDemandDialog.show();

            }

            /**
             * A null house only disables the records button. Otherwise the count text gets the
             * list size and the one-based position; 3 houses with curShowPos 1 format as (3, 2).
             * Price, tip, area and floor lines are filled only for type "0" demands.
             */
            private void initHouse(Demand item, House house, Holder holder) {
                if (EmptyUtil.isEmpty(house)) {
                    holder.mRecommendedRecords.setEnabled(false);
                } else {
                    holder.mRecommendedRecords.setEnabled(true);
                    List<House> houses = item.matchedHouseList;
                    holder.mHouseCountDesc.setText(String.format(getResources().getString(R.string.tenant_rent_count_desc), houses.size(), item.curShowPos + 1));
                    holder.mHouseTitle.setText(house.title);
                    if ("0".equals(item.type)) {
                        house.type = "0";
                        try {
                            // quotedPrice is parsed as a float and "%.0f" rounds it, so "2500.6"
                            // shows as 2501; a null or non-numeric price throws and leaves the
                            // price empty.
                            float q = Float.valueOf(house.quotedPrice);
                            String numberStr = String.format("%.0f", q);
                            holder.mHousePrice.setText(numberStr + "元/月");
                        } catch (Exception e) {
                            holder.mHousePrice.setText("");

                        }
                        holder.mHouseTip1.setText(HouseUtil.getTip9(house));
                        holder.area.setText(HouseUtil.getArea(house));
                        holder.fool.setText(HouseUtil.getTip8(house));
                    }
                    // Signing and security icons switch to their selected drawables for the house
                    // now shown, so stepping houses updates them.
                    if (house.hasOpenSign) {
                        setTextViewDrawableTop(holder.mSigning, R.drawable.ic_demand_signing_selected);
                    } else {
                        setTextViewDrawableTop(holder.mSigning, R.drawable.ic_demand_signing);
                    }

                    if (house.hasApplySecurity) {
                        setTextViewDrawableTop(holder.mSecurity, R.drawable.ic_demand_security_selected);
                    } else {
                        setTextViewDrawableTop(holder.mSecurity, R.drawable.ic_demand_security);
                    }

                    ImageLoader.display(house.pictureUrl, holder.mHouseimage);

                }
            }

            /**
             * Puts the drawable above the text and clears the left, right and bottom drawables.
             */
            private void setTextViewDrawableTop(TextView tv, int drawableID) {
                Drawable drawable = getResources().getDrawable(drawableID);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(null, drawable, null, null);

            }

            /**
             * Resets every section and divider to GONE, then opens by recommend type. Types "1"
             * and "4" show the demand block, image and house switcher. Every other type shows the
             * state line, the collapse icon and, when houses exist, the house block.
             */
            private void initVisibility(Demand item, Holder holder) {
                holder.mHousedisplay.setVisibility(View.GONE);
                holder.mOperationLayout.setVisibility(View.GONE);
                holder.mHouseDisplayLin.setVisibility(View.GONE);
                holder.mDemandLayout.setVisibility(View.GONE);
                holder.mHouseLayout.setVisibility(View.GONE);
                holder.mHouseimage.setVisibility(View.GONE);
                holder.mHouseRecommendState.setVisibility(View.GONE);
                holder.mHouseRecommendStateLine.setVisibility(View.GONE);
                //分割线
                holder.mOperationLayoutDivider.setVisibility(View.GONE);
                holder.mDemandLayoutDivider.setVisibility(View.GONE);
                holder.mHouseLayoutDivider.setVisibility(View.GONE);
                holder.mSwitchPannel.setVisibility(View.GONE);
                if ("1".equals(item.recommendType) || "4".equals(item.recommendType)) {
                    holder.mDemandLayout.setVisibility(View.VISIBLE);
                    holder.mHouseimage.setVisibility(View.VISIBLE);
                    //分割线
                    holder.mDemandLayoutDivider.setVisibility(View.VISIBLE);
                    holder.mSwitchPannel.setVisibility(View.VISIBLE);
                } else {
                    holder.mHouseRecommendStateLine.setVisibility(View.VISIBLE);
                    holder.mHouseRecommendState.setText(ConstantValues.getRecommendState(getApplicationContext(), item));
                    holder.mHouseRecommendState.setVisibility(View.VISIBLE);
                    holder.mHouseDisplayLin.setVisibility(View.VISIBLE);
                    holder.mHousedisplay.setVisibility(View.VISIBLE);

                    if (!isHouse(item)) {
                        holder.mHouseLayout.setVisibility(View.VISIBLE);
                        holder.mHouseLayoutDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

            /**
             * 联系房东
             *
             * @param item
             */
            private void clickCallLandlord(Demand item) {
                // A new OnlineLoad is created per tap; it fetches the landlord number for the
                // house at curShowPos.
                new OnlineLoad(UserDemandActivity.this, item).execute();
            }


            /**
             * Returns true when the demand is empty or its matched house list is empty, so callers
             * show the house block only for false.
             */
            private boolean isHouse(Demand item) {
                if (EmptyUtil.isEmpty(item)) {
                    return true;
                } else if (EmptyUtil.isEmpty(item.matchedHouseList)) {
                    return true;
                } else {
                    return false;
                }
            }


            /**
             * Cached child views of one row, filled once in getView and reused through the view
             * tag.
             */
            public class Holder {
                TextView mDemandTitle;//田林 1室1厅1卫整租
                TextView mRecommendState;
                ImageView mDemandDisplay;
                AspectRatioImageView mHouseimage;
                TextView mCallLandlord;
                TextView mCloseDemand;
                TextView mRecommendedRecords;
                View mHouseDisplayLin;
                TextView mReason;

                TextView mHouseTitle;//田林 1室1厅1卫整租
                TextView mHousePrice;
                ImageView mHousedisplay;
                TextView area;
                TextView fool;
                TextView mHouseTip1;
                LinearLayout mOperationLayout;
                LinearLayout mDemandLayout;
                LinearLayout mHouseLayout;
                View mOperationLayoutDivider;
                View mDemandLayoutDivider;
                View mHouseLayoutDivider;

                TextView mHouseRecommendState;
                View mHouseRecommendStateLine;

                TextView mSecurity;
                TextView mSigning;
                TextView mComplaint;
                TextView mIm;
                View mPrevious;
                View mNext;
                TextView mHouseCountDesc;
                View mSwitchPannel;
            }

        }
    }


    /**
     * Page state for the list: a fixed page size of 10, the current page, and a page count where
     * -1 means not yet known. Its methods are synchronized so page changes and request creation
     * happen as one step on this object.
     */
    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;

        /**
         * Ceiling division of the total by the page size: 7 gives 1 page, 10 gives 1, 11 gives 2
         * and 0 gives 0. hasMore is true only when the count is above the current page.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count to -1 keeps loadNextPage from advancing until the first page's
            // result has set a new count.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int page) {
            mPageNo = page;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only with a known positive count and a page below it; with 214748365 pages
            // and page 1 it loads page 2, otherwise it shows the "all loaded" toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(mContext, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request: load may only run once per loader, and creating one makes
            // every earlier loader report unavailable.
            ListContentLoader loader = new ListContentLoader(this, UserDemandActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }

    }

    /**
     * 联系房东
     */
    private static class OnlineLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserDemandActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private Demand demand;

        public OnlineLoad(UserDemandActivity supportActivity, Demand demand) {
            setFlagShow(7);

            // Weak references let a pending request finish without holding the activity or dialog
            // views alive.
            mActivityRef = new WeakReference<UserDemandActivity>(supportActivity);
            this.demand = demand;
        }

        private UserDemandActivity getUserDemandActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws; after a successful load it returns at once. The flag
         * is set under the lock so two callers cannot both start.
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
         * Must only follow execute, otherwise it throws. The dialog reference is taken and cleared
         * under the lock and dismissed outside it. Clearing mDialog also makes isAvailable return
         * false from then on.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog d;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                d = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (d.isShowing()) {
                d.dismiss();
            }
        }

        /**
         * The dialog starts the request from its own onCreate, so the text and retry views exist
         * before any callback uses them. Back and outside taps cannot close it; the cancel button
         * calls cancel(), which runs the cancel listener and ends the load as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView text = findViewByID(R.id.text);
                    text.setText("提示");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(text);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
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
         * Hides retry while a request runs. If the activity is gone no request is made and the
         * dialog stays as it is. Otherwise the request carries the user id, the house at
         * curShowPos and the demand id.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserDemandActivity fragment = getUserDemandActivity();
            if (fragment == null) {
                return;
            }

            LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
            api.setUserId(fragment.mData.getUserData().getLoginUser(false).userId);
            api.setHouseId(demand.matchedHouseList.get(demand.curShowPos).houseId);
            api.setDemandId(demand.id);
            api.execute(this);
        }

        /**
         * False once the activity is gone or not available, or after notifyLoadEnd has cleared the
         * dialog.
         */
        @Override
        public boolean isAvailable() {
            UserDemandActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            return mDialog != null;
        }

        /**
         * A network error keeps the load running and shows retry. Otherwise, with a result, the
         * dialer opens with a number: the server's mobile when the status is 0 and it is
         * non-empty, otherwise a fixed fallback. ACTION_DIAL only pre-fills the dialer and places
         * no call. The load then ends, successful when there was no exception.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserDemandActivity fragment = getUserDemandActivity();
                if (fragment != null) {
                    if (result != null) {
                        if (result.getStatusCode() == 0) {
                            String mobilePhone = "4001234567";
                            if (!EmptyUtil.isEmpty(result.getEntity().result.mobile)) {
                                mobilePhone = result.getEntity().result.mobile;
                            }
                            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                    Uri.parse("tel:" + mobilePhone));
                            fragment.startActivity(phoneIntent); //启动电话界面
                        } else {
                            String mobilePhone = "4001234567";
                            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                    Uri.parse("tel:" + mobilePhone));
                            fragment.startActivity(phoneIntent); //启动电话界面
                        }

                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                int percent = progressInfo.getProgressPercentInt();
                // A 0% report keeps the previous text instead of showing 0%.
                if (percent > 0) {
                    text.setText("正在执行操作..." + percent + "%");
                }
            }
        }


    }


    /**
     * 关闭需求
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakReference<UserDemandActivity> mFragmentRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private final Demand item;

        public OnlineLoader(UserDemandActivity fragment, Demand house) {
            setFlagShow(7);

            // Weak reference so the request does not keep the activity alive; the demand itself is
            // held strongly as the row to update on success.
            mFragmentRef = new WeakReference<>(fragment);
            this.item = house;
        }

        private UserDemandActivity getUserDemandFragment() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        /**
         * Same one-shot guard as OnlineLoad.execute: it throws while loading and does nothing
         * after a success.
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
         * Clears the dialog and its view references under the lock, then dismisses outside it;
         * calling it when no load is running throws.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog d;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                d = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (d.isShowing()) {
                d.dismiss();
            }

        }

        private void load() {
            // Uses the activity's stored context. The activity reference is read directly here
            // because execute runs from a click on that activity.
            mDialog = new FreeDialog(mFragmentRef.get().mContext, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView text = findViewByID(R.id.text);
                    text.setText("提示");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(text);
                    mDialogBtnRetry = new WeakReference<>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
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
         * Hides retry, returns if the activity is gone, and otherwise builds a CloseDemandApi with
         * this loader as its callback and the login user id.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserDemandActivity fragment = getUserDemandFragment();
            if (fragment == null) {
                return;
            }


            CloseDemandApi api = new CloseDemandApi(this);
            api.setUserId(fragment.mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public boolean isAvailable() {
            UserDemandActivity activity = mFragmentRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            // Same availability rule as OnlineLoad: the activity must still be live and the dialog
            // not yet cleared.
            return mDialog != null;
        }

        /**
         * A network error shows retry and keeps the load open. Otherwise, with a result and an
         * entity, the row's state is changed locally and the list redrawn. A result without an
         * entity reloads page 1. Both cases show the success toast; a null result shows the
         * failure toast. The load ends only while the activity still exists.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserDemandActivity fragment = getUserDemandFragment();
                if (fragment != null) {

                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // Changing recommendState on the shared Demand and calling
                            // notifyDataSetChanged rebinds the row under its new state without
                            // another request.
                            item.recommendState = "24";
                            fragment.mListContent.mAdapter.notifyDataSetChanged();
                        } else {
                            fragment.mSearchOptions.loadFirstPage();
                        }
                        Toast.makeText(fragment.mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(exception == null);

                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    text.setText("正在执行操作..." + percent + "%");
                }
            }
        }


    }

    /**
     * Small confirm dialog with a title, a message, an OK button wired to the caller's listener
     * and a cancel button that dismisses it. show builds a new dialog each time, so dismiss must
     * follow show.
     */
    public class UserDemandDialog {
        private FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;
        private View.OnClickListener mOnClickListener;

        public UserDemandDialog(String titleStr, String messageStr, View.OnClickListener onClickListener) {
            this.mTitleStr = titleStr;
            this.mMessageStr = messageStr;
            this.mOnClickListener = onClickListener;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            // Unlike the loader dialogs, this one closes on an outside tap; the caller's OK
            // listener is then not run.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Runs inside the dialog's onCreate, after its layout exists, so the lookups return the
         * inflated views.
         */
        private void initView() {
            mTitle = mDialog.findViewByID(R.id.dialogTitle);
            mMessage = mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(mOnClickListener);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }


    /**
     * One-shot request for a page of demands. Its callbacks are forwarded to the listener with the
     * page size and number it was started with, so the receiver knows which page a response
     * belongs to.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {

        // only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * Private identity token; the constructor copies it into the static tag, so only the
         * newest loader's token matches.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<UserDemandActivity> mFragmentRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        public ListContentLoader(OnDemandLoadListener listener, UserDemandActivity fragment) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
            mFragmentRef = new WeakReference<UserDemandActivity>(fragment);
        }

        @Override
        public boolean isAvailable() {
            // Loader A is created, then B replaces the static tag; A now returns false here. It
            // also returns false once the activity or the listener is gone.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            UserDemandActivity fragment = mFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Throws when called a second time on the same loader. The page size and number are kept
         * so every callback can report the page it belongs to.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            } else {
                mHasExecute = true;
            }
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserDemandApi api = new UserDemandApi(this);
            // ALL matches no case, so no recommend type is set and the request covers every demand
            // type.
            switch (mCurTab) {
                case RENT:
                    api.setRecommendType(UserDemandApi.RENT);
                    break;
                case APPOINT:
                    api.setRecommendType(UserDemandApi.APPOINT);
                    break;
            }
            api.setUserId(userId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The listener is weakly held; once it is gone the callback is dropped without error.
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The end callback is forwarded to the listener, which passes it to onApiEnd to fill
            // or clear the list.
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Receives the three stages of a demand-list request, each tagged with the page size and
         * number it was started with.
         */
        public interface OnDemandLoadListener {
            void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

    }
}
