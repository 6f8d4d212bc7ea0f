/*
 * Confirms a successful rental request and offers three actions: call the service line, go back to
 * the house list of the type given in the intent, or open the user demand screen. Both navigation
 * buttons close this screen after starting the next one.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class RentHouseSuccessActivity extends SupportActivity {
    private ImageView mCall;
    private int mType;
    private SupportBar mSupportBar;
    private SimpleTextDialog mDialog;

    @Override protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_house_success);
        
        mSupportBar=new SupportBar(this);
        mSupportBar.getTitle().setText("求租成功");
        
        // Defaults to type 1 when the intent has no extra; it is passed on as a string to the
        // house list.
        mType=getIntent().getIntExtra("extra_house_type",1);
        mCall=(ImageView) findViewByID(R.id.callPhone);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                callPhone();
            }
        });
        
        findViewByID(R.id.continueBtn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HouseUtil.toHouseList(RentHouseSuccessActivity.this,String.valueOf(mType));
                finish();
            }
        });
 
        findViewByID(R.id.selectBtn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UserDemandNewActivity.open(RentHouseSuccessActivity.this);
                finish();
            }
        });
    }

    /**
     * The number is dialed only after the user confirms the dialog.
     */
    private void callPhone(){
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例公司？", mOkListener);
        mDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
     * user still places the call.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            mDialog.dismiss();
            Intent it = new Intent(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:" + "4000000000"));
            startActivity(it);
        }
    };
}
