/*
 * Hosts a tab bar of five rental types and swaps the matching fragment into content_fl. It is
 * started through open() in publish or modify mode, with the first tab taken from the intent
 * extras. On creation it reads the extras, sets the title, builds the fragments and the tab
 * listener, then clicks the starting tab so that the listener shows that fragment. The back key
 * asks for confirmation before leaving. The nested RentHouseLoader submits a House through
 * RentHouseNewApi behind a blocking dialog with retry. A result for request 1 passes the saved
 * house to the success screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentHouseNewApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleTextDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class PublishHouseActivity extends SupportActivity {
    /**
     * Extra keys written by both open() overloads and read back in getIntentData().
     */
    private static final String KEY_MODE = "key_mode";
    private static final String KEY_RENT_TYPE = "key_rent_type";


    /**
     * Each value is also the index of its fragment in mFragmentList and the value stored in
     * mCurrentShowTab, so the order of the list must match these numbers.
     */
    public interface RENTTYPE {
        /**
         * 全部出租
         */
        int TYPE_ALL_RENT = 0;
        /**
         * 分租
         */
        int TYPE_TOGETHRE_RENT = 1;
        /**
         * 别墅公寓
         */
        int TYPE_VILLA = 2;
        /**
         * 商铺
         */
        int TYPE_SHOP = 3;
        /**
         * 写字楼
         */
        int TYPE_OFFICE = 4;

    }

    /**
     * Built once in initFragment, so switching tabs reuses the same five instances rather than
     * creating new ones.
     */
    private ArrayList<SupportFragment> mFragmentList;
    private RadioGroup tab_content;
    private View tab_all_rent;
    private View tab_together_rent;
    private View tab_villa;
    private View tab_shop;
    private View tab_office;
    private int mCurrentMode;
    /**
     * Updated by switchTo for each known type; starts as the rent type passed in the intent.
     */
    private int mCurrentShowTab;

    public interface MODE {
        int MODE_PUBLISH = 0;
        int MODE_MODIFY = 1;
    }

    /**
     * Only the modify overload of open() supplies this extra, so it stays null in publish mode.
     */
    private String mHouseId;
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_publish_house);
        // Order matters: the mode must be known before initTitle picks the title, and the views
        // and listener from initContent must exist before setDefaultValue clicks a tab.
        getIntentData();
        initTitle();
        initContent();
        setDefaultValue();
    }

    /**
     * The tab is selected in both modes; modify mode then hides the bar so the rent type cannot be
     * changed.
     */
    private void setDefaultValue() {
        jumpTo(mCurrentShowTab);
        switch (mCurrentMode) {
            case MODE.MODE_MODIFY:
                tab_content.setVisibility(View.GONE);
                break;
            case MODE.MODE_PUBLISH:
                tab_content.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clicking the radio button checks it, which fires the RadioGroup listener and so reaches
     * switchTo; a type outside 0 to 4 clicks nothing and leaves content_fl empty.
     */
    private void jumpTo(int type) {
        switch (type) {
            case PublishHouseActivity.RENTTYPE.TYPE_ALL_RENT:
                tab_all_rent.performClick();
                break;
            case PublishHouseActivity.RENTTYPE.TYPE_TOGETHRE_RENT:
                tab_together_rent.performClick();
                break;
            case PublishHouseActivity.RENTTYPE.TYPE_VILLA:
                tab_villa.performClick();
                break;
            case PublishHouseActivity.RENTTYPE.TYPE_SHOP:
                tab_shop.performClick();
                break;
            case PublishHouseActivity.RENTTYPE.TYPE_OFFICE:
                tab_office.performClick();
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no extras the defaults are publish mode and tab 0; if the intent is null the
            // fields keep 0, which is also MODE_PUBLISH and TYPE_ALL_RENT.
            mCurrentMode = intent.getIntExtra(KEY_MODE, MODE.MODE_PUBLISH);
            mHouseId = intent.getStringExtra("house_id");
            mCurrentShowTab = intent.getIntExtra(KEY_RENT_TYPE, 0);
        }
    }

    private void initContent() {
        // The fragment list must exist before any tab click can reach switchTo.
        initFragment();
        tab_all_rent = findViewByID(R.id.tab_all_rent);
        tab_together_rent = findViewByID(R.id.tab_together_rent);
        tab_villa = findViewByID(R.id.tab_villa);
        tab_shop = findViewByID(R.id.tab_shop);
        tab_office = findViewByID(R.id.tab_office);

        tab_content = (RadioGroup) findViewByID(R.id.tab_content);
        tab_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button id to its rent type; any other id is ignored.
                switch (checkedId) {
                    case R.id.tab_all_rent:
                        switchTo(RENTTYPE.TYPE_ALL_RENT);
                        break;
                    case R.id.tab_together_rent:
                        switchTo(RENTTYPE.TYPE_TOGETHRE_RENT);
                        break;
                    case R.id.tab_villa:
                        switchTo(RENTTYPE.TYPE_VILLA);
                        break;
                    case R.id.tab_shop:
                        switchTo(RENTTYPE.TYPE_SHOP);
                        break;
                    case R.id.tab_office:
                        switchTo(RENTTYPE.TYPE_OFFICE);
                        break;
                }
            }
        });
    }

    private void initFragment() {
        mFragmentList = new ArrayList<SupportFragment>();
        mFragmentList.add(new PublishHouseAllRentFragment());
        mFragmentList.add(new PublishHouseAllRentFragment());// 全租和分租共用一个fragment
        mFragmentList.add(new PublishHouseVillaFragment());
        mFragmentList.add(new PublishHouseShopFragment());
        mFragmentList.add(new PublishHouseOfficeFragment());
    }

    /**
     * For example, type 3 takes mFragmentList.get(3), the shop fragment, and sets mCurrentShowTab
     * to 3; an unknown type shows index 0 but leaves mCurrentShowTab unchanged.
     */
    private void switchTo(int type) {
        SupportFragment fragment;
        switch (type) {
            case RENTTYPE.TYPE_ALL_RENT:
                fragment = mFragmentList.get(RENTTYPE.TYPE_ALL_RENT);
                mCurrentShowTab = RENTTYPE.TYPE_ALL_RENT;
                break;
            case RENTTYPE.TYPE_TOGETHRE_RENT:
                fragment = mFragmentList.get(RENTTYPE.TYPE_TOGETHRE_RENT);
                mCurrentShowTab = RENTTYPE.TYPE_TOGETHRE_RENT;
                break;
            case RENTTYPE.TYPE_VILLA:
                fragment = mFragmentList.get(RENTTYPE.TYPE_VILLA);
                mCurrentShowTab = RENTTYPE.TYPE_VILLA;
                break;
            case RENTTYPE.TYPE_SHOP:
                fragment = mFragmentList.get(RENTTYPE.TYPE_SHOP);
                mCurrentShowTab = RENTTYPE.TYPE_SHOP;
                break;
            case RENTTYPE.TYPE_OFFICE:
                fragment = mFragmentList.get(RENTTYPE.TYPE_OFFICE);
                mCurrentShowTab = RENTTYPE.TYPE_OFFICE;
                break;
            default:
                fragment = mFragmentList.get(RENTTYPE.TYPE_ALL_RENT);
                break;
        }
        // replace removes whatever fragment currently sits in content_fl, and commit schedules the
        // change instead of running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commit();
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        // Any mode other than MODE_PUBLISH gets the edit title.
        if (mCurrentMode == MODE.MODE_PUBLISH) {
            supportBar.getTitle().setText("发布房源");
        } else {
            supportBar.getTitle().setText("编辑房源");
        }
    }

    /**
     * Public read access to the mode, current tab and house id.
     */
    public int getCurrentMode() {
        return mCurrentMode;
    }

    public int getCurrentShowTab() {
        return mCurrentShowTab;
    }

    public String getHouseId() {
        return mHouseId;
    }

    /**
     * Starts a new listing in publish mode; no house id is sent.
     */
    public static void open(Activity from, int type) {
        Intent intent = new Intent(from, PublishHouseActivity.class);
        intent.putExtra(KEY_MODE, MODE.MODE_PUBLISH);
        intent.putExtra(KEY_RENT_TYPE, type);
        from.startActivity(intent);
    }

    /**
     * Starts editing an existing house, passing its id together with the tab to show.
     */
    public static void open(Activity from, String houseId, int type) {
        Intent intent = new Intent(from, PublishHouseActivity.class);
        intent.putExtra(KEY_MODE, MODE.MODE_MODIFY);
        intent.putExtra("house_id", houseId);
        intent.putExtra(KEY_RENT_TYPE, type);
        from.startActivity(intent);
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        SimpleTextDialog textDialog = new SimpleTextDialog(getContext(), "退出编辑",
                "您的房源发布信息还未编辑完成，退出编辑则无法保留您输入的信息，确定退出编辑吗？",
                new SimpleTextDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm(SimpleTextDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancel(SimpleTextDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClick(View v) {

                    }
                });
        textDialog.show();
        return false;
    }

    /**
     * Network exceptions go to onFailedForNet; any other outcome goes to onSuccess when the
     * response is ok, otherwise to onFailed, possibly with a null response.
     */
    public static interface OnLoadResultCallBack {
        void onFailed(ApiResponse<SimpleResult> response);

        void onFailedForNet();

        void onSuccess(ApiResponse<SimpleResult> response);
    }

    /**
     * Sends one House to RentHouseNewApi while a non-dismissable dialog is shown. The request
     * starts when the dialog is created and restarts from its retry button. The outcome goes to
     * the callback. The load is tracked by two flags guarded by the loader's own lock.
     */
    public static class RentHouseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {
        /**
         * A weak reference does not keep the activity alive while a request is pending; every use
         * checks it for null.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private OnLoadResultCallBack mCallback;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess, once true, turns
         * later execute calls into no-ops.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private House mHouse;
        /**
         * The dialog and its two views exist only during a load; notifyLoadEnd clears them.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsEdit;

        public RentHouseLoader(SupportActivity context, House house, boolean isEdit, OnLoadResultCallBack callback) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(context);
            mHouse = house;
            mCallback = callback;
            mIsEdit = isEdit;
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws; calling it after a failed or cancelled load
         * starts a new one.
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
         * Fails unless a load is running. The fields are cleared under the lock and the dialog is
         * dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog d;
            synchronized (this) {
                if (mIsLoading == false) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;

                d = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (d.isShowing()) {
                d.dismiss();
            }
        }

        /**
         * The dialog is built here, but its views and the first request only come in onCreate, so
         * mDialogText and mDialogBtnRetry are set once the dialog is shown.
         */
        private void load() {
            mDialog = new FreeDialog(getSupportActivity(),
                    R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView text = (TextView) findViewByID(R.id.text);
                    text.setText("正在连接...");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");

                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnOk = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(text);
                    mDialogBtnRetry = new WeakReference<View>(btnOk);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // cancel() fires the cancel listener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Neither the back key nor a touch outside closes the dialog, so the cancel button is
            // the only way to stop a load in progress.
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
            // This relies on onCreate having set mDialogBtnRetry; it hides retry until a network
            // error shows it again.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            // If the activity is gone no request is sent and the dialog remains.
            if (activity != null) {
                RentHouseNewApi api = new RentHouseNewApi(this, mIsEdit);
                api.setHouse(mHouse);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // Returns false once notifyLoadEnd has cleared mDialog or the activity is gone or
            // unavailable.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> resp,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error does not end the load, so the dialog stays open with the retry
            // button shown and mIsLoading stays true.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView t = mDialogText.get();
                View btn = mDialogBtnRetry.get();
                if (t != null && btn != null) {
                    t.setText("网络错误\n解决问题后点击重试");
                    btn.setVisibility(View.VISIBLE);
                }
                if (mCallback != null) {
                    mCallback.onFailedForNet();
                }

            } else {
                SupportActivity context = getSupportActivity();
                if (context != null) {
                    // Whether the callback hears success or failure depends on resp.isOk().
                    if (resp != null && resp.isOk()) {
                        if (mCallback != null) {
                            mCallback.onSuccess(resp);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onFailed(resp);
                        }
                    }
                    // The recorded result is whether an exception occurred, so a response that is
                    // not ok and came with no exception still sets mIsLoadSuccess. If the activity
                    // is gone this is skipped and the load stays open.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 1 with RESULT_OK and non-null data; super is called in every
        // case.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            // The House is removed from the shared temporary store, so it can be read only once.
            House house = (House) mData.getTmpMemoryData().removeIntentObject(data, "house");
            String propertyType;
            // Property types "1" and "2" are both sent as "1"; for example "2" becomes "1", and
            // "3" passes through as "3".
            if ("1".equals(house.propertyType)
                    || "2".equals(house.propertyType)) {
                propertyType = "1";
            } else {
                propertyType = house.propertyType;
            }
            PublishHouseSuccessfulActivity.open(this, house.houseId,
                    propertyType, house.villageId, house.businessId, house);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
