/*
 * Lists open cities as one text row per city. It reads from the list given at construction instead
 * of the ArrayAdapter's own storage, which is why the super constructor gets no data and getItem
 * and getCount are overridden.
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
import com.quavozo.app.util.LogUtil;

import java.util.List;

public class ShortRentCityAdapter extends ArrayAdapter<OpenCityData.City> {
	private List<OpenCityData.City> list;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public ShortRentCityAdapter(Context context, List<OpenCityData.City> list) {
		super(context, 0);
		this.list = list;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		OpenCityData.City city = getItem(position);
		// Rows are recycled: a new row gets a Holder stored in its tag, so later binds skip
		// findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shortrent_city_item, parent, false);
			holder = new Holder();

			holder.city_name = (TextView) convertView.findViewById(R.id.search_province);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Logs the bound city's id at debug level on every bind, including recycled rows.
		LogUtil.d("idid=="+city.id);
		holder.city_name.setText(city.name);
		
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
