package com.quavozo.app.ui;

import android.os.Bundle;

import support.vx.app.SupportBar;

/**
 * 发布东东优家出租房源: the rent-house publish form of PublishRentHouseActivity, sending the house
 * as a DongDong home house (isSVip "1", as DongDongPublishRentHouseEditActivity does on edit).
 */
public class DongDongPublishRentHouseActivity extends PublishRentHouseActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Set after super.onCreateSupport so this DongDong title is the one that shows on the
        // publish form.
        new SupportBar(this).getTitle().setText("发布东东优家房源");
    }

    @Override
    protected String getIsSVip() {
        // "1" marks the published house as a DongDong home house.
        return "1";
    }
}
