/*
 * Renders recommendation entries as rows from fdb_recommend_item, each with an avatar,
 * "mobile(name)" and a formatted creation time. The list field feeds getItem and getCount, and
 * setLandMoneyRecommend swaps it and redraws. Each row holds its looked-up child views in a Holder
 * set as its tag, so only freshly inflated rows call findViewById.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.util.DateUtil;

import java.util.Date;
import java.util.List;

import support.vx.imageloader.ImageLoader;

public class LandMoneyRecommendAdapter extends ArrayAdapter<LandMoneyFY> {
    private LayoutInflater layoutInflater;
    private Context mContext;
    List<LandMoneyFY> list;

    public LandMoneyRecommendAdapter(Context context, List<LandMoneyFY> list) {
        // No objects go to ArrayAdapter; the overrides below read the list field instead.
        super(context, 0);
        this.mContext = context;
        // The inflater comes from the context stored just above, so the assignment order matters
        // here.
        layoutInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    public void setLandMoneyRecommend(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LandMoneyFY item = getItem(position);
        Holder holder = null;

        // For a fresh row, inflate with attachToRoot false and cache its children; otherwise reuse
        // the tagged Holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fdb_recommend_item, parent, false);
            holder = new Holder();
            holder.tenant_icon = (ImageView) convertView.findViewById(R.id.tenant_icon);
            holder.tenant_name = (TextView) convertView.findViewById(R.id.tenant_name);
            holder.tenant_time = (TextView) convertView.findViewById(R.id.tenant_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The image is requested on each bind so a recycled row shows its new item's avatar.
        ImageLoader.display(item.logoUrl, holder.tenant_icon);
        // Example: mobile "A" and name "B" become "A(B)".
        holder.tenant_name.setText(item.mobile + "(" + item.name + ")");
        // createTime holds epoch milliseconds as a decimal string; anything else throws
        // NumberFormatException from Long.parseLong.
        holder.tenant_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));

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
        ImageView tenant_icon;
        TextView tenant_name;
        TextView tenant_time;
    }

}
