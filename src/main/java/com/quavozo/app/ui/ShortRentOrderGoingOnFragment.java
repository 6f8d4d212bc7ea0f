/*
 * Lists the signed-in user's short-rent orders requested with type 1, ten per page, with
 * pull-to-refresh and load-more. load checks login and network, then sends a ShortRentMyOrderApi
 * request for mPageNo. HouseListLoader unwraps the page and reports either a list or an exception
 * through OnHouseListLoadListener. setAdapterData appends each page to alllist, creates the
 * adapter on the first non-empty page, sets the LoadingLayout state and stops the swipe
 * indicators. onRefresh restarts at page 1 with a fresh list, and onLoad asks for the page after
 * mLoadedPageNo.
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
import com.quavozo.app.api.impl.ShortRentMyOrderApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.OrderGoingOnAdapter;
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
public class ShortRentOrderGoingOnFragment extends SupportFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private SwipeRefreshLayout fdbdetail_swipeRefresh;
	private ListView fdbdetail_list;
	private LoadingLayout loading_layout;
	private SupportActivity mActivity;
	/**
	 * Rows of every page loaded since the last refresh; the adapter is handed this list, and
	 * onRefresh swaps in a new one.
	 */
	private List<ShortRentMyOrderEntity> alllist;
	/**
	 * Login state is read when the fragment is constructed and again at the start of each load(),
	 * so a later login is seen.
	 */
	private MainData mainData = (MainData) MainData.getInstance();
	private OrderGoingOnAdapter orderGoingOnAdapter;
	User loginUser = mainData.getUserData().getLoginUser(true);
	private final int mPageSize = 10;
	/**
	 * Page being requested, starting at 1.
	 */
	private int mPageNo = 1;
	/**
	 * Highest page that returned orders. For example, page 3 returns 10 orders, so this becomes 3
	 * and onLoad asks for page 4; if page 4 is empty it falls back to 3. After an empty first page
	 * it is 0.
	 */
	private int mLoadedPageNo = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bonussubsidying,
				container, false);
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SupportActivity) activity;
	}

	// context, 出现view (调用时机, 在onCreateView之后, 调用)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
		fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		// Paging and the adapter are reset because a recreated view has a new ListView; a kept
		// adapter would make setAdapterData skip setAdapter on it.
		alllist = new ArrayList<>();
		orderGoingOnAdapter = null;
		mPageNo = 1;
		mLoadedPageNo = 1;
		initLoadingLayout();
		initSwipeRefresh();
		load();

	}

	/**
	 *
	 * @property.作用:初始化loading_layout
	 */
	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("进行中活动为空", R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				load();
			}
		});
	}

	/**
	 *
	 * @property.作用: 自定义刷新方式
	 */
	private void initSwipeRefresh() {
		fdbdetail_swipeRefresh.setOnRefreshListener(this);
		fdbdetail_swipeRefresh.setOnLoadListener(this);
		fdbdetail_swipeRefresh
				.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbdetail_swipeRefresh.setLoadNoFull(false);
	}
	/**
	 * @property.作用: 加载当前页的进行中订单
	 */
	public void load() {
		loginUser = mainData.getUserData().getLoginUser(false);
		// Returns before touching loading_layout or the swipe indicators, so a gesture started
		// while logged out leaves them running.
		if (loginUser == null) {
			Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkUtil.hasConnectedActiveNetwork()) {
			stopRefresh();
			Toast.makeText(mActivity, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		ShortRentMyOrderApi api = new ShortRentMyOrderApi(
				ShortRentOrderGoingOnFragment.this, 6123);
		// Sends the page number itself, for example "2" for the second page, not a row offset.
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		api.setUserId(loginUser.userId);
		// The finished-order fragment sends 0 here.
		api.setType(1);
		api.execute(new HouseListLoader(ShortRentOrderGoingOnFragment.this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(
					List<ShortRentMyOrderEntity> list) {
				fdbdetail_list.setVisibility(View.VISIBLE);
				// Set before setAdapterData so an empty or null page does not count as loaded; on
				// an exception the value stays unchanged.
				mLoadedPageNo = EmptyUtil.isEmpty(list) ? mPageNo - 1 : mPageNo;
				setAdapterData(list);
			}
			@Override
			public void onHouseListLoadException(Exception e) {
				// Hides the list so that only the failed state shows; its retry listener calls
				// load again for the same mPageNo.
				fdbdetail_list.setVisibility(View.GONE);
				stopRefresh();
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_failed);

			}
		}));

	}

	/**
	 * @property.作用: 设置对应的list
	 */
	private void setAdapterData(List<ShortRentMyOrderEntity> list) {
		// An empty first page shows the empty state and creates no adapter, so the next load takes
		// this branch again.
		if (null == orderGoingOnAdapter) {
			if (EmptyUtil.isEmpty(list)) {
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_empty);
				fdbdetail_swipeRefresh.setRefreshing(false);
				return;
			} else {
				alllist.addAll(list);
				orderGoingOnAdapter = new OrderGoingOnAdapter(mActivity, alllist);
				fdbdetail_list.setAdapter(orderGoingOnAdapter);
			}
		} else {
			if (EmptyUtil.isEmpty(list)) {
				// An empty page 1 with an adapter means a refresh found nothing; alllist is then
				// the fresh empty list from onRefresh, so handing it over clears the rows.
				if (mPageNo == 1) {
					orderGoingOnAdapter.setLandDetail(alllist);
					loading_layout
							.setLoadingStatus(LoadingLayout.Status.loading_empty);
					stopRefresh();
					return;
				}
				// An empty later page means there is nothing more: only the load-more indicator
				// stops and the shown rows stay.
				Toast.makeText(mActivity, "没有更多进行中活动了",
						Toast.LENGTH_SHORT).show();
				fdbdetail_swipeRefresh.setLoading(false);
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_success);
				return;
			}
				alllist.addAll(list);
				// Needed after a refresh, because the adapter still holds the list object it was
				// built with, not the new alllist.
				orderGoingOnAdapter.setLandDetail(alllist);
				if (mPageNo != 1) {
					fdbdetail_list.setSelection(130);
				}
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		stopRefresh();

	}

	/**
	 * @property.作用: 停止刷新
	 */
	private void stopRefresh() {
		fdbdetail_swipeRefresh.setLoading(false);
		fdbdetail_swipeRefresh.setRefreshing(false);
	}

	/**
	 * 设置加载地回调
	 */
	@Override
	public void onLoad() {
		// Requests the page after the last one that loaded with orders, so a failed or empty page
		// is asked for again.
		mPageNo = mLoadedPageNo + 1;
		load();
	}

	/**
	 * 设置刷新地回调
	 */
	@Override
	public void onRefresh() {
		// Only the list and page are reset; the adapter is kept and receives the new list in
		// setAdapterData.
		alllist = new ArrayList<>();
		mPageNo = 1;
		load();
	}

	/**
	 * @property.作用:封装回调
	 */
	public interface OnHouseListLoadListener {
		public void onHouseListLoadShowEnd(List<ShortRentMyOrderEntity> list);

		public void onHouseListLoadException(Exception e);
	}

	/**
	 *
	 * @property.作用: loader来获取Model
	 */
	private static class HouseListLoader extends
			ApiRequestSocketUiCallback.UiCallback<Page<ShortRentMyOrderEntity>> {
		private WeakReference<ShortRentOrderGoingOnFragment> mActivityRef;
		private OnHouseListLoadListener onHouseListLoadListener;

		public HouseListLoader(ShortRentOrderGoingOnFragment mContext,
							   OnHouseListLoadListener onHouseListLoadListener) {
			mActivityRef = new WeakReference<>(mContext);
			this.onHouseListLoadListener = onHouseListLoadListener;
		}

		@Override
		protected void onShowEnd(
				ApiResponse<Page<ShortRentMyOrderEntity>> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			super.onShowEnd(result, exception, from);
			if (exception != null) {
				onHouseListLoadListener.onHouseListLoadException(exception);
			} else {
				// A missing entity or result is passed on as a null list, which meets the same
				// EmptyUtil.isEmpty checks as an empty page.
				if (result.getEntity() == null
						|| result.getEntity().result == null) {
					onHouseListLoadListener.onHouseListLoadShowEnd(null);
				} else {
					Page<ShortRentMyOrderEntity> data = result.getEntity().result;
					List<ShortRentMyOrderEntity> list = null;
					if (data != null) {
						list = data.list;
					}
					onHouseListLoadListener.onHouseListLoadShowEnd(list);
				}
			}
		}
	}
}
