/*
 * Lets the user pick a city for short rent on a two-page ViewFlipper and returns it to the caller.
 * Page 0 lists hot and open cities loaded from the area database. Picking a letter there fills
 * page 1 with the open cities for that letter and slides left; page 1's back action slides right
 * again. Choosing a city on either page puts it in the result under "city" with RESULT_OK and
 * closes with the push_up_out animation. The back key first leaves page 1, then clears an active
 * search, and only then closes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.util.area.AreaDataDao;
import com.quavozo.app.widget.ViewFlipperOne;
import com.quavozo.app.widget.ViewFlipperTwo;

import java.util.List;

import support.vx.util.EmptyUtil;

public class ShortRentSelectCityActivity extends BaseActivity implements ViewFlipperOne.ItemViewSelectItemListener {

    private Context mContext;
    private AreaDataDao areaDataDao;
    private ViewFlipper viewFlipper;
    private ViewFlipperOne viewFlipperOne;
    private ViewFlipperTwo viewFlipperTwo;
    /**
     * Loaded once in onCreateSupport; openCity is reused for every letter filter.
     */
    private List<OpenCityData.City> hotCity;
    private List<OpenCityData.City> openCity;
    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mContext = this;
        areaDataDao = new AreaDataDao(mContext);
        setContentView(R.layout.activity_shortrent_selectcity);
        // Both pages must exist before setViewFlipperData hands the loaded lists to page 0, so
        // this order is required; the animations are only needed for later page switches.
        initViewFlipper();
        getDBDdata();
        setViewFlipperData();
        initAnimation();
    }

    private void initAnimation() {
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
    }

    private void setViewFlipperData() {
        viewFlipperOne.setHotCityList(hotCity, openCity);
    }

    private void initViewFlipper() {
        viewFlipper = (ViewFlipper) findViewByID(R.id.viewFlipper);
        viewFlipperOne = new ViewFlipperOne(mContext, this);
        viewFlipperTwo = new ViewFlipperTwo(mContext, this);
        viewFlipper.addView(viewFlipperOne);
        viewFlipper.addView(viewFlipperTwo);
        // Page 0 is the city list; page 1 holds the letter results.
        viewFlipper.setDisplayedChild(0);
    }


    private void getDBDdata() {
        hotCity = areaDataDao.getShortRentHotCities();
        openCity= areaDataDao.getShortRentOpenCities();
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ShortRentSelectCityActivity.class);
        ((ShortRentActivity) activity).startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.push_up_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three back-key branches return true, so the key is consumed and the default back
        // handling never runs.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!EmptyUtil.isEmpty(viewFlipper) && viewFlipper.getDisplayedChild() == 1) {
                viewFlipper.setInAnimation(rightInAnimation);
                viewFlipper.setOutAnimation(rightOutAnimation);
                viewFlipper.showPrevious();
            } else if (viewFlipperOne.mCityContainer.getVisibility() == View.GONE && viewFlipperOne.mSearchContainer.getVisibility() == View.VISIBLE) {
                //清空搜索内容
                viewFlipperOne.shortrent_searchcity.setText("");
            } else {
                finish();
                overridePendingTransition(0, R.anim.push_up_out);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void fristOrSecondViewSelectCity(OpenCityData.City city) {
        Intent intent = new Intent();
        // putExtra needs OpenCityData.City to be Serializable or Parcelable for this call to
        // compile.
        intent.putExtra("city",city);
        setResult(RESULT_OK,intent);
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }

    @Override
    public void fristViewSelectLetter(String letter) {
        // Page 1 is filled before the switch, so it already shows the new letter's cities as it
        // slides in.
        viewFlipperTwo.getFirstLetterData(letter, openCity);
        viewFlipper.setInAnimation(leftInAnimation);
        viewFlipper.setOutAnimation(leftOutAnimation);
        viewFlipper.showNext();
    }

    @Override
    public void secondViewBack() {
        viewFlipper.setInAnimation(rightInAnimation);
        viewFlipper.setOutAnimation(rightOutAnimation);
        viewFlipper.showPrevious();
    }
}
