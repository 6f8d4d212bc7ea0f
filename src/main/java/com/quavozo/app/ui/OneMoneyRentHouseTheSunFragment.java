/*
 * Shows a paged, pull-to-refresh list of posts fetched through OneMoneyTheSunListApi, with an
 * optional user id sent along with every request. onViewCreated builds ListContent, which owns the
 * list views and adapter, and then SearchOptions, which keeps the paging state and starts loading
 * page 1. Each page request creates a new single-use HouseListLoader. The loader passes its
 * loading, progress and end callbacks back through SearchOptions to ListContent, which updates the
 * loading status, the page count and the adapter rows. A static tag makes only the newest loader
 * report itself available, and weak references keep in-flight requests from holding the fragment
 * or its listener.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyTheSunListApi;
import com.quavozo.app.api.impl.entity.OneMoneyTheSun;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportFragment;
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

public class OneMoneyRentHouseTheSunFragment extends SupportFragment {

    /**
     * Shared app data; only its real screen width is read here, to size the picture thumbnails.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    /**
     * Chooses the empty-state text and is sent as the user id of every list request; the
     * no-argument constructor leaves it null.
     */
    private String mUserId;
    private SearchOptions mSearchOptions;

    public OneMoneyRentHouseTheSunFragment() {
    }

    /**
     * The id is kept only in this field, not in an arguments Bundle, so an instance re-created
     * through the no-argument constructor starts with mUserId null.
     */
    public OneMoneyRentHouseTheSunFragment(String userId) {
        mUserId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The shared list layout must contain loading_layout, listContent, swipeRefresh and
        // listView, which are looked up later by these ids.
        View view = inflater.inflate(R.layout.support_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLoadingLayout = findViewByID(R.id.loading_layout);
        // An empty or null mUserId selects the first message, and any other id selects the second.
        mLoadingLayout.setEmptyInfo(EmptyUtil.isEmpty(mUserId) ? "暂时没有晒单记录哦~" : "你没有晒单记录哦~",
                R.drawable.ic_search_not_house);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry reuses the pull-to-refresh path, which reloads from page 1.
                mListContent.onRefresh();
            }
        });
        // ListContent must exist before loadFirstPage runs, because loadFirstPage reads its
        // adapter and every loader result is routed to it.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Image callback for the row logo. It holds the fragment weakly, so a pending image load does
     * not keep the fragment alive, and it skips the update once the fragment is gone.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<OneMoneyRentHouseTheSunFragment> mActivityRef;

        public AdDisplayer(OneMoneyRentHouseTheSunFragment activity) {
            mActivityRef = new WeakReference<OneMoneyRentHouseTheSunFragment>(activity);
            setFlagShow(4);
        }

        private OneMoneyRentHouseTheSunFragment getUserProfileFragment() {
            return mActivityRef.get();
        }

        /**
         * This callback and onShowProgress throw, so this displayer works only where the image
         * loader never invokes them for it.
         */
        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");

        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo info, Bitmap bitmap, Exception e,
                From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        /**
         * A null bitmap, as after a failed load, leaves the view as it was; the exception and the
         * source are ignored.
         */
        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
            OneMoneyRentHouseTheSunFragment fragment = getUserProfileFragment();
            if (fragment != null) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    }

    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * -1 means the total is not yet known; loadNextPage refuses to advance until setTotalSize
         * stores a positive count.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        /**
         * Rejects a total that belongs to a page or size other than the current one, then rounds
         * up. With a total of 25, 25 % 10 is 5, so the count is 2 + 1 = 3 and page 1 has more
         * pages. A total of 20 gives 2 pages, and a total of 0 gives 0 pages with no more to load.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException(
                        "数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:"
                                + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * The full-screen loading status is shown only when the list holds nothing, so a refresh
         * over existing rows keeps them visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * mPageNo is set before the request goes out, so it always names the page in flight;
         * onApiEnd compares against it to drop late results.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * For example, with a count of 3 and page 3 loaded, the call only logs and shows the
         * all-loaded toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(getSupportActivity(), "已加载完所有晒单", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Each call builds a fresh loader, and creating it makes every earlier loader unavailable
         * through the static tag.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, OneMoneyRentHouseTheSunFragment.this);
            loader.load(mPageSize, mPageNo, this);
        }

        /**
         * 搜索条件发生变化
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * These three callbacks log, print any error and hand the arguments to ListContent
         * unchanged.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo,
                    from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, apiResponse, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, ProgressInfo info, Exception e,
                SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo,
                    from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, apiResponse, info, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo,
                    from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, apiResponse, e, from);
        }
    }

    private static class HouseListLoader extends
            ApiRequestSocketUiCallback.UiCallback<Page<OneMoneyTheSun>> implements Available {

        // Only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * Guards single use; a second load call throws IllegalAccessError.
         */
        private boolean mHasExecute;
        /**
         * Both stay -1 until load records them, and each callback reports these values back so the
         * receiver knows which request ended.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Identity token for this loader, compared by reference with the static mLoadTag that the
         * newest constructor overwrote.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneMoneyRentHouseTheSunFragment> mActivityRef;

        public HouseListLoader(OnHouseListLoadListener listener,
                OneMoneyRentHouseTheSunFragment activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<OneMoneyRentHouseTheSunFragment>(activity);
        }

        /**
         * Returns false once a newer loader has been created, once the fragment is collected or
         * itself unavailable, or once the listener is collected.
         */
        @Override
        public boolean isAvailable() {
            OneMoneyRentHouseTheSunFragment activity = mActivityRef.get();
            return mLoadTag == mLoadTagPrivate
                    && activity != null
                    && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Page number and size are sent as strings in start and rows; page 2 of size 10 sends "2"
         * and "10". The fragment reference must still be set here, since the user id is read from
         * it.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneMoneyTheSunListApi api = new OneMoneyTheSunListApi(this, true);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setUserId(mActivityRef.get().mUserId);
            api.execute(this);
        }

        /**
         * A callback is dropped when the listener has been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e,
                SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneMoneyTheSun>> apiResponse,
                ProgressInfo progressInfo, Exception e, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progressInfo,
                        e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e,
                SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, e, from);
            }
        }
        

        /**
         * Each stage carries the page size and number of the request it belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                    ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                    ApiResponse<Page<OneMoneyTheSun>> apiResponse, ProgressInfo progressInfo,
                    Exception e, SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                    ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from);
        }
    }

    /**
     * Owns the list, the refresh layout and both adapters, handles refresh, load-more and
     * item-click events, and applies the API results to the rows.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private Animation mAnimRefreshHide;
        /**
         * This initializer runs before the constructor body and needs the fragment's activity, so
         * ListContent can only be built once the fragment is attached.
         */
        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_from_up_self100);

        public ListContent() {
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
            mAnimRefreshHide = AnimationUtils
                    .loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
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
            // The lookups start from the fragment's view, so this constructor must run after the
            // view has been created.
            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps the row adapter to track the has-more and more-loading
            // state; the ListView is given the row adapter directly.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Request progress is mapped into 0 to 50 and response progress into 50 to 100; a response
         * at 40 percent gives 40 / 2 + 50 = 70. The cast requires a SocketApiProgressInfo, and any
         * other source throws.
         */
        public void onApiProgress(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, ProgressInfo info, Exception e,
                SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) info;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * A failed page 1 marks the layout failed only when no rows are shown, so stale rows stay
         * on screen.
         */
        public void onApiEnd(int pageSize, int pageNo,
                ApiResponse<Page<OneMoneyTheSun>> apiResponse, Exception e, SARespFrom from) {
            if (pageNo == 1) {
                if (e == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Results for a page other than the one in flight are ignored. If page 3 is still
            // pending when a refresh starts page 1, the late page-3 result has pageNo 3 against
            // mPageNo 1 and is skipped.
            if (pageSize == 10 && mSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                // The page stays null when the response or its entity is missing, which takes the
                // failure branch below.
                Page<OneMoneyTheSun> page = null;
                if (apiResponse != null && apiResponse.getEntity() != null) {
                    page = apiResponse.getEntity().result;
                }
                try {
                    if (page != null) {
                        // sum is parsed as an int; a non-numeric value throws into the catch
                        // before the adapter is touched, so the shown rows stay unchanged.
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // Page 1 replaces the rows, and later pages append to them.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        List<OneMoneyTheSun> list = page.list;
                        int count = 0;
                        if (list != null) {
                            count = list.size();
                        }
                        if (count > 0) {
                            mAdapter.addAll(list);
                        } else {
                            // An empty later page only shows a toast, while an empty page 1
                            // switches the layout to its empty state, which overrides the success
                            // status set above.
                            if (pageNo > 1) {
                                Toast.makeText(getSupportActivity(), "没有找到更多晒单", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    } else {
                        if (pageNo > 1) {
                            // Rolling back lets the next load-more request the failed page again;
                            // after a failed page 3, mPageNo becomes 2 and loadNextPage asks for
                            // 3.
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(getSupportActivity(), "晒单加载失败", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getSupportActivity(), "晒单加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getSupportActivity().getApplication();
            if (main.mIsShowRefreshTip) {
            } else {
            }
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

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<OneMoneyTheSun> {

            public ListContentAdapter() {
                super(getSupportActivity(), 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row position is passed to the swipe adapter before the row is bound here.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final OneMoneyTheSun item = getItem(position);
                Holder holder;
                // A new row is inflated and its views cached in a Holder tag; a recycled row
                // reuses that tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.activity_one_money_rent_house_thesun_item, parent, false);
                    holder = new Holder();
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.rentPrice = findViewByID(convertView, R.id.rentPrice);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.userName = findViewByID(convertView, R.id.userName);
                    holder.periodId = findViewByID(convertView, R.id.periodId);
                    holder.remark = findViewByID(convertView, R.id.remark);
                    holder.imageListOne = findViewByID(convertView, R.id.imageListOne);
                    holder.imageListTwo = findViewByID(convertView, R.id.imageListTwo);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // createTime is read as epoch milliseconds; a non-numeric value throws
                // NumberFormatException out of getView.
                final long time = Long.parseLong(item.createTime);
                holder.createTime.setText("晒单日期:" + DateUtil.fullFormat(new Date(time)));
                // A non-empty mobile number is preferred over the user name, and either is passed
                // through getPatternName.
                String userName = OneMoneyUtil
                        .getPatternName(EmptyUtil.isEmpty(item.mobile) ? item.userName : item.mobile);
                holder.userName.setText(Html.fromHtml("中奖者:<b>" + userName + "</b>"));
                holder.rentPrice.setText(Html.fromHtml("租金总计:<b>" + item.getHousePrice() + "</b>"));
                holder.remark.setText(item.remark);
                holder.title.setText(item.title);
                // periodId must parse as an int, or binding the row throws.
                holder.periodId.setText(OneMoneyUtil.getOneMoneyHouseNumString(Integer.parseInt(item.periodId)));

                initImage(item, holder);
                return convertView;
            }

            /**
             * The logo is requested as a square at half of 53dp; where 53dp is 106 px, each side
             * is 53 px.
             */
            private void initImage(final OneMoneyTheSun item, Holder holder) {
                int width = DimenUtil.dp2px(53.0F) / 2;
                int height = width;
                ImageLoader.display(item.logoUrl, holder.image, -1, -1, width, height, null,
                        new AdDisplayer(OneMoneyRentHouseTheSunFragment.this), null);

                // With no pictures, both thumbnail rows are hidden.
                if (EmptyUtil.isEmpty(item.pictureList) || item.pictureList.size() == 0) {
                    holder.imageListOne.setVisibility(View.GONE);
                    holder.imageListTwo.setVisibility(View.GONE);
                } else {
                    holder.imageListOne.setVisibility(View.VISIBLE);
                    holder.imageListTwo.setVisibility(View.VISIBLE);
                    // Recycled rows still hold the previous item's thumbnails, so both rows are
                    // emptied before refilling.
                    holder.imageListOne.removeAllViews();
                    holder.imageListTwo.removeAllViews();
                    // The first three pictures go to row one and the rest to row two, so five
                    // pictures fill indices 0 to 2, then 3 and 4. Each thumbnail is the real
                    // screen width divided by 3.3, so 1080 px gives 327.
                    for (int i = 0; i < item.pictureList.size(); i++) {
                        final Picture picture = item.pictureList.get(i);
                        // The index is captured per picture, so a tap opens the viewer at that
                        // picture's place in the whole list.
                        final int position = i;
                        if (i < 3) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListOne, false);
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
                            ImageLoader.display(picture.url, picItem);
                            picItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            holder.imageListOne.addView(view);
                        } else {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListTwo, false);
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
                            picItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            ImageLoader.display(picture.url, picItem);
                            holder.imageListTwo.addView(view);
                        }
                    }
                }
            }

            /**
             * 预览图片
             */
            private void displayImage(int pos, List<Picture> pictures) {
                // The viewer receives the full list and the tapped index, so index 4 from row two
                // opens on the fifth picture.
                new PhotoViewToSwitchManager(pictures, getContext(), pos);
            }

            /**
             * Caches a row's view references in its tag, so recycled rows skip the lookups.
             */
            class Holder {

                ImageView image;
                TextView title;
                TextView rentPrice;
                TextView createTime;
                TextView userName;
                TextView periodId;
                TextView remark;
                LinearLayout imageListOne;
                LinearLayout imageListTwo;
            }
        }
    }
}
