/*
 * Shows a screen with a title bar and a call button; tapping the button opens a confirmation
 * dialog, and confirming it opens the dialer with a fixed number already filled in. callPhone
 * creates a new dialog on each tap and stores it in mDialog, and mOkListener dismisses whatever
 * mDialog holds, so the listener relies on callPhone having run first.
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

public class ServiceExclusiveSuccessActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private ImageView mCall;
    private SimpleTextDialog mDialog;

    // 拨打电话的点击事件
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL only opens the dialer with the number pre-filled and places no call, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_service_exclusive_success);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("独家委托申请成功");

        mCall = (ImageView) findViewByID(R.id.openSecurity);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });

    }

    // 弹出确认对话框，确认后拨打电话
    private void callPhone() {
        // mOkListener is handed to the dialog here, so the dial step runs only after the user
        // confirms.
        mDialog = new SimpleTextDialog(getContext(), "提示",
                "是否立即联系安居宝？", mOkListener);
        mDialog.show();
    }
}
