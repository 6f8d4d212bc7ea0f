/*
 * Loads one house's comments from HouseCommentListApi page by page and shows them in a list under
 * a header. The header holds the total count, three average ratings and an add-comment button. The
 * constructor first builds ListContent, which wires the refresh layout and list, then
 * SearchOptions, which at once requests page 1. Each request uses a new one-shot HouseListLoader,
 * whose callbacks reach SearchOptions through weak references and end in ListContent.onApiEnd.
 * That method drops answers whose page number or size no longer match SearchOptions and works out
 * the page count. On page 1 it rebuilds the header and clears old items, then appends the page's
 * comments.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseCommentListApi;
import com.quavozo.app.api.impl.entity.CheckComment;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.HouseCommentPage;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.CheckCommentActivity;
import com.quavozo.app.ui.LoadWebViewActivity;
import com.quavozo.app.ui.SubmitReviewActivity;
import com.quavozo.app.widget.listview.ScrollViewWithListView;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 房源详情评论列表
 */
public class HouseDetailsCommentUtil {
    private Context mContext;
    private SwipeRefreshLayout mRefreshLayout;
    private ScrollViewWithListView mList;
    /**
     * Shared data singleton, read here for the login user and the real screen width.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private HouseDetailsListener mDetailsListener;
    /**
     * Its houseId goes with every request; while it is null, each load returns without sending
     * anything.
     */
    private House house;
    /**
     * When false, results still update the page count and header, but the header is not handed to
     * the listener and no comments reach the list.
     */
    private boolean isShow;

    public HouseDetailsCommentUtil(House house, Context context,
                                   SwipeRefreshLayout refreshLayout,
                                   ScrollViewWithListView list,
                                   HouseDetailsListener detailsListener,
                                   boolean isShow) {
        this.house = house;
        mContext = context;
        mDetailsListener = detailsListener;
        mRefreshLayout = refreshLayout;
        mList = list;
        this.isShow = isShow;
        // ListContent must exist before loading starts, because load callbacks and setTotalSize
        // write through mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Enables the add-comment button with a green background; initAddComment calls this on every
     * first-page result.
     */
    public void showAddComment() {
        mListContent.addComment.setBackground(mContext.getResources().getDrawable(R.drawable.circular_bg_green));
        mListContent.addComment.setEnabled(true);
    }

    /**
     * 从第一页重新加载数据
     */
    public void notifyOptionsChanged() {
        // Restarts from page 1; because page-1 results clear the adapter, the list is replaced
        // rather than extended.
        mSearchOptions.notifyOptionsChanged();
    }

    /**
     * Receives the inflated header view after each successful first-page load while isShow is
     * true, so the caller can place it in its own layout.
     */
    public interface HouseDetailsListener {
        public void onDetailsListenrt(View view);
    }

    /**
     * 加载评论列表的回调,将加载过程的各个结果转交给OnHouseListLoadListener
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<HouseCommentPage>
            implements Available {

        /**
         * Storing this loader's private tag into the static mLoadTag makes every loader built
         * earlier report unavailable from now on.
         */
        public HouseListLoader(OnHouseListLoadListener listener, HouseDetailsCommentUtil activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<HouseDetailsCommentUtil>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Identity check against the static tag: only the most recently constructed loader
            // passes, and only while its host and listener are still reachable.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }

            HouseDetailsCommentUtil activity = mActivityRef.get();
            if (activity == null) {
                return false;
            }

            if (mListenerRef.get() == null) {
                return false;
            }

            return true;
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result, Exception e,
                                            SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result,
                                             ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);
        }

        private MainData mData = (MainData) MainData.getInstance();

        private final Object mLoadTagPrivate;

        /**
         * Static, so one value is shared by loaders of every instance; the last loader constructed
         * owns it.
         */
        private static Object mLoadTag;

        /**
         * Captured in load and passed back with every callback, so the listener can tell which
         * request an answer belongs to.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Set once a request is sent; calling load again on the same loader throws.
         */
        private boolean mHasExecute;

        private WeakReference<HouseDetailsCommentUtil> mActivityRef;

