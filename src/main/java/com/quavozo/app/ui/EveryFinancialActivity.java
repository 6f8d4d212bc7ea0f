package com.quavozo.app.ui;

/**
 * 家家理财: the finance entry of the tenant's and the landlord's main screens. It is the savings
 * plan screen RentalTreasureActivity (plan A unless the intent's "type" extra picks plan B or C).
 */
public class EveryFinancialActivity extends RentalTreasureActivity {
}
