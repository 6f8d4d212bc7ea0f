/*
 * Shows one house's summary header and a paged list of its phone-record entries, with
 * pull-to-refresh and load-more. The house arrives as a serialized extra that open() puts on the
 * intent and getIntentData() reads. load() sends a socket API request for page mPageNo of
 * mPageSize rows, and HouseListLoader passes the result, or its exception, to an anonymous
 * listener. setAdapterData() then appends pages to alllist and drives the loading layout and swipe
 * spinners. onRefresh() restarts at page 1 with a new list; onLoad() advances the page first.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyRecommendApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.LandMoneyPhoneHistoryAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class CheckPhoneActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    private Context mContext;

    private MainData mainData;

    private ImageView my_sub_icon;
    private ImageView house_type;
    private TextView item_title;
    private TextView item_square;
    private TextView item_type;
    private TextView item_price;
    private SwipeRefreshLayout fdbphone_swipeRefresh;
    private LoadingLayout loading_layout;
    private ListView fdbphone_list;
    private LandMoneyPhoneHistoryAdapter fyBrowsingAdapter;
    private List<LandMoneyFY> alllist;
    /**
     * Rows requested per page; sent as the rows parameter on each call.
     */
    private final int mPageSize = 10;
    /**
     * One-based page number sent as the start parameter. It is raised only by onLoad and reset to
     * 1 by onRefresh.
     */
    private int mPageNo = 1;
    /**
     * Read from the intent extra; stays null when the activity is started without one.
     */
    private House currentHouse;

    public CheckPhoneActivity() {
        mainData = (MainData) MainData.getInstance();

    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // The order matters. The house must be read before initHouseData and load use it, alllist
        // must exist before results arrive, and the widgets must be found before any init step
        // touches them.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_checkphone);
        mContext = getContext();
        new SupportBar(this).getTitle().setText("查看电话");
        getIntentData();
        alllist = new ArrayList<LandMoneyFY>();
        findWidgets();
        initSwipeRefresh();
        initHouseData();
        initLoadingLayout();
        load();
    }


    private void findWidgets() {
        my_sub_icon = (ImageView) findViewByID(R.id.my_sub_icon);
        house_type = (ImageView) findViewByID(R.id.house_type);
        item_title = (TextView) findViewByID(R.id.item_title);
        item_square = (TextView) findViewByID(R.id.item_square);
        item_type = (TextView) findViewByID(R.id.item_type);
        item_price = (TextView) findViewByID(R.id.item_price);
        fdbphone_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbphone_swipeRefresh);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        fdbphone_list = (ListView) findViewByID(R.id.fdbphone_list);

    }

    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("电话记录数据为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void initSwipeRefresh() {
        fdbphone_swipeRefresh.setOnRefreshListener(this);
        fdbphone_swipeRefresh.setOnLoadListener(this);
        fdbphone_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        // Lets a load-more start even when the list does not fill the screen.
        fdbphone_swipeRefresh.setLoadNoFull(true);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentHouse = (House) bundle.getSerializable("house");
        }

    }

    private void initHouseData() {
        if (currentHouse == null) {
            ToastUtil.showLong("房源信息为空");
            return;
        }
        // The type icon comes from a drawable resource id chosen by the house itself.
        house_type.setImageDrawable(mContext.getResources().getDrawable(currentHouse.getHouseListResTypeIcon()));
        ImageLoader.display(currentHouse.pictureUrl, my_sub_icon);
        item_title.setText(currentHouse.title);
        item_type.setText(formatPrice(currentHouse));
        item_square.setText("有" + currentHouse.viewNum + "人浏览");
        // Only houses of type 2 get the service-fee line; other types leave item_price at its
        // layout visibility.
        if (currentHouse.getHouseType() == 2) {
            item_price.setText("服务费:" + currentHouse.sincerity + "元");
            item_price.setVisibility(View.VISIBLE);
        }

    }

    private String formatPrice(House house) {
        // Property type "5" is priced per square metre per day; every other value, including null,
        // is priced per month.
        if ("5".equals(house.propertyType)) {
            return house.quotedPrice + "元/平米/天";
        } else {
            return house.quotedPrice + "元/月";
        }

    }

    public void load() {
        // With no network the spinner is stopped and the page number is left as is. A load-more
        // attempt offline does not increment mPageNo, so the next load retries that page.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            stopRefresh();
            Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request fields are set from the current page state. The house id is read from
        // currentHouse, so load depends on the house extra being present.
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        LandMoneyRecommendApi api = new LandMoneyRecommendApi(this, 4023);
        api.setStart(String.valueOf(mPageNo));
        api.setRows(String.valueOf(mPageSize));
        api.setUserId(mainData.getUserData().getLoginUser(true).userId);
        api.setHouseId(currentHouse.houseId);
        api.setType(2);
        api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<LandMoneyFY> list) {
                // The list is made visible again here because a failed load hides it.
                fdbphone_list.setVisibility(View.VISIBLE);
                setAdapterData(list);
            }

            @Override
            public void onHouseListLoadException(Exception e) {
                // A failure hides the list and switches the layout to its failed state, whose
                // retry listener calls load() again.
                fdbphone_list.setVisibility(View.GONE);
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));
    }




    /**
     * Results are appended to alllist, so each non-empty page adds to what is already shown. For
     * example, two pages of 10 give 20 entries.
     */
    private void setAdapterData(List<LandMoneyFY> result) {
        // With no adapter yet, nothing has been shown, so an empty result means there are no
        // records at all and the empty state is displayed.
        if (fyBrowsingAdapter == null) {
            if (EmptyUtil.isEmpty(result)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                stopRefresh();
                return;
            } else {
                // The adapter is built over alllist itself, so later appends to that list are what
                // it displays.
                alllist.addAll(result);
                fyBrowsingAdapter = new LandMoneyPhoneHistoryAdapter(mContext, alllist);
                fdbphone_list.setAdapter(fyBrowsingAdapter);
            }
        } else {
            // Once the adapter exists, every empty or null result takes this branch, including the
            // first page after a refresh. It shows a toast and keeps the current rows.
            if (EmptyUtil.isEmpty(result)) {
                Toast.makeText(mContext, "没有更多电话记录了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            } else {
                alllist.addAll(result);
                // Hands the adapter the current alllist, which after onRefresh is a new list
                // object.
                fyBrowsingAdapter.setLandMoneyPhone(alllist);
                if (mPageNo != 1) {
                    // Beyond page 1 the list jumps to a fixed position.
                    fdbphone_list.setSelection(130);
                }
            }
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * Clears both the bottom load-more indicator and the top refresh spinner, whichever gesture
     * started the request.
     */
    private void stopRefresh() {
        fdbphone_swipeRefresh.setLoading(false);
        fdbphone_swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onLoad() {
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            mPageNo++;
        }
        load();
    }

    @Override
    public void onRefresh() {
        // Replaces the list rather than clearing it, so the old rows stay in the adapter until the
        // next non-empty result hands it this new list.
        alllist = new ArrayList<LandMoneyFY>();
        mPageNo = 1;
        load();
    }


    public interface OnHouseListLoadListener {
        void onHouseListLoadShowEnd(List<LandMoneyFY> list);

        void onHouseListLoadException(Exception e);
    }

    /**
     * Unwraps a page result on the UI callback and forwards it to the listener. The activity is
     * held only through a weak reference.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {
        private OnHouseListLoadListener onHouseListLoadListener;
        private WeakReference<CheckPhoneActivity> mActivityRef;

        public HouseListLoader(CheckPhoneActivity context, OnHouseListLoadListener listener) {
            mActivityRef = new WeakReference<CheckPhoneActivity>(context);
            onHouseListLoadListener = listener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> result, Exception e, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, e, from);
            // Any exception takes precedence over the result.
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else if (result.getEntity() != null && result.getEntity().result != null) {
                Page<LandMoneyFY> data = result.getEntity().result;
                List<LandMoneyFY> list = null;
                if (data != null) {
                    list = data.list;
                }
                onHouseListLoadListener.onHouseListLoadShowEnd(list);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }

    /**
     * Puts the house under the same "house" key that getIntentData reads.
     */
    public static void open(Context context, House house) {
        Intent intent = new Intent(context, CheckPhoneActivity.class);
        intent.putExtra("house", house);
        context.startActivity(intent);
    }

}
