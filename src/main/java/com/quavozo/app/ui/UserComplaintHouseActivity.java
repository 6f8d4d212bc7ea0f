/*
 * Collects a free-text complaint about a house and submits it together with the house and demand
 * ids that open() put into the intent. An empty text only shows a toast; otherwise the submit
 * button starts an OnlineLoader. The loader shows a progress dialog, sends the request, and offers
 * retry on network errors. On status 0 it sets COMPLAINT_SUCCESS as the result for the caller and
 * finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserComplaintHouseApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class UserComplaintHouseActivity extends SupportActivity {
	
	private MainData mData = (MainData) MainData.getInstance();
	private SupportBar mSupportBar;
	/**
	 * Text captured at the last submit click; the loader reads this field rather than the
	 * EditText, so a retry resends that captured text.
	 */
	private String mDetailEditStr ;
	private EditText mDetailEdit ;
	private View mSumbit ;
	private String mDemandId ;
	private String mHouseId ;
	/**
	 * Result code returned to the caller of open() when the complaint is accepted.
	 */
	public static int COMPLAINT_SUCCESS = 998 ;

	/**
	 * The extra keys must match those read in onCreateSupport. The caller's requestCode comes back
	 * with the result in onActivityResult.
	 */
	public static void open(Activity activity,String houseId , String demandId ,int requestCode){
		Intent intent = new Intent(activity, UserComplaintHouseActivity.class);
		intent.putExtra("house_id", houseId);
		intent.putExtra("extra_buy_service_flag_demend", demandId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		Intent intent = getIntent();
		mHouseId = intent.getStringExtra("house_id") ;
		mDemandId = intent.getStringExtra("extra_buy_service_flag_demend") ;
		setContentView(R.layout.activity_user_complaint_house);
		mDetailEdit = (EditText) findViewByID(R.id.detailEdit) ;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("租客投诉");
		mSumbit = findViewById(R.id.sumbit);
		mSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDetailEditStr = mDetailEdit.getText().toString() ; 
				if(EmptyUtil.isEmpty(mDetailEditStr)){
					ToastUtil.showShort(getString(R.string.no_content)) ;
				}else{
					new OnlineLoader(UserComplaintHouseActivity.this).execute() ;
				}
			}
		}) ;
	}
	
	/**
	 * Follows the same lifecycle as a single-shot loader. execute starts it once, the dialog's
	 * onCreate sends the request, a network error offers retry, and notifyLoadEnd ends it exactly
	 * once.
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private WeakReference<UserComplaintHouseActivity> mActivityRef;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		/**
		 * Fixed type value sent with every complaint from this screen.
		 */
		private final static String mRtype = "5" ;
		
		public OnlineLoader(UserComplaintHouseActivity supportActivity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<UserComplaintHouseActivity>(supportActivity);
		}

		private UserComplaintHouseActivity getUserComplaintHouseActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * A call while loading throws, and a call after a successful load is ignored. Each submit
		 * click creates a new loader, though, so these guards apply only per instance.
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
		 * Throws if nothing is loading. It clears the dialog and its view references under the
		 * lock, then dismisses the dialog.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog ;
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
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void load() {
			// The dialog is built on the weakly held activity; the request starts only when the
			// dialog's onCreate runs.
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView dialogText = (TextView) findViewByID(R.id.text);
					TextView title = (TextView) findViewByID(R.id.text);
					title.setText("订单信息加载") ;
					dialogText.setText("    ");

					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancel();
						}
					});

					dialogBtnRetry.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});

					startAssestApi();
				}
			};
			// Only the cancel button can close the dialog; its cancel() fires the listener that
			// ends the load as failed.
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
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserComplaintHouseActivity activity = getUserComplaintHouseActivity();
			if(activity != null) {
				UserComplaintHouseApi api = new UserComplaintHouseApi(this);
				// Falls back to the user name when the real name is empty.
				String name = activity.mData.getUserData().getLoginUser(false).realName;
				if(EmptyUtil.isEmpty(name)) name = activity.mData.getUserData().getLoginUser(false).userName;
				api.setName(name);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.setDesc(activity.mDetailEditStr);
				api.setRtype(mRtype);
				api.setDemandId(activity.mDemandId);
				api.setHouseId(activity.mHouseId);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			UserComplaintHouseActivity activity = mActivityRef.get();
			// False once the activity is gone or unavailable, or once notifyLoadEnd has cleared
			// mDialog.
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error leaves the dialog open with the retry button visible and the load
			// still running.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				UserComplaintHouseActivity activity = getUserComplaintHouseActivity();
				if(activity != null) {
					if (result != null) {
						if (result.getStatusCode() == 0) {
							Toast.makeText(activity, "您的投诉安居宝已受理,请等待客服审核！",Toast.LENGTH_SHORT).show();
							activity.setResult(COMPLAINT_SUCCESS) ;
							activity.finish();
						} else if(result.getStatusCode() == 3045){
							Toast.makeText(activity, "您已投诉此房源！！！",Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(activity, "操作失败！",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "操作失败！",Toast.LENGTH_SHORT).show();
					}
					// Success here means only that no exception occurred, whatever status code
					// came back.
					notifyLoadEnd(exception == null);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result,
				ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				// Progress of 0 leaves the plain loading text in place.
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}
	}

}
