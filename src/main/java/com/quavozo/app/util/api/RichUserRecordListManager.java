/*
 * Shows a paged list of a user's money records in the activity's list view, ten records per page,
 * with a total amount label above it. Each load builds a new ListContentLoader that calls the
 * socket API. The loader reports loading, progress and end to SearchOptions, which logs them and
 * passes them to ListContent. SearchOptions keeps the page number and page count. ListContent
 * drives the loading layout, the sliding refresh tip, pull-to-refresh and load-more, and fills the
 * adapter: a first page replaces the rows, while later pages append to them. The log type given at
 * construction picks labels, signs, colours, status texts and detail screens.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichUserRecordListApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RichUserRecord;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.RentalCouponsExportDetailActivity;
import com.quavozo.app.ui.RentalCouponsUsedDetailActivity;
import com.quavozo.app.ui.RichUserRecordListActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeAdapter.OnLoadMoreListener;
import support.vx.widget.swipe.SwipeRefreshLayout;
import support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener;

public class RichUserRecordListManager {

	private RichUserRecordListActivity mActivity;
	private ListContent mListContent;
	private SearchOptions mSearchOptions;
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Log type from the caller. Types 1 to 4 each pick a total hint and an amount sign, and types
	 * 2 and 3 also pick status texts and detail screens.
	 */
	private int mLogType;

	/**
	 * ListContent looks up its views as soon as it is built, so the activity's layout must already
	 * be set when this constructor runs.
	 */
	public RichUserRecordListManager(RichUserRecordListActivity activity, int logType) {
		mActivity = activity;
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		mLogType = logType;
	}

	/**
	 * 加载第一页记录
	 */
	public void loadFirstPage() {
		// Resets the page count and requests page 1. Pull-to-refresh and the loading layout's
		// retry button do the same through onRefresh.
		mSearchOptions.loadFirstPage();
	}

	/**
	 * One-shot API callback for a single page request. It holds the listener and the activity
	 * through weak references, so a pending request does not keep them reachable.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<RichUserRecord>> implements Available {

		private WeakReference<OnHouseListLoadListener> mListenerRef;
		private WeakReference<RichUserRecordListActivity> mActivityRef;

		private final Object mLoadTagPrivate;
		/**
		 * Static, so it is shared by all loaders: it holds the tag of the most recently
		 * constructed loader.
		 */
		private static Object mLoadTag;// 用来保存最后一个内容加载Loader
		private int mPageSize = -1;
		private int mPageNo = -1;
		private boolean mHasExecute;

		public ListContentLoader(OnHouseListLoadListener listener, RichUserRecordListActivity activity) {
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			// Becoming the newest loader makes every earlier loader report false from isAvailable.
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<RichUserRecordListActivity>(activity);
		}

		@Override
		public boolean isAvailable() {
			// Only the latest loader counts as available, and only while its activity exists and
			// is available and the listener has not been collected. A request that finishes after
			// a newer refresh or next-page load therefore reports false.
			if (mLoadTag == mLoadTagPrivate) {
				RichUserRecordListActivity activity = mActivityRef.get();
				if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Stores the page size and page number so each callback can hand them back, then starts
		 * the request. Start carries the page number rather than a row offset, and rows carries
		 * the page size, both as strings.
		 */
		public void load(int pageSize, int pageNo, String userId, int logType) {
			// A loader runs only once and a second call throws, so every request needs a fresh
			// loader, as loadData creates.
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;
			RichUserRecordListApi api = new RichUserRecordListApi(this);
			api.setUserId(userId);
			api.setStart(String.valueOf(mPageNo));
			api.setRows(String.valueOf(mPageSize));
			api.setLogType(String.valueOf(logType));
			api.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<Page<RichUserRecord>> result, Exception e, SARespFrom from) {
			// This and the two callbacks below do nothing once the listener has been garbage
			// collected.
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<Page<RichUserRecord>> result, ProgressInfo progressInfo, Exception e,
				SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<RichUserRecord>> result, Exception e, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
			}
		}

		public interface OnHouseListLoadListener {

			public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e,
					SARespFrom from);

			public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result,
					ProgressInfo progressInfo, Exception e, SARespFrom from);

			public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e,
					SARespFrom from);

		}
	}

	private class ListContent implements OnLoadMoreListener, OnRefreshListener {

		private final LoadingLayout mLoadingLayout;// 列表区域内容加载状态

		private ListContentAdapter mAdapter;
		private FrameLayout mListContent;
		private SwipeRefreshLayout mRefreshLayout;
		private SwipeAdapter<Adapter> mSwipeAdapter;
		private ListView mList;

		private TextView mSupportBarRefreshTip;// 支持栏刷新指示
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;

		/**
		 * Wires retry to a full reload, hides the refresh tip at first, and connects
		 * pull-to-refresh and load-more to this object.
		 */
		public ListContent() {
			mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
			mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
				@Override
				public void retry() {
					onRefresh();
				}
			});
			mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_from_up_self100);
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
			mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is set only after the slide-out ends, so the tip stays visible while it
					// animates away.
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}
			});
			mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
			mRefreshLayout = RichUserRecordListActivity.findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);
			mList = RichUserRecordListActivity.findViewByID(mRefreshLayout, R.id.listView);
			mAdapter = new ListContentAdapter(mActivity);
			// Wraps the record adapter so that has-more and loading state are tracked and
			// onLoadMore reaches this object.
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);
			mList.setAdapter(mAdapter);
		}

		/**
		 * Runs when a request starts. It shows the loading state and a tip whose text depends on
		 * whether a later page (number above 1) or the first page is loading.
		 */
		public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e, SARespFrom from) {
			if (null != mLoadingLayout) {
				mLoadingLayout.setLoadingStatus(Status.loading);
			}
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息...");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息...");
			}
			ensureRefreshTipShowing();
		}

		public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result,
				ProgressInfo progressInfo, Exception e, SARespFrom from) {
			SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
			int progress = pi.getProgressPercentInt();
			// Request and response progress each fill half of the bar. A request at 60% shows 30%,
			// and a response at 40% shows 50 + 20 = 70%. Integer division drops fractions, so a
			// request at 99% shows 49%. Any other source throws.
			if (pi.getFrom() == ProgressFrom.REQUEST) {
				progress = progress / 2;
			} else if (pi.getFrom() == ProgressFrom.RESPONSE) {
				progress = 50 + progress / 2;
			} else {
				throw new IllegalAccessError("error progress from " + pi.getFrom());
			}
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
			}
			ensureRefreshTipShowing();
		}

		private void setHasMorePage(boolean hasMorePage) {
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		/**
		 * First stops the refresh and load-more spinners and slides the tip away, then examines
		 * the result. A null response, null entity or null page counts as a failed load.
		 */
		public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e, SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();
			Page<RichUserRecord> page = null;
			if (result == null || result.getEntity() == null) {
				page = null;
			} else {
				page = result.getEntity().result;
			}
			if (null != page) {
				try {
					// Updates the page count before touching rows. A non-numeric sum, or a page
					// number that no longer matches SearchOptions, throws here and ends in the
					// catch below as a failed load.
					mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

					// A first page replaces all rows; later pages append to them.
					if (pageNo <= 1) {
						mAdapter.clear();
					}

					List<RichUserRecord> list = page.list;
					int size = 0;
					if (null != list) {
						size = list.size();
					}
					if (size > 0) {
						mAdapter.addAll(list);
						setTotalMoney(page);
					} else {
						// An empty later page only shows a toast and returns, so the rows, status
						// and total stay as they were.
						if (pageNo > 1) {
							Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
							return;
						}
						if (null != mLoadingLayout) {
							mLoadingLayout.setEmptyInfo("暂无相关记录");
							mLoadingLayout.setLoadingStatus(Status.loading_empty);
						}
						// An empty first page still shows the total from the response.
						setTotalMoney(page);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					if (null != mLoadingLayout) {
						mLoadingLayout.setLoadingStatus(Status.loading_failed);
					}
				}
			} else {
				Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
				if (null != mLoadingLayout) {
					mLoadingLayout.setLoadingStatus(Status.loading_failed);
				}
			}
		}

		/**
		 * Writes the total from the page with currency marks. The hint is chosen by log type 1, 2,
		 * 3 or 4; any other type leaves the hint unchanged.
		 */
		public void setTotalMoney(Page<RichUserRecord> page) {
			mActivity.mTotalMoney.setText("￥" + page.totalMoney + "元");
			if (mLogType == 1) {
				mActivity.mTotalMoneyHint.setText("共计转入");
			} else if (mLogType == 2) {
				mActivity.mTotalMoneyHint.setText("共计转出");
			} else if(mLogType == 3){
				mActivity.mTotalMoneyHint.setText("共计支付");
			} else if (mLogType == 4) {
			    mActivity.mTotalMoneyHint.setText("共计租房补贴");
			}
		}

		/**
		 * The swipe adapter calls this for the next page. SearchOptions refuses with a toast if
		 * the page count is unknown or the last page is already loaded.
		 */
		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多房源");
			ensureRefreshTipShowing();
			mSearchOptions.loadNextPage();
		}

		/**
		 * Shows the tip only when the application flag allows it, the tip is not visible yet and
		 * the show animation is not already attached. Repeated progress calls therefore don't
		 * restart the slide-in.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication main = (MainApplication) mActivity.getApplication();
			if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.setVisibility(View.VISIBLE);
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}

		/**
		 * Starts the slide-out only when the tip is visible and not already sliding out. The hide
		 * animation's end listener then sets GONE.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
			}
		}

		@Override
		public void onRefresh() {
			mSupportBarRefreshTip.setText("正在加载信息");
			ensureRefreshTipShowing();
			mSearchOptions.loadFirstPage();
		}

		@Override
		public void onDrag(float diff, float max) {
			// Every drag step sets the pull hint, but ensureRefreshTipShowing slides the tip in
			// only once.
			mSupportBarRefreshTip.setText("下拉刷新");
			ensureRefreshTipShowing();
		}

		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}

		/**
		 * Adapter over the loaded records. The resource id passed to super is 0 because getView
		 * inflates its rows itself.
		 */
		private class ListContentAdapter extends ArrayAdapterSupport<RichUserRecord> {

			public ListContentAdapter(Context context) {
				super(context, 0);
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Hands each position to the swipe adapter before the row is bound.
				mSwipeAdapter.getViewSwipe(position, convertView, parent);
				final RichUserRecord item = getItem(position);
				ViewHolder holder;
				// A new row inflates the layout and caches its views in a holder stored as the
				// view's tag; a recycled row reuses that holder.
				if (null == convertView) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.rich_user_record_list_item, null);
					holder.content = findViewByID(convertView, R.id.content);
					holder.logType = findViewByID(convertView, R.id.logType);
					holder.time = findViewByID(convertView, R.id.time);
					holder.money = findViewByID(convertView, R.id.money);
					holder.desc = findViewByID(convertView, R.id.desc);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.time.setText(DateUtil.strFormatTimeStr(item.createTime));
				getType(item, holder);
				getMoney(item, holder);
				getDesc(item,holder);
				openDetail(item, holder);
				return convertView;
			}

			private void getType(final RichUserRecord item, ViewHolder holder) {
			    holder.logType.setText(item.desc);
			}

			/**
			 * Status line rules. It applies to log type 2 except trade ids 8, 12 and 15, and to
			 * log type 3 when the owner user id is empty or "0". There, states 0, 1 and 3 each get
			 * their own text and the line is shown; any other state shows an empty line. Every
			 * other row hides the line.
			 */
			private void getDesc(RichUserRecord item, ViewHolder holder) {
				String desc = "";
				if (mLogType == 2 && 
				        item.tradeId != 8&& 
				        item.tradeId != 12 && 
				        item.tradeId != 15 ) {
					if(item.state == 0){
						desc = "转出失败";
					}else if(item.state == 1){
						desc = "审核通过，银行处理中";
					}else if(item.state == 3){
						desc = "转出成功，具体到账时间以银行处理时间为准";
					}
					holder.desc.setVisibility(View.VISIBLE);
				}else if(mLogType == 3 && (EmptyUtil.isEmpty(item.ownerUserId) || "0".equals(item.ownerUserId))){
				    if(item.state == 0){
				        desc = "支付失败";
				    }else if(item.state == 1){
				        desc = "审核通过，银行处理中";
				    }else if(item.state == 3){
				        desc = "支付成功，具体到账时间以银行处理时间为准";
				    }
				    holder.desc.setVisibility(View.VISIBLE);
				} else {
					holder.desc.setVisibility(View.GONE);
				}
				holder.desc.setText(desc);
			}

			/**
			 * Types 1 and 4 show a plus sign in red: type 1 takes amount and type 4 takes income.
			 * Types 2 and 3 show a minus sign with amount in color_333333. Amounts pass through
			 * RentMoneyUtil.addComma, and other types set nothing here.
			 */
			private void getMoney(final RichUserRecord item, ViewHolder holder) {
				if (mLogType == 1 || mLogType == 4) {
				    if(mLogType ==1){
				        holder.money.setText("+" + RentMoneyUtil.addComma(item.amount));
				    }else{
				        holder.money.setText("+" + RentMoneyUtil.addComma(item.income));
				    }
					holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_red));
				} else if (mLogType == 2 || mLogType == 3) {
					holder.money.setText("-" + RentMoneyUtil.addComma(item.amount));
					holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_333333));
				}
			}
			
			private void openDetail(final RichUserRecord item, ViewHolder holder) {
			    // Each bind sets a new listener that captures the current item, so a recycled row
			    // opens its own record. Log type 3 opens the used-detail screen. Log type 2 opens
			    // the export-detail screen unless the trade id is 12 or 15. Other taps do nothing.
			    holder.content.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (mLogType == 3) {
                            RentalCouponsUsedDetailActivity.open(getContext(), item.bankId, item.tradeLogId,RentMoneyUtil.addComma(item.amount),item.orderNo);
                        } else if (mLogType == 2 && 
                                item.tradeId != 12 && 
                                item.tradeId != 15) {
                            RentalCouponsExportDetailActivity.open(getContext(), item.tradeLogId,RentMoneyUtil.addComma(item.amount));
                        }
                    }
                });
			}

			class ViewHolder {
				private View content;
				private TextView logType;
				private TextView time;
				private TextView money;
				private TextView desc;
			}

		}
	}

	/**
	 * Keeps the page state and listens to the loader. Each callback is logged with its stack
	 * trace, if any, and then forwarded to ListContent.
	 */
	private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

		private final int mPageSize = 10;// 每页加载数量
		private int mPageNo = 1;// 当前操作的页
		private int mPageCount = -1;// 总页数
		/**
		 * Works out the page count by rounding up: 25 records at 10 per page give 25 / 10 + 1 = 3
		 * pages, 20 give exactly 2, and 0 give 0. More pages exist while the count is above the
		 * current page, so reaching page 3 of 3 turns load-more off.
		 */
		private void setTotalSize(int totalSize, int pageNo, int pageSize) {
			// Rejects a result whose page number or size differs from the current ones, such as a
			// page that answers after a different page was requested.
			if (pageNo != mPageNo || pageSize != mPageSize) {
				throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
						+ ", pageNo:" + pageNo + ", pageSize:" + pageSize);
			}
			if (totalSize % mPageSize == 0) {
				mPageCount = totalSize / mPageSize;
			} else {
				mPageCount = totalSize / mPageSize + 1;
			}
			boolean hasMorePage = mPageCount > mPageNo;
			mListContent.setHasMorePage(hasMorePage);
		}

		private synchronized void loadFirstPage() {
			// Clearing the page count makes loadNextPage refuse until the first page's result sets
			// it again.
			mPageCount = -1;
			loadPage(1);
		}

		private synchronized void loadPage(int pageNo) {
			mPageNo = pageNo;
			loadData();
		}

		private synchronized void loadNextPage() {
			// The count is -1 before any result and 0 when there are no records. Either case, or
			// already being on the last page, ends here with a log entry and a toast.
			if (mPageCount <= 0 || mPageNo >= mPageCount) {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
				Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
				return;
			}
			loadPage(mPageNo + 1);
		}

		private synchronized void loadData() {
			ListContentLoader loader = new ListContentLoader(this, mActivity);
			// The user id comes from getLoginUser(true) on each load. The new loader becomes the
			// newest, so earlier loaders report unavailable.
			loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId, mLogType);
		}

		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e,
				SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, e, from);
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result,
				ProgressInfo progressInfo, Exception e, SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
		}

		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<RichUserRecord>> result, Exception e,
				SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (e != null) {
				mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				e.printStackTrace();
			}
			mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			// ListContent settles the final status from the response. The success status set just
			// above stays only when the page has rows; empty and failed results overwrite it.
			mListContent.onApiEnd(pageSize, pageNo, result, e, from);
		}
	}
}
