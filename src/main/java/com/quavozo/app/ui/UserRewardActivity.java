/*
 * Shows a two-way subsidy page in one of two modes, chosen on every resume from the view mode
 * stored in the shared MainData: mode 1 shows the landlord panel and mode 2 shows the tenant
 * panel. Each mode wires its panel's buttons and builds a comment helper that loads special
 * comments through SpecialCommentApiUtil and reads a stored praise flag from the "comment_type"
 * preferences. Either panel's sign link calls initDate, which for a logged-in user runs an
 * OnlineLoaderData. That loader shows a non-cancelable dialog whose onCreate sends a
 * SigningServiceApi request. The request's callbacks update the dialog text, offer retry on
 * network errors, and otherwise end the load, either opening PaymentActivity with the returned
 * order number or showing a toast.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SigningServiceApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.api.SpecialPraiseApiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Views are looked up once in onCreateSupport; onResume picks the mode and sets the listeners, so
 * onCreateSupport must have run before either reward method is called.
 */
public class UserRewardActivity extends SupportActivity{
    private SupportBar mSupportBar;
    /**
     * The same singleton is read here for the view mode and the login user, and by
     * OnlineLoaderData through its activity reference for the user and the selected city.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private View mTenantSubmit;
    private View mLandlordSubmit;
    private View mTenantView;
    private View mLandlordView;
    private TextView mSignText;
    private TextView mSignLandText;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_reward);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("双向补贴活动");
        mTenantSubmit = findViewByID(R.id.tenantSubmit);
        mLandlordSubmit = findViewById(R.id.landlordSubmit);
        mTenantView = findViewById(R.id.tenantView);
        mLandlordView = findViewById(R.id.landlordView);
        mSignText = (TextView)findViewByID(R.id.signText);
        // The anchor only makes the text look like a link; clicks are handled by the
        // OnClickListener set in landlordReward or tenantReward.
        mSignText.setText(Html.fromHtml("<a href='#'>申请签约见证</a>"));
        mSignLandText = (TextView)findViewByID(R.id.signLandText);
        mSignLandText.setText(Html.fromHtml("<a href='#'>申请签约见证</a>"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from PublishCommentActivity or PaymentActivity
        // rebuilds the comment helper and reloads the count. Any value other than 1 or 2 leaves
        // both panels as the layout sets them and loads no comments.
        int mType=mData.getViewModeSelected();
        if(mType==1){//房主模式
            landlordReward();
            // The instance is not stored; its constructor does all the work by wiring the buttons,
            // registering itself as the load listener and applying the stored praise state.
            new LandlordSpecialCommentView();
        }else if(mType==2){//租客模式
            tenantReward();
            new TenantSpecialCommentView();
        }
    }

    /**
     * Shows only the landlord panel. Setting the listeners again on each resume replaces the
     * earlier ones instead of adding to them.
     */
    private void landlordReward() {
        mTenantView.setVisibility(View.GONE);
        mLandlordView.setVisibility(View.VISIBLE);
        mLandlordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRewardActivity.this, PublishRentHouseActivity.class);
                startActivity(intent);
            }
        });
        mSignLandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
            }
        });

    }
    /**
     * Binds the comment views shared by both modes (commentView, niceNumBtn, commentBtn) and uses
     * the tenant comment source type for praise, loading and posting.
     */
    private class TenantSpecialCommentView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private TextView mNiceNumBtn;
        private View mConmmentView;
        private View mCommentBtn;

        public TenantSpecialCommentView() {
            mConmmentView=findViewById(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled right after the praise request is sent, so repeated
                    // taps in this view send only one request.
                    new SpecialPraiseApiUtil(UserRewardActivity.this, ""+SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_tenant"), mNiceNumBtn);
                    mNiceNumBtn.setEnabled(false);
                }
            });
            mCommentBtn=findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new comment can only be posted by a logged-in user; with a null user the
                    // tap does nothing. The tenant source type is passed to PublishCommentActivity
                    // as a string extra.
                    User mUser=mData.getUserData().getLoginUser(true);
                    if(mUser==null){

                    }else {
                        Intent intent=new Intent(UserRewardActivity.this,PublishCommentActivity.class);
                        intent.putExtra("extra_comment_source_type_key",""+SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_tenant"));
                        startActivity(intent);
                    }
                }
            });
            // Results reach this object through the three callbacks below, which is why it
            // registers itself as the listener right after creating the util.
            SpecialCommentApiUtil mSpecialCommentUtil=new SpecialCommentApiUtil(UserRewardActivity.this,0,""+SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_tenant"));
            mSpecialCommentUtil.setOnLoadSpecialCommentListener(this);
            loadPraiseStatus();
        }
        /**
         * Any non-empty value under key "10" marks the tenant praise as already given, so the
         * button shows the checked icon and stays disabled. An empty or missing value leaves the
         * button as it is. Mode 0 is Context.MODE_PRIVATE.
         */
        private void loadPraiseStatus(){
            SharedPreferences preferences = getSharedPreferences("comment_type", 0);
            String mNiceNum=preferences.getString("10", "");
            if(!EmptyUtil.isEmpty(mNiceNum)){
                Drawable mDrawable = getResources().getDrawable(R.drawable.ic_praise_checked);
                // setCompoundDrawables draws a drawable only within its own bounds, so the bounds
                // are set to the drawable's minimum size first.
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(mDrawable, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }
        @Override
        public void onLoadFail(int statusCode) {
            mConmmentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> mData, int niceNum) {
            mConmmentView.setVisibility(View.VISIBLE);
            mNiceNumBtn.setText(""+niceNum);
        }

        @Override
        public void onLoadNot(int niceNum) {
            mConmmentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(""+niceNum);
        }
    }

    /**
     * Works like TenantSpecialCommentView but on the same view ids with the landlord source type
     * and preference key "6".
     */
    private class LandlordSpecialCommentView implements SpecialCommentApiUtil.OnLoadSpecialCommentListener {
        private TextView mNiceNumBtn;
        private View mConmmentView;
        private View mCommentBtn;

        public LandlordSpecialCommentView() {
            mConmmentView = findViewById(R.id.commentView);
            mNiceNumBtn = (TextView) findViewByID(R.id.niceNumBtn);
            mNiceNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpecialPraiseApiUtil(UserRewardActivity.this, "" + SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_landlord"), mNiceNumBtn);
                    mNiceNumBtn.setEnabled(false);
                }
            });
            mCommentBtn = findViewById(R.id.commentBtn);
            mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User mUser = mData.getUserData().getLoginUser(true);
                    if (mUser == null) {

                    } else {
                        Intent intent = new Intent(UserRewardActivity.this, PublishCommentActivity.class);
                        intent.putExtra("extra_comment_source_type_key", "" + SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_landlord"));
                        startActivity(intent);
                    }
                }
            });
            SpecialCommentApiUtil mSpecialCommentUtil = new SpecialCommentApiUtil(UserRewardActivity.this, 0, "" + SpecialCommentApiUtil.getCommentSourceType("extra_comment_subsidy_landlord"));
            mSpecialCommentUtil.setOnLoadSpecialCommentListener(this);
            loadPraiseStatus();
        }

        private void loadPraiseStatus(){
            SharedPreferences preferences = getSharedPreferences("comment_type", 0);
            String mNiceNum=preferences.getString("6", "");
            if(!EmptyUtil.isEmpty(mNiceNum)){
                Drawable mDrawable = getResources().getDrawable(R.drawable.ic_praise_checked);
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                mNiceNumBtn.setCompoundDrawables(mDrawable, null, null, null);
                mNiceNumBtn.setEnabled(false);
            }
        }

        @Override
        public void onLoadFail(int statusCode) {
            mConmmentView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadSuccess(List<SpecialCommentInfo> mData,int niceNum) {
            mConmmentView.setVisibility(View.VISIBLE);
            mNiceNumBtn.setText(""+niceNum);
        }

        @Override
        public void onLoadNot(int niceNum) {
            mConmmentView.setVisibility(View.GONE);
            mNiceNumBtn.setText(""+niceNum);
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity. The activity is reached only
     * through mActivityRef, and callbacks that run after the activity is gone find null and skip
     * their work.
     */
    private static class OnlineLoaderData extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available{
        private WeakReference<UserRewardActivity> mActivityRef;
        private String name;
        private String phone;

        /**
         * execute sets mIsLoading; notifyLoadEnd clears it and records the result. After a
         * successful load, execute returns without loading again.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        /**
         * Set in load and cleared in notifyLoadEnd; isAvailable reports false once it is null.
         */
        private FreeDialog mDialog;

        /**
         * These point at views inside the dialog, filled in by the dialog's onCreate and cleared
         * when the load ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnlineLoaderData(UserRewardActivity supportActivity, String name, String phone) {
            setFlagShow(7);

            mActivityRef = new WeakReference<>(supportActivity);
            this.name = name;
            this.phone = phone;

        }

        private UserRewardActivity getUserRewardActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The check and the update happen under one lock, so two callers cannot both start a load.
         * A call made while a load is running throws IllegalAccessError. After a failed or
         * cancelled load, a new call runs again.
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

            // load is called outside the lock; it only builds and shows the dialog, and the
            // request starts from the dialog's onCreate.
            load();
        }

        /**
         * Must be called while a load is running, otherwise it throws IllegalStateException. It
         * records the result and clears the dialog references under the lock, then dismisses the
         * dialog outside it.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            // The check avoids a second dismiss on the cancel path, where cancel() is already
            // closing the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // onCreate runs when show() is called below, so the first request is sent only once
            // the dialog is on screen and its views are bound.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea){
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
                            // setCancelable(false) blocks the back key and outside touches, so
                            // this button is the only user path to the cancel listener, which ends
                            // the load as a failure.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the same request again; startAssestApi hides the retry
                            // button first.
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

        /**
         * The request carries the login user's id, the phone given to the constructor, the display
         * name, and the selected city id and name. The name falls back to userName when realName
         * is empty: for example, an empty realName and a userName of "x" send "x". Results come
         * back to this object through the callbacks below.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserRewardActivity mActivity = getUserRewardActivity();
            if (mActivity == null) {
                // If the activity is gone, no request is sent and the dialog keeps its current
                // text.
                return;
            }
            SigningServiceApi mApi = new SigningServiceApi(OnlineLoaderData.this);

            User mUser = mActivity.mData.getUserData().getLoginUser(false);
            mApi.setUserId(mUser.userId);
            mApi.setMobile(phone);
            String userName = mUser.realName;
            if (EmptyUtil.isEmpty(userName)) {
                userName = mUser.userName;
            }
            mApi.setUserName(userName);
            mApi.setCityID(mActivity.mData.getCitySelectedId());
            mApi.setCityName(mActivity.mData.getCitySelected());
            mApi.execute(OnlineLoaderData.this);
        }

        @Override
        public boolean isAvailable() {
            UserRewardActivity supportActivity = mActivityRef.get();
            return supportActivity != null && supportActivity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(error)) {
                TextView dialogText = mDialogText.get();
                View rbtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && rbtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    rbtnRetry.setVisibility(View.VISIBLE);
                }

                return;
            }
            UserRewardActivity mActivity = getUserRewardActivity();
            if (mActivity != null) {
                // statusCode stays 0 for a null response, but every branch also checks response !=
                // null, so a null response falls through to the failure toast.
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.getStatusCode();
                }
                if(response != null && statusCode==0){
                    String OrderNo = response.getEntity().result.orderNo;
                    if (EmptyUtil.isEmpty(OrderNo)) {//orderNo为空时code也为0
                        ToastUtil(mActivity, "开通签约见证成功");
                        notifyLoadEnd(error == null);
                    } else {
                        Intent intent = new Intent(mActivity, PaymentActivity.class);//进入支付界面
                        intent.putExtra("extra_orderNo", OrderNo);
                        intent.putExtra("extra_payment_price_info", "签约见证诚意金");
                        intent.putExtra("extra_payment_price_num", 300);
                        // The payment screen is opened with request code 1 before the load ends
                        // and the dialog is dismissed.
                        mActivity.startActivityForResult(intent,1);
                        notifyLoadEnd(error != null ? false : true);
                    }
                } else if (response != null && statusCode == 1002) {
                    ToastUtil(mActivity, "开通签约见证成功");
                    notifyLoadEnd(error != null ? false : true);
                } else if (response != null && statusCode == -3040) {
                    ToastUtil(mActivity, "您已开通过签约见证");
                    notifyLoadEnd(error != null ? false : true);
                } else {
                    Toast.makeText(mActivity, "操作失败！", Toast.LENGTH_SHORT).show();
                    notifyLoadEnd(error != null ? false : true);

                }
            }
        }

        private void ToastUtil(UserRewardActivity mActivity, String string) {
            Toast.makeText(mActivity, string, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception error, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                int progress = progressInfo.getProgressPercentInt();
                // Only positive percentages are shown, so at 0% the plain loading text stays: for
                // example, 42 shows "正在执行操作...42%".
                if (progress > 0) {
                    dialogText.setText("正在执行操作..." + progress + "%");
                }
            }
        }
    }




    /**
     * Mirrors landlordReward: shows only the tenant panel, opens RentalDemandActivity from submit
     * and starts the signing flow from the tenant sign link.
     */
    private void tenantReward() {
        mTenantView.setVisibility(View.VISIBLE);
        mLandlordView.setVisibility(View.GONE);
        mTenantSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRewardActivity.this, RentalDemandActivity.class);
                startActivity(intent);
            }
        });
        mSignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
            }
        });

    }
    /**
     * A new OnlineLoaderData is made on each tap, so its execute guard covers only that instance.
     * Nothing happens when EmptyUtil reports the login user as empty. The user's mobile becomes
     * the phone sent in the request.
     */
    private void initDate() {
        User mUser=mData.getUserData().getLoginUser(true);
        if(!EmptyUtil.isEmpty(mUser)){
            OnlineLoaderData loaderData = new OnlineLoaderData(UserRewardActivity.this, mUser.userName, mUser.mobile);
            loaderData.execute();
        }
    }

}
