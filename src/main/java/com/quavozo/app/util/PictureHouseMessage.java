/*
 * Holds the shared MainData singleton, which the constructor fetches and casts; the class does
 * nothing else.
 */
package com.quavozo.app.util;

import com.quavozo.app.MainData;

import support.vx.app.SupportActivity;

public class PictureHouseMessage {
    private SupportActivity mActivity;
    private MainData mData;

    public PictureHouseMessage() {
        mData = (MainData) MainData.getInstance();
    }
}
