/*
 * Shows raw URL strings as images in rows via ImageLoader, and a tap passes the list field and the
 * row position to StringPhotoViewToSwitchManager. getItem reads the adapter storage filled by
 * addAll in the constructor, while the tap uses the list field, so the two match only while
 * neither changes after construction.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.util.StringPhotoViewToSwitchManager;

import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class PictureStringListAdapter extends ArrayAdapterSupport<String> {

	List<String> list;

	public PictureStringListAdapter(Context context, List<String> list) {
		super(context, 0);
		this.list = list;
		if (!EmptyUtil.isEmpty(list)) {
			addAll(list);
		}
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String item = getItem(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.the_sun_list_item_picture_list_item, parent, false);

			holder = new Holder();
			holder.image = findViewByID(convertView, R.id.pictureLayoutItem);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageLoader.display(item, holder.image);
		// A new listener per bind ties the tap to this row's position even when the view is
		// recycled.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new StringPhotoViewToSwitchManager(list, getContext(), position);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView image;
	}
}
