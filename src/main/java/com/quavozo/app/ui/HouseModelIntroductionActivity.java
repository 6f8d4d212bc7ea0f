/*
 * Shows an introduction page with a single add button. When the launching intent carried
 * "extra_is_plat_flag", the button only shows a long warning toast; otherwise it closes the
 * screen.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class HouseModelIntroductionActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private String mIsPlatFlag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mIsPlatFlag = getIntent().getStringExtra("extra_is_plat_flag");

        setContentView(R.layout.activity_house_model_introduction);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("房模代言");

        findViewByID(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whether the extra exists matters here, not its value.
                if(mIsPlatFlag != null) {
                    Toast.makeText(HouseModelIntroductionActivity.this, "您已经申请独家委托，不可操作",
                            Toast.LENGTH_LONG).show();
                } else {
                    finish();
                }
            }
        });

    }

}
