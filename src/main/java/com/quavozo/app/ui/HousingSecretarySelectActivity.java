/*
 * Lists the logged-in user's published houses that have no agent service, lets the user check
 * exactly one, and submits it to open the landlord helper service. onCreateSupport builds
 * ListContent (views, list, pull-to-refresh) and SearchOptions (paging), then asks for page 1.
 * SearchOptions creates a new ListContentLoader for each page request; the loader calls
 * UserHouseApi and passes its loading, progress and end callbacks back through SearchOptions to
 * ListContent, which fills the adapter or shows the empty view. The checked house is kept in
 * mItem, which the item click handler, the submit button and OnlineLoader all share. OnlineLoader
 * shows a modal dialog, sends HousingSecretaryApi with user and city data, and on success opens
 * the success screen and finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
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
import com.quavozo.app.api.impl.HousingSecretaryApi;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 用于选择意向代理的房源的活动
 */

public class HousingSecretarySelectActivity extends SupportActivity {
	/**
	 * Shared data singleton; supplies the login user and the selected city id and name to both
	 * loaders.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	private Context mContext;
	private SupportBar mSupportBar;
	private ListContent mListContent;
	private SearchOptions mSearchOptions;
	/**
	 * The single checked house, or null when nothing is checked; written by the list's item click
	 * handler and read by submit, onActivityResult and OnlineLoader.startAssestApi.
	 */
	private House mItem;
	private View mSumbit;

