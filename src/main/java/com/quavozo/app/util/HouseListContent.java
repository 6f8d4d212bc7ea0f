/*
 * Drives a paged house list inside a host activity. The constructor finds the list, the
 * empty-result view, a top tip bar and its slide animations in the activity's layout, and it wires
 * pull-to-refresh, load-more and item clicks. Loading code reports each page through onApiLoading,
 * onApiProgress and onApiEnd, which update the tip text and at the end fill or replace the adapter
 * data. Every callback shares the tip bar, which is shown or hidden only through the two ensure
 * methods; these never restart an animation that is already attached.
 */
package com.quavozo.app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.HouseDetailActivity;
import com.quavozo.app.ui.adapter.HouseListAdapter;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.ProgressInfo;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class HouseListContent implements AdapterView.OnItemClickListener, SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private SupportActivity activity;

    private LoadingLayout     mLoadingLayout;
    private View              houseListView;
    private View              noHouseListView;
    private TextView          searchHintText;
    private TextView          mSupportBarRefreshTip;
    private Animation         mAnimRefreshHide;
    private Animation         mAnimRefreshShow;
    private FrameLayout       mListContent;
    private SwipeRefreshLayout   mRefreshLayout;
    private ListView             mList;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private HouseListAdapter  mAdapter;

    public HouseListContent(SupportActivity activity, LoadingLayout loadingLayout){
        // Delegates with Tag set to false, which keeps the layout's own empty-result hint text.
        this(activity,loadingLayout,false);
    }

    public HouseListContent(SupportActivity activity, LoadingLayout loadingLayout,boolean Tag) {
        this.activity = activity;
        this.mLoadingLayout = loadingLayout;

        mSupportBarRefreshTip = (TextView) activity.findViewByID(R.id.supportBarRefreshTip);
        // The tip starts hidden, and ensureRefreshTipShowing makes it visible again.
        mSupportBarRefreshTip.setVisibility(View.GONE);

        mAnimRefreshShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_up_self100);
        noHouseListView = activity.findViewByID(R.id.noHouseListView);
        searchHintText = (TextView) activity.findViewByID(R.id.searchHintText);
        // When Tag is true, the empty-result hint is replaced with a longer message.
        if (Tag){
            searchHintText.setText("暂无房源，网站优先展示保真房源，若想获取更多房源，请您提交租房需求，海量房源满足您。");
        }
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
        mAnimRefreshHide = AnimationUtils.loadAnimation(activity, R.anim.slide_to_up_self100);
        // The tip stays visible while it slides out and is set to GONE only when the animation
        // ends, so ensureRefreshTipHiding never changes visibility itself.
        mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                HouseListContent.this.mSupportBarRefreshTip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        houseListView = activity.findViewByID(R.id.houseListView);
        mListContent = (FrameLayout) activity.findViewByID(R.id.listContent);
        mRefreshLayout = SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mList = SupportActivity.findViewByID(mRefreshLayout, R.id.list);

        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new HouseListAdapter(activity, mSwipeAdapter);
        mSwipeAdapter.setAdapter(mAdapter);
        // The load-more listener is registered on the swipe adapter that wraps HouseListAdapter.
        // onLoadMore below only updates the tip text.
        mSwipeAdapter.setOnLoadMoreListener(this);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(this);
    }

    public void setHasMorePage(boolean hasMorePage){
        // A toast says the list is exhausted each time false is passed, including repeated calls.
        if (!hasMorePage) {
            ToastUtil.showShort("房源加载完毕！");
        }

        mSwipeAdapter.setHasMore(hasMorePage);
    }

    public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> resp, Exception ex, SocketApiResponse.SARespFrom from) {
        // Page numbers above 1 are load-more requests and get the "more" wording; page 1 or lower
        // uses the initial wording.
        if (pageNo > 1) {
            mSupportBarRefreshTip.setText("正在加载更多房源...");
        }else {
            mSupportBarRefreshTip.setText("正在加载房源...");
        }
        ensureRefreshTipShowing();
    }

    public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> resp, ProgressInfo pi0, Exception ex, SocketApiResponse.SARespFrom from) {
        // The progress info must be a SocketApiProgressInfo, or the cast throws.
        SocketApiProgressInfo pi = (SocketApiProgressInfo) pi0;

        int progress = pi.getProgressPercentInt();
        // The request and the response each fill half the percentage. A request at 60% shows 30%,
        // and a response at 60% shows 80%. Any other source throws IllegalAccessError.
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            progress /= 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            progress /= 2;
            progress += 50;
        } else {
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }

        if (pageNo > 1) {
            mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
        }else {
            mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
        }
        ensureRefreshTipShowing();
    }

    public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> resp, Exception ex, SocketApiResponse.SARespFrom from) {
        // A failure on the first page marks the whole loading layout as failed. Failures on later
        // pages keep the list that is already shown.
        if (pageNo == 1 && ex != null){
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }

        mSupportBarRefreshTip.setText("加载结束");
        // The refresh and load-more states end, and the tip hides, before the result is inspected.
        // This way they stop even when no page arrived.
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        ensureRefreshTipHiding();

        Page<House> page = null;
        long respTimestamp = 0;
        if (resp != null && resp.getEntity() != null) {
            page = resp.getEntity().result;
            respTimestamp = resp.getEntity().respTimestamp;
        }
        try {
            if (page != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                // Page 1 replaces the adapter contents so that a refresh does not duplicate items;
                // later pages append.
                if (pageNo <= 1)
                    mAdapter.clear();
                List<House> list = page.list;
                int size = list != null ? list.size() : 0;
                if (size > 0) {
                    mAdapter.addAll(list);
                    noHouseListView.setVisibility(View.GONE);
                    houseListView.setVisibility(View.VISIBLE);
                } else if(pageNo>1) {
                    Toast.makeText(activity, "没有找到更多房源", Toast.LENGTH_LONG).show();
                }else {
                    noHouseListView.setVisibility(View.VISIBLE);
                    houseListView.setVisibility(View.GONE);
                }
            } else {
                // When no page arrived, only a first-page load sets the failed state; later pages
                // just show a toast.
                if (pageNo <= 1)
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            e.printStackTrace();
            Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
        }
    }

    private void ensureRefreshTipShowing() {
        MainApplication main = (MainApplication) activity.getApplication();
        // Nothing is shown unless the application-wide mIsShowRefreshTip flag is set.
        if (main.mIsShowRefreshTip) {
            // The show is skipped when the tip is already visible or already running the show
            // animation, so repeated progress updates do not restart the slide.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }
    }

    private void ensureRefreshTipHiding() {
        // Only a visible tip that is not already sliding out gets hidden; the hide animation's end
        // listener then sets it to GONE.
        if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
        }
    }


    @Override
    public void onRefresh() {
        mSupportBarRefreshTip.setText("正在加载房源");
        ensureRefreshTipShowing();
    }

    @Override
    public void onDrag(float diff, float max) {
        mSupportBarRefreshTip.setText("下拉刷新");
        ensureRefreshTipShowing();
    }

    @Override
    public void onDragCancelled() {
        ensureRefreshTipHiding();
    }

    @Override
    public void onLoadMore() {
        mSupportBarRefreshTip.setText("正在加载更多房源");
        ensureRefreshTipShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The House is taken from the list's adapter at the clicked position, and its houseId
        // opens the detail screen.
        House house = (House) parent.getAdapter().getItem(position);
        HouseDetailActivity.open(activity, house.houseId);
    }
}
