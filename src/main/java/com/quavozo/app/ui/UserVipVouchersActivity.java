/*
 * Shows the logged-in user's shopping-card list with paging and pull-to-refresh, two balance
 * banners, and flows to claim a card and to reveal a card's number and password. onResume calls
 * loadData, which starts the first page through SearchOptions, ListContentLoader and back into
 * ListContent for rendering, and separately fetches balances whose callback wires the join and
 * draw buttons. Revealing a password chains SelectPayPasswordLoader, which checks that a pay
 * password exists, into DataLoader, which fetches the card password; after one success the pay
 * code is kept on the activity and reused without prompting. Claiming goes through DrawDialog, fed
 * by onActivityResult, then DrawCardVipLoader, which reloads everything on success. Older list and
 * balance requests are screened out by comparing tag objects in isAvailable.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckSettingPayPasswordApi;
import com.quavozo.app.api.impl.SelectCardPasswordApi;
import com.quavozo.app.api.impl.SelectUserCardMoneyApi;
import com.quavozo.app.api.impl.UserDrawCardApi;
import com.quavozo.app.api.impl.UserVipVouchersApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserVipVouchers;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.VipUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 *
 * 用户，我的消费 - 购物卡
 *
 */
public class UserVipVouchersActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private Context mContext;
	private	View mVipATicktNumView;
	private	View mVipPubHouseTicktNumView;
	private View mDrawBtn;
	private View mExitBtn;
	private	TextView mVipATicktNum;
	private TextView mVipPubHouseTicktNum;
	private	View mAddVipBtn;
    /**
     * Shared singleton used for the logged-in user's id and, in onActivityResult, for the
     * temporary store that hands back the delivery address.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Created anew by showSendDialog; onActivityResult writes the chosen card type and address
     * into whichever instance is current, so the dialog must exist before those results arrive.
     */
    private DrawDialog mDrawDialog;
    /**
     * The two request codes let onActivityResult tell the card picker's result from the address
     * form's result; both are started from DrawDialog.
     */
    private static int REQUEST_CODE_VIP_SEND_INFO = 1;
	private static int REQUEST_CODE_SELECT_CARD = 2;
    /**
     * Pay code saved by DataLoader after its first successful fetch; SelectPayPasswordLoader
     * passes it straight to a new DataLoader once mIsFirst is true.
     */
    private String mPayPassword;
    /**
     * Starts false, so the first reveal asks for the pay code; DataLoader sets it to true on
     * success and nothing in this class sets it back.
     */
    private boolean mIsFirst;

    /**
     * Identity token of the newest balance request; every SimpleResultGetApiAvailable overwrites
     * it in its constructor and compares against it later.
     */
    private Object mSimpleResultGetTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // Views and helpers are built here once, after setContentView, because the ListContent
        // constructor looks its views up immediately; data loading is left to onResume so it
        // repeats on every return to the screen.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_vip_vouchers);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.user_vip_card_title));
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mExitBtn = findViewById(R.id.exitBtn);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    @Override
    protected void onResume(){
        // Reloads both the list and the balances whenever the screen comes back to the foreground,
        // for example after the pay-password or card-picker screens close.
        super.onResume();
        loadData();
    }

    /**
     * Also called by DrawCardVipLoader after a successful claim, so a claim refreshes both the
     * list and the banners.
     */
    private void loadData(){
        mSearchOptions.loadFirstPage();
        loadMoney();
    }
	private void loadMoney() {
		// The banner fields are looked up again on each call and must be assigned before execute,
		// because SimpleResultGetApiCallback reads them from the activity when the response
		// arrives.
		mVipATicktNumView = findViewById(R.id.vipATicktNumView);
		mVipATicktNum = (TextView) findViewByID(R.id.vipATicktNum);
		mAddVipBtn = findViewById(R.id.addVip);
		mVipPubHouseTicktNumView = findViewById(R.id.vipPubHouseTicktNumView);
		mVipPubHouseTicktNum = (TextView) findViewByID(R.id.vipPubHouseTicktNum);
		mDrawBtn = findViewById(R.id.drawBtn);
		// Constructing the availability object replaces the activity's tag, so any balance request
		// still pending from an earlier call stops counting as available.
		SelectUserCardMoneyApi api = new SelectUserCardMoneyApi(new SimpleResultGetApiAvailable(this));
		api.setUserId(mData.getUserData().getLoginUser(false).userId);
		api.execute(new SimpleResultGetApiCallback(this));
	}


	public static void open(Context context){
        context.startActivity(new Intent(context, UserVipVouchersActivity.class));
    }

    // Only the most recently started request stays available
    private static class SimpleResultGetApiAvailable extends WeakAvailable{
        /**
         * A fresh token per instance; the constructor copies it into the activity. Example:
         * request A stores tag A, then request B stores tag B, so A's isAvailable finds B in the
         * activity, compares unequal and returns false.
         */
        private Object mSimpleResultGetTag = new Object();

        public SimpleResultGetApiAvailable(UserVipVouchersActivity activity){
            super(activity);
            activity.mSimpleResultGetTag = mSimpleResultGetTag;
        }

        @Override
        public boolean isAvailable() {
            // True only when the weak parent check passes, the activity is still reachable and its
            // tag is still this instance's token.
            boolean result = false;
            if (super.isAvailable()){
                UserVipVouchersActivity activity = (UserVipVouchersActivity) getObject();
                if (activity != null && mSimpleResultGetTag == activity.mSimpleResultGetTag){
                    result = true;
                }
            }
            return result;
        }
    }


    /**
     * Callback for the balance request; it keeps the activity only through a weak reference so a
     * slow response cannot keep a closed screen alive, and only onShowEnd does any work.
     */
    private static class SimpleResultGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserVipVouchersActivity> mActivity;

        public SimpleResultGetApiCallback(UserVipVouchersActivity activity){
            super();
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserVipVouchersActivity getUserVipVouchersActivity(){
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Nothing happens if the activity has been collected.
            final UserVipVouchersActivity activity = getUserVipVouchersActivity();
            if(activity == null){
                return;
            }
            // Only status 0 updates the banners; a null result or any other status leaves them and
            // the button listeners untouched, so the join and draw buttons stay without listeners
            // until a balance load succeeds.
            if ((result != null) && (result.getStatusCode() == 0)) {
            	 String vipATicktNum = result.getEntity().result.vipATicktNum;
            	 String vipPubHouseTicktNum = result.getEntity().result.vipPubHouseTicktNum;
            	// Visibility rule for each banner: a parsed amount of zero or less hides it, a
            	// positive amount shows it, and a value that cannot be parsed shows it. Example:
            	// "0" gives GONE, "50" gives VISIBLE, "5.5" throws NumberFormatException and gives
            	// VISIBLE.
            	try {
            		 int n = Integer.parseInt(vipATicktNum);
            		 if (n <= 0) {
            			activity.mVipATicktNumView.setVisibility(View.GONE);
            		}else {
            			activity.mVipATicktNumView.setVisibility(View.VISIBLE);
            		}
				} catch (Exception e) {
					activity.mVipATicktNumView.setVisibility(View.VISIBLE);
				}
            	 try {
            		 int j = Integer.parseInt(vipPubHouseTicktNum);
            		 if (j <= 0) {
            			activity.mVipPubHouseTicktNumView.setVisibility(View.GONE);
					}else {
						activity.mVipPubHouseTicktNumView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					activity.mVipPubHouseTicktNumView.setVisibility(View.VISIBLE);
				}
            	
            	// The amount strings are inserted into the HTML as received and coloured orange;
            	// the text is set even when the banner above was hidden.
            	activity.mVipATicktNum.setText(Html.fromHtml("您有<font color='#ffa800'>"+ vipATicktNum+"元</font>购物卡待领取，领取请加入"));
            	activity.mVipPubHouseTicktNum.setText(Html.fromHtml("您有<font color='#ffa800'>"+ vipPubHouseTicktNum+"元</font>购物卡可领取，"));
            	activity.mAddVipBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, VipIntroductionActivity.class);
						// With CLEAR_TOP, an existing instance of the introduction screen in the
						// task is brought forward and the activities above it are removed, instead
						// of another copy being stacked.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});
            	
            	activity.mDrawBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens a fresh claim dialog on each tap.
						activity.showSendDialog();
					}
				});
            }
        }
    }

    /**
     * Holds the paging state: pages are numbered from 1, and a page count of -1 means the total is
     * not yet known. Each load creates a new ListContentLoader, and that construction alone makes
     * every earlier loader unavailable.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        private synchronized void loadData(){
            ListContentLoader listContentLoader = new ListContentLoader(this, UserVipVouchersActivity.this);
            // The current page number and fixed page size travel with the loader and come back in
            // every callback, which is how setTotalSize can match a response to the page it asked
            // for.
            listContentLoader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        /**
         * Reset to -1 by loadFirstPage and set from the response total in setTotalSize;
         * loadNextPage refuses to advance while it is not positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private void setTotalSize(int size, int pageNo, int pageSize){
            // A total for a page other than the current one throws; onApiEnd catches that and
            // shows the failure toast, so a late response for a superseded page does not change
            // the count.
            if ((pageNo != mPageNo) || (pageSize != mPageSize)){
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // Ceiling division of the total by the page size. Example: total 25 with size 10 gives
            // 25 % 10 = 5, so 2 + 1 = 3 pages; total 20 gives exactly 2; total 0 gives 0.
            if (size % mPageSize == 0){
                mPageCount = size / mPageSize;
            } else {
                mPageCount = size / mPageSize + 1;
            }

            // More pages exist only while the count exceeds the current page; page 3 of 3 gives
            // false and turns off load-more in the swipe adapter.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage(){
            // Clearing the count first stops loadNextPage from advancing until the fresh first
            // page reports its total.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo){
            // The page number is stored before the request starts, so setTotalSize checks
            // responses against the page just requested.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage(){
            // Advances only when the count is known and the current page is below it. Example:
            // count 3 on page 2 loads page 3; on page 3 it logs and shows the all-records-loaded
            // toast instead.
            if (mPageCount > 0 && (mPageNo < mPageCount)){
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // These three callbacks only log, print any exception and hand the call on to
            // ListContent with the page size and number the request was made with.
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            // The loading layout is set to failed or success before onApiEnd runs, so onApiEnd can
            // still override it with the empty status when the first page holds no items.
            if (exception != null){
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            } else {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * One-shot callback for a single page request: it is passed to the API both as its
     * availability check and as its UI callback, and it keeps the listener and activity only
     * through weak references.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserVipVouchers>> implements Available {
        /**
         * Static, so it is shared by every loader in the process; each constructor overwrites it
         * with its own token, which leaves only the most recently built loader available.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserVipVouchersActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        public ListContentLoader(OnHouseListLoadListener listener, UserVipVouchersActivity supportActivity){
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserVipVouchersActivity>(supportActivity);
        }

        @Override
        public boolean isAvailable() {
            // Unavailable when a newer loader has replaced the shared tag, when the activity is
            // gone or reports itself unavailable, or when the listener has been collected.
            if (mLoadTag != mLoadTagPrivate){
                return false;
            }
            UserVipVouchersActivity supportActivity = mActivityRef.get();
            if (supportActivity == null || !supportActivity.isAvailable()){
                return false;
            }
            OnHouseListLoadListener listener = mListenerRef.get();
            return listener != null;
        }

        public void load(int pageSize, int pageNo, String userId){
            // Each loader runs once; a second call throws IllegalAccessError instead of reusing
            // the instance.
            if (mHasExecute){
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            UserVipVouchersApi searchOptionsApi = new UserVipVouchersApi(this);
            searchOptionsApi.setUserId(userId);
            // The page number is sent as start and the page size as rows, both as strings; page 2
            // of size 10 sends start "2" and rows "10".
            searchOptionsApi.setStart(String.valueOf(mPageNo));
            searchOptionsApi.setRows(String.valueOf(mPageSize));
            searchOptionsApi.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Every request start, including later pages, switches the loading layout to its
            // loading state before the listener is told.
            mActivityRef.get().mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserVipVouchers>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The listener is held weakly, so if it has been collected the end of the request is
            // silently dropped.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * The three stages mirror the UI callback stages and add the page size and number the
         * request was made with.
         */
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Owns the list, the swipe-refresh container, the loading layout and a sliding tip bar;
     * pull-to-refresh, load-more and retry call into SearchOptions, and results return here
     * through SearchOptions' listener methods.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private final LoadingLayout mLoadingLayout;
        private ListView mList;
        private SwipeRefreshLayout mRefreshLayout;
        private FrameLayout mListContent;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 show the loading-more wording, page 1 the plain loading
            // wording.
            if (pageNo > 1){
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast requires the framework to supply SocketApiProgressInfo here; any other type
            // would raise ClassCastException.
            SocketApiProgressInfo socketApiProgressInfo = (SocketApiProgressInfo) progressInfo;
            int progress = socketApiProgressInfo.getProgressPercentInt();
            // Maps both phases onto one 0 to 100 scale with integer division: request progress
            // fills 0 to 50 and response progress fills 50 to 100. Example: request 60% shows 30,
            // response 40% shows 20 + 50 = 70, response 100% shows 100.
            if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST){
                progress /= 2;
            } else if (socketApiProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE){
                progress /= 2;
                progress += 50;
            } else {
                // Any other progress source throws, so a new source type in the framework must be
                // handled here first.
                throw new IllegalAccessError("error progress from " + socketApiProgressInfo.getFrom());
            }
            if (pageNo > 1){
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage){
            // Called from SearchOptions.setTotalSize once a response reports its total.
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserVipVouchers>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The spinner, load-more state and tip are reset first, whatever the outcome, so the
            // screen never stays in a loading state after a response.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            ensureRefreshTipHiding();

            Page<UserVipVouchers> page = null;
            // A null result or entity leaves page null and leads to the failure toast below.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try{
                if (page != null) {
                    // The total comes as a string; a non-numeric value or a page mismatch throws
                    // before the adapter is touched, so the list keeps its old rows and the
                    // failure toast shows.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // Page 1 replaces the list, which is how a refresh drops old rows; later pages
                    // append.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    List<UserVipVouchers> list = page.list;
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    if (size > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                    } else {
                        // No items on a later page gives only a toast; no items on page 1 switches
                        // the loading layout to its empty status with its message.
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        }else{
                            if (mLoadingLayout != null){
                                mLoadingLayout.setEmptyInfo("您还没有购物卡哦~");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "加载信息失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(), "加载信息失败", Toast.LENGTH_LONG).show();
            }
        }

        public ListContent(){
            // Retry on the loading layout behaves like a pull-to-refresh and reloads from page 1.
            mLoadingLayout = findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener(){
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden; ensureRefreshTipShowing makes it visible and slides it in.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide animation leaves the tip visible while it slides out and only sets
                    // it to GONE at the end, which is why ensureRefreshTipHiding checks for this
                    // animation.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = findViewByID(R.id.listContent);
            // The refresh layout and list view are found inside their containers rather than
            // through the activity.
            mRefreshLayout = SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            // The swipe adapter wraps the array adapter, reports load-more back to this class, and
            // is told by setHasMorePage whether more pages remain.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();
            // loadNextPage may decline and only show its all-loaded toast if no further page is
            // known.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication mainApplication = (MainApplication) getApplication();
            // The tip is shown only when the application-wide flag allows it, it is not already
            // visible and the show animation is not already attached, so repeated progress
            // callbacks do not restart the slide.
            if (mainApplication.mIsShowRefreshTip && (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Only starts the slide-out when the tip is visible and not already hiding; the
            // animation listener sets GONE when it ends.
            if ((mSupportBarRefreshTip.getVisibility() == View.VISIBLE) && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            // Shared by pull-to-refresh and the loading layout's retry; both restart from page 1
            // with an unknown page count.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            // While the user drags, the tip shows a pull-to-refresh hint; cancelling the drag
            // slides it away again.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }


        private class ListContentAdapter extends ArrayAdapterSupport<UserVipVouchers> {

            public ListContentAdapter(Context context) {
                // Resource id 0 is passed because getView inflates its own row layout instead of
                // relying on the base adapter.
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row position is reported to the swipe adapter before the row is built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final UserVipVouchers item = getItem(position);
                ViewHolder viewHolder;
                // Rows are recycled: a new row view is inflated and its child views cached in a
                // ViewHolder stored as the tag, and a recycled view reuses that holder.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_vip_vouchers_listview_item, null);
                    viewHolder.img = findViewByID(convertView, R.id.img);
                    viewHolder.time = findViewByID(convertView, R.id.time);
                    viewHolder.amount = findViewByID(convertView, R.id.amount);
                    viewHolder.showBtn = findViewByID(convertView, R.id.showBtn);
                    viewHolder.sendView = findViewByID(convertView, R.id.sendView);
                    viewHolder.sendStatus = findViewByID(convertView, R.id.sendStatus);
                    viewHolder.sendHint = findViewByID(convertView, R.id.sendHint);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The amount is written only when it is non-empty and not "0"; "100" shows as
                // ￥100.
                if (!EmptyUtil.isEmpty(item.amount) && !"0".equals(item.amount)){
                	viewHolder.amount.setText("￥" + item.amount);
                }
                showCardImage(viewHolder, item);
                viewHolder.time.setText("获赠日期：" + item.drawTime);
                viewHolder.showBtn.setText("查看卡密");
                // A new listener per bind captures this row's item, so a tap starts the password
                // check for this row's ticket number.
                viewHolder.showBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new SelectPayPasswordLoader(UserVipVouchersActivity.this, item.ticketNum).execute();
					}
				});
                // Types 1 and 2 show the view-password button and hide the delivery area; types 3
                // to 8 do the reverse and show whether the card has been posted, judged by whether
                // expressNumber is empty: empty gives the not-sent text in orange with the hint,
                // otherwise the sent text in the theme colour without it.
                if(item.cardType==1||item.cardType==2){
                	viewHolder.sendView.setVisibility(View.GONE);
                	viewHolder.showBtn.setVisibility(View.VISIBLE);
                }else if(item.cardType==3||item.cardType==4||item.cardType==5||item.cardType==6||item.cardType==7||item.cardType==8){
                	viewHolder.sendView.setVisibility(View.VISIBLE);
                	viewHolder.showBtn.setVisibility(View.GONE);
                	if (EmptyUtil.isEmpty(item.expressNumber)) {
                		viewHolder.sendStatus.setText(getString(R.string.vip_card_send_no));
                		viewHolder.sendStatus.setTextColor(getResources().getColor(R.color.color_orange1));
                		viewHolder.sendHint.setVisibility(View.VISIBLE);
        			} else {
        				viewHolder.sendStatus.setText(getString(R.string.vip_card_send_ok));
        				viewHolder.sendStatus.setTextColor(getResources().getColor(R.color.color_theme));
        				viewHolder.sendHint.setVisibility(View.GONE);
        			}
                }
                return convertView;
            }

            private void showCardImage(ViewHolder viewHolder, final UserVipVouchers item) {
            	// Types 1 to 8 each pick a drawable; any other type sets no image here.
            	if(item.cardType==1){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_jd);
            	}else if(item.cardType==2){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_sn);
            	}else if(item.cardType==3){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_1hd);
            	}else if(item.cardType==4){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_yh);
            	}else if(item.cardType==5){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_wem);
            	}else if(item.cardType==6){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_jkl);
            	}else if(item.cardType==7){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_wm);
            	}else if(item.cardType==8){
            		viewHolder.img.setImageResource(R.drawable.add_vip_img_ok);
            	}
			}

			/**
			 * Cached per row view through setTag so getView skips the lookups on recycled rows.
			 */
			class ViewHolder {
                private ImageView img;
                private TextView time;
                private TextView amount;
                private Button showBtn;
                private View sendView;
                private TextView sendStatus;
                private TextView sendHint;
            }
        }
    }
    
    /**
     * Collects what a claim needs: a card type from the picker screen and, for types 3 to 8, a
     * delivery address from the address form. Both screens are started with this class's request
     * codes, and onActivityResult writes the results back through setCardType and setAddressInfo.
     * A card type of 0 means none chosen yet.
     */
    private class DrawDialog extends FreeDialog {
        private Context mContext;
        private View mCardView;
        private TextView mCardText;
        private TextView mAddressText;
        private View mAddressView;
        private View mCancelBtn;
        private View mOkBtn;
        private int mCardType;
        private VipCardSendInfo mVipCardSendInfo;

        public DrawDialog(Context context) {
            super(context, R.layout.dialog_vip_card_send_info);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initView();
        }

        private void initView() {
            mCardText = (TextView) findViewByID(R.id.cardText);
            mCardView = findViewById(R.id.cardView);
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VipGiftCardListActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_CARD);
                }
            });

            mAddressText = (TextView) findViewByID(R.id.addressText);
            mAddressView = findViewById(R.id.addressView);
            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VipCardSendInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_VIP_SEND_INFO);
                }
            });

            mOkBtn = findViewById(R.id.btnOk);
            mCancelBtn = findViewById(R.id.btnCancel);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation order: no type chosen gives a toast, a type other than 1 or 2
                    // without an address gives another, otherwise the claim starts with the type
                    // as a string (3 becomes "3") and the address, which may be null for types 1
                    // and 2, and the dialog closes.
                    if (mCardType == 0) {
                        ToastUtil.showShort("请选择购物卡类型");
                    } else if (mCardType != 1
                            && mCardType != 2
                            && mVipCardSendInfo == null) {
                        ToastUtil.showShort("请填写购物卡邮递信息");
                    } else {
                        new DrawCardVipLoader(UserVipVouchersActivity.this, mCardType + "", mVipCardSendInfo).execute();
                        dismiss();
                    }
                }
            });

            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }

        public void setCardType(int cardType) {
            mCardType = cardType;
            // The label is read at index cardType - 1, so type 1 reads element 0 and the type must
            // lie within the array's range.
            mCardText.setText(VipUtil.mVipCardTypeString[cardType - 1]);
            // Types 1 and 2 hide the address row, types 3 to 8 show it; an address chosen earlier
            // stays in mVipCardSendInfo and is still passed on if the type changes to 1 or 2.
            if (1 == cardType || 2 == cardType) {
                mAddressView.setVisibility(View.GONE);
            }
            else if (3 == cardType || 4 == cardType ||
                    5 == cardType || 6 == cardType ||
                    7 == cardType || cardType == 8) {
                mAddressView.setVisibility(View.VISIBLE);
            }
        }

        public void setAddressInfo(VipCardSendInfo vipCardSendInfo) {
            mVipCardSendInfo = vipCardSendInfo;
            // Label format is province, a space, city and area joined, a space, then the detail:
            // province "X", city "Y", area "Z", detail "No.1" gives "X YZ No.1".
            mAddressText.setText(vipCardSendInfo.provinceName + " "
                    + vipCardSendInfo.cityName + vipCardSendInfo.areaName + " "
                    + vipCardSendInfo.detailAddress);
        }
    }

    /**
     * First step of revealing a card password: a modal progress dialog runs
     * CheckSettingPayPasswordApi, then either asks for the pay code, reuses the stored one, offers
     * to set a password, or shows a failure toast. The call order is execute, load, the dialog's
     * onCreate, startAssestApi, and finally notifyLoadEnd, which dismisses the dialog and clears
     * its references.
     */
    private static class SelectPayPasswordLoader extends ApiRequestSocketUiCallback.UiCallback<Boolean> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserVipVouchersActivity> mActivityRef;
        private String mTicketNum;

        public SelectPayPasswordLoader(UserVipVouchersActivity supportActivity, String ticketNum){
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<UserVipVouchersActivity>(supportActivity);
            mTicketNum = ticketNum;
        }

        private UserVipVouchersActivity getUserVipVouchersActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute(){
            // The flags are checked and set under the lock, but load runs outside it. A call while
            // a load is running throws; after a successful load the instance ignores further
            // calls.
            synchronized (this){
                if (mIsLoading){
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess){
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success){
            Dialog dialog = null;
            synchronized (this){
                // Ending twice or before starting throws. Clearing mDialog makes isAvailable
                // return false from then on, and the dialog is dismissed outside the lock.
                if (!mIsLoading){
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

        private void load(){
            // The request is started from the dialog's onCreate, which runs when show displays it,
            // so the weak references to the text and retry button exist before any callback reads
            // them.
            mDialog = new FreeDialog(getUserVipVouchersActivity(), R.layout.house_list_dialog_load_cityarea){
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");
                    final TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("正在查询...");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    final View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling here finishes the whole screen, not only the dialog.
                            getUserVipVouchersActivity().finish();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back and outside taps cannot close the dialog; cancel still runs the listener below,
            // which ends the load as failed.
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

        private void startAssestApi(){
            // The retry button is hidden for each attempt and shown again only when a network
            // error arrives; no request is made if the activity is gone.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserVipVouchersActivity activity = getUserVipVouchersActivity();
            if (activity != null){
                CheckSettingPayPasswordApi api = new CheckSettingPayPasswordApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Unavailable once the activity is gone or reports itself unavailable, or once
            // notifyLoadEnd has cleared the dialog.
            UserVipVouchersActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()){
                return false;
            }
            if (mDialog == null){
                return false;
            }
            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<Boolean> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with retry text and button and does not end
            // the load, so retry reuses this instance; any other outcome, including a non-network
            // exception, takes the else branch.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (dialogText != null && btnRetry != null){
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
            	UserVipVouchersActivity activity = getUserVipVouchersActivity();
            	if(activity != null) {
                    // Status 0 means a pay password exists: before the first successful reveal the
                    // user is asked for it, afterwards the stored code goes straight to a new
                    // DataLoader.
                    if (result != null && result.getStatusCode() == 0) {
                    	if (!activity.mIsFirst) {
                    		showPayDialog();
                    	}else {
                    		new DataLoader(activity,mTicketNum,activity.mPayPassword).execute();
                    	}
                    }else if (result != null && result.getStatusCode() == -3056) {
                        setPayPwdDialog(activity.getString(R.string.set_pay_pwd_text));
                    } else {
                        ToastUtil.showShort("查询失败");
                    }
                    // Success here means only that no exception occurred; a failure status still
                    // counts as success and makes later execute calls return early.
                    notifyLoadEnd(exception != null ? false : true);
            	}
            }
        }

		private void setPayPwdDialog(String message) {
			// Offers to open the set-password screen; when the user comes back, onResume reloads
			// the list and balances.
			final UserVipVouchersActivity activity = getUserVipVouchersActivity();
			if (activity != null) {
				final String msg = message;
				FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_vouchers){
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						final TextView textMsg = (TextView) findViewByID(R.id.message);
						textMsg.setText(msg);
						final View btnOk = findViewById(R.id.btnOk);
						TextView btnOkText = (TextView) findViewByID(R.id.btnOkText);
						btnOkText.setText("立即设置");
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel();
								Intent intent = new Intent(activity, SettingPayPasswordActivity.class);
								activity.startActivity(intent);
							}
						});
					}
				};
				dialog.show();
			}
		}

		private void showPayDialog() {
			final UserVipVouchersActivity activity = getUserVipVouchersActivity();
			if (activity != null) {
				FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_pay_password){
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						final View btnOk = findViewById(R.id.btnOk);
						final View btnCancel = findViewById(R.id.btnCancel);
						final EditText passwordEdit = (EditText) findViewByID(R.id.passwordEdit);
						final View forgetPwd = findViewByID(R.id.forgetPwd);
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String code = passwordEdit.getText().toString().trim();
								// After trimming, the code must be exactly six characters.
								// Example: "12345" gets the toast, while " 123456 " is accepted as
								// "123456" and passed to a new DataLoader.
								if (EmptyUtil.isEmpty(code) || code.length()!=6) {
									ToastUtil.showShort("请输入6位的数字密码");
								}else {
									cancel();
									new DataLoader(activity,mTicketNum,code).execute();
								}
							}
						});

						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel();
							}
						});

						forgetPwd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Forgotten-password link closes the prompt and opens the recovery
								// screen.
								cancel();
								Intent intent = new Intent(activity, ForgetPayPasswordActivity.class);
								activity.startActivity(intent);
							}
						});
					}
				};
				dialog.show();
			}
		}

        @Override
        protected void onShowLoading(ApiResponse<Boolean> result, Exception exception, SocketApiResponse.SARespFrom from) {
        	 // Resets the dialog text at the start of each attempt, including after a retry.
        	 TextView dialogText = mDialogText.get();
             if (dialogText != null) {
                 dialogText.setText("正在查询...");
             } else {
                 Logx.e("CityAreaLoader onShowLoading textView is null");
             }
        }

        @Override
        protected void onShowProgress(ApiResponse<Boolean> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // The percentage is appended only above 0, so the plain text stays until progress
                // is reported.
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0){
                    dialogText.setText("正在查询..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
    /**
     * Second step of revealing a card password: the same dialog lifecycle and guards as
     * SelectPayPasswordLoader, but it sends the ticket number and pay code to
     * SelectCardPasswordApi and shows the card number and password.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserVipVouchersActivity> mActivityRef;
        private String mTicketNum;
        private String mPayPwd;

        public DataLoader(UserVipVouchersActivity supportActivity, String ticketNum, String payPwd){
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<UserVipVouchersActivity>(supportActivity);
            mTicketNum = ticketNum;
            mPayPwd = payPwd;
        }

        private UserVipVouchersActivity getUserVipVouchersActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute(){
            // Same guard as SelectPayPasswordLoader.execute: throws while running, returns
            // silently after a success.
            synchronized (this){
                if (mIsLoading){
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess){
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success){
            Dialog dialog = null;
            synchronized (this){
                // Same ending as SelectPayPasswordLoader: requires a running load, clears the
                // dialog references and dismisses outside the lock.
                if (!mIsLoading){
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

        private void load(){
            // The query starts from the dialog's onCreate so the text and retry references are in
            // place before callbacks arrive; cancel here also finishes the screen.
            mDialog = new FreeDialog(getUserVipVouchersActivity(), R.layout.house_list_dialog_load_cityarea){
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");
                    final TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("正在查询...");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    final View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUserVipVouchersActivity().finish();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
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

        private void startAssestApi(){
            // Each attempt hides retry and sends user id, ticket number and pay code; nothing is
            // sent if the activity is gone.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserVipVouchersActivity activity = getUserVipVouchersActivity();
            if (activity != null){
                SelectCardPasswordApi api = new SelectCardPasswordApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.setTicketNum(mTicketNum);
                api.setUniquePayCode(mPayPwd);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Unavailable once the activity is gone or unavailable, or after notifyLoadEnd cleared
            // the dialog.
            UserVipVouchersActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()){
                return false;
            }
            if (mDialog == null){
                return false;
            }
            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Network errors keep the dialog open for retry without ending the load; every other
            // outcome is shown and then ends it.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (dialogText != null && btnRetry != null){
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
            	UserVipVouchersActivity activity = getUserVipVouchersActivity();
            	if(activity != null) {
                    if (result != null && result.getStatusCode() == 0) {
                    	ApiResponse.Entity<SimpleResult> entity = result.getEntity();
						if (entity != null) {
							// Message is the card number, then the password on a new line only
							// when non-empty. Example: ticket "A1" with password "p" gives two
							// lines; an empty password gives only the number line.
							String msg = "卡号：" + mTicketNum;
							if (!EmptyUtil.isEmpty(entity.result.ticketPwd)) {
								msg += "\n密码：" + entity.result.ticketPwd ;
							}
							// Storing the code and setting the flag here is what lets later
							// reveals skip the prompt; failure statuses, including the
							// wrong-password one, leave the stored code unchanged.
							activity.mIsFirst = true;
							activity.mPayPassword = mPayPwd;
							showDialog(msg);
						}else {
							ToastUtil.showShort("查询失败");
						}
					} else if (result != null && result.getStatusCode() == -3056) {
						ToastUtil.showShort("未设置支付密码");
					} else if (result != null && result.getStatusCode() == -3057) {
						ToastUtil.showShort("支付密码错误");
					} else if (result != null && result.getStatusCode() == -7) {
						ToastUtil.showShort("购物卡号不存在");
					} else {
						ToastUtil.showShort("查询失败");
					}
                    // Ends the load with success equal to the absence of an exception, whatever
                    // the status.
                    notifyLoadEnd(exception == null);
            	}
            }
        }

		private void showDialog(String message) {
			// Plain message dialog for the result; its OK button only closes it.
			final UserVipVouchersActivity activity = getUserVipVouchersActivity();
			if (activity != null) {
				final String msg = message;
				FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_vouchers){
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						final TextView textMsg = (TextView) findViewByID(R.id.message);
						textMsg.setText(msg);
						final View btnOk = findViewById(R.id.btnOk);
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancel();
							}
						});
					}
				};
				dialog.show();
			}
		}

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        	 // Resets the text for each attempt.
        	 TextView dialogText = mDialogText.get();
             if (dialogText != null) {
                 dialogText.setText("正在查询...");
             } else {
                 Logx.e("CityAreaLoader onShowLoading textView is null");
             }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // Shows a percentage only once progress is above 0.
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0){
                    dialogText.setText("正在查询..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
    private void showSendDialog() {
        // A new dialog per call replaces the field, so later activity results go to the newest
        // one.
        mDrawDialog = new DrawDialog(getContext());
        mDrawDialog.show();
    }

    /**
     * Sends a claim for the chosen card type and optional address through UserDrawCardApi behind a
     * modal progress dialog, with the same execute and notifyLoadEnd guards as the other loaders.
     * Its cancel button cancels the dialog, which ends the load as failed, instead of finishing
     * the screen.
     */
    private static class DrawCardVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private String mCardType;
        private VipCardSendInfo mVipCardSendInfo;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<UserVipVouchersActivity> mActivityRef;

        public DrawCardVipLoader(UserVipVouchersActivity supportActivity, String cardType, VipCardSendInfo vipCardSendInfo){
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<UserVipVouchersActivity>(supportActivity);
            mCardType = cardType;
            mVipCardSendInfo = vipCardSendInfo;
        }

        private UserVipVouchersActivity getUserVipVouchersActivity(){
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute(){
            synchronized (this){
                if (mIsLoading){
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess){
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success){
            Dialog dialog = null;
            synchronized (this){
                if (!mIsLoading){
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

        private void load(){
            // The text starts with a placeholder and is replaced by the loading and progress
            // callbacks; the request starts from onCreate so the weak view references are set
            // first.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea){
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView textView = (TextView) findViewByID(R.id.text);
                    textView.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加入乐居VIP");
                    View btnCancel = findViewByID(R.id.btnCancel);
                    final View btnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(textView);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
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

        private void startAssestApi(){
            // A missing user or empty user id gives a toast and sends nothing, leaving the dialog
            // open with retry hidden.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserVipVouchersActivity activity = getUserVipVouchersActivity();
            if (activity != null){
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user != null && !EmptyUtil.isEmpty(user.userId)){
                    UserDrawCardApi api = new UserDrawCardApi(this);
                    api.setUserId(user.userId);
                    api.setCardType(mCardType);
                    // Address fields are sent only when an address was chosen; a claim for type 1
                    // or 2 may carry none.
                    if (mVipCardSendInfo != null) {
                        api.setProvinceId(mVipCardSendInfo.provinceId);
                        api.setProvinceName(mVipCardSendInfo.provinceName);
                        api.setCityId(mVipCardSendInfo.cityId);
                        api.setCityName(mVipCardSendInfo.cityName);
                        api.setAreaId(mVipCardSendInfo.areaId);
                        api.setAreaName(mVipCardSendInfo.areaName);
                        api.setDetailAddress(mVipCardSendInfo.detailAddress);
                        api.setPostedUserName(mVipCardSendInfo.postedUserName);
                        api.setMobile(mVipCardSendInfo.mobile);
                    }
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Unavailable once the activity is gone or unavailable, or after the dialog has been
            // cleared.
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()){
                return false;
            }
            if (mDialog == null){
                return false;
            }
            return true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        	boolean flag = false;
            // A network error keeps the dialog open for retry; other outcomes toast and then end
            // the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (dialogText != null && btnRetry != null){
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
            	final UserVipVouchersActivity activity = getUserVipVouchersActivity();
            	if(activity != null){
                    if (result != null && result.isOk()){
                        Toast.makeText(activity, "领取成功！", Toast.LENGTH_SHORT).show();
                        // A successful claim reloads both the list and the balance banners.
                        activity.loadData();
                    }else if (result != null && result.getStatusCode() == -1002){
                        Toast.makeText(activity, "没有可使用的购物卡金额！", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "连接服务器失败！", Toast.LENGTH_SHORT).show();
                    }
                    // flag is never changed from false, so the value passed is true exactly when
                    // no exception occurred.
                    notifyLoadEnd(exception == null ? true : flag);
            	}
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        	 TextView dialogText = mDialogText.get();
             if (dialogText != null) {
                 // Resets the text at the start of each attempt.
                 dialogText.setText("正在连接...");
             } else {
                 Logx.e("AddVipLoader onShowLoading textView is null");
             }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // The percentage appears only once progress is above 0.
                int progress = progressInfo.getProgressPercentInt();
                if (progress > 0){
                    dialogText.setText("正在连接..." + progress + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both results are written into mDrawDialog, so it must still be the dialog that started
        // these screens.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CARD) {
            if (resultCode == RESULT_OK) {
                // A missing extra yields 0, which setCardType then uses to index the label array
                // at cardType - 1.
                int cardType = data.getIntExtra("extra_add_vip_card_type", 0);
                mDrawDialog.setCardType(cardType);
            }
        } else if(requestCode == REQUEST_CODE_VIP_SEND_INFO) {
            if (resultCode == RESULT_OK && data != null) {
                // The address is taken out of the temporary store using the returned intent, so it
                // can be read only once; a null object leaves the dialog unchanged.
                Object obj = mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                if (obj != null) {
                    VipCardSendInfo vipCardSendInfo = (VipCardSendInfo) obj;
                    mDrawDialog.setAddressInfo(vipCardSendInfo);
                }
            }
        }
    }
}
