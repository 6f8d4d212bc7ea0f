/*
 * Shows a paged, filterable list of houses for the city chosen in MainData, and opens a detail
 * screen for a tapped house. Filter buttons open dialogs whose selectors write the chosen row
 * indexes into the shared SearchOptions, and every change restarts loading at page one.
 * SearchOptions builds a one-shot HouseListLoader for each page request; the loader turns the
 * indexes into API parameters and sends loading, progress and end callbacks back through
 * SearchOptions to ListContent. ListContent then updates the refresh tip, the loading layout, the
 * load-more footer and the rows. District and subway choices are fetched first by CityAreaLoader
 * and SubwayLineLoader, which show a blocking dialog with cancel and retry and keep a successful
 * result for later dialogs.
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

public class HouseListActivity extends SupportActivity {
    /**
     * Shared app data. The selected city name read from it drives the house query and both option
     * loaders, so it must be set before this screen is created.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;
    /**
     * Filter indexes and paging state shared by every dialog, the list and the loader; it is the
     * single source for request parameters.
     */
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private SearchOptionsView mSearchOptionsView;

    /**
     * Created once per screen, so a successful district or subway fetch is cached and later dialog
     * openings skip the network.
     */
    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_list_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry from the failed loading layout takes the same path as pull-to-refresh and restarts
        // paging at page one.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        String city = mData.getCitySelected();
        // No query can be built without a city, so an empty selection ends creation with an
        // exception instead of showing an empty screen.
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }
        mSupportBar.getTitle().setText("查看房源");
        // Order matters here: ListContent must exist before SearchOptions.loadFirstPage runs,
        // because that call reads the list adapter and all load callbacks are delivered to it.
        // SearchOptionsView only reads mSearchOptions when a button is tapped, so it can be built
        // before it.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();

        // Both loaders receive the city name, not an id; they send it as the city name parameter
        // of their APIs.
        mCityAreaLoader = new CityAreaLoader(HouseListActivity.this, mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(HouseListActivity.this, mData.getCitySelected());
        // The rent mode has to be set before the first load, because getRentType and the rent-type
        // choice list both branch on it; it defaults to false when the is_rent extra is missing.
        mSearchOptions.isFightRent = getIntent().getBooleanExtra("is_rent",false);
        mSearchOptions.loadFirstPage();
    }

    /**
     * Fills a dialog list with the floor-space range labels, checks the row stored in mSpaceIndex
     * and passes a tapped row to its listener. The row number is the same index that getQueryArea
     * maps to a range, so label order here and the cases there must stay aligned.
     */
    private class SearchOptionsSpaceSelector {

        private ListView mList;

        private Context mContext;

        private LayoutInflater mInflater;

        private SpaceAdapter mSpaceAdapter;
        private OnOptionsSpaceSelectedListener mListener;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The adapter copies the index when the dialog opens, so the check mark shows the
            // value from that moment; the dialog is dismissed on the first tap anyway.
            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mSpaceIndex);
            String[] spaces = {"不限", "50平米以下", "50-70平米",
                    "70-90平米", "90-110平米", "110-130平米", "130-150平米", "150-200平米", "200平米以上"};
            mSpaceAdapter.addAll(spaces);
            mList.setAdapter(mSpaceAdapter);
            int positionCheck = mSearchOptions.mSpaceIndex;
            // Row 0 is already at the top, so only a valid later row needs scrolling; an index
            // outside the list leaves the list unscrolled.
            if ((positionCheck > 0) && (positionCheck < mSpaceAdapter.getCount())) {
                mList.setSelection(positionCheck);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener must be set before the first tap. It receives the raw row
                    // number, for example 3 for the 70-90 range, which getQueryArea sends as
                    // "70,90".
                    mListener.onOptionsSpaceSelected(position);
                }
            });
        }

        public void setOnOptionsSpaceSelectedListener(OnOptionsSpaceSelectedListener l) {
            mListener = l;
        }

        /**
         * Row views for the space list; the checked row gets the highlighted background and a
         * visible check image, other rows the normal background.
         */
        private class SpaceAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public SpaceAdapter(int positionSelected) {
                super(mContext, 0);
                this.mPositionSelected = positionSelected;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    // The holder is stored under the R.id.text tag key and read back with the same
                    // key when the row is reused, so both places must use the same id.
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                // Every bind sets both the checked and unchecked look, because a reused row may
                // still carry the look of the row it last showed.
                boolean isChecked = (mPositionSelected == position);
                if (isChecked) {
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
     * Same pattern as the space selector, for monthly rent ranges. Rows match the cases of
     * getQueryPrice one to one: row 2 is stored in mMoneyIndex and later sent as "1500,3000".
     */
    private class SearchOptionsMoneySelector {

        private ListView mList;

        private Context mContext;

        private LayoutInflater mInflater;

        private MoneyAdapter mMoneyAdapter;
        private OnOptionsMoneySelectedListener mListener;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            String[] areas = {"不限", "1500元以下", "1500-3000元",
                    "3000-5000元", "5000-8000元", "8000元以上"};
            mMoneyAdapter.addAll(areas);
            mList.setAdapter(mMoneyAdapter);
            int positionCheck = mSearchOptions.mMoneyIndex;
            // Only a row after the first, inside the list bounds, scrolls the list to the saved
            // choice.
            if ((positionCheck > 0) && (positionCheck < mMoneyAdapter.getCount())) {
                mList.setSelection(positionCheck);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsMoneySelected(position);
                }
            });
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener l) {
            mListener = l;
        }

        /**
         * Row views for the price list, checked by comparing each row with the index captured when
         * the dialog opened.
         */
        private class MoneyAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public MoneyAdapter(int positionSelected) {
                super(mContext, 0);
                this.mPositionSelected = positionSelected;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isChecked = (mPositionSelected == position);
                if (isChecked) {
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
     * Same pattern for the floor position. Rows 0 to 3 match the switches in getFloorArea and
     * getQueryFloor, which throw for any other index.
     */
    private class SearchOptionsFloorSelector {

        private ListView mList;

        private Context mContext;

        private LayoutInflater mInflater;

        private FloorAdapter mFloorAdapter;
        private OnOptionsFloorSelectedListener mListener;

        public SearchOptionsFloorSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            mFloorAdapter = new FloorAdapter(mSearchOptions.mFloorIndex);
            String[] areas = {"不限", "底层", "中间层",
                    "顶层"};
            mFloorAdapter.addAll(areas);
            mList.setAdapter(mFloorAdapter);
            int positionCheck = mSearchOptions.mFloorIndex;
            // Only a row after the first, inside the list bounds, scrolls the list to the saved
            // choice.
            if ((positionCheck > 0) && (positionCheck < mFloorAdapter.getCount())) {
                mList.setSelection(positionCheck);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsFloorSelected(position);
                }
            });
        }

        public void setOnOptionsFloorSelectedListener(OnOptionsFloorSelectedListener l) {
            mListener = l;
        }

        /**
         * Row views for the floor list, checked by comparing each row with the index captured when
         * the dialog opened.
         */
        private class FloorAdapter extends ArrayAdapterSupport<String> {

            private final int mPositionSelected;

            public FloorAdapter(int positionSelected) {
                super(mContext, 0);
                this.mPositionSelected = positionSelected;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isChecked = (mPositionSelected == position);
                if (isChecked) {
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
     * Binds the five buttons of the searchOptions bar to dialog launchers. Each dialog writes its
     * choice into mSearchOptions and then calls notifyOptionsChanged, which reloads from page one.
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

        /**
         * The district dialog opens only after CityAreaLoader reports success, either at once from
         * its cache or after its own loading dialog ends; a failed or cancelled load shows
         * nothing.
         */
        private void onSelectArea() {
            mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                @Override
                public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                    if (!success) {
                        return;
                    }
                    FreeDialog dialog = new FreeDialog(HouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            ListView list = (ListView) findViewByID(R.id.list);
                            // The selector is built inside the dialog's onCreate because the list
                            // view exists only after the dialog layout is inflated.
                            SearchOptionsAreaSelector selectorLike = new SearchOptionsAreaSelector(cityAreas, list);
                            selectorLike.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                @Override
                                public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                    dismiss();
                                    // Id, name and row are stored together: the id drives the
                                    // check mark, the row drives scrolling and decides in
                                    // getDistrictName whether the name is sent, and the name is
                                    // the value the API receives.
                                    mSearchOptions.mDistrictId = item.id;
                                    mSearchOptions.mDistrictName = item.name;
                                    mSearchOptions.mCityAreaListPosition = listPosition;
                                    Logx.d("onAreaSelected id:%s, name:%s", item.id, item.name);
                                    mSearchOptions.notifyOptionsChanged();
                                }
                            });
                        }
                    };
                    // Tapping outside closes the dialog without changing any option or reloading.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }

        /**
         * Price dialog; the chosen row replaces mMoneyIndex and reloads page one.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(HouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector selectorLike = new SearchOptionsMoneySelector(list);
                    selectorLike.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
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
         * Space dialog; the chosen row replaces mSpaceIndex and reloads page one.
         */
        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(HouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsSpaceSelector selectorLike = new SearchOptionsSpaceSelector(list);
                    selectorLike.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                        @Override
                        public void onOptionsSpaceSelected(int spaceIndex) {
                            dismiss();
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

        /**
         * Floor dialog; the chosen row replaces mFloorIndex and reloads page one.
         */
        private void onSelectFloor() {
            FreeDialog dialog = new FreeDialog(HouseListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsFloorSelector selectorLike = new SearchOptionsFloorSelector(list);
                    selectorLike.setOnOptionsFloorSelectedListener(new OnOptionsFloorSelectedListener() {
                        @Override
                        public void onOptionsFloorSelected(int floorIndex) {
                            dismiss();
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

        /**
         * The last category of the more dialog lists subway lines, so the whole dialog waits for
         * SubwayLineLoader to succeed before opening.
         */
        private void onSelectMore() {
            mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                @Override
                public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                    if (!success) {
                        return;
                    }
                    // A null line list becomes empty so the handler below always has a list. With
                    // no lines the name list is empty too, so only the unrestricted subway row can
                    // be chosen and no index lookup happens.
                    if(subwayLines == null) {
                        subwayLines = new ArrayList<>();
                    }
                    SearchOptionsView.this.onSelectMore(subwayLines,subwayLinesName);
                }
            });
        }

        /**
         * Two-level dialog: the parent list picks a category and the child list a choice inside
         * it; a child tap closes the dialog and applies the choice.
         */
        private void onSelectMore(final List<CityBusiness> subwayLines ,final List<String> subwayLinesName) {
            FreeDialog dialog = new FreeDialog(HouseListActivity.this,R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView parent = (ListView) findViewByID(R.id.listParent);
                    ListView children = (ListView) findViewByID(R.id.listChildren);
                    SearchOptionsMoreSelector moreSelector = new SearchOptionsMoreSelector(subwayLinesName,parent,children);
                    moreSelector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();
                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                            if (parent == 0) {
                                if (child != 0) {
                                    // Category 0 lists a single row, so any other child is treated
                                    // as an impossible state.
                                    throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                                }
                                mSearchOptions.resetMoreOptions();
                                mSearchOptions.mPropertyType = 0;
                            } else if (parent == 1) {
                                mSearchOptions.resetMoreOptions();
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
                                if(child == 0) {
                                    mSearchOptions.mSubwayLineId = null;
                                    mSearchOptions.mSubwayLineListPosition = 0;
                                }else {
                                    // The subway child list starts with an unrestricted row, so
                                    // child 3 maps to subwayLines.get(2). The id is kept as text,
                                    // and the row is stored so the dialog can check it again next
                                    // time.
                                    mSearchOptions.mSubwayLineId= subwayLines.get(child -1).id +"";
                                    mSearchOptions.mSubwayLineListPosition = child;
                                }
                            } else {
                                throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                            }
                            // Every accepted choice, including the unrestricted ones, restarts the
                            // list at page one.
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
     * Callbacks from the selectors to their dialogs; the district one passes the item and its row,
     * the others pass only the row.
     */
    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea area, int listPosition);
    }

    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex);
    }

    private interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    private interface OnOptionsFloorSelectedListener{
        void onOptionsFloorSelected(int floorIndex);
    }

    private interface OnOptionsMoreSelectedListener {
        void onOptionsMoreSelected(int parent, int child);
    }

    /**
     * Lists the fetched districts behind an added unrestricted row with a null id, checks the row
     * whose id equals the stored district id and reports the tapped item with its row.
     */
    private class SearchOptionsAreaSelector {

        private ListView mList;

        private Context mContext;

        private LayoutInflater mInflater;

        private AreasAdapter mAreasAdapter;

        private OnOptionsAreaSelectedListener mListener;

        public SearchOptionsAreaSelector(final List<CityArea> cityAreas, ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            // Row 0 has a null id, so it shows as checked whenever no district is chosen, since
            // Objects.equals treats two nulls as equal.
            CityArea cityArea = new CityArea();
            cityArea.id = null;
            cityArea.name = "不限";
            mAreasAdapter.add(cityArea);
            // A null or empty district list leaves only the unrestricted row in the dialog.
            if (!EmptyUtil.isEmpty(cityAreas)) {
                mAreasAdapter.addAll(cityAreas);
            }
            mList.setAdapter(mAreasAdapter);
            int positionCheck = mSearchOptions.mCityAreaListPosition;
            // Scrolling happens only if the saved row still holds the saved id, which guards
            // against a district list whose order or length differs from when the choice was made.
            if ((positionCheck > 0) && (positionCheck < mAreasAdapter.getCount()) && mAreasAdapter.getItem(positionCheck).id.equals(mSearchOptions.mDistrictId)) {
                mList.setSelection(positionCheck);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item and its row are taken from the same adapter, so they always
                    // describe the same district.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener l) {
            mListener = l;
        }

        /**
         * Row views for the district list; the check follows the district id rather than the row.
         */
        private class AreasAdapter extends ArrayAdapterSupport<CityArea> {

            private final String mCityAreaIdSelected;

            public AreasAdapter(String cityId) {
                super(mContext, 0);
                this.mCityAreaIdSelected = cityId;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                CityArea cityArea = getItem(position);

                // Comparing ids instead of rows keeps the check on the right district even if the
                // list order differs between openings.
                boolean isChecked = Objects.equals(cityArea.id, mCityAreaIdSelected);
                if (isChecked) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(cityArea.name);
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
     * Two linked lists: the parent list picks a category and the child list shows that category's
     * choices, rebuilt with a new ChildrenAdapter on each category tap. Only a child tap reports a
     * selection, as the pair of category row and child row.
     */
    private class SearchOptionsMoreSelector {

        private ListView mListParent;

        private ListView mListChildren;

        private Context mContext;

        private LayoutInflater mInflater;

        private ParentAdapter mParentAdapter;

        private ChildrenAdapter mChildrenAdapter;

        /**
         * Subway line names in the same order as the line list kept by SubwayLineLoader; the
         * subway category shows them after its unrestricted row.
         */
        private final List<String> mSubwayLinesName;

        private OnOptionsMoreSelectedListener mListener;

        public SearchOptionsMoreSelector(List<String> subwaysName, ListView parent, ListView children) {
            mSubwayLinesName = subwaysName;
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
            int parentChecked;
            int childrenChecked;

            mListParent = parent;
            mListChildren = children;

            mParentAdapter = new ParentAdapter();
            // The dialog opens on the first category with a non-default value, in this fixed
            // order. For example mQueryRoom 3 together with mFeaturesIndex 2 opens category 2 with
            // row 3 checked; the features choice stays active but is not shown until its category
            // is tapped.
            if (mSearchOptions.mPropertyType > 0) {
                parentChecked = 1;
                childrenChecked = mSearchOptions.mPropertyType;
            } else if (mSearchOptions.mQueryRoom > 0) {
                parentChecked = 2;
                childrenChecked = mSearchOptions.mQueryRoom;
            } else if (mSearchOptions.mRentTypeIndex > 0) {
                parentChecked = 3;
                childrenChecked = mSearchOptions.mRentTypeIndex;
            } else if (mSearchOptions.mRenovationIndex > 0) {
                parentChecked = 4;
                childrenChecked = mSearchOptions.mRenovationIndex;
            } else if (mSearchOptions.mFeaturesIndex > 0) {
                parentChecked = 5;
                childrenChecked = mSearchOptions.mFeaturesIndex;
            }else if(mSearchOptions.mSubwayLineListPosition > 0) {
                parentChecked = 6;
                childrenChecked = mSearchOptions.mSubwayLineListPosition;
            } else {
                parentChecked = 0;
                childrenChecked = 0;
            }
            mParentAdapter.setPositionChecked(parentChecked);
            mListParent.setAdapter(mParentAdapter);

            // The child adapter is built from the parent's checked row so both lists start in
            // step.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childrenChecked);
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    // A fresh adapter is needed because each category has a different set and
                    // count of rows.
                    mChildrenAdapter = new ChildrenAdapter(position);
                    int childrenChecked = -1;
                    if (position == 0) {
                        // In the unrestricted category, its only row shows as checked when no
                        // other more-option is set; otherwise -1 checks no row, because
                        // unrestricted is not the active state.
                        childrenChecked = mSearchOptions.hasMoreOptionsNotDefault() ? -1 : 0;
                    } else if (position == 1) {
                        childrenChecked = mSearchOptions.mPropertyType;
                    } else if (position == 2) {
                        childrenChecked = mSearchOptions.mQueryRoom;
                    } else if (position == 3) {
                        childrenChecked = mSearchOptions.mRentTypeIndex;
                    } else if (position == 4) {
                        childrenChecked = mSearchOptions.mRenovationIndex;
                    } else if (position == 5) {
                        childrenChecked = mSearchOptions.mFeaturesIndex;
                    } else if(position == 6) {
                        childrenChecked = mSearchOptions.mSubwayLineListPosition;
                    } else {
                        // Only the seven parent rows exist, so any other position is treated as an
                        // impossible state.
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(childrenChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The child row is marked before the listener runs; the listener then
                    // dismisses the dialog and reloads with the category from the parent adapter.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener l) {
            mListener = l;
        }

        /**
         * Category labels; their order is the category number tested in onSelectMore, in the
         * constructor above and in ChildrenAdapter, so all of them must change together.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {

            /**
             * -1 means no category is checked until setPositionChecked is called.
             */
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                String[] more = {"不限", "房屋类型", "户型", "出租方式", "装修", "特色","地铁"};
                addAll(more);
            }

            /**
             * Skips notifyDataSetChanged when the value is unchanged, so setting the same row
             * again does not redraw the list.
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isChecked = (position == getPositionChecked());
                if (isChecked) {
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
         * Builds the choice labels for one category. Rows of categories 1 to 3 are stored as they
         * are, while categories 4 to 6 start with an added unrestricted row, so getRenovation,
         * getFeatures and the subway lookup subtract one from the stored row.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
                if (parentPosition == 0) {
                    String[] more = {"不限"};
                    addAll(more);
                } else if (parentPosition == 1) {
                    String[] more = {"住宅", "公寓"};
                    addAll(more);
                } else if (parentPosition == 2) {
                    String[] more = {"不限", "一居", "二居", "三居", "四居", "五居", "五居以上"};
                    addAll(more);
                } else if (parentPosition == 3) {
                    String[] more ;
                    // The rent-type rows depend on the rent mode from the intent: shared mode
                    // offers three rows that getRentType maps to codes, otherwise a single row
                    // whose index getRentType ignores.
                    if(mSearchOptions.isFightRent) {
                        more = new String[]{"不限", "单间", "床位"};

                    }else {
                        more = new String[]{"整租"};
                    }
                    addAll(more);
                } else if (parentPosition == 4) {
                    String[] more = {"不限"};
                    addAll(more);
                    // Renovation labels come from HouseUtil; their order must match
                    // getRenovationIds2, which getRenovation calls with the row minus one.
                    addAll(HouseUtil.getAllRenovation2());
                } else if (parentPosition == 5) {
                    String[] more = {"不限"};
                    addAll(more);
                    // Feature labels come from HouseUtil; their order must match getFeatureIds2,
                    // which getFeatures calls with the row minus one.
                    addAll(HouseUtil.getAllFeatures2());
                } else if (parentPosition == 6) {
                    String[] more = {"不限"};
                    addAll(more);
                    // Line names follow the unrestricted row, so row n here is line n-1 in the
                    // line list.
                    addAll(mSubwayLinesName);
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parentPosition);
                }
            }

            /**
             * -1 checks nothing; the value is compared with each row in getView.
             */
            public void setPositionChecked(int position) {
                if (mPositionChecked != position) {
                    mPositionChecked = position;
                    notifyDataSetChanged();
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isChecked = (position == mPositionChecked);
                if (isChecked) {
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
     * Owns the house list, pull-to-refresh, the load-more footer and the sliding refresh tip under
     * the support bar. SearchOptions drives it through onApiLoading, onApiProgress and onApiEnd,
     * and it calls back into SearchOptions for refresh and for the next page.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private TextView mSupportBarRefreshTip;
        private ListContentAdapter mAdapter;

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden and is shown only by ensureRefreshTipShowing.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(HouseListActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(HouseListActivity.this, R.anim.slide_to_up_self100);
            // The tip is set GONE only when the slide-out ends, so it stays visible while it
            // slides away.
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

            // The list is found through its parents: the content frame, then the swipe layout
            // inside it.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps the same list adapter and reports load-more requests to this
            // object; the ListView itself is given the plain adapter.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * A page number above 1 means a load-more request, which gets its own tip text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket API's progress type. Request progress fills the first
            // half of the shown percentage and response progress the second: request at 40% shows
            // 20%, response at 40% shows 50 + 40 / 2 = 70%. A progress source other than these two
            // throws.
            SocketApiProgressInfo progressInfoLocal = (SocketApiProgressInfo) progressInfo;
            int progress = progressInfoLocal.getProgressPercentInt();
            if (progressInfoLocal.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (progressInfoLocal.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                throw new IllegalAccessError("error progress from " + progressInfoLocal.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            // Turns the swipe adapter's load-more state on or off; setTotalSize decides which.
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Handles the last callback of one page load. The loading layout is updated first for any
         * page-one result, before the staleness checks, so a failed first page with no rows on
         * screen shows the failure layout even if a newer load is already running.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (exception == null) {
                    //首页第一页成功
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    //首页第一页失败
                    if(mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Both guards compare the size and page recorded by the loader when its request began
            // with the current paging state; a result for any other page is dropped before it can
            // touch the rows.
            if (mSearchOptions.mPageSize != pageSize) {
                return;
            }
            if (mSearchOptions.mPageNo != pageNo) {
                //忽略已过期页码的返回结果
                return;
            }
            // From here on the refresh spinner and the load-more footer are stopped, whether the
            // page succeeded or failed.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            // A missing response, entity or result all end in the failure branch below.
            Page<House> page = null;
            if (result != null) {
                if (result.getEntity() != null) {
                    page = result.getEntity().result;
                }
            }
            try {
                if (page != null) {
                    // page.sum holds the total count as text; a non-numeric value throws and is
                    // caught below as a load failure. setTotalSize also switches the load-more
                    // footer on or off.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                    // Page one replaces the rows; later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> items = page.list;
                    int size = items != null ? items.size() : 0;
                    if (size > 0) {
                        mAdapter.addAll(items);
                    } else {
                        // An empty page keeps the rows already shown and only tells the user;
                        // which text is shown depends on whether this was page one.
                        if (pageNo > 1) {
                            Toast.makeText(HouseListActivity.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(HouseListActivity.this, "没有找到房源", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A failed later page rolls mPageNo back so the next load-more asks for the
                    // same page again: failing page 3 leaves mPageNo at 2, and loadNextPage then
                    // requests page 3.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(HouseListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }catch(Exception e) {
                e.printStackTrace();
                Toast.makeText(HouseListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // An application-wide flag can turn the tip off; showing is then skipped while hiding
            // still runs.
            MainApplication application = (MainApplication) getApplication();
            if (!application.mIsShowRefreshTip) {
                return;
            }
            // The slide-in starts only if the tip is hidden and not already running it, so
            // repeated progress callbacks do not restart the animation.
            if ((mSupportBarRefreshTip.getVisibility() != View.VISIBLE) && (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow)) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // The slide-out starts only if the tip is visible and not already sliding out; the
            // hide animation's end listener then sets it GONE.
            if ((mSupportBarRefreshTip.getVisibility() == View.VISIBLE) && (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide)) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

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
            // The item is read from the clicked list's adapter and cast to House; the detail
            // screen receives only the house id under the house_id key.
            House house = (House) parent.getAdapter().getItem(position);
            Intent intent = new Intent(HouseListActivity.this, HouseDetailActivity.class);
            intent.putExtra("house_id",house.houseId);
            startActivity(intent);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter() {
                super(HouseListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row bind is reported to the swipe adapter first, before the row view is
                // built or reused.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                House house = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_list_activity_item, parent, false);
                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.area = (TextView) findViewByID(convertView, R.id.area);
                    holder.isVip = (ImageView) findViewByID(convertView, R.id.isVip);
                    holder.fool = (TextView) findViewByID(convertView, R.id.fool);
                    holder.isModelHouse = (ImageView) findViewByID(convertView, R.id.isModelHouse);
                    // The holder is stored under the R.id.title tag key and read back with the
                    // same key for reused rows.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                // The title goes through TextViewUtil.toDBC before display.
                holder.title.setText(TextViewUtil.toDBC(house.title));

                try {
                    // The quoted price text is parsed and rounded to whole units, so "2500.6"
                    // shows as 2501 per month. A missing or non-numeric price throws and leaves
                    // the price blank instead of breaking the row.
                    float yuan = Float.valueOf(house.quotedPrice);
                    holder.price.setText(String.format("%.0f", yuan) + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }

                if (house.isVIP()) {
                    holder.isVip.setVisibility(View.VISIBLE);
                } else {
                    holder.isVip.setVisibility(View.GONE);
                }

                // The other labels come from HouseUtil helpers working on the whole house record.
                holder.tip1.setText(HouseUtil.getTip9(house));

                holder.area.setText(HouseUtil.getArea(house));
                holder.fool.setText(HouseUtil.getTip8(house));
                // Both labels are hidden when their helper returns empty text and shown otherwise,
                // since a reused row may carry the previous row's visibility.
                if (EmptyUtil.isEmpty(HouseUtil.getArea(house))) {
                    holder.area.setVisibility(View.GONE);
                }else {
                    holder.area.setVisibility(View.VISIBLE);
                }
                if (EmptyUtil.isEmpty(HouseUtil.getTip8(house))) {
                    holder.fool.setVisibility(View.GONE);
                }else {
                    holder.fool.setVisibility(View.VISIBLE);
                }
                // The image loader fills the row image from the house picture URL.
                ImageLoader.display(house.pictureUrl, holder.image);
                if (house.isModelPic()) {
                    holder.isModelHouse.setVisibility(View.GONE);
                } else {
                    holder.isModelHouse.setVisibility(View.GONE);
                }

                return convertView;
            }

            class Holder {
                ImageView image;
                ImageView isVip;
                ImageView isModelHouse;
                TextView title;
                TextView price;
                TextView area;
                TextView fool;
                TextView tip1;
            }
        }

    }

    /**
     * Holds the filter choices as list rows plus the paging state and turns them into API strings
     * in the getters below; null from a getter means that filter is not set. Every change goes
     * through loadFirstPage, and loader callbacks pass through here to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;// 每页默认10条数据
        /**
         * -1 means the total is unknown until a response arrives; loadNextPage refuses to load
         * while it is unknown.
         */
        private int mPageCount = -1;
        private int mPageNo = 1;// 当前页面的PageNO
        /**
         * Rent mode from the is_rent intent extra; it selects both the rent-type rows and the
         * codes getRentType sends.
         */
        private boolean isFightRent;

        /**
         * The chosen district; its row decides in getDistrictName whether the name is sent.
         */
        private String mDistrictId;
        private String mDistrictName;
        private int mCityAreaListPosition;
        /**
         * Rows from the more dialog, each counted from 0 within its category; 0 is the default
         * value.
         */
        private int mPropertyType;
        private int mQueryRoom;
        private int mRentTypeIndex;
        private int mRenovationIndex;
        private int mFeaturesIndex;

        /**
         * The subway line id is kept as text; its row counts the leading unrestricted row, so 0
         * means no line.
         */
        private String mSubwayLineId;
        private int mSubwayLineListPosition;

        /**
         * Rows from the floor, price and space dialogs; each getter below maps them by switch and
         * throws on a row it does not list.
         */
        private int mFloorIndex;
        private int mMoneyIndex;
        private int mSpaceIndex;


        /**
         * Sent unchanged as the type parameter of every request.
         */
        private static final String mType = "0";

        /**
         * Clears the more-dialog values together with floor and price, but leaves mPropertyType,
         * space and district as they are; both callers set the property type right after.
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
         * True if any more-dialog category other than the unrestricted one holds a non-default
         * value; the more dialog uses it to decide whether the unrestricted row is checked.
         */
        private boolean hasMoreOptionsNotDefault() {
            return (mPropertyType > 0) || (mQueryRoom > 0) || (mFeaturesIndex > 0) || (mRentTypeIndex > 0) ||
                    (mRenovationIndex > 0) || (mSubwayLineListPosition > 0);
        }

        /**
         * Rejects a total that does not belong to the current page and size. The page count is the
         * total divided by the size, rounded up: 25 houses at 10 per page give 2 with remainder 5,
         * so 3 pages, and load-more stays on while the current page is below 3.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if ((pageNo != mPageNo) || (pageSize != mPageSize)) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            //当mPageNo==1,mPageSize==10, totalSize==10时 mPageCount==1不可再加载更多
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Marks the page count unknown and requests page one. The full-screen loading state
         * appears only when the list is empty, so a refresh over existing rows keeps them on
         * screen. The synchronized methods here lock on this SearchOptions instance.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            // The current page is set before the request so that onApiEnd can drop responses for
            // any other page number.
            this.mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // A next page needs a known page count and a current page below it: with 3 pages and
            // page 3 loaded, the all-loaded toast is shown instead of a request.
            if ((mPageCount > 0) && (mPageNo < mPageCount)) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(HouseListActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader for each request, since a loader can run only once; building it also
            // makes every earlier loader report unavailable.
            HouseListLoader loader = new HouseListLoader(this,HouseListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * The stored type is a row of the property category, starting at 0, and the API value is
         * one more: row 0 sends "1" and row 1 sends "2". The null branch is reached only for
         * negative values.
         */
        public String getPropertyType() {
            int ret = mPropertyType + 1;
            return ret > 0 ? String.valueOf(ret) : null;
        }

        /**
         * Row 6 is the open-ended top choice and is sent as "5,99"; rows 1 to 5 send the same
         * number as both ends, so row 2 sends "2,2"; row 0 sends null and larger rows throw.
         */
        public String getQueryRoom() {
            if (mQueryRoom <= 0) {
                return null;
            } else if (mQueryRoom == 6) {
                return "5,99";
            } else if (mQueryRoom > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                return mQueryRoom + "," + mQueryRoom;
            }
        }

        /**
         * Row 0 is the unrestricted entry, so row k uses HouseUtil feature entry k-1 and sends the
         * first id of that entry.
         */
        public String getFeatures() {
            if (mFeaturesIndex <= 0) {
                return null;
            } else {
                int[] ids = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                return String.valueOf(ids[0]);
            }
        }

        /**
         * In shared mode row 0 sends both codes "2,3", row 1 sends "2" and any other row "3";
         * outside shared mode the row is ignored and "1" is always sent.
         */
        public String getRentType() {
            if(isFightRent) {
                return (mRentTypeIndex == 0) ? "2,3" : (mRentTypeIndex == 1 ? "2" : "3");
            }else {
                return "1";
            }
        }

        /**
         * Same offset as features: row k sends the first id of HouseUtil renovation entry k-1, and
         * row 0 sends null.
         */
        public String getRenovation() {
            if (mRenovationIndex <= 0) {
                return null;
            } else {
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                return String.valueOf(ids[0]);
            }
        }

        public String getType() {
            return mType;
        }

        /**
         * Row 0 is the unrestricted entry, so the stored name is sent only for rows above 0, even
         * though the name field also holds the unrestricted label.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * Row 0 means no line, so the id is sent only for rows above 0.
         */
        public String getSubwayLineId() {
            return mSubwayLineListPosition <= 0 ? null : mSubwayLineId;
        }

        /**
         * getFloorArea and getQueryFloor split the floor choice by property type: when
         * mPropertyType is 2 the floor goes through getQueryFloor with codes 1 to 3 and this
         * getter sends an empty string; otherwise this getter sends codes 0 to 2 and the other
         * sends an empty string.
         */
        public String getFloorArea() {
            if ( mPropertyType == 2) {
                return "";
            } else {
                switch (mFloorIndex) {
                    case 0:/*不限*/
                        return null;
                    case 1:/*底层*/
                        return "0";
                    case 2:/*中间层*/
                        return "1";
                    case 3:/*顶层*/
                        return "2";
                    default:
                        throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
                }
            }
        }

        public String getQueryFloor() {
            if (mPropertyType == 2) {
                switch (mFloorIndex) {
                    case 0:/*不限*/
                        return null;
                    case 1:/*底层*/
                        return "1";
                    case 2:/*中间层*/
                        return "2";
                    case 3:/*顶层*/
                        return "3";
                    default:
                        throw new IllegalArgumentException("unsupport query floor index " + mFloorIndex);
                }
            } else {
                return "";
            }
        }

        /**
         * Price rows map to lower,upper ranges; the top row leaves the upper end empty, so row 5
         * sends "8000,", and row 0 sends null.
         */
        public String getQueryPrice() {
            switch (mMoneyIndex) {
                case 0:
                    return null;
                case 1:
                    return "0,1500";
                case 2:
                    return "1500,3000";
                case 3:
                    return "3000,5000";
                case 4:
                    return "5000,8000";
                case 5:
                    return "8000,";
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
            }
        }

        /**
         * Space rows map to lower,upper ranges in square metres; row 8 sends "200," with no upper
         * end, and row 0 sends null.
         */
        public String getQueryArea() {
            switch (mSpaceIndex) {
                case 0:
                    return null;
                case 1:
                    return "0,50";
                case 2:
                    return "50,70";
                case 3:
                    return "70,90";
                case 4:
                    return "90,110";
                case 5:
                    return "110,130";
                case 6:
                    return "130,150";
                case 7:
                    return "150,200";
                case 8:
                    return "200,";
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
        }

        /**
         * Any option change restarts paging from page one with an unknown page count.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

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
     * Runs one house-list request and relays its UI callbacks to a weakly held listener, tagging
     * each one with the page size and number it was started for. The weak references do not keep
     * the screen or the listener reachable while a request is pending.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        /**
         * Static tag overwritten by every new loader; comparing it with the loader's own tag tells
         * whether this loader is the latest one.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseListActivity> mActivityRef;

        /**
         * Set by the first load call; a loader handles exactly one request.
         */
        private boolean mHasExecute;
        private MainData mData = (MainData) MainData.getInstance();

        /**
         * Recorded in load and sent with every callback, so results can be matched against the
         * current page.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(OnHouseListLoadListener listener,HouseListActivity activity) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<HouseListActivity>(activity);
        }


        @Override
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                HouseListActivity activity = mActivityRef.get();
                if(activity !=null && activity.isAvailable()) {
                    if(mListenerRef.get() != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            // A second call on the same loader throws; SearchOptions.loadData builds a new one
            // each time.
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            final HouseListApi api = new HouseListApi(this);
            // The API city id is looked up from the open-city data by the city name selected in
            // MainData.
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            // The page number is sent as start and the page size as rows.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));

            // Each getter returns null for an unset filter or a code string; the mappings live in
            // SearchOptions.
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
            api.setFloorArea(options.getFloorArea());
            api.setAllFloar(options.getQueryFloor());

            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each relay drops its callback if the listener has already been collected.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Fetches a city's districts behind a blocking dialog with cancel and retry, and keeps a
     * successful list for later calls. A load runs through loadCityArea, load, the dialog's
     * onCreate and startLoadCityArea, and finishes in notifyLoadEnd after a result or a cancel.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private final String mCityName;
        /**
         * Listener of the load in progress; handed over and cleared in notifyLoadEnd.
         */
        private OnCityAreaLoadListener mPreLoadListener;
        /**
         * Weak references to the dialog's status text and retry button, set when the dialog is
         * created and cleared when the load ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Non-null only while a load dialog exists; isAvailable depends on it.
         */
        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        private List<CityArea> mCityAreas;
        private boolean mIsLoading;

        private WeakReference<SupportActivity> mActivityRef;

        public CityAreaLoader(SupportActivity context, String cityName) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(context);
            mCityName = cityName;
        }

        public void loadCityArea(OnCityAreaLoadListener callback) {
            synchronized (this) {
                // Only one load at a time; a second request while the dialog is up throws.
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                // After a success the cached list is returned at once, on the caller's thread and
                // without a dialog; after a failure a new load starts.
                if (mIsLoadSuccess) {
                    callback.onCityAreaLoad(mCityAreas, true);
                    return;
                }
                mPreLoadListener = callback;
                mIsLoading = true;
            }
            load();
        }

        /**
         * State is swapped under the lock, while dismissing the dialog and calling the listener
         * happen after the lock is released. Calling it with no load in progress throws.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            final FreeDialog dialog;
            final OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                // A success whose response carries no list stores null; the district selector then
                // shows only the unrestricted row.
                mCityAreas = cityAreas;
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
            listener.onCityAreaLoad(mCityAreas, success);
        }

        private void load() {
            // The dialog is built on the weakly held activity; the request starts from onCreate,
            // once the text and retry views exist.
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
                            // The cancel button runs the cancel listener set below, which ends the
                            // load as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends a fresh request with the same dialog still open.
                            startLoadCityArea();
                        }
                    });

                    startLoadCityArea();
                }
            };
            // Back and outside taps cannot close the dialog; only the cancel button ends it early.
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
            // The retry button stays hidden while a request is running and reappears only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // Unavailable once the activity is gone or reports itself unavailable, or after
            // notifyLoadEnd has cleared the dialog.
            if (activity == null || !activity.isAvailable() || mDialog == null) {
                return false;
            }
            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog and the loading flag and offers retry; any other
            // outcome, including an exception that is not a network one, ends the load, with
            // success only when there was no exception.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if ((textView != null) && (btnRetry != null)) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                List<CityArea> cityAreas = null;
                if (result != null) {
                    ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                    if (entity != null) {
                        PageList<CityArea> page = entity.result;
                        if (page != null) {
                            cityAreas = page.list;
                        }
                    }
                }
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            }else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                // Only a percentage above 0 replaces the plain loading text.
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            }else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }
    }

    /**
     * Same lifecycle as CityAreaLoader, for subway lines; it also builds a name list in the same
     * order as the lines for the more dialog.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery>
            implements Available {
        private final String mCityName;
        private OnSubwayLineLoadListener mPreLoadListener;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        /**
         * Cached lines and names from the last finished load; returned directly on later calls
         * after a success.
         */
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private boolean mIsLoading;

        private WeakReference<SupportActivity> mActivityRef;

        public SubwayLineLoader(SupportActivity context, String cityName) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(context);
            mCityName = cityName;
        }

        public void loadSubwayLines(OnSubwayLineLoadListener callback) {
            synchronized (this) {
                // Only one load at a time; a second request while the dialog is up throws.
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                // After a success the cached lines and names are returned at once without a
                // dialog; after a failure a new load starts.
                if (mIsLoadSuccess) {
                    callback.onSubwayLineLoad(mSubwayLines,mSubwayLinesName,true);
                    return;
                }
                mPreLoadListener = callback;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Swaps state under the lock, then dismisses the dialog and calls the listener outside it;
         * calling it with no load in progress throws.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            final FreeDialog dialog;
            final OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;
                // The name list is built in the same order as the lines, so name i matches line i.
                // If the line list is null, the name list is empty.
                if(subwayLines!=null) {
                    mSubwayLinesName = new ArrayList<>(subwayLines.size());
                    for(CityBusiness businessLine : subwayLines) {
                        mSubwayLinesName.add(businessLine.name);
                    }
                } else {
                    mSubwayLinesName = new ArrayList<>();
                }
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
            listener.onSubwayLineLoad(mSubwayLines,mSubwayLinesName,success);
        }

        private void load() {
            // Reuses the district loading layout, setting its own heading in the title view and
            // using the text view for status messages.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.title);
                    dialogText.setText("正在加载更多信息");
                    TextView dialogText1 = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText1);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button runs the cancel listener set below, which ends the
                            // load as a failure with no lines.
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
            // Back and outside taps cannot close the dialog; only the cancel button ends it early.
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
            // The retry button stays hidden while a request is running and reappears only after a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // Unavailable once the activity is gone or reports itself unavailable, or after
            // notifyLoadEnd has cleared the dialog.
            if (activity == null || !activity.isAvailable() || mDialog == null) {
                return false;
            }
            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with retry; any other outcome ends the load,
            // with success only when there was no exception.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if ((textView != null) && (btnRetry != null)) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }else {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                List<CityBusiness> cityBusiness = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery query = entity.result;
                        if (query != null) {
                            cityBusiness = query.list;
                        }
                    }
                }
                notifyLoadEnd(cityBusiness, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            }else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                // Only a percentage above 0 replaces the plain loading text.
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            }else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }

        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines ,List<String> subwayLinesName, boolean success);
        }
    }
}
