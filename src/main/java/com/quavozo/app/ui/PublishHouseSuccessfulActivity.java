/*
 * Shows the screen that follows a successful listing publication. open() packs the house id, type,
 * village id and business id into intent extras, and parks the House object in MainData's
 * temporary memory. onCreateSupport reads them back and wires the broker, VIP, preview and share
 * buttons. It then calls selectData to query the payment result for the house's order number.
 * LoaderApiAvailable and the mTag field tie that query to the newest activity instance that
 * started one.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.PayResultSelectApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.EncryptedDialogUtils;
import com.quavozo.app.util.MD5UtilAPP;
import com.quavozo.app.util.ShareMessage;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;

/**
 * 保真房源发布成功
 *
 */
public class PublishHouseSuccessfulActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private String mHouseId;
    private String mHouseType;
    private String mVillageId;
    private String mBusinessId;

    private MainData mData = (MainData) MainData.getInstance();
    private House mHouse;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        mHouseType = getIntent().getStringExtra("house_type");
        // The key is spelled "vallage_id" here and in open(), so both must change together.
        mVillageId = getIntent().getStringExtra("vallage_id");
        mBusinessId = getIntent().getStringExtra("business_id");
        // The house is taken out of temporary memory; onSaveInstanceState puts it back under the
        // same key, so a recreated screen reads it again. mHouse is dereferenced below without a
        // null check, so open() must always supply it.
        mHouse = (House) mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");;
        setContentView(R.layout.activity_user_publish_house_my_service);
        EncryptedDialogUtils.getUserIsEncrypted(PublishHouseSuccessfulActivity.this);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("发布保真房源成功");

        mAddBrokerView = findViewById(R.id.addBrokerView);
        mAddBrokerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type extra is parsed only when the broker view is clicked, so it must hold
                // integer text such as "3"; null or any other text throws NumberFormatException at
                // that point.
                int houseTypeI = Integer.parseInt(mHouseType);
                BrokerListNewActivity.open4Detail(getContext(), mVillageId, mHouseId, mBusinessId, houseTypeI, mHouse);
            }
        });
        // The broker option shows only when cityName exactly equals one of these two city names;
        // any other value, null included, hides it.
        if("北京".equals(mHouse.cityName) || "上海".equals(mHouse.cityName)){
            mAddBrokerView.setVisibility(View.VISIBLE);
        }else{
            mAddBrokerView.setVisibility(View.GONE);
        }

        findViewByID(R.id.addLandLordVipView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DiamondsVipActivity.open(getContext());
            }
        });

        findViewByID(R.id.selectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HouseDetailPreviewActivity.open(getContext(), mHouseId, false);
            }
        });

        mShareBtn = findViewByID(R.id.shareBtn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startShare(PublishHouseSuccessfulActivity.this);
            }
        });

        if ("1".equals(mHouseType) || "2".equals(mHouseType)) {
            mShareBtn.setVisibility(View.GONE);
            findViewByID(R.id.shareHintText).setVisibility(View.GONE);
        } else {
            mShareBtn.setVisibility(View.GONE);
            findViewByID(R.id.shareHintText).setVisibility(View.GONE);
        }

        selectData();
    }

    /**
     * Static so any SupportActivity can share. The share link is the PHP host plus the logged-in
     * user's mobile number passed through MD5UtilAPP.md5Mobile, and the image is a fixed file
     * under the same host.
     */
    public static void startShare(SupportActivity activity){
        final MainData data = (MainData) MainData.getInstance();
        ShareMessage message = new ShareMessage(activity);
        message.setShareTitle(activity.getString(R.string.publish_success_title));
        message.setShareMessage(activity.getString(R.string.publish_share_content));
        message.setShareUrl(Host.getPHPAddress() + "index.php/fdb/static/about?mobile=" + MD5UtilAPP.md5Mobile(data.getUserData().getLoginUser(false).mobile));
        message.setShareImageUrl(Host.getPHPAddress() + "static/Resource/ServerImg/bzf.jpg" );
        message.startShare(true);
    }

    private View mAddBrokerView;
    private View mShareBtn;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra("house"), mHouse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the four strings go in as extras; the House goes through temporary memory keyed on this
     * intent, and onCreateSupport removes it again. The screen is started without a request code,
     * so no result comes back.
     */
    public static void open(Activity activity, String houseId, String houseType, String villageId, String businessId,
                            House house) {
        Intent intent = new Intent(activity, PublishHouseSuccessfulActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra("house_type", houseType);
        intent.putExtra("vallage_id", villageId);
        intent.putExtra("business_id", businessId);
        MainData data = (MainData) MainData.getInstance();
        data.getTmpMemoryData().putIntentObject(intent, "house", house);
        activity.startActivity(intent);
    }

    /**
     * Identity token, set by the newest LoaderApiAvailable built for this activity.
     */
    private Object mTag;
    /**
     * Availability guard for the api: it holds the activity weakly and owns a fresh token, which
     * its constructor copies into the activity's mTag.
     */
    private static class LoaderApiAvailable extends WeakAvailable {
        private Object mTag = new Object();

        public LoaderApiAvailable(PublishHouseSuccessfulActivity object) {
            super(object);
            object.mTag = mTag;
        }

        @Override
        public boolean isAvailable() {
            // Once the base check passes, the guard is available only if the activity is still
            // returned and its mTag is still this guard's token; building a second guard
            // overwrites mTag, so the first one then reports false.
            boolean result = super.isAvailable();
            if (result) {
                PublishHouseSuccessfulActivity object = (PublishHouseSuccessfulActivity) getObject();
                if (object != null) {
                    result = this.mTag == object.mTag;
                } else {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Reads mOrderNo from the house and userId from the logged-in user with no null checks, so
     * both must be present by the time onCreateSupport reaches this call.
     */
    private void selectData(){
        User user = mData.getUserData().getLoginUser(false);
        PayResultSelectApi api = new PayResultSelectApi(new LoaderApiAvailable(this));
        api.setOrderNo(mHouse.mOrderNo);
        api.setUserId(user.userId);
        api.execute();
    }

}
