/*
 * Shows recommended short-rent houses as rows with two images, address, update time, title and a
 * nightly price. The backing list is held in this class, not in the ArrayAdapter's storage.
 * setLandDetail swaps that list and redraws, and getCount reports zero while EmptyUtil finds the
 * list empty, so rows are requested only for real entries. Rows are recycled through a Holder
 * stored in the view's tag.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.RoundImageView;

import java.util.Date;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;

public class ShortRentRecommendAdapter extends ArrayAdapter<ShortRentHouse> {
	private List<ShortRentHouse> list;
	private LayoutInflater layoutInflater;
	private Context mContext;

	public ShortRentRecommendAdapter(Context context, List<ShortRentHouse> list) {
		super(context, 0);
		this.list = list;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setLandDetail(List<ShortRentHouse> houseDetails) {
		// The new list replaces the old one by reference, so later edits to the caller's list
		// appear only after the next notify.
		list = houseDetails;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShortRentHouse hd = getItem(position);
		
		Holder holder;
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.shortrent_recommend_item, parent,false);
			holder = new Holder();
			holder.p_icon = (RoundImageView) convertView.findViewById(R.id.p_icon);
			holder.order_info = (TextView) convertView.findViewById(R.id.order_info);
			holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.record_text = (TextView) convertView.findViewById(R.id.record_text);
			holder.comments = (TextView) convertView.findViewById(R.id.comments);
			holder.preferential = (TextView) convertView.findViewById(R.id.preferential);
			holder.fy_icon = (ImageView) convertView.findViewById(R.id.fy_icon);
			holder.collect_button = (Button) convertView.findViewById(R.id.collect_button);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The same pictureUrl fills both the round icon and the plain image.
		ImageLoader.display(hd.pictureUrl, holder.p_icon);
		ImageLoader.display(hd.pictureUrl, holder.fy_icon);
		holder.order_info.setText(hd.address);
		// updateTime is a string of epoch milliseconds that is parsed and then formatted.
		// Long.parseLong throws NumberFormatException when it is null or not numeric, e.g.
		// "1500000000000" parses but "" does not.
		holder.order_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(hd.updateTime))));
		holder.order_title.setText(hd.title);
		// The price text is the R.string.¥ resource, then rentPrice, then a per-night suffix.
		holder.preferential.setText(mContext.getResources().getString(R.string.¥) + "" + hd.rentPrice + "/晚");
		
		// A new listener replaces the recycled row's previous one on every bind.
		holder.collect_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	@Override
	public ShortRentHouse getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {

		// Guards against an empty or missing list, so getItem is never asked for a row that does
		// not exist.
		return EmptyUtil.isEmpty(list)?0:list.size();
		
	}
	
	static class Holder{
		RoundImageView p_icon;
		TextView order_info, order_title, order_time, record_text, comments, preferential;
		ImageView fy_icon;
		Button collect_button;
	}
}
