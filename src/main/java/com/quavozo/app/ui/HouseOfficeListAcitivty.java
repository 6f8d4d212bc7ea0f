/*
 * Shows a paged, filterable list of office listings for the city selected in MainData, fetching
 * ten houses per request through HouseListLoader and drawing them in ListContent. SearchOptions
 * holds every filter, sort and paging value. Each picker dialog opened from SearchOptionsView or
 * onSelectSubway writes its choice into SearchOptions and calls notifyOptionsChanged, which
 * restarts at page one. Loader callbacks go to SearchOptions, which forwards them to ListContent;
 * onApiEnd there ignores answers for a page that is no longer current. A static tag in
 * HouseListLoader makes only the most recently created loader count as available, so a new
 * keystroke or filter change supersedes earlier requests. Subway and area data come from
 * MainData's local tables, while subway lines and business areas are fetched by loaders that show
 * a non-cancelable progress dialog with cancel and retry buttons.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.quavozo.app.extdata.AreaData;
import com.quavozo.app.extdata.SubwayData;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.FlowLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The inner helper classes that are not static read and write this activity's fields directly,
 * mostly mSearchOptions and mListContent, so they are created in onCreateSupport only after the
 * views and intent extras they read are ready.
 */
public class HouseOfficeListAcitivty extends SupportActivity {


    /**
     * Replaced with a new object on every search-box edit and overwritten by each HouseListLoader
     * constructor; HouseListLoader.isAvailable compares it with the loader's own tag field.
     */
    private Object mKeywordsTag;
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptionsView mSearchOptionsView;
    /**
     * Single holder of all filter, sort and paging state; every picker reads its current index
     * from here to restore highlights and writes the new choice back here.
     */
    private SearchOptions mSearchOptions;
    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;
    private EditText mSearchEdit;
    private LoadingLayout mLoadingLayout;

    /**
     * Process-wide data singleton; only the selected city name and id are read from it in this
     * class.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Read from the "village" extra; when non-empty the area and subway buttons are hidden and the
     * village name is put in front of the house count in the list header.
     */
    private String VillageName;
    /**
     * Read from the "is_rent" extra and handed unchanged to HouseListApi.setIsSVip on every page
     * request.
     */
    private String isVip;
    /**
     * Read from the "vallage_id" extra, so the sender must use that exact key; passed to
     * HouseListApi.setVillageId on every request.
     */
    private String villageId;

    /**
     * Wires the layout, reads the intent, builds the helpers in dependency order and starts the
     * first page load before the text watcher is attached.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_shop_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // The retry callback reads mListContent when it fires, not now, so it is fine that
        // mListContent is only assigned further down.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // The map switch in the shared layout is hidden for this screen.
        findViewByID(R.id.switchToMap).setVisibility(View.GONE);
        mSearchEdit = (EditText) findViewByID(R.id.searchEdit);
        mSearchEdit.setHint("请输入关键字");
        Intent intent = getIntent();
        isVip = intent.getStringExtra("is_rent");
        VillageName = intent.getStringExtra("village");
        villageId = intent.getStringExtra("vallage_id");

        // Every loader and the house request need the selected city, so an empty selection stops
        // creation with an exception instead of loading a list for no city.
        String city = mData.getCitySelected();
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }

        // Order matters: ListContent must exist before loadFirstPage, which reads
        // mListContent.mAdapter, and SearchOptionsView reads VillageName, which the intent lines
        // above have already set.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // Both loaders are handed the selected city now; they keep only weak references to the
        // activity, so a pending request does not keep it alive.
        mCityAreaLoader = new CityAreaLoader(getContext(), mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(getContext(), mData.getCitySelected());

        // Initial load with an empty keyword; loadFirstPage also shows the loading state because
        // the adapter is still empty.
        mSearchOptions.loadFirstPage();

        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fresh tag per edit changes what HouseListLoader.isAvailable compares against,
                // and the loader created just below copies its own tag back into the activity.
                mKeywordsTag = new Object();
                // Every change, including deletions, sets the keyword and restarts at page one;
                // one request is issued per edit, and only the newest loader stays available, so
                // earlier replies are superseded.
                mSearchOptions.keyWord = s.toString();
                mSearchOptions.loadFirstPage();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the two-level subway picker: lines on the left, stations of the highlighted line on
     * the right. When SubwayData has no lines for the selected city id, only a toast saying the
     * city has no subway is shown.
     */
    private void onSelectSubway() {
        if (mSearchOptions.getSubwayLineList() != null && mSearchOptions.getSubwayLineList().size() != 0) {
            // The picker is built inside the dialog's onCreate because the two list views exist
            // only after the dialog inflates its layout.
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);

                    SearchOptionsSubwaySelector1 selector = new SearchOptionsSubwaySelector1(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                        @Override
                        public void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo) {
                            // The dialog closes first. A subway choice and a business choice
                            // exclude each other, so the business id and name are cleared before
                            // the picked station's fields are stored.
                            dismiss();
								/*
								 * 存入当前选择的地铁站 id 以及 name
								 */
                            mSearchOptions.mBusinessId = null;
                            mSearchOptions.mBusinessName = null;
                            // The picked entry's i and n fields are stored as station id and name;
                            // HouseListLoader.load sends the id only when it is non-zero.
                            mSearchOptions.mSubwayStationId = subInfo.i;
                            mSearchOptions.mSubwayStationName = subInfo.n;
                            // Any stored change restarts the list at page one with the new filter.
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });

