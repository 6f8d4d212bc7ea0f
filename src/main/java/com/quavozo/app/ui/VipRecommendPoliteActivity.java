/*
 * Collects a referral for VIP membership: the referred person's name and mobile, a gift-card type
 * and, for some card types, a mailing address. A card type and an address come back from two child
 * screens through onActivityResult, which calls setCardType and setAddressInfo to update fields
 * and labels. The submit button checks the inputs in a fixed order and hands them to
 * RecommendAddVipLoader. The loader shows a blocking progress dialog, sends RecommendAddVipApi
 * with the login user's id and updates the dialog through the UiCallback hooks. It then shows a
 * result dialog chosen from the response status code, or offers a retry after a network error.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RecommendAddVipApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.VipUtil;

import java.lang.ref.WeakReference;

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
 * 推荐有礼
 */
public class VipRecommendPoliteActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();

    private TextView mCardText;
    private TextView mAddressText;

    private View mCardView;
    private View mAddressView;
    private View mSubmitView;

    private EditText mRealNameEdit;
    private EditText mMobileEdit;

    private int mCardType;
    private VipCardSendInfo mVipCardSendInfo;

    /**
     * These two codes are how onActivityResult tells the card picker's result apart from the
     * address screen's result.
     */
    private static int REQUEST_CODE_VIP_SEND_INFO = 1;
    private static int REQUEST_CODE_SELECT_CARD = 2;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_vip_recommend_polite);

        initView();
    }

    public void initView() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("推荐有礼");

        mCardText = (TextView) findViewByID(R.id.cardText);
        mAddressText = (TextView) findViewByID(R.id.addressText);
        mCardView = findViewById(R.id.cardView);
        mAddressView = findViewById(R.id.addressView);


        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipRecommendPoliteActivity.this, VipGiftCardListActivity.class);
                // The card list is opened with money -1 under "extra_vip_card_money"; whatever
                // that value means is up to VipGiftCardListActivity.
                intent.putExtra("extra_vip_card_money",-1);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
            }
        });

        mAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VipRecommendPoliteActivity.this, VipCardSendInfoActivity.class), REQUEST_CODE_VIP_SEND_INFO);
            }
        });

        mRealNameEdit = (EditText) findViewByID(R.id.readName);
        mMobileEdit = (EditText) findViewByID(R.id.mobile);

        mSubmitView = findViewById(R.id.submit);
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with one toast: empty name,
                // then CheckInfoUtil.isRealName, then empty or invalid mobile, then card type,
                // then mailing info.
                String realName = mRealNameEdit.getText().toString().trim();
                String mobileString = mMobileEdit.getText().toString().trim();

                if (EmptyUtil.isEmpty(realName)) {
                    ToastUtil.showShort("请填写真实姓名");
                } else if (!CheckInfoUtil.isRealName(realName)) {
                    ToastUtil.showShort("真实姓名限4个字以内");
                } else if (EmptyUtil.isEmpty(mobileString) || !RegexUtil.isChineseMobilePhoneNumber(mobileString)) {
                    ToastUtil.showShort("手机号格式有误");
                } else if (mCardType == 0) {
                    ToastUtil.showShort("请选择购物卡类型");
                } else if (mCardType == 1 || mCardType == 2 || mVipCardSendInfo != null) {
                    // The card type goes to the loader as a decimal string, so 3 becomes "3". The
                    // send info may be null for types 1 and 2.
                    new RecommendAddVipLoader(VipRecommendPoliteActivity.this, realName, mCardType + "", mobileString, mVipCardSendInfo).execute();
                } else {
                    ToastUtil.showShort("请填写购物卡邮递信息");
                }
            }
        });
    }

    public void setCardType(int cardType) {
        mCardType = cardType;
        // mVipCardTypeString is indexed from zero, so card type 1 reads element 0 and type 8 reads
        // element 7.
        mCardText.setText(VipUtil.mVipCardTypeString[cardType - 1]);

        // Types 1 and 2 hide the address row. Types 3 to 8 show it. Any other value leaves its
        // visibility unchanged.
        if (1 == cardType || 2 == cardType) {//卡类型1、2不需要填写邮递信息
            mAddressView.setVisibility(View.GONE);
        } else if (3 == cardType || 4 == cardType || 5 == cardType || 6 == cardType || 7 == cardType || 8 == cardType) {
            mAddressView.setVisibility(View.VISIBLE);
        }
    }

    public void setAddressInfo(VipCardSendInfo sendInfo) {
        mVipCardSendInfo = sendInfo;
        // Builds the label as province, space, city and area joined with no separator, space,
        // detail address.
        mAddressText.setText(sendInfo.provinceName + " " + sendInfo.cityName + sendInfo.areaName + " " + sendInfo.detailAddress);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, VipRecommendPoliteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CARD) {
            if (resultCode == RESULT_OK) {
                // If the extra is absent, 0 is passed on to setCardType.
                int cardType = data.getIntExtra("extra_add_vip_card_type", 0);
                setCardType(cardType);
            }
        } else if (requestCode == REQUEST_CODE_VIP_SEND_INFO) {
            if (resultCode == RESULT_OK && data != null) {
                // The address object is not carried in the intent itself. The intent keys it into
                // MainData's temporary memory store under "extra_vip_send_info", and
                // removeIntentObject fetches and removes it there.
                VipCardSendInfo sendInfo = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(data,
                        "extra_vip_send_info");
                if (sendInfo != null)
                    setAddressInfo(sendInfo);
            }
        }
    }

    /**
     * Runs one referral request behind a modal dialog. mIsLoading and mIsLoadSuccess, guarded by
     * synchronized(this), enforce the order execute, then load, then notifyLoadEnd exactly once
     * per attempt. The dialog's widgets are held through weak references that notifyLoadEnd
     * clears.
     */
    private static class RecommendAddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mRealName;
        private String mCardType;
        private String mMobile;
        private VipCardSendInfo mVipCardSendInfo;

        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public RecommendAddVipLoader(SupportActivity activity, String realName, String cardType, String mobile, VipCardSendInfo vipCardSendInfo) {
            setFlagShow(7);

            // The activity is held weakly, so a pending request does not keep a finished screen in
            // memory; callers check getAddVipActivity for null.
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mRealName = realName;
            mCardType = cardType;
            mMobile = mobile;
            mVipCardSendInfo = vipCardSendInfo;
        }

        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 加载接口
         */
        public void execute() {
            // A second execute while a request is running throws. After a successful end it
            // returns quietly, so the same loader never submits twice.
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the current attempt. It records the outcome, clears the loading flag and drops the
         * dialog references inside the lock, then dismisses the captured dialog outside it.
         * isAvailable sees mDialog as null from here on.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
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
            // The request is not sent here. It starts from the dialog's onCreate, once the widgets
            // it updates exist.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView titleText = (TextView) findViewByID(R.id.text);
                    titleText.setText("提示");
                    TextView titleBar = (TextView) findViewByID(R.id.title);
                    titleBar.setText("加入安居VIP");

                    View btnCancel = findViewByID(R.id.btnCancel);
                    View btnRetry = findViewByID(R.id.btnOk);

                    // These weak references give the callbacks and startAssestApi access to the
                    // status text and the retry button.
                    mDialogText = new WeakReference<TextView>(titleText);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, so the cancel button
                            // ends the attempt through notifyLoadEnd(false).
                            cancel();
                        }
                    });

                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // The first request fires as soon as the dialog is created. The retry button
                    // sends the same request again.
                    startAssestApi();
                }
            };

            // Back presses and outside touches cannot cancel, so the cancel button is the only way
            // the user can end the attempt from this dialog.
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
            // The retry button is hidden while a request is in flight. onShowEnd shows it again
            // only after a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            SupportActivity activity = getAddVipActivity();
            if (activity == null)
                return;

            MainData data = (MainData) MainData.getInstance();
            User user = data.getUserData().getLoginUser(true);
            // With no valid login this returns after a toast. The dialog stays up, and the cancel
            // button is left as the way out.
            if (user == null || EmptyUtil.isEmpty(user.userId)) {
                ToastUtil.showShort("登录无效，请重新登录");
                return;
            }

            RecommendAddVipApi addVipApi = new RecommendAddVipApi(this);
            addVipApi.setUserId(user.userId);

            // The real name is sent only when it is non-empty. Card type and mobile are always
            // set.
            if (!EmptyUtil.isEmpty(mRealName))
                addVipApi.setRealName(mRealName);

            addVipApi.setCardType(mCardType);
            addVipApi.setMobile(mMobile);

            // The address fields are sent only when send info exists; types 1 and 2 may submit
            // with none.
            if (mVipCardSendInfo != null) {
                addVipApi.setProvinceId(mVipCardSendInfo.provinceId);
                addVipApi.setProvinceName(mVipCardSendInfo.provinceName);
                addVipApi.setCityId(mVipCardSendInfo.cityId);
                addVipApi.setCityName(mVipCardSendInfo.cityName);
                addVipApi.setAreaId(mVipCardSendInfo.areaId);
                addVipApi.setAreaName(mVipCardSendInfo.areaName);
                addVipApi.setDetailAddress(mVipCardSendInfo.detailAddress);
                addVipApi.setPostedUserName(mVipCardSendInfo.postedUserName);
            }

            // The loader passes itself as the callback, so the onShow* hooks below receive this
            // request's progress and result.
            addVipApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable() || mDialog == null)
                return false;

            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> bulletinResultApiResponse, Exception error, SocketApiResponse.SARespFrom respFrom) {
            // A network error does not end the attempt. The dialog stays up with a retry prompt,
            // and mIsLoading stays true.
            if (ExceptionUtil.isNetworkException(error)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText == null || dialogBtnRetry == null) {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                } else {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity != null) {

                    String name = mRealName + "(" + mMobile + ")";
                    // Maps the response to a result dialog. An OK response gives success. -3035
                    // and -8 each give a failure with "continue". -3036 gives a failure that
                    // offers joining VIP. Anything else, including a null response, only gets a
                    // toast.
                    if (bulletinResultApiResponse != null && bulletinResultApiResponse.isOk()) {
                        showDialog(activity.getString(R.string.vip_recommend_dialog_message1, name), true, false);
                    } else if (bulletinResultApiResponse != null && bulletinResultApiResponse.getStatusCode() == -3035) {
                        showDialog(activity.getString(R.string.vip_recommend_dialog_message2, name), false, false);
                    } else if (bulletinResultApiResponse != null && bulletinResultApiResponse.getStatusCode() == -3036) {
                        showDialog(activity.getString(R.string.vip_recommend_dialog_message3, name), false, true);
                    } else if (bulletinResultApiResponse != null && bulletinResultApiResponse.getStatusCode() == -8) {
                        showDialog(activity.getString(R.string.vip_recommend_dialog_message4, name), false, false);
                    } else {
                        Toast.makeText(activity, "连接服务器失败！", Toast.LENGTH_SHORT).show();
                    }

                    // The stored outcome follows whether an exception was passed, not the status
                    // code. For example, a -3035 response with a null error marks the loader
                    // successful, and a later execute() returns at once.
                    notifyLoadEnd(error == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> bulletinResultApiResponse, Exception error, SocketApiResponse.SARespFrom respFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在连接...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> bulletinResultApiResponse, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom respFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Text changes only for a positive percent, so 0% leaves "正在连接..." as it is.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    dialogText.setText("正在连接..." + percent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * Shows the outcome in a separate dialog. isSuccess picks the title. When isSuccess is
         * false, isCustomer switches the OK button from "continue recommending" to opening the VIP
         * introduction.
         */
        private void showDialog(final String message, final boolean isSuccess, final boolean isCustomer) {
            final SupportActivity activity = getAddVipActivity();
            if (activity == null)
                return;

            FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_publish_house) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView titleText = (TextView) findViewByID(R.id.title);
                    TextView msgText = (TextView) findViewByID(R.id.message);

                    msgText.setText(message);

                    View btnCancel = findViewById(R.id.btnCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    View btnOk = findViewById(R.id.btnOk);
                    TextView btnOkTextView = (TextView) findViewByID(R.id.btnOkText);
                    if (isSuccess) {
                        titleText.setText("推荐成功");
                        btnOkTextView.setText("继续推荐");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel();
                            }
                        });
                    } else {
                        titleText.setText("推荐失败");
                        if (isCustomer) {
                            btnOkTextView.setText("加入VIP会员");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the VIP introduction screen, then closes this result
                                    // dialog.
                                    VipIntroductionActivity.open(activity.getContext());
                                    dismiss();
                                }
                            });
                        } else {
                            btnOkTextView.setText("继续推荐");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel();
                                }
                            });
                        }
                    }
                }
            };
            dialog.show();
        }
    }
}
