/*
 * An activity that lists the subsidy records for one house, with a header showing the total the
 * caller passed in and a styled tip note. open packs the house id and the total into the Intent,
 * and onCreateSupport reads them back before wiring the listeners and calling load. Paging works
 * the same way: load requests page mPageNo for houseId, HouseListLoader passes the list to
 * setAdapterData, and alllist collects the pages. Unlike the fragment, the login user is looked up
 * again on every load, and a missing user shows the failed state so that retry can call load
 * again.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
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
import com.quavozo.app.ui.adapter.LandMoneyDetailAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class LandMoneySubsidyHistoryActivity
        extends SupportActivity
        implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Sent with every request; it stays null when the activity is started without extras.
     */
    private String houseId;
    /**
     * Text for the header, shown after the currency symbol; an empty value is replaced with "0".
     */
    private String total;

    /**
     * The extra keys "key_house_id" and "total" must match the ones getIntentData reads.
     */
    public static void open(Activity context, String houseId, String total) {
        Intent intent = new Intent(context, LandMoneySubsidyHistoryActivity.class);
        intent.putExtra("key_house_id", houseId);
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    private SwipeRefreshLayout fdbbrowsing_swipeRefresh;
    private ListView fdbbrowsing_list;
    private Context mContext;
    private LoadingLayout loading_layout;
    private final int mPageSize = 10;
    private int mPageNo = 1;
    private MainData mainData;
    private LandMoneyDetailAdapter fyBrowsingAdapter;
    private List<LandMoneyFY> alllist;
    private TextView note_text;
    private TextView note_title;

    public LandMoneySubsidyHistoryActivity() {
        mainData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fysubsidyhistory);
        // Set first because toasts and the adapter use it.
        mContext = getContext();
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("空置期补贴记录");

        // Created before load so that the first response has a list to fill.
        alllist = new ArrayList<>();
        // findWidgets must run before getIntentData, because setData writes into note_text and
        // note_title.
        findWidgets();
        getIntentData();
        initLoadingLayout();
        initSwipeRefresh();
        load();
    }

    private void findWidgets() {
        fdbbrowsing_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbbrowsing_swipeRefresh);
        fdbbrowsing_list = (ListView) findViewByID(R.id.fdbbrowsing_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        note_text = (TextView) findViewByID(R.id.note_text);
        note_title = (TextView) findViewByID(R.id.note_title);
    }

    private void setData() {
        // Html.fromHtml turns the font tag into a colored span around the prefix only.
        String content = "<font color='#ff9900'>温馨提示：</font>"
                + "如果7天内房源下架或删除则无法获取相应空置期补贴，空置期补贴会在审核通过之日起7天后打入您的快有家余额。";
        Spanned styleText = Html.fromHtml(content);
        note_text.setText(styleText);
        // A missing or empty total is stored back as "0", so the header reads the currency symbol
        // followed by 0.
        if (EmptyUtil.isEmpty(total)) {
            total = "0";
        }
        note_title.setText(getString(R.string.RMB) + total);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, setData is skipped and both text views keep whatever the layout gives
        // them.
        if (bundle != null) {
            houseId = bundle.getString("key_house_id");
            total = bundle.getString("total");
            setData();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initSwipeRefresh() {
        fdbbrowsing_swipeRefresh.setOnRefreshListener(this);
        fdbbrowsing_swipeRefresh.setOnLoadListener(this);
        fdbbrowsing_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbbrowsing_swipeRefresh.setLoadNoFull(false);
    }

    /**
     * 初始化LoadingLayout
     */
    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("空置期补贴记录为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    /**
     * 设置listView数据
     *
     * @param list 加载的数据
     */
    private void setAdapterData(List<LandMoneyFY> list) {
        // A null adapter means no non-empty page has been shown yet. The adapter outlives
        // onRefresh, so a later refresh takes the else branch and setLandDetail gives it the new
        // alllist.
        if (fyBrowsingAdapter == null) {
            if (EmptyUtil.isEmpty(list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                stopRefresh();
                return;
            }
            alllist.addAll(list);
            fyBrowsingAdapter = new LandMoneyDetailAdapter(mContext, alllist);
            fdbbrowsing_list.setAdapter(fyBrowsingAdapter);
        } else {
            if (EmptyUtil.isEmpty(list)) {
                // Undoes the increment from onLoad. If page 3 comes back empty, mPageNo drops back
                // to 2 and the next pull asks for 3 again.
                if (mPageNo > 1) {
                    mPageNo--;
                }
                Toast.makeText(mContext, "没有更多房源浏览记录了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(list);
            fyBrowsingAdapter.setLandDetail(alllist);
            if (mPageNo != 1) {
                // The position is always 10 * 13 = 130, whichever page arrived.
                fdbbrowsing_list.setSelection(mPageSize * 13);
            }
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * 加载数据
     */
    public void load() {
        // The user id is read from getLoginUser(true) on every load.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            // No callback will follow, so the swipe indicators are stopped before returning.
            stopRefresh();
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        LandMoneyRecommendApi api = new LandMoneyRecommendApi(this, 4023);
        // start carries the page number, not a row offset; the second page sends "2" with rows
        // "10".
        api.setStart(String.valueOf(mPageNo));
        api.setRows(String.valueOf(mPageSize));
        // With no login user the request is not sent and the retry state is shown.
        if (mainData.getUserData().getLoginUser(true) == null) {
            stopRefresh();
            // This follows the loading status set above, so the failed state replaces it and its
            // retry listener can call load again once a user exists.
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        api.setUserId(mainData.getUserData().getLoginUser(true).userId);
        // Each request is scoped to the house chosen in open.
        api.setHouseId(houseId);
        api.setType(1);
        // HouseListLoader reports back through this listener; a null list is treated as empty by
        // setAdapterData.
        api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<LandMoneyFY> houseList) {
                fdbbrowsing_list.setVisibility(View.VISIBLE);
                setAdapterData(houseList);
            }

            @Override
            public void onHouseListLoadException(Exception exception) {
                fdbbrowsing_list.setVisibility(View.GONE);
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));

    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Both indicators are cleared because the caller may be ending either a refresh or a
        // load-more.
        fdbbrowsing_swipeRefresh.setLoading(false);
        fdbbrowsing_swipeRefresh.setRefreshing(false);
    }

    /**
     * 获取更多
     */
    @Override
    public void onLoad() {
        // Advanced only when the request can be sent; a failed request keeps it for the retry.
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            mPageNo++;
        }
        load();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A new list replaces the old one and the page returns to 1; the adapter shows the old
        // rows until a non-empty page 1 reaches setAdapterData.
        alllist = new ArrayList<>();
        mPageNo = 1;
        load();
    }


    /**
     * HouseListLoader calls exactly one of these two methods for each response.
     */
    public interface OnHouseListLoadListener {
        public void onHouseListLoadShowEnd(List<LandMoneyFY> houseList);

        public void onHouseListLoadException(Exception exception);
    }

    /**
     * 弱调用请求方法
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {
        private WeakReference<LandMoneySubsidyHistoryActivity> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(LandMoneySubsidyHistoryActivity context, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<>(context);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        /**
         * An exception goes to the failure callback. Otherwise the page's list is passed on, or
         * null when the result is absent, and setAdapterData treats null as an empty page.
         */
        @Override
        protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> response, Exception e,
                                 SocketApiResponse.SARespFrom respFrom) {
            super.onShowEnd(response, e, respFrom);
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else {
                Page<LandMoneyFY> page = response.getEntity().result;
                List<LandMoneyFY> list = null;
                if (page != null) {
                    list = page.list;
                }
                onHouseListLoadListener.onHouseListLoadShowEnd(list);
            }
        }
    }
}
