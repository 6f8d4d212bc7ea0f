/*
 * Shows rent-income records as rows from fdb_detail_item. Each row holds a fixed received-rent
 * title, the formatted creation time, a line naming the paying tenant's mobile, and the amount.
 * The amount's color is chosen by whether its text starts with a minus sign. The list field is the
 * only data source for getItem and getCount, and setLandDetail replaces it and redraws.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.util.DateUtil;

import java.util.Date;
import java.util.List;

public class LandMoneyDetailRentAdapter extends ArrayAdapter<LandMoneyFY> {
    private LayoutInflater layoutInflater;
    private List<LandMoneyFY> list;
    private Context mContext;

    public LandMoneyDetailRentAdapter(Context context, List<LandMoneyFY> list) {
        // ArrayAdapter gets no objects here, so the overridden getItem and getCount read the list
        // field instead.
        super(context, 0);
        this.list = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setLandDetail(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandMoneyFY item = getItem(position);
        Holder holder = null;

        // Inflate and cache lookups only for a new row; recycled rows reuse the Holder from their
        // tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fdb_detail_item, parent, false);
            holder = new Holder();
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.item_dcrs = (TextView) convertView.findViewById(R.id.item_dcrs);
            holder.item_money = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The title is set on every bind, so a recycled row always shows this adapter's fixed
        // heading.
        holder.item_title.setText("收到的房租");
        // createTime is parsed as epoch milliseconds; a null or non-numeric string throws
        // NumberFormatException.
        holder.item_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
        // Reads as "paid by tenant (mobile)", e.g. mobile "A" gives the text with "(A)".
        holder.item_dcrs.setText("由租客(" + item.mobile + ")支付");
        // The sign is read from the first character: "-50" takes color333333 and "50" takes
        // f63636. An empty amount throws StringIndexOutOfBoundsException.
        if (item.amount.substring(0, 1).equals("-")) {
            holder.item_money.setTextColor(mContext.getResources().getColor(R.color.color333333));
        } else {
            holder.item_money.setTextColor(mContext.getResources().getColor(R.color.f63636));
        }

        // Color and text are both set on every bind, so a recycled row never keeps the previous
        // row's color.
        holder.item_money.setText(item.amount);

        return convertView;
    }

    @Override
    public LandMoneyFY getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    static class Holder {
        TextView item_title;
        TextView item_time;
        TextView item_dcrs;
        TextView item_money;
    }

}
