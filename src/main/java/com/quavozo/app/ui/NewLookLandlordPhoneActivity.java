/*
 * Shows a web page on a landlord-phone screen and lets the user either add the current house
 * through a server request or submit it straight to an order helper. The house id reaches the
 * screen through intent extras written by open and is read again on each button tap. A successful
 * add request sets RESULT_OK and closes the screen, so the launching activity receives it through
 * startActivityForResult. An inner WebView client drives a loading layout and tracks whether the
 * current page failed, while the toolbar title follows the page title.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.util.ShoppingCardSupportBar;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.pay.GetShoppingCartOrder;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;

/**
 * 新的查看房东号码界面
 */
public class NewLookLandlordPhoneActivity extends SupportActivity implements View.OnClickListener {

    private TextView tv_add_contact_list;

    private TextView tv_immediately_check;

    /**
     * Held per instance, so each screen keeps the id of its own house.
     */
    private String mHouseId;

    private ShoppingCardSupportBar mSupportBar;

    private String mHouseType;

    private WebView mWebView;//给出一个webview来显示链接

    private LoadingLayout mLoadingLayout;//给webveiw对应的加载布局

    private View ll_look;
    /**
     * Order matters: initView assigns the two text views that setClick registers listeners on, so
     * swapping those calls would throw a NullPointerException.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_new_look_landlord_phone);
        initView();
        setClick();
        getIntentData();
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        // If the intent or an extra is missing, the fields stay null, and a later tap sends a null
        // house id or an empty list.
        Intent intent = getIntent();
        if (intent != null) {
            mHouseId = intent.getStringExtra("house_id");
            mHouseType = intent.getStringExtra("extra_house_list_keyword");
        }
    }

    private void initView() {
        mSupportBar = new ShoppingCardSupportBar(this);
        mSupportBar.getTitle().setText("查看房东电话");
        mSupportBar.getView().findViewById(R.id.supportBarShare).setVisibility(View.GONE);
        mSupportBar.loadShoppingCart();
        tv_add_contact_list = (TextView) findViewByID(R.id.tv_add_contact_list);
        tv_immediately_check = (TextView) findViewByID(R.id.tv_immediately_check);
        initWebView();
    }

    /**
     * 初始化WebView相关
     */
    private void initWebView() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        ll_look = findViewByID(R.id.ll_look);
        mWebView = (WebView) findViewByID(R.id.webView);
        //访问参数
        mWebView.loadUrl(Host.TEN_MONEY_ZHUANTI + "5");
        mWebView.getSettings().setJavaScriptEnabled(true);//支持JS
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Replaces the fixed title set in initView with each loaded page's title.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        //设置Web视图
        mWebView.setWebChromeClient(wvcc);
    }

    private void setClick() {
        tv_add_contact_list.setOnClickListener(this);
        tv_immediately_check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_contact_list:
                getOrder(mHouseId);
                break;
            case R.id.tv_immediately_check:
                // An empty or null house id yields an empty list rather than a list holding a null
                // entry.
                List<String> list1 = new ArrayList<>();
                if (!TextUtils.isEmpty(mHouseId)) {
                    list1.add(mHouseId);
                }
                GetShoppingCartOrder.submitData(getContext(),list1,10);
                break;
        }
    }

    /**
     * Posts the house id through a dialog-backed loader and reacts to the result in the callback
     * once loading ends.
     */
    private void getOrder(String houseid) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("houseId", houseid);
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(getContext(), mParams,
                3200, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if ((result != null) && (result.isOk()) && (result.getEntity() != null)) {
                    // json 结果转换成bean
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null) {
                        // Only status 0 shows success and closes with RESULT_OK; any other status
                        // with a parsed result shows no message and leaves the screen open.
                        if (result.getStatusCode() == 0) {
                            ToastUtil.showShort("添加成功");
                            NewLookLandlordPhoneActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                    }
                } else if (result != null && result.getStatusCode() == -8) {
                    ToastUtil.showShort("不能重复添加!");
                    finish();
                } else {
                    ToastUtil.showShort("获取订单号失败!");
                }
            }
        });
        su.execute();
    }
    /**
     * 打开当前视图
     *
     * @param activity
     */

    public static void open(Activity activity, String houseId, String houseType) {
        Intent i = new Intent(activity, NewLookLandlordPhoneActivity.class);
        i.putExtra("house_id", houseId);
        i.putExtra("extra_house_list_keyword", houseType);
        // Request code 100 identifies this screen to the caller, which is told RESULT_OK only
        // after getOrder succeeds.
        activity.startActivityForResult(i, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any activity started here opens the
        // payment success screen and closes this one.
        if (resultCode == Activity.RESULT_OK) {
            PaySuccessActivity.open(getContext(), 5);
            finish();
        }
    }

    /**
     * Keeps a per-page failure flag so the loading layout ends in either the failed or the success
     * state, not both.
     */
    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside the same WebView instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each page start so an error from an earlier page cannot block the success
            // state of this one.
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Skipped after an error, so the finish callback that follows a failure does not
            // overwrite the failed status.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            // The look panel is shown whether the page loaded or failed.
            ll_look.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before the finish callback runs, which then reads it to keep the failed status.
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }
}