	@Override protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_housing_secretary_select);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("房东小帮手代理房源");

		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		// Runs only after both helpers exist, because load callbacks and setTotalSize reach
		// mListContent through SearchOptions.
		mSearchOptions.loadFirstPage();
		
		// 提交
		mSumbit = findViewByID(R.id.submit);
		mSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(EmptyUtil.isEmpty(mItem)){
					Toast.makeText(mContext, "请选择一个要代言的房源", Toast.LENGTH_SHORT).show();
				}else{
					// Each tap creates a new OnlineLoader, so its once-only guards apply to one
					// submission, not across taps.
					new OnlineLoader(HousingSecretarySelectActivity.this, mItem).execute();
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; any RESULT_OK opens the success screen with the checked
		// house's title and closes this screen.
		if(resultCode == Activity.RESULT_OK){
			Intent intent = new Intent(this, HousingSecretarySuccessActivity.class);
			intent.putExtra("house_title", HouseUtil.getHouseTitle(mItem));
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 开通服务
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available{
		
		/**
		 * Weak references keep a pending request from holding the activity or the dialog's views
		 * alive.
		 */
		private WeakReference<HousingSecretarySelectActivity> mActivityRef;
		private WeakReference<View> mDialogBtnRetry;
		private WeakReference<TextView> mDialogText;
		private FreeDialog mDialog;
		/**
		 * Both flags are read and written only inside synchronized(this): execute sets mIsLoading,
		 * and notifyLoadEnd clears it and records the outcome.
		 */
		private boolean mIsLoadSuccess;
		private boolean mIsLoading;
		private House mHouse;

		/**
		 * The house passed in supplies only the title shown on success; the request itself reads
		 * activity.mItem.
		 */
		public OnlineLoader(HousingSecretarySelectActivity supportActivity, House house) {
			setFlagShow(7);
			mActivityRef = new WeakReference<HousingSecretarySelectActivity>(supportActivity);
			mHouse = house;
		}

		private HousingSecretarySelectActivity getHousingSecretarySelectActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Throws while a load is still in progress, does nothing once a load has succeeded, and
		 * otherwise marks the load as running and shows the dialog.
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
		 * Records the outcome and detaches the dialog and its view references under the lock, then
		 * dismisses the dialog outside it. It throws if no load is running. Once mDialog is null,
		 * isAvailable reports false.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog dialog = null;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}

				mIsLoadSuccess = isSuccess;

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
		 * The request is first sent from the dialog's onCreate, which runs when show() creates it,
		 * so the weak view references exist before any callback uses them.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					((TextView) findViewByID(R.id.title)).setText("房源列表加载");
					// 取消按钮
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					// 重试按钮
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// Dialog.cancel fires the OnCancelListener set below, which ends the
							// load as failed.
							cancel();
						}
					});

					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							startAssestApi();
						}
					});

					startAssestApi();
				}
			};

			// Back presses and outside touches cannot close the dialog; the cancel button is the
			// user's way out.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);

			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});

			mDialog.show();
		}

		/**
		 * Hides retry while a request runs. If the activity is gone, nothing is sent and the
		 * dialog stays as it is.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);

			HousingSecretarySelectActivity activity = getHousingSecretarySelectActivity();
			if (activity != null) {
				HousingSecretaryApi api = new HousingSecretaryApi(OnlineLoader.this);
				// 获取用户姓名
				User user = activity.mData.getUserData().getLoginUser(false);
				String name = user.realName;
				// A user with an empty real name is sent under their user name instead.
				if(EmptyUtil.isEmpty(name)){
					name = user.userName;
				}
				api.setUserId(user.userId);
				api.setUserName(name);
				api.setMobile(user.mobile);
				api.setHouseId(activity.mItem.houseId);
				api.setCityId(activity.mData.getCitySelectedId());
				api.setCityName(activity.mData.getCitySelected());
				api.execute(OnlineLoader.this);
			}
		}

		@Override
		public boolean isAvailable() {
			HousingSecretarySelectActivity activity = mActivityRef.get();
			// True only while the activity is alive and available and notifyLoadEnd has not yet
			// released the dialog.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			// A network failure keeps the dialog and the load open and shows the retry button, so
			// startAssestApi can send the request again.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			}else{
				HousingSecretarySelectActivity activity = getHousingSecretarySelectActivity();
				if (activity != null) {
					// 已经开通房东小帮手服务的房源不能再代言
					if(response != null && response.getStatusCode() == -3030){
						Toast.makeText(activity, "此房源已开通房东小帮手服务", Toast.LENGTH_SHORT).show();
						notifyLoadEnd(true);
					}else{
						if(response != null && response.isOk()){
							Intent intent = new Intent(activity, HousingSecretarySuccessActivity.class);
							intent.putExtra("house_title", mHouse.title);
							activity.startActivity(intent);
							activity.finish();
						}else {
							Toast.makeText(activity, "开通服务失败", Toast.LENGTH_SHORT).show();
						}
		
						// The recorded outcome depends only on whether an exception occurred, not
						// on response.isOk(); either way the dialog is dismissed.
						notifyLoadEnd(exception == null);
					}
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView text = mDialogText.get();
			if (text != null) {
				text.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView text = mDialogText.get();
			if (text != null) {
				// A percentage of zero or less leaves the plain "executing" text unchanged.
				int percent = progressInfo.getProgressPercentInt();
				if (percent > 0) {
					text.setText("正在执行操作..." + percent + "%");
				}
			}
		}
	}

	/**
	 * 列表获取
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {
		/**
		 * Each loader writes its own token into the static mLoadTag when constructed, so only the
		 * most recently constructed loader matches it. Older page requests still in flight then
		 * report isAvailable false.
		 */
		private final Object mLoadTagPrivate = new Object();
		private static Object mLoadTag = null;
		
		private WeakReference<HousingSecretarySelectActivity> mActivityRef;
		private WeakReference<OnHouseLoadListener> mListenerRef;
		private boolean mHasExecute;
		private int mPageSize = -1;
		private int mPageNo = -1;

		/**
		 * Available only if this is the newest loader, the activity is alive and available, and
		 * the listener is still referenced.
		 */
		@Override public boolean isAvailable() {
			boolean isAvailable = mLoadTag == mLoadTagPrivate;
			if(isAvailable){
				HousingSecretarySelectActivity cacheActivity = mActivityRef.get();
				isAvailable = cacheActivity != null && cacheActivity.isAvailable();
				if(isAvailable){
					isAvailable = mListenerRef.get() != null;
				}
			}
			return isAvailable;
		}
		
		public ListContentLoader(OnHouseLoadListener listener, HousingSecretarySelectActivity activity) {
			setFlagShow(7);
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseLoadListener>(listener);
			mActivityRef = new WeakReference<HousingSecretarySelectActivity>(activity);
		}
		
		/**
		 * 请求房源列表
		 */
		public void load(int pageSize, int pageNo, String id) {
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			} else {
				mHasExecute = true;
			}

			mPageSize = pageSize;
			mPageNo = pageNo;
			
			/**
			 * 获取“我发布的出租房源信息”
			 */
			UserHouseApi api = new UserHouseApi(this);
			api.setUserId(id);// 当前登录的用户id
			// start receives the 1-based page number chosen by SearchOptions, and rows receives
			// the page size.
			api.setStart(String.valueOf(mPageNo));
			api.setRows(String.valueOf(mPageSize));
			api.setIsPlat("0");// 只获取房东发布的房源
			api.setIsAssist("0");// 只获取没有代理寻租的房源
			api.execute(ListContentLoader.this);
		}

		/**
		 * Callbacks are dropped once the weakly held listener has been collected.
		 */
		@Override protected void onShowLoading(final ApiResponse<UserPublishHouse> response, final Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseLoadShowLoading(mPageSize, mPageNo, response, exception, from);
			}
		}

		@Override protected void onShowProgress(final ApiResponse<UserPublishHouse> response, final ProgressInfo progressInfo, final Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, from);
			}
		}

		@Override protected void onShowEnd(final ApiResponse<UserPublishHouse> response, final Exception exception, SocketApiResponse.SARespFrom from) {
			OnHouseLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
			}
		}

		public static interface OnHouseLoadListener {
			void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

			void onHouseLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, Exception exception, SocketApiResponse.SARespFrom from);

			void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, Exception exception, SocketApiResponse.SARespFrom from);
		}
	}
	
	/**
	 * 列表适配
	 */
	private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
		private TextView mSupportBarRefreshTip;
		private SwipeRefreshLayout mRefreshLayout;
		private ListContentAdapter mAdapter;
		private SwipeAdapter<Adapter> mSwipeAdapter;
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
		private ListView mList;
		private FrameLayout mListContent;
		private View mBottomLayout;
		private View mSearchNoHouseView;
		private View mSubmitBtn;

		public ListContent() {
			mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
			mSupportBarRefreshTip.setVisibility(View.GONE);

			mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}

				@Override public void onAnimationRepeat(Animation animation) {
				}

				@Override public void onAnimationEnd(Animation animation) {
				}
			});
			// Only the hide animation has work to do at its end: the tip becomes GONE after
			// sliding out. The show listener is empty.
			mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}

				@Override public void onAnimationRepeat(Animation animation) {
				}

				@Override public void onAnimationEnd(Animation animation) {
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}
			});
			mListContent = findViewByID(R.id.listContent);
			mSearchNoHouseView = findViewById(R.id.searchNoHouseView);
			mBottomLayout = findViewById(R.id.bottomLayout);
			mSubmitBtn = findViewById(R.id.submitBtn);
			
			mRefreshLayout = SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);
			mList = SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
			mAdapter = new ListContentAdapter(mContext);
			// The swipe adapter wraps mAdapter and holds the load-more listener and the has-more
			// flag that setHasMorePage sets.
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);
			mList.setAdapter(mAdapter);
			// Toggles a single selection. Clicking the checked row clears it and mItem; clicking
			// another row unchecks the previous mItem, checks the new row and stores it. The
			// displayCheck flag on each House drives the radio icon in getView.
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					House house = (House) parent.getAdapter().getItem(position);
					if(house.displayCheck){
						house.displayCheck = false;
						mItem = null;
					}else {
						if (!EmptyUtil.isEmpty(mItem)){
							mItem.displayCheck = false;
						}
						house.displayCheck = true;
						mItem = house;
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, Exception exception, SocketApiResponse.SARespFrom from) {
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息...");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息...");
			}
			ensureRefreshTipShowing();
		}

		/**
		 * Maps the two progress phases onto one 0–100 scale: the request phase fills 0–50 and the
		 * response phase 50–100. For example, a response at 60% shows 50 + 60/2 = 80%. Any other
		 * source throws.
		 */
		public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			SocketApiProgressInfo socketApiProgressInfo = (SocketApiProgressInfo) progressInfo;
			int progress = socketApiProgressInfo.getProgressPercentInt();
			if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progress = progress / 2;
			} else if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				progress = 50 + (progress / 2);
			} else {
				throw new IllegalAccessError("error progress from " + socketApiProgressInfo.getFrom());
			}

			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
			}
			ensureRefreshTipShowing();
		}

		private void setHasMorePage(boolean hasMore) {
			mSwipeAdapter.setHasMore(hasMore);
		}

		/**
		 * Stops the refresh spinner and the load-more state, slides the tip away, then fills the
		 * list. A missing response or entity leaves list null, which shows the failure toast and
		 * the empty view.
		 */
		public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> response, Exception exception, SocketApiResponse.SARespFrom from) {
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);
			ensureRefreshTipHiding();

			// 请求结果
			List<House> list = null;
			if (response != null && response.getEntity() != null) {
				list = response.getEntity().result.list;
			}
			try {
				if (list != null) {
					int size = 0;
					if (list != null) {
						size = list.size();
					}
					// A full page (10 rows) sets the total to Integer.MAX_VALUE: 2147483647 % 10 =
					// 7, so the count is 214748365, which exceeds the current page and enables
					// more. A short page, say 4 rows on page 2, gives a count of 1, and 1 > 2 is
					// false, so no more. setTotalSize compares against SearchOptions.mPageNo, not
					// this callback's pageNo.
					if (size == HousingSecretarySelectActivity.this.mSearchOptions.mPageSize) {
						// 表示此次获取还可以获取下一页
						mSearchOptions.setTotalSize(Integer.MAX_VALUE);
					} else {
						// 表示此次获取之后可能存在的记录数量
						mSearchOptions.setTotalSize(size);
					}

					// 根据搜索的页码处理属性
					if (pageNo <= 1) {
						// Page 1 (first load or refresh) replaces the rows; later pages append.
						mAdapter.clear();
					}

					// 获取到的结果个数
					size = 0;
					if (list != null) {
						size = list.size();
					}

					if (size > 0) {
						mAdapter.addAll(list);
						Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
						showHouseList();
					} else {
						// An empty later page keeps the rows already shown; an empty first page
						// switches to the publish prompt.
						if (pageNo > 1) {
							Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
						}else {
							hideHouseList();
						}
					}
				} else {
					Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
					hideHouseList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "信息加载失败", Toast.LENGTH_LONG).show();
				hideHouseList();
			}
		}

		/**
		 * 显示列表
		 */
		private void showHouseList(){
			mListContent.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mSearchNoHouseView.setVisibility(View.GONE);
		}
		
		/**
		 * 显示“发布房源”。去发布
		 */
		private void hideHouseList(){
			mListContent.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
			mSearchNoHouseView.setVisibility(View.VISIBLE);
			mSubmitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(HousingSecretarySelectActivity.this,  PublishRentHouseActivity.class));
					finish();
				}
			});
		}
		

		/**
		 * Called by the swipe adapter when the list asks for more rows.
		 */
		@Override public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多房源");
			ensureRefreshTipShowing();
			mSearchOptions.loadNextPage();
		}

		/**
		 * Acts only when the application's mIsShowRefreshTip is set. It skips a tip that is
		 * already visible or already running the show animation, so repeated progress callbacks do
		 * not restart the slide.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication app = (MainApplication) getApplication();
			if (app.mIsShowRefreshTip) {
				if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
					mSupportBarRefreshTip.setVisibility(View.VISIBLE);
					mSupportBarRefreshTip.clearAnimation();
					mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
				}
			}
		}

		/**
		 * The tip is set to GONE by the hide animation's end listener, not here.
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
			mSupportBarRefreshTip.setText("下拉刷新");
			ensureRefreshTipShowing();
		}

		@Override
		public void onDragCancelled() {
			ensureRefreshTipHiding();
		}

		public class ListContentAdapter extends ArrayAdapterSupport<House>{

			public ListContentAdapter(Context context) {
				super(context, 0);
			}

			@Override public View getView(int position, View convertView, ViewGroup parent) {
				// Each row bind first passes the same position and views to the swipe adapter.
				mSwipeAdapter.getViewSwipe(position, convertView, parent);
				House item = getItem(position);

				Holder holder;
				// Standard view holder: new rows inflate the layout and cache the title and check
				// views in the tag; recycled rows reuse them.
				if (convertView == null) {
					holder = new Holder();
					convertView = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
					holder.mTitle = findViewByID(convertView, R.id.title);
					holder.mCheck = findViewByID(convertView, R.id.check);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				initHouseTitle(item, holder);
				if(item.displayCheck){
					holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
				}else{
					holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
				}
				return convertView;
			}

			private void initHouseTitle(House item, Holder holder) {
				holder.mTitle.setText(item.title);
			}
			public class Holder{
				TextView mTitle;
				ImageView mCheck;
			}
		}
	}

	/**
	 * 搜索
	 */
	private class SearchOptions implements ListContentLoader.OnHouseLoadListener {
		private int mPageCount = -1;
		private final int mPageSize = 10;
		private int mPageNo = 1;

		/**
		 * Ceiling division: a total of 23 gives 3 pages and 20 gives 2. More pages exist while the
		 * count is greater than the current page.
		 */
		private void setTotalSize(int totalSize) {
			if (totalSize % mPageSize == 0) {
				mPageCount = totalSize / mPageSize;
			} else {
				mPageCount = totalSize / mPageSize + 1;
			}

			boolean hasMore = mPageCount > mPageNo;
			mListContent.setHasMorePage(hasMore);
		}

		/**
		 * Resets the page count to unknown before asking for page 1, so load-more is refused until
		 * the result arrives.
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
		 * Refuses while the count is unknown or the current page is the last. After page 2 returns
		 * 3 rows the count is 1 and 2 >= 1, so the toast is shown.
		 */
		private synchronized void loadNextPage() {
			if (mPageCount <= 0 || mPageNo >= mPageCount) {
				Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
			} else {
				loadPage(mPageNo + 1);
			}
		}

		/**
		 * 开始执行房源列表获取
		 */
		private synchronized void loadData() {
			// A new loader for each request becomes the current one, so results from any earlier
			// request still in flight report unavailable.
			ListContentLoader content = new ListContentLoader(this, HousingSecretarySelectActivity.this);

			// Reads the login user's id for the request.
			User u = mData.getUserData().getLoginUser(false);
			String id = u.userId;
			content.load(mPageSize, mPageNo, id);
		}

		/**
		 * Each callback prints any exception, then forwards unchanged to ListContent.
		 */
		@Override public void onHouseLoadShowLoading(int pageSize, int pageNo, final ApiResponse<UserPublishHouse> response, final Exception exception, SocketApiResponse.SARespFrom from) {
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
		}

		@Override public void onHouseListLoadShowProgress(int pageSize, int pageNo, final ApiResponse<UserPublishHouse> response, final ProgressInfo progressInfo, final Exception exception,
				SocketApiResponse.SARespFrom from) {
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, exception, from);
		}

		@Override public void onHouseListLoadShowEnd(int pageSize, int pageNo, final ApiResponse<UserPublishHouse> response, final Exception exception, SocketApiResponse.SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

			if (exception != null) {
				exception.printStackTrace();
			}

			mListContent.onApiEnd(pageSize, pageNo, response, exception, from);
		}
	}
}
