/*
 * Shows a confirmation screen titled with a submission-success message and a single OK button.
 * Pressing the button returns RESULT_OK with an empty Intent to the caller and closes the screen,
 * so a caller that started it for a result can react to the finished submission.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;

import support.vx.app.SupportBar;

public class SecretarySucessActivity extends BaseActivity {

    private FrameLayout okBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_secretarysuecss);
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("提交成功");

        okBtn = (FrameLayout)findViewByID (R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
