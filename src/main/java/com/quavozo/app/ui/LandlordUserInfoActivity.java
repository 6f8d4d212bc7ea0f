/*
 * Shows the logged-in landlord's profile: nickname, phone number, sex, membership level and
 * avatar, with rows that open other activities to edit the nickname, sex or password. Each
 * onResume refreshes these labels from the shared MainData user and starts a SelectUserVipLoader,
 * whose reply picks the VIP button's caption and click action and stores the gift-card amount.
 * Tapping the avatar creates a temp file off the UI thread, offers camera or gallery, crops the
 * result to 200x200, asks for confirmation, writes a JPEG and hands it to
 * PictureUploadApiCallback, which shows progress and then displays the uploaded image through
 * AdDisplayer. OnLoader sends an exit-VIP request behind a modal dialog and rewrites the user's
 * vipType locally on success. The nested loaders hold the activity weakly, report through
 * isAvailable whether it is still usable, and guard their start with a synchronized flag so one
 * instance cannot be started twice while running.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.ExitVIPApi;
import com.quavozo.app.api.impl.SelectUserVipDurationApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserVipDurationInfo;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.AvatarUploadUtil;
import com.quavozo.app.util.PayVipDialogUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.widget.FreeDialog;

/**
 * Relies on SupportActivity for onCreateSupport, findViewByID, getContext and the
 * mHandlerBackground and mHandlerUi handlers; the static nested callbacks reach this class's
 * private fields through a weak reference to the instance rather than an implicit outer reference.
 */
public class LandlordUserInfoActivity extends SupportActivity {
    /**
     * Request codes that onActivityResult dispatches on; they must stay distinct from each other,
     * from CODE_ADD_SVIP (1), from REQUEST_CODE_TAKE_PICTURE (6) and from the literal codes 10002
     * and 10003 handled there.
     */
    private static final int REQUEST_CODE_CROP = 2;
    private static final int REQUEST_CODE_GALLERY = 3;
    /**
     * Looked up in initVip, so it is only set after the first onResume; OnLoader writes the
     * plain-member label into it after a successful exit.
     */
    private TextView mVipFlag;
    /**
     * 全局数据
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * 昵称
     */
    private TextView mUserNickName;
    /**
     * 手机号
     */
    private TextView mUserName;
    /**
     * 修改头像和昵称布局
     */
    private View mNickName, mLinPic;
    /**
     * VIP按钮
     */
    private Button mBecomeVip, mAddSuperVip;
    /**
     * 会员等级
     */
    private TextView mExitVip;
    /**
     * Created when the VIP button is tapped; onActivityResult uses its mAddVipDialog for request
     * codes 10002 and 10003 to update the card type or delivery address of the pay dialog it
     * opened.
     */
    private PayVipDialogUtil mPayVipDialogUtil;
    /**
     * vipPower描述
     */
    private TextView mVipPower;
    /**
     * vip文字提示
     */
    private TextView mVipText;
    /**
     * 标题栏
     */
    private SupportBar mSupportBar;
    private TextView mHouseCount;
    /**
     * 性别
     */
    private TextView mUserSexText;
    /**
     * 修改密码
     */
    private TextView mChangePassword;
    /**
     * 登录用户
     */
    private User mUser;
    /**
     * Both rows are hidden by initVip on every resume and hidden again by OnLoader after a
     * successful exit.
     */
    private View mVipRelative;
    private View mVipLine;
    /**
     * 退出vip的Dialog
     */
    private FreeDialog mDialog;
    /**
     * 加载完成后显示的内容
     */
    private View mVipContent;
    /**
     * Switched to loading by SelectUserVipLoader.startAssestApi and to loading_success by its
     * notifyLoadEnd, while mVipContent is hidden and shown in step with it.
     */
    private LoadingLayout mLoadingLayout;//加载布局
    /**
     * Request code whose RESULT_OK marks the user as vipType "3" with oldVip "0", saves the
     * change, redraws through initVip and opens MyVipCertificateActivity.
     */
    private int CODE_ADD_SVIP = 1;
    /**
     * 用户信息
     */
    private UserData loginUserData = mData.getUserData();
    /**
     * 用户头像
     */
    private ImageView mUserLogo;
    /**
     * 文字显示
     */
    private String mUserTypeMessage = "VIP";
    /**
     * 礼品卡金额
     */
    private int mCardMoney;
    /**
     * 拍照保存的文件
     */
    private File mFileToTakePicture;
    /**
     * The camera writes its full-size photo into mFileToTakePicture for this request, so the
     * result handler rebuilds the Uri from that field instead of reading the returned Intent.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * Holds the cropped bitmap between tryAddPicture and the OK tap in PictuerDialog, which
     * uploads it and then clears the field.
     */
    private Bitmap mBitmapToUpload;
    /**
     * Title shown on the camera/gallery wheel; the avatar click sets it before submit so
     * BuyHouseDialog picks it up on the UI thread.
     */
    private String mUploadTitle;
    private int mUpPictureLength;

