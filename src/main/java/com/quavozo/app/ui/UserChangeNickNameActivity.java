/*
 * Lets a signed-in user change their real name: the text field starts with the stored name, edits
 * keep the save button's listener and enabled state current, and saving asks for confirmation
 * before sending the request. After confirmation the name is checked locally, then an OnLoader
 * shows a progress dialog and runs ModifyNickNameApi. On success the name is written into the
 * in-memory login user, settings listeners are notified and the screen closes. A network failure
 * leaves the dialog open with a retry button. A cancel or any other reply ends the load and closes
 * the dialog.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ModifyNickNameApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.SimpleDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class UserChangeNickNameActivity extends SupportActivity {
    private SupportBar mSupportBar;
    /**
     * The shared data singleton is read during field setup, so it must exist before this activity
     * is created.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private UserData mUserData = mData.getUserData();

    /**
     * Holds the trimmed name that the save button and the request both use; finish() refreshes it.
     */
    private UserChangeNickNameInfo mChangeNickNameInfo;
    private ChangeNickNameInfoView mChangeNickNameInfoView;

    private TextView mSaveTextView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_change_nick_name);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("更改姓名");
        // The view helper must be built before the info object, because finish() reads the
        // helper's EditText.
        mChangeNickNameInfoView = new ChangeNickNameInfoView(this);
        mChangeNickNameInfo = new UserChangeNickNameInfo();
        // Runs once up front so the save button is wired and enabled for the prefilled name, even
        // before any edit.
        mChangeNickNameInfo.finish();
    }

    /**
     * Owns the name field and the save button's enabled state, and keeps the info object in step
     * with typing.
     */
    private class ChangeNickNameInfoView {
        private EditText mOldNickName;
        private String mText;

        public ChangeNickNameInfoView(SupportActivity acticity) {
            mOldNickName = (EditText) findViewByID(R.id.oldNickName);

            // Puts the cursor after any text the field already has; if a user is signed in, the
            // cursor is moved again after the name is filled in.
            mOldNickName.setSelection(mOldNickName.length());
            if (mUserData.isUserLogin()) {
                User loginUser = mUserData.getLoginUser(false);

                mText = loginUser.realName;

                // The text is set before the watcher is added, so this fill does not trigger
                // onTextChanged while mChangeNickNameInfo is still null.
                mOldNickName.setText(loginUser.realName);
                mOldNickName.setSelection(mText.length());
            }

            mSaveTextView = (TextView) findViewByID(R.id.saveText);
            // A semi-transparent green is the disabled look; finish() switches the colour to white
            // when the button is enabled.
            mSaveTextView.setTextColor(Color.argb(155, 0, 255, 0));

            mOldNickName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Each edit re-reads the field, replaces the click listener and enables the
                    // button, even for unchanged text.
                    mChangeNickNameInfo.finish();

                    // An empty field undoes what finish() just did: dim colour and a disabled
                    // button. For example, deleting the last character leaves length 0, so save
                    // stays unusable until something is typed.
                    if (mOldNickName.length() == 0) {

                        mSaveTextView.setTextColor(Color.argb(155, 0, 255, 0));
                        setTextUnEnabled();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        private void setTextEnabled() {
            mSaveTextView.setEnabled(true);
            mSaveTextView.setClickable(true);
            mSaveTextView.setDuplicateParentStateEnabled(true);
        }

        private void setTextUnEnabled() {
            mSaveTextView.setEnabled(false);
            mSaveTextView.setClickable(false);
            mSaveTextView.setDuplicateParentStateEnabled(false);
        }

    }

    /**
     * Runs one name-change request behind a modal dialog. It holds the activity only weakly, so a
     * pending request does not keep a closed screen alive.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private WeakReference<UserChangeNickNameActivity> mActivityRef;
        /**
         * Together with mIsLoadSuccess, guarded by this object's lock: execute() sets loading, and
         * notifyLoadEnd() clears it and records the outcome.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnLoader(UserChangeNickNameActivity supportActivity) {
            // The value is passed to the base callback as given.
            setFlagShow(7);
            mActivityRef = new WeakReference<UserChangeNickNameActivity>(supportActivity);
        }

        private UserChangeNickNameActivity getUserChangeNickNameActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Only one load may run per instance; a second call while loading throws. After a
         * successful end, further calls return without loading.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must follow execute(), or it throws. It clears the dialog and view references so
         * isAvailable() turns false. The dialog is dismissed outside the lock, and only if it is
         * still showing.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request starts from the dialog's onCreate, so the text and retry views exist before
         * any callback tries to update them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("修改姓名");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    OnLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is a programmatic cancel: setCancelable(false) blocks only the
                            // back key and outside touches, so this still fires the cancel
                            // listener and ends the load as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnLoader.this.startAssestApi();
                        }
                    });
                    // The first attempt starts as soon as the dialog content is built; the retry
                    // button repeats this same call.
                    OnLoader.this.startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight. If the activity is gone, no request is sent
         * and the dialog stays as it is.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserChangeNickNameActivity activity = getUserChangeNickNameActivity();
            if (activity != null) {
                ModifyNickNameApi modifyNickNameApi = new ModifyNickNameApi(activity);
                modifyNickNameApi.setRealName(activity.mChangeNickNameInfo.nickName);
                modifyNickNameApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                modifyNickNameApi.execute(this);
            }
        }

        /**
         * Reports false once the activity is gone or unavailable, or after notifyLoadEnd() has
         * cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            UserChangeNickNameActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response,
                                     Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在执行操作...");
            }
        }

        /**
         * Network errors keep the load open so the user can retry in the same dialog. Any other
         * outcome ends the load, but only if the activity is still reachable.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response,
                                 Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserChangeNickNameActivity activity = getUserChangeNickNameActivity();
                if (activity != null) {
                    // Status 0 is treated as accepted. Only then is the cached login user's name
                    // replaced with the submitted value.
                    if (response != null && response.getStatusCode() == 0) {
                        activity.mData.getUserData().getLoginUser(false).realName = activity.mChangeNickNameInfo.nickName;
                        activity.mData.getUserData().notifySettingsChanged();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
                    }
                    // The recorded success depends on whether an exception occurred, not on the
                    // status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        /**
         * Percent text appears only above zero. For example, 42 shows "正在执行操作...42%", while 0
         * keeps the plain loading text.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response,
                                      ProgressInfo info,
                                      Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                int p = info.getProgressPercentInt();
                if (p > 0) {
                    text.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }

    /**
     * Keeps the last trimmed field value as the name to submit and wires the save button to submit
     * it.
     */
    private class UserChangeNickNameInfo {
        private String nickName;

        private void finish() {

            // Trimming means input such as "  张三 " is stored and sent as "张三".
            String nickname = mChangeNickNameInfoView.mOldNickName.getText().toString().trim();

            nickName = nickname;
            // A new listener replaces the old one on each call. It reads the nickName field when
            // clicked, so it always uses the latest text.
            mSaveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeNickName(nickName);
                }
            });
            mSaveTextView.setTextColor(getResources().getColor(R.color.caldroid_white));
            mChangeNickNameInfoView.setTextEnabled();
        }

        /**
         * Shows a confirmation dialog that can be closed by tapping outside. Only the OK button
         * goes on to validation and the request.
         */
        public void changeNickName(String nickName) {
            SimpleDialog dialog = new SimpleDialog(UserChangeNickNameActivity.this.getContext()) {
                @Override
                protected void onCreate() {
                    title.setText("更改姓名");
                    content.setText("确定要修改姓名吗?");
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();

                            // Validation uses the stored field rather than the parameter and runs
                            // only after confirmation. Names that fail CheckInfoUtil.isRealName
                            // get a toast that limits names to one to four Chinese characters.
                            if (!CheckInfoUtil.isRealName(mChangeNickNameInfo.nickName)) {
                                Toast.makeText(getContext(), "姓名限1~4个汉字", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each confirmed save builds a fresh OnLoader, so an earlier
                                // success or failure does not block a new attempt.
                                new OnLoader(UserChangeNickNameActivity.this).execute();
                            }
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


}
