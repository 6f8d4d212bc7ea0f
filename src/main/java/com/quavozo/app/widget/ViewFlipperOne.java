/*
 * Builds the first page of a city picker: a hot-city grid, an A–Z letter grid and a search box
 * whose results replace the city content while text is entered. Taps are forwarded through
 * ItemViewSelectItemListener, so the host decides what a chosen city or letter leads to.
 * setHotCityList must run before any hot-city tap or search, since the click handler and the
 * filter read the hotCity and openCity lists it stores. The cancel button closes the hosting
 * activity.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.ui.ShortRentSelectCityActivity;
import com.quavozo.app.ui.adapter.ShortRentCityAdapter;
import com.quavozo.app.ui.adapter.ShortRentSearchCityAdapter;
import com.quavozo.app.ui.adapter.TypeCityAdapter;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.listview.ScrollViewWithListView;

import java.util.List;

import support.vx.util.EmptyUtil;

public class ViewFlipperOne extends FrameLayout {

    private TextView cancel_button;
    public EditText shortrent_searchcity;
    private ScrollViewWithGridView hot_city_gridview, catray_city_gridview;
    private MyHoveringScrollView view_hover;
    public FrameLayout mSearchContainer;// 搜索内容容器
    public LinearLayout mCityContainer;// 城市内容容器
    private ShortRentCityAdapter hotCityAdapter;
    /**
     * Labels for the letter grid in alphabetical order; a tap at grid position p sends array[p],
     * so position 0 gives "A" and position 25 gives "Z".
     */
    private String[] array = {"A","B","C", "D", "E","F","G","H","I","J"
            ,"K","L","M","N","O","P","Q","R",
            "S","T","U","V","W","X","Y","Z"};
    private Context mContext;
    private ItemViewSelectItemListener selectItemListener;
    private List<OpenCityData.City> hotCity,openCity;
    private ShortRentSearchCityAdapter mSearchCityAdapter;
    private ScrollViewWithListView search_list;

    /**
     * Callbacks shared with ViewFlipperTwo: a letter chosen here, a city chosen on either page,
     * and the back button on the second page.
     */
    public interface ItemViewSelectItemListener  {
        void fristViewSelectLetter(String letter);
        void fristOrSecondViewSelectCity(OpenCityData.City city);
        void secondViewBack();
    }


    public ViewFlipperOne(Context context, ItemViewSelectItemListener selectItemListener) {
        super(context);
        this.mContext = context;
        this.selectItemListener = selectItemListener;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root, so the layout's views become children of this
        // FrameLayout and findWidgets can look them up.
        View readerContent = layoutInflater.inflate(R.layout.viewflipperone, this);
        findWidgets(readerContent);
        view_hover.setTopView(R.id.top_one);
        // The search list shows search_empty when the filter leaves no rows.
        search_list.setEmptyView(findViewById(R.id.search_empty));
        // Starts in browse mode; filterData2 switches the two containers as the search text
        // changes.
        mSearchContainer.setVisibility(GONE);
        setOnClickListener();
    }


    public void setHotCityList(List<OpenCityData.City> hotCity,List<OpenCityData.City> openCity) {
        this.hotCity = hotCity;
        this.openCity = openCity;
       // The grid adapter gets the same list stored in hotCity, so a grid position indexes
       // straight into hotCity on tap.
       hotCityAdapter = new ShortRentCityAdapter(mContext, hotCity);
        hot_city_gridview.setAdapter(hotCityAdapter);
       catray_city_gridview.setAdapter(new TypeCityAdapter(mContext, array));
	}

    private void setOnClickListener(){
        // Requires the context passed to the constructor to be a ShortRentSelectCityActivity, or
        // the cast fails. Closes it with the push_up_out exit animation and no enter animation.
        cancel_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ShortRentSelectCityActivity)mContext).finish();
                ((ShortRentSelectCityActivity)mContext).overridePendingTransition(0, R.anim.push_up_out);
            }
        });



        hot_city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItemListener.fristOrSecondViewSelectCity(hotCity.get(position));
            }
        });

        catray_city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItemListener.fristViewSelectLetter(array[position]);
            }
        });

        // Every edit, including clearing the box, reruns filterData2 with the whole current text.
        shortrent_searchcity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData2(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Switches between browse and search mode. Example: typing "s" with cities loaded hides
     * mCityContainer, shows mSearchContainer and filters on "s"; deleting back to "" restores the
     * city content. With no open cities the box never leaves browse mode.
     */
    private void filterData2(String filterStr){
        if (EmptyUtil.isEmpty(openCity) || TextUtils.isEmpty(filterStr)){
            mCityContainer.setVisibility(VISIBLE);
            mSearchContainer.setVisibility(GONE);
        }else {
            // The adapter is built once, on the first non-empty query; later queries only hand it
            // openCity again, which picks up a list replaced by setHotCityList.
            if(EmptyUtil.isEmpty(mSearchCityAdapter)) {
                mSearchCityAdapter = new ShortRentSearchCityAdapter(mContext, openCity);
                search_list.setAdapter(mSearchCityAdapter);
                search_list.setTextFilterEnabled(true);
            }else {
                mSearchCityAdapter.setCitys(openCity);
            }
            mCityContainer.setVisibility(GONE);
            mSearchContainer.setVisibility(VISIBLE);
            // Filtering runs through the adapter's Filter after the containers are switched, so
            // results appear in the now visible search container.
            mSearchCityAdapter.getFilter().filter(filterStr);
        }

    }



	private void findWidgets(View readerContent) {
        view_hover=(MyHoveringScrollView)readerContent.findViewById(R.id.view_hover_one);
        hot_city_gridview=(ScrollViewWithGridView)readerContent.findViewById(R.id.hot_city_gridview);
        catray_city_gridview=(ScrollViewWithGridView)readerContent.findViewById(R.id.catray_city_gridview);
        cancel_button=(TextView)readerContent.findViewById(R.id.cancel_button);
        shortrent_searchcity=(EditText)readerContent.findViewById(R.id.shortrent_searchcity);
        mSearchContainer = (FrameLayout)readerContent.findViewById(R.id.search_content_container);
        mCityContainer = (LinearLayout)readerContent.findViewById(R.id.city_content_container);
        search_list=(ScrollViewWithListView)readerContent.findViewById(R.id.search_list);
    }

}
