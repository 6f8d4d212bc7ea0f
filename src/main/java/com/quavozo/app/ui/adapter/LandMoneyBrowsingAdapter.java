/*
 * Lists tenant entries as rows from fdb_browsing_item, each showing an avatar, "mobile(name)" and
 * a formatted creation time. The list field feeds getItem and getCount. It is set at construction
 * and replaced by setLandMoneyBrowsing, which also triggers a redraw. Each row caches its three
 * child views in a Holder kept as its tag.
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

public class LandMoneyBrowsingAdapter extends ArrayAdapter<LandMoneyFY> {
    private LayoutInflater layoutInflater;
    List<LandMoneyFY> list;

    public LandMoneyBrowsingAdapter(Context context, List<LandMoneyFY> list) {
        // No objects are given to ArrayAdapter, so its own storage stays empty and the overrides
        // below supply items and count.
        super(context, 0);
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the list reference and redraws; the old list is no longer read.
     */
    public void setLandMoneyBrowsing(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LandMoneyFY item = getItem(position);
        Holder holder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fdb_browsing_item, parent, false);
            holder = new Holder();
            holder.tenant_icon = (ImageView) convertView.findViewById(R.id.tenant_icon);
            holder.tenant_name = (TextView) convertView.findViewById(R.id.tenant_name);
            holder.tenant_time = (TextView) convertView.findViewById(R.id.tenant_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // ImageLoader fills the avatar from logoUrl each time the row is bound.
        ImageLoader.display(item.logoUrl, holder.tenant_icon);
        // Example: mobile "A" and name "B" show as "A(B)".
        holder.tenant_name.setText(item.mobile + "(" + item.name + ")");
        // createTime must be a decimal string of epoch milliseconds; a null or non-numeric value
        // makes Long.parseLong throw NumberFormatException.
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
