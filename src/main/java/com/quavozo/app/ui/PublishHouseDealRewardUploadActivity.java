/*
 * Lets the user attach a contract photo to a house and then apply for the house deal reward, using
 * a house passed in through the app's temporary memory store. onCreateSupport builds
 * SimpleHouseViewManager, which renders the house summary and wires the upload and submit buttons.
 * It also builds UploadImageManager, which creates a temp file, offers camera or gallery, and asks
 * for confirmation once onActivityResult hands back the picture. A confirmed picture goes into an
 * UploadPic that PictureUploadApiCallback sends. On success the thumbnail URL is stored in
 * mImageUrl, which the submit button requires before ApplyServiceLoader sends the house id
 * together with the same guid used for the upload. Both loaders follow one pattern: synchronized
 * flags allow one run at a time, a non-cancelable dialog starts the request from its onCreate,
 * network errors show a retry button, and notifyLoadEnd closes the dialog.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.ApplyPublishHouseDealRewardApi;
import com.quavozo.app.api.impl.UploadUserPictureApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.app.SupportData;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

public class PublishHouseDealRewardUploadActivity extends SupportActivity {
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_GALLERY = 2;

    /**
     * Shared app data; the activity reads the temporary intent objects, the public temp directory
     * and the logged-in user from it.
     */
    private MainData mData;
    private SupportBar mSupportBar;

    /**
     * mHouse is only available when the intent object is still present; after recreation it can be
     * null while mHouseId is restored from saved state.
     */
    private House mHouse;
    private String mHouseId;

    private SimpleHouseViewManager mSimpleHouseViewManager;
    private UploadImageManager mUploadImageManager;

    public PublishHouseDealRewardUploadActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // If the house object is absent, the summary views are not filled in and only the id is
        // recovered below.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        mHouseId = mHouse != null ? mHouse.houseId : null;
        // The saved id is used only when the intent did not supply a house, so a fresh intent
        // always wins.
        if (mHouseId == null && savedInstanceState != null) {
            mHouseId = savedInstanceState.getString("houseId");
        }

        setContentView(R.layout.activity_publish_house_deal_reward_upload);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("上传合同");

        // The view manager's click listeners read mUploadImageManager only when clicked, so it can
        // be assigned on the next line.
        mSimpleHouseViewManager = new SimpleHouseViewManager();
        mUploadImageManager = new UploadImageManager();
        // Restores the camera output file so that a capture result arriving after recreation is
        // read from the same path the camera app wrote to.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("fileToTakePicture");
            if (path != null) {
                mUploadImageManager.mFileToTakePicture = new File(path);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreateSupport; the file path is stored only when a temp
        // file has been created.
        outState.putString("houseId", mHouseId);
        if (mUploadImageManager != null && mUploadImageManager.mFileToTakePicture != null) {
            outState.putString("fileToTakePicture", mUploadImageManager.mFileToTakePicture.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick returns a content Uri in the result data, while a camera capture writes
        // to the EXTRA_OUTPUT file, so its data intent is not used.
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());

                mUploadImageManager.tryAddPicture(image);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                mUploadImageManager.tryAddPicture(mUploadImageManager.mFileToTakePicture);
            }
        }
    }

    /**
     * Binds the house summary views and the two buttons that drive the upload and the reward
     * application.
     */
    private class SimpleHouseViewManager {
        private ImageView mPic;
        private TextView mTitle;
        private TextView mArea;
        private TextView mPrice;
        private View mIvSec;
        private View mIvEntrust;
        private View mIvSuccess;
        private View mSubmit;

        private ImageView mUploadImage;

        public SimpleHouseViewManager() {
            initView();
        }

        private void initView() {
            mPic = (ImageView) findViewByID(R.id.iv_pic);
            mTitle = (TextView) findViewByID(R.id.tip1);
            mArea = (TextView) findViewByID(R.id.area);
            mPrice = (TextView) findViewByID(R.id.price);
            mIvSec = findViewById(R.id.iv_sec);
            mIvEntrust = findViewById(R.id.iv_entrust);
            mIvSuccess = findViewById(R.id.iv_success);
            mSubmit = findViewById(R.id.submit);

            mUploadImage = (ImageView) findViewByID(R.id.uploadImage);

            // Without a house the title, price, area and badge views keep their layout defaults.
            if (mHouse != null) {
                mTitle.setText(mHouse.title); // 标题
                ImageLoader.display(mHouse.pictureUrl, mPic);
                mArea.setText(HouseUtil.getTip12(mHouse)); // 面积

                // quotedPrice is parsed as a float and rounded to a whole number, so "2500.6"
                // shows "2501元/月"; null or non-numeric text throws and leaves the price empty.
                try {
                    float a = Float.valueOf(mHouse.quotedPrice);
                    String b = String.format("%.0f", a);
                    mPrice.setText(b + "元/月");
                } catch (Exception e) {
                    mPrice.setText("");
                }

                // Each of the three badges is shown or removed from layout according to one house
                // status flag.
                if (mHouse.isAssistantHouseStatus())
                    mIvSec.setVisibility(View.VISIBLE);
                else
                    mIvSec.setVisibility(View.GONE);

                if (mHouse.isEntrustStatus())
                    mIvEntrust.setVisibility(View.VISIBLE);
                else
                    mIvEntrust.setVisibility(View.GONE);

                if (mHouse.isPublicHouseBonus())
                    mIvSuccess.setVisibility(View.VISIBLE);
                else
                    mIvSuccess.setVisibility(View.GONE);
            }

            // submit() only posts work to the background handler; the title, target icon and
            // picture type set here are read later, the title by the wheel dialog and the icon and
            // type by startAddPicture, which clears them after copying.
            mUploadImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUploadImageManager.submit();
                    mUploadImageManager.mUploadTitle = "上传合同照片";
                    mUploadImageManager.mIcon = mUploadImage;
                    mUploadImageManager.mPictureType = "RENTHOUSECONTRACT";
                }
            });

            // Submitting is blocked until a picture upload has succeeded and stored its thumbnail
            // URL; the application then refers to that picture through the shared guid.
            mSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mUploadImageManager.mImageUrl == null) {
                        Toast.makeText(getContext(), "请上传合同照片", Toast.LENGTH_SHORT).show();
                    } else {
                        new ApplyServiceLoader(PublishHouseDealRewardUploadActivity.this, mHouseId).execute();
                    }
                }
            });
        }
    }

    /**
     * Holds the state of one upload round: the camera temp file, dialog title, picture type and
     * target icon, plus the resulting URL and a guid created once per activity instance and shared
     * by every upload and the reward application.
     */
    private class UploadImageManager {
        private Bitmap mBitmapToUpload;
        private File mFileToTakePicture;
        private String mUploadTitle;

        private String mPictureType;
        private ImageView mIcon;

        public UploadImageManager() {
        }

        /**
         * Creates the temp .jpg on the background handler and shows the source picker on the UI
         * handler; if creation throws, the field keeps its previous value, so the picker is
         * skipped only when no file was ever created.
         */
        private void submit() {
            mHandlerBackground.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile(
                                "sd卡未正确安装，不能使用上传图片功能", ".jpg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (mFileToTakePicture != null) {
                        mHandlerUi.post(new Runnable() {

                            @Override
                            public void run() {
                                UploadImageDialog dialog = new UploadImageDialog(mUploadTitle);
                                dialog.show();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Wheel picker with two choices; the chosen item is recognised by its displayed text, not
         * its index.
         */
        public class UploadImageDialog {
            String[] mDataArray = {"拍照上传", "相册选择"};
            String mTitle;
            private final Context mContext;
            private SimpleWheelViewDialog mSimpleWheelViewDialog;
            private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                @Override
                public void onWheelViewOk(int currentItem, String content) {
                    // These literals must match the entries of mDataArray exactly, otherwise a
                    // selection does nothing.
                    if ("拍照上传".equals(content)) {
                        selectPhotograph();
                    }
                    if ("相册选择".equals(content)) {
                        selectAlbum();
                    }
                }

                @Override
                public void onWheelViewCancel() {
                    // nothing
                }
            };

            public UploadImageDialog(String text) {
                mContext = getContext();
                mTitle = text;
                // Starts on item 0 with a wheel height of 150dp converted to pixels.
                mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
                        DimenUtil.dp2px(150));
            }

            private void show() {
                mSimpleWheelViewDialog.show();
                mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
                mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
            }

            /**
             * Copies the array into a new mutable list in the same order.
             */
            public List<String> addDataList(String[] arr) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < arr.length; i++) {
                    list.add(arr[i]);
                }
                return list;
            }
        }

        private void selectAlbum() {
            // Asks for any image from external media storage; the result comes back under
            // REQUEST_CODE_GALLERY.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        }

        private void selectPhotograph() {
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full image into mFileToTakePicture, which is why that file
            // must exist before this runs and survive recreation.
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }

        /**
         * Confirmation dialog shown before an upload; OK uploads mFileToTakePicture and cancel or
         * an outside tap closes it without uploading.
         */
        private class PictuerDialog {
            protected FreeDialog mDialog;

            private TextView mTitle;
            private TextView mMessage;
            private String mTitleStr;// 对话框标题
            private String mMessageStr;// 对话框提示内容
            protected View mOkBtn;
            protected View mCancelBtn;

            public PictuerDialog(String titleStr, String messageStr) {
                mTitleStr = titleStr;
                mMessageStr = messageStr;
            }

            /**
             * The dialog is created anew on each show, and its views are bound in onCreate, so
             * initView only works after show.
             */
            public void show() {
                mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        PictuerDialog.this.initView();
                    }
                };
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.show();
            }

            public void dismiss() {
                mDialog.dismiss();
            }

            protected void initView() {
                mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
                mMessage = (TextView) mDialog.findViewByID(R.id.message);
                mOkBtn = mDialog.findViewByID(R.id.okBtn);
                mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
                mTitle.setText(mTitleStr);
                mMessage.setText(mMessageStr);
                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 开始上传图片
                        startAddPicture(mFileToTakePicture);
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
         * Same confirmation dialog, but OK uploads the gallery Uri instead of the camera file.
         */
        private class PictureDialogUri extends PictuerDialog {
            private final Uri mUri;

            public PictureDialogUri(String titleStr, String messageStr, Uri uri) {
                super(titleStr, messageStr);

                mUri = uri;
            }

            @Override
            protected void initView() {
                // The superclass must bind the views first so that mOkBtn exists; its OK listener
                // is then replaced.
                super.initView();

                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 开始上传图片
                        startAddPicture(mUri);
                        mBitmapToUpload = null;
                        mDialog.dismiss();
                    }
                });
            }
        }

        /**
         * The confirmation dialog's OK handler uploads mFileToTakePicture, which is also what
         * onActivityResult passes here for camera results.
         */
        private void tryAddPicture(File pictureFile) {
            PictuerDialog dialog = new PictuerDialog("图片上传", "是否上传本图片");
            dialog.show();
        }

        private void tryAddPicture(Uri pictureFile) {
            PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", pictureFile);
            dialog.show();
        }

        /**
         * Stays null until an upload succeeds; the submit button checks it.
         */
        private String mImageUrl;
        /**
         * Generated once when the manager is built, so all uploads and the later application from
         * this activity share it.
         */
        private String mGuid = UUIDUtil.randomUUID();

        /**
         * Copies the current type and icon into an UploadPic and then clears them, so each upload
         * needs the upload button to set them again.
         */
        private void startAddPicture(final File imageFile) {
            Logx.d("开始上传图片 file size:" + imageFile.length());
            Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

            final UploadPic pic = new UploadPic();
            pic.guid = mGuid;
            pic.picType = mPictureType;
            pic.picPath = imageFile.getAbsolutePath();
            pic.icon = mIcon;

            mPictureType = null;
            mIcon = null;

            // The callback holds the activity weakly; deletePic starts its upload dialog.
            PictureUploadApiCallback api = new PictureUploadApiCallback(
                    PublishHouseDealRewardUploadActivity.this, pic);
            api.deletePic();
        }

        private void startAddPicture(Uri imageFile) {
            Logx.d("开始上传图片 file uri:" + imageFile);
            Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

            final UploadPic pic = new UploadPic();
            pic.guid = mGuid;
            pic.picType = mPictureType;
            pic.picUri = imageFile;
            pic.icon = mIcon;

            mPictureType = null;
            mIcon = null;

            PictureUploadApiCallback api = new PictureUploadApiCallback(
                    PublishHouseDealRewardUploadActivity.this, pic);
            api.deletePic();
        }

    }

    /**
     * One-shot upload of a single UploadPic. deletePic marks it loading and calls load, whose
     * dialog starts the request from onCreate. Gallery Uris are first copied to a temp file in the
     * background. The onShow callbacks update the dialog text, and notifyLoadEnd ends the run and
     * closes the dialog. The activity is held weakly, so a finished activity only drops the result
     * handling.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture>
            implements Available {
        private WeakObject<PublishHouseDealRewardUploadActivity> mActivity;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private UploadPic mPic;

        public PictureUploadApiCallback(PublishHouseDealRewardUploadActivity housePhotoActivity, UploadPic pic) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;

            setFlagShow(7);
        }

        private PublishHouseDealRewardUploadActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Guard against double starts: a run in progress throws, a run that already succeeded
         * returns silently, and otherwise the loading flag is set under the lock before the dialog
         * is shown.
         */
        public void deletePic() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return; // 已经加载成功过，不需要重复加载了
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Must be called exactly once per run while loading, otherwise it throws. The fields are
         * swapped under the lock and the dialog is dismissed outside it; after this, isAvailable
         * reports false because mDialog is null.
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is started from onCreate, so the weak references to the text and retry
            // views exist before any progress callback reads them.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("上传照片");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener below, which ends the run as
                            // unsuccessful; setCancelable(false) only stops the back key and
                            // outside taps.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends the same UploadPic; for a gallery picture this repeats
                            // the copy because picUri is still set.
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

        private void startLoadCityArea() {
            // Hides retry until another network error shows it; this relies on onCreate having set
            // the reference.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            if (mPic.picUri != null)
                handleUriToFile();
            else {
                UploadUserPictureApi api = new UploadUserPictureApi(this);
                api.setGuid(mPic.guid);
                api.setMaxnum(1);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);

                api.execute(this);
            }
        }

        /**
         * Opens the content Uri through the ContentResolver on a background thread and copies it
         * into a new inner temp .png file. It then points picPath at the copy and starts the
         * upload from there. Any failure, including a failed open, is sent to onShowEnd on the UI
         * thread with a null response.
         */
        private void handleUriToFile() {
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = ContextUtil.getApplicationContext();
                        File tmpFile = SupportData.getInstance().getInnerTmpDirData()
                                .createInnerTmpFile(".png");

                        InputStream is = null;
                        try {
                            is = context.getContentResolver().openInputStream(mPic.picUri);
                            // The stream is closed in the finally block even if the copy throws,
                            // and the exception still reaches the catch block below.
                            IoUtil.copy(is, tmpFile, PictureUploadApiCallback.this, null);
                        } finally {
                            IoUtil.close(is);
                        }

                        mPic.picPath = tmpFile.getAbsolutePath();
                        System.out.println("文件大小" + tmpFile.length());
                        UploadUserPictureApi api = new UploadUserPictureApi(PictureUploadApiCallback.this);
                        api.setGuid(mPic.guid);
                        api.setMaxnum(1);
                        api.setPictureType(mPic.picType);
                        api.setFilePath(mPic.picPath);

                        api.execute(PictureUploadApiCallback.this);
                    } catch (final Exception e) {
                        SupportData.getInstance().postUiRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception,
                HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo,
                Exception exception, HttpApiResponse.HARespFrom from) {
            // A percentage is shown only when it is above 0, so at 0% the plain uploading text
            // stays.
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在上传..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * Network errors keep the dialog open and show retry. Any other outcome shows a toast, and
         * success also displays the thumbnail in the captured icon and stores its URL so that
         * submit is enabled.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception,
                HttpApiResponse.HARespFrom from) {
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
                PublishHouseDealRewardUploadActivity activity = getKeywordsSelectorActivity();
                if (activity != null) {
                    if (exception != null) {
                        exception.printStackTrace();
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        // The exception is non-null in this branch, so the run is recorded as
                        // unsuccessful.
                        notifyLoadEnd(exception == null);
                    } else if (response == null) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception == null);
                    } else {
                        if (response.getStatusCode() == 200) {
                            final Picture picture = response.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    return "" + picture;
                                }
                            });

                            // An error flag in a 200 response still counts as a failed upload for
                            // the user.
                            if (picture.isError) {
                                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
                                notifyLoadEnd(exception == null);
                                return;
                            }

                            // The upload was sent with maxnum 1 under this activity's guid; this
                            // server flag is shown as the picture already being uploaded.
                            if (picture.isExceedMaxnum) {
                                Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_SHORT).show();
                                notifyLoadEnd(exception == null);
                                return;
                            }

                            // 图片上传成功
                            Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_SHORT).show();
                            ImageLoader.display(picture.thumUrl, mPic.icon, BitmapUtil.ScaleType.INSIDE);
                            // This is the only place mImageUrl is set, which is what unblocks the
                            // submit button.
                            activity.mUploadImageManager.mImageUrl = picture.thumUrl;

                            notifyLoadEnd(exception == null);
                        } else {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                        super.onShowEnd(response, exception, from);
                    }
                }
            }
        }
    }

    /**
     * Exactly one source is filled when an upload starts: picUri for gallery picks, picPath for
     * camera files. A gallery upload also gets picPath once its copy is made.
     */
    private class UploadPic {
        public String picPath;
        public String picType;
        public Uri picUri;
        public ImageView icon;
        public String guid;
    }

    /**
     * One-shot socket request that applies for the reward. It sends the logged-in user's identity,
     * the house id and the upload guid, and on success finishes the activity with RESULT_OK. It
     * uses the same flag, dialog and retry pattern as PictureUploadApiCallback.
     */
    private static class ApplyServiceLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {
        private WeakReference<PublishHouseDealRewardUploadActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mHouseId;

        public ApplyServiceLoader(PublishHouseDealRewardUploadActivity supportActivity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PublishHouseDealRewardUploadActivity>(supportActivity);
            mHouseId = houseId;
        }

        private PublishHouseDealRewardUploadActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a request is still running and does nothing after a successful one, so
         * repeated taps on submit cannot send twice on the same instance.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return; // 已经加载成功过，不需要重复加载了
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Same contract as the upload callback: exactly one call per run, the references are
         * cleared under the lock and the dialog is dismissed outside it.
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

        private void load() {
            // The request starts from the dialog's onCreate, after the text and retry references
            // are stored.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("申请发房成交奖服务");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Goes through the OnCancelListener below, which ends the run as
                            // unsuccessful.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            // If the activity has been collected, no request is sent and the dialog stays as it
            // is.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishHouseDealRewardUploadActivity activity = getAddVipActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(false);
                ApplyPublishHouseDealRewardApi api = new ApplyPublishHouseDealRewardApi(this);
                api.setUserId(user.userId);
                api.setUserName(user.userName);
                api.setMobile(user.mobile);
                api.setVipType(user.vipType);
                api.setHouseId(mHouseId);
                // The same guid the picture was uploaded under, which links this application to
                // the uploaded contract photo.
                api.setGuid(activity.mUploadImageManager.mGuid);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // False once the activity is gone or unavailable, or after notifyLoadEnd has cleared
            // the dialog.
            PublishHouseDealRewardUploadActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception exception,
                SocketApiResponse.SARespFrom from) {
            // Network errors leave the run open for retry; every other outcome ends it through
            // notifyLoadEnd below.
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
                final PublishHouseDealRewardUploadActivity activity = getAddVipActivity();
                if (activity != null) {
                    // Success needs both an ok response and a non-null entity; only then is
                    // RESULT_OK returned to the caller and the activity finished.
                    if (apiResponse != null && apiResponse.isOk()) {
                        ApiResponse.Entity<SimpleResult> result = apiResponse.getEntity();
                        if (result != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after finish(), so the dialog is dismissed even while the activity is
                    // closing.
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception exception,
                SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo,
                Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // As with the upload, a 0% report leaves the plain submitting text unchanged.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在提交信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }
}
