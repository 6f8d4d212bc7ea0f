/*
 * Shows one period's detail screen: a header with the drawn or pending state and a number panel,
 * above a paged list of purchase records. onCreateSupport reads the period id, winner id and
 * own-user flag from the Intent, then updateData fires three independent requests whose UI
 * callbacks hold the activity weakly and fill the header, the number panel and the list. Paging
 * state lives in mCurrentPage: pull-to-refresh resets it to 1 and reloads everything, load-more
 * advances it and reloads only records, and the records callback rolls it back on failure. The two
 * static open methods choose between showing the user's own numbers and a winner's numbers.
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
import com.quavozo.app.api.impl.GetRentDetailInfoApi;
import com.quavozo.app.api.impl.OneRentActivityCodeApi;
import com.quavozo.app.api.impl.OneYuanRecordsApi;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.PageLikeNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.customgroupwidget.CustomOneGetMoreLayout;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * 活动详情页面
 */
public class OneYuanDetailActivity extends SupportActivity
{

    /**
     * Intent extra keys, written by the open methods and read back in getIntentData.
     */
    private static final String ONE_RENT_PERIOD_ID = "one_rent_period_id";
    private static final String LUCKYMANID = "luckymanid";
    private static final String IS_ABOUT_USER = "is_about_user";

    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * One-based index of the page the next records request asks for; refresh, load-more and the
     * records callback all read or change it.
     */
    private int mCurrentPage = 1;
    /**
     * Records page size; a reply holding exactly this many items is taken to mean another page may
     * exist.
     */
    private static final int PAGE_SIZE = 20;

    private OneRentRecordsAdapter mListViewAdapter;

    /**
     * Carries the load-more and has-more state; onOneRentRecordsCallback clears its loading flag
     * and sets has-more after each reply.
     */
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private String mPeriodId;
    private String mLuckManId;
    /**
     * True when opened through open(Context, String), which shows the logged-in user's numbers;
     * false shows the numbers of the user in mLuckManId.
     */
    private boolean mIsAboutUser;

    //头部分的view
    private ImageView mHeadImage;
    private TextView mHouseTitleTv;
    private TextView mPrizeTimeTv;
    private TextView mRecordListTitle_tv;
    private TextView mLuckyNum_tv;
    private TextView mCalc_tv;
    private CustomOneGetMoreLayout mPrizerMore;
    private CustomOneGetMoreLayout mUserMore;
    private View mActivityNotOverView;
    private View mActivityOverView;
    private MainData mainData;
    private View mPrizeinfo;

    /**
     * Caches the MainData singleton so loadNumsData can read the logged-in user.
     */
    public OneYuanDetailActivity()
    {
        mainData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState)
    {
        super.onCreateSupport(savedInstanceState);
        // The order matters: getIntentData must run before initTitle and updateData because both
        // read mPeriodId, and initListView must run before updateData so the header views exist
        // when replies arrive.
        setContentView(R.layout.activity_one_rent_detail);
        getIntentData();
        initTitle();
        initListView();
        updateData();
    }

