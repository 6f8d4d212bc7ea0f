/*
 * Lets the logged-in user choose one of two sex codes, "1" or "2", with a radio group and send the
 * choice to the server. onCreateSupport creates the UserChangeSexInfo holder and then the
 * UserChangeSexInfoView. The view seeds the holder from the cached login user, and each radio
 * change re-enables or disables the save text. Save asks for confirmation and then starts an
 * OnLoader, which shows a progress dialog and sends the request. On status 0 it writes the new
 * code back into the cached user and closes the activity.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ModifyNickNameApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class UserChangeSexActivity extends SupportActivity {
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Holds the sex code currently selected on screen; the loader reads it when it builds the
	 * request.
	 */
	private UserChangeSexInfo mChangeNickNameInfo  ;
	private UserChangeSexInfoView mChangeNickNameInfoView ;
	private SupportBar mSupportBar;
	/**
	 * Assigned inside the UserChangeSexInfoView constructor, not in onCreateSupport.
	 */
	private TextView mSaveTextView ;
	
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.user_change_sex);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("更改性别");
		// The holder must exist before the view is built, because the view constructor writes
		// mUserSex into it; setTextUnEnabled also needs mSaveTextView, which that constructor
		// assigns.
		mChangeNickNameInfo = new UserChangeSexInfo();
		mChangeNickNameInfoView  = new UserChangeSexInfoView(this) ;
		mChangeNickNameInfoView.setTextUnEnabled() ;
	}
	
	private class UserChangeSexInfoView {
		private RadioGroup mSexRadioGroup ;
		private RadioButton mRadioBtn1 ;
		private RadioButton mRadioBtn2 ;
		
		public UserChangeSexInfoView(SupportActivity acticity){
			mSexRadioGroup = (RadioGroup) findViewByID(R.id.sexRadioGroup) ;
			mRadioBtn1 = (RadioButton) findViewByID(R.id.radioBtn1) ;
			mRadioBtn2 = (RadioButton) findViewByID(R.id.radioBtn2) ;
			mSaveTextView  = (TextView) findViewByID(R.id.saveText) ;
			
			User user = mData.getUserData().getLoginUser(false);
			// A code of "1" checks the first button and "2" checks the second; a null or any other
			// value leaves both unchecked.
			mChangeNickNameInfo.mUserSex = user.sex ; 
			if("1".equals(mChangeNickNameInfo.mUserSex)){
				mRadioBtn1.setChecked(true) ;
				mRadioBtn2.setChecked(false) ;
			}else if("2".equals(mChangeNickNameInfo.mUserSex)){
				mRadioBtn1.setChecked(false) ;
				mRadioBtn2.setChecked(true) ;
			}else{
				mRadioBtn1.setChecked(false) ;
				mRadioBtn2.setChecked(false) ;
			}
			
			mSexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// An id other than the two buttons leaves mUserSex unchanged. The comparison
					// still runs afterwards.
					switch (checkedId) {
					case R.id.radioBtn1:
						mChangeNickNameInfo.mUserSex = "1" ;
						break;
					case R.id.radioBtn2:
						mChangeNickNameInfo.mUserSex = "2" ;
						break;
					}
					// For example, if the stored code is "1" and the user picks radioBtn2,
					// mUserSex becomes "2", which differs, so save is enabled; picking radioBtn1
					// again makes them equal and disables it.
					mChangeNickNameInfo.finish() ;
				}
			});
			
			mSaveTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mChangeNickNameInfo.changeUserSex() ;
				}
			});
		}
		
		private void setTextEnabled(){
			mSaveTextView.setTextColor(getResources().getColor(R.color.caldroid_white));
			mSaveTextView.setEnabled(true) ;
			mSaveTextView.setClickable(true) ;
			mSaveTextView.setDuplicateParentStateEnabled(true) ;
		}
		
		 private void setTextUnEnabled(){
			 // Semi-transparent green (alpha 155 of 255) together with disabled clicks marks the
			 // save text as inactive.
			 mSaveTextView.setTextColor(Color.argb(155, 0, 255, 0));
			 mSaveTextView.setEnabled(false) ;
			 mSaveTextView.setClickable(false) ;
			 mSaveTextView.setDuplicateParentStateEnabled(false) ;
		}
	}
	
	private class UserChangeSexInfo {
		private String mUserSex;
		
		/**
		 * Compares the selection against the cached login user's code rather than the value
		 * captured at start, so the result matches whatever the cache currently holds.
		 */
		private void finish() {
			if(mChangeNickNameInfo.mUserSex.equals
					(mData.getUserData().getLoginUser(false).sex)){
				mChangeNickNameInfoView.setTextUnEnabled() ;
			}else{
				mChangeNickNameInfoView.setTextEnabled() ;
			}
		}
		
		public void changeUserSex() {
			SimpleDialog dialog = new SimpleDialog(getContext()) {
				@Override
				protected void onCreate() {
					title.setText("更改性别");
					content.setText("确定要修改性别吗?");
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each confirmation creates a new loader, so the success flag of an
							// earlier loader never blocks a later attempt.
							new OnLoader(UserChangeSexActivity.this).execute();
							dismiss();
						}
					});

				}
			};
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Static and holds the activity only through a WeakReference, so a closed activity can be
	 * collected while a request is pending; the activity's fields are read through
	 * getUserChangerSexActivity.
	 */
	private static class OnLoader extends
			ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements
			Available {

		private FreeDialog mDialog;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private WeakReference<UserChangeSexActivity> mActivityRef;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;

		public OnLoader(UserChangeSexActivity supportActivity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<UserChangeSexActivity>(
					supportActivity);
		}

		private UserChangeSexActivity getUserChangerSexActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * A second call while a load is still running throws. A call after a successful load
		 * returns without doing anything; otherwise the method marks loading and shows the dialog.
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
		 * Must be called exactly once per started load, because a call when not loading throws. It
		 * clears the dialog and its view references under the lock and dismisses the dialog
		 * outside it.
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
			
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView title = (TextView) findViewByID(R.id.title);
					title.setText("修改性别");

					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");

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

					// The request starts from the dialog's onCreate, so it is sent only once the
					// dialog is being shown and its text and retry views exist.
					startAssestApi();
				}
			};
			// Back and outside touches cannot close the dialog. Only the cancel button's cancel()
			// reaches the cancel listener, which ends the load as failed.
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
			// Retry stays hidden while a request is in flight; onShowEnd shows it again after a
			// network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserChangeSexActivity activity = getUserChangerSexActivity();
			if(activity != null) {
				ModifyNickNameApi api = new ModifyNickNameApi(activity);
				api.setSex(activity.mChangeNickNameInfo.mUserSex) ;
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			UserChangeSexActivity activity = mActivityRef.get();
			return activity != null && activity.isAvailable()
					&& mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result,
				Exception exception, SocketApiResponse.SARespFrom from) {
			// A network error keeps the dialog open and the load still marked running, offering
			// retry instead of ending.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				UserChangeSexActivity activity = getUserChangerSexActivity();
				if(activity != null) {
					if (result != null&& result.getStatusCode() == 0) {
						// Updates the cached user in place and notifies listeners so that other
						// screens see the new code before this activity closes.
						activity.mData.getUserData().getLoginUser(false).sex = activity.mChangeNickNameInfo.mUserSex ;
						activity.mData.getUserData().notifySettingsChanged() ;
						activity.finish();
					} else {
						Toast.makeText(activity, "操作失败,请检查您的信息！", Toast.LENGTH_SHORT).show();
					}
					// The recorded outcome depends only on whether an exception occurred, so a
					// non-zero status after a toast still counts as success.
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
				// A progress of 0 keeps the plain loading text; for example, 40 shows the text
				// followed by "40%".
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			}
		}
	}

}
