/*
 * Runs a three-step wizard for publishing a shared rental when the user already has a house.
 * ScheduleView holds which step is current, and the title-bar Previous and Next buttons move it
 * through switchCurrentStep. The first-step listener swaps Back and Previous, so only one of them
 * is visible at a time. initTitle must run before initSteps, because the listener uses mBack and
 * mPrevious, which are set in initTitle.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.scheduleview.ScheduleView;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;

/**
 * 发布有房拼租
 */
public class FightRentHaveHouseActivity extends SupportActivity {

    private View  mNext;

    private View mBack;

    /**
     * Assigned in initSteps, after the button listeners that use it are created. Clicks can only
     * arrive once onCreateSupport has finished, so it is set by then.
     */
    private ScheduleView mSchedule;

    private View mPrevious;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fight_rent_house);

        initTitle();
        initSteps();
    }

    private void initSteps(){
        // The order of this list sets the order of the steps, so "完善资料" is the first step.
        List<String> steps = new ArrayList<>();
        steps.add("完善资料");
        steps.add("添加房屋信息");
        steps.add("添加室友信息");
        mSchedule = (ScheduleView) findViewByID(R.id.schedule_view);
        mSchedule.setSteps(steps);
        mSchedule.setIsFirstStepListener(new ScheduleView.IFirstStepListener() {
            @Override
            public void isFirst(boolean isFirst) {
                // On the first step there is no earlier step, so Back, which leaves the screen,
                // takes the place of Previous.
                if (isFirst){
                    mPrevious.setVisibility(View.GONE);
                    mBack.setVisibility(View.VISIBLE);
                }else{
                    mPrevious.setVisibility(View.VISIBLE);
                    mBack.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initTitle() {
        ((TextView)findViewByID(R.id.supportBarTitle)).setText("发布有房拼租");

        mBack = findViewById(R.id.supportBarBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mPrevious = findViewById(R.id.supportPrevious);
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous passes true to switchCurrentStep and Next passes false.
                mSchedule.switchCurrentStep(true);
            }
        });

        mNext = findViewById(R.id.supportBarNext);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSchedule.switchCurrentStep(false);
            }
        });
    }

    /**
     * 打开发布有房拼租
     */
    public static void open(Context context){
        // No extras are passed; the wizard always starts empty.
        Intent intent = new Intent(context, FightRentHaveHouseActivity.class);
        context.startActivity(intent);
    }
}
