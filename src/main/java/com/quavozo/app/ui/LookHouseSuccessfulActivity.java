/*
 * Confirms a purchased viewing service. The service link opens ServiceForAccompanyActivity and
 * closes this screen. The phone link opens a confirmation dialog whose OK button dismisses it and
 * opens the dialer with a fixed number.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LookHouseSuccessfulActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mCallPhoneText;
    private TextView mLookService;
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_look_house_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");
        mCallPhoneText = findViewById(R.id.callPhone);
        mCallPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
        mLookService = (TextView) findViewByID(R.id.lookService);
        mLookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookHouseSuccessfulActivity.this, ServiceForAccompanyActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void callPhone() {
        // Each tap creates a new dialog, and mDialog always points at the newest one, which is the
        // one mOkListener dismisses.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系安居通？", mOkListener);
        mDialog.show();
    }

    /**
     * A field initializer, so the listener already exists before onCreateSupport runs and
     * callPhone can hand it to the dialog.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
        }
    };
}
