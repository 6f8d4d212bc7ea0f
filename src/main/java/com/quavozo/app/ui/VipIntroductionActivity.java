/*
 * Shows the VIP introduction screen, with two plan tabs, a purchase button whose action depends on
 * the user's VIP status, and a comment and praise area. Each onResume requests the card money and
 * stock values through SelectCardMoneyApi and, while tab 1 is selected, the user's VIP duration
 * through SelectUserVipLoader. Both callbacks write into the shared VipIntroductionView, which
 * holds the views, the chosen tab and the last fetched values. Pay dialogs built from those values
 * report back through onActivityResult or, after an external payment, through onRestart, and
 * either path ends in openMyVip.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SelectCardMoneyApi;
import com.quavozo.app.api.impl.SelectUserVipDurationApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserVipDurationInfo;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.VipATypeAdapter;
import com.quavozo.app.ui.adapter.VipBTypeAdapter;
import com.quavozo.app.util.PayVipDialogUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;
import com.quavozo.app.widget.SimpleScaleableImageViewFragment;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class VipIntroductionActivity extends SupportActivity {
    private VipIntroductionSupportBar mSupportBar;
    private VipIntroductionView mVipIntroductionView;
    private PayVipDialogUtil mPayVipDialogUtil;
    /**
     * Shared app data singleton; the login user read from it drives every login check, the user id
     * sent in the duration request, and the VIP fields changed in openMyVip.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Identity token of the newest card-money request; SelectCardMoneyApiAvailable overwrites it
     * on each request and compares against it later.
     */
    private Object mKeywordsTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_introduction);
        mSupportBar = new VipIntroductionSupportBar(this);
        mSupportBar.getTitle().setText("加入VIP会员");
        // Must come after setContentView, because the VipIntroductionView constructor looks up its
        // views in this layout straight away.
        mVipIntroductionView = new VipIntroductionView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Card money is fetched on every resume whichever tab is shown; the user's VIP status is
        // fetched only while tab 1 is selected, which is also the default.
        loadCardMoney();
        if (mVipIntroductionView.mVipType == 1) {
            loadVipInfo();
        }
    }

    private void loadCardMoney() {
        // The Available object is built before execute, and its constructor records a fresh tag on
        // this activity, so any earlier card-money request in flight stops counting as available.
        SelectCardMoneyApi api = new SelectCardMoneyApi(new SelectCardMoneyApiAvailable(this));
        api.execute(new SelectCardMoneyApiCallback(this));
    }

    private void loadVipInfo() {
        User user = mData.getUserData().getLoginUser(false);
        // The comment area is refreshed whether or not anyone is logged in; only the VIP status
        // request needs a user.
        mVipIntroductionView.loadComment();
        if (user == null) {
            // With no login user, the purchase button only calls getLoginUser(true), and the
            // status request is not made.
            mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.getUserData().getLoginUser(true);
                }
            });
        } else {
            // A new loader is made on each call, so its loading and success flags apply only to
            // that one request.
            SelectUserVipLoader selectUserVipLoader = new SelectUserVipLoader(this);
            selectUserVipLoader.execute();
        }
    }

    public void showSimpleImage(int imageResId) {
        SimpleScaleableImageViewFragment fragment = new SimpleScaleableImageViewFragment();
        fragment.setImageId(imageResId);
        // The image is added over the whole content area and put on the back stack, so the back
        // key removes it rather than closing the activity.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Handles the card-money reply and holds the activity only weakly, so a pending request does
     * not keep a finished screen alive.
     */
    private static class SelectCardMoneyApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<VipIntroductionActivity> mActivity;

        public SelectCardMoneyApiCallback(VipIntroductionActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private VipIntroductionActivity getVipIntroductionActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            VipIntroductionActivity vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                // Status code 0 counts as success; any other code, or a null response, shows one
                // of two toasts, chosen by whether an exception came with it.
                if (response != null && response.getStatusCode() == 0) {
                    int cardMoney = response.getEntity().result.currentGift;
                    int monthOfStock = response.getEntity().result.monthOfStock;
                    vipIntroductionActivity.mVipIntroductionView.mCardMoney = cardMoney;
                    vipIntroductionActivity.mVipIntroductionView.mMonthOfStock = monthOfStock;
                    // Rebuilds the type-A adapter with the new values; this also makes the type-A
                    // list visible and hides the type-B list.
                    vipIntroductionActivity.mVipIntroductionView.showTypeAVip();
                } else {
                    if (e != null) {
                        Toast.makeText(vipIntroductionActivity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(vipIntroductionActivity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    // 只有最新一次请求的回调有效
    private static class SelectCardMoneyApiAvailable extends WeakAvailable {
        /**
         * A new Object per request, so comparison by identity with the activity's field tells the
         * newest request apart from all earlier ones.
         */
        private Object mKeywordsTag = new Object();

        public SelectCardMoneyApiAvailable(VipIntroductionActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            // Beyond the base weak-reference check, the request is available only while its tag is
            // still the activity's current tag; for example, after two quick resumes the first
            // reply compares a stale tag and returns false.
            if (!super.isAvailable()) {
                return false;
            }

            VipIntroductionActivity activity = (VipIntroductionActivity) getObject();
            return activity != null && mKeywordsTag == activity.mKeywordsTag;
        }
    }

    /**
     * Loads the login user's VIP duration and status and sets the purchase button from it, acting
     * as both the request callback and its Available check.
     */
    private static class SelectUserVipLoader extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfo> implements Available {
        private WeakReference<VipIntroductionActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public SelectUserVipLoader(VipIntroductionActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<VipIntroductionActivity>(supportActivity);
        }

        private VipIntroductionActivity getVipIntroductionActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flag check and set sit inside one synchronized block so two execute calls on the
         * same loader cannot both start; a second call while loading throws, and a call after
         * success returns without a request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            startAssestApi();
        }

        private void notifyLoadEnd(boolean success) {
            VipIntroductionActivity vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                // Content is shown again whatever the outcome, because startAssestApi hid it when
                // the request began.
                vipIntroductionActivity.mVipIntroductionView.mVipContent.setVisibility(View.VISIBLE);

                if (success) {
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        private void startAssestApi() {
            VipIntroductionActivity vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                // Hides the content and shows the loading state until onShowEnd reports the
                // result.
                vipIntroductionActivity.mVipIntroductionView.mVipContent.setVisibility(View.GONE);
                vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

                // The loader is passed in as the Available, so the request is dropped once the
                // activity is gone or reports itself unavailable.
                SelectUserVipDurationApi api = new SelectUserVipDurationApi(this);
                // Reads the login user again without prompting; loadVipInfo calls this only after
                // finding a non-null user.
                api.setUserId(vipIntroductionActivity.mData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            VipIntroductionActivity vipIntroductionActivity = mActivityRef.get();
            return vipIntroductionActivity != null && vipIntroductionActivity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserVipDurationInfo> response, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfo> response, Exception e, SocketApiResponse.SARespFrom from) {
            VipIntroductionActivity vipIntroductionActivity = getVipIntroductionActivity();
            if (vipIntroductionActivity != null) {
                // Network exceptions are checked first, so they get their own toast before the
                // general response check runs.
                if (ExceptionUtil.isNetworkException(e)) {
                    Toast.makeText(vipIntroductionActivity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    return;
                }

                if (response == null || !response.isOk()) {
                    Toast.makeText(vipIntroductionActivity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    return;
                }

                //获取vip信息
                final UserVipDurationInfo info = (UserVipDurationInfo) response.getEntity().result;
                // The three checks below are independent, not else-if, so more than one can run
                // and the last one run sets the button. For example, stockNum 2 with remainBuyNum
                // 0 runs onVipNext and then onVipFinish, leaving the final click listener showing
                // the failure dialog. With stockNum 0, hasBuyNum 3 and remainBuyNum 1, none of
                // them runs and the button keeps its earlier state.
                if (info != null) {
                    //初次加入vip
                    if (info.stockNum <= 0 && info.hasBuyNum <= 0) {
                        onVipFirst(vipIntroductionActivity, info);
                    }

                    //续购vip
                    if (info.stockNum > 0) {
                        onVipNext(vipIntroductionActivity, info);
                    }

                    //可以购买次数为0
                    if (info.remainBuyNum <= 0) {
                        onVipFinish(vipIntroductionActivity, info);
                    }

                    // These values are stored but the type-A adapter is not rebuilt here; they
                    // reach it the next time showTypeAVip runs, and they reach any pay dialog
                    // opened after this point.
                    int cardMoney = response.getEntity().result.currentGift;
                    int monthOfStock = response.getEntity().result.monthOfStock;
                    vipIntroductionActivity.mVipIntroductionView.mCardMoney = cardMoney;
                    vipIntroductionActivity.mVipIntroductionView.mMonthOfStock = monthOfStock;
                    // Success means a null exception; a non-null exception that is not a network
                    // one still ends in the failed state, with the content shown.
                    notifyLoadEnd(e == null);
                } else {
                    Toast.makeText(vipIntroductionActivity, "获取vip信息失败", Toast.LENGTH_SHORT).show();
                    vipIntroductionActivity.mVipIntroductionView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        private void onVipFirst(final VipIntroductionActivity vipIntroductionActivity, final UserVipDurationInfo info) {
            // Stores the info and tag 0 for the type-B tab, whose click handler passes mVipTag
            // into PayVipDialogUtil.
            vipIntroductionActivity.mVipIntroductionView.mVipInfo = info;
            vipIntroductionActivity.mVipIntroductionView.mVipTag = 0;
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtnText.setText("立即加入VIP");
            vipIntroductionActivity.mVipIntroductionView.mMyVipBtn.setVisibility(View.GONE);
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLoginUser(true) is called again on click, because the login state can
                    // change after the listener was set; on null the click does nothing further.
                    User user = vipIntroductionActivity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        // The third argument matches mVipTag 0 set above, and the last one is the
                        // card money as it stands at click time.
                        vipIntroductionActivity.mPayVipDialogUtil = new PayVipDialogUtil(vipIntroductionActivity, info, 0, 1, vipIntroductionActivity.mVipIntroductionView.mCardMoney);
                        vipIntroductionActivity.mPayVipDialogUtil.showDialog();
                    }
                }
            });
        }

        private void onVipNext(final VipIntroductionActivity vipIntroductionActivity, final UserVipDurationInfo info) {
            vipIntroductionActivity.mVipIntroductionView.mVipInfo = info;
            // Tag 1 here, so a later type-B purchase goes down the renewal path too.
            vipIntroductionActivity.mVipIntroductionView.mVipTag = 1;
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtnText.setText("续购VIP服务");
            vipIntroductionActivity.mVipIntroductionView.mMyVipBtn.setVisibility(View.VISIBLE);
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = vipIntroductionActivity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        // Same as the first-time dialog, except the third argument is 1, in line
                        // with mVipTag.
                        vipIntroductionActivity.mPayVipDialogUtil = new PayVipDialogUtil(vipIntroductionActivity, info, 1, 1, vipIntroductionActivity.mVipIntroductionView.mCardMoney);
                        vipIntroductionActivity.mPayVipDialogUtil.showDialog();
                    }
                }
            });
        }

        private void onVipFinish(final VipIntroductionActivity vipIntroductionActivity, final UserVipDurationInfo info) {
            vipIntroductionActivity.mVipIntroductionView.mVipInfo = info;
            // Gives the same label and tag as onVipNext, but the button only explains that no
            // purchases are left and opens no pay dialog.
            vipIntroductionActivity.mVipIntroductionView.mVipTag = 1;
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtnText.setText("续购VIP服务");
            vipIntroductionActivity.mVipIntroductionView.mMyVipBtn.setVisibility(View.VISIBLE);
            vipIntroductionActivity.mVipIntroductionView.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipIntroductionActivity.showVipFailDialog(vipIntroductionActivity.getString(R.string.vip_fail_dialog_message3));
                }
            });
        }

        @Override
        protected void onShowProgress(ApiResponse<UserVipDurationInfo> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }

    }

    private void showVipFailDialog(final String message) {
        // Built on the dialog_vip_fail layout; the message text comes from the caller and the OK
        // button only cancels the dialog.
        FreeDialog freeDialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView messageTv = (TextView) findViewByID(R.id.message);
                messageTv.setText(message);
                View okBtn = findViewById(R.id.btnOk);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };
        freeDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        // A payment response of 0 on the user triggers the VIP follow-up; it is set to -1 straight
        // away so later restarts do not repeat it.
        if (user != null && 0 == user.userPayResp) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openMyVip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes are handled separately. 10002 and 10003 write into the dialog
        // held by mPayVipDialogUtil, so they rely on a purchase click having created it first.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                openMyVip();
            }
        } else if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                // The card type defaults to 0 when the extra is missing.
                int selectCardTag = data.getIntExtra("extra_add_vip_card_type", 0);
                mPayVipDialogUtil.mAddVipDialog.setCardType(selectCardTag);
            }
        } else if (requestCode == 10003) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The send info is taken from temporary memory storage by a key carried in the
                    // intent, not from a parcelable extra, and is removed as it is read.
                    VipCardSendInfo vipCardSendInfo = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                    if (vipCardSendInfo != null) {
                        mPayVipDialogUtil.mAddVipDialog.setAddressInfo(vipCardSendInfo);
                    }
                }
            }
        }
    }

    private void openMyVip() {
        // The outcome follows the tab selected at that moment: tab 1 updates the stored user and
        // opens the certificate screen, while tab 2 only shows a success dialog.
        if (mVipIntroductionView.mVipType == 1) {
            mData.getUserData().getLoginUser(false).vipType = "3";
            mData.getUserData().getLoginUser(false).oldVip = "0";
            // Change listeners are notified after both fields are set, so they see the updated
            // user.
            mData.getUserData().notifySettingsChanged();
            MyVipCertificateActivity.open(getContext());
        } else if (mVipIntroductionView.mVipType == 2) {
            showVipSuccessDialog(getString(R.string.vip_pay_dialog_message6));
        }
    }

    private void showVipSuccessDialog(final String message) {
        // Reuses the failure layout but overwrites its title, so one layout serves both outcomes.
        FreeDialog freeDialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                TextView title = (TextView) findViewByID(R.id.title);
                title.setText("购买VIP成功");

                TextView messageTv = (TextView) findViewByID(R.id.message);
                messageTv.setText(message);
                View okBtn = findViewById(R.id.btnOk);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };
        freeDialog.show();
    }

    /**
     * Title bar for this screen; back closes the activity and the right-hand button opens the
     * recommendation screen.
     */
    private class VipIntroductionSupportBar extends SupportBar {

        public VipIntroductionSupportBar(SupportActivity activity) {
            super(activity);
            findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipIntroductionActivity.this.finish();
                }
            });
            findViewByID(R.id.supportBarRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipRecommendPoliteActivity.open(VipIntroductionActivity.this.getContext());
                }
            });
        }
    }

    /**
     * Holds the screen's views and the state the callbacks share: the selected tab in mVipType (1
     * or 2), the purchase tag in mVipTag, the last VIP info, and the card money and stock values.
     * Also receives the comment load results.
     */
    private class VipIntroductionView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private int mVipTag = 0;
        /**
         * Starts at 1 to match the tab shown on creation, which onResume and openMyVip both check.
         */
        private int mVipType = 1;
        private RadioGroup mVipTypeRg;
        private ListView mListView;
        private ListView mVipBListView;
        private VipATypeAdapter mVipATypeAdapter;
        private VipBTypeAdapter mVipBTypeAdapter;
        private View mAddVipBtn;
        private View mMyVipBtn;
        private TextView mAddVipBtnText;
        private UserVipDurationInfo mVipInfo;
        private LoadingLayout mLoadingLayout;
        private View mVipContent;
        private View mCommentView;
        private TextView mNiceNumBtn;
        private View mCommentBtn;
        private int mCardMoney;
        private int mMonthOfStock;

        public VipIntroductionView() {
            // Order matters: initView must look up the views before showTypeAVip and
            // loadPraiseStatus use them.
            initView();
            showTypeAVip();
            initVipTypeView();
            loadPraiseStatus();
        }

        private void initVipTypeView() {
            mVipTypeRg = (RadioGroup) findViewByID(R.id.vipTypeRg);
            mVipTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Tab 1 rebuilds its list and refetches the VIP status, which also resets the
                    // purchase button; tab 2 only rebuilds its own list and button.
                    switch (checkedId) {
                        case R.id.vipRBtn1:
                            mVipType = 1;
                            showTypeAVip();
                            loadVipInfo();
                            break;
                        case R.id.vipRBtn2:
                            mVipType = 2;
                            showTypeBVip();
                            break;
                    }
                    // The type-A adapter is refreshed after either choice; on tab 1 it was just
                    // rebuilt, and on tab 2 its list is hidden.
                    mVipATypeAdapter.notifyDataSetChanged();
                }
            });
        }

        private void loadComment() {
            // The source type for the VIP comment area is turned into a string, the same way it is
            // for the praise and publish calls below.
            SpecialCommentApiUtil mnfoSpecialCommentApiUtil = new SpecialCommentApiUtil(VipIntroductionActivity.this, 0, SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "");

            // Results arrive through this view's onLoadFail, onLoadSuccess and onLoadNot
            // callbacks.
            mnfoSpecialCommentApiUtil.setOnLoadSpecialCommentListener(this);
        }

        private void loadPraiseStatus() {
            SharedPreferences preferences = getSharedPreferences("comment_type", 0);
            // Any non-empty value under key 1 counts as already praised; a missing or empty value
            // leaves the button active.
            String result = preferences.getString("1", "");
            if (!EmptyUtil.isEmpty(result)) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set from
                // the drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(drawable, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }

        private void showTypeAVip() {
            // A new adapter is made each time, so it always carries the current card money and
            // stock values.
            mVipATypeAdapter = new VipATypeAdapter(VipIntroductionActivity.this,mCardMoney,mMonthOfStock);
            mListView.setAdapter(mVipATypeAdapter);
            mListView.setVisibility(View.VISIBLE);
            mVipBListView.setVisibility(View.GONE);
        }

        private void showTypeBVip() {
            mVipBTypeAdapter = new VipBTypeAdapter(VipIntroductionActivity.this);
            mVipBListView.setAdapter(mVipBTypeAdapter);
            mAddVipBtnText.setText("开通VIP服务");
            mAddVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        // Uses the info from the last successful status load; an active type-B
                        // plan shows a message instead of the pay dialog.
                        if (mVipInfo.VIPB_isActive) {
                            showVipFailDialog(getString(R.string.vip_pay_dialog_message5));
                        } else {
                            // Passes the tag set by onVipFirst or onVipNext, with 2 in the next
                            // position, while the type-A paths pass 1.
                            mPayVipDialogUtil = new PayVipDialogUtil(VipIntroductionActivity.this, mVipInfo, mVipTag, 2, mVipIntroductionView.mCardMoney);
                            mPayVipDialogUtil.showDialog();
                        }
                    }
                }
            });
            mListView.setVisibility(View.GONE);
            mVipBListView.setVisibility(View.VISIBLE);
        }

        private void initView() {
            mListView = (ListView) findViewByID(R.id.vipListView);
            mVipBListView = (ListView) findViewByID(R.id.vipBListView);
            mAddVipBtn = findViewById(R.id.addVipBtn);
            mAddVipBtnText = (TextView) findViewByID(R.id.addVipBtnText);
            mMyVipBtn = findViewById(R.id.myVipBtn);
            mVipContent = findViewByID(R.id.vipContent);
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    // Retry runs the whole onResume sequence again, repeating both the card-money
                    // and the status requests.
                    VipIntroductionActivity.this.onResume();
                }
            });

            mMyVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        MyVipCertificateActivity.open(VipIntroductionActivity.this.getContext());
                    }
                }
            });

            //评论区域。
            mCommentView = findViewById(R.id.commentView);

            // The praise button also shows the count from the comment load callbacks.
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpecialPraiseApiUtil(VipIntroductionActivity.this, SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "", mNiceNumBtn);
                    // Disabled straight after the request is made, so repeated taps do not send it
                    // again.
                    mNiceNumBtn.setEnabled(false);
                }
            });

            mCommentBtn = findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishing a comment needs a login; getLoginUser(true) returning null ends
                    // the click.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user == null) {
                        return;
                    }
                    Intent commentIntent = new Intent(VipIntroductionActivity.this, PublishCommentActivity.class);
                    commentIntent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_vip") + "");
                    startActivity(commentIntent);
                }
            });
        }


        @Override
        public void onLoadFail(int errorCode) {
            // On failure the whole comment area is hidden, and the praise count text keeps its
            // previous value.
            mCommentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> specialCommentInfoList, int commentTotalNum) {

            mCommentView.setVisibility(View.VISIBLE);
            // The comment list is not shown here; only the area's visibility and the total count
            // are used.
            mNiceNumBtn.setText(commentTotalNum + "");
        }

        @Override
        public void onLoadNot(int commentTotalNum) {
            // Hides the comment area but still shows the total count on the praise button.
            mCommentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(commentTotalNum + "");
        }
    }

    /**
     * Starts this screen from any context passed in.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, VipIntroductionActivity.class));
    }
}
