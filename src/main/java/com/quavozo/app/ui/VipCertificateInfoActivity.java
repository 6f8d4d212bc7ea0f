/*
 * Collects a recipient name, mobile number, province/city/area and street address, then submits
 * them together with certificate ids passed in the "ids" intent extra. On create, the screen
 * prefills the mobile number from the logged-in user and starts OnlineLoader, which fetches saved
 * addresses and, when one exists, fills the form and the province, scity and area entries from the
 * first. AreaDialog lets the user pick province, city and area on three linked wheels and writes
 * both the "province-city-area" text and the chosen entries back to the activity. The OK button
 * validates the fields in order, then submitDataLoader shows a modal dialog, sends KaiDiInfoApi
 * and on success sets RESULT_OK and finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetAddressCertificateApi;
import com.quavozo.app.api.impl.KaiDiInfoApi;
import com.quavozo.app.api.impl.entity.AddressEntry;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

/**
 * Both loaders are static nested classes that hold the activity only through a WeakReference, so
 * each callback fetches the activity again and skips its work when it is gone instead of touching
 * views of a destroyed screen.
 */
public class VipCertificateInfoActivity extends SupportActivity {
    /**
     * Shared singleton cast to MainData; here it supplies the logged-in user (for user id and
     * mobile) and the currently selected city id used to seed AreaDialog.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private AreaData mAreaData;  //地区选择数据管理

    private LoadingLayout mLoadingLayout;
    private EditText mTrueName;
    private EditText mMobileNum;
    private EditText mAddress;
    private TextView mSelectCity;
    private TextView tip;
    /**
     * Shared state written by AreaDialog's OK button and by OnlineLoader, and read only by
     * submitDataLoader; any of them may still be null at submit time, in which case its id and
     * name are simply not set on the request.
     */
    private AreaEntry province, scity, area;
    /**
     * Inner (non-static) class instance, so it reads mAreaData, mData and mSelectCity and assigns
     * province, scity and area directly.
     */
    private AreaDialog mAreaDialog;   //地区选择对话框
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_certificate_info);
        // Must run before initView, because initView constructs AreaDialog and its constructor
        // reads mAreaData.
        mAreaData = new AreaData(this);//初始化地区数据

        SupportBar mSupportBar=new SupportBar(this);
        mSupportBar.getTitle().setText("填写信息");


        initView();

        // When the "diamon" extra is true the tip text is replaced by another string resource;
        // otherwise the layout's own text stays.
        boolean booleanExtra = getIntent().getBooleanExtra("diamon", false);
        if(booleanExtra){
            tip.setText(getResources().getString(R.string.vip_certificate_info1));
        }
        // Started after initView because OnlineLoader writes into the views and the LoadingLayout
        // that initView looks up.
        new OnlineLoader(this).execute();
    }

    private void initView(){
        tip = findViewByID(R.id.tip);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        // Retry builds a fresh OnlineLoader rather than reusing one, since execute on an instance
        // that is still marked loading throws, and one that succeeded returns without doing
        // anything.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                new OnlineLoader(VipCertificateInfoActivity.this).execute();
            }
        });
        mTrueName = findViewByID(R.id.trueName);
        mMobileNum = findViewByID(R.id.mobileNum);
        mAddress = findViewByID(R.id.address);
        mSelectCity = findViewByID(R.id.selectCity);
        mSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog.show();
            }
        });
        View mbtn_OK = findViewByID(R.id.btn_OK);
        mbtn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSubmit();
            }
        });
        mAreaDialog = new AreaDialog();  //地区选择器初始化。
        // Default only: OnlineLoader overwrites this with the saved address's mobile when a saved
        // address exists.
        mMobileNum.setText(mData.getUserData().getLoginUser(true).mobile);
        mTrueName.requestFocus();
        // Puts the cursor at the end of the name text so typing appends.
        mTrueName.setSelection(mTrueName.getText().toString().length());
    }

    /**
     * Checks run in a fixed order and only the first failure is reported, e.g. an empty name plus
     * an invalid phone shows just the name message. The city check looks only at the label text,
     * which is set either by the area dialog's OK button or by OnlineLoader; the address is
     * checked last even though it appears earlier in the form.
     */
    private void initSubmit(){
        String trueName = mTrueName.getText().toString();
        String mobileNum = mMobileNum.getText().toString();
        String address = mAddress.getText().toString();
        String selectCity = mSelectCity.getText().toString();
        if(EmptyUtil.isEmpty(trueName)){
            ToastUtil.show("姓名不能为空",Toast.LENGTH_SHORT);
        }else if(EmptyUtil.isEmpty(mobileNum)){
            ToastUtil.show("手机号不能为空",Toast.LENGTH_SHORT);
        }else if(!RegexUtil.isChineseMobilePhoneNumber(mobileNum)){
            ToastUtil.show("请输入正确的手机号",Toast.LENGTH_SHORT);
        }else if(EmptyUtil.isEmpty(selectCity)){
            ToastUtil.show("请选择城市",Toast.LENGTH_SHORT);
        }else if(EmptyUtil.isEmpty(address)){
            ToastUtil.show("地址不能为空",Toast.LENGTH_SHORT);
        }else{
            // A new loader per click; the field values are read later in startAssestApi, at the
            // moment the request is built.
            new submitDataLoader(this).execute();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when an activity started with REQUEST_CODE_SELECT_TRUE reports
        // RESULT_OK.
        if(requestCode == REQUEST_CODE_SELECT_TRUE  && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
    private static final int REQUEST_CODE_SELECT_TRUE = 0x1;
    /**
     * One-shot submit with a modal progress dialog: execute marks the loader as loading, load
     * shows the dialog, the dialog's onCreate fires the request, and notifyLoadEnd clears the
     * loading flag and drops the dialog references. A network error keeps the dialog open with a
     * retry button instead of ending the load.
     */
    private static class submitDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<VipCertificateInfoActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        /**
         * Non-null only between load and notifyLoadEnd; isAvailable reports false once it is
         * cleared.
         */
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private ArrayList<String> ids;

        public submitDataLoader(VipCertificateInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<VipCertificateInfoActivity>(supportActivity);
            // Captured once at construction; may be null when the extra is absent and is passed to
            // setCertIds as is.
            ids = supportActivity.getIntent().getStringArrayListExtra("ids");
        }

        private VipCertificateInfoActivity getCertificateInfoActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flag check and set are done under the lock so two calls cannot both start; a second
         * call while loading throws, a call after a successful end returns quietly, and a call
         * after a failed end (cancel) starts again.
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
         * Calling this when no load is running throws, so each started load must end through
         * exactly one path: the cancel listener or the non-network branch of onShowEnd. The dialog
         * is captured and the fields cleared under the lock, and it is dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dlg;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dlg = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // The cancel path may already have closed the dialog, hence the isShowing check.
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        private void load() {
            // The request is started from onCreate rather than here because startAssestApi and the
            // callbacks need mDialogText and mDialogBtnRetry, which exist only once the dialog's
            // views are created; startAssestApi dereferences mDialogBtnRetry without a null check.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView textView = findViewByID(R.id.text);
                    textView.setText("提示");
                    TextView title = findViewByID(R.id.title);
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
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back and outside touches cannot close the dialog; the only way out besides success
            // is the Cancel button, whose cancel() reaches the listener below and ends the load as
            // failed.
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
         * Used for both the first send and every retry; it hides the retry button and reads the
         * form fields as they are right now. Each area level is optional, so a null entry just
         * leaves its id and name unset.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            VipCertificateInfoActivity selectCertificateActivity = getCertificateInfoActivity();
            if (selectCertificateActivity != null) {
                KaiDiInfoApi api = new KaiDiInfoApi(this);
                api.setUserId(selectCertificateActivity.mData.getUserData().getLoginUser(false).userId);
                api.setDetailAddress(selectCertificateActivity.mAddress.getText().toString());//具体地址
                api.setMobile(selectCertificateActivity.mMobileNum.getText().toString());
                api.setRealName(selectCertificateActivity.mTrueName.getText().toString());
                if(selectCertificateActivity.province != null){
                    api.setProvinceId(selectCertificateActivity.province.getStrId());
                    api.setProvinceName(selectCertificateActivity.province.n);
                }
                if(selectCertificateActivity.area != null){
                    api.setAreaId(selectCertificateActivity.area.getStrId());
                    api.setAreaName(selectCertificateActivity.area.n);
                }
                api.setCertIds(ids);
                if(selectCertificateActivity.scity != null){
                    api.setCityId(selectCertificateActivity.scity.getStrId());
                    api.setCityName(selectCertificateActivity.scity.n);
                }
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            VipCertificateInfoActivity activity = mActivityRef.get();
            // Also false once notifyLoadEnd has nulled mDialog, so the loader counts as
            // unavailable after its load ends.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(
                ApiResponse<SimpleResult> response,
                Exception e, SocketApiResponse.SARespFrom respFrom) {
            // Network failures leave the load running: the dialog shows an error text and the
            // retry button, and notifyLoadEnd is not called until retry succeeds or the user
            // cancels.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                VipCertificateInfoActivity activity = getCertificateInfoActivity();
                if (activity != null) {
                    // Success requires both an OK response and a non-null entity; it shows a long
                    // thank-you toast, returns RESULT_OK to the caller and finishes this screen.
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<SimpleResult> entity = response.getEntity();
                        if (entity != null) {
                            Toast.makeText(activity,"尊敬的用户，安居网的工作人员会尽快将您需要的相关证件，邮寄到您指定的地点，感谢您对安居网的支持！",Toast.LENGTH_LONG).show();//成功代码
                            Intent intent = new Intent(); //返回结果并关闭当前界面
                            activity.setResult(Activity.RESULT_OK,intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity,"提交信息失败！",Toast.LENGTH_SHORT).show();//失败代码
                        }
                    } else {
                        Toast.makeText(activity,"提交信息失败！",Toast.LENGTH_SHORT).show();//失败代码
                    }
                    // Success is judged only by the absence of an exception, so a rejected
                    // response still ends with mIsLoadSuccess true; each click builds a new
                    // loader, so this flag never blocks a later submit.
                    notifyLoadEnd((e == null));
                }
            }
        }

        @Override
        protected void onShowLoading(
                ApiResponse<SimpleResult> response,
                Exception e, SocketApiResponse.SARespFrom respFrom) {
            // Resets the dialog text to the "submitting" message when the request starts.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(
                ApiResponse<SimpleResult> response,
                ProgressInfo progressInfo,
                Exception e, SocketApiResponse.SARespFrom respFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percentage changes the text, e.g. 45 appends "45%"; 0 keeps the
                // previous message.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在提交信息..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }  //提交提供的地址证件的目的地



    //请求地址和证件信息
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<List<AddressEntry>> implements Available {
        /**
         * Same loading guard as submitDataLoader, but the LoadingLayout gives the feedback instead
         * of a dialog.
         */
        private WeakReference<VipCertificateInfoActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(VipCertificateInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<VipCertificateInfoActivity>(supportActivity);

        }

        private VipCertificateInfoActivity getSelectCertificateActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }


        /**
         * A started load is never marked finished in the shown callbacks, so every retry uses a
         * new instance (see the retry listener).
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
            startAssestApi();
        }
        private void notifyLoadEnd(boolean success) {
            VipCertificateInfoActivity selectCertificateActivity = getSelectCertificateActivity();
        }

        /**
         * Sends only the logged-in user's id; when the activity is already gone no request is
         * made.
         */
        private void startAssestApi() {
            VipCertificateInfoActivity selectCertificateActivity = getSelectCertificateActivity();
            if (selectCertificateActivity != null) {
                GetAddressCertificateApi api = new GetAddressCertificateApi(this);
                User user = selectCertificateActivity.mData.getUserData().getLoginUser(false);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            VipCertificateInfoActivity activity = mActivityRef.get();
            // Unlike submitDataLoader there is no dialog to check, only the activity's own
            // availability.
            return (activity != null && activity.isAvailable());
        }

        @Override
        protected void onShowEnd(ApiResponse<List<AddressEntry>> response, Exception e, SocketApiResponse.SARespFrom respFrom) {
            VipCertificateInfoActivity selectCertificateActivity = getSelectCertificateActivity();
            if (selectCertificateActivity != null) {
                // A network error shows a toast and switches the LoadingLayout to failed, which
                // exposes its retry listener.
                if(ExceptionUtil.isNetworkException(e)){
                    ToastUtil.show("网络错误，提示重试",Toast.LENGTH_SHORT);
                    selectCertificateActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }else{
                    // Starts empty so that any non-zero status, missing entity or missing result
                    // falls through to the success state with the form left as prefilled.
                    List<AddressEntry> list = new ArrayList<AddressEntry>();
                    if(response != null && response.getStatusCode() == 0
                            && response.getEntity() != null && response.getEntity().result != null){
                        // result is used only when the entity and its result are both present.
                        list = response.getEntity().result;
                    }
                    if(list.size() > 0){
                        AddressEntry addressEntry = list.get(0);
                        selectCertificateActivity.mTrueName.setText(addressEntry.realName);
                        selectCertificateActivity.mMobileNum.setText(addressEntry.mobile);
                        selectCertificateActivity.mAddress.setText(addressEntry.detailAddress);
                        // Same "province-city-area" format that AreaDialog.show splits on "-" to
                        // restore the wheels, e.g. "P-C-A" gives three parts.
                        selectCertificateActivity.mSelectCity.setText(addressEntry.provinceName + "-" + addressEntry.cityName + "-" + addressEntry.areaName);
                        selectCertificateActivity.mTrueName.setSelection(selectCertificateActivity.mTrueName.getText().toString().length());
                        /*地址*/
                        selectCertificateActivity.area = new AreaEntry();
                        selectCertificateActivity.area.n = addressEntry.areaName;
                        selectCertificateActivity.area.setId(addressEntry.areaId);
                        selectCertificateActivity.scity = new AreaEntry();
                        selectCertificateActivity.scity.n = addressEntry.cityName;
                        selectCertificateActivity.scity.i = addressEntry.cityId;
                        selectCertificateActivity.province = new AreaEntry();
                        selectCertificateActivity.province.n = addressEntry.provinceName;
                        selectCertificateActivity.province.setId(addressEntry.provinceId);
                    }
                    // Reached for any non-network outcome, including an empty or failed response,
                    // so the form is always shown for manual entry.
                    selectCertificateActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
            }
        }
        @Override
        protected void onShowLoading(ApiResponse<List<AddressEntry>> response, Exception e, SocketApiResponse.SARespFrom respFrom) {
            VipCertificateInfoActivity selectCertificateActivity = getSelectCertificateActivity();
            if (selectCertificateActivity!= null) {
                // Switches the LoadingLayout to its loading state while the address request runs.
                selectCertificateActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }
        @Override
        protected void onShowProgress(ApiResponse<List<AddressEntry>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom respFrom) {
        }
    }

    /**
     * Three cascading wheels: mList1 holds provinces, mList2 the cities of the chosen province and
     * mList3 the areas of the chosen city; scrolling a wheel reloads the lists below it. index1 to
     * index3 keep the positions to restore the next time the dialog opens.
     */
    public class AreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {
        List<AreaEntry> mList1 = new ArrayList<>();
        List<AreaEntry> mList2 = new ArrayList<>();
        List<AreaEntry> mList3 = new ArrayList<>();
        List<AreaEntry> mList4 = new ArrayList<>();
        String defaultPid = "";
        Context mContext = getContext();
        WheelView mWheelView1, mWheelView2, mWheelView3, mWheelView4;
        FreeDialog mDialog;
        TextView mDialogTitleText;
        FrameLayout mOkBtn, mCancelBtn;


        /**
         * Provinces are always loaded; when a city is already selected in MainData its province's
         * cities and its own areas are loaded too, otherwise mList2 and mList3 stay empty until
         * the first scroll or show.
         */
        public AreaDialog() {

            mList1 = mAreaData.getProvices();  //第一个Wheel的数据,显示省份

            if (mData.getCitySelectedId() != null) {
                //根据城市ID得到省份的Id
                defaultPid = mAreaData.getProvicesId(mData.getCitySelectedId());
                mList2 = mAreaData.getCitysByPid(defaultPid);//得到这个省份ID中的所有城市
                mList3 = mAreaData.getAreasByCid(mData.getCitySelectedId());//得到这个城市的所有区域
            }
        }

        /**
         * Kept across show() calls and start at 0, so a reopened dialog starts from the last
         * restored positions.
         */
        private int index1 = 0;
        private int index2 = 0;
        private int index3 = 0;

        /**
         * Builds a new dialog on every call; its onCreate binds the views and then parses the
         * current label to restore the wheels. Example: "P-C-A" loads P's cities and C's areas and
         * sets index1, index2 and index3 to the positions of P, C and A; a label with only "P"
         * leaves mList3 and index2/index3 as they were.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    AreaDialog.this.initView();
                    //显示上一次选择的 省市区
                    String textm = mSelectCity.getText().toString();
                    if (!EmptyUtil.isEmpty(textm)) {
                        String[] split = textm.split("-");
                        if (split.length > 0) {
                            mList2 = mAreaData.getCitysByPname(split[0]);//得到这个省份名的所有城市
                            index1 = mAreaData.getIndex(split[0], mList1);//得到省份名字的所在索引
                        }
                        if (split.length > 1) {
                            mList3 = mAreaData.getAreasByCname(split[1]);
                            index2 = mAreaData.getIndex(split[1], mList2);
                        }
                        if (split.length > 2) {
                            index3 = mAreaData.getIndex(split[2], mList3);
                        }
                    }
                    // This AreaDialog is the province wheel's listener, so scrolling it runs
                    // OnScrolled below.
                    SimpleDnameWheelView simwheel1 = new SimpleDnameWheelView(AreaDialog.this.mContext, mAreaData.getNameList(mList1), mWheelView1);
                    simwheel1.setOnScrollerWheelViewListener(AreaDialog.this);
                    mWheelView1.setCurrentItem(index1);//选择之前选择的
                    // mAreaDialog is this same object, assigned in the activity's initView before
                    // the city label can be clicked.
                    mAreaDialog.showSimpleWheelView2(mList2);
                    mAreaDialog.showSimpleWheelView3(mList3);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * index2 is clamped to the new list, e.g. 5 with three cities becomes 2; an empty list
         * gives -1. Scrolling the city wheel reloads the area wheel by the city's name.
         */
        public void showSimpleWheelView2(List<AreaEntry> list) {
            mList2 = list;
            if (index2 > mList2.size() - 1)
                index2 = mList2.size() - 1;
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext,
                    mAreaData.getNameList(mList2), mWheelView2, index2);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {
                    mAreaDialog.showSimpleWheelView3(mAreaData.getAreasByCname(value));
                }
            });
        }

        /**
         * Unlike index2, index3 is not clamped here. The area wheel has an empty listener because
         * the area is read only when OK is pressed.
         */
        public void showSimpleWheelView3(List<AreaEntry> list) {
            mList3 = list;
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext,
                    mAreaData.getNameList(mList3), mWheelView3, index3);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {
                }
            });
        }


        /**
         * A province change reloads its cities, rebuilds the city wheel, then loads the areas of
         * the city the city wheel currently shows; with no cities the area wheel is cleared.
         */
        @Override
        public void OnScrolled(String value) {
            //省份选择完毕。
            mList2 = mAreaData.getCitysByPname(value);
            mAreaDialog.showSimpleWheelView2(mList2);
            if (mList2.size() > 0) {
                int id = mList2.get(0).i;
                mAreaDialog.showSimpleWheelView3(mAreaData.getAreasByCname(mList2.get(mWheelView2.getCurrentItem()).n));
            } else {
                mAreaDialog.showSimpleWheelView3(new ArrayList<AreaEntry>());
            }
        }


        /**
         * Looks up views inside mDialog, so it must run from that dialog's onCreate after its
         * content is set.
         */
        public void initView() {
            mWheelView1 = mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = mDialog.findViewByID(R.id.wheelView4);
            mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("区域选择");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "";
                    // The province always comes from wheel 1; city and area are added only when
                    // their lists are non-empty, so the label can be "P", "P-C" or "P-C-A", and
                    // with an empty list the earlier scity or area entry is kept.
                    AreaEntry e = mList1.get(mWheelView1.getCurrentItem());
                    text += e.n;
                    province = e;
                    int item2 = mWheelView2.getCurrentItem();
                    if (mList2.size() > 0) {
                        text += "-" + mList2.get(item2).n;
                        scity = mList2.get(item2);
                    }
                    int item3 = mWheelView3.getCurrentItem();
                    if (mList3.size() > 0) {
                        text += "-" + mList3.get(item3).n;
                        area = mList3.get(item3);
                    }
                    mSelectCity.setText(text);
                    mDialog.dismiss();
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without touching the label or the stored entries.
                    mDialog.dismiss();
                }
            });
        }
    }


}
