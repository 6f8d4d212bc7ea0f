/*
 * Lets the user pick future days on a month calendar and submits them as an application for a
 * house model, identified by the intent extras. On creation it shows the calendar and starts
 * HouseResourceServiceInfoLoader. That loader fetches the dates the house already has and marks
 * them as selected; onSelectDate keeps those dates locked. Taps toggle the user's own days, and
 * updateUi shows how many of those days are picked. submit strips the server dates, formats the
 * rest as yyyy-MM-dd and hands them to HouseModelServiceLoader. On success that loader opens the
 * success screen, and its result is handled in onActivityResult.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseModelApi;
import com.quavozo.app.api.impl.HouseResourceService;
import com.quavozo.app.api.impl.SelectHouseResourceServiceApi;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.caldroid.CaldroidFragment;
import com.quavozo.app.widget.caldroid.CaldroidListener;
import com.quavozo.app.widget.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Holds the calendar selection and the server date lists that both loaders read and write through
 * their weak activity reference.
 */
public class CaldroidSampleActivity extends SupportActivity {
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;

    /**
     * Shared app data; used here for the logged-in user and to pass the HouseModel between
     * activities through the intent.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Taken out of the shared store at creation; submit writes the chosen dates into it before the
     * apply request, and it is handed on to the success screen.
     */
    private HouseModel mHouseModel;
    private TextView mDayText;
    private TextView mBottomDayText;
    private String mHouseId;
    private TextView mHouseModelText;
    private String mHouseModelId;
    private String mHouseModelImgId;
    private SupportBar mSupportBar;
    private String mUserId;

    /**
     * Built by submit from the current selection and read by HouseModelServiceLoader as the apply
     * dates; a new array is made on every submit.
     */
    private String[] mApplyDate;

    /**
     * Number of days picked by the user, with server dates excluded; it is 0 until updateUi runs.
     */
    private int mDays;
    /**
     * Scratch list that submit rebuilds on each call from the calendar selection.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    /**
     * Server dates as DateTime values; getNetDate appends to it and does not clear it first.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    /**
     * Server dates as yyyy-MM-dd strings; the loader replaces it with the server list.
     */
    private List<String> mNetDateStringList = new ArrayList<String>();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must contain dayText, bottomDayText, calendar, okBtn and houseModelText,
        // because all of them are looked up below.
        setContentView(R.layout.activity_appley_recommend);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择房模代言的天数");
        // Passing true to getLoginUser is taken as it stands; the id is later sent with the
        // resource-service request.
        mUserId = mData.getUserData().getLoginUser(true).userId;
        // Removes the model from the shared store, so a recreated activity finds nothing there and
        // the field stays null.
        mHouseModel = (HouseModel) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_house_model_info");

        mDayText = (TextView) findViewByID(R.id.dayText);
        // mDays is still 0 here, so both labels start at zero selected days.
        mDayText.setText(Html.fromHtml("已选择<font color='#45B035'>" + mDays + "</font>天"));
        mBottomDayText = (TextView) findViewByID(R.id.bottomDayText);
        mBottomDayText.setText(Html.fromHtml("已选择<font color='#45B035'>" + mDays + "</font>天"));

        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        // 设置日历的样式为主题颜色
        CaldroidFragment.selectedBackgroundDrawable = R.color.color_theme;

        // After recreation the calendar state saved in onSaveInstanceState is restored under the
        // same key; on a fresh start it opens on the current month instead.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so 1 is added; in March, for example, get returns 2
            // and the fragment receives 3.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);

