/*
 * Shows the logged-in user's original-stock records as a paged list, fetched from one of two APIs
 * chosen by the OriginalType passed in the launching Intent. onCreateSupport reads the type,
 * builds the title bar and list, then calls loadData, which requests page mCurrentPage;
 * pull-to-refresh and retry reset that counter to 1, and load-more increments it. Each response
 * reaches onDataCallback through a weakly held callback, which stops the spinners and, on success,
 * hands the page to updateUI to fill the header total and to append or replace rows. The adapter
 * renders each RentOriginalStock through updateByHolder, whose row layout also depends on mType.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneRentOriginalStockApi;
import com.quavozo.app.api.impl.UserOriginalStockApi;
import com.quavozo.app.api.impl.entity.OriginalStockList;
import com.quavozo.app.api.impl.entity.RentOriginalStock;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.io.Serializable;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 我的原始股
 */
public class UserOriginalStockActivity extends SupportActivity {

    /**
     * Page length sent with every request; a returned page of exactly this many rows is what marks
     * that more pages may exist.
     */
    private static final int PAGE_SIZE = 20;

    private MainData mData = (MainData) MainData.getInstance();

    private ListView mListView;
    private LoadingLayout mLoadingLayout;

    private TextView mOriginalStock;
    private SwipeRefreshLayout mRefreshLayout;
    private UserOriginalStockAdapter mListViewAdapter;
    private SwipeAdapter<Adapter> mSwipeAdapter;

    /**
     * 1-based index of the page being requested; refresh resets it, load-more advances it, and a
     * failed page above 1 steps it back.
     */
    private int mCurrentPage = 1;

    private static final String TYPE = "type";

