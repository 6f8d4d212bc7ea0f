/*
 * Lets the user edit an existing rental listing, identified by the house id that open puts in the
 * intent. On start, HouseDataLoader fetches the house through HouseDetailPreApi while a blocking
 * dialog is shown. putValues then copies the result into the shared PublishRentHouseInfo object
 * and sets the radio buttons, and showValues renders it. Picker activities and wheel or grid
 * dialogs each replace one part of that object and refresh the matching row through
 * PublishRentHouseInfoView. publishHouse validates the object and sends it with
 * UpdateHouseResourceApi, and PublishRentHouseApiCallback reports progress and finishes the screen
 * on success.
 */
package com.quavozo.app.ui;

import android.app.Activity;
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
 * Must be started through open so the house id extra is present; without it onCreateSupport only
 * shows a toast, no data is loaded and every form field stays empty.
 */
public class DongDongPublishRentHouseEditActivity extends SupportActivity {

    private Context mContext;
    private SupportBar mSupportBar;

    /**
     * One-based property type: 1, 2 or 3 from HouseTypeDialog, or the parsed propertyType of a
     * loaded house. It is passed to HouseRoomTypeActivity, and putValues uses it to decide which
     * optional rows are visible.
     */
    private int mHouseTypeFlag;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Labels for the supporting-facility grid. HouseMoreDialog numbers them 1 to 12 by position,
     * but the IDs sent to the server come from ConstantValues.getSupportingId, looked up by label.
     */
    private String[] mHouseSupportingDataArr = {"家电齐全", "可上网", "可做饭", "可洗澡",
            "有空调", "电视", "有暖气", "有车位", "衣柜", "冰箱", "洗衣机", "微波炉"};

    private RadioGroup mRentTypeRadioGroup;
    private RadioButton mRentTypeRadioBtn1;
    private RadioButton mRentTypeRadioBtn2;

    private RadioGroup mHouseResourceTypeRadioGroup;
    private RadioButton mHouseResourceTypeRadioBtn1;
    private RadioButton mHouseResourceTypeRadioBtn2;

    private RadioGroup mRentHouseTypeRadioGroup;
    private RadioButton mRentHouseTypeRadioBtn1;
    private RadioButton mRentHouseTypeRadioBtn2;

    private CheckBox mOpenIm;
    private CheckBox mOpenPhone;
    private CheckBox mOpenAssistant;

    /**
     * Request codes matched in onActivityResult; each picker screen returns its data under its own
     * code.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_CONTACT = 5;
    private static final int REQUEST_CODE_RENT_MONEY = 6;

    private View mHouseType;
    private View mPlotSelector;
    private View mHouseRoomType;
    private View mRenovation;
    private View mHousePhoto;
    private View mRentMoney;
    private View mContactDetail;
    private View mMoreDetail;

    /**
     * Built once in onCreateSupport and reused for every click; HouseMoreDialog and
     * HouseDateWheelViewDialog still rebuild their inner FreeDialog on each show.
     */
    private RenovationDialog mRenovationDialog;
    private HouseTypeDialog mHouseTypeDialog;
    private HouseMoreDialog mHouseMoreDialog;

    private View mPublishBtn;
    private TextView mPublishText;

    /**
     * Shared by all click handlers; each handler assigns a new Intent before starting its picker.
     */
    private Intent mIntent;

