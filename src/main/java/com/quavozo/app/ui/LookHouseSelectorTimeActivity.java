/*
 * Runs the accompanied house-viewing screen. Each time the screen resumes with a logged-in user,
 * an OnlineLoader asks the server for an order number for that user. Depending on the reply, it
 * rewrites the information and button texts, or turns the submit button into a path to
 * PaymentActivity at a fixed price of 200. The loader holds the activity only through a weak
 * reference and writes straight into its private views. A RESULT_OK from payment moves on to
 * LookHouseSuccessfulActivity, and the loading layout's retry button simply reruns onResume.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LookHouseMoneyOrderNoApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class LookHouseSelectorTimeActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mSubmit;
    private TextView mEnter, mInformation;
    /**
     * Shared singleton, cast to MainData; the loader reaches the login user through activity.mData
     * rather than holding its own reference.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private View mSingContent;
    private LoadingLayout mLoadingLayout;
    /**
     * Refreshed on every onResume; null means no logged-in user, and then no request is sent.
     */
    private User mUser;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_look_house_service_select_time);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("带看服务");
        mSubmit = findViewByID(R.id.submit);
        mEnter = (TextView) findViewByID(R.id.enter);
        mInformation = (TextView) findViewByID(R.id.information);
        mSingContent = findViewByID(R.id.singContent);

        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry goes through onResume so that it repeats the same login check and starts a
                // fresh loader, exactly as returning to the screen would.
                onResume();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the default submit action until a successful order-number reply replaces
                // the listener. Only a non-null user moves on, and finish() removes this screen
                // from the back stack.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    Intent intent = new Intent(LookHouseSelectorTimeActivity.this, ServiceForAccompanyActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * One loader is created per resume, so each instance is meant to run once. Its two flags are
     * read and written only inside the synchronized block in execute().
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<LookHouseSelectorTimeActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(LookHouseSelectorTimeActivity supportActivity) {
            this.setFlagShow(7);
            // A weak reference lets the activity be collected while a request is still pending;
            // every access afterwards must cope with get() returning null.
            mActivityRef = new WeakReference<LookHouseSelectorTimeActivity>(supportActivity);
        }

        private LookHouseSelectorTimeActivity getLookHouseSelectorTimeActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }


        /**
         * The check and the flag update happen under one lock, so two concurrent callers cannot
         * both start a request. A call made while loading throws, and a call made after success
         * returns at once. The request itself starts outside the lock.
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
            startAssestApi();
        }

        /**
         * This only reveals content on success with a live activity. Failure cases are handled
         * earlier in onShowEnd, which returns before reaching this method.
         */
        private void notifyLoadEnd(boolean success) {
            LookHouseSelectorTimeActivity activity = getLookHouseSelectorTimeActivity();
            if (activity != null && success) {
                activity.mSingContent.setVisibility(View.VISIBLE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

            }
        }


        /**
         * The content is hidden and the loading spinner shown before the request starts. The
         * loader is passed both to the API and as its callback, so onShowEnd receives the reply.
         * This path needs a logged-in user, which onResume checks first.
         */
        private void startAssestApi() {
            LookHouseSelectorTimeActivity activity = getLookHouseSelectorTimeActivity();
            if (activity != null) {
                activity.mSingContent.setVisibility(View.GONE);
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                LookHouseMoneyOrderNoApi api = new LookHouseMoneyOrderNoApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }


        @Override
        public boolean isAvailable() {
            LookHouseSelectorTimeActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> res, Exception exception, SocketApiResponse.SARespFrom sarespFrom) {
            if (ExceptionUtil.isNetworkException(exception)) {
                mActivityRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else {
                final LookHouseSelectorTimeActivity activity = getLookHouseSelectorTimeActivity();
                if (activity != null) {
                    if (res != null && res.isOk()) {
                        // Held in a final local so the click listener below can capture it.
                        final String orderNo = res.getEntity().result.orderNo;
                        if (EmptyUtil.isEmpty(orderNo)) {
                            mActivityRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                            Toast.makeText(activity, "订单信息获取失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        activity.mInformation.setText("申请带看服务诚意金200元");
                        activity.mEnter.setText("缴纳诚意金");
                        // This replaces the listener set in onCreateSupport, so from now on submit
                        // opens payment instead of ServiceForAccompanyActivity.
                        activity.mSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("extra_orderNo", orderNo);
                                intent.putExtra("extra_payment_price_info", "带看服务诚意金");
                                intent.putExtra("extra_payment_price_num", 200);
                                // The request code is 1, but onActivityResult checks only the
                                // result code.
                                activity.startActivityForResult(intent, 1);
                            }
                        });
                    } else if (res != null && res.getStatusCode() == -3030) {
                        activity.lookServiceTextNoVip();
                    } else if (res != null && res.getStatusCode() == -3041) {
                        activity.lookServiceTextVip();
                    } else if (res != null && res.getStatusCode() == -3042) {
                        activity.lookServiceTextRental();
                    } else if (res != null && res.getStatusCode() == -9) {//此用户已经达到次数上限
                        activity.mInformation.setText("您的带看服务次数已用完,不可重复申请");
                        activity.mEnter.setText("了解详情");
                    } else {
                        mActivityRef.get().mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Content is revealed only when no exception came with the reply.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUser = mData.getUserData().getLoginUser(false);
        if (mUser != null) {
            // Super VIP users see the VIP text at once; the loader's reply may overwrite it later.
            if (mUser.isSuperVip()) {
                lookServiceTextVip();
            }
            // A new loader each time, so every resume sends a fresh request.
            new OnlineLoader(this).execute();
        }
    }

    private void lookServiceTextNoVip() {
        mInformation.setText("您的带看服务已开通,\n您已获赠3次免费带看机会");
        mEnter.setText("了解详情");
    }

    private void lookServiceTextVip() {
        mInformation.setText("尊敬的VIP会员,\n您已获赠6次免费带看机会");
        mEnter.setText("进入申请");
    }

    private void lookServiceTextRental() {
        mInformation.setText("尊敬的租房保用户,\n您已获赠6次免费带看机会");
        mEnter.setText("进入申请");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK opens the success screen and closes this one.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, LookHouseSuccessfulActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
