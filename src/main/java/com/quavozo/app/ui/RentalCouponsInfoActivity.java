/*
 * Collects a landlord's payout details (name, bank card, bank name, branch, city) and contract
 * photos, and submits them to the server. Tapping a photo tile records its slot in mUp_type,
 * creates a temp file in the background and offers camera or gallery; the chosen image is
 * confirmed, uploaded by PictureUploadApiCallback, and its thumbnail URL is stored in
 * m_upload_imgs. AreaDialog fills province and scity, initSubmit validates the form, and
 * submitDataLoader sends it with mGuid, the id also sent with every photo upload. OnlineLoader
 * prefills the form from saved data; the only call that starts it is the loading layout's retry
 * listener.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.GetRentalCouponInfoApi;
import com.quavozo.app.api.impl.RentalCouponInfoApi;
import com.quavozo.app.api.impl.UploadUserPictureApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RentalCouponInfoEntry;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaData;
import com.quavozo.app.util.area.AreaEntry;
import com.quavozo.app.util.area.BussinessData;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * 房东信息
 */
public class RentalCouponsInfoActivity extends SupportActivity {
    /**
     * Shared app data, used here for the logged-in user, the public temp directory and the default
     * selected city id.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private EditText mTrueName;
    private EditText mBanckNum;
    private EditText mBack_type;
    private EditText mKaihuzh;
    private TextView mSelectCity;

    private ImageView mUploadImg1;
    private ImageView mUploadImg2;
    private ImageView mUploadImg3;

    private AreaData mAreaData;
    private BussinessData mBussinessData;

    /**
     * Thumbnail URLs in upload-slot order (index 0 for tile 1, and so on). initSubmit only checks
     * that the list is non-empty.
     */
    private List<String> m_upload_imgs = new ArrayList<String>();//存储已上传图片的缩略图地址
    private LoadingLayout mLoadingLayout;

    /**
     * Random id created once per activity instance in onCreateSupport. It is sent with each
     * picture upload and with the final submit, so both calls share the same picture-set id.
     */
    private String mGuid;//图片集的唯一id

    /**
     * Assigned by submit() on the background handler. The camera intent writes to this file, and
     * onActivityResult reads its path back. If creating the file throws, the field keeps its
     * previous value.
     */
    private File mFileToTakePicture;

    // 所选地区
    private AreaEntry province;
    private AreaEntry area;
    /**
     * Required by initSubmit; its id and name go to the submit API. It is set only when AreaDialog
     * is confirmed with a non-empty city list. OnlineLoader fills the city text but never sets
     * this field.
     */
    private AreaEntry scity;

    /**
     * Request codes that let onActivityResult tell gallery results from camera results.
     */
    private final static int REQUEST_CODE_GALLERY = 3;
    private final static int REQUEST_CODE_TAKE_PICTURE = 6;

