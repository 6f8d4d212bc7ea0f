/*
 * Holds one entry's selections as public mutable fields with no behaviour, so any code holding a
 * reference can read or change them.
 */
package com.quavozo.app.api.impl;

import java.util.ArrayList;

public class BuyAdDetail {
    public int room;
    public String cityName;
    public String cityId;
    public String distinctName;
    public String dinstinctId;
    public String subwayName;
    public String subwayId;
    public String priceRange;
    /**
     * Null until assigned; no list is created here.
     */
    public ArrayList<String> applyDates;
    public int position;
    public int itemPosition;
    public int index;
}
