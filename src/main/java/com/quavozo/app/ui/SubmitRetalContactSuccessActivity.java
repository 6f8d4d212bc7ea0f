/*
 * Confirmation screen shown after a rental contract is submitted, with a message and an OK button
 * that closes it. open starts it with the house type in the "extra_house_type" extra.
 * onCreateSupport reads that extra before initView, which uses it to choose the number formatted
 * into the message.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;

import support.vx.app.SupportBar;

public class SubmitRetalContactSuccessActivity extends BaseActivity {
	private TextView tv_ok;
	private TextView tv_success;
	private String propertyType;
	private String test;
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_submit_rental_contract_success);
		final SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("提交租房合同成功");
		getIntentData();
		initView();
	}
	
	private void initView(){
		// equals is called on the literals, so a missing extra (null propertyType) goes to the
		// else branch. For example "1" or "2" formats the string with 30, and null or "3" formats
		// it with 50.
		if(("1").equals(propertyType)||("2").equals(propertyType)){
			test =  String.format(
					getResources().getString(R.string.submit_rental_contact_success),30);
		}else{
			test =  String.format(
					getResources().getString(R.string.submit_rental_contact_success),50);
		}
		tv_success = (TextView) findViewByID(R.id.tv_success);
		tv_success.setText(test);

		tv_ok = (TextView) findViewByID(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// propertyType stays null when there is no intent or no extra.
		if (intent != null) {
			propertyType = intent.getStringExtra("extra_house_type");
		}
	}
	
	/**
	 * Callers pass the house type here; it is read back under the same key in getIntentData.
	 */
	public static void open(Activity activity,String houseType){
		Intent intent = new Intent(activity, SubmitRetalContactSuccessActivity.class);
		intent.putExtra("extra_house_type", houseType);
		activity.startActivity(intent);
	}
}
