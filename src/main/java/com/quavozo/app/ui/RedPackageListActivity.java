/*
 * Shows a paged list of the signed-in user's activity red packets. SearchOptions tracks the page
 * number and page count and starts each load. ListContentLoader sends one
 * UserJoinActivityDetailApi request per page and passes its loading, progress and end callbacks
 * back, tagged with the page size and number it was given. ListContent turns those callbacks into
 * the animated tip text, the loading layout status and the adapter rows. Refresh, retry and
 * onResume go back to page 1, load-more asks for the next page, and a first page clears the rows
 * while later pages append.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserJoinActivityDetailApi;
import com.quavozo.app.api.impl.entity.UserJoinActivityDetail;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The order of setup matters: ListContent must exist before SearchOptions starts a load, because
 * every load callback and setTotalSize write into mListContent.
 */
public class RedPackageListActivity extends SupportActivity {
    /**
     * Used only to read the logged-in user's id when a page is requested.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private Context mContext;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The content view has to be set before ListContent is built, since its field initializer
        // and constructor look views up by id and cast them.
        setContentView(R.layout.activity_red_packate);
        mContext = getContext();
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("活动红包");

        // Built before SearchOptions so that the first load's callbacks find the list, tip and
        // loading layout ready.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1, which clears and refills the adapter when
        // the result arrives.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Holds the paging state shared by refresh, load-more and the result handler, and receives the
     * loader's callbacks and hands each one to ListContent. Its synchronized methods all lock on
     * this one SearchOptions instance.
     */
    private class SearchOptions implements ListContentLoader.OnUserJoinActivityDetailLoadListener {

        /**
         * This value goes out as the request's row count, and it also sets how many items make a
         * full page in setTotalSize.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means no page count is known yet, so loadNextPage will not advance until a result has
         * called setTotalSize.
         */
        private int mPageCount = -1;

