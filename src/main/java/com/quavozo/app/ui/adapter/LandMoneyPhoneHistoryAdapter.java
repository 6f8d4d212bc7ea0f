/*
 * Renders call-history entries as rows from fdb_phone_item, each with an avatar loaded from
 * logoUrl, "mobile(name)" and a formatted creation time. getItem and getCount read the list field,
 * which setLandMoneyPhone replaces before asking for a redraw. A Holder stored in each row's tag
 * keeps the child lookups to one per inflated view.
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

public class LandMoneyPhoneHistoryAdapter extends ArrayAdapter<LandMoneyFY> {
    List<LandMoneyFY> list;
    private LayoutInflater layoutInflater;

    public LandMoneyPhoneHistoryAdapter(Context context, List<LandMoneyFY> list) {
        // ArrayAdapter's own storage is left empty; the list field is the source for every lookup.
        super(context, 0);
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setLandMoneyPhone(List<LandMoneyFY> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LandMoneyFY item = getItem(position);
        Holder holder = null;

        // Only a fresh inflate needs lookups; the Holder then rides along in the row's tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fdb_phone_item, parent, false);
            holder = new Holder();
            holder.tenant_icon = (ImageView) convertView.findViewById(R.id.tenant_icon);
            holder.tenant_name = (TextView) convertView.findViewById(R.id.tenant_name);
            holder.tenant_time = (TextView) convertView.findViewById(R.id.tenant_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The avatar is requested on every bind, so a recycled row loads the image of its new
        // item.
        ImageLoader.display(item.logoUrl, holder.tenant_icon);
        // Example: mobile "A" with name "B" is shown as "A(B)".
        holder.tenant_name.setText(item.mobile + "(" + item.name + ")");
        // Long.parseLong needs createTime to be epoch milliseconds as digits; otherwise it throws
        // NumberFormatException.
        holder.tenant_time.setText(DateUtil.fullFormat(new Date(Long.parseLong(item.createTime))));
        return convertView;
    }

    @Override
    public LandMoneyFY getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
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
