/*
 * Lists brokers matching a station, village, business area and property type, loaded page by page
 * from BrokerListApi into a ListView with a header row. The two static open methods fill the
 * Intent extras, getIntentData reads them back with defaults, and loadBrokerList sends them with
 * the selected city and the current page. UICallback stops the indicators, passes each page to
 * updateUI, and on failure steps the page number back. updateUI replaces the rows on page 1,
 * appends them on later pages, and turns load-more off once a page comes back short. Tapping a row
 * opens that broker's detail screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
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

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerListApi;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.SimpleRatingBar;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class SelectBrokerActivity extends SupportActivity {

    /**
     * Rows per request; a page of exactly this size is taken to mean more pages may follow.
     */
    private static final int PAGE_SIZE = 10;
    private MainData mData;
    private BrokerListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private ListView mListView;
    /**
     * Page number starting at 1; page 1 means the list is being loaded from the start.
     */
    private int mPage = 1;
    private LoadingLayout mLoadingLayout;
    private TextView mDesc;
    private String mStationId;
    private String mVillageId;
    private String mBusinessId;
    /**
     * True only when opened through open4Detail, which adds the detail-match flag to the request.
     */
    private boolean mIsDetail;
    private String mHouseId;
    private int mHouseType;
    private static final String VILLAGEID = "villageid";
    private static final String BUSSINESSID = "bussinessid";
    private static final String STATIONID = "stationid";
    private static final String IS_DETAIL = "is_detail";
    private static final String HOUSEID = "houseid";

    private static final String HOUSETYPE = "housetype";

    /**
     * Passes the house id and the detail flag but no station id, so the station id falls back to
     * an empty string.
     */
    public static void open4Detail(Activity mActivity, String villageid, String houseid,String bussniessid,int housetype) {
        Intent intent = new Intent(mActivity,SelectBrokerActivity.class);
        intent.putExtra(HOUSEID,houseid);
        intent.putExtra(VILLAGEID,villageid);
        intent.putExtra(BUSSINESSID,bussniessid);
        intent.putExtra(IS_DETAIL,true);
        intent.putExtra(HOUSETYPE,housetype);
        mActivity.startActivity(intent);
    }

    /**
     * Passes a station id but no house id or detail flag.
     */
    public static void open(Activity mActivity,String stationid,String villageid,String bussinessid,int housetype){
        Intent intent = new Intent(mActivity,SelectBrokerActivity.class);
        intent.putExtra(STATIONID,stationid);
        intent.putExtra(VILLAGEID,villageid);
        intent.putExtra(BUSSINESSID,bussinessid);
        intent.putExtra(HOUSETYPE,housetype);
        mActivity.startActivity(intent);
    }

    public SelectBrokerActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_select_broker);
        // Extras must be read before the first load, which sends them as request parameters.
        getIntentData();
        initTitle();
        initContent();
        loadBrokerList();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null){
            mStationId = intent.getStringExtra(STATIONID);
            mVillageId = intent.getStringExtra(VILLAGEID);
            mBusinessId = intent.getStringExtra(BUSSINESSID);
            mHouseId = intent.getStringExtra(HOUSEID);
            mIsDetail = intent.getBooleanExtra(IS_DETAIL, false);
            // A missing house type defaults to 1, and an explicit 0 is also turned into 1 below.
            mHouseType = getIntent().getIntExtra(HOUSETYPE, 1);
        }
        // Missing ids become empty strings, so the three request setters below get non-null
        // values.
        if (mStationId == null){
            mStationId = "";
        }
        if (mVillageId == null){
            mVillageId = "";
        }
        if (mBusinessId == null){
            mBusinessId = "";
        }
        if (mHouseType == 0){
            mHouseType = 1;
        }
    }

    private void loadBrokerList() {
        // The full loading state is shown only for the first page; later pages rely on the swipe
        // indicators.
        if (mPage == 1) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        BrokerListApi api = new BrokerListApi(this);
        // The city id comes from the city currently selected in the shared app data.
        api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
        api.setBusinessId(mBusinessId);
        api.setStationId(mStationId);
        api.setQueryId(mVillageId);
        api.setPropertyType("" + mHouseType);
        if (mIsDetail){
            api.setDetailMatch(1);
        }
        api.setPage(mPage);
        api.setPageSize(PAGE_SIZE);
        api.execute(new UICallback(this));
    }

    private void updateUI(List<BrokerDetail> data) {
        // An empty first page clears the rows and shows a not-found message in the header.
        if (EmptyUtil.isEmpty(data) && mPage == 1) {
            mAdapter.clear();
            mDesc.setText(R.string.no_found_broker);
        } else {
            // Load-more stays on only after a full page: 10 rows keeps it on, 7 rows turns it off.
            if (data.size() == PAGE_SIZE) {
                mSwipeAdapter.setHasMore(true);
            } else {
                mSwipeAdapter.setHasMore(false);
            }
            // Page 1 replaces earlier rows so a refresh does not duplicate them.
            if (mPage == 1) {
                mAdapter.clear();
            }
            mAdapter.addAll(data);
        }
    }

    private void initContent() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                refresh();
            }
        });
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mListView = (ListView) findViewByID(R.id.listView);
        // The header is inflated without a parent and added to the list, so it takes position 0.
        View head_view = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_netmanager_head, null);
        mListView.addHeaderView(head_view);
        mAdapter = new BrokerListAdapter(getContext());
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mAdapter);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; parent.getAdapter() is the ListView's header-aware
                // adapter, so the same position maps to the right broker.
                if (position != 0) {
                    BrokerDetail item = (BrokerDetail) parent.getAdapter().getItem(position);
                    BrokerDetailActivity.open(getContext(), item.userId,mHouseId,mHouseType,null);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
        // The description text sits in the header view, so it is looked up there and not in the
        // activity layout.
        mDesc = (TextView) findViewByID(head_view, R.id.desc);
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText("选择网络经纪人");
    }

    public class BrokerListAdapter extends ArrayAdapterSupport<BrokerDetail> {
        private Context mContext;

        public BrokerListAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, view, parent);
            BrokerDetail item = getItem(position);
            ViewHolder holder;
            // Rows are recycled: a view is inflated and given a ViewHolder only when none is
            // passed in, otherwise the holder stored in its tag is reused.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_netmanager_item, null);
                holder = ViewHolder.getHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            updateHolder(item, holder);
            return view;
        }
    }

    private void updateHolder(BrokerDetail item, ViewHolder holder) {
        ImageLoader.display(item.pictureUrl, holder.userLogo, BitmapUtil.ScaleType.CROP
                , new HeadViewDisplayer<>(this, R.drawable.iv_square_head_portrait));
        // Name and age fill one formatted string resource, and work time fills another.
        holder.name_tv.setText(getString(R.string.broker_name, item.realName, item.age));
        holder.workTime_tv.setText(getString(R.string.work_time, item.workTime));
        holder.rating.setRating(item.avgScore);
        // Sex value 1 shows the boy icon; any other value shows the girl icon.
        holder.sex.setImageResource(item.sex == 1 ? R.drawable.ic_user_boy : R.drawable.ic_user_girl);
    }

    public static class ViewHolder {
        public ImageView userLogo;
        public TextView name_tv;
        public TextView workTime_tv;
        public SimpleRatingBar rating;
        public ImageView sex;

        public static ViewHolder getHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.userLogo = (ImageView) findViewByID(view, R.id.userLogo);
            holder.name_tv = (TextView) findViewByID(view, R.id.name_tv);
            holder.workTime_tv = (TextView) findViewByID(view, R.id.workTime_tv);
            holder.rating = (SimpleRatingBar) findViewByID(view, R.id.rating);
            holder.sex = (ImageView) findViewByID(view, R.id.sex);
            return holder;
        }
    }

    /**
     * Restarts from page 1 for pull-to-refresh and for retry after a failed load.
     */
    private void refresh() {
        mPage = 1;
        loadBrokerList();
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {

        }
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page count goes up before the request and is moved back when the request
            // fails.
            mPage++;
            loadBrokerList();
        }
    }

    /**
     * Holds the activity weakly; if it has been collected, the response is dropped.
     */
    private static class UICallback extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerDetail>> {

        private final WeakObject<SelectBrokerActivity> mRef;

        public UICallback(SelectBrokerActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerDetail>> responseDetail, Exception e, SocketApiResponse.SARespFrom respFrom) {
            if (mRef == null || mRef.get() == null) {
                return;
            }
            // The indicators are reset before the result is checked, so they stop for success and
            // failure alike.
            mRef.get().mRefreshLayout.setRefreshing(false);
            mRef.get().mSwipeAdapter.setMoreLoading(false);
            mRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            if (responseDetail != null && responseDetail.isOk()) {
                ApiResponse.Entity<Page<BrokerDetail>> entity = responseDetail.getEntity();
                if (entity != null && entity.result != null) {
                    // A response that is OK but has no entity or result changes nothing beyond the
                    // indicators.
                    mRef.get().updateUI(entity.result.list);
                }
            } else {
                // A failed later page moves the page number back so the next load-more asks for it
                // again; page 1 is never decremented.
                if (mRef.get().mPage > 1) {
                    mRef.get().mPage--;
                }
                // The failed screen with retry appears only when no rows are shown; otherwise the
                // rows already shown stay visible.
                if (mRef.get().mAdapter.isEmpty()) {
                    mRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }
    }
}
