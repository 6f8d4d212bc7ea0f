/*
 * Shows the result screen after a new-year rental coupon is bought. Callers start it through open,
 * which puts the order number into the intent, and onCreateSupport reads it back under the same
 * key. The share button gives ShareMessage a fixed title, message and event link. The coupon
 * button opens the coupon list and closes this screen.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.util.ShareMessage;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * The new-year rental coupon is paid: shows the order number and lets the user share the event or
 * look at the coupons.
 */
public class NewYearRentalCouponSuccessfulActivity extends SupportActivity {

    /**
     * Key used by both open and onCreateSupport; the order number only arrives if both use the
     * same key.
     */
    private static final String EXTRA_ORDER_NO = "extra_orderNo";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_new_year_rental_coupon_successful);
        new SupportBar(this).getTitle().setText("购买成功");
        String orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        TextView orderNoText = (TextView) findViewByID(R.id.orderNo);
        // A missing or empty order number leaves the text blank instead of showing the label with
        // nothing after it.
        orderNoText.setText(EmptyUtil.isEmpty(orderNo) ? "" : "订单号：" + orderNo);
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(NewYearRentalCouponSuccessfulActivity.this);
            }
        });
        findViewById(R.id.lookCouponBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewYearRentalCouponSuccessfulActivity.this, RentalCouponsInfoListActivity.class));
                // Finishing here means going back from the coupon list does not return to this
                // success screen.
                finish();
            }
        });
    }

    public static void open(Context context, String orderNo) {
        Intent intent = new Intent(context, NewYearRentalCouponSuccessfulActivity.class);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        context.startActivity(intent);
    }

    /**
     * Public and static, so it can share the event from any Context without this screen being
     * open.
     */
    public static void startShare(Context context) {
        ShareMessage share = new ShareMessage(context);
        share.setShareTitle("新年租房券");
        share.setShareMessage("新年租房券，租房立减，快来领取吧");
        share.setShareUrl(Host.NEW_YEAR_RENTAL_COUPOIN_URL);
        share.startShare();
    }
}
