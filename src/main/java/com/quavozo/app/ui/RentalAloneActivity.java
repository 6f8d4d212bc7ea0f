/*
 * Collects a rental-service application: a start date from year/month/day wheels, a duration of 6
 * to 12 months and up to five contract pictures, then submits it. On each resume IsOpenRental
 * checks whether the user already has the service and, if so, relabels the submit button so
 * initData opens the details screen instead. A slot click stores its number in mUp_type, submit
 * offers camera or gallery, onActivityResult passes the path to a confirm dialog, and
 * PictureUploadApiCallback uploads it under mGuid into m_upload_imgs. OnlineLoader then sends the
 * fields initData copied into mInfo.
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
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.RentalInformationApi;
import com.quavozo.app.api.impl.RentalIsOpenApi;
import com.quavozo.app.api.impl.UploadLogoApi;
import com.quavozo.app.api.impl.entity.PerfectInformationEntity;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Most work is done by inner helper classes that read and write this activity's fields directly.
 * The static ones reach the activity only through a weak reference, so a pending request does not
 * keep a finished screen alive.
 */
public class RentalAloneActivity extends SupportActivity {
    /**
     * onActivityResult tells the gallery result apart from the camera result by this code. Any
     * other request code that comes back with RESULT_OK is handled as the return from the payment
     * screen, which is started with request code 1.
     */
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * Shared application singleton used here for the logged-in user, the public temp directory and
     * the in-memory store that passes mInfo on to the next screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Filled by initData just before OnlineLoader is created, and read field by field in
     * OnlineLoader.startAssestApi, so it must be complete before the loader runs. It is also
     * handed on to the next screen after payment.
     */
    private PerfectInformationEntity mInfo = new PerfectInformationEntity();
    private SupportBar mSupportBar;
    /**
     * Created by submit as the output target for the camera, read back in onActivityResult, and
     * saved in onSaveInstanceState so the path survives if the activity is recreated while the
     * camera app is in front.
     */
    private File mFileToTakePicture;
    /**
     * Its label also serves as state: IsOpenRental changes it to "查看详情", and initData compares
     * against that exact text to choose between opening details and submitting.
     */
    private TextView btn_submit;
    /**
     * Optional intent extras; initData copies them into mInfo only when non-empty. Id also decides
     * in onActivityResult whether the payment result goes back to the caller or on to the success
     * screen.
     */
    private String houseID;

    /**
     * Created once in onCreateSupport; each show() builds a fresh dialog, so the wheels start from
     * whatever text mStartDate holds at that moment.
     */
    private HouseDateWheelViewDialog mHouseDateWheelViewDialog;
    private DateTypeDialog mDateTypeDialog;

    /**
     * Holds the chosen date as year-month-day text written by HouseDateWheelViewDialog without
     * zero padding, for example month 3 and day 5 appear as "-3-5". initData, setBuTieValue and
     * the date wheel all parse this text back.
     */
    private TextView mStartDate;
    /**
     * Holds a duration label such as "6个月"; setBuTieValue and initData turn it into a number by
     * removing the "个月" suffix, so "6个月" becomes 6.
     */
    private TextView mDateTime;
    private TextView m_buTie;

    private TextView mInformation;

    private View mStartDateLayout;
    private View dateTimeLayout;

    private ImageView mUploadImg1;
    private ImageView mUploadImg2;
    private ImageView mUploadImg3;
    private ImageView mUploadImg4;
    private ImageView mUploadImg5;