        private WeakReference<OnHouseListLoadListener> mListenerRef;

        /**
         * Sends one request for the given page; the options argument is not read here.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            // With no reachable host or house nothing is sent and mHasExecute stays false, so no
            // callback follows.
            if (mActivityRef.get() == null || mActivityRef.get().house == null) {
                return;
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            HouseCommentListApi api = new HouseCommentListApi(this);
            // start carries the page number itself (1, 2, …), not an item offset; rows carries the
            // page size.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setHouseId(mActivityRef.get().house.houseId);
            // The userId is attached only when a logged-in user is present; otherwise the request
            // goes without it.
            User user = mActivityRef.get().mData.getUserData().getLoginUser(false);
            if (!EmptyUtil.isEmpty(user)) {
                api.setUserId(user.userId);
            }
            // The loader is both the API's constructor argument and the execute callback, so its
            // isAvailable decides whether results are still wanted.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<HouseCommentPage> result, Exception e,
                                     SocketApiResponse.SARespFrom from) {
            // If the listener was collected, the callback is dropped without effect.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<HouseCommentPage> result, ProgressInfo progress,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progress, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<HouseCommentPage> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

    }

    private class SearchOptions implements
            HouseListLoader.OnHouseListLoadListener {
        /**
         * -1 means unknown: loadFirstPage sets it, and it stays so until a first-page answer
         * reports a total.
         */
        private int mPageCount = -1;

        /**
         * Fixed at 10 items per page; requests and the stale-answer check in onApiEnd both use it.
         */
        private final int mPageSize = 10;

        /**
         * The page currently requested; it changes before the request goes out, so a late answer
         * for an older page fails the match in onApiEnd.
         */
        private int mPageNo = 1;

