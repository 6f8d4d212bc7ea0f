/*
 * Shows a paged, filterable list of shop listings for the selected city, fetched with one network
 * request per page. SearchOptions holds the filter indexes and paging state. It builds one
 * HouseListLoader per page request and forwards the loader's loading, progress and end callbacks
 * to ListContent. ListContent drives the list and the LoadingLayout, and it reports the server's
 * total back so the page count can be computed. SearchOptionsView binds the filter bar: each
 * filter opens a dialog built on one of the selector classes, stores the chosen position in
 * SearchOptions and restarts loading from page 1.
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
import com.quavozo.app.soup.api.socket.SocketApiResponse;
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
 * mSearchOptions, mListContent and mSearchOptionsView reach each other through the activity, so
 * they are created in onCreateSupport in a set order rather than in field initializers.
 */
public class NewHouseShopListActivity extends SupportActivity {

    /**
     * Process-wide data object read for the selected city, its id and its level; the level decides
     * which price table and which rent label list are used.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SearchOptions mSearchOptions;
    private SearchOptionsView mSearchOptionsView;
    private ListContent mListContent;
    private LoadingLayout mLoadingLayout;
    private View houseList;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.house_list_new_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        houseList = findViewByID(R.id.houseList);
        HintUtil.FYHintControl(this, 5, findViewByID(R.id.hiht_image), findViewByID(R.id.hiht_image));
        // The retry listener reads mListContent only when retry fires, so it can be registered
        // before mListContent is assigned further down.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // The top-bar image and the submit button in SearchOptionsView open the same screen with
        // the same argument.
        final ImageView rightImg = (ImageView) findViewByID(R.id.SupportBarRightImg);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentalDemandActivity.open(NewHouseShopListActivity.this, 3);
            }
        });
        rightImg.setVisibility(View.VISIBLE);

        String city = mData.getCitySelected();
        // An empty selected city is a hard precondition: the throw ends creation before any list,
        // filter bar or loader is built.
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }
        mSupportBar.getTitle().setText("商铺");
        // mListContent must exist before loadFirstPage runs, because the loader callbacks and
        // setTotalSize write to it; its constructor also reads mLoadingLayout, which is assigned
        // above.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // The first load uses default filters: every index is 0, so the area and price bounds are
        // null and the house type is empty.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Holds the current filter selections and paging state, turns selection indexes into request
     * parameters, and receives the loader callbacks. Its load methods are synchronized on this
     * instance.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        private String houseId;
        private String mAreaId;
        /**
         * Sent unchanged as the request type on every load.
         */
        private final String mType = "0";
        private String mBusinessId;
        /**
         * Read only by getDistrictName; a value of zero or less suppresses the district name.
         */
        private int mCityAreaListPosition;
        private String mDistrictId;
        private String mDistrictName;
        private int mHouseTypeIndex;
        private int mMoneyIndex;
        private int mSpaceIndex;
        /**
         * Zero means no subway station; load sends the id only when it is non-zero.
         */
        private int mSubwayStationId;
        /**
         * -1 marks no selection. These positions, the ids and isArea are handed to
         * PositionDialogUtil so it can restore the previous choice, and they are overwritten with
         * whatever it reports back.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mAreaParentPosition = -1;
        private boolean isArea = true;
        /**
         * Last total count reported by the server for the current filters.
         */
        private int mSum;
        /**
         * Sent as the property type on every request.
         */
        private int mPropertyType = 4;

        /**
         * -1 means the total is not known yet; loadNextPage refuses to advance while this is not
         * positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        /**
         * 1-based page currently requested. setTotalSize and ListContent.onApiEnd compare incoming
         * responses against it.
         */
        private int mPageNo = 1;

