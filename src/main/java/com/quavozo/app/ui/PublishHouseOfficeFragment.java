/*
 * Builds the form for publishing or editing an office rental listing and keeps every entered value
 * in one House object, mHouse, which the pickers, onActivityResult and checkInputInfo write into.
 * In edit mode HouseDataLoader fetches the existing house through HouseDetailPreApi behind a
 * dialog, and initView then copies it into the views; in create mode the submit button validates
 * and hands mHouse to PublishHouseNextActivity instead of saving. SelectOfficeTypeDialog and
 * PositionDialog are two-wheel pickers that report their choices through callbacks, and
 * FeatureAdapter tracks which feature tags are checked. checkInputInfo must succeed before
 * anything is sent, because it is also the step that copies the text fields into mHouse.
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
import com.quavozo.app.util.OfficeUtil;
import com.quavozo.app.util.StoreUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.util.house.AllRentUtil;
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
 * 发布/编辑写字楼房源
 */
public class PublishHouseOfficeFragment extends SupportFragment {

    /**
     * Request codes that onActivityResult switches on. upload_view is handed every result before
     * that switch, so it shares this request-code space with these three values.
     */
    private final static int REQUEST_CODE_HOUSE_DETAIL = 106;
    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 105;
    private final static int SEARCH_STORE_NAME_REQUEST_CODE = 103;
    // 写字楼,propertyType
    private static final String OFFICE_TYPE = "5";

    /**
     * Set by the cast in onAttach, so the fragment can only be hosted by PublishHouseActivity; any
     * other host throws ClassCastException on attach.
     */
    private PublishHouseActivity mActivity;
    private MainData mData = (MainData) MainData.getInstance();
    private boolean mIsSVIP;
    /**
     * True when the host reports mode 1; it decides whether the house is loaded from the server
     * and whether submit saves directly or moves on to the next page.
     */
    private boolean mIsEditMode;
    private String mHouseId;

    /**
     * View fields named after their layout ids; findView assigns them all, and every other method
     * assumes it has already run.
     */
    private EditText store_area, store_expect_price, store_user_name, store_user_mobile, store_des, mTitle;
    private CustomGroupLayout store_name, store_address, store_type, store_valid, house_detail;
    private UploadImageCustomView upload_view;
    private View submit_bt, mTitleView, mChangePhoneBtn;
    private TextView publishText;
    private EditText store_address_detail;
    /**
     * Last result from the keyword selector, kept after onActivityResult has copied its values
     * into mHouse.
     */
    private SearchAutoCompleteInfo storeNameInfo;
    /**
     * getValue below 0 is treated as no choice for store_is_include; store_is_cut is read without
     * that check.
     */
    private ValueRadioGroup store_is_cut, store_is_include;
    private FeatureAdapter mFeatureAdapter;
    private Map<String, SimpleLable> mFeasureSelectMap;

    /**
     * The working house. initView replaces the whole object, so the listeners read the field on
     * each call instead of keeping their own reference.
     */
    private House mHouse;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast here rather than in onViewCreated so mActivity is set before any view code uses it.
        mActivity = (PublishHouseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_publish_office_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Mode and house id come from the host activity; both must be read before the loader is
        // started below.
        mIsEditMode = 1 == mActivity.getCurrentMode();
        mHouseId = mActivity.getHouseId();
        // A fresh House exists before any load finishes, so pickers used early still have an
        // object to write into; initHouseValue sets its city and property type.
        mHouse = new House();
        initHouseValue(mHouse);

        // findView must come first because setListener, initUserInfo and initAdapter all use the
        // view fields it fills.
        findView();
        setListener();
        initUserInfo();
        initAdapter();
        if (mIsEditMode) {
            mTitleView.setVisibility(View.VISIBLE);
            // Runs asynchronously: the request starts when the loader's dialog is created, and on
            // success initView replaces mHouse and refills the form.
            new HouseDataLoader(this, mHouseId).execute();
            // Edit mode shows "完成" (done) because submit saves right away; create mode shows "下一步"
            // (next) because submit opens the next page.
            publishText.setText("完成");
        } else {
            // Hiding the title view also makes checkInputInfo skip the title check, since that
            // check runs only while the view is visible.
            mTitleView.setVisibility(View.GONE);
            publishText.setText("下一步");
        }
    }

