/*
 * Binds service messages to rows in one of two layouts: a plain message block when the entry has
 * no house attached, or a house card with title, description, type, address and time when it has
 * one. Items and count come from a list field that setLandMoneyPhone swaps before notifying. Only
 * house cards are clickable, opening HouseDetailPreviewActivity for the entry's houseId.
 */
package com.quavozo.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Secretary;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.OfficeUtil;
import com.quavozo.app.util.StoreUtil;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import support.vx.util.EmptyUtil;

public class SecretaryListAdapter extends ArrayAdapter<Secretary> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	List<Secretary> list;

	public SecretaryListAdapter(Context context, List<Secretary> list) {
		super(context, 0);
		this.list = list;
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged so rows are rebuilt from it.
	 */
	public void setLandMoneyPhone(List<Secretary> list) {
		this.list = list;
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
     final Secretary item = getItem(position);

		Holder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.secretary_item, parent, false);
			holder = new Holder();
			holder.secretary_time = (TextView) convertView.findViewById(R.id.secretary_time);
			holder.secretary_content = (TextView) convertView.findViewById(R.id.secretary_content);
			holder.bottom_layout_time = (TextView) convertView.findViewById(R.id.bottom_layout_time);
			holder.look_house = (TextView) convertView.findViewById(R.id.look_house);
			holder.houseinfo_title = (TextView) convertView.findViewById(R.id.houseinfo_title);
			holder.house_dcrs = (TextView) convertView.findViewById(R.id.house_dcrs);
			holder.house_address = (TextView) convertView.findViewById(R.id.house_address);
			holder.house_item_price = (TextView) convertView.findViewById(R.id.house_item_price);
			holder.secretary_price = (TextView) convertView.findViewById(R.id.secretary_price);
			holder.up_layout = (LinearLayout) convertView.findViewById(R.id.up_layout);
			holder.bottom_layout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each branch sets the visibility of both layouts, so a recycled row that showed the other
		// layout is switched over.
		if(EmptyUtil.isEmpty(item.houseInfo)){   //没有房源信息 up-layout显示
			holder.up_layout.setVisibility(View.VISIBLE);
			holder.bottom_layout.setVisibility(View.GONE);
			holder.secretary_content.setText(item.serviceDesc);
			holder.secretary_price.setVisibility(View.GONE);
			// createTime must hold a decimal number; it is parsed as milliseconds since the epoch
			// for the Date, and a non-numeric value throws NumberFormatException.
			holder.secretary_time.setText(DateUtil.toChineseDate(new Date(Long.parseLong(item.createTime))));
			// Clearing the click listener stops a recycled row from still opening the house of the
			// card it showed before.
			convertView.setOnClickListener(null);

		}else{     //有房源信息 bottom_layout 显示
			holder.up_layout.setVisibility(View.GONE);
			holder.bottom_layout.setVisibility(View.VISIBLE);
			holder.houseinfo_title.setText(item.houseInfo.title);
			holder.look_house.setText(item.serviceDesc);
			holder.house_item_price.setVisibility(View.GONE);
			initTip2(item.houseInfo,holder);
			holder.house_address.setText("地址："+HouseUtil.getTip13(item.houseInfo));
			holder.bottom_layout_time.setText(DateUtil.toChineseDate(new Date(Long.parseLong(item.createTime))));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mContext is cast to Activity, so the adapter must be built with an Activity
					// context or the tap throws ClassCastException; houseId is turned into a
					// String by concatenation.
					HouseDetailPreviewActivity.open((Activity) mContext, item.houseId + "", false);
				}
			});
		}


		return convertView;
	}

	/**
	 * Fills house_dcrs by property type: "4" looks houseType up in StoreUtil.STORE_TYPE and "5" in
	 * OfficeUtil.OFFICE_HOUSE_TYPE, each prefixed 类型：, while any other value, null included, uses
	 * HouseUtil.getTip4 prefixed 户型：.
	 */
	private void initTip2(House item , Holder holder) {
		if ("4".equals(item.propertyType)) {
			// An empty houseType leaves house_dcrs untouched; otherwise it must parse as an int,
			// and a key missing from the map gives null, which the concatenation shows as the text
			// null.
			if (!EmptyUtil.isEmpty(item.houseType)) {
				TreeMap<Integer, String> storeType = StoreUtil.STORE_TYPE;
				String offiType = storeType.get(Integer.parseInt(item.houseType));
				holder.house_dcrs.setText("类型：" + offiType);
			}
		} else if ("5".equals(item.propertyType)) {
			if (!EmptyUtil.isEmpty(item.houseType)) {
				TreeMap<Integer, String> officeHouseType = OfficeUtil.OFFICE_HOUSE_TYPE;
				String houseType = officeHouseType.get(Integer.parseInt(item.houseType));
				holder.house_dcrs.setText("类型：" + houseType);
			}
		} else {
			holder.house_dcrs.setText("户型：" + HouseUtil.getTip4(item));
		}
	}


	/**
	 * Reads the list field by position; the ArrayAdapter storage stays empty.
	 */
	@Override
	public Secretary getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	static class Holder {
		TextView secretary_time;
		TextView secretary_content;
		TextView bottom_layout_time;
		TextView look_house;
		TextView houseinfo_title;
		TextView house_dcrs;
		TextView house_address;
		TextView house_item_price;
		TextView secretary_price;
		LinearLayout  up_layout;
		LinearLayout  bottom_layout;
	}

}
