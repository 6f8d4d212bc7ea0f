/*
 * Builds and runs the VIP purchase flow: a form dialog that collects real name, month count,
 * gift-card type and mailing address, then a loader that requests an order number and opens the
 * payment screen. PayVipDialogUtil holds the purchase context, and the card type, card value and
 * address that both inner classes read. showDialog creates AddVipDialog, whose OK button validates
 * the form and starts AddVipLoader. The loader keeps a non-cancelable progress dialog open while
 * the API call runs and offers retry on network errors. On success it starts PaymentActivity for a
 * result under CODE_ADD_SVIP.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AddKyjVipApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserVipDurationInfo;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.PaymentActivity;
import com.quavozo.app.ui.VipCardSendInfoActivity;
import com.quavozo.app.ui.VipGiftCardListActivity;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class PayVipDialogUtil {
    private SupportActivity mActivity;
    private UserVipDurationInfo mUserVipInfo;
    /**
     * Request code passed to startActivityForResult when PaymentActivity is opened after an order
     * number is obtained.
     */
    public static final int CODE_ADD_SVIP = 10001;
    public static final int REQUEST_CODE_SELECT_CARD = 10002;
    public static final int REQUEST_CODE_VIP_SEND_INFO = 10003;
    public static final int REQUEST_CODE_ADD_SVIP_B = 10004;
    /**
     * Public, so code holding this util can reach setCardType and setAddressInfo on the dialog
     * that is currently shown.
     */
    public AddVipDialog mAddVipDialog;
    private int mVipType = 1;//添加vip类型1A，2B
    private int mVipTag;//vip分类0第一次，1续购
    /**
     * Stays null until setAddressInfo runs; the OK handlers refuse to submit without it for any
     * card type other than 1 or 2.
     */
    private VipCardSendInfo mVipCardSendInfo;
    /**
     * Zero means no card chosen yet, which every OK handler rejects; setCardType stores values
     * from 1 up.
     */
    private int mCardType;
    /**
     * Card value for one month; multiplied by the month count both for the card list screen and
     * for the divisible-by-100 check on card types 6 to 8.
     */
    private int mCardMoney;

    /**
     * vipTag selects the first-purchase or renewal form, and vipType selects the A or B layout;
     * cardMoney is the per-month card value.
     */
    public PayVipDialogUtil(SupportActivity activity, UserVipDurationInfo userVipDurationInfo, int vipTag, int vipType, int cardMoney) {
        this.mActivity = activity;
        this.mUserVipInfo = userVipDurationInfo;
        this.mVipTag = vipTag;
        this.mVipType = vipType;
        this.mCardMoney = cardMoney;
    }

    /**
     * Each call builds a new AddVipDialog and replaces the previous reference; the old dialog is
     * not dismissed here.
     */
    public void showDialog() {
        mAddVipDialog = new AddVipDialog();
        mAddVipDialog.show();
    }

    /**
     * Non-static inner class, so its handlers read and write the outer mVipType, mVipTag,
     * mCardType, mCardMoney and mVipCardSendInfo directly.
     */
    public class AddVipDialog {
        /**
         * Shared app data used to read the logged-in user and to persist the edited real name.
         */
        private MainData mData = (MainData) MainData.getInstance();
        private TextView mTitle;
        private TextView mUserName;
        private EditText mRealNameEdit;
        private TextView mVipMonth;
        private EditText mAmountEdit;
        private TextView mMoneyText;
        private Button mBtnOk;
        private Button mBtnCancel;
        private FreeDialog mDialog;
        private View mBtnAdd;
        private View mBtnMuins;
        private TextView mRealNameHint;
        private TextView mTimeText;
        private ValueRadioGroup mMonthRg;
        private View mAVipView;
        private View mBVipView;
        private View mCardView;
        private TextView mCardText;
        private View mAddressView;
        private TextView mAddressText;

        /**
         * The views exist only after FreeDialog.onCreate runs, so initView is called from there
         * instead of right after construction.
         */
        private void show() {
            mDialog = new FreeDialog(mActivity, R.layout.dialog_add_vip) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    AddVipDialog.this.initView();
                }
            };

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Guarded so it can be called before show or after the dialog has already closed.
         */
        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * Picks the A or B layout section, wires the card, address and month controls, then fills
         * the rest through exactly one of the three init paths.
         */
        private void initView() {
            mAVipView = mDialog.findViewById(R.id.AVipView);
            mBVipView = mDialog.findViewById(R.id.BVipView);
            mCardView = mDialog.findViewByID(R.id.cardView);
            mCardText = mDialog.findViewByID(R.id.cardText);
            mAddressView = mDialog.findViewById(R.id.addressView);
            mAddressText = mDialog.findViewByID(R.id.addressText);

            mMonthRg = mDialog.findViewByID(R.id.monthRg);
            // Default of 3 months matches the 3-month price that initVipNextView shows first, so
            // label and price agree on open.
            mMonthRg.setValue(3);
            mMonthRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the two month buttons update the price; at 2000 per month, the first
                    // shows 6000 and the second 12000.
                    switch (checkedId) {
                        case R.id.monthRb1:
                            setVipMoney(3);
                            break;
                        case R.id.monthRb2:
                            setVipMoney(6);
                            break;
                        default:
                            break;
                    }
                }
            });

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VipGiftCardListActivity.class);
                    // The card value passed on is mCardMoney per month, for example 150 * 3 = 450;
                    // type B takes its months from the radio group.
                    int month = mVipType == 2 ? mMonthRg.getValue() : Integer.valueOf(mAmountEdit.getText().toString().trim());
                    intent.putExtra("extra_vip_card_money", mCardMoney * month);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
                }
            });

            // The address screen's result is not read here; it is fed back to setAddressInfo.
            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivityForResult(new Intent(mActivity, VipCardSendInfoActivity.class), REQUEST_CODE_VIP_SEND_INFO);
                }
            });

            // Any vipType other than 1 or 2 leaves both sections at their layout visibility.
            if (mVipType == 1) {
                mAVipView.setVisibility(View.VISIBLE);
                mBVipView.setVisibility(View.GONE);
            } else if (mVipType == 2) {
                mAVipView.setVisibility(View.GONE);
                mBVipView.setVisibility(View.VISIBLE);
            }

            // The amount-edit forms are used only when months remain to buy and the type is not B;
            // otherwise the radio-group form is used, for example when remainBuyNum is 0.
            if (mUserVipInfo.remainBuyNum > 0 && mVipType != 2) {
                if (mVipTag == 0) {
                    initVipFirst();
                } else {
                    initVipNext();
                }
            } else {
                initVipTypeB();
            }
        }

        /**
         * Stores the type for the OK handlers and shows or hides the address row, since only types
         * 3 to 8 need a mailing address.
         */
        public void setCardType(int cardType) {
            mCardType = cardType;
            // Array index is cardType - 1, so type 1 shows element 0; cardType must be at least 1.
            mCardText.setText(VipUtil.mVipCardTypeString[cardType - 1]);
            if (1 == cardType || 2 == cardType) {
                mAddressView.setVisibility(View.GONE);
            } else if (3 == cardType || 4 == cardType || 5 == cardType || 6 == cardType || 7 == cardType || 8 == cardType) {
                mAddressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Joins province, city, area and detail into one display line; the whole object is kept
         * for the loader to send field by field.
         */
        public void setAddressInfo(VipCardSendInfo addressInfo) {
            mVipCardSendInfo = addressInfo;
            mAddressText.setText(addressInfo.provinceName + " " + addressInfo.cityName + addressInfo.areaName + " " + addressInfo.detailAddress);
        }

        /**
         * Price is a flat 2000 per month, so 12 months shows 24000; only the displayed text
         * changes here, and the loader computes the payment amount again from the month count.
         */
        private void setVipMoney(int number) {
            mMoneyText.setText(Html.fromHtml("<font color='#666666'>应付金额：</font><font color='#ffa800'>" + number * 2000 + "元</font>"));
        }

        /**
         * First-purchase form: month count is typed or stepped in mAmountEdit, clamped to 1–12.
         */
        private void initVipFirst() {
            User userInfo = mData.getUserData().getLoginUser(false);

            mTitle = mDialog.findViewByID(R.id.title);
            mTitle.setText("开通VIP会员服务");

            mUserName = mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + userInfo.userName);

            mRealNameHint = mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.VISIBLE);
            mRealNameEdit = mDialog.findViewByID(R.id.realNameEdit);
            // Name locking order: an isHouseVip user's stored name is shown read-only; otherwise a
            // VIP record with a name is shown read-only; otherwise the user's name is shown and
            // stays editable.
            if (userInfo.isHouseVip) {
                mRealNameEdit.setText(userInfo.realName);
                mRealNameEdit.setEnabled(false);
            } else {
                if (mUserVipInfo.isVip && (!EmptyUtil.isEmpty(mUserVipInfo.realName))) {
                    mRealNameEdit.setText(mUserVipInfo.realName);
                    mRealNameEdit.setEnabled(false);
                } else {
                    mRealNameEdit.setText(userInfo.realName);
                    mRealNameEdit.setEnabled(true);
                }
            }

            mVipMonth = mDialog.findViewByID(R.id.vipMonth);
            mVipMonth.setVisibility(View.GONE);

            mTimeText = mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("开通时长：");
            mAmountEdit = mDialog.findViewByID(R.id.amountEdit);
            mMoneyText = mDialog.findViewByID(R.id.money);

            // Starting amount is the smaller of remainBuyNum and 12; with remainBuyNum 5 the field
            // shows 5 and the price 10000.
            if (mUserVipInfo.remainBuyNum >= 12) {
                mAmountEdit.setText("12");
                setVipMoney(12);
            } else {
                mAmountEdit.setText("" + mUserVipInfo.remainBuyNum);
                setVipMoney(mUserVipInfo.remainBuyNum);
            }
            if (mVipType == 2) {
                setVipMoney(3);
            }

            // Moves the cursor to the end of the prefilled number so typing appends to it.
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
                    // An emptied field is reset to "1" at once; that setText re-enters this
                    // watcher, which then finds the text in range and returns without another
                    // setText, so the recursion stops after one level.
                    String monthStr = mAmountEdit.getText().toString().trim();
                    if (EmptyUtil.isEmpty(monthStr)) {
                        monthStr = "1";
                        mAmountEdit.setText("1");
                    }
                    // Out-of-range values are rewritten, which again re-enters the watcher once;
                    // typing 15 becomes 12 and the price shows 24000.
                    int month = Integer.valueOf(monthStr);
                    if (month < 1) {
                        mAmountEdit.setText("1");
                    } else if (month > 12) {
                        mAmountEdit.setText("12");
                    }
                    // Re-reads the field because the clamps above may have replaced the text.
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
                    addMonthFirst();
                }
            });
            mBtnMuins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minusMonth();
                }
            });


            mBtnCancel = mDialog.findViewByID(R.id.btnCancel);

            mBtnOk = mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即开通");
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = mRealNameEdit.getText().toString().trim();
                    // Checks run in this order: name, the card value for types 6 to 8, card
                    // chosen, address present; the first failure returns and leaves the form open.
                    if (mVipTag == 0 && EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                        return;
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                        return;
                    }
                    int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                    // For card types 6, 7 and 8 the total card value must be a multiple of 100:
                    // with 150 per month, 3 months gives 450 and is blocked with a notice, while 2
                    // months gives 300 and passes.
                    if (mCardType == 6 || mCardType == 7 || mCardType == 8) {
                        if ((mCardMoney * month) % 100 != 0) {
                            showDialog();
                            return;
                        }
                    }
                    if (mCardType == 0) {
                        ToastUtil.showShort("请选择购物卡类型");
                        return;
                    } else if (mCardType != 1 && mCardType != 2) {
                        if (mVipCardSendInfo == null) {
                            ToastUtil.showShort("请填写购物卡邮递信息");
                            return;
                        }
                    }
                    // Dismisses the form before the loader shows its own progress dialog.
                    mDialog.dismiss();
                    User userInfo = mData.getUserData().getLoginUser(false);
                    // The entered name is written to the logged-in user and saved, so it prefills
                    // the next time the dialog opens.
                    userInfo.realName = realName;
                    mData.getUserData().notifySettingsChanged();
                    new AddVipLoader(mActivity, month, realName, mCardType + "", mVipType + "", mVipCardSendInfo).execute();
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
         * Radio-group form used for type B and when no months remain; the month count comes from
         * mMonthRg, and mAmountEdit and the step buttons are not set up here.
         */
        private void initVipNextView() {
            User userInfo = mData.getUserData().getLoginUser(false);

            mTitle = mDialog.findViewByID(R.id.title);
            mTitle.setText("开通VIP会员服务");

            mUserName = mDialog.findViewByID(R.id.userName);
            mUserName.setText("当前用户：" + userInfo.userName);
            mRealNameHint = (TextView) mDialog.findViewByID(R.id.realNameHint);
            mRealNameHint.setVisibility(View.GONE);
            mRealNameEdit = mDialog.findViewByID(R.id.realNameEdit);
            // The name is read-only when the VIP record carries one; it becomes editable when the
            // name comes from the user profile or when there is none.
            mRealNameEdit.setEnabled(false);
            if (!EmptyUtil.isEmpty(mUserVipInfo.realName)) {
                mRealNameEdit.setText(mUserVipInfo.realName);
            } else if (!EmptyUtil.isEmpty(userInfo.realName)) {
                mRealNameEdit.setText(userInfo.realName);
                mRealNameEdit.setEnabled(true);
            } else {
                mRealNameEdit.setEnabled(true);
            }
            mVipMonth = mDialog.findViewByID(R.id.vipMonth);
            mVipMonth.setVisibility(View.GONE);

            mMoneyText = mDialog.findViewByID(R.id.money);
            // Matches the default value 3 set on mMonthRg in initView.
            setVipMoney(3);


            mBtnCancel = mDialog.findViewByID(R.id.btnCancel);

            mBtnOk = mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即开通");
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = mRealNameEdit.getText().toString().trim();
                    // In this form an empty name is rejected only when mVipTag is 1.
                    if (mVipTag == 1 && EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                        return;
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                        return;
                    }
                    // Month count is the checked radio value rather than typed text, so it needs
                    // no parsing or clamping.
                    int month = mMonthRg.getValue();
                    if (mCardType == 6 || mCardType == 7 || mCardType == 8) {
                        if ((mCardMoney * month) % 100 != 0) {
                            showDialog();
                            return;
                        }
                    }
                    if (mCardType == 0) {
                        ToastUtil.showShort("请选择购物卡类型");
                        return;
                    } else if (mCardType != 1 && mCardType != 2) {
                        if (mVipCardSendInfo == null) {
                            ToastUtil.showShort("请填写购物卡邮递信息");
                            return;
                        }
                    }
                    mDialog.dismiss();
                    User userInfo = mData.getUserData().getLoginUser(false);
                    userInfo.realName = realName;
                    mData.getUserData().notifySettingsChanged();
                    int month_ = mMonthRg.getValue();
                    new AddVipLoader(mActivity, month_, realName, mCardType + "", mVipType + "", mVipCardSendInfo).execute();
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
         * Renewal form: runs initVipNextView first and then replaces the title, price source and
         * OK listener; setOnClickListener keeps only the last listener, so this order decides
         * which handler runs.
         */
        private void initVipNext() {
            initVipNextView();
            mTitle = mDialog.findViewByID(R.id.title);
            mTitle.setText("续购VIP会员服务");

            mTimeText = mDialog.findViewByID(R.id.timeText);
            mTimeText.setText("续购时长：");
            mAmountEdit = mDialog.findViewByID(R.id.amountEdit);
            mMoneyText = mDialog.findViewByID(R.id.money);
            mVipMonth = mDialog.findViewByID(R.id.vipMonth);
            // Shows the months already bought and the 12-month renewal ceiling.
            mVipMonth.setText(Html.fromHtml("您当前已购买<font color='#ffa800'>" + mUserVipInfo.hasBuyNum + "</font>个月VIP服务<br/><font color='#ffa800'>VIP会员最多续购12个月服务</font>"));
            mVipMonth.setVisibility(View.VISIBLE);
            // Starting amount is capped at the remaining months, the same way as in initVipFirst.
            if (mUserVipInfo.remainBuyNum >= 12) {
                mAmountEdit.setText("12");
                setVipMoney(12);
            } else {
                mAmountEdit.setText("" + mUserVipInfo.remainBuyNum);
                setVipMoney(mUserVipInfo.remainBuyNum);
            }
            if (mVipType == 2) {
                setVipMoney(3);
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
                        mAmountEdit.setText("1");
                    }
                    int month = Integer.valueOf(monthStr);
                    // The upper limit depends on what remains: 12 when remainBuyNum is 12 or more,
                    // otherwise remainBuyNum itself; with 5 left, typing 9 becomes 5.
                    int monthNext = mUserVipInfo.remainBuyNum;
                    if (monthNext >= 12) {
                        if (month < 1) {
                            mAmountEdit.setText("1");
                        } else if (month > 12) {
                            mAmountEdit.setText("12");
                        }
                    } else {
                        if (month < 1) {
                            mAmountEdit.setText("1");
                        } else if (month > mUserVipInfo.remainBuyNum) {
                            mAmountEdit.setText("" + mUserVipInfo.remainBuyNum);
                        }
                    }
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


            mBtnCancel = mDialog.findViewByID(R.id.btnCancel);

            mBtnOk = mDialog.findViewByID(R.id.btnOk);
            mBtnOk.setText("立即续购");
            // Replaces the listener set by initVipNextView, so a renewal reads its months from
            // mAmountEdit.
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = mRealNameEdit.getText().toString().trim();
                    if (mVipTag == 1 && EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                        return;
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                        return;
                    }
                    // Same card-value and address checks as the first-purchase handler, applied to
                    // the typed month count.
                    int month = Integer.valueOf(mAmountEdit.getText().toString().trim());
                    if (mCardType == 6 || mCardType == 7 || mCardType == 8) {
                        if ((mCardMoney * month) % 100 != 0) {
                            showDialog();
                            return;
                        }
                    }
                    if (mCardType == 0) {
                        ToastUtil.showShort("请选择购物卡类型");
                        return;
                    } else if (mCardType != 1 && mCardType != 2) {
                        if (mVipCardSendInfo == null) {
                            ToastUtil.showShort("请填写购物卡邮递信息");
                            return;
                        }
                    }
                    mDialog.dismiss();
                    User userInfo = mData.getUserData().getLoginUser(false);
                    userInfo.realName = realName;
                    mData.getUserData().notifySettingsChanged();
                    new AddVipLoader(mActivity, month, realName, mCardType + "", mVipType + "", mVipCardSendInfo).execute();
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
         * Type B has no form of its own and uses the radio-group layout unchanged.
         */
        private void initVipTypeB() {
            initVipNextView();
        }

        /**
         * Steps the typed month count up by one, with 12 as the limit; at 12 or more it shows a
         * toast instead of changing the value.
         */
        private void addMonthFirst() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            // The step result is written back through setText, so the text watcher also clamps it
            // and refreshes the price.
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
         * Like addMonthFirst, but the ceiling is remainBuyNum when fewer than 12 months remain.
         */
        private void addMonthNext() {
            String monthStr = mAmountEdit.getText().toString().trim();
            if (EmptyUtil.isEmpty(monthStr)) {
                mAmountEdit.setText("1");
            }
            int month = Integer.valueOf(monthStr);
            int monthNext = mUserVipInfo.remainBuyNum;
            if (monthNext >= 12) {
                if (month == 11) {
                    mAmountEdit.setText("12");
                } else if (month > 11) {
                    ToastUtil.showShort("单次支付不可超过12个月");
                } else {
                    mAmountEdit.setText("" + (month + 1));
                }
            } else {
                // With remainBuyNum 5: 4 becomes 5, 5 shows the remaining-months toast, and 3
                // becomes 4.
                if (month == monthNext - 1) {
                    mAmountEdit.setText("" + monthNext);
                } else if (month == monthNext) {
                    ToastUtil.showShort("您当前最多还可续购" + mUserVipInfo.remainBuyNum + "个月");
                } else {
                    mAmountEdit.setText("" + (month + 1));
                }
            }
        }

        /**
         * Steps down by one with 1 as the floor; values below 1 are left for the text watcher to
         * clamp.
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
         * Notice shown when the card value fails the multiple-of-100 check; both of its buttons
         * only dismiss it, and the purchase form stays open.
         */
        private void showDialog() {
            SimpleTextDialog simpleTextDialog = new SimpleTextDialog(mActivity, "提示", mActivity.getString(R.string.vip_pay_dialog_message7), new SimpleTextDialog.OnConfirmClickListener() {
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
            simpleTextDialog.show();
            // setCancelable and goneCancelBtn are called after show, once the dialog's views
            // exist.
            simpleTextDialog.setCancelable();
            simpleTextDialog.goneCancelBtn();
        }
    }

    /**
     * Runs one order-creation request behind a non-cancelable progress dialog and gets the API
     * results through the UiCallback overrides below.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        /**
         * Weak references let a closed activity and its views be collected while the request is
         * still pending.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private FreeDialog mDialog;
        private String mRealName;
        private int mAmount;
        private String mCardType;
        private String mVipCategory;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess records the outcome
         * of the last end. Both are read and written under this object's lock.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private VipCardSendInfo mVipCardSendInfo;

        /**
         * All purchase values are captured here, so later edits to the form or to the outer fields
         * do not reach an order already in progress.
         */
        public AddVipLoader(SupportActivity activity,int amount,String realName,String cardType,String vipCategory,VipCardSendInfo vipCardSendInfo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mAmount = amount;
            mRealName = realName;
            mCardType = cardType;
            mVipCategory = vipCategory;
            mVipCardSendInfo = vipCardSendInfo;
        }

        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws IllegalAccessError; a call after a successful end
         * returns without loading again.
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
         * Must be called exactly once per load, or it throws IllegalStateException.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;

                // The dialog and its view references are captured and cleared under the lock, and
                // the dismiss happens after the lock is released.
                dialog = mDialog;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            // Once mDialog is null, isAvailable returns false.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request starts from the dialog's onCreate, so no call is sent until the progress
         * views exist and their weak references are set.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView title = findViewByID(R.id.title);
                    title.setText("加入乐栖VIP");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() runs the OnCancelListener set below even though the dialog
                            // is not cancelable, so the cancel button still ends the load with
                            // failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same loader and sends the request again without
                            // ending the current load.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // Back key and outside taps are blocked, so the cancel button or the end of the
            // request are the only ways this dialog closes.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Cancelling ends the load with success false, which lets execute run again later.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight; onShowEnd shows it again only after a network
         * error.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                // If no valid login is found, only a toast is shown, no request is sent and the
                // progress dialog stays open.
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    AddKyjVipApi api = new AddKyjVipApi(this);
                    api.setUserId(user.userId);
                    // The real name is sent only when non-empty; address fields are sent only when
                    // mailing info was provided.
                    if(!EmptyUtil.isEmpty(mRealName)){
                        api.setRealName(mRealName);
                    }
                    api.setAmount(mAmount);
                    api.setCardType(mCardType);
                    api.setVipCategory(mVipCategory);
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
                    // passed to execute.
                    api.execute(this);
                }
            }
        }

        /**
         * True only while the activity is alive and available and the progress dialog has not been
         * cleared by notifyLoadEnd.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResult, Exception exception, SocketApiResponse.SARespFrom from) {
            // Network errors keep the load open and show retry instead of calling notifyLoadEnd.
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
                // If the activity has been collected, nothing is shown and notifyLoadEnd is not
                // called.
                SupportActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (apiResult != null && apiResult.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = apiResult.getEntity();
                        if (entity != null) {
                            String orderNo = entity.result.orderNo;
                            // A missing order number shows a toast and returns before
                            // notifyLoadEnd, so the progress dialog remains open.
                            if (orderNo == null) {
                                Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", "VIP会员");
                            // The payment amount uses the same 2000 per month as setVipMoney, so 3
                            // months passes 6000.
                            intent.putExtra("extra_payment_price_num", mAmount * 2000);
                            intent.putExtra("extra_pay_vip_text", "extra_pay_vip_text");
                            activity.startActivityForResult(intent, PayVipDialogUtil.CODE_ADD_SVIP);

                            Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (apiResult != null && apiResult.getStatusCode() == -8) {
                        ToastUtil.showShort("您的B类会员暂未到期，不能重复购买");
                    } else if (apiResult != null && apiResult.getStatusCode() == -6) {
                        Toast.makeText(activity, "VIP活动即将开启，敬请期待！", Toast.LENGTH_LONG).show();
                    } else if (apiResult != null && apiResult.getStatusCode() == -9) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                    } else if (apiResult != null && apiResult.getStatusCode() == -3046) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message2));
                    } else if (apiResult != null && apiResult.getStatusCode() == -3047) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message1));
                    } else if (apiResult != null && apiResult.getStatusCode() == -3048) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message4));
                    } else {
                        Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means no exception: a non-ok status code without an exception
                    // still ends the load as successful, and a later execute then returns at once.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        /**
         * Called while the request is pending; it only updates the progress text.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResult, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResult, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Percentages of 0 or less leave the previous text in place.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取订单信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * Uses a separate dialog, so it can appear while the progress dialog is dismissed by
         * notifyLoadEnd; its OK button only cancels itself.
         */
        private void showVipFailDialog(final String message) {
            SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_fail) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        TextView messageText = findViewByID(R.id.message);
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
