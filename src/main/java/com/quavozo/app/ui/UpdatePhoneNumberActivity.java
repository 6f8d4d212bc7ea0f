/*
 * Drives a screen where the user confirms a mobile number by typing a four-character image code
 * drawn on the device, an 11-digit phone number and an SMS code requested from the server. Every
 * text change reruns UpdatePhoneNumberInfo.finish, which checks all three fields in order,
 * restyles the OK button and, only when all pass, copies them into its own fields. OK then calls
 * updatePhoneNumber. getSmsCode and updatePhoneNumber each pair their API request with a
 * tag-checking WeakAvailable and a weakly held callback that reports the result by toast. On
 * status 0 the verify callback returns the number as a result extra and closes the activity.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.PublishHouseCheckSmsCodeApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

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
 * 验证手机号界面
 */
public class UpdatePhoneNumberActivity extends SupportActivity {
    private MainData mData;
    private SupportBar mSupportBar;
    private String mSmsType;
    private UpdatePhoneNumberInfoView mUpdatePhoneNumberInfoView;
    private UpdatePhoneNumberInfo mUpdatePhoneNumberInfo;
    /**
     * Latest generated image code; stays null until the first load reaches setIvCode, and
     * isIvCodeInputOK answers false until then.
     */
    private IvCode mIvCodeInstance;
    private Context mContext;
    /**
     * Identity of the newest verify request, written by UpdatePhoneNumberApiAvailable and compared
     * by it in isAvailable.
     */
    private Object mUpdatePhoneNumberTag;

