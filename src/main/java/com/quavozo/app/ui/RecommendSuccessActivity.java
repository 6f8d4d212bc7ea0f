/*
 * Shows a confirmation screen titled "推荐成功" after a recommendation. Its only wired control,
 * btn_main, closes the screen. open() starts it with no extras.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;

import support.vx.app.SupportBar;

public class RecommendSuccessActivity extends BaseActivity implements View.OnClickListener {
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private Button btn_main, btn_look_house, btn_look_ticket;
    private TextView tv_description,tv_description_one;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_tenant_recommend_success);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("推荐成功");

        // initView must run before setClick, because setClick attaches the listener to btn_main,
        // which initView looks up.
        initView();
        setClick();

    }

    private void initView() {
        btn_main = (Button) findViewByID(R.id.btn_main);
    }

    private void setClick() {
        btn_main.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_main is matched here; a click on any other view with this listener does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_main:
                this.finish();
                break;
        }
    }

    /**
     * Starts the screen with a bare intent, and nothing is passed to it.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, RecommendSuccessActivity.class);
        context.startActivity(intent);
    }
}