    private void initUserInfo() {
        // With a logged-in user, name and mobile are prefilled and the mobile field is locked, so
        // it can only change through UpdatePhoneNumberActivity; without one, the mobile is typed
        // freely and the change button is hidden.
        User loginUser = mData.getUserData().getLoginUser(false);
        if (loginUser == null) {
            store_user_mobile.setEnabled(true);
            mChangePhoneBtn.setVisibility(View.GONE);
        } else {
            store_user_mobile.setEnabled(false);
            mChangePhoneBtn.setVisibility(View.VISIBLE);
            store_user_name.setText(loginUser.realName == null ? "" : loginUser.realName);
            store_user_mobile.setText(loginUser.mobile == null ? "" : loginUser.mobile);
        }
    }

    /**
     * 设置房源的SVIP标记、所选城市和物业类型
     */
    private void initHouseValue(House house) {
        // mIsSVIP is not assigned anywhere in this class, so a new house gets 0; a loaded house
        // keeps its own SVIP flag and city.
        house.isSVip = mIsSVIP ? 1 : house.isSVip;
        // The current city is filled in only when the house has none, so a house loaded in edit
        // mode keeps its own city.
        if (EmptyUtil.isEmpty(house.cityId)) {
            house.cityId = mData.getCitySelectedId();
            house.cityName = mData.getCitySelected();
        }
        // Always forced to the office type, whatever the house held before.
        house.propertyType = OFFICE_TYPE;
    }

    private void findView() {
        store_name = (CustomGroupLayout) findViewByID(R.id.store_name);
        store_address = (CustomGroupLayout) findViewByID(R.id.store_address);
        store_area = (EditText) findViewByID(R.id.store_area);
        store_expect_price = (EditText) findViewByID(R.id.store_expect_price);
        store_type = (CustomGroupLayout) findViewByID(R.id.store_type);
        store_user_name = (EditText) findViewByID(R.id.store_user_name);
        mChangePhoneBtn = findViewByID(R.id.changePhoneBtn);
        store_user_mobile = (EditText) findViewByID(R.id.store_user_mobile);
        mTitleView = findViewByID(R.id.titleView);
        mTitle = (EditText) findViewByID(R.id.allRentTitle);
        store_des = (EditText) findViewByID(R.id.allRentDesc);
        upload_view = (UploadImageCustomView) findViewByID(R.id.upload_view);
        submit_bt= findViewByID(R.id.publishBtn);
        publishText = (TextView) findViewByID(R.id.publishText);
        store_address_detail = (EditText) findViewByID(R.id.store_address_detail);
        store_valid = (CustomGroupLayout) findViewByID(R.id.store_valid);
        store_is_cut = (ValueRadioGroup) findViewByID(R.id.store_is_cut);
        store_is_include = (ValueRadioGroup) findViewByID(R.id.store_is_include);
        house_detail = (CustomGroupLayout) findViewByID(R.id.house_detail);
    }

    private void initAdapter() {
        // Feature tags are shown in a grid backed by FeatureAdapter.
        GridView featureGridView = (GridView) findViewByID(R.id.featureGridView);
        // Holds the features of a loaded house, keyed by labelId.
        mFeasureSelectMap = new HashMap<String, SimpleLable>();
        mFeatureAdapter = new FeatureAdapter(mActivity);
        // The grid lists every office feature from OfficeUtil.OFFICE_FEATURE; which ones are
        // checked lives in the adapter's selectTags.
        mFeatureAdapter.addAll(AllRentUtil.getHash2List(OfficeUtil.OFFICE_FEATURE));
        featureGridView.setAdapter(mFeatureAdapter);
    }

