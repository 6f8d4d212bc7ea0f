/*
 * Runs the purchase flow for a membership. A form dialog collects the real name, an optional gift
 * card type and a delivery address, and its confirm button starts an AddVipLoader. The loader asks
 * AddKyjVipYearApi for an order number and then opens PaymentActivity with it. Card and address
 * are picked in other activities started for result with the request codes below, and setCardType
 * and setAddressInfo on mAddVipDialog store what comes back. The chosen card type and address live
 * in the outer instance and are read only when the confirm button builds the loader.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AddKyjVipYearApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.VipCardSendInfoActivity;
import com.quavozo.app.ui.VipGiftCardListActivity;
import com.quavozo.app.ui.VipKyjActivity;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Holds the host activity, the user's membership record (used to prefill and lock the real name)
 * and the card amount handed to the card picker.
 */
public class VipKyjDialogUtil {
    private SupportActivity mActivity;

    private VipKyj mUserVipInfo;
    private int mCardMoney;

    private OnClickCradTypeListener mCradTypeListener;

    /**
     * The listener is called with the chosen card type only after the server returns an order
     * number, just before PaymentActivity is opened.
     */
    public VipKyjDialogUtil(VipKyjActivity act, VipKyj info, int cardMoney, OnClickCradTypeListener listener) {
        this.mActivity = act;
        this.mCradTypeListener = listener;
        this.mUserVipInfo = info;
        this.mCardMoney = cardMoney;
    }

    /**
     * Null until showDialog runs; it is public so that activity results can reach setCardType and
     * setAddressInfo.
     */
    public AddVipDialog mAddVipDialog;

    /**
     * Used only for the amount text in setVipMoney; the request sends a fixed amount of 1, and the
     * price given to the payment screen comes from the server response.
     */
    public int VIP_PRICE = 100;

    /**
     * Stays null until setAddressInfo is called; while null, the loader sends no address fields at
     * all.
     */
    private VipCardSendInfo mVipCardSendInfo;

    /**
     * Each call builds a new form and replaces the reference; any form shown earlier is not
     * dismissed here.
     */
    public void showDialog() {
        mAddVipDialog = new AddVipDialog();
        mAddVipDialog.show();
    }

    /**
     * One-shot order request. execute shows a progress dialog that cannot be cancelled by back or
     * by touching outside, and the dialog's onCreate fires the API call. The UiCallback hooks
     * update that dialog's text. On a network error it offers a retry, and on any other outcome it
     * ends the load. The class is static and holds the activity, views and listener through weak
     * references, so a pending request does not keep them alive.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        WeakReference<SupportActivity> mActivityRef;

        private String mRealName;
        private int mAmount;
        private String mCardType;
        private VipCardSendInfo mVipCardSendInfo;

        public AddVipLoader(SupportActivity act, int amount, String realName, String cardType, VipCardSendInfo vip_info,
                             OnClickCradTypeListener listener) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(act);
            mAmount = amount;
            mRealName = realName;
            mCardType = cardType;
            mVipCardSendInfo = vip_info;
            mCardTypeListener = new WeakReference<>(listener);
        }

        /**
         * Returns null once the activity has been collected; callers skip their UI work in that
         * case.
         */
        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 是否正在加载
         */
        private boolean mIsLoading;
        /**
         * 是否加载过
         */
        private boolean mIsLoadSuccess;

