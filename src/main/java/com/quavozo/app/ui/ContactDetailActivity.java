/*
 * Collects a house-viewing contact (name, sex, mobile number and a viewing time window) and
 * returns it to the calling screen. On start, the form is filled either from a SimpleHouseContact
 * fetched from the shared temp memory store under "contact_info_edit", or from the logged-in
 * user's mobile and real name. ContactInfo is the state shared by all parts: the sex radio
 * listener, the phone-change result and the time dialog write into it, and ContactInfoView reads
 * from it to refresh the widgets. On OK, ContactInfoView validates the input, copies it into a
 * SimpleHouseContact, stores it under "contact_info" and finishes with RESULT_OK.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SimpleHouseContact;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * 填写联系人信息
 * 
 */
public class ContactDetailActivity extends SupportActivity {

	/**
	 * Identifies the UpdatePhoneNumberActivity result in onActivityResult; any other request code
	 * goes to the superclass.
	 */
	private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 1;//修改电话号码

	private SupportBar mSupportBar;

	private View mOkBtn;
	private RadioGroup mSexRadioGroup;
	private View mChangePhoneBtn;
	private View mLookHouseTimeLayout;/** 看房时间点击区域 **/
	private Context mContext;/**上下文**/
	private LookHouseTimeDialog mLookHouseTimeDialog;
	private ContactInfoView mContactInfoView;

