/*
 * Shows a paged, pull-to-refresh list of recently drawn one-yuan periods fetched through
 * OneYuanUserApi. onViewCreated resets the page counter, wires the list, loading layout and swipe
 * adapter, and then issues the first request. A pull-to-refresh sets mPage back to 1 and a
 * load-more increments it before calling loadData again. DataUICallback holds the fragment weakly
 * and routes each response to onUICallback or onLoadFailed. mPage is the shared state that decides
 * whether results replace or extend the rows and whether more pages remain.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanUserApi;
import com.quavozo.app.api.impl.entity.OneYuanInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.Date;
import java.util.List;

import support.vx.app.SupportFragment;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneYuanRecentFragment extends SupportFragment {

    /**
     * Must stay equal to the row count sent in loadData, because onUICallback derives the last
     * page number from it.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout mSwipFreshLayout;
    private ListView mListView;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private OneYuanAdapter mAdapter;

    private LoadingLayout mLoadingLayout;

    /**
     * One-based page currently requested: load-more increments it, refresh resets it to 1, and a
     * failed load rolls it back by one.
     */
    private int mPage = 1;

    public OneYuanRecentFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPage = 1;
        initView(view);
        loadData();
    }

    private void initView(View view) {
        mSwipFreshLayout = findViewByID(view, R.id.swipeRefresh);
        mListView = findViewByID(view, R.id.listView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo(getString(R.string.not_find_house));
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        mAdapter = new OneYuanAdapter(getSupportActivity());
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mAdapter);
        // The list is given mAdapter itself rather than the wrapper; the swipe adapter still sees
        // every row because OneYuanAdapter.getView forwards each position to getViewSwipe.
        mListView.setAdapter(mAdapter);
        mSwipFreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void loadData() {
        // The full-screen loading state appears only for a first page with no rows yet, so a
        // refresh over existing rows relies on the swipe indicator alone.
        if (mPage == 1 && mAdapter.isEmpty()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }
        OneYuanUserApi api = new OneYuanUserApi(this, 4036);
        // The start parameter carries the page number, not a row offset.
        api.setStart("" + mPage);
        api.setRows("20");
        api.execute(new DataUICallback(this));
    }


    /**
     * Clears both progress indicators first so they stop on every success, then replaces the rows
     * on page 1; an empty first page switches the layout from success to the empty state.
     */
    private void onUICallback(Page<OneYuanInfo> result) {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);

        List<OneYuanInfo> list = result.list;
        if (mPage == 1) {
            mAdapter.clear();
            if (EmptyUtil.isEmpty(list)) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                mLoadingLayout.setEmptyInfo("暂无最近揭晓");
            }
        }

        // Rounds the page count up: a sum of 45 gives 45 / 20 = 2 with remainder 5, so maxPage is
        // 3 and page 3 reports no more; a sum of 40 gives exactly 2; a sum of 0 gives 0, so
        // hasMore is false. A non-numeric sum makes parseInt throw.
        int maxPage;
        int sumInt = Integer.parseInt(result.sum);
        if (sumInt % PAGE_SIZE == 0) {
            maxPage = sumInt / PAGE_SIZE;
        } else {
            maxPage = sumInt / PAGE_SIZE + 1;
        }
        mSwipeAdapter.setHasMore(mPage < maxPage ? true : false);
        mAdapter.addAll(list);
    }

    /**
     * Stepping mPage back lets the next load-more request the same page again; page 1 is never
     * decremented, so a retry after a failed first load asks for page 1.
     */
    private void onLoadFailed() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        mSwipFreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (mPage > 1) {
            mPage--;
        }
    }

    /**
     * The click listener is rebound on every bind, so a recycled row opens the item it currently
     * shows rather than the one it was first created for.
     */
    private void updateHolder(ViewHolderNew holder, final OneYuanInfo item) {
        holder.periodId.setText("第" + OneMoneyUtil.getOneMoneyNumString(item.periodId) + "期");
        holder.prizeTime.setText("揭晓时间：" + DateUtil.fullFormat(new Date(item.prizeTime)));
        holder.luckUserMobile.setText("获奖者：" + OneMoneyUtil.getPatternName(item.luckUserMobile));
        holder.luckNum.setText("幸运号码：" + item.luckNum);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanDetailActivity.open(getActivity(), item.periodId + "", item.luckUserId);
            }
        });
    }


    private static class ViewHolderNew {
        public View contentView;
        public TextView periodId;
        public TextView prizeTime;
        public TextView luckUserMobile;
        public TextView luckNum;

        public static ViewHolderNew getViewHolderNew(View item) {
            ViewHolderNew mViewHolder = new ViewHolderNew();
            mViewHolder.contentView = findViewByID(item, R.id.content);
            mViewHolder.periodId = findViewByID(item, R.id.periodId);
            mViewHolder.prizeTime = findViewByID(item, R.id.prizeTime);
            mViewHolder.luckUserMobile = findViewByID(item, R.id.luckUserMobile);
            mViewHolder.luckNum = findViewByID(item, R.id.luckNum);

            return mViewHolder;
        }
    }

    /**
     * Holds the fragment through a weak reference so a pending request does not keep it alive. A
     * response counts as success only when it is OK and EmptyUtil reports a non-empty result;
     * every other outcome, including an OK response with an empty result, goes to onLoadFailed.
     * Nothing happens once the fragment has been collected.
     */
    private static class DataUICallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneYuanInfo>> {
        private final WeakObject<OneYuanRecentFragment> mRef;

        public DataUICallback(OneYuanRecentFragment fragment) {
            mRef = WeakObject.create(fragment);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneYuanInfo>> result, Exception e, SocketApiResponse.SARespFrom soaFrom) {
            if (result != null && result.isOk()) {
                ApiResponse.Entity<Page<OneYuanInfo>> entity = result.getEntity();
                if ((entity != null) && (!EmptyUtil.isEmpty(entity.result))) {
                    if ((mRef != null) && (mRef.get() != null)) {
                        mRef.get().onUICallback(entity.result);
                    }
                } else if ((mRef != null) && (mRef.get() != null)) {
                    mRef.get().onLoadFailed();
                }
            } else {
                if (mRef != null && mRef.get() != null) {
                    mRef.get().onLoadFailed();
                }
            }
        }
    }

    private class OneYuanAdapter extends ArrayAdapterSupport<OneYuanInfo> {

        private Context mContext;

        public OneYuanAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Forwards every drawn position to the swipe adapter before the row is built, since
            // the list itself is bound to this adapter and not to the wrapper.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);

            OneYuanInfo item = getItem(position);
            ViewHolderNew holder;
            // Inflates a row and caches its views in a tag only when no recycled view is offered;
            // otherwise it reuses the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.one_yuan_recent_list_item, null);
                holder = ViewHolderNew.getViewHolderNew(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNew) convertView.getTag();
            }
            updateHolder(holder, item);
            return convertView;
        }
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request, so onUICallback sees the new page and
            // appends instead of clearing.
            mPage++;
            loadData();
        }
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {

        }

        @Override
        public void onRefresh() {
            // Resetting to page 1 makes onUICallback clear the old rows before adding the fresh
            // ones.
            mPage = 1;
            loadData();
        }
    }
}
