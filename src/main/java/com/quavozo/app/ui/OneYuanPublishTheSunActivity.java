/*
 * Lets a signed-in user write a short text and attach up to five pictures, then post them for the
 * period id passed in the launching intent. Tapping a visible picture slot records it as the
 * target, prepares a temporary camera file off the UI thread and offers camera or gallery. The
 * chosen image is confirmed in a dialog and uploaded by a PictureUploadApiCallback, which on
 * success shows the remote image in that slot, raises the picture count and reveals the next slot.
 * The submit button checks the text length and picture count, then OnlineLoader sends the post.
 * Every upload and the post carry the same mGuid, and both loaders hold the activity only weakly
 * and run behind a non-cancelable progress dialog with a retry button for network errors.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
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
 * 一元云购发表晒单的界面
 */
public class OneYuanPublishTheSunActivity extends SupportActivity{
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick from a camera shot.
     */
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private MainData mData = (MainData) MainData.getInstance();
    private ActivityContent mActivityContent;
    /**
     * Post text, copied from the input box in ActivityContent.sumbit right before OnlineLoader
     * reads it as the remark.
     */
    private String mMeseeageStr;
    /**
     * Picture type copied into every UploadPic and sent with each upload.
     */
    private String mPictureType = "ACTIVITYPIC";
    /**
     * Generated once per activity instance and sent with every picture upload and with the publish
     * request, so all of them carry the same value.
     */
    private String mGuid = UUIDUtil.randomUUID();
    /**
     * 拍照的临时文件
     */
    private File mFileToTakePicture;
    /**
     * Count of pictures whose upload ended in success; it picks the slot notifyClickSetChanged
     * reveals next and must be at least 1 before posting.
     */
    private int mPictureSize;
    /**
     * Slot the user last tapped; startAddPicture hands it to the upload and resets it to null, so
     * each upload keeps its own target view and a new tap must set it again.
     */
    private ImageView mIcon;
    /**
     * Sent as the period id of the publish request; getStringExtra leaves it null when the extra
     * is missing.
     */
    private String mPid;
    /**
     * Read from the boolean extra "house_id"; open() does not put that extra, so it is false when
     * the screen is started through open().
     */
    private boolean isRent;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.publish_thesun_activity);
            // Built after setContentView because ActivityContent's constructor looks up views in
            // this layout.
            mActivityContent = new ActivityContent();
        mPid = getIntent().getStringExtra("extra_periodId");
        isRent = getIntent().getBooleanExtra("house_id",false);
    }

    /**
     * On the background handler, creates a fresh public temporary .jpg for the camera to write
     * into, passing along the message string; only when the field is non-null does it hop back to
     * the UI handler to show the source picker titled with title. The file is made before the user
     * chooses, so it exists for either choice.
     */
    private void submit(final String title){
     mHandlerBackground.post(new Runnable() {
         @Override
         public void run() {
             try{
                mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
             if (null != mFileToTakePicture) {
                 mHandlerUi.post(new Runnable() {
                     @Override
                     public void run() {
                         UploadImageDialog dialog = new UploadImageDialog(title);
                         dialog.show();
                     }
                 });
             }
         }
       });
    }

    /**
     * Wheel picker offering the two image sources; the chosen item's text, not its index, decides
     * whether selectPhotograph or selectAlbum runs.
     */
    public class UploadImageDialog {
        String[] mDataArray = {"拍照上传","相册选择"};
        String mTitle;
        private final Context mContext = OneYuanPublishTheSunActivity.this.getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                if ("拍照上传".equals(content)) {
                    selectPhotograph();
                }
                if ("相册选择".equals(content)) {
                    selectAlbum();
                }
            }

            // Cancelling does nothing, so mIcon and the temporary file stay set for the next
            // attempt.
            @Override
            public void onWheelViewCancel() {

            }
        };

        public UploadImageDialog(String text) {
            mTitle = text;
            // The wheel starts at item 0, the camera entry, with its height converted from 150 dp
            // to pixels.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0,
                    DimenUtil.dp2px(150.0F));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * Copies the array into a new list in the same order, as SimpleWheelViewDialog takes a
         * List.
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
     * Asks a camera app to save the full picture into mFileToTakePicture, so onActivityResult
     * takes the result from that file rather than from the returned intent.
     */
    private void selectPhotograph(){
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Asks for one image from external media; the chosen content Uri comes back as the result
     * intent's data.
     */
    private void selectAlbum(){
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    /**
     * Asks to confirm a camera picture; the dialog's OK button uploads mFileToTakePicture, the
     * file the camera wrote, and the parameter itself is not read.
     */
    private void tryAddPicture(final File pictureFile){
        PictuerDialog dialog = new PictuerDialog("图片上传" , "是否上传本图片");
        dialog.show();
    }

    /**
     * Asks to confirm a gallery picture; PictureDialogUri's OK button uploads the given Uri.
     */
    private void tryAddPicture(final Uri pictureFile){
        PictureDialogUri dialog = new PictureDialogUri("图片上传" , "是否上传本图片", pictureFile);
        dialog.show();
    }

    /**
     * Packs the guid, picture type, target slot and file path into an UploadPic and hands it to a
     * new PictureUploadApiCallback; deletePic is the call that shows the progress dialog and
     * starts the upload.
     */
    private void startAddPicture(File imageFile) {
        Logx.d("开始上传图片 file size:" + imageFile.length());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic uploadPic  = new UploadPic();
         uploadPic.guid = mGuid;
         uploadPic.picType = mPictureType;
         uploadPic.icon = mIcon;
         // Cleared once the slot belongs to this upload; the next upload needs a new tap on a
         // slot.
         mIcon =  null;
        uploadPic.picPath = imageFile.getAbsolutePath();
        PictureUploadApiCallback callback = new PictureUploadApiCallback(this, uploadPic);
        callback.deletePic();
    }

    /**
     * Same as the file version, but with a content Uri that the callback copies into a temporary
     * file before uploading.
     */
    private void startAddPicture(Uri imageFile){
        Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic uploadPic =new UploadPic();
        uploadPic.guid = mGuid;
        uploadPic.picType = mPictureType;
        uploadPic.picUri = imageFile;
        uploadPic.icon = mIcon;
        mIcon = null;
        new PictureUploadApiCallback(this, uploadPic).deletePic();
    }

    /**
     * Confirmation dialog whose OK button uploads the stored Uri instead of the camera file.
     */
    private class PictureDialogUri extends PictuerDialog{
        private final Uri mUri;

        public PictureDialogUri(String titleStr , String messageStr, Uri uri){
            super(titleStr, messageStr);
            this.mUri = uri;
        }

        @Override
        protected void initView() {
            // Calling super first binds the views and sets the default listeners; the listener set
            // next replaces the OK button's file upload.
            super.initView();
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startAddPicture(mUri);
                    mDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from either request moves on; a cancelled camera or gallery leads to no
        // dialog and no upload.
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 相册选择图片
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                tryAddPicture(image);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 拍摄照片
                tryAddPicture(mFileToTakePicture);
            }
        }
    }

    /**
     * Starts this screen for a result with the period id in extra_periodId; context must be a
     * SupportActivity or the cast throws ClassCastException. A successful post comes back as
     * RESULT_OK.
     */
    public static void open(Context context, String pId,int requestCode) {
        Intent intent = new Intent(context,OneYuanPublishTheSunActivity.class);
        intent.putExtra("extra_periodId",pId);
        ((SupportActivity) context).startActivityForResult(intent,requestCode);
    }

    /**
     * Drives one picture upload behind a progress dialog: deletePic guards against re-entry, load
     * shows the dialog whose onCreate starts the request, and onShowEnd reports the outcome and
     * calls notifyLoadEnd to dismiss it. The activity is held weakly and must be checked before
     * use.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available
    {

        private WeakObject<OneYuanPublishTheSunActivity> mActivity;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查

        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private UploadPic mPic;
        private WeakReference<View> mDialogBtnRetry;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查
        private WeakReference<TextView> mDialogText;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查

        public PictureUploadApiCallback(OneYuanPublishTheSunActivity housePhotoActivity , UploadPic pic)
        {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;
            setFlagShow(7);
        }

        /**
         * 获取弱引用的活动,不保证活动仍然存在的活动,要使用该活动,使用前要检查
         *
         * @return 返回一个弱引用封装的活动
         */
        private OneYuanPublishTheSunActivity getKeywordsSelectorActivity()
        {
            // Returns null when no activity was given or it has been collected.
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Entry point: throws IllegalAccessError while an upload is running, returns quietly once
         * one has ended with success, otherwise marks loading under the lock and opens the dialog
         * after leaving it.
         */
        public void deletePic()
        {
            synchronized (this)
            {
                if (mIsLoading)
                {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess)
                {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends an upload: under the lock it requires a running upload (else
         * IllegalStateException), records the result and drops the dialog and its view references,
         * which makes isAvailable false; the dialog is dismissed after the lock is released.
         */
        private void notifyLoadEnd(boolean success)
        {
            Dialog dialog;
            synchronized (this)
            {
                if (!mIsLoading)
                {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        /**
         * The request starts from the dialog's onCreate, so nothing is sent until the dialog is
         * shown; its Retry button sends it again after a network error.
         */
        private void load()
        {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("上传照片");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            startLoadCityArea();
                        }
                    });
                    startLoadCityArea();
                }
            };
            // The back key and outside touches cannot close it; only the Cancel button's cancel()
            // reaches the cancel listener, which ends the upload as failed.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides Retry, then either copies a gallery Uri to a file first or sends the file path
         * straight to UploadLogoApi, with this callback receiving the results.
         */
        private void startLoadCityArea()
        {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            if(mPic.picUri!=null){
                handleUriToFile();
            } else {
                UploadLogoApi api = new UploadLogoApi(this);
                api.setGuid(mPic.guid);
                api.setMaxnum(10);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);
                api.execute(this);
            }
        }

        /**
         * On a background thread, streams the Uri's content into a new inner temporary .png,
         * stores its path in mPic, then sends it like a camera file. Any failure while copying or
         * starting the request is posted to the UI thread and fed to onShowEnd with a null
         * response and the exception, but only while the upload is still available.
         */
        private void handleUriToFile() {
           SupportData.getInstance().postBackgroundRunnable(new Runnable() {
               @Override
               public void run() {
                   try{
                       Context context = ContextUtil.getApplicationContext();
                       File tmpFile =SupportData.getInstance().getInnerTmpDirData().createInnerTmpFile(".png");
                       InputStream is = null;

                       try {
                           is = context.getContentResolver().openInputStream(mPic.picUri);
                           // Passes this callback, which implements Available, along to the copy.
                           IoUtil.copy(is, tmpFile, PictureUploadApiCallback.this ,null);
                       } finally {
                           // Closes the stream whether the copy finished or threw.
                           IoUtil.close(is);
                       }

                       mPic.picPath = tmpFile.getAbsolutePath();
                       System.out.println("文件大小"+ tmpFile.length());

                       UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
                       api.setGuid(mPic.guid);
                       api.setMaxnum(10);
                       api.setPictureType(mPic.picType);
                       api.setFilePath(mPic.picPath);
                       api.execute(PictureUploadApiCallback.this);
                   } catch (final Exception e){
                       SupportData.getInstance().postUiRunnable(new Runnable() {
                           @Override
                           public void run() {
                               if (isAvailable()) onShowEnd(null, e, HttpApiResponse.HARespFrom.DISK);
                           }
                       });
                   }
               }
           });
        }

        /**
         * True only while the activity exists and reports itself available and the dialog is set,
         * that is from load() until notifyLoadEnd clears it.
         */
        @Override
        public boolean isAvailable()
        {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                textView.setText("正在上传...");
            }else
            {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                int p = progressInfo.getProgressPercentInt();
                // A 0% reading keeps the text without a percentage.
                if (p > 0)
                {
                    textView.setText("正在上传..." + p + "%");
                }
            }else
            {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * Network errors keep the dialog open with Retry visible. Otherwise, with the activity
         * alive, checks run in order: an exception, a null response, a non-200 status, an entity
         * flagged isError, then isExceedMaxnum, each with its own toast; only a response passing
         * all of them counts as an added picture.
         */
        @Override
        protected void onShowEnd(final ApiResponseHttp<Picture> response, final Exception exception, HttpApiResponse.HARespFrom from)
        {
            if (ExceptionUtil.isNetworkException(exception))
            {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null)
                {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }else
                {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else
            {
                OneYuanPublishTheSunActivity activity = getKeywordsSelectorActivity();
                if (activity != null) {
                    if(exception!=null){
                        exception.printStackTrace();
                        Toast.makeText(activity,"图片上传失败", Toast.LENGTH_LONG).show();
                        // exception is non-null on this path, so false is recorded.
                        notifyLoadEnd(exception==null);
                        return;
                    }
                    if(response == null){
                        Toast.makeText(activity,"图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        // exception is null here, so true is passed; the value reflects only
                        // whether an exception arrived, not the upload outcome.
                        notifyLoadEnd(exception==null);
                        return;
                    }
                    if(response.getStatusCode() == 200){
                        final Picture picture = response.getEntity();
                        Logx.d(new Logx.DelayMessage() {
                            @Override
                            public String getDelayMessage() {
                                return "" + picture;
                            }
                        });
                        if(picture.isError){
                            Toast.makeText(activity,"图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(exception==null);
                            return;
                        }
                        if(picture.isExceedMaxnum){
                            Toast.makeText(activity,"此图片已经上传", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(exception==null);
                            return;
                        }
                        // Success: with one picture already uploaded the count becomes 2,
                        // notifyClickSetChanged reveals the third slot, and the remote image is
                        // shown in the tapped slot, which is disabled so it cannot start another
                        // upload.
                        activity.mPictureSize++;
                        activity.mActivityContent.notifyClickSetChanged();
                        ImageLoader.display(picture.url,mPic.icon);
                        mPic.icon.setEnabled(false);
                        notifyLoadEnd(exception==null);
                    } else {
                        Toast.makeText(activity,"图片上传失败", Toast.LENGTH_LONG).show();
                    }
                    // Reached only for a fully checked 200 response or a non-200 status; the early
                    // returns above skip the base handling.
                    super.onShowEnd(response, exception, from);
                }
            }
        }
    }


    /**
     * 发表晒单的请求类
     * 请求时使用此类进行网络数据的请求
     *
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available
    {
        /**
         * Weak so a pending post does not keep a finished activity alive;
         * getPerfectInformationActivity and isAvailable check it before use.
         */
        private WeakReference<OneYuanPublishTheSunActivity> mActivityRef;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查
        private WeakReference<TextView> mDialogText;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查
        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<View> mDialogBtnRetry;//弱引用类型,使用该引用时要检查弱引用仍然为活动状态，用isAvailable()方法检查

        public OnlineLoader(OneYuanPublishTheSunActivity supportActivity)
        {
            setFlagShow(7);
            mActivityRef = new WeakReference<OneYuanPublishTheSunActivity>(supportActivity);
        }

        /**
         * 获取弱引用的活动,不保证活动仍然存在的活动,要使用该活动,使用前要检查
         *
         * @return 返回一个弱引用封装的活动
         */
        private OneYuanPublishTheSunActivity getPerfectInformationActivity()
        {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as PictureUploadApiCallback.deletePic: throws while a post is in flight,
         * returns if one already succeeded, otherwise marks loading and shows the dialog. sumbit
         * makes a new loader for each valid tap, so these flags guard one instance only.
         */
        public void execute()
        {
            synchronized (this)
            {
                if (mIsLoading)
                {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess)
                {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Under the lock requires a running post (else IllegalStateException), records the result
         * and drops the dialog and view references; the dialog is dismissed after the lock is
         * released.
         */
        private void notifyLoadEnd(boolean success)
        {
            Dialog dialog;
            synchronized (this)
            {
                if (!mIsLoading)
                {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;

            }
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        /**
         * Non-cancelable progress dialog whose onCreate sends the post and whose Retry button
         * sends it again; the cancel listener, reached only through the Cancel button, reports
         * failure.
         */
        private void load()
        {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    notifyLoadEnd(false);
                }
            });//添加取消的监听
            mDialog.show();
        }

        /**
         * Hides Retry and, if the activity is still there, builds PublishTheSunApi from the
         * activity's guid, text and period id plus the logged-in user, using the mobile number as
         * the name when userName is empty. Nothing is sent once the activity is gone.
         */
        private void startAssestApi()
        {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            OneYuanPublishTheSunActivity activity = getPerfectInformationActivity();
            if(activity!=null){
               User user = activity.mData.getUserData().getLoginUser(false);
               PublishTheSunApi api = new PublishTheSunApi(this, 4045);
               api.setGuid(activity.mGuid);
               api.setRemark(activity.mMeseeageStr);
               api.setUserId(user.userId);
               api.setUserName(EmptyUtil.isEmpty(user.userName)? user.mobile :user.userName);
               api.setPeriodId(activity.mPid);
               api.execute(this);
            }
        }

        @Override
        public boolean isAvailable()
        {
            OneYuanPublishTheSunActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Network errors leave the dialog open with Retry shown. Otherwise, with the activity
         * alive: status 0 sets RESULT_OK with an empty intent and finishes, -3052 shows its own
         * message and finishes without setting a result, and any other status or a null result
         * shows a failure toast and stays; each of these cases then ends the loader, dismissing
         * the dialog.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from)
        {
            if (ExceptionUtil.isNetworkException(exception))
            {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null)
                {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else
            {
                OneYuanPublishTheSunActivity activity = getPerfectInformationActivity();
                if (activity != null)
                {
                  if(result!=null){
                      if(result.getStatusCode()==0){
                          ToastUtil.showLong("晒单成功,特送快乐2个~");
                          activity.setResult(Activity.RESULT_OK,new Intent());
                          activity.finish();
                      }else if(result.getStatusCode() == -3052){
                          ToastUtil.showLong("您已经晒过此单了哦~");
                          activity.finish();
                      } else {
                          Toast.makeText(activity,"发表失败,请检查您填入的信息",Toast.LENGTH_SHORT).show();
                      }
                  } else {
                     Toast.makeText(activity,"发表失败  ,请检查您填入的信息",Toast.LENGTH_SHORT).show();
                  }
                  // Passes true whenever no exception arrived, whatever the status code was.
                  notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                textView.setText("正在执行操作...");
            }

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from)
        {
            TextView textView = mDialogText.get();
            if (textView != null)
            {
                int p = progressInfo.getProgressPercentInt();
                // The percentage is shown only above 0.
                if (p > 0)
                {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }

    /**
     * Confirmation dialog: show builds a FreeDialog whose onCreate calls initView, so views are
     * found and listeners set only once the dialog is created. Subclasses override initView, call
     * super, then replace listeners.
     */
    private class PictuerDialog
    {

        protected FreeDialog mDialog;

        private TextView mTitle;
        private TextView mMessage;

        protected View mOkBtn;
        protected View mCancelBtn;

        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String titleStr , String messageStr){
            mTitleStr = titleStr;
            mMessageStr = messageStr;
        }
        public void show()
        {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    initView();
                }

            };
            // Touching outside closes the dialog without uploading, like the Cancel button.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Requires show() to have run first, as mDialog is set there.
         */
        public void dismiss(){
            mDialog.dismiss();
        }

        protected void initView(){
            mTitle = (TextView)mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView)mDialog.findViewByID(R.id.message);

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);

            mOkBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Uploads the camera's temporary file, not a value handed to this dialog.
                    startAddPicture(mFileToTakePicture);
                    mDialog.dismiss();
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Binds the activity's layout: title bar, submit button, text box and five picture slots, of
     * which only the first starts visible.
     */
    public class ActivityContent
    {
        private SupportBar mSupportBar = new SupportBar(getContext());
        private TextView mSumbit;
        private EditText mMessage;


        public ActivityContent()
        {
            mSupportBar.getTitle().setText("发表晒单");
            mSumbit = (TextView) findViewByID(R.id.supportBarNext);
            mMessage = (EditText) findViewByID(R.id.message);
            mSumbitImage = (ImageView) findViewByID(R.id.sumbitImage1);
            mSumbitImage2 = (ImageView) findViewByID(R.id.sumbitImage2);
            mSumbitImage3 = (ImageView) findViewByID(R.id.sumbitImage3);
            mSumbitImage4 = (ImageView) findViewByID(R.id.sumbitImage4);
            mSumbitImage5 = (ImageView) findViewByID(R.id.sumbitImage5);
            mSumbitImage2.setVisibility(View.INVISIBLE);
            mSumbitImage3.setVisibility(View.INVISIBLE);
            mSumbitImage4.setVisibility(View.INVISIBLE);
            mSumbitImage5.setVisibility(View.INVISIBLE);
            mSumbit.setText("发表");
            mSumbit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sumbit();
                }
            });
            // With mPictureSize still 0, this wires the first slot.
            notifyClickSetChanged();
        }

        /**
         * Copies the text into mMeseeageStr for OnlineLoader, then stops if getLoginUser(true)
         * yields no user. The text needs at least 10 characters (a 9-character text gets the
         * reminder toast) and at least one uploaded picture before a new OnlineLoader posts.
         */
        private void sumbit() {
            mMeseeageStr = mMessage.getText().toString();
            User user = mData.getUserData().getLoginUser(true);
            if(user!=null){
               if(EmptyUtil.isEmpty(mMeseeageStr)|| mMeseeageStr.length()<10){
                   ToastUtil.showLong("获奖感言不少于10个字哦~");
               } else if (mPictureSize<1){
                   ToastUtil.showLong("图片的数量不能少于一张哦~");
               } else {
                   new OnlineLoader(OneYuanPublishTheSunActivity.this).execute();
               }
            }

        }

        private ImageView mSumbitImage;
        private ImageView mSumbitImage2;
        private ImageView mSumbitImage3;
        private ImageView mSumbitImage4;
        private ImageView mSumbitImage5;

        /**
         * Called with mPictureSize equal to the number of uploaded pictures: count n reveals slot
         * n+1 and lets it start an upload by setting mIcon and opening the source picker. For
         * example, after the second success (count 2) slot 3 appears. At 5 or more nothing
         * changes, so five pictures is the most.
         */
        private void notifyClickSetChanged(){
            switch (mPictureSize){
                case 0:
                    mSumbitImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIcon = mSumbitImage;
                            OneYuanPublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 1:
                    mSumbitImage2.setVisibility(View.VISIBLE);
                    mSumbitImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIcon = mSumbitImage2;
                            OneYuanPublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 2:
                    mSumbitImage3.setVisibility(View.VISIBLE);
                    mSumbitImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIcon = mSumbitImage3;
                            OneYuanPublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });

                    break;
                case 3:
                    mSumbitImage4.setVisibility(View.VISIBLE);
                    mSumbitImage4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIcon = mSumbitImage4;
                            OneYuanPublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                case 4:
                    mSumbitImage5.setVisibility(View.VISIBLE);
                    mSumbitImage5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIcon = mSumbitImage5;
                            OneYuanPublishTheSunActivity.this.submit("上传晒单图片");
                        }
                    });
                    break;
                // Five uploads fill every slot, so no further slot is wired.
                default:
                    break;
            }
        }


    }

    /**
     * Per-upload snapshot of guid, picture type and target slot, plus either a file path or a
     * content Uri; for a Uri, picPath is filled in once the content has been copied to a temporary
     * file.
     */
    private class UploadPic{
        public ImageView icon;
        public String guid;
        public String picType;
        public String picPath;
        public Uri picUri;
    }
}
