/*
 * Runs the form for publishing a new shop rental listing or editing an existing one, all stored in
 * one House object, mHouse. Wheel, date, area and tag pickers write their choices into mHouse as
 * soon as they are made. Text fields are copied into it only when checkInputInfo validates the
 * form on submit. A valid form is sent by RentHouseLoader. In edit mode, HouseDataLoader first
 * fetches the stored listing, replaces mHouse with it and fills every view from it.
 * onActivityResult takes the results of the tag selectors, the store name search and the payment
 * screen, and puts them back into mHouse and the views.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseDetailPreApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.SearchAreaData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.StoreUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.RemainNumEditText;
import com.quavozo.app.widget.SimpleDateDialog;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;
import com.quavozo.app.widget.uploadimageview.UploadImageCustomView;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Fragment hosted only by PublishRentHouseNewActivity. onAttach casts the host to that type, so
 * any other host throws ClassCastException before any view is built.
 */
public class PublishShopFragment extends SupportFragment {

    /**
     * Gives the edit mode, SVIP flag and house id that onViewCreated reads. Set in onAttach, so it
     * is non-null for the whole life of the view.
     */
    private PublishRentHouseNewActivity mActivity;

    /**
     * Written into House.propertyType on every initHouseValue call, and passed to the success
     * screen, so each listing sent from here carries this property type.
     */
    private static final String STORE_TYPE = "4";

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * The listing being built. A fresh House in create mode; in edit mode it is replaced by the
     * object the server returns. Every picker callback and checkInputInfo write to whichever
     * instance is current.
     */
    private House mHouse;

    private String mHouseId;

    private boolean mIsEditMode;

    /**
     * Read once from the host. It decides House.isSVip and whether a new listing goes to the
     * payment screen or straight to the success page.
     */
    private boolean mIsSVIP;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PublishRentHouseNewActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_publish_store do
        // not take effect against the container.
        return inflater.inflate(R.layout.fragment_publish_store, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mode value 1 means edit. Any other value from the host is treated as create.
        mIsEditMode = 1 == mActivity.getCurrentMode();
        mIsSVIP = mActivity.isSVIP();
        mHouseId = mActivity.getHouseId();

        // A default House exists before the views are wired, so listeners never see a null mHouse,
        // even while an edit-mode load is still running.
        mHouse = new House();
        initHouseValue(mHouse);

        // Order matters: views must be found before setListener attaches to them and initUserInfo
        // writes into them.
        findView();
        setListener();
        initUserInfo();

        // The edit-mode load starts after the user's name and mobile are pre-filled, so the loaded
        // listing's contact values overwrite them in initViewByHouse.
        if (mIsEditMode) {
            new HouseDataLoader(this, mHouseId).execute();
        }
    }

