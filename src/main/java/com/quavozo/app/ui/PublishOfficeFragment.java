/*
 * Collects an office-building rental listing in a form, validates it into a House object and
 * submits it through PublishRentHouseNewActivity.RentHouseLoader. Picker dialogs, the keyword
 * search screen and the multi-select tag screens write their choices straight into mHouse as the
 * user makes them. checkInputInfo then copies the typed fields into mHouse and checks that the
 * required picker fields were set. In edit mode, HouseDataLoader first shows a blocking dialog,
 * fetches the stored house with HouseDetailPreApi, and replaces mHouse before refilling every
 * field. After a successful submit, edit mode closes the screen, a new SVIP listing goes to
 * payment and returns through REQUEST_CODE_PAY, and any other new listing opens the success
 * screen.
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
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.OfficeUtil;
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
import java.util.Map.Entry;
import java.util.TreeMap;

import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class PublishOfficeFragment extends SupportFragment {

    /**
     * Written into House.propertyType by initHouseValue and passed as the listing type to the
     * success screen after a new publish.
     */
    private static final String OFFICE_TYPE = "5";

    private static final int MANAGE_TYPE_REQUES_TCODE = 100;

    /**
     * Request codes route results in onActivityResult, so each must stay distinct. The upload view
     * is handed every result before this fragment's own routing runs.
     */
    private static final int MATING_REQUEST_CODE = 101;

    private static final int FEATURE_REQUEST_CODE = 102;

    private static final int SEARCH_OFFICE_NAME_REQUEST_CODE = 103;

    private static final int REQUEST_CODE_PAY = 104;

    /**
     * Shared app data that supplies the login user, the selected city and the temporary memory
     * store used to pass result objects between screens.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Host activity, set in onAttach. It supplies the mode, the SVIP flag and the house id read in
     * onViewCreated.
     */
    private PublishRentHouseNewActivity mActivity;

    /**
     * Office building returned by the keyword search screen. It decides whether the address fields
     * are filled in and locked.
     */
    private SearchAutoCompleteInfo storeNameInfo;

    /**
     * True when the host reports mode 1. It selects both the loader in onViewCreated and the edit
     * branch after submit.
     */
    private boolean mIsEditMode;

    private String mHouseId;


    private CustomGroupLayout store_name, store_address, store_type, store_pay_way, store_decoration, store_mating,
            store_check_in_time, store_feature, store_valid;
    private EditText store_address_detail, store_area, store_expect_price, store_floor_num, store_floor_all,
            store_pms, store_user_name, store_user_mobile, store_mgr_price;
    private ValueRadioGroup store_is_include, store_is_cut;
    private Button submit_bt;
    private RemainNumEditText store_des;
    private UploadImageCustomView upload_view;

    /**
     * Listing under construction. Picker callbacks write into it immediately, and HouseDataLoader
     * replaces the whole object in edit mode.
     */
    private House mHouse;
    /**
     * Container of the detail address field. The detail address is only required while this
     * container is visible.
     */
    private LinearLayout store_address_detail_ll;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (PublishRentHouseNewActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_publish_office, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Host state is read before initHouseValue, because that method copies mIsSVIP into the
        // new House.
        mIsEditMode = 1 == mActivity.getCurrentMode();
        mIsSVIP = mActivity.isSVIP();
        mHouseId = mActivity.getHouseId();

        // A fresh House is seeded with city, property type and SVIP flag before any picker can
        // write into it.
        mHouse = new House();
        initHouseValue(mHouse);

        // findView must run first, because setListener and initUserInfo dereference the view
        // fields it assigns.
        findView();
        setListener();
        initUserInfo();
        if (mIsEditMode) {
            // Loads only in edit mode. When the data arrives, initViewByHouse overwrites every
            // field, including the name and mobile prefilled by initUserInfo.
            new HouseDataLoader(this, mHouseId).execute();
        }

    }


    /**
     * Set in onViewCreated. It becomes House.isSVip and decides whether a newly published listing
     * goes to payment.
     */
    private boolean mIsSVIP;

    /**
     * @Title: initUserInfo
     * @Description: 初始化用户信息
     * @return: void
     */
    private void initUserInfo() {
        // With no login user the contact fields stay as inflated. A null real name or mobile is
        // shown as an empty string.
        User loginUser = mData.getUserData().getLoginUser(false);
        if (loginUser != null) {
            String realName = loginUser.realName;
            store_user_name.setText(realName == null ? "" : realName);
            String mobile = loginUser.mobile;
            store_user_mobile.setText(mobile == null ? "" : mobile);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded for every request code and result code, before the fragment's own checks.
        if (upload_view != null)
            upload_view.onActivityForResult(requestCode, resultCode, data);
        // Result code 1005 carries the tag map from the multi-select screen, stored under
        // "key_result". StoreUtil turns the map into a display label string for the field and a
        // key string for mHouse.
        if (resultCode == 1005) {
            TreeMap<Integer, String> mapData = (TreeMap<Integer, String>) mData.getTmpMemoryData().removeIntentObject(data,
                    "key_result");
            switch (requestCode) {

                case MATING_REQUEST_CODE:
                    store_mating.setValue(StoreUtil.getTypeValueStr(mapData));
                    mHouse.supportingFacilities = StoreUtil.getTypeKeyStr(mapData);
                    break;
                case FEATURE_REQUEST_CODE:
                    store_feature.setValue(StoreUtil.getTypeValueStr(mapData));
                    mHouse.features = StoreUtil.getTypeKeyStr(mapData);
                    break;
            }
        }
        // Only RESULT_OK results are handled for the building search and payment requests.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {

                case SEARCH_OFFICE_NAME_REQUEST_CODE:
                    // The chosen building is taken out of temporary memory under "plot_info".
                    storeNameInfo = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data,
                            "plot_info");
                {
                    store_name.setValue(storeNameInfo.officeBuidingName);
                    // A typed name that matched no building unlocks the address pickers and clears
                    // villageId and the coordinates. The district and business ids chosen earlier
                    // are kept.
                    if (storeNameInfo.isInputText) {
                        store_address.setClickable(true);
                        store_address_detail.setEnabled(true);
                        mHouse.villageId = null;
                        mHouse.lat = null;
                        mHouse.lng = null;
                    } else {
                        // A matched building fills district, business, address and coordinates
                        // from the search result and locks the address.
                        store_address.setClickable(false);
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
                        // The location is split on a comma into latitude then longitude, so
                        // "31.2,121.5" gives lat "31.2" and lng "121.5". A value without a comma
                        // sets lat and then throws on split[1], leaving lng unchanged. A null
                        // location throws before either is set.
                        try {
                            String[] split = location.split(",");
                            mHouse.lat = split[0];
                            mHouse.lng = split[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                }

                // The payment screen reports RESULT_OK here, and only then does the flow continue
                // to the house list.
                case REQUEST_CODE_PAY:
                    openSuccess();
                    break;
            }

    }

    /**
     * Opens the landlord's house list and closes the host activity, ending the publish flow.
     */
    private void openSuccess() {
        LandlordMyHouseFragment.openMoreHouse(getSupportActivity());
        getSupportActivity().finish();
    }

    /**
     * Order number and price come from the publish response. Because the screen is started for a
     * result, its result comes back as REQUEST_CODE_PAY.
     */
    private void jumpToPay(String orderNo, String price) {
        Intent intent = new Intent(getSupportActivity(), PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num_string", price);
        intent.putExtra("extra_payment_price_info", getString(R.string.publish_house_pay_desc));
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /**
     * @Title: findView
     * @Description: 初始化View对象
     * @param: void
     * @return: void
     */
    private void findView() {
        // Each cast must match the widget type in fragment_publish_office. A mismatch throws
        // ClassCastException here rather than later.
        store_name = (CustomGroupLayout) findViewByID(R.id.store_name);
        store_address = (CustomGroupLayout) findViewByID(R.id.store_address);
        store_area = (EditText) findViewByID(R.id.store_area);
        store_expect_price = (EditText) findViewByID(R.id.store_expect_price);
        store_is_include = (ValueRadioGroup) findViewByID(R.id.store_is_include);
        store_floor_num = (EditText) findViewByID(R.id.store_floor_num);
        store_floor_all = (EditText) findViewByID(R.id.store_floor_all);
        store_type = (CustomGroupLayout) findViewByID(R.id.store_type);
        store_pay_way = (CustomGroupLayout) findViewByID(R.id.store_pay_way);
        store_decoration = (CustomGroupLayout) findViewByID(R.id.store_decoration);
        store_mating = (CustomGroupLayout) findViewByID(R.id.store_mating);
        store_pms = (EditText) findViewByID(R.id.store_pms);
        store_check_in_time = (CustomGroupLayout) findViewByID(R.id.store_check_in_time);
        store_feature = (CustomGroupLayout) findViewByID(R.id.store_feature);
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
     * @Title: setListener
     * @Description: 设置监听
     * @param: void
     * @return: void
     */
    private void setListener() {
        // Initialised with this fragment as host. Its results are forwarded from onActivityResult,
        // and its guid is read in checkInputInfo.
        upload_view.init(this, "OFFICEHOUSE", 8, true, true);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // checkInputInfo both validates the form and copies it into mHouse, so the loader
                // only ever sends a House that passed every check.
                if (checkInputInfo()) {

                    new PublishRentHouseNewActivity.RentHouseLoader(PublishOfficeFragment.this, mHouse, mIsEditMode, new PublishRentHouseNewActivity.OnLoadResultCallBack() {
                        @Override
                        public void onSuccess(ApiResponse<SimpleResult> result) {
                            // The success toast is shown before the response is inspected, even
                            // when the response carries no entity and the screen stays open.
                            ToastUtil.showShort("发布成功");
                            if (result != null && result.getEntity() != null) {
                                ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                                if (entity != null) {
                                    SimpleResult simpleResult = entity.result;
                                    String houseId = simpleResult.houseId;
                                    if (mIsEditMode) {
                                        // 编辑模式下提示修改成功并关闭页面
                                        ToastUtil.showShort(R.string.house_info_modify_success);
                                        getSupportActivity().finish();
                                    } else {
                                        // New listings branch on the SVIP flag: SVIP users pay
                                        // first, others go straight to the success screen with the
                                        // building and business ids.
                                        if (mIsSVIP) {
                                            String orderNo = simpleResult.orderNo;
                                            String price = simpleResult.price;
                                            jumpToPay(orderNo, price);
                                        } else {
                                            PublishHouseSuccessfulActivity.open(getSupportActivity(), houseId, OFFICE_TYPE, mHouse.villageId, mHouse.businessId, mHouse);
                                            getSupportActivity().finish();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(ApiResponse<SimpleResult> result) {
                            // Only a toast is shown, so the form and mHouse keep their values for
                            // another submit.
                            ToastUtil.showShort("发布失败");
                        }
                    }).execute();

                }
            }
        });
        store_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The building picked here comes back through onActivityResult with RESULT_OK and
                // SEARCH_OFFICE_NAME_REQUEST_CODE.
                KeywordsSelectorActivity.open(PublishOfficeFragment.this, 2,
                        SEARCH_OFFICE_NAME_REQUEST_CODE, false);
            }
        });

        store_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The district picker is shared with the shop form. It fills the ids and names
                // that checkInputInfo requires, and shows them as "district business".
                PublishShopFragment.PositionDialog positionDialog = new PublishShopFragment.PositionDialog(getSupportActivity(), new PublishShopFragment.PositionDialog.CallbackListener() {
                    @Override
                    public void onOk(String districtId, String districtName, String businessId,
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
                // The selected entries start at the first item of each wheel and follow the
                // scroll callbacks after that.
                new SelectOfficeTypeDialog(new CallbackListener() {
                    @Override
                    public void onOk(Entry<Integer, String> mCurrentSelected1, Entry<Integer, String> mCurrentSelected2) {
                        // Map keys are stored as strings. Only houseType is checked later, so
                        // officeType may be submitted as chosen here or left unset.
                        mHouse.houseType = String.valueOf(mCurrentSelected1.getKey());
                        mHouse.officeType = String.valueOf(mCurrentSelected2.getKey());
                        store_type.setValue(mCurrentSelected1.getValue() + " " + mCurrentSelected2.getValue());
                    }
                }).show();
            }
        });
        store_pay_way.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheel opens on index 0.
                SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getSupportActivity(),
                        StoreUtil.getStorePayWayList(), 0);
                dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                    @Override
                    public void onWheelViewOk(int index, String value) {
                        store_pay_way.setValue(value);
                        int storePayWayKey = StoreUtil.getStorePayWayKey(value);
                        // The label is mapped back to its key. A key of zero or less stores an
                        // empty string, which makes checkInputInfo reject the form with the
                        // pay-way toast.
                        mHouse.payType = storePayWayKey > 0 ? String.valueOf(storePayWayKey) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                dialog.show();
                dialog.setWheelViewTitle("请选择写字楼支付方式");
            }
        });
        store_decoration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getSupportActivity(),
                        StoreUtil.getStoreDecorationList(), 0);
                dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                    @Override
                    public void onWheelViewOk(int index, String value) {
                        store_decoration.setValue(value);
                        int storeDecorationKey = StoreUtil.getStoreDecorationKey(value);
                        // Same key mapping as pay type, but renovation is not checked on submit,
                        // so an empty value can be sent.
                        mHouse.renovation = storeDecorationKey > 0 ? String.valueOf(storeDecorationKey) : "";
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }
                });
                dialog.show();
                dialog.setWheelViewTitle("请选择写字楼装修程度");
            }
        });

        store_mating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 房源配套
                // The current supportingFacilities keys are turned back into a map so the tag
                // screen opens with the earlier choices ticked.
                MultiSelectTagActivity.open(PublishOfficeFragment.this, "请选择房源配套", StoreUtil.STORE_MATING,
                        StoreUtil.getTypeMap(mHouse.supportingFacilities, StoreUtil.STORE_MATING), MATING_REQUEST_CODE);
            }
        });
        store_check_in_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Years offered run from 2015 to 2035. The chosen string is stored unchanged, and
                // the check-in time is not required on submit.
                SimpleDateDialog dialog = new SimpleDateDialog(getSupportActivity(), "", "请选择入住时间", 2015, 2035);
                dialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {

                    @Override
                    public void OnDateStr(int days, String value) {
                        mHouse.checkInTime = value;
                        store_check_in_time.setValue(value);
                    }
                });
                dialog.show();
            }
        });

        // The chosen features return with result code 1005 under FEATURE_REQUEST_CODE. Features
        // are optional on submit.
        store_feature.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 房源特色
                MultiSelectTagActivity.open(PublishOfficeFragment.this, "请选择房源特色", OfficeUtil.OFFICE_FEATURE,
                        StoreUtil.getTypeMap(mHouse.features, OfficeUtil.OFFICE_FEATURE), FEATURE_REQUEST_CODE);
            }
        });
        store_valid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getSupportActivity(),
                        StoreUtil.getStoreVaildList(), 0);
                dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                    @Override
                    public void onWheelViewOk(int index, String value) {
                        store_valid.setValue(value);
                        try {
                            // The wheel label itself is parsed as the number of days. A label that
                            // does not parse is still shown, but validDay keeps its previous
                            // value.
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
    }

    /**
     * Receives the two chosen map entries. Their keys become houseType and officeType, and their
     * values become the label.
     */
    public interface CallbackListener {
        void onOk(Entry<Integer, String> mCurrentSelected1, Entry<Integer, String> mCurrentSelected2);
    }

    /**
     * Inner class so it can reach the fragment's activity. It reuses the area-select layout,
     * showing two of its three wheels.
     */
    @SuppressWarnings("unused")
    public class SelectOfficeTypeDialog {

        private Context mContext;

        private WheelView mWheelView1;

        private WheelView mWheelView2;


        private FrameLayout mOkBtn;
        private FrameLayout mCancelBtn;

        private FreeDialog mDialog;
        private TextView mDialogTitleText;

        private CallbackListener mListener;

        /**
         * Wheel items are the map values in the map's iteration order. The find methods turn a
         * label back into its entry by linear search, so with duplicate labels the first entry
         * wins.
         */
        private final List<String> mList1 = new ArrayList<String>(OfficeUtil.OFFICE_HOUSE_TYPE.values());
        private List<String> mList2 = new ArrayList<String>(OfficeUtil.OFFICE_TYPE.values());

        private Entry<Integer, String> mCurrentSelected1;
        private Entry<Integer, String> mCurrentSelected2;


        private SimpleDnameWheelView mSimpleWheelView1, mSimpleWheelView2;

        public SelectOfficeTypeDialog(CallbackListener listener) {
            mContext = getSupportActivity();
            mListener = listener;
        }

        public void show() {
            // The views exist only once the dialog's onCreate runs, so initView is called there.
            // mDialog is assigned before show() triggers onCreate.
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
            View view = mDialog.findViewByID(R.id.wheelView3);
            view.setVisibility(View.GONE);

            // Both wheels start at index 0, which matches the initial selections set just below.
            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mList1, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);

            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));
            mCurrentSelected1 = findOfficeHouseType(mList1.get(0));
            mCurrentSelected2 = findOfficeType(mList2.get(0));

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择写字楼类型和级别");

            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null-checked, and the dialog is dismissed whether or not a
                    // listener is set.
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
         * Returns null when no value in OFFICE_HOUSE_TYPE equals the label.
         */
        private Entry<Integer, String> findOfficeHouseType(String value) {
            for (Entry<Integer, String> entry : OfficeUtil.OFFICE_HOUSE_TYPE.entrySet()) {
                if (entry.getValue().equals(value)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Returns null when no value in OFFICE_TYPE equals the label.
         */
        private Entry<Integer, String> findOfficeType(String value) {
            for (Entry<Integer, String> entry : OfficeUtil.OFFICE_TYPE.entrySet()) {
                if (entry.getValue().equals(value)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Type 1 updates the first selection and type 2 the second. Any other type is ignored.
         */
        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {
            private int mType;

            public OnScrollWheelViewListener(int type) {
                this.mType = type;
            }

            @Override
            public void OnScrolled(String value) {
                switch (mType) {
                    case 1:
                        mCurrentSelected1 = findOfficeHouseType(value);
                        break;
                    case 2:
                        mCurrentSelected2 = findOfficeType(value);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks run in screen order, and the first failure shows a toast and returns false. Fields
     * copied before that point stay in mHouse. A missing login user returns false without a toast.
     */
    private boolean checkInputInfo() {

        User loginUser = mData.getUserData().getLoginUser(true);
        if (loginUser == null) {
            return false;
        }
        mHouse.userId = loginUser.userId;
        String officeName = store_name.getValue();
        if (EmptyUtil.isEmpty(officeName)) {
            ToastUtil.showShort("请填写写字楼名");
            return false;
        }
        mHouse.villageName = officeName;

        // These ids come either from a matched building or from the district picker.
        if (EmptyUtil.isEmpty(mHouse.districtId) || EmptyUtil.isEmpty(mHouse.businessId)) {
            ToastUtil.showShort("请选择写字楼地址");
            return false;
        }

        String detailAddress = store_address_detail.getText().toString();
        // An empty detail address passes when its container is hidden.
        if (EmptyUtil.isEmpty(detailAddress) && store_address_detail_ll.getVisibility() == View.VISIBLE) {
            ToastUtil.showShort("请填写详细地址");
            return false;
        }
        mHouse.address = detailAddress;

        String area = store_area.getText().toString();
        if (EmptyUtil.isEmpty(area)) {
            ToastUtil.showShort("请填写写字楼面积");
            return false;
        }
        mHouse.useArea = area;

        String expectPrice = store_expect_price.getText().toString();
        if (EmptyUtil.isEmpty(expectPrice)) {
            ToastUtil.showShort("请填写期望租金");
            return false;
        }
        mHouse.quotedPrice = expectPrice;

        // A negative value means neither option was chosen.
        int isIncludeManagmentFee = store_is_include.getValue();
        if (isIncludeManagmentFee < 0) {
            ToastUtil.showShort("请选择是否包含物业费");
            return false;
        }
        mHouse.isIncludeMgrFree = isIncludeManagmentFee;

        String mgrFree = store_mgr_price.getText().toString();
        if (EmptyUtil.isEmpty(mgrFree)) {
            ToastUtil.showShort("请填写物业费");
            return false;
        }
        // The property fee must parse as a double. Text that does not parse shows a toast.
        try {
            mHouse.mgrFee = Double.valueOf(mgrFree);
        } catch (NumberFormatException e) {
            ToastUtil.showShort("请填写物业费");
            return false;
        }
        // The floor must parse as an int between -5 and 100 inclusive: "-3" passes, while "101"
        // and "abc" fail.
        String floar = store_floor_num.getText().toString();
        if (EmptyUtil.isEmpty(floar)) {
            ToastUtil.showShort("请填写楼层信息");
            return false;
        }
        try {
            int floar_int = Integer.parseInt(floar);
            if ((floar_int >= -5 && floar_int <= 100) || floar_int == 0) {

            } else {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {
            ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
            return false;
        }
        mHouse.floar = floar;
        String floarAll = store_floor_all.getText().toString();
        if (EmptyUtil.isEmpty(floarAll)) {
            ToastUtil.showShort("请填写楼层信息");
            return false;
        }
        // The total floor count uses the same range as the floor itself.
        try {
            int floar_int = Integer.parseInt(floarAll);
            if ((floar_int >= -5 && floar_int <= 100) || floar_int == 0) {

            } else {
                ToastUtil.showShort("请输入限除0外-5-100的整数");
                return false;
            }
        } catch (Exception e) {
            ToastUtil.showShort("楼层信息只能是除0外-5-100的整数");
            return false;
        }
        mHouse.allFloar = floarAll;

        // Both strings have already parsed, so these parses cannot throw. Floor 12 of 10 is
        // rejected, and floor -2 of 10 passes.
        int shopFloar_int = Integer.parseInt(floar);
        int shopFloarAll_int = Integer.parseInt(floarAll);
        if (shopFloar_int > shopFloarAll_int) {
            ToastUtil.showShort("楼层信息不合法");
            return false;
        }
        // houseType is set only by the type dialog.
        if (EmptyUtil.isEmpty(mHouse.houseType)) {
            ToastUtil.showShort("请选择写字楼类型");
            return false;
        }

        if (EmptyUtil.isEmpty(mHouse.payType)) {
            ToastUtil.showShort("请选择支付方式");
            return false;
        }
        // Stored without a check, so a negative "not chosen" value can be submitted.
        mHouse.isCut = store_is_cut.getValue();
        if (EmptyUtil.isEmpty(mHouse.supportingFacilities)) {
            ToastUtil.showShort("请选择房源配套");
            return false;
        }

        // The company name is optional and stored as typed.
        String pms = store_pms.getText().toString();
        mHouse.companyName = pms;
        String userName = store_user_name.getText().toString();
        if (EmptyUtil.isEmpty(userName)) {
            ToastUtil.showShort("请输入姓名");
            return false;
        }
        mHouse.userName = userName;
        String mobile = store_user_mobile.getText().toString();
        if (EmptyUtil.isEmpty(mobile)) {
            ToastUtil.showShort("请输入电话号码");
            return false;
        }
        mHouse.mobile = mobile;
        String des = store_des.getText();
        if (EmptyUtil.isEmpty(des)) {
            ToastUtil.showShort("请输入写字楼描述");
            return false;
        }
        mHouse.description = des;
        // The upload view's guid ties its uploaded pictures to this listing.
        String guid = upload_view.getGuid();
        mHouse.guid = guid;
        return true;
    }


    /**
     * Also applied to a House loaded from the server. Its city and SVIP flag are therefore
     * replaced by the current selection and the current flag.
     */
    private void initHouseValue(House house) {
        house.isSVip = mIsSVIP ? 1 : 0;
        house.cityId = mData.getCitySelectedId();
        house.cityName = mData.getCitySelected();
        house.propertyType = OFFICE_TYPE;
    }

    /**
     * Static with weak references so a pending request does not keep the fragment alive.
     * mIsLoading and mIsLoadSuccess allow only one load at a time, and skip further loads once one
     * has succeeded.
     */
    private static class HouseDataLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements
            Available {

        private WeakReference<PublishOfficeFragment> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mHouseId;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public HouseDataLoader(PublishOfficeFragment fragment, String houseId) {
            super();
            setFlagShow(7);

            mActivityRef = new WeakReference<PublishOfficeFragment>(fragment);
            mHouseId = houseId;
        }

        private PublishOfficeFragment getPublishOfficeFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws. After a successful load it returns without doing
         * anything.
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
         * Must be called while loading. Dialog references are cleared under the lock, and the
         * dialog is dismissed outside it.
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
            // The dialog cannot be cancelled by back or outside touches. Its cancel button
            // finishes the activity, and its retry button stays hidden until a network error.
            mDialog = new FreeDialog(mActivityRef.get().getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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

                    // The first request is sent from onCreate, so mDialogBtnRetry is already set
                    // when startAssestApi reads it.
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Because the dialog is not cancelable, this runs only when cancel() is called
            // directly. It records a failed load.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            PublishOfficeFragment activity = getPublishOfficeFragment();
            if (activity != null) {
                HouseDetailPreApi api = new HouseDetailPreApi(this);
                api.setHouseId(mHouseId);
                // The request carries the house id and the login user's id.
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            PublishOfficeFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open and shows retry. Any other outcome ends the
            // load.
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
                PublishOfficeFragment activity = getPublishOfficeFragment();
                if (activity != null) {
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
                    // Success is recorded as "no exception", whatever status code the response
                    // carried.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载房源信息...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percent is shown: 45 gives "正在加载房源信息...45%".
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
     * The server object replaces mHouse, so later picker choices and submit work on the loaded
     * listing.
     */
    private void initView(House result) {
        mHouse = result;
        initHouseValue(mHouse);
        initViewByHouse();


    }

    private void initViewByHouse() {

        store_name.setValue(mHouse.villageName);
        store_address.setValue(mHouse.districtName + " " + mHouse.businessName);
        store_address_detail.setText(mHouse.address);
        store_area.setText(mHouse.useArea);
        store_expect_price.setText(mHouse.quotedPrice);
        store_is_include.setValue(mHouse.isIncludeMgrFree);
        // mgrFee is shown as a decimal string, so a fee of 3 shows as "3.0".
        store_mgr_price.setText(String.valueOf(mHouse.mgrFee));
        store_floor_num.setText(mHouse.floar);
        store_floor_all.setText(mHouse.allFloar);
        try {
            // Keys are parsed to look up labels. A null or non-numeric key stops the rest of these
            // four lines: for example, a null payType leaves pay way and decoration blank while
            // the type is still shown.
            String houseOffice = OfficeUtil.OFFICE_HOUSE_TYPE.get(Integer.parseInt(mHouse.houseType)) + " " + OfficeUtil.OFFICE_TYPE.get(Integer.parseInt(mHouse.officeType));
            store_type.setValue(houseOffice);
            store_pay_way.setValue(StoreUtil.STORE_PAY_WAY.get(Integer.parseInt(mHouse.payType)));
            store_decoration.setValue(StoreUtil.STORE_DECORATION.get(Integer.parseInt(mHouse.renovation)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // validDay is shown as a decimal integer string.
        store_valid.setValue(mHouse.validDay + "");
        // The stored facility and feature keys are turned back into display labels with the same
        // maps the tag screens use.
        store_mating.setValue(StoreUtil.getSelectValueStr(StoreUtil.STORE_MATING, mHouse.supportingFacilities));
        store_pms.setText(mHouse.companyName);
        store_check_in_time.setValue(mHouse.checkInTime);
        store_feature.setValue(StoreUtil.getSelectValueStr(OfficeUtil.OFFICE_FEATURE, mHouse.features));
        store_user_name.setText(mHouse.userName);
        store_user_mobile.setText(mHouse.mobile);
        store_des.setText(mHouse.description);
        upload_view.setGuid(mHouse.guid);
        // Restores the picture guid and the existing pictures so the upload view shows them before
        // further edits.
        upload_view.addUploadPicList(mHouse.pictureList);
        store_is_cut.setValue(mHouse.isCut);
    }
}