    /**
     * Generated on every creation, including recreation after a saved state, because it is not put
     * in the bundle. The same value is sent with every picture upload and with the final
     * submission.
     */
    private String mGuid;
    /**
     * Uploaded picture URLs indexed by slot minus one; initData refuses to submit while the list
     * is empty.
     */
    private List<String> m_upload_imgs = new ArrayList<>();
    /**
     * Slot number from 1 to 5, set by the slot click before submit runs; startAddPicture uses it
     * to pick the target ImageView and the upload callback uses it to pick the list index and the
     * next slot to reveal. It starts at 1.
     */
    private int mUp_type = 1;
    private String Id;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_information);
        if (savedInstanceState != null) {
            String takePicturePath = savedInstanceState.getString("file_to_take_picture");
            if (takePicturePath != null) {
                mFileToTakePicture = new File(takePicturePath);
            }
        }

        Id = getIntent().getStringExtra("extra_buy_service_demand_id");
        houseID = getIntent().getStringExtra("extra_buy_service_house_id");
        mGuid = UUIDUtil.randomUUID();
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("租房保");
        btn_submit = (TextView) findViewByID(R.id.btn_submit);
        mStartDate = (TextView) findViewByID(R.id.endDate);
        mDateTime = (TextView) findViewByID(R.id.dateTime);
        mStartDateLayout = findViewByID(R.id.startDateLayout);
        dateTimeLayout = findViewByID(R.id.dateTimeLayout);
        mInformation = (TextView) findViewByID(R.id.information);

        // The dialog writes its confirmed date straight into mStartDate and recomputes the amount
        // text.
        mHouseDateWheelViewDialog = new HouseDateWheelViewDialog(this, mStartDate, "房屋生效时间");
        mStartDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHouseDateWheelViewDialog != null) {
                    mHouseDateWheelViewDialog.show();
                }
            }
        });

        mDateTypeDialog = new DateTypeDialog();
        dateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDateTypeDialog != null) {
                    mDateTypeDialog.show();
                }
            }
        });

        // The submit button runs initData, which validates and sends the application; the method
        // named submit belongs to the picture slots.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

        mUploadImg1 = (ImageView) findViewByID(R.id.uploadImg1);
        mUploadImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each slot stores its own number before calling submit, because the number is
                // only read later, when the picked image is uploaded; a slot tapped during an
                // upload overwrites it.
                mUp_type = 1;
                submit();
            }

        });
        mUploadImg2 = (ImageView) findViewByID(R.id.uploadImg2);
        mUploadImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUp_type = 2;
                submit();
            }
        });
        mUploadImg3 = (ImageView) findViewByID(R.id.uploadImg3);
        mUploadImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUp_type = 3;
                submit();
            }
        });

        mUploadImg4 = (ImageView) findViewByID(R.id.uploadImg4);
        mUploadImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUp_type = 4;
                submit();
            }
        });
        mUploadImg5 = (ImageView) findViewByID(R.id.uploadImg5);
        mUploadImg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUp_type = 5;
                submit();
            }
        });

        TextView mAgreement = (TextView) findViewByID(R.id.agreement);
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadWebViewActivity.open(RentalAloneActivity.this.getContext(), Host.getPHPAddress() + "mhtml/zfb.html?v=2", "租房保协议");
            }
        });
        // Html.fromHtml only styles the agreement title as a link; the click is handled by the
        // listener set on the whole TextView, which opens the agreement page in
        // LoadWebViewActivity.
        mAgreement.setText(Html.fromHtml("提交保证金申请租房保服务意味着您已经阅读并同意<a href=\"#\">《租房保服务协议》</a>"));
        ImageView flagImage = (ImageView) findViewByID(R.id.openSecurity);
        flagImage.setVisibility(View.GONE);
        m_buTie = (TextView) findViewByID(R.id.m_buTie);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFileToTakePicture != null) {
            outState.putString("file_to_take_picture", mFileToTakePicture.getPath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查当前账户是否已开通租房保
        User loginUser = mData.getUserData().getLoginUser(false);
        if (!EmptyUtil.isEmpty(loginUser)) {
            new IsOpenRental(this).execute();
        }
    }

    /**
     * Socket API callback that asks whether the logged-in user already has the service. execute
     * guards against overlapping runs, startAssestApi sends the request only while the activity is
     * still referenced, and onShowEnd updates the screen.
     */
    private static class IsOpenRental extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private WeakReference<RentalAloneActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public IsOpenRental(RentalAloneActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private RentalAloneActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws when a run is still in progress on this instance and returns without work after a
         * successful run; otherwise marks loading and sends the request.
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
         * Records the outcome and clears the loading flag; it throws when no run is in progress,
         * so it must be called once per execute.
         */
        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;
            }

            getPerfectInformationActivity();
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            RentalAloneActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                RentalIsOpenApi api = new RentalIsOpenApi(IsOpenRental.this);
                // The user id is read at send time from the current login rather than captured
                // when the callback was built.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.execute(IsOpenRental.this);
            }
        }

        @Override
        public boolean isAvailable() {
            RentalAloneActivity activity = mActivityRef.get();
            return (activity != null) && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e,
                                     SocketApiResponse.SARespFrom fromCache) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo progressInfo,
                                      Exception e, SocketApiResponse.SARespFrom fromCache) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e,
                                 SocketApiResponse.SARespFrom fromCache) {
            RentalAloneActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                if (ExceptionUtil.isNetworkException(e)) {
                    Toast.makeText(activity, "网络错误解决问题后点击重试", Toast.LENGTH_SHORT).show();
                } else {
                    if (response != null) {
                        if (response.getStatusCode() != 0) {
                            if (response.getStatusCode() == -3039) {
                                // Changing the button label is what switches initData from
                                // submitting to opening ServiceForRentalActivity.
                                activity.mInformation.setText("您已开通租房保服务");
                                activity.btn_submit.setText("查看详情");
                            } else {
                                Toast.makeText(activity, "数据处理异常！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(e == null ? true : false);
                }
            }
        }

    }


    /**
     * Creates the temp jpg by posting to mHandlerBackground, then posts back through mHandlerUi to
     * show the camera-or-gallery choice. If creation throws, the field keeps whatever it held
     * before, so the dialog is skipped only when no file was ever created.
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
                            UploadImageDialog dialog = new UploadImageDialog("上传合同");
                            dialog.show();
                        }
                    });

                }
            }
        });
    }

    /**
     * 相册选择
     */
    private void selectAlbum() {
        // Picks one image from external media; the result arrives in onActivityResult under
        // REQUEST_CODE_GALLERY.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
        intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    /**
     * 拍照上传
     */
    private void selectPhotograph() {
        // EXTRA_OUTPUT makes the camera write the photo into mFileToTakePicture, so
        // onActivityResult reads the path from that field and ignores the returned intent.
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Copies the array into a new list in the same order; an empty array gives an empty list.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Wheel-style chooser between taking a photo and picking from the album. The choice is matched
     * by its display text, so the strings in mDataArray and in the listener must stay identical.
     */
    public class UploadImageDialog {
        String mTitle;
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String[] mDataArray = new String[]{"拍照上传",
                "相册选择"};

        /**
         * Uses the activity context from getContext and starts the wheel at item 0, which is the
         * photo option.
         */
        public UploadImageDialog(String text) {
            mContext = getContext();
            mTitle = text;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArray), 0, DimenUtil.dp2px(150));
        }

        private void show() {
            // The listener and title are set after show; the wheel dialog is expected to be
            // created by then.
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // Text that matches neither option does nothing, leaving the temp file unused.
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
    }

    /**
     * Date picker with year, month and day wheels backed by string lists. Changing year or month
     * rebuilds the day list for that month, and OK writes the picked date into mTextView only when
     * it is not before today.
     */
    private class HouseDateWheelViewDialog {
        private Context mContext;
        private FreeDialog mHouseMoreDialog;
        private WheelView mYearWheelView;
        private WheelView mMonthWheelView;
        private WheelView mDayWheelView;

        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;

        /**
         * Indices into yearList, monthList and dayList for the current selection; the day wheel's
         * own current item is read at OK time instead of mCurDay.
         */
        private int mCurYear = 0;
        private int mCurMonth = 0;
        private int mCurDay = 0;

        private TextView mTextView;
        private List<String> yearList = new ArrayList<>();
        private List<String> monthList = new ArrayList<>();
        private List<String> dayList = new ArrayList<>();
        private String mTitle;

        /**
         * Linear search by string equality that falls back to index 0 when nothing matches, so a
         * year outside the list, such as one after the last entry, selects the first year.
         */
        private int getIndex(List list, String value) {
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if (value.equals(list.get(i))) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        public HouseDateWheelViewDialog(Context context, TextView textView, String title) {
            this.mContext = context;
            this.mTextView = textView;
            this.mTitle = title;
            // Builds 36 year entries starting at 2015, the last being 2050.
            int year = 2015;
            for (int i = year; i < (year + 36); i++) {
                yearList.add("" + i);
            }

            // Months are "1" to "12" without leading zeros, which is why lookups convert text to
            // an int and back before searching.
            for (int i = 1; i < 13; i++) {
                monthList.add(i + "");
            }
        }

        private void show() {
            // Builds a new dialog on each show, so the wheels reinitialise from the current text
            // every time.
            initDialog();
        }

        private void initDialog() {
            // View lookup is done in the dialog's onCreate because the layout exists only once the
            // dialog is being created.
            mHouseMoreDialog = new FreeDialog(mContext, R.layout.dialog_pre_rent_date) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mHouseMoreDialog.setCanceledOnTouchOutside(true);
            mHouseMoreDialog.show();
        }

        private void initView() {
            mDialogTitleText = (TextView) mHouseMoreDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText(mTitle);
            initWheelViewData();

            mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHouseMoreDialog.dismiss();
                }
            });

            mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                // Dismisses first, then validates; a rejected date only shows a toast and leaves
                // the earlier text in place.
                @Override
                public void onClick(View view) {
                    mHouseMoreDialog.dismiss();
                    Date curDate = new Date(System.currentTimeMillis());
                    // Joins the three wheel values with dashes; the day comes from dayList as last
                    // rebuilt, so it always exists in the chosen month.
                    String mCurrItem = yearList.get(mYearWheelView.getCurrentItem()) + "-" + monthList.get(mMonthWheelView.getCurrentItem()) + "-" + dayList.get(mDayWheelView.getCurrentItem());
                    Date eDate = DateUtil.strFormatDate(mCurrItem, false);
                    // A difference of zero or more accepts today as well as later days; a negative
                    // difference means the pick is in the past.
                    int days = DateUtil.daysBetween(DateUtil.format(curDate), DateUtil.format(eDate));
                    if (days >= 0) {
                        mTextView.setText(mCurrItem);
                        setBuTieValue();
                    } else {
                        Toast.makeText(getContext(), "只能选择当前和之后的日期", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Preselects the wheels from mStartDate, or from today formatted as yyyy-MM-dd when it is
         * empty. Parsing the month and day to int removes zero padding, so "03" becomes 3 and then
         * "3", found at month index 2.
         */
        private void initWheelViewData() {
            mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
            mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
            mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

            String text_n = mStartDate.getText().toString();
            if (EmptyUtil.isEmpty(text_n)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                text_n = formatter.format(curDate);
            }
            String[] parts = text_n.split("-");

            mCurYear = getIndex(yearList, parts[0]);
            mCurMonth = getIndex(monthList, Integer.parseInt(parts[1]) + "");
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before year and month so the lenient Calendar cannot roll over;
            // with day 31 still set, switching to February would otherwise move into March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
            // The last day of the chosen month, for example 29 for February in a leap year, sizes
            // the day list.
            int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            dayList = new ArrayList<>();
            for (int i = 1; i < (dayOfMonth + 1); i++) {
                dayList.add("" + i);
            }

            mCurDay = getIndex(dayList, Integer.parseInt(parts[2]) + "");

            // Each SimpleDnameWheelView is built for its effect on the given WheelView; the local
            // variable is just reused. Only the year and month wheels get scroll listeners, since
            // only they change the number of days.
            SimpleDnameWheelView wheelView = new SimpleDnameWheelView(mContext, yearList,
                    mYearWheelView, mCurYear);
            wheelView.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

                @Override
                public void OnScrolled(String msg) {
                    mCurYear = getIndex(yearList, msg);
                    updateDatys();
                }
            });

            wheelView = new SimpleDnameWheelView(mContext, monthList, mMonthWheelView, mCurMonth);
            wheelView.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {

                @Override
                public void OnScrolled(String msg) {
                    mCurMonth = getIndex(monthList, msg);
                    updateDatys();
                }
            });

            wheelView = new SimpleDnameWheelView(mContext, dayList, mDayWheelView, mCurDay);
        }

        private void updateDatys() {
            // Recomputes the day list from the stored year and month indices using the same
            // day-1-first steps as initWheelViewData.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, Integer.parseInt(yearList.get(mCurYear)));
            calendar.set(Calendar.MONTH, Integer.parseInt(monthList.get(mCurMonth)) - 1);
            int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            dayList = new ArrayList<>();
            for (int i = 1; i < (dayOfMonth + 1); i++) {
                dayList.add("" + i);
            }
            // The day wheel is rebound to the new list at the day picked so far, kept within the
            // new month.
            mCurDay = Math.min(mDayWheelView.getCurrentItem(), dayList.size() - 1);
            // For example, index 30 (day 31) moved into a 30-day month becomes min(30, 29) = 29,
            // which is day 30; a new SimpleDnameWheelView rebinds the day wheel to the new list.
            SimpleDnameWheelView wheelView = new SimpleDnameWheelView(mContext, dayList, mDayWheelView, mCurDay);
        }
    }

    /**
     * Returns without change until both a start date and a duration are chosen. It adds the month
     * count to the start date, counts the days between the two with DateUtil, subtracts one and
     * shows that many yuan; if daysBetween gives 184, the text shows 183元.
     */
    private void setBuTieValue() {
        String text_n = mStartDate.getText().toString();
        String dateTime = mDateTime.getText().toString();
        if (EmptyUtil.isEmpty(text_n) || EmptyUtil.isEmpty(dateTime)) {
            return;
        }
        Date sDate = DateUtil.strFormatDate(text_n, false);
        // Text other than a number followed by "个月" makes parseInt throw NumberFormatException.
        Date etDate = DateUtil.add(sDate, Calendar.MONTH, Integer.parseInt(dateTime.replace("个月", "")));
        int days = DateUtil.daysBetween(DateUtil.format(sDate), DateUtil.format(etDate));
        days = days - 1;
        m_buTie.setText("可获得租房红包补贴" + (1 * days) + "元");
    }

    /**
     * Wheel chooser for the duration; the seven labels run from 6 to 12 months and start at item
     * 0.
     */
    private class DateTypeDialog {
        private final String[] mDataArr = new String[]{"6个月", "7个月",
                "8个月", "9个月", "10个月", "11个月", "12个月"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public DateTypeDialog() {
            final List<String> nList = addDataList(mDataArr);
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(RentalAloneActivity.this,
                    nList, 0, DimenUtil.dp2px(150));
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择租房时长");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // Takes the label by index from mDataArr rather than using the returned content,
                // so the list and the array must keep the same order.
                mDateTime.setText(mDataArr[currentItem]);
                setBuTieValue();
            }

            @Override
            public void onWheelViewCancel() {
            }

        };

    }

    /**
     * Does nothing without a logged-in user. With the details label it opens
     * ServiceForRentalActivity and finishes; otherwise it checks in order the date, the duration,
     * that the date is not before today and that at least one picture exists, then fills mInfo and
     * starts OnlineLoader.
     */
    private void initData() {
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {

            if ("查看详情".equals(btn_submit.getText().toString())) {
                Intent intent = new Intent(RentalAloneActivity.this, ServiceForRentalActivity.class);
                startActivity(intent);
                finish();
            } else {
                String startDate = mStartDate.getText().toString();
                String deposit = mDateTime.getText().toString();
                if (EmptyUtil.isEmpty(startDate)) {
                    Toast.makeText(getContext(), "未选择租房到期时间", Toast.LENGTH_LONG).show();
                    return;
                } else if (EmptyUtil.isEmpty(deposit)) {
                    Toast.makeText(getContext(), "未选择租房时长", Toast.LENGTH_LONG).show();
                    return;
                }

                // Both today and the chosen text are parsed with the same pattern, so both are
                // midnight values; numeric parsing accepts unpadded parts such as "-3-5". A
                // positive difference means the choice is before today, while today itself passes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date();
                String daystr = sdf.format(curDate);

                Date date1 = null;
                try {
                    date1 = sdf.parse(daystr);//今日
                    Date date2 = sdf.parse(startDate);//选中
                    long deltaInDays = (date1.getTime() - date2.getTime());
                    if (deltaInDays > 0) {
                        Toast.makeText(getContext(), "只能选择今日之后的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (m_upload_imgs.size() == 0) {
                    Toast.makeText(getContext(), "租房合同没有上传", Toast.LENGTH_LONG).show();
                    return;
                }
                // deposit and payMoney are fixed strings here; the 2000 matches the int passed to
                // PaymentActivity in OnlineLoader.
                mInfo.monthNum = Integer.parseInt(deposit.replace("个月", ""));
                mInfo.startDate = startDate;
                mInfo.mobile = mData.getUserData().getLoginUser(false).mobile;
                mInfo.deposit = "0";
                mInfo.payMoney = "2000";
                mInfo.userId = mData.getUserData().getLoginUser(false).userId;
                mInfo.guid = mGuid;
                // The ids are set only when present, so mInfo keeps null for them otherwise.
                if (!EmptyUtil.isEmpty(houseID)) {
                    mInfo.houseId = houseID;
                }
                if (!EmptyUtil.isEmpty(Id)) {
                    mInfo.demandId = Id;
                }
                new OnlineLoader(RentalAloneActivity.this).execute();

            }
        }
    }

    /**
     * Sends the filled mInfo over the socket API behind a modal dialog. The request starts from
     * the dialog's onCreate, a network error shows a retry button that sends again, and any other
     * end closes the dialog through notifyLoadEnd.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {
        private WeakReference<RentalAloneActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnlineLoader(RentalAloneActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
        }

        private RentalAloneActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as IsOpenRental.execute: throws while a run is active and returns after
         * success; initData always creates a new loader, so each tap starts fresh.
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
         * Clears the dialog references under the lock and dismisses outside it. With mDialog null,
         * isAvailable returns false from then on.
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
         * startAssestApi is called at the end of onCreate because it needs mDialogBtnRetry, which
         * is only assigned there. The back key cannot close the dialog; the cancel button calls
         * cancel, which triggers the cancel listener and ends the run as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
            // Hides retry before every attempt so it reappears only after a new network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RentalAloneActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                RentalInformationApi api = new RentalInformationApi(OnlineLoader.this);
                api.setDeposit(activity.mInfo.deposit);
                api.setGuid(activity.mInfo.guid);
                api.setMobile(activity.mInfo.mobile);
                api.setStartDate(activity.mInfo.startDate);
                api.setMonthNum(activity.mInfo.monthNum);
                // Fields come from mInfo as filled by initData, while the user id and name are
                // read again from the current login.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(activity.mInfo.houseId);
                api.setDemandId(activity.mInfo.demandId);
                api.setPayMoney(activity.mInfo.payMoney);
                String name = activity.mData.getUserData().getLoginUser(false).realName;
                // An empty real name falls back to the user name.
                if (EmptyUtil.isEmpty(name)) {
                    name = activity.mData.getUserData().getLoginUser(false).userName;
                }
                api.setUserName(name);
                api.execute(OnlineLoader.this);
            }
        }

        @Override
        public boolean isAvailable() {
            RentalAloneActivity activity = mActivityRef.get();
            // Also requires the dialog, so after notifyLoadEnd the callback reports itself
            // unavailable.
            return (activity != null) && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception e,
                                     SocketApiResponse.SARespFrom fromCache) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo progressInfo,
                                      Exception e, SocketApiResponse.SARespFrom fromCache) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A progress of 0 keeps the plain loading text.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e,
                                 SocketApiResponse.SARespFrom fromCache) {
            if ((ExceptionUtil.isNetworkException(e))) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                RentalAloneActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            String orderNo = response.getEntity().result.orderNo;
                            if (EmptyUtil.isEmpty(orderNo)) {
                                Intent intent = new Intent(activity, SecuritySuccessfulActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", orderNo);
                                intent.putExtra("extra_payment_price_info", "租房保保证金");
                                intent.putExtra("extra_payment_price_num", 2000);
                                // Request code 1 matches none of the picture codes, so
                                // onActivityResult treats its OK result as a completed payment.
                                activity.startActivityForResult(intent, 1);
                            }
                        } else {
                            if (response.getStatusCode() == -3039) {
                                Intent intent = new Intent(activity, ServiceForRentalActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, "数据处理异常！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(e == null);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_GALLERY == requestCode) {
            if (RESULT_OK == resultCode) {
                Uri selectedImage = data.getData();
                // Resolves the content URI to a file path through the MediaStore DATA column; a
                // null cursor, an empty result or a missing column ends quietly without upload,
                // and the cursor is closed in every case.
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumns, null, null, null);
                if (cursor == null) {
                    return;
                }
                String picturePath = null;
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
                if (picturePath == null) {
                    return;
                }

                Logx.d("image uri:" + picturePath);

                tryAddPicture(picturePath);
            }
        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {
            if (RESULT_OK == resultCode) {
                // The camera wrote into mFileToTakePicture, which after a recreation was restored
                // in onCreateSupport.
                tryAddPicture(mFileToTakePicture.getPath());
            }

        } else if (resultCode == RESULT_OK) {
            if (!EmptyUtil.isEmpty(Id)) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);
                finish();
            } else {
                Intent intent = new Intent(this, SecuritySuccessfulActivity.class);
                mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Asks for confirmation first; PictureDialogUri makes OK upload the given path rather than the
     * camera file.
     */
    private void tryAddPicture(String filePath) {
        PictuerDialog dialog = new PictureDialogUri("图片上传", "是否上传本图片", filePath);
        dialog.show();
    }

    /**
     * Builds the upload description from mGuid, the fixed picture type and the ImageView chosen by
     * mUp_type, then starts the upload; the method named deletePic is what starts it.
     */
    private void startAddPicture(String imageFile) {
        Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();

        UploadPic pic = new UploadPic();
        pic.guid = mGuid;
        pic.picType = "RENTHOUSECONTRACT";
        pic.picPath = imageFile;
        if (mUp_type == 1) {
            pic.icon = mUploadImg1;
        } else if (mUp_type == 2) {
            pic.icon = mUploadImg2;
        } else if (mUp_type == 3) {
            pic.icon = mUploadImg3;
        } else if (mUp_type == 4) {
            pic.icon = mUploadImg4;
        } else if (mUp_type == 5) {
            pic.icon = mUploadImg5;
        }
        new PictureUploadApiCallback(RentalAloneActivity.this, pic).deletePic();
    }

    /**
     * Confirm dialog whose default OK uploads the camera file; it builds a new FreeDialog on each
     * show and wires its views in initView from the dialog's onCreate.
     */
    private class PictuerDialog {
        protected FreeDialog mDialog;

        private String mTitleStr;

        private String mMessageStr;

        private TextView mTitle;

        private TextView mMessage;

        protected View mOkBtn;

        protected View mCancelBtn;


        public PictuerDialog(String titleStr, String messageStr) {
            mTitleStr = titleStr;
            mMessageStr = messageStr;
        }

        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    RentalAloneActivity.PictuerDialog.this.initView();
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
                public void onClick(View view) {
                    startAddPicture(mFileToTakePicture.getPath());
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reuses the base dialog but replaces the OK listener after super.initView, since a View holds
     * one click listener and the later one wins.
     */
    private class PictureDialogUri extends PictuerDialog {


        private final String filePath;

        public PictureDialogUri(String titleStr, String messageStr, String filePath) {
            super(titleStr, messageStr);
            this.filePath = filePath;
        }

        @Override
        protected void initView() {
            super.initView();
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAddPicture(filePath);
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * HTTP callback that uploads one picture behind a modal dialog with retry, following the same
     * start, end and availability rules as OnlineLoader, and on success shows the picture in its
     * slot and records the URL.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture>
            implements Available {
        private WeakObject<RentalAloneActivity> mActivity;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private UploadPic mPic;

        public PictureUploadApiCallback(RentalAloneActivity housePhotoActivity, UploadPic pic) {
            mActivity = WeakObject.create(housePhotoActivity);
            mPic = pic;
            setFlagShow(7);
        }

        private RentalAloneActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Starts the upload with the same guard as the other loaders: throws while active, returns
         * after success.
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
            // The upload starts at the end of the dialog's onCreate, after the retry reference is
            // set, which startLoadCityArea needs.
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
                        public void onClick(View view) {
                            cancel();
                        }

                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Sends the file with the shared guid and the picture type; the max of 5 matches the five
         * slots on the screen.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UploadLogoApi api = new UploadLogoApi(PictureUploadApiCallback.this);
            api.setGuid(mPic.guid);
            api.setMaxnum(5);
            api.setPictureType(mPic.picType);
            api.setFilePath(mPic.picPath);
            api.execute(PictureUploadApiCallback.this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return (activity != null) && activity.isAvailable() && (mDialog != null);
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> apiResponse, Exception e,
                                     HttpApiResponse.HARespFrom fromCache) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> apiResponse, ProgressInfo progressInfo, Exception e,
                                      HttpApiResponse.HARespFrom fromCache) {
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

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> response, Exception e,
                                 HttpApiResponse.HARespFrom fromCache) {
            if ((ExceptionUtil.isNetworkException(e))) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                RentalAloneActivity activity = getKeywordsSelectorActivity();
                if (activity != null) {
                    if (e != null) {
                        e.printStackTrace();
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(e == null ? true : false);
                        return;
                    } else if (response == null) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(e == null ? true : false);
                        return;
                    } else if (response.getStatusCode() == 200) {
                        final Picture picture = response.getEntity();
                        Logx.d(new Logx.DelayMessage() {
                            @Override
                            public String getDelayMessage() {
                                return "" + picture;
                            }
                        });
                        if (picture.isError) {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(e == null ? true : false);
                            return;
                        }
                        if (picture.isExceedMaxnum) {
                            Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(e == null ? true : false);
                            return;
                        }
                        Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                        // Shows the uploaded image from its URL in the slot's ImageView.
                        ImageLoader.display(picture.url, mPic.icon, BitmapUtil.ScaleType.INSIDE);

                        // The slot number selects the list index: the URL is appended while the
                        // list is shorter than the slot, otherwise it replaces that index. Slot 3
                        // with two URLs stored appends at index 2, and slot 3 again replaces index
                        // 2. Each success makes the next slot view visible.
                        if (activity.mUp_type == 1) {
                            //第一张图片
                            if (activity.m_upload_imgs.size() == 0) {
                                activity.m_upload_imgs.add(picture.url);
                            } else {
                                activity.m_upload_imgs.set(0, picture.url);
                            }
                            activity.mUploadImg2.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 2) {
                            if (activity.m_upload_imgs.size() < 2) {
                                activity.m_upload_imgs.add(picture.url);
                            } else {
                                activity.m_upload_imgs.set(1, picture.url);
                            }
                            activity.mUploadImg3.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 3) {
                            if (activity.m_upload_imgs.size() < 3) {
                                activity.m_upload_imgs.add(picture.url);
                            } else {
                                activity.m_upload_imgs.set(2, picture.url);
                            }
                            activity.mUploadImg4.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 4) {
                            if (activity.m_upload_imgs.size() < 4) {
                                activity.m_upload_imgs.add(picture.url);
                            } else {
                                activity.m_upload_imgs.set(3, picture.url);
                            }
                            activity.mUploadImg5.setVisibility(View.VISIBLE);
                        } else if (activity.mUp_type == 5) {
                            if (activity.m_upload_imgs.size() < 5) {
                                activity.m_upload_imgs.add(picture.url);
                            } else {
                                activity.m_upload_imgs.set(4, picture.url);
                            }
                        }
                        notifyLoadEnd(e == null ? true : false);
                    } else {
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                    }
                    // Reached for every non-network outcome that does not return early, after the
                    // run has been ended where the branch called notifyLoadEnd.
                    super.onShowEnd(response, e, fromCache);
                }
            }
        }
    }

    /**
     * Plain holder for one upload: the shared guid, the type string, the local file path and the
     * ImageView that receives the result.
     */
    private class UploadPic {
        /**
         * 上传图片的标识
         */
        public String guid;
        /**
         * 上传照片类型
         */
        public String picType;
        /**
         * 上传图片的路径
         */
        public String picPath;
        public ImageView icon;
    }
}
