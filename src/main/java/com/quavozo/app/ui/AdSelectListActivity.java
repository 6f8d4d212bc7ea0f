/*
 * Lets a user pick a list-page ad position (1 to 10) and a set of future dates on a calendar, then
 * hands the chosen dates back as HouseAdDetail entries. On start the position wheel dialog opens.
 * Confirming a new position requests the dates already booked for that slot, and the response
 * rebuilds the calendar with those dates pre-marked and locked. Each tap toggles a date within the
 * next 60 days and recomputes the day count and price, with super VIP users using gifted days
 * first. Submit strips the server dates, checks for at least three days and a position, writes the
 * result into the map received through the intent and finishes with RESULT_OK.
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

public class AdSelectListActivity extends SupportActivity {
    private View mLoadingView;
    /**
     * Shared app data that supplies the selected city, the logged-in user and the temporary
     * objects passed by intent.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    private String[] mApplyDate;
    /**
     * The user's own picks as yyyy-MM-dd strings, rebuilt on each submit.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    /**
     * Dates already booked on the server for the chosen position, as DateTime values. They are
     * kept inside the calendar's selectedDates so they display as selected, and are subtracted
     * wherever only the user's picks matter.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    /**
     * The same server dates as the yyyy-MM-dd strings received. They are used to block taps on
     * those dates and to count them.
     */
    private List<String> mNetDateStringList = new ArrayList<String>();
    private TextView mDayText;
    private TextView mDateText;
    private TextView mAdMoneyText;
    private TextView mVipDayText;
    /**
     * Number of dates picked by the user: the calendar selection minus the server dates.
     */
    private int mDays;
    private SupportBar mSupportBar;
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;
    /**
     * Gifted ad days passed in the intent, 0 if absent.
     */
    private Integer mVipDay;
    private Integer mServerDay = 0;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("列表页广告购买");

        mLoadingView = findViewByID(R.id.loading);
        // The map is taken out of temporary memory using the intent. Submit later puts its result
        // into this map, so a caller that stored nothing here leaves it null.
        mCurrentAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);
        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);

        // The dialog must exist before loadSelectorData runs, because that method clicks the
        // selectPosition view.
        mAdSelectPositionDialog = new AdSelectPositionDialog(this);
        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdSelectPositionDialog.show();
            }
        });

        // Only the position dialog opens here. The calendar appears after a position is chosen and
        // the server answers.
        loadSelectorData();
    }

    /**
     * Builds a new fragment that replaces whatever the container held, so earlier picks are
     * discarded. Only the server dates are put back, by getNetDate at the end.
     */
    private void fillDateFragment() {
        caldroidFragment = new CaldroidFragment();
        caldroidFragment.selectedBackgroundDrawable = R.color.color_theme;

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, while the fragment arguments take months 1 to 12.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(args);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Keeps the server dates in the selection. Duplicates from repeated adds are
                // cleared by removeDuplicate1 further down.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                // 代表已经添加了的日期标示为1 代表还没添加的日期标识位0
                int tag = 0;
                String str = SDF_1.format(date);
                // A tap on a date already booked on the server is ignored entirely.
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                    if (str.equals(mNetDateStringList.get(i))) {
                        return;
                    }
                }
                // Tapping a date that is already selected deselects it, and tag 1 stops it from
                // being re-added below.
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    if (date.getTime() - date1.getTime() == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        tag = 1;
                    }
                }
                Date nowdate = new Date();
                try {
                    Date d = SDF_1.parse(str);
                    // Both times are reduced to whole days since the epoch by integer division.
                    // For example, a date 61 days ahead gives 61 > 60 and is rejected, while 60
                    // days ahead passes.
                    if ((d.getTime() / 1000 / 60 / 60 / 24) - (System.currentTimeMillis() / 1000 / 60 / 60 / 24) > 60) {
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The parsed date is at midnight, and the current time is already past today's
                    // midnight, so today is rejected along with past days.
                    if (nowdate.getTime() - d.getTime() >= 0) {
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tag == 0) {
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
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
        // The submit listener is set again on each rebuild of the calendar, replacing the previous
        // one.
        View okBtn = findViewById(R.id.submit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        if (mNetDateTimeList != null) {
            getNetDate();
        }
    }

    /**
     * Nothing is fetched here: the loading view is shown, then hidden on the UI thread just before
     * the position dialog opens.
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
        // Opens the position dialog by simulating a click, which reuses the listener set in
        // onCreateSupport.
        findViewByID(R.id.selectPosition).performClick();
    }

    /**
     * Resets the server state for the newly chosen position. A null list, as when the response
     * entity could not be read, leaves it empty. mServerDay records how many days are taken before
     * the calendar is rebuilt.
     */
    private void parseDateLocked(List<String> serverAdsDate) {
        mServerDay = 0;
        mNetDateStringList.clear();
        mNetDateTimeList.clear();
        if (null != serverAdsDate) {
            mServerDay = serverAdsDate.size();
            mNetDateStringList.addAll(serverAdsDate);
        }
        fillDateFragment();
    }

    public void submit() {
        // Leaves only the user's picks in the selection. If validation then fails, the next tap
        // re-adds the server dates through onSelectDate.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();
        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            // Each DateTime is parsed from its text with this timestamp pattern and reformatted to
            // yyyy-MM-dd. Text that does not parse is printed and skipped.
            String format = "yyyy-MM-dd HH:mm:ss.S";
            try {
                Date date = new SimpleDateFormat(format).parse(checkInTime.toString());
                mSelectedDateList.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //不能有重复数据
        removeDuplicate(mSelectedDateList);
        // Because the list was deduplicated through a HashSet, the array follows the set's
        // iteration order rather than chronological order.
        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }
        // Checks run in order: no dates, fewer than 3 dates, then no position. The first failure
        // shows a toast and returns, leaving the screen open.
        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
            return;
        } else if (mApplyDate.length < 3) {
            Toast.makeText(getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT).show();
            return;
        } else if (null == mAdsIndex) {
            Toast.makeText(getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT).show();
            return;
        }
        //设置当前内存的目标数据
        List<HouseAdDetail> currentAds = new ArrayList<HouseAdDetail>();
        // One HouseAdDetail is created per date. Position is fixed at 1, matching the "1" sent to
        // the API, and index is the chosen slot from 1 to 10.
        for (String item : mApplyDate) {
            HouseAdDetail ad = new HouseAdDetail();
            ad.cityId = mData.getCitySelectedId();
            ad.cityName = mData.getCitySelected();
            ad.date = item;
            ad.index = mAdsIndex;
            ad.position = 1;
            currentAds.add(ad);
        }
        // Replaces any list previously stored under key "1".
        mCurrentAdsData.put("1", currentAds);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Duplicates are removed via a HashSet, so the list order afterwards follows the set's
     * iteration, not insertion order.
     */
    public void removeDuplicate(List<String> list) {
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
     * selectedDates also contains the server dates, so their deduplicated count is subtracted. For
     * example, 5 server dates plus 3 picks gives 8 selected and mDays 3.
     */
    private void updateUi() {
        int day = 0;
        if (mNetDateStringList != null) {
            removeDuplicate(mNetDateStringList);
            day = mNetDateStringList.size();
        }
        removeDuplicate1(caldroidFragment.selectedDates);
        mDays = caldroidFragment.selectedDates.size() - day;
        mDayText.setText(Html.fromHtml("已选择<font color='#70c601'>" + mDays + "</font>天"));
        // For super VIP users, gifted days are used first and each extra day costs 10. With
        // mVipDay 5 and 8 picks, vipDay is -3, 0 gifted days remain and the price is 30元. With 3
        // picks, 2 days remain and the price is 0元. Other users pay 10 per day.
        int vipDay = mVipDay - mDays;
        User user = mData.getUserData().getLoginUser(false);
        if (user.isSuperVip()) {
            mVipDayText.setVisibility(View.VISIBLE);
            if (vipDay <= 0) {
                mVipDayText.setText("（VIP赠送广告剩余天数：0天）");
                mAdMoneyText.setText(((0 - vipDay) * 10) + "元");
            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipDay + "天）");
                mAdMoneyText.setText("0元");
            }
        } else {
            mVipDayText.setVisibility(View.GONE);
            mAdMoneyText.setText((mDays * 10) + "元");
        }
        StringBuilder builder = new StringBuilder();
        // Works on a copy so the date label lists only the user's picks without changing the
        // calendar selection.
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
     * Converts the server strings to DateTime values, printing and skipping any that fail to
     * parse. The values are appended to a list that parseDateLocked has just cleared, then added
     * to the calendar so booked days display as selected.
     */
    private void getNetDate() {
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

        //Save the fragment
        if (caldroidFragment != null) {
            // Each calendar's state is saved under its own key in the bundle.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");

    private AdSelectPositionDialog mAdSelectPositionDialog;
    private Integer mAdsIndex;

    /**
     * Copies the array into a list for the wheel dialog.
     */
    private List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Wraps a wheel dialog listing ten positions. Wheel item 0 maps to position 1.
     */
    private class AdSelectPositionDialog {
        private final String[] mDataArr = new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位", "第8位", "第9位", "第10位"};
        private final Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public AdSelectPositionDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 2);
        }

        private void show() {
            // Uses showForce until a position has been picked, and show afterwards.
            if (null == mAdsIndex) {
                mSimpleWheelViewDialog.showForce();
            } else {
                mSimpleWheelViewDialog.show();
            }
            // The listener and title are set again on every show.
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("列表页广告投放位置");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                int currentAdsIndex = currentItem + 1;
                // Only a different position triggers a reload. Confirming the same position again
                // does nothing.
                if (null == mAdsIndex || mAdsIndex != currentAdsIndex) {
                    mAdsIndex = currentItem + 1;
                    loadServerAdsDate();
                }
            }

            @Override
            public void onWheelViewCancel() {
            }
        };
    }

    /**
     * Receives the booked dates for one position request. It holds the activity only through a
     * WeakReference, so a pending request does not keep the activity reachable.
     */
    private static class HouseAdDetailLoader extends ApiRequestSocketUiCallback.UiCallback<List<String>> implements Available {
        private final WeakReference<AdSelectListActivity> mActivityRef;
        private final Object mPrivateObject;
        /**
         * Static token shared by all loaders. Each constructor overwrites it, so isAvailable is
         * true only for the most recently created loader, and results for superseded positions are
         * treated as unavailable.
         */
        private static Object globalObject;

        public HouseAdDetailLoader(AdSelectListActivity activity) {
            mActivityRef = new WeakReference<AdSelectListActivity>(activity);
            mPrivateObject = new Object();
            globalObject = mPrivateObject;
        }

        private AdSelectListActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        public boolean isAvailable() {
            if (globalObject != mPrivateObject) {
                return false;
            }
            AdSelectListActivity activity = getActivity();
            return AvailableUtil.isAvailable(activity);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            AdSelectListActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, "正在加载该广告位的购买信息...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<String>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Progress reporting is not supported; any call fails.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // An upgrade notice ends the request silently, leaving the screen as it is.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            AdSelectListActivity activity = getActivity();
            if (activity != null) {
                // A network failure shows a toast and closes the screen.
                if (ExceptionUtil.isNetworkException(exception)) {
                    Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
                if (result != null && result.isOk()) {
                    List<String> dates = null;
                    try {
                        // If reading the entity throws, dates stays null and the calendar is built
                        // with no booked dates.
                        dates = result.getEntity().result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.hideLoading();
                    activity.parseDateLocked(dates);
                } else {
                    // Any other failed or non-ok result also closes the screen.
                    Toast.makeText(activity, "服务器未开通", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Requests the booked dates for the current mAdsIndex, sent as text, with position always "1".
     * The same loader serves as the API's callback and as the argument to execute.
     */
    private void loadServerAdsDate() {
        showLoading();

        User user = mData.getUserData().getLoginUser(false);
        HouseAdDetailLoader loader = new HouseAdDetailLoader(this);
        HouseAdDetailApi api = new HouseAdDetailApi(loader);
        api.setUserId(user.userId);
        api.setPosition("1");
        api.setCityId(mData.getCitySelectedId());
        api.setIndex("" + mAdsIndex);
        api.execute(loader);
    }
}
