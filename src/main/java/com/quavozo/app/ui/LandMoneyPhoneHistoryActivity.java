/*
 * Shows one house's paged record list, with the house id taken from the "key_house_id" extra that
 * open() puts in the intent. load() requests one page at a time through LandMoneyRecommendApi.
 * HouseListLoader forwards the outcome to an anonymous listener, which hands the list to
 * setAdapterData. Pull-to-refresh resets to page 1 with a fresh list, and pull-up increments
 * mPageNo. mPageNo and alllist are shared between these handlers and setAdapterData, which rolls
 * the page back when a page comes back empty.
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
import com.quavozo.app.ui.adapter.LandMoneyPhoneHistoryAdapter;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.NetworkUtil;

public class LandMoneyPhoneHistoryActivity extends SupportActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private Context mContext;
	private LandMoneyPhoneHistoryAdapter fyBrowsingAdapter;
	private List<LandMoneyFY> alllist;
	private SwipeRefreshLayout fdbphone_swipeRefresh;
	private ListView fdbphone_list;
	private LoadingLayout loading_layout;
	/**
	 * Fixed page size of 10 rows. mPageNo counts pages from 1.
	 */
	private final int mPageSize = 10;
	private int mPageNo = 1;
	private String houseId;
	private MainData mainData = (MainData) MainData.getInstance();
   
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_phonehistory);

		mContext = getContext();
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText("房东电话查看记录");
		alllist = new ArrayList<LandMoneyFY>();
		findWidgets();
		// Must run before load() so houseId is set. Without the extra, houseId stays null and is
		// still sent.
		getIntentData();
		initLoadingLayout();
		initSwipeRefresh();
		load();
	}

	private void findWidgets() {
		fdbphone_swipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.fdbphone_swipeRefresh);
		fdbphone_list = (ListView) findViewByID(R.id.fdbphone_list);
		loading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
	}
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			houseId = extras.getString("key_house_id");
		}
	}

	private void initLoadingLayout() {
		loading_layout.setEmptyInfo("电话查看记录为空",R.drawable.ic_search_not_house);
		loading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				load();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void initSwipeRefresh() {
		fdbphone_swipeRefresh.setOnRefreshListener(this);
		fdbphone_swipeRefresh.setOnLoadListener(this);
		fdbphone_swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		fdbphone_swipeRefresh.setLoadNoFull(true);
	}

	public void load() {
		// With no network, the request is skipped and the swipe indicators stop. A load-more has
		// then not incremented mPageNo.
		if (!NetworkUtil.hasConnectedActiveNetwork()) {
			stopRefresh();
			Toast.makeText(mContext, "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		LandMoneyRecommendApi api = new LandMoneyRecommendApi(this,4023);
		// start carries the page number, not a row offset. Page 3 sends start "3" and rows "10".
		api.setStart(String.valueOf(mPageNo));
		api.setRows(String.valueOf(mPageSize));
		// getLoginUser(true), unlike the fragment, which passes false. With no login user the
		// request is not sent and the retry state is shown.
		if (mainData.getUserData().getLoginUser(true) == null) {
			stopRefresh();
			loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			return;
		}
		api.setUserId(mainData.getUserData().getLoginUser(true).userId);
		api.setHouseId(houseId);
		// Fixed request code 4023 and type 3 choose the record type. Their meaning is set by the
		// API.
		api.setType(3);

		api.execute(new HouseListLoader(this, new OnHouseListLoadListener() {
			@Override
			public void onHouseListLoadShowEnd(List<LandMoneyFY> list) {
				// The list is made visible before setAdapterData, even when the page turns out
				// empty.
				fdbphone_list.setVisibility(View.VISIBLE);
				setAdapterData(list);
			}

			@Override
			public void onHouseListLoadException(Exception e) {
				// On failure the list is hidden and the retry layout is shown.
				fdbphone_list.setVisibility(View.GONE);
				stopRefresh();
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		}));
	}

	/**
	 * The first non-empty page creates the adapter. An empty first page shows the empty state and
	 * leaves the adapter null, so a later non-empty page still goes through creation.
	 */
	private void setAdapterData(List<LandMoneyFY> list) {
		if (fyBrowsingAdapter == null) {
			if (EmptyUtil.isEmpty(list)) {
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
				stopRefresh();
				return;
			}
			
			alllist.addAll(list);
			// The adapter receives alllist itself, and later pages are appended to that list.
			fyBrowsingAdapter = new LandMoneyPhoneHistoryAdapter(mContext, alllist);
			fdbphone_list.setAdapter(fyBrowsingAdapter);
		} else {
			// Once the list exists, an empty page means no more records. The page counter steps
			// back, so the next load-more asks for this page again.
			if (EmptyUtil.isEmpty(list)) {
				if (mPageNo > 1) {
					mPageNo--;
				}
				Toast.makeText(mContext, "没有更多电话查看记录了", Toast.LENGTH_SHORT).show();
				stopRefresh();
				loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
				return;
			}
			// Refresh replaced alllist, so after a refresh this holds only the new page. For
			// example, after three pages of 30 rows, a refresh leaves 10 rows.
			alllist.addAll(list);
			fyBrowsingAdapter.setLandMoneyPhone(alllist);
			if (mPageNo != 1) {
				fdbphone_list.setSelection(130);
			}
			
		}
		loading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		stopRefresh();
	}
	

	private void stopRefresh() {
		fdbphone_swipeRefresh.setLoading(false);
		fdbphone_swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onLoad() {
		// Increments only when load() will actually send, so an offline pull-up does not skip a
		// page. For example, on page 2 offline, mPageNo stays 2.
		if (NetworkUtil.hasConnectedActiveNetwork()) {
			mPageNo++;
		}
		load();
	}

	@Override
	public void onRefresh() {
		// A new list, not cleared in place. The adapter keeps the old list until the next
		// non-empty page is passed to setLandMoneyPhone.
		alllist = new ArrayList<LandMoneyFY>();
		mPageNo = 1;
		load();
	}

	public static void open(Activity activity, String houseId) {
		// The house id goes under the same key that getIntentData reads back.
		Intent intent = new Intent(activity, LandMoneyPhoneHistoryActivity.class);
		intent.putExtra("key_house_id", houseId);
		activity.startActivity(intent);
	}

	public interface OnHouseListLoadListener {
		void onHouseListLoadShowEnd(List<LandMoneyFY> list);

		void onHouseListLoadException(Exception e);

	}

	private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandMoneyFY>> {
		private OnHouseListLoadListener onHouseListLoadListener;
		private WeakReference<LandMoneyPhoneHistoryActivity> mActivityRef;

		public HouseListLoader(LandMoneyPhoneHistoryActivity mContext, OnHouseListLoadListener onHouseListLoadListener) {
			mActivityRef = new WeakReference<LandMoneyPhoneHistoryActivity>(mContext);
			this.onHouseListLoadListener = onHouseListLoadListener;
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<LandMoneyFY>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			// The base handling runs before the listener is told.
			super.onShowEnd(result, exception, from);
			// An exception goes to the failure path. Otherwise a missing entity or result passes
			// null, and a missing page list also yields null.
			if (exception != null) {
				onHouseListLoadListener.onHouseListLoadException(exception);
			} else {
				if (result.getEntity() == null || result.getEntity().result == null) {
					onHouseListLoadListener.onHouseListLoadShowEnd(null);
				} else {
					Page<LandMoneyFY> page = result.getEntity().result;
					List<LandMoneyFY> list = null;
					if (page != null) {
						list = page.list;
					}
					onHouseListLoadListener.onHouseListLoadShowEnd(list);
				}
			}
		}
	}

}
