/*
 * Shows a map centred on a house's or a village's coordinates and searches for nearby places by
 * category. onCreateSupport reads the House and SearchAutoCompleteInfo handed over through the
 * shared temporary data, takes coordinates from whichever is present and moves the map there at
 * zoom 14. OptionBar then takes button clicks: each click marks one category as selected and runs
 * a nearby search with that category's keyword. The results come back to mPoiListener, which
 * redraws markers through HousePoiOverlay; tapping a marker starts a detail search whose answer
 * appears as a toast. Pause, resume and destroy are forwarded to the MapView.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.VillageUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public class HouseMapActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Latitude at index 0 and longitude at index 1; stays null when neither a house nor a village
     * was passed in.
     */
    private double[] mGps;

    private OptionBar mOptionBar;

    private House mHouseDetail;
    private SearchAutoCompleteInfo mVillageDetail;

    // 地点检索
    private PoiSearch mPoiSearch;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // Both objects are fetched from the shared temporary data using the launching intent,
        // under the keys "house" and "village".
        mHouseDetail = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        mVillageDetail = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(getIntent(), "village");

        if (!EmptyUtil.isEmpty(mHouseDetail)) {
            mGps = HouseUtil.getGps(mHouseDetail);
        }

        // Checked after the house, so when both objects are present the village's coordinates
        // replace the house's.
        if (!EmptyUtil.isEmpty(mVillageDetail)) {
            mGps =  VillageUtil.getGps(mVillageDetail);
        }


        setContentView(R.layout.house_map_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("地图详情");

        // 获取地图控件引用
        mMapView = (MapView) findViewByID(R.id.map);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // If mGps was never set or is too short, the exception is caught and the map keeps its
        // default view. A later tap on a category button then skips the nearby search.
        try {
            // 构造定位数据
            double lat = mGps[0];
            double lng = mGps[1];

            Logx.d("baidu map lat->%s,lng->%s", lat, lng);

            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(lat).longitude(lng).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);


            // 移动屏幕
            LatLng ll = new LatLng(lat, lng);
            // Centres on the given point at zoom level 14, and animateMapStatus moves the view
            // there.
            MapStatus ms = new MapStatus.Builder().zoom(14).target(ll).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(u);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mOptionBar = new OptionBar();
        // Index -1 matches no button, so every category starts unselected.
        mOptionBar.changeToNone();

        mPoiSearch = PoiSearch.newInstance();
        // Registered before any button can trigger a search, so every result reaches mPoiListener.
        mPoiSearch.setOnGetPoiSearchResultListener(mOptionBar.mPoiListener);
    }

    private class OptionBar implements View.OnClickListener {

        OnGetPoiSearchResultListener mPoiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                //获取POI检索结果
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Earlier overlays are cleared before drawing. The overlay is made the marker
                    // click listener so taps reach onPoiClick, and zoomToSpan fits the view around
                    // every returned place.
                    mBaiduMap.clear();
                    PoiOverlay overlay = new HousePoiOverlay(mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(result);
                    overlay.addToMap();
                    overlay.zoomToSpan();
                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                //获取Place详情页检索结果
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(HouseMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(HouseMapActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        /**
         * These initialisers run when OptionBar is constructed, so the layout must already be set,
         * which is why onCreateSupport builds OptionBar after setContentView.
         */
        private View mBar = findViewByID(R.id.optionBar);
        private View mBus = findViewByID(mBar, R.id.optBus);
        private View mSchool;
        private View mHospital;
        private View mFood;
        private View mBank;
        private View mSupermarket;
        private View mMarket;

        /**
         * Array order fixes the indexes used by the changeTo methods: bus 0, school 1, hospital 2,
         * food 3, bank 4, supermarket 5, market 6.
         */
        private final View[] mAllOpts;

        public OptionBar() {
            mBus.setOnClickListener(this);
            mSchool = findViewByID(mBar, R.id.optSchool);
            mSchool.setOnClickListener(this);
            mHospital = findViewByID(mBar, R.id.optHospital);
            mHospital.setOnClickListener(this);
            mFood = findViewByID(mBar, R.id.optFood);
            mFood.setOnClickListener(this);
            mBank = findViewByID(mBar, R.id.optBank);
            mBank.setOnClickListener(this);
            mSupermarket = findViewByID(mBar, R.id.optSupermarket);
            mSupermarket.setOnClickListener(this);
            mMarket = findViewByID(mBar, R.id.optMarket);
            mMarket.setOnClickListener(this);

            mAllOpts = new View[]{mBus, mSchool, mHospital, mFood, mBank, mSupermarket, mMarket};
        }

        /**
         * Selects only the view at index and deselects the rest, e.g. 3 selects mFood and clears
         * the other six; -1, or any index outside 0 to 6, clears all seven.
         */
        private void changeToInternal(int index) {
            int size = mAllOpts.length;
            for (int i = 0; i < size; i++) {
                if (index == i) {
                    mAllOpts[i].setSelected(true);
                } else {
                    mAllOpts[i].setSelected(false);
                }
            }
        }

        private void changeToNone() {
            changeToInternal(-1);
        }

        private void changeToBus() {
            changeToInternal(0);
        }

        private void changeToSchool() {
            changeToInternal(1);
        }

        private void changeToHospital() {
            changeToInternal(2);
        }

        private void changeToFood() {
            changeToInternal(3);
        }

        private void changeToBank() {
            changeToInternal(4);
        }

        private void changeToSupermarket() {
            changeToInternal(5);
        }

        private void changeToMarket() {
            changeToInternal(6);
        }

        @Override
        public void onClick(View v) {
            // The bus keyword is the default, used when the clicked id matches none of the cases.
            String keyword = "公交";
            switch (v.getId()) {
                case R.id.optBus:
                    changeToBus();
                    keyword = "公交";
                    break;
                case R.id.optSchool:
                    changeToSchool();
                    keyword = "学校";
                    break;
                case R.id.optHospital:
                    changeToHospital();
                    keyword = "医院";
                    break;
                case R.id.optFood:
                    changeToFood();
                    keyword = "美食";
                    break;
                case R.id.optBank:
                    changeToBank();
                    keyword = "银行";
                    break;
                case R.id.optSupermarket:
                    changeToSupermarket();
                    keyword = "超市";
                    break;
                case R.id.optMarket:
                    changeToMarket();
                    keyword = "商场";
                    break;
            }

            // The button selection has already changed; without two coordinates only the search is
            // skipped.
            if (mGps == null || mGps.length < 2) {
                return;
            }
            double lat = mGps[0];
            double lng = mGps[1];
            LatLng ll = new LatLng(lat, lng);
            // Searches around the house or village point with a radius of 5000 and the chosen
            // keyword; the result arrives in onGetPoiResult.
            mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword)
                    .location(ll).radius(5000));
        }

        private class HousePoiOverlay extends PoiOverlay {

            public HousePoiOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            /**
             * Looks up the tapped place by marker index in the overlay's current result and
             * requests its details by uid; returning true marks the tap as handled.
             */
            @Override
            public boolean onPoiClick(int index) {
                super.onPoiClick(index);
                PoiInfo poi = getPoiResult().getAllPoi().get(index);
                mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
                        .poiUid(poi.uid));
                return true;
            }
        }

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroySupport() {
        // Releases the place search, turns off the location layer and destroys the map view,
        // clearing the map fields afterwards.
        super.onDestroySupport();
        mPoiSearch.destroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;
    }
}
