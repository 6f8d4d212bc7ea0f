/*
 * Shows the logged-in user's one-yuan activity houses as a paged, pull-to-refresh list and lets
 * each row start a follow-up action. onCreateSupport runs init, which finds the views and calls
 * loadData. loadData builds an OMAHALoadData that wires the adapters and hands paging to
 * SearchOptions. Each page request runs through a one-shot ListContentLoader whose result returns
 * to OMAHALoadData.onApiEnd, which fills DataAdapter and sets the LoadingLayout state. DataAdapter
 * picks each row's status text and button action: open the detail screen, show the rent-payment
 * dialog (OMAHADialog fed by CheckPayRecordData), call the winner, extend the period, or pay. A
 * successful extension, a return from payment or a restart with a pending pay response all reload
 * from page 1.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckUserRentPayRecordApi;
import com.quavozo.app.api.impl.OneMoneyActionHouseSourceApi;
import com.quavozo.app.api.impl.entity.CheckUserRentPayRecord;
import com.quavozo.app.api.impl.entity.OneMoneyActionHouseSource;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.dialog.FilterHomeTypeDialog;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneMoneyActionHouseActivity extends SupportActivity {
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefresh;
	private LoadingLayout mLoadingLayout;
	/**
	 * Measured once in init and used only to size OMAHADialog's content to half the screen height.
	 */
	private int mScreenHeight;
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Built lazily on the first extension request and reused afterwards, so the day choices are
	 * fixed at creation.
	 */
	private FilterHomeTypeDialog typeDialog;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// The layout must be set before init looks up the list, refresh and loading views.
		setContentView(R.layout.support_list_activity);
		init();
	}

	private void init() {
		SupportBar supportBar = new SupportBar(getContext());
		supportBar.getTitle().setText("一元活动房源");
		findViewByID(R.id.supportBarInfo).setVisibility(View.GONE);
		mListView = findViewByID(R.id.listView);
		mSwipeRefresh = findViewByID(R.id.swipeRefresh);
		mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		// Screen height in pixels, e.g. 1920 on a 1080x1920 display, which later gives a 960-pixel
		// dialog body.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		// Must run last, because the OMAHALoadData constructor reads mSwipeRefresh, mListView and
		// mLoadingLayout, which are only assigned above.
		loadData();
	}

	private void loadData() {
		// Each call builds a fresh loader state with a new adapter that replaces the list's
		// adapter, so every reload starts again from page 1.
		new OMAHALoadData();
	}

	private void houseToPay(String houseid) {
		Map<String, Object> mParams = new HashMap<String, Object>();
		mParams.put("houseId", houseid);
		// Submits houseId under request code 6012 to obtain an order; the result arrives in
		// onShowEnd below.
		SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(OneMoneyActionHouseActivity.this, mParams, 6012, true);
		su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

			@Override
			public void onShowEnd(ApiResponse result) {

				// An order number and price are only read when the response is ok and has an
				// entity; the entity's result is parsed from its string form into a SimpleResult.
				if (result != null && result.isOk() && result.getEntity() != null) {
					SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
					if (sresult != null) {

						Intent intent = new Intent(OneMoneyActionHouseActivity.this, PaymentActivity.class);
						intent.putExtra("extra_orderNo", sresult.orderNo);
						intent.putExtra("extra_payment_price_num_string", sresult.price);
						intent.putExtra("extra_payment_price_info", "星居1元租房");
						// Request code 0; onActivityResult reloads on RESULT_OK without checking
						// the code.
						startActivityForResult(intent, 0);
					}else{
						ToastUtil.showShort("获取订单号失败!");
					}
				} else {
					// Status code -8 gets its own already-paid message; every other failure,
					// including a null response, gets the generic order-number message.
					if(result != null && result.getStatusCode()==-8){
						ToastUtil.showShort("不能重复支付!");
					}else{
						ToastUtil.showShort("获取订单号失败!");
					}
				}
			}
		});
		su.execute();
	}

	private void addTime(final String periodId) {
		// The chosen string is sent unchanged as the days parameter, e.g. picking the second entry
		// sends "20".
		String[] strType = { "10", "20", "30" };
		if (typeDialog == null) {
			typeDialog = new FilterHomeTypeDialog("选择延期天数", strType, getContext());
		}
		typeDialog.show();
		// The listener is replaced on every call, so the periodId captured here is always that of
		// the most recently clicked row.
		typeDialog.setOnItemWheelView(new FilterHomeTypeDialog.onItemWheelView() {

			@Override
			public void getSelect(int currentItem, String content) {

				Logx.d(currentItem + "------" + content);
				Map<String, Object> mParams = new HashMap<String, Object>();
				mParams.put("periodId", periodId);
				mParams.put("days", content);
				SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(OneMoneyActionHouseActivity.this, mParams, 6011, true);
				su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
					@Override
					public void onShowEnd(ApiResponse result) {
						if (result != null && result.isOk() && result.getEntity() != null) {

							SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
							// Success needs both an ok response with an entity and a SimpleResult
							// that reports true; anything else shows the failure toast.
							if (sresult != null && sresult.isTrue()) {

								ToastUtil.showShort("操作成功!");
								// Rebuilds the list so the row's state reflects the extension.
								loadData();
							} else {
								ToastUtil.showShort("操作失败!");
							}
						} else {
							ToastUtil.showShort("操作失败!");
						}

					}
				});
				su.execute();

			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when a logged-in user exists and userPayResp is 0, so a return from an
		// external payment screen refreshes the paid state.
		User user = mData.getUserData().getLoginUser(false);
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK, not only the payment started by houseToPay, triggers
		// a full reload.
		if (resultCode == Activity.RESULT_OK) {
			loadData();

		}
	}

	/**
	 * Dialog listing the rent payments of one period; it starts the request and receives the
	 * records through onResultLinster.onEnd.
	 */
	private class OMAHADialog extends FreeDialog implements SwipeAdapter.OnLoadMoreListener, CheckPayRecordData.onResultLinster {

		private CheckPayRecordData checkPayRecordData;
		private DialogAdapter dialogAdapter;

		public OMAHADialog(Context context) {
			super(context, R.layout.dialog_omaha, 0);
		}

		/**
		 * A new CheckPayRecordData is made per call because its load may run only once. This
		 * assumes a logged-in user, since userId is read directly.
		 */
		public void loadData(String periodId) {
			CheckPayRecordData checkPayRecordData = new CheckPayRecordData(OneMoneyActionHouseActivity.this, this);
			User user = mData.getUserData().getLoginUser(false);
			checkPayRecordData.load(user.userId, periodId);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			TextView iv_close = findViewByID(R.id.iv_close);
			ListView listView = findViewByID(R.id.listView_omaha_dialog);
			RelativeLayout rel_dialog = findViewByID(R.id.rel_dialog);
			// Fixes the dialog body to half the screen height, e.g. 960 pixels on a 1920-pixel
			// screen, whatever the number of records.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mScreenHeight / 2);
			rel_dialog.setLayoutParams(layoutParams);
			SwipeAdapter<Adapter> swipeAdapter = new SwipeAdapter<Adapter>();
			swipeAdapter.setOnLoadMoreListener(this);
			dialogAdapter = new DialogAdapter(OneMoneyActionHouseActivity.this, swipeAdapter);
			swipeAdapter.setAdapter(dialogAdapter);

			// The list is bound to dialogAdapter itself; swipeAdapter is only consulted through
			// getViewSwipe when rows are drawn.
			listView.setAdapter(dialogAdapter);
			iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OMAHADialog.this.dismiss();
				}
			});

		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public void onEnd(ApiResponse<List<CheckUserRentPayRecord>> result, Exception exception, SARespFrom from) {
			// Content is replaced only when an entity arrives; a failed or empty response leaves
			// the rows of the previous period on screen.
			if (result != null && result.getEntity() != null) {
				List<CheckUserRentPayRecord> page = result.getEntity().result;
				dialogAdapter.clear();
				dialogAdapter.addAll(page);
			}
		}

		class DialogAdapter extends ArrayAdapterSupport<Object> {

			private SwipeAdapter<Adapter> mSwipeAdapter;

			public DialogAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
				super(context, 0);
				mSwipeAdapter = swipeAdapter;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The swipe adapter is told about every drawn position, but its return value is
				// ignored; the row itself always comes from getItemView.
				mSwipeAdapter.getViewSwipe(position, convertView, parent);

				return getItemView(position, convertView, parent);
			}

			public View getItemView(int position, View convertView, ViewGroup parent) {
				CheckUserRentPayRecord item = (CheckUserRentPayRecord) getItem(position);
				final MyViewHolde holder;

				if (convertView == null) {
					holder = new MyViewHolde();
					convertView = LayoutInflater.from(OneMoneyActionHouseActivity.this).inflate(R.layout.item_omaha_dialog, parent, false);
					holder.mTv_item = (TextView) convertView.findViewById(R.id.tv_item_time);
					holder.tv_item_money = (TextView) convertView.findViewById(R.id.tv_item_money);
					convertView.setTag(holder);
				} else {

					holder = (MyViewHolde) convertView.getTag();
				}
				// item.date is taken as epoch milliseconds and formatted by DateUtil, followed by
				// the fixed payment label.
				holder.mTv_item.setText(DateUtil.getYyyyMmDd(new Date(item.date)) + "支付房租");
				holder.tv_item_money.setText(item.price + "元");
				return convertView;

			}

			class MyViewHolde {
				private TextView mTv_item;
				private TextView tv_item_money;
			}
		}
	}

	/**
	 * Static and holding only weak references, so a pending request keeps neither the activity nor
	 * the dialog alive.
	 */
	private static class CheckPayRecordData extends ApiRequestSocketUiCallback.UiCallback<List<CheckUserRentPayRecord>> implements Available {

		private CheckUserRentPayRecordApi mApi;
		private boolean mHasExcute;

		private WeakReference<onResultLinster> mOnResultLinster;
		private WeakReference<OneMoneyActionHouseActivity> mRef;

		public CheckPayRecordData(OneMoneyActionHouseActivity activity, onResultLinster onResultLinster) {
			mRef = new WeakReference<OneMoneyActionHouseActivity>(activity);
			mOnResultLinster = new WeakReference<onResultLinster>(onResultLinster);
		}

		@Override
		public boolean isAvailable() {
			OneMoneyActionHouseActivity activity = mRef.get();
			// Reports available only while the activity is still referenced and reports itself
			// available.
			return activity == null ? false : activity.isAvailable() && activity != null;
		}

		public void load(String userId, String periodId) {
			// One-shot: a second load on the same instance throws IllegalAccessError, so callers
			// create a new instance per request.
			if (mHasExcute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			} else {
				mHasExcute = true;
			}
			if (mApi == null) {
				mApi = new CheckUserRentPayRecordApi(this);
			}
			mApi.setUserId(userId);
			mApi.setPeriodId(periodId);
			mApi.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<List<CheckUserRentPayRecord>> result, Exception exception, SARespFrom from) {
			super.onShowLoading(result, exception, from);
		}

		@Override
		protected void onShowProgress(ApiResponse<List<CheckUserRentPayRecord>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			super.onShowProgress(result, progressInfo, exception, from);
		}

		@Override
		protected void onShowEnd(ApiResponse<List<CheckUserRentPayRecord>> result, Exception exception, SARespFrom from) {
			// After the parent's handling, the result is forwarded only if the listener is still
			// reachable; DataAdapter's omahaDialog field keeps the dialog reachable.
			super.onShowEnd(result, exception, from);

			onResultLinster linster = mOnResultLinster.get();
			if (linster != null) {

				linster.onEnd(result, exception, from);
			}
		}

		public interface onResultLinster {
			public void onEnd(ApiResponse<List<CheckUserRentPayRecord>> result, Exception exception, SARespFrom from);
		}
	}

	/**
	 * One-shot request for one page of houses that passes the page size and number it was started
	 * with back to OMAHALoadData.onApiEnd.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneMoneyActionHouseSource>> implements Available {

		private WeakReference<SupportActivity> mActivityRef;
		private OMAHALoadData mOmaData;
		/**
		 * Both stay -1 until load stores the values that onShowEnd later passes on.
		 */
		private int mPageSize = -1;
		private int mPageNo = -1;
		OneMoneyActionHouseSourceApi api = null;
		{
			// The instance initializer runs before the constructor body, so this flag is set on
			// every loader.
			setFlagShow(7);
		}
		private boolean mHasExecute;

		public ListContentLoader(SupportActivity activity, OMAHALoadData omaData) {
			super();
			mActivityRef = new WeakReference<SupportActivity>(activity);
			mOmaData = omaData;
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivityRef.get();
			// Same availability rule as CheckPayRecordData: false once the activity is gone or
			// reports itself unavailable.
			return activity == null ? false : activity.isAvailable() && mActivityRef.get() != null;
		}

		public void load(int pageSize, int pageNo, String userId) {
			// Guards against reuse; SearchOptions.loadData always creates a new loader, so this
			// never trips there.
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			} else {
				mHasExecute = true;
			}

			mPageSize = pageSize;
			mPageNo = pageNo;
			if (api == null) {
				api = new OneMoneyActionHouseSourceApi(this);
			}
			api.setUserId(userId);
			// start receives the page number, not a row offset, e.g. the second page sends start
			// "2" and rows "10".
			api.setStart(String.valueOf(pageNo));
			api.setRows(String.valueOf(pageSize));
			api.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<Page<OneMoneyActionHouseSource>> result, Exception exception, SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<Page<OneMoneyActionHouseSource>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<OneMoneyActionHouseSource>> result, Exception exception, SARespFrom from) {
			// Passing the stored page number lets onApiEnd decide whether to clear the list (page
			// 1) or append.
			mOmaData.onApiEnd(mPageSize, mPageNo, result, exception, from);
		}
	}

	private class OMAHALoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

		/**
		 * Holds the current page and its rows; DataAdapter draws each row from it.
		 */
		public DataAdapter mAdapter;
		private SearchOptions mSearchOptions;
		private SwipeAdapter<Adapter> mSwipeAdapter;

		public OMAHALoadData() {
			// Each new instance takes over the refresh listener, so pulls always reach the latest
			// adapter.
			mSwipeRefresh.setOnRefreshListener(this);
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mAdapter = new DataAdapter(OneMoneyActionHouseActivity.this, mSwipeAdapter);
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);
			mListView.setAdapter(mAdapter);
			mSearchOptions = new SearchOptions();
			mSearchOptions.loadData();
			// Retry from the failed or empty screen restarts at page 1 and discards the known page
			// count.
			mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

				@Override
				public void retry() {
					mSearchOptions.loadFirstPage();
				}
			});
		}

		private void setHasMorePage(boolean hasMorePage) {
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		private class SearchOptions {
			/**
			 * Fixed at 10; onApiEnd compares the received row count against 10 to decide whether
			 * more pages exist.
			 */
			private final int mPageSize = 10;
			private int mPageNo = 1;
			private int mPageCount = -1;

			/**
			 * Rounds up, e.g. 25 gives 3 pages and 20 gives 2. More pages exist only while the
			 * count exceeds the current page number.
			 */
			private void setTotalSize(int totalSize) {
				if (totalSize % mPageSize == 0) {
					mPageCount = totalSize / mPageSize;
				} else {
					mPageCount = totalSize / mPageSize + 1;
				}
				boolean hasMore = mPageCount > mPageNo;
				setHasMorePage(hasMore);
			}

			private synchronized void loadFirstPage() {
				// Resetting to -1 makes loadNextPage refuse until a response sets the count again.
				mPageCount = -1;
				loadPage(1);
			}

			private synchronized void loadPage(int pageNo) {
				mPageNo = pageNo;
				loadData();
			}

			private synchronized void loadNextPage() {
				// Also refuses when the count is 0, i.e. after an empty response, and then shows
				// the all-loaded toast instead of requesting.
				if (mPageCount > 0 && mPageNo < mPageCount) {
					loadPage(mPageNo + 1);
				} else {
					Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
				}
			}

			/**
			 * With no logged-in user, a null result for page 1 is fed to onApiEnd, which clears
			 * the list and shows the failed state.
			 */
			private synchronized void loadData() {

				User user = mData.getUserData().getLoginUser(false);
				if (user == null) {
					onApiEnd(mPageSize, 1, null, null, SARespFrom.MEMORY);
				} else {
					// The full-screen spinner appears only when nothing is shown yet, so refreshes
					// and next-page loads keep the current rows visible.
					if (mAdapter.isEmpty()) {
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
					}
					// A new loader per request, because each ListContentLoader may load only once.
					ListContentLoader loader = new ListContentLoader(OneMoneyActionHouseActivity.this, OMAHALoadData.this);

					loader.load(mPageSize, mPageNo, user.userId);
				}
			}

		}

		public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneMoneyActionHouseSource>> result, Exception exception, SARespFrom from) {

			// Both the pull-to-refresh and load-more indicators stop first, whatever the outcome.
			mSwipeRefresh.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			List<OneMoneyActionHouseSource> page = null;
			if (result != null && result.getEntity() != null) {
				page = result.getEntity().result.list;
			}
			try {
				if (page != null) {
					// A full page of 10 means more may follow. Integer.MAX_VALUE gives 214748365
					// pages, so more is always true. A shorter page, e.g. 4 rows, gives 1 page,
					// which ends paging.
					if (page.size() == 10) {
						mSearchOptions.setTotalSize(Integer.MAX_VALUE);
					} else {
						mSearchOptions.setTotalSize(page.size());
					}
					// Page 1 replaces the rows; later pages append to them.
					if (pageNo <= 1) {
						mAdapter.clear();
					}
					int contentSize = (page == null ? 0 : (page.size()));
					if (contentSize > 0) {
						mAdapter.addAll(page);
						mSwipeRefresh.setVisibility(View.VISIBLE);
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
					} else if (pageNo > 1) {
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
					} else {
						// An empty first page hides the list and shows the empty message instead.
						mSwipeRefresh.setVisibility(View.GONE);
						mLoadingLayout.setEmptyInfo("还没有一元活动房源哦~");
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
					}

				} else {
					// A missing page counts as a failure; on page 1 the old rows are dropped,
					// while later pages keep them.
					if (pageNo <= 1) {
						mAdapter.clear();
					}
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				}
			} catch (Exception e) {
				if (pageNo <= 1) {
					mAdapter.clear();
				}
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				e.printStackTrace();
			}

		}

		@Override
		public void onRefresh() {
			// Pull-to-refresh always restarts from page 1.
			mSearchOptions.loadFirstPage();
		}

		@Override
		public void onDrag(float diff, float max) {

		}

		@Override
		public void onDragCancelled() {

		}

		@Override
		public void onLoadMore() {
			// Fired by the swipe adapter at the end of the list; SearchOptions decides whether
			// another page exists.
			mSearchOptions.loadNextPage();
		}

	}

	private class DataAdapter extends ArrayAdapterSupport<Object> {

		private SwipeAdapter<Adapter> mSwipeAdapter;
		/**
		 * Created on the first click of a payment-record button and reused, with its records
		 * reloaded on each click.
		 */
		private OMAHADialog omahaDialog;
		private Context mContext;

		public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
			super(context, 0);
			mSwipeAdapter = swipeAdapter;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mSwipeAdapter.getViewSwipe(position, convertView, parent);
			return getTypeHouseItemView(position, convertView, parent);
		}

		public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
			OneMoneyActionHouseSource item = (OneMoneyActionHouseSource) getItem(position);
			final ViewHolderMyBuy holder;
			if (convertView == null) {
				holder = new ViewHolderMyBuy();
				convertView = getLayoutInflater().inflate(R.layout.item_onemoney_action_house_activity, parent, false);
				holder.iv_pic = findViewByID(convertView, R.id.iv_pic);
				holder.action_time = findViewByID(convertView, R.id.action_time);
				holder.tip1 = findViewByID(convertView, R.id.tip1);
				holder.prie_num = findViewByID(convertView, R.id.prie_num);
				holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
				holder.tv_baozhenjin_count = findViewByID(convertView, R.id.tv_baozhenjin_count);
				holder.tv_lookAction = findViewByID(convertView, R.id.tv_lookAction);
				holder.tv_action_state = findViewByID(convertView, R.id.tv_action_state);

				// Stored under a resource-id key, so the holder is read back with that same key.
				convertView.setTag(R.id.query_detail, holder);
			} else {
				holder = (ViewHolderMyBuy) convertView.getTag(R.id.query_detail);
			}
			initviewBuyItem(item, holder);
			return convertView;
		}

		/**
		 * The number string OneMoneyUtil builds from periodId is placed in front of the house
		 * title.
		 */
		private String getOneMoneyName(int periodId, String houseTitle) {
			return OneMoneyUtil.getOneMoneyHouseNumString(periodId) + houseTitle;
		}

		private void initviewBuyItem(final OneMoneyActionHouseSource item, final ViewHolderMyBuy holder) {
			ImageLoader.display(item.pictureUrl, holder.iv_pic);

			// Applied rows (audit 1 or 0) show the bare title; others are prefixed from periodId,
			// with an empty periodId read as "0". Integer.parseInt throws on a non-numeric value.
			if (item.audit == 1 || item.audit == 0) {
				holder.tip1.setText(item.title);
			} else {
				holder.tip1.setText(getOneMoneyName(Integer.parseInt(EmptyUtil.isEmpty(item.periodId) ? "0" : item.periodId), item.title));
			}

			holder.prie_num.setText(item.getHousePrice());
			holder.action_time.setText(item.getTimeFormat());
			holder.tv_baozhenjin_count.setText(item.bondMoney + "元");

			// typeIntent selects the button action: 1 detail, 2 payment records, 3 call winner, 4
			// extend, 5 pay; -1 means no action. The first matching branch below wins.
			int typeIntent = -1;
			if (item.audit == 1) {
				holder.tv_action_state.setText("已申请");
				holder.tv_lookAction.setVisibility(View.GONE);
				typeIntent = 1;
			} else if (item.audit == 0) {
				holder.tv_action_state.setText("审核未通过，已退保证金");
				holder.tv_lookAction.setVisibility(View.GONE);
				typeIntent = 2;
			} else if (item.state < 0) {
				holder.tv_action_state.setText("房源下架，活动结束");
				holder.tv_lookAction.setVisibility(View.GONE);

			} else if (item.orderStatus == 2) {

				if (item.count > 0) {
					holder.tv_action_state.setText("活动成功，已退保证金");
					holder.tv_lookAction.setText("查看租金支付记录");
					holder.tv_lookAction.setVisibility(View.VISIBLE);
					typeIntent = 2;
				} else {
					holder.tv_action_state.setText("");
					holder.tv_lookAction.setVisibility(View.GONE);
				}
			} else if (item.luckNum > 10000000) {
				holder.tv_action_state.setText("已开奖，等待签约");
				holder.tv_lookAction.setText("联系中奖者");
				holder.tv_lookAction.setVisibility(View.VISIBLE);
				typeIntent = 3;
			} else if (item.endTime < item.currentTime) {
				holder.tv_action_state.setText("活动流拍，已退保证金");
				holder.tv_lookAction.setVisibility(View.GONE);
				typeIntent = 2;
			} else {
				holder.tv_action_state.setText("活动进行中...");
				holder.tv_lookAction.setText("查看活动");
				holder.tv_lookAction.setVisibility(View.VISIBLE);
				typeIntent = 1;
			}

			// 是否可以延期 0不能1可以
			if (item.isCanDelay > 0) {
				typeIntent = 4;
				holder.tv_action_state.setText("等待延期");
				holder.tv_lookAction.setText("立即延期");
				holder.tv_lookAction.setVisibility(View.VISIBLE);
			}// 1已付款 0 待付款
			if (item.isPayMoney == 0) {
				typeIntent = 5;
				holder.tv_action_state.setText("待支付");
				holder.tv_lookAction.setText("立即支付");
				holder.tv_lookAction.setVisibility(View.VISIBLE);
			}
			// A final copy so the click listener can capture the action chosen for this bind.
			final int ty = typeIntent;
			// The listener is set on every bind so a recycled row never keeps the previous item's
			// action; with typeIntent -1 a click does nothing.
			holder.tv_lookAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (ty == 1) {// 查看活动

						OneMoneyRentHouseDetailActivity.open(getContext(), String.valueOf(item.houseId), Integer.parseInt(EmptyUtil.isEmpty(item.periodId) ? "0"
							: item.periodId));
					} else if (ty == 2) {// 查看已支付
						if (omahaDialog == null) {
							omahaDialog = new OMAHADialog(OneMoneyActionHouseActivity.this);
						}
						// Records are requested for the clicked period before the dialog is shown.
						omahaDialog.loadData(item.periodId);
						omahaDialog.show();
					} else if (ty == 3) {
						CallPhoneUtil.callPhone(OneMoneyActionHouseActivity.this, "是否立即联系中奖人?", item.luckUserMobile);
					} else if (ty == 4) {// 立即延期

						addTime(item.periodId);
					} else if (ty == 5) {// 待付款
						houseToPay(item.houseId);
					}

				}
			});

		}

		class ViewHolderMyBuy {
			AspectRatioImageView iv_pic;
			TextView tip1;
			TextView action_time;
			TextView prie_num;
			View contentLayout;
			TextView tv_baozhenjin_count;
			TextView tv_lookAction;
			TextView tv_action_state;
		}
	}
}
