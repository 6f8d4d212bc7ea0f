/*
 * Central app data object that builds the app's data modules, keeps user settings and reacts to
 * server pushes. attachExternalSupportData creates the modules and registers them with the base
 * class. The city, view mode, push flag and fight-rent fields are loaded in onRestoreSettings,
 * written in onSaveSettings, and their setters call notifySettingsChanged. A socket response
 * marked as an upgrade notice is parsed and thrown as AppUpgradeReceivedException. Handing that
 * exception to notifySocketApiRequestException runs a storage check on a background thread, then
 * opens the upgrade screen or a retry dialog on the UI thread. It also attaches common fields to
 * API requests, starts the push manager and installs default image displayers.
 */
package com.quavozo.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.AppUpgradeInfo;
import com.quavozo.app.extdata.AreaData;
import com.quavozo.app.extdata.BaiduMapData;
import com.quavozo.app.extdata.LocationData;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.extdata.SearchAreaData;
import com.quavozo.app.extdata.SubwayData;
import com.quavozo.app.extdata.TmpMemoryData;
import com.quavozo.app.extdata.UserData;
import com.quavozo.app.extdata.UserMessageSettingData;
import com.quavozo.app.extdata.database.AppDatabaseData;
import com.quavozo.app.ui.CoreAppUpgradeActivity;
import com.quavozo.app.ui.SplashActivity;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.SimpleDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.ext.ExternalSupportData;
import support.vx.imageloader.Displayer;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.ViewUtil;

public class MainData extends SupportData {

    //垫资类型
    public static final int FIGTH_RENT = 2;

    /**
     * Calls super first, then creates each module and appends it to the list the caller passed in.
     * The module fields stay null until this method has run. The database module is created with
     * the name "appdb" and the number 6.
     */
    protected void attachExternalSupportData(List<ExternalSupportData> externalSupportDataList) {
        super.attachExternalSupportData(externalSupportDataList);
        mBaiduMapData = new BaiduMapData();
        mLocationData = new LocationData();
        mUserData = new UserData();
        mOpenCityData = new OpenCityData();
        mTmpMemoryData = new TmpMemoryData();
        mUserMessageSettingData = new UserMessageSettingData();
        mAppDatabaseData = new AppDatabaseData("appdb", 6);
        mAreaData = new AreaData();
        mSearchAreaData = new SearchAreaData();
        mSubwayData = new SubwayData();

        externalSupportDataList.add(mBaiduMapData);
        externalSupportDataList.add(mLocationData);
        externalSupportDataList.add(mOpenCityData);
        externalSupportDataList.add(mTmpMemoryData);
        externalSupportDataList.add(mUserMessageSettingData);
        externalSupportDataList.add(mUserData);
        externalSupportDataList.add(mAppDatabaseData);
        externalSupportDataList.add(mAreaData);
        externalSupportDataList.add(mSearchAreaData);
        externalSupportDataList.add(mSubwayData);
    }

    /**
     * An unknown city name throws IllegalArgumentException before any state changes.
     * Objects.equals also handles a null current value. A call with the city already selected does
     * nothing, so it does not trigger a settings save.
     */
    public void setCitySelected(String citySelected) {
        if (mOpenCityData.getCity(citySelected) == null) {
            throw new IllegalArgumentException("不支持的城市 " + citySelected);
        }
        if (!Objects.equals(mCitySelected, citySelected)) {
            mCitySelected = citySelected;
            notifySettingsChanged();
        }
    }

    /**
     * Follows the same rule as setCitySelected: unknown cities are rejected, and the value is
     * stored and notifyed only when it differs from the current one.
     */
    public void setCityLastGPSed(String cityLastGPSed) {
        if (mOpenCityData.getCity(cityLastGPSed) == null) {
            throw new IllegalArgumentException("不支持的城市 " + cityLastGPSed);
        }
        if (!Objects.equals(mCityLastGPSed, cityLastGPSed)) {
            mCityLastGPSed = cityLastGPSed;
            notifySettingsChanged();
        }
    }

