/*
 * Collects the details of a rental listing on one form and sends them to the server as a listing
 * whose property type is fixed at "3". Each form row opens one of two things: a child activity,
 * whose result comes back through onActivityResult and the shared temporary memory store, or an
 * in-fragment dialog. Both kinds write into a single PublishRentHouseInfo instance, and
 * PublishRentHouseInfoView copies the stored values into the row TextViews. publishHouse checks
 * the required fields, fills a PublishHouseResourceApi and hands the outcome to
 * PublishRentHouseApiCallback, which opens payment for SVIP users and the success screen for
 * everyone else. Subway lines for the "more" dialog are fetched on first use by SubwayLineLoader
 * and kept for later openings.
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

/**
 * The host must be PublishRentHouseNewActivity: onViewCreated casts the support activity to that
 * type, so any other host fails with a ClassCastException before the form is wired up.
 */
public class PublishVillaFragment extends SupportFragment {
    /**
     * Request codes for the child activities. onActivityResult tells results apart only by these
     * values, so each must stay distinct from the others, including REQUEST_CODE_PAY.
     */
    private static final int REQUEST_CODE_PLOT = 1;
    private static final int REQUEST_CODE_HOUSE_ROOM_TYPE = 2;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;
    private static final int REQUEST_CODE_RENT_MONEY = 6;
    private static final int REQUEST_CODE_CONTACT = 5;

    private static final int REQUEST_CODE_PAY = 104;
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private PublishRentHouseNewActivity mContext;

    private TextView mPublishText;
    private View mHouseType;
    private View mPublishBtn;
    private View mPlotSelector;
    private View mHouseRoomType;
    private View mHousePhoto;

    private View mRenovation;

    private View mRentMoney;
    private View mContactDetail;
    private View mMoreDetail;
    private HouseTypeDialog mHouseTypeDialog;
    private RenovationDialog mRenovationDialog;
    private HouseMoreDialog mHouseMoreDialog;
    private PublishRentHouseInfo mPublishRentHouseInfo;
    private PublishRentHouseInfoView mPublishRentHouseInfoView;
    private RadioGroup mRentTypeRadioGroup;
    private RadioGroup mRentHouseTypeRadioGroup;
    private RadioGroup mHouseResourceTypeRadioGroup;
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;

    /**
     * Identity of the most recent publish request. Each new PublishRentHouseApiAvailable
     * overwrites it with its own object, so an older request compares unequal and reports itself
     * unavailable.
     */
    private Object mPublishRentHouseTag;
    private int mHouseTypeFlag;

    private LinearLayout mRentTypeContainer; // 租赁方式
    private LinearLayout mRentHouseType; // 出租类型

    /**
     * Read once from the host in onViewCreated. It decides whether a successful publish leads to
     * payment or straight to the success screen, and it is sent as "1" or "0" in the request.
     */
    private boolean mIsSVIP;

    /**
     * Every row click handler reuses this field for the intent it starts, so it holds only the
     * most recently launched intent.
     */
    private Intent mIntent;
    /**
     * Subway line names, IDs and line objects as delivered by SubwayLineLoader. Names and IDs are
     * parallel lists built in line order, so one grid position picked in the more dialog indexes
     * both. They stay null until a load delivers a list.
     */
    private List<String> mSubwayLineNames;
    private List<Integer> mSubwaysIds;
    private List<CityBusiness> mSubwayLines;
    private SubwayLineLoader mSubwayLineLoader;

