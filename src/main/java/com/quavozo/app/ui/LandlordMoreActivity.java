/*
 * Runs the landlord "more" screen: version text with an upgrade dialog, message settings, a
 * customer service call, feedback and logout. onCreateSupport binds each row's click, and each
 * dialog is a FreeDialog subclass that binds its buttons in onCreate. The logout row shows only
 * while a user is logged in; this is checked on every resume and right after logging out.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.UserData;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.FreeDialog;

/**
 * 房东--更多
 * 
 * 
 */
public class LandlordMoreActivity extends SupportActivity {
	private MainData mData = MainData.getInstance();

	private SupportBar mSupportBar;
	private View mLoginOutView;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.landlord_more_activity);

		// 顶部的backbutton
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("更多");
		
		View appUpgrade = findViewByID(R.id.checkAppUpgrade);
		TextView appVersionText = findViewByID(appUpgrade, R.id.appVersionText);
		// The version text is read once at creation from the shared MainData.
		appVersionText.setText("当前版本V" + mData.getVersionName());
		appUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppUpgrade();
			}
		});
		//消息设置
		findViewByID(R.id.messageSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				directToMessageSettings();
			}
		});
		//联系客服
		findViewByID(R.id.servicePhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the dialog title, message and number to callPhone; nothing is dialed
				// until the user confirms.
				callPhone("联系客服", "确定要联系客服吗？", "4000000000");
			}
		});
		//意见反馈
		findViewByID(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				directToFeedback();
			}
		});
		//退出登录
		mLoginOutView = findViewById(R.id.loginOut);
		mLoginOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOut();
			}
		});
	}

	/**
	 * Asks for confirmation. OK dismisses the dialog, logs the user out, hides the logout row
	 * through resetUserInfo and finishes this screen. Cancel or a touch outside only closes the
	 * dialog.
	 */
	private void loginOut(){
		FreeDialog dialog = new FreeDialog(LandlordMoreActivity.this , R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						mData.getUserData().logout();
						LandlordMoreActivity.this.resetUserInfo();
						LandlordMoreActivity.this.finish();
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void directToFeedback() {
		// Feedback opens only when getLoginUser(true) returns a user; with null the tap does
		// nothing here.
		User user = mData.getUserData().getLoginUser(true);
		if (null != user) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		}
	}
	
	private void directToMessageSettings() {
		Intent intent = new Intent(this, UserMessageSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the upgrade dialog layout; its OK button only dismisses it.
	 */
	private void checkAppUpgrade() {
		FreeDialog dialog = new FreeDialog(this, R.layout.more_activity_upgrade_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.show();
	}

	/**
	 * title and content are read inside the dialog's onCreate, so they are set when the dialog is
	 * shown. OK opens the dialer with a tel: URI built from phone. ACTION_DIAL fills in the number
	 * but leaves placing the call to the user.
	 */
	private void callPhone(String title, String content, final String phone) {
		FreeDialog dialog = new FreeDialog(this, R.layout.main_activity_phone_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView titleText = findViewByID(R.id.title);
				titleText.setText(title);
				TextView contentText = findViewByID(R.id.content);
				contentText.setText(content);
				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so the logout row follows a login or logout made on another
		// screen.
		resetUserInfo();
	}

	private void resetUserInfo() {
		UserData loginUserData = mData.getUserData();
		if (loginUserData.isUserLogin()) {
			//退出登录
			mLoginOutView.setVisibility(View.VISIBLE);
		} else {
			mLoginOutView.setVisibility(View.GONE);
		}
	}
}
