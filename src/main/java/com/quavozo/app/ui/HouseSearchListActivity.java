/*
 * Shows a paged, filterable list of rental houses and opens a house's detail screen when a row is
 * tapped. Filter dialogs write their choices into the shared SearchOptions fields and call
 * notifyOptionsChanged, which starts a fresh HouseListLoader for page 1. That loader builds a
 * HouseListApi request from SearchOptions and the intent extras, and its callbacks flow back
 * through SearchOptions into ListContent, which updates the refresh tip, the rows and the page
 * count. District and subway lists come from two loaders that show a blocking progress dialog,
 * offer retry on network errors and keep a successful result. ListContent must exist before the
 * first load, because every callback writes into it.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Intents;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.HouseListApi;
import com.quavozo.app.api.impl.SubWayLineStationQueryApi;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.CityBusiness;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Hosts the parts of the search screen: SearchOptions holds filter and paging state, ListContent
 * renders results, SearchOptionsView wires the filter buttons, and two static loaders fetch
 * districts and subway lines. The inner classes reach each other through the activity's fields, so
 * the order in which onCreateSupport creates them matters.
 */
public class HouseSearchListActivity extends SupportActivity {
    /**
     * Global app data. Its selected city id goes into every house request, and its selected city
     * value is handed to the district and subway loaders as their city name.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private CityAreaLoader mCityAreaLoader;
    private SearchOptionsView mSearchOptionsView;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private SupportBar mSupportBar;
    private SubwayLineLoader mSubwayLineLoader;
    /**
     * When non-null, the activity is in village mode: HouseListLoader.load sends this id and uses
     * the three intent values below as fallbacks instead of sending the full filter set.
     */
    private String mVillageId;
    private String mKeyword;
    /**
     * Intent fallback for the price range in village mode, used only while the price getter yields
     * nothing, that is while the money index is still 0.
     */
    private String mVallagePrice;
    /**
     * Sent as the property type on every village-mode request; none of the filter dialogs replace
     * it.
     */
    private String mVallageHousetype;
    /**
     * Intent fallback for the room filter in village mode, used only while mQueryRoom2 from the
     * space dialog is still 0.
     */
    private String mVallageHouseRoom;

    /**
     * Reads the intent extras before any request can be built, and inflates the layout before any
     * view lookup. It creates ListContent before SearchOptions.loadFirstPage because the loader's
     * callbacks forward straight into mListContent. Both lookup loaders are built here but fetch
     * nothing until a filter button needs their data.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mVillageId = getIntent().getStringExtra("vallage_id");
        mKeyword = getIntent().getStringExtra(Intents.EXTRA_HOUSE_LIST_KEYWORD);
        mVallagePrice = getIntent().getStringExtra("vallage_price");
        mVallageHousetype = getIntent().getStringExtra("extra_house_map_search_housetype");
        mVallageHouseRoom = getIntent().getStringExtra("extra_house_map_search_hutype");

        setContentView(R.layout.search_house_list_activity);
        mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("查看房源");
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // Both lookup loaders are keyed by the selected city value, while house requests use the
        // selected city id.
        mCityAreaLoader = new CityAreaLoader(this, mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());

        // Starts page 1 with every filter at its default index 0, so the first request carries
        // only city, paging, type and either the keyword or the village values.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Single holder of filter and paging state. Index fields hold list positions from the filter
     * dialogs, where 0 always means no restriction, and the getters translate them into the string
     * ranges or ids the house request expects, returning null for index 0. It also receives the
     * loader callbacks and passes them on to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * Fixed page size. ListContent.onApiEnd compares each response against the literal 10, so
         * the two values must change together.
         */
        private final int mPageSize = 10;
        /**
         * Sent as the type parameter on every non-village request.
         */
        private final String mType = "0";
        private int mMoneyIndex;
        private int mSpaceIndex;
        /**
         * Number of pages from the last completed response; -1 means no response has arrived since
         * loadFirstPage, and it makes loadNextPage refuse.
         */
        private int mPageCount = -1;
        /**
         * One-based page currently requested or shown. It is set before each request so onApiEnd
         * can drop responses for any other page, and onApiEnd steps it back when a later page
         * fails.
         */
        private int mPageNo = 1;
        /**
         * Position of the chosen district in the area dialog list, where 0 is the prepended
         * unrestricted entry; getDistrictName returns a name only while this is above 0.
         */
        private int mCityAreaListPosition;
        private String mDistrictId;
        private String mDistrictName;
        /**
         * Position in the subway child list; 0 is the unrestricted entry and position k stands for
         * the line at index k-1 of the loaded list.
         */
        private int mSubwayLineListPosition;
        private String mSubwayLineId;
        /**
         * Index into the property type child list (0 to 3). A value of 1 also unlocks the rent
         * type, renovation, feature and subway child lists in the more dialog.
         */
        private int mPropertyType;
        /**
         * Room count index set from the more dialog; only non-village requests read it, through
         * getQueryRoom.
         */
        private int mQueryRoom;
        /**
         * Room count index set from the space dialog; only village-mode requests read it, through
         * getQueryRoom2.
         */
        private int mQueryRoom2;
        private int mFeaturesIndex;
        private int mRentTypeIndex;
        private int mRenovationIndex;

