/*
 * Date picker dialog with year, month and day wheels. The constructors build the year list from an
 * inclusive range and a fixed month list of 1 to 12; show() creates the dialog, and the dialog's
 * onCreate wires up the title, the wheels and the buttons. The day list is computed from the
 * starting date's month and rebuilt whenever the year or month wheel scrolls. On OK, the chosen
 * date string and its day count from today go to the listener, which must be set with setListener
 * before the user confirms.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.wheel.SimpleDnameWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

public class SimpleDateDialog {
    private View mCancelBtn;
    private View mOkBtn;
    private TextView mDialogTitleText;

    private WheelView mYearWheelView;
    private WheelView mMonthWheelView;
    private WheelView mDayWheelView;

    /**
     * These hold positions in yearList, monthList and dayList, not the year, month and day values
     * themselves.
     */
    private int mCurYear = 0;
    private int mCurMonth = 0;
    private int mCurDay = 0;

    private List<String> yearList = new ArrayList<String>();
    private List<String> monthList = new ArrayList<String>();
    private List<String> dayList = new ArrayList<String>();

    private FreeDialog mHouseMoreDialog;
    private OnSelectDateStrListener listener;
    private String mTitle;
    private Context mContext;
    private boolean mIsShowYear = true;
    private String time;

    public SimpleDateDialog(Context context) {
        // Empty time and title fall back to today's date and the default title, with years 2000
        // through 2030.
        this(context, "", "", 2000, 2030);
    }

    /**
     * The year list holds only the given year. With isShowYear false the year wheel is hidden, but
     * that single year still goes into the result string.
     */
    public SimpleDateDialog(Context context, boolean isShowYear, int year) {
        this(context, "", "", year, year);
        mIsShowYear = isShowYear;
    }

    public SimpleDateDialog(Context context, String time, String title) {
        this(context, time, title, 2000, 2030);
    }

    public SimpleDateDialog(Context context, String time, String title, int stratY, int endY) {
        this.mContext = context;
        this.mTitle = title;
        this.time = time;
        // The range is inclusive: 2000 to 2030 gives 31 entries. If stratY exceeds endY, the list
        // stays empty.
        for (int i = stratY; i <= endY; i++) {
            yearList.add(i + "");
        }
        for (int i = 1; i < 13; i++) {
            monthList.add(i + "");
        }
    }

    /**
     * Linear search by string equality that returns the first matching index, or 0 when the item
     * is absent. For example, a start year of 1999 against the default range selects the first
     * entry, 2000.
     */
    private int getIndex(List<String> list, String currItem) {
        int value = 0;
        for (int i = 0; i < list.size(); i++) {
            if (currItem.equals(list.get(i))) {
                value = i;
                break;
            }
        }
        return value;
    }

    public void show() {
        initDialog();
    }

    /**
     * The dialog's views exist only after its onCreate runs, so initView is called from there.
     * Each call to show() builds a new dialog.
     */
    private void initDialog() {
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
        // A null or empty title is replaced by the default title text.
        if(EmptyUtil.isEmpty(mTitle)){
            mDialogTitleText.setText("时间选择");
        }
        initWheelViewData();

        mCancelBtn = mHouseMoreDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHouseMoreDialog.dismiss();
            }
        });
        mOkBtn = mHouseMoreDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the result from the wheels' current positions, joined with dashes. Months
                // and days carry no leading zeros, because the lists hold plain integers.
                mHouseMoreDialog.dismiss();
                Date curDate = new Date(System.currentTimeMillis());
                String mCurrItem = yearList.get(mYearWheelView.getCurrentItem()) + "-"
                        + monthList.get(mMonthWheelView.getCurrentItem()) + "-" + dayList.get(mDayWheelView.getCurrentItem());
                Date eDate = DateUtil.strFormatDate(mCurrItem, false);
                // Today and the chosen date are both formatted through DateUtil before daysBetween
                // counts the days between them. That count becomes the listener's first argument.
                int days = DateUtil.daysBetween(DateUtil.format(curDate), DateUtil.format(eDate));
                listener.OnDateStr(days, mCurrItem);
            }
        });
    }

    private void initWheelViewData() {
        mYearWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView1);
        if (!mIsShowYear) {
            mYearWheelView.setVisibility(View.GONE);
        }
        mMonthWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView2);
        mDayWheelView = (WheelView) mHouseMoreDialog.findViewByID(R.id.wheelView3);

        String time = this.time;
        // With no starting time, today is formatted as yyyy-MM-dd, which is the three-part
        // dash-separated form the split below expects.
        if (EmptyUtil.isEmpty(time)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            time = formatter.format(curDate);
        }
        String[] datas = time.split("-");
        mCurYear = getIndex(yearList, datas[0]);
        // Parsing drops leading zeros, so "05" matches the list entry "5" at position 4. A year
        // outside the list falls back to position 0.
        mCurMonth = getIndex(monthList, Integer.parseInt(datas[1]) + "");

        Calendar mCalendar = Calendar.getInstance();
        // Day 1 is set before the year and month so that a current day such as 31 cannot overflow
        // into the following month when a shorter month is set; such an overflow would give the
        // wrong day count.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.YEAR, Integer.parseInt(datas[0]));
        mCalendar.set(Calendar.MONTH, Integer.parseInt(datas[1]) - 1);
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayList = new ArrayList<String>();
        for (int i = 1; i < days + 1; i++) {
            dayList.add(i + "");
        }
        // A day not found in the freshly built list falls back to the first day.
        mCurDay = getIndex(dayList, Integer.parseInt(datas[2]) + "");

        final SimpleDnameWheelView simple1 = new SimpleDnameWheelView(mContext, yearList, mYearWheelView, mCurYear);
        // Only the year and month wheels get scroll listeners, because either change can alter the
        // month's length. Each one records its new position and rebuilds the day wheel.
        simple1.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
            @Override
            public void OnScrolled(String vlaue) {
                mCurYear = getIndex(yearList, vlaue);
                updateDatys();
            }
        });
        final SimpleDnameWheelView simple2 = new SimpleDnameWheelView(mContext, monthList, mMonthWheelView, mCurMonth);
        simple2.setOnScrollerWheelViewListener(new SimpleDnameWheelView.OnScrollerWheelViewListener() {
            @Override
            public void OnScrolled(String vlaue) {
                mCurMonth = getIndex(monthList, vlaue);
                updateDatys();
            }
        });
        // The day wheel needs no listener; its position is read straight from the WheelView on OK
        // and when the month or year changes.
        new SimpleDnameWheelView(mContext, dayList, mDayWheelView, mCurDay);

    }

    /**
     * Recomputes the day list for the selected year and month and rebinds the day wheel, keeping
     * the current day position when it still exists.
     */
    private void updateDatys() {
        mCurDay = mDayWheelView.getCurrentItem();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, Integer.parseInt(yearList.get(mCurYear)));
        mCalendar.set(Calendar.MONTH, Integer.parseInt(monthList.get(mCurMonth)) - 1);
        mCalendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        // Rolling back from day 1 wraps within the same month rather than moving to the previous
        // one. This leaves the month's last day, whose value is the day count (30 for a 30-day
        // month).
        mCalendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int days = mCalendar.get(Calendar.DATE);

        dayList = new ArrayList<String>();
        for (int i = 1; i < days + 1; i++) {
            dayList.add(i + "");
        }
        // A position equal to or past the count no longer exists. For example, position 30 (day
        // 31) after switching to a 30-day month resets to day 1.
        if (mCurDay > days || mCurDay == days) {
            mCurDay = 0;
        }
        // Binding a new SimpleDnameWheelView to the same WheelView replaces the day data shown.
        new SimpleDnameWheelView(mContext, dayList, mDayWheelView, mCurDay);
    }

    public static interface OnSelectDateStrListener {
        public void OnDateStr(int position, String dateStr);
    }

    public OnSelectDateStrListener getListener() {
        return listener;
    }

    public void setListener(OnSelectDateStrListener listener) {
        this.listener = listener;
    }
}