        /**
         * Derives the page count by rounding totalSize / mPageSize up, then tells the list whether
         * another page exists. For example, 25 items give 25 / 10 = 2, plus 1 for the remainder of
         * 5, so 3 pages, and page 1 reports more pages. 30 items give exactly 3 pages. 0 items
         * give 0 pages and no more pages.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // A total reported for a page or page size other than the ones currently tracked is
            // rejected with IllegalArgumentException instead of being applied.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， " +
                        "mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            mSum = totalSize;
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages, pages 1 and 2 report that more follow, and page 3 reports none.
            mListContent.setHasMorePage(mPageCount > mPageNo);
        }

        /**
         * Resets the page count to unknown before requesting page 1. A load-more issued before the
         * new total arrives is therefore refused, instead of using the count from the previous
         * filters. The loading layout is then switched to its loading state.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        /**
         * Records the page as current before the request starts, so later callbacks and
         * setTotalSize are checked against it.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Advances only when a total is known and the current page is below the last. With 3
         * pages, page 2 requests page 3; page 3, or an unknown or zero count, logs the state and
         * shows a toast instead.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getContext(), "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A fresh loader is created for each request because a loader runs only once. Constructing
         * it also makes it the newest loader, so every earlier loader now reports itself
         * unavailable.
         */
        private synchronized void loadData() {
            final HouseListLoader loader = new HouseListLoader(this, NewHouseShopListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * Index 0, the first house-type entry, or any negative index yields an empty string. A
         * positive index is sent as its decimal text, so index 2 gives "2".
         */
        public String getHouseType() {
            return mHouseTypeIndex <= 0 ? "" : (mHouseTypeIndex + "");
        }

        /**
         * Maps the area index to a "min,max" string, and index 0 yields null, meaning no area
         * bound. The eight cases line up with the eight labels in SearchOptionsUseAreaSelector, so
         * index 3 gives "50,100". Any other index throws IllegalArgumentException.
         */
        public String getQueryArea() {
            String queryArea = null;
            switch (mSpaceIndex) {
                case 0:
                    queryArea = null;
                    break;
                case 1:
                    queryArea = "0,20";
                    break;
                case 2:
                    queryArea = "20,50";
                    break;
                case 3:
                    queryArea = "50,100";
                    break;
                case 4:
                    queryArea = "100,200";
                    break;
                case 5:
                    queryArea = "200,500";
                    break;
                case 6:
                    queryArea = "500,1000";
                    break;
                case 7:
                    queryArea = "1000,9000000";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
            return queryArea;
        }

        public String getType() {
            return mType;
        }

        /**
         * Returns mDistrictName only when mCityAreaListPosition is positive; otherwise it returns
         * null.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * Maps the money index to a "min,max" price string using the table for the selected city's
         * level. Levels 1 and 2 each have eight entries, and any other level has nine. Index 0
         * yields null. Each table matches the label list in SearchOptionsMoneySelector position
         * for position, so on a level 2 city index 3 gives "5000,8000". An index outside the table
         * for the current level throws.
         */
        public String getQueryPrice() {
            String queryPrice = null;
            if (mData.getCitySelectedLev() == 1) {// 一线城市单位”元“
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,5000";
                        break;
                    case 2:
                        queryPrice = "5000,8000";
                        break;
                    case 3:
                        queryPrice = "8000,10000";
                        break;
                    case 4:
                        queryPrice = "10000,15000";
                        break;
                    case 5:
                        queryPrice = "15000,20000";
                        break;
                    case 6:
                        queryPrice = "20000,50000";
                        break;
                    case 7:
                        queryPrice = "50000,1500000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            } else if (mData.getCitySelectedLev() == 2) {// 二线城市

                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,3000";
                        break;
                    case 2:
                        queryPrice = "3000,5000";
                        break;
                    case 3:
                        queryPrice = "5000,8000";
                        break;
                    case 4:
                        queryPrice = "8000,10000";
                        break;
                    case 5:
                        queryPrice = "10000,15000";
                        break;
                    case 6:
                        queryPrice = "15000,20000";
                        break;
                    case 7:
                        queryPrice = "20000,1500000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }

            } else {
                // 三线城市
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,2000";
                        break;
                    case 2:
                        queryPrice = "2000,5000";
                        break;
                    case 3:
                        queryPrice = "5000,8000";
                        break;
                    case 4:
                        queryPrice = "8000,10000";
                        break;
                    case 5:
                        queryPrice = "10000,12000";
                        break;
                    case 6:
                        queryPrice = "12000,15000";
                        break;
                    case 7:
                        queryPrice = "15000,20000";
                        break;
                    case 8:
                        queryPrice = "20000,1500000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }
            return queryPrice;
        }

        /**
         * Every filter change restarts from page 1 with the page count reset.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * Each loader callback logs, prints any exception, and forwards the same arguments to
         * mListContent. pageSize and pageNo are the values the loader was started with, not the
         * current state.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Binds the shared list behaviour of HouseListContent to this screen. Pull-to-refresh and
     * load-more go to SearchOptions, and the end of each request feeds the reported total back
     * into the paging state.
     */
    private class ListContent extends HouseListContent {

        public ListContent() {
            super(getContext(), mLoadingLayout);

        }

        @Override
        public void onRefresh() {
            // The superclass runs first, then page 1 is requested again with the current filters.
            super.onRefresh();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            // loadNextPage may refuse and show a toast when the last page is already loaded or the
            // total is not yet known.
            super.onLoadMore();
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The superclass handles the response first. The page is then taken from the result's
            // entity, and a missing result or entity is handled like a page that did not load.
            super.onApiEnd(pageSize, pageNo, result, exception, from);
            Page<House> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            if (page != null) {
                // page.sum arrives as text and is parsed as a decimal int, so a non-numeric value
                // throws NumberFormatException. pageNo and pageSize must match the current
                // SearchOptions page, or setTotalSize throws.
                mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
            } else if (pageNo > 1 && pageNo == mSearchOptions.mPageNo) {
                // A later page that did not load is not kept as current, so the next load-more asks for it again.
                mSearchOptions.mPageNo = pageNo - 1;
            }
        }
    }

    /**
     * Binds the filter bar. Area, house type, rent and floor area open dialogs, and the room
     * option is hidden. Each choice is written into mSearchOptions, shown on its label and
     * followed by a reload from page 1.
     */
    private class SearchOptionsView {


        private LinearLayout mOptionsView;

        private FrameLayout mArea;
        private TextView mAreaText;
        private TextView optionUseAreaText;
        private ImageView houseTypeIcon;
        private FrameLayout optionHouseType;
        private TextView optionHouseTypeText;

        private FrameLayout mMoney;
        private TextView mMoneyText;
        private FrameLayout mRoom;
        private FrameLayout optionUseArea;

        public SearchOptionsView() {
            View view = findViewById(R.id.submitBtn);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RentalDemandActivity.open(NewHouseShopListActivity.this, 3);
                }
            });
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);
            mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
            mAreaText = (TextView) findViewByID(mOptionsView, R.id.optionAreaText);
            optionUseAreaText = (TextView) findViewByID(R.id.optionUseAreaText);
            optionHouseTypeText = (TextView) findViewByID(mOptionsView, R.id.optionHouseTypeText);
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is seeded with the current area and subway selection so it can
                    // restore it. On selection, every value it reports replaces the stored one,
                    // the reload starts, and then the area label is updated.
                    new PositionDialogUtil(getContext(), mSearchOptions.mAreaParentPosition, mSearchOptions.mSubwayChildrenPosition, mSearchOptions.mSubwayParentPosition, mSearchOptions.mBusinessId, mSearchOptions.mAreaId, mSearchOptions.mSubwayStationId, mSearchOptions.isArea, new PositionDialogUtil.OnOptionsSelectedListener() {
                        @Override
                        public void onOptionsSelected(int areaParentPosition, int subwayChildrenPosition, int subwayParentPosition, String businessId, String areaId, int subwayStationId, boolean isArea, String areaText) {

                            mSearchOptions.mAreaParentPosition = areaParentPosition;
                            mSearchOptions.mSubwayChildrenPosition = subwayChildrenPosition;
                            mSearchOptions.mSubwayParentPosition = subwayParentPosition;
                            mSearchOptions.mBusinessId = businessId;
                            mSearchOptions.mAreaId = areaId;
                            mSearchOptions.mSubwayStationId = subwayStationId;
                            mSearchOptions.isArea = isArea;
                            mSearchOptions.notifyOptionsChanged();

                            mSearchOptionsView.mAreaText.setText(areaText);
                        }
                    });
                }
            });
            optionHouseType = (FrameLayout) findViewByID(mOptionsView, R.id.optionHouseType);
            optionHouseType.setVisibility(View.VISIBLE);
            optionHouseType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectHouseType();

                }
            });
            mMoney = (FrameLayout) findViewByID(mOptionsView, R.id.optionMoney);
            mMoneyText = (TextView) findViewByID(mMoney, R.id.optionMoneyText);
            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });
            mRoom = (FrameLayout) findViewByID(mOptionsView, R.id.optionRoom);
            // The room option is hidden on this screen, while the house type and floor area
            // options are made visible.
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
         * Opens a list dialog whose rows depend on the city level. The selector is built in
         * onCreate because the list view exists only once the dialog has inflated its layout.
         * Choosing a row dismisses the dialog, stores the row position as the money index and
         * reloads.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(NewHouseShopListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);
                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex, String moneyText) {
                            dismiss();
                            mSearchOptions.mMoneyIndex = moneyIndex;
                            mSearchOptionsView.mMoneyText.setText(moneyText);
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
         * Same flow as onSelectMoney for floor area; the chosen position becomes mSpaceIndex,
         * which getQueryArea reads on the next load.
         */
        private void onSelectUseArea() {
            FreeDialog dialog = new FreeDialog(NewHouseShopListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsUseAreaSelector selector = new SearchOptionsUseAreaSelector(list);
                    selector.setOnOptionsUseAreaSelectedListener(new OnOptionsUseAreaSelectedListener() {
                        @Override
                        public void onOptionsUseAreaSelected(int useAreaIndex, String text) {
                            dismiss();
                            mSearchOptions.mSpaceIndex = useAreaIndex;
                            optionUseAreaText.setText(text);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }


        /**
         * Same flow for house type; the reported position becomes mHouseTypeIndex, which
         * getHouseType reads on the next load.
         */
        private void onSelectHouseType() {
            FreeDialog dialog = new FreeDialog(NewHouseShopListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsHouseTypeSelector selector = new SearchOptionsHouseTypeSelector(list);
                    selector.setOnOptionsHouseTypeSelectedListener(new OnOptionsHouseTypeSelectedListener() {
                        @Override
                        public void onOptionsHouseTypeSelected(int useAreaIndex, String text) {
                            dismiss();
                            mSearchOptions.mHouseTypeIndex = useAreaIndex;
                            mSearchOptionsView.optionHouseTypeText.setText(text);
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
     * Fills a dialog list with the seven house-type labels, highlights the stored index, and
     * reports the clicked position and label to its listener.
     */
    private class SearchOptionsHouseTypeSelector {

        private HouseTypeyAdapter mHouseTypeAdapter;

        private LayoutInflater mInflater;
        private Context mContext;
        private ListView mList;
        private OnOptionsHouseTypeSelectedListener mListener;

        /**
         * Highlights one fixed row: the index stored when the dialog opened. The highlight is
         * never moved afterwards, because the dialog's listener dismisses it on selection.
         */
        private class HouseTypeyAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public HouseTypeyAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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
                boolean isCheckedPosition = mPositionSelected == position;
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

            /**
             * Caches a row's views so recycled rows skip the view lookups.
             */
            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }
        }

        public SearchOptionsHouseTypeSelector(ListView list) {
            mList = list;
            mContext = mList.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The stored index picks the highlighted row. Position 0 is already at the top, so
            // only a positive index that exists in the list is scrolled to.
            int postion = mSearchOptions.mHouseTypeIndex;
            mHouseTypeAdapter = new HouseTypeyAdapter(postion);
            mHouseTypeAdapter.addAll("不限", "住宅底商", "商业街商铺", "临街门面", "写字楼配套底商", "购物中心/百货", "其他");
            mList.setAdapter(mHouseTypeAdapter);

            if (postion > 0 && postion < mHouseTypeAdapter.getCount()) {
                mList.setSelection(postion);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener must be set before the first click. The position passed on
                    // becomes the index that getHouseType later sends.
                    mListener.onOptionsHouseTypeSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        public void setOnOptionsHouseTypeSelectedListener(OnOptionsHouseTypeSelectedListener listener) {
            mListener = listener;
        }
    }

    private interface OnOptionsHouseTypeSelectedListener {
        void onOptionsHouseTypeSelected(int useAreaIndex, String text);

    }

    /**
     * Same structure as the house-type selector, except the label list is chosen by city level. It
     * must stay aligned with the price tables in getQueryPrice, because only the position is
     * stored.
     */
    private class SearchOptionsMoneySelector {

        private MoneyAdapter mMoneyAdapter;

        private LayoutInflater mInflater;
        private Context mContext;
        private ListView mList;
        private OnOptionsMoneySelectedListener mListener;

        private class MoneyAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public MoneyAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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
                boolean isCheckedPosition = mPositionSelected == position;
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

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = mList.getContext();
            mInflater = LayoutInflater.from(mContext);
            int postion = mSearchOptions.mMoneyIndex;
            mMoneyAdapter = new MoneyAdapter(postion);
            // Levels 1 and 2 each list eight rows, and any other level lists nine, matching the
            // case counts of the same level in getQueryPrice.
            if (mData.getCitySelectedLev() == 1) {// 一线城市单位”元“
                mMoneyAdapter.addAll("不限", "5000元/月以下", "5000-8000元/月", "8000-10000元/月", "10000-15000元/月", "15000-20000元/月", "20000-50000元/月",
                        "50000元/月以上");
            } else if (mData.getCitySelectedLev() == 2) {// 二线城市

                mMoneyAdapter.addAll("不限", "3000元/月以下", "3000-5000元/月", "5000-8000元/月", "8000-10000元/月", "10000-15000元/月", "15000-20000元/月",
                        "20000元/月以上");

            } else {
                // 三线城市
                mMoneyAdapter.addAll("不限", "2000元/月以下", " 2000-5000元/月", "5000-8000元/月", "8000-10000元/月", "10000-12000元/月", "12000-15000元/月",
                        "15000-20000元/月", "20000元/月以上");
            }
            mList.setAdapter(mMoneyAdapter);

            // Only a positive index that exists in the current level's list is scrolled to; 0 is
            // already at the top.
            if (postion > 0 && postion < mMoneyAdapter.getCount()) {
                mList.setSelection(postion);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is reported as the money index, and the label text is what the
                    // filter bar shows.
                    mListener.onOptionsMoneySelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener listener) {
            mListener = listener;
        }
    }

    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex, String moneyText);
    }

    /**
     * Lists eight floor-area ranges, the first meaning no bound, in the same order as the cases in
     * getQueryArea.
     */
    private class SearchOptionsUseAreaSelector {

        private mQueryRoomAdapter mUseAreaAdapter;

        private LayoutInflater mInflater;
        private Context mContext;
        private ListView mList;
        private OnOptionsUseAreaSelectedListener mListener;

        private class mQueryRoomAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public mQueryRoomAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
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
                boolean isCheckedPosition = mPositionSelected == position;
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

        public SearchOptionsUseAreaSelector(ListView list) {
            mList = list;
            mContext = mList.getContext();
            mInflater = LayoutInflater.from(mContext);
            int postion = mSearchOptions.mSpaceIndex;
            mUseAreaAdapter = new mQueryRoomAdapter(postion);
            // The first row is added on its own and the seven ranges after it, so positions 0 to 7
            // match the cases in getQueryArea.
            mUseAreaAdapter.addAll("不限");
            mUseAreaAdapter.addAll("20平以下", "20-50平米", "50-100平米", "100-200平米", "200-500平米", "500-1000平米", "1000平米以上");
            mList.setAdapter(mUseAreaAdapter);

            // Only a positive index within the eight rows is scrolled to.
            if (postion > 0 && postion < mUseAreaAdapter.getCount()) {
                mList.setSelection(postion);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener must be set before the first click; the position becomes
                    // mSpaceIndex.
                    mListener.onOptionsUseAreaSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        public void setOnOptionsUseAreaSelectedListener(OnOptionsUseAreaSelectedListener listener) {
            mListener = listener;
        }
    }

    private interface OnOptionsUseAreaSelectedListener {
        void onOptionsUseAreaSelected(int useAreaIndex, String text);
    }

    /**
     * Runs one house-list request and relays its UI callbacks to a listener, together with the
     * page size and number it was started with. It is static and holds the activity and listener
     * only through weak references, so a pending request does not by itself keep them reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {

        private MainData mData = (MainData) MainData.getInstance();

        // only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * Per-loader identity token. The static tag is shared by every loader in the process, so a
         * loader created for any activity instance makes all earlier loaders unavailable.
         */
        private final Object mLoadTagPrivate = new Object();
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<NewHouseShopListActivity> mActivityRef;

        /**
         * Returns true only when this loader is the newest one, its activity is still reachable
         * and itself available, and the listener has not been collected; any failed check gives
         * false.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                NewHouseShopListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }


        /**
         * Set by the first load call; a second call throws.
         */
        private boolean mHasExecute;

        /**
         * Both stay -1 until load runs; the callbacks pass these values on to the listener.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;


        /**
         * Construction itself claims the static tag before any request is sent, so from this point
         * every earlier loader reports unavailable.
         */
        public HouseListLoader(OnHouseListLoadListener listener, NewHouseShopListActivity activity) {
            super();
            setFlagShow(7);

            mLoadTag =mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<NewHouseShopListActivity>(activity);
        }


        /**
         * One-shot: a second call throws IllegalAccessError. The page number is sent as start and
         * the page size as rows, both as decimal text, together with every filter read from
         * options. The city id is looked up in the open-city data by the selected city name.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            final HouseListApi api = new HouseListApi(this);
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));

            api.setQueryArea(options.getQueryArea());
            api.setQueryPrice(options.getQueryPrice());
            api.setDistrictName(options.getDistrictName());
            api.setPropertyType(options.mPropertyType + "");
            api.setHouseType(options.getHouseType());
            // A station id of 0 means none, so the parameter is left unset.
            if (options.mSubwayStationId != 0){
                api.setSubwayStationId(options.mSubwayStationId +"");
            }
            api.setDistrictId(options.mAreaId);
            api.setBusinessId(options.mBusinessId);
            api.setType(options.getType());
            // The loader itself is passed as the callback, so the on* methods below receive this
            // request's results.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            final OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Receives the loader's three stages, each with the page size and page number the request
         * was started with.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

        }
    }
}
