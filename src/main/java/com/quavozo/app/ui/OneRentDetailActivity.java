/*
 * Shows one rent period's detail: a list header with the house, price and draw result, a block of
 * lottery numbers, and a paged list of purchase records below it. onCreateSupport reads the
 * intent, builds the header and list, then updateData fires three independent requests (detail,
 * one records page, numbers) whose callbacks fill the header views or the adapter. The header
 * views must be bound before any response arrives, because every callback writes straight into
 * them. mCurrentPage is shared by refresh, load-more and the records callback: refresh resets it
 * to 1, load-more raises it, and a failed later page lowers it again.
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

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetOneRentRecordApi;
import com.quavozo.app.api.impl.GetRentDetailInfoApi;
import com.quavozo.app.api.impl.OneRentActivityCodeApi;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.OneRentRecordInfo;
import com.quavozo.app.api.impl.entity.PageLikeNew;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.customgroupwidget.CustomOneGetMoreLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 承租进度详情
 */
public class OneRentDetailActivity extends SupportActivity {
    /**
     * Records page size; a response with exactly this many rows is taken as a sign that another
     * page may exist.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * Intent extra keys, written by the two open methods and read back in getIntentData.
     */
    private final static String ONE_RENT_PERIOD_ID = "one_rent_period_id";
    private final static String LUCKYMANID = "luckymanid";
    private final static String IS_ABOUT_USER = "is_about_user";

    private MainData mainData;
    /**
     * mPeriodId keys all three requests and the title; mLuckManId is only used as the numbers
     * request's user id when the screen is not about the current user.
     */
    private String mPeriodId, mLuckManId;//期号id

    ///header
    private ImageView mHouseIcon;//房屋头像
    private TextView mHouseTitleTv;//房屋标题
    private TextView mHouseAreaTv;//房屋商圈
    private TextView mTotalPriceTv;//房屋的开奖价格
    private TextView mPrizeTimeTv;//开奖日期
    private TextView mLuckyNum_tv;//幸运号码
    private TextView mRecordListTitle_tv;//记录列表的Title
    private TextView mCalc_tv;//计算按钮
    private CustomGroupLayout mPrizeView;
    private View mActivityOverView;//没有幸运号码的View
    private View mActivityNotOverView;//有幸运号码的View
    private CustomOneGetMoreLayout mPrizerMore;
    private CustomOneGetMoreLayout mUserMore;


    private ListView mListView;//购买记录
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private OneRentRecordsAdapter mListViewAdapter;
    /**
     * 1-based page of the latest records request; onOneRentRecordsCallback rolls it back when a
     * later page fails.
     */
    private int mCurrentPage = 1;
    private boolean mIsAboutUser;//是否是关于我的一元购详情

