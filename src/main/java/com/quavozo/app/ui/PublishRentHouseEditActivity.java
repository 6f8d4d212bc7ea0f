/*
 * Lets a signed-in user edit an existing rental house listing and send the changes back to the
 * server. onCreateSupport wires each form row to a wheel dialog, an in-page dialog or a child
 * activity, then HouseDataLoader fetches the listing whose id came in the intent, and putValues
 * and showValues copy it into the shared PublishRentHouseInfo model and its text rows. Child
 * activities hand results back through MainData's temporary memory store under string keys, and
 * onActivityResult copies them into the same model. publishHouse checks the model, copies it field
 * by field into an UpdateHouseResourceApi request and reports progress and the result through
 * PublishRentHouseApiCallback, which finishes the screen on status code 0. Subway lines are
 * fetched by SubwayLineLoader before the more-info dialog first opens, and the loaders and
 * callbacks hold the activity weakly, skipping their UI work once it is gone.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.HouseDetailPreApi;
import com.quavozo.app.api.impl.SubWayLineStationQueryApi;
import com.quavozo.app.api.impl.UpdateHouseResourceApi;
import com.quavozo.app.api.impl.entity.CityBusiness;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleCheckboxInfo;
import com.quavozo.app.api.impl.entity.SimpleHouseContact;
import com.quavozo.app.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.app.api.impl.entity.SimpleRentMoney;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.wheel.OnWheelChangedListener;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;
import com.quavozo.app.widget.wheel.adapter.NumericWheelAdapter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 发布出租房源编辑界面
 * 
 */
public class PublishRentHouseEditActivity extends SupportActivity {

	/**
	 * The activity itself, set first in onCreateSupport; every dialog, adapter and toast in this
	 * screen is built on it.
	 */
	private Context mContext;

	/** 请求码：小区选择 */
	private static final int REQUEST_CODE_PLOT = 1;

	/** 请求码：房屋户型信息 */
	private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;

	/** 请求码：房屋照片 */
	private static final int REQUEST_CODE_HOUSE_PHOTO = 3;

	/** 请求码：租金信息 */
	private static final int REQUEST_CODE_RENT_MONEY = 6;

	/** 请求码：联系人信息 */
	private static final int REQUEST_CODE_CONTACT = 5;

	private SupportBar mSupportBar;

	/**
	 * Rebuilt on every row click before startActivityForResult, so it only ever holds the intent
	 * of the last child activity launched.
	 */
	private Intent mIntent;

	private View mHouseType;

	private View mPlotSelector;

	/**
	 * Row with the two rent-house-type buttons; hidden at creation and shown by putValues or the
	 * house type dialog. publishHouse sends buildingType only while this row is visible.
	 */
	private LinearLayout mRentHouseType;

	/**
	 * Row with the rent type buttons; hidden at creation. While it is hidden publishHouse sends
	 * rent type "1" whatever mRentType holds.
	 */
	private LinearLayout mRentTypeContainer;

	private View mHouseRoomType;

	private View mRenovation;

	private View mHousePhoto;

	private View mRentMoney;

	private View mContactDetail;

	private View mMoreDetail;

	private View mPublishBtn;

	private TextView mPublishText;

	/**
	 * These four dialog helpers are created once in onCreateSupport and reused; each show call
	 * builds or reopens its own dialog window.
	 */
	private HouseTypeDialog mHouseTypeDialog;

	private RenovationDialog mRenovationDialog;

	private HouseMoreDialog mHouseMoreDialog;

	private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

	/**
	 * Process-wide data singleton; this screen reads the logged-in user, the selected city and the
	 * temporary memory store used to pass objects to and from child activities.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private RadioGroup mHouseResourceTypeRadioGroup;

	private RadioButton mHouseResourceTypeRadioBtn1;

	private RadioButton mHouseResourceTypeRadioBtn2;

	/**
	 * The single editable model that every dialog, onActivityResult, the view helper and
	 * publishHouse read and write; it is created before any view listener can fire.
	 */
	private PublishRentHouseInfo mPublishRentHouseInfo;

	/**
	 * Looks up its TextViews once in its constructor, so it must be created after setContentView.
	 */
	private PublishRentHouseInfoView mPublishRentHouseInfoView;

	/** 房屋类型标示（1住宅;2公寓;3别墅） */
	private int mHouseTypeFlag;

	private RadioGroup mRentTypeRadioGroup;

	private RadioButton mRentTypeRadioBtn1;

	private RadioButton mRentTypeRadioBtn2;

	private RadioGroup mRentHouseTypeRadioGroup;

	private RadioButton mRentHouseTypeRadioBtn1;

	private RadioButton mRentHouseTypeRadioBtn2;

	/**
	 * Created at the end of onCreateSupport and used only when the more-info row is clicked.
	 */
	private SubwayLineLoader mSubwayLineLoader;

	/**
	 * Stays null until the first subway load succeeds with a non-empty list; while it is null a
	 * click on the more-info row starts a load instead of opening the dialog.
	 */
	private List<CityBusiness> mSubwayLines;

	/**
	 * Kept in the same order as mSubwayLines and mSubwaysIds, so a grid position indexes all
	 * three; e.g. position 2 names the third line and gives its server id.
	 */
	private List<String> mSubwayLineNames;

	private List<Integer> mSubwaysIds;// 地铁线路ID集合（后台给数据）

	/**
	 * Token of the newest publish request; each PublishRentHouseApiAvailable writes its own token
	 * here and compares it later.
	 */
	private Object mPublishRentHouseTag;

