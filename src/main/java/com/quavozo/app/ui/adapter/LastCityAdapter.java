/*
 * Shows each city from the given list as a one-line row, reading items and count straight from the
 * stored list rather than from the ArrayAdapter's own storage.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;

import java.util.List;

public class LastCityAdapter extends ArrayAdapter<OpenCityData.City> {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<OpenCityData.City> list;

	/**
	 * Passes no items to super, so getItem and getCount must read the list field; a null list
	 * fails on the first getCount call.
	 */
	public LastCityAdapter(Context context, List<OpenCityData.City> list) {
		super(context, 0);
		this.list = list;
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OpenCityData.City item = getItem(position);

		Holder holder = null;
		// Only a fresh row is inflated and tagged with its Holder; recycled rows reuse the tagged
		// TextView, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.lastcity_item, parent, false);
			holder = new Holder();
			holder.city_name = (TextView) convertView.findViewById(R.id.search_province);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.city_name.setText(item.name);

		return convertView;
	}

	@Override
	public OpenCityData.City getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	static class Holder {
		TextView city_name;
	}

}
