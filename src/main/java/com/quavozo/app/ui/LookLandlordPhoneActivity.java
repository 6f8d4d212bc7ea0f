/*
 * Offers the landlord's phone number for one house, with a 10 variant and a 20 variant of the
 * image, text, web page and price. It reads the house id and type from the intent after the views
 * exist, then routes taps. The detail image opens a web page, one button requests an order for the
 * house through a loader dialog, another submits the house id with a price through
 * GetShoppingCartOrder, and the last opens the rental demand screen. A successful order ends the
 * screen with RESULT_OK for the caller of open.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.pay.GetShoppingCartOrder;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.MTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LookLandlordPhoneActivity extends SupportActivity implements
		View.OnClickListener {
	private ImageView iv_look_detail;
	private TextView tv_add_contact_list, tv_immediately_check;
	/**
	 * Chooses the variant everywhere it is read: true gives the 10 image, text, page suffix and
	 * price, false gives the 20 ones.
	 */
	private Boolean isTen = true;
	/**
	 * Filled from the intent in getIntentData and used by the order and submit buttons; it stays
	 * null when the extra is absent.
	 */
	private static String mHouseId;
	private MTextView mtv;
	private SupportBar mSupportBar;
	private View ll_submit_rental;
	private String mHouseType;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_look_landlord_phone);
		initView();
		setClick();
		// Must run after initView, because it may change iv_look_detail and mtv, which initView
		// looks up.
		getIntentData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mHouseId = intent.getStringExtra("house_id");
			mHouseType = intent.getStringExtra("extra_house_list_keyword");
			if ("3".equals(mHouseType)) {
			} else if ("4".equals(mHouseType)) {
			} else if ("5".equals(mHouseType)) {
			}
			if (!isTen) {
				iv_look_detail
						.setImageResource(R.drawable.twenty_real_housing_landlord);
				// The string takes two numbers; this replaces the 10, 10 text set in initView with
				// 20, 20.
				mtv.setMText(getString(R.string.look_landlord_phone, 20, 20));
			}
		}
	}

	private void initView() {
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("查看房东电话");
		iv_look_detail = (ImageView) findViewByID(R.id.iv_look_detail);
		tv_add_contact_list = (TextView) findViewByID(R.id.tv_add_contact_list);
		tv_immediately_check = (TextView) findViewByID(R.id.tv_immediately_check);
		ll_submit_rental = findViewByID(R.id.ll_submit_rental);
		mtv = findViewByID(R.id.mtv);
		mtv.setTextColor(getResources().getColor(R.color.color666666));
		mtv.setMText(getString(R.string.look_landlord_phone, 10, 10));
	}

	private void setClick() {
		iv_look_detail.setOnClickListener(this);
		tv_add_contact_list.setOnClickListener(this);
		tv_immediately_check.setOnClickListener(this);
		ll_submit_rental.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_look_detail:
			if (!isTen) {
				LoadWebViewActivity.open(getContext(),
						Host.TEN_MONEY_ZHUANTI + "20", "");
			} else {
				LoadWebViewActivity.open(getContext(),
						Host.TEN_MONEY_ZHUANTI + "10", "");
			}
			break;
		case R.id.tv_add_contact_list:
			getOrder(mHouseId);
			break;
		case R.id.tv_immediately_check:
			List<String> list = new ArrayList<String>();
			// A null or empty id adds nothing, so an empty list is still submitted with the price.
			if (!TextUtils.isEmpty(mHouseId))
				list.add(mHouseId);

			if (!isTen) {
				GetShoppingCartOrder.submitData(getContext(), list, 20F);
			} else {
				GetShoppingCartOrder.submitData(getContext(), list, 10F);
			}
			break;
		case R.id.ll_submit_rental:
			startActivity(new Intent(getContext(), RentalDemandActivity.class));
		}
	}

	/**
	 * 获取订单编号
	 */
	private void getOrder(String houseid) {
		// The result is handled in onShowEnd below, on the loader dialog's callback rather than
		// here.
		Map<String, Object> mParams = new HashMap<>();
		mParams.put("houseId", houseid);
		SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(getContext(),
				mParams, 3200, true);
		su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
			@Override
			public void onShowEnd(ApiResponse result) {
				// An ok response with an entity is parsed into a SimpleResult. A parsed result
				// with status 0 shows success, sets RESULT_OK and closes, while a parsed result
				// with another status does nothing. A result that fails to parse shows the failure
				// toast.
				if (result != null && result.isOk()
						&& (result.getEntity() != null)) {
					SimpleResult sresult = DataLoaderGoBackUtil
							.getSimpleResult(result.getEntity().result
									.toString());
					if (sresult != null) {
						if (result.getStatusCode() == 0) {
							ToastUtil.showShort("添加成功");
							setResult(RESULT_OK);
							finish();
						}
					} else {
						ToastUtil.showShort("获取订单号失败!");
					}
				} else if (result != null && result.getStatusCode() == -8) {

					ToastUtil.showShort("不能重复添加!");
					finish();
				} else {
					ToastUtil.showShort("获取订单号失败!");
				}
			}
		});
		su.execute();
	}

	public static void open(Activity activity, String house_id,
			String houseType) {
		Intent intent = new Intent(activity, LookLandlordPhoneActivity.class);
		intent.putExtra("house_id", house_id);
		intent.putExtra("extra_house_list_keyword", houseType);
		// Request code 100 lets the caller receive the RESULT_OK set after a successful order.
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks only the result code, so any started screen that returns RESULT_OK leads here.
		// The price extra defaults to 0 when missing, and the success screen opens with that
		// price.
		if (resultCode == RESULT_OK) {
			float payPrice = data.getFloatExtra("extra_payment_price_num", 0f);
			PaySuccessActivity.open(getContext(), payPrice);
			finish();
		}
	}
}
