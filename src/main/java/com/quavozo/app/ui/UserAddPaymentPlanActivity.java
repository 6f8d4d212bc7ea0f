/*
 * Screen for adding a payment plan: the user types an amount, picks a landlord in another
 * activity, chooses a pay date and submits. onCreateSupport builds RentalInfoView, which looks up
 * the widgets and wires the date picker, the landlord picker (request code 1) and the submit
 * button. onActivityResult stores the returned LandlordEntity and fills in the landlord panel. A
 * valid submit starts OnlineLoader, which shows a modal dialog, sends UserAddPaymentPlanApi with
 * the amount, date and landlord id read from this activity, and finishes the activity when the
 * status code is 0.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserAddPaymentPlanApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.SimpleDateDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class UserAddPaymentPlanActivity extends SupportActivity {

    /**
     * Shared app singleton, cast to MainData. It supplies the login user and the temporary store
     * that carries the landlord picked in another screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private RentalInfoView mUserWithdrawInfoView;
    private RentalInfoData mInfoData;
    /**
     * Stays null until onActivityResult receives a landlord. Submit refuses to send while it is
     * empty, and startAssestApi, payBackPage and uploadUi all read it.
     */
    private LandlordEntity mLandlordEntity;//房东抬头信息

    //标题栏
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_add_payment_plan);

        // Built after setContentView so the bar can attach to the inflated layout.
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("添加支付计划");

        // Must be created before RentalInfoView, because that constructor runs initView, which
        // reads mInfoData.userPrice.
        mInfoData = new RentalInfoData();
        mUserWithdrawInfoView = new RentalInfoView();
    }

    /**
     * Holds the form values. mPriceStr and payDate are copied from the widgets only when submit is
     * clicked, and OnlineLoader reads them later through the activity.
     */
    public class RentalInfoData {
        private String orderNo;
        private float userPrice;//租房人提款金额
        private float friendPrice;//朋友帮付金额
        private String mPriceStr;//租房补贴支付金额
        private String payDate;//支付时间
    }


    /**
     * View holder. Its constructor looks up every widget at once, so it can only be built after
     * setContentView.
     */
    public class RentalInfoView {

        private TextView friendName;//租房人真实姓名
        private View kyjView;//租房人抬头区域
        private TextView userPrice;//提款金额
        private TextView friendMobile;//联系方式
        private View zfbView;//支付宝相关
        private View bankView;//银行卡相关抬头
        private TextView friendArea;//房东地址
        private TextView friendAddress;//详细地址
        private TextView accountTypeName;//至...账号
        private TextView zfbName;
        private TextView zfbId;
        private View selectpayDate;//选择支付时间
        private TextView accountId;
        private TextView accountName;
        private TextView cityName;
        private TextView bankName;
        private TextView subBankName;
        private TextView payDate; //支付时间
        private TextView kyjId;//返回租房人
        private EditText mPrice;
        private TextView houseApart;//出租房源
        private TextView housePrice;//租金
        private View LandlordDetails;//房东账号信息
        private View mSumbit;//确认提交

        public RentalInfoView() {
            this.initView();
        }

        public void initView() {
            friendName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.friendName);
            kyjView = UserAddPaymentPlanActivity.this.findViewByID(R.id.kyjView);
            userPrice = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.userPrice);
            zfbView = UserAddPaymentPlanActivity.this.findViewByID(R.id.zfbView);
            bankView = UserAddPaymentPlanActivity.this.findViewByID(R.id.bankView);
            friendMobile = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.friendMobile);
            friendArea = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.friendArea);
            friendAddress = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.friendAddress);
            accountTypeName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.accountTypeaName);
            zfbName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.zfbName);
            zfbId = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.zfbId);
            selectpayDate = UserAddPaymentPlanActivity.this.findViewByID(R.id.selectpayDate);
            accountId = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.accountId);
            accountName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.accountName);
            cityName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.cityName);
            bankName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.bankName);
            subBankName = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.subBankName);
            payDate = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.payDate);
            kyjId = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.kyjId);
            LandlordDetails = UserAddPaymentPlanActivity.this.findViewByID(R.id.LandlordDetails);
            mPrice = (EditText) UserAddPaymentPlanActivity.this.findViewByID(R.id.price);
            houseApart = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.houseApart);
            housePrice = (TextView) UserAddPaymentPlanActivity.this.findViewByID(R.id.housePrice);
            // userPrice is never given a value in this screen, so the float default 0.0f is shown
            // and the text reads "0.0元".
            userPrice.setText(mInfoData.userPrice + "元");

            selectpayDate.setVisibility(View.VISIBLE);

            payDate.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Date picker that offers the years 2015 to 2035.
                    SimpleDateDialog dialog = new SimpleDateDialog(getContext(), "", "选择支付时间", 2015, 2035);
                    dialog.show();
                    dialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {
                        @Override public void OnDateStr(int Days, String date) {
                            // A negative Days value is rejected with a toast and the previous text
                            // stays. Zero or any positive value is written into payDate, and
                            // submit later reads that text.
                            if (Days >= 0) {
                                payDate.setText(date);
                            } else {
                                ToastUtil.showShort("请选择当前之后的时间");
                            }

                        }
                    });
                }
            });

            friendName.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Request code 1 is the value onActivityResult matches to read the chosen
                    // landlord.
                    Intent intent = new Intent(UserAddPaymentPlanActivity.this, LandlordListActivity.class);
                    UserAddPaymentPlanActivity.this.startActivityForResult(intent, 1);
                }
            });

            mSumbit = UserAddPaymentPlanActivity.this.findViewByID(R.id.sumbit);
            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Values are read at click time, so edits made after an earlier failed check
                    // are picked up on the next click.
                    mInfoData.mPriceStr = mPrice.getText().toString();
                    mInfoData.payDate = payDate.getText().toString();
                    // The checks run in order and only the first failure is shown. A non-numeric
                    // amount shows a toast. The accepted range is 10 to 50000 inclusive.
                    if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入支付房租金额");
                    } else if (!isNumber(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入正确的支付房租金额");
                    } else if (Double.valueOf(mInfoData.mPriceStr) < 10) {
                        ToastUtil.showShort("支付房租金额不能小于10");
                    } else if (Double.valueOf(mInfoData.mPriceStr) > 50000) {
                        ToastUtil.showShort("单笔最多支付5万");
                    } else if (EmptyUtil.isEmpty(mLandlordEntity)) {
                        ToastUtil.showShort("请选择房东");
                    } else if (EmptyUtil.isEmpty(mInfoData.payDate)) {
                        ToastUtil.showShort("请选择支付时间");
                    } else {
                        // A new loader is made for each valid click, so the mIsLoading and
                        // mIsLoadSuccess flags only guard that one instance.
                        OnlineLoader onlineLoader = new OnlineLoader(UserAddPaymentPlanActivity.this);
                        onlineLoader.execute();
                    }

                }
            });
        }
    }


    /**
     * Runs the submit request behind a modal dialog. It holds the activity through a
     * WeakReference, and every step first checks that the activity still exists. Flow: execute,
     * then load shows the dialog, the dialog's onCreate calls startAssestApi, the API callbacks
     * update the dialog, and onShowEnd or a cancel calls notifyLoadEnd.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserAddPaymentPlanActivity> mActivityRef;
        /**
         * Set inside the dialog's onCreate and cleared by notifyLoadEnd. The callbacks call get()
         * on them, so they must not run before the dialog has been created.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Non-null only from load until notifyLoadEnd. isAvailable depends on this.
         */
        private FreeDialog mDialog;
        /**
         * Both flags are read and written only inside synchronized(this) in execute and
         * notifyLoadEnd.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(UserAddPaymentPlanActivity activity) {
            setFlagShow(7);

            mActivityRef = new WeakReference<UserAddPaymentPlanActivity>(activity);
        }

        private UserAddPaymentPlanActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is already running. Returns without doing anything
         * once a load has been recorded as a success. Otherwise it marks the loader as loading and
         * shows the dialog.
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
         * Ends a load. The flags change and the dialog references are cleared under the lock; the
         * dialog is dismissed after the lock is released. Throws IllegalStateException when no
         * load is running, so a second end for the same load fails.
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
            // The request is not sent here; it starts from the dialog's onCreate, so it only runs
            // once the dialog is shown.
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
                            // cancel() still fires the OnCancelListener below even though the
                            // dialog is not cancelable. The load therefore ends as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the request again through the same loader, while
                            // mIsLoading stays true.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // Blocks closing by the back key or a tap outside the dialog. The cancel and retry
            // buttons and notifyLoadEnd are the ways it closes.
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
            // Hides the retry button while a request runs; onShowEnd shows it again after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserAddPaymentPlanActivity activity = getPerfectInformationActivity();
            // If the activity has been collected, no request is sent and the dialog stays as it
            // is.
            if (activity != null) {
                UserAddPaymentPlanApi api = new UserAddPaymentPlanApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setPayPrice(activity.mInfoData.mPriceStr);
                api.setPayDate(activity.mInfoData.payDate);
                // mLandlordEntity is not null-checked here; the submit checks already required a
                // landlord.
                api.setBankId(activity.mLandlordEntity.id);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // True only while the activity exists, reports itself available, and this load's
            // dialog has not been cleared.
            UserAddPaymentPlanActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {

            // On a network error the load does not end. The dialog stays open with an error text
            // and the retry button, so the same loader can send again.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserAddPaymentPlanActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (response != null) {
                        // Status 0 closes this screen. The codes -7, -2, -8 and -2006 each show
                        // their own toast, -1002 shows nothing, and any other code or a null
                        // response shows a general "check your input" toast.
                        if (response.getStatusCode() == 0) {
                            activity.finish();
                        } else {
                            if (response.getStatusCode() == -7) {
                                Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                            } else if (response.getStatusCode() == -2) {
                                Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                            } else if (response.getStatusCode() == -1002) {

                            } else if (response.getStatusCode() == -8) {
                                Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                            } else if (response.getStatusCode() == -2006) {
                                Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Success is passed as exception == null. This ends the load and dismisses the
                    // dialog, but only when the activity still exists.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {

                // The text only changes when the percent is positive, so a report of 0 keeps the
                // plain "in progress" text.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            }
        }

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen landlord is taken from the shared temp store under the key "plot_info". The
        // panel is refreshed only when the entity is not empty.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            if (!EmptyUtil.isEmpty(mLandlordEntity)) {
                uploadUi();
            }
        }
        // Request code 100 with RESULT_OK opens the result page.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            payBackPage();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        // Opens the result page when a login user exists and its userPayResp field is 0.
        if (user != null && user.userPayResp == 0) {

            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }

    /**
     * Uses Double.valueOf for the check: "12.5" gives true and "abc" gives false. Only
     * NumberFormatException is caught; the submit handler checks for an empty string before
     * calling this.
     */
    private static boolean isNumber(String str) {
        try {
            Double.valueOf(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void payBackPage() {
        // Passes mInfoData.orderNo and the landlord's accountType to the result page, so a
        // landlord must have been chosen first.
        RentalCouponsUsedSuccessfulActivity.open(getContext(), mInfoData.orderNo, mLandlordEntity.accountType);
    }

    /**
     * Copies mLandlordEntity into the landlord panel and makes the panel visible. The area is
     * joined from province, city and area names, for example "P-C-A".
     */
    private void uploadUi() {


        mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mUserWithdrawInfoView.friendName.setText(mLandlordEntity.friendName);
        mUserWithdrawInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mUserWithdrawInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        mUserWithdrawInfoView.accountTypeName.setText(mLandlordEntity.accountTypeName);
        mUserWithdrawInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mUserWithdrawInfoView.housePrice.setText(mLandlordEntity.rentPrice);

        mUserWithdrawInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + "-" + mLandlordEntity.friendCityName + "-" + mLandlordEntity.friendAreaName);

        // Exactly one of the three account panels is shown. Type 0 shows zfbView, type 1 shows
        // bankView, and any other value, such as 2 or -1, shows kyjView.
        int accountType = mLandlordEntity.accountType;
        // 0 支付宝，1 银行账号
        if (accountType == 0) {//支付宝
            mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            mUserWithdrawInfoView.zfbName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.zfbId.setText(mLandlordEntity.accountId);
        } else if (accountType == 1) {//银行卡
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            // The account number is formatted by TextViewUtil before it is shown.
            mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mLandlordEntity.accountId));
            mUserWithdrawInfoView.accountName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.cityName.setText(mLandlordEntity.getBankCityName());
            mUserWithdrawInfoView.bankName.setText(mLandlordEntity.bankName);
            mUserWithdrawInfoView.subBankName.setText(mLandlordEntity.subBankName);
        } else {//返给租房人
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }
}