        /**
         * Returns every field the more dialog can set to index 0. Money, district and mQueryRoom2
         * are left untouched because other dialogs own them.
         */
        private void resetMoreOptions() {
            mPropertyType = 0;
            mQueryRoom = 0;
            mFeaturesIndex = 0;
            mRentTypeIndex = 0;
            mRenovationIndex = 0;
            mSubwayLineId = null;
            mSubwayLineListPosition = 0;
        }

        /**
         * True when any more-dialog field differs from its default. The more dialog uses it to
         * decide whether the unrestricted category shows its single row as checked.
         */
        private boolean hasMoreOptionsNotDefault() {
            return mPropertyType > 0 ||
                    mQueryRoom > 0 ||
                    mFeaturesIndex > 0 ||
                    mRentTypeIndex > 0 ||
                    mRenovationIndex > 0 ||
                    mSubwayLineListPosition > 0;
        }

        /**
         * Rounds totalSize up to whole pages: 25 items at 10 per page give 25/10 + 1 = 3 pages, 20
         * items give exactly 2, and 0 items give 0 pages, so no further page is offered.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Refuses a total that belongs to another page or page size than the one now
            // requested. onApiEnd catches this exception and shows its failure toast without
            // touching the list.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages and page 1 shown this is true; on page 3 it becomes false and the swipe
            // adapter is told there is nothing more to load.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resetting the count to -1 makes loadNextPage refuse until page 1 has answered, so a
         * load-more gesture cannot build on totals from the previous filter set.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * Each page load creates a new HouseListLoader. The newest loader takes over the shared
         * static tag, so only its callbacks pass isAvailable.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Advances only when the page count is known and the current page is not the last. With 3
         * pages and page 3 shown, it logs the state and tells the user that all houses are loaded.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(HouseSearchListActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A fresh loader is built every time because HouseListLoader.load throws when called twice
         * on the same instance.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, HouseSearchListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * Sends the index itself as text, so property type 2 is sent as "2"; 0 sends null.
         */
        public String getPropertyType() {
            return mPropertyType > 0 ? String.valueOf(mPropertyType) : null;
        }

        /**
         * Maps the room index to a min,max pair: 3 gives "3,3", 6 (the last list entry) gives "5,"
         * with an open upper end, 0 or less gives null, and anything above 6 throws.
         */
        public String getQueryRoom() {
            final String value;
            if (mQueryRoom <= 0) {
                value = null;
            } else if (mQueryRoom == 6) {
                value = "5,";
            } else if (mQueryRoom > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                value = mQueryRoom + "," + mQueryRoom;
            }
            return value;
        }

        /**
         * Same mapping as getQueryRoom, applied to the space dialog's index, except that 6 gives
         * "5,999" with an explicit upper bound.
         */
        public String getQueryRoom2() {
            final String value;
            if (mQueryRoom2 <= 0) {
                value = null;
            } else if (mQueryRoom2 == 6) {
                value = "5,999";
            } else if (mQueryRoom2 > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                value = mQueryRoom2 + "," + mQueryRoom2;
            }
            return value;
        }

        /**
         * Shifts the index down by one because list position 0 is the unrestricted entry: index 2
         * sends the first id of HouseUtil.getFeatureIds2(1). getRentType and getRenovation below
         * follow the same rule with their own HouseUtil tables.
         */
        public String getFeatures() {
            final String value;
            if (mFeaturesIndex <= 0) {
                value = null;
            } else {
                int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                value = String.valueOf(ids[0]);
            }
            return value;
        }

        public String getRentType() {
            final String value;
            if (mRentTypeIndex <= 0) {
                value = null;
            } else {
                int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
                value = String.valueOf(ids[0]);
            }
            return value;
        }

        public String getRenovation() {
            final String value;
            if (mRenovationIndex <= 0) {
                value = null;
            } else {
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                value = String.valueOf(ids[0]);
            }
            return value;
        }

        public String getType() {
            return mType;
        }

