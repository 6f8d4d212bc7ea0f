/*
 * Loads and shows a paged list of coupon-money statement entries for the logged-in user inside
 * UserAccountStatementsActivity. SearchOptions tracks the page number and page count and starts a
 * fresh ListContentLoader for each request. The loader passes the API's loading, progress and end
 * callbacks back to SearchOptions, which updates the loading layout and hands each one to
 * ListContent. ListContent owns the views: it fills the adapter, slides the refresh tip in and
 * out, and turns pull-to-refresh, retry and load-more gestures back into SearchOptions calls. Call
 * loadFirstPage after construction to start the first request.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserCouponMoneyStatementsApi;
import com.quavozo.app.api.impl.entity.UserKBlInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.UserAccountStatementsActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.OnRetryListener;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;
import support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener;

/**
 * 现金租房券收支明细列表管理
 * 
 */
public class CouponMoneyManager {
	/**
	 * Shared singleton; loadData reads the logged-in user's id from it on every request.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private ListContent mListContent;
	private SearchOptions mSearchOptions;
	private UserAccountStatementsActivity mActivity;

	/**
	 * ListContent is created first and looks up its views at once, so the activity's layout must
	 * already be in place; it only reaches mSearchOptions from later callbacks, by which time both
	 * fields are set.
	 */
	public CouponMoneyManager(UserAccountStatementsActivity activity) {
		mActivity = activity;
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
	}

	/**
	 * Resets the known page count and requests page 1; pull-to-refresh and the loading layout's
	 * retry take the same path.
	 */
	public void loadFirstPage() {
		mSearchOptions.loadFirstPage();
	}

	/**
	 * Holds the paging state and is the listener that every ListContentLoader reports back to.
	 */
	private class SearchOptions implements
			ListContentLoader.OnHouseListLoadListener {
		/**
		 * -1 means the page count is not known yet; loadNextPage will not advance until a response
		 * has set it above zero.
		 */
		private int mPageCount = -1;
		private final int mPageSize = 10;
		private int mPageNo = 1;

		private SearchOptions() {
		}

		/**
		 * Rounds up to whole pages: size 25 gives 25 / 10 + 1 = 3 pages, size 20 gives 2 and size
		 * 0 gives 0. The adapter is told more pages exist only while the page count exceeds the
		 * current page number, so 3 pages at page 1 means more remain and 0 pages means none.
		 */
		private void setTotalSize(int size) {
			if (size % mPageSize == 0) {
				mPageCount = size / mPageSize;
			} else {
				mPageCount = size / mPageSize + 1;
			}
			boolean hasMore = mPageCount > mPageNo ? true : false;
			mListContent.setHasMorePage(hasMore);
		}

		/**
		 * Clearing the page count first means a load-more during the refresh is refused until the
		 * new response arrives.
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
		 * Advances only when the count is known and the current page is not the last; otherwise it
		 * logs the state and shows a short toast.
		 */
		private synchronized void loadNextPage() {
			if (mPageCount > 0 && mPageNo < mPageCount) {
				loadPage(mPageNo + 1);
				return;
			}
			Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
					mPageCount, mPageNo, mPageSize);
			Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
		}

