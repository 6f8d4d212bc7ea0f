/*
 * Lists the users who can join one shared rental, identified by the "periodId" intent extra, ten
 * rows per page with pull-to-refresh and load-more. The user ticks up to a maximum count of them
 * and submits the chosen user IDs to an apply API from a modal dialog. Pages are loaded by refresh
 * or load-more through loadOneGetRecords, a weakly held callback, onOneGetRecordsCallback and
 * updateRecordsUI into the list adapter. Selection lives in two places: the selist ID list and
 * each row's mFlagSel flag, which is rebuilt from selist on every page load. Confirming runs
 * AddParentLoader, which finishes the activity with RESULT_OK when the server accepts the request.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FightParentApplyApi;
import com.quavozo.app.api.impl.FightUserParentApi;
import com.quavozo.app.api.impl.entity.FightUserParent;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 添加合租伙伴 选择伙伴
 */
public class UserFightSelParentActivity extends SupportActivity {
	/**
	 * Serves both as the rows requested per page and as the end-of-data threshold: a page that
	 * returns 7 rows turns load-more off in updateRecordsUI.
	 */
	private static final int PAGE_SIZE = 10;
	private LoadingLayout mLoading_layout; // 加载状态界面
	private SwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	private SwipeAdapter<Adapter> mSwipeAdapter;
	private OneGetRecordsAdapter mListViewAdapter;
	private TextView mOkText;

	/**
	 * This page index starts at 1. refresh resets it to 1 and load-more increments it, and page 1
	 * means the adapter is cleared before rows are added.
	 */
	private int mCurrentPage = 1;

	/**
	 * Comes from the "maxCount" extra, which defaults to 2. The limit is not enforced when
	 * uninType is "1".
	 */
	private int selMaxCount = 0;// 可选择的最大人数
	// 选中的用户ID的集合
	private ArrayList<Integer> selist = new ArrayList<Integer>();
	/**
	 * Sent as the union rent id in both the list request and the apply request, and passed to the
	 * person page opened from a row.
	 */
	private String periodId;// 合租id
	private String uninType;// 合租类型

