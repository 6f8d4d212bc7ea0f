/*
 * Shows the logged-in user's opened accompanied house-viewing services in a pull-to-refresh list,
 * with the remaining viewing count and two confirmed actions: applying for a viewing and asking
 * for the earnest money back. SearchOptions starts a new DataLoader for each load, and the
 * loader's loading, progress and end callbacks pass through SearchOptions to ListContent, which
 * updates the refresh tip, the count, both buttons and the adapter. OnlineLoader and
 * NewOnlineLoader each run one request inside a modal dialog that offers a retry on network
 * errors, and on a successful response call SearchOptions.loadData so the screen reloads. A static
 * tag in DataLoader makes only the most recently built loader report itself available.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.quavozo.app.api.impl.BackMoney;
import com.quavozo.app.api.impl.InviteLookServiceApi;
import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.UserLookHouseEntity;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceAccompanyUtil;
import com.quavozo.app.util.SimpleTextDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForAccompanyActivity extends SupportActivity {

	/**
	 * Shared app data; the loaders and SearchOptions read the logged-in user's id from it.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private SupportBar mSupportBar;

	private ListContent mListContent;

	private SearchOptions mSearchOptions;

	private TextView mLookHouseCount;

	private TextView mBackMoneyText;

	private View mLookService;

	private View mBackMoney;

	private ImageView mAngry;

	/**
	 * Holds the latest confirmation dialog; each confirm listener dismisses through this field,
	 * which points at the dialog built by the same tap as long as no other dialog was built since.
	 */
	private SimpleTextDialog mDialog;

    @Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// Must run before ListContent is built, because its field initializer and constructor look
		// views up in this layout.
		setContentView(R.layout.service_for_accompany_activity);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("已开通的带看房服务");

		// Built before the first loadData because every loader callback is forwarded to
		// mListContent.
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		mSearchOptions.loadData();

		// onApiEnd and whatStatus write to these views when a response arrives.
		mAngry = findViewByID(R.id.angry);
		mLookHouseCount = findViewByID(R.id.lookHouse);
		mLookService = findViewByID(R.id.look_service);
		mBackMoney = findViewByID(R.id.back_money);
		mBackMoneyText = findViewByID(R.id.back_money_text);

		mLookService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog, and confirming starts a fresh OnlineLoader, so the
				// loader's run-once guard only covers that one tap.
				mDialog = new SimpleTextDialog(getContext(), "提示", "您确定申请带看房?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new OnlineLoader(ServiceForAccompanyActivity.this).execute();
						mDialog.dismiss();
					}
				});
				mDialog.show();
			}
		});

		mBackMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the apply button, but confirming starts a NewOnlineLoader, which
				// sends the BackMoney request.
				mDialog = new SimpleTextDialog(getContext(), "提示", "您确定退还诚意金吗?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//退款
						new NewOnlineLoader(ServiceForAccompanyActivity.this).execute();
						mDialog.dismiss();
					}
				});
				mDialog.show();
			}
		});
	}

	/**
	 * Owns the list, its adapter, the swipe-to-refresh layout and the animated refresh tip in the
	 * support bar, and turns load callbacks into UI changes.
	 */
	private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

		private FrameLayout mListContent;

		private SwipeRefreshLayout mRefreshLayout;

		/**
		 * This initializer runs when ListContent is constructed, after setContentView, so the view
		 * exists.
		 */
		private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);

		private Animation mAnimRefreshShow;

		private Animation mAnimRefreshHide;

		private ListView mList;

		private ListContentAdapter mAdapter;

		public ListContent() {
			// The tip starts hidden and is only shown again through ensureRefreshTipShowing.
			mSupportBarRefreshTip.setVisibility(View.GONE);
			mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			// When the slide-up animation ends the tip is set to GONE, so it stays visible until
			// the hide animation has finished.
			mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			mListContent = findViewByID(R.id.listContent);

			mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);

			mList = (ListView) findViewByID(mRefreshLayout, R.id.list);

			mAdapter = new ListContentAdapter();
			mList.setAdapter(mAdapter);

			mList.setOnItemClickListener(this);
		}

		public void onApiLoading(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception,
								 SocketApiResponse.SARespFrom from) {
			mSupportBarRefreshTip.setText("正在加载...");
			ensureRefreshTipShowing();
		}

		public void onApiProgress(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, ProgressInfo progress,
								  Exception exception, SocketApiResponse.SARespFrom from) {

			// Assumes the socket layer always reports SocketApiProgressInfo.
			SocketApiProgressInfo p = (SocketApiProgressInfo) progress;
			int progressInt = p.getProgressPercentInt();
			// Maps both phases onto one 0–100 scale: request progress fills the first half and
			// response progress the second. Example: REQUEST at 40% shows 20%, RESPONSE at 40%
			// shows 50 + 20 = 70%.
			if (p.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progressInt = progressInt / 2;
			} else if (p.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				progressInt = 50 + progressInt / 2;
			} else {
				// Any other progress source throws instead of showing a percentage.
				throw new IllegalAccessError("error progress from " + p.getFrom());
			}
			mSupportBarRefreshTip.setText("正在加载..." + progressInt + "%");
			ensureRefreshTipShowing();
		}

		public void onApiEnd(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception,
							 SocketApiResponse.SARespFrom from) {
			ServiceDetailApi.ServiceDetailAccompany accompany = null;
			mSupportBarRefreshTip.setText("加载结束");
			// Stops the swipe spinner whether or not the load succeeded.
			mRefreshLayout.setRefreshing(false);
			ensureRefreshTipHiding();
			if (response != null && response.getEntity() != null) {
				accompany = response.getEntity().result;
				mLookHouseCount.setText(accompany.hasCount+"");
				// hasCount is parsed with Integer.parseInt, so it must be a whole-number string;
				// zero greys out and disables the apply button.
				int hasCount = Integer.parseInt(accompany.hasCount);
				if(hasCount == 0){
					mLookService.setBackgroundColor(getResources().getColor(R.color.color666666));
					mLookService.setEnabled(false);
				}
				// Sets the refund button from the refund state and price of the same response.
				whatStatus(accompany.refundState, accompany.price);
			}
			// Any exception while filling the list, such as a missing list, ends in the same
			// failure toast as a missing response.
			try {
				if (accompany != null) {
					// Clearing first makes each reload replace the list instead of appending to
					// it.
					mAdapter.clear();
					int len = accompany.list.size();
					if (len > 0) {
						mAdapter.addAll(accompany.list);
						mAngry.setVisibility(View.GONE);
					} else {
						Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * The price is truncated to an int, so any price below 1, such as "0.5", disables the
		 * refund button without looking at refundState. For a price of 1 or more, state 0 leaves
		 * the button untouched, states 1 to 3 set its label, and every state except 0 then greys
		 * it out and disables it.
		 */
		public void whatStatus(String refundState, String price){
			double fixedPrice = Double.valueOf(price);
			int fixedNum = (int)fixedPrice;
			if(fixedNum == 0){
				mBackMoney.setBackgroundColor(getResources().getColor(R.color.color666666));
				mBackMoney.setEnabled(false);
				
			}else{
				// refundState must be a whole-number string, like hasCount above.
				int refundSta = Integer.parseInt(refundState);
				switch (refundSta) {
				case 0:
					// no refund yet: the refund button stays enabled
					return;
				case 1:
					mBackMoneyText.setText("已申请退款");
					// A pending refund also blocks applying for a viewing.
					mLookService.setBackgroundColor(getResources().getColor(R.color.color666666));
					mLookService.setEnabled(false);
					break;
					
				case 2:
					mBackMoneyText.setText("已退款");
					break;
				case 3:
					mBackMoneyText.setText("违约");
					break;
				}
				// Reached for states 1, 2, 3 and any unlisted value; an unlisted value keeps the
				// old label but still disables the button.
				mBackMoney.setBackgroundColor(getResources().getColor(R.color.color666666));
				mBackMoney.setEnabled(false);
			}
		}

		/**
		 * Shows the tip only when the application flag allows it, the tip is not already visible
		 * and the show animation is not already attached, so repeated progress calls do not
		 * restart the slide-in.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication main = (MainApplication) getApplication();
			if (main.mIsShowRefreshTip && (mSupportBarRefreshTip.getVisibility() != View.VISIBLE)
					&& mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.setVisibility(View.VISIBLE);
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}

		/**
		 * Starts the slide-up only once per visible period; visibility is reset to GONE by the
		 * hide animation's end listener.
		 */
		private void ensureRefreshTipHiding() {
			if ((mSupportBarRefreshTip.getVisibility() == View.VISIBLE)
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

		/**
		 * The resource id passed to super is 0 because getView inflates its own row layout.
		 */
		private class ListContentAdapter extends ArrayAdapterSupport<UserLookHouseEntity> {

			public ListContentAdapter() {
				super(ServiceForAccompanyActivity.this, 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				UserLookHouseEntity item = getItem(position);

				Holder holder = null;
				// Inflates a row only when no recycled view is given, and caches its four text
				// views in a Holder stored as the view's tag.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.service_for_accompany_activity_item, parent,
							false);
					holder = new Holder();
					holder.service_num = findViewByID(convertView, R.id.service_number);
					holder.open_time = findViewByID(convertView, R.id.open_time);
					holder.house_from = findViewByID(convertView, R.id.house_from);
					holder.status = findViewByID(convertView, R.id.status);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				holder.service_num.setText(item.serviceNum);
				holder.open_time.setText(ServiceAccompanyUtil.getOpenTime(item));
				// Rows whose houseInfo EmptyUtil reports as empty show a placeholder instead of
				// the house title.
				if (EmptyUtil.isEmpty(item.houseInfo)) {
					holder.house_from.setText("暂无房源");
				} else {
					holder.house_from.setText(item.houseInfo.title);
				}
				holder.status.setText(ServiceAccompanyUtil.getStatus(item));

				return convertView;
			}

			class Holder {
				TextView house_from;
				TextView status;
				TextView service_num;
				TextView open_time;

			}
		}
	}

	/**
	 * Runs the apply-for-viewing request inside a modal dialog that reports progress and offers
	 * retry on network errors.
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

		/**
		 * Held weakly so a pending request does not keep a closed activity in memory.
		 */
		private WeakReference<ServiceForAccompanyActivity> mActivityRef;

		/**
		 * Both flags are only read and written inside synchronized blocks on this loader.
		 */
		private boolean mIsLoading;

		private boolean mIsLoadSuccess;

		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		private FreeDialog mDialog;

		public OnlineLoader(ServiceForAccompanyActivity activity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<ServiceForAccompanyActivity>(activity);
		}

		private ServiceForAccompanyActivity getServiceForAccompanyActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * A second call while loading throws, and a call after a recorded success returns without
		 * doing anything.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Must only be called while loading; it records the outcome, clears the dialog references,
		 * which makes isAvailable false, and dismisses the dialog if it is still showing.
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

		private void load() {
			// The first request is sent from the dialog's onCreate, so it only starts once the
			// dialog is shown.
			mDialog = new FreeDialog(mActivityRef.get().getContext(), R.layout.house_list_dialog_load_cityarea) {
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
			// Back presses and outside touches cannot close the dialog; the cancel button calls
			// cancel(), which fires the cancel listener and ends the load as failed.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// Hides retry while a request is in flight; onShowEnd shows it again after a network
			// error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			ServiceForAccompanyActivity activity = getServiceForAccompanyActivity();
			if (activity != null) {
				InviteLookServiceApi api = new InviteLookServiceApi(this);
				// Reads the user id through getLoginUser(true), unlike SearchOptions, which uses
				// false.
				api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			ServiceForAccompanyActivity activity = mActivityRef.get();
			// Becomes false once notifyLoadEnd has cleared mDialog or the activity is gone or no
			// longer available.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			boolean success = true;
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				ServiceForAccompanyActivity activity = getServiceForAccompanyActivity();
				if (activity == null) {
					Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
					success = exception != null ? false : success;
					notifyLoadEnd(success);
					return;
				}
				if (null != response && response.isOk()) {
					Toast.makeText(activity, "您的带看服务申请已成功提交", Toast.LENGTH_SHORT).show();
					// A successful application reloads the service list so the count and buttons
					// refresh.
					activity.mSearchOptions.loadData();
				} else if(null != response && response.getStatusCode() == -3025){
					Toast.makeText(activity, "您没有带看次数", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
				}
				success = exception != null ? false : success;
				notifyLoadEnd(success);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				int progress = progressInfo.getProgressPercentInt();
				// A progress of 0 is skipped, so the dialog keeps the plain loading text until
				// some progress arrives.
				if (progress > 0) {
					dialogText.setText("正在执行操作..." + progress + "%");
				}
			}
		}

	}

	/**
	 * Same dialog and state handling as OnlineLoader, but it sends the BackMoney request and
	 * treats a status code of -1 as an ending with no toast.
	 */
	private static class NewOnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

		private WeakReference<ServiceForAccompanyActivity> mActivityRef;

		private boolean mIsLoading;

		private boolean mIsLoadSuccess;

		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		private FreeDialog mDialog;

		public NewOnlineLoader(ServiceForAccompanyActivity activity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<ServiceForAccompanyActivity>(activity);
		}

		private ServiceForAccompanyActivity getServiceForAccompanyActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute() {
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				}
				if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}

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

		private void load() {
			mDialog = new FreeDialog(mActivityRef.get().getContext(), R.layout.house_list_dialog_load_cityarea) {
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
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// Hides retry while the refund request is in flight; a network error shows it again.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			ServiceForAccompanyActivity activity = getServiceForAccompanyActivity();
			if (activity != null) {
				BackMoney api = new BackMoney(this);
				api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			ServiceForAccompanyActivity activity = mActivityRef.get();
			// Becomes false once the load has ended and the dialog reference was cleared.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			boolean success = true;
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				ServiceForAccompanyActivity activity = getServiceForAccompanyActivity();
				if (activity == null) {
					Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
					success = exception != null ? false : success;
					notifyLoadEnd(success);
					return;
				}
				new ServiceDetailApi.ServiceDetailAccompany();
				if (null != response && response.isOk()) {
					Toast.makeText(activity, "申请已提交", Toast.LENGTH_SHORT).show();
					// A successful refund request reloads the list, which then updates the refund
					// button from the new refund state.
					activity.mSearchOptions.loadData();
				} else if (null != response && response.getStatusCode() == -1) {
					// status -1 shows no message
				} else {
					Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
				}
				success = exception != null ? false : success;
				notifyLoadEnd(success);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				int progress = progressInfo.getProgressPercentInt();
				if (progress > 0) {
					// Only progress above 0 replaces the loading text.
					dialogText.setText("正在执行操作..." + progress + "%");
				}
			}
		}

	}
	
	/**
	 * Starts list loads for the user and forwards each DataLoader callback to ListContent,
	 * printing any exception first.
	 */
	private class SearchOptions implements DataLoader.OnDataLoadListener {

		/**
		 * Read once when the activity is created, so every reload uses this id.
		 */
		private final String mUserId;

		public SearchOptions() {
			mUserId = mData.getUserData().getLoginUser(false).userId;
		}

		/**
		 * A new DataLoader is built for each call because a loader runs only once; building it
		 * also makes it the newest loader.
		 */
		private synchronized void loadData() {
			DataLoader dataLoader = new DataLoader(this, ServiceForAccompanyActivity.this);
			dataLoader.load(this);
		}

		@Override
		public void onDataLoadShowLoading(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception,
										  SocketApiResponse.SARespFrom from) {
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiLoading(response, exception, from);
		}

		@Override
		public void onDataLoadShowProgress(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, ProgressInfo progressInfo,
										   Exception exception, SocketApiResponse.SARespFrom from) {
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiProgress(response, progressInfo, exception, from);
		}

		@Override
		public void onDataLoadShowEnd(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception, SocketApiResponse.SARespFrom from) {
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiEnd(response, exception, from);
		}
	}

	/**
	 * 数据加载器<br>
	 */
	private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<ServiceDetailApi.ServiceDetailAccompany> implements Available {

		/**
		 * Identity token of this loader instance, compared with the shared static tag.
		 */
		private final Object mLoadTagPrivate = new Object();

		// tag of the newest loader; older loaders become unavailable
		private static Object mLoadTag;

		private WeakReference<ServiceForAccompanyActivity> mActivityRef;

		/**
		 * Held weakly so the loader keeps neither the listener nor the activity alive.
		 */
		private WeakReference<OnDataLoadListener> mListenerRef;

		private boolean mHasExecute;

		public static interface OnDataLoadListener {

			public void onDataLoadShowLoading(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception,
											  SocketApiResponse.SARespFrom from);

			public void onDataLoadShowProgress(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, ProgressInfo progressInfo,
											   Exception exception, SocketApiResponse.SARespFrom from);

			public void onDataLoadShowEnd(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception, SocketApiResponse.SARespFrom from);
		}

		/**
		 * Constructing, not loading, sets the static tag, so any older loader still running stops
		 * reporting itself available from this point on.
		 */
		public DataLoader(OnDataLoadListener listener, ServiceForAccompanyActivity activity) {
			setFlagShow(7);
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnDataLoadListener>(listener);
			mActivityRef = new WeakReference<ServiceForAccompanyActivity>(activity);
		}

		@Override
		public boolean isAvailable() {
			// A loader that is no longer the newest is unavailable even if its activity is alive.
			if (mLoadTag != mLoadTagPrivate) {
				return false;
			}
			ServiceForAccompanyActivity activity = mActivityRef.get();
			if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Throws on a second call; the request uses the user id saved by SearchOptions and reports
		 * back to this loader.
		 */
		public void load(SearchOptions option) {
			if (mHasExecute) {
				throw new IllegalAccessError("DataLoader 已经执行过");
			}
			mHasExecute = true;
			ServiceDetailApi.ServiceDetailApiAccompanyImpl api =
					new ServiceDetailApi.ServiceDetailApiAccompanyImpl(option.mUserId, this);
			api.execute(this);
		}

		@Override
		protected void onShowLoading(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception, SocketApiResponse.SARespFrom from) {

			// Each callback is forwarded only while the weakly held listener still exists.
			OnDataLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDataLoadShowLoading(response, exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			OnDataLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDataLoadShowProgress(response, progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<ServiceDetailApi.ServiceDetailAccompany> response, Exception exception, SocketApiResponse.SARespFrom from) {
			OnDataLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onDataLoadShowEnd(response, exception, from);
			}
		}
	}

}
