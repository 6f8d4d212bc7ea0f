/*
 * Shows a paged list of network brokers with pull-down refresh and pull-up loading, a header with
 * the total count and a customer-service number, and a bottom button that either launches or
 * downloads the broker app. onRefresh resets the accumulated list and page number, and onLoad may
 * advance the page; both then call load. load sends a BrokerListApi request whose result passes
 * through HouseListLoader to an anonymous listener and then into setAdapterData. The list alllist,
 * the page number and the adapter are state shared by these calls, and onRefresh must run before
 * any load because it creates alllist. A footer view marks a failed or empty response, carries the
 * retry text, and its presence decides whether onLoad advances the page.
 */
package com.quavozo.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerListApi;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.BrokersAdapter;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

/**
 * Acts as its own refresh, load and click listener, so the swipe layout and the three clickable
 * views all call back into this instance.
 */
public class BrokersIntroductionActivity extends SupportActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, View.OnClickListener{
    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    private Context mActivity;
    private ListView mListView;
    /**
     * Singleton that supplies the selected city's id for every request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private BrokersAdapter mAdapter;
    private LoadingLayout loading_layout;
    private TextView total_brokers;
    private LinearLayout linear_bottom;
    /**
     * Compared against installed package names to choose between launching the broker app and
     * opening its download page; openApp also launches it by this name.
     */
    private final String brokerAppPackage = "com.quavozo.brokers";
    private TextView tvServiceNumber;
    private TextView rechargeView;
    private final int mPageSize = 10;
    /**
     * 1-based page number sent with each request; onRefresh resets it to 1, and onLoad increments
     * it only when no failure footer is shown.
     */
    private int mPageNo = 1;
    /**
     * Accumulates brokers across pages and is passed to the adapter as the same reference;
     * onRefresh replaces it with a new empty list.
     */
    private List<BrokerDetail> alllist;
    /**
     * Inflated once and kept so that the same footer can be added and removed repeatedly; its
     * failed_text triggers a reload.
     */
    private View layout_broker_loading;
    private TextView failed_text;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_brokers_introduction);
        mActivity = this;
        SupportBar supportBar = new SupportBar(getContext());
        supportBar.getTitle().setText("网络经纪人介绍");
        findWidgets();
        initSwipeRefresh();
        // Initial fetch goes through onRefresh so that alllist exists before load runs; it must
        // follow findWidgets because load and its callbacks use the views.
        onRefresh();
        tvServiceNumber.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        failed_text.setOnClickListener(this);
    }

    private void findWidgets() {
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        mListView = (ListView) findViewByID(R.id.lvBrokerIntroduce);
        linear_bottom = (LinearLayout) findViewByID(R.id.linear_bottom);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        rechargeView = (TextView) findViewById(R.id.rechargeView);
        // Header carries the service number and the total count; it is added before any setAdapter
        // call.
        View inflate = getLayoutInflater().inflate(R.layout.broker_header, null);
        layout_broker_loading = getLayoutInflater().inflate(R.layout.layout_broker_loading, null);
        failed_text = (TextView) layout_broker_loading.findViewById(R.id.failed_text);
        tvServiceNumber = (TextView) inflate.findViewById(R.id.tvServiceNumber);
        total_brokers = (TextView) inflate.findViewById(R.id.total_brokers);
        mListView.addHeaderView(inflate);
    }

    private void initSwipeRefresh() {
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);
        // BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoad.
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }

    /**
     * Requests page mPageNo of the selected city; without an active network it only stops the
     * indicators and toasts, leaving the page number and list as they are.
     */
    public void load() {
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
            BrokerListApi api = new BrokerListApi((this));
            api.setCityId(mData.getOpenCityData().getCity(mData.getCitySelected()).id);
            api.setPage(mPageNo);
            api.setPageSize(mPageSize);
            api.setPropertyType(null);// 设置物业种类
            // The loader forwards an exception to onHouseListLoadException and anything else,
            // including a null page, to onHouseListLoadShowEnd.
            api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {

                @Override
                public void onHouseListLoadShowEnd(Page<BrokerDetail> page) {
                    setAdapterData(page);
                }

                @Override
                public void onHouseListLoadException(Exception exception) {
                    // On failure the count shows 0 and the footer appears so the user can tap
                    // retry; the adapter is rebuilt over the current alllist, so pages already
                    // loaded stay visible.
                    Spanned fromHtml = Html.fromHtml("共有<font color='#ff9900'>" + 0 + "</font>名网络经纪人");
                    total_brokers.setText(fromHtml);
                    loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    // The count check stops repeated failures from adding the footer a second
                    // time.
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(layout_broker_loading);
                    }
                    mAdapter = new BrokersAdapter(mActivity, alllist);
                    mListView.setAdapter(mAdapter);
                    stopRefresh();
                }
            }));
        } else {
            stopRefresh();
            Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets the header total from page.sum, or 0 when the page or its sum is empty, then branches
     * on whether an adapter exists. In the first-load branch a null page shows the footer, and a
     * page with an empty list removes the footer and shows an empty adapter. Otherwise the brokers
     * are appended to alllist. In later loads a null page shows the footer, and an empty list
     * toasts that there are no more brokers; otherwise the brokers are appended and handed to the
     * existing adapter.
     */
    private void setAdapterData(Page<BrokerDetail> page) {
        if (!EmptyUtil.isEmpty(page) && !TextUtils.isEmpty(page.sum)) {
            Spanned fromHtml = Html.fromHtml("共有<font color='#ff9900'>" + page.sum + "</font>名网络经纪人");
            total_brokers.setText(fromHtml);
        } else {
            Spanned fromHtml = Html.fromHtml("共有<font color='#ff9900'>" + 0 + "</font>名网络经纪人");
            total_brokers.setText(fromHtml);
        }
        // Null only until the first response, or a failure, creates an adapter; refreshes after
        // that take the else branch.
        if (mAdapter == null) {// 第一次进来初始化
            if (EmptyUtil.isEmpty(page)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(layout_broker_loading);
                }
                mAdapter = new BrokersAdapter(mActivity, alllist);
                mListView.setAdapter(mAdapter);
                stopRefresh();
                return;
            } else if (!EmptyUtil.isEmpty(page) && EmptyUtil.isEmpty(page.list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(layout_broker_loading);
                }
                mAdapter = new BrokersAdapter(mActivity, alllist);
                mListView.setAdapter(mAdapter);
                stopRefresh();
                return;
            }
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(layout_broker_loading);
            }
            alllist.addAll(page.list);
            mAdapter = new BrokersAdapter(mActivity, alllist);
            mListView.setAdapter(mAdapter);
        } else {// 设置数据
            if (EmptyUtil.isEmpty(page)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(layout_broker_loading);
                }
                mAdapter = new BrokersAdapter(mActivity, alllist);
                mListView.setAdapter(mAdapter);
                stopRefresh();
                // Only pages after the first move the selection, so a refresh leaves the list at
                // its top.
                if (mPageNo != 1) {
                    mListView.setSelection(130);
                }
                return;
            }
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(layout_broker_loading);
            }
            // A non-null page with an empty list ends paging with a toast; alllist and the adapter
            // are left unchanged.
            if (!EmptyUtil.isEmpty(page) && EmptyUtil.isEmpty(page.list)) {// 给尾部提示
                Toast.makeText(mActivity, "没有更多经纪人了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(page.list);
            // The existing adapter is given the list again instead of being recreated; after a
            // refresh this hands it the new alllist.
            mAdapter.setLandDetail(alllist);
            if (mPageNo != 1) {
                mListView.setSelection(130);
            }
        }
        // Reached only after a non-empty page has been appended, in either branch.
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /*
     * 第一次请求和上拉加载数据
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerDetail>> {
        private WeakReference<BrokersIntroductionActivity> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(BrokersIntroductionActivity mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<BrokersIntroductionActivity>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerDetail>> result, Exception excepiton, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, excepiton, from);
            if (excepiton != null) {
                onHouseListLoadListener.onHouseListLoadException(excepiton);
			} else if (result.getEntity() != null && result.getEntity().result != null) {
				com.quavozo.app.api.impl.entity.Page<BrokerDetail> page = result.getEntity().result;
                onHouseListLoadListener.onHouseListLoadShowEnd(page);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }

    public interface OnHouseListLoadListener {
		void onHouseListLoadShowEnd(com.quavozo.app.api.impl.entity.Page<BrokerDetail> page);

        void onHouseListLoadException(Exception exception);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the label reflects an install or uninstall made while the
        // user was away.
        if (brokerAppPackage.equals(openBrokerApp())) {// 打开经纪人APP
            rechargeView.setText("打开网络经纪人App");
        } else {
            rechargeView.setText("(立即申请)需要下载网络经纪人App");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.rechargeView):// 打开经纪人app
                if (brokerAppPackage.equals(openBrokerApp())) {// 打开
                    openApp(brokerAppPackage);
                } else {// 下载
                    // Opens the download page on the PHP host for the broker package, using
                    // whatever app handles ACTION_VIEW for that URI.
                    Uri uri = Uri.parse(Host.getPHPAddress() + "o/simple.jsp?pkgname=com.quavozo.brokers");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                break;
            case (R.id.tvServiceNumber):// 电话客服
                // Passes a confirmation prompt and the service number from resources to the phone
                // helper.
                CallPhoneUtil.callPhone(getContext(), "确定电话客服?", getResources().getString(R.string.user_one_money_service_num));
                break;
            // Retry from the failure footer reloads the current mPageNo without changing it.
            case (R.id.failed_text):// 重新加载数据
                load();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoad() {
        // With the footer shown, the last request failed or returned no page, so the same page is
        // asked for again. For example, if page 2 failed, the footer is present and pulling up
        // keeps mPageNo at 2.
        if (mListView.getFooterViewsCount() == 0) {
            mPageNo++;
        }
        load();
    }

    @Override
    public void onRefresh() {
        alllist = new ArrayList<BrokerDetail>();
        mPageNo = 1;
        load();
    }

    /**
     * Clears both the loading and refreshing indicators, since either gesture may have started the
     * request.
     */
    private void stopRefresh() {
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }

    private MainData mainData = (MainData) MainData.getInstance();

    /**
     * 获取当前设备上所有已安装的应用程序
     */
    public String openBrokerApp() {
        // Scans the installed packages linearly and returns brokerAppPackage when it is found,
        // otherwise null; callers compare the result with equals on the constant.
        PackageManager localPackageManager = getPackageManager();
        List<PackageInfo> localList = localPackageManager.getInstalledPackages(0);
        for (int i = 0; i < localList.size(); i++) {
            PackageInfo localPackageInfo = localList.get(i);
            String packageName = localPackageInfo.packageName;
            if (brokerAppPackage.equals(packageName)) {// 如果存在
                return packageName;
            }
        }
        return null;
    }

    /**
     * 打开指定包名的应用
     */
    private void openApp(String packageN) {
        // Looks up the package, queries its launcher activities, and starts the first match
        // through an explicit component.
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageN, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        // Uses only the first launcher activity that the query returns.
        ResolveInfo ri = apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            startActivity(intent);
        }
    }
}
