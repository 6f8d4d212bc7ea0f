/*
 * Shows a paged, filterable list of shop listings for the selected city, with a keyword box and
 * filter dialogs for district and business area, rent, size, subway station and a combined "more"
 * menu. SearchOptions holds every filter value and the paging counters. Any change ends in
 * loadFirstPage, which builds a fresh HouseListLoader that copies those values into a HouseListApi
 * request. Loader callbacks pass back through SearchOptions into ListContent, which updates the
 * refresh tip, the loading layout, the header count and the rows. SubwayLineLoader, CityAreaLoader
 * and BusinessListLoader each keep a modal dialog open while they fetch, and offer retry after a
 * network error.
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
 * 商铺列表
 */
public class HouseShopsListAcitivty extends SupportActivity {

    /**
     * Shared app data; supplies the selected city name and id, plus the area and subway tables
     * that SearchOptions reads.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SearchOptionsView mSearchOptionsView;
    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;
    private EditText mSearchEdit;
    /**
     * Taken from the "village" extra; when non-empty it prefixes the header count and hides the
     * district and subway filter buttons.
     */
    private String VillageName;
    /**
     * Taken from the "vallage_id" extra and passed as-is to each list request through
     * setVillageId.
     */
    private String villageId;
    /**
     * Taken from the "is_rent" extra and passed as-is to each list request through setIsSVip.
     */
    private String isVip;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_shop_activity);
        mSupportBar = new SupportBar(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Extras are read before SearchOptionsView is built, because its constructor checks
        // VillageName, and before the first load, because HouseListLoader reads isVip and
        // villageId from the activity.
        isVip = getIntent().getStringExtra("is_rent");
        VillageName = getIntent().getStringExtra("village");
        villageId = getIntent().getStringExtra("vallage_id");
        // Retry goes through ListContent.onRefresh, so it reloads page 1 with the current filters;
        // mListContent is assigned further down, but this only runs when the user taps retry.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        findViewByID(R.id.switchToMap).setVisibility(View.GONE);
        mSearchEdit = (EditText) findViewByID(R.id.searchEdit);
        mSearchEdit.setHint("请输入关键字");

        // The city is checked before any loader is built, since the loaders and every list request
        // depend on the selected city; an empty value stops the activity with
        // IllegalArgumentException.
        String city = mData.getCitySelected();
        if (EmptyUtil.isEmpty(city)) {
            throw new IllegalArgumentException("没有选择的城市 " + city);
        }

        // ListContent has to exist before loadFirstPage, which reads mListContent.mAdapter and
        // routes all results into mListContent. SearchOptionsView only touches mSearchOptions
        // inside click handlers, so it can be built first.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchOptions = new SearchOptions();
        // Both loaders keep the city name and send it with their requests; they fetch nothing
        // until asked.
        mCityAreaLoader = new CityAreaLoader(getContext(), mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(getContext(), mData.getCitySelected());

        // Initial request for page 1 with default filters; the loading layout switches to loading
        // because the adapter is still empty.
        mSearchOptions.loadFirstPage();

        // 搜索
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the text and restarts from page 1. Each restart creates a
                // new HouseListLoader, which replaces the static tag, so only the request for the
                // latest text delivers results.
                mSearchOptions.keyWord = s.toString();
                mSearchOptions.loadFirstPage();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Owns the result list, its header, the adapter, the swipe wrapper and the refresh tip; it is
     * the pull-to-refresh, load-more and item-click listener and receives loader events forwarded
     * by SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        /**
         * The initializer runs when ListContent is constructed, after setContentView, so the tip
         * is found in the activity layout.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private View mHeadView;
        private TextView mHouseNumber;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // Slide-in animation for the tip; its listener does nothing, because the tip is
            // already made visible before the animation starts.
            mAnimRefreshShow = AnimationUtils.loadAnimation(HouseShopsListAcitivty.this, R.anim.slide_from_up_self100);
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
            // Slide-out animation; the tip only becomes GONE when this finishes, since
            // ensureRefreshTipHiding just starts the animation.
            mAnimRefreshHide = AnimationUtils.loadAnimation(HouseShopsListAcitivty.this, R.anim.slide_to_up_self100);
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
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Header with the total count, inflated without a parent and attached to the list
            // below.
            mHeadView = inflater.inflate(R.layout.house_shop_head_activity, null);
            mHouseNumber = (TextView) findViewByID(mHeadView, R.id.houseNumber);
            mListContent = (FrameLayout) HouseShopsListAcitivty.this.findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The swipe wrapper wraps mAdapter for load-more state, but the ListView is given
            // mAdapter directly; the wrapper is driven from inside ListContentAdapter.getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // With a header added, the ListView wraps mAdapter and list positions shift by one;
            // onItemClick therefore reads items through parent.getAdapter() instead of mAdapter.
            mList.addHeaderView(mHeadView);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Loading-start text: pageNo above 1 shows the "loading more" wording, page 1 the plain
         * loading wording.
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
         * Request and response progress are merged into one 0–100 figure: request 60% shows as 30,
         * response 60% shows as 30 + 50 = 80. Any other source throws IllegalAccessError, and the
         * cast assumes a socket progress object.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo socketProgressInfo = (SocketApiProgressInfo) progressInfo;
            int progress = socketProgressInfo.getProgressPercentInt();
            if (socketProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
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

        /**
         * Tells the swipe wrapper whether load-more should stay enabled; called from
         * SearchOptions.setTotalSize.
         */
        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * For page 1, success marks the loading layout done. A failure only shows the failed state
         * when no rows exist, so a failed refresh keeps the old rows on screen.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            // Discards responses that are not for the page currently wanted. Example: page 3 was
            // requested, then a pull to refresh set mPageNo to 1; a late end for page 3 fails this
            // check and changes nothing except the page-1 status above.
            if (SearchOptions.PAGE_SIZE == pageSize && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();
                Page<House> page = null;
                if (result != null && result.getEntity() != null) {
                    // The page is read from result.getEntity().result; a null result or entity
                    // leaves page null and takes the failure branch.
                    page = result.getEntity().result;
                }
                try {
                    if (page != null) {
                        // page.sum is parsed as the total count; a non-numeric value throws
                        // NumberFormatException, which the catch below turns into a failure toast.
                        // The page and size were already matched, so setTotalSize's own
                        // consistency check passes.
                        mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                        // Page 1 replaces the rows, so a refresh or a filter change starts clean;
                        // later pages append.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        List<House> list = page.list;
                        int itemNum = 0;
                        if (list != null) {
                            itemNum = list.size();
                        }
                        // The header shows the server total, not the rows loaded so far; with a
                        // village name it is prefixed with that name.
                        mHouseNumber.setText("共" + page.sum + "个房源");
                        if (!EmptyUtil.isEmpty(VillageName)) {
                            mHouseNumber.setText(VillageName + "共" + page.sum + "个房源");
                        }
                        if (itemNum > 0) {
                            mAdapter.addAll(list);
                        } else {
                            // An empty page keeps the current rows and only toasts, with the "no
                            // more" wording after page 1.
                            if (pageNo > 1) {
                                Toast.makeText(HouseShopsListAcitivty.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(HouseShopsListAcitivty.this, "没有找到房源", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // On a failed later page the counter steps back, so the next load-more
                        // asks for the same page again. Example: page 3 fails, mPageNo becomes 2,
                        // loadNextPage then requests 3.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(HouseShopsListAcitivty.this, "房源加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HouseShopsListAcitivty.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application-wide mIsShowRefreshTip flag is set, the tip is
         * not yet visible and the show animation is not already attached, so repeated progress
         * events do not restart the slide.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only when the tip is visible and not already sliding out; the hide
         * listener sets GONE when it finishes.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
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
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof House) {
                House house = (House) item;
                Intent intent = new Intent(HouseShopsListAcitivty.this, HouseDetailActivity.class);
                intent.putExtra("house_id", house.houseId);
                HouseShopsListAcitivty.this.startActivity(intent);
            }
        }

        /**
         * Rows for House items; resource id 0 is passed because getView inflates its own layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {

            private class Holder {

                public TextView title;
                public TextView shopName;
                public TextView price;
                public TextView tip1;
                public ImageView image;
                public ImageView isVip;
                public FlowLayout featuresLayout;
            }

            public ListContentAdapter() {
                super(HouseShopsListAcitivty.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Lets the swipe wrapper see each requested position; its returned view is not
                // used, and the row comes from the code below.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                House item = getItem(position);
                Holder holder = null;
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
                    // The holder is stored under the R.id.title key, and recycled rows read it
                    // back with the same key.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                holder.title.setText(item.title);
                String perPrice = null;
                // unitPrice is parsed and shown with two decimals, e.g. "3.5" becomes
                // "3.50元/平米·天"; a null or non-numeric value throws and leaves the price text
                // empty.
                try {
                    float price_float = Float.valueOf(item.unitPrice);
                    perPrice = String.format("%.2f", price_float);
                    holder.price.setText(perPrice + "元/平米·天");
                } catch (Exception e) {
                    holder.price.setText("");
                }

                // The VIP badge is set on both branches, because recycled rows may carry the
                // previous item's state.
                if (item.isVIP()) {
                    holder.isVip.setVisibility(View.VISIBLE);
                } else {
                    holder.isVip.setVisibility(View.GONE);
                }

                holder.shopName.setText(item.villageName);
                // Without a quoted price only the area shows; otherwise area and monthly quote are
                // joined, e.g. useArea "80" and quotedPrice "12000" give "80平米—12000元/月".
                if (EmptyUtil.isEmpty(item.quotedPrice)) {
                    holder.tip1.setText(item.useArea + "平米");
                } else {
                    holder.tip1.setText(item.useArea + "平米—" + item.quotedPrice + "元/月");
                }
                // The feature row is hidden first, so a recycled row from a labelled item does not
                // keep showing it; it is shown again only when labels exist.
                holder.featuresLayout.setVisibility(View.GONE);
                String[] lables = item.getFeaturesLable();
                if (!EmptyUtil.isEmpty(lables) && lables.length > 0) {
                    holder.featuresLayout.setVisibility(View.VISIBLE);
                    holder.featuresLayout.addTextLabels(lables);
                }
                ImageLoader.display(item.pictureUrl, holder.image);
                return convertView;
            }
        }
    }

    /**
     * Wires the filter bar's buttons to their dialogs; each dialog writes into mSearchOptions and
     * ends with notifyOptionsChanged, which reloads page 1.
     */
    private class SearchOptionsView {

        /**
         * Field initializers run before the constructor body, so mArea is ready when its listener
         * is set; the other buttons are looked up in the constructor.
         */
        private LinearLayout mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);
        private FrameLayout mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
        private FrameLayout mMoney;
        private FrameLayout mSpace;
        private FrameLayout mFloor;
        private FrameLayout mMore;

        public SearchOptionsView() {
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
            // The optionFloor button opens the subway station selector.
            mFloor = (FrameLayout) findViewByID(mOptionsView, R.id.optionFloor);
            mFloor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectSubway();
                }
            });
            // 指定了小区时隐藏区域和地铁筛选
            if (!EmptyUtil.isEmpty(VillageName)) {
                mFloor.setVisibility(View.GONE);
                mArea.setVisibility(View.GONE);
            }

            mMore = (FrameLayout) findViewByID(mOptionsView, R.id.optionMore);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMore();
                }
            });
        }

        /**
         * Opens the two-list dialog of districts and their business areas. The selector writes
         * mAreaParentPosition before calling back, so the branch below sees the new district
         * position.
         */
        private void onSelectArea() {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                    final SearchOptionsSubwaySelector selector = new SearchOptionsSubwaySelector(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsAreaSelectedListener() {
                        @Override
                        public void onOptionsAreaSelected(AreaData.Entry areaEntry, CityArea businessEntry) {
                            dismiss();
                            //地址跟地铁不能同时存在
                            mSearchOptions.mSubwayParentPosition = -1;
                            mSearchOptions.mSubwayChildrenPosition = -1;
                            mSearchOptions.mSubwayStationName = null;
                            mSearchOptions.mSubwayStationId = 0;
                            // Position 0 is the "不限" entry and -1 means nothing was picked; both
                            // clear the district and business fields, which makes the callback's
                            // null arguments harmless.
                            if (mSearchOptions.mAreaParentPosition == 0 || mSearchOptions.mAreaParentPosition == -1) {
                                mSearchOptions.mAreaId = null;
                                mSearchOptions.mBusinessId = null;
                                mSearchOptions.mBusinessName = null;
                            } else {
                                // A real district: its id plus the tapped business area's id and
                                // name become the filter.
                                mSearchOptions.mSubwayStationId = 0;
                                mSearchOptions.mAreaId = areaEntry.id;
                                mSearchOptions.mBusinessId = businessEntry.id;
                                mSearchOptions.mBusinessName = businessEntry.name;
                            }
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            // Tapping outside closes the dialog without changing any filter.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Single-list rent dialog; the tapped index is stored as-is and turned into a price range
         * by getQueryPrice.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(HouseShopsListAcitivty.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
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
         * Single-list size dialog; the index shares mSpaceIndex with the "more" menu's size
         * category, so both show the same choice.
         */
        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(HouseShopsListAcitivty.this, R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsSpaceSelector selector = new SearchOptionsSpaceSelector(list);
                    selector.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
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
         * Subway lines are loaded, or read from cache, before the "more" dialog opens; if that
         * load fails or is cancelled, no dialog appears.
         */
        private void onSelectMore() {
            mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                @Override
                public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                    if (success) {
                        // A successful load with no list still opens the dialog, with an empty
                        // list.
                        if (subwayLines == null) {
                            subwayLines = new ArrayList<CityBusiness>();
                        }
                        onSelectMore(subwayLines, subwayLinesName);
                    }
                }
            });
        }

        /**
         * Parent index 0 resets, 1 sets ordering, 2 category, 3 size and 4 features; the child
         * index is stored as the value. Any pair outside these throws IllegalAccessError.
         */
        private void onSelectMore(final List<CityBusiness> subwayLines, final List<String> subwayLinesName) {
            FreeDialog dialog = new FreeDialog(HouseShopsListAcitivty.this, R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                    final SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(subwayLinesName, listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();
                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                            // Under "不限" only child 0 exists, and picking it clears every "more"
                            // option at once.
                            if (parent == 0) {
                                if (child == 0) {
                                    mSearchOptions.resetMoreOptions();
                                } else {
                                    throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                                }
                            } else if (parent == 1) {
                                mSearchOptions.mReorderIndex = child;
                            } else if (parent == 2) {
                                mSearchOptions.mHouseTypeIndex = child;
                            } else if (parent == 3) {
                                // Shared with the size dialog; for example child 2 stores 2, which
                                // getQueryArea sends as "20,50".
                                mSearchOptions.mSpaceIndex = child;
                            } else if (parent == 4) {
                                mSearchOptions.mFeaturesIndex = child;
                            } else {
                                throw new IllegalAccessError("不支持的选择项 parent->" + parent + ", child->" + child);
                            }
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }

            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Cities without subway lines get a toast instead of the dialog.
         */
        private void onSelectSubway() {
            if (mSearchOptions.getSubwayLineList() == null || mSearchOptions.getSubwayLineList().size() == 0) {
                ToastUtil.showShort("该城市暂无地铁");
                return;
            }
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);
                    final SearchOptionsSubwaySelector1 selector = new SearchOptionsSubwaySelector1(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsSubwaySelectedListener() {
                        @Override
                        public void onOptionsSubwaySelected(SubwayData.SubwayInfo entry) {
                            dismiss();
                            //地址跟地铁不能同时存在
                            mSearchOptions.mBusinessId = null;
                            // The station filter is the entry's i field, sent as a string; n keeps
                            // the name.
                            mSearchOptions.mSubwayStationId = entry.i;
                            mSearchOptions.mSubwayStationName = entry.n;
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                    // Scrolls both lists back to the last picked line and station, but only when a
                    // station was picked before.
                    if (mSearchOptions.mSubwayChildrenPosition != -1) {
                        listParent.setSelection(mSearchOptions.mSubwayParentPosition);
                        listChildren.setSelection(mSearchOptions.mSubwayChildrenPosition);
                    }
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

    }

    /**
     * Two-level subway picker: lines on the left, the chosen line's stations on the right. The
     * picked positions are written into mSearchOptions so the dialog reopens on them.
     */
    private class SearchOptionsSubwaySelector1 {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsSubwaySelectedListener mListener;

        public SearchOptionsSubwaySelector1(ListView listParent, ListView listChildren) {
            this.mContext = listParent.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            this.mListParent = listParent;
            this.mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();
            int childPositionChecked;
            if (mSearchOptions.mSubwayStationId > 0 && mSearchOptions.mSubwayChildrenPosition >= 0) {
                mParentAdapter.setPositionChecked(mSearchOptions.mSubwayParentPosition);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = mSearchOptions.mSubwayChildrenPosition;
            }
            mListParent.setAdapter(mParentAdapter);
            // The station list is built for whichever line ended up checked.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);
            // Tapping a line rebuilds the station list for that line and clears the station check.
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    mChildrenAdapter.setPositionChecked(-1);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            // The station is taken from mSearchOptions.mSubwayStationList, which holds the
            // stations fetched most recently; every line tap builds a new ChildrenAdapter that
            // refetches it, so it matches the visible list.
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    int parentPosition = mParentAdapter.getPositionChecked();
                    mSearchOptions.mSubwayParentPosition = parentPosition;
                    mSearchOptions.mSubwayChildrenPosition = position;
                    mListener.onOptionsSubwaySelected(mSearchOptions.mSubwayStationList.get(position));
                }
            });
        }

        public void setOnSelectedListener(OnOptionsSubwaySelectedListener listener) {
            mListener = listener;
        }

        /**
         * Lines come from getSubwayLineList, which refetches them for the selected city.
         */
        private class ParentAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                addAll(mSearchOptions.getSubwayLineList());
            }

            /**
             * Redraws only on an actual change, so repeated taps on the same row do nothing.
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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                // The checked row gets the highlighted background; every row is reset because
                // views are recycled.
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                viewHolder.text.setText(getItem(position).n);
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<SubwayData.SubwayInfo> {

            private int mPositionChecked = -1;

            /**
             * Stations for the line at parentPosition; an out-of-range position, such as -1, gives
             * a null line id to getSubwayStationList.
             */
            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position).n);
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
     * Two-level "more" picker with fixed labels: the left list is the category, the right list its
     * values, with child 0 always meaning no filter.
     */
    private class SearchOptionsMoreSelector {

        private final List<String> mSubwayLinesName;
        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsMoreSelectedListener mListener;

        public SearchOptionsMoreSelector(List<String> subwayLinesName, ListView listParent, ListView listChildren) {
            this.mSubwayLinesName = subwayLinesName;
            this.mContext = listParent.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            this.mListParent = listParent;
            this.mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();
            int childPositionChecked = 0;
            // Opens on the first category that has a value, checked in the order ordering,
            // category, size, features. Example: mReorderIndex 0 and mHouseTypeIndex 3 open parent
            // 2 with child 3 checked; with none set, parent 0 and child 0 are checked.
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
            mListParent.setAdapter(mParentAdapter);
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);
            // A tap on a category rebuilds the right list and checks the stored value for it.
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);
                    int childPositionChecked = -1;
                    // Under "不限" the single child is checked only when no category has a value,
                    // and the options are reset then; otherwise nothing is checked until the user
                    // taps it.
                    if (position == 0) {
                        if (!mSearchOptions.hasMoreOptionsNotDefault()) {
                            childPositionChecked = 0;
                            mSearchOptions.resetMoreOptions();
                        }
                    } else if (position == 1) {
                        childPositionChecked = mSearchOptions.mReorderIndex;
                    } else if (position == 2) {
                        childPositionChecked = mSearchOptions.mHouseTypeIndex;
                    } else if (position == 3) {
                        childPositionChecked = mSearchOptions.mSpaceIndex;
                    } else if (position == 4) {
                        childPositionChecked = mSearchOptions.mFeaturesIndex;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(childPositionChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });

            // The pick is reported as a pair of parent and child positions; the dialog handles it
            // in onSelectMore.
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                // These five positions are the parent indexes handled by onSelectMore and by the
                // restore logic in the constructor.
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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                viewHolder.text.setText(getItem(position));
                return convertView;
            }

            class Holder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<String> {

            private int mPositionChecked = -1;

            /**
             * Each list starts with "不限" at index 0, matching the default 0 in SearchOptions; an
             * unknown parent throws IllegalArgumentException.
             */
            public ChildrenAdapter(int parentPosition) {
                super(mContext, 0);
                if (parentPosition == 0) {
                    addAll("不限");
                } else if (parentPosition == 1) {
                    // Index 1 and 2 become price desc and asc in getOrderPrice; 3 and 4 become
                    // area desc and asc in getOrderHouseNum.
                    addAll("不限", "租金由高到低", " 租金由低到高", "面积由大到小", "面积由小到大");
                } else if (parentPosition == 2) {
                    // The chosen index itself is sent as the category, e.g. "临街门面" at index 3
                    // sends "3" through getHouseType.
                    addAll("不限", "住宅底商", "商业街商铺", "临街门面", "写字楼配套底商", "购物中心/百货", "其他");
                } else if (parentPosition == 3) {
                    // The two calls build one list of eight, in the same order as the size dialog,
                    // so indexes 0–7 map to getQueryArea.
                    addAll("不限");
                    addAll("20平以下", "20-50平米", "50-100平米", "100-200平米", "200-500平米", "500-1000平米", "1000平米以上");
                } else if (parentPosition == 4) {
                    // Nine entries; a nonzero index minus one selects the feature id in
                    // getFeatures.
                    addAll("不限");
                    addAll("底层沿街", "近地铁口", "大开间", "繁华地段", "可分隔两层", "独栋", "带车位", "学校周边");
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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position));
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
     * Single-list size picker. The check mark shows the value stored when the dialog opened, and
     * the list scrolls to it.
     */
    private class SearchOptionsSpaceSelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private SpaceAdapter mSpaceAdapter;
        private OnOptionsSpaceSelectedListener mListener;

        public SearchOptionsSpaceSelector(ListView list) {
            this.mList = list;
            this.mContext = list.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mSpaceIndex);
            // Eight labels whose indexes match getQueryArea, e.g. index 4 "100-200平米" sends
            // "100,200".
            mSpaceAdapter.addAll("不限", "20平以下", "20-50平米", "50-100平米", "100-200平米", "200-500平米", "500-1000平米", "1000平米以上");
            mList.setAdapter(mSpaceAdapter);
            // Scrolls only for a real choice inside the list; index 0 is already at the top.
            if (mSearchOptions.mSpaceIndex > 0 && mSearchOptions.mSpaceIndex < mSpaceAdapter.getCount()) {
                mList.setSelection(mSearchOptions.mSpaceIndex);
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

            /**
             * Fixed when the dialog opens; a tap reports the new index and the dialog closes, so
             * the mark never has to move.
             */
            private final int mPositionSelected;

            public SpaceAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position));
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
     * Single-list rent picker, built like the size picker but over mMoneyIndex.
     */
    private class SearchOptionsMoneySelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private MoneyAdapter mMoneyAdapter;
        private OnOptionsMoneySelectedListener mListener;

        public SearchOptionsMoneySelector(ListView list) {
            this.mList = list;
            this.mContext = list.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            // Eight labels whose indexes match getQueryPrice, e.g. index 2 "5000-8000元" sends
            // "5000,8000".
            mMoneyAdapter.addAll("不限", "5000元以下", "5000-8000元", "8000-10000元", "10000-15000元", "15000-20000元", "20000-50000元", "50000元以上");
            mList.setAdapter(mMoneyAdapter);
            // Scrolls only for a stored choice inside the list.
            if (mSearchOptions.mMoneyIndex > 0 && mSearchOptions.mMoneyIndex < mMoneyAdapter.getCount()) {
                mList.setSelection(mSearchOptions.mMoneyIndex);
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

            /**
             * The stored rent index at open time, used for the check mark.
             */
            private final int mPositionSelected;

            public MoneyAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position));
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
     * Two-level district picker: districts from local area data on the left, and on the right the
     * business areas of the chosen district, fetched by BusinessListLoader.
     */
    private class SearchOptionsSubwaySelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;
        private ParentAdapter mParentAdapter;
        private BusinessListLoader mBusinessListLoader;
        private ChildrenAdapter mChildrenAdapter;
        private OnOptionsAreaSelectedListener mListener;

        public SearchOptionsSubwaySelector(ListView listParent, ListView listChildren) {
            this.mContext = listParent.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            this.mListParent = listParent;
            this.mListChildren = listChildren;
            mParentAdapter = new ParentAdapter();
            int childPositionChecked = 0;
            // With no business id or no real district, "不限" is checked. Otherwise the last
            // district is restored and its business areas are fetched again; the area list index
            // is position minus one because position 0 is "不限", e.g. position 3 reads
            // mAreaList.get(2).
            if (EmptyUtil.isEmpty(mSearchOptions.mBusinessId) || mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                mParentAdapter.setPositionChecked(0);
            } else {
                mParentAdapter.setPositionChecked(mSearchOptions.mAreaParentPosition);
                mBusinessListLoader = new BusinessListLoader(HouseShopsListAcitivty.this, mSearchOptions.mAreaList.get(mSearchOptions.mAreaParentPosition - 1).name);
            }
            mListParent.setAdapter(mParentAdapter);
            // ChildrenAdapter ignores the parent position and starts empty; rows are added here or
            // in the loader callbacks.
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            // With no district, the right list gets a single "不限" entry with id "0".
            if (mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                mChildrenAdapter.clear();
                CityArea cityArea = new CityArea();
                cityArea.id = "0";
                cityArea.name = "不限";
                mChildrenAdapter.add(cityArea);
            }
            mListChildren.setAdapter(mChildrenAdapter);

            // BusinessListLoader stores the fetched list in mSearchOptions.mBusinessList before
            // calling back, so the size check below sees the new list; an empty result toasts and
            // empties the right list.
            if (mBusinessListLoader != null) {
                mBusinessListLoader.setOnBusinessListLoaderListener(new BusinessListLoader.OnBusinessListLoaderListener() {
                    @Override
                    public void onBussinessList(List<CityArea> bussinessList) {
                        mChildrenAdapter.setPositionChecked(0);
                        if (mSearchOptions.getBussinessList() != null && mSearchOptions.getBussinessList().size() > 0) {
                            mChildrenAdapter.addAll(bussinessList);
                        } else {
                            ToastUtil.showShort("该区域下暂无商圈");
                            mChildrenAdapter.clear();
                            mListChildren.setAdapter(mChildrenAdapter);
                        }
                    }
                });
                // Shows the loader's modal dialog and starts the request.
                mBusinessListLoader.execute();
            }
            // Tapping "不限" resets the existing right list in place; tapping a district starts a
            // fetch for it.
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    if (position == 0) {
                        mChildrenAdapter.setPositionChecked(0);
                        mChildrenAdapter.clear();
                        CityArea cityArea = new CityArea();
                        cityArea.id = "0";
                        cityArea.name = "不限";
                        mChildrenAdapter.add(cityArea);
                    } else {
                        // The new adapter is attached only inside the callback, so the previous
                        // district's rows stay visible until the fetch ends.
                        mChildrenAdapter = new ChildrenAdapter(position);
                        mBusinessListLoader = new BusinessListLoader(HouseShopsListAcitivty.this, mSearchOptions.mAreaList.get(position - 1).name);
                        mBusinessListLoader.setOnBusinessListLoaderListener(new BusinessListLoader.OnBusinessListLoaderListener() {
                            @Override
                            public void onBussinessList(List<CityArea> bussinessList) {
                                mChildrenAdapter.setPositionChecked(0);
                                if (mSearchOptions.getBussinessList() != null && mSearchOptions.getBussinessList().size() > 0) {
                                    mChildrenAdapter.clear();
                                    mChildrenAdapter.addAll(bussinessList);
                                    mListChildren.setAdapter(mChildrenAdapter);
                                } else {
                                    mChildrenAdapter.clear();
                                    mListChildren.setAdapter(mChildrenAdapter);
                                    ToastUtil.showShort("该区域下暂无商圈");
                                }
                            }
                        });
                        mBusinessListLoader.execute();
                    }

                }
            });

            // The parent position is saved before calling back, because onSelectArea decides by
            // mAreaParentPosition.
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mSearchOptions.mAreaParentPosition = mParentAdapter.getPositionChecked();
                    //防止空指针
                    if (mSearchOptions.mAreaList == null || mSearchOptions.mBusinessList == null || mSearchOptions.mAreaParentPosition == -1 || mSearchOptions.mAreaParentPosition == 0) {
                        if (mSearchOptions.mAreaParentPosition <= 0) {
                            mListener.onOptionsAreaSelected(null, null);
                        }
                        return;
                    } else {
                        // The district is read at parent position minus one, and the business area
                        // from the list last stored by BusinessListLoader.
                        mListener.onOptionsAreaSelected(mSearchOptions.mAreaList.get(mParentAdapter.getPositionChecked() - 1), mSearchOptions.mBusinessList.get(position));
                    }
                }
            });
        }

        public void setOnSelectedListener(OnOptionsAreaSelectedListener listener) {
            mListener = listener;
        }

        private class ParentAdapter extends ArrayAdapterSupport<AreaData.Entry> {

            private int mPositionChecked = -1;

            /**
             * Position 0 is a synthetic "不限" entry with id "0"; getAreasByID also refreshes
             * mAreaList, which keeps the minus-one indexing in step with this list.
             */
            public ParentAdapter() {
                super(mContext, 0);
                AreaData.Entry entry = new AreaData.Entry();
                entry.id = "0";
                entry.name = "不限";
                add(entry);
                addAll(mSearchOptions.getAreasByID());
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
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_parent_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == getPositionChecked();
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                viewHolder.text.setText(getItem(position).name);
                return convertView;
            }

            class ViewHolder {
                View root;
                TextView text;
            }
        }

        private class ChildrenAdapter extends ArrayAdapterSupport<CityArea> {

            private int mPositionChecked = -1;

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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = position == mPositionChecked;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position).name);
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
     * Single-list floor picker whose labels depend on mPropertyType: 2 shows storey counts, any
     * other value shows floor positions.
     */
    private class SearchOptionsFloorSelector {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mList;
        private FloorAdapter mFloorAdapter;
        private OnOptionsFloorSelectedListener mListener;

        public SearchOptionsFloorSelector(ListView list) {
            this.mList = list;
            this.mContext = list.getContext();
            this.mInflater = LayoutInflater.from(mContext);
            mFloorAdapter = new FloorAdapter(mSearchOptions.mFloorIndex);
            if (mSearchOptions.mPropertyType == 2) {
                mFloorAdapter.addAll("不限", "共一层", "共二层", "共三层");
            } else {
                mFloorAdapter.addAll("不限", "底层", "中间层", "顶层");
            }
            mList.setAdapter(mFloorAdapter);
            // Scrolls only for a stored choice inside the list.
            if (mSearchOptions.mFloorIndex > 0 && mSearchOptions.mFloorIndex < mFloorAdapter.getCount()) {
                mList.setSelection(mSearchOptions.mFloorIndex);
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
                Holder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.house_list_dialog_search_option_more_children_list_item, parent, false);
                    viewHolder = new Holder();
                    viewHolder.root = convertView;
                    viewHolder.text = (TextView) findViewByID(convertView, R.id.text);
                    viewHolder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);
                    convertView.setTag(R.id.text, viewHolder);
                } else {
                    viewHolder = (Holder) convertView.getTag(R.id.text);
                }
                boolean isCheckedPosition = mPositionSelected == position;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    viewHolder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(viewHolder.root, R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    viewHolder.checkedImage.setVisibility(View.INVISIBLE);
                }
                viewHolder.text.setText(getItem(position));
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
     * Holds every filter value and the paging counters, converts indexes into request strings for
     * HouseListLoader, and forwards that loader's callbacks to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        /**
         * Used as the request row count and again in ListContent.onApiEnd to recognise current
         * responses.
         */
        private static final int PAGE_SIZE = 10;
        private static final String mType = "0";

        private MainData mData = (MainData) MainData.getInstance();
        /**
         * Area and subway tables come from shared app data and are filtered by the selected city
         * id in the getters below.
         */
        private AreaData mAreaData = mData.getAreaData();
        private SubwayData mSubwayData = mData.getSubwayData();
        // 请求时递增 1
        private int mPropertyType = 3;
        private int mMoneyIndex = 0; // 租金
        private int mQueryRoom = 0; //房间数
        private int mSpaceIndex = 0;  //面积
        private int mFeaturesIndex = 0; //房屋特色
        private int mRentTypeIndex = 0; //租赁方式
        private int mReorderIndex = 0; //排序
        private int mRenovationIndex = 0;  //装修情况
        private int mFloorIndex = 0;    //楼层
        // 小区地址索引
        private int mCityAreaListPosition;
        // 小区地址名称
        private String mDistrictName;
        // 地铁线路索引
        private int mSubwayLineListPosition;
        // 地铁线路id
        private String mSubwayLineId;
        // 类别
        private int mHouseTypeIndex = 0;
        // 地铁线路父索引
        private int mSubwayParentPosition = -1;
        // 地铁线路孩子索引
        private int mSubwayChildrenPosition = -1;
        // 地铁站id
        private int mSubwayStationId;

        // 编辑框内的关键字搜索
        private String keyWord;

        // 区域
        private List<CityArea> mBusinessList;
        /**
         * -1 means never chosen, 0 means "不限", and n above 0 points at mAreaList.get(n - 1).
         */
        private int mAreaParentPosition = -1;
        private List<AreaData.Entry> mAreaList;
        private String mAreaId;
        private String mBusinessId;
        private String mBusinessName;

        /**
         * Returns the stored business list, creating an empty one when none exists, so callers
         * never get null.
         */
        private List<CityArea> getBussinessList() {
            return mBusinessList != null ? mBusinessList : (mBusinessList = new ArrayList<CityArea>());
        }

        /**
         * Refetches on every call and caches the result in mAreaList; the district picker builds
         * its rows from this list.
         */
        private List<AreaData.Entry> getAreasByID() {
            mAreaList = mAreaData.getAreasByID(mData.getCitySelectedId());
            return mAreaList != null ? mAreaList : (mAreaList = new ArrayList<AreaData.Entry>());
        }

        // 地铁线路集合
        private List<SubwayData.SubwayInfo> mSubwayLineList;
        // 地铁站名
        private String mSubwayStationName;
        // 地铁站集合
        private List<SubwayData.SubwayInfo> mSubwayStationList;

        /**
         * Refetched on every call; getSubwayLineId calls it twice for one lookup.
         */
        private List<SubwayData.SubwayInfo> getSubwayLineList() {
            mSubwayLineList = mSubwayData.getCityLines(mData.getCitySelectedId());
            return mSubwayLineList != null ? mSubwayLineList : (mSubwayLineList = new ArrayList<SubwayData.SubwayInfo>());
        }

        /**
         * Returns the line id as a string for a valid position, e.g. position 1 of 5 lines gives
         * that line's id; -1 or a position past the end gives null.
         */
        private String getSubwayLineId(int position) {
            return position >= 0 && position < getSubwayLineList().size() ? "" + getSubwayLineList().get(position).i : null;
        }

        /**
         * Caches the result in mSubwayStationList, which the subway picker reads when a station is
         * tapped.
         */
        private List<SubwayData.SubwayInfo> getSubwayStationList(String lineId) {
            mSubwayStationList = mSubwayData.getStations(lineId);
            return mSubwayStationList != null ? mSubwayStationList : (mSubwayStationList = new ArrayList<SubwayData.SubwayInfo>());
        }

        /**
         * Clears only the "more" options and the line position; rent, keyword, district, business
         * and station fields are left unchanged.
         */
        private void resetMoreOptions() {
            mQueryRoom = 0;
            mFeaturesIndex = 0;
            mRentTypeIndex = 0;
            mRenovationIndex = 0;
            mFloorIndex = 0;
            mReorderIndex = 0;
            mSpaceIndex = 0;
            mHouseTypeIndex = 0;
            mSubwayLineListPosition = 0;
        }

        /**
         * Checks only the four categories shown in the "more" dialog.
         */
        private boolean hasMoreOptionsNotDefault() {
            return mFeaturesIndex > 0 || mReorderIndex > 0 || mHouseTypeIndex > 0 || mSpaceIndex > 0;
        }

        // 加载结果数据
        private int mPageCount = -1;
        /**
         * mPageCount stays -1 until a response gives a total; mPageNo is the page most recently
         * requested.
         */
        private int mPageNo = 1;

        private SearchOptions() {
        }

        /**
         * Page count is the total rounded up: 25 items give 3 pages, 20 give 2, 0 give 0. More
         * pages remain while the count exceeds the current page, e.g. page 2 of 3. A mismatched
         * page or size throws IllegalArgumentException.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != PAGE_SIZE) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + PAGE_SIZE + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % PAGE_SIZE == 0) {
                mPageCount = totalSize / PAGE_SIZE;
            } else {
                mPageCount = totalSize / PAGE_SIZE + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Resets the page count so load-more stays blocked until the new total arrives; the
         * full-screen loading state appears only when no rows exist, so a refresh keeps the old
         * rows visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Loads only when a count is known and the last page is not yet reached; before the first
         * response or after the last page it logs and toasts instead.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, PAGE_SIZE);
                Toast.makeText(HouseShopsListAcitivty.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Every load builds a new loader, whose constructor replaces the static tag, so earlier
         * loaders start reporting themselves unavailable.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, HouseShopsListAcitivty.this);
            loader.load(PAGE_SIZE, mPageNo, mData.getCitySelectedId(), this);
        }

        public String getPropertyType() {
            // The stored value plus one; the default 3 sends "4".
            int type = mPropertyType + 1;
            return type > 0 ? String.valueOf(type) : null;
        }

        /**
         * 1 to 5 become an exact range such as "3,3", 6 becomes "5,99", 0 or below sends null, and
         * anything above 6 throws IllegalArgumentException.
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
         * Index minus one selects the id from HouseUtil.getFeatureIds3, and the first id is sent,
         * e.g. index 2 uses getFeatureIds3(1)[0].
         */
        public String getFeatures() {
            if (mFeaturesIndex <= 0) {
                return null;
            }
            int ids[] = null;
            ids = HouseUtil.getFeatureIds3(mFeaturesIndex - 1);
            return String.valueOf(ids[0]);
        }

        /**
         * Same scheme as features, using HouseUtil.getRentTypeIds2.
         */
        public String getRentType() {
            if (mRentTypeIndex <= 0) {
                return null;
            }
            int ids[] = null;
            ids = HouseUtil.getRentTypeIds2(mRentTypeIndex - 1);
            return String.valueOf(ids[0]);

        }

        /**
         * Index 1 sends "desc" and 2 sends "asc"; 0, 3 and 4 send an empty string, and any other
         * value throws IllegalArgumentException.
         */
        public String getOrderPrice() {
            switch (mReorderIndex) {
                case 0:
                    return "";
                case 1:
                    return "desc";
                case 2:
                    return "asc";
                case 3:
                    return "";
                case 4:
                    return "";
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mReorderIndex);
            }
        }

        /**
         * Area ordering, sent through setOrderUseArea: index 3 is "desc", 4 is "asc", the rest are
         * empty.
         */
        public String getOrderHouseNum() {
            switch (mReorderIndex) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "desc";
                case 4:
                    return "asc";
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mReorderIndex);
            }

        }

        /**
         * Same scheme as features, using HouseUtil.getRenovationIds2.
         */
        public String getRenovation() {
            if (mRenovationIndex <= 0) {
                return null;
            }
            int ids[] = null;
            ids = HouseUtil.getRenovationIds2(mRenovationIndex - 1);
            return String.valueOf(ids[0]);
        }

        public String getType() {
            return mType;
        }

        /**
         * The district name is sent only when mCityAreaListPosition is above 0; otherwise null.
         */
        public String getDistrictName() {
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        /**
         * The line id is sent only when mSubwayLineListPosition is above 0; otherwise null.
         */
        public String getSubwayLineId() {
            return mSubwayLineListPosition <= 0 ? null : mSubwayLineId;
        }

        /**
         * 0 sends an empty string; any other index is sent as its decimal text, e.g. 2 gives "2".
         */
        public String getHouseType() {
            return mHouseTypeIndex <= 0 ? "" : "" + mHouseTypeIndex;
        }

        /**
         * Index to an inclusive "min,max" price pair; 0 sends null, e.g. 7 gives "50000,1500000";
         * values outside 0–7 throw IllegalArgumentException.
         */
        public String getQueryPrice() {
            switch (mMoneyIndex) {
                case 0:
                    return null;
                case 1:
                    return "0,5000";
                case 2:
                    return "5000,8000";
                case 3:
                    return "8000,10000";
                case 4:
                    return "10000,15000";
                case 5:
                    return "15000,20000";
                case 6:
                    return "20000,50000";
                case 7:
                    return "50000,1500000";
                default:
                    throw new IllegalArgumentException("unsupport query price money index " + mMoneyIndex);
            }

        }

        /**
         * Index to a "min,max" area pair in the same way; 0 sends null, e.g. 1 gives "0,20";
         * values outside 0–7 throw IllegalArgumentException.
         */
        public String getQueryArea() {
            switch (mSpaceIndex) {
                case 0:
                    return null;
                case 1:
                    return "0,20";
                case 2:
                    return "20,50";
                case 3:
                    return "50,100";
                case 4:
                    return "100,200";
                case 5:
                    return "200,500";
                case 6:
                    return "500,1000";
                case 7:
                    return "1000,9000000";
                default:
                    throw new IllegalArgumentException("unsupport query area space index " + mSpaceIndex);
            }
        }

        /**
         * Every filter change restarts from page 1, which clears the rows when the response
         * arrives.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * Logs and prints any exception, then passes the call on unchanged; the page size and
         * number decide in ListContent whether the result is still current.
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
     * One-shot wrapper for a single list request. It holds the activity and listener weakly, so a
     * pending request does not keep them alive, and stays valid only while it is the most recently
     * created loader.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>> implements Available {

        public interface OnHouseListLoadListener {

            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        private MainData mData = (MainData) MainData.getInstance();
        private WeakReference<HouseShopsListAcitivty> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        /**
         * Per-instance identity token; the static mLoadTag below holds the token of the newest
         * loader.
         */
        private final Object mLoadTagPrivate = new Object();
        // 只有最近创建的加载器的结果有效
        private static Object mLoadTag;

        public HouseListLoader(OnHouseListLoadListener listener, HouseShopsListAcitivty activity) {
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<HouseShopsListAcitivty>(activity);
        }

        /**
         * Can run once; a second call throws IllegalAccessError. If the activity is already gone,
         * it returns without sending anything and without marking itself executed.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            HouseShopsListAcitivty activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            HouseListApi api = new HouseListApi(this);
            // The city id is looked up from open-city data by the selected city name.
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            // start carries the page number, not an item offset: page 3 with PAGE_SIZE 10 sends
            // start "3" and rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setIsSVip(activity.isVip);
            api.setVillageId(activity.villageId);
            api.setRows(String.valueOf(mPageSize));
            api.setQueryArea(options.getQueryArea());
            api.setQueryRoom(options.getQueryRoom());
            api.setQueryPrice(options.getQueryPrice());
            api.setOrderUseArea(options.getOrderHouseNum());
            api.setOrderPrice(options.getOrderPrice());
            api.setDistrictName(options.getDistrictName());
            api.setPropertyType(options.getPropertyType());
            api.setType(options.getType());
            api.setFeatures(options.getFeatures());
            api.setHouseType(options.getHouseType());
            api.setRentType(options.getRentType());
            api.setKeyword(options.keyWord);
            api.setRenovation(options.getRenovation());
            // A station id of 0 means no station filter, so the field is not set.
            if (options.mSubwayStationId != 0) {
                api.setSubwayStationId("" + options.mSubwayStationId);
            }
            api.setSubwayLineId(options.getSubwayLineId());
            api.setBusinessId(options.mBusinessId);
            api.setBusinessName(options.mBusinessName);
            api.execute(this);
        }


        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            HouseShopsListAcitivty activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Loading, progress and end callbacks each attach the page size and number that were sent,
         * so ListContent can tell which request they belong to.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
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
    }

    /**
     * Loads the city's subway lines once, inside a dialog that back and outside taps cannot close,
     * with cancel and retry buttons. A successful result and its line names are cached for later
     * calls.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {

        public interface OnSubwayLineLoadListener {
            public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success);
        }

        private final String mCityName;
        private OnSubwayLineLoadListener mPreLoadListener;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private WeakReference<SupportActivity> mActivityRef;

        public SubwayLineLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * Throws IllegalAccessError while a load is running; after a success it answers at once
         * from the cache; otherwise it stores the listener, marks loading and opens the dialog.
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
         * Under the lock it records the result, builds the names list and takes the dialog and
         * listener while clearing the fields; clearing mDialog also makes isAvailable false.
         * Dismissal and the callback run outside the lock. A null list leaves the names list with
         * its previous value.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mSubwayLines = subwayLines;
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    for (CityBusiness lines : subwayLines) {
                        mSubwayLinesName.add(lines.name);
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
         * The request starts from the dialog's onCreate, so views are looked up first. Cancel ends
         * the load through the cancel listener as a failure with no list.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("正在加载更多信息");
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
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

        /**
         * The retry button is hidden while a request runs and shown again only after a network
         * error.
         */
        private void startLoadSubwayLines() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        /**
         * Also false once notifyLoadEnd has cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the dialog open with a retry prompt and leaves the load in
         * progress. Any other end closes it, and success means no exception, e.g. a non-network
         * error ends with success false and nothing cached.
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
                List<CityBusiness> list = null;
                if (result != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = result.getEntity();
                    if (entity != null && entity.result != null) {
                        list = entity.result.list;
                    }
                }
                notifyLoadEnd(list, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Percentages of 0 are not shown, so the text stays on the plain loading message.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Same dialog-backed, cache-on-success pattern as SubwayLineLoader, for the city's areas.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {

        public interface OnCityAreaLoadListener {
            public void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }

        private final String mCityName;
        private OnCityAreaLoadListener mPreLoadListener;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private List<CityArea> mCityAreas;
        private WeakReference<SupportActivity> mActivityRef;

        public CityAreaLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * Throws IllegalAccessError while a load is running, answers from the cache after a
         * success, otherwise stores the listener and opens the dialog.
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
         * Records the result and clears the dialog and listener under the lock, then dismisses and
         * calls back outside it.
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

        /**
         * The request starts from the dialog's onCreate; cancel ends the load as a failure with a
         * null list.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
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
         * Hides retry and sends the area request for the stored city name.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error offers retry and keeps loading; any other end passes the list, or null,
         * and success only when no exception occurred.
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
                List<CityArea> list = null;
                if (result != null) {
                    ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                    if (entity != null && entity.result != null) {
                        list = entity.result.list;
                    }
                }
                notifyLoadEnd(list, exception == null);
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
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在加载..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Fetches the business areas of one district through CityAreaApi, inside a modal dialog with
     * cancel and retry. Results go into the activity's SearchOptions.mBusinessList and then to the
     * listener; a new loader is created for each district tap.
     */
    private static class BusinessListLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CityArea>> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<HouseShopsListAcitivty> mFragmentRef;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String mDistrictName; // 要加载的区域名称
        private OnBusinessListLoaderListener mOnBusinessListLoaderListener;

        public BusinessListLoader(HouseShopsListAcitivty fragment, String districtName) {
            setFlagShow(7);
            mFragmentRef = new WeakReference<HouseShopsListAcitivty>(fragment);
            mDistrictName = districtName;
        }

        private HouseShopsListAcitivty getVillageListFragment() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        public void setOnBusinessListLoaderListener(OnBusinessListLoaderListener onBusinessListLoaderListener) {
            mOnBusinessListLoaderListener = onBusinessListLoaderListener;
        }

        public interface OnBusinessListLoaderListener {
            public void onBussinessList(List<CityArea> bussinessList);
        }

        /**
         * Throws IllegalAccessError while running; after a success it returns without calling the
         * listener again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Like the other loaders, it clears the dialog under the lock, which makes isAvailable
         * false, and dismisses it outside; there is no listener call here.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Requires the activity to still exist, since the dialog is built on its context; the
         * request starts from the dialog's onCreate.
         */
        private void load() {
            mDialog = new FreeDialog(getVillageListFragment().getContext(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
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
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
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
         * Sends the selected city name together with the district name; nothing is sent when the
         * activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HouseShopsListAcitivty fragment = getVillageListFragment();
            if (fragment != null) {
                CityAreaApi api = new CityAreaApi(this);
                api.setCityName(fragment.mSearchOptions.mData.getCitySelected());
                api.setDname(mDistrictName);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            HouseShopsListAcitivty fragment = mFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        /**
         * A network error shows retry and keeps the dialog open; otherwise, while the activity
         * exists, the result is handled and the dialog is closed.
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
                HouseShopsListAcitivty fragment = getVillageListFragment();
                if (fragment != null) {
                    // Only an ok response with an entity and result reaches the listener; a
                    // response that is not ok shows a failure toast instead.
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<PageList<CityArea>> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            List<CityArea> list = entity.result.list;
                            // Stored before the callback, because the picker's callback checks
                            // mSearchOptions.getBussinessList to decide between filling the list
                            // and the "no business area" toast.
                            fragment.mSearchOptions.mBusinessList = list;
                            mOnBusinessListLoaderListener.onBussinessList(list);
                        }
                    } else {
                        Toast.makeText(fragment.getContext(), "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageList<CityArea>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageList<CityArea>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            }
        }
    }

    /**
     * 更多选择
     */
    private interface OnOptionsMoreSelectedListener {

        /**
         * 更多中选择项被选中
         *
         * @param parent   父选择项索引
         * @param children 子选择项索引
         * @see #mSearchOptions
         * 可以从 #mSearchOptions 中获取相关数据
         * 父选择顺序在 mParentAdapter 的 addAll 中定义
         * 子选择顺序在 mChildrenAdapter 的构造函数中有定义
         */
        void onOptionsMoreSelected(int parent, int children);
    }

    /**
     * Receives the tapped station entry from the subway picker.
     */
    private interface OnOptionsSubwaySelectedListener {

        /**
         * @see SearchOptions#mSubwayStationList
         */
        void onOptionsSubwaySelected(SubwayData.SubwayInfo entry);
    }

    /**
     * Receives the district and business area; both are null when "不限" was chosen.
     */
    private interface OnOptionsAreaSelectedListener {

        /**
         * @see SearchOptions#mBusinessList
         * @see SearchOptions#mAreaList
         */
        void onOptionsAreaSelected(AreaData.Entry entry, CityArea bEntry);
    }

    /**
     * 楼层选择
     */
    private interface OnOptionsFloorSelectedListener {

        /**
         * 楼层被选中
         *
         * @param floorIndex 楼层索引
         * @see SearchOptions#mFloorIndex
         */
        void onOptionsFloorSelected(int floorIndex);
    }

    /**
     * 面积选择
     */
    private interface OnOptionsSpaceSelectedListener {

        /**
         * 面积被选中
         *
         * @param spaceIndex 面积索引
         * @see SearchOptions#mSpaceIndex
         */
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /**
     * 租金选择
     */
    private interface OnOptionsMoneySelectedListener {

        /**
         * 租金被选中
         *
         * @param moneyIndex 租金索引
         * @see SearchOptions#mMoneyIndex
         */
        void onOptionsMoneySelected(int moneyIndex);
    }

}