    /**
     * Called on each successful detail reply; it rebinds every click listener so they capture the
     * latest info.
     */
    private void initListHead(final OneRentInfo info)
    {
        mHouseTitleTv.setText(OneMoneyUtil.getPatternName(info.luckUserMobile));
        final int headSize = DimenUtil.dp2px(56) / 2;
        ImageLoader.display(info.logoUrl, mHeadImage, -1, -1, headSize, headSize, null, new OneGetDetailsActivity.HeadViewDisplayer(this), null);
        // A period counts as drawn when luckNum is neither empty nor "0"; for example luckNum "0"
        // takes the pending branch and hides the prize time.
        if (!EmptyUtil.isEmpty(info.luckNum) && !"0".equals(info.luckNum))
        {//已经开奖
            mActivityOverView.setVisibility(View.GONE);
            mActivityNotOverView.setVisibility(View.VISIBLE);
            mLuckyNum_tv.setText(getString(R.string.lucky_num_str, info.luckNum));
            mPrizeTimeTv.setVisibility(View.VISIBLE);
            // prizeTime is passed to Date as milliseconds since the epoch.
            mPrizeTimeTv.setText(getString(R.string.open_time, DateUtil.fullFormat(new Date(info.prizeTime))));
        } else
        {
            mActivityOverView.setVisibility(View.VISIBLE);
            mActivityNotOverView.setVisibility(View.GONE);
            mPrizeTimeTv.setVisibility(View.GONE);
        }
        // Chooses which number panel shows from mIsAboutUser; onActivityCodeCallback may hide the
        // chosen panel again when its number list is empty.
        if (mIsAboutUser)
        {
            mUserMore.setVisibility(View.VISIBLE);
            mPrizerMore.setVisibility(View.GONE);
        } else
        {
            mUserMore.setVisibility(View.GONE);
            mPrizerMore.setVisibility(View.VISIBLE);
        }
        mCalc_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Integer.parseInt throws NumberFormatException if periodId is not a decimal
                // integer.
                OneYuanRegularActivity.open(getContext(), Integer.parseInt(info.periodId), true, info.prizeTotalTimes, info.luckNum, info.totalNum, info.lotteryNum, info.lotteryId);
            }
        });
        mPrizerMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the full number list only when the panel has more numbers than it shows, a
                // flag set in onActivityCodeCallback.
                if (mPrizerMore != null && mPrizerMore.hasMore() && info != null)
                {// 中奖者
                    OneYuanNumberListActivity.open(getContext(), info.periodId, info.luckUserId);
                }
            }
        });

        mUserMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mUserMore != null && mUserMore.hasMore() && info != null)
                {//查看自己
                    // Passes a null user id for the user's own numbers, where the winner panel
                    // passes luckUserId.
                    OneYuanNumberListActivity.open(getContext(), info.periodId, null);
                }
            }
        });
        mPrizeinfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(OneYuanDetailActivity.this, OneYuanPrizeIntrodutionActivity.class));
            }
        });
    }

    private void initListView()
    {
        mListView = (ListView) findViewByID(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);

        // Inflated with no parent and added with addHeaderView before setAdapter, which ListView
        // on older platform versions requires.
        View head_view = LayoutInflater.from(this).inflate(R.layout.layout_one_rent_details_head, null);
        // 参与按钮
        findViewByID(R.id.join_at_once).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OneYuanHomeActivity.open(getContext());
            }
        });
        findViewByHead(head_view);
        mListView.addHeaderView(head_view);

        mListViewAdapter = new OneRentRecordsAdapter();
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);

        // Pull-to-refresh reloads header, numbers and page 1; load-more requests only the next
        // records page.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
    }

    private void findViewByHead(View head_view)
    {
        mHeadImage = (ImageView) findViewByID(head_view, R.id.headImage);
        mHouseTitleTv = (TextView) findViewByID(head_view, R.id.house_title_tv);
        mPrizeTimeTv = (TextView) findViewByID(head_view, R.id.prize_time_tv);
        mRecordListTitle_tv = (TextView) findViewByID(head_view, R.id.current_title);
        mLuckyNum_tv = (TextView) findViewByID(head_view, R.id.lucky_num_tv);
        mCalc_tv = (TextView) findViewByID(head_view, R.id.calculate_detail);
        mPrizerMore = (CustomOneGetMoreLayout) findViewByID(head_view, R.id.prizer_custom_more);
        mUserMore = (CustomOneGetMoreLayout) findViewByID(head_view, R.id.user_custom_more);
        mPrizeinfo = findViewByID(head_view, R.id.prize_info);
        mActivityNotOverView = findViewByID(head_view, R.id.activity_not_over);
        mActivityOverView = findViewByID(head_view, R.id.activity_over);
    }

    /**
     * The three requests are independent, so their replies may arrive in any order.
     */
    private void updateData()
    {
        loadDetail();//刷新头部
        loadOneRentRecords();//请求列表
        loadNumsData();
    }

    private void loadDetail()
    {
        GetRentDetailInfoApi api = new GetRentDetailInfoApi(this);
        api.setPeriodId(mPeriodId);
        api.execute(new DetailCallback(this));
    }

    /**
     * Gives DetailCallback a way into the header binding once a detail reply succeeds.
     */
    private void updateDetailUI(OneRentInfo resultEntity)
    {
        initListHead(resultEntity);
    }

    /**
     * 请求号码
     */
    private void loadNumsData()
    {
        OneRentActivityCodeApi api = new OneRentActivityCodeApi(this);
        api.setPeriodId(mPeriodId);
        // Selects whose numbers to fetch: the logged-in user's id or the winner id from the
        // Intent.
        if (mIsAboutUser)
        {//自己
            api.setUserId(mainData.getUserData().getLoginUser(false).userId);
        } else
        {//中奖者
            api.setUserId(mLuckManId);
        }
        api.execute(new ActivityCodeUICallback(this));
    }

    /**
     * Unwraps PageLikeNew and drops the reply without any UI change if it is not OK, has no entity
     * or result, or the activity is gone.
     */
    private static class ActivityCodeUICallback extends ApiRequestSocketUiCallback.UiCallback<PageLikeNew>
    {
        private final WeakObject<OneYuanDetailActivity> mRef;

        public ActivityCodeUICallback(OneYuanDetailActivity activity)
        {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(
                ApiResponse<PageLikeNew> result, Exception exception, SocketApiResponse.SARespFrom from)
        {
            PageLikeNew pageList = null;
            if (result != null && result.isOk())
            {
                ApiResponse.Entity<PageLikeNew> entity = result.getEntity();
                if (entity != null)
                {
                    pageList = entity.result;
                }
            }
            if (pageList != null)
            {
                if (mRef != null && mRef.get() != null)
                {
                    mRef.get().onActivityCodeCallback(pageList);
                }
            }
        }
    }

    /**
     * An empty sum counts as "0". For example sum "12" puts 12 in the title and sets has-more
     * because 12 > 8, while "5" leaves has-more false; a non-numeric sum makes parseInt throw.
     */
    private void onActivityCodeCallback(PageLikeNew pageList)
    {
        if (pageList != null)
        {
            ArrayList<String> list = pageList.luckNumStr;
            String sumStr = pageList.sum;
            if (EmptyUtil.isEmpty(sumStr))
            {
                sumStr = "0";
            }
            int sum = Integer.parseInt(sumStr);
            if (mIsAboutUser)
            {// 自己的号码
                // The own-number panel is shown only when the list holds numbers, whatever the
                // sum.
                if (EmptyUtil.isEmpty(list))
                {
                    mUserMore.setVisibility(View.GONE);
                } else
                {
                    mUserMore.setVisibility(View.VISIBLE);
                }
                mUserMore.setTitle(getString(R.string.you_join_count, sum));
                mUserMore.setData(list);
                mUserMore.setHasMore(sum > 8);
            } else
            {// 中奖者的号码
                // Same rule for the winner's panel.
                if (EmptyUtil.isEmpty(list))
                {
                    mPrizerMore.setVisibility(View.GONE);
                } else
                {
                    mPrizerMore.setVisibility(View.VISIBLE);
                }
                mPrizerMore.setTitle(getString(R.string.prize_join_count, sum));
                mPrizerMore.setData(list);
                mPrizerMore.setHasMore(sum > 8);
            }
        }
    }

    private void loadOneRentRecords()
    {
        OneYuanRecordsApi api = new OneYuanRecordsApi(OneYuanDetailActivity.this);
        // parseInt throws if mPeriodId is null or not numeric.
        api.setPeriodId(Integer.parseInt(mPeriodId));
        api.setPageNum(mCurrentPage);
        api.setPageSize(PAGE_SIZE);
        api.execute(new OneRentRecordsCallback(this));
    }

    /**
     * Unlike the other callbacks, this one forwards every outcome, failures included, so the list
     * can stop its spinners and roll back the page.
     */
    private static class OneRentRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>>
    {
        private final WeakObject<OneYuanDetailActivity> mActivityRef;

        public OneRentRecordsCallback(OneYuanDetailActivity activity)
        {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from)
        {
            if (mActivityRef != null && mActivityRef.get() != null)
            {
                mActivityRef.get().onOneRentRecordsCallback(result, exception, from);
            }
        }
    }

    private void onOneRentRecordsCallback(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from)
    {
        // Both indicators are cleared first, so they stop whatever the result.
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        // Rollback example: load-more moved the page from 2 to 3, the request fails, and the page
        // returns to 2; page 1 never drops below 1.
        if (result == null || !result.isOk())
        {
            if (mCurrentPage > 1)
            {
                mCurrentPage--;
            }
            return;
        }
        ApiResponse.Entity<Page<OneGetRecords>> entity = result.getEntity();
        // An OK reply without an entity or result returns here without changing mCurrentPage.
        if (entity == null || entity.result == null)
        {
            return;
        }
        List<OneGetRecords> list = entity.result.list;
        // Page 1 replaces the list contents; later pages append to them.
        if (mCurrentPage == 1)
        {
            mListViewAdapter.clear();
        }
        // For example 20 items set has-more true, while 13 items or none set it false.
        if (EmptyUtil.isEmpty(list) || list.size() != PAGE_SIZE)
        {
            mSwipeAdapter.setHasMore(false);
        } else
        {
            mSwipeAdapter.setHasMore(true);
        }
        mListViewAdapter.addAll(list);
        // The title follows only whether this page is empty.
        if (EmptyUtil.isEmpty(list))
        {
            mRecordListTitle_tv.setText(getString(R.string.current_issue_no_records));
        } else
        {
            mRecordListTitle_tv.setText(getString(R.string.current_issue_records));
        }
    }

    /**
     * Without an Intent the fields keep their defaults: null ids and false.
     */
    private void getIntentData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mPeriodId = intent.getStringExtra(ONE_RENT_PERIOD_ID);
            mLuckManId = intent.getStringExtra(LUCKYMANID);
            mIsAboutUser = intent.getBooleanExtra(IS_ABOUT_USER, false);
        }
    }

    private void refresh()
    {
        mCurrentPage = 1;
        updateData();
    }

    /**
     * Registered on mSwipeAdapter in initListView; it moves only the records list, not the header
     * or numbers.
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener
    {
        @Override
        public void onLoadMore()
        {
            // The page counter moves before the request is sent and is rolled back if the
            // request fails.
            mCurrentPage++;
            loadOneRentRecords();
        }
    }

    /**
     * Only onRefresh acts; the drag callbacks do nothing.
     */
    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onDrag(float diff, float max)
        {

        }

        @Override
        public void onRefresh()
        {
            refresh();
        }

        @Override
        public void onDragCancelled()
        {

        }
    }

    private class OneRentRecordsAdapter extends ArrayAdapterSupport<OneGetRecords>
    {
        public OneRentRecordsAdapter()
        {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(OneYuanDetailActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Lets the swipe adapter see each position before the row is built; its return value
            // is ignored.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            final OneGetRecords item = getItem(position);
            ViewHolder holder;
            // Rows are recycled: a new row stores its ViewHolder in the tag, and a reused row
            // reads it back.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(OneYuanDetailActivity.this).inflate(R.layout.one_get_records_item, null);
                holder = ViewHolder.getViewHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            updateViewHolder(holder, item);
            return convertView;
        }
    }

    private void updateViewHolder(ViewHolder holder, final OneGetRecords item)
    {
        // The default image is set first so a recycled row doesn't keep the previous user's
        // picture while the new one loads.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        final int headSize = DimenUtil.dp2px(76) / 2;
        ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, headSize, headSize, null, new OneGetDetailsActivity.HeadViewDisplayer(this), null);
        // An empty mobile clears the text so a recycled row shows no stale number.
        if (!EmptyUtil.isEmpty(item.mobile))
        {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(item.mobile));
        } else
        {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as milliseconds since the epoch.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, item.num));
    }

    /**
     * Caches a row's four views so getView doesn't look them up again on reuse.
     */
    private static class ViewHolder
    {
        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;

        public static ViewHolder getViewHolder(View view)
        {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.user_buy_num = (TextView) findViewByID(view, R.id.user_buy_num);
            viewHolder.user_buy_time = (TextView) findViewByID(view, R.id.user_buy_time);
            viewHolder.user_head_iv = (ImageView) findViewByID(view, R.id.user_head_iv);
            viewHolder.user_tel_num = (TextView) findViewByID(view, R.id.user_tel_num);
            return viewHolder;
        }
    }

    /**
     * Detail reply handler: updates the header only for an OK reply with a result while the
     * activity is still referenced.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<OneRentInfo>
    {
        private final WeakObject<OneYuanDetailActivity> mRef;

        public DetailCallback(OneYuanDetailActivity activity)
        {
            mRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(
                ApiResponse<OneRentInfo> result, Exception exception, SocketApiResponse.SARespFrom from)
        {
            OneRentInfo resultEntity = null;
            if (result != null && result.isOk())
            {
                ApiResponse.Entity<OneRentInfo> entity = result.getEntity();
                if (entity != null)
                {
                    resultEntity = entity.result;
                }
            }
            if (resultEntity != null)
            {
                if (mRef != null && mRef.get() != null)
                {
                    mRef.get().updateDetailUI(resultEntity);
                }
            }
        }
    }

    private void initTitle()
    {
        SupportBar supportBar = new SupportBar(this);
        // The title wraps the period id as formatted by OneMoneyUtil.
        supportBar.getTitle().setText("第" + OneMoneyUtil.getOneMoneyNumString(mPeriodId) + "期");
    }

    /**
     * Opens the screen for the logged-in user's own numbers.
     */
    public static void open(Context context, String oneRentPeriodId)
    {
        Intent intent = new Intent(context, OneYuanDetailActivity.class);
        intent.putExtra(ONE_RENT_PERIOD_ID, oneRentPeriodId);
        intent.putExtra(IS_ABOUT_USER, true);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for the numbers of the user whose id is passed.
     */
    public static void open(Context context, String oneRentPeriodId, String luckNumMenId)
    {
        Intent intent = new Intent(context, OneYuanDetailActivity.class);
        intent.putExtra(ONE_RENT_PERIOD_ID, oneRentPeriodId);
        intent.putExtra(LUCKYMANID, luckNumMenId);
        intent.putExtra(IS_ABOUT_USER, false);
        context.startActivity(intent);
    }
}
