/*
 * Lets a user buy single-item-page ad days: it loads the city's areas and subway lines, asks for a
 * search category, an item and a slot, then fetches the dates already sold for that slot and shows
 * a calendar for picking new ones. Startup chains two modal loaders, areas and then subway lines,
 * before the position dialog opens. Confirming a new position calls the ad-detail API, whose
 * result rebuilds the calendar with the sold dates pre-marked. Date taps update the day count, the
 * VIP allowance and the price. Submit validates the picks and writes one HouseAdDetail per date
 * into the caller's map under key "2" before finishing with RESULT_OK. The fields
 * mSearchItemPosition, mSearchItemIndex and mSearchIndex are shared by the dialog, the server
 * query and the result builder.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.HouseAdDetailApi;
import com.quavozo.app.api.impl.SubWayLineStationQueryApi;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.CityBusiness;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.caldroid.CaldroidFragment;
import com.quavozo.app.widget.caldroid.CaldroidListener;
import com.quavozo.app.widget.caldroid.CalendarHelper;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.WheelView;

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
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 广告日期选择界面
 */
public class AdSelectSearchActivity extends SupportActivity {

    /**
     * Process-wide data holder; it supplies the selected city, the logged-in user and the
     * temporary store the ads map arrives through.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Dates picked in this session as yyyy-MM-dd strings, rebuilt from scratch on every submit.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    private TextView mDayText;
    private TextView mDateText;
    private TextView mAdMoneyText;
    private TextView mVipDayText;

    /**
     * Dates already sold for the chosen slot, kept in two forms: the DateTime list is what the
     * calendar selection is compared against, and the string list is what a tap is matched against
     * and what the sold days are counted from.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    private List<String> mNetDateStringList = new ArrayList<String>();

    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;

    /**
     * Number of sold dates received from the server; reset on each new query.
     */
    private Integer mServerDay = 0;
    /**
     * Free ad days for a super VIP, read from the intent with 0 when the extra is absent; updateUi
     * subtracts the picked days from it.
     */
    private Integer mVipDay;

    private List<CityBusiness> mSubwayLines;//纬度地铁
    private List<CityArea> mCityAreas;//纬度区域
    private List<String> mSubwayLineNames;
    private List<String> mCityAreaNames;

    /**
     * Current position choice: category 0 area, 1 subway, 2 rent, 3 room (the order of the
     * dialog's first wheel), the item index inside that category's list, and the slot number 1 to
     * 10. mSearchIndex stays -1 until the dialog is first confirmed, which submit treats as no
     * position chosen and which also makes that first confirmation always count as a change.
     */
    private Integer mSearchItemPosition = 1;
    private Integer mSearchItemIndex = 3;
    private Integer mSearchIndex = -1;

    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;

