/*
 * Shows a horizontal strip of picture thumbnails that ends in an "add" tile. Tapping the tile lets
 * the user take a photo or pick one from the gallery, optionally crop it, confirm it and upload
 * it; each picture the server returns becomes a thumbnail, with an optional delete button. The
 * host must call an init overload before the add tile is tapped. It must also forward its activity
 * results to onActivityForResult, which routes camera, gallery and crop results to the matching
 * confirm dialog. Uploads and deletes run through two static callback classes that hold the view
 * and activity weakly and show a modal progress dialog with cancel and retry. mGuid tags every
 * upload and delete as one batch, and mPicsCount and mPictureList track the thumbnails shown.
 */
package com.quavozo.app.widget.uploadimageview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.PictureDeleteApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.ui.UserDemandNewActivity;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.util.ContextUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.aspectr.AspectRatioRelativeLayout;

/**
 * Implements Handler.Callback only so that it can be passed to WeakHandler.create in init; work
 * reaches the handlers as posted Runnables.
 */
public class UploadImageCustomView extends HorizontalScrollView implements Handler.Callback {

    /**
     * App-wide data object, used here for the public temp directory and for posting background
     * runnables.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Request codes that onActivityForResult dispatches on; the host must pass results for these
     * codes back to this view unchanged.
     */
    private static final int REQUEST_CODE_CROP = 2;
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * Temp JPEG created in submit before the chooser is shown; the camera writes into it, and the
     * plain confirm dialog uploads it.
     */
    private File mFileToTakePicture;
    /**
     * Results come back to the host activity, unless a fragment was given to init.
     */
    private SupportActivity mSupportActivity;
    /**
     * When non-null, every startActivityForResult goes through the fragment, so the fragment's
     * onActivityResult is the one that must forward results here.
     */
    private SupportFragment mSupportFragment;
    /**
     * Both handlers are null until init runs; submit needs them, so init must come before the
     * first tap on the add tile.
     */
    private WeakHandler mHandlerBackground;
    private WeakHandler mHandlerUi;
    private String mPicType;
    /**
     * Upper limit checked by the add tile against mPicsCount; for example, with a limit of 3 and 3
     * thumbnails shown, a tap shows a toast instead of the chooser.
     */
    private int mMaxPicCount;
    private LinearLayout mContainer_ll;
    /**
     * Counts the thumbnails added through addUploadPic, minus the ones removed by a successful
     * delete; reset to 0 by clearPic.
     */
    private int mPicsCount;
    private boolean mIsNeedCrop;
    private boolean mIsNeedDel;
    private Context mContext;
    /**
     * Holds the server pictures in the same order as their thumbnails in mContainer_ll.
     */
    private ArrayList<Picture> mPictureList;

    /**
     * Crop output file for the gallery path; the crop result reads the bitmap back from it when
     * the result intent has no "data" extra.
     */
    private Uri mUri;
    /**
     * Batch id sent with every upload and delete; replaced by clearPic or by a non-empty setGuid.
     */
    private String mGuid = UUIDUtil.randomUUID();

    /**
     * All three constructors keep the context and build the empty strip with its add tile through
     * initView.
     */
    public UploadImageCustomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public UploadImageCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public UploadImageCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Inflates the strip into this scroll view and adds the add tile as the container's only
     * child. From here on the add tile stays the last child, which addUploadPic relies on when it
     * inserts thumbnails.
     */
    private void initView() {
        mPictureList = new ArrayList<Picture>();
        LayoutInflater.from(mContext).inflate(R.layout.layout_upload_image, this);
        mContainer_ll = (LinearLayout) findViewById(R.id.container_ll);
        addDefaultIv(mContext);
    }

    /**
     * Stores the activity and the upload options. Both handlers are created against the activity,
     * and results are requested from the activity because mSupportFragment stays null.
     */
    public void init(SupportActivity activity, String picType, int maxPicCount, boolean isNeedCrop, boolean isNeedDel) {
        mSupportActivity = activity;
        mHandlerBackground = WeakHandler.create(false, this, activity);
        mHandlerUi = WeakHandler.create(true, this, activity);
        mPicType = picType;
        mMaxPicCount = maxPicCount;
        mIsNeedCrop = isNeedCrop;
        mIsNeedDel = isNeedDel;
    }

