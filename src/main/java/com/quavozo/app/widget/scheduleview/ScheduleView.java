/*
 * Draws a horizontal row of process steps, one inflated view_step per description, with an arrow
 * after every step but the last, and marks progress through them. setSteps rebuilds the row and
 * marks the first step. switchCurrentStep then moves one step back or forward, and switchStep
 * recolours only the step entered or left, so every step up to the current one stays green.
 * setSteps must run before switchCurrentStep, which reads the list size.
 */
package com.quavozo.app.widget.scheduleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程图表
 */
public class ScheduleView extends LinearLayout {

    private Context mContext;
    private List<String> mStepsList;
    private List<View> mStepViews;
    /**
     * Index into mStepViews; switchCurrentStep keeps it between 0 and size - 1.
     */
    private int mCurrentStep = 0;// 当前所在流程

    private IFirstStepListener mListener;

    public ScheduleView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        mStepViews = new ArrayList<View>();
    }

    /**
     * 创建流程
     *
     * @param description 流程描述
     * @param isLast      是否是最后一个
     */
    private View createStep(String description, boolean isLast) {
        // Inflated without a parent; setSteps adds it to this layout afterwards.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_step, null, false);

        TextView description_tv = (TextView) view.findViewById(R.id.step_des);
        description_tv.setText(description);

        View arrow_view = view.findViewById(R.id.step_arrow);
        arrow_view.setVisibility(isLast ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * 设置流程图表
     *
     * @param stepsList 流程描述列表
     */
    public void setSteps(List<String> stepsList) {
        mStepsList = stepsList;

        // Clearing both the list and the child views lets setSteps be called again without leaving
        // old steps behind.
        mStepViews.clear();
        removeAllViews();

        for (int i = 0; i < stepsList.size(); i++) {
            // Example: with three descriptions, only index 2 is marked last, so two arrows are
            // shown.
            View view = createStep(stepsList.get(i), (i == stepsList.size() - 1) ? true : false);
            mStepViews.add(view);
            addView(view);
        }
        // Reads index 0, so an empty list throws here; mCurrentStep restarts at the first step.
        mCurrentStep = 0;
        initStepStatus();
    }

    /**
     * 设置初始状态
     */
    private void initStepStatus() {
        View view = mStepViews.get(0);
        TextView description_tv = (TextView) view.findViewById(R.id.step_des);
        // Green text plus a selected arrow marks a reached step; switchStep adds or removes the
        // same pair.
        description_tv.setTextColor(getResources().getColor(R.color.green));

        view.findViewById(R.id.step_arrow).setSelected(true);
    }

    /**
     * 切换当前步骤
     *
     * @param previousOrNext true?前一步:后一步
     */
    public void switchCurrentStep(boolean previousOrNext) {
        // true means back. Example: with three steps at index 0, true leaves it at 0 and skips
        // switchStep, so the listener is not called; false moves to 1.
        if (previousOrNext) {
            if (mCurrentStep > 0) {
                mCurrentStep--;
                switchStep(previousOrNext);
            } else {
                mCurrentStep = 0;
            }
        } else {
            // At the last index, a further forward request changes nothing and fires no callback.
            if (mCurrentStep < mStepsList.size() - 1) {
                mCurrentStep++;
                switchStep(previousOrNext);
            } else {
                mCurrentStep = mStepsList.size() - 1;
            }
        }
    }

    /**
     * 切换步骤
     *
     * @param previousOrNext true?前一步:后一步
     */
    private void switchStep(boolean previousOrNext) {
        if (previousOrNext) {
            // After a backward move, the step just left sits at mCurrentStep + 1; only that step
            // is reset to black, and earlier steps stay green.
            View view = mStepViews.get(mCurrentStep + 1);
            TextView description_tv = (TextView) view.findViewById(R.id.step_des);
            description_tv.setTextColor(Color.BLACK);

            view.findViewById(R.id.step_arrow).setSelected(false);
        } else {
            View view = mStepViews.get(mCurrentStep);
            TextView description_tv = (TextView) view.findViewById(R.id.step_des);
            description_tv.setTextColor(getResources().getColor(R.color.green));

            view.findViewById(R.id.step_arrow).setSelected(true);
        }
        if (mListener != null) {
            // true only when the move ends on index 0, which happens only on a backward move from
            // step 1.
            mListener.isFirst((mCurrentStep == 0) ? true : false);
        }
    }

    public void setIsFirstStepListener(IFirstStepListener listener) {
        mListener = listener;
    }

    public interface IFirstStepListener {
        public void isFirst(boolean isFirst);
    }
}
