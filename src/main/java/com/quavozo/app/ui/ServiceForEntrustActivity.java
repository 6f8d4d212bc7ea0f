/*
 * Shows the logged-in user's opened exclusive entrust services and lets each one be cancelled.
 * onCreateSupport builds ListContent, which wires up the refresh tip, the filter spinner and the
 * swipe list, and then starts a load through SearchOptions. A single-use DataLoader calls the
 * service-detail API and passes its loading, progress and end callbacks through SearchOptions into
 * ListContent, which fills the list and spinner adapters. A row's button opens a confirmation
 * dialog that sends a CloseEntrustApi request. CloseEntrustCallback updates that dialog and, once
 * the request finishes, triggers a fresh load.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CloseEntrustApi;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailApiPlatImpl;
import com.quavozo.app.api.impl.LandlordServiceDetailApi.ServiceDetailPlat;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.ServicePlatUtil;
import com.quavozo.app.util.SimpleDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 已开通的独家委托服务
 */
public class ServiceForEntrustActivity extends SupportActivity {

	private SupportBar mSupportBar;

	/**
	 * Shared app data from the MainData singleton, cast from the base type that getInstance
	 * returns.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private ListContent mListContent;

	private SearchOptions mSearchOptions;

	/**
	 * Login user captured once at creation. Its userId is sent with every close request from this
	 * screen.
	 */
	private User mUser;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		setContentView(R.layout.service_for_plat_activity);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("已开通的独家委托服务");

		mListContent = new ListContent();

		mSearchOptions = new SearchOptions();

		mUser = mData.getUserData().getLoginUser(false);