    /**
     * Inflated without a parent view, so layout_* attributes on the layout's root are not resolved
     * against a container; the framework attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // its own layout: fragment_publish_villa is the new villa form (PublishHouseVillaFragment)
        return inflater.inflate(R.layout.fragment_publish_villa_old, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everything below relies on this cast to the host type. The SVIP flag is read once here
        // and is not refreshed while the fragment lives.
        mContext = (PublishRentHouseNewActivity) getSupportActivity();
        mIsSVIP = mContext.isSVIP();
        mSupportBar = new SupportBar(getSupportActivity());
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_publish_rent_house_title_text));

        // The model and its view holder are created before any listener is set, because every
        // click and result handler below writes to mPublishRentHouseInfo or calls into
        // mPublishRentHouseInfoView.
        mPublishRentHouseInfo = new PublishRentHouseInfo();
        mPublishRentHouseInfoView = new PublishRentHouseInfoView(getSupportActivity());
        mRentTypeContainer = (LinearLayout) findViewByID(R.id.rentTypeContainer);
        // Both rent-type rows start hidden. Only HouseTypeDialog makes them visible again, and
        // publishHouse sends their values only while the matching row is visible.
        mRentTypeContainer.setVisibility(View.GONE);

        mRentHouseType = (LinearLayout) findViewByID(R.id.rentHouseType);
        mRentHouseType.setVisibility(View.GONE);
        mHouseTypeDialog = new HouseTypeDialog(mContext);
        mRenovationDialog = new RenovationDialog(mContext);
        mHouseMoreDialog = new HouseMoreDialog(mContext);
        mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(mContext);
        // The property type label is fixed text on this form; the property type sent to the server
        // is set separately in publishHouse.
        mHouseType = findViewByID(R.id.houseTypeLayout);
        ((TextView) findViewByID(R.id.houseType)).setText("别墅");
        mHouseType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        /**小区*/
        mPlotSelector = getSupportActivity().findViewById(R.id.plotLayout);
        // Opens the community search. The chosen SearchAutoCompleteInfo comes back under
        // "plot_info" in onActivityResult with REQUEST_CODE_PLOT.
        mPlotSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, KeywordsSelectorActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_PLOT);
            }
        });
        /**户型*/
        mHouseRoomType = getSupportActivity().findViewById(R.id.houseRoomTypeLayout);
        mHouseRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room-type screen gets a type tag, a flag string and the current
                // SimpleHouseRoomType through the temporary memory store under
                // "room_type_info_edit", so it can open pre-filled. Before the first pick the
                // stored value is whatever the model holds, which is null.
                mIntent = new Intent(mContext, HouseRoomTypeActivity.class);
                mIntent.putExtra("extra_house_type_tag", 3);
                mIntent.putExtra("extra_house_room_flag", "extra_house_type_publish_rent_house");
                mData.getTmpMemoryData().putIntentObject(mIntent, "room_type_info_edit", mPublishRentHouseInfo.mSimpleHouseRoomType);
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_ROOM_TYPE);
            }
        });
        /**装修*/
        mRenovation = getSupportActivity().findViewById(R.id.renovationLayout);
        mRenovation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRenovationDialog.show();
            }
        });
        /**房源照片*/
        mHousePhoto = getSupportActivity().findViewById(R.id.housePhotoLayout);
        mHousePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, PictureListActivity.class);
                // The GUID is passed only once one exists, so a later visit to the photo list
                // works on the same picture set. The list sends a GUID back, onActivityResult
                // stores it, and publishHouse submits that same GUID.
                if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                    mIntent.putExtra("extra_guid", mPublishRentHouseInfo.mGuid);
                }

                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });
        /**租金*/
        mRentMoney = getSupportActivity().findViewById(R.id.rentMoneyLayout);
        mRentMoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, RentMoneyActivity.class);
                // Current rent values are handed over for editing through the temporary memory
                // store; the edited result returns under "rent_money_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "rent_money_info_edit", mPublishRentHouseInfo.mSimpleRentMoney);
                startActivityForResult(mIntent, REQUEST_CODE_RENT_MONEY);
            }
        });
        /**联系人信息*/
        mContactDetail = getSupportActivity().findViewById(R.id.contactDetailLayout);
        mContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(mContext, ContactDetailActivity.class);
                // Current contact details are handed over the same way; the edited contact returns
                // under "contact_info".
                mData.getTmpMemoryData().putIntentObject(mIntent, "contact_info_edit", mPublishRentHouseInfo.mSimpleHouseContact);
                startActivityForResult(mIntent, REQUEST_CODE_CONTACT);
            }
        });
        /**更多*/
        mMoreDetail = getSupportActivity().findViewById(R.id.houseMoreLayout);
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subway lines are loaded on the first "more" click, and again on any later click
                // while mSubwayLines is still null. Once lines are held, the dialog opens at once
                // without a request.
                if (mSubwayLines == null) {
                    mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                        @Override
                        public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName,
                                                     List<Integer> subwayLinesId, boolean success) {
                            if (success && EmptyUtil.isEmpty(subwayLines)) {
                            }
                            // The listener fires for success and failure alike, so the dialog
                            // opens in either case. With no names delivered, its subway grid is
                            // empty.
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
        /**出租方式*/
        mRentTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentTypeRadioGroup);
        // Radio IDs map to the rent-type codes "1" to "3". The model's default "1" applies until a
        // button changes it.
        mRentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
        /**房源类型*/
        mHouseResourceTypeRadioGroup = (RadioGroup) findViewByID(R.id.houseResourceTypeRadioGroup);
        // Picking the pre-rent option records "1" and opens the expiry date picker at once.
        // Switching back to "0" keeps any date already picked, but publishHouse checks the date
        // only when the type is "1".
        mHouseResourceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.houseRadioBtn1: // 真实房源
                        mPublishRentHouseInfo.mHouseResourceType = "0";
                        break;
                    case R.id.houseRadioBtn2: // 预租房
                        mPublishRentHouseInfo.mHouseResourceType = "1";
                        mHouseDateWheelViewDialog.show();
                        break;
                }
            }
        });
        /**出租类型*/
        mRentHouseTypeRadioGroup = (RadioGroup) findViewByID(R.id.rentHouseTypeRadioGroup);
        // The two buttons map to the rent house type codes "3" and "5"; the model starts at "3".
        mRentHouseTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
        mPublishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publishHouse();
            }
        });
        // Created last, with the selected city's name. It is used only from the "more" click,
        // which can run only after this method returns.
        mSubwayLineLoader = new SubwayLineLoader(getSupportActivity(), mData.getCitySelected());
    }

    /**
     * 发布房源
     */
    private void publishHouse() {
        // Returns silently when no user is logged in. Otherwise the checks below run in order and
        // only the first failing one shows a toast, so the user fixes one field per tap. The
        // pre-rent date is checked first, and only for resource type "1".
        User loginUser = mData.getUserData().getLoginUser(true);
        if (loginUser == null) {
            return;
        }
        if ("1".equals(mPublishRentHouseInfo.mHouseResourceType) && EmptyUtil.isEmpty(mPublishRentHouseInfo.mPreRentHouseTime)) {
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
            // The button is disabled before the request is built, so repeated taps cannot start a
            // second publish. onStart and a failed response enable it again.
            mPublishBtn.setEnabled(false);
            mPublishText.setText("正在发布...");
            String userId = mData.getUserData().getLoginUser(true).userId;
            // Building the availability object replaces mPublishRentHouseTag, so callbacks tied to
            // any earlier request now report themselves unavailable.
            PublishHouseResourceApi api = new PublishHouseResourceApi(new PublishRentHouseApiAvailable(this));
            api.setUserId(userId);
            api.setType("0");
            api.setPropertyType("3");
            api.setAddress(mPublishRentHouseInfo.mSearchAutoCompleteInfo.address);
            api.setBusinessId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId);
            api.setBusinessName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessName);
            api.setCityId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityId);
            api.setCityName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.cityName);
            api.setDistrictId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctId);
            api.setDistrictName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.distinctName);
            api.setVillageId(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId);
            api.setVillageName(mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageName);
            // location is read as "lat,lng": for "31.2,121.4", part 0 becomes the latitude and
            // part 1 the longitude. A null location, or one without a comma, throws inside the
            // try, and the request goes out without coordinates.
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
            api.setAllFloar(mPublishRentHouseInfo.mSimpleHouseRoomType.bsAllFloarId);
            api.setRenovation(mPublishRentHouseInfo.mRenovationId);
            api.setQuotedPrice(mPublishRentHouseInfo.mSimpleRentMoney.rentMoney);
            api.setUserName(mPublishRentHouseInfo.mSimpleHouseContact.contactName);
            api.setMoblie(mPublishRentHouseInfo.mSimpleHouseContact.contactPhone);
            // Viewing hours are sent as the start and stop IDs joined by "-". For example, start
            // ID 9 and stop ID 18 give "9-18".
            api.setLookHouseDate(mPublishRentHouseInfo.mSimpleHouseContact.startTimeId
                    + "-" + mPublishRentHouseInfo.mSimpleHouseContact.stopTimeId);
            // A GUID is generated here only if the photo screen has not already supplied one. It
            // is kept on the model, so publishing again after a failure reuses it.
            if (EmptyUtil.isEmpty(mPublishRentHouseInfo.mGuid)) {
                mPublishRentHouseInfo.mGuid = UUIDUtil.randomUUID();
            }
            api.setGuid(mPublishRentHouseInfo.mGuid);
            api.setPicType(mPublishRentHouseInfo.mPicType);
            api.setPicId(mPublishRentHouseInfo.mPicId);
            api.setSupportingFacilities(mPublishRentHouseInfo.getSupportingText());
            // Rent type and building type are sent only while their rows are visible, so values
            // left in the model behind hidden rows are not submitted.
            if (mRentTypeContainer.getVisibility() == View.VISIBLE) {
                api.setRentType(mPublishRentHouseInfo.mRentType);
            }
            if (mRentHouseType.getVisibility() == View.VISIBLE) {
                api.setBuildingType(mPublishRentHouseInfo.mRentHouseType);
            }
            api.setPayType(mPublishRentHouseInfo.mSimpleRentMoney.payTypeId);
            api.setChatWithMobile("1");
            // Each filled "more" field adds its feature code and a comma, and the trailing comma
            // is then cut off. With school and bus lines filled, the builder holds "55,61," and
            // "55,61" is sent. With none filled the builder stays empty and no features are set.
            StringBuilder builder = new StringBuilder();
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) { // 学区房
                builder.append("55" + ",");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSubways)) { // 近地铁
                builder.append("48" + ",");
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                builder.append("61" + ",");
            }
            if (builder.toString().length() > 1) {
                api.setFeatures(builder.toString().substring(0, builder.toString().length() - 1));
            }
            api.setSchools(mPublishRentHouseInfo.mSchoolHouse);
            api.setSubways(mPublishRentHouseInfo.mSubways);
            api.setBusLines(mPublishRentHouseInfo.mBusLines);
            api.setIsSVip(mIsSVIP ? "1" : "0");
            // The village and business IDs are copied into the callback now, so the success screen
            // receives the values that were submitted even if the model changes meanwhile.
            api.execute(new PublishRentHouseApiCallback(this, mPublishRentHouseInfo.mSearchAutoCompleteInfo.villageId, mPublishRentHouseInfo.mSearchAutoCompleteInfo.businessId));
        }
    }

    /**
     * Empty or null messages are dropped rather than shown as a blank toast.
     */
    private void showToast(String content) {
        if (!EmptyUtil.isEmpty(content)) {
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the button each time the fragment starts, so after coming back from the payment
     * screen or any child activity the form can be published again.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPublishText.setText("发布");
        mPublishBtn.setEnabled(true);
    }

    /**
     * 跳转到支付界面
     */
    private void jumpToPay(String orderNo, String price) {
        // The order number and price come from the publish response. The payment result returns
        // with REQUEST_CODE_PAY, and RESULT_OK there closes this screen through openSuccess.
        Intent intent = new Intent(getSupportActivity(), PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num_string", price);
        intent.putExtra("extra_payment_price_info", getString(R.string.publish_house_pay_desc));
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /**
     * Each branch accepts only RESULT_OK together with a data intent, so a cancelled child screen
     * leaves the model and the rows unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLOT) { // 选择小区
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Objects come back through the temporary memory store rather than as extras;
                // removeIntentObject fetches the entry keyed to this intent. A null result leaves
                // the earlier choice in place.
                SearchAutoCompleteInfo searchAutoCompleteInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                if (searchAutoCompleteInfo != null) {
                    mPublishRentHouseInfo.mSearchAutoCompleteInfo = searchAutoCompleteInfo;
                    mPublishRentHouseInfoView.updatePlotView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_PHOTO) { // 选择房源照片
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Photo results arrive as plain string extras. Each one overwrites the model only
                // when non-empty, so a missing extra keeps the earlier value. The picture row is
                // refreshed on every RESULT_OK.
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
        } else if (requestCode == REQUEST_CODE_RENT_MONEY) { // 租金信息
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleRentMoney simpleRentMoney = (SimpleRentMoney) mData.getTmpMemoryData().removeIntentObject(data, "rent_money_info");
                if (simpleRentMoney != null) {
                    mPublishRentHouseInfo.mSimpleRentMoney = simpleRentMoney;
                    mPublishRentHouseInfoView.updateRentMoneyView();
                }
            }
        } else if (requestCode == REQUEST_CODE_CONTACT) { // 联系人信息
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseContact simpleHouseContact = (SimpleHouseContact) mData.getTmpMemoryData().removeIntentObject(data, "contact_info");
                if (simpleHouseContact != null) {
                    mPublishRentHouseInfo.mSimpleHouseContact = simpleHouseContact;
                    mPublishRentHouseInfoView.updateContactView();
                }
            }
        } else if (requestCode == REQUEST_CODE_HOUSE_ROOM_TYPE) { // 户型信息
            if (resultCode == Activity.RESULT_OK && data != null) {
                SimpleHouseRoomType simpleHouseRoomType = (SimpleHouseRoomType) mData.getTmpMemoryData().removeIntentObject(data, "room_type_info");
                if (simpleHouseRoomType != null) {
                    System.out.println(simpleHouseRoomType + "++++");
                    mPublishRentHouseInfo.mSimpleHouseRoomType = simpleHouseRoomType;
                    mPublishRentHouseInfoView.updateHouseRoomTypeView();
                }
            }
        } else {
            // Only the payment code gets handling here. Every code reaching this branch, the
            // payment one included, is also passed to the superclass.
            if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) { // 支付成功
                openSuccess();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the landlord's house list and finishes the host activity, which ends the publish flow.
     */
    private void openSuccess() {
        LandlordMyHouseFragment.openMoreHouse(getSupportActivity());
        getSupportActivity().finish();
    }

    /**
     * Copies the array into a new mutable list in the same order. The wheel dialogs use it to turn
     * their fixed label arrays into item lists.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    // 物业类型
    private class HouseTypeDialog {
        /**
         * Wheel dialog for the property type. A pick sets the type ID to the 1-based item position
         * (item 1 gives "2") and shows or hides the rent rows. It also clears the room and "more"
         * data entered for the previous type.
         */
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final String[] mDataArr = {"住宅", "公寓"};

        public HouseTypeDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
                    addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择物业类型");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                mPublishRentHouseInfo.mPropertyTypeId = (currentItem + 1) + "";
                mPublishRentHouseInfo.mPropertyTypeText = mDataArr[currentItem];
                mHouseTypeFlag = currentItem + 1;
                mPublishRentHouseInfoView.updateHouseTypeView();
                if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeId = "1";
                    mPublishRentHouseInfo.mSimpleHouseRoomType.houseTypeText = "";
                }
                // With the two labels in mDataArr, only positions 0 and 1 arrive here. Position 0
                // shows both rent rows; position 1 hides the rent-type row and shows the
                // rent-house-type row.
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
                // Subway picks, supporting picks and the room type are cleared because they were
                // chosen under the earlier property type. The user gets a toast only when a room
                // type existed.
                clearHouseMoreInfo();
                clearHouseRoomInfo();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        /**
         * Clears the subway and supporting selections in the model; the school and bus-line text
         * stay. The "more" row is then rebuilt from what remains.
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
         * Drops the room type and blanks its row, so publishHouse stops at the room-type check
         * until a new one is chosen.
         */
        private void clearHouseRoomInfo() {
            if (mPublishRentHouseInfo.mSimpleHouseRoomType != null) {
                ToastUtil.showShort("请重新选择房屋信息");
                mPublishRentHouseInfo.mSimpleHouseRoomType = null;
                mPublishRentHouseInfoView.mHouseRoomType.setText("");
            }
        }
    }

    // 装修情况
    private class RenovationDialog {
        /**
         * Wheel dialog for the renovation level. It stores both the display text and the request
         * ID derived from that text.
         */
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final String[] mDataArr = {"无装修", "简装修", "精装修"};

        public RenovationDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
                    addDataList(mDataArr), 0, DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择房屋装修情况");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                mPublishRentHouseInfo.mRenovationId = getRenovationId(mDataArr[currentItem]) + "";
                mPublishRentHouseInfo.mRenovationText = mDataArr[currentItem];
                mPublishRentHouseInfoView.updateRenovationView();
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        /**
         * 装修情况转换为接口参数
         */
        private int getRenovationId(String type) {
            // Maps the label to the request ID: the three labels give 1, 2 and 4, and any other
            // text falls back to 1.
            int id = 1;
            if ("无装修".equals(type)) {
                id = 1;
            } else if ("简装修".equals(type)) {
                id = 2;
            } else if ("精装修".equals(type)) {
                id = 4;
            }
            return id;
        }
    }

    /**
     * 其他的下拉弹出框
     */
    private class HouseMoreDialog {
        /**
         * Dialog for extra listing details: school and bus-line text, subway line toggles and
         * supporting facilities. The dialog is rebuilt on each show, so putValues writes the
         * current model values back in after creation. The OK button is the only path that stores
         * choices into the model.
         */
        private final Context mContext;
        private FreeDialog mHouseMoreDialog;
        private TextView mDialogTitleText;

        private View mCancelBtn;
        private View mOkBtn;

        private GridView mSubwayGridView;
        private GridView mSupportingGridView;

        private EditText mStudyHouseEdit;
        private EditText mBusLinesEdit;

        private List<SimpleCheckboxInfo> mSupportingDataList;
        private List<SimpleCheckboxInfo> mFeaturesDataList;

        private HouseMoreSubwayAdapter mSubwayAdapter;
        private HouseMoreSupportingAdapter mSupportingAdapter;

        private TextView mSubwayHint;

        /**
         * Supporting facility labels. getMoreInfoChecked turns each chosen label into a request ID
         * through ConstantValues.getSupportingId.
         */
        private String[] mHouseSupportingDataArr = {"家电齐全", "可上网", "可做饭", "可洗澡", "空调房", "电视", "有暖气", "有车位", "衣柜", "冰箱", "洗衣机", "微波炉",};

        public HouseMoreDialog(Context context) {
            mContext = context;
        }


        /**
         * A new FreeDialog is made on every call. Dialog runs onCreate during its first show(), so
         * when show() returns, the view fields and grids already belong to the new dialog.
         */
        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_landlord_rent_house_more_detail) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    HouseMoreDialog.this.initView();
                }

            };
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        /**
         * Rebuilds the list from the array: item i gets ID i+1 and an unset flag, so the third
         * label gets ID "3". Clearing first means flags from an earlier opening are not carried
         * over here.
         */
        private void addData(String[] dataArr, List<SimpleCheckboxInfo> m) {
            m.clear();
            SimpleCheckboxInfo simpleCheckboxInfo;
            for (int i = 0; i < dataArr.length; i++) {
                simpleCheckboxInfo = new SimpleCheckboxInfo();
                simpleCheckboxInfo.id = (i + 1) + "";
                simpleCheckboxInfo.name = dataArr[i];
                m.add(simpleCheckboxInfo);
            }
        }

        /**
         * Subway entries likewise get 1-based positional IDs. The subway ID sent to the server is
         * looked up later by index in mSubwaysIds, not taken from this ID.
         */
        private void addSubwayData(List<SimpleCheckboxInfo> m) {
            m.clear();
            // 地铁线路加载失败或被取消时没有线路数据
            if (mSubwayLineNames == null) {
                return;
            }
            SimpleCheckboxInfo simpleCheckboxInfo;
            for (int i = 0; i < mSubwayLineNames.size(); i++) {
                simpleCheckboxInfo = new SimpleCheckboxInfo();
                simpleCheckboxInfo.id = (i + 1) + "";
                simpleCheckboxInfo.name = mSubwayLineNames.get(i);
                m.add(simpleCheckboxInfo);
            }
        }

        private void initView() {
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("更多房源信息");

            mSubwayHint = (TextView) mHouseMoreDialog.findViewByID(R.id.subwayHint);
            // The subway hint appears only when at least one line is held.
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

            // Tapping a cell flips its flag and redraws the grid. The flag is the only selection
            // state, and the cell background shows it.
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
            // OK copies grid selections into the model before converting subway indices into IDs,
            // because getSubwayCheckValues reads the list that getMoreInfoChecked has just filled.
            // The two text fields are stored trimmed, and the row text is rebuilt.
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getMoreInfoChecked();
                    getSubwayCheckValues();
                    mPublishRentHouseInfo.mSchoolHouse = HouseMoreDialog.this.mStudyHouseEdit.getText().toString().trim();
                    mPublishRentHouseInfo.mBusLines = HouseMoreDialog.this.mBusLinesEdit.getText().toString().trim();
                    mPublishRentHouseInfoView.updateMoreInfoView();
                    mHouseMoreDialog.dismiss();
                }
            });
        }

        /**
         * putValues must run after initDialog, because the edit texts and grid lists it fills are
         * created inside the dialog's onCreate during show().
         */
        private void show() {
            initDialog();
            putValues();
        }

        /**
         * Restores both text fields and sets flags by the grid index stored in each saved
         * selection. This relies on the grid lists being rebuilt in the same order as when the
         * selections were saved.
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
         * Rebuilds both saved selection lists from the grid flags. Each entry keeps its grid
         * index, so putValues and the ID lookups can find it again.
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
            // Supporting picks store the facility ID from ConstantValues. A label that maps to "0"
            // is not saved, so it is neither sent nor shown in the row.
            for (int i = 0; i < mSupportingAdapter.getCount(); i++) {
                if (mSupportingDataList.get(i).flag) {
                    SimpleCheckboxInfo simpleCheckboxInfo = new SimpleCheckboxInfo();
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
         * Turns saved subway indices into a comma-joined ID string. Indices 0 and 2 with IDs [10,
         * 11, 12] build "10,12,", which is trimmed to "10,12".
         */
        private void getSubwayCheckValues() {
            StringBuilder builder = new StringBuilder();
            if (mPublishRentHouseInfo.mFeatureCheckedList == null
                    || mPublishRentHouseInfo.mFeatureCheckedList.size() == 0) {

            } else {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    builder.append(mSubwaysIds.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index)
                            + ",");
                }
            }
            int length = builder.toString().length();
            // When nothing is checked mSubways is cleared.
            if (length > 0) {
                mPublishRentHouseInfo.mSubways = builder.toString().substring(0, length - 1);
            } else {
                mPublishRentHouseInfo.mSubways = null;
            }
        }

    }

    /**
     * Grid adapter for facilities. Items are drawn as checkboxes, and the background, not the
     * checked state, shows whether an item is selected.
     */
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


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.house_more_gridview_item, null);
                holder.mBox = (CheckBox) findViewByID(convertView, R.id.box);
                // The holder is stored under the grid's resource ID as the tag key, since
                // setTag(int, Object) requires a resource ID as key.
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
     * Same drawing for subway lines, with its holder stored under the subway grid's ID.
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


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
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

    // 预租房时间选择框

    private class HouseDateWheelViewDialog {
        /**
         * Date picker for the pre-rent expiry date, built from three wheels. mCurrItem holds the
         * date as "year-month-day" text: it starts as today, changes with every wheel update, and
         * reaches the model only when OK accepts it.
         */
        private Context mContext;
        private FreeDialog mHouseMoreDialog;
        private TextView mDialogTitleText;

        private View mCancelBtn;
        private View mOkBtn;
        private String mCurrItem;
        /**
         * Fallback wheel positions. initWheelViewData replaces them whenever mCurrItem contains
         * "-", which holds from construction on.
         */
        private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
        private DateNumericAdapter mYearAdapter;
        private DateNumericAdapter mMonthAdapter;
        private DateNumericAdapter mDayAdapter;
        private WheelView mYearWheelView;
        private WheelView mMonthWheelView;
        private WheelView mDayWheelView;

        /**
         * Starting from today's date in "yyyy-MM-dd" form makes the wheels open on the current
         * year, month and day.
         */
        public HouseDateWheelViewDialog(Context context) {
            mContext = context;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String today = formatter.format(curDate);
            mCurrItem = today;
        }

        private void show() {
            initDialog();
        }

        /**
         * Builds a new dialog each time. Its onCreate runs initView during show(), and initView
         * rebuilds the wheels from mCurrItem, so a second opening starts at the last chosen date.
         */
        private void initDialog() {
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    HouseDateWheelViewDialog.this.initView();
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
            // OK reparses today's formatted date so that both dates sit at midnight and compare by
            // day. An earlier date is refused with a toast and the dialog stays open; today itself
            // passes. If parsing fails, the check is skipped and the date is accepted.
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d1;
                    String todayText = sdf.format(new Date());
                    try {
                        d1 = sdf.parse(todayText);
                        Date d2 = sdf.parse(mCurrItem);
                        System.out.println(d1 + ":" + d1.getTime() + "****" + d2 + ":" + d2.getTime());
                        if (d1.getTime() - d2.getTime() > 0) {
                            Toast.makeText(mContext, "只能选发房当日之后的日期", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Cancel leaves mPreRentHouseTime unchanged, so a pre-rent listing without an
                    // accepted date is stopped in publishHouse.
                    mHouseMoreDialog.dismiss();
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
            // month wheels so their enlarged item follows the new selection.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
                    mYearAdapter.forceUpdate();
                    mMonthAdapter.forceUpdate();
                }
            };

            int curYear = calendar.get(Calendar.YEAR);
            if (mCurrItem != null && mCurrItem.contains("-")) {
                String[] array = mCurrItem.split("-");
                // Converts the stored year into a wheel index: a year two ahead of the current one
                // gives 100 - (-2) = 102. Month and day become 0-based items, so month 3 and day 5
                // give items 2 and 4.
                mCurYear = 100 - (curYear - Integer.parseInt(array[0])); // 计算当前年份项为第几项
                mCurMonth = Integer.parseInt(array[1]) - 1; // 获取当前月份项
                mCurDay = Integer.parseInt(array[2]) - 1; // 获取当前日期项
            }
            // The month wheel spans 1 to 12, so item 0 is month 1. The year wheel spans the
            // current year minus 100 to plus 100, so item 100 is the current year.
            mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 5, mMonthWheelView);
            mMonthWheelView.setViewAdapter(mMonthAdapter);
            mMonthWheelView.setCurrentItem(mCurMonth);
            mMonthWheelView.addChangingListener(listener);
            mYearAdapter = new DateNumericAdapter(mContext, curYear - 100, curYear + 100, 80, mYearWheelView);
            mYearWheelView.setViewAdapter(mYearAdapter);
            mYearWheelView.setCurrentItem(mCurYear);
            mYearWheelView.addChangingListener(listener);

            // The first updateDays installs a day adapter sized for the chosen month, so
            // setCurrentItem has that range; the second recomputes mCurrItem with the restored
            // day. Each listener is added only after its wheel's initial setCurrentItem, so the
            // setup does not fire them.
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.setCurrentItem(mCurDay);
            updateDays(mYearWheelView, mMonthWheelView, mDayWheelView);
            mDayWheelView.addChangingListener(listener);
        }

        /**
         * Updates day wheel. Sets max days according to selected month and year
         */
        private void updateDays(WheelView year, WheelView month, WheelView day) {
            // Rebuilds the day wheel for the chosen month and stores the date text. The calendar
            // year is the current year plus the year item, and 100 is subtracted for the stored
            // text, so item 100 yields the current year, matching the adapter range.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());

            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, day);
            day.setViewAdapter(mDayAdapter);

            // Clamps the day item to the new month's length. Day item 30 (the 31st) in a 30-day
            // month becomes min(30, 31) = 30, which is item 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);

            int years = calendar.get(Calendar.YEAR) - 100;
            int months = (month.getCurrentItem() + 1);
            int days = day.getCurrentItem() + 1;
            // Month and day are not zero-padded, so month 3 and day 5 end in "-3-5". The OK check
            // parses this with "yyyy-MM-dd", which accepts single-digit fields.
            mCurrItem = years + "-" + months + "-" + days;
        }

        /**
         * Numeric wheel adapter that emphasises the wheel's current item. After the base styling,
         * getItem sets size 18 for the wheel's current index and 12 for every other index.
         */
        private class DateNumericAdapter extends NumericWheelAdapter {
            int currentItem;
            int currentValue;
            private WheelView mWheelView;

            public DateNumericAdapter(Context context, int minValue, int maxValue, int current, WheelView w) {
                super(context, minValue, maxValue);
                this.currentValue = current;
                setTextSize(24);
                mWheelView = w;
            }

            @Override
            protected void configureTextView(TextView view) {
                super.configureTextView(view);
                view.setTypeface(Typeface.SANS_SERIF);
            }

            /**
             * Records the last index whose text was requested before delegating to the base
             * adapter.
             */
            @Override
            public CharSequence getItemText(int index) {
                currentItem = index;
                return super.getItemText(index);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View view = super.getItem(index, cachedView, parent);
                TextView currItemText = (TextView) view;
                int curItem = mWheelView.getCurrentItem();
                if (curItem == index) {
                    currItemText.setTextSize(18);
                } else {
                    currItemText.setTextSize(12);
                }
                return view;
            }

            /**
             * Invalidating the data makes the wheel redraw its items, so the size emphasis moves
             * to the new current item.
             */
            public void forceUpdate() {
                notifyDataInvalidatedEvent();
            }

        }
    }

    /**
     * Listing model shared by the dialogs, the result handlers and publishHouse. Defaults are rent
     * type "1", rent house type "3", resource type "0" and an empty pre-rent date. The picture
     * count starts at "0", so the photo row shows its hint.
     */
    private class PublishRentHouseInfo {
        private List<SimpleCheckboxInfo> mFeatureCheckedList;
        private String mBusLines;
        private String mSubways; // 近地铁
        private String mSchoolHouse;

        private List<SimpleCheckboxInfo> mSupportingCheckedList;
        private String mPropertyTypeId; // 物业类型
        private String mPropertyTypeText;
        private String mGuid;
        private String mPicId;
        private String mPicType;
        private String mPictureSize = "0";
        private String mRenovationId;
        private String mRenovationText;

        private SimpleHouseContact mSimpleHouseContact;
        private SimpleHouseRoomType mSimpleHouseRoomType;
        private SimpleRentMoney mSimpleRentMoney;
        private SearchAutoCompleteInfo mSearchAutoCompleteInfo;

        private String mRentType = "1"; // 出租方式
        private String mRentHouseType = "3"; // 出租类型
        private String mHouseResourceType = "0"; // 房源类型   0-真实房源   1-预租房
        private String mPreRentHouseTime = ""; // 预租房到期时间

        /**
         * Joins the supporting IDs with commas: IDs "3" and "7" build "3,7,", which is trimmed to
         * "3,7". With no picks it returns "" rather than null.
         */
        private String getSupportingText() {
            String text = "";
            String supportingIds = "";
            if (mSupportingCheckedList != null && mSupportingCheckedList.size() > 0) {
                for (int i = 0; i < mSupportingCheckedList.size(); i++) {
                    text += mSupportingCheckedList.get(i).id + ",";
                }

                if (text != null) {
                    supportingIds = text.substring(0, text.length() - 1);
                }
            }
            return supportingIds;
        }
    }

    /**
     * Mirrors model fields into the form rows. Each update method first re-reads the fragment's
     * current model, and most leave their row unchanged when the source is empty; the photo and
     * "more" rows switch to their hint instead.
     */
    private class PublishRentHouseInfoView {
        private PublishRentHouseInfo mHouseInfo;
        private TextView mHouseType;
        private TextView mPlot;
        private TextView mHouseRoomType;
        private TextView mRenovation;
        private TextView mPictureSize;
        private TextView mRentMoney;
        private TextView mHouseContact;
        private TextView mMoreInfo;

        /**
         * Rows are found through the fragment's own view lookups, so this must be constructed
         * after the fragment's view exists.
         */
        public PublishRentHouseInfoView(SupportActivity activity) {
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
         * Re-reads the fragment field on each update, so the holder always shows the current model
         * instance.
         */
        private void updateView() {
            mHouseInfo = mPublishRentHouseInfo;
        }

        /**
         * 更新户型View
         */
        private void updateHouseTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mPropertyTypeText)) {
                mHouseType.setText(mHouseInfo.mPropertyTypeText);
            }
        }

        /**
         * 更新小区View
         */
        private void updatePlotView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSearchAutoCompleteInfo)) {
                mPlot.setText(mHouseInfo.mSearchAutoCompleteInfo.villageName + "小区");
            }
        }

        /**
         * 户型信息
         */
        private void updateHouseRoomTypeView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseRoomType)) {
                // Property type "3" shows the total floor count from bsAllFloarId as "共N层". Other
                // types show the floor and total as "floor/total层".
                if (!"3".equals(mHouseInfo.mPropertyTypeId)) {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText
                            + "向" + mHouseInfo.mSimpleHouseRoomType.floarId
                            + "/" + mHouseInfo.mSimpleHouseRoomType.allFloarId + "层");
                } else {
                    mHouseRoomType.setText(mHouseInfo.mSimpleHouseRoomType.roomText
                            + mHouseInfo.mSimpleHouseRoomType.hallText
                            + mHouseInfo.mSimpleHouseRoomType.toiletText
                            + mHouseInfo.mSimpleHouseRoomType.kitchenText
                            + mHouseInfo.mSimpleHouseRoomType.balconyText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.buildingAreaText
                            + "—" + mHouseInfo.mSimpleHouseRoomType.orientationText
                            + "向—共" + mHouseInfo.mSimpleHouseRoomType.bsAllFloarId + "层");
                }
            }
        }

        /**
         * 房源照片
         */
        private void updateHousePictureView() {
            updateView();
            // Shows the count text when the count is non-empty and not "0". Otherwise it clears
            // the text so the hint appears.
            if (!EmptyUtil.isEmpty(mHouseInfo.mPictureSize) && !"0".equals(mHouseInfo.mPictureSize)) {
                mPictureSize.setText("已发布了" + mHouseInfo.mPictureSize + "张照片");
            } else {
                mPictureSize.setText(null);
                mPictureSize.setHint(getResources().getString(R.string.sell_house_photo_hint_text));
            }
        }

        /**
         * 装修View
         */
        private void updateRenovationView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mRenovationId)) {
                mRenovation.setText(mHouseInfo.mRenovationText);
            }
        }

        /**
         * 期望租金View
         */
        private void updateRentMoneyView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleRentMoney)) {
                // Shown as the rent, a dash and the payment-type text.
                mRentMoney.setText(mHouseInfo.mSimpleRentMoney.rentMoney + "-" + mHouseInfo.mSimpleRentMoney.payTypeText);
            }
        }

        /**
         * 联系人View
         */
        private void updateContactView() {
            updateView();
            if (!EmptyUtil.isEmpty(mHouseInfo.mSimpleHouseContact)) {
                mHouseContact.setText(mHouseInfo.mSimpleHouseContact.contactName
                        + mHouseInfo.mSimpleHouseContact.contactSexText
                        + "  " + mHouseInfo.mSimpleHouseContact.contactPhone);
            }
        }

        /**
         * 更多信息
         */
        private void updateMoreInfoView() {
            updateView();
            StringBuilder builder = new StringBuilder();
            builder.delete(0, builder.length());
            boolean hasMoreInfo = false;
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mSchoolHouse)) {
                builder.append(mPublishRentHouseInfo.mSchoolHouse + " ");
                hasMoreInfo = true;
            }
            if (!EmptyUtil.isEmpty(mPublishRentHouseInfo.mBusLines)) {
                builder.append(mPublishRentHouseInfo.mBusLines + " ");
                hasMoreInfo = true;
            }
            if (mPublishRentHouseInfo.mFeatureCheckedList == null || mPublishRentHouseInfo.mFeatureCheckedList.size() == 0) {

            } else {
                for (int i = 0; i < mPublishRentHouseInfo.mFeatureCheckedList.size(); i++) {
                    // Subway names are looked up by the saved grid index in mSubwayLineNames,
                    // which assumes the same list order as when the lines were picked.
                    builder.append(mSubwayLineNames.get(mPublishRentHouseInfo.mFeatureCheckedList.get(i).index)
                            + " ");
                    hasMoreInfo = true;
                }
            }

            if (mPublishRentHouseInfo.mSupportingCheckedList == null || mPublishRentHouseInfo.mSupportingCheckedList.size() == 0) {

            } else {
                for (int i = 0; i < mPublishRentHouseInfo.mSupportingCheckedList.size(); i++) {
                    builder.append(mPublishRentHouseInfo.mSupportingCheckedList.get(i).name + " ");
                    hasMoreInfo = true;
                }
            }

            // Falls back to the hint text when none of the four sources has content.
            if (hasMoreInfo) {
                mMoreInfo.setText(builder.toString());
            } else {
                mMoreInfo.setText(getResources().getString(R.string.sell_house_more_hint_text));
            }
        }
    }

    /**
     * UI callback for a publish request. It holds the fragment weakly so a pending request does
     * not keep it alive, and each handler does nothing once the fragment is gone.
     */
    private static class PublishRentHouseApiCallback extends
            ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<PublishVillaFragment> mActivity;
        private String mVillageId;
        private String mBusinessId;

        public PublishRentHouseApiCallback(PublishVillaFragment activity, String villageId, String businessId) {
            mActivity = WeakObject.create(activity);
            mVillageId = villageId;
            mBusinessId = businessId;
            // 显示加载、进度和结束
            setFlagShow(7);
        }

        private PublishVillaFragment getPublishRentHouseActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e,
                                     SocketApiResponse.SARespFrom respFrom) {
            PublishVillaFragment activity = getPublishRentHouseActivity();
            if (activity != null) {
                activity.mPublishText.setText("正在发布...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response,
                                      ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom respFrom) {
            PublishVillaFragment activity = getPublishRentHouseActivity();
            if (activity != null) {
                // Request and response progress share one 0–100 scale: request 60% shows 30%, and
                // response 40% shows 40 / 2 + 50 = 70%. Any other progress source throws.
                SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
                int percent = pi.getProgressPercentInt();
                if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    percent = percent / 2;
                } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    percent = percent / 2 + 50;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }
                activity.mPublishText.setText("正在发布..." + percent + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e,
                                 SocketApiResponse.SARespFrom respFrom) {
            PublishVillaFragment activity = getPublishRentHouseActivity();
            if (activity != null) {
                // A null response or a nonzero status counts as failure and enables the button
                // again. When an exception came with it, the error text replaces the failure text.
                if (response == null || response.getStatusCode() != 0) {
                    activity.mPublishText.setText("发布失败");
                    activity.mPublishBtn.setEnabled(true);
                    if (e != null) {
                        activity.mPublishText.setText("发布异常");
                        activity.mPublishBtn.setEnabled(true);
                    }
                } else {
                    // On success, SVIP users pay first, using the order number and price from the
                    // result. Other users go straight to the success screen with the new house ID,
                    // type "3" and the IDs captured at request time, and the host activity
                    // finishes.
                    if (activity.mIsSVIP) {
                        SimpleResult result = response.getEntity().result;
                        activity.jumpToPay(result.orderNo, result.price);
                    } else {
                        PublishHouseSuccessfulActivity
                                .open(activity.getSupportActivity(), response.getEntity().result.houseId, "3", mVillageId, mBusinessId, null);
                        activity.getSupportActivity().finish();
                    }
                }
            }
        }

    }

    /**
     * 最优化发布房源请求接口中 UI 的相关访问
     */
    private static class PublishRentHouseApiAvailable extends WeakAvailable {

        /**
         * A fresh object per request. isAvailable compares by identity, not equality, to tell this
         * request apart from later ones.
         */
        private Object mPublishRentHouseTag = new Object();

        public PublishRentHouseApiAvailable(PublishVillaFragment activity) {
            super(activity);
            activity.mPublishRentHouseTag = mPublishRentHouseTag;// 最新的发布房源唯一标识
        }

        @Override
        public boolean isAvailable() {
            // Available only while the superclass still reports the weakly held fragment as
            // available and this request is still the newest one.
            if (super.isAvailable()) {
                PublishVillaFragment activity = (PublishVillaFragment) getObject();
                if (activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag) { //验证是否是新的发布房源请求
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Loads a city's subway lines behind a blocking progress dialog and hands them to one waiting
     * listener. mIsLoading guards against overlapping loads, and mIsLoadSuccess lets later calls
     * answer from cache without a request. The same object serves as the API's callback and as its
     * availability check.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery>
            implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private List<Integer> mSubwayLinesId;
        private WeakReference<SupportActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private final String mCityName;
        private OnSubwayLineLoadListener mPreLoadListener;

        /**
         * Receives each load's lines, names and IDs together with whether the load succeeded.
         */
        public static interface OnSubwayLineLoadListener {

            public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, List<Integer> subwayLinesId, boolean success);

        }

        /**
         * Holds the activity weakly so a pending load does not keep it alive.
         */
        public SubwayLineLoader(SupportActivity activity, String cityName) {
            // 显示加载、进度和结束
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * The lock covers only the state checks. A call while a load is running throws
         * IllegalAccessError, and a cached success answers synchronously. Otherwise the listener
         * is stored and load() runs outside the lock.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, mSubwayLinesId, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends a load. Under the lock it records the outcome, builds the name and ID lists in line
         * order, and clears the dialog, views and listener so isAvailable reports false from then
         * on. Calling it when no load is running throws. The dismiss and the listener call happen
         * outside the lock.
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
                // When no list arrives, earlier name and ID lists remain, and the listener
                // receives them alongside a null line list.
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    mSubwayLinesId = new ArrayList<Integer>(subwayLines.size());
                    for (CityBusiness subwayLine : subwayLines) {
                        mSubwayLinesName.add(subwayLine.name);
                        mSubwayLinesId.add(subwayLine.id);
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
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, mSubwayLinesId, success);
        }

        /**
         * The dialog cannot be dismissed by back or by an outside touch. Its Cancel button calls
         * cancel(), which runs the cancel listener and ends the load as failed. The first request
         * starts inside onCreate, once the text and retry views exist.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("正在加载更多信息");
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
         * Hides the retry button while a request runs. This loader is passed both as the API's
         * availability check and as its callback.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Stops reporting available once the activity is gone or unavailable, or once
         * notifyLoadEnd has cleared the dialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the load open: the dialog shows retry text and the retry button,
         * and notifyLoadEnd waits for a retry or a cancel. Any other outcome ends the load, with
         * success meaning no exception. Lines are taken from the response entity when present;
         * otherwise null is passed.
         */
        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> response, Exception exception,
                                 SocketApiResponse.SARespFrom respFrom) {
            boolean success = false;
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
                success = (exception == null);
                List<CityBusiness> subwayLines = null;
                if (response != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = response.getEntity();
                    if (entity != null && entity.result != null) {
                        subwayLines = entity.result.list;
                    }
                }
                notifyLoadEnd(subwayLines, success);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> response, Exception e,
                                     SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> response,
                                      ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                // Only a positive percentage updates the text, so the plain loading text stays
                // until progress is reported.
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

    }
}