    /**
     * Slot being edited (1 to 3), set by a tile click before the chooser opens. startAddPicture
     * reads it to pick the target ImageView, and the upload callback reads it again when the
     * upload ends to pick the list slot.
     */
    private int mUp_type = 1;//当前编辑的是第几张图片

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_info);
        mGuid = UUIDUtil.randomUUID();

        // These must exist before initView, because the AreaDialog built there reads the province
        // list from mAreaData in its constructor.
        this.mAreaData = new AreaData(this);
        this.mBussinessData = new BussinessData(this);

        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("添加房东信息");

        initView();
    }

    private void initView() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry is the only path that starts OnlineLoader. The status is set to success just
        // below, so the form starts empty and editable.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            public void retry() {
                new OnlineLoader(RentalCouponsInfoActivity.this).execute();
            }
        });
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

        mTrueName = (EditText) findViewByID(R.id.trueName);
        mBanckNum = (EditText) findViewByID(R.id.banckNum);
        // The card number is read back with all spaces removed in submitDataLoader.startAssestApi,
        // so display formatting never reaches the API.
        TextViewUtil.bankCardNumAddSpace(mBanckNum);
        mBack_type = (EditText) findViewByID(R.id.back_type);
        mKaihuzh = (EditText) findViewByID(R.id.kaihuzh);
        mSelectCity = (TextView) findViewByID(R.id.selectCity);
        mSelectCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dereferences mAreaDialog only on click; it is assigned a few lines below, before
                // any click can arrive.
                mAreaDialog.show();
            }
        });

        View mbtn_OK = findViewByID(R.id.btn_OK);
        mbtn_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initSubmit();
            }
        });

        // Built once, so the default indices from the constructor are computed only once. Each
        // show() still creates a fresh dialog view.
        mAreaDialog = new AreaDialog();

        mUploadImg1 = (ImageView) findViewByID(R.id.uploadImg1);
        mUploadImg1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tile stores its slot number and then starts the same chooser flow; the slot
                // decides where the uploaded thumbnail is stored and shown.
                mUp_type = 1;
                submit();
            }
        });

        mUploadImg2 = (ImageView) findViewByID(R.id.uploadImg2);
        mUploadImg2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUp_type = 2;
                submit();
            }
        });

        mUploadImg3 = (ImageView) findViewByID(R.id.uploadImg3);
        mUploadImg3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUp_type = 3;
                submit();
            }
        });
    }

    /*提交房东信息**/
    private void initSubmit() {
        String name = mTrueName.getText().toString();
        String backNum = mBanckNum.getText().toString();
        String backtype = mBack_type.getText().toString();
        String city = mSelectCity.getText().toString();
        String zhaddress = mKaihuzh.getText().toString();

        if (EmptyUtil.isEmpty(name)) {
            ToastUtil.show("姓名不能为空", Toast.LENGTH_SHORT);
        } else if (!CheckInfoUtil.isRealName(name)) {
            ToastUtil.showShort("房东姓名限4个字以内");
        } else if (EmptyUtil.isEmpty(backNum)) {
            ToastUtil.show("银行卡号不能为空", Toast.LENGTH_SHORT);
        } else if (EmptyUtil.isEmpty(backtype)) {
            ToastUtil.show("请输入银行类型", Toast.LENGTH_SHORT);
        } else if (EmptyUtil.isEmpty(scity) || EmptyUtil.isEmpty(city)) {
            ToastUtil.show("请选择城市", Toast.LENGTH_SHORT);
        } else if (EmptyUtil.isEmpty(zhaddress)) {
            ToastUtil.show("支行地址不能为空", Toast.LENGTH_SHORT);
        } else if (m_upload_imgs.size() == 0) {
            ToastUtil.show("至少上传合同照片一张", Toast.LENGTH_SHORT);
        } else {
            new submitDataLoader(this).execute();
        }
    }

    /**
     * One-shot submit request holding the activity weakly. Flow: execute, then load shows a modal
     * dialog, whose onCreate calls startAssestApi, and the results arrive through the onShow
     * callbacks.
     */
    private static class submitDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<RentalCouponsInfoActivity> mActivityRef;

        public submitDataLoader(RentalCouponsInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RentalCouponsInfoActivity>(supportActivity);
        }

        private RentalCouponsInfoActivity getCertificateInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Under the lock, a second call while loading throws, and a call after success returns
         * without doing anything. Each initSubmit creates a new instance, so the guard only
         * matters within one instance.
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
         * Clears the dialog and its view references under the lock, then dismisses outside it.
         * Once mDialog is null, isAvailable returns false. This throws if no load is in progress,
         * so it must run at most once per execute.
         */
        private void notifyLoadEnd(boolean flag) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = flag;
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

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * The API call starts from the dialog's onCreate, so mDialogText and mDialogBtnRetry are
         * set before any progress callback reads them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView view = (TextView) findViewByID(R.id.title);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    submitDataLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    submitDataLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            submitDataLoader.this.startAssestApi();
                        }
                    });

                    submitDataLoader.this.startAssestApi();

                }
            };
            // Back and outside taps cannot close the dialog. Only the cancel button's cancel()
            // fires the listener below, which ends the load as failed.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides the retry button, then reads the form as it is at send time, so a retry sends the
         * current field values. City id and name are set only when scity is non-null, which
         * initSubmit has already checked.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RentalCouponsInfoActivity activity = getCertificateInfoActivity();
            if (activity != null) {
                RentalCouponInfoApi api = new RentalCouponInfoApi(this);
                User mloginUser = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(mloginUser.userId);//当前登录用户的用户id
                api.setBankCard(activity.mBanckNum.getText().toString().replace(" ", ""));//银行卡号
                if (activity.scity != null) {
                    api.setBankCityId(activity.scity.getStrId());//银行所在城市id
                    api.setBankCityName(activity.scity.n);//银行所在城市名称
                }
                api.setBankName(activity.mBack_type.getText().toString());//银行名称
                api.setBranchName(activity.mKaihuzh.getText().toString());//开户支行名称
                api.setGuid(activity.mGuid);//图片集id
                api.setHouseOwner(activity.mTrueName.getText().toString());//银行账户所有人，即房东姓名
                api.execute(this);
            }
        }

        /**
         * True only while the activity is alive and the dialog has not been released by
         * notifyLoadEnd.
         */
        public boolean isAvailable() {
            RentalCouponsInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        /**
         * A percentage is shown only when it is above 0, so at 0% the plain "submitting" text
         * stays.
         */
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercent = progressInfo.getProgressPercentInt();
                if (progressPercent > 0) {
                    textView.setText("正在提交信息..." + progressPercent + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * A network exception keeps the dialog open and shows retry; the load stays in progress,
         * so retry reuses this instance. Otherwise a toast is shown, and an ok response with an
         * entity sets RESULT_OK and finishes the activity. notifyLoadEnd then gets true exactly
         * when exception is null. For example, a non-ok response with no exception shows the
         * failure toast but still records success. If the activity is gone, notifyLoadEnd is not
         * called.
         */
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom saRespFrom) {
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

                RentalCouponsInfoActivity activity = this.getCertificateInfoActivity();
                if (activity != null) {
                    if (apiResponse != null && apiResponse.isOk()) {
                        ApiResponse.Entity<SimpleResult> entry = apiResponse.getEntity();
                        if (entry != null) {
                            Toast.makeText(activity, "提交信息成功！", Toast.LENGTH_LONG).show();
                            Intent mIntent = new Intent();
                            activity.setResult(RESULT_OK, mIntent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "提交信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception != null ? false : true);
                }

            }
        }

    }

    /**
     * Fetches the logged-in user's saved landlord info and fills the form fields and up to three
     * photo tiles. It has no dialog and reports its state through the activity's LoadingLayout.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<RentalCouponInfoEntry> implements Available {

        private WeakReference<RentalCouponsInfoActivity> mActivityRef;

        public OnlineLoader(RentalCouponsInfoActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RentalCouponsInfoActivity>(supportActivity);
        }

        private RentalCouponsInfoActivity getSelectCertificateActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as submitDataLoader.execute, then starts the request directly.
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
            startAssestApi();
        }

        private void notifyLoadEnd(boolean flag) {
            this.getSelectCertificateActivity();
        }

        private void startAssestApi() {
            RentalCouponsInfoActivity activity = this.getSelectCertificateActivity();
            if (activity != null) {
                GetRentalCouponInfoApi api = new GetRentalCouponInfoApi(this);
                User mloginUser = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(mloginUser.userId);
                api.execute(this);
            }
        }

        public boolean isAvailable() {
            RentalCouponsInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * Switches the layout to its loading state while the request runs.
         */
        protected void onShowLoading(ApiResponse<RentalCouponInfoEntry> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            RentalCouponsInfoActivity activity = getSelectCertificateActivity();
            if (activity != null) {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        protected void onShowProgress(ApiResponse<RentalCouponInfoEntry> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
        }

        /**
         * A network error shows a toast and the failed state, which offers retry. Otherwise the
         * fields are filled only when the status code is 0 and a result exists, and the layout
         * ends in the success state either way.
         */
        protected void onShowEnd(ApiResponse<RentalCouponInfoEntry> apiResponse, Exception exception, SocketApiResponse.SARespFrom saRespFrom) {
            if (ExceptionUtil.isNetworkException(exception)) {
                RentalCouponsInfoActivity activity = getSelectCertificateActivity();
                if (activity != null) {
                    ToastUtil.show("网络错误，提示重试", Toast.LENGTH_SHORT);
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } else {

                RentalCouponsInfoActivity activity = getSelectCertificateActivity();
                if (activity != null) {
                    if (apiResponse != null && apiResponse.getStatusCode() == 0 && apiResponse.getEntity().result != null) {
                        RentalCouponInfoEntry entry = apiResponse.getEntity().result;
                        activity.mTrueName.setText(entry.houseOwner);
                        activity.mBanckNum.setText(entry.bankCard);
                        activity.mBack_type.setText(entry.bankName);
                        activity.mKaihuzh.setText(entry.branchName);
                        activity.mSelectCity.setText(entry.bankCityName);

                        // Each of the first three pictures with a non-empty URL makes its tile
                        // visible, shows a placeholder, then loads the image. These URLs are not
                        // added to m_upload_imgs, so submitting still needs an upload in this
                        // session.
                        if (entry.pictureList != null) {
                            if (entry.pictureList.size() > 0 && !EmptyUtil.isEmpty(entry.pictureList.get(0).url)) {
                                activity.mUploadImg1.setVisibility(View.VISIBLE);
                                activity.mUploadImg1.setImageResource(R.drawable.default_loading);
                                ImageLoader.display(entry.pictureList.get(0).url, activity.mUploadImg1, BitmapUtil.ScaleType.INSIDE);
                            }
                            if (entry.pictureList.size() > 1 && !EmptyUtil.isEmpty(entry.pictureList.get(1).url)) {
                                activity.mUploadImg2.setVisibility(View.VISIBLE);
                                activity.mUploadImg2.setImageResource(R.drawable.default_loading);
                                ImageLoader.display(entry.pictureList.get(1).url, activity.mUploadImg2, BitmapUtil.ScaleType.INSIDE);
                            }
                            if (entry.pictureList.size() > 2 && !EmptyUtil.isEmpty(entry.pictureList.get(2).url)) {
                                activity.mUploadImg3.setVisibility(View.VISIBLE);
                                activity.mUploadImg3.setImageResource(R.drawable.default_loading);
                                ImageLoader.display(entry.pictureList.get(2).url, activity.mUploadImg3, BitmapUtil.ScaleType.INSIDE);
                            }
                        }
                    }
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
            }
        }
    }

    /**
     * 图片上传
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements
            Available {

        /**
         * Upload callback for one picture. It holds the activity weakly and an UploadPic with the
         * file path, guid, type and the ImageView that receives the thumbnail.
         */
        public PictureUploadApiCallback(RentalCouponsInfoActivity housePhotoActivity, UploadPic pic) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;
            setFlagShow(7);
        }

        private WeakObject<RentalCouponsInfoActivity> mActivity;
        private UploadPic mPic;

        private RentalCouponsInfoActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Starts the upload: same loading guard as the other loaders, then load() shows the dialog
         * that sends the request.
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
            this.load();
        }

        /**
         * Same shutdown as submitDataLoader.notifyLoadEnd: references are cleared under the lock
         * and the dialog is dismissed afterwards. It throws if called when no upload is in
         * progress.
         */
        private void notifyLoadEnd(boolean flag) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }
                mIsLoadSuccess = flag;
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

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * The request starts from the dialog's onCreate so the weak view references exist before
         * any callback reads them. Back and outside taps cannot close it, and only the cancel
         * button ends the upload as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView textView = (TextView) findViewByID(R.id.title);
                    textView.setText("上传照片");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    PictureUploadApiCallback.this.mDialogText = new WeakReference<TextView>(dialogText);
                    PictureUploadApiCallback.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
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
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry and sends the file with the shared guid, the picture type and the path from
         * mPic. Retry calls this again with the same values.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UploadUserPictureApi api = new UploadUserPictureApi(this);
            api.setGuid(mPic.guid);
            api.setMaxnum(5);
            api.setPictureType(mPic.picType);
            api.setFilePath(mPic.picPath);
            api.execute(this);
        }

        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Each callback reads its view through a weak reference and logs instead of failing when
         * the view is gone.
         */
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception e,
                                      HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercent = progressInfo.getProgressPercentInt();
                if (progressPercent > 0) {
                    textView.setText("正在上传..." + progressPercent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog with retry. Other branches that call notifyLoadEnd
         * return early, so super.onShowEnd runs only after a successful store or on a non-200
         * status. Inside the e != null branch the ternary gives false. In the later branches e is
         * null, so an isError or isExceedMaxnum response still ends with success true.
         */
        protected void onShowEnd(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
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
                RentalCouponsInfoActivity activity = this.getKeywordsSelectorActivity();
                if (activity == null) {
                    return;
                }

                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                    notifyLoadEnd(e != null ? false : true);
                    return;
                }
                if (result == null) {
                    Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                    notifyLoadEnd(e != null ? false : true);
                    return;
                }
                if (result.getStatusCode() == 200) {
                    final Picture picture = result.getEntity();
                    Logx.d(new Logx.DelayMessage() {
                        public String getDelayMessage() {
                            return "" + picture;
                        }
                    });

                    if (picture.isError) {
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(e != null ? false : true);
                        return;
                    } else if (picture.isExceedMaxnum) {
                        Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(e != null ? false : true);
                        return;
                    } else {
                        Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                        // The thumbnail goes to the ImageView captured when the upload started,
                        // while the list slot below uses mUp_type as it is now.
                        ImageLoader.display(picture.thumUrl, mPic.icon, BitmapUtil.ScaleType.INSIDE);

                        //根据类型，将图片的地址保存至列表的对应位置
                        if (activity.mUp_type == 1) {
                            if (activity.m_upload_imgs.size() == 0) {
                                activity.m_upload_imgs.add(picture.thumUrl);
                            } else {
                                activity.m_upload_imgs.set(0, picture.thumUrl);
                            }
                            activity.mUploadImg2.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 2) {
                            if (activity.m_upload_imgs.size() < 2) {
                                activity.m_upload_imgs.add(picture.thumUrl);
                            } else {
                                activity.m_upload_imgs.set(1, picture.thumUrl);
                            }
                            activity.mUploadImg3.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 3) {
                            if (activity.m_upload_imgs.size() < 3) {
                                activity.m_upload_imgs.add(picture.thumUrl);
                            } else {
                                activity.m_upload_imgs.set(2, picture.thumUrl);
                            }
                        }

                        notifyLoadEnd(e != null ? false : true);
                    }
                } else {
                    Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                }
                super.onShowEnd(result, e, from);
            }
        }
    }

    // 上传图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked content URI to a file path by reading the MediaStore DATA column of
        // the first row, then asks for confirmation.
        if (REQUEST_CODE_GALLERY == requestCode) {//图片上传相册请求
            if (RESULT_OK == resultCode) {
                Uri imageFileUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(imageFileUri, filePathColumn, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Logx.d("image uri:" + (picturePath));

                tryAddPicture(picturePath);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {//图片上传照相机请求
            if (RESULT_OK == resultCode) {
                // The camera wrote the image to mFileToTakePicture through EXTRA_OUTPUT, so its
                // path is used instead of the returned intent.
                tryAddPicture(mFileToTakePicture.getPath());
            }
        }
    }

    /*尝试添加图片， 确定对话框*/
    private void tryAddPicture(String Picpath) {
        // The dialog's OK button passes this exact path to startAddPicture.
        PictureDialogUri pdu = new PictureDialogUri("图片上传", "是否上传本图片", Picpath);
        pdu.show();
    }

    /*开始上传图片*/
    private void startAddPicture(String imageFile) {
        Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic pic = new UploadPic();
        pic.guid = mGuid;
        pic.picType = "RENTHOUSEPACT";
        pic.picPath = imageFile;
        if (mUp_type == 1) {
            pic.icon = mUploadImg1;
        } else if (mUp_type == 2) {
            pic.icon = mUploadImg2;
        } else if (mUp_type == 3) {
            pic.icon = mUploadImg3;
        }
        new PictureUploadApiCallback(this, pic).deletePic();
    }

    /**
     * Plain holder of the values one upload needs; PictureUploadApiCallback reads it when the
     * request starts and when it ends.
     */
    private class UploadPic {
        public String guid;
        public String picType;
        public String picPath;
        public ImageView icon;
    }

    /**
     * Creates the camera target file on the background handler and posts the chooser to the UI
     * thread only if a file exists. The string passed is the message for storage being
     * unavailable. A failure is only printed.
     */
    private void submit() {
        this.mHandlerBackground.post(new Runnable() {
            public void run() {
                try {
                    // 在公共临时目录下创建一个图片文件，供拍照上传使用
                    mFileToTakePicture = mData.getPublicTmpDirData().createPublicTmpFile
                            ("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    RentalCouponsInfoActivity.this.mHandlerUi.post(new Runnable() {
                        public void run() {
                            UploadImageDialog dialog = new UploadImageDialog("上传合同");
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Two-option wheel chooser. The OK listener dispatches on the selected text, so the entries in
     * mDataArray must match the literals compared there.
     */
    public class UploadImageDialog {
        String[] mDataArray = {"拍照上传", "相册选择"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private final Context mContext = RentalCouponsInfoActivity.this.getContext();
        String mTitle;

        public UploadImageDialog(String titile) {
            mTitle = titile;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150.0F));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            public void onWheelViewOk(int currentItem, String text) {
                if ("拍照上传".equals(text)) {
                    selectPhotograph();
                }
                if ("相册选择".equals(text)) {
                    selectAlbum();
                }
            }

            public void onWheelViewCancel() {

            }
        };

        /**
         * Copies the array into a new list in the same order for the wheel dialog.
         */
        public List<String> addDataList(String[] mDataArray) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < mDataArray.length; i++) {
                list.add(mDataArray[i]);
            }
            return list;
        }
    }

    /*相册选择**/
    private void selectAlbum() {
        // ACTION_PICK over external images; the result returns through onActivityResult with
        // REQUEST_CODE_GALLERY.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    /*拍照选择**/
    private void selectPhotograph() {
        // Asks the camera app to write the full image to mFileToTakePicture, which submit() has
        // already created.
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    //提示对话框
    private class PictuerDialog {
        protected FreeDialog mDialog;
        private TextView mTitle, mMessage;
        protected View mOkBtn, mCancelBtn;
        private String mTitleStr, mMessageStr;

        public PictuerDialog(String title, String message) {
            this.mTitleStr = title;
            this.mMessageStr = message;
        }

        public void show() {
            mDialog = new FreeDialog(RentalCouponsInfoActivity.this.getContext(), R.layout.dialog_picture_upload) {

                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PictuerDialog.this.initView();
                }
            };
            this.mDialog.setCanceledOnTouchOutside(true);
            this.mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        protected void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);// 标题
            mMessage = (TextView) mDialog.findViewByID(R.id.message);// 内容
            mOkBtn = mDialog.findViewByID(R.id.okBtn);// 确定
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);// 取消

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    startAddPicture(mFileToTakePicture.getPath());
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Replaces the OK listener after super.initView so the given path is uploaded; tryAddPicture
     * uses this subclass for both gallery and camera results.
     */
    private class PictureDialogUri extends PictuerDialog {

        /**
         * Path chosen in onActivityResult, either the gallery file or the camera file.
         */
        private final String filePath;

        public PictureDialogUri(String title, String message, String absolute) {
            super(title, message);
            this.filePath = absolute;
        }

        @Override
        protected void initView() {
            super.initView();
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    startAddPicture(filePath);
                    mDialog.dismiss();
                }
            });
        }
    }

    private AreaDialog mAreaDialog;

    /**
     * Province and city picker with two wheels (the third and fourth are hidden). Scrolling the
     * province wheel reports a province name and rebuilds the city wheel, and OK writes the
     * activity's province and scity.
     */
    public class AreaDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {
        FreeDialog mDialog;
        WheelView mWheelView1;
        WheelView mWheelView2;
        WheelView mWheelView3;
        WheelView mWheelView4;
        List<AreaEntry> mList1 = new ArrayList<AreaEntry>();
        List<AreaEntry> mList2 = new ArrayList<AreaEntry>();
        String defaultPid = "";
        private int index1 = 0;
        private int index2 = 0;
        TextView mDialogTitleText;
        FrameLayout mOkBtn, mCancelBtn;
        Context mContext = getContext();

        /**
         * Preselects the app's current city: finds its province id, loads that province's cities,
         * and records both positions. A missing match leaves the index at 0. For example, if the
         * city is fifth in its province's list, index2 becomes 4.
         */
        public AreaDialog() {
            mList1 = mAreaData.getProvices();
            if (mData.getCitySelectedId() != null) {
                defaultPid = mAreaData.getProvicesId(mData.getCitySelectedId());
                mList2 = mAreaData.getCitysByPid(defaultPid);
                for (int i = 0; i < mList1.size(); i++) {
                    if (defaultPid.equals(mList1.get(i).getStrId())) {
                        index1 = i;
                        break;
                    }
                }
                String cityid = mData.getCitySelectedId();
                for (int i = 0; i < mList2.size(); i++) {
                    if (cityid.equals(mList2.get(i).getStrId())) {
                        index2 = i;
                        break;
                    }
                }
            }
        }

        /**
         * Builds a new dialog on every show. After an earlier confirm, the indices are recomputed
         * from the stored province and city names, overriding the constructor's defaults, before
         * both wheels are built.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_area_select) {

                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    AreaDialog.this.initView();

                    if (province != null) {
                        index1 = mAreaData.getIndex(province.n, mList1);
                    }
                    if (scity != null && province != null) {
                        mList2 = mAreaData.getCitysByPname(province.n);
                        index2 = mAreaData.getIndex(scity.n, mList2);
                    }

                    SimpleDnameWheelView simwheel = new SimpleDnameWheelView(AreaDialog.this.mContext, mAreaData.getNameList(mList1), mWheelView1);
                    simwheel.setOnScrollerWheelViewListener(AreaDialog.this);

                    mWheelView1.setCurrentItem(index1);
                    mAreaDialog.showSimpleWheelView2(mList2);
                }

            };
            this.mDialog.setCanceledOnTouchOutside(true);
            this.mDialog.show();
        }

        /**
         * Replaces mList2 so OK reads the city from the list currently shown. index2 is passed as
         * the starting position on every rebuild, including after a province scroll.
         */
        public void showSimpleWheelView2(List<AreaEntry> list) {
            this.mList2 = list;
            SimpleDnameWheelView simwheel = new SimpleDnameWheelView(mContext, mAreaData.getNameList(mList2), mWheelView2, index2);
            simwheel.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
                @Override
                public void OnScrolled(String value) {

                }
            });
        }


        /**
         * Looks up the dialog's views; it runs inside FreeDialog onCreate, so it must come before
         * the wheels are built in show().
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mWheelView4 = (WheelView) mDialog.findViewByID(R.id.wheelView4);
            mWheelView3.setVisibility(View.GONE);
            mWheelView4.setVisibility(View.GONE);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("区域选择");
            mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the city list is empty, scity keeps its earlier value, and the city
                    // text changes only when scity is non-null.
                    province = mList1.get(mWheelView1.getCurrentItem());
                    if (mList2.size() > 0) {
                        scity = mList2.get(mWheelView2.getCurrentItem());
                    }
                    if (scity != null) {
                        mSelectCity.setText(scity.n);
                    }
                    mDialog.dismiss();
                }
            });
            mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }

        @Override
        public void OnScrolled(String value) {
            // The value is a province name, so cities are looked up by name and the city wheel is
            // rebuilt.
            mAreaDialog.showSimpleWheelView2(mAreaData.getCitysByPname(value));

        }
    }
}
