/*
 * Runs a screen where the user writes a message, uploads pictures into up to five image slots, and
 * then publishes the post. Tapping a slot stores it in mIcon and calls submit. submit creates a
 * camera temp file and offers a choice of camera or gallery. onActivityResult shows a confirm
 * dialog, and confirming builds a PictureUploadApiCallback that runs UploadLogoApi behind a
 * progress dialog. A successful upload raises mPictureSize, which makes ActivityContent reveal the
 * next slot. The publish button checks the message and picture count and then runs OnlineLoader,
 * which sends PublishTheSunApi with the same mGuid that every picture upload carried.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.PublishTheSunApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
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
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * Holds the per-screen state that the nested dialogs and loaders read and change. open() fills the
 * three intent extras that onCreateSupport reads back.
 */
public class PublishTheSunActivity extends SupportActivity {
    /**
     * The two codes must differ so onActivityResult can tell a gallery pick, which returns a
     * content Uri, from a camera capture, which writes into mFileToTakePicture.
     */
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private ActivityContent mActivityContent;
    /**
     * Temp .jpg created in submit before any picker opens. The camera writes into it, and the
     * file-based confirm dialog uploads it.
     */
    private File mFileToTakePicture;
    /**
     * The slot the user last tapped. startAddPicture copies it into an UploadPic and then clears
     * it, so each upload owns exactly one slot and the next pick needs a new tap.
     */
    private ImageView mIcon;
    private MainData mData;
    /**
     * Copied from the EditText in ActivityContent.sumbit and read later by OnlineLoader as the
     * remark.
     */
    private String mMeseeageStr;
    /**
     * Count of successful uploads. It picks which slot notifyClickSetChanged wires, and sumbit
     * requires it to be at least 1.
     */
    private int mPictureSize;
    /**
     * Random per instance. The same value goes with every picture upload and with the publish
     * request.
     */
    private String mGuid;
    private String mPictureType;
    private boolean isRent;
    private String mId;
    private String mPid;

