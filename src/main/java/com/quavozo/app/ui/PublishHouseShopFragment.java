/*
 * Builds and submits the form for publishing a new shop rental listing or editing an existing one.
 * onViewCreated reads the mode and house id from the host PublishHouseActivity, creates a House,
 * binds the views, fills the contact fields from the logged-in user and loads the three tag grids.
 * In edit mode, HouseDataLoader fetches the listing through HouseDetailPreApi behind a blocking
 * dialog, and initView copies the result into the form. The address dialog, the wheel dialogs and
 * the screens started for a result all write straight into mHouse, which is the state every
 * handler shares. On submit, checkInputInfo copies and validates the remaining fields into mHouse;
 * edit mode then saves through RentHouseLoader, while a new listing is passed to
 * PublishHouseNextActivity.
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
import android.widget.FrameLayout;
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
import com.quavozo.app.util.StoreUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.util.house.ShopUtil;
import com.quavozo.app.widget.CheckedTextView;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.uploadimageview.UploadImageCustomView;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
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
 * 发布商铺房源
 */
public class PublishHouseShopFragment extends SupportFragment {

    /**
     * Request codes that onActivityResult switches on. Every result also reaches upload_view
     * first, whatever its code.
     */
    private static final int SEARCH_STORE_NAME_REQUEST_CODE = 103;

    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 104;
    private static final int REQUEST_CODE_HOUSE_DETAIL = 105;

    /**
     * Written into mHouse.propertyType each time initHouseValue runs, so a house loaded from the
     * server is also tagged with this form's property type.
     */
    private static final String STORE_TYPE = "4";

    /**
     * App singleton. It supplies the logged-in user and the selected city, and its temporary
     * memory store passes House and search objects through intents.
     */
    private MainData mData;

    //============view
    private CustomGroupLayout store_name;
    private CustomGroupLayout store_address;
    private EditText store_address_detail;
    private EditText store_area;
    private EditText store_expect_price;
    private CustomGroupLayout store_type;
    private ValueRadioGroup store_current_status;
    private EditText store_user_name;
    private View mChangePhoneBtn;
    /**
     * Set in onAttach by a cast, so this fragment only works inside a PublishHouseActivity; any
     * other host fails with a ClassCastException.
     */
    private PublishHouseActivity mActivity;
    private EditText store_user_mobile;
    /**
     * Its visibility also decides whether checkInputInfo asks for a title: the row is shown only
     * in edit mode.
     */
    private View mTitleView;
    private EditText mTitle;
    private EditText store_des;
    private UploadImageCustomView upload_view;
    private View submit_bt;
    private TextView publishText;
    private CustomGroupLayout store_valid;
    private ValueRadioGroup store_is_cut;
    private CustomGroupLayout house_detail;


    //==========data
    private House mHouse;
    /**
     * True when the host's getCurrentMode() returns 1. It decides whether an existing house is
     * loaded and saved, or a new one is passed to the next step.
     */
    private boolean mIsEditMode;
    private String mHouseId;
    private SearchAutoCompleteInfo storeNameInfo;
    private boolean mIsSVIP;
    private ManageTypeAdapter mManageTypeAdapter;
    private SupportingAdapter mSupportingAdapter;
    private FeatureAdapter mFeatureAdapter;
    /**
     * Selection maps keyed by labelId, one per tag grid. Each adapter reads its map to set a row's
     * checked state and updates it on every toggle.
     */
    private Map<String, SimpleLable> mManageTypeSelectMap;
    private Map<String, SimpleLable> mSupportingSelectMap;
    private Map<String, SimpleLable> mFeasureSelectMap;


