/*
 * Drives a tenant home screen inside a fragment. After the view is created it builds a top bar and
 * a list with a header and footer. It then starts requests for banner ads, an update notice,
 * recommended houses and daily counts, and posts each result back onto those views. Cached
 * recommendations are read from a local database on a background thread and shown first; onResume
 * then requests fresh ones for the selected city, and picking a city on another screen records it
 * in a recent-city list and reloads. Network callbacks are static nested classes holding the
 * fragment through a weak reference, and they write to view fields that ListContent assigns, so
 * ListContent is built before any request starts.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AdApi;
import com.quavozo.app.api.impl.AppUpdateHintInfoApi;
import com.quavozo.app.api.impl.HouseRecommendApi;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.api.impl.entity.AppUpdateHintInfo;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.TenantMainEntry;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.extdata.database.TenantHomeDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.HouseListAdapter;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.util.LogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoader;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.viewpager.InfiniteImagePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportBarFragment;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class TenantMainActivityMainFragment extends SupportFragment {

    /**
     * App-wide singleton supplying the selected city, the user, the version code and the
     * databases; the cast assumes getInstance returns a MainData.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private MainSupportBar mSupportBar;
    private ListContent mListContent;
    /**
     * 显示公告
     */
    private TextView mShowMarquee;
    /**
     * demannd显示id
     */
    private TextView mNeedNumber1, mNeedNumber2, mNeedNumber3, mNeedNumber4, mNeedNumber5;
    /**
     * Five single-digit boxes each for the joined count and the VIP count, filled left to right by
     * demandCount after zero padding, the same way as the mNeedNumber boxes.
     */
    private TextView mQzText01, mQzText02, mQzText03, mQzText04, mQzText05;
    private TextView VipText01, VipText02, VipText03, VipText04, VipText05;
    /**
     * Static so the static AccountLoader class can re-enable the button without a fragment
     * reference; it is reassigned each time a ListContent is built.
     */
    private static View btnTreaure;
    /**
     * Overwritten with whichever page ServicePagerAdapter built last; the click listeners live on
     * the inflated views, not on this field.
     */
    ServiceArea serviceArea;
    /**
     * Passed to startActivityForResult by directToCitySelect and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CITY = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.tenant_main_activity_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the bar and ListContent look up views in the inflated layout, and
        // ListContent assigns the header fields that the callbacks and demandCount later write to,
        // so both exist before any load starts.
        mSupportBar = new MainSupportBar(this);
        mSupportBar.updateCity();

        mListContent = new ListContent();
        // Both requests are asynchronous; their results arrive through AdCallback and
        // ShowMarqueeback.
        loadAds();
        loadShowMarquee();
        onOpenService();

        // onResume also calls loadList, and both paths end in onShowRecommendHouse, which clears
        // the adapter first, so whichever result arrives last is the one shown.
        loadListFromDB();
    }

    /**
     * Reads the cached JSON for the selected city id on a background thread and parses it with
     * Gson into the same ApiResponse<Page<House>> shape the network returns. It then hands the
     * result to onRecommendHouseCallbackEnd on the UI thread, because views may only be touched
     * there.
     */
    private void loadListFromDB() {
        final TenantHomeDatabase dataBase = mData.getAppDatabaseData().getTenantHomeDatabase();
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                // The cache is keyed by city id, so after a city change this reads a different
                // entry; Gson returns null for a null string, which the callback treats as nothing
                // to show.
                String cacheData = dataBase.getCacheData(mData.getCitySelectedId());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // House objects inside the page instead of plain maps.
                Type type = new TypeToken<ApiResponse<Page<House>>>() {
                }.getType();
                final ApiResponse<Page<House>> result = gson.fromJson(cacheData, type);

                ThreadPoolFactory.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // from is null here, so a missing or unsuccessful cached result leaves the
                        // loading state as it is instead of switching to the failure view.
                        onRecommendHouseCallbackEnd(result, null, null);
                    }
                });
            }
        });

    }

    /**
     * Wires the three service buttons in the fragment layout: the first asks to call support, the
     * second opens the news screen, the third opens the ideas screen.
     */
    private void onOpenService() {
        findViewByID(R.id.service00).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("联系客服", "确定要联系客服吗？", "4000000000");
            }
        });

        findViewByID(R.id.service01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSupportActivity(), NewsMessageActivity.class));
            }
        });

        findViewByID(R.id.service02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSupportActivity(), GoodIdeaActivity.class);

                TenantMainActivityMainFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows a confirmation dialog built from a custom layout with the given title and text. Only
     * the OK button acts: it starts ACTION_DIAL with a tel: URI, which opens the dialer with the
     * number filled in but does not place the call.
     */
    private void callPhone(final String title, final String content, final String phone) {
        FreeDialog dialog = new FreeDialog(getSupportActivity(), R.layout.main_activity_phone_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView titleText = (TextView) findViewByID(R.id.title);
                titleText.setText(title);

                TextView contentText = (TextView) findViewByID(R.id.content);
                contentText.setText(content);


                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the dialer starts, so it is not still
                        // showing when the user comes back.
                        dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        TenantMainActivityMainFragment.this.startActivity(intent);
                    }
                });
            }
        };
        // Tapping outside the dialog closes it the same way Cancel does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Requests ads of one fixed type; AdCallback passes the result to onAdCallbackEnd.
     */
    private void loadAds() {
        AdApi adApi = new AdApi(this);
        adApi.setAdType("AD_INDEX_FK");
        adApi.execute(new AdCallback(this));
    }

    /**
     * Fetches the update hint; ShowMarqueeback passes it to onShowMarqueeEnd, which shows it only
     * for older installed versions.
     */
    private void loadShowMarquee() {
        AppUpdateHintInfoApi api = new AppUpdateHintInfoApi(this);
        api.execute(new ShowMarqueeback(this));
    }

    /**
     * Puts the loading layout into its loading state, then requests the first page of six
     * recommended houses for the selected city, which the request identifies by the city's py
     * value from the open-city data.
     */
    private void loadList() {
        mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        HouseRecommendApi api = new HouseRecommendApi(this);
        String cityName = mData.getCitySelected();
        // With no selected city the request falls back to a fixed default city name, so getCity is
        // always given a non-empty name.
        if (EmptyUtil.isEmpty(cityName)) {
            cityName = "北京";
        }

        api.setCityNamePy(mData.getOpenCityData().getCity(cityName).py);
        // Only one page of six is requested here; the footer's more link opens the full house
        // list.
        api.setStart(1);
        api.setRows(6);
        api.execute(new RecommendHouseCallback(this));
    }

    /**
     * Opens the city picker for a result, which onActivityResult handles under
     * REQUEST_CODE_SELECT_CITY.
     */
    private void directToCitySelect() {
        Intent intent = new Intent(getSupportActivity(), NewCitySelectorActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }

    private void onShowAd(List<Ad> ads) {
        mListContent.onShowAd(ads);
    }

    /**
     * Ads are shown only for a successful response whose entity holds a non-empty list. Any
     * failure or empty list returns without touching the pager, so an earlier banner stays in
     * place.
     */
    private void onAdCallbackEnd(ApiResponse<List<Ad>> result, Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<List<Ad>> entity = result.getEntity();
            if (entity != null) {
                if (!EmptyUtil.isEmpty(entity.result)) {
                    onShowAd(entity.result);
                }
            }
        }
    }

    /**
     * Submits a request through SubmitDataLoader with an empty parameter map and a fixed request
     * id. The result's text form is parsed into a TenantMainEntry, and its three daily counts are
     * spread over three rows of five digit boxes.
     */
    private void demandCount() {
        Map<String, Object> mParams = new HashMap<String, Object>();
        SubmitDataLoader loader = new SubmitDataLoader(getSupportActivity(), mParams, 3191, false);
        loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    TenantMainEntry entry = DataLoaderGoBackUtil.getTenantMainCount(result.getEntity().result.toString());
                    if (entry != null) {
                        // Left-pads to five characters: todayHouseNum 42 gives "42", three zeros
                        // are put in front to make "00042", and the boxes read 0, 0, 0, 4, 2. A
                        // six-digit value such as 123456 gets no padding, so the boxes show 1, 2,
                        // 3, 4, 5.
                        String houseStr = String.valueOf(entry.todayHouseNum);
                        String str = "";
                        int length = houseStr.length();
                        for (int i = 0; i < 5 - length; i++) {
                            str += "0";
                        }
                        houseStr = str + houseStr;

                        mNeedNumber1.setText(houseStr.charAt(0) + "");
                        mNeedNumber2.setText(houseStr.charAt(1) + "");
                        mNeedNumber3.setText(houseStr.charAt(2) + "");
                        mNeedNumber4.setText(houseStr.charAt(3) + "");
                        mNeedNumber5.setText(houseStr.charAt(4) + "");

                        //需求保存起来
                        String jonStr = String.valueOf(entry.todayJoinNum);
                        // The joined count is stored in the static MainData.TODAY_NEED_NUM before
                        // padding, so a value of 7 is kept as "7", not "00007".
                        MainData.TODAY_NEED_NUM = jonStr;
                        String jonStrReal = "";
                        int length2 = jonStr.length();
                        for (int i = 0; i < 5 - length2; i++) {
                            jonStrReal += "0";
                        }
                        jonStr = jonStrReal + jonStr;
                        mQzText01.setText(jonStr.charAt(0) + "");
                        mQzText02.setText(jonStr.charAt(1) + "");
                        mQzText03.setText(jonStr.charAt(2) + "");
                        mQzText04.setText(jonStr.charAt(3) + "");
                        mQzText05.setText(jonStr.charAt(4) + "");

                        // Same five-box padding as above: a todayVipNum of 305 is shown as 0, 0,
                        // 3, 0, 5.
                        String vipStr = String.valueOf(entry.todayVipNum);
                        String vipStrReal = "";
                        int length3 = vipStr.length();
                        for (int i = 0; i < 5 - length3; i++) {
                            vipStrReal += "0";
                        }
                        vipStr = vipStrReal + vipStr;
                        VipText01.setText(vipStr.charAt(0) + "");
                        VipText02.setText(vipStr.charAt(1) + "");
                        VipText03.setText(vipStr.charAt(2) + "");
                        VipText04.setText(vipStr.charAt(3) + "");
                        VipText05.setText(vipStr.charAt(4) + "");
                    } else {
                        // A response that parses to no entry gets the same failure toast as a
                        // failed request.
                        ToastUtil.showShort("获取租房需求数量失败!");
                    }

                } else if (result != null && result.getStatusCode() == -8) {
                    ToastUtil.showShort("获取租房需求数量失败!");
                } else {
                    ToastUtil.showShort("获取租房需求数量失败!");
                }

            }
        });

        // The listener is set before execute, so the response cannot arrive without a handler.
        loader.execute();
    }

    /**
     * Shared end point for cached and network recommendations. On success it passes the response
     * timestamp to the adapter, replaces the list and marks loading successful. A successful
     * response without a page shows the failed state. A null or unsuccessful result shows failure
     * only when from is non-null, and the cache path passes null.
     */
    private void onRecommendHouseCallbackEnd(ApiResponse<Page<House>> result,
                                             Exception exception, SocketApiResponse.SARespFrom from) {
        if (result != null && result.isOk()) {
            ApiResponse.Entity<Page<House>> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                Page<House> page = entity.result;
                // Set before the new items are added, so the adapter already has it when the rows
                // are bound.
                mListContent.mListDataAdapter.setTime(entity.respTimestamp);
                mListContent.onShowRecommendHouse(page.list);
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } else if (from != null) {
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    /**
     * Handles the city picker, which returns the chosen City as a serializable extra named
     * "city_name". If a GPS-located city is known and its id differs from the choice, the user is
     * first asked whether to switch; otherwise the choice is applied at once. A second request
     * code opens the success screen on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                final OpenCityData.City city = (OpenCityData.City) data.getExtras().getSerializable("city_name");
                // Cities are compared by id, so two City objects for the same city count as the
                // same and no prompt is shown.
                if (this.mData.getGPSLastCity() != null && !this.mData.getGPSLastCity().id.equals(city.id)) {
                    showChangeCity(city);
                } else {
                    toCityData(city);
                }
            }
        } else if (requestCode == 10086) {
            if (resultCode == Activity.RESULT_OK) {
                openSuccessActivity();
            }
        }
    }

    /**
     * Static nested class with a WeakReference, so an open request does not keep the fragment in
     * memory; if the fragment has already been collected the result is dropped.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<Page<House>> {
        private WeakReference<TenantMainActivityMainFragment> mActivityRef;

        public RecommendHouseCallback(TenantMainActivityMainFragment activity) {
            mActivityRef = new WeakReference<TenantMainActivityMainFragment>(activity);
            setFlagShow(4);
        }

        private TenantMainActivityMainFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // AppUpgradeReceivedException ends the callback at once: neither data nor the failure
            // state is shown.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            TenantMainActivityMainFragment activity = getMainFragment();
            if (activity != null) {
                activity.onRecommendHouseCallbackEnd(result, exception, from);
            }
        }
    }

    /**
     * Passes update-hint results to onShowMarqueeEnd through the same weak-reference pattern. Only
     * the end callback is handled; the loading and progress callbacks throw
     * UnsupportedOperationException if they are ever called.
     */
    private static class ShowMarqueeback extends ApiRequestSocketUiCallback.UiCallback<AppUpdateHintInfo> {
        private WeakReference<TenantMainActivityMainFragment> mActivityRef;

        public ShowMarqueeback(TenantMainActivityMainFragment activity) {
            mActivityRef = new WeakReference<TenantMainActivityMainFragment>(activity);
            setFlagShow(4);
        }

        private TenantMainActivityMainFragment getMainActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<AppUpdateHintInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ApiResponse<AppUpdateHintInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ApiResponse<AppUpdateHintInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            TenantMainActivityMainFragment activity = getMainActivity();
            if (activity != null) {
                activity.onShowMarqueeEnd(result, exception, from);
            }
        }
    }

    /**
     * Same weak-reference pattern for the ad list, ending in onAdCallbackEnd; the loading and
     * progress callbacks throw like those of ShowMarqueeback.
     */
    private static class AdCallback extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {
        private WeakReference<TenantMainActivityMainFragment> mActivityRef;

        public AdCallback(TenantMainActivityMainFragment activity) {
            mActivityRef = new WeakReference<TenantMainActivityMainFragment>(activity);
            setFlagShow(4);
        }

        private TenantMainActivityMainFragment getMainActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Ad>> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Ad>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            TenantMainActivityMainFragment activity = getMainActivity();
            if (activity != null) {
                activity.onAdCallbackEnd(result, exception, from);
            }
        }
    }

    /**
     * When shown, the notice is made visible, given a fixed height and padding, and filled with
     * the hint content. For example, installed version 12 with nextVersion 13 shows it, while 13
     * or higher leaves the view as the layout defines it.
     */
    public void onShowMarqueeEnd(ApiResponse<AppUpdateHintInfo> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {

        // The entity and its result are checked for null before use.
        if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null) {
            AppUpdateHintInfo appUpdateHintInfo = result.getEntity().result;
            //当用户已经小于最新版本号时，才会显示公告。其中公告的版本号为appUpdateHintInfo.nextVersion;
            if (mData.getVersionCode() < appUpdateHintInfo.nextVersion) {
                mShowMarquee.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = mShowMarquee.getLayoutParams();
                // The height is converted from dp, so the bar has the same physical size on every
                // screen density; the padding values are raw pixels and are not converted.
                params.height = DimenUtil.dp2px(45);
                mShowMarquee.setPadding(25, 25, 25, 25);
                mShowMarquee.setLayoutParams(params);
                mShowMarquee.setText(appUpdateHintInfo.content);
            }
        }
    }


    /**
     * Runs every time the fragment comes back: refreshes the unread-message dot, reloads
     * recommendations and fetches the counts again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSupportBar.syncUserPushMessageFlag();
        loadList();
        demandCount();
    }

    /**
     * When the logged-in user's userPayResp is 0, it is set to -1 before the success screen opens,
     * so the same payment result opens that screen only once.
     */
    protected void onRestart() {
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) { //微信支付成功
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openSuccessActivity();
        }
    }

    /**
     * Passes the order number, period id and wanted count as extras; Integer.parseInt throws
     * NumberFormatException unless mPeriodIdStr holds a decimal integer.
     */
    private void openSuccessActivity() {
        Intent i = new Intent(getActivity(), OneYuanSuccessActivity.class);
        i.putExtra("extra_orderNo", mOrderNo);
        i.putExtra("extra_periodId", Integer.parseInt(mPeriodIdStr));
        i.putExtra("extra_number", mWantNum);
        startActivity(i);
    }

    /**
     * Extras for the success screen; within this class they are read only by openSuccessActivity.
     */
    private String mOrderNo;
    private String mPeriodIdStr;
    private String mWantNum;

    /**
     * Asks whether to switch to the picked city, naming the last GPS-located city in the prompt.
     * OK applies the pick through toCityData; Cancel or a tap outside keeps the current city.
     */
    private void showChangeCity(final OpenCityData.City city) {
        FreeDialog dialog = new FreeDialog(getActivity(), R.layout.selectcitydialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                FrameLayout okBtn = (FrameLayout) findViewByID(R.id.btnOk);
                FrameLayout btnCancel = (FrameLayout) findViewByID(R.id.btnCancel);
                TextView locationTitle = (TextView) findViewByID(R.id.location_title);
                locationTitle.setText("定位显示您当前的城市是“" + mData.getCityLastGPSed() + "”，是否需要切换城市？");
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCityData(city);
                        dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The city is added to the recent list and set as selected before the bar text is refreshed
     * and the list reloaded, because updateCity and loadList both read the selected city from
     * mData.
     */
    private void toCityData(OpenCityData.City city) {
        toCitySelected(city);
        mData.setCitySelected(city.name);
        mSupportBar.updateCity();
        loadList();
    }

    /**
     * Keeps a recent-cities list of at most eight entries. A city already in it is deleted first
     * so that saving adds it again, and once eight are stored the first entry is removed. For
     * example, with eight stored cities that do not include the pick, the first is removed and the
     * pick is saved, which leaves eight.
     */
    private void toCitySelected(OpenCityData.City city) {
        if (!EmptyUtil.isEmpty(city)) {
            OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
            List<OpenCityData.City> lastCities = database.getLastCities();
            if (isSameLastCity(city, lastCities)) {
                database.delTheOneCity(city);
            }
            // Uses the size read before any delete, so it counts the list as it was when this
            // method began.
            if (lastCities.size() >= 8) {
                database.delFirstLastCity();
            }
            database.saveLastCity(city);
        } else {
            ToastUtil.showShort("请选择城市");
        }
    }

    /**
     * Linear search by id; an empty list gives false.
     */
    private boolean isSameLastCity(OpenCityData.City city, List<OpenCityData.City> lastCities) {
        if (!EmptyUtil.isEmpty(lastCities)) {
            for (OpenCityData.City lastCity : lastCities) {
                if (lastCity.id.equals(city.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps this fragment's top bar: the city label opens the picker, the message icon needs a
     * logged-in user, search and publish open their screens, and an unread dot mirrors the push
     * flag. It also watches scroll gestures to hide or show the footer.
     */
    private class MainSupportBar extends SupportBarFragment {
        private TextView mCityView;
        /**
         * y1 holds where a gesture started and y2 the latest move position; both are reset to 0
         * after each gesture, and 0 in y1 also marks a start that was not seen.
         */
        private float y1 = 0;
        private float y2 = 0;
        private View mMessage;
        private View mSearch;
        private View mSwitch2Landlord;
        private View mUserPushMessageFlag;
        private View mFootView;

        public MainSupportBar(SupportFragment fragment) {
            super(fragment);
            mCityView = (TextView) findViewByID(R.id.supportBarCity);
            mCityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToCitySelect();
                }
            });

            mMessage = findViewByID(R.id.supportBarMessage);
            mMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no logged-in user getLoginUser returns null and the message list is not
                    // opened.
                    final User user = mData.getUserData().getLoginUser(true);
                    if (user == null) {
                        return;
                    }
                    TenantMainActivityMainFragment.this.startActivity(new Intent(TenantMainActivityMainFragment.this.getSupportActivity(), UserMessageListActivity.class));
                }
            });

            mSearch = findViewByID(R.id.searchEdit);
            mSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TenantMainActivityMainFragment.this.startActivity(new Intent(TenantMainActivityMainFragment.this.getSupportActivity(), SearchActivity.class));
                }
            });
            mSwitch2Landlord = findViewByID(R.id.switchToLandlord);
            mSwitch2Landlord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishHouseActivity.open(MainSupportBar.this.getSupportActivity(), 0);
                }
            });

            mUserPushMessageFlag = findViewByID(R.id.userPushMessageFlag);
            // Sets the dot once here; onResume keeps it in sync through syncUserPushMessageFlag.
            mUserPushMessageFlag.setVisibility(mData.hasNewPushMessage() ? View.VISIBLE : View.GONE);

            mFootView = findViewByID(R.id.footView);
            ScrollView mLinearView = (ScrollView) findViewByID(R.id.scrollView);
            // Hide the footer while scrolling down and show it again while scrolling up
            mLinearView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Returns false for every event, so the ScrollView still scrolls normally and
                    // this listener only observes.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y1 = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Finger moved down (y1 300, y2 500): the footer is hidden; moved up
                            // (500 to 300): it is shown; no movement leaves it unchanged.
                            if (y2 - y1 > 0) {
                                mSupportBar.mFootView.setVisibility(View.GONE);
                            }
                            if (y1 - y2 > 0) {
                                mSupportBar.mFootView.setVisibility(View.VISIBLE);
                            }
                            y1 = 0;
                            y2 = 0;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            y1 = 0;
                            y2 = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            y2 = event.getY();
                            // If ACTION_DOWN was not seen, y1 is still 0, so the first move
                            // becomes the start point and the gesture is measured from there.
                            if (y1 == 0) {
                                y1 = y2;
                            }
                            break;
                    }
                    return false;
                }

            });

        }

        private void syncUserPushMessageFlag() {
            mUserPushMessageFlag.setVisibility(mData.hasNewPushMessage() ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows a placeholder label when no city is selected, so the bar never shows an empty
         * label.
         */
        private void updateCity() {
            String city = mData.getCitySelected();
            if (EmptyUtil.isEmpty(city)) {
                city = "未知";
            }
            this.mCityView.setText(city);
            LogUtil.d("=updateCity===" + city);
        }
    }

    /**
     * Builds the list body. The list gets an inflated header holding the banner pager, the notice,
     * the digit boxes and shortcut buttons, and a footer linking to the full house list. It also
     * owns the house adapter and the loading layout, whose retry calls loadList. Its constructor
     * assigns the fragment's header fields, which the callbacks and demandCount need.
     */
    private class ListContent implements AdapterView.OnItemClickListener {
        private ListView mListView;
        private View mListHeaderView;
        private View mListFooterView;
        private HouseListAdapter mListDataAdapter;
        private final LoadingLayout mLoadingLayout;
        private InfiniteViewPager pager;

        public ListContent() {
            mListView = (ListView) findViewByID(R.id.list);
            // Inflated with the list as parent but not attached, so layout params are resolved for
            // the list; addHeaderView attaches them further down.
            mListHeaderView = getSupportActivity().getLayoutInflater().inflate(R.layout.tenant_main_activity_main_fragment_header, mListView, false);
            mListFooterView = getSupportActivity().getLayoutInflater().inflate(R.layout.tenant_main_activity_main_fragment_footer, mListView, false);
            mShowMarquee = (TextView) findViewByID(mListHeaderView, R.id.showMarquee);
            mNeedNumber1 = (TextView) findViewByID(mListHeaderView, R.id.demText01);
            mNeedNumber2 = (TextView) findViewByID(mListHeaderView, R.id.demText02);
            mNeedNumber3 = (TextView) findViewByID(mListHeaderView, R.id.demText03);
            mNeedNumber4 = (TextView) findViewByID(mListHeaderView, R.id.demText04);
            mNeedNumber5 = (TextView) findViewByID(mListHeaderView, R.id.demText05);

            mQzText01 = (TextView) findViewByID(mListHeaderView, R.id.qzText01);
            mQzText02 = (TextView) findViewByID(mListHeaderView, R.id.qzText02);
            mQzText03 = (TextView) findViewByID(mListHeaderView, R.id.qzText03);
            mQzText04 = (TextView) findViewByID(mListHeaderView, R.id.qzText04);
            mQzText05 = (TextView) findViewByID(mListHeaderView, R.id.qzText05);

            VipText01 = (TextView) findViewByID(mListHeaderView, R.id.VipText01);
            VipText02 = (TextView) findViewByID(mListHeaderView, R.id.VipText02);
            VipText03 = (TextView) findViewByID(mListHeaderView, R.id.VipText03);
            VipText04 = (TextView) findViewByID(mListHeaderView, R.id.VipText04);
            VipText05 = (TextView) findViewByID(mListHeaderView, R.id.VipText05);
            findViewByID(mListHeaderView, R.id.btnDemannd).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), RentalDemandActivity.class));
                        }
                    });

            findViewByID(mListHeaderView, R.id.btnAddVip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openVip(v);
                }
            });

            findViewByID(mListHeaderView, R.id.btnQzDemannd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishHouseActivity.open(getSupportActivity(), 0);
                }
            });

            // Kept in the static field so AccountLoader can make it clickable again.
            btnTreaure = findViewByID(mListHeaderView, R.id.btnTreaure);
            btnTreaure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user goes straight to the info page. A logged-in user starts an
                    // account lookup, and the button is disabled; AccountLoader makes it clickable
                    // again when it opens one of its two screens.
                    if (!mData.getUserData().isUserLogin()) {
                        RichAboutFZBActivity.open(getSupportActivity(), Host.ABOUT_FZB_URL, "了解富租金", true);
                        return;
                    }
                    new AccountLoader(TenantMainActivityMainFragment.this).execute();
                    // Disabling the button right after starting the lookup blocks a second tap
                    // from starting another lookup.
                    findViewByID(mListHeaderView, R.id.btnTreaure).setClickable(false);
                }
            });

            findViewByID(mListHeaderView, R.id.vipInView).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewYearRentalCouponActivity.open(getSupportActivity());
                }
            });

            findViewByID(mListFooterView, R.id.houseListMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HouseUtil.toHouseList(getSupportActivity(),"1");
                }
            });

            // The service pager is wrapped in InfinitePagerAdapter and then handed to its
            // indicator, which uses custom checked and normal images.
            InfiniteViewPager pagerService = (InfiniteViewPager) findViewByID(mListHeaderView, R.id.servicePager);
            pagerService.pageSize = 2;

            InfiniteImagePageIndicator pageIndicator = (InfiniteImagePageIndicator) findViewByID(mListHeaderView, R.id.servicePagerIndicator);
            pageIndicator.setPageIndicatorImage(R.drawable.ic_viewpager_checked1, R.drawable.ic_viewpager_normal1);

            ServicePagerAdapter serviceAdapter = new ServicePagerAdapter();

            pagerService.setAdapter(new InfinitePagerAdapter(serviceAdapter));
            pageIndicator.setViewPager(pagerService);

            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            // Retry runs the same network load as onResume.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    loadList();
                }
            });

            // Added before setAdapter, which older Android versions need for header views; passing
            // false as isSelectable keeps header and footer from reaching onItemClick.
            mListView.addHeaderView(mListHeaderView, null, false);
            mListView.addFooterView(mListFooterView, null, false);
            hideListInfo();

            mListDataAdapter = new HouseListAdapter(getSupportActivity());
            mListDataAdapter.setShowIcon(false);
            mListView.setAdapter(mListDataAdapter);
            mListView.setOnItemClickListener(this);
        }

        private void hideListInfo() {

        }

        private void showListInfo() {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
        }


        /**
         * A null or empty list returns early and keeps any earlier banner. Otherwise a new
         * AdsAdapter wrapped in InfinitePagerAdapter replaces the pager's adapter, and the
         * indicator is bound again to follow it.
         */
        private void onShowAd(List<Ad> ads) {
            if (ads == null || ads.size() < 1) {
                return;
            }

            pager = (InfiniteViewPager) findViewByID(mListHeaderView, R.id.adsPager);
            AdsAdapter adapter = new AdsAdapter(ads);
            pager.setAdapter(new InfinitePagerAdapter(adapter));

            InfiniteImagePageIndicator pageIndicator = (InfiniteImagePageIndicator) findViewByID(mListHeaderView, R.id.adsPagerIndicator);
            pageIndicator.setViewPager(pager);
        }

        /**
         * The adapter is cleared before anything else, so an empty or null list leaves no stale
         * houses; with items, loading is marked successful and all of them are added.
         */
        private void onShowRecommendHouse(List<House> house) {
            mListDataAdapter.clear();
            int size = 0;
            if (house != null) {
                size = house.size();
            }
            if (size <= 0) {
                hideListInfo();
            } else {
                showListInfo();
                mListDataAdapter.addAll(house);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getAdapter() is the list's own adapter, which counts the header, so position
            // is resolved through it rather than through mListDataAdapter.
            Object object = parent.getAdapter().getItem(position);
            House item = (House) object;
            HouseDetailActivity.open(getSupportActivity(), item.houseId);
        }
    }

    /**
     * Looks up the logged-in user's account with trade data. If any of amount, income, usedIncome
     * or yesterdayIncome is positive it opens the account screen, otherwise an info page. It is
     * its own callback, and isAvailable reports whether the fragment still exists and is
     * available.
     */
    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> implements Available {
        private WeakReference<TenantMainActivityMainFragment> mActivtyRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AccountLoader(TenantMainActivityMainFragment activity) {
            setFlagShow(7);
            this.mActivtyRef = new WeakReference<TenantMainActivityMainFragment>(activity);
        }

        private TenantMainActivityMainFragment getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }

        /**
         * Guarded by this object's lock: a second call while loading throws, and a call after a
         * recorded success returns without a request. Each click makes a new AccountLoader, so
         * these guards apply only to repeated calls on one instance.
         */
        public void execute() {
            synchronized (this) {
                if (this.mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (this.mIsLoadSuccess) {
                    return;
                }
                this.mIsLoading = true;
            }
            this.load();
        }

        private void load() {
            startAssestApi();
        }

        /**
         * Nothing is requested when the fragment is gone or no user is logged in.
         */
        private void startAssestApi() {
            TenantMainActivityMainFragment activity = getAccountActivity();
            if (activity != null) {
                MainData mData = (MainData) MainData.getInstance();
                User loginUser = mData.getUserData().getLoginUser(false);
                if (loginUser != null) {
                    RichUserAccountApi api = new RichUserAccountApi(this);
                    api.setUserId(loginUser.userId);
                    api.setWithTradeQuery(true);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            TenantMainActivityMainFragment activity = mActivtyRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<RichUserAccount> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TenantMainActivityMainFragment activity = getAccountActivity();
            if (activity != null) {
                // A network exception shows a retry toast and returns before the response is read.
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    return;
                }
                if (result != null && result.isOk()) {
                    ApiResponse.Entity<RichUserAccount> entity = result.getEntity();
                    if (entity != null && entity.result != null) {
                        final RichUserAccount data = entity.result;
                        // Example: amount 0, income 0, usedIncome 0 and yesterdayIncome 0.5 opens
                        // the account screen; when all four are zero or negative the info page
                        // opens instead.
                        if (data.amount > 0 || data.income > 0 ||
                                data.usedIncome > 0 || data.yesterdayIncome > 0) {
                            activity.startActivity(new Intent(activity.getSupportActivity(), RichAccountActivity.class));
                        } else {
                            RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL,
                                    "了解富租金", true);
                        }
                        btnTreaure.setClickable(true);
                        return;
                    }
                    // A successful response without an account opens the info page, as does any
                    // unsuccessful response below.
                    RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL,
                            "了解富租金", true);

                    btnTreaure.setClickable(true);
                    return;
                }
                RichAboutFZBActivity.open(activity.getSupportActivity(), Host.ABOUT_FZB_URL,
                        "了解富租金", true);

                btnTreaure.setClickable(true);
            }
        }
    }


    /**
     * Pages one stretched image per ad. Click targets depend on the page position, not on the ad,
     * so position 0 opens the demand screen whatever ad sits there; positions 6 and above do
     * nothing.
     */
    private class AdsAdapter extends PagerAdapter {
        private final List<Ad> mAds;

        public AdsAdapter(List<Ad> ads) {
            mAds = ads;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Ad item = mAds.get(position);
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(view);
            ImageLoader.display(item.picUrl, view);
            view.setImageResource(R.drawable.default_loading_banner);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the index in mAds captured when this page was built.
                    if (position == 0) {
                        startActivity(new Intent(getActivity(), RentalDemandActivity.class));
                    } else if (position == 1) {
                        Intent i = new Intent(getActivity(), UserRegisterActivity.class);
                        getActivity().startActivity(i);
                    } else if (position == 2) {
                        VipKyjActivity.open(getActivity());

                    } else if (position == 3) {
                        // Same login check as the header's treasure button: logged-out users get
                        // the info page and no lookup starts.
                        if (!mData.getUserData().isUserLogin()) {
                            RichAboutFZBActivity.open(getSupportActivity(), Host.ABOUT_FZB_URL,
                                    "了解富租金", true);
                            return;
                        }
                        new AccountLoader(TenantMainActivityMainFragment.this).execute();
                    } else if (position == 4) {
                        RecommendSendingRoomActivity.open(getActivity(), "");
                    } else if (position == 5) {
                        startActivity(new Intent(getSupportActivity(), GoodLandMoneyWebViewActivity.class));
                    } else if (position == 6) {
                    }

                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return mAds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison matches each
            // page to its view.
            return view == object;
        }
    }

    /**
     * Builds the service shortcut pages: position 0 inflates the first layout and wires it as type
     * 1, and any other position inflates the second layout as type 2.
     */
    private class ServicePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(position);
            container.addView(view, 0);
            return view;
        }

        private View getView(int position) {
            View view = null;
            if (position == 0) {

                // Inflated with no parent, so the root's layout attributes from the XML are not
                // applied until the view is added to the container.
                view = getSupportActivity().getLayoutInflater().inflate(R.layout.layout_tenant_main_iamges, null);
                serviceArea = new ServiceArea(view, 1);

            } else {
                view = getSupportActivity().getLayoutInflater().inflate(R.layout.layout_tenant_main_images_two, null);
                serviceArea = new ServiceArea(view, 2);
            }

            return view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Binds click handlers on one inflated service page. Type 1 wires five buttons to house list
     * screens; any other type wires two buttons to broker screens. The ids btnRela01 and btnRela02
     * appear in both branches but lead to different screens depending on the type.
     */
    private class ServiceArea {
        private View mView;

        public ServiceArea(View view, int type) {
            mView = view;
            if (type == 1) {
                findViewByID(mView, R.id.btnRela01)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the new-house list; btnRela02 opens the same screen
                                // through openFightRent with is_rent set.
                                openMoreHouse(v);
                            }
                        });
                findViewByID(mView, R.id.btnRela02)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openFightRent(v);
                            }
                        });

                findViewByID(mView, R.id.btnRela03).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getSupportActivity(), NewHouseVillaListActivity.class);
                        startActivity(intent);
                    }
                });

                findViewByID(mView, R.id.btnRela04).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getSupportActivity(), NewHouseOfficeListActivity.class);
                        startActivity(intent);
                    }
                });
                findViewByID(mView, R.id.btnRela05).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getSupportActivity(), NewHouseShopListActivity.class);
                        startActivity(intent);
                    }
                });

            } else {

                findViewByID(mView, R.id.btnRela01).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BrokerIntroduceNetActivity.open(getActivity());
                    }
                });
                findViewByID(mView, R.id.btnRela02).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getSupportActivity(), BrokersIntroductionActivity.class);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    private void openMoreHouse(View v) {      //新地产
        Intent intent = new Intent(getSupportActivity(), NewHouseListActivity.class);
        startActivity(intent);
    }

    public void openVillage(View view) {
        startActivity(new Intent(getSupportActivity(), VillageListActivity.class));
    }

    /**
     * Same screen as openMoreHouse, but with the boolean extra is_rent set to true.
     */
    public void openFightRent(View view) {
        Intent intent = new Intent(getSupportActivity(), NewHouseListActivity.class);
        intent.putExtra("is_rent", true);
        startActivity(intent);
    }

    public void openOneMoneyRentHouse(View view) {
        startActivity(new Intent(getSupportActivity(), OneRentHomeActivity.class));
    }

    private void openNeed(View v) {
        startActivity(new Intent(getActivity(), RentalDemandActivity.class));
    }

    /**
     * Called by the header's add-VIP button.
     */
    private void openVip(View v) {
        VipKyjActivity.open(getSupportActivity());
    }

    public void openUserOneMoney(View view) {
        OneGetEquityActivity.open(getSupportActivity());
    }

    private void openOneYuan() {
        Intent intent = new Intent(getSupportActivity(), OneYuanHomeActivity.class);
        startActivity(intent);
    }

    private void openTreaure() {
        Intent intent = new Intent(getSupportActivity(), TreasureIntroductionActivity.class);
        startActivity(intent);
    }


    public void openRentalTreasure(View view) {
        startActivity(new Intent(getSupportActivity(), EveryFinancialActivity.class));
    }
}
