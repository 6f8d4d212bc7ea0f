/*
 * Lets a user register with a mobile number and hands the returned user name and the entered
 * password back to the caller as the activity result. The screen shows a locally built image check
 * code and requests an SMS code, with a three-minute countdown on the SMS button, before it
 * validates the fields and sends the registration. RegisterInfoView owns the widgets and
 * listeners. Edits to the watched fields run RegisterInfo.finish, which either fills RegisterInfo
 * with checked values or leaves them all null. Replies arrive in static callbacks that hold the
 * activity weakly, and a tag object per request kind makes only the latest request count. On
 * creation a separate request fetches a registration count, which is shown as five single-digit
 * boxes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RegisterApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.sapi.SubmitDataLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;

public class UserRegisterActivity extends SupportActivity {

	private SupportBar mSupportBar;
	/**
	 * Holds the last validated input. All four fields are null whenever the latest validation
	 * failed, and the OK button reads that to decide whether to submit.
	 */
	private RegisterInfo mRegisterInfo;
	private RegisterInfoView mRegisterInfoView;

	/**
	 * Null until the first background-built image arrives, so until then any typed check code is
	 * judged wrong.
	 */
	private IvCode mIvCodeInstance;
	/**
	 * Replaced by a new counter on each accepted SMS request. The SMS callback calls stop on it,
	 * which relies on getSmsCode having run first.
	 */
	private GetSmsCodeTextCounter codeTextCounter;

	private Context mContext;
	/**
	 * Copy of the password taken when registration is sent, so the success callback can return it
	 * even after later edits make finish clear RegisterInfo.
	 */
	private String password;
	/**
	 * The five qzText views each show one digit of the zero-padded registration count.
	 */
	private TextView qzText01, qzText02, qzText03, qzText04, qzText05,five_yuan,net_adress,content_text;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// Assigned before RegisterInfoView is built, because its listeners and
		// RegisterInfo.showToast use mContext.
		mContext = this;
		setContentView(R.layout.activity_user_register);
		// 1,设置标题栏
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("免费注册安居网");
		// 2,初始化页面
		mRegisterInfoView = new RegisterInfoView(this);
		mRegisterInfo = new RegisterInfo();
		// 3,初始化注册人数
		qzText01 = (TextView) findViewByID(R.id.qzText01);
		qzText02 = (TextView) findViewByID(R.id.qzText02);
		qzText03 = (TextView) findViewByID(R.id.qzText03);
		qzText04 = (TextView) findViewByID(R.id.qzText04);
		qzText05 = (TextView) findViewByID(R.id.qzText05);

		five_yuan = (TextView) findViewByID(R.id.five_yuan);
		net_adress = (TextView) findViewByID(R.id.net_adress);

		content_text = (TextView) findViewByID(R.id.content_text);

		// Runs asynchronously, so the digit boxes keep their layout text until a reply is parsed.
		getRegisterCount();
		TextViewUtil.partTextViewColor(five_yuan,"注册即送1元快币,参与“一元划算”中大奖","1元",mContext.getResources().getColor(R.color.colorff6600));
		TextViewUtil.partTextViewColor(net_adress,"使用电脑登陆：http://www.portal.example","http://www.portal.example",mContext.getResources().getColor(R.color.colorff6600));
		String countContent = mContext.getResources().getString( R.string.re_count_content);
		// Trimmed so that whitespace around the resource text does not come before the highlighted
		// prefix.
		String trimmed = countContent.trim();
		TextViewUtil.partTextViewColor(content_text,trimmed,"温馨提示：",mContext.getResources().getColor(R.color.colorff6600));
	}

	/** 注册逻辑 */
	private void register() {
		// Reached only from the OK button after finish passed every check, so all four
		// RegisterInfo values are non-null here.
		password = mRegisterInfo.mPassword;
		// Building the availability object stores a fresh tag in mRegisterTag, which makes the
		// reply of any earlier registration request unavailable.
		RegisterApi api = new RegisterApi(new RegisterApiAvailable(this));
		api.setMobile(mRegisterInfo.mPhoneNumber);
		api.setPassword(mRegisterInfo.mPassword);
		api.setSafeCode(mRegisterInfo.mSmsCode);
		api.execute(new RegisterApiCallback(this));
	}

	/** 加载校验码 */
	private void loadIvCode() {
		// The image is built on the background handler and then handed to the UI handler after a
		// further 1000 ms. setIvCode touches views, so it has to run on the UI side.
		mHandlerBackground.post(new Runnable() {
			@Override
			public void run() {
				IvCode.Builder build = new IvCode.Builder();

				build.setBackgroundColor(getResources().getColor(
						R.color.ivcode_background));
				build.setTextColor(getResources().getColor(
						R.color.ivcode_text));

				final IvCode ivCode = build.build();

				mHandlerUi.postDelayed(new Runnable() {
					@Override
					public void run() {
						setIvCode(ivCode);
					}
				}, 1000);
			}
		});
	}

	/** 设置校验码 */
	private void setIvCode(IvCode ivCode) {
		Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(),ivCode.getHeight(),ivCode.getText());
		mIvCodeInstance = ivCode;
		mRegisterInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
		// Clearing mIsRefresh and the spin animation re-arms the refresh button, whose click
		// handler ignores taps while a load is pending.
		mRegisterInfoView.mIsRefresh = false;
		mRegisterInfoView.mRefreshIvCodeImage.clearAnimation();
	}

	/** 校验码输入是否正确 */
	private boolean isIvCodeInputOK() {
		if (mIvCodeInstance == null) {
			return false;
		}

		final String ivCodeInput = mRegisterInfoView.mIvCode.getText().toString().trim();
		// Ignores case and surrounding spaces, so an image text of "aB3d" accepts the input " ab3D
		// ".
		final boolean isOk = mIvCodeInstance.getText().equalsIgnoreCase(ivCodeInput);
		return isOk;
	}

	private Object mGetSmsCodeTag;
	private Object mRegisterTag;
	private boolean mDisplayPasswordTag;

	private ImageView mDisplayPassword;
	private ImageView mDeletePassword;

	/** 发送获取验证码请求 */
	private void getSmsCode() {
		String username = mRegisterInfoView.mPhoneNumber.getText().toString();
		// Only the length of 11 characters is checked here. The mobile-number format check happens
		// later, in RegisterInfo.finish.
		if (EmptyUtil.isEmpty(username) || username.length() != 11) {
			Toast.makeText(getApplicationContext(), "手机号格式错误",Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request goes out. The button then stays disabled
			// until the countdown ends, unless the callback takes its -2007 branch.
			codeTextCounter = new GetSmsCodeTextCounter();
			codeTextCounter.restart();
			mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
			Toast.makeText(getApplicationContext(), "正在获取短信校验码",Toast.LENGTH_SHORT).show();
			SmsCodeApi api = new SmsCodeApi(
					new GetSmsCodeApiAvailable(this));
			api.setMobile(username);
			api.setSendType("CODE_REGIST");
			api.execute(new GetSmsCodeApiCallback(this));
		}
	}

	/**
	 * Each instance makes its own tag and writes it into the activity. isAvailable is true only
	 * when the base check passes, the activity is still reachable and its current tag is this
	 * instance's, so a newer SMS request makes older ones unavailable.
	 */
	private static class GetSmsCodeApiAvailable extends WeakAvailable {
		private Object mGetSmsCodeTag = new Object();

		public GetSmsCodeApiAvailable(UserRegisterActivity pActivity) {
			super(pActivity);
			pActivity.mGetSmsCodeTag = mGetSmsCodeTag;
		}

		@Override
		public boolean isAvailable() {
			if (!super.isAvailable()) {
				return false;
			}
			UserRegisterActivity activity = (UserRegisterActivity) getObject();
			return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
		}
	}

	/** 获取验证码回调 */
	private static class GetSmsCodeApiCallback extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		/**
		 * Weak, so a pending request does not keep a closed activity alive. A null from
		 * getUpdatePhoneNumberActivity means the reply is ignored.
		 */
		private WeakObject<UserRegisterActivity> mActivity;

		public GetSmsCodeApiCallback(UserRegisterActivity pActivity) {
			mActivity = WeakObject.create(pActivity);
			setFlagShow(7);
		}

		private UserRegisterActivity getUpdatePhoneNumberActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			final UserRegisterActivity activity = getUpdatePhoneNumberActivity();
			if (activity != null) {
				// A status of 0 matches none of the branches, so nothing visible happens and the
				// countdown keeps running.
				if (result != null && result.getStatusCode() == -501) {
					Toast.makeText(activity, R.string.check_info1,
							Toast.LENGTH_SHORT).show();
				} else if (result == null || result.getStatusCode() != 0) {
					if (result != null
							&& result.getStatusCode() == -2007) {
						// Only this status re-enables the button and stops the countdown. The
						// other failure branches show a toast and leave the countdown running
						// until it expires.
						activity.mRegisterInfoView.mGetSmsCodeBtn
								.setEnabled(true);
						String str = "获取验证码";
						activity.mRegisterInfoView.mGetSmsCodeBtnText
								.setText(str);
						activity.codeTextCounter.stop();
						Toast.makeText(activity,"手机号已注册~",Toast.LENGTH_SHORT).show();
					} else if (exception != null) {
						Toast.makeText(activity, "获取数据异常~",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取数据失败~",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/** 注册 */
	private static class RegisterApiAvailable extends WeakAvailable {
		/**
		 * Same tag scheme as GetSmsCodeApiAvailable, but it writes mRegisterTag, so registration
		 * and SMS requests do not cancel each other.
		 */
		private Object mRegisterTag = new Object();

		public RegisterApiAvailable(UserRegisterActivity pActivity) {
			super(pActivity);
			pActivity.mRegisterTag = mRegisterTag;
		}

		@Override
		public boolean isAvailable() {
			if (!super.isAvailable()) {
				return false;
			}
			UserRegisterActivity activity = (UserRegisterActivity) getObject();
			return activity != null && mRegisterTag == activity.mRegisterTag;
		}
	}

	/** 注册回调 */
	private static class RegisterApiCallback extends
			ApiRequestSocketUiCallback.UiCallback<User> {
		/**
		 * Weak reference, so the callback does nothing once the activity is gone.
		 */
		private WeakObject<UserRegisterActivity> mActivity;

		public RegisterApiCallback(UserRegisterActivity pActivity) {
			mActivity = WeakObject.create(pActivity);
			setFlagShow(7);
		}

		private UserRegisterActivity getUpdatePhoneNumberActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<User> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<User> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<User> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			final UserRegisterActivity activity = getUpdatePhoneNumberActivity();
			if (activity != null) {
				// On success the caller receives the user name from the response entity and the
				// password saved in register(), under RESULT_OK, and this screen closes.
				if (result != null && result.getStatusCode() == 0) {
					Intent mIntent = new Intent();
					mIntent.putExtra("NAME", result.getEntity().result.userName);
					mIntent.putExtra("PASSWORD", activity.password);
					activity.setResult(Activity.RESULT_OK, mIntent);
					activity.finish();
					
				} else if (result != null && result.getStatusCode() == -2007) {
					Toast.makeText(activity,"该手机号已被注册~",Toast.LENGTH_SHORT).show();
					activity.mRegisterInfoView.setButtonEnabled();
					activity.mRegisterInfoView.mOkTextBtn.setText("注册");
				}else if (result != null && result.getStatusCode() == -2006) {
					Toast.makeText(activity,R.string.check_one_wrong,Toast.LENGTH_SHORT).show();
					activity.mRegisterInfoView.setButtonEnabled();
					activity.mRegisterInfoView.mOkTextBtn.setText("注册");
				}
				else if (result != null && result.getStatusCode() == -2016) {
					// This branch only shows the toast. The OK button keeps the state and the
					// "正在注册" text set by the click handler.
					Toast.makeText(activity,R.string.check_submit_limit,Toast.LENGTH_SHORT).show();
				}
				else if (result != null && result.getStatusCode() == -10){
					Toast.makeText(activity,"此号段不予注册，请更换号码",Toast.LENGTH_SHORT).show();
					activity.mRegisterInfoView.setButtonEnabled();
					activity.mRegisterInfoView.mOkTextBtn.setText("注册");
				}
				else if (result != null && exception != null) {
					if (ExceptionUtil.isNetworkException(exception)) {
						Toast.makeText(activity,"网络错误，请检查",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,"注册失败~",Toast.LENGTH_SHORT).show();
					}
					activity.mRegisterInfoView.setButtonEnabled();
					activity.mRegisterInfoView.mOkTextBtn.setText("注册");
				}
				else{
					Toast.makeText(activity,"注册失败~",Toast.LENGTH_SHORT).show();
					activity.mRegisterInfoView.setButtonEnabled();
					activity.mRegisterInfoView.mOkTextBtn.setText("注册");

				}
			}
		}
	}

	/** 注册信息 */
	private class RegisterInfo {

		/**
		 * Filled only by finish, and only after every check passes.
		 */
		private String mIvCode;
		private String mPhoneNumber;
		private String mSmsCode;
		private String mPassword;

		/** 全部输入完毕，准备注册 */
		private void finish() {
			// Starts by greying out OK and nulling every value, so each early return leaves
			// RegisterInfo empty. The watchers call this on qualifying keystrokes, so its toasts
			// can appear while other fields are still blank; for example, typing the fourth
			// check-code character with an empty phone field shows the phone-number toast.
			mRegisterInfoView.setButtonUnEnabled();
			mIvCode = mPhoneNumber = mSmsCode = mPassword = null;
			final String ivCode = mRegisterInfoView.mIvCode.getText().toString().trim();
			if (EmptyUtil.isEmpty(ivCode)) {
				showToast("需要输入校验码");
				return;
			}
			// A wrong code shows the image and refresh control again. A correct one hides them and
			// makes the refresh control non-clickable.
			if (!isIvCodeInputOK()) {
				mRegisterInfoView.setIvCodeShow();
				mRegisterInfo.showToast("校验码输入有误");
				return;
			} else {
				mRegisterInfoView.setIvCodeHide();
			}
			final String phoneNumber = mRegisterInfoView.mPhoneNumber.getText().toString().trim();
			if (EmptyUtil.isEmpty(phoneNumber)) {
				showToast("需要输入手机号");
				return;
			}
			if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
				showToast("手机号格式输入有误");
				return;
			}

			final String smsCode = mRegisterInfoView.mSmsCode.getText().toString().trim();
			if (EmptyUtil.isEmpty(smsCode)) {
				showToast("需要输入短信验证码");
				return;
			}
			final String password = mRegisterInfoView.mUserPassword.getText().toString().trim();
			// When CheckInfoUtil.isPassWord returns false, this method returns with no toast of
			// its own.
			if (!CheckInfoUtil.isPassWord(mContext, password)) {
				return;
			}

			// Reached only when every check passed, just before the values are stored.
			mRegisterInfoView.setButtonEnabled();

			mIvCode = ivCode;
			mPhoneNumber = phoneNumber;
			mSmsCode = smsCode;
			mPassword = password;
		}

		/**
		 * Empty or null text shows nothing.
		 */
		private void showToast(String text) {
			if (!EmptyUtil.isEmpty(text)) {
				Toast.makeText(mContext, text,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 注册视图 */
	private class RegisterInfoView {

		private EditText mIvCode;
		private EditText mPhoneNumber;
		private EditText mSmsCode;
		private ImageView mIvCodeImage;
		private ImageView mRefreshIvCodeImage;
		/**
		 * True while a check-code load is in flight. It is set by the refresh click and cleared in
		 * setIvCode.
		 */
		private boolean mIsRefresh;
		private EditText mUserPassword;
		private View mOkBtn;
		private TextView mOkTextBtn;
		private View mGetSmsCodeBtn;
		private TextView mGetSmsCodeBtnText;

		public RegisterInfoView(SupportActivity pActivity) {
			mIsRefresh = false;
			mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
			mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
			mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
			mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
			mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
			mUserPassword = (EditText) findViewByID(R.id.userPassword);
			mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
			mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
			// 1,初始化editText
			mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);

			mDeletePassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUserPassword.setText("");
				}
			});
			mDisplayPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					displayPassword();
				}
			});

			mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps until the pending image has been set, so loads do not stack.
					if (!mIsRefresh) {
						mIsRefresh = true;
						Animation anim = AnimationUtils.loadAnimation(
								mContext, R.anim.rotate_forever);
						mRefreshIvCodeImage.startAnimation(anim);
						loadIvCode();
					}
				}
			});
			mIvCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Exactly four characters runs full validation. Any other length greys out OK
					// and shows the image and refresh control again, so editing a code that was
					// accepted unlocks refresh.
					if (mIvCode.length() == 4) {
						mRegisterInfo.finish();
					} else {
						setButtonUnEnabled();
						setIvCodeShow();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mPhoneNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Validation runs only at exactly 11 characters, and every other length greys
					// out OK.
					if (mPhoneNumber.length() == 11) {
						mRegisterInfo.finish();
					} else {
						setButtonUnEnabled();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mSmsCode.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any non-empty SMS code runs validation.
					if (mSmsCode.length() > 0) {
						mRegisterInfo.finish();
					} else {
						setButtonUnEnabled();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mUserPassword.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The clear and show icons are visible only while the password field has text.
					if (mUserPassword.length() != 0) {
						mDeletePassword.setVisibility(View.VISIBLE);
						mDisplayPassword.setVisibility(View.VISIBLE);
					} else {
						mDeletePassword.setVisibility(View.GONE);
						mDisplayPassword.setVisibility(View.GONE);
					}
					// The range is inclusive: 5 characters greys out OK, and 6 up to 16 characters
					// run validation.
					if (mUserPassword.length() >= 6
							&& mUserPassword.length() <= 16) {
						mRegisterInfo.finish();
					} else {
						setButtonUnEnabled();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
			mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
			mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSmsCode();
				}
			});
			mOkBtn = findViewByID(R.id.okBtn);
			mOkTextBtn = (TextView) findViewByID(R.id.okTextBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				// finish() can return early and leave mRegisterInfo empty. register() then does
				// not run.
				@Override
				public void onClick(View v) {
					mRegisterInfo.finish();
					if (mRegisterInfo.mPassword == null) {
						return;
					}
					setButtonUnEnabled();
					mOkTextBtn.setText("正在注册");
					UserRegisterActivity.this.register();
				}
			});
			// 2,加载校验码
			loadIvCode();
			setButtonUnEnabled();
		}

		/**
		 * mDisplayPasswordTag lives in the activity and starts false, so the first tap shows the
		 * plain text and the next one masks it again.
		 */
		private void displayPassword() {
			if (mDisplayPasswordTag) {
				mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
				mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mDisplayPasswordTag = false;
			} else {
				mDisplayPassword.setImageResource(R.drawable.ic_display_password);
				mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mDisplayPasswordTag = true;
			}
		}

		/**
		 * Disables the inner text view, makes it non-clickable, stops it copying the parent's
		 * state and paints the outer button with the theme color.
		 */
		private void setButtonEnabled() {
			mOkTextBtn.setEnabled(false);
			mOkTextBtn.setClickable(false);
			mOkTextBtn.setDuplicateParentStateEnabled(false);
			mOkBtn.setBackgroundResource(R.color.color_theme);
		}

		/**
		 * Reverses each setting of setButtonEnabled and paints the outer button with the grey
		 * color resource.
		 */
		private void setButtonUnEnabled() {
			mOkTextBtn.setEnabled(true);
			mOkTextBtn.setClickable(true);
			mOkTextBtn.setDuplicateParentStateEnabled(true);
			mOkBtn.setBackgroundResource(R.color.colorcccccc);
		}

		private void setIvCodeShow() {
			mIvCodeImage.setVisibility(View.VISIBLE);
			mRefreshIvCodeImage.setImageResource(R.drawable.gps_refresh);
			mRefreshIvCodeImage.setClickable(true);
		}

		/**
		 * Used once the check code matches. It hides the image and shows the checked icon on a
		 * refresh control that can no longer be clicked.
		 */
		private void setIvCodeHide() {
			mIvCodeImage.setVisibility(View.GONE);
			mRefreshIvCodeImage.setImageResource(R.drawable.radio_btn_checked_checked);
			mRefreshIvCodeImage.setClickable(false);
		}
	}

	/** 短信验证码计时器 */
	private class GetSmsCodeTextCounter implements Runnable {

		/**
		 * 3 × 60 × 1000 = 180000 ms, matching the initial "(180秒)" text.
		 */
		private final long mMaxTime = 3 * 60 * 1000;
		private long mStartTime;

		/**
		 * Records the start time and schedules the first tick one second later. Each tick then
		 * reschedules itself.
		 */
		public void restart() {
			mStartTime = System.currentTimeMillis();
			mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
			String str = "(180秒)重新获取";
			mRegisterInfoView.mGetSmsCodeBtnText.setText(str);
			mHandlerUi.postDelayed(this, 1000);
		}

		public void stop() {
			mHandlerUi.clear();
		}

		@Override
		public void run() {
			System.out.println("GetSmsCodeTextCounter "
					+ UserRegisterActivity.this);
			// Uses wall-clock time, not a tick count, so late ticks still show the right
			// remainder. For example, after 2500 ms, (180000 − 2500) / 1000 = 177 by integer
			// division, giving "(177秒)重新获取". From 180000 ms on it re-enables the button and stops
			// rescheduling.
			final long time = System.currentTimeMillis() - mStartTime;
			if (time < mMaxTime) {
				String str = "(" + ((mMaxTime - time) / 1000) + "秒)重新获取";
				mRegisterInfoView.mGetSmsCodeBtnText.setText(str);
				mHandlerUi.postDelayed(this, 1000);
			} else {
				mRegisterInfoView.mGetSmsCodeBtn.setEnabled(true);
				mRegisterInfoView.mGetSmsCodeBtnText.setText("重新获取");
			}
		}
	}

	private void getRegisterCount() {

		Map<String, Object> mParams = new HashMap<String, Object>();
		SubmitDataLoader submitDataLoader = new SubmitDataLoader(this, mParams, 8996, false);
		// The listener is attached before execute so it is in place for the reply.
		submitDataLoader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
			@Override
			public void onShowEnd(com.quavozo.app.api.ApiResponse result) {
				if (null != result && result.isOk() && null != result.getEntity()) {
					ApiResponse.Entity entity = result.getEntity();
					// The entity result is cast to a String and parsed as JSON of the shape
					// {"result":{"result":<int>}}. A parse error is only printed, and the boxes
					// keep their previous text.
					String obj = (String) entity.result;
					int count = 0;

					try {
						JSONObject json = new JSONObject(obj);
						JSONObject json1 = json.getJSONObject("result");
						count = json1.getInt("result");

						setRegisterCount(count);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		submitDataLoader.execute();
	}

	private void setRegisterCount(int count) {
		String str = String.valueOf(count);
		int len = str.length();
		String insertZero = "";
		// Left-pads with zeros to five characters; for example, 327 becomes "00327" and fills the
		// boxes with 0, 0, 3, 2, 7. When the text is five or more characters long the loop does
		// nothing and only the first five characters are shown.
		for(int i = 0; i < 5 - len; i ++){
			insertZero += "0";
		}
		str = insertZero + str;
		qzText01.setText(""+str.charAt(0));
		qzText02.setText("" + str.charAt(1));
		qzText03.setText("" + str.charAt(2));
		qzText04.setText(""+str.charAt(3));
		qzText05.setText("" + str.charAt(4));
	}
}
