/*
 * Runs a QR scan for a logged-in user and resolves the scanned code to a house. onCreateSupport
 * launches CodeScannerActivity for a result, and a successful scan's "houseid" query parameter
 * goes to HouseDetailLoader. The loader shows a progress dialog, calls HouseDetailApi and reports
 * the House, or null, back through onHouseDetailLoaded. A cancelled scan, a code without a house
 * id, a failed load or a cancelled dialog each end in finish(). mHouse holds the loaded house for
 * later checks and messages, and mPostFinishActivity defers finishing to the next onResume.
 */
package com.quavozo.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseDetailApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleDialog;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

public class PreCodeScannerActivity extends SupportActivity {
	private static final int REQUEST_CODE_QRCODE = 1;

	private MainData mData = (MainData) MainData.getInstance();
	private House mHouse;
	private boolean mPostFinishActivity;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// Login is a precondition: without it the activity throws IllegalAccessError instead of
		// opening the scanner.
		if (!mData.getUserData().isUserLogin()) {
			throw new IllegalAccessError("需要登陆");
		}

		Intent intent = new Intent(this, CodeScannerActivity.class);
		startActivityForResult(intent, REQUEST_CODE_QRCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan, or a result for any other request code, closes this screen, which has
		// no content of its own.
		if (requestCode == REQUEST_CODE_QRCODE && resultCode == RESULT_OK) {
			String qrcode = data.getStringExtra(Intent.EXTRA_TEXT);
			onFindQrcode(qrcode);
		} else {
			finish();
		}
	}

	private void onFindQrcode(String qrcode) {
		Logx.d("PreCodeScannerActivity onFindQrcode qrcode->" + qrcode);
		try {
			Uri uri = Uri.parse(qrcode);
			String houseId = uri.getQueryParameter("houseid");
			if (!EmptyUtil.isEmpty(houseId)) {
				startLoadHouseDetail(houseId);
				return;
			}
		} catch (Exception e) {
		}
		notifyNothingFound();
	}

	private void startLoadHouseDetail(String houseId) {
		Logx.d("PreCodeScannerActivity startLoadHouseDetail houseId->" + houseId);

		if (!mData.getUserData().isUserLogin()) {
			throw new IllegalAccessError("startChat 需要登陆");
		}

		new HouseDetailLoader(this, houseId).execute();
	}

