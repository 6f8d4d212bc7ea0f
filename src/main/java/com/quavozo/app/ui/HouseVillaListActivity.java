/*
 * Shows a paged, filterable list of house listings for the selected city and lets the user narrow
 * it through option dialogs. SearchOptions holds the filter indexes and the paging state, turns
 * them into request strings, and starts a new one-shot HouseListLoader for each page. The loader's
 * callbacks come back through SearchOptions into ListContent, which updates the progress tip, the
 * loading layout and the list adapter. SearchOptionsView opens one dialog per filter, writes the
 * chosen index back into SearchOptions and reloads from page one. Area and subway choices first
 * need lists from the server; CityAreaLoader and SubwayLineLoader fetch these once behind a
 * blocking dialog with cancel and retry, and cache a successful result.
 */
package com.quavozo.app.ui;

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
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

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

public class HouseVillaListActivity extends SupportActivity {

    /**
     * Shared app data. The selected city name and id are read from it each time a request is
     * built, not copied once at creation.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;
    /**
     * Filter and paging state. Its load methods read mListContent and forward every callback to
     * it, so it can only load once ListContent exists.
     */
    private SearchOptions mSearchOptions;
    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;
    private ListContent mListContent;
    private SearchOptionsView mSearchOptionsView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_list_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry on the loading layout goes through onRefresh, which also shows the tip and reloads
        // page one. mListContent is assigned later in this method, but the listener only reads it
        // when a retry actually fires.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        final String city = mData.getCitySelected();
        // No request can be built without a selected city, so creation fails at once with
        // IllegalArgumentException; both a null and an empty name trigger it.
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }
        mSupportBar.getTitle().setText("查看房源");

        // Despite its id, this view opens RentalDemandActivity; the -1 argument is passed on as
        // is.
        findViewByID(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentalDemandActivity.open(getContext(),-1);
            }
        });

        // Order matters here: ListContent must exist before loadFirstPage runs, because
        // loadFirstPage checks mListContent.mAdapter and every house-list callback is forwarded to
        // mListContent.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // Both loaders keep the selected city name from this moment and cache a successful result
        // for the life of this activity, so a city chosen later is not picked up by them.
        mCityAreaLoader = new CityAreaLoader(getContext(), mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(getContext(), mData.getCitySelected());

        // The first request. The adapter is still empty here, so loadFirstPage also puts the
        // loading layout into its loading state.
        mSearchOptions.loadFirstPage();
    }



    /**
     * One request for one page. It copies the filter values into a HouseListApi, runs it with
     * itself as the UI callback, and passes each phase to the listener together with the page size
     * and page number it asked for. Only the most recently built instance can report itself
     * available. The listener and the activity are held through weak references, so a pending
     * request does not keep the screen alive.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>>
            implements Available {
        /**
         * Receives the three phases of a page request. pageSize and pageNo are the values given to
         * load, so a receiver can tell which page a response belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                            ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<Page<House>> apiResponse, ProgressInfo progressInfo, Exception e,
                                             SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);
        }

        private MainData mData = (MainData) MainData.getInstance();
        /**
         * Enforces the one-shot rule: a second call to load throws.
         */
        private boolean mHasExecute;
        /**
         * Both stay -1 until load stores the real values. The callbacks read them, so callbacks
         * that arrive before load would report -1.
         */
        private int mPageSize = -1, mPageNo = -1;
        /**
         * The static mLoadTag always points at the token of the newest loader across all
         * instances, while mLoadTagPrivate is this instance's own token.
         */
        private final Object mLoadTagPrivate;
        private static Object mLoadTag;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseVillaListActivity> mActivityRef;

        public HouseListLoader(OnHouseListLoadListener listener, HouseVillaListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Building a loader makes every older loader stale, because their private tokens no
            // longer match the shared tag.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(
                    listener);
            mActivityRef = new WeakReference<HouseVillaListActivity>(
                    activity);
        }

        /**
         * Example: page 1 is requested, then a filter change builds a second loader. The first
         * loader now fails the tag check while the second passes. Beyond being the newest, this
         * loader also needs the activity to exist and report itself available, and needs the
         * listener not to have been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            HouseVillaListActivity activity = mActivityRef.get();
            if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                return true;
            }
            return false;
        }

        /**
         * Single use: SearchOptions.loadData builds a new loader for every page and calls this
         * once.
         */
        public void load(int pageSize, int pageNo,String cityId,SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseListApi api = new HouseListApi(this);

            // The city id is resolved from the selected city name in the open-city data at the
            // moment of the request.
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            // start carries the 1-based page number and rows carries the page size. For example,
            // page 2 with size 10 sends start "2" and rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            // Most getters return null when their filter is unset. getQueryFloor can return an
            // empty string, and getType always returns "0"; see each getter for the exact strings.
            api.setQueryArea(options.getQueryArea());
            api.setQueryRoom(options.getQueryRoom());
            api.setQueryPrice(options.getQueryPrice());
            api.setDistrictName(options.getDistrictName());
            api.setPropertyType(options.getPropertyType());
            api.setType(options.getType());
            api.setFeatures(options.getFeatures());
            api.setRentType(options.getRentType());
            api.setRenovation(options.getRenovation());
            api.setSubwayLineId(options.getSubwayLineId());
            api.setAllFloar(options.getQueryFloor());
            // The loader is passed as the callback, so its isAvailable answers whether this
            // request is still the current one.
            api.execute(this);
        }

        /**
         * Each phase looks up the listener through the weak reference. If the listener has been
         * collected, the phase is dropped without notice; the same holds for progress and end.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, e, from);
            }
        }
    }

    /**
     * Stores each filter as a list index, with 0 meaning no limit, plus the paging state. It
     * converts those indexes into the comma-separated range strings that the house list request
     * takes. It is also the loader listener: it logs each phase, prints any exception and passes
     * the phase on to ListContent unchanged. Its load methods synchronize on this instance.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * Starts at 2, which getPropertyType sends as "3" and which also enables the floor filter
         * in getQueryFloor. Nothing in this activity assigns it afterwards.
         */
        private int mPropertyType = 2;
        /**
         * Position in the nine-row space dialog; 0 is the no-limit row.
         */
        private int mSpaceIndex;
        /**
         * 0 means no limit, 1 to 5 mean that many rooms, and 6 means more than five. Set from the
         * room column of the More dialog.
         */
        private int mQueryRoom;
        private int mRentTypeIndex;
        private int mRenovationIndex;
        private int mFeaturesIndex; // 特色
        private int mMoneyIndex;
        /**
         * Only used to tick the current row in the area dialog; the request sends mDistrictName
         * instead.
         */
        private String mDistrictId;
        private String mDistrictName;
        private int mCityAreaListPosition; // 区域(商圈)
        private String mSubwayLineId;
        private int mSubwayLineListPosition; // 地铁
        private int mFloorIndex;  //楼层
        /**
         * Stays -1 until a page-one response reports a total. loadNextPage refuses to advance
         * while this is not positive.
         */
        private int mPageCount = -1; // 总页数
        private final int mPageSize = 10;
        /**
         * The page being requested or last loaded, counting from 1. onApiEnd moves it back by one
         * when a later page fails.
         */
        private int mPageNo = 1;
        private final String mType = "0";

        private SearchOptions() {
        }

        /**
         * Clears the More-dialog filters (rooms, features, rent type, renovation, subway) together
         * with floor and price. Area, space, district and property type keep their values.
         */
        private void resetMoreOptions() {
            mQueryRoom = 0;
            mFeaturesIndex = 0;
            mRentTypeIndex = 0;
            mRenovationIndex = 0;
            mFloorIndex = 0;
            mMoneyIndex = 0;
            mSubwayLineId = null;
            mSubwayLineListPosition = 0;
        }

        /**
         * Looks at property type first, then at the More filters in order; the first one above
         * zero makes the result true. Floor, price and space are not checked. The More dialog uses
         * the result to decide whether to tick its single no-limit row.
         */
        private boolean hasMoreOptionsNotDefault() {
            boolean flag = false;
            if (mPropertyType > 0) {
                flag = true;
            } else if (mQueryRoom > 0) {
                flag = true;
            } else if (mFeaturesIndex > 0) {
                flag = true;
            } else if (mRentTypeIndex > 0) {
                flag = true;
            } else if (mRenovationIndex > 0) {
                flag = true;
            } else if (mSubwayLineListPosition > 0) {
                flag = true;
            }
            return flag;
        }

        /**
         * Derives the page count from the reported total and tells the swipe adapter whether
         * another page can be offered. The page arguments must equal the current request, or it
         * throws IllegalArgumentException.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:"
                        + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo
                        + ", pageSize:" + pageSize);
            }
            // Ceiling division. A total of 25 with pages of 10 gives 2 full pages plus 1, so 3
            // pages; a total of 20 gives exactly 2; a total of 0 gives 0.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // Example: with 3 pages, page 1 enables load-more, and page 3 disables it.
            boolean hasMore = (mPageCount > mPageNo);
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Reset so that loadNextPage cannot run until the page-one response has reported a new
            // total.
            mPageCount = -1;
            loadPage(1);
            // When rows are already shown, as on pull-to-refresh or a filter change, they stay
            // visible and only the tip shows progress. The full loading state appears only on an
            // empty list.
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // The page number is stored before the request is sent, so onApiEnd can match the
            // response against it.
            mPageNo = pageNo;
            loadData();
        }

        /**
         * 加载下一页
         */
        private synchronized void loadNextPage() {
            // Needs a known positive page count and a page still ahead. With a count of 3 and page
            // 2 it loads page 3. With a count of 3 and page 3, or with a count of -1 before any
            // total, it only logs and shows a toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(HouseVillaListActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        private synchronized void loadData() {
            // A new loader for each request. Building it also marks any earlier loader as stale
            // through the shared tag.
            HouseListLoader loader = new HouseListLoader(this,HouseVillaListActivity.this);
            loader.load(mPageSize, mPageNo,mData.getCitySelectedId(), this);
        }

        public String getPropertyType() {
            // Sends the stored type plus one, so the initial 2 goes out as "3". The result would
            // only be null if the stored value were -1 or lower.
            int type = mPropertyType + 1;
            return type > 0 ? String.valueOf(type) : null;
        }

        public String getQueryRoom() {
            String req;
            // Builds the room filter as a "min,max" range. Index 3 becomes "3,3", index 6 (the
            // "more than five" row) becomes "5,99", and anything above 6 throws.
            if (mQueryRoom <= 0) {
                req = null;
            } else {
                if (mQueryRoom == 6) {
                    req = "5,99";
                } else if (mQueryRoom > 6) {
                    throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
                } else {
                    req = mQueryRoom + "," + mQueryRoom;
                }
            }
            return req;
        }

        public String getFeatures() {
            String req;
            if (mFeaturesIndex <= 0) {
                req = null;
            } else {
                // Index 0 is the no-limit row, so the index is shifted down by one into
                // HouseUtil's table, and the first id of that entry is sent. For example, feature
                // index 2 reads entry 1.
                int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                req = String.valueOf(ids[0]);
            }
            return req;
        }

        public String getRentType() {
            String req;
            if (mRentTypeIndex <= 0) {
                req = null;
            } else {
                // Uses the same shift by one as getFeatures, here into the rent-type table.
                int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
                req = String.valueOf(ids[0]);
            }
            return req;
        }

        public String getRenovation() {
            String req;
            if (mRenovationIndex <= 0) {
                req = null;
            } else {
                // Uses the same shift by one, here into the renovation table that also supplies
                // the labels of the More dialog.
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                req = String.valueOf(ids[0]);
            }
            return req;
        }

        public String getType() {
            return mType;
        }

        public String getDistrictName() {
            // Position 0 in the area dialog is the added no-limit row, so a name is sent only for
            // a real district.
            if(mCityAreaListPosition <= 0){
                return null;
            }else{
                return mDistrictName;
            }

        }

        public String getSubwayLineId() {
            // Row 0 in the subway column is no-limit, so an id is sent only for a real line.
            if(mSubwayLineListPosition <= 0){
                return null;
            }else{
                return mSubwayLineId;
            }
        }

        public String getQueryFloor() {
            String floor = null;

            // The floor filter only applies when the property type is 2. There, index 0 sends null
            // and indexes 1 to 3 send "1" to "3". Any other property type sends an empty string
            // rather than null.
            if(mPropertyType == 2) {
                switch (mFloorIndex) {
                    case 0:
                        floor = null;
                        break;
                    case 1:
                        floor = "1";
                        break;
                    case 2:
                        floor = "2";
                        break;
                    case 3:
                        floor = "3";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query floor index "
                                + mFloorIndex);
                }
            } else {
                floor = "";
            }
            return floor;
        }

        public String getQueryPrice() {
            String price = null;
            // The price bands depend on the selected city, and the two names checked here get the
            // higher bands. Each index matches a label in SearchOptionsMoneySelector, which makes
            // the same city check, so the two lists line up only while both keep six entries in
            // the same order.
            String cityName = mData.getCitySelected();
            if("北京".equals(cityName) || "上海".equals(cityName)){
                switch (mMoneyIndex) {
                    case 0:
                        break;
                    case 1:
                        // For example, index 2 in this branch sends "5000,12000". The top band
                        // uses a large upper bound rather than an open end.
                        price = "0,5000";
                        break;
                    case 2:
                        price = "5000,12000";
                        break;
                    case 3:
                        price = "12000,20000";
                        break;
                    case 4:
                        price = "20000,30000";
                        break;
                    case 5:
                        price = "30000,1000000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index "
                                + mMoneyIndex);
                }
            } else {
                switch (mMoneyIndex) {
                    case 0:
                        break;
                    case 1:
                        price = "0,5000";
                        break;
                    case 2:
                        price = "5000,8000";
                        break;
                    case 3:
                        price = "8000,12000";
                        break;
                    case 4:
                        price = "12000,18000";
                        break;
                    case 5:
                        // The top band in this branch is open-ended, with nothing after the comma.
                        price = "18000,";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index "
                                + mMoneyIndex);
                }
            }

            return price;
        }

        public String getQueryArea() {
            String area;
            // Index 0 sends nothing. Indexes 1 to 8 follow the labels of
            // SearchOptionsSpaceSelector in order: index 3 ("70-90平米") sends "70,90", and index 8
            // sends the open-ended "200,".
            switch (mSpaceIndex) {
                case 0:
                    area = null;
                    break;
                case 1:
                    area = "0,50";
                    break;
                case 2:
                    area = "50,70";
                    break;
                case 3:
                    area = "70,90";
                    break;
                case 4:
                    area = "90,110";
                    break;
                case 5:
                    area = "110,130";
                    break;
                case 6:
                    area = "130,150";
                    break;
                case 7:
                    area = "150,200";
                    break;
                case 8:
                    area = "200,";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query area space index "
                            + mSpaceIndex);
            }
            return area;
        }

        /**
         * Any filter change restarts from page one with the new values.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo,
                    from);
            // The exception is only printed here and is passed on unchanged; ListContent decides
            // what the user sees.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, apiResponse, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<Page<House>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo,
                    from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, apiResponse, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, apiResponse, e, from);
        }
    }

    /**
     * Owns the list, its swipe-refresh container and the tip bar above them. It turns loader
     * phases into tip text, a loading-layout status and adapter changes. It starts new loads on
     * pull-to-refresh and when the swipe wrapper asks for more rows.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, ListView.OnItemClickListener {
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // The show animation slides the tip in. Its listener does nothing, because
            // ensureRefreshTipShowing makes the view visible before starting it.
            mAnimRefreshShow = AnimationUtils.loadAnimation(HouseVillaListActivity.this,
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(HouseVillaListActivity.this,
                    R.anim.slide_to_up_self100);
            // Only the end of the hide animation changes state: it sets the tip to GONE, so
            // ensureRefreshTipHiding only has to start the animation.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The swipe wrapper holds mAdapter and reports load-more through onLoadMore. The
            // ListView itself gets mAdapter directly, and the row adapter reaches the wrapper
            // through getViewSwipe.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo,
                                 ApiResponse<Page<House>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // Pages above 1 get the "loading more" wording; page 1 gets the plain loading wording.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<Page<House>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo socketProgressInfo = (SocketApiProgressInfo) progressInfo;

            // Request progress and response progress each run from 0 to 100 and are squeezed into
            // the two halves of one figure. For example, 40% of the request shows as 20%, and 40%
            // of the response shows as 70%. Any other source throws.
            int progress = socketProgressInfo.getProgressPercentInt();

            if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + socketProgressInfo.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> apiResponse,
                             Exception e, SocketApiResponse.SARespFrom from) {
            // The loading layout only concerns page one. It is set to success whenever the call
            // ended without an exception, and to failure only when no rows are shown. This runs
            // before the stale check below, so an outdated page-one response also updates it.
            if (pageNo == 1) {
                if (e == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }

            // Responses whose page size or page number no longer match SearchOptions are ignored
            // from here on. An example is a page-2 reply that arrives after a filter change has
            // reset to page 1.
            if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
                return;
            }

            mSupportBarRefreshTip.setText("加载结束");
            // Stops both the pull-to-refresh spinner and the load-more indicator, whichever of
            // them started this request.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            Page<House> page = null;
            // A missing response or entity leaves page null, which leads to the failure branch
            // below.
            if (apiResponse != null && apiResponse.getEntity() != null) {
                page = apiResponse.getEntity().result;
            }

            try {
                if (page != null) {
                    // page.sum is the total as text. A non-numeric value throws
                    // NumberFormatException, which the catch below shows as a load failure. The
                    // stale check above has already matched the page, so setTotalSize's own
                    // consistency check holds.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                    // Page one replaces the rows; later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    // A null list counts as empty, so the user gets a "nothing found" toast rather
                    // than an exception.
                    List<House> houses = page.list;
                    int childCount = houses != null ? houses.size() : 0;
                    if (childCount > 0) {
                        mAdapter.addAll(houses);
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(HouseVillaListActivity.this, "没有找到更多房源",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(HouseVillaListActivity.this, "没有找到房源",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Moves the page number back so the next loadNextPage asks for the failed page
                    // again. For example, if page 3 fails, mPageNo becomes 2 and the next
                    // load-more requests page 3.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(HouseVillaListActivity.this, "房源加载失败", Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(HouseVillaListActivity.this, "房源加载失败", Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * Load-more from the swipe wrapper. The tip is shown first, and loadNextPage may still
         * refuse and only show a toast.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) getApplication();
            // The tip only appears when the application flag allows it; hiding has no such check.
            if (!app.mIsShowRefreshTip) {
                return;
            }

            // Skips the restart when the tip is already visible or the show animation is already
            // attached, so repeated progress callbacks do not replay the slide.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Acts only while the tip is visible and not already hiding. The view becomes GONE
            // when the hide animation ends.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh and the loading layout's retry both land here, and both reload page one
         * with the current filters.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Called while the user drags. diff and max are not used; only the tip text is set.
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

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row item is taken from the list's own adapter, and its house id is passed to the
            // detail screen under "house_id".
            House house = (House) parent.getAdapter().getItem(position);
            Intent intent = new Intent(HouseVillaListActivity.this, HouseDetailActivity.class);
            intent.putExtra("house_id", house.houseId);
            startActivity(intent);
        }

        /**
         * Row adapter holding the loaded houses. onApiEnd clears it for page one and appends to it
         * for later pages.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {
            public ListContentAdapter() {
                super(HouseVillaListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Lets the swipe wrapper see each requested position before the row is built; the
                // value it returns is not used here.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                House item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.house_list_activity_item, parent, false);

                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.isVip = (ImageView) findViewByID(convertView, R.id.isVip);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.area = (TextView) findViewByID(convertView, R.id.area);
                    holder.fool = (TextView) findViewByID(convertView, R.id.fool);
                    holder.isModelHouse = (ImageView) findViewByID(convertView, R.id.isModelHouse);

                    // The holder is stored under a keyed tag (the title id) and read back with the
                    // same key, which leaves the plain tag of the row free.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                if(item.isVIP()){
                    holder.isVip.setVisibility(View.VISIBLE);
                }else{
                    holder.isVip.setVisibility(View.GONE);
                }

                holder.title.setText(TextViewUtil.toDBC(item.title));

                float quotedPrice = 0.0f;
                try {
                    // quotedPrice is text. A null or non-numeric value ends up in the catch and
                    // leaves the price blank. "%.0f" rounds, so "3499.6" shows as "3500元/月".
                    quotedPrice = Float.valueOf(item.quotedPrice);
                    String s = String.format("%.0f", quotedPrice);
                    holder.price.setText(s + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }

                holder.tip1.setText(HouseUtil.getTip9(item));

                holder.area.setText(HouseUtil.getArea(item));

                holder.fool.setText(HouseUtil.getTip8(item));

                // The area text and the floor tip are hidden when empty, so a missing value leaves
                // no blank row in the item.
                if(EmptyUtil.isEmpty(HouseUtil.getArea(item))){
                    holder.area.setVisibility(View.GONE);
                }else{
                    holder.area.setVisibility(View.VISIBLE);
                }

                if(EmptyUtil.isEmpty(HouseUtil.getTip8(item))){
                    holder.fool.setVisibility(View.GONE);
                }else{
                    holder.fool.setVisibility(View.VISIBLE);
                }

                // The picture is loaded by URL into the row's image view. Rows are recycled, so
                // the same view is passed again for other items.
                ImageLoader.display(item.pictureUrl, holder.image);

                if(item.isModelPic()){
                    holder.isModelHouse.setVisibility(View.GONE);
                }else{
                    holder.isModelHouse.setVisibility(View.GONE);
                }
                return convertView;
            }

            class Holder {
                ImageView image;
                TextView title;
                ImageView isVip;
                TextView price;
                TextView tip1;
                TextView area;
                TextView fool;
                ImageView isModelHouse;
            }
        }
    }

    /**
     * Connects the five option buttons to their dialogs. Each dialog builds its selector in
     * onCreate, once its layout exists. A selection dismisses the dialog, writes the chosen index
     * into mSearchOptions and triggers a reload from page one. Every dialog here can also be
     * closed by touching outside it, which leaves the filters unchanged.
     */
    private class SearchOptionsView {
        private LinearLayout mOptionsView;
        private FrameLayout mArea;
        private FrameLayout mMoney;
        private FrameLayout mSpace;
        private FrameLayout mFloor;
        private FrameLayout mMore;

        public SearchOptionsView() {
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);
            mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectArea();
                }
            });
            mMoney = (FrameLayout) findViewByID(mOptionsView, R.id.optionMoney);
            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });
            mSpace = (FrameLayout) findViewByID(mOptionsView, R.id.optionSpace);
            mSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectSpace();
                }
            });
            mFloor = (FrameLayout) findViewByID(mOptionsView, R.id.optionFloor);
            mFloor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectFloor();
                }
            });
            mMore = (FrameLayout) findViewByID(mOptionsView, R.id.optionMore);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMore();
                }
            });
        }

        private void onSelectArea() {
            // Area choices need the district list first. The loader either answers at once from
            // its cache or shows its own loading dialog; a failed or cancelled load opens no
            // dialog.
            mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                @Override
                public void onCityAreaLoad(List<CityArea> cityAreas, boolean success) {
                    if (success) {
                        FreeDialog dialog = new FreeDialog(HouseVillaListActivity.this,
                                R.layout.house_list_dialog_search_option_area_like) {
                            @Override
                            protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                ListView list = (ListView) findViewByID(R.id.list);
                                // cityAreas can be null even on success; the selector then shows
                                // only the no-limit row.
                                SearchOptionsAreaSelector s = new SearchOptionsAreaSelector(cityAreas, list);
                                s.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                    @Override
                                    public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                        dismiss();
                                        // The id, name and list position are kept together. The
                                        // position decides whether the name is sent, and the id
                                        // decides which row is ticked the next time the dialog
                                        // opens.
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

        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(HouseVillaListActivity.this,
                    R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector s = new SearchOptionsMoneySelector(list);
                    s.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex) {
                            dismiss();
                            // The list position is stored directly as the price index;
                            // getQueryPrice switches over the same six positions.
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

        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(HouseVillaListActivity.this,
                    R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsSpaceSelector s = new SearchOptionsSpaceSelector(list);
                    s.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                        @Override
                        public void onOptionsSpaceSelected(int spaceIndex) {
                            dismiss();
                            // The list position becomes the space index directly; getQueryArea
                            // switches over the same nine positions, 0 to 8.
                            mSearchOptions.mSpaceIndex = spaceIndex;
                            Logx.d("onSpaceSelected spaceIndex:%s", spaceIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void onSelectFloor() {
            FreeDialog dialog = new FreeDialog(HouseVillaListActivity.this,
                    R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsFloorSelector s = new SearchOptionsFloorSelector(list);
                    s.setOnOptionsFloorSelectedListener(new OnOptionsFloorSelectedListener() {
                        @Override
                        public void onOptionsFloorSelected(int floorIndex) {
                            dismiss();
                            // The four positions, 0 to 3, become the floor index directly,
                            // matching the cases in getQueryFloor.
                            mSearchOptions.mFloorIndex = floorIndex;
                            Logx.d("onSpaceSelected floorIndex:%s", floorIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void onSelectMore() {
            // The More dialog needs the subway lines first, with the same answer-from-cache or
            // load-behind-a-dialog behaviour as the area loader.
            mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                @Override
                public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                    if (success) {
                        List<CityBusiness> ss = subwayLines;
                        // A successful load can carry a null list. It is replaced by an empty one
                        // so that the later subwayLines.get call never runs on null.
                        if (ss == null) {
                            ss = new ArrayList<CityBusiness>();
                        }
                        onSelectMore(ss, subwayLinesName);
                    }
                }
            });
        }

        /**
         * A two-column dialog: the left column picks a category and the right column picks its
         * value.
         */
        private void onSelectMore(final List<CityBusiness> subwayLines, List<String> subwayLinesName) {
            FreeDialog dialog = new FreeDialog(HouseVillaListActivity.this,
                    R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                    SearchOptionsMoreSelector s = new SearchOptionsMoreSelector(subwayLinesName, listParent,
                            listChildren);
                    s.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();
                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                            // parent is the category row (0 不限, 1 户型, 2 装修, 3 特色, 4 地铁) and child
                            // is the row in the right column. Category 0 has a single row, so only
                            // child 0 is valid there.
                            if (parent == 0) {
                                if (child == 0) {
                                    mSearchOptions.resetMoreOptions();
                                } else {
                                    throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                                }
                            } else if (parent == 1) {
                                // Room rows map straight to mQueryRoom; row 6 ("五居以上") becomes the
                                // "5,99" range.
                                mSearchOptions.mQueryRoom = child;
                            } else if (parent == 2) {
                                mSearchOptions.mRenovationIndex = child;
                            } else if (parent == 3) {
                                mSearchOptions.mFeaturesIndex = child;
                            } else if (parent == 4) {
                                if (child == 0) {
                                    mSearchOptions.mSubwayLineId = null;
                                    mSearchOptions.mSubwayLineListPosition = 0;
                                } else {
                                    // Row 0 is no-limit, so row n maps to line n - 1; row 2, for
                                    // example, takes the second line's id, converted to a string.
                                    mSearchOptions.mSubwayLineId = subwayLines.get(child - 1).id + "";
                                    mSearchOptions.mSubwayLineListPosition = child;
                                }
                            } else {
                                throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                            }
                            // Choosing a value in one category leaves the others as they were;
                            // only category 0 clears them.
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
     * Reports the chosen area and its row, where row 0 is the added no-limit entry.
     */
    private static interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea item, int listPosition);
    }

    /**
     * Fills the area dialog with a no-limit row followed by the loaded districts, ticks the
     * current district and reports clicks to the listener.
     */
    private class SearchOptionsAreaSelector {
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsAreaSelectedListener mListener;
        private AreasAdapter mAreasAdapter;

        public SearchOptionsAreaSelector(List<CityArea> areaList, ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The ticked row is decided by id. With no district chosen the stored id is null, and
            // so is the id of the no-limit row, so that row is ticked.
            mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            CityArea area = new CityArea();
            area.id = null;
            area.name = "不限";
            mAreasAdapter.add(area);
            if (!EmptyUtil.isEmpty(areaList)) {
                mAreasAdapter.addAll(areaList);
            }
            mList.setAdapter(mAreasAdapter);
            int position = mSearchOptions.mCityAreaListPosition;
            // Scrolls to the saved row only if that row still exists and still holds the same
            // district id, which covers a list that has changed length or order.
            if (position > 0 && position < mAreasAdapter.getCount()) {
                CityArea item = mAreasAdapter.getItem(position);
                if (item.id.equals(mSearchOptions.mDistrictId)) {
                    mList.setSelection(position);
                }
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mListener must be set before the first click; each dialog sets it right
                    // after building the selector.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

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
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                CityArea item = getItem(position);
                // Objects.equals treats two nulls as equal, which is what ticks the no-limit row.
                boolean isCheckedPosition = Objects.equals(item.id, mCityAreaIdSelected);
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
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

    /**
     * Reports the category row and the value row chosen in the More dialog.
     */
    private static interface OnOptionsMoreSelectedListener {
        void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Two linked lists: ParentAdapter for the categories, and a ChildrenAdapter rebuilt for
     * whichever category is checked.
     */
    private class SearchOptionsMoreSelector {
        private ListView mListParent;
        private ListView mListChildren;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsMoreSelectedListener mListener;
        private final List<String> mSubwayLinesName;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;

        public SearchOptionsMoreSelector(List<String> subwayLinesName,
                                         ListView listParent, ListView listChildren) {
            mSubwayLinesName = subwayLinesName;
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();

            int childPositionChecked;
            // The dialog opens on the first category holding a non-default value, in the order
            // rooms, renovation, features, subway. For example, with renovation 2 and features 1
            // set, it opens on 装修 with row 2 ticked.
            if (mSearchOptions.mQueryRoom > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mQueryRoom;
            } else if (mSearchOptions.mRenovationIndex > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mRenovationIndex;
            } else if (mSearchOptions.mFeaturesIndex > 0) {
                mParentAdapter.setPositionChecked(3);
                childPositionChecked = mSearchOptions.mFeaturesIndex;
            } else if (mSearchOptions.mSubwayLineListPosition > 0) {
                mParentAdapter.setPositionChecked(4);
                childPositionChecked = mSearchOptions.mSubwayLineListPosition;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }

            mListParent.setAdapter(mParentAdapter);

            // The value list is built for the checked category, so the ticked row matches the
            // stored index.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching categories builds a new value list rather than filtering the old
                    // one.
                    mParentAdapter.setPositionChecked(position);

                    mChildrenAdapter = new ChildrenAdapter(position);

                    int checkedPosition = -1;
                    // Category 0 ticks its single row only when hasMoreOptionsNotDefault is false;
                    // otherwise -1 leaves every row unticked.
                    if (position == 0) {
                        if (!mSearchOptions.hasMoreOptionsNotDefault()) {
                            checkedPosition = 0;
                        }
                    } else if (position == 1) {
                        checkedPosition = mSearchOptions.mQueryRoom;
                    } else if (position == 2) {
                        checkedPosition = mSearchOptions.mRenovationIndex;
                    } else if (position == 3) {
                        checkedPosition = mSearchOptions.mFeaturesIndex;
                    } else if (position == 4) {
                        checkedPosition = mSearchOptions.mSubwayLineListPosition;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }

                    mChildrenAdapter.setPositionChecked(checkedPosition);

                    mListChildren.setSelection(checkedPosition);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ticks the row, then reports category and row; the caller then dismisses the
                    // dialog.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<String> {
            /**
             * -1 means no category is highlighted until setPositionChecked is called.
             */
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                // The row order here gives the category numbers that onOptionsMoreSelected and the
                // constructor rely on.
                addAll("不限", "户型", "装修", "特色", "地铁");
            }

            /**
             * Only a real change triggers a redraw of the list.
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
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_parent_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position));

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
                // Every category starts with a no-limit row at 0, so stored indexes are 1-based
                // for real values. The room list has seven rows, 0 to 6.
                if (parentPosition == 0) { // "不限"
                    addAll("不限");
                } else if (parentPosition == 1) { // 户型
                    addAll("不限", "一居", "二居", "三居", "四居", "五居", "五居以上");
                } else if (parentPosition == 2) { // 装修
                    addAll("不限");
                    // Renovation row n is sent through getRenovationIds2(n - 1) and feature row n
                    // through getFeatureIds2(n - 1), so these label lists and those id tables are
                    // indexed in the same order.
                    addAll(HouseUtil.getAllRenovation2());
                } else if (parentPosition == 3) { // 特色
                    addAll("不限");
                    addAll(HouseUtil.getAllFeatures2());
                } else if (parentPosition == 4) { // 地铁
                    addAll("不限");
                    // The names are in the same order as the lines list, which the More handler
                    // reads at row minus one.
                    addAll(mSubwayLinesName);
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
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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

    /**
     * Reports the chosen row, which becomes the price index as is.
     */
    private static interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex);
    }

    /**
     * Reports the chosen row, which becomes the floor index as is.
     */
    private static interface OnOptionsFloorSelectedListener {
        void onOptionsFloorSelected(int floorIndex);
    }

    /**
     * Reports the chosen row, which becomes the space index as is.
     */
    private static interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /**
     * A single-column floor dialog with four rows, whose positions are the floor index.
     */
    private class SearchOptionsFloorSelector {
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsFloorSelectedListener mListener;
        private FloorAdapter mFloorAdapter;

        public SearchOptionsFloorSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The ticked row is fixed when the adapter is built. A click reports the position and
            // the caller closes the dialog, so the tick is never updated in place.
            mFloorAdapter = new FloorAdapter(mSearchOptions.mFloorIndex);

            mFloorAdapter.addAll("不限", "共一层", "共二层", "共三层");

            mList.setAdapter(mFloorAdapter);
            int position = mSearchOptions.mFloorIndex;
            // Row 0 needs no scroll, and a saved index out of range is ignored.
            if (position > 0 && position < mFloorAdapter.getCount()) {
                mList.setSelection(position);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsFloorSelected(position);
                }

            });
        }

        public void setOnOptionsFloorSelectedListener(OnOptionsFloorSelectedListener listener) {
            mListener = listener;
        }

        private class FloorAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public FloorAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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

    private class SearchOptionsMoneySelector {
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsMoneySelectedListener mListener;
        private MoneyAdapter mMoneyAdapter;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The ticked row comes from the stored price index and is fixed for the life of this
            // dialog.
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);

            //北京、上海的价格区间
            String cityName = mData.getCitySelected();
            // Both branches have six labels, which line up with cases 0 to 5 of getQueryPrice for
            // the same city check.
            if("北京".equals(cityName) || "上海".equals(cityName)){
                mMoneyAdapter.addAll("不限", "5000元以下", "5000-12000元", "12000-20000元", "20000-30000元","30000元以上");
            } else {
                mMoneyAdapter.addAll("不限", "5000元以下", "5000-8000元", "8000-12000元", "12000-18000元", "18000元以上");
            }
            mList.setAdapter(mMoneyAdapter);
            int position = mSearchOptions.mMoneyIndex;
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
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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

    private class SearchOptionsSpaceSelector {
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsSpaceSelectedListener mListener;
        private SpaceAdapter mSpaceAdapter;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The ticked row comes from the stored space index and is fixed for the life of this
            // dialog.
            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mSpaceIndex);

            // Nine labels, lining up with cases 0 to 8 of getQueryArea.
            mSpaceAdapter.addAll("不限", "50平米以下", "50-70平米", "70-90平米", "90-110平米", "110-130平米",
                    "130-150平米", "150-200平米", "200平米以上");

            mList.setAdapter(mSpaceAdapter);
            int position = mSearchOptions.mSpaceIndex;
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
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil
                            .setBackgroundWidthPadding(
                                    holder.root,
                                    R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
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

    /**
     * Fetches the city's subway lines at most once per successful load, behind a modal dialog. A
     * caller first moves it from idle to loading, which holds the listener and shows the dialog;
     * the end of the request moves it to loaded or failed. A success is cached and answered at
     * once afterwards, while a failure lets the next call try again. Network errors keep the
     * dialog open with a retry button; any other outcome, or the cancel button, ends the load and
     * calls the listener once.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery>
            implements Available {
        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }

        /**
         * The city name, not its id, is what the subway query is sent.
         */
        private final String mCityName;
        /**
         * Set while a dialog and its request are active; a second loadSubwayLines call in that
         * window throws.
         */
        private boolean mIsLoading;
        /**
         * Once true, later calls receive the cached lists without a request, even when the cached
         * line list is null.
         */
        private boolean mIsLoadSuccess;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        /**
         * The listener waiting for the current load; notifyLoadEnd clears it.
         */
        private OnSubwayLineLoadListener mPreLoadListener;
        private FreeDialog mDialog;
        /**
         * Weak references to the dialog's text and retry views. They are filled when the dialog is
         * created and cleared when the load ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<SupportActivity> mActivityRef;

        public SubwayLineLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                // Callers must wait for one load to end before asking again.
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                }
                // The state is set under the lock, but the dialog is built outside it.
                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            FreeDialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                // Each load ends exactly once; a second end, such as a cancel that arrives after a
                // result, throws.
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;

                // Names are rebuilt from the lines that arrived. A null list gives an empty name
                // list.
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    for (CityBusiness l : subwayLines) {
                        mSubwayLinesName.add(l.name);
                    }
                } else {
                    mSubwayLinesName = new ArrayList<String>();
                }

                // The dialog and listener are copied and the fields cleared under the lock, while
                // dismissing and calling back happen outside it. Clearing mDialog also makes
                // isAvailable false from here on.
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

            // The listener gets the lists stored on this instance, the same ones that later calls
            // receive from the cache.
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }

        private void load() {
            // The dialog cannot be closed with back or an outside touch. Only its cancel button
            // ends it, through cancel and the cancel listener below.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    // The ok button works as retry. It is hidden while a request runs and shown
                    // again after a network error.
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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

                    // The first request starts only once the dialog's views exist, because
                    // startLoadSubwayLines hides the retry button through the weak reference
                    // filled just above.
                    startLoadSubwayLines();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling ends the load as a failure with no lines, so the next
                    // loadSubwayLines call tries again.
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadSubwayLines() {
            // Each attempt uses a new API object with this loader as its callback. The retry
            // button is hidden first so it cannot start a second request meanwhile.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Callbacks count only while the activity is available and a load dialog exists; once
         * notifyLoadEnd has cleared the dialog, this returns false.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activty = mActivityRef.get();
            return activty != null && activty.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> apiResponse, Exception e,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> apiResponse,
                                      ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = progressInfo.getProgressPercentInt();
                // Zero percent is not shown, so the text stays at "正在加载..." until some progress
                // arrives.
                if (progress > 0) {
                    textView.setText("正在加载..." + progress + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> apiResponse, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            // A network error leaves the load open: the dialog stays up and offers retry, and the
            // listener is not called yet.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // Any other outcome ends the load. Success means no exception was raised, and the
                // list is still null when the response, entity or result is missing.
                List<CityBusiness> subwayLines = null;
                if (apiResponse != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = apiResponse.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery result = entity.result;
                        if (result != null) {
                            subwayLines = result.list;
                        }
                    }
                }

                notifyLoadEnd(subwayLines, e == null);
            }
        }
    }

    /**
     * Does the same job as the subway loader for the city's district list: one modal load at a
     * time, a cached success, a failure that lets the next call retry, and a retry button for
     * network errors. It hands back the district list as received, with no derived names.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>>
            implements Available {
        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }

        /**
         * The city name, not its id, is what the district query is sent.
         */
        private final String mCityName;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * The cached districts from the last ended load, which may be null after a failure, a
         * cancel, or a response without a result.
         */
        private List<CityArea> mCityAreas;
        private OnCityAreaLoadListener mPreLoadListener;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<SupportActivity> mActivityRef;

        public CityAreaLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {
                // A second call while a load runs throws; the area button must not be able to
                // start another one in that window.
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    // Later calls are answered at once from the cache, without a dialog or
                    // request.
                    listener.onCityAreaLoad(mCityAreas, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        /**
         * Ends the current load once. The dialog and listener are taken and cleared under the
         * lock, then the dialog is dismissed and the listener called outside it.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            FreeDialog dialog;
            OnCityAreaLoadListener listener;
            synchronized (this) {
                // Throws if no load is active, which happens when an end arrives twice.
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

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            listener.onCityAreaLoad(mCityAreas, success);
        }

        private void load() {
            // Same modal dialog as the subway loader, without a custom title. Back and outside
            // touch are disabled below, so only cancel or a result can end it.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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

                    // The request starts from onCreate because startLoadCityArea needs the retry
                    // view reference filled just above.
                    startLoadCityArea();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling ends the load as a failure with a null list; the area dialog is
                    // then not opened.
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadCityArea() {
            // The retry button is hidden while this request runs and shown again only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activty = mActivityRef.get();
            return activty != null && activty.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> apiResponse, Exception e,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> apiResponse,
                                      ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0) {
                    textView.setText("正在加载..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> apiResponse, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            // A network error keeps the load open with a retry button, so the listener waits for a
            // later attempt or a cancel.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // Any non-network outcome ends the load, and success means no exception was
                // raised. The list stays null when any level of the response is missing, and the
                // area selector then shows only its no-limit row.
                List<CityArea> cityAreas = null;
                if (apiResponse != null) {
                    ApiResponse.Entity<PageList<CityArea>> entity = apiResponse.getEntity();
                    if (entity != null) {
                        PageList<CityArea> result = entity.result;
                        if (result != null) {
                            cityAreas = result.list;
                        }
                    }
                }

                notifyLoadEnd(cityAreas, e == null);
            }
        }

    }



}
