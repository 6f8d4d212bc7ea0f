/*
 * Filters a city list by a typed query and shows each match's name and pinyin, with letters equal
 * to the query's first letter colored red. getFilter's worker step scans mAllCities against both
 * pinyin and name and stores the lowercased query and a match kind in shared fields.
 * publishResults then swaps in the result list that getCount, getItem and getView read. Until the
 * first pass completes the result list is empty, so nothing shows; setCitys only replaces the
 * source for the next pass.
 */
package com.quavozo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;

import java.util.ArrayList;
import java.util.List;

public class ShortRentSearchCityAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private List<OpenCityData.City> mAllCities;
	private List<OpenCityData.City> mResultCities;
	private LayoutInflater mInflater;

	public ShortRentSearchCityAdapter(Context context, List<OpenCityData.City> cityBeans) {
		this.mContext = context;
		this.mAllCities = cityBeans;
		this.mResultCities = new ArrayList<OpenCityData.City>();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mResultCities.size();
	}

	@Override
	public OpenCityData.City getItem(int position) {
		return mResultCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCitys(List<OpenCityData.City> seCities) {
		mAllCities = seCities;
		notifyDataSetChanged();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated without a parent and keep no holder, so both TextViews are looked up
		// on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_city_item, null);
		}

		TextView provinceTv = (TextView) convertView.findViewById(R.id.search_province);
		provinceTv.setText(mResultCities.get(position).name);
		String py = mResultCities.get(position).py;
		TextView py_title = (TextView) convertView.findViewById(R.id.py_title);
		// Highlighting needs the last recorded match kind to be pinyin (1) and this row's pinyin
		// to contain the query.
		if (type == 1 && mFilterStr.length() > 0 && py.indexOf(mFilterStr) > -1) {
			// An empty query matches every pinyin, so it is skipped before charAt(0).
			char firstChar = mFilterStr.toLowerCase().charAt(0);
			SpannableString msp = new SpannableString(py);
			// Every letter equal to the query's first letter is colored, not only the matched
			// part: for py "nanjing" and query "n", indices 0, 2 and 5 turn red.
			for (int i = 0; i < py.length(); i++) {
				char c = py.toLowerCase().charAt(i);
				if (firstChar == c) {
					msp.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			py_title.setText(msp);
		} else {
			// Other rows get empty pinyin text, so a recycled row does not keep an old highlight.
			py_title.setText("");
		}

		return convertView;
	}

	/**
	 * Lowercased query from the latest filter pass; it is written on the filter's worker thread
	 * and read in getView.
	 */
	private String mFilterStr;// 存在过滤字段
	/**
	 * Starts at 0, then becomes 1 after a pinyin match and 2 after a name match, whichever a pass
	 * recorded last; it is not reset between passes.
	 */
	private int type = 0;

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// results.values is always the ArrayList built in performFiltering, so this cast
				// holds.
				mResultCities = (ArrayList<OpenCityData.City>) results.values;

				// An empty result invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence s) {

				// Only the query is lowercased; py and name are compared as stored.
				String str = s.toString().toLowerCase();
				mFilterStr = str;
				FilterResults results = new FilterResults();

				ArrayList<OpenCityData.City> cityList  = new ArrayList<OpenCityData.City>();

				if (mAllCities != null && mAllCities.size() != 0) {

					for (OpenCityData.City cb : mAllCities) {

						// The two tests run separately, so a city whose pinyin and name both
						// contain the query is added twice, and an empty query adds every city
						// twice.
						if (cb.py.indexOf(str) > -1) {
							cityList.add(cb);
							type = 1;
						}
						if (cb.name.indexOf(str) > -1) {
							cityList.add(cb);
							type = 2;
						}
					}

				}

				results.values = cityList;
				results.count = cityList.size();

				return results;

			}
		};
		return filter;
	}

}
