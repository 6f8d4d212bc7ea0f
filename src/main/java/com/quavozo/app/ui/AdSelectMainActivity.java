/*
 * Lets the user pick a home-page ad position and then the days to buy it for, and hands the chosen
 * days back to the calling screen. Opening the screen goes straight to the position wheel.
 * Confirming a position requests that position's already-sold dates through HouseAdDetailLoader,
 * and parseDateLocked then builds a fresh calendar. Sold dates are kept in the calendar's
 * selectedDates next to the user's picks so they show as marked, which is why they are subtracted
 * again in updateUi and submit. On submit, each picked day becomes a HouseAdDetail stored in
 * mCurrentAdsData, and the screen closes with RESULT_OK.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseAdDetailApi;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.caldroid.CaldroidFragment;
import com.quavozo.app.widget.caldroid.CaldroidListener;
import com.quavozo.app.widget.caldroid.CalendarHelper;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import hirondelle.date4j.DateTime;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.ExceptionUtil;

public class AdSelectMainActivity extends SupportActivity {
    /**
     * Replaced by a new instance each time sold dates arrive. Its selectedDates mixes sold dates
     * with the user's picks.
     */
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private View mLoadingView;

    private TextView mDayText;// 天数
    private TextView mDateText;// 时间段

    private TextView mAdMoneyText;     // 广告费
    private TextView mVipDayText;// vip剩余天数

    private AdSelectPositionDialog mAdSelectPositionDialog;

    /**
     * Rebuilt by submit from the user's picks only, as yyyy-MM-dd strings.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<>();    // 选中日期字符串集合
    /**
     * Sold dates as DateTime values, built by getNetDate from mNetDateStringList.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();    // 网络获取的DateTime集合
    private List<String> mNetDateStringList = new ArrayList<String>();  // 网络获取的date集合
    private String[] mApplyDate;// 选中日期
    private Integer mServerDay = 0;    // 网络获取的天数
    /**
     * Free VIP ad days passed in by the caller; defaults to 0 when the extra is absent.
     */
    private Integer mVipDay;// VIP赠送广告天数

    private int mDays;

    /**
     * Map received from the caller through temporary memory data; submit writes the new ads into
     * it under key "0".
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;
    /**
     * Chosen position from 1 to 10, or null until the wheel is confirmed; submit refuses to finish
     * while it is null.
     */
    private Integer mAdsIndex;

    /**
     * Parses and formats in the device's default time zone, so a parsed date is local midnight of
     * that day.
     */
    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_main);

        mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("首页广告购买");
        mLoadingView = findViewByID(R.id.loading);

        // The object is taken out of temporary storage, so it can be read only once per intent.
        mCurrentAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);

        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);

        // 广告位选择Dialog
        mAdSelectPositionDialog = new AdSelectPositionDialog(this);
        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdSelectPositionDialog.show();
            }
        });

        // No data is fetched here; this only leads to the position wheel opening on start.
        loadSelectorData();
    }

    private void fillDateFragment() {
        caldroidFragment = new CaldroidFragment();
        // This is a static field, so the colour applies to every CaldroidFragment instance.
        CaldroidFragment.selectedBackgroundDrawable = R.color.color_theme;

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while the fragment expects 1 to 12; for example, March
        // gives 2 + 1 = 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);

        caldroidFragment.setArguments(args);
        FragmentTransaction t = this.getSupportFragmentManager()
                .beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Puts sold dates back into the selection before toggling; any duplicates are
                // removed further down by removeDuplicate1.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                int tag = 0;
                String str = SDF_1.format(date);
                // Tapping a sold date does nothing.
                for (int i = 0; i < mNetDateStringList.size(); i++)
                    if (str.equals(mNetDateStringList.get(i)))
                        return;

                // Tapping an already-picked date removes it and sets tag, so the add below is
                // skipped; the tap acts as a toggle.
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    long time = date.getTime() - date1.getTime();
                    if (time == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        tag = 1;
                    }
                }

                // 当前时间
                Date nowdate = new Date();
                long temp;
                try {
                    // 日历点击到的日期
                    Date d = SDF_1.parse(str);
                    temp = nowdate.getTime() - d.getTime();
                    // Compares whole days since the epoch, counted in UTC. If today is day N, day
                    // N+60 is allowed and day N+61 is rejected.
                    if ((d.getTime() / 1000 / 60 / 60 / 24 - System.currentTimeMillis() / 1000 / 60 / 60 / 24) > 60) {
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // d is midnight of the tapped day, so today and any earlier day give temp >=
                    // 0. Tomorrow is the earliest day that can be bought.
                    if (temp >= 0) {
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tag == 0)
                            caldroidFragment.addSelectedDates(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Keeps the mixed list unique so that the count in updateUi is not inflated.
                removeDuplicate1(caldroidFragment.selectedDates);
                caldroidFragment.refreshView();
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


        // The listener is registered again on every rebuild; each registration replaces the one
        // before.
        final View okBtn = findViewById(R.id.submit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        if (mNetDateTimeList != null)
            getNetDate();
    }

    /**
     * The loading view is shown and then hidden again on the UI thread before the wheel opens.
     */
    private void loadSelectorData() {
        showLoading();
        onSelectorDataLoaded();
    }

    private void onSelectorDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showSelectorDialog();
            }
        });
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    private void showSelectorDialog() {
        // Reuses the click listener set in onCreateSupport instead of calling the dialog directly.
        findViewByID(R.id.selectPosition).performClick();
    }

    /**
     * A null list counts as no sold dates. Because a new calendar fragment is created, picks made
     * for a previous position are dropped.
     */
    private void parseDateLocked(List<String> serverAdsDate) {
        mServerDay = 0;
        mNetDateStringList.clear();
        mNetDateTimeList.clear();
        if (serverAdsDate != null) {
            mServerDay = serverAdsDate.size();
            mNetDateStringList.addAll(serverAdsDate);
        }

        fillDateFragment();
    }

    /**
     * 广告申请
     */
    public void submit() {
        // Removes sold dates first, so only the user's own picks are submitted.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();
        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String format = "yyyy-MM-dd HH:mm:ss.S";
            try {
                // The text form of each DateTime is parsed with the full timestamp pattern and cut
                // to a day. An entry whose text does not match is logged and skipped.
                Date date = new SimpleDateFormat(format).parse(checkInTime.toString());
                mSelectedDateList.add(new SimpleDateFormat("yyyy-MM-dd").format(date));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Order after this follows HashSet iteration, not calendar order.
        removeDuplicate(mSelectedDateList);
        mApplyDate = new String[mSelectedDateList.size()];

        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }

        //判断是否选择日期
        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
            return;
        }

        //判断日期个数
        if (mApplyDate.length < 3) {
            Toast.makeText(getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mAdsIndex == null) {
            Toast.makeText(getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT).show();
            return;
        }

        // One ad record per day, all at the same position index, with position fixed to 0 and the
        // currently selected city.
        List<HouseAdDetail> currentAds = new ArrayList<>();
        for (String item : mApplyDate) {
            HouseAdDetail ad = new HouseAdDetail();
            ad.cityId = mData.getCitySelectedId();
            ad.cityName = mData.getCitySelected();
            ad.date = item;
            ad.index = mAdsIndex;
            ad.position = 0;
            currentAds.add(ad);
        }
        mCurrentAdsData.put("0", currentAds);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * 去掉重复日期
     */
    public void removeDuplicate(List<String> list) {
        // Deduplicates in place through a HashSet, which loses the original order.
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
    }

    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<DateTime>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * 更新UI
     */
    private void updateUi() {
        // The number of sold dates, which is subtracted because selectedDates also contains them.
        int day = 0;
        if (mNetDateStringList != null) {
            removeDuplicate(mNetDateStringList);
            day = mNetDateStringList.size();
        }

        removeDuplicate1(caldroidFragment.selectedDates);
        // For example, 4 sold dates and 7 selected entries give 3 new days.
        mDays = caldroidFragment.selectedDates.size() - day;
        mDayText.setText(Html.fromHtml("已选择<font color='#70c601'>" + mDays + "</font>天"));
        // Every day beyond the free VIP allowance costs 30. For example, 5 free days and 7 picked
        // days give vipDay = -2, so the cost is 60.
        int vipDay = mVipDay - mDays;
        User user;
        user = mData.getUserData().getLoginUser(false);
        if (user.isSuperVip()) {    // 如果是vip
            mVipDayText.setVisibility(View.VISIBLE);
            if (vipDay <= 0) {
                mVipDayText.setText("（VIP赠送广告剩余天数：0天）");
                mAdMoneyText.setText((0 - vipDay) * 30 + "元");
            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipDay + "天）");
                mAdMoneyText.setText("0元");
            }
        } else {
            mVipDayText.setVisibility(View.GONE);
            // Without VIP every new day costs 30; for example, 4 days show 120.
            mAdMoneyText.setText(mDays * 30 + "元");
        }

        StringBuilder builder = new StringBuilder();
        // The list of picked days is built from a copy without sold dates and follows the list's
        // order, not calendar order.
        ArrayList<DateTime> dateTimes = new ArrayList<DateTime>(caldroidFragment.selectedDates);
        if (mNetDateTimeList != null) {
            dateTimes.removeAll(mNetDateTimeList);
        }
        for (DateTime time : dateTimes) {
            builder.append(time.format("MM.DD "));
        }


        mDateText.setText(builder.toString());
    }

    /**
     * 将服务器已售出的日期标记到日历上
     */
    private void getNetDate() {
        // mNetDateTimeList was cleared in parseDateLocked, so it is rebuilt here. A string that
        // fails to parse is logged and left out.
        for (int i = 0; i < mNetDateStringList.size(); i++) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mNetDateStringList.get(i));
                if (date != null) {
                    DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    /**
     * Copies the array into a new list; arr must not be null.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    private class AdSelectPositionDialog {
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        /**
         * Ten labels; the wheel's 0-based item plus one gives the position 1 to 10.
         */
        private final String[] mDataArr = new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位", "第8位", "第9位", "第10位"};

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // For example, the third item (currentItem 2) becomes position 3.
                int currentAdsIndex = currentItem + 1;
                // The Integer is unboxed for the comparison. Confirming the same position again
                // does not reload the dates or reset the calendar.
                if (mAdsIndex == null || mAdsIndex != currentAdsIndex) {
                    mAdsIndex = currentItem + 1;
                    loadServerAdsDate();
                }
            }

            @Override
            public void onWheelViewCancel() {

            }

        };

        public AdSelectPositionDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 2);
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("首页广告投放位置");
        }
    }

    /**
     * 根据广告位位置信息获取服务器数据
     */
    private void loadServerAdsDate() {
        showLoading();

        User user;
        user = mData.getUserData().getLoginUser(false);

        // The loader receives the response and holds the activity only weakly.
        HouseAdDetailLoader loader = new HouseAdDetailLoader(this);
        HouseAdDetailApi api = new HouseAdDetailApi(loader);
        api.setUserId(user.userId);
        api.setPosition("0");
        api.setCityId(mData.getCitySelectedId());
        api.setIndex("" + mAdsIndex);
        api.execute(loader);
    }

    /**
     * Turns the sold-dates response into UI actions on the activity, and stops doing so once it is
     * superseded or the activity is gone.
     */
    private static class HouseAdDetailLoader extends ApiRequestSocketUiCallback.UiCallback<List<String>> implements Available {
        private final WeakReference<AdSelectMainActivity> mActivityRef;
        private final Object mPrivateObject;
        /**
         * Shared by all loaders; each new loader overwrites it with its own token.
         */
        private static Object globalObject;

        public HouseAdDetailLoader(AdSelectMainActivity activity) {
            mActivityRef = new WeakReference<AdSelectMainActivity>(activity);
            mPrivateObject = new Object();
            globalObject = mPrivateObject;
        }

        private AdSelectMainActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        public boolean isAvailable() {
            // Only the most recently created loader passes this check; a loader whose token was
            // overwritten reports false.
            if (globalObject != mPrivateObject) {
                return false;
            }

            AdSelectMainActivity activity = getActivity();
            return AvailableUtil.isAvailable(activity);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            AdSelectMainActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, "正在加载该广告位的购买信息...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<String>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Progress updates are not handled; this callback throws if it is ever called.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // An upgrade notice ends the request silently, without a toast and without closing the
            // screen.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }

            AdSelectMainActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // A network failure closes the whole screen after a toast.
            if (ExceptionUtil.isNetworkException(exception)) {
                Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }

            if (result != null && result.isOk()) {
                List<String> dates = null;
                // If the entity cannot be read, dates stays null and the calendar is built with no
                // sold dates.
                try {
                    dates = result.getEntity().result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.hideLoading();
                activity.parseDateLocked(dates);
            } else {
                // Any other failed or missing response also closes the screen.
                Toast.makeText(activity, "服务器未开通", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
