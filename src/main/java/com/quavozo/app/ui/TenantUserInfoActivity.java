/*
 * Shows the logged-in user's profile screen (name, nickname, sex, avatar and VIP membership
 * state), reading the user from the shared MainData singleton. onCreateSupport binds views and
 * click handlers once. onResume redraws the labels through initVip, starts a SelectUserVipLoader
 * that hides the content behind the LoadingLayout until the VIP duration query answers, and checks
 * whether the encryption entry should be shown. A new avatar goes from a wheel dialog to the
 * camera or gallery, through the system crop activity in onActivityResult, then to a confirmation
 * dialog and a PictureUploadApiCallback that redraws the avatar. Leaving VIP goes through a
 * confirmation dialog and OnLoader, which calls ExitVIPApi and rewrites the cached user's vipType.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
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
import com.quavozo.app.util.sapi.SubmitDataLoader;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.URLUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.photoview.PhotoView;

public class TenantUserInfoActivity extends SupportActivity {

    /**
     * Request code checked in onActivityResult; on RESULT_OK that branch marks the cached login
     * user as vipType "3" with oldVip "0", redraws the labels and opens the VIP certificate
     * screen.
     */
    private int CODE_ADD_SVIP = 1;
    private SupportBar mSupportBar;

    /**
     * Created only when the become-VIP button is tapped (onVipFirst or onVipNext); the 10002 and
     * 10003 branches of onActivityResult dereference it, so those results assume that dialog was
     * opened first.
     */
    private PayVipDialogUtil mPayVipDialogUtil;

    /**
     * Both fields are taken once, when the activity object is built; loginUserData is the UserData
     * that mData returned at that moment.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private UserData loginUserData = mData.getUserData();

    /**
     * The login user object returned in onCreateSupport is kept here and used for the avatar URL
     * check, the nickname lock and the upload guid, while most other code calls getLoginUser again
     * each time.
     */
    private User mUser;
    /**
     * Filled from currentGift when the VIP duration query succeeds and passed into
     * PayVipDialogUtil; it stays 0 until then.
     */
    private int mCardMoney;

    private TextView mUserName;
    private TextView mUserNickName;
    private TextView mUserSexText;

    private Button mBecomeVip;
    private Button mAddSuperVip;

    private TextView mVipFlag;
    private ImageView mCertificatePicture;
    /**
     * The exit-VIP confirmation dialog; its OK handler cancels it through this field before
     * OnLoader opens its own progress dialog.
     */
    private FreeDialog mDialog;

    private TextView mChangePassword;
    private ImageView mUserLogo;
    private View mLinPic;

    private View mVipLine;
    private View mVipRelative;
    private TextView mExitVip;
    private TextView mVipPower;
    private TextView mHouseCount;
    private TextView mVipText;

    private View mNickName;

    private View mVipContent;
    private LoadingLayout mLoadingLayout;
    /**
     * Set by the avatar click just before submit(), and read later on the UI thread as the wheel
     * dialog's title.
     */
    private String mUploadTitle;

    private View rl_setting_encrypted;// 加密设置入口

    /**
     * Gallery (3) and camera (6) results are both turned into a crop request (2), and only the
     * crop result carries the bitmap that gets uploaded.
     */
    private final static int REQUEST_CODE_CROP = 2;
    private final static int REQUEST_CODE_GALLERY = 3;
    private final static int REQUEST_CODE_TAKE_PICTURE = 6;


    /**
     * Runs once per activity instance; everything that depends on the current user's state is left
     * to initVip, which onResume calls right after creation and again on every return to this
     * screen.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_information_title_text));
        mUser = mData.getUserData().getLoginUser(false);


        mUserNickName = (TextView) findViewByID(R.id.userNickName);
        mUserName = (TextView) findViewByID(R.id.userName);
        mBecomeVip = (Button) findViewByID(R.id.becomeVip);
        mAddSuperVip = (Button) findViewByID(R.id.addSuperVip);
        mCertificatePicture = (ImageView) findViewByID(R.id.certificatePicture);
        mChangePassword = (TextView) findViewByID(R.id.changePassword);
        mUserLogo = (ImageView) findViewByID(R.id.upPicture);
        mLinPic = findViewByID(R.id.linPic);
        mVipLine = findViewByID(R.id.vipLine);
        mVipRelative = findViewByID(R.id.vipRelative);
        mExitVip = (TextView) findViewByID(R.id.exitVip);
        mVipPower = (TextView) findViewByID(R.id.vipPower);
        mHouseCount = (TextView) findViewByID(R.id.houseCount);
        // Colours the first five characters of the layout's vipPower text orange and leaves the
        // rest plain, e.g. "ABCDEFGH" gives orange "ABCDE" followed by "FGH"; the text must have
        // at least five characters, or substring throws.
        String s = mVipPower.getText().toString();
        String s1 = s.substring(0, 5);
        String s2 = s.substring(5, s.length());
        mVipPower.setText(Html.fromHtml("<font color=#ffa800>" + s1 + "</font>" + s2));
        mVipText = (TextView) findViewByID(R.id.vipText);
        //绑定用户头像
        if (!EmptyUtil.isEmpty(mUser.userLogUrl)) {
            // The target decode size is half of 76dp in pixels for each side; at density 2.0 that
            // is 152 / 2 = 76 pixels. The condition reads mUser's URL, but the image shown comes
            // from a fresh getLoginUser call.
            int w = DimenUtil.dp2px(76) / 2;
            int h = DimenUtil.dp2px(76) / 2;
            ImageLoader.display(loginUserData.getLoginUser(false).userLogUrl, mUserLogo, -1, -1, w, h, null, new AdDisplayer(this), null);
        }

        rl_setting_encrypted = findViewByID(R.id.rl_setting_encrypted);

        mUserLogo = (ImageView) findViewByID(R.id.upPicture);
        mNickName = findViewByID(R.id.relChangeNickName);
        // 点击更改昵称
        mNickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserChangeNickNameActivity.class);
                startActivity(intent);
            }
        });
        // 点击更改性别
        findViewByID(R.id.userSexView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserChangeSexActivity.class);
                startActivity(intent);
            }
        });
        // 点击更改密码
        mChangePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserChangeMorePasswordActivity.class);
                startActivity(intent);
            }
        });

        // 点击头像弹窗
        mUserLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title has to be stored before submit(), because the dialog is built later
                // inside a UI-thread runnable that reads this field.
                mUploadTitle = "上传头像";
                submit();
            }
        });
        // 开通超级会员
        mAddSuperVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means that leaving the landlord screen does not come back to this
                // one, so this screen's onResume refresh does not run again.
                Intent intent = new Intent(getContext(), LandlordUserInfoActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mExitVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is offered only when the current cached user reports
                // isSuperVip(); otherwise the tap does nothing. The "VIP" string is spliced into
                // the dialog and toast texts.
                if (mData.getUserData().getLoginUser(false).isSuperVip()) {
                    exitVip("VIP");
                }
            }
        });
        mVipContent = findViewByID(R.id.scroll);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry reruns the whole onResume path, so the labels are redrawn, a fresh
                // SelectUserVipLoader is started and the encryption state is queried again.
                onResume();
            }
        });
        // 启动加密
        rl_setting_encrypted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingEncryptedActivity.open(getContext());
            }
        });
    }

    /**
     * 退出会员
     */
    private void exitVip(final String mMessage) {
        // With mMessage "VIP", the body reads "退出VIP后，购买VIP费用将退至账户余额…" and the OK button reads
        // "确定退出VIP". Cancel only closes the dialog; OK closes it and starts an OnLoader with the
        // same message.
        mDialog = new FreeDialog(this, R.layout.house_list_dialog_load_cityarea) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView dialogTitle = (TextView) findViewByID(R.id.title);
                dialogTitle.setText("提示");
                TextView dialogText = (TextView) findViewByID(R.id.text);
                dialogText.setText("退出" + mMessage + "后，购买" + mMessage + "费用将退至账户余额，同时您将不再享有任何" + mMessage + "会员特权，会员等级降为普通会员。");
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
                        // The confirmation is closed first, so the progress dialog that OnLoader
                        // shows next is the only one on screen.
                        TenantUserInfoActivity.this.mDialog.cancel();
                        new OnLoader(TenantUserInfoActivity.this, mMessage).execute();
                    }
                });
                dialogBtnRetry.setText("确定退出" + mMessage);
            }
        };
        mDialog.show();
    }

    @Override
    protected void onResume() {
        // initVip first draws the labels from the cached user. The loader then hides the content
        // until the server answers, and the encryption query runs on its own. A new loader is
        // built on each resume because each instance accepts only one execute call.
        super.onResume();
        initVip();
        new SelectUserVipLoader(this).execute();
        getUserIsEncrypted();
    }

    // 初始化
    private void initVip() {
        // The picture row is hidden on every resume, and no code here shows it again.
        mLinPic.setVisibility(View.GONE);

        mUserSexText = (TextView) findViewByID(R.id.userSexText);
        if (loginUserData.isUserLogin()) {
            User loginUser = loginUserData.getLoginUser(false);
            mUserNickName.setText(loginUser.realName);
            mUserName.setText(loginUser.userName);
        }
        // Sex code "1" shows 男 and "2" shows 女; any other value, null included, shows 未填写, because
        // the literal is the receiver of equals.
        if ("1".equals(mData.getUserData().getLoginUser(false).sex)) {
            mUserSexText.setText("男");
        } else if ("2".equals(mData.getUserData().getLoginUser(false).sex)) {
            mUserSexText.setText("女");
        } else {
            mUserSexText.setText("未填写");
        }

        // 会员标志
        mVipFlag = (TextView) findViewByID(R.id.vipFlag);
        User user = mData.getUserData().getLoginUser(false);
        // The isSuperVip() method and the isSuperVip field are checked separately: both true gives
        // the combined label, only one gives that one's label, and neither gives 普通会员.
        if (user.isSuperVip() && user.isSuperVip) {
            mExitVip.setText("VIP会员、快有家会员");
        } else if (user.isSuperVip()) {
            mExitVip.setText("VIP会员");
        } else if (user.isSuperVip) {
            mExitVip.setText("快有家会员");
        } else {
            mExitVip.setText("普通会员");
        }
        mVipRelative.setVisibility(View.GONE);

        // Because mSJPrice returns 10000 for every user, this always reads "只需10000元,即享尊贵特权".
        mVipText.setText("只需" + mSJPrice(user) + "元,即享尊贵特权");
        // The nickname row is locked when the user is a super, diamond or old VIP and already has
        // a non-empty realName; in every other case it stays tappable.
        if ((mUser.isSuperVip() || mUser.isDiamondVip) && !EmptyUtil.isEmpty(mUser.realName)) {
            mNickName.setEnabled(false);
        } else if (mUser.isOldVip() && !EmptyUtil.isEmpty(mUser.realName)) {
            mNickName.setEnabled(false);
        } else {
            mNickName.setEnabled(true);
        }

    }

    /**
     * The argument is not read, so any user, even null, gives 10000.
     */
    public static int mSJPrice(User mUser) {
        int price = 10000;
        return price;
    }

    /**
     * The temp file is created on the background handler because it touches storage. An exception
     * or a null result means no picker is shown; otherwise the wheel dialog is posted to the UI
     * thread. The same file later receives the camera's output.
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
                            BuyHouseDialog dialog = new BuyHouseDialog(mUploadTitle);
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Two-option wheel picker (camera or gallery). The listener compares the chosen text with the
     * same literals as mDataArray, so an entry renamed in one place must be renamed in the other.
     */
    public class BuyHouseDialog {
        String mTitle;
        String[] mDataArray = new String[]{"拍照上传", "相册选择"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final Context mContext = TenantUserInfoActivity.this.getContext();
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // Matching is by item text and not by index; cancelling the wheel does nothing.
                if ("拍照上传".equals(content)) {
                    selectPhotograph();
                }
                if ("相册选择".equals(content)) {
                    selectAlbum();
                }
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public BuyHouseDialog(String text) {
            this.mTitle = text;
            // The wheel opens on item 0 with a height of 150dp, and the array is copied into a
            // list by addDataList.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
        }


        private void show() {
            // The listener and the title are applied after show().
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * 相册选择
         */
        private void selectAlbum() {
            // Picks one image from external media storage; the result comes back under
            // REQUEST_CODE_GALLERY with the picked content Uri in the intent data.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        }

        /**
         * 拍照上传
         */
        private void selectPhotograph() {
            // The camera writes the full photo into mFileToTakePicture, which submit() created.
            // onActivityResult rebuilds the Uri from that field instead of reading the result
            // intent.
            Intent intentTakePhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }

        /**
         * Copies the array into a new list in the same order; an empty array gives an empty list.
         */
        public List<String> addDataList(String[] strs) {
            List<String> data = new ArrayList<String>();
            for (int i = 0; i < strs.length; i++) {
                data.add(strs[i]);
            }
            return data;
        }
    }

    /**
     * Holds the cropped bitmap between tryAddPicture and the OK tap in PictuerDialog, and is
     * cleared once the upload starts. mFileToTakePicture is set by submit() and read by the camera
     * intent and its result.
     */
    private Bitmap mBitmapToUpload;
    private Object mPublishRentHouseTag;
    private File mFileToTakePicture;

    /**
     * Nothing is uploaded here; the bitmap is stored and the user is asked to confirm. Each call
     * replaces any bitmap still waiting.
     */
    private void tryAddPicture(Bitmap bitmap) {
        mBitmapToUpload = bitmap;
        PictuerDialog mDialog = new PictuerDialog("图片上传", "是否上传本图片");
        mDialog.show();
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into a new temp file on the calling thread, then
     * passes the file path and the user guid to PictureUploadApiCallback. It returns without
     * uploading if no file was created or the file is missing after the write.
     */
    private void startAddPicture(Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic uploadPic = new UploadPic();
        File fileToPic = null;
        FileOutputStream fos = null;
        try {
            fileToPic = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
            if (fileToPic == null) {
                mHandlerUi.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return;
            }
            fos = new FileOutputStream(fileToPic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // sync forces the JPEG bytes onto the device before the uploader reads the file; the
            // stream is closed in finally, so it is released even if compress or sync throws.
            fos.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(fos);
        }
        if (fileToPic == null) {
            return;
        }
        // A non-null File object does not prove the file was written to disk, so its existence is
        // checked before handing its path to the uploader.
        if (!fileToPic.exists()) {
            Logx.d("unkown tmp file " + fileToPic.getAbsolutePath());
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }

        // 上传图片
        uploadPic.guid = mUser.guid;
        uploadPic.picPath = fileToPic.getAbsolutePath();
        // deletePic() is the call that opens the upload dialog and starts the request; each upload
        // uses a new callback object.
        new PictureUploadApiCallback(this, uploadPic).deletePic();

    }

    /**
     * Plain holder for the user guid and the local JPEG path that one upload needs.
     */
    private static class UploadPic {
        public String guid;
        public String picPath;
    }

    /**
     * Redraws the avatar once the image loader finishes. It holds the activity only weakly, so a
     * pending load does not keep a closed screen alive. The constructor passes flag 4, and the
     * loading and progress callbacks throw, so only onShowEnd is expected.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<TenantUserInfoActivity> mActivityRef;

        public AdDisplayer(TenantUserInfoActivity pictrueApiCallback) {
            mActivityRef = new WeakReference<TenantUserInfoActivity>(pictrueApiCallback);
            setFlagShow(4);
        }

        private TenantUserInfoActivity getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo progressInfo, Bitmap bitmap, Exception e, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception e, From from) {
            TenantUserInfoActivity activity = getUserInfoActivity();
            if (activity == null) {
                return;
            }
            // A null bitmap (failed load) leaves the previous avatar in place.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Upload driver. deletePic marks loading under a lock; load shows a non-cancelable dialog
     * whose onCreate starts the upload; the retry button repeats it; notifyLoadEnd ends the cycle.
     * isAvailable turns false once the activity is gone or notifyLoadEnd has cleared mDialog.
     */
    private static class PictureUploadApiCallback extends AvatarUploadUtil.UiCallbackWrapper implements Available {
        private FreeDialog mDialog;

        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakObject<TenantUserInfoActivity> mActivity;
        private UploadPic mPic;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public PictureUploadApiCallback(TenantUserInfoActivity housePhotoActivity, UploadPic infoToUpload) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = infoToUpload;
            setFlagShow(7);
        }

        private TenantUserInfoActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * A second call while an upload is still running throws IllegalAccessError, and a call
         * after success returns at once; after a failure a new attempt is allowed.
         */
        public void deletePic() {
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
         * Must run exactly once per started upload, or it throws IllegalStateException. The dialog
         * and its weak view references are cleared under the lock, and the dialog is dismissed
         * outside it.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dialog;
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // Back and outside taps are disabled, so this dialog closes either through
            // notifyLoadEnd or through its cancel button, whose OnCancelListener reports the end
            // as a failure.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("上传照片");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                            startLoadCityArea();
                        }
                    });
                    // The upload starts only when the dialog inflates after show(), so mDialogText
                    // and mDialogBtnRetry are set before any callback reads them.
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

        private void startLoadCityArea() {
            // The retry button is hidden at the start of every attempt and shown again only after
            // a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AvatarUploadUtil.upload(this, mPic.picPath, mPic.guid, this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            // True only while the activity exists and reports itself available and the dialog has
            // not been ended by notifyLoadEnd.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        public void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        public void onShowProgress(ApiResponseHttp<Picture> apiResponse, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage is added only above 0, so 0% keeps the plain "正在上传..." text and 37
                // gives "正在上传...37%".
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在上传..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        public void onShowEnd(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom from) {
            // A network error keeps the dialog open and the upload marked as loading, with the
            // retry button visible; the user then has to retry or cancel.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                TenantUserInfoActivity activity = getKeywordsSelectorActivity();
                if (activity == null) {
                    notifyLoadEnd(false);
                    return;
                }

                // Each failure path (exception, null response, status other than 200, isError,
                // isExceedMaxnum) shows a toast and ends with notifyLoadEnd(false). isExceedMaxnum
                // reports that the image was already uploaded.
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                    notifyLoadEnd(false);
                    return;
                }
                if (apiResponse == null) {
                    Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                    notifyLoadEnd(false);
                } else {
                    if (apiResponse.getStatusCode() == 200) {
                        final Picture picture = apiResponse.getEntity();
                        // A DelayMessage means the Picture is turned into text only if the logger
                        // asks for it.
                        Logx.d(new Logx.DelayMessage() {
                            @Override
                            public String getDelayMessage() {
                                return "" + picture;
                            }
                        });
                        if (picture.isError) {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(false);
                            return;
                        }
                        if (picture.isExceedMaxnum) {
                            Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(false);
                            return;
                        }

                        Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();

                        // 开始刷新图片样式
                        Picture data = apiResponse.getEntity();
                        // On success the new URL is drawn into the activity's avatar view at the
                        // same half-76dp decode size used in onCreateSupport.
                        if (!EmptyUtil.isEmpty(data)) {
                            int w = DimenUtil.dp2px(76) / 2;
                            int h = DimenUtil.dp2px(76) / 2;
                            ImageLoader.display(data.url, activity.mUserLogo, -1, -1, w, h, null, new AdDisplayer(activity), null);
                        }
                        // e was already checked for null above, so this ends the upload as a
                        // success.
                        notifyLoadEnd(e == null);
                    } else {
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(false);
                    }
                    // The base onShowEnd runs only on the non-null response path, after this class
                    // has ended the upload.
                    super.onShowEnd(apiResponse, e, from);
                }
            }
        }
    }

    /**
     * Confirms the upload of the cropped bitmap. The FreeDialog is created only in show(), and
     * initView runs inside its onCreate because the layout's views exist only after the dialog
     * inflates.
     */
    public class PictuerDialog {
        private FreeDialog mDialog;
        private View mCancelBtn;
        private View mOkBtn;
        private TextView mTitle;
        private TextView mMessage;

        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String title, String message) {
            mTitleStr = title;
            mMessageStr = message;
        }

        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };

            // An outside tap closes without uploading; mBitmapToUpload then stays set until the
            // next tryAddPicture replaces it.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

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
                    // The bitmap is passed as an argument before the field is cleared, so clearing
                    // the field does not affect the upload that has just started.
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
     * One-button dialog showing the given message; OK cancels it. onVipFinish uses it when no more
     * VIP purchases are allowed.
     */
    private void showVipFailDialog(final String mMessage) {
        FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView textTitle = (TextView) findViewByID(R.id.message);
                textTitle.setText(mMessage);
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


    /**
     * Routes each result: gallery and camera lead to a crop request, the crop result goes to
     * tryAddPicture, CODE_ADD_SVIP updates the cached membership, 10002 and 10003 feed the add-VIP
     * dialog, and any other code goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                // Asks for a square 1:1 crop scaled to 200 by 200 with return-data true, so the
                // bitmap comes back in the "data" extra. The camera branch builds the same
                // request.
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
            //"开通超级会员"的界面成功开通"
            if (resultCode == RESULT_OK) {
                // After the upgrade screen reports success, the cached user is changed locally and
                // notifySettingsChanged is called before initVip redraws the labels from it.
                mData.getUserData().getLoginUser(false).vipType = "3";
                mData.getUserData().getLoginUser(false).oldVip = "0";
                mData.getUserData().notifySettingsChanged();
                initVip();

                MyVipCertificateActivity.open(getContext());
            }
        } else if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                // The card type defaults to 0 when the extra is absent and is forwarded to the
                // add-VIP dialog held by mPayVipDialogUtil.
                int type = data.getIntExtra("extra_add_vip_card_type", 0);
                mPayVipDialogUtil.mAddVipDialog.setCardType(type);
            }
        } else if (requestCode == 10003) {//返回地址信息
            if (resultCode == RESULT_OK && data != null) {
                // removeIntentObject takes the object stored under "extra_vip_send_info" for this
                // result; a null result leaves the address unchanged.
                VipCardSendInfo vipCardSendInfo = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                if (vipCardSendInfo != null) {
                    mPayVipDialogUtil.mAddVipDialog.setAddressInfo(vipCardSendInfo);
                }
            }
        } else if (REQUEST_CODE_CROP == requestCode) {
            if (RESULT_OK == resultCode) {
                // The crop activity returns the bitmap as a parcelable extra; without one, nothing
                // is offered for upload.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap != null) {
                    tryAddPicture(bitmap);
                }
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (RESULT_OK == resultCode) {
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
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles a certificate picture response: it shows the picture and makes it tappable for a
     * full-screen view, or clears it when the response is unusable. The loading and progress
     * callbacks only look up the activity.
     */
    private static class PictureObtainAuthenticationApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> {

        private WeakObject<TenantUserInfoActivity> mActivity;

        public PictureObtainAuthenticationApiCallback(TenantUserInfoActivity activity, int pid) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private TenantUserInfoActivity getUserInfoActivity() {
            return (mActivity == null ? null : mActivity.get());
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom from) {
            getUserInfoActivity();
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> apiResponse, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom from) {
            getUserInfoActivity();
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> apiResponse, Exception e, HttpApiResponse.HARespFrom from) {
            // An app-upgrade exception or a network error leaves the certificate view as it was.
            // Any other bad outcome, meaning a null response, a status other than 200, or a
            // missing entity or URL, clears the image and its click handler.
            if (e instanceof AppUpgradeReceivedException) {
                return;
            }
            if (ExceptionUtil.isNetworkException(e)) {
                return;
            }

            TenantUserInfoActivity activity = getUserInfoActivity();
            if (activity == null) {
                return;
            }

            if (apiResponse == null ||
                    apiResponse.getStatusCode() != 200 ||
                    apiResponse.getEntity() == null ||
                    EmptyUtil.isEmpty(apiResponse.getEntity().url)) {
                ImageLoader.display(null, activity.mCertificatePicture);
                activity.mCertificatePicture.setOnClickListener(null);
                return;
            }

            Picture picture = apiResponse.getEntity();

            if (!EmptyUtil.isEmpty(picture.url)) {
                // A _v parameter holding the current time in milliseconds is appended, so every
                // response gives a distinct URL string for display and for the tap handler.
                KeyValuePair keyValuePair = new KeyValuePair("_v", "" + System.currentTimeMillis());
                List<KeyValuePair> mParamsList = new ArrayList<KeyValuePair>();
                mParamsList.add(keyValuePair);
                picture.url = URLUtil.appendParams(picture.url, mParamsList);
            }
            ImageLoader.display(picture.url, activity.mCertificatePicture);
            final String imageUrl = picture.url;
            // The tap adds ScaleableImageViewFragment over android.R.id.content on the back stack,
            // so Back removes it; the activity is looked up again through the weak reference at
            // tap time.
            activity.mCertificatePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TenantUserInfoActivity activity = getUserInfoActivity();
                    if (activity == null) {
                        return;
                    }

                    ScaleableImageViewFragment fragment = new ScaleableImageViewFragment();
                    fragment.setImageUrl(imageUrl);
                    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    /**
     * Each new instance makes a fresh tag object and stores it on the activity. isAvailable holds
     * only while the weakly held activity is available and still carries this instance's tag, so
     * building a newer instance makes every older one report unavailable.
     */
    private static class PictureObtainAuthenticationeApiAvailable extends WeakAvailable {
        private Object mPublishRentHouseTag;

        public PictureObtainAuthenticationeApiAvailable(TenantUserInfoActivity activity) {
            super(activity);
            mPublishRentHouseTag = new Object();
            activity.mPublishRentHouseTag = mPublishRentHouseTag;

        }

        @Override
        public boolean isAvailable() {
            if (!super.isAvailable()) {
                return false;
            }
            TenantUserInfoActivity activity = (TenantUserInfoActivity) getObject();
            return (activity != null && mPublishRentHouseTag == activity.mPublishRentHouseTag);
        }
    }

    /**
     * Runs the exit-VIP request behind a progress dialog, using the same loading and success guard
     * as the upload callback. The message string is reused in the success toast.
     */
    private static class OnLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<TenantUserInfoActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mMessage;

        public OnLoader(TenantUserInfoActivity supportActivity, String message) {
            setFlagShow(7);
            mActivityRef = new WeakReference<TenantUserInfoActivity>(supportActivity);
            mMessage = message;
        }

        private TenantUserInfoActivity getTenantUserInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    // A second execute while the request is running throws; after success it does
                    // nothing.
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
         * 结束刷新并且取消对话框。
         *
         * @param success
         */
        private void notifyLoadEnd(boolean success) {
            // Must follow exactly one execute, or it throws IllegalStateException. The references
            // are cleared under the lock, and the dialog is dismissed after the lock is released.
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

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("提示");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在退出，请稍后...");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                        }
                    });

                    // The cancel button is hidden and the dialog cannot be cancelled by Back or an
                    // outside tap, so it stays up until onShowEnd reaches notifyLoadEnd.
                    dialogBtnCancel.setVisibility(View.GONE);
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
            // The retry button is hidden before the request starts; a network error makes it
            // visible again.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            TenantUserInfoActivity activity = getTenantUserInfoActivity();
            if (activity == null) {
                return;
            }

            ExitVIPApi exitVIPApi = new ExitVIPApi(this);

            // The user id comes from the login user cached at request time, not from the mUser
            // snapshot.
            User user = mActivityRef.get().mData.getUserData().getLoginUser(false);
            exitVIPApi.setUserId(user.userId);

            // 开启api
            exitVIPApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            TenantUserInfoActivity activity = mActivityRef.get();
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error only updates the dialog text and shows the retry button, and the
            // request stays marked as loading.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                TenantUserInfoActivity activity = getTenantUserInfoActivity();
                if (activity == null) {
                    // 直接结束？
                    // 也不能移除数据，因为有可能结束是因为页面切换导致的。
                    return;
                }
                if (apiResponse != null) {
                    // Status 0 means the exit succeeded. The toast shows the refunded price from
                    // the entity's result, the VIP views are hidden, and the cached vipType is
                    // lowered.
                    if (apiResponse.getStatusCode() == 0) {

                        Toast.makeText(activity, "您已经成功退出" + mMessage + "会员，购买VIP会员的费用" + apiResponse.getEntity().result.price + "元已退到您的账户余额中！", Toast.LENGTH_SHORT).show();

                        activity.mVipFlag.setText("会员身份：普通会员");
                        activity.mVipLine.setVisibility(View.GONE);
                        activity.mVipRelative.setVisibility(View.GONE);
                        activity.mExitVip.setVisibility(View.GONE);
                        activity.mLinPic.setVisibility(View.GONE);
                        User user = (User) activity.mData.getUserData().getLoginUser(false);

                        int model = activity.mData.getViewModeSelected();
                        String vipType = "0";
                        // vipType "3" becomes "2" in view mode 1 and "1" in view mode 2; any other
                        // type or mode becomes "0". For example "3" in mode 1 gives "2", and "2"
                        // in any mode gives "0".
                        if ("3".equals(user.vipType) && model == 1) {
                            vipType = "2";
                        } else if ("3".equals(user.vipType) && model == 2) {
                            vipType = "1";
                        }
                        user.vipType = vipType;

                        // Settings listeners are notified after the cached user has been changed
                        // in place.
                        activity.mData.getUserData().notifySettingsChanged();
                    } else if (apiResponse.getStatusCode() == -3036) {
                        Toast.makeText(activity, "不是vip！", Toast.LENGTH_SHORT).show();
                    } else if (apiResponse.getStatusCode() == -3037) {
                        Toast.makeText(activity, "您已经使用过vip不能退出！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                }

                // Any exception that is not a network error ends the request as unsuccessful, even
                // if a response arrived; the dialog is dismissed either way.
                notifyLoadEnd(e == null);
            }
        }
    }

    /**
     * Loads the user's VIP purchase state and sets the become-VIP button from it. mIsLoading is
     * never reset in this class, so each instance runs one request, and onResume builds a new one
     * each time.
     */
    private static class SelectUserVipLoader extends ApiRequestSocketUiCallback.UiCallback<UserVipDurationInfo> implements Available {
        private WeakReference<TenantUserInfoActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public SelectUserVipLoader(TenantUserInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<TenantUserInfoActivity>(supportActivity);
        }

        private TenantUserInfoActivity getTenantUserInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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

        /**
         * 结束加载并显示内容。
         *
         * @param success
         */
        private void notifyLoadEnd(boolean success) {
            // Shows the content area and sets the loading layout to loading_success; the success
            // argument is not read.
            TenantUserInfoActivity activity = getTenantUserInfoActivity();
            if (activity != null) {
                activity.mVipContent.setVisibility(View.VISIBLE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        /**
         * 开启api
         */
        private void startAssestApi() {
            TenantUserInfoActivity activity = getTenantUserInfoActivity();
            if (activity == null) {
                return;
            }
            // The content is hidden and the spinner shown before the request, and the user id is
            // read from the current cached login user.
            activity.mVipContent.setVisibility(View.GONE);
            activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            SelectUserVipDurationApi selectUserVipDurationApi = new SelectUserVipDurationApi(this);
            selectUserVipDurationApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
            selectUserVipDurationApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            TenantUserInfoActivity activity = mActivityRef.get();
            // Unlike the other loaders, availability here depends only on the activity, since this
            // loader has no dialog.
            return (activity != null && activity.isAvailable());
        }

        @Override
        protected void onShowEnd(ApiResponse<UserVipDurationInfo> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            TenantUserInfoActivity activity = getTenantUserInfoActivity();
            if (activity == null) {
                // 直接结束？
                // 也不能移除数据，因为有可能结束是因为页面切换导致的。
                return;
            }
            if (ExceptionUtil.isNetworkException(e)) {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                Toast.makeText(activity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
            } else {
                if (apiResponse != null && apiResponse.isOk()) {
                    UserVipDurationInfo userVipDurationInfo = apiResponse.getEntity().result;
                    if (userVipDurationInfo != null) {
                        // No stock and no purchases give the first-time join button, and stock
                        // above zero gives the renew button. remainBuyNum at or below zero then
                        // replaces the handler with the fail dialog. For example, stock 0, hasBuy
                        // 0 and remain 0 end on the fail dialog; stock 0 and hasBuy 2 set neither
                        // buy handler.
                        if (userVipDurationInfo.stockNum <= 0 && userVipDurationInfo.hasBuyNum <= 0) {
                            onVipFirst(activity, userVipDurationInfo);
                        } else if (userVipDurationInfo.stockNum > 0) {
                            onVipNext(activity, userVipDurationInfo);
                        }
                        if (userVipDurationInfo.remainBuyNum <= 0) {
                            onVipFinish(activity);
                        }
                        // currentGift is stored before the button is tapped, because the click
                        // handlers read mCardMoney only when they run.
                        activity.mCardMoney = userVipDurationInfo.currentGift;
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(activity, "获取vip信息失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                }
                notifyLoadEnd(e == null);
            }
        }

        private void onVipFirst(final TenantUserInfoActivity activity, final UserVipDurationInfo userVipDurationInfo) {
            activity.mBecomeVip.setText("立即加入VIP");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up with getLoginUser(true) at tap time; a null result
                    // means no dialog is shown. The call here differs from onVipNext only in the
                    // third PayVipDialogUtil argument, 0 here and 1 there.
                    User user = (User) activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        activity.mPayVipDialogUtil = new PayVipDialogUtil(activity, userVipDurationInfo, 0, 1, activity.mCardMoney);
                        activity.mPayVipDialogUtil.showDialog();
                    }
                }
            });
        }

        private void onVipNext(final TenantUserInfoActivity activity, final UserVipDurationInfo userVipDurationInfo) {
            activity.mBecomeVip.setText("续购VIP服务");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = (User) activity.mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        activity.mPayVipDialogUtil = new PayVipDialogUtil(activity, userVipDurationInfo, 1, 1, activity.mCardMoney);
                        activity.mPayVipDialogUtil.showDialog();
                    }
                }
            });
        }

        /**
         * Keeps the renew label, but the tap only shows the vip_fail_dialog_message3 text instead
         * of opening the purchase dialog.
         */
        private void onVipFinish(final TenantUserInfoActivity activity) {
            activity.mBecomeVip.setText("续购VIP服务");
            activity.mBecomeVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message3));
                }
            });
        }

        @Override
        protected void onShowLoading(ApiResponse<UserVipDurationInfo> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<UserVipDurationInfo> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }
    }

    /**
     * Full-screen zoomable viewer for the certificate image. The URL must be set through
     * setImageUrl before the fragment is added, because onCreateView reads it once and loads it
     * scaled inside 522 by 596.
     */
    public static class ScaleableImageViewFragment extends SupportFragment {

        private String mImageUrl;

        private void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PhotoView view = new PhotoView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.display(mImageUrl, view, 522, 596, BitmapUtil.ScaleType.INSIDE);
            return view;
        }
    }

    /**
     * 获取是否加密
     */
    private void getUserIsEncrypted() {
        // The user's mobile number is sent through SubmitDataLoader with code 8892. An OK result
        // with an entity hides the encryption entry, and status -7 shows it; any other outcome
        // leaves its visibility as it was.
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("mobile", mData.getUserData().getLoginUser(false).mobile);
        final SubmitDataLoader su = new SubmitDataLoader(getContext(), mParams, 8892, true);

        su.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            private boolean ignored;

            @Override
            public void onShowEnd(ApiResponse result) {

                if (result != null && result.isOk() && result.getEntity() != null) {
                    rl_setting_encrypted.setVisibility(View.GONE);
                } else if (result != null && result.getStatusCode() == -7) {

                    rl_setting_encrypted.setVisibility(View.VISIBLE);
                }
            }
        });
        su.execute();
    }
}
