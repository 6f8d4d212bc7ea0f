/*
 * Shows a paged list of the logged-in user's records of type 2, inside a pull-to-refresh list with
 * a loading, empty and failed overlay. The login user is read once, when the fragment is
 * constructed. onViewCreated finds the views, sets up the overlay and the swipe layout, and calls
 * load. load sends page mPageNo of mPageSize rows, and HouseListLoader passes the result through
 * the listener to setAdapterData. setAdapterData appends to alllist, which backs the adapter.
 * onAttach must run before load, because mActivity is the context for its toasts and for the
 * adapter.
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
import com.quavozo.app.ui.adapter.LandMoneyDetailAdapter;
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
public class LandMoneyCashFragment extends SupportFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private SupportActivity mActivity;
	private LandMoneyDetailAdapter fdbDetailAdapter;
	private ListView fdbdetail_list;
	/**
	 * Rows per request. The start parameter is the page number itself, so page 2 sends start "2"
	 * with rows "10".
	 */
	private final int mPageSize = 10;
	/**
	 * 1-based number of the page most recently requested; onLoad raises it, onRefresh resets it
	 * and an empty later page lowers it.
	 */
	private int mPageNo = 1;
	private SwipeRefreshLayout fdbdetail_swipeRefresh;
	private LoadingLayout loading_layout;
	private List<LandMoneyFY> alllist;
	private MainData mainData = (MainData) MainData.getInstance();
	/**
	 * Read once, when the fragment is constructed, so a login that happens afterwards is not seen
	 * by this instance, and load keeps stopping at its first check.
	 */
	User loginUser = mainData.getUserData().getLoginUser(true);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fdbdetail, container,
				false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SupportActivity, or this cast throws ClassCastException.
		mActivity = (SupportActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		fdbdetail_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbdetail_swipeRefresh);
		fdbdetail_list = (ListView) findViewByID(R.id.fdbdetail_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		// The views are found first because initLoadingLayout and initSwipeRefresh call methods on
		// them.
		alllist = new ArrayList<LandMoneyFY>();
		initLoadingLayout();
		initSwipeRefresh();
		load();
	}

	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("保证金记录为空", R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				load();
			}
		});
	}

	private void initSwipeRefresh() {
		fdbdetail_swipeRefresh.setOnRefreshListener(this);
		fdbdetail_swipeRefresh.setOnLoadListener(this);
		fdbdetail_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbdetail_swipeRefresh.setLoadNoFull(false);
	}

	public void load() {
		// Without a login user, load only shows a toast and returns before the network check and
		// before any loading status is set.
		if (loginUser == null) {
			Toast.makeText(mActivity, "请登录之后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		else if (!NetworkUtil.hasConnectedActiveNetwork()) {
			stopRefresh();
			Toast.makeText(mActivity, "当前没有网络，请链接网络后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		LandMoneyDetailApi api = new LandMoneyDetailApi(this, 4024);
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		api.setUserId(loginUser.userId);
		api.setType(2);
		// The listener either shows the list and merges the rows, or hides the list and shows the
		// failed state with its retry button.
		api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(List<LandMoneyFY> propertiesList) {
				fdbdetail_list.setVisibility(View.VISIBLE);
				setAdapterData(propertiesList);
			}

			@Override
			public void onHouseListLoadException(Exception e) {
				fdbdetail_list.setVisibility(View.GONE);
				stopRefresh();
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		}));
	}

	/**
	 * The adapter being null marks the first page. An empty first page shows the empty state, ends
	 * only the pull-down spinner and leaves the adapter null, so the next response is again
	 * treated as a first page.
	 */
	private void setAdapterData(List<LandMoneyFY> fybrowsinglist) {
		// 根据适配器和数据显示加载状态及列表
		if (fdbDetailAdapter == null) {
			if (EmptyUtil.isEmpty(fybrowsinglist)) {
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
				fdbdetail_swipeRefresh.setRefreshing(false);
				return;
			}
			alllist.addAll(fybrowsinglist);
			fdbDetailAdapter = new LandMoneyDetailAdapter(mActivity, alllist);
			fdbdetail_list.setAdapter(fdbDetailAdapter);
		} else {
			// An empty later page steps the counter back, for example from 3 to 2, so the next
			// load-more asks for page 3 again. It ends only the load-more spinner and keeps the
			// rows already shown.
			if (EmptyUtil.isEmpty(fybrowsinglist)) {
				if (mPageNo > 1) {
					mPageNo--;
				}
				Toast.makeText(mActivity, "没有更多保证金记录了", Toast.LENGTH_SHORT)
						.show();
				fdbdetail_swipeRefresh.setLoading(false);
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_success);
				return;
			}
			alllist.addAll(fybrowsinglist);
			fdbDetailAdapter.setLandDetail(alllist);
			if (mPageNo != 1) {
				fdbdetail_list.setSelection(130);
			}

		}

		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		stopRefresh();
	}

	/**
	 * Converts the API callback into exactly one listener call; a missing entity or a missing
	 * result is passed on as a null list instead of being dereferenced.
	 */
	private static class HouseListLoader extends
			ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {

		private OnHouseListLoadListener onHouseListLoadListener;
		private WeakReference<LandMoneyCashFragment> mActivityRef;

		public HouseListLoader(LandMoneyCashFragment mContext,
				OnHouseListLoadListener onHouseListLoadListener) {
			this.mActivityRef = new WeakReference<LandMoneyCashFragment>(
					mContext);
			this.onHouseListLoadListener = onHouseListLoadListener;
		}

		/***
		 * properties列表中数据为空 代表没有更多数据了
		 **/
		@Override
		protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> response,
				Exception e, SocketApiResponse.SARespFrom from) {
			super.onShowEnd(response, e, from);
			if (e != null) {
				onHouseListLoadListener.onHouseListLoadException(e);
				return;
			} else {
				if (response.getEntity() != null
						&& response.getEntity().result != null) {
						Page<LandMoneyFY> page = response.getEntity().result;
						List<LandMoneyFY> properties = null;
						// result was already checked above, so page is not null here.
						if (page != null) {
							properties = page.list;
						}
						onHouseListLoadListener.onHouseListLoadShowEnd(properties);
				} else {
					onHouseListLoadListener.onHouseListLoadShowEnd(null);
				}
			}
		}
	}

	public static interface OnHouseListLoadListener {
		void onHouseListLoadShowEnd(List<LandMoneyFY> propertiesList);

		void onHouseListLoadException(Exception e);
	}

	private void stopRefresh() {
		fdbdetail_swipeRefresh.setLoading(false);
		fdbdetail_swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onLoad() {
		// The page number moves forward only when the request can be sent; a failed request keeps
		// it for the retry and an empty later page steps it back. It still moves forward when the
		// user is not logged in.
		if (NetworkUtil.hasConnectedActiveNetwork()) {
			mPageNo++;
		}
		load();
	}

	@Override
	public void onRefresh() {
		// A new list replaces the old one; the adapter shows the old rows until page 1 arrives and
		// setAdapterData hands it the new list.
		alllist = new ArrayList<LandMoneyFY>();
		mPageNo = 1;
		load();
	}

	
}
