/*
 * Shows the logged-in user's rent-money account: balances, recent trade records and links to
 * recharge, withdraw, record and plan screens. The view is inflated in onCreateView, and
 * onViewCreated builds an AccountView that binds every widget and click handler. On each onResume,
 * login state picks whether the login prompt or the account panel shows; when logged in, a new
 * AccountLoader asks RichUserAccountApi for the account with its trade list. The loader holds the
 * fragment only weakly and, on its UI callback, hands the entity to AccountView.updateUi, which
 * fills the text views and the ListContentAdapter and sets the loading layout's status.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.RichUserRecord;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;

/**
 * 富租金
 */
public class RichAccountFragment extends SupportFragment {

    /**
     * Shared app singleton, cast to MainData; read for login state and written with the formatted
     * available balance.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Created in onViewCreated, so any use in onResume or the loader relies on the view having
     * been created first.
     */
    private AccountView mAccountView;
    private View mAccountLoginView;
    private View mAccountTopView;
    /**
     * Assigned inside the AccountView constructor rather than here, because it needs the
     * fragment's view to exist.
     */
    private SupportBarFragment mSupportBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rich_user_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before onResume, which reads mAccountLoginView and mAccountTopView that this
        // constructor assigns.
        mAccountView = new AccountView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is re-checked on every resume, so returning from UserLoginActivity switches from
        // the login prompt to the account panel and starts a load.
        if (mData.getUserData().isUserLogin()) {
            mAccountLoginView.setVisibility(View.GONE);
            mAccountTopView.setVisibility(View.VISIBLE);
            loadData();
        } else {
            mAccountLoginView.setVisibility(View.VISIBLE);
            mAccountTopView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // The spinner is shown before the request starts, so onShowEnd always has a loading state
        // to replace with success or failure.
        mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // A new loader is built on each call, so its mIsLoading and mIsLoadSuccess guards only
        // cover that one instance.
        new AccountLoader(this).execute();
    }

    // ---------------------------------------------------------------------------------------
    // AccountView Implement

    private class AccountView {

        private LoadingLayout mLoadingLayout;
        private View mAccountView;
        private TextView mCanUsed;
        private TextView mAmount;
        private TextView mIncome;
        private ListView mListView;
        private ListContentAdapter mAdapter;

        private RichUserAccount mUserAccount;