    /**
     * Pre-fills the contact fields from the logged-in user. A null name or mobile becomes an empty
     * string; with no user, the fields stay as inflated.
     */
    private void initUserInfo() {
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            String realName = user.realName;
            store_user_name.setText(realName == null ? "" : realName);

            String mobile = user.mobile;
            store_user_mobile.setText(mobile == null ? "" : mobile);
        }
    }

    /**
     * Stamps SVIP flag, selected city and property type onto a house. initView calls it again on
     * the loaded house, so these values always come from the current session, not from the server
     * copy.
     */
    private void initHouseValue(House house) {
        house.isSVip = (mIsSVIP ? 1 : 0);
        house.cityId = mData.getCitySelectedId();
        house.cityName = mData.getCitySelected();
        house.propertyType = STORE_TYPE;
    }

    /**
     * Last result of the store name search. Its isInputText flag decides whether the address comes
     * from the search result or from the area picker.
     */
    private SearchAutoCompleteInfo storeNameInfo;

    private CustomGroupLayout store_name;

    private CustomGroupLayout store_address;

    private EditText store_address_detail;

    /**
     * checkInputInfo requires a detailed address only while this layout is visible.
     */
    private LinearLayout store_address_detail_ll;// 详细地址布局

    private EditText store_area;

    private EditText store_expect_price;

    private ValueRadioGroup store_is_include;

    private EditText store_mgr_price;

    private ValueRadioGroup store_is_cut;

    private EditText store_floor_num;

    private EditText store_floor_all;

    private CustomGroupLayout store_type;

    private CustomGroupLayout store_valid;

    private CustomGroupLayout store_current_status;

    private CustomGroupLayout store_pay_way;

    private CustomGroupLayout store_decoration;

    private CustomGroupLayout store_check_in_time;

    private CustomGroupLayout store_manage_type;

    private CustomGroupLayout store_mating;

    private EditText store_pms;

    private CustomGroupLayout store_feature;

    private EditText store_user_name;

    private EditText store_user_mobile;

    private RemainNumEditText store_des;

    private UploadImageCustomView upload_view;

    private Button submit_bt;

    private void findView() {

        store_name = (CustomGroupLayout) findViewByID(R.id.store_name);

        store_address = (CustomGroupLayout) findViewByID(R.id.store_address);

        store_area = (EditText) findViewByID(R.id.store_area);

        store_expect_price = (EditText) findViewByID(R.id.store_expect_price);

        store_is_include = (ValueRadioGroup) findViewByID(R.id.store_is_include);

        store_floor_num = (EditText) findViewByID(R.id.store_floor_num);

        store_floor_all = (EditText) findViewByID(R.id.store_floor_all);

        store_type = (CustomGroupLayout) findViewByID(R.id.store_type);

        store_current_status = (CustomGroupLayout) findViewByID(R.id.store_current_status);

        store_pay_way = (CustomGroupLayout) findViewByID(R.id.store_pay_way);

        store_decoration = (CustomGroupLayout) findViewByID(R.id.store_decoration);

        store_mating = (CustomGroupLayout) findViewByID(R.id.store_mating);

        store_pms = (EditText) findViewByID(R.id.store_pms);

        store_check_in_time = (CustomGroupLayout) findViewByID(R.id.store_check_in_time);

        store_feature = (CustomGroupLayout) findViewByID(R.id.store_feature);

        store_manage_type = (CustomGroupLayout) findViewByID(R.id.store_manage_type);

        store_user_name = (EditText) findViewByID(R.id.store_user_name);

        store_user_mobile = (EditText) findViewByID(R.id.store_user_mobile);

        store_des = (RemainNumEditText) findViewByID(R.id.store_des);

        upload_view = (UploadImageCustomView) findViewByID(R.id.upload_view);

        submit_bt = (Button) findViewByID(R.id.submit_bt);

        store_address_detail = (EditText) findViewByID(R.id.store_address_detail);

        store_valid = (CustomGroupLayout) findViewByID(R.id.store_valid);

        store_address_detail_ll = (LinearLayout) findViewByID(R.id.store_address_detail_ll);

        store_mgr_price = (EditText) findViewByID(R.id.store_mgr_price);

        store_is_cut = (ValueRadioGroup) findViewByID(R.id.store_is_cut);

    }

    /**
     * Opens the payment screen for the order the server created. A RESULT_OK reply under
     * REQUEST_CODE_PAY leads to openSuccess in onActivityResult.
     */
    private void jumpToPay(String orderNo, String price) {
        Intent intent = new Intent(getSupportActivity(), PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num_string", price);
        intent.putExtra("extra_payment_price_info",
                getString(R.string.publish_house_pay_desc));
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    private void setListener() {

        // Binds the upload view to this fragment. This is why onActivityResult passes every result
        // to upload_view before handling its own request codes.
        upload_view.init(this, "SHOPSHOUSE", 8, true, true);

        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputInfo both validates and copies the form into mHouse. A false return
                // has already shown a toast for the first failing field, so nothing is sent.
                if (!checkInputInfo()) {
                    return;
                }
                // Sends mHouse as filled by checkInputInfo. The edit flag goes with it, so the
                // same listing object either updates an existing listing or creates a new one.
                new PublishRentHouseNewActivity.RentHouseLoader(PublishShopFragment.this, mHouse, mIsEditMode,
                        new PublishRentHouseNewActivity.OnLoadResultCallBack() {

                            @Override
                            public void onSuccess(ApiResponse<SimpleResult> result) {
                                ToastUtil.showShort("发布成功");
                                // 发布成功
                                // 编辑模式跳出当前页面
                                // 新建模式：
                                // 1 svip 跳转到收银台
                                // 2 非svip 跳转到发布成功页面
                                if (result != null) {
                                    // The success path needs a non-null response and entity. If
                                    // either is missing, nothing happens after the first toast and
                                    // the page stays open.
                                    ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                                    if (entity != null) {
                                        SimpleResult simpleResult = entity.result;
                                        String houseId = simpleResult.houseId;
                                        // Three outcomes: edit mode closes the page; new SVIP
                                        // listings go to payment with the order number and price
                                        // from the server; other new listings open the success
                                        // page with the new house id and close this one.
                                        if (mIsEditMode) {
                                            ToastUtil.showShort(R.string.house_info_modify_success);
                                            getSupportActivity().finish();
                                        } else {
                                            if (mIsSVIP) {
                                                String orderNo = simpleResult.orderNo;
                                                String price = simpleResult.price;
                                                jumpToPay(orderNo, price);
                                            } else {
                                                PublishHouseSuccessfulActivity.open(
                                                        getSupportActivity(), houseId, STORE_TYPE,
                                                        mHouse.villageId,
                                                        mHouse.businessId, mHouse);
                                                // 跳出当前页面
                                                getSupportActivity().finish();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailed(ApiResponse<SimpleResult> result) {
                                // A failed send only shows a toast. mHouse keeps the validated
                                // values, so pressing submit again resends them.
                                ToastUtil.showShort("发布失败");
                            }
                        }).execute();
            }
        });

        store_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen store name comes back in onActivityResult under
                // SEARCH_STORE_NAME_REQUEST_CODE.
                KeywordsSelectorActivity.open(PublishShopFragment.this, 1,
                        SEARCH_STORE_NAME_REQUEST_CODE, false);
            }
        });

        store_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PositionDialog is built on each click, so it always lists the districts of
                // the currently selected city and starts with no district or business chosen.
                PositionDialog positionDialog = new PositionDialog(getSupportActivity(),

                        new PositionDialog.CallbackListener() {

                            @Override
                            public void onOk(String districtId, String districtName,
                                             String businessId, String businessName) {
                                // Ids and names can be null when OK is pressed before either wheel
                                // is scrolled. checkInputInfo then rejects the form because
                                // districtId or businessId is empty.
                                mHouse.districtId = districtId;
                                mHouse.districtName = districtName;
                                mHouse.businessId = businessId;
                                mHouse.businessName = businessName;
                                store_address
                                        .setValue(districtName + " " + businessName);
                            }
                        });
                positionDialog.show();
            }
        });

        store_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel always opens at index 0, whatever type is already chosen. The same
                // holds for the status, pay way, decoration and validity wheels below.
                SimpleWheelViewDialog simpleWheelViewDialog = new SimpleWheelViewDialog(
                        getSupportActivity(), StoreUtil.getStoreTypeList(), 0);
                simpleWheelViewDialog
                        .setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                            @Override
                            public void onWheelViewOk(int currentItem, String content) {
                                store_type.setValue(content);
                                int key = StoreUtil.getStoreTypeKey(content);
                                // The shown text is turned back into a key. A key of zero or less
                                // leaves houseType empty, so checkInputInfo asks for the store
                                // type again, even though the wheel shows a value.
                                mHouse.houseType = (key > 0 ? String.valueOf(key) : "");
                            }

                            @Override
                            public void onWheelViewCancel() {
                            }

                        });
                simpleWheelViewDialog.show();
                simpleWheelViewDialog.setWheelViewTitle("请选择商铺类型");
            }
        });

        store_manage_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection, rebuilt from mHouse.indoorFacilities, so the tag
                // screen opens with the earlier choices marked. The result returns under
                // MANAGE_TYPE_REQUEST_CODE.
                MultiSelectTagActivity.open(PublishShopFragment.this, "请选择可经营类别",
                        StoreUtil.STORE_MANAGER_TYPE,
                        StoreUtil.getTypeMap(mHouse.indoorFacilities,
                                StoreUtil.STORE_MANAGER_TYPE),
                        MANAGE_TYPE_REQUEST_CODE);
            }
        });

        store_current_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog simpleWheelViewDialog = new SimpleWheelViewDialog(
                        getSupportActivity(), StoreUtil.getStoreStatusList(), 0);
                simpleWheelViewDialog
                        .setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                            @Override
                            public void onWheelViewOk(int currentItem, String content) {
                                store_current_status.setValue(content);
                                int key = StoreUtil.getStoreStatusKey(content);
                                // Same rule as the store type: a non-positive key clears
                                // activityType, and the submit check then fails on "current
                                // status".
                                mHouse.activityType = (key > 0 ? String.valueOf(key) : "");
                            }

                            @Override
                            public void onWheelViewCancel() {
                            }

                        });
                simpleWheelViewDialog.show();
                simpleWheelViewDialog.setWheelViewTitle("请选择商铺当前状态");
            }
        });

        store_pay_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog simpleWheelViewDialog = new SimpleWheelViewDialog(
                        getSupportActivity(), StoreUtil.getStorePayWayList(), 0);
                simpleWheelViewDialog
                        .setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                            @Override
                            public void onWheelViewOk(int currentItem, String content) {
                                store_pay_way.setValue(content);
                                int key = StoreUtil.getStorePayWayKey(content);
                                // A non-positive key clears payType, and checkInputInfo then stops
                                // on the pay way check.
                                mHouse.payType = (key > 0 ? String.valueOf(key) : "");
                            }

                            @Override
                            public void onWheelViewCancel() {
                            }

                        });
                simpleWheelViewDialog.show();
                simpleWheelViewDialog.setWheelViewTitle("请选择商铺支付方式");
            }
        });

        store_decoration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog simpleWheelViewDialog = new SimpleWheelViewDialog(
                        getSupportActivity(), StoreUtil.getStoreDecorationList(), 0);
                simpleWheelViewDialog
                        .setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                            @Override
                            public void onWheelViewOk(int currentItem, String content) {
                                store_decoration.setValue(content);
                                int key = StoreUtil.getStoreDecorationKey(content);
                                // Decoration is stored as its key string in renovation. Unlike
                                // type, status and pay way, checkInputInfo never requires it.
                                mHouse.renovation = (key > 0 ? String.valueOf(key) : "");
                            }

                            @Override
                            public void onWheelViewCancel() {
                            }

                        });
                simpleWheelViewDialog.show();
                simpleWheelViewDialog.setWheelViewTitle("请选择商铺装修程度");
            }
        });

        store_mating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Supporting facilities are kept as a key string in supportingFacilities. The
                // screen is seeded from it and the result returns under MATING_REQUEST_CODE.
                MultiSelectTagActivity.open(PublishShopFragment.this, "请选择房源配套", StoreUtil.STORE_MATING,
                        StoreUtil.getTypeMap(mHouse.supportingFacilities,
                                StoreUtil.STORE_MATING),
                        MATING_REQUEST_CODE);
            }
        });

        store_check_in_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog is limited to years 2015 through 2035. The chosen text is stored
                // as is in checkInInTime and shown on the row.
                SimpleDateDialog simpleDateDialog = new SimpleDateDialog(getSupportActivity(), "",
                        "请选择入住时间", 2015, 2035);
                simpleDateDialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {
                    @Override
                    public void OnDateStr(int days, String dateStr) {
                        mHouse.checkInTime = dateStr;
                        store_check_in_time.setValue(dateStr);
                    }
                });
                simpleDateDialog.show();
            }
        });

        store_feature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Features are seeded from mHouse.features and come back under
                // FEATURE_REQUEST_CODE.
                MultiSelectTagActivity.open(PublishShopFragment.this, "请选择房源特色",
                        StoreUtil.STORE_FEATURE,
                        StoreUtil.getTypeMap(mHouse.features, StoreUtil.STORE_FEATURE),
                        FEATURE_REQUEST_CODE);
            }
        });

        store_valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog simpleWheelViewDialog = new SimpleWheelViewDialog(
                        getSupportActivity(), StoreUtil.getStoreVaildList(), 0);
                simpleWheelViewDialog
                        .setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                            @Override
                            public void onWheelViewOk(int currentItem, String content) {
                                store_valid.setValue(content);
                                try {
                                    // validDay is an int, so the wheel text must parse. For
                                    // example "30" stores 30; text that does not parse is logged
                                    // and validDay keeps its earlier value, while the row still
                                    // shows the new text.
                                    mHouse.validDay = Integer.parseInt(content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onWheelViewCancel() {
                            }

                        });
                simpleWheelViewDialog.show();
                simpleWheelViewDialog.setWheelViewTitle("请选择有效期");
            }
        });
    }

    /**
     * Checks fields in screen order and copies each valid value into mHouse. It stops at the first
     * failure with one toast, so fields before that point are already written. Returns true only
     * when every required value is present.
     */
    private boolean checkInputInfo() {
        User user = mData.getUserData().getLoginUser(true);
        if (user == null) {
            return false;
        }
        // Gives up without a toast when no user is logged in. Otherwise the user id is stamped
        // onto the listing before any field check.
        mHouse.userId = user.userId;

        String storeName = store_name.getValue();
        if (EmptyUtil.isEmpty(storeName)) {
            ToastUtil.showShort("请填写商铺名");
            return false;
        }
        // The shop name is sent as villageName; for a picked store, villageId was set in
        // onActivityResult.
        mHouse.villageName = storeName;

        // 商铺地址
        if (EmptyUtil.isEmpty(mHouse.districtId) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort("请选择商铺地址");
            return false;
        }

        // 详细地址，布局可见时必填
        String addressDetail = store_address_detail.getText().toString();
        // An empty detail passes while its layout is hidden, and the empty string is still written
        // to address.
        if (EmptyUtil.isEmpty(addressDetail)
                && store_address_detail_ll.getVisibility() == View.VISIBLE) {
            ToastUtil.showShort("请填写详细地址");
            return false;
        }
        mHouse.address = addressDetail;

        // 商铺面积
        String storeArea = store_area.getText().toString();
        if (EmptyUtil.isEmpty(storeArea)) {
            ToastUtil.showShort("请填写商铺面积");
            return false;
        }
        mHouse.useArea = (storeArea);

        // 期望租金
        String exceptPrice = store_expect_price.getText().toString();
        if (EmptyUtil.isEmpty(exceptPrice)) {
            ToastUtil.showShort("请填写期望租金");
            return false;
        }
        mHouse.quotedPrice = (exceptPrice);

        String floar = store_floor_num.getText().toString();
        if (EmptyUtil.isEmpty(floar)) {
            ToastUtil.showShort("请填写楼层信息");
            return false;
        }
        try {
            int floar_int = Integer.parseInt(floar);
            // Only integers from -5 to 100 pass. For example "7" passes, "101" or "-6" fail here,
            // and text such as "B1" fails in parseInt and lands in the catch.
            if ((floar_int < -5 || floar_int > 100) && floar_int != 0) {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {
            ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
            return false;
        }
        mHouse.floar = (floar);

        String floarAll = store_floor_all.getText().toString();
        if (EmptyUtil.isEmpty(floarAll)) {
            ToastUtil.showShort("请填写楼层信息");
            return false;
        }
        try {
            // The total floor count goes through the same -5 to 100 range test as the floor
            // number.
            int floar_int = Integer.parseInt(floarAll);
            if ((floar_int < -5 || floar_int > 100) && floar_int != 0) {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {
            ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
            return false;
        }
        mHouse.allFloar = (floarAll);

        // 楼层
        int floar_int = Integer.parseInt(floar);
        int floarAll_int = Integer.parseInt(floarAll);
        if (floar_int > floarAll_int) {
            ToastUtil.showShort("楼层信息不合理");
            return false;
        }

        // 商铺类型
        if (EmptyUtil.isEmpty(mHouse.houseType)) {
            ToastUtil.showShort("请选择商铺类型");
            return false;
        }
        // 当前状态
        if (EmptyUtil.isEmpty(mHouse.activityType)) {
            ToastUtil.showShort("请选择当前状态");
            return false;
        }
        // 支付方式
        if (EmptyUtil.isEmpty(mHouse.payType)) {
            ToastUtil.showShort("请选择支付方式");
            return false;
        }
        // isCut is taken as it is, with no check that a value was selected. isIncludeMgrFree and
        // mgrFee are read back from the form; a fee that does not parse keeps its old value.
        mHouse.isCut = store_is_cut.getValue();
        mHouse.isIncludeMgrFree = store_is_include.getValue();
        try {
            mHouse.mgrFee = Double.parseDouble(store_mgr_price.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 姓名
        String userName = store_user_name.getText().toString();
        if (EmptyUtil.isEmpty(userName)) {
            ToastUtil.showShort("请输入姓名");
            return false;
        }
        mHouse.userName = userName;

        // 手机
        String userMobile = store_user_mobile.getText().toString();
        if (EmptyUtil.isEmpty(userMobile)) {
            ToastUtil.showShort("请输入电话号码");
            return false;
        }
        mHouse.mobile = userMobile;

        // Any non-empty description is accepted here; this form does not enforce a minimum length.
        String des = store_des.getText();
        if (EmptyUtil.isEmpty(des)) {
            ToastUtil.showShort("请输入商铺描述");
            return false;
        }
        mHouse.description = des;

        // The upload group id ties the uploaded pictures to this listing. It is not checked, so a
        // listing can be sent without pictures.
        String guid = upload_view.getGuid();
        mHouse.guid = guid;

        return true;
    }

    /**
     * Takes the server copy as the new mHouse, re-stamps session values onto it, then redraws
     * every field. Later picker choices and submits therefore work on the loaded object.
     */
    private void initView(House result) {
        mHouse = result;
        initHouseValue(mHouse);
        initViewByHouse();
    }

    private void initViewByHouse() {
        store_name.setValue(mHouse.villageName);

        // Joins district and business names with a space, matching the text the area picker
        // writes. A null name shows as "null".
        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
        store_address_detail.setText(mHouse.address);
        store_area.setText(mHouse.useArea);
        store_expect_price.setText(mHouse.quotedPrice);
        store_is_include.setValue(mHouse.isIncludeMgrFree);
        // The fee is a double, so 0 shows as "0.0" and 12.5 as "12.5".
        store_mgr_price.setText(String.valueOf(mHouse.mgrFee));
        store_floor_num.setText(mHouse.floar);
        store_floor_all.setText(mHouse.allFloar);

        // One try covers all four lookups. If houseType does not parse, for example when it is
        // null or empty, the status, pay way and decoration rows are left unset as well.
        try {
            store_type.setValue(StoreUtil.STORE_TYPE.get(Integer.parseInt(mHouse.houseType)));
            store_current_status
                    .setValue(StoreUtil.STORE_STATUS.get(Integer.parseInt(mHouse.activityType)));
            store_pay_way.setValue(StoreUtil.STORE_PAY_WAY.get(Integer.parseInt(mHouse.payType)));
            store_decoration.setValue(StoreUtil.STORE_DECORATION.get(Integer
                    .parseInt(mHouse.renovation)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Multi-select fields are stored as key strings and turned back into display text through
        // the StoreUtil tables.
        store_manage_type.setValue(StoreUtil.getSelectValueStr(StoreUtil.STORE_MANAGER_TYPE,
                mHouse.indoorFacilities));
        // validDay is shown as its decimal text, for example 30 becomes "30", the same form the
        // validity wheel writes.
        store_valid.setValue(mHouse.validDay + "");

        store_mating.setValue(StoreUtil.getSelectValueStr(StoreUtil.STORE_MATING,
                mHouse.supportingFacilities));
        store_pms.setText(mHouse.companyName);
        store_check_in_time.setValue(mHouse.checkInTime);

        store_feature.setValue(StoreUtil.getSelectValueStr(StoreUtil.STORE_FEATURE,
                mHouse.features));

        store_user_name.setText(mHouse.userName);
        store_user_mobile.setText(mHouse.mobile);

        store_des.setText(mHouse.description);

        upload_view.setGuid(mHouse.guid);
        upload_view.addUploadPicList(mHouse.pictureList);

        store_is_cut.setValue(mHouse.isCut);
    }

    /**
     * Request codes for the screens this fragment opens. They must stay distinct from each other
     * and from any code the upload view uses, because onActivityResult sends every result to both.
     */
    private static final int MANAGE_TYPE_REQUEST_CODE = 100;

    private static final int MATING_REQUEST_CODE = 101;

    private static final int FEATURE_REQUEST_CODE = 102;

    private static final int SEARCH_STORE_NAME_REQUEST_CODE = 103;

    private static final int REQUEST_CODE_PAY = 104;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TreeMap<Integer, String> mapData;

        // The upload view sees every result first. This method still goes on to check the result
        // code afterwards.
        if (null != upload_view) {
            upload_view.onActivityForResult(requestCode, resultCode, data);
        }
        // Result code 1005 carries a TreeMap of chosen tags under "key_result" in the shared
        // temporary store. The request code picks which field it fills: display text goes to the
        // row and the joined keys go to mHouse.
        if (resultCode == 1005) {
            mapData = (TreeMap<Integer, String>) mData.getTmpMemoryData().removeIntentObject(data,
                    "key_result");

            switch (requestCode) {
                case MANAGE_TYPE_REQUEST_CODE:
                    store_manage_type.setValue(StoreUtil.getTypeValueStr(mapData));
                    mHouse.indoorFacilities = StoreUtil.getTypeKeyStr(mapData);
                    break;
                case MATING_REQUEST_CODE:
                    store_mating.setValue(StoreUtil.getTypeValueStr(mapData));
                    mHouse.supportingFacilities = StoreUtil.getTypeKeyStr(mapData);
                    break;
                case FEATURE_REQUEST_CODE:
                    store_feature.setValue(StoreUtil.getTypeValueStr(mapData));
                    mHouse.features = StoreUtil.getTypeKeyStr(mapData);
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SEARCH_STORE_NAME_REQUEST_CODE:
                    // The picked store comes from the temporary store under "plot_info". The row
                    // shows its shopName before the typed-text case is checked.
                    storeNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData()
                            .removeIntentObject(
                                    data, "plot_info");

                    store_name.setValue(storeNameInfo.shopName);
                    // A store name typed freely has no known location. The address picker stays
                    // usable and the id and coordinates of an earlier store are cleared, so the
                    // user must still choose the district and business area by hand.
                    if (storeNameInfo.isInputText) {
                        store_address.setClickable(true);
                        store_address_detail.setEnabled(true);
                        mHouse.villageId = null;
                        mHouse.lat = null;
                        mHouse.lng = null;
                        return;
                    } else {
                        store_address.setClickable(false);
                    }

                    // For a known store, its id, district, business area and address are copied
                    // into mHouse. The address row and detail field are then locked, so the
                    // location cannot be changed by hand.
                    mHouse.villageId = storeNameInfo.shopId;

                    store_name.setValue(storeNameInfo.shopName);

                    mHouse.districtId = storeNameInfo.distinctId;

                    mHouse.districtName = storeNameInfo.distinctName;

                    mHouse.businessId = storeNameInfo.businessId;

                    mHouse.businessName = storeNameInfo.businessName;

                    mHouse.address = storeNameInfo.address;

                    // Location is a "first,second" pair split on the comma into lat and lng; for
                    // example "30.5,114.3" gives lat "30.5" and lng "114.3". A null location or
                    // one without a comma ends in the catch.
                    String location = storeNameInfo.location;

                    store_address.setValue(mHouse.districtName + " " + mHouse.businessName);

                    store_address_detail.setText(storeNameInfo.address);
                    store_address_detail.setEnabled(false);

                    try {
                        String[] split = location.split(",");
                        mHouse.lat = split[0];
                        mHouse.lng = split[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // RESULT_OK from the payment screen means the order was paid. The page then moves
                // to the house list and closes.
                case REQUEST_CODE_PAY:
                    openSuccess();
                    break;
            }
        }
    }

    /**
     * Opens the landlord's house list and closes the publish activity, so back navigation does not
     * return to the paid form.
     */
    private void openSuccess() {
        LandlordMyHouseFragment.openMoreHouse(getSupportActivity());

        getSupportActivity().finish();
    }

    /**
     * Loads the listing being edited behind a modal dialog and hands the result to initView. It
     * holds the fragment weakly, so a pending request does not keep a destroyed fragment alive.
     * mIsLoading and mIsLoadSuccess, changed under the instance lock, allow one load at a time and
     * none after a success.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House>
            implements
            Available {
        /**
         * Non-null from load until notifyLoadEnd. isAvailable uses it to mark the load as still
         * active.
         */
        private FreeDialog mDialog;

        private String mHouseId;

        private WeakReference<PublishShopFragment> mActivityRef;

        /**
         * The dialog text and retry button are held weakly and are only set once the dialog's
         * onCreate runs. Callbacks check get() for null before touching them.
         */
        private WeakReference<TextView> mDialogText;

        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;

        private boolean mIsLoadSuccess;

        /**
         * Only a weak reference to the fragment is kept. The house id is fixed for this loader's
         * life.
         */
        public HouseDataLoader(PublishShopFragment activity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mHouseId = houseId;
        }

        private PublishShopFragment getPublishStoreFragment() {
            return (null == mActivityRef ? null : mActivityRef.get());
        }

        /**
         * 开始执行
         */
        public void execute() {
            // A second execute during a load throws IllegalAccessError; after a successful load it
            // returns without doing anything. A failed load may be started again.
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
         * Ends the current load. It must be called at most once per execute, otherwise
         * IllegalStateException is thrown. It records success, clears the dialog references under
         * the lock, and dismisses the dialog outside the lock if it is still showing.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog needNotifyDialog = null;

            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                needNotifyDialog = mDialog;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (needNotifyDialog.isShowing()) {
                needNotifyDialog.dismiss();
            }
        }

        /**
         * 显示加载对话框并开始加载
         */
        private void load() {
            // The request is started from the dialog's onCreate, not here. Nothing is fetched
            // until show() builds the dialog, and the retry button reference exists before
            // startAssestApi reads it.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(),
                    R.layout.house_list_dialog_load_cityarea) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the whole host activity, because the edit form cannot
                            // be used without the loaded listing.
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
            // Back and outside touches cannot close the dialog. Leaving it takes the cancel
            // button, which closes the activity, or a finished load.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            // Runs only if the dialog is cancelled some other way, for example from code; it ends
            // the load as a failure.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });

            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight. It does nothing if the fragment has been
         * collected, in which case the dialog stays up with its last text.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishShopFragment publishStoreFragment = getPublishStoreFragment();
            if (publishStoreFragment != null) {
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                // The user id comes from the logged-in user at request time, on the first attempt
                // and on each retry.
                api.setUserId(publishStoreFragment.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishShopFragment publishShopFragment = mActivityRef.get();
            return publishShopFragment != null && publishShopFragment.isAvailable()
                    && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception exception,
                                 SocketApiResponse.SARespFrom fromWhere) {
            // A network error does not end the load. The dialog stays up with a retry prompt, and
            // the retry button calls startAssestApi again on this same loader.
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
                PublishShopFragment publishStoreFragment = getPublishStoreFragment();
                if (publishStoreFragment != null) {
                    // Only status code 0 with an entity fills the form. Other answers show a
                    // failure toast, but the load still ends below.
                    if (response != null && response.getStatusCode() == 0) {
                        ApiResponse.Entity<House> entity = response.getEntity();
                        if (entity != null) {
                            publishStoreFragment.initView(entity.result);
                            ToastUtil.showShort("加载信息成功");
                        } else {
                            ToastUtil.showShort("加载信息失败");
                        }
                    } else {
                        ToastUtil.showShort("加载信息失败");
                    }

                    // Success is judged only by the absence of an exception. A non-zero status
                    // still counts as a finished success, so a later execute returns at once.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> response,
                                     Exception exception,
                                     SocketApiResponse.SARespFrom fromWhere) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载房源信息...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> response,
                                      ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom fromWhere) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Progress is shown only when above zero. For example 42 gives "...42%", while 0
                // leaves the plain loading text.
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
     * 商圈地址选择
     */
    public static class PositionDialog {
        /**
         * Two-level picker: the first wheel holds districts of the selected city, the second holds
         * business areas of the district the user scrolls to. The current ids and names stay null
         * until a scroll sets them. OK hands them to the listener as they are.
         */
        private Context mContext;

        private FreeDialog mDialog;

        private WheelView mWheelView1;

        private WheelView mWheelView2;

        private SimpleDnameWheelView mSimpleWheelView1;

        private SimpleDnameWheelView mSimpleWheelView2;

        private TextView mDialogTitleText;

        private FrameLayout mOkBtn;

        private FrameLayout mCancelBtn;

        private MainData mData = (MainData) MainData.getInstance();

        /**
         * Names shown on the business wheel, kept in the same order as mBusinessList so a name
         * maps back to its AreaInfo.
         */
        private List<String> mList2;// 商圈名称列表

        private final List<String> mList1;// 区域列表

        private CallbackListener mListener;

        private String mCurrentDistrictName;

        private String mCurrentBusinessName;

        private String mCurrentDistrictId;

        private String mCurrentBusinessId;

        private List<SearchAreaData.AreaInfo> mBusinessList;

        private List<SearchAreaData.AreaInfo> mDistrictList;

        /**
         * District names are read once here, from the city selected when the dialog is built. The
         * business lists start empty until a district is scrolled to.
         */
        public PositionDialog(Activity activity, CallbackListener listener) {
            this.mContext = activity;
            mList1 = getDistrictList();
            mList2 = new ArrayList<String>();
            mBusinessList = new ArrayList<SearchAreaData.AreaInfo>();
            this.mListener = listener;
        }

        /**
         * Returns the district names and keeps the full AreaInfo list in mDistrictList for
         * name-to-id lookups. A city with no districts gives an empty wheel.
         */
        private List<String> getDistrictList() {
            mDistrictList = mData.getSearchAreaData()
                    .getDistrictByCityId(mData.getCitySelectedId());

            List<String> list = new ArrayList<String>();
            if (!EmptyUtil.isEmpty(mDistrictList)) {
                for (SearchAreaData.AreaInfo i : mDistrictList) {
                    list.add(i.n);
                }
            }
            return list;
        }

        /**
         * Each show builds a new FreeDialog whose onCreate calls initView, so the wheels exist
         * only after the dialog is created.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PositionDialog.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        // 显示第二个列表
        public void showSecondArea(String districtId) {
            // An empty id leaves the business wheel as it is. New areas are appended to
            // mBusinessList, so callers clear it first, as clearSecondAndThreeLevel does.
            if (!EmptyUtil.isEmpty(districtId)) {
                // 获取商圈
                List<SearchAreaData.AreaInfo> businessList = mData.getSearchAreaData()
                        .getBusinessByDistrictId(districtId);
                if (!EmptyUtil.isEmpty(businessList)) {
                    mBusinessList.addAll(businessList);
                }

                mList2.clear();
                // 商圈列表
                List<String> list = getBusinessNameList(mBusinessList);
                mList2.addAll(list);

                // Pushes the rebuilt name list to the second wheel so it shows the new district's
                // areas.
                mSimpleWheelView2.noteChangeData(mList2);
            }

        }

        /**
         * 根据区域名字得到区域列表的id
         */
        public String findDistrictIdByName(String districtName) {
            // Matches on the display name and returns the id of the first match, or null when no
            // district has that name.
            for (SearchAreaData.AreaInfo i : mDistrictList) {
                if (i.n.equals(districtName)) {
                    return i.i;
                }
            }
            return null;
        }

        private List<String> getBusinessNameList(List<SearchAreaData.AreaInfo> businessList) {
            List<String> list = new ArrayList<String>();
            for (SearchAreaData.AreaInfo i : businessList) {
                list.add(i.n);
            }
            return list;
        }

        /**
         * Wires both wheels, hides the third one, and attaches listeners. Type 1 is districts and
         * type 2 is business areas. Both wheels start at index 0 with no selection recorded.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mDialog.findViewByID(R.id.wheelView3).setVisibility(View.GONE);

            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mList1, mWheelView1,
                    0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2,
                    0);

            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择商铺地址");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            // OK reports whatever was last scrolled to, nulls included, and then closes the
            // dialog. Cancel only closes it.
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOk(mCurrentDistrictId, mCurrentDistrictName, mCurrentBusinessId,
                                mCurrentBusinessName);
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
         * Looks up the business id by name among the current district's areas. A null name matches
         * nothing and gives null.
         */
        private String findBusinessIdByName(String value) {
            for (SearchAreaData.AreaInfo i : mBusinessList) {
                if (i.n.equals(value)) {
                    return i.i;
                }
            }
            return null;
        }

        /**
         * One instance per wheel; mType 1 handles district scrolls and mType 2 business-area
         * scrolls.
         */
        public class OnScrollWheelViewListener implements
                SimpleDnameWheelView.OnScrollerWheelViewListener {
            /**
             * 1区域 2商圈
             */
            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }

            @Override
            public void OnScrolled(String value) {
                switch (mType) {
                    case 1:
                        String districtId = findDistrictIdByName(value);
                        mCurrentDistrictId = districtId;
                        mCurrentDistrictName = value;
                        // The old business list must be cleared before the new district's areas
                        // are loaded, because showSecondArea appends to it. The chosen business is
                        // reset to the first one of the new district.
                        clearSecondAndThreeLevel();
                        showSecondArea(districtId);
                        // With no business areas in the new district, name and id both become
                        // null.
                        mCurrentBusinessName = mList2.isEmpty() ? null : mList2.get(0);
                        mCurrentBusinessId = findBusinessIdByName(mCurrentBusinessName);
                        break;
                    case 2:
                        String businessId = findBusinessIdByName(value);
                        mCurrentBusinessId = businessId;
                        mCurrentBusinessName = value;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Empties both business lists and refreshes the wheel before a district change.
         */
        private void clearSecondAndThreeLevel() {
            mList2.clear();
            mBusinessList.clear();
            mSimpleWheelView2.noteChangeData(mList2);
        }

        /**
         * Gets the district and business id and name chosen when OK is pressed; any of them may be
         * null.
         */
        public interface CallbackListener {
            public void onOk(String districtId, String districtName, String businessId,
                             String businessName);
        }
    }
}
