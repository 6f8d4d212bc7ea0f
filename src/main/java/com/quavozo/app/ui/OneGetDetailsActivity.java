/*
 * Shows one period's draw result: a header with the winner's phone text, avatar, draw time and
 * lucky number, a paged list of participation records, and a box of drawn numbers for either the
 * logged-in user or the winner. open packs the period info and a user-mode flag into the Intent,
 * and onCreateSupport reads them before building the title, the list and the header, then fires
 * the records request and at most one numbers request. Every request callback holds the activity
 * weakly and forwards to an instance method only while it is still reachable. Refresh, load-more
 * and the records callback all share mCurrentPage.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quavozo.app.api.impl.OneGetRecordsApi;
import com.quavozo.app.api.impl.OneMoneyNumberApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.customgroupwidget.CustomOneGetMoreLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneGetDetailsActivity extends SupportActivity{

    private static final String ONE_GET_INFO = "one_get_info";
    private static final String IS_ABOUT_USER = "is_about_user";
    /**
     * Also the end-of-data threshold: a records page with fewer rows than this turns paging off.
     */
    private static final int PAGE_SIZE = 20;
    private TextView mPrizeTel_tv;
    private TextView mPrizeTime_tv;
    private TextView mRecordListTitle_tv;
    private TextView mLuckyNum_tv;
    private TextView mCalc_tv;
    private CustomGroupLayout mPrizeView;
    private CustomOneGetMoreLayout mPrizerMore;
    private CustomOneGetMoreLayout mUserMore;
    private ListView mListView;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private OneGetEquityInfo mInfo;
    private OneGetRecordsAdapter mListViewAdapter;
    /**
     * One-based page of the last records request; load-more advances it, refresh resets it to 1,
     * and a failed later page rolls it back.
     */
    private int mCurrentPage = 1;
    private ImageView mHeadView_iv;
    /**
     * Picks both which numbers box is visible and whose numbers are requested: the logged-in
     * user's when true, the winner's otherwise.
     */
    private boolean mIsAboutUser;
    private String mUserId;
    /**
     * Set only by updateUI from a numbers response, so the winner box's click does nothing until
     * that response has arrived.
     */
    private OneGetEquityInfo mCurrentPrizeInfo;
    private OneGetEquityInfo mCurrentUserInfo;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_details);
        // Must run first, because initTitle and initListHead read mInfo, and initListHead also
        // needs the header views that initListView finds.
        getIntentData();
        initTitle();
        initListView();
        initListHead();

        updateData();
    }

    /**
     * Without period info no request is sent, so the list stays empty; the numbers request is
     * skipped in winner mode while prizeNum is zero or less.
     */
    private void updateData() {
        if (mInfo != null) {
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
            if (mIsAboutUser) {
                loadUserNums();
            } else if (mInfo.prizeNum > 0){
                loadPrizerNums();
            }
        }
    }

    private void loadUserNums() {
        OneMoneyNumberApi api = new OneMoneyNumberApi(this, false);
        api.setmUserId(mUserId);
        api.setmPeriodId(String.valueOf(mInfo.periodId));
        // Requests nine numbers for the header box; the full list is opened from the box's click
        // handler.
        api.setPageSize(9);
        // Type 0 routes the response to the user box, since updateUI treats any type above zero as
        // the winner box.
        api.execute(new PrizeCodeUIcallback(this, 0));
    }

    private void loadPrizerNums() {
        OneMoneyNumberApi api = new OneMoneyNumberApi(this, false);
        // Winner mode queries by the winner's id rather than by the logged-in user's id.
        api.setmUserId(String.valueOf(mInfo.prizeUserId));
        api.setmPeriodId(String.valueOf(mInfo.periodId));
        api.setPageSize(9);
        api.execute(new PrizeCodeUIcallback(this, 1));
    }

    private void initListHead() {
        if (mIsAboutUser) {
            // In user mode an empty prizeMobile falls back to prizeName; if the viewer's own
            // mobile equals prizeMobile it is shown as is, otherwise it goes through
            // getPatternName.
            mPrizeTel_tv.setText(EmptyUtil.isEmpty(mInfo.prizeMobile) ? mInfo.prizeName :
                        mInfo.mobile.equals(mInfo.prizeMobile) ? mInfo.prizeMobile : OneMoneyUtil.getPatternName(mInfo.prizeMobile));
        } else {
            mPrizeTel_tv.setText(EmptyUtil.isEmpty(mInfo.mobile) ? mInfo.prizeName : OneMoneyUtil.getPatternName(mInfo.mobile));
        }
        // The avatar is requested at a 60dp square converted to pixels.
        int headViewWidthPx = DimenUtil.dp2px(60);
        ImageLoader.display(mInfo.logoUrl, mHeadView_iv, -1, -1, headViewWidthPx, headViewWidthPx, null, new HeadViewDisplayer(this), null);
        // prizeTime is read as epoch milliseconds by the Date constructor.
        mPrizeTime_tv.setText(getString(R.string.prize_time_str, DateUtil.getDetailStr(new Date(mInfo.prizeTime))));
        mLuckyNum_tv.setText(getString(R.string.lucky_num_str, mInfo.luckNum + ""));
        // Only one of the two numbers boxes is visible, matching the kind of numbers request that
        // updateData sends.
        if (mIsAboutUser) {
            mUserMore.setVisibility(View.VISIBLE);
            mPrizerMore.setVisibility(View.GONE);
        } else {
            mUserMore.setVisibility(View.GONE);
            mPrizerMore.setVisibility(View.VISIBLE);
        }
        mCalc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetRegularActivity.open(getContext(), mInfo.periodId, true);
            }
        });

        mPrizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetPrizeInfoActivity.open(OneGetDetailsActivity.this);
            }
        });

        mPrizerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full number list only when the box reports more numbers and a winner
                // response has arrived, passing the winner's id as text.
                if (mPrizerMore != null && mPrizerMore.hasMore() && mCurrentPrizeInfo != null) {
                    OneMoneyNumberListActivity.open(getContext(), mCurrentPrizeInfo.periodId, mCurrentPrizeInfo.prizeNum, mCurrentPrizeInfo.prizeUserId + "");
                }
            }
        });

        mUserMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserMore != null && mUserMore.hasMore() && mCurrentUserInfo != null) {
                    // Same guard for the user box, but it passes userNum and a null user id.
                    OneMoneyNumberListActivity.open(getContext(), mCurrentUserInfo.periodId, mCurrentUserInfo.userNum, null);
                }
            }
        });
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        // The title is the issueStr format filled with the period id.
        supportBar.getTitle().setText(getString(R.string.issueStr, mInfo.periodId));
        supportBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        mListView = findViewByID(R.id.list);
        mRefreshLayout = findViewByID(R.id.swipeRefresh);
        View head_view = LayoutInflater.from(this).inflate(R.layout.layout_one_get_details_head, null);
        // This button is looked up in the activity layout, not in the inflated header.
        findViewByID(R.id.join_at_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetEquityActivity.open(getContext());
            }
        });

        findViewByHead(head_view);
        // The header is added before any adapter is set, as older platform versions require for
        // ListView headers.
        mListView.addHeaderView(head_view);

        mListViewAdapter = new OneGetRecordsAdapter();
        mSwipeAdapter = new SwipeAdapter<>();
        // mSwipeAdapter holds the has-more and loading flags that the records callback updates.
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);
        // Pull-to-refresh reloads from page 1, and the load-more listener advances one page at a
        // time.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void findViewByHead(View head_view) {
        mHeadView_iv = findViewByID(head_view, R.id.prize_head_iv);
        mPrizeTel_tv = findViewByID(head_view, R.id.prize_tel_tv);
        mPrizeTime_tv = findViewByID(head_view, R.id.prize_time_tv);
        mRecordListTitle_tv = findViewByID(head_view, R.id.current_title);
        mLuckyNum_tv = findViewByID(head_view, R.id.lucky_num_tv);
        mCalc_tv = findViewByID(head_view, R.id.calculate_detail);
        mPrizerMore = findViewByID(head_view, R.id.prizer_custom_more);
        mUserMore = findViewByID(head_view, R.id.user_custom_more);
        mPrizeView = findViewByID(head_view, R.id.prize_info_custom_view);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, mInfo stays null and updateData sends no request.
            mInfo = (OneGetEquityInfo) intent.getSerializableExtra(ONE_GET_INFO);
            mIsAboutUser = intent.getBooleanExtra(IS_ABOUT_USER, false);
        }
        MainData mainData = (MainData) MainData.getInstance();
        // mUserId stays null when nobody is logged in; it is only used by loadUserNums.
        if (mainData.getUserData().getLoginUser(false) != null) {
            mUserId = mainData.getUserData().getLoginUser(false).userId;
        }
    }

    //加载参与记录
    private void loadOneGetRecords(int page, int size) {
        OneGetRecordsApi api = new OneGetRecordsApi(this);
        api.setPageNum(page);
        api.setPageSize(size);
        api.setPeriodId(mInfo.periodId);
        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * The spinner and the loading flag are cleared before the result is checked, so a failed
     * request also ends them.
     */
    private void onOneGetRecordsCallback(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        // A successful response without an entity or result leaves the list and the page number as
        // they are.
        if (result != null && result.isOk()) {
            ApiResponse.Entity<Page<OneGetRecords>> response = result.getEntity();
            if (!EmptyUtil.isEmpty(response) && !EmptyUtil.isEmpty(response.result)) {
                List<OneGetRecords> list = response.result.list;
                updateRecordsUI(list);
            }
        } else if (mCurrentPage > 1) {
            mCurrentPage -= 1;
        }
        mRefreshLayout.setRefreshing(false);
    }

    private void updateRecordsUI(List<OneGetRecords> list) {
        // Only page 1 clears the old rows and sets the list title by whether this period has
        // records; later pages just append.
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
            if (list.size() == 0) {
                mRecordListTitle_tv.setText(getString(R.string.current_issue_no_records));
            } else {
                mRecordListTitle_tv.setText(getString(R.string.current_issue_records));
            }
        }
        //合并数据, 也能完成刷新
        mListViewAdapter.addAll(list);
        // A full page of 20 rows keeps paging on; a page of, say, 7 rows means no next page, so
        // load-more stops.
        if (list.size() < PAGE_SIZE) {
            mSwipeAdapter.setHasMore(false);
        } else {
            mSwipeAdapter.setHasMore(true);
        }
    }

    /**
     * Item layout id 0 is passed to the base class because getView inflates its own row layout.
     */
    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {

        public OneGetRecordsAdapter() {
            super(OneGetDetailsActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row position is handed to the swipe adapter before the row itself is bound.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);

            OneGetRecords item = getItem(position);
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(OneGetDetailsActivity.this).inflate(R.layout.one_get_records_item, null);
                holder = ViewHolder.getViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateViewHolder(holder, item);
            return convertView;
        }
    }

    private void updateViewHolder(ViewHolder holder, OneGetRecords item) {
        // The default logo is set first so a recycled row shows it, not an old avatar, until the
        // new image loads.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // Row avatars are decoded at half of 76dp, i.e. a 38dp square in pixels.
        int headViewWidthPx = DimenUtil.dp2px(76) / 2;
        ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, headViewWidthPx, headViewWidthPx, null, new HeadViewDisplayer(this), null);
        // With an empty mobile the phone text is cleared, so a recycled row never keeps the
        // previous row's number.
        if (!EmptyUtil.isEmpty(item.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(item.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as epoch milliseconds.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
        // The participation count is filled into the join_count format.
        holder.user_buy_num.setText(getString(R.string.join_count, item.num));
    }

    /**
     * Caches the four row views so getView looks them up once per inflated row.
     */
    private static class ViewHolder {
        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.user_buy_num = SupportActivity.findViewByID(view, R.id.user_buy_num);
            holder.user_buy_time = SupportActivity.findViewByID(view, R.id.user_buy_time);
            holder.user_head_iv = SupportActivity.findViewByID(view, R.id.user_head_iv);
            holder.user_tel_num = SupportActivity.findViewByID(view, R.id.user_tel_num);
            return holder;
        }
    }

    /**
     * Only onRefresh does anything; drag progress and cancellation are ignored.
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

    private void refresh() {
        // Resetting to page 1 makes the records callback clear the list before adding the new
        // rows; updateData also reloads the numbers box.
        mCurrentPage = 1;
        updateData();
    }

    /**
     * Holds the activity weakly, so a response that arrives after it is gone is dropped.
     */
    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>> {

        private final WeakObject<OneGetDetailsActivity> mActivityRef;

        public OneGetRecordsCallback(OneGetDetailsActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneGetRecordsCallback(result, exception, from);
            }
        }
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request and is rolled back if the request fails.
            mCurrentPage += 1;
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        }
    }

    /**
     * The info is read back with getSerializableExtra, so it has to travel as a Serializable
     * extra.
     */
    public static void open(Context context, OneGetEquityInfo info, boolean isAboutUser) {
        Intent intent = new Intent(context, OneGetDetailsActivity.class);
        intent.putExtra(ONE_GET_INFO, info);
        intent.putExtra(IS_ABOUT_USER, isAboutUser);
        context.startActivity(intent);
    }

    /**
     * Sets the decoded bitmap only when the activity is still reachable and decoding produced a
     * bitmap; otherwise the view keeps whatever image it already had.
     */
    public static class HeadViewDisplayer extends Displayer<ImageView> {
        private WeakReference<SupportActivity> mActivityRef;

        /**
         * Holds the activity weakly so a pending image load does not keep it alive.
         */
        public HeadViewDisplayer(SupportActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(4);
        }

        private SupportActivity getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception exception, From from) {
            SupportActivity activity = getUserInfoActivity();
            if (activity != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private static class PrizeCodeUIcallback extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {
        private final WeakObject<OneGetDetailsActivity> mActivityRef;
        /**
         * 0 selects the user box and 1 the winner box in updateUI.
         */
        private final int mType;

        public PrizeCodeUIcallback(OneGetDetailsActivity activity, int type) {
            mActivityRef = WeakObject.create(activity);
            mType = type;
        }

        private OneGetDetailsActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (getActivity() != null) {
                getActivity().onDataCallback(result, exception, from, mType);
            }
        }
    }

    /**
     * A failed or empty numbers response leaves the box and its stored info unchanged, so its
     * click stays inert.
     */
    private void onDataCallback(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from, int type) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                updateUI(entity.result, type);
            }
        }
    }

    /**
     * Any type above zero updates the winner box; otherwise the user box is updated, with a
     * no-records title when userNum is zero or less.
     */
    private void updateUI(OneGetEquityInfo info, int type) {
        if (type > 0) {
            mCurrentPrizeInfo = info;
            mPrizerMore.setData(info.luckNumStr);
            mPrizerMore.setTitle(getString(R.string.prize_join_count, info.prizeNum));
        } else {
            mCurrentUserInfo = info;
            mUserMore.setData(info.luckNumStr);
            if (info.userNum > 0) {
                mUserMore.setTitle(getString(R.string.you_join_count, info.userNum));
            } else {
                mUserMore.setTitle(getString(R.string.you_have_not_records));
            }
        }
    }
}
