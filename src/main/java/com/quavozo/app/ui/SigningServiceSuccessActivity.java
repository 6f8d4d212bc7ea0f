/*
 * Shows the purchase confirmation screen: one button opens ServiceForSignActivity, and the phone
 * icon asks for confirmation in a SimpleTextDialog before opening the dialer. callPhone creates
 * the dialog, and mOkListener dismisses it and then starts an ACTION_DIAL intent.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class SigningServiceSuccessActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private ImageView mCall;
    private SimpleTextDialog mDialog;
    private View mLookService;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");

        mCall = (ImageView) findViewByID(R.id.callPhone);
        mLookService = findViewByID(R.id.lookService);

        mLookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigningServiceSuccessActivity.this, ServiceForSignActivity.class);
                // This activity is not finished, so back returns to this confirmation.
                startActivity(intent);
            }
        });

        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs only from the dialog built in callPhone, so mDialog is set when it is dismissed here.
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
        }
    };

    private void callPhone() {
        // A new dialog is built on every tap, replacing the previous reference.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系快有家？", mOkListener);
        mDialog.show();

    }

}
