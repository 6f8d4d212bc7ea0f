/*
 * Lists the user's published houses under two radio tabs and offers buttons to publish a house or
 * to open the service screen. Each onResume and each tap on either tab reloads the list by
 * constructing a DongDongUserPublishHouseLoadData with the refresh layout, list, empty view and
 * first radio button; the new object is not kept in a field. The offline tab also hides the mGone
 * view before reloading, and both tabs make the refresh layout visible.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.util.DongDongUserPublishHouseLoadData;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class DongDongLandLordHouseListActvity extends SupportActivity implements View.OnClickListener {
    private SupportBar mSupportBar;

    private View mBtnPublishHouse;
    private View mBtnService;

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefresh;
    private View mGone;

    private RadioButton mRadio1;
    private RadioButton mRadio2;

    public static final int ONLINEFLAG = 0;
    public static final int OFFLINE = 1;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_house_list);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的东东优家房源");

        mGone = findViewByID(R.id.gone);

        mBtnPublishHouse = findViewByID(R.id.btnPublishHouse);
        mBtnService = findViewByID(R.id.btnService);

        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);

        mListView = (ListView) findViewByID(R.id.listView);

        TextView tvBottomSend = (TextView) findViewByID(R.id.tvBottomSend);
        tvBottomSend.setText("发布东东优家房源");

        mRadio1 = (RadioButton) findViewByID(R.id.pub_house_OnLine);
        mRadio2 = (RadioButton) findViewByID(R.id.pub_house_offLine);

        // One onClick handles all four views and tells them apart by view id.
        mBtnPublishHouse.setOnClickListener(this);
        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mBtnService.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here means the list is loaded again whenever the screen comes back to the
        // foreground, for example after returning from the publish screen.
        new DongDongUserPublishHouseLoadData(this, mSwipeRefresh, mListView, mGone, mRadio1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_house_OnLine:
                mSwipeRefresh.setVisibility(View.VISIBLE);
                new DongDongUserPublishHouseLoadData(this, mSwipeRefresh, mListView, mGone, mRadio1);
                break;
            case R.id.pub_house_offLine:
                mSwipeRefresh.setVisibility(View.VISIBLE);
                mGone.setVisibility(View.GONE);
                // Both tabs pass mRadio1, so they make the same call.
                new DongDongUserPublishHouseLoadData(this, mSwipeRefresh, mListView, mGone, mRadio1);
                break;
            case R.id.btnPublishHouse: {
                Intent intent = new Intent(DongDongLandLordHouseListActvity.this, DongDongPublishRentHouseActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.btnService:
                startActivity(new Intent(this, EventsActivity.class));
                break;
        }
    }

}