    public UpdatePhoneNumberActivity() {
        mData = (MainData)MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_update_phone_number);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_update_phone_number_title_text));
        // Null when the launching intent lacks this extra; getSmsCode then falls back to its
        // default send type.
        mSmsType = getIntent().getStringExtra("extra_yanzheng_code");
        // The view helper's constructor wires every listener and starts the first image code load;
        // its text watchers read mUpdatePhoneNumberInfo, which is assigned on the next line before
        // any typing can reach them.
        mUpdatePhoneNumberInfoView = new UpdatePhoneNumberInfoView(this);
        mUpdatePhoneNumberInfo = new UpdatePhoneNumberInfo();
    }
    //====================================================================================
    // 手机号码
    //====================================================================================
    private class UpdatePhoneNumberInfo {
        private String mIvCode;
        private String mPhoneNumber;
        private String mSmsCode;

        /**
         * Empty messages are dropped, so callers can pass a message without checking it first.
         */
        private void showToast(String msg) {
            if (!EmptyUtil.isEmpty(msg)) {
                Toast.makeText(UpdatePhoneNumberActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 设置信息
         */
        private void finish() {
            // Checks run image code, then phone, then SMS code, and the first failure toasts and
            // returns with the stored fields untouched. Example: correct image code but phone
            // "1380013800" (ten digits) hides the image, toasts the phone format error and leaves
            // the fields unchanged.
            String ivCode = mUpdatePhoneNumberInfoView.mIvCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(ivCode)) {
                showToast("校验码不能为空");
                return;
            }
            // On mismatch the image is shown again so the user can read it once more or refresh
            // it.
            if (!isIvCodeInputOK()) {
                mUpdatePhoneNumberInfoView.setIvCodeShow();
                mUpdatePhoneNumberInfo.showToast("校验码输入有误");
                return;
            }
            // Once the code matches, the image is hidden and refresh is locked, so a new code
            // cannot replace the one just matched.
            mUpdatePhoneNumberInfoView.setIvCodeHide();

            // 判断手机号码
            String phoneNumber = mUpdatePhoneNumberInfoView.mPhoneNumber.getText().toString().trim();
            if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
                showToast("手机号格式输入有误");
                return;
            }

            //验证码
            String smsCode = mUpdatePhoneNumberInfoView.mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(smsCode)) {
                showToast("验证码不能为空");
                return;
            }

            // Paints the OK button in the theme colour; the checks above must all pass before this
            // runs.
            mUpdatePhoneNumberInfoView.setButtonEnabled();

            // These fields are assigned only when every check passes; OK sends the request only
            // then.
            mIvCode = ivCode;
            mPhoneNumber = phoneNumber;
            mSmsCode = smsCode;

        }
    }

    private void updatePhoneNumber() {
        // A new Available replaces the activity's tag, so any earlier verify request still pending
        // stops being available.
        PublishHouseCheckSmsCodeApi api = new PublishHouseCheckSmsCodeApi(new UpdatePhoneNumberApiAvailable(this));
        //手机号校验
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        // Sends the values stored by the last successful finish, not the current text in the
        // fields.
        api.setMobile(mUpdatePhoneNumberInfo.mPhoneNumber);
        api.setSafeCode(mUpdatePhoneNumberInfo.mSmsCode);

        api.execute(new UpdatePhoneNumberApiCallback(this));
    }

    private class UpdatePhoneNumberInfoView {
        private EditText mIvCode;
        private EditText mPhoneNumber;
        private EditText mSmsCode;
        private ImageView mIvCodeImage;
        /**
         * True while an image code load is in flight; setIvCode clears it, and the click listener
         * ignores taps while it is set.
         */
        private boolean mIsRefresh = false;
        private View mOkBtn;
        private TextView mOkTextBtn;
        private ImageView mRefreshIvCodeImage;
        private TextView mGetSmsCodeBtnText;
        private View mGetSmsCodeBtn;


        public UpdatePhoneNumberInfoView(SupportActivity activity) {
            mIvCode = (EditText)findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (EditText)findViewByID(R.id.phoneNumberEdit);
            mSmsCode = (EditText)findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView)findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView)findViewByID(R.id.refreshCodeImage);
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        // 旋转动画
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });
            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Exactly four characters triggers full validation; any other length greys the
                    // button and shows the image again.
                    if (mIvCode.length() == 4) {
                        //校验图片验证码
                        mUpdatePhoneNumberInfo.finish();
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
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only an 11-character entry triggers validation, and the regex in finish
                    // still decides whether the format is valid.
                    if (mPhoneNumber.length() == 11) {
                        //校验手机号码
                        mUpdatePhoneNumberInfo.finish();
                    } else {//恢复button
                        setButtonUnEnabled();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mSmsCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty SMS code reruns validation; clearing it greys the button.
                    if (mSmsCode.length()>0) {
                        mUpdatePhoneNumberInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView)findViewByID(R.id.getSmsCodeBtnText);
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });

            mOkBtn = findViewByID(R.id.okBtn);
            mOkTextBtn = (TextView)findViewByID(R.id.okTextBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing mSmsCode first means a value left over from an earlier successful
                    // pass cannot trigger a send; only a pass that succeeds now sets it again.
                    mUpdatePhoneNumberInfo.mSmsCode = null;
                    mUpdatePhoneNumberInfo.finish();
                    if (mUpdatePhoneNumberInfo.mSmsCode != null) {
                        updatePhoneNumber();
                    }
                }
            });

            // Starts the first image code load and begins with the grey button style.
            loadIvCode();
            setButtonUnEnabled();
        }

        /**
         * Disables the inner text view, clears its duplicate-parent-state flag and paints mOkBtn
         * in the theme colour; mOkBtn's own click listener is not touched, so clicks still reach
         * the OK handler.
         */
        private void setButtonEnabled() {
            mOkTextBtn.setEnabled(false);
            mOkTextBtn.setClickable(false);
            mOkTextBtn.setDuplicateParentStateEnabled(false);
            mOkBtn.setBackgroundResource(R.color.color_theme);
        }

        /**
         * Re-enables the inner text view, lets it mirror its parent's state again and paints
         * mOkBtn grey.
         */
        private void setButtonUnEnabled() {
            mOkTextBtn.setEnabled(true);
            mOkTextBtn.setClickable(true);
            mOkTextBtn.setDuplicateParentStateEnabled(true);
            mOkBtn.setBackgroundResource(R.color.colorcccccc);
        }

        /**
         * Shows the image and lets the refresh icon be tapped.
         */
        private void setIvCodeShow() {
            mIvCodeImage.setVisibility(View.VISIBLE);
            mRefreshIvCodeImage.setImageResource(R.drawable.gps_refresh);
            mRefreshIvCodeImage.setClickable(true);
        }

        /**
         * Hides the image, swaps the refresh icon and makes it unclickable, which blocks new loads
         * after a match.
         */
        private void setIvCodeHide() {
            mIvCodeImage.setVisibility(View.GONE);
            mRefreshIvCodeImage.setImageResource(R.drawable.radio_btn_checked_checked);
            mRefreshIvCodeImage.setClickable(false);
        }
    }

    /**
     * Builds the image code through mHandlerBackground, then hands it to mHandlerUi after a 1000
     * ms delay, so the rotate animation runs for at least that long.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(UpdatePhoneNumberActivity.this.getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(UpdatePhoneNumberActivity.this.getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdatePhoneNumberActivity.this.setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Stores the new code, shows its bitmap, clears mIsRefresh so refresh taps work again, and
     * stops the rotate animation.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mUpdatePhoneNumberInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mUpdatePhoneNumberInfoView.mIsRefresh = false;
        mUpdatePhoneNumberInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    private boolean isIvCodeInputOK() {
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        }
        String inputText = mUpdatePhoneNumberInfoView.mIvCode.getText().toString().trim();
        // Compares the trimmed input with the generated text ignoring case, so "aB3x" matches
        // "AB3X".
        return ivCode.getText().equalsIgnoreCase(inputText);
    }

    /**
     * Identity of the newest SMS request, written and compared by GetSmsCodeApiAvailable.
     */
    private Object mGetSmsCodeTag;
    private void getSmsCode() {
        // This value is not trimmed, unlike the phone number read in finish.
        final String phoneNumber = mUpdatePhoneNumberInfoView.mPhoneNumber.getText().toString();
        if (EmptyUtil.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
            Toast.makeText(mContext, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button is disabled and the countdown started before the request is sent, so the wait
        // applies whatever the server replies.
        mUpdatePhoneNumberInfoView.mGetSmsCodeBtn.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(phoneNumber);
        // Uses the caller's send type when EmptyUtil reports it non-empty, otherwise the fixed
        // change-mobile type.
        if (!EmptyUtil.isEmpty(mSmsType)) {
            api.setSendType(mSmsType);
        }else {
            api.setSendType("CODE_CHANGE_MOBILE");
        }
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Reposts itself each second on mHandlerUi to show the remaining wait on the SMS button, then
     * re-enables it.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * 1000 * 60 * 3 = 180000 ms, the 180 seconds shown in the first label.
         */
        private final long mMaxTime = 1000 * 60 * 3;
        private long mStartTime;

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUpdatePhoneNumberInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = "(" + 180 + "秒)重新获取";
            mUpdatePhoneNumberInfoView.mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UpdatePhoneNumberActivity.this);
            long time = System.currentTimeMillis() - mStartTime;
            if (time < mMaxTime) {
                // Integer division rounds down: 65500 ms elapsed gives (180000 - 65500) / 1000 =
                // 114 seconds shown.
                long seconds = (mMaxTime - time) / 1000;
                String text = "(" + seconds + "秒)重新获取";
                mUpdatePhoneNumberInfoView.mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Time is up: no further post is made, and the button is enabled with the plain
                // retry label.
                mUpdatePhoneNumberInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUpdatePhoneNumberInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    /**
     * Each instance stamps a fresh object into the activity, so only the newest SMS request stays
     * available.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UpdatePhoneNumberActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UpdatePhoneNumberActivity activity = (UpdatePhoneNumberActivity)getObject();
                if (activity != null) {
                    // False for an older request once a newer one has replaced the activity's tag.
                    return mGetSmsCodeTag == activity.mGetSmsCodeTag;
                }
            }
            return false;
        }
    }

    /**
     * Holds the activity weakly and reports SMS request errors by toast; a reply after the
     * activity is gone does nothing.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UpdatePhoneNumberActivity> mActivity;

        public GetSmsCodeApiCallback(UpdatePhoneNumberActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UpdatePhoneNumberActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            UpdatePhoneNumberActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            // Status -501 shows a fixed string resource, 0 shows nothing, and any other status or
            // a missing response shows an error or failure toast depending on whether an exception
            // came with it.
            if (apiResponse != null && apiResponse.getStatusCode() == -501) {
                Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
            }else if(apiResponse!=null && apiResponse.getStatusCode()==0) {

            }else {
                if (e != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class UpdatePhoneNumberApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UpdatePhoneNumberActivity> mActivity;

        public UpdatePhoneNumberApiCallback(UpdatePhoneNumberActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UpdatePhoneNumberActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            UpdatePhoneNumberActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            // On status 0 the phone number stored by finish is returned with RESULT_OK under the
            // extra key before the activity closes.
            if (apiResponse!=null && apiResponse.getStatusCode()==0) {
                Intent data = new Intent();
                data.putExtra("extra_update_phone_number", activity.mUpdatePhoneNumberInfo.mPhoneNumber);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            }else if (apiResponse!=null && apiResponse.getStatusCode()==-2006) {
                //校验不通过
                Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
            }else if (apiResponse!=null && apiResponse.getStatusCode()==-2016) {
                //校验不通过
                Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
            }else {
                if (e != null) {
                    Toast.makeText(activity, "验证手机号异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "验证手机号失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same tag scheme as GetSmsCodeApiAvailable, applied to verify requests through
     * mUpdatePhoneNumberTag.
     */
    private static class UpdatePhoneNumberApiAvailable extends WeakAvailable {
        private Object mUpdatePhoneNumberTag = new Object();

        public UpdatePhoneNumberApiAvailable(UpdatePhoneNumberActivity activity) {
            super(activity);
            activity.mUpdatePhoneNumberTag = mUpdatePhoneNumberTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UpdatePhoneNumberActivity activity = (UpdatePhoneNumberActivity)getObject();
                if (activity != null) {
                    return mUpdatePhoneNumberTag == activity.mUpdatePhoneNumberTag;
                }
            }
            return false;
        }
    }

}
