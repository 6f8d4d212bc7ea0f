/*
 * Runs the launch screen: it refreshes the list of opened cities, makes sure a city is chosen,
 * then fetches one loading ad, shows it and reports the end of the ad phase after a timed wait.
 * Control passes through a fixed chain of asynchronous callbacks. The open-city request ends in
 * selectCity, the chosen city leads to loadAd, and the ad response leads to image display. The
 * image path and the no-ad path both end in redrectAfterIntervalAds. The static callback classes
 * hold the activity only through weak references and stop once it is gone. mTimeStartAdShow,
 * shared by these steps, marks when the current display period began.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AdApi;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.extdata.LocationData;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.area.AreaDataDao;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportSplashActivity;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.From;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 欢迎页
 */
public class SplashActivity extends SupportSplashActivity implements LocationData.CityCallback, SplashNavFragment.OnNavSubmitListener {

    /**
     * Shared app-wide data holder; the selected city, the open-city lists and database access all
     * go through it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Set when the ad phase starts and set again when an ad bitmap appears;
     * redrectAfterIntervalAds measures the 3-second wait from it, so it must be set before that
     * method runs.
     */
    private Long mTimeStartAdShow;// 记录广告显示的开始时间
    private ImageView mWelcomView;
    /**
     * Request code for the city selector launched from onCityCallback; its answer is matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CITY = 1;
    private static final String FILE_NAME = "openCity.json";

    /**
     * 1、更新开通城市列表，完成后选择城市。
     * <br> <b>（UI回调）</b> OpenCityUICallback
     */
    public void updateOpenCity() {

        // The request carries the app version code and the file name. Its result goes to
        // OpenCityUICallback, which calls selectCity whether the update succeeded or failed, as
        // long as the activity is still reachable.
        OpenCityApi mApi = new OpenCityApi(this);
        mApi.setVersion(mData.getVersionCode());
        mApi.setFileName(FILE_NAME);
        mApi.execute(new OpenCityUICallback(this));
    }

    /**
     * 2、选择一个城市显示信息
     */
    private void selectCity() {
        // A city saved earlier skips the location lookup and goes straight to the ad; otherwise
        // the current city is looked up and reported to onCityCallback.
        String mCitySelected = mData.getCitySelected();
        if (EmptyUtil.isEmpty(mCitySelected)) {
            mData.getLocationData().loadCurrentCity(this, this);
        } else {
            onCitySelectedSuccess();
        }
    }


    @Override
    public void onCityCallback(String city) {
        // The literal string "null" counts as no city, so the user must pick one in
        // NewCitySelectorActivity; the must_selected extra is passed to it, and its answer comes
        // back in onActivityResult.
        if (EmptyUtil.isEmpty(city) || "null".equalsIgnoreCase(city)) {
            Intent intent = new Intent(this, NewCitySelectorActivity.class);
            intent.putExtra("must_selected", true);
            startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
        } else {
            // A located city is stored both as the selection and as the last GPS city, whereas a
            // city picked by hand in onActivityResult only sets the selection.
            mData.setCitySelected(city);
            mData.setCityLastGPSed(city);
            onCitySelectedSuccess();
        }
    }

    private void onCitySelectedSuccess() {
        loadAd();
    }

    private void loadAd() {

        // Only ads of type AD_LOADING are requested; AdCallback hands the response on to
        // onAdCallbackEnd.
        AdApi adApi = new AdApi(this);
        adApi.setAdType("AD_LOADING");
        adApi.execute(new AdCallback(this));
    }


    /**
     * Only the first ad of a non-empty result list is used. A null response, a null entity or an
     * empty list all fall through to the null-ad path, which skips display and goes straight to
     * the timed redirect.
     */
    private void onShowAd(ApiResponse<List<Ad>> result) {
        if (result != null) {
            ApiResponse.Entity<List<Ad>> entity = result.getEntity();
            if (entity != null) {
                if (!EmptyUtil.isEmpty(entity.result)) {
                    Ad ad = entity.result.get(0);
                    onShowAd(ad);
                    return;
                }
            }
        }

        onShowAd((Ad) null);
    }

    private void onShowAd(Ad ad) {
        String url = null;
        if (ad != null) {
            url = ad.picUrl;
        }

        // An empty URL covers both cases: there is no ad, or the ad has no picture.
        if (EmptyUtil.isEmpty(url)) {// 未获得广告相关信息
            redrectAfterIntervalAds();
        } else {
            // Loads the picture into the welcome view with crop scaling and a forced refresh.
            // AdDisplayer.onShowEnd runs when loading ends, whether or not it succeeded, and
            // continues to the redirect.
            ImageLoader.display(url, mWelcomView, -1, -1, 0, 0, BitmapUtil.ScaleType.CROP, new AdDisplayer(this), new HttpImageRequestDispatcher.Builder.RefreshForce());
        }
    }

