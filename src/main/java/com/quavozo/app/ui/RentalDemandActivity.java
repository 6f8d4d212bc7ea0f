/*
 * Builds the rental-demand form: a top radio group picks one of five categories, and each category
 * swaps in its own form layout and holder object. The confirm button validates the current holder
 * and the contact fields, signs a logged-out user in with an SMS code, then sends the collected
 * parameters and opens the success screen. PositionDialog fills the holder's location text through
 * three wheels, and initPosition parses that text back into mBuyHouse just before submission. A
 * list under the header shows recent demands loaded by ListContentLoader, and a count check
 * decides whether a logged-in user may submit again. mObject (the current holder), mDemand
 * (prefill data used once) and mBuyHouse (location ids and names) are the state these paths share.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckUserRentCountApi;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.DemandNewApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.api.impl.entity.DemandNew;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleBuyHouse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.RadioGroupKYJ;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.util.area.SubWayData;
import com.quavozo.app.util.area.SubWayEntry;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 出租房需求
 */
public class RentalDemandActivity extends SupportActivity {

    /**
     * Request code for UpdatePhoneNumberActivity; onActivityResult handles only this code and
     * passes every other code to the superclass.
     */
    private static final int REQUEST_CODE_UPDATE_PHONE_NUMBER = 1;
    /**
     * Demand handed in by open(Context, Demand). It prefills the contact fields and the first
     * holder built; each holder's setDefaultValue then sets it to null, so later category switches
     * start with blank forms.
     */
    private Demand mDemand;
    /**
     * Created on the first tap on a location field and reused after that; initPosition reads its
     * current type and wheel lists, and does nothing while it is still null.
     */
    private PositionDialog mPositionDialog;
    private AreaData mAreaData;
    private BussinessData mBusData;
    private SubWayData mSubData;
    private MainData mData = (MainData) MainData.getInstance();
    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    private LinearLayout mConentView;
    private RadioGroup mPub_house_Title;
    private EditText mContactNameEdit;
    private EditText mContactPhoneEdit;
    private EditText mYanZhenNumEdit;
    private View mChangePhoneBtn;
    private TextView mChangePhoneBtnText;
    /**
     * Index of the category radio button to check at start. It comes from the "index" extra or is
     * derived from mDemand; -1 leaves every button as the layout defines it.
     */
    private int mTopIndex;
    private View mYanZhenNumView;
    /**
     * Token of the most recent SMS-code request, written by each new GetSmsCodeApiAvailable; an
     * older request whose token no longer matches reports itself unavailable.
     */
    private Object mGetSmsCodeTag;

    /**
     * Starts true, so submission is allowed until CheckUserRentCallback reports a positive count;
     * a failed or missing check leaves it true.
     */
    private boolean canRentDemand = true;

