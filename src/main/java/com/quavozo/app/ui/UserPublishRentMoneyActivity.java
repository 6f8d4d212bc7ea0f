/*
 * Collects a contact name and mobile number from a landlord, prefilled from the logged-in user,
 * and submits them with the user id. The submit handler validates the fields in order, stores them
 * on the activity and starts an OnlineLoader, which opens a non-cancelable dialog whose creation
 * sends the request. The loader is its own response callback: it updates the dialog text while
 * loading, offers retry on a network error, and otherwise opens the success screen or shows a
 * toast before closing the dialog through notifyLoadEnd. It reaches the activity and the dialog
 * views only through weak references.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserPublishRentMoneyApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.PhoneUtil;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * 房东参与
 *
 */
public class UserPublishRentMoneyActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private EditText mName;
    private EditText mPhone;
    private TextView mCallPhone;
    private View mAgreement;
    private View mSumbit;
    private CheckBox mCheckBox;
    /**
     * Captured on submit and read by OnlineLoader each time it builds the request, including on
     * retry.
     */
    private String mNameStr;
    private String mPhoneStr;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_rent_money);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("房东参与");
        mName = (EditText) findViewByID(R.id.name);
        mAgreement = findViewByID(R.id.Agreement);
        mCheckBox = (CheckBox) findViewByID(R.id.checkBox);
        mPhone = (EditText) findViewByID(R.id.phone);
        mSumbit = findViewByID(R.id.sumbit);
        mCallPhone = (TextView) findViewByID(R.id.callPhone);
        // The text is parsed as HTML so the number part renders in the colour given by the font
        // tag.
        mCallPhone.setText(Html.fromHtml("直接拨打客服热线：<font color='#ff6158'>400-000-1234</font>"));
        User loginUser = mData.getUserData().getLoginUser(false);

        // Prefill only when a user is returned; otherwise both fields start empty.
        if(!EmptyUtil.isEmpty(loginUser)){
            mName.setText(loginUser.realName);
            mPhone.setText(loginUser.mobile);
        }

        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), "www.", "租房理财房源发布协议");
            }
        });

        mCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil phoneUtil = new PhoneUtil(getContext(), "联系客服", "确定要联系客服吗？", "4000001234");
                phoneUtil.show();
            }
        });

        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user returned the click does nothing; the loader later reads this user's
                // id again when it sends the request.
                User user = mData.getUserData().getLoginUser(true);
                if (null != user) {
                    mNameStr = mName.getText().toString();
                    mPhoneStr = mPhone.getText().toString();
                    // Checks run in a fixed order and the first failure shows its toast and stops,
                    // so an empty name is reported even when the phone number is also wrong.
                    if (EmptyUtil.isEmpty(mNameStr)) {
                        ToastUtil.showShort("请输入联系人姓名");
                        return;
                    } else if (!CheckInfoUtil.isRealName(mNameStr)) {
                        ToastUtil.showShort("房东姓名限4个字以内");
                        return;
                    } else if (EmptyUtil.isEmpty(mPhoneStr)) {
                        ToastUtil.showShort("请输入电话号码");
                        return;
                    } else if (!RegexUtil.isChineseMobilePhoneNumber(mPhoneStr)) {
                        ToastUtil.showShort("请输入正确的电话号码");
                        return;
                    } else if (!mCheckBox.isChecked()) {
                        ToastUtil.showShort("请阅读同意租房理财房源发布协议");
                        return;
                    }
                    // A new loader is created for each valid click, so its loading and success
                    // flags belong to one submission, not to the activity.
                    new OnlineLoader(UserPublishRentMoneyActivity.this).execute();
                }
            }
        });
    }


    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserPublishRentMoneyActivity> mActivityRef;
        /**
         * mIsLoading and mIsLoadSuccess are read and written under this loader's lock; execute
         * sets the loading flag and notifyLoadEnd clears it.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;


        public OnlineLoader(UserPublishRentMoneyActivity supportActivity) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserPublishRentMoneyActivity>(supportActivity);
        }

        private UserPublishRentMoneyActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling execute while a load is running throws, and after a successful end it returns
         * without loading again. The flag is set under the lock, but load runs outside it.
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
         * Ends a load once; calling it when not loading throws. Under the lock it records the
         * outcome and drops the dialog and view references, which also makes isAvailable return
         * false; the dismiss itself happens outside the lock.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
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

        private void load() {
            // The request is not sent here but from the dialog's onCreate, which Android runs when
            // show is first called, after the buttons and view references are set up.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel still fires the OnCancelListener below although back press
                            // and outside touches cannot cancel, so this button ends the load as a
                            // failure.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // First request; the retry button calls the same method.
                    startAssestApi();

                }
            };
            // Back press and outside touches cannot close the dialog; only the cancel button or
            // notifyLoadEnd closes it.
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

        private void startAssestApi() {
            // Retry stays hidden while a request is in flight and is shown again only for a
            // network error in onShowEnd.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPublishRentMoneyActivity mInstance = getPerfectInformationActivity();
            // If the activity has been collected, no request is sent and the dialog keeps its
            // current text.
            if (mInstance != null) {
                UserPublishRentMoneyApi api = new UserPublishRentMoneyApi(this);
                api.setMobile(mInstance.mPhoneStr);
                api.setRealName(mInstance.mNameStr);
                api.setUserId(mInstance.mData.getUserData().getLoginUser(false).userId);
                // The loader itself is passed as the callback, so its overrides below receive this
                // request's results.
                api.execute(OnlineLoader.this);
            }
        }


        @Override
        public boolean isAvailable() {
            UserPublishRentMoneyActivity mInstance = mActivityRef.get();
            return (mInstance != null && mInstance.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with an error message and the retry button and
            // does not call notifyLoadEnd, so the load stays in progress.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (text == null || btnRetry == null) {
                    return;
                }
                text.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                UserPublishRentMoneyActivity mInstance = getPerfectInformationActivity();
                if (mInstance != null) {
                    if (result != null) {
                        int state = result.getStatusCode();
                        // Status 0 opens the success screen; any other status, or a null result,
                        // shows the same toast.
                        if (state == 0) {
                            Intent intent = new Intent(mInstance, UserPublishRentMoneySuccessActivity.class);
                            mInstance.startActivity(intent);
                        } else {
                            Toast.makeText(mInstance, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mInstance, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // The outcome recorded is exception == null, so it depends on the exception
                    // alone and not on the status code.
                    notifyLoadEnd(exception == null);
                }
            }

        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text == null) {
                return;
            }
            text.setText("正在执行操作...");
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text == null) {
                return;
            }
            // Zero or negative percentages are skipped so the plain loading text stays; a value of
            // 45 shows the loading text followed by 45%.
            int percent = progressInfo.getProgressPercentInt();
            if (percent <= 0) {
                return;
            }
            text.setText("正在执行操作..." + percent + "%");
        }
    }

}
