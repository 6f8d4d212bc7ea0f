/*
 * Lists LandMoneyFY prize records in a single row layout, each row showing the record's amount and
 * its creation time formatted by DateUtil.fullFormat. The data lives in the adapter's own list
 * field: getCount and getItem read it, and setLandDetail swaps it and notifies the list to redraw.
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

public class BonusPrizeRecordAdapter extends ArrayAdapter<LandMoneyFY> {

    private List<LandMoneyFY> list;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public BonusPrizeRecordAdapter(Context context, List<LandMoneyFY> list) {
        super(context, 0);
        this.list = list;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so rows are rebuilt from the new
     * data.
     */
    public void setLandDetail(List<LandMoneyFY> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        LandMoneyFY item = getItem(position);
        // A new row inflates the layout and tags a holder with its views; a recycled row takes the
        // holder back from the tag, so the view lookup runs once per row view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.bonus_prizerecord_item, parent, false);
            holder = new Holder();
            holder.prize_title = (TextView) convertView.findViewById(R.id.prize_title);
            holder.prize_name = (TextView) convertView.findViewById(R.id.prize_name);
            holder.prize_number = (TextView) convertView.findViewById(R.id.prize_number);
            holder.prize_time = (TextView) convertView.findViewById(R.id.prize_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // createTime must be a millisecond timestamp string for Long.parseLong; the amount string
        // is shown as it is.
        holder.prize_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
        holder.prize_number.setText(item.amount);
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

    static class Holder {
        TextView prize_title;
        TextView prize_name;
        TextView prize_number;
        TextView prize_time;
    }
}