    /**
     * Returns the name of the city looked up through OpenCityData, not the raw stored string. The
     * result is null when nothing was saved or the saved value no longer matches an open city.
     */
    public String getCityLastGPSed() {
        OpenCityData.City city = mOpenCityData.getCity(mCityLastGPSed);
        return city == null ? null : city.name;
    }

    /**
     * Uses the same lookup as getCityLastGPSed but returns the City object itself, which is null
     * in the same cases.
     */
    public OpenCityData.City getGPSLastCity() {
        OpenCityData.City city = mOpenCityData.getCity(mCityLastGPSed);
        return city == null ? null : city;
    }

    public String getUnreadMsgNum() {
        return unreadMsgNum;
    }

    public void setUnreadMsgNum(String unreadMsgNum) {
        this.unreadMsgNum = unreadMsgNum;
    }

    /**
     * Stores the flag and calls notifySettingsChanged only when the value actually changes.
     */
    public void setNewPushMessage(boolean newPushMessage) {
        if (mNewPushMessage != newPushMessage) {
            mNewPushMessage = newPushMessage;
            notifySettingsChanged();
        }
    }

    public boolean hasNewPushMessage() {
        return mNewPushMessage;
    }

    /**
     * These three values are the only ones setViewMode accepts. VIEW_MODE_NONE is also the default
     * when no value has been saved.
     */
    public static final int VIEW_MODE_NONE = 0;
    public static final int VIEW_MODE_LANDLORD = 1;
    public static final int VIEW_MODE_TENANT = 2;

    public int getViewModeSelected() {
        return mViewModeSelected;
    }

    /**
     * Any other value throws IllegalArgumentException. For example, 3 throws, while passing 2
     * twice notifies only the first time.
     */
    public void setViewMode(int viewMode) {
        switch (viewMode) {
            case VIEW_MODE_NONE:
            case VIEW_MODE_LANDLORD:
            case VIEW_MODE_TENANT:
                if (mViewModeSelected != viewMode) {
                    mViewModeSelected = viewMode;
                    notifySettingsChanged();
                }
                break;
            default:
                throw new IllegalArgumentException("unkown view mode " + viewMode);
        }
    }

