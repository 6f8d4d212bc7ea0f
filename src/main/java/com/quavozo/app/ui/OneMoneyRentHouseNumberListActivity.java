/*
 * Shows one period's participation records: a header with the period, participation total, price
 * and picture, then a list of records, each with a grid of strings from luckNumStr.
 * onCreateSupport builds ListContent, which owns the views and adapters, then SearchOptions, which
 * owns paging, and starts the first-page load. Each load creates a fresh HouseListLoader that
 * sends the request and passes loading, progress and end callbacks through SearchOptions into
 * ListContent. ListContent then updates the sliding tip, the loading layout, the header and the
 * rows. A static tag marks only the newest loader as available, and onApiEnd ignores results whose
 * page size or number no longer match SearchOptions.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyRentHouseNumberDetailApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseNumberEntity;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class OneMoneyRentHouseNumberListActivity extends SupportActivity {

	/**
	 * Whose records to show: when empty the loader uses the logged-in user's id and the header
	 * uses own-participation wording, otherwise this id is sent and the header switches to winner
	 * wording.
	 */
	private String mUserId;
	/**
	 * Sent with every request and also parsed with Integer.parseInt for the header, so a
	 * non-numeric id makes the header step fail and show the load-failed toast.
	 */
	private String mPeriodId;
	private ListContent mListContent;
	private SupportBar mSupportBar;
	private TextView mSupportSumbit;
	private SearchOptions mSearchOptions;

	private LoadingLayout mLoadingLayout;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_one_money_number_list);
		// The extra keys must match the ones written by open().
		mPeriodId = getIntent().getStringExtra("extra_periodId");
		mUserId = getIntent().getStringExtra("user_message_id");
		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
		mSupportBar = new SupportBar(getContext());
		mSupportBar.getTitle().setText("查看活动码");
		mSupportSumbit = (TextView) findViewByID(R.id.supportBarNext);
		mSupportSumbit.setVisibility(View.GONE);
		// Retry reloads from page one by the same path as pull-to-refresh, so it also shows the
		// refresh tip.
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				OneMoneyRentHouseNumberListActivity.this.mListContent.onRefresh();
			}
		});
		// mListContent must be built before loadFirstPage runs, because loadFirstPage reads
		// mListContent.mAdapter and the callbacks write into ListContent.
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		mSearchOptions.loadFirstPage();
	}

	/**
	 * Starts this screen; pass an empty or null userId to show the logged-in user's own records.
	 */
	public static void open(Context context, String periodId, String userId) {
		Intent intent = new Intent(context, OneMoneyRentHouseNumberListActivity.class);
		intent.putExtra("extra_periodId", periodId);
		intent.putExtra("user_message_id", userId);
		context.startActivity(intent);
	}


	/**
	 * Binds plain strings into the grid inside each list row; one instance is created per row
	 * bind.
	 */
	public static class GridAdapter extends ArrayAdapterSupport<String> {
		public GridAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String textStr = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent, false);
				holder = new ViewHolder();
				// The holder is kept under the keyed tag R.id.text, so getView must read it back
				// with the same key.
				convertView.setTag(R.id.text, holder);
				holder.text = findViewByID(convertView, R.id.text);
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

	/**
	 * Single-use request wrapper: load may run once, and each callback is forwarded with the page
	 * size and number it was started with, so the receiver can match results to the current paging
	 * state.
	 */
	private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<OneMoneyRentHouseNumberEntity>
			implements Available {
		public interface OnHouseListLoadListener {
			void onHouseListLoadShowLoading(int pageSize, int pageNo,
											ApiResponse<OneMoneyRentHouseNumberEntity> result, Exception e,
											SARespFrom from);

			void onHouseListLoadShowProgress(int pageSize, int pageNo,
											 ApiResponse<OneMoneyRentHouseNumberEntity> result,
											 ProgressInfo progressInfo, Exception e, SARespFrom from);

			void onHouseListLoadShowEnd(int pageSize, int pageNo,
										ApiResponse<OneMoneyRentHouseNumberEntity> result, Exception e,
										SARespFrom from);
		}

		/**
		 * Shared by all instances and overwritten by each new loader, so only the most recently
		 * constructed loader passes the tag check in isAvailable.
		 */
		private static Object mLoadTag;
		private MainData mData = (MainData) MainData.getInstance();
		private boolean mHasExecute;
		/**
		 * Weak references, so a loader that is still held does not keep the listener or the
		 * activity reachable.
		 */
		private WeakReference<OnHouseListLoadListener> mListenerRef;
		private WeakReference<OneMoneyRentHouseNumberListActivity> mActivityRef;
		/**
		 * Stays -1 until load stores the requested page size and number.
		 */
		private int mPageSize = -1;
		private int mPageNo = -1;
		private final Object mLoadTagPrivate;

		public HouseListLoader(OnHouseListLoadListener listener,
							   OneMoneyRentHouseNumberListActivity activity) {
			// show loading, progress and end
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<OneMoneyRentHouseNumberListActivity>(activity);
		}

		@Override
		public boolean isAvailable() {
			if (mLoadTag != mLoadTagPrivate) {
				return false;
			}
			OneMoneyRentHouseNumberListActivity activity = mActivityRef.get();
			if (null == activity || !activity.isAvailable()) {
				return false;
			}
			OnHouseListLoadListener listener = mListenerRef.get();
			if (null == listener) {
				return false;
			}
			return true;
		}

		/**
		 * 执行加载
		 *
		 */
		public void load(int pageSize, int pageNo, SearchOptions searchOptions) {
			// A second call throws IllegalAccessError; SearchOptions always builds a new loader
			// per page.
			if (mHasExecute) {
				throw new IllegalAccessError("HouseListLoader 已经执行过");
			}
			// The page size and number are only kept for the callbacks; the request itself is
			// given just the period id and the user id.
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;
			OneMoneyRentHouseNumberDetailApi api = new OneMoneyRentHouseNumberDetailApi(this);
			api.setPeriodId(""+mActivityRef.get().mPeriodId);
			// No target user: fall back to the logged-in user's id, read through MainData.
			if (EmptyUtil.isEmpty(mActivityRef.get().mUserId)) {
				api.setUserId(mData.getUserData().getLoginUser(false).userId);
			} else {
				api.setUserId(mActivityRef.get().mUserId);
			}

			api.execute(this);
		}

		/**
		 * Each of the three callbacks returns quietly when the listener has been collected.
		 */
		@Override
		protected void onShowLoading(
				ApiResponse<OneMoneyRentHouseNumberEntity> result, Exception e, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (null != listener) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
			}
		}

		@Override
		protected void onShowProgress(
				ApiResponse<OneMoneyRentHouseNumberEntity> result, ProgressInfo progressInfo, Exception e,
				SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (null != listener) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<OneMoneyRentHouseNumberEntity> result, Exception e, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (null != listener) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
			}
		}

	}

	private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
		/**
		 * Fixed page size; it is echoed back through the loader and compared in setTotalSize and
		 * onApiEnd.
		 */
		private final int mPageSize = 10;
		private int mPageNo = 1;
		/**
		 * -1 means the page count is unknown, which makes loadNextPage refuse to load.
		 */
		private int mPageCount = -1;

		/**
		 * Derives the page count from a total item count and tells the swipe adapter whether more
		 * pages remain; throws when the page does not match the current paging state.
		 */
		private void setTotalSize(int totalSize, int pageNo, int pageSize) {
			if (pageNo != mPageNo || pageSize != mPageSize) {
				throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
						+ ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
			}
			// Ceiling division: a total of 20 gives 2 pages, 25 gives 25/10 + 1 = 3.
			if (totalSize % mPageSize == 0) {
				mPageCount = totalSize / mPageSize;
			} else {
				mPageCount = (totalSize / mPageSize) + 1;
			}
			boolean hasMore = mPageCount > mPageNo;
			mListContent.setHasMorePage(hasMore);
		}

		/**
		 * Resets the page count so load-more stays blocked until the new first page reports its
		 * total.
		 */
		private synchronized void loadFirstPage() {
			mPageCount = -1;
			loadPage(1);
			// The full-screen loading state appears only when there are no rows yet, so a refresh
			// over existing rows keeps them visible.
			if (mListContent.mAdapter.isEmpty()) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
			}
		}

		private synchronized void loadPage(int pageNo) {
			mPageNo = pageNo;
			loadData();
		}

		/**
		 * Moves to the next page only when the count is known and pages remain, e.g. count 3 and
		 * page 2 loads page 3; otherwise it logs and shows the all-loaded toast.
		 */
		private synchronized void loadNextPage() {
			if (mPageCount > 0 && mPageNo < mPageCount) {
				loadPage(mPageNo + 1);
			} else {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
				Toast.makeText(OneMoneyRentHouseNumberListActivity.this, "已加载完所有活动码", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * A new loader per request overwrites the shared tag, so any earlier loader stops
		 * reporting itself available.
		 */
		private synchronized void loadData() {
			HouseListLoader loader = new HouseListLoader(this, OneMoneyRentHouseNumberListActivity.this);
			loader.load(mPageSize, mPageNo, this);
		}

		/**
		 * The three callbacks log, print any exception and hand everything on to ListContent
		 * unchanged.
		 */
		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo,
											   ApiResponse<OneMoneyRentHouseNumberEntity> result, Exception e, SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (null != e) {
				e.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, e, from);
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo,
												ApiResponse<OneMoneyRentHouseNumberEntity> result, ProgressInfo progressInfo, Exception e,
												SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (null != e) {
				e.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
		}

		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneMoneyRentHouseNumberEntity> result,
										   Exception e, SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (null != e) {
				e.printStackTrace();
			}
			mListContent.onApiEnd(pageSize, pageNo, result, e, from);
		}
	}

	/**
	 * Owns the refresh tip, the swipe list with its header and the row adapter, and turns pull,
	 * load-more and API events into view updates.
	 */
	private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
			ListView.OnItemClickListener {
		private TextView mSupportBarRefreshTip;
		private TextView mTitle;
		private TextView mPid;
		private TextView mCanyuNum;
		private TextView tip1;
		private ImageView iv_pic;
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
		private FrameLayout mListContent;
		private SwipeRefreshLayout mRefreshLayout;
		private ListView mList;
		private ListContentAdapter mAdapter;
		private SwipeAdapter<Adapter> mSwipeAdapter;
		private View mHeadView;
		public ListContent() {
			mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mAnimRefreshShow = AnimationUtils.loadAnimation(OneMoneyRentHouseNumberListActivity.this,
					R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			mAnimRefreshHide = AnimationUtils.loadAnimation(OneMoneyRentHouseNumberListActivity.this,
					R.anim.slide_to_up_self100);
			// Only the hide animation changes visibility, setting the tip to GONE when the
			// slide-out ends.
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}
			});
			mListContent = findViewByID(R.id.listContent);
			mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);
			mList = findViewByID(mRefreshLayout, R.id.list);
			mAdapter = new ListContentAdapter();
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);
			mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.activity_one_money_rent_house_number_detail_head, null);
			// The header is added before setAdapter, which older ListView versions require.
			mList.addHeaderView(mHeadView);
			// The list is bound to the inner adapter, not to the SwipeAdapter; the swipe adapter
			// is reached through getViewSwipe in the row adapter's getView.
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);
		}

		public void onApiLoading(int pageSize, int pageNo, ApiResponse<OneMoneyRentHouseNumberEntity> result,
								 Exception e, SARespFrom from) {
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多活动码...");
			} else {
				mSupportBarRefreshTip.setText("正在加载活动码...");
			}
			ensureRefreshTipShowing();
		}

		/**
		 * Merges the two phases into one percentage: request progress maps to 0–50 and response
		 * progress to 50–100, e.g. request 60% gives 30 and response 60% gives 80.
		 */
		public void onApiProgress(int pageSize, int pageNo, ApiResponse<OneMoneyRentHouseNumberEntity> result,
								  ProgressInfo progressInfo, Exception e, SARespFrom from) {
			SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
			int progress = pi.getProgressPercentInt();
			if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progress /= 2;
			} else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				progress = progress / 2 + 50;
			} else {
				// Any other progress source throws.
				throw new IllegalAccessError("error progress from " + pi.getFrom());
			}
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多活动码..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载活动码..." + progress + "%");
			}
			ensureRefreshTipShowing();
		}

		private void setHasMorePage(boolean hasMorePage) {
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		/**
		 * Applies the end of a load: updates the loading layout for page one, drops stale pages,
		 * stops the refresh indicators, then fills the header and the rows from the result.
		 */
		public void onApiEnd(int pageSize, int pageNo, ApiResponse<OneMoneyRentHouseNumberEntity> result,
							 Exception e, SARespFrom from) {

			// Runs before the stale check; a failed first page only shows the failed state when
			// there are no rows to keep.
			if (pageNo == 1) {
				if (null == e) {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
				} else {
					if (mAdapter.isEmpty()) {
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
					}
				}
			}

			// A result for a page that is no longer the current one, e.g. page 2 ending after a
			// refresh reset to page 1, is ignored here.
			if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
				return;
			}

			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();
			OneMoneyRentHouseNumberEntity page = null;

			// Either a null response or a null entity leaves page null, which leads to the
			// load-failed toast.
			if (null != result && null != result.getEntity()) {
				page = result.getEntity().result;
			}

			// Any exception while filling the header or rows, such as a failed parse, is caught
			// and shown as the load-failed toast.
			try {
				if (null != page ) {

					// A total of 1 yields one page (1 % 10 = 1, so 0 + 1), so pageCount > pageNo
					// is false and the swipe adapter is told there are no more pages.
					mSearchOptions.setTotalSize(1, pageNo, pageSize);
					mPid = (TextView) findViewByID(mHeadView,R.id.pid);
					mPid.setText(OneMoneyUtil.getOneMoneyHouseNumString(Integer.parseInt(mPeriodId))+page.title);
					mTitle = (TextView) findViewByID(mHeadView, R.id.title);
					mCanyuNum = (TextView) findViewByID(mHeadView, R.id.canyu_num);
					if(EmptyUtil.isEmpty(mUserId)){
						mCanyuNum.setText(Html.fromHtml("您本期共参与<b>"+page.totalJoin+"</b>人次"));
					}else{
						mCanyuNum.setText(Html.fromHtml("获奖者本期共参与<b>"+page.totalJoin+"</b>人次"));
						mTitle.setText("以下信息是获奖者本期的参与记录");
					}

					tip1 = (TextView) findViewByID(mHeadView, R.id.tip1);
					tip1.setText("租金总计："+page.getHousePrice());
					iv_pic = (ImageView) findViewByID(mHeadView, R.id.iv_pic);
					ImageLoader.display(page.pictureUrl,iv_pic);
					// The first page replaces the rows, so a refresh does not append to old data.
					if (pageNo <= 1) {
						mAdapter.clear();
					}
					int size = 0;
					List<OneGetEquityInfo> list = page.joinList;
					if (null != list) {
						size = list.size();
					}
					// A null or empty joinList adds nothing and shows a toast that depends on
					// whether it was the first page.
					if (size > 0) {
						mAdapter.addAll(list);
					} else {
						if (pageNo > 1) {
							Toast.makeText(OneMoneyRentHouseNumberListActivity.this, "没有找到更多活动码", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(OneMoneyRentHouseNumberListActivity.this, "该条件下没找到活动码！！！", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(OneMoneyRentHouseNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(OneMoneyRentHouseNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多活动码");
			ensureRefreshTipShowing();
			mSearchOptions.loadNextPage();
		}

		private void ensureRefreshTipShowing() {
			MainApplication main = (MainApplication) getContext().getApplication();
			// The tip slides in only when the application flag allows it, the tip is not yet
			// visible and the show animation is not already attached.
			if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.setVisibility(View.VISIBLE);
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}

		/**
		 * Starts the slide-out only when the tip is visible and not already hiding; the animation
		 * listener later sets it to GONE.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
			}
		}

		@Override
		public void onRefresh() {
			mSupportBarRefreshTip.setText("正在加载活动码");
			ensureRefreshTipShowing();
			mSearchOptions.loadFirstPage();
		}

		@Override
		public void onDrag(float diff, float max) {
			mSupportBarRefreshTip.setText("下拉刷新");
			ensureRefreshTipShowing();
		}

		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		/**
		 * Binds one participation record per row: time, count, a grid of its strings and a link to
		 * the full detail.
		 */
		private class ListContentAdapter extends ArrayAdapterSupport<OneGetEquityInfo> {

			public ListContentAdapter() {
				super(OneMoneyRentHouseNumberListActivity.this, 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Lets the swipe adapter see every row bind, since the list holds this adapter
				// directly.
				mSwipeAdapter.getViewSwipe(position, convertView, parent);
				final OneGetEquityInfo item = getItem(position);

				Holder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_list_item,
							parent, false);
					holder = new Holder();
					holder.createTime = findViewByID(convertView,R.id.buyTime);
					holder.num = findViewByID(convertView,R.id.num);
					holder.gridView = findViewByID(convertView, R.id.grid);
					holder.more = findViewByID(convertView, R.id.more);
					// The holder uses the untagged slot, unlike GridAdapter's keyed tag.
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.createTime.setText("参与时间:"+ DateUtil.strFormatTimeStr(item.buyTime));
				holder.num.setText("参与人次:"+item.num);
				// A fresh grid adapter on every bind, so a recycled row never shows the previous
				// record's strings.
				GridAdapter adapter = new GridAdapter(getContext());
				holder.gridView.setAdapter(adapter);
				if (!EmptyUtil.isEmpty(item.luckNumStr)) {
					adapter.addAll(item.luckNumStr);
				}
				// item.num must be a decimal integer string; above 40 the more link is shown, so
				// 41 shows it and 40 hides it.
				if (Integer.parseInt(item.num)>40) {
					holder.more.setVisibility(View.VISIBLE);
				}else{
					holder.more.setVisibility(View.GONE);
				}

				// The listener is replaced on every bind so it captures the record now in this
				// row, and opens its detail with the period, buy id and user id.
				holder.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OneMoneyNumberDetailActivity.open(getContext(),mPeriodId,item.buyId,mUserId,"",true);
					}
				});
				return convertView;
			}

			class Holder{
				TextView createTime;
				TextView num;
				GridView gridView;
				View more;
			}
		}
	}

}
