/*
 * Binds House listings into rows showing picture, title, price, type icon and several tip lines,
 * with the items held by ArrayAdapterSupport. When a SwipeAdapter is given, it is called first for
 * each row, before the row's own binding. A lazily fixed timestamp is the reference time for each
 * row's time-since-update text, and isShowIcon switches the type icon on or off for all rows.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.TextViewUtil;

import java.util.Date;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;

public class HouseListAdapter extends ArrayAdapterSupport<House> {
	/**
	 * Null when the one-argument constructor is used; getView then skips the swipe call.
	 */
	SwipeAdapter<Adapter> mSwipeAdapter;

	public HouseListAdapter(Context context) {
		super(context, 0);
	}

	public HouseListAdapter(Context context,SwipeAdapter<Adapter> mSwipeAdapter) {
		 this(context);
		 this.mSwipeAdapter = mSwipeAdapter;
	}

    private long time;//时间戳
    /**
     * The first call fixes the timestamp to the current time, so every row measures its age
     * against one moment; setTime(0) makes the next call take a fresh current time.
     */
    public long getTime() {
        if( time == 0 ){
            time = new Date().getTime();
        }
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private boolean isShowIcon = true;

    public boolean isShowIcon() {
        return isShowIcon;
    }

    /**
     * Takes effect on rows bound after the change; rows already on screen keep their icon until
     * they are rebound.
     */
    public void setShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if(!EmptyUtil.isEmpty(mSwipeAdapter)){
    		 // The returned view is not used; the row below is built from the same convertView on
    		 // its own.
    		 mSwipeAdapter.getViewSwipe(position, convertView, parent);
    	} 
    
        View view;
        Holder holder;
        House item = getItem(position);
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);
            holder = new Holder();
            holder.image = findViewByID(view, R.id.image);
            holder.title = findViewByID(view, R.id.title);
            holder.price = findViewByID(view, R.id.price);
            holder.tip1 = findViewByID(view, R.id.tip1);
            holder.tip2 = findViewByID(view, R.id.tip2);
            holder.tip3 = findViewByID(view, R.id.tip3);
            holder.tip4 = findViewByID(view, R.id.tip4);
            holder.tip5 = findViewByID(view, R.id.tip5);
            holder.isVip = findViewByID(view, R.id.isVip);
            // The holder is stored under the R.id.title key, so it has to be read back with the
            // same key rather than with the plain tag.
            view.setTag(R.id.title, holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag(R.id.title);
        }
        holder.title.setText(TextViewUtil.toDBC(item.title));
        initPrice(item, holder);
        holder.tip2.setText(HouseUtil.getTip20(item));
        if (isShowIcon) {
            holder.isVip.setVisibility(View.VISIBLE);
            holder.isVip.setImageResource(item.getHouseListResTypeIcon());
        } else {
            holder.isVip.setVisibility(View.GONE);
        }
        holder.tip1.setText(HouseUtil.getTip13(item));
        // updateTime must be a numeric string, and Long.parseLong throws otherwise; the difference
        // is taken against the adapter's fixed time.
        holder.tip3.setText(HouseUtil.getDateDiff(getTime(), Long.parseLong(item.updateTime)));
        holder.tip4.setText("已有" + item.viewCount + "人关注");
        // House types 2 and 3 get the coupon text and other types get the membership text; the
        // line is visible only for property-type houses.
        holder.tip5.setText(isShow(item) ? "可用闪租券抵扣房租" : "加入会员免费查看房源");
        holder.tip5.setVisibility(item.isPropertyType() ? View.VISIBLE : View.GONE);
        ImageLoader.display(item.pictureUrl, holder.image);
        return view;
    }

    private boolean isShow(House item) {
        return item.getHouseType() == 3 || item.getHouseType() == 2;
    }

    private void initPrice(House item, Holder holder) {
        try {
            // Property type "4" takes its price from unitPrice and all others from quotedPrice;
            // types "4" and "5" get per-square-metre-per-day units, the rest per month. E.g. a
            // quotedPrice of "3500" with type "1" shows "3500.00元/月".
            float price = Float.valueOf("4".equals(item.propertyType) ? item.unitPrice : item.quotedPrice);
            String result = String.format("%.2f", price);
            holder.price.setText(result + ("4".equals(item.propertyType) || "5".equals(item.propertyType) ? "元/平/天" : "元/月"));
        } catch (Exception e) {
            holder.price.setText("");
        }
    }

    class Holder {
        ImageView image;
        TextView title;
        TextView price;
        TextView tip1;
        TextView tip2;
        TextView tip3;
        TextView tip4;
        TextView tip5;
        ImageView isVip;
    }
}
