/*
 * Collects a rental listing for a promotion in which the landlord pays a deposit, then submits it
 * and moves to payment. Each form row opens a child activity, a wheel dialog or a custom dialog.
 * Each result is written into the single PublishRentHouseInfo holder and echoed on screen by
 * PublishRentHouseInfoView. Objects go to and from child activities through MainData's temporary
 * store, keyed on the intent. publishHouse checks the holder in a fixed order, sends
 * PublishHouseResourceApi, and the callback opens the payment screen; a payment result leads to
 * the success screen and closes this one. Subway lines are loaded lazily once by SubwayLineLoader
 * before the more-info dialog first opens.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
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
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.wheel.OnWheelChangedListener;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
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

/**
 * 1元活动，发布出租房源信息。
 */
public class OneMoneyPublishRentHouseActivity extends SupportActivity {
    /**
     * Request codes that onActivityResult dispatches on; they must stay distinct, and any code not
     * matched there is passed to super.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_RENT_MONEY = 6;
    private static final int REQUEST_CODE_CONTACT = 5;
    private static final int REQUEST_CODE_PAY = 7;

    /**
     * Process-wide data singleton, fetched in the constructor so it is usable before
     * onCreateSupport runs; it supplies the login user, the selected city and the temporary object
     * store.
     */
    private MainData mData;
    private Context mContext;

    private SupportBar mSupportBar;

    public OneMoneyPublishRentHouseActivity() {
        mData = (MainData) MainData.getInstance();
    }

    private View mPublishBtn;
    private TextView mPublishText;
    /**
     * Single holder of all form state: dialogs and result handlers write into it, the view helper
     * reads it for display, and publishHouse reads it to build the request.
     */
    private PublishRentHouseInfo mPublishRentHouseInfo;
    /**
     * Shows the holder's values in the form's TextViews; its fields look their views up when it is
     * constructed.
     */
    private PublishRentHouseInfoView mPublishRentHouseInfoView;
    /**
     * Identity token of the newest publish request, replaced by each PublishRentHouseApiAvailable
     * constructor so that only the latest request reports itself available.
     */
    private Object mPublishRentHouseTag;

    private View mPlotSelector;
    private View mHouseRoomType;
    private View mMoreDetail;
    private View mContactDetail;
    private View mRenovation;
    private View mHousePhoto;
    private View mHouseType;
    private View mRentMoney;

    private HouseTypeDialog mHouseTypeDialog;
    private RenovationDialog mRenovationDialog;
    private HouseMoreDialog mHouseMoreDialog;
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    /**
     * Reused for every child-activity launch; each click handler overwrites it before starting the
     * activity.
     */
    private Intent mIntent;

    private SubwayLineLoader mSubwayLineLoader;
    /**
     * Stays null until the first subway load finishes; the more-info click handler uses null to
     * decide whether to load.
     */
    private List<CityBusiness> mSubwayLines;
    /**
     * Kept in the same order as mSubwayLines; checkbox positions in the more-info dialog index
     * into both this list and mSubwaysIds.
     */
    private List<String> mSubwayLineNames;
    private List<Integer> mSubwaysIds;

    /**
     * One-based position of the chosen property type, sent to the room-type screen; zero until a
     * type is picked.
     */
    private int mHouseTypeFlag;

    /**
     * Its visibility also decides whether mRentType is sent, so hiding it leaves the rent type out
     * of the request.
     */
    private LinearLayout mRentTypeContainer;
    private RadioGroup mRentTypeRadioGroup, mHouseResourceTypeRadioGroup, mRentHouseTypeRadioGroup;
    /**
     * Its visibility decides whether mRentHouseType is sent as the building type.
     */
    private LinearLayout mRentHouseType;


