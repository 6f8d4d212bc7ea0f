/*
 * Collects a recipient name, mobile number, province-city-district choice and street address,
 * validates them, and submits them through KaiDiInfoApi together with the "ids" list from the
 * launching intent. AreaDialog writes the chosen AreaEntry objects into the activity's province,
 * scity and area fields, and writes a "province-city-district" string into mSelectCity. initSubmit
 * and the loader both read those fields later. Each OK press that passes validation creates a new
 * submitDataLoader. The loader shows a modal progress dialog, starts the request when that dialog
 * is created, offers a retry after network errors, and on an OK response returns RESULT_OK with
 * the built intent and finishes.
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
import com.quavozo.app.api.impl.KaiDiInfoApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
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
 * 填写邮寄信息（姓名、手机号、地区、详细地址）并提交
 */
public class VipCardSendInfoActivity extends SupportActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result for it closes this screen as
     * well.
     */
    private static final int REQUEST_CODE_SELECT_TRUE = 1;
    private AreaDialog mAreaDialog;
    private AreaData mAreaData;
    /**
     * Shared singleton that supplies the logged-in user and the stored selected city id used to
     * seed AreaDialog.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mSelectCity;
    private EditText mAddress, mMobileNum, mTrueName;
    private TextView tip;
    /**
     * Built only after validation passes and carries the VipCardSendInfo; the loader hands it back
     * as result data. It stays null until the first valid submit.
     */
    private Intent mSendInfo;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_card_send);
        mAreaData = new AreaData(this);
        SupportBar supportBar = new SupportBar(this);
        TextView textView = supportBar.getTitle();
        textView.setText("填写信息");
        // Must run before the tip branch below, because it is what binds the tip view.
        initView();
        // Defaults to false when the extra is absent, which selects the second tip string.
        boolean isMember = getIntent().getBooleanExtra("isMember", false);
        if (isMember) {
            tip.setText(getResources().getString(R.string.vip_card_send_info2));
        } else {
            tip.setText(getResources().getString(R.string.vip_card_send_info));
        }
    }

    private void initView() {
        mTrueName = (EditText) findViewByID(R.id.trueName);
        mMobileNum = (EditText) findViewByID(R.id.mobileNum);
        mAddress = (EditText) findViewByID(R.id.address);
        tip = (TextView) findViewByID(R.id.tip);
        mSelectCity = (TextView) findViewByID(R.id.selectCity);
        mSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAreaDialog is assigned later in this method, but a click can only arrive after
                // initView returns, so it is set by then.
                mAreaDialog.show();
            }
        });
        View btn = findViewByID(R.id.btn_OK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSubmit();
            }
        });
        mAreaDialog = new AreaDialog();
        // Pre-fills the mobile field from the logged-in user; the user can still edit it before
        // submitting.
        mMobileNum.setText(mData.getUserData().getLoginUser(true).mobile);
        mTrueName.requestFocus();
        // Puts the cursor after any text already in the name field.
        mTrueName.setSelection(mTrueName.getText().toString().length());
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast. For example,
     * an empty name combined with a bad mobile shows only the name message.
     */
    private void initSubmit() {
        String name = mTrueName.getText().toString();
        String mobile = mMobileNum.getText().toString();
        String address = mAddress.getText().toString();
        String city = mSelectCity.getText().toString();
        if (EmptyUtil.isEmpty(name)) {
            ToastUtil.show("姓名不能为空", 0);
        } else if (EmptyUtil.isEmpty(mobile)) {
            ToastUtil.show("手机号不能为空", 0);
        } else if (!RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            ToastUtil.show("请输入正确的手机号", 0);
        } else if (EmptyUtil.isEmpty(city)) {
            ToastUtil.show("请选择城市", 0);
        } else if (EmptyUtil.isEmpty(address)) {
            ToastUtil.show("地址不能为空", 0);
        } else {
            // The text fields are read again from the views. Region fields are filled only for
            // entries chosen in AreaDialog, and null entries leave the matching info fields unset.
            VipCardSendInfo info = new VipCardSendInfo();

            info.detailAddress = mAddress.getText().toString();
            info.mobile = mMobileNum.getText().toString();
            info.postedUserName = mTrueName.getText().toString();
            if (province != null) {
                info.provinceId = province.getStrId();
                info.provinceName = province.n;
            }
            if (area != null) {
                info.areaId = area.getStrId();
                info.areaName = area.n;
            }
            if (scity != null) {
                info.cityId = scity.getStrId();
                info.cityName = scity.n;
            }

            mSendInfo = new Intent();
            // The object is attached to mSendInfo through the shared temporary store under this
            // key. The intent reaches the caller only when the request succeeds.
            mData.getTmpMemoryData().putIntentObject(mSendInfo, "extra_vip_send_info", info);
            new submitDataLoader(this).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_TRUE) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    /**
     * Runs one submit request behind a modal dialog. It holds the activity weakly, so a finished
     * activity is not kept alive by a pending request.
     */
    private static class submitDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        /**
         * Both flags are read and written only inside synchronized(this). Loading is true from
         * execute until notifyLoadEnd, and a recorded success makes later execute calls return at
         * once.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<VipCardSendInfoActivity> mActivityRef;
        /**
         * Read once here and sent with every attempt, including retries.
         */
        private ArrayList<String> ids;

        private FreeDialog mDialog;

        /**
         * Set in the dialog's onCreate and cleared in notifyLoadEnd, so every callback null-checks
         * them before use.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public submitDataLoader(VipCardSendInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<VipCardSendInfoActivity>(supportActivity);
            ids = supportActivity.getIntent().getStringArrayListExtra("ids");
        }

        private VipCardSendInfoActivity getCertificateInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load is running throws instead of starting a duplicate request.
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
         * Only the first call after a load takes effect, and later calls return early. mDialog is
         * assigned in load before any path can end the load, so dialog is non-null here while
         * loading was true. Dismissal happens outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    return;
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
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("提示");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as a failure.
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // The request starts from the dialog's onCreate, so the text and retry
                    // references exist before any result callback reads them.
                    startAssestApi();
                }

            };
            // Back and outside touches cannot close the dialog; only the cancel button or a
            // finished request ends it.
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
         * Hides retry while a request is in flight. If the activity is gone, no request is sent
         * and the dialog stays as it is.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            VipCardSendInfoActivity activity = getCertificateInfoActivity();
            if (activity != null) {
                KaiDiInfoApi api = new KaiDiInfoApi(this);
                // Field values are taken from the live views at call time, so a retry sends
                // whatever the form holds then.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setDetailAddress(activity.mAddress.getText().toString());
                api.setMobile(activity.mMobileNum.getText().toString());
                api.setRealName(activity.mTrueName.getText().toString());
                if (activity.province != null) {
                    api.setProvinceId(activity.province.getStrId());
                    api.setProvinceName(activity.province.n);
                }
                if (activity.area != null) {
                    api.setAreaId(activity.area.getStrId());
                    api.setAreaName(activity.area.n);
                }
                api.setCertIds(ids);
                if (activity.scity != null) {
                    api.setCityId(activity.scity.getStrId());
                    api.setCityName(activity.scity.n);
                }
                api.execute(this);
            }
        }

        /**
         * Reports unavailable once the activity is gone or unavailable, or once notifyLoadEnd has
         * cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            VipCardSendInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network exception does not call notifyLoadEnd. Loading stays true and the dialog stays
         * up showing the retry button, which calls startAssestApi again.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            boolean success = true;
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                VipCardSendInfoActivity activity = getCertificateInfoActivity();
                if (activity != null) {
                    // Only a response that is OK and carries an entity counts as accepted; every
                    // other outcome shows the failure toast.
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<SimpleResult> entity = response.getEntity();
                        if (entity != null) {
                            Toast.makeText(activity,"尊敬的用户，安居网的工作人员会尽快将您需要的相关证件，邮寄到您指定的地点，感谢您对安居网的支持！", Toast.LENGTH_LONG).show();
                            // Returns mSendInfo to the caller before finishing.
                            activity.setResult(Activity.RESULT_OK, activity.mSendInfo);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    // success is never changed above, so the flag recorded is false exactly when
                    // an exception came back.
                    notifyLoadEnd(exception != null ? false : success);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                // A reading of 0 percent keeps the previous text, "正在提交信息...", unchanged.
                if (percent > 0) {
                    textView.setText("正在提交信息..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Selected region entries, written only by AreaDialog's OK button: province from the first
     * column, scity from the second, area from the third. They stay null until that button is
     * pressed.
     */
    private AreaEntry province;
    private AreaEntry area;
    private AreaEntry scity;

    /**
     * Cascading province, city and district wheel picker. Its lists mirror the wheel contents, and
     * the OK button copies the current wheel positions into the activity's fields and the
     * mSelectCity text.
     */
    public class AreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {
        Context mContext;
        WheelView mWheelView1, mWheelView2, mWheelView3, mWheelView4;
        FrameLayout mOkBtn, mCancelBtn;
        FreeDialog mDialog;
        TextView mDialogTitleText;

        /**
         * mList1 to mList3 always hold the entries currently shown by wheels 1 to 3, so wheel
         * positions index straight into them.
         */
        List<AreaEntry> mList1 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList2 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList3 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList4 = new ArrayList<AreaEntry>();
        String defaultPid = "";
        /**
         * These positions survive between show() calls and are reused as starting positions when
         * wheels 2 and 3 are rebuilt.
         */
        private int index1 = 0;
        private int index2 = 0;
        private int index3 = 0;

        /**
         * With a stored city id, the second and third columns start from that city's province and
         * districts. Without one, they start as empty lists.
         */
        public AreaDialog() {
            mContext = VipCardSendInfoActivity.this.getContext();
            mList1 = mAreaData.getProvices();
            if (mData.getCitySelectedId() != null) {
                defaultPid = mAreaData.getProvicesId(mData.getCitySelectedId());
                mList2 = mAreaData.getCitysByPid(defaultPid);
                mList3 = mAreaData.getAreasByCid(mData.getCitySelectedId());
            }
        }

        /**
         * Builds a new dialog on every call. When mSelectCity already holds a choice, the columns
         * are restored from that text before the wheels are built.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    AreaDialog.this.initView();
                    // 根据已选文本（省-市-区）恢复各列的选中位置
                    String textm = mSelectCity.getText().toString();
                    if (!EmptyUtil.isEmpty(textm)) {
                        // For example, "P-C-D" gives three parts. P selects the city list and the
                        // first position, C selects the district list and the second position, and
                        // D selects the third position. Missing parts leave the earlier lists and
                        // positions in place.
                        String[] parts = textm.split("-");
                        if (parts.length > 0) {
                            mList2 = mAreaData.getCitysByPname(parts[0]);
                            index1 = mAreaData.getIndex(parts[0], mList1);
                        }
                        if (parts.length > 1) {
                            mList3 = mAreaData.getAreasByCname(parts[1]);
                            index2 = mAreaData.getIndex(parts[1], mList2);
                        }
                        if (parts.length > 2) {
                            index3 = mAreaData.getIndex(parts[2], mList3);
                        }
                    }
                    SimpleDnameWheelView dialog = new SimpleDnameWheelView(mContext,
                            mAreaData.getNameList(mList1), mWheelView1);
                    // Scrolling the province wheel calls this class's OnScrolled, which rebuilds
                    // the city and district columns.
                    dialog.setOnScrollerWheelViewListener(AreaDialog.this);
                    mWheelView1.setCurrentItem(index1);
                    // mAreaDialog is this same instance, assigned in the activity's initView.
                    mAreaDialog.showSimpleWheelView2(mList2);
                    mAreaDialog.showSimpleWheelView3(mList3);
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Replaces the city list and rebuilds wheel 2 at position index2.
         */
        public void showSimpleWheelView2(List<AreaEntry> list) {
            mList2 = list;
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(
                    mContext, mAreaData.getNameList(mList2), mWheelView2, index2);
            simwheel
                    .setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

                        @Override
                        public void OnScrolled(String value) {
                            // A city change rebuilds the district column from the city name.
                            mAreaDialog.showSimpleWheelView3(mAreaData.getAreasByCname(value));
                        }
                    });
            return;
        }

        /**
         * Replaces the district list and rebuilds wheel 3 at position index3. Its scroll listener
         * does nothing, because no column depends on it.
         */
        public void showSimpleWheelView3(List<AreaEntry> list) {
            mList3 = list;
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(
                    mContext, mAreaData.getNameList(mList3), mWheelView3, index3);
            simwheel
                    .setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

                        @Override
                        public void OnScrolled(String value) {
                        }
                    });
        }

        /**
         * Must run after the dialog is created, since it looks up views inside it.
         */
        public void initView() {

            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("区域选择");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text grows column by column. For example, positions 2, 0 and 1 give
                    // mList1[2].n + "-" + mList2[0].n + "-" + mList3[1].n.
                    String text = "";
                    int i = 0, j = 0, k = 0;
                    i = mWheelView1.getCurrentItem();

                    text += mList1.get(i).n;
                    province = mList1.get(i);
                    j = mWheelView2.getCurrentItem();
                    // An empty city or district list drops its segment from the text and leaves
                    // the matching activity field untouched.
                    if (mList2.size() > 0) {
                        text += ("-" + mList2.get(j).n);
                        scity = mList2.get(j);
                    }
                    k = mWheelView3.getCurrentItem();
                    if (mList3.size() > 0) {
                        text += ("-" + mList3.get(k).n);
                        area = mList3.get(k);
                    }
                    mSelectCity.setText(text);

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

        @Override
        public void OnScrolled(String value) {
            // A province change rebuilds the city wheel from the province name. The area list
            // comes from the first city's id, unless the stored city belongs to this province, in
            // which case the city wheel moves to it and its areas are used.
            mAreaDialog.showSimpleWheelView2(mAreaData.getCitysByPname(value));
            if (mList2.size() > 0) {
                int cid = mList2.get(0).i;
                mList3 = mAreaData.getAreasByCid(cid);
                Iterator<AreaEntry> ite = mList2.iterator();
                while (ite.hasNext()) {
                    AreaEntry temp = ite.next();
                    // The stored city id is a String, so each entry's numeric id is converted
                    // before comparing.
                    if (String.valueOf(temp.i).equals(mData.getCitySelectedId())) {
                        mList3 = mAreaData.getAreasByCid(temp.i);
                        // Moves the city wheel to the stored city so it matches the district list
                        // loaded from that city.
                        mWheelView2.setCurrentItem(mAreaData.getIndex(temp.n, mList2));
                        break;
                    }

                }
                mAreaDialog.showSimpleWheelView3(mList3);
            } else {
                // A province with no cities clears the district column.
                mAreaDialog.showSimpleWheelView3(new ArrayList<AreaEntry>());
            }

        }

    }
}
