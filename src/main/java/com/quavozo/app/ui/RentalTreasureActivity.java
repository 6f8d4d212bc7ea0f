/*
 * Shows one investment plan, picked by the "type" extra, as a list: the current period's summary,
 * an earnings calculator, and then paged purchase records, with a purchase dialog that gets an
 * order number and hands off to payment. onCreateSupport calls loadData, whose UIDataCallback
 * reaches onResultCallback and then updateUI. updateUI refills the adapter, stores the period
 * figures (MAXPRICE, DAY, RATE, mMaxPrice, mPeriodId, time) that the row views, getPrice and the
 * dialog read, and only then starts SearchOptions paging. Each page goes through a fresh
 * HouseListLoader, whose callbacks pass through SearchOptions into ListContent. PayLoader stores
 * mOrderNo and starts PaymentActivity; a RESULT_OK result, or a restart with userPayResp 0, opens
 * the success screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentalTreasureApi;
import com.quavozo.app.api.impl.RentalTreasureListApi;
import com.quavozo.app.api.impl.UserRenalPayOrderNoApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserRentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Activity for a single plan; all per-period figures live in its fields, so they describe
 * whichever summary response arrived last.
 */
public class RentalTreasureActivity extends SupportActivity {
	private MainData mData;

	/**
	 * Pages the purchase-record requests; created after mListContent because its callbacks write
	 * into it.
	 */
	private SearchOptions mSearchOptions;
	/**
	 * Owns the list views, the adapter and the refresh tip; it is built in onCreateSupport after
	 * setContentView, because its field initializers look up views.
	 */
	private ListContent mListContent;
	private LoadingLayout mLoadingLayout;

	/**
	 * Request code passed when PayLoader starts PaymentActivity for a result.
	 */
	private static final int REQUEST_CODE_USER_PAY = 1;


	/**
	 * Plan number from the "type" extra, defaulting to 1. Values 1 to 3 choose the title, every
	 * API request sends it, and a value of 3 hides the formula parts of the calculator row.
	 */
	private int type;
	private String mTitle;
	private RentalTreasureSupportBar mSupportBar;

	/**
	 * Number of shares (units of PRICE) still open in this period, capped at 500; zero or less
	 * makes the buy button show the sold-out toast instead of the dialog.
	 */
	private int mMaxPrice;
	/**
	 * Period of the loaded summary, sent with the order-number request.
	 */
	private String mPeriodId;
	/**
	 * Set by PayLoader once an order number arrives; passed on to the success screen.
	 */
	private String mOrderNo;


	public RentalTreasureActivity() {
		mData = (MainData) MainData.getInstance();
	}

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		setContentView(R.layout.activity_rent_house_treasure_list);

		mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

		mSupportBar = new RentalTreasureSupportBar(getContext());

		// A missing extra falls back to plan 1.
		type = getIntent().getIntExtra("type", 1);

		// Any type outside 1 to 3 leaves mTitle null, so the bar title and the dialog title are
		// set to null.
		switch (type) {
			case 1:
				mTitle = "家家理财(A计划)";
				break;
			case 2:
				mTitle = "家家理财(B计划)";
				break;
			case 3:
				mTitle = "家家理财(C计划)";
				break;
		}
		mSupportBar.getTitle().setText(mTitle);

