/*
 * Shows a paged, pull-to-refresh list of entries fetched through OneMoneyTheSunListApi. Each row
 * has a logo, a date, a user name, a period number, a remark and up to two rows of picture
 * thumbnails. onCreateSupport builds ListContent, which owns the list views and adapter, and
 * SearchOptions, which tracks page number, page size and page count; it then requests page 1.
 * Every page request creates a new HouseListLoader, which runs the API call and passes its
 * loading, progress and end callbacks to SearchOptions, and SearchOptions forwards them to
 * ListContent. ListContent accepts a result only while its page number and size still match
 * SearchOptions, fills the adapter, and reports the total back so SearchOptions can decide whether
 * more pages exist.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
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

public class TheSunActivity extends SupportActivity {

    private SupportBar mSupportBar;

    /**
     * Full-screen status view: set to loading when page 1 is requested while the adapter is empty,
     * and to success or failure when page 1 ends. Its retry action reloads page 1.
     */
    private LoadingLayout mLoadingLayout;

    private ListContent mListContent;

    private SearchOptions mSearchOptions;

    /*app业务数据*/
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Order matters: mListContent must be built before loadFirstPage runs, because loadFirstPage
     * reads mListContent.mAdapter. The retry listener reads mListContent only when retry fires, so
     * it can be registered before the field is set.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_thesun);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("晒单");

        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }


    /**
     * Owns the list views and the adapter, reacts to pull-to-refresh, load-more and item clicks,
     * and receives the loader callbacks that SearchOptions relays.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private ListContent.ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private Animation mAnimRefreshShow;

        private Animation mAnimRefreshHide;

        /**
         * Views are looked up in nested order (listContent, then swipeRefresh inside it, then list
         * inside that), so this must run after setContentView in onCreateSupport.
         */
        public ListContent() {
            mAnimRefreshShow = AnimationUtils.loadAnimation(TheSunActivity.this, R.anim.slide_from_up_self100);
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(TheSunActivity.this, R.anim.slide_to_up_self100);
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

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContent.ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            // The swipe adapter wraps mAdapter and gets the load-more listener, while the ListView
            // is given mAdapter directly. The swipe adapter still sees each row because getView
            // calls getViewSwipe on it.
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Maps the phase percentage onto one 0–100 scale: the request phase fills 0–50 and the
         * response phase fills 50–100. For example, request at 80% gives 40, and response at 80%
         * gives 90. Any other phase throws.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = (progress / 2) + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called only from SearchOptions.setTotalSize. Stores in the swipe adapter whether a page
         * after the current one exists.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Page-1 status handling runs before the staleness check, so any page-1 end updates the
         * loading layout. A failure is shown only when the adapter is empty, so rows from an
         * earlier load stay visible if a refresh fails.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Drops stale responses. For example, load-more asks for page 3 and then a refresh
            // resets mPageNo to 1; the late page-3 end no longer matches and is ignored. Refresh
            // and load-more indicators are cleared only for the matching response.
            if (SearchOptions.mPageSize == pageSize && mSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                Page<OneMoneyTheSun> page = null;
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }

                try {
                    if (page != null) {
                        // A non-numeric sum makes parseInt throw, and the catch below turns that
                        // into the failure toast. The check above ensures setTotalSize sees
                        // matching page numbers, so its consistency check passes.
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // Page 1 replaces the rows, so a refresh never duplicates entries; later
                        // pages append.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        List<OneMoneyTheSun> list = page.list;
                        int itemCount = 0;
                        if (list != null) {
                            itemCount = list.size();
                        }
                        if (itemCount > 0) {
                            mAdapter.addAll(page.list);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(TheSunActivity.this, "没有找到更多晒单", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(TheSunActivity.this, "该条件下没找到晒单！！！", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // When no page came back, rolls the page number back so the next load-more
                        // asks for the same page again. For example, if page 3 fails, mPageNo
                        // becomes 2 and loadNextPage requests 3 again.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(TheSunActivity.this, "晒单加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TheSunActivity.this, "晒单加载失败", Toast.LENGTH_LONG).show();
                }

            }
        }

        /**
         * Triggered by the swipe adapter. SearchOptions.loadNextPage decides whether a next page
         * exists and refuses when the count is unknown or the last page is already loaded.
         */
        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            final MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
            }
        }

        /**
         * Pull-to-refresh restarts from page 1. The old rows stay until onApiEnd clears them for a
         * successful page-1 result.
         */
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
         * Passes 0 as the resource to the superclass; getView inflates each row layout itself.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<OneMoneyTheSun> {

            public ListContentAdapter() {
                super(TheSunActivity.this, 0);
            }

            /**
             * Uses the holder pattern: a new row is inflated once and its child views are cached
             * in a Holder stored as the view tag, while recycled views reuse that Holder. Every
             * field is rebound on each call so recycled rows do not keep the previous item's data.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                OneMoneyTheSun item = getItem(position);
                ListContentAdapter.Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_thesun_item, parent, false);
                    holder = new ListContentAdapter.Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    holder.userName = (TextView) findViewByID(convertView, R.id.userName);
                    holder.periodId = (TextView) findViewByID(convertView, R.id.periodId);
                    holder.remark = (TextView) findViewByID(convertView, R.id.remark);
                    holder.imageListOne = (LinearLayout) findViewByID(convertView, R.id.imageListOne);
                    holder.imageListTwo = (LinearLayout) findViewByID(convertView, R.id.imageListTwo);

                    convertView.setTag(holder);
                } else {
                    holder = (ListContentAdapter.Holder) convertView.getTag();
                }
                holder.createTime.setText("晒单日期:" + getFormatTime(item.createTime));
                // Shows the mobile number when present and the user name otherwise, both passed
                // through OneMoneyUtil.getPatternName.
                if (EmptyUtil.isEmpty(item.mobile)) {
                    holder.userName.setText(OneMoneyUtil.getPatternName(item.userName));
                } else {
                    holder.userName.setText(OneMoneyUtil.getPatternName(item.mobile));
                }
                holder.remark.setText(item.remark);
                // periodId must be numeric; otherwise parseInt throws from inside getView.
                holder.periodId.setText("【第" + OneMoneyUtil.getOneMoneyNumString(Integer.parseInt(item.periodId)) + "期】");
                initImage(item, holder);
                return convertView;
            }

            /**
             * Loads the logo at half of 53dp per side through AdDisplayer. Then splits the
             * pictures across two rows: indices 0–2 go into imageListOne and every later index
             * goes into imageListTwo. Each thumbnail is the screen width divided by 3.3; for
             * example, 1080px gives 327px.
             */
            private void initImage(OneMoneyTheSun item, Holder holder) {
                int minSideWidth = DimenUtil.dp2px(53.0F) / 2;
                int minSideHeight = minSideWidth;
                ImageLoader.display(item.logoUrl, holder.image, -1, -1, minSideWidth, minSideHeight, null, new AdDisplayer(TheSunActivity.this), null);
                // The size check also covers a non-null empty list, hiding both picture rows.
                if (EmptyUtil.isEmpty(item.pictureList) || item.pictureList.size() == 0) {
                    holder.imageListOne.setVisibility(View.GONE);
                    holder.imageListTwo.setVisibility(View.GONE);
                } else {
                    holder.imageListOne.setVisibility(View.VISIBLE);
                    holder.imageListTwo.setVisibility(View.VISIBLE);
                    // Recycled rows still hold the previous item's thumbnails, so both containers
                    // are emptied before new ones are added.
                    holder.imageListOne.removeAllViews();
                    holder.imageListTwo.removeAllViews();
                    for (int i = 0; i < item.pictureList.size(); i++) {
                        final Picture picture = item.pictureList.get(i);
                        // The index is copied to a final local so each click listener opens the
                        // viewer at its own picture rather than at the loop's last value.
                        final int position = i;
                        if (i < 3) {
                            final View view = LayoutInflater.from(getContext())
                                    .inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListOne, false);
                            final ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            final ImageView picItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
                            ImageLoader.display(picture.url, picItem);
                            picItem.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            holder.imageListOne.addView(view);
                        } else {
                            final View view = LayoutInflater.from(getContext())
                                    .inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListTwo, false);
                            final ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            final ImageView picItem = (ImageView) findViewByID(view, R.id.pictureLayoutItem);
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
             * Passes the list and the start index to a new PhotoViewToSwitchManager. The object is
             * not kept, so all of its work happens in its constructor.
             */
            private void displayImage(int position, List<Picture> pictureList) {
                new PhotoViewToSwitchManager(pictureList, getContext(), position);
            }

            /**
             * Caches a row's child views so findViewByID runs once per inflated row, not on every
             * bind.
             */
            class Holder {
                ImageView image;
                TextView createTime;
                TextView userName;
                TextView periodId;
                TextView remark;
                LinearLayout imageListOne;
                LinearLayout imageListTwo;
            }

        }
    }

    /**
     * 把一段话：
     * 2015-06-01 18:02:23.0,变成2015-06-01 18:02:23
     */
    private String getFormatTime(String createTime) {
        // Cuts at the last '.', so a string without one is returned unchanged; a null createTime
        // throws here.
        int index = createTime.lastIndexOf(".");
        if (index >= 0) {
            createTime = createTime.substring(0, index);
        }
        return createTime;
    }

    /**
     * Static nested class holding the activity only through a WeakReference, so a pending image
     * load does not keep the activity reachable.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<TheSunActivity> mActivityRef;

        public AdDisplayer(TheSunActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<>(pictrueApiCallback);
            setFlagShow(4);
        }

        private TheSunActivity getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView View, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView View, ProgressInfo progressInfo, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        /**
         * Sets the bitmap and FIT_XY scaling only while the activity is still reachable and a
         * bitmap arrived. On failure the ImageView is left as it was.
         */
        @Override
        protected void onShowEnd(ImageView View, Bitmap bitmap, Exception exception, From from) {
            TheSunActivity fragment = getUserProfileFragment();
            if (fragment != null) {
                if (bitmap != null) {
                    View.setImageBitmap(bitmap);
                    View.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    }


    /**
     * Paging state shared by every load path. mPageCount stays -1 until a response reports a
     * total, and mPageNo is 1-based.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private int mPageCount = -1;
        private final static int mPageSize = 10;// 一页数据笔数
        private int mPageNo = 1;//当前页码

        private SearchOptions() {
        }

        /**
         * Rounds up when converting items to pages: 25 items in pages of 10 give 3 pages, 20 give
         * 2, and 0 give 0. hasMorePage is true only while the current page is below that count;
         * for example, page 2 of 3 gives true. A page number or size that differs from the current
         * one throws.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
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
         * Resetting the count to -1 makes loadNextPage refuse until the new total arrives. The
         * loading state is shown only when no rows are displayed, so a refresh over an existing
         * list keeps it visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Needs a known positive count and a current page below it. For example, with count 3 on
         * page 3, it logs and shows a toast instead of loading.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(TheSunActivity.this, "已加载完所有晒单", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds a new loader for every request. Constructing it replaces the static tag, so
         * isAvailable returns false on every older loader and only the newest request counts as
         * current.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, TheSunActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        private void notifyOptionsChanged() {
            loadFirstPage();
        }


        /**
         * These three callbacks log the page and source, print any exception, and forward
         * unchanged to ListContent, which does the staleness check.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Single-use request for one page. It holds its listener and activity only weakly, and passes
     * each API callback to the listener tagged with the page size and number it requested.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneMoneyTheSun>> implements Available {

        public interface OnHouseListLoadListener {

            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /*app业务数据*/
        private MainData mData = (MainData) MainData.getInstance();

        /**
         * Static, so it is shared by all loaders. It holds the private tag of the most recently
         * constructed one, and isAvailable compares tags by identity.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private int mPageSize = -1;
        private int mPageNo = -1;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<TheSunActivity> mActivityRef;

        private boolean mHasExecute;

        public HouseListLoader(OnHouseListLoadListener listener, TheSunActivity activity) {
            setFlagShow(7);
            // only the most recently created loader stays available
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * True only for the newest loader, and only while the activity is reachable and reports
         * itself available and the listener is still reachable.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                TheSunActivity activity = mActivityRef.get();
                available = activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return available;
        }

        /**
         * A second call on the same instance throws. The page size and number are stored before
         * the call so every callback reports what was requested. For example, page 2 with size 10
         * sends start "2" and rows "10".
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneMoneyTheSunListApi api = new OneMoneyTheSunListApi(this);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        /**
         * This and the two callbacks below drop the event silently once the listener has been
         * garbage collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<OneMoneyTheSun>> apiTResultEntity, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiTResultEntity, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneMoneyTheSun>> apiTResultEntity, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiTResultEntity, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneMoneyTheSun>> apiTResultEntity, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiTResultEntity, exception, from);
            }
        }
    }
}
