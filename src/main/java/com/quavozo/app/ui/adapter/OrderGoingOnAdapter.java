/*
 * Binds in-progress rental orders to list rows, each with picture, title, price, a stay range with
 * night count, a status label and a bottom action bar that depends on orderStatus. Rows come from
 * a list field that setLandDetail replaces before notifying, and getItem and getCount read that
 * field, not the ArrayAdapter's storage. getView clears both action views before applying the
 * branch for status 0, 2 or 3, so a recycled row never keeps another order's text, icon or
 * listener. Tapping the house area opens OrderInfoActivity for the bound order.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.ui.OrderInfoActivity;
import com.quavozo.app.ui.ShortRentSubmitComplaint;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.DifferStatusUtils;

import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.widget.FreeDialog;

public class OrderGoingOnAdapter extends ArrayAdapter<ShortRentMyOrderEntity> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<ShortRentMyOrderEntity> list;
	private Resources resources;

	public OrderGoingOnAdapter(Context context, List<ShortRentMyOrderEntity> list) {
		super(context, 0);
		this.list = list;
		mContext = context;
		resources = context.getResources();
		layoutInflater = LayoutInflater.from(context);

	}

	/**
	 * Swaps the whole backing list and then calls notifyDataSetChanged; getItem and getCount read
	 * the new list on the next layout, and replacing the field without notifying would leave the
	 * rows stale.
	 */
	public void setLandDetail(List<ShortRentMyOrderEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item is final because the click listeners created below capture it; each bind makes new
		// listeners tied to this position's order, which matters when the row view is recycled.
		final ShortRentMyOrderEntity item = getItem(position);

		Holder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.ordering_item, parent, false);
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

		// The night count comes from DateUtil.differValueday on the raw start and end strings,
		// before they are shortened.
		long days = DateUtil.differValueday(item.startTime, item.endTime);
		// substring(5) drops the first five characters of each time string; for a value shaped
		// like yyyy-MM-dd that leaves MM-dd, giving text like MM-dd-MM-dd 共3晚 when differValueday
		// returns 3. A string shorter than five characters throws StringIndexOutOfBoundsException.
		String startTimesub = item.startTime.substring(5, item.startTime.length());
		String endTimesub = item.endTime.substring(5, item.endTime.length());
		holder.order_time.setText(startTimesub + "-" + endTimesub + " 共" + days + "晚");

		//订单状态
		DifferStatusUtils.setOrderStatus(item.orderStatus , holder.pay_status);

		//设置底层layout状态
		if(item.orderStatus == 6 || item.orderStatus == 1){
			// Statuses 6 and 1 hide the whole action bar, so any action text set below stays
			// invisible for them; every other status shows it.
			holder.bottomlayout.setVisibility(View.GONE);
		}else {
			holder.bottomlayout.setVisibility(View.VISIBLE);
		}


				// Only statuses 0, 2 and 3 set action texts, icons and listeners below. Other
				// visible statuses keep them cleared here.
				holder.operation_order.setText("");
				holder.operation_order.setCompoundDrawables(null, null, null, null);
				holder.operation_order.setOnClickListener(null);
				holder.payorback.setText("");
				holder.payorback.setCompoundDrawables(null, null, null, null);
				holder.payorback.setOnClickListener(null);
				// These status checks are separate ifs on one value, so at most one of them runs
				// per row.
				if(item.orderStatus == 0){
				holder.operation_order.setText("请尽快支付租金");
					holder.payorback.setText("去支付");

					// setCompoundDrawables draws a drawable only within bounds already set on it,
					// so each icon gets bounds of its minimum size before being attached; without
					// setBounds it would draw nothing.
					Drawable leftt = resources.getDrawable(R.drawable.drawableyuan);
					leftt.setBounds(0, 0, leftt.getMinimumWidth(),leftt.getMinimumHeight());
					holder.payorback.setCompoundDrawables(leftt, null, null, null);

					holder.payorback.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}

				// Status 2 fills both action views: operation_order with the 取消订单 label and icon,
				// payorback with the 投诉 label and icon.
				if (item.orderStatus == 2){
					holder.operation_order.setText("取消订单");

					Drawable left = resources.getDrawable(R.drawable.drawableqx);
					left.setBounds(0, 0, left.getMinimumWidth(),  left.getMinimumHeight());
					holder.operation_order.setCompoundDrawables(left, null, null,null);

					holder.operation_order.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					holder.payorback.setText("投诉");
					Drawable leftback = resources.getDrawable(R.drawable.drawablets);
					leftback.setBounds(0, 0, leftback.getMinimumWidth(),  leftback.getMinimumHeight());
					holder.payorback.setCompoundDrawables(leftback, null, null,null);

					holder.payorback.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The complaint screen receives the order's houseId under the extra
							// key houseid.
							mContext.startActivity(new Intent(mContext, ShortRentSubmitComplaint.class).putExtra("houseid", item.houseId));
						}
					});
				}

				// Status 3 sets only operation_order; payorback keeps the cleared state from
				// above.
				if(item.orderStatus == 3){
					holder.operation_order.setText("申请退房");

					Drawable lefto = resources.getDrawable(R.drawable.drawabletf);
					lefto.setBounds(0, 0, lefto.getMinimumWidth(),  lefto.getMinimumHeight());
					holder.operation_order.setCompoundDrawables(lefto, null, null,null);

					holder.operation_order.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}




		// Set on every bind, replacing the listener of a recycled row, so the tap always opens
		// OrderInfoActivity with the order now bound.
		holder.ll_house_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderInfoActivity.open(mContext,item);
			}
		});

		return convertView;
	}


	/**
	 * Reads the list field by position; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public ShortRentMyOrderEntity getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row count is the list field's size, so it follows whatever list setLandDetail installed
	 * last.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Caches the child views of one ordering_item row so rebinding skips findViewById.
	 */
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

	private void isCancelDialog(){
		FreeDialog dialog = new FreeDialog(mContext, R.layout.usesucess_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				FrameLayout okBtn = findViewByID(R.id.btnOk);
				TextView text = findViewByID(R.id.text);
				TextView title = findViewByID(R.id.title);
				title.setText("提示");
				text.setText("您确定要取消订单吗？");
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void ischeckOut(){
		FreeDialog dialog = new FreeDialog(mContext, R.layout.usesucess_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				FrameLayout okBtn = findViewByID(R.id.btnOk);
				TextView text = findViewByID(R.id.text);
				TextView title = findViewByID(R.id.title);
				title.setText("提示");
				text.setText("您确定要申请退房吗？");
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


}
