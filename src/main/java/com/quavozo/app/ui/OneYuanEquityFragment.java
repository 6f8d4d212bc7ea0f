/*
 * Shows the current period of a share draw, pages through that period's purchase records, and runs
 * the flow that buys shares through an order number and a payment screen. refresh (run on resume,
 * pull-to-refresh or retry) resets to page 1 and loads the period info. Only when that info
 * arrives is mEquityInfo set and the first records page requested, so every records load depends
 * on an earlier successful info call. The buy dialog picks a count, a PayLoader then fetches an
 * order number and starts the payment activity for a result, and a RESULT_OK reply refreshes and
 * opens the success screen with mOrderNo, mWantNum and the period id. The info and records
 * callbacks hold the fragment through weak references and drop results once it has been collected.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanEquityApi;
import com.quavozo.app.api.impl.OneYuanRecordsApi;
import com.quavozo.app.api.impl.UserOneYuanPayOrderNoApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.SimpleScaleableImageViewFragment;
import com.quavozo.app.widget.customgroupwidget.CustomGroupLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 1元抽权益
 *
 */

public class OneYuanEquityFragment extends SupportFragment {

    /**
     * Used as the progress bar maximum, the first total label and the cap on the buy dialog count,
     * which is TOTAL_COUNT minus sailNum; the header's total and remaining labels are later
     * computed from the server's totalNum instead.
     */
    private static final int TOTAL_COUNT = 500;     // 总共的抽奖
    /**
     * A page shorter than this is taken as the last one, so a final page of exactly 20 leaves
     * load-more on until the following request comes back short.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set in onAttach and used as the context for inflating rows, building dialogs and creating
     * intents, including from the static PayLoader.
     */
    private SupportActivity mActivity;

    private TextView mJoinedCount;
    private TextView mPeriodId;
    private TextView mSurplusCount;
    private TextView mTotalNum;
    private TextView mTitle;
    private View mMoreView;
    private ProgressBar mProgress;
    private ListView mListView;
    private LoadingLayout mLoadingLayout;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private CustomGroupLayout mPrizeRule;


    /**
     * One-based page of records; refresh resets it to 1, load-more increments it before
     * requesting, and updateRecordsUI clears the list only when it is 1.
     */
    private int mCurrentPage = 1;
    private OneGetRecordsAdapter mListViewAdapter;

    private MainData mData;
    /**
     * Null until the first successful info response; the buy button checks it, while
     * loadOneGetRecords, the more view and openSuccessActivity read periodId from it directly.
     */
    private OneGetEquityInfo mEquityInfo;

    /**
     * Count confirmed in the buy dialog, kept so the success screen can show how many shares were
     * bought.
     */
    private int mWantNum;

    private static final int REQUEST_CODE_USER_PAY = 1;

    /**
     * Written by PayLoader when the order-number request returns one, before the payment screen
     * starts, and read later by openSuccessActivity.
     */
    private String mOrderNo;



