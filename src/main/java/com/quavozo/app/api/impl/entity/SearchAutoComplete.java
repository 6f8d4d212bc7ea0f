package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * One set of autocomplete results: a list of SearchAutoCompleteInfo entries, plus sessionId and
 * sum, both kept as strings.
 */
public class SearchAutoComplete {

    public List<SearchAutoCompleteInfo> list;
    public String sessionId;
    public String sum;

    @Override
    public String toString() {
        return "SearchAutoComplete [list=" + list + ", sessionId=" + sessionId
                + ", sum=" + sum + "]";
    }
}
