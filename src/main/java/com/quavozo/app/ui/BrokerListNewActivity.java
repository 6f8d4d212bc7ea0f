/*
 * Shows a paged, pull-to-refresh list of brokers for one house type in the city of a passed-in
 * House. The list can be filtered by district, business area and a village, shop or office id.
 * Intent data seeds a SearchOptions object. Every refresh, page turn or filter change builds a new
 * BrokerListLoader that calls BrokerListApi, and its callbacks return to SearchOptions, which
 * fills BrokerListAdapter and switches the LoadingLayout state. The district and business pickers
 * use two CityAreaLoader instances; each fetches areas via CityAreaApi behind a modal dialog and
 * reuses its last successful list until reset. The order in onCreateSupport matters: intent data
 * is read before initTitle and initOperate use mHouseType and mHouse, and initOperate creates
 * mSearchOptions before refresh uses it.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerListApi;
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class BrokerListNewActivity extends SupportActivity {

    /**
     * Pairs the KeywordsSelectorActivity launch in initTitle with the check in onActivityResult;
     * both must use this value or the picked keyword is ignored.
     */
    private static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1000;
    /**
     * Extra keys shared by open, open4Detail and getIntentData. Both sides must use the same constant,
     * or the value silently falls back to its default.
     */
    private static final String HOUSETYPE = "housetype";
    private static final String VILLAGEID = "villageid";
    private static final String BUSSINESSID = "bussinessid";
    private static final String HOUSEID = "houseid";
    private static final String IS_DETAIL = "is_detail";
    private TextView mVillage_tv;
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private BrokerListAdapter mAdapter;
    /**
     * Shared MainData instance whose temp memory store passes the House and the picked
     * SearchAutoCompleteInfo through intents without putting them in extras.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private int mHouseType;// 区分当前的类型
    private String mVillageId;
    private String mBusinessId;
    private String mHouseId;// 房源ID
    private boolean mIsDetail;
    private House mHouse;
    /**
     * Loads the district list for the city; its result is reused for every later tap once a load
     * has succeeded.
     */
    private CityAreaLoader mCityAreaLoader;
    /**
     * Loads the business areas of the chosen district; it is reset whenever the district changes,
     * because its cached list belongs to the old district.
     */
    private CityAreaLoader mBusinessLoader;
    private SearchOptions mSearchOptions;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_search_broker);
        getIntentData();
        initTitle();

        initOperate();
        initContent();
        // Requires mSearchOptions from initOperate, and mAdapter and mLoadingLayout from
        // initContent; calling it earlier fails on null fields.
        refresh();
    }

    /**
     * Copies launch parameters into fields and normalizes them, so later code never sees null ids
     * or a zero house type.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVillageId = intent.getStringExtra(VILLAGEID); // 根据小区ID搜索经纪人
            mBusinessId = intent.getStringExtra(BUSSINESSID); // 根据商圈ID搜索经纪人
            mHouseId = intent.getStringExtra(HOUSEID);// 查询经纪人时传递房源ID
            mIsDetail = intent.getBooleanExtra(IS_DETAIL, false);
            mHouseType = getIntent().getIntExtra(HOUSETYPE, 1);
            // The House is taken from the shared temp store by the key "house" that open and
            // open4Detail used. initOperate and BrokerListLoader read its cityName and cityId, so
            // a launch without it cannot work.
            mHouse = (House) mData.getTmpMemoryData().removeIntentObject(intent, "house");
        }
        // Null ids become empty strings because they go straight into SearchOptions and the API
        // request; open never sets them, so they end up empty on that path.
        if (mVillageId == null) {
            mVillageId = "";
        }
        if (mBusinessId == null) {
            mBusinessId = "";
        }
        // The extra already defaults to 1 when it is absent; this only catches a caller that
        // explicitly passes 0, for example open(activity, 0, ...), which then searches as type 1.
        if (mHouseType == 0) {
            mHouseType = 1; // 默认为二手房
        }
    }

    private void initContent() {
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo("没有找到对应的网络经纪人");
        // The retry button of the failed or empty state restarts from page 1 with the current
        // filters.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                refresh();
            }
        });

        mRefreshLayout = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);
        mAdapter = new BrokerListAdapter(getContext());
        mSwipeAdapter = new SwipeAdapter<>();
        // mSwipeAdapter wraps mAdapter only for load-more handling, while the ListView shows
        // mAdapter directly. BrokerListAdapter.getView forwards every row to getViewSwipe so the
        // wrapper still sees each position.
        mSwipeAdapter.setAdapter(mAdapter);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold BrokerDetail items. The detail screen receives the same house id, type
                // and House this screen was opened with, so it can relate the broker to that
                // listing.
                BrokerDetail brokerDetail = (BrokerDetail) parent.getAdapter().getItem(position);

                BrokerDetailActivity.open(getContext(), brokerDetail.userId,mHouseId,mHouseType,mHouse);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    /**
     * Always restarts at page 1 with whatever filters SearchOptions currently holds;
     * pull-to-refresh and the retry button both land here.
     */
    private void refresh() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * Binds one broker into a reused row. The name line is formatted from realName and age. Sex 1
     * shows the boy icon, and any other value shows the girl icon.
     */
    private void updateHolder(BrokerDetail item, SelectBrokerActivity.ViewHolder holder) {
        ImageLoader.display(item.pictureUrl, holder.userLogo, BitmapUtil.ScaleType.CROP, new HeadViewDisplayer<>(this,
                R.drawable.iv_square_head_portrait));

        holder.name_tv.setText(getString(R.string.broker_name, item.realName, item.age));
        holder.workTime_tv.setText(getString(R.string.work_time, item.workTime));
        holder.rating.setRating(item.avgScore);
        holder.sex.setImageResource(item.sex == 1 ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
    }

    private void initOperate() {
        final TextView areaText = findViewByID(R.id.optionAreaText);
        final TextView businessText = findViewByID(R.id.optionBusinessText);
        // Seeds the filters from the intent: the village id becomes the query id and no district
        // is chosen. Both loaders use the city of mHouse.
        mSearchOptions = new SearchOptions();
        mSearchOptions.mHouseType = mHouseType;
        mSearchOptions.mBussinessId = mBusinessId;
        mSearchOptions.mQueryId = mVillageId;
        mSearchOptions.mDistrictId = "";
        mCityAreaLoader = new CityAreaLoader(getContext(), mHouse.cityName);
        mBusinessLoader = new CityAreaLoader(getContext(), mHouse.cityName);
        findViewByID(R.id.optionArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadCityArea throws if a load is already running. Its progress dialog is set not
                // cancelable and not closed by outside touch, and it is dismissed before the
                // listener runs.
                mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                    @Override
                    public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                        // A failed or cancelled load reports success false, so no picker opens and
                        // the filters stay as they were.
                        if (success) {
                            FreeDialog dialog = new FreeDialog(BrokerListNewActivity.this,
                                    R.layout.house_list_dialog_search_option_area_like) {
                                @Override
                                protected void onCreate(Bundle savedInstanceState) {
                                    super.onCreate(savedInstanceState);
                                    ListView list = findViewByID(R.id.list);

                                    // true makes the selector highlight mDistrictId and restore
                                    // mCityAreaListPosition.
                                    SearchOptionsAreaSelector like = new SearchOptionsAreaSelector(cityAreas, list, true);
                                    like.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                        @Override
                                        public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                            // Picking a district clears the business choice and
                                            // marks the business loader stale, since its list
                                            // depends on the district. notifyOptionsChanged(false)
                                            // then clears the village query and reloads page 1.
                                            // For example, picking a district with id "12" sends
                                            // districtId "12", businessId "" and queryId "".
                                            dismiss();
                                            mBusinessLoader.resetLoad();
                                            mSearchOptions.mDistrictId = item.id;
                                            mSearchOptions.mDistrictName = item.name;
                                            areaText.setText(item.name);
                                            mSearchOptions.mCityAreaListPosition = listPosition;
                                            mSearchOptions.mBussinessId ="";
                                            mSearchOptions.mBussinessName ="";
                                            mSearchOptions.mBussinessListPosition = 0;
                                            businessText.setText("商圈");
                                            Logx.d("onAreaSelected id:%s, name:%s", item.id, item.name);
                                            mSearchOptions.notifyOptionsChanged(false);
                                        }
                                    });
                                }
                            };
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    }
                });
            }
        });
        findViewByID(R.id.optionBusiness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Business areas only make sense inside a district, so both the district id and
                // its name must be non-empty; otherwise a toast asks the user to pick a district
                // first.
                if (!EmptyUtil.isEmpty(mSearchOptions.mDistrictId) && !EmptyUtil.isEmpty(mSearchOptions.mDistrictName)) {
                    // The name is set on every tap so the request is filtered by the current
                    // district. Because the district handler calls resetLoad, a cached business
                    // list is reused only while the district stays the same.
                    mBusinessLoader.setAreaName(mSearchOptions.mDistrictName);
                    mBusinessLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                        @Override
                        public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                            if (success) {
                                FreeDialog dialog = new FreeDialog(BrokerListNewActivity.this,
                                        R.layout.house_list_dialog_search_option_area_like) {
                                    @Override
                                    protected void onCreate(Bundle savedInstanceState) {
                                        super.onCreate(savedInstanceState);
                                        ListView list = findViewByID(R.id.list);

                                        SearchOptionsAreaSelector like = new SearchOptionsAreaSelector(cityAreas, list, false);
                                        like.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                            @Override
                                            public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                                dismiss();
                                                // Only the business filter and the village query
                                                // change here; the district stays, so the request
                                                // narrows within it.
                                                mSearchOptions.mBussinessId = item.id;
                                                mSearchOptions.mBussinessName = item.name;
                                                businessText.setText(item.name);
                                                mSearchOptions.mBussinessListPosition = listPosition;
                                                Logx.d("onBusinessSelected id:%s, name:%s", item.id, item.name);
                                                mSearchOptions.notifyOptionsChanged(false);
                                            }
                                        });
                                    }
                                };
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort("请先选择商圈对应的区域");
                }
            }
        });
    }

    /**
     * Maps the house type to the keyword selector type and sets the matching hint: 4 becomes 1
     * (store), 5 becomes 2 (office), 3 stays 3 (villa), and 1 or 2 become 0 (village). Any other
     * value keeps 0 and leaves the hint text as it was.
     */
    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        mVillage_tv = (TextView) supportBar.findViewByID(R.id.searchEdit);
        int type = 0;
        switch (mHouseType) {
            case 4:
                type = 1;
                mVillage_tv.setText(R.string.search_by_store);
                break;
            case 5:
                type = 2;
                mVillage_tv.setText(R.string.search_by_office);
                break;
            case 3:
                type = 3;
                mVillage_tv.setText(R.string.search_by_villa);
                break;
            case 2:
            case 1:
                type = 0;
                mVillage_tv.setText(R.string.search_by_village);
                break;
        }
        // The anonymous listener below can only capture a final local, so the switch result is
        // copied here.
        final int finalType = type;
        mVillage_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeywordsSelectorActivity.open(BrokerListNewActivity.this, finalType, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the keyword selector launched with REQUEST_CODE is
        // handled; a cancel keeps all filters.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The picked item is read from the temp store under "plot_info", not from the intent
            // extras.
            SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) mData.getTmpMemoryData().removeIntentObject(data,
                    "plot_info");
            if (info != null) {
                // The id field to use depends on the house type: types 1 to 3 search by village, 4
                // by shop and 5 by office building. Other types keep the old query and name but
                // still reset the district and reload.
                switch (mHouseType) {

                    case 1:
                    case 2:
                    case 3:
                        mSearchOptions.mQueryId = info.villageId;
                        mSearchOptions.mVillageName = info.villageName;
                        break;
                    case 4:
                        mSearchOptions.mQueryId = info.shopId;
                        mSearchOptions.mVillageName = info.shopName;
                        break;
                    case 5:
                        mSearchOptions.mQueryId = info.officeBuidingId;
                        mSearchOptions.mVillageName = info.officeBuidingName;
                        break;
                }
                mVillage_tv.setText(mSearchOptions.mVillageName);
                // true clears district and business, so a keyword search is never combined with an
                // old area filter.
                mSearchOptions.notifyOptionsChanged(true);
            }
        }
    }

    // houseType 1:二手房；2:新房；3:别墅；4:商铺；5:写字楼
    public static void open(Activity activity, int type, String houseId, House house) {
        // Starts a search with no village or business preset; getIntentData turns those missing
        // extras into empty strings.
        Intent intent = new Intent(activity, BrokerListNewActivity.class);
        MainData data = (MainData) MainData.getInstance();
        data.getTmpMemoryData().putIntentObject(intent, "house", house);
        intent.putExtra(HOUSETYPE, type);
        intent.putExtra(HOUSEID, houseId);
        activity.startActivity(intent);
    }

    public static void open4Detail(Activity activity, String villageId, String houseId, String bussinessId,
                                   int houseType, House house) {
        // 经纪人搜索页的houseType与其他不太一样，对二手房、新房houseType都是1
        int type = houseType;
        if (houseType == 2) {
            type = 1; // 新房houseType设为二手房
        }
        Intent intent = new Intent(activity, BrokerListNewActivity.class);
        // Well-known Android behavior: if an instance of this activity is already in the task, the
        // activities above it are finished, so repeated opens from a detail screen do not stack
        // copies.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainData data = (MainData) MainData.getInstance();
        data.getTmpMemoryData().putIntentObject(intent, "house", house);
        intent.putExtra(HOUSEID, houseId);
        intent.putExtra(VILLAGEID, villageId);
        intent.putExtra(BUSSINESSID, bussinessId);
        intent.putExtra(IS_DETAIL, true);
        intent.putExtra(HOUSETYPE, type);
        activity.startActivity(intent);
    }

    /**
     * One-shot request object for a single page. Each load creates a new instance, and a newer
     * instance makes all older ones report unavailable, so a late reply for an old page or old
     * filters is not delivered as current.
     */
    private static class BrokerListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerDetail>> implements Available {

        // 只有最近一次创建的加载器才有效
        private static Object mLoadTag;
        /**
         * Set by load; a second call throws, which forces a new loader, and a new guard tag, for
         * every request.
         */
        private boolean mHasExecute;
        private MainData mData = (MainData) MainData.getInstance();
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Identity token of this instance; isAvailable compares it with the static tag written by
         * the most recent constructor.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnBrokerListLoadListener> mListenerRef;
        /**
         * Both the listener and the activity are held weakly. A WeakReference does not keep its
         * referent alive, so a pending request does not hold on to a closed screen.
         */
        private WeakReference<BrokerListNewActivity> mActivityRef;
        private House mHouse;

        public BrokerListLoader(OnBrokerListLoadListener listener, BrokerListNewActivity activity, House house) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
            mHouse = house;
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            BrokerListNewActivity activity = mActivityRef.get();
            // Also unavailable once the activity is gone, no longer available itself, or the
            // listener has been collected.
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Sends the page request with the city from the House and the district, business and query
         * ids from the options. The house type is sent as a decimal string, for example 1 becomes
         * "1".
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("BrokerListLoader 已经执行过");
            }
            mHasExecute = true;
            // Stored so every callback can report which page the reply belongs to; SearchOptions
            // uses pageNo 1 to decide between replacing and appending rows.
            mPageSize = pageSize;
            mPageNo = pageNo;
            BrokerListApi api = new BrokerListApi(this);
            api.setCityId(mHouse.cityId);
            api.setDistrictId(options.mDistrictId);
            api.setBusinessId(options.mBussinessId);
            api.setQueryId(options.mQueryId);
            api.setPropertyType("" + options.mHouseType);
            api.setPage(mPageNo);
            api.setPageSize(mPageSize);
            api.setDetailMatch(1);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BrokerDetail>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BrokerDetail>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerDetail>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        public interface OnBrokerListLoadListener {
            void onBrokerListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result, Exception exception,
                                         SocketApiResponse.SARespFrom from);

            void onBrokerListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result, Exception exception,
                                             SocketApiResponse.SARespFrom from);

            void onBrokerListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result, ProgressInfo progressInfo,
                                              Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Holds the current filter values, the list positions that restore the picker selection, and
     * the paging state. It also receives the loader callbacks and applies them to the adapter and
     * the loading layout.
     */
    private class SearchOptions implements BrokerListLoader.OnBrokerListLoadListener {

        /**
         * Page size sent with every request and compared with the reply size to decide hasMore.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private String mBussinessId;
        private String mQueryId;
        private String mDistrictId;
        private String mDistrictName;// 选择区域，代表选择的某个地理区域
        private String mBussinessName;// 选择子区域，如果还有则是代表商圈
        private String mVillageName;
        private int mHouseType;
        private int mBussinessListPosition;
        private int mCityAreaListPosition;
        /**
         * False until a reply sets it, so a load-more before any page has arrived shows the
         * all-loaded toast.
         */
        private boolean hasMore;

        /**
         * The full loading state is shown only when there are no rows yet; on a refresh with
         * existing rows, the old rows stay visible until the reply arrives.
         */
        private synchronized void loadFirstPage() {
            loadPage(1);
            if (mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * For example, after page 2 returned 10 rows, this requests page 3; after a short page it
         * only shows a toast. mPageNo advances before the reply arrives.
         */
        private synchronized void loadNextPage() {
            if (hasMore) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(BrokerListNewActivity.this, "已加载完所有网络经纪人", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            BrokerListLoader load = new BrokerListLoader(this, BrokerListNewActivity.this, mHouse);
            load.load(mPageSize, mPageNo, this);
        }

        /**
         * Position 0 is the catch-all first row of the district picker, so it yields null instead
         * of a name.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * isVillage says which side was just picked. A village keyword clears district and
         * business, and a district or business choice clears the village query, so the two kinds
         * of filter never combine.
         */
        private void notifyOptionsChanged(boolean isVillage) {
            clear(isVillage);
            loadFirstPage();
        }

        private void clear(boolean isVillage) {
            if(isVillage){ // 重置区域和商圈
                mSearchOptions.mDistrictId = "";
                mSearchOptions.mDistrictName = "";
                mSearchOptions.mCityAreaListPosition = 0;
                mSearchOptions.mBussinessId ="";
                mSearchOptions.mBussinessName ="";
                mSearchOptions.mBussinessListPosition = 0;
            }else{ // 重置小区
                mSearchOptions.mQueryId = "";
                mSearchOptions.mVillageName = "";
                // Resets the title hint to the village text.
                mVillage_tv.setText(R.string.search_by_village);
            }

        }

        @Override
        public void onBrokerListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result,
                                                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onBrokerListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result,
                                                 ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

        }

        /**
         * Stops both refresh indicators and first assumes success. The status is then changed to
         * empty for an empty first page, or to failed for a non-ok result. An ok reply without an
         * entity or result returns early and leaves the rows unchanged.
         */
        @Override
        public void onBrokerListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerDetail>> result,
                                            Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            if (exception != null) {
                exception.printStackTrace();
            }

            boolean ok = result != null && result.isOk();
            if (ok) {
                ApiResponse.Entity<Page<BrokerDetail>> entity = result.getEntity();
                if (entity == null || entity.result == null) {
                    return;
                }
                Page<BrokerDetail> resInfo = entity.result;
                // An empty or missing list on page 1 clears the rows and shows the empty message.
                // On a later page it falls through and appends nothing.
                if (EmptyUtil.isEmpty(resInfo.list) && pageNo == 1) {
                    mAdapter.clear();
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                } else {
                    if (pageNo == 1) {
                        mAdapter.clear();
                    }
                    // For example, 10 of 10 rows means another page may exist; 7 rows means the
                    // end was reached. An exactly full last page causes one more request that
                    // comes back empty and sets hasMore to false.
                    hasMore = resInfo.list.size() == pageSize;
                    mAdapter.addAll(resInfo.list);
                }
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    /**
     * Inner class because each row needs the activity's mSwipeAdapter and updateHolder. Rows are
     * reused through the ViewHolder stored as the view tag.
     */
    public class BrokerListAdapter extends ArrayAdapterSupport<BrokerDetail> {

        private Context mContext;

        public BrokerListAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position goes through the swipe wrapper before binding, even when the row is
            // reused.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            BrokerDetail item = getItem(position);
            SelectBrokerActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_netmanager_item, null);
                holder = SelectBrokerActivity.ViewHolder.getHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectBrokerActivity.ViewHolder) convertView.getTag();
            }
            updateHolder(item, holder);
            return convertView;
        }
    }

    /**
     * Pull-to-refresh reloads from page 1; the drag callbacks are not needed here.
     */
    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
        }
    }

    /**
     * Receives the swipe wrapper's load-more event and advances one page only while hasMore is
     * true.
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }
    }

    /**
     * Reports the picked area and its position in the dialog list, where position 0 is the
     * catch-all row.
     */
    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea item, int listPosition);
    }

    /**
     * Fills a picker dialog's list with a catch-all row followed by the loaded areas, highlights
     * the current choice, and reports taps to the listener. The isArea flag selects whether the
     * district or the business fields of mSearchOptions are read.
     */
    private class SearchOptionsAreaSelector {
        private LayoutInflater mInflater;
        private ListView mList;
        private AreasAdapter mAreasAdapter;
        private OnOptionsAreaSelectedListener mListener;
        private Context mContext;

        public SearchOptionsAreaSelector(List<CityArea> cityAreas, ListView list, boolean isArea) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            if (isArea) {
                mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            } else {
                mAreasAdapter = new AreasAdapter(mSearchOptions.mBussinessId);
            }

            // The catch-all row has a null id, so picking it stores a null id in the filters;
            // every real area is shifted down by one position.
            CityArea noEntity = new CityArea();
            noEntity.id = null;
            noEntity.name = "不限";
            mAreasAdapter.add(noEntity);
            if (!EmptyUtil.isEmpty(cityAreas)) {
                mAreasAdapter.addAll(cityAreas);
            }

            mList.setAdapter(mAreasAdapter);

            int position = 0;
            if (isArea) {
                position = mSearchOptions.mCityAreaListPosition;
            } else {
                position = mSearchOptions.mBussinessListPosition;
            }
            // The stored position is trusted only if it is still inside the list and the row there
            // still has the selected id. This matters because the business list may have been
            // reloaded for another district.
            if (position > 0 && position < mAreasAdapter.getCount()) {// 去除上一次重复点击不是“不限”的位置
                if (isArea) {
                    if (mAreasAdapter.getItem(position).id.equals(mSearchOptions.mDistrictId)) {
                        mList.setSelection(position);
                    }
                } else {
                    if (mAreasAdapter.getItem(position).id.equals(mSearchOptions.mBussinessId)) {
                        mList.setSelection(position);
                    }
                }
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The reported position counts the catch-all row. For example, the third
                    // loaded area is reported as 3 and later restores selection at index 3.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        private class AreasAdapter extends ArrayAdapterSupport<CityArea> {
            /**
             * Fixed when the dialog opens; rows are checked by id, not by position, so the
             * highlight follows the area even if the order changes.
             */
            private final String mCityAreaIdSelected;

            public AreasAdapter(String cityAreaIdSelected) {
                super(mContext, 0);
                mCityAreaIdSelected = cityAreaIdSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
                    // The holder is stored under a keyed tag, so the lookup below must use the
                    // same key R.id.text.
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = ((Holder) convertView.getTag(R.id.text));
                }
                CityArea item = getItem(position);
                // When no area has been chosen yet, the selected id is an empty string.
                boolean isCheckedPosition = Objects.equals(item.id, mCityAreaIdSelected);
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(item.name);
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    //-------------------------------------------------CityAreaLoader----------------------------------------------------------

    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {

        /**
         * City used by every area request. The loader flow is: loadCityArea either answers at once
         * from a successful cache or records the listener and opens a modal dialog. The dialog's
         * onCreate starts the request. A network error keeps the dialog open with a retry button,
         * while any other end or a cancel goes through notifyLoadEnd, which clears the dialog
         * state and then calls the listener once.
         */
        private final String mCityName;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<SupportActivity> mActivityRef;
        /**
         * The listener of the load in progress; it is cleared in notifyLoadEnd so it is called
         * only once.
         */
        private OnCityAreaLoadListener mPreLoadListener;
        private List<CityArea> mCityAreas;
        /**
         * True between loadCityArea and notifyLoadEnd; guards against overlapping loads.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mAreaName;

        public void setAreaName(String areaName) {
            mAreaName = areaName;
        }

        /**
         * Only drops the success flag, so the next loadCityArea makes a new request instead of
         * reusing mCityAreas.
         */
        public void resetLoad() {
            mIsLoadSuccess = false;
        }

        public CityAreaLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mCityName = cityName;
        }

        /**
         * The flags are checked and set under the lock, but the request starts outside it. A
         * second call while a load runs throws IllegalAccessError instead of queueing.
         */
        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onCityAreaLoad(mCityAreas, true);//成功才会取缓存的数据
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must only end a running load; a second end throws. The state is copied and cleared under
         * the lock, and the dialog and listener calls run outside it.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            Dialog dialog;
            OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                // The list is stored even on failure, but loadCityArea reuses it only when
                // mIsLoadSuccess is true.
                mCityAreas = cityAreas;
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onCityAreaLoad(mCityAreas, success);
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // The dialog views exist only after onCreate, so they are published here,
                    // before startLoadCityArea needs the retry button.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setCancelable(false) only blocks the back key; an explicit cancel
                            // still fires the cancel listener below, which ends the load with
                            // success false.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the open dialog and the same pending listener; it only
                            // sends a new request.
                            startLoadCityArea();
                        }
                    });

                    startLoadCityArea();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadCityArea() {
            // The retry button is hidden while a request runs and shown again only after a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.setDname(mAreaName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // mDialog is non-null only while a load is in progress, so replies that arrive after
            // notifyLoadEnd count as unavailable.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error does not end the load: mIsLoading stays true and the dialog waits
            // for retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                List<CityArea> cityAreas = null;
                if (result != null) {
                    ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                    if (entity != null) {
                        PageList<CityArea> pageLike = entity.result;
                        if (pageLike != null) {
                            cityAreas = pageLike.list;
                        }
                    }
                }
                // Success depends only on the exception, so a reply without a list still counts as
                // success and that list is cached.
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percent is shown only once it is above zero; until then the plain loading
                // text stays.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }
    }
}
