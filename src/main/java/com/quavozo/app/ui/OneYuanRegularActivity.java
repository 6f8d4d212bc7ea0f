/*
 * Explains how a finished period's lucky number was reached and lists the latest purchase records
 * behind it. open() packs the period data into Intent extras, and onCreateSupport reads them
 * before building the title and the list header. Only for a finished period does it request
 * records from OneMoneyRecordsApi. OneGetRecordsCallback holds the activity weakly and hands the
 * response to onOneGetRecordsCallback. That method fills the adapter and then has updateRulesUI
 * write the four calculation steps into the header, using the extras and the number of records
 * returned. For an unfinished period both header sections are hidden and nothing is loaded.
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

import com.quavozo.app.Host;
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

public class OneYuanRegularActivity extends SupportActivity {

    /**
     * The lottery phase (mCaiPiaoPrize) is appended to this address when the result link in the
     * header is tapped.
     */
    public static final String ONE_YUAN_CAIPIAO_URL = Host.getPHPAddress() + "lottery/draw/sorts/cqssc.php?phase=";

    /**
     * These extra keys are shared by open and getIntentData, so a key changed in one place must
     * change in the other.
     */
    private static final String PERIOD_ID = "periodId";
    private static final String IS_FINISH = "is_finish";
    private static final String TOTALTIMES = "prizeTotalTimes";
    private static final String LUCKNUM = "luckNum";
    private static final String TOTAL_NUM = "total_num";
    private static final String CAIPIAONUM = "caipiao_num";
    private static final String CAIPIAOPRIZE = "caipiao_prize";

    private static final int PAGE_SIZE = 50;

    private View mHeadView2;
    private TextView mHeadTotalNum;
    private TextView mHeadTimeSum;
    private TextView mHeadLuckyNum;
    private TextView mListTopLabel;
    private LoadingLayout mLoading_layout;
    private ListView mListView;
    private OneGetRecordsAdapter mListViewAdapter;
    private TextView mTv_result_01;
    private TextView mTv_result_02;
    private TextView mTv_result_03;
    private TextView mTv_result_04;
    private View mHeadView1;
    private Button mBottomButton;
    private TextView mCaipiaoNum;

    private int periodId;
    private boolean isFinish;
    /**
     * Divisor of the step-three remainder: open clamps it to at least 1, and a missing extra
     * yields -1, so it is never zero.
     */
    private int mTotal_Num = 0;
    private int mCurrentPage = 1;
    private long mTotalTimes = 0;
    private String mLuckNumber = "";
    private String mCaiPiaoNumber = "";
    private String mCaiPiaoPrize = "";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_regular);

        getIntentData();

        initTitle();
        initListView();

        // Unfinished periods skip the request entirely, so updateRulesUI never runs and the hidden
        // header keeps its layout defaults.
        if (isFinish) {
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        }
    }

    private void getIntentData() {
        periodId = getIntent().getIntExtra(PERIOD_ID, 0);
        isFinish = getIntent().getBooleanExtra(IS_FINISH, false);
        mTotalTimes = getIntent().getLongExtra(TOTALTIMES, 0);
        mLuckNumber = getIntent().getStringExtra(LUCKNUM);
        mTotal_Num = getIntent().getIntExtra(TOTAL_NUM, -1);
        mCaiPiaoPrize = getIntent().getStringExtra(CAIPIAOPRIZE);
        // Stored as the text of an int extra, so it is "0" when the extra is absent and always
        // parses in updateRulesUI.
        mCaiPiaoNumber = getIntent().getIntExtra(CAIPIAONUM, 0) + "";

    }

    /**
     * pageSize is the number of records actually returned, and it is shown in step one and in the
     * list label. The remainder is (lottery number + time sum) mod total: with a time sum of
     * 123456, a lottery number of 23456 and a total of 100, the result is 146912 and the remainder
     * is 12. Step four places this remainder next to the lucky number taken from the extras; the
     * lucky number shown is never computed here.
     */
    private void updateRulesUI(int pageSize) {
        long timesum = mTotalTimes;
        String curLuckNum = mLuckNumber;

        mHeadLuckyNum.setText(curLuckNum + "\n" + "本期幸运号码");
        mHeadTimeSum.setText(String.valueOf(timesum));
        mCaipiaoNum.setText(mCaiPiaoNumber);
        mHeadTotalNum.setText(String.valueOf(mTotal_Num));

        // 第一步：查询共计
        mTv_result_01.setText(getString(R.string.one_yuan_first_to_sum, "" + timesum, "" + pageSize));

        // 第二部：目标彩票求余
        mTv_result_02.setText(getString(R.string.one_yuan_second_to_remainder, mCaiPiaoPrize, "" + mCaiPiaoNumber));

        // 第三步：求和
        long result = Long.parseLong(mCaiPiaoNumber) + timesum;
        mTv_result_03.setText(getString(R.string.one_yuan_third_to_result, "" + timesum, mCaiPiaoNumber, String.valueOf(mTotal_Num), String.valueOf(result % mTotal_Num)));

        // 第四步：幸运号码
        mTv_result_04.setText(getString(R.string.one_yuan_four_to_result, String.valueOf(result % mTotal_Num), "" + curLuckNum));

        // 底部
        mBottomButton.setText(getString(R.string.lucky_num_str, curLuckNum));

        // 横线文字
        mListTopLabel.setText("本期最后" + pageSize + "条购买时间");
    }

    private void initListView() {
        mLoading_layout = findViewByID(R.id.loading_layout);
        mListView = findViewByID(R.id.list);
        //ListView头部
        View head_view = LayoutInflater.from(this).inflate(R.layout.one_yuan_regular_head, null);
        findViewByHead(head_view);

        // For an unfinished period both explanation sections are hidden, leaving only the list
        // label and the records area.
        if (!isFinish) {
            mHeadView1.setVisibility(View.GONE);
            mHeadView2.setVisibility(View.GONE);
        }

        mListTopLabel = findViewByID(head_view, R.id.listTopLabel);

        // The header is added before setAdapter, which older platform versions require.
        mListView.addHeaderView(head_view);
        mListViewAdapter = new OneGetRecordsAdapter();
        mListView.setAdapter(mListViewAdapter);
        mListView.setDividerHeight(0);
    }

    private void findViewByHead(View head_view) {
        mHeadLuckyNum = findViewByID(head_view, R.id.current_lucky_num_tv);
        mHeadTimeSum = findViewByID(head_view, R.id.time_sum_tv);
        mHeadTotalNum = findViewByID(head_view, R.id.total_count_tv);
        mCaipiaoNum = findViewByID(head_view, R.id.caipiao_num);
        mHeadView1 = findViewByID(head_view, R.id.headView1);
        mHeadView2 = findViewByID(head_view, R.id.headView2);
        mTv_result_01 = findViewByID(head_view, R.id.tv_result_01);
        mTv_result_02 = findViewByID(head_view, R.id.tv_result_02);
        mTv_result_03 = findViewByID(head_view, R.id.tv_result_03);
        mTv_result_04 = findViewByID(head_view, R.id.tv_result_04);
        mBottomButton = (Button) findViewByID(head_view, R.id.bottom_lucky_num_tv);
        // Opens the lottery result page for this period's phase in the in-app web view.
        findViewByID(head_view, R.id.for_kaijiang_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent welfareLuckIntent = new Intent(OneYuanRegularActivity.this, LoadWebViewActivity.class);
                welfareLuckIntent.putExtra("WEB_TITLE", "时时彩");
                welfareLuckIntent.putExtra("WEB_URL", ONE_YUAN_CAIPIAO_URL + mCaiPiaoPrize);
                startActivity(welfareLuckIntent);
            }
        });
    }


    private void initTitle() {
        SupportBar bar = new SupportBar(this);
        if (isFinish) {
            bar.getTitle().setText(getString(R.string.one_yuan_regular_title2));
        } else {
            bar.getTitle().setText(getString(R.string.one_yuan_regular_title1));
        }
        // The bar's image is hidden, so the title bar shows text only.
        View view = bar.getView().findViewById(R.id.supportBarImage);
        view.setVisibility(View.GONE);
    }

    public static void open(Context context, int periodId, boolean isFinish, long prizeTotalTimes, String luckNum, int totalNumber, int caipiaoNum, String caipiaoPrize) {
        Intent intent = new Intent(context, OneYuanRegularActivity.class);
        intent.putExtra(IS_FINISH, isFinish);
        intent.putExtra(PERIOD_ID, periodId);
        intent.putExtra(TOTALTIMES, prizeTotalTimes);
        intent.putExtra(LUCKNUM, luckNum);
        intent.putExtra(CAIPIAONUM, caipiaoNum);
        intent.putExtra(CAIPIAOPRIZE, caipiaoPrize);
        // Clamping to 1 keeps the modulo in updateRulesUI from dividing by zero when the caller
        // passes 0 or a negative total.
        intent.putExtra(TOTAL_NUM, totalNumber < 1 ? 1 : totalNumber);
        context.startActivity(intent);
    }

    private void loadOneGetRecords(int pageNum, int pageSize) {
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        // Only the period id is set on the request; the response reaches onOneGetRecordsCallback
        // through the weakly held callback.
        OneMoneyRecordsApi api = new OneMoneyRecordsApi(this, 4035);
        api.setPeriodId(periodId);
        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * The rows and header are updated only for an OK response with a non-empty entity and result
     * list. The loading layout is set to success in every case, so an error or an empty answer
     * simply leaves the list and header as they were.
     */
    private void onOneGetRecordsCallback(ApiResponse<List<OneGetRecords>> response, Exception e, SocketApiResponse.SARespFrom soaFrom) {
        if ((response != null) && (response.isOk())) {
            ApiResponse.Entity<List<OneGetRecords>> entity = response.getEntity();
            if ((!EmptyUtil.isEmpty(entity)) && (!EmptyUtil.isEmpty(entity.result))) {
                List<OneGetRecords> records = entity.result;
                updateRecordsUI(records);
            }
        }
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * On page 1 the rows are replaced rather than appended, and the header is then refreshed from
     * the returned list: 50 records make the label read "本期最后50条购买时间".
     */
    private void updateRecordsUI(List<OneGetRecords> records) {
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
        }
        mListViewAdapter.addAll(records);
        updateRulesUI(records.size());
    }

    private void updateViewHolder(ViewHolder holder, OneGetRecords entity) {
        // The default logo is set before the asynchronous load so a recycled row does not keep
        // showing the previous buyer's picture. The decode size is half the pixel size of 76dp.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        int buyerLogoSize = DimenUtil.dp2px(76) / 2;
        ImageLoader.display(entity.logoUrl, holder.user_head_iv, -1, -1, buyerLogoSize, buyerLogoSize, null, new HeadViewDisplayer(this), null);

        // The phone text is cleared when no mobile number is present.
        if (!EmptyUtil.isEmpty(entity.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(entity.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(entity.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, entity.num));
    }

    /**
     * Receives the loaded avatar and sets it only while the activity is still alive and a bitmap
     * arrived, so a failed load leaves the default logo in place. The activity is held weakly so a
     * slow image load does not keep it in memory.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {
        private WeakReference<OneYuanRegularActivity> mActivityRef;

        public HeadViewDisplayer(OneYuanRegularActivity activity) {
            mActivityRef = new WeakReference<OneYuanRegularActivity>(activity);
            setFlagShow(4);
        }

        private OneYuanRegularActivity getUserInfoActivity() {
            return mActivityRef.get();
        }


        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception error, From from) {
            OneYuanRegularActivity activity = getUserInfoActivity();
            if ((activity == null) || (bitmap == null)) {
                return;
            }
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds each record row, inflating and tagging a holder only when no recycled view is
     * offered.
     */
    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {


        public OneGetRecordsAdapter() {
            super(OneYuanRegularActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OneGetRecords item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OneYuanRegularActivity.this).inflate(R.layout.one_get_records_item, null);
                holder = ViewHolder.getViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateViewHolder(holder, item);
            return convertView;
        }
    }

    /**
     * Caches the four row views found once per inflated row, so rebinding a recycled row skips the
     * lookups.
     */
    private static class ViewHolder {
        public ImageView user_head_iv;
        public TextView user_tel_num;
        public TextView user_buy_time;
        public TextView user_buy_num;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.user_buy_num = findViewByID(view, R.id.user_buy_num);
            holder.user_buy_time = findViewByID(view, R.id.user_buy_time);
            holder.user_head_iv = findViewByID(view, R.id.user_head_iv);
            holder.user_tel_num = findViewByID(view, R.id.user_tel_num);
            return holder;
        }
    }

    /**
     * Holds the activity weakly and drops the response once the activity is gone; otherwise it
     * passes the response, the error and the source on unchanged.
     */
    private static class OneGetRecordsCallback
            extends ApiRequestSocketUiCallback.UiCallback<List<OneGetRecords>> {

        private final WeakObject<OneYuanRegularActivity> mActivityRef;

        public OneGetRecordsCallback(OneYuanRegularActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<OneGetRecords>> response, Exception e, SocketApiResponse.SARespFrom soaFrom) {
            if ((mActivityRef == null) || (mActivityRef.get() == null)) {
                return;
            }
            mActivityRef.get().onOneGetRecordsCallback(response, e, soaFrom);
        }
    }
}
