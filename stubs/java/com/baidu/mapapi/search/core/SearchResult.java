package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's result base: not the vendor's code; written from this app's
 * callers. Tells whether a search found something.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
