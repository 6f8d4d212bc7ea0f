/*
 * Shows the "More" screen, which holds the app version, an upgrade dialog, message settings, a
 * customer-service call and feedback. Each dialog is an anonymous FreeDialog subclass that wires
 * its own buttons in onCreate. The logout row is shown only while a user is logged in.
 * resetUserInfo applies that rule on every resume and again right after logout.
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

public class TenantMoreActivity extends SupportActivity {
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.more_activity);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("更多");

		View appUpgrade = findViewByID(R.id.checkAppUpgrade);
		TextView appVersionText = (TextView) findViewByID(appUpgrade,
				R.id.appVersionText);
		// The version name comes from the shared MainData instance.
		appVersionText.setText("当前版本V" + mData.getVersionName());
		appUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkAppUpgrade();
			}
		});
		findViewByID(R.id.messageSettings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						directToMessageSettings();
					}
				});

		findViewByID(R.id.servicePhone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens a confirmation dialog first; the dialer starts only if OK is
						// pressed.
						callPhone("联系客服", "确定要联系客服吗？", "4000000000");
					}
				});

		findViewByID(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						directToFeedback();
					}
				});
		// Must be set here because onResume calls resetUserInfo, which uses this view, and
		// onCreate always runs before onResume.
		mLoginOutView = findViewById(R.id.loginOut);
		mLoginOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginOut();
			}
		});

	}

	/**
	 * 直达反馈
	 */
	private void directToFeedback() {
		User user = mData.getUserData().getLoginUser(true);
		// A null user means nothing opens.
		if (user != null) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 直达消息设置
	 **/
	private void directToMessageSettings() {
		Intent intent = new Intent(this,UserMessageSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查更新
	 */
	private void checkAppUpgrade() {
		// This dialog's only button, OK, closes it; no version lookup happens in this method.
		FreeDialog dialog = new FreeDialog(this,
				R.layout.more_activity_upgrade_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.btnOk).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
			}
		};
		dialog.show();
	}

	private void callPhone(final String title, final String content,
			final String phone) {
		FreeDialog dialog = new FreeDialog(this,
				R.layout.main_activity_phone_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView titleText = (TextView) findViewByID(R.id.title);
				titleText.setText(title);
				TextView contentText = (TextView) findViewByID(R.id.content);
				contentText.setText(content);
				findViewByID(R.id.btnCancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				findViewByID(R.id.btnOk).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								// ACTION_DIAL only opens the dialer with the number filled in. The
								// user still places the call, so no call permission is needed.
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phone));
								// 打开拨号界面
								TenantMoreActivity.this.startActivity(intent);
							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private View mLoginOutView;

	private void loginOut() {
		FreeDialog dialog = new FreeDialog(this,
				R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.btnCancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				findViewByID(R.id.btnOk).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								// Logs out, resets the unread count to "0" and hides the logout
								// row, then closes the screen.
								mData.getUserData().logout();
								mData.setUnreadMsgNum("0");
								resetUserInfo();
								TenantMoreActivity.this.finish();
							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private SupportBar mSupportBar;

	@Override
	protected void onResume() {
		super.onResume();
		resetUserInfo();
	}

	private void resetUserInfo() {
		UserData userData = mData.getUserData();
		// Checked on every resume, so logging in on another screen shows the row when this one
		// returns.
		if (userData.isUserLogin() == true) {
			mLoginOutView.setVisibility(View.VISIBLE);
		} else {
			mLoginOutView.setVisibility(View.GONE);
		}
	}

}
