/*
 * Lets the user pick advertising days for one house in three slots (main, list and search), then
 * prices and orders them. The house detail loads first; once it arrives the views are wired, and
 * super-VIP users also fetch their remaining free days per slot through a modal dialog. The
 * selector screens each receive the shared selection map, and each one that returns OK triggers
 * updateAds to redraw the summary and price. Submitting sends that map to BuyAdsApi; a returned
 * order number opens PaymentActivity, and a paid result closes this screen. Every network callback
 * holds the activity weakly, so a destroyed screen just drops late results.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponse.Entity;
import com.quavozo.app.api.impl.AdVipSurplusDayApi;
import com.quavozo.app.api.impl.BuyAdsApi;
import com.quavozo.app.api.impl.HouseDetailPreviewApi;
import com.quavozo.app.api.impl.entity.AdVipSurplusDay;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.api.impl.entity.Order;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 广告投放位置选择界面
 */
public class AdPositionPannelActivity extends SupportActivity {

    /**
     * Five distinct request codes, 1 to 5, one per screen started for a result; onActivityResult
     * tells the replies apart by these alone.
     */
    private static final int REQUEST_CODE_AD_MANUAL = 1;
    private static final int REQUEST_CODE_AD_SELECTOR_MAIN = REQUEST_CODE_AD_MANUAL + 1;
    private static final int REQUEST_CODE_AD_SELECTOR_LIST = REQUEST_CODE_AD_MANUAL + 2;
    private static final int REQUEST_CODE_AD_SELECTOR_SEARCH = REQUEST_CODE_AD_MANUAL + 3;
    private static final int REQUEST_CODE_AD_PAY = REQUEST_CODE_AD_MANUAL + 4;

    /**
     * Both come from the launching intent's "house_id" and "house_title" extras; only the title is
     * shown, while the id drives the detail and purchase requests.
     */
    private String mHouseId, mHouseTitle;
    private MainData mData;
    private String mUserId;
    private int mPrice;

    /**
     * Free days left per slot, filled only for super-VIP users by AdVipSurplusDayLoader; they stay
     * 0 otherwise, so every selected day is charged.
     */
    private int mVipDaysMain, mVipDaysList, mVipDaysSearch;

    private SupportBar mSupportBar;
    private View mLoadingCovering, mSupportBarImage, mSubmit;
    private TextView mSelectAdMainTip, mSelectAdListTip, mSelectAdSearchTip, mAdPreviewMain, mAdPreviewList,
            mAdPreviewSearch, mSubmitText, mBottomText;

    /**
     * Selection per slot under the keys "0" (main), "1" (list) and "2" (search), created empty in
     * initOrLoadVipInfo and handed to the selector screens through the temporary memory store.
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;

    /**
     * Null until the detail request succeeds; openAdMain passes it to HouseUtil to decide whether
     * the main slot may be bought.
     */
    private House mHouseDetail;

    /**
     * MainData is a shared singleton, read here once and used for the login user and for passing
     * objects between screens.
     */
    public AdPositionPannelActivity() {
        mData = (MainData) MainData.getInstance();
    }

