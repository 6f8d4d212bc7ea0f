/*
 * Shows the participation records of one period in a list, with a header that explains the draw
 * and, for a finished period, a footer that walks through the calculation. open() packs the period
 * id and finished flag into the intent. onCreateSupport reads them before building the title and
 * list, since both branch on the flag, and then requests page one of the records. For a finished
 * period it also requests the rule data, whose millisecond sum is reduced modulo TOTAL_NUM to fill
 * the header and footer. Network replies come back through static callbacks that hold the activity
 * weakly and forward to the private handlers.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetCalculateRuleApi;
import com.quavozo.app.api.impl.OneGetRecordsApi;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.OneGetRuleData;
import com.quavozo.app.api.impl.entity.Page;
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

public class OneGetRegularActivity extends SupportActivity {

    private static final String PERIOD_ID = "periodId";
    private static final String IS_FINISH = "is_finish";
    /**
     * Divisor for the remainder step and also the figure shown as the total count; 1 * 5000 is
     * 5000.
     */
    private static final int TOTAL_NUM = 1 * 5000;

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
    private LinearLayout mHead_ll;
    private ImageView mHead_iv;

    private static final int PAGE_SIZE = 50;
    /**
     * Page number sent with the records request; updateRecordsUI clears the adapter only while it
     * is 1.
     */
    private int mCurrentPage = 1;

    private OneGetRecordsAdapter mListViewAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_regular);

        // Must run first: initTitle, initListView and the branch below all read isFinish, which
        // stays false until the intent is read.
        getIntentData();

        // 初始化标题
        initTitle();
        // 初始化ListView
        initListView();

        // Needs initListView to have run, because this sets mLoading_layout's status and the reply
        // fills mListViewAdapter.
        loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        // The footer views exist only for a finished period, so loadRules, whose reply ends in
        // updateRulesUI writing to them, is started only on this branch; otherwise only the rule
        // image is shown and no rule request is made.
        if (isFinish) {
            mHead_ll.setVisibility(View.VISIBLE);
            mHead_iv.setVisibility(View.GONE);

            loadRules();
        } else {
            mHead_iv.setVisibility(View.VISIBLE);
            mHead_ll.setVisibility(View.GONE);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra yields period 0 and an unfinished screen.
        periodId = intent.getIntExtra(PERIOD_ID, 0);
        isFinish = intent.getBooleanExtra(IS_FINISH, false);
    }

    private void loadRules() {
        GetCalculateRuleApi api = new GetCalculateRuleApi(this);
        api.setPeriodId(String.valueOf(periodId));
        // The callback holds the activity weakly, so a reply that arrives after the activity is
        // gone is dropped.
        api.execute(new RulesDataCallback(this));
    }

    /**
     * Updates the UI only when the reply is ok and carries a non-null entity and result;
     * otherwise, including when an exception is passed, the header and footer keep their layout
     * text.
     */
    private void onRulesCallback(ApiResponse<OneGetRuleData> response, Exception exception, SocketApiResponse.SARespFrom from) {
        if (response != null && response.isOk()) {
            ApiResponse.Entity<OneGetRuleData> entity = response.getEntity();
            if (entity != null && entity.result != null) {
                OneGetRuleData data = entity.result;
                updateRulesUI(data);
            }
        }
    }

    private void updateRulesUI(OneGetRuleData result) {
        long time_sum = result.millisecond;
        String lucky_num = result.luckNum;

        long former = time_sum;
        long latter = TOTAL_NUM;
        // For example a sum of 123456789 gives 123456789 % 5000 = 1789, the value shown as the
        // remainder and passed as the result's first argument next to the lucky number.
        long remainder = former % latter;

        mHeadLuckyNum.setText(getString(R.string.current_lucky_num, lucky_num));
        mHeadTimeSum.setText(getString(R.string.time_sum, String.valueOf(time_sum)));
        mHeadTotalNum.setText(getString(R.string.total_count, String.valueOf(TOTAL_NUM)));

        mBottomTimeSum.setText(getString(R.string.first_to_sum, String.valueOf(time_sum)));
        // The first format argument is the dividend followed by a percent sign, so the string
        // shows the operation itself; the second is the remainder.
        mBottomRemainder.setText(getString(R.string.second_to_remainder, former + "%", String.valueOf(remainder)));
        mBottomResult.setText(getString(R.string.third_to_result, String.valueOf(remainder), lucky_num));

        mBottomButton.setText(getString(R.string.lucky_num_str, lucky_num));

    }

    private void initListView() {
        mLoading_layout = findViewByID(R.id.loading_layout);
        mListView = findViewByID(R.id.list);

        // Header and footer are inflated without a parent and added to the list before setAdapter,
        // the order ListView requires on older platform versions.
        View head_view = LayoutInflater.from(this).inflate(R.layout.one_money_regular_head, null);
        findViewByHead(head_view);
        // The footer, and so every mBottom field, exists only for a finished period; those fields
        // stay null otherwise.
        if (isFinish) {
            View foot_view = LayoutInflater.from(this).inflate(R.layout.one_money_regular_foot, null);
            findViewByFoot(foot_view);
            mListView.addFooterView(foot_view);
        }

        mListView.addHeaderView(head_view);
        // The adapter starts empty; rows arrive through updateRecordsUI.
        mListViewAdapter = new OneGetRecordsAdapter();
        mListView.setAdapter(mListViewAdapter);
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
        // rule_ll and rule_iv are toggled in onCreateSupport so that exactly one of them shows.
        mHead_ll = findViewByID(head_view, R.id.rule_ll);
        mHead_iv = findViewByID(head_view, R.id.rule_iv);
    }

    private void initTitle() {
        SupportBar supportBar = new SupportBar(this);
        if (isFinish) {
            supportBar.getTitle().setText(getString(R.string.calculate_details));
        } else {
            supportBar.getTitle().setText(getString(R.string.calculate_regular));
        }

        // The bar's right image is hidden on this screen in both modes.
        View rightImage = supportBar.getView().findViewById(R.id.supportBarImage);
        rightImage.setVisibility(View.GONE);
    }

    /**
     * Starts the screen; the extra keys match those read in getIntentData, so both must change
     * together.
     */
    public static void open(Context context, int periodId, boolean is_finish) {
        Intent intent = new Intent(context, OneGetRegularActivity.class);
        intent.putExtra(IS_FINISH, is_finish);
        intent.putExtra(PERIOD_ID, periodId);
        context.startActivity(intent);
    }

    private void loadOneGetRecords(int page, int page_size) {
        // Shows the loading state; onOneGetRecordsCallback switches it to loading_success.
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        OneGetRecordsApi api = new OneGetRecordsApi(this);

        api.setPageNum(page);
        api.setPageSize(page_size);
        api.setPeriodId(periodId);

        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * Sets loading_success on every reply, including failures and empty pages, so the loading
     * state never stays up; only an ok reply with a non-empty entity and page reaches the adapter.
     */
    private void onOneGetRecordsCallback(ApiResponse<Page<OneGetRecords>> response, Exception exception, SocketApiResponse.SARespFrom from) {
        if (response != null && response.isOk()) {
            ApiResponse.Entity<Page<OneGetRecords>> entity = response.getEntity();
            if (!EmptyUtil.isEmpty(entity) && !EmptyUtil.isEmpty(entity.result)) {
                List<OneGetRecords> result = entity.result.list;
                updateRecordsUI(result);
            }
        }

        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    private void updateRecordsUI(List<OneGetRecords> result) {
        // On page 1 old rows are cleared so a reload replaces the list rather than appending; any
        // later page adds to the end.
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
        }
        mListViewAdapter.addAll(result);
    }

    /**
     * Static with a weak reference so a pending request does not keep the activity alive; the
     * reply is forwarded only while the activity is still reachable.
     */
    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>> {
        private final WeakObject<OneGetRegularActivity> mActivityRef;

        public OneGetRecordsCallback(OneGetRegularActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneGetRecordsCallback(response, exception, from);
            }
        }
    }

    /**
     * Same pattern as OneGetRecordsCallback, forwarding the rule reply to onRulesCallback.
     */
    private static class RulesDataCallback extends ApiRequestSocketUiCallback.UiCallback<OneGetRuleData> {
        private final WeakObject<OneGetRegularActivity> mActivityRef;

        public RulesDataCallback(OneGetRegularActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetRuleData> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onRulesCallback(response, exception, from);
            }
        }
    }

    /**
     * getView inflates its own row layout rather than relying on a resource passed to the super
     * constructor.
     */
    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {
        public OneGetRecordsAdapter() {
            super(OneGetRegularActivity.this, 0);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OneGetRecords entity = getItem(i);
            ViewHolder viewHolder;
            // A fresh row is inflated and its views looked up once into a ViewHolder stored as the
            // tag; a recycled row reuses that holder.
            if (view == null) {
                view = LayoutInflater.from(OneGetRegularActivity.this).inflate(R.layout.one_get_records_item, null);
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
        // The placeholder is set before the load starts so a recycled row does not show the
        // previous user's avatar while the new image loads or if it fails.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // Half of 76dp in pixels: at a density of 2, 152 px / 2 = 76 px, used for both target
        // width and height.
        int size = DimenUtil.dp2px(76) / 2;
        // A new displayer per bind; it only applies a loaded bitmap, so on failure the placeholder
        // remains.
        ImageLoader.display(entity.logoUrl, holder.user_head_iv, -1, -1, size, size, null, new HeadViewDisplayer(this), null);

        // When mobile is empty, the text is cleared, so a recycled row never keeps its last number.
        if (!EmptyUtil.isEmpty(entity.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(entity.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        // The Date constructor takes buyTime as milliseconds since the epoch.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(entity.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, entity.num));
    }

    private static class ViewHolder {
        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;

        /**
         * Looks up the four row views once per inflated row so getView does not search again when
         * the row is reused.
         */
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
         * Weak so a pending image load does not keep the activity alive.
         */
        private WeakReference<OneGetRegularActivity> mActivityRef;

        public HeadViewDisplayer(OneGetRegularActivity activity) {
            mActivityRef = new WeakReference<OneGetRegularActivity>(activity);
            setFlagShow(4);
        }

        private OneGetRegularActivity getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView data, Bitmap bitmap, Exception e, From from) {
            OneGetRegularActivity activity = getUserInfoActivity();
            if (activity != null) {
                if (bitmap != null) {
                    data.setImageBitmap(bitmap);
                }
            }
        }
    }
}