        /**
         * Guards a small state machine under the lock. Calling it while a load is running throws
         * IllegalAccessError, and calling it after a successful end does nothing. After a failed
         * end it may run again. load() runs outside the lock.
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
         * 指示加载已经结束了
         *
         * @param success 是否加载成功
         *
         */
        private void notifyLoadEnd(final boolean success) {
            // Must be called exactly once per load; a second call throws IllegalStateException
            // because mIsLoading is already false. The dialog and view references are cleared
            // under the lock, so isAvailable turns false, and the dismiss happens afterwards.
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
            // Skips the dismiss when the dialog is no longer showing, as on the cancel path where
            // cancel() closes it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Set in load and cleared in notifyLoadEnd; isAvailable uses it to tell whether a load is
         * still open.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * Weak, so a listener that has been collected makes isAvailable false, and the loader
         * never keeps it alive.
         */
        private WeakReference<OnClickCradTypeListener> mCardTypeListener;

        /**
         * The first request starts from the dialog's onCreate, so the text and retry views are
         * bound before any callback touches them. The only way out is the cancel button: cancel()
         * fires the OnCancelListener, which ends the load as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("购买快有家会员");

                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(textView);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same request again with the same name, amount and
                            // address.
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
            final Dialog dialog = mDialog;
            dialog.show();
        }

        private void startAssestApi() {
            // The retry button stays hidden while a request is in flight; onShowEnd shows it again
            // only after a network error.
            final View btnRetry = mDialogBtnRetry.get();
            btnRetry.setVisibility(View.GONE);
            final SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                final MainData mainData = (MainData) MainData.getInstance();
                final User user = mainData.getUserData().getLoginUser(true);
                // Without a logged-in user id no request is sent; a toast asks the user to log in
                // again, and the progress dialog stays open with only its cancel button active.
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    AddKyjVipYearApi api = new AddKyjVipYearApi(this);
                    api.setUserId(user.userId);
                    // The real name is sent only when it is not empty.
                    if (!EmptyUtil.isEmpty(mRealName)) {
                        api.setRealName(mRealName);
                    }
                    api.setAmount(mAmount);

                    // The nine address fields are sent together, only when an address was picked.
                    if (mVipCardSendInfo != null) {
                        api.setProvinceId(mVipCardSendInfo.provinceId);
                        api.setProvinceName(mVipCardSendInfo.provinceName);
                        api.setCityId(mVipCardSendInfo.cityId);
                        api.setCityName(mVipCardSendInfo.cityName);
                        api.setAreaId(mVipCardSendInfo.areaId);
                        api.setAreaName(mVipCardSendInfo.areaName);
                        api.setDetailAddress(mVipCardSendInfo.detailAddress);
                        api.setPostedUserName(mVipCardSendInfo.postedUserName);
                        api.setMobile(mVipCardSendInfo.mobile);
                    }
                    // This loader is both the Available passed to the constructor and the callback
                    // that receives the result.
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Combines four conditions: the activity still exists, it reports itself available, a
            // load is still open (mDialog is not null) and the listener has not been collected.
            final SupportActivity act = mActivityRef.get();
            return act != null && act.isAvailable() && mDialog != null && mCardTypeListener.get() != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // A progress of 0 leaves the plain loading text, so a percentage appears only once
                // some progress has been reported.
                int progressInt = progress.getProgressPercentInt();
                if (progressInt > 0) {
                    textView.setText("正在获取订单信息..." + progressInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * A network exception keeps the dialog open, shows the retry button and does not end the
         * load. Any other outcome shows a toast or a failure dialog and then ends the load. All of
         * this runs only while the activity is still reachable.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            // 网络不稳定
            if (ExceptionUtil.isNetworkException(error)) {
                // 1. 修改对话框的界面
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity != null) {
                    Toast toast;

                    // 获取到订单
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = response.getEntity();
                        if (entity != null) {
                            final String orderNo = entity.result.orderNo;
                            if (orderNo == null) {
                                toast = Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            } else {
                                // The listener hears the card type first. The payment screen then
                                // gets the order number, a label and the price parsed with
                                // Integer.parseInt from the server's string, which throws
                                // NumberFormatException if the price is not an integer. The host
                                // receives the payment result under CODE_ADD_SVIP.
                                mCardTypeListener.get().onClickCradType(mCardType);
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", orderNo);
                                intent.putExtra("extra_payment_price_info", "快有家会员");
                                intent.putExtra("extra_payment_price_num", Integer.parseInt(entity.result.price));
                                intent.putExtra("extra_pay_vip_text", "extra_pay_vip_text");
                                activity.startActivityForResult(intent, CODE_ADD_SVIP);
                                toast = Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT);
                            }
                        } else {
                            toast = Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT);
                        }
                    } else if (response != null && response.getStatusCode() == -6) {
                        toast = Toast.makeText(activity, "钻石会员活动即将开启，敬请期待！", Toast.LENGTH_LONG);
                    } else if (response != null && response.getStatusCode() == -9) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                        toast = null;
                    } else if (response != null && response.getStatusCode() == -3046) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message2));
                        toast = null;
                    } else if (response != null && response.getStatusCode() == -3047) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message1));
                        toast = null;
                    } else if (response != null && response.getStatusCode() == -3048) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message4));
                        toast = null;
                    } else {
                        toast = Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT);
                    }
                    if (toast != null) {
                        toast.show();

                    }
                    // Success here means only that no exception arrived. A response with a failure
                    // status still ends as successful, and a later execute on this loader then
                    // returns at once.
                    notifyLoadEnd(error == null);
                }
            }
        }

        /**
         * Opens a separate dialog whose OK button cancels it; it is independent of the loader's
         * state and of the progress dialog.
         */
        private void showVipFailDialog(final String message) {
            final SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_fail) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        TextView textView = (TextView) findViewByID(R.id.message);
                        textView.setText(message);
                        View okView = findViewById(R.id.btnOk);
                        okView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel();
                            }
                        });
                    }
                };
                dialog.show();
            }
        }
    }

    /**
     * Lets the host learn which card type went into the order once an order number has come back.
     */
    public interface OnClickCradTypeListener {
        public void onClickCradType(String cardType);
    }

    /**
     * Set by setCardType and 0 until then. The confirm button turns it into a string for the
     * loader, which passes it only to the listener and not to the API.
     */
    private int mCardType;

    /**
     * Inner, non-static form dialog. It writes the outer mCardType and mVipCardSendInfo, and the
     * confirm handler reads both when it builds the loader.
     */
    public class AddVipDialog {
        // 我的会员
        private FreeDialog mDialog;
        private MainData mData = (MainData) MainData.getInstance();

        private TextView mTitle;
        private TextView mUserName;
        private TextView mRealNameHint;
        private EditText mRealNameEdit;
        private TextView mMoneyText;
        private Button mBtnCancel;
        private Button mBtnOk;

        // 领取配送地址
        private View mCardView, mAddressView;

        private TextView mCardText, mAddressText;

        private void show() {
            // Views are looked up only in onCreate, so setCardType and setAddressInfo work only
            // after the dialog has been shown.
            mDialog = new FreeDialog(mActivity, R.layout.dialog_add_kyj_vip) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }

            };
            // Unlike the loader's progress dialog, this form closes when the user touches outside
            // it.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * initVipFirst must run before setVipMoney, because it binds mMoneyText.
         */
        private void initView() {
            mCardView = mDialog.findViewByID(R.id.cardView);
            mCardText = (TextView) mDialog.findViewByID(R.id.cardText);
            mAddressView = mDialog.findViewById(R.id.addressView);
            mAddressText = (TextView) mDialog.findViewByID(R.id.addressText);

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VipGiftCardListActivity.class);
                    // The picker receives the card amount given to the constructor; its result
                    // comes back to the host activity under REQUEST_CODE_SELECT_CARD.
                    intent.putExtra("extra_vip_card_money", mCardMoney);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
                }
            });

            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VipCardSendInfoActivity.class);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_VIP_SEND_INFO);
                }
            });

            initVipFirst();
            setVipMoney();
        }

        /**
         * Card types are 1-based indexes into VipUtil.mVipCardTypeString: type 3 reads index 2,
         * the third name, and values outside 1..8 throw ArrayIndexOutOfBoundsException. Types 1
         * and 2 hide the address row and types 3 to 8 show it. Hiding the row does not clear an
         * address picked earlier, so that address is still sent.
         */
        public void setCardType(int cardType) {
            mCardType = cardType;
            mCardText.setText(VipUtil.mVipCardTypeString[cardType - 1]);
            if (1 == cardType || 2 == cardType) {
                mAddressView.setVisibility(View.GONE);
            }
            else if (3 == cardType || 4 == cardType || 5 == cardType || 6 == cardType || 7 == cardType || 8 == cardType) {
                mAddressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The address is shown as province, a space, city and area run together, a space, then the
         * detail address: for example "P", "C", "A", "D" gives "P CA D".
         */
        public void setAddressInfo(VipCardSendInfo info) {
            mVipCardSendInfo = info;
            mAddressText.setText(info.provinceName + " " + info.cityName + info.areaName + " " + info.detailAddress);
        }

        private void setVipMoney() {
            // Html.fromHtml draws the label in grey and the amount in orange; with VIP_PRICE at
            // 100 the amount reads "100元".
            mMoneyText.setText(Html.fromHtml("<font color='#666666'>应付金额：</font><font color='#ffa800'>" + VIP_PRICE + "元</font>"));
        }

        private void initVipFirst() {
            User user = mData.getUserData().getLoginUser(false);
            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("开通快有家会员服务");

            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.VISIBLE);

            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);
            // A name on the membership record wins and locks the field. Otherwise the logged-in
            // user's name is prefilled and stays editable, and with neither the field is left as
            // the layout defines it.
            if (!EmptyUtil.isEmpty(mUserVipInfo.realName)) {
                mRealNameEdit.setText(mUserVipInfo.realName);
                mRealNameEdit.setEnabled(false);
            } else if (!EmptyUtil.isEmpty(user.realName)) {
                mRealNameEdit.setText(user.realName);
                mRealNameEdit.setEnabled(true);
            }

            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);

            mBtnCancel = (Button) mDialog.findViewByID(R.id.btnCancel);
            mBtnOk = (Button) mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即开通");

            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed, then checked for being empty and against
                    // CheckInfoUtil.isRealName, each failure with its own toast. On success the
                    // form closes, the name is saved to the logged-in user and settings listeners
                    // are notified, and then a new loader starts with amount 1.
                    final String realName = mRealNameEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                    } else {
                        mDialog.dismiss();
                        mData.getUserData().getLoginUser(false).realName = realName;
                        mData.getUserData().notifySettingsChanged();
                        new AddVipLoader(mActivity, 1, realName, mCardType + "", mVipCardSendInfo, mCradTypeListener).execute();
                    }
                }
            });

            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }

        /**
         * Builds a notice with only a confirm button, and each of its callbacks simply closes it.
         */
        private void showDialog() {
            SimpleTextDialog mSimpleTextDialog = new SimpleTextDialog(mActivity,
                    "提示", mActivity.getString(R.string.vip_pay_dialog_message7), new SimpleTextDialog.OnConfirmClickListener() {
                @Override
                public void onClick(View view) {
                }

                @Override
                public void onConfirm(SimpleTextDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(SimpleTextDialog dialog) {
                    dialog.dismiss();
                }
            });
            mSimpleTextDialog.show();
            mSimpleTextDialog.setCancelable();
            mSimpleTextDialog.goneCancelBtn();
        }
    }

    /**
     * Request codes for startActivityForResult: payment, card picker and address picker use the
     * first three.
     */
    public static final int CODE_ADD_SVIP = 10001;

    public static final int REQUEST_CODE_SELECT_CARD = 10002;
    public static final int REQUEST_CODE_VIP_SEND_INFO = 10003;
    public static final int REQUEST_CODE_ADD_SVIP_B = 10004;
}
