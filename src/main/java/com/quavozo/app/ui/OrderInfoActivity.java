/*
 * Shows the details of one short-rent order, which is passed in as a serialized entity. open()
 * packs the entity into an Intent extra under "shortRentMyOrderEntity". onCreateSupport reads it
 * back and puts its orderId in the title bar. findWidgets then binds the views, and setInfoData
 * fills in the stay period, title and price. findWidgets must run before setInfoData, because
 * setInfoData writes into the fields that findWidgets assigns.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.util.DateUtil;

import java.io.Serializable;

import support.vx.app.SupportBar;

public class OrderInfoActivity extends BaseActivity {
	private TextView order_status;
	private TextView order_status_des;
	private TextView order_info;
	private TextView pay_status;
	private TextView order_title;
	private TextView order_time;
	private TextView order_price;
	private TextView landlordname;
	private TextView landlord_phone;
	private TextView stayin_person;
	private TextView stayin_person_id;
	private TextView reservation_person;
	private TextView reservation_person_phone;
	private ImageView order_icon;
	private ShortRentMyOrderEntity currentShortRentMyOrderEntity;
	private Context mContext;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_info);
		mContext = this;
		SupportBar supportBar = new SupportBar(this);
		// Reads the extra that open() stored under the same key. If the activity is started
		// without it, the entity is null and the next line throws a NullPointerException.
		currentShortRentMyOrderEntity = (ShortRentMyOrderEntity) getIntent().getSerializableExtra("shortRentMyOrderEntity");
		supportBar.getTitle().setText(currentShortRentMyOrderEntity.orderId);
		findWidgets();
		setInfoData();

	}

	private void findWidgets() {
		order_status = (TextView) findViewByID(R.id.order_status);
		order_status_des = (TextView) findViewByID(R.id.order_status_des);
		order_info = (TextView) findViewByID(R.id.order_info);
		pay_status = (TextView) findViewByID(R.id.pay_status);
		order_title = (TextView) findViewByID(R.id.order_title);
		order_time = (TextView) findViewByID(R.id.order_time);
		order_price = (TextView) findViewByID(R.id.order_price);
		landlordname = (TextView) findViewByID(R.id.landlordname);
		landlord_phone = (TextView) findViewByID(R.id.landlord_phone);
		stayin_person = (TextView) findViewByID(R.id.stayin_person);
		stayin_person_id = (TextView) findViewByID(R.id.stayin_person_id);
		reservation_person = (TextView) findViewByID(R.id.reservation_person);
		reservation_person_phone = (TextView) findViewByID(R.id.reservation_person_phone);
		order_icon = (ImageView) findViewByID(R.id.order_icon);
	}

	private void setInfoData() {
		// 时间差
		long differValueday = DateUtil.differValueday(currentShortRentMyOrderEntity.startTime, currentShortRentMyOrderEntity.endTime);
		// Drops the first five characters of each time string, so "abcde12" becomes "12". A string
		// shorter than five characters throws StringIndexOutOfBoundsException here.
		String startTimesub = currentShortRentMyOrderEntity.startTime.substring(5, currentShortRentMyOrderEntity.startTime.length());
		String endTimesub = currentShortRentMyOrderEntity.endTime.substring(5, currentShortRentMyOrderEntity.endTime.length());
		// Joins the trimmed start and end with a hyphen and appends the count from
		// DateUtil.differValueday. Trimmed values "A" and "B" with a difference of 3 display as
		// "A-B 共3晚".
		order_time.setText(startTimesub + "-" + endTimesub + " 共" + differValueday + "晚");
		order_title.setText(currentShortRentMyOrderEntity.title);
		order_price.setText(currentShortRentMyOrderEntity.money);
		order_info.setText(currentShortRentMyOrderEntity.title);
	}

	public static void open(Context activity, ShortRentMyOrderEntity shortRentMyOrderEntity) {
		Intent intent = new Intent(activity, OrderInfoActivity.class);
		// The cast requires the entity to implement Serializable; otherwise a ClassCastException
		// is thrown here, before the activity starts.
		intent.putExtra("shortRentMyOrderEntity", (Serializable) shortRentMyOrderEntity);
		activity.startActivity(intent);
	}
}
