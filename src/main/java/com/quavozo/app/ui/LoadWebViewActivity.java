/*
 * Shows a web page in a WebView, under a title bar and over a loading overlay. Callers start it
 * through open, which puts the URL and the first title into intent extras that onCreateSupport
 * reads. The page's own title replaces that first title once the page reports one. The nested
 * client moves the overlay between loading, success and failed as each page loads.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.util.LogUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LoadWebViewActivity extends SupportActivity {

	private SupportBar mSupportBar;
	private WebView  mWebView;
	private LoadingLayout mLoadingLayout;
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_security_agreement);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getIntent().getStringExtra("WEB_TITLE"));
		mWebView = findViewByID(R.id.webView);
		mLoadingLayout = findViewByID(R.id.loading_layout);
		mWebView.setWebViewClient(new SimpleWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Loaded after the WebViewClient, JavaScript and cache settings, so the first page also
		// gets these settings and the loading overlay.
		mWebView.loadUrl(getIntent().getStringExtra("WEB_URL"));
		WebChromeClient  wvcc = new WebChromeClient(){
			 @Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
				 mSupportBar.getTitle().setText(title);
			}
		 };
		mWebView.setWebChromeClient(wvcc);
		LogUtil.d(getIntent().getStringExtra("WEB_URL"));
	}
	/**
	 * Starts the screen with the given URL and first title; the extra keys here must match the
	 * ones read in onCreateSupport.
	 */
	public static void open(Context context,String url,String title){
		Intent intent = new Intent(context,LoadWebViewActivity.class);
		intent.putExtra("WEB_TITLE", title);
		intent.putExtra("WEB_URL", url);
		context.startActivity(intent);
	}
	class SimpleWebViewClient extends WebViewClient {
		/**
		 * Set by an error in the current load and cleared when a new page starts. The finished
		 * callback still arrives after a failed load, so this flag keeps it from replacing the
		 * failed overlay with success.
		 */
		private boolean mLoadFailed;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView and returns true, so the link is not
			// handed to another app.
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
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mLoadFailed = true;
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			// Shows the WebView's own error description to the user, next to the failed overlay.
			Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
		}
	}
}
