/*
 * Shows a fixed String array as a list of single-text rows, one name per row, reusing rows through
 * a tagged holder.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavozo.app.R;

public class TypeCityAdapter extends ArrayAdapter<String> {

    private String[] array;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public TypeCityAdapter(Context context, String[] array) {
        // No items are passed to the superclass. getItem and getCount read the array field, which
        // must be non-null.
        super(context, 0);
        this.array = array;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String str = getItem(position);
        Holder holder;
        // The lookup runs only on first inflation, and reused rows take the Holder from the tag.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.shortrent_city_item, parent, false);
            holder = new Holder();
            holder.city_name = (TextView) convertView.findViewById(R.id.search_province);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.city_name.setText(str);
        return convertView;
    }

    @Override
    public String getItem(int position) {
        return array[position];
    }

    @Override
    public int getCount() {
        return array.length;
    }

    /**
     * Holds the row's single TextView so reused rows skip findViewById.
     */
    static class Holder {
        TextView city_name;// 省份或者市
    }

}
