/*
 * Lists OpenCityData.City entries by name, one text view per row, reading from the list passed to
 * the constructor. Rows reuse a cached Holder through the view tag, so each row view is searched
 * only once.
 */
package com.quavozo.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;

import java.util.List;

public class HotCityAdapter extends ArrayAdapter<OpenCityData.City> {
    private List<OpenCityData.City> list;
    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * Keeps the caller's list by reference and offers no setter; changes made to that list appear
     * after notifyDataSetChanged is called.
     */
    public HotCityAdapter(Context context, List<OpenCityData.City> list) {
        super(context, 0);
        this.list = list;
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        OpenCityData.City item = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.search_city_item, parent, false);
            holder = new Holder();
            // In the search_city_item layout, the view with id search_province is the one that
            // shows the city name.
            holder.city_name = (TextView) convertView.findViewById(R.id.search_province);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.city_name.setText(item.name);
        return convertView;
    }

    @Override
    public OpenCityData.City getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // The count is the size of the constructor's list, not of ArrayAdapter's internal storage,
        // which stays empty.
        return list.size();
    }

    static class Holder {
        TextView city_name;
    }

}
