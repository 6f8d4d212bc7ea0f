/*
 * Shows each string as one text cell, inflating the item layout only when no recycled view is
 * given and caching its TextView in a Holder kept as the view's tag. The constructor loads the
 * strings, and getView rebinds each cell to its position's string.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.app.R;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class FightRentLableAdapter extends ArrayAdapterSupport<String> {

    private List<String> list = new ArrayList<String>();

    public FightRentLableAdapter(Context context, List<String> data) {
        super(context, 0);
        // When EmptyUtil reports the data empty, the adapter starts with no items and the field
        // keeps its own empty list.
        if (!EmptyUtil.isEmpty(data)) {
            list = data;
            addAll(list);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        String item = getItem(position);
        if (convertView == null)
        {
            convertView = getLayoutInflater().inflate(R.layout.fight_rent_lable_gridview_item, parent, false);
            holder = new Holder();

            holder.text = (TextView) findViewByID(convertView, R.id.text);

            convertView.setTag(holder);
        } else {
            // Recycled views carry the Holder set at inflation, which skips the lookup.
            holder = (Holder) convertView.getTag();
        }

        // 绑定数据
        holder.text.setText(item);

        return convertView;
    }


    class Holder {
       TextView text;
    }

}
