package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 网络经纪人介绍: opened from the tenant's main screen and the landlord's house list; the network
 * broker introduction of BrokersIntroductionActivity.
 */
public class BrokerIntroduceNetActivity extends BrokersIntroductionActivity {

    public static void open(Activity activity) {
        // This adds only the entry point. All content and behaviour come from
        // BrokersIntroductionActivity.
        activity.startActivity(new Intent(activity, BrokerIntroduceNetActivity.class));
    }
}
