/*
 * Shows the logged-in user's account screen: the user name is filled once at creation, and the
 * money, KB and coupon balances are requested again on every resume. Each request is built in
 * selectAccountMoney with two static helpers that hold the activity only through weak references.
 * The availability helper writes a fresh tag object onto the activity, and it reports itself
 * available only while that tag is still the activity's current one. The callback writes non-empty
 * values into the three balance views, or shows a toast on error. Four of the views start other
 * screens when clicked.
 */
package com.quavozo.app.ui;

import android.content.Intent;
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

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class UserAccountActivity extends SupportActivity {
    /**
     * Shared singleton, read for the login state, the user name and the user id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mAccountMoney;
    private TextView mAccountKBMoney;
    private TextView mUserName;
    private TextView mTicketMoney;
    /**
     * Identity of the most recent request. It is overwritten by each
     * UserAccountInfoGetApiAvailable constructor and compared only by reference.
     */
    private Object mUserAccountInfoGetTag;
    private View mAccountStatementsView;
    private View mRechargeView;
    private View mWithdrawView;
    private View mPayKBBtn;
    private View mApplyBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_account);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_account_title_text));

        mAccountMoney = findViewByID(R.id.accountMoney);
        mAccountKBMoney = findViewByID(R.id.accountKBMoney);
        mUserName = findViewByID(R.id.userName);
        mTicketMoney = findViewByID(R.id.ticketMoney);

        // Written only here, unlike the balances, which are refreshed in onResume.
        mUserName.setText("账号：" + mData.getUserData().getLoginUser(false).userName);

        mRechargeView = findViewById(R.id.rechargeView);
        mRechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserRechargeActivity.class);
                startActivity(intent);
            }
        });

        mWithdrawView = findViewById(R.id.withdrawView);
        mWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserWithdrawActivity.class);
                startActivity(intent);
            }
        });

        mAccountStatementsView = findViewById(R.id.accountStatementsView);
        mAccountStatementsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserAccountStatementsActivity.class);
                startActivity(intent);
            }
        });

        mPayKBBtn = findViewById(R.id.payKBBtn);
        mPayKBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountActivity.this, UserRechargeKBActivity.class);
                startActivity(intent);
            }
        });

        mApplyBtn = findViewById(R.id.applyBtn);
        // Hidden at creation, and its click listener does nothing.
        mApplyBtn.setVisibility(View.GONE);
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the recharge, withdraw or statements screens goes through onResume, so
        // the balances are requested again each time.
        selectAccountMoney();
    }


    /**
     * With no logged-in user no request is sent, and the balance views keep whatever text they
     * had.
     */
    public void selectAccountMoney() {
        if (mData.getUserData().isUserLogin()) {
            String userID = mData.getUserData().getLoginUser(false).userId;
            // Building the availability object replaces the activity's tag, so the isAvailable
            // check of any earlier request still in flight now returns false.
            UserAccountInfoGetApi userAccountApi = new UserAccountInfoGetApi(new UserAccountInfoGetApiAvailable(this));
            userAccountApi.setUserId(userID);
            userAccountApi.execute(new UserAccountInfoGetApiCallback(this));
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the activity
     * reachable.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
        private WeakObject<UserAccountActivity> mActivity;

        public UserAccountInfoGetApiCallback(UserAccountActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserAccountActivity getUserAccountActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Loading and progress events are ignored; only onShowEnd updates the screen.
         */
        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> result, ProgressInfo
            progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // If the activity has already been collected, the result is dropped without touching
            // any view.
            UserAccountActivity activity = getUserAccountActivity();
            if (activity != null) {
                // A status code of 0 counts as success. Each of the three values is applied only
                // when it is non-empty, so an empty field leaves the previous text in place. For
                // example, currentMoney "12.50" is shown after the label as "12.50元", with the
                // number and unit in #ff9900.
                if (result != null && result.getStatusCode() == 0) {
                    String accountMoney = result.getEntity().result.currentMoney;
                    String accountKBMoney = result.getEntity().result.kBMoney;
                    String couponMoney = result.getEntity().result.couponMoney;
                    if (EmptyUtil.isEmpty(accountMoney) == false) {
                        activity.mAccountMoney.setText(Html.fromHtml("余额：<font color='#ff9900'>" +
                            accountMoney + "元</font>"));
                    }
                    if (EmptyUtil.isEmpty(accountKBMoney) == false) {
                        activity.mAccountKBMoney.setText(Html.fromHtml("快币：<font color='#ff9900'>" +
                            accountKBMoney + "个</font>"));
                    }
                    if (EmptyUtil.isEmpty(couponMoney) == false) {
                        activity.mTicketMoney.setText(Html.fromHtml("现金租房券：<font color='#ff9900'>" +
                            couponMoney + "元</font>"));
                    }
                } else if (exception != null) {
                    // Reached when the request failed with an exception.
                    Toast.makeText(activity, "获取账户余额异常", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached when the result is null or has a non-zero status but there is no
                    // exception.
                    Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        /**
         * A fresh object for each request; only its identity matters.
         */
        private Object mUserAccountInfoGetTag = new Object();

        public UserAccountInfoGetApiAvailable(UserAccountActivity activity) {
            super(activity);
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            if (super.isAvailable()) {
                UserAccountActivity activity = (UserAccountActivity) getObject();
                // Reference comparison: true only if no later request has replaced the activity's
                // tag and the weakly held activity is still present.
                isAvailable = activity != null && mUserAccountInfoGetTag == activity.mUserAccountInfoGetTag;
            }
            return isAvailable;
        }
    }
}
