/*
 * Runs a withdrawal screen: every resume fetches the user's balance, and the confirm button
 * validates the amount against a minimum, that balance and a per-transaction cap, checks the zfb
 * or bank-card payee, asks for the pay password, then submits. UserWithdrawInfoView owns the
 * widgets and checks, while UserWithdrawInfo holds the values sent in the request. Each network
 * call pairs a callback that holds the activity weakly with a WeakAvailable that stamps a fresh
 * tag onto the activity, so a request superseded by a newer one of its kind reports itself
 * unavailable. The bank card is chosen in another activity and returned through shared temporary
 * memory.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ApplyExtractMoneyApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.UserAccountInfoGetApi;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.UserAccountInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayPasswordUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;

import java.math.BigDecimal;

import support.vx.app.SupportActivity;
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
 * Building the IvCode is the only work posted to the background handler; the result comes back
 * through the UI handler.
 */
public class UserWithdrawActivity extends SupportActivity {
	private SupportBar mSupportBar;
	private UserWithdrawInfoView mUserWithdrawInfoView;
	/**
	 * Latest delivered IvCode; it stays null until the first background build arrives, and until
	 * then isIvCodeInputOK returns false.
	 */
	private IvCode mIvCodeInstance;
	private UserWithdrawInfo mUserWithdrawInfo;
	private Context mContext;
    /**
     * Each tag field is overwritten by the matching WeakAvailable constructor, so only the most
     * recently created request of that kind still matches by identity.
     */
    private Object mGetSmsCodeTag;
    private Object mUserWithDrawTag;
	private View mOkBtn;
	private Object mUserAccountInfoGetTag;
	private String mUserId;
	/**
	 * Card chosen in BankCardListActivity; it stays null until onActivityResult stores one, and
	 * withdrawToBankCard will not proceed while it is empty.
	 */
	private BankCard bankCard;
	/**
	 * Request code passed to BankCardListActivity.open and matched again in onActivityResult.
	 */
	private int SELECT_BANK_CARD_NUM = 1009;

    /**
     * Both come from the launching Intent and may be null; they only decide what
     * redPackagePriceText shows.
     */
    private String mRedPackagePrice;
    private String mRedPackageType;
    private TextView mRedPackagePriceText;