    private void setListener() {
        // The fragment itself is passed in, and onActivityResult forwards every result to
        // upload_view.
        upload_view.init(this, "OFFICEHOUSE", 8, true, true);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputInfo both validates and copies the fields into mHouse, so it must pass
                // before either branch; edit mode saves at once, create mode carries mHouse to the
                // next page.
                if (checkInputInfo()) {
                    if (mIsEditMode) {
                        publishHouse();
                    } else {
                        PublishHouseNextActivity.open(mActivity, mHouse);
                    }
                }
            }
        });
        store_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen building returns under SEARCH_STORE_NAME_REQUEST_CODE and is handled
                // in onActivityResult.
                KeywordsSelectorActivity.open(PublishHouseOfficeFragment.this, 2, SEARCH_STORE_NAME_REQUEST_CODE, false);
            }
        });
        store_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog reports district and business ids and names; they go straight into
                // mHouse, and the label shows them as "district business".
                PositionDialog positionDialog = new PositionDialog(getSupportActivity(), new PositionDialog.CallbackListener() {
					@Override
					public void onOk(String districtId,
							String districtName, String businessId,
							String businessName) {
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
                // Map keys are stored in mHouse as strings and the values are shown, e.g. entries
                // (1, A) and (2, B) give houseType "1", officeType "2" and the label "A B".
                new SelectOfficeTypeDialog(new CallbackListener() {
                    @Override
                    public void onOk(Map.Entry<Integer, String> houseType, Map.Entry<Integer, String> officeType) {
                        mHouse.houseType = String.valueOf(houseType.getKey());
                        mHouse.officeType = String.valueOf(officeType.getKey());
                        store_type.setValue(houseType.getValue() + " " + officeType.getValue());
                    }
                }).show();
            }
        });
        mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number returns under REQUEST_CODE_UPDATE_PHONE_NUMBER in the extra
                // "extra_update_phone_number".
                Intent intent = new Intent(mActivity, UpdatePhoneNumberActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
            }
        });
        store_valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel of validity choices from StoreUtil, opening at index 0.
                SimpleWheelViewDialog validDialog = new SimpleWheelViewDialog(getSupportActivity(), StoreUtil.getStoreVaildList(), 0);
                validDialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                    @Override
                    public void onWheelViewOk(int type, String content) {
                        // The label shows the chosen text even when it is not a number; then
                        // parseInt fails, the stack trace is printed and validDay keeps its
                        // previous value.
                        store_valid.setValue(content);
                        try {
                            mHouse.validDay = Integer.parseInt(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                validDialog.show();
                validDialog.setWheelViewTitle("请选择有效期");
            }
        });
        house_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house is passed through the shared temporary memory store under "house", and
                // the detail page returns its result under the same key.
                Intent intent = new Intent(mActivity, PublishShopAndOfficeDetailActivity.class);
                if (mHouse != null) {
                    mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
                }
                startActivityForResult(intent, REQUEST_CODE_HOUSE_DETAIL);
            }
        });
        findViewByID(R.id.kyjView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web page at Host.VIP_ABOUT_KYJ.
                LoadWebViewActivity.open(mActivity, Host.VIP_ABOUT_KYJ, "");
            }
        });
    }

    private void publishHouse() {
    	// Called only in edit mode, so the loader always gets mIsEditMode as true. A successful
    	// update closes the host; a server or API failure shows "修改失败"; a network failure shows
    	// nothing here.
    	new PublishHouseActivity.RentHouseLoader(getSupportActivity(), mHouse, mIsEditMode,
                new PublishHouseActivity.OnLoadResultCallBack() {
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
                }).execute();
    }

    private boolean checkInputInfo() {
        // Fields are checked in form order. Each failure shows one toast and returns false at
        // once, but the fields checked before it have already been written into mHouse.
        boolean valid = false;
        User loginUser = mData.getUserData().getLoginUser(true);
        // Without a logged-in user the method returns false with no toast of its own.
        if (loginUser != null) {
            mHouse.userId = loginUser.userId;
        } else {
            return valid;
        }
        String loucengName = store_name.getValue();
        if (EmptyUtil.isEmpty(loucengName)) {
            ToastUtil.showShort("请填写写字楼名");
            return valid;
        }
        mHouse.villageName = loucengName;
        // Only the ids are checked; they are set by PositionDialog, by a matched building or by a
        // loaded house.
        if (EmptyUtil.isEmpty(mHouse.districtId) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort("请选择写字楼地址");
            return valid;
        }
        String address = store_address_detail.getText().toString();
        if (EmptyUtil.isEmpty(address)) {
            ToastUtil.showShort("请填写详细地址");
            return valid;
        }
        mHouse.address = address;
        // Only houseType is required; officeType is set together with it by the type dialog.
        if (EmptyUtil.isEmpty(mHouse.houseType)) {
            ToastUtil.showShort("请选择写字楼类型");
            return valid;
        }
        String area = store_area.getText().toString();
        if (EmptyUtil.isEmpty(area)) {
            ToastUtil.showShort("请填写写字楼面积");
            return valid;
        }
        mHouse.useArea = area;
        String price = store_expect_price.getText().toString();
        if (EmptyUtil.isEmpty(price)) {
            ToastUtil.showShort("请填写期望租金");
            return valid;
        }
        mHouse.quotedPrice = price;
        // A value below 0 means no option is picked.
        int includePay = store_is_include.getValue();
        if (includePay < 0) {
            ToastUtil.showShort("请选择是否包含物业费");
            return valid;
        }
        mHouse.isIncludeMgrFree = includePay;
        mHouse.isCut = store_is_cut.getValue();
        // The title view is visible only in edit mode, so a new listing needs no title here.
        if(mTitleView.getVisibility() == View.VISIBLE) {
        	String title = mTitle.getText().toString().trim();
        	if (EmptyUtil.isEmpty(title)) {
        		ToastUtil.showShort("请填写房源标题");
        		return valid;
        	}
        	mHouse.title = title;
        }
        // Title and description are trimmed before the empty check; name, address, area and price
        // are taken as typed.
        String desc = store_des.getText().toString().trim();
        if (EmptyUtil.isEmpty(desc)) {
            ToastUtil.showShort("请输入写字楼描述");
            return valid;
        }
        mHouse.description = desc;
        // selectTags holds the features of a loaded house and the tags toggled during this
        // session.
        mHouse.features = AllRentUtil.getTypeValueStr(mFeatureAdapter.getSelectTagList());
        // The upload id is taken without any check, so a listing may have no pictures.
        String guid = upload_view.getGuid();
        mHouse.guid = guid;
        String username = store_user_name.getText().toString();
        // The name is validated by CheckInfoUtil.isRealName and the mobile by
        // RegexUtil.isChineseMobilePhoneNumber; either failure stops submission.
        if (CheckInfoUtil.isRealName(username)) {
            mHouse.userName = username;
        } else {
            ToastUtil.showShort("姓名输入有误");
            return valid;
        }
        String mobile = store_user_mobile.getText().toString();
        if (RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            mHouse.mobile = mobile;
        } else {
            ToastUtil.showShort("手机号格式错误");
            return valid;
        }


        valid = true;
        return valid;
    }

    /**
     * Replaces the working house with the loaded one. Property type is reapplied, overriding what
     * the server sent; the city is taken from the current selection only if the house has none.
     */
    private void initView(House result) {
        mHouse = result;
        initHouseValue(mHouse);
        initViewByHouse();
        // mIsEditMode is always true here, since only edit mode starts the loader. Because mHouse
        // is passed as its own source, the call only rebuilds the detail summary label from the
        // loaded values.
        if (mIsEditMode) {
            setHouseDetailValue(mHouse); // 设置装修等属性
        }
    }

    private void initViewByHouse() {
        // 设置写字楼名
        store_name.setValue(mHouse.villageName);
        // 区+商圈
        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
        // 详细地址
        store_address_detail.setText(mHouse.address);
        // 写字楼面积
        store_area.setText(mHouse.useArea);
        // 期望租金
        store_expect_price.setText(mHouse.quotedPrice);
        // 写字楼类型
        try {
            // houseType and officeType are parsed as map keys; if either is null or not numeric
            // the exception is caught and the type label is left as it was.
            String type = OfficeUtil.OFFICE_HOUSE_TYPE.get(Integer.parseInt(mHouse.houseType)) + " "
                    + OfficeUtil.OFFICE_TYPE.get(Integer.parseInt(mHouse.officeType));
            store_type.setValue(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 有效期
        store_valid.setValue("" + mHouse.validDay);
        // 写字楼特色
        List<SimpleLable> lables = AllRentUtil.getLableList(mHouse.features, OfficeUtil.OFFICE_FEATURE);
        // Fills the outer map and the adapter's selectTags, which FeatureAdapter.getView checks.
        // notifyDataSetChanged then redraws the tags with these marked as checked.
        for (SimpleLable lable : lables) {
            mFeasureSelectMap.put(lable.labelId, lable);
            mFeatureAdapter.selectTags.put(lable.labelId, lable);
        }
        mFeatureAdapter.notifyDataSetChanged();
        // 姓名
        store_user_name.setText(mHouse.userName);
        // 电话
        store_user_mobile.setText(mHouse.mobile);
        // 标题
        mTitle.setText(mHouse.title);
        // 描述
        store_des.setText(Html.fromHtml(mHouse.description));
        // 图片
        upload_view.setGuid(mHouse.guid);
        // The upload id is set before the existing pictures are added to the upload view.
        upload_view.addUploadPicList(mHouse.pictureList);
        store_is_cut.setValue(mHouse.isCut);

        // 是否包含物业费
        store_is_include.setValue(mHouse.isIncludeMgrFree);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The upload view gets every result, whatever the request or result code, before the
        // switch below.
        if (upload_view != null) {
            upload_view.onActivityForResult(requestCode, resultCode, data);
        }
        // Only RESULT_OK is handled, so cancelling any picker leaves mHouse unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SEARCH_STORE_NAME_REQUEST_CODE:
                    // removeIntentObject takes the object out of the temporary memory store under
                    // "plot_info", so it can be read only once.
                    storeNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
                    // 无效name,输入获取的name
                    store_name.setValue(storeNameInfo.officeBuidingName);
                    // isInputText means the name was typed and not matched to a known building, so
                    // the house has no building id and the address must be chosen by hand.
                    if (storeNameInfo.isInputText) {
                        mHouse.villageId = null;
                        // A locked picker means the district and business came from an earlier
                        // matched building, so they no longer apply to the typed name.
                        if (!store_address.isClickable()) {
                            mHouse.districtId = null;
                            mHouse.districtName = null;
                            mHouse.businessId = null;
                            mHouse.businessName = null;
                            store_address.setValue("");
                        }
                        // Unlocked in every typed-name case, including when the picker was never
                        // locked.
                        store_address.setClickable(true);
                        store_address_detail.setEnabled(true);
                    } else {
                        // 有效name
                        store_address.setClickable(false);
                        // Only a matched building sets villageId. A typed name clears it.
                        mHouse.villageId = storeNameInfo.officeBuidingId;
                        store_name.setValue(storeNameInfo.officeBuidingName);
                        mHouse.districtId = storeNameInfo.distinctId;
                        mHouse.districtName = storeNameInfo.distinctName;
                        mHouse.businessId = storeNameInfo.businessId;
                        mHouse.businessName = storeNameInfo.businessName;
                        String location = storeNameInfo.location;
                        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
                        store_address_detail.setText(storeNameInfo.address);
                        store_address_detail.setEnabled(false);
                        // location is "lat,lng": e.g. "31.2,121.4" gives lat "31.2" and lng
                        // "121.4". With no comma, lat gets the whole string, index 1 throws, and
                        // lng keeps its old value; a null location leaves both unchanged.
                        try {
                            String[] locationArray = location.split(",");
                            mHouse.lat = locationArray[0];
                            mHouse.lng = locationArray[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_PHONE_NUMBER:
                    // The new number is written both to the locked field and to mHouse;
                    // checkInputInfo will later read it again from the field.
                    if (data != null) {
                        String mobile = data.getStringExtra("extra_update_phone_number");
                        store_user_mobile.setText(mobile);
                        mHouse.mobile = mobile;
                    }
                    break;
                case REQUEST_CODE_HOUSE_DETAIL:
                    if (data != null) {
                        // Only the detail fields are copied from the returned house into mHouse,
                        // not the whole object.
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
     * Copies renovation, floor, total floors, payment type and check-in time into mHouse and joins
     * their display texts with commas. A value that is empty, or "0" for the first four, is
     * skipped and leaves mHouse's old value. E.g. floar "3", allFloar "10" and nothing else gives
     * "第3层,共10层".
     */
    private void setHouseDetailValue(House house) {
        String value = "";
        if (!EmptyUtil.isEmpty(house.renovation) && !"0".equals(house.renovation)) {
            mHouse.renovation = house.renovation;
            value += mHouse.getRenovationStr() + ",";
        }
        if (!EmptyUtil.isEmpty(house.floar) && !"0".equals(house.floar)) {
            mHouse.floar = house.floar;
            value += "第" + mHouse.floar + "层" + ",";
        }
        if (!EmptyUtil.isEmpty(house.allFloar) && !"0".equals(house.allFloar)) {
            mHouse.allFloar = house.allFloar;
            value += "共" + mHouse.allFloar + "层" + ",";
        }
        if (!EmptyUtil.isEmpty(house.payType) && !"0".equals(house.payType)) {
            mHouse.payType = house.payType;
            // payType is looked up in StoreUtil.STORE_PAY_WAY by its integer value.
            value += StoreUtil.STORE_PAY_WAY.get(Integer.parseInt(mHouse.payType)) + ",";
        }
        // checkInTime has no "0" check; any non-empty value is copied and shown as it is.
        if (!EmptyUtil.isEmpty(house.checkInTime)) {
            mHouse.checkInTime = house.checkInTime;
            value += mHouse.checkInTime + ",";
        }
        // Strips the trailing comma left by the last part that was added.
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        // The label is updated only when some part was found, so an all-empty result keeps the
        // previous summary.
        if (!EmptyUtil.isEmpty(value)) {
            house_detail.setValue(value);
        }
    }

    /**
     * Flow: execute checks the flags, load shows a dialog whose onCreate starts the request, the
     * callbacks update the dialog text, and onShowEnd fills the form and calls notifyLoadEnd. The
     * fragment is held through a WeakReference, so a pending request does not keep it reachable.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {

        private WeakReference<PublishHouseOfficeFragment> mActivityRef;
        private boolean mIsLoading; // 是否正在进行加载
        private boolean mIsLoadSuccess; // 是否加载成功(成功后不再重复加载)
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private String mHouseId;

        public HouseDataLoader(PublishHouseOfficeFragment supportActivity, String houseId) {
            setFlagShow(7);
            // Reached through getPublishHouseOfficeFragment, which returns null once the fragment
            // has been collected.
            mActivityRef = new WeakReference<PublishHouseOfficeFragment>(supportActivity);
            mHouseId = houseId;
        }

        private PublishHouseOfficeFragment getPublishHouseOfficeFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Flags are read and set under the lock, while load runs outside it. A second call while
         * loading throws IllegalAccessError, and a call after a successful load returns without
         * loading again.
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
         * Throws if no load is running. Flags and dialog references are cleared under the lock and
         * the dialog is dismissed outside it; after this isAvailable reports false because mDialog
         * is null.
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
            // The fragment reference is read directly here, so load assumes the fragment is still
            // alive when execute is called.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("加载房源信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Weak references to the dialog views; the callbacks check them for null
                    // before use.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the whole host activity rather than just ending the
                            // load.
                            mActivityRef.get().getSupportActivity().finish();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry calls the API again without touching the loading flags,
                            // which stay set from execute.
                            startAssestApi();
                        }
                    });
                    // The first request starts when the dialog is created, so showing the dialog
                    // is what starts loading.
                    startAssestApi();
                }
            };
            // The dialog cannot be dismissed by back or an outside touch, so it closes only
            // through the cancel button or notifyLoadEnd.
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
            // The retry button is hidden while a request is running and shown again after a
            // network error or when nobody is logged in.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            // If the fragment is gone, no request is sent and the retry button stays hidden.
            PublishHouseOfficeFragment activity = getPublishHouseOfficeFragment();
            if (activity != null) {
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                User user = activity.mData.getUserData().getLoginUser(true);
                if (null == user) {
                    mDialogBtnRetry.get().setVisibility(View.VISIBLE);
                    return;
                }
                // The house is requested with both its id and the logged-in user's id.
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishHouseOfficeFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with retry shown; notifyLoadEnd is not
            // called, so the load stays in progress until a retry succeeds or the user cancels.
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
                PublishHouseOfficeFragment activity = getPublishHouseOfficeFragment();
                if (activity != null) {
                    // Status code 0 with an entity means success, and then initView replaces
                    // mHouse with the loaded house.
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<House> entity = result.getEntity();
                        if (entity != null) {
                            activity.initView(entity.result);
                            ToastUtil.showShort("加载信息成功");
                        } else {
                            ToastUtil.showShort("加载信息失败");
                        }
                    } else {
                        ToastUtil.showShort("加载信息失败");
                    }
                    // The success flag follows only whether an exception occurred, so a reply with
                    // a nonzero status also counts as done and a later execute returns without
                    // loading.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Restores the loading text, which a network error may have replaced.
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
                // Percent is shown only above 0, e.g. 45 gives "正在加载房源信息...45%".
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载房源信息..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Two-wheel picker for office type and level. It is an inner class, so it uses the fragment's
     * activity as its context; the wheels show map values, and scroll events map the shown text
     * back to its entry.
     */
    public class SelectOfficeTypeDialog {

        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {
            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }

            @Override
            public void OnScrolled(String locationName) {
                // Type 1 is the first wheel (OFFICE_HOUSE_TYPE), type 2 the second (OFFICE_TYPE).
                switch (mType) {
                    case 1:
                        mCurrentSelected1 = findOfficeHouseType(locationName);
                        break;
                    case 2:
                        mCurrentSelected2 = findOfficeType(locationName);
                        break;
                }
            }
        }

        private Context mContext;
        private FreeDialog mDialog;
        private CallbackListener mListener;
        /**
         * The lists hold the map values in the maps' iteration order, which is the order the
         * wheels show.
         */
        private final List<String> mList1 = new ArrayList<String>(OfficeUtil.OFFICE_HOUSE_TYPE.values());
        private List<String> mList2 = new ArrayList<String>(OfficeUtil.OFFICE_TYPE.values());
        /**
         * Set to the first entries in initView and updated from OnScrolled. The Ok button passes
         * whatever is held at that moment.
         */
        private Map.Entry<Integer, String> mCurrentSelected1, mCurrentSelected2;
        private TextView mDialogTitleText;
        private SimpleDnameWheelView mSimpleWheelView1, mSimpleWheelView2;
        private WheelView mWheelView1, mWheelView2;
        private FrameLayout mOkBtn;
        private FrameLayout mCancelBtn;

        public SelectOfficeTypeDialog(CallbackListener listener) {
            mContext = getSupportActivity();
            mListener = listener;
        }

        public void show() {
            // initView runs in the dialog's onCreate because the dialog's views exist only then.
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            // The shared area layout has three wheels; the third is hidden here.
            mDialog.findViewByID(R.id.wheelView3).setVisibility(View.GONE);
            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mList1, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);
            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));
            // The first entries are preselected so Ok works without any scroll; an empty list
            // gives null.
            mCurrentSelected1 = mList1.isEmpty() ? null : findOfficeHouseType(mList1.get(0));
            mCurrentSelected2 = mList2.isEmpty() ? null : findOfficeType(mList2.get(0));
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择写字楼类型和级别");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOk(mCurrentSelected1, mCurrentSelected2);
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
         * Linear search by display text; with duplicate texts the first entry in map order wins,
         * and no match returns null.
         */
        private Map.Entry<Integer, String> findOfficeHouseType(String type) {
            for (Map.Entry<Integer, String> entity : OfficeUtil.OFFICE_HOUSE_TYPE.entrySet()) {
                if (entity.getValue().equals(type)) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Same search over OfficeUtil.OFFICE_TYPE.
         */
        private Map.Entry<Integer, String> findOfficeType(String type) {
            for (Map.Entry<Integer, String> entity : OfficeUtil.OFFICE_TYPE.entrySet()) {
                if (entity.getValue().equals(type)) {
                    return entity;
                }
            }
            return null;
        }

    }
    /**
     * Receives the two map entries chosen when Ok is pressed.
     */
    public interface CallbackListener {
        void onOk(Map.Entry<Integer, String> houseType, Map.Entry<Integer, String> officeType);
    }

    /**
     * Tag grid for office features. selectTags holds the checked tags, seeded with the features of
     * a loaded house and then kept up to date with the user's selections.
     */
    public class FeatureAdapter extends ArrayAdapterSupport<SimpleLable> {
        private Context mContext;
        /**
         * Keyed by labelId, so a label can be checked only once.
         */
        private Map<String, SimpleLable> selectTags;

        public FeatureAdapter(Context context) {
            super(context, 0);
            mContext = context;
            selectTags = new HashMap<String, SimpleLable>();
        }

        /**
         * A new list on each call, ordered by the HashMap and not by the grid.
         */
        public List<SimpleLable> getSelectTagList() {
            List<SimpleLable> list = new ArrayList<SimpleLable>();
            list.addAll(selectTags.values());
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final SimpleLable item = getItem(position);
            if (convertView == null) {
                // Row views are reused through the ViewHolder kept in the view's tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, null);
                holder = new ViewHolder();
                holder.tag_value_tv = (CheckedTextView) findViewByID(convertView, R.id.tag_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tag_value_tv.setText(item.labelName);
            // A listener is set on every bind, so a reused row updates selectTags for the item it
            // now shows.
            holder.tag_value_tv.setListener(new CheckedTextView.StatusChangeListener() {

				@Override
				public void change(boolean isChecked) {
					if(isChecked) {
						selectTags.put(item.labelId, item);
					} else {
						selectTags.remove(item.labelId);
					}
				}
			});
            // Tags are checked from selectTags, so a rebound row keeps the user's choice.
            if (selectTags.containsKey(item.labelId)) {
                holder.tag_value_tv.setChecked(true);
            } else {
            	holder.tag_value_tv.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Static holder for the tag view of a grid row.
     */
    private static class ViewHolder {
        public CheckedTextView tag_value_tv;
    }
    
    /**
     * District and business picker for the selected city. The first wheel lists the city's
     * districts; scrolling it refills the second wheel with that district's businesses, and names
     * are mapped back to ids through the AreaEntry lists.
     */
    public static class PositionDialog {
    	private Context mContext;
        private FreeDialog mDialog;
        private CallbackListener mListener;
        /**
         * Used to read the currently selected city id.
         */
        private MainData mData = (MainData) MainData.getInstance();
        private AreaData mAreaData;
        private List<AreaEntry> mDistrictList;
        private BussinessData mBussinessData;
        /**
         * mList1 holds district names and mList2 business names; mBusinessList holds the entries
         * behind mList2. mList2 stays the same list instance, since the second wheel is built on
         * it and is refilled in place.
         */
        private final List<String> mList1;
        private List<String> mList2;
        private List<AreaEntry> mBusinessList;

        private String mCurrentDistrictName, mCurrentBusinessName, mCurrentDistrictId, mCurrentBusinessId;
        private TextView mDialogTitleText;
        private SimpleDnameWheelView mSimpleWheelView1, mSimpleWheelView2;
        private WheelView mWheelView1, mWheelView2;
        private FrameLayout mOkBtn;
        private FrameLayout mCancelBtn;

        /**
         * Districts are loaded at construction; the business lists stay empty until a district is
         * scrolled to.
         */
        public PositionDialog(SupportActivity context, CallbackListener listener) {
            mContext = context;
            mAreaData = new AreaData(context);
            mBussinessData = new BussinessData(context);
            mList1 = getDistrictList();
            mList2 = new ArrayList<String>();
            mBusinessList = new ArrayList<AreaEntry>();
            mListener = listener;
        }

        /**
         * Returns an empty list when the city has no districts, so the first wheel starts empty.
         */
        private List<String> getDistrictList() {
            mDistrictList = mAreaData.getAreasByCid(mData.getCitySelectedId());
            List<String> areaLists = new ArrayList<String>();
            if (!EmptyUtil.isEmpty(mDistrictList)) {
                areaLists = mAreaData.getNameList(mDistrictList);
            }
            return areaLists;
        }

        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * 设置第二区域数据
         *
         */
        public void showSecondArea(String districtId) {
            // An empty district id leaves the second level as the caller left it, which is empty
            // after clearSecondAndThreeLevel.
            if (EmptyUtil.isEmpty(districtId)) {
                return;
            }
            // Entries are appended, so mBusinessList must be cleared first;
            // clearSecondAndThreeLevel does this before each call.
            List<AreaEntry> businessList = mBussinessData.getBusByAid(districtId);
            if (!EmptyUtil.isEmpty(businessList)) {
                mBusinessList.addAll(businessList);
            }
            mList2.clear();
            // The wheel is told to refresh with the rebuilt name list.
            mList2.addAll(mAreaData.getNameList(mBusinessList));
            mSimpleWheelView2.noteChangeData(mList2);

        }

        /**
         * 根据区域名字找出对应区域的ID
         */
        public String findDistrictIdByName(String districtName) {
            // Compares by the entry's n field; returns the first match or null.
            for (AreaEntry info : mDistrictList) {
                if (info.n.equals(districtName)) {
                    return info.getStrId();
                }
            }
            return null;
        }

        /**
         * No district or business is preselected: the current values stay null until a wheel
         * reports a scroll, and Ok then passes nulls, which checkInputInfo rejects as no address.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mDialog.findViewByID(R.id.wheelView3).setVisibility(View.GONE);
            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mList1, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);
            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择写字楼地址");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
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

        // 查找商圈的Id
        private String findBusinessIdByName(String name) {
            // A null name matches nothing, because equals(null) is false, so it returns null.
            for (AreaEntry info : mBusinessList) {
                if (info.n.equals(name)) {
                    return info.getStrId();
                }
            }
            return null;
        }

        // 清楚第二和第三级别
        private void clearSecondAndThreeLevel() {
            // Empties both the names and the entries, then refreshes the second wheel.
            mList2.clear();
            mBusinessList.clear();
            mSimpleWheelView2.noteChangeData(mList2);
        }

        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {
            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }

            @Override
            public void OnScrolled(String locationName) {
                // Type 1 is the district wheel and type 2 the business wheel.
                switch (mType) {
                    case 1:
                        String districtId = findDistrictIdByName(locationName);
                        mCurrentDistrictId = districtId;
                        mCurrentDistrictName = locationName;
                        // The chosen business is reset to the first one of the new district until
                        // wheel 2 reports a scroll.
                        clearSecondAndThreeLevel();
                        showSecondArea(districtId);
                        mCurrentBusinessName = mList2.isEmpty() ? null : mList2.get(0);
                        mCurrentBusinessId = findBusinessIdByName(mCurrentBusinessName);
                        break;
                    case 2:
                        String businessId = findBusinessIdByName(locationName);
                        mCurrentBusinessId = businessId;
                        mCurrentBusinessName = locationName;
                        break;
                }
            }
        }

        /**
         * Receives ids and names for both levels; any of them may be null.
         */
        public interface CallbackListener {
            void onOk(String districtId, String districtName, String businessId, String businessName);
        }

    }


}
