/*
 * Shows a paged list of recommended-tenant records for one house, whose id arrives in the
 * launching intent under "key_house_id". load sends a request for page mPageNo with mPageSize
 * rows. HouseListLoader unwraps the page from the response and hands its list, or the exception,
 * to an OnHouseListLoadListener, which feeds setAdapterData or shows the failed state. Pull-down
 * refresh restarts at page 1 with a fresh list, and pull-up moves to the next page. alllist
 * gathers every loaded page for the adapter and for the item click, which calls the tapped
 * record's mobile number.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyRecommendApi;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.LandMoneyRecommendAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class LandMoneyRecommendHistoryActivity extends SupportActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private Context mContext;
    private SwipeRefreshLayout fdbrecommend_swipeRefresh;
    private ListView fdbrecommend_list;
    /**
     * Every record loaded since the last refresh, in page order; the adapter is given this list,
     * and click positions index into it.
     */
    private List<LandMoneyFY> alllist;
    private LoadingLayout loading_layout;
    private final int mPageSize = 10;
    /**
     * 1-based page number, sent as the request start; it is changed only by onLoad, onRefresh and
     * the empty-page rollback in setAdapterData.
     */
    private int mPageNo = 1;
    /**
     * Stays null until the first non-empty page arrives; setAdapterData uses null to tell a first
     * result from later ones.
     */
    private LandMoneyRecommendAdapter fyBrowsingAdapter;

    private MainData mainData = (MainData) MainData.getInstance();
    private String houseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_recommendhistory);
        mContext = getContext();
        SupportBar supportBar = new SupportBar(this);
        TextView textView = supportBar.getTitle();
        textView.setText("推荐租客记录");
        alllist = new ArrayList<LandMoneyFY>();
        // Runs before load so that houseId is already set when the first request is built.
        getIntentData();
        findWidgets();
        initLoadingLayout();
        initSwipeRefresh();
        load();
        setOnItemClick();
    }

    private void setOnItemClick() {
        fdbrecommend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while no records are loaded.
                if (!EmptyUtil.isEmpty(alllist)) {
                    LandMoneyFY landMoneyFY = alllist.get(position);
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // on Android requires the CALL_PHONE permission.
                    Intent data = new Intent("android.intent.action.CALL", Uri.parse("tel:" + landMoneyFY.mobile));
                    startActivity(data);
                }
            }
        });
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Left null when the intent carries no extras, in which case load sends a null house
            // id.
            String houseId = bundle.getString("key_house_id");//房源id
            this.houseId = houseId;
        }
    }

    private void findWidgets() {
        fdbrecommend_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbrecommend_swipeRefresh);
        fdbrecommend_list = (ListView) findViewByID(R.id.fdbrecommend_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("推荐租客记录为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    /**
     * An empty first result shows the empty state and leaves the adapter null, so the next result
     * is again treated as the first. With an adapter, an empty page undoes onLoad's increment:
     * page 1 is shown, pull-up makes mPageNo 2, the server returns nothing, and mPageNo goes back
     * to 1, so the next pull-up asks for page 2 again.
     */
    private void setAdapterData(List<LandMoneyFY> list) {
        if (fyBrowsingAdapter == null) {
            if (EmptyUtil.isEmpty(list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                stopRefresh();
                return;
            }
            alllist.addAll(list);
            fyBrowsingAdapter = new LandMoneyRecommendAdapter(mContext, alllist);
            fdbrecommend_list.setAdapter(fyBrowsingAdapter);
        } else {
            if (EmptyUtil.isEmpty(list)) {
                if (mPageNo > 1) {
                    mPageNo--;
                }
                Toast.makeText(mContext, "没有更多推荐租客记录了", Toast.LENGTH_SHORT).show();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                stopRefresh();
                return;
            }
            alllist.addAll(list);
            fyBrowsingAdapter.setLandMoneyRecommend(alllist);
            // Only load-more results, pages after the first, move the selection; a page-1 result
            // such as a refresh leaves the scroll position alone.
            if (mPageNo != 1) {
                fdbrecommend_list.setSelection(130);
            }
        }
        // Each branch ends by stopping both spinners, so the swipe layout is not left busy after a
        // response.
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    @SuppressLint("ResourceAsColor")
    private void initSwipeRefresh() {
        fdbrecommend_swipeRefresh.setOnRefreshListener(this);
        fdbrecommend_swipeRefresh.setOnLoadListener(this);
        // With both listeners set above, BOTH lets the layout trigger onRefresh on pull-down and
        // onLoad on pull-up.
        fdbrecommend_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbrecommend_swipeRefresh.setLoadNoFull(false);
    }


    /**
     * 加载推荐租客记录
     */
    public void load() {
        // Checked before the status changes, so with no network the current list stays visible and
        // only the spinners stop.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            stopRefresh();
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        // A new request object is built on each call; page and size go out as strings, e.g. start
        // "2" and rows "10" for the second page.
        LandMoneyRecommendApi landMoneyRecommendHistoryApi = new LandMoneyRecommendApi(this, 4023);
        landMoneyRecommendHistoryApi.setStart(String.valueOf(mPageNo));
        landMoneyRecommendHistoryApi.setRows(String.valueOf(mPageSize));
        // With no login user the request is not sent and the retry state is shown.
        if (mainData.getUserData().getLoginUser(true) == null) {
            stopRefresh();
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        landMoneyRecommendHistoryApi.setUserId(mainData.getUserData().getLoginUser(true).userId);
        // The house id comes from the launching intent and may be null.
        landMoneyRecommendHistoryApi.setHouseId(houseId);
        landMoneyRecommendHistoryApi.setType(4);
        landMoneyRecommendHistoryApi.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<LandMoneyFY> list) {
                fdbrecommend_list.setVisibility(View.VISIBLE);
                setAdapterData(list);
            }

            @Override
            public void onHouseListLoadException(Exception exception) {
                // On error the list is hidden and the failed state is shown; its retry calls load
                // again with the same mPageNo.
                fdbrecommend_list.setVisibility(View.GONE);
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));
    }

    /**
     * 当加载更多数据时调用，这是接口的方法
     */
    @Override
    public void onLoad() {
        // The page number is advanced only when the request can be sent; a failed request keeps it
        // for the retry and an empty later page rolls it back, so no page is skipped.
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            mPageNo++;
        }
        load();
    }

    private void stopRefresh() {
        fdbrecommend_swipeRefresh.setLoading(false);
        fdbrecommend_swipeRefresh.setRefreshing(false);
    }

    /**
     * 当下拉刷新时调用，这是接口的方法
     */
    @Override
    public void onRefresh() {
        // Replaces rather than clears the list; setAdapterData hands the new list to the adapter
        // once page 1 arrives.
        alllist = new ArrayList<LandMoneyFY>();
        mPageNo = 1;
        load();
    }

    /**
     * Launch helper; the extra key must match the one getIntentData reads.
     */
    public static void open(Activity from, String houseId) {
        Intent intent = new Intent(from, LandMoneyRecommendHistoryActivity.class);
        intent.putExtra("key_house_id", houseId);
        from.startActivity(intent);
    }

    /**
     * Response callback: onShowEnd checks the exception first, otherwise takes the page from the
     * entity's result and passes its list on, or null when there is no page.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {

        private WeakReference<LandMoneyRecommendHistoryActivity> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(LandMoneyRecommendHistoryActivity mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<LandMoneyRecommendHistoryActivity>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, exception, from);
            if (exception != null) {
                onHouseListLoadListener.onHouseListLoadException(exception);
            } else {
                Page<LandMoneyFY> houseList = result.getEntity().result;
                List<LandMoneyFY> list = null;
                if (houseList != null) {
                    list = houseList.list;
                }
                onHouseListLoadListener.onHouseListLoadShowEnd(list);
            }

        }
    }

    /**
     * Link between HouseListLoader and the anonymous handler in load: one method receives a
     * delivered list, which may be null, and the other a failed request.
     */
    public interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(List<LandMoneyFY> list);

        void onHouseListLoadException(Exception exception);

    }
}
