/*
 * Runs a withdrawal ("转出") screen that pays out to an Alipay account (type "0"), a picked bank
 * card (type "1") or a third type "2" that needs no account fields. Tapping OK runs
 * UserWithdrawInfoView.finish, which checks the amount, copies the method's fields into the shared
 * UserWithdrawInfo, then shows a pay-password dialog. The dialog's callback sends
 * RichApplyExtractMoneyApi, and UserWithdrawApiCallback either opens the success screen or
 * re-enables OK. Separately, a captcha image is built on a background handler and an SMS code can
 * be requested with a 180-second countdown. Each request's Available object writes a fresh tag
 * into the activity, and only the request holding the latest tag stays available.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichApplyExtractMoneyApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayPasswordUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;

import java.math.BigDecimal;

import support.vx.app.SupportBar;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;
import support.vx.util.RegexUtil;

/**
 * Views are looked up through the nested UserWithdrawInfoView, so it must be created after
 * setContentView; bankCard is filled only by onActivityResult.
 */
public class RichUserWithdrawActivity extends BaseActivity {
    private Context mContext;
    private SupportBar mSupportBar;
    /**
     * Holds the values validated and copied out of the views; withdrawFinsih reads only from here,
     * never from the widgets.
     */
    private UserWithdrawInfo mUserWithdrawInfo;
    private UserWithdrawInfoView mUserWithdrawInfoView;
    /**
     * Set by setIvCode once the background build finishes; null until then, which makes
     * isIvCodeInputOK return false.
     */
    private IvCode mIvCodeInstance;
    private View mOkBtn;
    private String mUserId;
    /**
     * Picked card; stays null until the bank card list screen returns RESULT_OK.
     */
    private BankCard bankCard;

