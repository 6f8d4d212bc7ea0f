/*
 * Shows a paged list of recently drawn periods from OneMoneyRentHouseBuyApi, with pull-to-refresh
 * and load-more. loadData requests the page in mCurrentPage, and the weakly held
 * OnLoadDataCallback hands the reply to onLoadDataCallback. That method replaces or extends
 * showList, recomputes the row counts in initCount and refreshes RecentPublishAdapter. The adapter
 * lays out an optional block of in-progress rows, then a header row, then past rows, bound by
 * updateIngHolder and updateHolder. In-progress rows run one countdown per period id, kept in
 * mTaskList; a page-1 load cancels them all, and a finished countdown reloads page 1.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyRentHouseBuyApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneGetRecentPublishActivity extends SupportActivity {
    /**
     * One-based page number, sent to the API as the start value; refresh and retry reset it to 1,
     * and load-more increments it before the request.
     */
    private int mCurrentPage = 1;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private RecentPublishAdapter mRecentPublishAdapter;
    private LoadingLayout mLoading;
    private List<OneGetEquityInfo> showList;
    private boolean mHasMore;
    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Row counts the adapter builds its layout from, set in initCount: in-progress rows first,
     * then a header, then past rows.
     */
    private int mIngCount, mPastCount;
    private static final int PAGE_SIZE = 20;
    private static final int TOTAL_COUNT = 5000;
    /**
     * Running countdowns keyed by period id, so a recycled row reuses its timer instead of
     * starting a second one; created on the first page-1 load, before any row is bound.
     */
    private Map<Integer, CountDownTask> mTaskList;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_recent_publish);
        initTitle();
        initListView();
        loadData();
    }

    private void loadData() {
        // The full-screen loading state is shown only when nothing is listed yet; later loads rely
        // on the refresh or load-more indicators.
        if (mRecentPublishAdapter.isEmpty()) {
            mLoading.setLoadingStatus(LoadingLayout.Status.loading);
        }
        // A page-1 load will replace the whole list, so timers for the old rows are cancelled
        // first.
        if (mCurrentPage == 1) {
            clearCountDownTask();
        }
        OneMoneyRentHouseBuyApi api = new OneMoneyRentHouseBuyApi(this, 3111);
        api.setIsRecentOpen(1);
        api.setStart(String.valueOf(mCurrentPage));
        api.setRows(String.valueOf(PAGE_SIZE));
        api.execute(new OnLoadDataCallback(this));
    }

    /**
     * Cancels every countdown and empties the map, or creates the map when it doesn't exist yet,
     * so updateIngHolder can always read it after the first load.
     */
    private void clearCountDownTask() {
        if (mTaskList != null) {
            for (CountDownTask value : mTaskList.values()) {
                value.cancel();
            }
            mTaskList.clear();
        } else {
            mTaskList = new HashMap<Integer, CountDownTask>();
        }
    }

    /**
     * Holds the activity only through a WeakObject, so a reply that arrives after the activity is
     * gone is dropped instead of touching its views.
     */
    private static class OnLoadDataCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetEquityInfo>> {
        private final WeakObject<OneGetRecentPublishActivity> mActivityRef;

        public OnLoadDataCallback(OneGetRecentPublishActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private OneGetRecentPublishActivity getActivity() {
            return mActivityRef != null ? mActivityRef.get() : null;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetEquityInfo>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OneGetRecentPublishActivity activity = getActivity();
            if (activity != null) {
                activity.onLoadDataCallback(result, exception, from);
            }
        }
    }

    /**
     * Stops both progress indicators before looking at the result, so they stop on success and on
     * failure alike.
     */
    private void onLoadDataCallback(ApiResponse<Page<OneGetEquityInfo>> result, Exception exception,
            SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<Page<OneGetEquityInfo>> entity = result.getEntity();
            if (entity != null) {
                if (!EmptyUtil.isEmpty(entity.result)) {
                    Page<OneGetEquityInfo> data = entity.result;
                    if (!EmptyUtil.isEmpty(data.list)) {
                        // Page 1 replaces the list and later pages append to it, e.g. page 2 with
                        // 20 rows grows 20 listed items to 40.
                        if (mCurrentPage == 1) {
                            showList.clear();
                        }
                        showList.addAll(data.list);
                        initCount();
                        mRecentPublishAdapter.notifyDataSetChanged();
                        // A short page marks the end: 20 rows means another page may follow, 13
                        // rows means none.
                        if (data.list.size() < PAGE_SIZE) {
                            mHasMore = false;
                        } else {
                            mHasMore = true;
                        }
                    } else {
                        mHasMore = false;
                    }
                    mSwipeAdapter.setHasMore(mHasMore);
                }
            }
            // Success is set whenever the response is OK, even when the entity or its result is
            // null.
            mLoading.setLoadingStatus(LoadingLayout.Status.loading_success);
        } else {
            // Load-more increments the page before the request, so a failure rolls it back; if
            // page 3 fails, the page returns to 2 and the next load-more asks for 3 again.
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            // A failure view is shown only when there is nothing to show; already listed rows stay
            // visible.
            if (mRecentPublishAdapter.isEmpty()) {
                mLoading.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    private void initListView() {
        showList = new ArrayList<OneGetEquityInfo>();
        mLoading = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoading.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // A retry always starts again from page 1.
                mCurrentPage = 1;
                loadData();
            }
        });

        mListView = (ListView) findViewByID(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mRecentPublishAdapter = new RecentPublishAdapter(this);
        // The SwipeAdapter wraps the list adapter and carries the load-more listener and its
        // has-more and loading flags, while the ListView itself is given the inner adapter.
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mRecentPublishAdapter);
        mListView.setAdapter(mRecentPublishAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        supportBar.getTitle().setText(getString(R.string.recent_publish));
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, OneGetRecentPublishActivity.class));
    }

    private class RecentPublishAdapter extends BaseAdapter {

        /**
         * Must match the three values getItemViewType returns: 0 in-progress, 1 header, 2 past.
         */
        private static final int VIEW_COUNT = 3;
        private Context mContext;

        public RecentPublishAdapter(Context context) {
            mContext = context;
        }

        /**
         * With both kinds present, the total is in-progress rows plus past rows plus one header;
         * e.g. 0 in-progress and 25 past give 26 rows, and no past rows means no header.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mIngCount > 0) {
                count += mIngCount;
            }
            if (mPastCount > 0) {
                count += mPastCount + 1;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Passes each drawn position to the wrapping SwipeAdapter before the row itself is
            // built.
            mSwipeAdapter.getViewSwipe(position, convertView, viewGroup);
            int itemViewType = getItemViewType(position);
            View item;
            switch (itemViewType) {
                case 0:
                    item = getIngItem(convertView, position);
                    break;
                case 1:
                    item = getPastHead();
                    break;
                case 2:
                default:
                    item = getPastItem(convertView, position);
                    break;
            }
            return item;
        }

        /**
         * Past rows sit one below their list index because the header takes a slot; with mIngCount
         * at 0, position 1 shows showList item 0.
         */
        private View getPastItem(View convertView, int position) {
            final OneGetEquityInfo equityInfo = showList.get(position - 1);
            ViewHolder holder;
            // The holder is stored under the jiang_number tag key, so a recycled view of another
            // type has no such tag and a new row is inflated instead.
            if (convertView != null && convertView.getTag(R.id.jiang_number) != null) {
                holder = (ViewHolder) convertView.getTag(R.id.jiang_number);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_recent_publish_item_new, null);
                holder = ViewHolder.getViewHolder(convertView);
                convertView.setTag(R.id.jiang_number, holder);
            }
            updateHolder(holder, equityInfo);
            return convertView;
        }

        /**
         * The header is inflated fresh on every call; it holds no data to bind.
         */
        private View getPastHead() {
            return LayoutInflater.from(mContext).inflate(R.layout.past_record_head, null);
        }

        private View getIngItem(View convertView, int position) {
            final OneGetEquityInfo equityInfo = showList.get(position);
            IngViewHolder holder;
            // In-progress holders use the end_time tag key, which keeps them apart from past-row
            // holders when views are recycled.
            if (convertView != null && convertView.getTag(R.id.end_time) != null) {
                holder = (IngViewHolder) convertView.getTag(R.id.end_time);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.recent_publish_head_item, null);
                holder = IngViewHolder.getViewHolder(convertView);
                convertView.setTag(R.id.end_time, holder);
            }
            updateIngHolder(holder, equityInfo);
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_COUNT;
        }

        /**
         * With no in-progress rows the header is at position 0; otherwise it sits right after
         * them, e.g. 3 in-progress rows put it at position 3 and past rows from 4.
         */
        @Override
        public int getItemViewType(int position) {
            int result;
            if (mIngCount > 0) {
                if (position < mIngCount) {
                    result = 0;
                } else if (position == mIngCount) {
                    result = 1;
                } else {
                    result = 2;
                }
            } else {
                if (position == 0) {
                    result = 1;
                } else {
                    result = 2;
                }
            }

            return result;
        }
    }

    private void updateIngHolder(IngViewHolder holder, final OneGetEquityInfo equityInfo) {
        // prizeTime is read as epoch milliseconds and shown as hours and minutes only.
        Date date = new Date(equityInfo.prizeTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        holder.end_time.setText(sdf.format(date));
        // A timer that already exists for this period is pointed at the newly bound holder, so
        // scrolling does not restart the countdown from the original remaining time.
        CountDownTask task = mTaskList.get(equityInfo.periodId);
        if (task == null) {
            CountDownTask countDownTask = new CountDownTask(holder, equityInfo.remainTime);
            countDownTask.start();
            mTaskList.put(equityInfo.periodId, countDownTask);
        } else {
            task.updateHolder(holder);
        }
        holder.title.setText(getString(R.string.recent_publish_item_title,
                OneMoneyUtil.getOneMoneyNumString(equityInfo.periodId)));
        // Progress is sailNum out of the fixed TOTAL_COUNT, not a total taken from the response.
        holder.probar.setMax(TOTAL_COUNT);
        holder.probar.setProgress(equityInfo.sailNum);
        SpannableString totalStr = new SpannableString(
                getString(R.string.total_man, TOTAL_COUNT));
        // Colours the formatted total string except its first two and last two characters.
        totalStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f9a300)), 2,
                totalStr.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.totals.setText(totalStr);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetActivityInfoActivity.open(getContext(), 2, equityInfo);
            }
        });
    }

    private void updateHolder(ViewHolder holder, final OneGetEquityInfo equityInfo) {
        holder.title_tv.setText(getString(R.string.num_id_str,
                OneMoneyUtil.getOneMoneyNumString(equityInfo.periodId)));
        // The winner shows as prizeName when no mobile is present, and otherwise as the mobile
        // passed through getPatternName.
        holder.prizer_tv.setText(getString(R.string.prizer,
                EmptyUtil.isEmpty(equityInfo.mobile) ? equityInfo.prizeName
                        : OneMoneyUtil.getPatternName(equityInfo.mobile)));
        holder.end_time_tv.setText(getString(R.string.open_time,
                DateUtil.fullFormat(new Date(equityInfo.prizeTime))));
        holder.lucky_num_tv
                .setText(getString(R.string.lucky_num_str, String.valueOf(equityInfo.luckNum)));
        holder.content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneGetDetailsActivity.open(getContext(), equityInfo, false);
            }
        });
    }

    private static class ViewHolder {
        public ImageView logo_iv;
        public TextView title_tv;
        public LinearLayout content_ll;
        public TextView prizer_tv;
        public TextView end_time_tv;
        public TextView lucky_num_tv;

        /**
         * Looks up every child view once per inflated row and makes the right arrow visible.
         */
        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.logo_iv = (ImageView) findViewByID(view, R.id.iv_pic);
            holder.title_tv = (TextView) findViewByID(view, R.id.title);
            holder.content_ll = (LinearLayout) findViewByID(view, R.id.contentLayout);
            holder.prizer_tv = (TextView) findViewByID(view, R.id.jiang_number);
            holder.end_time_tv = (TextView) findViewByID(view, R.id.jiang_time);
            holder.lucky_num_tv = (TextView) findViewByID(view, R.id.jiang_luk_num);
            view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
            return holder;
        }

    }

    private static class IngViewHolder {
        public TextView end_time;
        public TextView hour_remain;
        public TextView minute_remain;
        public TextView second_remain;
        public TextView title;
        public TextView totals;
        public ProgressBar probar;
        public ImageView right_arrow;
        public RelativeLayout contentLayout;

        /**
         * Same pattern for in-progress rows: finds the countdown, title, progress and total views
         * once and makes the right arrow visible.
         */
        public static IngViewHolder getViewHolder(View view) {

            IngViewHolder holder = new IngViewHolder();
            holder.end_time = (TextView) findViewByID(view, R.id.end_time);
            holder.hour_remain = (TextView) findViewByID(view, R.id.hour_remain);
            holder.minute_remain = (TextView) findViewByID(view, R.id.minute_remain);
            holder.second_remain = (TextView) findViewByID(view, R.id.second_remain);
            holder.contentLayout = (RelativeLayout) findViewByID(view, R.id.contentLayout);
            holder.title = (TextView) findViewByID(view, R.id.title);
            holder.probar = (ProgressBar) findViewByID(view, R.id.probar);
            holder.totals = (TextView) findViewByID(view, R.id.totals);
            findViewByID(view, R.id.right_arrow).setVisibility(View.VISIBLE);
            return holder;
        }
    }

    /**
     * Counts all listed items as past rows and sets the in-progress count to 0; with an empty list
     * both counts keep their previous values.
     */
    private void initCount() {
        if (!EmptyUtil.isEmpty(showList)) {
            mIngCount = 0;
            mPastCount = 0;
            mPastCount = showList.size();
        }
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            mCurrentPage = 1;
            loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            // do nothing
        }

        @Override
        public void onDragCancelled() {
            // do nothing
        }
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            // Incremented before the request; onLoadDataCallback undoes this if the request fails.
            mCurrentPage++;
            loadData();
        }
    }

    private class CountDownTask extends CountDownTimer {
        private IngViewHolder holder;

        /**
         * The remaining time is given in seconds and turned into milliseconds, ticking once a
         * second; e.g. 90 gives a 90000 ms countdown.
         */
        public CountDownTask(IngViewHolder holder, int mRemainTime) {
            super(mRemainTime * 1000, 1000);
            this.holder = holder;
        }

        /**
         * Retargets the timer to the row now showing its period, so ticks update the visible
         * views.
         */
        private void updateHolder(IngViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into whole minutes and leftover seconds; e.g. 125000 ms
            // gives minute 2 and second 5.
            int millisCast = (int) millisUntilFinished;
            int minute = millisCast / 60000;
            int second = (millisCast % 60000) / 1000;
            holder.minute_remain.setText(String.valueOf(minute));
            holder.second_remain.setText(String.valueOf(second));
        }

        @Override
        public void onFinish() {
            holder.second_remain.setText("0");
            // When a countdown ends the list is reloaded from page 1, which also cancels and
            // clears every other running countdown through clearCountDownTask.
            mCurrentPage = 1;
            loadData();
        }
    }
}
