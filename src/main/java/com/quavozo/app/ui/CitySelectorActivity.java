/*
 * Shows a list of cities the user can pick from and returns the chosen name to the caller as the
 * "city_name" result extra. On create, updateOpenCity asks OpenCityApi for the city list and sends
 * the stored version. The callback either saves a returned list through saveUpdate or falls back
 * to the database copy through updateFromDB. Both paths end in loadCityList on a background
 * thread, which builds the rows with getData and posts showCityList through mHandlerUi. A separate
 * row shows the last GPS city, and its refresh button starts a location lookup whose answer
 * arrives in onCityCallback.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.extdata.LocationData;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.pinned.PinnedSectionBar;
import support.vx.widget.pinned.PinnedSectionListView;

public class CitySelectorActivity extends SupportActivity implements LocationData.CityCallback {
    // 文件名
    private static final String FILE_NAME = "openCity.json";

    // 选中城市必须退出, 不退出会提示
    private boolean mMustSelected;

    private SupportBar mSupportBar;

    /**
     * Replaced with a new object on each loadCityList. It is null when getData finds no rows, and
     * the list and section bar then get a null adapter.
     */
    private CitySelectorAdapter mAdapter;
    private LoadingLayout mLoadingLayout;
    private ListView mList;
    private PinnedSectionBar mSectionBar;

    private MainData mData = (MainData) MainData.getInstance();
    private TextView mGpsCity;
    /**
     * Name that the GPS row returns when tapped; when it is null or empty, tapping the row does
     * nothing. It starts as the last stored GPS city and is overwritten by each onCityCallback.
     */
    private String mGpsCityName;
    private ImageView mGpsRefreshAnim;
    private View mGpsRefresh;
    /**
     * True from tryStartGps until onCityCallback. It blocks a second lookup while one is running
     * and tells onDestroySupport whether the spinner animation is still running.
     */
    private boolean mInGpsing;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // 获取启动时必须选中的标识
        mMustSelected = getIntent().getBooleanExtra("must_selected", false);

        setContentView(R.layout.city_selector_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择城市");

        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                updateOpenCity();
            }
        });

        mList = (ListView) findViewByID(R.id.list);
        mSectionBar = (PinnedSectionBar) findViewByID(R.id.sectionBar);

        // Starts the network fetch before the GPS views are wired; its result arrives later
        // through OpenCityUICallback.
        updateOpenCity();

        // gps选中
        mGpsCity = (TextView) findViewByID(R.id.gpsCity);
        // Shows the previously located city at once, so the row can be used without a fresh
        // lookup; if nothing is stored, the text view keeps its layout default.
        String city = mData.getCityLastGPSed();
        if (!EmptyUtil.isEmpty(city)) {
            mGpsCityName = city;
            mGpsCity.setText(mGpsCityName);
        }
        findViewByID(R.id.gpsCityItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySelectGpsCity();
            }
        });

        // gps刷新
        mGpsRefresh = findViewById(R.id.gps);
        mGpsRefreshAnim = (ImageView) findViewByID(R.id.gpsAnim);
        mGpsRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartGps();
            }
        });
    }

    /**
     * Ignores taps while a lookup is in progress, so only one loadCurrentCity request is
     * outstanding. The activity is passed both as the context and as the CityCallback that later
     * clears the flag.
     */
    private void tryStartGps() {
        if (!mInGpsing) {
            mInGpsing = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            mGpsRefreshAnim.startAnimation(anim);

            mData.getLocationData().loadCurrentCity(this, this);
        }
    }

    private void trySelectGpsCity() {
        if (!EmptyUtil.isEmpty(mGpsCityName)) {
            finishCitySelected(mGpsCityName);
        }
    }

    /**
     * Builds a new adapter from the current in-memory OpenCityData. It is called from background
     * runnables, so only the view changes are posted to mHandlerUi. When getData returns null, the
     * adapter is cleared rather than kept from an earlier load.
     */
    private void loadCityList() {
        // 获得数据
        SectionAndData sectionAndData = getData();
        if (sectionAndData == null) {
            mAdapter = null;
        } else {
            mAdapter = new CitySelectorAdapter(this);
            mAdapter.addAll(sectionAndData.mDataList);
            mAdapter.setSections(sectionAndData.mSections);
        }

        mHandlerUi.post(new Runnable() {
            @Override
            public void run() {
                showCityList();
            }
        });
    }

    /**
     * Marks loading as succeeded whatever the data, then binds the same adapter to both the
     * section bar and the list, so section indexes line up with row positions.
     */
    private void showCityList() {
        // 改变loadingLayout的状态
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        // 设置list的adapter为CitySelectorAdapter
        mSectionBar.setAdapter(mAdapter);
        mList.setAdapter(mAdapter);
        // 监听点击分组时界面滚动到对应分组
        mSectionBar.setOnSectionSelectedListener(new PinnedSectionBar.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(int position, String text, Object section, PinnedSectionBar sectionBar) {
                // Maps the tapped section to its header row, so the list jumps to that header. For
                // example, section 0 ("#") sits at row 0, so the list scrolls to the hot-city
                // header.
                int count = mAdapter.getPositionForSection(position);
                mList.setSelection(count);
            }

            @Override
            public void onNothingSelected(PinnedSectionBar sectionBar) {
            }
        });
        // 监听list点击进入选中城市
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data itemData = mAdapter.getItem(position);
                // Header rows are ignored; only TYPE_TEXT rows finish the activity with a city.
                if (itemData.type == CitySelectorAdapter.TYPE_TEXT) {
                    String cityName = itemData.text;
                    finishCitySelected(cityName);
                }
            }
        });

    }

    /**
     * Also wired as the LoadingLayout retry action. It sends the locally stored open-city version
     * and the file name with the request, and the callback holds the activity only weakly.
     */
    public void updateOpenCity() {
        // 改变loadingLayout的状态
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // 创建OpenCityApi
        OpenCityApi api = new OpenCityApi(this);
        // 设置参数
        api.setVersion(mData.getOpenCityData().getOpenCityVersion());
        api.setFileName(FILE_NAME);
        // 调用CitySelectorActivity.OpenCityUICallback
        api.execute(new OpenCityUICallback(this));
    }

    /**
     * Stores the new version on the calling thread. On a background thread it then replaces the
     * in-memory list with a new OpenCities that holds only hotCity, rewrites the database table
     * and rebuilds the list. Of the response, only v and hotCity are kept.
     */
    private void saveUpdate(OpenCityData.OpenCities openCities) {
        final List<OpenCityData.City> hotCities = openCities.hotCity;

        mData.getOpenCityData().setOpenCityVersion(openCities.v);
        final OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                OpenCityData.OpenCities openCities2 = new OpenCityData.OpenCities();
                openCities2.hotCity = hotCities;
                mData.getOpenCityData().setOpenCities(openCities2);

                // Deletes before saving so the table holds exactly the new hot-city list, with no
                // rows left from an earlier list.
                database.delAllOpenCities();
                database.saveOpenCities(hotCities);
                loadCityList();
            }
        });

    }

    /**
     * Fallback when the request fails or returns an unexpected status. An empty or missing
     * database result leaves the in-memory OpenCities unchanged, so the list shows what was loaded
     * before. loadCityList runs either way, so the loading state still ends.
     */
    private void updateFromDB() {
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
                List<OpenCityData.City> cities = database.getOpenCities();
                if (!EmptyUtil.isEmpty(cities)) {
                    OpenCityData.OpenCities openCities = new OpenCityData.OpenCities();
                    openCities.hotCity = cities;

                    mData.getOpenCityData().setOpenCities(openCities);
                }
                loadCityList();
            }
        });
    }

    /**
     * Returns the name under the "city_name" extra with RESULT_OK. Both the GPS row and the list
     * items finish through here.
     */
    private void finishCitySelected(String city) {
        Intent intent = new Intent();
        intent.putExtra("city_name", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * section提供的数据类
     */
    private static class Section {
        int position;
        String text;

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * 显示在section中的数据类
     */
    private static class Data {
        private String text;
        private int type;
        /**
         * Index into the Section array for the group this row belongs to; a group's header and its
         * city rows share the same value.
         */
        private int sectionIndex;

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * 显示的分组数据和section数据的类
     */
    private class SectionAndData {
        private List<Data> mDataList;// 分组数据
        private Section[] mSections;// section数据
    }

    /**
     * 得到分组数据和section数据的SectionAndData
     */
    private SectionAndData getData() {
        List<Data> dataList = new ArrayList<Data>();

        OpenCityData openCityData = mData.getOpenCityData();
        OpenCityData.OpenCities openCities = openCityData.getOpenCities();// 热门城市
        // Starts at -1 so the first group gets index 0.
        int sectionIndex = -1;
        if (openCities != null) {
            List<OpenCityData.City> hotCityList = openCities.hotCity;

            // 热门城市分组
            if (!EmptyUtil.isEmpty(hotCityList)) {
                ++sectionIndex;
                Data sd = new Data();
                sd.sectionIndex = sectionIndex;
                // getView shows this "#" marker as the hot-city heading.
                sd.text = "#";
                sd.type = CitySelectorAdapter.TYPE_SECTION;
                dataList.add(sd);
                for (OpenCityData.City city : hotCityList) {
                    Data d = new Data();
                    d.sectionIndex = sectionIndex;
                    d.text = city.name;
                    d.type = CitySelectorAdapter.TYPE_TEXT;
                    dataList.add(d);
                }
            }
        }

        // 生成对应的section数据
        SectionAndData dataAndSection = null;
        int count = dataList.size();
        if (count > 0) {
            List<Section> sectionList = new ArrayList<Section>();
            for (int i = 0; i < count; ++i) {
                Data e = dataList.get(i);
                if (e.type == CitySelectorAdapter.TYPE_SECTION) {
                    Section s = new Section();
                    s.position = i;
                    s.text = e.text;
                    sectionList.add(s);
                }
            }

            if (sectionList.size() > 0) {
                dataAndSection = new SectionAndData();
                dataAndSection.mDataList = dataList;
                dataAndSection.mSections = new Section[sectionList.size()];
                // toArray fills the presized array, so mSections has exactly one entry per header
                // row.
                dataAndSection.mSections = sectionList.toArray(dataAndSection.mSections);
            }
        }

        return dataAndSection;
    }

    /**
     * 设置listView的adapater
     */
    public class CitySelectorAdapter extends ArrayAdapterSupport<Data> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

        public static final int TYPE_SECTION = 0;
        public static final int TYPE_TEXT = 1;

        public CitySelectorAdapter(Context context) {
            super(context, 0);
        }

        private Section[] mSections;

        public void setSections(Section[] mSections) {
            this.mSections = mSections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Data data = getItem(position);
            int type = getItemViewType(position);

            // Reusing convertView without checking its type works because ListView only hands back
            // a recycled view of the same view type, and getViewTypeCount reports two types.
            TextView view = (TextView) convertView;
            String text = data.text;
            if (view == null) {
                if (type == TYPE_SECTION) {
                    view = (TextView) getLayoutInflater().inflate(R.layout.city_selector_activity_item_section, parent, false);
                } else {
                    view = (TextView) getLayoutInflater().inflate(R.layout.city_selector_activity_item_text, parent, false);
                }
            }
            // Swaps the "#" marker for the heading text only on header rows; a city row with the
            // text "#" is shown unchanged.
            if (type == TYPE_SECTION && "#".equals(text)) {
                text = "热门城市";
            }
            view.setText(text);

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two TYPE_ constants, which serve as view type ids 0 and 1.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == TYPE_SECTION ? true : false;
        }

        @Override
        public Section[] getSections() {
            return mSections;
        }

        @Override
        public int getPositionForSection(int section) {
            return mSections[section].position;
        }

        @Override
        public int getSectionForPosition(int position) {
            return getItem(position).sectionIndex;
        }
    }

    /**
     * 更新openCity的回调类
     */
    private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {

        private WeakReference<CitySelectorActivity> ref;

        public OpenCityUICallback(CitySelectorActivity activity) {
            setFlagShow(4);
            ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OpenCityData.OpenCities> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            final CitySelectorActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // 访问失败,
            if (ex != null || resp == null) {
                activity.updateFromDB();
            } else {
                // -3050 takes the same path as a failure, reading from the database. Status codes
                // other than 0 and -3050 also read from the database.
                if (resp.getStatusCode() == -3050) {
                    activity.updateFromDB();
                } else if (resp.getStatusCode() == 0) {
                    // A success with no result body means there is no new list. The in-memory data
                    // is shown without changing the database or the stored version.
                    if (resp.getEntity() != null && resp.getEntity().result != null) {
                        OpenCityData.OpenCities openCities = resp.getEntity().result;
                        activity.saveUpdate(openCities);
                    } else {
                        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadCityList();
                            }
                        });
                    }
                } else {
                    activity.updateFromDB();
                }
            }
        }
    }

    @Override
    protected boolean confirmBackPressed(long currentTime) {
        boolean result;
        if (mMustSelected) {
            Toast.makeText(getApplicationContext(), "需要选择一个城市", Toast.LENGTH_LONG).show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        if (mInGpsing) {
            mGpsRefreshAnim.clearAnimation();
        }
    }

    @Override
    public void onCityCallback(String cityName) {
        if (!mInGpsing) {
            throw new IllegalStateException("gps当前的状态错误, 不处于gps定位中");
        }
        mInGpsing = false;
        mGpsRefreshAnim.clearAnimation();
        if (!EmptyUtil.isEmpty(cityName)) {
            mGpsCityName = cityName;
            mGpsCity.setText(mGpsCityName);
            mData.setCityLastGPSed(cityName);
        } else {
            mGpsCityName = null;
            mGpsCity.setText("定位失败");
        }
    }
}