    /**
     * Identity token of the newest withdraw request, written by UserWithdrawApiAvailable's
     * constructor and compared by reference in its isAvailable.
     */
    private Object mUserWithDrawTag;
    /**
     * Same scheme as mUserWithDrawTag, for the newest SMS code request.
     */
    private Object mGetSmsCodeTag;
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Request code passed to BankCardListActivity.open and matched again in onActivityResult.
     */
    private int SELECT_BANK_CARD_NUM = 1009;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_rich_withdraw);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("转出");

        // The user id is read once here and reused in every withdraw request from this screen.
        mUserId = mData.getUserData().getLoginUser(true).userId;

        mUserWithdrawInfo = new UserWithdrawInfo();
        // The intent extra replaces the field's default "0"; if the extra is absent the value is
        // null and updateUserAccountInfo leaves the label unset.
        mUserWithdrawInfo.mLimitMoney = getIntent().getStringExtra("extra_payment_price_info");

        mUserWithdrawInfoView = new UserWithdrawInfoView(mContext);
        // Captcha loading starts before the OK button is wired, so it is usually ready by the time
        // the user types.
        loadIvCode();

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the view holder's validation method, not Activity.finish; the screen
                // closes only after a successful withdraw response.
                mUserWithdrawInfoView.finish();
            }
        });
        mUserWithdrawInfoView.updateUserAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked card is read from the shared temp store under "extra_bank_card", not from the
        // result intent; it becomes the card withdrawToBankCard copies.
        if (requestCode == SELECT_BANK_CARD_NUM && resultCode == RESULT_OK) {
            bankCard = (BankCard) mData.getTmpMemoryData().getTmpData("extra_bank_card");
            uploadUi(bankCard);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills only the display labels; the card's values are copied into UserWithdrawInfo later,
     * when finish calls withdrawToBankCard.
     */
    private void uploadUi(BankCard bankCard) {
        mUserWithdrawInfoView.mBankCardNumber.setText(TextViewUtil.bankCardNumAddApace(bankCard.cardNumber));
        mUserWithdrawInfoView.mBankCardName.setText(bankCard.realName);
        mUserWithdrawInfoView.mBankType.setText(bankCard.bankName);
        mUserWithdrawInfoView.mBankBranch.setText(bankCard.branchBankName);
        mUserWithdrawInfoView.mBankCity.setText(bankCard.cityName);

    }

    /**
     * Builds the captcha on the background handler, then hands it to the UI handler one second
     * later, because setIvCode touches views and must run on the UI thread.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Besides showing the bitmap, clears mIsRefresh and stops the rotation started by the refresh
     * icon, so another refresh tap is accepted again.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mUserWithdrawInfoView.mIsRefresh = false;
        mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * The match ignores case and surrounding spaces, so an input of " ab3x " matches a captcha
     * text of "AB3X".
     */
    private boolean isIvCodeInputOK() {
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        }
        String ivCodeInput = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
        return ivCode.getText().equalsIgnoreCase(ivCodeInput);
    }

    /**
     * Only the length is checked here: the number must be exactly 11 characters, otherwise nothing
     * is sent.
     */
    private void getSmsCode() {
        String username = mUserWithdrawInfoView.mPhoneNumber.getText().toString();
        if (EmptyUtil.isEmpty(username) || username.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled and the countdown started before the request goes out, so it
        // stays locked for the full 180 seconds even if sending fails.
        mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

        // The Available object replaces mGetSmsCodeTag, so the callback of any earlier SMS request
        // no longer counts as available.
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(username);
        api.setSendType("CODE_DRAW_MONEY");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * mReceiveType starts at "1", matching the bank card method; the radio group switches it
     * between "0", "1" and "2".
     */
    private class UserWithdrawInfo {
        //校验码
        private String mIvCode;
        //手机号
        private String mPhoneNumber;
        //提款金额
        private String mWithdrawMoney;
        //转出方式
        private String mReceiveType = "1";
        //转账支付宝名称
        private String mZfbName;
        //转账支付宝账号
        private String mZfbAccountNumber;
        //银行卡号
        private String mBankCardNumber;
        //银行卡姓名
        private String mBankCardName;
        //银行名称
        private String mBankType;
        //开户行
        private String mBankBranch;
        //银行市
        private String mBankCity;
        //支持金额
        private String mLimitMoney = "0";
        //短信验证码
        private String mSmsCode;
        //支付密码
        private String uniquePayCode;
    }

    /**
     * Wraps the screen's widgets and the validation and submit steps; it reads and writes the
     * outer activity's mUserWithdrawInfo and bankCard directly.
     */
    private class UserWithdrawInfoView {
        private EditText mIvCode;
        private EditText mPhoneNumber;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private TextView mLimitMoneyText;
        private EditText mWithdrawMoney;
        private View mSelectBankCard;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;
        private EditText mZfbName;
        private EditText mZfbAccountNumber;

        private TextView mBankCardNumber;
        private TextView mBankCardName;
        private TextView mBankType;
        private TextView mBankBranch;
        private TextView mBankCity;
        private RadioGroup mRadioGroup;
        private EditText mSmsCode;
        private View mViewZFB, mViewCard;
        private boolean mIsRefresh = false;

        private Context mContext;

        public UserWithdrawInfoView(Context context) {
            mContext = context;
            initView();
        }

        private void initView() {
            mViewZFB = findViewById(R.id.zfbView);
            mSelectBankCard = findViewById(R.id.selectBankCard);
            mViewCard = findViewById(R.id.cardView);
            mRadioGroup = (RadioGroup) findViewByID(R.id.radioGroup);
            // Each choice sets the receive type finish and withdrawFinsih branch on, and shows
            // only the matching input panel; type "2" hides both panels.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioBtn1:
                            mUserWithdrawInfo.mReceiveType = "0";
                            mViewZFB.setVisibility(View.VISIBLE);
                            mViewCard.setVisibility(View.GONE);
                            mWithdrawMoney.setHint("大于等于10元");
                            break;
                        case R.id.radioBtn2:
                            mUserWithdrawInfo.mReceiveType = "1";
                            mViewZFB.setVisibility(View.GONE);
                            mViewCard.setVisibility(View.VISIBLE);
                            mWithdrawMoney.setHint("大于等于10元");
                            break;
                        case R.id.radioBtn3:
                            mUserWithdrawInfo.mReceiveType = "2";
                            mViewZFB.setVisibility(View.GONE);
                            mViewCard.setVisibility(View.GONE);
                            mWithdrawMoney.setHint("不限");
                            break;

                    }
                }
            });

            mLimitMoneyText = (TextView) findViewByID(R.id.limitMoneyText);
            mWithdrawMoney = (EditText) findViewByID(R.id.withdrawMoneyEdit);
            mZfbName= (EditText) findViewByID(R.id.zbfNameEdit);
            mZfbAccountNumber = (EditText) findViewByID(R.id.zfbNumberEdit);
            // The pick result comes back through onActivityResult with SELECT_BANK_CARD_NUM.
            mSelectBankCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BankCardListActivity.open(RichUserWithdrawActivity.this, SELECT_BANK_CARD_NUM);
                }
            });
            mBankCardNumber = (TextView) findViewByID(R.id.bankCardNumberEdit);
            mBankCardName = (TextView) findViewByID(R.id.bankCardNameEdit);
            mBankType = (TextView) findViewByID(R.id.bankTypeEdit);
            mBankBranch = (TextView) findViewByID(R.id.bankBranchEdit);
            mBankCity = (TextView) findViewByID(R.id.bankCityEdit);


            // Runs before the amount watcher is attached, so every widget it looks up exists
            // before any listener fires.
            initUserAccountInfoView();
            mWithdrawMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Each setText below fires this watcher again with the corrected text, so one
                // rule's fix is re-checked by the other rules on the next pass.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 删除“.”后面超过2位后的数据
                    if (s.toString().contains(".")) {
                        // Keeps at most two decimals: for "12.345" the dot is at index 2 and 6 - 1
                        // - 2 = 3 > 2, so the text becomes "12.34" and the cursor moves to its
                        // end.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            mWithdrawMoney.setText(s);
                            mWithdrawMoney.setSelection(s.length());
                        }
                    }

                    //如果“.”在起始位置,则起始位置自动补0
                    if (".".equals(s.toString().trim().substring(0))) {
                        s = "0" + s;
                        mWithdrawMoney.setText(s);
                        mWithdrawMoney.setSelection(2);
                    }

                    //如果起始位置为0,且第2位跟的不是".".则无法后续输入
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        // substring(1, 2) is the second character; the earlier length check makes
                        // sure it exists.
                        if (!".".equals(s.toString().substring(1, 2))) {
                            mWithdrawMoney.setText(s.subSequence(0, 1));
                            mWithdrawMoney.setSelection(1);
                            return;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * The phone field is filled from the logged-in user, and TYPE_NULL keeps the soft keyboard
         * from editing it.
         */
        private void initUserAccountInfoView() {
            mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
            mPhoneNumber.setText(mData.getUserData().getLoginUser(false).mobile);
            mPhoneNumber.setInputType(InputType.TYPE_NULL);
            mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

            // mIsRefresh stops repeated taps from starting overlapping captcha builds; setIvCode
            // clears it when the new image arrives.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsRefresh) {
                        return;
                    }
                    mIsRefresh = true;
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
                    mRefreshIvCodeImage.startAnimation(anim);
                    loadIvCode();
                }
            });
            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The SMS button is the only path into getSmsCode.
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });
        }

        /**
         * Shows the remaining amount passed in by the intent, with "元" appended; an empty or null
         * value leaves the label as it is.
         */
        private void updateUserAccountInfo() {

            if (!EmptyUtil.isEmpty(mUserWithdrawInfo.mLimitMoney)) {
                mLimitMoneyText.setText(mUserWithdrawInfo.mLimitMoney + "元");

            }
        }

        /**
         * Checks run in a fixed order and stop at the first failure: empty, longer than 12
         * characters, below the method's minimum, above the remaining amount, above 50000, then
         * the method's own fields.
         */
        private void finish() {
            String withdrawMoney = mWithdrawMoney.getText().toString().trim();
            if (EmptyUtil.isEmpty(withdrawMoney)) {
                showToast("请填写转出金额");
                return;
            } else if (withdrawMoney.length() > 12) {
                showToast("填写金额有误，请重新填写");
                return;
            }
            // Type "2" compares against a minimum of 1; types "0" and "1" use 10.
            if (mUserWithdrawInfo.mReceiveType.equals("2")) {
                double money = 1;
                double car = Double.valueOf(withdrawMoney);
                BigDecimal A = new BigDecimal(money);
                BigDecimal B = new BigDecimal(car);
                // compareTo returns 1 when the minimum is larger: with minimum 10, an entry of
                // "9.99" gives 1 and is rejected, while "10" gives 0 and passes.
                if (A.compareTo(B) == 1) {
                    showToast("转出金额至少为0元");
                    return;
                }
            } else {
                double money = 10;
                double car = Double.valueOf(withdrawMoney);
                BigDecimal A = new BigDecimal(money);
                BigDecimal B = new BigDecimal(car);
                if (A.compareTo(B) == 1) {
                    showToast("转出金额至少为10元");
                    return;
                }
            }
            // 做个比较
            if (Double.parseDouble(withdrawMoney) > Double.parseDouble(mUserWithdrawInfo.mLimitMoney)) {
                showToast("转出金额不能超过剩余金额");
                return;
            }
            if (Double.parseDouble(withdrawMoney) > 50000) {
                showToast("转出金额不能大于5万");
                return;
            }
            // The amount is stored only after every numeric check passes.
            mUserWithdrawInfo.mWithdrawMoney = withdrawMoney;
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) { // 支付宝
                if (!withdrawToZfb()) {
                    return;
                }
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) { // 银行卡
                if (!withdrawToBankCard()) {
                    return;
                }
            }
            // Type "2" skips both account checks and goes straight to the password prompt.
            checkPayPassWord();
        }

        //转出完成
        private void withdrawFinsih() {
            // A new UserWithdrawApiAvailable is created per call, which makes any earlier withdraw
            // request's callback unavailable.
            RichApplyExtractMoneyApi api = new RichApplyExtractMoneyApi(
                    new UserWithdrawApiAvailable(RichUserWithdrawActivity.this));
            String userName = mData.getUserData().getLoginUser(false).userName;
            String mobile = mData.getUserData().getLoginUser(false).mobile;
            api.setUserName(userName);
            // Only the MD5 hash of the entered pay password is sent.
            api.setUniquePayCode(MD5Util.md5(mUserWithdrawInfo.uniquePayCode));
            api.setUserId(mUserId);
            api.setMobile(mobile);
            api.setReceiveType(mUserWithdrawInfo.mReceiveType);
            api.setDrawMoney(mUserWithdrawInfo.mWithdrawMoney);
            api.setSafeCode(mUserWithdrawInfo.mSmsCode);
            // Type "2" sends only the common fields set above.
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) { // 支付宝
                api.setRealName(mUserWithdrawInfo.mZfbName);
                api.setAlipayAccount(mUserWithdrawInfo.mZfbAccountNumber);
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) { // 银行卡
                api.setRealName(mUserWithdrawInfo.mBankCardName);
                api.setCardNumber(mUserWithdrawInfo.mBankCardNumber);
                api.setCityName(mUserWithdrawInfo.mBankCity);
                api.setBankName(mUserWithdrawInfo.mBankType);
                api.setBranchBankName(mUserWithdrawInfo.mBankBranch);
            }
            api.execute(new UserWithdrawApiCallback(RichUserWithdrawActivity.this));
        }

        // 转账到支付宝
        private boolean withdrawToZfb() {
            String zfbName = mZfbName.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbName)) {
                showToast("请填写支付宝姓名");
                return false;
            }
            String zfbAccountNumber = mZfbAccountNumber.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbAccountNumber)) {
                showToast("请填写支付宝账号");
                return false;
            }
            mUserWithdrawInfo.mZfbName = zfbName;
            mUserWithdrawInfo.mZfbAccountNumber = zfbAccountNumber;
            return true;
        }

        // 转账到银行卡
        private boolean withdrawToBankCard() {
            if (EmptyUtil.isEmpty(bankCard)) {
                ToastUtil.showShort("请选择银行卡");
                return false;
            }
            mUserWithdrawInfo.mBankCardNumber = bankCard.cardNumber;
            mUserWithdrawInfo.mBankCardName = bankCard.realName;
            mUserWithdrawInfo.mBankType = bankCard.bankName;
            mUserWithdrawInfo.mBankBranch = bankCard.branchBankName;
            mUserWithdrawInfo.mBankCity = bankCard.cityName;
            return true;
        }

        //检测支付码
        private void checkPayPassWord() {
            //支付密码框
            new PayPasswordUtil(new PayPasswordUtil.OnPayPasswordListener() {
                @Override
                public void onCheckPassword(String payPassword) {
                    mUserWithdrawInfo.uniquePayCode = payPassword;
                    mOkBtn.setEnabled(false);
                    withdrawFinsih();
                }
            }, RichUserWithdrawActivity.this);
        }

        //检测短信验证码
        private void checkUserPhoneInfo() {
            String ivCode = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(ivCode)) {
                showToast("校验码不能为空");
                return;
            }
            if (!isIvCodeInputOK()) {
                showToast("校验码输入有误");
                return;
            }
            String phoneNumber = mUserWithdrawInfoView.mPhoneNumber.getText().toString().trim();
            if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
                showToast("手机号格式输入有误");
                return;
            }
            String smsCode = mUserWithdrawInfoView.mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(smsCode)) {
                showToast("验证码不能为空");
                return;
            }
            mUserWithdrawInfo.mIvCode = ivCode;
            mUserWithdrawInfo.mPhoneNumber = phoneNumber;
            mUserWithdrawInfo.mSmsCode = smsCode;
            mOkBtn.setEnabled(false);
            withdrawFinsih();
        }

        /**
         * Null content shows nothing.
         */
        private void showToast(String content) {
            if (content != null) {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //转出完成请求
    private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<RichUserWithdrawActivity> mActivity;

        public UserWithdrawApiCallback(RichUserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RichUserWithdrawActivity getUserWithdrawActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            RichUserWithdrawActivity activity = getUserWithdrawActivity();
            if (activity == null) {
                return;
            }
            // Status 0 counts as success; any other status, or a null response, re-enables OK so
            // the user can retry.
            if (response != null && response.getStatusCode() == 0) {
                // The flag passed to the success screen is true only for the bank card type "1".
                WithdrawSuccessfulActivity.open(activity, "1".equals(activity.mUserWithdrawInfo.mReceiveType));
                activity.finish();
            } else {
                activity.mOkBtn.setEnabled(true);
                // Four specific status codes each get their own message; anything else shows an
                // error text when an exception is present and a failure text otherwise.
                if (response != null && response.getStatusCode() == -1002) {
                    ToastUtil.showShort("余额不足");
                } else if (response != null && response.getStatusCode() == -3057) {
                    Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT).show();
                } else if (response != null && response.getStatusCode() == -2006) {
                    Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
                } else if (response != null && response.getStatusCode() == -2016) {
                    Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
                } else {
                    if (exception != null) {
                        Toast.makeText(activity, "转出异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "转出失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The tag is a fresh Object per instance, so the reference check in isAvailable is true only
     * while no newer withdraw request has overwritten the activity's tag.
     */
    private static class UserWithdrawApiAvailable extends WeakAvailable {
        private Object mUserWithDrawTag = new Object();

        public UserWithdrawApiAvailable(RichUserWithdrawActivity activity) {
            super(activity);
            activity.mUserWithDrawTag = mUserWithDrawTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                RichUserWithdrawActivity activity = (RichUserWithdrawActivity) getObject();
                // Requires the base check to pass, the activity to still exist, and this request's
                // tag to be the latest one.
                return activity != null && mUserWithDrawTag == activity.mUserWithDrawTag;
            }
            return false;
        }
    }

    //发送验证码请求
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<RichUserWithdrawActivity> mActivity;

        public GetSmsCodeApiCallback(RichUserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RichUserWithdrawActivity getUserWithdrawActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info,
                                      Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            RichUserWithdrawActivity activity = getUserWithdrawActivity();
            if (activity == null) {
                return;
            }
            if (response != null && response.getStatusCode() == -501) {
                Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
            } else if (response != null && response.getStatusCode() == 0) {
                // 发送成功, 无需提示
            } else {
                if (exception != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Works like UserWithdrawApiAvailable but with the separate SMS tag, so SMS and withdraw
     * requests don't cancel each other.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(RichUserWithdrawActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                RichUserWithdrawActivity activity = (RichUserWithdrawActivity) getObject();
                return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
            }
            return false;
        }
    }

    /**
     * Inner, not static, so the posted runnable keeps the activity reachable until the countdown
     * ends.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * 1000 × 60 × 3 = 180000 ms, which matches the "180秒" shown by restart.
         */
        private final long mMaxTime = 1000L * 60L * 3L;
        private long mStartTime;

        /**
         * The first tick is posted after one second; until then the text set here is shown.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = "(180秒)重新获取";
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000L);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + RichUserWithdrawActivity.this);
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                // Remaining seconds use integer division: after 1500 ms, (180000 - 1500) / 1000 =
                // 178, so "(178秒)重新获取" is shown.
                String text = "(" + (mMaxTime - timeInterval) / 1000L + "秒)重新获取";
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
                // Re-posts itself each second until the full 180000 ms have passed, then
                // re-enables the button and stops posting.
                mHandlerUi.postDelayed(this, 1000L);
            } else {
                mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

}
