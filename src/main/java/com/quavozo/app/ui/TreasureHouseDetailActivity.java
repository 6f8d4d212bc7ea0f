/*
 * Shows one investable house: a header with photos, funding progress, labels, house facts and one
 * row per term rate, above a list of past purchase records, and it runs the purchase flow.
 * RentMoneyHouseLoadData builds the list adapter and starts a single-use ListContentLoader; the
 * loader's callbacks pass through SearchOptions into onApiEnd, which fills every header view. A
 * rate row's button opens JoinAtOnceDialog, whose confirm button calls brokerPay to create an
 * order and start PaymentActivity. The static orderNo set there is later read by openSuccess, from
 * either onActivityResult or onRestart, to pick the success page or a reload.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentMoneyHouseDetailApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.RentMoneyEntry;
import com.quavozo.app.api.impl.entity.RentMoneyRecordEntry;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.HeadViewDisplayer;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog.DialogOnLoaderListener;
import com.quavozo.app.widget.FlowLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;
import com.quavozo.app.widget.viewpager.InfiniteImageTitlePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;
import support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener;

/**
 * Header views are fields of the activity and are written by the inner RentMoneyHouseLoadData on
 * every load, so each reload overwrites the previous content in place.
 */
public class TreasureHouseDetailActivity extends SupportActivity{
	private SwipeRefreshLayout mSwipeRefresh;
	private MainData mData = (MainData) MainData.getInstance();
	private ListView mListView;
	private ProgressBar mProgressBar;
	private InfiniteViewPager mViewPager;
	private LinearLayout mSelectView;
	private TextView mHouseTitle;
	private TextView mTvHouseAddress;
	private FlowLayout mHouseCharacteristicView;
	
	private TextView mTvHouseTreasureTotal;
	private TextView mTvHasJoin;
	private TextView mTvHouseTreasureTime;
	
	private TextView mTvRemainNeed;
	private TextView mTvHouseArea;
	private TextView mBtnHouseDetail;
	private InfiniteImageTitlePageIndicator mPagerIndicator;
	private ImageView mSupportBarShare;
	/**
	 * Read from the "house_id" extra that open() puts in the launching intent; it is sent with the
	 * detail request, the record page, the share link and the purchase request.
	 */
	private String mHouseId;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		
		setContentView(R.layout.activity_treasure_house_detail);
		// Read before initView, because initView starts the first load and wires the record link,
		// and both use mHouseId.
		mHouseId = getIntent().getStringExtra("house_id");
		
