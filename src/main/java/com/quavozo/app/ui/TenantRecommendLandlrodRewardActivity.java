/*
 * Collects a tenant's recommendation of a landlord: contact name, landlord name and landlord
 * phone. On tap, checkDate copies the three fields into member strings and validates them. setDate
 * then sends those same strings, plus the logged-in user's id, through a SubmitDataLoader. It
 * opens the success screen on an OK reply and shows a toast for two known error codes.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.SubmitDataLoader;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.util.RegexUtil;

public class TenantRecommendLandlrodRewardActivity extends BaseActivity {

	private SupportBar mSupportBar;
	// 联系人姓名
	private EditText et_contact_name;
	// 房东名称
	private EditText et_landlord_name;
	// 房东手机号
	private EditText et_landlord_number;
	// 联系人姓名
	private String contactName;
	// 房东名称
	private String landlordName;
	// 房东手机号
	private String landlordNumber;;

	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_tenants_recommand_landlord);
		initView();
	}

	// 初始化View
	private void initView() {
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("租客推荐房东有奖");
		et_contact_name = (EditText) findViewByID(R.id.et_contact_name);
		et_landlord_name = (EditText) findViewByID(R.id.et_landlord_name);
		et_landlord_number = (EditText) findViewByID(R.id.et_landlord_number);
		findViewByID(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (checkDate()){
							//请求后台，提交推荐
							setDate();
						}
					}
				});
	}

	/*
	 * 检测信息是否正确 联系人，房东姓名不为空 房东手机号不可以为空并且是手机号码才可以，且不能是当前用户
	 * 
	 * @param 无
	 * 
	 * @return 正确true ，错误false
	 */
	private boolean checkDate() {
		// Stored in fields so setDate submits exactly the text that was validated.
		contactName = et_contact_name.getText().toString();
		landlordName = et_landlord_name.getText().toString();
		landlordNumber = et_landlord_number.getText().toString();
		// Checks run in order: any empty field, then phone format, then whether the number is the
		// user's own. Only the first failure is reported.
		if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(landlordName)
				|| TextUtils.isEmpty(landlordNumber)) {
			ToastUtil.showShort("信息不可为空");
			return false;
		} else if (!RegexUtil.isPhoneNumber(landlordNumber)) {
			ToastUtil.showShort("手机号码格式不正确");
			return false;
			/* 推荐的不能是当前用户 */
		} else if (mData.getUserData().getLoginUser(false).mobile.equals(landlordNumber)) {
			ToastUtil.showShort("房东手机号不能是当前用户");
			return false;
		}
		return true;
	}

	/**
	 * 请求后台，发送房东推荐 参数 1.userId 2.userName（租客姓名） 3.laudName（房东姓名） 4.mobile（房东手机号）
	 */
	private void setDate() {
		Map<String, Object> mParams = new HashMap<String, Object>();
		// userId is read from the logged-in user at send time.
		mParams.put("userId", mData.getUserData().getLoginUser(false).userId);
		mParams.put("userName", contactName);
		mParams.put("laudName", landlordName);
		mParams.put("mobile", landlordNumber);
		final SubmitDataLoader loader = new SubmitDataLoader(getContext(),
				mParams, 8995, true);
		loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
			@Override
			public void onShowEnd(ApiResponse result) {
				// Success needs both an OK status and a non-null entity; the screen then opens the
				// success page and closes. Status -2016 means the number was already recommended
				// and -7 means it is unregistered. Any other failure, including a null result,
				// shows nothing.
				if (result != null && result.isOk()
						&& result.getEntity() != null) {
					RecommendSuccessActivity.open(getContext());
					finish();
				}else if(result != null && result.getStatusCode() == -2016){
					ToastUtil.showShort("该手机号已被其他租客成功推荐");
				}else if(result != null && result.getStatusCode() == -7){
					ToastUtil.showShort("该手机未注册，请邀请房东注册");
				}
			}
		});
		loader.execute();

	}

	/**
	 * Starts this screen from any context without extras.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context,
				TenantRecommendLandlrodRewardActivity.class);
		context.startActivity(intent);
	}
}
