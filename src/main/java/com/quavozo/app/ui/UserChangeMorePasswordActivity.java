/*
 * Password settings screen with two links that open the login-password and pay-password change
 * screens. On create it reads the login user once and asks CheckSettingPayPasswordApi about that
 * user, showing loading, success or failure in LoadingLayout. The callback holds the activity
 * weakly and passes the result to onRecommendHouseCallbackEnd, which hides the pay-password link
 * when the status code is -3056. A retry from the loading layout runs the same request again.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckSettingPayPasswordApi;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 设置密码界面
 */
public class UserChangeMorePasswordActivity extends SupportActivity implements View.OnClickListener {

    private TextView tv_change_login_password;//更改登录密码
    private TextView tv_change_pay_password;//更改支付密码
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Read once in onCreateSupport. It may be null, and loadData sends nothing in that case.
     */
    private User loginUser;
    private LoadingLayout mLoadingLayout;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("修改密码");
        // Hides the bar's save text, which this screen does not use.
        mSupportBar.getView().findViewById(R.id.saveText).setVisibility(View.GONE);
        loginUser = mData.getUserData().getLoginUser(false);
        // initView must run before loadData, because loadData sets the status on mLoadingLayout.
        initView();
        setClick();
        loadData();
    }

    private void initView() {
        tv_change_login_password = (TextView) findViewByID(R.id.tv_change_login_password);
        tv_change_pay_password = (TextView) findViewByID(R.id.tv_change_pay_password);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry sends the same request again, using the loginUser captured at creation.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override public void retry() {
                loadData();
            }
        });
    }

    private void setClick() {
        tv_change_login_password.setOnClickListener(this);
        tv_change_pay_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Click ids other than the two links do nothing.
        switch (v.getId()) {

            case R.id.tv_change_login_password://更改登录密码
                Intent mIntentChangePassword = new Intent(getContext(), UserChangePasswrodActivity.class);
                startActivity(mIntentChangePassword);
                break;
            case R.id.tv_change_pay_password://更改支付密码
                Intent mIntentForgetPaywd = new Intent(getContext(), UserChangePayPasswordActivity.class);
                startActivity(mIntentForgetPaywd);
                break;
        }

    }

    private void loadData() {

        // The status is set to loading before the user check. The request is only sent when a
        // login user was found at creation.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        CheckSettingPayPasswordApi api = new CheckSettingPayPasswordApi(this);
        if (loginUser != null) {
            api.setUserId(loginUser.userId);
            api.execute(new RecommendHouseCallback(this));
        }
    }

    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<Boolean> {

        /**
         * Weak reference, so a request still pending does not keep a closed screen alive.
         */
        private WeakReference<UserChangeMorePasswordActivity> mActivityRef;

        public RecommendHouseCallback(UserChangeMorePasswordActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(4);
        }

        private UserChangeMorePasswordActivity getMainFragment() {
            return mActivityRef.get();
        }


        @Override
        protected void onShowEnd(ApiResponse<Boolean> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            // A result carrying AppUpgradeReceivedException is dropped without updating the
            // screen.
            if (!(exception instanceof AppUpgradeReceivedException)) {
                UserChangeMorePasswordActivity activity = getMainFragment();
                if (activity != null) {
                    activity.onRecommendHouseCallbackEnd(response, exception, respFrom);
                }
            }
        }


    }

    /**
     * Any non-null response counts as a finished load, whatever its status code, so the content is
     * shown. A null response shows the failed state, which offers retry.
     */
    public void onRecommendHouseCallbackEnd(ApiResponse<Boolean> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {

        if (response != null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            Boolean mEquityInfo = null;
            int statusCode = response.getStatusCode();
            // Status -3056 maps to true and hides the pay-password link. Every other status,
            // including 0, maps to false and leaves the link as it is.
            if (statusCode == -3056) {
                mEquityInfo = true;
            } else {
                mEquityInfo = false;
            }
            updateEquityInfoUI(mEquityInfo);
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    private void updateEquityInfoUI(Boolean mEquityInfo) {
        // Only hides the link and never shows it again, so a later false result does not bring it
        // back.
        if (mEquityInfo) {
            tv_change_pay_password.setVisibility(View.GONE);
        }
    }
}
