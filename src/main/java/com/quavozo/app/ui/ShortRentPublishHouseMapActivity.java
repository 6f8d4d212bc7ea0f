/*
 * Lets the user set a short-rent house's map position and postal address before publishing it. The
 * house arrives through the shared temporary memory store, keyed on the intent, and goes back the
 * same way with RESULT_OK. A location fix centres a Baidu map on the house's saved position or on
 * the device position. Each time the map settles, a pin is dropped at the map centre and that
 * point is reverse-geocoded, and the coordinates in the answer are written into the house. The
 * confirm button joins the chosen region, the street address and the room number into the house's
 * address field.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.dialog.SelectCityDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

public class ShortRentPublishHouseMapActivity extends SupportActivity {
    /**
     * Application-wide data holder; its temporary memory store carries the house object between
     * this screen and the screen that opened it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mCityText;
    private EditText mAddressEidt;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private EditText mRoomNumEdit;
    /**
     * The house being edited. Its lat/lng take the device position on a fix when lat is 0, and are
     * then overwritten by every reverse-geocode answer; address is set on confirm. A lat of 0 is
     * treated as no saved position.
     */
    private ShortRentHouse mHouse;
    /**
     * Turns the province, city and area ids stored on the house into display names.
     */
    private AreaData mAreaData;
    /**
     * Created in initView after mBaiduMap is assigned, because its constructor registers listeners
     * on that map; the location listener calls it, so it must exist before the location client
     * starts.
     */
    private SimpleBaiduMapView mSimpleBaiduMapView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_short_rent_house_map);
        mAreaData = new AreaData(this);
        // removeIntentObject takes the house out of the store, so it can be read once per launch;
        // open() is what puts it there.
        mHouse = (ShortRentHouse) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_short_rent_house");
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("地址详情");
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数
        initView();
        // Starting location fires onReceiveLocation, which recentres the map and, when the house
        // has no saved position, sets lat/lng to the device position.
        initLocation();
        // A non-zero latitude marks a house that already has a position, so its stored region ids
        // are shown as the city text.
        if(mHouse.lat!=0){
            initViewByHouse();
        }
    }

    private void initView() {
        mMapView = (MapView) findViewByID(R.id.map);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mCityText = (TextView) findViewByID(R.id.cityText);
        mAddressEidt = (EditText) findViewByID(R.id.addressEdit);
        mRoomNumEdit = (EditText) findViewByID(R.id.roomNumEdit);
        mSimpleBaiduMapView = new SimpleBaiduMapView();

        TextView okView = (TextView) findViewByID(R.id.supportBarSubmit);
        okView.setText("确定");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = mCityText.getText().toString().trim();
                if (EmptyUtil.isEmpty(mCityText)) {
                    ToastUtil.showShort("请先选择城市");
                    return;
                }
                String address = mAddressEidt.getText().toString().trim();
                if (EmptyUtil.isEmpty(address)) {
                    ToastUtil.showShort("请填写详细地址");
                    return;
                }
                String roomNum = mRoomNumEdit.getText().toString().trim();
                if (EmptyUtil.isEmpty(roomNum)) {
                    ToastUtil.showShort("请填写门牌号");
                    return;
                }
                // The city text has the form province-city-area, and stripping the dashes runs the
                // parts together. For example, city "P-C-A", address "Main St 5" and room "301"
                // give "PCAMain St 5301", with no separators added.
                mHouse.address = city.replace("-","")+address + roomNum;
                Intent data = new Intent();
                // Uses the same key as open(), so the caller reads the edited house back from the
                // store.
                mData.getTmpMemoryData().putIntentObject(data, "extra_short_rent_house", mHouse);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        mCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityDialog dg =new SelectCityDialog(getContext(), mCityText.getText().toString());
                dg.setmOnSelectCityListener(new SelectCityDialog.OnSelectCityListener() {
                    @Override
                    public void onSelectCity(AreaEntry province, AreaEntry city, AreaEntry area, String contactAddress) {
                        // The region ids are stored as strings; picking a region changes only
                        // these ids and the shown text, never lat/lng.
                        mHouse.provinceId = province.i+"";
                        mHouse.cityId = city.i+"";
                        mHouse.areaId = area.i+"";
                        mCityText.setText(contactAddress);
                    }
                });
                dg.show();
            }
        });
    }

    private void initViewByHouse() {
        // Builds a dash-separated province-city-area text from the stored ids, looking each one up
        // under the area_p, area_c and area_a keys; the confirm step later removes the dashes.
        mCityText.setText(mAreaData.getNameById(mHouse.provinceId, "area_p")+"-"+
                mAreaData.getNameById(mHouse.cityId, "area_c")+"-"+
                mAreaData.getNameById(mHouse.areaId, "area_a")
        );
    }


    /**
     * Links the map pin to the reverse geocoder: a settled map position becomes a pin and a
     * geocoding request, and the answer updates the house coordinates.
     */
    private class SimpleBaiduMapView {
        /**
         * The single pin this helper tracks; showLocation also stores its pin here, so that pin is
         * removed the next time the map settles.
         */
        private Marker mMarker = null;
        BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Removing the old pin first keeps only one pin on the map after each move.
                if(mMarker != null){
                    mMarker.remove();
                }
                // The pin is placed without moving the map again; only the first fix zooms to 18.
                mMarker = (Marker)mBaiduMap.addOverlay(new MarkerOptions()
                        .position(mapStatus.target)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sr_map_location)));
                // The reverse-geocode answer arrives later in onGetReverseGeoCodeResult; no
                // address text from it is kept, only its coordinates.
                updateAddress(mapStatus.target);
            }
        };

        OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Argument order is longitude then latitude, matching putHouseValues.
                putHouseValues(reverseGeoCodeResult.getLocation().longitude,reverseGeoCodeResult.getLocation().latitude);
            }
        };
        /**
         * Released in onDestroySupport.
         */
        private GeoCoder mGeoCoder = GeoCoder.newInstance();
        private SimpleBaiduMapView() {
            mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
            mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
        }

        /**
         * Adds a pin at point and moves the map there; with isFirst the zoom is set to 18,
         * otherwise the current zoom is kept. The shown code always passes true.
         */
        private void showLocation(boolean isFirst,LatLng point) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_sr_map_location);
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            // Kept in mMarker so the map-settled listener can remove it.
            mMarker = (Marker)mBaiduMap.addOverlay(option);
            MapStatus mMapStatus;
            if(isFirst){
               mMapStatus = new MapStatus.Builder()
                        .target(point)
                        .zoom(18)
                        .build();
            }else{
                mMapStatus = new MapStatus.Builder()
                        .target(point)
                        .build();
            }
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }

        private void updateAddress(LatLng latLng){
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    /**
     * Longitude comes first, then latitude; callers must keep this order.
     */
    private void putHouseValues(double lng,double lat) {
        mHouse.lat = lat;
        mHouse.lng = lng;
    }

    /**
     * Created in onCreateSupport with the application context and given myListener; the listener
     * is removed and the client stopped in onDestroySupport.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any exception in this callback is printed and swallowed, not passed back to the
            // location client.
            try {
                // Only a house with no position takes the device coordinates. On any later fix lat
                // is already set, so the map goes back to the house's stored point.
                if (mHouse.lat == 0) {
                    putHouseValues(location.getLongitude(),location.getLatitude());
                }
                double lat = mHouse.lat;
                double lng = mHouse.lng;
                LatLng point = new LatLng(lat, lng);
                // true zooms to level 18 on the saved or device position.
                mSimpleBaiduMapView.showLocation(true,point);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initLocation() {
        // bd09ll asks for coordinates in the Baidu system the map and LatLng use, so a fix can be
        // placed on the map directly.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度

        option.setCoorType("bd09ll");
        //返回百度经纬度坐标

        option.setIsNeedAddress(true);
        //需要地址信息

        option.setOpenGps(true);
        //使用gps

        option.setIgnoreKillProcess(false);
        //stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);

        mLocationClient.setLocOption(option);
        // onDestroySupport stops the client when this screen closes.
        mLocationClient.start();
    }

    /**
     * Puts the house in the shared store under this intent before starting for a result; the
     * caller gets the edited house back under the same key, with its own requestCode.
     */
    public static void open(SupportActivity activity, ShortRentHouse house, int requestCode) {
        MainData mainData = (MainData) MainData.getInstance();
        Intent i = new Intent(activity, ShortRentPublishHouseMapActivity.class);
        mainData.getTmpMemoryData().putIntentObject(i, "extra_short_rent_house",house);
        activity.startActivityForResult(i, requestCode);
    }
    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        if (mLocationClient != null) {
            // The listener is removed before the client stops, so no late fix reaches the map
            // after it is torn down.
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        // Each release step checks for null, so a screen whose setup stopped early can still be
        // destroyed.
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        // The geocoder belongs to the helper and is released last.
        if(mSimpleBaiduMapView != null && mSimpleBaiduMapView.mGeoCoder != null){
            mSimpleBaiduMapView.mGeoCoder.destroy();
        }
    }
}