    public OneYuanEquityFragment() {
        super();
        // The MainData singleton is fetched at construction, so the login user lookups work before
        // the fragment is attached.
        mData = (MainData) MainData.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.activity_one_get_equity, container, false);
        return content;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a SupportActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (SupportActivity) activity;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only wires views here; data starts loading from onResume, which runs after this, through
        // refresh.
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewByID(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        // The header is inflated with no parent, so its views are looked up through head_view
        // while the list, swipe layout and buttons come from the fragment's own tree.
        View head_view = LayoutInflater.from(mActivity).inflate(R.layout.one_yuan_get_head, null);
        mJoinedCount = findViewByID(head_view, R.id.join_count);
        mPeriodId = findViewByID(head_view, R.id.prizeId);
        mSurplusCount = findViewByID(head_view, R.id.surplus_count);
        mTotalNum = findViewByID(head_view, R.id.total_need);
        mProgress = findViewByID(head_view, R.id.progressBar);
        // Progress max and the total label are set from TOTAL_COUNT before any data arrives;
        // updateEquityInfoUI later overwrites the label with totalNum.
        mProgress.setMax(TOTAL_COUNT);
        mTotalNum.setText(getString(R.string.total_need, TOTAL_COUNT));
        findViewByID(head_view, R.id.pinganImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleScaleableImageViewFragment fragment = new SimpleScaleableImageViewFragment();
                fragment.setImageId(R.drawable.everybottom);
                // Adds the full-screen image fragment over the content area with a back stack
                // entry, so Back removes it.
                getSupportActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        findViewByID(R.id.my_join_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanUserActivity.open(getSupportActivity());
            }
        });
        findViewByID(R.id.join_at_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the first info load, or when no login user is returned, do nothing.
                if (mEquityInfo != null) {
                    User loginUser = mData.getUserData().getLoginUser(true);
                    if (loginUser != null) {
                        // All dialog wiring happens in onCreate, which reads mEquityInfo for the
                        // sold count and period id at the moment the dialog is built.
                        FreeDialog freeDialog = new FreeDialog(mActivity, R.layout.one_get_buy_dialog) {
                            @Override
                            protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                TextView title = findViewByID(R.id.title);
                                ImageView surplus_iv = findViewByID(R.id.surplus);
                                ImageView plus_iv = findViewByID(R.id.plus);
                                final EditText selected_et = findViewByID(R.id.selected_count_et);
                                final TextView total_tv = findViewByID(R.id.total_pay);
                                final CheckBox isAgree = findViewByID(R.id.checkBox);
                                TextView protocol = findViewByID(R.id.agreeText);
                                protocol.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoadWebViewActivity.open(getContext(), Host.ONE_GET_PROTOCOL_URL, getString(R.string.one_get_protocol_title));
                                    }
                                });
                                // Lowers the count by one but never below 1; an empty field counts
                                // as 0, so nothing changes. For example 3 becomes 2 and the total
                                // label is redrawn.
                                surplus_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String numStr = selected_et.getText().toString();
                                        try {
                                            if (EmptyUtil.isEmpty(numStr)) {
                                                numStr = "0";
                                            }
                                            int num = Integer.parseInt(numStr);
                                            if (num > 1) {
                                                selected_et.setText(String.valueOf(--num));
                                                setGreenPay(num, total_tv);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Always writes num plus one; the total is redrawn here only
                                // within the remaining count, and the field's TextWatcher then
                                // clamps anything higher. With 5 remaining and 5 shown, the field
                                // becomes 6, the watcher resets it to 5 and shows a toast.
                                plus_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String numStr = selected_et.getText().toString();
                                        try {
                                            if (EmptyUtil.isEmpty(numStr)) {
                                                numStr = "0";
                                            }
                                            int num = Integer.parseInt(numStr);
                                            selected_et.setText(String.valueOf(++num));
                                            if (num <= TOTAL_COUNT - mEquityInfo.sailNum) {
                                                setGreenPay(num, total_tv);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });

                                // Fails early and keeps the dialog open when the count is not
                                // above zero or the agreement box is unchecked. Otherwise it
                                // stores the count in mWantNum and starts a new PayLoader for the
                                // period. The dialog is dismissed after that, also when parsing
                                // throws.
                                findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String numStr = selected_et.getText().toString();
                                        try {
                                            if (EmptyUtil.isEmpty(numStr)) {
                                                numStr = "0";
                                            }
                                            int num = Integer.parseInt(numStr);
                                            if (num <= 0) {
                                                ToastUtil.showShort(getString(R.string.please_input_right_num));
                                                return;
                                            }
                                            if (!isAgree.isChecked()) {
                                                ToastUtil.showShort(getString(R.string.one_get_protocol));
                                                return;
                                            }
                                            mWantNum = num;
                                            new PayLoader(OneYuanEquityFragment.this, num, mEquityInfo.periodId).execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dismiss();
                                    }
                                });

                                // onTextChanged runs after each edit, and its own setText calls
                                // run the watcher again on the new text, so each fix-up ends in
                                // the final branch that redraws the total.
                                selected_et.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        try {
                                            // Empty text counts as 0; text that is not a number or
                                            // is too large for an int throws
                                            // NumberFormatException, which is caught and logged,
                                            // leaving the total label as it was.
                                            int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                                            // Clamps to the remaining count. With sailNum 495,
                                            // typing 12 sets the field to 5 and shows a toast; the
                                            // next pass, with start 0 and first char '5', reaches
                                            // the final branch and shows the total for 5.
                                            if (i > TOTAL_COUNT - mEquityInfo.sailNum) {
                                                selected_et.setText(String.valueOf(TOTAL_COUNT - mEquityInfo.sailNum));
                                                ToastUtil.showShort(getString(R.string.not_buy_more));
                                            } else if (start == 0 && s.charAt(0) == '0' && (i > 0 || TOTAL_COUNT - mEquityInfo.sailNum > 0)) {
                                                if (i == 0) {
                                                    ++i;
                                                }
                                                selected_et.setText(String.valueOf(i));
                                            } else {
                                                setGreenPay(i, total_tv);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                                // Puts the cursor after any text already in the field.
                                selected_et.setSelection(selected_et.length());
                                title.setText(getString(R.string.one_get_buy_title, OneMoneyUtil.getOneMoneyNumString(mEquityInfo.periodId)));
                                // With fewer than 10 shares left, the field is prefilled with all
                                // of them, so with sailNum 496 it shows 4. This also runs the
                                // watcher.
                                if (TOTAL_COUNT - mEquityInfo.sailNum < 10) {
                                    selected_et.setText(String.valueOf(TOTAL_COUNT - mEquityInfo.sailNum));
                                }
                                // Shows the first total for whatever the field holds now; an empty
                                // field throws here and the error is only logged.
                                try {
                                    int pay = Integer.parseInt(selected_et.getText().toString());
                                    setGreenPay(pay, total_tv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                        freeDialog.show();
                    }
                }
            }

            // Colours the part of the formatted should_pay text from index 5 up to two characters
            // before the end. For a 9-character result, indices 5 and 6 are coloured. The string
            // resource therefore needs at least 5 leading and 2 trailing characters around the
            // number, or setSpan throws.
            private void setGreenPay(int num, TextView total_tv) {
                SpannableString totalStr = new SpannableString(getString(R.string.should_pay, num));
                totalStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_45B035)), 5, totalStr.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                total_tv.setText(totalStr);
            }
        });
        // The header is added before setAdapter, which older Android releases require for ListView
        // headers.
        mListView.addHeaderView(head_view);
        mListViewAdapter = new OneGetRecordsAdapter();
        // The ListView gets the records adapter directly; mSwipeAdapter wraps it only for
        // load-more state, and each row's getView passes its position to mSwipeAdapter through
        // getViewSwipe.
        mSwipeAdapter = new SwipeAdapter<>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
        mPrizeRule = (CustomGroupLayout) findViewByID(head_view, R.id.prize_rule);
        mPrizeRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneYuanRegularActivity.open(getSupportActivity().getContext(), 0, false, 0L, "", 0, 0, "");
            }
        });
        mMoreView = findViewByID(head_view, R.id.moreView);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mEquityInfo without a check; this view is shown only by updateRecordsUI,
                // which runs only after mEquityInfo has been set.
                OneYuanJoinListActivity.open(mActivity, mEquityInfo.periodId);
            }
        });
        mTitle = findViewByID(head_view, R.id.current_title);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retrying repeats the full refresh, so the period info loads first and then page
                // 1 of the records.
                refresh();
            }
        });
    }


    /**
     * load元购信息
     */
    private void loadOneGetInfo() {
        // The result comes back through a callback that holds the fragment weakly, so a fragment
        // that has been collected receives nothing.
        OneYuanEquityApi api = new OneYuanEquityApi(this);
        api.execute(new OneGetEquityInfoCallback(this));
    }

    /**
     * load 抽奖记录
     *
     * @param pageNum  pageNum
     * @param pageSize pageSize
     */
    private void loadOneGetRecords(int pageNum, int pageSize) {
        // Needs mEquityInfo to be set, because the records are requested for its periodId; it is
        // called from the info callback and from load-more.
        OneYuanRecordsApi api = new OneYuanRecordsApi(this);
        api.setPageNum(pageNum);
        api.setPageSize(pageSize);
        api.setPeriodId(mEquityInfo.periodId);
        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * Forwards the info response to the fragment only while its weak reference still resolves.
     */
    private static class OneGetEquityInfoCallback extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {
        private final WeakObject<OneYuanEquityFragment> mActivityRef;

        public OneGetEquityInfoCallback(OneYuanEquityFragment activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef == null || mActivityRef.get() == null) {
                return;
            }
            mActivityRef.get().onOneGetEquityInfoCallback(result, exception, from);
        }
    }

    /**
     * Same weak forwarding as the info callback, for a page of purchase records.
     */
    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>> {
        private final WeakObject<OneYuanEquityFragment> mActivityRef;

        public OneGetRecordsCallback(OneYuanEquityFragment activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef == null || mActivityRef.get() == null) {
                return;
            }
            mActivityRef.get().onOneGetRecordsCallback(result, exception, from);
        }
    }

    /**
     * An OK response with a non-null result stores the info, requests records for mCurrentPage,
     * which is 1 after a refresh, updates the header and marks loading as successful. Every other
     * case shows the failed state, whose retry calls refresh.
     */
    private void onOneGetEquityInfoCallback(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                mEquityInfo = entity.result;
                loadOneGetRecords(mCurrentPage, PAGE_SIZE);
                updateEquityInfoUI(mEquityInfo);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    private void onOneGetRecordsCallback(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        // Both spinners stop before the result is checked, so they stop even when the request
        // fails; on failure the list keeps its current rows.
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<Page<OneGetRecords>> entity = result.getEntity();
            if (!EmptyUtil.isEmpty(entity)) {
                if (!EmptyUtil.isEmpty(entity.result)) {
                    List<OneGetRecords> records = entity.result.list;
                    updateRecordsUI(records);
                }
            }
        }
        mRefreshLayout.setRefreshing(false);
    }


    /**
     * Joined shows sailNum and remaining shows totalNum minus sailNum, so 500 and 120 give 380.
     * The progress bar uses sailNum against the fixed TOTAL_COUNT maximum.
     */
    private void updateEquityInfoUI(OneGetEquityInfo equityInfo) {
        mJoinedCount.setText(String.valueOf(equityInfo.sailNum));
        mPeriodId.setText(getString(R.string.one_yuan_activity_name, OneMoneyUtil.getOneMoneyNumString(equityInfo.periodId)));
        mSurplusCount.setText(String.valueOf(equityInfo.totalNum - equityInfo.sailNum));
        mTotalNum.setText(getString(R.string.total_need, equityInfo.totalNum));
        mProgress.setProgress(equityInfo.sailNum);
    }


    /**
     * Page 1 replaces the list and sets the title and more view by whether any records came back;
     * later pages append. A page of 13, which is below 20, turns load-more off, and a full page of
     * 20 leaves it on.
     */
    private void updateRecordsUI(List<OneGetRecords> records) {
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
            if (records.size() == 0) {
                mTitle.setText(getString(R.string.current_issue_no_records));
                mMoreView.setVisibility(View.GONE);
            } else {
                mTitle.setText(getString(R.string.current_issue_records));
                mMoreView.setVisibility(View.VISIBLE);
            }
        }
        mListViewAdapter.addAll(records);
        if (records.size() < PAGE_SIZE) {
            mSwipeAdapter.setHasMore(false);
        } else {
            mSwipeAdapter.setHasMore(true);
        }
    }

    /**
     * Caches a row's views in its tag, so a recycled row skips the findViewByID lookups.
     */
    private static class ViewHolder {
        public TextView user_buy_num;
        public TextView user_buy_time;
        public ImageView user_head_iv;
        public TextView user_tel_num;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.user_buy_num = findViewByID(view, R.id.user_buy_num);
            holder.user_buy_time = findViewByID(view, R.id.user_buy_time);
            holder.user_head_iv = findViewByID(view, R.id.user_head_iv);
            holder.user_tel_num = findViewByID(view, R.id.user_tel_num);
            return holder;
        }
    }


    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {

        public OneGetRecordsAdapter() {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(mActivity, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            OneGetRecords item = getItem(position);
            ViewHolder holder = null;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.one_get_records_item, null);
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
        // The placeholder is set first, so a recycled row doesn't keep the previous user's picture
        // while the new one loads or if that load fails.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // Corner radii are half of 76dp, so an image that is 76dp wide becomes a circle. At
        // density 2, 152px / 2 gives a radius of 76px.
        int rx = DimenUtil.dp2px(76f) / 2;
        int ry = rx;
        ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, rx, ry, null, new HeadViewDisplayer(this), null);
        // Rows without a mobile number get empty text, so a recycled row doesn't keep an old
        // number.
        if (!EmptyUtil.isEmpty(item.mobile)) {
            holder.user_tel_num.setText(OneMoneyUtil.getPatternName(item.mobile));
        } else {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as milliseconds since the epoch, the unit the Date(long) constructor
        // takes.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, item.num));
    }

    /**
     * Sets a loaded bitmap only while the fragment is still referenced and the bitmap is non-null;
     * otherwise the placeholder stays.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {
        private WeakReference<OneYuanEquityFragment> mActivityRef;

        public HeadViewDisplayer(OneYuanEquityFragment activity) {
            mActivityRef = new WeakReference<OneYuanEquityFragment>(activity);
            setFlagShow(4);
        }

        private OneYuanEquityFragment getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
            OneYuanEquityFragment activity = getUserInfoActivity();
            if (activity != null) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }


    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh runs the same full reload as resume and retry.
            refresh();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the return from the payment screen and the other
        // screens this fragment opens.
        super.onResume();
        refresh();
    }

    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            // The page is incremented before the request, so the records callback sees the new
            // page number and appends rather than clears.
            ++mCurrentPage;
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        }
    }

    /**
     * Shows the loading state and resets paging; the records request follows from the info
     * callback, not from here.
     */
    private void refresh() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        mCurrentPage = 1;
        loadOneGetInfo();
    }

    /**
     * When the login user has userPayResp 0, it is reset to -1 before the success screen opens, so
     * a later call doesn't open it again.
     */
    protected void onRestart() {
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccessActivity();
        }
    }

    /**
     * Handles only the payment request; RESULT_OK reloads the data and opens the success screen,
     * and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_USER_PAY:
                if (mActivity.RESULT_OK == resultCode) {
                    refresh();
                    openSuccessActivity();
                }
                break;
        }
    }

    /**
     * Needs mEquityInfo to be non-null; passes the stored order number, the period id and the
     * confirmed count.
     */
    private void openSuccessActivity() {
        Intent intent = new Intent(mActivity, OneYuanSuccessActivity.class);
        intent.putExtra("extra_orderNo", mOrderNo);
        intent.putExtra("extra_periodId", mEquityInfo.periodId);
        intent.putExtra("extra_number", mWantNum);
        startActivity(intent);
    }


    /**
     * A single-use loader for the order number. execute guards its state, load shows a dialog that
     * cannot be dismissed by Back or an outside touch, and the dialog's onCreate starts the
     * request. Network errors keep the dialog open with a retry button; any other response, or a
     * cancel, ends the load through notifyLoadEnd. isAvailable reports whether the fragment and
     * the dialog are still live.
     */
    private static class PayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<OneYuanEquityFragment> mActivityRef;
        /**
         * Dialog views are held weakly and cleared by notifyLoadEnd; startAssestApi and the
         * callbacks need them to be set, which happens in the dialog's onCreate.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        /**
         * Once true, later execute calls return without loading.
         */
        private boolean mIsLoadSuccess;
        /**
         * True from execute until notifyLoadEnd; guards against starting twice and against ending
         * a load that isn't running.
         */
        private boolean mIsLoading;
        private int mAmount;
        private int mPeriodId;


        public PayLoader(OneYuanEquityFragment activity, int amount, int periodId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<OneYuanEquityFragment>(activity);
            mAmount = amount;
            mPeriodId = periodId;
        }


        private OneYuanEquityFragment getOneGetEquityFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws IllegalAccessError, and calling it after a
         * success returns silently. The state is checked and set under the lock, while load runs
         * outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must be called while loading, or IllegalStateException is thrown. It swaps out the
         * dialog and view references under the lock, then dismisses outside it; the null mDialog
         * makes isAvailable false from then on.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The fragment reference is read without a null check; execute is called right after
            // construction from the buy dialog, while the fragment is still reachable.
            mDialog = new FreeDialog(mActivityRef.get().mActivity, R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // The request starts when the dialog is created, that is on show, because
                    // startAssestApi needs the weak view references set just above.
                    startAssestApi();
                }
            };
            // Back and outside taps can't dismiss the dialog; the cancel button calls cancel(),
            // which runs this listener and ends the load as failed.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button is hidden on each attempt and shown again only when a network error
            // arrives.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            OneYuanEquityFragment fragment = getOneGetEquityFragment();
            if (fragment != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                // Without a login user, only a toast is shown and no request is sent.
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    UserOneYuanPayOrderNoApi api = new UserOneYuanPayOrderNoApi(this);
                    api.setUserId(user.userId);
                    // The count and period are sent as decimal strings, so an amount of 3 is sent
                    // as "3".
                    api.setBuyNum("" + mAmount);
                    api.setPeriodId("" + mPeriodId);
                    // This loader is both the object passed to the API constructor and the
                    // callback for its result.
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            OneYuanEquityFragment activity = mActivityRef.get();
            // True only while the fragment is referenced, reports itself available, and
            // notifyLoadEnd has not yet cleared mDialog.
            return activity != null && activity.isAvailable() && mDialog != null;
        }


        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load running and the dialog open with a retry button;
            // notifyLoadEnd is not called, so mIsLoading stays true until a later response or a
            // cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                OneYuanEquityFragment activity = getOneGetEquityFragment();
                if (activity != null) {
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            // On a non-empty order number, it is saved on the fragment for the
                            // success screen, and payment starts for a result under
                            // REQUEST_CODE_USER_PAY, so onActivityResult in the fragment receives
                            // it.
                            if (!EmptyUtil.isEmpty(entity.result.orderNo)) {
                                activity.mOrderNo = entity.result.orderNo;
                                Intent intent = new Intent(activity.mActivity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", entity.result.orderNo);
                                intent.putExtra("extra_payment_price_info", "1元夺租房补贴");
                                intent.putExtra("extra_payment_price_num", mAmount);
                                intent.putExtra("extra_pay_type_one_yuan", "extra_pay_type_one_yuan");
                                activity.startActivityForResult(intent, REQUEST_CODE_USER_PAY);
                                Toast.makeText(activity.mActivity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (result != null && result.getStatusCode() == -9) {
                        Toast.makeText(activity.mActivity, "本期活动已结束！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means only that no exception arrived, even when no order number
                    // was obtained; either way the dialog is dismissed.
                    notifyLoadEnd(exception == null);
                }

            }

        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Shows the waiting text while the request runs, if the dialog text view is still
            // reachable.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单号...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage is appended only when it is positive, so a 40 percent progress adds
                // 40 and a percent sign, while 0 leaves the previous text.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取订单号..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