		initView();
	}


		
	private void initView(){
		SupportBar supportBar = new SupportBar(getContext());
		supportBar.getTitle().setText(getResources().getString(R.string.rent_money_house_detail));
		mSupportBarShare = findViewByID(R.id.supportBarShare);
		// Hidden until a successful load in onApiEnd makes it visible, so sharing is only possible
		// once the picture URL for the share is known.
		mSupportBarShare.setVisibility(View.GONE);
		
		mListView = (ListView) findViewByID(R.id.listViewTreasure);
		// Inflated with no parent and added as a list header, so the header scrolls with the
		// records; the adapter is set later inside RentMoneyHouseLoadData, after the header is
		// already in place.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.include_treasure_house_detail_head, null);
		mListView.addHeaderView(view);
		mSwipeRefresh = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
		
		mViewPager = (InfiniteViewPager)findViewByID(view,R.id.imagesPager);
		mSelectView = (LinearLayout) findViewByID(view,R.id.selectView);
		mTvHouseTreasureTime = (TextView) findViewByID(view,R.id.tvHouseTreasureTime);
		mTvHouseTreasureTotal = (TextView) findViewByID(view,R.id.tvHouseTreasureTotal);
		mTvHasJoin = (TextView) findViewByID(view,R.id.tvHasJoin);
		mTvRemainNeed = (TextView) findViewByID(view,R.id.TvRemainNeed);
		mProgressBar = (ProgressBar) findViewByID(view,R.id.progressBar);
		mHouseTitle = (TextView) findViewByID(view,R.id.houseTitle);
		mTvHouseAddress =(TextView) findViewByID(view,R.id.tvHouseAddress);
		mTvHouseArea =(TextView) findViewByID(view,R.id.tvHouseArea);
		mBtnHouseDetail =(TextView) findViewByID(view,R.id.btnHouseDetail);
		mHouseCharacteristicView =(FlowLayout) findViewByID(view,R.id.houseCharacteristicView);
		mPagerIndicator =(InfiniteImageTitlePageIndicator) findViewByID(view,R.id.mPagerIndicator);
		
		mPagerIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// pull-to-refresh only while the pager is idle
				mSwipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
			}
		});

        // The "more" link opens the full purchase record page for the same house rather than
        // paging this list.
        TextView textview = (TextView) findViewByID(R.id.queryMore);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentMoneyHouseRecordActivity.open(TreasureHouseDetailActivity.this,mHouseId);
            }
        });
		// Constructing the loader object is enough to start loading: its constructor sets the
		// adapter and issues the first request.
		new RentMoneyHouseLoadData(this);
	}
	
	
	
	/**
	 * Builds the share payload; the picture URL is the first house photo captured in onApiEnd, or
	 * an empty string when the house has no photos.
	 */
	private void startShare(String picUrl) {
    	ShareMessage message = new ShareMessage(getContext());
    	message.setShareTitle("租房理财");
    	message.setShareMessage("租房理财预期年化收益率最高可达14.4%");
        // When there is no picture URL the image is left unset.
        if (!EmptyUtil.isEmpty(picUrl)) {
        	message.setShareImageUrl(picUrl);
		}
    	// The share link points at the server's info page for this house, keyed by mHouseId.
    	message.setShareUrl(Host.getPHPAddress() + "index.php/financing/info/index?houseId=" + mHouseId);
        message.startShare();
    }
	
	
    /**
     * Request code matched in onActivityResult to recognise the return from PaymentActivity.
     */
    public static final int REQUEST_CODE_PAY = 1001;
 
	/**
	 * This is static, so it outlives this instance. openSuccess relies on it being set by an
	 * earlier brokerPay success to choose the success page over a reload, and clears it once used.
	 */
	private static String orderNo;

	/**
	 * Creates an order for the chosen amount and term and, once the server returns an order
	 * number, hands off to PaymentActivity. It is static and takes the activity as a parameter so
	 * the dialog can call it; price is already in yuan, for example 3 units give "300".
	 */
	private static void brokerPay(final TreasureHouseDetailActivity activity,final String price,String houseId,String mounth) {
		
        Map<String, Object> mParams =  new HashMap<String, Object>();
        mParams.put("amount", price);
        mParams.put("houseId", houseId);
        mParams.put("month", mounth);
        // The submit dialog sends these three parameters under request code 6016 and reports back
        // through onShowEnd.
        SubmitDataLoaderDialog su =new SubmitDataLoaderDialog(activity,mParams,6016,true);
		su.onLoadEndLister(new DialogOnLoaderListener() {
			
			@Override
			public void onShowEnd(ApiResponse result) {
				// A usable order needs a non-null, OK response with an entity whose result text
				// parses into a SimpleResult.
				if (result != null && result.isOk() && result.getEntity() != null ) {
					SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity()
    						.result.toString());
					
					if ( sresult != null) {
						
						Intent intent =new Intent(activity,PaymentActivity.class);
						// Saved before the payment screen starts so that openSuccess can find the
						// order after payment, whether it returns through onActivityResult or
						// onRestart.
						orderNo = sresult.orderNo;
						intent.putExtra("extra_orderNo", sresult.orderNo);
						intent.putExtra("extra_payment_price_num_string", sresult.price);
						intent.putExtra("extra_payment_price_info", "租房理财");
						activity.startActivityForResult(intent, REQUEST_CODE_PAY);
					}else {
						ToastUtil.showShort("获取订单号失败!");
					}
				}else {
					// Status code -9 gets its own message; every other failure shows the generic
					// order failure toast.
					if (null != result && result.getStatusCode() == -9) {
						ToastUtil.showShort("活动已经结束!");
					}else {
						ToastUtil.showShort("获取订单号失败!");	
					}
				}
			}
		});
		su.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payment request is handled. A non-OK result clears the saved order number, so a
		// later openSuccess reloads the page instead of showing the success screen.
		if (requestCode == REQUEST_CODE_PAY) {
			if (resultCode == Activity.RESULT_OK) {
				openSuccess();
			} else {
				orderNo = null;
			}
		}
	}
	
	/**
	 * Handles the case where payment finishes outside the activity result path: the logged-in
	 * user's userPayResp of 0 is taken as a completed payment.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if ( user != null ) {
        	if ( user.userPayResp == 0) {
        		Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
        		// Set back to -1 before openSuccess so that a later restart does not trigger the
        		// success path again for the same payment.
        		user.userPayResp = -1;
        		openSuccess();
        	}
		}
    }
	
	/**
	 * Opens the success page and finishes when a pending order number exists; otherwise it reloads
	 * the house data, which refreshes the funded amount after any other return.
	 */
	private void openSuccess(){
		if (!EmptyUtil.isEmpty(orderNo)) {
			// The static value is copied and cleared first, so a second call (for example from
			// both onActivityResult and onRestart) reloads instead of opening the success page
			// twice.
			String currentOrderNo = orderNo;
			orderNo = null;
			RentMoneyHouseSuccessActivity.open(currentOrderNo,(SupportActivity)TreasureHouseDetailActivity.this);
			finish();
		}else{
			// A new loader object rebuilds the list adapter and issues a fresh request.
			new RentMoneyHouseLoadData(this);
		}
	}
	/**
	 * Entry point for other screens; the house id travels as the "house_id" extra read in
	 * onCreateSupport.
	 */
	public static void open(Context context, String houseId) {
		Intent intent = new Intent(context, TreasureHouseDetailActivity.class);
		intent.putExtra("house_id", houseId);
		context.startActivity(intent);
	}
	
	
	/**
	 * Single-use callback for one detail request. It holds the listener and activity only weakly,
	 * so a pending request does not keep either alive, and it forwards the loading, progress and
	 * end callbacks to the listener while both references remain set.
	 */
	private static class ListContentLoader extends UiCallback<RentMoneyEntry>
			implements Available {
		/**
		 * Static and shared by every loader: it holds the private tag of the most recently
		 * constructed loader, so creating a new loader makes all older ones report unavailable.
		 */
		private static Object mLoadTag;
		private final Object mLoadTagPrivate;
		private WeakReference<OnHouseListLoadListener> mListenerRef;
		private WeakReference<TreasureHouseDetailActivity> mActivityRef;
		
		/**
		 * Guards load so each loader instance issues its request at most once.
		 */
		private boolean mHasExecute;

		public ListContentLoader(OnHouseListLoadListener listener,
				TreasureHouseDetailActivity activity) {
			super();
			setFlagShow(7);
			mLoadTagPrivate = new Object();
			// Registering as the newest loader happens in the constructor, so a loader counts as
			// current from the moment it is created, even before load runs.
			mLoadTag = mLoadTagPrivate;
			mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
			mActivityRef = new WeakReference<TreasureHouseDetailActivity>(activity);
		}

		/**
		 * Returns true only when this loader is still the newest one and both the activity and the
		 * listener are still reachable, with the activity reporting itself available.
		 */
		@Override
		public boolean isAvailable() {
			// only the most recently created loader delivers results
			if (mLoadTag != mLoadTagPrivate) {
				return false;
			}
			TreasureHouseDetailActivity activity = mActivityRef.get();
			if (activity != null && activity.isAvailable()
					&& mListenerRef.get() != null) {
				return true;
			}

			return false;
		}

		public void load(String houseId) {
			// Calling load twice on one instance throws instead of sending a second request; a
			// reload needs a new loader, as SearchOptions.loadData creates.
			if (mHasExecute) {
				throw new IllegalAccessError("ListContentLoader 已经执行过");
			}
			mHasExecute = true;
			RentMoneyHouseDetailApi api = new RentMoneyHouseDetailApi(this);
			api.setHouseId(houseId);
			api.execute(this);
		}

		/**
		 * Each forwarding callback silently does nothing once the listener has been collected.
		 */
		@Override
		protected void onShowLoading(ApiResponse<RentMoneyEntry> result,
				Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowLoading(result, exception, from);
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<RentMoneyEntry> result,
				ProgressInfo progressInfo, Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowProgress(result,
						progressInfo, exception, from);
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<RentMoneyEntry> result,
				Exception exception, SARespFrom from) {
			OnHouseListLoadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onHouseListLoadShowEnd(result, exception, from);
			}
		}

		public static interface OnHouseListLoadListener {
			public void onHouseListLoadShowLoading(ApiResponse<RentMoneyEntry> result,
					Exception exception, SARespFrom from);

			public void onHouseListLoadShowProgress(ApiResponse<RentMoneyEntry> result,
					ProgressInfo progressInfo, Exception exception,
					SARespFrom from);

			public void onHouseListLoadShowEnd(ApiResponse<RentMoneyEntry> result,
					Exception exception, SARespFrom from);
		}
	}

	/**
	 * Owns one load cycle: it wires the retry and pull-to-refresh hooks, installs a fresh record
	 * adapter and starts the first request from its constructor. onApiEnd then copies the response
	 * into the activity's header views and list.
	 */
	private class RentMoneyHouseLoadData implements OnRefreshListener{
	
        private final LoadingLayout mLoadingLayout;
        
		private Animation mAnimRefreshShow;
		private Animation mAnimRefreshHide;
	    private TreasureHouseDetailActivity context;

		public DataAdapter mAdapter;
        
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private SearchOptions mSearchOptions;
		public RentMoneyHouseLoadData(TreasureHouseDetailActivity context) {
			super();
			this.context = context;
			mLoadingLayout = (LoadingLayout) context.findViewById(R.id.loading_layout);
			// Retry from the failure view runs the same path as pull-to-refresh, going through a
			// new single-use loader.
			mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });
			mAnimRefreshShow = AnimationUtils.loadAnimation(context, R.anim.slide_from_up_self100);
			mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			mAnimRefreshHide = AnimationUtils.loadAnimation(context, R.anim.slide_to_up_self100);
			mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			// Each new instance replaces the refresh listener on the shared SwipeRefreshLayout, so
			// only the latest instance handles pulls.
			context.mSwipeRefresh.setOnRefreshListener(this);
			
			mSwipeAdapter = new SwipeAdapter<Adapter>();
			mSwipeAdapter.setOnLoadMoreListener(new OnLoadMoreListener());
			// The list gets DataAdapter directly; the SwipeAdapter wraps it and is called from
			// DataAdapter.getView for each row.
			mAdapter = new DataAdapter(context, mSwipeAdapter);
			mSwipeAdapter.setAdapter(mAdapter);
			
			context.mListView.setAdapter(mAdapter);
			mSearchOptions = new SearchOptions();
			// The last constructor step, so every field used by the callbacks is already assigned
			// when the request starts.
			mSearchOptions.loadData();
		}
	
		/**
		 * Applies one response to the screen. A null page sets the failed state, and any exception
		 * while filling views clears the records and also sets the failed state. Otherwise the
		 * records, photos, funding numbers, labels, house facts and rate rows are replaced and the
		 * share button is enabled.
		 */
		public  void onApiEnd(ApiResponse<RentMoneyEntry> result,
				Exception exception, SARespFrom from) {
				RentMoneyEntry page =null;
				// The spinner stops first, so it stops whether the result is a success or a
				// failure.
				context.mSwipeRefresh.setRefreshing(false);
	            ensureRefreshTipHiding();
			if (result != null && result.getEntity() != null) {
				page = result.getEntity().result;
			}
			try {
			if ( page != null ) {
				mAdapter.clear();
				// Records are cleared before being re-added, so a refresh never appends
				// duplicates.
				if (page.buyRecords.size() > 0) {
	                mAdapter.addAll(page.buyRecords);
	            }

				String picUrl ="";
				if (page.houseInfo != null && page.houseInfo.pictureList != null) {
					if (page.houseInfo.pictureList.size() > 0 ) {
						// The list of photos is wrapped in InfinitePagerAdapter for the looping
						// pager; the local name shadows the record adapter field.
						PageImgAdapter adsAdapter = new PageImgAdapter(page.houseInfo.pictureList);
				        InfinitePagerAdapter mAdapter = new InfinitePagerAdapter(adsAdapter);
				        context.mViewPager.setAdapter(mAdapter);
				        context.mPagerIndicator.setViewPager(context.mViewPager);
				        // With a single photo, the pager's page listener is removed and the
				        // indicator is hidden.
				        if (page.houseInfo.pictureList.size() == 1) {
				        	context.mViewPager.setOnPageChangeListener(null);
				        	context.mPagerIndicator.setVisibility(View.GONE);
						}
						if (page.houseInfo.pictureList.size() > 0 ) {
							picUrl = page.houseInfo.pictureList.get(0).url;
						}
					}
				}
				// Progress uses the raw amounts as max and progress. For example, a total of 50000
				// with 20000 bought shows the bar at 40% and a remaining amount of 30000.
				if (page.chipInfo != null) {
					context.mProgressBar.setMax(page.chipInfo.totalAmount);
					context.mProgressBar.setProgress(page.chipInfo.hasBuyAmount);
					context.mTvHouseTreasureTotal.setText(page.chipInfo.totalAmount+"元");
					context.mTvHasJoin.setText("已投"+page.chipInfo.hasBuyAmount+"元");
					// Dates from the server have "-" replaced by ".", so the start and end dates
					// are shown with dots, separated by "-".
					context.mTvHouseTreasureTime.setText("投资时间:"+page.chipInfo.startTime.replace("-", ".")+"-"+page.chipInfo.endTime.replace("-", "."));
					context.mTvRemainNeed.setText("剩余"+(page.chipInfo.totalAmount-page.chipInfo.hasBuyAmount)+"元");

                    // Old labels are removed first; showLabel is a comma-separated string, and
                    // each piece becomes one label view.
                    context.mHouseCharacteristicView.removeAllViews();
                    if ( !EmptyUtil.isEmpty(page.chipInfo.showLabel)) {
                        context.mHouseCharacteristicView.addTextLabels(page.chipInfo.showLabel.split(","));
                    }
       
				}
				if (page.houseInfo != null) {
					context.mHouseTitle.setText(page.houseInfo.title);
					context.mTvHouseAddress.setText(page.houseInfo.address);
					context.mTvHouseArea.setText(page.houseInfo.room+"室"+page.houseInfo.hall+"厅("+page.houseInfo.useArea+"㎡)");
					// Uses the house id from the response rather than mHouseId for the preview
					// page.
					final String houseId = page.houseInfo.houseId;
					context.mBtnHouseDetail.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								HouseDetailPreviewActivity.open(TreasureHouseDetailActivity.this,houseId,true);
							}
						});
				}
				// One row is inflated per rate and added to mSelectView after the old rows are
				// removed; with an empty list, the old rows stay as they were.
				if (page.rates != null) {
					if ( page.rates.size() > 0 ) {
						context.mSelectView.removeAllViews();
						for (int i =0;i<page.rates.size();i++) {
			        		final RentMoneyEntry.Rate rate = page.rates.get(i);
			        		View view = LayoutInflater.from(getContext()).inflate(R.layout.include_treasure_deadline_choose_item, null);
			        		TextView textrate = (TextView) SupportActivity.findViewByID(view, R.id.textrate);
			        		// Rates are fractions shown as percentages with two decimals, for
			        		// example 0.144 becomes "14.40%".
			        		textrate.setText(String.format("%.2f",rate.rate*100)+"%");
			        		TextView textrateLabel = (TextView) SupportActivity.findViewByID(view, R.id.textrateLabel);
			        		textrateLabel.setText(""+rate.month+"个月");
			        		TextView btn_num= (TextView)SupportActivity.findViewByID(view, R.id.btn_num);
			        		// The buy button is active only while the house is not fully funded
			        		// and the rate's remainMinute is not negative; otherwise the button is
			        		// greyed out with an "ended" label.
			        		if (page.chipInfo.totalAmount !=page.chipInfo.hasBuyAmount && rate.remainMinute >=0) {
			        			// The remaining amount caps the purchase. Dividing by 100 gives
			        			// the maximum number of 100-yuan units, for example 30000
			        			// remaining allows 300 units.
			        			final int sPrice = (page.chipInfo.totalAmount-page.chipInfo.hasBuyAmount);
			        			btn_num.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										new JoinAtOnceDialog(TreasureHouseDetailActivity.this, rate,mHouseId,sPrice/100).show();
									}
								});
							}else {
								btn_num.setBackgroundColor(getResources().getColor(R.color.color_999999));
								btn_num.setText("投资结束");
							}
			        	
			        		context.mSelectView.addView(view);
			        	}
					}
				}
				// Copied into a final local so the share click handler can capture the first
				// photo's URL.
				final String shareImgUrl = picUrl;
				mSupportBarShare.setVisibility(View.VISIBLE);
				context.mSupportBarShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
			        	startShare(shareImgUrl);
					}
				});
				mLoadingLayout.setLoadingStatus(Status.loading_success);
				
			}else {
				mLoadingLayout.setLoadingStatus(Status.loading_failed);
				
			}
			}catch (Exception e) {
				mAdapter.clear();
				mLoadingLayout.setLoadingStatus(Status.loading_failed);
				e.printStackTrace();
			}
		}

		 /**
		  * The load-more hook has no action, so the record list is only loaded as a whole.
		  */
		 private class OnLoadMoreListener implements SwipeAdapter.OnLoadMoreListener {
			@Override
			public void onLoadMore() {
			}
		}
		private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
			/**
			 * Switches the layout to loading and creates a new loader. Because that loader becomes
			 * the newest, results from any earlier request still in flight are no longer reported
			 * as available.
			 */
			private synchronized void loadData() {
				mLoadingLayout.setLoadingStatus(Status.loading);
				ListContentLoader loader =new ListContentLoader(this,context);
				loader.load(mHouseId);
			}
			@Override
			public void onHouseListLoadShowLoading(
					ApiResponse<RentMoneyEntry> result,
					Exception exception, SARespFrom from) {
				if (exception != null) {
		            exception.printStackTrace();
		        }
			}
			@Override
			public void onHouseListLoadShowProgress(
					ApiResponse<RentMoneyEntry> result,
					ProgressInfo progressInfo, Exception exception,
					SARespFrom from) {
				if (exception != null) {
		            exception.printStackTrace();
		        }
			}

			@Override
			public void onHouseListLoadShowEnd(
					ApiResponse<RentMoneyEntry> result,
					Exception exception, SARespFrom from) {
				if (exception != null) {
		            exception.printStackTrace();
				}
				// Only the end callback reaches onApiEnd; the loading and progress callbacks just
				// print any exception.
				onApiEnd(result, exception, from);
			}
		}
        private void ensureRefreshTipHiding() {
        }

        /**
         * Pull-to-refresh reloads through the same single-use loader path as the first load.
         */
        @Override
        public void onRefresh() {
            mSearchOptions.loadData();
        }
        @Override
        public void onDrag(float diff, float max) {
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

		/**
		 * Purchase record rows; the items are the RentMoneyRecordEntry objects added in onApiEnd.
		 */
		private class DataAdapter extends ArrayAdapterSupport<Object> {

			private SwipeAdapter<Adapter> mSwipeAdapter;

			public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
				super(context, 0);
				mSwipeAdapter = swipeAdapter;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The swipe adapter is given the row first, then the row is built and returned by
				// getTypeHouseItemView.
				mSwipeAdapter.getViewSwipe(position,convertView,parent);
				return getTypeHouseItemView(position, convertView, parent);
			}

			class ViewHolder{
			    ImageView headImg;
			    TextView tvInvestTime;
			    TextView tvUserName;
			    TextView tvInvestNum;
			    TextView tvInComeNum;
			}
	        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
	        	final RentMoneyRecordEntry item = (RentMoneyRecordEntry) getItem(position);
	        	ViewHolder holder=null;
	            if (convertView == null) {
	                convertView = getLayoutInflater().inflate(R.layout.item_treasure_house_record, parent, false);
	                holder = new ViewHolder();
	                holder.headImg = findViewByID(convertView, R.id.headImg);
	                holder.tvInvestTime = findViewByID(convertView, R.id.tvInvestTime);
	                holder.tvUserName = findViewByID(convertView, R.id.tvUserName);
	                holder.tvInvestNum = findViewByID(convertView, R.id.tvInvestNum);
	                holder.tvInComeNum = findViewByID(convertView, R.id.tvInComeNum);
	                // The holder is stored under a resource-id tag key and read back with the same
	                // key when a row view is recycled.
	                convertView.setTag(R.id.tvInComeNum, holder);
	                
	            } else {
	            	holder = (ViewHolder) convertView.getTag(R.id.tvInComeNum);
	            }

	            updateView(item,holder);
	            return convertView;
	        }

	        /**
	         * Fills one record row: a round avatar, the time, a name derived from the mobile
	         * number, the whole-yuan amount and the rate as a two-decimal percentage.
	         */
	        private void updateView(final RentMoneyRecordEntry item, ViewHolder holder) {
	            //圆形图片的大小
	            final int GRAVATAR_SIZE = DimenUtil.dp2px(53);

	            //载入圆形图片
	            int rx=GRAVATAR_SIZE / 2;
	            int ry=GRAVATAR_SIZE / 2;
	            // The corner radii are half of the 53dp size, which makes the avatar a circle;
	            // HeadViewDisplayer is given user_logo as its default image.
	            ImageLoader.display(item.logoUrl,
	            		holder.headImg, -1, -1, rx, ry, null,
						new HeadViewDisplayer<>(context, R.drawable.user_logo), null);
	            
	            holder.tvInvestTime.setText("投资时间:"+item.createTime);
		    		holder.tvUserName.setText(OneMoneyUtil.getPatternName(item.mobile));
		    		holder.tvInvestNum.setText("投资金额:"+String.format("%.0f", item.amount)+"元");;
		    		holder.tvInComeNum.setText(String.format("%.2f", item.rate*100)+"%");
	        }

		}
        /**
         * Plain pager adapter over the response's photo list, with one full-bleed ImageView per
         * position, wrapped by InfinitePagerAdapter in onApiEnd.
         */
        private class PageImgAdapter extends PagerAdapter{

            private final List<Picture> mImgs;
            
            public PageImgAdapter(List<Picture> list) {
                mImgs = list;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
              container.removeView((View)object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
            	// Positions index mImgs directly, so they must be within 0 to getCount()-1 as
            	// passed by the wrapping adapter.
            	final Picture item = mImgs.get(position);
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView);
                ImageLoader.display(item.url,imageView);
                imageView.setImageResource(R.drawable.default_loading_banner);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

              return imageView;
            }

           @Override
           public int getCount() {
             return mImgs.size();
           }

           @Override
           public boolean isViewFromObject(View view, Object object) {
             return view == object;
           }
        }
	}
	
	/**
	 * Purchase dialog for one rate. The user picks a count of 100-yuan units between 1 and
	 * totalNum, sees the total, rate and expected return, and confirms through brokerPay.
	 */
	public static class JoinAtOnceDialog extends FreeDialog{
	    private TextView mTotal_tv;
	    private CheckBox mIsAgree_cb;
	    private ImageView mSurplus_iv, mPlus_iv;
	    private EditText mSelected_et;
	    private TextView mAgreeText;
	    private TextView mYield;
	    private TextView mExpectedMoney;
		private final TreasureHouseDetailActivity activity;
		
		private final RentMoneyEntry.Rate mInfo;
		private String mHouseId;
	    
	    private MainData mainData = (MainData)MainData.getInstance();
	    
	    
	    /**
	     * Maximum number of 100-yuan units, taken from the unfunded remainder in onApiEnd. The
	     * plus button and the text watcher both clamp to it.
	     */
	    private int totalNum;
	    
	    
		public JoinAtOnceDialog(TreasureHouseDetailActivity activity,RentMoneyEntry.Rate rate,String houseId,int totalNum) {
			super(activity,R.layout.rent_money_buy_dialog);
			this.activity = activity;
			mInfo =rate;
			mHouseId =houseId;
			
			this.totalNum = totalNum;
		}

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        mSurplus_iv = findViewByID(R.id.surplus);
	        mPlus_iv = findViewByID(R.id.plus);
	        mSelected_et = findViewByID(R.id.selected_count_et);
	        mTotal_tv = findViewByID(R.id.total_pay);
	        mIsAgree_cb = findViewByID(R.id.checkBox);
	        mYield = findViewByID(R.id.mYield);
	        mAgreeText = findViewByID(R.id.agreeText);
	        mExpectedMoney = findViewByID(R.id.mExpectedMoney);
	        
	        TextView rent_money_desc = findViewByID(R.id.rent_money_desc);
	        // Fills the description string resource with the fixed value 50000.
	        rent_money_desc.setText(activity.getResources().getString(R.string.rent_money_house_dialog_desc,50000));

	        setListener();
	        // The dialog opens showing figures for one unit.
	        initValue(1);
	    }
		/**
		 * Recomputes the three figures for num units: the total is num times 100 yuan, and the
		 * return is simple interest over month*30 days on a 365-day year.
		 */
		private void initValue(int num){
			mTotal_tv.setText(num*100+"元");
			mYield.setText(String.format("%.2f", mInfo.rate*100)+"%");
			// Example: 2 units at rate 0.12 for 6 months gives 200*0.12/365*180 = 11.835..., shown
			// as "11.84".
			double price = num *100* mInfo.rate/365 * (mInfo.month*30);
			mExpectedMoney.setText(String.format("%.2f", price)+"元");  
		}

		private void setListener() {

			mAgreeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    
				}
			});
			
	        // Minus lowers the count only while it is above 1, so the button alone never takes it
	        // below one unit; empty text counts as 0 and does nothing.
	        mSurplus_iv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String numStr = mSelected_et.getText().toString();
	                try {
	                	if (EmptyUtil.isEmpty(numStr)) {
	                		numStr = "0";
	    				}
	                    int num = Integer.parseInt(numStr);
	                    if (num > 1) {
	                        mSelected_et.setText(String.valueOf(--num));
	                        initValue(num);
	                    }
	                }catch (Exception e){
	                    e.printStackTrace();
	                }
	            }
	        });
	        
	        // Plus treats empty text as 0, adds one and clamps to totalNum. For example, with
	        // totalNum 300, a value of 300 stays at 300.
	        mPlus_iv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String numStr = mSelected_et.getText().toString();
	                try {
	                	if (EmptyUtil.isEmpty(numStr)) {
	                		numStr = "0";
	    				}
	                    int num = Integer.parseInt(numStr);
	                    num ++ ;
	                    if (num > totalNum) {
							num = totalNum;
							}
	                    mSelected_et.setText(String.valueOf(num));
	                    initValue(num);
	                }catch (Exception e){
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
	        
	        // Confirm checks for a positive count, the agreement checkbox and a logged-in user,
	        // then starts the order. Without a user it returns and the dialog stays open; in every
	        // other case it closes.
	        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	                String numStr = mSelected_et.getText().toString();
	                try {
	                	if (EmptyUtil.isEmpty(numStr)) {
	                		numStr = "0";
	    				}
	                    int num = Integer.parseInt(numStr);
	                    if (num <= 0) {
	                    	ToastUtil.showShort(activity.getString(R.string.please_input_right_num));
	                    	return;
	                    }
	                    if (!mIsAgree_cb.isChecked()) {
	                    	ToastUtil.showShort("请阅读并同意活动规则");
							return;
						}
	                   final User loginUser = mainData.getUserData().getLoginUser(true);
	                   if ( loginUser == null ) {
	                	   return;
	           			}
	                    // The amount is sent in yuan as a string, for example 3 units become
	                    // "300", together with the rate's term in months.
	                    brokerPay(activity,""+ num * 100,mHouseId,""+mInfo.month);
	                }catch (Exception e){
	                    e.printStackTrace();
	                }
	                dismiss();
	            }
	        });
	        // Keeps typed values within totalNum and refreshes the figures on every edit.
	        mSelected_et.addTextChangedListener(new TextWatcher() {
	            public String temp;
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	                temp = s.toString();
	            }
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                try {
	                    int i = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
	                    if (i > totalNum) {
	                    	i = totalNum;
		                    ToastUtil.showShort(activity.getString(R.string.not_buy_more));
		                    // Writing the clamped value fires this watcher again; the clamped
		                    // value is no longer above totalNum, so the second pass only refreshes
		                    // the figures.
		                    mSelected_et.setText(String.valueOf(i));
		                    mSelected_et.setSelection(String.valueOf(i).length());
		                }else if (start == 0 && s.charAt(0) == '0' && i == 0) {
	                        i ++;
	                    }
	                    initValue(i);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	            @Override
	            public void afterTextChanged(Editable s) {

	            }
	        });
	    }

	}
}
