/*
 * Shows the outcome of a one-money rent-house participation order. `open` starts the screen with
 * an order number and period id, and `onCreateSupport` stores them. `initView` then binds the
 * views and calls `loadData`, which queries `OneGetEquitySuccessApi` while `LoadingLayout` shows
 * progress. The reply reaches `onResultCallback` through a callback that holds the screen only
 * weakly. On success, `updateUI` fills the grid with the lottery numbers and may show reward
 * dialogs, a partial-purchase warning, a failure layout or a link to the full number list.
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
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;

public class OneMoneyRentHouseSuccessActivity extends SupportActivity {
    private LoadingLayout mLoadingLayout;

    /**
     * The shared singleton is cast to `MainData`; `initView` reads the logged-in user from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private User mUser;

    private TextView mWarning;
    private TextView mTitle;
    private TextView mSms;
    private LinearLayout mLayout;
    private TextView next;
    private GridView mInfo;
    private TextView mUserNum;
    private Button mShopping;
    private Button mLook;
    private View mMore;
    private GridAdapter adapter;
    private SupportBar mSupportBar;
    /**
     * Order number from the intent extra; it is sent to the API and also passed to the
     * number-detail screen.
     */
    private String mOrderon;
    /**
     * Kept as a string but parsed with `Integer.parseInt` in `updateUI`, so the extra must hold a
     * decimal integer or that call throws.
     */
    private String mPeriodId;

    @Override protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_equity_success);
        // These extra keys must match the ones written by `open`.
        mOrderon = getIntent().getStringExtra("extra_orderNo");
        mPeriodId = getIntent().getStringExtra("extra_one_money_period_id");
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("参与成功");
        initView();
    }

    private void initView() {
        // `loadData` reads `mUser.userId`, so a user must be available here before the request is
        // built.
        mUser = mData.getUserData().getLoginUser(false);
        mWarning = (TextView) findViewByID(R.id.warning);
        mTitle = (TextView) findViewByID(R.id.title);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // A retry reruns the whole request, and `loadData` sets the layout back to the loading
        // state first.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override public void retry() {
                loadData();
            }
        });
        next = (TextView) findViewByID(R.id.next);
        next.setText("去看其他房源");
        mUserNum = (TextView) findViewByID(R.id.userNum);
        mUserNum.setText("您的抽奖号码为");
        mInfo = (GridView) findViewByID(R.id.info);
        adapter = new GridAdapter(getContext());
        mInfo.setAdapter(adapter);
        mSms = (TextView) findViewByID(R.id.sms);
        mMore = findViewByID(R.id.more);
        mLayout = (LinearLayout) findViewByID(R.id.layout);
        mShopping = (Button) findViewByID(R.id.shopping);
        mLook = (Button) findViewByID(R.id.look);
        // This button and `next` open the same listing screen and leave this one on the back
        // stack.
        mShopping.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(OneMoneyRentHouseSuccessActivity.this, OneRentHomeActivity.class));
            }
        });
        mLook.setText("参与记录");
        mLook.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(OneMoneyRentHouseSuccessActivity.this, UserOneMoneyHouseActivity.class);
                startActivity(i);
                // The record screen replaces this one, so pressing back from it does not return to
                // the result.
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(OneMoneyRentHouseSuccessActivity.this, OneRentHomeActivity.class));
            }
        });
        // Runs last because the callback's `updateUI` uses the adapter and views bound above.
        loadData();
    }

    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        OneGetEquitySuccessApi api = new OneGetEquitySuccessApi(this, true);
        api.setOrderNo(mOrderon);
        api.setUserId(mUser.userId);
        // The callback keeps only a weak reference, so a pending request does not keep a finished
        // activity reachable.
        api.execute(new UIDataCallback(this));
    }

    /**
     * `exception` and `from` are not inspected; any failure only switches the layout to the failed
     * state, from which the user can retry.
     */
    private void onResultCallback(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result == null || !result.isOk()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        ApiResponse.Entity<OneGetEquityInfo> entity = result.getEntity();
        // A reply with no entity or an empty result counts as a failure, the same as an error
        // response.
        if (entity == null || EmptyUtil.isEmpty(entity.result)) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        updateUI(entity.result);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    private void updateUI(final OneGetEquityInfo result) {
        // The two flags are checked independently, so both dialogs can open one after the other.
        if (result.showCard) {
            String dialogStr = "尊敬的乐租屋用户，您已经在一元租房活动中累计消费100元，为了感谢您对乐租屋的大力支持，我们特为您准备了100元购物卡，您可到“我的-我的购物卡”中查看，加入VIP会员可领取使用。";
            showDialog(dialogStr);
        }
        if (result.showRentCoupon) {
            String dialogStr = "尊敬的乐租屋用户，您已经在一元租房活动中累计消费300元，为了感谢您对乐租屋的大力支持，我们特为您准备了300元现金租房券，您可以到个人中心-我的现金租房券中使用。";
            showDialog(dialogStr);
        }
        mTitle.setText("恭喜您，成功参与" + OneMoneyUtil.getOneMoneyHouseNumString(Integer.parseInt(mPeriodId)));
        if (!EmptyUtil.isEmpty(result.luckNumStr)) {
            // One grid cell per lottery number; nothing is added when the list is empty.
            adapter.addAll(result.luckNumStr);
        }
        // Example: paid for 5 but got 3, so the warning reports 5 - 3 = 2 taken by others. If 0
        // were granted, the content area is hidden, `next` is shown and the bar title switches to
        // the failure text.
        if (result.shouldPayAmount != result.realPayAmount) {
            String warningStr = "<b>温馨提示：</b> 您付款期间已有" + (result.shouldPayAmount - result.realPayAmount) + "人次被其他用户购买，因此本期活动您可购买的次数为" + result.realPayAmount + "人次，您多支付的金额已为您转入快币余额，可用于参加新一期1元租房活动。";
            // Only a shortfall shows the warning; if more is granted than was paid for, the
            // difference is negative and the warning stays hidden.
            if (result.shouldPayAmount > result.realPayAmount) {
                mWarning.setVisibility(View.VISIBLE);
                mWarning.setText(Html.fromHtml(warningStr));
            }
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

        // Above 20 numbers the "more" view appears and opens the detail screen with the period,
        // buy id and order number.
        if (result.realPayAmount > 20) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneMoneyNumberDetailActivity.open(getContext(), "" + mPeriodId, result.buyId, "", mOrderon, true);
                }
            });
        }
    }

    /**
     * Entry point for callers. `periodId` must be numeric because `updateUI` parses it.
     */
    public static void open(String periodId, String orderNo, Context context) {
        Intent i = new Intent(context, OneMoneyRentHouseSuccessActivity.class);
        i.putExtra("extra_orderNo", orderNo);
        i.putExtra("extra_one_money_period_id", periodId);
        context.startActivity(i);
    }


    /**
     * A single-button notice: confirm dismisses it, cancel does nothing.
     */
    public void showDialog(String content) {
        SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示",
                content,
                new SimpleTextDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm(SimpleTextDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(SimpleTextDialog dialog) {

                    }

                    @Override
                    public void onClick(View view) {
                    }

                });
        dialog.show();
        // The cancel button is hidden only after `show()` has been called on the dialog.
        dialog.goneCancelBtn();
    }

    /**
     * Grid of lottery numbers. It passes resource 0 to the base class because `getView` inflates
     * its own item layout.
     */
    public static class GridAdapter extends ArrayAdapterSupport<String> {

        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            String textStr = getItem(position);
            ViewHolder holder;
            // Recycled views reuse their holder, so `findViewByID` runs once per created cell.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                // The holder is stored under the `R.id.text` key, and the lookup below must use
                // the same key.
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.text);
            }
            holder.text.setText(textStr);
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }

    }


    /**
     * Delivers the API result on the UI callback path, guarding against an activity that has
     * already been collected.
     */
    private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> {
        private final WeakObject<OneMoneyRentHouseSuccessActivity> mActivityRef;

        public UIDataCallback(OneMoneyRentHouseSuccessActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private OneMoneyRentHouseSuccessActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the weak reference was cleared, the result is dropped and no UI is touched.
            if (getActivity() == null) {
                return;
            }
            getActivity().onResultCallback(result, exception, from);
        }
    }
}
