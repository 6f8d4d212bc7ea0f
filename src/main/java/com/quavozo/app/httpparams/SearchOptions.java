/*
 * Tracks page-by-page loading for a swipe list. A subclass fetches page mPageNo in getLoadData and
 * reports the total item count through setTotalSize, which works out the page count and tells the
 * swipe adapter whether more pages exist. loadNextPage only advances once that count is known.
 */
package com.quavozo.app.httpparams;

import android.content.Context;
import android.widget.Adapter;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.widget.swipe.SwipeAdapter;

/**
 * Description: 分页监听
 */
public abstract class SearchOptions {
    private MainData mData = (MainData) MainData.getInstance();
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private Context mContext;

    private LoadingLayout mLoading;

    /**
     * 当前页
     */
    public int mPageNo = 1;

    /**
     * 总页数
     */
    public int mPageCount = -1;

    /**
     * 每页的Count
     */
    public final int mPageSize = 10;

    public SearchOptions(Context context, LoadingLayout loading, SwipeAdapter<Adapter> swipeAdapter) {
        mSwipeAdapter = swipeAdapter;
        this.mContext = context;
        this.mLoading = loading;
    }

    private void setHasMorePage(boolean haMore) {
        mSwipeAdapter.setHasMore(haMore);
    }

    /***
     * 设置总页数
     */
    public void setTotalSize(int mTotalSize) {
        // Ceiling division by the page size of 10. For 25 items, 25 % 10 is 5, so the count is 2 +
        // 1 = 3 pages, and more pages exist while mPageNo is below 3. A total of 0 gives 0 pages
        // and no more pages.
        if (mTotalSize % mPageSize == 0) {
            mPageCount = mTotalSize / mPageSize;
        } else {
            mPageCount = mTotalSize / mPageSize + 1;
        }
        setHasMorePage(mPageCount > mPageNo);
    }

    /***
     * 加载第一页
     */
    public synchronized void loadFirstPage() {
        // Resetting the count to -1 makes loadNextPage refuse to advance until setTotalSize runs
        // again for the new first page.
        mPageCount = -1;
        loadPage(1);
    }

    /*** 加载指定页面*/
    public synchronized void loadPage(int page_no) {
        this.mPageNo = page_no;
        loadData();
    }

    /***
     * 加载下一页
     */
    public synchronized void loadNextPage() {
        // With the count unknown (-1) or the last page reached, a toast says all records are
        // loaded instead of fetching.
        if ((mPageCount > 0) && (mPageNo < mPageCount)) {
            loadPage(mPageNo + 1);
        } else {
            Toast.makeText(mContext, "已加载完所有记录", Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 加载数据
     */
    public synchronized void loadData() {
        // Shows the loading state before the subclass fetch starts.
        mLoading.setLoadingStatus(LoadingLayout.Status.loading);
        getLoadData();
    }

    /*** 获得数据（留给子类去实现）*/
    public abstract void getLoadData();
}