    public static final int REQUEST_CODE_PAY = 1001;
    /**
     * Holder of the form now shown: a ZhengZuHolder, BieShuHolder, ShopHolder or OfficeHolder.
     * chekValue, submitData and getPositionView pick their branch by its runtime type.
     */
    private Object mObject;
    /**
     * Location ids and names for the request. They are seeded from mDemand, overwritten by
     * initPosition, and handed to the success screen after a successful submit.
     */
    private SimpleBuyHouse mBuyHouse = new SimpleBuyHouse();
    /**
     * Read by openSuccess: when it holds text the paid-success screen opens; when it is empty the
     * demand list is reloaded instead.
     */
    private static String orderNo;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.general_list);
        mAreaData = new AreaData(this);
        mBusData = new BussinessData(this);
        mSubData = new SubWayData(this);

        // Filled by open(Context, int); a missing extra leaves -1, which means no category is
        // preselected.
        mTopIndex = getIntent().getIntExtra("index", -1);
        // Fetches the demand that open(Context, Demand) stored in the temporary memory store under
        // the same "demand" key.
        mDemand = (Demand) mData.getTmpMemoryData().removeIntentObject(getIntent(), "demand");
        if (mDemand != null) {
            // Property types "3", "4" and "5" map straight to radio indices by subtracting one, so
            // "4" (shop) gives index 3. Any other type is a residential rental, and its rentType
            // picks the index: "2" gives 1, everything else gives 0.
            if ("3".equals(mDemand.propertyType) || "4".equals(mDemand.propertyType) || "5".equals(mDemand.propertyType)) {
                mTopIndex = Integer.parseInt(mDemand.propertyType) - 1;
            } else {
                if ("2".equals(mDemand.rentType)) {//合租
                    mTopIndex = 1;
                } else {
                    mTopIndex = 0;
                }
            }
            // Copying the demand's location into mBuyHouse lets setLocationDefaultValue show it
            // and lets submitData send it even if the location dialog is never opened.
            mBuyHouse.dNameId = mDemand.districtId;
            mBuyHouse.dName = mDemand.districtName;
            mBuyHouse.businessId = mDemand.businessId;
            mBuyHouse.businessName = mDemand.businessName;
            mBuyHouse.trafficName = mDemand.trafficName;
            mBuyHouse.trafficId = mDemand.trafficId;
            mBuyHouse.subwayLineId = mDemand.subwayLineId;
            mBuyHouse.subwayLineName = mDemand.subwayLineName;
        }

        // Runs after mTopIndex and mBuyHouse are settled, because initView preselects the category
        // and the holder built there reads mDemand and mBuyHouse.
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        SupportBar supportBar = new SupportBar(getContext());
        supportBar.getTitle().setText("提交租房需求");
        View btnok = findViewByID(R.id.btnOk);
        // The order of checks is: field validation, then the submission limit, then a login for
        // logged-out users or a direct submit for logged-in ones.
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chekValue()) {
                    // The limit is checked only after validation passes, so field errors are
                    // always shown first.
                    if (!canRentDemand) {
                        ToastUtil.showShort(getString(R.string.only_one_per_day));
                        return;
                    }
                    // A logged-out user goes through fastLogin with the typed phone and SMS code;
                    // submitData runs only after that login succeeds.
                    if (!mData.getUserData().isUserLogin()) {//用户去登陆
                        fastLogin(RentalDemandActivity.this, mContactPhoneEdit.getText().toString(), mYanZhenNumEdit.getText().toString());
                    } else {
                        submitData();
                    }
                }
            }
        });
        btnok.setVisibility(View.VISIBLE);
        TextView buyServiceBtnOk = (TextView) findViewByID(R.id.btnOkText);
        buyServiceBtnOk.setText("立即提交");
        ImageView mSupportBarShare = (ImageView) findViewByID(R.id.supportBarShare);
        mSupportBarShare.setVisibility(View.GONE);
        mListView = (ListView) findViewByID(R.id.listView);

        // The form is inflated with no parent and added as a list header, so it scrolls together
        // with the list of recent demands below it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_head, null);
        mListView.addHeaderView(view);
        mPub_house_Title = (RadioGroup) findViewByID(view, R.id.pub_house_Title);
        mConentView = (LinearLayout) findViewByID(view, R.id.conentView);
        //联系人信息
        mContactNameEdit = (EditText) findViewByID(view, R.id.contactNameEdit);
        mContactPhoneEdit = (EditText) findViewByID(view, R.id.contactPhoneEdit);
        mYanZhenNumEdit = (EditText) findViewByID(view, R.id.yanZhenNumEdit);
        mChangePhoneBtn = findViewByID(view, R.id.changePhoneBtn);
        mYanZhenNumView = findViewByID(view, R.id.yanZhenNumView);
        mChangePhoneBtnText = (TextView) findViewByID(view, R.id.changePhoneBtnText);

        // The SMS-code path is used only when nobody is logged in and no demand was passed in. In
        // every other case the button offers a phone change and the phone field is locked.
        if (!mData.getUserData().isUserLogin() && mDemand == null) {
            mChangePhoneBtnText.setText("获取验证码");
            mYanZhenNumView.setVisibility(View.VISIBLE);
            // Here the listener is on the text view. The text view is what getSmsCode disables and
            // what the countdown re-enables.
            mChangePhoneBtnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });
        } else {
            mChangePhoneBtnText.setText("更换手机号");
            // In this branch the listener is on the outer button view. The new number arrives
            // through onActivityResult.
            mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RentalDemandActivity.this, UpdatePhoneNumberActivity.class);
                    intent.putExtra("extra_yanzheng_code", "CODE_CHANGE_MOBILE");
                    startActivityForResult(intent, REQUEST_CODE_UPDATE_PHONE_NUMBER);
                }
            });
            // Prefilled demand contact data wins over the login user's profile. The profile's real
            // name is copied only when it is not empty, so the field hint stays visible otherwise.
            if (mDemand != null) {
                mContactPhoneEdit.setText(mDemand.roomerPhone);
                mContactNameEdit.setText(mDemand.roomerName);
            } else {
                mContactPhoneEdit.setText(mData.getUserData().getLoginUser(false).mobile);
                if (!EmptyUtil.isEmpty(mData.getUserData().getLoginUser(false).realName)) {
                    mContactNameEdit.setText(mData.getUserData().getLoginUser(false).realName);
                }
            }
            // The phone field is disabled, so a logged-in user can change it only through
            // UpdatePhoneNumberActivity. The SMS-code row is hidden, so chekValue does not ask for
            // a code.
            mContactPhoneEdit.setEnabled(false);
            mYanZhenNumView.setVisibility(View.GONE);
        }

        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        // The button is checked before the change listener is attached at the next step, so
        // checking it triggers no callback; addContentView is called once below instead.
        if (mTopIndex != -1) {
            setTopOnClickFalse();
        }

        // Every category change rebuilds the form through addContentView and replaces mObject. The
        // choices made in the previous form are dropped.
        mPub_house_Title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                addContentView();
            }
        });
        // The constructor wires the list, the adapter and pull-to-refresh, and starts the first
        // load, so no reference to it needs to be kept.
        new RentMoneyHouseLoadData(this);
        // Builds the form for whichever button is checked at this point. With none checked,
        // nothing is inflated and mObject stays as it was.
        addContentView();
        checkUserStatus();
    }

    /**
     * 查询用户已发布的求租次数
     */
    private void checkUserStatus() {
        // The count is checked only for a logged-in user; for anyone else canRentDemand stays
        // true.
        if (mData.getUserData().isUserLogin()) {
            CheckUserRentCountApi api = new CheckUserRentCountApi(this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.execute(new CheckUserRentCallback(this));
        }
    }

    /**
     * A positive count disables submission and zero or a negative count enables it; for example
     * "2" gives false and "0" gives true. A null or non-numeric code throws inside the try, is
     * printed, and leaves the flag as it was.
     */
    private void onCheckCallback(String resultCode) {
        try {
            int code = Integer.parseInt(resultCode);
            if (code > 0) {
                canRentDemand = false;
            } else {
                canRentDemand = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Walks the buttons in order, and the first checked one among indices 0 to 4 chooses the
     * layout and the holder. The content area is then emptied and refilled, and the loop stops.
     * Building the holder also applies any pending mDemand defaults.
     */
    private void addContentView() {
        for (int i = 0; i < mPub_house_Title.getChildCount(); i++) {
            RadioButton btn = (RadioButton) mPub_house_Title.getChildAt(i);
            View view = null;
            if ((i == 0) && btn.isChecked()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_zheng, null);
                mObject = new ZhengZuHolder(view);
            } else if ((i == 1) && btn.isChecked()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_hezu, null);
                // The shared-rental layout also uses ZhengZuHolder. The code handles its
                // rental-mode group as possibly absent and checks it for null before use.
                mObject = new ZhengZuHolder(view);
            } else if ((i == 2) && btn.isChecked()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_bieshu, null);
                mObject = new BieShuHolder(view);
            } else if ((i == 3) && btn.isChecked()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_shop, null);
                mObject = new ShopHolder(view);
            } else if ((i == 4) && btn.isChecked()) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.rental_demand_office, null);
                mObject = new OfficeHolder(view);

            }
            if (view != null) {
                mConentView.removeAllViews();
                mConentView.addView(view);
                break;
            }
        }
    }

    /**
     * Only checks the button at mTopIndex; the other buttons are left as they are and the user can
     * still switch category.
     */
    private void setTopOnClickFalse() {
        for (int i = 0; i < mPub_house_Title.getChildCount(); i++) {
            RadioButton btn = (RadioButton) mPub_house_Title.getChildAt(i);
            if (i == mTopIndex) {
                btn.setChecked(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled here. A canceled result or missing data leaves the
        // phone field as it was.
        if (requestCode == REQUEST_CODE_UPDATE_PHONE_NUMBER) {
            if (resultCode == RESULT_OK && data != null) {
                // The new number is written into the disabled phone field, and submitData reads it
                // from there.
                String phoneNumber = data.getStringExtra("extra_update_phone_number");
                mContactPhoneEdit.setText(phoneNumber);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 快速登陆提交数据
     */
    private void fastLogin(final RentalDemandActivity activity, String mobile, String safeCode) {
        // Sends the typed mobile number and SMS code as login parameters through
        // SubmitDataLoaderDialog, then handles the answer in onShowEnd.
        final Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("mobile", mobile);
        mParams.put("safeCode", safeCode);
        final SubmitDataLoaderDialog submitDialog = new SubmitDataLoaderDialog(activity, mParams, 2014, false);
        submitDialog.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // On success the user is parsed from the result string and stored as the login
                // user before submitData runs, so later state checks see a logged-in user. A user
                // that does not parse gets the failure toast and nothing is submitted.
                if ((result != null) && result.isOk() && (result.getEntity() != null)) {
                    User loginUser = DataLoaderGoBackUtil.getUserResult(result.getEntity().result.toString());
                    if (loginUser != null) {
                        mData.getUserData().setLoginUser(loginUser);
                        submitData();
                    } else {
                        ToastUtil.showShort("注册失败!");
                    }
                } else {
                    // Two status codes, -2006 and -2016, each get their own resource message. A
                    // null result or any other code shows the generic failure toast.
                    if ((result != null) && (result.getStatusCode() == -2006)) {
                        Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
                    } else if ((result != null) && (result.getStatusCode() == -2016)) {
                        Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtil.showShort("注册失败!");
                    }
                }
            }
        });
        submitDialog.execute();
    }

    /**
     * 校验数据
     */
    private boolean chekValue() {
        // Each category's checks return false at the first choice still missing, showing one
        // toast. A group value of "-1" is treated as nothing chosen. The contact checks after the
        // branch use an else-if chain, so they also show at most one message.
        boolean flag = true;
        if (mObject instanceof ZhengZuHolder) {
            ZhengZuHolder holder = (ZhengZuHolder) mObject;
            String houseType = holder.mHouseTypeRadioGroup.getValue();
            if ("-1".equals(houseType)) {
                ToastUtil.showShort("请选择求租类型");
                return false;
            } else {
                // The rental-mode group is checked only when the layout has one, and only after a
                // demand type has been picked.
                if ((holder.mchuzuTypeRadioGroup != null) && ("-1".equals(holder.mchuzuTypeRadioGroup.getValue()))) {
                    ToastUtil.showShort("请选择出租方式");
                    return false;
                }
            }
            // The literal no-limit word is stripped from the location text, so a field that shows
            // only no-limit, or is empty, counts as no location chosen.
            if ("".equals(holder.mHouseLocation.getText().toString().replace("不限", ""))) {
                ToastUtil.showShort("请选择房屋位置");
                return false;
            }
            if ("-1".equals(holder.mHuXingRadioGroup.getValue())) {
                ToastUtil.showShort("请选择户型");
                return false;
            }
            if ("-1".equals(holder.mMoneyRadioGroup.getValue())) {
                ToastUtil.showShort("请选择租金范围");
                return false;
            }
            if ("-1".equals(holder.mAddTimeRadioGroup.getValue())) {
                ToastUtil.showShort("请选择入住时间");
                return false;
            }
        } else if (mObject instanceof BieShuHolder) {
            BieShuHolder holder = (BieShuHolder) mObject;
            if ("".equals(holder.mHouseLocation.getText().toString().replace("不限", ""))) {
                ToastUtil.showShort("请选择别墅位置");
                return false;
            }
            if ("-1".equals(holder.mHuXingRadioGroup.getValue())) {
                ToastUtil.showShort("请选择户型");
                return false;
            }
            if ("-1".equals(holder.mCengNumRadioGroup.getValue())) {
                ToastUtil.showShort("请选择层数");
                return false;
            }
            if ("-1".equals(holder.mTeseRadioGroup.getValue())) {
                ToastUtil.showShort("请选择房源类型");
                return false;
            }
            if ("-1".equals(holder.mMoneyRadioGroup.getValue())) {
                ToastUtil.showShort("请选择租金范围");
                return false;
            }

        } else if (mObject instanceof ShopHolder) {
            ShopHolder holder = (ShopHolder) mObject;
            if ("".equals(holder.mHouseLocation.getText().toString().replace("不限", ""))) {
                ToastUtil.showShort("请选择商铺位置");
                return false;
            }
            if ("-1".equals(holder.mSizeRadioGroup.getValue())) {
                ToastUtil.showShort("请选择面积范围");
                return false;
            }
            if ("-1".equals(holder.mShopTypeRadioGroup.getValue())) {
                ToastUtil.showShort("请选择商铺类型");
                return false;
            }
            if ("-1".equals(holder.mMoneyRadioGroup.getValue())) {
                ToastUtil.showShort("请选择租金范围");
                return false;
            }
        } else {
            // Any holder that is not one of the three types above is treated as an OfficeHolder,
            // which matches the five layouts addContentView can build.
            OfficeHolder holder = (OfficeHolder) mObject;
            if ("".equals(holder.mHouseLocation.getText().toString().replace("不限", ""))) {
                ToastUtil.showShort("请选择写字楼位置");
                return false;
            }
            if ("-1".equals(holder.mSizeRadioGroup.getValue())) {
                ToastUtil.showShort("请选择面积范围");
                return false;
            }
            if ("-1".equals(holder.mOfficeTypeRadioGroup.getValue())) {
                ToastUtil.showShort("请选择写字楼类型");
                return false;
            }
            if ("-1".equals(holder.mMoneyRadioGroup.getValue())) {
                ToastUtil.showShort("请选择租金范围");
                return false;
            }

            // Only the office form asks whether a company can be registered; submitData sends that
            // answer as useForOffice.
            if ("-1".equals(holder.mRegistTypeGroup.getValue())) {
                ToastUtil.showShort("请选择是否可注册公司");
                return false;
            }
        }
        // The rules run in order: the name is present, the name passes CheckInfoUtil.isRealName,
        // the phone is present, and the phone matches the mobile-number pattern.
        if ("".equals(mContactNameEdit.getText().toString())) {
            ToastUtil.showShort("请输入联系人姓名");
            flag = false;
        } else if (!CheckInfoUtil.isRealName(mContactNameEdit.getText().toString())) {
            ToastUtil.showShort("姓名请输入1~4个汉字");
            flag = false;
        } else if ("".equals(mContactPhoneEdit.getText().toString())) {
            ToastUtil.showShort("请输入联系人电话");
            flag = false;
        } else if (!RegexUtil.isChineseMobilePhoneNumber(mContactPhoneEdit.getText().toString())) {
            ToastUtil.showShort("手机号格式有误");
            flag = false;
        } else if (mYanZhenNumView.getVisibility() == View.VISIBLE) {
            if ("".equals(mYanZhenNumEdit.getText().toString())) {
                ToastUtil.showShort("请输入短信验证码");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // The index of the checked category, or 0 when none is checked; the branches below use it
        // to choose which holder cast and which fields to send.
        int topType = getTopSelectValue();
        final Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("roomerName", mContactNameEdit.getText().toString());
        mParams.put("roomerPhone", mContactPhoneEdit.getText().toString());
        // The safe code is sent only when the user typed one, which in practice means the
        // logged-out path.
        if (!EmptyUtil.isEmpty(mYanZhenNumEdit.getText().toString())) {
            mParams.put("safeCode", mYanZhenNumEdit.getText().toString());
        }
        mParams.put("cityId", mData.getCitySelectedId());
        mParams.put("cityName", mData.getCitySelected());

        // The displayed location text is parsed into mBuyHouse first, so the id checks below use
        // the latest dialog choice. When the dialog was never opened, initPosition changes nothing
        // and the prefilled demand location is sent as it is.
        initPosition(getPositionView().getText().toString().replace("不限", ""));
        // Each location field is added only when it is non-empty, so a district choice sends no
        // subway keys once initPosition has cleared them, and the other way round.
        if (!EmptyUtil.isEmpty(mBuyHouse.dNameId)) {
            mParams.put("districtId", mBuyHouse.dNameId);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.dName)) {
            mParams.put("districtName", mBuyHouse.dName);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.businessId)) {
            mParams.put("businessId", mBuyHouse.businessId);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.businessName)) {
            mParams.put("businessName", mBuyHouse.businessName);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.trafficName)) {
            mParams.put("trafficName", mBuyHouse.trafficName);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.trafficId)) {
            mParams.put("trafficId", mBuyHouse.trafficId);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.subwayLineId)) {
            mParams.put("subwayLineId", mBuyHouse.subwayLineId);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.subwayLineName)) {
            mParams.put("subwayLineName", mBuyHouse.subwayLineName);
        }

        String mMoney = "";
        //0正整 1合租 2别墅 3商铺 4写字楼
        if ((topType == 0) || (topType == 1)) {
            ZhengZuHolder holder = (ZhengZuHolder) mObject;
            mParams.put("rentTime", holder.mAddTimeRadioGroup.getValue());
            if (topType == 0) {
                mParams.put("rentType", "1");
            } else {
                mParams.put("rentType", "2");
                mParams.put("houseType", holder.mchuzuTypeRadioGroup.getValue());
            }
            mParams.put("propertyType", holder.mHouseTypeRadioGroup.getValue());
            mParams.put("room", holder.mHuXingRadioGroup.getValue());
            mMoney = holder.mMoneyRadioGroup.getValue();

        } else if (topType == 2) { //:别墅
            BieShuHolder holder = (BieShuHolder) mObject;
            mParams.put("houseType", holder.mTeseRadioGroup.getValue());
            mParams.put("floor", holder.mCengNumRadioGroup.getValue());
            mParams.put("propertyType", "3");
            mParams.put("room", holder.mHuXingRadioGroup.getValue());
            mMoney = holder.mMoneyRadioGroup.getValue();
        } else if (topType == 3) { //:商铺
            ShopHolder holder = (ShopHolder) mObject;
            mParams.put("houseType", holder.mShopTypeRadioGroup.getValue());
            mParams.put("propertyType", "4");
            String size = holder.mSizeRadioGroup.getValue();
            // The area group's value must have the form min,max. For example "50,100" gives
            // areaMin "50" and areaMax "100".
            mParams.put("areaMin", size.split(",")[0]);
            mParams.put("areaMax", size.split(",")[1]);
            mMoney = holder.mMoneyRadioGroup.getValue();
        } else if (topType == 4) { //:写字楼
            OfficeHolder holder = (OfficeHolder) mObject;
            mParams.put("houseType", holder.mOfficeTypeRadioGroup.getValue());
            mParams.put("useForOffice", holder.mRegistTypeGroup.getValue());
            mParams.put("propertyType", "5");
            String size = holder.mSizeRadioGroup.getValue();
            mParams.put("areaMin", size.split(",")[0]);
            mParams.put("areaMax", size.split(",")[1]);
            mMoney = holder.mMoneyRadioGroup.getValue();
        }
        // The price value is split the same way: "1000,2000" gives priceMin "1000" and priceMax
        // "2000". An empty value leaves both price keys out.
        if (!EmptyUtil.isEmpty(mMoney)) {
            mParams.put("priceMin", mMoney.split(",")[0]);
            mParams.put("priceMax", mMoney.split(",")[1]);
        }
        // Every one of the five branches puts propertyType, and copying it into mBuyHouse lets the
        // success screen know the category.
        mBuyHouse.propertyType = mParams.get("propertyType").toString();

        final SubmitDataLoaderDialog submitDialog = new SubmitDataLoaderDialog(this, mParams, 3036, true);
        submitDialog.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                // A demandId must come back for success. The success screen gets that id, the
                // category as index plus one (the shop index 3 becomes 4), and mBuyHouse through
                // the temporary memory store. finish() closes the form, so Back does not return to
                // it.
                if ((result != null) && result.isOk() && (result.getEntity() != null)) {
                    ApiResponse.Entity<SimpleOrderNoResult> simpleResult = DataLoaderGoBackUtil.getOrderResult(result.getEntity().result.toString());
                    if ((simpleResult != null) && (!EmptyUtil.isEmpty(simpleResult.result.demandId))) {
                        Intent intent = new Intent(RentalDemandActivity.this, RentHouseSuccessActivity.class);
                        intent.putExtra("extra_buy_service_demand_id", simpleResult.result.demandId);
                        intent.putExtra("extra_service_flag_demend", "extra_service_decurity");
                        intent.putExtra("extra_house_type", getTopSelectValue() + 1);
                        mData.getTmpMemoryData().putIntentObject(intent, "demand", mBuyHouse);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort("操作失败!");
                    }

                } else if ((result != null) && (result.getStatusCode() == -9)) {
                    ToastUtil.showShort("次数不足," + getString(R.string.only_one_per_day));
                } else {
                    ToastUtil.showShort("操作失败!");
                }
            }
        });
        submitDialog.execute();
    }

    /**
     * 根据选择的值设置到mBuyHouse
     */
    private void initPosition(String mName) {
        // The location text is split on the separator resource. The first part is a district or a
        // subway line, and the dialog's mCurrentType decides which. The second part, if present
        // and not no-limit, is a business area or a station. Names are looked up in the dialog's
        // currently loaded lists, so only names from its latest wheel data resolve to ids.
        if (!EmptyUtil.isEmpty(mName)) {
            String[] dName = mName.split(getString(R.string.separator));
            if ((mPositionDialog != null) && (!EmptyUtil.isEmpty(dName))) {
                // A leading no-limit part leaves every mBuyHouse field unchanged.
                if (!getString(R.string.no_limit).equals(dName[0])) {
                    if (getString(R.string.administrative_region).equals(mPositionDialog.mCurrentType)) {
                        AreaEntry areaEntry = mAreaData.getAreaEntryByName(mPositionDialog.mAreaList, dName[0]);
                        if (areaEntry != null) {
                            mBuyHouse.dName = dName[0];
                            mBuyHouse.dNameId = String.valueOf(areaEntry.i);
                            // Choosing a district clears the business fields first, so a business
                            // from an earlier choice is never paired with the new district; the
                            // second part then refills them when it matches.
                            mBuyHouse.businessName = null;
                            mBuyHouse.businessId = null;
                        }
                        if ((dName.length > 1) && (!getString(R.string.no_limit).equals(dName[1]))) {
                            AreaEntry busEntry = mAreaData.getAreaEntryByName(mPositionDialog.mBusinessList, dName[1]);
                            if (busEntry != null) {
                                mBuyHouse.businessName = dName[1];
                                mBuyHouse.businessId = String.valueOf(busEntry.i);
                            }
                        }

                    } else {
                        // A subway choice clears the district and business fields, because the
                        // location is now given by line and station.
                        SubWayEntry lineEntry = mSubData.getSubwayByName(mPositionDialog.mSubwayLineList, dName[0]);
                        if (lineEntry != null) {
                            mBuyHouse.dName = null;
                            mBuyHouse.dNameId = null;
                            mBuyHouse.businessName = null;
                            mBuyHouse.businessId = null;
                            mBuyHouse.subwayLineName = dName[0];
                            String subwayLineId = String.valueOf(lineEntry.i);
                            // Line and station ids are stored as integers parsed from the entry's
                            // id, with -1 used when the text is empty.
                            mBuyHouse.subwayLineId = EmptyUtil.isEmpty(subwayLineId) ? -1 : Integer.parseInt(subwayLineId);
                        }
                        if ((dName.length > 1) && (!getString(R.string.no_limit).equals(dName[1]))) {
                            SubWayEntry trafficEntry = mSubData.getSubwayByName(mPositionDialog.mSubwayStationList, dName[1]);
                            if (trafficEntry != null) {
                                mBuyHouse.trafficName = dName[1];
                                String subwayStationId = String.valueOf(trafficEntry.i);
                                mBuyHouse.trafficId = EmptyUtil.isEmpty(subwayStationId) ? -1 : Integer.parseInt(subwayStationId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first checked button, or 0 when none is checked, so with nothing
     * selected submitData takes the whole-rental branch.
     */
    private int getTopSelectValue() {
        int index = 0;
        for (int i = 0; i < mPub_house_Title.getChildCount(); i++) {
            RadioButton btn = (RadioButton) mPub_house_Title.getChildAt(i);
            if (btn.isChecked()) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        // A userPayResp of 0 on the login user triggers the success handling. Resetting it to -1
        // first makes it fire only once per restart that sees the 0.
        if ((user != null) && ((user.userPayResp == 0))) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccess();
        }
    }

    /**
     * With an order number, the paid-success screen opens and this form closes. Without one, a
     * fresh loader reloads the demand list.
     */
    private void openSuccess() {
        if (!EmptyUtil.isEmpty(orderNo)) {
            RentMoneyHouseSuccessActivity.open(orderNo, this);
            finish();
        } else {
            new RentMoneyHouseLoadData(this);
        }

    }

    /**
     * 打开出租房需求Activity
     *
     * @param topIndex 默认选中的哪个一级类 0：正租 1：合租 2：别墅 3：商铺 4：写字楼
     */
    public static void open(Context context, int topIndex) {
        // The index is read back in onCreateSupport as the category to preselect, from 0 for whole
        // rental to 4 for office.
        Intent intent = new Intent(context, RentalDemandActivity.class);
        intent.putExtra("index", topIndex);
        context.startActivity(intent);
    }

    /**
     * 打开出租房需求Activity
     *
     * @param demand  需求Demand对象，里面会有默认属性和值
     */
    public static void open(Context context, Demand demand) {
        // The demand goes through the shared temporary memory store rather than as an extra;
        // onCreateSupport fetches it with the same "demand" key.
        Intent intent = new Intent(context, RentalDemandActivity.class);
        MainData maindata = (MainData) MainData.getInstance();
        maindata.getTmpMemoryData().putIntentObject(intent, "demand", demand);
        context.startActivity(intent);
    }

    /**
     * 设置默认的位置显示
     */
    private void setLocationDefaultValue(TextView text) {
        // A district is shown only when it has a name and its id is not "0". A subway line checked
        // next overwrites the text, so when both are set the line-and-station text wins.
        if (!EmptyUtil.isEmpty(mBuyHouse.dName) && (!"0".equals(mBuyHouse.dNameId))) {
            text.setText(mBuyHouse.dName + "-" + mBuyHouse.businessName);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.subwayLineName) && (!"0".equals(mBuyHouse.subwayLineId))) {
            text.setText(mBuyHouse.subwayLineName + "-" + mBuyHouse.trafficName);
        }
    }

    /**
     * 显示位置选择对话框
     */
    private void setLocationListener() {
        // One dialog helper is kept. Each show builds a fresh FreeDialog, but the type and wheel
        // lists held in PositionDialog survive between shows.
        if (mPositionDialog == null) {
            mPositionDialog = new PositionDialog();
        }
        mPositionDialog.show();
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        // Validates the phone, locks the button text, starts the countdown, and sends the request
        // with send type "CODE_FAST_LOGIN". fastLogin later posts the code the user types.
        String username = mContactPhoneEdit.getText().toString();
        if (EmptyUtil.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!RegexUtil.isChineseMobilePhoneNumber(username)) {
            Toast.makeText(this, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the text view is disabled here, while the countdown's restart disables the outer
        // button; the countdown re-enables both when it ends.
        mChangePhoneBtnText.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        // Building the availability object writes its new token into mGetSmsCodeTag, so the result
        // of any earlier request counts as unavailable.
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(username);
        api.setSendType("CODE_FAST_LOGIN");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * 当前房源类型对应的位置文本框
     */
    public TextView getPositionView() {
        // Returns the location text view of the current holder, casting by type. Anything that is
        // not one of the first three holders is cast to OfficeHolder.
        if (mObject instanceof ZhengZuHolder) {
            return ((ZhengZuHolder) mObject).mHouseLocation;
        } else if (mObject instanceof BieShuHolder) {
            return ((BieShuHolder) mObject).mHouseLocation;
        } else if (mObject instanceof ShopHolder) {
            return ((ShopHolder) mObject).mHouseLocation;
        } else {
            return ((OfficeHolder) mObject).mHouseLocation;
        }
    }

    /**
     * Holder for both the whole-rental and shared-rental layouts; the rental-mode group is used
     * only when the layout has it.
     */
    class ZhengZuHolder {
        public RadioGroupKYJ mHouseTypeRadioGroup;//:求租类型
        public RadioGroupKYJ mchuzuTypeRadioGroup;//:出租方式
        public View mChuzuTypeView;//:出租方式
        public TextView mHouseLocation;//:位置
        public RadioGroupKYJ mHuXingRadioGroup;//:户型
        public RadioGroupKYJ mMoneyRadioGroup;//:租金范围
        public RadioGroupKYJ mAddTimeRadioGroup;//:入住时间

        /**
         * Looks up the views, makes the location text open the position dialog, and applies any
         * pending mDemand defaults right away.
         */
        public ZhengZuHolder(View view) {
            mHouseTypeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.HouseTypeRadioGroup);
            mchuzuTypeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.chuzuTypeRadioGroup);
            mHouseLocation = (TextView) findViewByID(view, R.id.houseLocation);
            mHuXingRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.HuXingRadioGroup);
            mMoneyRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.MoneyRadioGroup);
            mAddTimeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.addTimeRadioGroup);
            mChuzuTypeView = findViewByID(view, R.id.chuzuTypeView);
            mHouseLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocationListener();
                }
            });
            setDefaultValue();
        }

        /**
         * Applies the passed-in demand only once, then clears mDemand. The price default is built
         * as "min,max" to match the split in submitData, so priceMin 1000 and priceMax 2000 give
         * "1000,2000".
         */
        public void setDefaultValue() {
            if (mDemand != null) {
                mHouseTypeRadioGroup.setDefaultValue(mDemand.propertyType);
                if (mchuzuTypeRadioGroup != null) {
                    mchuzuTypeRadioGroup.setDefaultValue(mDemand.houseType);
                }
                mHuXingRadioGroup.setDefaultValue(mDemand.room);
                mMoneyRadioGroup.setDefaultValue(mDemand.priceMin + "," + mDemand.priceMax);
                mAddTimeRadioGroup.setDefaultValue(String.valueOf(mDemand.rentTime));
                setLocationDefaultValue(mHouseLocation);
                mDemand = null;
            }
        }
    }

    /**
     * 位置选择监听
     */
    public interface OnSelectedListener {
        /**
         * Called by the OK button when the location text goes from no-limit to a real choice;
         * cancelSelected is called for the opposite change.
         */
        void selected();

        void cancelSelected();

        void selected(String name);
    }

    /**
     * 选择位置Dialog
     */
    public class PositionDialog {
        private Context mContext;
        private SimpleDnameWheelView mSimpleWheelView1;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private SimpleDnameWheelView mSimpleWheelView2;
        /**
         * Districts behind the second wheel in region mode; initPosition and the OK button index
         * into it.
         */
        private List<AreaEntry> mAreaList = new ArrayList<AreaEntry>();
        /**
         * Subway lines behind the second wheel in subway mode.
         */
        private List<SubWayEntry> mSubwayLineList = new ArrayList<SubWayEntry>();
        /**
         * Names shown on the second wheel; this list is handed to the wheel adapter and then
         * changed in place.
         */
        private List<String> mList2 = new ArrayList<String>();
        /**
         * Names shown on the third wheel, changed in place just like mList2.
         */
        private List<String> mList3 = new ArrayList<String>();
        private FrameLayout mOkBtn;
        private SimpleDnameWheelView mSimpleWheelView3;
        private WheelView mWheelView3;
        private FrameLayout mCancelBtn;
        /**
         * Business areas of the selected district, indexed by the third wheel's position in region
         * mode.
         */
        private ArrayList<AreaEntry> mBusinessList = new ArrayList<AreaEntry>();
        /**
         * Stations of the selected line, indexed by the third wheel's position in subway mode.
         */
        private List<SubWayEntry> mSubwayStationList = new ArrayList<SubWayEntry>();
        private TextView mDialogTitleText;
        private FreeDialog mDialog;
        /**
         * The type name last scrolled to on the first wheel. The OK button and initPosition decide
         * between region and subway by comparing it with the string resources.
         */
        private String mCurrentType;
        /**
         * Type names in key order, computed once at construction and reused by every show.
         */
        private final List<String> mTypeList;
        private OnSelectedListener onSelectedListener;

        /**
         * TreeMap values come back in ascending key order, so the region entry (key 1) always
         * comes before subway (key 2).
         */
        private List<String> getListFromMap(TreeMap<Integer, String> treeMap) {
            List<String> lst = new ArrayList<String>();
            lst.addAll(treeMap.values());
            return lst;
        }

        /**
         * Region is always offered. Subway is added only when the selected city has at least one
         * line, so a city without lines gives a single-entry list.
         */
        private TreeMap<Integer, String> getLocationType() {
            TreeMap<Integer, String> locationType = new TreeMap<Integer, String>();
            locationType.put(1, getString(R.string.administrative_region));

            List<SubWayEntry> cityLines = mSubData.getLines(mData.getCitySelectedId());
            if (cityLines.size() > 0) {
                locationType.put(2, getString(R.string.subwayline));
            }
            return locationType;
        }

        public PositionDialog() {
            mContext = getContext();
            mTypeList = getListFromMap(getLocationType());
        }

        /**
         * Each call creates a new dialog whose onCreate runs initView. Touching outside closes it
         * without changing the location text.
         */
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
         * 显示第二层行政区域
         */
        public void showSimpleWheelViewArea(List<AreaEntry> list) {
            // Replaces the district list and its names. It then loads the businesses of the first
            // district, so the third wheel matches the second wheel's starting item.
            mAreaList.clear();
            mAreaList.addAll(list);
            mList2.clear();
            mList2.addAll(mAreaData.getNameList(list));
            mSimpleWheelView2.noteChangeData(mList2);
            if (list.size() > 0) {
                mPositionDialog.showSimpleWheelViewBusiness(mBusData.getBusByAid(list.get(0).i));
            }
        }

        /**
         * 地铁线路
         */
        public void showSimpleWheelViewSubwayLine(List<SubWayEntry> subwayLine) {
            // Replaces the line list and its names, then loads the first line's stations for the
            // third wheel.
            mSubwayLineList.clear();
            mSubwayLineList.addAll(subwayLine);
            mList2.clear();
            mList2.addAll(mSubData.getSubNameList(mSubwayLineList));
            mSimpleWheelView2.noteChangeData(mList2);
            if (subwayLine.size() > 0) {
                showSimpleWheelViewSubStation(mSubwayLineList.get(0).i);
            }
        }

        /**
         * 显示第三层商圈
         */
        public void showSimpleWheelViewBusiness(List<AreaEntry> list) {
            // Refills the third wheel with the business areas of the chosen district.
            mBusinessList.clear();
            mBusinessList.addAll(list);
            mList3.clear();
            mList3.addAll(mAreaData.getNameList(list));
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * 地铁站台
         */
        private void showSimpleWheelViewSubStation(int lid) {
            // Loads the stations of line id lid into both the entry list and the third wheel's
            // names.
            List<SubWayEntry> station = mSubData.getSubWays(lid);
            mSubwayStationList.clear();
            mSubwayStationList.addAll(station);
            mList3.clear();
            mList3.addAll(mSubData.getSubNameList(station));
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * Binds the wheels to the shared lists. Only the first two wheels get scroll listeners,
         * because a third-wheel change affects nothing until OK reads its current item.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);

            mSimpleWheelView1 = new SimpleDnameWheelView(mContext, mTypeList, mWheelView1, 0);
            mSimpleWheelView2 = new SimpleDnameWheelView(mContext, mList2, mWheelView2, 0);
            mSimpleWheelView3 = new SimpleDnameWheelView(mContext, mList3, mWheelView3, 0);

            mSimpleWheelView1.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(1));
            mSimpleWheelView2.setOnScrollerWheelViewListener(new OnScrollWheelViewListener(2));

            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("选择位置");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The result text depends on mCurrentType. A null or unrecognised type takes
                    // the subway branch, and with no lines loaded the result stays empty.
                    String showResult = "";
                    if (getString(R.string.no_limit).equals(mCurrentType)) {
                        showResult = getString(R.string.no_limit);
                    } else if (getString(R.string.administrative_region).equals(mCurrentType)) {
                        // The district comes from the second wheel's position. The business part
                        // is empty when the district has no business areas, which leaves a
                        // trailing separator handled below.
                        String areaName = mAreaList.get(mWheelView2.getCurrentItem()).n;
                        String n;
                        if (mBusinessList.size() > 0) {
                            n = mBusinessList.get(mWheelView3.getCurrentItem()).n;
                        } else {
                            n = "";
                        }
                        showResult = areaName + getString(R.string.separator) + (EmptyUtil.isEmpty(n) ? "" : n);
                    } else {
                        // The line and station are read by wheel position; the station list is
                        // expected to be loaded whenever lines are.
                        if (mSubwayLineList.size() > 0) {
                            String line = mSubwayLineList.get(mWheelView2.getCurrentItem()).n;
                            String station = mSubwayStationList.get(mWheelView3.getCurrentItem()).n;
                            showResult = line + getString(R.string.separator) + station;
                        }

                    }
                    // Listeners hear about the change into or out of no-limit by comparing the old
                    // text with the new result.
                    if (getPositionView().getText().toString().equals(getString(R.string.no_limit))
                            && !showResult.equals(getString(R.string.no_limit))) {
                        if (onSelectedListener != null) {
                            onSelectedListener.selected();
                        }
                    } else if (!getPositionView().getText().toString().equals(getString(R.string.no_limit))
                            && showResult.equals(getString(R.string.no_limit))) {
                        if (onSelectedListener != null) {
                            onSelectedListener.cancelSelected();
                        }
                    }
                    // A trailing separator gets no-limit appended, so a district without a
                    // business reads as district, separator, no-limit; initPosition then skips
                    // that second part.
                    if (showResult.endsWith(getString(R.string.separator))) {
                        getPositionView().setText(showResult + getString(R.string.no_limit));
                    } else {
                        getPositionView().setText(showResult);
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

        public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
            this.onSelectedListener = onSelectedListener;
        }

        /**
         * The type passed in tells which wheel the listener watches: 1 for the type wheel, 2 for
         * the second wheel.
         */
        public class OnScrollWheelViewListener implements SimpleDnameWheelView.OnScrollerWheelViewListener {
            private int mType;

            public OnScrollWheelViewListener(int type) {
                mType = type;
            }
            @Override
            public void OnScrolled(String name) {
                switch (mType) {
                    case 1:
                        // Changing the type clears both lower wheels before loading the city's
                        // districts or lines, so no entries from the other mode remain.
                        mCurrentType = name;
                        clearSecondAndThreeLevel();
                        if (getLocationType().get(1).equals(name)) {
                            List<AreaEntry> areas = mAreaData.getAreasByCid(mData.getCitySelectedId());
                            showSimpleWheelViewArea(areas);
                        } else if (getLocationType().get(2).equals(name)) {
                            List<SubWayEntry> cityLines = mSubData.getLines(mData.getCitySelectedId());
                            showSimpleWheelViewSubwayLine(cityLines);
                        }
                        break;
                    case 2:
                        clearThreeLevel();
                        // A second-wheel change reloads the third level by finding the scrolled
                        // name in the current list; a name that is not found leaves the third
                        // wheel empty after the clear.
                        if (getLocationType().get(1).equals(mCurrentType)) {
                            AreaEntry entry = mAreaData.getAreaEntryByName(mAreaList, name);
                            if (entry != null) {
                                mPositionDialog.showSimpleWheelViewBusiness(mBusData.getBusByAid(entry.i));
                            }
                        } else if (getLocationType().get(2).equals(mCurrentType)) {
                            SubWayEntry entry = mSubData.getSubwayByName(mSubwayLineList, name);
                            if (entry != null) {
                                showSimpleWheelViewSubStation(entry.i);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Empties both third-level lists and pushes the empty name list to the third wheel.
         */
        private void clearThreeLevel() {
            mSubwayStationList.clear();
            mBusinessList.clear();
            mList3.clear();
            mSimpleWheelView3.noteChangeData(mList3);
        }

        /**
         * Empties every second- and third-level list and refreshes both wheels, so the OK handler
         * never indexes into entries from the previous mode.
         */
        private void clearSecondAndThreeLevel() {
            mList2.clear();
            mSubwayLineList.clear();
            mAreaList.clear();

            mList3.clear();
            mSubwayStationList.clear();
            mBusinessList.clear();

            mSimpleWheelView2.noteChangeData(mList2);

            mSimpleWheelView3.noteChangeData(mList3);
        }
    }

    /**
     * Holder for the villa form: floors, listing type, location, layout and price.
     */
    class BieShuHolder {
        public RadioGroupKYJ mCengNumRadioGroup;//: 层数
        public RadioGroupKYJ mTeseRadioGroup;//: 房源类型type
        public TextView mHouseLocation;//:位置
        public RadioGroupKYJ mHuXingRadioGroup;//:户型
        public RadioGroupKYJ mMoneyRadioGroup;//:租金范围

        /**
         * Same pattern as ZhengZuHolder: look up the views, open the position dialog on a location
         * tap, and apply any pending mDemand once.
         */
        public BieShuHolder(View view) {
            mCengNumRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.CengNumRadioGroup);
            mTeseRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.TeseRadioGroup);
            mHouseLocation = (TextView) findViewByID(view, R.id.houseLocation);
            mHuXingRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.HuXingRadioGroup);
            mMoneyRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.MoneyRadioGroup);
            mHouseLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocationListener();
                }
            });
            setDefaultValue();
        }

        /**
         * The price default is the "min,max" pair that submitData splits again; mDemand is cleared
         * so it is applied only once.
         */
        public void setDefaultValue() {
            if (mDemand != null) {
                mHuXingRadioGroup.setDefaultValue(mDemand.room);
                mMoneyRadioGroup.setDefaultValue(mDemand.priceMin + "," + mDemand.priceMax);
                mCengNumRadioGroup.setDefaultValue(mDemand.floor);
                mTeseRadioGroup.setDefaultValue(mDemand.houseType);
                setLocationDefaultValue(mHouseLocation);
                mDemand = null;
            }
        }
    }

    /**
     * Holder for the shop form: shop type, location, area and price.
     */
    class ShopHolder {
        public RadioGroupKYJ mShopTypeRadioGroup;//: 商铺类型type
        public TextView mHouseLocation;//:位置
        public RadioGroupKYJ mSizeRadioGroup;//:面积
        public RadioGroupKYJ mMoneyRadioGroup;//:租金范围

        public ShopHolder(View view) {
            mShopTypeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.ShopTypeRadioGroup);
            mHouseLocation = (TextView) findViewByID(view, R.id.houseLocation);
            mSizeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.SizeRadioGroup);
            mMoneyRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.MoneyRadioGroup);
            mHouseLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocationListener();
                }
            });
            setDefaultValue();
        }

        /**
         * Area and price defaults are both built as "min,max" pairs, for example areaMin 50 and
         * areaMax 100 give "50,100"; mDemand is then cleared.
         */
        public void setDefaultValue() {
            if (mDemand != null) {
                mMoneyRadioGroup.setDefaultValue(mDemand.priceMin + "," + mDemand.priceMax);
                mSizeRadioGroup.setDefaultValue(mDemand.areaMin + "," + mDemand.areaMax);
                mShopTypeRadioGroup.setDefaultValue(mDemand.houseType);
                setLocationDefaultValue(mHouseLocation);
                mDemand = null;
            }
        }
    }

    /**
     * Holder for the office form: office type, location, area, price and whether a company can be
     * registered.
     */
    class OfficeHolder {
        public RadioGroupKYJ mOfficeTypeRadioGroup;//: 写字楼类型type
        public TextView mHouseLocation;//:位置
        public RadioGroupKYJ mSizeRadioGroup;//:面积
        public RadioGroupKYJ mMoneyRadioGroup;//:租金范围
        public RadioGroupKYJ mRegistTypeGroup;//:是否可注册公司

        public OfficeHolder(View view) {
            mOfficeTypeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.OfficeTypeRadioGroup);
            mHouseLocation = (TextView) findViewByID(view, R.id.houseLocation);
            mSizeRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.SizeRadioGroup);
            mMoneyRadioGroup = (RadioGroupKYJ) findViewByID(view, R.id.MoneyRadioGroup);
            mRegistTypeGroup = (RadioGroupKYJ) findViewByID(view, R.id.registTypeGroup);
            mHouseLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocationListener();
                }
            });
            setDefaultValue();
        }

        /**
         * Like the shop holder, and it also restores the company-registration choice from
         * useForOffice before clearing mDemand.
         */
        public void setDefaultValue() {
            if (mDemand != null) {
                mMoneyRadioGroup.setDefaultValue(mDemand.priceMin + "," + mDemand.priceMax);
                mSizeRadioGroup.setDefaultValue(mDemand.areaMin + "," + mDemand.areaMax);
                mOfficeTypeRadioGroup.setDefaultValue(mDemand.houseType);
                mRegistTypeGroup.setDefaultValue(mDemand.useForOffice);
                setLocationDefaultValue(mHouseLocation);
                mDemand = null;
            }
        }

    }




    /**
     * 获取验证码按钮倒计时
     */
    private class GetSmsCodeTextCounter implements Runnable {

        private long mStartTime;
        /**
         * Countdown length of 1000 * 60 * 3 = 180000 ms, which is the 180 seconds shown in the
         * first label.
         */
        private final long mMaxTime = 1000L * 60 * 3;

        /**
         * Records the start time, disables the outer button, shows the full 180-second label, and
         * schedules the first tick one second later on the activity's UI handler.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mChangePhoneBtn.setEnabled(false);
            String text = "(180秒)重新获取";
            mChangePhoneBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000L);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + RentalDemandActivity.this);
            // The remaining seconds are (180000 - elapsed) / 1000 with integer division, so 1500
            // ms elapsed shows 178. Each tick reposts itself until 180000 ms have passed; then
            // both views are re-enabled and the label changes to the retry text.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                String text;
                text = "(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取";
                mChangePhoneBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000L);
            } else {
                mChangePhoneBtn.setEnabled(true);
                mChangePhoneBtnText.setEnabled(true);
                mChangePhoneBtnText.setText("重新获取");
            }
        }
    }

    /**
     * 获取短信校验码Api Callback
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        /**
         * A weak reference, so a pending request does not keep a closed activity alive.
         */
        private WeakObject<RentalDemandActivity> mActivity;

        public GetSmsCodeApiCallback(RentalDemandActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RentalDemandActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        /**
         * Only failures give feedback: status -501 has its own resource message, an exception
         * shows the exception text, and anything else shows the failure text. Nothing is shown
         * once the activity is gone.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalDemandActivity activity = getUpdatePhoneNumberActivity();
            if (activity != null) {
                if (result == null || result.getStatusCode() != 0) {
                    if (result != null && result.getStatusCode() == -501) {
                        Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
                    } else if (exception != null) {
                        Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Each instance makes a fresh token and stores it in the activity. isAvailable is true only
     * while the base check passes and that token is still the activity's current one, so after two
     * taps only the second request counts.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {

        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(RentalDemandActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                RentalDemandActivity activity = (RentalDemandActivity) getObject();
                if (activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag) {
                    available = true;
                }
            }
            return available;
        }
    }

    /**
     * Drives the recent-demand list under the form: the loading layout, pull-to-refresh and the
     * adapter, with every load going through SearchOptions.
     */
    private class RentMoneyHouseLoadData implements SwipeRefreshLayout.OnRefreshListener {
        public DataAdapter mAdapter;
        private RentalDemandActivity context;
        private final LoadingLayout mLoadingLayout;
        private SearchOptions mSearchOptions;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public RentMoneyHouseLoadData(RentalDemandActivity context) {
            this.context = context;
            mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
            // The retry button on the loading layout runs the same load as a pull-to-refresh.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });
            mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            // Registers this object as the refresh listener, so a pull-to-refresh calls onRefresh
            // and loads again.
            context.mSwipeRefresh.setOnRefreshListener(this);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
            // The list is given DataAdapter directly; the swipe adapter wraps it and is called
            // from getView.
            mAdapter = new DataAdapter(context, mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            mSearchOptions.loadData();
        }

        /**
         * Stops the refresh spinner, then fills the list. A non-null page replaces the rows, and
         * an empty page still counts as success with no rows. A null page shows the failed status,
         * and an exception while filling clears the rows and shows the failed status.
         */
        public void onApiEnd(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            context.mSwipeRefresh.setRefreshing(false);
            ensureRefreshTipHiding();

            Page<DemandNew> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    mAdapter.clear();
                    if (page.list.size() > 0) {
                        mAdapter.addAll(page.list);
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } catch (Exception e) {
                mAdapter.clear();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                e.printStackTrace();
            }

        }

        private void ensureRefreshTipHiding() {
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadData();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float diff, float max) {

        }


        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
            /**
             * Each load needs a new loader because a loader runs only once. Creating it also makes
             * it the newest, so results of any earlier loader are dropped.
             */
            private synchronized void loadData() {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                ListContentLoader loader = new ListContentLoader(this, context);
                loader.load();
            }

            @Override
            public void onHouseListLoadShowLoading(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onHouseListLoadShowProgress(ApiResponse<Page<DemandNew>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
                if (exception != null) {
                    exception.printStackTrace();
                }
            }

            /**
             * Forwards the final result to onApiEnd after printing any exception.
             */
            @Override
            public void onHouseListLoadShowEnd(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from) {
                if (exception != null) {
                    exception.printStackTrace();
                }
                onApiEnd(result, exception, from);
            }
        }

        /**
         * Adapter for the recent-demand rows; rows are drawn by getTypeHouseItemView.
         */
        private class DataAdapter extends ArrayAdapterSupport<Object> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context activity, SwipeAdapter<Adapter> swipeAdapter) {
                super(activity, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter is called for its side effects; the row shown is always the
                // one built below.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }

            /**
             * Reuses convertView when given. The ViewHolder is stored as a tag keyed by
             * R.id.tvInvestInfo, and that same key reads it back.
             */
            public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
                DemandNew item = (DemandNew) getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.rental_demand_item_record, parent, false);
                    holder = new ViewHolder();
                    holder.headImg = (ImageView) findViewByID(convertView, R.id.headImg);
                    holder.tvAddTime = (TextView) findViewByID(convertView, R.id.tvAddTime);
                    holder.tvUserName = (TextView) findViewByID(convertView, R.id.tvUserName);
                    holder.tvInvestInfo = (TextView) findViewByID(convertView, R.id.tvInvestInfo);
                    convertView.setTag(R.id.tvInvestInfo, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.tvInvestInfo);
                }
                updateView(item, holder);
                return convertView;
            }

            private void updateView(DemandNew item, ViewHolder holder) {
                // The corner radius is half the pixel size of 53dp, so the head image is drawn
                // round.
                int rx = DimenUtil.dp2px(53)/2;
                int ry = rx;
                ImageLoader.display(item.logoUrl, holder.headImg, -1, -1, rx, ry, null, new HeadViewDisplayer<>(RentalDemandActivity.this, R.drawable.user_logo), null);
                // createTime is parsed as epoch milliseconds; a value that is not numeric throws
                // NumberFormatException.
                holder.tvAddTime.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
                holder.tvUserName.setText(OneMoneyUtil.getPatternName(item.mobile));
                // The summary starts with the city. Then comes either district and business area,
                // or station and line when trafficName is set. Property type, price and layout
                // follow, and every comma-prefixed no-limit segment is removed at the end.
                String strInfo = "求租:" + item.cityName;
                if (EmptyUtil.isEmpty(item.trafficName)) {
                    if (!EmptyUtil.isEmpty(item.districtName)) {
                        strInfo += "," + item.districtName;
                    }
                    if (!EmptyUtil.isEmpty(item.businessAreaName)) {
                        strInfo += "," + item.businessAreaName;
                    }
                } else {
                    if (!EmptyUtil.isEmpty(item.subwayStationName)) {
                        strInfo += "," + item.subwayStationName;
                    }
                    if (!EmptyUtil.isEmpty(item.trafficName)) {
                        strInfo += "," + item.trafficName;
                    }
                }
                strInfo += "," + ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType));
                strInfo += "," + item.getPriceStr();
                strInfo += "," + item.getHuXingStr();
                holder.tvInvestInfo.setText(strInfo.replace(",不限", ""));
            }

            class ViewHolder {
                ImageView headImg;
                TextView tvAddTime;
                TextView tvUserName;
                TextView tvInvestInfo;
            }

        }

        /**
         * Load-more does nothing, so the list shows only the rows from the single loaded page.
         */
        private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
            @Override
            public void onLoadMore() {

            }

        }

    }

    /**
     * 需求列表数据加载
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<DemandNew>> implements Available {

        /**
         * Static and shared by every loader. The newest constructor overwrites it, and isAvailable
         * compares against it to ignore the results of older loaders.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private boolean mHasExecute;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<RentalDemandActivity> mActivityRef;

        public ListContentLoader(OnHouseListLoadListener listener, RentalDemandActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<RentalDemandActivity>(activity);
        }

        /**
         * Available only while this is the newest loader, the activity is still reachable and
         * available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                RentalDemandActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    if (mListenerRef.get() != null) {
                        available = true;
                    }
                }
            }
            return available;
        }

        /**
         * A loader runs once; a second call throws IllegalAccessError. The request asks
         * DemandNewApi for start "1" with rows "3".
         */
        public void load() {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            DemandNewApi api = new DemandNewApi(this);
            api.setStart("1");
            api.setRows("3");
            api.execute(this);
        }

        /**
         * The callbacks below forward to the listener only while its weak reference still holds
         * it.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<DemandNew>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(result, exception, from);
            }
        }

        /**
         * 需求列表加载监听器
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(ApiResponse<Page<DemandNew>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(ApiResponse<Page<DemandNew>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }


    /**
     * Reports the user's demand count back to the activity. Only an OK result with a result entity
     * reaches onCheckCallback, so any failure leaves canRentDemand as it was.
     */
    private static class CheckUserRentCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private final WeakObject<RentalDemandActivity> mRef;

        public CheckUserRentCallback(RentalDemandActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if ((result != null) && result.isOk()) {
                ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                if (entity != null && entity.result != null) {
                    String resultCode = entity.result.result;
                    // The weak reference is read twice; a null at either read skips the call.
                    if (mRef != null && mRef.get() != null) {
                        mRef.get().onCheckCallback(resultCode);
                    }
                }
            }
        }
    }
}
