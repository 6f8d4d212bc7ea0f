/*
 * Holds one subway station record (line id, name, station id and a "lat,lng" text) and turns that
 * text into a map LatLng.
 */
package com.quavozo.app.util.area;

import com.baidu.mapapi.model.LatLng;

import support.vx.util.EmptyUtil;

/**
 * 地铁的各种信息
 */
public class SubWayEntry {

    //线路id
    public int fid;

    //名称
    public String n;
    //站点id
    public int i;
    //30.643636,104.100567
    public String p; //纬度 经度


    public LatLng getLocation() {
        LatLng lat = new LatLng(0.0f, 0.0f);
        // An empty p gives (0, 0), and "30.643636,104.100567" gives latitude 30.643636 and
        // longitude 104.100567.
        if (!EmptyUtil.isEmpty(p)) {
            lat = new LatLng(Double.parseDouble(p.split(",")[0]), Double.parseDouble(p.split(",")[1]));
        }
        return lat;

    }

}
