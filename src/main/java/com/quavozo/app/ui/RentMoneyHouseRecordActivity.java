/*
 * Shows a paged list of rent-money records for one house, whose id comes from the "house_id" extra
 * that open sets. loadOneGetRecords sends the page number and PAGE_SIZE to
 * RentMoneyHouseRecordsApi. The result returns through a callback that holds the activity weakly,
 * and then goes to onOneGetRecordsCallback. Page 1 replaces the adapter rows and later pages
 * append. A page shorter than PAGE_SIZE turns off load-more. Pull-to-refresh, the retry button and
 * onResume all reset to page 1, and only the load-more listener advances mCurrentPage.
 * LoadingLayout shows loading, success, empty or failed state.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentMoneyHouseRecordsApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyRecordEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class RentMoneyHouseRecordActivity extends SupportActivity {
    private ListView mListView;
    private OneGetRecordsAdapter mListViewAdapter;

    private LoadingLayout mLoading_layout;

    private SwipeRefreshLayout mRefreshLayout;
    private SwipeAdapter<Adapter> mSwipeAdapter;

    /**
     * 1-based page number; also decides in updateRecordsUI whether rows are replaced or appended.
     */
    private int mCurrentPage = 1;
    private static final int PAGE_SIZE = 10;
    private String houseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_fight_rent_parent);
        Intent intent = getIntent();
        // Null if the activity is started without the extra that open adds.
        houseId = intent.getStringExtra("house_id");
        initTitle();
        initListView();
        loadOneGetRecords(mCurrentPage, PAGE_SIZE);
    }

    private void initListView() {
        mLoading_layout = findViewByID(R.id.loading_layout);
        mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Resets mCurrentPage and loads page 1, so the result replaces the current rows.
                refresh();
            }
        });

        mListView = findViewByID(R.id.listView);
        mRefreshLayout = findViewByID(R.id.swipeRefresh);
        mRefreshLayout.setRefreshing(false);
        mListViewAdapter = new OneGetRecordsAdapter();
        mSwipeAdapter = new SwipeAdapter<>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        // The ListView gets mListViewAdapter directly. mSwipeAdapter wraps it and is used here for
        // its has-more flag, its load-more listener and getViewSwipe.
        mListView.setAdapter(mListViewAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void initTitle() {
        // 设置头部
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(getString(R.string.rent_money_house_Record));

        // The shared layout includes a save button that this screen does not use.
        TextView saveText = findViewByID(R.id.saveText);
        saveText.setVisibility(View.GONE);
    }

    public static void open(Context context, String id) {
        Intent intent = new Intent(context, RentMoneyHouseRecordActivity.class);
        intent.putExtra("house_id", id);
        context.startActivity(intent);
    }

    /**
     * start carries the page number, not a row offset; page 3 sends start "3" and rows "10".
     */
    private void loadOneGetRecords(int start, int rows) {
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        RentMoneyHouseRecordsApi api = new RentMoneyHouseRecordsApi(this);
        api.setStart(String.valueOf(start));
        api.setRows(String.valueOf(rows));
        api.setHouseId(houseId);
        api.execute(new OneGetRecordsCallback(this));
    }

    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<RentMoneyRecordEntry>> {
        /**
         * If the activity is gone when the reply arrives, get() returns null and the result is
         * dropped.
         */
        private final WeakObject<RentMoneyHouseRecordActivity> mActivityRef;

        public OneGetRecordsCallback(RentMoneyHouseRecordActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<RentMoneyRecordEntry>> apiResponse, Exception requestException, SocketApiResponse.SARespFrom respFrom) {
            if (mActivityRef == null || mActivityRef.get() == null) {
                return;
            }
            mActivityRef.get().onOneGetRecordsCallback(apiResponse, requestException, respFrom);
        }
    }

    /**
     * A reply that is not ok, or null, shows the failed state. Its retry reloads page 1, even when
     * the failure came from a load-more request.
     */
    private void onOneGetRecordsCallback(ApiResponse<Page<RentMoneyRecordEntry>> apiResponse, Exception requestException, SocketApiResponse.SARespFrom respFrom) {
        mRefreshLayout.setRefreshing(false);
        if (apiResponse != null && apiResponse.isOk()) {
            ApiResponse.Entity<Page<RentMoneyRecordEntry>> entity = apiResponse.getEntity();
            if (!EmptyUtil.isEmpty(entity.result) && !EmptyUtil.isEmpty(entity) && entity.result.list != null) {
                List<RentMoneyRecordEntry> list = entity.result.list;
                updateRecordsUI(list);
            }
            // On page 1 an empty list first passes through updateRecordsUI, which sets success,
            // and this block then clears the rows and switches to the empty state. On later pages
            // an empty list only turns off load-more.
            if (mCurrentPage == 1 && (entity.result == null || entity.result.list == null || entity.result.list.size() == 0)) {
                mListViewAdapter.clear();
                mLoading_layout.setEmptyInfo("暂时没有投资记录哦~");
                mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
        } else {
            mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    private void updateRecordsUI(List<RentMoneyRecordEntry> list) {
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
        }
        mListViewAdapter.addAll(list);

        // With 10 rows, load-more stays on; with 7 it stops. If the total is exactly 10, the next
        // page returns 0 rows and stops it then.
        if (list.size() < PAGE_SIZE) {
            mSwipeAdapter.setHasMore(false);
        } else {
            mSwipeAdapter.setHasMore(true);
        }
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * 刷新监听
     */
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

    /**
     * 加载更多
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request and is not rolled back if the request fails.
            mCurrentPage = mCurrentPage + 1;
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        }
    }

    private void updateViewHolder(ViewHolder holder, RentMoneyRecordEntry item) {
        // Integer half of 53dp in pixels, used as the decode width and height for the avatar.
        int size = DimenUtil.dp2px(53) / 2;
        ImageLoader.display(item.logoUrl, holder.headImg, -1, -1, size, size, null, new HeadViewDisplayer<>(this, R.drawable.user_logo), null);
        holder.tvInvestTime.setText("投资时间:" + item.createTime);
        holder.tvUserName.setText(OneMoneyUtil.getPatternName(item.mobile));
        // %.0f rounds to whole yuan, e.g. 1234.6 shows as 1235. Both formats use the default
        // locale, so the decimal mark can differ.
        holder.tvInvestNum.setText("投资金额:" + String.format("%.0f", item.amount) + "元");
        // The rate is shown as a percentage with two decimals, e.g. 0.0525 becomes "5.25%".
        holder.tvInComeNum.setText(String.format("%.2f", item.rate * 100) + "%");

    }

    private class ViewHolder {
        ImageView headImg; //头像
        TextView tvInvestTime, tvUserName, tvInvestNum, tvInComeNum;
    }

    private class OneGetRecordsAdapter extends ArrayAdapterSupport<RentMoneyRecordEntry> {

        public OneGetRecordsAdapter() {
            super(RentMoneyHouseRecordActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            RentMoneyRecordEntry item = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RentMoneyHouseRecordActivity.this).inflate(R.layout.item_treasure_house_record, null);
                viewHolder = new ViewHolder();
                viewHolder.headImg = findViewByID(convertView, R.id.headImg);
                viewHolder.tvInvestTime = findViewByID(convertView, R.id.tvInvestTime);
                viewHolder.tvUserName = findViewByID(convertView, R.id.tvUserName);
                viewHolder.tvInvestNum = findViewByID(convertView, R.id.tvInvestNum);
                viewHolder.tvInComeNum = findViewByID(convertView, R.id.tvInComeNum);
                // The holder is stored under a resource-id key, and getTag must use the same
                // R.id.tvInComeNum key to read it back.
                convertView.setTag(R.id.tvInComeNum, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.tvInComeNum);
            }
            updateViewHolder(viewHolder, item);
            return convertView;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreateSupport and on every return to the screen, reloading from page 1 and
        // discarding pages added through load-more.
        refresh();
    }

    private void refresh() {
        mCurrentPage = 1;
        loadOneGetRecords(mCurrentPage, PAGE_SIZE);
    }
}
