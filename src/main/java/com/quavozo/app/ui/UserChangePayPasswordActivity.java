/*
 * Lets a logged-in user change their payment password. Two fields take the old and new password,
 * and each has an eye icon that toggles whether its text is masked. The save label is enabled only
 * while both trimmed inputs are at least six characters long. On save, both values must pass
 * CheckInfoUtil.is6Number, and then a progress dialog opens whose onCreate sends
 * ModifyPayPasswordApi with the login user's id. The callback holds the activity and the dialog
 * weakly and turns status 0, -2005 or any other result into finishing, a wrong-password toast or a
 * failure toast. A fresh tag object per request, stored on the activity, makes older requests
 * report themselves unavailable.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.graphics.Color;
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
import com.quavozo.app.api.impl.ModifyPayPasswordApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.SimpleDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.util.AvailableUtil;

public class UserChangePayPasswordActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * Shared singleton cast to MainData; changePassword reads the login user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Overwritten by every ResetPasswordApiAvailable constructor, so only the most recently built
     * availability object still matches it.
     */
    private Object mKeywordsTag;
    private ChangePasswordInfoView mChangePasswordInfoView;
    private ChangePasswordInfo mChangePasswordInfo;
    private TextView mSaveText;
    private ImageView mOpenOldPassword;
    private ImageView mOpenNewPassword;
    /**
     * Toggled by displayOldPassword: while true the next tap masks the old password, and while
     * false the next tap reveals it.
     */
    private boolean mDisplayPasswordTag = true;
    /**
     * Same role as mDisplayPasswordTag but for the new-password field, so the two fields toggle
     * independently.
     */
    private boolean mDisplayPasswordTag1 = true;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Every view the inner classes look up comes from this layout, so it must be set before
        // ChangePasswordInfoView is constructed.
        setContentView(R.layout.user_change_login_password);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("修改支付密码");
        // ChangePasswordInfo reads both EditTexts through mChangePasswordInfoView, so the view
        // object is created first.
        mChangePasswordInfoView = new ChangePasswordInfoView(this);
        mChangePasswordInfo = new ChangePasswordInfo();
    }

    /**
     * Binds the inputs, shows each eye icon only while its field has text, and re-evaluates the
     * save label on every edit by calling ChangePasswordInfo.finish.
     */
    private class ChangePasswordInfoView {
        private EditText mOldPassword;
        private EditText mNewPassword;

        public ChangePasswordInfoView(SupportActivity base) {
            // Writes the outer fields mSaveText and the two icons directly; the translucent green
            // start colour matches the disabled colour used in finish.
            mSaveText = (TextView) findViewByID(R.id.saveText);
            mSaveText.setTextColor(Color.argb(155, 0, 255, 0));
            mOldPassword = (EditText) findViewByID(R.id.oldPassword);
            mNewPassword = (EditText) findViewByID(R.id.newPassword);
            mOpenOldPassword = (ImageView) findViewByID(R.id.openOldPassword);
            mOpenNewPassword = (ImageView) findViewByID(R.id.openNewPassword);
            mOldPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With an empty field the icon is GONE, so visibility cannot be toggled until
                    // something is typed.
                    if (mOldPassword.length() != 0) {
                        mOpenOldPassword.setVisibility(View.VISIBLE);
                    } else {
                        mOpenOldPassword.setVisibility(View.GONE);
                    }
                    // Every keystroke re-runs finish, which re-reads both fields, so the save
                    // state always reflects the latest text of both.
                    mChangePasswordInfo.finish();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mNewPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mNewPassword.length() != 0) {
                        mOpenNewPassword.setVisibility(View.VISIBLE);
                    } else {
                        mOpenNewPassword.setVisibility(View.GONE);
                    }

                    mChangePasswordInfo.finish();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mOpenOldPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    displayOldPassword();
                }
            });

            mOpenNewPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayNewPassword();
                }
            });
        }

        /**
         * PasswordTransformationMethod masks the text and HideReturnsTransformationMethod shows it
         * plainly. After the switch the cursor is placed at the trimmed length; for example "
         * 123456" is 8 characters and trims to 6, so the cursor lands at index 6.
         */
        private void displayOldPassword() {
            if (mDisplayPasswordTag) {
                mOpenOldPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag = false;
                mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            } else {
                mOpenOldPassword.setImageResource(R.drawable.ic_display_password);
                mOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag = true;
                mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            }
        }

        /**
         * Mirrors displayOldPassword for the new-password field and its icon, using
         * mDisplayPasswordTag1.
         */
        private void displayNewPassword() {
            if (mDisplayPasswordTag1) {
                mOpenNewPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag1 = false;
                mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
            } else {
                mOpenNewPassword.setImageResource(R.drawable.ic_display_password);
                mNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag1 = true;
                mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
            }
        }


        /**
         * Enabling and making the label clickable lets the listener set in finish fire;
         * setTextUnEnabled reverses all three settings.
         */
        private void setTextEnabled() {
            mSaveText.setEnabled(true);
            mSaveText.setClickable(true);
            mSaveText.setDuplicateParentStateEnabled(true);
        }

        private void setTextUnEnabled() {
            mSaveText.setEnabled(false);
            mSaveText.setClickable(false);
            mSaveText.setDuplicateParentStateEnabled(false);
        }
    }

    /**
     * Keeps trimmed copies of both inputs and decides from their lengths whether saving is
     * offered.
     */
    private class ChangePasswordInfo {
        private String mOldPassWord;
        private String mNewPassWord;

        private void finish() {
            String oldPassword = mChangePasswordInfoView.mOldPassword.getText().toString().trim();
            String newPassword = mChangePasswordInfoView.mNewPassword.getText().toString().trim();
            mOldPassWord = oldPassword;
            mNewPassWord = newPassword;
            // Only length is checked here. For example, old "12345" with new "123456" disables the
            // label. The six-digit rule is applied later, in upPicture.
            if (mOldPassWord.length() >= 6 && mNewPassWord.length() >= 6) {
                mSaveText.setTextColor(getResources().getColor(R.color.white));
                mChangePasswordInfoView.setTextEnabled();
                // Each qualifying keystroke installs a new listener that replaces the old one. The
                // listener reads mOldPassWord and mNewPassWord when clicked, so it submits the
                // most recent values.
                mSaveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upPicture(mOldPassWord, mNewPassWord);
                    }
                });
            } else {
                mSaveText.setTextColor(Color.argb(155, 0, 255, 0));
                mChangePasswordInfoView.setTextUnEnabled();
            }
        }

        /**
         * Checks the old password first, then the new one, each with the same toast on failure.
         * Only when both pass does it open the dialog that starts the request.
         */
        private void upPicture(String oldPassword, String newPassword) {
            if (!CheckInfoUtil.is6Number(oldPassword)) {
                Toast.makeText(UserChangePayPasswordActivity.this, "支付密码必须是6位数字", Toast.LENGTH_SHORT).show();
            } else if (!CheckInfoUtil.is6Number(newPassword)) {
                Toast.makeText(UserChangePayPasswordActivity.this, "支付密码必须是6位数字", Toast.LENGTH_SHORT).show();
            } else {
                // The request starts from the dialog's onCreate, so it is sent when the dialog is
                // first shown and the callback can hold the dialog itself. The OK button is hidden
                // and Cancel only dismisses.
                SimpleDialog dialog = new SimpleDialog(getContext()) {
                    @Override
                    protected void onCreate() {
                        title.setText("提交修改");
                        content.setText("正在修改密码");
                        btnOk.setVisibility(View.GONE);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        changePassword(this, oldPassword, newPassword);
                    }
                };
                // Tapping outside dismisses the dialog. Because
                // ChangePasswordApiCallback.isAvailable requires dialog.isShowing, the callback
                // then reports itself unavailable.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }


    ////改变密码
    public void changePassword(SimpleDialog dialog, String oldPassword, String newPassword) {
        // Each call builds a new callback and a new ResetPasswordApiAvailable; the latter replaces
        // the activity's tag, so an earlier in-flight request's availability check fails.
        ChangePasswordApiCallback callback = new ChangePasswordApiCallback(this, dialog);
        ModifyPayPasswordApi api = new ModifyPayPasswordApi(new ResetPasswordApiAvailable(this));
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setOldPayCode(oldPassword);
        api.setNewPayCode(newPassword);
        api.execute(callback);
    }

    /**
     * Holds the activity and dialog only through weak references, so a pending request does not
     * keep either alive.
     */
    private static class ChangePasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private final WeakReference<UserChangePayPasswordActivity> mActivityRef;
        private final WeakReference<SimpleDialog> mDialogRef;

        public ChangePasswordApiCallback(UserChangePayPasswordActivity activity, SimpleDialog dialog) {
            mActivityRef = new WeakReference<UserChangePayPasswordActivity>(activity);
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
            setFlagShow(7);
        }

        /**
         * Returns true only while the activity passes AvailableUtil.isAvailable and the dialog is
         * still referenced and showing.
         */
        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            UserChangePayPasswordActivity activity = mActivityRef.get();
            if (AvailableUtil.isAvailable(activity)) {
                SimpleDialog dialog = mDialogRef.get();
                if (dialog != null) {
                    isAvailable = dialog.isShowing();
                }
            }
            return isAvailable;
        }

        private UserChangePayPasswordActivity getUpdatePasswordWordActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            // Appends "..." on every loading notification, so the dialog text grows by three dots
            // each time.
            SimpleDialog dialog = mDialogRef.get();
            if (dialog != null) {
                dialog.content.append("...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
        }

        /**
         * Does nothing once the activity or the dialog has been collected. A non-null response
         * with code 0 or -2005 is handled before the exception is looked at.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            UserChangePayPasswordActivity activity = getUpdatePasswordWordActivity();

            if (activity != null) {
                SimpleDialog dialog = mDialogRef.get();
                if (dialog != null) {
                    if (apiResponse != null && apiResponse.getStatusCode() == 0) {
                        Toast.makeText(activity, "密码重置成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // RESULT_OK tells the launching screen that the change succeeded before
                        // this screen closes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else if (apiResponse != null && apiResponse.getStatusCode() == -2005) {
                        // -2005: the old password was rejected
                        dialog.dismiss();
                        Toast.makeText(activity, "原密码错误", Toast.LENGTH_SHORT).show();
                        // Re-enables the save label so the user can correct the old password and
                        // resubmit without retyping the new one.
                        activity.mChangePasswordInfoView.setTextEnabled();
                    } else if (e != null) {
                        Toast.makeText(activity, "密码重置失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        activity.mChangePasswordInfoView.setTextEnabled();
                        activity.mSaveText.setText("确认");
                    } else {
                        // Covers any other non-success outcome without an exception, such as a
                        // non-null response with an unhandled code.
                        dialog.dismiss();
                        Toast.makeText(activity, "密码重置失败", Toast.LENGTH_SHORT).show();
                        activity.mChangePasswordInfoView.setTextEnabled();
                    }
                }
            }
        }
    }

    /**
     * Availability check for the API request that also requires this instance's tag to still be
     * the activity's current tag.
     */
    private static class ResetPasswordApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public ResetPasswordApiAvailable(UserChangePayPasswordActivity activity) {
            super(activity);
            // Stores this instance's new tag on the activity, invalidating the tag of any earlier
            // instance.
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            boolean isAvailable = super.isAvailable();
            if (isAvailable) {
                UserChangePayPasswordActivity activity = (UserChangePayPasswordActivity) getObject();
                // Identity comparison: two distinct tag objects never match, so only the latest
                // request stays available.
                isAvailable = activity != null && mKeywordsTag == activity.mKeywordsTag;
            }
            return isAvailable;
        }
    }

}
