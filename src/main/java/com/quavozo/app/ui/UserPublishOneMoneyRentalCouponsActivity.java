/*
 * Screen where the logged-in user spends a rental coupon on a landlord picked from another screen,
 * confirming with an SMS code and a pay password. open() passes the coupon and active ids as
 * extras. onCreateSupport stores them, together with the login user, in RentalInfoData, binds the
 * views through RentalInfoView and starts an image-code load. Tapping the friendName field opens
 * LandlordListActivity; onActivityResult stores the chosen LandlordEntity and fills the landlord
 * panel. Submit needs a landlord and a pay password, then runs OnlineLoader, which shows a modal
 * dialog, sends UserPublishRentalCouponsApi and closes the screen when the status is 0.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayPasswordUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

public class UserPublishOneMoneyRentalCouponsActivity extends SupportActivity {
    /**
     * Token of the newest SMS request; each GetSmsCodeApiAvailable writes its own token here, so
     * only the newest request's Available still matches.
     */
    private Object mGetSmsCodeTag;

    /**
     * Values for the submit call: onCreateSupport sets the ids and user from the intent and login;
     * the submit click adds the SMS code and password; OnlineLoader.startAssestApi reads them.
     */
    public class RentalInfoData {
        private String mSafeCode;
        private User mUser;
        private String activeId;
        /**
         * Holds the password as entered; it is hashed with MD5 only when startAssestApi builds the
         * request.
         */
        private String uniquePayCode;
        private String couponId;
    }

    /**
     * Singleton source of the login user and of the temporary memory store that the landlord
     * picker result comes through.
     */
    private MainData mData;
    private SupportBar mSupportBar;
    /**
     * Owns every view reference; uploadUi, setIvCode, the SMS countdown and the SMS request all
     * reach views through it.
     */
    private RentalInfoView mUserWithdrawInfoView;
    private RentalInfoData mInfoData;
    /**
     * Latest generated image code, set on the UI thread by setIvCode; it stays null until the
     * first load finishes.
     */
    private IvCode mIvCodeInstance;
    /**
     * Landlord chosen in LandlordListActivity; null until onActivityResult sets it; the submit
     * click refuses while it is empty, and startAssestApi sends its id.
     */
    private LandlordEntity mLandlordEntity;

    public UserPublishOneMoneyRentalCouponsActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_one_money_rental_coupons);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("使用租房券");
        mInfoData = new RentalInfoData();
        mInfoData.mUser = mData.getUserData().getLoginUser(false);
        // Missing extras leave couponId or activeId null; they are passed to the API as they are.
        mInfoData.couponId = getIntent().getStringExtra("couponId");
        mInfoData.activeId = getIntent().getStringExtra("activeId");

        // Must come after setContentView and after mInfoData.mUser is set, because the constructor
        // finds views and writes mUser.mobile into the phone field.
        mUserWithdrawInfoView = new RentalInfoView();
        // Runs after the view holder exists, since setIvCode later writes the bitmap into its
        // image view.
        loadIvCode();
    }

    /**
     * The extra keys must match the two getStringExtra calls in onCreateSupport.
     */
    public static void open(Context context, String couponId, String activeId) {
        Intent intent = new Intent(context, UserPublishOneMoneyRentalCouponsActivity.class);
        intent.putExtra("couponId", couponId);
        intent.putExtra("activeId", activeId);
        context.startActivity(intent);
    }

    /**
     * Finds the layout's views once and wires the refresh, landlord-pick, SMS and submit clicks;
     * the activity's methods then reach these fields directly.
     */
    public class RentalInfoView {
        /**
         * Blocks overlapping image-code loads: a click sets it, and setIvCode clears it when the
         * new code arrives.
         */
        private boolean mIsRefresh = false;
        private EditText mIvCode;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private TextView mPhoneNumber;
        private EditText mSmsCode;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        private TextView friendName;
        private TextView accountName;
        private TextView zfbName;
        private TextView accountId;
        private TextView zfbId;
        private TextView cityName;
        private TextView bankName;
        private TextView kyjId;
        private TextView subBankName;

        private TextView friendMobile;
        private TextView accountTypeName;
        private TextView friendArea;
        private TextView friendAddress;
        private View mSumbit;
        private TextView housePrice;
        private TextView houseApart;

        private View LandlordDetails;

        private View kyjView;
        private View zfbView;
        private View bankView;

        public RentalInfoView() {
            initView();
        }

        public void initView() {
            friendName = (TextView) findViewByID(R.id.friendName);
            kyjView = findViewByID(R.id.kyjView);
            zfbView = findViewByID(R.id.zfbView);
            bankView = findViewByID(R.id.bankView);

            friendMobile = (TextView) findViewByID(R.id.friendMobile);
            friendArea = (TextView) findViewByID(R.id.friendArea);
            friendAddress = (TextView) findViewByID(R.id.friendAddress);

            accountTypeName = (TextView) findViewByID(R.id.accountTypeaName);
            zfbName = (TextView) findViewByID(R.id.zfbName);
            zfbId = (TextView) findViewByID(R.id.zfbId);
            accountId = (TextView) findViewByID(R.id.accountId);
            accountName = (TextView) findViewByID(R.id.accountName);
            cityName = (TextView) findViewByID(R.id.cityName);
            bankName = (TextView) findViewByID(R.id.bankName);
            subBankName = (TextView) findViewByID(R.id.subBankName);
            kyjId = (TextView) findViewByID(R.id.kyjId);

            houseApart = (TextView) findViewByID(R.id.houseApart);
            housePrice = (TextView) findViewByID(R.id.housePrice);

            LandlordDetails = findViewByID(R.id.LandlordDetails);

            // Must run before the refresh listener below, because mRefreshIvCodeImage is assigned
            // inside initUserAccountInfoView.
            initUserAccountInfoView();

            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a load is pending does nothing; the spin animation runs until
                    // setIvCode clears it.
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }

                }
            });
            friendName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserPublishOneMoneyRentalCouponsActivity.this, LandlordListActivity.class);
                    // Request code 1 is the only one that onActivityResult handles.
                    startActivityForResult(intent, 1);

                }
            });


            mSumbit = findViewByID(R.id.sumbit);
            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit is blocked until onActivityResult has stored a non-empty landlord.
                    if (EmptyUtil.isEmpty(mLandlordEntity)) {
                        ToastUtil.showShort("请选择房东");
                        return;
                    }
                    // The request goes out only from onCheckPassword, which receives the entered
                    // pay password.
                    new PayPasswordUtil(new PayPasswordUtil.OnPayPasswordListener() {
                        @Override
                        public void onCheckPassword(String password) {
                            mInfoData.uniquePayCode = password;
                            // The SMS code is read at submit time and trimmed; an empty value is
                            // not rejected here.
                            mInfoData.mSafeCode = mSmsCode.getText().toString().trim();
                            // Each submit builds a new loader, so its one-shot loading flags start
                            // fresh.
                            new OnlineLoader(UserPublishOneMoneyRentalCouponsActivity.this).execute();
                        }
                    }, UserPublishOneMoneyRentalCouponsActivity.this);
                }
            });
        }

        /**
         * Binds the SMS and image-code fields and wires the refresh and get-code buttons.
         */
        private void initUserAccountInfoView() {
            mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (TextView) findViewByID(R.id.phoneNumberEdit);
            mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

            // The phone field shows the same number that getSmsCode sends the request for.
            mPhoneNumber.setText(mInfoData.mUser.mobile);

            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }

                }
            });

            mIvCode.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled at once inside getSmsCode, so it cannot be pressed
                    // again during the countdown.
                    getSmsCode();
                }
            });
        }
    }

    /**
     * Counts down 180 seconds on the SMS button, ticking every second on the UI handler. For
     * example, after 65,400 ms the label shows (180000-65400)/1000 = 114 seconds, since integer
     * division truncates.
     */
    private class GetSmsCodeTextCounter implements Runnable {

        /**
         * 180 seconds in milliseconds; the label text in restart uses the same 180.
         */
        private final long mMaxTime = 180 * 1000;
        private long mStartTime;

        private GetSmsCodeTextCounter() {
        }

        /**
         * Records the start time, disables the button and schedules the first tick one second
         * later.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = "(" + 180 + "秒)重新获取";
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserPublishOneMoneyRentalCouponsActivity.this);
            // Elapsed time is measured from mStartTime, not by counting ticks, so a late tick
            // still shows the right remainder.
            long time = System.currentTimeMillis() - mStartTime;
            if (time < mMaxTime) {
                String text = "(" + (mMaxTime - time) / 1000 + "秒)重新获取";
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    /**
     * Disables the button and starts the countdown before sending, so the button stays off for the
     * full 180 seconds whether or not the request succeeds.
     */
    private void getSmsCode() {
        mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        // Building this Available replaces mGetSmsCodeTag, so any earlier SMS request now reports
        // unavailable.
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(mInfoData.mUser.mobile);
        api.setSendType("CODE_DRAW_MONEY");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Keeps the activity weakly and is available only while the activity still holds this
     * instance's token.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserPublishOneMoneyRentalCouponsActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserPublishOneMoneyRentalCouponsActivity act = (UserPublishOneMoneyRentalCouponsActivity) getObject();
                // Identity comparison: after a newer getSmsCode call the tokens differ and this
                // request is dropped.
                return act != null && mGetSmsCodeTag == act.mGetSmsCodeTag;
            }
            return false;
        }
    }

    /**
     * Case-insensitive match of the trimmed input against the current image code; false before the
     * first code has loaded.
     */
    private boolean isIvCodeInputOK() {
        IvCode iv = mIvCodeInstance;
        if (iv == null) {
            return false;
        }
        String input = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
        return iv.getText().equalsIgnoreCase(input);
    }

    /**
     * Builds the code bitmap on the background handler, then hands it to setIvCode on the UI
     * handler one second later.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(
                        R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(
                        R.color.ivcode_text));
                final IvCode ivcode = builder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivcode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Stores the new code, shows its bitmap and resets the refresh state so the next tap can load
     * again.
     */
    private void setIvCode(IvCode ivcode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivcode.getWidth(), ivcode.getHeight(), ivcode.getText());
        this.mIvCodeInstance = ivcode;
        mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(ivcode.getBitmap());
        mUserWithdrawInfoView.mIsRefresh = false;
        mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * Reports SMS request failures by toast; success shows nothing because the countdown is
     * already running.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserPublishOneMoneyRentalCouponsActivity> mActivity;

        public GetSmsCodeApiCallback(UserPublishOneMoneyRentalCouponsActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserPublishOneMoneyRentalCouponsActivity getUserPublishRentalCouponsActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserPublishOneMoneyRentalCouponsActivity act = getUserPublishRentalCouponsActivity();
            if (act != null) {
                // Status -501 has its own string resource; any other non-zero status or a null
                // response shows one of two toasts, depending on whether an exception came with
                // it.
                if (response != null && response.getStatusCode() == -501) {
                    Toast.makeText(act, R.string.check_info1, Toast.LENGTH_SHORT).show();
                } else if (response == null || response.getStatusCode() != 0) {
                    if (exception != null) {
                        Toast.makeText(act, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, keeps the previous landlord.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The landlord is taken from MainData's temporary memory under plot_info, using the
            // returned intent.
            mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            if (!EmptyUtil.isEmpty(mLandlordEntity)) {
                uploadUi();
            }

        }
    }

    /**
     * Shows the landlord panel and fills it. Area is joined as province-city-area, so A, B and C
     * give A-B-C.
     */
    private void uploadUi() {
        mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mUserWithdrawInfoView.friendName.setText(mLandlordEntity.friendName);
        mUserWithdrawInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mUserWithdrawInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        mUserWithdrawInfoView.accountTypeName.setText(mLandlordEntity.accountTypeName);
        mUserWithdrawInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mUserWithdrawInfoView.housePrice.setText(mLandlordEntity.rentPrice);

        mUserWithdrawInfoView.friendArea.setText(
                mLandlordEntity.friendProvinceName + "-" +
                        mLandlordEntity.friendCityName + "-" +
                        mLandlordEntity.friendAreaName);

        // accountType 0 shows the zfb panel, 1 shows the bank panel, and any other value shows the
        // kyj panel filled with accountName.
        if (mLandlordEntity.accountType == 0) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            mUserWithdrawInfoView.zfbName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.zfbId.setText(mLandlordEntity.accountId);

        } else if (mLandlordEntity.accountType == 1) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mLandlordEntity.accountId));
            mUserWithdrawInfoView.accountName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.cityName.setText(mLandlordEntity.getBankCityName());
            mUserWithdrawInfoView.bankName.setText(mLandlordEntity.bankName);
            mUserWithdrawInfoView.subBankName.setText(mLandlordEntity.subBankName);

        } else {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }

    /**
     * Runs one submit behind a modal dialog. mIsLoading and mIsLoadSuccess are guarded by
     * synchronized. As the API's Available it lets responses through only while the activity lives
     * and the dialog has not been released.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserPublishOneMoneyRentalCouponsActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public OnlineLoader(UserPublishOneMoneyRentalCouponsActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPublishOneMoneyRentalCouponsActivity>(
                    supportActivity);
        }

        private UserPublishOneMoneyRentalCouponsActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * While a load is running a second call throws; after a successful load it returns doing
         * nothing; otherwise it marks the loader as loading and shows the dialog.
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
         * Legal only while loading, otherwise it throws. It clears the dialog references under the
         * lock and dismisses outside it; the null mDialog then makes isAvailable false for any
         * later callback.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isLoadSuccess;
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
            // The first request starts from the dialog's onCreate, which runs when show() is
            // called below, after the view references exist.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() still fires the cancel listener below, which ends the load
                            // with failure even though back and outside touches are disabled.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses this loader and its dialog; the loading flag stays set
                            // until an outcome ends it.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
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
            // Retry stays hidden while a request is pending and is shown again only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPublishOneMoneyRentalCouponsActivity perfectInformationActivity = getPerfectInformationActivity();
            if (perfectInformationActivity != null) {
                UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this);
                // Mobile and userId are read from the current login user, not from mInfoData.
                api.setMobile(perfectInformationActivity.mData.getUserData().getLoginUser(false).mobile);
                api.setUserId(perfectInformationActivity.mData.getUserData().getLoginUser(false).userId);
                api.setSafeCode(perfectInformationActivity.mInfoData.mSafeCode);
                api.setBankId(perfectInformationActivity.mLandlordEntity.id);
                api.setCouponId(perfectInformationActivity.mInfoData.couponId);
                api.setActiveId(perfectInformationActivity.mInfoData.activeId);
                // Only the MD5 of the pay password is sent.
                api.setUniquePayCode(MD5Util.md5(perfectInformationActivity.mInfoData.uniquePayCode));
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPublishOneMoneyRentalCouponsActivity act = mActivityRef.get();
            // Needs the activity alive, the activity's own isAvailable and an unreleased dialog.
            return act != null && act.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with retry and does not end the load; every
            // other outcome shows a toast for its status code and ends the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserPublishOneMoneyRentalCouponsActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            Toast.makeText(activity, "使用成功", Toast.LENGTH_SHORT).show();
                            // Status 0 closes the screen; each listed negative code gets its own
                            // toast, and any other code gets a generic one.
                            activity.finish();
                        } else if (response.getStatusCode() == -3057) {
                            Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -7) {
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2) {
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -1002) {
                            Toast.makeText(activity, "可使用的余额不足", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -8) {
                            Toast.makeText(activity, "该租房券已使用", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Ends the load and dismisses the dialog; the stored success flag is true
                    // whenever no exception came with the response.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Text is updated only above 0 percent; for example, 42 shows the working text
                // followed by 42%.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    dialogText.setText("正在执行操作..." + p + "%");
                }
            }
        }

    }

}
