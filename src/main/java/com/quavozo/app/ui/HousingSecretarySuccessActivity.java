/*
 * Confirms a successful helper-service application by showing the house title passed in the
 * intent, and offers to phone the service line. Tapping the call icon opens a confirm dialog; its
 * OK listener dismisses that dialog and opens the dialer.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class HousingSecretarySuccessActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ImageView mCall;
    private String mHouseTitle;
    private TextView mHouseTitleText;
    private SimpleTextDialog mDialog;

    /**
     * Reads mDialog, so it relies on callPhone assigning the dialog before showing it.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
        }
    };
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseTitle = getIntent().getStringExtra("house_title");
        setContentView(R.layout.activity_housing_secretary_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("房东小帮手申请成功");
        mHouseTitleText = (TextView) findViewByID(R.id.houseTitle);
        mCall = (ImageView) findViewByID(R.id.openSecurity);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
        // Without the extra, the title view keeps its layout text.
        if (mHouseTitle != null) {
            mHouseTitleText.setText(mHouseTitle);
        }
    }

    private void callPhone() {
        // A new dialog is built on each tap and replaces the previous reference.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例公司？", mOkListener);
        mDialog.show();
    }

}
