package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's address-to-point result: not the vendor's code; written from
 * this app's callers, which only name it in their listeners (no caller asks for a point by
 * address).
 */
public class GeoCodeResult extends SearchResult {

    private GeoCodeResult() {
    }
}
