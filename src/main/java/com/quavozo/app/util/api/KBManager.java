/*
 * Runs a paged list of a user's statement entries on the statements screen. KBManager builds
 * ListContent, which holds the views, adapter and sliding tip, and then SearchOptions, which holds
 * the page number and page count. A first load, a pull-to-refresh, a retry or a load-more goes
 * through SearchOptions. SearchOptions creates a new ListContentLoader for every request, with
 * page size 10, the page number and the logged-in user id. The loader sends loading, progress and
 * end callbacks back through SearchOptions to ListContent, which updates the loading layout, the
 * tip and the rows. A static tag makes only the most recently created loader report itself as
 * available.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserKBStatementsApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.UserKBlInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.UserAccountStatementsActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class KBManager {

    private UserAccountStatementsActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Shared application data, used only to read the logged-in user's id for each request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * mActivity must be set before ListContent is built, because the ListContent constructor finds
     * its views through it, so the activity's layout must already contain them.
     */
    public KBManager(UserAccountStatementsActivity activity) {
        this.mActivity = activity;
        this.mListContent = new ListContent();
        this.mSearchOptions = new SearchOptions();
    }

    /**
     * Public entry point: clears the known page count and requests page 1.
     */
    public void loadFirstPage() {
        this.mSearchOptions.loadFirstPage();
    }

    /**
     * Paging state: mPageCount is -1 until a response reports a total, mPageNo is the page last
     * requested, and mPageSize is fixed at 10.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        private int mPageCount;
        private final int mPageSize;
        private int mPageNo;

        private SearchOptions() {
            mPageCount = -1;
            mPageSize = 10;
            mPageNo = 1;
        }

        /**
         * Rejects a total that belongs to a different page or size than the one last requested;
         * the exception is caught in onApiEnd, which then shows the failure state.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != this.mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + this.mPageNo + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // Ceiling division: a total of 25 gives 25/10+1 = 3 pages, a total of 20 gives 2, and
            // a total of 0 gives 0, so hasMore is false.
            if (totalSize % mPageSize == 0) {
                this.mPageCount = totalSize / mPageSize;
            } else {
                this.mPageCount = totalSize / mPageSize + 1;
            }
            // On page 1 of 3 hasMore is true; on page 3 of 3 it is false, which tells the swipe
            // adapter to stop offering load-more.
            boolean hasMore = this.mPageCount > this.mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resetting to -1 makes loadNextPage refuse until the first response has set a real
            // page count.
            this.mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            this.mPageNo = pageNo;
            loadData();
        }

        /**
         * Advances only when the count is known and pages remain; for example, with 3 pages while
         * on page 3 it logs and shows an all-loaded toast instead.
         */
        private synchronized void loadNextPage() {
            if (this.mPageCount > 0 && this.mPageNo < this.mPageCount) {
                loadPage(this.mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", this.mPageCount, this.mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader is created each time because load may run only once per loader, and
            // constructing it makes it the latest tag, so earlier loaders stop reporting as
            // available.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo,mData.getUserData().getLoginUser(true).userId);
        }

        /**
         * Forwards the start of a request to the list views; an exception is only printed here.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
           mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        /**
         * Forwards transfer progress so the tip can show a percentage.
         */
        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        /**
         * Forwards the finished request; ListContent decides success, empty or failure from the
         * result.
         */
        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }


    }

    /**
     * Owns the list views and reacts both to loader callbacks and to user gestures (refresh, drag,
     * load-more).
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        /**
         * Full-screen status view that switches between the loading, success, empty and failed
         * states.
         */
        private final LoadingLayout mLoadingLayout;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;


        /**
         * Looks up all views once, so they must already be in the activity's layout.
         */
        public ListContent() {
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            // Retry from the failed state behaves like a pull-to-refresh and reloads page 1.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    ListContent.this.onRefresh();
                }
            });
            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
            // The tip remains visible while it slides out and is set to GONE only when the hide
            // animation ends.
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

            // Views are looked up through their nesting: listContent contains swipeRefresh, which
            // contains listView.
            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = UserAccountStatementsActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = UserAccountStatementsActivity.findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mActivity);
            // The swipe adapter wraps the row adapter and receives load-more events;
            // setHasMorePage and onApiEnd update its more-available and loading flags.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * pageNo above 1 selects the load-more wording and page 1 selects the initial-load wording
         * for the tip.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo >> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Assumes the socket API supplies SocketApiProgressInfo; an unknown progress origin
            // throws.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // Maps the request and response phases onto a single 0–100 scale: request at 80% shows
            // 40, and response at 80% shows 90.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * The refresh spinner, load-more flag and tip are reset first, so the gesture state ends
         * whether the response succeeded or not.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            
            Page<UserKBlInfo> data = null;
            if (result != null && result.getEntity() != null)
                data = result.getEntity().result;

            try {
                if (data != null) {
                    // sum arrives as a string; a non-numeric value throws NumberFormatException
                    // and is reported as a load failure. It is applied before rows are added, so
                    // hasMore matches the new page.
                    KBManager.this.mSearchOptions.setTotalSize(Integer.parseInt(data.sum), pageNo, pageSize);
                    // A first-page response replaces the rows, while later pages append to them.
                    if (pageNo <= 1) {
                        this.mAdapter.clear();
                    }

                    if(pageNo<=1){
                       this.mAdapter.clear();
                    }

                    List<UserKBlInfo> list = data.list;
                    // A null list counts as an empty page.
                    int count = list == null ? 0 : list.size();
                    if (count > 0) {
                        this.mAdapter.addAll(list);
                        Toast.makeText(mActivity.getContext(), "成功加载" + count + "条记录", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty later page only shows a toast; an empty first page also
                        // switches the layout to its empty state with a message.
                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT).show();
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("您还没有收支明细哦~");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    }
                } else {
                    // A missing response or entity is treated as a failure and shown through the
                    // loading layout.
                    Toast.makeText(mActivity.getContext(), "快币收支加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity.getContext(), "快币收支加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        /**
         * Called by the swipe adapter when the user reaches the end of the list; requests the next
         * page if one remains.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }


        /**
         * Shows the tip only when the application flag mIsShowRefreshTip is set. A tip that is
         * already visible or already sliding in is left alone, so repeated progress updates do not
         * restart the animation.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) mActivity.getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                    if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                        mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                        mSupportBarRefreshTip.clearAnimation();
                        mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                    }
                }
            }
        }

        /**
         * Starts the slide-out only once; the hide animation's listener later sets the view to
         * GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
            }
        }


        /**
         * Pull-to-refresh always reloads from page 1 and resets the known page count.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Shows the pull hint while the user drags; diff and max are not used.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * Hides the tip when a drag ends without triggering a refresh.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Passes resource 0 to the superclass because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<UserKBlInfo> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ListContent.this.mSwipeAdapter.getViewSwipe(position, convertView, parent);
                UserKBlInfo item = getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_account_statements_listview_item, null);
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.info = findViewByID(convertView, R.id.info);
                    holder.money = findViewByID(convertView, R.id.money);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.image.setImageResource(R.drawable.ic_pay_type_kb);
               
                // Show the time only up to the minutes
                String[] split = item.createTime.split(":");
                if(split.length>1){
                    holder.time.setText(split[0]+":"+split[1]);
                }
                
                holder.info.setText(item.desc);

                getMoney(position, holder);

                return convertView;
            }

            /**
             * An empty amount is replaced by "" and written back into the item. Type "0" is shown
             * with a minus sign and the outgoing color; any other type, including null, gets a
             * plus sign and the incoming color.
             */
            private void getMoney(int position, ViewHolder holder) {
                UserKBlInfo item = this.getItem(position);
                if(EmptyUtil.isEmpty(item.money)){
                    item.money = "";
                }
                if("0".equals(item.type)){
                    holder.money.setText("-"+item.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_account_out));
                }else {
                    holder.money.setText("+"+item.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_account_in));
                }
            }

            /**
             * Caches the four row views so recycled rows skip the view lookups.
             */
            class ViewHolder {
                private ImageView image;
                private TextView time;
                private TextView money;
                private TextView info;
            }
        }
    }

    /**
     * A one-shot request callback. It holds the listener and activity only through weak
     * references, so a pending request does not keep either of them reachable.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserKBlInfo>> implements Available {

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserAccountStatementsActivity> mActivityRef;

        final private Object mLoadTagPrivate;
        /**
         * Static, so it is shared by all loaders: the last loader constructed overwrites it and
         * becomes the only one whose isAvailable can return true.
         */
        private static Object mLoadTag;
        /**
         * Set by the first load call; a second call throws.
         */
        private boolean mHasExecute;
        /**
         * Stays -1 until load stores the request's page size and number; the callbacks then pass
         * these values back to the listener.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener l, UserAccountStatementsActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            this.mListenerRef = new WeakReference<OnHouseListLoadListener>(l);
            this.mActivityRef = new WeakReference<UserAccountStatementsActivity>(activity);
        }

        /**
         * True only for the latest loader, and only while its activity is still held and reports
         * itself available and its listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            boolean r = false;
            if (mLoadTag == mLoadTagPrivate) {
                UserAccountStatementsActivity a = mActivityRef.get();
                if (a != null && a.isAvailable()) {
                    r = mListenerRef.get() != null;
                }
            }
            return r;
        }

        /**
         * Sends the page number itself as start and the page size as rows, both as strings, with
         * this loader as the callback.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (this.mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            this.mHasExecute = true;
            this.mPageSize = pageSize;
            this.mPageNo = pageNo;
            UserKBStatementsApi api = new UserKBStatementsApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(this.mPageNo));
            api.setRows(String.valueOf(this.mPageSize));
            api.execute(this);
        }

        /**
         * Each callback is dropped if the listener has been collected, and otherwise forwards the
         * stored page size and number. SearchOptions relies on these values in setTotalSize to
         * detect a response for a stale page.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null)
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserKBlInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null)
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null)
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
        }

        /**
         * Implemented by SearchOptions; its three methods mirror the loader's loading, progress
         * and end phases.
         */
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserKBlInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

}