	/**
	 * Builds the whole form before any data arrives: the model and view helper come first because
	 * the listeners and putValues write into them, and the radio groups must have their listeners
	 * before putValues checks buttons, since checking a button runs the group listener. The house
	 * data load is started last, after every view it fills has been found.
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_publish_rent_house);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_publish_rent_house_title_text));

		mPublishRentHouseInfo = new PublishRentHouseInfo();
		mPublishRentHouseInfoView = new PublishRentHouseInfoView(this);

		// Both optional rows start hidden and only appear once a house type is known, from
		// putValues or the house type dialog.
		mRentTypeContainer = findViewByID(R.id.rentTypeContainer);
		mRentTypeContainer.setVisibility(View.GONE);
		mRentHouseType = findViewByID(R.id.rentHouseType);
		mRentHouseType.setVisibility(View.GONE);
		mHouseTypeDialog = new HouseTypeDialog(mContext);
		mRenovationDialog = new RenovationDialog(mContext);
		mHouseMoreDialog = new HouseMoreDialog(mContext);
		mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);

		mHouseType = findViewById(R.id.houseTypeLayout);
		// Opens the three-item wheel; picking a type also resets room type and more-info data.
		mHouseType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHouseTypeDialog != null) {
					mHouseTypeDialog.show();
				}
			}
		});

		mPlotSelector = findViewById(R.id.plotLayout);
		// The picked community comes back in onActivityResult under REQUEST_CODE_PLOT as the
		// temp-memory object "plot_info".
		mPlotSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_PLOT);
			}
		});

		mHouseRoomType = findViewById(R.id.houseRoomTypeLayout);
		mHouseRoomType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The room type screen needs mHouseTypeFlag, so it refuses to open until a house
				// type is set. The current room type object goes in under "room_type_info_edit"
				// and the edited one returns under "room_type_info".
				if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
					Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
					return;
				}
				mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
				mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
				mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
				mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit",
						mPublishRentHouseInfo.mSimpleHouseRoomType);
				startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
			}
		});

		mRenovation = findViewById(R.id.renovationLayout);
		mRenovation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRenovationDialog.show();
			}
		});

		mHousePhoto = findViewById(R.id.housePhotoLayout);
		mHousePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A guid is passed only when the listing already has one, so the picture screen
				// can open the existing photo set; new values come back as string extras.
				mIntent = new Intent(mContext, PictureListActivity.class);
				// 编辑状态时传递guid
				if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
					mIntent.putExtra("extra_guid", mPublishRentHouseInfo.mGuid);
				}
				startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
			}
		});

		mRentMoney = findViewById(R.id.rentMoneyLayout);
		mRentMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current rent object goes out under "rent_money_info_edit" and the edited one
				// returns under "rent_money_info".
				mIntent = new Intent(mContext, RentMoneyActivity.class);
				mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit",
						mPublishRentHouseInfo.mSimpleRentMoney);
				startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
			}
		});

		mContactDetail = findViewById(R.id.contactDetailLayout);
		mContactDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current contact object goes out under "contact_info_edit" and returns under
				// "contact_info".
				mIntent = new Intent(mContext, ContactDetailActivity.class);
				mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit",
						mPublishRentHouseInfo.mSimpleHouseContact);
				startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
			}
		});

		mMoreDetail = findViewById(R.id.houseMoreLayout);
		mMoreDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a house type first. The first click loads subway lines; only a successful
				// load with a non-empty list caches the three lists and opens the dialog,
				// otherwise a load-failure toast is shown and the next click tries again.
				// loadSubwayLines throws IllegalAccessError if a load is already running.
				if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
					Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mSubwayLines == null) {
					mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
						@Override
						public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName,
								List<Integer> subwaysIds, boolean success) {
							if (success && !EmptyUtil.isEmpty(subwayLines)) {
								mSubwayLines = subwayLines;
								mSubwayLineNames = subwayLinesName;
								mSubwaysIds = subwaysIds;
								mHouseMoreDialog.show();
							} else {
								Toast.makeText(getContext(), "地铁数据载入失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					mHouseMoreDialog.show();
				}
			}
		});

		mRentTypeRadioGroup = findViewByID(R.id.rentTypeRadioGroup);
		mRentTypeRadioBtn1 = findViewByID(mRentTypeRadioGroup, R.id.radioBtn1);
		mRentTypeRadioBtn2 = findViewByID(mRentTypeRadioGroup, R.id.radioBtn2);
		// Maps the checked button to mRentType: radioBtn1 gives "1", radioBtn2 gives "2",
		// radioBtn3 gives "3".
		mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioBtn1:
					mPublishRentHouseInfo.mRentType = "1";
					break;
				case R.id.radioBtn2:
					mPublishRentHouseInfo.mRentType = "2";
					break;
				case R.id.radioBtn3:
					mPublishRentHouseInfo.mRentType = "3";
					break;
				}
			}
		});

		mHouseResourceTypeRadioGroup = findViewByID(R.id.houseResourceTypeRadioGroup);
		mHouseResourceTypeRadioBtn1 = findViewByID(R.id.houseRadioBtn1);
		mHouseResourceTypeRadioBtn2 = findViewByID(R.id.houseRadioBtn2);
		// houseRadioBtn1 sets resource type "0"; houseRadioBtn2 sets "1" and opens the date wheel.
		// Because checking a button runs this listener, putValues checking houseRadioBtn2 also
		// opens the date wheel.
		mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.houseRadioBtn1:
					mPublishRentHouseInfo.mHouseResourceType = "0";
					break;
				case R.id.houseRadioBtn2:
					mPublishRentHouseInfo.mHouseResourceType = "1";
					mHouseDateWheelViewDialog.show();
					break;
				}
			}
		});

		mRentHouseTypeRadioGroup = findViewByID(R.id.rentHouseTypeRadioGroup);
		mRentHouseTypeRadioBtn1 = findViewByID(mRentHouseTypeRadioGroup, R.id.radioHouseTypeBtn1);
		mRentHouseTypeRadioBtn2 = findViewByID(mRentHouseTypeRadioGroup, R.id.radioHouseTypeBtn2);
		// radioHouseTypeBtn1 writes "3" and radioHouseTypeBtn2 writes "5"; putValues maps the
		// loaded buildingType back with the same two values.
		mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioHouseTypeBtn1:
					mPublishRentHouseInfo.mRentHouseType = "3";
					break;
				case R.id.radioHouseTypeBtn2:
					mPublishRentHouseInfo.mRentHouseType = "5";
					break;
				}
			}
		});

		mPublishBtn = findViewByID(R.id.publishBtn);
		mPublishText = findViewByID(R.id.publishText);
		// The button is labelled for editing, and the callback labels use the same wording.
		mPublishText.setText("修改");
		mPublishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishHouse();
			}
		});
		// Without the house id extra only a toast is shown; the model stays empty, so publishHouse
		// stops at its first check.
		String houseId = getIntent().getStringExtra("extra_publish_rent_house_edit_house_id");
		if (houseId != null) {
			new HouseDataLoader(this, houseId).execute();
		} else {
			Toast.makeText(mContext, "房源编号获取失败", Toast.LENGTH_SHORT).show();
		}
		mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
	}

	/**
	 * 
	 * 发布出租房接口
	 * 
	 * @return void
	 */
	private void publishHouse() {
		// These checks run in this order, so only the first missing item is reported. Rent money
		// is checked too, because it is read further down.
		if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
			showToast("请选择房屋类型");
			return;
		}
		if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
			showToast("请选择房源所在小区");
			return;
		}
		if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
			showToast("请填写房屋户型信息");
			return;
		}
		if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleRentMoney)) {
			showToast("请填写租金信息");
			return;
		}
		if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
			showToast("请填写联系人信息");
			return;
		}
		// The button is disabled before sending so a second tap cannot start another request;
		// onShowEnd enables it again only on failure, and success finishes the activity.
		mPublishBtn.setEnabled(false);
		mPublishText.setText("正在发布...");
		String userId = mData.getUserData().getLoginUser(true).userId;
		// Building the Available stores a fresh token on the activity, so any earlier publish
		// request stops counting as available.
		UpdateHouseResourceApi api = new UpdateHouseResourceApi(new PublishRentHouseApiAvailable(this));
		api.setUserId(userId);
		api.setType("0");// 1出售，0出租
		api.setPropertyType(mPublishRentHouseInfo.mPropertyTypeId);
		api.setHouseId(mPublishRentHouseInfo.mHouseId);

		/***************************** 小区 ******************************/
		api.setAddress(mPublishRentHouseInfo.mSearchAutoCompleteInfo.address);
		// The community fields come either from the plot picker or from the object putValues
		// built; the model's distinct fields feed the district setters.
		api.setBusinessId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId);
		api.setBusinessName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
		api.setCityId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId);
		api.setCityName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName);
		api.setDistrictId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId);
		api.setDistrictName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
		api.setVillageId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId);
		api.setVillageName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName);

		/****************************** 经纬度 *****************************/
		try {
			// Location must be "lat,lng", e.g. "31.2,121.5" gives lat "31.2" and lng "121.5". A
			// null location or one without a comma throws inside the try, and the exception is
			// swallowed, so lat and lng are simply not set.
			String location = mPublishRentHouseInfo.mSearchAutoCompleteInfo.location;
			api.setLat(location.split(",")[0]);
			api.setLng(location.split(",")[1]);
		} catch (Exception e) {
		}
		/****************************** 户型 ******************************/
		api.setRoom(mPublishRentHouseInfo.mSimpleHouseRoomType.roomId);
		// The room type object was checked for emptiness above, so its fields can be read here;
		// they come from HouseRoomTypeActivity or putValues.
		api.setHall(mPublishRentHouseInfo.mSimpleHouseRoomType.hallId);
		api.setToilet(mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId);
		api.setKitchen(mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId);
		api.setBalcony(mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId);
		api.setBuildingArea(mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId);
		api.setOrientation(mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId);
		api.setFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.floarId);

		// 别墅和普通房源在总楼层这个参数上不一致，性质所致
		if ("3".equals(mPublishRentHouseInfo.mPropertyTypeId)) {
			// Villa listings (property type "3") send bsAllFloarId; putValues fills it and
			// allFloarId from the same loaded value, so both agree until the room type screen
			// edits one.
			api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
		} else {
			api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);
		}

		// Holds the loaded renovation id or the one the renovation wheel chose; it is sent as is,
		// even when neither set it.
		api.setRenovation(mPublishRentHouseInfo.mRenovationId);

		/****************************** 合同约定 *****************************/
		api.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
		api.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
		api.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
		// Viewing hours are joined as "start-stop", e.g. startTimeId "9" and stopTimeId "23" give
		// "9-23", the same form putValues splits on load.
		api.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-"
				+ mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);

		/****************************** 房子简介 *******************************/
		api.setGuid(mPublishRentHouseInfo.mGuid);
		// Photo fields come from putValues or from the picture screen's extras.
		api.setPicType(mPublishRentHouseInfo.mPicType);
		api.setPicId(mPublishRentHouseInfo.mPicId);

		// Uses the checked-list text or the loaded ids; the block below may replace this value.
		api.setFeatures(mPublishRentHouseInfo.getFeatrueText());
		api.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());

		// Rent type only follows the radio choice while its row is shown, i.e. for house type 1.
		if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
			api.setRentType(mPublishRentHouseInfo.mRentType);
		} else {
			api.setRentType("1");
		}
		if (mRentHouseType.getVisibility() == View.VISIBLE) {
			api.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
		}
		// Pay type comes from the rent object, which was checked above.
		api.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);
		api.setChatWithMobile("1");

		// Builds a comma list of fixed codes, one for each non-empty extra text, e.g. school and
		// bus text set but no subways gives "55,61," and then "55,61". Each append adds three
		// characters, so any append passes the length check and replaces the features set above;
		// with all three empty the earlier features value stays.
		StringBuilder sb = new StringBuilder();
		if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
			sb.append("55,");
		}
		if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSubways)) {
			sb.append("48,");
		}
		if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
			sb.append("61,");
		}
		if (sb.toString().length() > 1) {
			api.setFeatures(sb.toString().substring(0, sb.toString().length() - 1));
		}

		api.setSchools(mPublishRentHouseInfo.mSchoolHouse);
		api.setSubways(mPublishRentHouseInfo.mSubways);
		api.setBusLines(mPublishRentHouseInfo.mBusLines);
		// The callback holds the activity weakly, so a reply after the screen is gone changes
		// nothing.
		api.execute(new PublishRentHouseApiCallback(this));
	}

	/**
	 * Empty text shows nothing, which lets callers pass an unchecked message.
	 */
	private void showToast(String text) {
		if (!EmptyUtil.isEmpty(text)) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each branch acts only on RESULT_OK with a non-null intent and fetches the object the child
	 * stored under its result key; a null object leaves the model and text unchanged. Codes this
	 * screen did not send go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PLOT) {
			if (resultCode == RESULT_OK && data != null) {
				SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data,
						"plot_info");
				if (info != null) {
					mPublishRentHouseInfo.mSearchAutoCompleteInfo = info;
					mPublishRentHouseInfoView.updatePlotView();
				}
			}
		} else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
			if (resultCode == RESULT_OK && data != null) {
				String guid = data.getStringExtra("extra_guid");
				String type = data.getStringExtra("extra_pictrue_type");
				String id = data.getStringExtra("extra_pictrue_id");
				String picSize = data.getStringExtra("extra_picture_list_size");

				// Each picture extra overwrites the model only when non-empty, so a result
				// carrying only some extras keeps the earlier values of the rest.
				if (!EmptyUtil.isEmpty(guid)) {
					mPublishRentHouseInfo.mGuid = guid;
				}
				if (!EmptyUtil.isEmpty(type)) {
					mPublishRentHouseInfo.mPicType = type;
				}
				if (!EmptyUtil.isEmpty(id)) {
					mPublishRentHouseInfo.mPicId = id;
				}
				if (!EmptyUtil.isEmpty(picSize)) {
					mPublishRentHouseInfo.mPictureSize = picSize;
					System.out.println(picSize + "---");
				}

				mPublishRentHouseInfoView.updateHousePictureView();

			}
		} else if (requestCode == REQUEST_CODE_RENT_MONEY) {
			if (resultCode == RESULT_OK && data != null) {
				SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data,
						"rent_money_info");

				if (simpleRentMoney != null) {
					mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
					mPublishRentHouseInfoView.updateRentMoneyView();
				}
			}
		} else if (requestCode == REQUEST_CODE_CONTACT) {
			if (resultCode == RESULT_OK && data != null) {
				SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData()
						.removeIntentObject(data, "contact_info");
				if (simpleHouseContact != null) {
					mPublishRentHouseInfo.mSimpleHouseContact = simpleHouseContact;
					mPublishRentHouseInfoView.updateContactView();
				}
			}
		} else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
			if (resultCode == RESULT_OK && data != null) {
				SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData()
						.removeIntentObject(data, "room_type_info");

				if (simpleHouseRoomType != null) {
					mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
					mPublishRentHouseInfoView.updateHouseRoomTypeView();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Copies the array into a new ArrayList in the same order, as the wheel dialogs take a List; a
	 * null array throws NullPointerException.
	 */
	public List<String> addDataList(String[] dataArr) {
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < dataArr.length; i++) {
			dataList.add(dataArr[i]);
		}
		return dataList;
	}

	/**
	 * UI callback of the update request; it keeps the activity in a WeakObject and does nothing
	 * once the activity is gone.
	 */
	private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

		private WeakObject<PublishRentHouseEditActivity> mActivity;

		public PublishRentHouseApiCallback(PublishRentHouseEditActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private PublishRentHouseEditActivity getPublishRentHouseEditActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			PublishRentHouseEditActivity publishRentHouse = getPublishRentHouseEditActivity();
			if (publishRentHouse != null) {
				publishRentHouse.mPublishText.setText("正在修改...");
			}

		}

		/**
		 * Request and response progress share one scale: request percent p becomes p/2 and
		 * response percent p becomes p/2+50, e.g. request 60% shows 30% and response 60% shows
		 * 80%. Any other progress source throws IllegalAccessError.
		 */
		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception,
				SocketApiResponse.SARespFrom from) {
			PublishRentHouseEditActivity publishRentHouse = getPublishRentHouseEditActivity();
			if (publishRentHouse != null) {
				SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
				int progress = pi.getProgressPercentInt();

				if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
					progress = progress / 2;
				} else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
					progress = progress / 2 + 50;
				} else {
					throw new IllegalAccessError("error progress from " + pi.getFrom());
				}
				publishRentHouse.mPublishText.setText("正在修改..." + progress + "%");
			}
		}

		/**
		 * Status code 0 toasts, labels success and finishes the activity. Otherwise the label says
		 * exception when an exception is present or failure when not, and the publish button is
		 * enabled again for another try.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			PublishRentHouseEditActivity publishRentHouse = getPublishRentHouseEditActivity();
			if (publishRentHouse != null) {
				if (result != null && result.getStatusCode() == 0) {
					publishRentHouse.mPublishText.setText("修改成功");
					Toast.makeText(publishRentHouse, "修改成功", Toast.LENGTH_SHORT).show();
					publishRentHouse.finish();
				} else {
					if (exception != null) {
						publishRentHouse.mPublishText.setText("修改异常");
					} else {
						publishRentHouse.mPublishText.setText("修改失败");
					}
					publishRentHouse.mPublishBtn.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Ties a request's availability to the token it stores in the activity. If publish runs twice,
	 * the first request's token is replaced by the second's, so the first one's isAvailable
	 * returns false while the second still passes; the superclass check, made first, covers the
	 * weakly held activity itself.
	 */
	private static class PublishRentHouseApiAvailable extends WeakAvailable {

		private Object mPublishRentHouseTag = new Object();

		public PublishRentHouseApiAvailable(PublishRentHouseEditActivity activity) {
			super(activity);
			// 只有最近一次发起的请求保持有效
			activity.mPublishRentHouseTag = mPublishRentHouseTag;
		}

		@Override
		public boolean isAvailable() {
			if (!super.isAvailable()) {
				return false;
			}
			PublishRentHouseEditActivity activity = (PublishRentHouseEditActivity) getObject();
			return activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag;
		}
	}

	/**
	 * Refreshes the text rows from the model, not from its argument, so it must run after
	 * putValues has filled the model. It leaves the picture and more-info rows as they are.
	 */
	private void showValues(House houseinfoData) {
		mPublishRentHouseInfoView.updatePropertyTypeView();
		mPublishRentHouseInfoView.updatePlotView();
		mPublishRentHouseInfoView.updateHouseRoomTypeView();
		mPublishRentHouseInfoView.updateRenovationView();
		mPublishRentHouseInfoView.updatePropertyTypeView();
		mPublishRentHouseInfoView.updateContactView();
		mPublishRentHouseInfoView.updateRentMoneyView();

	}

	/**
	 * Copies a loaded listing into the model and radio buttons. A null listing or one without
	 * houseId returns before touching anything, leaving the form empty.
	 */
	private void putValues(House houseinfoData) {

		if (houseinfoData == null) {
			System.out.print(houseinfoData + "--///");
			return;
		}
		if (EmptyUtil.isEmpty(houseinfoData.houseId)) {
			Logx.e("update PublishHouse: houseId is null.");
			return;
		}

		mPublishRentHouseInfo.mHouseId = houseinfoData.houseId;
		mPublishRentHouseInfo.mGuid = houseinfoData.guid;
		// preRentTag "1" checks the second resource button, whose listener also opens the date
		// wheel; any other value checks the first.
		if ("1".equals(houseinfoData.preRentTag)) {
			mHouseResourceTypeRadioBtn2.setChecked(true);
		} else {
			mHouseResourceTypeRadioBtn1.setChecked(true);
		}
		// propertyType must be numeric text, since Integer.parseInt throws on null or other text;
		// the number sets the flag that decides which optional rows show below.
		mHouseTypeFlag = Integer.parseInt(houseinfoData.propertyType);
		mPublishRentHouseInfo.mPropertyTypeId = houseinfoData.propertyType;
		mPublishRentHouseInfo.mPropertyTypeText = ConstantValues
				.getpropertyTypeStr(Integer.parseInt(houseinfoData.propertyType));

		/********* 加载并展现小区数据 *********/
		if (mPublishRentHouseInfo.mSearchAutoCompleteInfo == null) {
			mPublishRentHouseInfo.mSearchAutoCompleteInfo = new SearchAutoCompleteInfo();
		}
		// Existing model objects are reused and new ones made only when absent, then every field
		// is overwritten from the listing.
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.address = houseinfoData.address;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId = houseinfoData.businessId;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName = houseinfoData.businessName;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId = houseinfoData.cityId;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName = houseinfoData.cityName;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId = houseinfoData.districtId;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName = houseinfoData.districtName;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId = houseinfoData.villageId;
		mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName = houseinfoData.villageName;

		/********* 加载并展现户型信息数据 *********/
		if (mPublishRentHouseInfo.mSimpleHouseRoomType == null) {
			mPublishRentHouseInfo.mSimpleHouseRoomType = new SimpleHouseRoomType();
		}
		mPublishRentHouseInfo.mSimpleHouseRoomType.roomId = houseinfoData.room;
		// Display texts add a unit to the raw value, e.g. room "2" gives "2室" and floor "5" gives
		// "5层".
		mPublishRentHouseInfo.mSimpleHouseRoomType.roomText = houseinfoData.room + "室";
		mPublishRentHouseInfo.mSimpleHouseRoomType.hallId = houseinfoData.hall;
		mPublishRentHouseInfo.mSimpleHouseRoomType.hallText = houseinfoData.hall + "厅";
		mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId = houseinfoData.toilet;
		mPublishRentHouseInfo.mSimpleHouseRoomType.toiletText = houseinfoData.toilet + "卫";
		mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId = houseinfoData.kitchen;
		mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenText = houseinfoData.kitchen + "厨";
		mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId = houseinfoData.balcony;
		mPublishRentHouseInfo.mSimpleHouseRoomType.balconyText = houseinfoData.balcony + "阳台";
		String buildingArea=null;
		// Area falls back to useArea when buildingArea is empty or "0", e.g. buildingArea "0" and
		// useArea "85" give "85" and "85平米".
		if (EmptyUtil.isEmpty(houseinfoData.buildingArea) || "0".equals(houseinfoData.buildingArea)) {
			buildingArea = houseinfoData.useArea;
		} else {
			buildingArea = houseinfoData.buildingArea;
		}
		mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId = buildingArea;
		mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaText = buildingArea + "平米";
		mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId = houseinfoData.orientation;
		mPublishRentHouseInfo.mSimpleHouseRoomType.orientationText = ConstantValues
				.getOrientation(houseinfoData.orientation);
		mPublishRentHouseInfo.mSimpleHouseRoomType.floarId = houseinfoData.floar;
		mPublishRentHouseInfo.mSimpleHouseRoomType.floarText = houseinfoData.floar + "层";
		mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId = houseinfoData.allFloar;
		mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarText = houseinfoData.allFloar + "层";
		mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId = houseinfoData.allFloar;
		mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarText = houseinfoData.allFloar + "层";

		mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = houseinfoData.houseId;
		// The house type text is the part after the first comma of ConstantValues' lookup, so that
		// lookup must return a string containing a comma or the index throws.
		if (!EmptyUtil.isEmpty(houseinfoData.houseType)) {
			String houseTypeText = ConstantValues.getHouseTypeText(houseinfoData.propertyType, houseinfoData.houseType)
					.split(",")[1];
			mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = houseTypeText;
		}

		mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeId = houseinfoData.buildingType;
		mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeText = HouseUtil.getTip7(houseinfoData);

		/********* 加载并展现装修情况数据 *********/
		mPublishRentHouseInfo.mRenovationId = houseinfoData.renovation;
		mPublishRentHouseInfo.mRenovationText = ConstantValues.getRenovationStr(houseinfoData.renovation);

		// rentType "1" checks the first rent button and any other value the second; checking runs
		// the group listener, which writes the button's own value into mRentType.
		mPublishRentHouseInfo.mRentType = houseinfoData.rentType;
		if ("1".equals(houseinfoData.rentType)) {
			mRentTypeRadioBtn1.setChecked(true);
		} else {
			mRentTypeRadioBtn2.setChecked(true);
		}

		/********* 加载并展现租金情况数据 *********/
		if (mPublishRentHouseInfo.mSimpleRentMoney == null) {
			mPublishRentHouseInfo.mSimpleRentMoney = new SimpleRentMoney();
		}
		mPublishRentHouseInfo.mSimpleRentMoney.payTypeId = houseinfoData.payType;
		mPublishRentHouseInfo.mSimpleRentMoney.payTypeText = ConstantValues.getPayTypeText(houseinfoData.payType);
		mPublishRentHouseInfo.mSimpleRentMoney.rentMoney = houseinfoData.quotedPrice;
		// The rent object's type fields reuse the listing's rentType, with text from
		// ConstantValues.
		mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeId = houseinfoData.rentType;
		mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeText = ConstantValues.isOnePriceStr(houseinfoData.rentType);

		/********* 加载并展现联系人数据 *********/
		if (mPublishRentHouseInfo.mSimpleHouseContact == null) {
			mPublishRentHouseInfo.mSimpleHouseContact = new SimpleHouseContact();
		}
		mPublishRentHouseInfo.mSimpleHouseContact.contactName = houseinfoData.userName;
		mPublishRentHouseInfo.mSimpleHouseContact.contactPhone = houseinfoData.mobile;

		// A value like "9-23" gives start "9" and stop "23" with their lookup texts; a null value
		// or one without a dash falls back to "9"/"09:00" and "23"/"23:00".
		if (houseinfoData.lookHouseDate != null && houseinfoData.lookHouseDate.contains("-")) {
			mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = houseinfoData.lookHouseDate.split("-")[0];
			mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = ConstantValues
					.getLookHouseDate(houseinfoData.lookHouseDate.split("-")[0]);
			mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = houseinfoData.lookHouseDate.split("-")[1];
			mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = ConstantValues
					.getLookHouseDate(houseinfoData.lookHouseDate.split("-")[1]);
		} else {
			mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = "9";
			mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = "09:00";
			mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = "23";
			mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = "23:00";
		}

		// Loaded ids stay as comma strings while the checked lists stay null, so getFeatrueText
		// and getSupportingText send these strings back unchanged until the more-info dialog is
		// confirmed. mSubways is not filled from the listing.
		mPublishRentHouseInfo.mFeaturesIds = houseinfoData.features;
		mPublishRentHouseInfo.mSupportingIds = houseinfoData.supportingFacilities;
		mPublishRentHouseInfo.mSchoolHouse = houseinfoData.schools;
		mPublishRentHouseInfo.mBusLines = houseinfoData.busLines;

		// 只有住宅才显示，整租和合租的标示
		if (mHouseTypeFlag == 1) {
			// Flag 1 shows both optional rows, flags 2 and 3 hide both, and any other flag only
			// logs and leaves their visibility as it was.
			mRentHouseType.setVisibility(View.VISIBLE);
			mRentTypeContainer.setVisibility(View.VISIBLE);
		} else if (mHouseTypeFlag == 2 || mHouseTypeFlag == 3) {
			mRentHouseType.setVisibility(View.GONE);
			mRentTypeContainer.setVisibility(View.GONE);
		} else {
			Logx.d("warn unkown type[物业类型 1住宅、2公寓、3别墅], but is " + mHouseTypeFlag);
		}
		// Only buildingType "3" or "5" checks a button; other values leave the buttons as they are
		// while the model keeps the raw value.
		mPublishRentHouseInfo.mRentHouseType = houseinfoData.buildingType;
		if ("3".equals(houseinfoData.buildingType)) {
			mRentHouseTypeRadioBtn1.setChecked(true);
		} else if ("5".equals(houseinfoData.buildingType)) {
			mRentHouseTypeRadioBtn2.setChecked(true);
		}

	}

	/**
	 * Loads the listing behind a blocking dialog and acts as both the request callback and its
	 * Available. mIsLoading and mIsLoadSuccess, changed under the object lock, allow one load at a
	 * time: execute throws while one is running and returns at once after a success. A network
	 * error keeps the dialog open with a retry button; any other outcome ends the load through
	 * notifyLoadEnd.
	 */
	private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

		private FreeDialog mDialog;

		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		private boolean mIsLoading;

		private boolean mIsLoadSuccess;

		private String mHouseId;

		private WeakReference<PublishRentHouseEditActivity> mActivityRef;

		private PublishRentHouseEditActivity getPublishRentHouseEditActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public HouseDataLoader(PublishRentHouseEditActivity activity, String houseId) {
			setFlagShow(7);
			mActivityRef = new WeakReference<PublishRentHouseEditActivity>(activity);
			mHouseId = houseId;
		}

		/**
		 * The flags are checked and set under the lock, then load runs outside it.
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
		 * Must only be called while a load is running, otherwise it throws IllegalStateException.
		 * It records the outcome, takes and clears the dialog references under the lock, then
		 * dismisses the dialog outside it; clearing mDialog also makes isAvailable return false.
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

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The dialog's onCreate finds its views and starts the first request, so nothing is sent
		 * until the dialog is shown. Back presses and outside taps do not close it; its cancel
		 * button finishes the whole activity, and retry sends the request again.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView title = findViewByID(R.id.title);
					title.setText("加载房源信息");
					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("正在加载房源信息...");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mActivityRef.get().finish();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});

					startAssestApi();
				}
			};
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
		 * Hides retry while a request is in flight; the request carries this loader as its
		 * Available and callback and is skipped if the activity is already gone.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
			if (activity != null) {
				HouseDetailPreApi api = new HouseDetailPreApi(this);
				api.setHouseId(mHouseId);
				String userId = activity.mData.getUserData().getLoginUser(true).userId;
				api.setUserId(userId);
				api.execute(this);
			}
		}

		/**
		 * True only while the activity exists and reports itself available and a load dialog is
		 * still held.
		 */
		@Override
		public boolean isAvailable() {
			PublishRentHouseEditActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<House> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载房源信息...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		/**
		 * Zero percent is not shown, so the text stays on the plain loading message until real
		 * progress arrives.
		 */
		@Override
		protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int progress = progressInfo.getProgressPercentInt();
				if (progress > 0) {
					textView.setText("正在加载房源信息..." + progress + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error shows the retry text and button and does not end the load, so the
			// dialog stays open for another attempt.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				PublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
				if (activity != null) {
					// Only status 0 with an entity fills the form; putValues runs before
					// showValues because showValues only reads the model.
					if (result != null && result.getStatusCode() == 0) {
						ApiResponse.Entity<House> entity = result.getEntity();
						if (entity != null) {
							activity.putValues(entity.result);
							activity.showValues(entity.result);
							Toast.makeText(activity, "加载信息成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "加载信息失败！", Toast.LENGTH_SHORT).show();
					}

					// The outcome passed on depends only on whether an exception came back, so a
					// non-zero status with no exception still counts as a finished successful
					// load. If the activity is gone, the load is not ended here.
					notifyLoadEnd(exception == null ? true : false);
				}
			}
		}
	}

	/**
	 * Plain holder of everything the form edits; the defaults below match the first button of each
	 * radio group and are sent when nothing else sets them.
	 */
	private class PublishRentHouseInfo {

		/**
		 * Count of photos as text; "0" or empty makes the photo row show its hint instead of a
		 * count.
		 */
		private String mPictureSize = "0";

		private String mGuid;

		private String mHouseId;

		/**
		 * Default "1" matches radioBtn1.
		 */
		private String mRentType = "1";

		/**
		 * Default "3" matches radioHouseTypeBtn1.
		 */
		private String mRentHouseType = "3";

		/**
		 * "0" or "1", written by the resource-type radio group.
		 */
		private String mHouseResourceType = "0";

		/**
		 * Date text from the date wheel's OK button: "yyyy-MM-dd" as first built, or unpadded
		 * "Y-M-D" once the wheels have been updated.
		 */
		private String mPreRentHouseTime = "";

		private String mPropertyTypeId;

		private String mPropertyTypeText;

		/**
		 * Either the plot picker's result or an object putValues built from the listing.
		 */
		private SearchAutoCompleteInfo mSearchAutoCompleteInfo;

		private SimpleHouseRoomType mSimpleHouseRoomType;

		private String mRenovationId;

		private String mRenovationText;

		private SimpleRentMoney mSimpleRentMoney;

		private SimpleHouseContact mSimpleHouseContact;

		/**
		 * Holds the checked entries of the subway grid, each with its grid index and name; the
		 * index keys mSubwayLineNames and mSubwaysIds.
		 */
		private List<SimpleCheckboxInfo> mFeatureCheckedList;

		/**
		 * Checked supporting items, each with an id from ConstantValues; items whose id is "0" are
		 * never added.
		 */
		private List<SimpleCheckboxInfo> mSupportingCheckedList;

		/**
		 * Comma list loaded from the listing, or rebuilt by getFeatrueText from the checked list.
		 */
		private String mFeaturesIds;

		private String mPicId;

		private String mPicType;

		private String mSupportingIds;

		private String mSchoolHouse;// 记录学校

		private String mBusLines;// 记录公交

		private String mSubways;// 记录地铁

		/**
		 * This joins the checked IDs with commas, for example IDs 2 and 5 give "2,5", and keeps
		 * the result in mFeaturesIds. An empty list returns "", and a null list returns the
		 * loaded mFeaturesIds.
		 */
		private String getFeatrueText() {
			String featrueText = mFeatureCheckedList == null && mFeaturesIds != null ? mFeaturesIds : "";
			if (mFeatureCheckedList != null && mFeatureCheckedList.size() > 0) {
				for (int i = 0; i < mFeatureCheckedList.size(); i++) {
					featrueText += mFeatureCheckedList.get(i).id + ",";
				}

				mFeaturesIds = featrueText.substring(0, featrueText.length() - 1);
				featrueText = mFeaturesIds;
			}

			return featrueText;
		}

		/**
		 * With mSupportingCheckedList null it returns the loaded mSupportingIds, or "" if that is
		 * null too. An empty list returns "" and leaves mSupportingIds alone. A list with ids 1
		 * and 4 builds "1,4,", drops the trailing comma, stores "1,4" in mSupportingIds and
		 * returns it.
		 */
		private String getSupportingText() {
			String supportingText = mSupportingCheckedList == null && mSupportingIds != null ? mSupportingIds : "";
			if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
				for (int i = 0; i < mSupportingCheckedList.size(); i++) {
					supportingText += mSupportingCheckedList.get(i).id + ",";
				}

				mSupportingIds = supportingText.substring(0, supportingText.length() - 1);
				supportingText = mSupportingIds;
			}

			return supportingText;
		}
	}

	/**
	 * Holds the form's text rows, found once by id in the constructor. Each update first re-reads
	 * the activity's model through updateView and skips the row when its source is empty, so old
	 * text stays until new data arrives.
	 */
	private class PublishRentHouseInfoView {

		private PublishRentHouseInfo mHouseInfo;

		private TextView mHouseType;

		private TextView mPlot;

		private TextView mHouseRoomType;

		private TextView mRenovation;

		private TextView mRentMoney;

		private TextView mPictureSize;

		private TextView mHouseContact;

		private TextView mMoreInfo;

		public PublishRentHouseInfoView(SupportActivity activity) {
			mHouseType = activity.findViewByID(R.id.houseType);
			mPlot = activity.findViewByID(R.id.plot);
			mHouseRoomType = activity.findViewByID(R.id.houseRoomType);
			mRenovation = activity.findViewByID(R.id.renovation);
			mRentMoney = activity.findViewByID(R.id.rentMoney);
			mPictureSize = activity.findViewByID(R.id.pictureSizeText);
			mHouseContact = activity.findViewByID(R.id.houseContact);
			mMoreInfo = activity.findViewByID(R.id.moreInfo);
		}

		/**
		 * Re-points to the activity's current model, so every update reads the live object.
		 */
		private void updateView() {
			mHouseInfo = mPublishRentHouseInfo;
		}

		private void updatePropertyTypeView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
				mHouseType.setText(mHouseInfo.mPropertyTypeText);
			}
		}

		private void updatePlotView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
				mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName + "小区");
			}
		}

		private void updateHouseRoomTypeView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
				// Non-villa rows show floor over total, e.g. "2室1厅1卫1厨1阳台—85平米—南向5/18层" for floor
				// 5 of 18; villas (type "3") show only the total from bsAllFloarId, e.g.
				// "…—南向—共3层".
				if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
					// 非别墅
					mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
							+ mHouseInfo.mSimpleHouseRoomType.hallText
							+ mHouseInfo.mSimpleHouseRoomType.toiletText
							+ mHouseInfo.mSimpleHouseRoomType.kitchenText
							+ mHouseInfo.mSimpleHouseRoomType.balconyText
							+ "—"
							+ mHouseInfo.mSimpleHouseRoomType.buildingAreaText
							+ "—"
							+ mHouseInfo.mSimpleHouseRoomType.orientationText
							+ "向"
							+ mHouseInfo.mSimpleHouseRoomType.floarId
							+ "/"
							+ mHouseInfo.mSimpleHouseRoomType.allFloarId
							+ "层");
				} else {
					mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
							+ mHouseInfo.mSimpleHouseRoomType.hallText
							+ mHouseInfo.mSimpleHouseRoomType.toiletText
							+ mHouseInfo.mSimpleHouseRoomType.kitchenText
							+ mHouseInfo.mSimpleHouseRoomType.balconyText
							+ "—"
							+ mHouseInfo.mSimpleHouseRoomType.buildingAreaText
							+ "—"
							+ mHouseInfo.mSimpleHouseRoomType.orientationText
							+ "向—共"
							+ mHouseInfo.mSimpleHouseRoomType.bsAllFloarId + "层");
				}
			}
		}

		private void updateRenovationView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
				mRenovation.setText(mHouseInfo.mRenovationText);
			}
		}

		/**
		 * Shows amount and pay type joined by a dash, e.g. rentMoney "3000" and payTypeText "月付"
		 * give "3000-月付".
		 */
		private void updateRentMoneyView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
				mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-"
						+ mHouseInfo.mSimpleRentMoney.payTypeText);
			}
		}

		/**
		 * Name and phone are separated by two spaces.
		 */
		private void updateContactView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
				mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + "  "
						+ mHouseInfo.mSimpleHouseContact.contactPhone);
			}
		}

		/**
		 * Joins school text, bus text, checked subway names and checked supporting names, each
		 * followed by a space; with none of them the hint string is shown.
		 */
		private void updateMoreInfoView() {
			updateView();

			// 没有数据时显示提示文字
			StringBuilder builder = new StringBuilder();
			builder.delete(0, builder.length());// 先清空
			boolean isFull = false;
			if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
				builder.append(mPublishRentHouseInfo.mSchoolHouse + " ");
				isFull = true;
			}
			if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
				builder.append(mPublishRentHouseInfo.mBusLines + " ");
				isFull = true;
			}
			// Subway names come from the activity's mSubwayLineNames by each entry's grid index;
			// entries only exist after the dialog opened, which needs those names loaded.
			if (mPublishRentHouseInfo.mFeatureCheckedList != null
					&& mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
				isFull = true;
				for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
					builder.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + " ");
				}
			}
			if (mPublishRentHouseInfo.mSupportingCheckedList != null
					&& mPublishRentHouseInfo.mSupportingCheckedList.size() != 0) {
				isFull = true;
				for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
					builder.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name + " ");
				}
			}
			if (isFull) {
				mMoreInfo.setText(builder.toString());
			} else {
				mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
			}
		}

		/**
		 * A size other than empty or "0", e.g. "4", shows "已发布了4张照片"; otherwise the text is
		 * cleared so the hint appears.
		 */
		private void updateHousePictureView() {
			updateView();
			if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mPictureSize)
					&& !"0".equals(mPublishRentHouseInfo.mPictureSize)) {
				String text = "已发布了" + mPublishRentHouseInfo.mPictureSize + "张照片";
				mPictureSize.setText(text);
			} else {
				mPictureSize.setText(null);
				mPictureSize.setHint(getResources().getString(R.string.sell_house_photo_hint_text));
			}
		}
	}

	/**
	 * Wheel of the three house type labels; the picked index i becomes id and flag i+1, e.g. the
	 * second label gives "2" and 2.
	 */
	private class HouseTypeDialog {

		private final Context mContext;

		private SimpleWheelViewDialog mSimpleWheelViewDialog;

		private final String[] mDataArr = new String[] { "住宅", "公寓", "别墅" };

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int Index, String data) {
				mPublishRentHouseInfo.mPropertyTypeId = Index + 1 + "";
				mPublishRentHouseInfo.mPropertyTypeText = mDataArr[Index];
				mHouseTypeFlag = Index + 1;
				mPublishRentHouseInfoView.updatePropertyTypeView();

				if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {// 当再次更改房屋类型的时候，让房屋类型恢复初始化
					mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
					mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
				}

				// Index 0 shows both optional rows, index 1 shows only the rent-house-type row,
				// and index 2 hides both.
				if (Index == 1 || Index == 2) {
					// 是公寓或者别墅租赁类型隐藏
					mRentTypeContainer.setVisibility(View.GONE);
				} else {
					// 住宅显示
					mRentTypeContainer.setVisibility(View.VISIBLE);
				}
				if (Index == 2) {
					mRentHouseType.setVisibility(View.GONE);
				} else {
					mRentHouseType.setVisibility(View.VISIBLE);
				}

				// A new type invalidates earlier extras and room data, so both are cleared and
				// must be entered again.
				clearHouseMoreInfo();
				clearHouseRoomInfo();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};

		/**
		 * The wheel is built once over the three labels with index 0 as its start.
		 */
		public HouseTypeDialog(Context context) {
			mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0,
					DimenUtil.dp2px(150));
		}

		/**
		 * Listener and title are set again after each show.
		 */
		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择房屋类型");
		}

		// 当房屋类型改变的时候，更多房屋信息要被清空,要手动点击出来面板再次动手填写

		/**
		 * 
		 * 清空更多房源里面的信息
		 * 
		 * 
		 * @return void
		 */
		private void clearHouseMoreInfo() {
			// The checked lists are emptied in place and the subway ids cleared, while school and
			// bus text are kept; the more-info row is then rebuilt from what remains.
			if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
				mPublishRentHouseInfo.mFeatureCheckedList.clear();
			}
			mPublishRentHouseInfo.mSubways = "";
			if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
				mPublishRentHouseInfo.mSupportingCheckedList.clear();
			}
			mPublishRentHouseInfoView.updateMoreInfoView();
		}

		/**
		 * 
		 * 清空户型信息
		 * 
		 * 
		 * @return void
		 */
		private void clearHouseRoomInfo() {
			// Only when room data exists does it toast and drop it; publishHouse then refuses to
			// send until the room type is entered again.
			if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
				ToastUtil.showShort("请重新选择房屋信息");
				mPublishRentHouseInfo.mSimpleHouseRoomType = null;
				mPublishRentHouseInfoView.mHouseRoomType.setText("");
			}
		}
	}

	private class RenovationDialog {

		private final Context mContext;

		private SimpleWheelViewDialog mSimpleWheelViewDialog;

		private final String[] mDataArr = new String[] { "无装修", "简装修", "精装修" };

		public RenovationDialog(Context context) {
			mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0,
					DimenUtil.dp2px(150));
		}

		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
		}

		private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

			@Override
			public void onWheelViewOk(int Index, String data) {
				// The id comes from the picked label, e.g. index 2 is "精装修" and gives "4"; the
				// label itself becomes the display text.
				mPublishRentHouseInfo.mRenovationId = getRenovationId(mDataArr[Index]) + "";
				mPublishRentHouseInfo.mRenovationText = mDataArr[Index];
				mPublishRentHouseInfoView.updateRenovationView();
			}

			@Override
			public void onWheelViewCancel() {

			}
		};

		/**
		 * Any label outside the three known ones falls back to 1.
		 */
		private int getRenovationId(String type) {
			// 无装修 1 简装修 2 精装修 4
			if ("无装修".equals(type)) {
				return 1;
			} else if ("简装修".equals(type)) {
				return 2;
			} else if ("精装修".equals(type)) {
				return 4;
			}
			return 1;
		}
	}

	// 房屋特征
	private class HouseMoreDialog {

		private final Context mContext;

		/**
		 * A new FreeDialog is built on every show, so both grids and their flags are rebuilt from
		 * scratch and putValues then restores the saved choices.
		 */
		private FreeDialog mHouseMoreDialog;

		private TextView mDialogTitleText;

		// 输入框
		private EditText mStudyHouseEdit;

		private EditText mBusLinesEdit;

		// 地铁
		private HouseMoreSubwayAdapter mSubwayAdapter;

		/**
		 * Subway grid entries, ids "1" to n by position, rebuilt from mSubwayLineNames on each
		 * open.
		 */
		private List<SimpleCheckboxInfo> mFeaturesDataList;

		// 配套项
		private String[] mHouseSupportingDataArr = new String[] { "家电齐全", "可上网", "可做饭", "可洗澡", "有空调", "电视",
				"有暖气", "有车位", "衣柜", "冰箱", "洗衣机", "微波炉" };

		private GridView mSubwayGridView;

		// 配套
		private GridView mSupportingGridView;

		private HouseMoreSupportingAdapter mSupportingAdapter;

		private List<SimpleCheckboxInfo> mSupportingDataList;

		private View mCancelBtn;

		private View mOkBtn;

		public HouseMoreDialog(Context context) {
			mContext = context;
		}

		/**
		 * Showing the dialog runs its onCreate, hence initView, before show returns, so show can
		 * call putValues right after.
		 */
		private void initDialog() {
			mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_landlord_rent_house_more_detail) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					initView();
				}

			};
			mHouseMoreDialog.setCanceledOnTouchOutside(true);
			mHouseMoreDialog.show();
		}

		/**
		 * Clears the list first so repeated opens do not add duplicates; ids start at 1, e.g. the
		 * first label gets id "1".
		 */
		private void addData(String[] dataArr, List<SimpleCheckboxInfo> dataList) {
			dataList.clear();
			for (int i = 0; i < dataArr.length; i++) {
				SimpleCheckboxInfo info = new SimpleCheckboxInfo();
				info.id = i + 1 + "";
				info.name = dataArr[i];
				dataList.add(info);
			}
		}

		/**
		 * Reads the activity's loaded names, so it needs a finished subway load, which the
		 * more-info click ensures.
		 */
		private void addSubwayData(List<SimpleCheckboxInfo> dataList) {
			dataList.clear();
			for (int i = 0; i < mSubwayLineNames.size(); i++) {
				SimpleCheckboxInfo info = new SimpleCheckboxInfo();
				info.id = i + 1 + "";
				info.name = mSubwayLineNames.get(i);
				dataList.add(info);
			}
		}

		private void initView() {
			mDialogTitleText = mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("更多房源信息");

			mStudyHouseEdit = mHouseMoreDialog.findViewByID(R.id.studyHouse);
			mBusLinesEdit = mHouseMoreDialog.findViewByID(R.id.busLines);

			if (mFeaturesDataList == null) {
				mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
			}
			if (mSupportingDataList == null) {
				mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
			}
			addData(mHouseSupportingDataArr, mSupportingDataList);
			addSubwayData(mFeaturesDataList);

			mSubwayGridView = mHouseMoreDialog.findViewByID(R.id.subwayGridView);
			mSubwayAdapter = new HouseMoreSubwayAdapter(mContext, mFeaturesDataList);
			mSubwayGridView.setAdapter(mSubwayAdapter);

			mSupportingGridView = mHouseMoreDialog.findViewByID(R.id.supportingGridView);
			mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
			mSupportingGridView.setAdapter(mSupportingAdapter);

			// A tap flips the item's flag and redraws the grid; nothing reaches the model until
			// OK.
			mSubwayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mFeaturesDataList.get(position).flag) {
						mFeaturesDataList.get(position).flag = false;
					} else {
						mFeaturesDataList.get(position).flag = true;
					}
					mSubwayAdapter.notifyDataSetChanged();
				}
			});

			mSupportingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mSupportingDataList.get(position).flag) {
						mSupportingDataList.get(position).flag = false;
					} else {
						mSupportingDataList.get(position).flag = true;
					}
					mSupportingAdapter.notifyDataSetChanged();
				}
			});

			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			// OK copies the choices into the model; the checked lists must be built before
			// getSubwayCheckValues reads them. Cancel or an outside tap drops the choices, since
			// the grid flags are rebuilt on the next open.
			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getMoreInfoChecked();
					getSubwayCheckValues();
					mPublishRentHouseInfo.mSchoolHouse = mStudyHouseEdit.getText().toString().trim();
					mPublishRentHouseInfo.mBusLines = mBusLinesEdit.getText().toString().trim();
					mPublishRentHouseInfoView.updateMoreInfoView();
					mHouseMoreDialog.dismiss();
				}
			});
		}

		private void show() {
			initDialog();
			putValues();
		}

		/**
		 * 
		 * 填上上次填的数据装饰数据
		 * 
		 * 
		 * @return void
		 */
		private void putValues() {
			mStudyHouseEdit.setText(mPublishRentHouseInfo.mSchoolHouse);
			mBusLinesEdit.setText(mPublishRentHouseInfo.mBusLines);

			// Each saved entry's grid index is used to set the flag again, which works because the
			// grid lists are rebuilt in the same order each time.
			if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
				for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
					if (mPublishRentHouseInfo.mFeatureCheckedList.get(i).flag) {
						mFeaturesDataList.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index).flag = true;
					}
				}
				mSupportingAdapter.notifyDataSetChanged();
			}

			if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
				for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
					if (mPublishRentHouseInfo.mSupportingCheckedList.get(i).flag) {
						mSupportingDataList.get(mPublishRentHouseInfo.mSupportingCheckedList.get(i).index).flag = true;
					}
				}
				mSupportingAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * 
		 * 配套和特征的数据获取
		 * 
		 * 
		 * @return void
		 */
		private void getMoreInfoChecked() {
			// Reuses the model's lists, clearing them, so the model always reflects exactly the
			// flags set when OK was pressed.
			if (mPublishRentHouseInfo.mFeatureCheckedList == null) {
				mPublishRentHouseInfo.mFeatureCheckedList = new ArrayList<SimpleCheckboxInfo>();
			} else {
				mPublishRentHouseInfo.mFeatureCheckedList.clear();
			}
			if (mPublishRentHouseInfo.mSupportingCheckedList == null) {
				mPublishRentHouseInfo.mSupportingCheckedList = new ArrayList<SimpleCheckboxInfo>();
			} else {
				mPublishRentHouseInfo.mSupportingCheckedList.clear();
			}

			SimpleCheckboxInfo simpleCheckboxInfo;
			// Subway entries keep grid index and name; their server ids are looked up later by
			// index.
			for (int i = 0; i < mSubwayAdapter.getCount(); i++) {
				if (mFeaturesDataList.get(i).flag) {
					simpleCheckboxInfo = new SimpleCheckboxInfo();
					simpleCheckboxInfo.index = i;
					simpleCheckboxInfo.name = mFeaturesDataList.get(i).name;
					simpleCheckboxInfo.flag = true;
					mPublishRentHouseInfo.mFeatureCheckedList.add(simpleCheckboxInfo);
				}
			}

			// Supporting ids come from ConstantValues by label, and entries whose id is "0" are
			// left out.
			for (int i = 0; i < mSupportingAdapter.getCount(); i++) {
				if (mSupportingDataList.get(i).flag) {
					simpleCheckboxInfo = new SimpleCheckboxInfo();
					simpleCheckboxInfo.index = i;
					simpleCheckboxInfo.id = ConstantValues.getSupportingId(mSupportingDataList.get(i).name) + "";
					simpleCheckboxInfo.name = mSupportingDataList.get(i).name;
					simpleCheckboxInfo.flag = true;
					if (!"0".equals(simpleCheckboxInfo.id)) {
						mPublishRentHouseInfo.mSupportingCheckedList.add(simpleCheckboxInfo);
					}
				}
			}
		}

		/**
		 * Maps each checked grid index to a server id, e.g. indexes 0 and 2 with ids [101, 102,
		 * 103] give "101,103".
		 */
		private void getSubwayCheckValues() {
			StringBuilder sb = new StringBuilder();
			if (mPublishRentHouseInfo.mFeatureCheckedList != null
					&& mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
				for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
					sb.append(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + ",");
				}
			}
			int length = sb.toString().length();
			// When nothing is checked, length is 0 and mSubways is cleared.
			if (length > 0) {
				mPublishRentHouseInfo.mSubways = sb.toString().substring(0, length - 1);
			} else {
				mPublishRentHouseInfo.mSubways = "";
			}
		}

	}

	/**
	 * Grid adapter over the shared entry list; the checked state is shown only by the box
	 * background, picked from the entry's flag on every bind.
	 */
	private class HouseMoreSubwayAdapter extends BaseAdapter {

		private Context mContext;

		private List<SimpleCheckboxInfo> mDataList;

		public HouseMoreSubwayAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
			mContext = context;
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private CheckBox mBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
				viewHolder.mBox = findViewByID(convertView, R.id.box);
				// The holder is stored as a tag keyed by the grid's id and read back with the same
				// key when a view is reused.
				convertView.setTag(R.id.subwayGridView, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.subwayGridView);
			}
			viewHolder.mBox.setText(mDataList.get(position).name);
			if (mDataList.get(position).flag) {
				viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
			} else {
				viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
			}
			return convertView;
		}

	}

	private class HouseMoreSupportingAdapter extends BaseAdapter {

		private Context mContext;

		private List<SimpleCheckboxInfo> mDataList;

		public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> dataList) {
			mContext = context;
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private CheckBox mBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
				viewHolder.mBox = findViewByID(convertView, R.id.box);
				convertView.setTag(R.id.supportingGridView, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
			}

			viewHolder.mBox.setText(mDataList.get(position).name);
			if (mDataList.get(position).flag) {
				viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
			} else {
				viewHolder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
			}
			return convertView;
		}

	}

	/**
	 * Loads a city's subway lines behind a blocking dialog, with the same start, retry and end
	 * rules as HouseDataLoader. A load reports once to the listener passed in; after a success the
	 * lists are cached and later calls are answered at once without a request.
	 */
	private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery>
			implements Available {

		private FreeDialog mDialog;

		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		private boolean mIsLoading;

		private OnSubwayLineLoadListener mPreLoadListener;

		private boolean mIsLoadSuccess;

		private List<CityBusiness> mSubwayLines;

		// 地铁线路
		private List<String> mSubwayLinesName;

		private List<Integer> mSubwaysIds;// 地铁线路ID集合

		private WeakReference<SupportActivity> mActivityRef;

		private final String mCityName;

		public SubwayLineLoader(SupportActivity activity, String cityName) {
			setFlagShow(7);
			mActivityRef = new WeakReference<SupportActivity>(activity);
			mCityName = cityName;
		}

		/**
		 * Throws IllegalAccessError while a load runs; after a success it calls back synchronously
		 * with the cached lists; otherwise it keeps the listener and starts a load.
		 */
		public void loadSubwayLines(OnSubwayLineLoadListener listener) {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("区域加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, mSubwaysIds, true);
					return;
				}

				mPreLoadListener = listener;
				mIsLoading = true;
			}

			load();
		}

		/**
		 * Builds name and id lists in line order, e.g. one line with id "7" and a name gives one
		 * name and id 7; a non-numeric id makes Integer.valueOf throw. References are cleared
		 * under the lock, and the dialog is dismissed and the listener told outside it.
		 */
		private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
			Dialog dialog;
			OnSubwayLineLoadListener listener;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
				}

				mIsLoadSuccess = success;
				mIsLoading = false;

				mSubwayLines = subwayLines;
				if (subwayLines != null) {
					mSubwayLinesName = new ArrayList<String>(subwayLines.size());
					mSubwaysIds = new ArrayList<Integer>(subwayLines.size());
					for (CityBusiness subwayItem : subwayLines) {
						mSubwayLinesName.add(subwayItem.name);
						mSubwaysIds.add(Integer.valueOf(subwayItem.id));
					}
				}

				dialog = mDialog;
				listener = mPreLoadListener;

				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
				mPreLoadListener = null;
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			listener.onSubwayLineLoad(subwayLines, mSubwayLinesName, mSubwaysIds, success);
		}

		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView title = findViewByID(R.id.title);
					title.setText("加载地铁线路信息");
					TextView dialogText = findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog's own cancel runs its cancel listener, which ends the
							// load as a failure, and the listener then shows the failure toast.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startLoadSubwayLines();
						}
					});

					startLoadSubwayLines();
				}

			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(null, false);
				}
			});
			mDialog.show();
		}

		/**
		 * Hides retry while a request is in flight; the query carries this loader as Available and
		 * callback.
		 */
		private void startLoadSubwayLines() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
			api.setCityName(mCityName);
			api.execute(this);
		}

		/**
		 * False once notifyLoadEnd has cleared the dialog or the activity is gone.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("SubwayLineLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int progress = progressInfo.getProgressPercentInt();
				if (progress > 0) {
					textView.setText("正在加载..." + progress + "%");
				}
			} else {
				Logx.e("SubwayLineLoader onShowProgress textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				List<CityBusiness> subwayList = null;
				if (result != null) {
					ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
					if (entity != null) {
						SubWayLineStationQuery resp = entity.result;
						if (resp != null) {
							subwayList = resp.list;
						}
					}
				}
				// Any outcome but a network error ends the load; the list may be null, and the
				// activity's listener treats a null or empty list as a failure too.
				notifyLoadEnd(subwayList, exception == null ? true : false);
			}
		}

		public interface OnSubwayLineLoadListener {

			public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName,
					List<Integer> subwayIds, boolean success);
		}
	}

	// 时间控件
	private class HouseDateWheelViewDialog {

		/**
		 * A new date dialog is built on each show.
		 */
		private FreeDialog mHouseMoreDialog;

		private TextView mDialogTitleText;

		private WheelView mYearWheelView;

		private WheelView mMonthWheelView;

		private WheelView mDayWheelView;

		private View mCancelBtn;

		private View mOkBtn;

		/**
		 * Current date text; starts as today's "yyyy-MM-dd" and is rewritten by every updateDays
		 * call.
		 */
		private String mCurrItem;

		private DateNumericAdapter mYearAdapter;

		private DateNumericAdapter mMonthAdapter;

		private DateNumericAdapter mDayAdapter;

		/**
		 * Default wheel positions, replaced in initWheelViewData by positions derived from
		 * mCurrItem.
		 */
		private int mCurYear = 80;

		private int mCurMonth = 5;

		private int mCurDay = 14;

		private Context mContext;

		// 初始化
		public HouseDateWheelViewDialog(Context context) {
			mContext = context;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			mCurrItem = str;
		}

		private void show() {
			initDialog();
		}

		private void initDialog() {
			mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
				}
			};
			mHouseMoreDialog.setCanceledOnTouchOutside(true);
			mHouseMoreDialog.show();
		}

		private void initView() {
			mDialogTitleText = mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("房屋到期时间");

			initWheelViewData();
			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen date goes into the model and is shown as a toast; cancel leaves
					// the model alone.
					mHouseMoreDialog.dismiss();

					mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
					Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * The year wheel runs from 100 years before to 100 after the current year Y, so year X
		 * sits at index X - Y + 100, e.g. the current year at index 100; month and day indexes are
		 * the values minus one. Any wheel change recomputes the day range and redraws the year and
		 * month highlights.
		 */
		private void initWheelViewData() {
			mYearWheelView = mHouseMoreDialog.findViewByID(R.id.wheelView1);
			mMonthWheelView = mHouseMoreDialog.findViewByID(R.id.wheelView2);
			mDayWheelView = mHouseMoreDialog.findViewByID(R.id.wheelView3);

			Calendar c = Calendar.getInstance();
			final int curYear = c.get(Calendar.YEAR);

			OnWheelChangedListener listener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
					mYearAdapter.forceUpdate();
					mMonthAdapter.forceUpdate();
				}
			};
			// Positions come from the last chosen date, so reopening starts where the previous
			// choice ended.
			if (mCurrItem != null && mCurrItem.contains("-")) {
				String[] split = mCurrItem.split("-");
				mCurYear = curYear - Integer.parseInt(split[0]);
				mCurYear = 100 + 0 - mCurYear;
				mCurMonth = Integer.parseInt(split[1]) - 1;
				mCurDay = Integer.parseInt(split[2]) - 1;
			}

			// 月初始化
			mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
			mMonthWheelView.setViewAdapter(mMonthAdapter);
			mMonthWheelView.setCurrentItem(mCurMonth);
			mMonthWheelView.addChangingListener(listener);

			// 年初始化
			mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
			mYearWheelView.setViewAdapter(mYearAdapter);
			mYearWheelView.setCurrentItem(mCurYear);
			mYearWheelView.addChangingListener(listener);

			// 日期初始化
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.setCurrentItem(mCurDay);

			// Running updateDays again after setting the day index clamps it to the month's length
			// and refreshes mCurrItem.
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.addChangingListener(listener);
		}

		/**
		 * Updates day wheel. Sets max days according to month and year
		 */
		private void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			// The day is set to 1 before year and month so a long current day, such as the 31st,
			// cannot roll the calendar into the next month.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Year index i gives current year + i here, which is 100 above the wheel's year; the
			// subtraction below brings it back, e.g. index 100 stores the current year.
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
			calendar.set(Calendar.MONTH, month.getCurrentItem());

			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);

			day.setViewAdapter(mDayAdapter);
			// Clamps the chosen day, e.g. day index 30 in a 30-day month moves to index 29.
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);
			int curYear = calendar.get(Calendar.YEAR) - 100;
			// Month and day are not zero-padded, e.g. March 5 gives "…-3-5".
			mCurrItem = curYear + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
		}

		/**
		 * Adapter for numeric wheels. Highlights the current value.
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {

			/**
			 * Wheel whose current index decides which item is drawn larger.
			 */
			private WheelView mWheelView;

			// Index of current item
			int currentItem;

			// Index of item to be highlighted
			int currentValue;

			/**
			 * Constructor
			 */
			public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView wheelView) {
				super(context, minValue, maxValue);
				this.currentValue = current;
				setTextSize(24);
				mWheelView = wheelView;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				view.setTypeface(Typeface.SANS_SERIF);
			}

			@Override
			public CharSequence getItemText(int index) {
				currentItem = index;
				return super.getItemText(index);
			}

			/**
			 * The item at the wheel's current index is drawn at size 18 and all others at 12.
			 */
			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				View view = super.getItem(index, convertView, parent);
				TextView text = (TextView) view;
				int currentItem = mWheelView.getCurrentItem();
				if (currentItem == index) {
					text.setTextSize(18);
				} else {
					text.setTextSize(12);
				}
				return view;
			}

			/**
			 * Invalidating the data makes the wheel redraw its items, so the sizes follow the new
			 * current item.
			 */
			public void forceUpdate() {
				notifyDataInvalidatedEvent();
			}
		}

	}
}
