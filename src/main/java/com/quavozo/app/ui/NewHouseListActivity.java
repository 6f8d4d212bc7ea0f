/*
 * An Android screen that lists rental houses ten at a time, filtered by room count, price band,
 * property type and an area or subway pick. Tapping an option in the bar opens a dialog whose list
 * is filled by a selector. A pick writes its index into the shared SearchOptions and calls
 * notifyOptionsChanged, which reloads from page 1. Each load builds a new HouseListLoader, which
 * reads the filters back from SearchOptions to configure HouseListApi. The loader relays loading,
 * progress and end callbacks through SearchOptions to ListContent, and the end callback feeds the
 * total count back to work out how many pages exist. Only the most recently built loader reports
 * itself available.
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
import com.quavozo.app.util.ToastUtil;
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
 * Whether the screen shows shared or whole renting is fixed once, from the "is_rent" intent extra.
 * That choice drives the title, the hint, the price bands, the rent-type query and the type passed
 * to RentalDemandActivity.
 */
public class NewHouseListActivity extends SupportActivity {
    /**
     * Passed into ListContent's constructor. It is switched to loading status on every first-page
     * load, and its retry button reloads page 1.
     */
    private LoadingLayout mLoadingLayout;
    /**
     * Receives every loader callback through SearchOptions and is told by setTotalSize whether
     * another page exists.
     */
    private ListContent mListContent;

    /**
     * Carries the tapped row's position, which becomes mQueryRoom, and its text, which is shown in
     * the option bar.
     */
    private interface OnOptionsRoomSelectedListener {
        void onOptionsRoomSelected(int queryRoom, String roomText);
    }

