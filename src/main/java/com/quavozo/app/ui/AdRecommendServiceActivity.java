/*
 * Shows the logged-in user's houses in a paged, pull-to-refresh list, lets exactly one be checked,
 * and opens AdPositionPannelActivity with that house's id and title. A RESULT_OK from there is
 * passed back to this activity's caller, and this activity finishes. SearchOptions tracks the page
 * number and page count and creates a fresh single-use ListContentLoader for every page request.
 * The loader calls UserHouseApi and relays the loading, progress and end stages through weak
 * references back to SearchOptions, which forwards them to ListContent. ListContent owns the list,
 * its adapter, the sliding refresh tip and the selection kept in mItem.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;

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
 * 投放广告房源选择聊表
 */
public class AdRecommendServiceActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * Shared MainData instance; loadData reads the logged-in user's id from it for every page
     * request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private Context mContext;
    private Button mSumbit;
    /**
     * The currently checked house, or null. The item click listener keeps it in step with
     * House.displayCheck so that at most one row shows as checked.
     */
    private House mItem;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_security);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告投放房源");

        // ListContent must exist before the first load, because SearchOptions forwards every
        // callback and setTotalSize to mListContent. Its field initializer also looks up views, so
        // it must run after setContentView.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadFirstPage();


        mSumbit = (Button) findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no house checked, only a short toast is shown; otherwise the chosen house's
                // id and formatted title go to the position panel.
                if (EmptyUtil.isEmpty(mItem)) {
                    Toast.makeText(mContext, "需要选择一个房源", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(AdRecommendServiceActivity.this, AdPositionPannelActivity.class);
                    intent.putExtra("house_id", mItem.houseId);
                    intent.putExtra("house_title", HouseUtil.getHouseTitle(mItem));
                    // The request code is not checked in onActivityResult, so any RESULT_OK coming
                    // back finishes this screen.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    private class SearchOptions implements ListContentLoader.OnHouseLoadListener {
        /**
         * Fixed rows per request; onApiEnd compares page sizes against the literal 10, so the two
         * must change together.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the total is not yet known; loadNextPage refuses to advance while this is not
         * positive.
         */
        private int mPageCount = -1;

        private SearchOptions() {
        }

        /**
         * Ceiling division of the total by the page size. For example, 25 gives 25 % 10 = 5, so 2
         * + 1 = 3 pages. Integer.MAX_VALUE gives 214748364 + 1 pages, which keeps hasMore true
         * after a full page.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            boolean hasMore = (mPageCount > mPageNo);
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count blocks load-more until the first page's result has set a new
            // count.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only when a count is known and the current page is not the last; otherwise
            // a toast reports that every record is loaded.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        private synchronized void loadData() {
            // A new loader is needed each time because load throws on a second call. Constructing
            // it also makes every earlier loader report itself unavailable.
            ListContentLoader loader = new ListContentLoader(this,
                    AdRecommendServiceActivity.this);
            // The page number is the one stored by loadPage, so loadPage must set mPageNo before
            // this runs.
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(false).userId);
        }

        public void onHouseLoadShowLoading(int pageSize, int pageNo,
                                           ApiResponse<UserPublishHouse> result, Exception e,
                                           SocketApiResponse.SARespFrom from) {
            // Exceptions are only printed. The callback is still forwarded, so ListContent updates
            // the tip and ends the refresh on failure too.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<UserPublishHouse> result,
                                                ProgressInfo progressInfo, Exception e,
                                                SocketApiResponse.SARespFrom from) {

            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
        }

        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<UserPublishHouse> result, Exception e,
                                           SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }
    }


    private static class ListContentLoader extends
            ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {

        /**
         * Static, so it is shared by all loaders: it always holds the tag of the most recently
         * constructed one.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Makes each loader single-use; see load.
         */
        private boolean mHasExecute;

        private WeakReference<OnHouseLoadListener> mListenerRef;
        private WeakReference<AdRecommendServiceActivity> mActivityRef;

        public ListContentLoader(OnHouseLoadListener listener,
                                 AdRecommendServiceActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseLoadListener>(listener);
            mActivityRef = new WeakReference<AdRecommendServiceActivity>(activity);
        }

        /**
         * Returns true only when three things hold: this is the newest loader, the activity is
         * still referenced and reports itself available, and the listener has not been collected.
         */
        public boolean isAvailable() {
            boolean available = mLoadTag == mLoadTagPrivate;
            if (available) {
                AdRecommendServiceActivity activity = mActivityRef.get();
                boolean activityAvailable = (activity != null && activity.isAvailable());
                if (activityAvailable) {
                    OnHouseLoadListener listener = mListenerRef.get();
                    boolean callbackAvailable = (listener != null);
                    available = callbackAvailable;
                } else {
                    available = false;
                }
            }
            return available;
        }

        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                // A second call throws IllegalAccessError, which is an Error rather than an
                // Exception.
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);

            // Start receives the 1-based page number itself, not a row offset; rows receives the
            // page size.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setIsPlat("0");
            // The loader passes itself as the UI callback, so the three onShow* stages below are
            // invoked on it.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> apiResponse, Exception ex,
                                     SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the stage is dropped silently. Each forward
            // carries the page size and number saved in load, so the receiver knows which page the
            // stage belongs to.
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseLoadShowLoading(mPageSize, mPageNo, apiResponse, ex, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> apiResponse,
                                      ProgressInfo progressInfo, Exception ex,
                                      SocketApiResponse.SARespFrom from) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progressInfo,
                        ex, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> apiResponse, Exception ex,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, ex, from);
            }
        }

        /**
         * Receives the three stages of one page load (start, progress, end) together with that
         * page's size and number.
         */
        public interface OnHouseLoadListener {
            public void onHouseLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<UserPublishHouse> apiResponse, Exception ex,
                                               SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<UserPublishHouse> apiResponse,
                                                    ProgressInfo progressInfo, Exception ex,
                                                    SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                               ApiResponse<UserPublishHouse> apiResponse,
                                               Exception ex, SocketApiResponse.SARespFrom from);
        }

    }

    /**
     * Serves as the swipe adapter's load-more listener and the refresh layout's pull-to-refresh
     * listener. Each of these triggers a page load through mSearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {

        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        /**
         * Initialised during construction, so the activity's content view must already be set when
         * ListContent is created.
         */
        private TextView mSupportBarRefreshTip = (TextView) AdRecommendServiceActivity.this
                .findViewByID(R.id.supportBarRefreshTip);
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private FrameLayout mListContent;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {

            // The tip stays hidden until a load, a drag or a refresh slides it in.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // Visibility becomes GONE only when the slide-out ends, so the hide animation
                // remains visible while it plays.
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            // mSwipeAdapter wraps mAdapter and handles load-more. Rows reach it through the
            // getViewSwipe call in getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Toggles the selection. For example, tapping A checks A; tapping B then
                    // unchecks A and checks B; tapping B again clears mItem.
                    House item = (House) parent.getAdapter().getItem(position);
                    if (item.displayCheck) {
                        item.displayCheck = false;
                        // 如果点击的和选中的item是同一个，则删除这个
                        mItem = null;
                    } else {
                        if (!EmptyUtil.isEmpty(mItem)) {
                            mItem.displayCheck = false;
                        }
                        item.displayCheck = true;
                        mItem = item;
                    }
                    // A redraw is needed because getView picks each check icon from displayCheck.
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result,
                                 Exception e, SocketApiResponse.SARespFrom from) {
            // A page number above 1 selects the "loading more" wording; page 1 selects the plain
            // loading wording.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                  Exception ex, SocketApiResponse.SARespFrom from) {
            // Assumes the progress always comes as SocketApiProgressInfo.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // Maps request and response progress onto halves of 0 to 100. For example, 60% of the
            // request shows 30, and 60% of the response shows 50 + 30 = 80. Any other source
            // throws.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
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

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                // Called first for every row, before convertView is reused, so the swipe adapter
                // sees every position that is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final House item = getItem(position);

                final ListContentAdapter.Holder holder;
                // A new row inflates the layout and caches its views in a Holder tag; a recycled
                // row reads the Holder back.
                if (convertView == null) {

                    holder = new ListContentAdapter.Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mCheck = (ImageView) findViewByID(convertView, R.id.check);

                    convertView.setTag(holder);
                } else {
                    holder = (ListContentAdapter.Holder) convertView.getTag();
                }
                initHouseTitle(item, holder);
                // Both branches set an icon because recycled rows would otherwise keep the
                // previous row's check state.
                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                }else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }
                return convertView;
            }

            private void initHouseTitle(final House item, final ListContentAdapter.Holder holder) {
                holder.mTitle.setText(HouseUtil.getHouseTitle(item));
            }

            public class Holder {
                TextView mTitle;
                ImageView mCheck;
            }
        }

        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<UserPublishHouse> result, Exception ex,
                             SocketApiResponse.SARespFrom from) {
            // Refreshing, load-more and the tip are reset first, whatever the outcome.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<House> page = null;
            // If either the result or its entity is null, page stays null and the load-failure
            // toast is shown.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result.list;
            }
            try {
                if (page != null) {
                    // A full page means the total is unknown, so MAX_VALUE keeps more pages
                    // allowed. A shorter page gives a count of 1, or 0 when empty; either is at
                    // most mPageNo, so paging stops.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> items = page;
                    int addSize = 0;
                    if (items != null) {
                        addSize = items.size();
                    }
                    // An empty page shows a "no records" toast, or a "no more records" toast when
                    // it is past page 1.
                    if (addSize > 0) {
                        mAdapter.addAll(items);
                        Toast.makeText(getContext(), "成功加载" + addSize + "条记录",
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
            }
        }

        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            // loadNextPage may refuse and show a toast; the tip was already shown and stays until
            // the next end or cancelled drag.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Skips the slide-in when the tip is already visible or the slide-in is already
            // attached, so repeated calls during progress do not restart it.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only when the tip is visible and not already sliding out.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Each drag step sets the pull-to-refresh hint; ensureRefreshTipShowing keeps the slide-in
         * from restarting.
         */
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only AdPositionPannelActivity is started from here. Its RESULT_OK is passed on to this
        // activity's caller as an empty intent, and this screen closes. Any other result code
        // leaves it open.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
