/*
 * Drives the screen that collects the details of a rental listing and sends them to the server.
 * Click handlers open either in-fragment wheel or checkbox dialogs, or child activities whose
 * results come back through onActivityResult. Every choice is written into one shared
 * PublishRentHouseInfo, and PublishRentHouseInfoView copies it into the summary rows. publishHouse
 * checks the required fields in a fixed order, builds a PublishHouseResourceApi request, and
 * PublishRentHouseApiCallback either opens payment (SVIP) or the success screen. Subway lines for
 * the "more info" dialog are fetched lazily by SubwayLineLoader the first time that dialog is
 * opened.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponse.Entity;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.PublishHouseResourceApi;
import com.quavozo.app.api.impl.SubWayLineStationQueryApi;
import com.quavozo.app.api.impl.entity.CityBusiness;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleCheckboxInfo;
import com.quavozo.app.api.impl.entity.SimpleHouseContact;
import com.quavozo.app.api.impl.entity.SimpleHouseRoomType;
import com.quavozo.app.api.impl.entity.SimpleRentMoney;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.wheel.OnWheelChangedListener;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog.OnWheelViewDialogListener;
import com.quavozo.app.widget.wheel.WheelView;
import com.quavozo.app.widget.wheel.adapter.NumericWheelAdapter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/*
 *发布出租房新的界面 
 */
public class PublishRentHouseFragment extends SupportFragment {
	/**
	 * These codes only need to be distinct. onActivityResult routes each result by them, and the
	 * pay code falls into the final branch together with codes it does not handle.
	 */
	private static final int REQUEST_CODE_PLOT = 1;//请求发布二级界面小区标识
	private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;//请求发布二级界面户型标识
	private static final int REQUEST_CODE_HOUSE_PHOTO = 3;//请求发布二级界面照片标识
	private static final int REQUEST_CODE_RENT_MONEY = 6;//请求发布二级界面期望租金标识
	private static final int REQUEST_CODE_CONTACT = 5;//请求发布二级界面联系人标识
	private static final int REQUEST_CODE_PAY = 104;//支付请求码
	
	private View mHouseType;//房源类型
	private View mPlotSelector;//小区选择器 
	private View mHouseRoomType;//房源户型选择
	private View mRenovation;//房屋装修
	private View mHousePhoto;//房源照片
	private View mRentMoney;//期望租金
	private View mContactDetail;//联系方式
	private View mMoreDetail;//更多
	
	private SupportBar mSupportBar;
	
	/**
	 * Single in-memory model of the listing. The dialogs, the result handlers and publishHouse all
	 * read and write this same instance, so it must exist before any click can happen.
	 */
	private PublishRentHouseInfo mPublishRentHouseInfo;
	private PublishRentHouseInfoView  mPublishRentHouseInfoView;
	
	/**
	 * Reused by every click handler that starts a child activity. Each handler overwrites it
	 * before calling startActivityForResult.
	 */
	private Intent mIntent;
	private MainData mData = (MainData) MainData.getInstance();
	private View mPublishBtn;
	private TextView mPublishText;
	private RadioGroup mRentTypeRadioGroup; //整租合租选择
	private LinearLayout mRentTypeContainer;//整租合租布局
	private LinearLayout mRentHouseType;
	private RadioGroup mRentHouseTypeRadioGroup;
	private HouseTypeDialog mHouseTypeDialog;//物业类型对话框
	private RenovationDialog mRenovationDialog;//装修情况对话框
	private HouseMoreDialog mHouseMoreDialog;//更多房源信息对话框
	/**
	 * Wheel index plus one of the chosen property type (1 or 2). It is passed to the room-type
	 * screen as "extra_house_type_tag".
	 */
	private int mHouseTypeFlag;
	/**
	 * Written by each new PublishRentHouseApiAvailable. Only the request whose tag is still stored
	 * here is treated as available.
	 */
	private Object mPublishRentHouseTag;
	private RadioGroup mHouseResourceTypeRadioGroup;
	private HouseDateWheelViewDialog mHouseDateWheelViewDialog;//预租房时间选择对话框
	private PublishRentHouseNewActivity mContext;
	/**
	 * The loader is created at the end of onViewCreated. The three lists below hold its last
	 * results, and mSubwayLines staying null means the next "more" click loads again.
	 */
	private SubwayLineLoader mSubwayLineLoader;
	private List<CityBusiness> mSubwayLines;
	private List<String> mSubwayLineNames;
	private List<Integer> mSubwaysIds;
	/**
	 * Read once from the hosting activity. It decides whether a successful publish leads to
	 * payment or straight to the success screen, and it is sent as "1"/"0".
	 */
	private boolean mIsSVIP;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. Layout params from the container are therefore not applied to
		// the root.
		View root = inflater.inflate(R.layout.fragment_publish_house, null);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The host must be a PublishRentHouseNewActivity, or this cast throws ClassCastException.
		mContext = (PublishRentHouseNewActivity) getSupportActivity();
		mIsSVIP = mContext.isSVIP();
		
		mSupportBar = new SupportBar(getSupportActivity());
		mSupportBar.getTitle().setText(
				getResources().getString(
						R.string.support_bar_publish_rent_house_title_text));
		
		mPublishRentHouseInfo = new PublishRentHouseInfo();
		mPublishRentHouseInfoView = new PublishRentHouseInfoView(getSupportActivity());
		
