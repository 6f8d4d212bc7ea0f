/*
 * Shows the rules of a draw and, for a finished period, its participation records and the
 * calculation that picks the lucky number. The time sum, lucky number and required total come from
 * intent extras set by open(), so no rule request is made and only the records are fetched. For a
 * finished period onCreateSupport starts the records request and fills the header and footer from
 * the extras; the records reply rewrites the sum lines with the real record count. An unfinished
 * period gets a static header and makes no request.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyRecordsApi;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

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

public class OneMoneyHouseRegularActivity extends SupportActivity {

    private static final String PERIOD_ID = "periodId";
    private static final String IS_FINISH = "is_finish";
    private static final String TOTALTIMES = "prizeTotalTimes";
    private static final String LUCKNUM = "luckNum";
    private static final String TOTAL_NUM = "total_num";

    private int periodId;
    private boolean isFinish;

    private LoadingLayout mLoading_layout;
    private ListView mListView;
    private TextView mHeadLuckyNum;
    private TextView mHeadTimeSum;
    private TextView mHeadTotalNum;
    private TextView mBottomTimeSum;
    private TextView mBottomRemainder;
    private TextView mBottomResult;
    private Button mBottomButton;

    private static final int PAGE_SIZE = 50;
    private int mCurrentPage = 1;

    private OneGetRecordsAdapter mListViewAdapter;

    //奖品所需总人次
    private int mTotal_Num = 0;

    private long mTotalTimes = 0;
    /**
     * Replaced in getIntentData by the extra, which yields null if the extra is missing.
     */
    private String mLuckNumber = "";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_regular);

        getIntentData();
        // 初始化标题
        initTitle();
        // 初始化ListView
        initListView();

        // Only a finished period loads records and fills the rules; the footer views exist only in
        // that case, so updateRulesUI must stay inside this branch.
        if (isFinish) {
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
            updateRulesUI();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        periodId = intent.getIntExtra(PERIOD_ID, 0);
        isFinish = intent.getBooleanExtra(IS_FINISH, false);
        mTotalTimes = intent.getLongExtra(TOTALTIMES, 0);
        mLuckNumber = intent.getStringExtra(LUCKNUM);
        mTotal_Num = intent.getIntExtra(TOTAL_NUM, -1);
    }

    private void updateRulesUI() {
        long time_sum = mTotalTimes;
        String lucky_num = mLuckNumber;

        mHeadLuckyNum.setText(getString(R.string.current_lucky_num, lucky_num));
        mHeadTimeSum.setText(getString(R.string.time_sum, String.valueOf(time_sum)));
        mHeadTotalNum.setText(getString(R.string.total_count, String.valueOf(mTotal_Num)));

        // The 50 is fixed text; updateRecordsUI rewrites this line and mHeadTimeSum with the
        // actual number of records received.
        mBottomTimeSum.setText("求和：" + time_sum + "（上面50条参与记录的时间取值相加）");
        // Example: a sum of 123456789 with 1000 required entries gives 123456789 % 1000 = 789 as
        // the remainder; launched through open, mTotal_Num is at least 1, so the modulo is never
        // by zero.
        mBottomRemainder.setText("求余：" + mTotalTimes + "/" + mTotal_Num + "（奖品所需人次）=" + String.valueOf(time_sum % mTotal_Num) + "（余数）");
        mBottomResult.setText(getString(R.string.third_to_result, String.valueOf(time_sum % mTotal_Num), lucky_num));

        mBottomButton.setText(getString(R.string.lucky_num_str, lucky_num));

    }

    private void initListView() {
        mLoading_layout = findViewByID(R.id.loading_layout);
        mListView = findViewByID(R.id.list);

        View head_view = LayoutInflater.from(this).inflate(R.layout.one_money_house_regular_head, null);
        findViewByHead(head_view);
        // The footer, and so every mBottom field, exists only for a finished period.
        if (isFinish) {
            View foot_view = LayoutInflater.from(this).inflate(R.layout.one_money_regular_foot, null);
            findViewByFoot(foot_view);
            mListView.addFooterView(foot_view);
        } else {
            // For an unfinished period the static header replaces the inflated one; the head
            // fields stay bound to the discarded view but are only written on the finished path.
            head_view = LayoutInflater.from(this).inflate(R.layout.one_money_house_regular_static_head, null);
        }

        mListView.addHeaderView(head_view);

        mListViewAdapter = new OneGetRecordsAdapter();
        mListView.setAdapter(mListViewAdapter);
        // A divider height of 0 removes the lines between rows.
        mListView.setDividerHeight(0);
    }

    private void findViewByFoot(View foot_view) {
        mBottomTimeSum = findViewByID(foot_view, R.id.time_sum_bottom_tv);
        mBottomRemainder = findViewByID(foot_view, R.id.for_remainder_tv);
        mBottomResult = findViewByID(foot_view, R.id.get_result_tv);
        mBottomButton = findViewByID(foot_view, R.id.bottom_lucky_num_tv);
    }

    private void findViewByHead(View head_view) {
        mHeadLuckyNum = findViewByID(head_view, R.id.current_lucky_num_tv);
        mHeadTimeSum = findViewByID(head_view, R.id.time_sum_tv);
        mHeadTotalNum = findViewByID(head_view, R.id.total_count_tv);
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        if (isFinish) {
            supportBar.getTitle().setText(getString(R.string.calculate_details));
        } else {
            supportBar.getTitle().setText("活动规则");
        }

        View rightImage = supportBar.getView().findViewById(R.id.supportBarImage);
        rightImage.setVisibility(View.GONE);
    }

    public static void open(Context context, int periodId, boolean is_finish, long totalTarget, String target, int total_num) {
        Intent intent = new Intent(context, OneMoneyHouseRegularActivity.class);
        intent.putExtra(IS_FINISH, is_finish);
        intent.putExtra(PERIOD_ID, periodId);
        intent.putExtra(TOTALTIMES, totalTarget);
        intent.putExtra(LUCKNUM, target);
        // Values below 1 become 1, so the remainder step never divides by zero; for example 0
        // becomes 1.
        intent.putExtra(TOTAL_NUM, total_num < 1 ? 1 : total_num);
        context.startActivity(intent);
    }

    private void loadOneGetRecords(int page, int page_size) {
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        // The second constructor argument is passed as given; only the period id is set on the
        // request, and the reply is a plain list rather than a page.
        OneMoneyRecordsApi api = new OneMoneyRecordsApi(this, 3170);

        api.setPeriodId(periodId);

        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * Sets loading_success whatever the outcome; the list reaches updateRecordsUI only when the
     * reply is ok and both entity and list pass the EmptyUtil check.
     */
    private void onOneGetRecordsCallback(ApiResponse<List<OneGetRecords>> response, Exception exception, SocketApiResponse.SARespFrom from) {
        if (response != null && response.isOk()) {
            ApiResponse.Entity<List<OneGetRecords>> entity = response.getEntity();
            if (!EmptyUtil.isEmpty(entity) && !EmptyUtil.isEmpty(entity.result)) {
                List<OneGetRecords> result = entity.result;
                updateRecordsUI(result);
            }
        }

        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    private void updateRecordsUI(List<OneGetRecords> result) {
        // On page 1 existing rows are cleared so a reload replaces them instead of appending.
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
        }
        mListViewAdapter.addAll(result);

        // A reply of 37 records makes both lines report 37 instead of the fixed 50; mBottomTimeSum
        // is non-null here because records are requested only for a finished period, which also
        // built the footer.
        mBottomTimeSum.setText("求和：" + mTotalTimes + "（上面" + result.size() + "条参与记录的时间取值相加）");

        mHeadTimeSum.setText(mTotalTimes + "\n" + result.size() + "个时间求和");
    }

    /**
     * Static with a weak reference so a pending request does not hold the activity; the reply is
     * forwarded only while it is still reachable.
     */
    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<List<OneGetRecords>> {
        private final WeakObject<OneMoneyHouseRegularActivity> mActivityRef;

        public OneGetRecordsCallback(OneMoneyHouseRegularActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<OneGetRecords>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneGetRecordsCallback(response, exception, from);
            }
        }
    }

    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {
        public OneGetRecordsAdapter() {
            super(OneMoneyHouseRegularActivity.this, 0);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OneGetRecords entity = getItem(i);
            ViewHolder viewHolder;
            // Inflates and looks up views only for a new row; a recycled row reuses the holder
            // kept in its tag.
            if (view == null) {
                view = LayoutInflater.from(OneMoneyHouseRegularActivity.this).inflate(R.layout.one_get_records_item, null);
                viewHolder = ViewHolder.getViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            updateViewHolder(viewHolder, entity);
            return view;
        }
    }

    private void updateViewHolder(ViewHolder holder, OneGetRecords entity) {
        // Resets to the placeholder before loading so a reused row never shows the previous user's
        // avatar.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // At a density of 3, 76dp is 228 px, halved to 114 px for both target dimensions.
        int size = DimenUtil.dp2px(76) / 2;
        ImageLoader.display(entity.logoUrl, holder.user_head_iv, -1, -1, size, size, null, new HeadViewDisplayer(this), null);

        if (!EmptyUtil.isEmpty(entity.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(entity.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as epoch milliseconds.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(entity.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, entity.num));
    }

    private static class ViewHolder {
        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.user_buy_num = (TextView) SupportActivity.findViewByID(view, R.id.user_buy_num);
            viewHolder.user_buy_time = (TextView) SupportActivity.findViewByID(view, R.id.user_buy_time);
            viewHolder.user_head_iv = (ImageView) SupportActivity.findViewByID(view, R.id.user_head_iv);
            viewHolder.user_tel_num = (TextView) SupportActivity.findViewByID(view, R.id.user_tel_num);
            return viewHolder;
        }
    }

    private static class HeadViewDisplayer extends Displayer<ImageView> {
        /**
         * Weak so a slow image load does not keep the activity alive.
         */
        private WeakReference<OneMoneyHouseRegularActivity> mActivityRef;

        public HeadViewDisplayer(OneMoneyHouseRegularActivity activity) {
            mActivityRef = new WeakReference<OneMoneyHouseRegularActivity>(activity);
            setFlagShow(4);
        }

        private OneMoneyHouseRegularActivity getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView data, Bitmap bitmap, Exception e, From from) {
            OneMoneyHouseRegularActivity activity = getUserInfoActivity();
            if (activity != null) {
                if (bitmap != null) {
                    data.setImageBitmap(bitmap);
                }
            }
        }
    }
}