        /**
         * Null while the unrestricted entry or nothing is chosen, even if a name from an earlier
         * choice is still stored.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        public String getSubwayLineId() {
            return mSubwayLineListPosition <= 0 ? null : mSubwayLineId;
        }

        /**
         * Translates the money dialog position into a price range with open ends for the first and
         * last bands: position 3 sends "3000,5000" and position 5 sends "8000,". The positions
         * match the six labels of SearchOptionsMoneySelector; any other value throws.
         */
        public String getQueryPrice() {
            final String value;
            switch (mMoneyIndex) {
                case 0:
                    value = null;
                    break;
                case 1:
                    value = "0,1500";
                    break;
                case 2:
                    value = "1500,3000";
                    break;
                case 3:
                    value = "3000,5000";
                    break;
                case 4:
                    value = "5000,8000";
                    break;
                case 5:
                    value = "8000,";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
            }
            return value;
        }

        /**
         * Translates mSpaceIndex into an area range in the same way, with 0 as null and 8 as the
         * open-ended top band; indexes above 8 throw.
         */
        public String getQueryArea() {
            final String value;
            switch (mSpaceIndex) {
                case 0:
                    value = null;
                    break;
                case 1:
                    value = "0,50";
                    break;
                case 2:
                    value = "50,70";
                    break;
                case 3:
                    value = "70,90";
                    break;
                case 4:
                    value = "90,110";
                    break;
                case 5:
                    value = "110,130";
                    break;
                case 6:
                    value = "130,150";
                    break;
                case 7:
                    value = "150,200";
                    break;
                case 8:
                    value = "200,";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
            return value;
        }

        /**
         * Any filter change restarts from page 1, and the page 1 response clears the list before
         * adding rows.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * The three callbacks log, print any exception and forward unchanged to ListContent. The
         * page number they carry is the one the loader captured when it built its request, not the
         * current mPageNo.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Runs one house list request and relays its loading, progress and end events to a listener,
     * along with the page size and number the request was made for. Listener and activity are held
     * weakly. A static tag shared by all instances marks the newest loader, so an older request
     * still running reports itself unavailable once a newer one exists.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        /**
         * Overwritten by each constructor, so it always points at the newest loader's private tag.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate = new Object();
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseSearchListActivity> mActivityRef;
        /**
         * Makes each instance single-use; load throws on a second call.
         */
        private boolean mHasExecute;

        /**
         * Claiming the static tag in the constructor means that merely building a loader disables
         * all earlier ones, even before load is called.
         */
        public HouseListLoader(OnHouseListLoadListener listener, HouseSearchListActivity activity) {
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * False for any loader that is no longer the newest. Otherwise false once the activity is
         * gone or unavailable, or the listener has been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }

            HouseSearchListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Builds the request from the activity's intent values and the options' getters. The start
         * parameter is the one-based page number, not an item offset: page 3 at 10 rows sends
         * start "3" and rows "10".
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }

            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseListApi api = new HouseListApi(this);

            api.setCityId(cityId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            if (mActivityRef.get().mVillageId != null) {  // 查看小区进来的数据
                api.setVillageId(mActivityRef.get().mVillageId);
                // In village mode a price the user picked wins. When the getter yields nothing,
                // the intent's price is sent instead.
                if (EmptyUtil.isEmpty(options.getQueryPrice())) {
                    api.setQueryPrice(mActivityRef.get().mVallagePrice);
                } else {
                    api.setQueryPrice(options.getQueryPrice());
                }
                // The room filter comes from mQueryRoom2 of the space dialog, falling back to the
                // intent value; mQueryRoom from the more dialog is not consulted in this mode.
                if (EmptyUtil.isEmpty(options.getQueryRoom2())) {
                    api.setQueryRoom(mActivityRef.get().mVallageHouseRoom);
                } else {
                    api.setQueryRoom(options.getQueryRoom2());
                }
                api.setPropertyType(mActivityRef.get().mVallageHousetype);
            } else {
                // Without a village id, the keyword from the intent and every filter getter are
                // sent; getters for default indexes give null.
                api.setKeyword(mActivityRef.get().mKeyword);
                api.setQueryRoom(options.getQueryRoom());
                api.setQueryArea(options.getQueryArea());
                api.setQueryPrice(options.getQueryPrice());
                api.setDistrictName(options.getDistrictName());
                api.setPropertyType(options.getPropertyType());
                api.setType(options.getType());
                api.setFeatures(options.getFeatures());
                api.setRentType(options.getRentType());
                api.setRenovation(options.getRenovation());
                api.setSubwayLineId(options.getSubwayLineId());
            }

            // The loader itself is passed as the callback, so the overrides below receive this
            // request's events.
            api.execute(this);
        }

