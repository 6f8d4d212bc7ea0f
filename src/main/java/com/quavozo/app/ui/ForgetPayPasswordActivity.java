/*
 * Lets a logged-in user reset the six-digit payment password with an SMS code. The phone field is
 * filled from the logged-in user and locked. Tapping the code button starts a 180-second on-screen
 * countdown and sends an SMS request, whose reply comes back to a static callback that holds the
 * activity only weakly. The confirm button checks phone, code and password, then submits the MD5
 * hash of the password together with the code. The verify button instead passes the plain password
 * to VerifyEncryptedActivity under request code 3. On success, either route sets RESULT_OK and
 * finishes.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyForgetPassWordApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;
import support.vx.util.RegexUtil;

public class ForgetPayPasswordActivity extends SupportActivity implements View.OnClickListener {

    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * Read once, when the activity object is created. Every later step uses this snapshot for the
     * mobile number and userId, and the widget code assumes it is non-null, which only the check
     * in onCreateSupport guards.
     */
    User loginUser = mainData.getUserData().getLoginUser(true);

    private EditText payPassword;
    private EditText phoneEdit;
    private TextView okTextBtn;
    private View mGetSmsCodeBtn;
    private TextView mGetSmsCodeBtnText;
    private EditText mSmsCode;
    private Context mContext;
    private ImageView mDeletePassword;
    private ImageView mDisplayPassword;
    /**
     * False means the password is masked; displayPassword flips this flag and the matching icon
     * together.
     */
    private boolean mDisplayPasswordTag;
    private TextView toVerifyencryped;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_forgetpaypassword);
        mContext = this;
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("忘记支付密码");
         /*判断是否登录*/
        if (loginUser == null) {
            // Without a logged-in user the method returns before any widget is looked up or any
            // listener is attached, so none of the click handlers below can run.
            Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
            return;
        } else {

            // findWidgets must run first, because it fills the fields that the listeners are then
            // set on.
            findWidgets();
            mGetSmsCodeBtn.setOnClickListener(this);
            okTextBtn.setOnClickListener(this);
            mDeletePassword.setOnClickListener(this);
            toVerifyencryped.setOnClickListener(this);
            mDisplayPassword.setOnClickListener(this);
        }

    }

    private void findWidgets() {
        payPassword = (EditText) findViewByID(R.id.payPassword);
        phoneEdit = (EditText) findViewByID(R.id.phoneEdit);
        mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
        mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
        okTextBtn = (TextView) findViewByID(R.id.okTextBtn);
        mSmsCode = (EditText) findViewByID(R.id.mSmsCode);
        mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
        mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
        toVerifyencryped = (TextView) findViewByID(R.id.toVerifyencryped);

        // The number comes from the logged-in user and the field is disabled, so the phone checks
        // in savePassword and onClick only ever test this stored number.
        phoneEdit.setText(loginUser.mobile);
        phoneEdit.setEnabled(false);
        payPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both icons are hidden whenever the field is empty, for example after the delete
                // icon clears it. On any non-empty text the display icon is reset to its
                // masked-state image, while mDisplayPasswordTag keeps its value.
                if (payPassword.length() == 0) {
                    mDeletePassword.setVisibility(View.GONE);
                    mDisplayPassword.setVisibility(View.GONE);
                } else {
                    mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
                    mDeletePassword.setVisibility(View.VISIBLE);
                    mDisplayPassword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /*切换密码明文显示*/
    private void displayPassword() {
        // When the flag is true the text is currently shown, so masking is restored; otherwise
        // HideReturnsTransformationMethod shows the digits as typed.
        if (mDisplayPasswordTag) {
            payPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
            mDisplayPasswordTag = false;
        } else {
            payPassword
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            mDisplayPasswordTag = true;
            mDisplayPassword.setImageResource(R.drawable.ic_display_password);
        }
        // Changing the transformation method is followed by placing the cursor at the trimmed text
        // length, which is the end for digit-only input.
        payPassword.setSelection(payPassword.getText().toString().trim().length());
    }

    /**
     * Token of the most recent SMS request; each new GetSmsCodeApiAvailable overwrites it.
     */
    private Object mGetSmsCodeTag;

    /**
     * Lets a pending SMS request check whether its reply still matters. It is available only while
     * the base check passes, the weakly held activity still exists, and its own token is still the
     * one stored on the activity. Starting a second request replaces the token, so the first
     * request then reports unavailable.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(ForgetPayPasswordActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                ForgetPayPasswordActivity activity = (ForgetPayPasswordActivity) getObject();
                if (activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static with a weak reference, so a slow reply does not keep a closed activity alive; if the
     * activity is gone when the reply arrives, nothing is shown. Status 0 shows a sent message and
     * -501 shows a string resource; otherwise the toast separates an exception from a plain
     * failure.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<ForgetPayPasswordActivity> mActivity;

        public GetSmsCodeApiCallback(ForgetPayPasswordActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private ForgetPayPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            ForgetPayPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity != null) {
                if (result != null && result.getStatusCode() == 0) {
                    Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -501) {
                    Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
                } else if (exception != null) {
                    Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * Countdown length of 180 s in milliseconds; the starting label in restart hardcodes the
         * same 180.
         */
        private final long mMaxTime = 180 * 1000;
        private long mStartTime;

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mGetSmsCodeBtn.setEnabled(false);
            String text = "(" + 180 + "秒)重新获取";
            mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            // The remaining time comes from wall-clock time rather than from counting ticks, so
            // late posts do not stretch the countdown. For example, 1.5 s after restart, (180000 -
            // 1500) / 1000 gives 178 by integer division.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                String text = "(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取";
                mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Once 180 s have passed, the button is re-enabled and no further tick is posted,
                // which ends the loop.
                mGetSmsCodeBtn.setEnabled(true);
                mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    private void getSmsCode() {
        // The countdown starts before the request is sent and the callback never re-enables the
        // button, so even after a failed request the user waits out the full 180 s before
        // retrying.
        new GetSmsCodeTextCounter().restart();
        mGetSmsCodeBtn.setEnabled(false);
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();


        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(loginUser.mobile);
        api.setSendType("CODE_SET_PAY_CODE");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Handles the reset reply. Status 0 returns RESULT_OK with an empty intent to the caller and
     * finishes. The other listed codes each map to their own message, and anything else, with or
     * without an exception, shows the same failure text.
     */
    private static class SettingPasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<ForgetPayPasswordActivity> mActivity;
        private WeakObject<TextView> supportBarRight;

        public SettingPasswordApiCallback(ForgetPayPasswordActivity activity, TextView okTextBtn) {
            mActivity = WeakObject.create(activity);
            this.supportBarRight = WeakObject.create(okTextBtn);
            setFlagShow(7);
        }

        private ForgetPayPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            ForgetPayPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity != null) {

                if (result != null && result.getStatusCode() == 0) {
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    Toast.makeText(activity, "找回支付密码成功", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -2006) {
                    Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -8) {
                    Toast.makeText(activity, "已设置支付密码", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -3056) {
                    Toast.makeText(activity, "未设置支付密码", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -2016) {
                    Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
                } else if (exception != null) {
                    Toast.makeText(activity, "找回支付密码失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "找回支付密码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /*保存支付密码*/
    private void savePassword() {

        // Checks run in the order phone, SMS code, password format. The first one that fails shows
        // its message and stops, so nothing is sent until all three pass.
        String pay = payPassword.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
            Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String safeCode = mSmsCode.getText().toString().trim();
        if (EmptyUtil.isEmpty(safeCode)) {
            Toast.makeText(mContext, "验证码为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckInfoUtil.is6Number(pay)) {
            Toast.makeText(mContext, "支付密码必须是6位数字", Toast.LENGTH_SHORT).show();
            return;
        }
        LandMoneyForgetPassWordApi api = new LandMoneyForgetPassWordApi(this, 1008);
        api.setUserId(loginUser.userId);
        // Only the MD5 hash of the six digits goes into this request, alongside the SMS code as
        // the safe code.
        api.setNewPayCode(MD5Util.md5(pay));
        api.setSafeCode(safeCode);
        api.execute(new SettingPasswordApiCallback(this, okTextBtn));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getSmsCodeBtn:
                getSmsCode();
                break;
            case R.id.displayPassword:
                displayPassword();
                break;
            case R.id.deletePassword:
                payPassword.setText("");
                break;
            case R.id.toVerifyencryped:
                // Same phone and password checks as savePassword but without an SMS code check.
                // The plain password and the stored mobile go to VerifyEncryptedActivity, whose
                // reply returns under request code 3.
                String pay = payPassword.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
                    Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CheckInfoUtil.is6Number(pay)) {
                    Toast.makeText(mContext, "支付密码必须是6位数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                VerifyEncryptedActivity.open((ForgetPayPasswordActivity)mContext, pay, loginUser.mobile, "1", 3);
                break;
            case R.id.okTextBtn:
                savePassword();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 3 counts. It ends this screen the same way a
        // successful reset reply does in SettingPasswordApiCallback.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                Toast.makeText(this, "找回支付密码成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
