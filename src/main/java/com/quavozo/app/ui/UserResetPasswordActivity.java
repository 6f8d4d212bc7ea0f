/*
 * Collects a phone number, an image code, an SMS code and a new password, and submits them in a
 * password-reset request. RegisterInfoView wires the input views so that edits rerun
 * RegisterInfo.finish, which checks every field in order and, only when all pass, stores the
 * values and paints the confirm button in the theme colour. Asking for an SMS code starts a
 * 180-second countdown alongside the request, and confirming sends ResetPasswordApi, whose
 * callback finishes the activity on status 0. A separate link passes only the phone and password
 * to VerifyEncryptedActivity, whose OK result also finishes this screen. Each request writes a
 * fresh tag onto the activity, so only the newest request of each kind stays available.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ResetPasswordApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.ToastUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;

/**
 * 找回密码
 *
 */
public class UserResetPasswordActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private RegisterInfoView mRegisterInfoView;
    private RegisterInfo mRegisterInfo;
    /**
     * Latest generated image code, null until the first background load reaches setIvCode;
     * isIvCodeInputOK treats null as a wrong entry.
     */
    private IvCode mIvCodeInstance;
    private TextView toVerifyencryped;
    /**
     * Tag of the newest SMS request, written by GetSmsCodeApiAvailable's constructor and compared
     * by identity in its isAvailable.
     */
    private Object mGetSmsCodeTag;
    /**
     * Tag of the newest reset request, handled the same way by ResetPasswordApiAvailable.
     */
    private Object mRegisterTag;
    private ImageView mDeletePassword;
    private ImageView mDisplayPassword;
    /**
     * True while the password is shown as plain text; displayPassword flips it.
     */
    private boolean mDisplayPasswordTag;
    /**
     * The activity itself; setVerClick casts it back to UserResetPasswordActivity.
     */
    private Context mContext;

    /**
     * The layout must be set before RegisterInfoView looks up its views. That constructor already
     * starts the first image-code load and sets the grey button state.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user_reset_password);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("找回密码");
        toVerifyencryped = (TextView) findViewByID(R.id.toVerifyencryped);
        mRegisterInfoView = new RegisterInfoView(this);
        mRegisterInfo = new RegisterInfo();
        setVerClick();
    }

    /**
     * A second path that checks only the trimmed phone number and the password, not the image or
     * SMS code. The trailing 1 passed to open is the request code that onActivityResult tests for.
     */
    private void setVerClick() {
        toVerifyencryped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mRegisterInfoView.mPhoneNumber.getText().toString().trim();
                if (RegexUtil.isChineseMobilePhoneNumber(number)) {
                    String password = mRegisterInfoView.mUserPassword.getText().toString().trim();
                    if (CheckInfoUtil.isPassWord(mContext, password)) {
                        // When CheckInfoUtil rejects the password, nothing more happens in this
                        // handler.
                        VerifyEncryptedActivity.open((UserResetPasswordActivity) mContext, password, number, "2", 1);
                    }
                } else {
                    ToastUtil.showShort("电话号码无效");
                }
            }
        });
    }


    /**
     * Reached only from the confirm click after RegisterInfo.finish has left a non-null password,
     * so all three stored fields come from that same passing check.
     */
    private void register() {
        // Creating the availability object first replaces mRegisterTag, so isAvailable now returns
        // false for any earlier reset request still in flight.
        ResetPasswordApi api = new ResetPasswordApi(new ResetPasswordApiAvailable(this));
        api.setMobile(mRegisterInfo.mPhoneNumber);
        api.setPassword(mRegisterInfo.mPassword);
        api.setSafeCode(mRegisterInfo.mSmsCode);
        api.execute(new ResetPasswordApiCallback(this));
    }

    /**
     * The bitmap is built on the background handler and then handed to the UI handler one second
     * later, which keeps the refresh spinner visible for at least that long.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();

                // 延迟1秒后在界面线程显示新的验证码
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Besides showing the new bitmap, this clears mIsRefresh and stops the spin animation, which
     * lets the refresh icon start another load.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mRegisterInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mRegisterInfoView.mIsRefresh = false;
        mRegisterInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * @return 图形验证用户输入是否OK
     */
    private boolean isIvCodeInputOK() {
        // Example: a generated code of "aB3x" with the input " AB3X " passes, because the input is
        // trimmed and the comparison ignores case.
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        }

        String text = mRegisterInfoView.mIvCode.getText().toString().trim();
        return ivCode.getText().equalsIgnoreCase(text);
    }

    private void getSmsCode() {
        // The number is not trimmed, so an 11-digit entry with a trailing space has length 12 and
        // is rejected.
        String username = mRegisterInfoView.mPhoneNumber.getText().toString();
        if (EmptyUtil.isEmpty(username) || username.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request is sent and is not reset by the result. The
        // button stays disabled until the counter re-enables it after 180 seconds.
        new GetSmsCodeTextCounter().restart();
        mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);

        // 获取短信验证码
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        // 设置需要发送短信的手机号
        api.setMobile(username);
        // 设置验证码发送类型
        api.setSendType("CODE_RESET_PWD");
        // 执行接口请求
        api.execute(new GetSmsCodeApiCallback(this));
    }

    //从VerifyEncryptedActivity回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with an OK result counts, which is the code setVerClick passes to
        // VerifyEncryptedActivity. The screen then reports OK to its own caller and closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            Toast.makeText(this, "密码重置成功", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 接口请求
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserResetPasswordActivity> mActivity;

        /**
         * Holds the activity only weakly, so a request that outlives the screen does not keep it
         * alive.
         */
        public GetSmsCodeApiCallback(UserResetPasswordActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserResetPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception ex, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception ex, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
            // If the activity has already been collected, the result is dropped without any toast.
            UserResetPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }

            // Status 0 means the code was sent, -501 and -2008 get their own messages, and any
            // other outcome is split by whether an exception came with it.
            if (response != null && response.getStatusCode() == 0) {
                Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show();
            } else if (response != null && response.getStatusCode() == -501) {
                Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
            } else if (response != null && response.getStatusCode() == -2008) {
                Toast.makeText(activity, "此手机号未注册", Toast.LENGTH_SHORT).show();
            } else {
                if (ex != null) {
                    Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 接口是否有效
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        /**
         * A new Object per request, so two requests never share a tag.
         */
        private Object mGetSmsCodeTag = new Object();

        /**
         * Overwrites the activity's tag, which makes this request the only current one.
         */
        public GetSmsCodeApiAvailable(UserResetPasswordActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = this.mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            // True only when the weak reference still yields the activity and that activity's tag
            // is still this request's tag.
            boolean available = super.isAvailable();
            if (!available) {
                return false;
            }
            UserResetPasswordActivity activity = (UserResetPasswordActivity) getObject();
            return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
        }
    }


    /**
     * 接口请求
     */
    private static class ResetPasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserResetPasswordActivity> mActivity;

        /**
         * Weak reference for the same reason as in GetSmsCodeApiCallback.
         */
        public ResetPasswordApiCallback(UserResetPasswordActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserResetPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception ex, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception ex, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
            UserResetPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }

            // On success the screen closes with an OK result, just as in onActivityResult.
            if (response != null && response.getStatusCode() == 0) {
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                Toast.makeText(activity, "密码重置成功", Toast.LENGTH_SHORT).show();
            } else if (response != null && response.getStatusCode() == -2006) {
                Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
                // On every failure branch the confirm button gets its theme background back and
                // the text "确认" replaces the in-progress text set by the confirm click.
                activity.mRegisterInfoView.setButtonEnabled();
                activity.mRegisterInfoView.mOkTextBtn.setText("确认");
            } else if (response != null && response.getStatusCode() == -2016) {
                Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
                activity.mRegisterInfoView.setButtonEnabled();
                activity.mRegisterInfoView.mOkTextBtn.setText("确认");
            } else if (ex != null) {
                Toast.makeText(activity, "密码重置失败", Toast.LENGTH_SHORT).show();
                activity.mRegisterInfoView.setButtonEnabled();
                activity.mRegisterInfoView.mOkTextBtn.setText("确认");
            } else {
                Toast.makeText(activity, "密码重置失败", Toast.LENGTH_SHORT).show();
                activity.mRegisterInfoView.setButtonEnabled();
                activity.mRegisterInfoView.mOkTextBtn.setText("确认");
            }

        }
    }


    /**
     * 接口是否有效
     */
    private static class ResetPasswordApiAvailable extends WeakAvailable {
        private Object mRegisterTag = new Object();

        /**
         * Overwrites mRegisterTag, so an older reset request loses availability.
         */
        public ResetPasswordApiAvailable(UserResetPasswordActivity activity) {
            super(activity);
            activity.mRegisterTag = this.mRegisterTag;
        }

        @Override
        public boolean isAvailable() {
            // Same identity check as GetSmsCodeApiAvailable, against mRegisterTag.
            boolean available = super.isAvailable();
            if (!available) {
                return false;
            }
            UserResetPasswordActivity activity = (UserResetPasswordActivity) getObject();
            return activity != null && mRegisterTag == activity.mRegisterTag;
        }
    }

    /**
     * Owns the input views and their listeners. Every listener funnels into RegisterInfo.finish or
     * one of the button-state helpers below.
     */
    private class RegisterInfoView {
        private EditText mIvCode;
        private EditText mPhoneNumber;
        private EditText mSmsCode;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private EditText mUserPassword;
        private View mOkBtn;
        private TextView mOkTextBtn;
        /**
         * Guards against overlapping image-code loads. It is set on the refresh click and cleared
         * in setIvCode.
         */
        private boolean mIsRefresh = false;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        public RegisterInfoView(SupportActivity activity) {
            mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
            mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mUserPassword = (EditText) findViewByID(R.id.userPassword);
            // These two views are stored in fields of the outer activity, not of this class.
            mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
            mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
            mDeletePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserPassword.setText("");
                }
            });
            mDisplayPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayPassword();
                }
            });
            mOkBtn = findViewByID(R.id.okBtn);
            mOkTextBtn = (TextView) findViewByID(R.id.okTextBtn);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

            // A click while a load is already running is ignored. Otherwise the icon spins until
            // setIvCode stops it.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(mContext,
                                R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });

            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Four characters triggers full validation. Anything else greys the button and
                    // shows the image again in case a correct code had hidden it.
                    if (mIvCode.length() == 4) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                        setIvCodeShow();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Exactly 11 characters runs full validation; any other length greys the
                    // button.
                    if (mPhoneNumber.length() == 11) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mSmsCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any non-empty SMS code runs full validation.
                    if (mSmsCode.length() > 0) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mUserPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The clear and show icons are visible only while the password field has text.
                    if (mUserPassword.length() != 0) {
                        mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
                        mDeletePassword.setVisibility(View.VISIBLE);
                        mDisplayPassword.setVisibility(View.VISIBLE);
                    } else {
                        mDeletePassword.setVisibility(View.GONE);
                        mDisplayPassword.setVisibility(View.GONE);
                    }
                    // Six or more characters runs full validation; a shorter password greys the
                    // button.
                    if (mUserPassword.length() >= 6) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });

            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs again on click because the fields may have changed since the
                    // last edit. A null password means some check failed.
                    mRegisterInfo.finish();
                    if (mRegisterInfo.mPassword == null) {
                        return;
                    }
                    setButtonUnEnabled();
                    mOkTextBtn.setText("正在重置密码.....");
                    register();
                }
            });

            // Loads the first image code, then starts with the grey, not-ready button state.
            loadIvCode();
            setButtonUnEnabled();
        }

        /**
         * 显示隐藏密码
         */
        private void displayPassword() {
            // Plain text shows while the tag is true. Each call switches both the transformation
            // and the icon.
            if (mDisplayPasswordTag) {
                mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mDisplayPasswordTag = false;
            } else {
                mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag = true;
                mDisplayPassword.setImageResource(R.drawable.ic_display_password);
            }
            // Puts the cursor back at the end of the trimmed text after the transformation change.
            mUserPassword.setSelection(mUserPassword.getText().toString().trim().length());
        }

        /**
         * 文字按钮不响应点击，确认按钮显示主题色
         */
        private void setButtonEnabled() {
            // Used once every check passes: the text view stops taking clicks and the confirm area
            // turns theme-coloured.
            mOkTextBtn.setEnabled(false);
            mOkTextBtn.setClickable(false);
            mOkTextBtn.setDuplicateParentStateEnabled(false);
            mOkBtn.setBackgroundResource(R.color.color_theme);
        }

        /**
         * 文字按钮响应点击，确认按钮显示灰色
         */
        private void setButtonUnEnabled() {
            // Used whenever any check fails or a request is in flight: the text view takes clicks
            // again and the confirm area turns grey.
            mOkTextBtn.setEnabled(true);
            mOkTextBtn.setClickable(true);
            mOkTextBtn.setDuplicateParentStateEnabled(true);
            mOkBtn.setBackgroundResource(R.color.colorcccccc);
        }

        /**
         * 设置验证码显示
         */
        private void setIvCodeShow() {
            // Shows the image again and makes the refresh icon clickable, so a wrong code can be
            // retried.
            mIvCodeImage.setVisibility(View.VISIBLE);
            mRefreshIvCodeImage.setImageResource(R.drawable.gps_refresh);
            mRefreshIvCodeImage.setClickable(true);
        }

        /**
         * 设置验证码隐藏
         */
        private void setIvCodeHide() {
            // Used after a correct code: the image is hidden and the refresh icon shows a
            // different drawable and stops taking clicks.
            mIvCodeImage.setVisibility(View.GONE);
            mRefreshIvCodeImage.setImageResource(R.drawable.radio_btn_checked_checked);
            mRefreshIvCodeImage.setClickable(false);
        }
    }

    /**
     * Holds the last values that passed every check, for register to send.
     */
    private class RegisterInfo {
        private String mIvCode;
        private String mPhoneNumber;
        private String mSmsCode;
        private String mPassword;

        private void finish() {
            mRegisterInfoView.setButtonUnEnabled();
            // The button is greyed and the password cleared first, so any early return leaves the
            // not-ready state that the confirm click detects through the null password.
            mPassword = null;

            String ivCode = mRegisterInfoView.mIvCode.getText().toString().trim();
            // An empty image code returns with the image state unchanged.
            if (EmptyUtil.isEmpty(ivCode)) {
                return;
            }

            // A wrong image code shows the image again for a retry. The checks after this one run
            // only once the code matches.
            if (!isIvCodeInputOK()) {
                mRegisterInfoView.setIvCodeShow();
                return;
            }
            mRegisterInfoView.setIvCodeHide();


            String phoneNumber = mRegisterInfoView.mPhoneNumber.getText().toString().trim();
            // Each later check returns quietly, and the stored password stays cleared
            // until every check passes.
            if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
                return;
            }
            String mSmsCode = mRegisterInfoView.mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(mSmsCode)) {
                return;
            }
            String password = mRegisterInfoView.mUserPassword.getText().toString().trim();
            if (!CheckInfoUtil.isPassWord(mContext, password)) {
                return;
            }
            // Only here do the button turn theme-coloured and the fields get stored. Earlier
            // returns keep the previous field values, but mPassword stays null.
            mRegisterInfoView.setButtonEnabled();
            this.mIvCode = ivCode;
            this.mPhoneNumber = phoneNumber;
            this.mSmsCode = mSmsCode;
            mPassword = password;
        }

        private void showToast(String msg) {
            // An empty message shows no toast.
            if (!EmptyUtil.isEmpty(msg)) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drives the 180-second wait before another SMS code can be requested, ticking once per second
     * on the UI handler.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private final long mMaxTime = 3 * 60 * 1000; // 3分钟
        private long mStartTime;

        public void restart() {
            // The countdown is measured from this wall-clock start, so late handler ticks do not
            // add up to drift.
            mStartTime = System.currentTimeMillis();
            mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = "(180秒)重新获取";
            mRegisterInfoView.mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserResetPasswordActivity.this);
            // Elapsed time is measured again on every tick instead of counting ticks.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                // Example: after 1,000 ms elapsed, (180000 − 1000) / 1000 gives 179, so the text
                // reads "(179秒)重新获取". Integer division rounds down, so the last ticks show 0.
                String text = "(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取";
                mRegisterInfoView.mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Once 180,000 ms have passed, the button is enabled again and no further tick is
                // posted.
                mRegisterInfoView.mGetSmsCodeBtn.setEnabled(true);
                mRegisterInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }
}
