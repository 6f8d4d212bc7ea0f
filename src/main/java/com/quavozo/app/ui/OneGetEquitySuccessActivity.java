/*
 * Shows the result of a purchase of shares in one draw period, fetched from the server by order
 * number. onCreateSupport reads the period id, requested share count and order number from the
 * launching intent, binds the views and calls loadData, which is also run again by the loading
 * layout's retry listener. The request's answer comes back through UIDataCallback, which forwards
 * it to onResultCallback only while the activity can still be reached. On a usable response,
 * updateUI fills the grid with the lucky numbers and compares the requested count with the paid
 * count, showing a warning, a failure layout or a link to the full number list.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneGetEquitySuccessApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class OneGetEquitySuccessActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private int mPeriodId;
    private GridView mInfo;
    private GridAdapter adapter;
    private User mUser;
    private int mShoppingNum;
    private TextView mWarning;
    private TextView mSms;
    private View next;
    private TextView mTitle;
    private Button mShopping;
    private Button mLook;
    private LinearLayout mLayout;
    private String mOrderon;
    private View mUserNum;
    private LoadingLayout mLoadingLayout;
    private View mMore;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_equity_success);
        // A missing extra gives 0 here; mShoppingNum is later compared against the server's
        // realPayAmount, so a missing count reads as a mismatch whenever anything was paid.
        mPeriodId = getIntent().getIntExtra("extra_periodId", 0);
        mShoppingNum = getIntent().getIntExtra("extra_number", 0);
        mOrderon = getIntent().getStringExtra("extra_orderNo");
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("参与成功");
        // loadData reads mUser.userId, so the request expects a login user to be returned here.
        mUser = mData.getUserData().getLoginUser(false);
        mWarning = (TextView) findViewByID(R.id.warning);
        mTitle = (TextView) findViewByID(R.id.title);
        mUserNum = findViewByID(R.id.userNum);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        next = findViewByID(R.id.next);
        mInfo = (GridView) findViewByID(R.id.info);
        adapter = new GridAdapter(getContext());
        mInfo.setAdapter(adapter);
        mSms = (TextView) findViewByID(R.id.sms);
        mMore = findViewByID(R.id.more);
        mLayout = (LinearLayout) findViewByID(R.id.layout);
        mShopping = (Button) findViewByID(R.id.shopping);
        mLook = (Button) findViewByID(R.id.look);
        // The request starts before the title and button listeners are set; its answer arrives
        // through the callback, not inline.
        loadData();
        // The period id is formatted by OneMoneyUtil before being put into the congratulation
        // title.
        mTitle.setText("恭喜您，成功参与【" + OneMoneyUtil.getOneMoneyNumString(mPeriodId) + "期】");
        mShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        // Finishing after starting UserOneMoneyActivity keeps this result screen off the back
        // stack.
        mLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneGetEquitySuccessActivity.this, UserOneMoneyActivity.class);
                startActivity(intent);
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Each call, including every retry, sets the loading state first and then sends a fresh
     * request for the same order number and user id.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        OneGetEquitySuccessApi api = new OneGetEquitySuccessApi(this);
        api.setOrderNo(mOrderon);
        api.setUserId(mUser.userId);
        api.execute(new UIDataCallback(this));
    }

    /**
     * Holds one string per grid cell, used for the lucky numbers returned by the server.
     */
    public static class GridAdapter extends ArrayAdapterSupport<String> {

        public GridAdapter(Context context) {
            super(context, 0);
        }

        class ViewHolder {
            TextView text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            String textStr = getItem(position);
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) findViewByID(view, R.id.text);

                // The holder is stored under the R.id.text tag key, and the recycled-view branch
                // below reads it back with the same key.
                view.setTag(R.id.text, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.text);
            }
            holder.text.setText(textStr);
            return view;
        }
    }

    private void onResultCallback(ApiResponse<OneGetEquityInfo> result,
                                  Exception exception, SocketApiResponse.SARespFrom from) {

        // A null or not-ok result marks the loading layout as failed; exception and
        // from are not read.
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
            // An ok response whose entity or result is empty still counts as a failure; the
            // success state is set only after updateUI has filled the views.
            if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                updateUI(entity.result);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    private void updateUI(final OneGetEquityInfo result) {

        if (!EmptyUtil.isEmpty(result.luckNumStr)) {
            // addAll appends to whatever the adapter already holds; it is skipped when the server
            // sends no numbers.
            adapter.addAll(result.luckNumStr);
        }

        // Fewer shares were bought than requested: someone else took part of them during payment
        if (mShoppingNum != result.realPayAmount) {
            // Example: 10 shares requested and 7 paid puts 3 into the "taken by other users" count
            // and 7 into the allowed count; the text says the overpaid money went to the balance.
            String warningStr = "<b>温馨提示：</b> 您付款期间已有" + (mShoppingNum - result.realPayAmount) +
                    "人次被其他用户购买，因此本期活动您可购买的次数为" + result.realPayAmount + "人次，您多支付的金额已为您转入快币余额，可用于参加新一期" +
                    "1元夺千元现金活动。";
            // The warning view is made visible only when more were requested than were paid.
            if (mShoppingNum > result.realPayAmount) {
                mWarning.setVisibility(View.VISIBLE);
                mWarning.setText(Html.fromHtml(warningStr));
            }
            // With 0 paid, for example 5 requested, the warning shows 5 taken, every result view
            // is hidden, only the next button remains and the bar title switches to the failure
            // text.
            if (result.realPayAmount == 0) {
                mTitle.setVisibility(View.GONE);
                mInfo.setVisibility(View.GONE);
                mUserNum.setVisibility(View.GONE);
                mSms.setVisibility(View.GONE);
                mLayout.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
                mSupportBar.getTitle().setText("参与失败");
            }
        }

        // The full number list is offered only above 20 paid shares; 21 shows the button, 20 does
        // not.
        if (result.realPayAmount > 20) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OneMoneyNumberDetailActivity.class);
                    // The period id is passed as a string here, unlike the int extra this activity
                    // reads itself.
                    intent.putExtra("extra_periodId", "" + mPeriodId);
                    intent.putExtra("extra_recordId", result.recordId);
                    intent.putExtra("extra_orderNo", mOrderon);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Static, and reaches the activity only through mActivityRef, so the pending request holds no
     * direct reference to it.
     */
    private static class UIDataCallback extends
            ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {

        private final WeakObject<OneGetEquitySuccessActivity> mActivityRef;

        public UIDataCallback(OneGetEquitySuccessActivity activity) {
            this.mActivityRef = WeakObject.create(activity);
        }

        private OneGetEquitySuccessActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(
                ApiResponse<OneGetEquityInfo> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            // When get() returns null the response is dropped and no view is touched.
            if (getActivity() != null) {
                getActivity().onResultCallback(result, exception, from);
            }
        }
    }
}
