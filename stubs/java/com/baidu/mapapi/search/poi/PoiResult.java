package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's place-search result: not the vendor's code; written from
 * this app's callers. PoiSearch finds nothing, so the list is empty.
 */
public class PoiResult extends SearchResult {

    private final List<PoiInfo> mAllPoi = new ArrayList<PoiInfo>();

    PoiResult() {
    }

    public List<PoiInfo> getAllPoi() {
        return mAllPoi;
    }
}