        /**
         * Each callback reads the listener at call time and drops the event if the listener has
         * been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Implemented by SearchOptions. Every method receives the page size and number that were
         * captured when the request was built.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from);
        }
    }

    /**
     * Owns the result list, the swipe-to-refresh layout and the sliding refresh tip in the support
     * bar. It turns loader events into tip text and list rows, turns pull-to-refresh and load-more
     * gestures into SearchOptions calls, and opens the detail screen on row taps.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private TextView mSupportBarRefreshTip;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing makes it visible and slides it in.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(HouseSearchListActivity.this, R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // The hide animation leaves the tip visible while it slides out, and only its end
            // listener sets it to GONE.
            mAnimRefreshHide = AnimationUtils.loadAnimation(HouseSearchListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps the row adapter and gets this object as its load-more
            // listener. onApiEnd and setHasMorePage update its loading and has-more state.
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The ListView is given the row adapter directly, so item clicks return House objects
            // from mAdapter.
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Row adapter holding the House items of all pages loaded since the last page 1.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {
            public ListContentAdapter() {
                super(HouseSearchListActivity.this, 0);
            }

            /**
             * Hands each row request to the swipe adapter first with the same arguments. When a
             * recycled view is given, it reuses the Holder stored under the R.id.title tag key
             * instead of looking the views up again.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                Holder holder;
                final House item = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);
                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.area = (TextView) findViewByID(convertView, R.id.area);
                    holder.fool = (TextView) findViewByID(convertView, R.id.fool);
                    holder.isModelHouse = (ImageView) findViewByID(convertView, R.id.isModelHouse);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(item.title);
                // quotedPrice is parsed and printed with no decimals, so "2499.6" shows as 2500
                // per month. A null or unparseable value throws inside the try and leaves the
                // price blank.
                try {
                    float price = Float.valueOf(item.quotedPrice);
                    String priceText = String.format("%.0f", price);
                    holder.price.setText(priceText + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }
                // The area and floor views are hidden when their HouseUtil text is empty, so rows
                // without those values leave no gap.
                if (EmptyUtil.isEmpty(HouseUtil.getArea(item))) {
                    holder.area.setVisibility(View.GONE);
                } else {
                    holder.area.setVisibility(View.VISIBLE);
                }
                if (EmptyUtil.isEmpty(HouseUtil.getTip8(item))) {
                    holder.fool.setVisibility(View.GONE);
                } else {
                    holder.fool.setVisibility(View.VISIBLE);
                }
                holder.tip1.setText(HouseUtil.getTip9(item));
                holder.area.setText(HouseUtil.getArea(item));
                holder.fool.setText(HouseUtil.getTip8(item));
                // Loads the picture into the recycled ImageView, replacing whatever that view
                // showed for an earlier row.
                ImageLoader.display(item.pictureUrl, holder.image);

                if (item.isModelPic()) {
                    holder.isModelHouse.setVisibility(View.GONE);
                } else {
                    holder.isModelHouse.setVisibility(View.GONE);
                }
                return convertView;
            }

            class Holder {
                ImageView image;
                TextView title;
                TextView price;
                TextView tip1;
                TextView area;
                TextView fool;
                ImageView isModelHouse;
            }
        }

        /**
         * Page 1 and later pages get different tip texts; the tip is then slid in if it is not
         * already showing.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Combines the two socket phases into one percentage: sending fills 0 to 50 and receiving
         * fills 50 to 100, so 60% of the request shows 30% and 60% of the response shows 80%. The
         * progress info must be a SocketApiProgressInfo reporting one of those two phases;
         * otherwise the cast fails or an error is thrown.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchOptions.setTotalSize after each completed page.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Ignores responses whose page size is not 10 or whose page is no longer current, so a
         * slow response for an earlier filter set or page cannot overwrite the list. For the
         * current page it stops both loading indicators, hides the tip and then fills the list.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SARespFrom from) {
            if (10 != pageSize || mSearchOptions.mPageNo != pageNo) {
                return;
            }
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            // The page stays null when the response or its entity is missing, and that counts as a
            // failed load.
            Page<House> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    // The total is set before the list changes. A non-numeric sum or a page
                    // mismatch throws here, and the catch shows the failure toast without clearing
                    // or adding rows.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> list = page.list;
                    final int size = list != null ? list.size() : 0;
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        // An empty page 1 means nothing matches the filters, while an empty later
                        // page only means nothing more was found.
                        if (pageNo > 1) {
                            Toast.makeText(HouseSearchListActivity.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(HouseSearchListActivity.this, "没有找到符合条件的房源,换个条件试试吧", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A failed later page steps the current page back, so the next load-more asks
                    // for the same page again: failing on page 3 leaves page 2 current, and
                    // loadNextPage then requests page 3 again.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(HouseSearchListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(HouseSearchListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the tip and asks SearchOptions for the next page; loadNextPage itself refuses when
         * no further page is known.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Does nothing while the application's mIsShowRefreshTip flag is off. Otherwise it starts
         * the slide-in only when the tip is not visible and not already running the show
         * animation, so repeated progress events do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&
                        mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Only a visible tip that is not already sliding out gets the hide animation; the
         * animation's end listener then sets it to GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh reloads from page 1 with the current filters.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * While the user drags, the tip shows the pull hint; cancelling the drag slides the tip
         * back out.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Opens the detail screen for the tapped row and passes its house id as the "house_id"
         * extra.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final House item = (House) parent.getAdapter().getItem(position);
            Intent intent = new Intent(HouseSearchListActivity.this, HouseDetailActivity.class);
            intent.putExtra("house_id", item.houseId);
            startActivity(intent);
        }
    }

    /**
     * Wires the four filter buttons of the options bar and the submit button. Each filter button
     * opens a list dialog, after a lookup load for area and more, and each choice writes into
     * mSearchOptions and triggers a fresh first-page load.
     */
    private class SearchOptionsView {
        private LinearLayout mOptionsView;
        private FrameLayout mArea;
        private FrameLayout mMoney;
        private FrameLayout mSpace;
        private FrameLayout mMore;
        private View mHouseListView;
        private View mSubmitBtn;
        private TextView mSearchHintText;
        private View mNoHouseListView;

