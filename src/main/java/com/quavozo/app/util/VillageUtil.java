/*
 * Parses a search suggestion's lat and lng strings into {lat, lng}, returning null if either is
 * missing or unparsable.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;

public class VillageUtil {

    public static double[] getGps(SearchAutoCompleteInfo village) {
        double[] ds = null;
        try {
            double lat = Double.valueOf(village.lat);
            double lng = Double.valueOf(village.lng);
            ds = new double[]{lat, lng};
        } catch (Exception e) {

        }
        return ds;
    }

}
