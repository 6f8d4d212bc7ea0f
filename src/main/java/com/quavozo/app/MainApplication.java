/*
 * Fills the support base class's initSupportData step: it initialises SupportData with the
 * application context and a data class name, then AppContext.
 */
package com.quavozo.app;

import support.vx.app.SupportApplication;
import support.vx.app.SupportData;

public class MainApplication extends SupportApplication {

    public boolean mIsShowRefreshTip = false;

    @Override
    protected void initSupportData() {
        SupportData.init(getApplicationContext(), BaiduMobData.class.getName());
        AppContext.init(this);
    }

}