		/**
		 * A new loader per request; creating it supersedes any earlier loader still in flight, as
		 * ListContentLoader.isAvailable shows.
		 */
		private synchronized void loadData() {
			ListContentLoader loader = new ListContentLoader(this, mActivity);
			loader.load(mPageSize, mPageNo,
					mData.getUserData().getLoginUser(true).userId);
		}

		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, Exception e,
				SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s",
					pageSize, pageNo, from);
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, e, from);
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, ProgressInfo p,
				Exception e, SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s",
					pageSize, pageNo, from);
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, p, e, from);
		}

		/**
		 * Called once a request finishes, whether it succeeded or failed.
		 */
		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, Exception e,
				SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
					pageSize, pageNo, from);
			// On an exception the failed status is set; otherwise the layout ends in success.
			if (e != null) {
				mListContent.mLoadingLayout
						.setLoadingStatus(Status.loading_failed);
				e.printStackTrace();
			} else {
				mListContent.mLoadingLayout.setLoadingStatus(Status.loading_success);
			}
			mListContent.onApiEnd(pageSize, pageNo, result, e, from);
		}
	}

	/**
	 * Single-use bridge between UserCouponMoneyStatementsApi and a listener. It holds the activity
	 * and listener only weakly and stamps every callback with the page size and page number it was
	 * started with.
	 */
	private static class ListContentLoader extends
			UiCallback<List<UserKBlInfo>> implements Available {
		/**
		 * Static, so it always holds the tag of the most recently constructed loader.
		 */
		private static Object mLoadTag;
		private final Object mLoadTagPrivate;
		private boolean mHasExecute;

		private int mPageSize = -1;
		private int mPageNo = -1;

		private WeakReference<UserAccountStatementsActivity> mActivityRef;
		private WeakReference<OnHouseListLoadListener> mListenerRef;
		public interface OnHouseListLoadListener {
			void onHouseListLoadShowLoading(int pageSize, int pageNo,
					ApiResponse<List<UserKBlInfo>> result, Exception e,
					SARespFrom from);

			void onHouseListLoadShowProgress(int pageSize, int pageNo,
					ApiResponse<List<UserKBlInfo>> result, ProgressInfo p,
					Exception e, SARespFrom from);

			void onHouseListLoadShowEnd(int pageSize, int pageNo,
					ApiResponse<List<UserKBlInfo>> result, Exception e,
					SARespFrom from);
		}

		public ListContentLoader(
				OnHouseListLoadListener listener,
				UserAccountStatementsActivity activity) {
			setFlagShow(7);
			// Each new loader overwrites the shared tag with its own, which makes every older
			// loader report itself unavailable.
			mLoadTagPrivate = new Object();
			mLoadTag = mLoadTagPrivate;

			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<UserAccountStatementsActivity>(activity);
		}

		/**
		 * True only if this is still the newest loader, the activity is alive and reports itself
		 * available, and the listener has not been collected.
		 */
		@Override
		public boolean isAvailable() {
			boolean flag = false;
			if (mLoadTag == mLoadTagPrivate) {
				UserAccountStatementsActivity activity = mActivityRef.get();
				if (activity != null && activity.isAvailable()) {
					if (mListenerRef.get() != null) {
						flag = true;
					}
				}
			}
			return flag;
		}

		/**
		 * Records the paging values before starting the request, so every later callback reports
		 * them; a second call throws IllegalAccessError.
		 */
		public void load(int pageSize, int pageNo, String userId) {
			if (mHasExecute) {
				throw new IllegalAccessError(
						"ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;

			UserCouponMoneyStatementsApi api = new UserCouponMoneyStatementsApi(
					this);
			api.setUserId(userId);
			
			// The page number, not a row offset, goes into start; rows carries the page size.
			api.setStart(String.valueOf(mPageNo));
			api.setRows(String.valueOf(mPageSize));
			api.execute(this);
		}

		/**
		 * Each forwarding callback does nothing if the listener has already been collected.
		 */
		@Override
		protected void onShowLoading(ApiResponse<List<UserKBlInfo>> result,
				Exception e, SARespFrom from) {
			OnHouseListLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<List<UserKBlInfo>> result,
				ProgressInfo p, Exception e, SARespFrom from) {
			OnHouseListLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onHouseListLoadShowProgress(mPageSize, mPageNo, result, p, e, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<List<UserKBlInfo>> result,
				Exception e, SARespFrom from) {
			OnHouseListLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
			}
		}
	}

	/**
	 * Owns the list views, the loading layout and the refresh tip, and reacts to API callbacks and
	 * to swipe gestures.
	 */
	private class ListContent implements
			SwipeAdapter.OnLoadMoreListener, OnRefreshListener {
		private final LoadingLayout mLoadingLayout;

		private FrameLayout mListContent;
		private SwipeRefreshLayout mRefreshLayout;
		private ListView mList;
		private TextView mSupportBarRefreshTip;
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;

		@SuppressWarnings("rawtypes")
		private ListContentAdapter mAdapter;
		private SwipeAdapter<Adapter> mSwipeAdapter;

		public ListContent() {
			mLoadingLayout = (LoadingLayout) mActivity
					.findViewByID(R.id.loading_layout);
			// Retry on the loading layout behaves the same as pull-to-refresh.
			mLoadingLayout.setRetryListener(new OnRetryListener() {
				@Override
				public void retry() {
					ListContent.this.onRefresh();
				}
			});

			mSupportBarRefreshTip = (TextView) mActivity
					.findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mAnimRefreshShow = AnimationUtils.loadAnimation(
					mActivity.getContext(), R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new AnimationListener() {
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
			mAnimRefreshHide = AnimationUtils.loadAnimation(
					mActivity.getContext(), R.anim.slide_to_up_self100);
			// Only the hide animation clears the tip when it ends; the show animation leaves it
			// visible.
			mAnimRefreshHide.setAnimationListener(new AnimationListener() {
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

			mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);

			mRefreshLayout = mActivity.findViewByID(mListContent,
					R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);

			mList = mActivity.findViewByID(mRefreshLayout, R.id.listView);

			// The swipe adapter wraps the item adapter and receives the load-more listener, while
			// the ListView is given the item adapter; getView calls into the swipe adapter for
			// each row.
			mAdapter = new ListContentAdapter(mActivity);
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);

			mList.setAdapter(mAdapter);
		}

		/**
		 * Puts the layout into its loading state and picks the tip text by page: pages above 1
		 * read as loading more.
		 */
		public void onApiLoading(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, Exception e, SARespFrom from) {
			if (mLoadingLayout != null) {
				mLoadingLayout.setLoadingStatus(Status.loading);
			}

			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息...");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息...");
			}
			ensureRefreshTipShowing();
		}

		public void onApiProgress(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, ProgressInfo progressInfo,
				Exception e, SARespFrom from) {
			// Splits the bar in half: request progress maps to 0–50 and response progress to
			// 50–100, so 60% of the request shows 30 and 60% of the response shows 80. Any other
			// source throws IllegalAccessError.
			SocketApiProgressInfo pInfo = (SocketApiProgressInfo) progressInfo;
			int progress = pInfo.getProgressPercentInt();
			if (pInfo.getFrom() == ProgressFrom.REQUEST) {
				progress = progress / 2;
			} else if (pInfo.getFrom() == ProgressFrom.RESPONSE) {
				progress = progress / 2 + 50;
			} else {
				throw new IllegalAccessError("error progress from "
						+ pInfo.getFrom());
			}

			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
			}
			ensureRefreshTipShowing();
		}

		private void setHasMorePage(boolean flag) {
			mSwipeAdapter.setHasMore(flag);
		}

		/**
		 * Stops both refresh indicators and hides the tip before it looks at the data, so the UI
		 * settles even when the result is missing.
		 */
		public void onApiEnd(int pageSize, int pageNo,
				ApiResponse<List<UserKBlInfo>> result, Exception e, SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();

			List<UserKBlInfo> list = null;
			if(null != result && null != result.getEntity()){
				list = result.getEntity().result;
			}
			try{
				if (null != list) {
					// A full page of 10 is treated as a sign that more exist: Integer.MAX_VALUE
					// gives 214748365 pages, so more remain. A shorter page is passed as the
					// total, e.g. 4 rows gives 1 page, so no more remain at page 1.
					if(list.size() == 10){
						mSearchOptions.setTotalSize(Integer.MAX_VALUE);
					}else{
						mSearchOptions.setTotalSize(list.size());
					}
					// Page 1 replaces the list, so a refresh does not append duplicates; later
					// pages append.
					if (pageNo <= 1) {
						mAdapter.clear();
					}

					int size = list != null ? list.size() : 0;
					if (size > 0) {
						mAdapter.addAll(list);
						Toast.makeText(mActivity.getContext(), "成功加载" + size + "条记录",
								Toast.LENGTH_SHORT).show();
					} else {
						if (pageNo > 1) {
							Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// With no list (null result or entity), the page number is rolled back so the
					// next load-more asks for the same page again.
					if (pageNo > 1) {
						mSearchOptions.mPageNo = pageNo - 1;
					}
					Toast.makeText(mActivity.getContext(), "现金租房券收支加载失败", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e1){
				e1.printStackTrace();
				Toast.makeText(mActivity.getContext(), "现金租房券收支加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Triggered by the swipe adapter when the user scrolls to the end; the tip is shown before
		 * the request starts.
		 */
		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多信息");
			ensureRefreshTipShowing();
			mSearchOptions.loadNextPage();
		}

		/**
		 * Does nothing unless the application-wide refresh-tip flag is set. It also skips when the
		 * tip is already visible or the show animation is already attached, so repeated progress
		 * callbacks don't restart the slide.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication application = (MainApplication) mActivity
					.getApplication();
			if (application.mIsShowRefreshTip) {
				if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
					if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {// 动画没运行
						mSupportBarRefreshTip.setVisibility(View.VISIBLE);
						mSupportBarRefreshTip.clearAnimation();
						mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
					}
				}
			}
		}

		/**
		 * Skips if the tip is hidden or already hiding; the hide animation's end listener sets it
		 * to GONE.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
				if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) { // 动画没运行
					mSupportBarRefreshTip.clearAnimation();
					mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
				}
			}
		}

		@Override
		public void onRefresh() {
			mSupportBarRefreshTip.setText("正在加载信息");
			ensureRefreshTipShowing();
			mSearchOptions.loadFirstPage();
		}

		/**
		 * Each drag step only updates the tip text and makes sure the tip is showing; the request
		 * starts in onRefresh.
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

		private class ListContentAdapter extends
				ArrayAdapterSupport<UserKBlInfo> {
			public ListContentAdapter(Context context) {
				super(context, 0);
			}

			/**
			 * Rows are recycled through a ViewHolder kept in the view tag, so lookups happen only
			 * when a row is first inflated.
			 */
			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				mSwipeAdapter.getViewSwipe(position, convertView, parent);

				UserKBlInfo item = getItem(position);

				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getContext()).inflate(
									R.layout.user_account_statements_listview_item,
									null);
					holder.image = findViewByID(convertView, R.id.image);
					holder.time = findViewByID(convertView, R.id.time);
					holder.info = findViewByID(convertView, R.id.info);
					holder.money = findViewByID(convertView, R.id.money);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.image.setImageResource(R.drawable.ic_account_quan);
				// Keeps the text up to the second colon-separated part, so "a:b:c" shows "a:b";
				// with no colon the time view is left as it was.
				String[] strs = item.createTime.split(":");
				if (strs.length > 1) {
					holder.time.setText(strs[0]+":"+strs[1]);
				}
				holder.info.setText(item.desc);
				getMoney(position, holder);

				return convertView;
			}
			
			/**
			 * An empty amount is written back into the item as "", so the row shows only the sign.
			 */
			private void getMoney(int position, ViewHolder holder){
				UserKBlInfo item = getItem(position);
				if(EmptyUtil.isEmpty(item.money)){
					item.money = "";
				}
				// Only the value "0" counts as spending and gets a minus sign with the outgoing
				// colour; any other type, including null, gets a plus sign with the incoming
				// colour.
				String type = "0";//0:消费;1:增加
				if (type.equals(item.type)) {
					holder.money.setText("-" + item.money);
					holder.money.setTextColor(mActivity.getResources().getColor(
							R.color.color_account_out));
				} else {
					holder.money.setText("+" + item.money);
					holder.money.setTextColor(mActivity.getResources().getColor(
							R.color.color_account_in));
				}
			}

			class ViewHolder {
				private ImageView image;
				private TextView time;
				private TextView info;
				private TextView money;
			}
		}
	}

}
