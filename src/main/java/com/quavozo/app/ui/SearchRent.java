/*
 * Starts a shared-rent search by letting the user pick subway or district. Each row opens
 * SubwaySelect with a mode extra, SUBWAY "1" or AREA "2", under request code 2. A RESULT_OK from
 * that chain is copied to this activity's result and the screen finishes, so the pick travels back
 * to the activity that started this one.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 发起合租：按地铁或区域进入选择页面
 */

public class SearchRent extends SupportActivity {

    private final int SEARCH_REQUEST_CODE = 2;

    private TextView mSupportBarInfo;
    private SupportBar mSupportBar;
    private LinearLayout mFindSubway;
    private LinearLayout mFindDistrict;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_launch_rent);
        // init must run first, because the next lines use the views it finds.
        init();

        mSupportBarInfo.setText("");
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("发起合租");


        mFindSubway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SearchRent.this, SubwaySelect.class);
                intent.putExtra("SUBWAY", "1");
                startActivityForResult(intent, SEARCH_REQUEST_CODE);

            }
        });

        mFindDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SearchRent.this, SubwaySelect.class);
                intent.putExtra("AREA", "2");
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
            }
        });


    }
    public void init(){
        mSupportBarInfo = (TextView) findViewByID(R.id.supportBarInfo);
        mFindSubway = (LinearLayout) findViewByID(R.id.findSubway);
        mFindDistrict = (LinearLayout) findViewByID(R.id.findDistrict);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code goes to super; a non-OK result for code 2 keeps this screen open
        // for another pick.
        if (requestCode == SEARCH_REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