		mSearchOptions.loadData();
	}

	/**
	 * Single-use loader for the service list. Weak references keep a pending request from holding
	 * the activity or listener in memory. The static token makes the most recently built loader
	 * the only one that reports itself available.
	 */
	private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailPlat>>
			implements Available {
		/**
		 * Shared by every DataLoader, so it always holds the token of the last one constructed.
		 */
		private static Object mLoadTag;

		private final Object mLoadTagPrivate;

		private WeakReference<OnDataLoadListener> mListenerRef;

		private WeakReference<ServiceForEntrustActivity> mActivityRef;

		private boolean mHasExecute;

		public DataLoader(OnDataLoadListener listener, ServiceForEntrustActivity activity) {
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			// Example: loader A is built, then a pull-to-refresh builds loader B. mLoadTag now
			// equals B's token, so A.isAvailable returns false from then on.
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnDataLoadListener>(listener);
			mActivityRef = new WeakReference<ServiceForEntrustActivity>(activity);
		}

		@Override
		public boolean isAvailable() {
			boolean result = false;
			if (mLoadTag == mLoadTagPrivate) {
				ServiceForEntrustActivity activity = mActivityRef.get();
				if (activity != null && activity.isAvailable()
						&& mListenerRef.get() != null) {
					result = true;
				}
			}
			return result;
		}

		/**
		 * Each instance may run once. A second call throws IllegalAccessError, so every reload
		 * must build a new DataLoader.
		 */
		public void load(SearchOptions options) {
			if (mHasExecute) {
				throw new IllegalAccessError("DataLoader 已经执行过");
			}
			mHasExecute = true;

			ServiceDetailApiPlatImpl api = new ServiceDetailApiPlatImpl(options.mUserId,
					this);
			api.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<List<ServiceDetailPlat>> resp,
				Exception e, SARespFrom from) {
			// If the listener has been collected, the event is silently dropped.
			OnDataLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onDataLoadShowLoading(resp, e, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<List<ServiceDetailPlat>> resp,
				ProgressInfo progress, Exception e, SARespFrom from) {
			OnDataLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onDataLoadShowProgress(resp, progress, e, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<List<ServiceDetailPlat>> resp, Exception e,
				SARespFrom from) {
			OnDataLoadListener l = mListenerRef.get();
			if (l != null) {
				l.onDataLoadShowEnd(resp, e, from);
			}
		}

		public static interface OnDataLoadListener {
			void onDataLoadShowLoading(ApiResponse<List<ServiceDetailPlat>> resp,
					Exception e, SARespFrom from);

			void onDataLoadShowProgress(ApiResponse<List<ServiceDetailPlat>> resp,
					ProgressInfo progress, Exception e, SARespFrom from);

			void onDataLoadShowEnd(ApiResponse<List<ServiceDetailPlat>> resp,
					Exception e, SARespFrom from);
		}
	}

	/**
	 * Holds the query's user id and forwards each loader event to mListContent, printing any
	 * attached exception first.
	 */
	private class SearchOptions implements DataLoader.OnDataLoadListener {

		private final String mUserId;

		public SearchOptions() {
			// The id is read once, so every later reload queries the user who was logged in when
			// the screen opened.
			mUserId = mData.getUserData().getLoginUser(false).userId;
		}

		/**
		 * Builds a new loader on each call, which makes any loader still in flight stale through
		 * the shared token. Called from onCreate, pull-to-refresh and after a close request.
		 */
		private synchronized void loadData() {
			DataLoader dataLoader = new DataLoader(this, ServiceForEntrustActivity.this);
			dataLoader.load(this);
		}

		@Override
		public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailPlat>> resp,
				Exception e, SARespFrom from) {
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiLoading(resp, e, from);
		}

		@Override
		public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailPlat>> resp,
				ProgressInfo progress, Exception e, SARespFrom from) {
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiProgress(resp, progress, e, from);
		}

		@Override
		public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailPlat>> resp,
				Exception e, SARespFrom from) {
			if (e != null) {
				e.printStackTrace();
			}
			mListContent.onApiEnd(resp, e, from);
		}

	}

	/**
	 * Tracks one close-entrust request for the dialog that started it, and updates that dialog's
	 * text and buttons as the request progresses.
	 */
	private static class CloseEntrustCallback extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

		private final WeakReference<ServiceForEntrustActivity> mActivityRef;

		private final WeakReference<SimpleDialog> mDialogRef;

		public CloseEntrustCallback(ServiceForEntrustActivity activityRef, SimpleDialog dialogRef) {
			mActivityRef = new WeakReference<ServiceForEntrustActivity>(activityRef);
			mDialogRef = new WeakReference<SimpleDialog>(dialogRef);
			setFlagShow(5);
		}

		@Override
		public boolean isAvailable() {
			boolean result = false;

			ServiceForEntrustActivity activity = mActivityRef.get();
			if (AvailableUtil.isAvailable(activity)) {
				SimpleDialog dialog = mDialogRef.get();
				if (dialog != null) {
					result = dialog.isShowing();
				}
			}

			return result;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> resp, Exception e,
				SocketApiResponse.SARespFrom from) {
			SimpleDialog dialog = mDialogRef.get();
			if (dialog != null) {
				dialog.content.setText("正在取消独家委托...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> resp,
				ProgressInfo progress, Exception e,
				SocketApiResponse.SARespFrom from) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> resp, Exception e,
				SocketApiResponse.SARespFrom from) {
			// Picks one outcome. A network-type exception keeps the dialog open and turns OK into
			// a retry. A response that is ok with a true result shows a success toast. Any other
			// result shows a failure toast. The last two both dismiss the dialog and reload the
			// list.
			ServiceForEntrustActivity activity = mActivityRef.get();
			if (AvailableUtil.isAvailable(activity)) {
				SimpleDialog dialog = mDialogRef.get();
				if (dialog != null) {
					if (e instanceof AppUpgradeReceivedException) {

					}
					else if (ExceptionUtil.isAvailableException(e)) {
						dialog.content.setText("网络错误,是否重试?");
						// OK still carries the listener set in closeEntrust, so tapping retry
						// sends a new CloseEntrustApi request with a new callback.
						dialog.btnOk.setVisibility(View.VISIBLE);
						dialog.btnOkText.setText("重试");
					}
					else if (resp != null
							&& resp.isOk()
							&& resp.getEntity() != null
							&& resp.getEntity().result != null
							&& resp.getEntity().result.isTrue()) {
						Toast.makeText(activity, "已成功取消独家委托", Toast.LENGTH_LONG).show();
						dialog.dismiss();

						// Reloads the list so the row reflects the close request's result.
						activity.mSearchOptions.loadData();
					}
					else {
						Toast.makeText(activity, "取消独家委托失败", Toast.LENGTH_LONG).show();
						dialog.dismiss();

						activity.mSearchOptions.loadData();
					}
				}
			}
		}
	}

	/**
	 * Owns the list views: the refresh tip in the bar, the filter spinner, and the swipe-refresh
	 * list. Its constructor looks up views, so it can only run after setContentView.
	 */
	private class ListContent implements SwipeRefreshLayout.OnRefreshListener,
			AdapterView.OnItemClickListener, Spinner.OnItemSelectedListener {
		private TextView mSupportBarRefreshTip;

		private Animation mAnimRefreshShow;

		private Animation mAnimRefreshHide;

		private Spinner mListSpinner;

		private ListSpinnerAdapter mListSpinnerAdapter;

		private FrameLayout mListContent;

		private SwipeRefreshLayout mRefreshLayout;

		private ListView mList;

		private ListContentAdapter mAdapter;

		public ListContent() {
			mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
			// The tip stays hidden until a load, progress update or drag shows it.
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mAnimRefreshShow = AnimationUtils
					.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
			mAnimRefreshHide = AnimationUtils
					.loadAnimation(getContext(), R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the hide animation sets GONE, when it ends. The view stays visible for
					// the whole slide-out.
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}
			});

			mListSpinner = (Spinner) findViewByID(R.id.listSpinner);
			mListSpinnerAdapter = new ListSpinnerAdapter();
			mListSpinner.setAdapter(mListSpinnerAdapter);
			mListSpinner.setOnItemSelectedListener(this);

			mListContent = (FrameLayout) findViewByID(R.id.listContent);
			mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);
			mList = findViewByID(mRefreshLayout, R.id.list);
			mAdapter = new ListContentAdapter();
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);
		}

		/**
		 * Builds a confirmation dialog for one row. Cancel, a back press or a touch outside only
		 * dismisses it. OK hides itself, shows a waiting message and sends the close request for
		 * item.houseId.
		 */
		private void closeEntrust(final ServiceDetailPlat item) {
			SimpleDialog dialog = new SimpleDialog(getContext()) {
				@Override
				protected void onCreate() {
					title.setText("取消独家委托");
					content.setText("确定取消独家委托?");
					btnOkText.setText("确定");
					btnCancelText.setText("取消");

					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					final SimpleDialog thisDialog = this;
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hiding OK keeps a second tap from sending a duplicate request while
							// one is pending.
							btnOk.setVisibility(View.GONE);
							content.setText("正在取消独家委托");

							CloseEntrustCallback callback = new CloseEntrustCallback(
									ServiceForEntrustActivity.this, thisDialog);
							CloseEntrustApi api = new CloseEntrustApi(callback);
							api.setHouseId(item.houseId);
							api.setUserId(mUser.userId);
							api.execute(callback);
						}
					});
				}
			};
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		public void onApiLoading(ApiResponse<List<ServiceDetailPlat>> resp, Exception e,
				SARespFrom from) {
			mSupportBarRefreshTip.setText("正在加载...");
			ensureRefreshTipShowing();
		}

		public void onApiProgress(ApiResponse<List<ServiceDetailPlat>> resp,
				ProgressInfo progress, Exception e, SARespFrom from) {
			// The cast assumes socket API progress info; any other ProgressInfo type throws
			// ClassCastException.
			SocketApiProgressInfo spi = (SocketApiProgressInfo) progress;
			int progressPercent = spi.getProgressPercentInt();
			// The request phase maps to 0–50 and the response phase to 50–100. Example: 60% of the
			// request shows 30, and 60% of the response shows 50 + 30 = 80.
			if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progressPercent = progressPercent / 2;
			}
			else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				progressPercent = 50 + progressPercent / 2;
			}
			else {
				// Any progress source other than request or response aborts with
				// IllegalAccessError.
				throw new IllegalAccessError("error progress from " + spi.getFrom());
			}
			mSupportBarRefreshTip.setText("正在加载..." + progressPercent + "%");
			ensureRefreshTipShowing();
		}

		/**
		 * Stops the swipe indicator and hides the tip, then handles the result. A null list keeps
		 * the old rows and shows a failure toast. An empty list clears the rows and shows a "no
		 * records" toast. Otherwise the rows are replaced.
		 */
		public void onApiEnd(ApiResponse<List<ServiceDetailPlat>> resp, Exception e,
				SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			ensureRefreshTipHiding();

			List<ServiceDetailPlat> list = null;
			if (resp != null && resp.getEntity() != null) {
				list = resp.getEntity().result;
			}
			try {
				if (list != null) {
					// This clear also empties the spinner and resets the filter to "all", through
					// ListContentAdapter's override.
					mAdapter.clear();
					int count = list.size();
					if (count > 0) {
						mAdapter.addAll(list);
					}
					else {
						Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
			}
		};

		/**
		 * Shows nothing unless the app-wide mIsShowRefreshTip flag is set. It also skips the call
		 * when the tip is already visible and animating in, so repeated calls do not restart the
		 * slide-in.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication app = (MainApplication) getApplication();
			if (app.mIsShowRefreshTip) {
				if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
						&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
					mSupportBarRefreshTip.setVisibility(View.VISIBLE);
					mSupportBarRefreshTip.clearAnimation();
					mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
				}
			}
		}

		/**
		 * Runs only while the tip is visible and not already sliding out. The hide listener sets
		 * GONE when the animation ends.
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
			mSupportBarRefreshTip.setText("正在加载");
			ensureRefreshTipShowing();
			mSearchOptions.loadData();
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
			Logx.d("onItemClick #" + position);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			Logx.d("xxx list spinner onItemSelected position#" + position);

			String result = null;
			if (position != 0) {
				ServiceDetailPlat item = mListSpinnerAdapter.getItem(position - 1);
				result = ServicePlatUtil.getTitlePlat(item);
			}
			mAdapter.getFilter().filter(result);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Logx.d("xxx list spinner onNothingSelected");
		}

		/**
		 * Mirrors the list's items and adds a synthetic "all" row at the top, so its count is one
		 * more than its items. Example: 3 services give 4 spinner rows.
		 */
		private class ListSpinnerAdapter extends
				ArrayAdapterSupport<ServiceDetailPlat> {

			public ListSpinnerAdapter() {
				super(ServiceForEntrustActivity.this, 0);
			}

			@Override
			public int getCount() {
				return super.getCount() + 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner shows the same TextView as the drop-down row.
				return getDropDownView(position, convertView, parent);
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Recycled views are always TextViews built here, so the cast holds for any
				// convertView this adapter created.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(parent.getContext());
				}

				tv.setTextColor(getResources().getColor(R.color.color666666));
				tv.setTextSize(13);
				tv.setPadding(10, 16, 10, 16);
				tv.setBackgroundResource(R.drawable.ic_list_item_background_1_selector);
				tv.setSingleLine();
				tv.setEllipsize(TruncateAt.END);

				if (position == 0) {
					tv.setText("全部");
				}
				else {
					ServiceDetailPlat item = getItem(position - 1);
					tv.setText(ServicePlatUtil.getTitlePlat(item));
				}

				return tv;
			}

		}

		/**
		 * Every add or clear is mirrored into the spinner adapter. Afterwards the spinner is reset
		 * to "all" and the filter is cleared, so both adapters stay in step.
		 */
		private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailPlat> {

			public ListContentAdapter() {
				super(ServiceForEntrustActivity.this, 0);
			}

			@Override
			public void add(ServiceDetailPlat object) {
				super.add(object);
				mListSpinnerAdapter.add(object);
				resetSpinner();
			}

			@Override
			public void addAll(Collection<? extends ServiceDetailPlat> collection) {
				super.addAll(collection);
				mListSpinnerAdapter.addAll(collection);
				resetSpinner();
			}

			@Override
			public void addAll(ServiceDetailPlat... items) {
				super.addAll(items);
				mListSpinnerAdapter.addAll(items);
				resetSpinner();
			}

			@Override
			public void clear() {
				super.clear();
				mListSpinnerAdapter.clear();
				resetSpinner();
			}

			private void resetSpinner() {
				// Selecting row 0 and filtering with null both clear any title filter left over
				// from before the data changed.
				mListSpinner.setSelection(0);
				getFilter().filter(null);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ServiceDetailPlat item = getItem(position);

				final Holder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.service_for_plat_activity_item, parent, false);

					holder = new Holder();
					holder.title = findViewByID(convertView, R.id.title);
					holder.openTime = findViewByID(convertView, R.id.openTime);
					holder.state = findViewByID(convertView, R.id.state);
					holder.btnLeftText = findViewByID(convertView, R.id.btnLeftText);
					// The holder is stored under the R.id.title tag key and read back from that
					// same key when the row is recycled.
					convertView.setTag(R.id.title, holder);
				}
				else {
					holder = (Holder) convertView.getTag(R.id.title);
				}
				// rebound on every call so a recycled row cancels its current item
				holder.btnLeftText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeEntrust(item);
					}
				});

				fillBase(holder, item);
				return convertView;
			}

			/**
			 * Fills the row's text. A null title is shown as empty after the prefix. Tapping the
			 * title opens the house preview, passing houseInfo.houseId as "house_id".
			 */
			private void fillBase(Holder holder, final ServiceDetailPlat item) {
				String titlePlat = ServicePlatUtil.getTitlePlat(item);
				if (titlePlat == null) {
					titlePlat = "";
				}
				holder.title.setText("房源：" + titlePlat);
				holder.title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows without houseInfo ignore title taps instead of opening the preview.
						if (item.houseInfo == null) return;
						Intent intent = new Intent(ServiceForEntrustActivity.this,
								HouseDetailPreviewActivity.class);
						intent.putExtra("house_id",
								item.houseInfo.houseId);
						startActivity(intent);
					}
				});
				holder.openTime.setText(ServicePlatUtil.getOpenTimePlat(item));
				holder.state.setText(ServicePlatUtil.getPlatState(item));
			}

			/**
			 * Caches a row's views so a recycled row skips the findViewByID lookups.
			 */
			class Holder {
				TextView title;

				TextView openTime;

				TextView state;

				TextView btnLeftText;
			}
		}
	}

}
