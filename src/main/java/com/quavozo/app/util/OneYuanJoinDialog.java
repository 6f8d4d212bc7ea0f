/*
 * Lets the user pick how many entries of a one-yuan period to buy, then requests an order number
 * and opens payment. onCreate binds views, then runs setListener and initValue; the minus and plus
 * buttons and the text watcher push the count toward the range 1 to mTotalNum - mSailNum and
 * redraw the green total through setGreenPay. Confirm checks the count, the agreement box and the
 * login, then starts a GetOrderLoader, which shows its own blocking progress dialog, calls
 * UserOneYuanPayOrderNoApi, reports a status to OnPayBackListener and on success starts
 * PaymentActivity for result.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserOneYuanPayOrderNoApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.LoadWebViewActivity;
import com.quavozo.app.ui.PaymentActivity;

import java.lang.ref.WeakReference;

import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class OneYuanJoinDialog extends FreeDialog {
	private TextView mTitle_tv;
	private ImageView mSurplus_iv;
	private ImageView mPlus_iv;
	private EditText mSelected_et;
	private TextView mTotal_tv;
	private TextView mSelected_tv;
	private TextView mProtocol_tv;
	private CheckBox mIsAgree_cb;
	/**
	 * Request code for PaymentActivity, started through the fragment so its onActivityResult
	 * receives the result.
	 */
	public static final int CODE_ONE_YUAN_PAY = 10086;
	private SupportFragment mContext;
	private MainData mainData = (MainData) MainData.getInstance();

	/**
	 * mTotalNum - mSailNum is the number of entries still available and serves as the upper limit
	 * for the selected count.
	 */
	private int mTotalNum;
	private int mSailNum;
	private String mPeriodId;
	private String mTitle;
	private OnPayBackListener mOnPayBackListener;

	public OneYuanJoinDialog(SupportFragment context, String periodId, int sailNum, int totalNum, OnPayBackListener onPayBackListener, String title) {
		super(context.getActivity(), R.layout.one_get_buy_dialog);
		mContext = context;
		this.mPeriodId = periodId;
		this.mSailNum = sailNum;
		this.mTotalNum = totalNum;
		this.mTitle = title;
		this.mOnPayBackListener = onPayBackListener;
	}

	/**
	 * Without a listener, GetOrderLoader skips the onGetPayResult callback.
	 */
	public OneYuanJoinDialog(SupportFragment context, String periodId, int sailNum, int totalNum, String title) {
		super(context.getActivity(), R.layout.one_get_buy_dialog);
		mContext = context;
		this.mPeriodId = periodId;
		this.mSailNum = sailNum;
		this.mTotalNum = totalNum;
		this.mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle_tv = (TextView) findViewByID(R.id.title);
		mSurplus_iv = (ImageView) findViewByID(R.id.surplus);
		mPlus_iv = (ImageView) findViewByID(R.id.plus);
		mSelected_et = (EditText) findViewByID(R.id.selected_count_et);
		mTotal_tv = (TextView) findViewByID(R.id.total_pay);
		mIsAgree_cb = (CheckBox) findViewByID(R.id.checkBox);
		mProtocol_tv = (TextView) findViewByID(R.id.agreeText);
		mSelected_tv = (TextView) findViewByID(R.id.select_count_tv);

		setListener();
		initValue();
	}

	private void initValue() {
		// The title is the R.string.No format filled with the period id padded to three
		// characters, followed by mTitle; a null period id throws here.
		mTitle_tv.setText(mContext.getString(R.string.No, OneMoneyUtil.getOneMoneyNumString(mPeriodId)) + mTitle);
		mSelected_tv.setText(mContext.getString(R.string.select_join_count));
		mProtocol_tv.setText(mContext.getString(R.string.activity_rule));
		setGreenPay(10, mTotal_tv);
	}

	private void setListener() {
			mProtocol_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadWebViewActivity.open(getContext(), Host.ONE_GET_PROTOCOL_URL, mContext.getString(R.string.one_get_protocol_title));
				}
			});
		mSurplus_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = mSelected_et.getText().toString();
				try {
					if (EmptyUtil.isEmpty(numStr)) {
						numStr = "0";
					}
					int selected = Integer.parseInt(numStr);
					// Decrements only above 1, so the button never takes the count below 1; an
					// empty field reads as 0 and is left alone.
					if (selected > 1) {
						mSelected_et.setText(String.valueOf(--selected));
						setGreenPay(selected, mTotal_tv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mPlus_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = mSelected_et.getText().toString();
				try {
					if (EmptyUtil.isEmpty(numStr)) {
						numStr = "0";
					}
					int selected = Integer.parseInt(numStr);
					// setText fires the text watcher, which clamps a value above the limit; the
					// total is redrawn here only when the new value is within the limit.
					mSelected_et.setText(String.valueOf(++selected));
					if (selected <= mTotalNum-mSailNum) {
						setGreenPay(selected, mTotal_tv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String numStr = mSelected_et.getText().toString();
				try {
					if (EmptyUtil.isEmpty(numStr)) {
						numStr = "0";
					}
					int count = Integer.parseInt(numStr);
					// An invalid count, an unticked agreement and a missing login each return
					// before dismiss(), leaving this dialog open.
					if (count <= 0) {
						ToastUtil.showShort(mContext.getString(R.string.please_input_right_num));
						return;
					}
					if (!mIsAgree_cb.isChecked()) {
						ToastUtil.showShort(mContext.getString(R.string.one_get_protocol));
						return;
					}
					User loginUser = mainData.getUserData().getLoginUser(true);
					if (loginUser == null) {
						return;
					}
					// A fresh loader is created for each confirm; it holds the fragment only
					// weakly, not this dialog, which is dismissed right after.
					new GetOrderLoader(mContext, count, mPeriodId, mOnPayBackListener).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});

		mSelected_et.addTextChangedListener(new TextWatcher() {
			public String temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Calling setText inside this callback re-enters it with the new text: with 5
					// left, typing 8 sets "5", and the second pass draws the total for 5.
					int selected = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
					if (selected > mTotalNum-mSailNum) {
						mSelected_et.setText(String.valueOf(mTotalNum-mSailNum));
						ToastUtil.showShort(mContext.getString(R.string.not_buy_more));
					} else if (start == 0 && s.charAt(0) == '0' && (selected > 0 || mTotalNum-mSailNum > 0)) {
						if (selected == 0) {
							selected++;
						}
						mSelected_et.setText(String.valueOf(selected));
					} else {
						setGreenPay(selected, mTotal_tv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Colours everything except the first five and last two characters of the formatted should_pay
	 * text, so that text must be at least seven characters long or setSpan rejects the range.
	 */
	private void setGreenPay(int total, TextView total_tv) {
		SpannableString total_string = new SpannableString(mContext.getString(R.string.should_pay, (total)));
		total_string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_45B035)), 5, total_string.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		total_tv.setText(total_string);
	}

	/**
	 * Static, so it keeps no reference to the join dialog; the fragment is held weakly and a new
	 * progress dialog is created for each load.
	 */
	private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		private WeakReference<SupportFragment> mActivityRef;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private String mPeriodId;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private MainData mainData = (MainData) MainData.getInstance();
		private int mAmount;
		private OnPayBackListener mOnPayBackListener;

		public GetOrderLoader(SupportFragment supportActivity, int amount, String periodId, OnPayBackListener onPayBackListener) {
			setFlagShow(7);
			mActivityRef = new WeakReference<SupportFragment>(supportActivity);
			this.mPeriodId = periodId;
			this.mAmount = amount;
			this.mOnPayBackListener = onPayBackListener;
		}

		private SupportFragment getSupportActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * A second call while a load is running throws IllegalAccessError; after a successful load
		 * it does nothing; after a failed one it loads again.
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
		 * Must run only while loading; it records the outcome and clears the dialog references
		 * under the lock, then dismisses the dialog outside it.
		 */
		private void notifyLoadEnd(boolean isLoadSuccess) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = isLoadSuccess;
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
			// The request starts from the progress dialog's onCreate, so nothing is sent until
			// show() below creates it; the fragment must still be present here.
			mDialog = new FreeDialog(mActivityRef.get().getActivity(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("正在连接...");
					((TextView) findViewByID(R.id.title)).setText("提示");
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);
					GetOrderLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
					GetOrderLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() fires the OnCancelListener below, which ends the load as
							// failed.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GetOrderLoader.this.startAssestApi();
						}
					});
					GetOrderLoader.this.startAssestApi();
				}
			};
			// Back presses and outside touches are disabled, so only the cancel button or a
			// finished request ends the progress dialog.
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
			// Hides retry while a request is in flight; it reappears only after a network error.
			// No request is sent once the fragment is gone.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			SupportFragment activity = getSupportActivity();
			if (activity != null) {
				UserOneYuanPayOrderNoApi api = new UserOneYuanPayOrderNoApi(this);
				api.setUserId(mainData.getUserData().getLoginUser(false).userId);
				api.setBuyNum(mAmount + "");
				api.setPeriodId(mPeriodId + "");
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			SupportFragment activity = mActivityRef.get();
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> resp, Exception ex, SocketApiResponse.SARespFrom from) {
			// A network error leaves the load running and shows the retry button, so notifyLoadEnd
			// is not called on this path.
			if (ExceptionUtil.isNetworkException(ex)) {
				if (mDialogText != null && mDialogBtnRetry != null) {
					TextView dialogText = mDialogText.get();
					View dialogBtnRetry = mDialogBtnRetry.get();
					if (dialogText != null && dialogBtnRetry != null) {
						dialogText.setText("网络错误\n解决问题后点击重试");
						dialogBtnRetry.setVisibility(View.VISIBLE);
					}
				}
			} else {
				SupportFragment activity = getSupportActivity();
				if (activity != null) {
					String orderNo = "";
					// flag is 0 with an order number, -1 for a failed or empty response, and -2
					// when the status code is -9.
					int flag;
					if (resp != null && resp.isOk()) {
						ApiResponse.Entity<SimpleOrderNoResult> entity = resp.getEntity();
						if (entity != null) {
							if (EmptyUtil.isEmpty(entity.result.orderNo)) {
								Toast.makeText(activity.getSupportActivity(), "获取订单号失败！", Toast.LENGTH_SHORT).show();
								flag = -1;
							} else {
								orderNo = entity.result.orderNo;
								flag = 0;
							}
						} else {
							Toast.makeText(activity.getSupportActivity(), "获取订单号失败！", Toast.LENGTH_SHORT).show();
							flag = -1;
						}
					} else if (resp != null && resp.getStatusCode() == -9) {
						Toast.makeText(activity.getSupportActivity(), "本期活动已结束,请参与下一期！", Toast.LENGTH_SHORT).show();
						flag = -2;
					} else {
						Toast.makeText(activity.getSupportActivity(), "获取订单号失败！", Toast.LENGTH_SHORT).show();
						flag = -1;
					}
					if (mOnPayBackListener != null) {
						mOnPayBackListener.onGetPayResult(flag, orderNo, mAmount, mPeriodId);
					}

					// Only flag 0 opens payment; the listener has already been told the outcome
					// for every flag.
					if (flag == 0) {
						Intent intent = new Intent(activity.getSupportActivity(), PaymentActivity.class);
						intent.putExtra("extra_orderNo", orderNo);
						intent.putExtra("extra_payment_price_info", "1元夺租房补贴");
						intent.putExtra("extra_payment_price_num", mAmount);
						intent.putExtra("extra_pay_type_one_yuan", "extra_pay_type_one_yuan");
						activity.startActivityForResult(intent, CODE_ONE_YUAN_PAY);
						Toast.makeText(activity.getSupportActivity(), "获取订单号成功！", Toast.LENGTH_SHORT).show();
					}

					// Success here means no exception, so a response with flag -1 or -2 and no
					// exception still marks the load successful, and execute() on this loader
					// would then do nothing.
					notifyLoadEnd(ex == null);
				}
			}
		}

	}

	/**
	 * Receives the order outcome: status is the flag from onShowEnd (0, -1 or -2), and orderNo is
	 * empty unless status is 0.
	 */
	public interface OnPayBackListener {
		void onGetPayResult(int status, String orderNo, int amount, String periodId);
	}
}
