package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's map point of interest: not the vendor's code; written from this
 * app's callers, which only name it in OnMapClickListener. The placeholder map shows no points of
 * interest, so none is ever handed out.
 */
public class MapPoi {

    private MapPoi() {
    }
}
