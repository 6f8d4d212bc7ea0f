/*
 * Shows the logged-in user's subscription records as a paged, pull-to-refresh list that can be
 * filtered by property type, and lets the user delete one record or all of them. ListContent owns
 * the list views and turns loader callbacks into list and loading-layout states. Each
 * ListContentLoader makes one page request, and the newest loader silences the older ones through
 * a shared static tag. DelRecords shows a blocking dialog that runs the close request, offers a
 * retry on network errors and refreshes the list from page 1 on success. updateUI binds each row,
 * and a confirm dialog guards both the single delete and the delete-all action.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CloseDemandApi;
import com.quavozo.app.api.impl.GetCallLandlordRecordApi;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.entity.CallLandlordRecord;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.FilterSelectTypeDialog;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.OnRetryListener;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeAdapter.OnLoadMoreListener;
import support.vx.widget.swipe.SwipeRefreshLayout;
import support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener;

public class UserSubscribeActivity extends SupportActivity {

	/**
	 * Page length sent with each request; a page that comes back shorter than this marks the end
	 * of the list.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * 1-based page to request next; reset to 1 on refresh or filter change and advanced by one on
	 * load-more.
	 */
	private int mPageNo = 1;

	private ListContentAdapter mAdapter;

	private Context mContext;

	private SwipeAdapter<Adapter> mSwipeAdapter;

	private ListContent mListContent;

	private static final int COMPLAINT_REQUEST_CODE = 999;

	/**
	 * Shared singleton; only its login user's id is read here, for the list and delete requests.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private boolean hasMore = true;
	private LoadingLayout mLoadingLayout;
	/**
	 * Property-type filter sent with every page request as a decimal string (0 becomes "0");
	 * changed only from the filter dialog.
	 */
	private int propertyType = 0;
	/**
	 * Built on first use and then reused, so the change listener is registered only once.
	 */
	private FilterSelectTypeDialog filterDialog;
	private Demand mCurrentComplaint;

    public static void open(Context context) {
        context.startActivity(new Intent(context, UserSubscribeActivity.class));
    }

	/**
	 * setContentView must come before initTitle and ListContent, because both look up views in
	 * this layout; mContext must also be set first, since ListContent uses it for animations and
	 * the adapter.
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_subscribe);
		mContext = getContext();

		initTitle();

		mListContent = new ListContent();
		mListContent.loadData();
	}

	private void initTitle() {
		SupportBar ba = new SupportBar(this);
		ba.getTitle().setText(getString(R.string.my_subscribe));
		TextView submit = findViewByID(R.id.supportBarSubmit);
		// The bar's submit button is reused as the filter trigger.
		submit.setText("筛选");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType();
			}
		});
		View clear = findViewByID(R.id.cleardata);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData();
			}
		});
	}

	/**
	 * With no rows only a toast is shown and no request is made; otherwise the delete runs only
	 * after the user confirms.
	 */
	private void clearData() {
		if (mAdapter.isEmpty()) {
			ToastUtil.showShort(getString(R.string.has_no_subscribe));
		} else {
			new UserConfirmDialog(this, getString(R.string.tip),
					getString(R.string.are_you_sure_del_all),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A null list makes getIdList return null, so the close request for
							// delete-all carries null demand ids rather than a list.
							DelRecords delRecords = new DelRecords(
									UserSubscribeActivity.this, null);
							delRecords.execute();
						}
					}).show();
		}
	}

	/**
	 * One-shot delete request driven by a blocking progress dialog. execute opens the dialog, the
	 * dialog's onCreate fires the request, and notifyLoadEnd closes it. The activity is held
	 * weakly, so a finished activity does not stay in memory while a request is in flight.
	 */
	private static class DelRecords extends ApiRequestSocketUiCallback.UiCallback<SimpleResultNew> implements Available {

		private static final String MY_SUBSCRIBE = "2";
		private boolean mIsLoadSuccess;
		/**
		 * Weak reference to the owning activity; every use must allow for it having been
		 * collected.
		 */
		private WeakReference<UserSubscribeActivity> mFragmentRef;
		private boolean mIsLoading;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		/**
		 * Records to delete; null means delete-all (see getIdList).
		 */
		private final ArrayList<CallLandlordRecord> list;

		public DelRecords(UserSubscribeActivity fragment,
				ArrayList<CallLandlordRecord> list) {
			setFlagShow(7);
			mFragmentRef = new WeakReference<UserSubscribeActivity>(fragment);
			this.list = list;
		}

		private UserSubscribeActivity getUserSubscribeActivity() {
			return mFragmentRef == null ? null : mFragmentRef.get();
		}

		/**
		 * Calling this again while a request is running throws; calling it after a success returns
		 * without doing anything; after a failed or cancelled run it may start again.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Must run while loading, or it throws. It records the outcome and drops the dialog and
		 * its view references inside the lock, so isAvailable reports false from then on, then
		 * dismisses the dialog outside the lock.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The request is not sent here but from the dialog's onCreate, so the text and retry views
		 * exist before any callback tries to update them.
		 */
		private void load() {
			mDialog = new FreeDialog(mFragmentRef.get().mContext,
					R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dialog.cancel still calls the OnCancelListener even though back-key
							// cancelling is turned off below, so this button ends the load with
							// success false.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					// First attempt; the retry button calls the same method again after a network
					// error.
					startAssestApi();
				}
			};
			// The back key and outside touches cannot close the dialog; only the cancel button or
			// the end of the request can.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// Hidden at the start of each attempt and shown again only if that attempt fails with
			// a network exception.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserSubscribeActivity activity = getUserSubscribeActivity();
			if (activity != null) {
				CloseDemandApi api = new CloseDemandApi(this);
				api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
				api.setRecommendType(MY_SUBSCRIBE);
				api.setDemandIds(getIdList(list));
				api.execute(this);
			}
		}

		/**
		 * Maps each record to its demandId in the same order; null in gives null out and an empty
		 * list gives an empty list.
		 */
		private ArrayList<String> getIdList(ArrayList<CallLandlordRecord> list) {
			if (list == null) {
				return null;
			}
			ArrayList<String> result = new ArrayList<String>(list.size());
			for (CallLandlordRecord record : list) {
				result.add(record.demandId);
			}
			return result;
		}

		/**
		 * False once the activity is gone or not available, or once notifyLoadEnd has cleared
		 * mDialog.
		 */
		@Override
		public boolean isAvailable() {
			UserSubscribeActivity activity = mFragmentRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		/**
		 * A network exception keeps the dialog open with a retry prompt and does not end the load.
		 * Any other outcome, success or failure, shows a toast and ends it, but only while the
		 * activity still exists.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleResultNew> result,
				Exception exception, SARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				UserSubscribeActivity fragment = getUserSubscribeActivity();
				if (fragment != null) {
					if (result != null && result.isOk()) {
						// On success the list is reloaded from page 1 rather than edited locally.
						mFragmentRef.get().onDelDemandSuccess();
						ToastUtil.showShort(R.string.operate_success);
					} else {
						ToastUtil.showShort(R.string.operate_failed);
					}
					// A failed result with no exception still counts as success for
					// mIsLoadSuccess, so a later execute would return at once.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResultNew> respone,
				Exception flag, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResultNew> respone,
				ProgressInfo progress, Exception flag, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A progress of 0 keeps the plain loading text; 45 shows the same text followed by
				// "45%".
				int p = progress.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}

	}

	private void onDelDemandSuccess() {
		mListContent.onRefresh();
	}

	/**
	 * Two-button confirm dialog whose OK button dismisses it and then runs the given listener;
	 * Cancel only dismisses.
	 */
	public class UserConfirmDialog {
		private Activity mActivity;
		private FreeDialog mDialog;
		private String mTitleStr;
		private String mMessageStr;
		private OnClickListener mOnClickListener;
		private TextView mTitle;
		private TextView mMessage;
		private View mOkBtn;
		private View mCancelBtn;

		public UserConfirmDialog(Activity activity, String title,
				String message, OnClickListener onClickListener) {
			mTitleStr = title;
			mMessageStr = message;
			mOnClickListener = onClickListener;
			mActivity = activity;
		}

		/**
		 * A new dialog is built on each show; views are bound in onCreate, after the layout
		 * exists.
		 */
		public void show() {
			mDialog = new FreeDialog(mActivity,
					R.layout.dialog_picture_upload) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					initView();
				}
			};
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}

		/**
		 * Valid only after show, since mDialog is assigned there.
		 */
		public void dismiss() {
			mDialog.dismiss();
		}

		private void initView() {
			mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
			mMessage = (TextView) mDialog.findViewByID(R.id.message);
			mOkBtn = mDialog.findViewByID(R.id.okBtn);
			mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

			mTitle.setText(mTitleStr);
			mMessage.setText(mMessageStr);

			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first closes the confirm dialog before the listener starts its
					// own progress dialog.
					mDialog.dismiss();
					mOnClickListener.onClick(v);
				}
			});

			mCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	private void searchType() {
		if (filterDialog == null) {
			filterDialog = new FilterSelectTypeDialog(this);

			filterDialog
					.onChangeLister(new FilterSelectTypeDialog.OnChangeListener() {

						@Override
						public void onChangeValue(int type) {
							// Choosing the type already in use triggers no reload. A new type
							// reloads from page 1.
							if (propertyType != type) {
								propertyType = type;
								mPageNo = 1;
								mListContent.loadData();
							}
						}
					});

		}
		filterDialog.show();
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip repeated lookups.
	 */
	private static class ViewHolder {
		public ImageView isVip;
		public TextView demand_time;
		public TextView demand_bottom_left_tv;
		public TextView demand_bottom_right_tv;
		public RelativeLayout demand_bottom_rl;
		public ImageView demand_del;
		public LinearLayout ll_house_info;
		public ImageView my_sub_icon;
		public TextView my_sub_item_title;
		public TextView my_sub_item_square;
		public TextView my_sub_item_price;
		public TextView my_sub_item_type;

		public static ViewHolder findView(View view) {
			ViewHolder holder = new ViewHolder();
			holder.demand_time = findViewByID(view, R.id.demand_top_left);
			holder.demand_del = findViewByID(view, R.id.demand_del);
			holder.ll_house_info = findViewByID(view, R.id.ll_house_info);
            holder.my_sub_icon = findViewByID(view, R.id.my_sub_icon);
            holder.my_sub_item_title = findViewByID(view, R.id.my_sub_item_title);
            holder.my_sub_item_square = findViewByID(view, R.id.my_sub_item_square);
            holder.my_sub_item_price = findViewByID(view, R.id.my_sub_item_price);
			holder.my_sub_item_type = findViewByID(view, R.id.my_sub_item_type);
			holder.demand_bottom_left_tv = findViewByID(view, R.id.demand_bottom_left_tv);
			holder.demand_bottom_right_tv = findViewByID(view, R.id.demand_bottom_right_tv);
			holder.demand_bottom_rl = findViewByID(view, R.id.demand_bottom_rl);
			holder.isVip = findViewByID(view, R.id.isVip);
			return holder;
		}
	}

	/**
	 * Binds the list, refresh gesture and loading layout, and receives page results from
	 * ListContentLoader. It writes the activity's mPageNo, mAdapter, mSwipeAdapter and
	 * mLoadingLayout, so it must be constructed before any of them are used.
	 */
	private class ListContent implements OnRefreshListener, OnLoadMoreListener,
			ListContentLoader.OnDemandLoadListener {
		private SwipeRefreshLayout mRefreshLayout;
		private TextView mSupportBarRefreshTip;
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
		private ListView mList;

		public ListContent() {
			mLoadingLayout = findViewByID(R.id.loading_layout);
			mLoadingLayout.setEmptyInfo(getString(R.string.call_landlord_empty));
			mLoadingLayout.setRetryListener(new OnRetryListener() {
				@Override
				public void retry() {
					onRefresh();
				}
			});
			mList = findViewByID(R.id.listView);

			// Fixed header row placed above the records.
			mList.addHeaderView(LayoutInflater.from(getContext()).inflate(
					R.layout.layout_warning_tip, null));

			mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mRefreshLayout = findViewByID(R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);

			mAnimRefreshShow = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_from_up_self100);
			mAnimRefreshHide = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_to_up_self100);
			// The tip is hidden only when the hide animation ends, so it stays visible while
			// sliding up.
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

			mAdapter = new ListContentAdapter(mContext);

			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);
			// The ListView is given the record adapter directly; the swipe wrapper only holds it
			// and reports load-more.
			mList.setAdapter(mAdapter);
		}

		/**
		 * Each call starts a new loader for the current mPageNo and propertyType; creating it
		 * supersedes any loader still in flight.
		 */
		public synchronized void loadData() {
			ListContentLoader loader = new ListContentLoader(this,
					UserSubscribeActivity.this);
			loader.load(PAGE_SIZE, mPageNo,
					mData.getUserData().getLoginUser(true).userId);
		}

		/**
		 * Restarts from page 1; the page-1 result then replaces the adapter's contents.
		 */
		@Override
		public void onRefresh() {
			mPageNo = 1;
			ensureRefreshTipShowing();
			mListContent.loadData();
		}

		/**
		 * Called on every drag step; ensureRefreshTipShowing does not restart an animation that is
		 * already running.
		 */
		@Override
		public void onDrag(float diff, float max) {
			ensureRefreshTipShowing();
		}

		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}

		/**
		 * Page is advanced before loading, so loading page 2 after page 1 sends page=2.
		 */
		@Override
		public void onLoadMore() {
			ensureRefreshTipShowing();
			if (hasMore) {
				mPageNo++;
				mListContent.loadData();
			}
		}

		@Override
		public void onDemandLoadShowLoading(int pageSize, int pageNo,
				ApiResponse<PageList<CallLandlordRecord>> respone,
				Exception flag, SARespFrom from) {
			// The full-screen loading state appears only for an empty list or page 1; on
			// load-more, existing rows stay visible.
			if (mAdapter == null || mAdapter.isEmpty() || pageNo == 1) {
				mLoadingLayout.setLoadingStatus(Status.loading);
			}
		}

		@Override
		public void onDemandLoadShowProgress(int pageSize, int pageNo,
				ApiResponse<PageList<CallLandlordRecord>> respone,
				ProgressInfo progress, Exception flag, SARespFrom from) {

		}

		@Override
		public void onDemandLoadShowEnd(int pageSize, int pageNo,
				ApiResponse<PageList<CallLandlordRecord>> respone,
				Exception flag, SARespFrom from) {
			// Both the pull-to-refresh spinner and the load-more state are cleared first, whatever
			// the outcome.
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();
			if (respone != null && respone.isOk()) {
				ApiResponse.Entity<PageList<CallLandlordRecord>> content = respone
						.getEntity();
				if (content != null && content.result != null) {
					PageList<CallLandlordRecord> pageList = content.result;
					// Empty first page: clear rows and show the empty state; returning here skips
					// the success status.
					if (EmptyUtil.isEmpty(pageList.list) && pageNo == 1) {
						mAdapter.clear();
						mLoadingLayout.setLoadingStatus(Status.loading_empty);
						return;
					}
					// For example, 10 rows leaves load-more on, while 4 rows or none turns it off.
					if (EmptyUtil.isEmpty(pageList.list) || pageList.list.size() < PAGE_SIZE) {
						mSwipeAdapter.setHasMore(false);
					} else {
						mSwipeAdapter.setHasMore(true);
					}

					// Page 1 replaces the rows; later pages append to them.
					if (pageNo <= 1) {
						mAdapter.clear();
					}
					if (pageList.list != null) {
						mAdapter.addAll(pageList.list);
					}
				}
				mLoadingLayout.setLoadingStatus(Status.loading_success);
			} else if (flag != null) {
				mLoadingLayout.setLoadingStatus(Status.loading_failed);
				ToastUtil.showShort(getString(R.string.loading_failed));
			} else {
				// A non-OK response without an exception empties the list only on page 1; later
				// pages leave the rows and status unchanged.
				if (pageNo == 1) {
					mAdapter.clear();
					mLoadingLayout.setLoadingStatus(Status.loading_empty);
				}
			}
		}

		/**
		 * Comparing against the current animation avoids restarting the same slide when called
		 * repeatedly.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
			}
		}

		private void ensureRefreshTipShowing() {
			if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}
	}

	/**
	 * Requests one page of records and forwards the loading, progress and end callbacks, tagged
	 * with its page size and number, to a weakly held listener. Only the most recently constructed
	 * loader stays available.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<PageList<CallLandlordRecord>> implements Available {

		public ListContentLoader(OnDemandLoadListener listener,
				UserSubscribeActivity activity) {
			setFlagShow(7);
			// the newest loader marks itself as current; older ones stop delivering
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
			mActivityRef = new WeakReference<UserSubscribeActivity>(activity);
		}

		/**
		 * The listener and the activity are held weakly, so a pending request keeps neither alive.
		 */
		private WeakReference<OnDemandLoadListener> mListenerRef;
		private WeakReference<UserSubscribeActivity> mActivityRef;
		/**
		 * Set on the first load; a loader cannot be reused.
		 */
		private boolean mHasExecute;
		/**
		 * -1 until load runs; afterwards the values are echoed back with each callback so the
		 * listener knows which page arrived.
		 */
		private int mPageSize = -1;
		private int mPageNo = -1;

		public interface OnDemandLoadListener {
			void onDemandLoadShowLoading(int pageSize, int pageNo,
					ApiResponse<PageList<CallLandlordRecord>> respone,
					Exception flag, SARespFrom from);

			void onDemandLoadShowProgress(int pageSize, int pageNo,
					ApiResponse<PageList<CallLandlordRecord>> respone,
					ProgressInfo progress, Exception flag, SARespFrom from);

			void onDemandLoadShowEnd(int pageSize, int pageNo,
					ApiResponse<PageList<CallLandlordRecord>> respone,
					Exception flag, SARespFrom from);
		}

		/**
		 * Per-instance identity compared with the static mLoadTag.
		 */
		private final Object mLoadTagPrivate = new Object();
		/**
		 * Shared by all loaders and overwritten by each constructor. If a refresh starts while
		 * page 2 is loading, the page-2 loader's tag no longer matches and it reports unavailable.
		 */
		private static Object mLoadTag;

		@Override
		public boolean isAvailable() {
			// A superseded loader is unavailable even while its activity is alive.
			if (mLoadTag != mLoadTagPrivate) {
				return false;
			}
			UserSubscribeActivity fragment = mActivityRef.get();
			return fragment != null && fragment.isAvailable()
					&& mListenerRef.get() != null;
		}

		/**
		 * Throws if called twice on the same loader. The filter value is read from the activity at
		 * this moment, so it must still be reachable.
		 */
		public void load(int pageSize, int pageNo, String userId) {
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;
			GetCallLandlordRecordApi api = new GetCallLandlordRecordApi(this);
			api.setPageSize(mPageSize);
			api.setPage(mPageNo);
			// Concatenating with "" turns the int filter into its decimal string.
			api.setPropertyType("" + mActivityRef.get().propertyType);
			api.execute(this);

		}

		@Override
		protected void onShowLoading(
				ApiResponse<PageList<CallLandlordRecord>> respone,
				Exception flag, SARespFrom from) {
			OnDemandLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDemandLoadShowLoading(mPageSize, mPageNo, respone,
						flag, from);
			}
		}

		@Override
		protected void onShowProgress(
				ApiResponse<PageList<CallLandlordRecord>> respone,
				ProgressInfo progress, Exception flag, SARespFrom from) {
			OnDemandLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDemandLoadShowProgress(mPageSize, mPageNo, respone,
						progress, flag, from);
			}
		}

		/**
		 * Forwards the end of the request along with the page size and number captured in load.
		 */
		@Override
		protected void onShowEnd(
				ApiResponse<PageList<CallLandlordRecord>> respone,
				Exception flag, SARespFrom from) {
			OnDemandLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDemandLoadShowEnd(mPageSize, mPageNo, respone, flag,
						from);
			}
		}
	}

	/**
	 * Binds one recycled row. Every view and listener set in the house branch is also reset in the
	 * null branch, so a reused row never keeps data or click actions from an earlier record.
	 */
	private void updateUI(ViewHolder holder, final CallLandlordRecord item) {
		final House house = item.houseInfo;

		if (house != null) {
			// createTime is taken as epoch milliseconds and formatted into the call-time string.
			holder.demand_time.setText(getString(R.string.house_call_time, DateUtil.fullFormat(new Date(item.createTime))));
			holder.my_sub_item_type.setText(HouseUtil.getTip11(house));
			// The placeholder is set before the image load so a recycled row does not briefly show
			// the previous picture.
			holder.my_sub_icon.setImageResource(R.drawable.default_loading);
			ImageLoader.display(house.pictureUrl, holder.my_sub_icon);
			holder.my_sub_item_title.setText(house.title);
			holder.my_sub_item_square.setText(HouseUtil.getTip9(house));
			// An empty quoted price is shown as "0" formatted the same way.
			holder.my_sub_item_price.setText(EmptyUtil.isEmpty(house.quotedPrice) ? formatPrice("0") : formatPrice(house.quotedPrice));
			holder.ll_house_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HouseDetailActivity.open(mContext, house.houseId);
				}
			});
			// Confirming deletes only this row's record, through a one-element list.
			holder.demand_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserConfirmDialog confirmDialog = new UserConfirmDialog(
							UserSubscribeActivity.this, getString(R.string.tip),
							getString(R.string.are_you_sure_del),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<CallLandlordRecord> list = new ArrayList<CallLandlordRecord>();
									list.add(item);
									DelRecords delRecords = new DelRecords(UserSubscribeActivity.this, list);
									delRecords.execute();
								}
							});
					confirmDialog.show();
				}
			});
			// This label is made visible and set on every bound row.
			holder.demand_bottom_right_tv.setVisibility(View.VISIBLE);
			holder.demand_bottom_right_tv.setText(getString(R.string.call_landlord));
			// The bottom call bar is shown only when recommendState equals 12.
			if (item.recommendState == 12) {
				holder.demand_bottom_rl.setVisibility(View.VISIBLE);
			} else {
				holder.demand_bottom_rl.setVisibility(View.GONE);
			}
			holder.demand_bottom_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Falls back to the string resource phone_number_400 when the house has no
					// mobile.
					String mobile = item.houseInfo.mobile;
					if (EmptyUtil.isEmpty(mobile)) {
						mobile = getString(R.string.phone_number_400);
					}
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + mobile));
					getContext().startActivity(intent);
				}
			});
			if (item.houseInfo.isVIP()) {
				holder.isVip.setVisibility(View.VISIBLE);
			} else {
				holder.isVip.setVisibility(View.GONE);
			}
		} else {
			// No house info: blank texts, placeholder icon, hidden call bar and VIP badge, and all
			// listeners removed.
			holder.demand_time.setText("");
			holder.my_sub_item_type.setText("");
			holder.my_sub_icon.setImageResource(R.drawable.default_loading);
			holder.my_sub_item_title.setText("");
			holder.my_sub_item_square.setText("");
			holder.my_sub_item_price.setText("");
			holder.ll_house_info.setOnClickListener(null);
			holder.demand_del.setOnClickListener(null);
			holder.demand_bottom_rl.setOnClickListener(null);
			holder.demand_bottom_rl.setVisibility(View.GONE);
			holder.isVip.setVisibility(View.GONE);
		}
	}

	/**
	 * Same one-shot dialog lifecycle as DelRecords, but it asks for a landlord phone number for a
	 * demand and opens the dialer with the result.
	 */
	public static class OnlineLoad extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		private boolean mIsLoadSuccess;
		private WeakReference<UserSubscribeActivity> mActivityRef;
		private boolean mIsLoading;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private Demand demand;

		/**
		 * demand must have at least one matched house; startAssestApi reads the first one.
		 */
		public OnlineLoad(UserSubscribeActivity supportActivity, Demand demand) {
			setFlagShow(7);
			mActivityRef = new WeakReference<UserSubscribeActivity>(supportActivity);
			this.demand = demand;
		}

		private UserSubscribeActivity getUserSubscribeActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Calling this again while running throws; after a success it returns without doing
		 * anything.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Same contract as DelRecords.notifyLoadEnd: it must run while loading and it clears the
		 * dialog references.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * As in DelRecords, the request starts from the dialog's onCreate, after its views exist.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			UserSubscribeActivity activity = getUserSubscribeActivity();
			if (activity != null) {
				LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				// Only the first matched house's id is sent; an empty list makes get(0) throw.
				api.setHouseId(demand.matchedHouseList.get(0).houseId);
				api.setDemandId(demand.id);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			UserSubscribeActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		/**
		 * A network error shows the retry prompt and leaves the dialog open. Otherwise, any
		 * non-null response opens the dialer before the load ends.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				UserSubscribeActivity fragment = getUserSubscribeActivity();
				if (fragment != null) {
					if (result != null) {
						// Starts from the fallback number, which is used unless status 0 returns a
						// non-empty mobile.
						String result1 = mActivityRef.get().getString(R.string.phone_number_400);
						// Status 0 with a non-empty mobile dials that mobile; status 0 without
						// one, or any other status, dials the fallback.
						if (result.getStatusCode() == 0) {
							if (!EmptyUtil.isEmpty(result.getEntity().result.mobile)) {
								result1 = result.getEntity().result.mobile;
							}

							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + result1));

							fragment.startActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + result1));

							fragment.startActivity(intent);
						}
					}

					// As with DelRecords, a response without an exception counts as success, even
					// if it was a failure status.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		/**
		 * Progress 0 keeps the loading text; any positive percent is appended to it.
		 */
		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progress, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progress.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}
	}

	/**
	 * Row source for the list; getView inflates or reuses a row and binds it through the
	 * activity's updateUI.
	 */
	private class ListContentAdapter extends ArrayAdapterSupport<CallLandlordRecord> {

		private Context mContext;

		public ListContentAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mSwipeAdapter.getViewSwipe(position, convertView,
					parent);
			final CallLandlordRecord item = getItem(position);

			final ViewHolder holder;
			// A new row is inflated only when none is offered for reuse; its holder is stored in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_subcribe_item, parent, false);
				holder = ViewHolder.findView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs for both new and reused rows, which is why updateUI resets every field.
			updateUI(holder, item);
			return convertView;
		}
	}

	/**
	 * quotedPrice must be numeric text: Float.valueOf throws NumberFormatException otherwise.
	 * "1500" becomes 1500.0 and is passed to the price format string.
	 */
	private String formatPrice(String quotedPrice) {
		float f = Float.valueOf(quotedPrice);

		return String.format(getString(R.string.price), f);
	}

	/**
	 * Reopening this activity with a new intent reloads the list from page 1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (mListContent != null) {
			mListContent.onRefresh();
		}
	}

	/**
	 * After a successful complaint result for COMPLAINT_REQUEST_CODE, the tracked demand is
	 * flagged as complained and the rows are redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == COMPLAINT_REQUEST_CODE && resultCode == UserComplaintHouseActivity.COMPLAINT_SUCCESS) {
			mCurrentComplaint.isComplain = 1;
			mAdapter.notifyDataSetChanged();
		}
	}

}
