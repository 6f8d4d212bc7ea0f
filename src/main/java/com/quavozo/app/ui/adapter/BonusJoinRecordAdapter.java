/*
 * Shows LandMoneyFY records in two alternating row layouts, one for even positions and one for odd
 * positions. Rows and the count come from the adapter's own list field rather than ArrayAdapter's
 * internal storage, so setLandDetail is the way to replace the data and trigger a redraw. getView
 * asks getItemViewType which layout a row needs, then inflates it and caches a holder for a new
 * row, or reuses the tagged holder for a recycled one. In both cases the row's amount and
 * formatted creation time are written through setHolderData or setIngHolderData.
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

public class BonusJoinRecordAdapter extends ArrayAdapter<LandMoneyFY> {
    private List<LandMoneyFY> list;
    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * Passes 0 as the layout resource because getView inflates its own layouts; the given list is
     * kept by reference.
     */
    public BonusJoinRecordAdapter(Context context, List<LandMoneyFY> list) {
        super(context, 0);
        this.list = list;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list wholesale and notifies observers so the ListView re-reads getCount
     * and getView.
     */
    public void setLandDetail(List<LandMoneyFY> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        IngHolder ingHolder = null;
        LandMoneyFY item = getItem(position);
        // Type 0 means an even position and type 1 an odd one; e.g. position 3 gives type 1 and
        // the joining layout.
        int TYPE = getItemViewType(position);

        if (convertView == null) {
            switch (TYPE) {
                case 0:// 已参加
                    convertView = layoutInflater.inflate(R.layout.bonus_joinrecord_item, parent, false);
                    holder = new Holder();
                    holder.join_title = (TextView) convertView.findViewById(R.id.join_title);
                    holder.join_status = (TextView) convertView.findViewById(R.id.join_status);
                    holder.join_name = (TextView) convertView.findViewById(R.id.join_name);
                    holder.join_number = (TextView) convertView.findViewById(R.id.join_number);
                    holder.join_time = (TextView) convertView.findViewById(R.id.join_time);
                    convertView.setTag(holder);
                    setHolderData(holder, item);
                    break;
                case 1:// 参加中
                    convertView = layoutInflater.inflate(R.layout.bonus_joiningrecord_item, parent, false);
                    ingHolder = new IngHolder();
                    ingHolder.joining_title = (TextView) convertView.findViewById(R.id.joining_title);
                    ingHolder.joining_status = (TextView) convertView.findViewById(R.id.joining_status);
                    ingHolder.joining_count = (TextView) convertView.findViewById(R.id.joining_count);
                    ingHolder.joining_code = (TextView) convertView.findViewById(R.id.joining_code);
                    ingHolder.joining_add = (TextView) convertView.findViewById(R.id.joining_add);
                    convertView.setTag(ingHolder);
                    setIngHolderData(ingHolder, item);
                    break;
            }
        } else {
            // The ListView hands back only a convertView of the same view type, so the cast of the
            // tag matches the case.
            switch (TYPE) {
                case 0:
                    holder = (Holder) convertView.getTag();
                    setHolderData(holder, item);
                    break;
                case 1:
                    ingHolder = (IngHolder) convertView.getTag();
                    setIngHolderData(ingHolder, item);
                    break;
            }
        }
        return convertView;
    }

    private void setHolderData(Holder holder, LandMoneyFY item) {
        // createTime is parsed as a millisecond epoch string; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        holder.join_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
        holder.join_number.setText(item.amount);
    }

    private void setIngHolderData(IngHolder ingHolder, LandMoneyFY item) {
        // Writes the formatted creation time into the code field as well, the same way the other
        // row type fills its time field.
        ingHolder.joining_code.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));//TODO 非代参加时间替换为券码
        ingHolder.joining_count.setText(item.amount);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1) so the
        // ListView keeps a separate recycle pool for each layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position % 2 == 0) {
            return 0;
        } else
            return 1;
    }

    @Override
    public LandMoneyFY getItem(int position) {
        // Reads from the adapter's own list; a position outside it throws from List.get.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Only join_time and join_number are written during binding; the other views keep their layout
     * text.
     */
    static class Holder {
        TextView join_title;
        TextView join_status;
        TextView join_name;
        TextView join_number;
        TextView join_time;
    }

    static class IngHolder {
        TextView joining_title;
        TextView joining_status;
        TextView joining_count;
        TextView joining_code;
        TextView joining_add;
    }
}
