/*
 * Builds a villa rental listing from a form and either passes it to the next publish step or
 * submits it as an edit. Every input writes into the shared House in mHouse: the village picker,
 * the room-count wheel dialog, the photo and detail screens (through onActivityResult), the
 * facilities grid, and the text fields (read by checkInputInfo). In edit mode, which is activity
 * mode 1, HouseDataLoader first fetches the existing house behind a dialog that cannot be
 * dismissed and hands it to initView. The form is then filled in and later resubmitted through
 * PublishHouseActivity.RentHouseLoader. onAttach must run before onViewCreated, because every
 * setup step reads mActivity.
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
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.RadioGroupKYJ;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.util.house.VillaUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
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
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * The host must be a PublishHouseActivity; onAttach casts to it, so any other host throws
 * ClassCastException.
 */
public class PublishHouseVillaFragment extends SupportFragment {

    /**
     * Request codes used with startActivityForResult and matched in onActivityResult; the
     * house-detail code comes from PublishVillaDetailActivity instead.
     */
    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 301;
    private static final int REQUEST_CODE_VILLAGE = 201;
    private static final int REQUEST_CODE_HOUSE_PHOTO = 3;

    private CustomGroupLayout mAllRentVillage;
    private CustomGroupLayout mAllRentHouseType;
    private EditText mArea;
    private EditText mPrice;
    private RadioGroupKYJ mHouseTypeRadioGroup;
    private View mTitleView;
    private EditText mTitle;
    private CustomGroupLayout mVillaPhoto;
    private EditText mAllRentDesc;
    private CustomGroupLayout mHouseDetail;
    private EditText mRealName;
    private View mChangePhoneBtn;
    private EditText mMobile;
    private View mPublishBtn;
    private TextView mPublishText;

    /**
     * The last village picked; its location fields are copied into mHouse as soon as it arrives.
     */
    private SearchAutoCompleteInfo mAllRentNameInfo;

    private PublishHouseActivity mActivity;
    /**
     * Shared data holder that supplies the logged-in user, the selected city and the temporary
     * store used to pass objects through intents.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Filled alongside the adapter's selectTags when a house is loaded; checkInputInfo reads
     * facilities from the adapter, not from this map.
     */
    private Map<String, SimpleLable> mSupportingSelectMap;
    private SupportingAdapter mSupportingAdapter;

    /**
     * The listing being built; initView and the house-detail result replace the whole object, so
     * values set earlier remain only if the new object carries them.
     */
    private House mHouse;
    /**
     * True when the host activity reports mode 1; it decides title visibility, button text,
     * whether to load an existing house, and whether publish submits directly.
     */
    private boolean mIsEditMode;
    private String mHouseId;


