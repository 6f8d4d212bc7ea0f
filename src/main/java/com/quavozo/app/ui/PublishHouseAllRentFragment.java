/*
 * A form screen for one whole-rent listing. It collects input into a single House object (mHouse),
 * checks it, and then either hands it to the next screen or, in edit mode, submits it.
 * onViewCreated reads the mode and house id from the host activity and binds the views. It then
 * starts the open-city lookup, fills the facility grid, wires the listeners and shows the login
 * user. In edit mode HouseDataLoader fetches the saved listing, and initView fills the form from
 * it. The room dialog, the selector and detail screens (through onActivityResult) and
 * checkInputInfo all write into mHouse, so whatever object that field holds when publish is tapped
 * is what gets sent.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseDetailPreApi;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * The host must be a PublishHouseActivity, because onAttach casts to it and a different host fails
 * with a ClassCastException.
 */
public class PublishHouseAllRentFragment extends SupportFragment {
    private PublishHouseActivity mActivity;
    /**
     * The shared MainData instance supplies the login user and the selected city. Its temp memory
     * is also how objects travel to and from the village selector and the detail screen.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private ValueRadioGroup mAllRentPropertyType, mAllRentType;
    private CustomGroupLayout mAllRentVillage, mAllRentHouseType, mAllRentPhoto, mHouseDetail;
    private EditText mArea, mPrice, mTitle, mAllRentDesc, mRealName, mMobile;
    private View mPublishBtn, mChangePhoneBtn, mAllRentTypeView, mTitleView;
    private TextView mPublishText, mPublishDesc, mVillageHint;
    private GridView mSupportingGridView;
    private SupportingAdapter mSupportingAdapter;
    /**
     * Facilities shown as checked, keyed by labelId. They come from the loaded listing and from
     * grid toggles, and getView reads this map to set each cell's check state.
     */
    private Map<String, SimpleLable> mSupportingSelectMap;

    /**
     * True when the activity's mode equals 1. It decides whether publish submits directly or opens
     * the next screen, and whether the title field is shown and required.
     */
    private boolean mIsEditMode;
    private String mHouseId;
    /**
     * The rentType stored when the rent-type selector is hidden. initValuesByHouse also hides the
     * selector when a loaded rentType parses to 1, so the two stay consistent.
     */
    private static final String RENT_TYPE = "1";
    private SearchAutoCompleteInfo mAllRentNameInfo;
    /**
     * The village and phone codes are handled only with RESULT_OK. The photo code is handled for
     * any result code as long as data is non-null.
     */
    private static final int REQUEST_CODE_VILLAGE = 201, REQUEST_CODE_UPDATE_PHONE_NUMBER = 202, REQUEST_CODE_HOUSE_PHOTO = 3;
    /**
     * The listeners read this field when clicked rather than capturing it. This means they see the
     * current object even after initView or the detail screen replaces it.
     */
    private House mHouse;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast activity is kept because most later steps ask it for mode, tab and house id, or
        // use it as a Context.
        this.mActivity = (PublishHouseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_all_rent, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mode 1 means an existing listing is being edited; any other value means a new one.
        mIsEditMode = 1 == mActivity.getCurrentMode();
        mHouseId = mActivity.getHouseId();
        // A blank House exists from the start so that the dialog, the listeners and validation
        // have an object before any edit-mode load finishes.
        mHouse = new House();
        // findView must run first, because every later step uses its fields. initAdapter must run
        // before the edit load, since initValuesByHouse writes into the adapter's map.
        findView();
        // The callback writes mPublishDesc, which findView has just assigned.
        loadOpenCity();
        initAdapter();
        setListener();
        initUserInfo();

        // A new listing hides the title field, so checkInputInfo skips the title check. Edit mode
        // shows the field and requires it.
        if (!mIsEditMode) {
            mTitleView.setVisibility(View.GONE);
            mPublishText.setText("下一步");
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            // The loader shows a blocking dialog and later calls initView with the fetched
            // listing.
            new HouseDataLoader(this, mHouseId).execute();
            mPublishText.setText("完成");
        }
        // Tab 0 hides the rent-type selector, so checkInputInfo stores RENT_TYPE. Tab 1 shows it
        // and requires a choice. Any other tab leaves the layout's default visibility.
        if (mActivity.getCurrentShowTab() == 0) {
            mAllRentTypeView.setVisibility(View.GONE);
        } else if (mActivity.getCurrentShowTab() == 1) {
            mAllRentTypeView.setVisibility(View.VISIBLE);
        }
    }

