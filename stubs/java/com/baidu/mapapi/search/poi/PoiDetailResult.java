package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's place-detail result: not the vendor's code; written from
 * this app's callers. PoiSearch finds nothing, so there is no name or address.
 */
public class PoiDetailResult extends SearchResult {

    PoiDetailResult() {
    }

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
