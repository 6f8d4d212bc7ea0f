/*
 * Shows a paged, filterable list of office listings for the selected city and reloads it from page
 * 1 whenever a filter changes. SearchOptions holds the filter and paging state. Each load creates
 * a new single-use HouseListLoader, which fills a HouseListApi request from that state and passes
 * the loading, progress and end stages back to SearchOptions, which hands them to ListContent.
 * ListContent's refresh and load-more hooks call back into SearchOptions, and each finished page
 * reports its total so SearchOptions can compute the page count and whether more pages exist.
 * SearchOptionsView wires the filter bar, and its dialogs store the tapped row position in
 * SearchOptions as the filter index, so each selector list must keep the same order as the
 * matching index switch in SearchOptions.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseListApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.HintUtil;
import com.quavozo.app.util.HouseListContent;
import com.quavozo.app.util.PositionDialogUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;

/**
 * Fields are assigned in onCreateSupport. The inner classes reach them through the enclosing
 * instance, so each field must be set before the code that first reads it runs.
 */
public class NewHouseOfficeListActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SearchOptionsView mSearchOptionsView;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.house_list_new_activity);
        mSupportBar = new SupportBar(this);

        //右上角icon
        ImageView rightImg = (ImageView) findViewByID(R.id.SupportBarRightImg);
        HintUtil.FYHintControl(this, 4, findViewByID(R.id.hiht_image), findViewByID(R.id.hiht_image));
        // This icon and the submit button in SearchOptionsView open the same demand screen with
        // the same argument.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentalDemandActivity.open(NewHouseOfficeListActivity.this, 4);
            }
        });
        rightImg.setVisibility(View.VISIBLE);

        // The loading layout must be found before ListContent is built, because the ListContent
        // constructor hands mLoadingLayout to HouseListContent. A retry runs the refresh path,
        // which reloads page 1.
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // With no city selected the activity fails at once with IllegalArgumentException.
        // HouseListLoader later looks up the city id from this same selection.
        String city = mData.getCitySelected();
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }
        mSupportBar.getTitle().setText("写字楼");
        // ListContent and SearchOptionsView are built before the first load, because the load
        // callbacks reach mListContent. SearchOptionsView reads mSearchOptions only inside click
        // handlers, so creating it before mSearchOptions causes no problem.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // 请求数据
        mSearchOptions.loadFirstPage();
    }

    /**
     * Adapts the shared list behaviour to this screen: refresh and load-more both go through
     * SearchOptions, so every request carries the current filters.
     */
    private class ListContent extends HouseListContent {
        public ListContent() {
            super(NewHouseOfficeListActivity.this.getContext(), NewHouseOfficeListActivity.this.mLoadingLayout);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            // loadNextPage can still refuse when no further page exists. In that case only the
            // base class's load-more handling has run.
            super.onLoadMore();
            mSearchOptions.loadNextPage();
        }

        /**
         * After the base handling, turns a finished response into paging state. A null response, a
         * null entity or a null result all count as a page that did not load.
         */
        @Override
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SARespFrom
                from) {
            super.onApiEnd(pageSize, pageNo, response, exception, from);
            Page<House> page = null;
            if (response != null && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            if (page != null) {
                // page.sum is parsed as an int, so a non-numeric value throws
                // NumberFormatException here. setTotalSize also throws unless pageNo and pageSize
                // still match the current page in SearchOptions.
                mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
            } else if (pageNo > 1 && pageNo == mSearchOptions.mPageNo) {
                // A later page that did not load is not kept as current, so the next load-more asks for it again.
                mSearchOptions.mPageNo = pageNo - 1;
            }
        }
    }

    /**
     * Single-use request for one page. It is a static class and holds the activity and the
     * listener only through weak references, so a pending request does not keep either of them
     * reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        private MainData mData = (MainData) MainData.getInstance();

        /**
         * The three stages of one page request. Each call carries that request's page size and
         * page number, so the receiver can tell which page the data belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception
                    exception, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> response,
                                             ProgressInfo progressInfo, Exception exception, SARespFrom
                                                     from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception,
                                        SARespFrom from);
        }

        /**
         * Each loader gets its own tag object and publishes it in the static mLoadTag when
         * constructed. Starting a newer loader therefore replaces the tag and makes every older
         * loader report itself unavailable.
         */
        private final Object mLoadTagPrivate;
        private static Object mLoadTag;
        /**
         * Page size and page number of this request. Both stay -1 until load is called, and they
         * are passed to the listener with every stage.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<NewHouseOfficeListActivity> mActivityRef;

        public HouseListLoader(OnHouseListLoadListener listener, NewHouseOfficeListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<NewHouseOfficeListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                NewHouseOfficeListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }

        private boolean mHasExecute;

        /**
         * Builds and sends the request from the values searchOptions holds at this moment, so a
         * later filter change needs a new loader. A second call on the same instance throws
         * IllegalAccessError.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions searchOptions) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            // The flag is set before the request is built, so an instance that fails partway
            // through cannot be run again.
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;
            HouseListApi houseListApi = new HouseListApi(this);
            // The city id comes from the current selection in MainData, looked up in the open-city
            // data.
            houseListApi.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            // start carries the 1-based page number, not a row offset, and rows carries the page
            // size.
            houseListApi.setStart(String.valueOf(mPageNo));
            houseListApi.setRows(String.valueOf(mPageSize));
            houseListApi.setQueryArea(searchOptions.getQueryArea());
            houseListApi.setQueryPrice(searchOptions.getQueryPrice());
            houseListApi.setDistrictName(searchOptions.getDistrictName());
            houseListApi.setPropertyType("" + searchOptions.mPropertyType);
            houseListApi.setHouseType(searchOptions.getHouseType());
            houseListApi.setType(searchOptions.getType());
            // A station id of 0 means no subway filter, so that parameter is left unset. The
            // district and business ids are always passed as they are, including null.
            if (searchOptions.mSubwayStationId != 0) {
                houseListApi.setSubwayStationId("" + searchOptions.mSubwayStationId);
            }
            houseListApi.setDistrictId(searchOptions.mAreaId);
            houseListApi.setBusinessId(searchOptions.mBusinessId);
            houseListApi.execute(this);
        }

        /**
         * Each show callback forwards to the listener only while the listener is still reachable.
         * If it has been collected, the stage is dropped without notice.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<House>> response, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> response, ProgressInfo progressInfo, Exception exception,
                                      SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, from);
            }

        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> response, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }

    }

    /**
     * Holds the filter and paging state and starts every load. It also acts as each loader's
     * listener and relays every stage to mListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * Choices from the area and subway dialog, with -1 meaning nothing chosen yet. They are
         * given to PositionDialogUtil so it reopens on the same choice, and they are written back
         * when the user selects.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mSubwayStationId;
        private int mAreaParentPosition = -1;
        private String mBusinessId;
        private String mAreaId;
        private boolean isArea = true;
        /**
         * mPropertyType and mType are fixed values and are sent unchanged with every request.
         */
        private int mPropertyType = 5;
        /**
         * Total pages from the last finished response. -1 means unknown, which blocks load-more
         * until the first page reports a total.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        /**
         * The current page, counted from 1. It is set before each request and stepped back when a
         * later page does not load.
         */
        private int mPageNo = 1;
        /**
         * mSpaceIndex, mMoneyIndex and mHouseTypeIndex are row positions in the selector lists,
         * with 0 meaning no limit. getQueryArea, getQueryPrice and getHouseType turn them into
         * request values.
         */
        private int mSpaceIndex;
        private int mMoneyIndex;
        private int mCityAreaListPosition;
        private String mDistrictName;
        private final String mType = "0";
        private int mHouseTypeIndex;

        private SearchOptions() {
        }

        /**
         * Example: totalSize 25 and pageSize 10 give 25 % 10 = 5, so mPageCount = 2 + 1 = 3, and
         * on page 1, 3 > 1 means more pages remain. totalSize 20 gives exactly 2 pages, and
         * totalSize 0 gives 0 pages with no more to load.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects a total reported for any page other than the current one, so a response
            // cannot set the count for a different request.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" +
                        pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Starting over clears the page count, so load-more stays blocked until the new first page
         * reports its total. The paging methods all lock on this SearchOptions instance. The
         * loading status is set only after the request has been handed off.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        /**
         * mPageNo is updated before loadData, so the new loader reads the page being requested.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Refuses with a toast when the count is still unknown (-1), is 0 for an empty result, or
         * the current page is already the last one. Example: mPageCount 3 with mPageNo 3 stops
         * here, while mPageNo 2 requests page 3.
         */
        private synchronized void loadNextPage() {
            //兼容pageCount:0的情况
            if (!(mPageCount > 0) || !(mPageNo < mPageCount)) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getContext(), "已加载完所有房源", Toast.LENGTH_SHORT).show();
                return;
            } else {
                loadPage(mPageNo + 1);
            }
        }

        /**
         * Each load uses a new HouseListLoader, whose constructor also retires any loader still in
         * flight through the shared static tag.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, NewHouseOfficeListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), SearchOptions.this);
        }

        /**
         * An index of 0 or less means no limit and yields an empty string. Otherwise the index
         * itself is sent, so index 2 gives "2".
         */
        public String getHouseType() {
            return mHouseTypeIndex <= 0 ? "" : "" + mHouseTypeIndex;
        }

        /**
         * Maps the use-area index to a "min,max" range, and index 0 sends no range (null). The
         * cases follow the row order of SearchOptionsUseAreaSelector, so index 3 gives "200,300".
         * Any index outside 0 to 8 throws.
         */
        public String getQueryArea() {
            String queryArea;
            switch (mSpaceIndex) {
                case 0: {
                    queryArea = null;
                    break;
                }
                case 1: {
                    queryArea = "0,100";
                    break;
                }
                case 2: {
                    queryArea = "100,200";
                    break;
                }
                case 3: {
                    queryArea = "200,300";
                    break;
                }
                case 4: {
                    queryArea = "300,500";
                    break;
                }
                case 5: {
                    queryArea = "500,800";
                    break;
                }
                case 6: {
                    queryArea = "800,1000";
                    break;
                }
                case 7: {
                    queryArea = "1000,1200";
                    break;
                }
                case 8: {
                    queryArea = "1200,9999999";
                    break;
                }
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
            return queryArea;
        }

        public String getType() {
            return mType;
        }

        /**
         * Returns null while no district list position above 0 has been chosen.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * There are two price tables, chosen by the selected city's level.
         * SearchOptionsMoneySelector chooses its labels by the same test, so row positions line up
         * with the active table. Level 1 accepts 0 to 10 and other levels accept 0 to 8, and any
         * other index throws. Example: index 4 gives "5,7" at level 1 and "3,4" at other levels.
         */
        public String getQueryPrice() {
            String queryPrice = null;
            if (mData.getCitySelectedLev() == 1) {
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,3";
                        break;
                    case 2:
                        queryPrice = "3,4";
                        break;
                    case 3:
                        queryPrice = "4,5";
                        break;
                    case 4:
                        queryPrice = "5,7";
                        break;
                    case 5:
                        queryPrice = "7,9";
                        break;
                    case 6:
                        queryPrice = "9,12";
                        break;
                    case 7:
                        queryPrice = "12,15";
                        break;
                    case 8:
                        queryPrice = "15,20";
                        break;
                    case 9:
                        queryPrice = "20,25";
                        break;
                    case 10:
                        queryPrice = "25,15000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            } else {
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,1";
                        break;
                    case 2:
                        queryPrice = "1,2";
                        break;
                    case 3:
                        queryPrice = "2,3";
                        break;
                    case 4:
                        queryPrice = "3,4";
                        break;
                    case 5:
                        queryPrice = "4,5";
                        break;
                    case 6:
                        queryPrice = "5,6";
                        break;
                    case 7:
                        queryPrice = "6,8";
                        break;
                    case 8:
                        queryPrice = "8,10000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }
            return queryPrice;
        }

        /**
         * Any filter change restarts from page 1, because the page count for the old filters no
         * longer applies.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * The three listener callbacks log the stage, print any exception, and pass everything
         * unchanged to the matching handler of the list content.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception
                exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> response,
                                                ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception
                exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, response, exception, from);
        }


    }

    /**
     * Finds the filter bar views and attaches their handlers. Each handler opens a dialog whose
     * choice is written into mSearchOptions, triggers a reload and updates the label.
     */
    private class SearchOptionsView {

        private FrameLayout optionHouseType;
        private FrameLayout optionUseArea;
        private LinearLayout mOptionsView;
        private FrameLayout mArea;
        private TextView mAreaText;
        private FrameLayout mMoney;
        private TextView mMoneyText;
        private FrameLayout mRoom;
        private TextView optionUseAreaText;
        private TextView optionHouseTypeText;

        public SearchOptionsView() {

            View button = findViewById(R.id.submitBtn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RentalDemandActivity.open(getContext(), 4);
                }
            });

            // 快捷筛选
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);
            // 按区域筛选
            mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
            mAreaText = (TextView) findViewByID(mOptionsView, R.id.optionAreaText);
            optionUseAreaText = (TextView) findViewByID(R.id.optionUseAreaText);
            optionHouseTypeText = (TextView) findViewByID(mOptionsView, R.id.optionHouseTypeText);

            // The area dialog starts from all seven current area and subway values. On selection
            // it copies all of them back, reloads, and shows the returned title as the label.
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PositionDialogUtil(getContext(), mSearchOptions.mAreaParentPosition, mSearchOptions.mSubwayChildrenPosition, mSearchOptions
                            .mSubwayParentPosition, mSearchOptions.mBusinessId, mSearchOptions.mAreaId, mSearchOptions.mSubwayStationId, mSearchOptions
                            .isArea, new PositionDialogUtil.OnOptionsSelectedListener() {
                        @Override
                        public void onOptionsSelected(int areaParentPosition, int subwayChildrenPosition, int subwayParentPosition, String businessId,
                                                      String mAreaId, int mSubwayStationId, boolean isArea, String title) {
                            mSearchOptions.mAreaParentPosition = areaParentPosition;
                            mSearchOptions.mSubwayChildrenPosition = subwayChildrenPosition;
                            mSearchOptions.mSubwayParentPosition = subwayParentPosition;
                            mSearchOptions.mBusinessId = businessId;
                            mSearchOptions.mAreaId = mAreaId;
                            mSearchOptions.mSubwayStationId = mSubwayStationId;
                            mSearchOptions.isArea = isArea;
                            mSearchOptions.notifyOptionsChanged();
                            mSearchOptionsView.mAreaText.setText(title);
                        }
                    });
                }
            });

            // This screen shows the building-type and use-area filters and hides the room filter.
            optionHouseType = (FrameLayout) findViewByID(mOptionsView, R.id.optionHouseType);
            optionHouseType.setVisibility(View.VISIBLE);
            optionHouseType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectHouseType();
                }
            });

            // 单价筛选
            mMoney = (FrameLayout) findViewByID(mOptionsView, R.id.optionMoney);
            mMoneyText = (TextView) findViewByID(mMoney, R.id.optionMoneyText);

            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });
            // 房型筛选
            mRoom = (FrameLayout) findViewByID(mOptionsView, R.id.optionRoom);
            mRoom.setVisibility(View.GONE);

            optionUseArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionUseArea);
            optionUseArea.setVisibility(View.VISIBLE);
            optionUseArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectUseArea();
                }
            });
        }

        /**
         * Each choice dialog closes itself first, then stores the index, updates the label and
         * reloads. Tapping outside closes it without changing anything.
         */
        private void onSelectMoney() {
            // The selector is built in the dialog's onCreate, after the layout is set, because it
            // needs the list view from that layout.
            FreeDialog dialog = new FreeDialog(NewHouseOfficeListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);
                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex, String string) {
                            dismiss();
                            mSearchOptions.mMoneyIndex = moneyIndex;
                            mSearchOptionsView.mMoneyText.setText(string);
                            Logx.d("onMoneySelected moneyIndex:%s", moneyIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }


        //使用面积选择
        private void onSelectUseArea() {
            // Same flow as onSelectMoney, for the use-area index that getQueryArea reads.
            FreeDialog dialog = new FreeDialog(NewHouseOfficeListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsUseAreaSelector selector = new SearchOptionsUseAreaSelector(list);
                    selector.setOnOptionsUseAreaSelectedListener(new OnOptionsUseAreaSelectedListener() {
                        @Override
                        public void onOptionsUseAreaSelected(int useAreaIndex, String string) {
                            dismiss();
                            mSearchOptions.mSpaceIndex = useAreaIndex;
                            mSearchOptionsView.optionUseAreaText.setText(string);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        //写字楼类型选择
        private void onSelectHouseType() {
            // Same flow for the building-type index, which getHouseType sends.
            FreeDialog dialog = new FreeDialog(NewHouseOfficeListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsHouseTypeSelector selector = new SearchOptionsHouseTypeSelector(list);
                    selector.setOnOptionsHouseTypeSelectedListener(new OnOptionsHouseTypeSelectedListener() {
                        @Override
                        public void onOptionsHouseTypeSelected(int useAreaIndex, String string) {
                            dismiss();
                            mSearchOptions.mHouseTypeIndex = useAreaIndex;
                            optionHouseTypeText.setText(string);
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
     * Fills the money dialog's list with price labels and reports the tapped row's position and
     * label to the listener. The label set depends on the city level in the same way as
     * getQueryPrice, so row positions equal price indexes.
     */
    private class SearchOptionsMoneySelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private MoneyAdapter mMoneyAdapter;
        private OnOptionsMoneySelectedListener mListener;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The adapter keeps the current index from construction and marks that row as checked.
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            if(mData.getCitySelectedLev() == 1) {
                mMoneyAdapter.addAll("不限", "3元/平米/天以下", "3-4元/平米/天", "4-5元/平米/天", "5-7元/平米/天", "7-9元/平米/天", "9-12元/平米/天", "12-15元/平米/天", "15-20元/平米/天", "20-25元/平米/天", "25元/平米/天以上");
            }else{
                mMoneyAdapter.addAll("不限","1元/平米/天以下","1-2元/平米/天","2-3元/平米/天","3-4元/平米/天","4-5元/平米/天","5-6元/平米/天","6-8元/平米/天","8元/平米/天以上");
            }
            list.setAdapter(mMoneyAdapter);
            int moneyIndex = mSearchOptions.mMoneyIndex;
            // Scrolls to the current choice. Index 0 is already the top row, and an index outside
            // the list is ignored.
            if (moneyIndex > 0 && moneyIndex < mMoneyAdapter.getCount()) {
                list.setSelection(moneyIndex);
            }

            // A listener must be set before the user taps a row, because the click calls mListener
            // directly.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsMoneySelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        /**
         * Reuses row views: a row is inflated only when no recycled view is given, and its child
         * views are cached in a Holder stored as a tag keyed by R.id.text.
         */
        private class MoneyAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public MoneyAdapter(int position) {
                super(SearchOptionsMoneySelector.this.mContext, 0);
                mPositionSelected = position;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                Holder holder;
                if (v == null) {
                    v = SearchOptionsMoneySelector.this.mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = v;
                    holder.text = (TextView) findViewByID(v, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(v, R.id.checkedImage);
                    v.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) v.getTag(R.id.text);
                }

                // Only the row matching the index given at construction is highlighted. The
                // highlight does not follow taps, because the dialog closes on the first tap.
                // Background and check mark are reset on every bind, since a recycled row may have
                // shown the checked state.
                boolean checked = mPositionSelected == position;
                if (checked) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return v;
            }
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Receives the tapped row position, used as the price index, and that row's label.
     */
    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int money, String string);
    }

    // 使用面积选择
    private class SearchOptionsUseAreaSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private mQueryRoomAdapter mUseAreaAdapter;
        private ListView mList;
        private OnOptionsUseAreaSelectedListener mListener;

        /**
         * Builds the use-area list. Its nine rows line up by position with cases 0 to 8 of
         * getQueryArea, and the tapped position is stored as mSpaceIndex.
         */
        public SearchOptionsUseAreaSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mUseAreaAdapter = new mQueryRoomAdapter(mSearchOptions.mSpaceIndex);
            mUseAreaAdapter.addAll("不限", "100平米以下", "100-200平米", "200-300平米", "300-500平米", "500-800平米", "800-1000平米", "1000-1200平米", "2000平以上");
            list.setAdapter(mUseAreaAdapter);
            int useAreaIndex = mSearchOptions.mSpaceIndex;
            if (useAreaIndex > 0 && useAreaIndex < mUseAreaAdapter.getCount()) {
                list.setSelection(useAreaIndex);
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsUseAreaSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        /**
         * Uses the same recycled-row and single-highlight scheme as MoneyAdapter.
         */
        private class mQueryRoomAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public mQueryRoomAdapter(int position) {
                super(SearchOptionsUseAreaSelector.this.mContext, 0);
                mPositionSelected = position;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                Holder holder;
                if (v == null) {
                    v = SearchOptionsUseAreaSelector.this.mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = v;
                    holder.text = (TextView) findViewByID(v, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(v, R.id.checkedImage);
                    v.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) v.getTag(R.id.text);
                }

                boolean checked = mPositionSelected == position;
                if (checked) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return v;
            }
        }

        public void setOnOptionsUseAreaSelectedListener(OnOptionsUseAreaSelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Receives the tapped row position, used as mSpaceIndex, and that row's label.
     */
    private interface OnOptionsUseAreaSelectedListener {
        void onOptionsUseAreaSelected(int areaIndex, String string);
    }


    private class SearchOptionsHouseTypeSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private HouseTypeyAdapter mHouseTypeAdapter;
        private ListView mList;
        private OnOptionsHouseTypeSelectedListener mListener;

        /**
         * Builds the building-type list with five rows. The tapped position becomes
         * mHouseTypeIndex, where 0 means no limit.
         */
        public SearchOptionsHouseTypeSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mHouseTypeAdapter = new HouseTypeyAdapter(mSearchOptions.mHouseTypeIndex);
            mHouseTypeAdapter.addAll("不限", "纯写字楼", "商住楼","商业综合体楼", "酒店写字楼");
            list.setAdapter(mHouseTypeAdapter);
            int houseTypeIndex = mSearchOptions.mHouseTypeIndex;
            if (houseTypeIndex > 0 && houseTypeIndex < mHouseTypeAdapter.getCount()) {
                list.setSelection(houseTypeIndex);
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsHouseTypeSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        /**
         * Uses the same recycled-row and single-highlight scheme as the other two adapters.
         */
        private class HouseTypeyAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public HouseTypeyAdapter(int position) {
                super(SearchOptionsHouseTypeSelector.this.mContext, 0);
                mPositionSelected = position;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                Holder holder;
                if (v == null) {
                    v = SearchOptionsHouseTypeSelector.this.mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = v;
                    holder.text = (TextView) findViewByID(v, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(v, R.id.checkedImage);
                    v.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) v.getTag(R.id.text);
                }

                boolean checked = mPositionSelected == position;
                if (checked) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return v;
            }
        }

        public void setOnOptionsHouseTypeSelectedListener(OnOptionsHouseTypeSelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Receives the tapped row position, used as mHouseTypeIndex, and that row's label.
     */
    private interface OnOptionsHouseTypeSelectedListener {
        void onOptionsHouseTypeSelected(int areaIndex, String string);
    }
}
