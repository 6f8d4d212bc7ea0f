/*
 * Shows a confirmation screen after an objection is submitted: onCreateSupport sets the layout,
 * titles the bar and wires the OK text so that a tap closes the screen, and the static open
 * methods are how callers launch it.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 屋主提交异议成功
 * 
 */
public class LandlordSubmitObjectionSuccessActivity extends SupportActivity implements View.OnClickListener{

	private SupportBar mSupportBar;
	private TextView tv_ok;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_submit_objection_success);

		// initView must run before setClick, because setClick uses tv_ok, which is only assigned
		// in initView.
		initView();

		setClick();
	}

	private void initView() {
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("提交异议成功");

		tv_ok = (TextView) findViewByID(R.id.tv_ok);
	}

	private void setClick() {
		tv_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the OK view is registered with this listener, so any other id falls through and
		// nothing happens.
		switch (v.getId()) {
			case R.id.tv_ok:
				finish();
				break;
		}
	}

	public static void open(Activity activity) {
		Intent intent = new Intent(activity, LandlordSubmitObjectionSuccessActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Works like open(Activity) but also puts the objection number under the extra key
	 * extra_house_list_keyword and the rent flag under is_rent.
	 */
	public static void open(Activity activity, String objectionNo, boolean isRent) {
		Intent intent = new Intent(activity, LandlordSubmitObjectionSuccessActivity.class);
		intent.putExtra("extra_house_list_keyword", objectionNo);
		intent.putExtra("is_rent", isRent);
		activity.startActivity(intent);
	}
}
