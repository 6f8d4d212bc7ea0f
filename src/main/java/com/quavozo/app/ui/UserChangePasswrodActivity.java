/*
 * Runs the screen for changing the login password. Two password fields feed a save label that
 * becomes clickable once both trimmed entries reach six characters; tapping it checks the new
 * password and opens a progress dialog. Creating that dialog starts a ModifyPasswordApi request,
 * whose result goes to a static callback holding weak references to the activity and the dialog.
 * Each request also installs a fresh token object on the activity through its Available check, so
 * only the most recently started request counts as valid. The inner view and info classes share
 * the activity's save label, eye icons and display flags.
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
import com.quavozo.app.api.impl.ModifyPasswordApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.SimpleDialog;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;

public class UserChangePasswrodActivity extends SupportActivity {
    private SupportBar mSupportBar;
    /**
     * Shared singleton, read only when a request is built, to get the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ChangePasswordInfo mChangePasswordInfo;
    private ChangePasswordInfoView mChangePasswordInfoView;
    private ImageView mOpenOldPassword;
    private ImageView mOpenNewPassword;
    /**
     * Toggle state for the old-password eye icon; starting at true means the first tap masks the
     * field with PasswordTransformationMethod.
     */
    private boolean mDisplayPasswordTag = true;
    /**
     * Same toggle state as mDisplayPasswordTag, but for the new-password field.
     */
    private boolean mDisplayPasswordTag1 = true;
    private TextView mSaveText;
    /**
     * Token of the most recent request, written by each ResetPasswordApiAvailable constructor and
     * compared by reference, never by value.
     */
    private Object mKeywordsTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.user_change_login_password);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("\u4fee\u6539\u767b\u5f55\u5bc6\u7801");
        // The text watchers created here look up mChangePasswordInfo only when text changes, so
        // assigning it on the next line is in time for any typing.
        mChangePasswordInfoView = new ChangePasswordInfoView(this);
        mChangePasswordInfo = new ChangePasswordInfo();
    }

    /**
     * 修改密码
     */
    public void changePassword(SimpleDialog dialog, String oldPassword, String newPassword) {
        // The callback and the Available check are separate objects. The callback follows the
        // dialog, while the Available check follows the request token.
        ApiRequestSocketUiCallback.UiCallback<SimpleResult> callback =
                new ResetPasswordApiCallback(this, dialog);
        Available available = new ResetPasswordApiAvailable(this);
        ModifyPasswordApi api = new ModifyPasswordApi(available);
        // The user id is read when the request is built, not when the screen opens.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setOldPassword(oldPassword);
        api.setNewPassword(newPassword);
        api.execute(callback);
    }

    /**
     * 修改密码回调
     */
    private static class ResetPasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        /**
         * Weak references let a pending request outlive the screen without keeping the activity or
         * dialog in memory.
         */
        private final WeakReference<UserChangePasswrodActivity> mActivityRef;
        private final WeakReference<SimpleDialog> mDialogRef;
        public ResetPasswordApiCallback(UserChangePasswrodActivity activity, SimpleDialog dialog) {
            mActivityRef = new WeakReference<UserChangePasswrodActivity>(activity);
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
            setFlagShow(7);
        }

        @Override
        public boolean isAvailable() {
            // Reports available only while the activity passes AvailableUtil, the dialog is still
            // referenced and the dialog is showing. Cancelling the dialog therefore makes this
            // callback unavailable.
            boolean flag = false;
            UserChangePasswrodActivity activity = mActivityRef.get();
            if (AvailableUtil.isAvailable(activity)) {
                SimpleDialog simpleDialog = mDialogRef.get();
                if (simpleDialog != null) {
                    flag = simpleDialog.isShowing();
                }
            }
            return flag;
        }

        /**
         * 得到UpdatePasswordWordActivity
         */
        private UserChangePasswrodActivity getUpdatePasswordWordActivity() {
            // Guards against a null reference field, although the constructor always sets it.
            return mActivityRef == null ? null : mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // Each loading notification adds "..." to whatever the dialog content already shows,
            // so repeated calls keep lengthening it.
            SimpleDialog simpleDialog = mDialogRef.get();
            if (simpleDialog != null) {
                simpleDialog.content.append("...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // Does nothing if the activity or dialog has been collected. Otherwise it picks
            // exactly one branch, checked in order: status 0, status -2005, an exception, then
            // anything else.
            final UserChangePasswrodActivity activity = getUpdatePasswordWordActivity();
            if (activity != null) {
                SimpleDialog simpleDialog = mDialogRef.get();
                if (simpleDialog != null) {
                    // Success is the only branch that closes the screen, returning RESULT_OK to
                    // the caller.
                    if (apiResponse != null && apiResponse.getStatusCode() == 0) {
                        Toast.makeText(activity, "\u5bc6\u7801\u91cd\u7f6e\u6210\u529f", Toast.LENGTH_SHORT).show();
                        simpleDialog.dismiss();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else if (apiResponse != null && apiResponse.getStatusCode() == -2005) {
                        simpleDialog.dismiss();
                        Toast.makeText(activity, "\u539f\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_SHORT).show();
                        activity.mChangePasswordInfoView.setTextEnabled();
                    } else if (null != e) {
                        Toast.makeText(activity, "\u5bc6\u7801\u91cd\u7f6e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        simpleDialog.dismiss();
                        activity.mChangePasswordInfoView.setTextEnabled();
                        activity.mSaveText.setText("\u786e\u8ba4");
                    } else {
                        simpleDialog.dismiss();
                        Toast.makeText(activity, "\u5bc6\u7801\u91cd\u7f6e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        activity.mChangePasswordInfoView.setTextEnabled();
                    }
                }
            }
        }
    }

    /**
     * 有效检查，只有 Activity 仍持有本次请求的标记时才有效
     */
    private static class ResetPasswordApiAvailable extends WeakAvailable {
        /**
         * A new object per request, so two requests never share a token.
         */
        private Object mKeywordsTag = new Object();

        public ResetPasswordApiAvailable(UserChangePasswrodActivity activity) {
            super(activity);
            // Overwrites the activity's token, which makes any earlier request's check fail from
            // now on. For example, if request A is pending when request B is built, A's
            // isAvailable returns false.
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserChangePasswrodActivity activity = (UserChangePasswrodActivity) getObject();
                // Both the weak activity check and token identity must hold.
                if (activity != null && mKeywordsTag == activity.mKeywordsTag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 修改密码
     */
    private class ChangePasswordInfo {
        private String mOldPassWord;

        private String mNewPassWord;

        /**
         * Runs on every keystroke in either field. It stores the trimmed texts and enables saving
         * only when both are at least 6 characters. For example, old "abc123" (6) with new " pass1
         * " trimmed to "pass1" (5) keeps saving disabled.
         */
        private void finish() {
            String oldPassWord = mChangePasswordInfoView.mOldPassword.getText().toString().trim();
            String newPassWord = mChangePasswordInfoView.mNewPassword.getText().toString().trim();

            mOldPassWord = oldPassWord;
            mNewPassWord = newPassWord;
            if (mOldPassWord.length() >= 6 && mNewPassWord.length() >= 6) {
                mSaveText.setTextColor(getResources().getColor(R.color.white));
                mChangePasswordInfoView.setTextEnabled();
                // A new listener is installed on each qualifying change. It reads the fields at
                // click time, so it submits the latest trimmed text.
                mSaveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        upPicture(mOldPassWord, mNewPassWord);
                    }
                });
            } else {
                // Alpha 155 of 255 gives a semi-transparent green that marks the label as
                // disabled; the same colour is set when the view is built.
                mSaveText.setTextColor(Color.argb(155, 0, 255, 0));
                mChangePasswordInfoView.setTextUnEnabled();
            }
        }

        /**
         * 提交按钮
         */
        private void upPicture(final String oldPassword, final String newPassword) {
            // Rejects an old password that is empty after trimming. Otherwise it proceeds only if
            // CheckInfoUtil.isPassWord accepts the new password, and the dialog is shown only
            // then.
            if (EmptyUtil.isEmpty(oldPassword.trim())) {
                ToastUtil.showShort("\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            } else if (CheckInfoUtil.isPassWord(UserChangePasswrodActivity.this, newPassword)) {
                // The dialog hides its OK button and keeps only Cancel, which just dismisses it.
                // That makes the callback stop treating itself as available.
                SimpleDialog dialog = new SimpleDialog(getContext()) {
                    @Override
                    protected void onCreate() {
                        title.setText("\u63d0\u4ea4\u4fee\u6539");
                        btnOk.setVisibility(View.GONE);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        content.setText("\u6b63\u5728\u4fee\u6539\u5bc6\u7801");
                        // The request starts from the dialog's onCreate, passing the dialog itself
                        // so the callback can append to it and dismiss it.
                        changePassword(this, oldPassword, newPassword);
                    }
                };
                // Touching outside also dismisses the dialog, with the same effect as Cancel.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    /**
     * 修改密码视图
     */
    private class ChangePasswordInfoView {
        private EditText mOldPassword;
        private EditText mNewPassword;

        public ChangePasswordInfoView(SupportActivity act) {
            // Looks up the save label, both fields and both eye icons, then wires each field's
            // watcher and each icon's toggle.
            mSaveText = (TextView) findViewByID(R.id.saveText);
            mSaveText.setTextColor(Color.argb(155, 0, 255, 0));
            mOldPassword = (EditText) findViewByID(R.id.oldPassword);
            mNewPassword = (EditText) findViewByID(R.id.newPassword);
            mOpenOldPassword = (ImageView) findViewByID(R.id.openOldPassword);
            mOpenNewPassword = (ImageView) findViewByID(R.id.openNewPassword);
            mOldPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    // The eye icon is shown only while its field has text.
                    if (mOldPassword.length() != 0) {
                        mOpenOldPassword.setVisibility(View.VISIBLE);
                    } else {
                        mOpenOldPassword.setVisibility(View.GONE);
                    }
                    // Re-evaluates both fields whenever either one changes.
                    mChangePasswordInfo.finish();
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            mNewPassword.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (mNewPassword.length() != 0) {
                        mOpenNewPassword.setVisibility(View.VISIBLE);
                    } else {
                        mOpenNewPassword.setVisibility(View.GONE);
                    }
                    mChangePasswordInfo.finish();
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            mOpenOldPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    displayOldPassword();
                }
            });
            mOpenNewPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    displayNewPassword();
                }
            });
        }

        /**
         * 查看旧密码
         */
        private void displayOldPassword() {
            // Alternates between masked and plain display on each tap, swapping the icon to match.
            if (mDisplayPasswordTag) {
                mOpenOldPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag = false;
                // Moves the cursor to the end of the trimmed text. Leading or trailing spaces are
                // not counted, so "ab  " puts it after "ab".
                mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            } else {
                mOpenOldPassword.setImageResource(R.drawable.ic_display_password);
                mOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag = true;
                mOldPassword.setSelection(mOldPassword.getText().toString().trim().length());
            }
        }

        /**
         * 查看新密码
         */
        private void displayNewPassword() {
            if (mDisplayPasswordTag1) {
                mOpenNewPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag1 = false;
                // Same cursor placement as in displayOldPassword, after switching the new-password
                // field's transformation.
                mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
            } else {
                mOpenNewPassword.setImageResource(R.drawable.ic_display_password);
                mNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag1 = true;
                mNewPassword.setSelection(mNewPassword.getText().toString().trim().length());
            }
        }

        /**
         * textView 可以点击，单击事件
         */
        private void setTextEnabled() {
            // Makes the label respond to clicks and take its drawable state from its parent.
            mSaveText.setEnabled(true);
            mSaveText.setClickable(true);
            mSaveText.setDuplicateParentStateEnabled(true);
        }

        /**
         * textView 不可以点击
         */
        private void setTextUnEnabled() {
            // Blocks clicks; the click listener stays attached, so enabling the label again
            // restores the last submit action.
            mSaveText.setEnabled(false);
            mSaveText.setClickable(false);
            mSaveText.setDuplicateParentStateEnabled(false);
        }
    }
}
