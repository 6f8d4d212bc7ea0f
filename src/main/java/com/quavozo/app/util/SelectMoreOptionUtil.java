/*
 * Shows a full-screen drop-down filter popup with three radio groups, a guest count and a 0–500
 * price range, and reports the choices through a listener. The constructor inflates and shows the
 * popup first, so the views exist before a passed-in options object is written back into them. On
 * submit, the view values are copied into that same SearchMoreOptions object, which is handed to
 * the listener before the popup closes. A caller that keeps the object and passes it to the next
 * instance gets the earlier selections restored.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.RangeSeekBar;

import support.vx.app.SupportActivity;
import support.vx.util.EmptyUtil;

public class SelectMoreOptionUtil {
    private Context mContext;
    private SeleciMoreOptionListener listener;
    private PopupWindow mPopupWindow;
    private SearchMoreOptionViews mSearchMoreOptionViews;
    private SearchMoreOptions mSearchMoreOptions;
    /**
     * Holds the chosen filters between popups; the defaults of 0 and 500 match the seek bar's
     * ends, which setPrice reads as no bound.
     */
    public class SearchMoreOptions{
        private String rentType;
        private String room;
        private String queryFac;
        private String peopleNum;
        private Integer minValue = 0;
        private Integer maxValue = 500;
    }

    public interface SeleciMoreOptionListener {
        void onSelectListener(SearchMoreOptions positionOptions);
    }

    public SelectMoreOptionUtil(View v, Context mContext, SearchMoreOptions searchMoreOptions) {
        this.mContext = mContext;
        mSearchMoreOptions = searchMoreOptions;
        mSearchMoreOptionViews = new SearchMoreOptionViews();
        // Must run before recoveryView, because initView inside it assigns the views that
        // recoveryView writes into.
        showPopupWindow(v);
        // With no options passed, fresh defaults are created and the views keep their layout
        // state; otherwise the stored values are pushed back into the views.
        if (EmptyUtil.isEmpty(mSearchMoreOptions)){
            mSearchMoreOptions = new SearchMoreOptions();
        }else{
            recoveryView();
        }
    }


    public SeleciMoreOptionListener getListener() {
        return listener;
    }

    /**
     * Must be set before the user can tap submit, since the submit handler calls the listener
     * directly.
     */
    public void setListener(SeleciMoreOptionListener listener) {
        this.listener = listener;
    }

    private void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.select_more_option_popupwindow_view, null);
        // -1 is MATCH_PARENT for both width and height, and true makes the window focusable.
        mPopupWindow = new PopupWindow(contentView, -1, -1, true);
        mPopupWindow.setTouchable(true);
        mSearchMoreOptionViews.initView(contentView, mPopupWindow);
        // Returning false only logs each touch and leaves normal touch handling in place.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popuptest", "onTouch : ");
                return false;
            }
        });

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(v);
    }

    /**
     * Groups the popup's views; initView must run once before any outer method reads these fields.
     */
    public class SearchMoreOptionViews {
        private RangeSeekBar<Integer> seekBar;
        private View mCleanOption,mSumbit;
        private RadioGroupKYJ mRentType,mRoom,mQueryFac;
        private TextView mPeopleNum,mPrice;
        private ImageView AddPeople,reducePeople;

        private void initView(View contentView, PopupWindow mPopupWindow) {
            mPrice = (TextView) SupportActivity.findViewByID(contentView,R.id.price);

            mRentType = (RadioGroupKYJ) SupportActivity.findViewByID(contentView,R.id.rentType);
            mRoom = (RadioGroupKYJ) SupportActivity.findViewByID(contentView,R.id.room);
            mQueryFac = (RadioGroupKYJ) SupportActivity.findViewByID(contentView,R.id.queryFac);

            AddPeople = (ImageView) SupportActivity.findViewByID(contentView,R.id.addPeople);
            reducePeople = (ImageView) SupportActivity.findViewByID(contentView, R.id.reducePeople);
            mPeopleNum = (TextView) SupportActivity.findViewByID(contentView,R.id.PeopleNum);

            mCleanOption = SupportActivity.findViewByID(contentView,R.id.cleanOption);
            mSumbit = SupportActivity.findViewByID(contentView,R.id.sumbit);

            // Built in code with the same 0–500 range as the option defaults, then added into the
            // layout's container view.
            seekBar = new RangeSeekBar<Integer>(0, 500, mContext);
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                    // Each drag updates only the price label; the stored options change on submit.
                    setPrice(mPrice,minValue,maxValue);
                }
            });
            ViewGroup layout = (ViewGroup) SupportActivity.findViewByID(contentView,R.id.RangeSeekBar);
            layout.addView(seekBar);

            AddPeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddPeople();
                }
            });

            reducePeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReducePeople();
                }
            });

            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options are filled before the listener receives them, and the popup
                    // closes last.
                    sumbitData();
                    listener.onSelectListener(mSearchMoreOptions);
                    dismiss();
                }
            });

        }
    }

    /**
     * A radio value is copied only when RadioisEmpty accepts it, so a group with no usable value
     * leaves the field's earlier value in place. Price bounds and the people text are always
     * copied, and peopleNum may hold the 不限 label rather than a number.
     */
    private void sumbitData() {
        if (RadioisEmpty(mSearchMoreOptionViews.mRentType.getValue())) {
            mSearchMoreOptions.rentType = mSearchMoreOptionViews.mRentType.getValue();
        }
        if (RadioisEmpty(mSearchMoreOptionViews.mRoom.getValue())) {
            mSearchMoreOptions.room = mSearchMoreOptionViews.mRoom.getValue();
        }
        if (RadioisEmpty(mSearchMoreOptionViews.mQueryFac.getValue())) {
            mSearchMoreOptions.queryFac = mSearchMoreOptionViews.mQueryFac.getValue();
        }
        mSearchMoreOptions.minValue = mSearchMoreOptionViews.seekBar.getSelectedMinValue();
        mSearchMoreOptions.maxValue = mSearchMoreOptionViews.seekBar.getSelectedMaxValue();
        mSearchMoreOptions.peopleNum = mSearchMoreOptionViews.mPeopleNum.getText().toString();
    }

    private void recoveryView() {
        if (RadioisEmpty(mSearchMoreOptions.rentType)){
            mSearchMoreOptionViews.mRentType.setDefaultValue(mSearchMoreOptions.rentType);
        }
        if (RadioisEmpty(mSearchMoreOptions.room)){
            mSearchMoreOptionViews.mRoom.setDefaultValue(mSearchMoreOptions.room);
        }
        if (RadioisEmpty(mSearchMoreOptions.queryFac)){
            mSearchMoreOptionViews.mQueryFac.setDefaultValue(mSearchMoreOptions.queryFac);
        }
        if (!EmptyUtil.isEmpty(mSearchMoreOptions.peopleNum)){
            mSearchMoreOptionViews.mPeopleNum.setText(mSearchMoreOptions.peopleNum);
        }
        // Both bounds are applied and setPrice is then called directly with the stored values, so
        // the label matches them without waiting for a drag event.
        mSearchMoreOptionViews.seekBar.setSelectedMaxValue(mSearchMoreOptions.maxValue);
        mSearchMoreOptionViews.seekBar.setSelectedMinValue(mSearchMoreOptions.minValue);
        setPrice(mSearchMoreOptionViews.mPrice,mSearchMoreOptions.minValue,mSearchMoreOptions.maxValue);
    }


    /**
     * 添加入住人数
     */
    private void AddPeople() {
        // Starting from 0 when the label shows 不限 means one tap gives 1; from 10 the increment
        // reaches 11, which setPeopleNum shows as 不限 again.
        int peopleNum = 0;
        if (!"不限".equals(mSearchMoreOptionViews.mPeopleNum.getText().toString())) {
            peopleNum = Integer.parseInt(mSearchMoreOptionViews.mPeopleNum.getText().toString());
        }
        peopleNum++;
        setPeopleNum(peopleNum);
    }

    /**
     * 减少入住人数
     */
    private void ReducePeople() {
        // Starting from 11 for 不限 means one tap gives 10; from 1 the decrement reaches 0, also
        // shown as 不限, so the count cycles through 不限 and 1 to 10 in both directions.
        int peopleNum = 11;
        if (!"不限".equals(mSearchMoreOptionViews.mPeopleNum.getText().toString())) {
            peopleNum = Integer.parseInt(mSearchMoreOptionViews.mPeopleNum.getText().toString());
        }
        peopleNum--;
        setPeopleNum(peopleNum);
    }

    /**
     * 设置入住人数
     */
    private void setPeopleNum(int peopleNum) {
        // 0 and 11 sit just outside the 1–10 range and both map to the same 不限 label.
        if (peopleNum == 11 || peopleNum == 0) {
            mSearchMoreOptionViews.mPeopleNum.setText("不限");
        } else {
            mSearchMoreOptionViews.mPeopleNum.setText(peopleNum + "");
        }

    }

    /**
     * 关闭PopuWindow
     */
    private void dismiss() {
        // Checked so a call after the window has already closed does nothing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 设置价格区间
     */
    private void setPrice(TextView mPrice, Integer minValue, Integer maxValue) {
        // Values at or past the seek bar's ends count as open: min 0 and max 500 give 不限, min 100
        // and max 500 give 100元以上, min 0 and max 300 give 300元以下, and min 100 with max 300 gives
        // 100元-300元.
        if (maxValue >= 500 && minValue <= 0) {
            mPrice.setText("不限");
        } else if (maxValue >= 500) {
            mPrice.setText(Html.fromHtml("<font color='#45B035'>" + minValue + "元以上</font>"));
        } else if (minValue <= 0) {
            mPrice.setText(Html.fromHtml("<font color='#45B035'>" + maxValue + "元以下</font>"));
        } else {
            mPrice.setText(Html.fromHtml("<font color='#45B035'>" + minValue + "元-" + maxValue + "元</font>"));
        }
    }



    public boolean RadioisEmpty(String str) {
        // Returns true for a usable value, meaning non-empty per EmptyUtil and not the "-1"
        // marker; callers copy or restore a value only when this is true.
        return !EmptyUtil.isEmpty(str) && !"-1".equals(str);
    }
}