        public SearchOptionsView() {
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);

            // The house list view starts visible and the no-house view starts hidden.
            mHouseListView = findViewByID(R.id.houseListView);
            mHouseListView.setVisibility(View.VISIBLE);
            mNoHouseListView = findViewByID(R.id.noHouseListView);
            mNoHouseListView.setVisibility(View.GONE);
            mSearchHintText = (TextView) findViewByID(R.id.searchHintText);
            // The submit button leaves the search and opens the rental demand screen.
            mSubmitBtn = findViewByID(R.id.submitBtn);
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HouseSearchListActivity.this, RentalDemandActivity.class));
                }
            });

            mArea = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionArea);
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectArea();
                }
            });

            mMoney = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionMoney);
            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });

            mSpace = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionSpace);
            mSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectSpace();
                }
            });

            mMore = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionMore);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMore();
                }
            });
        }

        /**
         * District choices need the city's area list, so the dialog is built only after
         * CityAreaLoader reports success, either from its cache at once or after its progress
         * dialog finishes. On failure or cancel nothing is shown.
         */
        private void onSelectArea() {
            mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                @Override
                public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                    if (success) {
                        FreeDialog dialog = new FreeDialog(HouseSearchListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                            @Override
                            protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);

                                final ListView list = (ListView) findViewByID(R.id.list);

                                SearchOptionsAreaSelector selector = new SearchOptionsAreaSelector(cityAreas, list);

                                selector.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                    @Override
                                    public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                        // Dismisses first, then stores id, name and list position
                                        // together. The area selector later checks that the stored
                                        // position still holds the stored id before restoring it.
                                        dismiss();
                                        mSearchOptions.mDistrictId = item.id;
                                        mSearchOptions.mDistrictName = item.name;
                                        mSearchOptions.mCityAreaListPosition = listPosition;
                                        Logx.d("onAreaSelected id:%s, name:%s", item.id, item.name);
                                        mSearchOptions.notifyOptionsChanged();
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

        /**
         * The money dialog needs no network data and opens at once; the chosen position becomes
         * mMoneyIndex and is read through getQueryPrice.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final ListView list = (ListView) findViewByID(R.id.list);

                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);

                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex) {
                            dismiss();
                            mSearchOptions.mMoneyIndex = moneyIndex;
                            Logx.d("onMoneySelected moneyIndex:%s", moneyIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Writes the chosen position into mQueryRoom2, which only village-mode requests read,
         * through getQueryRoom2.
         */
        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final ListView list = (ListView) findViewByID(R.id.list);

                    SearchOptionsSpaceSelector selector = new SearchOptionsSpaceSelector(list);

                    selector.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                        @Override
                        public void onOptionsSpaceSelected(int spaceIndex) {
                            dismiss();
                            mSearchOptions.mQueryRoom2 = spaceIndex;
                            Logx.d("onSpaceSelected spaceIndex:%s", spaceIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * The more dialog needs the subway line list, so it first goes through SubwayLineLoader. A
         * successful load with no list is turned into an empty list before the dialog is built.
         */
        private void onSelectMore() {
            mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                @Override
                public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                    if (success) {
                        final List<CityBusiness> list;
                        if (subwayLines == null) {
                            list = new ArrayList<>();
                        } else {
                            list = subwayLines;
                        }
                        onSelectMore(list, subwayLinesName);
                    }

                }
            });
        }

        /**
         * Applies one category and value pair per choice. Category 0 (which allows only value 0)
         * and any property type other than 1 clear every more option first, because the rent type,
         * renovation, feature and subway lists only offer real values while property type is 1.
         */
        private void onSelectMore(final List<CityBusiness> subwayLines, List<String> subwayLinesName) {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final ListView listParent = (ListView) findViewByID(R.id.listParent);
                    final ListView listChildren = (ListView) findViewByID(R.id.listChildren);

                    SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(subwayLinesName, listParent, listChildren);

                    selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();
                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);

                            if (parent == 0) {
                                if (child != 0) {
                                    throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                                }
                                mSearchOptions.resetMoreOptions();
                            } else if (parent == 1) {
                                if (child != 1) {
                                    mSearchOptions.resetMoreOptions();
                                }

                                mSearchOptions.mPropertyType = child;
                            } else if (parent == 2) {
                                mSearchOptions.mQueryRoom = child;
                            } else if (parent == 3) {
                                mSearchOptions.mRentTypeIndex = child;
                            } else if (parent == 4) {
                                mSearchOptions.mRenovationIndex = child;
                            } else if (parent == 5) {
                                mSearchOptions.mFeaturesIndex = child;
                            } else if (parent == 6) {
                                // Value 0 is the unrestricted entry, so value k stands for the
                                // loaded line at index k-1: for value 3 the id of the third loaded
                                // line is stored, and the position is kept for restoring the
                                // checkmark.
                                if (child == 0) {
                                    mSearchOptions.mSubwayLineId = null;
                                    mSearchOptions.mSubwayLineListPosition = 0;
                                } else {
                                    mSearchOptions.mSubwayLineId = subwayLines.get(child - 1).id + "";
                                    mSearchOptions.mSubwayLineListPosition = child;
                                }
                            } else {
                                throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                            }
                            // Every accepted choice, including a reset, reloads from page 1.
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Fills the area dialog's list with an unrestricted entry followed by the loaded districts,
     * scrolls to the last choice and reports taps with the item and its list position.
     */
    private class SearchOptionsAreaSelector {
        private ListView mList;
        private AreasAdapter mAreasAdapter;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsAreaSelectedListener mListener;

        public SearchOptionsAreaSelector(final List<CityArea> cityAreas, ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            {
                // The prepended entry has a null id, so position 0 always means no district
                // filter, and the adapter checks it whenever no district id is stored.
                CityArea index0 = new CityArea();
                index0.id = null;
                index0.name = "不限";
                mAreasAdapter.add(index0);
            }
            if (!EmptyUtil.isEmpty(cityAreas)) {
                mAreasAdapter.addAll(cityAreas);
            }
            mList.setAdapter(mAreasAdapter);

            // Restores the scroll only if the stored position still exists and still holds the
            // stored district id, so a reordered or shorter district list does not scroll to the
            // wrong row.
            final int position = mSearchOptions.mCityAreaListPosition;
            if (position > 0 &&
                    position < mAreasAdapter.getCount() &&
                    mAreasAdapter.getItem(position).id.equals(mSearchOptions.mDistrictId)) {
                mList.setSelection(position);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener must be set before the first tap; the area dialog sets it right
                    // after constructing the selector.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Checks rows by id rather than by position, with a null-safe comparison so the null-id
         * entry matches a null selection.
         */
        private class AreasAdapter extends ArrayAdapterSupport<CityArea> {
            private final String mCityAreaIdSelected;

            public AreasAdapter(String cityAreaIdSelected) {
                super(mContext, 0);
                mCityAreaIdSelected = cityAreaIdSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                final CityArea item = getItem(position);

                final boolean isCheckedPosition = Objects.equals(item.id, mCityAreaIdSelected);
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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

    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea item, int listPosition);
    }

    /**
     * Same pattern for price bands: six fixed labels whose positions 0 to 5 are exactly the
     * mMoneyIndex values that getQueryPrice accepts.
     */
    private class SearchOptionsMoneySelector {
        private ListView mList;
        private MoneyAdapter mMoneyAdapter;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsMoneySelectedListener mListener;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            mMoneyAdapter.addAll("不限",
                    "1500元以下",
                    "1500-3000元",
                    "3000-5000元",
                    "5000-8000元",
                    "8000元以上");
            mList.setAdapter(mMoneyAdapter);

            final int position = mSearchOptions.mMoneyIndex;
            if (position > 0 && position < mMoneyAdapter.getCount()) {
                mList.setSelection(position);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsMoneySelected(position);
                }
            });
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Marks the row at the position that was selected when the dialog opened; taps do not move
         * the mark before the dialog closes.
         */
        private class MoneyAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public MoneyAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                final boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex);
    }

    /**
     * Seven room labels whose positions 0 to 6 become mQueryRoom2; position 6 is the open top
     * band, sent as "5,999".
     */
    private class SearchOptionsSpaceSelector {
        private ListView mList;
        private SpaceAdapter mSpaceAdapter;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsSpaceSelectedListener mListener;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mQueryRoom2);
            mSpaceAdapter.addAll("不限",
                    "一居",
                    "二居",
                    "三居",
                    "四居",
                    "五居",
                    "五居以上");
            mList.setAdapter(mSpaceAdapter);

            final int position = mSearchOptions.mQueryRoom2;
            if (position > 0 && position < mSpaceAdapter.getCount()) {
                mList.setSelection(position);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsSpaceSelected(position);
                }
            });
        }

        public void setOnOptionsSpaceSelectedListener(OnOptionsSpaceSelectedListener listener) {
            mListener = listener;
        }

        private class SpaceAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public SpaceAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                final boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    private interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /**
     * Two-column dialog: the left list picks a filter category and the right list its value.
     * Opening it restores one category and value from mSearchOptions; tapping a category rebuilds
     * the right list, and tapping a value reports the category and value positions to the
     * listener.
     */
    private class SearchOptionsMoreSelector {
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsMoreSelectedListener mListener;
        private final List<String> mSubwayLinesName;

        public SearchOptionsMoreSelector(List<String> subwayLinesName, ListView listParent, ListView listChildren) {
            mSubwayLinesName = subwayLinesName;
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();

            // Only the first non-default option in this order is restored, so when both property
            // type and room count are set the dialog opens on property type.
            int childPositionChecked;
            if (mSearchOptions.mPropertyType > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mPropertyType;
            } else if (mSearchOptions.mQueryRoom > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mQueryRoom;
            } else if (mSearchOptions.mRentTypeIndex > 0) {
                mParentAdapter.setPositionChecked(3);
                childPositionChecked = mSearchOptions.mRentTypeIndex;
            } else if (mSearchOptions.mRenovationIndex > 0) {
                mParentAdapter.setPositionChecked(4);
                childPositionChecked = mSearchOptions.mRenovationIndex;
            } else if (mSearchOptions.mFeaturesIndex > 0) {
                mParentAdapter.setPositionChecked(5);
                childPositionChecked = mSearchOptions.mFeaturesIndex;
            } else if (mSearchOptions.mSubwayLineListPosition > 0) {
                mParentAdapter.setPositionChecked(6);
                childPositionChecked = mSearchOptions.mSubwayLineListPosition;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }

            mListParent.setAdapter(mParentAdapter);

            // The saved value index becomes the checked row of the restored category; room index 3
            // checks the fourth row of category 2.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);

                    // -1 checks no row. The unrestricted category shows its row as checked only
                    // when no more option is set, so an active filter is not displayed as cleared.
                    int positionChecked = -1;
                    if (position == 0) {
                        if (!mSearchOptions.hasMoreOptionsNotDefault()) {
                            positionChecked = 0;
                        }
                    } else if (position == 1) {
                        positionChecked = mSearchOptions.mPropertyType;
                    } else if (position == 2) {
                        positionChecked = mSearchOptions.mQueryRoom;
                    } else if (position == 3) {
                        positionChecked = mSearchOptions.mRentTypeIndex;
                    } else if (position == 4) {
                        positionChecked = mSearchOptions.mRenovationIndex;
                    } else if (position == 5) {
                        positionChecked = mSearchOptions.mFeaturesIndex;
                    } else if (position == 6) {
                        positionChecked = mSearchOptions.mSubwayLineListPosition;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(positionChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reports whichever category is highlighted in the left list at tap time, not
                    // the one restored when the dialog opened.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Seven categories whose positions 0 to 6 match the branches of the more-dialog handler
         * and of ChildrenAdapter.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                addAll(
                        "不限",
                        "房屋类型",
                        "户型",
                        "出租方式",
                        "装修",
                        "特色",
                        "地铁");
            }

            /**
             * Redraws only on a real change.
             */
            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            public int getPositionChecked() {
                return mPositionChecked;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                final boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        /**
         * Rows for one category. Category 1 lists property types 0 to 3 and category 2 lists room
         * counts 0 to 6 matching getQueryRoom; categories 3 to 6 list more than the unrestricted
         * row only if property type is 1 when the adapter is built.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
                if (parentPosition == 0) {
                    addAll("不限");
                } else if (parentPosition == 1) {
                    addAll(
                            "不限",
                            "住宅",
                            "公寓",
                            "别墅");
                } else if (parentPosition == 2) {
                    addAll(
                            "不限",
                            "一居",
                            "二居",
                            "三居",
                            "四居",
                            "五居",
                            "五居以上");
                } else if (parentPosition == 3) {
                    addAll("不限");
                    if (mSearchOptions.mPropertyType == 1) {
                        addAll(HouseUtil.getAllRentType2());
                    }
                } else if (parentPosition == 4) {
                    addAll("不限");
                    if (mSearchOptions.mPropertyType == 1) {
                        addAll(HouseUtil.getAllRenovation2());
                    }
                } else if (parentPosition == 5) {
                    addAll("不限");
                    if (mSearchOptions.mPropertyType == 1) {
                        addAll(HouseUtil.getAllFeatures2());
                    }
                } else if (parentPosition == 6) {
                    addAll("不限");
                    if (mSearchOptions.mPropertyType == 1) {
                        addAll(mSubwayLinesName);
                    }
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parentPosition);
                }
            }

            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                final boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }
    }

    private interface OnOptionsMoreSelectedListener {
        void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Fetches the selected city's districts behind a modal progress dialog and hands the list to a
     * listener. A successful result is kept and returned at once on later calls. A network error
     * keeps the dialog open with a retry button, while cancel or any other outcome ends the load
     * and notifies the listener.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private final String mCityName;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private OnCityAreaLoadListener mPreLoadListener;
        private List<CityArea> mCityAreas;
        private WeakReference<SupportActivity> mActivityRef;

        /**
         * Holds the activity weakly, so a pending load does not keep it alive.
         */
        public CityAreaLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mCityName = cityName;
        }

        /**
         * Only one load may be pending; a second call before it ends throws. The flags are set
         * under the lock, but the dialog is created outside it.
         */
        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    listener.onCityAreaLoad(mCityAreas, true);
                    return;
                }

                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Takes and clears the dialog and listener under the lock, so isAvailable turns false and
         * a new load may start, then dismisses and notifies outside the lock. Calling it while no
         * load is running throws.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            final Dialog dialog;
            final OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mCityAreas = cityAreas;

                dialog = mDialog;

                listener = mPreLoadListener;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            // Dismissed only if still showing; after a cancel the dialog has already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The listener gets the stored list, so after a cancel it receives null with success
            // false.
            listener.onCityAreaLoad(mCityAreas, success);
        }

        /**
         * The request starts in the dialog's onCreate, after the text and retry views exist,
         * because the callbacks write into them through weak references. The dialog cannot be
         * dismissed by back or outside taps, only by its cancel button, which ends the load as a
         * failure.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

        /**
         * Hides retry while a request runs; onShowEnd shows it again only for a network error.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Requires a live activity and a load dialog that is still set, which stops being true
         * once notifyLoadEnd has cleared it.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the load open so the user can retry. Any other end finishes the
         * load, with success meaning no exception, so a reply without a list still counts as
         * success and leaves a null list.
         */
        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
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
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SARespFrom from) {
            // The text view is reached through a weak reference; if it is gone, the event is only
            // logged.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Keeps the previous text while the reported percent is 0 or below.
         */
        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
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

    /**
     * Same load, cache and retry flow as CityAreaLoader, for the city's subway lines, and it also
     * keeps a list of the line names for the more dialog.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private final String mCityName;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private OnSubwayLineLoadListener mPreLoadListener;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private WeakReference<SupportActivity> mActivityRef;

        public SubwayLineLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mCityName = cityName;
        }

        /**
         * Same single-pending-load rule as CityAreaLoader.loadCityArea: a second call before the
         * first ends throws.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                }

                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Builds the names in the same order as the lines, so name k and line k describe the same
         * line; the more dialog relies on this when it maps a value position back to a line. A
         * null line list leaves the previous names unchanged.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            final Dialog dialog;
            final OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;

                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<>(subwayLines.size());
                    for (CityBusiness line : subwayLines) {
                        mSubwayLinesName.add(line.name);
                    }
                }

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

            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }

        /**
         * Same dialog layout as the district loader, with its title text replaced, and the request
         * started from onCreate.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("加载地铁线路信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadSubwayLines();
                        }
                    });
                    startLoadSubwayLines();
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

        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Same outcome rules as CityAreaLoader.onShowEnd, reading the line list from the query
         * result.
         */
        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                List<CityBusiness> subwayLines = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery result2 = entity.result;
                        if (result2 != null) {
                            subwayLines = result2.list;
                        }
                    }
                }
                notifyLoadEnd(subwayLines, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }
    }
}
