/*
 * Shows one house listing's details for the logged-in user, using the id from the "house_id"
 * extra. It sends a LandMoneyHousingDetailsApi request and paints the result into a list header.
 * onCreateSupport binds the views first, then reads the intent, wires clicks and loads: setClick
 * needs the found views, and loadData needs mHouseId. A static callback with a weak reference
 * hands each result to onRecommendHouseCallbackEnd, which sets the loading state and the header
 * fields. Pull-to-refresh and the loading layout's retry both call loadData again. Clicks on the
 * header and the counters open related screens for the same house id.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyHousingDetailsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.OfficeUtil;
import com.quavozo.app.util.StoreUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.BitmapUtil;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 我的地产金-房源详情
 */
public class LandMoneyHousingDetailsActivity extends SupportActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private FrameLayout mListContent;
    private ListView mList;
    private SwipeRefreshLayout mRefreshLayout;
    private View mListHeaderView;
    private View ll_housing_details;
    private TextView tv_title;
    private TextView tv_villageName;
    private TextView tv_door_model;
    private TextView tv_rent_money;
    private TextView tv_viewNum;
    private TextView tv_connectNum;
    private TextView tv_recommendNum;
    private TextView tv_bondMoney;
    private TextView baoZhenLabel;
    private TextView tv_freeGiftMoney;
    private TextView tv_propertyType;
    private View ll_housing_details_head;
    private View ll_bondMoney;
    private View ll_freeGiftMoney;
    /**
     * Stays null if the intent carries no "house_id" extra; it is then passed unchanged to the API
     * and to every screen opened from here.
     */
    private String mHouseId;
    private ImageView headImg;
    private ImageView iv_isRealHouse;

    /**
     * Shared singleton, cast from getInstance; it supplies the login state and user id used by
     * loadData.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private String freeGiftMoney;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_land_money_housing_details);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("详细信息");
        initView();
        getIntentData();
        setClick();
        loadData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mHouseId = intent.getStringExtra("house_id");
        }
    }

    private void initView() {
        mListContent = (FrameLayout) findViewByID(R.id.listContent);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);

        // The parent gives the header its layout params, and attachToRoot is false so
        // addHeaderView can attach it. Every detail view below is looked up inside this header,
        // not the activity root.
        mListHeaderView = getContext().getLayoutInflater().inflate(R.layout.head_land_money_housing_details, mList, false);
        mList.addHeaderView(mListHeaderView);
        // The list has no rows of its own, so the header holds all the content.
        mList.setAdapter(null);

        ll_housing_details = findViewByID(mListHeaderView, R.id.ll_housing_details);
        tv_title = (TextView) findViewByID(mListHeaderView, R.id.tv_title);
        tv_villageName = (TextView) findViewByID(mListHeaderView, R.id.tv_villageName);
        tv_door_model = (TextView) findViewByID(mListHeaderView, R.id.tv_door_model);
        tv_rent_money = (TextView) findViewByID(mListHeaderView, R.id.tv_rent_money);

        tv_viewNum = (TextView) findViewByID(mListHeaderView, R.id.tv_viewNum);
        tv_connectNum = (TextView) findViewByID(mListHeaderView, R.id.tv_connectNum);
        tv_recommendNum = (TextView) findViewByID(mListHeaderView, R.id.tv_recommendNum);
        tv_bondMoney = (TextView) findViewByID(mListHeaderView, R.id.tv_bondMoney);
        baoZhenLabel = (TextView) findViewByID(mListHeaderView, R.id.baoZhenLabel);
        tv_freeGiftMoney = (TextView) findViewByID(mListHeaderView, R.id.tv_freeGiftMoney);
        ll_housing_details_head = findViewByID(mListHeaderView, R.id.ll_housing_details_head);
        tv_propertyType = (TextView) findViewByID(mListHeaderView, R.id.tv_propertyType);
        ll_bondMoney = findViewByID(mListHeaderView, R.id.ll_bondMoney);
        ll_freeGiftMoney = findViewByID(mListHeaderView, R.id.ll_freeGiftMoney);
        headImg = (ImageView) findViewByID(mListHeaderView, R.id.headImg);
        iv_isRealHouse = (ImageView) findViewByID(mListHeaderView, R.id.iv_isRealHouse);
        // The loading layout sits inside the header too; its retry re-sends the same request via
        // loadData.
        mLoadingLayout = (LoadingLayout) findViewByID(mListHeaderView, R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
    }

    /**
     * When no user is logged in, nothing is sent, no callback runs, and neither the loading status
     * nor the refresh spinner is touched.
     */
    protected void loadData() {
        if (mData.getUserData().isUserLogin()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            LandMoneyHousingDetailsApi api = new LandMoneyHousingDetailsApi(this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.setHouseId(mHouseId);
            // The callback keeps only a weak reference, so a pending request does not keep a
            // closed activity alive.
            api.execute(new RecommendHouseCallback(this));
        }
    }

    private void setClick() {
        ll_housing_details_head.setOnClickListener(this);
        tv_viewNum.setOnClickListener(this);
        tv_connectNum.setOnClickListener(this);
        tv_recommendNum.setOnClickListener(this);
        ll_freeGiftMoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch passes mHouseId, so the opened screen shows data for the same house.
        switch (v.getId()) {
            case R.id.ll_housing_details_head:
                // Uses the same "house_id" extra key that this activity reads in getIntentData.
                Intent intent = new Intent(getContext(), HouseDetailPreviewActivity.class);
                intent.putExtra("house_id", mHouseId);
                startActivity(intent);
                break;
            case R.id.tv_viewNum://浏览此房源的人
                LandMoneyBrowsingHistoryActivity.open(getContext(), mHouseId);
                break;
            case R.id.tv_connectNum://查看获取电话人数
                LandMoneyPhoneHistoryActivity.open(getContext(), mHouseId);
                break;
            case R.id.tv_recommendNum://推荐获得的租客
                LandMoneyRecommendHistoryActivity.open(getContext(), mHouseId);
                break;
            case R.id.ll_freeGiftMoney:
                LandMoneySubsidyHistoryActivity.open(getContext(), mHouseId, freeGiftMoney);
                break;
            default:
                break;

        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference is its only
     * link.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<House> {

        private WeakReference<LandMoneyHousingDetailsActivity> mActivityRef;

        public RecommendHouseCallback(LandMoneyHousingDetailsActivity activityRef) {
            mActivityRef = new WeakReference<>(activityRef);
            setFlagShow(4);
        }

        /**
         * Returns the activity, or null once it has been garbage collected.
         */
        private LandMoneyHousingDetailsActivity getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Results ending in AppUpgradeReceivedException are dropped without touching the
            // screen. Results are also dropped when the activity is gone.
            if (!(e instanceof AppUpgradeReceivedException)) {
                LandMoneyHousingDetailsActivity activity = getMainFragment();
                if (activity != null) {
                    activity.onRecommendHouseCallbackEnd(result, e, from);
                }
            }
        }
    }

    /**
     * There are three outcomes. An ok response with a House fills the header, marks success and
     * shows the details. An ok response with no entity or result marks failure and makes the
     * details INVISIBLE, so they still take space. A failed response marks failure only when from
     * is non-null; otherwise the status is left as it was. The refresh spinner is stopped in every
     * case.
     */
    public void onRecommendHouseCallbackEnd(ApiResponse<House> result, Exception e, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<House> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                House mEquityInfo = entity.result;
                updateEquityInfoUI(mEquityInfo);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                ll_housing_details.setVisibility(View.VISIBLE);
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ll_housing_details.setVisibility(View.INVISIBLE);
            }
        } else {
            if (from != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ll_housing_details.setVisibility(View.INVISIBLE);
            }
        }
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Text fields are overwritten only when the new value is non-empty, so a refresh with an empty
     * field keeps the old text. Example: propertyType "5" with houseType "2" and officeType "1"
     * sets the office house-type label for 2, a dash, then the office-type label for 1.
     */
    private void updateEquityInfoUI(House mEquityInfo) {
        String doorModel = HouseUtil.getDoorModel(mEquityInfo.room, mEquityInfo.hall, mEquityInfo.kitchen, mEquityInfo.toilet, mEquityInfo.balcony);

        int type = mEquityInfo.getHouseType();

        iv_isRealHouse.setImageDrawable(getResources().getDrawable(mEquityInfo.getHouseListResTypeIcon()));

        //地产定金
        ll_freeGiftMoney.setVisibility(View.GONE);
        // Only house type 2 shows the bond row, formatted by FloatUtil.getTowDouble with "元"
        // appended; every other type hides it.
        if (type == 2) {
            ll_bondMoney.setVisibility(View.VISIBLE);
            tv_bondMoney.setText(FloatUtil.getTowDouble(mEquityInfo.sincerity) + "元");
        } else {
            ll_bondMoney.setVisibility(View.GONE);
        }

        //图片
        if (!TextUtils.isEmpty(mEquityInfo.pictureUrl)) {
            ImageLoader.display(mEquityInfo.pictureUrl, headImg, BitmapUtil.ScaleType.CROP);
        }
        //标题
        if (!TextUtils.isEmpty(mEquityInfo.title)) {
            tv_title.setText(mEquityInfo.title);
        }
        //小区地址
        if (!TextUtils.isEmpty(mEquityInfo.villageName)) {
            tv_villageName.setText(mEquityInfo.villageName);
        }

        //房型
        if ("4".equals(mEquityInfo.propertyType)) {
            tv_propertyType.setText("商铺类型:");
        } else if ("5".equals(mEquityInfo.propertyType)) {
            tv_propertyType.setText("写字楼类型:");
        } else {
            if (!TextUtils.isEmpty(doorModel)) {
                tv_propertyType.setText("户型:");
                tv_door_model.setText(doorModel);
            }
        }

        if ("5".equals(mEquityInfo.propertyType)) {//写字楼
            TreeMap<Integer, String> OFFICE_HOUSE_TYPE = OfficeUtil.OFFICE_HOUSE_TYPE;
            // houseType is parsed to an int to key the TreeMap, so non-numeric text throws
            // NumberFormatException. Empty text or a missing key yields null. In the joined text
            // below, null prints as "null", while setText(null) on its own shows empty.
            String houseType = TextUtils.isEmpty(mEquityInfo.houseType) ? null : OFFICE_HOUSE_TYPE.get(Integer.parseInt(mEquityInfo.houseType));
            if (!TextUtils.isEmpty(mEquityInfo.officeType)) {
                String offiType = null;
                TreeMap<Integer, String> OFFICE_TYPE = OfficeUtil.OFFICE_TYPE;
                offiType = OFFICE_TYPE.get(Integer.parseInt(mEquityInfo.officeType));
                tv_door_model.setText(houseType + "-" + offiType);
            } else {
                tv_door_model.setText(houseType);
            }
        } else if ("4".equals(mEquityInfo.propertyType)) {//商铺类型
            TreeMap<Integer, String> storeType = StoreUtil.STORE_TYPE;
            String offiType = null;
            // Same lookup as for offices but against the store-type map; empty text or an unknown
            // key sets null, which shows as empty.
            offiType = TextUtils.isEmpty(mEquityInfo.houseType) ? null : storeType.get(Integer.parseInt(mEquityInfo.houseType));
            tv_door_model.setText(offiType);
        }

        //租金
        if (!TextUtils.isEmpty(mEquityInfo.quotedPrice)) {
            // Office rent is shown per square metre per day, others per month. Only an exact
            // ".0000" is stripped: "12.0000" becomes "12", while "3.5000" stays as is.
            if ("5".equals(mEquityInfo.propertyType)) {
                tv_rent_money.setText(mEquityInfo.quotedPrice.replace(".0000", "") + "元/平方米/天");
            } else {
                tv_rent_money.setText(mEquityInfo.quotedPrice.replace(".0000", "") + "元/月");
            }
        }
        //房源浏览量
        if (!TextUtils.isEmpty(mEquityInfo.viewNum)) {
            tv_viewNum.setText("有" + mEquityInfo.viewNum + "个人浏览此房源");
        }
        //获取电话人数
        if (!TextUtils.isEmpty(mEquityInfo.connectNum)) {
            tv_connectNum.setText("有" + mEquityInfo.connectNum + "个人查看此房源电话");
        }
        // The phone-count line is hidden for property types "3", "4" and "5". Nothing here makes
        // it VISIBLE again, so it stays hidden across later refreshes of this screen.
        if ("3".equals(mEquityInfo.propertyType) || "4".equals(mEquityInfo.propertyType) || "5".equals(mEquityInfo.propertyType)) {
            tv_connectNum.setVisibility(View.GONE);
        }

        //推荐租客人数
        if (!TextUtils.isEmpty(mEquityInfo.recommendNum)) {
            tv_recommendNum.setText("为您推荐" + mEquityInfo.recommendNum + "位租客");
        }
    }

    @Override
    public void onRefresh() {
        ensureRefreshTipShowing();
        loadData();
    }

    private void ensureRefreshTipShowing() {
        MainApplication app = (MainApplication) getContext().getApplication();
        if (!app.mIsShowRefreshTip) {

        }
    }

    @Override
    public void onDrag(float diff, float max) {
        ensureRefreshTipShowing();
    }

    @Override
    public void onDragCancelled() {
    }

    /**
     * Starts this screen with the id under "house_id", the key getIntentData reads back.
     */
    public static void open(Activity a, String hosueId) {
        Intent i = new Intent(a, LandMoneyHousingDetailsActivity.class);
        i.putExtra("house_id", hosueId);
        a.startActivity(i);
    }

}
