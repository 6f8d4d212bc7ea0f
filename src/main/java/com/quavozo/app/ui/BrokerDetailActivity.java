/*
 * Shows one broker's profile, service areas and comments, and lets the logged-in user place an
 * order to hire that broker. Opening the screen runs BrokerDetailLoader, which moves the
 * LoadingLayout through its loading states and, on success, hands the BrokerDetail to updateUi to
 * fill every section. The submit button runs GetOrderLoader. It shows a blocking dialog, asks the
 * server for an order number and then opens either the payment screen or the success screen. A
 * finished payment comes back through onActivityResult (REQUEST_CODE_PAY) or through onRestart,
 * which checks the login user's userPayResp flag. Both paths end in openSuccess. The House passes
 * between screens through MainData's temporary memory store, keyed to the Intent, not as an extra.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerDetailApi;
import com.quavozo.app.api.impl.BrokerPayOrderNoApi;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.BrokerCommentAdapter;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.SimpleRatingBar;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.radiobutton.ValueRadioGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Fields are filled in onCreateSupport from the launching Intent or by the loaders' callbacks. The
 * two nested loaders hold this activity only through weak references.
 */
public class BrokerDetailActivity extends SupportActivity {

    private String mAgentUserId;
    private String mHouseId;
    /**
     * Set by GetOrderLoader.onShowEnd when the server returns an order number, then passed to the
     * payment screen.
     */
    private String mOrderNo;
    private LoadingLayout mLoadingLayout;
    /**
     * Property type from the Intent, 0 when the extra is missing. It is sent unchanged with the
     * order request.
     */
    private int mPropertype;
    /**
     * Taken from MainData's temporary store in onCreateSupport and handed on to the success screen
     * by openSuccess.
     */
    private House mHouse;
    private static final String INTENT_EXTRA_AGENT_USER_ID = "extra_broker_id";
    private static final String INTENT_EXTRA_PROPERTY_TYPE = "extra_broker_propertyType";
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Each of these four flags records whether one service-area section is expanded. Each flag
     * starts false, so the first tap on that section's more button expands it.
     */
    private boolean mOfficeShowMore;
    private boolean mStoreShowMore;
    private boolean mBieShuShowMore;
    private boolean mVillageShowMore;
    /**
     * Null until updateAgentUserInfo runs after a successful detail load. The submit click handler
     * relies on this to ignore taps made before the profile is shown.
     */
    private ValueRadioGroup mIsManageGroup;
    /**
     * Used as the request code when opening the payment screen, and matched again in
     * onActivityResult.
     */
    private final int REQUEST_CODE_PAY = 1001;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mAgentUserId = getIntent().getStringExtra(INTENT_EXTRA_AGENT_USER_ID);
        mHouseId = getIntent().getStringExtra("house_id");
        mPropertype = getIntent().getIntExtra(INTENT_EXTRA_PROPERTY_TYPE, 0);
        // The House is fetched through removeIntentObject with the same Intent and the same
        // "house" key that open() used with putIntentObject.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        setContentView(R.layout.activity_broker_detail);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("网络经纪人详情");
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry calls loadData, which builds a new BrokerDetailLoader. That fresh loader is not
        // blocked by the previous one's in-progress or success flags.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        loadData();