    /**
     * Binds views and click handlers once; everything that depends on the current user or VIP
     * state is refreshed in onResume so changes made in the edit screens show up on return.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_landlord_user_info);
        mSupportBar = new SupportBar(LandlordUserInfoActivity.this);
        mSupportBar.getTitle().setText(
                getResources().getString(R.string.support_bar_user_information_title_text));
        // Cached once here; initVip and startAddPicture read this copy, while most other code
        // calls getLoginUser(false) again each time.
        mUser = mData.getUserData().getLoginUser(false);
        //获取昵称
        mUserNickName = (TextView) findViewByID(R.id.userNickName);
        //获取手机号
        mUserName = (TextView) findViewByID(R.id.userName);
        mBecomeVip = (Button) findViewByID(R.id.becomeVip);
        mAddSuperVip = (Button) findViewByID(R.id.addSuperVip);
        mChangePassword = (TextView) findViewByID(R.id.changePassword);
        mUserLogo = (ImageView) findViewByID(R.id.upPicture);
        mVipLine = findViewByID(R.id.vipLine);
        mVipRelative = findViewByID(R.id.vipRelative);
        mExitVip = (TextView) findViewByID(R.id.exitVip);
        mVipPower = (TextView) findViewByID(R.id.vipPower);
        mHouseCount = (TextView) findViewByID(R.id.houseCount);
        // Colors the first five characters of the layout text #ffa800 and leaves the rest
        // unstyled, e.g. a 12-character text gets characters 0 to 4 orange and 5 to 11 plain;
        // substring throws if the text is shorter than five characters.
        String mVipPowerText = mVipPower.getText().toString();
        String mText1 = mVipPowerText.substring(0, 5);
        String mText2 = mVipPowerText.substring(5, mVipPowerText.length());
        mVipPower.setText(Html.fromHtml("<font color=#ffa800>" + mText1 + "</font>"
                + mText2));
        mVipText = (TextView) findViewByID(R.id.vipText);
        // The avatar is only requested when the cached user has a logo URL; the corner radius is
        // half the pixel size of 76dp, and AdDisplayer puts the bitmap into mUserLogo once it
        // arrives.
        if (!EmptyUtil.isEmpty(mUser.userLogUrl)) {
            int radius = DimenUtil.dp2px(76) / 2;
            ImageLoader.display(loginUserData.getLoginUser(false).userLogUrl, mUserLogo, -1, -1, radius, radius, null, new AdDisplayer(this), null);
        }
        mLinPic = findViewByID(R.id.linPic);

        // The nickname row may be disabled later by initVip, which turns off this click for VIP
        // users who already have a name.
        mNickName = findViewByID(R.id.relChangeNickName);// 点击修改个人信息跳转
        mNickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), UserChangeNickNameActivity.class);
                startActivity(intent);

            }
        });
        //点击修改性别跳转到修改性别 acitivity
        findViewByID(R.id.userSexView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserChangeSexActivity.class);
                startActivity(intent);
            }
        });
        mChangePassword.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // 点击修改密码跳转
                Intent intent = new Intent(getContext(), UserChangeMorePasswordActivity.class);
                startActivity(intent);
            }
        });
        // A tap first sets the wheel title and then calls submit, which prepares the photo file
        // before any picker is shown.
        mUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUploadTitle = "上传头像";
                submit();
            }
        });
        //重新打开本页面
        mAddSuperVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new instance of this same activity and finishes the current one, so
                // onCreateSupport and onResume run again against the current user data.
                Intent intent = new Intent(getContext(), LandlordUserInfoActivity.class);
                startActivity(intent);
                finish();

            }
        });
        mVipContent = findViewByID(R.id.scroll);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry builds a new SelectUserVipLoader because a given instance sets mIsLoading and
        // never clears it, so calling execute on it again would throw.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                new SelectUserVipLoader(LandlordUserInfoActivity.this).execute();
            }
        });
    }

    /**
     * 退出vip
     */
    private void exitVip(final String mMessage) {
        // Builds a confirmation dialog whose text and OK caption embed mMessage; confirming closes
        // this dialog and starts an OnLoader, which opens its own progress dialog and sends the
        // exit request.
        mDialog = new FreeDialog(this, R.layout.house_list_dialog_load_cityarea) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // 设置title
                TextView dialogTitle = (TextView) findViewByID(R.id.title);
                dialogTitle.setText("提示");
                // 设置text
                TextView dialogText = (TextView) findViewByID(R.id.text);
                // Warns that leaving the membership refunds its price to the account balance and
                // drops the user to ordinary membership, with mMessage as the membership name in
                // each place.
                dialogText.setText("退出" + mMessage + "后，购买" + mMessage + "费用将退至账户余额，同时您将不再享有任何" + mMessage + "会员特权，会员等级降为普通会员。");
                // 获取按钮
                TextView dialogBtnCancel = (TextView) findViewByID(R.id.btnCancelText);
                TextView dialogBtnRetry = (TextView) findViewByID(R.id.btnOkText);
                dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancel();
                    }

                });
                dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the confirmation first so that only OnLoader's non-cancelable
                        // progress dialog remains on screen while the request runs.
                        LandlordUserInfoActivity.this.mDialog.cancel();
                        new OnLoader(LandlordUserInfoActivity.this).execute();
                    }
                });

                dialogBtnRetry.setText("确定退出" + mMessage);

            }


        };
        mDialog.show();
    }

    /**
     * Runs on every return to the screen: labels are redrawn from the stored user before a fresh
     * loader asks the server for the VIP state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initVip();
        new SelectUserVipLoader(this).execute();
    }

    /**
     * Redraws every user-dependent label from MainData; it is called from onResume and again after
     * a successful CODE_ADD_SVIP result.
     */
    private void initVip() {
        mUserNickName.setText(mData.getUserData().getLoginUser(false).realName);
        //隐藏头像布局
        mLinPic.setVisibility(View.GONE);
        // 设置性别
        mUserSexText = (TextView) findViewByID(R.id.userSexText);
        // The nickname is written a second time here, together with the phone number, only when
        // UserData reports a logged-in user.
        if (loginUserData.isUserLogin()) {
            User user = loginUserData.getLoginUser(false);
            mUserNickName.setText(user.realName);
            //设置手机号
            mUserName.setText(user.userName);
        }

        // Sex codes map "1" to 男 and "2" to 女; any other value, including null, shows 未填写, and
        // calling equals on the literal keeps a null sex from throwing.
        if ("1".equals(mData.getUserData().getLoginUser(false).sex)) {
            mUserSexText.setText("男");
        } else if ("2".equals(mData.getUserData().getLoginUser(false).sex)) {
            mUserSexText.setText("女");
        } else {
            mUserSexText.setText("未填写");
        }
        mVipFlag = (TextView) findViewByID(R.id.vipFlag);
        User user = mData.getUserData().getLoginUser(false);
        // The level label depends only on isSuperVip, so an old VIP that is not a super VIP shows
        // as an ordinary member here.
        if (user.isSuperVip()) {
            mExitVip.setText("VIP会员");
        } else {
            mExitVip.setText("普通会员");
        }
        mVipRelative.setVisibility(View.GONE);

        // The price in the prompt is computed by TenantUserInfoActivity.mSJPrice for this user.
        mVipText.setText("只需" + TenantUserInfoActivity.mSJPrice(user) + "元,即享尊贵特权");

        // The nickname row is locked when the user is a super VIP or an old VIP and already has a
        // realName; for example a non-VIP with a name, or a VIP with an empty name, can still open
        // the editor.
        if (mUser.isSuperVip() && !EmptyUtil.isEmpty(mUser.realName)) {
            mNickName.setEnabled(false);
        } else if (mUser.isOldVip() && !EmptyUtil.isEmpty(mUser.realName)) {
            mNickName.setEnabled(false);
        } else {
            mNickName.setEnabled(true);
        }
    }

    /**
     * Fetches the login user's VIP duration info once per instance and configures mBecomeVip from
     * the reply; it holds the activity weakly so a pending request does not keep a finished screen
     * alive.
     */
    private static class SelectUserVipLoader extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfo> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<LandlordUserInfoActivity> mActivityRef;

        public SelectUserVipLoader(LandlordUserInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private LandlordUserInfoActivity getLandlordUserInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 开始加载
         */
        public void execute() {

            // The check and the flag update share one lock so two concurrent calls cannot both
            // pass; a second call while the request is outstanding throws IllegalAccessError.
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

        /**
         * Shows the content and marks the layout successful whatever the success flag says, so an
         * empty or failed reply still reveals the page with its default button next to the error
         * toast.
         */
        private void notifyLoadEnd(boolean success) {

            LandlordUserInfoActivity activity = getLandlordUserInfoActivity();
            if (activity != null) {
                activity.mVipContent.setVisibility(View.VISIBLE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        /**
         * Hides the content and shows the spinner before the request is sent; if the activity is
         * already gone nothing is sent and the layout is never touched.
         */
        private void startAssestApi() {
            LandlordUserInfoActivity activity = getLandlordUserInfoActivity();
            if (activity != null) {
                activity.mVipContent.setVisibility(View.GONE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                final SelectUserVipDurationApi api = new SelectUserVipDurationApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.execute(SelectUserVipLoader.this);
            }
        }

        /**
         * Reports false once the activity has been collected or no longer calls itself available.
         */
        @Override
        public boolean isAvailable() {
            LandlordUserInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserVipDurationInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<UserVipDurationInfo> response,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        /**
         * A network failure only shows a toast; notifyLoadEnd is reached only in the other branch,
         * after one of the success or error toasts.
         */
        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {

            LandlordUserInfoActivity activity = getLandlordUserInfoActivity();
            if (activity != null) {
                if (ExceptionUtil.isNetworkException(exception)) {
                    Toast.makeText(activity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();

                } else {
                    if (response != null && response.isOk()) {
                        final UserVipDurationInfo durationInfo = response.getEntity().result;
                        if (durationInfo != null) {

                            // Chooses the button mode from the counts: no stock and nothing bought
                            // gives the first-purchase action, any stock gives renewal, and stock
                            // 0 with purchases above 0 leaves the button as it was.
                            if (durationInfo.stockNum <= 0 && durationInfo.hasBuyNum <= 0) {
                                onVipFirst(activity, durationInfo);

                            } else if (durationInfo.stockNum > 0) {
                                onVipNext(activity, durationInfo);

                            }
                            // Checked after the previous choice, so a remaining count of 0 or less
                            // overrides it; for example stock 3 with remainBuyNum 0 ends with the
                            // fail-dialog action.
                            if (durationInfo.remainBuyNum <= 0) {
                                onVipFinish(activity);

                            }
                            // Stored after the listeners are set, which is fine because each
                            // listener reads activity.mCardMoney only when tapped.
                            activity.mCardMoney = durationInfo.currentGift;
                        } else {
                            Toast.makeText(activity, "获取vip信息失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }

        }

        /**
         * The tap re-reads the user with getLoginUser(true) and does nothing when that returns
         * null; otherwise it opens the pay dialog with the duration info and the current gift-card
         * amount.
         */
        private void onVipFirst(final LandlordUserInfoActivity activity, final UserVipDurationInfo durationInfo) {

            activity.mBecomeVip.setText("立即加入VIP");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        activity.mPayVipDialogUtil = new PayVipDialogUtil(activity, durationInfo, 0, 1, activity.mCardMoney);
                        activity.mPayVipDialogUtil.showDialog();
                    }
                }
            });

        }

        /**
         * Same as onVipFirst except that the third PayVipDialogUtil argument is 1 instead of 0.
         */
        private void onVipNext(final LandlordUserInfoActivity activity, final UserVipDurationInfo durationInfo) {
            activity.mBecomeVip.setText("续购VIP服务");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        activity.mPayVipDialogUtil = new PayVipDialogUtil(activity, durationInfo, 1, 1, activity.mCardMoney);
                        activity.mPayVipDialogUtil.showDialog();
                    }
                }
            });
        }

        /**
         * Keeps the renewal caption but replaces the click with the fail dialog carrying
         * vip_fail_dialog_message3, so no pay dialog can be opened.
         */
        private void onVipFinish(final LandlordUserInfoActivity activity) {


            activity.mBecomeVip.setText("续购VIP服务");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                }
            });
        }
    }

    /**
     * Sends the exit-VIP request for the login user while a non-cancelable dialog shows progress,
     * then updates the local user and the screen from the status code.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<LandlordUserInfoActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnLoader(LandlordUserInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private LandlordUserInfoActivity getLandlordUserInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 开始加载
         */
        public void execute() {

            // Same guard as SelectUserVipLoader, except that notifyLoadEnd here clears mIsLoading,
            // so a finished but unsuccessful instance may be started again, while a successful one
            // returns at once.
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
         * Throws if no load is running; it records the result and detaches the dialog and its view
         * references under the lock, then dismisses the dialog outside it.
         */
        private void notifyLoadEnd(boolean success) {

            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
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
         * The request starts from the dialog's onCreate, so the dialog views and the weak
         * references to them exist before startAssestApi reads mDialogBtnRetry.
         */
        private void load() {

            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // 设置title
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("提示");
                    // 设置text
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在退出，请稍后...");
                    // 获取按钮
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // 保存引用，方便后面执行不同加载状态时更新对话框UI
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancel();
                        }

                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });


                    // The cancel button is hidden and the dialog is not cancelable by back or
                    // outside touch, so the dialog normally closes only through notifyLoadEnd.
                    dialogBtnCancel.setVisibility(View.GONE);

                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // Any cancel still ends the load as unsuccessful, which resets the loading flag and
            // drops the dialog references.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides the OK/retry button while the request runs; onShowEnd shows it again only after a
         * network failure.
         */
        private void startAssestApi() {

            View mDialogBtn = mDialogBtnRetry.get();
            mDialogBtn.setVisibility(View.GONE);

            final LandlordUserInfoActivity activity = getLandlordUserInfoActivity();
            if (activity != null) {
                User mUser = mActivityRef.get().mData.getUserData().getLoginUser(false);
                ExitVIPApi api = new ExitVIPApi(OnLoader.this);
                api.setUserId(mUser.userId);
                api.execute(OnLoader.this);
            }
        }

        /**
         * Also requires the dialog to be present, so once notifyLoadEnd has cleared mDialog this
         * callback reports itself unavailable.
         */
        @Override
        public boolean isAvailable() {
            LandlordUserInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

            // On a network failure the dialog stays open with an error text and a visible retry
            // button, provided both views are still referenced.
            if (ExceptionUtil.isNetworkException(exception)) {

                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }

            } else {
                LandlordUserInfoActivity activity = getLandlordUserInfoActivity();
                if (activity != null) {
                    if (response != null) {
                        final int code = response.getStatusCode();

                        // Status 0 is success, -3036 and -3037 are the not-a-VIP and already-used
                        // cases named by their toasts, and any other code or a null response shows
                        // a generic failure.
                        if (code == 0) {
                            final SimpleResult result = response.getEntity().result;
                            Toast.makeText(activity, "您已经成功退出VIP会员，购买VIP会员的费用" + result.price + "元已退到您的账户余额中！", Toast.LENGTH_SHORT).show();
                            activity.mVipFlag.setText("会员身份：普通会员");
                            activity.mVipLine.setVisibility(View.GONE);
                            activity.mVipRelative.setVisibility(View.GONE);
                            activity.mExitVip.setVisibility(View.GONE);
                            activity.mLinPic.setVisibility(View.GONE);
                            User user = activity.mData.getUserData().getLoginUser(false);
                            // Recomputes vipType from the view mode: a user with vipType "3"
                            // becomes "2" in mode 1 and "1" in mode 2; any other combination, e.g.
                            // "3" in mode 0 or "2" in mode 1, becomes "0".
                            int viewModeSelected = activity.mData.getViewModeSelected();
                            String vipType = "0";
                            if ("3".equals(user.vipType) && viewModeSelected == 1) {
                                vipType = "2";
                            } else if ("3".equals(user.vipType) && viewModeSelected == 2) {
                                vipType = "1";
                            }
                            user.vipType = vipType;
                            // Called after changing vipType, as the CODE_ADD_SVIP branch also
                            // does, so the changed user settings are announced through UserData.
                            activity.mData.getUserData().notifySettingsChanged();
                        } else if (code == -3036) {
                            Toast.makeText(activity, "不是vip！", Toast.LENGTH_SHORT).show();
                        } else if (code == -3037) {
                            Toast.makeText(activity, "您已经使用过vip不能退出！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Every non-network outcome closes the dialog; success is recorded whenever no
                    // exception arrived, even for a refused status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Creates the temp file on the background handler and shows the source picker on the UI
     * handler only if a file exists; if creation throws, the field keeps whatever file an earlier
     * tap created.
     */
    private void submit() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {

                try {
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            BuyHouseDialog mBuyHouseDialog = new BuyHouseDialog(mUploadTitle);
                            mBuyHouseDialog.show();
                        }
                    });

                }
            }
        });
    }

    /**
     * 弹出dialog
     */
    public class BuyHouseDialog {

        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        /**
         * onWheelViewOk compares the selected text with these exact strings, so changing a label
         * here means changing the matching check too.
         */
        String[] mDataArray = {"拍照上传", "相册选择"};
        String mTitle;

        public BuyHouseDialog(String text) {
            mContext = getContext();
            mTitle = text;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
        }

        /**
         * The listener and title are applied right after show, on the same UI-thread call.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String selectAddress) {
                if ("拍照上传".equals(selectAddress)) {
                    selectPhotograph();
                }
                if ("相册选择".equals(selectAddress)) {
                    selectAlbum();
                }
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        /**
         * 数组转为列表
         */
        public List<String> addDataList(String[] mAddressWord) {
            // Copies the array into a new list in the same order; an empty array gives an empty
            // list.
            List<String> mDataList = new ArrayList<>();
            for (int i = 0; i < mAddressWord.length; i++) {
                mDataList.add(mAddressWord[i]);
            }
            return mDataList;
        }

        /**
         * Picks from the external image store; the chosen Uri comes back under
         * REQUEST_CODE_GALLERY and is then sent to the crop step.
         */
        private void selectAlbum() {
            // 相册选择图片
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);

        }

        /**
         * Passing EXTRA_OUTPUT makes the camera save to mFileToTakePicture, which submit must have
         * created before this picker appeared.
         */
        private void selectPhotograph() {
            // 拍一张照
            Intent intentTakePhoto = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    /**
     * Both image sources meet at the crop request: gallery and camera results each start a 1:1
     * crop scaled to 200x200 with return-data true, and the crop result's bitmap goes to
     * tryAddPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());

                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(image, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_CROP);
            }
        } else if (REQUEST_CODE_CROP == requestCode) {
            if (Activity.RESULT_OK == resultCode) {

                // return-data true makes the crop activity put the cropped bitmap in the data
                // extra; a null bitmap ends the flow silently.
                Bitmap bitmap = data.getParcelableExtra("data");

                if (bitmap != null) {
                    tryAddPicture(bitmap);
                }
            }
        } else {
            // Every request code other than gallery and crop lands here, including camera,
            // membership and pay-dialog results.
            if (mUpPictureLength < 1) {
                Toast.makeText(getContext(), "图片上传失败", Toast.LENGTH_LONG);
            }
            if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    // The camera result is read from the file passed as EXTRA_OUTPUT rather than
                    // from the Intent.
                    Uri image = Uri.fromFile(mFileToTakePicture);
                    Logx.d("image uri:" + image.toString());

                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(image, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 200);
                    intent.putExtra("outputY", 200);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
            } else if (requestCode == CODE_ADD_SVIP) {
                if (resultCode == Activity.RESULT_OK) {
                    mData.getUserData().getLoginUser(false).vipType = "3";
                    mData.getUserData().getLoginUser(false).oldVip = "0";
                    mData.getUserData().notifySettingsChanged();
                    initVip();
                    MyVipCertificateActivity.open(getContext());
                }
            } else if (requestCode == 10002) {
                // A missing extra gives card type 0; the selected card is pushed into the open pay
                // dialog.
                if (resultCode == Activity.RESULT_OK) {// 如果是选择了别的卡片,那么我们需要更新显示
                    int cardType = data.getIntExtra("extra_add_vip_card_type", 0);
                    // 设置卡片
                    mPayVipDialogUtil.mAddVipDialog.setCardType(cardType);
                }
            } else if (requestCode == 10003) {
                if (resultCode == Activity.RESULT_OK) {// 如果在地址页面添加了地址,或者选择了别的地址,那么我们需要更新显示
                    if (data != null) {
                        // 释放大对象
                        VipCardSendInfo sendInfo = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                        if (sendInfo != null) {
                            mPayVipDialogUtil.mAddVipDialog.setAddressInfo(sendInfo);
                        }
                    }
                }
            } else {
                // Unhandled request codes fall through to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Keeps the bitmap in a field because PictuerDialog's OK handler reads it later.
     */
    private void tryAddPicture(Bitmap picture) {
        this.mBitmapToUpload = picture;

        PictuerDialog mDialog = new PictuerDialog("图片上传", "是否上传本图片");
        mDialog.show();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a new temp file, syncs and closes it, then
     * uploads it for the cached user's guid; a write exception is only printed and the flow
     * continues to the existence check.
     */
    private void startAddPicture(final Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        FileOutputStream os = null;
        File file = null;
        try {
            file = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
            if (file != null) {
                os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.getFD().sync();
            } else {
                mHandlerUi.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(os);
        }
        // Returns when temp file creation threw, since file stays null in that case.
        if (file == null) {
            return;
        }
        // A file that does not exist after writing is logged and the upload is skipped.
        if (!file.exists()) {
            Logx.d("unkown tmp file " + file.getAbsolutePath());
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }
        pic.guid = mUser.guid;
        pic.picPath = file.getAbsolutePath();
        // deletePic is the start call of the upload callback; it opens the progress dialog, which
        // then sends the upload.
        new PictureUploadApiCallback(LandlordUserInfoActivity.this, pic).deletePic();
    }

    private class UploadPic {
        public String guid;
        public String picPath;
    }

    /**
     * Uploads one saved avatar file with a modal progress dialog, retrying from the same dialog
     * after network errors, and shows the new avatar on success.
     */
    private static class PictureUploadApiCallback extends AvatarUploadUtil.UiCallbackWrapper implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakObject<LandlordUserInfoActivity> mActivity;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private UploadPic mPic;

        public PictureUploadApiCallback(LandlordUserInfoActivity housePhotoActivity, UploadPic pic) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;
            setFlagShow(7);
        }

        private LandlordUserInfoActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * 开始上传
         */
        public void deletePic() {
            // A second start while the upload is running throws; after a successful upload further
            // starts return at once.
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
         * Unlike OnLoader's version this tolerates a missing dialog before dismissing it.
         */
        private void notifyLoadEnd(boolean success) {

            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Both the dialog's onCreate and its retry button call startLoadCityArea, so a retry
         * resends the same file and guid.
         */
        private void load() {

            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // 设置title
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("上传照片");
                    // 设置text
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    // 获取按钮
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // 保存引用，方便后面执行不同加载状态时更新对话框UI
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancel();
                        }

                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startLoadCityArea();
                        }
                    });

                    startLoadCityArea();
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
         * Hides the retry button before each attempt so it cannot be tapped twice for one request.
         */
        private void startLoadCityArea() {

            View mDialogBtn = mDialogBtnRetry.get();
            mDialogBtn.setVisibility(View.GONE);

            AvatarUploadUtil.upload(this, mPic.picPath, mPic.guid, this);
        }

        /**
         * Reports false once the activity is gone or notifyLoadEnd has cleared the dialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        public void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("PictureUploadApiCallback onShowLoading textView is null");
            }
        }

        @Override
        public void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A progress of 0 leaves the plain uploading text; from 1 on the percentage is
                // appended, e.g. 45 gives 正在上传...45%.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在上传..." + p + "%");
                }
            } else {
                Logx.e("PictureUploadApiCallback onShowProgress textView is null");
            }
        }

        @Override
        public void onShowEnd(final ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {

            // On a network error the text and retry button are updated only while both views are
            // still referenced.
            if (ExceptionUtil.isNetworkException(exception)) {

                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("PictureUploadApiCallback onShowEnd textView or btnRetry is null");
                }
                notifyLoadEnd(false);

            } else {

                // Without a live activity there is nothing to update, so the load is simply ended
                // as failed.
                final LandlordUserInfoActivity activity = getKeywordsSelectorActivity();
                if (activity == null) {
                    notifyLoadEnd(false);
                    return;
                }

                if (exception != null) {
                    exception.printStackTrace();
                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                    notifyLoadEnd(false);
                } else {
                    if (response == null) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(false);
                    } else {
                        // HTTP 200 alone is not success: the entity's isError and isExceedMaxnum
                        // flags each lead to a failure toast, and only when both are false is the
                        // new URL shown.
                        if (response.getStatusCode() == 200) {
                            final Picture picture = response.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    return "" + picture;
                                }
                            });
                            if (picture.isError) {
                                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                                notifyLoadEnd(false);
                            } else if (picture.isExceedMaxnum) {
                                Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                                notifyLoadEnd(false);
                            } else {
                                Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                                Picture picture2 = response.getEntity();
                                if (!EmptyUtil.isEmpty(picture2)) {
                                    // Shows the returned URL in the avatar view with the same
                                    // 76dp-based radius used in onCreateSupport.
                                    int radius = DimenUtil.dp2px(76) / 2;
                                    ImageLoader.display(picture2.url, activity.mUserLogo, -1, -1, radius, radius, null, new AdDisplayer(activity), null);
                                }
                                notifyLoadEnd(exception == null);
                            }
                        } else {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Image callback that only handles the end event, setting the loaded bitmap into the target
     * view while the activity is still alive; the loading and progress callbacks throw.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<LandlordUserInfoActivity> mActivityRef;

        public AdDisplayer(LandlordUserInfoActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<>(pictrueApiCallback);
            setFlagShow(4);
        }

        private LandlordUserInfoActivity getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView v, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView v, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            final LandlordUserInfoActivity activity = getUserInfoActivity();
            if (activity == null) {
                return;
            }
            // A null bitmap leaves the current image in place.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Confirmation dialog for the cropped avatar: OK uploads mBitmapToUpload and clears it, cancel
     * only closes the dialog.
     */
    public class PictuerDialog {

        private FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String title, String message) {
            mTitleStr = title;
            mMessageStr = message;
        }

        public void show() {
            // Views are looked up in initView from the dialog's onCreate, so the title, message
            // and buttons are filled once the dialog is shown.
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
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
         * Only valid after show, because mDialog is created there.
         */
        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);

            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the pending bitmap right after starting the upload so a second tap
                    // cannot upload it again.
                    startAddPicture(mBitmapToUpload);
                    mBitmapToUpload = null;
                    mDialog.dismiss();
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a one-button dialog with the given message; the button only cancels it.
     */
    private void showVipFailDialog(String message) {

        FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);

                TextView messageText = (TextView) findViewByID(R.id.message);
                messageText.setText(message);

                View btnOk = findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };


        dialog.show();
    }
}
