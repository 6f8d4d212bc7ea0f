package com.quavozo.app.ui;

/**
 * 租房理财介绍: the finance introduction opened from the tenant's main screen; the same static
 * introduction list as RentalMoneyIntroductionActivity.
 */
public class TreasureIntroductionActivity extends RentalMoneyIntroductionActivity {
}
