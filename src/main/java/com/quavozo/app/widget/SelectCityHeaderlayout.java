/*
 * A header view for a city picker, built entirely in its constructor from two lists: hot cities
 * shown in a list capped at ten entries, and recent cities shown in a grid. When the recent list
 * is empty, its title and grid are hidden. When the hot list is empty, its title is hidden. A tap
 * on either section looks up the City by position and passes it to HeaderSelectCityListener if one
 * is set. The listener field is read at tap time, so it may be attached after construction.
 */
package com.quavozo.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.ui.adapter.HotCityAdapter;
import com.quavozo.app.ui.adapter.LastCityAdapter;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.listview.ScrollViewWithListView;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

public class SelectCityHeaderlayout extends LinearLayout {
	
	private ScrollViewWithGridView last_city_gridview;
    private LastCityAdapter lastCityAdapter;
    private List<OpenCityData.City> lastCities;
    private TextView last_city_text,hot_city_text;
    
    private ScrollViewWithListView hot_city_list;
    private HotCityAdapter hotCityAdapter;
    private List<OpenCityData.City> hotCities;



    private Context mContext;

    @SuppressLint("NewApi")
	public SelectCityHeaderlayout(final Context context,List<OpenCityData.City> hotCities,List<OpenCityData.City> lastCities) {
        super(context);

        mContext = context;
        this.hotCities=hotCities;
        this.lastCities=lastCities;
        // Inflating with this as the root makes the layout's views children of this LinearLayout,
        // so findViewById on the result finds them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.selectcityheader, this);
        last_city_gridview = (ScrollViewWithGridView) inflate.findViewById(R.id.last_city_gridview);
        hot_city_list = (ScrollViewWithListView) inflate.findViewById(R.id.hot_city_list);
        last_city_text=(TextView) inflate.findViewById(R.id.last_city_text);
        hot_city_text=(TextView) inflate.findViewById(R.id.hot_city_text);
        
        // Both sections are filled here, so lists passed to the constructor fix what the header
        // shows; later changes to the fields do not rebuild the adapters.
        setHotCityList();
        setLastCityList();
    }
    
    public void setHeaderSelectCityListener(HeaderSelectCityListener listener) {
    	headerSelectCityListener=listener;
    }
    
    /**
     * Stays null until setHeaderSelectCityListener is called; the click handlers check for null
     * and drop the tap in that case.
     */
    private HeaderSelectCityListener headerSelectCityListener;
    public interface HeaderSelectCityListener
    {
    	public void callCity(OpenCityData.City city);
    }
    
    private void setLastCityList() {
        if (!EmptyUtil.isEmpty(lastCities)) {
            last_city_text.setVisibility(View.VISIBLE);
        	last_city_gridview.setVisibility(View.VISIBLE);
            // The adapter gets the same list the click handler indexes, so a grid position maps
            // straight to its city.
            lastCityAdapter = new LastCityAdapter(mContext, lastCities);
            last_city_gridview.setAdapter(lastCityAdapter);
            last_city_gridview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OpenCityData.City city = lastCities.get(position);
                    if(headerSelectCityListener!=null)
                    {
                    	headerSelectCityListener.callCity(city);
                    }
                }
            });
        } else {
            last_city_text.setVisibility(View.GONE);
        	last_city_gridview.setVisibility(View.GONE);
        }
    }
    
    private void setHotCityList() {
        if (!EmptyUtil.isEmpty(hotCities)) {
            hot_city_text.setVisibility(View.VISIBLE);
        	//只取前十个热门城市展示
        	List<OpenCityData.City> subList=new ArrayList<OpenCityData.City>();
        	// With more than ten cities, subList keeps only the first ten; for 15 cities,
        	// positions 0 to 9 are shown.
        	if(hotCities.size()>10)
        	{
        		// subList is a view backed by hotCities rather than a separate list.
        		subList=hotCities.subList(0, 10);
        	}
        	else
        	{
        		subList.addAll(hotCities);
        	}
            hot_city_text.setVisibility(View.VISIBLE); 
            hotCityAdapter = new HotCityAdapter(mContext, subList);
            hot_city_list.setAdapter(hotCityAdapter);
            hot_city_list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Indexes the full list, but the shown entries are its first ones, so a list
                    // position 0 to 9 resolves to the same city the row displays.
                    OpenCityData.City city = hotCities.get(position);
                    if(headerSelectCityListener!=null)
                    {
                    	headerSelectCityListener.callCity(city);
                    }
                }
            });
        } else {
        	// Only the title is hidden here; the hot city list keeps whatever visibility the
        	// layout gave it.
        	hot_city_text.setVisibility(View.GONE);
        }
    }

}
