/*
 * Shows a web page whose URL comes in the intent, but only after an OpenCityApi request for the
 * "specialCity.json" city list has returned. The callback appends "&type=1" to the URL when the
 * selected city is in that list or the response carries no city data, and loads the plain URL
 * otherwise. If the request fails with an exception, no page is loaded. The back arrow and back
 * handling step through web history before finishing, and the bottom button leads to
 * PublishHouseActivity for a logged-in user.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class LandMoneyAboutFDBActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar  mSupportBar;
    private WebView     mWebView;
    private LoadingLayout mLoadingLayout;
    private View        mSupportBarBack;
    private TextView tv_release_fidelity_room;
    private View bottomLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.rich_about_fzb);

        mSupportBar = new SupportBar(this);
        // The title extra is only a first value; the chrome client and onPageFinished replace it
        // with the page title.
        mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));

        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout=(LoadingLayout)findViewByID(R.id.loading_layout);
        mSupportBarBack = findViewById(R.id.supportBarBack);

        // The request started here is the only place in the activity that chooses and loads the
        // page URL.
        loadOpenCity();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);
        findViewByID(R.id.supportBarRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadWebViewActivity.open(getContext(), Host.RICH_FANGDONG_QA_URL, "--");
            }
        });
        // The right-bar button is wired to the QA page but hidden at this point.
        findViewByID(R.id.supportBarRight).setVisibility(View.GONE);

        bottomLayout = findViewByID(R.id.bottomLayout);
        tv_release_fidelity_room = (TextView) findViewByID(R.id.tv_open_rich_rent);
        tv_release_fidelity_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null user ends the click without opening the publish screen.
                User user = mData.getUserData().getLoginUser(true);
                if(user != null) PublishHouseActivity.open(LandMoneyAboutFDBActivity.this, 0);
            }
        });

        mSupportBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBack();
            }
        });
    }

    private void isBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Sends this back hook through isBack, so back walks the web history before finishing.
     */
    @Override
    protected boolean confirmBackPressed(long confirmPressedInterval) {
        isBack();
        return false;
    }

    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
            // Every page start, including in-page navigation, puts the layout back into its
            // loading state.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the failed state is kept, but the bottom bar and page title are still
            // updated.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            tv_release_fidelity_room.setText("发布保真房");
            bottomLayout.setVisibility(View.VISIBLE);
            mSupportBar.getTitle().setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    private String FILE_NAME = "specialCity.json";

    public void loadOpenCity() {
        OpenCityApi api = new OpenCityApi(this);
        api.setVersion(0);
        api.setFileName(FILE_NAME);
        api.execute(new OpenCityUICallback(this));
    }

        /**
         * The URL should already contain a query string, because the callback may append "&type=1"
         * to it as is.
         */
        public static void open(Context context, String postUrl, String webViewWebTitle) {
        Intent intent = new Intent(context, LandMoneyAboutFDBActivity.class);
        intent.putExtra("extra_web_view_web_title",webViewWebTitle);
        intent.putExtra("extra_web_view_web_url",postUrl);
        context.startActivity(intent);
    }

    private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {
        private WeakReference<LandMoneyAboutFDBActivity> ref;

        public OpenCityUICallback(LandMoneyAboutFDBActivity activity) {
            setFlagShow(4);
            this.ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OpenCityData.OpenCities> result, Exception exception, SocketApiResponse.SARespFrom from) {
            LandMoneyAboutFDBActivity activity = ref.get();
            // The activity is held weakly; if it has already been collected, the result is
            // dropped.
            if (activity == null) return;
            if (exception == null && result != null) {
                if (result != null && result.getEntity() != null && result.getEntity().result != null) {
                    OpenCityData.OpenCities openCity = result.getEntity().result;
                    // For example, if the selected city equals the name of one special city, the
                    // URL gets "&type=1"; if no name matches, the plain URL is loaded.
                    if(isClude(openCity.specialCity, activity.mData.getCitySelected())){
                        activity.mWebView.loadUrl(activity.getIntent().getStringExtra("extra_web_view_web_url") + "&type=1");
                    } else {
                        activity.mWebView.loadUrl(activity.getIntent().getStringExtra("extra_web_view_web_url"));
                    }
                } else {
                    // A response with no entity or no result also falls back to the "&type=1" URL.
                    activity.mWebView.loadUrl(activity.getIntent().getStringExtra("extra_web_view_web_url") + "&type=1");
                }
            }
        }

        /**
         * Linear scan for an exact, case-sensitive name match; a null or empty list, or an empty
         * selected city, returns false.
         */
        private boolean isClude(List<OpenCityData.SpecialCity> specialCity, String citySelected) {
            if(specialCity != null && specialCity.size() > 0 && !EmptyUtil.isEmpty(citySelected)){
                for(int i=0;i<specialCity.size();i++){
                    if(citySelected.equals(specialCity.get(i).name)) return true;
                }
            } else {
                return false;
            }
            return false;
        }
    }
}