    /**
     * The selected city is resolved lazily: a stored value that OpenCityData no longer knows
     * yields null here.
     */
    public String getCitySelected() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.name;
    }

    public String getCitySelectedId() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.id;
    }

    /**
     * Returns 0 when the selected city cannot be resolved, so callers cannot tell that case apart
     * from a city whose lev is 0.
     */
    public int getCitySelectedLev() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? 0 : city.lev;
    }

    /**
     * Reads back the keys onSaveSettings writes, with defaults of null, VIEW_MODE_NONE, false and
     * 0. The stored cities are not checked against OpenCityData here; the getters do that on each
     * read.
     */
    protected void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        mCitySelected = settings.getString(KEY_CITY_SELECTED, null);
        mViewModeSelected = settings.getInt(KEY_VIEW_MODE, VIEW_MODE_NONE);
        mNewPushMessage = settings.getBoolean(KEY_NEW_PUSH_MESSAGE, false);
        mFightRentSelected = settings.getInt(KEY_FIGHT, 0);
        mCityLastGPSed = settings.getString(KEY_CITY_GPSED, null);
    }

    /**
     * Writes the same five keys onRestoreSettings reads. unreadMsgNum, userPrice and mAction are
     * not written, so they do not survive a restart.
     */
    protected void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putString(KEY_CITY_SELECTED, mCitySelected);
        settingsEditor.putInt(KEY_VIEW_MODE, mViewModeSelected);
        settingsEditor.putInt(KEY_FIGHT, mFightRentSelected);
        settingsEditor.putBoolean(KEY_NEW_PUSH_MESSAGE, mNewPushMessage);
        settingsEditor.putString(KEY_CITY_GPSED, mCityLastGPSed);
    }

    public TmpMemoryData getTmpMemoryData() {
        return mTmpMemoryData;
    }

    public UserMessageSettingData getUserMessageSettingData() {
        return mUserMessageSettingData;
    }

    public OpenCityData getOpenCityData() {
        return mOpenCityData;
    }

    public LocationData getLocationData() {
        return mLocationData;
    }

    public int getFightRentSelected() {
        return mFightRentSelected;
    }

    /**
     * Unlike the other setters, this one accepts any int and calls notifySettingsChanged on every
     * call, even when the value is unchanged.
     */
    public void setFightRentSelected(int fightRentSelected) {
        mFightRentSelected = fightRentSelected;
        notifySettingsChanged();
    }

    public BaiduMapData getBaiduMapData() {
        return mBaiduMapData;
    }

    public AreaData getAreaData() {
        return mAreaData;
    }

    public SearchAreaData getSearchAreaData() {
        return mSearchAreaData;
    }

    public SubwayData getSubwayData() {
        return mSubwayData;
    }

    @Override
    public Intent getSupportSplashActivityIntent() {
        Intent intent = new Intent(getContext(), SplashActivity.class);
        return intent;
    }

    public String getDefaultSocketApiAddress() {
        return Host.DEFAULT_SOCKET_API_ADDRESS;
    }

    public int getDefaultSocketApiPort() {
        return Host.DEFAULT_SOCKET_API_PORT;
    }

    /**
     * Only the case marked as an upgrade notice does anything; every other command falls through
     * and returns normally. For that case, the body is decoded as UTF-8 and parsed with Gson. The
     * header values are copied into a fresh ApiResponse, and the result is thrown rather than
     * returned.
     */
    public void interceptSocketApiResponse(byte[] bodyBytes, byte[] lastFlag5, int version, int command, int statusCode, int contentLength) throws Exception {
        switch (command) {
            // app upgrade notice
            case 4509:
                String updateInfoJson = new String(bodyBytes, "UTF-8");
                String attachMessage = version + "," + command + "," + statusCode + "," + contentLength;
                Logx.d("发现新版本<<<<[" + attachMessage + "]<<<<" + updateInfoJson + "<<<<");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type
                // ApiResponse.Entity<AppUpgradeInfo>. Without it, Gson could not tell what type
                // the nested result should be.
                Type responseType = new TypeToken<ApiResponse.Entity<AppUpgradeInfo>>() {
                }.getType();
                ApiResponse.Entity<AppUpgradeInfo> result = gson.fromJson(updateInfoJson, responseType);
                ApiResponse<AppUpgradeInfo> appUpgradeInfo = new ApiResponse<>();
                appUpgradeInfo.setFlag(lastFlag5);
                appUpgradeInfo.setVersion(version);
                appUpgradeInfo.setCommand(command);
                appUpgradeInfo.setStatusCode(statusCode);
                appUpgradeInfo.setContentLength(contentLength);
                appUpgradeInfo.setEntity(result);
                // Throwing ends this method, so the rest of the normal handling for this response
                // is skipped. The upgrade data travels inside the exception.
                throw new AppUpgradeReceivedException(appUpgradeInfo);
            default:
                break;
        }
    }

    /**
     * Only AppUpgradeReceivedException is handled here; other exceptions are ignored. The retry
     * button in the storage dialog calls this method again with the same exception, which restarts
     * the whole check.
     */
    public void notifySocketApiRequestException(final Exception e) {

        if (e instanceof AppUpgradeReceivedException) {
            checkSdcardAvailable(e, new OnSdcardAvailableListener() {
                @Override
                public void onSdcardAvailable() {
                    onAppUpgradeReceived(((AppUpgradeReceivedException) e).getUpdateInfo());
                }

            });
        }
    }

    /**
     * Runs on a background runnable and tries to create a public temp file as a test of storage. A
     * null or missing file is turned into an exception so it takes the same path as a thrown
     * error. The listener is called only after the file exists.
     */
    private void checkSdcardAvailable(final Exception e, final OnSdcardAvailableListener listener) {
        postBackgroundRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = getInstance().getPublicTmpDirData().createPublicTmpFile("SD卡未识别，不能正确升级。");
                    if (file == null || !file.exists()) {
                        throw new IllegalStateException();
                    }
                    listener.onSdcardAvailable();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onAppUpgradeSdcardUnavailable(e);
                }
            }
        });
    }

    /**
     * Shows the dialog on the UI thread. Back and outside touches cannot close it, and its only
     * button retries. The retry path loops through the background check until storage works. If no
     * SupportActivity is available, nothing is shown and that upgrade notice goes no further.
     */
    private void onAppUpgradeSdcardUnavailable(final Exception e) {
        postUiRunnable(new Runnable() {

            @Override
            public void run() {
                SupportActivity topActivity = getTopAvailableSupportActivity();
                if (topActivity != null) {
                    SimpleDialog dialog = new SimpleDialog(topActivity) {

                        @Override
                        protected void onCreate() {
                            title.setText("SD卡未识别");
                            content.setText("升级失败，SD卡未识别。\n解决问题后重试。");
                            btnCancel.setVisibility(View.GONE);
                            btnOkText.setText("重试");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    notifySocketApiRequestException(e);
                                }
                            });
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * On the UI thread, first checks whether the top activity of the current task is already
     * CoreAppUpgradeActivity; if so, it returns, so repeated notices do not stack upgrade screens.
     * The upgrade info is handed over through TmpMemoryData under "extra_upgrade_info" rather than
     * as an intent extra. Any exception on this path shows CoreUnkownAppErrorDialog with 1
     * instead.
     */
    private void onAppUpgradeReceived(final ApiResponse<AppUpgradeInfo> response) {
        postUiRunnable(new Runnable() {

            @Override
            public void run() {
                SupportActivity topActivity = getTopAvailableSupportActivity();
                if (topActivity != null) {
                    try {
                        ActivityManager manager = (ActivityManager) topActivity.getSystemService(Context.ACTIVITY_SERVICE);
                        // getRunningTasks(1).get(0) throws if the list is empty. That exception is
                        // caught below and leads to the error dialog.
                        ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
                        ComponentName currentActivityName = cinfo.topActivity;
                        Log.e("currentactivity", currentActivityName.getClassName());

                        if (CoreAppUpgradeActivity.class.getName().equals(currentActivityName.getClassName())) {
                            return;
                        }
                        AppUpgradeInfo upgradeInfo = response.getEntity().result;
                        // Turns a missing result into an exception so the user sees the error
                        // dialog rather than an upgrade screen with no data.
                        Objects.requireNonNull(upgradeInfo);

                        Intent intent = new Intent(topActivity, CoreAppUpgradeActivity.class);
                        getTmpMemoryData().putIntentObject(intent, "extra_upgrade_info", upgradeInfo);
                        topActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CoreUnkownAppErrorDialog dialog = new CoreUnkownAppErrorDialog(topActivity, 1);
                        dialog.show();
                    }
                }
            }
        });
    }

    private interface OnSdcardAvailableListener {

        void onSdcardAvailable();
    }

    /**
     * Puts the common fields in a new map stored under "extra". Any "extra" entry the caller
     * already had is replaced, not merged. The token is read from UserData on each call, so it
     * reflects the current login.
     */
    public void appendCommonApiRequestContent(Map<String, Object> content) {
        Map<String, Object> exParams = new HashMap<>();
        exParams.put("package_id", getPackageName());
        exParams.put("version_code", getVersionCode());
        exParams.put("version_name", getVersionName());
        exParams.put("safeToken", getUserData().getUserToken());
        exParams.put("platform", "1");
        exParams.put("imei", "");
        content.put("extra", exParams);
    }

    @Override
    protected void onStartBackgroundTask() {
        super.onStartBackgroundTask();
        UserMessagePushManager userMessagePushManager = UserMessagePushManager.getInstance();
        userMessagePushManager.start();
    }

    public UserData getUserData() {
        return mUserData;
    }

    public AppDatabaseData getAppDatabaseData() {
        return mAppDatabaseData;
    }

    /**
     * After the base async init, registers the two displayers below as the defaults for View and
     * ImageView targets.
     */
    protected void onInitAsync() {
        super.onInitAsync();
        getImageManagerData().setDefaultDisplayer(new DisplayerView());
        getImageManagerData().setDefaultDisplayerImageView(new DisplayerImageView());
    }

    /**
     * Shows the bitmap as the view's background through ViewUtil, both while loading and at the
     * end. When the bitmap is null, it uses default_loading, so a failed load leaves the
     * placeholder in place. Progress updates are ignored.
     */
    private static class DisplayerView extends Displayer<View> {


        public DisplayerView() {
        }

        @Override
        protected void onShowLoading(View view, Bitmap bitmap, Exception error, From from) {
            if (bitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, bitmap);
            } else {
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }

        @Override
        protected void onShowProgress(View view, ProgressInfo progress, Bitmap bitmap, Exception error, From from) {

        }

        @Override
        protected void onShowEnd(View view, Bitmap bitmap, Exception error, From from) {
            if (bitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, bitmap);
            } else {
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }
    }

    /**
     * Follows the same rules as DisplayerView, but sets the image content of the ImageView instead
     * of the background.
     */
    private static class DisplayerImageView extends Displayer<ImageView> {

        public DisplayerImageView() {
        }

        @Override
        protected void onShowLoading(ImageView view, Bitmap bitmap, Exception error, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading);
            }
        }

        @Override
        protected void onShowProgress(ImageView view, ProgressInfo progress, Bitmap bitmap, Exception error, From from) {

        }

        @Override
        protected void onShowEnd(ImageView view, Bitmap bitmap, Exception error, From from) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_loading);
            }
        }
    }

    //数据库
    private AppDatabaseData mAppDatabaseData;
    //数据
    public long respTimestamp;
    private OpenCityData mOpenCityData;
    private LocationData mLocationData;
    private TmpMemoryData mTmpMemoryData;
    private BaiduMapData mBaiduMapData;
    private UserData mUserData;
    private UserMessageSettingData mUserMessageSettingData;
    private AreaData mAreaData;
    private SearchAreaData mSearchAreaData;
    private SubwayData mSubwayData;
    //私有数据
    private String mCitySelected;//当前用户选中的城市
    //当前选中的视图模式，如无、屋主模式、租客模式等3种
    private int mViewModeSelected;
    //是否有新的推送消息
    private boolean mNewPushMessage;
    /**
     * Held in memory only; onSaveSettings does not store it.
     */
    private String unreadMsgNum;
    //垫资模式
    private int mFightRentSelected;
    //gps定位所得的城市
    private String mCityLastGPSed;
    //Keys
    private static final String KEY_CITY_SELECTED = "key_city_selected";
    //保存选中的视图模式
    private static final String KEY_VIEW_MODE = "key_view_mode";
    /**
     * Key under which mFightRentSelected is saved and restored.
     */
    private static final String KEY_FIGHT = "key_fight";
    private static final String KEY_NEW_PUSH_MESSAGE = "key_new_push_message";
    private static final String KEY_CITY_GPSED = "key_city_gpsed";
    // 记录进入的页面
    public int mAction = 0;

    private float userPrice; // 钱包数额

    /**
     * Returns the stored amount after passing it through FloatUtil.getTowFloat, not the raw field
     * value.
     */
    public float getUserPrice() {
        return FloatUtil.getTowFloat(userPrice);
    }

    public void setUserPrice(float userPrice) {
        this.userPrice = userPrice;
    }

    //几宝宝
    public static float TREASURE_PRICE = 2f;
    /**
     * Static, so its value is shared by all MainData instances rather than kept per instance.
     */
    public static String TODAY_NEED_NUM = "";

    /**
     * Today's demand count as the tenant home saved it in TODAY_NEED_NUM (unpadded, e.g. "42").
     */
    public String getDemandNum() {
        return TODAY_NEED_NUM;
    }


    /**
     * Does nothing itself. The module fields are filled in by attachExternalSupportData, and the
     * settings fields by onRestoreSettings.
     */
    public MainData() {
    }

    @Override
    protected void testAnalysis() {
        super.testAnalysis();
        StringBuilder sb = new StringBuilder();
        getTmpMemoryData().printDetail(sb);
        Logx.d(sb.toString());
    }

}