	/**
	 * A null house is how the loader reports a failed or empty response.
	 */
	private void onHouseDetailLoaded(House house) {
		if (house == null) {
			Toast.makeText(PreCodeScannerActivity.this, "数据载入失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mHouse = house;
			Logx.d("PreCodeScannerActivity onHouseDetailLoaded house id->" + house.houseId);

			ThreadPoolFactory.postNetworkRunnable(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Blacklist rejection is checked before the IM check; only when both pass is the activity
	 * marked to finish on its next resume.
	 */
	private void onCheckBlankList(String[] userIds) {
		boolean inBlacklist = isHouseInBlackList(userIds);
		if (inBlacklist) {
			notifyInBlackListError(true);
		} else if (!mHouse.isChatWithIM()) {
			notifyInIMInvalidError(true);
		} else {
			mPostFinishActivity = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPostFinishActivity)
			finish();
	}

	/**
	 * Returns false for every list, so the outcome of onCheckBlankList depends only on
	 * mHouse.isChatWithIM().
	 */
	private boolean isHouseInBlackList(String[] userIds) {
		return false;
	}

	/**
	 * Posts to the UI thread so it can be called from a background thread. It reads mHouse, so it
	 * must run only after onHouseDetailLoaded has stored a house.
	 */
	private void notifyInIMInvalidError(final boolean finishActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logx.d("IM拒绝 houseId:" + mHouse.houseId + ", login userId:" + mData.getUserData().getLoginUser(false).userId);

				Toast.makeText(getContext(), "聊天拒绝", Toast.LENGTH_SHORT).show();
				if (finishActivity)
					finish();
			}
		});
	}

	private void notifyInBlackListError(final boolean finishActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logx.d("黑名单拒绝 houseId:" + mHouse.houseId + ", login userId:" + mData.getUserData().getLoginUser(false).userId);

				Toast.makeText(getContext(), "黑名单拒绝", Toast.LENGTH_SHORT).show();
				if (finishActivity)
					finish();
			}
		});
	}

	private void notifyDataError(final boolean finishActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				if (finishActivity)
					finish();
			}
		});
	}

	/**
	 * Finishing is tied to dismissal rather than to the OK button, so closing the dialog in any
	 * way also closes the activity.
	 */
	private void notifyNothingFound() {
		SimpleDialog dialog = new SimpleDialog(this) {

			@Override
			protected void onCreate() {
				title.setText("提示");
				content.setText("扫一扫只能扫用户中心的二维码");
				btnCancel.setVisibility(View.GONE);
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				PreCodeScannerActivity.this.finish();
			}
		});
		dialog.show();
	}


	/**
	 * As a static nested class it keeps no implicit reference to the activity and reaches it only
	 * through mActivityRef. It is also passed as the Available instance to HouseDetailApi's
	 * constructor.
	 */
	private static class HouseDetailLoader extends ApiRequestSocketUiCallback.UiCallback<House> implements Available {
		private WeakReference<PreCodeScannerActivity> mActivityRef;
		private final String mHouseId;
		private boolean mExecute;
		private SimpleDialog mDialog;

		public HouseDetailLoader(PreCodeScannerActivity activity, String houseId) {
			setFlagShow(7);

			mActivityRef = new WeakReference<PreCodeScannerActivity>(activity);
			mHouseId = houseId;
		}

		private PreCodeScannerActivity getActivity() {
			return mActivityRef.get();
		}

		/**
		 * Each loader runs once; a second call throws IllegalAccessError.
		 */
		public void execute() {
			Logx.d("HouseDetailLoader execute @" + hashCode());
			if (mExecute) {
				throw new IllegalAccessError("HouseDetailLoader has executed");
			}

			mExecute = true;

			load();
		}

		/**
		 * Clears mDialog before dismissing. This makes isAvailable() false, and later callbacks
		 * then see a null dialog and return early. When finishActivity is set, it also closes the
		 * activity.
		 */
		private void notifyLoadEnd(boolean finishActivity) {
			SimpleDialog dialog = mDialog;
			mDialog = null;

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (finishActivity)
				mActivityRef.get().finish();
		}

		/**
		 * The request starts from the dialog's onCreate, so it begins only once show() builds the
		 * dialog. The OK button, hidden at first, later serves as the retry button that calls
		 * start() again. Cancel goes through cancel() to the cancel listener, which ends the load
		 * and finishes the activity.
		 */
		private void load() {
			mDialog = new SimpleDialog(getActivity()) {

				@Override
				protected void onCreate() {
					title.setText("提示");
					content.setText("正在加载数据");
					btnOk.setVisibility(View.GONE);
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancel();
						}
					});
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HouseDetailLoader.this.start();
						}
					});

					HouseDetailLoader.this.start();
				}
			};
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(true);
				}
			});
			mDialog.show();
		}

		private void start() {
			// Hides the retry button for each attempt; onShowEnd shows it again only after a
			// network error.
			mDialog.btnOk.setVisibility(View.GONE);
			HouseDetailApi api = new HouseDetailApi(this);
			api.setHouseId(mHouseId);
			api.execute(this);
		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = getActivity();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<House> apiResp, Exception ex, SocketApiResponse.SARespFrom from) {
			SimpleDialog dialog = mDialog;
			if (dialog != null) {
				dialog.content.setText("正在加载数据...");
			} else {
				Logx.e("HouseDetailLoader onShowLoading SimpleDialog is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<House> apiResp, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
			SimpleDialog dialog = mDialog;
			if (dialog != null) {
				int progress = progressInfo.getProgressPercentInt();
				dialog.content.setText("正在加载数据..." + progress + "%");
			} else {
				Logx.e("HouseDetailLoader onShowProgress SimpleDialog is null");
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<House> apiResp, Exception ex, SocketApiResponse.SARespFrom from) {
			SimpleDialog dialog = mDialog;
			if (dialog == null) {
				Logx.e("HouseDetailLoader onShowEnd SimpleDialog is null");
				return;
			}
			PreCodeScannerActivity activity = getActivity();
			if (activity == null) {
				Logx.e("HouseDetailLoader onShowEnd PreCodeScannerActivity is null");
				return;
			}
			if (ex instanceof AppUpgradeReceivedException) {
				return;
			}
			if (ExceptionUtil.isNetworkException(ex)) {
				dialog.content.setText("网络错误\n解决问题后点击重试");
				dialog.btnOkText.setText("重试");
				dialog.btnOk.setVisibility(View.VISIBLE);
				return;
			}

			if (ex != null) {
				ex.printStackTrace();
			}

			House house = null;
			// A house is taken only when the response exists, reports ok and carries an entity;
			// otherwise null is passed on and the activity shows its failure toast.
			boolean ok = apiResp != null && apiResp.isOk() && apiResp.getEntity() != null;
			if (ok)
				house = apiResp.getEntity().result;

			notifyLoadEnd(false);

			finishHouseDetailLoaded(house, activity);
		}

		private void finishHouseDetailLoaded(House house, PreCodeScannerActivity activity) {
			activity.onHouseDetailLoaded(house);
		}
	}
}