	@Override
	protected void onCreateSupport(final Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_fight_rent_parent);// 选择合租伙伴
		periodId = getIntent().getStringExtra("periodId");
		selMaxCount = getIntent().getIntExtra("maxCount", 2);
		uninType = getIntent().getStringExtra("uninType");
		initTitle();// 标题
		// initListView must run before the first load, because loading writes to mLoading_layout
		// and its callback fills the adapters. onResume also calls refresh, so opening the screen
		// sends a second page-1 request right after this one.
		initListView();
		loadOneGetRecords(mCurrentPage, PAGE_SIZE);// 加载数据
	}

	private void initListView() {
		mLoading_layout = findViewByID(R.id.loading_layout);
		mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				refresh();// 加载数据
			}
		});
		mListView = findViewByID(R.id.listView);

		mRefreshLayout = findViewByID(R.id.swipeRefresh);
		mRefreshLayout.setRefreshing(false);// 刷新
		mListViewAdapter = new OneGetRecordsAdapter();

		// Each row's getView forwards to this wrapper via getViewSwipe, while the ListView itself
		// is bound directly to mListViewAdapter.
		mSwipeAdapter = new SwipeAdapter<Adapter>();
		mSwipeAdapter.setAdapter(mListViewAdapter);
		mListView.setAdapter(mListViewAdapter);

		mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
		// 加载更多
		mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
	}

	private void initTitle() {
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText(getString(R.string.user_fight_parenr_title));
		// Hidden at the end of this method and shown only when updateRecordsUI has put a page of
		// rows on screen.
		mOkText = findViewByID(R.id.saveText);
		mOkText.setText(getString(R.string.sure));// 确定

		mOkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one user must be selected. Each click builds a new AddParentLoader, so
				// its run-once guards apply only within that click.
				if (selist.size() == 0) {
					ToastUtil.show(getString(R.string.user_fight_parenr_selnull), Toast.LENGTH_SHORT);
				} else {
					(new AddParentLoader(UserFightSelParentActivity.this)).execute();
				}
			}
		});
		mOkText.setVisibility(View.GONE);
	}

	/**
	 * Starts the screen without extras, so periodId and uninType are null and maxCount falls back
	 * to 2.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, UserFightSelParentActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 获取可选的合租伙伴
	 *
	 * @param start 开始页(第一页为1)
	 * @param rows  数量
	 */
	private void loadOneGetRecords(final int start, final int rows) {
		// The loading state is shown for every request, including load-more pages.
		mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);

		FightUserParentApi fightUserParentApi = new FightUserParentApi(this);
		fightUserParentApi.setStart(String.valueOf(start));
		fightUserParentApi.setRows(String.valueOf(rows));
		fightUserParentApi.setUnionRentId(String.valueOf(periodId));
		fightUserParentApi.execute(new OneGetRecordsCallback(this));
	}

	/**
	 * Keeps the activity only weakly, so a response that arrives after the activity is gone is
	 * dropped.
	 */
	private static class OneGetRecordsCallback extends
			ApiRequestSocketUiCallback.UiCallback<List<FightUserParent>> {
		private final WeakObject<UserFightSelParentActivity> mActivityRef;

		public OneGetRecordsCallback(final UserFightSelParentActivity activity) {
			mActivityRef = WeakObject.create(activity);
		}

		@Override
		protected void onShowEnd(
				final ApiResponse<List<FightUserParent>> response,
				final Exception exception, final SocketApiResponse.SARespFrom from) {
			if (mActivityRef == null || mActivityRef.get() == null) {
				return;
			}
			mActivityRef.get().onOneGetRecordsCallback(response, exception,
					from);
		}
	}

	/**
	 * There are four outcomes. A successful response with rows goes to updateRecordsUI; an empty
	 * first page shows the empty state; an empty later page stops load-more; a failed or null
	 * response shows the failed state with its retry.
	 */
	private void onOneGetRecordsCallback(
			ApiResponse<List<FightUserParent>> response, Exception exception,
			SocketApiResponse.SARespFrom from) {
		// The pull-to-refresh spinner is stopped whatever the outcome.
		mRefreshLayout.setRefreshing(false);
		if (response != null && response.isOk()) {
			ApiResponse.Entity<List<FightUserParent>> entity = response.getEntity();
			if (!EmptyUtil.isEmpty(entity) && !EmptyUtil.isEmpty(entity.result)) {// 判断是否有数据
				List<FightUserParent> records = entity.result;
				updateRecordsUI(records);// 更新数据
			}

			// The empty-state message appears only for page one. An empty later page turns
			// load-more off and shows the loaded rows.
			if (mCurrentPage == 1
					&& (EmptyUtil.isEmpty(entity) || EmptyUtil
							.isEmpty(entity.result))) {
				mLoading_layout.setEmptyInfo("您还没有合租伙伴哦~");
				mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
			} else if (EmptyUtil.isEmpty(entity) || EmptyUtil.isEmpty(entity.result)) {
				mSwipeAdapter.setHasMore(false);
				mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
			}
		} else {
			// 获取数据出错
			mRefreshLayout.setRefreshing(false);
			mLoading_layout
					.setLoadingStatus(LoadingLayout.Status.loading_failed);
		}
	}

	private class OneGetRecordsAdapter extends
			ArrayAdapterSupport<FightUserParent> {
		public OneGetRecordsAdapter() {
			super(UserFightSelParentActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mSwipeAdapter.getViewSwipe(position, convertView, parent);
			// 得到viewHolder
			final FightUserParent item = getItem(position);
			ViewHolder viewHolder;
			// A row is inflated and gets its holder as a tag only when there is no recycled view;
			// recycled rows reuse the tagged holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						UserFightSelParentActivity.this).inflate(
						R.layout.activity_fight_rent_usermag_item, null);

				viewHolder = ViewHolder.getViewHolder(convertView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			updateViewHolder(viewHolder, item);

			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView fight_sel_false;
		public TextView fight_sel_true;
		public TextView fight_parent_tichu;
		public ImageView user_head_iv;
		public ImageView iv_sex;
		public TextView fight_date;
		public TextView name;
		public TextView fight_price;
		public TextView fight_peNumber;
		public TextView fight_desc;
		public View top_view;
		public View bottom_view_1;
		/**
		 * Looks up every subview of a row once. The fight_parent_tichu view is hidden for good,
		 * since this screen only selects users.
		 */
		public static ViewHolder getViewHolder(final View contentView) {
			ViewHolder holder = new ViewHolder();
			holder.user_head_iv = findViewByID(contentView, R.id.iv_pic);
			holder.iv_sex = findViewByID(contentView, R.id.iv_sex);
			holder.bottom_view_1 = findViewByID(contentView, R.id.bottom_view_1);
			holder.fight_sel_false = findViewByID(contentView,
					R.id.fight_sel_false);
			holder.fight_sel_true = findViewByID(contentView,
					R.id.fight_sel_true);
			holder.fight_parent_tichu = findViewByID(contentView,
					R.id.fight_parent_tichu);
			holder.fight_parent_tichu.setVisibility(View.GONE);
			holder.fight_date = findViewByID(contentView, R.id.fight_date);
			holder.name = findViewByID(contentView, R.id.name);
			holder.fight_price = findViewByID(contentView, R.id.fight_price);
			holder.fight_peNumber = findViewByID(contentView,
					R.id.fight_peNumber);
			holder.fight_desc = findViewByID(contentView, R.id.fight_desc);

			holder.top_view = findViewByID(contentView, R.id.top_view);
			return holder;
		}
	}

	private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onDrag(final float diff, final float max) {

		}

		@Override
		public void onDragCancelled() {

		}

		@Override
		public void onRefresh() {
			refresh();
		}
	}

	private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
		@Override
		public void onLoadMore() {
			// The page number is raised before the request. Because it is then not 1, the results
			// are appended rather than replacing the list.
			mCurrentPage = mCurrentPage + 1;
			loadOneGetRecords(mCurrentPage, PAGE_SIZE);// 加载数据
		}
	}

	private void updateViewHolder(ViewHolder viewHolder,
			final FightUserParent item) {
		// A sex of "1" shows the boy icon; any other value, including null, shows the girl icon.
		if ("1".equals(item.sex)) {// 性别 1男
			viewHolder.iv_sex.setImageResource(R.drawable.ic_user_boy);
		} else {
			viewHolder.iv_sex.setImageResource(R.drawable.ic_user_girl);
		}

		viewHolder.top_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonHomePageActivity.open(UserFightSelParentActivity.this,
						item.userId + "", periodId, true);
			}
		});

		viewHolder.name.setText(item.userName);
		// createTime is parsed as epoch milliseconds, and Long.parseLong throws if it is null or
		// not numeric. Each "." in the formatted text becomes "-".
		viewHolder.fight_date.setText(DateUtil.getYyyyMmDdHm(new Date(
				Long.parseLong(item.createTime))).replace(".", "-"));

		viewHolder.fight_price.setText(item.rentMoney + "元/月");

		viewHolder.fight_peNumber.setText(item.peoples + "人");

		viewHolder.fight_desc.setText(item.remark);

		// A placeholder is set first so that a recycled row does not keep the previous user's
		// picture while the new one loads.
		viewHolder.user_head_iv.setImageResource(R.drawable.user_logo);
		// The target size is half of 76dp in pixels: at density 2, 152 px becomes 76 px square.
		int w = DimenUtil.dp2px(76) / 2;
		int h = w;
		ImageLoader.display(item.headUrl, viewHolder.user_head_iv, -1, -1,
				w, h, null, new HeadViewDisplayer(this), null);

		// fight_sel_false is the button shown on selected rows, and tapping it deselects;
		// fight_sel_true is shown on unselected rows, and tapping it selects.
		if (item.mFlagSel) {
			viewHolder.fight_sel_true.setVisibility(View.GONE);
			viewHolder.fight_sel_false.setVisibility(View.VISIBLE);
		} else {
			viewHolder.fight_sel_true.setVisibility(View.VISIBLE);
			viewHolder.fight_sel_false.setVisibility(View.GONE);
		}

		viewHolder.fight_sel_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a maximum of 2 and two IDs already chosen, a further pick only shows the
				// limit toast, unless uninType is "1".
				if (selist.size() == selMaxCount
						&& !"1".equals(uninType)) {
					ToastUtil.show(getString(R.string.user_fight_parenr_selmax,
							selMaxCount), Toast.LENGTH_SHORT);
				} else {
					item.mFlagSel = true;
					// The contains check keeps each user ID in selist at most once.
					if (!selist.contains(item.userId))
						selist.add(item.userId);
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		viewHolder.fight_sel_false
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.mFlagSel = false;
						if (selist.contains(item.userId)) {
							// Removes the first entry matching this user by its position. Since
							// IDs are added only once, no second copy remains.
							for (int i = 0; i < selist.size(); i++) {
								if (selist.get(i) == item.userId) {
									selist.remove(i);
									break;
								}
							}
						}
						mListViewAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Applies the loaded head image only while the activity still exists and the bitmap is
	 * non-null; otherwise the placeholder stays.
	 */
	private static class HeadViewDisplayer extends
			Displayer<ImageView> {
		private WeakReference<UserFightSelParentActivity> mActivityRef;

		public HeadViewDisplayer(UserFightSelParentActivity activity) {
			mActivityRef = new WeakReference<UserFightSelParentActivity>(
					activity);
			setFlagShow(4);
		}

		private UserFightSelParentActivity getUserInfoActivity() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap,
								 Exception exception, From from) {
			UserFightSelParentActivity activity = getUserInfoActivity();
			if (activity == null || bitmap == null) {
				return;
			}
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads page 1 and replaces the list. Ticked users survive because selist
		// is kept and re-applied.
		refresh();
	}

	private void refresh() {
		mCurrentPage = 1;
		loadOneGetRecords(mCurrentPage, PAGE_SIZE);// 加载数据
	}

	private void updateRecordsUI(List<FightUserParent> items) {
		// Clearing only on page 1 makes refresh replace the rows and load-more append to them.
		if (mCurrentPage == 1) {
			mListViewAdapter.clear();
		}

		// Restores each row's tick from selist, so selections survive reloads that bring fresh
		// item objects.
		for (FightUserParent item : items) {
			item.mFlagSel = selist.contains(item.userId);
		}
		mListViewAdapter.addAll(items);

		// A full page of 10 rows leaves load-more on; any shorter page, such as 7 rows, turns it
		// off.
		if (items.size() < PAGE_SIZE) {
			mSwipeAdapter.setHasMore(false);
		} else {
			mSwipeAdapter.setHasMore(true);
		}

		// 设置状态为有数据
		mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
		mOkText.setVisibility(View.VISIBLE);
	}

	/**
	 * 提交选中的合租伙伴
	 */
	private static class AddParentLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		/**
		 * Manages one submit attempt. mIsLoading and mIsLoadSuccess are changed only under
		 * synchronized(this), and once a run has succeeded, execute does nothing.
		 */
		private WeakReference<UserFightSelParentActivity> mActivityRef;

		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public AddParentLoader(UserFightSelParentActivity supportActivity) {
			setFlagShow(7);// 加载中、进度和结束都显示ui
			mActivityRef = new WeakReference<UserFightSelParentActivity>(supportActivity);
		}

		private UserFightSelParentActivity getAddVipActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute() {
			synchronized (this) {
				// A second execute while the dialog's request is still running throws
				// IllegalAccessError.
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				} else {
					mIsLoading = true;
				}
			}
			load();
		}

		/**
		 * Records the outcome and drops the dialog references under the lock, then dismisses the
		 * dialog outside it. Calling this when no load is running throws IllegalStateException.
		 */
		private void notifyLoadEnd(boolean isSuccess) {
			Dialog cityDialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				} else {
					mIsLoadSuccess = isSuccess;
					mIsLoading = false;
					cityDialog = mDialog;
					mDialog = null;
					mDialogText = null;
					mDialogBtnRetry = null;
				}
			}
			if (cityDialog.isShowing()) {
				cityDialog.dismiss();
			}
		}

		private void load() {
			// The request is started from the dialog's onCreate, so it is sent only once the
			// dialog is shown and its views and weak references are set.
			mDialog = new FreeDialog(mActivityRef.get(),
					R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView dialogText = findViewByID(R.id.text);
					dialogText.setText("提示");

					((TextView) findViewByID(R.id.title)).setText("申请为合租伙伴");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// cancel() fires the OnCancelListener below, which ends the
									// load as failed.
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
			// Back and outside touches cannot close the dialog, so it closes only through the
			// cancel button or notifyLoadEnd.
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
			// The retry button is hidden for each attempt and shown again only after a network
			// error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserFightSelParentActivity activity = getAddVipActivity();
			if (activity != null) {
				MainData data = (MainData) MainData.getInstance();
				// With no logged-in user or an empty user ID, only a toast is shown. The dialog
				// stays open with retry hidden, so cancel is the only way out.
				User user = data.getUserData().getLoginUser(true);// 必须登录
				if (user == null || EmptyUtil.isEmpty(user.userId)) {
					ToastUtil.showShort("登录无效，请重新登录");
				} else {
					FightParentApplyApi fightParentApplyApi = new FightParentApplyApi(this);
					fightParentApplyApi.setUserId(user.userId);
					fightParentApplyApi.setUnionRentId(activity.periodId + "");
					// Sends the activity's selist itself as the array of chosen user IDs.
					fightParentApplyApi.setUserIdArray(activity.selist);
					fightParentApplyApi.execute(this);
				}
			}
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在提交申请信息...");
			} else {
				Logx.e("AddVipLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
			// On a network error the dialog and the loading state are kept, so pressing retry
			// sends the same request again.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				UserFightSelParentActivity activity = getAddVipActivity();
				if (activity != null) {
					// Success requires an OK response whose entity.result.result is true; every
					// other case shows the failure toast.
					if (response == null || !response.isOk()) {
						Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
					} else {
						ApiResponse.Entity<SimpleOrderNoResult> entity = response.getEntity();
						if (entity == null || entity.result == null || !entity.result.result) {
							Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "申请成功！", Toast.LENGTH_SHORT).show();
							// Returns RESULT_OK with an empty intent to the caller and closes this
							// screen.
							activity.setResult(RESULT_OK, new Intent());
							activity.finish();
						}
					}
					// The success recorded here depends only on there being no exception, not on
					// the response's result flag.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				int percent = progressInfo.getProgressPercentInt();
				// A percentage is shown only once it is above 0; at 0 the plain submitting text
				// stays.
				if (percent > 0) {
					dialogText.setText("正在提交申请信息..." + percent + "%");
				}
			} else {
				Logx.e("AddVipLoader onShowProgress textView is null");
			}
		}
	}
}
