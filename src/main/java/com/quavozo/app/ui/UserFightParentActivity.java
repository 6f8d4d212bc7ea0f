/*
 * Shows a paged list of the partners in one shared rental, identified by the periodId extra, and
 * lets the user remove a partner with a reason. Page requests go out through FightUserParentApi
 * and come back on OneGetRecordsCallback. From there they reach onOneGetRecordsCallback and
 * updateRecordsUI, which fill the adapter. mCurrentPage is the shared cursor: refresh resets it to
 * 1 and load-more advances it. Removing a partner runs from a row's button through showDialog and
 * dialogInitView into ClearParentLoader, whose progress dialog sends FightParentClearApi and calls
 * refresh on success. Callbacks hold the activity only weakly, so pending requests do not keep it
 * reachable.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FightParentClearApi;
import com.quavozo.app.api.impl.FightUserParentApi;
import com.quavozo.app.api.impl.entity.FightUserParent;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.FightRentUserCompleteInfoApiUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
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

public class UserFightParentActivity extends SupportActivity
{
	/**
	 * Rows asked for per page; a page that returns fewer rows than this is treated as the last
	 * one.
	 */
	private static final int PAGE_SIZE = 10;

	private ListView mListView;
	private SwipeAdapter<Adapter> mSwipeAdapter;
	private OneGetRecordsAdapter mListViewAdapter;
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * 1-based page number of the latest request; refresh sets it back to 1 and each load-more adds
	 * one before requesting.
	 */
	private int mCurrentPage = 1;
	private LoadingLayout mLoading_layout;
	private String periodId; // 拼租id
	private int mType;//0：有退出按钮，1：没有退出按钮
	private View mBtn_OK;
	/**
	 * Read from the btnshow extra; when false, the join button is never made visible here and gets
	 * no click listener.
	 */
	private boolean isShowBtnOk = false;
	/**
	 * Passed on as text to the information and join screens; string concatenation turns a null
	 * value into "null".
	 */
	private String mUnionUserType;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState)
	{
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_fight_rent_parent);
		// isShowBtnOk must be read before initListView uses it, and periodId must be read before
		// the first request.
		periodId = getIntent().getStringExtra("periodId");
		mType = getIntent().getIntExtra("type", 0);
		isShowBtnOk = getIntent().getBooleanExtra("btnshow", false);
		mUnionUserType = getIntent().getStringExtra("extra_fight_rent_unionrentinfo_type");
		initTitle();
		initListView();
		// Loads page 1; onResume also calls refresh, which requests page 1 again when the activity
		// first resumes.
		loadOneGetRecords(mCurrentPage, PAGE_SIZE);
	}

	private void initListView()
	{
		mBtn_OK = findViewByID(R.id.btn_OK);
		if(isShowBtnOk)
		{
			mBtn_OK.setVisibility(View.VISIBLE);
			mBtn_OK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//加载信息认证
					new FightRentUserCompleteInfoApiUtil(UserFightParentActivity.this, new FightRentUserCompleteInfoApiUtil.OnFightUserInfoListener()
					{
						@Override
						public void onLoaderFinish(boolean boo)
						{
							// The helper's boolean picks the target screen; both targets get
							// periodId and mUnionUserType as text.
							if(!boo)//没有认证
							{
								//填写认证信息
								CompleteInformationActivity.open(getContext(), 3, ""+periodId,""+mUnionUserType);
							}else//已认证，直接合住
							{
								JoinTogethorRent.open(getContext(), ""+periodId,""+mUnionUserType);
							}
						}
					}).load();


				}
			});
		}
		// Retry on the loading layout restarts from page 1 rather than repeating the page that
		// failed.
		mLoading_layout = (LoadingLayout) findViewByID(R.id.loading_layout);
		mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener()
		{
			@Override
			public void retry()
			{
				refresh();
			}
		});
		mListView = (ListView)findViewByID(R.id.listView);
		mRefreshLayout = (SwipeRefreshLayout)findViewByID(R.id.swipeRefresh);
		mRefreshLayout.setRefreshing(false);

		mListViewAdapter = new OneGetRecordsAdapter();
		// The swipe adapter wraps the list adapter to hold the has-more flag and the load-more
		// listener; the ListView itself is given the plain list adapter.
		mSwipeAdapter = new SwipeAdapter<Adapter>();
		mSwipeAdapter.setAdapter(mListViewAdapter);

		mListView.setAdapter(mListViewAdapter);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener());
		mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
	}

	private void initTitle()
	{
		SupportBar supportBar = new SupportBar(this);
		supportBar.getTitle().setText(getString(R.string.user_fight_parenr_title));
		TextView saveText = (TextView) findViewByID(R.id.saveText);
		saveText.setVisibility(View.GONE);
	}

	/**
	 * Starts the screen with no extras, so periodId and mUnionUserType are null, mType is 0 and
	 * the join button stays hidden.
	 */
	public static void open(Context context)
	{
		Intent intent = new Intent(context, UserFightParentActivity.class);
		context.startActivity(intent);
	}

	/*加载拼租伙伴列表*/
	private void loadOneGetRecords(int pageNum, int pageSize)
	{
		// The loading state is shown for every page, including load-more and refresh requests.
		mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
		FightUserParentApi api = new FightUserParentApi(this);
		// The page number, not a row offset, is sent as start; for example, the second page sends
		// start "2" and rows "10".
		api.setStart(String.valueOf(pageNum));
		api.setRows(String.valueOf(pageSize));
		api.setUnionRentId(String.valueOf(periodId));
		api.execute(new OneGetRecordsCallback(this));
	}

	/**
	 * Runs for every page request. An empty reply on page 1 clears the list and shows the empty
	 * state. An empty reply on a later page turns load-more off and shows the current list.
	 */
	private void onOneGetRecordsCallback(ApiResponse<List<FightUserParent>> result, Exception exception, SocketApiResponse.SARespFrom from)
	{
		// Stops the pull-to-refresh spinner whatever the outcome.
		mRefreshLayout.setRefreshing(false);
		if(result != null && result.isOk())
		{
			ApiResponse.Entity<List<FightUserParent>> entity = result.getEntity();
			if(!EmptyUtil.isEmpty(entity) && !EmptyUtil.isEmpty(entity.result))
			{
				List<FightUserParent> records = entity.result;
				updateRecordsUI(records);
			}
			// Example: page 3 returning no rows skips updateRecordsUI and takes the else-if
			// branch, so the rows from pages 1 and 2 stay visible.
			if(mCurrentPage == 1 && (EmptyUtil.isEmpty(entity) || EmptyUtil.isEmpty(entity.result)))
			{
				mListViewAdapter.clear();
				mLoading_layout.setEmptyInfo("您还没有拼租伙伴哦~");
				mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_empty);
			}
			else if(EmptyUtil.isEmpty(entity) || EmptyUtil.isEmpty(entity.result))
			{
				mSwipeAdapter.setHasMore(false);
				mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
			}
		}
		else
		{
			// Any missing or non-OK response shows the failed state, on later pages too;
			// mCurrentPage keeps its advanced value.
			mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
		}
	}

	/**
	 * Forwards a page reply to the activity only while the weakly held activity still exists;
	 * otherwise the reply is dropped.
	 */
	private static class OneGetRecordsCallback extends ApiRequestSocketUiCallback.UiCallback<List<FightUserParent>>
	{
		private final WeakObject<UserFightParentActivity> mActivityRef;

		public OneGetRecordsCallback(UserFightParentActivity activity)
		{
			mActivityRef = WeakObject.create(activity);
		}

		@Override
		protected void onShowEnd(ApiResponse<List<FightUserParent>> result, Exception exception, SocketApiResponse.SARespFrom from)
		{
			if(mActivityRef != null && mActivityRef.get() != null)
				mActivityRef.get().onOneGetRecordsCallback(result, exception, from);
		}
	}

	private void updateRecordsUI(List<FightUserParent> records)
	{
		// Page 1 replaces the list; later pages append to it.
		if(mCurrentPage == 1)
			mListViewAdapter.clear();
		mListViewAdapter.addAll(records);
		// Example: a page of 7 rows turns load-more off, while a full page of 10 keeps it on. A
		// total that is an exact multiple of 10 therefore costs one extra request, which comes
		// back empty.
		if(records.size() < PAGE_SIZE)
			mSwipeAdapter.setHasMore(false);
		else
			mSwipeAdapter.setHasMore(true);
		mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
	}

	private class OneGetRecordsAdapter extends ArrayAdapterSupport<FightUserParent>
	{
		public OneGetRecordsAdapter()
		{
			super(UserFightParentActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			mSwipeAdapter.getViewSwipe(position, convertView, parent);

			final FightUserParent item = getItem(position);
			final ViewHolder holder;

			// Rows are inflated once and reused through the ViewHolder kept in the tag;
			// updateViewHolder then rebinds every field for the current item.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(UserFightParentActivity.this).inflate(R.layout.activity_fight_rent_usermag_item, null);
				holder = ViewHolder.getViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			updateViewHolder(holder, item);
			return convertView;
		}
	}

	private void showDialog(final String userId){
		// A new dialog is built for each kick and replaces mFreeDialog; its views exist only after
		// the dialog's onCreate, so they are looked up from there.
		mFreeDialog = new FreeDialog(this, R.layout.dialog_fight_rent_exit)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				dialogInitView(userId);
			}
		};

		mFreeDialog.setCanceledOnTouchOutside(true);
		mFreeDialog.show();
	}

	/**
	 * These fields point at the views of the most recently shown kick dialog and are overwritten
	 * each time it opens.
	 */
	private FreeDialog mFreeDialog;
	private RadioButton btn1;
	private RadioButton btn2;
	private RadioButton btn3;
	private EditText commentEdit;
	private Button btnOk;

	/*初始化弹出输入框*/
	private void dialogInitView(final String userId)
	{
		btn1 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn1);
		btn2 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn2);
		btn3 = (RadioButton) mFreeDialog.findViewByID(R.id.radioBtn3);
		commentEdit = (EditText) mFreeDialog.findViewByID(R.id.commentEdit);
		TextView tv_title = (TextView) mFreeDialog.findViewByID(R.id.title);
		tv_title.setText("踢除理由");

		btnOk = (Button) mFreeDialog.findViewByID(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog closes before the reason is checked, so an empty reason means
				// reopening it from the row.
				mFreeDialog.dismiss();
				// Each checked option and a non-empty comment add their text followed by ";". For
				// example, option 2 checked with comment "late" gives "<option 2 text>;late;".
				String msg = "";
				if(btn1.isChecked())
				{
					msg += btn1.getText()+";";
				}
				if(btn2.isChecked())
				{
					msg += btn2.getText()+";";
				}
				if(btn3.isChecked())
				{
					msg += btn3.getText()+";";
				}
				if(!EmptyUtil.isEmpty(commentEdit.getText().toString())){
					msg += commentEdit.getText().toString()+";";
				}
				if(EmptyUtil.isEmpty(msg))
				{
					ToastUtil.show("踢除原因不能为空!",Toast.LENGTH_SHORT);
				}
				else
				{
					// A new loader is made per submission, so its loading flags start clear for
					// each kick.
					new ClearParentLoader(UserFightParentActivity.this,msg,userId).execute();
				}
			}
		});
	}

	/**
	 * Runs one removal request behind a non-cancellable progress dialog and reports the result.
	 * mIsLoading and mIsLoadSuccess, guarded by the instance lock, pair each execute with exactly
	 * one notifyLoadEnd.
	 */
	private static class ClearParentLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
			implements Available
	{

		private String msg;
		private String userId;

		public ClearParentLoader(UserFightParentActivity supportActivity, String msg, String userId)
		{
			setFlagShow(7);
			mActivityRef = new WeakReference<UserFightParentActivity>(supportActivity);
			this.msg = msg;
			this.userId = userId;
		}

		private UserFightParentActivity getAddVipActivity()
		{
			return mActivityRef == null ? null : mActivityRef.get();
		}

		public void execute()
		{
			synchronized(this)
			{
				// A second execute while a run is still open throws; once a run has succeeded,
				// execute does nothing.
				if(mIsLoading)
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				if(mIsLoadSuccess)
					return;
				mIsLoading = true;
			}
			load();
		}

		private void notifyLoadEnd(boolean success)
		{
			Dialog dialog;
			synchronized(this)
			{
				if(!mIsLoading)
					throw new IllegalStateException("已经加载结束或者尚未开始");
				// Fields are cleared under the lock and the dialog is dismissed outside it;
				// afterwards isAvailable returns false because mDialog is null. A second call for
				// the same run throws.
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if(dialog.isShowing())
				dialog.dismiss();
		}

		private void load()
		{
			// The request starts from the dialog's onCreate, so it is sent only once the dialog
			// exists and its text and retry views are captured.
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea)
			{
				@Override
				protected void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView)findViewByID(R.id.text);
					dialogText.setText("提示");
					TextView tv_title = (TextView)findViewByID(R.id.title);
					tv_title.setText("踢除拼租伙伴");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					// The views are held weakly; every callback that uses them checks for null
					// first.
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// cancel() still fires the cancel listener even though back presses
							// and outside touches are disabled, which ends the run as failed.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Retry resends the same request; the button is visible only after a
							// network error.
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			// Only the cancel button or a finished request can close this dialog.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi()
		{
			// Retry is hidden while the request runs. A missing activity or a logged-out user
			// returns without sending, leaving the dialog open with its cancel button.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserFightParentActivity activity = getAddVipActivity();
			if(null == activity)
			{
				return;
			}
			MainData data = (MainData)MainData.getInstance();
			User user = data.getUserData().getLoginUser(true);
			// The logged-in user's id is sent as the acting user and the row's userId as the one
			// to remove, together with periodId and the joined reason.
			if(user != null && !EmptyUtil.isEmpty(user.userId))
			{
				FightParentClearApi api = new FightParentClearApi(this);
				api.setUserId(user.userId);
				api.setQtUserId(userId);
				api.setUnionRentId(""+activity.periodId);
				api.setReason(msg);
				api.execute(this);
			}else{
				ToastUtil.showShort("登录无效，请重新登录");
			}
		}

		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private WeakReference<UserFightParentActivity> mActivityRef;

		@Override
		public boolean isAvailable()
		{
			SupportActivity activity = mActivityRef.get();
			// False once the activity is gone or unavailable, or after notifyLoadEnd has cleared
			// the dialog.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from)
		{
			// A network error keeps the run open: the dialog stays up with the retry text and
			// button, and mIsLoading remains true until retry or cancel.
			if(ExceptionUtil.isNetworkException(exception))
			{
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if(textView == null || btnRetry == null)
				{
					Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
					return;
				}
				textView.setText("网络错误\n解决问题后点击重试");
				btnRetry.setVisibility(View.VISIBLE);
			}
			else
			{
				UserFightParentActivity activity = getAddVipActivity();
				if(null == activity)
				{
					return;
				}
				if(result != null && result.isOk())
				{
					ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
					if(entity != null && entity.result != null && entity.result.result)
					{
						Toast.makeText(activity,"踢除成功！",Toast.LENGTH_SHORT).show();
						//重新加载数据
						activity.refresh();
					}
					else
					{
						Toast.makeText(activity,"踢除失败！",Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(activity,"踢除失败！",Toast.LENGTH_SHORT).show();
				}
				// The flag records only whether an exception occurred; the toast above is what
				// reflects the server's answer.
				notifyLoadEnd(exception == null);
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from)
		{
			TextView textView = mDialogText.get();
			if(textView != null)
			{
				textView.setText("正在提交数据...");
			}
			else
			{
				Logx.e("AddVipLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from)
		{
			TextView textView = mDialogText.get();
			if(textView != null)
			{
				int p = progressInfo.getProgressPercentInt();
				// Only a positive percentage replaces the text, e.g. 42 shows the loading text
				// followed by 42%; 0 keeps the plain loading text.
				if(p > 0)
				{
					textView.setText("正在提交数据..." + p + "%");
				}
			}
			else
			{
				Logx.e("AddVipLoader onShowProgress textView is null");
			}
		}
	}

	private void updateViewHolder(final ViewHolder holder, final FightUserParent item)
	{

		// The default head is set first, so a recycled row never keeps the previous item's picture
		// while the new one loads.
		holder.user_head_iv.setImageResource(R.drawable.user_logo);
		// Both corner radii are half of 76dp in pixels; width and height are passed to the loader
		// as -1.
		int rx = DimenUtil.dp2px(76) / 2;
		int ry = rx;
		ImageLoader.display(item.headUrl,holder.user_head_iv,-1,-1,rx,ry,null,new HeadViewDisplayer(this),null);

		// Listeners are reset on every bind so they capture the current item, not the one a
		// recycled row showed before.
		holder.fight_parent_tichu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(""+item.userId);
			}
		});
		holder.top_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PersonHomePageActivity.open(UserFightParentActivity.this,""+item.userId,periodId,true);
			}
		});
		// Any sex value other than "1", including null, shows the other icon.
		if("1".equals(item.sex))//帅哥
		{
			holder.iv_sex.setImageResource(R.drawable.ic_user_boy);
		}else
		{
			holder.iv_sex.setImageResource(R.drawable.ic_user_girl);
		}
		holder.name.setText(item.userName);
		// createTime must be a numeric millisecond timestamp, because Long.parseLong throws on
		// null or non-digit text; dots in the formatted date become dashes.
		holder.fight_date.setText(DateUtil.getYyyyMmDdHm(new Date(Long.parseLong(item.createTime))).replace(".", "-"));
		holder.fight_price.setText(item.rentMoney+"元/月");
		holder.fight_peNumber.setText(item.peoples);
		holder.fight_desc.setText(item.remark);

		// mType is fixed for the activity's life, so every row hides this part alike and recycled
		// rows need no branch to make it visible again.
		if(mType != 0 )
		{
			holder.bottom_view_1.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the loaded head only if the activity is still reachable and a bitmap arrived; otherwise
	 * the placeholder stays.
	 */
	private static class HeadViewDisplayer extends Displayer<ImageView>{
		private WeakReference<UserFightParentActivity> mActivityRef;

		public HeadViewDisplayer(UserFightParentActivity activity)
		{
			mActivityRef = new WeakReference<UserFightParentActivity>(activity);
			setFlagShow(4);
		}

		private UserFightParentActivity getUserInfoActivity()
		{
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
			UserFightParentActivity activity  =getUserInfoActivity();
			if(null == activity)
			{
				return;
			}
			if(bitmap != null){
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static class ViewHolder
	{
		public ImageView user_head_iv;
		public ImageView iv_sex;
		public TextView name;
		public TextView fight_sel_false;
		//已选中
		public TextView fight_sel_true;
		public TextView fight_parent_tichu;
		public TextView fight_date;
		public TextView fight_price;
		public View bottom_view_1;
		public TextView fight_peNumber;
		public TextView fight_desc;
		public View top_view;

		/**
		 * Looks up every row view once. The two selection labels are hidden and the kick label
		 * shown here, at inflation, so binding never touches them.
		 */
		public static ViewHolder getViewHolder(View view)
		{
			ViewHolder holder = new ViewHolder();
			holder.user_head_iv = (ImageView) findViewByID(view, R.id.iv_pic);
			holder.iv_sex = (ImageView) findViewByID(view, R.id.iv_sex);
			holder.fight_sel_false = (TextView) findViewByID(view, R.id.fight_sel_false);
			holder.fight_sel_true = (TextView) findViewByID(view, R.id.fight_sel_true);
			holder.fight_parent_tichu = (TextView) findViewByID(view, R.id.fight_parent_tichu);
			holder.fight_sel_false.setVisibility(View.GONE);
			holder.fight_sel_true.setVisibility(View.GONE);
			holder.fight_parent_tichu.setVisibility(View.VISIBLE);

			holder.bottom_view_1 = findViewByID(view, R.id.bottom_view_1);

			holder.name = (TextView) findViewByID(view, R.id.name);
			holder.fight_date = (TextView) findViewByID(view, R.id.fight_date);
			holder.fight_price = (TextView) findViewByID(view, R.id.fight_price);
			holder.fight_peNumber = (TextView) findViewByID(view, R.id.fight_peNumber);
			holder.fight_desc = (TextView) findViewByID(view, R.id.fight_desc);
			holder.top_view = findViewByID(view, R.id.top_view);

			return holder;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads page 1 whenever the screen returns, so changes made on screens opened from here
		// are shown.
		refresh();
	}

	private void refresh()
	{
		mCurrentPage = 1;
		loadOneGetRecords(mCurrentPage, PAGE_SIZE);
	}

	private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{
			refresh();
		}

		@Override
		public void onDrag(float diff, float max)
		{

		}

		@Override
		public void onDragCancelled()
		{
		}
	}

	private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener
	{
		@Override
		public void onLoadMore()
		{
			// The page advances before the request, e.g. from 2 to 3, and is not stepped back if
			// that page fails.
			mCurrentPage++ ;
			loadOneGetRecords(mCurrentPage, PAGE_SIZE);
		}
	}
}