    private SupportBar mSupportBar;
    /**
     * Map obtained through the temporary memory store; the result is written into this object
     * under key "2" rather than returned in the result intent.
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;

    private AdSelectPositionDialog mAdSelectPositionDialog;
    private View mLoadingView;
    /**
     * Picked dates of the last submit attempt, de-duplicated, in the order the HashSet produced.
     */
    private String[] mApplyDate;
    /**
     * Picked days that are not already sold, recomputed by updateUi.
     */
    private int mDays;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_search);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("单项页广告购买");
        // Shown while the startup loaders and the sold-date query run.
        mLoadingView = findViewByID(R.id.loading);
        // Fetches the ads map the caller stored against this intent; adSelectSearchFinsih later
        // puts this screen's result into the same map instance.
        mCurrentAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);
        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);
        // Built once; each show() call creates a fresh FreeDialog with its own wheels.
        mAdSelectPositionDialog = new AdSelectPositionDialog(this);
        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAdSelectPositionDialog.show();
            }
        });
        // Both loaders are bound to the city selected at this moment.
        mCityAreaLoader = new CityAreaLoader(this, mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
        // Starts the startup chain: areas, then subway lines, then the position dialog. The
        // calendar is not built until a position is confirmed and its sold dates arrive.
        loadSelectorData();
    }

    /**
     * Builds a new calendar each time sold dates arrive for a position, replacing any earlier one
     * in R.id.calendar, so picks made for a previous position are dropped. It opens on the current
     * month; Calendar.MONTH is zero-based, hence the +1 (March gives 3).
     */
    private void fillDateFragment() {
        caldroidFragment = new CaldroidFragment();
        //选中日期的背景
        caldroidFragment.selectedBackgroundDrawable = R.color.color_theme;
        //传入参数 月、年
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(args);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        // Used both to match a tap against the sold-date strings and to strip the time from the
        // tapped date.
        final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Re-adds the sold dates so they always show as selected, including after submit
                // removed them; the duplicates this creates are removed further down by
                // removeDuplicate1.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                // tag 为 1 表示该日期之前已被选中，本次点击取消选中
                int tag = 0;
                // condition 所选日期属于服务器已购买的日期
                boolean condition = false;

                // Sold dates are matched by their day string, so a tap on one is ignored and it
                // cannot be deselected.
                final String str = SDF_1.format(date);
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                    if (str.equals(mNetDateStringList.get(i))) {
                        condition = true;
                        break;
                    }
                }

                if (condition) {
                    // 服务器已有日期
                    return;
                }
                //已选中的日期再次点击则取消选中
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    // Equal millisecond values mean the tapped day was already picked; it is
                    // removed and tag marks it so the add below is skipped, which makes a second
                    // tap a deselect.
                    if (date.getTime() - date1.getTime() == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        tag = 1;
                    }
                }

                Date nowdate = new Date();
                try {
                    // Parsing the formatted string yields midnight of the tapped day, dropping any
                    // time part.
                    Date d = SDF_1.parse(str);

                    // Both values are whole days since the epoch, so e is the day distance from
                    // today; for example a tap 61 days ahead gives e = 61 and is rejected, while
                    // 60 is still allowed.
                    long dTime = d.getTime() / 1000 / 60 / 60 / 24;
                    long dnowtime = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
                    long e = dTime - dnowtime;

                    // Three outcomes: more than 60 days ahead is refused with an early return; a
                    // day whose midnight is at or before now, which includes today, is refused but
                    // the view is still refreshed; otherwise the day is added unless this tap just
                    // deselected it.
                    if (e > 60) {
                        //判断所选日期是否在两个月之内
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (nowdate.getTime() - d.getTime() >= 0) {
                        //判断所选日期是否比今天大
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tag == 0) {
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Dedupe before counting, since the sold dates were re-added at the top of this
                // handler.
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
        // The submit button is rebound each time the calendar is rebuilt; the handler always reads
        // the current caldroidFragment field.
        final View okBnt = findViewById(R.id.submit);
        okBnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submit();
            }
        });
        // Marks the sold dates on the new calendar.
        if (mNetDateTimeList != null) {
            getNetDate();
        }
    }

    /**
     * Chains the two loaders: subway lines are requested only after areas arrive successfully and
     * non-empty. On either failure a toast is shown and the chain stops with the loading view
     * still visible, so the position dialog does not open.
     */
    private void loadSelectorData() {
        showLoading();
        mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
            @Override
            public void onCityAreaLoad(List<CityArea> cityAreas, List<String> cityAreaNames, boolean success) {
                if (!success || EmptyUtil.isEmpty(cityAreas)) {
                    Toast.makeText(getContext(), "商圈数据载入失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                mCityAreas = cityAreas;
                mCityAreaNames = cityAreaNames;
                mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                    @Override
                    public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                        if (!success || EmptyUtil.isEmpty(subwayLines)) {
                            Toast.makeText(getContext(), "地铁数据载入失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mSubwayLines = subwayLines;
                        mSubwayLineNames = subwayLinesName;
                        onSelectorDataLoaded();
                    }
                });

            }
        });

    }

    /**
     * Posted to the UI thread because it is reached from a loader callback.
     */
    private void onSelectorDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showSelectorDialog();
            }
        });
    }

    /**
     * Opens the position dialog by clicking the same view the user would, so it goes through the
     * listener set in onCreateSupport.
     */
    private void showSelectorDialog() {
        findViewByID(R.id.selectPosition).performClick();
    }

    /**
     * Replaces all sold-date state with the server list before rebuilding the calendar; a null
     * list means no sold dates. The strings are converted to DateTime later, in getNetDate.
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

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Checks and collects the picks. Each remaining DateTime is turned back into a yyyy-MM-dd
     * string by parsing its toString with the pattern yyyy-MM-dd HH:mm:ss.S; a value that does not
     * parse is logged and skipped. Validation order: at least one date, at least three dates, then
     * a chosen slot; each failure shows a toast and returns without finishing.
     */
    public void submit() {
        // Leaves only new days; this edits the calendar's own selection list, and the next tap
        // re-adds the sold dates at the top of onSelectDate.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();

        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String format = "yyyy-MM-dd HH:mm:ss.S";
            try {
                Date date = new SimpleDateFormat(format).parse(checkInTime.toString());
                String formatDate = "yyyy-MM-dd";
                mSelectedDateList.add(new SimpleDateFormat(formatDate).format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //去除重复的数据
        removeDuplicate(mSelectedDateList);

        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }

        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example two picked days fail here even when a position is set.
        if (mApplyDate.length < 3) {
            Toast.makeText(getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSearchIndex == -1) {
            Toast.makeText(getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT).show();
            return;
        }

        adSelectSearchFinsih();
    }

    /**
     * Builds one HouseAdDetail per picked date for the chosen category; mSearchItemIndex is read
     * from the list that matches mSearchItemPosition, the same lists the dialog's middle wheel
     * showed. Every entry carries position 2 and the category as itemPosition. A category outside
     * 0 to 3 falls through with an empty list.
     */
    private void adSelectSearchFinsih() {
        List<HouseAdDetail> currentAds = new ArrayList<HouseAdDetail>();
        HouseAdDetail adDetail;
        switch (mSearchItemPosition) {
            case 0:
                for (String item : mApplyDate) {
                    adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    adDetail.dinstinctId = mCityAreas.get(mSearchItemIndex).id;//id
                    adDetail.distinctName = mCityAreas.get(mSearchItemIndex).name;
                    adDetail.date = item;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 0;
                    currentAds.add(adDetail);
                }
                break;
            case 1:
                for (String item : mApplyDate) {
                    adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    adDetail.subwayId = mSubwayLines.get(mSearchItemIndex).id + "";
                    adDetail.subwayName = mSubwayLines.get(mSearchItemIndex).name;
                    adDetail.date = item;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 1;
                    currentAds.add(adDetail);
                }
                break;
            case 2:
                for (String item : mApplyDate) {
                    adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // Rent stores the paired form of the band rather than its label; for example
                    // index 1 gives "1500,3000".
                    adDetail.priceRange = mAdSelectPositionDialog.mAdRentMoneyList.get(mSearchItemIndex);
                    adDetail.date = item;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 2;
                    currentAds.add(adDetail);
                }
                break;
            case 3:
                for (String item : mApplyDate) {
                    adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // The wheel index is zero-based, so the first room label maps to room 1.
                    adDetail.room = mSearchItemIndex + 1;
                    adDetail.date = item;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 3;
                    currentAds.add(adDetail);
                }
                break;
        }
        // Key "2" matches the position value sent to the server in loadServerAdsDate; put replaces
        // any earlier entry under that key.
        mCurrentAdsData.put("2", currentAds);

        // The caller reads the outcome from the shared map; the result intent carries no data.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Dedupes through a HashSet, so the original order is lost; for example [b, a, b] becomes b
     * and a in hash order.
     */
    public void removeDuplicate(List<String> list) {
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Same for DateTime values, relying on DateTime equality and hashing; this is what collapses
     * the repeatedly re-added sold dates to one copy each.
     */
    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<DateTime>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Recomputes the counters from the calendar selection. mDays is the selected count minus the
     * distinct sold dates, which holds because onSelectDate puts every sold date into the
     * selection before calling this.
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
        // Price is 20 per day. A super VIP uses the free days first: with mVipDay 5 and 7 picked,
        // vipDay is -2, the remaining count shows 0 and the price 40; with 3 picked, 2 remain and
        // the price is 0. Other users pay for every day, 7 days giving 140.
        int vipDay = mVipDay - mDays;
        User user = mData.getUserData().getLoginUser(false);
        if (user.isSuperVip()) {
            mVipDayText.setVisibility(View.VISIBLE);
            if (vipDay <= 0) {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + "0天）");
                mAdMoneyText.setText((0 - vipDay) * 20 + "元");

            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipDay + "天）");
                mAdMoneyText.setText(0 + "元");
            }
        } else {
            mVipDayText.setVisibility(View.GONE);
            mAdMoneyText.setText((mDays) * 20 + "元");
        }

        StringBuilder builder = new StringBuilder();
        // Works on a copy so that removing the sold dates does not touch the calendar's selection;
        // the label lists only new picks, in set order after the dedupe above.
        final ArrayList<DateTime> dateTimes = new ArrayList<DateTime>(caldroidFragment.selectedDates);
        if (mNetDateTimeList != null) {
            dateTimes.removeAll(mNetDateTimeList);
        }
        for (DateTime time : dateTimes) {
            builder.append(time.format("MM.DD ")); //月份.日期
        }
        mDateText.setText(builder.toString());
    }

    /**
     * Turns each sold-date string into a DateTime and marks it on the calendar. Each call appends
     * to mNetDateTimeList, which parseDateLocked clears beforehand; unparsable strings are logged
     * and skipped.
     */
    private void getNetDate() {
        for (int i = 0; i < mNetDateStringList.size(); i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                final Date date = sdf.parse(mNetDateStringList.get(i));
                if (date != null) {
                    final DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    /**
     * Stores each calendar's state under its own key in the saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    /**
     * Queries the dates already sold for the chosen slot; the filter sent depends on the category
     * and mirrors the fields adSelectSearchFinsih fills. An unknown category shows a toast and
     * closes the screen. A new HouseAdDetailLoader is made per query, which makes any earlier
     * loader report itself unavailable.
     */
    private void loadServerAdsDate() {
        // HouseAdDetailLoader.onShowEnd hides this again only on success; on failure it closes the
        // screen.
        showLoading();
        User user = mData.getUserData().getLoginUser(false);
        HouseAdDetailLoader loader = new HouseAdDetailLoader(this);
        HouseAdDetailApi api = new HouseAdDetailApi(loader);
        api.setUserId(user.userId);
        api.setPosition("2");
        api.setCityId(mData.getCitySelectedId());
        api.setIndex(mSearchIndex + "");
        if (mSearchItemPosition == 0) {
            api.setDistinctId(mCityAreas.get(mSearchItemIndex).id);
        } else if (mSearchItemPosition == 1) {
            api.setSubwayId(mSubwayLines.get(mSearchItemIndex).id + "");
        } else if (mSearchItemPosition == 2) {
            api.setPriceRange(mAdSelectPositionDialog.mAdRentMoneyList.get(mSearchItemIndex));
        } else if (mSearchItemPosition == 3) {
            api.setRoom(mSearchItemIndex + 1 + "");
        } else {
            Toast.makeText(this, "参数异常 item position#" + mSearchItemPosition, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        api.execute(loader);
    }

    /**
     * 选择广告选取类型对话框
     */
    private class AdSelectPositionDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {

        /**
         * Labels for the wheels: the first wheel's order defines category numbers 0 to 3, and the
         * slot labels 1 to 10 sit at wheel indexes 0 to 9.
         */
        private final String[] mAdSearchDate = new String[]{"按区域", "按地铁", "按租金", "按居室"};
        private final String[] mAdIndexData = new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位", "第8位", "第9位", "第10位"};
        private final String[] mAdRentMoneyDate = new String[]{"1500以下", "1500-3000", "3000-5000", "5000-8000", "8000元以上"};
        private final String[] mAdRoomDate = new String[]{"一居", "两居", "三居", "四居", "五居以上"};
        /**
         * Rent bands as comma pairs aligned by index with mAdRentMoneyDate; this form, not the
         * label, is sent to the server and stored in the result.
         */
        private List<String> mAdRentMoneyList = new ArrayList<String>();

        private Context mContext;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private FreeDialog mDialog;
        private TextView mDialogTitleText;
        private View mOkBtn;
        private View mCancelBtn;

        public AdSelectPositionDialog(Context context) {
            mAdRentMoneyList.add("0,1500");
            mAdRentMoneyList.add("1500,3000");
            mAdRentMoneyList.add("3000,5000");
            mAdRentMoneyList.add("5000,8000");
            mAdRentMoneyList.add("8000,0");
            mContext = context;
        }

        /**
         * A new dialog is created on every show, with the middle wheel first filled with the
         * subway names. Until a slot has been confirmed the cancel button is hidden and back or
         * outside touches do not close it, so on first open the user has to press OK.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_ad_select_postion) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    initView();
                    SimpleDnameWheelView simpleWheelView = new SimpleDnameWheelView(mContext, addDataList(mAdSearchDate), mWheelView1, 1);
                    simpleWheelView.setOnScrollerWheelViewListener(AdSelectPositionDialog.this);
                    new SimpleWheelView(mContext, mSubwayLineNames, mWheelView2);
                    new SimpleWheelView(mContext, addDataList(mAdIndexData), mWheelView3);
                    if (mSearchIndex == -1) {
                        mCancelBtn.setVisibility(View.GONE);
                    }
                }
            };
            mDialog.setCancelable(mSearchIndex != -1);
            mDialog.setCanceledOnTouchOutside(mSearchIndex != -1);
            mDialog.show();
        }

        /**
         * Looks up the views inside the dialog; it runs from the dialog's onCreate, after the
         * layout exists, because the wheels are built right after it.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("单项页广告投放位置");
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Reads the three wheels: category index, zero-based item index, and a
                    // one-based slot (third wheel index + 1). A query is sent only when any of the
                    // three differs from the current choice, so OK on an unchanged choice just
                    // closes the dialog.
                    int currentSearchItemPosition = mWheelView1.getCurrentItem();
                    int currentSearchItemIndex = mWheelView2.getCurrentItem();//0开始
                    int currentSearchIndex = mWheelView3.getCurrentItem() + 1;
                    boolean condition = (currentSearchItemPosition == mSearchItemPosition)
                            && (currentSearchItemIndex == mSearchItemIndex)
                            && (currentSearchIndex == mSearchIndex);
                    if (!condition) {
                        mSearchItemPosition = currentSearchItemPosition;
                        mSearchItemIndex = currentSearchItemIndex;
                        mSearchIndex = currentSearchIndex;
                        //查询该广告位已被购买的日期
                        loadServerAdsDate();
                    }
                }
            });
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Refills the middle wheel when the category wheel scrolls, matching on the label text;
         * any label other than the first three is treated as room.
         */
        @Override
        public void OnScrolled(String value) {
            if (value.equals(mAdSearchDate[0])) {
                //按区域
                new SimpleWheelView(mContext, mCityAreaNames, mWheelView2);
            } else if (value.equals(mAdSearchDate[1])) {
                //按地铁
                new SimpleWheelView(mContext, mSubwayLineNames, mWheelView2);
            } else if (value.equals(mAdSearchDate[2])) {
                //按租金
                new SimpleWheelView(mContext, addDataList(mAdRentMoneyDate), mWheelView2);
            } else {
                //按居室
                new SimpleWheelView(mContext, addDataList(mAdRoomDate), mWheelView2);
            }

        }
    }

    /**
     * Copies an array into a new ArrayList for the wheel adapters.
     */
    private List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Loads the city's areas behind a modal dialog with cancel and retry, and reports to one
     * listener. mIsLoading and mIsLoadSuccess, guarded by the object lock, track idle, loading and
     * loaded; a successful result is cached and served directly to later callers. A network error
     * keeps the dialog open and shows retry; any other outcome, cancel included, ends the load.
     * The activity is held through a WeakReference, so the loader does not keep it alive.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {

        private List<CityArea> mCityAreas;
        private List<String> mCityAreaNames;

        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, List<String> cityAreaNames, boolean success);
        }

        private WeakReference<SupportActivity> mActivityRef;
        private final String mCityName;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private OnCityAreaLoadListener mPreLoadListener;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public CityAreaLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Calling again while a load runs throws IllegalAccessError; after a success it answers at
         * once with the cached lists and shows no dialog. A failed or cancelled load leaves
         * mIsLoadSuccess false, so a later call loads again.
         */
        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {

                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    listener.onCityAreaLoad(mCityAreas, mCityAreaNames, true);
                    return;
                }

                mPreLoadListener = listener;
                mIsLoading = true;
            }

            // Runs outside the lock; the request itself starts when the dialog is created.
            load();
        }

        /**
         * Ends a load: state and callback fields are swapped out under the lock, then the dialog
         * is dismissed and the listener called outside it, so a listener that starts a new load
         * finds clean state. Calling it when no load runs throws IllegalStateException. Clearing
         * mDialog makes isAvailable return false afterwards. With null areas, names from an
         * earlier load are kept.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            final Dialog dialog;
            final OnCityAreaLoadListener listener;
            synchronized (this) {

                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;
                mCityAreas = cityAreas;
                if (cityAreas != null) {
                    mCityAreaNames = new ArrayList<String>(cityAreas.size());
                    for (CityArea area : cityAreas) {
                        mCityAreaNames.add(area.name);
                    }
                }

                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            listener.onCityAreaLoad(mCityAreas, mCityAreaNames, success);
        }

        private void load() {
            // The request starts in the dialog's onCreate, after the text and retry views are
            // captured, because startLoadCityArea and the callbacks reach them through these weak
            // references.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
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

            // Back press and outside touches cannot close it; only the cancel button ends the
            // wait.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight; this loader is passed as both the availability
         * check and the callback.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Callbacks count as available only while the activity exists and is usable and a load
         * dialog is set.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the load open for retry. Otherwise the area list is read from
         * result, entity and page list, any missing level giving null, and success means no
         * exception at all, so a response without areas still counts as success; the activity's
         * listener then rejects it as empty.
         */
        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                List<CityArea> cityAreas = null;
                if (result != null) {
                    ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                    if (entity != null) {
                        PageList<CityArea> pageLike = entity.result;
                        if (pageLike != null) {
                            cityAreas = pageLike.list;
                        }
                    }
                }
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // Percent is shown only once it is above 0.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Same state machine and dialog flow as CityAreaLoader, applied to the city's subway lines; it
     * reuses the area dialog layout with a changed title.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {

        private WeakReference<SupportActivity> mActivityRef;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private final String mCityName;

        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private OnSubwayLineLoadListener mPreLoadListener;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public SubwayLineLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Same rules as loadCityArea: throws while a load runs and answers from the cache after a
         * success.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {

                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                }

                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        /**
         * Same swap-under-lock pattern as the area loader; lines and their names are stored
         * together and the listener is called after the lock is released.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            final Dialog dialog;
            final OnSubwayLineLoadListener listener;
            synchronized (this) {

                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    for (CityBusiness line : subwayLines) {
                        mSubwayLinesName.add(line.name);
                    }
                }

                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // The shared layout's title is replaced for this loader.
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加载地铁线路信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadSubwayLines();
                        }
                    });

                    startLoadSubwayLines();
                }
            };

            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi subwayLineApi = new SubWayLineStationQueryApi(this);
            subwayLineApi.setCityName(mCityName);
            subwayLineApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Network errors show retry; otherwise success is exception == null, even when the line
         * list is null.
         */
        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                List<CityBusiness> subwayLines = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery subway = entity.result;
                        if (subway != null) {
                            subwayLines = subway.list;
                        }
                    }
                }
                notifyLoadEnd(subwayLines, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Receives the dates already sold for a slot. Each new instance stores its own token in the
     * static globalObject, so only the newest loader's isAvailable can return true; when the user
     * confirms another position before the previous answer arrives, the older loader reports
     * itself unavailable.
     */
    private static class HouseAdDetailLoader extends ApiRequestSocketUiCallback.UiCallback<List<String>> implements Available {

        private final WeakReference<AdSelectSearchActivity> mActivityRef;

        private static Object globalObject;

        private final Object mPrivateObject;

        public HouseAdDetailLoader(AdSelectSearchActivity activity) {
            mActivityRef = new WeakReference<AdSelectSearchActivity>(activity);
            mPrivateObject = new Object();
            globalObject = mPrivateObject;
        }

        private AdSelectSearchActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        public boolean isAvailable() {
            if (globalObject != mPrivateObject) {
                return false;
            }
            AdSelectSearchActivity activity = getActivity();
            return AvailableUtil.isAvailable(activity);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            AdSelectSearchActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, "正在加载该广告位的购买信息...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<String>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // This request has no progress display; a progress callback throws.
            throw new UnsupportedOperationException();
        }

        /**
         * Outcomes: an app-upgrade exception is dropped silently; with no activity nothing
         * happens; a network error or a non-ok response shows a toast and closes the screen; an ok
         * response passes the date list into parseDateLocked.
         */
        @Override
        protected void onShowEnd(ApiResponse<List<String>> result, Exception exception, SocketApiResponse.SARespFrom from) {

            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }

            AdSelectSearchActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (ExceptionUtil.isNetworkException(exception)) {
                Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (result != null && result.isOk()) {
                List<String> serverAdsDate = null;
                // Wrapped so that a missing entity leaves serverAdsDate null, which
                // parseDateLocked treats as no sold dates.
                try {
                    serverAdsDate = result.getEntity().result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.hideLoading();
                activity.parseDateLocked(serverAdsDate);
            } else {
                Toast.makeText(activity, "服务器未开通", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }

    }
}
