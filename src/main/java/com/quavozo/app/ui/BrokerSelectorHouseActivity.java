/*
 * Shows a paged, pull-to-refresh list of houses of one property type and lets the user open a
 * house or pick a broker for it. Each time the activity resumes it loads page 1. SearchOptions
 * owns the paging state and starts each request through a new single-use HouseListLoader. The
 * loader reports back through OnHouseListLoadListener to SearchOptions, which hands every event to
 * ListContent. ListContent updates the LoadingLayout, the swipe adapter and the row adapter, and
 * reads SearchOptions' current page to ignore replies for requests that have been replaced.
 * ListContent must exist before any load starts, because SearchOptions reads its adapter and
 * views.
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

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerSelectorListApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class BrokerSelectorHouseActivity extends SupportActivity {
    private LoadingLayout mLoadingLayout;
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private String mPropertyType;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The int extra is kept as a decimal string, with a default of 1 when the extra is
        // missing. For example, open(ctx, 3) gives "3". It is sent to the API as text and parsed
        // back to an int for the publish and broker screens.
        mPropertyType = "" + getIntent().getIntExtra("extra_house_type", 1);
        setContentView(R.layout.activity_broker_selector_house_list);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("选择房源");
        // The retry callback reads mListContent only when it fires, which happens after
        // onCreateSupport has assigned it below.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // ListContent looks up views in its field initializer and constructor, so it must be built
        // after setContentView. SearchOptions must come after it because it reads mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    private void loadData() {
        mSearchOptions.loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reloads from page 1 on every return to the foreground, not only the first time.
        loadData();
    }

    /**
     * Holds the paging state shared with ListContent. mPageNo is the page of the latest request,
     * and mPageCount stays -1 until a reply reports a total.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private int mPageCount = -1; //所有的可以按条件搜索出来的房源共多少页
        private final int mPageSize = 10; //一次多少条
        private int mPageNo = 1; //当前要加载这一页的页数(从1开始)

        /**
         * Rounds the page count up. For example, a total of 25 with 10 rows gives 25 % 10 = 5, so
         * 2 + 1 = 3 pages, and on page 1 there are more pages. A total of 20 gives 2 pages, and a
         * total of 0 gives 0 pages with no more pages. It throws if the reply's page does not
         * match the current one, but onApiEnd checks this before calling it.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % pageSize == 0) {
                mPageCount = totalSize / pageSize;
            } else {
                mPageCount = totalSize / pageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resetting mPageCount makes loadNextPage refuse until the first reply arrives. The
         * full-screen loading state is shown only when no rows are on screen, so a refresh keeps
         * the existing rows visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request goes out, and onApiEnd compares replies against
            // it.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Needs a known page count and a current page below it. For example, with 3 pages,
            // page 2 loads page 3. On page 3, or before any count is known, it only logs and shows
            // a toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(BrokerSelectorHouseActivity.this, "已加载完所有晒单", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A loader can execute only once, so every request gets a new one. The loader holds
            // this listener and the activity through weak references.
            HouseListLoader loader = new HouseListLoader(this, BrokerSelectorHouseActivity.this);
            loader.load(mPageSize, mPageNo, this, mPropertyType);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Owns the list views and turns loader events into list, refresh and loading-layout state. It
     * also reacts to pull-to-refresh, load-more and row clicks.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        /**
         * Field initializers run before the constructor body, so this lookup needs the activity's
         * layout to be set already.
         */
        private View mEmptyView = findViewById(R.id.emptyView);

        public ListContent() {
            mEmptyView.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(BrokerSelectorHouseActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(BrokerSelectorHouseActivity.this, R.anim.slide_to_up_self100);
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
            // Views are looked up in a chain: the frame, then the swipe layout inside it, then the
            // list inside that.
            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The ListView gets mAdapter directly. The SwipeAdapter wraps the same adapter for
            // load-more and has-more state, and it is reached through getViewSwipe in the row
            // adapter's getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Runs when each request starts, for page 1 and for later pages alike.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes the progress comes from the socket API, and any other ProgressInfo
            // type throws ClassCastException. A source other than REQUEST or RESPONSE throws
            // IllegalAccessError.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The page 1 loading status is set before the staleness check, so a late page 1 reply
            // still updates the LoadingLayout. A failure only shows the failed state when no rows
            // are shown.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            // Drops replies for a page that is no longer current. For example, if the user has
            // moved to page 2 and a page 1 reply arrives late, the list is left untouched.
            if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
                return;
            }
            // Stops both the pull spinner and the load-more spinner once the reply belongs to the
            // current request.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<House> page = null;
            // The page is taken from entity.result. A missing result or entity leaves page null,
            // which goes to the rollback branch below.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    // A non-numeric sum throws NumberFormatException, which the catch below turns
                    // into the failed state. setTotalSize cannot throw its mismatch error here,
                    // because the check above has already matched the page.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // Page 1 replaces the rows and later pages append to them, so a refresh clears
                    // any earlier pages.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> houseList = page.list;
                    int houseCount = 0;
                    if (houseList != null) {
                        houseCount = houseList.size();
                    }
                    if (houseCount > 0) {
                        mAdapter.addAll(houseList);
                        mListContent.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        if (mLoadingLayout != null) {
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        }
                    } else {
                        // An empty later page keeps the rows already shown and only shows a toast.
                        if (pageNo > 1) {
                            Toast.makeText(BrokerSelectorHouseActivity.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                            }
                        } else {
                            // An empty first page swaps the list for the empty view, whose button
                            // opens the publish screen.
                            Toast.makeText(BrokerSelectorHouseActivity.this, "没有找到房源", Toast.LENGTH_LONG).show();
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                            }
                            mListContent.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                            findViewByID(mEmptyView, R.id.publishHouse).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The stored type is parsed back and reduced by one, so type
                                    // "1" opens the publish screen with 0.
                                    PublishHouseActivity.open(BrokerSelectorHouseActivity.this, Integer.parseInt(mPropertyType)-1);
                                }
                            });
                        }
                    }
                } else {
                    if (pageNo > 1) {
                        // With no page in the reply, mPageNo is rolled back so the next load-more
                        // asks for the same page again. For example, if page 3 fails, mPageNo goes
                        // back to 2 and the next request is for page 3.
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    if (mLoadingLayout != null) {
                        // Shows failed only when nothing is on screen. Otherwise the rows stay and
                        // the state is success.
                        mLoadingLayout.setLoadingStatus(mAdapter.isEmpty() ? LoadingLayout.Status.loading_failed : LoadingLayout.Status.loading_success);
                    }
                }
            } catch (Exception e) {
                // Any exception while applying the reply shows the failed state, even when rows
                // are already shown.
                e.printStackTrace();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {

            MainApplication main = (MainApplication)getContext().getApplication();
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
         * Binds House rows with a view holder. The adapter is built with resource 0 because
         * getView inflates its own layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {
            public ListContentAdapter() {
                super(BrokerSelectorHouseActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter is given each position and the original convertView before the
                // row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final House item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.broker_selector_house_list_item, parent, false);
                    holder = new Holder();
                    holder.content = findViewByID(convertView, R.id.content);
                    holder.isVip = findViewByID(convertView, R.id.isVip);
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.price = findViewByID(convertView, R.id.price);
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.area = findViewByID(convertView, R.id.area);
                    holder.property = findViewByID(convertView, R.id.property);
                    holder.brokerBtn = findViewByID(convertView, R.id.brokerBtn);
                    // The holder is stored as a keyed tag, with R.id.title used as the key, and is
                    // read back with the same key when a row is recycled.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                ImageLoader.display(item.pictureUrl, holder.image);
                holder.title.setText(item.title);
                holder.area.setText(HouseUtil.getTip9(item));
                holder.property.setText(HouseUtil.getRentType(item));
                // The update time is shown with everything from its last '.' removed, using
                // getFormatTime.
                holder.time.setText(getString(R.string.broker_house_time, getFormatTime(item.updateTime)));
                // Property type "5" is priced per square metre per day, and every other type per
                // month. A trailing ".00" is removed, so "3500.00" becomes "3500".
                if("5".equals(item.propertyType)) {
                    holder.price.setText(item.quotedPrice.replace(".00", "") + "元/平方米/天");
                } else {
                    holder.price.setText(item.quotedPrice.replace(".00", "") + "元/月");
                }
                holder.isVip.setImageResource(item.getHouseListResTypeIcon());
                // Click listeners are set again on every bind, so a recycled row always acts on
                // its current item rather than the one it showed before.
                holder.brokerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any exception here, including a failed parse of the type, is caught
                            // and the click does nothing.
                            BrokerListNewActivity.open4Detail(BrokerSelectorHouseActivity.this, item.villageId, item.houseId, item.businessId, Integer.parseInt(mPropertyType), item);
                        } catch (Exception e) {
                        }
                    }
                });
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row body opens the house preview with false as the third argument.
                        HouseDetailPreviewActivity.open(BrokerSelectorHouseActivity.this, item.houseId, false);
                    }
                });
                return convertView;
            }

            class Holder {
                View content;
                ImageView isVip;
                ImageView image;
                TextView title;
                TextView time;
                TextView area;
                TextView property;
                TextView price;
                Button brokerBtn;
            }
            private String getFormatTime(String time){
                // Cuts the text at its last '.', so "10:15:30.0" becomes "10:15:30". Text without
                // a '.' is returned unchanged. A null time throws.
                int index = time.lastIndexOf(".");
                if(index < 0){
                    return  time;
                }
                return time.substring(0,index);
            }
        }
    }

    /**
     * Runs one list request and forwards its UI callbacks together with the page numbers it
     * requested. It is a static class with weak references, so an in-flight request does not hold
     * the activity or the listener alive.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<BrokerSelectorHouseActivity> mActivityRef;
        private boolean mHasExecute;

        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(OnHouseListLoadListener listener, BrokerSelectorHouseActivity activity) {
            super();
            setFlagShow(7);
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Reports unavailable once the activity is gone or reports itself unavailable, or once
            // the listener has been collected.
            BrokerSelectorHouseActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, SearchOptions options, String propertyType) {
            // Single use: a second load throws IllegalAccessError, which is why SearchOptions
            // creates a new loader for every request.
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            // The page size and number are copied here, so callbacks report the page this loader
            // requested even if SearchOptions has moved on since.
            mPageSize = pageSize;
            mPageNo = pageNo;
            MainData data = (MainData) MainData.getInstance();
            User user = data.getUserData().getLoginUser(false);
            BrokerSelectorListApi api = new BrokerSelectorListApi(this);
            // start receives the 1-based page number, not a row offset. rows receives the page
            // size.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setUserId(user.userId);
            api.setPropertyType(propertyType);
            // This loader is both the API's constructor argument and the callback passed to
            // execute.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each onShow callback forwards only while the listener is still referenced, and
            // silently drops the event after that.
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }
        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }
        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Implemented by SearchOptions. Each callback receives the page size and number that were
         * captured when the request started.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * The type is stored as an int extra and read back in onCreateSupport, with a default of 1.
     */
    public static void open (Context context, int type) {
        Intent it = new Intent(context, BrokerSelectorHouseActivity.class);
        it.putExtra("extra_house_type", type);
        context.startActivity(it);
    }
}
