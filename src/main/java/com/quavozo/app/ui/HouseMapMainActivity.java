/*
 * Shows the map search screen by hosting a HouseMapSearchNew built with this activity, using its
 * mainView as the content view and passing pause, resume and destroy calls on to it. open packs
 * the map position, type, property type and subway indexes into extras under the PAREMS_ keys and
 * starts the activity.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import support.vx.app.SupportActivity;

/**
 * 地图查询
 */
public class HouseMapMainActivity extends SupportActivity {

    /**
     * Created in onCreateSupport; the lifecycle methods below call it without a null check.
     */
    private HouseMapSearchNew houseMap;

    // 地图显示经纬度
    public static String PAREMS_LNG = "lng";
    public static String PAREMS_LAT = "lat";
    public static String PAREMS_TYPE = "type";
    public static String PAREMS_PROPERTYTYPE = "PropertyType";

    // 需要打开地铁
    public static String PAREMS_SUBWAYID = "subwayStationid";
    public static String PAREMS_SUBWAYINDEX = "subwayindex";

    // 需要打开地铁
    public static String PAREMS_SUBWAYCHILD = "subwaychildindex";


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        houseMap = new HouseMapSearchNew(this);
        // mainView is set as content first, and onViewCreated runs only after that view is in
        // place.
        setContentView(houseMap.mainView);
        houseMap.onViewCreated();
    }


    /**
     * 启动当前页面的Activity
     */
    public static void open(Context context, LatLng location, String type, int subWayLineindex,
                            int subWayChildindex, int subWayid, String PropertyType) {
        Intent intent = new Intent(context, HouseMapMainActivity.class);
        // Longitude and latitude are written only for a non-null location, so whoever reads the
        // extras must allow them to be absent; the other five extras are always put, as given.
        if (location != null) {

            intent.putExtra(PAREMS_LNG, location.longitude);
            intent.putExtra(PAREMS_LAT, location.latitude);
        }
        intent.putExtra(PAREMS_TYPE, type);
        intent.putExtra(PAREMS_PROPERTYTYPE, PropertyType);
        intent.putExtra(PAREMS_SUBWAYID, subWayid);
        intent.putExtra(PAREMS_SUBWAYINDEX, subWayLineindex);
        intent.putExtra(PAREMS_SUBWAYCHILD, subWayChildindex);

        context.startActivity(intent);
    }


    @Override
    protected void onPause() {
        // The map helper pauses before the activity's own onPause, and in onResume it resumes
        // before super.onResume.
        houseMap.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        houseMap.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroySupport() {
        // The map helper is destroyed before the superclass destroy logic runs.
        houseMap.onDestroy();
        super.onDestroySupport();
    }

    /**
     * The house list is closed if its footer is showing; otherwise the back press is
     * handled by the superclass.
     */
    @Override
    public void onBackPressed() {
        if (houseMap != null) {
            if (houseMap.mFootView.getVisibility() == View.VISIBLE) {
                houseMap.closeHouseList();
                return;
            }
        }
        super.onBackPressed();
    }

}