            caldroidFragment.setArguments(args);
        }
        // replace rather than add, so the container holds only this calendar fragment.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            // One formatter per listener; onSelectDate uses it to compare dates as day strings and
            // to parse each day back to its midnight.
            final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");

            @Override
            public void onSelectDate(Date date, View view) {
                // Server dates are put back into the selection on every tap, because submit
                // removes them; the duplicates this creates are removed after the tap is handled.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                boolean isComeOn = false;
                String str = SDF_1.format(date);
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                    String time = mNetDateStringList.get(i);
                    // A tap on a date the server already holds is ignored, so those dates cannot
                    // be unselected or toggled.
                    if (str.equals(time)) return;
                }

                // Any selected entry with the same instant as the tapped date is removed, and
                // isComeOn records that the tap meant deselect.
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    long between = date.getTime() - date1.getTime();
                    if (between == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        isComeOn = true;
                    }

                }
                Date nowdate = new Date();
                Date d;
                try {
                    d = SDF_1.parse(str);

                    // The tapped day is parsed back to its midnight, so the difference is zero or
                    // positive for today and every earlier day. At 10:00, for example, tapping
                    // today gives a difference of ten hours and is rejected, while tapping
                    // tomorrow gives a negative difference and is accepted.
                    long between = nowdate.getTime() - d.getTime();
                    if (between >= 0) {
                        Toast.makeText(CaldroidSampleActivity.this.getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        // A date is only added when this tap did not just remove it, which makes a
                        // tap toggle the selection.
                        if (!isComeOn) {
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // Deduplicates through a HashSet, so the selection loses its order; this also
                // drops the repeats added at the start of this method.
                removeDuplicate1(caldroidFragment.selectedDates);
                caldroidFragment.refreshView();
                // Refreshes the counters after each tap, whether the tap was accepted or rejected.
                updateUi();
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
                if (caldroidFragment.getLeftArrowButton() != null) {
                }
            }

        };

        caldroidFragment.setCaldroidListener(listener);

        View okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // House and model ids come from intent extras and are re-read on each creation, so they
        // survive recreation, unlike mHouseModel.
        mHouseId = getIntent().getStringExtra("house_id");
        mHouseModelId = getIntent().getStringExtra("house_model_id");
        mHouseModelImgId = getIntent().getStringExtra("extra_house_model_info_id");

        mHouseModelText = (TextView) findViewByID(R.id.houseModelText);
        // This checks the id extra and mHouseModel, since the name is read from mHouseModel,
        // which is gone after recreation.
        if (mHouseModelId != null && mHouseModel != null) {
            mHouseModelText.setText("您已选择了" + mHouseModel.modelName + "，为您的房子代言");
        }

        // 得到覆盖的日期
        new HouseResourceServiceInfoLoader(this, mHouseId).execute();

    }

    /**
     * The checks run in order: no dates, then no house id, then model and image ids; only when all
     * pass is the request started.
     */
    public void submit() {

        // Removes the server dates so that only the days the user picked are sent; the calendar
        // then lacks them until the next tap adds them back.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();

        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String format = "yyyy-MM-dd HH:mm:ss.S";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                // Each DateTime's text is parsed with a date-time pattern and then formatted as a
                // plain day. Text that does not fit the pattern raises ParseException, which is
                // printed, and that day is dropped.
                Date date = sdf.parse(checkInTime.toString());
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                String format2 = sdf1.format(date);
                // mSelectedDateList is cleared above, so only the current selection is in it.
                // The dedupe below only removes exact repeats.
                mSelectedDateList.add(format2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        removeDuplicate(mSelectedDateList);
        // mApplyDate is given a new array here, so the null test below cannot pass and only the
        // length test matters.
        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }
        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
        } else if (mHouseId == null) {
            Toast.makeText(getContext(), "房源ID获取失败~", Toast.LENGTH_SHORT).show();
        } else if (mHouseModelId != null && mHouseModelImgId != null) {
            // mHouseModel is only dereferenced in this branch; the check looks at the two ids, not
            // at mHouseModel itself.
            mHouseModel.applyDate = mApplyDate;
            new HouseModelServiceLoader(this, mHouseId).execute();
        } else {
            Toast.makeText(getContext(), "房模信息获取失败，请重试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 移除重复数据
     *
     * @param list
     */
    public void removeDuplicate(List<String> list) {
        // Goes through a HashSet, so equal strings collapse to one and the list order is not kept.
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * The same as removeDuplicate for DateTime lists, relying on DateTime's equals and hashCode.
     */
    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<DateTime>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Recomputes mDays from the calendar selection and writes it to both labels.
     */
    private void updateUi() {
        int day = 0;
        if (mNetDateStringList != null) {
            // Server dates are deduplicated first so that each one is subtracted only once.
            removeDuplicate(mNetDateStringList);
            day = mNetDateStringList.size();
        }
        removeDuplicate1(caldroidFragment.selectedDates);
        // The selection holds the server dates as well as the user's picks, so they are
        // subtracted. With 3 server dates and 2 picked days the selection has 5 entries and mDays
        // is 5 - 3 = 2.
        mDays = caldroidFragment.selectedDates.size() - day;
        mDayText.setText(Html.fromHtml("已选择<font color='#45B035'>" + mDays + "</font>天"));
        mBottomDayText.setText(Html.fromHtml("已选择<font color='#45B035'>" + mDays + "</font>天"));
    }

    /**
     * Called by the resource loader after it stores the server list; the dates are converted to
     * DateTime and shown as selected.
     */
    private void getNetDate() {
        for (int i = 0; i < mNetDateStringList.size(); i++) {
            try {
                Date date;
                // A string that does not parse as yyyy-MM-dd is printed and skipped, so the
                // DateTime list can be shorter than the string list.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(mNetDateStringList.get(i));
                if (date != null) {
                    DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Adding the server dates to the selection is what makes them appear selected;
        // onSelectDate then refuses to toggle them.
        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    /**
     * 保存当前的fragment
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Saved under the key that onCreateSupport restores from when the activity is
            // recreated.
            caldroidFragment.saveStatesToKey(outState,
                    "CALDROID_SAVED_STATE");
        }
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }

    }

    /**
     * an activity could return a result in this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HouseModelServiceLoader starts the success screen with request code 0. When any result
        // code equal to 0 (Activity.RESULT_CANCELED) comes back, this screen reports RESULT_OK
        // with an empty intent and closes.
        if (resultCode == 0) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the request for the house's existing service dates behind a modal dialog, with retry on
     * network errors; it holds the activity only weakly.
     */
    private static class HouseResourceServiceInfoLoader extends
            ApiRequestSocketUiCallback.UiCallback<HouseResourceService> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<CaldroidSampleActivity> mActivityRef;
        private String mHouseId;
        /**
         * Set when a load ends with success or with a cancel, as notifyLoadEnd receives it; once
         * set, execute does nothing.
         */
        private boolean mIsLoadSuccess;
        /**
         * True from execute until notifyLoadEnd; execute and notifyLoadEnd both throw if this flag
         * is not in the state they expect.
         */
        private boolean mIsLoading;

        public HouseResourceServiceInfoLoader(CaldroidSampleActivity supportActivity, String id) {
            // The flag value is passed through as it stands to the callback base class.
            setFlagShow(7);
            mActivityRef = new WeakReference<CaldroidSampleActivity>(supportActivity);
            mHouseId = id;
        }

        private CaldroidSampleActivity getCaldroidSampleActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 执行当前API
         */
        public void execute() {
            // The check and the setting of mIsLoading happen under the same lock, so two execute
            // calls cannot both start a load.
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends a load: the flags are updated and the dialog references are cleared under the lock,
         * and the dialog is dismissed outside it. With mDialog null, isAvailable returns false
         * from then on.
         */
        private void notifyLoadEnd(boolean isSuccessOrCancel) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccessOrCancel;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // The dialog is taken from mDialog; this needs load to have run, which execute
            // ensures.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The dialog builds its views in onCreate and starts the request from there, so the
         * request is first sent only once the dialog is shown.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // 标题
                    ((TextView) findViewByID(R.id.title)).setText("提示");

                    // 文本
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取广告置换信息...");

                    // 按钮
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Weak references, so the callbacks do not keep the dialog's views alive; they
                    // are read again before each use.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel triggers the OnCancelListener below, which ends the load as
                            // not successful.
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
            // Back and outside taps cannot close the dialog, so the cancel button is the only way
            // the user can end it.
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
            // The retry button is hidden while a request is in flight; onShowEnd shows it again on
            // a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CaldroidSampleActivity supportActivity = getCaldroidSampleActivity();
            if (supportActivity != null) {
                // The loader itself is both the API's constructor argument and its callback, so
                // the results come back to the onShow methods below.
                SelectHouseResourceServiceApi api = new SelectHouseResourceServiceApi(this);
                api.setUserId(supportActivity.mUserId);
                api.setHouseId(mHouseId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            CaldroidSampleActivity supportActivity = mActivityRef.get();
            // Returns false once the activity is gone or unavailable, or after notifyLoadEnd has
            // cleared the dialog.
            return (supportActivity != null && supportActivity.isAvailable()) && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<HouseResourceService> response, Exception e, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with retry shown, and mIsLoading stays
            // true, so the user can only retry or cancel.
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
                // 显示完毕
                CaldroidSampleActivity supportActivity = getCaldroidSampleActivity();
                if (supportActivity != null) {
                    if (response != null) {
                        ApiResponse.Entity<HouseResourceService> entity = response.getEntity();
                        if (entity != null) {

                            // The activity's list is replaced by the server list, or by an empty
                            // list when the server sends none.
                            supportActivity.mNetDateStringList = entity.result.modelDates != null
                                    ? entity.result.modelDates : new ArrayList<String>();
                            // Dates are converted and selected only when the list is non-empty.
                            if (supportActivity.mNetDateStringList != null && supportActivity.mNetDateStringList.size() > 0) {
                                supportActivity.getNetDate();
                            }
                            Toast.makeText(supportActivity, "获取成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(supportActivity, "获取失败！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(supportActivity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Any other exception ends the load as not successful; if the activity is
                    // already gone, this step is not reached.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<HouseResourceService> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取房源开通的服务...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<HouseResourceService> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percentage is only shown when it is above zero, so the plain loading text
                // stays until progress starts.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取房源开通的服务..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Sends the apply request with the dates chosen in submit, with the same dialog, retry and
     * state flags as the resource loader.
     */
    private static class HouseModelServiceLoader extends
            ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<CaldroidSampleActivity> mActivityRef;
        private String mHouseId;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        /**
         * The id comes from submit, which only starts this loader once the house id is non-null.
         */
        public HouseModelServiceLoader(CaldroidSampleActivity supportActivity, String id) {
            setFlagShow(7);
            mActivityRef = new WeakReference<CaldroidSampleActivity>(supportActivity);
            mHouseId = id;
        }

        private CaldroidSampleActivity getCaldroidSampleActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 执行当前API
         */
        public void execute() {
            // A second submit after a successful apply returns here without sending again, because
            // mIsLoadSuccess stays set.
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Behaves like the resource loader's notifyLoadEnd: under the lock it updates the flags
         * and clears the dialog references, and then it dismisses the dialog.
         */
        private void notifyLoadEnd(boolean isSuccessOrCancel) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccessOrCancel;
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
         * The request starts from the dialog's onCreate, so the apply call is made only once the
         * dialog is shown.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // 标题
                    ((TextView) findViewByID(R.id.title)).setText("申请房模代言");

                    // 文本
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在申请...");

                    // 按钮
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling runs the listener below, which ends the load as not
                            // successful, so a later submit can try again.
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
            // Hides retry before each attempt, including the first.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CaldroidSampleActivity supportActivity = getCaldroidSampleActivity();
            if (supportActivity != null) {
                HouseModelApi api = new HouseModelApi(this);
                api.setHouseId(mHouseId);
                // Every field is read from the activity at send time, so a retry sends the current
                // mApplyDate and ids.
                api.setUserId(supportActivity.mData.getUserData().getLoginUser(true).userId);
                api.setImgId(supportActivity.mHouseModelImgId);
                api.setModelId(supportActivity.mHouseModelId);
                // mApplyDate holds the yyyy-MM-dd strings that submit built.
                api.setApplyDates(supportActivity.mApplyDate);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            CaldroidSampleActivity supportActivity = mActivityRef.get();
            // Returns false after the load ends, because notifyLoadEnd sets mDialog to null.
            return (supportActivity != null && supportActivity.isAvailable()) && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error leaves the dialog open with retry, and the load is still running.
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
                // 显示完毕
                CaldroidSampleActivity supportActivity = getCaldroidSampleActivity();
                if (supportActivity != null) {
                    // A response that is not OK is not counted as a success, even when it has an
                    // entity.
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<SimpleResult> entity = response.getEntity();
                        if (entity != null) {
                            Toast.makeText(supportActivity, "申请成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(supportActivity, HouseModelSuccessfulActivity.class);
                            // The model is stored under the same key that onCreateSupport reads,
                            // so the success screen can take it out the same way.
                            supportActivity.mData.getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", supportActivity.mHouseModel);
                            // Request code 0; the result comes back through onActivityResult.
                            supportActivity.startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(supportActivity, "申请失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (response != null && response.getStatusCode() == -2017) {
                        Toast.makeText(supportActivity, "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(supportActivity, "申请失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Unless there was an exception, the load ends as a success even when the
                    // apply failed, so a later execute on this loader returns at once.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在申请...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // As in the other loader, the percentage is shown only once it is above zero.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在申请..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
