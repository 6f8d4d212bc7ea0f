package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's place-detail query: not the vendor's code; written from this
 * app's callers. PoiSearch finds nothing for any query, so the query keeps nothing.
 */
public class PoiDetailSearchOption {

    public PoiDetailSearchOption poiUid(String uid) {
        return this;
    }
}