    /**
     * Only fetches the singleton; the house and views are set up in onViewCreated, once the host
     * activity is known.
     */
    public PublishHouseShopFragment() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PublishHouseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params come from the fragment container
        // rather than the layout file.
        View parentView = inflater.inflate(R.layout.fragment_publish_shop, null);

        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: findView must run before setListener, initUserInfo and initAdapter, which
        // all use the view fields. The loader starts last, so initView finds the adapters and
        // selection maps already created.
        mIsEditMode = 1 == mActivity.getCurrentMode();
        mHouseId = mActivity.getHouseId();
        mHouse = new House();
        initHouseValue(mHouse);
        findView();
        setListener();
        initUserInfo();
        initAdapter();
        if (mIsEditMode) {
            mTitleView.setVisibility(View.VISIBLE);
            // Edit mode shows the finish label and saves in place; a new listing shows the
            // next-step label and continues in another screen.
            publishText.setText("完成");
            HouseDataLoader houseLoader = new HouseDataLoader(this, mHouseId);
            houseLoader.execute();
        } else {
            mTitleView.setVisibility(View.GONE);
            publishText.setText("下一步");
        }
    }

    /**
     * With no user, the mobile field stays editable and the change-phone button is hidden. With a
     * user, the field is locked to the account's number and can only change through
     * UpdatePhoneNumberActivity. A null name or mobile becomes an empty string.
     */
    private void initUserInfo() {
        User user = mData.getUserData().getLoginUser(false);
        if (user == null) {
            store_user_mobile.setEnabled(true);
            mChangePhoneBtn.setVisibility(View.GONE);
        } else {
            store_user_mobile.setEnabled(false);
            mChangePhoneBtn.setVisibility(View.VISIBLE);
            String realName = user.realName;
            String phoneNumber = user.mobile;
            store_user_name.setText(realName == null ? "" : realName);
            store_user_mobile.setText(phoneNumber == null ? "" : phoneNumber);
        }
    }

    private void initHouseValue(House house) {
        // mIsSVIP is never set in this class, so a new house gets 0; a loaded house keeps its own
        // SVIP flag and city.
        house.isSVip = mIsSVIP ? 1 : house.isSVip;
        // The city is filled from the current selection only when empty, so a loaded house keeps
        // its own city.
        if (EmptyUtil.isEmpty(house.cityId)) {
            house.cityId = mData.getCitySelectedId();
            house.cityName = mData.getCitySelected();
        }
        house.propertyType = STORE_TYPE;
    }

    /**
     * Casts each view to the type the layout is expected to hold. It must run before any method
     * that reads these fields.
     */
    private void findView() {
        store_name = (CustomGroupLayout) findViewByID(R.id.store_name);
        store_address = (CustomGroupLayout) findViewByID(R.id.store_address);
        store_area = (EditText) findViewByID(R.id.store_area);
        store_expect_price = (EditText) findViewByID(R.id.store_expect_price);
        store_type = (CustomGroupLayout) findViewByID(R.id.store_type);
        store_current_status = (ValueRadioGroup) findViewByID(R.id.store_current_status);
        store_user_name = (EditText) findViewByID(R.id.store_user_name);
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        store_user_mobile = (EditText) findViewByID(R.id.store_user_mobile);
        mTitleView = findViewByID(R.id.titleView);
        mTitle = (EditText) findViewByID(R.id.allRentTitle);
        store_des = (EditText) findViewByID(R.id.allRentDesc);
        upload_view = (UploadImageCustomView) findViewByID(R.id.upload_view);
        submit_bt = findViewByID(R.id.publishBtn);
        publishText = (TextView) findViewByID(R.id.publishText);
        store_address_detail = (EditText) findViewByID(R.id.store_address_detail);
        store_valid = (CustomGroupLayout) findViewByID(R.id.store_valid);
        store_is_cut = (ValueRadioGroup) findViewByID(R.id.store_is_cut);
        house_detail = (CustomGroupLayout) findViewByID(R.id.house_detail);
    }

    /**
     * Each grid gets a fresh selection map and an adapter filled from a ShopUtil table converted
     * by AllRentUtil.getHash2List. On submit, the manage-type picks become indoorFacilities, the
     * supporting picks supportingFacilities, and the feature picks features.
     */
    private void initAdapter() {
        GridView manageTypeGridView = (GridView) findViewByID(R.id.manageTypeGridView);
        mManageTypeSelectMap = new HashMap<>();
        mManageTypeAdapter = new ManageTypeAdapter(mActivity);
        mManageTypeAdapter.addAll(AllRentUtil.getHash2List(ShopUtil.SHOP_MANAGER_TYPE));
        manageTypeGridView.setAdapter(mManageTypeAdapter);

        GridView supportingGridView = (GridView) findViewByID(R.id.supportingGridView);
        mSupportingSelectMap = new HashMap<>();
        mSupportingAdapter = new SupportingAdapter(mActivity);
        mSupportingAdapter.addAll(AllRentUtil.getHash2List(ShopUtil.SHOP_MATING));
        supportingGridView.setAdapter(mSupportingAdapter);

        GridView featureGridView = (GridView) findViewByID(R.id.featureGridView);
        mFeasureSelectMap = new HashMap<>();
        mFeatureAdapter = new FeatureAdapter(mActivity);
        mFeatureAdapter.addAll(AllRentUtil.getHash2List(ShopUtil.SHOP_FEATURE));
        featureGridView.setAdapter(mFeatureAdapter);
    }

    private void setListener() {
        // The upload widget is bound to this fragment. Its guid goes into mHouse.guid on submit,
        // and setGuid restores it in edit mode.
        upload_view.init(this, "SHOPSHOUSE", 8, true, true);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkInputInfo writes fields into mHouse as it checks them, so a failed check
                // can leave earlier fields updated. The branches below run only when every check
                // passes.
                if (checkInputInfo()) {
                    if (mIsEditMode) {
                        publishHouse();
                    } else {
                        // A new listing is not saved here: the validated house goes on to the next
                        // screen.
                        PublishHouseNextActivity.open(mActivity, mHouse);
                    }
                }
            }
        });
        store_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen store name comes back in onActivityResult under
                // SEARCH_STORE_NAME_REQUEST_CODE.
                KeywordsSelectorActivity.open(PublishHouseShopFragment.this, 1, SEARCH_STORE_NAME_REQUEST_CODE, false);
            }
        });

        store_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each click, so the wheels always start again at the
                // first district. The callback writes the ids and names straight into mHouse, and
                // checkInputInfo later requires districtId and businessId.
                PositionDialog positionDialog = new PositionDialog(getSupportActivity(), new PositionDialog.CallbackListener() {
                    @Override
                    public void onOk(String districtId, String districtName, String businessId, String businessName) {
                        mHouse.districtId = districtId;
                        mHouse.districtName = districtName;
                        mHouse.businessId = businessId;
                        mHouse.businessName = businessName;
                        store_address.setValue(districtName + " " + businessName);
                    }
                });
                positionDialog.show();
            }
        });
        store_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel opens at index 0. The chosen label is mapped back to a key, and a key
                // of 0 or less stores an empty houseType. For example, a key of 0 gives "", and
                // submit then fails with the shop-type toast.
                SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getSupportActivity(), StoreUtil.getStoreTypeList(), 0);
                dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int index, String value) {
                        store_type.setValue(value);
                        int key = StoreUtil.getStoreTypeKey(value);
                        String typeKey = key > 0 ? String.valueOf(key) : "";
                        mHouse.houseType = typeKey;
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
                dialog.show();
                dialog.setWheelViewTitle("请选择商铺类型");
            }
        });
        mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, UpdatePhoneNumberActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
            }
        });
        store_valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validDay is parsed from the shown label. If the label is not a plain integer,
                // the label still changes but validDay keeps its previous value, and the exception
                // is only printed.
                SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getSupportActivity(), StoreUtil.getStoreVaildList(), 0);
                dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int index, String value) {
                        store_valid.setValue(value);
                        try {
                            mHouse.validDay = Integer.parseInt(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWheelViewCancel() {
                    }
                });
                dialog.show();
                dialog.setWheelViewTitle("请选择有效期");
            }
        });
        house_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mHouse is stored in temporary memory under "house". The detail
                // screen returns a house under the same key, which is read in onActivityResult
                // under REQUEST_CODE_HOUSE_DETAIL.
                Intent intent = new Intent(mActivity, PublishShopAndOfficeDetailActivity.class);
                if (mHouse != null) {
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
                }
                startActivityForResult(intent, REQUEST_CODE_HOUSE_DETAIL);
            }
        });

        findViewByID(R.id.kyjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadWebViewActivity.open(mActivity, Host.VIP_ABOUT_KYJ, "");
            }
        });
    }

    /**
     * Called only in edit mode, after checkInputInfo passes. It saves mHouse through the host's
     * RentHouseLoader. Success needs a non-null response whose isOk() is true, and it finishes the
     * host activity. A network failure shows no toast here.
     */
    private void publishHouse() {
        PublishHouseActivity.RentHouseLoader publishLoader = new PublishHouseActivity.RentHouseLoader(getSupportActivity(), mHouse, mIsEditMode, new PublishHouseActivity.OnLoadResultCallBack() {
            @Override
            public void onSuccess(ApiResponse<SimpleResult> result) {
                if (result != null && result.isOk()) {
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
        });
        publishLoader.execute();
    }

    /**
     * Checks run in form order and stop at the first failure, so only one toast appears. With no
     * logged-in user it returns false with no toast of its own. Optional fields such as tags,
     * isCut and guid are copied without checks.
     */
    private boolean checkInputInfo() {
        User user = mData.getUserData().getLoginUser(true);
        if (user == null) {
            return false;
        }
        mHouse.userId = user.userId;
        String storeName = store_name.getValue();
        if (EmptyUtil.isEmpty(storeName)) {
            ToastUtil.showShort("请填写商铺名");
            return false;
        }
        mHouse.villageName = storeName;
        if (EmptyUtil.isEmpty(mHouse.districtId) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort("请选择商铺地址");
            return false;
        }

        String address = store_address_detail.getText().toString();
        if (EmptyUtil.isEmpty(address)) {
            ToastUtil.showShort("请填写详细地址");
            return false;
        }

        mHouse.address = address;

        if (EmptyUtil.isEmpty(mHouse.houseType)) {
            ToastUtil.showShort("请选择商铺类型");
            return false;
        }
        // A negative value means no radio option is selected.
        int status = store_current_status.getValue();
        if (status < 0) {
            ToastUtil.showShort("请选择当前状态");
            return false;
        }
        // Stored as a string, because activityType is a string field on House.
        mHouse.activityType = "" + status;
        // Manage-type tags are optional, so an empty selection is passed to getTypeValueStr
        // unchanged.
        mHouse.indoorFacilities = AllRentUtil.getTypeValueStr(mManageTypeAdapter.getSelectTagList());
        String store_area_str = store_area.getText().toString();
        if (EmptyUtil.isEmpty(store_area_str)) {
            ToastUtil.showShort("请填写商铺面积");
            return false;
        }
        mHouse.useArea = store_area_str;
        String store_expect_price_str = store_expect_price.getText().toString();
        if (EmptyUtil.isEmpty(store_expect_price_str)) {
            ToastUtil.showShort("请填写期望租金");
            return false;
        }
        mHouse.quotedPrice = store_expect_price_str;
        mHouse.isCut = store_is_cut.getValue();
        mHouse.supportingFacilities = AllRentUtil.getTypeValueStr(mSupportingAdapter.getSelectTagList());
        // The title is required only while its row is visible, which is edit mode; new listings
        // skip it.
        if (mTitleView.getVisibility() == View.VISIBLE) {
            String title = mTitle.getText().toString().trim();
            if (EmptyUtil.isEmpty(title)) {
                ToastUtil.showShort("请填写房源标题");
                return false;
            }
            mHouse.title = title;
        }
        // The description is trimmed before the empty check, so whitespace alone counts as empty.
        String des = store_des.getText().toString().trim();
        if (EmptyUtil.isEmpty(des)) {
            ToastUtil.showShort("请输入商铺描述");
            return false;
        }
        mHouse.description = des;
        mHouse.features = AllRentUtil.getTypeValueStr(mFeatureAdapter.getSelectTagList());
        String guid = upload_view.getGuid();
        mHouse.guid = guid;
        String userName = store_user_name.getText().toString();
        // The name must pass CheckInfoUtil.isRealName and the mobile must match RegexUtil's mobile
        // pattern; either failure stops the submit.
        if (!CheckInfoUtil.isRealName(userName)) {
            ToastUtil.showShort("姓名输入有误");
            return false;
        }
        mHouse.userName = userName;
        String userMobile = store_user_mobile.getText().toString();
        if (!RegexUtil.isChineseMobilePhoneNumber(userMobile)) {
            ToastUtil.showShort("手机号格式错误");
            return false;
        }
        mHouse.mobile = userMobile;
        return true;
    }

    /**
     * Applies a loaded house; initHouseValue runs again so property type follows this form, and
     * the city the current selection only if the loaded house has none.
     */
    private void initView(House h) {
        mHouse = h;
        initHouseValue(mHouse);
        initViewByHouse();
        if (mIsEditMode) {
            setHouseDetailValue(mHouse);
        }
    }

    /**
     * Fills every view from mHouse. houseType and activityType are parsed in one try block, so a
     * bad houseType also skips setting the status. For example, houseType "" throws
     * NumberFormatException and the status radio stays unset.
     */
    private void initViewByHouse() {

        store_name.setValue(mHouse.villageName);
        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
        store_address_detail.setText(mHouse.address);
        store_area.setText(mHouse.useArea);
        store_expect_price.setText(mHouse.quotedPrice);

        try {
            store_type.setValue(StoreUtil.STORE_TYPE.get(Integer.parseInt(mHouse.houseType)));
            store_current_status.setValue(Integer.parseInt(mHouse.activityType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The select maps seed the initial check state; what is submitted comes from each
        // adapter's own selectTags, which fill as item views report check changes.
        List<SimpleLable> manageLabels = AllRentUtil.getLableList(mHouse.indoorFacilities, ShopUtil.SHOP_MANAGER_TYPE);
        for (SimpleLable label : manageLabels) {
            mManageTypeSelectMap.put(label.labelId, label);
        }
        mManageTypeAdapter.notifyDataSetChanged();
        // validDay is an int shown as text, so an unset value appears as "0".
        store_valid.setValue(mHouse.validDay + "");

        List<SimpleLable> mConfigLabels = AllRentUtil.getLableList(mHouse.supportingFacilities, ShopUtil.SHOP_MATING);
        for (SimpleLable label : mConfigLabels) {
            mSupportingSelectMap.put(label.labelId, label);
        }
        mSupportingAdapter.notifyDataSetChanged();

        List<SimpleLable> featureLabels = AllRentUtil.getLableList(mHouse.features, ShopUtil.SHOP_FEATURE);
        for (SimpleLable label : featureLabels) {
            mFeasureSelectMap.put(label.labelId, label);
        }
        mFeatureAdapter.notifyDataSetChanged();

        // Writes the house's own contact details over those initUserInfo set from the account.
        store_user_mobile.setText(mHouse.mobile);
        store_user_name.setText(mHouse.userName);
        mTitle.setText(mHouse.title);
        // The stored description is rendered as HTML. On resubmit, getText().toString() in
        // checkInputInfo returns only the plain text.
        store_des.setText(Html.fromHtml(mHouse.description));
        upload_view.setGuid(mHouse.guid);
        // The guid is set before the existing pictures are added to the upload widget.
        upload_view.addUploadPicList(mHouse.pictureList);
        store_is_cut.setValue(mHouse.isCut);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the result-code check, so the upload widget sees every result,
        // including cancelled ones and this fragment's own codes.
        if (upload_view != null) {
            upload_view.onActivityForResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SEARCH_STORE_NAME_REQUEST_CODE:
                    // removeIntentObject takes the object out of temporary memory, so it can be
                    // read only once. The search screen stores it under "plot_info".
                    storeNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                    store_name.setValue(storeNameInfo.shopName);
                    if (storeNameInfo.isInputText) {
                        mHouse.villageId = null;
                        // A locked picker means the district and business came from an earlier
                        // matched shop, so they no longer apply to the typed name.
                        if (!store_address.isClickable()) {
                            mHouse.districtId = null;
                            mHouse.districtName = null;
                            mHouse.businessId = null;
                            mHouse.businessName = null;
                            store_address.setValue("");
                        }
                        store_address.setClickable(true);
                        store_address_detail.setEnabled(true);
                    } else {
                        // Matched shop: the address picker and detail field are locked, and the
                        // district, business, address and location are copied from the match.
                        store_address.setClickable(false);
                        mHouse.villageId = storeNameInfo.shopId;
                        store_name.setValue(storeNameInfo.shopName);
                        mHouse.districtId = storeNameInfo.distinctId;
                        mHouse.districtName = storeNameInfo.distinctName;
                        mHouse.businessId = storeNameInfo.businessId;
                        mHouse.businessName = storeNameInfo.businessName;
                        mHouse.address = storeNameInfo.address;
                        String localStr = storeNameInfo.location;
                        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
                        store_address_detail.setText(storeNameInfo.address);
                        store_address_detail.setEnabled(false);
                        try {
                            // location is split on a comma into lat then lng; for "a,b", lat is
                            // "a" and lng is "b". Without a comma, lat is set and the missing
                            // second part throws, so lng keeps its old value. A null location sets
                            // neither.
                            String[] splitArray = localStr.split(",");
                            mHouse.lat = splitArray[0];
                            mHouse.lng = splitArray[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_PHONE_NUMBER:
                    if (data != null) {
                        // A result without data leaves the mobile field and mHouse.mobile
                        // unchanged.
                        String mobile = data.getStringExtra("extra_update_phone_number");
                        store_user_mobile.setText(mobile);
                        mHouse.mobile = mobile;
                    }
                    break;
                case REQUEST_CODE_HOUSE_DETAIL:
                    if (null != data) {
                        // Only the detail fields of the returned house are merged into mHouse,
                        // through setHouseDetailValue; the rest of mHouse is kept.
                        House house = (House) mData.getTmpMemoryData().removeIntentObject(data, "house");
                        if (!EmptyUtil.isEmpty(house)) {
                            setHouseDetailValue(house);

                        }
                    }
                    break;
            }
        }
    }


    /**
     * Copies into mHouse each of the five detail fields that is non-empty and not "0" (checkInTime
     * needs only to be non-empty), and adds its text to a comma-joined summary. For example, floar
     * "3" and allFloar "10" with the rest empty give "第3层,共10层". If nothing qualifies, the label
     * is left as it was.
     */
    private void setHouseDetailValue(House house) {
        String str = "";
        if (!EmptyUtil.isEmpty(house.renovation) && !"0".equals(house.renovation)) {
            mHouse.renovation = house.renovation;
            str += mHouse.getRenovationStr() + ",";
        }
        if (!EmptyUtil.isEmpty(house.floar) && !"0".equals(house.floar)) {
            mHouse.floar = house.floar;
            str += "第" + mHouse.floar + "层,";
        }
        if (!EmptyUtil.isEmpty(house.allFloar) && !"0".equals(house.allFloar)) {
            mHouse.allFloar = house.allFloar;
            str += "共" + mHouse.allFloar + "层,";
        }
        if (!EmptyUtil.isEmpty(house.payType) && !"0".equals(house.payType)) {
            mHouse.payType = house.payType;
            // payType is parsed to an int and used as the key into STORE_PAY_WAY for its label.
            str += StoreUtil.STORE_PAY_WAY.get(Integer.parseInt(mHouse.payType)) + ",";
        }
        if (!EmptyUtil.isEmpty(house.checkInTime)) {
            mHouse.checkInTime = house.checkInTime;
            str += mHouse.checkInTime + ",";
        }
        // Each part ends with a comma, so the last one is removed before the summary is shown.
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        if (!EmptyUtil.isEmpty(str)) {
            house_detail.setValue(str);
        }
    }


    /**
     * Grid of business-type tags. Checked state comes from mManageTypeSelectMap when a row is
     * bound, while user toggles are recorded in selectTags and mManageTypeSelectMap.
     */
    public class ManageTypeAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;

        private Map<String, SimpleLable> selectTags;

        public ManageTypeAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<>();
        }

        /**
         * Returns a new list of the selected values, so callers cannot change selectTags. The
         * order is HashMap order, not grid order.
         */
        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> list = new ArrayList<>();
            list.addAll(selectTags.values());
            return list;
        }

        /**
         * Rows are recycled, so the listener is set again on each bind to point at the current
         * item, and the checked state is set again from the shared map.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final SimpleLable item = getItem(position);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(view, R.id.tag_value_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean ischecked) {
                    if (ischecked) {
                        selectTags.put(item.labelId, item);
                        mManageTypeSelectMap.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                        mManageTypeSelectMap.remove(item.labelId);
                    }
                }
            });

            // Checked state comes from the fragment's map, which initViewByHouse seeds in edit
            // mode and this adapter's listener keeps in step.
            if (mManageTypeSelectMap.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }
            return view;
        }
    }

    /**
     * Works like ManageTypeAdapter, but with mSupportingSelectMap; on submit its selection becomes
     * mHouse.supportingFacilities.
     */
    public class SupportingAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        private Map<String, SimpleLable> selectTags;

        public SupportingAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<>();
        }

        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> list = new ArrayList<>();
            list.addAll(selectTags.values());
            return list;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final SimpleLable item = getItem(position);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(view, R.id.tag_value_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean ischecked) {
                    if (ischecked) {
                        selectTags.put(item.labelId, item);
                        mSupportingSelectMap.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                        mSupportingSelectMap.remove(item.labelId);
                    }
                }
            });

            if (mSupportingSelectMap.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }
            return view;
        }
    }


    /**
     * Works like ManageTypeAdapter, but with mFeasureSelectMap; on submit its selection becomes
     * mHouse.features.
     */
    public class FeatureAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        private Map<String, SimpleLable> selectTags;

        public FeatureAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<>();
        }

        public List<SimpleLable> getSelectTagList() {
            ArrayList<SimpleLable> list = new ArrayList<>();
            list.addAll(selectTags.values());
            return list;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final SimpleLable item = getItem(position);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(view, R.id.tag_value_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {
                @Override
                public void change(boolean ischecked) {
                    if (ischecked) {
                        selectTags.put(item.labelId, item);
                        mFeasureSelectMap.put(item.labelId, item);
                    } else {
                        selectTags.remove(item.labelId);
                        mFeasureSelectMap.remove(item.labelId);
                    }
                }
            });

            if (mFeasureSelectMap.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
                holder.tag_value_tv.setChecked(false);
            }
            return view;
        }
    }

    /**
     * Caches the row's tag view, so recycled rows skip the lookup.
     */
    private static class ViewHolder {
        CheckedTextView tag_value_tv;
    }

    /**
     * Two-wheel picker: the first wheel lists the districts of the selected city, and the second
     * lists the business areas of the chosen district. On OK it reports the current choice through
     * CallbackListener. It is a static class, so it holds no reference to the fragment.
     */
    public static class PositionDialog {

        private MainData mData;

        private Context mContext;

        private FreeDialog mDialog;
        private SimpleDnameWheelView mSimpleWheelView1;
        private SimpleDnameWheelView mSimpleWheelView2;
        private TextView mDialogTitleText;
        private FrameLayout mOkBtn;
        private FrameLayout mCancelBtn;

        private AreaData mAreaData;
        private List<AreaEntry> mDistrictList;
        /**
         * District names are fixed when the dialog is built. mList2 and mBusinessList are refilled
         * whenever the district wheel moves.
         */
        private final List<String> mList1;
        private List<String> mList2;
        private WheelView mWheelView2;
        private WheelView mWheelView1;
        private BussinessData mBussinessData;
        private List<AreaEntry> mBusinessList;
        /**
         * Updated only by OnScrollWheelViewListener, so all four stay null until a wheel is
         * scrolled.
         */
        private String mCurrentDistrictId;
        private String mCurrentDistrictName;
        private String mCurrentBusinessId;
        private String mCurrentBusinessName;
        private CallbackListener mListener;

        public PositionDialog(SupportActivity activity, CallbackListener listener) {
            mData = (MainData) MainData.getInstance();
            mContext = activity;
            mAreaData = new AreaData(activity);
            mBussinessData = new BussinessData(activity);
            mList1 = getDistrictList();
            mList2 = new ArrayList<>();
            mBusinessList = new ArrayList<>();
            mListener = listener;
        }

        /**
         * Also sets mDistrictList, which findDistrictIdByName searches. A city with no districts
         * gives an empty list.
         */
        private List<String> getDistrictList() {
            mDistrictList = mAreaData.getAreasByCid(mData.getCitySelectedId());
            List<String> list = new ArrayList<>();
            if (!EmptyUtil.isEmpty(mDistrictList)) {
                list = mAreaData.getNameList(mDistrictList);
            }
            return list;
        }

        /**
         * The views are built in the FreeDialog's onCreate, so initView runs only after show();
         * until then mSimpleWheelView2 is null.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PositionDialog.this.initView();
                }
            };

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Appends to mBusinessList rather than replacing it; the district scroll path clears it
         * first through clearSecondAndThreeLevel. An empty districtId changes nothing.
         */
        public void showSecondArea(String districtId) {
            if (!EmptyUtil.isEmpty(districtId)) {
                List<AreaEntry> businessList = mBussinessData.getBusByAid(districtId);
                if (!EmptyUtil.isEmpty(businessList)) {
                    mBusinessList.addAll(businessList);
                }

                mList2.clear();
                mList2.addAll(mAreaData.getNameList(mBusinessList));
                mSimpleWheelView2.noteChangeData(mList2);
            }
        }

        /**
         * Linear search by display name that returns the first match's id, or null if none
         * matches.
         */
        public String findDistrictIdByName(String districtName) {
            for (AreaEntry info : mDistrictList) {
                if (info.n.equals(districtName)) {
                    return info.getStrId();
                }
            }
            return null;
        }


        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            // Only two levels are used, so the layout's third wheel is hidden.
            mDialog.findViewByID(R.id.wheelView3).setVisibility(View.GONE);
            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mList1, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);


            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择商铺地址");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Reports whatever the current fields hold, then dismisses the dialog.
                        mListener.onOk(mCurrentDistrictId, mCurrentDistrictName, mCurrentBusinessId, mCurrentBusinessName);
                    }
                    mDialog.dismiss();

                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * mType 1 handles the district wheel and 2 the business wheel; any other value is ignored.
         */
        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {


            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }

            @Override
            public void OnScrolled(String value) {
                switch (mType) {
                    case 1:
                        String did = findDistrictIdByName(value);
                        mCurrentDistrictId = did;
                        mCurrentDistrictName = value;
                        // Changing the district resets the chosen business to the first one of
                        // the new district until wheel two scrolls again.
                        clearSecondAndThreeLevel();
                        showSecondArea(did);
                        // An empty business list leaves both the business name and the business id
                        // null.
                        mCurrentBusinessName = mList2.isEmpty() ? null : mList2.get(0);
                        mCurrentBusinessId = findBusinessIdByName(mCurrentBusinessName);
                        break;
                    case 2:
                        String bid = findBusinessIdByName(value);
                        mCurrentBusinessId = bid;
                        mCurrentBusinessName = value;
                        break;
                }
            }
        }

        /**
         * Searches mBusinessList, so it finds only businesses of the current district.
         */
        private String findBusinessIdByName(String value) {
            for (AreaEntry info : mBusinessList) {
                if (info.n.equals(value)) {
                    return info.getStrId();
                }
            }
            return null;
        }

        /**
         * Clears the names and the entries together, so name-to-id lookups stay in step, and
         * refreshes wheel two.
         */
        private void clearSecondAndThreeLevel() {
            mList2.clear();
            mBusinessList.clear();
            mSimpleWheelView2.noteChangeData(mList2);
        }

        public interface CallbackListener {
            void onOk(String districtId, String districtName, String businessId, String businessName);
        }
    }

    /**
     * Loads the house for edit mode behind a dialog that cannot be cancelled. It holds the
     * fragment through a WeakReference, so a pending request does not keep it alive. mIsLoading
     * and mIsLoadSuccess guard execute: a call during a load throws IllegalAccessError, and a call
     * after success returns at once.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private WeakReference<PublishHouseShopFragment> mActivityRef;
        private String mHouseId;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public HouseDataLoader(PublishHouseShopFragment supportActivity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mHouseId = houseId;
        }

        private PublishHouseShopFragment getPublishHouseShopFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (HouseDataLoader.this) {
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
         * Throws IllegalStateException unless a load is running. The flags and dialog references
         * are cleared under the lock, and the dialog is dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (HouseDataLoader.this) {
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
            // The request starts in the dialog's onCreate, so nothing is sent until the dialog is
            // created. Cancel finishes the host activity, and retry sends the request again.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加载房源信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivityRef.get().getSupportActivity().finish();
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
            // Back presses and outside touches do not close the dialog; it ends only through the
            // cancel button or notifyLoadEnd.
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
            // Hides retry while a request is in flight; it is shown again on a network error or
            // when nobody is logged in.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishHouseShopFragment activity = getPublishHouseShopFragment();
            if (activity != null) {
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                // With no logged-in user, no request is sent and retry is shown again.
                User user = activity.mData.getUserData().getLoginUser(true);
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
            PublishHouseShopFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with retry shown, and the loading state is
            // unchanged, so retry can send the request again.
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
                PublishHouseShopFragment activity = getPublishHouseShopFragment();
                if (activity == null) {
                    return;
                }
                // Only status code 0 counts as a loaded house; its entity result is applied
                // through initView.
                if (response == null || response.getStatusCode() != 0) {
                    ToastUtil.showShort("加载信息失败");
                } else {
                    ApiResponse.Entity<House> entity = response.getEntity();
                    if (entity == null) {
                        ToastUtil.showShort("加载信息失败");
                    } else {
                        activity.initView(entity.result);
                        ToastUtil.showShort("加载信息成功");
                    }
                }
                // Success is judged only by the lack of an exception, so a non-zero status still
                // ends the load as successful.
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载房源信息...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> response, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage is added only when it is above 0; otherwise the text stays as it
                // was.
                int i = info.getProgressPercentInt();
                if (i > 0) {
                    textView.setText("正在加载房源信息..." + i + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