    /**
     * Reads the house extras and the logged-in user, builds the bar, then starts the detail load;
     * nothing else is wired until that load succeeds.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.ad_position_pannel_activity);

        Intent intent = getIntent();
        mHouseId = intent.getStringExtra("house_id");
        mHouseTitle = intent.getStringExtra("house_title");
        mUserId = mData.getUserData().getLoginUser(false).userId;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告投放位置选择");
        mSupportBarImage = mSupportBar.findViewByID(R.id.supportBarImage);

        mLoadingCovering = findViewById(R.id.loadingCovering);

        loadHouseDetail();
    }

    /**
     * The loading covering also hides the bar image, so the manual cannot be opened while the
     * detail is loading.
     */
    private void loadHouseDetail() {
        showLoadingCovering();

        HouseDetailPreviewApi api = new HouseDetailPreviewApi(this);
        api.setHouseId(mHouseId);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new DetailCallback(this));
    }

    /**
     * Forwards the three UI phases of the detail request to the activity if it still exists; the
     * weak reference lets a closed activity be collected while the request runs.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<House> {
        private WeakReference<AdPositionPannelActivity> mActivity;

        public DetailCallback(AdPositionPannelActivity activity) {
            mActivity = new WeakReference<AdPositionPannelActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<House> result, Exception exception, SARespFrom from) {
            AdPositionPannelActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<House> result, ProgressInfo progress, Exception exception,
                                      SARespFrom from) {
            AdPositionPannelActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailProgress(result, progress, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<House> result, Exception exception, SARespFrom from) {
            AdPositionPannelActivity activity = mActivity.get();
            if (activity != null) {
                activity.onShowDetailEnd(result, exception, from);
            }
        }
    }

    private void onShowDetailLoading(ApiResponse<House> result, Exception exception, SARespFrom from) {
    }

    private void onShowDetailProgress(ApiResponse<House> result, ProgressInfo progress, Exception exception,
                                      SARespFrom from) {
    }

    /**
     * Any missing link (a null response, entity or result) counts as failure and leaves
     * mHouseDetail null.
     */
    private void onShowDetailEnd(ApiResponse<House> result, Exception exception, SARespFrom from) {
        House entity = null;
        if (result != null) {
            Entity<House> data = result.getEntity();
            if (data != null) {
                entity = data.result;
            }
        }
        mHouseDetail = entity;

        // On failure only a toast is shown: the click handlers are never wired and the loading
        // covering stays up.
        if (mHouseDetail == null) {
            Toast.makeText(this, "房源信息载入失败", Toast.LENGTH_SHORT).show();
        } else {
            onHouseDetailLoaded();
        }
    }

    /**
     * Wires the manual icon, the three slot rows and the submit button, caches the tip and preview
     * views used by updateAds and resetAds, then moves on to the VIP step.
     */
    private void onHouseDetailLoaded() {
        mSupportBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdManual();
            }
        });

        findViewByID(R.id.selectAdMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdMain();
            }
        });

        findViewByID(R.id.selectAdList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdList();
            }
        });

        findViewByID(R.id.selectAdSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdSearch();
            }
        });

        ((TextView) findViewByID(R.id.houseTitle)).setText(mHouseTitle);
        mSelectAdMainTip = (TextView) findViewByID(R.id.selectAdMainTip);
        mSelectAdListTip = (TextView) findViewByID(R.id.selectAdListTip);
        mSelectAdSearchTip = (TextView) findViewByID(R.id.selectAdSearchTip);

        mAdPreviewMain = (TextView) findViewByID(R.id.adPreviewMain);
        mAdPreviewList = (TextView) findViewByID(R.id.adPreviewList);
        mAdPreviewSearch = (TextView) findViewByID(R.id.adPreviewSearch);

        // The bottom text and OK button are looked up inside the submit layout, while the submit
        // label is looked up on the whole screen.
        View submitLayout = findViewByID(R.id.submitLayout);
        mBottomText = (TextView) findViewByID(submitLayout, R.id.bottomText);
        mBottomText.setText("还没设置广告投放");
        mSubmitText = (TextView) findViewByID(R.id.submitText);
        mSubmit = findViewByID(submitLayout, R.id.okBtn);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        // Submit stays disabled until updateAds finds at least one selected day.
        mSubmit.setEnabled(false);

        // Must run after the views above are cached, because every path out of it ends in
        // updateAds, which writes to them.
        initOrLoadVipInfo();
    }

    /**
     * Disabling first blocks double taps; the button is re-enabled only by a network error, an
     * empty order or a payment screen that returns without OK.
     */
    private void onSubmit() {
        mSubmit.setEnabled(false);

        BuyAdsCallback callback = new BuyAdsCallback(this);
        BuyAdsApi ads = new BuyAdsApi(callback);
        ads.setAds(mCurrentAdsData);
        ads.setUserId(mUserId);
        ads.setHouseId(mHouseId);
        ads.execute(callback);
    }

    /**
     * Callback for the purchase request; besides forwarding to the activity it reports whether it
     * is still current through isAvailable.
     */
    private static class BuyAdsCallback extends ApiRequestSocketUiCallback.UiCallback<Order> implements Available {
        private final WeakReference<AdPositionPannelActivity> mActivityRef;
        /**
         * Static, so it holds the tag of the most recently constructed callback in the whole
         * process.
         */
        private static Object mTagGlobal;
        private final Object mTagPrivate;

        public BuyAdsCallback(AdPositionPannelActivity activity) {
            mActivityRef = new WeakReference<AdPositionPannelActivity>(activity);
            mTagPrivate = new Object();
            // Each new callback overwrites the shared tag, so any earlier one reports unavailable
            // from then on.
            mTagGlobal = mTagPrivate;
        }

        private AdPositionPannelActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<Order> result, Exception exception, SARespFrom from) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Order> result, ProgressInfo progress, Exception exception,
                                      SARespFrom from) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitProgress(result, progress, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Order> result, Exception exception, SARespFrom from) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitEnd(result, exception, from);
            }
        }

        /**
         * True only while the activity passes AvailableUtil and this is the newest callback; an
         * older submit's callback fails the tag check.
         */
        @Override
        public boolean isAvailable() {
            AdPositionPannelActivity activity = getActivity();
            return AvailableUtil.isAvailable(activity) && mTagGlobal == mTagPrivate;
        }
    }

    /**
     * The label reverts to "确认" in onSubmitEnd, whatever the outcome.
     */
    private void onSubmitLoading(ApiResponse<Order> result, Exception exception, SARespFrom from) {
        mSubmitText.setText("申请中...");
    }

    /**
     * Maps the two transfer phases onto one 0 to 100 scale: the request half fills 0 to 50 and the
     * response half 50 to 100.
     */
    private void onSubmitProgress(ApiResponse<Order> result, ProgressInfo progress, Exception exception,
                                  SARespFrom from) {
        SocketApiProgressInfo pi = (SocketApiProgressInfo) progress;
        int percent = pi.getProgressPercentInt();
        // Request at 80% shows 80 / 2 = 40; response at 60% shows 50 + 60 / 2 = 80, using integer
        // division.
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            percent /= 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            percent = 50 + percent / 2;
        } else {
            // A progress source other than request or response is not handled and throws.
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }
        mSubmitText.setText("申请中..." + percent + "%");
    }

    /**
     * The branches are checked in order, so an ignored exception wins over a network error, and
     * both win over any response body.
     */
    private void onSubmitEnd(ApiResponse<Order> result, Exception exception, SARespFrom from) {
        mSubmitText.setText("确认");
        // An upgrade notice or an availability exception is dropped silently, and the submit
        // button stays disabled.
        if (exception instanceof AppUpgradeReceivedException
                || ExceptionUtil.isAvailableException(exception)) {
            // Ignore
        } else if (ExceptionUtil.isNetworkException(exception)) {
            // Only network failures re-enable submit so the user can retry the same selection.
            mSubmit.setEnabled(true);
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        } else if (result != null && result.isOk() && result.getEntity() != null) {
            // An OK response carrying an order goes on to payment; an OK response without one is
            // reported as an order error.
            Order order = result.getEntity().result;
            if (order != null) {
                String orderNo = order.orderNo;
                onOrderNoFetched(orderNo);
            } else {
                mSubmit.setEnabled(true);
                Toast.makeText(this, "订单错误", Toast.LENGTH_SHORT).show();
            }
        } else if (result != null && result.getStatusCode() == 1001) {
            // A response with status code 1001 shows a purchase success message and closes the
            // screen without the payment step.
            Toast.makeText(this.getContext(), "购买成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Passes mPrice as computed by the last updateAds under two extra keys, along with a fixed
     * description and the order number.
     */
    private void onOrderNoFetched(String orderNo) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("extra_payment_price_num", mPrice);
        intent.putExtra("extra_payment_price_info", "购买广告位服务");
        intent.putExtra("extra_orderNo", orderNo);

        intent.putExtra("extra_payment_price_num_int", mPrice);

        this.startActivityForResult(intent, REQUEST_CODE_AD_PAY);
    }

    /**
     * The manual screen can return a slot choice, handled in onActivityResult.
     */
    private void openAdManual() {
        Intent intent = new Intent(this, AdManualActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AD_MANUAL);
    }

    /**
     * Replies from the manual, the three selectors and payment are handled here; any other request
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_AD_MANUAL) {
            if (resultCode == Activity.RESULT_OK) {
                // 1, 2 and 3 open the main, list and search selectors; a missing extra gives -1
                // and lands in the unknown-choice toast.
                int ad = data.getIntExtra("ad", -1);
                switch (ad) {
                    case 1:
                        openAdMain();
                        break;
                    case 2:
                        openAdList();
                        break;
                    case 3:
                        openAdSearch();
                        break;
                    default:
                        Toast.makeText(this, "未知广告选择项:" + ad, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } else if (requestCode == REQUEST_CODE_AD_SELECTOR_MAIN || requestCode == REQUEST_CODE_AD_SELECTOR_LIST
                || requestCode == REQUEST_CODE_AD_SELECTOR_SEARCH) {
            // The selectors work on the shared map, so on OK only the summary has to be redrawn
            // from it.
            if (resultCode == Activity.RESULT_OK) {
                updateAds();
            }
        } else if (requestCode == REQUEST_CODE_AD_PAY) {
            // A paid order closes this screen; cancelling or failing payment re-enables submit so
            // the same order flow can be retried.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else {
                mSubmit.setEnabled(true);
            }
        }
    }

    /**
     * The main slot is opened only if HouseUtil accepts the loaded house; otherwise a toast
     * explains the restriction.
     */
    private void openAdMain() {
        if (HouseUtil.canBuyMainAds(mHouseDetail)) {
            Intent intent = new Intent(this, AdSelectMainActivity.class);
            mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
            intent.putExtra("extra_vip_days", mVipDaysMain);
            startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_MAIN);
        } else {
            Toast.makeText(this, "只有住宅整租房源才能够购买首页广告", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as openAdMain for the list slot, with no house check.
     */
    private void openAdList() {
        Intent intent = new Intent(this, AdSelectListActivity.class);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
        intent.putExtra("extra_vip_days", mVipDaysList);
        startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_LIST);
    }

    private void openAdSearch() {
        Intent intent = new Intent(this, AdSelectSearchActivity.class);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
        intent.putExtra("extra_vip_days", mVipDaysSearch);
        startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_SEARCH);
    }

    /**
     * Resets the selection map before the VIP branch, so the summary always starts from an empty
     * map.
     */
    private void initOrLoadVipInfo() {
        showLoadingCovering();

        mCurrentAdsData = new HashMap<String, List<HouseAdDetail>>();

        // Only super-VIP users fetch free days; everyone else goes straight to updateAds with all
        // free-day counts at 0.
        if (mData.getUserData().getLoginUser(false).isSuperVip()) {
            AdVipSurplusDayLoader loader = new AdVipSurplusDayLoader(this);
            loader.execute();
        } else {
            updateAds();
        }
    }

    /**
     * Fetches the per-slot free days inside a modal dialog that offers cancel and, after a network
     * error, retry. Its state runs from idle through loading to finished, and it applies the
     * result to the activity before closing the dialog.
     */
    private static class AdVipSurplusDayLoader extends ApiRequestSocketUiCallback.UiCallback<AdVipSurplusDay>
            implements Available {

        private WeakReference<AdPositionPannelActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;

        /**
         * Guarded by synchronized blocks: mIsLoading marks a load in progress and mIsLoadSuccess
         * blocks a second load once one has succeeded.
         */
        private boolean mIsLoading, mIsLoadSuccess;

        public AdVipSurplusDayLoader(AdPositionPannelActivity supportActivity) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<AdPositionPannelActivity>(supportActivity);
        }

        private AdPositionPannelActivity getAdPositionPannelActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while loading throws, and a call after a successful load returns without
         * doing anything.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    // Already loaded, don't load again
                    return;
                }
                mIsLoading = true;
            }
            this.load();
        }

        /**
         * Moves the loader from loading to finished, throws if it was not loading, and drops the
         * dialog and its view references inside the lock so later callbacks see them as gone.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog tmpDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                tmpDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // Dismissing happens outside the lock, using the copy taken inside it.
            if (tmpDialog.isShowing()) {
                tmpDialog.dismiss();
            }
        }

        /**
         * The request starts from the dialog's onCreate, so it runs only once the dialog is
         * actually shown and its text and retry views are captured.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("获取VIP剩余天数");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    AdVipSurplusDayLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    AdVipSurplusDayLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdVipSurplusDayLoader.this.startAssestApi();
                        }
                    });

                    // Starts the first request as soon as the dialog is created; the retry button
                    // reuses the same method.
                    AdVipSurplusDayLoader.this.startAssestApi();
                }
            };
            // Back presses and outside taps cannot close the dialog, but the Cancel button calls
            // cancel(), which still reaches the cancel listener below.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Cancelling ends the load as failed and still shows the summary, with the free-day
            // counts left as they were.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                    AdPositionPannelActivity activity = getAdPositionPannelActivity();
                    if (activity != null) {
                        activity.updateAds();
                    }
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request is running; onShowEnd shows it again only after a network
         * error.
         */
        private void startAssestApi() {
            this.mDialogBtnRetry.get().setVisibility(View.GONE);
            AdPositionPannelActivity activity = getAdPositionPannelActivity();
            if (activity != null) {
                AdVipSurplusDayApi api = new AdVipSurplusDayApi(this);
                api.setUserId(activity.mUserId);
                api.execute(this);
            }
        }

        /**
         * Returns false once notifyLoadEnd has cleared mDialog, as well as when the activity is
         * gone or not available.
         */
        @Override
        public boolean isAvailable() {
            AdPositionPannelActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<AdVipSurplusDay> result, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取VIP剩余天数...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<AdVipSurplusDay> result, ProgressInfo progress, Exception exception,
                                      SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progress.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在获取VIP剩余天数..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog open for retry; any other outcome applies what came
         * back and ends the load.
         */
        @Override
        protected void onShowEnd(ApiResponse<AdVipSurplusDay> result, Exception exception, SARespFrom from) {
            // After a network error notifyLoadEnd is not called, so the loader stays in the
            // loading state until a retry or cancel.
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
                // With the activity gone nothing is applied and the load is not ended.
                AdPositionPannelActivity activity = getAdPositionPannelActivity();
                if (activity != null) {
                    AdVipSurplusDay vipDay = null;
                    if (result != null) {
                        Entity<AdVipSurplusDay> entity = result.getEntity();
                        if (entity != null) {
                            vipDay = entity.result;
                        }
                    }

                    // The three counts feed the free-day subtraction in updateAds; without a
                    // result they keep their earlier values, which are 0 on a fresh screen.
                    if (vipDay != null) {
                        activity.mVipDaysMain = Integer.valueOf(vipDay.indexNum);
                        activity.mVipDaysList = Integer.valueOf(vipDay.listNum);
                        activity.mVipDaysSearch = Integer.valueOf(vipDay.filterNum);
                        activity.updateAds();
                        Toast.makeText(activity, "获取VIP剩余天数成功", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.updateAds();
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }

                    // Success is judged only by the absence of an exception, so a missing result
                    // still counts as a success here.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Rebuilds the whole summary from mCurrentAdsData: resets all three rows, fills each non-empty
     * slot with its formatted days, then computes the price. When all three slots are empty it
     * stops after the reset, leaving the "还没设置广告投放" text and a disabled submit.
     */
    private void updateAds() {
        hideLoadingCovering();
        resetAds();

        // mergeCurrentDate always returns all three keys with non-null lists, so the loops below
        // never see null.
        Map<String, List<String>> targetAds = mergeCurrentDate();
        if (!EmptyUtil.isEmpty(targetAds.get("0")) || !EmptyUtil.isEmpty(targetAds.get("1"))
                || !EmptyUtil.isEmpty(targetAds.get("2"))) {

            mBottomText.setText("");
            // Days are stored as yyyy-MM-dd strings and shown as "MM.dd " with a trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Two days produce "MM.dd MM.dd "; the substring below removes the last space. A day
            // that fails to parse is skipped, and if none parse the row keeps its reset text.
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd ");

            List<String> main = targetAds.get("0");
            StringBuilder sb1 = new StringBuilder();
            for (String day : main) {
                try {
                    Date d = sdf.parse(day);
                    sb1.append(sdf2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (sb1.length() > 0) {
                mSelectAdMainTip.setText("已选择投放，点击重选");
                setBusyAdsTipTextStyle(mSelectAdMainTip);
                mAdPreviewMain.setText(sb1.substring(0, sb1.length() - 1));
            }

            List<String> list = targetAds.get("1");
            StringBuilder sb2 = new StringBuilder();
            for (String day : list) {
                try {
                    Date d = sdf.parse(day);
                    sb2.append(sdf2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (sb2.length() > 0) {
                mSelectAdListTip.setText("已选择投放，点击重选");
                setBusyAdsTipTextStyle(mSelectAdListTip);
                mAdPreviewList.setText(sb2.substring(0, sb2.length() - 1));
            }

            List<String> search = targetAds.get("2");
            StringBuilder sb3 = new StringBuilder();
            for (String day : search) {
                try {
                    Date d = sdf.parse(day);
                    sb3.append(sdf2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (sb3.length() > 0) {
                mSelectAdSearchTip.setText("已选择投放，点击重选");
                setBusyAdsTipTextStyle(mSelectAdSearchTip);
                mAdPreviewSearch.setText(sb3.substring(0, sb3.length() - 1));
            }

            // Days beyond the remaining VIP days have to be paid
            int overMainSize = 0, overListSize = 0, overSearchSize = 0;
            // Slot sizes come from the raw lists, not the de-duplicated ones, so a day listed
            // twice is charged twice.
            int mainSize = mCurrentAdsData == null ? 0 : (mCurrentAdsData.get("0") == null ? 0 : mCurrentAdsData.get("0")
                    .size());

            if (mainSize > 0) {
                overMainSize = Math.max(0, mainSize - mVipDaysMain);
            }

            int listSize = mCurrentAdsData == null ? 0 : (mCurrentAdsData.get("1") == null ? 0 : mCurrentAdsData.get(
                    "1").size());

            if (listSize > 0) {
                overListSize = Math.max(0, listSize - mVipDaysList);
            }

            int searchSize = mCurrentAdsData == null ? 0 : (mCurrentAdsData.get("2") == null ? 0 : mCurrentAdsData.get(
                    "2").size());

            if (searchSize > 0) {
                overSearchSize = Math.max(0, searchSize - mVipDaysSearch);
            }

            // Only zero raw entries in all slots disables submit; a selection fully covered by
            // free days still enables it at a price of 0.
            if (mainSize + listSize + searchSize == 0) {
                mBottomText.setText("还没新增广告投放");
                mSubmit.setEnabled(false);
            } else {
                // Prices per day match the reset labels: main 30, list 10, search 20. For example,
                // 5 main days with 3 free and 4 list days with 0 free give 2 * 30 + 4 * 10 = 100.
                int price = overMainSize * 30 + overListSize * 10 + overSearchSize * 20;
                mBottomText.setText("共计" + price + "元");
                mPrice = price;
                mSubmit.setEnabled(true);
            }

        }
    }

    /**
     * Turns each slot's ad entries into a list of unique day strings, and always puts all three
     * keys, with an empty list when the slot is missing or the map is null.
     */
    private Map<String, List<String>> mergeCurrentDate() {
        Map<String, List<String>> merge = new HashMap<String, List<String>>();

        Set<String> ads0 = new HashSet<String>();
        List<HouseAdDetail> p0 = mCurrentAdsData == null ? null : mCurrentAdsData.get("0");
        if (p0 != null) {
            for (HouseAdDetail ad : p0) {
                ads0.add(ad.date);
            }
        }
        List<String> pp0 = new ArrayList<String>();
        pp0.addAll(ads0);
        // Sorting the strings gives calendar order because the dates are zero-padded yyyy-MM-dd,
        // the format updateAds parses.
        Collections.sort(pp0);
        merge.put("0", pp0);

        Set<String> ads1 = new HashSet<String>();
        List<HouseAdDetail> p1 = mCurrentAdsData == null ? null : mCurrentAdsData.get("1");
        if (p1 != null) {
            for (HouseAdDetail ad : p1) {
                ads1.add(ad.date);
            }
        }
        List<String> pp1 = new ArrayList<String>();
        pp1.addAll(ads1);
        Collections.sort(pp1);
        merge.put("1", pp1);

        Set<String> ads2 = new HashSet<String>();
        List<HouseAdDetail> p2 = mCurrentAdsData == null ? null : mCurrentAdsData.get("2");
        if (p2 != null) {
            for (HouseAdDetail ad : p2) {
                ads2.add(ad.date);
            }
        }
        List<String> pp2 = new ArrayList<String>();
        pp2.addAll(ads2);
        Collections.sort(pp2);
        merge.put("2", pp2);

        return merge;
    }

    /**
     * Puts each row back to its per-day price text and empty style and disables submit; updateAds
     * then overwrites whichever slots have days.
     */
    private void resetAds() {
        mSelectAdMainTip.setText("30元/天");
        setEmptyAdsTipTextStyle(mSelectAdMainTip);
        mSelectAdListTip.setText("10元/天");
        setEmptyAdsTipTextStyle(mSelectAdListTip);
        mSelectAdSearchTip.setText("20元/天");
        setEmptyAdsTipTextStyle(mSelectAdSearchTip);
        mAdPreviewMain.setText("");
        mAdPreviewList.setText("");
        mAdPreviewSearch.setText("");

        mBottomText.setText("还没设置广告投放");
        mSubmit.setEnabled(false);
    }

    /**
     * Empty-slot style: the pink color with the main text size, taken in pixels from the dimension
     * resource.
     */
    private void setEmptyAdsTipTextStyle(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.pinkff9797));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_main));
    }

    /**
     * Selected-slot style: gray text at the normal size.
     */
    private void setBusyAdsTipTextStyle(TextView tipTextView) {
        tipTextView.setTextColor(getResources().getColor(R.color.black_gray));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
    }

    /**
     * Hiding the bar image while loading keeps the manual out of reach until updateAds runs.
     */
    private void showLoadingCovering() {
        mSupportBarImage.setVisibility(View.INVISIBLE);
        mLoadingCovering.setVisibility(View.VISIBLE);
    }

    /**
     * Only updateAds calls this, so the covering stays up until the first summary is drawn.
     */
    private void hideLoadingCovering() {
        mSupportBarImage.setVisibility(View.VISIBLE);
        mLoadingCovering.setVisibility(View.GONE);
    }
}