    /**
     * Overwritten in getIntentData by the Intent extra, so this default only lasts until
     * onCreateSupport reads the extra.
     */
    private OriginalType mType = OriginalType.ONE_GET;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_original_stock);
        // Order matters: getIntentData sets mType and initListViewContent creates mLoadingLayout
        // and the adapters, and loadData and its callback use all of them.
        getIntentData();
        initTitle();
        initListViewContent();
        loadData();
    }

    private void getIntentData() {
        // If the extra is absent the cast yields null, and because every type check compares
        // against ONE_GET, a null type takes the rent branches.
        mType = (OriginalType) getIntent().getSerializableExtra(TYPE);
    }


    private void loadData() {
        // The full-screen loading state is shown only for the first page, so load-more keeps the
        // existing rows visible.
        if (mCurrentPage == 1) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        // Both branches set the same user id, page and page size and use the same callback type;
        // only the API class differs.
        if (mType == OriginalType.ONE_GET) {
            //获取1元购中的用户原始股数据
            UserOriginalStockApi api = new UserOriginalStockApi(this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.setPage(mCurrentPage);
            api.setPageSize(PAGE_SIZE);
            api.execute(new UserOriginalStockUICallback(this));
        } else {//获取房东中的
            OneRentOriginalStockApi api = new OneRentOriginalStockApi(this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.setPage(mCurrentPage);
            api.setPageSize(PAGE_SIZE);
            api.execute(new UserOriginalStockUICallback(this));
        }
    }

    private void initListViewContent() {
        mListView = (ListView) findViewByID(R.id.list);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setEmptyInfo("您还没有可购虚拟股权哦~");
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry restarts from page 1 rather than repeating the page that failed.
                refresh();
            }
        });
        // Inflated without a parent and added as a list header; mOriginalStock is the only view
        // kept from it, and updateUI fills or hides it.
        View head_view = LayoutInflater.from(getContext()).inflate(R.layout.original_stock_head, null);
        mOriginalStock = (TextView) findViewByID(head_view, R.id.total_original_stock);
        mListView.addHeaderView(head_view);

        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mListViewAdapter = new UserOriginalStockAdapter(this);
        // The swipe adapter wraps the row adapter and carries the load-more listener and the
        // loading and has-more flags set in onDataCallback and updateUI.
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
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
            // The page is advanced before the request; a failed load steps the counter back so
            // the next load-more asks for the same page again.
            mCurrentPage++;
            loadData();
        }
    }

    private void initTitle() {
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.my_original_stock));
        mSupportBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateByHolder(ViewHolder holder, RentOriginalStock item) {

        if (item.prizeTime > 0) {//是0的情况，不显示
            // prizeTime is used as epoch milliseconds by new Date; 0 or below keeps the label but
            // leaves the date part blank.
            holder.prize_time_tv.setText(getString(R.string.getOriginalDate, DateUtil.formatDate(new Date(item.prizeTime))));
        }else{
            holder.prize_time_tv.setText(getString(R.string.getOriginalDate, ""));
        }

        // userNum is divided by 3 with integer division, so 10 shows as 3. The colour span starts
        // at the fixed index 5 and stops before the last character: for a 12-character text it
        // colours indices 5 through 10.
        SpannableString sp = new SpannableString(getString(R.string.getOriginalNum, item.userNum / 3));
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), 5, sp.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.stock_num_tv.setText(sp);


        // Each branch sets every view it relies on because rows are recycled: ONE_GET hides
        // join_num_tv, and the other branch shows it again and reloads the picture.
        if (mType == OriginalType.ONE_GET) {
            holder.stock_period_num_tv.setText(getString(R.string.stock_period_num, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.userNum));
            holder.join_num_tv.setVisibility(View.GONE);
        } else {
            holder.stock_period_num_tv.setText(getString(R.string.one_rent_item_tag, OneMoneyUtil.getOneMoneyNumString(item.periodId), item.title));
            holder.join_num_tv.setVisibility(View.VISIBLE);
            holder.join_num_tv.setText(getString(R.string.you_join_num_str, item.userNum));
            // The placeholder is set first so a recycled row does not keep the previous item's
            // picture; onShowEnd only replaces it when a bitmap arrives, so a failed load leaves
            // the placeholder.
            holder.iv_pic.setImageResource(R.drawable.default_loading);
            ImageLoader.display(item.pictureUrl, holder.iv_pic, -1, -1, BitmapUtil.ScaleType.INSIDE, new Displayer<ImageView>() {
                @Override
                protected void onShowEnd(ImageView target, Bitmap bitmap, Exception exception, From from) {
                    if (bitmap != null) {
                        target.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private void refresh() {
        // Page 1 makes loadData show the full-screen loading state and makes updateUI clear the
        // old rows.
        mCurrentPage = 1;
        loadData();
    }


    private void onDataCallback(ApiResponse<OriginalStockList> result, Exception exception, SocketApiResponse.SARespFrom from) {
        // Spinners stop and the status is set to success on every response; updateUI or the
        // failure branch may then switch it to empty or failed.
        mSwipeAdapter.setMoreLoading(false);
        mRefreshLayout.setRefreshing(false);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

        if (null != result && result.isOk()) {

            ApiResponse.Entity<OriginalStockList> entity = result.getEntity();
            // An ok response with no entity or an empty result changes no rows and leaves the
            // status at success.
            if (null != entity && !EmptyUtil.isEmpty(entity.result)) {
                OriginalStockList originalStockList = entity.result;
                updateUI(originalStockList);
            }
        } else {
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            // The failed state only replaces the screen when no rows are loaded yet; otherwise the
            // existing rows stay visible.
            if (mListViewAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    /**
     * 当请求成功时，更新页面
     *
     * @param originalStockList
     */
    private void updateUI(OriginalStockList originalStockList) {
        // The span covers the digits of stockNum and assumes exactly one character follows them:
        // with a 10-character text and stockNum 25, it starts at 10 - 2 - 1 = 7 and colours
        // indices 7 and 8.
        SpannableString sp = new SpannableString(getString(R.string.my_total_original_stock, String.valueOf(originalStockList.stockNum)));
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8800)), sp.length() - (originalStockList.stockNum + "").length() - 1, sp.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The header total is shown only for ONE_GET; for any other type its view is hidden,
        // although the text is still built.
        if (mType == OriginalType.ONE_GET) {
            mOriginalStock.setText(sp);
        } else {
            mOriginalStock.setVisibility(View.GONE);
        }

        if (mCurrentPage == 1) {
            // The empty state is chosen only on page 1; an empty later page just ends paging
            // through setHasMore(false).
            if (EmptyUtil.isEmpty(originalStockList.list)) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
            }
            // Clearing on page 1 makes a refresh replace the rows, while later pages are appended.
            mListViewAdapter.clear();
        }

        mListViewAdapter.addAll(originalStockList.list);

        // A full page enables load-more: 20 rows means more may follow, 13 or none means the end.
        // A total that is an exact multiple of 20 therefore ends with one extra request that
        // returns an empty page.
        if (!EmptyUtil.isEmpty(originalStockList.list) && originalStockList.list.size() == PAGE_SIZE) {
            mSwipeAdapter.setHasMore(true);
        } else {
            mSwipeAdapter.setHasMore(false);
        }
    }

    /**
     * @param context
     * @param type    ONE_RENT(房东分红)  ONE_GET（领取原始股）
     */
    public static void open(Context context, OriginalType type) {
        Intent intent = new Intent(context, UserOriginalStockActivity.class);
        // The enum is Serializable so it can travel as an Intent extra, which getIntentData reads
        // back under the same TYPE key.
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    /**
     * 我的虚拟股权的类型，两种: ONE_GET(1元购), ONE_RENT(房东分红)
     */
    public static enum OriginalType implements Serializable {
        ONE_GET,
        ONE_RENT
    }

    private class UserOriginalStockAdapter extends ArrayAdapterSupport<RentOriginalStock> {
        private Context mContext;

        public UserOriginalStockAdapter(Context context) {
            super(context, 0);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The swipe adapter is given every row request before the row itself is built.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            RentOriginalStock item = getItem(position);

            ViewHolder holder;
            View v;
            // View-holder reuse: a new row is inflated and tagged with its holder once, and
            // recycled rows reuse that tag, so updateByHolder has to reset every view it changes.
            if (convertView == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.layout_original_stock_item, parent, false);
                holder = ViewHolder.getHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            updateByHolder(holder, item);

            return v;
        }
    }

    private static class ViewHolder {
        private TextView prize_time_tv, stock_num_tv, stock_period_num_tv, join_num_tv;

        private ImageView iv_pic;

        /**
         * Looks up the five row views once per inflated row so getView does not search the layout
         * again.
         */
        public static ViewHolder getHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.prize_time_tv = (TextView) findViewByID(view, R.id.prize_time_tv);
            holder.stock_num_tv = (TextView) findViewByID(view, R.id.stock_num_tv);
            holder.stock_period_num_tv = (TextView) findViewByID(view, R.id.stock_period_num_tv);
            holder.join_num_tv = (TextView) findViewByID(view, R.id.join_num_tv);
            holder.iv_pic = (ImageView) findViewByID(view, R.id.iv_pic);
            return holder;
        }
    }

    private static class UserOriginalStockUICallback extends ApiRequestSocketUiCallback.UiCallback<OriginalStockList> {
        /**
         * Held weakly so a pending request does not keep a closed activity alive; a result that
         * arrives after the activity is collected is dropped.
         */
        private final WeakObject<UserOriginalStockActivity> mRef;

        public UserOriginalStockUICallback(UserOriginalStockActivity userOriginalStockActivity) {
            mRef = WeakObject.create(userOriginalStockActivity);
        }

        private UserOriginalStockActivity getActivity() {
            return mRef == null ? null : mRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<OriginalStockList> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (getActivity() != null) {
                getActivity().onDataCallback(result, exception, from);
            }
        }
    }
}
