/*
 * Loads config/searchArea.json with Gson into a SearchArea of two maps, d from city id to its
 * districts and b from district id to its business areas, and answers lookups by key. Each lookup
 * returns null for an empty id and for a key absent from the map.
 */
package com.quavozo.app.extdata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

/**
 * 用于搜索的区域数据，区县和商圈
 */
public class SearchAreaData extends ExternalSupportData implements Available {

    private static final String ASSETS_PATH = "config/searchArea.json";

    private SearchArea mSearchArea;


    public void onCreate() {
        try {
            String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
            Gson gson = new Gson();
            // The TypeToken gives Gson the full type, so the map values become List<AreaInfo>
            // rather than generic maps.
            Type type = new TypeToken<SearchArea>() {
            }.getType();
            mSearchArea = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            mSearchArea = new SearchArea();
        }

    }

    public List<AreaInfo> getDistrictByCityId(String cityId) {
        return EmptyUtil.isEmpty(cityId) ? null : mSearchArea.d.get(cityId);
    }

    public List<AreaInfo> getBusinessByDistrictId(String districtId) {
        return EmptyUtil.isEmpty(districtId) ? null : mSearchArea.b.get(districtId);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }


    public class SearchArea {
        public Map<String, List<AreaInfo>> d;

        public Map<String, List<AreaInfo>> b;
    }

    public static class AreaInfo {
        public String i;
        public String n;
    }

}
