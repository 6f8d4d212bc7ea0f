/*
 * Entry screen for the house-deal reward: the submit button sends a logged-in user either to a
 * selector, when no house was passed in, or to the upload screen with that house. The house
 * arrives through MainData's temporary memory store, keyed from the intent, and is passed on the
 * same way. Both child screens are started with the same request code. A RESULT_OK return opens
 * the user's published house list and closes this screen, while a result code of 1 only closes it.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.User;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 房屋成交悬赏活动首页
 */
public class PublishHouseDealRewardActivity extends SupportActivity {
    /**
     * REQUEST_CODE and RESULT_CODE_MAIN are both 1; RESULT_OK is -1 in Android, so the two result
     * checks never match the same code.
     */
    private int REQUEST_CODE = 1;
    private int RESULT_CODE_MAIN = 1;
    private View mSubmit;
    private House mHouse;
    private MainData mData;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mData = (MainData) MainData.getInstance();
        // The house is removed from temporary storage on read; onSaveInstanceState puts it back
        // under the same key, so a recreated screen reads it again.
        mHouse = mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        setContentView(R.layout.activity_publish_house_deal_reward);
        mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("发房成交奖");

        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getLoginUser(true) returns null the click does nothing.
                User user = mData.getUserData().getLoginUser(true);

                if (user != null) {
                    if (mHouse == null) {
                        Intent intent = new Intent(PublishHouseDealRewardActivity.this, PublishHouseDealRewardSelectorActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(PublishHouseDealRewardActivity.this, PublishHouseDealRewardUploadActivity.class);
                        mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mHouse != null) {
            mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra("house"), mHouse);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            //发房成功
            startActivity(new Intent(this, UserPublishHouseListActivity.class));
            finish();
        } else if (resultCode == RESULT_CODE_MAIN) {
            finish();
        }
    }
}