        // Wires the click handlers right away. The null check on mIsManageGroup inside the submit
        // handler covers taps that happen before the detail has loaded.
        submit();
    }

    /**
     * 协议链接与下单
     */
    private void submit() {
        //协议链接
        View link = findViewById(R.id.link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), Host.BROKER_PROTOCOL_URL, getString(R.string.broker_protocol_title));
            }
        });

        //找Broker
        final CheckBox box = (CheckBox) findViewByID(R.id.checkBox);
        // Every accepted tap builds a new GetOrderLoader, so that loader's single-run guards apply
        // to one attempt only.
        View submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler continues only when getLoginUser(true) returns a user. A null user
                // ends the tap with no message here.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    // If the protocol checkbox is unticked, the handler shows a toast and sends no
                    // order request.
                    if (!box.isChecked()) {
                        ToastUtil.showShort(getString(R.string.broker_protocol_toast));
                        return;
                    }
                    if (mIsManageGroup == null) {
                        return;
                    }
                    //获取订单号
                    new GetOrderLoader(BrokerDetailActivity.this, mAgentUserId, mHouseId, mPropertype).execute();
                }
            }
        });
    }

    /**
     * Fills every section from one BrokerDetail. BrokerDetailLoader calls it just before marking
     * the LoadingLayout successful, so the views are populated before the content is shown.
     */
    private void updateUi(BrokerDetail brokerDetail) {
        updateAgentUserInfo(brokerDetail);
        updateBusinessName(brokerDetail);
        updateVillageName(brokerDetail);
        updateBieShuName(brokerDetail);
        updateOfficeName(brokerDetail);
        updateStoreName(brokerDetail);
        updateBrokerDes(brokerDetail);
        updateCommentList(brokerDetail);
    }

    /**
     * Fills the header: avatar, name with age, work-time text, sex icon and average rating. It
     * also resets the manage choice used by the order request.
     */
    private void updateAgentUserInfo(BrokerDetail detail) {
        View infoView = findViewById(R.id.infoView);
        ImageView logoView = (ImageView) findViewByID(R.id.userLogo);
        TextView nameView = (TextView) findViewByID(R.id.userName);
        TextView workTimeView = (TextView) findViewByID(R.id.workTime);
        ImageView sex = (ImageView) findViewByID(R.id.sex);
        SimpleRatingBar ratingBar = (SimpleRatingBar) findViewByID(R.id.rating_bar);

        // The avatar is cropped to the view, and HeadViewDisplayer is given a square head-portrait
        // drawable.
        ImageLoader.display(detail.pictureUrl, logoView, BitmapUtil.ScaleType.CROP, new HeadViewDisplayer<>(this, R.drawable.iv_square_head_portrait));
        // Joins realName and age with " | " and appends the age unit, so "Li" and 30 give "Li |
        // 30" followed by that unit.
        nameView.setText(detail.realName + " | " + detail.age + "岁");
        workTimeView.setText(getString(R.string.broker_detail_look_house_count, detail.workTime));
        // Only sex == 1 selects the boy icon. Every other value, including 0 or an unknown code,
        // shows the girl icon.
        sex.setImageResource(detail.sex == 1 ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
        ratingBar.setRating(detail.avgScore);
        infoView.setFocusable(true);
        infoView.setFocusableInTouchMode(true);
        infoView.requestFocus();

        // mIsManageGroup is assigned here and set to 0 on every successful load. The order request
        // sends whatever value the group holds at tap time, "0" unless the user changes it.
        mIsManageGroup = (ValueRadioGroup) findViewByID(R.id.isManageGroup);
        mIsManageGroup.setValue(0);
    }

    /**
     * Joins the service areas with "、" and drops the final separator. For ["A","B"] the builder
     * holds "A、B、" (length 4), and substring(0, 3) gives "A、B". A null or empty list shows a fixed
     * placeholder text instead.
     */
    private void updateBusinessName(BrokerDetail brokerDetail) {
        TextView businessName = (TextView) findViewByID(R.id.businessName);
        List<String> platBusinessName = brokerDetail.serviceArea;
        if (platBusinessName == null || platBusinessName.size() == 0) {
            businessName.setText("暂无服务商圈");
        } else {
            StringBuilder platBusinessNameBuilder = new StringBuilder();
            for (int i = 0; i < platBusinessName.size(); i++) {
                platBusinessNameBuilder.append(platBusinessName.get(i));
                platBusinessNameBuilder.append("、");
            }
            int a = platBusinessNameBuilder.toString().length();
            businessName.setText(platBusinessNameBuilder.toString().substring(0, a - 1));
        }
    }

    /**
     * Same join-and-trim as updateBusinessName, but a null or empty list hides the whole village
     * section rather than showing a placeholder.
     */
    private void updateVillageName(BrokerDetail brokerDetail) {
        View villageView = findViewById(R.id.villageView);
        final TextView villageName = (TextView) findViewByID(R.id.villageName);
        List<String> villages = brokerDetail.serviceVillages;
        if (villages == null || villages.size() == 0) {
            villageView.setVisibility(View.GONE);
        } else {
            villageView.setVisibility(View.VISIBLE);
            StringBuilder villageNameBuilder = new StringBuilder();
            for (int i = 0; i < villages.size(); i++) {
                villageNameBuilder.append(villages.get(i));
                villageNameBuilder.append("、");
            }
            int a = villageNameBuilder.toString().length();
            villageName.setText(villageNameBuilder.toString().substring(0, a - 1));
            final View readmeMore = findViewById(R.id.villageMore);
            // The more button shows only when the TextView reports more than three lines after
            // setText.
            if (villageName.getLineCount() <= 3) {
                readmeMore.setVisibility(View.GONE);
            } else {
                readmeMore.setVisibility(View.VISIBLE);
            }
            // Each tap flips between a three-line limit and no limit, and mVillageShowMore records
            // which state is current.
            readmeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVillageShowMore) {
                        villageName.setMaxLines(3);
                        mVillageShowMore = false;
                    } else {
                        villageName.setMaxLines(Integer.MAX_VALUE);
                        mVillageShowMore = true;
                    }
                }
            });
        }
    }

    /**
     * Same pattern as updateVillageName for serviceVillas, with its own section, more button and
     * mBieShuShowMore flag.
     */
    private void updateBieShuName(BrokerDetail brokerDetail) {
        View bieshuView = findViewById(R.id.bieshuView);
        final TextView bieshuName = (TextView) findViewByID(R.id.bieshuName);
        List<String> villas = brokerDetail.serviceVillas;
        if (villas == null || villas.size() == 0) {
            bieshuView.setVisibility(View.GONE);
        } else {
            bieshuView.setVisibility(View.VISIBLE);
            StringBuilder bieshuNameBuilder = new StringBuilder();
            for (int i = 0; i < villas.size(); i++) {
                bieshuNameBuilder.append(villas.get(i));
                bieshuNameBuilder.append("、");
            }
            int a = bieshuNameBuilder.toString().length();
            bieshuName.setText(bieshuNameBuilder.toString().substring(0, a - 1));
            final View readmeMore = findViewById(R.id.bieshuMore);
            if (bieshuName.getLineCount() <= 3) {
                readmeMore.setVisibility(View.GONE);
            } else {
                readmeMore.setVisibility(View.VISIBLE);
            }
            // The toggle switches between three lines and unlimited lines, tracked in
            // mBieShuShowMore.
            readmeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBieShuShowMore) {
                        bieshuName.setMaxLines(3);
                        mBieShuShowMore = false;
                    } else {
                        bieshuName.setMaxLines(Integer.MAX_VALUE);
                        mBieShuShowMore = true;
                    }
                }
            });
        }
    }

    /**
     * Same pattern as updateVillageName for serviceOffices, using officeView, officeMore and
     * mOfficeShowMore.
     */
    private void updateOfficeName(BrokerDetail brokerDetail) {
        View officeView = findViewById(R.id.officeView);
        final TextView officeName = (TextView) findViewByID(R.id.officeName);
        List<String> offices = brokerDetail.serviceOffices;
        if (offices == null || offices.size() == 0) {
            officeView.setVisibility(View.GONE);
        } else {
            officeView.setVisibility(View.VISIBLE);
            StringBuilder officeNameBuilder = new StringBuilder();
            for (int i = 0; i < offices.size(); i++) {
                officeNameBuilder.append(offices.get(i));
                officeNameBuilder.append("、");
            }
            int a = officeNameBuilder.toString().length();
            officeName.setText(officeNameBuilder.toString().substring(0, a - 1));
            final View readmeMore = findViewById(R.id.officeMore);
            if (officeName.getLineCount() <= 3) {
                readmeMore.setVisibility(View.GONE);
            } else {
                readmeMore.setVisibility(View.VISIBLE);
            }
            // The toggle switches between three lines and unlimited lines, tracked in
            // mOfficeShowMore.
            readmeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOfficeShowMore) {
                        officeName.setMaxLines(3);
                        mOfficeShowMore = false;
                    } else {
                        officeName.setMaxLines(Integer.MAX_VALUE);
                        mOfficeShowMore = true;
                    }
                }
            });
        }
    }

    /**
     * Same pattern as updateVillageName for serviceShops, using storeView, storeMore and
     * mStoreShowMore.
     */
    private void updateStoreName(BrokerDetail brokerDetail) {
        View storeView = findViewById(R.id.storeView);
        final TextView storeName = (TextView) findViewByID(R.id.storeName);
        List<String> shops = brokerDetail.serviceShops;
        if (shops == null || shops.size() == 0) {
            storeView.setVisibility(View.GONE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            StringBuilder storeNameBuilder = new StringBuilder();
            for (int i = 0; i < shops.size(); i++) {
                storeNameBuilder.append(shops.get(i));
                storeNameBuilder.append("、");
            }
            int a = storeNameBuilder.toString().length();
            storeName.setText(storeNameBuilder.toString().substring(0, a - 1));
            final View readmeMore = findViewById(R.id.storeMore);
            if (storeName.getLineCount() <= 3) {
                readmeMore.setVisibility(View.GONE);
            } else {
                readmeMore.setVisibility(View.VISIBLE);
            }
            // The toggle switches between three lines and unlimited lines, tracked in
            // mStoreShowMore.
            readmeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStoreShowMore) {
                        storeName.setMaxLines(3);
                        mStoreShowMore = false;
                    } else {
                        storeName.setMaxLines(Integer.MAX_VALUE);
                        mStoreShowMore = true;
                    }
                }
            });
        }
    }

    /**
     * Shows the introduction, or a fixed placeholder when EmptyUtil.isEmpty judges it empty.
     */
    private void updateBrokerDes(BrokerDetail brokerDetail) {
        TextView des = (TextView) findViewByID(R.id.des);
        if (EmptyUtil.isEmpty(brokerDetail.introduction)) {
            des.setText("暂无介绍");
        } else {
            des.setText(brokerDetail.introduction);
        }
    }

    /**
     * Builds a new adapter on each call from commentList and attaches it to the list. A null or
     * empty list shows the empty view and hides both the list and the more button.
     */
    private void updateCommentList(BrokerDetail broker) {
        ListView listView = (ListView) findViewByID(R.id.list);
        BrokerCommentAdapter adapter = new BrokerCommentAdapter(this);
        adapter.addAll(broker.commentList);
        listView.setAdapter(adapter);

        TextView more = (TextView) findViewByID(R.id.moreBtn);
        View empty = findViewById(R.id.empty);
        if (broker.commentList == null || broker.commentList.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
        }
        // The more button opens the full comment list for the same agent id this screen was opened
        // with.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrokerCommentListActivity.open(getContext(), mAgentUserId);
            }
        });
    }


    /**
     * Starts this screen. Ids and property type go into extras. The House is stored in MainData's
     * temporary memory store keyed to this Intent, and onCreateSupport reads it back with the same
     * key.
     */
    public static void open(Context context, String agentUserId, String houseId, int propertType, House house) {
        Intent intent = new Intent(context, BrokerDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_AGENT_USER_ID, agentUserId);
        intent.putExtra("house_id", houseId);
        intent.putExtra(INTENT_EXTRA_PROPERTY_TYPE, propertType);
        MainData mainData = (MainData) MainData.getInstance();
        mainData.getTmpMemoryData().putIntentObject(intent, "house", house);
        context.startActivity(intent);
    }

    /**
     * Creates a new loader on every call, so a retry after a failed load runs a fresh request.
     */
    private void loadData() {
        BrokerDetailLoader loader = new BrokerDetailLoader(this, mAgentUserId, mLoadingLayout);
        loader.execute();
    }

    /**
     * Checks the login user's userPayResp on each return to this screen. A value of 0 is reset to
     * -1 before openSuccess, so the same payment result triggers the success screen only once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccess();
        }
    }

    /**
     * Only REQUEST_CODE_PAY with RESULT_OK counts as a completed payment. Other codes or a
     * cancelled payment leave the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {//支付成功
            openSuccess();
        }
    }

    /**
     * Opens the success screen with the House from the Intent and finishes this activity, so Back
     * does not return to the order button.
     */
    private void openSuccess() {
        BrokerSuccessfulActivity.open(getContext(), mHouse);
        finish();
    }

    /**
     * Runs one order-number request behind a modal dialog. Cancel ends the attempt; a network
     * error keeps the dialog open with a retry button. It holds the activity and dialog views
     * through weak references, so a pending request does not keep a closed screen in memory.
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<BrokerDetailActivity> mActivityRef;
        private String mAgentUserId;
        private String mHouseId;
        private int mPropertype;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private MainData mainData = (MainData) MainData.getInstance();

        public GetOrderLoader(BrokerDetailActivity activity, String agentUserId, String houseId, int propertype) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BrokerDetailActivity>(activity);
            mHouseId = houseId;
            mAgentUserId = agentUserId;
            mPropertype = propertype;
        }

        private BrokerDetailActivity getBrokerDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Single-run guard. A second call while a request is in progress throws, and a call after
         * a recorded success returns without doing anything. The flag is set under the lock before
         * load so that two calls cannot both pass the check.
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
         * Ends the attempt once. If no load is in progress it returns, so a cancel arriving after
         * a result has no effect. It records success and detaches the dialog and its view
         * references under the lock, then dismisses the dialog outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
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

        /**
         * The request is fired from the dialog's onCreate, after its views exist, because
         * startAssestApi reads mDialogBtnRetry. The cancel button calls cancel(), which reaches
         * the OnCancelListener and ends the attempt as a failure.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    final TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    //提交接口
                    startAssestApi();
                }
            };
            // Back and taps outside are both blocked, so the cancel button or a result callback
            // are the only ways the dialog closes.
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
         * Hides retry while a request is in flight. It then builds the order request from the
         * agent id, house id, current login user id, property type and the manage group's value as
         * a string, with this loader as callback. Nothing is sent if the activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            BrokerDetailActivity activity = getBrokerDetailActivity();
            if (activity != null) {
                BrokerPayOrderNoApi brokerPayOrderNoApi = new BrokerPayOrderNoApi(activity);
                brokerPayOrderNoApi.setAgentUserId(mAgentUserId);
                brokerPayOrderNoApi.setHouseId(mHouseId);
                brokerPayOrderNoApi.setUserId(mainData.getUserData().getLoginUser(false).userId);
                brokerPayOrderNoApi.setPropertyType(mPropertype);
                brokerPayOrderNoApi.setIsManageByAgent(activity.mIsManageGroup.getValue() + "");
                brokerPayOrderNoApi.execute(this);
            }
        }

        /**
         * Returns false once the activity is gone or unavailable, or once notifyLoadEnd has
         * cleared mDialog after the attempt ended.
         */
        @Override
        public boolean isAvailable() {
            BrokerDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btnRetry = mDialogBtnRetry.get();
                    if (textView != null && btnRetry != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                BrokerDetailActivity activity = getBrokerDetailActivity();
                if (activity != null) {
                    // Status 0 with a result stores the order number, then branches on isPay.
                    // false opens payment with the price, true goes straight to success, and null
                    // shows a failure toast.
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            SimpleOrderNoResult simpleOrderNoResult = entity.result;
                            activity.mOrderNo = simpleOrderNoResult.orderNo;
                            Boolean isPay = simpleOrderNoResult.isPay;
                            if (null != isPay && !isPay) {
                                String price = simpleOrderNoResult.price;
                                // The price string is parsed as a double and formatted by
                                // FloatUtil.getTowDouble for display. The payment screen reports
                                // back through onActivityResult with REQUEST_CODE_PAY.
                                PaymentNewActivity.open(activity, activity.mOrderNo, activity.getString(R.string.broker_pay_title), FloatUtil.getTowDouble(Double.parseDouble(price)) + "", activity.REQUEST_CODE_PAY);
                            } else if (null != isPay && isPay) {//已支付，直接跳转
                                activity.openSuccess();

                            } else {//状态未知
                                Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (result != null && result.getStatusCode() == -8) {
                        ToastUtil.showLong("您已聘用此经纪人，可到我的网络经纪人中查看");
                    } else if (result != null && result.getStatusCode() == -10) {
                        ToastUtil.showShort("经纪人已停止服务");
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success is recorded as "no exception", whatever the status code. A status
                    // such as -8 with no exception therefore counts as a successful end for this
                    // loader instance.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Loads the broker detail once and reflects progress in the LoadingLayout. Like
     * GetOrderLoader, it reaches the activity and layout only through weak references and guards
     * execute against a second concurrent run.
     */
    private static class BrokerDetailLoader extends ApiRequestSocketUiCallback.UiCallback<BrokerDetail> implements Available {

        private WeakReference<BrokerDetailActivity> mActivityRef;
        private String mAgentUserId;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<LoadingLayout> mLoadingLayoutRef;

        public BrokerDetailLoader(BrokerDetailActivity activity, String agentUserId, LoadingLayout loadingLayout) {
            setFlagShow(7);
            mActivityRef = new WeakReference<BrokerDetailActivity>(activity);
            mAgentUserId = agentUserId;
            mLoadingLayoutRef = new WeakReference<LoadingLayout>(loadingLayout);
        }

        private BrokerDetailActivity getBrokerDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private LoadingLayout getLoadingLayout() {
            return mLoadingLayoutRef == null ? null : mLoadingLayoutRef.get();
        }

        /**
         * Same guard as GetOrderLoader.execute: a second call during loading throws, and a call
         * after success returns early.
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

        private void load() {
            startAssestApi();
        }

        /**
         * Switches the layout to loading before the request starts, then sends the detail request
         * for the agent id, with this loader as both the constructor argument and the callback.
         */
        private void startAssestApi() {
            if (getLoadingLayout() != null) {
                getLoadingLayout().setLoadingStatus(LoadingLayout.Status.loading);
            }
            BrokerDetailActivity activity = getBrokerDetailActivity();
            if (activity != null) {
                BrokerDetailApi brokerDetailApi = new BrokerDetailApi(this);
                brokerDetailApi.setAgentUserId(mAgentUserId);
                brokerDetailApi.execute(this);
            }
        }

        /**
         * Only the activity's liveness is checked here, because this loader has no dialog.
         */
        @Override
        public boolean isAvailable() {
            BrokerDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<BrokerDetail> result, Exception exception, SocketApiResponse.SARespFrom from) {
            BrokerDetailActivity activity = getBrokerDetailActivity();
            if (activity != null) {
                LoadingLayout loadingLayout = getLoadingLayout();
                if (loadingLayout != null) {
                    if (ExceptionUtil.isNetworkException(exception)) {
                        Toast.makeText(activity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                        loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else if (result != null && result.isOk() && result.getEntity() != null) {
                        BrokerDetail brokerDetail = result.getEntity().result;
                        if (brokerDetail != null) {
                            Toast.makeText(activity, "加载成功", Toast.LENGTH_SHORT).show();
                            // updateUi runs before the status changes to loading_success, so the
                            // content is already filled when it becomes visible.
                            activity.updateUi(brokerDetail);
                            loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                            loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        }
                    } else if (result != null && result.getStatusCode() == -7) {
                        ToastUtil.showShort("经纪人资料非法或不存在");
                        loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                        loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
        }
    }
}
