/*
 * Binds finished rental orders to list rows with picture, title, price, stay range with night
 * count and status label, then fills a bottom bar whose content depends on orderStatus. Items and
 * count come from a list field that setLandDetail swaps before notifying, not from the
 * ArrayAdapter's storage. Tapping the house area opens OrderInfoActivity for the bound order.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.ui.OrderInfoActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.DifferStatusUtils;

import java.util.List;

import support.vx.imageloader.ImageLoader;

public class OrderHaveDoneAdapter extends ArrayAdapter<ShortRentMyOrderEntity> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private List<ShortRentMyOrderEntity> list;

	public OrderHaveDoneAdapter(Context context, List<ShortRentMyOrderEntity> list) {
		super(context, 0);
		this.list = list;
		mContext = context;
		resources = context.getResources();
		layoutInflater = LayoutInflater.from(context);

	}

	/**
	 * Replaces the backing list and notifies so the list view re-reads getCount and getItem from
	 * the new list.
	 */
	public void setLandDetail(List<ShortRentMyOrderEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// final so the house-area listener can capture this row's order.
		final ShortRentMyOrderEntity item = getItem(position);

		Holder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.orderdone_item, parent, false);
			holder = new Holder();
			holder.pay_status = (TextView) convertView.findViewById(R.id.pay_status);
			holder.order_info = (TextView) convertView.findViewById(R.id.order_info);
			holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.payorback = (TextView) convertView.findViewById(R.id.payorback);
			holder.operation_order = (TextView) convertView.findViewById(R.id.operation_order);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_icon = (ImageView) convertView.findViewById(R.id.order_icon);
			holder.ll_house_info = (LinearLayout) convertView.findViewById(R.id.ll_house_info);
			holder.bottomlayout = (RelativeLayout) convertView.findViewById(R.id.bottomlayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		//设置图片,文字
		ImageLoader.display(item.pictureUrl, holder.order_icon);
		holder.order_info.setText(item.title);
		holder.order_title.setText(item.title);
		holder.order_price.setText(item.money);


		long days = DateUtil.differValueday(item.startTime, item.endTime);
		// Both time strings lose their first five characters; for a yyyy-MM-dd value that leaves
		// MM-dd, and a string under five characters throws StringIndexOutOfBoundsException. The
		// night count above is taken from the untrimmed strings.
		String startTimesub = item.startTime.substring(5, item.startTime.length());
		String endTimesub = item.endTime.substring(5, item.endTime.length());
		holder.order_time.setText(startTimesub + "-" + endTimesub + " 共" + days + "晚");

		DifferStatusUtils.setOrderStatus(item.orderStatus , holder.pay_status);

		// Status 6 hides the bar; every other status shows it with the same fixed reward text in
		// operation_order.
		if (item.orderStatus == 6) {
			holder.bottomlayout.setVisibility(View.GONE);
		} else {
			holder.bottomlayout.setVisibility(View.VISIBLE);

			holder.operation_order.setText("评论上传照片审核通过奖励10元现金");

			// Status 5 shows 已评价 with its icon and sets no listener; status 4 shows 去评价 with a
			// different icon and a listener. The two checks exclude each other.
			if(item.orderStatus == 5){
				holder.payorback.setText("已评价");
				Drawable left = resources.getDrawable(R.drawable.drawablepjn);
				// Bounds are set to the icon's minimum size because setCompoundDrawables uses the
				// drawable's existing bounds and would draw nothing without them.
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				holder.payorback.setCompoundDrawables(left, null, null, null);

			}

			if(item.orderStatus == 4){
				holder.payorback.setText("去评价");
				Drawable left = resources.getDrawable(R.drawable.drawablepjs);
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				holder.payorback.setCompoundDrawables(left, null, null, null);

				holder.payorback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

		}

		// Rebound on every call so a recycled row opens the order it now shows.
		holder.ll_house_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderInfoActivity.open(mContext, item);
			}
		});


		return convertView;
	}

	/**
	 * Reads the list field by position, not the ArrayAdapter's storage, which the constructor left
	 * empty.
	 */
	@Override
	public ShortRentMyOrderEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	static class Holder {
		TextView pay_status;
		TextView order_info;
		TextView order_title;
		TextView order_time;
		TextView payorback;
		TextView operation_order;
		TextView order_price;
		ImageView order_icon;
		LinearLayout ll_house_info;
		RelativeLayout bottomlayout;
	}



}
