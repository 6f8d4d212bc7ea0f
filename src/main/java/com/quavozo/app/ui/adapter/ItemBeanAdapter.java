/*
 * Backs an alphabetically grouped city list. Each row shows a city name, and only the first row of
 * each letter also shows a header with the upper-cased first character of the city's t field.
 * Sections are character codes: getSectionForPosition gives a row's code, and
 * getPositionForSection finds the first row with that code. Together they decide where headers
 * appear, and the String overload lets an index bar jump to a letter. A header appears only once
 * per letter, so rows sharing a letter need to be adjacent in data.
 */
package com.quavozo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.util.LogUtil;

import java.util.List;

import support.vx.util.EmptyUtil;

/**
 * 选择城市ListView 适配器
 */
@SuppressLint("DefaultLocale")
public class ItemBeanAdapter extends BaseAdapter implements SectionIndexer {
	private Context ct;
	private List<OpenCityData.City> data;

	public ItemBeanAdapter(Context ct, List<OpenCityData.City> datas) {
		this.ct = ct;
		this.data = datas;
	}

	/**
	 * Swaps in a new list, such as a filtered result, and redraws.
	 */
	public void updateListView(List<OpenCityData.City> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to the given city from the current list, changing that list
	 * in place.
	 */
	public void remove(OpenCityData.City user) {
		this.data.remove(user);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports zero rows when EmptyUtil finds data empty, so the list can start with no cities.
		return !EmptyUtil.isEmpty(data) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(
					R.layout.select_city_item, null);
			viewHolder = new ViewHolder();
			viewHolder.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			viewHolder.column_title = (TextView) convertView
					.findViewById(R.id.column_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LogUtil.d("position==" + position);
		final OpenCityData.City cityBean = data.get(position);

		String name = cityBean.name;
		final String avatar = cityBean.t.toUpperCase();
		viewHolder.column_title.setText(name);

		// Example: t values "a", "b", "bj" give sections 65, 66, 66. Rows 0 and 1 are the first
		// with their letter and show a header, while row 2 hides it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {

			viewHolder.group_title.setVisibility(View.VISIBLE);
			LogUtil.d("avatar==" + avatar);
			viewHolder.group_title.setText(avatar);
		} else {
			viewHolder.group_title.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	// 根据给定的位置返回 Section
	public int getSectionForPosition(int position) {
		// Returns the first letter's char code, e.g. "bj" gives 'B' = 66; t must be non-empty or
		// charAt throws.
		return data.get(position).t.toUpperCase().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	// 根据给出的 Section 返回本 Section 首次出现的位置
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, or -2 when no city starts with that
		// letter.
		for (int i = 0; i < getCount(); i++) {
			// 从第一个元素开始循环遍历，如果元素属性的首字母==Section
			// 则将当前位置返回出去
			String sortStr = data.get(i).t;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -2;
	}

	public int getPositionForSection(String s) {
		int position;
		// "#" maps to -1 without scanning; any other string uses only its first char, widened to
		// int for the scan.
		if (s.equals("#")) {
			position = -1;
		} else {
			char section = s.charAt(0);
			position = getPositionForSection(section);
		}
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView group_title;
		TextView column_title;
	}
}
