/*
 * Shows the rent-subsidy page. A logged-in user's tap starts PayLoader, which fetches an order
 * number behind a modal dialog and, on success, opens PaymentActivity for a result. Two return
 * paths lead to the coupon detail screen: a RESULT_OK from that payment request, or the login
 * user's userPayResp being 0 when the activity restarts. Each resume rebuilds SpecialCommentView,
 * which wires the praise and comment buttons, loads comments through SpecialCommentApiUtil and
 * restores the praised state from shared preferences. PayLoader holds the activity and the dialog
 * views only through weak references and guards its loading flags with its own monitor.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentHouseMoneyPayApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class RentHouseMoneyActivity extends SupportActivity {

    /**
     * Shared app data from MainData.getInstance(); the login user read from it gates the pay
     * action and the comment action.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private View mAddVipBtn;

    /**
     * Request code for PaymentActivity, which PayLoader.onShowEnd starts and onActivityResult
     * checks.
     */
    private static final int REQUEST_CODE_USER_PAY = 1;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_house_money);

        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("现金租房补贴");

        mAddVipBtn = findViewById(R.id.addVipBtn);
        mAddVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap with a non-null login user creates a fresh PayLoader, so the
                // already-loading check in execute applies only within that one instance.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    new PayLoader(RentHouseMoneyActivity.this).execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the comment publish screen reloads the
        // comments and re-reads the praised state.
        new SpecialCommentView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            // A userPayResp of 0 opens the coupon detail; resetting it to -1 first keeps a later
            // restart from opening it again for the same value.
            if (user.userPayResp == 0) {
                Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
                user.userPayResp = -1;
                openRentalCouponsInfo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the payment request opens the coupon detail; other request codes
        // and a canceled payment leave the page as it is.
        if (requestCode == REQUEST_CODE_USER_PAY) {
            if (resultCode == RESULT_OK) {
                openRentalCouponsInfo();
            }
        }
    }

    private void openRentalCouponsInfo() {
        startActivity(new Intent(this, RentalCouponsInfoDetailActivity.class));
    }

    /**
     * Runs one order-number request. execute opens a non-cancelable dialog whose onCreate starts
     * the API call, the onShow callbacks update the dialog text, and notifyLoadEnd records the
     * outcome and dismisses the dialog. Retry re-sends the request inside the same dialog, so one
     * load can span several calls.
     */
    private static class PayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        /**
         * Set by notifyLoadEnd; once it is true, execute returns without loading.
         */
        private boolean mIsLoadSuccess;
        /**
         * True from execute until notifyLoadEnd; it is read and written only under
         * synchronized(this).
         */
        private boolean mIsLoading;

        /**
         * Weak references keep the pending request from holding the activity or the dialog views
         * reachable; get() may return null once they are collected.
         */
        private WeakReference<RentHouseMoneyActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Strong reference to the open dialog; notifyLoadEnd nulls it, which also makes
         * isAvailable return false.
         */
        private FreeDialog mDialog;

        public PayLoader(RentHouseMoneyActivity fragment) {
            setFlagShow(7);

            mActivityRef = new WeakReference<>(fragment);
        }

        private RentHouseMoneyActivity getRentHouseMoneyActivity() {
            if (mActivityRef == null) {
                return null;
            }
            return mActivityRef.get();
        }

        /**
         * Throws if this instance is already loading and returns early after a recorded success.
         * Otherwise it marks loading under the lock before load(), so two concurrent calls cannot
         * both start.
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
         * Must follow execute, since it throws when no load is in progress. The dialog is taken
         * and the fields are cleared inside the lock, while the dismiss happens outside it.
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

        private void load() {
            // The dialog's onCreate runs when show() is called below, so the view references and
            // the first request are set up only then.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView dialogTextTitle = (TextView) findViewByID(R.id.title);
                    dialogTextTitle.setText("正在获取订单号");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // These must be set before startAssestApi runs, because it reads the retry
                    // button and the result callbacks read the text view.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the cancel listener set below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // The first request goes out as soon as the dialog content exists.
                    startAssestApi();
                }
            };
            // The back key and outside touches can't cancel the dialog, so the Cancel button is
            // the only way to close it before the request ends.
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
            // Hiding retry on each attempt means it reappears only if this attempt hits a network
            // error. With no activity nothing is sent; with no login user a toast is shown and no
            // request goes out, and the dialog stays open either way.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RentHouseMoneyActivity activity = getRentHouseMoneyActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    // The loader is both the constructor argument and the execute callback, so its
                    // onShow methods receive this request's results.
                    RentHouseMoneyPayApi api = new RentHouseMoneyPayApi(this);
                    api.setUserId(user.userId);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // False once the activity is gone or unavailable, or after notifyLoadEnd has cleared
            // mDialog.
            RentHouseMoneyActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> resp, Exception e, SocketApiResponse.SARespFrom respFrom) {
            // A network error keeps the dialog open with an error text and a visible retry button,
            // and does not call notifyLoadEnd. Loading stays true until a retry gets past this
            // branch or the user cancels.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                RentHouseMoneyActivity activity = getRentHouseMoneyActivity();
                if (activity != null) {
                    // Only an ok response whose entity has a non-empty orderNo opens
                    // PaymentActivity. An empty orderNo, a missing entity or a non-ok response
                    // shows a failure toast, and status code -8 gets its own message.
                    if (resp != null && resp.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = resp.getEntity();
                        if (entity != null) {
                            if (EmptyUtil.isEmpty(entity.result.orderNo)) {
                                Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                // The payment screen receives the order number, a label, the price
                                // value 1000 and a pay-type marker; its result comes back to
                                // onActivityResult under REQUEST_CODE_USER_PAY.
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", entity.result.orderNo);
                                intent.putExtra("extra_payment_price_info", "VIP会员");
                                intent.putExtra("extra_payment_price_num", 1000);
                                intent.putExtra("extra_pay_type_rent_house_money", "extra_pay_type_rent_house_money");
                                activity.startActivityForResult(intent, REQUEST_CODE_USER_PAY);
                                Toast.makeText(activity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (resp != null && resp.getStatusCode() == -8) {
                            Toast.makeText(activity, "您已参加此活动，不可重复参加！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Success is recorded as e == null, so a non-ok response without an exception
                    // also ends as success and makes later execute calls on this instance return
                    // early. If the activity is gone, the load is not ended here.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> resp, Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单号...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> resp, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Percent text appears only for values above 0, so a 0 keeps the text set by
                // onShowLoading.
                int p = pi.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取订单号..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * 评论、赞相关view的控制部分
     */
    private class SpecialCommentView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private View mConmmentView;
        private TextView mNiceNumBtn;
        private View mCommentBtn;

        /**
         * Looks up the three views, wires the praise and comment taps, starts the comment load
         * with this object as listener, and restores the praised state.
         */
        public SpecialCommentView() {
            mConmmentView = findViewById(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The praise request is given the button itself; disabling it right away
                    // blocks a second tap while the request runs.
                    new SpecialPraiseApiUtil(RentHouseMoneyActivity.this,
                            SpecialCommentApiUtil.getCommentSourceType("extra_comment_rent_house_money") + "",
                            mNiceNumBtn);
                    mNiceNumBtn.setEnabled(false);
                }
            });

            mCommentBtn = findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The publish screen opens only for a login user, and it gets the same source
                    // type string that the praise and load calls use for this page.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        Intent intent = new Intent(RentHouseMoneyActivity.this, PublishCommentActivity.class);
                        intent.putExtra("extra_comment_source_type_key",
                                SpecialCommentApiUtil.getCommentSourceType("extra_comment_rent_house_money") + "");
                        RentHouseMoneyActivity.this.startActivity(intent);
                    }
                }
            });

            SpecialCommentApiUtil sDaCommentApiUtil = new SpecialCommentApiUtil(RentHouseMoneyActivity.this,
                    0,
                    SpecialCommentApiUtil.getCommentSourceType("extra_comment_rent_house_money") + "");
            // This object is registered as the load listener, and its three callbacks below set
            // the comment area's visibility and the praise count.
            sDaCommentApiUtil.setOnLoadSpecialCommentListener(this);

            loadPraiseStatus();
        }

        private void loadPraiseStatus() {
            // Any non-empty value under key "11" of the comment_type preferences counts as
            // praised; a missing key yields the empty default and leaves the button enabled.
            String ap = getSharedPreferences("comment_type", MODE_PRIVATE).getString("11", "");
            if (!EmptyUtil.isEmpty(ap)) {
                // 已赞过：显示选中图标并禁用
                Drawable nav_up = RentHouseMoneyActivity.this.getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(nav_up, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }

        @Override
        public void onLoadFail(int statusCode) {
            // A failed load hides the comment area.
            mConmmentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> comments, int niceNum) {
            mConmmentView.setVisibility(View.VISIBLE);
            mNiceNumBtn.setText(niceNum + "");
        }

        @Override
        public void onLoadNot(int niceNum) {
            // onLoadNot hides the comment area too, but still shows the praise count it receives.
            mConmmentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(niceNum + "");
        }
    }
}
