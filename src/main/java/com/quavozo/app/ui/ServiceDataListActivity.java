/*
 * Displays a broker's service records: a header with photo, name, age, gender icon, years worked,
 * average score and price sits above a paged list owned by ServiceDataManager. Callers go through
 * open, which parks the BrokerEntry in the app's temporary memory data keyed off the intent, and
 * onCreateSupport takes it back out. The header and the manager are built once during creation,
 * while the first page is requested in every onResume, so the list reloads whenever the screen
 * comes back to the foreground.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.BrokerEntry;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.ServiceDataManager;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.SimpleRatingBar;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;

/**
 * 服务源数据 经纪人服务记录
 * 
 */
public class ServiceDataListActivity extends SupportActivity {
	/**
	 * Key shared by open, onCreateSupport and onSaveInstanceState for the parked entry.
	 */
	private static final String EXTRA_SERVICE_BROKERENTRY = "BROKERENTRY";
	private MainData mData = (MainData) MainData.getInstance();

	private SupportBar mSupportBar;
	ServiceDataManager serviceDataManager;
	private BrokerEntry brokerEntry;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		Intent intent = getIntent();
		// The entry is removed from temporary memory on read; onSaveInstanceState puts it back
		// under the same key, so a recreated activity reads it again.
		brokerEntry = (BrokerEntry) mData.getTmpMemoryData()
				.removeIntentObject(intent, EXTRA_SERVICE_BROKERENTRY);
		setContentView(R.layout.activity_service_data_list);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("经纪人服务记录");
		addheader();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mData.getTmpMemoryData().putTmpData(getIntent().getStringExtra(EXTRA_SERVICE_BROKERENTRY), brokerEntry);
	}

	private void addheader() {

		// With no entry the header is not built and serviceDataManager stays null; onResume's null
		// check on brokerEntry then stops before the manager is used.
		if (EmptyUtil.isEmpty(brokerEntry)) {
			ToastUtil.showLong("请传入有效的经纪人信息");
			return;
		}

		View headerview = getLayoutInflater().inflate(
				R.layout.layout_sevice_header, null);
		ImageView userLogo = (ImageView) findViewByID(headerview, R.id.userLogo);
		TextView name_tv = (TextView) findViewByID(headerview, R.id.name_tv);
		TextView workTime_tv = (TextView) findViewByID(headerview, R.id.workTime_tv);
		SimpleRatingBar rating = (SimpleRatingBar) findViewByID(headerview, R.id.rating);
		rating.setRating(brokerEntry.avgScore);

		// For example, workTime 3 shows as "从业时长3年" (three years in work).
		workTime_tv.setText("从业时长" + brokerEntry.workTime + "年");

		ImageView sex = (ImageView) findViewByID(headerview, R.id.sex);
		TextView service_pirce = (TextView) findViewByID(headerview, R.id.service_pirce);

		ImageLoader.display(brokerEntry.logoUrl, userLogo, BitmapUtil.ScaleType.CROP,
				new HeadViewDisplayer<>(this, R.drawable.iv_square_head_portrait));

		// The broker_name format string receives the name and then the age.
		name_tv.setText(getString(R.string.broker_name, brokerEntry.userName,
				brokerEntry.age));

		// sex is a numeric string: 1 picks the boy icon, any other number the girl icon, and a
		// null or non-numeric value throws NumberFormatException.
		sex.setImageResource(Integer.parseInt(brokerEntry.sex) == 1 ? R.drawable.ic_user_boy
				: R.drawable.ic_user_girl);

		// For example, price 200 shows as "服务费：200元" with the amount and unit in orange.
		Spanned spanned = Html.fromHtml("服务费：<font color='#ff9900'>"
				+ brokerEntry.price + "元</font>");
		service_pirce.setText(spanned);
		serviceDataManager = new ServiceDataManager(this,brokerEntry.serviceId);
		// Added as a list header, so the broker details scroll together with the records.
		serviceDataManager.mListContent.mList.addHeaderView(headerview);
	}

	/**
	 * The entry goes through the temporary memory store instead of the intent's extras.
	 */
	public static void open(Context context, BrokerEntry brokerEntry) {
		Intent intent = new Intent(context, ServiceDataListActivity.class);
		MainData mData = (MainData) MainData.getInstance();
		mData.getTmpMemoryData().putIntentObject(intent, EXTRA_SERVICE_BROKERENTRY,
				brokerEntry);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing entry or empty serviceId shows a toast instead of loading; otherwise the first
		// page is requested again on each resume.
		if (brokerEntry == null || EmptyUtil.isEmpty(brokerEntry.serviceId)) {
			ToastUtil.showShort("服务列表加载失败");
			return;
		}
		serviceDataManager.loadFirstPage();

	}
}
