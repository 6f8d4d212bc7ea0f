/*
 * Shows a web page in a WebView, using the URL and title passed in the launching intent, with a
 * loading overlay and back navigation through the page history. A bottom button is visible only
 * while the page title matches a fixed string. On each resume a weakly held AccountLoader queries
 * the logged-in user's account. Its result sets the button label and, after a successful login,
 * moves on to the account or deposit screen and closes this one. The button sends logged-out users
 * to login with request code 123, and that result sets isTo for the loader to read.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;

//了解富租宝
public class RichAboutFZBActivity extends SupportActivity {


	private LoadingLayout mLoadingLayout;
	private WebView mWebView;
	private String viewTitle;
	private View bottomLayout;
	/**
	 * Static so the nested static AccountLoader can relabel it; each onCreateSupport overwrites it
	 * with the newest instance's view.
	 */
	private  static TextView tv_open_rich_rent;
	private static boolean isFirstFZJ=true;
	private SupportBar mSupportBar;
	private View mSupportBarBack;
	private MainData mData=(MainData)MainData.getInstance();
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		setContentView(R.layout.rich_about_fzb);

		mSupportBar= new SupportBar(this);

		// Initial title from the intent; onReceivedTitle and every onPageFinished replace it with
		// the page's own title.
		mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));

		mWebView = (WebView) findViewByID(R.id.webView);
		mLoadingLayout=(LoadingLayout)findViewByID(R.id.loading_layout);
		mWebView.loadUrl(getIntent().getStringExtra("extra_web_view_web_url"));
		mSupportBarBack=findViewByID(R.id.supportBarBack);
		//设置webview是否支持JavaScript脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		//显示website的内容，而不是调用系统浏览器显示
		mWebView.setWebViewClient(new SimpleWebViewClient());
		//不使用缓存，从网络加载
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mSupportBar.getTitle().setText(title);
				viewTitle=title;
			}
		};
		mWebView.setWebChromeClient (wvcc);
		findViewByID(R.id.supportBarRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadWebViewActivity.open(getContext(), Host.FZB_QA_URL, "富租金Q&A");

			}
		});

		bottomLayout=findViewByID(R.id.bottomLayout);
		tv_open_rich_rent=(TextView) findViewByID(R.id.tv_open_rich_rent);
		tv_open_rich_rent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null login user means nobody is signed in; request code 123 is the one
				// onActivityResult checks.
				if(mData.getUserData().getLoginUser(false)==null){
					UserLoginActivity.open(getContext(),123);
				}else{
					RichAddMoney.open(RichAboutFZBActivity.this,1);
					// Finishing after starting the deposit screen removes this screen from the
					// back stack.
					finish();
				}
			}
		});
		mSupportBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBack();
			}
		});
	}

	/**
	 * Steps back through WebView history first and closes the activity only when there is no
	 * earlier page; both the top-bar back view and confirmBackPressed use it.
	 */
	private void isBack() {
		if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
		} else {
			finish();
		}
	}

	//判断是否显示底部按钮
	public void isShowBootm(){
		// Any other title, including null, hides the bottom layout, because equals returns false
		// for null.
		if(!"了解富租金".equals(mWebView.getTitle())){
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected boolean confirmBackPressed(long lastBackPressedTime) {
		isBack();
		return false;
	}

	class SimpleWebViewClient extends WebViewClient{
		/**
		 * Cleared at each page start and set on error, so a finish that follows an error keeps the
		 * failed status rather than showing success.
		 */
		private boolean mLoadFailed;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView and returns true to mark it handled, so no
			// external browser opens.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLoadFailed = false;
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!mLoadFailed) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			}
			mSupportBar.getTitle().setText(view.getTitle());
			isShowBootm();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mLoadFailed = true;
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			Toast.makeText(RichAboutFZBActivity.this.getContext(),description, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the intent whose title and URL extras onCreateSupport reads.
	 */
	public  static void open(Context context, String url, String title, Boolean isFirst){
		Intent intent = new Intent(context, RichAboutFZBActivity.class);
		intent.putExtra("extra_web_view_web_title", title);
		intent.putExtra("extra_web_view_web_url", url);
		intent.putExtra("is_rent",isFirst);
		context.startActivity(intent);
	}



	/**
	 * True only after the login started with request 123 returns RESULT_OK; AccountLoader reads it
	 * to decide whether to leave this screen automatically.
	 */
	boolean isTo=false;



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==123&&resultCode==Activity.RESULT_OK){
			isTo=true;
		}else{
			isTo=false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh loader per resume, so its loading guards apply to one instance only and the
		// account is queried again on every resume.
		new AccountLoader(this).execute();
	}

	private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> implements Available {
		private WeakReference<RichAboutFZBActivity> mActivtyRef;
		public AccountLoader(RichAboutFZBActivity activity) {
			setFlagShow(7);
			// The weak reference lets the activity be collected while the request runs;
			// getAccountActivity returns null once it is.
			mActivtyRef = new WeakReference<RichAboutFZBActivity>(activity);
		}

		private RichAboutFZBActivity getAccountActivity() {
			return mActivtyRef == null ? null : mActivtyRef.get();
		}
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		/**
		 * A second call while a load is running throws, and a call after success returns at once;
		 * the flags are checked and set under the instance lock.
		 */
		public void execute() {
			synchronized (this) {
				if (mIsLoading) throw new IllegalAccessError("加载已经发起，并且没有结束");
				if (mIsLoadSuccess) return;
				mIsLoading = true;
			}
			load();
		}
		private void load() {
			startAssestApi();
		}
		private void startAssestApi() {
			RichAboutFZBActivity activity = getAccountActivity();
			if (activity != null) {
				MainData data = (MainData) MainData.getInstance();
				User user = data.getUserData().getLoginUser(false);
				// With no logged-in user no request is sent and the button label stays as the
				// layout set it.
				if (user != null) {
					RichUserAccountApi api = new RichUserAccountApi(this);
					api.setUserId(user.userId);
					api.setWithTradeQuery(true);
					api.execute(this);
				}
			}
		}
		@Override
		public boolean isAvailable(){
			// True only while the activity is still referenced and reports itself available.
			RichAboutFZBActivity activity =  mActivtyRef.get();
			return activity != null && activity.isAvailable();
		}
		@Override
		protected void onShowEnd(ApiResponse<RichUserAccount> result, Exception exception, SocketApiResponse.SARespFrom from) {
			RichAboutFZBActivity activity = getAccountActivity();
			if (activity != null) {
				// A network failure only shows a toast and leaves the label unchanged.
				if (ExceptionUtil.isNetworkException(exception)) {
					ToastUtil.showShort("网络连接失败，请重试");
				} else if (result != null && result.isOk()) {
					ApiResponse.Entity<RichUserAccount> entity = result.getEntity();
					if(entity!=null&&entity.result!=null){
						RichUserAccount richAccount = entity.result;
						// Any positive figure counts as an existing account, e.g. amount 0, income
						// 0, usedIncome 5, yesterdayIncome 0 sets the renew label and, right after
						// a login, opens RichAccountActivity and closes this screen.
						if (richAccount.amount > 0 || richAccount.income > 0 || richAccount.usedIncome > 0 || richAccount.yesterdayIncome > 0) {
							//续存富租金
							tv_open_rich_rent.setText("续存富租金");
							if(activity.isTo){
								getAccountActivity().startActivity(new Intent(getAccountActivity(), RichAccountActivity.class));
								getAccountActivity().finish();
							}
						} else if(activity.isTo){
							RichAddMoney.open(getAccountActivity(),1);
							getAccountActivity().finish();
						}
					}
				} else {
					// A null or non-ok response sets the open label.
					tv_open_rich_rent.setText("开通富租金");
				}
			}
		}
	}

}
