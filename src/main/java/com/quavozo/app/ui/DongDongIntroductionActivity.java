/*
 * Intermediate screen shown before publishing a membership listing. The publish button opens the
 * publishing activity only when the agreement box is ticked, and the image view opens its own
 * linked activity.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.quavozo.app.R;
import com.quavozo.app.util.ToastUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 发布会员房中间页
 */
public class DongDongIntroductionActivity extends SupportActivity {

    /**
     * Agreement check box that gates the publish button.
     */
    private CheckBox mBox;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_dongdong_introduction);
        new SupportBar(this).getTitle().setText("发布会员房");

        mBox = (CheckBox) findViewByID(R.id.checkBox);
        findViewByID(R.id.publishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box shows a toast naming the protocol title. A ticked box opens the
                // publish screen with the arguments true and 0.
                if(!mBox.isChecked()){
                    ToastUtil.showShort("请先阅读并同意" + getString(R.string.dongdong_protocol_title));
                }else{
                    PublishRentHouseNewActivity.open(getContext(), true, 0);
                }
            }
        });
        findViewByID(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewByID(R.id.pinganImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingAnBankActivity.open(getContext());
            }
        });
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, DongDongIntroductionActivity.class);
        context.startActivity(intent);
    }
}
