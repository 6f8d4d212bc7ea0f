/*
 * Shows the about-us screen under a title bar. Tapping the call icon opens a confirmation dialog,
 * and confirming it closes the dialog and starts a dial intent with a fixed number.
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

public class AboutUsActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ImageView mCall;
    /**
     * Set on each call-icon tap to a newly built dialog, so the confirm listener can dismiss the
     * one that is showing.
     */
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("关于我们");

        mCall = (ImageView) findViewByID(R.id.callPhone);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }

    private void callPhone() {
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例公司？", mOkListener);
        mDialog.show();
    }

    /**
     * A field, not a local, because callPhone passes it into the dialog's constructor. ACTION_DIAL
     * only fills in the dialer, so the user still places the call, and no call permission is
     * needed.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + "4000000000"));
            startActivity(intent);
        }
    };
}
