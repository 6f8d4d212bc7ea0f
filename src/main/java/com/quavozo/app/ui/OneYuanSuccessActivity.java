/*
 * Shows the result of joining a draw for one order: the numbers drawn for the user, and a notice
 * when fewer entries were granted than were paid for. onCreateSupport reads the order number and
 * period id from the Intent, then initView wires up the views and calls loadData. loadData sends
 * one request through OneYuanSuccessApi and shows a loading state. The weakly held UIDataCallback
 * hands the reply to onResultCallback, which calls updateUI on success and otherwise shows a
 * failed state with a retry. GridAdapter lists the drawn numbers in the grid.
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
import com.quavozo.app.api.impl.OneYuanSuccessApi;
import com.quavozo.app.api.impl.entity.OneYuanSucessInfo;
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

/**
 * @Description: 参与成功
 */

public class OneYuanSuccessActivity extends SupportActivity{

    /**
     * Holds the activity only through a WeakObject, so a reply that arrives after the screen is
     * gone does not keep it in memory and is dropped.
     */
    private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<OneYuanSucessInfo> {

        private final WeakObject<OneYuanSuccessActivity> mActivityRef;

        public UIDataCallback(OneYuanSuccessActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private OneYuanSuccessActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<OneYuanSucessInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Forwards only while the activity can still be reached; otherwise the reply is
            // ignored.
            if (getActivity() != null) {
                getActivity().onResultCallback(result, exception, from);
            }
        }
    }

    private MainData mData = (MainData) MainData.getInstance();
    private String mOrderon;
    private SupportBar mSupportBar;
    private User mUser;
    private LoadingLayout mLoadingLayout;
    private TextView next;
    private GridView mInfo;
    private TextView mUserNum, mTitle;
    private LinearLayout mLayout;
    private Button mShopping,mLook;
    private GridAdapter adapter;
    private View mMore;
    private TextView mSms, mWarning;
    private int mPeriodId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_get_equity_success);


        // Both extras are read before initView, because initView ends with loadData, which sends
        // mOrderon; a missing period id becomes 0.
        mOrderon = getIntent().getStringExtra("extra_orderNo");
        mPeriodId = getIntent().getIntExtra("extra_periodId", 0);

        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("参与成功");

        initView();
    }
    private void initView(){
        // The login user is read once here; every later loadData, including retries, sends this
        // user's userId.
        mUser = mData.getUserData().getLoginUser(false);

        mWarning = (TextView) findViewByID(R.id.warning);
        mTitle = (TextView) findViewByID(R.id.title);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry runs the same request again with the same order number and user.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void retry() {
                loadData();
            }
        });

        next = (TextView) findViewByID(R.id.next);
        next.setText("去看其它活动");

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

        mShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shopping button only closes this screen.
                finish();
            }
        });

        mLook.setText("参与记录");

        mLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the participation records and closes this screen, so Back from the records
                // does not return here.
                Intent intent = new Intent(OneYuanSuccessActivity.this, OneYuanUserActivity.class);
                startActivity(intent);
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two buttons, this opens the home list without finishing, so this
                // screen stays on the back stack.
                startActivity(new Intent(OneYuanSuccessActivity.this, OneYuanHomeActivity.class));
            }
        });
        loadData();


    }

    private void loadData() {
        // The status stays at loading until onResultCallback sets it to success or failed.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        OneYuanSuccessApi api = new OneYuanSuccessApi(this);
        api.setOrderNo(mOrderon);
        api.setUserId(mUser.userId);
        api.execute(new UIDataCallback(this));
    }

    private void onResultCallback(ApiResponse<OneYuanSucessInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<OneYuanSucessInfo> entity = result.getEntity();
            // A reply that is OK but has no entity, or an empty result, counts as a failure, the
            // same as a failed response.
            if (entity != null && !(EmptyUtil.isEmpty(entity.result))) {
                updateUI(entity.result);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }
    private void updateUI(final OneYuanSucessInfo result){


        // The title is built from the period id taken from the Intent, not from the reply.
        mTitle.setText("恭喜您，成功参与"+OneMoneyUtil.getOneMoneyHouseNumString(mPeriodId));

        if (!EmptyUtil.isEmpty(result.luckNumStr)) {
            // Appends the drawn numbers to the adapter; when the list is empty the grid stays
            // empty.
            adapter.addAll(result.luckNumStr);
        }
        // Read as paid entries (price) against granted entries (num). With price 5 and num 3, the
        // notice reports 5 - 3 = 2 entries taken by others and 3 granted. The notice is shown only
        // when price is greater than num.
        if (result.price != result.num) {
            String warningStr = "<b>温馨提示：</b> 您付款期间已有" + (result.price - result.num)
                    + "人次被其他用户购买，因此本期活动您可购买的次数为" + result.num
                    + "人次，您多支付的金额已为您转入快币余额，可用于参加新一期1元夺租房补贴活动。";
            if (result.price > result.num) {
                mWarning.setVisibility(View.VISIBLE);
                mWarning.setText(Html.fromHtml(warningStr));
            }
            // If no entry was granted, the numbers, title, SMS line and button row are hidden.
            // Only the link to other activities is left, and the bar title switches to the failure
            // text.
            if (result.num == 0) {
                mTitle.setVisibility(View.GONE);
                mInfo.setVisibility(View.GONE);
                mUserNum.setVisibility(View.GONE);
                mSms.setVisibility(View.GONE);
                mLayout.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
                mSupportBar.getTitle().setText("参与失败");
            }
        }
        // With more than 20 granted entries a "more" view appears, which opens the full number
        // list for this period and order.
        if (result.num > 20) {
            mMore.setVisibility(View.VISIBLE);
            mMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The period id goes as a string; the two middle arguments are empty strings.
                    OneYuanNumberDetailActivity.open(getContext(),
                            mPeriodId + "", "", "", mOrderon);

                }
            });
        }


    }
    /**
     * Starts this screen with the order number and the period id, which is parsed to the int the
     * screen reads.
     */
    public static void open(String periodId,String orderNo,Context context){
        Intent intent = new Intent(context, OneYuanSuccessActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        // periodId must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException before the screen starts.
        intent.putExtra("extra_periodId", Integer.parseInt(periodId));
        context.startActivity(intent);
    }
    /**
     * Shows a prompt dialog with only a confirm button: confirm dismisses it, and the cancel
     * button is hidden after show.
     */
    public void showDialog(String message) {
        SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示",
                message, new SimpleTextDialog.OnConfirmClickListener() {

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onConfirm(SimpleTextDialog dialog) {
                dialog.dismiss();

            }

            @Override
            public void onCancel(SimpleTextDialog dialog) {

            }
        });
        dialog.show();
        dialog.goneCancelBtn();
    }
    /**
     * Shows each string item in one TextView, reusing recycled row views through a ViewHolder.
     */
    public static class GridAdapter extends ArrayAdapterSupport<String> {

        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String textStr = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_one_money_number_detail_grid_item,
                        parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) findViewByID(convertView, R.id.text);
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
}
