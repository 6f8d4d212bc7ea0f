/*
 * Shows a confirmation screen after an idea has been submitted, with a call icon that opens a
 * yes/no dialog. Confirming dismisses the dialog and opens the phone dialer with a fixed number
 * already filled in.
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

public class GoodIdeaSuccessActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ImageView mCall;
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_good_idea_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功提交金点子");

        mCall = (ImageView) findViewByID(R.id.callPhone);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }

    /**
     * A new dialog is built on every tap and stored in mDialog, which mOkListener dismisses, so
     * the listener closes the most recently shown one.
     */
    private void callPhone() {
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系安居网？", mOkListener);
        mDialog.show();
    }

    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL only fills the number into the dialer and leaves placing the call to the
            // user, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    };

}
