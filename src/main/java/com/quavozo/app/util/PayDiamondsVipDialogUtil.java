/*
 * Shows the purchase form for diamond VIP months and turns a confirmed choice into a server order
 * that opens the payment screen. The constructor works out how many months can still be bought.
 * showDialog builds AddVipDialog, whose view setup picks a first-purchase or a renewal variant of
 * one shared layout based on the tag. Card type and mailing address live on the outer instance and
 * are stored through setCardType and setAddressInfo; the card-list and address screens are started
 * for a result with the request codes declared here. Confirming passes the month count, real name,
 * card type and address to AddVipLoader, which shows a progress dialog, sends the order request
 * and, on success, starts PaymentActivity with the order number and a price of 2000 per month.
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
import com.quavozo.app.api.impl.AddKyjDiamondsVipApi;
import com.quavozo.app.api.impl.entity.DiamondsVipInfo;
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
import support.vx.widget.FreeDialog;

public class PayDiamondsVipDialogUtil {
    /** 钻石会员支付页面的请求码 */
    public static final int CODE_ADD_SVIP = 10001;

    /**
     * Request code passed when the card row opens VipGiftCardListActivity for a result.
     */
    public static final int REQUEST_CODE_SELECT_CARD = 10002;

    /**
     * Request code passed when the address row opens VipCardSendInfoActivity for a result.
     */
    public static final int REQUEST_CODE_VIP_SEND_INFO = 10003;

    public static final int REQUEST_CODE_ADD_SVIP_B = 10004;

    /**
     * Public so outside code can reach the open dialog, for example to call setCardType or
     * setAddressInfo on it; null until showDialog runs.
     */
    public AddVipDialog mAddVipDialog;
    private SupportActivity mActivity;
    /**
     * Server-side purchase state: the constructor reads maxBuyNum and hasBuyNum from it, and the
     * dialog reads realName and normalVipBuyMonth.
     */
    private DiamondsVipInfo mUserVipInfo;

    /**
     * 0 selects the first-purchase layout in initView; any other value selects the renewal layout.
     */
    private int mVipTag;
    /**
     * Selected shopping-card type, 0 until setCardType runs; 0 blocks confirmation with a toast.
     * Types 1 and 2 go ahead without an address, other types need one.
     */
    private int mCardType;
    /**
     * Card value per month; it is multiplied by the month count both for the extra sent to the
     * card list and for the multiple-of-100 check on card types 6 to 8.
     */
    private int mCardMoney;

    /**
     * Mailing address set by setAddressInfo; null means none entered, which blocks confirmation
     * for card types other than 1 and 2.
     */
    private VipCardSendInfo mVipCardSendInfo;
    /**
     * Months still purchasable, fixed at construction. Both layouts start the month field at the
     * smaller of this and 12; only the renewal layout also limits typed input and the plus button
     * to it.
     */
    private int remainBuyNum;

    public PayDiamondsVipDialogUtil(SupportActivity activity, DiamondsVipInfo userVipInfo, int vipTag, int cardMoney) {
        this.mActivity = activity;
        this.mUserVipInfo = userVipInfo;
        this.mVipTag = vipTag;
        this.mCardMoney = cardMoney;
        // Example: maxBuyNum 24 and hasBuyNum 15 give 9, so the month field opens at 9 rather than
        // 12.
        remainBuyNum = mUserVipInfo.maxBuyNum - mUserVipInfo.hasBuyNum;
    }

    /**
     * Creates a fresh AddVipDialog on each call and replaces the previous reference; its views are
     * looked up only once the underlying dialog is created.
     */
    public void showDialog() {
        mAddVipDialog = new AddVipDialog();
        mAddVipDialog.show();
    }

    /**
     * Non-static so it can read and write the outer fields mCardType, mVipCardSendInfo,
     * remainBuyNum and the activity.
     */
    public class AddVipDialog {
        private MainData mData;
        private FreeDialog mDialog;

        private TextView mTitle;
        private TextView mUserName;
        private EditText mRealNameEdit;
        private TextView mVipMonth;
        private TextView mTimeText;
        private EditText mAmountEdit;
        private TextView mMoneyText;
        private Button mBtnCancel;
        private Button mBtnOk;
        private TextView mRealNameHint;
        private View mBtnAdd;
        private View mBtnMuins;
        private TextView mCardText;
        private TextView mAddressText;
        private View mCardView;
        private View mAddressView;

        /**
         * Takes the app-wide MainData instance, used for every login user lookup and for saving
         * the entered real name.
         */
        public AddVipDialog() {
            this.mData = (MainData) MainData.getInstance();
        }

        /**
         * Views are bound inside the FreeDialog's onCreate, so every view field stays null until
         * show has run and the dialog has been created.
         */
        private void show() {
            mDialog = new FreeDialog(mActivity, R.layout.dialog_add_diamonds_vip) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * Wires the card and address rows, which are shared by both layouts, then fills in the
         * rest according to mVipTag.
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
                    // Reads the month count at click time, so the card list gets the total for the
                    // months now shown: card money 200 with 6 months passes 1200.
                    int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                    intent.putExtra("extra_vip_card_money", mCardMoney * month);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);

                }
            });

            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivityForResult(new Intent(mActivity, VipCardSendInfoActivity.class),
                            REQUEST_CODE_VIP_SEND_INFO);
                }
            });

            // Both branches assign mAmountEdit, mRealNameEdit and the buttons, which the card-row
            // click and the confirm logic rely on.
            if (mVipTag == 0) {
                initVipFirst();
            } else {
                initVipNext();
            }
        }

        /**
         * Stores the type on the outer instance and toggles the address row: hidden for 1 and 2,
         * shown for 3 to 8, and left as it was for any other value.
         */
        public void setCardType(int type) {
            mCardType = type;
            // The label table is indexed from 0, so type 1 reads element 0 and type 8 reads
            // element 7.
            mCardText.setText(VipUtil.mVipCardTypeString[mCardType - 1]);
            if ((1 == type) || (2 == type)) {
                mAddressView.setVisibility(View.GONE);
            } else if ((3 == type) || (4 == type) || (5 == type) || (6 == type) || (7 == type) || (8 == type)) {
                mAddressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps the whole info object for the order request and shows it as province, a space,
         * city and area joined without a gap, a space, then the detail address.
         */
        public void setAddressInfo(VipCardSendInfo info) {
            mVipCardSendInfo = info;
            mAddressText.setText(mVipCardSendInfo.provinceName + " " + mVipCardSendInfo.cityName
                    + mVipCardSendInfo.areaName + " " + mVipCardSendInfo.detailAddress);
        }

        /**
         * The shown price is 2000 yuan per month, the same rate AddVipLoader passes to
         * PaymentActivity: 12 months shows 24000 and 5 shows 10000.
         */
        private void setVipMoney(int num) {
            mMoneyText.setText(Html.fromHtml("<font color='#666666'>应付金额：</font>" + "<font color='#ffa800'>"
                    + (num * 2000) + "元</font>"));
        }

        /**
         * First-purchase layout: hides the purchased-months banner, starts the month field at the
         * smaller of remainBuyNum and 12, clamps typed input to 1..12, and checks name, card and
         * address before ordering.
         */
        private void initVipFirst() {
            User user = mData.getUserData().getLoginUser(false);

            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("开通钻石会员服务");

            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.VISIBLE);
            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);

            // The real name is locked once the server holds one from an earlier diamond purchase
            // or from bought normal VIP months. Otherwise the login user's name is only
            // pre-filled and stays editable.
            if (!EmptyUtil.isEmpty(mUserVipInfo.realName) && (mUserVipInfo.hasBuyNum > 0
                    || mUserVipInfo.normalVipBuyMonth > 0)) {
                mRealNameEdit.setText(mUserVipInfo.realName);
                mRealNameEdit.setEnabled(false);
            } else {
                if (!EmptyUtil.isEmpty(user.realName)) {
                    mRealNameEdit.setText(user.realName);
                    mRealNameEdit.setEnabled(true);
                }
            }

            mVipMonth = (TextView) mDialog.findViewByID(R.id.vipMonth);
            mVipMonth.setVisibility(View.GONE);
            mTimeText = (TextView) mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("开通时长：");
            mAmountEdit = (EditText) mDialog.findViewByID(R.id.amountEdit);
            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);

            // Example: remainBuyNum 9 starts the field at 9 and shows 18000; remainBuyNum 15
            // starts it at 12 and shows 24000.
            if (remainBuyNum >= 12) {// 可购月份不少于12个月
                mAmountEdit.setText("12");
                setVipMoney(12);
            } else {
                mAmountEdit.setText("" + remainBuyNum);
                setVipMoney(remainBuyNum);
            }
            mAmountEdit.setSelection(mAmountEdit.getText().toString().trim().length());
            // The watcher is added after the initial setText, so prefilling the field does not run
            // the clamping below.
            mAmountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field is refilled with 1. That setText re-enters this callback,
                    // and the outer run then continues with 1.
                    String monthStr = mAmountEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(monthStr)) {
                        monthStr = "1";
                        mAmountEdit.setText(monthStr);
                    }
                    // Out-of-range values are clamped to 1 or 12 whatever remainBuyNum is; the
                    // nested call caused by setText sees an in-range value and changes nothing
                    // more.
                    int month = Integer.valueOf(monthStr);
                    if (month < 1) {
                        mAmountEdit.setText("1");
                    } else if (month > 12) {
                        mAmountEdit.setText("12");
                    }
                    // Reads the field again so the price and cursor use the clamped value: typing
                    // 15 ends with 12 in the field and 24000 shown.
                    monthStr = mAmountEdit.getText().toString().trim();
                    month = Integer.valueOf(monthStr);
                    mAmountEdit.setSelection(monthStr.length());
                    setVipMoney(month);
                }
            });

            mBtnAdd = mDialog.findViewById(R.id.addBtn);
            mBtnMuins = mDialog.findViewById(R.id.minusBtn);

            // Plus uses only the 12-month cap here; minus is shared with the renewal layout.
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
                    String realName = mRealNameEdit.getText().toString().trim();
                    // In this layout mVipTag is 0, so an empty name gets the fill-in toast. A
                    // non-empty name must also pass CheckInfoUtil.isRealName, whose failure toast
                    // states a four-character limit.
                    if ((0 == mVipTag) && (EmptyUtil.isEmpty(realName))) {
                        ToastUtil.showShort("请填写真实姓名");

                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");

                    } else {
                        int month = Integer.valueOf(mAmountEdit.getText().toString().trim());

                        // Checked before the card type. For card types 6, 7 and 8 the total card
                        // money must be a whole multiple of 100: 150 per month for 3 months gives
                        // 450, which shows the notice dialog and leaves this form open.
                        if (((6 == mCardType) || (7 == mCardType) || (8 == mCardType))
                                && ((mCardMoney * month) % 100 != 0)) {
                            showDialog();
                            return;
                        }

                        // Checks run in this order: no card chosen, then card types 1 and 2 go
                        // ahead without an address, and other types need mVipCardSendInfo.
                        if (0 == mCardType) {
                            ToastUtil.showShort("请选择购物卡类型");
                        } else if ((mCardType == 1 || mCardType == 2)
                                || (null != mVipCardSendInfo)) {
                            // Closes the form first, then saves the entered name on the logged-in
                            // user and notifies listeners, so the next form pre-fills it. The card
                            // type goes to the loader as a decimal string.
                            mDialog.dismiss();
                            mData.getUserData().getLoginUser(false).realName = realName;
                            mData.getUserData().notifySettingsChanged();
                            new AddVipLoader(mActivity, month, realName, "" + mCardType, mVipCardSendInfo).execute();
                        } else {
                            ToastUtil.showShort("请填写购物卡邮递信息");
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
         * Renewal layout: shows how many months are already bought, limits the month field and
         * plus button to remainBuyNum when that is under 12, and may lock the name field.
         */
        private void initVipNext() {
            User user = mData.getUserData().getLoginUser(false);
            mUserName = (TextView) mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + user.userName);

            mTitle = (TextView) mDialog.findViewByID(R.id.title);
            mTitle.setText("续购钻石会员服务");

            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.GONE);

            mTimeText = (TextView) mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("续购时长：");
            mAmountEdit = (EditText) mDialog.findViewByID(R.id.amountEdit);
            mMoneyText = (TextView) mDialog.findViewByID(R.id.money);
            mRealNameEdit = (EditText) mDialog.findViewByID(R.id.realNameEdit);

            mVipMonth = (TextView) mDialog.findViewByID(R.id.vipMonth);
            // Banner with hasBuyNum highlighted, plus a line stating the 12-month renewal cap.
            mVipMonth.setText(Html.fromHtml("您当前已购买" + "<font color='#ffa800'>" + mUserVipInfo.hasBuyNum
                    + "</font>个月钻石会员服务" + "<br/>" + "<font color='#ffa800'>钻石会员最多续购12个月服务</font>"));
            mVipMonth.setVisibility(View.VISIBLE);

            if (remainBuyNum >= 12) {// 可购月份不少于12个月
                mAmountEdit.setText("12");
                setVipMoney(12);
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

                @Override
                public void afterTextChanged(Editable s) {
                    String monthStr = mAmountEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(monthStr)) {
                        monthStr = "1";
                        mAmountEdit.setText(monthStr);
                    }

                    int month = Integer.valueOf(monthStr);
                    // When at least 12 months remain, the same 1..12 clamp as the first layout
                    // applies. Otherwise the upper bound is remainBuyNum: with 5 remaining, a
                    // typed 8 becomes 5.
                    int monthNext = remainBuyNum;
                    if (monthNext >= 12) {
                        if (month < 1) {
                            mAmountEdit.setText("1");
                        } else if (month > 12) {
                            mAmountEdit.setText("12");
                        }
                    } else {
                        // The lower clamp to 1 applies only when at least one month remains. With
                        // remainBuyNum 0, a value of 0 stays, and anything above 0 is reset to 0.
                        if (month < 1 && monthNext >= 1) {
                            mAmountEdit.setText("1");
                        } else if (month > monthNext) {
                            mAmountEdit.setText(monthNext + "");
                        }
                    }

                    // Re-reading after any setText makes the price follow the clamped value.
                    monthStr = mAmountEdit.getText().toString().trim();
                    month = Integer.valueOf(monthStr);
                    mAmountEdit.setSelection(monthStr.length());
                    setVipMoney(month);
                }
            });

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

            // The name field starts locked. It stays locked with the server's realName shown. Only
            // when the server has no name is it unlocked, pre-filled from the login user if that
            // user has one.
            mRealNameEdit.setEnabled(false);
            if (!EmptyUtil.isEmpty(mUserVipInfo.realName)) {
                mRealNameEdit.setText(mUserVipInfo.realName);
            } else {
                if (!EmptyUtil.isEmpty(user.realName)) {
                    mRealNameEdit.setText(user.realName);
                    mRealNameEdit.setEnabled(true);
                } else {
                    mRealNameEdit.setEnabled(true);
                }
            }

            mBtnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String realName = mRealNameEdit.getText().toString().trim();
                    // mVipTag is never 0 in this layout, so this empty-name toast appears only for
                    // tag 1. For other tags, an empty name goes on to CheckInfoUtil.isRealName.
                    if ((1 == mVipTag) && (EmptyUtil.isEmpty(realName))) {
                        ToastUtil.showShort("请填写真实姓名");

                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");

                    } else {
                        // The card-money, card-type and address checks from here on are the same
                        // as in the first-purchase confirm.
                        int month = Integer.valueOf(mAmountEdit.getText().toString().trim());

                        if (((6 == mCardType) || (7 == mCardType) || (8 == mCardType))
                                && ((mCardMoney * month) % 100 != 0)) {
                            showDialog();
                            return;
                        }

                        if (0 == mCardType) {
                            ToastUtil.showShort("请选择购物卡类型");
                        } else if ((mCardType == 1 || mCardType == 2)
                                || (null != mVipCardSendInfo)) {
                            mDialog.dismiss();
                            mData.getUserData().getLoginUser(false).realName = realName;
                            mData.getUserData().notifySettingsChanged();
                            new AddVipLoader(mActivity, month, realName, "" + mCardType, mVipCardSendInfo).execute();
                        } else {
                            ToastUtil.showShort("请填写购物卡邮递信息");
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
         * Steps the month up by one, up to 12: 11 becomes 12, and 12 or more shows the
         * single-payment limit toast. The TextWatcher then updates the price.
         */
        private void addMonthFirst() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);
            if (month == 11) {
                mAmountEdit.setText("12");
            } else if (month > 11) {
                ToastUtil.showShort("单次支付不可超过12个月");
            } else {
                mAmountEdit.setText("" + (month + 1));
            }
        }

        /**
         * Behaves like addMonthFirst when 12 or more months remain. Otherwise remainBuyNum is the
         * ceiling: with 5 remaining, 3 becomes 4, 4 becomes 5, and 5 shows a toast with the
         * remaining count.
         */
        private void addMonthNext() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);
            int monthNext = remainBuyNum;
            if (monthNext >= 12) {// 剩余可购月份不少于12个月
                if (month == 11) {
                    mAmountEdit.setText("12");
                } else if (month > 11) {
                    ToastUtil.showShort("单次支付不可超过12个月");
                } else {
                    mAmountEdit.setText("" + (month + 1));
                }
            } else {
                if (month == (monthNext - 1)) {
                    mAmountEdit.setText(monthNext + "");
                } else if (month == monthNext) {
                    ToastUtil.showShort("您当前最多还可续购" + remainBuyNum + "个月");
                } else {
                    mAmountEdit.setText("" + (month + 1));
                }
            }

        }

        /**
         * Steps the month down by one and never below 1. Values under 1 are left unchanged here
         * and handled by the TextWatcher, whose clamp differs by layout.
         */
        private void minusMonth() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);
            if (month == 1) {
                mAmountEdit.setText("1");
            } else if (month >= 1) {
                mAmountEdit.setText("" + (month - 1));
            }
        }

        /**
         * Notice shown when card types 6 to 8 fail the multiple-of-100 check. Both confirm and
         * cancel just dismiss it, and the cancel button is hidden after show.
         */
        private void showDialog() {
            SimpleTextDialog dialog = new SimpleTextDialog(mActivity, "提示",
                    mActivity.getString(R.string.vip_pay_dialog_message7), new SimpleTextDialog.OnConfirmClickListener() {

                        @Override
                        public void onConfirm(SimpleTextDialog simpleTextDialog) {
                            simpleTextDialog.dismiss();
                        }

                        @Override
                        public void onCancel(SimpleTextDialog simpleTextDialog) {
                            simpleTextDialog.dismiss();
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    });
            dialog.show();
            dialog.setCancelable();
            dialog.goneCancelBtn();
        }

    }

    /**
     * Static, so it holds no reference to the form or the outer instance. It keeps the activity
     * only through a WeakReference and copies the order inputs into its own fields. It acts as the
     * API callback and, through Available, reports whether it can still be used.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements
            Available {
        private WeakReference<SupportActivity> mActivityRef;

        /**
         * Both flags are guarded by this object's monitor in execute and notifyLoadEnd.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Progress dialog for the request. It is non-null from load until notifyLoadEnd, and
         * isAvailable depends on that.
         */
        private FreeDialog mDialog;
        /**
         * Weak references to views inside mDialog. They are set in its onCreate and cleared in
         * notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private int mAmount;
        private String mRealName;
        private String mCardType;
        private VipCardSendInfo mVipCardSendInfo;

        public AddVipLoader(SupportActivity supportActivity, int amount, final String realName, String cardType,
                VipCardSendInfo vipCardSendinfo) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            this.mAmount = amount;
            this.mRealName = realName;
            this.mCardType = cardType;
            this.mVipCardSendInfo = vipCardSendinfo;
        }

        private SupportActivity getAddVipActivity() {
            return (mActivityRef == null) ? null : mActivityRef.get();
        }

        /**
         * A second execute while one is running throws. After a success it returns at once. After
         * a failed or cancelled run it starts again. The flag is set inside the lock, but load
         * runs outside it.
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
         * Valid only while loading. Records the outcome and detaches the dialog and view
         * references under the lock, then dismisses the dialog outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                this.mIsLoadSuccess = success;
                this.mIsLoading = false;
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
         * The first request is sent from the dialog's onCreate, after the text and retry-button
         * references exist, because startAssestApi and the UI callbacks read them.
         */
        private void load() {
            this.mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);

                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("购买钻石会员");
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
                            // Retry resends the request with the same stored inputs.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back presses and outside touches cannot close it; only the cancel button does,
            // through cancel().
            this.mDialog.setCancelable(false);
            this.mDialog.setCanceledOnTouchOutside(false);
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);

                }
            });

            this.mDialog.show();
        }

        /**
         * Hides the retry button for the new attempt. If the activity is still alive and a
         * logged-in user with an id exists, it builds AddKyjDiamondsVipApi from the stored inputs;
         * with no activity it sends nothing.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            SupportActivity activity = getAddVipActivity();

            if (null != activity) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (null != user && !EmptyUtil.isEmpty(user.userId)) {
                    AddKyjDiamondsVipApi api = new AddKyjDiamondsVipApi(this);
                    api.setUserId(user.userId);
                    // The name is set only when non-empty, and the address fields are sent only
                    // when an address was entered.
                    if (!EmptyUtil.isEmpty(mRealName)) {
                        api.setRealName(mRealName);
                    }
                    api.setAmount(mAmount);
                    api.setCardType(mCardType);
                    if (null != mVipCardSendInfo) {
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
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }

        }

        /**
         * False once notifyLoadEnd has cleared mDialog, or when the activity has been collected or
         * reports itself unavailable.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception e,
                SocketApiResponse.SARespFrom from) {
            // A network exception keeps the dialog open, shows the error text and the retry
            // button, and does not end the load; retry calls startAssestApi again.
            if (ExceptionUtil.isNetworkException(e)) {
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
                if (null != activity) {
                    // With a live activity: a success with an order number opens PaymentActivity;
                    // status codes -6, -9, -3046, -3047 and -3048 each map to a fixed toast or
                    // failure dialog; anything else gets the generic failure toast.
                    if ((result != null) && (result.isOk())) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null) {
                            String orderNo = entity.result.orderNo;
                            // Returning here skips notifyLoadEnd, so the progress dialog stays up
                            // with its cancel button.
                            if (orderNo == null) {
                                Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", "钻石会员");
                            // The price passed on is 2000 per month, matching the amount shown in
                            // the form: 3 months gives 6000. The result comes back under
                            // CODE_ADD_SVIP.
                            intent.putExtra("extra_payment_price_num", mAmount * 2000);
                            intent.putExtra("extra_pay_vip_text", "extra_pay_vip_text");
                            activity.startActivityForResult(intent, CODE_ADD_SVIP);
                            Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if ((result != null) && (result.getStatusCode() == -6)) {
                        Toast.makeText(activity, "钻石会员活动即将开启，敬请期待！", Toast.LENGTH_LONG).show();
                    } else if ((result != null) && (result.getStatusCode() == -9)) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                    } else if ((result != null) && (result.getStatusCode() == -3046)) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message2));
                    } else if ((result != null) && (result.getStatusCode() == -3047)) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message1));
                    } else if ((result != null) && (result.getStatusCode() == -3048)) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message4));
                    } else {
                        Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The stored outcome is e == null and does not depend on the server status
                    // handled above.
                    notifyLoadEnd((e == null));
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception e,
                SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progress, Exception e,
                SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progress.getProgressPercentInt();
                // The percent text appears only when the reported progress is above 0; otherwise
                // the loading text stays.
                if (p > 0) {
                    textView.setText("正在获取订单信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * A separate dialog on the activity, independent of the loader's progress dialog; its OK
         * button just cancels it.
         */
        private void showVipFailDialog(final String message) {
            final SupportActivity activity = getAddVipActivity();
            if (null != activity) {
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

}