		// Both rent-type rows start hidden. HouseTypeDialog shows them once a property type is
		// picked, and publishHouse only sends their values while they are visible.
		mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
		mRentTypeContainer.setVisibility(View.GONE);
		mRentHouseType = (LinearLayout) findViewByID(R.id.rentHouseType);
		mRentHouseType.setVisibility(View.GONE);
		//初始化对话框
		mHouseTypeDialog = new HouseTypeDialog(mContext);
		// All four dialog helpers are built up front. The wheel-based ones create their
		// SimpleWheelViewDialog here, while the date and "more" dialogs build a fresh FreeDialog
		// on each show.
		mRenovationDialog = new RenovationDialog(mContext);
		mHouseMoreDialog = new HouseMoreDialog(mContext);
		mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);
		//物业类型
		mHouseType = findViewByID(R.id.houseTypeLayout);
		mHouseType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mHouseTypeDialog) {
					mHouseTypeDialog.show();
				}
			}
		});
		
		mPlotSelector = getSupportActivity().findViewById(R.id.plotLayout);
		mPlotSelector.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入小区选择页面
				mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_PLOT);
			}
		});
		
		mHouseRoomType = getSupportActivity().findViewById(R.id.houseRoomTypeLayout);
		mHouseRoomType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//先判断是否选择了物业类型
				if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
					Toast.makeText(mContext, "请先选择物业类型", Toast.LENGTH_SHORT).show();
				}else {
					mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
					mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
					mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
					// Hands the current room type, possibly null, to the child screen through the
					// temp memory store so that it can be edited. The result returns under the key
					// "room_type_info".
					mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mPublishRentHouseInfo.mSimpleHouseRoomType);
					startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
				}
			}
		});
		
		mRenovation = getSupportActivity().findViewById(R.id.renovationLayout);
		mRenovation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出装修情况选择对话框
				mRenovationDialog.show();
			}
		});
		
		mHousePhoto = getSupportActivity().findViewById(R.id.housePhotoLayout);
		mHousePhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent = new Intent(mContext, PictureListActivity.class);
				// Passing an existing guid lets the photo screen keep working on the same photo
				// set. Without one, it is started with no guid.
				if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
					mIntent.putExtra("extra_guid", mPublishRentHouseInfo.mGuid);
				}
				//跳转到发布房源照片的页面
				startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
			}
		});
		
		mRentMoney = getSupportActivity().findViewById(R.id.rentMoneyLayout);
		mRentMoney.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent = new Intent(mContext, RentMoneyActivity.class);
				mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit", mPublishRentHouseInfo.mSimpleRentMoney);
				startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
			}
		});
		
		mContactDetail = getSupportActivity().findViewById(R.id.contactDetailLayout);
		mContactDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent = new Intent(mContext, ContactDetailActivity.class);
				mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mPublishRentHouseInfo.mSimpleHouseContact);
				startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
			}
		});
		mMoreDetail = getSupportActivity().findViewById(R.id.houseMoreLayout);
		mMoreDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subway line lists are fetched only on the first click. The dialog is shown
				// from the callback whether the load succeeded or not; after a failure the lists
				// are null and the next click tries again.
				if (mSubwayLines == null) {
					mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
						@Override
						public void onSubwayLineLoad(List<CityBusiness> subwayLines,List<String> subwayLinesName, List<Integer> subwayLinesId, boolean success) {
							if (success && EmptyUtil.isEmpty(subwayLines)) {
							}
							// Copies the loader's lists into the fragment. HouseMoreDialog and
							// updateMoreInfoView read them from here by index.
							mSubwayLines = subwayLines;
							mSubwayLineNames=subwayLinesName;
							mSubwaysIds=subwayLinesId;
							mHouseMoreDialog.show();

						}
					});
				} else {
					mHouseMoreDialog.show();
				}
			}
		});
		
		// Maps the three rent-type buttons to the codes "1", "2" and "3". The default in
		// PublishRentHouseInfo is "1".
		mRentTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentTypeRadioGroup);
		mRentTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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
		
		// "0" marks an ordinary listing and "1" a pre-rent listing. Choosing the second opens the
		// expiry-date dialog, and publishHouse then requires mPreRentHouseTime.
		mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
		mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.houseRadioBtn1:
					mPublishRentHouseInfo.mHouseResourceType = "0";
					break;
				case R.id.houseRadioBtn2:
					mPublishRentHouseInfo.mHouseResourceType = "1";
					//显示日期选择控件 选择房屋到期时间
					mHouseDateWheelViewDialog.show();
					break;
				}
			}
		});
		
		// The building-type buttons map to "3" and "5". The default in the model is "3".
		mRentHouseTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentHouseTypeRadioGroup);
		mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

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
		mPublishText = (TextView) findViewByID(R.id.publishText);
		mPublishBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进行发布
				publishHouse();
			}
		});
		// Created last with the currently selected city. It is first used inside the "more" click
		// handler, so creating it after the listeners is enough.
		mSubwayLineLoader = new SubwayLineLoader(getSupportActivity(), mData.getCitySelected());
	}

	/**
	 * Does nothing if getLoginUser returns null. Otherwise it shows the first missing field as a
	 * toast, or builds and fires the publish request with every collected value.
	 */
	private void publishHouse() {
		User loginUser = mData.getUserData().getLoginUser(true);
		if (null != loginUser) {
			// Checked in this order: property type, expiry date for a pre-rent listing, community,
			// room type, rent and contact. Only the first failing check is reported.
			if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
				showToast("请选择物业类型");
			}else if ("1".equals(mPublishRentHouseInfo.mHouseResourceType) 
					&& EmptyUtil.isEmpty(mPublishRentHouseInfo.mPreRentHouseTime)) {
				showToast("预租房请选择房屋到期时间");
			}else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
				showToast("请选择房源所在小区");
			}else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
				showToast("请填写房屋户型信息");
			}else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleRentMoney)) {
				showToast("请填写期望租金");
			}else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
				showToast("请填写联系人信息");
			}else {
				//信息完整 可以发布
				//发布时 按钮不可用
				mPublishBtn.setEnabled(false);
				mPublishText.setText("正在发布...");
				String userId = mData.getUserData().getLoginUser(true).userId;
				// A new availability object replaces mPublishRentHouseTag. Callbacks of any
				// earlier request therefore stop being treated as available.
				PublishHouseResourceApi request = new PublishHouseResourceApi(
						new PublishRentHouseApiAvailable(this));
				request.setUserId(userId);
				//设置发布出租/出售房源
				//0 代表出租
				request.setType("0");
				// Every getter below dereferences the sub-objects without a null check. This
				// relies on the validation chain above having passed.
				request.setPropertyType(mPublishRentHouseInfo.mPropertyTypeId);
				request.setAddress(mPublishRentHouseInfo.mSearchAutoCompleteInfo.address);
				request.setBusinessId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId);
				request.setBusinessName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
				request.setCityId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId);
				request.setCityName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName);
				request.setDistrictId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId);
				request.setDistrictName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
				request.setVillageId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId);
				request.setVillageName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName);
				// location is expected as "lat,lng", for example "31.2,121.4" giving lat "31.2"
				// and lng "121.4". A null or comma-less value throws and is swallowed, so lat and
				// lng are simply not set.
				try {
					String location = mPublishRentHouseInfo.mSearchAutoCompleteInfo.location;
					request.setLat(location.split(",")[0]);
					request.setLng(location.split(",")[1]);
				} catch (Exception e) {
				}
				request.setRoom(mPublishRentHouseInfo.mSimpleHouseRoomType.roomId);
				request.setHall(mPublishRentHouseInfo.mSimpleHouseRoomType.hallId);
				request.setToilet(mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId);
				request.setKitchen(mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId);
				request.setBalcony(mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId);
				request.setBuildingArea(mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId);
				request.setOrientation(mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId);
				request.setFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.floarId);
				
				// Property type "3" takes the total floor count from bsAllFloarId. Every other
				// type uses allFloarId.
				if ("3".equals(mPublishRentHouseInfo.mPropertyTypeId)) {
					request.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
				}else {
					request.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);
				}
				request.setRenovation(mPublishRentHouseInfo.mRenovationId);
				request.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
				request.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
				request.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
				// Joins the two viewing-time ids with a dash, for example start 9 and stop 18 give
				// "9-18".
				request.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-" + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);
				// Makes sure the request always carries a guid. A random one is generated when the
				// photo screen never returned one.
				if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {//考虑到如果不选择照片 则生成一个引用
					mPublishRentHouseInfo.mGuid = UUIDUtil.randomUUID();
				}
				request.setGuid(mPublishRentHouseInfo.mGuid);
				request.setPicType(mPublishRentHouseInfo.mPicType);
				request.setPicId(mPublishRentHouseInfo.mPicId);
				// Comma-joined facility ids from getSupportingText, or an empty string when
				// nothing is ticked.
				request.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());
				// Visibility doubles as the switch for these fields. HouseTypeDialog hides the
				// rows for property types they do not apply to.
				if (View.VISIBLE == mRentTypeContainer.getVisibility()) {
					request.setRentType(mPublishRentHouseInfo.mRentType);
				}
				if (View.VISIBLE == mRentHouseType.getVisibility()) {
					request.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
				}
				request.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);
				request.setChatWithMobile("1");
				// Each non-empty text field adds a fixed feature code and a trailing comma, and
				// the last comma is then cut off. With school and bus lines filled in, the buffer
				// "55,61," becomes "55,61", and with nothing filled the features are not set.
				StringBuilder mFeatures=new StringBuilder();
				if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)){
					mFeatures.append("55,");
				}
				if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSubways)){
					mFeatures.append("48,");
				}
				if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)){
					mFeatures.append("61,");
				}
				if(mFeatures.toString().length()>1){
					request.setFeatures(mFeatures.toString().substring(0, mFeatures.toString().length()-1));
				}
				request.setSchools(mPublishRentHouseInfo.mSchoolHouse);
				request.setSubways(mPublishRentHouseInfo.mSubways);
				request.setBusLines(mPublishRentHouseInfo.mBusLines);
				//isSVIP
				request.setIsSVip(mIsSVIP ? "1" : "0");
				// The village and business ids are captured now so that the success screen gets
				// them even after the model changes.
				request.execute(new PublishRentHouseApiCallback(this,mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId,mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId));
			}
		}
	}
	
	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if (!EmptyUtil.isEmpty(message)) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the order number and price to the payment screen. A RESULT_OK for REQUEST_CODE_PAY
	 * later triggers openSuccess.
	 */
	private void jumpToPay(String orderNo, String amountOfIncome) {
		Intent intent = new Intent(getSupportActivity(), PaymentActivity.class);
		intent.putExtra("extra_orderNo",orderNo);
		intent.putExtra("extra_payment_price_num_string",amountOfIncome);
		intent.putExtra("extra_payment_price_info", getString(R.string.publish_house_pay_desc));
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}	
	
	/**
	 * Holds the fragment weakly so that a pending request does not keep it alive. Every UI
	 * callback first checks that the fragment still exists.
	 */
	private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
		private WeakObject<PublishRentHouseFragment> mActivity;
		private String mVillageId;
		private String mBusinessId;

		public PublishRentHouseApiCallback(PublishRentHouseFragment activity, String villageId, String businessId) {
			super();
			mActivity = WeakObject.create(activity);
			this.mVillageId = villageId;
			this.mBusinessId = businessId;
			setFlagShow(7);
		}

		/**
		 * Returns null when the fragment has been collected.
		 */
		private PublishRentHouseFragment getPublishRentHouseActivity() {
			return null == mActivity ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			PublishRentHouseFragment activity = getPublishRentHouseActivity();
			if (null != activity) {
				activity.mPublishText.setText("正在发布...");
			}
		}
		
		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response,ProgressInfo progressInfo, Exception exception,SocketApiResponse.SARespFrom from) {
			PublishRentHouseFragment activity = getPublishRentHouseActivity();
			if (null != activity) {
				// Splits the bar into two halves: the request phase maps 0–100 to 0–50 and the
				// response phase maps it to 50–100. For example, 40% of the response shows as 20 +
				// 50 = 70%.
				SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
				int progress = pi.getProgressPercentInt();
				if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
					progress /= 2;
				} else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
					progress /= 2;
					progress += 50;
				} else {
					// Any progress source other than request or response is treated as a fatal
					// error.
					throw new IllegalAccessError("error progress from "+ pi.getFrom());
				}
				activity.mPublishText.setText("正在发布..." + progress + "%");
			}

		}
		
		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			PublishRentHouseFragment activity = getPublishRentHouseActivity();
			if (null != activity) {
				// Status code 0 is the only success case. A null response goes down the failure
				// path.
				if (null!=response && response.getStatusCode() == 0) {
					// SVIP users pay first, using the order number and price from the result.
					// Other users go straight to the success screen and this activity closes.
					if (activity.mIsSVIP) {
						SimpleResult simpleResult = response.getEntity().result;
						activity.jumpToPay(simpleResult.orderNo, simpleResult.price);
					} else {
						PublishHouseSuccessfulActivity.open(activity.getSupportActivity(), response.getEntity().result.houseId,
								"1", mVillageId, mBusinessId, null);
						activity.getSupportActivity().finish();
					}
				} else {
					// Re-enables the button so the user can retry. When an exception is present,
					// the text is overwritten with the error wording.
					activity.mPublishText.setText("发布失败");
					activity.mPublishBtn.setEnabled(true);
					if (exception != null) {
						activity.mPublishText.setText("发布异常");
						activity.mPublishBtn.setEnabled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Resets the button every time the fragment becomes visible. After returning from payment or a
	 * child screen, it is no longer stuck in the publishing state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mPublishText.setText("发布");
		mPublishBtn.setEnabled(true);
	}
	
	/**
	 * Child screens return objects through the temp memory store. removeIntentObject takes them
	 * out, and a null result or a non-OK code leaves the model unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PLOT) {
			//小区选择
			if (resultCode == Activity.RESULT_OK && null != data) {
				// The room-type, rent and contact branches below follow the same pattern: store
				// into the model, then refresh only that summary row.
				SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
				if (null != info) {
					mPublishRentHouseInfo.mSearchAutoCompleteInfo = info;
					mPublishRentHouseInfoView.updatePlotView();
				}
			}
		}else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
			//房源照片
			if (resultCode == Activity.RESULT_OK && null != data) {
				// Only the non-empty extras overwrite the model, so a partial result keeps the
				// earlier guid and picture ids.
				String guidStr = data.getStringExtra("extra_guid");
				String picType = data.getStringExtra("extra_pictrue_type");
				String picId = data.getStringExtra("extra_pictrue_id");
				String pictureSize = data.getStringExtra("extra_picture_list_size");
				if (!EmptyUtil.isEmpty(guidStr)) {
					mPublishRentHouseInfo.mGuid = guidStr;
				}
				if (!EmptyUtil.isEmpty(picType)) {
					mPublishRentHouseInfo.mPicType = picType;
				}
				if (!EmptyUtil.isEmpty(picId)) {
					mPublishRentHouseInfo.mPicId = picId;
				}
				if (!EmptyUtil.isEmpty(pictureSize)) {
					mPublishRentHouseInfo.mPictureSize = pictureSize;
					System.out.println(pictureSize+"---");
				}
				// Refreshed even when no extra was given. With a picture count of "0", the row
				// falls back to the hint.
				mPublishRentHouseInfoView.updateHousePictureView();
			}
		}else if (requestCode == REQUEST_CODE_RENT_MONEY) {
			//期望租金
			if (resultCode == Activity.RESULT_OK && null != data) {
				SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data, "rent_money_info");
				if (null != simpleRentMoney) {
					mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
					mPublishRentHouseInfoView.updateRentMoneyView();
				}
			}
		}else if (requestCode == REQUEST_CODE_CONTACT) {
			//联系人信息
			if (resultCode == Activity.RESULT_OK && null != data) {
				SimpleHouseContact contactInfo = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data, "contact_info");
				if (null != contactInfo) {
					mPublishRentHouseInfo.mSimpleHouseContact = contactInfo;
					mPublishRentHouseInfoView.updateContactView();
				}
			}
		}else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
			//户型信息的选择界面
			if (resultCode == Activity.RESULT_OK && null != data) {
				SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data, "room_type_info");
				if (null != simpleHouseRoomType) {
					System.out.println(simpleHouseRoomType+"++++");
					mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
					mPublishRentHouseInfoView.updateHouseRoomTypeView();
				}
			}
		} else {
			// Only a successful payment finishes the flow. Every other unmatched code goes to the
			// superclass.
			if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
				openSuccess();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Opens the landlord's house list and closes the publish activity.
	 */
	private void openSuccess() {
        LandlordMyHouseFragment.openMoreHouse(getSupportActivity());
        getSupportActivity().finish();
    }

	/**
	 * Availability ties the request to this fragment's current tag. Once publishHouse creates a
	 * newer instance, or the host is gone, isAvailable returns false.
	 */
	private static class PublishRentHouseApiAvailable extends WeakAvailable {
		private Object mPublishRentHouseTag = new Object();
		
		public PublishRentHouseApiAvailable(PublishRentHouseFragment host) {
			super(host);
			// Overwrites the host's tag, so the previous request's check at the reference
			// comparison below fails from now on.
			host.mPublishRentHouseTag = mPublishRentHouseTag;
		}
		
		@Override
		public boolean isAvailable() {
			// The weak host must still be reachable, which is checked by super, and must still
			// hold this exact tag object.
			if (super.isAvailable()) {
				PublishRentHouseFragment host = (PublishRentHouseFragment) getObject();
				return null != host && mPublishRentHouseTag == host.mPublishRentHouseTag;
			}
			return false;
		}
	}
	
	/**
	 * Looks up its TextViews from the fragment's own views, so it can only be built after the view
	 * exists. Each update method redraws one row from the shared model.
	 */
	private class PublishRentHouseInfoView {
		private TextView mHouseType;//房源类型
		private TextView mPlot;//小区选择
		private TextView mHouseRoomType;//户型选择
		private TextView mRenovation;//装修情况
		private TextView mPictureSize;//房屋照片张数
		private TextView mRentMoney;//期望租金
		private TextView mHouseContact;//联系人信息
		private TextView mMoreInfo;//更多房源信息
		
		private PublishRentHouseInfo mHouseInfo;
		
		public PublishRentHouseInfoView(SupportActivity context) {
			mHouseType = (TextView) findViewByID(R.id.houseType);
			mPlot = (TextView) findViewByID(R.id.plot);
			mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
			mRenovation = (TextView) findViewByID(R.id.renovation);
			mPictureSize = (TextView) findViewByID(R.id.pictureSizeText);
			mRentMoney = (TextView) findViewByID(R.id.rentMoney);
			mHouseContact = (TextView) findViewByID(R.id.houseContact);
			mMoreInfo = (TextView) findViewByID(R.id.moreInfo);
		}

		/**
		 * Points mHouseInfo at the fragment's current model before every redraw.
		 */
		private void updateView(){
			mHouseInfo = mPublishRentHouseInfo;
		}
		
		private void updateHouseTypeView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
				mHouseType.setText(mHouseInfo.mPropertyTypeText);
			}
		}
		
		private void updatePlotView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
				mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName+"小区");
			}
		}
		
		private void updateHouseRoomTypeView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
				
				// Types other than "3" show floor/total floors, for example "…—南向5/18层". Type "3"
				// shows only the total from bsAllFloarId.
				if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
					mHouseRoomType.setText(
							mHouseInfo.mSimpleHouseRoomType.roomText + mHouseInfo.mSimpleHouseRoomType.hallText + mHouseInfo.mSimpleHouseRoomType.toiletText + mHouseInfo.mSimpleHouseRoomType.kitchenText+ mHouseInfo.mSimpleHouseRoomType.balconyText+"—"
									+ mHouseInfo.mSimpleHouseRoomType.buildingAreaText+"—"+mHouseInfo.mSimpleHouseRoomType.orientationText+"向"+mHouseInfo.mSimpleHouseRoomType.floarId+"/"+mHouseInfo.mSimpleHouseRoomType.allFloarId+"层");
				}else {
					mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText+mHouseInfo.mSimpleHouseRoomType.hallText + mHouseInfo.mSimpleHouseRoomType.toiletText + mHouseInfo.mSimpleHouseRoomType.kitchenText+ mHouseInfo.mSimpleHouseRoomType.balconyText+"—"
							+ mHouseInfo.mSimpleHouseRoomType.buildingAreaText+"—"+mHouseInfo.mSimpleHouseRoomType.orientationText+"向—共"+mHouseInfo.mSimpleHouseRoomType.bsAllFloarId+"层");
				}
			}
		}
		
		private void updateHousePictureView() {
			updateView();
			// Both an empty count and "0" clear the text and show the hint instead of "0 photos".
			if ((!EmptyUtil.isEmpty(mHouseInfo.mPictureSize)) && (!"0".equals(mHouseInfo.mPictureSize))) {
				mPictureSize.setText("已发布了"+mHouseInfo.mPictureSize+"张照片");
			}else {
				mPictureSize.setText(null);
				mPictureSize.setHint(getResources().getString(R.string.sell_house_photo_hint_text));
			}
		}
		
		private void updateRenovationView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
				mRenovation.setText(mHouseInfo.mRenovationText);
			}
		}
		
		private void updateRentMoneyView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
				mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney+"-"+mHouseInfo.mSimpleRentMoney.payTypeText);
			}
		}
		
		private void updateContactView() {
			updateView();
			if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
				mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + mHouseInfo.mSimpleHouseContact.contactSexText +"  "+ mHouseInfo.mSimpleHouseContact.contactPhone);
			}
		}
		
		/**
		 * Builds a space-separated summary from school, bus lines, chosen subway line names and
		 * facility names. The hint text appears when none are present.
		 */
		private void updateMoreInfoView() {
			updateView();
			StringBuilder moreInfo = new StringBuilder();
			moreInfo.delete(0, moreInfo.length());
			boolean flag = false;
			if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)){
				moreInfo.append(mPublishRentHouseInfo.mSchoolHouse+" ");
				flag = true;
			}
			if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)){
				moreInfo.append(mPublishRentHouseInfo.mBusLines+" ");
				flag = true;
			}
			// Each feature entry stores an index into mSubwayLineNames, so the names list must
			// still match the one the dialog was built from.
			if(mPublishRentHouseInfo.mFeatureCheckedList!=null&&mPublishRentHouseInfo.mFeatureCheckedList.size() != 0){
				for (int i=0;i<mPublishRentHouseInfo.mFeatureCheckedList.size();i++) {
					moreInfo.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index)+" ");
				}
				flag = true;
			}
			if(mPublishRentHouseInfo.mSupportingCheckedList!=null && mPublishRentHouseInfo.mSupportingCheckedList.size()!=0){
				for (int i=0;i<mPublishRentHouseInfo.mSupportingCheckedList.size();i++) {
					moreInfo.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name+" ");
				}
				flag = true;
			}
			
			if(flag){
				mMoreInfo.setText(moreInfo.toString());
			}else{
				mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
			}
		}
		
	}
	
	/**
	 * Defaults: mPictureSize "0", rent type "1", building type "3", resource type "0" (ordinary)
	 * and an empty pre-rent time. Object-valued fields stay null until their screen returns.
	 */
	private class PublishRentHouseInfo {
		private String mPropertyTypeId;//物业类型id
		private String mPropertyTypeText;//物业类型
		private SearchAutoCompleteInfo mSearchAutoCompleteInfo;//小区信息
		private SimpleHouseRoomType mSimpleHouseRoomType;//户型信息
		private String mRenovationId;//房屋装修情况id
		private String mRenovationText;//房屋装修情况
		private String mGuid;
		private String mPicType;
		private String mPicId;
		private String mPictureSize = "0";//发布房源的照片张数
		private SimpleRentMoney mSimpleRentMoney;//期望租金
		private SimpleHouseContact mSimpleHouseContact;//联系人信息
		private String mRentType = "1";//整租合租类型
		/**
		 * Ticked facilities. Each entry has its list index, name and the id from ConstantValues,
		 * and entries whose id is "0" are left out.
		 */
		private List<SimpleCheckboxInfo> mSupportingCheckedList;
		private String mRentHouseType = "3";//租房类型
		private String mHouseResourceType = "0";
		private String mPreRentHouseTime = "";//预租房时间 默认""
		private String mSchoolHouse;//临近学校
		private String mSubways;//临近地铁
		private String mBusLines;//公交
		/**
		 * Ticked subway lines. Each entry stores its index into the fragment's subway name and id
		 * lists.
		 */
		private List<SimpleCheckboxInfo> mFeatureCheckedList;
		
		/**
		 * Appends each ticked facility id followed by a comma, so ids 1 and 3 give "1,3,". The
		 * result is empty when the list is null or empty.
		 */
		private String getSupportingText(){
			String supportingId = "";
			if(mSupportingCheckedList!= null && mSupportingCheckedList.size()>0){
				for(int i=0;i<mSupportingCheckedList.size();i++){
					supportingId = supportingId+mSupportingCheckedList.get(i).id+",";
				}
				supportingId = (supportingId != null) ? supportingId.substring(0,supportingId.length()):"";
			}
			return supportingId;
		}
	}
	
	/**
	 * 选择房屋到期时间的对话框
	 *
	 */
	private class HouseDateWheelViewDialog {
		private FreeDialog mHouseMoreDialog;//日期选择对话框
		private TextView mDialogTitleText;
		private WheelView mYearWheelView;//年份
		private WheelView mMonthWheelView;//月份
		private WheelView mDayWheelView;//日
		private View mCancelBtn;//取消按钮
		private View mOkBtn;//确定按钮
		private Context mContext;//上下文
		private DateNumericAdapter mYearAdapter;//年
		private DateNumericAdapter mMonthAdapter;//月
		private DateNumericAdapter mDayAdapter;//日
		/**
		 * Wheel positions: year index 100 is the current year, and month and day are zero-based.
		 * These defaults are replaced whenever mCurrItem parses.
		 */
		private int mCurYear = 80;
		private int mCurMonth = 5;
		private int mCurDay = 14;
		private String mCurrItem;

		/**
		 * Seeds the selection with today's date in yyyy-MM-dd form. The wheels open on today until
		 * the user moves them.
		 */
		public HouseDateWheelViewDialog(Context context) {
			mContext = context;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String currentDate = formatter.format(curDate);//获取当前日期
			mCurrItem = currentDate;
		}
		
		/**
		 * Builds a new dialog on every show, so the wheels are set up again from the last
		 * mCurrItem.
		 */
		private void show(){
			initDialog();
		}
		
		/**
		 * initView runs from the dialog's onCreate, so the views are only looked up once the
		 * dialog is first shown.
		 */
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
			mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("房屋到期时间");
			initWheelViewData();
			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			mOkBtn.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Compares dates at day precision by formatting and re-parsing today. Today
					// itself passes, and any earlier date keeps the dialog open with a toast.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String str1 = sdf.format(new Date());
					Date d1;
					try {
						d1 = sdf.parse(str1);//现在系统时间
						Date d2 = sdf.parse(mCurrItem);//操作时间
						System.out.println(d1+":"+d1.getTime()+"****"+d2+":"+d2.getTime());
						if ((d1.getTime()-d2.getTime())>0) {
							Toast.makeText(mContext, "只能选发房当日之后的日期", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mHouseMoreDialog.dismiss();
					// Only a date that passed the check is stored as the pre-rent expiry. The
					// chosen value is echoed in a toast.
					mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
					Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
		 * Wires the three wheels to one listener, which recomputes the day range and mCurrItem on
		 * every change and redraws year and month so the centred text size updates.
		 */
		private void initWheelViewData() {
			mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
			mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
			mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);
			Calendar calendar = Calendar.getInstance();
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
					mYearAdapter.forceUpdate();
					mMonthAdapter.forceUpdate();
				}
			};
			int curYear = calendar.get(Calendar.YEAR);
			if((mCurrItem!= null) && (mCurrItem.contains("-"))){
				String[] yearMonthDay = mCurrItem.split("-");
				// Converts the year into an index on the wheel that starts at curYear − 100. The
				// current year maps to 100 and the next year to 101. Month and day are made
				// zero-based.
				mCurYear = 100-(curYear - Integer.parseInt(yearMonthDay[0]));
				mCurMonth = Integer.parseInt(yearMonthDay[1])-1;
				mCurDay = Integer.parseInt(yearMonthDay[2])-1;
			}
			// month
			mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
			mMonthWheelView.setViewAdapter(mMonthAdapter);
			mMonthWheelView.setCurrentItem(mCurMonth);
			mMonthWheelView.addChangingListener(listener);
			
			// year
			mYearAdapter = new DateNumericAdapter(mContext, curYear - 100,curYear+100, 80, mYearWheelView);
			mYearWheelView.setViewAdapter(mYearAdapter);
			mYearWheelView.setCurrentItem(mCurYear);
			mYearWheelView.addChangingListener(listener);
			// day
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.setCurrentItem(mCurDay);
			updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
			mDayWheelView.addChangingListener(listener);
		}

		/**
		 * Maps the year index back as currentYear + index − 100, works out the month's last day,
		 * rebuilds the day adapter, clamps the day, and writes mCurrItem as "y-m-d" without zero
		 * padding.
		 */
		private void updateDays(WheelView year, WheelView month, WheelView day) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) + year.getCurrentItem());
			calendar.set(Calendar.MONTH, month.getCurrentItem());
			int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays,calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
			day.setViewAdapter(mDayAdapter);
			// Keeps the day in range after a month change. For example, day index 30 (the 31st) in
			// a month of 30 days gives min(30, 31) = 30, which is index 29.
			int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
			day.setCurrentItem(curDay - 1, true);
			int years = calendar.get(Calendar.YEAR);
			// years is currentYear + year index, so subtracting 100 gives the year shown on the
			// wheel. Index 101 gives next year.
			mCurrItem = (years-100)+"-"+(month.getCurrentItem()+1)+"-"+(day.getCurrentItem()+1);
		}
		
		/**
		 * Wheel adapter that draws the entry at the wheel's current position at size 18 and all
		 * others at 12.
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {
			// Index of current item
			int currentItem;
			// Index of current value
			int currentValue;
			private WheelView mWheelView;

			/**
			 * 时间加载
			 */
			public DateNumericAdapter(Context context, int minValue,int maxValue, int current, WheelView wheelView) {
				super(context, minValue, maxValue);
				this.currentValue = current;
				setTextSize(24);
				this.mWheelView = wheelView;
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				view.setTypeface(Typeface.SANS_SERIF);
			}

			/**
			 * Records the last index whose text was requested before delegating.
			 */
			@Override
			public CharSequence getItemText(int index) {
				currentItem = index;
				return super.getItemText(index);
			}

			/**
			 * The size is decided when the item view is built. forceUpdate is what makes the sizes
			 * follow the wheel as it moves.
			 */
			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				View view = super.getItem(index, cachedView, parent);
				TextView txt = (TextView) view;
				int currentWheelItem = mWheelView.getCurrentItem();
				if (currentWheelItem == index) {
					txt.setTextSize(18);
				} else {
					txt.setTextSize(12);
				}
				return view;
			}

			/**
			 * Invalidates the adapter so the wheel redraws its items with new sizes.
			 */
			public void forceUpdate() {
				notifyDataInvalidatedEvent();
			}
		}
	}
	
	/**
	 * 
	 * 更多房源信息
	 * 包括 学校、地铁线路、周边配套设施等房源更多信息
	 */
	private class HouseMoreDialog {
		private FreeDialog mHouseMoreDialog;//更多房源信息对话框
		private TextView mDialogTitleText;//更多房源信息对话框标题
		private EditText mStudyHouseEdit;//临近学校
		private EditText mBusLinesEdit;//交通路线
		private GridView mSubwayGridView;//地铁线路
		private HouseMoreSubwayAdapter mSubwayAdapter;
		private List<SimpleCheckboxInfo> mFeaturesDataList;
		private GridView mSupportingGridView;//房屋配套设施
		private HouseMoreSupportingAdapter mSupportingAdapter;//房屋配套设施
		private List<SimpleCheckboxInfo> mSupportingDataList;
		private View mCancelBtn;//取消按钮
		private View mOkBtn;//确定
		private TextView mSubwayHint;
		//房屋配套设施列表对应的数据源
		private String[] mHouseSupportingDataArr = {"家电齐全", "可上网","可做饭", "可洗澡","空调房", "电视", "有暖气","有车位", "衣柜", "冰箱", "洗衣机", "微波炉"};
		private final Context mContext;
		
		public HouseMoreDialog(Context context) {
			mContext = context;
		}
		
		/**
		 * A new FreeDialog is created on each show, and initView fills it from onCreate.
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
		 * Rebuilds the list from the array with ids "1", "2", … in order. All flags start cleared,
		 * and putValues restores the saved ones.
		 */
		private void addData(String[] dataArr,List<SimpleCheckboxInfo> dataList) {
			dataList.clear();
			for (int i = 0; i < dataArr.length; i++) {
				SimpleCheckboxInfo s = new SimpleCheckboxInfo();
				s.id = (i+1)+"";
				s.name = dataArr[i];
				dataList.add(s);
			}
		}
		
		/**
		 * Same as addData but from the loaded subway names. The list stays empty when the names
		 * are null, for example after a failed load.
		 */
		private void addSubwayData(List<SimpleCheckboxInfo> dataList) {
			dataList.clear();
			for (int i = 0; null != mSubwayLineNames && i < mSubwayLineNames.size(); i++) {
				SimpleCheckboxInfo s = new SimpleCheckboxInfo();
				s.id = (i+1)+"";
				s.name = mSubwayLineNames.get(i);
				dataList.add(s);
			}
		}
		
		/**
		 * Rebuilds both checkbox lists from scratch, binds them to their grids and wires the
		 * buttons. The subway hint is only shown when lines were loaded.
		 */
		private void initView() {
			mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
			mDialogTitleText.setText("更多房源信息");
			mSubwayHint = (TextView) mHouseMoreDialog.findViewByID(R.id.subwayHint);
			if (EmptyUtil.isEmpty(mSubwayLines)) {
				mSubwayHint.setVisibility(View.GONE);
			} else {
				mSubwayHint.setVisibility(View.VISIBLE);
			}
			mStudyHouseEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.studyHouse);
			mBusLinesEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.busLines);
			if (mFeaturesDataList == null) {
				mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
			}
			if (mSupportingDataList == null) {
				mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
			}
			addData(mHouseSupportingDataArr, mSupportingDataList);
			addSubwayData(mFeaturesDataList);
			mSubwayGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.subwayGridView);
			mSubwayAdapter = new HouseMoreSubwayAdapter(mContext, mFeaturesDataList);
			mSubwayGridView.setAdapter(mSubwayAdapter);
			mSupportingGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.supportingGridView);
			mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
			mSupportingGridView.setAdapter(mSupportingAdapter);
			// Tapping a cell only flips its flag and redraws. The model is untouched until OK is
			// pressed.
			mSubwayGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mFeaturesDataList.get(position).flag){
						mFeaturesDataList.get(position).flag = false;
					}else{
						mFeaturesDataList.get(position).flag = true;
					}
					
					mSubwayAdapter.notifyDataSetChanged();
				}
			});
			mSupportingGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mSupportingDataList.get(position).flag){
						mSupportingDataList.get(position).flag = false;
					}else{
						mSupportingDataList.get(position).flag = true;
					}
					
					mSupportingAdapter.notifyDataSetChanged();
				}
			});
		
			mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
			mCancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHouseMoreDialog.dismiss();
				}
			});
			mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
			// Commits the selection. getMoreInfoChecked must run before getSubwayCheckValues
			// because the latter reads the feature list the former rebuilds.
			mOkBtn.setOnClickListener(new OnClickListener() {
				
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
		
		/**
		 * putValues must come after initDialog: it uses the edit texts and lists that initView
		 * creates while the dialog is shown.
		 */
		private void show(){
			initDialog();
			putValues();
		}
		
		/**
		 * Puts back the saved text and re-ticks the saved checkboxes by their stored indices into
		 * the freshly rebuilt lists.
		 */
		private void putValues(){
			mStudyHouseEdit.setText(mPublishRentHouseInfo.mSchoolHouse);
			mBusLinesEdit.setText(mPublishRentHouseInfo.mBusLines);
			if(mPublishRentHouseInfo.mFeatureCheckedList!=null){
				for (int i=0;i<mPublishRentHouseInfo.mFeatureCheckedList.size();i++) {
					if(mPublishRentHouseInfo.mFeatureCheckedList.get(i).flag){
						mFeaturesDataList.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index).flag = true;
					}
				}
				mSupportingAdapter.notifyDataSetChanged();
			}
			
			if(mPublishRentHouseInfo.mSupportingCheckedList!=null){
				for (int i=0;i<mPublishRentHouseInfo.mSupportingCheckedList.size();i++) {
					if(mPublishRentHouseInfo.mSupportingCheckedList.get(i).flag){
						mSupportingDataList.get(mPublishRentHouseInfo.mSupportingCheckedList.get(i).index).flag = true;
					}
				}
				mSupportingAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Empties or creates both saved lists, then copies every flagged row with its index. The
		 * subway rows need nothing more, while each facility row also gets its server id.
		 */
		private void getMoreInfoChecked(){
			if(mPublishRentHouseInfo.mFeatureCheckedList==null){
				mPublishRentHouseInfo.mFeatureCheckedList  = new ArrayList<SimpleCheckboxInfo>();
			}else{
				mPublishRentHouseInfo.mFeatureCheckedList.clear();
			}
			
			if(mPublishRentHouseInfo.mSupportingCheckedList==null){
				mPublishRentHouseInfo.mSupportingCheckedList  = new ArrayList<SimpleCheckboxInfo>();
			}else{
				mPublishRentHouseInfo.mSupportingCheckedList.clear();
			}
			for (int i=0;i<mSubwayAdapter.getCount();i++) {
				if(mFeaturesDataList.get(i).flag){
					SimpleCheckboxInfo ch = new SimpleCheckboxInfo(); 
					ch.index = i;
					ch.name = mFeaturesDataList.get(i).name;
					ch.flag = true;
					mPublishRentHouseInfo.mFeatureCheckedList.add(ch);
				}
			}
			
			for (int i=0;i<mSupportingAdapter.getCount();i++) {
				if(mSupportingDataList.get(i).flag){
					SimpleCheckboxInfo ch = new SimpleCheckboxInfo(); 
					ch.index = i;
					ch.id = ConstantValues.getSupportingId(mSupportingDataList.get(i).name)+"";
					ch.name = mSupportingDataList.get(i).name;
					ch.flag = true;
					// Facilities for which ConstantValues returns 0 are not kept.
					if(!"0".equals(ch.id)){
						mPublishRentHouseInfo.mSupportingCheckedList.add(ch);
					}
				}
			}	
		}
		
		/**
		 * Joins the selected subway line ids with commas and drops the last one, e.g. "3,7"; with
		 * no selection mSubways is cleared.
		 */
		private void getSubwayCheckValues(){
			StringBuilder builder = new StringBuilder();
			if(mPublishRentHouseInfo
					.mFeatureCheckedList!=null
					&& mPublishRentHouseInfo.mFeatureCheckedList.size()!=0){
				for(int i=0;i<mPublishRentHouseInfo.mFeatureCheckedList.size();i++){
					builder.append(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index)+",");
				}
			}
			int length = builder.toString().length();
			if(length >0){
				mPublishRentHouseInfo.mSubways = builder.toString().substring(0, length-1);
			}else{
				mPublishRentHouseInfo.mSubways = null;
			}
		}
	}
	
	/**
	 * Wheel dialog with three renovation levels. The chosen label and its id are saved into the
	 * model.
	 */
	private class RenovationDialog {
		private final String[] mDataArr = {"无装修", "简装修", "精装修"};
		private final Context mContext;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		
		private OnWheelViewDialogListener mListener = new OnWheelViewDialogListener() {
			
			@Override
			public void onWheelViewOk(int index, String value) {
				// Stores the id mapped from the label, so "精装修" is sent as "4" and not as its
				// index 2.
				mPublishRentHouseInfo.mRenovationId = getRenovationId(mDataArr[index]) + "";
				mPublishRentHouseInfo.mRenovationText = mDataArr[index];
				mPublishRentHouseInfoView.updateRenovationView();
			}
			
			@Override
			public void onWheelViewCancel() {
			}
		};
		
		
		public RenovationDialog(Context context) {
			mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150 * 1.0f));
		}
		
		/**
		 * The listener and title are set after show on each call.
		 */
		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
		}
		
		/**
		 * Maps the labels to ids 1, 2 and 4. Unknown text falls back to 1.
		 */
		private int getRenovationId(String text) {
			int id = 1;
			
			if ("无装修".equals(text)) {
				id = 1;
			}else if ("简装修".equals(text)) {
				id = 2;
			}else if ("精装修".equals(text)) {
				id = 4;
			}
			return id;
		}
		
	}
	
	/**
	 * Wheel dialog for the property type. A pick sets the type id and flag, decides which
	 * rent-type rows are visible, and clears the choices that depend on the type.
	 */
	private class HouseTypeDialog {
		private final String[] mDataArr = {"住宅", "公寓"};
		private final Context mContext;
		private SimpleWheelViewDialog mSimpleWheelViewDialog;
		
		private OnWheelViewDialogListener mListener = new OnWheelViewDialogListener() {
			
			@Override
			public void onWheelViewOk(int index, String value) {
				// Index 0 (住宅) becomes id "1" and index 1 (公寓) becomes "2". The same number goes
				// into mHouseTypeFlag.
				mPublishRentHouseInfo.mPropertyTypeId = (index+1)+"";
				mPublishRentHouseInfo.mPropertyTypeText = mDataArr[index];
				mHouseTypeFlag = index+1;
				mPublishRentHouseInfoView.updateHouseTypeView();
				//如果已经有户型信息，则重置其中的房源类型
				if (null != mPublishRentHouseInfo.mSimpleHouseRoomType) {
					mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
					mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
				}
				//index:0 - 代表住宅
				//index:1 - 代表公寓  
				if (index == 1 || index == 2) {
					// The second entry hides the whole/shared rent choice and the first shows it.
					// The building-type row below is shown for both entries this wheel offers.
					mRentTypeContainer.setVisibility(View.GONE);
				}else {
					mRentTypeContainer.setVisibility(View.VISIBLE);
				}
				if (index == 2) {
					mRentHouseType.setVisibility(View.GONE);
				}else {
					mRentHouseType.setVisibility(View.VISIBLE);
				}
				//更多房源信息进行清除
				clearHouseMoreInfo();
				//房屋户型进行清除
				clearHouseRoomInfo();
			}

			@Override
			public void onWheelViewCancel() {
				
			}
		};
		
		
		public HouseTypeDialog(Context context) {
			mContext = context;
			mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150 * 1.0f));
		}
		
		private void show() {
			mSimpleWheelViewDialog.show();
			mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
			mSimpleWheelViewDialog.setWheelViewTitle("选择物业类型");
		}
		
		/**
		 * Drops the ticked subway lines and facilities and the subway id string, then redraws the
		 * summary. School and bus text are kept.
		 */
		private void clearHouseMoreInfo() {
			if (null != mPublishRentHouseInfo.mFeatureCheckedList) {
				mPublishRentHouseInfo.mFeatureCheckedList.clear();
			}
			mPublishRentHouseInfo.mSubways = null;
			if (null != mPublishRentHouseInfo.mSupportingCheckedList) {
				mPublishRentHouseInfo.mSupportingCheckedList.clear();
			}
			mPublishRentHouseInfoView.updateMoreInfoView();
		}
		
		/**
		 * The room type depends on the property type, so it is discarded with a toast and its row
		 * is blanked. Nothing happens when none was chosen yet.
		 */
		private void clearHouseRoomInfo() {
			if (null != mPublishRentHouseInfo.mSimpleHouseRoomType) {
				ToastUtil.showShort("请重新选择房屋信息");
				mPublishRentHouseInfo.mSimpleHouseRoomType = null;
				mPublishRentHouseInfoView.mHouseRoomType.setText("");
			}
		}
	}
	
	/**
	 * Draws each subway line as a checkbox cell whose background reflects the item's flag, not the
	 * CheckBox's own checked state.
	 */
	private class HouseMoreSubwayAdapter extends BaseAdapter {
		class ViewHolder {
			private CheckBox mBox;
		}
		
		private Context mContext;
		private List<SimpleCheckboxInfo> mDataList;
		
		public HouseMoreSubwayAdapter(Context context,List<SimpleCheckboxInfo> list) {
			mContext = context;
			mDataList = list;
		}
		
		@Override
		public int getCount() {
			return null != mDataList ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate((R.layout.house_more_gridview_item), null);
				holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
				// The holder is stored under the grid's id as a tag key, which keeps it apart from
				// any other tag on the view.
				convertView.setTag(R.id.subwayGridView, holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.id.subwayGridView);
			}
			holder.mBox.setText(mDataList.get(position).name);
			if(mDataList.get(position).flag){
				holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
			}else{
				holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
			}
			return convertView;
		}	
	}
	
	private class HouseMoreSupportingAdapter extends BaseAdapter {
		private Context mContext;
		private List<SimpleCheckboxInfo> mDataList;
		

		public HouseMoreSupportingAdapter(Context context,List<SimpleCheckboxInfo> list) {
			mContext = context;
			mDataList = list;
		}
		
		@Override
		public int getCount() {
			return null != mDataList ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate((R.layout.house_more_gridview_item), null);
				holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
				convertView.setTag(R.id.supportingGridView, holder);
			}else {
				holder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
			}
			holder.mBox.setText(mDataList.get(position).name);
			if(mDataList.get(position).flag){
				holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
			}else{
				holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
			}
			return convertView;
		}
		  
		class ViewHolder {
			private CheckBox mBox;
		}
	}
	
	/**
	 * Copies the array into a new mutable list for the wheel dialogs.
	 */
	public List<String> addDataList(String[]dataArr){
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < dataArr.length; i++) {
			dataList.add(dataArr[i]);
		}
		return dataList;
	}
	
	/**
	 * Loads the city's subway lines once, behind a blocking progress dialog with cancel and retry.
	 * A successful result is cached, and listener calls reach the caller through
	 * OnSubwayLineLoadListener.
	 */
	private static class SubwayLineLoader extends UiCallback<SubWayLineStationQuery> implements Available {
		private List<CityBusiness> mSubwayLines;private List<String> mSubwayLinesName;private List<Integer> mSubwayLinesId;//更多房源信息中的地铁线路信息
		
		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private final String mCityName;
		private WeakReference<SupportActivity> mActivityRef;
		private OnSubwayLineLoadListener mPreLoadListener;
		private WeakReference<TextView> mDialogText;//弹出转圈时的文字描述
		private WeakReference<View> mDialogBtnRetry;//弹出转圈时的重试按钮
		
		public SubwayLineLoader(SupportActivity activity, String cityName) {
			setFlagShow(7);
			mActivityRef = new WeakReference<SupportActivity>(activity);
			mCityName= cityName;
		}
		
		/**
		 * Three cases: a call while a load is running throws, a call after a successful load
		 * answers at once from the cache, and any other call records the listener and starts
		 * loading.
		 */
		public void loadSubwayLines(OnSubwayLineLoadListener listener) {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("区域加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					listener.onSubwayLineLoad(mSubwayLines,mSubwayLinesName,mSubwayLinesId, true);
					return;
				}
				mPreLoadListener = listener;
				mIsLoading = true;
			}
			load();
		}
		
		public static interface OnSubwayLineLoadListener {
			void onSubwayLineLoad(List<CityBusiness> subwayLines,List<String> subwayLinesName,List<Integer> subwayLinesId, boolean success);
		}
		
		/**
		 * Must only be called while loading, or it throws. It stores the result and rebuilds the
		 * name and id lists in the same order as the lines, then dismisses the dialog and notifies
		 * the listener.
		 */
		private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
			final Dialog dialog;
			OnSubwayLineLoadListener listener;
			// The dialog and listener are swapped out under the lock, and the dismiss and callback
			// happen after it. mDialog becomes null here, which also makes isAvailable false.
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				mSubwayLines = subwayLines;
				if(null!=subwayLines){
					mSubwayLinesName = new ArrayList<String>(subwayLines.size());
					mSubwayLinesId = new ArrayList<Integer>(subwayLines.size());
					for(CityBusiness ci : subwayLines){
						mSubwayLinesName.add(ci.name);
						mSubwayLinesId.add(Integer.valueOf(ci.id));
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
			listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName,mSubwayLinesId,success);
		}

		/**
		 * The query starts from the dialog's onCreate, after the retry button and text views
		 * exist, because startLoadSubwayLines reads them.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(),R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
					TextView dialogText = (TextView) findViewByID(R.id.text);
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					SubwayLineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					SubwayLineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点取消按钮的时候，没有结果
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
			// Back and outside taps are blocked. Only the cancel button, through cancel(), or a
			// finished query ends the dialog.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			// Cancelling ends the load as a failure with no lines. The caller still gets its
			// callback, and the next request loads again.
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 对话框取消时，没有结果
					notifyLoadEnd(null, false);
				}
			});
			mDialog.show();
		}
		
		/**
		 * Hides the retry button on every attempt. onShowEnd shows it again after a network error.
		 */
		private void startLoadSubwayLines() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SubWayLineStationQueryApi res = new SubWayLineStationQueryApi(this);
			res.setCityName(mCityName);
			res.execute(this);
		}

		/**
		 * Reports availability only while the activity is alive and a load dialog exists.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivityRef.get();
			return null != activity && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SubWayLineStationQuery> response, Exception exception, SARespFrom from) {
			// Network errors keep the dialog open with retry and do not end the load. Any other
			// outcome ends it, and it succeeds only when there was no exception.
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
				List<CityBusiness> subwayLines = null;
				if (null != response) {
					Entity<SubWayLineStationQuery> entity = response
							.getEntity();
					if (null != entity) {
						SubWayLineStationQuery result = entity.result;
						if (null != result) {
							subwayLines = result.list;
						}
					}
				}
				// A response without an entity or result still counts as success when no exception
				// was raised, with null lines.
				notifyLoadEnd(subwayLines, null == exception);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SubWayLineStationQuery> response, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在加载...");
			} else {
				Logx.e("SubwayLineLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SubWayLineStationQuery> response, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int progress = progressInfo.getProgressPercentInt();
				// A progress of 0 leaves the "loading" text unchanged.
				if (progress > 0) {
					textView.setText("正在加载..." + progress + '%');
				}
			} else {
				Logx.e("SubwayLineLoader onShowProgress textView is null");
			}
		}
	}
}