        /**
         * Turns a total item count into a page count by ceiling division and tells the swipe
         * adapter whether more pages follow.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Refuses a total for any page other than the current one; onApiEnd calls this only
            // after the same match, and catches anything thrown.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:"
                        + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // Example: 23 items at 10 per page gives 23/10 = 2, plus 1 for the remainder 3, so 3
            // pages; 20 items gives exactly 2; 0 items gives 0.
            if ((totalSize % mPageSize) == 0) {
                mPageCount = (totalSize / mPageSize);
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }

            // With 3 pages, page 2 reports more and page 3 does not; with 0 pages, page 1 reports
            // none.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count makes loadNextPage refuse until the new first page reports its
            // total.
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
            }
        }

        /**
         * The synchronized methods lock this SearchOptions; loadPage and loadData re-enter the
         * same lock.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Needs a known count and a page left. At count 3 and page 2, page 3 is loaded; at
            // page 3, or with count -1, it logs and shows a toast that all comments are loaded.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo,
                        mPageSize);
                Toast.makeText(mContext, "已加载完所有评价", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request; building it makes any loader still waiting unavailable.
            HouseListLoader loader = new HouseListLoader(SearchOptions.this, HouseDetailsCommentUtil.this);
            loader.load(mPageSize, mPageNo, this);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result,
                                               Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            // Errors are only printed here; ListContent decides what the screen shows.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result,
                                                ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progress, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }

        /**
         * 从第一页重新加载数据
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }
    }

    /**
     * Owns the comment list and header: it turns refresh and load-more gestures into page requests
     * on SearchOptions, and applies load results to the adapter and header.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        /**
         * Runs inside HouseDetailsCommentUtil's constructor, so mContext, mRefreshLayout and mList
         * must already be set.
         */
        public ListContent() {
            mRefreshLayout.setOnRefreshListener(this);
            mAdapter = new ListContentAdapter();
            // The swipe wrapper holds the comments adapter and receives the load-more listener and
            // the has-more flag from setTotalSize.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The list view is given the comments adapter directly, while paging state goes to the
            // swipe wrapper around it.
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
            // Inflated with no parent; the header is attached only where HouseDetailsListener
            // places it.
            addCommentView = LayoutInflater.from(mContext).
                    inflate(R.layout.activity_add_house_comment, null);
            commentNum = (TextView) SupportActivity.findViewByID(addCommentView, R.id.commentNum);
            commentOrdination = SupportActivity.findViewByID(addCommentView, R.id.commentOrdination);
            houseQuality = (RatingBar) SupportActivity.findViewByID(addCommentView, R.id.houseQuality);
            serviceAttitude = (RatingBar) SupportActivity.findViewByID(addCommentView, R.id.serviceAttitude);
            facilities = (RatingBar) SupportActivity.findViewByID(addCommentView, R.id.facilities);
            addComment = (TextView) SupportActivity.findViewByID(addCommentView, R.id.addComment);
            commentOrdination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Host.KYJ_HOUSE_COMMENTL in the web view screen, with an empty string
                    // as the second argument.
                    LoadWebViewActivity.open(mContext, Host.KYJ_HOUSE_COMMENTL, "");
                }
            });
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result,
                                  ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast means only SocketApiProgressInfo progress objects are expected here.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progress;
            int progressInt = pi.getProgressPercentInt();
            int percentTotal = 0;
            // Request progress fills the first half and response progress the second: 60% of the
            // request gives 30, 60% of the response gives 80. Any other source throws.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percentTotal = progressInt / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percentTotal = progressInt / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<HouseCommentPage> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {
            if (pageNo == 1 && exception != null && mAdapter.isEmpty()) {
            }
            // Only the answer for the currently requested page size and number is applied; older
            // answers leave the refresh and load-more indicators unchanged.
            if (mSearchOptions.mPageSize == pageSize && mSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);

                HouseCommentPage page = null;
                // The page sits at the response entity's result field; a null at any level skips
                // every list and header update.
                if (result != null) {
                    if (result.getEntity() != null) {
                        page = result.getEntity().result;
                    }
                }
                if (page != null) {
                    try {
                        // page.sum is the total item count as a string; a non-numeric value throws
                        // NumberFormatException, which is caught below, and that page is ignored.
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // Page 1, whether from the constructor, pull-to-refresh or
                        // notifyOptionsChanged, fills the header and clears old items before this
                        // page's items are added.
                        if (pageNo <= 1) {
                            initAddComment(pageNo, page);
                            mAdapter.clear();
                            if (isShow) {
                                mDetailsListener.onDetailsListenrt(addCommentView);
                            }
                        }
                        int dataSize = 0;
                        List<CheckComment> dai = page.list;
                        // A null list counts as zero items, so nothing is appended.
                        if (dai != null) {
                            dataSize = dai.size();
                        }

                        if (dataSize > 0 && isShow) {
                            mAdapter.addAll(dai);
                        }
                    } catch (Exception e) {
                        // Any failure while applying the page is printed and swallowed; changes
                        // made before it stay in place.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 填充点评头部的统计信息,并设置点评按钮
         *
         * @param pageNo 页数
         * @param page   数据
         */
        private void initAddComment(int pageNo, final HouseCommentPage page) {
            // Header values come only from first-page answers; later pages leave it as it is.
            if (pageNo <= 1) {
                // The total count is shown highlighted in the header text through an HTML font
                // tag.
                mListContent.commentNum.setText
                        (Html.fromHtml("看房点评<font color='#ff6600'>(" + page.sum + ")</font>条"));
                // Each average is converted by FloatUtil.getRatingBarNum before it is set on a
                // header rating bar.
                mListContent.houseQuality.setRating(FloatUtil.getRatingBarNum(page.avgHouseQuality));
                mListContent.facilities.setRating(FloatUtil.getRatingBarNum(page.avgFacilities));
                mListContent.serviceAttitude.setRating(FloatUtil.getRatingBarNum(page.avgServiceAttitude));
                //如果用户点评过该房源
                if (page.userHasCommentHouse) {
                    // The text changes only when the user has commented; otherwise it is left as
                    // it stands.
                    mListContent.addComment.setText("查看我的点评");
                }
                // showAddComment runs on every first-page answer, so the button is enabled once
                // the header has data.
                showAddComment();
                //添加点评按钮点击事件
                mListContent.addComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires a non-empty user from getLoginUser(true). Then an existing
                        // comment opens CheckCommentActivity; failing that, house.hasReverse opens
                        // SubmitReviewActivity; otherwise a long toast refuses the review. The
                        // page captured here is from the latest first-page answer, since each call
                        // replaces the listener.
                        if (!EmptyUtil.isEmpty(mData.getUserData().getLoginUser(true))) {
                            if (page.userHasCommentHouse) {
                                CheckCommentActivity.open(mContext, house);
                            } else if (house.hasReverse) {
                                SubmitReviewActivity.open(mContext, house);
                            } else {
                                ToastUtil.showLong("您只能对查看过房东电话且真实看过的房源进行看房点评");
                            }
                        }
                    }
                });
            }
        }

        /**
         * Holds the comments shown; page 1 clears it and each page appends to it.
         */
        private ListContentAdapter mAdapter;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        /**
         * Header view and its parts, found once in the constructor and refreshed by
         * initAddComment.
         */
        private View addCommentView;
        private TextView commentNum;
        private View commentOrdination;
        private RatingBar houseQuality;
        private RatingBar serviceAttitude;
        private RatingBar facilities;
        private TextView addComment;

        //加载更多时的回调
        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            // If the count is unknown or the last page is shown, this only produces the toast from
            // loadNextPage.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {

        }

        //下拉刷新时的回调
        @Override
        public void onRefresh() {
            // The refresh indicator is switched off in onApiEnd once the matching page-1 answer
            // arrives.
            ensureRefreshTipShowing();
            //重新进行加载第一页数据
            mSearchOptions.loadFirstPage();
        }

        //滑动时的回调
        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        //滑动取消时的回调
        @Override
        public void onDragCancelled() {

        }

        //评论列表的适配器
        private class ListContentAdapter extends ArrayAdapterSupport<CheckComment> {

            public ListContentAdapter() {
                // Resource id 0 is passed because getView inflates each row itself.
                super(mContext, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each bound position is handed to the swipe wrapper before the row is filled.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final CheckComment item = getItem(position);
                Holder holder;
                // Rows are recycled through a Holder kept in the view tag, so views are looked up
                // only when a row is first inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_thesun_item, parent, false);
                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.houseQuality = (RatingBar) findViewByID(convertView, R.id.houseQuality);
                    holder.serviceAttitude = (RatingBar) findViewByID(convertView, R.id.serviceAttitude);
                    holder.facilities = (RatingBar) findViewByID(convertView, R.id.facilities);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.userName = (TextView) findViewByID(convertView, R.id.userName);
                    holder.periodId = (TextView) findViewByID(convertView, R.id.periodId);
                    holder.remark = (TextView) findViewByID(convertView, R.id.remark);
                    holder.imageListOne = (LinearLayout) findViewByID(convertView, R.id.imageListOne);
                    holder.imageListTwo = (LinearLayout) findViewByID(convertView, R.id.imageListTwo);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // The name is set only when mobile is non-empty, using the value from
                // OneMoneyUtil.getPatternName.
                if (!EmptyUtil.isEmpty(item.mobile)) {
                    holder.userName.setText(OneMoneyUtil.getPatternName(item.mobile));
                }
                holder.remark.setText(item.description);
                holder.periodId.setText((item.createTime));
                holder.houseQuality.setRating(FloatUtil.getRatingBarNum(item.houseQuality));
                holder.serviceAttitude.setRating(FloatUtil.getRatingBarNum(item.serviceAttitude));
                holder.facilities.setRating(FloatUtil.getRatingBarNum(item.facilities));
                // The view held as createTime is shown only for items with vipTag; setting both
                // states keeps recycled rows from showing another item's state.
                if (item.vipTag) {
                    holder.createTime.setVisibility(View.VISIBLE);
                } else {
                    holder.createTime.setVisibility(View.GONE);
                }
                initImage(item, holder);
                return convertView;
            }

            private void initImage(final CheckComment item, Holder holder) {
                int width = -1, height = -1;
                // Radii on both axes are half of 53dp; width and height of -1 are passed to
                // ImageLoader unchanged, and AdDisplayer applies the finished bitmap.
                int radiux = DimenUtil.dp2px(53) / 2, radiuy = radiux;
                ImageLoader.display(item.userLogo, holder.image,
                        width, height, radiux, radiuy,
                        null,
                        new AdDisplayer(HouseDetailsCommentUtil.this)
                        , null
                );
                // Both rows show when there is at least one URL; both are emptied first because a
                // recycled row still holds the previous item's thumbnails.
                if (!EmptyUtil.isEmpty(item.imgUrls) && item.imgUrls.size() != 0) {
                    holder.imageListOne.setVisibility(View.VISIBLE);
                    holder.imageListTwo.setVisibility(View.VISIBLE);
                    holder.imageListOne.removeAllViews();
                    holder.imageListTwo.removeAllViews();
                    View view;
                    ViewGroup.LayoutParams layoutParams;
                    ImageView pictureLayoutItem;
                    //前5张添加进listOne,其余添加进listTwo
                    for (int i = 0; i < item.imgUrls.size(); i++) {
                        final String picture = item.imgUrls.get(i);
                        // The index in the whole list is captured, so a click opens the viewer at
                        // that picture; the second thumbnail of the second row gives 6.
                        final int position = i;
                        // Indexes 0 to 4 go to the first row, the rest to the second: 7 URLs put 5
                        // in the first and 2 in the second, while 3 URLs leave the second row
                        // visible but empty.
                        if (i < 5) {
                            view = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListOne, false);
                            layoutParams = view.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Each thumbnail is the real screen width divided by 5.1, so five fit
                            // in a row with some room left; a 1080 px screen gives 211 px.
                            layoutParams.width = (int) (mData.getScreenRealWidth() / 5.1);
                            pictureLayoutItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
                            ImageLoader.display(picture, pictureLayoutItem);
                            pictureLayoutItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.imgUrls);
                                }
                            });
                            holder.imageListOne.addView(view);
                        } else {
                            view = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListTwo, false);
                            layoutParams = view.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.width = (int) (mData.getScreenRealWidth() / 5.1);
                            pictureLayoutItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
                            pictureLayoutItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.imgUrls);
                                }
                            });
                            ImageLoader.display(picture, pictureLayoutItem);
                            holder.imageListTwo.addView(view);
                        }
                    }
                } else {
                    holder.imageListOne.setVisibility(View.GONE);
                    holder.imageListTwo.setVisibility(View.GONE);
                }
            }

            private void displayImage(int position, List<String> pictureList) {
                // Gives the full URL list, the context and the clicked index to
                // StringPhotoViewToSwitchManager.
                StringPhotoViewToSwitchManager stringPhotoViewToSwitchManager
                        = new StringPhotoViewToSwitchManager(pictureList, getContext(), position);
            }

            /**
             * Views of one recycled row, kept in the row's tag.
             */
            class Holder {
                ImageView image;
                RatingBar houseQuality;
                RatingBar serviceAttitude;
                RatingBar facilities;
                View createTime;
                TextView userName;
                TextView periodId;
                TextView remark;
                LinearLayout imageListOne;
                LinearLayout imageListTwo;
            }


        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Puts a loaded bitmap into its ImageView only while the host is still reachable; the host is
     * held weakly so a pending image does not keep it alive.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<HouseDetailsCommentUtil> mActivityRef;

        public AdDisplayer(HouseDetailsCommentUtil activity) {
            mActivityRef = new WeakReference<HouseDetailsCommentUtil>(activity);
            setFlagShow(4);
        }

        private HouseDetailsCommentUtil getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap output, Exception exception, From from) {
            // Loading and progress callbacks are not handled here; they throw if ever delivered.
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progress, Bitmap output, Exception exception,
                                      From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap output, Exception exception, From from) {
            HouseDetailsCommentUtil fragment = getUserProfileFragment();
            // If the host was collected or no bitmap was produced, the view is left unchanged.
            if (fragment == null) {
                return;
            }
            if (output == null) {
                return;
            }
            imageView.setImageBitmap(output);
            // FIT_XY stretches the bitmap to fill the view whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }
}