    private void findView() {
        mAllRentPropertyType = (ValueRadioGroup) findViewByID(R.id.allRentPropertyType);
        mAllRentVillage = (CustomGroupLayout) findViewByID(R.id.allRentVillage);
        mVillageHint = (TextView) findViewByID(R.id.villageHint);
        // The hint combines a string resource with a colored number through Html.fromHtml. Tapping
        // the hint dials a number through the listener set in setListener.
        mVillageHint.setText(Html.fromHtml(getString(R.string.village_hint) + "<font color='#0068B7'>400-000-0000</color>"));
        mAllRentTypeView = findViewByID(R.id.allRentTypeView);
        mAllRentType = (ValueRadioGroup) findViewByID(R.id.allRentType);
        mAllRentHouseType = (CustomGroupLayout) findViewByID(R.id.allRentHouseType);
        mArea = (EditText) findViewByID(R.id.allRentArea);
        mPrice = (EditText) findViewByID(R.id.allRentPrice);
        mTitleView = findViewByID(R.id.titleView);
        mTitle = (EditText) findViewByID(R.id.allRentTitle);
        mAllRentDesc = (EditText) findViewByID(R.id.allRentDesc);
        mAllRentPhoto = (CustomGroupLayout) findViewByID(R.id.allRentPhoto);
        mHouseDetail = (CustomGroupLayout) findViewByID(R.id.houseDetail);
        mRealName = (EditText) findViewByID(R.id.allRentName);
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        mMobile = (EditText) findViewByID(R.id.allRentPhone);
        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
        mPublishDesc = (TextView) findViewByID(R.id.publishDesc);
    }

    @SuppressWarnings({"unchecked"})
    private void initAdapter() {
        mSupportingGridView = (GridView) findViewByID(R.id.supportingGridView);
        //默认选中的
        mSupportingSelectMap = new HashMap<>();
        mSupportingAdapter = new SupportingAdapter(mActivity);
        // Every facility in AllRentUtil.ALL_RENT_FACILITIES becomes one SimpleLable cell in the
        // grid, and each cell is identified by its labelId.
        mSupportingAdapter.addAll(AllRentUtil.getHash2List(AllRentUtil.ALL_RENT_FACILITIES));
        mSupportingGridView.setAdapter(mSupportingAdapter);
    }

    private void initUserInfo() {
        // With a logged-in user, the phone field is locked and prefilled, and it can only be
        // changed through the change-phone screen. With no user, the field stays editable and the
        // change button is hidden.
        User user = mData.getUserData().getLoginUser(false);
        if (user == null) {
            mMobile.setEnabled(true);
            mChangePhoneBtn.setVisibility(View.GONE);
        } else {
            mMobile.setEnabled(false);
            mChangePhoneBtn.setVisibility(View.VISIBLE);
            // A null name or mobile is shown as empty text rather than the word null.
            mRealName.setText(user.realName == null ? "" : user.realName);
            mMobile.setText(user.mobile == null ? "" : user.mobile);
        }
    }

