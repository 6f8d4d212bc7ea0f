/*
 * City picker for short rent. It loads hot and open cities from MainData's open-city data and
 * lists the hot ones. Typing a query switches to a second list that filters the open cities. A tap
 * in either list returns the chosen City under the "city" extra with RESULT_OK. The cancel button
 * and the back key behave the same way: on the search view they clear the text, which makes the
 * text watcher switch back to the hot list; otherwise they close the screen with a slide-out
 * animation.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.ui.adapter.ShortRentCityAdapter;
import com.quavozo.app.ui.adapter.ShortRentSearchCityAdapter;
import com.quavozo.app.widget.ClearEditText;
import com.quavozo.app.widget.MyHoveringScrollView;
import com.quavozo.app.widget.listview.ScrollViewWithListView;

import java.util.List;

import support.vx.util.EmptyUtil;

/**
 * 作用描述: 短租城市选择
 */
public class ShortRentToWhereActivity extends BaseActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private ClearEditText shortrent_towhere;
    private MyHoveringScrollView view_hover;

    /**
     * Hot-city list shown when the query is empty.
     */
    private ScrollViewWithListView tt_list;
    /**
     * Filtered open-city list. Its adapter is replaced on every non-empty query.
     */
    private ScrollViewWithListView search_list;

    private List<OpenCityData.City> hotCity;
    private List<OpenCityData.City> openCity;

    private TextView cancel_button;

    private ShortRentSearchCityAdapter mSearchCityAdapter;
    private FrameLayout mSearchContainer;
    private LinearLayout mCityContainer;
    private Context mContext;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_firlitterlayout);
        mContext = ShortRentToWhereActivity.this;
        findWidgets();
        // The city lists must be loaded before setMRData builds the hot-city adapter from hotCity.
        getDBDdata();
        // While a filter matches no city, the search_empty view is shown in place of the list.
        search_list.setEmptyView(findViewById(R.id.search_empty));
        view_hover.setTopView(R.id.top);
        setClickListener();
        setMRData();
    }

    private void getDBDdata() {
        OpenCityData openCityData = mData.getOpenCityData();
        OpenCityData.OpenCities oc = openCityData.getOpenCities();
        hotCity = oc.hotCity;
        openCity = oc.openCity;
    }

    private void setMRData() {
        tt_list.setAdapter(new ShortRentCityAdapter(mContext, hotCity));
    }

    private void forResult(OpenCityData.City city) {
        Intent extra = new Intent();
        extra.putExtra("city", city);
        // The picked city goes back to the caller of startActivityForResult, which is the
        // ShortRentActivity passed to open().
        setResult(RESULT_OK, extra);
        finishActivity();
    }

    /**
     * 设置点击事件*/

    private void setClickListener() {
        //热门城市
        tt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes hotCity directly. This works because tt_list's adapter is
                // built from that same list and is never filtered.
                OpenCityData.City city = hotCity.get(position);
                forResult(city);
            }
        });

        //点击搜索的城市 列表
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter rather than openCity, because after filtering, position
                // counts rows of the filtered result, not of the full list.
                OpenCityData.City city = mSearchCityAdapter.getItem(position);
                forResult(city);
            }
        });

        //点击取消按钮
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前是搜索界面则清空文本框 不是搜索界面则返回
                if (mCityContainer.getVisibility() == View.GONE &&
                        mSearchContainer.getVisibility() == View.VISIBLE) {
                    shortrent_towhere.setText("");
                } else {
                    finishActivity();
                }
            }
        });

        //文本监听器
        shortrent_towhere.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //过滤数据
                filterData2(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * For a non-empty query it builds a new adapter over the full openCity, shows the search
     * container and starts the adapter's filter, which Android runs asynchronously. Example:
     * typing "b" shows the search list filtered by "b"; deleting back to "" shows the hot list
     * again. An empty or missing openCity also keeps the hot list.
     */
    private void filterData2(String filterStr) {
        if (!EmptyUtil.isEmpty(openCity) && !TextUtils.isEmpty(filterStr)) {
            mSearchCityAdapter = new ShortRentSearchCityAdapter(mContext, openCity);
            search_list.setAdapter(mSearchCityAdapter);
            search_list.setTextFilterEnabled(true);
            //切换布局
            mCityContainer.setVisibility(View.GONE);
            mSearchContainer.setVisibility(View.VISIBLE);
            mSearchCityAdapter.getFilter().filter(filterStr);
        } else {
            mCityContainer.setVisibility(View.VISIBLE);
            mSearchContainer.setVisibility(View.GONE);
        }
    }

    private void findWidgets() {
        view_hover = (MyHoveringScrollView) findViewByID(R.id.view_hover);
        tt_list = (ScrollViewWithListView) findViewByID(R.id.tt_list);
        search_list = (ScrollViewWithListView) findViewByID(R.id.search_list);
        cancel_button = (TextView) findViewByID(R.id.cancel_button);
        shortrent_towhere = (ClearEditText) findViewByID(R.id.shortrent_towhere);
        mCityContainer = (LinearLayout) findViewByID(R.id.city_content_container);
        mSearchContainer = (FrameLayout) findViewByID(R.id.search_content_container);
    }

    /**
     * The context must be a ShortRentActivity, or the cast throws. The result arrives there with
     * request code 1. The push_up_in entry pairs with the push_up_out exit in finishActivity.
     */
    public static void open(Context activity) {
        Intent intent = new Intent(activity, ShortRentToWhereActivity.class);
        ((ShortRentActivity) activity).startActivityForResult(intent, 1);
        ((ShortRentActivity) activity).overridePendingTransition(R.anim.push_up_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (true is returned) and either clears the query or closes the
        // screen. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果当前是搜索界面则清空文本框 不是搜索界面则返回
            if (mCityContainer.getVisibility() == View.GONE &&
                    mSearchContainer.getVisibility() == View.VISIBLE) {
                shortrent_towhere.setText("");
            } else {
                finishActivity();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void finishActivity() {
        // The transition is overridden right after finish so the screen slides out downward.
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }


}
