/*
 * Lets the user choose a city and returns it to the caller under "city_name" with RESULT_OK. On
 * creation it requests the open-city list, sending the cached version. The callback either stores
 * a new list in memory, in OpenCityDatabase and in AreaDataDao, or reloads the list from the
 * database. Either path then calls loadCityList on a background thread, which builds the adapter
 * and posts its view changes through mHandlerUi. Typing in the search box swaps the lettered city
 * list for a filtered search list. The GPS item starts a location lookup guarded by mInGpsing, and
 * onCityCallback requires that flag to be set.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.extdata.LocationData;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.OpenCityData.City;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.adapter.ItemBeanAdapter;
import com.quavozo.app.ui.adapter.ShortRentSearchCityAdapter;
import com.quavozo.app.util.LogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.area.AreaDataDao;
import com.quavozo.app.widget.MyLetterSortView;
import com.quavozo.app.widget.SelectCityHeaderlayout;
import com.quavozo.app.widget.SelectCityHeaderlayout.HeaderSelectCityListener;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.EmptyUtil;

public class NewCitySelectorActivity extends SupportActivity implements LocationData.CityCallback {

    private static final String FILE_NAME = "openCity.json";
    private List<OpenCityData.City> lastCities;
    private InputMethodManager inputMethodManager;
    private ListView listView;
    private AreaDataDao areaDataDao;
    private EditText et_msg_search;
    private MyLetterSortView right_letter;
    private TextView tv_mid_letter;
    private LoadingLayout mLoadingLayout;
    private SelectCityHeaderlayout selectCityHeaderlayout;
    private ItemBeanAdapter mAdapter;
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();

    private TextView mGpsCityText;
    private View mGpsRefresh;
    private ImageView mGpsRefreshAnim;
    private boolean mInGpsing;
    /**
     * Null when no location has resolved to a city in the open list; selecting the GPS item then
     * only shows a toast.
     */
    private OpenCityData.City mGpsCity;

    private View mCityContainer;
    private FrameLayout mSearchContainer;
    private ListView mSearchListView;
    private ShortRentSearchCityAdapter mSearchCityAdapter;
    /**
     * When set from the "must_selected" extra, the back key cannot close the screen without a
     * choice.
     */
    private boolean mMustSelected;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mMustSelected = this.getIntent().getBooleanExtra("must_selected", false);

        setContentView(R.layout.newcity_selector_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择城市");
        areaDataDao = new AreaDataDao(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                updateOpenCity();
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewByID(R.id.list);
        et_msg_search = (EditText) findViewByID(R.id.et_msg_search);
        right_letter = (MyLetterSortView) findViewById(R.id.right_letter);
        tv_mid_letter = (TextView) findViewById(R.id.tv_mid_letter);
        right_letter.setTextView(tv_mid_letter);

        mCityContainer = findViewById(R.id.city_content_container);
        mSearchContainer = (FrameLayout) findViewById(R.id.search_content_container);
        mSearchListView = (ListView) findViewById(R.id.search_list);
        mSearchListView.setEmptyView(findViewById(R.id.search_empty));
        mSearchContainer.setVisibility(View.GONE);


        // right_letter and mLoadingLayout must already be bound here, because updateOpenCity
        // changes both of them right away.
        updateOpenCity();

        mGpsCityText = (TextView) findViewByID(R.id.gpsCity);
        // The last located city is shown at once, so it can be chosen without a fresh location
        // fix.
        City cityLastGPSed = mData.getGPSLastCity();
        if (!EmptyUtil.isEmpty(cityLastGPSed)) {
            mGpsCity = cityLastGPSed;
            mGpsCityText.setText(mGpsCity.name);
        }

        findViewByID(R.id.gpsCityItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trySelectGpsCity();
            }
        });
        mGpsRefresh = findViewById(R.id.gps);
        mGpsRefreshAnim = (ImageView) findViewByID(R.id.gpsAnim);
        mGpsRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartGps();
            }
        });
        setLinstener();
    }

    private void tryStartGps() {
        // The flag stops a second lookup from starting while one is running. onCityCallback clears
        // it.
        if (!mInGpsing) {
            mInGpsing = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            mGpsRefreshAnim.startAnimation(anim);
            mData.getLocationData().loadCurrentCity(this, this);
        }
    }

    private void trySelectGpsCity() {
        if (!EmptyUtil.isEmpty(mGpsCity)) {
            finishCitySelected(mGpsCity);
        } else {
            ToastUtil.showShort("此城市暂未开放");
        }
    }

    /**
     * 加载城市列表
     */
    private void loadCityList() {
        // This runs on background threads from the callbacks, so every view change is posted to
        // mHandlerUi. mAdapter, however, is assigned here off the UI thread.
        final OpenCityData openCityData = mData.getOpenCityData();
        final OpenCityData.OpenCities openCities = openCityData.getOpenCities();
        if (EmptyUtil.isEmpty(openCities)) {
            // With no cities in memory, the stored version is reset to 0. The next updateOpenCity
            // then sends 0 instead of the stale version.
            mData.getOpenCityData().setOpenCityVersion(0);
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            });
        } else {
            final List<City> openCity = openCities.openCity;
            final List<City> hotCity = openCities.hotCity;
            final OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
            lastCities = database.getLastCities();
            // The empty state is shown only when both lists are null. If either one is present,
            // the lettered list and its header are built.
            if (openCity == null && hotCity == null) {
                /** 城市信息肯定加载完毕了, 这里内部对象openCities的数据都为空 */
                mAdapter = null;
                mHandlerUi.post(new Runnable() {
                    @Override
                    public void run() {
                        right_letter.setVisibility(View.GONE);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                });
            } else {
                /** 城市信息加载完毕了, 显示数据即可 */
                mAdapter = new ItemBeanAdapter(this, openCity);
                mHandlerUi.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(mAdapter);
                        selectCityHeaderlayout = new SelectCityHeaderlayout(
                                NewCitySelectorActivity.this, openCities.hotCity, lastCities);
                        // The header holds the hot and recent cities, so list positions are
                        // shifted by one. The click and letter handlers correct for this.
                        listView.addHeaderView(selectCityHeaderlayout);
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        right_letter.setVisibility(View.VISIBLE);
                        setHeaderCityListener();
                    }
                });
            }
        }
    }

    private void setHeaderCityListener() {
        selectCityHeaderlayout
                .setHeaderSelectCityListener(new HeaderSelectCityListener() {

                    @Override
                    public void callCity(City city) {
                        finishCitySelected(city);
                    }
                });
    }

    protected void setLinstener() {
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the list has a header view, so item positions are shifted by one
                if (position < 1) {
                    return;
                }
                City city = (City) mAdapter.getItem(position - 1);
                finishCitySelected(city);
            }
        });
        listView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the list is touched. Returning false lets the list still
                // scroll and handle clicks.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        right_letter
                .setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        int position = mAdapter.getPositionForSection(s);
                        // One is added because of the header row. A letter with no city (-1)
                        // scrolls back to the top.
                        if (position != -1) {
                            listView.setSelection(position + 1);
                        } else {
                            listView.smoothScrollToPosition(0);
                        }
                    }
                });

        et_msg_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.d("sss===" + s + "==start==" + start + "==before=="
                        + before + "==count==" + count);
                // Every keystroke rebuilds the search list through filterData2.
                filterData2(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = mSearchCityAdapter.getItem(position);
                finishCitySelected(city);
            }
        });
    }

    /**
     * Each call makes a new search adapter over the full in-memory open-city list and then filters
     * it by the typed text. Empty text, or no cities at all, brings back the main list.
     */
    private void filterData2(String filterStr) {
        final OpenCityData openCityData = mData.getOpenCityData();
        final OpenCityData.OpenCities openCities = openCityData.getOpenCities();

        final List<City> openCity = openCities.openCity;
        final List<City> filterData = openCity;


        mSearchCityAdapter = new ShortRentSearchCityAdapter(this, openCity);
        mSearchListView.setAdapter(mSearchCityAdapter);
        mSearchListView.setTextFilterEnabled(true);


        if (EmptyUtil.isEmpty(filterData) || TextUtils.isEmpty(filterStr)) {
            /** 这里只显示城市列表即可 */
            mCityContainer.setVisibility(View.VISIBLE);
            mSearchContainer.setVisibility(View.INVISIBLE);
        } else {
            /** 这里需要做过滤, 不显示城市列表，显示过滤后的内容 */
            mCityContainer.setVisibility(View.INVISIBLE);
            mSearchContainer.setVisibility(View.VISIBLE);

            // The platform Filter runs its filtering asynchronously and updates the adapter when
            // done, so results can lag behind typing.
            mSearchCityAdapter.getFilter().filter(filterStr);
        }
    }

    public void updateOpenCity() {
        right_letter.setVisibility(View.GONE);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        OpenCityApi api = new OpenCityApi(this);
        // The cached version is sent with the request. A reply with status -3050 makes the
        // callback load from the database instead.
        api.setVersion(mData.getOpenCityData().getOpenCityVersion());
        api.setFileName(FILE_NAME);
        api.execute(new OpenCityUICallback(this));
    }

    private static class OpenCityUICallback extends
            ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {

        private WeakReference<NewCitySelectorActivity> ref;

        public OpenCityUICallback(NewCitySelectorActivity activity) {
            setFlagShow(4);
            ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(final ApiResponse<OpenCityData.OpenCities> result,
                                 Exception exception, SARespFrom from) {
            // If the activity has already been collected, the response is dropped.
            final NewCitySelectorActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // Four outcomes. An exception or null result reads from the database. Status -3050
            // also reads from the database. Status 0 with an entity saves the new list. Status 0
            // without one reloads from memory. Any other status changes nothing, so the screen
            // stays in the loading state.
            if (exception == null && result != null) {
                if (result.getStatusCode() == -3050) {
                    activity.updateFromDB();
                } else if (result.getStatusCode() == 0) {
                    if (result.getEntity() != null && result.getEntity().result != null) {
                        OpenCityData.OpenCities openCity = result.getEntity().result;
                        activity.saveUpdate(openCity);
                    } else {
                        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadCityList();
                            }
                        });
                    }
                }
            } else {
                activity.updateFromDB();
            }
        }
    }

    /**
     * 保存城市列表
     */
    private void saveUpdate(OpenCityData.OpenCities openCities) {
        final List<City> hotCities = openCities.hotCity;
        final List<City> openCites = openCities.openCity;
        // The new version is stored at once on the calling thread, before the background write has
        // finished.
        mData.getOpenCityData().setOpenCityVersion(openCities.v);
        final OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                final OpenCityData.OpenCities openCities = new OpenCityData.OpenCities();
                openCities.hotCity = hotCities;
                openCities.openCity = openCites;
                // Memory is updated first. Each store is then replaced by deleting everything and
                // saving the new lists, for both OpenCityDatabase and AreaDataDao. The list is
                // shown on the same background thread once these writes are done.
                mData.getOpenCityData().setOpenCities(openCities);
                database.delAllOpenCities();
                database.delAllHotCities();
                database.saveOpenCities(openCites);
                database.saveHotCities(hotCities);

                areaDataDao.delAllShortRentHotCities();
                areaDataDao.delAllShortRentOpenCities();
                areaDataDao.saveShortRentHotCities(hotCities);
                areaDataDao.saveShortRentOpenCities(openCites);
                loadCityList();
            }
        });

    }

    /**
     * 从数据库更新
     */
    private void updateFromDB() {
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {

            @Override
            public void run() {
                final List<City> onenCities = mData.getAppDatabaseData().getOpenCityDatabse()
                        .getOpenCities();
                final List<City> hotCities = mData.getAppDatabaseData().getOpenCityDatabse()
                        .getHotCities();
                // Memory is replaced only when the database holds at least one non-empty list.
                // Otherwise the old in-memory data stays, and loadCityList shows the failed state
                // if that data is also empty.
                if (!EmptyUtil.isEmpty(hotCities) || !EmptyUtil.isEmpty(onenCities)) {
                    OpenCityData.OpenCities openCities = new OpenCityData.OpenCities();
                    openCities.hotCity = hotCities;
                    openCities.openCity = onenCities;
                    mData.getOpenCityData().setOpenCities(openCities);
                }
                loadCityList();
            }
        });
    }

    /**
     * 城市选择完毕
     *
     * @param cityName 选择完毕的城市
     */
    private void finishCitySelected(City cityName) {
        Intent intent = new Intent();
        intent.putExtra("city_name", cityName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // Returning false refuses the back press, and the toast tells the user a city must be
        // chosen.
        if (mMustSelected) {
            Toast.makeText(getApplicationContext(), "需要选择一个城市", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        // The spinning GPS icon is stopped only when a lookup is still running at destroy time.
        if (mInGpsing) {
            mGpsRefreshAnim.clearAnimation();
        }
    }

    @Override
    public void onCityCallback(String city) {
        // A location callback that arrives when no lookup was started is treated as an error and
        // throws.
        if (!mInGpsing) {
            throw new IllegalStateException("gps当前的状态错误, 不处于gps定位中");
        } else {
            mInGpsing = false;
            mGpsRefreshAnim.clearAnimation();
        }
        // The located name is shown and stored as the last located city even when it matches no
        // open city. In that case mGpsCity becomes null.
        if (!EmptyUtil.isEmpty(city)) {
            mGpsCity = getOurCityObject(city);
            mGpsCityText.setText(city);
            mData.setCityLastGPSed(city);
        } else {
            mGpsCity = null;
            mGpsCityText.setText("定位失败");
        }
    }

    /**
     * Finds the open city by exact name match. It returns null and shows the failure toast when
     * there is no match or no list has been loaded yet.
     */
    private City getOurCityObject(String locationCity) {

        final OpenCityData openCityData = mData.getOpenCityData();
        final OpenCityData.OpenCities openCities = openCityData.getOpenCities();

        final List<City> openCity = openCities == null ? null : openCities.openCity;

        if (openCity != null) {
            for (City city : openCity) {
                if (city.name.equals(locationCity)) {
                    return city;
                }
            }
        }
        ToastUtil.showShort("定位失败");
        return null;
    }

}