    /***
     * 广告从开始显示起满3s后再跳转
     */
    private void redrectAfterIntervalAds() {

        // The delay is 3000 ms minus the time since mTimeStartAdShow. For example, with no ad 1200
        // ms after onShowAds, the wait is 1800 ms. After a bitmap is shown, the start time was
        // just reset, so the wait is about the full 3000 ms. Once more than 3 s have passed, the
        // value is negative.
        long currentTime = System.currentTimeMillis();
        // 计算广告显示的时间
        long AdTime = currentTime - mTimeStartAdShow;
        long aAdTime = 3 * 1000 - AdTime;
        mHandlerUi.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdsAlreadyShow();
            }
        }, aAdTime);

    }


    /**
     * Finishes the ad image load. Only the end callback is supported; the loading and progress
     * callbacks throw.
     */
    private static class AdDisplayer extends Displayer<ImageView> {

        private WeakReference<SplashActivity> mActivityRef;

        public AdDisplayer(SplashActivity context) {
            mActivityRef = new WeakReference<SplashActivity>(context);
            setFlagShow(4);
        }

        private SplashActivity getSplashActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ImageView content, Bitmap bitmap, Exception ex, From from) {
            throw new UnsupportedOperationException("\u4e0d\u652f\u6301onShowLoading\u56de\u8c03");
        }

        @Override
        protected void onShowProgress(ImageView content, ProgressInfo progress, Bitmap bitmap, Exception ex, From from) {
            throw new UnsupportedOperationException("\u4e0d\u652f\u6301onShowProgress\u56de\u8c03");
        }

        @Override
        protected void onShowEnd(ImageView content, Bitmap bitmap, Exception ex, From from) {
            // If the activity is gone, nothing happens. A failed load with a null bitmap leaves
            // the start time as it was, so the wait counts from onShowAds; a shown bitmap restarts
            // the 3-second count.
            SplashActivity context = getSplashActivity();
            // 父回调，父是否为空
            if (context != null) {
                if (bitmap != null) {
                    content.setImageBitmap(bitmap);// 显示广告
                    context.mTimeStartAdShow = System.currentTimeMillis();
                }
                context.redrectAfterIntervalAds();
            }
        }
    }

    private static class AdCallback extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {

        private WeakReference<SplashActivity> mActivityRef;

        public AdCallback(SplashActivity context) {
            mActivityRef = new WeakReference<SplashActivity>(context);
            setFlagShow(4);
        }

        private SplashActivity getSplashActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Ad>> result, Exception ex, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("\u4e0d\u652f\u6301onShowLoading\u56de\u8c03");
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Ad>> result, ProgressInfo progress, Exception ex, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("\u4e0d\u652f\u6301onShowProgress\u56de\u8c03");
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> result, Exception ex, SocketApiResponse.SARespFrom from) {
            // A received app upgrade stops the chain here, so neither the ad nor the redirect is
            // triggered.
            if (ex instanceof AppUpgradeReceivedException) {
                return;
            }
            SplashActivity context = getSplashActivity();
            if (context != null) {
                context.onAdCallbackEnd(result, ex, from);
            }
        }
    }

    /**
     * 广告CallBackEnd
     */
    private void onAdCallbackEnd(ApiResponse<List<Ad>> result, Exception ex, SocketApiResponse.SARespFrom from) {
        // A network error outside a restore shows the retry dialog instead of continuing. Any
        // other error, or a restore, still goes on to the ad path, which with no usable ad just
        // waits and redirects.
        if (!isRestore() && ExceptionUtil.isNetworkException(ex)) { //网络错误
            showNetworkException(ex);
        } else {
            onShowAd(result);
        }
    }

    /**
     * 显示网络错误异常
     */
    private void showNetworkException(Exception ex) {
        // Back presses and outside touches cannot close the dialog, so the user must choose:
        // cancel closes the splash, and OK repeats the ad request.
        FreeDialog dialog = new FreeDialog(this, R.layout.splash_activity_retry_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        SplashActivity.this.exitActivity();
                    }
                });

                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        SplashActivity.this.startRetry();
                    }
                });
            }
        };

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void exitActivity() {
        finish(true);
    }

    /**
     * 重新尝试联网
     */
    private void startRetry() {
        // Retry repeats only loadAd; the city list and the chosen city from the first pass are
        // kept.
        loadAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_CITY) {
            // A result with no Intent or extras gives no city. A cancelled selection closes the
            // splash; anything else other than RESULT_OK with a city ends in an
            // IllegalStateException.
            OpenCityData.City citySelected = (data == null || data.getExtras() == null) ? null : (OpenCityData.City) data.getExtras().getSerializable("city_name");
            if (resultCode == RESULT_OK && !EmptyUtil.isEmpty(citySelected)) {
                // Only the name of the chosen city is stored.
                mData.setCitySelected(citySelected.name);
                onCitySelectedSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                exitActivity();
            } else {
                throw new IllegalStateException("\u6ca1\u6709\u5f97\u5230\u57ce\u5e02\u9009\u62e9\u7684\u7ed3\u679c resultCode:" + resultCode + ", citySelected:" + citySelected);
            }
        }
    }

    @Override
    protected void onShowInitView(Bundle savedInstanceState) {
        setContentView(R.layout.splash_activity);
        // The loading image animates while the requests run.
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        ImageView loading_img = (ImageView) findViewByID(R.id.loading_img);
        loading_img.setAnimation(loadAnimation);
    }


    @Override
    protected void onShowNav() {
        SplashNavFragment splashNavFragment = new SplashNavFragment();
        // The guide fragment is laid over the whole content area and calls onSubmit when the user
        // leaves it.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, splashNavFragment).commit();
    }

    @Override
    protected void onShowAds() {
        // The ad view must be looked up before the chain starts, since onShowAd writes into it.
        // The start time set here is the base for the 3-second wait when no ad bitmap is shown.
        mWelcomView = (ImageView) findViewByID(R.id.img_view);
        mTimeStartAdShow = System.currentTimeMillis();
        updateOpenCity();
    }

    @Override
    public void onSubmit(SplashNavFragment splashNavFragment) {
        // Removes the guide and reports that the guide phase is done.
        getSupportFragmentManager().beginTransaction().remove(splashNavFragment).commit();
        notifyNavAlreadyShow();
    }

    /**
     * 更新城市信息回调
     */
    private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {
        private WeakReference<SplashActivity> ref;

        public OpenCityUICallback(SplashActivity activity) {
            setFlagShow(4);
            ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OpenCityData.OpenCities> result, Exception ex, SocketApiResponse.SARespFrom from) {
            SplashActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // With no error and a response, status 0 with a body saves the new lists and status
            // -3050 reloads the stored lists. Any other status, or an error, keeps whatever lists
            // were already loaded. Every path then goes on to selectCity.
            if (ex == null && result != null) {

                if (result.getStatusCode() == 0) {
                    if (result.getEntity() != null && result.getEntity().result != null) {
                        OpenCityData.OpenCities openCity = result.getEntity().result;
                        // The activity was checked above, so these calls only run while it is
                        // still reachable.
                        activity.saveUpdate(openCity);
                    }
                } else if (result.getStatusCode() == -3050) {
                    activity.updateFromDB();
                }
                activity.selectCity();

            } else {
                activity.selectCity();
            }

        }
    }

    /**
     * 开通城市更新存储
     */
    private void saveUpdate(OpenCityData.OpenCities openCity) {
        // The version is stored right away on the calling thread, while the lists are written on a
        // background thread; selectCity goes ahead without waiting for the write.
        final List<OpenCityData.City> hotCities = openCity.hotCity;
        final List<OpenCityData.City> openCites = openCity.openCity;
        mData.getOpenCityData().setOpenCityVersion(openCity.v);

        final OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();

        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {

                OpenCityData.OpenCities openCities = new OpenCityData.OpenCities();
                openCities.hotCity = hotCities;
                openCities.openCity = openCites;

                mData.getOpenCityData().setOpenCities(openCities);

                // Each table is emptied before saving, so it holds only the new lists. The same
                // hot and open lists are also written to the AreaDataDao short-rent tables.
                database.delAllOpenCities();
                database.delAllHotCities();
                database.saveOpenCities(openCites);
                database.saveHotCities(hotCities);

                AreaDataDao areaDataDao = new AreaDataDao(SplashActivity.this);
                areaDataDao.delAllShortRentHotCities();
                areaDataDao.delAllShortRentOpenCities();
                areaDataDao.saveShortRentHotCities(hotCities);
                areaDataDao.saveShortRentOpenCities(openCites);
            }
        });
    }

    /**
     * 从db里读取城市列表
     */
    private void updateFromDB() {
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                // The stored lists replace the in-memory ones only if at least one of them is
                // non-empty, so an empty database leaves the current data untouched. This runs in
                // the background, so the selectCity call that follows does not wait for it.
                List<OpenCityData.City> onenCities = mData.getAppDatabaseData().getOpenCityDatabse().getOpenCities();
                List<OpenCityData.City> hotCities = mData.getAppDatabaseData().getOpenCityDatabse().getHotCities();
                if (!EmptyUtil.isEmpty(hotCities) || !EmptyUtil.isEmpty(onenCities)) {
                    OpenCityData.OpenCities openCity = new OpenCityData.OpenCities();
                    openCity.hotCity = hotCities;
                    openCity.openCity = onenCities;
                    mData.getOpenCityData().setOpenCities(openCity);
                }
            }
        });
    }
}
