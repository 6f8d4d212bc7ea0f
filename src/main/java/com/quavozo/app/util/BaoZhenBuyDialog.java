/*
 * Lets the user pick a quantity, agree to a service agreement and then request a payment order for
 * a house; confirming hands the count to GetOrderLoader and dismisses this dialog. GetOrderLoader
 * shows its own progress dialog on the host activity, calls BaoZhenPayOrderNoApi with the
 * logged-in user and house id, offers a retry on network errors, reports the outcome to
 * OnPayBackListener and, when an order number comes back, opens PaymentActivity for a result with
 * CODE_BAO_ZHEN_PAY. The quantity field is held between mMinNum and mMaxNum by a TextWatcher and
 * by the minus and plus buttons.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BaoZhenPayOrderNoApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.LoadWebViewActivity;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.PublishHouseNextActivity;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class BaoZhenBuyDialog extends FreeDialog {
    public static final int CODE_BAO_ZHEN_PAY = 10086;
    private ImageView mSurplus_iv;
    private ImageView mPlus_iv;
    private EditText mSelected_et;
    private CheckBox mIsAgree_cb;
    private TextView     mProtocol_tv;
    /**
     * Bounds for the quantity field; onCreate can raise the minimum, while the maximum stays at
     * 100.
     */
    private int          mMinNum      = 1;
    private int          mMaxNum      = 100;
    private MainData     mainData     = (MainData) MainData.getInstance();
    private SupportActivity mActivity;
    private int          mDayCount    = 31;
    private String       houseId;
    /**
     * Set only by the fragment constructor; when present, the payment screen is started from this
     * fragment so the result returns to it.
     */
    private SupportFragment mFragment;
    private OnPayBackListener mOnPayBackListener;
    private ValueRadioGroup rent_need_gender;
    private String propertyType;

    public BaoZhenBuyDialog(SupportActivity activity, String houseId, OnPayBackListener onPayBackListener,String propertyType) {
        super(activity, R.layout.baozhen_buy_dialog);
        mActivity = activity;
        this.houseId = houseId;
        this.propertyType = propertyType;
        mOnPayBackListener = onPayBackListener;
    }

    public BaoZhenBuyDialog(SupportFragment context, String houseId, OnPayBackListener onPayBackListener, String propertyType) {
        super(context.getActivity(), R.layout.baozhen_buy_dialog);
        mActivity = context.getSupportActivity();
        mFragment = context;
        this.houseId = houseId;
        this.propertyType = propertyType;
        mOnPayBackListener = onPayBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurplus_iv = (ImageView) findViewByID(R.id.surplus);
        mPlus_iv = (ImageView) findViewByID(R.id.plus);
        mSelected_et = (EditText) findViewByID(R.id.selected_count_et);
        mIsAgree_cb = (CheckBox) findViewByID(R.id.checkBox);
        mProtocol_tv = (TextView) findViewByID(R.id.agreeText);
        rent_need_gender = (ValueRadioGroup) findViewByID(R.id.rent_need_gender);
        rent_need_gender.setValue(0);
        // Property types "3", "4" and "5" get a minimum of 2 and the field is pre-filled with it;
        // other types keep the minimum of 1.
        if("3".equals(propertyType)||"4".equals(propertyType)||"5".equals(propertyType)){
            mDayCount = 61;
            mMinNum = 2;
            mSelected_et.setText(String.valueOf(mMinNum));
        }
        setListener();
    }

    private void setListener() {
        mProtocol_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), Host.BAOZHEN_HOUSE_URL, "保真房源服务协议");
            }
        });

        mSurplus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only while the value is above the minimum, e.g. "5" with minimum 1
                // becomes "4" and "1" stays "1"; empty text counts as 0 and is left alone, and
                // non-numeric text makes parseInt throw, which is caught and logged.
                String numStr = mSelected_et.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    int num = Integer.parseInt(numStr);
                    if (num > mMinNum) {
                        mSelected_et.setText(String.valueOf(num == 0 ? mMinNum : num - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = mSelected_et.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    int num = Integer.parseInt(numStr);
                    // Empty or 0 jumps to the minimum, anything else goes up by one, e.g. "3"
                    // becomes "4"; "100" becomes "101", which the TextWatcher clamps back to 100
                    // with a toast.
                    mSelected_et.setText(String.valueOf(num == 0 ? mMinNum : num + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = mSelected_et.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr))
                        numStr = "0";
                    int num = Integer.parseInt(numStr);
                    // Each failed check here, including a null login user, returns before the
                    // dismiss at the end of the handler, so the dialog stays open for correction.
                    if (num <= 0) {
                        ToastUtil.showShort(mActivity.getString(R.string.please_input_right_num));
                        return;
                    }

                    if (!mIsAgree_cb.isChecked()) {
                        ToastUtil.showShort("请阅读并同意服务协议");
                        return;
                    }

                    User loginUser = mainData.getUserData().getLoginUser(true);
                    if (loginUser == null) {
                        return;
                    }

                    // The price string is ten times the count, e.g. 3 becomes "30"; the loader
                    // keeps only a weak reference to this dialog, which is dismissed right after.
                    GetOrderLoader assestLoader = new GetOrderLoader(
                            BaoZhenBuyDialog.this, String.valueOf(num * 10), houseId,mOnPayBackListener);
                    assestLoader.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaoZhenBuyDialog.this.dismiss();
            }
        });

        mSelected_et.addTextChangedListener(new TextWatcher() {
            public String temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Values above mMaxNum are replaced by mMaxNum with a toast, values below mMinNum
                // by mMinNum with the cursor moved to the end, e.g. "0" becomes "1". The setText
                // call fires this watcher again, but the new value is in range, so it stops there.
                // Empty text is left alone so the user can clear the field while typing.
                if (!EmptyUtil.isEmpty(s.toString())) {
                    try {
                        int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                        if (i > mMaxNum) {
                            mSelected_et.setText(String.valueOf(mMaxNum));
                            ToastUtil.showShort(mActivity.getString(R.string.not_buy_more));
                        } else if (i < mMinNum) {
                            mSelected_et.setText(String.valueOf(mMinNum));
                            mSelected_et.setSelection(String.valueOf(mMinNum).length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static interface OnPayBackListener{
        public void onGetPayResult(int resultCode, String orderNo, String price, String houseId);
    }

    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        /**
         * Weak so the pending request does not keep the dismissed dialog alive; uses go through a
         * null check except in load, which runs right after construction.
         */
        private WeakReference<BaoZhenBuyDialog> mActivityRef;
        private String mPrice;
        /**
         * mIsLoading and mIsLoadSuccess, guarded by this object's lock, allow one load at a time,
         * and once a load ends as successful further execute calls do nothing.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private OnPayBackListener mOnPayBackListener;
        private String mHouseId;
        private MainData mainData = (MainData) MainData.getInstance();

        public GetOrderLoader(BaoZhenBuyDialog supportActivity, String price, String houseId, OnPayBackListener onPayBackListener) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BaoZhenBuyDialog>(supportActivity);
            mPrice = price;
            mHouseId = houseId;
            mOnPayBackListener = onPayBackListener;
        }

        private BaoZhenBuyDialog getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling execute while a load is in progress throws IllegalAccessError; after a failed or
         * cancelled end, execute starts a fresh load.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");

                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must be called exactly once per load, otherwise IllegalStateException. It clears the
         * dialog references under the lock, so isAvailable turns false and onShowEnd's network
         * branch stops touching views, then dismisses the progress dialog outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;

            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");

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
            // The progress dialog is built on the host activity of the BaoZhenBuyDialog; its
            // onCreate stores weak references to the message and retry views and fires the first
            // request, so the request starts only once show() creates the dialog.
            mDialog = new FreeDialog(
                    mActivityRef.get().mActivity, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");

                    ((TextView) findViewByID(R.id.title)).setText("提示");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener set below, which ends the
                            // load as failed; back presses and outside touches cannot cancel this
                            // dialog.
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
            // Hides retry until a network error shows it again; if the dialog reference is gone,
            // no request is sent and the progress dialog stays up.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            BaoZhenBuyDialog activity = getSupportActivity();
            if (activity != null) {
                // The loader serves as both the Available and the callback for the request.
                BaoZhenPayOrderNoApi api2 = new BaoZhenPayOrderNoApi(this);
                api2.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api2.setHouseId(mHouseId);
                api2.execute(this);

            }
        }

        @Override
        public boolean isAvailable() {
            BaoZhenBuyDialog activity = mActivityRef.get();

            return activity != null && activity.mActivity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open: the message switches to a retry prompt, the
            // retry button reappears, and notifyLoadEnd is not called, so the user can retry or
            // cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                if (mDialogText == null || mDialogBtnRetry == null) {
                    return;
                }

                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (textView == null || btnRetry == null) {
                    return;
                }

                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                // If the dialog reference has been cleared, nothing happens here, including no
                // call to notifyLoadEnd.
                BaoZhenBuyDialog activity = getSupportActivity();
                if (activity != null) {
                    String mOrderNo = "";
                    String price = "";
                    // resultCode stays -1 unless an entity arrives; the listener is called either
                    // way, with the requested price mPrice rather than the server's price.
                    int resultCode = -1;
                    if (result == null || !result.isOk()) {
                        Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null) {
                            mOrderNo = entity.result.orderNo;
                            price = entity.result.price;
                            resultCode = 0;
                        } else {
                            Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (mOnPayBackListener != null) {
                        mOnPayBackListener.onGetPayResult(resultCode, mOrderNo, mPrice, mHouseId);
                    }

                    // 若Intent数据有效、才跳转支付页面进行支付；否则一切都是无用功
                    if (resultCode == 0 && !EmptyUtil.isEmpty(mOrderNo)) {  // 0为成功
                        Intent intent = new Intent(activity.mActivity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", mOrderNo);
                        intent.putExtra("extra_payment_price_info", "申请保真房源");

                        try {
                            // The server price is preferred; if it does not parse as an int, e.g.
                            // "30.50", the requested price mPrice is used instead.
                            intent.putExtra("extra_payment_price_num",
                                    Integer.parseInt(price));
                        } catch (Exception e) {
                            intent.putExtra("extra_payment_price_num",
                                    Integer.parseInt(mPrice));
                        }

                        // A given fragment takes the result; otherwise the host activity, through
                        // a PublishHouseNextActivity cast when it is one, starts PaymentActivity.
                        if (activity.mFragment != null)
                            activity.mFragment.startActivityForResult(intent, CODE_BAO_ZHEN_PAY);

                        else if (activity.mActivity instanceof PublishHouseNextActivity)
                            ((PublishHouseNextActivity) activity.mActivity).startActivityForResult(intent,
                                    CODE_BAO_ZHEN_PAY);

                        else
                            activity.mActivity.startActivityForResult(intent, CODE_BAO_ZHEN_PAY);

                        Toast.makeText(activity.mActivity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means only that no exception was reported; a failed response
                    // with no exception still counts as success, after which execute does nothing.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }
}