    /**
     * Identity token of the newest update request. PublishRentHouseApiAvailable overwrites it on
     * each publish, so callbacks of earlier requests report themselves unavailable.
     */
    private Object mPublishRentHouseTag;
    /**
     * The one in-memory copy of the form. Loading, pickers, dialogs and publishHouse all read and
     * write this object, and PublishRentHouseInfoView only renders from it.
     */
    private PublishRentHouseInfo mPublishRentHouseInfo;
    private String mHouseId;
    /**
     * Filled together with mSubwaysIds by the subway loader callback. Position i in both lists
     * refers to the same line, and the indexes saved in mFeatureCheckedList point into both.
     */
    private List<String> mSubwayLineNames;
    private PublishRentHouseInfoView mPublishRentHouseInfoView;
    private LinearLayout mRentTypeContainer;
    private LinearLayout mRentHouseType;
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    /**
     * Stays null until the first load that returns a non-empty list; the more-info click uses null
     * to decide whether to load before showing the dialog.
     */
    private List<CityBusiness> mSubwayLines;
    private SubwayLineLoader mSubwayLineLoader;
    private List<Integer> mSubwaysIds;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_dongdong_publish_rent_house);
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_dongdong_publish_title));

        mPublishRentHouseInfo = new PublishRentHouseInfo();
        mPublishRentHouseInfoView = new PublishRentHouseInfoView(this);

        // Both optional rows start hidden; putValues or HouseTypeDialog reveal them depending on
        // the property type.
        mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
        mRentTypeContainer.setVisibility(View.GONE);

        mRentHouseType = (LinearLayout) findViewByID(R.id.rentHouseType);
        mRentHouseType.setVisibility(View.GONE);

        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);

        mHouseType = findViewById(R.id.houseTypeLayout);
        mHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHouseTypeDialog != null) {
                    mHouseTypeDialog.show();
                }
            }
        });

        mPlotSelector = findViewById(R.id.plotLayout);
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
                // Room-type editing is blocked until a property type is chosen or loaded, because
                // mHouseTypeFlag is passed to the picker and decides its contents.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
                // The current room type is handed over through the shared MainData temp store
                // bound to this intent, not as an extra. The edited one comes back under the key
                // "room_type_info", which onActivityResult reads.
                mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mPublishRentHouseInfo.mSimpleHouseRoomType);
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
                mIntent = new Intent(mContext, PictureListActivity.class);
                // The guid is passed only when known; before loading has filled mGuid the picture
                // screen gets no guid extra.
                if(!EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                    mIntent.putExtra("extra_guid", mPublishRentHouseInfo.mGuid);
                }
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });

        mRentMoney = findViewById(R.id.rentMoneyLayout);
        mRentMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, RentMoneyActivity.class);
                mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit", mPublishRentHouseInfo.mSimpleRentMoney);
                startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
            }
        });

        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mPublishRentHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });

        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same type check as the room picker. Subway lines are then loaded once per
                // activity through SubwayLineLoader; later clicks reuse the stored lists and open
                // the dialog directly.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择房屋类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mSubwayLines == null) {
                    mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                        @Override
                        public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwaysIds, boolean success) {
                            // A successful load with an empty list is treated as failure here, so
                            // the dialog never opens without subway entries. mSubwayLines then
                            // stays null, and the next click calls the loader again, which replays
                            // its cached result at once.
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

        mRentTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentTypeRadioGroup);
        mRentTypeRadioBtn1 = (RadioButton) findViewByID(mRentTypeRadioGroup, R.id.radioBtn1);
        mRentTypeRadioBtn2 = (RadioButton) findViewByID(mRentTypeRadioGroup, R.id.radioBtn2);

        mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a rent type code. The code is sent only while
                // mRentTypeContainer is visible; otherwise publishHouse sends "1".
                switch (checkedId) {
                    case R.id.radioBtn1: {
                        mPublishRentHouseInfo.mRentType = "1";
                    }
                    break;
                    case R.id.radioBtn2: {
                        mPublishRentHouseInfo.mRentType = "2";
                    }
                    break;
                    case R.id.radioBtn3: {
                        mPublishRentHouseInfo.mRentType = "3";
                    }
                    break;
                }
            }
        });

        mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
        mHouseResourceTypeRadioBtn1 = (RadioButton) findViewByID(R.id.houseRadioBtn1);
        mHouseResourceTypeRadioBtn2 = (RadioButton) findViewByID(R.id.houseRadioBtn2);

        mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The second button records "1" and opens the expiry-date wheel. Because putValues
                // checks one of these buttons according to the loaded preRentTag, loading can also
                // fire this listener and open the dialog.
                switch (checkedId) {
                    case R.id.houseRadioBtn1: {
                        mPublishRentHouseInfo.mHouseResourceType = "0";
                    }
                    break;
                    case R.id.houseRadioBtn2: {
                        mPublishRentHouseInfo.mHouseResourceType = "1";
                        mHouseDateWheelViewDialog.show();
                    }
                    break;
                }
            }
        });

        mRentHouseTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentHouseTypeRadioGroup);
        mRentHouseTypeRadioBtn1 = (RadioButton) findViewByID(mRentHouseTypeRadioGroup, R.id.radioHouseTypeBtn1);
        mRentHouseTypeRadioBtn2 = (RadioButton) findViewByID(mRentHouseTypeRadioGroup, R.id.radioHouseTypeBtn2);

        mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Codes "3" and "5" match those putValues reads back from buildingType; they are
                // sent as the building type only while mRentHouseType is visible.
                switch (checkedId) {
                    case R.id.radioHouseTypeBtn1: {
                        mPublishRentHouseInfo.mRentHouseType = "3";
                    }
                    break;
                    case R.id.radioHouseTypeBtn2: {
                        mPublishRentHouseInfo.mRentHouseType = "5";
                    }
                    break;
                }
            }
        });

        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        // The shared publish layout is relabelled for editing; PublishRentHouseApiCallback later
        // replaces this text with progress and result messages.
        mPublishText.setText("修改");
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHouse();
            }
        });

        mOpenIm = (CheckBox) findViewByID(R.id.openIm);
        mOpenPhone = (CheckBox) findViewByID(R.id.openPhone);
        mOpenAssistant = (CheckBox) findViewByID(R.id.openAssistant);

        // Loading runs only with a non-empty id. The loader keeps a modal dialog up until the
        // house detail arrives or the user cancels, which closes the screen.
        mHouseId = getIntent().getStringExtra(INTENT_EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID);
        if(!EmptyUtil.isEmpty(mHouseId)) {
            new HouseDataLoader(this, mHouseId).execute();
        } else {
            Toast.makeText(mContext, "房源编号获取失败", Toast.LENGTH_SHORT).show();
        }

        // Created last but used only from the more-info click, so it exists before any click can
        // happen; the city name is fixed when the loader is created.
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
    }

    private static final String INTENT_EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID = "extra_publish_rent_house_edit_house_id";
    /**
     * Entry point. It puts the house id under the private extra key that onCreateSupport reads.
     */
    public static void open(Context context, String houseId) {
        Intent intent = new Intent(context, DongDongPublishRentHouseEditActivity.class);
        intent.putExtra(INTENT_EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID, houseId);
        context.startActivity(intent);
    }

    /**
     * Checks the form in a fixed order and toasts only the first missing item. When the checks
     * pass it disables the button; PublishRentHouseApiCallback re-enables it on failure or
     * finishes the activity on success.
     */
    private void publishHouse() {
        if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
            showToast("请选择房屋类型");
        } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
            showToast("请选择房源所在小区");
        } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
            showToast("请填写房屋户型信息");
        } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
            showToast("请填写联系人信息");
        } else if (!mOpenPhone.isChecked() && !mOpenAssistant.isChecked()) {
            showToast("请至少选择一种联系方式");
        } else {
            mPublishBtn.setEnabled(false);
            mPublishText.setText("正在发布...");
            String userId = mData.getUserData().getLoginUser(true).userId;
            // Creating PublishRentHouseApiAvailable also stamps a fresh tag on this activity, so
            // only the newest request's callbacks stay available.
            UpdateHouseResourceApi api = new UpdateHouseResourceApi(new PublishRentHouseApiAvailable(this));

            api.setUserId(userId);
            api.setType("0");

            api.setPropertyType(mPublishRentHouseInfo.mPropertyTypeId);
            api.setHouseId(mPublishRentHouseInfo.mHouseId);
            api.setAddress(mPublishRentHouseInfo.mSearchAutoCompleteInfo.address);
            api.setBusinessId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId);
            api.setBusinessName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
            api.setCityId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId);
            api.setCityName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName);
            api.setDistrictId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId);
            api.setDistrictName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
            api.setVillageId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId);
            api.setVillageName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName);
            api.setRoom(mPublishRentHouseInfo.mSimpleHouseRoomType.roomId);
            api.setHall(mPublishRentHouseInfo.mSimpleHouseRoomType.hallId);
            api.setToilet(mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId);
            api.setKitchen(mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId);
            api.setBalcony(mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId);
            api.setBuildingArea(mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId);
            api.setOrientation(mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId);
            api.setFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.floarId);

            // For property type "3" the total floor count comes from the bs field, matching the
            // text built in updateHouseRoomTypeView. putValues fills both fields from the same
            // allFloar value.
            if ("3".equals(mPublishRentHouseInfo.mPropertyTypeId)) {
                api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
            } else {
                api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);
            }

            api.setRenovation(mPublishRentHouseInfo.mRenovationId);
            // mSimpleRentMoney must be non-null here; putValues or the rent money picker result
            // sets it.
            api.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
            api.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
            api.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
            // Viewing hours are sent as start and stop IDs joined by a dash, so the defaults "9"
            // and "23" become "9-23"; putValues splits the same format when loading.
            api.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-" + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);
            api.setGuid(mPublishRentHouseInfo.mGuid);
            api.setPicType(mPublishRentHouseInfo.mPicType);
            api.setPicId(mPublishRentHouseInfo.mPicId);
            // Sets features from the IDs in the checked list first; the tag block below can
            // replace this value.
            api.setFeatures(mPublishRentHouseInfo.getFeatrueText());
            api.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());

            // The rent type row is shown only for property type 1, so for other types "1" is sent
            // whatever the radio group holds.
            if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
                api.setRentType(mPublishRentHouseInfo.mRentType);
            } else {
                api.setRentType("1");
            }

            if (mRentHouseType.getVisibility() == View.VISIBLE) {
                api.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
            }

            api.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);

            if (mOpenIm.isChecked()) {
                api.setChatWithIM("1");
            } else {
                api.setChatWithIM("0");
            }

            if (mOpenPhone.isChecked()) {
                api.setChatWithMobile("1");
            } else {
                api.setChatWithMobile("0");
            }

            if (mOpenAssistant.isChecked()) {
                api.setChatWithAssistant("1");
            } else {
                api.setChatWithAssistant("0");
            }

            // Builds a tag list from the free-text and subway fields: each non-empty field appends
            // its code and a comma. For example, with schools and bus lines set and no subways the
            // builder holds "55,61,", which is trimmed to "55,61". If all three fields are empty
            // the builder stays empty and the earlier setFeatures value is kept.
            StringBuilder builder = new StringBuilder();
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                builder.append("55,");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSubways)) {
                builder.append("48,");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                builder.append("61,");
            }

            if (builder.toString().length() > 1) {
                api.setFeatures(builder.toString().substring(0, builder.toString().length() - 1)); //去掉字符串的最后一位字符
            }

            api.setSchools(mPublishRentHouseInfo.mSchoolHouse);
            api.setSubways(mPublishRentHouseInfo.mSubways);
            api.setBusLines(mPublishRentHouseInfo.mBusLines);

            api.setIsSVip("1");
            api.execute(new PublishRentHouseApiCallback(this));
        }
    }

    /**
     * Empty messages are ignored, so callers may pass an empty string without showing a blank
     * toast.
     */
    private void showToast(String message) {
        if (!EmptyUtil.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch accepts only RESULT_OK with data. It takes the edited object from the temp
        // store under its result key, replaces the matching field of mPublishRentHouseInfo and
        // refreshes only that row; a null object leaves the old value in place.
        if (requestCode == REQUEST_CODE_PLOT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SearchAutoCompleteInfo searchAutoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                if (searchAutoCompleteInfo != null) {
                    mPublishRentHouseInfo.mSearchAutoCompleteInfo = searchAutoCompleteInfo;
                    mPublishRentHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each extra overrides the stored value only when it is non-empty, so a picture
                // screen that returns no guid keeps the loaded one.
                String guid = data.getStringExtra("extra_guid");
                String pictrueType = data.getStringExtra("extra_pictrue_type");
                String pictrueId = data.getStringExtra("extra_pictrue_id");
                String pictureSize = data.getStringExtra("extra_picture_list_size");
                if (!EmptyUtil.isEmpty(guid)) mPublishRentHouseInfo.mGuid = guid;
                if (!EmptyUtil.isEmpty(pictrueType)) mPublishRentHouseInfo.mPicType = pictrueType;
                if (!EmptyUtil.isEmpty(pictrueId)) mPublishRentHouseInfo.mPicId = pictrueId;
                if (!EmptyUtil.isEmpty(pictureSize)) {
                    mPublishRentHouseInfo.mPictureSize = pictureSize;
                    System.out.println(pictureSize + "---");
                }
                mPublishRentHouseInfoView.updateHousePictureView();
            }
        } else if (requestCode == REQUEST_CODE_RENT_MONEY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data, "rent_money_info");
                if (simpleRentMoney != null) {
                    mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
                    mPublishRentHouseInfoView.updateRentMoneyView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data, "contact_info");
                if (simpleHouseContact != null) {
                    mPublishRentHouseInfo.mSimpleHouseContact = simpleHouseContact;
                    mPublishRentHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data, "room_type_info");
                if (simpleHouseRoomType != null) {
                    mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
                    mPublishRentHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else {
            // Any other request code falls through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the labels into a new list in array order, in the form the wheel dialogs expect.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Refreshes the property, plot, room, renovation, contact and rent rows from
     * mPublishRentHouseInfo, so it must run after putValues has filled that object.
     */
    private void showValues(House house) {
        mPublishRentHouseInfoView.updatePropertyTypeView();
        mPublishRentHouseInfoView.updatePlotView();
        mPublishRentHouseInfoView.updateHouseRoomTypeView();
        mPublishRentHouseInfoView.updateRenovationView();
        mPublishRentHouseInfoView.updatePropertyTypeView();
        mPublishRentHouseInfoView.updateContactView();
        mPublishRentHouseInfoView.updateRentMoneyView();
    }

    /**
     * Copies a loaded house into mPublishRentHouseInfo and sets the radio buttons and checkboxes
     * to match it. A null house or an empty houseId changes nothing, and publishHouse then stops
     * at the property type check.
     */
    private void putValues(House house) {
        if (house == null) {
            System.out.print(house + "--///");
        } else if (EmptyUtil.isEmpty(house.houseId)) {
            Logx.e("update PublishHouse: houseId is null.");
        } else {
            mPublishRentHouseInfo.mHouseId = house.houseId;
            mPublishRentHouseInfo.mGuid = house.guid;

            if ("1".equals(house.preRentTag)) {
                mHouseResourceTypeRadioBtn2.setChecked(true);
            } else {
                mHouseResourceTypeRadioBtn1.setChecked(true);
            }

            // propertyType must be integer text. Integer.parseInt throws NumberFormatException
            // otherwise, and that happens inside the loader's onShowEnd.
            mHouseTypeFlag = Integer.parseInt(house.propertyType);
            mPublishRentHouseInfo.mPropertyTypeId = house.propertyType;
            mPublishRentHouseInfo.mPropertyTypeText = ConstantValues.getpropertyTypeStr(Integer.parseInt(house.propertyType));

            // An existing holder object is reused and overwritten field by field; a new one is
            // created only if none was set yet.
            if (mPublishRentHouseInfo.mSearchAutoCompleteInfo == null) {
                mPublishRentHouseInfo.mSearchAutoCompleteInfo = new SearchAutoCompleteInfo();
            }
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.address = house.address;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId = house.businessId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName = house.businessName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId = house.cityId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName = house.cityName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId = house.districtId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName = house.districtName;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId = house.villageId;
            mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName = house.villageName;

            if (mPublishRentHouseInfo.mSimpleHouseRoomType == null) {
                mPublishRentHouseInfo.mSimpleHouseRoomType = new SimpleHouseRoomType();
            }
            mPublishRentHouseInfo.mSimpleHouseRoomType.roomId = house.room;
            // Display texts are built by appending a unit character to each raw count, so the room
            // count "2" becomes "2" followed by the room unit.
            mPublishRentHouseInfo.mSimpleHouseRoomType.roomText = house.room + "室";
            mPublishRentHouseInfo.mSimpleHouseRoomType.hallId = house.hall;
            mPublishRentHouseInfo.mSimpleHouseRoomType.hallText = house.hall + "厅";
            mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId = house.toilet;
            mPublishRentHouseInfo.mSimpleHouseRoomType.toiletText = house.toilet + "卫";
            mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId = house.kitchen;
            mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenText = house.kitchen + "厨";
            mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId = house.balcony;
            mPublishRentHouseInfo.mSimpleHouseRoomType.balconyText = house.balcony + "阳台";
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId = house.buildingArea;
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaText = house.buildingArea + "平米";
            mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId = house.orientation;
            mPublishRentHouseInfo.mSimpleHouseRoomType.orientationText = ConstantValues.getOrientation(house.orientation);
            mPublishRentHouseInfo.mSimpleHouseRoomType.floarId = house.floar;
            mPublishRentHouseInfo.mSimpleHouseRoomType.floarText = house.floar + "层";
            mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId = house.allFloar;
            mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarText = house.allFloar + "层";
            // The regular and bs total-floor fields both get allFloar, so whichever one
            // publishHouse picks by property type holds the loaded value.
            mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId = house.allFloar;
            mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarText = house.allFloar + "层";
            mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = house.houseId;
            if (!EmptyUtil.isEmpty(house.houseType)) {
                // getHouseTypeText must return text with a comma. The part after the first comma
                // is shown, and text without a comma makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = ConstantValues.getHouseTypeText(house.propertyType, house.houseType).split(",")[1];
            }
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeId = house.buildingType;
            mPublishRentHouseInfo.mSimpleHouseRoomType.buildingTypeText = HouseUtil.getTip7(house);

            mPublishRentHouseInfo.mRenovationId = house.renovation;
            mPublishRentHouseInfo.mRenovationText = ConstantValues.getRenovationStr(house.renovation);

            mPublishRentHouseInfo.mRentType = house.rentType;
            // Checking a button fires the group listener, which can replace the value copied just
            // above; for example, a loaded "3" checks the second button and can become "2".
            if ("1".equals(house.rentType)) {
                mRentTypeRadioBtn1.setChecked(true);
            } else {
                mRentTypeRadioBtn2.setChecked(true);
            }

            if (mPublishRentHouseInfo.mSimpleRentMoney == null) {
                mPublishRentHouseInfo.mSimpleRentMoney = new SimpleRentMoney();
            }
            mPublishRentHouseInfo.mSimpleRentMoney.payTypeId = house.payType;
            mPublishRentHouseInfo.mSimpleRentMoney.payTypeText = ConstantValues.getPayTypeText(house.payType);
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoney = house.quotedPrice;
            // The rent money type reuses rentType, and its text comes from
            // ConstantValues.isOnePriceStr.
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeId = house.rentType;
            mPublishRentHouseInfo.mSimpleRentMoney.rentMoneyTypeText = ConstantValues.isOnePriceStr(house.rentType);

            if (mPublishRentHouseInfo.mSimpleHouseContact == null) {
                mPublishRentHouseInfo.mSimpleHouseContact = new SimpleHouseContact();
            }
            mPublishRentHouseInfo.mSimpleHouseContact.contactName = house.userName;
            mPublishRentHouseInfo.mSimpleHouseContact.contactPhone = house.mobile;
            // The stored viewing window is "start-stop". Without a dash, the default window of 9
            // to 23 is used instead.
            if (house.lookHouseDate != null && house.lookHouseDate.contains("-")) {
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = house.lookHouseDate.split("-")[0];
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = ConstantValues.getLookHouseDate(house.lookHouseDate.split("-")[0]);
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = house.lookHouseDate.split("-")[1];
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = ConstantValues.getLookHouseDate(house.lookHouseDate.split("-")[1]);
            } else {
                // 默认看房时间 09:00-23:00
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeId = "9";
                mPublishRentHouseInfo.mSimpleHouseContact.startTimeText = "09:00";
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId = "23";
                mPublishRentHouseInfo.mSimpleHouseContact.stopTimeText = "23:00";
            }

            mPublishRentHouseInfo.mFeaturesIds = house.features;
            mPublishRentHouseInfo.mSupportingIds = house.supportingFacilities;

            // The contact switches come straight from the house flags, so publishHouse sends them
            // back unchanged unless the user toggles them.
            mOpenIm.setChecked(house.isChatWithIM());
            mOpenPhone.setChecked(house.isChatWithMobile());
            mOpenAssistant.setChecked(house.ischatWithAssistant());

            mPublishRentHouseInfo.mSchoolHouse = house.schools;
            mPublishRentHouseInfo.mBusLines = house.busLines;

            // Type 1 shows both optional rows, and types 2 and 3 hide them. Any other value only
            // logs, and both rows keep their current visibility, hidden unless shown earlier.
            if (mHouseTypeFlag == 1) {
                mRentHouseType.setVisibility(View.VISIBLE);
                mRentTypeContainer.setVisibility(View.VISIBLE);
            } else if (mHouseTypeFlag != 2 && mHouseTypeFlag != 3) {
                Logx.d("warn unkown type[物业类型 1住宅、2公寓、3别墅], but is " + mHouseTypeFlag);
            } else {
                mRentHouseType.setVisibility(View.GONE);
                mRentTypeContainer.setVisibility(View.GONE);
            }

            // Only "3" and "5" select a button. For other values the group keeps its state, while
            // mRentHouseType still holds the raw loaded value.
            mPublishRentHouseInfo.mRentHouseType = house.buildingType;
            if ("3".equals(house.buildingType)) {
                mRentHouseTypeRadioBtn1.setChecked(true);
            } else if ("5".equals(house.buildingType)) {
                mRentHouseTypeRadioBtn2.setChecked(true);
            }
        }
    }

    /**
     * Loads one house's details while a non-cancelable dialog blocks the screen. execute guards
     * against overlapping loads and skips after a success; load builds the dialog, whose onCreate
     * starts the request, and notifyLoadEnd closes it. The activity is held through a
     * WeakReference, so the pending request does not keep it reachable.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private WeakReference<DongDongPublishRentHouseEditActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mHouseId;

        public HouseDataLoader(DongDongPublishRentHouseEditActivity supportActivity,String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<DongDongPublishRentHouseEditActivity>(supportActivity);
            this.mHouseId = houseId;
        }

        private DongDongPublishRentHouseEditActivity getPublishRentHouseEditActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a load is still running and returns early after a successful one. The flag is
         * set under the lock before load runs, so a second call made during the load fails at
         * once.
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
         * Must be called only while a load is running. It clears the dialog references under the
         * lock, which makes isAvailable return false, then dismisses the dialog outside the lock.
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

        private void load() {
            // The request is started from the dialog's onCreate, which runs during show, so the
            // text and retry views exist before startAssestApi touches them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel finishes the whole activity rather than only closing the
                            // dialog.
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
            // Back presses and outside touches cannot dismiss the dialog, so it closes through
            // notifyLoadEnd or the cancel button.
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
         * Hides retry while a request is in flight, and skips the request if the activity is gone.
         * The loader serves as both the Available and the UI callback of the request.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            DongDongPublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (null != activity) {
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            DongDongPublishRentHouseEditActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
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
                DongDongPublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
                if (null != activity) {
                    // A status code of 0 is treated as success; anything else only shows the
                    // failure toast.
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

                    // Success depends only on the exception. A non-zero status without an
                    // exception still counts as a successful load, and a later execute then
                    // returns without reloading.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载房源信息...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percentage is appended only when it is above 0; until then the plain loading
                // text stays.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载房源信息..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Fetches the city's subway lines once and caches them; after a success, further
     * loadSubwayLines calls answer synchronously from the cache. It follows the same dialog-driven
     * pattern as HouseDataLoader, but its cancel button ends the load as a failure instead of
     * closing the activity.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {

        private WeakReference<SupportActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private final String mCityName;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private List<Integer> mSubwaysIds;
        private OnSubwayLineLoadListener mPreLoadListener;

        public SubwayLineLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Throws when called while a load is running. The listener is kept until notifyLoadEnd and
         * then cleared, so each load notifies one listener.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName,mSubwaysIds, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Caches the lines and builds parallel name and ID lists in the same order, then dismisses
         * the dialog and calls the listener outside the lock. With a null list, mSubwayLines
         * becomes null while the previous name and ID lists are kept.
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
                    for (CityBusiness line : subwayLines) {
                        mSubwayLinesName.add(line.name);
                        mSubwaysIds.add(Integer.valueOf(line.id));
                    }
                }
                dialog = mDialog;
                listener = mPreLoadListener;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
            listener.onSubwayLineLoad(mSubwayLines,mSubwayLinesName,mSubwaysIds,success);
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView)findViewByID(R.id.title)).setText("加载地铁线路信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel fires the OnCancelListener below, which ends the load
                            // with null data and success false.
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
         * Hides retry and sends the query for the city name captured at construction; the response
         * arrives in onShowEnd.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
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
                // Walks result, entity and query in turn, so a missing level gives null data
                // instead of an exception.
                List<CityBusiness> data = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery query = entity.result;
                        if (query != null) data = query.list;
                    }
                }
                // Success depends only on the exception; the activity's listener separately treats
                // an empty list as failure.
                notifyLoadEnd(data, exception == null ? true : false);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载..." + p + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

        /**
         * Receives the lines together with parallel name and ID lists; after a cancel the lines
         * are null.
         */
        public static interface OnSubwayLineLoadListener {
            public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName,List<Integer> subwaysIds, boolean success);
        }
    }

    /**
     * Year-month-day wheel for the pre-rent expiry date. mCurrItem holds the selected date as
     * year-month-day text: it starts as today, is rewritten on every wheel change and is copied
     * into mPreRentHouseTime only on OK.
     */
    private class HouseDateWheelViewDialog {

        private WheelView mYearWheelView;
        private WheelView mMonthWheelView;
        private WheelView mDayWheelView;
        private DateNumericAdapter mDayAdapter;
        private DateNumericAdapter mYearAdapter;
        private DateNumericAdapter mMonthAdapter;

        private View mOkBtn;
        private View mCancelBtn;
        private Context mContext;
        private FreeDialog mHouseMoreDialog;
        private TextView mDialogTitleText;

        /**
         * Wheel indexes used only when mCurrItem has no dash; initWheelViewData normally replaces
         * them from mCurrItem.
         */
        private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
        private String mCurrItem ;

        public HouseDateWheelViewDialog(Context context) {
            mContext = context;

            // Today's date in yyyy-MM-dd form sets the wheels the first time the dialog opens.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String dateText = formatter.format(curDate);
            mCurrItem = dateText;
        }

        /**
         * Builds a new dialog on each show, so the wheel positions come from mCurrItem every time.
         * Scrolling without pressing OK still changes where the next show starts.
         */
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
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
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
                    mHouseMoreDialog.dismiss();
                    // Only OK stores the date into the form; cancel just closes the dialog.
                    mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
                    Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

            Calendar calendar = Calendar.getInstance();
            // Any wheel change recomputes the day range and mCurrItem, then redraws the year and
            // month rows so their size highlight follows the new selection.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };
            int curYear = calendar.get(Calendar.YEAR);

            // Converts the stored date to wheel indexes. The year wheel starts 100 years before
            // now, so a stored year equal to the current one gives index 100. Months and days are
            // 1-based in the text and 0-based on the wheels, so month 3 gives index 2.
            if(mCurrItem != null && mCurrItem.contains("-")) {
                String[] dateParts = mCurrItem.split("-");
                mCurYear = 100 - (curYear - Integer.parseInt(dateParts[0]));
                mCurMonth = Integer.parseInt(dateParts[1]) - 1;
                mCurDay = Integer.parseInt(dateParts[2]) - 1;
            }

            // The month wheel gets its adapter and position before the year and day wheels,
            // because updateDays reads the month and year positions.
            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);

            // 年
            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // 日
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            // updateDays has just run with the chosen month, so the day wheel already has the
            // right range when mCurDay is applied; the second call rebuilds mCurrItem with that
            // day. Listeners are attached last so this setup does not fire them.
            mDayWheelView.setCurrentItem(mCurDay);
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Rebuilds the day adapter for the selected month, clamps the day and writes mCurrItem.
         * The calendar year is the current year plus the year index, and 100 is subtracted for the
         * text, so index 100 gives the current year. For example, day 31 selected and then a
         * 30-day month chosen gives min(30, 31) = 30, which is index 29.
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            // Day 1 is set first so that setting the month cannot roll a 31st over into the
            // following month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            // The text has no zero padding, so month index 2 and day index 4 write "3" and "5";
            // the split in initWheelViewData reads this form back.
            mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
        }

        /**
         * Numeric wheel adapter that enlarges the selected row: getItem gives the row at the
         * wheel's current index size 18 and every other row size 12.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            int currentItem;
            int currentValue;
            private WheelView mWheelView;

            public DateNumericAdapter(Context context, int minValue, int maxValue, int current,WheelView wheelView) {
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

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getItem(index, convertView, parent);
                int currentItem = mWheelView.getCurrentItem();
                if(currentItem == index) {
                    text.setTextSize(18);
                } else {
                    text.setTextSize(12);
                }
                return text;
            }

            /**
             * Fires the invalidation event so the wheel asks for its rows again and the size
             * highlight moves to the new selection.
             */
            public void forceUpdate() {
                notifyDataInvalidatedEvent();
            }
        }

    }

    /**
     * Wheel picker for the property type. The chosen position plus one becomes mPropertyTypeId and
     * mHouseTypeFlag, and any choice resets the data that depends on the type.
     */
    private class HouseTypeDialog {

        private final Context mContext;
        private final String[] mDataArr = {"住宅", "公寓", "别墅"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // For example, the third entry (index 2) gives id "3" and flag 3 and hides both
                // optional rows, while index 0 shows both.
                mPublishRentHouseInfo.mPropertyTypeId = "" + (currentItem + 1);
                mPublishRentHouseInfo.mPropertyTypeText = mDataArr[currentItem];
                mHouseTypeFlag = currentItem + 1;
                mPublishRentHouseInfoView.updatePropertyTypeView();

                // The room type must be picked again after a type change. These fields are reset
                // first, and clearHouseRoomInfo then drops the whole object.
                if(mPublishRentHouseInfo.mSimpleHouseRoomType!=null){
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
                }

                if (currentItem == 1 || currentItem == 2) {
                    mRentTypeContainer.setVisibility(View.GONE);
                } else {
                    mRentTypeContainer.setVisibility(View.VISIBLE);
                }

                if (currentItem == 2) {
                    mRentHouseType.setVisibility(View.GONE);
                } else {
                    mRentHouseType.setVisibility(View.VISIBLE);
                }
                // Subway and facility choices depend on the type too and are cleared; the school
                // and bus-line text stay as they were.
                clearHouseMoreInfo();
                clearHouseRoomInfo();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        /**
         * The listener and title are applied after show on every call.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋类型");
        }

        private void clearHouseMoreInfo() {
            mPublishRentHouseInfo.mFeaturesIds = null;
            mPublishRentHouseInfo.mSupportingIds = null;
            if(mPublishRentHouseInfo.mFeatureCheckedList != null){
                mPublishRentHouseInfo.mFeatureCheckedList.clear();
            }
            mPublishRentHouseInfo.mSubways = "";
            if(mPublishRentHouseInfo.mSupportingCheckedList != null){
                mPublishRentHouseInfo.mSupportingCheckedList.clear();
            }
            mPublishRentHouseInfoView.updateMoreInfoView();
        }

        /**
         * Runs only when a room type exists: it asks the user to pick again and blanks the row.
         * publishHouse then stops at the room type check until the picker returns a new one.
         */
        private void clearHouseRoomInfo() {
            if(mPublishRentHouseInfo.mSimpleHouseRoomType != null){
                ToastUtil.showShort("请重新选择房屋信息");
                mPublishRentHouseInfo.mSimpleHouseRoomType = null;
                mPublishRentHouseInfoView.mHouseRoomType.setText("");
            }
        }
    }

    /**
     * Wheel picker for the renovation level; the ID comes from getRenovationId and the label is
     * shown as is.
     */
    private class RenovationDialog {

        private final Context mContext;
        private final String[] mDataArr = {"无装修", "简装修", "精装修"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                mPublishRentHouseInfo.mRenovationId = "" + getRenovationId(mDataArr[currentItem]);
                mPublishRentHouseInfo.mRenovationText = mDataArr[currentItem];
                mPublishRentHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }

        /**
         * Maps the three labels to 1, 2 and 4 in array order; an unknown label falls back to 1.
         */
        private int getRenovationId(String type) {
            int flag = 1;
            if ("无装修".equals(type)) {
                flag = 1;
            } else if ("简装修".equals(type)) {
                flag = 2;
            } else if ("精装修".equals(type)) {
                flag = 4;
            }
            return flag;
        }
    }

    /**
     * Dialog for extra listing details: subway lines and supporting facilities as toggle grids,
     * plus school and bus-line text. show rebuilds the dialog, refills the grids and restores
     * earlier choices, and OK saves them into mPublishRentHouseInfo. It needs mSubwayLineNames and
     * mSubwaysIds, which the more-info click loads before calling show.
     */
    private class HouseMoreDialog {

        private final Context mContext;
        private FreeDialog mHouseMoreDialog;

        private GridView mSubwayGridView;
        private GridView mSupportingGridView;

        private HouseMoreSubwayAdapter mSubwayAdapter;
        private HouseMoreSupportingAdapter mSupportingAdapter;

        private List<SimpleCheckboxInfo> mSupportingDataList;
        private List<SimpleCheckboxInfo> mFeaturesDataList;

        private View mOkBtn;
        private View mCancelBtn;

        private EditText mStudyHouseEdit;
        private EditText mBusLinesEdit;
        private TextView mDialogTitleText;

        public HouseMoreDialog(Context context) {
            mContext = context;
        }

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
         * Clears and refills the list with one entry per label, with 1-based IDs by position and
         * flags false, so every rebuild starts unchecked until putValues restores the saved
         * choices.
         */
        private void addData(String[] array, List<SimpleCheckboxInfo> list) {
            list.clear();
            for (int i = 0; i < array.length; i++) {
                SimpleCheckboxInfo s = new SimpleCheckboxInfo();
                s.id = "" + (i + 1);
                s.name = array[i];
                list.add(s);
            }
        }

        /**
         * Builds one unchecked entry per subway line name in loader order, so entry positions
         * match mSubwaysIds.
         */
        private void addSubwayData(List<SimpleCheckboxInfo> list) {
            list.clear();
            for (int i = 0; i < mSubwayLineNames.size(); i++) {
                SimpleCheckboxInfo s = new SimpleCheckboxInfo();
                s.id = "" + (i + 1);
                s.name = mSubwayLineNames.get(i);
                list.add(s);
            }
        }

        private void initView() {
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("更多房源信息");

            mStudyHouseEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.studyHouse);
            mBusLinesEdit = (EditText) mHouseMoreDialog.findViewByID(R.id.busLines);

            if (mFeaturesDataList == null) {
                mFeaturesDataList = new ArrayList<SimpleCheckboxInfo>();
            }
            if (mSupportingDataList == null) {
                mSupportingDataList = new ArrayList<SimpleCheckboxInfo>();
            }
            // Subway lines go into mFeaturesDataList; the subway grid and the checked feature list
            // both use this list's positions.
            addData(mHouseSupportingDataArr, mSupportingDataList);
            addSubwayData(mFeaturesDataList);

            mSubwayGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.subwayGridView);
            mSubwayAdapter = new HouseMoreSubwayAdapter(mContext, mFeaturesDataList);
            mSubwayGridView.setAdapter(mSubwayAdapter);

            mSupportingGridView = (GridView) mHouseMoreDialog.findViewByID(R.id.supportingGridView);
            mSupportingAdapter = new HouseMoreSupportingAdapter(mContext, mSupportingDataList);
            mSupportingGridView.setAdapter(mSupportingAdapter);

            mSubwayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap flips the entry's flag, and the adapter redraws the grid to show
                    // the new state.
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
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getMoreInfoChecked must run first, because getSubwayCheckValues reads the
                    // checked list that it rebuilds.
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
         * putValues runs after initDialog, and show triggers onCreate, so the edit texts and lists
         * already exist.
         */
        private void show() {
            initDialog();
            putValues();
        }

        private class HouseMoreSubwayAdapter extends BaseAdapter {

            private Context mContext;
            private List<SimpleCheckboxInfo> mDataList;

            public HouseMoreSubwayAdapter(Context context, List<SimpleCheckboxInfo> list) {
                mContext = context;
                mDataList = list;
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

            /**
             * Rows are reused through a holder stored under the grid's id tag, and each row's
             * background shows the entry's flag.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                    holder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                    convertView.setTag(R.id.subwayGridView, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.subwayGridView);
                }

                holder.mBox.setText(mDataList.get(position).name);
                if (mDataList.get(position).flag) {
                    holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
                } else {
                    holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
                }
                return convertView;
            }

            class ViewHolder {
                private CheckBox mBox;
            }
        }

        private class HouseMoreSupportingAdapter extends BaseAdapter {

            private Context mContext;
            private List<SimpleCheckboxInfo> mDataList;

            public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> list) {
                mContext = context;
                mDataList = list;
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

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                    holder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);
                    convertView.setTag(R.id.supportingGridView, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.supportingGridView);
                }

                holder.mBox.setText(mDataList.get(position).name);
                if (mDataList.get(position).flag) {
                    holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_s);
                } else {
                    holder.mBox.setBackgroundResource(R.drawable.house_more_checkbox_n);
                }
                return convertView;
            }

            class ViewHolder {
                private CheckBox mBox;
            }
        }

        /**
         * Restores checked state from the saved indexes into the newly built lists and refills the
         * text fields. An index beyond a rebuilt list throws IndexOutOfBoundsException, so the
         * saved lists must come from the same subway and facility lists.
         */
        private void putValues() {
            mStudyHouseEdit.setText(mPublishRentHouseInfo.mSchoolHouse);
            mBusLinesEdit.setText(mPublishRentHouseInfo.mBusLines);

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
         * Rebuilds both checked lists from the grid flags. Subway entries keep their position and
         * name. Facility entries also get an ID from ConstantValues.getSupportingId by label, and
         * entries whose ID is "0" are left out.
         */
        private void getMoreInfoChecked() {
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

            for (int i = 0; i < mSubwayAdapter.getCount(); i++) {
                if (mFeaturesDataList.get(i).flag) {
                    SimpleCheckboxInfo info = new SimpleCheckboxInfo();
                    info.index = i;
                    info.name = mFeaturesDataList.get(i).name;
                    info.flag = true;
                    mPublishRentHouseInfo.mFeatureCheckedList.add(info);
                }
            }

            for (int i = 0; i < mSupportingAdapter.getCount(); i++) {
                if (mSupportingDataList.get(i).flag) {
                    SimpleCheckboxInfo info = new SimpleCheckboxInfo();
                    info.index = i;
                    info.id = "" + ConstantValues.getSupportingId(mSupportingDataList.get(i).name);
                    info.name = mSupportingDataList.get(i).name;
                    info.flag = true;
                    if (!"0".equals(info.id)) {
                        mPublishRentHouseInfo.mSupportingCheckedList.add(info);
                    }
                }
            }
        }

        /**
         * Turns checked subway positions into server IDs through mSubwaysIds; for example,
         * positions 0 and 2 with IDs 10, 11 and 12 give "10,12". With nothing checked, mSubways
         * keeps its previous value.
         */
        private void getSubwayCheckValues() {
            StringBuilder builder = new StringBuilder();
            if(mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() !=0){
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    builder.append(String.valueOf(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index)) + ",");
                }
            }
            int length = builder.toString().length();
            if (length > 0) {
                mPublishRentHouseInfo.mSubways = builder.toString().substring(0, length - 1);
            }
        }
    }

    /**
     * Renders the summary rows from mPublishRentHouseInfo. Each update method re-reads that object
     * first, so the rows show the current holder even after a field has been replaced.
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

        /**
         * Looks the row views up in the activity layout, so it must be created after
         * setContentView, as onCreateSupport does.
         */
        public PublishRentHouseInfoView(SupportActivity activity) {
            mHouseType = (TextView) findViewByID(R.id.houseType);
            mPlot = (TextView) findViewByID(R.id.plot);
            mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
            mRenovation = (TextView) findViewByID(R.id.renovation);
            mRentMoney = (TextView) findViewByID(R.id.rentMoney);
            mPictureSize = (TextView) findViewByID(R.id.pictureSizeText);
            mHouseContact = (TextView) findViewByID(R.id.houseContact);
            mMoreInfo = (TextView) findViewByID(R.id.moreInfo);
        }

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

        /**
         * Joins the display texts with dashes. For property type 3 the floor part shows only the
         * total from bsAllFloarId; otherwise it shows floor over total, so floarId 3 and
         * allFloarId 6 end the text with "3/6" and the floor unit.
         */
        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText
                            + "向" + mHouseInfo.mSimpleHouseRoomType.floarId + "/" + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层"
                    );
                } else {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText
                            + "向—共" + mHouseInfo.mSimpleHouseRoomType.bsAllFloarId + "层"
                    );
                }
            }
        }

        private void updateRenovationView() {
            updateView();
            // The check is on the ID but the text is shown; the dialog and putValues always set
            // the two together.
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
            }
        }

        private void updateRentMoneyView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
                // Shown as the amount, a dash and the pay type text.
                mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-" + mHouseInfo.mSimpleRentMoney.payTypeText);
            }
        }

        private void updateContactView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + "  " + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        /**
         * The built text is used only if subway or facility choices exist; school or bus text
         * alone still shows the hint. For example, one subway line checked and a school entered
         * shows the school and then the line name. Subway names are looked up by saved index in
         * mSubwayLineNames.
         */
        private void updateMoreInfoView() {
            updateView();
            StringBuilder text = new StringBuilder();
            boolean gettedMoreInfo = false;

            text.delete(0, text.length());
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                text.append(mPublishRentHouseInfo.mSchoolHouse + " ");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                text.append(mPublishRentHouseInfo.mBusLines + " ");
            }

            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    text.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + " ");
                }
                gettedMoreInfo = true;
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList != null && mPublishRentHouseInfo.mSupportingCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
                    text.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name + " ");
                }
                gettedMoreInfo = true;
            }

            if (gettedMoreInfo) {
                mMoreInfo.setText(text.toString());
            } else {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            }
        }

        private void updateHousePictureView() {
            updateView();
            // An empty value or "0" counts as no pictures, so the text is cleared and the hint is
            // shown.
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mPictureSize) && !"0".equals(mPublishRentHouseInfo.mPictureSize)) {
                mPictureSize.setText("已发布了" + mPublishRentHouseInfo.mPictureSize + "张照片");
            } else {
                mPictureSize.setText(null);
                mPictureSize.setHint(getResources().getString(R.string.sell_house_photo_hint_text));
            }
        }
    }

    /**
     * Form state shared by the activity and its dialogs. The Simple* holders may be null until
     * loaded or picked, and publishHouse checks them before reading their fields.
     */
    private class PublishRentHouseInfo {

        private String mHouseId;
        private String mGuid;
        private String mPicType;
        private String mPicId;
        /**
         * Starts at "0" so the picture row shows its hint until a count arrives.
         */
        private String mPictureSize = "0";
        private String mPropertyTypeId;
        private String mPropertyTypeText;
        private String mRenovationId;
        private String mRenovationText;
        private String mFeaturesIds;
        private String mSupportingIds;

        /**
         * Defaults used until loading or a radio change replaces them: rent type "1", building
         * type "3", resource type "0" and no expiry date.
         */
        private String mRentType = "1";
        private String mRentHouseType = "3";
        private String mHouseResourceType = "0";
        private String mPreRentHouseTime = "";
        private String mSubways;
        private String mBusLines;
        private String mSchoolHouse;

        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private SimpleRentMoney mSimpleRentMoney;
        private SimpleHouseContact mSimpleHouseContact;
        /**
         * Checked subway entries; each index is a position in mSubwayLineNames and mSubwaysIds.
         */
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        /** 配套设施选中的项目*/
        private List<SimpleCheckboxInfo> mSupportingCheckedList;

        /**
         * Joins the checked IDs with commas and caches the result. An empty list gives "", and a
         * null list gives the loaded IDs, or "" if there are none.
         */
        private String getFeatrueText() {
            if (mFeatureCheckedList != null && mFeatureCheckedList.size() > 0) {
                String ids = "";
                for (int i = 0; i < mFeatureCheckedList.size(); i++) {
                    ids += mFeatureCheckedList.get(i).id + ",";
                }

                // The loop leaves a trailing comma, which this removes, so "1,4," becomes "1,4".
                mFeaturesIds = (ids.substring(0, ids.length() - 1));
                return mFeaturesIds;
            } else if (mFeatureCheckedList == null && mFeaturesIds != null) {
                return mFeaturesIds;
            } else {
                return "";
            }
        }

        /**
         * Same rule as getFeatrueText for facility IDs: a non-empty checked list wins, a null list
         * falls back to the loaded IDs, and an empty list gives "" even when loaded IDs exist.
         */
        private String getSupportingText() {
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {

                String ids = "";
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    ids += mSupportingCheckedList.get(i).id + ",";
                }

                mSupportingIds = (ids.substring(0, ids.length() - 1));
                return mSupportingIds;
            } else if (mSupportingCheckedList == null && mSupportingIds != null) {
                return mSupportingIds;
            } else {
                return "";
            }
        }
    }

    /**
     * Shows update progress on the publish button and finishes the activity on status 0; any other
     * outcome re-enables the button so the user can try again.
     */
    private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<DongDongPublishRentHouseEditActivity> mActivity;

        public PublishRentHouseApiCallback(DongDongPublishRentHouseEditActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private DongDongPublishRentHouseEditActivity getPublishRentHouseEditActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            DongDongPublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在修改...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            DongDongPublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
                int progress = pi.getProgressPercentInt();
                // Request and response each fill half of the bar, so request 60% shows 30% and
                // response 40% shows 70%. Any other source throws.
                if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress = progress / 2;
                } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }
                activity.mPublishText.setText("正在修改..." + progress + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            DongDongPublishRentHouseEditActivity activity = getPublishRentHouseEditActivity();
            if (activity != null) {
                if (result != null && result.getStatusCode() == 0) {
                    activity.mPublishText.setText("修改成功");
                    Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    // An exception and a non-zero status show different labels; both re-enable the
                    // button.
                    if (exception != null) {
                        activity.mPublishText.setText("修改异常");
                        activity.mPublishBtn.setEnabled(true);
                    } else {
                        activity.mPublishText.setText("修改失败");
                        activity.mPublishBtn.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Marks a request as available only while the activity is available and still holds the tag
     * created for that request.
     */
    private static class PublishRentHouseApiAvailable extends WeakAvailable {

        private Object mPublishRentHouseTag = new Object();

        public PublishRentHouseApiAvailable(DongDongPublishRentHouseEditActivity activity) {
            super(activity);
            // Overwriting the activity's tag ends the availability of every earlier request.
            activity.mPublishRentHouseTag = mPublishRentHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (!super.isAvailable()) {
                return false;
            }

            DongDongPublishRentHouseEditActivity activity = (DongDongPublishRentHouseEditActivity) getObject();
            // Compares references: each tag is a new plain Object, so only the most recent one
            // matches.
            return activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag;
        }
    }
}
