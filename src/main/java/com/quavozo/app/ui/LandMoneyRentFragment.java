/*
 * Lists the rent records received by the logged-in user in pages of ten, with pull-down refresh
 * and pull-up load-more. onViewCreated finds the views and calls load, which requests page mPageNo
 * for the user stored in loginUser. HouseListLoader turns the response into a list or an exception
 * for the listener in load, which passes lists to setAdapterData. alllist gathers every page since
 * the last refresh and backs the adapter, while mPageNo rises on load-more, resets on refresh and
 * steps back when a later page is empty.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyDetailApi;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.LandMoneyDetailRentAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

@SuppressLint("ResourceAsColor")
public class LandMoneyRentFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private ListView fdbdetail_list;
    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    private List<LandMoneyFY> alllist;
    private final int mPageSize = 10;
    private int mPageNo = 1;
    private LoadingLayout loading_layout;
    private LandMoneyDetailRentAdapter fdbDetailAdapter;
    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * Read once when the fragment object is created; load uses this stored value and does not look
     * the user up again.
     */
    User loginUser = mainData.getUserData().getLoginUser(true);
    private SupportActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fdbdetail, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SupportActivity; the stored activity is the context
        // for toasts and the adapter.
        mActivity = (SupportActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Must exist before load runs, because setAdapterData appends every page to it.
        alllist = new ArrayList<LandMoneyFY>();
        initLoadingLayout();
        initSwipeRefresh();
        load();
    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("收到的房租数据为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }


    private void initSwipeRefresh() {
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }


    /**
     * 加载收到的房租记录
     */
    public void load() {
        // Without a user the method returns after a toast, before touching the loading layout or
        // the spinners.
        if (loginUser == null) {
            Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            stopRefresh();
            Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        // A new request is built on each call; the third page goes out as start "3" and rows "10".
        LandMoneyDetailApi landMoneyDetailApi = new LandMoneyDetailApi(this, 4024);
        landMoneyDetailApi.setStart(String.valueOf(mPageNo));
        landMoneyDetailApi.setRows(String.valueOf(mPageSize));
        landMoneyDetailApi.setUserId(loginUser.userId);
        landMoneyDetailApi.setType(3);
        landMoneyDetailApi.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<LandMoneyFY> list) {
                fdbdetail_list.setVisibility(View.VISIBLE);
                setAdapterData(list);
            }

            @Override
            public void onHouseListLoadException(Exception exception) {
                // The failed state's retry calls load again with the same mPageNo.
                fdbdetail_list.setVisibility(View.GONE);
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));
    }

    /**
     * A null adapter means no page has been shown yet, so an empty reply shows the empty state and
     * keeps the adapter null. With an adapter, an empty reply undoes onLoad's increment, e.g.
     * mPageNo 3 back to 2, and keeps the existing rows on screen.
     */
    private void setAdapterData(List<LandMoneyFY> list) {
        if (fdbDetailAdapter == null) {
            if (EmptyUtil.isEmpty(list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                stopRefresh();
                return;
            }
            alllist.addAll(list);
            fdbDetailAdapter = new LandMoneyDetailRentAdapter(mActivity, alllist);
            fdbdetail_list.setAdapter(fdbDetailAdapter);
        } else {
            if (EmptyUtil.isEmpty(list)) {
                if (mPageNo > 1) {
                    mPageNo--;
                }
                Toast.makeText(mActivity, "没有更多收到的房租记录了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(list);
            fdbDetailAdapter.setLandDetail(alllist);
            // Applies only to pages after the first; a page-1 result after a refresh keeps the
            // scroll position.
            if (mPageNo != 1) fdbdetail_list.setSelection(130);
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    private void stopRefresh() {
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }

    /**
     * 当加载更多数据时调用，这是接口的方法
     */
    @Override
    public void onLoad() {
        // The page counter moves forward only when the request can be sent; a failed page is
        // kept for the retry and an empty page steps back, so no page is skipped.
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            mPageNo++;
        }
        load();
    }


    /**
     * 当下拉刷新时调用，这是接口的方法
     */
    @Override
    public void onRefresh() {
        // A new list instead of clearing the old one; the adapter receives it through
        // setLandDetail when page 1 returns.
        alllist = new ArrayList<LandMoneyFY>();
        mPageNo = 1;
        load();
    }




    /**
     * Contract used by load: the list may be null when the response holds no page.
     */
    public interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(List<LandMoneyFY> list);

        void onHouseListLoadException(Exception exception);

    }

    /**
     * onShowEnd checks both the entity and its result for null and passes null in either case, so
     * a reply without a page reaches the listener as a null list.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {

        private WeakReference<LandMoneyRentFragment> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(LandMoneyRentFragment mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, exception, from);
           if (exception != null) {
                onHouseListLoadListener.onHouseListLoadException(exception);
            } else {
               if (result.getEntity() != null && result.getEntity().result != null) {
                   Page<LandMoneyFY> houseList = result.getEntity().result;
                   List<LandMoneyFY> list = null;
                   // The surrounding check already ensures houseList is non-null, so list is null
                   // here only when the page's own list is.
                   if (houseList != null) {
                       list = houseList.list;
                   }
                   onHouseListLoadListener.onHouseListLoadShowEnd(list);
               } else {
                   onHouseListLoadListener.onHouseListLoadShowEnd(null);
               }
            }
        }
    }
}
