/*
 * Shows a per-house action menu for one House in a landlord's list and runs the server calls some
 * menu items start. showDialog builds a HouseListDialog whose initView sets labels from the
 * house's status fields and wires one click handler per item. Taking a house offline or online
 * goes through a confirm SimpleTextDialog and then an OnlineLoader; refresh starts an OnlineLoader
 * directly with tag "1" and the refresh flag. Each loader opens its own progress dialog, starts
 * the request once that dialog is created, offers retry on network errors, and on success changes
 * the shared House and calls UpdateAdapter.forceUpdate so the list redraws.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponse.Entity;
import com.quavozo.app.api.impl.CloseEntrustApi;
import com.quavozo.app.api.impl.HouseOnlineOfflineApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.ui.HouseModelIntroductionActivity;
import com.quavozo.app.ui.HouseModelListActivity;
import com.quavozo.app.ui.HousingSecretaryActivity;
import com.quavozo.app.ui.PublishHouseDealRewardActivity;
import com.quavozo.app.ui.PublishRentHouseEditActivity;
import com.quavozo.app.ui.ServiceExclusiveActivity;
import com.quavozo.app.ui.ServiceForHouseModelActivity;
import com.quavozo.app.ui.ServiceForSecretaryActivity;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class MainHouseListUtil {

	private Context mContext;
	private House item;
	private SupportActivity mActivity;
	/**
	 * Read once when the object is built; both fields below come from the same singleton.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	/**
	 * Set by showDialog; the confirm callbacks and loaders dereference it, so showDialog must run
	 * before any action is taken.
	 */
	private HouseListDialog dialog;
	private UpdateAdapter mContent;
	/**
	 * Captured at construction, so every loader started from this object sends this user's userId
	 * even if the login changes later.
	 */
	private User mUser = mData.getUserData().getLoginUser(false);
	private SimpleTextDialog mExclusiveDialog;
	private SimpleTextDialog mUnlineDialog;
	private SimpleTextDialog mOnlineDialog;

	public MainHouseListUtil(SupportActivity acitivty, Context mContext, House item, UpdateAdapter content) {
		this.mContext = mContext;
		this.mActivity = acitivty;
		this.item = item;
		this.mContent = content;

	}

	/**
	 * Each call builds a fresh HouseListDialog and replaces the reference the loaders will
	 * receive.
	 */
	public void showDialog() {
		dialog = new HouseListDialog(mContent);
		dialog.show();
	}

	/**
	 * Returns false in every case.
	 */
	public boolean isUnderFrame() {
		return false;
	}

	/**
	 * On confirm both dialogs are dismissed first, then UserCancelExclusive gets the menu dialog
	 * so its success path can reach mContent through it.
	 */
	private void cancelExclusiveService() {
		mExclusiveDialog = new SimpleTextDialog(mActivity, "提示", "是否取消独家委托？", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mExclusiveDialog.dismiss();
				new UserCancelExclusive(mActivity, item, mUser, dialog).execute();
			}
		});
		mExclusiveDialog.show();

	}

	/**
	 * Tag "0" with isRefresh false makes OnlineLoader write state "0" on success.
	 */
	private void houseUnline() {

		mUnlineDialog = new SimpleTextDialog(mActivity, "提示", "确定要下架此房源吗？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mUnlineDialog.dismiss();
				new OnlineLoader(mActivity, item, "0", false, mUser, dialog).execute();// 0
																						// 下架
			}
		});
		mUnlineDialog.show();

	}

	/**
	 * Tag "1" with isRefresh false makes OnlineLoader write state "1" and authStatus "0" on
	 * success.
	 */
	private void houseOnline() {
		mOnlineDialog = new SimpleTextDialog(mActivity, "提示", "确定要上架此房源吗？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mOnlineDialog.dismiss();
				// 上架
				new OnlineLoader(mActivity, item, "1", false, mUser, dialog).execute();
			}
		});
		mOnlineDialog.show();

	}

	/**
	 * Callback the loaders use to make the owning list redraw after they change the House.
	 */
	public interface UpdateAdapter {
		void forceUpdate();
	}

	/**
	 * Inner, not static: reads item, mContext, mActivity and mData from the enclosing object.
	 */
	public class HouseListDialog {
		private TextView mAd;
		private TextView mIm;
		private TextView mHouseModel;
		private TextView mHouseSuccess;
		private TextView mExclusive;
		private TextView mSecretary;
		private TextView mUnderFrame;
		private TextView mLook;
		private TextView mRefresh;
		private TextView mEdit;
		private FreeDialog mDialog;
		private TextView mType;

		/**
		 * Loaders reach the list through dialog.mContent; when built by showDialog this is the
		 * same object as the outer mContent.
		 */
		private UpdateAdapter mContent;

		public HouseListDialog(UpdateAdapter mContent) {
			this.mContent = mContent;
		}

		/**
		 * Touching outside closes the menu; initView runs after show so its lookups run against
		 * the shown dialog.
		 */
		public void show() {
			mDialog = new FreeDialog(mContext, R.layout.dialog_houst_list_util);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
			initView();

		}

		/**
		 * The null check covers dismiss being called before show ever ran.
		 */
		public void dismiss() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		public void initView() {
			mAd = (TextView) mDialog.findViewByID(R.id.house_list_ad);
			mIm = (TextView) mDialog.findViewByID(R.id.house_list_im);
			mHouseModel = (TextView) mDialog.findViewByID(R.id.house_list_realmode);
			mHouseSuccess = (TextView) mDialog.findViewByID(R.id.house_list_success);
			mExclusive = (TextView) mDialog.findViewByID(R.id.house_list_exclusive);
			mSecretary = (TextView) mDialog.findViewByID(R.id.house_list_secretary);
			mEdit = (TextView) mDialog.findViewByID(R.id.house_list_edit);
			mLook = (TextView) mDialog.findViewByID(R.id.house_list_look);
			mRefresh = (TextView) mDialog.findViewByID(R.id.house_list_refresh);
			mUnderFrame = (TextView) mDialog.findViewByID(R.id.house_list_under_frame);
			mType = (TextView) mDialog.findViewByID(R.id.type);

			// authStatus picks the status label: "0" and "4" give pending, "2" not passed, "3"
			// locked, "1" defers to state; any other value leaves the layout's own text.
			if ("0".equals(item.authStatus)) { // 未审核房源（未审核）
				mType.setText("待处理");
			} else if ("2".equals(item.authStatus)) { // 未审核房源（不通过）
				mType.setText("未通过");
			} else if ("3".equals(item.authStatus)) {
				mType.setText("已锁定");
			} else if ("4".equals(item.authStatus)) {
				mType.setText("待处理");
			} else if ("1".equals(item.authStatus)) { // 已审核通过的房源
				// Only state "0" counts as offline; any other value, null included, shows the
				// online label and an offline button. Example: authStatus "1", state "0" gives
				// label "已下架" and button "上架".
				if ("0".equals(item.state)) // 未上架
				{
					mType.setText("已下架");
					mUnderFrame.setText("上架");
				} else {
					mType.setText("已上架");
					mUnderFrame.setText("下架");
					if (item.isGoodHouse()) {
						mType.setText("已上架");
					}

				}

			}

			if (item.isChatWithIM()) {

				mIm.setText("微聊\n");
			} else {
				mIm.setText("微聊\n");
			}
			if (item.isAssistantHouseStatus()) {

				mSecretary.setText("房东小帮手\n已开启");
				// The Html version replaces the plain text set just before, so the user sees a
				// grey name line over an orange status line; the same pattern repeats for the
				// items below.
				mSecretary.setText(Html.fromHtml("<font color='#999999'>房东小帮手</font><br/><font color='#FF9900'>已开启</font>"));
			} else {

				mSecretary.setText("房东小帮手\n未开启");
				mSecretary.setText(Html.fromHtml("<font color='#999999'>房东小帮手</font><br/><font color='#FF9900'>未开启</font>"));
			}
			if (item.isModelHouse()) {
				mHouseModel.setText("房模代言\n已开启");
				mHouseModel.setText(Html.fromHtml("<font color='#999999'>房模代言</font><br/><font color='#FF9900'>已开启</font>"));
			} else {
				mHouseModel.setText("房模代言\n未开启");
				mHouseModel.setText(Html.fromHtml("<font color='#999999'>房模代言</font><br/><font color='#FF9900'>未开启</font>"));
			}
			// Unless bidHouseStatus is "5" the status line stays empty; with "5" it says applied
			// or not applied from isPublicHouseBonus.
			if (!"5".equals(item.bidHouseStatus)) {// 未成交的
				mHouseSuccess.setText(Html.fromHtml("<font color='#999999'>发房成交奖</font><br/><font color='#FF9900'></font>"));
			} else {
				if (item.isPublicHouseBonus()) {
					mHouseSuccess.setText(Html.fromHtml("<font color='#999999'>发房成交奖</font><br/><font color='#FF9900'>已申请</font>"));
				} else {
					mHouseSuccess.setText(Html.fromHtml("<font color='#999999'>发房成交奖</font><br/><font color='#FF9900'>未申请</font>"));
				}
			}

			if (item.isEntrustStatus()) {
				mExclusive.setText("独家委托\n已开启");
				mExclusive.setText(Html.fromHtml("<font color='#999999'>独家委托</font><br/><font color='#FF9900'>已开启</font>"));
			} else {
				mExclusive.setText("独家委托\n未开启");
				mExclusive.setText(Html.fromHtml("<font color='#999999'>独家委托</font><br/><font color='#FF9900'>未开启</font>"));
			}
			// Both items are hidden, so the house-model listener below only fires if that view is
			// made visible again.
			mAd.setVisibility(View.GONE);
			mHouseModel.setVisibility(View.GONE);

			mHouseModel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The same gate guards the exclusive and secretary items: authStatus "2" or
					// state "0" blocks the action with a toast.
					if ("2".equals(item.authStatus) || "0".equals(item.state)) {
						Toast.makeText(mContext, "您的房源未上架或审核未成功不可用", Toast.LENGTH_SHORT).show();

					} else {
						// Routing: an active model service opens its service page, an exclusive
						// entrust opens the platform intro with a flag extra, anything else opens
						// the model list with id and title.
						if (item.isModelHouse()) {
							Intent intent = new Intent(mContext, ServiceForHouseModelActivity.class);
							intent.putExtra("house_id", item.houseId);
							mContext.startActivity(intent);
						} else {
							if (item.isEntrustStatus()) { // 开启独家委托 进入平台房模
								Intent intent = new Intent(mActivity, HouseModelIntroductionActivity.class);
								intent.putExtra("extra_is_plat_flag", "extra_is_plat_flag");
								mActivity.startActivity(intent);
							} else {
								Intent intent = new Intent(mContext, HouseModelListActivity.class);
								intent.putExtra("house_id", item.houseId);
								intent.putExtra("house_title", HouseUtil.getHouseTitle(item));
								mContext.startActivity(intent);
							}
						}
					}
				}
			});

			// Checks run in order: exclusive entrust blocks first, then a bidHouseStatus other
			// than "5", then an already applied bonus; only what is left opens the reward page.
			mHouseSuccess.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (item.isEntrustStatus()) {
						Toast.makeText(mContext, "独家委托房源不可用", Toast.LENGTH_SHORT).show();
					} else {
						if (!"5".equals(item.bidHouseStatus)) {
							Toast.makeText(mContext, "您的房源未成交不可用", Toast.LENGTH_SHORT).show();
						} else if (item.isPublicHouseBonus()) {
							Toast.makeText(mActivity, "此房源已申请发房成交奖", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(mContext, PublishHouseDealRewardActivity.class);
							// The House object is handed over through the temporary memory store
							// and not as a plain extra.
							mData.getTmpMemoryData().putIntentObject(intent, "house", item);
							mContext.startActivity(intent);
						}
					}
				}

			});

			mExclusive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if ("2".equals(item.authStatus) || "0".equals(item.state)) {
						// 2 未通过 0未上架
						Toast.makeText(mContext, "您的房源未上架或审核未成功不可用", Toast.LENGTH_SHORT).show();
					} else {
						if (item.isEntrustStatus()) {
							Toast.makeText(mActivity, "独家委托服务已开启", Toast.LENGTH_SHORT).show();
						} else {
							// Only these two city names open the entrust page; this item dismisses
							// the menu itself, unlike the toast branches.
							if (item.cityName.equals("北京") || item.cityName.equals("上海")) {
								Intent exclusiveIntent = new Intent(mContext, ServiceExclusiveActivity.class);
								exclusiveIntent.putExtra("house_id", item.houseId);
								mActivity.startActivity(exclusiveIntent);
								mDialog.dismiss();
							} else {
								Toast.makeText(mContext, "此功能仅支持北京和上海的房源", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			mSecretary.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if ("2".equals(item.authStatus) || "0".equals(item.state)) {

						Toast.makeText(mContext, "您的房源未上架或审核未成功不可用", Toast.LENGTH_SHORT).show();
					} else {
						// An active helper opens its service page with no extras; otherwise an
						// exclusive entrust opens the helper page with the platform flag, and any
						// other house opens it with id and title.
						if (item.isAssistantHouseStatus()) { // 已经开启房东小帮手
							Intent intent = new Intent(mContext, ServiceForSecretaryActivity.class);
							mContext.startActivity(intent);
						} else {
							if (item.isEntrustStatus()) {
								Intent intent = new Intent(mActivity, HousingSecretaryActivity.class);
								intent.putExtra("extra_is_plat_flag", "extra_is_plat_flag");
								mActivity.startActivity(intent);
							} else { // 没有开启独家委托都跳转到房东小帮手开启界面
								Intent intent = new Intent(mContext, HousingSecretaryActivity.class);
								intent.putExtra("house_id", item.houseId);
								intent.putExtra("house_title", item.title);
								mContext.startActivity(intent);
								mDialog.dismiss();
							}
						}
					}

				}
			});

			// Tapping this item does nothing.
			mIm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			// Checks in order: dealt ("5"), then authStatus not "1", then exclusive entrust, and
			// only then state picks the action. Example: bidHouseStatus "3", authStatus "1", state
			// "1", no entrust leads to houseUnline.
			mUnderFrame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if ("5".equals(item.bidHouseStatus)) {
						ToastUtil.showShort("已成交的房源不允许上架");
					} else {

						if (!item.authStatus.equals("1")) { // 1 已审核
							Toast.makeText(mContext, "您的房源审核未成功或审核中,不可操作", Toast.LENGTH_LONG).show();
						} else {
							if (item.isEntrustStatus()) {
								Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
							} else {

								if (item.state.equals("0")) { // 0
																// 未上架
									houseOnline();
								} else {
									houseUnline();
								}
							}
						}
					}
				}
			});

			mLook.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, HouseDetailPreviewActivity.class);
					intent.putExtra("house_id", item.houseId);
					mContext.startActivity(intent);
					mDialog.dismiss();

				}
			});

			// Refresh has the same gates as the online/offline button, plus a block when state is
			// "0".
			mRefresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if ("5".equals(item.bidHouseStatus)) {
						ToastUtil.showShort("已成交的房源不允许刷新");
					} else {

						if (!item.authStatus.equals("1")) { // 1 已审核
							Toast.makeText(mContext, "您的房源暂不是审核通过状态,不可操作", Toast.LENGTH_LONG).show();
						} else {
							// 用上下架接口做刷新接口
							if (item.isEntrustStatus()) {
								Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
							} else {

								if (item.state.equals("0")) { // 0
																// 未上架,不执行刷新操作
									Toast.makeText(mContext, "您已经下架，不能执行刷新操作", Toast.LENGTH_LONG).show();

								} else {
									// The online API doubles as refresh; isRefresh true keeps
									// onShowEnd from changing the House, though it still calls
									// forceUpdate.
									new OnlineLoader(mActivity, item, "1", true, mUser, dialog).execute();// 1
																											// 上架
																											// 刷新
									mDialog.dismiss();
								}
							}

						}

					}
				}
			});

			// Exclusive entrust is checked before the dealt state, so an entrusted house that is
			// also dealt shows the entrust toast.
			mEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (item.isEntrustStatus()) {
						Toast.makeText(mContext, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
					} else {
						if ("5".equals(item.bidHouseStatus)) {
							ToastUtil.showShort("已成交的房源不允许编辑");
						} else {

							Intent intent = new Intent(mContext, PublishRentHouseEditActivity.class);
							intent.putExtra("extra_publish_rent_house_edit_house_id", item.houseId);
							mContext.startActivity(intent);
							mDialog.dismiss();
						}
					}
				}
			});

		}

	}

	/**
	 * Sends the close-entrust request for one house inside its own progress dialog; the two flags
	 * allow only one load at a time and no load after a success.
	 */
	private static class UserCancelExclusive extends UiCallback<SimpleResult> implements Available {
		private final House mHouse;

		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		/**
		 * Weak so a pending request does not keep the activity alive.
		 */
		private WeakReference<SupportActivity> MainActivityRef;
		private User user;
		private HouseListDialog dialog;

		public UserCancelExclusive(SupportActivity fragment, House house, User user, HouseListDialog dialog) {
			setFlagShow(7);
			MainActivityRef = new WeakReference<SupportActivity>(fragment);
			mHouse = house;
			this.user = user;
			this.dialog = dialog;
		}

		private SupportActivity getMainFragment() {
			return MainActivityRef == null ? null : MainActivityRef.get();
		}

		/**
		 * A second call while loading throws; once a load has ended with success later calls
		 * return at once, so an instance does its work at most once.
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
		 * Must pair with execute: called when no load is running it throws. Dialog references are
		 * cleared under the lock and the dialog is dismissed afterwards.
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

			// Uses the local copy because the field was already cleared above.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * The request starts from the dialog's onCreate, because startAssestApi needs
		 * mDialogBtnRetry, which is only assigned there.
		 */
		private void load() {
			mDialog = new FreeDialog(MainActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					UserCancelExclusive.this.mDialogText = new WeakReference<TextView>(dialogText);
					UserCancelExclusive.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This resolves to the dialog's cancel, which fires the cancel
							// listener below and ends the load as failed.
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
			// Back key and outside touches are ignored, so the load ends only through the cancel
			// button or onShowEnd.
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
			// Retry is hidden for each attempt and shown again only after a network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SupportActivity activity = getMainFragment();
			// With the activity gone no request is sent.
			if (null != activity) {
				CloseEntrustApi api = new CloseEntrustApi(this);

				api.setHouseId(mHouse.houseId);
				api.setUserId(this.user.userId);

				api.execute(this);
			}

		}

		@Override
		public boolean isAvailable() {
			SupportActivity activity = MainActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
			// On a network error the dialog stays open with a retry button and the load is not
			// ended, so mIsLoading stays true.
			if (ExceptionUtil.isNetworkException(exception)) {// 网络错误
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				SupportActivity fragment = getMainFragment();
				if (null != fragment) {
					if (null != result) {// api run success
						// Status 0 marks the house's entrust as -1 and redraws the list; -3026
						// only shows the waiting toast; any other code shows nothing but still
						// ends the load.
						if (result.getStatusCode() == 0) {
							Toast.makeText(fragment, "独家委托已取消！", Toast.LENGTH_SHORT).show();
							mHouse.entrustStatus = -1;
							dialog.mContent.forceUpdate();

						} else if (result.getStatusCode() == -3026) {
							Toast.makeText(fragment, "独家委托已生效  需要快有家工作人员审核,请耐心等待！", Toast.LENGTH_SHORT).show();

						}

					} else {
						Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
					}
					// A non-network exception with no result gives false here, so execute may run
					// again; a plain result gives true and later calls return immediately.
					notifyLoadEnd(null == exception);
				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A zero percent leaves the previous text in place.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

	}

	/**
	 * Same load lifecycle as UserCancelExclusive, but sends the online/offline request and updates
	 * the House and menu labels on success.
	 */
	private static class OnlineLoader extends UiCallback<SimpleResult> implements Available {

		private final House mHouse;
		/**
		 * Sent as the state value: "0" for offline, "1" for online and refresh.
		 */
		private String mOnLineOffLineTag;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<SupportActivity> mMainFragmentRef;
		private WeakReference<View> mDialogBtnRetry;
		/**
		 * When true the success path changes no House fields.
		 */
		private boolean mIsRefresh;
		HouseListDialog dialog;
		private User user;

		public OnlineLoader(SupportActivity fragment, House house, String tag, boolean isRefresh, User user, HouseListDialog dialog) {
			setFlagShow(7);
			this.mMainFragmentRef = new WeakReference<SupportActivity>(fragment);
			this.mHouse = house;
			this.mOnLineOffLineTag = tag;
			this.mIsRefresh = isRefresh;
			this.user = user;
			this.dialog = dialog;

		}

		private SupportActivity getMainFragment() {
			return mMainFragmentRef == null ? null : mMainFragmentRef.get();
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

		/**
		 * Same contract as in UserCancelExclusive: throws if no load is running, clears references
		 * under the lock, dismisses afterwards.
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
		 * The request starts from the dialog's onCreate so the retry and text references exist
		 * before the first callback.
		 */
		private void load() {
			mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					((TextView) findViewByID(R.id.title)).setText("正在执行操作");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);

					OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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

		/**
		 * Hides retry before each attempt; with the activity gone no request is sent.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SupportActivity fragment = getMainFragment();
			if (null != fragment) {
				HouseOnlineOfflineApi api = new HouseOnlineOfflineApi(this);
				api.setHouseId(mHouse.houseId);
				api.setUserId(user.userId);
				api.setState(mOnLineOffLineTag);

				api.execute(this);

			}
		}

		/**
		 * False once the dialog reference is cleared or the activity is gone or unavailable.
		 */
		@Override
		public boolean isAvailable() {
			SupportActivity fragment = mMainFragmentRef.get();
			return null != fragment && fragment.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {

			// Network errors keep the dialog open with retry shown; the load stays running.
			if (ExceptionUtil.isNetworkException(exception)) {// 网络错误
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				SupportActivity activity = getMainFragment();
				if (activity != null) {
					if (result != null) {// api run success

						// A result without an entity counts as failure for the toast, yet the load
						// still ends as success when no exception came with it.
						Entity<SimpleResult> entity = result.getEntity();
						if (entity != null) {

							// Example: going online on a house with authStatus "1" sets authStatus
							// to "0", so the next menu shows pending and the online/offline button
							// is blocked until the house data is replaced.
							if (!mIsRefresh) {
								// 刷新时不变更数据；0 下架，1 上架
								if (mOnLineOffLineTag.equals("0")) {

									mHouse.state = "0";
									mHouse.assistantHouseStatus = 0;
									dialog.mType.setText("此房源已下架");
									dialog.mUnderFrame.setText("上架");
								} else {
									mHouse.state = "1";
									mHouse.authStatus = "0";
									dialog.mType.setText("此房源已上架");
									dialog.mUnderFrame.setText("下架");
								}
							}
							dialog.mContent.forceUpdate();
							Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
					}
					// Ends the load as success whenever no exception came with the result,
					// whatever toast was shown.
					notifyLoadEnd(null == exception);
				}
			}

		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SARespFrom from) {
			// Shown when the request starts; onShowProgress then appends the percentage.
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在执行操作...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A zero percent leaves the previous text in place.
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在执行操作..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}

	}

}
