/*
 * Shows the confirmation screen after a house viewing is booked and sends the user on from there.
 * onCreateSupport reads the demand id from the intent and takes the House object out of MainData's
 * temporary memory. It then wires buttons that open the viewing-time selector, the
 * transaction-security and signing services (both given the demand id and house id), the user's
 * subscriptions and the reward screen. The call button is shown only for assistant or platform
 * houses, with mPhone taken from the house's agent number or PHONE_NUM; tapping it opens a
 * SimpleTextDialog whose confirm listener dials mPhone.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.SimpleTextDialog;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

public class HouseSubscribeSuccessActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Read once from the starting intent and passed unchanged to both service screens; it is null
     * when the extra is absent.
     */
    private String DEMAND_ID;
    private House mHouseDetail;
    private ImageView mCallPhone;
    /**
     * Number used by the dial intent; it is set only in the assistant and platform branches, which
     * are also the only cases that make the call button visible.
     */
    private String mPhone;
    private View mServiceLookHouse;
    private View mServiceSecurity;
    private View mServiceSigning;

    private String PHONE_NUM = "4000000000";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        DEMAND_ID = getIntent().getStringExtra("extra_buy_service_demand_id");
        // A House must have been stored for this intent under "house" before launch, because the
        // branch below dereferences it without a check.
        mHouseDetail = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(),
                "house");
        setContentView(R.layout.activity_housesubscribe_succes);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("预约成功");
        mCallPhone = (ImageView) findViewByID(R.id.callPhone);
        mServiceSecurity = findViewByID(R.id.serviceSecurity);
        mServiceSigning = findViewByID(R.id.serviceSigning);
        mServiceLookHouse = findViewByID(R.id.lookHouse);
        // Assistant status is tested before platform, so a house that is both uses
        // handAgentMobile. In either branch an empty mobile falls back to PHONE_NUM. Any other
        // house gets INVISIBLE, which keeps the button's layout space but stops it taking clicks.
        if (mHouseDetail.isAssistantHouseStatus()) {
            mCallPhone.setVisibility(View.VISIBLE);
            if (!EmptyUtil.isEmpty(mHouseDetail.handAgentMobile)) {
                mPhone = mHouseDetail.handAgentMobile;
            } else {
                mPhone = PHONE_NUM;
            }
        } else if (mHouseDetail.isPlat()) {
            mCallPhone.setVisibility(View.VISIBLE);
            if (!EmptyUtil.isEmpty(mHouseDetail.buseinessManMobile)) {
                mPhone = mHouseDetail.buseinessManMobile;
            } else {
                mPhone = PHONE_NUM;
            }
        } else {
            mCallPhone.setVisibility(View.INVISIBLE);
        }
        mServiceLookHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing this screen before starting the selector means Back from the selector
                // does not return to the success page.
                finish();
                Intent intent = new Intent(HouseSubscribeSuccessActivity.this, LookHouseSelectorTimeActivity.class);
                startActivity(intent);
            }
        });
        mCallPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callPhone("是否立即拨打电话？");
            }
        });

        // 房源交易保障
        mServiceSecurity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HouseSubscribeSuccessActivity.this,
                        RentalAloneActivity.class);
                // The house id goes under "extra_buy_service_house_id", the key RentalAloneActivity
                // reads (mOpenSecurity uses the same key).
                intent.putExtra("extra_buy_service_demand_id", DEMAND_ID);
                intent.putExtra("extra_buy_service_house_id", mHouseDetail.houseId);
                startActivity(intent);
            }
        });
        // 租签易
        mServiceSigning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HouseSubscribeSuccessActivity.this, SigningServiceAloneActivity.class);
                intent.putExtra("extra_buy_service_demand_id", DEMAND_ID);
                // This screen receives the house id under "house_id", not the key the security
                // screen reads.
                intent.putExtra("house_id", mHouseDetail.houseId);
                startActivity(intent);
            }
        });
        findViewByID(R.id.lookService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = mData.getUserData().getLoginUser(true);
                // When getLoginUser returns null nothing happens.
                if (user != null) {
                    UserSubscribeActivity.open(getContext());
                }
            }
        });
        //我要推荐
        findViewById(R.id.reward_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseSubscribeSuccessActivity.this,UserRewardActivity.class);
                startActivity(intent);
            }
        });
    }

    private SimpleTextDialog mDialog;
    /**
     * Dismisses the dialog, then opens the dialer with a tel: URI built from mPhone; ACTION_DIAL
     * only fills in the number, and the user still places the call.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mPhone));
            startActivity(intent);
        }
    };

    View.OnClickListener mOpenSecurity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            Intent intent = new Intent(HouseSubscribeSuccessActivity.this,
                    RentalAloneActivity.class);
            intent.putExtra("extra_buy_service_demand_id", DEMAND_ID);
            intent.putExtra("extra_buy_service_house_id", mHouseDetail.houseId);
            startActivity(intent);

        }
    };

    private boolean isContainsUser(List<String> blackUsersList, String userId) {
        if (blackUsersList == null)
            return false;
        else
            return blackUsersList.contains(userId);

    }

    /**
     * Each call builds a new dialog and keeps it in mDialog, which mOkListener dismisses, so this
     * must run before that listener can fire.
     */
    private void callPhone(String tip) {
        mDialog = new SimpleTextDialog(getContext(), "提示", tip, mOkListener);
        mDialog.show();
    }
}
