/*
 * Shows a paged list of Secretary records in a ListView, with pull-to-refresh at the top and
 * load-more at the bottom of a SwipeRefreshLayout. Each resume and each refresh starts again from
 * page 1 with a fresh backing list, and each load-more raises the page number and asks for the
 * next page. load() sends a LoadSecretaryApi request whose result passes through HouseListLoader
 * to an OnHouseListLoadListener, which hands the rows to setAdapterData. setAdapterData builds the
 * adapter on the first non-empty page, appends later pages to the same list, switches the loading,
 * empty and list views, and ends both swipe indicators.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LoadSecretaryApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Secretary;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.SecretaryListAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class SecretaryListFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{

    private Activity mActivity;
    private ListView fdbphone_list;
    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    /**
     * 分页
     */
    private int mPageNo = 1;
    /**
     * Rows asked for per request, and also the base of the scroll position used after a later page
     * is appended.
     */
    private final int mPageSize = 10;

    private LoadingLayout loading_layout;
    private LinearLayout empty_layout;
    /**
     * Holds every row loaded since the last refresh; the adapter is built on this same list.
     */
    private List<Secretary> alllist;
    private MainData mainData = (MainData) MainData.getInstance();
    private SecretaryListAdapter secretaryListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secretarylist, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts and for building the adapter; the cast requires the host to be a
        // SupportActivity.
        mActivity = (SupportActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findWidgets();
        initSwipeRefresh();
        initLoadingLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping the adapter makes setAdapterData build a new one, so each return to this screen
        // reloads from page 1 instead of appending.
        secretaryListAdapter = null;
        onRefresh();
    }

    private void findWidgets(){
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        fdbphone_list = (ListView) findViewByID(R.id.fdbdetail_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        empty_layout = (LinearLayout) findViewByID(R.id.empty_layout);
    }

    private void initSwipeRefresh(){
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }

    private void initLoadingLayout(){
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry sends the current page number again rather than starting over.
                load();
            }
        });
    }

    public void load() {
        // With no network no request is sent, and the indicators are stopped so the swipe spinner
        // does not keep running.
        if (!NetworkUtil.hasConnectedActiveNetwork()){
            stopRefresh();
            Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        }else {
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
            LoadSecretaryApi api = new LoadSecretaryApi(this, 1520);
            // The start value is the page number, not a row offset: page 3 sends start "3" with
            // rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setUserId(mainData.getUserData().getLoginUser(true).userId);
            api.setUserType(3);
            api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
                @Override
                public void onHouseListLoadShowEnd(List<Secretary> list) {
                    fdbphone_list.setVisibility(View.VISIBLE);
                    setAdapterData(list);
                }

                @Override
                public void onHouseListLoadException(Exception ex) {
                    // On failure the list is hidden and the loading layout shows its failed state,
                    // whose retry calls load() again.
                    fdbphone_list.setVisibility(View.GONE);
                    stopRefresh();
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }));
        }
    }

    private void setAdapterData(List<Secretary> list){
        // A null adapter means no rows are shown since the last resume; otherwise the new rows are
        // appended.
        if (secretaryListAdapter == null){
            // An empty first page shows the empty view and builds no adapter, so the next result
            // is again handled as a first page.
            if (EmptyUtil.isEmpty(list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                empty_layout.setVisibility(View.VISIBLE);
                stopRefresh();
                return;
            }
            empty_layout.setVisibility(View.GONE);
            alllist.addAll(list);
            secretaryListAdapter = new SecretaryListAdapter(mActivity, alllist);
            fdbphone_list.setAdapter(secretaryListAdapter);
        }else {
            // An empty later page only shows a toast, and the rows already shown stay.
            if (EmptyUtil.isEmpty(list)) {
                Toast.makeText(mActivity, "没有更多使用记录了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(list);
            // The adapter is handed the whole accumulated list, not just the new rows.
            secretaryListAdapter.setLandMoneyPhone(alllist);
            if (mPageNo != 1) {
                // Selects row mPageSize * 13, which is 130 with a page size of 10; page 1 leaves
                // the position alone.
                fdbphone_list.setSelection(mPageSize * 13);
            }
        }

        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * Both flags are cleared because either the top refresh or the bottom load may have started
     * the request.
     */
    private void stopRefresh(){
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoad() {
        // 执行数据加载
        mPageNo++;
        // mPageNo is already raised here, so load() asks for the next page.
        load();
    }

    @Override
    public void onRefresh() {
        // A new list is created rather than the old one cleared before page 1 is requested again.
        alllist = new ArrayList<Secretary>();
        mPageNo = 1;
        load();
    }

    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<Secretary>>{
        private WeakReference<SecretaryListFragment> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(SecretaryListFragment mActivity, OnHouseListLoadListener loadListener){
            mActivityRef = new WeakReference<SecretaryListFragment>(mActivity);
            onHouseListLoadListener = loadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<Secretary>> responseDetail, Exception e, SocketApiResponse.SARespFrom respFrom) {
            super.onShowEnd(responseDetail, e, respFrom);
            // An exception goes to the failure callback; otherwise the page's list, or null when
            // the entity or its result is missing, goes to the success callback.
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            }else {
                if (responseDetail.getEntity() != null && responseDetail.getEntity().result != null) {
                    Page<Secretary> response = responseDetail.getEntity().result;
                    List<Secretary> history = null;
                    if (response != null) {
                        history = response.list;
                    }
                    onHouseListLoadListener.onHouseListLoadShowEnd(history);
                }else {
                    onHouseListLoadListener.onHouseListLoadShowEnd(null);
                }
            }
        }
    }

    public interface OnHouseListLoadListener{
        public void onHouseListLoadShowEnd(List<Secretary> list);
        public void onHouseListLoadException(Exception ex);
    }

}
