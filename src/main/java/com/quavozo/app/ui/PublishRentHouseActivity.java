/*
 * Collects the details of a house for rent through pickers, dialogs and child screens, and sends
 * them in one publish request. Every picker and radio group writes into a single
 * PublishRentHouseInfo held by the activity, and PublishRentHouseInfoView redraws the matching
 * summary row from it. Child screens receive their current value, and return the edited one,
 * through the temporary store in MainData, keyed by strings; onActivityResult stores each returned
 * value. Subway lines are fetched on demand by SubwayLineLoader and kept after a successful load,
 * which must happen before the more-details dialog can open. publishHouse validates the info,
 * fills a PublishHouseResourceApi and hands the reply to PublishRentHouseApiCallback, which opens
 * the success screen or restores the button.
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
 * Owns the form state and every dialog. The helper classes that read mPublishRentHouseInfo or the
 * view helper are inner classes. The two network callbacks are static and reach the activity only
 * through WeakObject, WeakAvailable or WeakReference holders.
 */
public class PublishRentHouseActivity extends SupportActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct, and any other code falls through to the superclass.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_CONTACT = 5;
    private static final int REQUEST_CODE_RENT_MONEY = 6;

    private Context mContext;
    /**
     * Shared singleton that supplies the login user, the selected city and the temporary store
     * used to pass objects to and from child screens by intent key.
     */
    private MainData mData = (MainData) MainData.getInstance();// 数据缓存
    private SupportBar mSupportBar;
    private View mHouseType;
    private View mPlotSelector;
    private View mHouseRoomType;

    private View mPublishBtn;

    private View mHousePhoto;

    private TextView mPublishText;

    private View mRenovation;

    private View mRentMoney;

    private View mContactDetail;

    /**
     * Created at the end of onCreateSupport with the selected city; the more-details click relies
     * on it already existing.
     */
    private SubwayLineLoader mSubwayLineLoader;

    private RenovationDialog mRenovationDialog;

    /**
     * The one mutable record of every value entered: pickers write it, publishHouse reads it, and
     * the view helper renders it.
     */
    private PublishRentHouseInfo mPublishRentHouseInfo;

    private PublishRentHouseInfoView mPublishRentHouseInfoView;

    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    private View mMoreDetail;

    /**
     * Reused for each child screen launch; only the latest intent is kept.
     */
    private Intent mIntent;

    private RadioGroup mRentTypeRadioGroup;

    private RadioGroup mRentHouseTypeRadioGroup;

    private RadioGroup mHouseResourceTypeRadioGroup;

    private LinearLayout mRentTypeContainer;

    private LinearLayout mRentHouseType;

    private HouseTypeDialog mHouseTypeDialog;

    private HouseMoreDialog mHouseMoreDialog;

    /**
     * Identity token of the newest publish request. PublishRentHouseApiAvailable compares its own
     * token with this one, so only the latest request counts as available.
     */
    private Object mPublishRentHouseTag;

    /**
     * Subway lines taken from SubwayLineLoader. It stays null until a load succeeds with a
     * non-empty list, and while it is null the more-details click loads first instead of opening
     * the dialog.
     */
    private List<CityBusiness> mSubwayLines;

    /**
     * Parallel to mSubwaysIds: index i holds the name of the line whose id is at index i there.
     * Both are read by the checkbox index saved in mFeatureCheckedList.
     */
    private List<String> mSubwayLineNames;

    private List<Integer> mSubwaysIds;

    /**
     * Property type number 1 to 3 chosen in HouseTypeDialog (wheel index plus one), passed to the
     * room type screen.
     */
    private int mHouseTypeFlag;

    /**
     * Builds the screen. setContentView must run before PublishRentHouseInfoView is created,
     * because that helper looks up its views in its field initializers. Each row click either
     * opens a dialog or starts a child screen for a result, and each radio group writes a code
     * string into mPublishRentHouseInfo.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_rent_house);
        mContext = PublishRentHouseActivity.this;
        // 标题栏
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_publish_rent_house_title_text));

        mPublishRentHouseInfo = new PublishRentHouseInfo();

        mPublishRentHouseInfoView = new PublishRentHouseInfoView(this);

        // The rent type and rent house type rows start hidden. HouseTypeDialog shows them
        // according to the property type, and publishHouse sends their values only while they are
        // visible.
        mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
        mRentTypeContainer.setVisibility(View.GONE);

        mRentHouseType = (LinearLayout) findViewByID(R.id.rentHouseType);
        mRentHouseType.setVisibility(View.GONE);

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
                // Room details depend on the property type, so this screen is blocked until a type
                // is chosen. The current room type goes through the temporary store under an edit
                // key so the screen can prefill it, and the result comes back under
                // room_type_info.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                    Toast.makeText(mContext, "请先选择物业类型", Toast.LENGTH_SHORT).show();
                } else {
                    mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                    mIntent.putExtra("extra_house_type_tag", mHouseTypeFlag);
                    mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
                    mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mPublishRentHouseInfo.mSimpleHouseRoomType);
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
                // Passing an existing guid keeps later photo edits tied to the same guid that
                // publishHouse sends. The first visit goes without one, and the guid the screen
                // returns is stored in onActivityResult.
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
                // The current rent value is handed over under an edit key; the edited value comes
                // back under rent_money_info.
                mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit", mPublishRentHouseInfo.mSimpleRentMoney);
                startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
            }
        });
        mContactDetail = findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                // Same handover as rent: the contact goes out under contact_info_edit and returns
                // under contact_info.
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mPublishRentHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });

        mMoreDetail = findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first open goes through the loader, which shows its own progress dialog. The
                // more dialog opens only when a successful load gives a list that EmptyUtil finds
                // non-empty. Otherwise a load-failure toast appears, mSubwayLines stays null, and
                // the next click asks the loader again.
                if (mSubwayLines == null) {
                    mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                        @Override
                        public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwayLinesId, boolean success) {
                            if (success && !EmptyUtil.isEmpty(subwayLines)) {
                                mSubwayLines = subwayLines;
                                mSubwayLineNames = subwayLinesName;
                                mSubwaysIds = subwayLinesId;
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
        mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three buttons to rent type codes 1 to 3, the same codes getTitle turns
                // into the title prefix. Any other id leaves the previous value, which starts at
                // 1.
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
                    default:
                        break;
                }
            }
        });

        mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
        mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resource type codes 0 and 1. Choosing 1 also opens the expiry date dialog, and
                // publishHouse refuses to send until a date has been confirmed there.
                switch (checkedId) {
                    case R.id.houseRadioBtn1:
                        mPublishRentHouseInfo.mHouseResourceType = "0";
                        break;
                    case R.id.houseRadioBtn2:
                        mPublishRentHouseInfo.mHouseResourceType = "1";
                        mHouseDateWheelViewDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });

        mRentHouseTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentHouseTypeRadioGroup);
        mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the two buttons to building type codes 3 and 5, starting at 3; the value is
                // sent only while its row is visible.
                switch (checkedId) {
                    case R.id.radioHouseTypeBtn1:
                        mPublishRentHouseInfo.mRentHouseType = "3";
                        break;
                    case R.id.radioHouseTypeBtn2:
                        mPublishRentHouseInfo.mRentHouseType = "5";
                        break;
                    default:
                        break;
                }
            }
        });

        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布
                publishHouse();
            }
        });

        // Bound to the city selected at creation time; this loader keeps that city name for every
        // query.
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
    }

    /**
     * isSVip sent with the house: none here; DongDongPublishRentHouseActivity sends "1".
     */
    protected String getIsSVip() {
        return null;
    }

    /**
     * 发布租房
     */
    private void publishHouse() {
        // 校验物业,小区,房屋,租金,联系人等信息,不能为空
        User user = mData.getUserData().getLoginUser(true);
        // With no login user returned, the click does nothing. Otherwise the checks run in order,
        // the first missing item shows its toast, and nothing is sent. The pre-rent date is
        // required only when the resource type is 1.
        if (user != null) {
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mPropertyTypeId)) {
                showToast("请选择物业类型");
            } else if ("1".equals(mPublishRentHouseInfo.mHouseResourceType) && EmptyUtil.isEmpty(mPublishRentHouseInfo.mPreRentHouseTime)) {
                showToast("预租房请选择房屋到期时间");
            } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSearchAutoCompleteInfo)) {
                showToast("请选择房源所在小区");
            } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseRoomType)) {
                showToast("请填写房屋户型信息");
            } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleRentMoney)) {
                showToast("请填写期望租金");
            } else if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mSimpleHouseContact)) {
                showToast("请填写联系人信息");
            } else {
                // The button is disabled and relabelled before the request. Only the failure paths
                // in PublishRentHouseApiCallback.onShowEnd enable it again; on success the
                // activity finishes.
                mPublishBtn.setEnabled(false);
                mPublishText.setText("正在发布...");
                String userId = mData.getUserData().getLoginUser(true).userId;
                // Each request gets a fresh availability object, and its constructor replaces the
                // activity's tag, so any earlier request now reports as unavailable.
                PublishHouseResourceApi api = new PublishHouseResourceApi(new PublishRentHouseApiAvailable(this));
                api.setUserId(userId);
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

                // Location is read as two comma-separated parts, first lat then lng, e.g. "a,b"
                // sets lat a and lng b. A null location throws before either is set, and one
                // without a comma sets lat and then throws on [1]. Either exception is swallowed
                // and the request goes on.
                try {
                    String location = mPublishRentHouseInfo.mSearchAutoCompleteInfo.location;
                    api.setLat(location.split(",")[0]);
                    api.setLng(location.split(",")[1]);
                } catch (Exception e) {
                }

                api.setRoom(mPublishRentHouseInfo.mSimpleHouseRoomType.roomId);
                api.setHall(mPublishRentHouseInfo.mSimpleHouseRoomType.hallId);
                api.setToilet(mPublishRentHouseInfo.mSimpleHouseRoomType.toiletId);
                api.setKitchen(mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenId);
                api.setBalcony(mPublishRentHouseInfo.mSimpleHouseRoomType.balconyId);
                api.setBuildingArea(mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaId);
                api.setOrientation(mPublishRentHouseInfo.mSimpleHouseRoomType.orientationId);
                api.setFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.floarId);
                // Property type 3 (the third wheel entry) takes its total floors from bsAllFloarId
                // and the others from allFloarId. This matches the two summary formats in
                // updateHouseRoomTypeView.
                if ("3".equals(mPublishRentHouseInfo.mPropertyTypeId)) {
                    api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
                } else {
                    api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.allFloarId);
                }

                api.setRenovation(mPublishRentHouseInfo.mRenovationId);
                api.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);

                api.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
                api.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
                // The viewing time is sent as the start id and stop id joined by a dash, e.g. 8
                // and 18 give 8-18.
                api.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId + "-"
                        + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);

                // A guid is created here only if the photo screen never returned one, so a house
                // published after adding photos reuses the photos' guid.
                if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                    mPublishRentHouseInfo.mGuid = UUIDUtil.randomUUID();
                }
                api.setGuid(mPublishRentHouseInfo.mGuid);
                api.setPicType(mPublishRentHouseInfo.mPicType);
                api.setPicId(mPublishRentHouseInfo.mPicId);

                // Facility ids come from getSupportingText, built from the list that the more
                // dialog saved.
                api.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());
                // A hidden row means the chosen property type has no such choice, so its default
                // code is left out of the request.
                if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
                    api.setRentType(mPublishRentHouseInfo.mRentType);
                }

                if (mRentHouseType.getVisibility() == View.VISIBLE) {
                    api.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
                }

                api.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);
                api.setChatWithMobile("1");

                // Feature codes are appended with trailing commas and the last comma is cut. With
                // school and subway set the builder holds 55,48, which is 6 characters, over 1, so
                // 55,48 is sent. With none set the builder stays empty and no features are set.
                StringBuilder builder = new StringBuilder();
                if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                    builder.append("55" + ",");// 学区房
                }
                if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSubways)) {
                    builder.append("48" + ",");// 近地铁
                }
                if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                    builder.append("61" + ",");// 近公交
                }
                if (builder.toString().length() > 1) {
                    api.setFeatures(builder.toString().substring(0, builder.toString().length() - 1));
                }

                api.setSchools(mPublishRentHouseInfo.mSchoolHouse);
                api.setSubways(mPublishRentHouseInfo.mSubways);
                api.setBusLines(mPublishRentHouseInfo.mBusLines);
                api.setIsSVip(getIsSVip());

                // Village and business ids are captured now for the success screen, because the
                // callback reaches the activity only through a weak reference.
                api.execute(new PublishRentHouseApiCallback(this, mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId,
                        mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId));
            }
        }
    }

    /**
     * Availability that fails when the activity is gone, or when a newer publish has replaced the
     * activity's tag with a different token.
     */
    private static class PublishRentHouseApiAvailable extends WeakAvailable {
        private Object mPublishRentHouseTag;

        public PublishRentHouseApiAvailable(PublishRentHouseActivity activity) {
            super(activity);
            mPublishRentHouseTag = new Object();
            activity.mPublishRentHouseTag = mPublishRentHouseTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                PublishRentHouseActivity activity = (PublishRentHouseActivity) getObject();
                // Compared by identity. Each constructor makes a new Object, so only the instance
                // from the latest publishHouse call matches.
                return activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag;
            } else {
                return false;
            }
        }
    }

    /**
     * 发布结果回调
     */
    private static class PublishRentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Holds the activity weakly so a pending request does not keep a finished activity alive;
         * each callback returns early when it is null.
         */
        private WeakObject<PublishRentHouseActivity> mActivity;
        private String mVillageId;
        private String mBusinessId;

        public PublishRentHouseApiCallback(PublishRentHouseActivity activity, String villageId, String businessId) {
            mActivity = WeakObject.create(activity);
            mVillageId = villageId;
            mBusinessId = businessId;
            setFlagShow(7);
        }

        private PublishRentHouseActivity getPublishRentHouseActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在发布...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception,
                SocketApiResponse.SARespFrom from) {
            PublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                SocketApiProgressInfo socketProgressInfo = (SocketApiProgressInfo) progressInfo;
                // The request and the response each take half of the shown percentage: 60 percent
                // of the request shows 30, and 60 percent of the response shows 30 + 50 = 80. Any
                // other origin throws IllegalAccessError.
                int progress = socketProgressInfo.getProgressPercentInt();
                // 请求占前一半进度,响应占后一半
                if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress = progress / 2;
                } else if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + socketProgressInfo.getFrom());
                }
                activity.mPublishText.setText("正在发布..." + progress + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity != null) {
                // Status 0 opens the success screen with the new house id, a built title and the
                // captured ids, then finishes this screen. Status -3024 gets the limit toast and
                // label, and any other failure gets the failed label. An exception then overrides
                // either failure label, and every failure path enables the button again.
                if (result != null && result.getStatusCode() == 0) {
                    activity.mPublishText.setText("发布成功");
                    Intent intent = new Intent(activity, PublishHouseSuccessfulActivity.class);
                    intent.putExtra("house_id", result.getEntity().result.houseId);
                    intent.putExtra("house_title", getTitle());
                    intent.putExtra("vallage_id", mVillageId);
                    intent.putExtra("business_id", mBusinessId);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (result != null && result.getStatusCode() == -3024) {
                        Toast.makeText(activity, "您发布的房源已超过5套", Toast.LENGTH_LONG).show();
                        activity.mPublishText.setText("发布受限");
                        activity.mPublishBtn.setEnabled(true);
                    } else {
                        activity.mPublishText.setText("发布失败");
                        activity.mPublishBtn.setEnabled(true);
                    }
                    if (exception != null) {
                        activity.mPublishText.setText("发布异常");
                        activity.mPublishBtn.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Builds a title of the form [rent type]district business_renovation area room hall toilet
         * kitchen balcony, with no separators inside the two groups. An unknown rent type leaves
         * the brackets empty, and a null text appends as "null" under StringBuilder rules. Any
         * exception, such as a missing room type, is printed and gives an empty title.
         */
        private String getTitle() {
            PublishRentHouseActivity activity = getPublishRentHouseActivity();
            if (activity == null) {
                return "";
            }
            try {
                StringBuilder title = new StringBuilder();
                title.append("[");
                String rentType = "";
                if ("1".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "整租";
                } else if ("2".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "单间";
                } else if ("3".equals(activity.mPublishRentHouseInfo.mRentType)) {
                    rentType = "床位";
                }
                title.append(rentType);
                title.append("]");
                title.append(activity.mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
                title.append(activity.mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
                title.append("_");
                title.append(activity.mPublishRentHouseInfo.mRenovationText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.buildingAreaText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.roomText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.hallText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.toiletText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.kitchenText);
                title.append(activity.mPublishRentHouseInfo.mSimpleHouseRoomType.balconyText);
                return title.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Empty or null text shows no toast.
     */
    private void showToast(String text) {
        if (!EmptyUtil.isEmpty(text)) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Child screens return objects through the temporary store, and removeIntentObject takes each
     * one out under its result key, so a value is read only once. A result is ignored unless it is
     * RESULT_OK with data and a non-null object, leaving the earlier value and its summary in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_PLOT:// 小区信息
                if (resultCode == RESULT_OK && data != null) {
                    SearchAutoCompleteInfo searchAutoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data,
                            "plot_info");
                    if (searchAutoCompleteInfo != null) {
                        mPublishRentHouseInfo.mSearchAutoCompleteInfo = searchAutoCompleteInfo;
                        mPublishRentHouseInfoView.updatePlotView();
                    }
                }
                break;
            case REQUEST_CODE_HOUSE_ROOM_TYPE:// 房屋户型信息
                if (resultCode == RESULT_OK && data != null) {
                    SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data,
                            "room_type_info");
                    if (simpleHouseRoomType != null) {
                        // Prints the returned room type to standard output before storing it.
                        System.out.println(simpleHouseRoomType + "++++");
                        mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
                        mPublishRentHouseInfoView.updateHouseRoomTypeView();
                    }
                }
                break;
            // Photo results arrive as plain extras. Each non-empty extra overwrites its field and
            // an empty one keeps the old value, and the picture row is redrawn in every OK case.
            case REQUEST_CODE_HOUSE_PHOTO: // 房屋照片
                if (resultCode == RESULT_OK && data != null) {
                    String guid = data.getStringExtra("extra_guid");
                    String pictrueType = data.getStringExtra("extra_pictrue_type");
                    String pictrueId = data.getStringExtra("extra_pictrue_id");
                    String pictureSize = data.getStringExtra("extra_picture_list_size");
                    if (!EmptyUtil.isEmpty(guid)) {
                        mPublishRentHouseInfo.mGuid = guid;
                    }
                    if (!EmptyUtil.isEmpty(pictrueType)) {
                        mPublishRentHouseInfo.mPicType = pictrueType;
                    }
                    if (!EmptyUtil.isEmpty(pictrueId)) {
                        mPublishRentHouseInfo.mPicId = pictrueId;
                    }
                    if (!EmptyUtil.isEmpty(pictureSize)) {
                        mPublishRentHouseInfo.mPictureSize = pictureSize;
                        System.out.println(pictureSize + "---");
                    }
                    mPublishRentHouseInfoView.updateHousePictureView();
                }
                break;
            case REQUEST_CODE_RENT_MONEY:// 期望租金
                if (resultCode == RESULT_OK && data != null) {
                    SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data,
                            "rent_money_info");
                    if (simpleRentMoney != null) {
                        mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
                        mPublishRentHouseInfoView.updateRentMoneyView();
                    }
                }
                break;
            case REQUEST_CODE_CONTACT:// 联系人信息
                if (resultCode == RESULT_OK && data != null) {
                    SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data,
                            "contact_info");
                    if (simpleHouseContact != null) {
                        mPublishRentHouseInfo.mSimpleHouseContact = simpleHouseContact;
                        mPublishRentHouseInfoView.updateContactView();
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Copies the array in order into a new list for the wheel dialogs; a null array throws
     * NullPointerException.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Single-flight loader that is its own API callback and Available. It shows a non-cancelable
     * dialog during the query and reports once to the listener given to loadSubwayLines.
     * mIsLoading and mIsLoadSuccess, changed inside synchronized blocks, mark the idle, loading
     * and loaded states. After a success the cached lists are returned without a new query.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        private FreeDialog mDialog;
        private final String mCityName;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private List<Integer> mSubwayLinesId;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private OnSubwayLineLoadListener mPreLoadListener;

        /**
         * Called once per load with the lines, the names and ids built from them in the same
         * order, and whether the query ended without an exception. When the load is cancelled the
         * lines are null and success is false.
         */
        public static interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwayLinesId, boolean success);
        }

        public SubwayLineLoader(SupportActivity supportActivity, String cityName) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Throws while a load is still running. After a successful load the listener is called at
         * once with the cached lists. Otherwise the listener is stored and the loading flag set
         * inside the lock, and load() runs outside it.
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
         * Ends the current load. It records success, builds the names and ids from each line, and
         * clears the dialog references so isAvailable turns false. Only after leaving the lock
         * does it dismiss the dialog and call the saved listener. Calling it when no load is
         * running throws IllegalStateException.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean isLoadSuccess) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = isLoadSuccess;
                    mIsLoading = false;
                    mSubwayLines = subwayLines;
                    // With null lines the name and id lists are not rebuilt, so the listener
                    // receives whatever they held before.
                    if (subwayLines != null) {
                        mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                        mSubwayLinesId = new ArrayList<Integer>(subwayLines.size());
                        for (CityBusiness area : subwayLines) {
                            mSubwayLinesName.add(area.name);
                            mSubwayLinesId.add(Integer.valueOf(area.id));
                        }
                    }
                    dialog = mDialog;
                    listener = mPreLoadListener;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                    mPreLoadListener = null;
                } else {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
            }
            // Checked before dismissing because cancel may already have closed the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onSubwayLineLoad(subwayLines, mSubwayLinesName, mSubwayLinesId, isLoadSuccess);
        }

        /**
         * Building the dialog does not start the query. The query starts in the dialog's onCreate,
         * after the text and retry views exist, because the callbacks write into them. Back and
         * outside touches are disabled; only the cancel button ends the load, as failed, through
         * the cancel listener.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends a fresh query without ending the load, so the listener
                            // still gets a single call.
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
         * Hides retry while the query runs. Each attempt creates a new API object and passes the
         * loader as both its availability and its callback.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * True only while the activity is alive and a load dialog exists; once notifyLoadEnd
         * clears mDialog it returns false.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network exception keeps the dialog open, shows the retry message and the retry
            // button, and does not end the load.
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
                // Any other outcome ends the load. The list is read from result, entity, result
                // and list when each step is non-null, and success means only that there was no
                // exception, so a reply without a list counts as success with null lines.
                List<CityBusiness> list = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery query = entity.result;
                        if (query != null) {
                            list = query.list;
                        }
                    }
                }
                boolean success = exception == null;
                notifyLoadEnd(list, success);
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
                int percent = progressInfo.getProgressPercentInt();
                // A percentage of zero or less keeps the previous text.
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * 物业类型
     */
    private class HouseTypeDialog {

        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        /**
         * Wheel index i becomes property type id i + 1, and mHouseTypeFlag and the row visibility
         * rules below rely on this order.
         */
        private final String[] mDataArr = {"住宅", "公寓", "别墅"};

        private final Context mContext;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(final int currentItem, String content) {
                // Choosing a type records the id and text and updates the summary. Index 0 shows
                // both optional rows, 1 shows only the rent house type row, and 2 hides both. The
                // subway and facility selections and the room type are then cleared, because room
                // details depend on property type.
                mPublishRentHouseInfo.mPropertyTypeId = (currentItem + 1) + "";
                mPublishRentHouseInfo.mPropertyTypeText = mDataArr[currentItem];
                mHouseTypeFlag = currentItem + 1;
                mPublishRentHouseInfoView.updateHouseTypeView();
                if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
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

        private void show() {
            mSimpleWheelViewDialog.show();
            // The listener and title are set again after show on every open.
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择物业类型");
        }

        /**
         * Clears the checked subway and facility lists and the subway ids, but keeps the school
         * and bus line texts, then redraws the more-info summary.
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
         * Acts only when a room type was chosen: the user is told to choose again, the object is
         * dropped and the summary text emptied, so publishHouse will ask for a room type again.
         */
        private void clearHouseRoomInfo() {
            if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                ToastUtil.showShort("请重新选择房屋信息");
                mPublishRentHouseInfo.mSimpleHouseRoomType = null;
                mPublishRentHouseInfoView.mHouseRoomType.setText("");
            }
        }
    }

    /**
     * 房屋装修
     */
    private class RenovationDialog {

        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final String[] mDataArr = {"无装修", "简装修", "精装修"};

        private final Context mContext;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(final int currentItem, String content) {
                // The id comes from the entry's text through getRenovationId, not from its index:
                // the three entries give 1, 2 and 4.
                mPublishRentHouseInfo.mRenovationId = getRenovationId(mDataArr[currentItem]) + "";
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
         * Unknown text falls back to 1, the same as the first entry.
         */
        private int getRenovationId(String type) {
            int index = 1;
            if ("无装修".equals(type)) {
                index = 1;
            } else if ("简装修".equals(type)) {
                index = 2;
            } else if ("精装修".equals(type)) {
                index = 4;
            }
            return index;
        }
    }

    /**
     * 发布房屋信息[租房]
     */
    private class PublishRentHouseInfo {

        /**
         * Objects returned by child screens. Each stays null until it is chosen, and publishHouse
         * requires the plot, room type, rent and contact ones.
         */
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private SimpleRentMoney mSimpleRentMoney;
        private SimpleHouseContact mSimpleHouseContact;
        /**
         * Checked facility entries with their working-list index, ConstantValues id and name;
         * rebuilt by getMoreInfoChecked on each OK.
         */
        private List<SimpleCheckboxInfo> mSupportingCheckedList;
        /**
         * Checked subway entries; each index points into mSubwayLineNames and mSubwaysIds.
         */
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private String mPropertyTypeText;
        private String mPropertyTypeId;
        private String mRenovationText;
        private String mRenovationId;
        /**
         * Comma-joined subway line ids from getSubwayCheckValues, or null when none are checked; a
         * non-empty value adds feature 48.
         */
        private String mSubways;
        private String mBusLines;
        /**
         * Shared with the photo screen: set from its result, or generated at publish time if still
         * empty.
         */
        private String mGuid;
        private String mPicType;
        private String mPicId;
        /**
         * Picture count as text; 0 or empty makes the picture row show its hint.
         */
        private String mPictureSize = "0";
        /**
         * Defaults equal the codes of the first button in each radio group.
         */
        private String mRentType = "1";
        private String mRentHouseType = "3";
        private String mHouseResourceType = "0";
        /**
         * Expiry date confirmed in the date dialog; required only when the resource type is 1.
         */
        private String mPreRentHouseTime = "";
        private String mSchoolHouse;

        /**
         * Appends each facility id followed by a comma, e.g. ids 3 and 7 give "3,7," with the
         * final comma kept. A null or empty list gives an empty string.
         */
        private String getSupportingText() {
            String suppStr = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    suppStr += mSupportingCheckedList.get(i).id + ",";
                }

                if (suppStr != null) {
                    suppStr = suppStr.substring(0, suppStr.length());
                }
            }
            return suppStr;
        }
    }

    /**
     * 显示发布房屋信息
     */
    private class PublishRentHouseInfoView {

        /**
         * Looked up from the activity's layout when the helper is constructed.
         */
        private TextView mHouseType = (TextView) findViewByID(R.id.houseType);
        private TextView mPlot = (TextView) findViewByID(R.id.plot);
        private TextView mHouseRoomType = (TextView) findViewByID(R.id.houseRoomType);
        private TextView mRenovation = (TextView) findViewByID(R.id.renovation);
        private TextView mPictureSize = (TextView) findViewByID(R.id.pictureSizeText);
        private TextView mRentMoney = (TextView) findViewByID(R.id.rentMoney);
        private TextView mHouseContact = (TextView) findViewByID(R.id.houseContact);
        private TextView mMoreInfo = (TextView) findViewByID(R.id.moreInfo);

        /**
         * Set to mPublishRentHouseInfo by updateView at the start of each update method.
         */
        private PublishRentHouseInfo mHouseInfo;

        /**
         * The activity argument is not used; the views come from the outer instance in the field
         * initializers.
         */
        public PublishRentHouseInfoView(SupportActivity activity) {
        }

        private void updateView() {
            mHouseInfo = mPublishRentHouseInfo;
        }

        /**
         * This and the other row updates leave the row text unchanged when the value is empty.
         */
        private void updateHouseTypeView() {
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
         * Both formats start with the room, hall, toilet, kitchen and balcony texts, then area and
         * orientation separated by dashes. Other types end with floor/total, e.g. 5/18层, while
         * type 3 ends with only the total from bsAllFloarId, e.g. —共3层.
         */
        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText + "向" + mHouseInfo.mSimpleHouseRoomType.floarId + "/" + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层");
                } else {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText + "—"
                            + mHouseInfo.mSimpleHouseRoomType.orientationText + "向" + "—共" + mHouseInfo.mSimpleHouseRoomType.bsAllFloarId + "层");
                }
            }
        }

        private void updateHousePictureView() {
            updateView();
            // Any count other than empty or 0 is shown; otherwise the text is cleared and the
            // photo hint is set.
            if (!EmptyUtil.isEmpty(mHouseInfo.mPictureSize) && !"0".equals(mHouseInfo.mPictureSize)) {
                mPictureSize.setText("已发布了" + mHouseInfo.mPictureSize + "张照片");
            } else {
                mPictureSize.setText(null);
                mPictureSize.setHint(PublishRentHouseActivity.this.getResources().getString(R.string.sell_house_photo_hint_text));
            }
        }

        private void updateRenovationView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
            }
        }

        /**
         * Shows the rent and the payment text joined by a dash.
         */
        private void updateRentMoneyView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
                mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-" + mHouseInfo.mSimpleRentMoney.payTypeText);
            }
        }

        private void updateContactView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName + mHouseInfo.mSimpleHouseContact.contactSexText
                        + "  " + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        /**
         * Builds the summary from the school text, the bus text, the names of checked subway lines
         * found by saved index, and the checked facility names, each followed by a space. Only
         * subway or facility selections set isUpdate, so with just school or bus text the hint is
         * shown instead of that text.
         */
        private void updateMoreInfoView() {
            updateView();
            StringBuilder moreStr = new StringBuilder();
            boolean isUpdate = false;
            moreStr.delete(0, moreStr.length());

            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                moreStr.append(mPublishRentHouseInfo.mSchoolHouse + " ");
            }

            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                moreStr.append(mPublishRentHouseInfo.mBusLines + " ");
            }

            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    moreStr.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + " ");
                }
                isUpdate = true;
            }
            if (mPublishRentHouseInfo.mSupportingCheckedList != null && mPublishRentHouseInfo.mSupportingCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
                    moreStr.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name + " ");
                }
                isUpdate = true;
            }

            if (isUpdate) {
                mMoreInfo.setText(moreStr.toString());
            } else {
                mMoreInfo.setText(PublishRentHouseActivity.this.getResources().getString(R.string.sell_house_more_hint_text));
            }
        }

    }

    /**
     * 更多房源信息
     */
    private class HouseMoreDialog {
        /**
         * A new dialog is built on every show, so its views and working lists are rebuilt each
         * time and the saved selection is restored from mPublishRentHouseInfo.
         */
        private FreeDialog mHouseMoreDialog;
        private final Context mContext;
        private TextView mDialogTitleText;
        private View mCancelBtn;
        private View mOkBtn;
        /**
         * Facility names for the grid; a name that ConstantValues.getSupportingId maps to 0 is
         * never saved.
         */
        private String[] mHouseSupportingDataArr = {"家电齐全", "可上网", "可做饭", "可洗澡", "空调房", "电视", "有暖气", "有车位", "衣柜", "冰箱",
                "洗衣机", "微波炉"};
        private EditText mStudyHouseEdit;
        private EditText mBusLinesEdit;
        private GridView mSubwayGridView;
        private HouseMoreSubwayAdapter mSubwayAdapter;
        private GridView mSupportingGridView;
        private HouseMoreSupportingAdapter mSupportingAdapter;
        /**
         * Working lists for the two grids. Taps change their flags, and the flags are copied into
         * the saved lists only on OK.
         */
        private List<SimpleCheckboxInfo> mFeaturesDataList;
        private List<SimpleCheckboxInfo> mSupportingDataList;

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
            // An outside touch closes the dialog without saving, just like the cancel button.
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        /**
         * Clears and refills the list with new entries whose ids count from 1 in array order;
         * facility ids are replaced by ConstantValues ids when saved.
         */
        private void addData(String[] array, List<SimpleCheckboxInfo> list) {
            list.clear();
            for (int i = 0; i < array.length; i++) {
                SimpleCheckboxInfo supportingInfo = new SimpleCheckboxInfo();
                supportingInfo.id = (i + 1) + "";
                supportingInfo.name = array[i];
                list.add(supportingInfo);
            }
        }

        /**
         * One entry per loaded subway name, with ids counted from 1. It needs mSubwayLineNames,
         * which the more-details click loads before this dialog can open.
         */
        private void addSubwayData(List<SimpleCheckboxInfo> list) {
            list.clear();
            for (int i = 0; i < mSubwayLineNames.size(); i++) {
                SimpleCheckboxInfo supportingInfo = new SimpleCheckboxInfo();
                supportingInfo.id = (i + 1) + "";
                supportingInfo.name = mSubwayLineNames.get(i);
                list.add(supportingInfo);
            }
        }

        /**
         * Runs from the dialog's onCreate. Each grid's adapter holds the same working list, so
         * flipping a flag and notifying the adapter redraws that item's background.
         */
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
                    // A tap toggles the item's flag; nothing is saved until OK.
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
                    // Order matters: getSubwayCheckValues reads the list that getMoreInfoChecked
                    // has just rebuilt.
                    getMoreInfoChecked();
                    getSubwayCheckValues();
                    // The school and bus texts are stored trimmed; an empty text does not add its
                    // feature code at publish.
                    mPublishRentHouseInfo.mSchoolHouse = mStudyHouseEdit.getText().toString().trim();
                    mPublishRentHouseInfo.mBusLines = mBusLinesEdit.getText().toString().trim();
                    mPublishRentHouseInfoView.updateMoreInfoView();
                    mHouseMoreDialog.dismiss();
                }
            });
        }

        private void show() {
            initDialog();
            // putValues needs the views made in initView. Dialog.show runs onCreate before
            // returning on a dialog's first show, so they exist by this call.
            putValues();
        }

        /**
         * Restores the saved checks by index into the freshly built working lists. The indexes
         * match as long as the subway list and the facility array keep their order.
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
         * Rebuilds both saved lists from the working flags, keeping each checked item's index and
         * name. Subway entries keep no id, because getSubwayCheckValues looks ids up by index.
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
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    simpleCheckboxInfo.index = i;
                    simpleCheckboxInfo.name = mFeaturesDataList.get(i).name;
                    simpleCheckboxInfo.flag = true;
                    mPublishRentHouseInfo.mFeatureCheckedList.add(simpleCheckboxInfo);
                }
            }

            for (int i = 0; i < mSupportingAdapter.getCount(); i++) {
                if (mSupportingDataList.get(i).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
                    simpleCheckboxInfo.index = i;
                    // The facility id comes from the name through ConstantValues; an id of 0 means
                    // the entry is not saved.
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
         * Selected subway ids are joined by commas, e.g. indexes 0 and 2 with ids 10 and 12 give
         * "10,12". With none selected, mSubways is cleared.
         */
        private void getSubwayCheckValues() {
            StringBuilder subwayId = new StringBuilder();

            if (mPublishRentHouseInfo.mFeatureCheckedList != null && mPublishRentHouseInfo.mFeatureCheckedList.size() != 0) {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    subwayId.append(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index) + ",");
                }
            }

            // Cuts the trailing comma added after the last id.
            int length = subwayId.toString().length();
            if (length > 0) {
                mPublishRentHouseInfo.mSubways = subwayId.toString().substring(0, length - 1);
            } else {
                mPublishRentHouseInfo.mSubways = null;
            }
        }
    }

    /**
     * 配套设施适配器
     */
    private class HouseMoreSupportingAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSupportingAdapter(Context context, List<SimpleCheckboxInfo> list) {
            mContext = context;
            mDataList = list;
        }

        @Override
        public int getCount() {
            return (mDataList != null) ? mDataList.size() : 0;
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
         * Reuses recycled rows through a holder stored with the grid's id as tag key. The checked
         * look comes from swapping the background drawable on the flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
     * 地铁线路适配器
     */
    private class HouseMoreSubwayAdapter extends BaseAdapter {
        private Context mContext;
        private List<SimpleCheckboxInfo> mDataList;

        public HouseMoreSubwayAdapter(Context context, List<SimpleCheckboxInfo> list) {
            mContext = context;
            mDataList = list;
        }

        @Override
        public int getCount() {
            return (mDataList != null) ? mDataList.size() : 0;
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                holder.mBox = (CheckBox) SupportActivity.findViewByID(convertView, R.id.box);

                // Same holder pattern as the facility adapter, keyed by the subway grid id.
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
     * 房屋到期时间
     */
    private class HouseDateWheelViewDialog {

        private Context mContext;

        private FreeDialog mHouseMoreDialog;

        private TextView mDialogTitleText;
        private View mCancelBtn;
        private View mOkBtn;

        private WheelView mYearWheelView;
        private WheelView mMonthWheelView;
        private WheelView mDayWheelView;

        private DateNumericAdapter mYearAdapter;
        private DateNumericAdapter mMonthAdapter;
        private DateNumericAdapter mDayAdapter;

        /**
         * Wheel indexes, not values: the year index counts from the current year minus 100, and
         * month and day are zero-based. initWheelViewData replaces these starting numbers.
         */
        private int mCurYear = 80;
        private int mCurMonth = 5;
        private int mCurDay = 14;

        /**
         * Selected date as text. It starts as today in yyyy-MM-dd, and updateDays rewrites it as
         * year-month-day without zero padding.
         */
        private String mCurrItem;

        public HouseDateWheelViewDialog(Context context) {
            mContext = context;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String dateText = formatter.format(curDate);
            mCurrItem = dateText;
        }

        /**
         * Builds a new dialog each time; the wheels start from mCurrItem, so the last picked date
         * appears again.
         */
        private void show() {
            initDialog();
        }

        /**
         * 初始化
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

        /**
         * 初始化view
         */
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
                    // Today is formatted and parsed back to get midnight, so a date equal to today
                    // passes (difference 0) and only earlier dates are refused with a toast. A
                    // parse failure is printed and the date is accepted.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String str1 = sdf.format(new Date());

                    Date d1;
                    try {
                        d1 = sdf.parse(str1);
                        Date d2 = sdf.parse(mCurrItem);
                        System.out.println(d1 + ":" + d1.getTime() + "****" + d2 + ":" + d2.getTime());
                        if (d1.getTime() - d2.getTime() > 0) {
                            Toast.makeText(mContext, "只能选发房当日之后的日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    mHouseMoreDialog.dismiss();
                    // Saved only on confirm; cancel or an outside touch keeps any earlier date,
                    // which publishHouse requires for resource type 1.
                    mPublishRentHouseInfo.mPreRentHouseTime = mCurrItem;
                    Toast.makeText(mContext, mCurrItem, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * 初始化数据
         */
        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

            Calendar calendar = Calendar.getInstance();
            // Any wheel change recomputes the day range and mCurrItem, and redraws the year and
            // month wheels so their enlarged item follows the selection.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };

            int curYear = calendar.get(Calendar.YEAR);

            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] currArrays = mCurrItem.split("-");
                // Turns the saved date into indexes. The year index is 100 minus the years between
                // then and now, so this year gives 100 and next year 101; month 3 gives index 2
                // and day 7 gives index 6.
                mCurYear = 100 - (curYear - Integer.parseInt(currArrays[0]));
                mCurMonth = Integer.parseInt(currArrays[1]) - 1;
                mCurDay = Integer.parseInt(currArrays[2]) - 1;
            }

            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);

            // Years from 100 before to 100 after the current year, 201 entries, with index 100
            // being this year.
            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100,
                    curYear + 100, 80, mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // The first call sizes the day wheel for the chosen month so setCurrentItem(mCurDay)
            // fits. The second call recomputes mCurrItem with that day.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.setCurrentItem(mCurDay);
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Updates day wheel. Sets max days according to month and year
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before changing year and month so a day like 31 cannot roll the
            // calendar into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Year index i gives the current year plus i here, and subtracting 100 below yields
            // the shown year: index 100 gives this year.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                    + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The current value passed is DAY_OF_MONTH - 1, which is 0 because the day was set to
            // 1 above.
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays,
                    calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);

            // Keeps the day within the new month: index 30 (the 31st) in a 30-day month gives
            // min(30, 31) = 30, so index 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            mCurrItem = years + "-" + (month.getCurrentItem() + 1) + "-"
                    + (day.getCurrentItem() + 1);
        }

        /**
         * Adapter for numeric wheels. Highlights the current value.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            // Index of current item
            int currentItem;
            // Index of current item value
            int currentValue;
            private WheelView mWheelView;

            /**
             * Constructor
             */
            public DateNumericAdapter(Context context, int minValue, int maxValue,
                                      int current, WheelView wheelView) {
                super(context, minValue, maxValue);
                this.currentValue = current;
                // Base text size; getItem then overrides it per item.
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
                this.currentItem = index;
                return super.getItemText(index);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                // The wheel's current item is drawn at size 18 and the others at 12; forceUpdate
                // makes the wheel ask for its items again after a change.
                TextView item = (TextView) super.getItem(index, cachedView, parent);
                int wheelIndex = mWheelView.getCurrentItem();
                if (wheelIndex == index) {
                    item.setTextSize(18);
                } else {
                    item.setTextSize(12);
                }
                return item;
            }

            public void forceUpdate() {
                notifyDataInvalidatedEvent();
            }
        }
    }
}