        /**
         * Rounds up to whole pages. For example, a total of 3 gives 3/10 + 1 = 1 page and a total
         * of 0 gives 0 pages. onApiEnd passes Integer.MAX_VALUE for a full page, which gives
         * 214748364 + 1 = 214748365 pages.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // There is more only while the page count exceeds the page just loaded: 1 page with
            // mPageNo 1 gives false, and 214748365 pages gives true.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Clearing the count blocks load-more until the new first page's result sets it again.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();

        }

        private synchronized void loadNextPage() {
            // Advances only when a count is known and the current page is below it. Otherwise it
            // shows a toast and starts no request.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(mContext, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A fresh loader is built for every page because a loader runs once. Building it also
            // makes it the newest loader, which turns off any earlier one still in flight.
            ListContentLoader loader = new ListContentLoader(this, RedPackageListActivity.this
            );
            // getLoginUser(true) is expected to return a user here; the page size and number are
            // sent with the user id and kept on the loader to be echoed back to the callbacks.
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        /**
         * A non-null exception is only printed here. The loading state still goes on to
         * ListContent.
         */
        @Override
        public void onUserJoinActivityDetailLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Sets the loading layout to failed or success by whether an exception came back,
            // before ListContent handles the result itself.
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            } else {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }
    }

    /**
     * A one-shot request for a single page. It keeps only weak references to its listener and
     * activity, so it does not hold the screen in memory. isAvailable lets it report itself dead
     * once a newer loader exists or the screen is gone.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<UserJoinActivityDetail>> implements Available {

        public interface OnUserJoinActivityDetailLoadListener {

            void onUserJoinActivityDetailLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by all loaders. Each constructor writes its own token here, so the field always
         * holds the newest loader's token.
         */
        private static Object mLoadTag;
        /**
         * A per-instance token compared by identity against mLoadTag.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnUserJoinActivityDetailLoadListener> mListenerRef;
        private WeakReference<RedPackageListActivity> mFragmentRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Set on the first load call, so that a second call on the same instance is rejected.
         */
        private boolean mHasExecute;

        public ListContentLoader(
                OnUserJoinActivityDetailLoadListener listener,
                RedPackageListActivity fragment
        ) {
            super();
            // 显示 loading、progress 和 end 回调
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnUserJoinActivityDetailLoadListener>(listener);
            mFragmentRef = new WeakReference<RedPackageListActivity>(fragment);
        }

        @Override
        public boolean isAvailable() {
            // Returns false for any loader that is no longer the newest one. The newest loader
            // counts as available only while the activity still exists, reports itself available,
            // and the listener has not been collected.
            if (mLoadTag == mLoadTagPrivate) {
                RedPackageListActivity fragment = mFragmentRef.get();
                return fragment != null && fragment.isAvailable()
                        && mListenerRef.get() != null;
            } else {
                return false;
            }
        }

        public void load(int pageSize, int pageNo, String userID) {
            // A loader can run one request only. Calling load twice throws rather than sending a
            // second request.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            // The size and number are stored so that every later callback can report which page it
            // belongs to.
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserJoinActivityDetailApi api = new UserJoinActivityDetailApi(this);
            api.setUserId(userID);
            // The page number itself is sent as the start value. Page 2 with size 10 sends start
            // 2, rows 10.
            api.setStart(pageNo);
            api.setRows(pageSize);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Switches the loading layout to its loading state through the activity reference
            // before telling the listener.
            mFragmentRef.get().mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            OnUserJoinActivityDetailLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onUserJoinActivityDetailLoadShowLoading(mPageSize, mPageNo, result, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<UserJoinActivityDetail>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnUserJoinActivityDetailLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            OnUserJoinActivityDetailLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
            }
        }
    }

    /**
     * Owns the views of the list screen. It shows the tip bar text and its slide animations, keeps
     * the swipe refresh and load-more states, and fills the adapter from each finished page.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private TextView mSupportBarRefreshTip;
        private ListContentAdapter mAdapter;
        /**
         * Runs as part of construction, so R.id.loading_layout must already be in the content
         * view.
         */
        private final LoadingLayout mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        private FrameLayout mListContent;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        public ListContent() {
            // Retry from the loading layout behaves like a pull-to-refresh and reloads page 1.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_to_up_self100);
            // Only the hide animation does anything when it ends: it sets the tip to GONE once it
            // has slid away. The listener on the show animation is empty.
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

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // Any row opens RedPackageDetailActivity. The intent carries no data from the tapped
            // item.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent mIntent = new Intent(RedPackageListActivity.this, RedPackageDetailActivity.class);
                    startActivity(mIntent);
                }
            });
            mList.setAdapter(mAdapter);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // A page number above 1 picks the load-more wording for the tip. Page 1 gets the plain
            // loading text.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            // 请求占前 50%，响应占后 50%
            SocketApiProgressInfo socketApiProgressInfo = (SocketApiProgressInfo) progressInfo;
            // Request and response progress are squeezed into halves of one scale. For example,
            // 40% of the request shows as 20 and 40% of the response shows as 70.
            int progress = socketApiProgressInfo.getProgressPercentInt();
            if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Any progress source other than request or response throws instead of updating
                // the tip.
                throw new IllegalAccessError("error progress from " + socketApiProgressInfo.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            // Hands the flag to the swipe adapter, which controls whether load-more can fire.
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<UserJoinActivityDetail>> result, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // The refresh spinner and the load-more state are cleared on every finished request,
            // whether or not it brought data.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<UserJoinActivityDetail> resultEntity = null;
            if (result != null && result.getEntity() != null) {
                // The entity's result is cast to a raw List. A null response or entity takes the
                // else branch further down.
                resultEntity = (List) result.getEntity().result;
            }
            try {
                if (resultEntity != null) {
                    if (resultEntity.size() == 10) {
                        // 每页10条，满页时视为还有更多数据
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        // A short page reports its own item count as the total. For example, 7
                        // items gives 1 page, so hasMore is false and the next load-more only
                        // shows a toast.
                        mSearchOptions.setTotalSize(resultEntity.size());
                    }
                    if (pageNo <= 1) {
                        // Page 1 replaces the rows. Later pages keep the rows already shown and
                        // append.
                        mAdapter.clear();
                    }
                    boolean hasData = false;
                    if (resultEntity != null && resultEntity.size() > 0) {
                        hasData = true;
                        // 有数据
                    }
                    if (hasData) {
                        mAdapter.addAll(resultEntity);
                    } else if (pageNo > 1) {
                        Toast.makeText(mContext, "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "您是老用户 无法参加此次活动", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed later page is asked for again by the next load-more.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(mContext, "您是老用户 无法参加此次活动", Toast.LENGTH_LONG).show();
                }
            } catch (Exception error) {
                error.printStackTrace();
                Toast.makeText(mContext, "需求列表加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            // The tip is set before asking for the next page, and it stays up even when
            // loadNextPage decides there is nothing more to fetch.
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication application = (MainApplication) getApplication();
            // The tip appears only while the application-wide flag is on. Otherwise loading goes
            // on with no tip at all.
            if (application.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                    // Skips restarting the slide-in when the show animation is already attached,
                    // so repeated progress calls don't restart it.
                    if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                        mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                        mSupportBarRefreshTip.clearAnimation();
                        mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                    }
                }
            }
        }

        private void ensureRefreshTipHiding() {
            // Hiding does nothing for a tip that is not visible. The tip is set to GONE later,
            // when the hide animation ends.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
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
            // A cancelled drag slides the tip away without loading anything.
            ensureRefreshTipHiding();
        }

        /**
         * Builds one row per UserJoinActivityDetail with a recycled ViewHolder. Rows are added by
         * onApiEnd and removed when page 1 is reloaded.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<UserJoinActivityDetail> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Called for every row before the row view is built. Its return value is not used.
                mSwipeAdapter.getViewSwipe(position, view, parent);
                ViewHolder holder;
                UserJoinActivityDetail item = getItem(position);
                // 回收复用型 holder 模式
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.activity_red_packate_item, null);
                    holder.redData = (TextView) findViewByID(view, R.id.redDeat);
                    holder.redName = (TextView) findViewByID(view, R.id.redName);
                    holder.redPrice = (TextView) findViewByID(view, R.id.redPrice);
                    holder.redSumbit = (TextView) findViewByID(view, R.id.sumbit);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // Text is set on every call, so a recycled row shows the current item and not the
                // one it last held.
                holder.redData.setText(item.createTime);
                holder.redName.setText(item.activityName);
                holder.redPrice.setText(item.price);
                initSumbit(holder, view, item);
                return view;
            }

            private void initSumbit(ViewHolder holder, View view, final UserJoinActivityDetail item) {
                String state = item.awardState;
                // A null or empty award state leaves the button text and colour as they were. The
                // string "0" shows the claim button in red, and any other value shows the claimed
                // button in grey.
                if (!EmptyUtil.isEmpty(state)) {
                    if ("0".equals(item.awardState)) {
                        holder.redSumbit.setText("领取");
                        holder.redSumbit.setBackgroundColor(getResources().getColor(R.color.red_package));
                    } else {// 已领取，显示灰色状态
                        holder.redSumbit.setText("已领取");
                        holder.redSumbit.setBackgroundColor(getResources().getColor(R.color.color999999));
                    }
                }
            }

            /**
             * Cached in the row view's tag, so that findViewByID runs only when a row is first
             * inflated.
             */
            class ViewHolder {
                TextView redData;
                TextView redName;
                TextView redPrice;
                TextView redSumbit;
            }

        }
    }
}
