/*
 * Shows a fixed confirmation title and a single OK button. The screen reads no intent data, and
 * the button just finishes it to return to the screen underneath.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 房东参与租房理财：提交成功。Shown by UserPublishRentMoneyActivity after the server accepts the
 * contact; the button closes it.
 */
public class UserPublishRentMoneySuccessActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_rent_money_success);
        new SupportBar(this).getTitle().setText("提交成功");
        findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
