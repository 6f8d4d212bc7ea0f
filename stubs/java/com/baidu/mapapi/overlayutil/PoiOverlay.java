package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map helper that shows a place-search result: not the vendor's code;
 * written from this app's callers. addToMap puts a marker on the map for each place that has a
 * location; zoomToSpan centres the map on their middle; clicking one of its markers calls
 * onPoiClick with that place's index in the result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap mBaiduMap;
    private PoiResult mPoiResult;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Integer> mIndexes = new ArrayList<Integer>();

    public PoiOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(PoiResult result) {
        mPoiResult = result;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    public void addToMap() {
        List<PoiInfo> all = mPoiResult == null ? null : mPoiResult.getAllPoi();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).location != null) {
                mMarkers.add((Marker) mBaiduMap.addOverlay(new MarkerOptions().position(all.get(i).location)
                        .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation))));
                mIndexes.add(i);
            }
        }
    }

    /**
     * Only the centre moves and the zoom is kept, whereas the SDK helper's zoomToSpan zooms so
     * that all markers fit.
     */
    public void zoomToSpan() {
        if (mMarkers.isEmpty()) {
            return;
        }
        double latitude = 0;
        double longitude = 0;
        for (Marker marker : mMarkers) {
            latitude += marker.getPosition().latitude / mMarkers.size();
            longitude += marker.getPosition().longitude / mMarkers.size();
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(latitude, longitude)).build()));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int i = mMarkers.indexOf(marker);
        return i >= 0 && onPoiClick(mIndexes.get(i));
    }
}
