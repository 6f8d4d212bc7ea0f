/*
 * Binds a list of LandMoneyFY records to list rows. The adapter keeps its own list instead of the
 * ArrayAdapter's storage, so getItem and getCount are overridden to read it, and setLandDetail
 * swaps the list and refreshes the view. getView reuses rows through a Holder kept in the view
 * tag, and formats each record's time and the colour of its amount.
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

/**
 * Rows of the deposit records and of a house's subsidy history: the record type as title, its
 * description, time and amount (negative amounts in grey).
 */
public class LandMoneyDetailAdapter extends ArrayAdapter<LandMoneyFY> {
    private LayoutInflater layoutInflater;
    private List<LandMoneyFY> list;
    private Context mContext;

    public LandMoneyDetailAdapter(Context context, List<LandMoneyFY> list) {
        // Resource id 0 is passed because getView inflates its own layout; the ArrayAdapter's own
        // storage stays empty.
        super(context, 0);
        this.list = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list rather than adding to it; notifyDataSetChanged makes the list view ask
     * getCount and getView again.
     */
    public void setLandDetail(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandMoneyFY item = getItem(position);
        Holder holder = null;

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

        holder.item_title.setText(item.typeDesc);
        // createTime holds epoch milliseconds as text and is parsed as a long, so a value that is
        // not a number throws NumberFormatException here.
        holder.item_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
        holder.item_dcrs.setText(item.title);
        // Only the first character decides the colour: "-20.00" gets color333333, while "20.00" or
        // "+20.00" get f63636.
        if (item.amount.substring(0, 1).equals("-")) {
            holder.item_money.setTextColor(mContext.getResources().getColor(R.color.color333333));
        } else {
            holder.item_money.setTextColor(mContext.getResources().getColor(R.color.f63636));
        }

        holder.item_money.setText(item.amount);

        return convertView;
    }

    @Override
    public LandMoneyFY getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Caches the row's four text views so that reused rows skip the findViewById lookups.
     */
    static class Holder {
        TextView item_title;
        TextView item_time;
        TextView item_dcrs;
        TextView item_money;
    }

}