    /**
     * Opens the screen for the logged-in user's own participation, so the numbers request uses
     * that user's id and the user numbers block is the one shown.
     */
    public static void open(Context context, String periodId) {
        Intent intent = new Intent(context, OneRentDetailActivity.class);
        intent.putExtra(ONE_RENT_PERIOD_ID, periodId);
        intent.putExtra(IS_ABOUT_USER, true);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for another participant; luckyManId becomes the numbers request's user id
     * and the prizer numbers block is shown instead.
     */
    public static void open(Context context, String periodId, String luckyManId) {
        Intent intent = new Intent(context, OneRentDetailActivity.class);
        intent.putExtra(ONE_RENT_PERIOD_ID, periodId);
        intent.putExtra(LUCKYMANID, luckyManId);
        intent.putExtra(IS_ABOUT_USER, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mainData = (MainData) MainData.getInstance();
        setContentView(R.layout.activity_one_rent_detail);
        // Intent data must be read first, because initTitle formats mPeriodId and every request
        // sends it.
        getIntentData();
        initTitle();
        // The list and its header are built before updateData so the callbacks have views to write
        // into.
        initListView();
        updateData();
    }

    /**
     * Fills the header from a detail response and wires its click handlers; it runs on every
     * successful detail load, so a refresh sets the texts again and replaces the listeners.
     */
    private void initListHead(final OneRentInfo info) {
        // The total is quoted price times months, e.g. 1500 and 12 give 18000, with 12 passed as
        // the second format argument.
        mTotalPriceTv.setText(getString(R.string.total_price, info.quotedPrice * info.rentMonth, info.rentMonth));
        mHouseTitleTv.setText(info.title);
        ImageLoader.display(info.pictureUrl, mHouseIcon, -1, -1, BitmapUtil.ScaleType.INSIDE, new OneGetDetailsActivity.HeadViewDisplayer(this));
        // The business name is appended only after a non-empty district, e.g. district A and
        // business B give AB; with an empty district the text is blank even when a business name
        // exists.
        mHouseAreaTv.setText(EmptyUtil.isEmpty(info.districtName) ? "" : info.districtName + (EmptyUtil.isEmpty(info.businessName) ? "" : info.businessName));
        //开奖时间
        if (EmptyUtil.isEmpty(info.luckNum) || "0".equals(info.luckNum)) {
            // With an empty or "0" luck number this branch shows mActivityOverView and hides the
            // prize time, so prizeTime is only formatted when a luck number exists.
            mActivityOverView.setVisibility(View.VISIBLE);
            mActivityNotOverView.setVisibility(View.GONE);
            mPrizeTimeTv.setVisibility(View.GONE);
        } else {
            mActivityOverView.setVisibility(View.GONE);
            mActivityNotOverView.setVisibility(View.VISIBLE);
            //设置幸运号码
            mLuckyNum_tv.setText(getString(R.string.lucky_num_str, info.luckNum));
            mPrizeTimeTv.setVisibility(View.VISIBLE);
            mPrizeTimeTv.setText(getString(R.string.open_time, DateUtil.fullFormat(new Date(info.prizeTime))));
        }

        // Only one numbers block is visible, chosen by how the screen was opened;
        // onActivityCodeCallback also sets this visibility, so whichever of the two responses
        // arrives last decides it.
        if (mIsAboutUser) {
            mUserMore.setVisibility(View.VISIBLE);
            mPrizerMore.setVisibility(View.GONE);
        } else {
            mUserMore.setVisibility(View.GONE);
            mPrizerMore.setVisibility(View.VISIBLE);
        }
        //计算按钮
        mCalc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //计算详情
                OneMoneyHouseRegularActivity.open(getContext(), Integer.parseInt(info.periodId), true, info.prizeTotalTimes, info.luckNum, info.quotedPrice * info.rentMonth);
            }
        });
        //承租详情
        mPrizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty periodId is sent as 0 instead of being parsed.
                OneMoneyRentHouseDetailActivity.open(getContext(), String.valueOf(info.houseId), Integer.parseInt(EmptyUtil.isEmpty(info.periodId) ? "0" : info.periodId));
            }
        });

        mPrizerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both more-links open the full number list only when their block reports more
                // entries, as set from the count in onActivityCodeCallback; the prizer link
                // filters by the winner's id, the user link passes null.
                if (mPrizerMore != null && mPrizerMore.hasMore() && info != null) {
                    OneMoneyRentHouseNumberListActivity.open(getContext(), info.periodId, info.luckUserId);
                }
            }
        });
        mUserMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserMore != null && mUserMore.hasMore() && info != null) {
                    OneMoneyRentHouseNumberListActivity.open(getContext(), info.periodId, null);
                }
            }
        });
    }

    /**
     * Inflates the header from its own layout and binds its views before adding it to the list,
     * then attaches the refresh and load-more listeners.
     */
    private void initListView() {
        mListView = (ListView) findViewByID(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        View head_view = LayoutInflater.from(this).inflate(R.layout.layout_one_rent_details_head, null);
        // join_at_once is looked up in the activity layout, not in the header.
        findViewByID(R.id.join_at_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneRentHomeActivity.open(getContext());

            }
        });

        findViewByHead(head_view);
        mListView.addHeaderView(head_view);
        mListViewAdapter = new OneRentRecordsAdapter();
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void findViewByHead(View head_view) {
        mHouseIcon = findViewByID(head_view, R.id.icon_info);
        mHouseTitleTv = findViewByID(head_view, R.id.house_title_tv);
        mHouseAreaTv = findViewByID(head_view, R.id.house_area_tv);
        mTotalPriceTv = findViewByID(head_view, R.id.total_price_tv);
        mPrizeTimeTv = findViewByID(head_view, R.id.prize_time_tv);
        mRecordListTitle_tv = findViewByID(head_view, R.id.current_title);
        mLuckyNum_tv = findViewByID(head_view, R.id.lucky_num_tv);
        mCalc_tv = findViewByID(head_view, R.id.calculate_detail);
        mPrizerMore = findViewByID(head_view, R.id.prizer_custom_more);
        mUserMore = findViewByID(head_view, R.id.user_custom_more);
        mPrizeView = findViewByID(head_view, R.id.prize_info_custom_view);
        mActivityNotOverView = findViewByID(head_view, R.id.activity_not_over);
        mActivityOverView = findViewByID(head_view, R.id.activity_over);
    }

    /**
     * Starts all three requests together; their responses come back in no fixed order. Both
     * onCreateSupport and refresh go through here.
     */
    private void updateData() {
        loadDetail();
        loadOneRentRecords();
        loadNumsData();
    }

    /*
   * 获取详情
   * */
    private void loadDetail() {
        GetRentDetailInfoApi api = new GetRentDetailInfoApi(this);
        api.setPeriodId(mPeriodId);
        api.execute(new DetailCallback(this));
    }


    /**
     * Holds the activity through WeakObject and checks get() before use, so a response that
     * arrives after the screen is gone is dropped; failed or empty responses leave the header as
     * it was.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<OneRentInfo> {
        private final WeakObject<OneRentDetailActivity> mRef;

        public DetailCallback(OneRentDetailActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OneRentInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (result != null && result.isOk()) {
                ApiResponse.Entity<OneRentInfo> entity = result.getEntity();
                if (entity != null) {
                    OneRentInfo info = entity.result;
                    if (info != null && mRef != null && mRef.get() != null) {
                        // A null entity.result is skipped, so initListHead only gets a real info.
                        mRef.get().updateDetailUI(info);
                    }
                }
            }
        }
    }

    private void updateDetailUI(OneRentInfo info) {
        initListHead(info);
    }

    /**
     * The user id is the logged-in user's when the screen is about the current user, otherwise the
     * id passed to the three-argument open.
     */
    private void loadNumsData() {
        OneRentActivityCodeApi api = new OneRentActivityCodeApi(this);
        api.setPeriodId(mPeriodId);
        if (mIsAboutUser) {
            api.setUserId(mainData.getUserData().getLoginUser(false).userId);
        } else {
            api.setUserId(mLuckManId);
        }
        api.execute(new ActivityCodeUICallback(this));
    }

    /**
     * Drops unsuccessful responses and null results, so only a non-null PageLikeNew reaches
     * onActivityCodeCallback.
     */
    private static class ActivityCodeUICallback extends ApiRequestSocketUiCallback.UiCallback<PageLikeNew> {
        private final WeakObject<OneRentDetailActivity> mRef;

        public ActivityCodeUICallback(OneRentDetailActivity activity) {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLikeNew> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (result != null && result.isOk()) {
                ApiResponse.Entity<PageLikeNew> entity = result.getEntity();
                if (entity != null && entity.result != null) {
                    PageLikeNew pageList = entity.result;
                    if (mRef != null && mRef.get() != null) {
                        mRef.get().onActivityCodeCallback(pageList);
                    }
                }
            }
        }
    }

    /**
     * Fills whichever numbers block matches the screen mode with the returned numbers, the total
     * count in its title and the more flag.
     */
    private void onActivityCodeCallback(PageLikeNew pageList) {
        if (pageList != null) {
            ArrayList<String> list = pageList.luckNumStr;
            String sum = pageList.sum;
            // A missing count is treated as 0, giving a title count of 0 and no more-link.
            if (EmptyUtil.isEmpty(sum)) {
                sum = "0";
            }
            int sumInt = Integer.parseInt(sum);
            if (mIsAboutUser) {
                if (EmptyUtil.isEmpty(list)) {
                    mUserMore.setVisibility(View.GONE);
                } else {
                    mUserMore.setVisibility(View.VISIBLE);
                }
                mUserMore.setTitle(getString(R.string.you_join_count, sumInt));
                mUserMore.setData(list);
                // More is offered only when the total exceeds 8: a sum of 12 enables the
                // more-link, a sum of 8 does not.
                mUserMore.setHasMore(sumInt > 8);
            } else {
                if (EmptyUtil.isEmpty(list)) {
                    mPrizerMore.setVisibility(View.GONE);
                } else {
                    mPrizerMore.setVisibility(View.VISIBLE);
                }
                mPrizerMore.setTitle(getString(R.string.prize_join_count, sumInt));
                mPrizerMore.setData(list);
                mPrizerMore.setHasMore(sumInt > 8);
            }
        }
    }

    /**
     * Requests page mCurrentPage of PAGE_SIZE records; callers set the page first, as refresh and
     * load-more do.
     */
    private void loadOneRentRecords() {
        GetOneRentRecordApi api = new GetOneRentRecordApi(this);
        api.setPeriodId(mPeriodId);
        api.setPage(mCurrentPage);
        api.setPageSize(PAGE_SIZE);
        api.execute(new OneRentRecordsCallback(this));
    }

    /**
     * Unlike the other two callbacks it forwards every outcome, failures included, so the refresh
     * and load-more indicators are always reset.
     */
    private static class OneRentRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<PageList<OneRentRecordInfo>> {
        private final WeakObject<OneRentDetailActivity> mActivityRef;

        public OneRentRecordsCallback(OneRentDetailActivity activity) {

            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<PageList<OneRentRecordInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneRentRecordsCallback(result, exception, from);
            }
        }
    }

    private void onOneRentRecordsCallback(ApiResponse<PageList<OneRentRecordInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<PageList<OneRentRecordInfo>> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                List<OneRentRecordInfo> list = entity.result.list;
                // Page 1 replaces the list, on the first load and after a refresh; later pages
                // append to it.
                if (mCurrentPage == 1) {
                    mListViewAdapter.clear();
                }

                // Exactly PAGE_SIZE rows, e.g. 20 of 20, allows another load; 13 rows or an empty
                // page ends paging.
                if (!EmptyUtil.isEmpty(list) && list.size() == PAGE_SIZE) {
                    mSwipeAdapter.setHasMore(true);
                } else {
                    mSwipeAdapter.setHasMore(false);
                }
                mListViewAdapter.addAll(list);
                // The title follows only the latest page's rows, so an empty later page also sets
                // the no-records text.
                if (EmptyUtil.isEmpty(list)) {
                    mRecordListTitle_tv.setText(getString(R.string.current_issue_no_records));
                } else {
                    mRecordListTitle_tv.setText(getString(R.string.current_issue_records));
                }
            }
        } else if (mCurrentPage > 1) {
            // A failed load-more undoes the increment from OnLoadMoreListener so the same page is
            // asked for next time; a failed first page leaves the page at 1.
            mCurrentPage--;
        }
    }

    /**
     * Builds each record row; a row is inflated once and then reused through the ViewHolder kept
     * in its tag.
     */
    private class OneRentRecordsAdapter extends ArrayAdapterSupport<OneRentRecordInfo> {
        public OneRentRecordsAdapter() {
            super(OneRentDetailActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            OneRentRecordInfo item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OneRentDetailActivity.this).inflate(R.layout.one_get_records_item, null);
                viewHolder = ViewHolder.getViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            updateViewHolder(viewHolder, item);
            return convertView;
        }
    }

    /**
     * Caches the four row views so that recycled rows skip the lookups.
     */
    private static class ViewHolder {
        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.user_buy_num = OneRentDetailActivity.findViewByID(view, R.id.user_buy_num);
            holder.user_buy_time = OneRentDetailActivity.findViewByID(view, R.id.user_buy_time);
            holder.user_head_iv = OneRentDetailActivity.findViewByID(view, R.id.user_head_iv);
            holder.user_tel_num = OneRentDetailActivity.findViewByID(view, R.id.user_tel_num);
            return holder;
        }

        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;
    }

    /**
     * Every field is set for each row, because rows are recycled and would otherwise show an
     * earlier record's values.
     */
    private void updateViewHolder(ViewHolder holder, OneRentRecordInfo item) {
        // The default avatar is set before the async load so a recycled row does not show the
        // previous user's image while loading.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // Half of 76dp in pixels, passed for both of the two size arguments; e.g. if dp2px(76)
        // returns 152, r is 76.
        int r = DimenUtil.dp2px(76) / 2;
        ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, r, r, null, new OneGetDetailsActivity.HeadViewDisplayer(this), null);
        // With no mobile number the text is cleared, so a recycled row never keeps the previous
        // number.
        if (!EmptyUtil.isEmpty(item.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(item.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as epoch milliseconds through Date.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, item.num));
    }

    /**
     * Without an intent the fields keep their defaults: null ids and mIsAboutUser false, which is
     * also the default when the boolean extra is absent.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPeriodId = intent.getStringExtra(ONE_RENT_PERIOD_ID);
            mLuckManId = intent.getStringExtra(LUCKYMANID);
            mIsAboutUser = intent.getBooleanExtra(IS_ABOUT_USER, false);
        }
    }

    /**
     * Resetting to 1 makes the records response clear the list; the detail and numbers are
     * reloaded as well.
     */
    private void refresh() {
        mCurrentPage = 1;
        updateData();
    }

    /**
     * The title shows a period number derived from mPeriodId, which getIntentData must already
     * have set.
     */
    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(getString(R.string.No, OneMoneyUtil.getOneMoneyNumString(mPeriodId)));
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request and is rolled back in the callback if the
            // request fails.
            mCurrentPage++;
            loadOneRentRecords();
        }
    }

    /**
     * Only pull-to-refresh is acted on; the drag callbacks do nothing.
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
}