    /**
     * Holds the tag view of a recycled grid cell so getView skips repeated lookups.
     */
    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }

    /**
     * 别墅配套设施（全部放置到本地）
     */
    public class SupportingAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        /**
         * Checked facilities keyed by labelId, so checking a label twice still stores it once; the
         * fragment writes into this map directly when a house loads.
         */
        private Map<String, SimpleLable> selectTags;

        public SupportingAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<String, SimpleLable>();
        }

        /**
         * Returns a new list on each call; its order follows HashMap iteration, not the order of
         * the grid.
         */
        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> result = new ArrayList<SimpleLable>();
            result.addAll(selectTags.values());
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one facility cell, reusing convertView and its holder when the grid recycles
            // it.
            final SimpleLable item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);


            // A new listener is built on every bind and captures this position's item, so a
            // recycled view never updates the entry of the item it showed before.
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean isChecked) {
                    if (isChecked) {
                        selectTags.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                    }
                }
            });

            // The starting check state comes from selectTags, which initValuesByHouse also
            // fills from the loaded house. The listener is attached first so that a state change
            // on this view lands under the current item.
            if (selectTags.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }


            return convertView;
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the concrete activity type because onViewCreated reads its mode and house id,
        // and the cancel button finishes it.
        mActivity = (PublishHouseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_villa, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mode and id are read once here; changing the activity's mode later has no effect on this
        // fragment.
        mIsEditMode = (1 == mActivity.getCurrentMode());
        mHouseId = mActivity.getHouseId();
        // An empty House collects input in create mode until HouseDataLoader replaces it in edit
        // mode.
        mHouse = new House();
        // findView must run first, because initAdapter, setListener and initUserInfo all use the
        // view fields it sets.
        findView();
        initAdapter();
        setListener();
        initUserInfo();
        if (!mIsEditMode) {
            // Hiding the title also drops it from validation, because checkInputInfo checks the
            // title only when this view is visible.
            mTitleView.setVisibility(View.GONE);
            mPublishText.setText("下一步");
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            // The loader runs after initUserInfo, so the name and mobile from the loaded house
            // overwrite what was taken from the logged-in user.
            new HouseDataLoader(PublishHouseVillaFragment.this, mHouseId).execute();
            mPublishText.setText("完成");
        }
    }

    private void findView() {
        // Each lookup casts to the widget type the rest of the fragment expects; a layout with a
        // different widget type fails here at startup.
        mAllRentVillage = (CustomGroupLayout) findViewByID(R.id.allRentVillage);
        mAllRentHouseType = (CustomGroupLayout) findViewByID(R.id.allRentHouseType);
        mArea = (EditText) findViewByID(R.id.allRentArea);
        mPrice = (EditText) findViewByID(R.id.allRentPrice);
        mHouseTypeRadioGroup = (RadioGroupKYJ) findViewByID(R.id.featureRadioGroup);
        mTitleView = findViewByID(R.id.titleView);
        mTitle = (EditText) findViewByID(R.id.allRentTitle);
        mVillaPhoto = (CustomGroupLayout) findViewByID(R.id.villaPhoto);
        mAllRentDesc = (EditText) findViewByID(R.id.allRentDesc);
        mHouseDetail = (CustomGroupLayout) findViewByID(R.id.houseDetail);
        mRealName = (EditText) findViewByID(R.id.allRentName);
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        mMobile = (EditText) findViewByID(R.id.allRentPhone);
        mPublishBtn = findViewByID(R.id.publishBtn);
        mPublishText = (TextView) findViewByID(R.id.publishText);
    }

    private void initAdapter() {
        // The grid's choices come from the local VILLA_FACILITIES table through
        // AllRentUtil.getHash2List, so showing them needs no request.
        GridView supportingGridView = (GridView) findViewByID(R.id.supportingGridView);
        mSupportingSelectMap = new HashMap<String, SimpleLable>();
        mSupportingAdapter = new SupportingAdapter(mActivity);
        mSupportingAdapter.addAll(AllRentUtil.getHash2List(VillaUtil.VILLA_FACILITIES));
        supportingGridView.setAdapter(mSupportingAdapter);
    }

    private void initUserInfo() {
        // With no logged-in user the mobile field stays editable; with one, the mobile can only be
        // changed through UpdatePhoneNumberActivity.
        User user = mData.getUserData().getLoginUser(false);
        if (user == null) {
            //未登录，可输入手机号码
            mMobile.setEnabled(true);
            mChangePhoneBtn.setVisibility(View.GONE);
        } else {
            //登陆之后就不能修改手机号了，可更具手机修改按钮更新绑定手机
            mMobile.setEnabled(false);
            mChangePhoneBtn.setVisibility(View.VISIBLE);
            // Null name or mobile becomes an empty string, so no stale text stays in the fields.
            mRealName.setText(user.realName == null ? "" : user.realName);
            mMobile.setText(user.mobile == null ? "" : user.mobile);
        }
    }

    private void setListener() {

        mAllRentVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen village comes back under REQUEST_CODE_VILLAGE and fills the location
                // fields of mHouse.
                KeywordsSelectorActivity.open(PublishHouseVillaFragment.this,
                        0, REQUEST_CODE_VILLAGE);
            }
        });

        mAllRentHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes the five room counts into mHouse only when OK is pressed;
                // Cancel leaves them as they were.
                new HouseTypeRoomDialog(mActivity).show();
            }
        });
        mHouseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the current mHouse, and its result replaces mHouse as a
                // whole.
                PublishVillaDetailActivity.open(PublishHouseVillaFragment.this, mHouse);
            }
        });
        mVillaPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getSupportActivity(), PictureListActivity.class);
                // The guid is present only after an earlier photo result or a loaded house set it,
                // so a first visit opens the picture screen without one.
                if (!EmptyUtil.isEmpty(mHouse.guid)) {
                    mIntent.putExtra("extra_guid", mHouse.guid);
                }
                startActivityForResult(mIntent, REQUEST_CODE_HOUSE_PHOTO);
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
                // Validation also copies the form into mHouse; edit mode then submits, and create
                // mode passes the filled house to the next step.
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
            public void onClick(View arg0) {
                // Opens the page at Host.VIP_ABOUT_KYJ in the in-app web view, with an empty
                // second argument.
                LoadWebViewActivity.open(mActivity, Host.VIP_ABOUT_KYJ, "");
            }
        });
    }

    private void publishHouse() {
        // The edit flag is passed through, so the loader submits an update; only an ok response
        // closes the activity, and any other outcome leaves the form open.
        new PublishHouseActivity.RentHouseLoader(getSupportActivity(), mHouse,
                mIsEditMode, new PublishHouseActivity.OnLoadResultCallBack() {
            @Override
            public void onSuccess(ApiResponse<SimpleResult> apiResponse) {
                if (apiResponse != null && apiResponse.isOk()) {
                    ToastUtil.showShort("修改成功");
                    mActivity.finish();
                } else {
                    ToastUtil.showShort("修改失败");
                }
            }

            @Override
            public void onFailed(ApiResponse<SimpleResult> apiResponse) {
                ToastUtil.showShort("修改失败");
            }

            @Override
            public void onFailedForNet() {

            }
        }).execute();

    }

    private boolean checkInputInfo() {
        // Fields are checked from top to bottom and the first failure returns false with a toast;
        // fields checked before that point have already been written into mHouse. A missing user
        // returns false with no toast here.
        User user = mData.getUserData().getLoginUser(true);

        if (user == null) {
            return false;
        }

        // The user id and the two fixed type codes are written again on every check, before any
        // field is validated.
        mHouse.userId = user.userId;
        mHouse.propertyType = "3";
        mHouse.rentType = "1";

        /** 小区 **/
        if (EmptyUtil.isEmpty(mHouse.villageName) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort(getString(R.string.toast_village));
            return false;
        }
        /**户型**/
        if (EmptyUtil.isEmpty(mHouse.room)) {
            ToastUtil.showShort("请选择房屋户型");
            return false;
        }
        /**面积*/
        String area = mArea.getText().toString().trim();
        if (EmptyUtil.isEmpty(area)) {
            ToastUtil.showShort("请填写面积");
            return false;
        }
        // One area value fills both useArea and buildingArea; initValuesByHouse reads buildingArea
        // first when it shows them.
        mHouse.useArea = area;
        mHouse.buildingArea = area;

        /**租金**/
        String price = mPrice.getText().toString().trim();
        if (EmptyUtil.isEmpty(price)) {
            ToastUtil.showShort("请填写期望租金");
            return false;
        }
        mHouse.quotedPrice = price;

        /**类型**/
        String villaType = mHouseTypeRadioGroup.getValue();
        // The radio group reports -1 when no type is chosen.
        if ("-1".equals(villaType)) {
            ToastUtil.showShort("请选择类型");
            return false;
        }
        mHouse.houseType = villaType;

        // The title is required only when its view is shown, which happens only in edit mode.
        if (mTitleView.getVisibility() == View.VISIBLE) {
            String villaTitle = mTitle.getText().toString().trim();
            if (EmptyUtil.isEmpty(villaTitle)) {
                ToastUtil.showShort("请填写房源标题");
                return false;
            }
            mHouse.title = villaTitle;
        }

        // Facilities are optional; an empty selection is still converted and validation continues.
        List<SimpleLable> labels = mSupportingAdapter.getSelectTagList();
        mHouse.supportingFacilities = AllRentUtil.getTypeValueStr(labels);

        /**房源描述*/
        String description = mAllRentDesc.getText().toString().trim();
        if (EmptyUtil.isEmpty(description)) {
            ToastUtil.showShort("请输入房源描述");
            return false;
        }
        mHouse.description = description;

        /**联系人**/
        String realName = mRealName.getText().toString().trim();
        // The name is trimmed before CheckInfoUtil checks it, while the mobile is checked exactly
        // as typed, without trimming.
        if (!CheckInfoUtil.isRealName(realName)) {
            ToastUtil.showShort("姓名输入有误");
            return false;
        }
        mHouse.userName = realName;
        String mobile = mMobile.getText().toString();
        if (!RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            ToastUtil.showShort("手机号格式错误");
            return false;
        }
        mHouse.mobile = mobile;
        return true;
    }


    /**
     * Called by HouseDataLoader with the loaded house. initUserInfo runs first, and then
     * initValuesByHouse overwrites name and mobile with the house's values.
     */
    private void initView(House house) {
        mHouse = house;
        initUserInfo();
        initValuesByHouse();
    }


    private void initValuesByHouse() {
        // The city becomes the currently selected city only if the loaded house has none. A
        // village picked later overwrites it again.
        if (EmptyUtil.isEmpty(mHouse.cityId)) {
            mHouse.cityId = mData.getCitySelectedId();
            mHouse.cityName = mData.getCitySelected();
        }
        // 房屋名
        mAllRentVillage.setValue(mHouse.villageName);
        //房屋基本信息
        //房屋户型
        updateHouseRoom();
        //房屋面积
        if (EmptyUtil.isEmpty(mHouse.buildingArea) || "0".equals(mHouse.buildingArea)) {
            mArea.setText(mHouse.useArea);
        } else {
            mArea.setText(mHouse.buildingArea);
        }
        //房屋配图（需要上传）
        if (!EmptyUtil.isEmpty(mHouse.pictureList)) {
            mVillaPhoto.setValue("已发布了" + mHouse.pictureList.size() + "张照片");
        }
        //期望租金
        mPrice.setText(mHouse.quotedPrice);

        // 房源标题
        mTitle.setText(mHouse.title);
        // 模式
        mHouseTypeRadioGroup.setDefaultValue(mHouse.houseType);

        // 配套设施
        List<SimpleLable> labels = AllRentUtil.getLableList(mHouse.supportingFacilities, VillaUtil.VILLA_FACILITIES);
        for (SimpleLable item : labels) {
            mSupportingSelectMap.put(item.labelId, item);
            mSupportingAdapter.selectTags.put(item.labelId, item);
        }
        mSupportingAdapter.notifyDataSetChanged();

        /**房源描述*/
        mAllRentDesc.setText(Html.fromHtml(mHouse.description));

        // The detail summary is derived from the house fields and stored back on mHouse before it
        // is shown.
        mHouse.houseDetail = HouseUtil.getHouseDetailValue(mHouse);
        mHouseDetail.setValue(mHouse.houseDetail);

        mRealName.setText(mHouse.userName);
        mMobile.setText(mHouse.mobile);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the village and phone results need RESULT_OK here; the photo result below is
        // handled whatever the result code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VILLAGE:
                    if (null != intent) {
                        // The picked village travels through the temporary memory store under
                        // "plot_info" and is removed as it is read.
                        mAllRentNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData()
                                .removeIntentObject(intent, "plot_info");
                        mAllRentVillage.setValue(mAllRentNameInfo.villageName);
                        mHouse.cityId = mAllRentNameInfo.cityId;
                        mHouse.cityName = mAllRentNameInfo.cityName;
                        mHouse.districtId = mAllRentNameInfo.distinctId;
                        mHouse.districtName = mAllRentNameInfo.distinctName;
                        mHouse.businessId = mAllRentNameInfo.businessId;
                        mHouse.businessName = mAllRentNameInfo.businessName;
                        mHouse.villageId = mAllRentNameInfo.villageId;
                        mHouse.villageName = mAllRentNameInfo.villageName;
                        mHouse.address = mAllRentNameInfo.address;
                        // Location is split on a comma, with the first part taken as lat and the
                        // second as lng; for example "31.2,121.4" gives lat 31.2 and lng 121.4.
                        String location = mAllRentNameInfo.location;
                        // Without a comma, index 1 throws; the exception is caught before either
                        // coordinate is assigned, so both keep their earlier values.
                        try {
                            String wgsLat = location.split(",")[0];
                            String wgsLng = location.split(",")[1];
                            mHouse.lat = wgsLat;
                            mHouse.lng = wgsLng;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_PHONE_NUMBER:
                    if (null != intent) {
                        // The new number goes into both the field and mHouse, because the
                        // logged-in field is disabled and cannot be edited by hand.
                        String newMobile = intent.getStringExtra("extra_update_phone_number");
                        mMobile.setText(newMobile);
                        mHouse.mobile = newMobile;
                    }
                    break;
            }
        }

        // Each extra is copied only when it is non-empty, so an extra the picture screen leaves
        // out keeps its earlier value.
        if (requestCode == REQUEST_CODE_HOUSE_PHOTO) {
            if (null != intent) {
                String guid = intent.getStringExtra("extra_guid");
                String pictrue_type = intent.getStringExtra("extra_pictrue_type");
                String pictrue_id = intent.getStringExtra("extra_pictrue_id");
                String pictureListSize = intent.getStringExtra("extra_picture_list_size");

                if (!EmptyUtil.isEmpty(guid)) {
                    mHouse.guid = guid;
                }
                if (!EmptyUtil.isEmpty(pictrue_type)) {
                    mHouse.pictrueType = pictrue_type;
                }
                if (!EmptyUtil.isEmpty(pictrue_id)) {
                    mHouse.pictrueId = pictrue_id;
                }
                if (!EmptyUtil.isEmpty(pictureListSize)) {
                    mHouse.pictureSize = pictureListSize;
                    System.out.println(pictureListSize + "---");
                }
                updateHousePictureView();
            }

        } else if (requestCode == PublishVillaDetailActivity.REQUEST_CODE_HOUSE_DETAIL && resultCode == Activity.RESULT_OK) {
            // The house returned by the detail screen replaces mHouse, so the returned object
            // decides every field from here on.
            if (null != intent) {
                mHouse = (House) mData.getTmpMemoryData()
                        .removeIntentObject(intent, "house");
                mHouseDetail.setValue(mHouse.houseDetail);
            }
        } else {
            // Any other request code goes to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    private void updateHousePictureView() {
        // An empty pictureSize or "0" clears the row; otherwise it shows the count, for example 6
        // gives 已发布了6张照片.
        if (EmptyUtil.isEmpty(mHouse.pictureSize) || "0".equals(mHouse.pictureSize)) {
            mVillaPhoto.setValue(null);
        } else {
            mVillaPhoto.setValue("已发布了" + mHouse.pictureSize + "张照片");
        }
    }


    private void updateHouseRoom() {
        // Builds the room summary from the five counts; for example 3, 2, 2, 1, 1 gives "3室 2厅 2卫
        // 1厨1阳台".
        mAllRentHouseType.setValue(mHouse.room + "室 " + mHouse.hall + "厅 " + mHouse.toilet + "卫 " + mHouse.kitchen + "厨" + mHouse.balcony + "阳台");
        mAllRentHouseType.setValueDefauleStyle();
    }


    /**
     * These widgets belong to the fragment and are looked up again each time a room dialog is
     * created.
     */
    private WheelView mWheelView1;
    private WheelView mWheelView2;
    private WheelView mWheelView3;
    private WheelView mWheelView4;
    private WheelView mWheelView5;

    private TextView mDialogTitleText;
    private View mOkBtn;
    private View mCancelBtn;

    /**
     * 户型 房间、厅、卫、厨、阳台数目Dialog
     */
    private class HouseTypeRoomDialog {

        /**
         * The values run from 0 to 5 in steps of one, so a wheel's item index equals its count;
         * index 3 stores "3".
         */
        private String[] mDataArray = new String[]{"0", "1", "2", "3", "4", "5"};
        private Context mContext;
        private FreeDialog mDialog;

        public HouseTypeRoomDialog(Context context) {
            mContext = context;
        }

        public void show() {
            // The views are looked up and the wheels built in the dialog's onCreate, because the
            // dialog's content exists only then.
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
            // Each wheel gets its own list copy of mDataArray from addDataList.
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
                    // Each wheel's index is stored as a string count on mHouse, and the summary
                    // row is then redrawn.
                    mDialog.dismiss();
                    // 数值，需要保存
                    mHouse.room = mWheelView1.getCurrentItem() + "";
                    mHouse.hall = mWheelView2.getCurrentItem() + "";
                    mHouse.toilet = mWheelView3.getCurrentItem() + "";
                    mHouse.kitchen = mWheelView4.getCurrentItem() + "";
                    mHouse.balcony = mWheelView5.getCurrentItem() + "";

                    updateHouseRoom();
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


    public List<String> addDataList(String[] arr) {
        // Returns a new modifiable list on each call, in array order, and leaves the array
        // unchanged.
        List<String> typeValueList = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            typeValueList.add(arr[i]);
        }
        return typeValueList;
    }

    /**
     * 从prehouseId中加载数据
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {
        /**
         * Weak references keep a pending request from holding the fragment and the dialog views in
         * memory.
         */
        private WeakReference<PublishHouseVillaFragment> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        private String mHouseId;
        /**
         * mIsLoading and mIsLoadSuccess are read and written only inside synchronized blocks, and
         * together guard execute and notifyLoadEnd.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public HouseDataLoader(PublishHouseVillaFragment fragment, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PublishHouseVillaFragment>(fragment);
            mHouseId = houseId;
        }

        private PublishHouseVillaFragment getPublishHouseVillaFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A call made while a load is running throws IllegalAccessError; after a success it
         * returns at once; after a failure it starts a new load.
         */
        public void execute() {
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

        /**
         * Clears the dialog and view references under the lock, then dismisses the dialog outside
         * it; calling this when no load is running throws IllegalStateException.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                } else {
                    mIsLoadSuccess = isSuccess;
                    mIsLoading = false;
                    dialog = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                }
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request starts from the dialog's onCreate, so it is sent only once the dialog is
            // shown.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(),
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");

                    TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("正在加载房源信息...");


                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel gives up on the edit by finishing the whole activity, not
                            // just the dialog.
                            mActivityRef.get().getSupportActivity().finish();
                        }
                    });

                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // The back key and outside touches cannot close the dialog, so only its buttons or a
            // finished load end it.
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

        private void startAssestApi() {
            // Retry is hidden while a request is in flight and shown again after a network error
            // or when nobody is logged in.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            // If the fragment is gone, no request is sent and the retry button stays hidden.
            PublishHouseVillaFragment fragment = getPublishHouseVillaFragment();
            if (null != fragment) {
                HouseDetailPreApi api = new HouseDetailPreApi(HouseDataLoader.this);
                api.setHouseId(mHouseId);
                User user = fragment.mData.getUserData().getLoginUser(true);
                if (null == user) {
                    mDialogBtnRetry.get().setVisibility(View.VISIBLE);
                    return;
                }
                api.setUserId(user.userId);
                // The loader is both the request's owner and its callback, so the results arrive
                // in the onShow methods below.
                api.execute(HouseDataLoader.this);
            }
        }


        // 该回调为运行在UI线程上
        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // After a network error the load stays marked as running and the dialog stays open, so
            // Retry can send the request again.
            boolean isSuccess = false;
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (null == textView || null == btnRetry) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                PublishHouseVillaFragment fragment = getPublishHouseVillaFragment();
                if (null != fragment) {
                    // Only status code 0 with an entity fills the form; any other response only
                    // shows a failure toast.
                    if (null != response && response.getStatusCode() == 0) {
                        ApiResponse.Entity<House> entity = response.getEntity();
                        if (null != entity) {
                            fragment.initView(entity.result);
                            ToastUtil.showShort("加载信息成功");
                        } else {
                            ToastUtil.showShort("加载信息失败");
                        }
                    } else {
                        ToastUtil.showShort("加载信息失败");
                    }
                    // The success flag depends only on whether there was an exception, so an error
                    // response without one still counts as a finished load, and a later execute
                    // returns at once.
                    isSuccess = (null == exception);
                    notifyLoadEnd(isSuccess);
                }
            }

        }

        // 该回调为运行在UI线程上
        @Override
        protected void onShowLoading(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (null == textView) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            } else {
                textView.setText("正在加载房源信息...");
            }
        }

        // 该回调为运行在UI线程上
        @Override
        protected void onShowProgress(ApiResponse<House> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (null == textView) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            } else {
                // The percent appears only when it is above zero; for example 35 shows
                // 正在加载房源信息...35%.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载房源信息..." + p + "%");
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Reports true only while the fragment is reachable and available and a dialog is
            // still held; after notifyLoadEnd clears mDialog it reports false.
            PublishHouseVillaFragment activity = mActivityRef.get();
            return null != activity && activity.isAvailable()
                    && mDialog != null;
        }


    }


}
