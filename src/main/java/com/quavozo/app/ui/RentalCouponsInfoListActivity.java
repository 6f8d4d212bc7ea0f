/*
 * Shows the logged-in user's rental coupons as a paged list, with pull-to-refresh, load-more and a
 * two-way radio filter, fetched through a socket API. SearchOptions keeps the page number, page
 * size and page count, and starts each request by building a new HouseListLoader. The loader sends
 * GetRentalCouponListlApi and passes its loading, progress and end callbacks back to
 * SearchOptions, which hands them on to ListContent. ListContent owns the views, the adapter and
 * the LoadingLayout status, and drops any response whose page no longer matches SearchOptions.
 * CoufonsTag (the filter, read by each loader) and respTimestamp (set per response, read by row
 * rendering) are activity state shared by all three.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetRentalCouponListlApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class RentalCouponsInfoListActivity extends SupportActivity {

    private LoadingLayout mLoadingLayout;
    private SupportBar mSupportBar;
    private ListContent mListContent;
    /**
     * Server timestamp from the last accepted response; each row passes it to the entry's state
     * and background methods, and it stays 0 until a response with an entity arrives.
     */
    long respTimestamp;
    /**
     * Active-id filter sent with every request; comes from the intent extra, which is null when
     * opened through open(activity), and the radio group later sets it to "" or "107".
     */
    private String CoufonsTag;

    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rentalcouponsinfol);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("现金租房券");
        CoufonsTag = getIntent().getStringExtra("CoufonsTag");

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
     * Cuts off everything from the last '.' onward, e.g. "10:05:33.120" becomes "10:05:33"; a
     * string without '.' comes back unchanged, and createTime must not be null.
     */
    private String getFormatTime(String createTime) {
        int end = createTime.lastIndexOf(".");
        if (end >= 0) {
            return createTime.substring(0, end);
        } else {
            return createTime;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchOptions.loadFirstPage();
    }

    public static void open(SupportActivity activity) {
        Intent intent = new Intent(activity, RentalCouponsInfoListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The tag is stored under the "CoufonsTag" extra, which onCreateSupport reads back into the
     * CoufonsTag field.
     */
    public static void open(SupportActivity activity, String CoufonsTag) {
        Intent intent = new Intent(activity, RentalCouponsInfoListActivity.class);
        intent.putExtra("CoufonsTag", CoufonsTag);
        activity.startActivity(intent);
    }

    /**
     * Image displayer that holds the activity only through a WeakReference, so a pending image
     * load does not keep a finished activity in memory; onShowEnd is the only hook with behaviour,
     * and the other two throw UnsupportedOperationException if called.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<RentalCouponsInfoListActivity> mActivityRef;

        public AdDisplayer(RentalCouponsInfoListActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<RentalCouponsInfoListActivity>(pictrueApiCallback);
            setFlagShow(4);
        }

        private RentalCouponsInfoListActivity getUserProfileFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView target, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView target, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView target, Bitmap bitmap, Exception e, From from) {
            RentalCouponsInfoListActivity fragment = getUserProfileFragment();
            if (fragment == null) {
                return;
            }
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
                target.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

    }

    /**
     * One-shot request object: each page load builds a new loader, and load may run only once per
     * instance.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<RentalCouponDetailEntry>> implements Available {

        /**
         * Static and shared by all loaders; every constructor overwrites it with its own private
         * tag, so only the most recently built loader matches it.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<RentalCouponsInfoListActivity> mActivityRef;
        /**
         * Set by the first load call; a second call throws.
         */
        private boolean mHasExecute;
        private MainData mData;
        private int mPageSize;
        /**
         * Stay -1 until load sets them; the callbacks report these values so the receiver can tell
         * which page a response belongs to.
         */
        private int mPageNo;

        public HouseListLoader(OnHouseListLoadListener listener, RentalCouponsInfoListActivity activity) {
            mPageSize = -1;
            mPageNo = -1;
            mData = (MainData) MainData.getInstance();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Building a new loader at once makes every earlier loader report unavailable, even
            // before this one sends anything.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference(listener);
            mActivityRef = new WeakReference(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            RentalCouponsInfoListActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            return mListenerRef.get() != null;
        }

        /**
         * Returns quietly if the activity has been collected; otherwise throws IllegalAccessError
         * (an Error, not an Exception) on a repeat call.
         */
        public void load(int pageSize, int pageNo, SearchOptions searchOptions) {
            RentalCouponsInfoListActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }

            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            GetRentalCouponListlApi api = new GetRentalCouponListlApi(this);
            // start is given the page number itself, not a row offset: page 2 with size 10 sends
            // start "2" and rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));


            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            // Reads the activity's current CoufonsTag at send time, so a radio change applies to
            // every load started after it.
            api.setActiveId(activity.CoufonsTag);

            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, data, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<RentalCouponDetailEntry>> data, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, data, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, data, e, from);
            }
        }

        public static interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from);

        }

    }

    /**
     * Paging state for the list; mPageCount is -1 while unknown, the page size is fixed at 10, and
     * mPageNo is the page most recently requested.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        private int mPageCount;
        private final int mPageSize;
        private int mPageNo;

        private SearchOptions() {
            mPageCount = -1;
            mPageSize = 10;
            mPageNo = 1;
        }

        /**
         * The page count is the total divided by the page size, rounded up. Example: total 25 with
         * size 10 gives 2 remainder 5, so 3 pages, and on page 1 more pages exist. A total of 20
         * gives 2 pages, and 0 gives 0 pages with no more. The pair must match the current
         * request, otherwise it throws.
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
         * Resets the page count so loadNextPage refuses until a response sets it again; the
         * full-screen loading status appears only while the list is empty, so a refresh keeps
         * existing rows visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);

            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is updated before the request goes out, so a late response for an earlier
            // page fails the match in onApiEnd and is dropped.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Refuses when the count is unknown (-1) or the last page is already loaded. Example:
            // count 3 on page 3 shows the "all loaded" toast and requests nothing.
            if (!(mPageCount > 0 && mPageNo < mPageCount)) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(RentalCouponsInfoListActivity.this, "已加载完所有租房券", Toast.LENGTH_SHORT).show();
                return;
            }
            loadPage(mPageNo + 1);
        }

        private synchronized void loadData() {
            // A new loader per request; its constructor makes any loader still in flight report
            // unavailable.
            HouseListLoader loader = new HouseListLoader(this, RentalCouponsInfoListActivity.this);
            loader.load(mPageSize, mPageNo, SearchOptions.this);
        }

        private void notifyOptionsChanged() {
            // Any change to the options restarts from page 1.
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, data, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, data, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, data, e, from);
        }
    }

    /**
     * Owns the list views, the adapter and the loading status; it takes pull-to-refresh, load-more
     * and row clicks and sends them to SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private ListContentAdapter mAdapter;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private RadioGroup mRadioRroup;
        private RadioButton one_radio;
        private RadioButton two_radio;

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // Slide-in and slide-out animations for a refresh tip are loaded here; their listeners
            // have empty bodies.
            mAnimRefreshShow = AnimationUtils.loadAnimation(RentalCouponsInfoListActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(RentalCouponsInfoListActivity.this, R.anim.slide_to_up_self100);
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

            // The refresh layout and list are looked up inside the list container, while the radio
            // group and its buttons come from the activity's whole layout.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mRadioRroup = (RadioGroup) findViewByID(R.id.detail_radiogroup);
            one_radio = (RadioButton) findViewByID(R.id.one_radio);
            two_radio = (RadioButton) findViewByID(R.id.two_radio);

            mAdapter = new ListContentAdapter();

            // SwipeAdapter wraps mAdapter and reports load-more here; the ListView is given
            // mAdapter itself, and SwipeAdapter sees each row through the getViewSwipe call in
            // getView.
            mSwipeAdapter = new SwipeAdapter();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

            // Set before the change listener is attached, so the initial check does not start a
            // second load; any tag other than "107", null included, passes false here.
            two_radio.setChecked("107".equals(CoufonsTag));

            mRadioRroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.one_radio) {
                        CoufonsTag = "";
                    } else {
                        CoufonsTag = "107";
                    }
                    mSearchOptions.loadFirstPage();
                }
            });

        }


        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two phases onto one 0-100 scale: request progress fills the first half and
         * response progress the second. Example: request 60% gives 30, response 60% gives 80.
         * progressInfo must be a SocketApiProgressInfo, and any other phase throws
         * IllegalAccessError.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            int percent;
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progressPercentInt = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent = progressPercentInt / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = progressPercentInt / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * For page 1 the loading status is set before the staleness check, so even a page 1
         * response that will be dropped updates it. An error shows the failed status only when
         * there are no rows to keep showing.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<RentalCouponDetailEntry>> data, Exception e, SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (e == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }

            // Both size and number must match SearchOptions' current request; otherwise the
            // response is from a superseded load.
            if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
                //加载到的数据不是我们想要的数据，忽略好了
                return;
            }

            // Only the response for the current request stops the refresh and load-more
            // indicators.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            Page<RentalCouponDetailEntry> entity = null;
            // A response with no entity leaves entity null, which leads to the failed status
            // below, and respTimestamp keeps its old value.
            if (data != null && data.getEntity() != null) {
                entity = data.getEntity().result;
                respTimestamp = data.getEntity().respTimestamp;

            }
            try {
                if (entity != null) {

                    // sum is parsed as an int, so a non-numeric value throws
                    // NumberFormatException, which the catch turns into the failed status; this
                    // runs before the adapter changes, so the rows stay untouched then.
                    mSearchOptions.setTotalSize(Integer.parseInt(entity.sum), pageNo, pageSize);
                    List<RentalCouponDetailEntry> list;
                    // Page 1 replaces the rows and later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    list = entity.list;
                    int listSize = 0;
                    if (list != null) {
                        listSize = list.size();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    if (listSize > 0) {
                        mAdapter.addAll(list);
                    } else {
                        // Only an empty first page shows the empty status, with text chosen by
                        // whether a filter tag is set; an empty later page adds nothing.
                        if (pageNo <= 1) {
                            mLoadingLayout.setEmptyInfo(EmptyUtil.isEmpty(CoufonsTag) ? "您还没有获得任何现金租房券" : "您还没有获得任何闪租券");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }
                } else {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }

        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
                return;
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
            RentalCouponDetailEntry item = (RentalCouponDetailEntry) parent.getAdapter().getItem(position);
            RentVouchersDetailsActivity.open(getContext(), item.couponCode, item.activeId);
        }

        /**
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<RentalCouponDetailEntry> {
            public ListContentAdapter() {
                super(RentalCouponsInfoListActivity.this, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                RentalCouponDetailEntry item = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.user_rent_vouchers_item, parent, false);
                    Holder holder = new Holder();
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    holder.useState = (TextView) findViewByID(convertView, R.id.useState);
                    holder.coupons_list_right = findViewByID(convertView, R.id.coupons_list_right);
                    holder.coupons_list_left = findViewByID(convertView, R.id.coupons_list_left);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.couponName = (TextView) findViewByID(convertView, R.id.couponName);
                    convertView.setTag(holder);
                }
                Holder holder = (Holder) convertView.getTag();
                uploadUi(item, holder);
                return convertView;
            }

            private void uploadUi(RentalCouponDetailEntry item, Holder holder) {
                // Every row passes the latest respTimestamp to the entry, so state, label and
                // backgrounds are judged against the server's time, not the device clock; price is
                // rendered as HTML.
                holder.createTime.setText("启用时间：" + DateUtil.strFormatTimeStrYyyyMmDd(item.getActiveTime()));
                holder.price.setText(Html.fromHtml(item.price));
                holder.couponName.setText("来源：" + item.getActivityName());
                holder.useState.setText(item.getUseStateName(respTimestamp));
                holder.useState.setBackgroundResource(item.getUseStateDrawable(respTimestamp));
                holder.coupons_list_left.setBackgroundResource(item.getCouponLeftBg(respTimestamp));
                holder.coupons_list_right.setBackgroundResource(item.getCouponRightBg(respTimestamp));
            }

            /**
             * Caches the row's views, so a recycled row needs no lookups by id.
             */
            class Holder {
                TextView price;
                TextView couponName;
                TextView createTime;
                TextView useState;
                View coupons_list_left;
                View coupons_list_right;
            }
        }


    }

}
