/*
 * Turns a typed K-coin amount into a paid recharge in three steps. getOrderNo checks the amount
 * and the login user, stores the amount in mMoney and asks the server for an order number.
 * OrderNoCallback passes that number to pay, which starts PaymentActivity for a result.
 * onActivityResult then opens the success screen, but only for RESULT_OK under REQUEST_CODE_PAY.
 * mMoney is the state shared by these steps and feeds both the payment extras and the success
 * screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserKBRechargeApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 账户 -> 快币充值: the amount (1 元 buys 1 快币) makes a K-coin order, which PaymentActivity pays;
 * a paid order opens the recharge success screen.
 */
public class UserRechargeKBActivity extends SupportActivity {

    /**
     * Matches the payment result in onActivityResult; results with any other request code go to
     * the superclass.
     */
    private static final int REQUEST_CODE_PAY = 2223;

    private MainData mData = (MainData) MainData.getInstance();
    private EditText mRechargeMoneyEdit;
    /**
     * Set only after all checks pass and just before the order request, so pay and
     * onActivityResult see the amount that was ordered.
     */
    private String mMoney;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_recharge_kb);
        new SupportBar(this).getTitle().setText("快币充值");
        mRechargeMoneyEdit = (EditText) findViewByID(R.id.rechargeMoneyEdit);
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderNo();
            }
        });
    }

    private void getOrderNo() {
        String money = mRechargeMoneyEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(money)) {
            Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        double amount;
        // Text that is not a number becomes 0 and is refused by the same check as zero or negative
        // amounts; for example "abc" and "-5" both get the greater-than-0 toast.
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            Toast.makeText(this, "充值金额必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }
        User user = mData.getUserData().getLoginUser(true);
        if (user == null || EmptyUtil.isEmpty(user.userId)) {
            Toast.makeText(this, "登录无效，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        mMoney = money;
        UserKBRechargeApi api = new UserKBRechargeApi(this);
        api.setUserId(user.userId);
        // The trimmed text is sent as typed, not the parsed number, so "10.0" reaches the server
        // as "10.0".
        api.setPrice(money);
        api.execute(new OrderNoCallback(this));
    }

    private void pay(String orderNo) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num_string", mMoney);
        intent.putExtra("extra_payment_price_info", "快币充值" + mMoney + "个");
        intent.putExtra("extra_pay_type_kb_rechage", "1");
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled payment, stays on this screen with the amount
        // still typed.
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, RechargeSuccessfulActivity.class);
            intent.putExtra("extra_recharge_money", mMoney);
            startActivity(intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static class OrderNoCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {
        private WeakObject<UserRechargeKBActivity> mActivity;

        public OrderNoCallback(UserRechargeKBActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            UserRechargeKBActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The order number is used only when the status is 0 and the result entity is
            // non-null. An exception gives one toast and any other failure a different one;
            // neither starts a payment.
            if (result != null && result.getStatusCode() == 0 && result.getEntity().result != null) {
                activity.pay(result.getEntity().result.orderNo);
            } else if (e != null) {
                Toast.makeText(activity, "获取订单号异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "获取订单号失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
