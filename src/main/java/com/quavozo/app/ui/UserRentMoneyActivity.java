/*
 * Shows the logged-in user's rent-money investment records as a paged list, with a header that
 * totals principal and income. onCreateSupport builds the bar, then ListContent (views and
 * adapters), then SearchOptions, and asks for page 1. SearchOptions holds the page state and makes
 * a new one-shot ListContentLoader for each request. The loader forwards the socket API's loading,
 * progress and end phases to SearchOptions, which logs them and hands them to ListContent to
 * update the sliding tip, the loading layout, the rows and the header. Pull-to-refresh and retry
 * reload page 1, and load-more asks SearchOptions for the next page.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserRentMoneyListApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyListInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserRentMoneyActivity extends SupportActivity {

	private UserRentMoneyActivity mActivity;
	private ListContent mListContent;
	private SearchOptions mSearchOptions;
	/**
	 * Supplies the logged-in user whose id is sent with every page request in
	 * SearchOptions.loadData.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_user_rent_money);
		new UserRentMoneySupportBar(this);
		// Must be assigned before ListContent is built, because its constructor uses mActivity for
		// the row adapter and the header inflater.
		mActivity = this;
	    mListContent = new ListContent();
	    mSearchOptions = new SearchOptions();
	    // Runs last because the loader's callbacks reach both mListContent and mSearchOptions, so
	    // both must already exist.
	    mSearchOptions.loadFirstPage();
	}
	

    /**
     * Starts this screen with a plain intent and no extras.
     */
    public static void open(Context context) {
    	Intent intent = new Intent(context, UserRentMoneyActivity.class);
        context.startActivity(intent);
    }
    
	/**
	 * Sends one page request and relays its UI phases to a listener. The activity and listener are
	 * held through WeakReference, so a pending request does not keep either reachable.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<RentMoneyListInfo>> implements Available {

		/**
		 * Shared by every instance; each constructor overwrites it with its own private tag, so
		 * creating a loader makes every earlier loader report unavailable.
		 */
		private static Object mLoadTag;
		private final Object mLoadTagPrivate;
		private boolean mHasExecute;

		/**
		 * Stay -1 until load() runs; they are echoed back to the listener so each phase knows
		 * which page it belongs to.
		 */
		private int mPageSize = -1;
		private int mPageNo = -1;
		private WeakReference<UserRentMoneyActivity> mActivityRef;
		private WeakReference<OnHouseListLoadListener> mListenerRef;
		
		public static interface OnHouseListLoadListener{
			void onHouseListLoadShowLoading(int pageSize, int pageNo,
										ApiResponse<Page<RentMoneyListInfo>> result, Exception exception,
										SocketApiResponse.SARespFrom from);
			void onHouseListLoadShowProgress(int pageSize, int pageNo,
	                                     ApiResponse<Page<RentMoneyListInfo>> result, ProgressInfo progressInfo,
	                                     Exception exception, SocketApiResponse.SARespFrom from);
			void onHouseListLoadShowEnd(int pageSize, int pageNo,
	                            ApiResponse<Page<RentMoneyListInfo>> result, Exception exception,
	                            SocketApiResponse.SARespFrom from);
		}

		public ListContentLoader(OnHouseListLoadListener listener, UserRentMoneyActivity activity) {
			super();
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<UserRentMoneyActivity>(activity);
		}

		/**
		 * True only for the most recently created loader, while its activity is still referenced
		 * and reports available and the listener has not been collected.
		 */
		@Override
		public boolean isAvailable() {
			if (mLoadTag == mLoadTagPrivate) {
				UserRentMoneyActivity activity = mActivityRef.get();
				if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * One call per instance; a second call throws IllegalAccessError, so SearchOptions makes a
		 * fresh loader for every page. The page number is sent as start and the page size as rows.
		 */
		public void load(int pageSize, int pageNo, String userId) {
			if(mHasExecute){
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;

			UserRentMoneyListApi api = new UserRentMoneyListApi(this);
			api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
			api.execute(this);
		}

		/**
		 * Each relay re-reads the weak listener and drops the phase if the listener has been
		 * collected.
		 */
		@Override
		protected void onShowLoading(ApiResponse<Page<RentMoneyListInfo>> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<Page<RentMoneyListInfo>> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
			}
		}
	}

	/**
	 * Owns the visible parts: the loading layout, the sliding refresh tip, the swipe-refresh list
	 * and its totals header. It turns API phases from SearchOptions into view changes and turns
	 * refresh and load-more gestures into SearchOptions calls.
	 */
	private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
		private final LoadingLayout mLoadingLayout;

		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
		private FrameLayout mListContent;
		private TextView mSupportBarRefreshTip;

		private SwipeRefreshLayout mRefreshLayout;
		private ListView mList;
		private SwipeAdapter<Adapter> mSwipeAdapter;
		private ListContentAdapter mAdapter;
		private View mListHeaderView;
		
		public ListContent(){
			mLoadingLayout = findViewByID(R.id.loading_layout);
			mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
				@Override
				public void retry() {
					// Retry takes the same path as pull-to-refresh, reloading page 1.
					UserRentMoneyActivity.ListContent.this.onRefresh();
				}
			});

			mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
			// Starts hidden; ensureRefreshTipShowing slides it in, and the hide animation's end
			// listener makes it GONE again.
			mSupportBarRefreshTip.setVisibility(View.GONE);

			mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
			mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// GONE is set only after the slide-out finishes, so the tip stays visible
					// while it animates away.
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}
			});

			mListContent = findViewByID(R.id.listContent);
			mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);
			mList = findViewByID(mRefreshLayout, R.id.listView);

			mAdapter = new ListContentAdapter(mActivity);
			mSwipeAdapter = new SwipeAdapter<>();
			mSwipeAdapter.setAdapter(mAdapter);
			// The ListView is bound to mAdapter itself; mSwipeAdapter is reached only through
			// setHasMore, setMoreLoading, onLoadMore and the getViewSwipe call in getView.
			mSwipeAdapter.setOnLoadMoreListener(this);

			mListHeaderView = mActivity.getLayoutInflater().inflate(R.layout.user_rent_money_list_header, mList, false);
			// The header is not selectable and is added before setAdapter, the order ListView
			// requires on older Android releases.
			mList.addHeaderView(mListHeaderView, null, false);
			mList.setAdapter(mAdapter);
			
		}

		
		/**
		 * Fills the header from a page response. The total is putMoney + income formatted to two
		 * decimals, split at the point, and its integer part is passed through
		 * RentMoneyUtil.addComma. For putMoney 12000 and income 345.5 the string is "12345.50",
		 * giving parts "12345" and "50". String.format uses the default locale, so where the
		 * decimal separator is a comma the split yields one part, parts[1] throws, and the catch
		 * shows the plain formatted total instead.
		 */
		private void updateListHeader(Page<RentMoneyListInfo> info) {
			if (mListHeaderView != null) {
				TextView totalMoney = findViewByID(mListHeaderView,R.id.totalMoney);
				TextView income = findViewByID(mListHeaderView,R.id.income);
				TextView putMoney = findViewByID(mListHeaderView,R.id.putMoney);
				try {
					String str = String.format("%.2f", (info.putMoney + info.income));
					String[] parts = str.split("\\.");
					String qian = RentMoneyUtil.addComma(parts[0]);
					totalMoney.setText(qian+"."+parts[1]);
				} catch (Exception e) {
					e.printStackTrace();
					totalMoney.setText(String.format("%.2f", (info.putMoney+info.income)));
				}
				income.setText(String.format("%.2f元", (info.income)));
				putMoney.setText(String.format("%.2f元", (info.putMoney)));
			}
		}

		/**
		 * Shows the loading state, with a tip text that differs for page 1 and later pages.
		 */
		public void onApiLoading(int pageSize, int pageNo,
			ApiResponse<Page<RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {

			if (mLoadingLayout != null) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
			}
			if(pageNo > 1){
				mSupportBarRefreshTip.setText("正在加载更多信息..." );
			}else{
				mSupportBarRefreshTip.setText("正在加载信息...");
			}
			ensureRefreshTipShowing();
		}
		
		public void onApiProgress(int pageSize, int pageNo,
				ApiResponse<Page<RentMoneyListInfo>> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// Assumes the progress comes from the socket API; any other ProgressInfo would throw
			// ClassCastException here.
			SocketApiProgressInfo socketApiProgressInfo = (SocketApiProgressInfo) progressInfo;
			int progressPercentInt = socketApiProgressInfo.getProgressPercentInt();
			// request and response each take half of the overall progress
			if(socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST){
				// For example, 60% of the request maps to 30% overall and 60% of the response maps
				// to 80%; any other source throws IllegalAccessError.
				progressPercentInt = progressPercentInt / 2;
			}else if(socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE){
				progressPercentInt = progressPercentInt / 2 + 50;
			}else{
				throw new IllegalAccessError("error progress from " + socketApiProgressInfo.getFrom());
			}

			if(pageNo > 1){
				mSupportBarRefreshTip.setText("正在加载更多信息..." + progressPercentInt + "%");
			}else{
				mSupportBarRefreshTip.setText("正在加载信息..." + progressPercentInt + "%");
			}
			ensureRefreshTipShowing();
		}
		
		private void setHasMorePage(boolean hasMorePage) {
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		/**
		 * Whatever the outcome, it first stops the refresh spinner and the load-more state and
		 * slides the tip away. A null result or entity is treated as a failed load.
		 */
		public void onApiEnd(int pageSize, int pageNo,
				ApiResponse<Page<RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();
			Page<RentMoneyListInfo> info = null;
			if (result != null && result.getEntity() != null) {
				info = result.getEntity().result;
			}

			try {
				if (info != null) {
					// Runs before rows are added so that hasMore is updated even for an empty
					// page. It throws if the response's page no longer matches SearchOptions'
					// current page, and Integer.parseInt throws on a non-numeric sum; the catch
					// below shows either as a failed load.
					mSearchOptions.setTotalSize(Integer.parseInt(info.sum), pageNo, pageSize);

					if(pageNo <= 1){
						// Page 1 replaces the rows, while later pages are appended.
						mAdapter.clear();
					}
					int count = 0;

					List<RentMoneyListInfo> list = info.list;
					if (list != null) {
						count = list.size();
					}
					if (count > 0) {
						if(pageNo == 1){
							// The header only changes from a page-1 response that has rows, so an
							// empty page 1 leaves the previous totals in place.
							updateListHeader(info);
						}

						mAdapter.addAll(list);
						Toast.makeText(getContext(), "成功加载" + count + "条记录", Toast.LENGTH_SHORT).show();
					} else if (pageNo > 1) {
						Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
					} else {
						if (mLoadingLayout != null) {
							mLoadingLayout.setEmptyInfo("您还没有投资记录~");
							mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
						}
					}
				} else {

					Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					if (mLoadingLayout != null) {
						mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
				if (mLoadingLayout != null) {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				}
			}
		}

		/**
		 * Fired by the swipe adapter at the list end; SearchOptions decides whether a next page
		 * exists.
		 */
		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多房源");
			ensureRefreshTipShowing();
			mSearchOptions.loadNextPage();
		}


		/**
		 * Does nothing when the application's mIsShowRefreshTip flag is off, when the tip is
		 * already visible, or when the slide-in is already attached. Otherwise it makes the tip
		 * visible and restarts the slide-in.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication application = (MainApplication)mActivity.getApplication();
			if(application.mIsShowRefreshTip == false){
				return;
			}
			if(mSupportBarRefreshTip.getVisibility() == View.VISIBLE){
				return;
			}
			if(mSupportBarRefreshTip.getAnimation() == mAnimRefreshShow){
				return;
			}
			mSupportBarRefreshTip.setVisibility(View.VISIBLE);
			mSupportBarRefreshTip.clearAnimation();
			mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
		}
		
		/**
		 * Skips when the tip is not visible or the slide-out is already attached; visibility is
		 * cleared later by the slide-out's end listener.
		 */
		private void ensureRefreshTipHiding() {
			if(mSupportBarRefreshTip.getVisibility() != View.VISIBLE){
				return;
			}
			if(mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide){
				return;
			}
			mSupportBarRefreshTip.clearAnimation();
			mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
		}
		
		@Override
		public void onRefresh() {
			mSupportBarRefreshTip.setText("正在加载信息");
			ensureRefreshTipShowing();
			mSearchOptions.loadFirstPage();
		}

		/**
		 * While the list is dragged, the tip shows the pull-to-refresh hint, and a cancelled drag
		 * slides it away.
		 */
		@Override
		public void onDrag(float diff, float max) {
			mSupportBarRefreshTip.setText("下拉刷新");
			ensureRefreshTipShowing();
		}

		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}

		/**
		 * Cached as the row view's tag, so each row's views are looked up only when the row is
		 * first inflated.
		 */
		private class ViewHolder {
            private ImageView image;//产品图片
            private TextView amount;
            private TextView months;//投资月数
            private TextView incomeMoney;//累计收益金额
            private TextView rate;//年化收益率
            private TextView date;//投资时间
            private TextView title;
            private TextView isEnd;//是否到期
            private View incomeView;
            private View content;
		}

		private class ListContentAdapter extends ArrayAdapterSupport<RentMoneyListInfo> {

			public ListContentAdapter(Context context) {
				super(context, 0);
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                // Lets the swipe adapter see every row request before this row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
				final RentMoneyListInfo item = getItem(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					// Inflated with a null parent, which the lint suppression above allows.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_rent_money_list_item, null);
					viewHolder.image = findViewByID(convertView, R.id.image);
					viewHolder.amount = findViewByID(convertView, R.id.amount);
					viewHolder.months = findViewByID(convertView, R.id.months);
					viewHolder.incomeMoney = findViewByID(convertView, R.id.incomeMoney);
					viewHolder.rate = findViewByID(convertView, R.id.rate);
					viewHolder.date = findViewByID(convertView, R.id.date);
					viewHolder.title = findViewByID(convertView, R.id.title);
					viewHolder.isEnd = findViewByID(convertView, R.id.isEnd);
					viewHolder.incomeView = findViewByID(convertView, R.id.incomeView);
					viewHolder.content = findViewByID(convertView, R.id.content);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
                ImageLoader.display(item.pictureUrl,viewHolder.image);
                viewHolder.amount.setText(item.amount + "元");
				viewHolder.months.setText(UserRentMoneyActivity.this.getString(R.string.simple_month, item.months));
                viewHolder.incomeMoney.setText(String.format("%.2f元",item.incomeMoney));
                // Rate is stored as a fraction and shown as a percentage: 0.085 becomes "8.50%".
                viewHolder.rate.setText(String.format("%.2f",item.rate * 100) + "%");
                String start = DateUtil.strFormatTimeStrYyyyMmDd(item.createTime);
                String end = DateUtil.strFormatTimeStrYyyyMmDd(item.endTime);
				viewHolder.date.setText(UserRentMoneyActivity.this.getString(R.string.user_rent_money_date,start,end));
                viewHolder.title.setText(item.title);
                isEnd(viewHolder,item);
				// Listeners are rebound on every call because a recycled row may now show a
				// different item; each listener captures that call's final item.
				viewHolder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        TreasureHouseDetailActivity.open(mActivity,item.houseId);
					}
				});
				viewHolder.incomeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserRentMoneyIncomeListActivity.open(mActivity,item.buyId);
					}
				});
				return convertView;
			}

			/**
			 * An isEnd of zero or less shows the expired label; any positive value shows the
			 * not-expired label.
			 */
			private void isEnd(ViewHolder viewHolder,RentMoneyListInfo item){
                if(item.isEnd <= 0){
                    viewHolder.isEnd.setText("已到期");
                }else{
                    viewHolder.isEnd.setText("未到期");
                }
            }

		}

	}

	/**
	 * Keeps the paging state and is the single listener for every loader. The page size is fixed
	 * at 10, and mPageCount stays -1 until a response has reported a total.
	 */
	private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
		private int mPageCount = -1;
		private final int mPageSize = 10;
		private int mPageNo = 1;

		private SearchOptions() {
			
		}

		/**
		 * Rejects a response whose page number or size differs from the current state, such as one
		 * for a page that was replaced by a later request. The page count rounds up: 25 records
		 * gives 3 pages, 20 gives 2, and 0 gives 0, so hasMore becomes false.
		 */
		private void setTotalSize(int totalSize, int pageNo, int pageSize) {
			if (pageNo != mPageNo || pageSize != mPageSize) {
				throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
						+ ", pageNo:" + pageNo + ", pageSize:" + pageSize);
			}
			if (totalSize % mPageSize == 0) {
				mPageCount = totalSize / mPageSize;
			} else {
				mPageCount = (totalSize / mPageSize + 1);
			}

			boolean hasMore = mPageCount > (mPageNo);
			mListContent.setHasMorePage(hasMore);

		}

		/**
		 * Resets the page count so loadNextPage refuses to run until page 1's response sets it
		 * again.
		 */
		private synchronized void loadFirstPage() {
			mPageCount = -1;
			loadPage(1);
		}

		private synchronized void loadPage(int pageNo) {
			mPageNo = pageNo;
			loadData();
		}

		/**
		 * Advances only while a total is known and pages remain. Otherwise it logs the state and
		 * tells the user that everything is loaded.
		 */
		private synchronized void loadNextPage() {
			if (mPageCount > 0 && mPageNo < mPageCount) {
				loadPage(mPageNo + 1);
			} else {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo,mPageSize);
				Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Each request gets a new loader, which also marks every earlier loader unavailable
		 * through the shared tag.
		 */
		private synchronized void loadData() {
			ListContentLoader loader = new ListContentLoader(this, mActivity);
			loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
		}

		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo,
				ApiResponse<Page<RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if(exception != null){
				exception.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo,
				ApiResponse<Page<RentMoneyListInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if(exception != null){
				exception.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
		}

		/**
		 * Sets loading_success before onApiEnd, which may replace it with the empty or failed
		 * state.
		 */
		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo,
				ApiResponse<Page<RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if(exception != null){
				mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				exception.printStackTrace();
			}
			mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
		}
	}

	/**
	 * Hides the bar's right-side view and sets the screen title.
	 */
	private class UserRentMoneySupportBar extends SupportBar {
		private View mView;

		public UserRentMoneySupportBar(SupportActivity activity) {
			super(activity);
			mView = UserRentMoneyActivity.this.findViewById(R.id.supportBarRight);
			mView.setVisibility(View.GONE);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


				}
			});

			getTitle().setText("我的租房理财");
		}

	}
}