    /**
     * Builds the form, hides the rows that depend on property type, wires each row to its dialog
     * or child activity, and creates the subway loader last.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.one_money_publish_rent_house);
        mContext = this;

        mSupportBar = new SupportBar(OneMoneyPublishRentHouseActivity.this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.one_money_publish_rent_house_title_text));
        mPublishRentHouseInfo = new PublishRentHouseInfo();
        // Must come after setContentView, because the helper's field initializers call
        // findViewByID while it is being constructed.
        mPublishRentHouseInfoView = new PublishRentHouseInfoView(OneMoneyPublishRentHouseActivity.this);

        mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
        // The third rent-type button stays hidden, and the whole rent-type row stays hidden until
        // a property type is chosen.
        View radioBtn3 = findViewByID(mRentTypeContainer, R.id.radioBtn3);
        radioBtn3.setVisibility(View.GONE);
        mRentTypeContainer.setVisibility(View.GONE);

        mRentHouseType = (LinearLayout) findViewByID(R.id.rentHouseType);
        mRentHouseType.setVisibility(View.GONE);

        // Dialog wrappers are built once; HouseTypeDialog and RenovationDialog make their wheel
        // dialog here, while the other two build a new FreeDialog on each show.
        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);

        mHouseType = findViewByID(R.id.houseTypeLayout);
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
                // The room-type screen changes with the property type, so it cannot open until a
                // type is chosen; mHouseTypeFlag tells that screen which type it is.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择物业类型", Toast.LENGTH_SHORT).show();
                } else {
                    mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                    mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                    mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
                    // Hands the current room type to the child so it can prefill; the edited value
                    // comes back under the key "room_type_info", not this one.
                    mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit",
                            mPublishRentHouseInfo.mSimpleHouseRoomType);
                    startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
                }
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
                // Passes any existing group id so the photo screen keeps adding to the same group;
                // onActivityResult stores the guid that comes back.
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
                mIntent = new Intent(mContext, RentMoneyActivity.class);
                // Passes the current rent value for prefill; the result returns under
                // "rent_money_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit",
                        mPublishRentHouseInfo.mSimpleRentMoney);
                startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
            }
        });

        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                // Passes the current contact for prefill; the result returns under "contact_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit",
                        mPublishRentHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });

        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap loads subway lines behind the loader's own progress dialog and
                // opens the more-info dialog from the callback. A cancelled load returns null
                // lists, so mSubwayLines stays null and the next tap loads again.
                if(mSubwayLines==null) {
                    mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                        @Override
                        public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwayLinesId, boolean success) {
                            if (success && EmptyUtil.isEmpty(subwayLines)) {
                            }
                            // The lists are cached whether or not the load succeeded, and the
                            // dialog opens either way.
                            mSubwayLines = subwayLines;
                            mSubwayLineNames = subwayLinesName;
                            mSubwaysIds = subwayLinesId;
                            mHouseMoreDialog.show();
                        }
                    });
                } else {
                    mHouseMoreDialog.show();
                }
            }
        });

        mRentTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentTypeRadioGroup);
        mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rent-type codes follow the holder's field comment: "1" whole unit, "2" single
                // room, "3" bed.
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


        mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
        mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "0" marks a normal listing and "1" a pre-rent listing. Choosing pre-rent opens
                // the expiry-date wheel, and publishHouse then requires that date. Switching back
                // to "0" keeps any chosen date but stops the check.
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


        mRentHouseTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentHouseTypeRadioGroup);
        mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Building-type codes sent with the request are "3" for the first button and "5"
                // for the second.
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
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHouse();
            }
        });

        // Created last, with the city selected at this moment; later city changes do not reach
        // this loader.
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast. If every check
     * passes, it disables the button, copies the holder into a PublishHouseResourceApi request and
     * runs it. The order matters: rent months and activity days are read from their EditTexts
     * here, not when the user types.
     */
    private void publishHouse(){
        // A null login user ends the call with no message.
        User loginUser = mData.getUserData().getLoginUser(true);
        if (loginUser == null) {
            return;
        } else {
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                showToast("请选择物业类型");
                return;
            }

            if ("1".equals(mPublishRentHouseInfo.mHouseResourceType)) {
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPreRentHouseTime)) {
                    showToast("预租房请选择房屋到期时间");
                    return;
                }
            }

            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
                showToast("请选择房源所在小区");
                return;
            }

            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
                showToast("请填写房屋户型信息");
                return;
            }

            // mPictureSize starts as "0", so a form with no photos fails here with 0 < 2; a
            // non-numeric value is only logged and checking goes on.
            try {
                int size = Integer.valueOf(mPublishRentHouseInfo.mPictureSize);
                if (size < 2) {
                    showToast("至少上传2张房屋照片");
                    return;
                }
            } catch (Exception e) {
                Logx.d("OneMoneyPublishRentHouseActivity#publishHouse：发布的房屋照片数量转换错误");
            }

            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleRentMoney)) {
                showToast("请填写期望租金");
                return;
            }

            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
                showToast("请填写联系人信息");
                return;
            }

            // Trimmed text is stored in the holder before it is checked, so the request sends
            // exactly what passed the check.
            mPublishRentHouseInfo.mRentMonths = mPublishRentHouseInfoView.mRentMonths.getText().toString().trim();
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mRentMonths)) {
                showToast("请填写期望租期");
                return;
            } else {
                // For example "0" or "-3" is rejected with a toast, while "abc" throws, is logged,
                // and does not stop the publish.
                try {
                    int rentMonths = Integer.valueOf(mPublishRentHouseInfo.mRentMonths);
                    if (rentMonths <= 0) {
                        showToast("期望租期填写有误");
                        return;
                    }
                } catch (Exception e) {
                    Logx.d("OneMoneyPublishRentHouseActivity#publish:期望租期转换错误");
                }
            }

            // Same rules as rent months: empty stops with a toast, zero or negative stops, and
            // non-numeric text is only logged.
            mPublishRentHouseInfo.mRentDays = mPublishRentHouseInfoView.mRentDays.getText().toString().trim();
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mRentDays)) {
                showToast("参与活动期限");
                return;
            } else {
                try {
                    int days = Integer.valueOf(mPublishRentHouseInfo.mRentDays);
                    if (days <= 0) {
                        ToastUtil.showShort("活动期限填写有误");
                        return;
                    }
                } catch (Exception e) {
                    Logx.d("OneMoneyPublishRentHouseActivity#publish:活动期限转换错误");
                }
            }

            // Blocks a second submit while the request runs; every outcome of
            // PublishRentHouseApiCallback.onShowEnd enables the button again.
            mPublishBtn.setEnabled(false);
            mPublishText.setText("正在发布...");

            String userId = mData.getUserData().getLoginUser(true).userId;
            // Building this object replaces the activity's request tag, so any earlier publish
            // request stops reporting itself available.
            PublishHouseResourceApi api = new PublishHouseResourceApi(new PublishRentHouseApiAvailable(OneMoneyPublishRentHouseActivity.this));
            api.setUserId(userId);
            // The request type is fixed at "0" for every publish from this screen.
            api.setType("0");
            api.setPropertyType(mPublishRentHouseInfo.mPropertyTypeId);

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
            // Property type "3" is the third wheel entry; for it the total floor count comes from
            // bsAllFloarId, and for the others from allFloarId.
            if ("3".equals(mPublishRentHouseInfo.mPropertyTypeId)) {
                api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
            } else {
                api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);
            }

            api.setRenovation(mPublishRentHouseInfo.mRenovationId);
            api.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
            api.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
            api.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
            // The viewing window is sent as start and stop ids joined by a dash; for example start
            // "9" and stop "18" give "9-18".
            api.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-" + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);

            // When no photos were chosen there is no group id yet, so one is generated and kept in
            // the holder; a later photo visit then reuses it.
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                mPublishRentHouseInfo.mGuid = UUIDUtil.randomUUID();
            }

            api.setGuid(mPublishRentHouseInfo.mGuid);
            api.setPicType(mPublishRentHouseInfo.mPicType);
            api.setPicId(mPublishRentHouseInfo.mPicId);
            // Supporting-facility ids come out comma-joined with the trailing comma kept; for
            // example ids 1 and 4 give "1,4,".
            api.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());

            // Hidden rows send nothing, so a value left over from an earlier property type is not
            // submitted.
            if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
                api.setRentType(mPublishRentHouseInfo.mRentType);
            }

            if (mRentHouseType.getVisibility() == View.VISIBLE) {
                api.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
            }

            api.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);

            // Adds one feature code for each non-empty field: school text gives 55, subway ids
            // give 48, bus lines give 61.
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

            // A non-empty builder always ends in a comma, which is cut off; for example school
            // plus bus lines gives "55,61,", sent as "55,61". With no codes the feature field is
            // not set.
            if (builder.toString().length() > 1) {
                api.setFeatures(builder.toString().substring(0, builder.toString().length() - 1));
            }

            api.setSchools(mPublishRentHouseInfo.mSchoolHouse);
            api.setSubways(mPublishRentHouseInfo.mSubways);
            api.setBusLines(mPublishRentHouseInfo.mBusLines);

            api.setRentMonths(mPublishRentHouseInfo.mRentMonths);
            api.setActivityDays(mPublishRentHouseInfo.mRentDays);
            // The callback holds the activity weakly, so the request does not keep a closed screen
            // in memory.
            api.execute(new PublishRentHouseApiCallback(OneMoneyPublishRentHouseActivity.this));
        }
    }

    /**
     * Does nothing for null or empty text, so the validation messages can pass through it without
     * checks.
     */
    private void showToast(String text) {
        if (!EmptyUtil.isEmpty(text)) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each branch takes a result only when it is RESULT_OK and carries data, and objects from the
     * temporary store are removed as they are read, so each can be read only once. The payment
     * branch needs only the result code. Any unknown request code goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLOT) {
            if (resultCode == RESULT_OK && data != null) {
                SearchAutoCompleteInfo autoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData()
                        .removeIntentObject(data, "plot_info");
                if (autoCompleteInfo != null) {
                    mPublishRentHouseInfo.mSearchAutoCompleteInfo = autoCompleteInfo;
                    mPublishRentHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                String guid = data.getStringExtra("extra_guid");
                String pictrueType = data.getStringExtra("extra_pictrue_type");
                String pictrueId = data.getStringExtra("extra_pictrue_id");
                String pictrueSize = data.getStringExtra("extra_picture_list_size");
                // Only non-empty extras overwrite the holder, so a reply that lacks a field keeps
                // the earlier value.
                if (!EmptyUtil.isEmpty(guid)) {
                    mPublishRentHouseInfo.mGuid = guid;
                }
                if (!EmptyUtil.isEmpty(pictrueType)) {
                    mPublishRentHouseInfo.mPicType = pictrueType;
                }
                if (!EmptyUtil.isEmpty(pictrueId)) {
                    mPublishRentHouseInfo.mPicId = pictrueId;
                }
                if (!EmptyUtil.isEmpty(pictrueSize)) {
                    mPublishRentHouseInfo.mPictureSize = pictrueSize;
                    System.out.println(pictrueSize + "---");
                }

                // Runs even when no extra changed, so the photo count text and hint always match
                // the holder.
                mPublishRentHouseInfoView.updateHousePictureView();
            }
        } else if (requestCode == REQUEST_CODE_RENT_MONEY) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData()
                        .removeIntentObject(data, "rent_money_info");
                if (simpleRentMoney != null) {
                    mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
                    mPublishRentHouseInfoView.updateRentMoneyView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseContact contact = (SimpleHouseContact) mData.getTmpMemoryData()
                        .removeIntentObject(data, "contact_info");
                if (contact != null) {
                    mPublishRentHouseInfo.mSimpleHouseContact = contact;
                    mPublishRentHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) {
            if (resultCode == RESULT_OK && data != null) {
                SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData()
                        .removeIntentObject(data, "room_type_info");
                if (simpleHouseRoomType != null) {
                    System.out.println(simpleHouseRoomType+"++++");
                    mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
                    mPublishRentHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else if (requestCode == REQUEST_CODE_PAY) {
            // A successful payment ends the flow at the success screen; a cancelled payment leaves
            // the form open with the button enabled.
            if (resultCode == RESULT_OK) {
                openSuccess();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * A payment made outside the app can come back without an activity result. A login user whose
     * userPayResp is 0 counts as paid here, and the flag is set to -1 before moving on so a later
     * restart does not open the success screen twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccess();
        }
    }

    /**
     * finish() closes the form so that Back from the success screen does not return to a finished
     * listing.
     */
    private void openSuccess() {
        Intent intent = new Intent(this, OneMoneyPublishHouseSuccessfulActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the array into a new list in order, the form the wheel dialogs take.
     */
    public List<String> addDataList(String[] data) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < data.length; i++) {
            list.add(data[i]);
        }
        return list;
    }

    /**
     * Each update method first calls updateView, then writes one part of the holder into its
     * TextView, usually only when that part is non-empty.
     */
    private class PublishRentHouseInfoView {
        private PublishRentHouseInfo mHouseInfo;

        private TextView mHouseType = (TextView) findViewByID(R.id.houseType);
        private TextView mPlot = (TextView) findViewByID(R.id.plot);
        private TextView mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
        private TextView mRenovation = (TextView) findViewByID(R.id.renovation);
        private TextView mPictureSize = (TextView) findViewByID(R.id.pictureSizeText);
        private TextView mRentMoney = (TextView) findViewByID(R.id.rentMoney);
        private TextView mHouseContact = (TextView) findViewByID(R.id.houseContact);
        private EditText mRentMonths = (EditText) findViewByID(R.id.rentMonths);
        private EditText mRentDays = (EditText) findViewByID(R.id.rentDays);
        private TextView mEnsureMoney = (TextView) findViewByID(R.id.ensureMoney);
        private TextView mMoreInfo = (TextView) findViewByID(R.id.moreInfo);

        public PublishRentHouseInfoView(SupportActivity activity) {
        }

        /**
         * Points mHouseInfo at the activity's current holder, so the update methods always read
         * the live values.
         */
        private void updateView() {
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
                // Shows the chosen village name followed by a fixed suffix.
                mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName + "小区");
            }
        }

        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                // For property types other than "3" the text ends with floor / total floors; for
                // "3" it shows only the total floor count.
                if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText + "—"
                            + mHouseInfo.mSimpleHouseRoomType.orientationText + "向"
                            + mHouseInfo.mSimpleHouseRoomType.floarId + "/"
                            + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层");
                } else {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText + "—"
                            + mHouseInfo.mSimpleHouseRoomType.orientationText + "向"
                            + "—共" + mHouseInfo.mSimpleHouseRoomType.bsAllFloarId + "层");
                }
            }
        }

        private void updateHousePictureView() {
            updateView();
            // A count of "0" is treated like no photos: the text is cleared and the hint shown
            // again.
            if (!EmptyUtil.isEmpty(mHouseInfo.mPictureSize) && !"0".equals(mHouseInfo.mPictureSize)) {
                mPictureSize.setText("已发布了" + mHouseInfo.mPictureSize + "张照片");
            } else {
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
                mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-" + mHouseInfo.mSimpleRentMoney.payTypeText);
                try {
                    // The deposit is half the rent by integer division; for example rent "3001"
                    // gives 1500. A non-numeric rent is logged and the deposit text stays as it
                    // was.
                    mEnsureMoney.setText("活动保证金：" + Integer.valueOf(mHouseInfo.mSimpleRentMoney.rentMoney) / 2 + "元");
                } catch (Exception e) {
                    Logx.d("OneMoneyPublishRentHouseActivity#updateEnsureMoneyView:活动保证金转换错误");
                }
            }
        }

        private void updateContactView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName
                        + mHouseInfo.mSimpleHouseContact.contactSexText + "  "
                        + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        /**
         * Builds a space-separated summary of school text, bus lines, subway line names looked up
         * by stored index, and supporting names. When none of these exist it shows the hint string
         * instead.
         */
        private void updateMoreInfoView() {
            updateView();
            StringBuilder builder = new StringBuilder();
            boolean isFlag = false;
            builder.delete(0, builder.length());
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                builder.append(mPublishRentHouseInfo.mSchoolHouse + " ");
                isFlag = true;
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                builder.append(mPublishRentHouseInfo.mBusLines + " ");
                isFlag = true;
            }
            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    // Uses the saved index into mSubwayLineNames, so the names must be loaded
                    // whenever the feature list has entries; that list is only filled after the
                    // more-info dialog opens.
                    builder.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + " ");
                    isFlag = true;
                }
            }
            if (mPublishRentHouseInfo.mSupportingCheckedList != null && mPublishRentHouseInfo.mSupportingCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
                    builder.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name + " ");
                    isFlag = true;
                }
            }
            if (isFlag) {
                mMoreInfo.setText(builder.toString());
            } else {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            }
        }

    }

    /**
     * Plain holder of form state; the String fields carry the codes later sent to the server.
     * Defaults: photo count "0", rent type "1", building type "3", listing type "0" and an empty
     * pre-rent date.
     */
    private class PublishRentHouseInfo {
        private SimpleHouseContact mSimpleHouseContact;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        private SimpleRentMoney mSimpleRentMoney;

        private String mPicId;
        private String mPicType;
        private String mGuid;
        private String mPictureSize = "0";

        /**
         * Written by the rent-type radio group and read by publishHouse and the callback's title
         * builder.
         */
        private String mRentType = "1";//租赁方式 1为整租，2为单间，3为床位
        private String mRentHouseType = "3";//住房类型

        private String mPropertyTypeId, mPropertyTypeText;
        private String mRenovationId, mRenovationText;

        /**
         * "1" marks a pre-rent listing, which makes mPreRentHouseTime required in publishHouse.
         */
        private String mHouseResourceType = "0";
        private String mPreRentHouseTime = "";


        private String mSchoolHouse, mBusLines;
        /**
         * Holds the subway checkbox choices as positions in the loaded line list, not as line ids.
         */
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private List<SimpleCheckboxInfo> mSupportingCheckedList;
        private String mSubways;
        private String mRentMonths;
        private String mRentDays;

        /**
         * Joins the ids of the checked supporting items, each followed by a comma; it returns an
         * empty string when nothing is checked.
         */
        private String getSupportingText() {
            String supportingId = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    supportingId = supportingId + mSupportingCheckedList.get(i).id + ",";
                }
                if (supportingId != null) {
                    supportingId = supportingId.substring(0, supportingId.length());
                }
            }
            return supportingId;
        }
    }

    /**
     * Wheel dialog for property type. The position picked becomes the one-based property id, and
     * the choice resets the fields that depend on it.
     */
    private class HouseTypeDialog {
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final String mDataArr[] = {"住宅", "公寓", "别墅"};

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        /**
         * The listener and title are set each time the dialog is shown.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择物业类型");
        }

        /**
         * Drops feature and supporting choices and the subway ids but keeps the school and
         * bus-line text, then refreshes the summary.
         */
        private void clearHouseMoreInfo() {
            if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
                mPublishRentHouseInfo.mFeatureCheckedList.clear();
            }
            mPublishRentHouseInfo.mSubways = null;

            if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
                mPublishRentHouseInfo.mSupportingCheckedList.clear();
            }

            mPublishRentHouseInfoView.updateMoreInfoView();
        }

        /**
         * Any saved room type is discarded after a property-type change, with a toast asking the
         * user to choose again.
         */
        private void clearHouseRoomInfo() {
            if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                ToastUtil.showShort("请重新选择房屋信息");
                mPublishRentHouseInfo.mSimpleHouseRoomType = null;
                mPublishRentHouseInfoView.mHouseRoomType.setText("");
            }
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String text) {
                // For example position 2 (the third entry) gives id "3", which publishHouse and
                // the room-type view handle specially.
                mPublishRentHouseInfo.mPropertyTypeId = "" + (index + 1);
                mPublishRentHouseInfo.mPropertyTypeText = mDataArr[index];

                mHouseTypeFlag = index + 1;
                mPublishRentHouseInfoView.updateHouseTypeView();

                if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
                }

                // Position 0 shows the rent-type row; positions 1 and 2 hide it. The building-type
                // row is hidden only for position 2.
                if (index == 1 || index == 2) {
                    mRentTypeContainer.setVisibility(View.GONE);
                } else {
                    mRentTypeContainer.setVisibility(View.VISIBLE);
                }

                if (index == 2) {
                    mRentHouseType.setVisibility(View.GONE);
                } else {
                    mRentHouseType.setVisibility(View.VISIBLE);
                }

                // Dependent data is cleared last, after the visibility changes, so both the
                // summary and the room-type text end up empty.
                clearHouseMoreInfo();
                clearHouseRoomInfo();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };
    }

    /**
     * Wheel dialog for the renovation level; it stores both the display text and a numeric id that
     * getRenovationId maps from that text.
     */
    private class RenovationDialog {
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final String mDataArr[] = {"无装修", "简装修", "精装修"};

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String text) {
                mPublishRentHouseInfo.mRenovationId = "" + getRenovationId(mDataArr[index]);
                mPublishRentHouseInfo.mRenovationText = mDataArr[index];
                mPublishRentHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        /**
         * Maps the three labels to ids 1, 2 and 4; any other text falls back to 1.
         */
        private int getRenovationId(String text) {
            int id = 1;
            if ("无装修".equals(text)) {
                id = 1;
            } else if ("简装修".equals(text)) {
                id = 2;
            } else if ("精装修".equals(text)) {
                id = 4;
            }
            return id;
        }
    }

    /**
     * More-info dialog with two checkbox grids (subway lines and supporting facilities) and two
     * text fields. Each show builds a fresh dialog whose onCreate rebuilds both lists with every
     * box unchecked; putValues then re-checks them from the holder's saved choices. OK copies the
     * checks back into the holder.
     */
    private class HouseMoreDialog {
        private FreeDialog mHouseMoreDialog;
        private final Context mContext;

        /**
         * Supporting labels; their server ids come from ConstantValues by label, not from
         * position.
         */
        private String mHouseSupportingDataArr[] = {"家电齐全", "可上网", "可做饭", "可洗澡", "空调房", "电视", "有暖气", "有车位", "衣柜", "冰箱", "洗衣机",
                "微波炉"};
        /**
         * The grids' working lists, reused between shows and refilled on every initView.
         */
        private List<SimpleCheckboxInfo> mFeaturesDataList, mSupportingDataList;

        private TextView mDialogTitleText, mSubwayHint;
        private View mCancelBtn, mOkBtn;

        private EditText mStudyHouseEdit, mBusLinesEdit;
        private GridView mSubwayGridView, mSupportingGridView;

        private HouseMoreSubwayAdapter mSubwayAdapter;
        private HouseMoreSupportingAdapter mSupportingAdapter;

        public HouseMoreDialog(Context context) {
            mContext = context;
        }

        /**
         * FreeDialog runs onCreate, and with it initView, during its first show, so the views
         * exist once initDialog returns.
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
         * Refills the list from the array, giving each entry its one-based position as id.
         */
        private void addData(String data[], List<SimpleCheckboxInfo> list) {
            list.clear();
            for (int i = 0; i < data.length; i++) {
                SimpleCheckboxInfo s = new SimpleCheckboxInfo();
                s.id = "" + (i + 1);
                s.name = data[i];
                list.add(s);
            }
        }

        /**
         * Entries mirror mSubwayLineNames, set by the loader callback before this dialog is shown;
         * their ids are positions, and the real line ids are looked up later in mSubwaysIds.
         */
        private void addSubwayData( List<SimpleCheckboxInfo> list) {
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

            mSubwayHint = (TextView) mHouseMoreDialog.findViewByID(R.id.subwayHint);
            // The subway hint appears only when some lines were loaded.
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

            // Tapping an item flips its flag, and the adapter redraws it with the checked or
            // unchecked background.
            mSubwayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mFeaturesDataList.get(position).flag) {
                        mFeaturesDataList.get(position).flag = false;
                    }else {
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
                    }else {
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
                    // getMoreInfoChecked must run first, since getSubwayCheckValues reads the
                    // feature list it has just rebuilt.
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
         * initDialog has to come first, because putValues writes into views that initView finds.
         */
        private void show() {
            initDialog();
            putValues();
        }

        /**
         * Puts the saved text back and sets the flag of each saved index in the freshly rebuilt
         * lists.
         */
        private void putValues() {
            mStudyHouseEdit.setText(mPublishRentHouseInfo.mSchoolHouse);
            mBusLinesEdit.setText(mPublishRentHouseInfo.mBusLines);

            if (mPublishRentHouseInfo.mFeatureCheckedList != null) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    if (mPublishRentHouseInfo.mFeatureCheckedList.get(i).flag) {
                        mFeaturesDataList.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index).flag = true ;
                    }
                }
                mSupportingAdapter.notifyDataSetChanged();
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList != null) {
                for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
                    if (mPublishRentHouseInfo.mSupportingCheckedList.get(i).flag) {
                        mSupportingDataList.get(mPublishRentHouseInfo.mSupportingCheckedList.get(i).index).flag= true;
                    }
                }
                mSupportingAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Rebuilds both saved lists from the grid flags, keeping each checked item's position. A
         * supporting item is kept only when ConstantValues gives it a non-zero id; for example a
         * label it maps to 0 is checked on screen but left out of the holder.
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
                    info.id = ""+ ConstantValues.getSupportingId( mSupportingDataList.get(i).name);
                    info.name = mSupportingDataList.get(i).name;
                    info.flag = true;
                    if (!"0".equals(info.id)) {
                        mPublishRentHouseInfo.mSupportingCheckedList.add(info);
                    }
                }
            }
        }

        /**
         * Joins the chosen subway ids, for example "12,15". When nothing is chosen, mSubways is
         * cleared.
         */
        private void getSubwayCheckValues() {
            StringBuilder stringBuilder = new StringBuilder();
            if (mPublishRentHouseInfo.mFeatureCheckedList == null || mPublishRentHouseInfo.mFeatureCheckedList.size() == 0) {

            } else {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    // A saved position indexes mSubwaysIds, which lines up with the names; for
                    // example positions 0 and 2 with ids [12, 14, 15] give "12,15," before the
                    // last comma is cut.
                    stringBuilder.append(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + ",");
                }
            }
            int index = stringBuilder.toString().length();
            if (index > 0) {
                mPublishRentHouseInfo.mSubways = stringBuilder.toString().substring(0, index - 1);
            } else {
                mPublishRentHouseInfo.mSubways = null;
            }
        }

    }

    /**
     * Renders each subway entry as a CheckBox whose background shows its flag; the view holder is
     * stored on the recycled view under the grid's id as key.
     */
    private class HouseMoreSubwayAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSubwayAdapter(Context context, List<SimpleCheckboxInfo> list) {
            this.mContext = context;
            this.mDataList = list;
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
                // A new row is inflated only when there is no recycled view; recycled rows keep
                // their holder in the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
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

    /**
     * Same rendering as the subway adapter, applied to the supporting-facility list, with the
     * holder keyed by that grid's id.
     */
    private class HouseMoreSupportingAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> list) {
            this.mContext = context;
            this.mDataList = list;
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
                holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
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
     * Loads one city's subway lines behind a modal progress dialog with Cancel and Retry buttons.
     * It allows one load at a time, caches a successful result, and calls the waiting listener
     * once when the load ends. It holds the activity only weakly.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        private final String mCityName;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * Success and in-flight flags, guarded by this object's lock in loadSubwayLines and
         * notifyLoadEnd.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private List<Integer> mSubwayLinesId;


        /**
         * The listener for the load in progress, set when a load starts and taken then cleared
         * when it ends.
         */
        private OnSubwayLineLoadListener mPreLoadListener;

        public SubwayLineLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * Throws if a load is already running. After an earlier success it answers at once,
         * synchronously, from the cache. Otherwise it records the listener and marks a load as
         * running under the lock, then starts the dialog outside the lock.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else {
                    if (mIsLoadSuccess) {
                        listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, mSubwayLinesId, true);
                        return;
                    }
                    mPreLoadListener = listener;
                    mIsLoading = true;
                }
            }

            load();
        }

        /**
         * Under the lock it checks a load is running, records the outcome, builds parallel name
         * and id lists from the lines, and takes and clears the dialog and listener. Dismissing
         * and calling back happen outside the lock.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean isSuccess) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                mSubwayLines = subwayLines;

                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    mSubwayLinesId = new ArrayList<Integer>(subwayLines.size());

                    for (CityBusiness cityBusiness : subwayLines) {
                        mSubwayLinesName.add(cityBusiness.name);
                        // Each line id must be a numeric string, because Integer.valueOf throws on
                        // anything else.
                        mSubwayLinesId.add(Integer.valueOf(cityBusiness.id));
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
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, mSubwayLinesId, isSuccess);

        }

        /**
         * The dialog can be closed neither by Back nor by tapping outside; only its Cancel button
         * cancels it, which ends the load as a failure with no lines. The query starts from the
         * dialog's onCreate, so showing the dialog also sends the request.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
                    TextView textView = (TextView) findViewByID(R.id.text);
                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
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
         * Hides Retry while a query runs; the loader acts as both the request's availability check
         * and its callback.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(SubwayLineLoader.this);
            api.setCityName(mCityName);
            api.execute(SubwayLineLoader.this);
        }

        /**
         * A network error keeps the dialog open with an error message and Retry. Any other end
         * finishes the load, and it counts as a success only when there is no exception, even if
         * the list is null.
         */
        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> response, Exception exception, SocketApiResponse.SARespFrom from) {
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
                if (response != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = response.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery areas = entity.result;
                        if (areas != null) {
                            subwayLines = areas.list;
                        }
                    }
                }

                notifyLoadEnd(subwayLines, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        /**
         * The text shows a percentage only when it is above zero, so the plain loading text stays
         * until real progress arrives.
         */
        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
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

        /**
         * Reports unavailable once the activity is gone or no longer available, or once
         * notifyLoadEnd has cleared the dialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwayLinesId, boolean isSuccess);
        }
    }

    /**
     * Three-wheel date picker for the pre-rent expiry date. mCurrItem holds the selected date as
     * text; it starts as today in yyyy-MM-dd and is rewritten as year-month-day, without zero
     * padding, whenever the wheels change.
     */
    private class HouseDateWheelViewDialog {
        private FreeDialog mHouseMoreDialog;
        private final Context mContext;
        private TextView mDialogTitleText;
        private View mCancelBtn, mOkBtn;

        private WheelView mYearWheelView, mMonthWheelView, mDayWheelView;
        private DateNumericAdapter mYearAdapter, mMonthAdapter, mDayAdapter;
        /**
         * Wheel positions, not calendar values; initWheelViewData replaces them from mCurrItem
         * whenever it contains a dash.
         */
        private int mCurYear = 80;
        private int mCurMonth = 5;
        private int mCurDay = 14;
        private String mCurrItem;

        public HouseDateWheelViewDialog(Context context) {
            mContext = context;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String currDate = formatter.format(curDate);
            mCurrItem = currDate;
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
                    // Today and the chosen date are both parsed at day precision. A date before
                    // today gives a positive difference, shows a toast and keeps the dialog open;
                    // today itself gives 0 and is accepted. A parse failure is printed and the
                    // date is accepted.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String today = sdf.format(new Date());

                    Date dateTo = null;
                    Date dateFrom = null;
                    try {
                        dateTo = sdf.parse(today);
                        dateFrom = sdf.parse(mCurrItem);
                        System.out.println(dateTo + ":" + dateTo.getTime() + "****" + dateFrom + ":" + dateFrom.getTime());
                        if (dateTo.getTime() - dateFrom.getTime() > 0) {
                            Toast.makeText(mContext, "只能选发房当日之后的日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mHouseMoreDialog.dismiss();
                    // Only an accepted date reaches the holder; Cancel leaves any earlier date in
                    // place.
                    mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
                    Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * The year wheel covers current year minus 100 through plus 100, so a year y sits at
         * position 100 - (current - y); the current year is at position 100 and next year at 101.
         * Month and day positions are the value minus one.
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

            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] dateArray = mCurrItem.split("-");
                mCurYear = 100 - (curYear - Integer.parseInt(dateArray[0]));
                mCurMonth = Integer.parseInt(dateArray[1]) - 1;

                mCurDay = Integer.parseInt(dateArray[2]) - 1;

            }

            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);

            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // Run once to install a day adapter with the right month length before the saved day
            // is set, then again so mCurrItem reflects that day.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.setCurrentItem(mCurDay);
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Rebuilds the day wheel for the selected month and writes mCurrItem. The text's year is
         * the current year plus the year position minus 100. The day is capped at the month
         * length; for example the 31st becomes the 30th when a 30-day month is chosen.
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
        }

        /**
         * Numeric wheel adapter that draws in sans-serif and shows the wheel's current item larger
         * (18) than the others (12).
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            int currentItem;
            int currentValue;
            private WheelView mWheelView;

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
             * 强制刷新列表
             */
            public void forceUpdate() {
                notifyDataInvalidatedEvent();
            }

        }

    }

    /**
     * Each instance owns a new tag object and writes it into the activity when constructed.
     * isAvailable is true only while the activity is available and still holds that same tag, so
     * building a newer request makes older ones report unavailable.
     */
    private static class PublishRentHouseApiAvailable extends WeakAvailable {
        private Object mPublishRentHouseTag = new Object();

        public PublishRentHouseApiAvailable(OneMoneyPublishRentHouseActivity activity) {
            super(activity);
            activity.mPublishRentHouseTag = mPublishRentHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                OneMoneyPublishRentHouseActivity activity = (OneMoneyPublishRentHouseActivity) getObject();
                return activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag;
            }
            return false;
        }
    }

    /**
     * Shows publish progress on the button text. On success it opens payment with the returned
     * order number and price; on any end it enables the button again. It holds the activity weakly
     * and does nothing once the activity is gone.
     */
    private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<OneMoneyPublishRentHouseActivity> mActivity;

        public PublishRentHouseApiCallback(OneMoneyPublishRentHouseActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private OneMoneyPublishRentHouseActivity getPublishRentHouseActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OneMoneyPublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在发布...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OneMoneyPublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                SocketApiProgressInfo spi = (SocketApiProgressInfo) progressInfo;
                int percent = spi.getProgressPercentInt();
                // Request progress fills 0–50% and response progress fills 50–100%; for example
                // 60% of the request shows 30%, and 60% of the response shows 80%. Any other
                // origin throws.
                if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    percent = percent / 2;
                } else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    percent = percent / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + spi.getFrom());
                }
                activity.mPublishText.setText("正在发布..." + percent + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OneMoneyPublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                // Status 0 with a non-empty result starts payment for the order, whose result
                // returns to onActivityResult under REQUEST_CODE_PAY. Status 0 with an empty
                // result counts as failure.
                if (response != null && response.getStatusCode() == 0) {

                    if (response.getEntity() != null && !EmptyUtil.isEmpty(response.getEntity().result)) {
                        activity.mPublishText.setText(activity.getString(R.string.one_money_house_btn_text));
                        activity.mPublishBtn.setEnabled(true);

                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", response.getEntity().result.orderNo);
                        intent.putExtra("extra_payment_price_num_string", response.getEntity().result.price);
                        intent.putExtra("extra_payment_price_info", "好房屋1元活动发房保证金");
                        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                    }  else {
                        activity.mPublishText.setText("发布失败");
                        activity.mPublishBtn.setEnabled(true);
                    }
                } else { // 失败：包括业务错误。
                    // Status -3024 is shown as the listing-limit message; other failed statuses
                    // show the generic failure text.
                    if (response != null && response.getStatusCode() == -3024) {
                        Toast.makeText(activity, "您发布的房源已超过5套", Toast.LENGTH_LONG).show();
                        activity.mPublishText.setText("发布受限");
                        activity.mPublishBtn.setEnabled(true);
                    } else {
                        activity.mPublishText.setText("发布失败");
                        activity.mPublishBtn.setEnabled(true);
                    }

                    // An exception overrides the failure text with the error text, whatever the
                    // status code.
                    if (exception != null) { // 失败：请求异常。
                        activity.mPublishText.setText("发布异常");
                        activity.mPublishBtn.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Builds a listing title: the rent type in brackets, then district and business names, an
         * underscore, renovation, area and room parts. Any exception, such as a missing plot or
         * room type, is printed and gives an empty string.
         */
        private String getTitle() {
            OneMoneyPublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity == null) {
                return "";
            }

            try {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                String rentType = "";
                if ("1".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "整租";
                } else if ("2".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "单间";
                } else if ("3".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "床位";
                }
                sb.append(rentType);
                sb.append("]");

                sb.append(activity.mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
                sb.append(activity.mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
                sb.append("_");
                sb.append(activity.mPublishRentHouseInfo.mRenovationText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.roomText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.hallText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.toiletText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenText);
                sb.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.balconyText);
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Starts this screen from any Context with no extras; the form always begins empty.
     */
    public static void open(Context context){
        Intent intent1 = new Intent(context, OneMoneyPublishRentHouseActivity.class);
        context.startActivity(intent1);
    }
}
