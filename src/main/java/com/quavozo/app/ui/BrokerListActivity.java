/*
 * Shows a paged, pull-to-refresh list of brokers for one property type, filtered by district,
 * business zone, or a chosen village, shop or office building. SearchOptions holds the current
 * filters and page state. Each filter change clears the competing filter and reloads page 1
 * through a new BrokerListLoader, whose results come back to SearchOptions and fill
 * BrokerListAdapter. District and business-zone lists come from two CityAreaLoader instances,
 * which fetch behind a blocking progress dialog and cache the result; SearchOptionsAreaSelector
 * then shows them in a pick dialog. A keyword choice returns from KeywordsSelectorActivity through
 * onActivityResult, and tapping a broker opens BrokerDetailActivity.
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
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerListApi;
import com.quavozo.app.api.impl.CityAreaApi;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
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

/**
 * 经纪人列表
 */
public class BrokerListActivity extends SupportActivity {
    /**
     * Request code for KeywordsSelectorActivity; onActivityResult acts only on results that carry
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1000;
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private BrokerListAdapter mAdapter;
    /**
     * Wraps mAdapter and carries the load-more listener; BrokerListAdapter.getView reports every
     * drawn position to it.
     */
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Current filters and paging state. It is created in initOperate, so refresh and every click
     * handler depend on initOperate having run first.
     */
    private SearchOptions mSearchOptions;
    private CityAreaLoader mCityAreaLoader;
    private TextView mVillage_tv;
    /**
     * Property type from the launching intent. It picks the search hint and selector type in
     * initTitle, the id fields read in onActivityResult, and the property type sent with each
     * broker request.
     */
    private int houseType;
    /**
     * Separate from mCityAreaLoader so its cached business-zone list can be dropped with resetLoad
     * when the district changes, while the district list stays cached.
     */
    private CityAreaLoader mBusinessLoader;
    /**
     * House id passed through unchanged to BrokerDetailActivity when a broker is tapped.
     */
    private String mHouseId;
    private ListView mListView;

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        // The order below matters: houseType must be read before initTitle and initOperate use it,
        // and initOperate (which creates mSearchOptions) and initContent (which creates mAdapter
        // and mLoadingLayout) must both finish before refresh touches them.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_search_broker);
        // The extra key is the class name, matching open(); a missing extra falls back to type 1.
        houseType = getIntent().getIntExtra("BrokerListActivity", 1);
        mHouseId = getIntent().getStringExtra("house_id");
        initTitle();
        initOperate();
        initContent();
        refresh();
    }

    private void initContent() {
        mLoadingLayout = findViewByID(R.id.loading_layout);
        // Shown when the first page comes back with no brokers.
        mLoadingLayout.setEmptyInfo("没有找到对应的网络经纪人");
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry after a failed load restarts from page 1 with the current filters.
                refresh();
            }
        });
        mRefreshLayout = findViewByID(R.id.swipeRefresh);
        mListView = findViewByID(R.id.listView);
        mAdapter = new BrokerListAdapter(getContext());
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mAdapter);
        // The ListView is given mAdapter directly; mSwipeAdapter only holds a reference to it for
        // its load-more handling.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are BrokerDetail items, so the cast holds for every position this adapter
                // serves.
                BrokerDetail brokerDetail = (BrokerDetail) parent.getAdapter().getItem(position);
                BrokerDetailActivity.open(getContext(), brokerDetail.userId, mHouseId, houseType, null);
            }
        });
        // Pull-to-refresh reloads page 1; the load-more listener below fetches the next page
        // through SearchOptions.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void refresh() {
        // Page 1 replaces the adapter contents once results arrive, so the existing rows stay
        // visible until then.
        mSearchOptions.loadFirstPage();
    }

    private void updateHolder(BrokerDetail item, SelectBrokerActivity.ViewHolder holder) {
        // The head view displayer falls back to the square portrait drawable when no picture is
        // shown.
        ImageLoader.display(item.pictureUrl, holder.userLogo, BitmapUtil.ScaleType.CROP, new HeadViewDisplayer<>(this, R.drawable.iv_square_head_portrait));
        // broker_name is a format string that takes the real name and age, in that order.
        holder.name_tv.setText(getString(R.string.broker_name, item.realName, item.age));
        holder.workTime_tv.setText(getString(R.string.work_time,item.workTime));
        holder.rating.setRating(item.avgScore);
        // A sex value of 1 shows the boy icon; any other value, including 0, shows the girl icon.
        holder.sex.setImageResource(item.sex == 1 ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
    }

    /**
     * Wires the district and business-zone filter buttons. Each click loads its list through a
     * CityAreaLoader (cached after the first success) and then opens a pick dialog built by
     * SearchOptionsAreaSelector.
     */
    private void initOperate() {
        final TextView areaText = findViewByID(R.id.optionAreaText);
        final TextView businessText = findViewByID(R.id.optionBusinessText);
        mSearchOptions = new SearchOptions();
        mSearchOptions.mHouseType = houseType;
        // Both loaders use the selected city; only mBusinessLoader later receives a district name
        // through setAreaName.
        mCityAreaLoader = new CityAreaLoader(getContext(), mData.getCitySelected());
        mBusinessLoader = new CityAreaLoader(getContext(), mData.getCitySelected());
        findViewByID(R.id.optionArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click fetches behind a loading dialog; later clicks receive the cached
                // list at once until resetLoad is called.
                mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                    @Override
                    public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                        // A failed or cancelled load opens no dialog; the user can tap the filter
                        // again to retry.
                        if (success) {
                            FreeDialog dialog = new FreeDialog(BrokerListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                                @Override
                                protected void onCreate(Bundle savedInstanceState) {
                                    super.onCreate(savedInstanceState);
                                    ListView list = findViewByID(R.id.list);
                                    // true tells the selector to highlight and restore the
                                    // district choice rather than the business-zone choice.
                                    SearchOptionsAreaSelector selector = new SearchOptionsAreaSelector(
                                            cityAreas, list, true);
                                    selector.setOnOptionsAreaSelectedListener(
                                            new OnOptionsAreaSelectedListener() {
                                                @Override
                                                public void onOptionsAreaSelected(final CityArea item,
                                                                                  int listPosition) {
                                                    dismiss();
                                                    // The business-zone list depends on the district, so
                                                    // its cache is dropped and the next business click
                                                    // fetches again using the new district name.
                                                    mBusinessLoader.resetLoad();
                                                    // Picking the first "不限" row stores a null id and
                                                    // name here, which removes the district filter.
                                                    mSearchOptions.mDistrictId = (item.id);
                                                    mSearchOptions.mDistrictName = (item.name);
                                                    areaText.setText(item.name);
                                                    businessText.setText("");
                                                    mSearchOptions.mCityAreaListPosition = (listPosition);
                                                    // 下面是设置商圈自己
                                                    mSearchOptions.mBussinessId = ("");
                                                    mSearchOptions.mBussinessName = ("");
                                                    mSearchOptions.mBussinessListPosition = 0;
                                                    businessText.setText("商圈");
                                                    Logx.d("onAreaSelected id:%s, name:%s", item.id,
                                                            item.name);
                                                    // false clears the village or building query, so
                                                    // district and keyword filters never apply together,
                                                    // then reloads page 1.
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
                // Business zones are fetched per district, so a district must already be chosen.
                if (EmptyUtil.isEmpty(mSearchOptions.mDistrictId)
                        || EmptyUtil.isEmpty(mSearchOptions.mDistrictName)) {
                    ToastUtil.showShort("请先选择商圈对应的区域");
                    return;
                }
                // Set on every click so the loader requests zones for the district that is current
                // at that moment.
                mBusinessLoader.setAreaName(mSearchOptions.mDistrictName);
                mBusinessLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                    @Override
                    public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                        if (success) {
                            FreeDialog dialog = new FreeDialog(
                                    BrokerListActivity.this, R.layout.house_list_dialog_search_option_area_like) {
                                @Override
                                protected void onCreate(Bundle savedInstanceState) {
                                    super.onCreate(savedInstanceState);
                                    ListView list = findViewByID(R.id.list);
                                    SearchOptionsAreaSelector selector = new SearchOptionsAreaSelector(
                                            cityAreas, list, false);
                                    selector.setOnOptionsAreaSelectedListener(
                                            new OnOptionsAreaSelectedListener() {
                                                @Override
                                                public void onOptionsAreaSelected(final CityArea item,
                                                                                  int listPosition) {
                                                    dismiss();
                                                    // Only the business fields change here; the district
                                                    // stays as chosen.
                                                    mSearchOptions.mBussinessId = (item.id);
                                                    mSearchOptions.mBussinessName = (item.name);
                                                    businessText.setText(item.name);
                                                    mSearchOptions.mBussinessListPosition = (listPosition);
                                                    Logx.d("onBusinessSelected id:%s, name:%s",
                                                            item.id, item.name);
                                                    // Clears any keyword query and reloads page 1 with
                                                    // district and business zone applied.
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
    }

    /**
     * Sets the search hint in the title bar and maps houseType to the type code passed to
     * KeywordsSelectorActivity.
     */
    private void initTitle() {
        mVillage_tv = new SupportBar(this).findViewByID(R.id.searchEdit);
        int type = 0;
        // Mapping: types 1 and 2 give 0 (village), 4 gives 1 (store), 5 gives 2 (office) and 3
        // gives 3 (villa). Any other value keeps type 0 and leaves the hint text unchanged.
        switch (houseType) {
            case 1:
            case 2:
                type = 0;
                mVillage_tv.setText(R.string.search_by_village);
                break;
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
        }

        // Copied into a final local so the anonymous click listener can capture it.
        final int finalType = type;
        mVillage_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeywordsSelectorActivity.open(BrokerListActivity.this, finalType, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked item is passed through the shared temp memory store rather than the intent
        // itself; removeIntentObject also takes it out of that store.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            SearchAutoCompleteInfo info = (SearchAutoCompleteInfo) mData.getTmpMemoryData()
                    .removeIntentObject(data, "plot_info");
            if (info != null) {
                // Types 1, 2 and 3 read the village fields, type 4 the shop fields and type 5 the
                // office-building fields. Any other type leaves the query unchanged, although the
                // options are still reset below.
                switch (houseType) {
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
                // true clears the district and business-zone filters, so only the keyword query
                // applies, then reloads page 1.
                mSearchOptions.notifyOptionsChanged(true);
            }
        }
    }

    /**
     * type becomes houseType in the new activity; houseId is forwarded to the broker detail
     * screen.
     */
    public static void open(Activity activity, int type , String houseId) {
        Intent intent = new Intent(activity, BrokerListActivity.class);
        intent.putExtra("BrokerListActivity", type);
        intent.putExtra("house_id", houseId);
        activity.startActivity(intent);

    }

    /**
     * Fills the pick dialog's ListView with a leading "不限" row followed by the loaded areas. It
     * highlights the row whose id matches the current choice and scrolls back to the remembered
     * row. Taps go to the listener set with setOnOptionsAreaSelectedListener, which must be set
     * before the first tap.
     */
    private class SearchOptionsAreaSelector {
        private ListView mList;
        private Context mContext;
        private LayoutInflater mInflater;
        private OnOptionsAreaSelectedListener mListener;
        private AreasAdapter mAreasAdapter;

        public SearchOptionsAreaSelector(List<CityArea> cityAreas, ListView list, boolean isArea) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);
            // The highlighted row is found by id, so the adapter is given the current district id
            // or business-zone id depending on which list this is.
            if (isArea) {
                mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            } else {
                mAreasAdapter = new AreasAdapter(mSearchOptions.mBussinessId);
            }
            // Row 0 is always this "不限" entry with a null id, so loaded areas start at position 1
            // and stored positions are offset by one.
            CityArea index0 = new CityArea();
            index0.id = null;
            index0.name = "不限";
            mAreasAdapter.add(index0);
            if (!EmptyUtil.isEmpty(cityAreas)) {
                mAreasAdapter.addAll(cityAreas);
            }
            mList.setAdapter(mAreasAdapter);
            int position;
            if (isArea) {
                position = mSearchOptions.mCityAreaListPosition;
            } else {
                position = mSearchOptions.mBussinessListPosition;
            }
            // Position 0 is the "不限" row with a null id, so only positions above 0 are restored.
            // The id check guards against a list that has changed since the position was saved;
            // for example, saved position 3 is restored only if row 3 still has the stored id.
            if (position > 0) {
                if (position < mAreasAdapter.getCount()) {
                    if (isArea) {
                        if (mAreasAdapter.getItem(position).id
                                .equals(mSearchOptions.mDistrictId)) {
                            mList.setSelection(position);
                        }
                    } else if (mAreasAdapter.getItem(position).id.equals(mSearchOptions.mBussinessId)) {
                        mList.setSelection(position);
                    }
                }
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position is passed back so it can be stored and restored the next
                    // time the dialog opens.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Row adapter for the pick dialog. The row whose id equals the id given at construction
         * gets the highlighted background and a visible check mark.
         */
        private class AreasAdapter extends ArrayAdapterSupport<CityArea> {
            private final String mCityAreaIdSelected;

            public AreasAdapter(String cityAreaIdSelected) {
                super(SearchOptionsAreaSelector.this.mContext, 0);
                mCityAreaIdSelected = cityAreaIdSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (convertView == null) {
                    convertView = SearchOptionsAreaSelector.this.mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item, parent,
                            false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(
                            convertView, R.id.checkedImage);
                    // The holder is stored under the R.id.text key rather than the default tag,
                    // and is read back with the same key on reuse.
                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }
                CityArea item = getItem(position);
                // Compared with Objects.equals, so the "不限" row (null id) is the one highlighted
                // when the stored choice is also null.
                boolean isCheckedPosition = Objects.equals(item.id, mCityAreaIdSelected);
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    // INVISIBLE rather than GONE keeps the check-mark space, so text lines up
                    // across rows.
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(item.name);
                return convertView;
            }

            class Holder {
                ImageView checkedImage;
                View root;
                TextView text;
            }
        }
    }

    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea item, int listPosition);
    }

    /**
     * Loads the city's area list once behind a modal dialog and hands it to a listener. The flow
     * is: loadCityArea records the listener and marks loading; load shows the dialog; the dialog's
     * onCreate sends the request; onShowEnd passes the result to notifyLoadEnd, which caches it,
     * closes the dialog and calls the listener. The activity is held only through a weak
     * reference.
     */
    private static class CityAreaLoader extends
            UiCallback<PageList<CityArea>> implements Available {

        private final String mCityName;
        private FreeDialog mDialog;
        /**
         * mIsLoading is true from loadCityArea until notifyLoadEnd; mIsLoadSuccess makes later
         * calls reuse mCityAreas until resetLoad clears it.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private OnCityAreaLoadListener mPreLoadListener;
        /**
         * These point at views inside the current loading dialog; they are set in its onCreate and
         * nulled by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<SupportActivity> mActivityRef;
        private List<CityArea> mCityAreas;
        /**
         * Sent as the district name with the request; it stays null unless setAreaName is called.
         */
        private String mAreaName;

        public void setAreaName(String areaName) {
            this.mAreaName = areaName;
        }

        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }

        /**
         * 重置加载状态，下次调用 loadCityArea 时重新请求
         */
        public void resetLoad() {
            mIsLoadSuccess = false;
        }

        public CityAreaLoader(SupportActivity supportActivity, String cityName) {
            // Same display flag value that BrokerListLoader passes to setFlagShow.
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(supportActivity);
            mCityName = cityName;
        }

        /**
         * Callers must not start a second load while one is running, or this throws. A cached
         * success answers synchronously without a request or dialog.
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
                // The listener is kept until notifyLoadEnd, which consumes it exactly once; the
                // request itself starts from load() outside the lock.
                mPreLoadListener = listener;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the current load. A second call without a new loadCityArea throws, because
         * mIsLoading is already false. A failed load leaves mIsLoadSuccess false, so the next
         * loadCityArea fetches again; the list is cached even on failure, but it is not reused.
         */
        private void notifyLoadEnd(final List<CityArea> cityAreas, boolean success) {
            final Dialog dialog;
            final OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mCityAreas = cityAreas;
                // Fields are copied out and cleared under the lock, and the dialog is dismissed
                // and the listener called outside it. Clearing mDialog also makes isAvailable
                // return false from here on.
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            // When the load ends through cancel(), the dialog may already be closing, so dismiss
            // is called only if it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onCityAreaLoad(mCityAreas, success);
        }

        /**
         * The dialog's onCreate sends the first request, so the request waits until show() creates
         * the dialog. The retry button sends a new request without creating a new dialog.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                    startLoadCityArea();
                }
            };
            // Back and outside touches are blocked, so the load can end only through the result, a
            // network failure followed by cancel, or the cancel button.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling counts as a failed load with no list, so the waiting listener
                    // still gets its single callback.
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadCityArea() {
            // The retry button stays hidden while a request runs and reappears only on a network
            // error in onShowEnd.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.setDname(mAreaName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // True only while the activity is alive and a load dialog exists, that is, between
            // load() and notifyLoadEnd.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<CityArea>> result, Exception exception,
                                 SARespFrom from) {
            // A network error keeps the load open and offers retry inside the same dialog. Any
            // other outcome ends it, succeeding only when no exception was reported, even if the
            // list came back null.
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
                // If the response, entity or page is missing but no exception occurred, this
                // reports success with a null list. The selector then shows only the "不限" row.
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result,
                                     Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                // A 0 percent report keeps the plain "正在加载..." text set by onShowLoading.
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Holds the active filters and paging state, and receives the broker page results. Each load
     * uses a fresh BrokerListLoader with the current fields, so filter fields must be set before
     * loadFirstPage or notifyOptionsChanged.
     */
    private class SearchOptions implements BrokerListLoader.OnBrokerListLoadListener {
        /**
         * Brokers requested per page; a page with exactly this many items means more may follow.
         */
        private final int mPageSize = 10;
        private String mDistrictId;
        private String mDistrictName;
        private String mBussinessId;
        private String mBussinessName;
        private String mQueryId;
        private int mHouseType;
        private String mVillageName;
        private int mCityAreaListPosition;
        private int mBussinessListPosition;
        private int mPageNo = 1;
        /**
         * Set only by a successful non-empty response or a later page; it stays false until the
         * first page with items arrives, so load-more before then just shows the "all loaded"
         * toast.
         */
        private boolean hasMore;

        /**
         * 加载第一页
         */
        private synchronized void loadFirstPage() {
            // The loading status is shown only when the list is empty, so a refresh over existing
            // rows keeps them visible instead of covering them.
            loadPage(1); // 加载第一页
            if (mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * 加载指定页
         */
        private synchronized void loadPage(int pageNo) {
            // mPageNo is updated before the request, so the next page number is computed from the
            // last requested page.
            mPageNo = pageNo;
            loadData();
        }

        /**
         * 加载下一页
         */
        private synchronized void loadNextPage() {
            // hasMore comes from the last response, e.g. page 2 returning 10 of 10 items allows
            // page 3, while 7 items stops here with a toast.
            if (hasMore) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(BrokerListActivity.this, "已加载完所有网络经纪人", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 加载
         */
        private synchronized void loadData() {
            // Constructing a loader makes it the newest one, so any request still running from an
            // older loader reports isAvailable false.
            BrokerListLoader loader = new BrokerListLoader(this, BrokerListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        public String getDistrictName() {
            // A position of 0 means "不限" or nothing picked, so no district name is reported even
            // if one is stored.
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * isVillage tells which kind of filter was just chosen; the other kind is cleared so only
         * one applies, then results reload from page 1.
         */
        private void notifyOptionsChanged(boolean isVillage) {
            clear(isVillage);
            loadFirstPage();
        }

        private void clear(boolean isVillage) {
            // A keyword pick clears district and business zone; a district or zone pick clears the
            // keyword query and resets the hint to the village search string.
            if (isVillage) {
                mSearchOptions.mDistrictId = ("");
                mSearchOptions.mDistrictName = ("");
                mSearchOptions.mCityAreaListPosition = (0);
                mSearchOptions.mBussinessId = ("");
                mSearchOptions.mBussinessName = ("");
                mSearchOptions.mBussinessListPosition = (0);
            } else {
                mSearchOptions.mQueryId = ("");
                mSearchOptions.mVillageName = ("");
                mVillage_tv.setText(R.string.search_by_village);
            }
        }

        @Override
        public void onBrokerListLoadShowLoading(int pageSize, int pageNo,
                                                ApiResponse<Page<BrokerDetail>> result,
                                                Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onBrokerListLoadShowProgress(int pageSize, int pageNo,
                                                 ApiResponse<Page<BrokerDetail>> result,
                                                 ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onBrokerListLoadShowEnd(int pageSize, int pageNo,
                                            ApiResponse<Page<BrokerDetail>> result,
                                            Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            // Both the pull-to-refresh spinner and the load-more indicator are stopped on every
            // result, since either could have started this load.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            // Success is set first and then replaced by failed or empty where those apply. A
            // missing entity returns early and leaves the success status with the list unchanged.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            if (exception != null) {
                exception.printStackTrace();
            }
            // A null or not-ok response shows the failed state with the retry button, whichever
            // page was requested.
            if (result == null || !result.isOk()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else {
                ApiResponse.Entity<Page<BrokerDetail>> entity = result.getEntity();
                if (entity == null || entity.result == null) {
                    return;
                }
                Page<BrokerDetail> pageInfo = entity.result;
                // Only an empty first page counts as "no brokers"; an empty later page falls
                // through and just sets hasMore to false.
                if (EmptyUtil.isEmpty(pageInfo.list) && pageNo == 1) {
                    mAdapter.clear();
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                } else {
                    if (pageNo == 1) {
                        // Page 1 replaces the rows, and later pages append to them.
                        mAdapter.clear();
                    }
                    // e.g. pageSize 10: 10 items sets hasMore true, 4 items sets it false and
                    // stops further pages.
                    hasMore = pageInfo.list.size() == pageSize;
                    mAdapter.addAll(pageInfo.list);
                }
            }
        }
    }

    /**
     * Sends one broker-list request and forwards its UI callbacks, tagged with the page size and
     * number, to a weakly held listener. Each instance can run only once. The static tag marks the
     * newest instance, so only it reports itself available.
     */
    private static class BrokerListLoader extends UiCallback<Page<BrokerDetail>> implements Available {
        /**
         * Shared by all instances and overwritten by each constructor; it identifies the latest
         * loader.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private MainData mData = (MainData) MainData.getInstance();
        private WeakReference<BrokerListActivity> mActivityRef;
        private WeakReference<OnBrokerListLoadListener> mListenerRef;
        /**
         * -1 until load() records the real values that the callbacks forward.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        public BrokerListLoader(OnBrokerListLoadListener listener, BrokerListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Replacing the shared tag makes every earlier loader's isAvailable return false from
            // now on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnBrokerListLoadListener>(listener);
            mActivityRef = new WeakReference<BrokerListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A newer loader exists, so this request's results are stale.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            BrokerListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, SearchOptions options) {
            // One request per instance; SearchOptions.loadData creates a new loader each time.
            if (mHasExecute) {
                throw new IllegalAccessError("BrokerListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            BrokerListApi api = new BrokerListApi(this);
            // The city id is looked up from the open-city data using the selected city.
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            api.setDistrictId(options.mDistrictId);
            api.setBusinessId(options.mBussinessId);
            api.setQueryId(options.mQueryId);
            // The house type is sent as its decimal string, e.g. type 4 becomes "4".
            api.setPropertyType("" + options.mHouseType);
            api.setPage(mPageNo);
            api.setPageSize(mPageSize);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BrokerDetail>> result,
                                     Exception exception, SARespFrom from) {
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowLoading(mPageSize, mPageNo, result,
                        exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BrokerDetail>> result,
                                      ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowProgress(mPageSize, mPageNo,
                        result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerDetail>> result, Exception exception, SARespFrom from) {
            // The listener is weakly held, so if it has been collected the result is dropped
            // without notice.
            OnBrokerListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onBrokerListLoadShowEnd(mPageSize, mPageNo, result,
                        exception, from);
            }
        }

        public interface OnBrokerListLoadListener {
            void onBrokerListLoadShowLoading(int pageSize, int pageNo,
                                             ApiResponse<Page<BrokerDetail>> result,
                                             Exception exception, SARespFrom from);

            void onBrokerListLoadShowProgress(int pageSize, int pageNo,
                                              ApiResponse<Page<BrokerDetail>> result,
                                              ProgressInfo progressInfo, Exception exception, SARespFrom from);

            void onBrokerListLoadShowEnd(int pageSize, int pageNo,
                                         ApiResponse<Page<BrokerDetail>> result,
                                         Exception exception, SARespFrom from);
        }
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads page 1 with the current filters.
            refresh();
        }

        @Override
        public void onDragCancelled() {

        }

        @Override
        public void onDrag(float diff, float max) {

        }
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            // Load-more asks SearchOptions, which either requests the next page or shows the "all
            // loaded" toast.
            mSearchOptions.loadNextPage();
        }
    }

    // 经纪人
    public class BrokerListAdapter extends ArrayAdapterSupport<BrokerDetail> {
        private Context mContext;

        public BrokerListAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each drawn position is reported to the swipe adapter first; its return value is not
            // used here.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            BrokerDetail item = getItem(position);
            SelectBrokerActivity.ViewHolder holder;
            if (convertView == null) {
                // Rows use the layout and ViewHolder from SelectBrokerActivity, so both screens
                // share one row format.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_netmanager_item, null);
                holder = SelectBrokerActivity.ViewHolder.getHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectBrokerActivity.ViewHolder) convertView.getTag();
            }
            // Binding is done by the outer updateHolder, for both new and recycled rows.
            updateHolder(item, holder);
            return convertView;
        }
    }
}