		// Retry repeats the summary request; the record list is reloaded only after that request
		// succeeds in updateUI.
		mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
			@Override
			public void retry() {
				loadData();
			}
		});


		// Both helpers must exist before loadData, because its callback path calls updateUI and
		// that uses both.
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();


		loadData();


	}


	/**
	 * Requests the period summary for the current type. The callback holds the activity weakly, so
	 * a response that arrives after the activity is gone is ignored.
	 */
	private void loadData() {
		mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		RentalTreasureApi api = new RentalTreasureApi(this);
		api.setType(type);
		api.execute(new UIDataCallback(this));
	}

	/**
	 * A response counts as good only when it is OK and carries a non-empty result; every other
	 * case, including a null response, shows the failed state with its retry.
	 */
	private void onResultCallback(ApiResponse<UserRentalTreasure> result, Exception exception, SARespFrom from) {
		if (result != null && result.isOk()) {
			ApiResponse.Entity<UserRentalTreasure> entity = result.getEntity();
			if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
				updateUI(entity.result);
			} else {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			}
		} else {
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
		}

	}

	/**
	 * Rebuilds the list head. Position 0 is the summary item (view type 0) and position 1 is the
	 * "item" placeholder shown as the calculator (type 1). onApiEnd later adds another placeholder
	 * at position 2 (type 2) and records from position 3 (type 3).
	 */
	private void updateUI(UserRentalTreasure result) {
		mListContent.mAdapter.clear();
		mListContent.mAdapter.add(result);
		mListContent.mAdapter.addItem();

		mPeriodId = result.periodId;
		MAXPRICE = result.totals;
		DAY = result.days;
		RATE = result.rate;
		// Shares left = unsold yuan / PRICE, using integer division. Example: totals 100000,
		// amount 40000 gives 60000 / 100 = 600, which is capped to 500; totals 10050, amount 10000
		// gives 50 / 100 = 0, so the period counts as full.
		mMaxPrice = (MAXPRICE - result.amount) / PRICE;
		if (mMaxPrice > 500) {
			mMaxPrice = 500;
		}
		// Start time of the next period, used in the sold-out toast.
		time = result.nextCreateTime;
		mListContent.mRechargeView.setVisibility(View.VISIBLE);
		// Purchase records are paged only after a good summary, and a refresh always restarts them
		// from page 1.
		mSearchOptions.loadFirstPage();

	}


	/**
	 * A userPayResp of 0 on the logged-in user is taken as a finished payment. It is reset to -1
	 * before the success screen opens, so a later restart does not open it again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		User user = mData.getUserData().getLoginUser(false);
		if (user != null && user.userPayResp == 0) {
			Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
			user.userPayResp = -1;
			openSuccess();
		}
	}

	/**
	 * Only resultCode is checked, so any RESULT_OK coming back to this activity opens the success
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			openSuccess();
		}
	}

	/**
	 * Passes the stored order number on and finishes, so Back does not return to the purchase
	 * list.
	 */
	private void openSuccess() {
		Intent intent = new Intent(this, RentalTreasureSuccessActivity.class);
		intent.putExtra("extra_orderNo", mOrderNo);
		startActivity(intent);
		finish();
	}

	/**
	 * RATE is a yearly rate as a fraction, DAY is the term in days, and time is the next period's
	 * start; all are set by updateUI.
	 */
	private float RATE;
	private int DAY;
	private String time;

	/**
	 * Builds the text from the float product. Example: RATE 0.25 gives 25.0 and then "25.0%".
	 */
	public String getRate() {
		return RATE * 100 + "%";
	}

	/**
	 * Earnings for i yuan = RATE × i / 365 × DAY, computed with BigDecimal from the float's string
	 * form. The division keeps 10 decimals with HALF_EVEN rounding, because an unscaled divide
	 * would throw on a non-terminating result such as 1/365.
	 */
	private String getPrice(int i) {
		BigDecimal reat = new BigDecimal("" + RATE);
		BigDecimal num = new BigDecimal("" + i);
		BigDecimal day = new BigDecimal("" + DAY);
		BigDecimal days = new BigDecimal("365");

		// Example: RATE 0.073, i 10000, DAY 30 gives 730 / 365 = 2, times 30 = 60.0 as a float.
		float pricestr = reat.multiply(num).divide(days, 10, BigDecimal.ROUND_HALF_EVEN).multiply(day).floatValue();
		// Appending "00" guarantees two digits after the point, and the substring then truncates
		// without rounding. For example, "60.0" becomes "60.000" and then "60.00", and 0.6789
		// would show as "0.67".
		String str = pricestr + "00";
		return str.substring(0, str.indexOf(".") + 3);
	}


	//列表管理器
	private class ListContent  implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
		/**
		 * Buy button; updateUI makes it visible only after a summary has loaded, so the dialog
		 * never opens before mMaxPrice and mPeriodId are set.
		 */
		private View mRechargeView;
		private FrameLayout mListContent;
		private SwipeRefreshLayout mRefreshLayout;
		private ListView mList;

		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
		/**
		 * Field initializers run before the constructor body, so this lookup happens as soon as
		 * ListContent is constructed.
		 */
		private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);

		private SwipeAdapter<Adapter> mSwipeAdapter;
		private ListContentAdapter mAdapter;

		public ListContent() {
			mSupportBarRefreshTip.setVisibility(View.GONE);

			mAnimRefreshShow = AnimationUtils.loadAnimation(RentalTreasureActivity.this, R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			// The tip is hidden only when the slide-up ends, so it stays visible while it animates
			// out.
			mAnimRefreshHide = AnimationUtils.loadAnimation(RentalTreasureActivity.this, R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSupportBarRefreshTip.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});


			mListContent = (FrameLayout) findViewByID(R.id.listContent);

			mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
			mRefreshLayout.setOnRefreshListener(this);

			mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
			mRechargeView = findViewByID(R.id.rechargeView);

			mAdapter = new ListContentAdapter();
			// The wrapper only gets the inner adapter and the load-more listener. The ListView is
			// given mAdapter directly, and the wrapper is reached only through getViewSwipe in
			// getView.
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setAdapter(mAdapter);
			mSwipeAdapter.setOnLoadMoreListener(this);


			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(this);


			// When the period is full, the toast shows a date derived from time by DateUtil.
			// Otherwise the dialog opens only if getLoginUser(true) returns a non-empty user.
			mRechargeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMaxPrice <= 0) {
						ToastUtil.showLong("本期已满，下期于" + DateUtil.getAddDeta(DateUtil.strFormatTimeStrYyyyMmDd(time), 1) + "开始，敬请期待");
					} else {
						User user = mData.getUserData().getLoginUser(true);
						if (!EmptyUtil.isEmpty(user)) {
							ListContent.this.showDialog();
						}
					}
				}
			});
			// Inflated against mList for layout params but not attached; addFooterView attaches
			// it.
			View view = getLayoutInflater().inflate(R.layout.activity_rent_house_treasure_lint, mList, false);
			mList.addFooterView(view);
		}

		/**
		 * Purchase dialog that works in shares, each worth PRICE yuan. The field shows a share
		 * count, and the texts show the yuan amount and the expected earnings from getPrice.
		 */
		private void showDialog() {
			new FreeDialog(getContext(), R.layout.rental_house_treasure_dialog) {

				EditText mPrice;
				CheckBox checkBox;
				TextView textView;
				TextView mPriceStr;
				TextView title;
				View surplus;
				View plus;

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					View withdrawView = findViewByID(R.id.withdrawView);
					mPrice = (EditText) findViewByID(R.id.selected_count_et);
					surplus = findViewByID(R.id.surplus);
					plus = findViewByID(R.id.plus);
					checkBox = (CheckBox) findViewByID(R.id.checkBox);
					textView = (TextView) findViewByID(R.id.total_pay);
					mPriceStr = (TextView) findViewByID(R.id.price);
					title = (TextView) findViewByID(R.id.title);
					title.setText(mTitle);

					TextView protocol = (TextView) findViewByID(R.id.agreeText);
					protocol.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RentalTreasureActivity.this, LoadWebViewActivity.class);
							intent.putExtra("WEB_URL", Host.getPHPAddress() + "mhtml/zfbgz.html");
							intent.putExtra("WEB_TITLE", "家家理财活动规则");
							RentalTreasureActivity.this.startActivity(intent);
						}
					});

					// Every change recomputes both texts and then clamps the count. Any setText
					// made here fires the watcher again with the corrected value, so the texts end
					// up matching it. Examples: "0" becomes "1", "07" becomes "7", and 600 with
					// mMaxPrice 500 shows the limit toast and becomes "500".
					mPrice.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
												  int count) {
							if (!EmptyUtil.isEmpty(s)) {
								int price = Integer.parseInt(s.toString());
								textView.setText(Html.fromHtml("预计收益：<font color='#ff8800'><b> " + getPrice(PRICE * price) + "</b></font>元"));
								mPriceStr.setText("投资金额：" + PRICE * price + "元");
								if (price < 1) {
									mPrice.setText("1");
								} else {
									if (price > mMaxPrice) {
										ToastUtil.showShort("您已超过购买限额");
										mPrice.setText(mMaxPrice + "");
									}
									if (s.toString().startsWith("0")) {
										mPrice.setText("" + price);
									}

								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
													  int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					// Set after the watcher is attached, so the amount and earnings texts are
					// filled as soon as the dialog opens.
					mPrice.setText("1");



					// Minus button. Empty text becomes "0", and going from "1" to "0" is raised
					// back to "1" by the watcher, so the count never stays below 1.
					surplus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPrice.setText(surplsPrice(mPrice.getText().toString()));
						}

						private String surplsPrice(String s) {
							return (EmptyUtil.isEmpty(s)) ? "0" : (Integer.parseInt(s) - 1) + "";
						}
					});
					// Plus button. Going past mMaxPrice is clamped back by the watcher, which also
					// shows the limit toast.
					plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPrice.setText(plusPrice(mPrice.getText().toString()));
						}

						private String plusPrice(String s) {
							return (EmptyUtil.isEmpty(s)) ? "0" : (Integer.parseInt(s) + 1) + "";
						}
					});
					// Needs a count and the ticked rules checkbox. PayLoader receives the share
					// count as text, not a yuan amount, and shows its own dialog, so this dialog
					// is dismissed right away.
					withdrawView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (EmptyUtil.isEmpty(mPrice.getText().toString())) {
								ToastUtil.showShort("请输入购买份数 ");
							} else if (!checkBox.isChecked()) {
								ToastUtil.showShort("请阅读并同意活动规则");
							} else {

								new PayLoader(RentalTreasureActivity.this, mPrice.getText().toString(), mPeriodId).execute();

								dismiss();
							}
						}
					});
				}
			}.show();
		}


		/**
		 * Page numbers above 1 use the "loading more" wording; the tip is shown only if the
		 * app-wide flag allows it.
		 */
		public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多购买记录...");
			} else {
				mSupportBarRefreshTip.setText("正在加载购买记录...");
			}
			ensureRefreshTipShowing();
		}

		/**
		 * Splits the bar into halves: sending fills 0 to 50 and the response fills 50 to 100. For
		 * example, response progress of 40% shows as 40 / 2 + 50 = 70%. Any other source throws.
		 */
		public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
			int progress = pi.getProgressPercentInt();
			if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
				progress = progress / 2;
			} else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
				progress = progress / 2 + 50;
			} else {
				throw new IllegalAccessError("error progress from " + pi.getFrom());
			}

			if (pageNo > 1) {
				mSupportBarRefreshTip.setText("正在加载更多购买记录..." + progress + "%");
			} else {
				mSupportBarRefreshTip.setText("正在加载购买记录..." + progress + "%");
			}
			ensureRefreshTipShowing();
		}

		private void setHasMorePage(boolean hasMorePage) {
			mSwipeAdapter.setHasMore(hasMorePage);
		}

		/**
		 * Page 1 always updates the loading layout. It shows success when there is no exception,
		 * and failure only when the adapter holds nothing.
		 */
		public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			if (pageNo == 1) {
				if (exception == null) {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
				} else if (mAdapter.isEmpty()) {
					mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
				}
			}




			// Results for a page other than the current mPageNo are dropped. For example, a page-2
			// response that arrives after a refresh has reset mPageNo to 1 does not touch the
			// list.
			if (SearchOptions.PAGE_SIZE != pageSize || mSearchOptions.mPageNo != pageNo) {
				return;
			}
			mSupportBarRefreshTip.setText("加载结束");
			mRefreshLayout.setRefreshing(false);
			mSwipeAdapter.setMoreLoading(false);

			ensureRefreshTipHiding();
			// The do/while(false) lets break skip the failure toast once data has been handled. A
			// null page, or any exception from parsing sum or from setTotalSize, ends in the same
			// failure toast.
			do {
				Page<UserRentalTreasure> data = null;
				if (result != null && result.getEntity() != null) {
					data = result.getEntity().result;
				}
				try {
					if (data != null) {
						mSearchOptions.setTotalSize(Integer.parseInt(data.sum), pageNo, pageSize);
						List<UserRentalTreasure> list = data.list;
						int size = 0;
						if (list != null) {
							size = list.size();
						}
						// The first page that has records adds the placeholder at position 2
						// before them; an empty first page adds no placeholder.
						if (pageNo <= 1 && size > 0) {
							mAdapter.addItem();
						}
						if (size > 0) {
							mAdapter.addAll(list);
						} else if (pageNo > 1) {
							Toast.makeText(RentalTreasureActivity.this, "没有更多购买记录了", Toast.LENGTH_LONG).show();
						}
						break;
					}
					Toast.makeText(RentalTreasureActivity.this, "购买记录加载失败", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RentalTreasureActivity.this, "购买记录加载失败", Toast.LENGTH_LONG).show();
				}
			} while (false);
		}

		@Override
		public void onLoadMore() {
			mSupportBarRefreshTip.setText("正在加载更多购买记录");
			ensureRefreshTipShowing();

			// SearchOptions decides whether another page exists; if none does, it only shows a
			// toast.
			mSearchOptions.loadNextPage();
		}

		/**
		 * Starts the slide-in only when MainApplication.mIsShowRefreshTip is set, the tip is not
		 * already visible, and the show animation is not already attached, so repeated calls do
		 * not restart it.
		 */
		private void ensureRefreshTipShowing() {
			MainApplication main = (MainApplication) getContext().getApplication();
			if (main.mIsShowRefreshTip && mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
				mSupportBarRefreshTip.setVisibility(View.VISIBLE);
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
			}
		}

		/**
		 * Starts the slide-out only for a visible tip that is not already hiding; the hide
		 * listener then sets it to GONE.
		 */
		private void ensureRefreshTipHiding() {
			if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
				mSupportBarRefreshTip.clearAnimation();
				mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
			}
		}

		/**
		 * Pull-to-refresh calls the activity's loadData, which refetches the summary; the records
		 * restart from page 1 only when that summary is good.
		 */
		@Override
		public void onRefresh() {
			mSupportBarRefreshTip.setText("正在加载购买记录");
			ensureRefreshTipShowing();

			loadData();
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

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		/**
		 * Holds mixed items: UserRentalTreasure objects and "item" strings. The position alone
		 * picks each row's layout, and the placeholder strings are never read.
		 */
		private class ListContentAdapter extends ArrayAdapterSupport<Object> {
			public ListContentAdapter() {
				super(RentalTreasureActivity.this, 0);
			}

			/**
			 * Adds a placeholder row; its layout is chosen by the position it lands on.
			 */
			public void addItem() {
				add("item");
			}

			/**
			 * getViewSwipe runs for every row before the row's own view is built.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				mSwipeAdapter.getViewSwipe(position, convertView, parent);
				int type = getItemViewType(position);
				if (type == 0) {
					return getItemView2(position, convertView, parent);
				} else if (type == 1) {
					return getItemView3(convertView, parent);
				} else if (type == 2) {
					return getItemView5(convertView, parent);
				} else {
					return getItem6View(position, convertView, parent);
				}
			}

			/**
			 * Fixed layout with no bound data.
			 */
			private View getItemView5(View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.activity_rent_house_treasure_item5, parent, false);

				}

				return view;
			}

			/**
			 * Calculator row, rebound on every call from RATE and DAY. It shows getPrice for 100,
			 * 1000, 10000 and 60000 yuan; for example, with RATE 0.073 and DAY 30, 100 yuan gives
			 * "0.60".
			 */
			private View getItemView3(View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.calculate_result, parent, false);

				}

				TextView FormulaReat = (TextView) findViewByID(view, R.id.FormulaReat);
				TextView FormulaReat1 = (TextView) findViewByID(view, R.id.FormulaReat1);
				TextView FormulaReat2 = (TextView) findViewByID(view, R.id.FormulaReat2);
				FormulaReat.setText("投资金额x" + getRate());
				TextView tabReat = (TextView) findViewByID(view, R.id.tabReat);
				tabReat.setText(getRate());
				TextView tabDay = (TextView) findViewByID(view, R.id.tabDay);
				tabDay.setText(DAY + "天");

				TextView FormulaDay = (TextView) findViewByID(view, R.id.FormulaDay);
				FormulaDay.setText("x" + DAY + "天");
				TextView price1 = (TextView) findViewByID(view, R.id.price1);
				price1.setText(getPrice(100) + "元");
				TextView price2 = (TextView) findViewByID(view, R.id.price2);
				price2.setText(getPrice(1000) + "元");
				TextView price3 = (TextView) findViewByID(view, R.id.price3);
				price3.setText(getPrice(10000) + "元");
				TextView price4 = (TextView) findViewByID(view, R.id.price4);
				price4.setText(getPrice(60000) + "元");
				TextView tip1 = (TextView) findViewByID(view, R.id.tip1);
				tip1.setText("本产品在" + DAY + "天到期后，用户自动退出，本金在5个工作日内支付到用户在示例网站开设的余额账户，用户应当自行提取。");
				// Plan 3 hides both extra formula parts and the day factor.
				if (RentalTreasureActivity.this.type == 3) {
					FormulaReat1.setVisibility(View.GONE);
					FormulaReat2.setVisibility(View.GONE);
					FormulaDay.setVisibility(View.GONE);
				}
				return view;
			}

			/**
			 * Record row. The holder is stored under the R.id.periodId tag key, and periodId must
			 * be an integer string for parseInt.
			 */
			private View getItem6View(int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				final UserRentalTreasure item = (UserRentalTreasure) getItem(position);
				View view = convertView;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.activity_rent_house_treasure_item6, parent, false);
					holder = new Holder();
					holder.periodId = (TextView) findViewByID(view, R.id.periodId);
					holder.createTime = (TextView) findViewByID(view, R.id.createTime);
					holder.mobile = (TextView) findViewByID(view, R.id.mobile);
					holder.amount = (TextView) findViewByID(view, R.id.amount);
					view.setTag(R.id.periodId, holder);
				} else {
					holder = (Holder) view.getTag(R.id.periodId);
				}


				holder.periodId.setText("第" + OneMoneyUtil.getOneMoneyNumString(Integer.parseInt(item.periodId)) + "期");
				holder.createTime.setText(DateUtil.strFormatTimeStrYyyyMmDd(item.createTime));
				holder.mobile.setText(OneMoneyUtil.getPatternName(item.mobile));
				holder.amount.setText(item.amount + "元");
				return view;

			}

			/**
			 * Summary row, rebound each call. Remaining is MAXPRICE minus the amount sold, and the
			 * bar uses the same two numbers.
			 */
			private View getItemView2(int position, View conView, ViewGroup parent) {
				final UserRentalTreasure item = (UserRentalTreasure) getItem(position);
				View view = conView;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.activity_rent_house_treasure_item2, parent, false);

				}
				TextView periodId = (TextView) findViewByID(view, R.id.periodId);
				TextView createTime = (TextView) findViewByID(view, R.id.createTime);
				TextView amount = (TextView) findViewByID(view, R.id.amount);
				TextView amountStr = (TextView) findViewByID(view, R.id.amountStr);
				TextView day = (TextView) findViewByID(view, R.id.day);
				TextView rate = (TextView) findViewByID(view, R.id.rate);
				ProgressBar progressBar = (ProgressBar) findViewByID(view, R.id.ProgressBar);

				// Integer months. For example, 90 days shows 3 and 45 days shows 1.
				day.setText(DAY / 30 + "个月");

				rate.setText(getRate());
				periodId.setText("第" + OneMoneyUtil.getOneMoneyNumString(Integer.parseInt(item.periodId)) + "期");
				createTime.setText("开始计算收益时间" + DateUtil.strFormatTimeStrYyyyMmDd(item.nextCreateTime));
				amount.setText("已投:" + item.amount + "元");
				amountStr.setText("剩余:" + (MAXPRICE - item.amount) + "元");
				progressBar.setMax(MAXPRICE);
				progressBar.setProgress(item.amount);
				return view;
			}

			/**
			 * Positions 0, 1 and 2 each get their own type, and every later position is type 3.
			 * This is why getViewTypeCount returns 4.
			 */
			@Override
			public int getItemViewType(int position) {
				return position > 2 ? 3 : position;
			}

			@Override
			public int getViewTypeCount() {
				return 4;
			}

			/**
			 * Cached views for a recycled record row.
			 */
			class Holder {
				TextView periodId;
				TextView createTime;
				TextView mobile;
				TextView amount;
			}
		}

	}

	//数据加载管理器
	private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

		/**
		 * mPageCount is -1 until a response gives the total, which keeps loadNextPage from
		 * running. mPageNo is the page last requested.
		 */
		private int mPageCount;
		private int mPageNo;

		public final static int PAGE_SIZE = 20;

		public SearchOptions() {
			mPageCount = -1;
			mPageNo = 1;
		}

		/**
		 * A mismatch with the current request throws, and onApiEnd catches that as a failed load.
		 * The page count is a ceiling division: 45 records give 3 pages, 40 give 2, and 0 gives 0,
		 * which means no more pages.
		 */
		private void setTotalSize(int totalSize, int pageNo, int pageSize) {
			if (pageNo != mPageNo || pageSize != PAGE_SIZE) {
				throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + PAGE_SIZE + ", " +
						"pageNo:" + pageNo + ", pageSize:" + pageSize);
			}
			if (totalSize % PAGE_SIZE == 0) {
				mPageCount = totalSize / PAGE_SIZE;
			} else {
				mPageCount = totalSize / PAGE_SIZE + 1;
			}
			boolean hasMorePage = mPageCount > mPageNo;
			if (!hasMorePage) {
				ToastUtil.showShort("已加载完全部购买记录");
			}
			mListContent.setHasMorePage(hasMorePage);
		}

		/**
		 * Clears the known page count so that load-more is refused until page 1 answers.
		 */
		private synchronized void loadFirstPage() {
			mPageCount = -1;
			loadPage(1);
			if (mListContent.mAdapter.isEmpty()) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
			}
		}

		/**
		 * mPageNo is set before the request so that onApiEnd accepts this page's result.
		 */
		private synchronized void loadPage(int pageNo) {
			mPageNo = pageNo;
			loadData();
		}

		/**
		 * Moves on only when the page count is known and the current page is below it; otherwise
		 * it logs and shows a toast.
		 */
		private synchronized void loadNextPage() {
			if (mPageCount > 0 && mPageNo < mPageCount) {
				loadPage(mPageNo + 1);
				ToastUtil.showShort("正在加载更多购买记录");
			} else {
				Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, PAGE_SIZE);
				Toast.makeText(RentalTreasureActivity.this, "已加载完所有购买记录", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Builds a new loader for each request. Building it also retires every earlier loader
		 * through the shared static tag.
		 */
		private synchronized void loadData() {
			HouseListLoader loader = new HouseListLoader(this,RentalTreasureActivity.this);
			loader.load(PAGE_SIZE, mPageNo, this);
		}

		/**
		 * Any change to the options restarts paging from page 1.
		 */
		private void notifyOptionsChanged() {
			loadFirstPage();
		}

		/**
		 * These three callbacks log, print any exception and forward the loader's page size and
		 * number to ListContent.
		 */
		@Override
		public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
		}

		@Override
		public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
		}

		@Override
		public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
			if (exception != null) {
				exception.printStackTrace();
			}
			mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
		}
	}

	/**
	 * Starts this screen for the given plan type.
	 */
	public static void open(Context context, int type) {
		Intent intent = new Intent(context, RentalTreasureActivity.class);
		intent.putExtra("type", type);

		context.startActivity(intent);
	}


	//获取订单号
	private static class PayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
		/**
		 * Fetches an order number behind a modal dialog. It reports to the activity through a weak
		 * reference so that a pending request does not keep a closed activity alive.
		 */
		private WeakReference<RentalTreasureActivity> mActivityRef;
		/**
		 * Share count typed in the dialog, sent as the order amount.
		 */
		private String mAmount;
		private String mPeriodId;
		private FreeDialog mDialog;
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;

		public PayLoader(RentalTreasureActivity activity, String amount, String periodId) {
			setFlagShow(7);
			mActivityRef = new WeakReference<RentalTreasureActivity>(activity);

			mAmount = amount;
			mPeriodId = periodId;
		}

		private RentalTreasureActivity getRentalTreasureActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * Only one load may run at a time, and a second call while loading throws; after a
		 * successful load, further calls do nothing.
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
		 * Clears the dialog references under the lock and dismisses outside it. Once mDialog is
		 * null, isAvailable returns false.
		 */
		private void notifyLoadEnd(boolean success) {
			final Dialog dialog;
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
		 * The dialog cannot be closed with Back or by touching outside it. Its cancel button calls
		 * cancel(), which still fires the cancel listener, so the load ends unsuccessfully.
		 */
		private void load() {
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					((TextView) findViewByID(R.id.title)).setText("正在获取订单号");
					final View dialogBtnCancel = findViewByID(R.id.btnCancel);
					final View dialogBtnRetry = findViewByID(R.id.btnOk);

					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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

					// The request starts from onCreate, so the weak references to the text and the
					// retry button already exist when the callbacks read them.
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
		 * Hides retry until a network failure shows it again. Nothing is sent if the activity is
		 * gone, and a missing login user only shows a toast.
		 */
		private void startAssestApi() {
			mDialogBtnRetry.get().setVisibility(View.GONE);
			RentalTreasureActivity fragment = getRentalTreasureActivity();
			if (fragment != null) {
				MainData data = (MainData) MainData.getInstance();
				User user = data.getUserData().getLoginUser(false);
				if (user == null) {
					ToastUtil.showShort("登录无效，请重新登录");
					return;
				}
				UserRenalPayOrderNoApi api = new UserRenalPayOrderNoApi(this);
				api.setUserId(user.userId);
				api.setAmount(""+mAmount);
				api.setType(fragment.type);
				api.setPeriodId(mPeriodId);

				api.execute(this);
			}
		}

		/**
		 * True only while the activity is alive and usable and this loader's dialog is still held.
		 */
		@Override
		public boolean isAvailable() {
			RentalTreasureActivity activity = mActivityRef.get();
			if (activity != null && activity.isAvailable() && mDialog != null) {
				return true;
			}
			return false;
		}

		/**
		 * A network exception keeps the dialog open and shows retry. Any other outcome shows a
		 * toast and ends the load, and the success flag depends only on whether there was an
		 * exception. A status code of -9 gets its own "ended" toast.
		 */
		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
				}
			} else {
				RentalTreasureActivity activity = getRentalTreasureActivity();
				if (activity != null) {
					if (result != null && result.isOk()) {
						ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();

						if (entity != null) {
							if (EmptyUtil.isEmpty(entity.result.orderNo)) {
								Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
							} else {
								// Stored on the activity so that openSuccess can pass it on after
								// payment. The price must be an integer string for parseInt.
								activity.mOrderNo = entity.result.orderNo;
								Intent intent = new Intent(activity, PaymentActivity.class);
								intent.putExtra("extra_orderNo", entity.result.orderNo);
								intent.putExtra("extra_payment_price_info", activity.mTitle);
								intent.putExtra("extra_payment_price_num", Integer.parseInt(entity.result.price));
								activity.startActivityForResult(intent, REQUEST_CODE_USER_PAY);

								Toast.makeText(activity, "获取订单号成功！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (result != null && result.getStatusCode() == -9) {
							Toast.makeText(activity, "本期活动已结束！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
						}
					}
					notifyLoadEnd(exception == null);

				}
			}
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				textView.setText("正在获取订单号...");
			} else {
				Logx.e("CityAreaLoader onShowLoading textView is null");
			}
		}

		/**
		 * Progress is shown only above 0%.
		 */
		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				int p = progressInfo.getProgressPercentInt();
				if (p > 0) {
					textView.setText("正在获取订单号..." + p + "%");
				}
			} else {
				Logx.e("CityAreaLoader onShowProgress textView is null");
			}
		}
	}

	//历史购买记录请求数据
	private static class HouseListLoader extends UiCallback<Page<UserRentalTreasure>> implements Available {
		/**
		 * Shared by all instances and always points to the newest loader's tag. Only the most
		 * recently constructed loader reports itself available.
		 */
		private static Object mLoadTag;
		private final Object mLoadTagPrivate;

		private WeakReference<OnHouseListLoadListener> mListenerRef;
		private WeakReference<RentalTreasureActivity> mActivityRef;
		private boolean mHasExecute;
		private int mPageSize;
		private int mPageNo;

		/**
		 * Page size and number start at -1 until load stores the real values.
		 */
		public HouseListLoader(OnHouseListLoadListener listener, RentalTreasureActivity activity) {
			mPageSize = -1;
			mPageNo = -1;
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<RentalTreasureActivity>(activity);
		}

		@Override
		public boolean isAvailable() {
			if (mLoadTag == mLoadTagPrivate) {
				RentalTreasureActivity activity = mActivityRef.get();
				if (activity != null && activity.isAvailable()) {
					OnHouseListLoadListener listener = mListenerRef.get();
					if (listener != null) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Single use: a second call throws. Page size and number are sent as strings and also
		 * kept, so every callback reports which page it belongs to.
		 */
		public void load(int pageSize, int pageNo, RentalTreasureActivity.SearchOptions options) {
			if (mHasExecute) {
				throw new IllegalAccessError("HouseListLoader 已经执行过");
			}
			mHasExecute = true;
			mPageSize = pageSize;
			mPageNo = pageNo;
			RentalTreasureListApi api = new RentalTreasureListApi(this);
			api.setRows(""+mPageSize);
			api.setStart(""+mPageNo);
			api.setType(mActivityRef.get().type);
			api.execute(this);
		}


		@Override
		protected void onShowLoading(ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<Page<UserRentalTreasure>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
			}
		}


		/**
		 * Receives the stored page size and number with each stage, so the listener can match a
		 * result to the page it asked for.
		 */
		public static interface OnHouseListLoadListener {
			void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from);

			void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from);

			void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserRentalTreasure>> result, Exception exception, SARespFrom from);
		}

	}

	/**
	 * Back finishes the activity. The comment button is hidden, but its click opens the comment
	 * list with this screen's source type.
	 */
	private class RentalTreasureSupportBar extends SupportBar {


		public RentalTreasureSupportBar(SupportActivity activity) {
			super(activity);
			findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RentalTreasureActivity.this.finish();
				}
			});

			TextView comment = (TextView) findViewByID(R.id.supportBarRight);
			comment.setVisibility(View.GONE);
			comment.setText("评论");

			comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							RentalTreasureActivity.this,
							SpecialCommentListActivity.class);
					intent.putExtra(
							"extra_comment_source_type_key",
							"" + SpecialCommentApiUtil
									.getCommentSourceType("extra_comment_rental_treasure"));
					RentalTreasureActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Forwards only the final result, and does so only while the activity is still referenced.
	 */
	private static class UIDataCallback extends UiCallback<UserRentalTreasure> {

		private final WeakObject<RentalTreasureActivity> mActivityRef;

		public UIDataCallback(RentalTreasureActivity activity) {
			mActivityRef = WeakObject.create(activity);
		}

		private RentalTreasureActivity getActivity() {
			return mActivityRef.get();
		}

		@Override
		protected void onShowEnd(ApiResponse<UserRentalTreasure> result, Exception exception, SARespFrom from) {
			if (getActivity() != null) {
				getActivity().onResultCallback(result, exception, from);
			}
		}
	}

	/**
	 * Total yuan for the current period, 0 until a summary loads.
	 */
	private int MAXPRICE = 0;
	/**
	 * Yuan per share. For example, 3 shares make an amount of 300.
	 */
	private int PRICE = 100;
}
