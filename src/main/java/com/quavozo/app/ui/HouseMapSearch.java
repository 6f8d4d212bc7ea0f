/*
 * Drives a Baidu map screen that shows rental listings as markers at three zoom-based levels and
 * opens a house list for one community. Camera changes flow through the status-change listener
 * into OnLoadData requests. Their results are drawn by addOverLayToMap only while they are still
 * the newest request and the zoom level has not changed. Tapping a level-1 or level-2 marker zooms
 * in one level, while a level-3 marker opens the bottom panel, where SearchXiaoQuOptions pages
 * HouseListLoader results into ListContent and a VillageDetailsApi call fills the average price.
 * The host must call the constructor, then onViewCreated, and forward onPause, onResume and
 * onDestroy.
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
import com.quavozo.app.api.impl.VillageDetailsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageLikeMap;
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

public class HouseMapSearch {
    private TenantMainActivity activity;
    private View mMainFootView;
    public View mainView;
    private SearchOptions mSearchOptions;
    private SearchXiaoQuOptions mXiaoQuSearchOptions;
    private TextView mLoading_message;
    private TabManager mTabManger;
    /**
     * Location client supplied by the host. This class registers its listener and starts it in the
     * constructor, stops it on pause and destroy, and restarts it on resume.
     */
    LocationClient mLocClient;
    //百度图像封装类
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Identity token of the newest OnLoadData request. Each new request overwrites it, and a
     * response is applied only if its own token is still the one stored here.
     */
    private Object mKeywordsTag;
    private GeoCoder mSearch;
    private HouseMapSearchView mHouseMapSearchView;
    /**
     * Shared app data singleton, used for the selected city name, city id, city centre position
     * and subway data.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mVill_name;
    private TextView mVill_num;
    private TextView mVill_one_price;
    public View mFootView;
    private View mHeadView;
    private View mYinyingLine;
    private LoadingLayout mLoadingLayout;
    private ImageView mLocation;
    private ListContent mListContent;
    /**
     * Map level of the last finished marker request. OnLoadData compares it with its own level to
     * decide whether to show the loading message, so zooming into a new level shows it even
     * without isShowMessage.
     */
    private int mOldMaplevel = 1;

    /**
     * Only inflates the layout and starts location updates; no views are looked up here, so
     * onViewCreated must run before any other method touches the map or panels. The listener
     * registered here ignores fixes until mMapView is set.
     */
    public HouseMapSearch(TenantMainActivity activity, LocationClient locClient, View mMainTab) {
        this.activity = activity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.map_activity, null);
        mMainFootView = mMainTab;
        mLocClient = locClient;
        mLocClient.registerLocationListener(new MyLocationListenner());
        mLocClient.start();
    }

    /**
     * Binds views and wires every listener. Order matters: mTabManger must exist before
     * HouseMapSearchView, whose constructor reads it to paint the tabs; mBaiduMap must be set
     * before setQuYuLocation animates it; mLocation must be bound before addQuYuData, which hides
     * it when it starts a request.
     */
    public void onViewCreated() {
        mLoading_message = (TextView) TenantMainActivity.findViewByID(mainView, R.id.loading_message);
        mHeadView = TenantMainActivity.findViewByID(mainView, R.id.houseMapHead);
        mFootView = TenantMainActivity.findViewByID(mainView, R.id.houseMapBottom);
        mYinyingLine = TenantMainActivity.findViewByID(mainView, R.id.yinying);
        mLoadingLayout = (LoadingLayout) TenantMainActivity.findViewByID(mainView, R.id.loading_layout);
        mVill_name = (TextView) TenantMainActivity.findViewByID(mainView, R.id.vill_name);
        mVill_num = (TextView) TenantMainActivity.findViewByID(mainView, R.id.vill_num);
        mVill_one_price = (TextView) TenantMainActivity.findViewByID(mainView, R.id.vill_one_price);
        TenantMainActivity.findViewByID(mainView, R.id.closeHouseList)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeHouseList();
                    }
                });
        // The list and paging objects are created here, before any marker tap can call loadPage on
        // them.
        mListContent = new ListContent();
        // Pull-to-refresh is switched off, so the list reloads only through marker taps and
        // load-more.
        mListContent.mRefreshLayout.setEnabled(false);

        mXiaoQuSearchOptions = new SearchXiaoQuOptions();
        // Built only for the click listeners it attaches; the instance is not kept.
        new HouseMapSearchSupportBar();
        mSearchOptions = new SearchOptions();
        mMapView = (MapView) TenantMainActivity.findViewByID(mainView, R.id.map);
        mBaiduMap = mMapView.getMap();
        mTabManger = new TabManager();
        mHouseMapSearchView = new HouseMapSearchView();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            // Runs after each pan or zoom settles. Level -1 clears the markers. Level 1 redraws
            // cached district items or fetches them. Levels 2 and 3 fetch around the new centre,
            // using the level's radius, the current price, type and room filters, and -1 as the
            // subway station id.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Clearing the flag here lets the response to the request started below draw its
                // markers, because OnLoadData skips drawing while mapMove is true.
                mapMove = false;
                int level = getMapLevel();
                if (level == -1) {
                    mBaiduMap.clear();
                } else if (level == 1) {
                    addQuYuData();
                } else {
                    LatLng ll = new LatLng(mapStatus.target.latitude,
                            mapStatus.target.longitude);
                    // The request is centred on the settled camera target, sent as a "lat,lng"
                    // string.
                    new OnLoadData(HouseMapSearch.this, mData.getCitySelected(), (ll.latitude) + "," + (ll.longitude), getRadius(), mPrice, mType, mRoom, -1, getMapLevel());
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // Set while the camera moves, so a response arriving mid-gesture is not drawn at a
                // position the user has already left.
                mapMove = true;
            }
        });
        mMapView.showZoomControls(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Zoom is bounded to 10..18, which is ONE_ZOOM[0] to THREE_ZOOM[1], keeping the camera
        // inside the range that getMapLevel maps to levels 1 to 3.
        mBaiduMap.setMaxAndMinZoomLevel(THREE_ZOOM[1], ONE_ZOOM[0]);
        mSearch = GeoCoder.newInstance();
        // Centres on the selected city at level-1 zoom before the first load.
        setQuYuLocation();
        mSearch.setOnGetGeoCodeResultListener(listener);
        mBaiduMap.setMyLocationEnabled(true);
        mLocation = (ImageView) TenantMainActivity.findViewByID(mainView, R.id.location);
        mLocation.setOnClickListener(btnClickListener);
        // Starts in NORMAL mode; from here setMapLocationStatus toggles between NORMAL and
        // FOLLOWING.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));
        //设置标记点点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the level stored by addOverLayToMap. A marker drawn at level 1 or 2 drills
                // down one level; for example, a level-2 marker zooms to 16 (level 3), centred on
                // itself.
                int level = marker.getExtraInfo().getInt("level");
                if (level == 1 || level == 2) {
                    int lev = 2;
                    if (level == 2) {
                        lev = 3;
                    }
                    // Stored so that the next OnLoadData, which starts when the zoom animation
                    // finishes, sends this marker's id. onShowEnd resets it to empty afterwards.
                    id = marker.getExtraInfo().getString("id");
                    setMapZoom(lev, marker.getPosition());
                } else {
                    // Level-3 marker: the search header, main tab bar and location button are
                    // swapped for the community panel.
                    mHeadView.setVisibility(View.GONE);
                    mFootView.setVisibility(View.VISIBLE);
                    mMainFootView.setVisibility(View.GONE);
                    mLocation.setVisibility(View.GONE);
                    mYinyingLine.setVisibility(View.VISIBLE);
                    mVallageID = marker.getExtraInfo().getString("id");
                    // Starts page 1 of this community's house list and the community detail
                    // request. The placeholder texts set below are replaced by onApiEnd and
                    // onShowDetailEnd.
                    mXiaoQuSearchOptions.loadPage();
                    mVill_name.setText(marker.getExtraInfo().getString("name"));
                    mVill_num.setText("--套房源");
                    mVill_one_price.setText("均价--元/月");
                    // Passing FOLLOWING makes setMapLocationStatus switch to NORMAL, so the map
                    // stops following the user while the panel is open.
                    setMapLocationStatus(MyLocationConfiguration.LocationMode.FOLLOWING);
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        addQuYuData();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes the community panel.
                closeHouseList();
            }
        });
    }

    /**
     * 关闭房源列表
     */
    public void closeHouseList() {
        // Exact reverse of the visibility changes made for a level-3 marker tap; it has no further
        // effect when the panel is already closed.
        mHeadView.setVisibility(View.VISIBLE);
        mFootView.setVisibility(View.GONE);
        mMainFootView.setVisibility(View.VISIBLE);
        mLocation.setVisibility(View.VISIBLE);
        mYinyingLine.setVisibility(View.GONE);
    }

    /**
     * Looks up the selected city's centre as a "lat,lng" string and animates to it at level-1 zoom
     * (10). An empty position leaves the camera where it is.
     */
    private void setQuYuLocation() {
        String mpt = mData.getOpenCityData()
                .getPositionByCityId(mData.getCitySelectedId());
        if (!EmptyUtil.isEmpty(mpt)) {
            String[] s = mpt.split(",");
            setMapZoom(1, new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1])));
        }
    }

    /**
     * Level-1 data path. When district items are cached in items_one, they are redrawn without a
     * request. Otherwise the location button is hidden and a request is sent for the current
     * centre, and OnLoadData shows the button again when it applies the result.
     */
    private void addQuYuData() {
        if (mBaiduMap != null) {
            if (items_one.size() > 0) {
                // Existing markers are cleared first, so the cached set replaces what is shown
                // instead of adding to it.
                mMapView.getMap().clear();
                for (PageLikeMap.MapItem item : items_one) {
                    addOverLayToMap(item);
                }
            } else {
                mLocation.setVisibility(View.GONE);
                LatLng lng = mBaiduMap.getMapStatus().target;
                new OnLoadData(this, mData.getCitySelected(),
                        (lng.latitude) + "," + (lng.longitude), getRadius(), mPrice, mType, mRoom, -1, getMapLevel());
            }
        }
    }

    /**
     * Switches to the opposite of the given mode, not to it: FOLLOWING leads to NORMAL with the
     * location icon, and NORMAL leads to FOLLOWING with the follow icon. With null it first reads
     * the map's current mode, so the location button toggles. Any other mode changes nothing.
     */
    private void setMapLocationStatus(MyLocationConfiguration.LocationMode mCurrentMode) {
        if (mCurrentMode == null) {
            mCurrentMode = mBaiduMap.getLocationConfigeration().locationMode;
        }
        if (mCurrentMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            mLocation.setImageResource(R.drawable.main_icon_location);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    true, null));
        } else if (mCurrentMode == MyLocationConfiguration.LocationMode.NORMAL) {
            mLocation.setImageResource(R.drawable.main_icon_follow);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING,
                    true, null));
        }
    }

    /**
     * 将mapItem显示到地图中
     *
     * @param item
     */
    private void addOverLayToMap(PageLikeMap.MapItem item) {
        // Items without a position are skipped. The position is a "lat,lng" string; for example,
        // "39.9,116.4" gives latitude 39.9 and longitude 116.4.
        if (mBaiduMap != null && !EmptyUtil.isEmpty(item.position)) {
            String[] s = item.position.split(",");
            double lat = Double.parseDouble(s[0]), lng = Double.parseDouble(s[1]);
            LatLng southwest = new LatLng(lat, lng);
            // The layout and label follow the current zoom level, not the level the data was
            // requested for. OnLoadData only calls this after checking that the two match.
            int level = getMapLevel();
            View view = null;
            if (level == 1) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_one, null);
            } else if (level == 2) {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_two, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.map_marker_three, null);
            }
            TextView text = (TextView) TenantMainActivity.findViewByID(view, R.id.text_view);
            String lable = "";
            if (level == 1) {
                // Level 1 shows the name and the count on two lines; for example, a count of 120
                // gives the name, a newline, then " 120套房".
                lable = item.name + "\n " + item.num + "套房";
            } else if (level == 2) {
                String name = item.name;
                // Level-2 names are cut to their first five characters and the text is shrunk to
                // 10sp to fit the smaller marker; a seven-character name keeps characters 0 to 4.
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
                text.setTextSize(10);
                lable = name + "\n " + item.num + "套房";
            } else if (level == 3) {
                // Level-3 markers show only the house count.
                lable = item.num + "";
            }
            text.setText(lable);
            try {
                // Renders the inflated view into a bitmap for the marker icon. Any failure here or
                // while adding the overlay is printed, and that item gets no marker.
                BitmapDescriptor bdGround = BitmapDescriptorFactory
                        .fromView(view);
                OverlayOptions ooB = new MarkerOptions().position(southwest)
                        .icon(bdGround).zIndex(5);
                // Extra info read back by the marker click listener: id and name drive the
                // drill-down or the panel, and level chooses between them.
                Bundle budle = new Bundle();
                budle.putString("id", item.id + "");
                budle.putString("posion", item.position);
                budle.putInt("level", level);
                budle.putString("name", item.name);
                Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooB);
                mMarkerA.setExtraInfo(budle);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 获得地图等级
     *
     * @return
     */
    private int getMapLevel() {
        // Maps the current zoom to a level: [10,13) is 1, [13,16) is 2, [16,19) is 3, and any
        // other zoom, or a destroyed map, is -1. For example, zoom 12.5 gives 1 and zoom 16 gives
        // 3.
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
     * Zoom bounds per level. Index 0 is the lowest zoom of the level and is what getZoom targets;
     * THREE_ZOOM[1] is also the map's maximum zoom and ONE_ZOOM[0] its minimum.
     */
    private int[] ONE_ZOOM = new int[]{10, 12};
    private int[] TWO_ZOOM = new int[]{13, 16};
    private int[] THREE_ZOOM = new int[]{16, 18};

    /**
     * Returns the entry zoom of a level: 2 gives 13, 3 gives 16, and every other value, including
     * 1 and -1, gives 10.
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
     * Search radius sent with marker requests, chosen by the current level: 100 for level 1 and
     * also for -1, 6 for level 2, and 1 for level 3.
     */
    private int getRadius() {
        int level = getMapLevel();
        int mRadius = 100;// 默认1级
        if (level == 2) {
            mRadius = 6;
        } else if (level == 3) {
            mRadius = 1;
        }
        return mRadius;
    }

    /**
     * 设置地图等级
     */
    private void setMapZoom(int level, LatLng posion) {
        // Animates to the entry zoom of the given level, recentred on posion when it is not null.
        // The animation ends in the status-change finish callback, which reloads the markers, so
        // callers only need to move the camera. Does nothing once onDestroy has cleared mBaiduMap.
        MapStatus ms;
        if (posion != null) {
            ms = new MapStatus.Builder()
                    .zoom(getZoom(level)).target(posion)
                    .build();
        } else {
            ms = new MapStatus.Builder()
                    .zoom(getZoom(level))
                    .build();
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }


    /**
     * Static, so it is shared by every instance; it is set to the map centre each time a marker
     * response is applied.
     */
    private static LatLng moveLocation;
    boolean isFirstLoc = true;
    /**
     * True between onMapStatusChange and onMapStatusChangeFinish.
     */
    boolean mapMove = false;

    // 两点间球面距离（公里），只取整数部分
    public static double getDistance(LatLng lng1, LatLng lng2) {
        // Haversine great-circle distance with an Earth radius of 6378.137 km. Math.round returns
        // a long, so dividing by the int 10000 already drops the fraction, and the string cut at
        // "." returns that whole number. Example: 12.34567 km times 10000 rounds to 123457,
        // divides to 12, prints as "12.0" and returns 12.0.
        double EARTH_RADIUS = 6378.137;
        double radLat1 = lng1.latitude * Math.PI / 180.0;
        double radLat2 = lng2.latitude * Math.PI / 180.0;
        double radLatDiff = radLat1 - radLat2;
        double radLngDiff = lng1.longitude * Math.PI / 180.0 - lng2.longitude * Math.PI / 180.0;
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(radLatDiff / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(radLngDiff / 2), 2)));
        distance = distance * EARTH_RADIUS;
        distance = Math.round(distance * 10000) / 10000;
        String distanceText = distance + "";
        return Double.parseDouble(distanceText.substring(0, distanceText.indexOf(".")));
    }

    /**
     * Location button: toggles follow mode first. If a fix has arrived, it then zooms to level 3
     * (zoom 16) on the user. Without a fix it only shows a toast, but the mode toggle has already
     * happened.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setMapLocationStatus(null);
            if (mBaiduMap == null || mBaiduMap.getLocationData() == null) {
                ToastUtil.show("未获取到当前位置，请稍后重试", Toast.LENGTH_SHORT);
                return;
            }
            setMapZoom(3, new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude));
        }
    };

    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null
                    && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(
                ReverseGeoCodeResult result) {
            if (result != null
                    && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }
    };

    /**
     * Active filters shared by map and list requests, where empty strings and -1 mean no filter.
     * mType is sent as an int to MapHouseApi and as text with "-1" removed to HouseListApi.
     */
    private String mPrice = "";
    private String mRoom = "";
    /**
     * Community id of the last tapped level-3 marker, read by both the house list request and the
     * community detail request.
     */
    private String mVallageID = "";
    private int mType = -1;
    /**
     * Marker id sent with the next OnLoadData after a drill-down; it is cleared once a response is
     * applied.
     */
    private String id = "";
    /**
     * Set by filter and subway selections so that the next applied marker response shows the
     * loading text and, if it is empty, a no-results toast. It is cleared after any applied
     * response.
     */
    private boolean isShowMessage = false;
    /**
     * Cache of level-1 district items. It is filled only from area-tab results and emptied when
     * filters change, so addQuYuData can redraw level 1 without a request.
     */
    private List<PageLikeMap.MapItem> items_one = new ArrayList<PageLikeMap.MapItem>();

    /**
     * 重新地图请求数据
     */
    private static class OnLoadData extends ApiRequestSocketUiCallback.UiCallback<PageLikeMap> implements Available {
        /**
         * The constructor both builds and sends the MapHouseApi call, so creating the object is
         * the request. The reference is weak so that a pending request does not keep this screen
         * alive.
         */
        private WeakReference<HouseMapSearch> mActivityRef;
        /**
         * Token copied into the outer mKeywordsTag at construction; isAvailable compares the two.
         */
        private Object mKeywordsTag;
        /**
         * Level the request was made for; results are drawn only if the map is still at this
         * level.
         */
        private int slevel = 1;

        public OnLoadData(HouseMapSearch activity, String cityName, String mLocation, int mRadius,
                          String mQueryPrice, int mPropertyType, String queryRoom, int subwayStationId, int level) {
            setFlagShow(7);
            mKeywordsTag = new Object();
            // Overwriting the outer token makes every older in-flight OnLoadData stale.
            activity.mKeywordsTag = mKeywordsTag;
            mActivityRef = new WeakReference<HouseMapSearch>(activity);
            slevel = level;
            MapHouseApi api = new MapHouseApi(this);
            api.setCityName(cityName);
            api.setmLocation(mLocation);
            api.setmRadius(mRadius);
            api.setmQueryPrice(mQueryPrice);
            api.setmPropertyType(mPropertyType);
            api.setQueryRoom(queryRoom);
            api.setSubwayStationId(subwayStationId);
            // Sends the drill-down marker id, which is empty unless a level-1 or level-2 marker
            // was just tapped.
            api.setId(activity.id);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            // True only for the newest request, and only while the screen and map exist. Tokens
            // are compared by identity and each request makes its own object, so two requests
            // never share one.
            HouseMapSearch activity = mActivityRef.get();
            return activity != null && activity.mBaiduMap != null && mKeywordsTag == activity.mKeywordsTag;
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLikeMap> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The loading message appears only when the level differs from the last completed one,
            // or when a filter search asked for feedback; plain panning within a level loads
            // silently.
            HouseMapSearch activity = mActivityRef.get();
            if (activity != null && (activity.mOldMaplevel != slevel || activity.isShowMessage)) {
                activity.mLoading_message.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageLikeMap> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLikeMap> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearch activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            // Runs for every finished request, stale or not, so the message is hidden and
            // mOldMaplevel updated even when the result itself is dropped. Network errors only
            // show a toast and leave the existing markers on the map.
            activity.mLoading_message.setVisibility(View.GONE);
            activity.mOldMaplevel = slevel;
            if (ExceptionUtil.isNetworkException(exception)) {// 是网络异常
                ToastUtil.show("网络错误\n解决问题后点击重试", Toast.LENGTH_SHORT);
            } else if (isAvailable()) {

                // Reached only for the newest request. The list starts empty, so a missing entity
                // or result falls through to the no-results branch.
                List<PageLikeMap.MapItem> items = new ArrayList<PageLikeMap.MapItem>();
                if (result != null && result.getEntity() != null
                        && result.getEntity().result != null) {
                    PageLikeMap pageLike = result.getEntity().result;
                    items = pageLike.list;
                }
                if (mActivityRef.get().mBaiduMap != null) {
                    // Markers are cleared even when nothing will be drawn, for example when the
                    // level changed while waiting.
                    mActivityRef.get().mBaiduMap.clear();
                }
                // Markers are drawn only when the zoom level still equals slevel and the camera is
                // at rest. Otherwise the map stays clear until the next status-change finish sends
                // a fresh request.
                if (items.size() > 0
                        && slevel == mActivityRef.get().getMapLevel() && !mActivityRef.get().mapMove) {
                    for (PageLikeMap.MapItem item : items) {
                        mActivityRef.get().addOverLayToMap(item);
                    }
                    // Only level-1 results from the area tab are cached, so addQuYuData never
                    // reuses results fetched with the more or subway tab active.
                    if (slevel == 1 && mActivityRef.get().mTabManger.mAreaChecked) {
                        mActivityRef.get().items_one = items;
                    }
                } else if (mActivityRef.get().isShowMessage) {
                    ToastUtil.show("很抱歉，当前区域没有找到合适的房源，请重新搜索~", Toast.LENGTH_SHORT);
                }
                // Resets per-request state: the drill-down id, the hidden location button and the
                // feedback flag.
                moveLocation = mActivityRef.get().mBaiduMap.getMapStatus().target;
                mActivityRef.get().id = "";
                mActivityRef.get().mLocation.setVisibility(View.VISIBLE);
                mActivityRef.get().isShowMessage = false;
            }

        }

    }

    /**
     * Pushes each location fix into the map's my-location layer. Fixes that arrive before
     * onViewCreated sets mMapView are ignored.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null)
                return;
            // Coordinates below 0.000001, including 0 and any negative value, are dropped.
            if (location.getLatitude() < 0.000001 || location.getLongitude() < 0.000001) {
                return;
            }
            // The accuracy radius and direction are passed through as reported.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationData(locData);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Forwards the host's lifecycle to the MapView and pauses location updates; onResume reverses
     * both.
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
     * Clears and drops the map so that later callbacks see null: getMapLevel returns -1,
     * setMapZoom skips, and OnLoadData.isAvailable returns false.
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
     * Records which of the three filter tabs is highlighted. Selections call clearTabStatus and
     * then set one flag, so at most one is true afterwards. Area starts checked, and mAreaChecked
     * also decides whether level-1 results are cached.
     */
    private class TabManager {
        private boolean mAreaChecked = true;
        private boolean mSubwayChecked;
        private boolean mMoreChecked;

        public TabManager() {

        }

        /**
         * 清理选中状态
         */
        public void clearTabStatus() {
            mAreaChecked = false;
            mSubwayChecked = false;
            mMoreChecked = false;
        }
    }


    /**
     * Owns the three tab buttons. Only the area tab changes tab state on click; the subway and
     * more tabs open dialogs, and their flags change only when a choice is confirmed there.
     */
    private class HouseMapSearchView implements View.OnClickListener {

        private Button mAreaBtn;
        private Button mSubwayBtn;
        private Button mMoreBtn;

        public HouseMapSearchView() {
            initView();
        }

        private void initView() {
            mAreaBtn = (Button) TenantMainActivity.findViewByID(mainView, R.id.areaBtn);
            mSubwayBtn = (Button) TenantMainActivity.findViewByID(mainView, R.id.subwayBtn);
            mMoreBtn = (Button) TenantMainActivity.findViewByID(mainView, R.id.moreBtn);

            mAreaBtn.setOnClickListener(this);
            mSubwayBtn.setOnClickListener(this);
            mMoreBtn.setOnClickListener(this);

            // Paints the initial state, which needs mTabManger to exist already.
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
         * Resets all map filters and the subway list positions, drops the level-1 cache, leaves
         * follow mode (the FOLLOWING argument gives NORMAL) and flies back to the city centre at
         * level 1. The status-change finish then reloads the districts without filters.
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
            onSelectSubway();
        }

        private void moreTabSelected() {
            onSelectMore();
        }

        // 当选中或取消tab时，刷新表现
        private void notityTabCheckedStatus() {

            // Each button gets its pressed drawable when its flag is set and its normal one
            // otherwise, so calling this after any flag change brings all three in line.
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
     * Wires the search box to SearchActivity and the list switch to HouseListActivity; neither
     * intent carries extras.
     */
    private class HouseMapSearchSupportBar {

        private View mSearch;
        private View mHouseList;

        public HouseMapSearchSupportBar() {
            mSearch = TenantMainActivity.findViewByID(mainView, R.id.searchEdit);
            mSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(
                            activity, SearchActivity.class));
                }
            });

            mHouseList = TenantMainActivity.findViewByID(mainView, R.id.switchToLandlord);
            mHouseList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(
                            activity, HouseListActivity.class));
                }
            });
        }
    }

    /**
     * Opens the more-filters dialog. Picks are written into mSearchOptions as the user taps, but
     * they reach the map only on OK. Closing the dialog any other way keeps the picks in
     * mSearchOptions without searching.
     */
    private void onSelectMore() {
        FreeDialog dialog = new FreeDialog(activity, R.layout.house_map_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = (ListView) findViewByID(R.id.listParent);
                ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                final SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                    @Override
                    public void onOptionsMoreSelected(int parent, int child) {
                        Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                        // parent is the row of ParentAdapter (0 type, 1 rooms, 2 rent) and child
                        // is the index in that row's list, where 0 means no limit. Any other
                        // parent throws.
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

                Button resetBtn = (Button) findViewByID(R.id.resetBtn);
                Button okBtn = (Button) findViewByID(R.id.okBtn);
                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset zeroes the three indices and returns both lists to the first kind,
                        // with 不限 checked.
                        mSearchOptions.resetMoreOptions();
                        selector.resetAdapterData();
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                        System.out.println("房屋类型：" + mSearchOptions.getPropertyType()
                                + ",户型：" + mSearchOptions.getQueryRoom() + ",租金：" + mSearchOptions.getQueryPrice());

                        // 更多
                        LatLng latlng = mBaiduMap.getMapStatus().target;
                        // The type index becomes the int filter; for example, 住宅 at index 1 gives
                        // "1" and then 1. With no choice, -1 is kept.
                        int potype = -1;
                        if (mSearchOptions.getPropertyType() != null) {
                            potype = Integer.parseInt(mSearchOptions.getPropertyType());
                        }
                        mTabManger.clearTabStatus();
                        mTabManger.mMoreChecked = true;
                        mHouseMapSearchView.notityTabCheckedStatus();
                        // A level of -1 is treated as 3, so setMapZoom still moves to a valid
                        // zoom.
                        int maplevel = getMapLevel();
                        if (maplevel == -1) {
                            maplevel = 3;
                        }
                        mPrice = mSearchOptions.getQueryPrice();
                        mRoom = mSearchOptions.getQueryRoom();
                        mType = potype;
                        // Asks the next applied response to show the loading text, and a toast if
                        // nothing is found.
                        isShowMessage = true;
                        // At level 1 the cache is dropped and data is fetched directly. At other
                        // levels the camera snaps to the level's entry zoom at the same centre,
                        // and the status-change finish sends the filtered request.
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
     * Two-column picker: the parent rows are the filter kinds and the children are the values of
     * the checked kind. Checked positions live in the adapters, and chosen values live in
     * mSearchOptions.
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

            int childPositionChecked;

            // Opens on the first kind with a non-zero choice, in the order type, rooms, rent; with
            // none it opens on type with 不限 checked. For example, mQueryRoom 2 with mMoneyIndex 3
            // opens on rooms with 二居 checked.
            mParentAdapter = new ParentAdapter();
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

            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    int childPositionChecked;

                    // A new child adapter is built for each parent tap, with the value saved for
                    // that kind checked.
                    mChildrenAdapter = new ChildrenAdapter(position);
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
                    // Both the adapter's checked row and the listener are updated; the listener
                    // must be set before the first tap, which onSelectMore does right after
                    // construction.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Returns to the type column with 不限 checked; the values themselves are cleared by
         * resetMoreOptions.
         */
        private void resetAdapterData() {
            mParentAdapter.setPositionChecked(0);
            mChildrenAdapter = new ChildrenAdapter(0);
            mChildrenAdapter.setPositionChecked(0);
            mListChildren.setAdapter(mChildrenAdapter);
        }

        /**
         * Value list for one filter kind. In each list index 0 is 不限, and the order must match the
         * getters in SearchOptions that turn these indices into request strings.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);

                if (parentPosition == 0) {
                    addAll("不限", "住宅", "公寓", "别墅");
                } else if (parentPosition == 1) {
                    addAll("不限", "一居", "二居", "三居", "四居", "五居", "五居以上");
                } else if (parentPosition == 2) {
                    // Rent ranges depend on the type and city at the moment the list is built.
                    // Villas (type 3) get higher bands, with separate bands for 北京 and 上海,
                    // matching getQueryPrice.
                    String cityName = mData.getCitySelected();
                    if (mSearchOptions.mPropertyType == 3) {
                        if ("北京".equals(cityName) || "上海".equals(cityName)) {
                            addAll("不限", "5000元以下", "5000-12000元", "12000-20000元", "20000-30000元", "30000元以上");
                        } else {
                            addAll("不限", "5000元以下", "5000-8000元", "8000-12000元", "12000-18000元", "18000元以上");
                        }
                    } else {
                        addAll("不限", "1500元以下", "1500-3000元", "3000-5000元", "5000-8000元", "8000元以上");
                    }
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parentPosition);
                }
            }

            /**
             * Redraws only when the checked row actually changes.
             */
            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Row views are reused, and the holder is stored under the R.id.text tag key.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition;
                if (position == mPositionChecked) {
                    isCheckedPosition = true;
                } else {
                    isCheckedPosition = false;
                }


                // The checked row gets the highlight background and the tick; other rows get the
                // normal background and no tick.
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);

                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);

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

        /**
         * Fixed list of three kinds; their positions 0, 1 and 2 are the parent values that the
         * selection listener and ChildrenAdapter expect.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);

                addAll("房屋类型", "户型", "租金");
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
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition;
                if (position == getPositionChecked()) {
                    isCheckedPosition = true;
                } else {
                    isCheckedPosition = false;
                }


                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position));

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }
    }

    /**
     * Receives each (kind, value index) pick from SearchOptionsMoreSelector.
     */
    private interface OnOptionsMoreSelectedListener {
        public void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Holds filter choices as list indices, plus the subway selection. The getters turn indices
     * into the strings the APIs take, returning null for no filter.
     */
    private class SearchOptions {

        private List<SubwayData.SubwayInfo> mSubwayLineList;
        private List<SubwayData.SubwayInfo> mSubwayStationList;
        private int mPropertyType;
        private int mQueryRoom;
        private int mMoneyIndex;
        /**
         * Positions in the subway line and station lists of the last picked station, -1 when none;
         * they are used to restore the dialog.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mSubwayStationId;
        private MainData mData = (MainData) MainData.getInstance();
        private SubwayData mSubwayData = mData.getSubwayData();

        /**
         * Re-queries the lines of the selected city on every call and never returns null, because
         * a missing list becomes an empty one.
         */
        private List<SubwayData.SubwayInfo> getSubwayLineList() {
            mSubwayLineList = mSubwayData.getCityLines(mData.getCitySelectedId());
            return mSubwayLineList != null ? mSubwayLineList : (mSubwayLineList = new ArrayList<SubwayData.SubwayInfo>());
        }

        /**
         * Returns the line id as text for a valid position, and null for a position outside the
         * list.
         */
        private String getSubwayLineId(int position) {
            return (position >= 0 && position < getSubwayLineList().size()) ? getSubwayLineList().get(position).i + "" : null;
        }

        /**
         * Also keeps the returned list in mSubwayStationList, which the station click reads, so
         * the list fetched last must be the one the station adapter shows.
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
         * Index 0 gives null, and any other index gives its decimal text; for example, 3 gives
         * "3".
         */
        public String getPropertyType() {
            return mPropertyType > 0 ? String.valueOf(mPropertyType) : null;
        }

        /**
         * Returns a "min,max" room range. 0 or less gives null, 1 to 5 give an exact range such as
         * "2,2", 6 (五居以上) gives the open range "5,", and anything above 6 throws.
         */
        public String getQueryRoom() {
            String room;
            if (mQueryRoom <= 0) {
                room = null;
            } else if (mQueryRoom == 6) {
                room = "5,";
            } else if (mQueryRoom > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                room = mQueryRoom + "," + mQueryRoom;
            }
            return room;
        }

        /**
         * Builds a "min,max" rent range from mMoneyIndex, using the same bands ChildrenAdapter
         * lists. Index 0 gives null, an open top band ends with a comma, and an index above 5
         * throws. For example, type 1 with index 3 gives "3000,5000", and a villa in 北京 with index
         * 5 gives "30000,1000000".
         */
        public String getQueryPrice() {
            String price = null;
            // Reads the outer mSearchOptions, which is this same object because SearchOptions is
            // created only once, in onViewCreated.
            if (mSearchOptions.mPropertyType == 3) {
                String cityName = mData.getCitySelected();
                if ("北京".equals(cityName) || "上海".equals(cityName)) {
                    switch (mMoneyIndex) {
                        case 0:
                            break;
                        case 1:
                            price = "0,5000";
                            break;
                        case 2:
                            price = "5000,12000";
                            break;
                        case 3:
                            price = "12000,20000";
                            break;
                        case 4:
                            price = "20000,30000";
                            break;
                        case 5:
                            price = "30000,1000000";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                } else {
                    switch (mMoneyIndex) {
                        case 0:
                            break;
                        case 1:
                            price = "0,5000";
                            break;
                        case 2:
                            price = "5000,8000";
                            break;
                        case 3:
                            price = "8000,12000";
                            break;
                        case 4:
                            price = "12000,18000";
                            break;
                        case 5:
                            price = "18000,";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                }
            } else {
                switch (mMoneyIndex) {
                    case 0:
                        break;
                    case 1:
                        price = "0,1500";
                        break;
                    case 2:
                        price = "1500,3000";
                        break;
                    case 3:
                        price = "3000,5000";
                        break;
                    case 4:
                        price = "5000,8000";
                        break;
                    case 5:
                        price = "8000,";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }

            return price;
        }
    }

    /**
     * Opens the subway picker, or only shows a toast when the selected city has no lines.
     */
    private void onSelectSubway() {
        if (mSearchOptions.getSubwayLineList() == null || mSearchOptions.getSubwayLineList().size() == 0) {
            ToastUtil.showShort("该城市暂无地铁");
            return;
        }
        FreeDialog dialog = new FreeDialog(activity, R.layout.house_list_dialog_search_option_more) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                ListView listParent = (ListView) findViewByID(R.id.listParent);
                ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(listParent, listChildren);
                selector.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                    @Override
                    public void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo) {
                        // Picking a station closes the dialog, marks the subway tab and zooms to
                        // level 3 on the station. The search itself runs when that animation
                        // finishes.
                        dismiss();
                        mSearchOptions.mSubwayStationId = subInfo.i;
                        mTabManger.clearTabStatus();
                        mTabManger.mSubwayChecked = true;
                        mHouseMapSearchView.notityTabCheckedStatus();
                        LatLng latlng = subInfo.getLocation();
                        isShowMessage = true;
                        setMapLocationStatus(MyLocationConfiguration.LocationMode.FOLLOWING);
                        setMapZoom(3, latlng);
                    }
                });

                // Scrolls both lists to the previously chosen line and station, if there is one.
                if (mSearchOptions.mSubwayChildrenPosition != -1) {
                    listParent.setSelection(mSearchOptions.mSubwayParentPosition);
                    listChildren.setSelection(mSearchOptions.mSubwayChildrenPosition);
                }
            }
        };

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Line and station picker. Unlike the more-filters picker, it writes to mSearchOptions only
     * when a station is tapped.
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

            int childPositionChecked;

            mParentAdapter = new ParentAdapter();
            if(mSearchOptions.mSubwayStationId > 0 && mSearchOptions.mSubwayChildrenPosition >= 0){
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            }else{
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
                    // Switching line rebuilds the station list with nothing checked.
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    mChildrenAdapter.setPositionChecked(-1);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    // Saves both positions for the next opening, then hands over the station taken
                    // from mSubwayStationList, which the current adapter filled for this line when
                    // it was built.
                    mSearchOptions.mSubwayParentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayChildrenPosition = position;
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));
                }
            });
        }

        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Stations of the line at parentPosition; building this adapter refreshes
         * mSearchOptions.mSubwayStationList.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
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
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition;
                if (position == mPositionChecked) {
                    isCheckedPosition = true;
                } else {
                    isCheckedPosition = false;
                }

                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);

                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);

                    // Unchecked rows keep the tick's space (INVISIBLE), unlike the more-filters
                    // list, which removes it.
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

        /**
         * Lines of the selected city, as loaded when the dialog opens.
         */
        private class ParentAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);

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
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);

                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition;
                if (position == getPositionChecked()) {
                    isCheckedPosition = true;
                } else {
                    isCheckedPosition = false;
                }


                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position).n);

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }
    }

    /**
     * Receives the station picked in SearchOptionsSubwaySelector.
     */
    private interface OnOptionsSubwaySelectedListener {
        public void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo);
    }

    /**
     * Handles the community detail response. An exception or a missing result only shows a toast
     * and leaves the placeholder price; otherwise the average price is shown, so 3500 gives
     * 均价3500元/月.
     */
    private void onShowDetailEnd(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (exception != null) {
            Toast.makeText(activity, "房源详情加载失败", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        } else {
            SearchAutoCompleteInfo house = null;
            if (result != null && result.getEntity() != null) {
                house = result.getEntity().result;
            }
            if (house == null) {
                Toast.makeText(activity, "小区信息加载失败", Toast.LENGTH_SHORT).show();
            } else {
                mVill_one_price.setText("均价" + house.houseAvePrice + "元/月");
            }
        }
    }

    /**
     * Forwards only the end of the detail request, and only while the screen still exists.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<SearchAutoCompleteInfo> {

        private WeakReference<HouseMapSearch> mActivity;

        public DetailCallback(HouseMapSearch activity) {
            mActivity = new WeakReference<HouseMapSearch>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearch activity = mActivity.get();
        }

        @Override
        protected void onShowProgress(ApiResponse<SearchAutoCompleteInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearch activity = mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SearchAutoCompleteInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseMapSearch activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    /**
     * Requests details of the community in mVallageID, which must be set first, as the marker
     * click does.
     */
    private void loadVallageData() {
        VillageDetailsApi api = new VillageDetailsApi(activity);
        api.setVillageId(mVallageID);
        api.execute(new DetailCallback(HouseMapSearch.this));
    }

    /**
     * One page request of the community house list. Each instance runs once and reports its page
     * size and number with every callback, so the receiver can drop pages it no longer wants.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {

        /**
         * Callbacks carry the loader's page size and number so the receiver can match replies to
         * requests.
         */
        public static interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Static, so it is shared by all loaders: each new loader overwrites it, and only the
         * newest loader's isAvailable returns true.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseMapSearch> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;

        private boolean mHasExecute;

        public HouseListLoader(OnHouseListLoadListener listener, HouseMapSearch activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<HouseMapSearch>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Newest loader only, and only while both the screen and the listener are alive.
            return mLoadTag == mLoadTagPrivate && mActivityRef.get() != null && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, String cityId, SearchXiaoQuOptions options) {
            // A loader is single-use; a second load throws IllegalAccessError.
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseMapSearch activity = mActivityRef.get();
            if (activity != null) {

                HouseListApi api = new HouseListApi(this);
                api.setCityId(cityId);
                // Start is sent as the page number; for example, page 2 of size 10 sends start "2"
                // and rows "10".
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));

                api.setVillageId(mActivityRef.get().mVallageID);
                api.setQueryPrice(activity.mPrice);
                api.setQueryRoom(activity.mRoom);
                // -1 becomes the empty string, so -1 gives "" and 3 gives "3".
                api.setPropertyType((activity.mType + "").replace("-1", ""));

                // Extra list filters come from SearchXiaoQuOptions; with their indices at 0, each
                // getter returns null.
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
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Paging state for the community house list. Each page request makes a new HouseListLoader,
     * and results come back through the listener methods into ListContent. mPageNo is the page
     * currently wanted, which ListContent uses to drop stale replies.
     */
    private class SearchXiaoQuOptions implements HouseListLoader.OnHouseListLoadListener {

        private final int mPageSize;
        private int mPageCount;
        private int mPageNo = 1;

        private int mFloorIndex;
        private int mRenovationIndex;
        private int mFeaturesIndex;

        private int mOrderIndex;
        private int mRentTypeIndex;

        private SearchXiaoQuOptions() {
            mPageCount = -1;
            mPageSize = 10;
            mPageNo = 1;
        }

        /**
         * The page count is the ceiling of totalSize / 10: 23 gives 3 pages, 20 gives 2 and 0
         * gives 0. More pages exist while the count exceeds the current page. A reply for another
         * page or size throws instead.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMorePage = mPageCount > mPageNo;

            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Entry point for a tapped community: page 1 of its houses plus its details.
         */
        private synchronized void loadPage() {
            loadFirstPage();
            loadVallageData();
        }

        /**
         * Resets the page count so that loadNextPage refuses until page 1 has reported its total.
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

        private synchronized void loadNextPage() {
            // Needs a known total and a page left. With 3 pages and page 2 loaded, page 3 is
            // requested; on page 3 only a toast appears.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(activity, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses a fresh loader for each request, which also makes earlier loaders stale.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, HouseMapSearch.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), HouseMapSearch.this.mXiaoQuSearchOptions);
        }

        /**
         * Index 0 gives null, indices 1 to 3 give "0" to "2", and anything else throws.
         */
        public String getQueryFloor() {
            String floor;
            switch (mFloorIndex) {
                case 0:
                    floor = null;
                    break;
                case 1:
                    floor = "0";
                    break;
                case 2:
                    floor = "1";
                    break;
                case 3:
                    floor = "2";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
            }
            return floor;
        }

        /**
         * Index 3 sorts by price descending and index 2 by update time ascending; other indices
         * send neither.
         */
        public String getOrderPrice() {
            return mOrderIndex == 3 ? "desc" : null;
        }

        public String getOrderTime() {
            return mOrderIndex == 2 ? "asc" : null;
        }

        /**
         * A non-zero index i is looked up in HouseUtil with i - 1, and the first id of the result
         * is sent. getRentType and getRenovation below use the same scheme.
         */
        public String getFeatures() {
            String features;
            if (mFeaturesIndex <= 0) {
                features = null;
            } else {
                int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                features = String.valueOf(ids[0]);
            }
            return features;
        }

        public String getRentType() {
            String rentType;
            if (mRentTypeIndex <= 0) {
                rentType = null;
            } else {
                int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
                rentType = String.valueOf(ids[0]);
            }
            return rentType;
        }

        public String getRenovation() {
            String decoration;
            if (mRenovationIndex <= 0) {
                decoration = null;
            } else {
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                decoration = String.valueOf(ids[0]);
            }
            return decoration;
        }

        /**
         * Each listener method logs, prints any exception and hands over to ListContent with the
         * page numbers unchanged.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Bottom-panel house list: a swipe-refresh layout around a ListView, with mSwipeAdapter
     * tracking load-more state for the rows mAdapter provides. Page results arrive through the
     * onApi methods from SearchXiaoQuOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {

            mAnimRefreshShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(activity, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) TenantMainActivity.findViewByID(mainView, R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) TenantMainActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) TenantMainActivity.findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            // The ListView is given mAdapter itself. mSwipeAdapter wraps it and receives each
            // drawn row position from getView, as well as the has-more and loading flags.
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Progress must be a SocketApiProgressInfo from either the request or the response
            // side; anything else throws.
            int progress = ((SocketApiProgressInfo) progressInfo).getProgressPercentInt();
            if (((SocketApiProgressInfo) progressInfo).getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {

            } else if (((SocketApiProgressInfo) progressInfo).getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {

            } else {
                throw new IllegalAccessError("error progress from " + ((SocketApiProgressInfo) progressInfo).getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Loading layout follows only the first page; a failed first page clears the rows
            // and shows the failure.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    mAdapter.clear();
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            // Handles only a 10-row reply for the page currently wanted. A reply for an older
            // page, such as page 2 arriving after a tap restarted at page 1, is ignored apart from
            // the loading status above.
            if (10 == pageSize && mXiaoQuSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                Page<House> page = null;
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }
                try {
                    if (page != null) {
                        // The total is parsed from page.sum before the rows are used. A non-number
                        // or a page mismatch lands in the catch and shows the failure toast.
                        mXiaoQuSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // Page 1 replaces the list; later pages append.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }

                        List<House> list = page.list;
                        int size = 0;
                        if (list != null) {
                            size = list.size();
                        }
                        if (size > 0) {
                            mAdapter.addAll(list);
                            // The panel's house count uses the server total, not the number of
                            // rows received.
                            mVill_num.setText(result.getEntity().result.sum + "套房源");
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(activity, "没有找到更多房源", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A failed later page rolls mPageNo back, so the next load-more asks for
                        // the same page again.
                        if (pageNo > 1) {
                            mXiaoQuSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            // Swipe load-more asks for the next page; loadNextPage shows a toast when none is
            // left.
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
            // Reloads from page 1. Pull-to-refresh is turned off in onViewCreated, so this runs
            // only if it is enabled again.
            mXiaoQuSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked House's houseId is passed to the detail screen under "house_id".
            House item = (House) parent.getAdapter().getItem(position);
            Intent intent = new Intent(activity, HouseDetailActivity.class);
            intent.putExtra("house_id", item.houseId);
            activity.startActivity(intent);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter() {
                super(activity, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Every drawn position is reported to the swipe adapter before the row is bound.
                ListContent.this.mSwipeAdapter.getViewSwipe(position, convertView, parent);

                House item = getItem(position);

                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);

                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView,
                            R.id.image);
                    holder.title = (TextView) findViewByID(convertView,
                            R.id.title);
                    holder.price = (TextView) findViewByID(convertView,
                            R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView,
                            R.id.tip1);
                    holder.area = (TextView) findViewByID(convertView,
                            R.id.area);
                    holder.fool = (TextView) findViewByID(convertView,
                            R.id.fool);
                    holder.isModelHouse = (ImageView) findViewByID(convertView,
                            R.id.isModelHouse);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(item.title);
                try {
                    // Price is shown without decimals, so "2500.0" and "2499.6" both give 2500元/月.
                    // Text that is not a number leaves the price empty.
                    float f = Float.valueOf(item.quotedPrice);
                    String s = String.format("%.0f", f);
                    holder.price.setText(s + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }
                // The area and floor texts are hidden when HouseUtil returns them empty.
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
                // Image loading is handed to ImageLoader with this row's view, which is reused
                // between rows.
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
}