    /**
     * Fields are set at construction, before onCreateSupport, so the guid stays fixed for the
     * whole life of this instance; a recreated activity gets a new one.
     */
    public PublishTheSunActivity() {
        this.mData = ((MainData) MainData.getInstance());
        this.mPictureType = "ACTIVITYPIC";
        this.mGuid = UUIDUtil.randomUUID();
    }

    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.publish_thesun_activity);
        // ActivityContent looks up views in its constructor, so it has to be created after
        // setContentView.
        this.mActivityContent = new ActivityContent();
        this.mPid = getIntent().getStringExtra("extra_periodId");
        this.mId = getIntent().getStringExtra("house_id");
        this.isRent = getIntent().getBooleanExtra("extra_isRent", false);
    }

    /**
     * Creates the camera target file on the background handler, then posts back to the UI handler
     * to show the source chooser, because dialogs must be shown on the UI thread. If file creation
     * throws, the stack trace is printed and no chooser appears, so the tap has no visible effect.
     */
    private void submit(final String title) {
        this.mHandlerBackground.post(new Runnable() {
            public void run() {
                try {
                    mFileToTakePicture = PublishTheSunActivity.this.mData.getPublicTmpDirData()
                            .createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chooser only opens once a target file exists, because selectPhotograph hands
                // that file to the camera.
                if (mFileToTakePicture != null) {
                    PublishTheSunActivity.this.mHandlerUi.post(new Runnable() {
                        public void run() {
                            new PublishTheSunActivity.UploadImageDialog(title).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * The "output" extra (MediaStore.EXTRA_OUTPUT) makes the camera write the full image into
     * mFileToTakePicture. onActivityResult therefore reads the file and ignores the returned
     * intent data.
     */
    private void selectPhotograph() {
        Intent intentTakePhoto = new Intent("android.media.action.IMAGE_CAPTURE");
        intentTakePhoto.putExtra("output", Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * ACTION_PICK over external images; the chosen item comes back as data.getData() in
     * onActivityResult.
     */
    private void selectAlbum() {
        Intent intentGallery = new Intent("android.intent.action.PICK", null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    /**
     * The file argument is not passed on; PictuerDialog's OK handler reads mFileToTakePicture
     * itself.
     */
    private void tryAddPicture(File pictureFile) {
        PictuerDialog dialog = new PictuerDialog("图片上传", "是否上传本图片");
        dialog.show();
    }

    /**
     * PictureDialogUri keeps the Uri and overrides the OK handler so that this Uri is uploaded
     * instead of the camera file.
     */
    private void tryAddPicture(Uri pictureFile) {
        PictureDialogUri dialog = new PictureDialogUri("图片上传", "是否上传本图片", pictureFile);
        dialog.show();
    }

    /**
     * Builds an UploadPic from the current guid, picture type and slot, then calls deletePic().
     * That call is what starts the upload: it sets the loading flag and shows the progress dialog.
     */
    private void startAddPicture(File imageFile) {
        Logx.d("开始上传图片 file size:" + imageFile.length());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        final UploadPic pic = new UploadPic();
        pic.guid = this.mGuid;
        pic.picType = this.mPictureType;
        pic.icon = this.mIcon;
        this.mIcon = null;
        pic.picPath = imageFile.getAbsolutePath();
        PictureUploadApiCallback callback = new PictureUploadApiCallback(this, pic);
        callback.deletePic();
    }

    /**
     * Same as the file variant, except picPath stays unset; handleUriToFile fills it after copying
     * the Uri's content to a temp file.
     */
    private void startAddPicture(Uri imageFile) {
    	Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        final UploadPic pic = new UploadPic();
        pic.guid = this.mGuid;
        pic.picType = this.mPictureType;
        pic.picUri = imageFile;
        pic.icon = this.mIcon;
        this.mIcon = null;
        PictureUploadApiCallback callback = new PictureUploadApiCallback(this, pic);
        callback.deletePic();
    }

    /**
     * Per-upload record. Either picPath (camera) or picUri (gallery) is set when it is created,
     * and picUri takes priority in startLoadCityArea.
     */
    private class UploadPic {
        public String guid;
        public String picType;
        public String picPath;
        public ImageView icon;
        public Uri picUri;
        
    }

    /**
     * Drives one upload. deletePic starts it at most once, load shows a progress dialog whose
     * onCreate sends the request, the callbacks update that dialog, and notifyLoadEnd closes it.
     * The activity and the dialog views are held weakly, so this callback does not keep them
     * alive.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private WeakObject<PublishTheSunActivity> mActivity;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading and mIsLoadSuccess are read and written only while holding this object's
         * lock.
         */
        private boolean mIsLoading;
        private UploadPic mPic;
        private boolean mIsLoadSuccess;

        public PictureUploadApiCallback(PublishTheSunActivity housePhotoActivity, UploadPic pic) {
            this.mActivity = WeakObject.create(housePhotoActivity);
            this.mPic = pic;
            setFlagShow(7);
        }

        private PublishTheSunActivity getKeywordsSelectorActivity() {
            return this.mActivity == null ? null : this.mActivity.get();
        }

        /**
         * Throws if an upload is already running on this instance, and returns quietly if one
         * already succeeded. The flags are checked and set under the lock, while load() runs
         * outside it.
         */
        public void deletePic() {
            synchronized (this) {
                if (this.mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (this.mIsLoadSuccess) {
                    return;
                }
                this.mIsLoading = true;
            }
            load();
        }

        /**
         * Allowed once per started load; a second call throws IllegalStateException. Nulling
         * mDialog here makes isAvailable() return false, so the framework can stop delivering UI
         * callbacks after the dialog is gone.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dialog = null;
            synchronized (this) {
                if (!this.mIsLoading) {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }
                this.mIsLoadSuccess = success;
                this.mIsLoading = false;
                dialog = this.mDialog;
                this.mDialog = null;
                this.mDialogText = null;
                this.mDialogBtnRetry = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * The request is sent from the dialog's onCreate, so the retry button and text views exist
         * before startLoadCityArea dereferences mDialogBtnRetry; sending before show() would find
         * that reference still null.
         */
        private void load() {
            this.mDialog = new FreeDialog(this.mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("上传照片");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    PictureUploadApiCallback.this.mDialogText = new WeakReference<TextView>(dialogText);
                    PictureUploadApiCallback.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dialog.cancel() fires the OnCancelListener even on a non-cancelable
                            // dialog, so this button ends the load through notifyLoadEnd(false).
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PictureUploadApiCallback.this.startLoadCityArea();
                        }
                    });
                    PictureUploadApiCallback.this.startLoadCityArea();
                }
            };
            // The back key and outside touches are blocked, so the cancel button is the only way
            // for the user to leave the upload.
            this.mDialog.setCancelable(false);
            this.mDialog.setCanceledOnTouchOutside(false);
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    PublishTheSunActivity.PictureUploadApiCallback.this.notifyLoadEnd(false);
                }
            });
            this.mDialog.show();
        }

        /**
         * Hides retry for the new attempt. A Uri source goes through the background copy, and a
         * path source uploads straight away.
         */
        private void startLoadCityArea() {
            this.mDialogBtnRetry.get().setVisibility(View.GONE);
            if (mPic.picUri != null) {
                handleUriToFile();
            } else {
                final UploadLogoApi api = new UploadLogoApi(this);

                api.setGuid(this.mPic.guid);
                api.setMaxnum(10);
                api.setPictureType(this.mPic.picType);
                api.setFilePath(this.mPic.picPath);
                api.execute(this);
            }
        }

        /**
         * The upload API takes a file path, so the content Uri is first copied into an inner temp
         * .png on a background thread. picUri stays set, so a retry repeats the copy into a fresh
         * temp file.
         */
        private void handleUriToFile() {
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                public void run() {
                    try {
                        Context context = ContextUtil.getApplicationContext();
                        final File tmpFile = SupportData.getInstance().getInnerTmpDirData()
                                .createInnerTmpFile(".png");
                        InputStream is = null;
                        try {
                            is = context.getContentResolver().openInputStream(mPic.picUri);
                            IoUtil.copy(is, tmpFile, PictureUploadApiCallback.this, null);
                        } finally {
                            // Closing in finally releases the stream even when the copy throws.
                            IoUtil.close(is);
                        }
                        mPic.picPath = tmpFile.getAbsolutePath();
                        System.out.println("文件大小" + tmpFile.length());
                        final UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);

                        api.setGuid(mPic.guid);
                        api.setMaxnum(10);
                        api.setPictureType(mPic.picType);
                        api.setFilePath(mPic.picPath);
                        api.execute(PictureUploadApiCallback.this);
                    } catch (final Exception e) {
                        SupportData.getInstance().postUiRunnable(new Runnable() {
                            public void run() {
                                if (isAvailable()) onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
                            }
                        });
                    }
                }
            });
        }

        /**
         * False when the activity has been collected, when it reports itself unavailable, or after
         * notifyLoadEnd has nulled mDialog.
         */
        public boolean isAvailable() {
            SupportActivity activity = (SupportActivity) this.mActivity.get();
            return (activity != null) && (activity.isAvailable()) && (this.mDialog != null);
        }

        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception,
                HttpApiResponse.HARespFrom from) {
            TextView textView = this.mDialogText.get();
            if (textView != null)
                textView.setText("正在上传...");
            else
                Logx.e("CityAreaLoader onShowLoading textView is null");
        }

        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo,
                Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = this.mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // Zero percent is skipped, so the plain "uploading" text from onShowLoading stays
                // until real progress arrives.
                if (p > 0)
                    textView.setText("正在上传..." + p + "%");
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * Network errors leave the dialog open and show the retry button, so the same load stays
         * in progress and the user can resend. Other outcomes are handled only while the activity
         * is still reachable.
         */
        protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception,
                HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = this.mDialogText.get();
                View btnRetry = this.mDialogBtnRetry.get();
                if ((textView != null) && (btnRetry != null)) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PublishTheSunActivity activity = getKeywordsSelectorActivity();
                if (activity != null) {
                    // exception == null is false on this branch, so the load ends with the success
                    // flag unset.
                    if (exception != null) {
                        exception.printStackTrace();
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception == null);
                    } else if (response == null) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(exception == null);
                    } else {
                        // Only HTTP 200 is parsed. After that, the entity's isError and
                        // isExceedMaxnum flags decide the outcome, and each ends the load with its
                        // own toast.
                        if (response.getStatusCode() == 200) {
                            final Picture picture = response.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                public String getDelayMessage() {
                                    return "" + picture;
                                }
                            });
                            if (picture.isError) {
                                Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                                notifyLoadEnd(exception == null);
                                return;
                            } else {
                                if (picture.isExceedMaxnum) {
                                    Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                                    notifyLoadEnd(exception == null);
                                    return;
                                } else {
                                    // The count is raised before notifyClickSetChanged so the next
                                    // slot opens; for example, the first success turns 0 into 1
                                    // and makes slot 2 visible and clickable. The uploaded URL is
                                    // shown in the tapped slot, which is then disabled so it
                                    // cannot be tapped again.
                                    activity.mPictureSize += 1;
                                    activity.mActivityContent.notifyClickSetChanged();
                                    ImageLoader.display(picture.url, this.mPic.icon);
                                    this.mPic.icon.setEnabled(false);
                                    notifyLoadEnd(exception == null);
                                }
                            }
                        } else {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        }
                        // Reached only after a 200 success or a non-200 status; the early returns
                        // above skip it.
                        super.onShowEnd(response, exception, from);
                    }
                }
            }
        }
    }

    /**
     * Confirm dialog for gallery picks; it keeps the picked Uri for the OK handler.
     */
    private class PictureDialogUri extends PictuerDialog {
        private final Uri mUri;

        public PictureDialogUri(String titleStr, String messageStr, Uri uri) {
            super(titleStr, messageStr);
            this.mUri = uri;
        }

        protected void initView() {
            // super runs first so mOkBtn is bound and its file-based listener exists; the line
            // below replaces that listener.
            super.initView();
            this.mOkBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PublishTheSunActivity.this.startAddPicture(PublishTheSunActivity.PictureDialogUri.this.mUri);
                    PublishTheSunActivity.PictureDialogUri.this.mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Yes/no confirmation before an upload. Its views are bound in the dialog's onCreate through
     * initView, so they stay null until show() has run.
     */
    private class PictuerDialog {
        private String mMessageStr;
        private String mTitleStr;
        protected FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        protected View mOkBtn;
        protected View mCancelBtn;

        public PictuerDialog(String titleStr, String messageStr) {
            this.mTitleStr = titleStr;
            this.mMessageStr = messageStr;
        }

        public void show() {
            this.mDialog = new FreeDialog(PublishTheSunActivity.this.getContext(), R.layout.dialog_picture_upload) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PublishTheSunActivity.PictuerDialog.this.initView();
                }
            };
            // Touching outside closes the dialog without uploading, the same as the cancel button.
            this.mDialog.setCanceledOnTouchOutside(true);
            this.mDialog.show();
        }

        /**
         * Valid only after show(), because mDialog is created there.
         */
        public void dismiss() {
            this.mDialog.dismiss();
        }

        protected void initView() {
            this.mTitle = ((TextView) this.mDialog.findViewByID(R.id.dialogTitle));
            this.mMessage = ((TextView) this.mDialog.findViewByID(R.id.message));
            this.mOkBtn = this.mDialog.findViewByID(R.id.okBtn);
            this.mCancelBtn = this.mDialog.findViewByID(R.id.cancelBtn);
            this.mTitle.setText(this.mTitleStr);
            this.mMessage.setText(this.mMessageStr);
            // Default OK uploads the camera file, then closes the dialog.
            this.mOkBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PublishTheSunActivity.this.startAddPicture(mFileToTakePicture);
                    PublishTheSunActivity.PictuerDialog.this.mDialog.dismiss();
                }
            });
            this.mCancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PublishTheSunActivity.PictuerDialog.this.mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Binds the screen's views. Of the five image slots, only the first is visible at the start,
     * and the others are revealed one at a time as uploads succeed.
     */
    public class ActivityContent {
        private SupportBar mSupportBar = new SupportBar(PublishTheSunActivity.this.getContext());
        private ImageView mSumbitImage;
        private ImageView mSumbitImage2;
        private ImageView mSumbitImage3;
        private ImageView mSumbitImage4;
        private ImageView mSumbitImage5;
        private TextView mSumbit;
        private EditText mMessage;

        public ActivityContent() {
            this.mSupportBar.getTitle().setText("发表晒单");
            this.mSumbit = ((TextView) PublishTheSunActivity.this.findViewByID(R.id.supportBarNext));
            this.mMessage = ((EditText) PublishTheSunActivity.this.findViewByID(R.id.message));
            this.mSumbitImage = ((ImageView) PublishTheSunActivity.this.findViewByID(R.id.sumbitImage1));
            this.mSumbitImage2 = ((ImageView) PublishTheSunActivity.this.findViewByID(R.id.sumbitImage2));
            this.mSumbitImage3 = ((ImageView) PublishTheSunActivity.this.findViewByID(R.id.sumbitImage3));
            this.mSumbitImage4 = ((ImageView) PublishTheSunActivity.this.findViewByID(R.id.sumbitImage4));
            this.mSumbitImage5 = ((ImageView) PublishTheSunActivity.this.findViewByID(R.id.sumbitImage5));
            // Slots 2 to 5 use INVISIBLE rather than GONE, so they keep their space in the layout
            // while hidden.
            this.mSumbitImage2.setVisibility(View.INVISIBLE);
            this.mSumbitImage3.setVisibility(View.INVISIBLE);
            this.mSumbitImage4.setVisibility(View.INVISIBLE);
            this.mSumbitImage5.setVisibility(View.INVISIBLE);
            this.mSumbit.setText("发表");
            this.mSumbit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PublishTheSunActivity.ActivityContent.this.sumbit();
                }
            });
            // With mPictureSize still 0, this wires the first slot.
            notifyClickSetChanged();
        }

        /**
         * The message is stored before any check so OnlineLoader can read it later. If
         * getLoginUser returns null, nothing happens. Otherwise a 9-character message is rejected,
         * a 10-character one passes, and at least one uploaded picture is also required before the
         * publish request starts.
         */
        private void sumbit() {
            PublishTheSunActivity.this.mMeseeageStr = this.mMessage.getText().toString();
            User loginUser = PublishTheSunActivity.this.mData.getUserData().getLoginUser(true);
            if (loginUser != null)
                if ((EmptyUtil.isEmpty(PublishTheSunActivity.this.mMeseeageStr))
                        || (PublishTheSunActivity.this.mMeseeageStr.length() < 10)) {
                    ToastUtil.showLong("获奖感言不少于10个字哦~");
                } else if (PublishTheSunActivity.this.mPictureSize < 1) {
                    ToastUtil.showLong("图片的数量不能少于一张哦~");
                } else
                    new PublishTheSunActivity.OnlineLoader(PublishTheSunActivity.this).execute();
        }

        /**
         * Wires only the slot at index mPictureSize, counting from 0: a count of 0 wires slot 1,
         * and a count of 2 reveals and wires slot 3. Slots already wired keep their listeners. At
         * a count of 5 or more no case matches, so no further slot opens.
         */
        private void notifyClickSetChanged() {
            switch (PublishTheSunActivity.this.mPictureSize) {
                case 0:
                    this.mSumbitImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The tapped slot is stored before submit so the upload that follows
                            // knows where to show its image.
                            PublishTheSunActivity.this.mIcon = PublishTheSunActivity.ActivityContent.this.mSumbitImage;
                            PublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 1:
                    this.mSumbitImage2.setVisibility(View.VISIBLE);
                    this.mSumbitImage2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PublishTheSunActivity.this.mIcon = PublishTheSunActivity.ActivityContent.this.mSumbitImage2;
                            PublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 2:
                    this.mSumbitImage3.setVisibility(View.VISIBLE);
                    this.mSumbitImage3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PublishTheSunActivity.this.mIcon = PublishTheSunActivity.ActivityContent.this.mSumbitImage3;
                            PublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 3:
                    this.mSumbitImage4.setVisibility(View.VISIBLE);
                    this.mSumbitImage4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PublishTheSunActivity.this.mIcon = PublishTheSunActivity.ActivityContent.this.mSumbitImage4;
                            PublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 4:
                    this.mSumbitImage5.setVisibility(View.VISIBLE);
                    this.mSumbitImage5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PublishTheSunActivity.this.mIcon = PublishTheSunActivity.ActivityContent.this.mSumbitImage5;
                            PublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
            }
        }
    }

    /**
     * Wheel dialog listing the two picture sources. The choice is dispatched by comparing the
     * selected text, so the labels in mDataArray and the equals checks must stay identical.
     */
    public class UploadImageDialog {
        private final Context mContext = PublishTheSunActivity.this.getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String mTitle;
       String[] mDataArray = { "拍照上传", "相册选择" };
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            // A text matching neither label does nothing, and cancel does nothing either, leaving
            // the temp file unused.
            public void onWheelViewOk(int currentItem, String content) {
                if ("拍照上传".equals(content))
                    PublishTheSunActivity.this.selectPhotograph();
                if ("相册选择".equals(content))
                    PublishTheSunActivity.this.selectAlbum();
            }

            public void onWheelViewCancel() {
            }
        };

        public UploadImageDialog(String text) {
            this.mTitle = text;
            this.mSimpleWheelViewDialog = new SimpleWheelViewDialog(this.mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));
        }

        /**
         * The listener and title are applied after show(), on the dialog that is already open.
         */
        private void show() {
            this.mSimpleWheelViewDialog.show();
            this.mSimpleWheelViewDialog.setOnWheelViewDialogListener(this.mListener);
            this.mSimpleWheelViewDialog.setWheelViewTitle(this.mTitle);
        }

        /**
         * Copies the array element by element into a new list for the wheel dialog; an empty array
         * gives an empty list.
         */
        public List<String> addDataList(String[] arr) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            return list;
        }
    }

    /**
     * Publishes the post with the same lifecycle as PictureUploadApiCallback: execute starts the
     * load at most once, the dialog's onCreate sends the request, retry resends it, and
     * notifyLoadEnd closes the dialog.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private WeakReference<PublishTheSunActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(PublishTheSunActivity supportActivity) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<PublishTheSunActivity>(supportActivity);
        }

        private PublishTheSunActivity getPerfectInformationActivity() {
            return this.mActivityRef == null ? null : this.mActivityRef.get();
        }

        /**
         * Throws if this instance is already loading and returns if it already succeeded; each
         * publish tap creates a new instance, so the guard applies per tap.
         */
        public void execute() {
            synchronized (this) {
                if (this.mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (this.mIsLoadSuccess) {
                    return;
                }
                this.mIsLoading = true;
            }
            load();
        }

        /**
         * Allowed once per started load; a second call throws. Nulling mDialog makes isAvailable()
         * return false afterwards.
         */
        private void notifyLoadEnd(boolean success) {
            FreeDialog dialog = null;
            synchronized (this) {
                if (!this.mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                this.mIsLoadSuccess = success;
                this.mIsLoading = false;
                dialog = this.mDialog;
                this.mDialog = null;
                this.mDialogText = null;
                this.mDialogBtnRetry = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * As in the picture upload, the request waits for the dialog's onCreate so the retry
         * button reference exists before startAssestApi reads it.
         */
        private void load() {
            this.mDialog = new FreeDialog(
                    (Context) this.mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    // Placeholder text, replaced by onShowLoading once the request starts.
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    PublishTheSunActivity.OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    PublishTheSunActivity.OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PublishTheSunActivity.OnlineLoader.this.startAssestApi();
                        }
                    });
                    PublishTheSunActivity.OnlineLoader.this.startAssestApi();
                }
            };
            this.mDialog.setCancelable(false);
            this.mDialog.setCanceledOnTouchOutside(false);
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    PublishTheSunActivity.OnlineLoader.this.notifyLoadEnd(false);
                }
            });
            this.mDialog.show();
        }

        /**
         * Reads the message, guid, period id, house id and rent flag from the activity at send
         * time, so a retry sends the current values. The guid is the one every picture upload
         * used.
         */
        private void startAssestApi() {
            this.mDialogBtnRetry.get().setVisibility(View.GONE);
            PublishTheSunActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(false);
                PublishTheSunApi api = new PublishTheSunApi(this, activity.isRent);
                api.setGuid(activity.mGuid);
                api.setRemark(activity.mMeseeageStr);
                api.setUserId(user.userId);
                // An empty userName falls back to the mobile number; for example, a user with no
                // name is sent by phone number.
                api.setUserName(EmptyUtil.isEmpty(user.userName) ? user.mobile : user.userName);
                api.setPeriodId(activity.mPid);
                api.setId(activity.mId);
                api.execute(this);
            }
        }

        /**
         * False when the activity has been collected, when it reports itself unavailable, or after
         * notifyLoadEnd.
         */
        public boolean isAvailable() {
            PublishTheSunActivity activity = this.mActivityRef.get();
            return (activity != null) && (activity.isAvailable()) && (this.mDialog != null);
        }

        protected void onShowLoading(
                ApiResponse<SimpleOrderNoResult> result,
                Exception exception,
                SocketApiResponse.SARespFrom from) {
            TextView textView = this.mDialogText.get();
            if (textView != null)
                textView.setText("正在执行操作...");
        }

        protected void onShowProgress(
                ApiResponse<SimpleOrderNoResult> result,
                ProgressInfo progressInfo,
                Exception exception,
                SocketApiResponse.SARespFrom from) {
            TextView textView = this.mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0)
                    textView.setText("正在执行操作..." + p + "%");
            }
        }

        /**
         * A network error keeps the dialog open with retry. Otherwise, while the activity is
         * reachable, the status decides: 0 sets RESULT_OK and finishes, -3052 shows an
         * already-posted toast and finishes without a result, and anything else toasts and keeps
         * the screen open. Every case then ends the load.
         */
        protected void onShowEnd(
                ApiResponse<SimpleOrderNoResult> result,
                Exception exception,
                SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = this.mDialogText.get();
                View btnRetry = this.mDialogBtnRetry.get();
                if ((textView != null) && (btnRetry != null)) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                PublishTheSunActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (result != null) {
                        if (result.getStatusCode() == 0) {
                            ToastUtil.showLong("晒单成功,特送快递2个~");
                            // RESULT_OK with an empty intent tells the caller of open(), through
                            // its requestCode, that publishing succeeded.
                            activity.setResult(RESULT_OK, new Intent());
                            activity.finish();
                        } else if (result.getStatusCode() == -3052) {
                            ToastUtil.showLong("您已经晒过此单了哦~");
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "发表失败,请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "发表失败  ,请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * The context is cast to SupportActivity, so the caller must be one; startActivityForResult
     * lets it receive the RESULT_OK set after a successful publish.
     */
    public static void open(Context context, String id,String pId,boolean isRent, int requestCode) {
        Intent intent = new Intent(context, PublishTheSunActivity.class);
        intent.putExtra("extra_periodId", pId);
        intent.putExtra("house_id", id);
        intent.putExtra("extra_isRent", isRent);
        ((SupportActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * -1 equals Activity.RESULT_OK, so cancelled pickers are ignored. A gallery result carries its
     * Uri in data, while a camera result ignores data because the image is already in
     * mFileToTakePicture.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (-1 == resultCode) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                tryAddPicture(image);
            }
        } else if ((REQUEST_CODE_TAKE_PICTURE == requestCode) && (
                -1 == resultCode))
            tryAddPicture(this.mFileToTakePicture);
    }
}
