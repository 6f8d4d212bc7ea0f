/*
 * Shows the logged-in user's subsidy records as a paged list inside a fragment, with pull-down
 * refresh and pull-up load-more. onViewCreated finds the views, wires the retry and swipe
 * listeners, then calls load, which requests page mPageNo of mPageSize rows. The reply comes back
 * through HouseListLoader, which takes the list out of the page and passes it to an anonymous
 * listener; that listener calls setAdapterData or shows the failed state. alllist collects every
 * page loaded since the last refresh and is handed to the adapter. onRefresh resets alllist and
 * the page number, and onLoad advances the page number.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyDetailApi;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.LandMoneySubsidyDetailAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

@SuppressLint("ResourceAsColor")
public class LandMoneySubsidyFragment
        extends SupportFragment
        implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private ListView fdbdetail_list;
    private LoadingLayout loading_layout;
    private SwipeRefreshLayout fdbdetail_swipeRefresh;
    private LandMoneySubsidyDetailAdapter fdbDetailAdapter;
    private SupportActivity mActivity;
    private List<LandMoneyFY> alllist;
    /**
     * Rows asked for per request, and the base of the scroll position used after a later page is
     * appended.
     */
    private final int mPageSize = 10;
    /**
     * Page number starting at 1. onLoad raises it, onRefresh resets it to 1, and an empty later
     * page lowers it again.
     */
    private int mPageNo = 1;
    private MainData mainData;
    /**
     * Read once in the constructor; load sends nothing while it is null.
     */
    User loginUser;

    public LandMoneySubsidyFragment() {
        mainData = (MainData) MainData.getInstance();
        // The user is resolved when the fragment is constructed, before it is attached, so a later
        // login change is not seen by this instance.
        loginUser = mainData.getUserData().getLoginUser(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fdbdetailsubsidy, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
        fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
        loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Created before load so that the first response has a list to fill.
        alllist = new ArrayList<>();

        initLoadingLayout();
        initSwipeRefresh();
        load();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the context for toasts and for the adapter; onAttach runs before onViewCreated,
        // so it is set by the time load runs.
        mActivity = (SupportActivity) activity;
    }

    /**
     * 初始化LoadingLayout
     */
    private void initLoadingLayout() {
        loading_layout.setEmptyInfo("空置期补贴为空", R.drawable.ic_search_not_house);
        loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    /**
     * 初始化SwipeRefresh
     */
    private void initSwipeRefresh() {
        fdbdetail_swipeRefresh.setOnRefreshListener(this);
        fdbdetail_swipeRefresh.setOnLoadListener(this);
        // BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoad.
        fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        fdbdetail_swipeRefresh.setLoadNoFull(false);
    }

    /**
     * 加载数据
     */
    public void load() {
        // With no user only a toast is shown; the loading state and the swipe indicators are left
        // as they are.
        if (loginUser == null) {
            Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
            return;
        } else if (!NetworkUtil.hasConnectedActiveNetwork()) {
            // No callback will follow, so the swipe indicators are stopped here before returning.
            stopRefresh();
            Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        LandMoneyDetailApi api = new LandMoneyDetailApi(this, 4024);
        // start carries the page number itself, not a row offset; the third page sends start "3"
        // with rows "10".
        api.setStart(String.valueOf(mPageNo));
        api.setRows(String.valueOf(mPageSize));
        api.setUserId(loginUser.userId);
        api.setType(1);
        // HouseListLoader reports back through this listener; a null list is treated as empty by
        // setAdapterData.
        api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
            @Override
            public void onHouseListLoadShowEnd(List<LandMoneyFY> houseList) {
                fdbdetail_list.setVisibility(View.VISIBLE);
                setAdapterData(houseList);
            }

            @Override
            public void onHouseListLoadException(Exception exception) {
                stopRefresh();
                fdbdetail_list.setVisibility(View.GONE);

                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));

    }

    /**
     * 设置listView数据
     *
     * @param list 加载的数据
     */
    private void setAdapterData(List<LandMoneyFY> list) {
        // A null adapter means no non-empty page has been shown yet. The adapter outlives
        // onRefresh, so a refresh takes the else branch and setLandDetail gives it the new
        // alllist.
        if (fdbDetailAdapter == null) {
            if (EmptyUtil.isEmpty(list)) {
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                stopRefresh();
                return;
            }
            alllist.addAll(list);
            fdbDetailAdapter = new LandMoneySubsidyDetailAdapter(mActivity, alllist);
            fdbdetail_list.setAdapter(fdbDetailAdapter);
        } else {
            if (EmptyUtil.isEmpty(list)) {
                // Undoes the increment from onLoad so the next pull asks for the same page again.
                // With pages 1–2 shown, a pull asks for 3; if page 3 is empty, mPageNo drops back
                // to 2 and the next pull asks for 3 again.
                if (mPageNo > 1) {
                    mPageNo--;
                }
                Toast.makeText(mActivity, "没有更多空置期补贴记录了", Toast.LENGTH_SHORT).show();
                stopRefresh();
                loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                return;
            }
            alllist.addAll(list);
            fdbDetailAdapter.setLandDetail(alllist);
            if (mPageNo != 1) {
                // The position is always 10 * 13 = 130, whichever page arrived.
                fdbdetail_list.setSelection(mPageSize * 13);
            }
        }
        loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
        stopRefresh();
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Both indicators are cleared because the caller may be ending either a refresh or a
        // load-more.
        fdbdetail_swipeRefresh.setLoading(false);
        fdbdetail_swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onLoad() {
        // Uses the same network test as load. Offline, load only shows a toast, so mPageNo stays
        // put and no page is skipped.
        if (NetworkUtil.hasConnectedActiveNetwork()) {
            mPageNo++;
        }
        load();
    }

    @Override
    public void onRefresh() {
        // A new list replaces the old one rather than clearing it. The adapter keeps showing the
        // old rows until a non-empty page 1 reaches setAdapterData.
        alllist = new ArrayList<>();
        mPageNo = 1;
        load();
    }

    /**
     * HouseListLoader calls exactly one of these two methods for each response.
     */
    public interface OnHouseListLoadListener {
        public void onHouseListLoadShowEnd(List<LandMoneyFY> houseList);

        public void onHouseListLoadException(Exception exception);
    }

    /**
     * 弱调用请求方法
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {
        private WeakReference<LandMoneySubsidyFragment> mActivityRef;
        private OnHouseListLoadListener onHouseListLoadListener;

        public HouseListLoader(LandMoneySubsidyFragment mContext, OnHouseListLoadListener onHouseListLoadListener) {
            mActivityRef = new WeakReference<>(mContext);
            this.onHouseListLoadListener = onHouseListLoadListener;
        }

        /**
         * An exception goes to the failure callback. When both the entity and its result exist,
         * the page's list is passed on, and it may be null. Otherwise null is passed, which
         * setAdapterData treats as an empty page.
         */
        @Override
        protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> response, Exception e,
                                 SocketApiResponse.SARespFrom respFrom) {
            super.onShowEnd(response, e, respFrom);
            if (e != null) {
                onHouseListLoadListener.onHouseListLoadException(e);
            } else if (response.getEntity() != null && response.getEntity().result != null) {
                Page<LandMoneyFY> page = response.getEntity().result;
                List<LandMoneyFY> list = null;
                if (page != null) {
                    list = page.list;
                }
                onHouseListLoadListener.onHouseListLoadShowEnd(list);
            } else {
                onHouseListLoadListener.onHouseListLoadShowEnd(null);
            }
        }
    }
}