        /**
         * Binds widgets through the fragment's findViewByID and getView(), so it is only valid
         * once the fragment view is inflated.
         */
        public AccountView() {
            mSupportBar = new SupportBarFragment(RichAccountFragment.this);
            mSupportBar.getTitle().setText("我的富租金");
            mSupportBar.getView().findViewById(R.id.supportBar).setBackgroundColor(
                    getResources().getColor(R.color.colorfa4d4c));

            // 加载中布局
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            // Retry goes through onResume instead of loadData, so a user who logged out meanwhile
            // gets the login prompt rather than a request.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onResume();
                }
            });

            // These two fragment fields are the views onResume toggles between; they belong to the
            // fragment, not to AccountView.
            mAccountLoginView = findViewByID(R.id.accountLoginView);
            mAccountTopView = findViewByID(R.id.accountView);
            findViewByID(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
            });

            // Same layout id as mAccountTopView, so both fields point at one panel; requesting
            // focus moves keyboard focus onto it.
            mAccountView = getView().findViewById(R.id.accountView);
            mAccountView.setFocusable(true);
            mAccountView.setFocusableInTouchMode(true);
            mAccountView.requestFocus();
            mCanUsed = (TextView) findViewByID(R.id.canUsed);
            mAmount = (TextView) findViewByID(R.id.amount);
            mIncome = (TextView) findViewByID(R.id.income);

            // 余额
            getView().findViewById(R.id.amountView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLoginUser(true) gates each protected action; the screen opens
                            // only when it returns a user.
                            if (mData.getUserData().getLoginUser(true) != null) {
                                RichUserRecordListActivity.open(getSupportActivity(), 1);
                            }
                        }
                    });
            // 到账
            getView().findViewById(R.id.incomeView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mData.getUserData().getLoginUser(true) != null) {
                                RichUserRecordListActivity.open(getSupportActivity(), 4);
                            }
                        }
                    });
            // 富租金记录-更多
            getView().findViewById(R.id.moreView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mData.getUserData().getLoginUser(true) != null) {
                                RichUserRecordListActivity.open(getSupportActivity(), 1);
                            }
                        }
                    });
            // 需求
            getView().findViewById(R.id.btnDemand).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), RentalDemandActivity.class));
                        }
                    });
            // 充值
            getView().findViewById(R.id.addView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mData.getUserData().getLoginUser(true) != null) {
                                // The hosting activity is finished right after opening the
                                // recharge screen, so going back does not return to this page.
                                RichAddMoney.open(getActivity(), 2);
                                getActivity().finish();
                            }
                        }
                    });
            // 提现
            getView().findViewById(R.id.drawView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Withdraw also needs mUserAccount, which stays null until a load
                            // succeeds; the balance is passed as a string extra.
                            if (mData.getUserData().getLoginUser(true) != null && mUserAccount != null) {
                                Intent intent = new Intent(getActivity(), RichUserWithdrawActivity.class);
                                intent.putExtra("extra_payment_price_info", "" + mUserAccount.amount);
                                startActivity(intent);
                            }
                        }
                    }
            );
            // 租房方案
            getView().findViewById(R.id.btnHouseRentalPlan).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mData.getUserData().getLoginUser(true) != null) {
                                RichRentPayPlanListActivity.open(getActivity());
                            }
                        }
                    });
            // 出租方案
            getView().findViewById(R.id.usedView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mData.getUserData().getLoginUser(true) != null && mUserAccount != null) {
                                // Passes the unused income, income minus usedIncome, through
                                // FloatUtil.getTowFloat; e.g. income 500 and usedIncome 120 give
                                // 380.
                                RichUserPublishRentalCouponsActivity.open(getSupportActivity().getContext(), FloatUtil.getTowFloat(mUserAccount.income - mUserAccount.usedIncome));
                            }
                        }
                    });
            // 了解富租金
            findViewByID(R.id.pro_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RichAboutFZBActivity.open(getActivity(), Host.ABOUT_FZB_URL, "了解富租金", false);
                }
            });
            // 安全保障 - VIP
            findViewByID(R.id.pro_anquan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipKyjActivity.open(getSupportActivity());
                }
            });

            // 加载富租金模块
            mListView = (ListView) findViewByID(R.id.list);
            // The adapter starts empty; rows arrive only through updateUi after a successful load.
            mAdapter = new ListContentAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        }

        /**
         * A null account is ignored entirely, leaving earlier values and mUserAccount untouched.
         */
        private void updateUi(RichUserAccount userAccount) {
            if (userAccount != null) {
                // Writes the total balance into a static field on MainData, visible to other code
                // that reads it.
                MainData.TREASURE_PRICE = userAccount.amount;
                mUserAccount = userAccount;
                // The same available amount, income minus usedIncome, goes to the shared data
                // formatted by addComma4 and to mCanUsed formatted by addComma.
                mData.setUserPrice(RentMoneyUtil.addComma4(userAccount.income - userAccount.usedIncome));
                mCanUsed.setText(RentMoneyUtil.addComma(userAccount.income - userAccount.usedIncome));
                mAmount.setText(RentMoneyUtil.addComma(userAccount.amount));
                mIncome.setText(RentMoneyUtil.addComma(userAccount.income));

                // 加载富租金模块, 交易记录
                if (userAccount.tradeList != null && userAccount.tradeList.size() > 0) {
                    // Clearing first keeps rows from a previous load from piling up; on an empty
                    // or null list the view is just hidden and the adapter keeps its old rows.
                    mAdapter.clear();
                    mAdapter.addAll(userAccount.tradeList);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // AccountLoader Implement

    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> implements Available {

        /**
         * Weak, so a pending request does not keep a closed fragment in memory; every callback
         * must check for null.
         */
        private WeakReference<RichAccountFragment> mActivtyRef;
        /**
         * Makes execute return early once set; nothing in this class sets it.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public AccountLoader(RichAccountFragment activity) {
            // Display flag passed to the base UiCallback before the request starts.
            setFlagShow(7);
            mActivtyRef = new WeakReference<RichAccountFragment>(activity);
        }

        private RichAccountFragment getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }

        /**
         * The flag check and set happen under this object's lock so two concurrent calls cannot
         * both pass; a second call while loading throws IllegalAccessError.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    // 已经加载成功
                    return;
                }
                mIsLoading = true;
            }

            // 开始加载
            load();
        }

        /**
         * Kept separate from execute so the guard logic and the request setup stay apart.
         */
        private void load() {
            // AccountApi 访问
            startAssestApi();
        }

        /**
         * If the fragment is gone or no user is logged in, no request is sent and no callback
         * follows, so the spinner stays as set.
         */
        private void startAssestApi() {
            RichAccountFragment activity = getAccountActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                // Passes false here, unlike the click handlers, which pass true.
                User user = data.getUserData().getLoginUser(false);
                if (user != null) {
                    // The loader is passed both to the constructor and to execute, acting as the
                    // availability check and the result callback.
                    RichUserAccountApi api = new RichUserAccountApi(this);
                    api.setUserId(user.userId);
                    api.setWithTradeQuery(true);
                    api.execute(this);
                }
            }
        }

        /**
         * Lets the API layer skip the callback once the fragment is collected or reports itself
         * unavailable.
         */
        @Override
        public boolean isAvailable() {
            RichAccountFragment activity = mActivtyRef.get();
            return activity != null && activity.isAvailable();
        }

        /**
         * Runs on the UI thread; a network exception is checked first, so it takes precedence over
         * whatever result came back.
         */
        @Override
        protected void onShowEnd(ApiResponse<RichUserAccount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RichAccountFragment activity = getAccountActivity();
            if (activity != null) {
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else if (result != null && result.isOk()) {
                    ApiResponse.Entity<RichUserAccount> entity = result.getEntity();
                    // An OK response with no entity or no result is treated as a server-side
                    // failure.
                    if (entity != null && entity.result != null) {
                        // 加载数据更新页面
                        activity.mAccountView.updateUi(entity.result);
                        activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // 服务端错误
                        activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(activity.getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 有回应，但是提示错误
                    Toast.makeText(activity.getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
                    activity.mAccountView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // ListContentAdapter Implement

    private class ListContentAdapter extends ArrayAdapterSupport<RichUserRecord> {

        /**
         * Resource id 0 is never used, because getView inflates rich_user_record_list_item itself.
         */
        public ListContentAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Inflates with a null parent, which is why the lint warning is suppressed.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RichUserRecord item = getItem(position);

            ViewHolder holder;
            // Standard holder pattern: a new row caches its three TextViews in the tag, and a
            // recycled row reuses them without further lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rich_user_record_list_item, null);

                holder.logType = (TextView) findViewByID(convertView, R.id.logType);
                holder.time = (TextView) findViewByID(convertView, R.id.time);
                holder.money = (TextView) findViewByID(convertView, R.id.money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The time is set on every bind, so recycled rows never show a stale timestamp.
            holder.time.setText(DateUtil.strFormatTimeStr(item.createTime));
            getType(item, holder);
            getMoney(item, holder);

            return convertView;
        }

        private void getType(RichUserRecord item, ViewHolder holder) {
            holder.logType.setText(item.desc);
        }

        private void getMoney(RichUserRecord item, ViewHolder holder) {
            // logType 1 shows a "+" amount in red and 2 a "-" amount in dark grey; any other value
            // sets neither text nor colour.
            if (item.logType == 1) {
                // 收入
                holder.money.setText("+" + RentMoneyUtil.addComma(item.amount));
                holder.money.setTextColor(RichAccountFragment.this.getResources().getColor(R.color.color_red));
            } else if (item.logType == 2) {
                // 支出
                holder.money.setText("-" + RentMoneyUtil.addComma(item.amount));
                holder.money.setTextColor(RichAccountFragment.this.getResources().getColor(R.color.color_333333));
            }
        }

        /**
         * Cached per row view through setTag so getView does not search the row on each bind.
         */
        class ViewHolder {
            private TextView logType;
            private TextView money;
            private TextView time;
        }
    }
}
