package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's place-search listener: not the vendor's code; written from
 * this app's callers.
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
