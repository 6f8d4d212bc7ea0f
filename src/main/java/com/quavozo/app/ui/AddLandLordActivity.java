/*
 * Shows a form for adding or editing a landlord record, with house details and one of three payout
 * account types, and submits it through AddLandLordApi. open passes an optional LandlordEntity
 * through the temporary memory store. When it is present, the screen starts in edit mode, fills
 * the form and sends the entity's id. UserWithdrawInfoView binds the form, creates the two area
 * dialogs and validates input into UserWithdrawInfo on OK. withdrawFinsih then copies that holder,
 * plus the province, scity, area, bankProvince and bankcity fields written by the dialogs or the
 * edit prefill, into the request. UserWithdrawApiCallback reports the outcome, and
 * UserWithdrawApiAvailable links each request to a per-request tag held on the activity.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AddLandLordApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView.OnScrollerWheelViewListener;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class AddLandLordActivity extends BaseActivity {

	private SupportBar mSupportBar;

	private String mUserId;

	/**
	 * Shared app data: it supplies the temporary intent-object store, the logged-in user and the
	 * selected city id used to seed both area dialogs.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private UserWithdrawInfo mUserWithdrawInfo;

	private UserWithdrawInfoView mUserWithdrawInfoView;

	private UserWithdrawEdit mUserWithdrawInfoEdit;

	/**
	 * Each new UserWithdrawApiAvailable overwrites this with its own fresh object; only the
	 * request whose object is still stored here counts as available.
	 */
	private Object mUserWithDrawTag;

	/**
	 * open stores the entity under this key and onCreateSupport reads it back, so both sides must
	 * use this same constant.
	 */
	private static final String EXTRA_LANDLORD_ENTITY = "etra_landlord_entity";

	private Context mContext;

	private AreaDialog mAreaDialog;

	private BankAreaDialog mBankAreaDialog;

	private AreaData mAreaData;//地区信息集合

	/**
	 * bankProvince and bankcity are written by BankAreaDialog's OK or by the edit prefill, and
	 * withdrawFinsih reads them only for account type "1".
	 */
	private AreaEntry bankProvince;//银行卡的省

	private AreaEntry bankcity; //银行卡所在市

	/**
	 * province, scity and area hold the house region; AreaDialog's OK and the edit prefill write
	 * them, and finish requires all three to be non-null before submitting.
	 */
	private AreaEntry province;

	private AreaEntry area;

	private AreaEntry scity;

	/**
	 * Null in add mode; a non-null value switches the title, the prefill in UserWithdrawEdit and
	 * the isEdit flag in withdrawFinsih.
	 */
	private LandlordEntity entity;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_add_landlord);
		// mAreaData must exist before UserWithdrawInfoView is built, because its initView
		// constructs both area dialogs and their constructors read mAreaData.
		mAreaData = new AreaData(this);
		// Reads back the entity that open stored under EXTRA_LANDLORD_ENTITY; a null result means
		// add mode, which also selects the add title on the next lines.
		entity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_LANDLORD_ENTITY);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(EmptyUtil.isEmpty(entity) ? "添加房东信息" : "修改房东信息");
		// Captured once here and sent as the user id on every submit.
		mUserId = mData.getUserData().getLoginUser(true).userId;
		mUserWithdrawInfo = new UserWithdrawInfo();
		// The order matters: the view binds its fields and creates the dialogs, then
		// UserWithdrawEdit writes entity values into those bound fields and into
		// mUserWithdrawInfo, so reversing these lines would use unset fields.
		mUserWithdrawInfoView = new UserWithdrawInfoView(mContext);
		mUserWithdrawInfoEdit = new UserWithdrawEdit();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Copies the array into a new list in the same order, and returns an empty list for an empty
	 * array. Each call returns a separate list, so no two wheels share one.
	 */
	public List<String> addDataList(String[] arr) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}

	/**
	 * Picks room counts with five wheels, each listing "0" to "5", and writes the joined
	 * house-type text into the form.
	 */
	private class HouseTypeRoomDialog {

		private FreeDialog mDialog;

		private WheelView mWheelView1, mWheelView2, mWheelView3, mWheelView4, mWheelView5;

		private String[] mDataArray = new String[]{"0", "1", "2", "3", "4", "5"};

		private TextView mDialogTitleText;

		private View mOkBtn, mCancelBtn;

		private Context mContext;

		public HouseTypeRoomDialog(Context context) {
			mContext = context;
		}

		public void show() {
			// A new FreeDialog is built on every show, so the views and wheels are looked up and
			// set up again in its onCreate, after super.onCreate has run.
			mDialog = new FreeDialog(mContext, R.layout.dialog_room) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
					initWheelView();
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		private void initWheelView() {
			new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView1, 2);
			new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView2, 1);
			new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView3, 1);
			new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView4, 1);
			new SimpleWheelView(mContext, addDataList(mDataArray), mWheelView5, 1);
		}

		public void initView() {
			mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
			mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
			mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
			mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
			mWheelView5 = (WheelView) mDialog.findViewByID(R.id.wheelView5);

			mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("选择房屋户型");

			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// The wheel items run "0" to "5" in order, so each wheel's current index
					// equals the digit shown; for example, indices 3, 2, 1, 1, 0 give
					// "3室2厅1卫1厨0阳台".
					StringBuffer houseApart = new StringBuffer();
					houseApart.append(mWheelView1.getCurrentItem() + "室");
					houseApart.append(mWheelView2.getCurrentItem() + "厅");
					houseApart.append(mWheelView3.getCurrentItem() + "卫");
					houseApart.append(mWheelView4.getCurrentItem() + "厨");
					houseApart.append(mWheelView5.getCurrentItem() + "阳台");
					mUserWithdrawInfoView.houseApart.setText(houseApart.toString());

				}
			});

			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}


	/**
	 * Holds values only after finish has validated them. mReceiveType starts at "1", the bank card
	 * type, and is changed by the radio listener and the edit prefill.
	 */
	private class UserWithdrawInfo {
		private String mReceiveType = "1";
		private String mZfbName;
		private String mZfbAccountNumber;
		private String mBankCardNumber;
		private String mBankCardName;
		private String mBankType;
		private String mBankBranch;
		private String mBankCity;
		private String friendAddress;
		private String friendMobile;
		private String friendName;
		private String kyjName;
		private String houseApart;
		private String housePrice;
	}

	/**
	 * Binds the form's views once, in its constructor, and handles submission: finish validates
	 * and fills mUserWithdrawInfo, then calls withdrawFinsih through checkUserPhoneInfo.
	 */
	private class UserWithdrawInfoView {

		private EditText kyjName;

		private RadioGroup mRadioGroup;

		private RadioButton radioBtn1, radioBtn2, radioBtn3;

		private View mViewZFB, mViewCard;

		private View mOkBtn;

		private EditText mPhone, mAddress, mName;

		private EditText mBankCardNumber;

		private EditText mBankType;

		private EditText mBankBranch;

		private TextView mBankCity;   //开户银行支行所在城市

		private EditText mBankCardName;

		private EditText mZfbName;

		private EditText mZfbAccountNumber;

		private TextView houseApart, mSelectCity;

		private EditText housePrice;

		private View kyjView;

		private View houseApartView;

		private Context mContext;

		public UserWithdrawInfoView(Context context) {
			mContext = context;
			initView();
		}

		private void initView() {
			mName = (EditText) findViewByID(R.id.name);
			radioBtn1 = (RadioButton) findViewByID(R.id.radioBtn1);
			radioBtn2 = (RadioButton) findViewByID(R.id.radioBtn2);
			radioBtn3 = (RadioButton) findViewByID(R.id.radioBtn3);
			kyjView = findViewByID(R.id.kyjView);
			mPhone = (EditText) findViewByID(R.id.phone);
			mAddress = (EditText) findViewByID(R.id.houseAddress);
			kyjName = (EditText) findViewByID(R.id.kyjName);
			mViewZFB = findViewById(R.id.zfbView);
			mViewCard = findViewById(R.id.cardView);
			mRadioGroup = (RadioGroup) findViewByID(R.id.radioGroup);
			houseApartView = findViewByID(R.id.houseApartView);
			houseApart = (TextView) findViewByID(R.id.houseApart);
			housePrice = (EditText) findViewByID(R.id.housePrice);

			// Keeps mReceiveType and the three account sections in step, so exactly one of the
			// zfb, card and kyj sections is visible, for type "0", "1" or "2" in that order; any
			// other id changes nothing.
			mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.radioBtn1:
							mUserWithdrawInfo.mReceiveType = "0";
							mViewZFB.setVisibility(View.VISIBLE);
							mViewCard.setVisibility(View.GONE);
							kyjView.setVisibility(View.GONE);
							break;
						case R.id.radioBtn2:
							mUserWithdrawInfo.mReceiveType = "1";
							mViewZFB.setVisibility(View.GONE);
							kyjView.setVisibility(View.GONE);
							mViewCard.setVisibility(View.VISIBLE);
							break;
						case R.id.radioBtn3:
							mUserWithdrawInfo.mReceiveType = "2";
							mViewZFB.setVisibility(View.GONE);
							mViewCard.setVisibility(View.GONE);
							kyjView.setVisibility(View.VISIBLE);
							break;
					}
				}
			});

			mZfbName = (EditText) findViewByID(R.id.zbfNameEdit);
			mZfbAccountNumber = (EditText) findViewByID(R.id.zfbNumberEdit);

			mBankCardNumber = (EditText) findViewByID(R.id.bankCardNumberEdit);
			TextViewUtil.bankCardNumAddSpace(mBankCardNumber);
			mBankCardName = (EditText) findViewByID(R.id.bankCardNameEdit);
			mBankType = (EditText) findViewByID(R.id.bankTypeEdit);
			mBankBranch = (EditText) findViewByID(R.id.bankBranchEdit);
			mBankCity = (TextView) findViewByID(R.id.bankCityEdit);
			mBankCity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mBankAreaDialog is assigned later in this method, but this click can only
					// run after initView has returned.
					mBankAreaDialog.show();
				}
			});

			mSelectCity = (TextView) findViewByID(R.id.houseArea);
			mSelectCity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mAreaDialog.show();
				}
			});

			houseApartView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new HouseTypeRoomDialog(getContext()).show();
				}
			});
			// Both dialogs are built once per screen and keep their list and index state between
			// openings.
			mAreaDialog = new AreaDialog();
			mBankAreaDialog = new BankAreaDialog();
			mOkBtn = findViewById(R.id.okBtn);
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any exception during validation or submission re-enables the button and
					// shows a message.
					try {
						mUserWithdrawInfoView.finish();
					} catch (Exception e) {
						mOkBtn.setEnabled(true);
						showToast("添加房东异常~");
					}
				}
			});
		}

		/**
		 * Checks the common fields in a fixed order and shows the first failure as a toast. The
		 * name is checked for presence before the address, but for format only after the address.
		 * The selected house area is checked last, so province, scity and area are set when
		 * withdrawFinsih reads them.
		 */
		private void finish() {
			String friendName = mUserWithdrawInfoView.mName.getText().toString();
			String friendAddress = mUserWithdrawInfoView.mAddress.getText().toString();
			String friendMobile = mUserWithdrawInfoView.mPhone.getText().toString();
			String houseApart = mUserWithdrawInfoView.houseApart.getText().toString();
			String housePrice = mUserWithdrawInfoView.housePrice.getText().toString();
			if (EmptyUtil.isEmpty(friendName)) {
				showToast("请填写房东姓名");
			} else if (EmptyUtil.isEmpty(friendAddress)) {
				showToast("请填写房源的详细地址");
			} else if (!CheckInfoUtil.isRealName(friendName)) {
				showToast("请填写正确的房东姓名");
			} else if (EmptyUtil.isEmpty(friendMobile)) {
				showToast("请填写房东电话");
			} else if (!RegexUtil.isChineseMobilePhoneNumber(friendMobile)) {
				showToast("请填写正确的房东电话");
			} else if (EmptyUtil.isEmpty(houseApart)) {
				showToast("请填写房屋户型");
			} else if (EmptyUtil.isEmpty(housePrice)) {
				showToast("请填写房屋租金");
			} else if (province == null || scity == null || area == null) {
				showToast("请选择房屋区域");
			} else {
				mUserWithdrawInfo.friendAddress = friendAddress;
				mUserWithdrawInfo.friendMobile = friendMobile;
				mUserWithdrawInfo.friendName = friendName;
				mUserWithdrawInfo.houseApart = houseApart;
				mUserWithdrawInfo.housePrice = housePrice;
				// Each account type validates its own fields; a failed check has already shown a
				// toast, and the return leaves OK enabled.
				if ("0".equals(mUserWithdrawInfo.mReceiveType)) {
					if (!withdrawToZfb()) {
						return;
					}
				} else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
					if (!withdrawToBankCard()) {
						return;
					}
				} else {
					// For type "2" only the kyj account name is needed. It is trimmed, so input
					// made only of spaces counts as empty.
					String kyjNameStr = kyjName.getText().toString().trim();
					if (EmptyUtil.isEmpty(kyjNameStr)) {
						showToast("请填写房东快有家账号");
						return;
					} else {
						mUserWithdrawInfo.kyjName = kyjNameStr;
					}
				}
				checkUserPhoneInfo();
			}
		}


		/**
		 * Builds and sends the request from values finish has already checked, so province, scity
		 * and area are non-null here. In edit mode the entity's id is attached to the request.
		 */
		private void withdrawFinsih() {
			boolean isEdit;
			if (!EmptyUtil.isEmpty(entity)) {
				isEdit = true;
			} else {
				isEdit = false;
			}
			AddLandLordApi api = new AddLandLordApi(new UserWithdrawApiAvailable(AddLandLordActivity.this), isEdit);
			if (isEdit) {
				api.setId(entity.id);
			}
			api.setUserId(mUserId);
			api.setFriendName(mUserWithdrawInfo.friendName);
			api.setFriendAddress(mUserWithdrawInfo.friendAddress);
			api.setFriendMobile(mUserWithdrawInfo.friendMobile);
			api.setAccountType(mUserWithdrawInfo.mReceiveType);
			api.setHouseApart(mUserWithdrawInfo.houseApart);
			api.setRentPrice(mUserWithdrawInfo.housePrice);
			// If any call here throws, the exception reaches the OK listener's catch, which
			// re-enables the button that checkUserPhoneInfo disabled.
			api.setFriendProvinceId(province.getStrId());
			api.setFriendProvinceName(province.n);
			api.setFriendCityId(scity.getStrId());
			api.setFriendCityName(scity.n);
			api.setFriendAreaId(area.getStrId());
			api.setFriendAreaName(area.n);

			// Only type "1" sends bank name, branch and bank location; type "2" sends the kyj name
			// as the account name and sets no account id.
			if ("0".equals(mUserWithdrawInfo.mReceiveType)) {

				api.setAccountName(mUserWithdrawInfo.mZfbName);
				api.setAccountId(mUserWithdrawInfo.mZfbAccountNumber);
			} else if ("1".equals(mUserWithdrawInfo.mReceiveType)) {
				api.setAccountName(mUserWithdrawInfo.mBankCardName);
				api.setAccountId(mUserWithdrawInfo.mBankCardNumber);
				// bankProvince and bankcity come from BankAreaDialog or the edit prefill;
				// withdrawToBankCard only checked that the bank city text is non-empty.
				api.setProvinceName(bankProvince.n);
				api.setProvinceId(bankProvince.getStrId());
				api.setCityName(bankcity.n);
				api.setCityId(bankcity.getStrId());
				api.setBankName(mUserWithdrawInfo.mBankType);
				api.setSubBankName(mUserWithdrawInfo.mBankBranch);
			} else {
				api.setAccountName(mUserWithdrawInfo.kyjName);
			}

			// Building UserWithdrawApiAvailable above replaced the activity's tag, so any earlier
			// request still in flight now reports unavailable.
			api.execute(new UserWithdrawApiCallback(AddLandLordActivity.this));
		}

		/**
		 * Checks the name and then the account, both trimmed, and stores them only when both are
		 * present; otherwise it returns false after a toast naming the first missing field.
		 */
		private boolean withdrawToZfb() {
			boolean result = false;
			String zfbName = mZfbName.getText().toString().trim();
			if (EmptyUtil.isEmpty(zfbName)) {
				showToast("请填写支付宝姓名");
			} else {
				String zfbAccountNumber = mZfbAccountNumber.getText().toString().trim();
				if (EmptyUtil.isEmpty(zfbAccountNumber)) {
					showToast("请填写支付宝账号");
				} else {
					mUserWithdrawInfo.mZfbName = zfbName;
					mUserWithdrawInfo.mZfbAccountNumber = zfbAccountNumber;
					result = true;
				}
			}
			return result;
		}

		/**
		 * Checks card number, holder name, bank, branch and bank city in that order and stops at
		 * the first empty one; nothing is stored unless all five pass.
		 */
		private boolean withdrawToBankCard() {

			boolean result = false;
			// Spaces anywhere are removed, so "1234 5678" is checked and stored as "12345678".
			String bankCardNumber = mBankCardNumber.getText().toString().trim().replace(" ", "");
			if (EmptyUtil.isEmpty(bankCardNumber)) {
				showToast("请填写银行卡号");
			} else {
				String bankCardName = mBankCardName.getText().toString().trim();
				if (EmptyUtil.isEmpty(bankCardName)) {
					showToast("请填写银行卡开户姓名");
				} else {
					String bankType = mBankType.getText().toString().trim();
					if (EmptyUtil.isEmpty(bankType)) {
						showToast("请填写开户银行");
					} else {
						String bankBranch = mBankBranch.getText().toString().trim();
						if (EmptyUtil.isEmpty(bankBranch)) {
							showToast("请填写开户支行");
						} else {
							String bankCity = mBankCity.getText().toString().trim();
							if (EmptyUtil.isEmpty(bankCity)) {
								showToast("请填写银行卡办理城市  ");
							} else {
								mUserWithdrawInfo.mBankCardNumber = bankCardNumber;
								mUserWithdrawInfo.mBankCardName = bankCardName;
								mUserWithdrawInfo.mBankType = bankType;
								mUserWithdrawInfo.mBankBranch = bankBranch;
								mUserWithdrawInfo.mBankCity = bankCity;
								result = true;
							}
						}
					}
				}
			}
			return result;
		}

		private void checkUserPhoneInfo() {
			// OK is disabled before sending, so a second tap cannot submit twice; the callback or
			// the OK listener's catch enables it again, and success closes the screen instead.
			mOkBtn.setEnabled(false);
			withdrawFinsih();
		}

		private void showToast(String content) {
			// A null message is ignored.
			if (content != null) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs once, from its constructor. With no entity it does nothing; otherwise it copies the
	 * stored record into the bound views and rebuilds the area fields.
	 */
	private class UserWithdrawEdit {
		public UserWithdrawEdit() {
			initWithdrawEdit();
		}

		private void initWithdrawEdit() {
			if (!EmptyUtil.isEmpty(entity)) {
				mUserWithdrawInfoView.mName.setText(entity.friendName);
				mUserWithdrawInfoView.mPhone.setText(entity.friendMobile);
				mUserWithdrawInfoView.mAddress.setText(entity.friendAddress);
				mUserWithdrawInfoView.houseApart.setText(entity.houseApart);
				mUserWithdrawInfoView.housePrice.setText(entity.rentPrice);
				// The region text uses the same "province-city-area" form that AreaDialog writes,
				// so AreaDialog.initData can split it to restore the wheel positions.
				mUserWithdrawInfoView.mSelectCity.setText(entity.friendProvinceName + "-" + entity.friendCityName + "-" + entity.friendAreaName);

				// Rebuilt from the stored ids and names, so finish's region check passes without
				// the user reopening the area dialog.
				province = new AreaEntry();
				province.setId(entity.friendProvinceId);
				province.n = entity.friendProvinceName;
				area = new AreaEntry();
				area.setId(entity.friendAreaId);
				area.n = entity.friendAreaName;
				scity = new AreaEntry();
				scity.setId(entity.friendCityId);
				scity.n = entity.friendCityName;
				// Type 1 restores the bank card fields and type 0 the zfb fields. Every other type
				// switches the form to the kyj section with type "2", and the account name is
				// filled in only when the stored type is 2.
				if (1 == entity.accountType) {
					mUserWithdrawInfo.mReceiveType = "1";
					// setChecked also fires the RadioGroup listener set in initView when the
					// checked state changes, and that listener sets the same type and visibility
					// again.
					mUserWithdrawInfoView.radioBtn2.setChecked(true);
					mUserWithdrawInfoView.mViewZFB.setVisibility(View.GONE);
					mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
					mUserWithdrawInfoView.mViewCard.setVisibility(View.VISIBLE);
					withdrawToBankCard();

				} else if (0 == entity.accountType) {
					mUserWithdrawInfoView.radioBtn1.setChecked(true);
					mUserWithdrawInfo.mReceiveType = "0";
					mUserWithdrawInfoView.mViewZFB.setVisibility(View.VISIBLE);
					mUserWithdrawInfoView.mViewCard.setVisibility(View.GONE);
					mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
					withdrawToZfb();

				} else {
					mUserWithdrawInfoView.radioBtn3.setChecked(true);
					mUserWithdrawInfo.mReceiveType = "2";
					mUserWithdrawInfoView.mViewZFB.setVisibility(View.GONE);
					mUserWithdrawInfoView.mViewCard.setVisibility(View.GONE);
					mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);

					if (2 == entity.accountType) {
						mUserWithdrawInfoView.kyjName.setText(entity.accountName);
					}

				}
			}
		}

		/**
		 * Puts accountName and accountId back into the fields that the submit path sends as the
		 * zfb account name and account id.
		 */
		private void withdrawToZfb() {
			mUserWithdrawInfoView.mZfbName.setText(entity.accountName);
			mUserWithdrawInfoView.mZfbAccountNumber.setText(entity.accountId);
		}

		/**
		 * Matches what the bank card submit path sends, and rebuilds bankcity and bankProvince so
		 * a resubmit still has them without reopening the bank area dialog.
		 */
		private void withdrawToBankCard() {
			mUserWithdrawInfoView.mBankCardNumber.setText(entity.accountId);
			mUserWithdrawInfoView.mBankCardName.setText(entity.accountName);
			mUserWithdrawInfoView.mBankType.setText(entity.bankName);
			mUserWithdrawInfoView.mBankBranch.setText(entity.subBankName);
			mUserWithdrawInfoView.mBankCity.setText(entity.getBankCityName());

			bankcity = new AreaEntry();
			bankcity.setId(entity.cityId);
			bankcity.n = entity.cityName;
			bankProvince = new AreaEntry();
			bankProvince.setId(entity.provinceId);
			bankProvince.n = entity.provinceName;
		}
	}

	/**
	 * Reports the submit outcome once the request ends; loading and progress callbacks are left
	 * empty.
	 */
	private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

		private WeakObject<AddLandLordActivity> mActivity;

		public UserWithdrawApiCallback(AddLandLordActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private AddLandLordActivity getUserWithdrawActivity() {
			// Returns null when no activity was given or it is no longer available, and onShowEnd
			// then does nothing.
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
			AddLandLordActivity activity = getUserWithdrawActivity();
			if (activity != null) {
				// Status 0 closes the screen. -7, -8 and -9 each show their own message and
				// re-enable OK. Any other result, including a null one, re-enables OK and tells an
				// exception apart from a plain failure.
				if (result != null && result.getStatusCode() == 0) {
					Toast.makeText(activity, "成功~", Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (result != null && result.getStatusCode() == -7) {
					Toast.makeText(activity, "房东快有家账号不存在", Toast.LENGTH_SHORT).show();
					activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
				} else if (result != null && result.getStatusCode() == -8) {
					Toast.makeText(activity, "不能添加自己的账号", Toast.LENGTH_SHORT).show();
					activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
				} else if (result != null && result.getStatusCode() == -9) {
					Toast.makeText(activity, "向此账号支付房租租客已超3位，请选择房东其它支付方式", Toast.LENGTH_SHORT).show();
					activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
				} else {
					activity.mUserWithdrawInfoView.mOkBtn.setEnabled(true);
					if (exception != null) {
						Toast.makeText(activity, "添加房东异常~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "添加房东失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Ties one request both to the activity instance and to the latest submit from it.
	 */
	private static class UserWithdrawApiAvailable extends WeakAvailable {

		private Object mUserWithDrawTag = new Object();

		public UserWithdrawApiAvailable(AddLandLordActivity activity) {
			super(activity);
			// Each new instance overwrites the activity's tag with its own fresh object, so of two
			// requests sent in turn only the second can still match.
			activity.mUserWithDrawTag = mUserWithDrawTag;
		}

		@Override
		public boolean isAvailable() {
			boolean available = false;
			if (super.isAvailable()) {
				AddLandLordActivity activity = (AddLandLordActivity) getObject();
				if (activity != null && mUserWithDrawTag == activity.mUserWithDrawTag) {
					available = true;
				}
			}

			return available;
		}
	}

	/**
	 * A three-level picker for province, city and area over mAreaData; its OK writes province,
	 * scity, area and the house-region text.
	 */
	public class AreaDialog implements OnScrollerWheelViewListener {
		FreeDialog mDialog;
		FrameLayout mOkBtn, mCancelBtn;
		WheelView mWheelView1, mWheelView2, mWheelView3, mWheelView4;
		TextView mDialogTitleText;
		List<AreaEntry> mList1 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList2 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList3 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList4 = new ArrayList<AreaEntry>();

		String defaultPid = "";
		Context mContext;
		private int index1 = 0, index2 = 0, index3 = 0;

		/**
		 * Seeds the city and area lists from the app's selected city id when one is set; otherwise
		 * only provinces are loaded until the province wheel scrolls.
		 */
		public AreaDialog() {
			mContext = getContext();
			mList1 = mAreaData.getProvices();
			if (mData.getCitySelectedId() != null) {
				defaultPid = mAreaData.getProvicesId(mData.getCitySelectedId());
				mList2 = mAreaData.getCitysByPid(defaultPid);
				mList3 = mAreaData.getAreasByCid(mData.getCitySelectedId());
			}
		}

		public void show() {
			mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// initView binds the wheels and buttons first. initData then reads the current
					// region text to set the lists and indexes, and only after that is the
					// province wheel filled and moved to index1.
					initView();
					initData();
					SimpleDnameWheelView dialog = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList1), mWheelView1);
					dialog.setOnScrollerWheelViewListener(AreaDialog.this);
					mWheelView1.setCurrentItem(index1);
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		/**
		 * Clamps the kept index to the new list; for example, index2 of 4 with a 3-city list
		 * becomes 2. Scrolling the city wheel refills the area wheel by city name.
		 */
		public void showSimpleWheelView2(List<AreaEntry> list) {
			mList2 = list;
			if (index2 > mList2.size() - 1) {
				index2 = mList2.size() - 1;
			}

			SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList2), mWheelView2, index2);
			simwheel.setOnScrollerWheelViewListener(new OnScrollerWheelViewListener() {
				@Override
				public void OnScrolled(String name) {
					mAreaDialog.showSimpleWheelView3(mAreaData.getAreasByCname(name));
				}
			});
		}

		/**
		 * The area level has nothing below it, so its scroll listener is empty.
		 */
		public void showSimpleWheelView3(List<AreaEntry> list) {
			mList3 = list;
			if (index3 > mList3.size() - 1) {
				index3 = mList3.size() - 1;
			}
			SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList3), mWheelView3, index3);
			simwheel.setOnScrollerWheelViewListener(new OnScrollerWheelViewListener() {
				@Override
				public void OnScrolled(String name) {

				}
			});
		}

		public void initView() {
			mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
			mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
			mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
			mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
			mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("区域选择");
			mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = "";
					// The province is always taken. City and area are taken only when their lists
					// are non-empty; otherwise scity and area keep the values they already held
					// and the text has fewer parts.
					int selected1 = mWheelView1.getCurrentItem();
					AreaEntry wheelViewValue1 = mList1.get(selected1);
					text += wheelViewValue1.n;
					province = wheelViewValue1;
					int selected2 = mWheelView2.getCurrentItem();
					if (mList2.size() > 0) {
						text += "-" + mList2.get(selected2).n;
						scity = mList2.get(selected2);
					}
					int selected3 = mWheelView3.getCurrentItem();
					if (mList3.size() > 0) {
						text += "-" + mList3.get(selected3).n;
						area = mList3.get(selected3);
					}
					mUserWithdrawInfoView.mSelectCity.setText(text);
					mDialog.dismiss();
				}
			});
			mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		/**
		 * 初始化数据
		 */
		private void initData() {
			// Example: the text "P-C-A" sets mList2 to the cities of P, index1 to P's position
			// among provinces, mList3 to the areas of C, index2 to C's position in mList2 and
			// index3 to A's position in mList3. Empty text leaves the lists and indexes unchanged.
			String textm = mUserWithdrawInfoView.mSelectCity.getText().toString();
			if (!EmptyUtil.isEmpty(textm)) {
				String[] data = textm.split("-");
				if (data.length > 0) {
					mList2 = mAreaData.getCitysByPname(data[0]);
					index1 = mAreaData.getIndex(data[0], mList1);
				}
				if (data.length > 1) {
					mList3 = mAreaData.getAreasByCname(data[1]);
					index2 = mAreaData.getIndex(data[1], mList2);
				}
				if (data.length > 2) {
					index3 = mAreaData.getIndex(data[2], mList3);
				}

			}
		}

		@Override
		public void OnScrolled(String name) {
			// On a province change, the city wheel is refilled by province name and the areas of
			// the first city are loaded by its numeric id; an empty city list also empties the
			// area wheel.
			mAreaDialog.showSimpleWheelView2(mAreaData.getCitysByPname(name));
			if (mList2.size() > 0) {
				int id = mList2.get(0).i;
				mList3 = mAreaData.getAreasByCid(id);
				mAreaDialog.showSimpleWheelView3(mList3);
			} else {
				mAreaDialog.showSimpleWheelView3(new ArrayList<AreaEntry>());
			}

		}

	}

	/**
	 * The same picker cut down to two levels: the area wheel is hidden, and OK writes only
	 * bankProvince, bankcity and the bank city text.
	 */
	public class BankAreaDialog implements OnScrollerWheelViewListener {
		FreeDialog mDialog;
		FrameLayout mOkBtn, mCancelBtn;
		WheelView mWheelView1, mWheelView2, mWheelView3, mWheelView4;
		TextView mDialogTitleText;
		List<AreaEntry> mList1 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList2 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList3 = new ArrayList<AreaEntry>();
		List<AreaEntry> mList4 = new ArrayList<AreaEntry>();

		String defaultPid = "";
		Context mContext;
		private int index1 = 0, index2 = 0, index3 = 0;

		public BankAreaDialog() {
			mContext = getContext();
			mList1 = mAreaData.getProvices();
			if (mData.getCitySelectedId() != null) {
				defaultPid = mAreaData.getProvicesId(mData.getCitySelectedId());
				mList2 = mAreaData.getCitysByPid(defaultPid);
				mList3 = mAreaData.getAreasByCid(mData.getCitySelectedId());
			}
		}

		public void show() {
			mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
					initData();
					SimpleDnameWheelView dialog = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList1), mWheelView1);
					dialog.setOnScrollerWheelViewListener(BankAreaDialog.this);
					mWheelView1.setCurrentItem(index1);
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		public void showSimpleWheelView2(List<AreaEntry> list) {
			mList2 = list;
			if (index2 > mList2.size() - 1) {
				index2 = mList2.size() - 1;
			}

			// City scrolling has no effect here because no area level is shown.
			SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList2), mWheelView2, index2);
			simwheel.setOnScrollerWheelViewListener(new OnScrollerWheelViewListener() {
				@Override
				public void OnScrolled(String name) {
				}
			});
		}

		public void showSimpleWheelView3(List<AreaEntry> list) {
			mList3 = list;
			if (index3 > mList3.size() - 1) {
				index3 = mList3.size() - 1;
			}
			SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList3), mWheelView3, index3);
			simwheel.setOnScrollerWheelViewListener(new OnScrollerWheelViewListener() {
				@Override
				public void OnScrolled(String name) {

				}
			});
		}

		public void initView() {
			mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
			mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
			mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
			// Hidden because the bank location uses only province and city.
			mWheelView3.setVisibility(View.GONE);
			mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
			mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("区域选择");
			mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = "";
					int selected1 = mWheelView1.getCurrentItem();
					AreaEntry wheelViewValue1 = mList1.get(selected1);
					text += wheelViewValue1.n;
					bankProvince = wheelViewValue1;
					int selected2 = mWheelView2.getCurrentItem();
					if (mList2.size() > 0) {
						text += "-" + mList2.get(selected2).n;
						bankcity = mList2.get(selected2);
					}
					mUserWithdrawInfoView.mBankCity.setText(text);
					mDialog.dismiss();
				}
			});
			mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		/**
		 * 初始化数据
		 */
		private void initData() {
			// Reads the bank city text in the "province-city" form that its OK writes; a third
			// part, if present, only moves the hidden wheel's index.
			String textm = mUserWithdrawInfoView.mBankCity.getText().toString();
			if (!EmptyUtil.isEmpty(textm)) {
				String[] data = textm.split("-");
				if (data.length > 0) {
					mList2 = mAreaData.getCitysByPname(data[0]);
					index1 = mAreaData.getIndex(data[0], mList1);
				}
				if (data.length > 1) {
					mList3 = mAreaData.getAreasByCname(data[1]);
					index2 = mAreaData.getIndex(data[1], mList2);
				}
				if (data.length > 2) {
					index3 = mAreaData.getIndex(data[2], mList3);
				}

			}
		}

		@Override
		public void OnScrolled(String name) {
			// Only the city wheel is refilled; the hidden area wheel is cleared only when the
			// province has no cities.
			mBankAreaDialog.showSimpleWheelView2(mAreaData.getCitysByPname(name));
			if (mList2.size() > 0) {
				int id = mList2.get(0).i;
			} else {
				mBankAreaDialog.showSimpleWheelView3(new ArrayList<AreaEntry>());
			}

		}

	}

	/**
	 * Passing null opens add mode. Otherwise the entity is stored in the temporary memory store
	 * against this intent, and onCreateSupport reads it back under the same key.
	 */
	public static void open(Context context, LandlordEntity entity) {
		MainData data = (MainData) MainData.getInstance();
		Intent intent = new Intent(context, AddLandLordActivity.class);
		data.getTmpMemoryData().putIntentObject(intent, EXTRA_LANDLORD_ENTITY, entity);
		context.startActivity(intent);
	}
}
