/*
 * Shows the current period of a share-based purchase: a header with sold, remaining and total
 * counts and a progress bar, a paged list of purchase records, and a dialog for buying a number of
 * shares. Two loads feed the screen. The info load stores the period in mEquityInfo and fills the
 * header, while the records load appends pages to the list adapter, with mCurrentPage shared by
 * refresh, load-more and the records callback. A purchase runs from the dialog to PayLoader, which
 * fetches an order number and opens the payment screen for a result. The success screen opens
 * either from that result or from a payment flag found on the logged-in user in onResume, and
 * needs mEquityInfo already loaded.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.quavozo.app.api.impl.OneGetEquityApi;
import com.quavozo.app.api.impl.OneGetRecordsApi;
import com.quavozo.app.api.impl.UserOneMoneyPayOrderNoApi;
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

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBarFragment;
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

public class OneGetEquityFragment extends SupportFragment {

    /**
     * Fallback total of shares per period: it is the progress bar's maximum and the dialog's
     * purchase ceiling, while the header's total text is later replaced by the server's counts.
     */
    private static final int TOTAL_COUNT = 5000;
    /**
     * Rows requested per page; a reply shorter than this marks the list as exhausted in
     * updateRecordsUI.
     */
    private static final int PAGE_SIZE = 20;

    private TextView mJoinedCount, mSurplusCount, mIssueNum, mTotalNum;
    private ProgressBar mProgress;
    private ListView mListView;
    private OneGetEquityInfo mEquityInfo;
    private SwipeRefreshLayout mRefreshLayout;
    private OneGetRecordsAdapter mListViewAdapter;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    /**
     * One-based page counter: reset to 1 by refresh, raised by load-more and lowered again when a
     * later page fails.
     */
    private int mCurrentPage = 1;
    private CustomGroupLayout mIntroduction, mPublish, mUserCommentCount;
    private TextView mTitle;
    private MainData mData = (MainData) MainData.getInstance();
    private SupportActivity mActivity;
    /**
     * Share count from the last confirmed dialog, kept so the success screen can show how many
     * were bought.
     */
    private int mWantNum;
    /**
     * Order number from the last successful PayLoader reply; it stays null until one arrives, and
     * openSuccessActivity passes whatever value is held.
     */
    private String mOrderNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_one_get_equity, container, false);
        return view;
    }

    /**
     * The cast requires the host activity to be a SupportActivity and fails with
     * ClassCastException otherwise; mActivity is the context for dialogs, inflation and intents
     * throughout.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (SupportActivity) activity;
    }

    /**
     * Order matters: initListView assigns mUserCommentCount, which initValue then writes to, and
     * both loads run only after the views they fill exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitle();

        initListView();
        initValue();

        loadOneGetInfo();
        loadOneGetRecords(mCurrentPage, PAGE_SIZE);
    }

    /**
     * Shows a zero comment count until the info reply supplies the real one.
     */
    private void initValue() {
        mUserCommentCount.setKey(getString(R.string.user_comment_count, "0"));
    }

    /**
     * Builds the list header from its own layout and looks up every header widget in that header
     * view rather than the fragment, then wires the clicks, adapters and paging listeners.
     */
    private void initListView() {
        mListView = (ListView) findViewByID(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        View head_view = LayoutInflater.from(mActivity).inflate(R.layout.one_get_head, null);
        mJoinedCount = (TextView) findViewByID(head_view, R.id.join_count);
        mSurplusCount = (TextView) findViewByID(head_view, R.id.surplus_count);
        mIssueNum = (TextView) findViewByID(head_view, R.id.issue_num);
        mTotalNum = (TextView) findViewByID(head_view, R.id.total_need);
        mProgress = (ProgressBar) findViewByID(head_view, R.id.progressBar);
        // The maximum stays at TOTAL_COUNT, and updateEquityInfoUI later sets progress to the sold
        // count against it.
        mProgress.setMax(TOTAL_COUNT);
        mTotalNum.setText(getString(R.string.total_need, TOTAL_COUNT));

        // Does nothing until the info reply has set mEquityInfo, since the rule screen needs the
        // current period id.
        findViewByID(head_view, R.id.calculate_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEquityInfo != null) {
                    OneGetRegularActivity.open(getSupportActivity(), mEquityInfo.periodId, false);
                }
            }
        });

        //全屏展示图片
        findViewByID(head_view, R.id.pinganImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image fragment is added over the content area and put on the back stack, so
                // the back key removes it and returns to this screen.
                SimpleScaleableImageViewFragment fragment = new SimpleScaleableImageViewFragment();
                fragment.setImageId(R.drawable.everybottom);
                getSupportActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment).addToBackStack(null).commit();
            }
        });

        //立即参与
        findViewByID(head_view, R.id.join_at_once).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy dialog is built only once period info is loaded and a logged-in user is
                // returned; otherwise the tap has no visible effect here.
                if (mEquityInfo != null) {
                    final User loginUser = mData.getUserData().getLoginUser(true);
                    if (loginUser != null) {
                        // The dialog keeps its count in an EditText, and every path that changes
                        // it recomputes the price text through setGreenPay; the ceiling is always
                        // TOTAL_COUNT minus the sold count of the loaded period.
                        FreeDialog freeDialog = new FreeDialog(mActivity, R.layout.one_get_buy_dialog) {
                            @Override
                            protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                TextView title = (TextView) findViewByID(R.id.title);
                                ImageView surplus_iv = (ImageView) findViewByID(R.id.surplus);
                                ImageView plus_iv = (ImageView) findViewByID(R.id.plus);
                                final EditText selected_et = (EditText) findViewByID(R.id.selected_count_et);
                                final TextView total_tv = (TextView) findViewByID(R.id.total_pay);
                                final CheckBox isAgree = (CheckBox) findViewByID(R.id.checkBox);
                                TextView protocol = (TextView) findViewByID(R.id.agreeText);
                                protocol.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoadWebViewActivity.open(getContext(), Host.ONE_GET_PROTOCOL_URL, getString(R.string.one_get_protocol_title));
                                    }
                                });
                                // Minus button: an empty field counts as 0, and the count only
                                // drops while above 1, so 3 becomes 2 but 1 stays 1.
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
                                // Plus button: the count is raised first and the text watcher then
                                // clamps it. With 4990 sold the ceiling is 10, so pressing plus on
                                // 10 writes 11, the watcher resets it to 10 with a toast, and the
                                // price update below is skipped because 11 exceeds the ceiling.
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
                                // Confirm button. Each validation failure returns before dismiss,
                                // so the dialog stays open for the user to correct the count or
                                // tick the agreement; a parse failure still falls through to
                                // dismiss.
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
                                            // Stored before the order request so the success
                                            // screen can report the count after payment.
                                            mWantNum = num;
                                            // Each confirm creates a new loader with its own
                                            // loading state, which shows a progress dialog and
                                            // requests the order number.
                                            new PayLoader(OneGetEquityFragment.this, num, mEquityInfo.periodId).execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dismiss();
                                    }
                                });
                                // Keeps the typed count within the remaining shares and strips a
                                // leading zero; the setText calls inside re-enter this watcher
                                // with text that passes the checks, which ends the repetition.
                                selected_et.addTextChangedListener(new TextWatcher() {

                                    public String temp;

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        temp = s.toString();
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        try {
                                            // Empty text is read as 0; text that is not a number
                                            // throws and is only logged.
                                            int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                                            // Over the ceiling: with 4000 sold the ceiling is
                                            // 1000, so typing 6000 replaces the text with 1000 and
                                            // shows a toast.
                                            if (i > TOTAL_COUNT - mEquityInfo.sailNum) {
                                                selected_et.setText(String.valueOf(TOTAL_COUNT - mEquityInfo.sailNum));
                                                ToastUtil.showShort(getString(R.string.not_buy_more));
                                            } else if (start == 0 && s.charAt(0) == '0' && (i > 0 || TOTAL_COUNT - mEquityInfo.sailNum > 0)) {
                                                if (i == 0) {
                                                    i++;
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
                                // Puts the cursor after any existing text so typing appends.
                                selected_et.setSelection(selected_et.length());
                                title.setText(getString(R.string.one_get_buy_title, OneMoneyUtil.getOneMoneyNumString(mEquityInfo.periodId)));
                                // When fewer than 10 shares remain, the count is prefilled with
                                // all of them; with 4995 sold the field starts at 5.
                                if (TOTAL_COUNT - mEquityInfo.sailNum < 10) {
                                    selected_et.setText(String.valueOf(TOTAL_COUNT - mEquityInfo.sailNum));
                                }
                                // Shows the price for the starting count; if the field is empty,
                                // parsing throws, the error is logged and the price stays unset.
                                try {
                                    int pay = Integer.parseInt(selected_et.getText().toString());
                                    setGreenPay(pay, total_tv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Formats the should_pay string with the count and colours the
                            // characters from index 5 up to two before the end.
                            private void setGreenPay(int num, TextView total_tv) {
                                SpannableString totalStr = new SpannableString(getString(R.string.should_pay, num));
                                totalStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_45B035)), 5, totalStr.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                total_tv.setText(totalStr);
                            }
                        };
                        freeDialog.show();
                    }
                }
            }
        });

        // The header is added before the adapter is set, which older ListView versions require for
        // headers to show.
        mListView.addHeaderView(head_view);
        mListViewAdapter = new OneGetRecordsAdapter();
        // The swipe adapter wraps the records adapter for load-more tracking, but the list itself
        // is bound to the records adapter directly.
        mSwipeAdapter = new SwipeAdapter<>();
        mSwipeAdapter.setAdapter(mListViewAdapter);
        mListView.setAdapter(mListViewAdapter);
        // Pull-to-refresh reloads page 1; load-more fetches the next page.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
        mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());

        //奖品说明
        mIntroduction = (CustomGroupLayout) findViewByID(head_view, R.id.prize_introduction);
        mPublish = (CustomGroupLayout) findViewByID(head_view, R.id.recent_publish);
        mUserCommentCount = (CustomGroupLayout) findViewByID(head_view, R.id.comment_count);
        mTitle = (TextView) findViewByID(head_view, R.id.current_title);

        // Header rows that open the prize description, the recent results and the comments screen.
        mIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneGetPrizeInfoActivity.open(mActivity);
            }
        });
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneGetRecentPublishActivity.open(mActivity);
            }
        });

        //用户晒单
        mUserCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, TheSunActivity.class));
            }
        });
    }

    /**
     * Builds the title bar with a records icon on the right that opens the user's purchase list
     * only when a logged-in user is returned.
     */
    private void initTitle() {
        SupportBarFragment supportBarFragment = new SupportBarFragment(this);
        supportBarFragment.getTitle().setText(getString(R.string.one_get_equity));
        ImageView right_iv = (ImageView) supportBarFragment.getView().findViewById(R.id.supportBarImage);
        right_iv.setImageResource(R.drawable.icon_buy_record);
        right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User loginUser = mData.getUserData().getLoginUser(true);
                if (loginUser != null) {
                    Intent intent = new Intent(mActivity, UserOneMoneyActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the current period's info; the reply reaches onOneGetEquityInfoCallback through a
     * callback that holds this fragment weakly.
     */
    private void loadOneGetInfo() {
        OneGetEquityApi api = new OneGetEquityApi(this);
        api.execute(new OneGetEquityInfoCallback(this));
    }

    /**
     * Fetches one page of purchase records; the reply is handled by onOneGetRecordsCallback, which
     * reads mCurrentPage to decide between replacing and appending.
     */
    private void loadOneGetRecords(int pageNum, int pageSize) {
        OneGetRecordsApi api = new OneGetRecordsApi(this);
        api.setPageNum(pageNum);
        api.setPageSize(pageSize);
        api.execute(new OneGetRecordsCallback(this));
    }

    /**
     * Holds the fragment only weakly, so a pending request does not keep it reachable, and a reply
     * arriving after it is collected is dropped.
     */
    private static class OneGetEquityInfoCallback extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {

        private final WeakObject<OneGetEquityFragment> mActivityRef;

        public OneGetEquityInfoCallback(OneGetEquityFragment activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneGetEquityInfoCallback(result, exception, from);
            }
        }
    }

    /**
     * Same weak forwarding as the info callback, for pages of purchase records.
     */
    private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>> {

        private final WeakObject<OneGetEquityFragment> mActivityRef;

        public OneGetRecordsCallback(OneGetEquityFragment activity) {
            mActivityRef = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                mActivityRef.get().onOneGetRecordsCallback(result, exception, from);
            }
        }
    }

    /**
     * Only an ok reply with a non-null result replaces mEquityInfo; failures and empty replies
     * keep the previous info and header.
     */
    private void onOneGetEquityInfoCallback(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                mEquityInfo = entity.result;
                updateEquityInfoUI(mEquityInfo);
            }
        }
    }

    /**
     * Both loading indicators are cleared first, so a failed or empty reply never leaves the
     * spinner or load-more state running.
     */
    private void onOneGetRecordsCallback(ApiResponse<Page<OneGetRecords>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        if (result != null && result.isOk()) {
            ApiResponse.Entity<Page<OneGetRecords>> entity = result.getEntity();
            // An ok reply without an entity or page leaves the list and title unchanged.
            if (!EmptyUtil.isEmpty(entity) && !EmptyUtil.isEmpty(entity.result)) {
                List<OneGetRecords> records = entity.result.list;
                updateRecordsUI(records);
            }
        } else if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the header from the server: remaining is counts minus sold, so counts of 5000 and 1200
     * sold show 3800 remaining.
     */
    private void updateEquityInfoUI(OneGetEquityInfo equityInfo) {
        mJoinedCount.setText(String.valueOf(equityInfo.sailNum));
        SpannableString issueStr = new SpannableString(getString(R.string.issueStr, OneMoneyUtil.getOneMoneyNumString(equityInfo.periodId)));
        // Colour and bold cover every character except the first and the last of the formatted
        // issue text.
        issueStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_dd3413)), 1, issueStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        issueStr.setSpan(new StyleSpan(Typeface.BOLD), 1, issueStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIssueNum.setText(issueStr);
        mSurplusCount.setText(String.valueOf(equityInfo.counts - equityInfo.sailNum));
        mTotalNum.setText(getString(R.string.total_need, equityInfo.counts));
        mProgress.setProgress(equityInfo.sailNum);
        // A missing comment count is shown as 0.
        mUserCommentCount.setKey(getString(R.string.user_comment_count, EmptyUtil.isEmpty(equityInfo.commentNum) ? "0" : equityInfo.commentNum));
    }

    /**
     * Page 1 replaces the list and sets the title for an empty or non-empty period; later pages
     * append. A full page of 20 leaves load-more on, while 13 rows turn it off.
     */
    private void updateRecordsUI(List<OneGetRecords> records) {
        if (mCurrentPage == 1) {
            mListViewAdapter.clear();
            if (records.size() == 0) {
                mTitle.setText(getString(R.string.current_issue_no_records));
            } else {
                mTitle.setText(getString(R.string.current_issue_records));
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
     * Array adapter of purchase records that inflates rows once and reuses them through a
     * ViewHolder stored in each row's tag.
     */
    private class OneGetRecordsAdapter extends ArrayAdapterSupport<OneGetRecords> {

        public OneGetRecordsAdapter() {
            super(mActivity, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every drawn position is reported to the swipe adapter before the row is built; the
            // view it returns is not used.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            OneGetRecords item = getItem(position);
            ViewHolder holder;
            // A new row is inflated and its holder cached in the tag; a recycled row reuses the
            // holder, so updateViewHolder must reset every field.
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

    /**
     * Binds one record to a row: avatar, masked mobile name, purchase time and share count.
     */
    private void updateViewHolder(ViewHolder holder, OneGetRecords item) {

        // The default avatar is set first so a recycled row never shows the previous user's
        // picture while the new one loads.
        holder.user_head_iv.setImageResource(R.drawable.user_logo);
        // Both corner radii are half of 76dp converted to pixels.
        int rx = DimenUtil.dp2px(76) / 2;
        int ry = rx;
        ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, rx, ry, null, new HeadViewDisplayer(this), null);

        // When the mobile number is empty the text is cleared, so a recycled row never keeps the
        // name from an earlier item.
        if (!EmptyUtil.isEmpty(item.mobile)) {
            String name = OneMoneyUtil.getPatternName(item.mobile);
            holder.user_tel_num.setText(name);
        } else {
            holder.user_tel_num.setText("");
        }
        // buyTime is read as epoch milliseconds for the Date constructor.
        holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
        holder.user_buy_num.setText(getString(R.string.join_count, item.num));
    }

    /**
     * Caches the four row widgets so getView avoids looking them up again on each reuse.
     */
    private static class ViewHolder {
        public ImageView user_head_iv;
        public TextView user_tel_num;
        public TextView user_buy_time;
        public TextView user_buy_num;

        public static ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.user_buy_num = (TextView) SupportFragment.findViewByID(view, R.id.user_buy_num);
            holder.user_buy_time = (TextView) SupportFragment.findViewByID(view, R.id.user_buy_time);
            holder.user_head_iv = (ImageView) SupportFragment.findViewByID(view, R.id.user_head_iv);
            holder.user_tel_num = (TextView) SupportFragment.findViewByID(view, R.id.user_tel_num);
            return holder;
        }
    }

    /**
     * Only a completed pull does work, by calling refresh; drag progress and cancel are ignored.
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
     * Advances the page before loading; if the load fails, onOneGetRecordsCallback steps it back.
     */
    private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            mCurrentPage++;
            loadOneGetRecords(mCurrentPage, PAGE_SIZE);
        }
    }

    /**
     * Sets a loaded avatar only if the fragment is still referenced and a bitmap arrived;
     * otherwise the default avatar set earlier remains.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {

        private WeakReference<OneGetEquityFragment> mActivityRef;

        public HeadViewDisplayer(OneGetEquityFragment activity) {
            mActivityRef = new WeakReference<OneGetEquityFragment>(activity);
            setFlagShow(4);
        }

        private OneGetEquityFragment getUserInfoActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ImageView iv, Bitmap result, Exception exception, From from) {
            OneGetEquityFragment activity = getUserInfoActivity();
            if (activity != null && result != null) {
                iv.setImageBitmap(result);
            }
        }
    }

    /**
     * Runs one order-number request behind a modal progress dialog. mIsLoading and mIsLoadSuccess
     * form a small state machine guarded by this object's lock: execute starts a run,
     * notifyLoadEnd finishes it, and a network error leaves the run open so the retry button can
     * call the API again.
     */
    private final static class PayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private FreeDialog mDialog;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private WeakReference<OneGetEquityFragment> mActivityRef;
        /**
         * True between execute and notifyLoadEnd; while true, mDialog and its weak widget
         * references are set.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private int mAmount;
        private int mPeriodId;

        /**
         * Amount and period are fixed per loader and sent as strings with every attempt, including
         * retries.
         */
        public PayLoader(OneGetEquityFragment activity, int amount, int periodId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<OneGetEquityFragment>(activity);
            this.mAmount = amount;
            this.mPeriodId = periodId;
        }

        private OneGetEquityFragment getOneGetEquityFragment() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call during a run throws, and after a successful run it returns without
         * loading; the flag is set under the lock and load runs outside it.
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
         * Ends the current run, and throws if none is active. The dialog and widget references are
         * swapped out under the lock and the dialog is dismissed outside it; clearing mDialog also
         * makes isAvailable report false from then on.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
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

        /**
         * Dereferences the fragment without a null check, so execute must be called while the
         * fragment is still alive. The first API call starts from the dialog's onCreate, once its
         * views exist.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get().mActivity, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // Weak references let the progress and end callbacks update the dialog without
                    // holding its views.
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button calls cancel, which fires the cancel listener
                            // below and ends the run as a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

            // The back key and outside touches cannot close the dialog, so the cancel button is
            // the only user exit.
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

        /**
         * Hides retry while a request is pending, then sends the order request with the user id,
         * amount, period and selected city; with no fragment or no logged-in user it returns
         * without sending, and the dialog stays open.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            OneGetEquityFragment activity = getOneGetEquityFragment();
            if (activity == null) {
                return;
            }
            final MainData data = (MainData) MainData.getInstance();
            final User user = data.getUserData().getLoginUser(false);
            if (user == null) {
                ToastUtil.showShort("登录无效，请重新登录");
                return;
            } else {
                UserOneMoneyPayOrderNoApi api = new UserOneMoneyPayOrderNoApi(this);
                api.setUserId(user.userId);
                api.setAmount("" + mAmount);
                api.setBatchNum("" + mPeriodId);
                api.setCityId(data.getCitySelectedId());
                api.setCityName(data.getCitySelected());
                api.execute(this);
            }
        }

        /**
         * Reports false once the fragment is gone or unavailable, or the run has ended and cleared
         * mDialog.
         */
        @Override
        public boolean isAvailable() {
            OneGetEquityFragment activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Only a positive percent replaces the text, so a 0% report keeps the plain loading
         * message.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在获取订单号..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单号...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * A network exception shows the retry button and keeps the run and dialog open. Any other
         * outcome shows a toast, closes the dialog through notifyLoadEnd and, when an order number
         * is present, opens the payment screen for a result.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

            boolean netException = ExceptionUtil.isNetworkException(exception);
            if (netException) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // If the fragment is gone, this returns before notifyLoadEnd and the run is left
                // open.
                OneGetEquityFragment activity = getOneGetEquityFragment();
                if (activity == null) {
                    return;
                }
                if (result != null && result.isOk()) {
                    ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                    if (entity != null && entity.result != null) {
                        // Both the entity and its result are checked before entity.result is read.
                        if (EmptyUtil.isEmpty(entity.result.orderNo)) {
                            Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        } else {
                            //成功获取订单号，进入支付页面
                            activity.mOrderNo = entity.result.orderNo;

                            // The order number, the item label, the share count and a pay-type
                            // marker travel as extras; the result returns to onActivityResult
                            // under REQUEST_CODE_USER_PAY.
                            Intent intent = new Intent(activity.mActivity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", entity.result.orderNo);
                            intent.putExtra("extra_payment_price_info", "1元夺租房券");
                            intent.putExtra("extra_payment_price_num", mAmount);
                            intent.putExtra("extra_pay_type_one_yuan", "extra_pay_type_one_yuan");
                            activity.startActivityForResult(intent, REQUEST_CODE_USER_PAY);
                            Toast.makeText(activity.mActivity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A status code of -9 gets its own toast; every other non-ok reply shows the
                    // generic failure toast.
                    if (result != null && result.getStatusCode() == -9) {
                        Toast.makeText(activity.mActivity, "本期活动已结束！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity.mActivity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }
                }
                // The success flag depends only on whether an exception arrived, not on whether an
                // order number was found.
                notifyLoadEnd(exception == null);
            }
        }
    }

    /**
     * Request code that onActivityResult matches to tell a payment result from any other.
     */
    private static final int REQUEST_CODE_USER_PAY = 1;

    /**
     * Each resume reloads page 1 and the header, then checks the user's payment flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        onRestart();
    }

    /**
     * Resets paging before reloading, so the records reply replaces the list instead of appending.
     */
    private void refresh() {
        mCurrentPage = 1;
        loadOneGetInfo();
        loadOneGetRecords(mCurrentPage, PAGE_SIZE);
    }

    /**
     * A payment flag of 0 on the logged-in user opens the success screen; resetting it to -1 first
     * makes this happen once per flag.
     */
    protected void onRestart() {
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccessActivity();
        }
    }

    /**
     * Only an OK result from the payment screen reloads the data and opens the success screen;
     * other request codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_USER_PAY:
                if (resultCode == mActivity.RESULT_OK) {
                    refresh();
                    openSuccessActivity();
                }
                break;
        }
    }

    /**
     * Reads mEquityInfo.periodId, so it needs the period info to have loaded; the order number and
     * count come from the last purchase made in this fragment.
     */
    private void openSuccessActivity() {
        ToastUtil.showShort("购买成功");
        Intent intent = new Intent(mActivity, OneGetEquitySuccessActivity.class);
        intent.putExtra("extra_orderNo", mOrderNo);
        intent.putExtra("extra_periodId", mEquityInfo.periodId);
        intent.putExtra("extra_number", mWantNum);
        startActivity(intent);
    }

}
