/*
 * Loads the comments on one shared rent page by page into a swipe-refresh list. SearchOptions
 * tracks the page size, the last page answered and the page count. ListContent owns the views and
 * reacts to pull-to-refresh, load-more and retry by asking SearchOptions for a page. Each page
 * request gets a fresh ListContentLoader. A static tag makes only the most recent loader's answer
 * reach ListContent.onApiEnd. That method records the page number and the total, which drives the
 * load-more flag, and then fills, replaces or empties the list.
 */
package com.quavozo.app.util.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FightRentCommentApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Paged list of the comments on one shared rent (FightRentCommentApi, command 3138), drawn into
 * the activity's listContent / swipeRefresh / list / loading_layout views; built like
 * BrokerCommentListManager.
 */
public class FightRentCommentManager {
    private SupportActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private String mUnionRentId;

    /**
     * The activity's layout must be set before this manager is built.
     */
    public FightRentCommentManager(SupportActivity activity, String unionRentId) {
        mActivity = activity;
        mUnionRentId = unionRentId;
        // ListContent has to be built before SearchOptions can load, because it looks up the views
        // that every answer is drawn into.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    private class SearchOptions {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;

        private void setTotalSize(int totalSize) {
            // This is a ceiling division. For example, 23 comments at 10 per page give 3 pages,
            // and after page 1 there is more to load, since 3 > 1. mPageNo must already hold the
            // answered page when this runs, which onApiEnd ensures.
            mPageCount = totalSize % mPageSize == 0 ? totalSize / mPageSize : totalSize / mPageSize + 1;
            mListContent.setHasMorePage(mPageCount > mPageNo);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count to -1 makes loadNextPage refuse until the first page has
            // answered. mPageNo is left alone here and is only updated from an answer.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // Building a new loader claims the shared tag, so any request still running for an
            // older page will no longer be delivered.
            new ListContentLoader(mActivity, mListContent).load(mPageSize, pageNo, mUnionRentId);
        }

        private synchronized void loadNextPage() {
            // Before any answer, or on the last page, the user only gets the "all loaded" toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private final LoadingLayout mLoadingLayout;

        public ListContent() {
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry reloads from page 1, just as pull-to-refresh does.
                    onRefresh();
                }
            });
            FrameLayout listContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = SupportActivity.findViewByID(listContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = SupportActivity.findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiLoading() {
            // The full-screen loading state appears only over an empty list, so a refresh keeps
            // the comments already shown visible.
            if (mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e) {
            // Both indicators are stopped first so that they also end on failure.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<SpecialCommentInfo> page = null;
            if (e == null && apiResponse != null && apiResponse.isOk() && apiResponse.getEntity() != null) {
                page = apiResponse.getEntity().result;
            }
            if (page == null) {
                Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                // Failure switches the layout to its failed state even when earlier pages are
                // showing.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                return;
            }
            // This is set before setTotalSize because that method compares against it.
            mSearchOptions.mPageNo = pageNo;
            List<SpecialCommentInfo> list = page.list;
            int size = list == null ? 0 : list.size();
            try {
                mSearchOptions.setTotalSize(Integer.parseInt(page.sum));
            } catch (NumberFormatException ex) {
                // without a total, a full page means there may be one more
                mSearchOptions.setTotalSize((pageNo - 1) * pageSize + size + (size == pageSize ? 1 : 0));
            }
            if (pageNo <= 1) {
                // Page 1 replaces the list, which is how refresh and retry drop old comments.
                mAdapter.clear();
            }
            if (size > 0) {
                mAdapter.addAll(list);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else if (pageNo > 1) {
                Toast.makeText(mActivity, "没有找到更多记录", Toast.LENGTH_SHORT).show();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setEmptyInfo("暂无评论");
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        private class ListContentAdapter extends ArrayAdapterSupport<SpecialCommentInfo> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter sees every row as it is bound; its result is not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                SpecialCommentInfo item = getItem(position);
                ViewHolder vh;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.special_comment_listview_item, parent, false);
                    vh = new ViewHolder();
                    vh.userLogo = findViewByID(convertView, R.id.userLogo);
                    vh.mobile = findViewByID(convertView, R.id.mobile);
                    vh.time = findViewByID(convertView, R.id.time);
                    vh.comment = findViewByID(convertView, R.id.comment);
                    vh.sCommentView = findViewByID(convertView, R.id.sCommentView);
                    vh.sTime = findViewByID(convertView, R.id.sTime);
                    vh.sComment = findViewByID(convertView, R.id.sComment);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                if (!EmptyUtil.isEmpty(item.userLogo)) {
                    // The avatar is requested at half the 76dp size in pixels. When there is no
                    // logo, the default image is set explicitly so that a recycled row does not
                    // keep another user's picture.
                    int size = DimenUtil.dp2px(76.0F) / 2;
                    ImageLoader.display(item.userLogo, vh.userLogo, -1, -1, size, size, null,
                            new HeadViewDisplayer<>(mActivity, R.drawable.user_logo), null);
                } else {
                    vh.userLogo.setImageResource(R.drawable.user_logo);
                }
                String mobile = item.mobile;
                // Masks the middle four digits, so "13812345678" becomes "138****5678". Null or
                // values of 10 characters or fewer show as blank.
                vh.mobile.setText(mobile != null && mobile.length() > 10
                        ? mobile.substring(0, 3) + "****" + mobile.substring(7) : "");
                vh.time.setText(item.createTime);
                vh.comment.setText(item.comment);
                if (EmptyUtil.isEmpty(item.commentApply)) {
                    // Visibility is set in both branches because rows are reused; otherwise a
                    // reply could show under a comment that has none.
                    vh.sCommentView.setVisibility(View.GONE);
                } else {
                    vh.sCommentView.setVisibility(View.VISIBLE);
                    vh.sTime.setText(item.applyTime);
                    vh.sComment.setText(item.commentApply);
                }
                return convertView;
            }

            private class ViewHolder {
                ImageView userLogo;
                TextView mobile;
                TextView time;
                TextView comment;
                View sCommentView;
                TextView sTime;
                TextView sComment;
            }
        }
    }

    /**
     * One request for one page; the newest loader alone delivers its answer.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<SpecialCommentInfo>> implements Available {
        /**
         * Being static, the tag is shared by every loader of every instance of this manager, so
         * the latest request anywhere is the only one delivered.
         */
        private static Object sLoadTag;
        private final Object mLoadTag = new Object();
        private final WeakReference<SupportActivity> mActivityRef;
        private final WeakReference<ListContent> mContentRef;
        private int mPageSize;
        private int mPageNo;

        ListContentLoader(SupportActivity activity, ListContent content) {
            setFlagShow(7);
            sLoadTag = mLoadTag;
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mContentRef = new WeakReference<ListContent>(content);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // Delivery stops when a newer loader exists, when the activity is gone or no longer
            // available, or when the list content has been collected.
            return sLoadTag == mLoadTag && activity != null && activity.isAvailable() && mContentRef.get() != null;
        }

        void load(int pageSize, int pageNo, String unionRentId) {
            mPageSize = pageSize;
            // Page size and number are kept so that the answer can tell onApiEnd which page it
            // belongs to.
            mPageNo = pageNo;
            FightRentCommentApi api = new FightRentCommentApi(this);
            api.setUnionRentId(unionRentId);
            // The start field carries the 1-based page number, not an item offset.
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            ListContent content = mContentRef.get();
            if (content != null) {
                content.onApiLoading();
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            ListContent content = mContentRef.get();
            if (content != null) {
                // The loader passes along its own page and size rather than SearchOptions' current
                // values, which may already belong to a newer request.
                content.onApiEnd(mPageSize, mPageNo, apiResponse, e);
            }
        }
    }
}
