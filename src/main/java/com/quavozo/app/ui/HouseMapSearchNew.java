/*
 * Runs a Baidu map screen for its owning activity: listings appear as markers whose layout depends
 * on one of three zoom bands, filters narrow them, and tapping a band-3 marker opens a paged house
 * list. Each finished map move reads the band. At band 1 it redraws cached markers or fetches
 * them; at bands 2 and 3 it sends a request centred on the map with a band-specific radius, and
 * only the newest request may draw. The filter and subway dialogs write shared option fields that
 * later requests read. The constructor starts location updates, onViewCreated must run next to
 * wire the views, and onPause, onResume and onDestroy follow the activity's lifecycle.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseListApi;
import com.quavozo.app.api.impl.MapHouseApi;
import com.quavozo.app.api.impl.SearchAutoCompleteApi;
import com.quavozo.app.api.impl.VillageDetailsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageLikeMap;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.extdata.SubwayData;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class HouseMapSearchNew {

    /**
     * Set to the map centre each time an available marker response has been handled; being static,
     * one value is shared by all instances.
     */
    private static LatLng moveLocation;
    private BaiduMap mBaiduMap;
    /**
     * Shared app data that supplies the selected city name and id, the city's map position and the
     * subway lines and stations.
     */
    private MainData mData = (MainData) MainData.getInstance();
    // 定位相关
    private LocationClient mLocClient;
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * True while the map is being dragged or animated; a marker response that arrives while it is
     * true is not drawn, and the move's finish sends a fresh request anyway.
     */
    boolean mapMove = false;
    private MapView mMapView;
    private GeoCoder mSearch;
    private ImageView mLocation;
    private TabManager mTabManger;
    private SearchXiaoQuOptions mXiaoQuSearchOptions;
    private HouseMapSearchView mHouseMapSearchView;
    /**
     * Band of the last handled marker or subway response; a new request whose band differs from it
     * shows the loading message, so panning within one band does not.
     */
    private int mOldMaplevel = 1;
    /**
     * Id of the last tapped band-1 or band-2 marker, sent with the next marker request and reset
     * to an empty string once that response is handled.
     */
    private String id = "";
    private HouseMapMainActivity activity;
    private ListContent mListContent;
    private LoadingLayout mLoadingLayout;
    private TextView mLoading_message;
    private View mHeadView;
    public View mFootView;
    private View mYinyingLine;
    private TextView mVill_name;
    private TextView mVill_num;
    private TextView mVill_one_price;
    /**
     * Start values that getParams reads from the launching intent: a position (0 when absent), a
     * search type, a subway station id and two list positions (-1 when absent), and a property
     * type.
     */
    private double mParemsLng;
    private double mParemsLat;
    private String mParemsType;
    //是否显示提示
    private boolean isShowMessage = false;
    private int mParemsSubwayStationId;
    private int mSubwayPPosition;
    private int mSubwayCPosition;
    private String mParemsPropertyType;

    /**
     * 定位图层显示方式
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        // Needs a fix that MyLocationListenner has already handed to the map; with one, it toggles
        // the location mode through setMapLocationStatus(null) and animates to band 3 (zoom 16) on
        // that fix, otherwise it shows a toast.
        public void onClick(View v) {
            if (mBaiduMap != null && mBaiduMap.getLocationData() != null) {
                setMapLocationStatus(null);
                setMapZoom(3, new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
            } else {
                ToastUtil.show("未获取到当前位置，请稍后重试", 0);
            }
        }
    };
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
        }

    };
    private SearchOptions mSearchOptions;
    /**
     * Query values sent with every marker and house-list request: price and room ranges as
     * strings, empty or null for no filter, and the property type as an int where -1 means none.
     */
    private String mPrice = "";
    private String mRoom = "";
    /**
     * Id of the band-3 marker whose houses and details were last loaded; HouseListLoader reads it
     * when building its request.
     */
    private String mVallageID = "";
    /**
     * Root of the inflated layout; most view lookups in this class search below it.
     */
    public View mainView;
    private int mType = -1;

    /**
     * Zoom bands: the first element of each is where a band starts and the zoom that setMapZoom
     * targets, and the map is limited to zoom 10 through THREE_ZOOM[1] = 18. With these numbers,
     * zoom 12.5 is band 1, 13 up to 16 is band 2, and 16 through 18 is band 3.
     */
    private int[] ONE_ZOOM = {10, 12};
    private int[] TWO_ZOOM = {13, 16};
    private int[] THREE_ZOOM = {16, 18};
    /**
     * Tag of the newest OnLoadData; a response whose tag no longer matches this field is not
     * drawn.
     */
    private Object mKeywordsTag;

    /**
     * Location updates start here, before onViewCreated has found the map view; fixes that arrive
     * that early are dropped by MyLocationListenner because mMapView is still null.
     */
    public HouseMapSearchNew(HouseMapMainActivity houseMapMainActivity) {
        this.activity = houseMapMainActivity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.map_activity, null);

        initBaiDuLocation();
        mLocClient.registerLocationListener(new MyLocationListenner());
        mLocClient.start();
        getParams();
    }

    /**
     * Absent extras fall back to 0 for the position and -1 for the subway values, and the two
     * strings stay null; a null or empty type makes onViewCreated show the band-1 view instead of
     * jumping to the position.
     */
    private void getParams() {
        mParemsLat = activity.getIntent().getDoubleExtra(HouseMapMainActivity.PAREMS_LAT, 0);
        mParemsLng = activity.getIntent().getDoubleExtra(HouseMapMainActivity.PAREMS_LNG, 0);
        mParemsType = activity.getIntent().getStringExtra(HouseMapMainActivity.PAREMS_TYPE);
        mParemsSubwayStationId = activity.getIntent().getIntExtra(HouseMapMainActivity.PAREMS_SUBWAYID, -1);
        mSubwayPPosition = activity.getIntent().getIntExtra(HouseMapMainActivity.PAREMS_SUBWAYINDEX, -1);
        mSubwayCPosition = activity.getIntent().getIntExtra(HouseMapMainActivity.PAREMS_SUBWAYCHILD, -1);
        mParemsPropertyType = activity.getIntent().getStringExtra(HouseMapMainActivity.PAREMS_PROPERTYTYPE);
    }

    // 初始化百度定位
    private void initBaiDuLocation() {
        // bd09ll is Baidu's latitude/longitude coordinate type, which matches the map's LatLng
        // values; a scan span of 1000 asks for a new fix every 1000 ms until onPause or onDestroy
        // stops the client.
        mLocClient = new LocationClient(activity);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
    }

    /**
     * Must run after the constructor has inflated mainView. Construction order matters here:
     * mListContent must exist before any house page can finish loading, mTabManger must exist
     * before HouseMapSearchView because that constructor paints the tab states, and mBaiduMap must
     * be set before setQuYuLocation animates it.
     */
    public void onViewCreated() {
        //初始化View
        mLoading_message = (TextView) activity.findViewByID(mainView, R.id.loading_message);
        mHeadView = activity.findViewByID(mainView, R.id.houseMapHead);
        mFootView = activity.findViewByID(mainView, R.id.houseMapBottom);
        mYinyingLine = activity.findViewByID(mainView, R.id.yinying);

        mLoadingLayout = (LoadingLayout) activity.findViewByID(mainView, R.id.loading_layout);
        mVill_name = (TextView) activity.findViewByID(mainView, R.id.vill_name);
        mVill_num = (TextView) activity.findViewByID(mainView, R.id.vill_num);
        mVill_one_price = (TextView) activity.findViewByID(mainView, R.id.vill_one_price);

        View closeHouseList = activity.findViewByID(mainView, R.id.closeHouseList);

        closeHouseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHouseList();
            }
        });

        mListContent = new ListContent();
        // Pull-to-refresh is switched off; house pages are still fetched on a marker tap and
        // through load-more at the list end.
        mListContent.mRefreshLayout.setEnabled(false);
        mXiaoQuSearchOptions = new SearchXiaoQuOptions();

        // Constructed only for the click listeners it installs on the search box and the
        // list-switch view.
        new HouseMapSearchSupportBar();
        mSearchOptions = new SearchOptions();
        mMapView = (MapView) activity.findViewByID(mainView, R.id.map);
        mBaiduMap = mMapView.getMap();
        mTabManger = new TabManager();
        mHouseMapSearchView = new HouseMapSearchView();


        // Drives all marker loading after a move: when a move finishes, the map is cleared if it
        // is outside the bands, band-1 data is reused or fetched, or bands 2 and 3 fetch markers
        // around the new centre.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChangeFinish(MapStatus status) {
                // Cleared first so that a response arriving after this point is allowed to draw.
                mapMove = false;

                int level = getMapLevel();
                if (level == -1) {
                    mBaiduMap.clear();
                } else if (level == 1) {
                    addQuYuData();
                } else {
                    LatLng ll = new LatLng(status.target.latitude, status.target.longitude);
                    // Creating an OnLoadData sends the request at once; its radius follows the
                    // band, 6 at band 2 and 1 at band 3, and the current filters and the
                    // tapped-marker id travel with it.
                    new OnLoadData(HouseMapSearchNew.this, mData.getCitySelected(), ll.latitude + "," + ll.longitude, getRadius(), mPrice, mType, mRoom, -1, getMapLevel());
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                mapMove = true;
            }
        });
        mMapView.showZoomControls(false);

        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Clamps zoom to 10 through 18, so getMapLevel normally returns a band from 1 to 3.
        mBaiduMap.setMaxAndMinZoomLevel(THREE_ZOOM[1], ONE_ZOOM[0]);
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();

        // Centres on the selected city at band 1 before any intent position is applied.
        setQuYuLocation();

        mSearch.setOnGetGeoCodeResultListener(listener);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mLocation = (ImageView) activity.findViewByID(mainView, R.id.location);
        mLocation.setOnClickListener(btnClickListener);

        // Starts in NORMAL mode with the direction shown and the default icon;
        // setMapLocationStatus later switches between NORMAL and FOLLOWING.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Reads the band stored in the marker's extras when it was drawn, not the band of
                // the current zoom.
                int level = marker.getExtraInfo().getInt("level");
                // Example: a band-1 marker zooms to 13 around itself and a band-2 marker zooms to
                // 16; its id is kept so the request sent when that zoom finishes carries it.
                if (level == 1 || level == 2) {
                    int lev = 2;
                    if (level == 2) {
                        lev = 3;
                    }
                    id = marker.getExtraInfo().getString("id");
                    setMapZoom(lev, marker.getPosition());
                } else {
                    // Band 3: hides the header and location button, shows the bottom panel, loads
                    // page 1 of that village's houses plus its details, and shows placeholder
                    // count and price until onApiEnd and onShowDetailEnd fill them in.
                    mHeadView.setVisibility(View.GONE);
                    mFootView.setVisibility(View.VISIBLE);
                    mLocation.setVisibility(View.GONE);
                    mYinyingLine.setVisibility(View.VISIBLE);
                    mVallageID = marker.getExtraInfo().getString("id");
                    mXiaoQuSearchOptions.loadPage();
                    mVill_name.setText(marker.getExtraInfo().getString("name"));
                    mVill_num.setText("--套房源");
                    mVill_one_price.setText("均价--元/月");
                    // Passing FOLLOWING switches the map to NORMAL mode and sets the matching
                    // icon, as setMapLocationStatus treats its argument as the current mode.
                    setMapLocationStatus(MyLocationConfiguration.LocationMode.FOLLOWING);

                }
                // Returning true consumes the tap.
                return true;
            }
        });

        // Without an intent type it shows band-1 data; otherwise it jumps to band 3 at the intent
        // position and marks either the subway tab or the area tab as selected.
        if (EmptyUtil.isEmpty(mParemsType)) {
            addQuYuData();
        } else {
            LatLng latlng = new LatLng(mParemsLat, mParemsLng);
            mTabManger.clearTabStatus();
            setMapZoom(3, latlng);
            // The subway path restores the saved station and list positions so the subway dialog
            // reopens on them, sets isShowMessage so an empty result is reported, and loads the
            // markers for that station.
            if ("subway".equals(mParemsType)) {
                //搜索小区
                mSearchOptions.mSubwayStationId = mParemsSubwayStationId;
                mSearchOptions.mSubwayChildrenPosition = mSubwayCPosition;
                mSearchOptions.mSubwayParentPosition = mSubwayPPosition;
                mTabManger.mSubwayChecked = true;
                isShowMessage = true;
                mHouseMapSearchView.notityTabCheckedStatus();
                new SubWayDataLoader(this, mData.getCitySelected(), mSearchOptions.mSubwayStationId + "").execute();
            } else {
                mTabManger.mAreaChecked = true;
                mHouseMapSearchView.notityTabCheckedStatus();
                // The area path fetches markers around the intent position straight away, with the
                // band and radius read from the zoom at this moment.
                new OnLoadData(HouseMapSearchNew.this, mData.getCitySelected(), latlng.latitude + "," + latlng.longitude, getRadius(), mPrice, mType, mRoom, -1, getMapLevel());
            }
        }
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                // A tap on the map outside any marker closes the house panel.
                closeHouseList();
            }
        });

        activity.findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the map and the location client before the activity finishes.
                onDestroy();
                activity.finish();
            }
        });

    }

    /**
     * Undoes the view changes made by a band-3 marker tap; the loaded list and mVallageID stay as
     * they are.
     */
    public void closeHouseList() {
        mHeadView.setVisibility(View.VISIBLE);
        mFootView.setVisibility(View.GONE);
        mLocation.setVisibility(View.VISIBLE);
        mYinyingLine.setVisibility(View.GONE);
    }

    private void setQuYuLocation() {
        // The city's position is a "lat,lng" string, so "30.5,114.3" gives LatLng(30.5, 114.3); an
        // empty value leaves the map where it is.
        String mpt = mData.getOpenCityData().getPositionByCityId(mData.getCitySelectedId());
        if (!EmptyUtil.isEmpty(mpt)) {
            String[] s = mpt.split(",");
            setMapZoom(1, new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1])));
        }
    }

    /**
     * Band-1 markers are fetched once and kept in items_one. When the cache holds items, the map
     * is redrawn from it without a request. Otherwise the location button is hidden until the
     * response arrives and a request goes out around the map centre.
     */
    private void addQuYuData() {
        if (mBaiduMap != null) {
            if (items_one.size() > 0) {
                mMapView.getMap().clear();
                for (PageLikeMap.MapItem item : items_one) {
                    addOverLayToMap(item);
                }
            } else {
                mLocation.setVisibility(View.GONE);
                LatLng lng = mBaiduMap.getMapStatus().target;
                new OnLoadData(HouseMapSearchNew.this, mData.getCitySelected(), lng.latitude + "," + lng.longitude, getRadius(), mPrice, mType, mRoom, -1, getMapLevel());
            }
        }
    }

    /**
     * Cache of band-1 items. OnLoadData fills it only while the area tab is selected, and it is
     * replaced with an empty list when the area tab is tapped or filters are confirmed at band 1.
     */
    private List<PageLikeMap.MapItem> items_one = new ArrayList<PageLikeMap.MapItem>();

    /**
     * The argument is taken as the current mode and the map is switched to the other one:
     * FOLLOWING becomes NORMAL with the location icon, and NORMAL becomes FOLLOWING with the
     * follow icon. Null reads the map's current mode first, which makes the call a toggle; any
     * other mode changes nothing.
     */
    private void setMapLocationStatus(MyLocationConfiguration.LocationMode mCurrentMode) {

        if (mCurrentMode == null) {
            mCurrentMode = mBaiduMap.getLocationConfigeration().locationMode;
        }

        if (mCurrentMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            mLocation.setImageResource(R.drawable.main_icon_location);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null));
        } else if (mCurrentMode == MyLocationConfiguration.LocationMode.NORMAL) {
            mLocation.setImageResource(R.drawable.main_icon_follow);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        }
    }

    /**
     * Draws one subway-search result as a marker; item.location is "lat,lng", and items without it
     * are skipped. The layout and label follow the current band, and the marker's extras carry the
     * id, the item's index in the result list, the band and the name for the tap handler.
     */
    private void addOverLayToMap(SearchAutoCompleteInfo item, int position) {
        if (mBaiduMap != null && !EmptyUtil.isEmpty(item.location)) {
            String[] s = item.location.split(",");
            double lat = Double.parseDouble(s[0]);
            double lng = Double.parseDouble(s[1]);

            LatLng southwest = new LatLng(lat, lng);
            View view;
            int level = getMapLevel();
            if (level == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_one, null);
            } else if (level == 2) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_two, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_three, null);
            }
            TextView text = (TextView) activity.findViewByID(view, R.id.text_view);
            // Band 1 shows the name and the count, band 2 the name cut to five characters at text
            // size 10 ("ABCDEFG" becomes "ABCDE"), and band 3 only the count; at band -1 the label
            // stays empty.
            String lable = "";
            if (level == 1) {
                lable = item.villageName + "\n " + item.num + "套房";
            } else if (level == 2) {
                String name = item.villageName;
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
                text.setTextSize(10);
                lable = name + "\n " + item.num + "套房";
            } else if (level == 3) {
                lable = item.num + "";
            }
            text.setText(lable);

            // A failure while rendering the view to a bitmap or adding the marker is printed, and
            // only that marker is missing from the map.
            try {
                BitmapDescriptor bdGround = BitmapDescriptorFactory.fromView(view);
                OverlayOptions ooB = new MarkerOptions()
                        .position(southwest).icon(bdGround)
                        .zIndex(5);
                Bundle budle = new Bundle();
                budle.putString("id", item.villageId + "");
                budle.putString("posion", position + "");
                budle.putInt("level", level);
                budle.putString("name", item.villageName);
                Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooB);
                mMarkerA.setExtraInfo(budle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a marker-request item the same way as the overload above; here the position is read
     * from item.position as "lat,lng", and the "posion" extra holds that position string instead
     * of a list index.
     */
    private void addOverLayToMap(PageLikeMap.MapItem item) {
        if (mBaiduMap != null && !EmptyUtil.isEmpty(item.position)) {
            String[] s = item.position.split(",");
            double lat = Double.parseDouble(s[0]);
            double lng = Double.parseDouble(s[1]);

            LatLng southwest = new LatLng(lat, lng);
            View view;
            int level = getMapLevel();
            if (level == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_one, null);
            } else if (level == 2) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_two, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_three, null);
            }
            TextView text = (TextView) activity.findViewByID(view, R.id.text_view);
            String lable = "";
            if (level == 1) {
                lable = item.name + "\n " + item.num + "套房";
            } else if (level == 2) {
                String name = item.name;
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
                text.setTextSize(10);
                lable = name + "\n " + item.num + "套房";
            } else if (level == 3) {
                lable = item.num + "";
            }
            text.setText(lable);

            try {
                BitmapDescriptor bdGround = BitmapDescriptorFactory.fromView(view);
                OverlayOptions ooB = new MarkerOptions()
                        .position(southwest).icon(bdGround)
                        .zIndex(5);
                Bundle budle = new Bundle();
                budle.putString("id", item.id + "");
                budle.putString("posion", item.position);
                budle.putInt("level", level);
                budle.putString("name", item.name);
                Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooB);
                mMarkerA.setExtraInfo(budle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps zoom to a band: [10,13) is 1, [13,16) is 2 and [16,19) is 3, so 14.7 gives 2; any other
     * zoom, or a destroyed map, gives -1.
     */
    private int getMapLevel() {
        int level = -1;
        if (mBaiduMap != null) {
            float zoom = mBaiduMap.getMapStatus().zoom;
            if (zoom >= ONE_ZOOM[0] && zoom < TWO_ZOOM[0]) {
                level = 1;
            } else if (zoom >= TWO_ZOOM[0] && zoom < THREE_ZOOM[0]) {
                level = 2;
            } else if (zoom >= THREE_ZOOM[0] && zoom < THREE_ZOOM[1] + 1) {
                level = 3;
            }
        }
        return level;
    }

    /**
     * Base zoom of a band: 2 gives 13, 3 gives 16, and every other value, including -1, gives 10.
     */
    private int getZoom(int level) {
        int zoom = ONE_ZOOM[0];
        if (level == 2) {
            zoom = TWO_ZOOM[0];
        } else if (level == 3) {
            zoom = THREE_ZOOM[0];
        }
        return zoom;
    }

    /**
     * Search radius for the current band: 100 at band 1 and for -1, 6 at band 2, and 1 at band 3.
     */
    private int getRadius() {
        int level = getMapLevel();
        int mRadius = 100;
        if (level == 2) {
            mRadius = 6;
        } else if (level == 3) {
            mRadius = 1;
        }
        return mRadius;
    }

    /**
     * Builds the status from the band's base zoom and, when one is given, a new centre; a null
     * position keeps the current centre. The change is animated, so the status-change listener
     * fires when it ends, and that triggers the marker load.
     */
    private void setMapZoom(int level, LatLng posion) {
        MapStatus ms;
        if (posion != null) {
            ms = new MapStatus.Builder().zoom(getZoom(level)).target(posion).build();
        } else {
            ms = new MapStatus.Builder().zoom(getZoom(level)).build();
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);

        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Great-circle distance by the haversine formula with an earth radius of 6378.137 km.
     * Math.round gives a long, so dividing by 10000 is whole-number division and only whole
     * kilometres remain: 3.74 km becomes 37400 / 10000 = 3, and then "3.0" is cut at the dot and
     * parsed back to 3.0.
     */
    public static double getDistance(LatLng lng1, LatLng lng2) {
        double EARTH_RADIUS = 6378.137;
        double radLat1 = (lng1.latitude * Math.PI / 180.0);
        double radLat2 = (lng2.latitude * Math.PI / 180.0);
        double radLatDiff = radLat1 - radLat2;
        double radLngDiff = (lng1.longitude * Math.PI / 180.0) - (lng2.longitude * Math.PI / 180.0);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(radLatDiff / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(radLngDiff / 2), 2)));
        distance = distance * EARTH_RADIUS;
        distance = Math.round(distance * 10000) / 10000;
        String distanceStr = distance + "";
        return Double.parseDouble(distanceStr.substring(0, distanceStr.indexOf(".")));
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix is copied into the map's location layer, which btnClickListener reads. A fix is
         * ignored when it is null, when the map view is not yet found or already destroyed, or
         * when its latitude or longitude is below 0.000001, as with 0,0.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null || (location.getLatitude() < 0.000001) ||
                    (location.getLongitude() < 0.000001))
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // mBaiduMap is null after onDestroy, so fixes that arrive late are dropped.
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationData(locData);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Stopping the client here and restarting it in onResume means no fixes arrive while the
     * screen is paused.
     */
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    public void onResume() {
        if (mLocClient != null) {
            mLocClient.start();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Later callbacks test the nulled mBaiduMap and mMapView: OnLoadData stops being available,
     * and location fixes are dropped. The back button calls this too; each step is guarded, so a
     * second call only stops the client again.
     */
    public void onDestroy() {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
            mBaiduMap = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * Filter state for the map dialogs: the filter-dialog indices, where 0 means no filter, plus
     * the last subway line, station and list positions. The getters turn the indices into the
     * strings the APIs take and return null for no filter.
     */
    private class SearchOptions {

        private int mPropertyType;     // 房屋类型
        private int mQueryRoom;        // 户型
        private int mMoneyIndex;       // 租金

        private List<SubwayData.SubwayInfo> mSubwayLineList;
        private List<SubwayData.SubwayInfo> mSubwayStationList;
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mSubwayStationId;

        private MainData mData = (MainData) MainData.getInstance();
        private SubwayData mSubwayData = mData.getSubwayData();

        /**
         * Re-reads the selected city's lines on each call and stores them; a null result is
         * replaced by an empty list, so callers can always take its size.
         */
        private List<SubwayData.SubwayInfo> getSubwayLineList() {
            mSubwayLineList = mSubwayData.getCityLines(mData.getCitySelectedId());
            return mSubwayLineList != null ? mSubwayLineList : (mSubwayLineList = new ArrayList<SubwayData.SubwayInfo>());
        }

        /**
         * Returns the line id as a string for a valid index and null for an out-of-range index
         * such as -1.
         */
        private String getSubwayLineId(int position) {
            return (position >= 0 && position < getSubwayLineList().size()) ? (getSubwayLineList().get(
                    position).i + "") : null;
        }

        /**
         * Each call overwrites mSubwayStationList, and the subway dialog's station tap indexes
         * into that list, so the list must belong to the same line as the stations on screen;
         * building a ChildrenAdapter keeps the two in step.
         */
        private List<SubwayData.SubwayInfo> getSubwayStationList(String lineId) {
            mSubwayStationList = mSubwayData.getStations(lineId);
            return mSubwayStationList != null ? mSubwayStationList : (mSubwayStationList = new ArrayList<SubwayData.SubwayInfo>());
        }

        private void resetMoreOptions() {
            mPropertyType = 0;
            mQueryRoom = 0;
            mMoneyIndex = 0;
        }

        /**
         * 0 means no filter and gives null; any other value sends the option index itself, so 2
         * gives "2".
         */
        public String getPropertyType() {
            return mPropertyType > 0 ? String.valueOf(mPropertyType) : null;
        }

        /**
         * Gives a "min,max" room range: 2 gives "2,2", 6 (the last option) gives the open range
         * "5,", 0 gives null, and any value above 6 throws.
         */
        public String getQueryRoom() {
            String s;
            if (mQueryRoom <= 0) {
                s = null;
            } else if (mQueryRoom == 6) {
                s = "5,";
            } else if (mQueryRoom <= 6) {
                s = mQueryRoom + "," + mQueryRoom;
            } else {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            }
            return s;
        }

        /**
         * Price tiers depend on whether the property type is 3 and on whether the selected city is
         * one of the two named. Each index maps to a "min,max" string, the top tier may be
         * open-ended, 0 gives null, and an index above 5 throws; for example, index 3 with type 2
         * gives "3000,5000". The order must match the price labels in ChildrenAdapter.
         */
        public String getQueryPrice() {
            String s;
            if (mSearchOptions.mPropertyType == 3 ) {
                String cityName = mData.getCitySelected();
                if ("北京".equals(cityName) || "上海".equals(cityName) ) {
                    switch (mMoneyIndex) {
                        case 0:
                            s = null;
                            break;
                        case 1:
                            s = "0,5000";
                            break;
                        case 2:
                            s = "5000,12000";
                            break;
                        case 3:
                            s = "12000,20000";
                            break;
                        case 4:
                            s = "20000,30000";
                            break;
                        case 5:
                            s = "30000,1000000";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                } else {
                    switch (mMoneyIndex) {
                        case 0:
                            s = null;
                            break;
                        case 1:
                            s = "0,5000";
                            break;
                        case 2:
                            s = "5000,8000";
                            break;
                        case 3:
                            s = "8000,12000";
                            break;
                        case 4:
                            s = "12000,18000";
                            break;
                        case 5:
                            s = "18000,";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                }
            } else {
                switch (mMoneyIndex) {
                    case 0:
                        s = null;
                        break;
                    case 1:
                        s = "0,1500";
                        break;
                    case 2:
                        s = "1500,3000";
                        break;
                    case 3:
                        s = "3000,5000";
                        break;
                    case 4:
                        s = "5000,8000";
                        break;
                    case 5:
                        s = "8000,";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }
            return s;
        }

    }

    /**
     * Receives the category row and the option index that the user tapped in the filter dialog.
     */
    private interface OnOptionsMoreSelectedListener {
        void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Two linked lists in the filter dialog: the left one picks a category (type, rooms, price),
     * and the right one is rebuilt with that category's options, checking the index already stored
     * in mSearchOptions. A tap on an option is reported through the listener, which must be set
     * before the user taps.
     */
    private class SearchOptionsMoreSelector {

        private ListView mListParent;
        private ListView mListChildren;

        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;

        private Context mContext;
        private LayoutInflater mInflater;

        private OnOptionsMoreSelectedListener mListener;

        public SearchOptionsMoreSelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;

            mParentAdapter = new ParentAdapter();

            // Opens on the first category that has a filter, checked in the order type, rooms,
            // price; with none set, it opens on type with its first option checked.
            int childPositionChecked;
            if (mSearchOptions.mPropertyType > 0) {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mPropertyType;
            } else if (mSearchOptions.mQueryRoom > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mQueryRoom;
            } else if (mSearchOptions.mMoneyIndex > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mMoneyIndex;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }

            mListParent.setAdapter(mParentAdapter);

            // The option list is built for whichever category ended up checked above.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);

                    // A fresh adapter is built for each category tap; for price, its labels depend
                    // on the property type stored at the moment it is built.
                    mChildrenAdapter = new ChildrenAdapter(position);
                    int childPositionChecked;
                    if (position == 0) {
                        childPositionChecked = mSearchOptions.mPropertyType;
                    } else if (position == 1) {
                        childPositionChecked = mSearchOptions.mQueryRoom;
                    } else if (position == 2) {
                        childPositionChecked = mSearchOptions.mMoneyIndex;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }

                    mChildrenAdapter.setPositionChecked(childPositionChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);

                    // Reports the pair without closing the dialog; the caller stores it.
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Used by the reset button: returns to the type category with its first option checked.
         */
        private void resetAdapterData() {
            mParentAdapter.setPositionChecked(0);
            mChildrenAdapter = new ChildrenAdapter(0);
            mChildrenAdapter.setPositionChecked(0);
            mListChildren.setAdapter(mChildrenAdapter);
        }

        /**
         * Fixed category labels; the checked row gets the highlighted background.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(SearchOptionsMoreSelector.this.mContext, 0);
                addAll(new String[] {"房屋类型", "户型", "租金"});
            }

            /**
             * Only a real change triggers a redraw of the rows.
             */
            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            public int getPositionChecked() {
                return mPositionChecked;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The holder is stored under the R.id.text tag key, so recycled rows skip the view
                // lookups.
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }

        }

        /**
         * Option labels for one category. Their positions are the indices stored in
         * mSearchOptions, so their order must match getQueryRoom and getQueryPrice; an unknown
         * category throws.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(SearchOptionsMoreSelector.this.mContext, 0);
                if (parentPosition == 0) {
                    addAll(new String[] {"不限", "住宅", "公寓", "别墅"});
                } else if (parentPosition == 1) {
                    addAll(new String[] {"不限", "一居", "二居", "三居", "四居", "五居", "五居以上"});
                } else if (parentPosition == 2) {
                    // Price labels mirror the three tier sets in getQueryPrice and are chosen by
                    // the property type at construction time.
                    String cityName = mData.getCitySelected();
                    if (mSearchOptions.mPropertyType == 3 ) {
                        if ("北京".equals(cityName) || "上海".equals(cityName)){
                            addAll(new String[] {"不限", "5000元以下", "5000-12000元", "12000-20000元", "20000-30000元", "30000元以上"});
                        } else {
                            addAll(new String[] {"不限", "5000元以下", "5000-8000元", "8000-12000元", "12000-18000元", "18000元以上"});
                        }
                    }  else {
                        addAll(new String[] {"不限", "1500元以下", "1500-3000元", "3000-5000元", "5000-8000元", "8000元以上"});
                    }
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parentPosition);
                }
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.GONE);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }

    }

    private interface OnOptionsSubwaySelectedListener {
        void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo);
    }

    /**
     * Lines on the left and the chosen line's stations on the right, both taken from SubwayData
     * for the selected city. A station tap saves both positions in mSearchOptions and hands the
     * station to the listener, which must be set first.
     */
    private class SearchOptionsSubwaySelector {

        private ListView mListParent;
        private ListView mListChildren;

        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;

        private Context mContext;
        private LayoutInflater mInflater;

        private OnOptionsSubwaySelectedListener mListener;

        public SearchOptionsSubwaySelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;

            mParentAdapter = new ParentAdapter();

            int childPositionChecked;
            // With a saved station and child position, it reopens on the saved line; otherwise it
            // opens on the first line and checks the saved child position, which is -1 (nothing
            // checked) when none is saved.
            if (mSearchOptions.mSubwayStationId > 0 && mSearchOptions.mSubwayChildrenPosition >= 0) {
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            }
            mListParent.setAdapter(mParentAdapter);

            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);

            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    // Switching lines clears the station check, because a position on one line
                    // does not match a station on another.
                    mChildrenAdapter = new ChildrenAdapter(position);
                    mChildrenAdapter.setPositionChecked(-1);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mSubwayParentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayChildrenPosition = position;
                    // mSubwayStationList was last filled when the current ChildrenAdapter was
                    // built, so this position indexes the stations of the visible line.
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));
                }
            });

        }

        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(SearchOptionsSubwaySelector.this.mContext, 0);
                // Lines come from getSubwayLineList, which gives an empty list when the city has
                // none.
                addAll(mSearchOptions.getSubwayLineList());
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            public int getPositionChecked() {
                return mPositionChecked;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position).n);
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {

            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(SearchOptionsSubwaySelector.this.mContext, 0);
                addAll(mSearchOptions.getSubwayStationList(mSearchOptions.getSubwayLineId(parentPosition)));
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    // INVISIBLE keeps the check mark's space in the row, unlike GONE in the filter
                    // dialog's option list.
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(getItem(position).n);
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }

    }

    /**
     * Paging state for the house list of the village in mVallageID, 10 rows per page with 1-based
     * page numbers. Each page is fetched by a new HouseListLoader, and its results come back
     * through the three callbacks to mListContent. The index fields start at 0, which turns each
     * extra filter into null.
     */
    private class SearchXiaoQuOptions implements HouseListLoader.OnHouseListLoadListener {

        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;

        private int mOrderIndex;
        private int mFloorIndex;
        private int mFeaturesIndex;
        private int mRentTypeIndex;
        private int mRenovationIndex;

        /**
         * Accepts only the totals of the page currently requested and throws otherwise. The page
         * count is the total divided by 10, rounded up: 23 gives 3 pages, 20 gives 2 and 0 gives
         * 0. More pages remain while that count exceeds the current page number.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != this.mPageSize) {
                throw new IllegalArgumentException(""
                        + "数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo
                        + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMorePage = !(mPageCount <= mPageNo);
            mListContent.setHasMorePage(hasMorePage);
        }

        private SearchXiaoQuOptions() {
        }

        /**
         * Used on a band-3 marker tap: fetches page 1 of the houses and, as a separate request,
         * the village details.
         */
        private synchronized void loadPage() {
            loadFirstPage();
            loadVallageData();
        }

        /**
         * Resetting the page count to -1 blocks loadNextPage until page 1 has reported its total.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Moves on only once the total is known and the current page is not the last; with 3 pages
         * and page 3 loaded, it shows the all-loaded toast instead.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(activity, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader per call makes any earlier loader stale through HouseListLoader's shared
         * tag.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, HouseMapSearchNew.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), mXiaoQuSearchOptions);
        }

        /**
         * Index 0 means no filter, 1 to 3 give "0" to "2", and any other index throws.
         */
        public String getQueryFloor() {
            String s;
            switch (mFloorIndex) {
                case 0:
                    s = null;
                    break;
                case 1:
                    s = "0";
                    break;
                case 2:
                    s = "1";
                    break;
                case 3:
                    s = "2";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
            }
            return s;
        }


        /**
         * Order index 3 asks for descending price, and getOrderTime below sends ascending update
         * time for index 2; any other index sends neither.
         */
        public String getOrderPrice() {
            return mOrderIndex == 3 ? "desc" : null;
        }

        public String getOrderTime() {
            return mOrderIndex == 2 ? "asc" : null;
        }


        /**
         * Index 0 means no filter; a higher index is shifted down by one into HouseUtil's table,
         * and the first id of the returned array is sent. getRentType and getRenovation work the
         * same way.
         */
        public String getFeatures() {
            String s;
            if (mFeaturesIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        public String getRentType() {
            String s;
            if (mRentTypeIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        public String getRenovation() {
            String s;
            if (mRenovationIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        /**
         * All three callbacks log, print any exception, and pass everything on to mListContent
         * with the page size and number that the loader recorded.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }

    }

    /**
     * One-shot request for one page of houses. It reaches the listener and the map screen only
     * through weak references, so a pending request does not keep either of them reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        // 只有最近一次创建的 loader 才有效
        private static Object mLoadTag;
        /**
         * This loader's own tag; the constructor copies it into the static mLoadTag, so creating
         * another loader makes this one unavailable.
         */
        private final Object mLoadTagPrivate = new Object();
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseMapSearchNew> mActivityRef;

        public HouseListLoader(final OnHouseListLoadListener listener, HouseMapSearchNew activity) {
            this.setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<HouseMapSearchNew>(activity);
        }

        @Override
        public boolean isAvailable() {
            // False once a newer loader exists or either weak reference has been cleared.
            return mLoadTag == mLoadTagPrivate && (mActivityRef.get() != null) && (mListenerRef.get() != null);
        }

        /**
         * Sends the request once; a second call on the same loader throws. Start is the 1-based
         * page number and rows is the page size. Price, room and type come from the map screen's
         * current filters, and a type of -1 becomes an empty string, while 3 gives "3".
         */
        public void load(int pageSize, int pageNo, String cityId,
                         SearchXiaoQuOptions options) {
            /* 每个 HouseListLoader 只允许执行一次 */
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;
            // If the map screen has gone, nothing is sent and no callback follows.
            HouseMapSearchNew activity = mActivityRef.get();
            if (activity != null) {
                HouseListApi api = new HouseListApi(this);
                api.setCityId(cityId);
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                api.setVillageId(mActivityRef.get().mVallageID);
                api.setQueryPrice(activity.mPrice);
                api.setQueryRoom(activity.mRoom);
                api.setPropertyType((activity.mType + "").replace("-1", ""));
                api.setFloorArea(options.getQueryFloor());
                api.setRentType(options.getRentType());
                api.setRenovation(options.getRenovation());
                api.setFeatures(options.getFeatures());
                api.setOrderPrice(options.getOrderPrice());
                api.setOrderUpdateTime(options.getOrderTime());
                api.execute(this);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result,
                                     Exception exception, SocketApiResponse.SARespFrom from) {
            // Each callback passes the page size and number recorded in load, which onApiEnd
            // compares with the current request to drop stale pages.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception,
                        from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo,
                        exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                            ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                                             Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

    }

    /**
     * Which of the three tabs is highlighted; callers clear all flags and then set one, and
     * notityTabCheckedStatus paints the buttons from them.
     */
    private class TabManager {
        private boolean mAreaChecked = true;
        private boolean mSubwayChecked;
        private boolean mMoreChecked;

        public TabManager() {
        }

        public void clearTabStatus() {
            mAreaChecked = false;
            mSubwayChecked = false;
            mMoreChecked = false;
        }
    }

    /**
     * Sends the search box to SearchActivity and the list switch to VillageListActivity; the list
     * switch also finishes this screen.
     */
    private class HouseMapSearchSupportBar {

        private View mSearch;
        private View mHouseList;

        public HouseMapSearchSupportBar() {
            mSearch = activity.findViewByID(mainView, R.id.searchEdit);
            mSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, SearchActivity.class));
                }
            });

            mHouseList = activity.findViewByID(mainView, R.id.switchToLandlord);
            mHouseList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, VillageListActivity.class));
                    activity.finish();
                }
            });
        }

    }

    /**
     * The area, subway and more tab buttons. The area tab resets filters at once; subway and more
     * only open dialogs, and their tab is highlighted after a choice is confirmed in the dialog.
     */
    private class HouseMapSearchView implements View.OnClickListener {

        private Button mAreaBtn;
        private Button mSubwayBtn;
        private Button mMoreBtn;


        public HouseMapSearchView() {
            initView();
        }

        private void initView() {
            mAreaBtn = (Button) activity.findViewByID(mainView, R.id.areaBtn);
            mSubwayBtn = (Button) activity.findViewByID(mainView, R.id.subwayBtn);
            mMoreBtn = (Button) activity.findViewByID(mainView, R.id.moreBtn);

            mAreaBtn.setOnClickListener(this);
            mSubwayBtn.setOnClickListener(this);
            mMoreBtn.setOnClickListener(this);
            notityTabCheckedStatus();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.areaBtn:
                    areaTabSelected();
                    mTabManger.clearTabStatus();
                    mTabManger.mAreaChecked = true;
                    notityTabCheckedStatus();
                    break;
                case R.id.subwayBtn:
                    subwayTabSelected();
                    break;
                case R.id.moreBtn:
                    moreTabSelected();
                    break;
            }
        }

        /**
         * Clears the price, room and type filters and the saved subway positions, drops the band-1
         * cache so fresh data is fetched, sets NORMAL location mode, and flies back to the city's
         * band-1 position, whose finished move loads markers.
         */
        private void areaTabSelected() {
            mPrice = "";
            mType = -1;
            mRoom = "";
            mSearchOptions.mSubwayChildrenPosition = -1;
            mSearchOptions.mSubwayParentPosition = -1;
            mSearchOptions.mPropertyType = 0;
            mSearchOptions.mQueryRoom = 0;
            mSearchOptions.mMoneyIndex = 0;
            items_one = new ArrayList<PageLikeMap.MapItem>();
            setMapLocationStatus(MyLocationConfiguration.LocationMode.FOLLOWING);
            setQuYuLocation();
        }

        private void subwayTabSelected() {
            onSelectSubway( );
        }

        private void moreTabSelected() {
            onSelectMore();
        }


        /**
         * Each button shows its pressed drawable when its flag is set and its normal drawable
         * otherwise.
         */
        private void notityTabCheckedStatus() {
            if (mTabManger.mAreaChecked) {
                mAreaBtn.setBackgroundResource(R.drawable.dialog_area_pressed);
            } else {
                mAreaBtn.setBackgroundResource(R.drawable.dialog_area_normal);
            }

            if (mTabManger.mSubwayChecked) {
                mSubwayBtn.setBackgroundResource(R.drawable.dialog_subway_pressed);
            } else {
                mSubwayBtn.setBackgroundResource(R.drawable.dialog_subway_normal);
            }

            if (mTabManger.mMoreChecked) {
                mMoreBtn.setBackgroundResource(R.drawable.dialog_more_pressed);
            } else {
                mMoreBtn.setBackgroundResource(R.drawable.dialog_more_normal);
            }
        }

    }

    /**
     * Bottom-panel house list. The ListView shows mAdapter directly, while SwipeAdapter wraps it
     * for load-more callbacks and the end-of-list state. Results for each page arrive from
     * SearchXiaoQuOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(activity,
                R.anim.slide_from_up_self100);
        private Animation mAnimRefreshHide;

        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            mAnimRefreshHide = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            mListContent = (FrameLayout) activity.findViewByID(mainView, R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) activity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) activity.findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                                  Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            int tipProgress;
            // Request progress maps to 0–50 and response progress to 50–100 of one combined
            // figure; 40 percent of the response gives 40 / 2 + 50 = 70. Any other source throws.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                tipProgress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                tipProgress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Page 1 sets the loading layout first: success hides the loader, and a failure shows the
         * failed state only when no houses are listed yet. Responses for a page other than the one
         * now requested stop there. Page 1 replaces the list, later pages append, and the count
         * label takes the total from the response.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Stale check: another page or page size has been requested since this one was sent.
            if (mXiaoQuSearchOptions.mPageSize != pageSize
                    || mXiaoQuSearchOptions.mPageNo != pageNo) {
                return;
            }

            // Stops the refresh and load-more indicators for the page that is current.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            Page<House> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            // A non-numeric total, or a mismatch thrown by setTotalSize, is caught here and shown
            // as a load failure.
            try {
                if (page != null) {
                    mXiaoQuSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo,
                            pageSize);
                    // Clearing only on page 1 makes load-more append and a first-page reload
                    // replace.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> list = page.list;
                    // A missing list counts as empty; an empty later page shows a toast, while an
                    // empty page 1 just leaves the list cleared and the placeholder count in
                    // place.
                    int size = list != null ? list.size() : 0;
                    if (size > 0) {
                        mAdapter.addAll(list);
                        mVill_num.setText(result.getEntity().result.sum + "套房源");
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(activity, "没有找到更多房源", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Called by SwipeAdapter at the list end; asks for the next page if one remains.
         */
        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mXiaoQuSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) activity.getApplication();
            if (!main.mIsShowRefreshTip) {
            }
        }

        @Override
        public void onRefresh() {
            ensureRefreshTipShowing();
            mXiaoQuSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
        }

        /**
         * Opens the tapped house's detail screen, passing its id as the "house_id" extra.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = (Adapter) parent.getAdapter();
            House item = (House) adapter.getItem(position);
            Intent intent = new Intent(activity, HouseDetailActivity.class);
            intent.putExtra("house_id", item.houseId);
            activity.startActivity(intent);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter() {
                super(activity, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                House item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);
                    holder = new Holder();
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.price = findViewByID(convertView, R.id.price);
                    holder.tip1 = findViewByID(convertView, R.id.tip1);
                    holder.area = findViewByID(convertView, R.id.area);
                    holder.fool = findViewByID(convertView, R.id.fool);
                    holder.isModelHouse = findViewByID(convertView, R.id.isModelHouse);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(item.title);
                // quotedPrice is parsed and printed with no decimals, so "2500.6" gives "2501元/月";
                // a null or non-numeric value leaves the price blank.
                try {
                    float f = Float.valueOf(item.quotedPrice);
                    String s = String.format("%.0f", f);
                    holder.price.setText(s + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }

                // The area and floor texts are hidden when HouseUtil gives no text for them.
                if (EmptyUtil.isEmpty(HouseUtil.getArea(item))) {
                    holder.area.setVisibility(View.GONE);
                } else {
                    holder.area.setVisibility(View.VISIBLE);
                }

                if (EmptyUtil.isEmpty(HouseUtil.getTip8(item))) {
                    holder.fool.setVisibility(View.GONE);
                } else {
                    holder.fool.setVisibility(View.VISIBLE);
                }

                holder.tip1.setText(HouseUtil.getTip9(item));
                holder.area.setText(HouseUtil.getArea(item));
                holder.fool.setText(HouseUtil.getTip8(item));


                ImageLoader.display(item.pictureUrl, holder.image);

                if (item.isModelPic()) {
                    holder.isModelHouse.setVisibility(View.GONE);
                } else {
                    holder.isModelHouse.setVisibility(View.GONE);
                }

                return convertView;
            }

            class Holder {
                ImageView image;
                TextView title;
                TextView price;
                TextView tip1;
                TextView area;
                TextView fool;
                ImageView isModelHouse;

            }

        }

    }

    /**
     * Fetches up to 50 results near one subway station through SearchAutoCompleteApi, with the
     * property type from the launch intent, and draws them as markers. The map screen is held
     * weakly; execute refuses to start while a load is running and does nothing after a success.
     */
    private static class SubWayDataLoader extends ApiRequestSocketUiCallback.UiCallback<SearchAutoComplete>
            implements Available {

        private String mCityname;
        private String mSubwayStationId;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<HouseMapSearchNew> mActivityRef;

        public SubWayDataLoader(HouseMapSearchNew supportActivity, String cityname, String subwayStationId) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<HouseMapSearchNew>(
                    supportActivity);
            mCityname = cityname;
            mSubwayStationId = subwayStationId;
        }

        private HouseMapSearchNew getAddVipActivity() {
            return mActivityRef != null ? mActivityRef.get() : null;
        }

        /**
         * The flags are checked and set under the instance lock, so two concurrent calls cannot
         * both start a load.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Throws if no load is running; otherwise records the outcome and clears the running flag.
         */
        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            HouseMapSearchNew activity = getAddVipActivity();
            if (activity != null) {
                SearchAutoCompleteApi mSearchAutoCompleteApi = new SearchAutoCompleteApi(this);
                mSearchAutoCompleteApi.setCityName(mCityname);
                mSearchAutoCompleteApi.setStart("1");
                mSearchAutoCompleteApi.setRows("50");
                mSearchAutoCompleteApi.setAreaId("");
                mSearchAutoCompleteApi.setBusinessId("");
                mSearchAutoCompleteApi.setPropertyType(activity.mParemsPropertyType);
                mSearchAutoCompleteApi.setOrderPrice("");
                mSearchAutoCompleteApi.setOrderHouseNum("");
                mSearchAutoCompleteApi.setStationId(mSubwayStationId);
                mSearchAutoCompleteApi.execute(this);
            }
        }


        @Override
        public boolean isAvailable() {
            HouseMapSearchNew activity = mActivityRef.get();
            return activity != null;
        }

        /**
         * Hides the loading message and records band 3 as the last band, since subway results are
         * shown at zoom 16. Unless the error is a network one, and while the map view exists, an
         * empty or failed result shows a toast, and any other result replaces all markers, each
         * tagged with its list index.
         */
        @Override
        protected void onShowEnd(ApiResponse<SearchAutoComplete> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            mActivityRef.get().mLoading_message.setVisibility(View.GONE);
            mActivityRef.get().mOldMaplevel = 3;
            if (!ExceptionUtil.isNetworkException(exception)) {
                HouseMapSearchNew view = getAddVipActivity();
                if (view != null && view.mMapView != null) {
                    if (result == null || !result.isOk() || result.getEntity() == null || result.getEntity().result.list.size() <= 0) {
                        Toast.makeText(view.activity, "很抱歉，当前区域没有找到合适的房源，请重新搜索~", Toast.LENGTH_SHORT).show();
                    } else {
                        List<SearchAutoCompleteInfo> list = result.getEntity().result.list;
                        view.mMapView.getMap().clear();
                        for (int i = 0; i < list.size(); i++) {
                            view.addOverLayToMap(list.get(i), i);
                        }
                    }
                    // A load without an exception counts as a success.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoComplete> result,
                                     Exception exception, SocketApiResponse.SARespFrom from) {
            // Shows the loading message as soon as the request starts; onShowEnd hides it.
            mActivityRef.get().mLoading_message.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoComplete> result,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }
    }

    /**
     * Weakly held callback for the village details request; only the end callback acts, and it
     * passes the result to onShowDetailEnd while the map screen still exists.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoCompleteInfo> {

        private WeakReference<HouseMapSearchNew> mActivity;

        public DetailCallback(HouseMapSearchNew activity) {
            mActivity = new WeakReference<HouseMapSearchNew>(activity);
            this.setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoCompleteInfo> result,
                                     Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearchNew activity = mActivity.get();
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoCompleteInfo> result,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearchNew activity = mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoCompleteInfo> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearchNew activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }

    }

    /**
     * An exception shows one toast and a missing body another; otherwise the average price fills
     * the panel label that the marker tap set to a placeholder.
     */
    private void onShowDetailEnd(ApiResponse<SearchAutoCompleteInfo> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
        if (exception != null) {
            Toast.makeText(activity, "房源详情加载失败", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        } else {
            SearchAutoCompleteInfo house = null;
            if (result != null) {
                ApiResponse.Entity<SearchAutoCompleteInfo> entity = result.getEntity();
                if (entity != null) {
                    house = entity.result;
                }
            }
            if (house == null) {
                Toast.makeText(activity, "小区信息加载失败", Toast.LENGTH_SHORT).show();
            } else {
                mVill_one_price.setText("均价" + house.houseAvePrice + "元/月");
            }
        }
    }

    /**
     * Opens the filter dialog. Option taps write their index into mSearchOptions straight away, so
     * a choice stays stored even if the dialog is closed without OK; only OK turns the indices
     * into the query strings that requests use.
     */
    private void onSelectMore() {
        FreeDialog dialog = new FreeDialog(activity, R.layout.house_map_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = findViewByID(R.id.listParent);
                ListView listChildren = findViewByID(R.id.listChildren);

                final SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                    @Override
                    public void onOptionsMoreSelected(int parent, int child) {
                        Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                        if (parent == 0) {
                            mSearchOptions.mPropertyType = child;
                        } else if (parent == 1) {
                            mSearchOptions.mQueryRoom = child;
                        } else if (parent == 2) {
                            mSearchOptions.mMoneyIndex = child;
                        } else {
                            throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                        }
                    }
                });

                Button resetBtn = findViewByID(R.id.resetBtn);
                Button okBtn = findViewByID(R.id.okBtn);
                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSearchOptions.resetMoreOptions();
                        selector.resetAdapterData();
                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Debug line with the chosen filters, written to standard output.
                        String planSearchStr = "房屋类型：" + mSearchOptions.getPropertyType() + ",户型：" + mSearchOptions.getQueryRoom() + ",租金：" + mSearchOptions.getQueryPrice();
                        System.out.println(planSearchStr);

                        LatLng latlng = mBaiduMap.getMapStatus().target;
                        // -1 stands for no property type, matching mType's default.
                        int potype = -1;
                        if (mSearchOptions.getPropertyType() != null) {
                            potype = Integer.parseInt(mSearchOptions.getPropertyType());
                        }
                        mTabManger.clearTabStatus();
                        mTabManger.mMoreChecked = true;
                        mHouseMapSearchView.notityTabCheckedStatus();
                        // Band -1 falls back to 3, so setMapZoom gets a valid band.
                        int maplevel = getMapLevel();
                        if (maplevel == -1) {
                            maplevel = 3;
                        }
                        mPrice = mSearchOptions.getQueryPrice();
                        mRoom = mSearchOptions.getQueryRoom();
                        mType = potype;
                        // Set so that an empty result is reported to the user; OnLoadData clears
                        // it again.
                        isShowMessage = true;
                        // At band 1 the cache is dropped and data is fetched directly. At bands 2
                        // and 3 the map animates to the band's base zoom at the same centre, so
                        // zoom 14.5 goes to 13, and the finished move sends the filtered request.
                        if (maplevel == 1) {
                            items_one = new ArrayList<PageLikeMap.MapItem>();
                            addQuYuData();
                        } else {
                            setMapZoom(maplevel, latlng);
                        }
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the line and station picker only when the city has lines; otherwise a toast is shown.
     * Picking a station closes the dialog, marks the subway tab, zooms to band 3 on the station
     * and starts a SubWayDataLoader for it.
     */
    private void onSelectSubway() {
        if (mSearchOptions.getSubwayLineList() != null && mSearchOptions.getSubwayLineList().size() != 0) {
            FreeDialog dialog = new FreeDialog(activity, R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ListView listParent = findViewByID(R.id.listParent);
                    ListView listChildren = findViewByID(R.id.listChildren);

                    final SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                        @Override
                        public void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo) {
                            dismiss();
                            mSearchOptions.mSubwayStationId = subInfo.i;
                            mTabManger.clearTabStatus();
                            mTabManger.mSubwayChecked = true;
                            mHouseMapSearchView.notityTabCheckedStatus();

                            LatLng latlng = subInfo.getLocation();
                            isShowMessage = true;
                            setMapLocationStatus(MyLocationConfiguration.LocationMode.FOLLOWING);
                            // The station query is sent right after this zoom starts.
                            setMapZoom(3, latlng);
                            new SubWayDataLoader(HouseMapSearchNew.this, mData.getCitySelected(), mSearchOptions.mSubwayStationId + "").execute();
                        }
                    });

                    // With a saved station, both lists scroll to the saved positions.
                    if (mSearchOptions.mSubwayChildrenPosition != -1) {
                        listParent.setSelection(mSearchOptions.mSubwayParentPosition);
                        listChildren.setSelection(mSearchOptions.mSubwayChildrenPosition);
                    }

                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            ToastUtil.showShort("该城市暂无地铁");
        }

    }

    /**
     * Fetches the details for mVallageID; the result reaches onShowDetailEnd through a weakly held
     * callback.
     */
    private void loadVallageData() {
        VillageDetailsApi api = new VillageDetailsApi(activity);
        api.setVillageId(mVallageID);
        api.execute(new DetailCallback(this));
    }

    /**
     * Marker request for one map position. Constructing it sends the request and makes it the
     * newest one through a fresh tag stored on the map screen; only the newest request, while the
     * map still exists, draws its result.
     */
    private static class OnLoadData extends ApiRequestSocketUiCallback.UiCallback<PageLikeMap> implements Available {

        /**
         * Band the request was sent for; the result is drawn only if the map is still in that
         * band.
         */
        private int slevel = 1;
        // 只处理最近一次发起的请求结果
        private Object mKeywordsTag;
        private WeakReference<HouseMapSearchNew> mActivityRef;

        /**
         * Every call in this class passes -1 for the subway station id; the tapped-marker id is
         * read from the map screen at construction.
         */
        public OnLoadData(HouseMapSearchNew activity, String cityName, String mLocation, int mRadius,
                          String mQueryPrice, int mPropertyType, String queryRoom, int subwayStationId, int level) {
            this.setFlagShow(7);
            mKeywordsTag = new Object();
            activity.mKeywordsTag = mKeywordsTag;
            mActivityRef = new WeakReference<HouseMapSearchNew>(activity);
            slevel = level;
            MapHouseApi api = new MapHouseApi(this);
            api.setCityName(cityName);
            api.setmLocation(mLocation);
            api.setmRadius(mRadius);
            api.setmQueryPrice(mQueryPrice);
            api.setmPropertyType(mPropertyType);
            api.setQueryRoom(queryRoom);
            api.setSubwayStationId(subwayStationId);
            api.setId(activity.id);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            HouseMapSearchNew activity = mActivityRef.get();
            // Unavailable once the map screen is gone, its map has been destroyed, or a newer
            // OnLoadData has replaced the tag.
            return activity != null && activity.mBaiduMap != null && mKeywordsTag == activity.mKeywordsTag;
        }

        /**
         * While the map screen exists, it hides the loading message and records this band as the
         * last one. A network error shows a retry toast. Otherwise, if the request is still the
         * newest, it clears the map and draws the items only when there are some, the band still
         * matches and the map is not moving; in any other case it reports an empty area if a
         * message was requested. It then resets the tapped id and the message flag and shows the
         * location button again.
         */
        @Override
        protected void onShowEnd(ApiResponse<PageLikeMap> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearchNew activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.mLoading_message.setVisibility(View.GONE);
            activity.mOldMaplevel = slevel;
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.show("网络错误\n解决问题后点击重试", 0);
            } else if (isAvailable()) {
                List<PageLikeMap.MapItem> items = new ArrayList<PageLikeMap.MapItem>();
                // Any missing layer of the response leaves an empty list.
                if (result != null) {
                    ApiResponse.Entity<PageLikeMap> entity = result.getEntity();
                    if (entity != null) {
                        PageLikeMap pageLike = entity.result;
                        if (pageLike != null) {
                            items = pageLike.list;
                        }
                    }
                }
                if (mActivityRef.get().mBaiduMap != null) {
                    mActivityRef.get().mBaiduMap.clear();
                }
                // Example: a request sent at band 1 whose result arrives while the zoom reads 16
                // fails the band check and draws nothing on the cleared map.
                if (items.size() > 0 && slevel == mActivityRef.get().getMapLevel() && !mActivityRef.get().mapMove) {
                    for (PageLikeMap.MapItem item : items) {
                        mActivityRef.get().addOverLayToMap(item);
                    }
                    // Only band-1 responses under the area tab are cached, so responses fetched
                    // while the more or subway tab is selected are not stored in items_one.
                    if (slevel == 1 && mActivityRef.get().mTabManger.mAreaChecked) {
                        mActivityRef.get().items_one = items;
                    }
                } else if (mActivityRef.get().isShowMessage) {
                    ToastUtil.show("很抱歉，当前区域没有找到合适的房源，请重新搜索~", 0);
                }
                HouseMapSearchNew.moveLocation = mActivityRef.get().mBaiduMap.getMapStatus().target;
                mActivityRef.get().id = "";
                mActivityRef.get().mLocation.setVisibility(View.VISIBLE);
                mActivityRef.get().isShowMessage = false;
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLikeMap> result,
                                     Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearchNew activity = mActivityRef.get();
            // The loading message appears only when the band differs from the last handled one or
            // a message was requested; going from band 1 to band 2 shows it, but panning within
            // band 2 does not.
            if (activity != null && (activity.mOldMaplevel != slevel || activity.isShowMessage)) {
                activity.mLoading_message.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageLikeMap> result,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }
    }
}
