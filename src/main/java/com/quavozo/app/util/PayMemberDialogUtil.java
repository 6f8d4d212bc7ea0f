/*
 * Runs the purchase flow for landlord membership: showDialog builds an AddVipDialog whose form
 * collects a real name, a year count, a gift-card type and, for some card types, a mailing
 * address. It then hands these to an AddVipLoader, which requests an order number and opens
 * PaymentActivity with it. The outer instance holds the state both inner classes read: the member
 * info, the remaining buyable years, and the selected card type and send info. Only setCardType
 * and setAddressInfo assign those last two. Picking a card or an address starts other activities
 * for a result with the request codes below. The loader runs a guarded single load, and its
 * progress dialog stays up until the request ends or the user cancels.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AddKyjLandLordApi;
import com.quavozo.app.api.impl.entity.LandLordMemberInfo;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.VipCardSendInfoActivity;
import com.quavozo.app.ui.VipGiftCardListActivity;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

public class PayMemberDialogUtil {

    /**
     * Request code passed to startActivityForResult when the loader opens PaymentActivity with a
     * new order number.
     */
    public static final int CODE_ADD_SVIP = 10001;

    /**
     * 选择购物卡的请求码
     */
    public static final int REQUEST_CODE_SELECT_CARD = 10002;

    /**
     * 填写购物卡寄送信息的请求码
     */
    public static final int REQUEST_CODE_VIP_SEND_INFO = 10003;

    public static final int REQUEST_CODE_ADD_SVIP_B = 10004;

    /**
     * Created by showDialog and public, so its setCardType and setAddressInfo can push selections
     * back into this instance while the form is showing.
     */
    public AddVipDialog mAddVipDialog;

    private SupportActivity mActivity;

    /**
     * 0 selects the first-purchase form in initView, and any other value selects the renewal form.
     * The OK handlers also compare it with 0 or 1 to decide whether an empty real name is
     * rejected.
     */
    private int mVipTag;

    /**
     * Card value per year. It is multiplied by the chosen year count both for the card list extra
     * and for the multiple-of-100 check on card types 6 and 7.
     */
    private int mCardMoney;

    private LandLordMemberInfo landLordMemberInfo;

    /**
     * 购物卡类型
     */
    private int mCardType;

    /**
     * Years still purchasable, fixed at construction as maxBuyNum minus hasBuyNum; for example, 10
     * and 7 give 3. It caps the default year count in both forms and the editable range in the
     * renewal form.
     */
    private int remainBuyNum;

    /**
     * 购物卡寄送信息
     */
    private VipCardSendInfo mVipCardSendInfo;

    /**
     * landLordMemberInfo must be non-null, because its counts are read right away to compute
     * remainBuyNum.
     */
    public PayMemberDialogUtil(SupportActivity activity, LandLordMemberInfo landLordMemberInfo, int vipTag, int cardMoney) {
        mActivity = activity;
        this.landLordMemberInfo = landLordMemberInfo;
        this.mVipTag = vipTag;
        this.mCardMoney = cardMoney;
        remainBuyNum = landLordMemberInfo.maxBuyNum - landLordMemberInfo.hasBuyNum;
    }

    /**
     * Each call builds a new AddVipDialog and replaces the previous reference.
     */
    public void showDialog() {
        mAddVipDialog = new AddVipDialog();
        mAddVipDialog.show();
    }

    /**
     * Single-shot loader. execute opens a progress dialog, and that dialog's creation sends the
     * AddKyjLandLordApi request with this object as the UI callback. The callbacks then update the
     * dialog text or finish the load. The activity and dialog views are held weakly, and
     * isAvailable turns false once notifyLoadEnd clears the dialog.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        private WeakReference<SupportActivity> mActivityRef;

        /**
         * Set in load and nulled by notifyLoadEnd; isAvailable treats null as finished.
         */
        private FreeDialog mDialog;

        private WeakReference<TextView> mDialogText;

        private WeakReference<View> mDialogBtnRetry;

        /**
         * 数量
         */
        private int mAmount;

        /**
         * 真实姓名
         */
        private String mRealName;

        /**
         * 购物卡类型
         */
        private String mCardType;

        private VipCardSendInfo mVipCardSendInfo;

        /**
         * True from execute until notifyLoadEnd, and read and written only under
         * synchronized(this).
         */
        private boolean mIsLoading;

        /**
         * Once true, later execute calls return without loading again.
         */
        private boolean mIsLoadSuccess;

        /**
         * cardType arrives as the string form of the outer int; for example, 3 becomes "3".
         * vipCardSendInfo may be null, in which case no address fields are sent.
         */
        public AddVipLoader(SupportActivity activity, int amount, String realName, String cardType, VipCardSendInfo vipCardSendInfo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mAmount = amount;
            mRealName = realName;
            mCardType = cardType;
            mVipCardSendInfo = vipCardSendInfo;
        }

        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The checks and the flag set share one lock, so two concurrent calls cannot both start. A
         * call while loading throws IllegalAccessError, and a call after success does nothing.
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

            // load runs outside the lock because it shows a dialog and, through that dialog, fires
            // the request.
            load();
        }

        /**
         * Valid only while a load is in progress; a second call throws IllegalStateException
         * because mIsLoading is already false. It clears the dialog and view references under the
         * lock and dismisses outside it.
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

            // dialog is the local copy taken under the lock, so dismissal still works after the
            // field has been nulled.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request is started from the dialog's onCreate, so mDialogText and mDialogBtnRetry
         * are assigned before any callback reads them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加入房东会员");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses this loader. mIsLoading stays true across attempts, so
                            // no notifyLoadEnd call is needed between them.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // Neither the back key nor an outside touch closes this dialog; only the cancel button
            // or notifyLoadEnd does.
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
         * Hides retry at the start of every attempt; onShowEnd shows it again only after a network
         * error. Without a login user or user id, it shows a toast and sends nothing.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();

                User user = data.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    AddKyjLandLordApi api = new AddKyjLandLordApi(this);
                    api.setUserId(user.userId);
                    // The real name is sent only when non-empty, while amount and card type are
                    // always sent.
                    if (!EmptyUtil.isEmpty(mRealName)) {
                        api.setRealName(mRealName);
                    }
                    api.setAmount(mAmount);
                    api.setCardType(mCardType);
                    // Address fields go out only when send info exists. The form demands it for
                    // every card type except 1 and 2.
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
                    api.execute(this);
                }
            }
        }

        /**
         * Also checks the activity's own availability and the mDialog field, which notifyLoadEnd
         * nulls.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network failure keeps the load open. The dialog shows the error text and the retry
            // button, and notifyLoadEnd is not called, so retry can send again on the same loader.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity != null) {
                    // The success path needs an OK response carrying an entity; its orderNo is
                    // forwarded to PaymentActivity.
                    if (result != null && result.isOk()) {
                        // 拿到返回的订单号
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null) {
                            String orderNo = entity.result.orderNo;
                            if (orderNo == null) {
                                Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", orderNo);
                                intent.putExtra("extra_payment_price_info", "房东会员");
                                // Price is 2000 per year, the same rate setVipMoney shows; for
                                // example, 3 years gives 6000.
                                intent.putExtra("extra_payment_price_num", mAmount * 2000);
                                intent.putExtra("extra_pay_vip_text", "extra_pay_vip_text");
                                activity.startActivityForResult(intent, CODE_ADD_SVIP);

                                Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Each listed status code maps to its own toast or fail-dialog message,
                        // and any other non-OK status gets the generic failure toast.
                        if (result != null && result.getStatusCode() == -8) {
                            ToastUtil.showShort("您的房东会员暂未到期，不能重复购买");
                        } else if (result != null && result.getStatusCode() == -6) {
                            Toast.makeText(activity, "房东会员即将开启，敬请期待！", Toast.LENGTH_LONG).show();
                        } else if (result != null && result.getStatusCode() == -9) {
                            showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message8));
                        } else if (result != null && result.getStatusCode() == -3046) {
                            showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message9));
                        } else if (result != null && result.getStatusCode() == -3047) {
                            showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message10));
                        } else if (result != null && result.getStatusCode() == -3048) {
                            showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message11));
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Success here means only that no exception arrived. A server error status
                    // without an exception still marks the loader succeeded and closes the
                    // progress dialog.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Shows fixed loading text; it only logs if the dialog's text view is already gone.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a percentage above zero is shown, so a 0% report leaves the previous text
                // in place.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取订单信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * A separate dialog from the loading one; its OK button cancels only itself.
         */
        private void showVipFailDialog(String message) {
            final SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_fail) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        TextView messageText = (TextView) findViewByID(R.id.message);
                        messageText.setText(message);

                        View btnOk = findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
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
     * Builds and wires the membership form. The view fields are assigned only in initView and its
     * init helpers, which run inside the dialog's onCreate. Because of that, setCardType and
     * setAddressInfo must not be called before show has created the dialog.
     */
    public class AddVipDialog {

        private FreeDialog mDialog;

        /**
         * 当前用户(display only)
         */
        private TextView mUserName;

        /**
         * 真实姓名
         */
        private EditText mRealNameEdit;

        private TextView mRealNameHint;

        /**
         * VIP标题
         */
        private TextView mTitle;

        /**
         * 已购买年度(display only)
         */
        private TextView mVipMonth;

        /**
         * 时长标签
         */
        private TextView mTimeText;

        /**
         * 购买数量
         */
        private EditText mAmountEdit;

        /**
         * 应付金额(display only)
         */
        private TextView mMoneyText;

        private Button mBtnCancel;

        private Button mBtnOk;

        private View mBtnAdd;

        private View mBtnMuins;

        /**
         * Taken when the form object is built; the OK handlers write the entered real name into
         * its login user and then notify settings changed.
         */
        private MainData mData = (MainData) MainData.getInstance();

        /**
         * 选择购物卡
         */
        private View mCardView;

        private TextView mCardText;

        /**
         * 选择地址
         */
        private View mAddressView;

        private TextView mAddressText;

        /**
         * Layout inflation and all wiring happen in onCreate through initView.
         */
        private void show() {
            mDialog = new FreeDialog(mActivity, R.layout.dialog_add_member) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    initView();
                }
            };
            // Unlike the loader dialog, this form may be dismissed by touching outside it.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        private void initView() {
            mCardView = mDialog.findViewByID(R.id.cardView);
            mCardText = (TextView) mDialog.findViewByID(R.id.cardText);
            mAddressView = mDialog.findViewById(R.id.addressView);
            mAddressText = (TextView) mDialog.findViewByID(R.id.addressText);
            // Picking a card starts the card list for a result under REQUEST_CODE_SELECT_CARD.
            mCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VipGiftCardListActivity.class);
                    // The year count is parsed from the amount field, and the card list gets
                    // mCardMoney times that count; for example, 150 per year for 3 years sends
                    // 450.
                    int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                    intent.putExtra("extra_vip_card_money", mCardMoney * month);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
                }
            });
            mAddressView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Address entry starts for a result under REQUEST_CODE_VIP_SEND_INFO, with the
                    // isMember extra set to true.
                    mActivity.startActivityForResult(new Intent(mActivity, VipCardSendInfoActivity.class)
                            .putExtra("isMember", true), REQUEST_CODE_VIP_SEND_INFO);
                }
            });
            // Both branches assign the amount, money, name and button views that the shared
            // helpers below read.
            if (mVipTag == 0) {
                // 初次购买
                initVipFirst();
            } else {
                // 续购
                initVipNext();
            }
        }

        /**
         * 设置选择的购物卡类型
         */
        public void setCardType(int type) {
            // type is 1-based: type 1 reads index 0 of mVipCardTypeString, so it must be at least
            // 1 and within the array. It also sets the outer mCardType that the OK handlers
            // validate.
            mCardType = type;
            mCardText.setText(VipUtil.mVipCardTypeString[type - 1]);
            // Types 1 and 2 hide the address row, and 3 through 8 show it. Any other value leaves
            // the row as it was.
            if (1 == type || 2 == type) {
                mAddressView.setVisibility(View.GONE);
            } else if (3 == type || 4 == type || 5 == type || 6 == type || 7 == type || 8 == type) {
                mAddressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 保存购物卡寄送信息
         */
        public void setAddressInfo(VipCardSendInfo vipCardSendInfo) {
            // Stores the send info in the outer field checked by the OK handlers, so it must be
            // non-null. The label joins province and city with a space, city and area with none,
            // and area and street with a space.
            mVipCardSendInfo = vipCardSendInfo;
            mAddressText.setText(vipCardSendInfo.provinceName + " " + vipCardSendInfo.cityName + vipCardSendInfo.areaName + " " + vipCardSendInfo.detailAddress);
        }

        /**
         * Shows 2000 per year; for example, amount 10 shows 20000元.
         */
        private void setVipMoney(int amount) {
            mMoneyText.setText(Html.fromHtml("<font color='#666666'>应付金额：</font><font color='#ffa800'>" + (amount * 2000) + "元</font>"));
        }

        /**
         * 初次开通
         */
        private void initVipFirst() {
            // getLoginUser(false) must return a user here, since userName is read directly.
            User user = mData.getUserData().getLoginUser(false);

            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("开通房东会员");

            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.VISIBLE);
            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);

            // 已购买过的用户使用后台返回的姓名，且不可修改
            if (!EmptyUtil.isEmpty(landLordMemberInfo.realName) && (landLordMemberInfo.hasBuyNum > 0
                    || landLordMemberInfo.normalVipBuyMonth > 0)) {
                mRealNameEdit.setText(landLordMemberInfo.realName);
                mRealNameEdit.setEnabled(false);
            } else if (!EmptyUtil.isEmpty(user.realName)) {
                // Without a locked backend name, the profile name is prefilled and stays editable.
                // With neither, the field is left empty.
                mRealNameEdit.setText(user.realName);
                mRealNameEdit.setEnabled(true);
            }

            mVipMonth = (TextView) mDialog.findViewByID(R.id.vipMonth);
            mVipMonth.setVisibility(View.GONE);

            mTimeText = (TextView) mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("开通时长：");

            mAmountEdit = (EditText) mDialog.findViewByID(R.id.amountEdit);

            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);

            // The default is 10 years, or remainBuyNum when smaller; for example, 3 remaining
            // shows 3 and 6000.
            if (remainBuyNum >= 10) {
                mAmountEdit.setText("10");
                setVipMoney(10);
            } else {
                mAmountEdit.setText("" + remainBuyNum);
                setVipMoney(remainBuyNum);
            }

            // Places the cursor after the prefilled digits.
            mAmountEdit.setSelection(mAmountEdit.getText().toString().trim().length());
            mAmountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // setText inside afterTextChanged reruns this watcher. The nested run sees an
                // in-range value and sets nothing, which ends the recursion. For example, typing
                // 15 writes 10, the nested run prices 10 years, and the outer run re-reads 10.
                @Override
                public void afterTextChanged(Editable s) {
                    String monthStr = mAmountEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(monthStr)) {
                        monthStr = "1";
                        mAmountEdit.setText("1");
                    }
                    int month = Integer.valueOf(monthStr);
                    if (month < 1) {
                        mAmountEdit.setText("1");
                    } else if (month > 10) {
                        mAmountEdit.setText("10");
                    }

                    // Re-read because a clamp above may have replaced the text. The cursor then
                    // moves to the end and the price follows the final value.
                    monthStr = mAmountEdit.getText().toString().trim();
                    month = Integer.valueOf(monthStr);
                    mAmountEdit.setSelection(monthStr.length());
                    setVipMoney(month);
                }
            });

            mBtnAdd = mDialog.findViewById(R.id.addBtn);
            mBtnMuins = mDialog.findViewById(R.id.minusBtn);

            // Both buttons only rewrite the amount text, and the watcher above reprices after each
            // change.
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMonthFirst();
                }
            });

            mBtnMuins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusMonth();
                }
            });

            mBtnCancel = (Button) mDialog.findViewByID(R.id.btnCancel);
            mBtnOk = (Button) mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即开通");
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order, and only the first failure is reported:
                    // network, then name presence (only when mVipTag is 0), then name format, then
                    // the card-total rule for types 6 and 7, then whether a card was chosen, then
                    // send info for types other than 1 and 2.
                    if (!NetworkUtil.hasConnectedActiveNetwork()) {
                        Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        String realName = mRealNameEdit.getText().toString().trim();

                        if (mVipTag == 0 && EmptyUtil.isEmpty(realName)) {
                            ToastUtil.showShort("请填写真实姓名");
                        } else if (!CheckInfoUtil.isRealName(realName)) {
                            ToastUtil.showShort("真实姓名限4个字以内");
                        } else {
                            int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                            // For types 6 and 7, the card total must be a multiple of 100. At 150
                            // per year, 3 years gives 450 and shows the prompt, while 2 years
                            // gives 300 and passes. This rule is checked before whether any card
                            // was chosen.
                            if ((mCardType == 6 || mCardType == 7) && (mCardMoney * month) % 100 != 0) {
                                showDialog();
                            } else if (mCardType == 0) {
                                ToastUtil.showShort("请选择购物卡类型");
                            } else if (mCardType != 1 && mCardType != 2 && mVipCardSendInfo == null) {
                                ToastUtil.showShort("请填写购物卡邮递信息");
                            } else {
                                // The form closes and the name is saved to the login user before
                                // the loader starts, so the name is kept whatever the order
                                // request returns.
                                mDialog.dismiss();
                                mData.getUserData().getLoginUser(false).realName = realName;
                                mData.getUserData().notifySettingsChanged();
                                // A new loader each time, carrying the year count, the name, the
                                // card type as a string and the current send info.
                                new AddVipLoader(mActivity, month, realName, "" + mCardType, mVipCardSendInfo).execute();
                            }
                        }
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
         * 开通房东会员（当前未被调用）
         */
        private void initVipNextView() {
            // Name, money and OK-button setup similar to the first-purchase form, but the price is
            // fixed at 3 years and there is no amount watcher or plus and minus buttons.
            User user = mData.getUserData().getLoginUser(false);

            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("开通房东会员");

            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.GONE);
            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);

            // 当前用户已有真实姓名信息
            mRealNameEdit.setEnabled(false);
            // The field stays disabled only when the backend supplied a name; otherwise it is
            // enabled whether or not a profile name was prefilled.
            if (!EmptyUtil.isEmpty(landLordMemberInfo.realName)) {
                // 1.后台返回的姓名
                mRealNameEdit.setText(landLordMemberInfo.realName);
            } else if (!EmptyUtil.isEmpty(user.realName)) {
                // 2.用户资料中的姓名
                mRealNameEdit.setText(user.realName);
                mRealNameEdit.setEnabled(true);
            } else {
                mRealNameEdit.setEnabled(true);
            }

            mVipMonth = (TextView) mDialog.findViewByID(R.id.vipMonth);
            mVipMonth.setVisibility(View.GONE);

            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);
            // Fixed at 3 years, showing 6000元.
            setVipMoney(3);

            mBtnCancel = (Button) mDialog.findViewByID(R.id.btnCancel);
            mBtnOk = (Button) mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即开通");
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = mRealNameEdit.getText().toString().trim();

                    // Same validation order as the first-purchase handler, minus the network
                    // check. A name is required only when mVipTag is 1.
                    if (mVipTag == 1 && EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                    } else {
                        int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                        if ((mCardType == 6 || mCardType == 7) && (mCardMoney * month) % 100 != 0) {
                            showDialog();
                        } else if (mCardType == 0) {
                            ToastUtil.showShort("请选择购物卡类型");
                        } else if (mCardType != 1 && mCardType != 2 && mVipCardSendInfo == null) {
                            ToastUtil.showShort("请填写购物卡邮递信息");
                        } else {
                            // On success this handler closes the form and saves the name to the
                            // login user.
                            mDialog.dismiss();
                            mData.getUserData().getLoginUser(false).realName = realName;
                            mData.getUserData().notifySettingsChanged();
                        }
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
         * 续购
         */
        private void initVipNext() {
            // Renewal form. The title, time label and year-limit text differ from the
            // first-purchase form, and the amount range is capped by remainBuyNum.
            User user = mData.getUserData().getLoginUser(false);

            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("续购房东会员");

            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mTimeText = (TextView) mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("续购时长：");

            mAmountEdit = (EditText) mDialog.findViewByID(R.id.amountEdit);

            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);

            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);

            mVipMonth = (TextView) mDialog.findViewByID(R.id.vipMonth);
            // Shows hasBuyNum as the years already bought, followed by the 10-year renewal limit
            // line.
            mVipMonth.setText(Html.fromHtml("您当前已购买<font color='#ffa800'>" + landLordMemberInfo.hasBuyNum + "</font>年房东会员服务" + "<br/>" + "<font color='#ffa800'>房东会员最多可续购10年服务</font>"));
            mVipMonth.setVisibility(View.VISIBLE);

            // The same default as the first-purchase form: 10, or remainBuyNum when smaller.
            if (remainBuyNum >= 10) {
                mAmountEdit.setText("10");
                setVipMoney(10);
            } else {
                mAmountEdit.setText("" + remainBuyNum);
                setVipMoney(remainBuyNum);
            }

            mAmountEdit.setSelection(mAmountEdit.getText().toString().trim().length());
            mAmountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Relies on the same recursion stop as the first-purchase watcher: the rerun
                // triggered by setText finds an in-range value.
                @Override
                public void afterTextChanged(Editable s) {
                    String monthStr = mAmountEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(monthStr)) {
                        monthStr = "1";
                        mAmountEdit.setText("1");
                    }
                    int month = Integer.valueOf(monthStr);
                    // With 10 or more years remaining, the range is 1 to 10. Otherwise the upper
                    // bound is remainBuyNum; for example, with 3 remaining, typing 5 writes 3 and
                    // shows 6000.
                    int monthNext = remainBuyNum;
                    if (monthNext >= 10) {
                        if (month < 1) {
                            mAmountEdit.setText("1");
                        } else if (month > 10) {
                            mAmountEdit.setText("10");
                        }
                    } else {
                        // The lower bound of 1 applies only when at least one year remains.
                        if (month < 1 && remainBuyNum >= 1) {
                            mAmountEdit.setText("1");
                        } else if (month > remainBuyNum) {
                            mAmountEdit.setText("" + remainBuyNum);
                        }
                    }

                    monthStr = mAmountEdit.getText().toString().trim();
                    month = Integer.valueOf(monthStr);
                    mAmountEdit.setSelection(monthStr.length());
                    setVipMoney(month);
                }
            });
            // Plus uses addMonthNext, which honours remainBuyNum; minus shares minusMonth with the
            // first-purchase form.
            mBtnAdd = mDialog.findViewById(R.id.addBtn);
            mBtnMuins = mDialog.findViewById(R.id.minusBtn);
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMonthNext();
                }
            });

            mBtnMuins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusMonth();
                }
            });
            mBtnCancel = (Button) mDialog.findViewByID(R.id.btnCancel);
            mBtnOk = (Button) mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即续购");

            // The field starts disabled, and the branches below enable it unless the backend
            // returned a name.
            mRealNameEdit.setEnabled(false);
            // 当前用户已有真实姓名信息
            if (!EmptyUtil.isEmpty(landLordMemberInfo.realName)) {
                // 1.后台返回的姓名
                mRealNameEdit.setText(landLordMemberInfo.realName);
            } else if (!EmptyUtil.isEmpty(user.realName)) {
                // 2.用户资料中的姓名
                mRealNameEdit.setText(user.realName);
                mRealNameEdit.setEnabled(true);
            } else if (EmptyUtil.isEmpty(user.realName)) {
                mRealNameEdit.setEnabled(true);
            }
            // This is the only OK listener set in the renewal form.
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.hasConnectedActiveNetwork()) {
                        Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        String realName = mRealNameEdit.getText().toString().trim();

                        // A name is required only when mVipTag is 1, even though this form is
                        // shown for any nonzero tag.
                        if (mVipTag == 1 && EmptyUtil.isEmpty(realName)) {
                            ToastUtil.showShort("请填写真实姓名");
                        } else if (!CheckInfoUtil.isRealName(realName)) {
                            ToastUtil.showShort("真实姓名限4个字以内");
                        } else {
                            int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                            // The same multiple-of-100 card rule as the first-purchase form: for
                            // example, 150 per year for 3 years gives 450 and prompts.
                            if ((mCardType == 6 || mCardType == 7) && (mCardMoney * month) % 100 != 0) {
                                showDialog();
                            } else if (mCardType == 0) {
                                ToastUtil.showShort("请选择购物卡类型");
                            } else if (mCardType != 1 && mCardType != 2 && mVipCardSendInfo == null) {
                                ToastUtil.showShort("请填写购物卡邮递信息");
                            } else {
                                // As in the first-purchase handler, the form closes and the name
                                // is saved before the loader starts.
                                mDialog.dismiss();
                                mData.getUserData().getLoginUser(false).realName = realName;
                                mData.getUserData().notifySettingsChanged();
                                new AddVipLoader(mActivity, month, realName, "" + mCardType, mVipCardSendInfo).execute();
                            }
                        }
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
         * Increments the year count. 9 becomes 10, and 10 becomes 11, which the first-purchase
         * watcher clamps back to 10. Each setText reruns the watcher, so the price updates too.
         */
        private void addMonthFirst() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);

            // The toast branch needs a value above 10, which the watcher normally rewrites before
            // a click can see it.
            if (month == 9) {
                mAmountEdit.setText("10");
            } else if (month > 10) {
                ToastUtil.showShort("单次支付不可超过10年");
            } else {
                int tempMonth = month + 1;
                mAmountEdit.setText(tempMonth + "");
            }
        }

        /**
         * Increments the year count without passing remainBuyNum or 10, whichever is smaller.
         */
        private void addMonthNext() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);
            int monthNext = remainBuyNum;
            // With 10 or more remaining: 9 becomes 10, and 10 or more shows the per-payment limit
            // toast.
            if (monthNext >= 10) {
                if (month == 9) {
                    mAmountEdit.setText("10");
                } else if (month > 9) {
                    ToastUtil.showShort("单次支付不可超过10年");
                } else {
                    mAmountEdit.setText(month + 1 + "");
                }
            } else {
                // With fewer remaining, for example 3: 1 becomes 2, 2 becomes 3, and 3 shows the
                // toast naming 3 years left.
                if (month == monthNext - 1) {
                    mAmountEdit.setText(monthNext + "");
                } else if (month == monthNext) {
                    ToastUtil.showShort("您当前最多还可续购" + remainBuyNum + "年");
                } else {
                    mAmountEdit.setText(month + 1 + "");
                }
            }
        }

        /**
         * Decrements the year count with a floor of 1; values below 1 are left unchanged, and the
         * watcher reprices after any change.
         */
        private void minusMonth() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);

            // At 1 the same text is written again, which still reruns the watcher.
            if (month == 1) {
                mAmountEdit.setText("1");
            } else if (month >= 1) {
                int tempMonth = month - 1;
                mAmountEdit.setText(tempMonth + "");
            }
        }

        /**
         * 提示弹窗
         */
        private void showDialog() {
            // Shows the vip_pay_dialog_message7 prompt used when the card total is not a multiple
            // of 100. Confirm and cancel both just dismiss it.
            SimpleTextDialog dialog = new SimpleTextDialog(mActivity, "提示", mActivity.getString(R.string.vip_pay_dialog_message7), new SimpleTextDialog.OnConfirmClickListener() {
                @Override
                public void onClick(View v) {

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
            // The cancelable flag and the hidden cancel button are applied after show, leaving
            // confirm as the only button.
            dialog.show();
            dialog.setCancelable();
            dialog.goneCancelBtn();
        }
    }

}
