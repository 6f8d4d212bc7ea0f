/*
 * Hosts a web page that can ask the app to upload a photo and then reports the uploaded picture
 * back to that page. The page calls upLoadImage through the JavaScript bridge, which stores the
 * guid, picture type and order number, creates a camera target file and opens a wheel dialog
 * offering camera or gallery. Either result is sent through a 1:1 crop, confirmed in
 * PictuerDialog, written to a JPEG temp file and uploaded by PictureUploadLoader. On success the
 * page's upLoadSucess function is called with the new picture's id and thumbnail URL. The fields
 * set by the bridge must be in place before the upload and the success callback read them.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.util.HttpFileLoadUtil;
import com.quavozo.app.util.LogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

public class GoodLandMoneySubmitDataWebViewActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private WebView mWebView;
    private LoadingLayout mLoadingLayout;
    /**
     * Set by upLoadImage from the page and later copied into the upload and passed back to
     * upLoadSucess.
     */
    private String mGuid;
    /**
     * Target path handed to HttpFileLoadUtil when the page reports a long press.
     */
    private String localPath = "goodLandMoney.jpg";
    private String mPictureType;
    /**
     * Holds the cropped bitmap between tryAddPicture and the confirm click, because the click
     * listener has no other way to reach it.
     */
    private Bitmap mBitmapToUpload;
    /**
     * Crop output file for the gallery path; the camera path sets it to null so a stale gallery
     * file is never decoded.
     */
    private Uri mUri;
    /**
     * Camera output file created in submit; the camera writes the full photo here and the
     * take-picture result crops it from here.
     */
    private File mFileToTakePicture;
    /**
     * The three request codes route onActivityResult; each result of REQUEST_CODE_GALLERY or
     * REQUEST_CODE_TAKE_PICTURE leads into REQUEST_CODE_CROP.
     */
    private final static int REQUEST_CODE_GALLERY = 1;
    private final static int REQUEST_CODE_CROP = 2;
    private final static int REQUEST_CODE_TAKE_PICTURE = 6;
    private String orNum;
    private PictuerDialog mDialog;
    private String toastString;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        String mTitle = getIntent().getStringExtra("WEB_TITLE");
        mSupportBar.getTitle().setText(mTitle);
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Without an active network the page cannot load, so the activity shows a toast and closes
        // instead of showing an empty WebView.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            ToastUtil.showShort("当前没有网络，请链接网络后再试");
            finish();
        } else {
            // The URL comes only from the WEB_URL extra, which open() sets; SimpleWebViewClient
            // also reads this extra to decide which links stay inside the WebView.
            mWebView.loadUrl(getIntent().getStringExtra("WEB_URL"));
            mWebView.setWebViewClient(new SimpleWebViewClient());
            // JavaScript is required both for the page's calls into AndroidJavaScript and for the
            // upLoadSucess call made after an upload.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Replaces the bar title with the page's own title once it arrives, so the WEB_TITLE
            // extra (not set by open()) is only a placeholder.
            WebChromeClient wvcc = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mSupportBar.getTitle().setText(title);
                }
            };
            mWebView.setWebChromeClient(wvcc);
            // Exposes AndroidJavaScript to the page as the global object submitSucess; its
            // annotated methods are the entry points of the upload flow.
            mWebView.addJavascriptInterface(new AndroidJavaScript(getApplicationContext()), "submitSucess");
        }
    }

    /**
     * Creates the camera target file off the UI handler, then shows the source dialog on
     * mHandlerUi; the dialog opens only when a file exists.
     */
    private void submit() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this throws, mFileToTakePicture keeps whatever an earlier call stored, so
                    // the null check below reflects the latest successful creation.
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    mHandlerUi.post(new Runnable() {
                            @Override
                            public void run() {
                                String title;
                                // An order number of exactly "1" selects the first dialog title;
                                // any other value selects the second.
                                if (orNum.equals("1")) {
                                    title = "上传所租房屋照片";
                                } else {
                                    title = "上传租客照片";
                                }
                                BuyHouseDialog dialog = new BuyHouseDialog(title);
                                dialog.show();
                            }
                    });
                }
            }
        });

    }

    /**
     * Starts this screen for a URL; only WEB_URL is set, so the title stays empty until the page
     * supplies one.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, GoodLandMoneySubmitDataWebViewActivity.class);
        intent.putExtra("WEB_URL", url);
        context.startActivity(intent);
    }

    /**
     * Static so it holds no hidden reference to the activity; the activity is reached through
     * WeakObject and may be gone by the time callbacks arrive. Each instance performs one upload
     * attempt.
     */
    private static class PictureUploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private Handler handler = new Handler();
        private WeakObject<GoodLandMoneySubmitDataWebViewActivity> mActivity;
        private FreeDialog mDialog;
        private boolean mExecute;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private UploadPic mPic;

        public PictureUploadLoader(GoodLandMoneySubmitDataWebViewActivity housePhotoActivity, UploadPic pic) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;
            // Passes a fixed flag value to the UiCallback base, which decides how the callbacks
            // below are delivered.
            setFlagShow(7);
        }

        private GoodLandMoneySubmitDataWebViewActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Single use: a second call throws IllegalAccessError, which is why retry builds a new
         * loader instead of re-executing this one.
         */
        public void execute() {
            if (mExecute) {
                throw new IllegalAccessError("已经执行过");
            }
            mExecute = true;
            showUploadDialog();
        }

        /**
         * Clears the dialog and view references before dismissing, so isAvailable returns false
         * from then on even if the dialog was already hidden.
         */
        private void notifyLoadEnd() {
            Dialog dialog = mDialog;
            mDialog = null;
            mDialogText = null;
            mDialogBtnRetry = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void showUploadDialog() {
            // The upload starts from the dialog's onCreate, after its views exist, because
            // startUpload and the progress callbacks need the text and retry views.
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("上传照片");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Weak references let the callbacks tolerate the dialog's views being
                    // released; each callback checks or reads them after the fact.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel still fires the cancel listener even though the dialog
                            // is not cancelable, so this path ends in notifyLoadEnd.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry dismisses this dialog and starts a fresh loader with the same
                            // UploadPic, since this instance cannot execute again.
                            if (PictureUploadLoader.this.mDialog != null) {
                                PictureUploadLoader.this.mDialog.dismiss();
                            }
                            new PictureUploadLoader(mActivity.get(), mPic).execute();
                        }
                    });
                    startUpload();
                }
            };
            // Back presses and outside touches cannot close the dialog; only the cancel button or
            // notifyLoadEnd does.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd();
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request runs; onShowEnd shows it again only after a network error.
         * The API receives this loader as both its constructor argument and its callback.
         */
        private void startUpload() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HousePictureUploadApi api = new HousePictureUploadApi(this);
            api.setGuid(mPic.guid);
            api.setCityId(mPic.cityId);
            api.setPictureType(mPic.picType);
            api.setFilePath(mPic.picPath);
            api.execute(this);
        }

        /**
         * Once notifyLoadEnd clears mDialog, or the activity is released or no longer available,
         * this returns false.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Progress of 0 leaves the plain uploading text in place; for example 37 percent
                // shows the text followed by 37%.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在上传..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> response, Exception exception, HttpApiResponse.HARespFrom from) {
            // A network error keeps the dialog open with the retry button visible so the same file
            // can be sent again; every other outcome closes it.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                GoodLandMoneySubmitDataWebViewActivity activity = getActivity();
                // If the activity has been released, nothing is shown or dismissed for non-network
                // outcomes.
                if (activity != null) {
                    if (exception != null) {
                        exception.printStackTrace();
                        ToastUtil.showShort("图片上传失败");
                        notifyLoadEnd();
                    } else if (response == null) {
                        ToastUtil.showShort("图片上传失败，数据异常");
                        notifyLoadEnd();
                    } else {
                        if (response.getStatusCode() == 200) {
                            final Picture picture = response.getEntity();
                            Logx.d(new Logx.DelayMessage() {
                                @Override
                                public String getDelayMessage() {
                                    notifyLoadEnd();
                                    return "" + String.valueOf(picture);
                                }
                            });
                            // Both the server error flag and the over-limit flag end the attempt
                            // and return early, so the page is not told and super.onShowEnd is
                            // skipped.
                            if (picture.isError) {
                                ToastUtil.showShort("图片上传失败");
                                notifyLoadEnd();
                                return;
                            }
                            if (picture.isExceedMaxnum) {
                                notifyLoadEnd();
                                return;
                            }
                            // Builds a JavaScript call: id, orNum are inserted unquoted, thumbnail
                            // URL and guid in single quotes. For id 12, thumbnail t.jpg, orNum 1
                            // and guid g the page runs upLoadSucess(12,'t.jpg',1,'g').
                            activity.mWebView.loadUrl("javascript:upLoadSucess(" + picture.id + ",'" + picture.thumUrl + "'," + activity.orNum + ",'" + activity.mGuid + "')");
                            ToastUtil.showShort("上传成功");
                            notifyLoadEnd();
                        } else {
                            ToastUtil.showShort("图片上传失败");
                            notifyLoadEnd();
                        }
                        // Reached after a successful upload or a non-200 status; the exception and
                        // null-response branches above do not call it.
                        super.onShowEnd(response, exception, from);
                    }
                }
            }
        }
    }
    /**
     * Inner class, so it reads the activity's mFileToTakePicture and launches activities on its
     * behalf.
     */
    public class BuyHouseDialog{
        String[] mDataArray = {"拍照上传", "相册选择"};
        /**
         * Field initializers run before the constructor body, so mContext is set before the wheel
         * dialog is built from it.
         */
        private final Context mContext = getContext();
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String mTitle;

        public BuyHouseDialog(String toastString) {
            mTitle = toastString;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));
        }

        /**
         * Chooses the action by the selected label, so the strings here must match mDataArray
         * exactly.
         */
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

            @Override
            public void onWheelViewCancel() {
            }
        };

        private void show() {
            mSimpleWheelViewDialog.show();
            // The listener and title are applied after show() creates the dialog.
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }
        private void selectAlbum() {
            // Gallery result arrives as REQUEST_CODE_GALLERY with the chosen image's content URI
            // in the result intent.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        }
        private void selectPhotograph() {
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Asks the camera to write into mFileToTakePicture, so the result intent carries no
            // image and the file is read afterwards.
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
        }
        /**
         * Copies the array into a new list in the same order; an empty array gives an empty list.
         */
        public List<String> addDataList(final String[] datas) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < datas.length; i++) {
                list.add(datas[i]);
            }
            return list;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result: crops the picked image into a fresh external-storage file named by the
        // current time, e.g. 1700000000000.jpg, recorded in mUri for the crop result.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (Activity.RESULT_OK == resultCode) {
                Uri image = data.getData();
                Logx.d("image uri:" + image.toString());
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(image, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // Both crop paths request a square 200 by 200 pixel result.
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                File outputImage = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                try {
                    // Deletes any file with the same name so the cropper writes into an empty
                    // file.
                    if (outputImage.exists()) {
                        outputImage.delete();
                    }
                    outputImage.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mUri = Uri.fromFile(outputImage);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                startActivityForResult(intent, REQUEST_CODE_CROP);
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // Prefers a bitmap in the data extra; if none, decodes the file at mUri. The camera
            // path leaves mUri null, so only its data extra counts.
            if (Activity.RESULT_OK == resultCode) {
                // the crop result may come back without an intent when it was written to mUri
                Bitmap bitmap = null;
                if (data != null) {
                    bitmap = data.getParcelableExtra("data");
                }
                if (bitmap == null && mUri != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    tryAddPicture(bitmap);
                } else {
                    // Shown when neither the extra nor the output file produced a bitmap,
                    // including when mUri is null.
                    ToastUtil.showShort("裁切失败");
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            if (Activity.RESULT_OK == resultCode) {
                // Crops the photo the camera wrote to mFileToTakePicture, asking for the result as
                // a bitmap in the returned intent instead of a file.
                Uri image = Uri.fromFile(mFileToTakePicture);
                mUri = null;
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
        }
    }

    /**
     * Keeps the bitmap for the confirm listener and asks the user before any upload starts.
     */
    private void tryAddPicture(Bitmap bitmap) {
        mBitmapToUpload = bitmap;
        mDialog = new PictuerDialog("图片上传", "是否上传本图片", mPictrueUploadListener);
        mDialog.show();
    }

    /**
     * Hands the stored bitmap to startAddPicture, then drops the field reference; the background
     * task keeps its own final copy.
     */
    View.OnClickListener mPictrueUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startAddPicture(mBitmapToUpload);
            mBitmapToUpload = null;
            mDialog.dismiss();
        }
    };

    /**
     * Writes the bitmap to a new temp JPEG in the background and, only if that file exists, starts
     * the upload on mHandlerUi with its path.
     */
    private void startAddPicture(final Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        ToastUtil.showShort("开始上传图片");
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                File tmpFile = null;
                FileOutputStream os = null;
                try {
                    tmpFile = mData.getPublicTmpDirData().createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
                    if (tmpFile != null) {
                        os = new FileOutputStream(tmpFile);
                        // Quality 100, and the sync forces the bytes to disk before the upload
                        // reads the file by path.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.getFD().sync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream on every path, including when creation or compression
                    // threw.
                    IoUtil.close(os);
                }

                if (tmpFile != null && tmpFile.exists()) {
                    final UploadPic pic = new UploadPic();
                    // guid and picType come from the last upLoadImage call; cityId is not set
                    // here, so the upload sends it as null.
                    pic.guid = mGuid;
                    pic.picType = mPictureType;
                    LogUtil.d("mPictureType==" + mPictureType);
                    pic.picPath = tmpFile.getAbsolutePath();
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            new PictureUploadLoader(GoodLandMoneySubmitDataWebViewActivity.this, pic).execute();
                        }
                    });
                } else {
                    Logx.d("unkown tmp file " + tmpFile);
                }
            }
        });
    }

    /**
     * Keeps links on the starting host inside the WebView, opens others in an external app, and
     * drives the loading layout.
     */
    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hosts compare ignoring case, so a link to the same host in different case stays
            // inside; a URL with no host always goes external.
            String startHost = Uri.parse(getIntent().getStringExtra("WEB_URL")).getHost();
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(startHost)) {
                view.loadUrl(url);
            } else {
                try {
                    // If no app can handle the URL, the exception is caught and the link does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returns true in both branches because each branch already handles the URL itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset per page load so an error on an earlier page does not suppress this page's
            // success state.
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also fires after a failed load; the flag keeps the failed status from
            // being overwritten with success.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }


    public class AndroidJavaScript {
        Context context;

        public AndroidJavaScript(Context context) {
            this.context = context;
        }


        /**
         * Called from the page with a URL that is passed, with the fixed localPath, to
         * HttpFileLoadUtil.downFileThread.
         */
        @JavascriptInterface
        public void longPress(String url) {
            HttpFileLoadUtil.downFileThread(url, localPath);
        }

        @JavascriptInterface
        public void upLoadImage(String guid, String pictureType, String orderNum) {
            mGuid = guid;
            mPictureType = pictureType;
            orNum = orderNum;
            submit();
        }
    }

    /**
     * Plain holder passed from startAddPicture to PictureUploadLoader; only startAddPicture fills
     * it.
     */
    private class UploadPic {
        public String guid;
        public String cityId;
        public String picType;
        public String picPath;
    }

    /**
     * Confirmation dialog whose OK button runs the caller's listener; that listener must dismiss
     * it itself, as mPictrueUploadListener does.
     */
    public class PictuerDialog {
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private View.OnClickListener mOnClickListener;
        private FreeDialog mDialog;
        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String title, String message, View.OnClickListener listener) {
            mTitleStr = title;
            mMessageStr = message;
            mOnClickListener = listener;
        }

        public void show() {
            // View lookup waits for the dialog's onCreate because the layout views exist only
            // then.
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

        /**
         * Valid only after show(), since mDialog is created there.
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
            mOkBtn.setOnClickListener(mOnClickListener);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }
}
