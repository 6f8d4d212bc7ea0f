/*
 * Shows a paged list of villa listings for the selected city. The list can be filtered by area or
 * subway, by monthly price bracket and by villa type. The filter bar in SearchOptionsView writes
 * each choice into the shared SearchOptions state and calls notifyOptionsChanged, which restarts
 * loading at page 1. For each page request, SearchOptions creates a new single-use
 * HouseListLoader, which builds a HouseListApi query from the options and relays the loading,
 * progress and end callbacks back to SearchOptions. SearchOptions forwards those callbacks to
 * ListContent, which reports the total count back so SearchOptions can compute the page count and
 * tell the list whether more pages exist.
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
 * 别墅列表
 *
 */
public class NewHouseVillaListActivity extends SupportActivity {

    /**
     * Shared app data that supplies the selected city, its level (which picks the price brackets
     * in both the picker and the query) and the open-city table used to resolve the city id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Owns the list UI. Its refresh and load-more gestures call back into mSearchOptions, and
     * every loader callback ends up here, so it must be assigned before the first page is
     * requested.
     */
    private ListContent mListContent;
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;


    private SearchOptionsView mSearchOptionsView;
    /**
     * Current filter and paging state. Every filter view and every loader callback reads or writes
     * this one instance.
     */
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_list_new_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        HintUtil.FYHintControl(this,3,findViewByID(R.id.hiht_image),findViewByID(R.id.hiht_image));
        // Retry reloads from page 1 through ListContent.onRefresh, the same path as
        // pull-to-refresh.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // The title bar's right icon and the submit button in SearchOptionsView both open
        // RentalDemandActivity with the same argument.
        ImageView rightImg = (ImageView) findViewByID(R.id.SupportBarRightImg);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentalDemandActivity.open(NewHouseVillaListActivity.this,2);
            }
        });
        rightImg.setVisibility(View.VISIBLE);

        // A selected city is a precondition. An empty value aborts creation with
        // IllegalArgumentException before any list, filter view or request is built.
        String city = mData.getCitySelected();
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }
        mSupportBar.getTitle().setText("别墅");

        // The order matters. mListContent is created first because loader callbacks forward to it.
        // mSearchOptions is created before loadFirstPage runs, and the filter click listeners read
        // it.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }


    /**
     * Adapts the shared HouseListContent to this screen. Pull-to-refresh and load-more become page
     * requests on mSearchOptions, and each finished response updates the page count.
     */
    private class ListContent extends HouseListContent {

        public ListContent() {
            super(NewHouseVillaListActivity.this.getContext(), NewHouseVillaListActivity.this.mLoadingLayout);
        }

        @Override
        public void onRefresh() {
            // The base class handles its own refresh state first. The request then restarts at
            // page 1, which also clears the known page count.
            super.onRefresh();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            super.onLoadMore();
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onApiEnd(int pageSize, int pageNO, ApiResponse<Page<House>> result, Exception e, SocketApiResponse.SARespFrom from) {
            super.onApiEnd(pageSize, pageNO, result, e, from);
            Page<House> p = null;
            if (result != null && result.getEntity() != null) {
                p = result.getEntity().result;
            }

            if (p != null) {
                // pageNO and pageSize are the values the loader was created with. setTotalSize
                // rejects them if they no longer match the current page, for example after the
                // filters reset paging while this response was pending.
                mSearchOptions.setTotalSize(Integer.parseInt(p.sum), pageNO, pageSize);
            }
        }

    }

    /**
     * Binds the three filter cells of the search bar (area, price and type) and opens a picker for
     * each one. Every completed pick is stored in mSearchOptions, updates the cell label and
     * reloads from page 1.
     */
    private class SearchOptionsView {

        private LinearLayout mOptionsView;

        private FrameLayout mArea;
        private TextView mAreaText;

        private FrameLayout mMoney;
        private TextView mMoneyText;

        private FrameLayout mRoom;
        private TextView mHouseTypeText;

        public SearchOptionsView() {

            View submitBtn = findViewById(R.id.submitBtn);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RentalDemandActivity.open(NewHouseVillaListActivity.this,2);

                }
            });
            // The three cells are looked up inside the searchOptions container. The price and type
            // label views are looked up inside their own cells.
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);

            mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
            mAreaText = (TextView) findViewByID(mOptionsView, R.id.optionAreaText);
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is seeded with the current area and subway selection. On confirm,
                    // every value is copied back, including isArea, which tells area from subway
                    // selection. The list then reloads, and the cell shows the returned levelName.
                    new PositionDialogUtil(getContext(),
                            mSearchOptions.mAreaParentPosition,
                            mSearchOptions.mSubwayChildrenPosition,
                            mSearchOptions.mSubwayParentPosition,
                            mSearchOptions.mBusinessId,
                            mSearchOptions.mAreaId,
                            mSearchOptions.mSubwayStationId,
                            mSearchOptions.isArea,
                            new PositionDialogUtil.OnOptionsSelectedListener() {
                                @Override
                                public void onOptionsSelected(int mAreaParentPosition, int mSubwayChildrenPosition, int mSubwayParentPosition, String mBusinessId, String mAreaId, int mSubwayStationId, boolean isArea, String levelName) {
                                    mSearchOptions.mAreaParentPosition = mAreaParentPosition;
                                    mSearchOptions.mSubwayChildrenPosition = mSubwayChildrenPosition;
                                    mSearchOptions.mSubwayParentPosition = mSubwayParentPosition;
                                    mSearchOptions.mBusinessId = mBusinessId;
                                    mSearchOptions.mAreaId = mAreaId;
                                    mSearchOptions.mSubwayStationId = mSubwayStationId;
                                    mSearchOptions.isArea = isArea;
                                    mSearchOptions.notifyOptionsChanged();
                                    mSearchOptionsView.mAreaText.setText(levelName);
                                }
                            });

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
            mHouseTypeText = (TextView) findViewByID(mRoom, R.id.optionRoomText);
            // The type cell starts with a fixed label. After a pick it is replaced by the chosen
            // option's text.
            mHouseTypeText.setText("类型");

            mRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectRoom();
                }
            });
        }

        /**
         * The picker list is built inside the dialog's onCreate, so the selector and its ListView
         * exist only once show() has created the dialog.
         */
        private void onSelectMoney() {
            FreeDialog moreDialog = new FreeDialog(NewHouseVillaListActivity.this, R.layout.house_list_dialog_search_option_area_like) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector searchOptionsMoneySelector = new SearchOptionsMoneySelector(list);
                    searchOptionsMoneySelector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex, String str) {
                            // The dialog is dismissed before the reload starts. The stored index
                            // is what getQueryPrice maps to a range. For example, index 2 at city
                            // level 1 yields "5000,12000".
                            dismiss();
                            mSearchOptions.mMoneyIndex = moneyIndex;
                            mSearchOptionsView.mMoneyText.setText(str);
                            Logx.d("onMoneySelected moneyIndex:%s", moneyIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            moreDialog.setCanceledOnTouchOutside(true);
            moreDialog.show();
        }

        /**
         * Works like the price picker, but the chosen position becomes mHouseType. Picking
         * position 2 makes getHouseType return "2", while position 0 returns null and sends no
         * type filter.
         */
        private void onSelectRoom() {
            FreeDialog moreDialog = new FreeDialog(NewHouseVillaListActivity.this, R.layout.house_list_dialog_search_option_area_like) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsRoomSelector searchOptionsRoomSelector = new SearchOptionsRoomSelector(list);
                    searchOptionsRoomSelector.setOnOptionsRoomSelectedListener(new OnOptionsRoomSelectedListener() {
                        @Override
                        public void onOptionsRoomSelected(int moneyIndex, String str) {
                            dismiss();

                            // The callback's position is stored as mHouseType, even though the
                            // parameter is named moneyIndex.
                            mSearchOptions.mHouseType = moneyIndex;
                            Logx.d("onMoneySelected mQueryRoom:%s", moneyIndex);
                            mSearchOptionsView.mHouseTypeText.setText(str);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            moreDialog.setCanceledOnTouchOutside(true);
            moreDialog.show();
        }

    }

    /**
     * Fills a dialog's ListView with the fixed villa type options and reports the clicked row's
     * position and label to the listener. The listener must be set before the user can click,
     * because the click handler calls it without a null check.
     */
    private class SearchOptionsRoomSelector {
        private OnOptionsRoomSelectedListener mListener;
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private RoomAdapter mRoomAdapter;

        public SearchOptionsRoomSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The adapter receives the current mHouseType, so the row for the active choice is
            // drawn checked.
            mRoomAdapter = new RoomAdapter(mSearchOptions.mHouseType);
            mRoomAdapter.addAll("不限","独栋","双拼","联排","叠加");
            mList.setAdapter(mRoomAdapter);

            // Only positive, in-range positions are scrolled to. Position 0 is already at the top,
            // and any other value is ignored.
            int p = mSearchOptions.mHouseType;
            if (p > 0 && p < mRoomAdapter.getCount()) {
                mList.setSelection(p);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position doubles as the option index. The item is cast to String
                    // because the adapter holds only strings.
                    mListener.onOptionsRoomSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        public void setOnOptionsRoomSelectedListener(OnOptionsRoomSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Draws each option row and highlights only the row whose position equals the index given
         * at construction. The highlight therefore shows the choice that was active when the
         * dialog opened and does not move on click.
         */
        private class RoomAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public RoomAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    // A holder is created once per inflated row and stored as a view tag under the
                    // R.id.text key. Recycled rows fetch it back with the same key instead of
                    // looking up their children again.
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                // Both branches set the background and the check mark visibility, so a recycled
                // row never keeps the highlight of the row it last showed.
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


    }

    /**
     * Has the same structure as the type selector, but its six labels depend on the city level
     * from mData. Level 1, level 2 and every other level each have their own brackets. Label i
     * must match case i of getQueryPrice for the same level, or the shown bracket and the sent
     * range will differ.
     */
    private class SearchOptionsMoneySelector {

        private OnOptionsMoneySelectedListener mListener;
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private MoneyAdapter mMoneyAdapter;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            if (mData.getCitySelectedLev() == 1) {
                mMoneyAdapter.addAll("不限","5000元/月以下" , "5000-12000元/月" , "12000-20000元/月" , "20000-30000元/月"
                        , "30000元/月以上");
            }else if(mData.getCitySelectedLev() == 2){
                mMoneyAdapter.addAll("不限","4000元/月以下" , "4000-10000元/月" , " 10000-15000元/月" , "15000-20000元/月"
                        , "20000元/月以上");
            }else {
                mMoneyAdapter.addAll("不限", "3000元/月以下", "3000-5000元/月", "5000-8000元/月", "8000-15000元/月", "15000元/月以上");
            }
            mList.setAdapter(mMoneyAdapter);

            // Only positive, in-range indices are scrolled to, as in the type selector.
            int p = mSearchOptions.mMoneyIndex;
            if (p > 0 && p < mMoneyAdapter.getCount()) {
                mList.setSelection(p);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsMoneySelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Same drawing and recycling rules as RoomAdapter. The check mark is fixed to the price
         * index that was active when the dialog opened.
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
                // Both branches reset the background and check mark, so recycled rows do not keep
                // an earlier highlight.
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
    }

    /**
     * Callbacks receive the clicked row position, which is stored as the option index, and the
     * row's label, which becomes the filter cell's text.
     */
    private static interface OnOptionsMoneySelectedListener {
        public void onOptionsMoneySelected(int position, String str);
    }

    private static interface OnOptionsRoomSelectedListener {
        public void onOptionsRoomSelected(int position, String str);
    }


    /**
     * Holds the filter values and paging state. Its loading methods are synchronized on this
     * instance. An index of 0 for price or type means no filter.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        private int mMoneyIndex;
        private int mHouseType;
        private int mCityAreaListPosition;
        private String mDistrictName;
        private String mDistrictId;
        /**
         * The three position fields start at -1 and are handed to PositionDialogUtil unchanged
         * until the first area or subway pick.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mAreaParentPosition = -1;
        private String mBusinessId;
        private String mAreaId;
        private int mSubwayStationId;
        private boolean isArea = true;
        /**
         * Sent as the property type parameter of every request. Nothing in this class changes it.
         */
        private int mPropertyType = 3;
        private int mRentTypeIndex;

        /**
         * Stays -1 until the first response reports a total. loadNextPage refuses to load while it
         * is not positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private final String mType = "0";

        /**
         * Turns the total count into a page count by rounding up. With 10 rows per page, 25 gives
         * 3 pages, 20 gives 2 and 0 gives 0. A response whose page number or size differs from the
         * current ones throws IllegalArgumentException instead.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages, being on page 2 gives true, so load-more stays enabled. On page 3 it
            // gives false.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * The page count is cleared so that load-more is refused until the new first page reports
         * its total. The loading status is shown after the request has been started.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);

            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        /**
         * mPageNo is updated before loadData because the loader reads it for the request, and
         * setTotalSize later compares each response against it.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData(); 
        }

        /**
         * With 3 pages, loading while on page 2 requests page 3. Loading while on page 3, or
         * before any total is known, only logs and shows a toast that all listings are loaded.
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
         * Each request gets a new loader. Constructing it makes it the latest loader through the
         * static tag, so every earlier loader reports itself unavailable from then on.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, NewHouseVillaListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), SearchOptions.this);
        }

        /**
         * A type of 0 or less returns null and adds no type filter. A positive index is sent as
         * its decimal string, so 3 becomes "3".
         */
        public String getHouseType() {
            return mHouseType <= 0  ? null : mHouseType + "";
        }

        public String getType() {
            return mType;
        }

        /**
         * Returns the district name only when the stored list position is above 0. Otherwise it
         * returns null, which adds no district filter.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * Maps mMoneyIndex to a "min,max" string. The brackets depend on the city level and mirror
         * the labels in SearchOptionsMoneySelector. Index 0 gives null, meaning no price filter,
         * and any index outside 0 to 5 throws IllegalArgumentException. For example, level 2 with
         * index 3 gives "10000,15000".
         */
        public String getQueryPrice() {
            String queryPrice = null;
            if (mData.getCitySelectedLev()==1){
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0,5000";
                        break;
                    case 2:
                        queryPrice = "5000,12000";
                        break;
                    case 3:
                        queryPrice = "12000,20000";
                        break;
                    case 4:
                        queryPrice = "20000,30000";
                        break;
                    case 5:
                        // The top bracket has no upper limit in its label, so the request uses a
                        // large fixed upper bound instead.
                        queryPrice = "30000,1000000";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }else if (mData.getCitySelectedLev()==2){
                switch (mMoneyIndex) {
                    case 0:
                        queryPrice = null;
                        break;
                    case 1:
                        queryPrice = "0, 4000";
                        break;
                    case 2:
                        queryPrice = "4000,10000";
                        break;
                    case 3:
                        queryPrice = "10000,15000";
                        break;
                    case 4:
                        queryPrice = "15000,20000";
                        break;
                    case 5:
                        queryPrice = "20000,999999999";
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
                        queryPrice = "0, 3000";
                        break;
                    case 2:
                        queryPrice = "3000,5000";
                        break;
                    case 3:
                        queryPrice = "5000,8000";
                        break;
                    case 4:
                        queryPrice = "8000,15000";
                        break;
                    case 5:
                        queryPrice = "15000,999999999";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            }
            return queryPrice;
        }


        /**
         * Any filter change discards the current paging and reloads page 1, with the loading
         * status shown again.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * Each of the three callbacks logs, prints the exception's stack trace if there is one,
         * and forwards the arguments unchanged to the matching mListContent method.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }
    }

    /**
     * A single-use request wrapper. The class is static, so it holds no implicit reference to the
     * activity. It keeps only weak references to the listener and the activity, so a pending
     * request does not keep them reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {

        /**
         * Holds the tag of the most recently constructed loader and is shared by all instances.
         * Comparing it with mLoadTagPrivate tells whether this loader is still the latest one.
         */
        private static Object mLoadTag;

        private MainData mData = (MainData) MainData.getInstance();
        private int mPageSize = -1;
        private int mPageNo = -1;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<NewHouseVillaListActivity> mActivityRef;
        private boolean mHasExecute;

        public HouseListLoader(OnHouseListLoadListener listener, NewHouseVillaListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<NewHouseVillaListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                NewHouseVillaListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    available = mListenerRef.get() != null;
                }
            }
            return available;
        }

        /**
         * May run once per instance, and a second call throws IllegalAccessError. It stores the
         * page size and number for the callbacks, then fills HouseListApi from the options. start
         * is set to the 1-based page number, not a row offset, and rows is set to the page size.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseListApi api = new HouseListApi(this);
            // The city id is looked up from the selected city in the open-city table of mData.
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setHouseType(options.getHouseType());
            api.setQueryPrice(options.getQueryPrice());
            api.setDistrictName(options.getDistrictName());
            api.setPropertyType(options.mPropertyType + "");
            // A subway station id of 0 means none was chosen, so the parameter is sent only when
            // the id is non-zero.
            if (options.mSubwayStationId != 0){
                api.setSubwayStationId(options.mSubwayStationId +"");
            }
            // The area and business ids from the area dialog are passed on as they are, including
            // when they are null because nothing was picked.
            api.setDistrictId(options.mAreaId);
            api.setBusinessId(options.mBusinessId);
            api.setType(options.getType());
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each relay forwards only while the listener is still reachable. It adds the stored
            // page size and number, so the receiver can tell which page the response belongs to.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> response, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, info, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }

        /**
         * One method for each stage of a request: loading shown, progress and end. Each receives
         * the page size and number the request was made with.
         */
        public static interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception e, SocketApiResponse.SARespFrom from);
        }
    }


}
