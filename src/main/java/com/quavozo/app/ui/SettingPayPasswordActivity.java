/*
 * Lets a logged-in user set a six-digit payment password by typing it twice, requesting an SMS
 * code and then either saving it directly or passing it on to VerifyEncryptedActivity.
 * onCreateSupport binds the widgets and listeners only when a login user exists, and onClick
 * dispatches every button. An SMS request starts a 180-second countdown on mHandlerUi and tags
 * itself through GetSmsCodeApiAvailable, so only the newest request counts as available. Both API
 * callbacks hold the activity weakly and turn status codes into toasts. A successful save, or an
 * OK result for request code 2, finishes the screen with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneySettingPassWordApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.MD5Util;

/**
 * 设置支付密码
 */
public class SettingPayPasswordActivity extends SupportActivity implements
		View.OnClickListener {

	/**
	 * Trimmed text must pass CheckInfoUtil.is6Number and equal surePayPassword before anything is
	 * sent or passed on.
	 */
	private EditText payPassword; // 新支付密码
	private EditText surePayPassword; // 确认支付密码
	private TextView supportBarRight; // 保存
	private ImageView mDeletePassword;
	private ImageView mDisplayPassword;
	private ImageView sureDeletePassword;
	private ImageView sureDisplayPassword;
	private TextView toVerifyencryped;
	/**
	 * True while payPassword shows plain text; flipped only by displayPassword, so it and the eye
	 * icon must change together.
	 */
	private boolean mDisplayPasswordTag;
	private boolean mSureDisplayPasswordTag;
	private MainData mainData = (MainData) MainData.getInstance();
	/**
	 * Read once when the activity is constructed; when it is null, onCreateSupport skips widget
	 * binding, leaving every view field null and the screen inert.
	 */
	User loginUser = mainData.getUserData().getLoginUser(true);
	private Context mContext;
	private EditText mSmsCode;
	/**
	 * Identity token of the latest SMS request, written by each GetSmsCodeApiAvailable constructor
	 * and compared by reference in isAvailable.
	 */
	private Object mGetSmsCodeTag;
	private View mGetSmsCodeBtn;
	private TextView mGetSmsCodeBtnText;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		setContentView(R.layout.activity_setingpaypassword);
		mContext = this;
		SupportBar mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("设置支付密码");
		// Only a toast here: without a user no listeners are attached, since every handler
		// dereferences loginUser.
		if (loginUser == null) {
			Toast.makeText(mContext, "请登录之后重试", Toast.LENGTH_SHORT).show();
		}else {
			findWidgets();
			setClickListener();
			setTextChangedListener();
		}
	}

	private void findWidgets() {
		payPassword = (EditText) findViewByID(R.id.payPassword);
		surePayPassword = (EditText) findViewByID(R.id.surePayPassword);
		supportBarRight = (TextView) findViewByID(R.id.supportBarRight);
		mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
		mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
		mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
		mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
		sureDeletePassword = (ImageView) findViewByID(R.id.sureDeletePassword);
		sureDisplayPassword = (ImageView) findViewByID(R.id.sureDisplayPassword);

		toVerifyencryped = (TextView) findViewByID(R.id.toVerifyencryped);

		mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);

		supportBarRight.setText("保存");
	}

	private void getSmsCode() {
		// The countdown starts before the request is sent, and the button stays disabled until the
		// counter reaches 180 seconds, whatever the request's outcome.
		new GetSmsCodeTextCounter().restart();
		mGetSmsCodeBtn.setEnabled(false);

		Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

		// Constructing the Available overwrites the activity's mGetSmsCodeTag, so an Available
		// from any earlier request stops reporting itself available.
		SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
		api.setMobile(loginUser.mobile);
		api.setSendType("CODE_SET_PAY_CODE");

		api.execute(new GetSmsCodeApiCallback(this));
	}

	private static class GetSmsCodeApiCallback extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<SettingPayPasswordActivity> mActivity;

		public GetSmsCodeApiCallback(SettingPayPasswordActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private SettingPayPasswordActivity getUpdatePhoneNumberActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			SettingPayPasswordActivity activity = getUpdatePhoneNumberActivity();

			if (activity != null) {
				// Status codes are checked before the exception; a null result with no exception
				// falls through to the generic failure toast. For example, -2008 reports that the
				// phone number is not registered.
				if ((result != null) && (result.getStatusCode() == 0)) {
					Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show();
				} else if ((result != null) && (result.getStatusCode() == -501)) {
					Toast.makeText(activity, R.string.check_info1,
							Toast.LENGTH_SHORT).show();
				} else if ((result != null) && (result.getStatusCode() == -2008)) {
					Toast.makeText(activity, "此手机号未注册", Toast.LENGTH_SHORT)
							.show();
				} else if (exception != null) {
					Toast.makeText(activity, "获取数据异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private static class GetSmsCodeApiAvailable extends WeakAvailable {
		private Object mGetSmsCodeTag;

		public GetSmsCodeApiAvailable(SettingPayPasswordActivity activity) {
			super(activity);
			mGetSmsCodeTag = new Object();

			activity.mGetSmsCodeTag = mGetSmsCodeTag;
		}

		@Override
		public boolean isAvailable() {
			boolean available = false;
			// Available only when the weakly held activity is still reachable (super) and this
			// object's own tag is still the activity's current one; a newer request replaces that
			// tag and so invalidates this one.
			if (super.isAvailable()) {
				SettingPayPasswordActivity activity = (SettingPayPasswordActivity) getObject();

				if ((activity != null)
						&& (mGetSmsCodeTag == activity.mGetSmsCodeTag))
					available = true;
			}
			return available;
		}
	}

	private class GetSmsCodeTextCounter implements Runnable {
		/**
		 * Countdown window in milliseconds; restart's initial text hard-codes the same 180
		 * seconds.
		 */
		private final long mMaxTime = 180 * 1000;
		private long mStartTime;

		public void restart() {
			mStartTime = System.currentTimeMillis();
			mGetSmsCodeBtn.setEnabled(false);

			String text = "(180秒)重新获取";
			mGetSmsCodeBtnText.setText(text);

			// The first tick comes one second after restart, and each run reposts itself until the
			// window closes.
			mHandlerUi.postDelayed(this, 1000);
		}

		@Override
		public void run() {
			long timeInterval = System.currentTimeMillis() - mStartTime;

			if (timeInterval < mMaxTime) {
				// Integer division rounds down: 2500 ms elapsed gives (180000 − 2500) / 1000 =
				// 177, shown as "(177秒)重新获取".
				String text = "(" + (mMaxTime - timeInterval) / 1000 + "秒)重新获取";
				mGetSmsCodeBtnText.setText(text);

				mHandlerUi.postDelayed(this, 1000);
			} else {
				// Only this branch re-enables the button and stops the reposting.
				mGetSmsCodeBtn.setEnabled(true);
				mGetSmsCodeBtnText.setText("重新获取");
			}
		}
	}

	/**
	 * 保存设置的密码
	 */
	private void savePassword() {
		String pay = payPassword.getText().toString().trim();
		String supay = surePayPassword.getText().toString().trim();

		// The checks run in order and only the first failure is toasted; trimming means
		// surrounding spaces never count as digits.
		if (!CheckInfoUtil.is6Number(pay)) {
			Toast.makeText(mContext, "支付密码必须是6位数字", Toast.LENGTH_SHORT).show();
		} else if (!CheckInfoUtil.is6Number(supay)) {
			Toast.makeText(mContext, "确认支付密码必须是6位数字", Toast.LENGTH_SHORT)
					.show();
		} else if (!supay.equals(pay)) {
			Toast.makeText(mContext, "确认密码与支付密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			String safeCode = mSmsCode.getText().toString().trim();
			// An empty code stops here, before any network call.
			if (EmptyUtil.isEmpty(safeCode)) {
				Toast.makeText(mContext, "验证码为空", Toast.LENGTH_SHORT).show();
				return;
			}

			LandMoneySettingPassWordApi api = new LandMoneySettingPassWordApi(
					SettingPayPasswordActivity.this, 1006);

			api.setUserId(loginUser.userId);
			// Only the MD5 hash of the password is sent; the SMS code goes as typed, and the
			// confirmation value is used only for the local check.
			api.setPayCode(MD5Util.md5(pay));
			api.setSafeCode(safeCode);

			api.execute(new SettingPasswordApiCallback(
					SettingPayPasswordActivity.this, supportBarRight));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getSmsCodeBtn:
			getSmsCode();
			break;
		case R.id.displayPassword:
			displayPassword();
			break;
		case R.id.deletePassword:
			payPassword.setText("");
			break;
		case R.id.toVerifyencryped:
			// Same three checks as savePassword but with no SMS-code requirement; the final
			// argument 2 to open is the request code that onActivityResult accepts.
			String pay = payPassword.getText().toString().trim();
			String supay = surePayPassword.getText().toString().trim();

			if (!CheckInfoUtil.is6Number(pay)) {
				Toast.makeText(mContext, "支付密码必须是6位数字", Toast.LENGTH_SHORT)
						.show();
			} else if (!CheckInfoUtil.is6Number(supay)) {
				Toast.makeText(mContext, "确认支付密码必须是6位数字",
						Toast.LENGTH_SHORT).show();
			} else if (!supay.equals(pay)) {
				Toast.makeText(mContext, "确认密码与支付密码不一致", Toast.LENGTH_SHORT)
						.show();
			} else {
				VerifyEncryptedActivity.open(
						(SettingPayPasswordActivity) mContext, pay,
						loginUser.mobile, "1", 2);
			}
			break;
		case R.id.sureDisplayPassword:
			sureDisplayPassword();
			break;
		case R.id.sureDeletePassword:
			surePayPassword.setText("");
			break;
		case R.id.supportBarRight:
			savePassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Weakly holds the activity, so a closed screen simply drops the result without showing a
	 * toast.
	 */
	private static class SettingPasswordApiCallback extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<SettingPayPasswordActivity> mActivity;
		private WeakObject<TextView> supportBarRight;

		public SettingPasswordApiCallback(SettingPayPasswordActivity activity,
				TextView supportBarRight) {
			mActivity = WeakObject.create(activity);
			this.supportBarRight = WeakObject.create(supportBarRight);
			setFlagShow(7);
		}

		private SettingPayPasswordActivity getUpdatePhoneNumberActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			SettingPayPasswordActivity activity = getUpdatePhoneNumberActivity();

			if (activity != null) {
				// On success the result is set before finish so the caller receives RESULT_OK; the
				// toast still shows after finishing because it is queued with the activity
				// context.
				if ((result != null) && (result.getStatusCode() == 0)) {
					Intent data = new Intent();
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
					Toast.makeText(activity, "设置支付密码成功", Toast.LENGTH_SHORT).show();
				} else if ((result != null) && (result.getStatusCode() == -2006)) {
					Toast.makeText(activity, R.string.check_one_wrong,
							Toast.LENGTH_SHORT).show();
				} else if ((result != null) && (result.getStatusCode() == -8)) {
					Toast.makeText(activity, "已设置支付密码", Toast.LENGTH_SHORT)
							.show();
				} else if ((result != null) && (result.getStatusCode() == -2016)) {
					Toast.makeText(activity, R.string.check_submit_limit,
							Toast.LENGTH_SHORT).show();
				} else if (exception != null) {
					Toast.makeText(activity, "设置支付密码失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(activity, "设置支付密码失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * 设置点击监听
	 */
	private void setClickListener() {
		// A single listener (this) serves every button, and onClick separates them by view id.
		supportBarRight.setOnClickListener(this);
		mGetSmsCodeBtn.setOnClickListener(this);
		mDeletePassword.setOnClickListener(this);
		mDisplayPassword.setOnClickListener(this);
		sureDeletePassword.setOnClickListener(this);
		sureDisplayPassword.setOnClickListener(this);
		toVerifyencryped.setOnClickListener(this);
	}

	/**
	 * 设置EditChanged监听
	 */
	private void setTextChangedListener() {
		payPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear and eye icons appear only while the field has text, and each edit
				// resets the eye icon to ic_displaypassword_h.
				if (payPassword.length() != 0) {
					mDisplayPassword
							.setImageResource(R.drawable.ic_displaypassword_h);
					mDeletePassword.setVisibility(View.VISIBLE);
					mDisplayPassword.setVisibility(View.VISIBLE);
				} else {
					mDeletePassword.setVisibility(View.GONE);
					mDisplayPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		surePayPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the first watcher for the confirmation field and its own pair of icons.
				if (surePayPassword.length() != 0) {
					sureDisplayPassword
							.setImageResource(R.drawable.ic_displaypassword_h);
					sureDeletePassword.setVisibility(View.VISIBLE);
					sureDisplayPassword.setVisibility(View.VISIBLE);
				} else {
					sureDeletePassword.setVisibility(View.GONE);
					sureDisplayPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 显示或者隐藏密码
	 */
	private void displayPassword() {
		// A true tag means the text is currently visible, so this branch masks it again and clears
		// the tag.
		if (mDisplayPasswordTag) {
			payPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			mDisplayPassword
					.setImageResource(R.drawable.ic_displaypassword_h);
			mDisplayPasswordTag = false;
		} else {
			payPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mDisplayPasswordTag = true;
			mDisplayPassword.setImageResource(R.drawable.ic_display_password);
		}
		// Changing the transformation method can move the cursor, so it is put back at the end;
		// the trimmed length never exceeds the real length, so the index stays in range.
		payPassword
				.setSelection(payPassword.getText().toString().trim().length());
	}

	/**
	 * 显示或者隐藏确认密码
	 */
	private void sureDisplayPassword() {
		// Same toggle as displayPassword, driven by mSureDisplayPasswordTag for the confirmation
		// field.
		if (mSureDisplayPasswordTag) {
			surePayPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			sureDisplayPassword
					.setImageResource(R.drawable.ic_displaypassword_h);
			mSureDisplayPasswordTag = false;
		} else {
			surePayPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mSureDisplayPasswordTag = true;
			sureDisplayPassword
					.setImageResource(R.drawable.ic_display_password);
		}
		surePayPassword.setSelection(surePayPassword.getText().toString()
				.trim().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request code 2 (the VerifyEncryptedActivity path) completes the
		// flow; other results leave the screen open.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			Toast.makeText(this, "设置支付密码成功", Toast.LENGTH_SHORT).show();
		}
	}
}
