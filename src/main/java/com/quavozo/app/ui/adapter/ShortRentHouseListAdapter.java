/*
 * Binds short-rent houses to list rows that show a picture, title, address, price and a score
 * block, informing an optional swipe adapter first. Items come from the ArrayAdapterSupport base
 * through getItem. Rows are recycled through a Holder kept in the view's tag.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentHouse;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;

public class ShortRentHouseListAdapter extends ArrayAdapterSupport<ShortRentHouse> {
	private SwipeAdapter<Adapter> mSwipeAdapter;

	public ShortRentHouseListAdapter(Context context) {
		super(context, 0);
	}

	public ShortRentHouseListAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
		super(context, 0);
		mSwipeAdapter = swipeAdapter;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// When a swipe adapter was passed, it receives the same position, view and parent before
		// binding; with the one-argument constructor the field stays null and this step is
		// skipped.
		if (!EmptyUtil.isEmpty(mSwipeAdapter)) {
			mSwipeAdapter.getViewSwipe(position, view, parent);
		}
		ShortRentHouse house = getItem(position);
		Holder holder;

		// Only new rows are inflated and have their children looked up; recycled rows reuse the
		// Holder from their tag.
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.short_rent_house_list_item, parent, false);

			holder = new Holder();
			holder.image = (ImageView) findViewByID(view, R.id.image);
			holder.userIcon = (ImageView) findViewByID(view, R.id.userIcon);
			holder.title = (TextView) findViewByID(view, R.id.title);
			holder.address = (TextView) findViewByID(view, R.id.address);
			holder.houseMore = (TextView) findViewByID(view, R.id.houseMore);
			holder.price = (TextView) findViewByID(view, R.id.price);
			holder.houseScore = (TextView) findViewByID(view, R.id.houseScore);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		ImageLoader.display(house.pictureUrl, holder.image);
		holder.title.setText(house.title);
		holder.address.setText(house.address);
		// The price is the raw rentPrice after a currency sign, e.g. 120 becomes "￥120".
		holder.price.setText("￥"+house.rentPrice);
		// The score block is a fixed HTML string, the same for every house, and is not read from
		// the house.
		holder.houseScore.setText(Html.fromHtml("<big>5.0分</big><br>12条评价"));
		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip lookups.
	 */
	class Holder {
		ImageView image;
		ImageView userIcon;
		TextView title;
		TextView address;
		TextView houseMore;
		TextView price;
		TextView houseScore;
	}
}
