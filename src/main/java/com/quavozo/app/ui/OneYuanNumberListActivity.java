/*
 * Shows the activity codes joined in one period, either for the user id passed in the intent or
 * else for the logged-in user, loading them page by page through OneYuanNumberDetailApi.
 * SearchOptions holds the page number, a fixed page size of 10 and the page count, and it builds a
 * fresh HouseListLoader for every request. The loader runs the API call and passes its loading,
 * progress and end callbacks back through SearchOptions to ListContent. ListContent owns the list,
 * its header and the animated refresh tip. It renders each result and sends pull-to-refresh and
 * load-more requests back into SearchOptions. Each list row fills its own GridAdapter with that
 * purchase's codes.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanNumberDetailApi;
import com.quavozo.app.api.impl.entity.OneYuanInfo;
import com.quavozo.app.api.impl.entity.OneYuanNumberEntity;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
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

public class OneYuanNumberListActivity extends SupportActivity {

    /**
     * Period id read from the "extra_periodId" extra; it is sent to the API and passed on to the
     * detail screen.
     */
    private String mPeriodId;

    /**
     * Optional user id from the "user_message_id" extra; when it is empty, the logged-in user's id
     * is requested and the header uses first-person wording.
     */
    private String mUserId;

    private SearchOptions mSearchOptions;

    private LoadingLayout mLoadingLayout;

    private SupportBar mSupportBar;

    private ListContent mListContent;

    private TextView mSupportSumbit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_money_number_list);

        // These keys match the ones written by open(); getStringExtra yields null for a missing
        // extra.
        mPeriodId = getIntent().getStringExtra("extra_periodId");
        mUserId = getIntent().getStringExtra("user_message_id");
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("查看活动码");
        // The bar's "next" button is hidden because this screen has no action for it.
        mSupportSumbit = (TextView) findViewByID(R.id.supportBarNext);
        mSupportSumbit.setVisibility(View.GONE);
        // Retry reloads the first page through ListContent.onRefresh, so the refresh tip is shown
        // as well.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // ListContent must exist before loadFirstPage runs, because loadFirstPage reads
        // mListContent.mAdapter and every loader callback goes to mListContent.
        mListContent = new ListContent();

        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Keeps the paging state and turns loader callbacks into calls on ListContent; the state is
     * shared with ListContent, which reads mPageSize and mPageNo to drop responses for pages no
     * longer requested.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * Throws when the response's page does not match the page now requested. Otherwise it
         * works out the page count by ceiling division: a total of 25 with 10 per page gives 2
         * remainder 5, so 3 pages, and on page 2 the check 3 > 2 turns load-more on; a total of 20
         * gives 2 pages, so page 2 turns it off.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * -1 means the total is not yet known; loadNextPage refuses to go on while the count is
         * not positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        private synchronized void loadFirstPage() {
            // Resetting the count blocks load-more until the new first page reports its total.
            mPageCount = -1;
            loadPage(1);
            // The full-screen loading state appears only when the list is empty, so a
            // pull-to-refresh over existing rows keeps them on screen.
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // The page number is recorded before loading starts; onApiEnd compares each response
            // against it, so a later loadPage makes any earlier response stale.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // For example, with a count of 3, page 2 goes on to page 3, while page 3, or a count
            // that is still -1, shows the "all loaded" toast instead.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(OneYuanNumberListActivity.this, "已加载完所有活动码", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request; its constructor makes it the only available loader, so
            // loaders still in flight report themselves unavailable.
            HouseListLoader loader = new HouseListLoader(this, OneYuanNumberListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }


    /**
     * A single-use bridge between one API request and the listener. It remembers the page size and
     * number of its request and holds the listener and the activity only through weak references,
     * so a pending request does not keep them reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<OneYuanNumberEntity> implements Available {

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneYuanNumberListActivity> mActivityRef;
        private boolean mHasExecute;
        private MainData mData = (MainData) MainData.getInstance();
        private int mPageSize = -1;
        private int mPageNo = -1;
        // only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * This instance's own token, compared with the shared static tag to tell whether a newer
         * loader has been created.
         */
        private final Object mLoadTagPrivate;

        public HouseListLoader(OnHouseListLoadListener l, OneYuanNumberListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(l);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            } else {
                OneYuanNumberListActivity activity = mActivityRef.get();
                return activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
        }

        public void load(int pageSize, int pageNo, SearchOptions options) {
            // Each instance may load only once; a second call throws IllegalAccessError.
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneYuanNumberDetailApi api = new OneYuanNumberDetailApi(this);
            // Concatenating with "" always yields a String, giving "null" when mPeriodId is null.
            api.setPeriodId(mActivityRef.get().mPeriodId + "");
            // The user id from the intent takes precedence; otherwise the logged-in user's id is
            // sent.
            if (!EmptyUtil.isEmpty(mActivityRef.get().mUserId)) {
                api.setUserId(mActivityRef.get().mUserId);
            } else {
                api.setUserId(mData.getUserData().getLoginUser(false).userId);
            }
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each onShow callback forwards the page size and number recorded in load, so the
            // receiver can match the response to its request; the callback is dropped if the
            // listener has been collected.
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<OneYuanNumberEntity> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<OneYuanNumberEntity> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Owns the list UI: the swipe-refresh container, the header with period totals, the rows
     * adapter and the refresh tip in the support bar. It also acts as the refresh, load-more and
     * item-click listener.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        /**
         * This field initializer runs before the constructor body, so the tip can be hidden on the
         * constructor's first line.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private View mHeadView;
        private TextView mPid, mTitle, mCanyuNum;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(OneYuanNumberListActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(OneYuanNumberListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip stays VISIBLE while it slides out; setting it to GONE here is what
                    // removes it once the slide ends.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The header is inflated without a parent and added before setAdapter; its text views
            // are filled in later by onApiEnd.
            mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.one_yuan_number_detail_head, null);
            mList.addHeaderView(mHeadView);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            // A page number above 1 means load-more, so the tip text changes to say "more".
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码...");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码...");
            }
            ensureRefreshTipShowing();

        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result,
                                  ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes socket progress info; a source other than REQUEST or RESPONSE
            // throws IllegalAccessError.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // request counts as the first half of the progress, response as the second
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                // For example, 60% of the request shows 30%, and 60% of the response shows 80%.
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<OneYuanNumberEntity> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {
            // For the first page, success switches the loading layout to success. A failure shows
            // the failed state only when no rows exist, so earlier rows stay visible.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            // Only the response for the page currently requested updates the tip and the rows;
            // responses for other pages are ignored here.
            if (mSearchOptions.mPageSize == pageSize && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();
                OneYuanNumberEntity page = null;
                // The page stays null when the response or its entity is missing, which leads to
                // the "load failed" toast below.
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }
                try {
                    if (page != null) {
                        // With a total of 1, setTotalSize sets the page count to 1 before the rows
                        // are filled.
                        mSearchOptions.setTotalSize(1, pageNo, pageSize);
                        mPid = (TextView) findViewByID(mHeadView, R.id.pid);
                        mPid.setText(page.getPrizeTitle());

                        mTitle = (TextView) findViewByID(mHeadView, R.id.title);
                        mCanyuNum = (TextView) findViewByID(mHeadView, R.id.canyu_num);
                        // With no user id in the intent the header speaks of the user's own joins;
                        // with a user id it uses the winner's wording and also sets the title.
                        if (EmptyUtil.isEmpty(mUserId)) {
                            mCanyuNum.setText(Html.fromHtml("您本期共参与<b>" + page.totalJoin + "</b>人次"));
                        } else {
                            mCanyuNum.setText(Html.fromHtml("获奖者本期共参与<b>" + page.totalJoin + "</b>人次"));
                            mTitle.setText("以下信息是获奖者本期的参与记录");
                        }
                        // The first page replaces the rows; later pages append to them.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        List<OneYuanInfo> list = page.joinList;
                        int size = 0;
                        if (list != null) {
                            size = list.size();
                        }
                        // An empty or missing joinList adds nothing and shows a toast whose text
                        // depends on whether this was load-more or the first page.
                        if (size > 0) {
                            mAdapter.addAll(list);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(OneYuanNumberListActivity.this, "没有找到更多活动码", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OneYuanNumberListActivity.this, "该条件下没找到活动码！！！", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(OneYuanNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OneYuanNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多活动码");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }


        /**
         * Does nothing when the app-wide mIsShowRefreshTip flag is off. The show animation starts
         * only when the tip is not visible and is not already running that animation, so repeated
         * progress calls do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
                return;
            }
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Unlike showing, hiding ignores the app flag. The tip becomes GONE only when the hide
         * animation ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载活动码");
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
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Binds one row per purchase record: its join time, its join count, a grid of codes, and a
         * "more" link to the detail screen.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<OneYuanInfo> {

            public ListContentAdapter() {
                super(OneYuanNumberListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final OneYuanInfo item = getItem(position);
                final Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_list_item, parent, false);
                    holder = new Holder();
                    holder.createTime = (TextView) findViewByID(convertView, R.id.buyTime);
                    holder.num = (TextView) findViewByID(convertView, R.id.num);
                    holder.gridView = (GridView) findViewByID(convertView, R.id.grid);
                    holder.more = findViewByID(convertView, R.id.more);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.createTime.setText("参与时间:" + DateUtil.strFormatTimeStr(item.buyTime));
                holder.num.setText("参与人次:" + item.num);

                // A new GridAdapter is created on every bind, so a recycled row never shows the
                // codes of its previous item.
                GridAdapter gridAdapter = new GridAdapter(getContext());
                holder.gridView.setAdapter(gridAdapter);
                if (!EmptyUtil.isEmpty(item.luckNumStr)) {
                    gridAdapter.addAll(item.luckNumStr);
                }
                // Integer.parseInt throws NumberFormatException when num is not numeric. A count
                // of 21 shows the "more" link and a count of 20 hides it.
                if (Integer.parseInt(item.num) > 20) {
                    holder.more.setVisibility(View.VISIBLE);
                } else {
                    holder.more.setVisibility(View.GONE);
                }
                // The listener is set again on every bind so that it captures this row's item, not
                // the item that last used the recycled view.
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneYuanNumberDetailActivity.open(getContext(), OneYuanNumberListActivity.this.mPeriodId, item.buyId, mUserId, "");
                    }
                });
                return convertView;
            }

            class Holder {
                TextView createTime;
                TextView num;
                View more;
                GridView gridView;
            }
        }

    }

    /**
     * Writes the extras under the same keys that onCreateSupport reads.
     */
    public static void open(Context context, String periodId, String userId) {
        Intent intent = new Intent(context, OneYuanNumberListActivity.class);
        intent.putExtra("extra_periodId", periodId);
        intent.putExtra("user_message_id", userId);
        context.startActivity(intent);
    }

    /**
     * Shows one string per grid cell. The holder is cached under the keyed tag R.id.text, and
     * recycled cells reuse that holder.
     */
    public static class GridAdapter extends ArrayAdapterSupport<String> {

        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.text);
            }
            holder.text.setText(text);
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }

    }
}
