/*
 * Second page of the city picker: lists the cities whose t field matches one chosen letter, under
 * a header showing that letter. It reuses ViewFlipperOne.ItemViewSelectItemListener, reporting a
 * tapped city and the cancel button's back action to the host. getFirstLetterData must be called
 * before rows can be tapped, since it fills subCities, which the click handler reads.
 */
package com.quavozo.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.ui.adapter.ShortRentCityAdapter;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.listview.ScrollViewWithListView;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

public class ViewFlipperTwo extends FrameLayout {

    private TextView cancel_button,firstletter;
    private ScrollViewWithListView firstletter_list;
    private MyHoveringScrollView view_hover;
    private Context mContext;
    private ViewFlipperOne.ItemViewSelectItemListener itemViewSelectItemListener;
    /**
     * Cities for the current letter; rebuilt on each getFirstLetterData call and given to the
     * adapter itself, so list positions index straight into it.
     */
    List<OpenCityData.City> subCities;

    public ViewFlipperTwo(Context context, ViewFlipperOne.ItemViewSelectItemListener itemViewSelectItemListener) {
        super(context);
        this.mContext = context;
        this.itemViewSelectItemListener = itemViewSelectItemListener;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View readerContent = layoutInflater.inflate(R.layout.viewflippertwo, this);
        findWidgets(readerContent);
        setOnClickListener();
    }

    @SuppressLint("DefaultLocale")
    public void getFirstLetterData(String firstLetter,List<OpenCityData.City> allLetterCityList) {
        firstletter.setText(firstLetter);
       view_hover.setTopView(R.id.top_two);
        String letter=firstLetter.toLowerCase();
        subCities = new ArrayList<OpenCityData.City>();
        for (OpenCityData.City city:allLetterCityList) {
            if (city.t.equalsIgnoreCase(letter)) {
                subCities.add(city);
            }
        }
        setFirstLetterData(subCities);
    }

    private void setFirstLetterData(List<OpenCityData.City> firstLetterOpenCities) {
        if (!EmptyUtil.isEmpty(firstLetterOpenCities)) {
            firstletter_list.setAdapter(new ShortRentCityAdapter(mContext, firstLetterOpenCities));
        }else {
            firstletter_list.setAdapter(null);
            ToastUtil.showShort("数据为空");
        }
    }


    private void setOnClickListener() {
        cancel_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back does not close the activity here, unlike the cancel button on the first
                // page; the host decides what happens.
                itemViewSelectItemListener.secondViewBack();
            }
        });

        firstletter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemViewSelectItemListener.fristOrSecondViewSelectCity(subCities.get(position));
            }
        });

    }

	private void findWidgets(View readerContent) {
        view_hover = (MyHoveringScrollView) readerContent.findViewById(R.id.view_hover_two);
        firstletter_list = (ScrollViewWithListView) readerContent.findViewById(R.id.firstletter_list);
        firstletter = (TextView) readerContent.findViewById(R.id.firstletter);
        cancel_button = (TextView) readerContent.findViewById(R.id.cancel_button);
    }

}
