/*
 * Collects a landlord's name and phone number for an exclusive-commission application on a house,
 * checks them, and submits them behind a non-cancelable progress dialog. A submit tap passes
 * login, non-empty, name, phone, agreement and supported-city checks in that order before
 * OnlineLoader opens the dialog, whose creation sends ServiceExclusiveApi with the form values,
 * the house id from the intent and the selected city. OnlineLoader holds the activity and dialog
 * views only through weak references and guards its loading flags with its own monitor. A network
 * error turns the dialog into a retry prompt; any other result opens the success screen or shows a
 * failure toast. A nested comment section shows the praise count and comment visibility for this
 * page's comment source.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.ServiceExclusiveApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * 独家委托申请
 */
public class ServiceExclusiveActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private EditText mLandlordUserName;
    private EditText mLandlordPhone;
    private CheckBox mCheckBox;
    private TextView mAgreeText;
    /**
     * Read once from the "house_id" extra and sent with the request; null when the caller omits
     * it.
     */
    private String mHouseId;


    private View mSubmit;


    private SpecialCommentView mSpecialCommentView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_service_exclusive);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("申请独家委托");

        mSubmit = findViewByID(R.id.submit);
        mLandlordUserName = (EditText) findViewByID(R.id.landlordName);
        mLandlordPhone = (EditText) findViewByID(R.id.landlordMobile);
        mCheckBox = (CheckBox) findViewByID(R.id.checkBox);
        mAgreeText = (TextView) findViewByID(R.id.agreeText);

        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadWebViewActivity.open(ServiceExclusiveActivity.this, Constant.SERVICE_BARGIN, "独家委托申请规则");
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = mData.getUserData().getLoginUser(true);
                if(user==null){
                    return;
                }
                String landlordName = mLandlordUserName.getText().toString().trim();
                String landlordPhone = mLandlordPhone.getText().toString().trim();

                // Each check shows its own toast and returns, so only the first failing rule is
                // reported.
                if (EmptyUtil.isEmpty(landlordName) || EmptyUtil.isEmpty(landlordPhone)) {
                    Toast.makeText(getContext(), "请填写房东姓名和房东电话", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!CheckInfoUtil.isRealName(landlordName)) {
                    Toast.makeText(getContext(), "房东姓名限4个字以内", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!RegexUtil.isChineseMobilePhoneNumber(landlordPhone)) {
                    Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!mCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "请先阅读并同意，星舍独家委托申请规则", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selected city is compared by its display name, so only the exact strings 北京
                // (Beijing) and 上海 (Shanghai) pass.
                if (!"北京".equals(mData.getCitySelected()) && !"上海".equals(mData.getCitySelected())) {
                    Toast.makeText(getContext(), "此功能仅支持北京和上海  其他城市暂不支持使用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each tap builds a new loader, so execute's already-loading guard applies only
                // within one loader; the modal dialog covers the form while it is shown.
                new OnlineLoader(ServiceExclusiveActivity.this).execute();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = mData.getUserData().getLoginUser(false);
        // Prefill only when both fields are empty, so text the user typed survives a pause and
        // resume.
        if (user != null && EmptyUtil.isEmpty(mLandlordUserName.getText().toString())
                && EmptyUtil.isEmpty(mLandlordPhone.getText().toString())) {
            mLandlordUserName.setText(user.realName);
            mLandlordPhone.setText(user.mobile);
        }
        // A fresh SpecialCommentView on every resume rebinds the button listeners, reloads
        // comments and reapplies the saved praise state.
        mSpecialCommentView = new SpecialCommentView();
    }

    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        /**
         * Weak references let a pending callback run without keeping a finished activity or its
         * views alive.
         */
        private WeakReference<ServiceExclusiveActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess makes later execute
         * calls on this loader return without loading.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;


        public OnlineLoader(ServiceExclusiveActivity activity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ServiceExclusiveActivity>(activity);
        }

        private ServiceExclusiveActivity getServiceExclusiveActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load runs throws IllegalAccessError; the flag is set under the
         * lock, but load runs outside it.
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
         * Must be called exactly once per load, from onShowEnd or the dialog's cancel listener; a
         * second call throws IllegalStateException. The dialog references are cleared under the
         * lock and the dismissal happens outside it.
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

        @Override
        public boolean isAvailable() {
            ServiceExclusiveActivity activity = mActivityRef.get();
            // Returns false once the activity is gone or unavailable, or once the load has ended
            // and mDialog is null.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load running and the dialog open; only the message and
            // the retry button change, and Retry calls startAssestApi again within the same load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (dialogText != null && btnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                ServiceExclusiveActivity activity = getServiceExclusiveActivity();
                if (activity != null) {
                    // Status code 0 counts as success and finishes this activity after starting
                    // the success screen; a null result or any other code shows the failure toast.
                    if (result != null && result.getStatusCode() == 0) {
                        Intent intent = new Intent(activity, ServiceExclusiveSuccessActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Reached only while the activity is still referenced; the flag reflects
                    // whether an exception occurred, not the status code checked above.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // For example, 45 shows "正在执行操作...45%"; a percent of 0 or below keeps the previous
                // text.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }


        private void load() {
            // The dialog's onCreate runs when show is first called at the end of load, so the view
            // references and the first request are set up only then.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() still fires the cancel listener even though the dialog is
                            // not cancelable, so the load ends as failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back key and outside touches cannot close the dialog; the cancel button and the end
            // of the load are the only ways out.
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
            // Hidden before each attempt, so it reappears only after another network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ServiceExclusiveActivity activity = getServiceExclusiveActivity();
            if (activity != null) {
                ServiceExclusiveApi api = new ServiceExclusiveApi(OnlineLoader.this);
                User user = activity.mData.getUserData().getLoginUser(false);
                // The user is read again at send time rather than kept from the submit tap.
                api.setUserId(user.userId);
                // the landlord's name and phone that the form checked (prefilled from the user)
                api.setRealName(activity.mLandlordUserName.getText().toString().trim());
                api.setMobile(activity.mLandlordPhone.getText().toString().trim());
                api.setHouseId(activity.mHouseId);
                api.setCityId(activity.mData.getCitySelectedId());
                api.setCityName(activity.mData.getCitySelected());
                api.execute(OnlineLoader.this);

            }
        }

    }

    /**
     * Built on each resume; the constructor wires the praise and comment buttons, starts loading
     * comments through SpecialCommentApiUtil with this as listener, and restores the saved praise
     * state.
     */
    private class SpecialCommentView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private View mCommentView;
        private TextView mNiceNumBtn;
        private View mCommentBtn;


        public SpecialCommentView() {
            mCommentView = findViewById(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled right after creating the praise request, so this view
                    // sends it at most once.
                    new SpecialPraiseApiUtil(ServiceExclusiveActivity.this, SpecialCommentApiUtil.getCommentSourceType("extra_comment_exclusive") + "", mNiceNumBtn);
                    mNiceNumBtn.setEnabled(false);
                }
            });
            mCommentBtn = findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the comment editor requires a logged-in user; otherwise the tap does
                    // nothing more.
                    User user = mData.getUserData().getLoginUser(true);
                    if(user!=null){
                        Intent intent = new Intent(ServiceExclusiveActivity.this, PublishCommentActivity.class);
                        intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_exclusive") + "");
                        startActivity(intent);
                    }
                }
            });

            SpecialCommentApiUtil util = new SpecialCommentApiUtil(ServiceExclusiveActivity.this, 0, SpecialCommentApiUtil.getCommentSourceType("extra_comment_exclusive") + "");
            util.setOnLoadSpecialCommentListener(this);
            loadPraiseStatus();
        }

        private void loadPraiseStatus() {
            SharedPreferences sharedPreferences = getSharedPreferences("comment_type", Context.MODE_PRIVATE);
            // Any non-empty value stored under "5" in the "comment_type" preferences marks praise
            // as already given: the checked icon is shown and the button is disabled.
            String status = sharedPreferences.getString("5", "");
            if(!EmptyUtil.isEmpty(status)){
                Drawable drawable= getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables draws nothing without bounds, so they are set from the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(drawable,null,null,null);
                mNiceNumBtn.setEnabled(false);
            }

        }

        @Override
        public void onLoadFail(int statusCode) {
            // A failed load hides the whole section, leaving the praise count unchanged.
            mCommentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> list, int niceNum) {
            mCommentView.setVisibility(View.VISIBLE);
            mNiceNumBtn.setText(niceNum + "");
        }

        @Override
        public void onLoadNot(int niceNum) {
            // With no comments the section is hidden too, but the praise count is still updated.
            mCommentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(niceNum + "");
        }
    }
}