                    // Scrolls both lists back to the last pick; checking the child index is enough
                    // because the line and station positions are always saved together on a
                    // station tap.
                    if (mSearchOptions.mSubwayChildrenPosition != -1) {
                        listParent.setSelection(mSearchOptions.mSubwayParentPosition);
                        listChildren.setSelection(mSearchOptions.mSubwayChildrenPosition);
                    }

                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else {

            ToastUtil.showShort("该城市暂无地铁");
        }

    }


    /**
     * Receives the chosen district entry and business area, or (null, null) when the no-limit
     * district row is involved or no list is loaded.
     */
    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(AreaData.Entry area, CityArea cityArea);
    }


    /**
     * Receives the SubwayInfo of the station row the user tapped.
     */
    private interface OnOptionsSubwaySelectedListener {
        void onOptionsSubwaySelected(SubwayData.SubwayInfo subInfo);
    }

    /**
     * Backs onSelectSubway's dialog: keeps which line and station rows are highlighted and reports
     * the tapped station through mListener.
     */
    private class SearchOptionsSubwaySelector1 {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsSubwaySelectedListener mListener;

        /**
         * Builds the adapters, restores the earlier highlight and installs the two click handlers;
         * setOnSelectedListener must be called before the first station tap.
         */
        public SearchOptionsSubwaySelector1(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            // Building ParentAdapter also refreshes mSearchOptions.mSubwayLineList from
            // SubwayData.
            mParentAdapter = new ParentAdapter();

            // 保存线路，车站的选择状态
            int childPositionChecked;

            // A prior pick exists when a station id is stored and a station row was saved, and
            // then the saved line is highlighted; otherwise the first line is. Both branches reuse
            // the saved station row, which is −1 when nothing was picked, so no tick shows in that
            // case.
            if (mSearchOptions.mSubwayStationId > 0 && mSearchOptions.mSubwayChildrenPosition >= 0) {// 如果经行过选择
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            }

            /*
             * 初始化listView父
			 */
            mListParent.setAdapter(mParentAdapter);

            // Building the station adapter also replaces mSearchOptions.mSubwayStationList, which
            // the station click handler later indexes.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);

            /*
             * 初始化listView子
			 */
            mListChildren.setAdapter(mChildrenAdapter);

            /**
             * 父布局的点击监听
             */
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Tapping a line builds a fresh station adapter with nothing ticked and swaps
                    // it into the right list; mSubwayStationList is replaced at the same time, so
                    // positions keep matching the visible rows.
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    mChildrenAdapter.setPositionChecked(-1);

                    mListChildren.setAdapter(mChildrenAdapter);

                }
            });

            /**
             * 子布局的点击监听
             */
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records both positions so that reopening the dialog restores line, station
                    // and scroll position.
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mSubwayParentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayChildrenPosition = position;

                    // The station comes from mSubwayStationList, which the most recent
                    // ChildrenAdapter constructor filled, so the tapped position points at the row
                    // shown.
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));

                }
            });
        }

        /**
         * Must be set before the user taps a station, since the click handler calls mListener
         * without a null check.
         */
        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Line rows taken from SearchOptions.getSubwayLineList, with one highlighted row tracked
         * by index.
         */
        private class ParentAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {
            /**
             * −1 means no row is highlighted.
             */
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);

                /*
                 * 获取地铁线路
				 */
                addAll(mSearchOptions.getSubwayLineList());


            }

            /**
             * Redraws only when the highlighted row really changes, which avoids needless list
             * refreshes on repeated taps.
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
                // Standard view-holder reuse: the holder is stored under the R.id.text tag key,
                // and getTag below must use the same key.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                // The highlighted row gets the highlight background and the others the normal one;
                // both branches set a background so a recycled view never keeps the wrong one.
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position).n); //SubwayInfo 显示名字

                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        /**
         * Station rows of the line at parentPosition; getSubwayLineId returns null for a position
         * outside the line list.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);

                // This call has a side effect: it replaces mSearchOptions.mSubwayStationList with
                // the stations it returns.
                addAll(mSearchOptions.getSubwayStationList(mSearchOptions.getSubwayLineId(parentPosition)));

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

                // Ticked rows show the check image; both branches set background and visibility so
                // recycled rows are reset.
                boolean isCheckedPosition = position == mPositionChecked;

                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);  //隐藏勾选图标，但仍占有原来的位置
                }


                holder.text.setText(getItem(position).n);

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
     * Single-list floor picker reading and reporting mSearchOptions.mFloorIndex. When
     * mPropertyType is 2 its rows name building heights, otherwise floor positions; row 0 is
     * always the no-limit choice.
     */
    private class SearchOptionsFloorSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private OnOptionsFloorSelectedListener mListener;
        private FloorAdapter mFloorAdapter;

        public SearchOptionsFloorSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The highlight is fixed when the picker is built, so it shows the stored value at
            // open time and does not move when a row is tapped.
            mFloorAdapter = new FloorAdapter(mSearchOptions.mFloorIndex);

            if (mSearchOptions.mPropertyType == 2) {
                mFloorAdapter.addAll("不限", "共一层", "共二层", "共三层");
            } else {
                mFloorAdapter.addAll("不限", "底层", "中间层", "顶层");
            }

            mList.setAdapter(mFloorAdapter);

            // Scrolls only to a stored pick inside the list; index 0 is already at the top and an
            // out-of-range index is ignored.
            int position = mSearchOptions.mFloorIndex;
            if (position > 0 && position < mFloorAdapter.getCount()) {
                mList.setSelection(position);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped index goes straight to the listener, which must be set before any
                    // tap.
                    mListener.onOptionsFloorSelected(position);
                }
            });
        }

        public void setOnOptionsFloorSelectedListener(OnOptionsFloorSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Row adapter whose highlighted row is final and chosen at construction.
         */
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
    }

    private interface OnOptionsFloorSelectedListener {
        void onOptionsFloorSelected(int floorIndex);
    }

    /**
     * Fetches a city's subway lines through SubWayLineStationQueryApi behind a dialog with cancel
     * and retry, then caches a successful result. Its states are idle, loading and loaded, guarded
     * by synchronized(this); each load ends exactly once through notifyLoadEnd.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        /**
         * Weak, so an open request does not keep a finished activity in memory; isAvailable checks
         * it.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private final String mCityName;
        private FreeDialog mDialog;
        /**
         * Weak references set inside the dialog's onCreate and cleared in notifyLoadEnd; callbacks
         * null-check the text view but startLoadSubwayLines does not.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Set by notifyLoadEnd; once true, later loadSubwayLines calls answer from the cache
         * without a request.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        /**
         * Listener for the load in progress; taken out and cleared under the lock before it is
         * called.
         */
        private OnSubwayLineLoadListener mPreLoadListener;
        private List<CityBusiness> mSubwayLines;

        /**
         * Names in the same order as mSubwayLines, e.g. three lines give three names at the same
         * indices.
         */
        private List<String> mSubwayLinesName;

        public SubwayLineLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Throws IllegalAccessError when a load is already running. After one success the cached
         * lists are passed to the listener right away, synchronously and without a dialog.
         * Otherwise the listener is parked, the state moves to loading and load() opens the dialog
         * that starts the request.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                } else {
                    mPreLoadListener = listener;
                    mIsLoading = true;
                }
            }
            // load() runs outside the lock, so creating and showing the dialog is not done while
            // holding it.
            load();
        }

        /**
         * Ends the running load: throws IllegalStateException if none is running, swaps state and
         * dialog references under the lock, then dismisses the dialog and calls the listener
         * outside it.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                // A failed or cancelled load leaves mIsLoadSuccess false, so the next
                // loadSubwayLines call starts a new request.
                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;


                // Names are rebuilt only for a non-null list; after a cancel, which passes null,
                // the earlier names list is left as it was.
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<>(subwayLines.size());
                    for (CityBusiness line : subwayLines) {
                        mSubwayLinesName.add(line.name);
                    }
                }

                // Clearing mDialog makes isAvailable return false, so any later callbacks from
                // this request no longer count as available.
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            // The dialog is the one load() created; it is dismissed only if still showing, because
            // a cancel may already be closing it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Uses the fields, not locals, so the listener receives the freshly stored lines and
            // names.
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }

        /**
         * Creates the progress dialog; the first request is sent from its onCreate, which runs
         * when the dialog is shown, after the text and retry references have been set.
         */
        private void load() {
            // The dialog is bound to the weakly held activity and titled with a "loading more
            // information" text.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // cancel() triggers the OnCancelListener set below, which ends the load with
                    // no data and success false.
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    // Retry sends the same request again on the same dialog; the load stays open
                    // meanwhile.
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadSubwayLines();
                        }
                    });
                    // The first request is started here so that mDialogText and mDialogBtnRetry
                    // are already set when callbacks arrive.
                    startLoadSubwayLines();
                }
            };
            // Back key and outside taps cannot close it, so only the cancel button or the end of
            // the request closes the dialog.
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
         * Hides retry until the next network failure shows it again; relies on onCreate having set
         * mDialogBtnRetry.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);


            // The loader is passed both to the api's constructor and as the callback of execute,
            // so its isAvailable and onShow methods serve this request.
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * True only while the activity is reachable and available and a load is open, that is
         * while mDialog is non-null.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network failure keeps the dialog open with an error text and a visible retry button
         * and does not end the load. Any other outcome ends it, where success means no exception
         * at all, even when the unwrapped list is null.
         */
        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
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
                // Each layer of the response may be null, and any missing layer leaves the list
                // null.
                List<CityBusiness> cityAreas = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null) {
                        SubWayLineStationQuery pageLike = entity.result;
                        if (pageLike != null) {
                            cityAreas = pageLike.list;
                        }
                    }
                }
                // A non-network exception ends the load as failed, which closes the dialog without
                // showing retry.
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        /**
         * Resets the dialog text to the plain loading message at the start of each attempt,
         * including retries.
         */
        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        /**
         * Shows a percentage only once it is above zero, e.g. 37 becomes the loading text followed
         * by "37%"; a zero progress leaves the previous text.
         */
        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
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

        /**
         * Called once per load, or right away from the cache; subwayLines may be null when success
         * is false.
         */
        public interface OnSubwayLineLoadListener {
            void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }
    }

    /**
     * Same dialog-driven, cached, one-at-a-time loading as SubwayLineLoader, but fetches the
     * city's areas through CityAreaApi and keeps no separate name list.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        private final String mCityName;
        /**
         * Holds the last loaded areas; handed back from the cache after a success.
         */
        private List<CityArea> mCityAreas;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private OnCityAreaLoadListener mPreLoadListener;

        /**
         * Keeps only a weak reference to the activity and the fixed city name that every attempt
         * sends.
         */
        public CityAreaLoader(SupportActivity supportActivity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Throws IllegalAccessError while a load runs, answers at once from the cache after a
         * success, otherwise parks the listener and opens the loading dialog.
         */
        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    listener.onCityAreaLoad(mCityAreas, true);
                    return;
                } else {
                    mPreLoadListener = listener;
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Ends the open load exactly once, throwing when none is running; a cancel stores a null
         * list and leaves the loader ready for a new attempt.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            Dialog dialog;
            OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                // Success false keeps mIsLoadSuccess false so the next loadCityArea call retries
                // instead of replaying the cache.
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

            // Dismissed only if still showing, since a cancel may already be closing the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onCityAreaLoad(mCityAreas, success);
        }

        /**
         * Builds the non-cancelable progress dialog whose onCreate stores the text and retry views
         * and sends the first request.
         */
        private void load() {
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
                    // Starting here guarantees the weak references are in place before the first
                    // callback reads them.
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
         * Hides retry until a network failure shows it again, then sends CityAreaApi for the
         * stored city name.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Available only while the activity lives and is available and a load is open, so
         * callbacks after notifyLoadEnd do not count.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Network failures keep the dialog open with retry; any other outcome ends the load, with
         * success meaning no exception, even when the unwrapped list is null.
         */
        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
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
                // The list may be null here while success is still true, when the response had no
                // body.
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

        /**
         * Shows the percentage only after it rises above zero.
         */
        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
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
     * Two-level picker for the sort, category, area and feature options of the more dialog; parent
     * row 0 is the no-limit entry that clears them all. The tapped (parent, child) pair is handed
     * to mListener.
     */
    private class SearchOptionsMoreSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsMoreSelectedListener mListener;
        private final List<String> mSubwayLinesName;

        /**
         * The lines list passed in is stored as is; the rows themselves come from ParentAdapter
         * and ChildrenAdapter.
         */
        public SearchOptionsMoreSelector(List<String> subwayLinesName, ListView listParent,
                                         ListView listChildren) {

            mSubwayLinesName = subwayLinesName;
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();


            // Only one category can be highlighted at open, so the first non-default index wins in
            // the order sort, category, area, features; e.g. mHouseTypeIndex 2 with mSpaceIndex 4
            // opens on category with row 2 ticked.
            int childPositionChecked;
            if (mSearchOptions.mReorderIndex > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mReorderIndex;
            } else if (mSearchOptions.mHouseTypeIndex > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mHouseTypeIndex;
            } else if (mSearchOptions.mSpaceIndex > 0) {
                mParentAdapter.setPositionChecked(3);
                childPositionChecked = mSearchOptions.mSpaceIndex;
            } else if (mSearchOptions.mFeaturesIndex > 0) {
                mParentAdapter.setPositionChecked(4);
                childPositionChecked = mSearchOptions.mFeaturesIndex;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }


            //父加载
            mListParent.setAdapter(mParentAdapter);



            // Child rows are built for the highlighted parent and the restored row is ticked.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);

            //子加载
            mListChildren.setAdapter(mChildrenAdapter);

            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching parent builds the child rows of that category and ticks its
                    // currently stored index.
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);

                    // −1 leaves every child row unticked.
                    int childPosition = -1;

                    // Row 0 ticks its single child and resets the more options only when none is
                    // set already; if any is set, nothing is ticked and the user must tap the
                    // child to clear them, which goes through the listener.
                    if (position == 0) {
                        if (!mSearchOptions.hasMoreOptionsNotDefault()) {
                            childPosition = 0;
                            mSearchOptions.resetMoreOptions();
                        }
                    } else if (position == 1) {
                        // Categories 1 to 4 tick the stored index of their own option, e.g. parent
                        // 3 with mSpaceIndex 4 ticks the fifth area row.
                        childPosition = mSearchOptions.mReorderIndex;
                    } else if (position == 2) {
                        childPosition = mSearchOptions.mHouseTypeIndex;
                    } else if (position == 3) {
                        childPosition = mSearchOptions.mSpaceIndex;
                    } else if (position == 4) {
                        childPosition = mSearchOptions.mFeaturesIndex;
                    } else {
                        // ParentAdapter has exactly five rows, so a larger position cannot come
                        // from a tap on this list.
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(childPosition);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ticks the row, then reports the highlighted parent and the tapped child;
                    // onSelectMore maps the pair to a SearchOptions field.
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        /**
         * Must be set before the first child tap, since the click handler calls mListener without
         * a null check.
         */
        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Five fixed rows: no limit, sort, category, area and features; their positions are the
         * parent numbers used throughout this picker.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                // Row order must match the parent numbers handled in the click handler and in
                // onSelectMore.
                addAll("不限", "排序", "类别", "面积", "特色");
            }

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

                boolean isCheckedPosition = position == getPositionChecked();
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
         * Child rows for one category, built fresh on each parent change.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            /**
             * Rows must line up with the SearchOptions mappings: sort rows 0–4 feed getOrderPrice
             * and getOrderHouseNum, area rows 0–7 feed getQueryArea, a category row's index is
             * sent as the house type, and feature row n maps to HouseUtil entry n − 1.
             */
            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);

                // The no-limit parent has only one child row, the one that resets everything.
                if (parentPosition == 0) {
                    addAll("不限");
                } else if (parentPosition == 1) {
                    addAll("不限", "租金由高到低", " 租金由低到高", "面积由大到小", "面积由小到大");
                } else if (parentPosition == 2) {
                    addAll("不限", "纯写字楼", "商住楼", "商住综合体楼", "酒店写字楼");
                } else if (parentPosition == 3) {
                    addAll("不限", "70平米以下", "70-110平米", "110-150平米", "150-300平米", "300-500平米",
                            "500-800平米", "800平米以上");
                } else if (parentPosition == 4) {
                    // Features get a leading no-limit row, which is why getFeatures subtracts one
                    // from the stored index.
                    addAll("不限");
                    addAll(HouseUtil.getAllFeatures4());

                } else {
                    // Only parents 0 to 4 exist in ParentAdapter.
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

                boolean isCheckedPosition = position == mPositionChecked;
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
     * Single-list area picker writing mSearchOptions.mSpaceIndex, the same field the area category
     * of the more dialog writes.
     */
    private class SearchOptionsSpaceSelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private OnOptionsSpaceSelectedListener mListener;
        private SpaceAdapter mSpaceAdapter;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The highlight is fixed at construction from the stored index.
            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mSpaceIndex);

            // Eight rows whose indexes 0–7 match the cases of getQueryArea, e.g. row 3 sends
            // "110,150".
            mSpaceAdapter.addAll("不限", "70平米以下", "70-110平米", "110-150平米", "150-300平米", "300-500平米",
                    "500-800平米", "800平米以上");

            mList.setAdapter(mSpaceAdapter);

            // Scrolls only to a stored pick inside the list; index 0 and out-of-range values leave
            // it at the top.
            int position = mSearchOptions.mSpaceIndex;
            if (position > 0 && position < mSpaceAdapter.getCount()) {
                mList.setSelection(position);
            }

            // The tapped row index goes to the listener, which must be set before any tap.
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

        /**
         * Row adapter with a final highlighted row chosen at open time.
         */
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

    private interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /**
     * Single-list rent picker writing mSearchOptions.mMoneyIndex.
     */
    private class SearchOptionsMoneySelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private OnOptionsMoneySelectedListener mListener;
        private MoneyAdapter mMoneyAdapter;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // Highlight fixed from the stored rent index at open time.
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);

            // Eleven rows whose indexes 0–10 match getQueryPrice, e.g. row 4 sends "5,7" and row 0
            // sends no price filter.
            mMoneyAdapter.addAll("不限", "3元/平米/天以下", "3-4元/平米/天", "4-5元/平米/天", "5-7元/平米/天", "7-9元/平米/天",
                    "9-12元/平米/天", "12-15元/平米/天", "15-20元/平米/天", "20-25元/平米/天", "25元/平米/天以上");

            mList.setAdapter(mMoneyAdapter);

            // Scrolls only to a stored pick inside the list.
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

        /**
         * Row adapter with a final highlighted row chosen at open time.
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

    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex);
    }

    /**
     * Fetches the business areas of one district through CityAreaApi with setDname, stores them in
     * mSearchOptions.mBusinessList and reports them through its listener. A new instance is
     * created for each district tap and runs one load behind its own cancel-and-retry dialog.
     */
    private static class BusinessListLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private FreeDialog mDialog;
        /**
         * Weak reference to the activity; getVillageListFragment returns null once it is gone.
         */
        private WeakReference<HouseOfficeListAcitivty> mFragmentRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        /**
         * Called only after a successful fetch with a body; must be set before execute().
         */
        private OnBusinessListLoaderListener mOnBusinessListLoaderListener;
        /**
         * District name sent with every attempt of this loader.
         */
        private String mDistrictName;

        public void setOnBusinessListLoaderListener(OnBusinessListLoaderListener onBusinessListLoaderListener) {
            this.mOnBusinessListLoaderListener = onBusinessListLoaderListener;
        }

        public BusinessListLoader(HouseOfficeListAcitivty fragment, String districtName) {
            setFlagShow(7);
            mFragmentRef = new WeakReference<>(fragment);
            this.mDistrictName = districtName;

        }

        private HouseOfficeListAcitivty getVillageListFragment() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        /**
         * Throws IllegalAccessError during a running load; after a success it returns without
         * calling the listener again; otherwise it opens the dialog that sends the request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Ends the open load, throwing if none is running; unlike the other loaders it calls no
         * listener, since the list is delivered from onShowEnd.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                // A failed or cancelled load leaves mIsLoadSuccess false, so execute on this
                // instance may try again.
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            // Dismissed only if still showing, because a cancel may already be closing it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Builds the non-cancelable progress dialog; the activity must still exist here, since its
         * context is read without a null check.
         */
        private void load() {
            mDialog = new FreeDialog(getVillageListFragment().getContext(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    // Starting text of the dialog, replaced by the loading text once the request
                    // reports.
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener below, which ends the load as
                            // failed without delivering a list.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the request again on the same dialog.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Only the cancel button or the end of the request closes this dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry until the next network failure, then sends CityAreaApi with the selected
         * city and this loader's district; nothing is sent once the activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseOfficeListAcitivty fragment = getVillageListFragment();
            if (fragment != null) {
                CityAreaApi api = new CityAreaApi(this);
                api.setCityName(fragment.mSearchOptions.mData.getCitySelected());
                api.setDname(mDistrictName);
                api.execute(this);
            }
        }

        /**
         * Available only while the activity lives and is available and the dialog is still open.
         */
        @Override
        public boolean isAvailable() {
            HouseOfficeListAcitivty fragment = mFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        /**
         * Network failures keep the dialog open with retry. Otherwise, while the activity exists:
         * an ok response with a body stores the list and calls the listener, a not-ok response
         * shows a failure toast, and the load ends as successful only when there was no exception.
         */
        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                HouseOfficeListAcitivty fragment = getVillageListFragment();
                if (fragment != null) {
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            List<CityArea> list = entity.result.list;
                            // Stored before the listener runs because the listener checks
                            // getBussinessList, and child taps later index mBusinessList by row
                            // position.
                            fragment.mSearchOptions.mBusinessList = list;
                            mOnBusinessListLoaderListener.onBussinessList(list);
                        }
                    } else {
                        // A not-ok response shows an operation-failed toast and delivers no list.
                        Toast.makeText(fragment.getContext(), "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        /**
         * Shows the executing-operation text at the start of each attempt, including retries.
         */
        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        /**
         * Adds the percentage only once it is above zero.
         */
        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            }
        }

        public interface OnBusinessListLoaderListener {
            void onBussinessList(List<CityArea> businessList);
        }
    }

    /**
     * Two-level picker for district and business area: districts from AreaData with a leading
     * no-limit row, business areas fetched per district through BusinessListLoader. The tapped
     * pair is reported through mListener to onSelectArea.
     */
    private class SearchOptionsSubwaySelector {
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        /**
         * Receives the district and business area, or (null, null) for the no-limit row.
         */
        private OnOptionsAreaSelectedListener mListener;
        /**
         * The loader of the district being shown; replaced on each district tap.
         */
        private BusinessListLoader mBusinessListLoader;

        /**
         * Restores the last district when a business was chosen, installs both adapters and the
         * click handlers, and may start a fetch right away.
         */
        public SearchOptionsSubwaySelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);
            mListParent = listParent;
            mListChildren = listChildren;
            // Building ParentAdapter fills mSearchOptions.mAreaList, which the lookups below
            // index, so it must come first.
            mParentAdapter = new ParentAdapter();

            int childPositionChecked;
            // When a business was chosen under a real district (position above 0), that district
            // is highlighted and its business areas are fetched again with row 0 ticked; the
            // earlier business row itself is not restored.
            if (!EmptyUtil.isEmpty(mSearchOptions.mBusinessId)
                    && mSearchOptions.mAreaParentPosition != -1
                    && mSearchOptions.mAreaParentPosition != 0) { // 已选择过某个区域下的商圈

                mParentAdapter.setPositionChecked(mSearchOptions.mAreaParentPosition);
                childPositionChecked = 0;
                // Position p maps to mAreaList.get(p − 1) because of the leading no-limit row,
                // e.g. p = 3 picks the third loaded district.
                mBusinessListLoader = new BusinessListLoader(HouseOfficeListAcitivty.this,
                        mSearchOptions.mAreaList.get(mSearchOptions.mAreaParentPosition - 1).name);
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }

            /*
             * 父 listView加载
             */
            mListParent.setAdapter(mParentAdapter);

            // ChildrenAdapter starts empty; its rows come from the placeholder below or from a
            // fetch result.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
			/*
             * 当父布局不限时，子列表清空后只保留一个不限
			 */
            if (mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                mChildrenAdapter.clear();
                // The placeholder has id "0" and is never reported as a business: a child tap
                // under parent position 0 or −1 reports (null, null).
                CityArea c = new CityArea();
                c.id = "0";
                c.name = "不限";
                mChildrenAdapter.add(c);
            }
            /*
			 * 子加载
			 */
            mListChildren.setAdapter(mChildrenAdapter);

            // Runs after the fetch stored its list in mBusinessList, so getBussinessList tests the
            // fresh result; a null list is replaced there by an empty one and leads to the
            // no-business toast.
            if (mBusinessListLoader != null) {
                mBusinessListLoader.setOnBusinessListLoaderListener(new BusinessListLoader.OnBusinessListLoaderListener() {
                    @Override
                    public void onBussinessList(List<CityArea> list) {
                        mChildrenAdapter.setPositionChecked(0);

                        if (mSearchOptions.getBussinessList() != null && mSearchOptions.getBussinessList().size() > 0) {
                            // Rows go into the adapter already attached to the right list, so they
                            // appear without resetting the adapter.
                            mChildrenAdapter.addAll(list);
                        } else {

                            ToastUtil.showShort("该区域下暂无商圈");
                            mChildrenAdapter.clear();
                            mListChildren.setAdapter(mChildrenAdapter);
                        }

                    }

                });
                // Opens this loader's progress dialog on top of the picker and sends the request.
                mBusinessListLoader.execute();
            }

            // District taps either fall back to the single no-limit child or fetch that district's
            // business areas.
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    // The no-limit district sends no request: the current child adapter is emptied
                    // and refilled with the placeholder in place.
                    if (position == 0) {
                        mChildrenAdapter.setPositionChecked(0);
						/*
						 * 将现有子布局数据清空，添加当前 不限
						 */
                        mChildrenAdapter.clear();
                        // Same placeholder as at open, with id "0"; a tap on it reports (null,
                        // null).
                        CityArea c = new CityArea();
                        c.id = "0";
                        c.name = "不限";
                        mChildrenAdapter.add(c);

                    } else {

                        // The new adapter is attached only when the fetch returns, so the old rows
                        // stay visible meanwhile; each tap creates a fresh one-shot loader with
                        // its own dialog.
                        mChildrenAdapter = new ChildrenAdapter(position);

                        // Tapped position minus one, because row 0 is the synthetic no-limit
                        // entry.
                        mBusinessListLoader = new BusinessListLoader(HouseOfficeListAcitivty.this,
                                mSearchOptions.mAreaList.get(position - 1).name);

                        mBusinessListLoader.setOnBusinessListLoaderListener(new BusinessListLoader.OnBusinessListLoaderListener() {
                            @Override
                            public void onBussinessList(List<CityArea> list) {

                                mChildrenAdapter.setPositionChecked(0);


                                // The fetched list has already been stored in mBusinessList, so
                                // this tests the list just received.
                                if (mSearchOptions.getBussinessList() != null && mSearchOptions.getBussinessList().size() > 0) {

                                    // Rows are replaced rather than appended, then the adapter is
                                    // attached to the right list.
                                    mChildrenAdapter.clear();
                                    mChildrenAdapter.addAll(list);
                                    mListChildren.setAdapter(mChildrenAdapter);
                                } else {
                                    // An empty result shows an empty right list and a toast saying
                                    // the district has no business areas.
                                    mChildrenAdapter.clear();
                                    mListChildren.setAdapter(mChildrenAdapter);
                                    ToastUtil.showShort("该区域下暂无商圈");

                                }

                            }

                        });

                        // Sends the request for the tapped district.
                        mBusinessListLoader.execute();
                    }

                }
            });

            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the highlighted district position in SearchOptions, which
                    // onSelectArea then reads to decide whether to keep or clear the area filter.
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mAreaParentPosition = mParentAdapter.getPositionChecked();

                    // Without loaded lists, or with the no-limit district, the choice is reported
                    // as (null, null), which clears the area filter.
                    if (mSearchOptions.mAreaList == null || mSearchOptions.mBusinessList == null
                            || mSearchOptions.mAreaParentPosition == -1
                            || mSearchOptions.mAreaParentPosition == 0) {
                        mListener.onOptionsAreaSelected(null, null);
                        return;
                    }

                    // District is taken at position − 1 of mAreaList and the business area at the
                    // tapped row of mBusinessList, the list the latest fetch stored.
                    mListener.onOptionsAreaSelected(mSearchOptions.mAreaList.get(mParentAdapter.getPositionChecked() - 1),
                            mSearchOptions.mBusinessList.get(position));
                }
            });
        }

        /**
         * Must be set before the first child tap, since the click handler calls mListener without
         * a null check.
         */
        public void setOnSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        /**
         * District rows: a synthetic no-limit entry with id "0" followed by the selected city's
         * districts.
         */
        private class ParentAdapter extends ArrayAdapterSupport<AreaData.Entry> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                AreaData.Entry e = new AreaData.Entry();
                e.id = "0";
                e.name = "不限";
                add(e);
                // getAreasByID also refreshes mAreaList, keeping adapter row p aligned with
                // mAreaList index p − 1.
                addAll(mSearchOptions.getAreasByID());
            }

            /**
             * Redraws only when the highlighted row changes.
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
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent,
                            false);
                    holder = new ViewHolder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    // Holder stored under the R.id.text tag key, the same key getTag reads below.
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.text);
                }

                // Both branches set a background so a recycled row never keeps the wrong one.
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }

                holder.text.setText(getItem(position).name);

                return convertView;
            }

            class ViewHolder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<CityArea> {
            private int mPositionChecked = -1;

            /**
             * The parent position is not used; rows are added by the callers above.
             */
            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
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
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent,
                            false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                // Ticked rows show the check image; the other rows hide it but keep its space.
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(getItem(position).name);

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
     * Search bar of five option buttons, each opening a picker dialog that writes into
     * mSearchOptions and reloads the list.
     */
    private class SearchOptionsView {
        private LinearLayout mOptionsView;
        private FrameLayout mArea;
        private FrameLayout mMoney;
        private FrameLayout mSpace;
        private FrameLayout mFloor;
        private FrameLayout mMore;

        /**
         * Looks up each button in the searchOptions bar and binds its click to the matching
         * picker.
         */
        public SearchOptionsView() {
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);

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

            // The optionFloor slot of the bar opens the subway picker through onSelectSubway.
            mFloor = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionFloor);
            mFloor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectSubway();  //地铁选项

                }
            });

            mMore = (FrameLayout) SupportActivity.findViewByID(mOptionsView, R.id.optionMore);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMore();
                }
            });

            // In village mode the village already fixes the location, so the subway and area
            // buttons are hidden.
            if (!EmptyUtil.isEmpty(VillageName)) {
                mFloor.setVisibility(View.GONE);
                mArea.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the district and business picker and stores the result in mSearchOptions when the
         * user taps a business row.
         */
        private void onSelectArea() {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);

                    // Built in onCreate because the two list views exist only once the dialog has
                    // inflated its layout.
                    SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsAreaSelectedListener() {
                        @Override
                        public void onOptionsAreaSelected(AreaData.Entry area, CityArea cityArea) {
                            // Closes the picker before storing so the reload starts with the
                            // dialog gone.
                            dismiss();

                            // A district or business choice replaces any subway choice, mirroring
                            // how the subway picker clears the business.
                            mSearchOptions.mSubwayParentPosition = -1;
                            mSearchOptions.mSubwayChildrenPosition = -1;
                            mSearchOptions.mSubwayStationName = null;
                            mSearchOptions.mSubwayStationId = 0;
                            /*
                             * 存入当前选择的区域及商圈
							 */
                            if (mSearchOptions.mAreaParentPosition != 0 && mSearchOptions.mAreaParentPosition != -1) {
                                // A real district was picked, position above 0, so area and
                                // cityArea are non-null here; their ids and the business name
                                // become the filter.
                                mSearchOptions.mSubwayStationId = 0;
                                mSearchOptions.mAreaId = area.id;
                                mSearchOptions.mBusinessId = cityArea.id;
                                mSearchOptions.mBusinessName = cityArea.name;

                            } else {
                                // The no-limit district clears the area and business filter.
                                mSearchOptions.mAreaId = null;
                                mSearchOptions.mBusinessId = null;
                                mSearchOptions.mBusinessName = null;
                            }
                            // Reloads page one with the new location filter.
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Opens the rent picker in a single-list dialog and stores the tapped row as mMoneyIndex.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(HouseOfficeListAcitivty.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);

                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);
                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex) {
                            dismiss();
                            // Stored as an index; getQueryPrice turns it into a range at request
                            // time, e.g. 3 becomes "4,5".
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
         * Opens the area picker; the tapped row goes into mSpaceIndex, also shown by the area
         * category of the more dialog.
         */
        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(HouseOfficeListAcitivty.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);

                    SearchOptionsSpaceSelector selector = new SearchOptionsSpaceSelector(list);
                    selector.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                        @Override
                        public void onOptionsSpaceSelected(int spaceIndex) {
                            dismiss();
                            // Stored as an index; getQueryArea turns it into a range, e.g. 1
                            // becomes "0,70".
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
         * Loads the subway lines first, from cache after one success, and opens the more dialog
         * only when that load succeeds; a cancelled or failed load opens nothing.
         */
        private void onSelectMore() {
            // Throws IllegalAccessError if the lines are already loading, for example after a fast
            // second tap while the loading dialog is coming up.
            mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {

                @Override
                public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                    if (success) {
                        // A success with no body still opens the dialog, with an empty lines list
                        // instead of null.
                        if (subwayLines == null) {
                            subwayLines = new ArrayList<CityBusiness>();
                        }
                        onSelectMore(subwayLines, subwayLinesName);
                    }
                }
            });
        }

        /**
         * Shows the two-level more dialog and maps the reported (parent, child) pair onto a
         * SearchOptions field.
         */
        private void onSelectMore(List<CityBusiness> subwayLines, List<String> subwayLinesName) {
            FreeDialog dialog = new FreeDialog(HouseOfficeListAcitivty.this, R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                    SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(
                            subwayLinesName,
                            listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();
                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                            // Parent 0 has only one child row, so child 0 resets all more options
                            // and any other child is treated as impossible.
                            if (parent == 0) {
                                if (child == 0) {
                                    mSearchOptions.resetMoreOptions();
                                } else {
                                    throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                                }
                            } else if (parent == 1) {
                                // Sort index 1–4 is split into rent or area ordering by
                                // getOrderPrice and getOrderHouseNum.
                                mSearchOptions.mReorderIndex = child;
                            } else if (parent == 2) {
                                mSearchOptions.mHouseTypeIndex = child;
                            } else if (parent == 3) {
                                // Shares mSpaceIndex with the area button, so either picker shows
                                // the other's choice.
                                mSearchOptions.mSpaceIndex = child;
                            } else if (parent == 4) {
                                mSearchOptions.mFeaturesIndex = child;
                            } else {
                                // ParentAdapter only has parents 0 to 4.
                                throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                            }
                            // Every accepted choice reloads page one.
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
     * One-shot request for a single page of houses that forwards loading, progress and end
     * callbacks to a weakly held listener along with its page size and number.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {
        /**
         * Shared by all instances: each constructor overwrites it with its own private tag, so
         * only the newest loader ever matches it in isAvailable.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<HouseOfficeListAcitivty> mActivityRef;
        private boolean mHasExecute;
        /**
         * This loader's keyword tag, compared in isAvailable with the activity's current tag.
         */
        private Object mKeywordsTag;
        private MainData mData = (MainData) MainData.getInstance();

        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Creating a loader makes every earlier loader unavailable, because mLoadTag now points at
         * this instance's tag.
         */
        public HouseListLoader(OnHouseListLoadListener listener, HouseOfficeListAcitivty activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            // Copies this loader's tag field into the activity, so the two agree until the next
            // search-box edit replaces the activity's tag.
            activity.mKeywordsTag = mKeywordsTag;

            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }


        /**
         * True only for the newest loader while the activity lives and is available and the
         * keyword tag still matches; e.g. a page-2 request in flight becomes unavailable as soon
         * as a filter change creates a new loader.
         */
        @Override
        public boolean isAvailable() {
            boolean available;
            HouseOfficeListAcitivty activity;
            if (mLoadTag == mLoadTagPrivate
                    && (activity = mActivityRef.get()) != null
                    && activity.isAvailable()
                    && mKeywordsTag == activity.mKeywordsTag) {
                available = true;
            } else {
                available = false;
            }
            return available;
        }

        /**
         * May run once per instance and throws on a second call; when the activity is already gone
         * nothing is sent and the instance is left unexecuted.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            HouseOfficeListAcitivty activity = mActivityRef.get();
            if (activity != null) {
                mHasExecute = true;
                mPageSize = pageSize;
                mPageNo = pageNo;
                HouseListApi api = new HouseListApi(this);


                // City id comes from the open-city data for the selected city name.
                api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
                // The page number itself goes to setStart, e.g. page 2 sends "2" together with
                // rows "10".
                api.setStart(String.valueOf(mPageNo));
                // The remaining values come from the activity's intent extras and the current
                // keyword.
                api.setIsSVip(activity.isVip);
                api.setVillageId(activity.villageId);
                api.setKeyword(options.keyWord);
                api.setRows(String.valueOf(mPageSize));

                /*
                 * 条件查询 参数
				 */

                // 面积
                api.setQueryArea(options.getQueryArea());
                // 户型
                api.setQueryRoom(options.getQueryRoom());
                // 单价
                api.setQueryUnitPrice(options.getQueryPrice());
                //区域
                api.setDistrictName(options.getDistrictName());
                // Property type from getPropertyType, which adds one to mPropertyType.
                api.setPropertyType(options.getPropertyType());
                /*
                 * 排序参数
				 */
                // 按面积排序
                api.setOrderUseArea(options.getOrderHouseNum());

                // 按单价排序
                api.setOrderPrice(options.getOrderPrice());

                // Fixed type value from SearchOptions.mType.
                api.setType(options.getType());
                // 房源特色
                api.setFeatures(options.getFeatures());

                // 房源类型
                api.setHouseType(options.getHouseType());

                // 租赁方式
                api.setRentType(options.getRentType());
                // 装修程度
                api.setRenovation(options.getRenovation());

                // 地铁站台id
                if (options.mSubwayStationId != 0) {
                    // A station id of 0 means no station, so the parameter is left out in that
                    // case.
                    api.setSubwayStationId(options.mSubwayStationId + "");
                }
                // 地铁线路id
                api.setSubwayLineId(options.getSubwayLineId());
                // 商圈id
                api.setBusinessId(options.mBusinessId);
                // 商圈名称
                api.setBusinessName(options.mBusinessName);

                // The loader is its own callback, so the onShow methods below receive this
                // request's progress.
                api.execute(this);
            }
        }

        /**
         * Forwards the loading callback with this request's page size and number, skipped once the
         * listener has been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        /**
         * Forwards the final callback; SearchOptions passes it to ListContent.onApiEnd, which
         * decides whether the page is still current.
         */
        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Implemented by SearchOptions; every method receives the page size and number of the
         * request it belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                                            Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                                             Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Owns the house list: pull-to-refresh, load-more at the bottom, the header with the total
     * count, the sliding status tip under the bar and item taps that open details.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, ListView.OnItemClickListener {

        private SwipeRefreshLayout mRefreshLayout;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListView mList;
        private FrameLayout mListContent;
        private ListContentAdapter mAdapter;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private View mHeadView;
        private TextView mHouseNumber;

        /**
         * Sets up the tip animations, the header row and both adapters; the list view and refresh
         * layout are looked up inside listContent.
         */
        public ListContent() {
            // The tip starts hidden and is only ever shown through ensureRefreshTipShowing.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(HouseOfficeListAcitivty.this, R.anim.slide_from_up_self100);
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

            // The hide animation sets the tip GONE only when it finishes, so the tip stays visible
            // while it slides out.
            mAnimRefreshHide = AnimationUtils.loadAnimation(HouseOfficeListAcitivty.this, R.anim.slide_to_up_self100);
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
            // Inflated without a parent because the ListView adopts it as a header.
            mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.house_shop_head_activity, null);
            mHouseNumber = (TextView) SupportActivity.findViewByID(mHeadView, R.id.houseNumber);
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps mAdapter to raise load-more events and track whether more
            // pages exist.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            /*
			 * 头部显示房源数量
			 */
            mList.addHeaderView(mHeadView);

            // The header is added before setAdapter, which older Android releases require for
            // header views.
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

        }

        /**
         * The tip text depends on whether the request is for page one or a later page.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Combines the two halves of a socket exchange into one bar: request progress maps to 0–50
         * and response progress to 50–100, e.g. a response at 60% shows 80%.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                                  Exception exception, SocketApiResponse.SARespFrom from) {
            // Assumes the socket api always reports a SocketApiProgressInfo; another type would
            // fail the cast.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress /= 2;
                progress += 50;
            } else {
                // Only request and response sources exist; anything else throws.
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
         * Tells the swipe adapter whether to offer load-more at the list end.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Updates the loading layout, drops stale answers, stops the spinners, then replaces or
         * appends the rows and updates the header count.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {


            // Only page one drives the full-screen loading layout: success shows the content, and
            // failure shows the error screen only when no rows are on show.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }

            // Answers for a page that is no longer current are ignored, e.g. page 2 arriving after
            // a refresh reset mPageNo to 1; the page size is fixed at 10 in SearchOptions.
            if (pageSize != 10 || mSearchOptions.mPageNo != pageNo) {
                // 已经经过其他操作刷新数据，无需额外处理
                return;
            }

            // Stops both spinners and slides the tip away for every current answer, success or
            // not.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            // A missing response or entity counts as a failed page.
            Page<House> page;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            } else {
                page = null;
            }

            try {
                if (page != null) {
                    // A non-numeric sum throws here and is caught below; setTotalSize also updates
                    // the load-more flag.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    if (pageNo <= 1) {
                        // Page one replaces the rows, so a refresh or filter change does not
                        // append to the old results.
                        mAdapter.clear();
                    }
                    List<House> list = page.list;
                    int size = list != null ? list.size() : 0;
                    // Header shows the total count reported by the server, not the number of rows
                    // loaded.
                    mHouseNumber.setText("共" + page.sum + "个房源");

					/*
					 * 小区搜索时，房源数量前显示小区名称
					 */
                    if (!EmptyUtil.isEmpty(VillageName)) {
                        // In village mode the village name is put in front of the same count.
                        mHouseNumber.setText(VillageName + "共" + page.sum + "个房源");
                    }

                    // Rows of a later page are appended after the earlier ones; an empty page only
                    // shows a toast.
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(HouseOfficeListAcitivty.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(HouseOfficeListAcitivty.this, "没有找到房源", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A failed later page steps mPageNo back, so the next load-more asks for the
                    // same page again; e.g. a failed page 3 sets it to 2.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(HouseOfficeListAcitivty.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Parse or adapter errors are logged and shown as the same load-failed toast.
                e.printStackTrace();
                Toast.makeText(HouseOfficeListAcitivty.this, "房源加载失败", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Called by the swipe adapter at the list end; loadNextPage shows a toast instead when no
         * page is left.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when MainApplication's flag allows it, and skips restarting the
         * slide-in when the tip is already visible or already sliding in.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                        && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only when the tip is visible and not already sliding out; the hide
         * listener then sets it GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh reloads page one with the current filters.
         */
        @Override
        public void onRefresh() {

            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Shows the pull-to-refresh hint while the user drags.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * A dropped drag hides the tip without loading.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Uses the list's own adapter, which accounts for the header row, so the position lines
         * up; the header item is not a House and is ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof House) {
                House house = (House) item;
                Intent intent = new Intent(HouseOfficeListAcitivty.this, HouseDetailActivity.class);
                // The detail screen receives only the house id under the "house_id" key.
                intent.putExtra("house_id", house.houseId);
                startActivity(intent);
            }
        }


        /**
         * Row adapter for House items, created empty and filled by onApiEnd.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {
            public ListContentAdapter() {
                super(HouseOfficeListAcitivty.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row position is reported to the swipe adapter before the row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final House item = getItem(position);

                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.house_shops_list_item, parent, false);
                    holder = new Holder();
                    holder.image = (ImageView) findViewByID(convertView, R.id.image);
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.shopName = (TextView) findViewByID(convertView, R.id.shopName);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.isVip = (ImageView) findViewByID(convertView, R.id.isVip);
                    holder.featuresLayout = (FlowLayout) findViewByID(convertView, R.id.featuresLayout);
                    // Holder stored under the R.id.title tag key, the same key getTag reads below.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(item.title);

                try {
                    // Unit price is shown with two decimals, e.g. "7" becomes "7.00" followed by
                    // the per-square-metre-per-day unit; a null or non-numeric value clears the
                    // text instead.
                    float unitPrice = Float.valueOf(item.unitPrice);
                    String price = String.format("%.2f", unitPrice);
                    holder.price.setText(price + "元/平米·天");
                } catch (Exception e) {
                    holder.price.setText("");
                }
                //是否VIP
                if (item.isVIP()) {
                    // The VIP badge is set in both branches so a recycled row does not keep it.
                    holder.isVip.setVisibility(View.VISIBLE);
                } else {
                    holder.isVip.setVisibility(View.GONE);
                }
                //小区名字
                holder.shopName.setText(item.villageName);
                // Without a quoted price only the usable area is shown; otherwise the monthly
                // quote is appended after a dash.
                if (EmptyUtil.isEmpty(item.quotedPrice)) {
                    holder.tip1.setText(item.useArea + "平米");
                } else {
                    holder.tip1.setText(item.useArea + "平米—" + item.quotedPrice + "元/月");
                }

                // Hidden on every bind so a recycled row shows labels only when this item has
                // some.
                holder.featuresLayout.setVisibility(View.GONE);
                String[] feature = item.getFeaturesLable();
                if (!EmptyUtil.isEmpty(feature) && feature.length > 0) {
                    holder.featuresLayout.setVisibility(View.VISIBLE);
                    holder.featuresLayout.addTextLabels(feature);
                }

                // The picture is loaded through ImageLoader into the row's image view.
                ImageLoader.display(item.pictureUrl, holder.image);

                return convertView;
            }

            class Holder {
                ImageView image;
                ImageView isVip;
                TextView title;
                TextView shopName;
                TextView price;
                TextView tip1;
                FlowLayout featuresLayout;
            }
        }
    }


    /**
     * Holds every filter, sort and paging value, maps picker indexes to request parameters and
     * starts page loads; it is also the listener of each HouseListLoader and forwards callbacks to
     * ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * Line and station rows of the last subway pick, −1 when none; cleared by an area pick.
         */
        private int mSubwayParentPosition = -1;
        private int mSubwayChildrenPosition = -1;
        private String mBusinessName; //商圈名称
        private String mAreaId; //城市行政id
        private String mBusinessId;//商圈id
        /**
         * −1 means no district was ever picked, 0 the no-limit row, and p above 0 the district at
         * mAreaList index p − 1.
         */
        private int mAreaParentPosition = -1;

        private String mDistrictName;
        /**
         * Business areas of the last fetched district, written by BusinessListLoader and indexed
         * by child row.
         */
        private List<CityArea> mBusinessList;

        private List<AreaData.Entry> mAreaList;
        private MainData mData = (MainData) MainData.getInstance();
        /**
         * Area and subway tables are read once from MainData when SearchOptions is built.
         */
        private AreaData mAreaData = mData.getAreaData();
        private SubwayData mSubwayData = mData.getSubwayData();

        private String keyWord;

        /**
         * Starts at 4, so getPropertyType sends "5".
         */
        private int mPropertyType = 4;

        /**
         * Page size 10 must match the literal 10 used in onApiEnd and setTotalSize.
         */
        private final int mPageSize = 10;
        /**
         * One-based number of the page requested last; onApiEnd compares answers against it.
         */
        private int mPageNo = 1;

        /**
         * −1 until a first answer reports the total; loadNextPage refuses to load while it is
         * unknown.
         */
        private int mPageCount = -1;

        // 户型
        private int mQueryRoom;
        // 租金
        private int mMoneyIndex;
        // 面积
        private int mSpaceIndex;
        // 楼层
        private int mFloorIndex;
        // 更多的 索引
        private int mReorderIndex;

        private int mHouseTypeIndex;
        private int mFeaturesIndex;
        // 租赁方式
        private int mRentTypeIndex;
        // 装修程度
        private int mRenovationIndex;
        // 房源类型
        private final String mType = "0";

        /**
         * 0 means no station; the request sends the id only when non-zero.
         */
        private int mSubwayStationId;
        private String mSubwayStationName;

        /**
         * Returned by getSubwayLineId only while mSubwayLineListPosition is positive.
         */
        private String mSubwayLineId;

        private List<SubwayData.SubwayInfo> mSubwayLineList;


        /*
         * 地铁站集合
         */
        private List<SubwayData.SubwayInfo> mSubwayStationList;


        /**
         * 当前选中的商圈集合
         *
         * @return 商圈集合，未加载时为空集合
         */

        private List<CityArea> getBussinessList() {

            // A missing list is replaced by a stored empty one, so callers never see null.
            if (mBusinessList != null) {
                return mBusinessList;
            } else {
                mBusinessList = new ArrayList<>();
                return mBusinessList;
            }

        }

        /**
         * Re-reads the districts of the selected city id on every call and stores them in
         * mAreaList, replacing the earlier list.
         */
        private List<AreaData.Entry> getAreasByID() {
            mAreaList = mAreaData.getAreasByID(mData.getCitySelectedId());
            if (mAreaList != null) {
                return mAreaList;
            } else {
                mAreaList = new ArrayList<>();
                return mAreaList;
            }
        }

        /*
         * 地铁线路集合
         */
        private List<SubwayData.SubwayInfo> getSubwayLineList() {

            // Re-reads the subway lines of the selected city id on every call, so the list always
            // follows the current city.
            mSubwayLineList = mSubwayData.getCityLines(mData.getCitySelectedId());
            if (mSubwayLineList != null) {
                return mSubwayLineList;
            } else {
                mSubwayLineList = new ArrayList<>();
                return mSubwayLineList;
            }
        }

        /**
         * Converts a line row to its i field as a string, e.g. row 1 of three lines gives the
         * second line's value; −1 or 3 gives null.
         */
        private String getSubwayLineId(int position) {
            if (position >= 0 && position < getSubwayLineList().size()) {

                String id = getSubwayLineList().get(position).i + "";

                return id;
            }
            return null;
        }

        /**
         * Side effect: mSubwayStationList is replaced, and the station click handler indexes that
         * list.
         */
        private List<SubwayData.SubwayInfo> getSubwayStationList(String id) {
            mSubwayStationList = mSubwayData.getStations(id);
            if (mSubwayStationList != null) {
                return mSubwayStationList;
            } else {
                mSubwayStationList = new ArrayList<>();
                return mSubwayStationList;
            }
        }

        /**
         * Clears the more-dialog indexes together with room, rent type, renovation, floor and
         * subway line position; rent, keyword, location and station filters stay as they are.
         */
        private void resetMoreOptions() {
            mQueryRoom = 0;
            mRentTypeIndex = 0;
            mRenovationIndex = 0;
            mFloorIndex = 0;
            mReorderIndex = 0;
            mSpaceIndex = 0;
            mHouseTypeIndex = 0;
            mFeaturesIndex = 0;
            mReorderIndex = 0;
            mSpaceIndex = 0;

            mSubwayLineListPosition = 0;

        }

        /**
         * Only the four indexes the more dialog shows are checked, so a leftover floor or room
         * value does not count.
         */
        private boolean hasMoreOptionsNotDefault() {
            return mFeaturesIndex > 0 || mReorderIndex > 0 || mHouseTypeIndex > 0
                    || mSpaceIndex > 0;
        }

        /**
         * Refuses a total that belongs to another page or size, then derives the page count and
         * tells the list whether more pages exist.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // Rounds up to whole pages: 23 houses give 3 pages and 20 give 2; with page 2 loaded,
            // 3 pages still allows load-more, while a total of 0 gives 0 pages and none.
            if (totalSize % 10 == 0) {
                mPageCount = totalSize / 10;
            } else {
                mPageCount = totalSize / 10 + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Forgets the page count, asks for page one and shows the loading state only when the list
         * is empty, so a refresh over existing rows keeps them visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            // 处理LoadingLayout状态
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * mPageNo is set before the request so answers for any earlier page are treated as stale
         * in onApiEnd.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Loads page mPageNo + 1 only when the page count is known and not reached, e.g. count 3
         * at page 2 loads 3; at page 3, or with an unknown count, it shows the all-loaded toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(HouseOfficeListAcitivty.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Every load uses a fresh one-shot loader, which also makes the previous loader
         * unavailable.
         */
        private synchronized void loadData() {

            HouseListLoader loader = new HouseListLoader(this, HouseOfficeListAcitivty.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        /**
         * The stored type plus one, e.g. 4 gives "5"; null would follow only for a stored value of
         * −1 or less.
         */
        public String getPropertyType() {
            int propertyType = mPropertyType + 1;
            return propertyType > 0 ? String.valueOf(propertyType) : null;
        }

        /**
         * Sort rows 1 and 2 set the rent order; rows 3 and 4 are area orders and leave this empty.
         * An empty string, not null, means no rent order; other indexes throw.
         */
        public String getOrderPrice() { // 租金
            String s;
            switch (mReorderIndex) {
                case 0: // 不限

                    s = "";
                    break;
                case 1: // 租金由高到低
                    s = "desc";
                    break;
                case 2: // 租金由低到高
                    s = "asc";
                    break;
                case 3: // 面积由大到小
                    s = "";
                    break;
                case 4: // 面积由小到大
                    s = "";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mReorderIndex);
            }
            return s;
        }

        /**
         * Counterpart of getOrderPrice: rows 3 and 4 give "desc" and "asc" for area, rows 0–2 give
         * an empty string; e.g. index 4 gives "asc" here and "" for rent.
         */
        public String getOrderHouseNum() { //面积
            String s;
            switch (mReorderIndex) {
                case 0: // 不限
                    s = "";
                    break;
                case 1: // 租金由高到低
                    s = "";
                    break;
                case 2: // 租金由低到高
                    s = "";
                    break;
                case 3:
                    s = "desc";
                    break;
                case 4:
                    s = "asc";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mReorderIndex);
            }
            return s;
        }

        /**
         * Room count as a "min,max" pair: 3 gives "3,3", 6 gives "5,99", 0 or less gives null and
         * more than 6 throws.
         */
        public String getQueryRoom() {
            String s;
            if (mQueryRoom <= 0) {
                s = null;
            } else if (mQueryRoom == 6) {
                s = "5,99";
            } else if (mQueryRoom <= 6) {
                s = mQueryRoom + "," + mQueryRoom;
            } else {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            }
            return s;
        }

        /**
         * Feature row n, counted after the no-limit row, maps to HouseUtil entry n − 1, and the
         * first id of that entry is sent; 0 sends nothing.
         */
        public String getFeatures() {
            String s;
            if (mFeaturesIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getFeatureIds4(mFeaturesIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        /**
         * Same index-minus-one lookup for rent type, sending the first id; 0 sends nothing.
         */
        public String getRentType() {
            String s;
            if (mRentTypeIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        /**
         * Same index-minus-one lookup for renovation, sending the first id; 0 sends nothing.
         */
        public String getRenovation() {
            String s;
            if (mRenovationIndex <= 0) {
                s = null;
            } else {
                int[] ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
                s = String.valueOf(ids[0]);
            }
            return s;
        }

        /**
         * Sends the fixed type value stored in mType.
         */
        public String getType() {
            return mType;
        }

        // 区域
        private int mCityAreaListPosition;

        /**
         * A district name is sent only while mCityAreaListPosition is positive; otherwise null
         * means no district filter.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        // 地铁 position -> selected item
        private int mSubwayLineListPosition;

        /**
         * A line id is sent only while mSubwayLineListPosition is positive, which resetMoreOptions
         * sets back to 0.
         */
        public String getSubwayLineId() {
            return mSubwayLineListPosition <= 0 ? null : mSubwayLineId;
        }

        /**
         * Unset gives an empty string rather than null, and a category row is sent as its index,
         * e.g. 3 gives "3".
         */
        public String getHouseType() {
            return mHouseTypeIndex <= 0 ? "" : mHouseTypeIndex + "";
        }


        /**
         * Maps the rent row to a "min,max" pair per square metre per day, e.g. 5 gives "7,9"; row
         * 0 gives null and unknown rows throw.
         */
        public String getQueryPrice() {
            String s;
            switch (mMoneyIndex) {
                case 0: //不限
                    s = null;
                    break;
                case 1://3元/平米/天以下
                    s = "0,3";
                    break;
                case 2: //3-4元/平米/天
                    s = "3,4";
                    break;

                case 3://4-5元/平米/天
                    s = "4,5";
                    break;
                case 4://5-7元/平米/天
                    s = "5,7";
                    break;
                case 5://7-9元/平米/天
                    s = "7,9";
                    break;
                case 6://9-12元/平米/天
                    s = "9,12";
                    break;
                case 7://12-15元/平米/天
                    s = "12,15";
                    break;
                case 8:// 15-20元/平米/天
                    s = "15,20";
                    break;
                case 9: //20-25元/平米/天
                    s = "20,25";
                    break;

                // The open-ended top band uses the fixed upper bound written in the code.
                case 10: //25元/平米/天以上
                    s = "25,15000";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
            }
            return s;
        }

        /**
         * Maps the area row to a "min,max" pair in square metres, e.g. 4 gives "150,300"; row 0
         * gives null and unknown rows throw.
         */
        public String getQueryArea() {
            String s;
            switch (mSpaceIndex) {
                case 0: //不限
                    s = null;
                    break;
                case 1: //70平米以下
                    s = "0,70";
                    break;
                case 2://70-110平米
                    s = "70,110";
                    break;
                case 3: //110-150平米
                    s = "110,150";
                    break;
                case 4: //150-300平米
                    s = "150,300";
                    break;
                case 5://300-500平米
                    s = "300,500";
                    break;
                case 6: //500-800平米
                    s = "500,800";
                    break;
                // The open-ended top band uses the fixed upper bound written in the code.
                case 7: //800平米以上
                    s = "800,9000000";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
            return s;
        }


        /**
         * Every filter change restarts at page one, which also resets the page count.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * Logs the callback, prints any exception and forwards everything to ListContent, which
         * chooses the tip text.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                                               Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        /**
         * Forwards progress to ListContent, which merges request and response progress into one
         * percentage.
         */
        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                                                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        /**
         * Forwards the end callback to ListContent.onApiEnd, which checks that the page is still
         * current before using it.
         */
        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }
}
