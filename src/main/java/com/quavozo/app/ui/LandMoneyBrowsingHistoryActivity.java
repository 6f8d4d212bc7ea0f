/*
 * Shows a paged list of browsing records for the house id passed in the intent, inside a
 * pull-to-refresh list with a loading, empty and failed overlay. onCreateSupport wires the views
 * and calls load. load checks the network and the login user, then requests page mPageNo of
 * mPageSize rows. HouseListLoader turns the callback into a listener call that feeds
 * setAdapterData. Rows pile up in alllist, which backs the adapter: onRefresh restarts at page 1
 * with a new list, and onLoad moves to the next page.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LandMoneyRecommendApi;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.LandMoneyBrowsingAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class LandMoneyBrowsingHistoryActivity extends SupportActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private Context mContext;
	/**
	 * Rows per request. The start parameter carries the page number itself, not a row offset, so
	 * page 3 sends start "3" with rows "10".
	 */
	private final int mPageSize = 10;
	/**
	 * 1-based number of the page most recently requested; onLoad raises it, onRefresh resets it
	 * and setAdapterData lowers it again when a later page comes back empty.
	 */
	private int mPageNo = 1;
	private ListView fdbbrowsing_list;
	private LandMoneyBrowsingAdapter fyBrowsingAdapter;
	private LoadingLayout loading_layout;
	private SwipeRefreshLayout fdbbrowsing_swipeRefresh;
	private String houseId;
	/**
	 * Every row loaded since the last refresh; the adapter is built on this list and is handed it
	 * again after each append.
	 */
	private List<LandMoneyFY> alllist;
	private MainData mainData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_fybrowinghistory);
		mContext = getContext();
		SupportBar bar = new SupportBar(this);
		bar.getTitle().setText("房源浏览记录");
		alllist = new ArrayList<LandMoneyFY>();
		// Widgets are looked up before initLoadingLayout and initSwipeRefresh use them, and
		// houseId is read before load sends it.
		findWidgets();
		getIntentData();
		initLoadingLayout();
		initSwipeRefresh();
		load();
	}

	private void findWidgets() {
		fdbbrowsing_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbbrowsing_swipeRefresh);
		fdbbrowsing_list = (ListView) findViewByID(R.id.fdbbrowsing_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
	}

	/**
	 * With no extras, houseId stays null and load still passes it to the request.
	 */
	private void getIntentData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			houseId = b.getString("key_house_id");
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initSwipeRefresh() {
		fdbbrowsing_swipeRefresh.setOnRefreshListener(this);
		fdbbrowsing_swipeRefresh.setOnLoadListener(this);
		fdbbrowsing_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbbrowsing_swipeRefresh.setLoadNoFull(false);
	}

	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("房源浏览记录为空", R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				load();
			}
		});
	}

	/**
	 * The adapter being null marks the first page. An empty first page shows the empty state and
	 * leaves the adapter null, so the next response is again treated as a first page.
	 */
	private void setAdapterData(List<LandMoneyFY> fybrowsinglist) {
		// 根据适配器和数据显示加载状态及列表
		if (fyBrowsingAdapter == null) {
			if (EmptyUtil.isEmpty(fybrowsinglist)) {
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
				stopRefresh();
				return;
			}
			alllist.addAll(fybrowsinglist);
			fyBrowsingAdapter = new LandMoneyBrowsingAdapter(mContext, alllist);
			fdbbrowsing_list.setAdapter(fyBrowsingAdapter);
		} else {
			// An empty page with an adapter present means there are no more rows. The counter
			// steps back, for example from 3 to 2, so the next load-more asks for page 3 again.
			// Rows already shown stay visible with the success status.
			if (EmptyUtil.isEmpty(fybrowsinglist)) {
				if (mPageNo > 1) {
					mPageNo--;
				}
				Toast.makeText(mContext, "没有更多房源浏览记录了", Toast.LENGTH_SHORT)
						.show();
				stopRefresh();
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_success);
				return;
			}
			alllist.addAll(fybrowsinglist);
			fyBrowsingAdapter.setLandMoneyBrowsing(alllist);
			// Only appended pages after the first move the selection, to position 130.
			if (mPageNo != 1) {
				fdbbrowsing_list.setSelection(130);
			}

		}

		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		stopRefresh();
	}

	/**
	 * Called on create, on retry, on refresh and on load-more; with no network it only stops the
	 * spinners and leaves mPageNo as it was, which a load-more then has not advanced.
	 */
	public void load() {
		if (!NetworkUtil.hasConnectedActiveNetwork()) {
			stopRefresh();
			Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The overlay shows loading only once a request will actually be built; every later exit
		// path sets another status.
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		LandMoneyRecommendApi api = new LandMoneyRecommendApi(this,4023);
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		// With no login user the request is not sent and the retry state is shown.
		if (mainData.getUserData().getLoginUser(true) == null) {
			stopRefresh();
			loading_layout
					.setLoadingStatus(LoadingLayout.Status.loading_failed);
			return;
		}
		api.setUserId(mainData.getUserData().getLoginUser(true).userId);
		api.setHouseId(houseId);
		api.setType(2);
		// The listener runs when the request ends and either fills the list or hides it and shows
		// the failed state with its retry button.
		api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(List<LandMoneyFY> fyrecommendlist) {
				// Makes the list visible again after an earlier failure hid it.
				fdbbrowsing_list.setVisibility(View.VISIBLE);
				setAdapterData(fyrecommendlist);
			}

			@Override
			public void onHouseListLoadException(Exception e) {
				fdbbrowsing_list.setVisibility(View.GONE);
				stopRefresh();
				loading_layout
						.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		}));
	}

	private void stopRefresh() {
		fdbbrowsing_swipeRefresh.setLoading(false);
		fdbbrowsing_swipeRefresh.setRefreshing(false);
	}

	/**
	 * Converts the API callback into exactly one listener call: the exception path when e is set,
	 * otherwise the page's list.
	 */
	private static class HouseListLoader extends
			ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {

		private OnHouseListLoadListener onHouseListLoadListener;
		private WeakReference<LandMoneyBrowsingHistoryActivity> mActivityRef;

		public HouseListLoader(LandMoneyBrowsingHistoryActivity mContext,
				OnHouseListLoadListener onHouseListLoadListener) {
			this.mActivityRef = new WeakReference<LandMoneyBrowsingHistoryActivity>(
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
			}
			Page<LandMoneyFY> page = response.getEntity().result;
			List<LandMoneyFY> properties = null;
			// A null page gives the listener a null list.
			if (page != null) {
				properties = page.list;
			}
			onHouseListLoadListener.onHouseListLoadShowEnd(properties);
		}
	}

	/**
	 * Result sink for HouseListLoader; each finished request ends in one of these two methods.
	 */
	public static interface OnHouseListLoadListener {
		void onHouseListLoadShowEnd(List<LandMoneyFY> propertiesList);

		void onHouseListLoadException(Exception e);
	}

	@Override
	public void onLoad() {
		// Increments only when the request can be sent; a failed page is kept for the retry and an
		// empty page steps back, so the next load-more asks for it again.
		if (NetworkUtil.hasConnectedActiveNetwork()) {
			mPageNo++;
		}
		load();
	}

	@Override
	public void onRefresh() {
		// A new list replaces the old one; the adapter keeps showing the old rows until
		// setAdapterData hands it the new list with page 1.
		alllist = new ArrayList<LandMoneyFY>();
		mPageNo = 1;
		load();
	}

	/**
	 * Puts the house id under the same key that getIntentData reads.
	 */
	public static void open(Activity activity, String houseId) {
		Intent intent = new Intent(activity,
				LandMoneyBrowsingHistoryActivity.class);
		intent.putExtra("key_house_id", houseId);
		activity.startActivity(intent);
	}

}