    private void setListener() {
        mAllRentVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen village comes back in onActivityResult's REQUEST_CODE_VILLAGE branch.
                // That branch fills the location fields, including villageName and businessId,
                // which checkInputInfo requires.
                KeywordsSelectorActivity.open(PublishHouseAllRentFragment.this,
                        0, REQUEST_CODE_VILLAGE);
            }
        });

        mVillageHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhoneUtil.callPhone(mActivity, "确定致电好租房客服吗？", "4000000000");
            }
        });

        mAllRentHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the dialog writes the room counts straight into mHouse and refreshes
                // this row's summary.
                new HouseTypeRoomDialog(mActivity).show();
            }
        });
        mAllRentPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getSupportActivity(), PictureListActivity.class);
                // An existing guid is passed on so the picture screen works on the same set of
                // pictures. A fresh listing opens the screen without one.
                if (!EmptyUtil.isEmpty(mHouse.guid))
                    mIntent.putExtra("extra_guid", mHouse.guid);
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
            }
        });

        mHouseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives mHouse. Its result replaces mHouse entirely in
                // onActivityResult.
                PublishAllRentDetailActivity.open(PublishHouseAllRentFragment.this, mHouse);
            }
        });
        mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UpdatePhoneNumberActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
            }
        });

        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation also copies the form into mHouse, so mHouse is complete only when the
                // check returns true. Only then is it submitted (edit mode) or passed to the next
                // screen (new listing).
                if (checkInputInfo()) {
                    if (mIsEditMode) {
                        publishHouse();
                    } else {
                        PublishHouseNextActivity.open(mActivity, mHouse);
                    }
                }
            }
        });

        findViewByID(R.id.kyjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(mActivity, Host.VIP_ABOUT_KYJ, "");
            }
        });
    }

    private void publishHouse() {
        // Success requires a non-null response with isOk. It shows a toast and closes the whole
        // activity. onFailed shows the same failure toast as a non-ok result, and onFailedForNet
        // shows nothing.
        new PublishHouseActivity.RentHouseLoader(getSupportActivity(), mHouse, mIsEditMode, new PublishHouseActivity.OnLoadResultCallBack() {
            @Override
            public void onSuccess(ApiResponse<SimpleResult> result) {
                if (null != result && result.isOk()) {
                    ToastUtil.showShort("修改成功");
                    mActivity.finish();
                } else {
                    ToastUtil.showShort("修改失败");
                }
            }

            @Override
            public void onFailed(ApiResponse<SimpleResult> result) {
                ToastUtil.showShort("修改失败");
            }

            @Override
            public void onFailedForNet() {
            }
        }).execute();
    }

    private boolean checkInputInfo() {
        // The checks run in a fixed order and stop at the first failure with a single toast.
        // Fields checked before the failing one have already been written into mHouse.
        User user = mData.getUserData().getLoginUser(true);
        // With no login user the method returns false without a toast.
        if (null == user) {
            return false;
        }
        mHouse.userId = user.userId;
        int type = mAllRentPropertyType.getValue();
        // A negative value means no property type is chosen. Zero passes here and is stored as
        // "0".
        if (type < 0) {
            ToastUtil.showShort(getString(R.string.toast_property_type));
            return false;
        }
        mHouse.propertyType = "" + type;

        // Both names must be set. They are filled only by the village selection result or by a
        // loaded listing.
        if (EmptyUtil.isEmpty(mHouse.villageName) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort(getString(R.string.toast_village));
            return false;
        }
        int allRentType = mAllRentType.getValue();
        if (mAllRentTypeView.getVisibility() == View.VISIBLE) {
            // Unlike property type, a value of 0 is rejected here, so only positive rent types
            // pass.
            if (allRentType <= 0) {
                ToastUtil.showShort("请选择出租方式");
                return false;
            }
            mHouse.rentType = "" + allRentType;
        } else {
            mHouse.rentType = RENT_TYPE;
        }

        // Only room is checked. The dialog's confirm sets room, hall and toilet together, so a
        // non-empty room means the dialog was confirmed or the listing was loaded.
        if (EmptyUtil.isEmpty(mHouse.room)) {
            ToastUtil.showShort("请选择房屋户型");
            return false;
        }
        String area = mArea.getText().toString().trim();
        if (EmptyUtil.isEmpty(area)) {
            ToastUtil.showShort("请填写出租面积");
            return false;
        }
        // The same text goes into both area fields. When the form is refilled, initValuesByHouse
        // prefers buildingArea and falls back to useArea when it is empty or "0".
        mHouse.useArea = area;
        mHouse.buildingArea = area;

        String price = mPrice.getText().toString().trim();
        if (EmptyUtil.isEmpty(price)) {
            ToastUtil.showShort("请填写期望租金");
            return false;
        }
        mHouse.quotedPrice = price;
        // Title is checked only while its view is visible, which is edit mode. Otherwise
        // mHouse.title keeps whatever value it already had.
        if (mTitleView.getVisibility() == View.VISIBLE) {
            String title = mTitle.getText().toString().trim();
            if (EmptyUtil.isEmpty(title)) {
                ToastUtil.showShort("请填写房源标题");
                return false;
            }
            mHouse.title = title;
        }
        // Facilities come from the adapter's own selection map, not mSupportingSelectMap, which
        // holds the check state shown in the grid.
        mHouse.supportingFacilities = AllRentUtil.getTypeValueStr(mSupportingAdapter.getSelectTagList());
        String desc = mAllRentDesc.getText().toString().trim();
        if (EmptyUtil.isEmpty(desc)) {
            ToastUtil.showShort("请输入房源描述");
            return false;
        }
        mHouse.description = desc;

        String name = mRealName.getText().toString().trim();
        // CheckInfoUtil.isRealName alone decides whether the trimmed name is acceptable.
        if (!CheckInfoUtil.isRealName(name)) {
            ToastUtil.showShort("姓名输入有误");
            return false;
        }
        mHouse.userName = name;

        // Unlike the other fields, the number is not trimmed, so it must match
        // RegexUtil.isChineseMobilePhoneNumber exactly as typed.
        String number = mMobile.getText().toString();
        if (!RegexUtil.isChineseMobilePhoneNumber(number)) {
            ToastUtil.showShort("手机号格式错误");
            return false;
        }
        mHouse.mobile = number;
        return true;
    }

    /**
     * An inner class, so its confirm handler writes into the enclosing fragment's mHouse and calls
     * its summary methods. It shows five wheels, for room, hall, toilet, kitchen and balcony.
     */
    private class HouseTypeRoomDialog {
        private Context mContext;
        private FreeDialog mDialog;
        private View mOkBtn, mCancelBtn;
        private WheelView mWheelView1, mWheelView2, mWheelView3;
        private WheelView mWheelView4, mWheelView5;
        private TextView mDialogTitleText, kitchenText, balconyText;
        /**
         * The values are in order from "0", so a wheel's current index equals the digit shown. For
         * example, index 3 is stored as "3".
         */
        private String[] mDataArray = {"0", "1", "2", "3", "4", "5"};

        public HouseTypeRoomDialog(Context context) {
            this.mContext = context;
        }

        public void show() {
            // The wheel views exist only after the dialog's onCreate. initView runs before
            // initWheelView there because the wheels are looked up in initView.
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
            // addDataList builds a new list for each call, so no two wheels share a list.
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
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // All five indices are stored even when the kitchen and balcony wheels are
                    // hidden, so those two fields then hold their wheels' current indices.
                    mHouse.room = "" + mWheelView1.getCurrentItem();
                    mHouse.hall = "" + mWheelView2.getCurrentItem();
                    mHouse.toilet = "" + mWheelView3.getCurrentItem();
                    mHouse.kitchen = "" + mWheelView4.getCurrentItem();
                    mHouse.balcony = "" + mWheelView5.getCurrentItem();

                    // The summary format matches the wheels shown: three parts under isZhengZu,
                    // five parts otherwise.
                    if (isZhengZu()) updateHouseRoom();
                    else updateHouseRoom1();
                }
            });

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            kitchenText = (TextView) mDialog.findViewByID(R.id.kitchenText);
            balconyText = (TextView) mDialog.findViewByID(R.id.balconyText);
            // Under isZhengZu the kitchen and balcony wheels and their labels are hidden, leaving
            // three wheels.
            if (isZhengZu()) {
                mWheelView4.setVisibility(View.GONE);
                mWheelView5.setVisibility(View.GONE);
                kitchenText.setVisibility(View.GONE);
                balconyText.setVisibility(View.GONE);
            } else {
                mWheelView4.setVisibility(View.VISIBLE);
                mWheelView5.setVisibility(View.VISIBLE);
                kitchenText.setVisibility(View.VISIBLE);
                balconyText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView(House house) {
        // The loaded listing replaces the form's House, so later edits and validation work on the
        // fetched object.
        mHouse = house;
        // initValuesByHouse runs after initUserInfo, so the listing's own userName and mobile
        // overwrite the login user's values.
        initUserInfo();
        initValuesByHouse();
    }

    private void initValuesByHouse() {
        // The city is taken from the app's current selection only if the loaded listing has none.
        if (EmptyUtil.isEmpty(mHouse.cityId)) {
            mHouse.cityId = mData.getCitySelectedId();
            mHouse.cityName = mData.getCitySelected();
        }

        // If propertyType is null or not a number, the parse fails silently and the radio group
        // keeps its current value.
        try {
            mAllRentPropertyType.setValue(Integer.parseInt(mHouse.propertyType));
        } catch (Exception e) {
        }

        mAllRentVillage.setValue(mHouse.villageName);

        // The room summary follows the same tab rule as the dialog.
        if (isZhengZu()) updateHouseRoom();
        else updateHouseRoom1();

        // For example, a buildingArea of "0" with a useArea of "85" shows 85 in the area field.
        if (EmptyUtil.isEmpty(mHouse.buildingArea) || "0".equals(mHouse.buildingArea)) {
            mArea.setText(mHouse.useArea);
        } else {
            mArea.setText(mHouse.buildingArea);
        }
        try {
            // A loaded rentType of 1 hides the selector, so saving stores RENT_TYPE. Any other
            // number shows the selector and selects that value. This overrides the tab-based
            // visibility set in onViewCreated, and an unparsable value leaves that visibility
            // unchanged.
            int type = Integer.parseInt(mHouse.rentType);
            if (type == 1) {
                mAllRentTypeView.setVisibility(View.GONE);
            } else {
                mAllRentTypeView.setVisibility(View.VISIBLE);
                mAllRentType.setValue(type);
            }
        } catch (Exception e) {
        }

        mPrice.setText(mHouse.quotedPrice);
        mTitle.setText(mHouse.title);
        // The photo label counts the loaded picture list. For example, four pictures give a label
        // with 4 in it.
        if (!EmptyUtil.isEmpty(mHouse.pictureList))
            mAllRentPhoto.setValue("已发布了" + mHouse.pictureList.size() + "张照片");
        // The stored facility string is turned back into labels and recorded as checked.
        // notifyDataSetChanged then redraws the grid so getView shows those checks.
        List<SimpleLable> lables = AllRentUtil.getLableList(mHouse.supportingFacilities, AllRentUtil.ALL_RENT_FACILITIES);
        for (SimpleLable lable : lables) {
            mSupportingSelectMap.put(lable.labelId, lable);
        }
        mSupportingAdapter.notifyDataSetChanged();

        // The stored description is rendered as HTML formatting. The field later yields plain text
        // when checkInputInfo reads it.
        mAllRentDesc.setText(Html.fromHtml(mHouse.description));
        // The detail summary is recomputed by HouseUtil from the loaded fields and kept on mHouse
        // as well as shown.
        mHouse.houseDetail = HouseUtil.getHouseDetailValue(mHouse);
        mHouseDetail.setValue(mHouse.houseDetail);

        mRealName.setText(mHouse.userName);
        mMobile.setText(mHouse.mobile);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VILLAGE:
                    if (null != data) {
                        // The selected village object comes back through MainData's temp memory
                        // rather than as an intent extra.
                        mAllRentNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data,
                                "plot_info");
                        mAllRentVillage.setValue(mAllRentNameInfo.villageName);
                        // All location fields are copied from the selection. The selection's
                        // distinct fields feed the house's district fields.
                        mHouse.cityId = mAllRentNameInfo.cityId;
                        mHouse.cityName = mAllRentNameInfo.cityName;
                        mHouse.districtId = mAllRentNameInfo.distinctId;
                        mHouse.districtName = mAllRentNameInfo.distinctName;
                        mHouse.businessId = mAllRentNameInfo.businessId;
                        mHouse.businessName = mAllRentNameInfo.businessName;
                        mHouse.villageId = mAllRentNameInfo.villageId;
                        mHouse.villageName = mAllRentNameInfo.villageName;
                        mHouse.address = mAllRentNameInfo.address;
                        String location = mAllRentNameInfo.location;
                        try {
                            // The location is expected to be "lat,lng". For example, "31.2,121.4"
                            // gives lat "31.2" and lng "121.4". Without a comma, lat is already
                            // set when the index error is caught, so only lng keeps its old value.
                            String[] locations = location.split(",");
                            mHouse.lat = locations[0];
                            mHouse.lng = locations[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_PHONE_NUMBER:
                    if (null != data) {
                        // The new number updates both the visible field and mHouse, so validation
                        // reads the same value.
                        String number = data.getStringExtra("extra_update_phone_number");
                        mMobile.setText(number);
                        mHouse.mobile = number;
                    }
                    break;
            }
        }

        if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            // Each extra overwrites its field only when non-empty, so an empty extra keeps the
            // earlier value.
            if (data != null) {
                String guid = data.getStringExtra("extra_guid");
                String pictrue_type = data.getStringExtra("extra_pictrue_type");
                String pictrue_id = data.getStringExtra("extra_pictrue_id");
                String picture_size = data.getStringExtra("extra_picture_list_size");
                if (!EmptyUtil.isEmpty(guid)) {
                    mHouse.guid = guid;
                }
                if (!EmptyUtil.isEmpty(pictrue_type)) {
                    mHouse.pictrueType = pictrue_type;
                }
                if (!EmptyUtil.isEmpty(pictrue_id)) {
                    mHouse.pictrueId = pictrue_id;
                }
                if (!EmptyUtil.isEmpty(picture_size)) {
                    mHouse.pictureSize = picture_size;
                    System.out.println(picture_size + "---");
                }
                updateHousePictureView();
            }

        } else if (requestCode == PublishAllRentDetailActivity.REQUEST_CODE_HOUSE_DETAIL && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The detail screen's House replaces mHouse entirely, not field by field.
                mHouse = (House) mData.getTmpMemoryData().removeIntentObject(data, "house");
                mHouseDetail.setValue(mHouse.houseDetail);
            }
        } else {
            // Village and phone-number results also reach this call after the switch above has
            // handled them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateHousePictureView() {
        // An empty count or "0" clears the photo label. Any other value is shown as the count.
        if (EmptyUtil.isEmpty(mHouse.pictureSize) || "0".equals(mHouse.pictureSize)) {
            mAllRentPhoto.setValue(null);
        } else {
            mAllRentPhoto.setValue("已发布了" + mHouse.pictureSize + "张照片");
        }
    }

    /**
     * Tab 0 means isZhengZu. It selects the three-part room summary and hides the kitchen and
     * balcony wheels.
     */
    private boolean isZhengZu() {
        return mActivity.getCurrentShowTab() == 0;
    }

    private void updateHouseRoom() {
        // For example, room 2, hall 1 and toilet 1 produce "2室 1厅 1卫 ", with a trailing space.
        mAllRentHouseType.setValue(mHouse.room + "室 " + mHouse.hall + "厅 " + mHouse.toilet + "卫 ");
        mAllRentHouseType.setValueDefauleStyle();
    }

    private void updateHouseRoom1() {
        // This is the same summary with kitchen and balcony counts appended, as used when all five
        // wheels are shown.
        mAllRentHouseType.setValue(mHouse.room + "室 " + mHouse.hall + "厅 " + mHouse.toilet + "卫 " + mHouse.kitchen + "厨" + mHouse.balcony + "阳台");
        mAllRentHouseType.setValueDefauleStyle();
    }

    /**
     * selectTags is what checkInputInfo submits, while mSupportingSelectMap drives the check
     * marks. Every toggle in getView updates both maps together.
     */
    public class SupportingAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        private Map<String, SimpleLable> selectTags;

        @SuppressWarnings({"unchecked"})
        public SupportingAdapter(Context context) {
            super(context, 0);
            this.mContext = context;
            this.selectTags = new HashMap<>();
        }

        public List<SimpleLable> getSelectTagList() {
            // The result is a fresh list, and its order follows HashMap iteration rather than grid
            // order.
            List<SimpleLable> result = new ArrayList<>();
            result.addAll(selectTags.values());
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SimpleLable item = getItem(position);

            ViewHolder holder;
            // Recycled cells reuse their holder, so the view lookup happens only once per inflated
            // cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tag_value_tv.setText(item.labelName);

            // The listener is replaced on every bind, so a recycled cell toggles the label it
            // currently shows instead of the one it showed before.
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean isChecked) {
                    if (isChecked) {
                        selectTags.put(item.labelId, item);
                        mSupportingSelectMap.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                        mSupportingSelectMap.remove(item.labelId);
                    }
                }
            });

            // Each bind sets the check state from the shared map, so a recycled cell never keeps a
            // previous item's state.
            if (mSupportingSelectMap.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }
            return convertView;
        }
    }


    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }

    /**
     * A static class with weak references, so a pending request does not keep the fragment alive.
     * The flow runs execute, then load, which shows a blocking dialog. The dialog's onCreate sends
     * the request, and onShowEnd fills the form and ends the load.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {
        private WeakReference<PublishHouseAllRentFragment> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * Both flags are read and written only inside synchronized(this), and together they make
         * execute a one-shot load.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private String mHouseId;

        public HouseDataLoader(PublishHouseAllRentFragment supportActivity, String id) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<>(supportActivity);
            mHouseId = id;
        }

        private PublishHouseAllRentFragment getPublishHouseAllRentFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            // A second call while a load is running throws. After a successful load, a call does
            // nothing. After a failed load, a new load can start.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            // This must be called while a load is running, or it throws. The dialog references are
            // cleared under the lock, and the dialog is dismissed outside it, only if it is still
            // showing.
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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
            // The dialog is built on the fragment's activity, taken from the weak reference at the
            // moment the dialog is created.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the whole hosting activity, which abandons the edit.
                            mActivityRef.get().getSupportActivity().finish();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // The first request is sent once the dialog's views exist, since
                    // startAssestApi uses the retry button reference set just above.
                    startAssestApi();
                }
            };

            // With both flags false, the back key and outside touches do not cancel the dialog, so
            // this listener runs only if cancel() is called on it.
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
         * Retry is hidden while a request runs and shown again when nobody is logged in. No request
         * is made once the fragment is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishHouseAllRentFragment fragment = getPublishHouseAllRentFragment();
            if (null != fragment) {
                // The loader itself is both the API's owner and its UI callback.
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                User user = fragment.mData.getUserData().getLoginUser(true);
                if (null == user) {
                    mDialogBtnRetry.get().setVisibility(View.VISIBLE);
                    return;
                }
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Callbacks are treated as available only while the fragment is alive and reports
            // available, and while notifyLoadEnd has not yet cleared the dialog.
            return mActivityRef.get() != null && mActivityRef.get().isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with retry visible and does not end the load,
            // so retry sends a new request under the same loading state.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }

            } else {
                PublishHouseAllRentFragment fragment = getPublishHouseAllRentFragment();
                if (fragment != null) {
                    // Only status code 0 counts as a successful response. A null response or any
                    // other code shows the failure toast.
                    if (result == null || result.getStatusCode() != 0) {
                        ToastUtil.showShort("加载信息失败");
                    } else {
                        ApiResponse.Entity<House> entity = result.getEntity();
                        if (null != entity) {
                            fragment.initView(entity.result);
                            ToastUtil.showShort("加载信息成功");
                        } else {
                            ToastUtil.showShort("加载信息失败");
                        }
                    }

                    // The dialog is dismissed here first, so the dismiss inside notifyLoadEnd
                    // finds it no longer showing.
                    if (null != mDialog) {
                        mDialog.dismiss();
                    }

                    // Whether the load succeeded is recorded from the exception alone, independent
                    // of the status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            } else {
                textView.setText("正在加载房源信息...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            } else {
                int percent = progressInfo.getProgressPercentInt();
                // The percentage is appended only when it is above zero, so a zero report leaves
                // the plain loading text.
                if (percent > 0) {
                    textView.setText("正在加载房源信息..." + percent + "%");
                }
            }
        }
    }

    public List<String> addDataList(String[] arrays) {
        // Each call returns a new list in the array's order.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrays.length; i++) {
            list.add(arrays[i]);
        }
        return list;
    }

    /**
     * This file name is passed to OpenCityApi, along with version 0, in loadOpenCity.
     */
    private String FILE_NAME = "specialCity.json";

    /**
     * The result only chooses the text shown under the publish button.
     */
    public void loadOpenCity() {
        OpenCityApi api = new OpenCityApi(this);
        api.setVersion(0);
        api.setFileName(FILE_NAME);
        api.execute(new OpenCityUICallback(this));
    }

    private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {
        private MainData mData = (MainData) MainData.getInstance();
        private WeakReference<PublishHouseAllRentFragment> ref;

        public OpenCityUICallback(PublishHouseAllRentFragment activity) {
            setFlagShow(4);
            ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OpenCityData.OpenCities> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // Nothing is done if the fragment has already been collected.
            if (null == ref.get()) return;

            // On an exception or a null result, the description keeps the text from the layout.
            if (exception == null && result != null) {
                boolean isSpecialCity = false;

                if (result.getEntity() != null && result.getEntity().result != null) {
                    OpenCityData.OpenCities city = result.getEntity().result;
                    // The special-city list is compared with the name of the app's currently
                    // selected city.
                    isSpecialCity = isClude(city.specialCity, mData.getCitySelected());
                }

                if (isSpecialCity) {
                    ref.get().mPublishDesc.setText("发保真房即奖30元");
                } else {
                    ref.get().mPublishDesc.setText("信息越完善，越能尽快租出去");
                }
            }
        }

        private boolean isClude(List<OpenCityData.SpecialCity> citys, String targetCityName) {
            // A null or empty list, or an empty target name, gives false.
            if (citys == null || citys.size() <= 0 || EmptyUtil.isEmpty(targetCityName)) {
                return false;
            }
            for (int i = 0; i < citys.size(); i++) {
                // A target matches when it equals or contains a listed name. For example, the
                // target "AB City" matches the listed name "AB" through indexOf.
                if (targetCityName.equals(citys.get(i).name) || targetCityName.indexOf(citys.get(i).name) != -1) {
                    return true;
                }
            }
            return false;
        }
    }
}