	private MainData mData = (MainData)MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
        // Neither extra is required; a missing price hides the message below.
        mRedPackagePrice = getIntent().getStringExtra("extra_activity_price");
        mRedPackageType = getIntent().getStringExtra("extra_activity_type");
		setContentView(R.layout.activity_user_withdraw);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_withdraw_title_text));
		// The user id is captured once here and reused by both the balance request and the
		// withdrawal request.
		mUserId = mData.getUserData().getLoginUser(true).userId;
		mUserWithdrawInfo = new UserWithdrawInfo();
		// Must come after setContentView because its constructor looks up every widget, and before
		// loadIvCode, whose delayed runnable writes into its image views.
		mUserWithdrawInfoView = new UserWithdrawInfoView(mContext);
		loadIvCode();
		mOkBtn = findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the view helper's validation chain, not Activity.finish; the activity
				// itself closes only after a successful withdrawal response.
				mUserWithdrawInfoView.finish();
			}
		});
        mRedPackagePriceText = (TextView) findViewByID(R.id.redPackagePriceText);
        // Only types "1" and "2" show the message, as grey, orange and grey HTML runs with the
        // price and yuan unit in the middle; any other or missing type hides it, as does a missing
        // price.
        if (mRedPackagePrice != null) {
            mRedPackagePriceText.setVisibility(View.VISIBLE);
            if (mRedPackageType != null && "1".equals(mRedPackageType)) {
                mRedPackagePriceText.setText(Html.fromHtml("<font color='#666666'>您已领取</font><font color='#FF9900'>"
                        + mRedPackagePrice + "元</font><font color='#666666'>红包</font>"));
            } else if (mRedPackageType != null && "2".equals(mRedPackageType)) {
                mRedPackagePriceText.setText(Html.fromHtml("<font color='#666666'>您已领取</font><font color='#FF9900'>"
                        + mRedPackagePrice + "元</font><font color='#666666'>代金券</font>"));
            } else {
                mRedPackagePriceText.setVisibility(View.GONE);
            }
        } else {
            mRedPackagePriceText.setVisibility(View.GONE);
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the bank-card list, so the shown balance
        // and the mLimitMoney used by validation are refreshed each time.
        selectAccountMoney();
    }

    public void selectAccountMoney() {
        // Creating the Available replaces mUserAccountInfoGetTag, so a still-running earlier
        // balance request fails its availability check.
        UserAccountInfoGetApi api = new UserAccountInfoGetApi(new UserAccountInfoGetApiAvailable(this));
        api.setUserId(mUserId);
        api.execute(new UserAccountInfoGetApiCallback(this));
    }

	/**
	 * Holds the activity weakly; onShowEnd does nothing once the activity has been collected.
	 */
	private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {

        private WeakObject<UserWithdrawActivity> mActivity;

		public UserAccountInfoGetApiCallback(UserWithdrawActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

        private UserWithdrawActivity getUserWithdrawActivity() {
            return mActivity == null ? null : mActivity.get();
        }

		/**
		 * Loading and progress stages are ignored; only the final result is handled.
		 */
		@Override
		protected void onShowLoading(ApiResponse<UserAccountInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<UserAccountInfo> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowEnd(ApiResponse<UserAccountInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {
			 UserWithdrawActivity activity = getUserWithdrawActivity();
			 if (activity != null) {
				 // Status 0 is success; if currentMoney comes back empty, the previous limit,
				 // initially "0", stays in place and the label is not touched.
				 if (response != null && response.getStatusCode() == 0) {
					 UserAccountInfo userAccountInfo = response.getEntity().result;
					 String limitMoney = userAccountInfo.currentMoney;
					 if (!EmptyUtil.isEmpty(limitMoney)) {
						 activity.mUserWithdrawInfo.mLimitMoney = limitMoney;
						 activity.mUserWithdrawInfoView.updateUserAccountInfo();
					 }
				 } else if (exception != null) {
                     Toast.makeText(activity, "获取账户余额异常~", Toast.LENGTH_SHORT).show();
				 } else {
                     // Reached for a null response or a non-zero status when no exception was
                     // reported.
                     Toast.makeText(activity, "获取账户余额失败~", Toast.LENGTH_SHORT).show();
				 }
			 }
		}
	}

	/**
	 * Availability means the activity is still reachable and no newer balance request has been
	 * created since this one.
	 */
	private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
		private Object mUserAccountInfoGetTag = new Object();

		public UserAccountInfoGetApiAvailable(UserWithdrawActivity userWithdrawActivity) {
			super(userWithdrawActivity);
			userWithdrawActivity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;//贴TAG标签
		}

		@Override
		public boolean isAvailable() {
			if (super.isAvailable()) {
				UserWithdrawActivity activity = (UserWithdrawActivity)getObject();
				// Identity comparison, not equals: only this instance's own tag object matches.
				return activity != null && mUserAccountInfoGetTag == activity.mUserAccountInfoGetTag;//判断TAG
			}
			return false;
		}
	}

    private void loadIvCode() {
        // The bitmap is built on the background handler, then handed to the UI handler after a
        // fixed 1000 ms delay, so the image and the refresh spinner change at least a second after
        // the request.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                final IvCode.Builder builder = new IvCode.Builder();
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
     * Runs on the UI thread; stores the instance that isIvCodeInputOK checks, shows its bitmap,
     * then clears mIsRefresh and the rotation so the refresh button accepts another tap.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s",
                ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mUserWithdrawInfoView.mIsRefresh = false;
        mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
    }

	private void getSmsCode() {
		String phoneNumber = mUserWithdrawInfoView.mPhoneNumber.getText().toString();
		// Only the length is checked here, exactly 11 characters; there is no digit or prefix
		// check before sending.
		if (EmptyUtil.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
        //已发送验证成功给用户前，按钮不再可点击,3分钟倒计时
        mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
        // The countdown starts before the request is sent and a failed response does not stop it,
        // so the button stays disabled for the full 180 seconds either way.
        new GetSmsCodeTextCounter().restart();

        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

		// The new Available replaces mGetSmsCodeTag, which makes any earlier SMS-code request
		// unavailable.
		SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
		api.setMobile(phoneNumber);
        //设置验证码类型
        api.setSendType("CODE_DRAW_MONEY");
		api.execute(new GetSmsCodeApiCallback(this));
	}

	private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<UserWithdrawActivity> mActivity;

		public GetSmsCodeApiCallback(UserWithdrawActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private UserWithdrawActivity getUserWithdrawActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			UserWithdrawActivity activity = getUserWithdrawActivity();
			if (activity != null) {
				// -501 shows the check_info1 string resource; status 0 needs no action because the
				// countdown is already running.
				if (response != null && response.getStatusCode() == -501) {
                    Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
				} else if (response != null && response.getStatusCode() == 0) {

				} else if (exception != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
				} else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Non-static so it can reach the activity's view helper and UI handler; it reposts itself
	 * every second until 180000 ms have passed since restart.
	 */
	private class GetSmsCodeTextCounter implements Runnable {
		private long mStartTime;
		private final long mMaxTime = 3 * 60 * 1000L;

		private GetSmsCodeTextCounter() {

		}

		public void restart() {
			mStartTime = System.currentTimeMillis();
			mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            String time = "(180秒)重新获取";
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(time);
			// restart shows 180 seconds directly; each tick then recomputes from the wall clock
			// instead of decrementing, so a late tick still shows the right remaining time.
			mHandlerUi.postDelayed(this, 1000);
		}

		@Override
		public void run() {
			System.out.println("GetSmsCodeTextCounter " + UserWithdrawActivity.this);
			long dvalue = System.currentTimeMillis() - mStartTime;
			if (dvalue < mMaxTime) {
                // Integer division truncates: with dvalue = 61500, (180000 - 61500) / 1000 = 118,
                // so 118 seconds is shown.
                String time = "(" + ((mMaxTime - dvalue) / 1000) + "秒)重新获取";
				mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(time);
				mHandlerUi.postDelayed(this, 1000);
			} else {
				mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
			}
		}
	}

	/**
	 * Same tag pattern as the balance request, keyed on mGetSmsCodeTag.
	 */
	private static class GetSmsCodeApiAvailable extends WeakAvailable {
		private Object mGetSmsCodeTag = new Object();

		public GetSmsCodeApiAvailable(UserWithdrawActivity activity) {
			super(activity);
			activity.mGetSmsCodeTag = mGetSmsCodeTag;
		}

		@Override
		public boolean isAvailable() {
			if (super.isAvailable()) {
				UserWithdrawActivity activity = (UserWithdrawActivity)getObject();
				return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
			}
			return false;
		}
	}

	private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<UserWithdrawActivity> mActivity;

		public UserWithdrawApiCallback(UserWithdrawActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private UserWithdrawActivity getUserWithdrawActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			UserWithdrawActivity activity = getUserWithdrawActivity();
			if (activity != null) {
				// On success the flag passed to WithdrawSuccessfulActivity is true only for
				// receive type "1", the bank-card option, and this screen then closes.
				if (response != null && response.getStatusCode() == 0) {

					//成功后
					WithdrawSuccessfulActivity.open(activity, activity.mUserWithdrawInfo.mReceiveType.equals("1"));
					activity.finish();
				} else if (response != null && response.getStatusCode() == -2016) { // 次数达上限时,提示用户次数达上限
					Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
				} else if (response != null && response.getStatusCode() == -3057) { // 支付密码输入有误
					Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT).show();
				} else if (exception != null) {
					Toast.makeText(activity, "提现异常~", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "提现失败~", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Tag pattern for submissions: a second submission created before the first one answers makes
	 * the first one unavailable.
	 */
	private static class UserWithdrawApiAvailable extends WeakAvailable {
		private Object mUserWithDrawTag = new Object();

		public UserWithdrawApiAvailable(UserWithdrawActivity activity) {
			super(activity);
			activity.mUserWithDrawTag = mUserWithDrawTag;
		}

		@Override
		public boolean isAvailable() {
			if (super.isAvailable()) {
				UserWithdrawActivity activity = (UserWithdrawActivity)getObject();
				return activity != null && mUserWithDrawTag == activity.mUserWithDrawTag;
			}
			return false;
		}
	}

	/**
	 * Inner class that owns the form widgets and their checks; its constructor binds the views, so
	 * the layout must already be set.
	 */
	private class UserWithdrawInfoView {
		private Context mContext;

		private View mViewCard;//银行卡
		private ImageView mIvCodeImage;
		private ImageView mRefreshIvCodeImage;
		/**
		 * True while an IvCode rebuild is pending; setIvCode resets it.
		 */
		private boolean mIsRefresh = false;
		private EditText mIvCode;
		private EditText mPhoneNumber;
		private EditText mSmsCode;
		private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

		private RadioGroup mRadioGroup;

		private View mViewZFB;//支付宝
		private EditText mZfbName;
		private EditText mZfbAccountNumber;

		private TextView mLimitMoneyText;
		private EditText mWithdrawMoney;

        private View mSelectBankCard;

		private TextView mBankCardNumber;
		private TextView mBankCardName;
		private TextView mBankType;
		private TextView mBankBranch;
		private TextView mBankCity;

		public UserWithdrawInfoView(Context context) {
			mContext = context;
			initView();
		}

		private void initView() {
			mViewZFB = findViewById(R.id.zfbView);
            mSelectBankCard = findViewById(R.id.selectBankCard);
			mViewCard = findViewById(R.id.cardView);
			mRadioGroup = (RadioGroup) findViewByID(R.id.radioGroup);
			// radioBtn1 sets receive type "0" and shows the zfb fields, and radioBtn2 sets "1" and
			// shows the card fields; until a change fires, UserWithdrawInfo keeps its default "1".
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						// 支付宝
						case R.id.radioBtn1:
							mUserWithdrawInfo.mReceiveType = "0";
							mViewZFB.setVisibility(View.VISIBLE);
							mViewCard.setVisibility(View.GONE);
							break;
						// 银行卡
						case R.id.radioBtn2:
							mUserWithdrawInfo.mReceiveType = "1";
							mViewZFB.setVisibility(View.GONE);
							mViewCard.setVisibility(View.VISIBLE);
							break;
					}
				}
			});

			mLimitMoneyText = (TextView) findViewByID(R.id.limitMoneyText);
			mWithdrawMoney = (EditText) findViewByID(R.id.withdrawMoneyEdit);
			mZfbName = (EditText) findViewByID(R.id.zbfNameEdit);
			mZfbAccountNumber = (EditText) findViewByID(R.id.zfbNumberEdit);
			mBankCardNumber = (TextView) findViewByID(R.id.bankCardNumberEdit);
			mBankCardName = (TextView) findViewByID(R.id.bankCardNameEdit);
			mBankType = (TextView) findViewByID(R.id.bankTypeEdit);
			mBankBranch = (TextView) findViewByID(R.id.bankBranchEdit);
			mBankCity = (TextView) findViewByID(R.id.bankCityEdit);

			initUserAccountInfoView();

            mSelectBankCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen card comes back through onActivityResult under this request code.
                    BankCardListActivity.open(UserWithdrawActivity.this, SELECT_BANK_CARD_NUM);
                }
            });

            //设置EditView的ChangeListener
            mWithdrawMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //小数点后最多两位
                    if (s.toString().contains(".")) {
                        // Counts characters after the dot: "12.345" has length 6 and its dot at
                        // index 2, so 6 - 1 - 2 = 3 > 2 and it is cut at index 2 + 3 to "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            // setText fires this watcher again with the shortened text; the cursor
                            // is then moved to the end.
                            mWithdrawMoney.setText(s);
                            mWithdrawMoney.setSelection(s.length());
                        }
                    }

                    //不能小数点开头
                    if (".".equals(s.toString().trim().substring(0))) {
                        // Reached only when the trimmed field is exactly ".", since substring(0)
                        // is the whole string; the field becomes "0." with the cursor after the
                        // dot.
                        s = "0" + s;
                        mWithdrawMoney.setText(s);
                        mWithdrawMoney.setSelection(2);
                    }

                    //"0"开头后只能紧跟小数点
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        // For input such as "05" the second character is not a dot, so the field
                        // is reset to "0"; "0.5" is left as it is.
                        if (!".".equals(s.toString().substring(1, 2))) {
                            mWithdrawMoney.setText(s.subSequence(0, 1));
                            mWithdrawMoney.setSelection(1);
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
		}

		private void initUserAccountInfoView() {
			// Binds the IvCode, phone and SMS widgets and wires the refresh and get-code buttons.
			mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
			mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
            mPhoneNumber.setHint(UserWithdrawActivity.this.getResources().getString(R.string.user_withdraw_phone_number_hint_text));
			mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);

			mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
			mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
			mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
			// refresh ivCode image
			mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a rebuild is pending; the spinner keeps turning until
					// setIvCode clears it.
					if (!mIsRefresh) {
						mIsRefresh = true;
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
						mRefreshIvCodeImage.startAnimation(anim);
						loadIvCode();
					}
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
			mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSmsCode();
				}
			});
		}

		private void updateUserAccountInfo() {
			// Shows the balance with the yuan suffix; an empty limit leaves the label unchanged.
			if (!EmptyUtil.isEmpty(mUserWithdrawInfo.mLimitMoney)) {
                mLimitMoneyText.setText(mUserWithdrawInfo.mLimitMoney + "元");
			}
		}

		/**
		 * Checks run in order and stop at the first failure with a toast: amount present, at most
		 * 12 characters, at least 1, not above mLimitMoney, not above 50000, then the payee
		 * fields; only when all pass is the pay password requested.
		 */
		private void finish() {
			String withdrawMoney = mWithdrawMoney.getText().toString().trim();
			if (EmptyUtil.isEmpty(withdrawMoney)) {
                showToast("请填写提现金额");
                return;
			}else if (withdrawMoney.length() > 12) {
                showToast("填写金额有误，请重新填写");
                return;
            }

            double one = 1.0;
            double d = Double.valueOf(withdrawMoney);
            BigDecimal o = new BigDecimal(one);
            BigDecimal di = new BigDecimal(d);
            // compareTo returns 1 when 1 exceeds the amount, so "0.5" is rejected, while "1" or
            // "1.00" compares equal and passes.
            if (o.compareTo(di) == 1) {
                showToast("提现金额至少为1元");
                return;
            }

            // mLimitMoney starts as "0" and changes only when a balance response arrives, so
            // before that any amount of at least 1 fails here.
            if (Double.parseDouble(withdrawMoney) > Double.parseDouble(mUserWithdrawInfo.mLimitMoney)) {
                showToast("提现金额不能超过剩余金额");
                return;
            } else if (Double.parseDouble(withdrawMoney) > 50000) {
                showToast("单笔最高提现5万元");
                return;
            } else {
                mUserWithdrawInfo.mWithdrawMoney = withdrawMoney;
            }

            boolean toNext = false;
            // Any receive type other than "0" takes the bank-card path.
            if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                //推到支付宝
                toNext = withdrawToZfb();
            } else {
                toNext = withdrawToBankCard();
            }
            if (toNext) {
                checkPayPassWord();
            }
		}


        /**
         * Builds the request from UserWithdrawInfo; the pay password is sent as its MD5 hash, and
         * payee fields are set only for receive types "0" and "1".
         */
        private void withdrawFinsih() {
            // Creating this Available replaces mUserWithDrawTag, so only the latest submission
            // counts as available.
            ApplyExtractMoneyApi api = new ApplyExtractMoneyApi(new UserWithdrawApiAvailable(UserWithdrawActivity.this));
            String name = mData.getUserData().getLoginUser(false).userName;
            String phone = mData.getUserData().getLoginUser(false).mobile;
            api.setUserName(name);
            api.setUserId(mUserId);
            api.setMobile(phone);
            api.setReceiveType(mUserWithdrawInfo.mReceiveType);
            api.setDrawMoney(mUserWithdrawInfo.mWithdrawMoney);
            api.setSafeCode(mUserWithdrawInfo.mSmsCode);//目前没有挑用户输入的验证码
            api.setUniquePayCode(MD5Util.md5(mUserWithdrawInfo.uniquePayCode));

            if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setRealName(mUserWithdrawInfo.mZfbName);
                api.setAlipayAccount(mUserWithdrawInfo.mZfbAccountNumber);
            } else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
                api.setRealName(mUserWithdrawInfo.mBankCardName);
                api.setCardNumber(mUserWithdrawInfo.mBankCardNumber);
                api.setCityName(mUserWithdrawInfo.mBankCity);
                api.setBankName(mUserWithdrawInfo.mBankType);
                api.setBranchBankName(mUserWithdrawInfo.mBankBranch);
            }
            api.execute(new UserWithdrawApiCallback(UserWithdrawActivity.this));
        }

        /**
         * The trimmed name and account must both be non-empty; they are copied into
         * UserWithdrawInfo only when both pass.
         */
        private boolean withdrawToZfb() {
            boolean toNext = false;
            String zfbName = mZfbName.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbName)) {
                showToast("请填写支付宝姓名");
                return toNext;
            }
            String zfbAccountName = mZfbAccountNumber.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbAccountName)) {
                showToast("请填写支付宝账号");
                return toNext;
            }
            mUserWithdrawInfo.mZfbName = zfbName;
            mUserWithdrawInfo.mZfbAccountNumber = zfbAccountName;

            toNext  = true;
            return toNext;
        }

        private boolean withdrawToBankCard(){
            boolean toNext = false;

            // Card details come only from the selected BankCard, not from the text views, which
            // just display it.
            if (EmptyUtil.isEmpty(bankCard)) {
                ToastUtil.showShort("请选择银行卡");
                return false;
            }

            mUserWithdrawInfo.mBankCardNumber = bankCard.cardNumber;
            mUserWithdrawInfo.mBankCardName = bankCard.realName;
            mUserWithdrawInfo.mBankType = bankCard.bankName;
            mUserWithdrawInfo.mBankBranch = bankCard.branchBankName;
            mUserWithdrawInfo.mBankCity = bankCard.cityName;

            toNext  = true;
            return toNext;
        }

        /**
         * PayPasswordUtil takes the listener and this activity; once it reports a password, the
         * password is stored and the request is sent at once.
         */
        private void checkPayPassWord() {
            new PayPasswordUtil(new PayPasswordUtil.OnPayPasswordListener() {
                @Override
                public void onCheckPassword(String password) {
                    mUserWithdrawInfo.uniquePayCode = password;
                    withdrawFinsih();
                }
            }, UserWithdrawActivity.this);
        }

		/**
		 * Checks the IvCode, phone and SMS code in order, stores them, then submits; unlike finish
		 * it does no amount or payee checks.
		 */
		private void checkUserPhoneInfo() {
			String ivCode = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
			// The IvCode is checked by isIvCodeInputOK against the current instance, ignoring
			// case.
			if (EmptyUtil.isEmpty(ivCode)) {
                showToast("校验码不能为空");
				return;
			} else if (!isIvCodeInputOK()) {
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

			withdrawFinsih();

		}

        /**
         * A null message is ignored.
         */
        private void showToast(String message) {
            if (message != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Returns false while no IvCode has been built; otherwise compares the trimmed input with the
	 * IvCode text ignoring case, so lowercase input matches uppercase text.
	 */
	private boolean isIvCodeInputOK() {
		boolean inputOK = false;
		IvCode ivCode = mIvCodeInstance;
		if (ivCode == null) {
			return inputOK;
		}
		String inputIvCode = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
		inputOK = ivCode.getText().equalsIgnoreCase(inputIvCode);
		return inputOK;
	}

	/**
	 * Value holder filled by validation and read by withdrawFinsih; mReceiveType defaults to "1"
	 * and mLimitMoney to "0" until the radio group or a balance response changes them.
	 */
	private class UserWithdrawInfo {
		private String mReceiveType = "1";
		private String mPhoneNumber;
		private String mSmsCode;
		private String mIvCode;
		private String mLimitMoney = "0";
		private String mWithdrawMoney;

		private String mZfbName;
		private String mZfbAccountNumber;//支付宝账号


		private String mBankCardNumber;
		private String mBankType;
		private String mBankCardName;
		private String mBankBranch;//银行卡支行
		private String mBankCity;//银行卡城市
        /**
         * Raw pay password from PayPasswordUtil, kept until withdrawFinsih hashes it.
         */
        private String uniquePayCode;

	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The chosen card is read from shared temporary memory under "extra_bank_card", not from
        // the result Intent; a cancelled pick leaves any earlier card in place.
        if (requestCode == SELECT_BANK_CARD_NUM && resultCode == RESULT_OK) {
            bankCard = (BankCard) mData.getTmpMemoryData().getTmpData("extra_bank_card");
            uploadUi(bankCard);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only fills the display views; the card number is passed through
     * TextViewUtil.bankCardNumAddApace before it is shown.
     */
    private void uploadUi(BankCard bankCard){
        mUserWithdrawInfoView.mBankCardNumber.setText(TextViewUtil.bankCardNumAddApace(bankCard.cardNumber));
        mUserWithdrawInfoView.mBankCardName.setText(bankCard.realName);
        mUserWithdrawInfoView.mBankType.setText(bankCard.bankName);
        mUserWithdrawInfoView.mBankBranch.setText(bankCard.branchBankName);
        mUserWithdrawInfoView.mBankCity.setText(bankCard.cityName);
    }
}
