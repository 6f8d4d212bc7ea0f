/*
 * Shows the signing-witness service screen: each time it resumes it asks the server whether the
 * user qualifies and fills in the info text and button label. When the button is pressed it
 * submits a service request and sends the user to payment or to the application screen.
 * OnlineLoader runs the first query through the activity's LoadingLayout, and OnlineLoaderData
 * runs the second behind a modal FreeDialog with retry and cancel buttons. Both hold the activity
 * weakly and read its mData, DEMAND_ID and HOUSE_ID directly. A payment started with request code
 * 1 comes back through onActivityResult, which moves on to ServiceForSignActivity.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.InitSingnIngServiceApi;
import com.quavozo.app.api.impl.SigningServiceApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class SigningServiceAloneActivity extends SupportActivity {

    private View mSingContent;


    private SupportBar mSupportBar;
    private MainData mData;
    private User user;
    private View mVipLayout;
    private TextView mSumit;

    private View mAddVipBtn;
    private TextView mInformation;
    private LoadingLayout mLoadingLayout;
    /**
     * Read from the launching intent in onCreateSupport and sent with the request by
     * OnlineLoaderData; it is null if the extra is absent.
     */
    private String DEMAND_ID;
    /**
     * Read from the "house_id" extra in onCreateSupport and passed to SigningServiceApi; it is
     * null if the extra is absent.
     */
    private String HOUSE_ID;

    public SigningServiceAloneActivity() {


        // mData and user are taken at construction, before onCreateSupport runs; onResume and
        // initDate fetch the login user again instead of relying on this field.
        mData = (MainData) MainData.getInstance();
        user = mData.getUserData().getLoginUser(false);

    }


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service_alone);
        DEMAND_ID = getIntent().getStringExtra("extra_buy_service_demand_id");
        HOUSE_ID = getIntent().getStringExtra("house_id");
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("签约见证 ");
        mSumit = (TextView) findViewByID(R.id.okBtn);
        mAddVipBtn = findViewByID(R.id.addVipBtn);
        mVipLayout = findViewByID(R.id.vipLayout);
        mInformation = (TextView) findViewByID(R.id.information);
        mSingContent = findViewByID(R.id.singContent);


        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry reuses onResume, which starts a fresh OnlineLoader and puts the layout back into
        // its loading state.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                onResume();
            }
        });

        mAddVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SigningServiceAloneActivity.this, VipIntroductionActivity.class));
            }
        });
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is allowed only when the selected city equals one of the two city
                // names checked here; any other value, including null, shows a toast and returns.
                if (!"北京".equals(mData.getCitySelected()) && !"上海".equals(mData.getCitySelected())) {
                    Toast.makeText(getContext(), "此功能仅支持北京和上海的用户", Toast.LENGTH_LONG).show();
                    return;
                }
                initDate();

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new OnlineLoader is built on each resume, so the query repeats whenever the screen
        // returns to the front, for example after payment or the VIP screen. With no login user
        // nothing is loaded.
        User user = mData.getUserData().getLoginUser(false);
        if (!EmptyUtil.isEmpty(user)) {
            new OnlineLoader(this, user.userName, user.mobile).execute();
        }
    }


    private void initDate() {
        // Unlike onResume this passes true to getLoginUser. A new OnlineLoaderData is built on
        // each click, so the per-instance load flags never block a second tap.
        User user = mData.getUserData().getLoginUser(true);
        if (!EmptyUtil.isEmpty(user)) {
            new OnlineLoaderData(this, user.userName, user.mobile).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1, the code OnlineLoaderData uses for PaymentActivity,
        // moves on to ServiceForSignActivity and closes this screen; other results leave the
        // screen as it is.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        Intent intent = new Intent(SigningServiceAloneActivity.this, ServiceForSignActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
                break;
            default:
                break;
        }

    }


    /**
     * Submits the service request behind a non-cancelable dialog and routes the user by the
     * response status. Calls run in order: execute sets mIsLoading, load shows the dialog, the
     * dialog's onCreate starts the request, and notifyLoadEnd clears the dialog state on a final
     * response or on cancel.
     */
    private static class OnlineLoaderData extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private WeakReference<SigningServiceAloneActivity> mActivityRef;

        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        /**
         * Non-null only between load and notifyLoadEnd; isAvailable treats null as finished.
         */
        private FreeDialog mDialog;
        /**
         * Set inside the dialog's onCreate and held weakly, so the loader does not keep the dialog
         * views alive.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String name;
        private String phone;

        public OnlineLoaderData(SigningServiceAloneActivity supportActivity, String name, String phone) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SigningServiceAloneActivity>(supportActivity);
            this.name = name;
            this.phone = phone;
        }

        private SigningServiceAloneActivity getSigningServiceAloneActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flags are checked under the object lock before the dialog is shown. A second call
         * while loading throws, and once a load has succeeded further calls do nothing.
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
         * Must follow execute, because calling it when no load is running throws. The fields are
         * cleared inside the lock and the dialog is dismissed outside it.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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
            // FreeDialog.onCreate runs when the dialog is first shown, so the request starts from
            // within the show call below.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // These references must be stored before startAssestApi runs, because it reads
                    // mDialogBtnRetry at once to hide the retry button.
                    OnlineLoaderData.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnlineLoaderData.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // 取消
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
                            cancel();
                        }
                    });
                    // 重试
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnlineLoaderData.this.startAssestApi();
                        }
                    });
                    OnlineLoaderData.this.startAssestApi();
                }
            };
            // The back key and taps outside are disabled, so the cancel button is the only way to
            // close the dialog before a response arrives.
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
         * Also called by the retry button after a network error; hiding the button first stops a
         * second tap while the request runs.
         */
        private void startAssestApi() {
            // 隐藏重试的按钮
            mDialogBtnRetry.get().setVisibility(View.GONE);
            // 请求并且显示
            SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
            if (activity != null) {
                SigningServiceApi api = new SigningServiceApi(this);
                User user = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(user.userId);
                api.setDemandId(activity.DEMAND_ID);
                api.setHouseId(activity.HOUSE_ID);
                api.setMobile(phone);
                // The real name is sent when present, otherwise the user name; for example, an
                // empty realName with a set userName sends userName.
                String name = user.realName;
                if (EmptyUtil.isEmpty(name)) {
                    name = user.userName;
                }
                api.setUserName(name);
                api.setCityID(activity.mData.getCitySelectedId());
                api.setCityName(activity.mData.getCitySelected());
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SigningServiceAloneActivity activity = mActivityRef.get();
            // Becomes false once notifyLoadEnd sets mDialog to null, and also when the activity is
            // gone or reports itself unavailable.
            return activity != null && activity.isAvailable() && (mDialog != null);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResp, Exception exception, SocketApiResponse.SARespFrom data) {
            // A network error keeps the dialog open with an error text and shows the retry button.
            // The load stays in progress, so notifyLoadEnd is not called.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogRetry.setVisibility(View.VISIBLE);
                }

            } else {
                SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
                if (activity != null) {
                    // Status 0 reads result.orderNo. An empty number goes straight to
                    // ServiceForSignActivity and closes this screen. A non-empty number opens
                    // PaymentActivity with the order number, a label and amount 300 under request
                    // code 1, and this screen stays open for onActivityResult.
                    if (apiResp != null && apiResp.getStatusCode() == 0) {
                        SimpleOrderNoResult result = apiResp.getEntity().result;
                        String orderNo = result.orderNo;
                        if (EmptyUtil.isEmpty(orderNo)) {
                            //订单号为空 直接进入申请
                            Intent intent = new Intent(activity, ServiceForSignActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                            // The success flag is true only when no exception came with the
                            // response.
                            notifyLoadEnd(exception == null);
                        } else {
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", "签约见证诚意金");
                            intent.putExtra("extra_payment_price_num", 300);
                            activity.startActivityForResult(intent, 1);
                            notifyLoadEnd(!(exception != null));
                        }
                    } else if (apiResp != null && apiResp.getStatusCode() == 1002) {
                        Intent intent = new Intent(activity, ServiceForSignActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        notifyLoadEnd(!(exception != null));
                    } else if (apiResp != null && apiResp.getStatusCode() == -3040) {
                        Intent intent = new Intent(activity, ServiceForSignActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        notifyLoadEnd(!(exception != null));
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        notifyLoadEnd(!(exception != null));
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResp, Exception exception, SocketApiResponse.SARespFrom data) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResp, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom data) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Only a positive percent is appended, so 0 keeps the plain loading text; for
                // example, 42 shows the text followed by 42%.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }

    }


    /**
     * Asks the server whether the user qualifies when the screen resumes and shows the status in
     * mInformation and the button label, using the activity's LoadingLayout instead of a dialog.
     * execute sets the loading flags, but notifyLoadEnd here only updates the views.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private WeakReference<SigningServiceAloneActivity> mActivityRef;

        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String name;
        private String phone;

        public OnlineLoader(SigningServiceAloneActivity supportActivity, String name, String phone) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SigningServiceAloneActivity>(supportActivity);
            this.name = name;
            this.phone = phone;
        }

        private SigningServiceAloneActivity getSigningServiceAloneActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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
            startAssestApi();
        }

        /**
         * Shows the content again and marks the layout as loaded; isSuccess is not read.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
            if (activity != null) {
                activity.mSingContent.setVisibility(View.VISIBLE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        private void startAssestApi() {
            SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
            if (activity != null) {
                // The content is hidden while the layout shows its loading state, until
                // notifyLoadEnd runs or the layout switches to its failed state.
                activity.mSingContent.setVisibility(View.GONE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

                InitSingnIngServiceApi api = new InitSingnIngServiceApi(this);

                User user = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SigningServiceAloneActivity activity = mActivityRef.get();
            // Unlike OnlineLoaderData there is no dialog to check, so this depends only on the
            // activity.
            return activity != null && activity.isAvailable();
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResp, Exception exception, SocketApiResponse.SARespFrom data) {
            // A network error puts the layout in its failed state, whose retry listener calls
            // onResume for a new query.
            if (ExceptionUtil.isNetworkException(exception)) {
                mActivityRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else {
                SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
                if (activity != null) {
                    // Each status sets its own info text, and 1002 and -3040 also relabel the
                    // button. Any status not listed here, or a null response, closes the screen
                    // with a toast.
                    if (apiResp != null && apiResp.getStatusCode() == 0) {
                        activity.mInformation.setText("您已获赠免费签约见证机会");
                        notifyLoadEnd(!(exception != null));
                    } else if (apiResp != null && apiResp.getStatusCode() == 1002) {
                        activity.mInformation.setText("您已获赠免费签约见证机会");
                        activity.mSumit.setText("进入申请");
                        notifyLoadEnd(!(exception != null));
                    } else if (apiResp != null && apiResp.getStatusCode() == -3040) {
                        activity.mInformation.setText("您的签约见证服务已开通");
                        activity.mSumit.setText("了解详情");
                        notifyLoadEnd(!(exception != null));
                    } else if (apiResp != null && apiResp.getStatusCode() == -3043) {
                        activity.mInformation.setText("您的签约见证服务已开通");
                        notifyLoadEnd(!(exception != null));
                    } else if (apiResp != null && apiResp.getStatusCode() == -3049) {
                        activity.mInformation.setText("活动期间免费");
                        notifyLoadEnd(!(exception != null));
                    } else {
                        activity.finish();
                        Toast.makeText(activity, "获取服务器信息失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Left empty because this loader shows progress only through the LoadingLayout state set
         * in startAssestApi.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResp, Exception exception, SocketApiResponse.SARespFrom data) {
        }

        /**
         * Left empty for the same reason: progress is shown only by the LoadingLayout.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResp, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom data) {
        }

    }
}
