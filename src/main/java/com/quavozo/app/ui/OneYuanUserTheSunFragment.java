/*
 * Shows a pull-to-refresh, pageable list of one user's "sun" posts, or everyone's when no user id
 * is given, and fetches pages of 10 over the app's socket API. SearchOptions holds the paging
 * state and starts each request. Each request runs on a new single-use HouseListLoader. The loader
 * passes the API's loading, progress and end callbacks back to SearchOptions, tagged with the page
 * size and number it was started with. ListContent then uses them to update the LoadingLayout, the
 * adapter and the has-more flag. A static tag makes every older loader report itself unavailable
 * once a newer one is built.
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
import com.quavozo.app.soup.api.socket.SocketApiResponse;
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

public class OneYuanUserTheSunFragment extends SupportFragment {
    private LoadingLayout mLoadingLayout;
    /**
     * The app-wide data singleton, read here only for the real screen width used to size the
     * picture thumbnails.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Read from the arguments in onViewCreated. When it is empty, the list shows all users' posts
     * and masks each winner's phone number or name.
     */
    private String mUserId;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;


    public OneYuanUserTheSunFragment() {

    }

    /**
     * The user id goes in the arguments, which the system keeps when it recreates the fragment.
     */
    public OneYuanUserTheSunFragment(String id) {
        Bundle args = new Bundle();
        args.putString("user_id", id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.support_list_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments (the no-arg constructor), mUserId stays null, so the fragment behaves
        // as the all-users list.
        mUserId = getArguments() == null ? null : getArguments().getString("user_id");
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // The empty-state text depends on whether a user id was supplied.
        mLoadingLayout.setEmptyInfo(EmptyUtil.isEmpty(mUserId) ? "暂时没有晒单记录哦~" : "你没有晒单记录哦~", R.drawable.ic_search_not_house);
        // Retry goes through onRefresh, so a failed first load restarts from page 1.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // ListContent must exist before loadFirstPage runs, because loadFirstPage checks
        // mListContent.mAdapter. Its constructor also looks up views in the already inflated root,
        // which is why this happens here and not in onCreateView.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Holds the paging state shared by the list and the loaders, and receives each loader's
     * callbacks.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        /**
         * -1 means the total is unknown until a response reports one. loadNextPage refuses to go
         * on while it is not positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        /**
         * 1-based and sent to the API as the start value. onApiEnd compares it with the page of
         * each response to drop stale ones, and can step it back after a failure.
         */
        private int mPageNo = 1;

        private SearchOptions() {
        }

        /**
         * Works out the page count by ceiling division and tells the swipe adapter whether more
         * pages follow. For example, 25 items at 10 per page gives 25/10+1 = 3 pages, so on page 1
         * hasMore is true. 20 items gives exactly 2 pages, and 0 items gives 0 pages, so hasMore
         * is false. It throws if the page no longer matches the current one; onApiEnd catches that
         * as a load failure.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                this.mPageCount = totalSize / mPageSize;
            } else {
                this.mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resets the count so load-more is blocked until the new total arrives. The full-screen
         * loading state is shown only when the list has no rows, so a refresh keeps the existing
         * rows on screen.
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
         * Moves on only when the total is known and the current page is below it. With 3 pages,
         * page 2 loads page 3, and page 3 logs and shows a toast instead.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getSupportActivity(), "已加载完所有晒单", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A fresh loader per request, since each loader can run only once. Building it also makes
         * any earlier loader unavailable.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, OneYuanUserTheSunFragment.this);
            loader.load(this.mPageSize, this.mPageNo, this);
        }


        /**
         * A change of options simply reloads from page 1.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * Each of the three callbacks prints any exception and forwards everything to ListContent.
         * The page size and number come from the loader, not from the current state.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, arg, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, arg, pi, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, arg, exception, from);
        }
    }


    /**
     * Owns the list views and the adapter, applies loader results to them, and handles
     * pull-to-refresh and load-more gestures.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        /**
         * Inside this class, mListContent means this FrameLayout, not the outer field of the same
         * name.
         */
        private FrameLayout mListContent;
        /**
         * Field initializers run before the constructor body, so the activity must already be
         * attached when ListContent is created.
         */
        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_from_up_self100);
        private Animation mAnimRefreshHide;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getSupportActivity(), R.anim.slide_to_up_self100);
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
            // The views are found inside the fragment's root, so this constructor needs
            // onViewCreated to have run.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            // The swipe adapter wraps the same row adapter and is the one that receives the
            // load-more listener.
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, Exception e, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Maps socket progress onto one 0 to 100 scale: the request phase fills the first half and
         * the response phase the second. Request 80% becomes 40, and response 80% becomes 90. Any
         * other source throws. The cast assumes the loader always passes a SocketApiProgressInfo.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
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

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> page, Exception exception, SocketApiResponse.SARespFrom from) {
            // Only page 1 drives the full-screen status. A failure shows the failed screen only
            // when there are no rows to keep showing.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Responses for a page other than the one SearchOptions now expects are ignored. For
            // example, a page-2 result that arrives after a refresh reset the page to 1 changes
            // nothing.
            if (pageSize == mSearchOptions.mPageSize && mSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                Page<OneMoneyTheSun> rslt = null;
                if (page != null && page.getEntity() != null) {
                    rslt = page.getEntity().result;
                }
                // A non-numeric sum (NumberFormatException) or a page mismatch in setTotalSize
                // lands in the catch and shows the same failure toast.
                try {
                    if (rslt != null) {
                        String strCount = rslt.sum;
                        mSearchOptions.setTotalSize(Integer.parseInt(strCount), pageNo, pageSize);

                        // Page 1 replaces the rows, so a refresh does not append duplicates.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }

                        List<OneMoneyTheSun> theSuns = rslt.list;
                        int size = theSuns != null ? theSuns.size() : 0;
                        if (size > 0) {
                            mAdapter.addAll(theSuns);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(getSupportActivity(), "没有找到更多晒单", Toast.LENGTH_LONG).show();
                            } else {
                                // This overrides the loading_success status set above when page 1
                                // comes back with no items.
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    } else {
                        // Steps the page number back so the next load-more asks for the same page
                        // again. A failed page 3 resets mPageNo to 2, and loadNextPage then
                        // requests 3.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(getSupportActivity(), "晒单加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getSupportActivity(), "晒单加载失败", Toast.LENGTH_LONG).show();
                }
            }

        }

        /**
         * Load-more and refresh both go through SearchOptions, which owns the page number.
         */
        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getSupportActivity().getApplication();
            if (!main.mIsShowRefreshTip) {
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
         * Row adapter with view-holder reuse. Each row shows the date, the winner, the remark, the
         * period title, a logo and up to two rows of pictures.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<OneMoneyTheSun> {

            public ListContentAdapter() {
                super(getSupportActivity(), 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Called for every position before the row is built, so the swipe adapter sees
                // each row as it is shown.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final OneMoneyTheSun item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.one_yuan_thesun_item, parent, false);
                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    holder.userName = (TextView) findViewByID(convertView, R.id.userName);
                    holder.remark = (TextView) findViewByID(convertView, R.id.remark);
                    holder.imageListOne = (LinearLayout) findViewByID(convertView, R.id.imageListOne);
                    holder.imageListTwo = (LinearLayout) findViewByID(convertView, R.id.imageListTwo);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                //晒单日期
                holder.createTime.setText("晒单日期:" + DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));

                //中奖者
                String itemUserTel;
                if (EmptyUtil.isEmpty(mUserId)) {
                    //该item中的tel不是用户的，保密显式tel
                    itemUserTel = EmptyUtil.isEmpty(item.mobile) ? item.userName : item.mobile;
                    itemUserTel = OneMoneyUtil.getPatternName(itemUserTel);
                } else {
                    //该item中的tel是用户的
                    itemUserTel = EmptyUtil.isEmpty(item.mobile) ? item.userName : item.mobile;
                }
                // The name goes into HTML so it can be shown in bold after the label.
                holder.userName.setText(Html.fromHtml("中奖者:<b>" + itemUserTel + "</b>"));

                //感言
                holder.remark.setText(item.remark);

                //期数
                holder.title.setText(item.getPeriodTitle());

                //设置图片
                {
                    initImage(item, holder);
                }
                return convertView;
            }


            /**
             * Loads the logo at half of 53dp on each side, then rebuilds the picture rows. The
             * first three pictures go into imageListOne and the rest into imageListTwo.
             */
            private void initImage(final OneMoneyTheSun item, Holder holder) {
                int height = DimenUtil.dp2px(53f) / 2;
                int width = height;
                ImageLoader.display(item.logoUrl, holder.image, -1, -1,
                        width, height, null, new AdDisplayer(OneYuanUserTheSunFragment.this), null);
                // Recycled rows keep their old visibility, so both branches set it explicitly.
                if (EmptyUtil.isEmpty(item.pictureList) || item.pictureList.size() == 0) {
                    holder.imageListOne.setVisibility(View.GONE);
                    holder.imageListTwo.setVisibility(View.GONE);
                } else {
                    holder.imageListOne.setVisibility(View.VISIBLE);
                    holder.imageListTwo.setVisibility(View.VISIBLE);
                    // A recycled row still holds the previous item's thumbnails, so they are
                    // cleared before adding new ones.
                    holder.imageListOne.removeAllViews();
                    holder.imageListTwo.removeAllViews();
                    for (int i = 0; i < item.pictureList.size(); i++) {
                        final Picture picture = item.pictureList.get(i);
                        // Copied into a final local so each click listener opens the viewer at its
                        // own picture.
                        final int position = i;
                        if (i < 3) {
                            View view1 = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListOne, false);
                            ViewGroup.LayoutParams params = view1.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Each thumbnail is screen width / 3.3 wide, leaving spare room after
                            // three. On a 1080px screen that is 327px each, 981px for the three.
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(view1, R.id.pictureLayoutItem);
                            ImageLoader.display(picture.url, picItem);
                            picItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            holder.imageListOne.addView(view1);
                        } else {
                            View view2 = LayoutInflater.from(getContext()).inflate(R.layout.the_sun_list_item_picture_list_item, holder.imageListTwo, false);
                            ViewGroup.LayoutParams params = view2.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = (int) (mData.getScreenRealWidth() / 3.3);
                            ImageView picItem = (ImageView) findViewByID(view2, R.id.pictureLayoutItem);
                            picItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    displayImage(position, item.pictureList);
                                }
                            });
                            ImageLoader.display(picture.url, picItem);
                            holder.imageListTwo.addView(view2);
                        }
                    }
                }
            }

            /**
             * Builds a PhotoViewToSwitchManager for the whole picture list, starting at the
             * clicked index.
             */
            private void displayImage(int position, List<Picture> pictureList) {
                PhotoViewToSwitchManager photoViewToSwitchManager = new PhotoViewToSwitchManager(pictureList, getContext(), position);
            }

            /**
             * Caches the row's views in the row's tag so findViewByID runs only when a row is
             * first inflated.
             */
            class Holder {
                ImageView image;
                TextView title;
                TextView createTime;
                TextView userName;
                TextView remark;
                LinearLayout imageListOne;
                LinearLayout imageListTwo;
            }
        }
    }


    /**
     * Shows the logo bitmap. The fragment is held weakly, so pending image loads do not keep it
     * reachable.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<OneYuanUserTheSunFragment> mActivityRef;

        public AdDisplayer(OneYuanUserTheSunFragment pictrueApiCallback) {
            mActivityRef = new WeakReference<>(pictrueApiCallback);
            setFlagShow(4);
        }

        private OneYuanUserTheSunFragment getUserProfileFragment() {
            return mActivityRef.get();
        }

        /**
         * The loading and progress callbacks throw if called; this displayer handles only the end
         * of a load.
         */
        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo pi, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        /**
         * Sets the bitmap and stretches it to the view only when the fragment is still referenced
         * and a bitmap arrived. Otherwise the view keeps what it showed before.
         */
        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
            OneYuanUserTheSunFragment fragment = getUserProfileFragment();
            if (fragment != null && bitmap != null) {
                view.setImageBitmap(bitmap);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

    }


    /**
     * Runs one page request and passes its UI callbacks to a weakly held listener, together with
     * the page size and number that request used.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneMoneyTheSun>> implements Available {

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, Exception e, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, ProgressInfo pi, Exception e, SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyTheSun>> arg, Exception e, SARespFrom from);
        }

        private final Object mLoadTagPrivate;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneYuanUserTheSunFragment> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Static, so it holds the tag of the most recently built loader across all instances.
         */
        private static Object mLoadTag;

        public HouseListLoader(OnHouseListLoadListener listener, OneYuanUserTheSunFragment activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * True only for the newest loader, while both the fragment and the listener are still
         * referenced and the fragment reports itself available.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            OneYuanUserTheSunFragment activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            return mListenerRef.get() != null;
        }

        /**
         * Single use: a second call throws. The page number is sent as start and the page size as
         * rows, so page 3 sends start "3" and rows "10". The user id is read from the fragment at
         * call time.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            // Stored before execute so every callback can report which page it belongs to.
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneMoneyTheSunListApi api = new OneMoneyTheSunListApi(this, 4046);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.setUserId(mActivityRef.get().mUserId);
            api.execute(this);

        }

        /**
         * All three callbacks are dropped silently once the listener has been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<OneMoneyTheSun>> arg, Exception e, SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, arg, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneMoneyTheSun>> arg, ProgressInfo pi, Exception e, SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, arg, pi, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneMoneyTheSun>> arg, Exception e, SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, arg, e, from);
            }
        }

    }
}
