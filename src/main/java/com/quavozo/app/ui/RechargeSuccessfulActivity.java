/*
 * Confirms a finished recharge. It shows the amount passed in the launching intent together with
 * the account balance fetched from the server, and offers a dialer shortcut and a link to the
 * account statements. selectAccountMoney builds the request with a WeakAvailable that ties it to
 * this activity through a fresh tag object, and with a UiCallback that holds the activity weakly.
 * onShowEnd fills the info text only when the request returns status 0 with a non-empty balance;
 * on a failed request it shows a toast.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserAccountInfoGetApi;
import com.quavozo.app.api.impl.entity.UserAccountInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RechargeSuccessfulActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private String mRechargeMoney;//充值金额
    private String mBalanceStr; //账户余额
    private TextView mRechargeInfoText; //关于充值的事情的详细描述
    private View mCallBtn; //客服电话按钮
    /**
     * Tag of the latest balance request. Each UserAccountInfoGetApiAvailable replaces it, and only
     * the one whose tag matches counts as available.
     */
    private Object mUserAccountInfoGetTag;
    private View mUserAccountInfoView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The amount is kept as the string received and shown without any formatting.
        mRechargeMoney = getIntent().getStringExtra("extra_recharge_money");

        setContentView(R.layout.activity_recharge_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("充值成功");

        mUserAccountInfoView = findViewById(R.id.userAccountInfoBtn);
        mUserAccountInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeSuccessfulActivity.this,
                        UserAccountStatementsActivity.class);
                startActivity(intent);
                // Finishing here means going back from the statements screen does not return to
                // this confirmation.
                finish();
            }
        });

        //获取账户余额
        selectAccountMoney();

        mRechargeInfoText = (TextView) findViewByID(R.id.rechargeInfoText);
        mCallBtn = findViewById(R.id.callBtn);
        mCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取账户信息（账户余额）
     */
    public void selectAccountMoney() {
        UserAccountInfoGetApi api = new UserAccountInfoGetApi(
                new UserAccountInfoGetApiAvailable(this));
        // The balance is requested for the currently logged-in user's id.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new UserAccountInfoGetApiCallback(this));
    }

    /**
     * Holds the activity through a WeakObject, so a pending request does not keep a closed screen
     * alive. The loading and progress hooks do nothing; only the end of the request is handled.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback
            .UiCallback<UserAccountInfo> {
        private WeakObject<RechargeSuccessfulActivity> mActivity;

        public UserAccountInfoGetApiCallback(RechargeSuccessfulActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RechargeSuccessfulActivity getRechargeSuccessfulActivity() {
            // Returns null once the activity reference has been cleared.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            final RechargeSuccessfulActivity activity = getRechargeSuccessfulActivity();
            // If the activity is gone, the result is dropped without any message.
            if (activity != null) {
                // Status 0 means success. Any other status, or a null result, falls through to the
                // toasts.
                if (result != null && result.getStatusCode() == 0) {
                    String money = result.getEntity().result.currentMoney;
                    // An empty balance leaves the info text as the layout set it, with no toast.
                    if (!EmptyUtil.isEmpty(money)) {
                        activity.mBalanceStr = money;
                        // Example: recharge "100" and balance "350" give "已成功充值100元" and
                        // "账户余额：350元", with both amounts bold in #FF9B9B, preceded by the time
                        // from getTime().
                        activity.mRechargeInfoText.setText(Html.fromHtml("您在" + activity.getTime() + " 已成功充值" +
                                "<b><font color='#FF9B9B'>" +
                                activity
                                        .mRechargeMoney
                                + "元</font></b>" + "\n账户余额：" +
                                "<b><font color='#FF9B9B'>" +
                                activity
                                        .mBalanceStr
                                + "元</font></b>"));
                    }
                } else {
                    // A request that ended with an exception gets its own message, so the user can
                    // tell an error from a plain failure.
                    if (exception != null) {
                        Toast.makeText(activity, "获取账户余额异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取账户余额失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Availability guard for the balance request. It is true only while the base weak check passes
     * and this guard is still the activity's newest one.
     */
    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        private Object mUserAccountInfoGetTag;

        public UserAccountInfoGetApiAvailable(RechargeSuccessfulActivity activity) {
            super(activity);
            // A new object is created per request and stored on the activity, so creating a later
            // request makes every earlier guard report unavailable.
            mUserAccountInfoGetTag = new Object();
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                RechargeSuccessfulActivity activity = (RechargeSuccessfulActivity) getObject();
                // Reference equality is the point here: only the identical tag object matches.
                if (activity != null && mUserAccountInfoGetTag == activity
                        .mUserAccountInfoGetTag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Formats the current device time to the minute in the default time zone. It is called when
     * the balance arrives, so it is the time of that response, not of the recharge itself.
     */
    private String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }
}
