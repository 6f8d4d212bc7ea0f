/*
 * Shows a paged list of recommended short-rent houses for the selected city, with pull-down
 * refresh and pull-up load-more. load() checks login and network, then requests page mPageNo of
 * mPageSize rows with the selected city as keyword. HouseListLoader unwraps the response and
 * passes the list to an anonymous listener, which feeds setAdapterData so the page is appended to
 * alllist. onRefresh resets the adapter, list and page to 1 before loading, while onLoad advances
 * the page first, and the failure paths step it back. A city picked in another screen comes back
 * through onActivityResult, may be confirmed in a dialog, and then toCityData saves it and
 * refreshes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RecommendShortRentHouseApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.ShortRentRecommendAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.ShortRentHeaderLayout;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

public class ShortRentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Context used for toasts, the adapter, the list header and the city dialog; set from
     * getContext() in onCreateSupport.
     */
    private SupportActivity mActivity;

    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    private ListView recommended_list;
    private LoadingLayout loading_layout;

    private MainData mainData = (MainData) MainData.getInstance();
    private ShortRentHeaderLayout shortRentHeaderLayout;
    private TextView supportBarCity;
    /**
     * Read when the activity is built and again at the start of each load(), so a login made later
     * while this screen stays open is seen.
     */
    User loginUser = mainData.getUserData().getLoginUser(true);

    /**
     * Houses gathered across every page loaded since the last refresh; the adapter is built on
     * this list, and onRefresh swaps in a new empty one.
     */
    private List<ShortRentHouse> alllist;

    private final int mPageSize = 10;
    /**
     * One-based page number. onLoad raises it before load(), and each failure path lowers it again
     * but never below 1: at page 3 a failed load-more goes to 4, then back to 3.
     */
    private int mPageNo = 1;

    private ShortRentRecommendAdapter shortRentRecommendAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_shortrent);
        mActivity = getContext();

        SupportBar mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("短租");

        recommended_list = (ListView) findViewByID(R.id.recommended_list);
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        supportBarCity = (TextView) findViewByID(R.id.supportBarCity);

        alllist = new ArrayList<ShortRentHouse>();

        // Shows the stored city on the bar before the first request goes out.
        updateCity();

        initLoadingLayout();
        initSwipeRefresh();

        // No adapter exists yet, so the first result takes the building branch of setAdapterData.
        load();
        supportBarCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortRentSelectCityActivity.open(mActivity);
            }
        });
    }

    private void updateCity() {
        String city = mainData.getCitySelected();
        // Only the bar label falls back to this text; load() sends its own default keyword.
        if (EmptyUtil.isEmpty(city)) city = "未知";
        supportBarCity.setText(city);
    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("进行中活动为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Once an adapter exists, a retry asks for the next page through onLoad; before
                // that it repeats the current page.
                if (shortRentRecommendAdapter != null) {
                    onLoad();
                } else {
                    load();
                }
            }
        });
    }

    private void initSwipeRefresh() {
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);

        // Both directions are enabled, so pulling down calls onRefresh and pulling up calls
        // onLoad.
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }

    public void load() {
        // Read again on every load so that a login made while this screen is open takes effect.
        loginUser = mainData.getUserData().getLoginUser(false);
        if (loginUser == null) {
            // Without a user no request is sent, and the page counter raised by onLoad is undone.
            if (mPageNo > 1) mPageNo--;
            Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.hasConnectedActiveNetwork()) {
            if (mPageNo > 1) mPageNo--;
            stopRefresh();
            Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        } else {
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
            RecommendShortRentHouseApi api = new RecommendShortRentHouseApi(this, 6121);
            // The page number itself is sent as start, with a page size of 10 as rows.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            // the selected city is sent as keyword, defaulting to Beijing
            String supportBarCity = mainData.getCitySelected();
            if (EmptyUtil.isEmpty(supportBarCity)) {
                supportBarCity = "北京";
            }
            api.setKeyword(supportBarCity);
            api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
                @Override
                public void onHouseListLoadShowEnd(List<ShortRentHouse> houseList) {
                    recommended_list.setVisibility(View.VISIBLE);
                    setAdapterData(houseList);
                }

                @Override
                public void onHouseListLoadException(Exception e) {
                    if (mPageNo > 1) mPageNo--;
                    stopRefresh();
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }));
        }
    }

    /**
     * The adapter being null means this is the first result since creation or since onRefresh. In
     * that case the page starts the list, the adapter is built, and the header is added. Otherwise
     * the result is a load-more page and is appended. An empty load-more page only shows a no-more
     * toast and ends the loading state, leaving the list unchanged.
     */
    private void setAdapterData(List<ShortRentHouse> detailList) {
        if (shortRentRecommendAdapter == null) {
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
            fdbdetail_swipeRefresh.setRefreshing(false);
            if (detailList != null) alllist.addAll(detailList);
            shortRentRecommendAdapter = new ShortRentRecommendAdapter(mActivity, alllist);
            recommended_list.setAdapter(shortRentRecommendAdapter);
            // The ListView keeps its header across refreshes, so the count check adds the header
            // only once. Later rebuilds reuse the first ShortRentHeaderLayout.
            int headcount = recommended_list.getHeaderViewsCount();
            if (headcount == 0) {
                shortRentHeaderLayout = new ShortRentHeaderLayout(mActivity);
                recommended_list.addHeaderView(shortRentHeaderLayout);
            }
            // Runs after the header exists, because isAlllistEmpty dereferences
            // shortRentHeaderLayout.
            isAlllistEmpty();
        } else {
            if (EmptyUtil.isEmpty(detailList)) {
                Toast.makeText(mActivity, "没有更多推荐房源了", Toast.LENGTH_SHORT).show();
                fdbdetail_swipeRefresh.setLoading(false);
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(detailList);
            isAlllistEmpty();
            // The adapter is handed the whole accumulated list, not just the new page.
            shortRentRecommendAdapter.setLandDetail(alllist);
            if (mPageNo != 1) {
                recommended_list.setSelection(121 + 9);
            }
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * Hides the header's bottom title row when no houses are listed and shows it otherwise. It
     * needs setAdapterData to have created the header first.
     */
    private void isAlllistEmpty() {
        if (EmptyUtil.isEmpty(alllist)) {
            shortRentHeaderLayout.bottom_title_layout.setVisibility(View.GONE);
        } else {
            shortRentHeaderLayout.bottom_title_layout.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefresh() {
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }

    /**
     * Lets the static loader report back without holding the activity's view code.
     */
    public static interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(List<ShortRentHouse> shortRentHouseList);

        void onHouseListLoadException(Exception e);
    }

    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a Serializable OpenCityData.City under the "city" extra.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    OpenCityData.City city = ((OpenCityData.City) data.getSerializableExtra("city"));
                    // Asks first only when a GPS city is known and its id differs from the picked
                    // one. Otherwise the pick is applied at once.
                    if (mData.getGPSLastCity() != null && !mData.getGPSLastCity().id.equals(city.id)) {
                        showChangeCity(city);
                        break;
                    }
                    toCityData(city);
                    break;
                }
                break;
        }
    }

    @Override
    public void onLoad() {
        // Advances before loading; load() or its exception callback steps back on failure.
        mPageNo++;
        load();
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter routes the next result into the first-page branch of
        // setAdapterData, which rebuilds the adapter on the new list.
        shortRentRecommendAdapter = null;
        alllist = new ArrayList<ShortRentHouse>();
        mPageNo = 1;
        load();
    }

    private void showChangeCity(final OpenCityData.City city) {
        FreeDialog dialog = new FreeDialog(mActivity, R.layout.selectcitydialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                FrameLayout btnCancel = (FrameLayout) findViewByID(R.id.btnCancel);
                TextView location_title = (TextView) findViewByID(R.id.location_title);

                // The prompt names the last GPS city, but confirming applies the city that was
                // picked.
                location_title.setText("定位显示您当前的城市是“" + mData.getCityLastGPSed() + "”，是否需要切换城市？");

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCityData(city);
                        dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Records the city in the recent list, stores it as the selection, refreshes the bar label and
     * reloads the house list from its first page.
     */
    private void toCityData(OpenCityData.City city) {
        toCitySelected(city);
        mData.setCitySelected(city.name);
        updateCity();
        onRefresh();
    }

    /**
     * Keeps a recent-city list of up to 8. An entry with the same id is deleted first. If the list
     * as read before that deletion holds 8 or more, the oldest is also deleted, and then the pick
     * is saved. With 8 stored and a new city, one is dropped and the count stays at 8.
     */
    private void toCitySelected(OpenCityData.City selected) {
        if (!EmptyUtil.isEmpty(selected)) {
            final int COUNT = 8;
            OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
            List<OpenCityData.City> cities = database.getLastCities();
            boolean isContain = isSameLastCity(selected, cities);
            if (isContain) {
                database.delTheOneCity(selected);
            }
            if (cities.size() >= COUNT) {
                database.delFirstLastCity();
            }
            database.saveLastCity(selected);
        } else {
            ToastUtil.showShort("请选择城市");
        }
    }

    /**
     * Matches by id only; a null or empty list gives false.
     */
    private boolean isSameLastCity(OpenCityData.City city, List<OpenCityData.City> cities) {
        boolean isContain = false;
        if (!EmptyUtil.isEmpty(cities)) {
            for (OpenCityData.City c : cities) {
                if (c.id.equals(city.id)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * Starts the screen without a request code, so no result comes back from it.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ShortRentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Converts the socket API callback into the two listener calls: an exception goes to
     * onHouseListLoadException, and a response with an entity and result goes to
     * onHouseListLoadShowEnd.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<ShortRentHouse>> {
        private WeakReference<ShortRentActivity> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(ShortRentActivity context, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<ShortRentActivity>(context);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<ShortRentHouse>> data, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(data, e, from);
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
                return;
            }
            List<ShortRentHouse> recommendList;
            if (data.getEntity() != null && data.getEntity().result != null) {
                Page<ShortRentHouse> result = data.getEntity().result;
                // result.list may still be null here; setAdapterData treats a null list like an
                // empty one.
                recommendList = result != null ? result.list : null;
                onHouseListLoadListener.onHouseListLoadShowEnd(recommendList);
            }else {
                onHouseListLoadListener.onHouseListLoadException(e);
            }
        }
    }

}