	/**
	 * Holds the form state that the listeners, the time dialog and ContactInfoView all read and
	 * write.
	 */
	private ContactInfo mContactInfo;
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		mContext = this;
		// 1.SupportBar
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getResources().getString(
				R.string.support_bar_contact_detail_titl_text));

		// 24.init UI
		mContactInfo = new ContactInfo();
		// Must be built after setContentView, because its constructor looks up the edit and text
		// views in this layout.
		mContactInfoView = new ContactInfoView(this);
		mLookHouseTimeDialog = new LookHouseTimeDialog(mContext);

		// 24.1 sex group
		mSexRadioGroup = (RadioGroup) findViewByID(R.id.sexRadioGroup);
		// Each change of the radio selection rewrites mSexId. This also fires when putValues calls
		// check() during showValues.
		mSexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtn1: // 先生
					mContactInfo.mSexId = "1";
					mContactInfo.mSexText = "";
					break;
				case R.id.radioBtn2: // 女士
					mContactInfo.mSexId = "2";
					mContactInfo.mSexText = "";
					break;
				default:
					break;
				}
			}
		});

		// 24.2修改电话号码
		mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
		mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpdatePhoneNumberActivity.class);
				startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
			}
		});
		// 24.3 看房时间区域（选择时间）
		mLookHouseTimeLayout = findViewById(R.id.lookHouseTimeLayout);
		mLookHouseTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLookHouseTimeDialog.show();
			}
		});
		// 24.4确定结束输入
		mOkBtn = findViewByID(R.id.okBtn);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContactInfoView.finish();
			}
		});
		// Runs last: putValues needs mSexRadioGroup already assigned, and its listener already
		// attached so that check() updates mSexId.
		showValues();
	}

	private void showValues() {
		// A null result means there is no contact to edit, so the form starts from the logged-in
		// user instead.
		SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(getIntent(),
				"contact_info_edit");
		if (simpleHouseContact == null) {
			mContactInfoView.loadMyPhoneNumber();
		} else {
			System.out.println(simpleHouseContact + "***");
			// putValues copies every field into mContactInfo first. The name and phone edits are
			// then set only when non-null, so a null field leaves whatever text is already there.
			mContactInfoView.putValues(simpleHouseContact);
			mContactInfo.mSimpleHouseContact = simpleHouseContact;
			String contactName = mContactInfo.mSimpleHouseContact.contactName;
			if(contactName != null)
			{
				mContactInfoView.mContactNameEdit.setText(contactName);
			}
			String contactPhoneNumber = mContactInfo.mSimpleHouseContact.contactPhone;
			if(contactPhoneNumber != null)
			{
				mContactInfoView.mContactPhoneEdit.setText(contactPhoneNumber);
			}
			mContactInfoView.updatePhoneNumberView();
			mContactInfoView.updateLookHouseTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			/**修改电话号码页面传递回来的结果**/
			case REQUEST_CODE_UPDATE_PHONE_NUMBER:
				// A cancel, or a result with no data, keeps the current phone number.
				if(resultCode == RESULT_OK && data != null){
					// finish() reads the phone from the edit field, not from mContactPhoneText. An
					// empty returned number is stored here, but updatePhoneNumberView leaves the
					// field unchanged.
					String phoneNumber = data.getStringExtra("extra_update_phone_number");
					mContactInfo.mContactPhoneText = phoneNumber;
					mContactInfoView.updatePhoneNumberView();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	/**
	 * 联系人信息
	 */
	private class ContactInfo {
		private SimpleHouseContact mSimpleHouseContact;
		private String mContactNameText;// 姓名
		/**
		 * Defaults to "1" (先生), so a form whose radio group is never touched still submits a sex
		 * id.
		 */
		private String mSexId = "1";// 性别id（先生为“1”，女士为“2”）
		private String mSexText = "";// 性别
		private String mContactPhoneText;// 电话
		/**
		 * The id is the wheel index plus 9, so it equals the hour: "09:00" gives "9" and "23:00"
		 * gives "23".
		 */
		private String mStartTimeId;// 开始时间id
		private String mStartTimeText;// 开始时间中文
		private String mStopTimeId;// 截止时间id
		private String mStopTimeText;// 截止时间中文
	}

	/**
	 * 联系人信息的View
	 */
	private class ContactInfoView {
		private MainData mData;
		private EditText mContactNameEdit, mContactPhoneEdit;// 联系人姓名,看房手机号
		private TextView mLookHouseTime;

		public ContactInfoView(SupportActivity activity) {
			mData = (MainData) MainData.getInstance();
			mContactNameEdit = (EditText) findViewByID(R.id.contactNameEdit);// 姓名
			mContactPhoneEdit = (EditText) findViewByID(R.id.contactPhoneEdit);// 电话
			mLookHouseTime = (TextView) findViewByID(R.id.lookHouseTime);// 看房时间
		}

		/**
		 * 加载本人的电话号码
		 */
		private void loadMyPhoneNumber() {
			// With no logged-in user, both edits stay blank and mContactPhoneText stays null.
			User user = mData.getUserData().getLoginUser(false);
			if (null != user) {
				String phone = mData.getUserData().getLoginUser(false).mobile;// 设置为用户电话号码
				mContactPhoneEdit.setText(phone);
				mContactInfo.mContactPhoneText = phone;
				mContactNameEdit.setText(mData.getUserData().getLoginUser(false).realName);// 提交默认设置联系人为登陆用户本人
			}
		}

		/**
		 * 更新电话号码视图
		 */
		private void updatePhoneNumberView() {
			// Only a non-empty number is written, so the field keeps its current text rather than
			// being cleared.
			if (!EmptyUtil.isEmpty(mContactInfo.mContactPhoneText)) {
				mContactInfoView.mContactPhoneEdit.setText(mContactInfo.mContactPhoneText);
			}
		}

		/**
		 * 更新看房时间
		 */
		private void updateLookHouseTime() {
			// Does nothing until a start id exists. For example, times "10:00" and "14:00" display
			// as "10:00—14:00".
			if (!EmptyUtil.isEmpty(mContactInfo.mStartTimeId)) {
				mContactInfoView.mLookHouseTime.setText(mContactInfo.mStartTimeText
						+ "—" + mContactInfo.mStopTimeText);
			}

		}

		/**
		 * 填写联系人信息并且关闭本页面 验证联系人和错误提示及时性
		 */
		private void finish() {
			// Checks run in order (name, phone, times present, ids not the text "null", start not
			// after stop), and the first failure shows a toast and keeps the screen open.
			String contactName = mContactNameEdit.getText().toString().trim();
			if (!CheckInfoUtil.isRealName(contactName)) {
				Toast.makeText(mContext, "姓名只能为1~4个汉字", Toast.LENGTH_SHORT).show();
				return;
			}
			mContactInfo.mContactNameText = contactName;
			// 电话号码判断
			String contactPhone = mContactPhoneEdit.getText().toString().trim();
			if (!RegexUtil.isChineseMobilePhoneNumber(contactPhone)) {
				Toast.makeText(mContext, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				mContactInfo.mContactPhoneText = contactPhone;
			}
			if (EmptyUtil.isEmpty(mContactInfo.mStartTimeId) || EmptyUtil.isEmpty(mContactInfo.mStopTimeId)) {
				Toast.makeText(mContext, "请选择看房时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// 异常数据判断
			if ("null".equals(mContactInfo.mStartTimeId) || "null".equals(mContactInfo.mStopTimeId)) {
				Toast.makeText(mContext, "看房时间有误，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compares the hour ids numerically, so an equal start and stop such as "9" and "9"
			// passes.
			if (Integer.parseInt(mContactInfo.mStartTimeId) > Integer.parseInt(mContactInfo.mStopTimeId)) {
				Toast.makeText(mContext, "选择看房时间有误，请重新选择~", Toast.LENGTH_SHORT).show();
				return;
			}
			// When a contact was passed in, the same object is updated in place; otherwise a new
			// one is created.
			if (mContactInfo.mSimpleHouseContact == null) {
				mContactInfo.mSimpleHouseContact = new SimpleHouseContact();
			}

			mContactInfo.mSimpleHouseContact.contactName = mContactInfo.mContactNameText;
			mContactInfo.mSimpleHouseContact.contactSexId = mContactInfo.mSexId;
			mContactInfo.mSimpleHouseContact.contactSexText = mContactInfo.mSexText;
			mContactInfo.mSimpleHouseContact.contactPhone = mContactInfo.mContactPhoneText;
			mContactInfo.mSimpleHouseContact.startTimeId = mContactInfo.mStartTimeId;
			mContactInfo.mSimpleHouseContact.startTimeText = mContactInfo.mStartTimeText;
			mContactInfo.mSimpleHouseContact.stopTimeId = mContactInfo.mStopTimeId;
			mContactInfo.mSimpleHouseContact.stopTimeText = mContactInfo.mStopTimeText;

			if (null != mContactInfo.mSimpleHouseContact) {
				// The contact travels through the temp memory store rather than as an intent
				// extra, so the caller must read it back under the "contact_info" key.
				Intent intent = new Intent();
				mData.getTmpMemoryData().putIntentObject(intent, "contact_info",
						mContactInfo.mSimpleHouseContact);
				setResult(Activity.RESULT_OK, intent);
				ContactDetailActivity.this.finish();
			}
		}

		private void putValues(SimpleHouseContact simpleHouseContact) {
			mContactInfo.mContactNameText = simpleHouseContact.contactName;
			mContactInfo.mSexId = simpleHouseContact.contactSexId;
			// A sex id other than "1" or "2" leaves the radio selection unchanged, while mSexId
			// still takes that value.
			if ("1".equals(simpleHouseContact.contactSexId)) {
				mSexRadioGroup.check(R.id.radioBtn1);
			} else if ("2".equals(simpleHouseContact.contactSexId)) {
				mSexRadioGroup.check(R.id.radioBtn2);
			}
			mContactInfo.mSexText = "";
			mContactInfo.mContactPhoneText = simpleHouseContact.contactPhone;
			mContactInfo.mStartTimeId = simpleHouseContact.startTimeId;
			mContactInfo.mStartTimeText = simpleHouseContact.startTimeText;
			mContactInfo.mStopTimeId = simpleHouseContact.stopTimeId;
			mContactInfo.mStopTimeText = simpleHouseContact.stopTimeText;
		}
	}

	/**
	 * 看房时间选择弹窗
	 */
	private class LookHouseTimeDialog {
		/**
		 * Fifteen hourly labels; a wheel index i corresponds to hour i + 9.
		 */
		private String[] mDataArray = { "09:00", "10:00", "11:00", "12:00",
				"13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00",
				"20:00", "21:00", "22:00", "23:00" };
		private FreeDialog mDialog;
		private WheelView mWheelView1, mWheelView2;// 轮子
		private View mOkBtn, mCancelBtn;// 确定取消按钮
		private TextView mDialogTitleText;// 标题文本
		private Context mContext;

		public LookHouseTimeDialog(Context context) {
			mContext = context;
		}

		/**
		 * 显示
		 */
		public void show() {
			// A new dialog is built on every show, so both wheels reset each time the dialog
			// opens.
			mDialog = new FreeDialog(mContext, R.layout.dialog_look_house_time) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// Must run before the wheels are built, because it assigns mWheelView1 and
					// mWheelView2.
					LookHouseTimeDialog.this.initView();
					// The start wheel begins at index 0 ("09:00"), and the stop wheel begins at
					// index 14 ("23:00").
					new SimpleWheelView(LookHouseTimeDialog.this.mContext, addDataList(mDataArray),
							mWheelView1, 0);
					new SimpleWheelView(LookHouseTimeDialog.this.mContext, addDataList(mDataArray),
							mWheelView2, mDataArray.length - 1);
				};
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		/**
		 * 初始化控件
		 */
		public void initView() {
			mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
			mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
			mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("看房时间");
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes whatever is chosen. An invalid range shows a toast and
					// leaves the earlier selection in mContactInfo untouched.
					mDialog.dismiss();
					if (mWheelView1.getCurrentItem() > mWheelView2.getCurrentItem()) {
						Toast.makeText(mContext, "起始时间不能超过截止时间", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(
								mContext,
								mDataArray[mWheelView1.getCurrentItem()] + "-"
										+ mDataArray[mWheelView2.getCurrentItem()],
								Toast.LENGTH_LONG).show();
						// For example, indexes 1 and 5 store ids "10" and "14" with texts "10:00"
						// and "14:00".
						mContactInfo.mStartTimeId = "" + (mWheelView1.getCurrentItem() + 9);
						mContactInfo.mStartTimeText = mDataArray[mWheelView1.getCurrentItem()];
						mContactInfo.mStopTimeId = "" + (mWheelView2.getCurrentItem() + 9);
						mContactInfo.mStopTimeText = mDataArray[mWheelView2.getCurrentItem()];
						mContactInfoView.updateLookHouseTime();

					}
				}
			});
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 转成集合
	 */
	public List<String> addDataList(String[] args) {
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			dataList.add(args[i]);
		}
		return dataList;
	}

}
