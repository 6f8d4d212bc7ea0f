/*
 * Lets the user enter a title and a detail text and hands them back to the calling screen. On
 * creation the fields are prefilled from an object that the shared MainData temporary memory store
 * links to the starting intent under "title_info_edit". Pressing OK trims both texts and rejects
 * either one if empty. It then sends a SimpleHouseTitle back through the same store under
 * "title_info", with RESULT_OK, and finishes.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.SimpleHouseTitle;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

public class TitleDetailActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * Shared singleton whose temporary memory store carries objects in both directions, keyed by
     * the intent and a string key.
     */
    private MainData mData = (MainData)MainData.getInstance();
    private EditText mTitleEdit;
    private EditText mDetailEdit;

    private View mOkBtn;
    private Context mContext;

    /**
     * The object that is returned. showValues always creates it with new SimpleHouseTitle(), so
     * the caller gets a different instance from the one it passed in.
     */
    private SimpleHouseTitle mSimpleHouseTitle;

    @Override
    protected void onCreateSupport(final Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_title_detail);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_house_title_text));
        mTitleEdit = (EditText) findViewByID(R.id.titleEdit);
        mDetailEdit = (EditText) findViewByID(R.id.detailEdit);
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Must run after both edit fields are looked up, because showValues writes into them.
        showValues();
    }

    private void showValues() {
		// When the caller supplied nothing under "title_info_edit" this is null, and both fields
		// stay empty.
		SimpleHouseTitle simpleHouseTitle = (SimpleHouseTitle) mData.getTmpMemoryData().removeIntentObject(getIntent(), "title_info_edit");
		if( mSimpleHouseTitle == null ) {
			mSimpleHouseTitle = new SimpleHouseTitle();
		}

        if( simpleHouseTitle != null ) {
            mTitleEdit.setText(simpleHouseTitle.houseTitle);
            mDetailEdit.setText(simpleHouseTitle.houseDetail);
        }
    }

    private void getData() {
        // Trimming makes a whitespace-only entry such as "   " become "" and fail the empty check.
        String houseTitle = mTitleEdit.getText().toString().trim();
        if( EmptyUtil.isEmpty(houseTitle) ) {
            Toast.makeText(mContext, "出售标题不能为空，请填写~", Toast.LENGTH_LONG).show();
            return;
        }

        // The title is checked first, so at most one toast appears per press.
        String houseDetail = mDetailEdit.getText().toString().trim();
        if( EmptyUtil.isEmpty(houseDetail) ) {
            Toast.makeText(mContext, "详细描述不能为空，请填写~", Toast.LENGTH_LONG).show();
            return;
        }
		mSimpleHouseTitle.houseTitle = houseTitle;
		mSimpleHouseTitle.houseDetail = houseDetail;
        if( mSimpleHouseTitle != null ) {
            Intent in = new Intent();
            // The result key "title_info" differs from the incoming key "title_info_edit".
            mData.getTmpMemoryData().putIntentObject(in, "title_info", mSimpleHouseTitle);
            setResult(RESULT_OK, in);
            finish();
        }
    }

}