    /**
     * Same as the activity overload, but camera, gallery and crop intents are started from the
     * fragment. The handlers and the upload callbacks still use the fragment's activity.
     */
    public void init(SupportFragment fragment, String picType, int maxPicCount, boolean isNeedCrop, boolean isNeedDel) {
        mSupportFragment = fragment;
        mSupportActivity = fragment.getSupportActivity();
        mHandlerBackground = WeakHandler.create(false, this, mSupportActivity);
        mHandlerUi = WeakHandler.create(true, this, mSupportActivity);
        mPicType = picType;
        mMaxPicCount = maxPicCount;
        mIsNeedCrop = isNeedCrop;
        mIsNeedDel = isNeedDel;
    }

    /**
     * Shortcut with cropping and per-picture deletion both turned off.
     */
    public void init(SupportActivity activity, String picType, int maxPicCount) {
        init(activity, picType, maxPicCount, false, false);
    }

    /**
     * Inflating with a null parent drops the layout params declared on the item root, so
     * LinearLayout gives the tile its default wrap_content size.
     */
    private void addDefaultIv(Context context) {
        final View item = LayoutInflater.from(context).inflate(R.layout.layout_upload_item, null);
        mContainer_ll.addView(item);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the limit, opens the camera/gallery chooser; for example, 2 thumbnails
                // with a limit of 3 opens it.
                if (mPicsCount < mMaxPicCount) {
                    submit(getContext().getString(R.string.select_upload_photo));
                } else {
                    ToastUtil.showShort(R.string.upload_pic_max);
                }
            }
        });
    }

    /**
     * Creates the camera target file on the background handler, because creating a file touches
     * storage. The chooser dialog is then shown on the UI handler. If no file is produced, no
     * chooser appears, so the camera path never starts without a target file.
     */
    private void submit(final String title) {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The string argument is the message used when external storage is not
                    // available.
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile(getContext().getString(R.string.sd_card_error), ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            final UploadImageDialog uploadImageDialog = new UploadImageDialog(title);
                            uploadImageDialog.show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Resets the strip to its first state: no thumbnails, count 0, an empty list and only the add
     * tile. A new guid makes later uploads start a new batch on the server.
     */
    public void clearPic() {
        mPicsCount = 0;
        mContainer_ll.removeAllViews();
        mPictureList.clear();
        addDefaultIv(getContext());
        mGuid = UUIDUtil.randomUUID();
    }

    /**
     * EXTRA_OUTPUT makes the camera save the full image into mFileToTakePicture, so the result is
     * later read from that file and not from the returned intent.
     */
    private void selectPhotograph() {
        Intent intentTakePhoto = new Intent("android.media.action.IMAGE_CAPTURE");
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        } else {
            mSupportActivity.startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    /**
     * Opens the system picker for images in external media; the chosen content Uri comes back as
     * the result intent's data.
     */
    private void selectAlbum() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        } else {
            mSupportActivity.startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Confirm step for a cropped bitmap; OK compresses the bitmap to a file and uploads it.
     */
    private void tryAddPicture(Bitmap bitmap) {
        final PictureDialogUri pictureDialogUri = new PictureDialogUri(getContext().getString(R.string.pic_upload), getContext().getString(R.string.is_upload_photo), bitmap);
        pictureDialogUri.show();
    }

    /**
     * Confirm step for a gallery Uri picked without cropping; OK uploads through a copy that the
     * upload callback makes.
     */
    private void tryAddPicture(Uri pictureFile) {
        final PictureDialogUri pictureDialogUri = new PictureDialogUri(getContext().getString(R.string.pic_upload), getContext().getString(R.string.is_upload_photo), pictureFile);
        pictureDialogUri.show();
    }

    /**
     * Confirm step for an uncropped camera photo; OK uploads mFileToTakePicture as it is.
     */
    private void tryAddPicture() {
        final PictuerDialog pictureDialog = new PictuerDialog(getContext().getString(R.string.pic_upload), getContext().getString(R.string.is_upload_photo));
        pictureDialog.show();

    }

    /**
     * Uploads a file already on disk; the callback opens the progress dialog and sends the file at
     * picPath.
     */
    private void startAddPicture(File imageFile) {
        Logx.d("开始上传图片 file size:" + imageFile.length());
        UploadPic pic = new UploadPic();
        pic.guid = mGuid;
        pic.picType = mPicType;
        pic.picPath = imageFile.getAbsolutePath();
        final PictureUploadApiCallback callback = new PictureUploadApiCallback(mSupportActivity, pic, this);
        callback.uploadPic();
    }

    /**
     * picPath stays null here; the upload callback sees picUri, copies the content into an inner
     * temp file and fills picPath before it sends anything.
     */
    private void startAddPicture(Uri imageFile) {
        Logx.d("开始上传图片 file uri:" + imageFile);
        UploadPic pic = new UploadPic();
        pic.guid = mGuid;
        pic.picType = mPicType;
        pic.picUri = imageFile;
        final PictureUploadApiCallback callback = new PictureUploadApiCallback(mSupportActivity, pic, this);
        callback.uploadPic();
    }

    /**
     * Writes the bitmap to a public temp JPEG on a background thread, then starts the upload on
     * the UI handler, because the callback builds and shows a dialog. If no file results, it only
     * logs and nothing is uploaded.
     */
    private void startAddPicture(final Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                File file = null;
                FileOutputStream stream = null;
                try {
                    file = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片。",".jpg");
                    if (file != null) {
                        stream = new FileOutputStream(file);
                        // Quality 100 keeps the cropped pixels as they are; sync forces the bytes
                        // to disk before the upload reads the file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.getFD().sync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not compression failed, so the stream is closed on every
                    // path.
                    IoUtil.close(stream);
                }

                if (file != null && file.exists()) {
                    final UploadPic pic = new UploadPic();
                    pic.guid = mGuid;
                    pic.picType = mPicType;
                    pic.picPath = file.getAbsolutePath();
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            final PictureUploadApiCallback callback = new PictureUploadApiCallback(mSupportActivity, pic, UploadImageCustomView.this);
                            callback.uploadPic();
                        }
                    });
                } else {
                    Logx.d("unkown tmp file " + file);
                }
            }
        });
    }

    /**
     * Adds pictures that already exist on the server, for example when reopening a saved form. A
     * null or empty list changes nothing, and each picture raises mPicsCount by one.
     */
    public void addUploadPicList(List<Picture> picList) {
        if (!EmptyUtil.isEmpty(picList)) {
            for (Picture picture : picList) {
                addUploadPic(picture);
            }
        }
    }

    /**
     * Returns the live list itself, so later adds and deletes show through it and changes made by
     * a caller change this view's state.
     */
    public ArrayList<Picture> getPicUrlList() {
        return mPictureList;
    }

    /**
     * Adds one server picture as a thumbnail and keeps mPicsCount and mPictureList in step with
     * the views. The delete button appears only when mIsNeedDel is set.
     */
    private void addUploadPic(final Picture picture) {
        mPicsCount += 1;
        mPictureList.add(picture);
        final AspectRatioRelativeLayout item = (AspectRatioRelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_upload_pic_item, null);
        AspectRatioImageView imageView = (AspectRatioImageView) item.findViewById(R.id.imageView);
        ImageLoader.display(picture.url, imageView);
        View delView = item.findViewById(R.id.ic_delete);
        if (mIsNeedDel) {
            delView.setVisibility(View.VISIBLE);
            delView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the dialog's confirm click starts the
                    // server delete.
                    final UserDemandNewActivity.UserConfirmDialog userConfirmDialog = new UserDemandNewActivity.UserConfirmDialog(mSupportActivity, mSupportActivity.getString(R.string.tip), "确定要删除吗？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final PictureDeleteApiCallback pictureDeleteApiCallback = new PictureDeleteApiCallback(UploadImageCustomView.this, picture, new FinishPictureDeleteListener() {

                                @Override
                                public void onPictureDeleted() {
                                    // Runs only after the server confirms the delete, so the local
                                    // count, list and view change only on success.
                                    ToastUtil.showShort("图片删除成功！");
                                    mPicsCount -= 1;
                                    mPictureList.remove(picture);
                                    mContainer_ll.removeView(item);
                                }
                            });
                            pictureDeleteApiCallback.deletePic();
                        }
                    });
                    userConfirmDialog.show();
                }
            });
        } else {
            delView.setVisibility(View.GONE);
        }

        // Both dimensions match the strip; the 10dp right margin spaces the thumbnails apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, DimenUtil.dp2px(10.0F), 0);
        item.setLayoutParams(params);
        // Inserts just before the add tile. For example, with two thumbnails and the tile,
        // childCount is 3, so the new thumbnail goes to index 2 and the tile moves to index 3.
        mContainer_ll.addView(item, mContainer_ll.getChildCount() - 1);
    }

    /**
     * Routes each result by request code. Gallery with crop starts a crop of the picked Uri, and
     * gallery without crop confirms that Uri. Camera with crop starts a crop of
     * mFileToTakePicture, and camera without crop confirms that file. A crop result gives a bitmap
     * to confirm. Results that are not RESULT_OK, and unknown codes, are ignored.
     */
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_GALLERY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (mIsNeedCrop) {
                    dealGalleyBack(data);
                } else {
                    Uri image = data.getData();
                    Logx.d("image uri:" + image.toString());
                    tryAddPicture(image);
                }
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (mIsNeedCrop) {
                    dealTakePhotoBack(data);
                } else {
                    tryAddPicture();
                }
            }
        } else if (REQUEST_CODE_CROP == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The camera crop asks for return-data, so its bitmap arrives in the "data" extra.
                // The gallery crop writes to mUri instead, so the bitmap is decoded from that
                // file.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap == null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(mSupportActivity.getContentResolver()
                                .openInputStream(mUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    tryAddPicture(bitmap);
                } else {
                    ToastUtil.showShort("裁切失败");
                }
            }
        }
    }

    /**
     * The data parameter is not read; the photo is taken from mFileToTakePicture, where
     * EXTRA_OUTPUT told the camera to write it.
     */
    private void dealTakePhotoBack(Intent data) {
        Uri image = Uri.fromFile(mFileToTakePicture);
        Logx.d("image uri:" + image.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(image, "image/*");
        // Asks the crop activity for a square 1:1 selection scaled to 200x200 and returned inside
        // the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            mSupportActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
        }
    }

    /**
     * Starts a square 200x200 crop of the picked image and sends the output to a new file in the
     * external storage root, named with the current time in milliseconds.
     */
    private void dealGalleyBack(Intent data) {

        Uri image = data.getData();
        Logx.d("image uri:" + image.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(image, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        File outputImage = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            // Any file left from an earlier crop with the same name is replaced by an empty one
            // before the crop writes into it.
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept in a field because the crop result arrives later in onActivityForResult and must
        // find this file again.
        mUri = Uri.fromFile(outputImage);

        intent.putExtra("output", mUri);

        if (mSupportFragment != null) {
            mSupportFragment.startActivityForResult(intent, REQUEST_CODE_CROP);
        } else {
            mSupportActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
        }
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * A null or empty guid is ignored, so the current batch id stays.
     */
    public void setGuid(String guid) {
        if (!EmptyUtil.isEmpty(guid)) {
            this.mGuid = guid;
        }
    }

    /**
     * Number of thumbnails now shown, not counting the add tile.
     */
    public int getPicsCount() {
        return mPicsCount;
    }

    /**
     * Describes one upload: the batch guid, the picture type, and either a file path or a content
     * Uri still to be copied.
     */
    private class UploadPic {
        public String guid;
        public String picType;
        public String picPath;
        public Uri picUri;
    }

    /**
     * The handlers only run posted jobs; no message is sent to them.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Drives one upload inside a modal progress dialog with cancel and retry. It is static and
     * holds the activity and view weakly, so a pending upload does not keep them alive. mIsLoading
     * and mIsLoadSuccess make it single-use: one run at a time, and no second upload after a
     * success.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {

        private WeakObject<SupportActivity> mActivity;
        private WeakReference<UploadImageCustomView> mUploadImageCustomView;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private UploadPic mPic;

        public PictureUploadApiCallback(SupportActivity activity, UploadPic pic, UploadImageCustomView uploadImageCustomView) {
            mActivity = WeakObject.create(activity);
            mPic = pic;
            mUploadImageCustomView = WeakObject.create(uploadImageCustomView);
            setFlagShow(7);
        }

        private SupportActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        private UploadImageCustomView getCustomView() {
            return mUploadImageCustomView == null ? null : mUploadImageCustomView.get();
        }

        /**
         * Throws if a load is already running, and does nothing after a successful one. The flag
         * is set under the lock before load, so two quick calls cannot both start.
         */
        public void uploadPic() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends a running load and dismisses its dialog; it throws if no load is running. The
         * dialog fields are cleared under the lock, and the dismiss happens after it. Clearing
         * mDialog also makes isAvailable return false from then on.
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

        /**
         * Builds the progress dialog. Its views exist only once onCreate runs, so the upload is
         * started from there. Back and outside touches are blocked; the cancel button calls
         * cancel(), and the cancel listener then ends the load as a failure.
         */
        private void load() {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);


                    TextView titleText = (TextView) findViewByID(R.id.title);
                    titleText.setText(mActivity.get().getString(R.string.upload_photo));
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    PictureUploadApiCallback.this.mDialogText = new WeakReference<TextView>(dialogText);
                    PictureUploadApiCallback.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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
         * Hides retry for the new attempt. A Uri source is first copied to a file in the
         * background; a file path is sent straight away with a limit of 10 pictures and the user
         * picture URL.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            if (mPic.picUri != null) {
                handleUriToFile();
            } else {
                final HousePictureUploadApi api = new HousePictureUploadApi(this) {
                    @Override
                    protected String getUploadUrl() {
                        return Constant.PICTURE_TYPE_USER_URL;
                    }
                };
                api.setGuid(mPic.guid);
                api.setMaxnum(10);
                api.setPictureType(mPic.picType);
                api.setFilePath(mPic.picPath);
                api.execute(this);
            }
        }

        /**
         * Copies the content Uri into an inner temp .png file on a background thread, then records
         * its path and starts the upload from that thread. Any failure, whether creating the file,
         * opening the stream or copying, is posted to the UI thread as an end event with no
         * response, which shows the failure toast.
         */
        private void handleUriToFile() {
            SupportData.getInstance().postBackgroundRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = ContextUtil.getApplicationContext();
                        File tmpFile = SupportData.getInstance().getInnerTmpDirData().createInnerTmpFile(".png");
                        InputStream is = null;
                        try {
                            is = context.getContentResolver().openInputStream(mPic.picUri);
                            IoUtil.copy(is, tmpFile, PictureUploadApiCallback.this, null);
                        } finally {
                            IoUtil.close(is);
                        }
                        // Stored on the shared UploadPic, so a retry after a network error finds
                        // picPath set; picUri is still set, though, so it copies again.
                        mPic.picPath = tmpFile.getAbsolutePath();
                        final HousePictureUploadApi api = new HousePictureUploadApi(PictureUploadApiCallback.this) {
                            @Override
                            protected String getUploadUrl() {
                                return Constant.PICTURE_TYPE_USER_URL;
                            }
                        };
                        api.setGuid(mPic.guid);
                        api.setMaxnum(10);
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


        /**
         * Returns false once the activity is gone or unavailable, or once notifyLoadEnd has
         * cleared the dialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            if (activity == null || !activity.isAvailable() || mDialog == null) {
                return false;
            }
            return true;
        }

        /**
         * Replaces the dialog text with the uploading message while the request is pending.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> httpResp, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText(mActivity.get().getString(R.string.uploading));
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Shows the percentage only when it is above 0; for example, 0 leaves the text unchanged,
         * and 45 gives the uploading string followed directly by "45%".
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> httpResp,
                                      ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText(mActivity.get().getString(R.string.uploading)
                            + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog open with retry shown and leaves the load running, so
         * retry can start another request. Any other outcome is handled only while the activity is
         * alive. Then an exception ends the load as a failure. A null response or an entity
         * flagged as an error or as over the limit ends it after a toast. A good entity becomes a
         * thumbnail before the load ends.
         */
        @Override
        protected void onShowEnd(final ApiResponseHttp<Picture> httpResp, Exception exception, HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText(mActivity.get().getString(R.string.network_error));
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SupportActivity activity = getActivity();
                if (activity != null) {

                    if (exception != null) {
                        exception.printStackTrace();
                        ToastUtil.showLong(R.string.upload_photo_failed);
                        // exception is non-null in this branch, so the load is marked failed and
                        // uploadPic may run again.
                        notifyLoadEnd(exception == null);
                    } else if (httpResp == null) {
                        ToastUtil.showLong(activity.getString(R.string.upload_error_data_exception));
                        // exception is null here, so notifyLoadEnd receives true even though no
                        // picture was added.
                        notifyLoadEnd(exception == null);
                    } else {
                        if (httpResp.getStatusCode() == 200) {
                            final Picture picture = httpResp.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    return "" + String.valueOf(picture);
                                }
                            });
                            if (picture.isError) {
                                ToastUtil.showLong(R.string.upload_photo_failed);
                                notifyLoadEnd(exception == null);
                                return;
                            } else if (picture.isExceedMaxnum) {
                                ToastUtil.showLong(R.string.has_upload);
                                notifyLoadEnd(exception == null);
                                return;
                            } else {
                                // Both are checked because the view or activity may have been
                                // collected while the request was running.
                                if (getActivity() != null && getCustomView() != null) {
                                    getCustomView().addUploadPic(picture);
                                }
                            }

                            notifyLoadEnd(exception == null);
                        } else {
                            ToastUtil.showLong(R.string.upload_photo_failed);
                        }
                        // Reached only after a status 200 with a good entity, or a status other
                        // than 200; the early returns above skip it.
                        super.onShowEnd(httpResp, exception, from);
                    }
                }
            }
        }
    }

    /**
     * Same single-use dialog pattern as the upload callback, used for deleting one server picture.
     * On a confirmed success it calls the listener, which removes the thumbnail.
     */
    private static class PictureDeleteApiCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakObject<UploadImageCustomView> mUploadView;
        private Picture picture;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FinishPictureDeleteListener mListener;

        public PictureDeleteApiCallback(UploadImageCustomView imageCustomView, Picture picture, FinishPictureDeleteListener listener) {
            mUploadView = WeakObject.create(imageCustomView);
            this.picture = picture;
            mListener = listener;
            setFlagShow(7);
        }

        /**
         * Returns the strip view, or null once it has been collected.
         */
        private UploadImageCustomView getKeywordsSelectorActivity() {
            return mUploadView == null ? null : mUploadView.get();
        }

        /**
         * Throws while a delete is running and does nothing after a successful one, which stops a
         * double tap from sending two deletes.
         */
        public void deletePic() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the running delete, clears the dialog fields under the lock and dismisses the
         * dialog after it; it throws if no delete is running.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("删除结束或者尚未开始");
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
         * The strip view must still be alive here, since the dialog is built on its activity; the
         * delete starts from the dialog's onCreate.
         */
        private void load() {

            mDialog = new FreeDialog(mUploadView.get().mSupportActivity, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);


                    TextView titleText = (TextView) findViewByID(R.id.title);
                    titleText.setText("删除照片");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    PictureDeleteApiCallback.this.mDialogText = new WeakReference<TextView>(dialogText);
                    PictureDeleteApiCallback.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDeletePicture();
                        }
                    });

                    startDeletePicture();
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
         * The server finds the picture by the strip's current guid, the picture type and the
         * picture id; retry hides the button and sends the same request again.
         */
        private void startDeletePicture() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            final PictureDeleteApi api = new PictureDeleteApi(this);
            api.setGuid(mUploadView.get().mGuid);
            api.setPictureType(picture.pictureType);
            api.setId(picture.id);
            api.execute(this);
        }

        /**
         * The strip view is read without a null check, so it must still be alive whenever this is
         * called.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mUploadView.get().mSupportActivity;
            if (activity == null) {
                return false;
            } else if (!activity.isAvailable() || mDialog == null) {
                return false;
            }
            return true;
        }

        /**
         * Shows a fixed loading text while the request is pending.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleResult> httpResp, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Adds the percentage only when it is above 0, for example "...45%".
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleResult> httpResp,
                                      ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在加载..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog with retry visible. Any other outcome is handled only
         * while the strip view is alive. A delete counts as done only for status 200 with a result
         * string equal to "true" ignoring case, so "TRUE" also counts. In that case the listener
         * removes the thumbnail and the load ends as a success.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleResult> httpResp, Exception exception, HttpApiResponse.HARespFrom from) {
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
                UploadImageCustomView cityAreaLoader = getKeywordsSelectorActivity();
                if (cityAreaLoader != null) {

                    if (exception != null) {
                        exception.printStackTrace();
                        ToastUtil.showShort("图片删除失败");
                    } else if (httpResp == null) {
                        ToastUtil.showShort("图片删除失败, 数据异常");
                    } else {
                        if (httpResp.getStatusCode() == 200) {
                            SimpleResult result = httpResp.getEntity();
                            if (result != null && "true".equalsIgnoreCase(result.result)) {
                                if (mListener != null) {
                                    mListener.onPictureDeleted();
                                }
                                notifyLoadEnd(exception == null);
                                return;
                            }
                        } else {
                            ToastUtil.showShort("图片删除失败");
                        }
                        super.onShowEnd(httpResp, exception, from);
                    }
                }
            }
        }

    }


    /**
     * Called once the server confirms the delete, so the strip can drop its local copy of the
     * picture.
     */
    private interface FinishPictureDeleteListener {
        public void onPictureDeleted();
    }

    /**
     * 确认上传图片的弹窗
     */
    private class PictuerDialog {
        protected FreeDialog mDialog;
        protected View mOkBtn;
        protected View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;
        private TextView mTitle;
        private TextView mMessage;

        public PictuerDialog(String title, String message) {
            mTitleStr = title;
            mMessageStr = message;
        }

        /**
         * The title, message and buttons are looked up in onCreate, because the dialog's content
         * exists only after it is created. Unlike the progress dialogs, this one closes on an
         * outside touch.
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

        /**
         * Fills in the texts and wires the buttons; by default OK uploads the camera file and
         * Cancel only closes the dialog.
         */
        protected void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAddPicture(mFileToTakePicture);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Confirm dialog whose OK button uploads a Uri or a bitmap in place of the camera file. Each
     * constructor sets only one of the two, and the Uri wins when it is set.
     */
    private class PictureDialogUri extends PictuerDialog {

        private Uri mUri;
        private Bitmap mBitmap;

        public PictureDialogUri(String title, String message, Uri uri) {
            super(title, message);
            mUri = uri;
        }

        public PictureDialogUri(String title, String message, Bitmap bitmap) {
            super(title, message);
            mBitmap = bitmap;
        }

        @Override
        protected void initView() {
            super.initView();
            // Replaces the OK listener set by super.initView; the Cancel listener is kept.
            mOkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUri != null) {
                        startAddPicture(mUri);
                    } else {
                        startAddPicture(mBitmap);
                    }
                    mDialog.dismiss();
                }
            });
        }
    }

    //上传图片弹窗选择
    public class UploadImageDialog {

        /**
         * Field initializers run before the constructor body, so mDataArray and mContext are ready
         * when the constructor builds the wheel.
         */
        String[] mDataArray = {getContext().getString(R.string.photo_upload), getContext().getString(R.string.gallery_selected)};
        String mTitle;
        private final Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public UploadImageDialog(String title) {
            mTitle = title;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));
        }

        /**
         * The listener and the title are applied right after the dialog is shown.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            // Picks the action by the selected text, not by its index, so the labels must match
            // the strings used to build mDataArray.
            @Override
            public void onWheelViewOk(int index, String text) {
                if (getContext().getString(R.string.photo_upload).equals(text)) {
                    selectPhotograph();
                }
                if (getContext().getString(R.string.gallery_selected).equals(text)) {
                    selectAlbum();
                }
            }

            @Override
            public void onWheelViewCancel() {

            }
        };


        /**
         * Copies the labels into a new list in the same order for the wheel dialog.
         */
        public List<String> addDataList(String[] data) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < data.length; i++) {
                list.add(data[i]);
            }
            return list;

        }

    }
}
