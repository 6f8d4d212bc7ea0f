/*
 * Shows the logged-in user's paged list of OneYuanInfo records, with pull-to-refresh and
 * load-more. onViewCreated finds the swipe layout and list view, then builds a
 * UserOneMoneyHouseLoadData helper that wires the adapters and listeners and asks its
 * SearchOptions to load page 1. SearchOptions starts a one-shot ListContentLoader, which calls
 * OneYuanUserApi and reports back through OnHouseListLoadListener. onApiEnd then fills the adapter
 * and sets the LoadingLayout state. A static tag makes only the newest loader report itself
 * available, and an activity result of RESULT_OK rebuilds the helper and reloads from page 1.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanUserApi;
import com.quavozo.app.api.impl.entity.OneYuanInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 用户一元中奖列表
 */
public class OneYuanUserJiangListFragment extends SupportFragment {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * Holds every record loaded so far, in the same order as the adapter; onApiEnd replaces it
     * with a new list whenever page 1 (or lower) is handled.
     */
    private List<OneYuanInfo> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.support_list_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefresh = findViewByID(view, R.id.swipeRefresh);
        mListView = findViewByID(view, R.id.listView);
        // Must run after both views are assigned, because the helper's constructor reads
        // mSwipeRefresh and mListView straight away.
        loadData();
    }

    /**
     * 数据装载
     */
    private void loadData() {
        // No reference is kept: each call builds a new helper, which sets a new refresh listener
        // and a new adapter on the list and starts again from page 1.
        new UserOneMoneyHouseLoadData(this);
    }

    /**
     * 有任务完成回传时，刷新列表。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }

    }


    /**
     * One-shot request callback for a single page: it stores the page size and number it was asked
     * for and forwards the loading, progress and end callbacks, tagged with them, to a weakly held
     * listener.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneYuanInfo>> implements Available {
        //NOTE 注意这个静态变量
        private static Object mLoadTag;
        /**
         * Set by load so that a second call throws instead of sending a second request.
         */
        private boolean mHasExecute;
        /**
         * This instance's own token, compared with the shared static tag to tell whether this
         * loader is still the newest one.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            super();
            // 显示加载、进度和结束
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // The tag is static, so creating a loader takes it over, and every earlier loader's
            // isAvailable returns false from then on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            // True only if this loader is the newest, its activity is still held and available,
            // and its listener has not been collected.
            if (mLoadTag == mLoadTagPrivate) {
                SupportActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }

        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            // The start parameter gets the page number itself, not a row offset: page 2 with size
            // 10 sends start "2" and rows "10".
            OneYuanUserApi api = new OneYuanUserApi(this,4033);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom) {
            // The listener is held weakly, so once it is collected each callback is silently
            // dropped.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, error, respFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneYuanInfo>> response, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom respFrom) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, error, respFrom);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, error, respFrom);
            }
        }

        /**
         * Implemented by SearchOptions; every callback carries the page size and number that were
         * requested, so the receiver does not rely on its own fields having stayed the same.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom respFrom);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom);
        }

    }


    /**
     * Inner helper that owns the adapters, the LoadingLayout and the paging state; it is a swipe
     * load-more listener and refresh listener in one.
     */
    private class UserOneMoneyHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


        public DataAdapter mAdapter;
        private MainData mData = (MainData) MainData.getInstance();
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SearchOptions mSearchOptions;
        private final LoadingLayout mLoadingLayout;
        private OneYuanUserJiangListFragment context;


        public UserOneMoneyHouseLoadData(OneYuanUserJiangListFragment context) {
            super();
            this.context = context;
            // Looks up loading_layout in the fragment's root view, so it can only be built once
            // that view exists.
            mLoadingLayout = (LoadingLayout)getView().findViewById(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                                                @Override
                                                public void retry() {
                                                    // A retry reloads the page SearchOptions is
                                                    // currently on, not always page 1.
                                                    mSearchOptions.loadData();
                                                }
                                            });
            mAnimRefreshShow = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_to_up_self100);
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
            // From here the helper receives pull-to-refresh events; the swipe adapter wraps
            // DataAdapter and receives load-more events.
            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(getActivity(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The list view shows DataAdapter directly, not the swipe adapter.
            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // The first request starts only after the adapters and mSearchOptions are set up,
            // because the callbacks use all of them.
            mSearchOptions.loadData();

        }

        private void setHasMorePage(boolean hasPage) {
            mSwipeAdapter.setHasMore(hasPage);
        }

        /**
         * Tracks the current page number and page count, and decides whether more pages can be
         * requested.
         */
        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

            private final int mPageSize = 10;
            private int mPageNo = 1;
            /**
             * -1 means no count is known yet; loadNextPage refuses to go on until a response has
             * set it.
             */
            private int mPageCount = -1;

            /**
             * Rounds up: a total of 25 with page size 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3
             * pages; a total of 20 gives exactly 2.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }
                // More pages exist only while the count is greater than the current page; on page
                // 3 of 3 this is false, so load-more is switched off.
                boolean hasPage = mPageCount > mPageNo;
                setHasMorePage(hasPage);
            }

            private synchronized void loadFirstPage() {
                // Resets the count so that no load-more can follow until the page-1 response
                // arrives.
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(int pageNo) {
                // The page number is stored before loading, because loadData and the retry
                // listener both read mPageNo.
                mPageNo = pageNo;
                loadData();
            }

            private synchronized void loadNextPage() {
                // For example, a count of 3 on page 2 loads page 3; a count of -1, or page 3 of 3,
                // only logs and shows the all-loaded toast.
                if (mPageCount > 0 && mPageNo < mPageCount) {
                    loadPage(mPageNo + 1);
                } else {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(getActivity(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                }
            }

            private synchronized void loadData() {
                // Without a logged-in user no request is made; onApiEnd with a null response takes
                // its failure path for page 1 and clears the list.
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);

                } else {
                    // A first-page load clears the adapter at once, so old rows vanish before the
                    // new ones arrive.
                    if (mPageNo <= 1) {
                        mAdapter.clear();
                    }
                    // The full loading state is shown only when nothing is on screen; a load-more
                    // keeps the existing rows visible.
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                    }
                    // Creating the loader replaces the shared static tag, so any loader still
                    // running for an earlier request stops reporting itself as available.
                    ListContentLoader loader = new ListContentLoader(this, getSupportActivity());
                    loader.load(mPageSize, mPageNo, user.userId);
                }
            }

            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, respFrom);
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom respFrom) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, respFrom);
                if (error != null) {
                    error.printStackTrace();
                }
            }


            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, respFrom);
                if (error != null) {
                    error.printStackTrace();
                }
                // Only the end callback changes the UI; the loading and progress callbacks just
                // log.
                onApiEnd(pageSize, pageNo, response, error, respFrom);
            }
        }

        /**
         * Ends a request: stops both the refresh and load-more indicators, updates the paging
         * state, and then either appends rows or chooses the success, empty or failed state of the
         * LoadingLayout.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneYuanInfo>> response, Exception error, SocketApiResponse.SARespFrom respFrom) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<OneYuanInfo> list = null;
            // A missing response or entity leaves list null, which falls through to the failed
            // state.
            if (response != null && response.getEntity() != null) {
                list = response.getEntity().result.list;
            }
            try {
                if (list != null) {
                    // A full page of 10 is treated as an endless total: Integer.MAX_VALUE / 10
                    // rounds up to 214748365 pages, so load-more stays on. A shorter page of, say,
                    // 4 gives a count of 1, which is not greater than the page number, so
                    // load-more is switched off.
                    if (list.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(list.size());
                    }
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mList = new ArrayList<>();
                    }
                    // Here list is already known to be non-null, so length is just its size.
                    int length = list == null ? 0 : list.size();
                    if (length > 0) {
                        mList.addAll(list);
                        mAdapter.addAll(list);
                        mSwipeRefresh.setVisibility(View.VISIBLE);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // An empty later page keeps the rows already shown; an empty page 1 hides
                        // the list and shows the empty message instead.
                        if (pageNo > 1) {
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            mSwipeRefresh.setVisibility(View.GONE);
                            mLoadingLayout.setEmptyInfo("你没有中奖记录哦~");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }
                } else {
                    // A failed first page also clears the rows, so no old data is left under the
                    // failed state.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mList = new ArrayList<>();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception e) {
                // Any exception while filling the list is treated like a failed request; on page 1
                // the adapter is emptied too.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            // Called by the swipe adapter when the end of the list is reached.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipHiding() {
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh always starts again from page 1 with an unknown page count.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Item adapter holding OneYuanInfo objects; each row is built by getTypeHouseItemView.
         */
        private class DataAdapter extends ArrayAdapterSupport<Object> {

            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> adapter) {
                super(context, 0);
                mSwipeAdapter = adapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }


            public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {

                // Items are stored as Object, so only OneYuanInfo may be added to this adapter, or
                // the cast fails.
                final OneYuanInfo item = (OneYuanInfo) getItem(position);
                ViewHolderJiang holder;
                // Recycled rows keep their view holder, so the views are looked up only once for
                // each inflated row.
                if (convertView == null) {
                    holder = new ViewHolderJiang();
                    convertView = getLayoutInflater().inflate(R.layout.one_yuan_jiang_item, parent, false);
                    holder.tip1 = findViewByID(convertView, R.id.tip1);
                    holder.canyu_count = findViewByID(convertView, R.id.canyu_count);
                    holder.pretime = findViewByID(convertView, R.id.pretime);
                    holder.jiang_luk_num = findViewByID(convertView, R.id.jiang_luk_num);
                    holder.btn_shaidan = findViewByID(convertView, R.id.btn_shaidan);
                    holder.right_del_img = findViewByID(convertView, R.id.right_del_img);
                    holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
                    holder.btn_query_jiang = findViewByID(convertView, R.id.btn_query_jiang);
                    // The holder is stored under the btn_shaidan id key; the read below must use
                    // the same key.
                    convertView.setTag(R.id.btn_shaidan, holder);
                } else {
                    holder = (ViewHolderJiang) convertView.getTag(R.id.btn_shaidan);
                }

                // Every binding sets all texts, visibility and click listeners again, because a
                // recycled row still carries the previous item's state.
                initviewJiangItem(item, holder, getItemId(position));

                return convertView;
            }

            class ViewHolderJiang {

                TextView tip1;
                TextView jiang_luk_num;
                TextView pretime;
                TextView canyu_count;


                Button btn_shaidan;
                Button btn_query_jiang;
                View contentLayout;
                ImageView right_del_img;

            }


            private void initviewJiangItem(final OneYuanInfo item, ViewHolderJiang holder, long position) {

                // 禁用滑动删除功能
                holder.right_del_img.setVisibility(View.GONE);
                // The background is set on every binding, so a recycled row never keeps a
                // different color.
                holder.contentLayout.setBackgroundColor(OneYuanUserJiangListFragment.this.getResources().getColor(R.color.black_gray_white4));

                // Items that already have a comment hide the button; otherwise it is shown again,
                // and its listener is rebound to this item.
                if (item.hasComment)
                    holder.btn_shaidan.setVisibility(View.GONE);
                else {
                    holder.btn_shaidan.setVisibility(View.VISIBLE);
                    holder.btn_shaidan.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Opens the publishing screen for this item's period id, passed as a
                            // string along with 0.
                            OneYuanPublishTheSunActivity.open(getActivity(), item.periodId + "", 0);

                        }
                    });
                }
                // 兑换奖券
                holder.btn_query_jiang.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same action for every row: it opens the coupon list and takes no data
                        // from the item.
                        Intent intent = new Intent(getActivity(), RentalCouponsInfoListActivity.class);
                        startActivity(intent);

                    }
                });

                holder.tip1.setText(item.getPrizeTitle());
                // prizeTime is passed straight to Date, so it is read as milliseconds since the
                // epoch.
                holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                // The participation count is shown with the 人次 suffix, for example 5 gives "5人次".
                holder.canyu_count.setText(item.num + "人次");
                holder.jiang_luk_num.setText(item.luckNum + "");

                holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OneYuanDetailActivity.open(getSupportActivity(), String.valueOf(item.periodId));
                    }
                });

            }
        }
    }

}