    /**
     * Carries the tapped row's position within the price band list currently in force, which
     * becomes mMoneyIndex.
     */
    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex, String moneyText);
    }

    /**
     * Despite the parameter names, the index is the rent-type row position, 0 or 1, which becomes
     * mPropertyType.
     */
    private interface OnOptionsRentTypeSelectedListener {
        void onOptionsRentTypeSelected(int moneyIndex, String moneyText);
    }

    /**
     * Fills a dialog's ListView with seven room choices whose row position is exactly the value
     * stored in mQueryRoom. getQueryRoom later turns that value into a range.
     */
    private class SearchOptionsRoomSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private mQueryRoomAdapter mMoneyAdapter;
        /**
         * Must be set through setOnOptionsRoomSelectedListener before any row is tapped, because
         * the click handler calls it without a null check.
         */
        private OnOptionsRoomSelectedListener mListener;


        public SearchOptionsRoomSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The current filter is read at construction, so the checkmark shows whatever was
            // picked before the dialog opened.
            int selected = mSearchOptions.mQueryRoom;
            mMoneyAdapter = new mQueryRoomAdapter(selected);
            // The order is the contract with getQueryRoom. Position 3 ("三居") becomes "3,3", and
            // position 6 ("五居以上") becomes "5,99".
            String[] moneyArray = new String[]{
                    "不限",
                    "一居",
                    "二居",
                    "三居",
                    "四居",
                    "五居",
                    "五居以上",
            };
            mMoneyAdapter.addAll(moneyArray);
            mList.setAdapter(mMoneyAdapter);
            // Only positions past the first are scrolled to, since row 0 is already at the top,
            // and out-of-range values are skipped.
            if (selected > 0 && selected < mMoneyAdapter.getCount()) {
                mList.setSelection(selected);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reports the position together with the row's own text, so the option bar
                    // shows the same label the user tapped.
                    mListener.onOptionsRoomSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });

        }

        /**
         * Highlights one row fixed at construction. A changed pick shows up the next time a dialog
         * opens, because each dialog builds a new selector and adapter.
         */
        private class mQueryRoomAdapter extends ArrayAdapterSupport<String> {
            private final int mPositionSelected;

            public mQueryRoomAdapter(int positionSelected) {
                // Resource 0 is passed because getView inflates its own row layout.
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Recycles rows. The holder is stored under the R.id.text tag key, so the same key
                // must be used to read it back.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                // Both the background and the check icon are set on every call, because a recycled
                // row may still carry the previous row's highlighted state.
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

        public void setOnOptionsRoomSelectedListener(OnOptionsRoomSelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Fills the price dialog with bands that must line up index for index with getQueryPrice. For
     * example, shared renting at index 2 is "500-1000元/月", which getQueryPrice sends as
     * "500,1000".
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
            // Read from the current filter when the dialog opens, so the row already in force is
            // checked.
            int selected = mSearchOptions.mMoneyIndex;
            mMoneyAdapter = new MoneyAdapter(selected);
            String[] moneyArray = null;
            // Shared renting takes precedence over city level. Otherwise the band list depends on
            // mData.getCitySelectedLev(): level 1, level 2, or any other value.
            if (mSearchOptions.isFightRent) {
                moneyArray = new String[]{
                        "不限",
                        "500元/月以下",
                        "500-1000元/月",
                        "1000-1500元/月",
                        "1500-2000元/月",
                        "2000-3000元/月",
                        "3000元/月以上",
                };

            } else if (mData.getCitySelectedLev() == 1) {
                // Six entries, so valid indexes are 0 to 5, matching the six cases getQueryPrice
                // accepts for level 1.
                moneyArray = new String[]{
                        "不限",
                        "1500元/月以下",
                        "1500-3000元/月",
                        "3000-5000元/月",
                        "5000-8000元/月",
                        "8000元/月以上",
                };
            } else if (mData.getCitySelectedLev() == 2) {
                moneyArray = new String[]{
                        "不限",
                        "1000元/月以下",
                        "1000-2000元/月",
                        "2000-3000元/月",
                        "3000-5000元/月",
                        "5000元/月以上",
                };
            } else {
                moneyArray = new String[]{
                        "不限",
                        "800元/月以下",
                        "800-1500元/月",
                        "1500-2500元/月",
                        "2500-3500元/月",
                        "3500元/月以上",
                };
            }
            mMoneyAdapter.addAll(moneyArray);
            mList.setAdapter(mMoneyAdapter);
            // Same rule as the room list: only an in-range position past 0 is scrolled to.
            if (selected > 0 && selected < mMoneyAdapter.getCount()) {
                mList.setSelection(selected);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a listener set through setOnOptionsMoneySelectedListener, this tap
                    // would dereference null.
                    mListener.onOptionsMoneySelected(position, (String) parent.getAdapter().getItem(position));
                }
            });

        }

        /**
         * Same row rendering as the room adapter. This MoneyAdapter belongs to the money selector
         * alone; the rent-type selector declares its own class of the same name.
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
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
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

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Offers two property types. The row position is stored in mPropertyType, and the loader sends
     * it as mPropertyType + 1, so "住宅" becomes "1" and "公寓" becomes "2".
     */
    private class SearchOptionsRentTypeSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        /**
         * Typed by this selector's own nested MoneyAdapter, not the money selector's.
         */
        private MoneyAdapter mRentTypeAdapter;
        private OnOptionsRentTypeSelectedListener mListener;

        public SearchOptionsRentTypeSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // mPropertyType starts at 0, so the first row is checked until the user picks another.
            int selected = mSearchOptions.mPropertyType;
            mRentTypeAdapter = new MoneyAdapter(selected);
            String[] moneyArray = new String[]{
                    "住宅",
                    "公寓",
            };

            mRentTypeAdapter.addAll(moneyArray);
            mList.setAdapter(mRentTypeAdapter);

            // With only two rows, this can scroll only when position 1 is selected.
            if (selected > 0 && selected < mRentTypeAdapter.getCount()) {
                mList.setSelection(selected);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsRentTypeSelected(position, (String) parent.getAdapter().getItem(position));
                }
            });
        }

        /**
         * Renders rows the same way as the other two adapters, with a fixed highlighted position.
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
                    holder.text = findViewByID(convertView, R.id.text);
                    holder.checkedImage = findViewByID(convertView, R.id.checkedImage);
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

        public void setOnOptionsRentTypeSelectedListener(OnOptionsRentTypeSelectedListener listener) {
            mListener = listener;
        }
    }

    /**
     * Binds the option bar and the request button from the activity layout. It must be built after
     * setContentView, since its constructor looks up the views right away.
     */
    private class SearchOptionsView {
        private FrameLayout mArea;
        private TextView mAreaText;
        private FrameLayout mRoom;
        private TextView mRoomTxte;
        private FrameLayout mMoney;
        private TextView mMoneyText;
        private TextView mRentTypeeText;
        private FrameLayout mRentType;
        private LinearLayout mOptionsView;

        public SearchOptionsView() {
            // Opens RentalDemandActivity with type 1 for shared renting and 0 otherwise, the same
            // rule the title-bar image uses.
            View lButton = findViewById(R.id.submitBtn);
            //租房需求
            lButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int type = 0;
                    if (mSearchOptions.isFightRent) {
                        type = 1;
                    }
                    RentalDemandActivity.open(NewHouseListActivity.this, type);
                }
            });
            mOptionsView = findViewByID(R.id.searchOptions);
            mArea = findViewByID(mOptionsView, R.id.optionArea);
            mAreaText = findViewByID(mOptionsView, R.id.optionAreaText);
            mMoneyText = findViewByID(mOptionsView, R.id.optionMoneyText);
            mRentTypeeText = findViewByID(mOptionsView, R.id.optionTypeText);
            mRoomTxte = findViewByID(mOptionsView, R.id.optionRoomText);

            mRentType = findViewByID(mOptionsView, R.id.rentType);
            // The rent-type option is forced visible whatever the layout declares.
            mRentType.setVisibility(View.VISIBLE);
            mRentType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectRentType();
                }
            });


            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectArea();
                }
            });

            mMoney = findViewByID(mOptionsView, R.id.optionMoney);
            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });

            mRoom = findViewByID(mOptionsView, R.id.optionRoom);
            mRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectRoom();
                }
            });
        }

        /**
         * Passes the stored positions and ids into PositionDialogUtil so the dialog can reopen on
         * the previous choice. The callback copies all seven values back, reloads from page 1 and
         * shows the picked name.
         */
        private void selectArea() {
            new PositionDialogUtil(getContext(), mSearchOptions.mAreaParentPosition, mSearchOptions.mSubwayChildrenPosition, mSearchOptions.mSubwayParentPosition, mSearchOptions.mBusinessId,
                    mSearchOptions.mAreaId, mSearchOptions.mSubwayStationId,  mSearchOptions.isArea ,new PositionDialogUtil.OnOptionsSelectedListener() {
                @Override
                public void onOptionsSelected(int mAreaParentPosition, int mSubwayChildrenPosition, int mSubwayParentPosition,
                                              String businessId, String areaId, int stationId, boolean isArea, String name) {
                    mSearchOptions.mAreaParentPosition = mAreaParentPosition;
                    mSearchOptions.mSubwayChildrenPosition = mSubwayChildrenPosition;
                    mSearchOptions.mSubwayParentPosition = mSubwayParentPosition;
                    mSearchOptions.mBusinessId = businessId;
                    mSearchOptions.mAreaId = areaId;
                    mSearchOptions.mSubwayStationId = stationId;
                    mSearchOptions.isArea = isArea;
                    mSearchOptions.notifyOptionsChanged();
                    // Goes through the activity field rather than this object; both are the same
                    // instance once onCreateSupport has assigned mSearchOptionsView.
                    mSearchOptionsView.mAreaText.setText(name);
                }
            });
        }

        /**
         * The selector is built in the dialog's onCreate, after super.onCreate, where the list is
         * looked up from the dialog's own layout.
         */
        private void onSelectRentType() {
            FreeDialog dialog = new FreeDialog(NewHouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsRentTypeSelector selector = new SearchOptionsRentTypeSelector(list);
                    selector.setOnOptionsRentTypeSelectedListener(new OnOptionsRentTypeSelectedListener() {
                        @Override
                        public void onOptionsRentTypeSelected(int moneyIndex, String moneyText) {
                            // Closes the dialog, stores the index, updates the label and then
                            // reloads. The reload must come last, because the loader reads
                            // mPropertyType when it builds the request.
                            dismiss();
                            mSearchOptions.mPropertyType = moneyIndex;
                            Logx.d("onMoneySelected moneyIndex:%s", moneyIndex);
                            mSearchOptionsView.mRentTypeeText.setText(moneyText);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            // Tapping outside closes the dialog and leaves the filter and list untouched.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Each opening builds a new selector, so the band list is rebuilt from the current
         * isFightRent and city level.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(NewHouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);
                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex, String moneyText) {
                            dismiss();
                            // Stores the index, not the text. getQueryPrice interprets it again at
                            // request time against the same band rules.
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
         * Same dialog flow as the other selectors. The stored mQueryRoom must stay within 0 to 6,
         * or getQueryRoom throws.
         */
        private void onSelectRoom() {
            FreeDialog dialog = new FreeDialog(NewHouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsRoomSelector selector = new SearchOptionsRoomSelector(list);
                    selector.setOnOptionsRoomSelectedListener(new OnOptionsRoomSelectedListener() {
                        @Override
                        public void onOptionsRoomSelected(int queryRoom, String roomText) {
                            dismiss();
                            mSearchOptions.mQueryRoom = queryRoom;
                            Logx.d("onMoneySelected mQueryRoom:%s", queryRoom);
                            mSearchOptionsView.mRoomTxte.setText(roomText);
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
     * Bridges the list widget and SearchOptions. Its constructor reads mLoadingLayout, so it must
     * be created after that field is assigned.
     */
    private class ListContent extends HouseListContent {
        public ListContent() {
            super(getContext(), mLoadingLayout, true);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            super.onLoadMore();
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onApiEnd(pageSize, pageNo, response, exception, from);
            Page<House> page = null;
            if (response != null && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            // A null page covers both a failed request and a missing entity. A failed first page
            // leaves mPageCount at -1, so load-more stays refused until a refresh or retry.
            if (page != null) {
                // setTotalSize throws if the callback's page number or size differs from the
                // current ones.
                mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
            } else if (pageNo > 1 && pageNo == mSearchOptions.mPageNo) {
                // A later page that did not load is not kept as current, so the next load-more asks for it again.
                mSearchOptions.mPageNo = pageNo - 1;
            }
        }
    }

    /**
     * Holds every filter value and the paging state, and is the listener for each loader. The
     * loader reads its fields and getters directly while building a request.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private String mAreaId;
        private String mBusinessId;
        /**
         * The three positions start at -1 and are handed back to PositionDialogUtil so it can
         * restore the previous pick.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private int mAreaParentPosition = -1;
        /**
         * getDistrictName sends mDistrictName only while this is above 0.
         */
        private int mCityAreaListPosition;
        private String mDistrictName;
        /**
         * 0 means no station; the loader sets the station id on the request only when it is
         * nonzero.
         */
        private int mSubwayStationId;
        private boolean isArea = true;
        private int mPropertyType = 0; //物业类型  0:住宅、1:公寓
        /**
         * Room selector position 0 to 6, where 0 means no room filter.
         */
        private int mQueryRoom;
        /**
         * Position within whichever price band list is in force, where 0 means no price filter.
         */
        private int mMoneyIndex;

        /**
         * Set in onCreateSupport before the first load, because the price bands and rent type
         * depend on it.
         */
        private boolean isFightRent;
        /**
         * -1 marks the page count as unknown until a response with a total arrives.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        /**
         * The page number is 1-based and is sent to the API as start.
         */
        private int mPageNo = 1;
        /**
         * Always sent as the request's type by getType.
         */
        private final String mType = "0";


        /**
         * Works out the page count by rounding up. A total of 25 with page size 10 gives 2
         * remainder 5, so 3 pages, while 20 gives exactly 2. hasMorePage is true while the current
         * page is below that count.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Guards against applying a total that belongs to another page or size than the one
            // currently tracked.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            ListContent content = mListContent;
            content.setHasMorePage(hasMorePage);
        }

        /**
         * Resetting mPageCount first makes load-more refuse until the new first page reports a
         * total. The loading status is set after the request is issued.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Moves one page forward only when the count is known. For example, mPageCount 3 and
         * mPageNo 2 loads page 3. While the count is -1, the else branch shows the all-loaded
         * toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                ++mPageNo;
                loadPage(mPageNo);
                ToastUtil.showShort("正在加载更多房源");
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(NewHouseListActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * A new loader is built for every request, and building it makes it the only available
         * loader. SearchOptions is passed both as the callback listener and as the filter source.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, NewHouseListActivity.this);
            String cityId = mData.getCitySelectedId();
            loader.load(mPageSize, mPageNo, cityId, this);
        }

        /**
         * Builds a "min,max" room range. 0 or less gives null (no filter), 1 to 5 give "n,n" such
         * as 3 giving "3,3", 6 gives "5,99", and anything above 6 throws.
         */
        public String getQueryRoom() {
            String queryRoom;
            if (mQueryRoom <= 0) {
                queryRoom = null;
            } else if (mQueryRoom == 6) {
                queryRoom = "5,99";
            } else if (mQueryRoom > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                queryRoom = mQueryRoom + "," + mQueryRoom;
            }

            return queryRoom;
        }

        /**
         * Shared renting asks for rent types "2,3", and whole renting asks for "1".
         */
        public String getRentType() {
            String rentType = "1"; // 1整租 2合租
            if (isFightRent) {
                rentType = "2,3";
            }
            return rentType;
        }

        public String getType() {
            return mType;
        }

        /**
         * Returns null while mCityAreaListPosition is 0 or below, so no district name is sent.
         */
        public String getDistrictName() {
            String districtName = mCityAreaListPosition <= 0 ? null : mDistrictName;
            return districtName;
        }

        // 价格
        public String getQueryPrice() {
            String queryMoney = null;
            // Checked before city level, in the same precedence as the money selector.
            if (isFightRent) {
                switch (mMoneyIndex) {
                    case 0:
                        queryMoney = null;
                        break;
                    case 1:
                        queryMoney = "0,500";
                        break;

                    case 2:
                        queryMoney = "500,1000";
                        break;
                    case 3:
                        queryMoney = "1000,1500";
                        break;

                    case 4:
                        queryMoney = "1500,2000";
                        break;
                    case 5:
                        queryMoney = "2000,3000";
                        break;
                    case 6:
                        queryMoney = "3000,999999";
                        break;
                    default:
                        throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                }
            } else {
                // City level is read again at request time rather than at selection time.
                if (mData.getCitySelectedLev() == 1) {
                    switch (mMoneyIndex) {
                        case 0:
                            queryMoney = null;
                            break;
                        case 1:
                            queryMoney = "0,1500";
                            break;
                        case 2:
                            queryMoney = "1500,3000";
                            break;
                        case 3:
                            queryMoney = "3000,5000";
                            break;
                        case 4:
                            queryMoney = "5000,8000";
                            break;
                        case 5:
                            queryMoney = "8000,99999999";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                } else if (mData.getCitySelectedLev() == 2) {
                    switch (mMoneyIndex) {
                        case 0:
                            queryMoney = null;
                            break;
                        case 1:
                            queryMoney = "0,1000";
                            break;

                        case 2:
                            queryMoney = "1000,2000";
                            break;
                        case 3:
                            queryMoney = "2000,3000";
                            break;

                        case 4:
                            queryMoney = "3000,5000";
                            break;
                        case 5:
                            queryMoney = "5000,9999999999";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                } else {
                    switch (mMoneyIndex) {
                        case 0:
                            queryMoney = null;
                            break;
                        case 1:
                            queryMoney = "0,800";
                            break;

                        case 2:
                            queryMoney = "800,1500";
                            break;
                        case 3:
                            queryMoney = "1500,2500";
                            break;

                        case 4:
                            queryMoney = "2500,3500";
                            break;
                        case 5:
                            queryMoney = "3500,9999999999";
                            break;
                        default:
                            throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
                    }
                }
            }

            return queryMoney;
        }

        /**
         * Every filter change and the retry button come through here, so any change restarts
         * paging at page 1.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, response, exception, from);
        }
    }

    private SearchOptions mSearchOptions;
    private SearchOptionsView mSearchOptionsView;
    /**
     * Shared app data supplying the selected city, its level and the open-city list.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_list_new_activity);
        mSupportBar = new SupportBar(this);
        View loadingLayout = findViewByID(R.id.loading_layout);
        mLoadingLayout = (LoadingLayout) loadingLayout;
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry goes through the same path as a filter change, reloading page 1.
                mSearchOptions.notifyOptionsChanged();
            }
        });

        ImageView rightImg = findViewByID(R.id.SupportBarRightImg);
        ((ImageView) findViewByID(R.id.hiht_image)).setImageResource(R.drawable.hint);
        // Opens RentalDemandActivity with 1 for shared renting and 0 otherwise.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int idType = 0;
                if (mSearchOptions.isFightRent) {
                    idType = 1;
                }
                RentalDemandActivity.open(NewHouseListActivity.this, idType);
            }
        });
        rightImg.setVisibility(View.VISIBLE);
        String city = mData.getCitySelected();
        // Without a selected city the screen cannot build a request, so it stops here with an
        // exception.
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }

        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // Defaults to whole renting when the extra is absent.
        mSearchOptions.isFightRent = getIntent().getBooleanExtra("is_rent", false);
        if (mSearchOptions.isFightRent) {//合租
            mSupportBar.getTitle().setText("合租");
            HintUtil.FYHintControl(this, 2, findViewByID(R.id.hiht_image), findViewByID(R.id.hiht_image));
        } else {//整租
            mSupportBar.getTitle().setText("整租");
            HintUtil.FYHintControl(this, 1, findViewByID(R.id.hiht_image), findViewByID(R.id.hiht_image));
        }
        // Runs last, once the filters, views and ListContent all exist.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Performs one list request. It holds the listener and activity only through weak references,
     * so a pending request does not keep them reachable, and it forwards each UI callback with the
     * page size and number it was started with.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        private MainData mData = (MainData) MainData.getInstance();
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<NewHouseListActivity> mActivityRef;
        /**
         * Marks the loader as used; load refuses to run twice.
         */
        private boolean mHasExecute;
        /**
         * Remembered in load so each callback can report which page it belongs to.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Static, so it is shared by every loader. It always holds the tag of the most recently
         * constructed one.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        /**
         * True only when this loader is the newest, its activity is still reachable and available,
         * and its listener is still reachable. For example, changing a filter while page 1 loads
         * builds a new loader, after which the older one reports false.
         */
        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            if (mLoadTag == mLoadTagPrivate) {
                NewHouseListActivity loadActivity = mActivityRef.get();
                if (loadActivity != null && loadActivity.isAvailable()) {
                    OnHouseListLoadListener listener = mListenerRef.get();
                    if (listener != null) {
                        isAvailable = true;
                    }
                }
            }
            return isAvailable;
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Replacing the static tag here makes every earlier loader report unavailable from now on.
         */
        public HouseListLoader(OnHouseListLoadListener listener, NewHouseListActivity loadActivity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<NewHouseListActivity>(loadActivity);
        }

        /**
         * Throws IllegalAccessError on a second call. start carries the page number itself, so
         * page 2 with size 10 sends start "2" and rows "10". The city id comes from the open-city
         * data for the selected city.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseListApi api = new HouseListApi(this);
            String id = mData.getOpenCityData().getCity(mData.getCitySelected()).id;
            api.setCityId(id);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));

            // Null results from the getters are passed straight through when no filter applies.
            String query = options.getQueryRoom();
            api.setQueryRoom(query);

            query = options.getQueryPrice();
            api.setQueryPrice(query);

            query = options.getDistrictName();
            api.setDistrictName(query);

            String rentType = options.getRentType();
            api.setRentType(rentType);

            String type = options.getType();
            api.setType(type);

            // Shifts the 0-based property type to the 1-based value sent, so 0 becomes "1" and 1
            // becomes "2".
            api.setPropertyType((options.mPropertyType + 1) + "");
            api.setIsRealHouse("1");
            if (options.mSubwayStationId != 0) {
                api.setSubwayStationId(options.mSubwayStationId + "");
            }
            // The district and business ids stay null until an area has been picked.
            api.setDistrictId(options.mAreaId);
            api.setBusinessId(options.mBusinessId);

            // This loader is the callback, so the onShow methods below receive the results.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }
    }
}
