/*
 * Builds and holds one app-wide SupportData instance that loads package, display and phone
 * information, restores and saves settings, and owns a set of helper components. init() creates
 * the instance by reflection from a class name with the Application context, and the first
 * getInstance() runs onCreate() once. onCreate() does a short synchronous preparation, then on
 * mHandlerBackground runs the async setup and sets the init flag. It then posts onInitComplete()
 * to mHandlerUi, which starts SupportService and queues onStartBackgroundTask().
 * ApplicationWrapper fans activity-lifecycle and component events out to registered callbacks; the
 * two private hooks turn them into an activity count, a top-activity reference and calls back into
 * this class. Each SupportActivity pause refreshes the log level, notifies the helper components
 * and queues a settings save.
 */
package support.vx.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import support.vx.app.download.DownloadManagerData;
import support.vx.app.ext.ApkManagerData;
import support.vx.app.ext.ExternalSupportData;
import support.vx.app.ext.HttpData;
import support.vx.app.ext.InnerTmpDirData;
import support.vx.app.ext.PublicTmpDirData;
import support.vx.app.ext.SimpleFileDownloadData;
import support.vx.app.ext.database.SupportDatabaseData;
import support.vx.imageloader.ImageManagerData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.lang.WeakSet;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.AvailableUtil;
import support.vx.util.DisplayUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.SizeUtil;

/**
 * 用来提供Android项目中一系列基础工具库
 * 使用该Class需在Application的onCreate()中进行初始化。
 */
public class SupportData implements Handler.Callback, Available {


    /**
     * Set only once, by init(). The constructor checks it, so the reflective creation inside
     * init() passes because INSTANCE is still null at that point, and any later construction
     * throws.
     */
    private static SupportData INSTANCE;

    /**
     * 获取单例
     * @return
     */
    public static <T extends SupportData> T getInstance(){
        // Reading Creator.INSTANCE makes the JVM initialize Creator on the first call only, and
        // its static block runs onCreate() exactly once. init() must therefore have run first;
        // otherwise Creator copies a null INSTANCE and the static block fails. The cast to T is
        // unchecked, so a wrong T fails at the caller with ClassCastException.
        return (T) SupportData.Creator.INSTANCE;
    }

    /**
     * Synchronized, so concurrent calls cannot build two instances. A repeated call with the same
     * class name returns quietly, and a call with a different class name throws
     * IllegalAccessError.
     */
    public static synchronized void init(Context context,String supportDataClassName){
        if(INSTANCE != null){
            if(!Objects.equals(INSTANCE.getClass().getName(),supportDataClassName)){
                throw new IllegalAccessError("multi impl ? "+INSTANCE + ", "+supportDataClassName);
            }
            return;
        }
        System.out.println("SupportData init "+supportDataClassName);
        // This check comes after the repeat check, so a repeated call with a matching class name
        // returns even if the context is not an Application.
        if(!(context instanceof Application)){
            throw new IllegalArgumentException("不能使用非Application类型的Context初始化");
        }

        try {
            // The named class needs a public no-arg constructor. Every failure is wrapped in
            // IllegalArgumentException, including a missing class, a class that is not a
            // SupportData (the cast throws before assignment, leaving INSTANCE null) or a throwing
            // constructor.
            INSTANCE = (SupportData) Class.forName(supportDataClassName).newInstance();
            INSTANCE.mContext = context;
            INSTANCE.mSupportApplication = new ApplicationWrapper();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

    }


    // --- 初始化采样时间

    private static final long TIME_START = SystemClock.uptimeMillis();

    /**
     * TIME_START is taken when the SupportData class is initialized, and uptimeMillis does not
     * count deep sleep. For example, loaded at 1200 ms and called at 3700 ms returns 2500.
     */
    public static final long getDurationFromAppStart(){
        return SystemClock.uptimeMillis() - TIME_START;
    }

    // --- 本示例需要用到的基础框架资源定义区

    private static final String KEY_VERSION_CODE_FIRST_INSTALL = "key_version_code_first_install";
    /**
     * These keys, together with KEY_VERSION_CODE_FIRST_INSTALL, name the entries that
     * onRestoreSettings reads from and onSaveSettings writes to the "settings" preferences file.
     */
    private static final String KEY_VERSION_CODE_LAST_SHOW_NAV = "key_version_code_last_show_nav";
    private static final String KEY_ALWAYS_SHOW_NAV_ON_START = "key_always_show_nav_on_start";

    /**
     * Registry of activity-lifecycle and component callbacks. Each dispatch copies the set under
     * its lock and then calls the callbacks outside it. A callback can therefore register another
     * without blocking, and a callback added during a dispatch is first reached by the next
     * dispatch.
     */
    public static class ApplicationWrapper {

        private WeakSet<SupportActivityLifecycleCallbacks> mSupportActivityLifecycleCallbacks ;
        private WeakSet<SupportComponentCallbacks> mSupportComponentCallbacks ;

        public ApplicationWrapper(){
            mSupportActivityLifecycleCallbacks = new WeakSet<>();
            mSupportComponentCallbacks = new WeakSet<>();
        }

        /**
         * Locks on the set itself, the same monitor the collect methods use, so adding never
         * overlaps the toArray copy.
         */
        public void addSupportActivityLifecycleCallbacks(ApplicationWrapper.SupportActivityLifecycleCallbacks callback){
            synchronized (mSupportActivityLifecycleCallbacks){
                mSupportActivityLifecycleCallbacks.add(callback);
            }
        }

        public void addSupportComponentCallbacks(SupportComponentCallbacks callback){
            synchronized (mSupportComponentCallbacks){
                mSupportComponentCallbacks.add(callback);
            }
        }

        /**
         * Callbacks are called in the order toArray returns them. When nothing is registered the
         * collector returns null and nothing is called.
         */
        public void dispatchSupportComponentConfigChanged(final Configuration newConfig){
            Object[] callbacks = collectSupportComponentCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportComponentCallbacks callback = (SupportComponentCallbacks) callbacks[i];
                    callback.onSupportConfigurationChanged(newConfig);
                }
            }
        }

        public void dispatchSupportComponentLowMemory(){
            Object[] callbacks = collectSupportComponentCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportComponentCallbacks callback = (SupportComponentCallbacks) callbacks[i];
                    callback.onSupportLowMemory();
                }
            }
        }

        /**
         * The dispatch methods below follow the same snapshot-then-call pattern, each forwarding
         * one lifecycle event with its arguments unchanged.
         */
        public void dispatchSupportActivityCreated(SupportActivity supportActivity, Bundle savedInstanceState) {
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityCreated(supportActivity,savedInstanceState);
                }
            }
        }

        public void dispatchSupportActivityRestarted(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityRestarted(supportActivity);
                }
            }
        }

        public void dispatchSupportActivityStarted(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityStarted(supportActivity);
                }
            }
        }

        public void dispatchSupportActivityResumed(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityResumed(supportActivity);
                }
            }
        }

        public void dispatchSupportActivityPaused(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityPaused(supportActivity);
                }
            }
        }

        public void dispatchSupportActivityStopped(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityStopped(supportActivity);
                }
            }
        }

        public void dispatchSupportActivitySaveInstanceState(SupportActivity supportActivity, Bundle outState){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivitySaveInstanceState(supportActivity,outState);
                }
            }
        }

        public void dispatchSupportActivityDestroyed(SupportActivity supportActivity){
            Object[] callbacks = collectSupportActivityLifecycleCallbacks();
            if(callbacks != null){
                for(int i=0;i<callbacks.length;i++){
                    SupportActivityLifecycleCallbacks callback = (SupportActivityLifecycleCallbacks) callbacks[i];
                    callback.onSupportActivityDestroyed(supportActivity);
                }
            }
        }

        /**
         * Returns null rather than an empty array when the set is empty, which is why every
         * dispatch method checks for null first.
         */
        private Object[] collectSupportActivityLifecycleCallbacks(){
            Object[] callbacks = null;

            synchronized (mSupportActivityLifecycleCallbacks){
                if(mSupportActivityLifecycleCallbacks.size() > 0){
                    callbacks = mSupportActivityLifecycleCallbacks.toArray();
                }
            }

            return callbacks;
        }

        private Object[] collectSupportComponentCallbacks(){
            Object[] callbacks = null;

            synchronized (mSupportComponentCallbacks){
                if(mSupportComponentCallbacks.size() > 0){
                    callbacks = mSupportComponentCallbacks.toArray();
                }
            }

            return callbacks;
        }

        /**
         * Mirrors the platform activity lifecycle steps, limited to SupportActivity.
         */
        public static interface SupportActivityLifecycleCallbacks {

            public void onSupportActivityCreated(SupportActivity supportActivity, Bundle savedInstanceState);
            public void onSupportActivityRestarted(SupportActivity supportActivity);
            public void onSupportActivityStarted(SupportActivity supportActivity);
            public void onSupportActivityResumed(SupportActivity supportActivity);
            public void onSupportActivityPaused(SupportActivity supportActivity);
            public void onSupportActivityStopped(SupportActivity supportActivity);
            public void onSupportActivitySaveInstanceState(SupportActivity supportActivity, Bundle outState);
            public void onSupportActivityDestroyed(SupportActivity supportActivity);

        }

        /**
         * Receives low-memory and configuration-change events through
         * dispatchSupportComponentLowMemory and dispatchSupportComponentConfigChanged.
         */
        public static interface SupportComponentCallbacks {

            public void onSupportLowMemory();

            public void onSupportConfigurationChanged(Configuration newConfiguration);
        }

    }

    /**
     * Keeps a count of created-minus-destroyed SupportActivity instances and a reference to the
     * most recently created, restarted, started or resumed one. It calls SupportData when the
     * count leaves or returns to zero and on every pause.
     */
    private static class SupportActivityHook implements ApplicationWrapper.SupportActivityLifecycleCallbacks{

        /**
         * getAndIncrement returns the old value, so a 0 seen on create means this is the first
         * live SupportActivity. decrementAndGet on destroy returns the new value, so a 0 there
         * means the last one has gone.
         */
        private AtomicInteger mActivityCount = new AtomicInteger(0);
        /**
         * Replaced on create, restart, start and resume, but never cleared on pause, stop or
         * destroy. Readers must therefore go through getTopAvailableSupportActivity.
         */
        private WeakObject<SupportActivity> mTopActivityRef;

        private final SupportData mSupportData;
        public SupportActivityHook(SupportData supportData) {
            mSupportData = supportData;
        }

        public int getSupportActivityCount(){
            return mActivityCount.get();
        }

        public SupportActivity getTopAvailableSupportActivity(){
            WeakObject<SupportActivity> activityRef = mTopActivityRef;
            SupportActivity activity = activityRef == null ? null : activityRef.get();
            // Returns null when no reference was set, when the reference yields null, or when
            // AvailableUtil.isAvailable rejects the activity.
            return activity == null ? null : !AvailableUtil.isAvailable(activity) ? null : activity;
        }

        @Override
        public void onSupportActivityCreated(SupportActivity supportActivity, Bundle savedInstanceState) {
            Logx.d("onSupportActivityCreated "+supportActivity.getClass().getName()+", savedInstanceState "+ ((savedInstanceState == null) ? "is null" : "not null"));

            mTopActivityRef = new WeakObject<SupportActivity>(supportActivity);

            // Example: with no live activities the old value is 0, so onCreateFirstSupportActivity
            // runs and the count becomes 1. A second create sees 1 and skips it.
            int activityCount = mActivityCount.getAndIncrement();

            if(activityCount == 0){
                //第一个SupportActivity onCreate的时候
                mSupportData.onCreateFirstSupportActivity(supportActivity,savedInstanceState);
            }
            if(activityCount < 0){
                throw new IllegalAccessError("activityCount:"+activityCount);
            }
        }

        @Override
        public void onSupportActivityRestarted(SupportActivity supportActivity) {
            Logx.d("onSupportActivityRestarted "+supportActivity.getClass().getName());
            mTopActivityRef = new WeakObject<SupportActivity>(supportActivity);
        }

        @Override
        public void onSupportActivityStarted(SupportActivity supportActivity) {
            Logx.d("onSupportActivityStarted "+supportActivity.getClass().getName());
            mTopActivityRef = new WeakObject<SupportActivity>(supportActivity);
        }

        @Override
        public void onSupportActivityResumed(SupportActivity supportActivity) {
            Logx.d("onSupportActivityResumed "+supportActivity.getClass().getName());
            mTopActivityRef = new WeakObject<SupportActivity>(supportActivity);
        }

        @Override
        public void onSupportActivityPaused(SupportActivity supportActivity) {
            Logx.d("onSupportActivityPaused "+supportActivity.getClass().getName());
            // Pause is the only event here that reaches SupportData's own logic, which refreshes
            // the log level, notifies the helper components and queues a settings save.
            mSupportData.onSupportActivityPaused(supportActivity);
        }

        @Override
        public void onSupportActivityStopped(SupportActivity supportActivity) {
            Logx.d("onSupportActivityStopped "+supportActivity.getClass().getName());
        }

        @Override
        public void onSupportActivitySaveInstanceState(SupportActivity supportActivity, Bundle outState) {
            Logx.d("onSupportActivitySaveInstanceState "+supportActivity.getClass().getName());

        }

        @Override
        public void onSupportActivityDestroyed(SupportActivity supportActivity) {
            Logx.d("onSupportActivityDestroyed "+supportActivity.getClass().getName());

            // Example: with one live activity this yields 0 and onDestroyLastSupportActivity runs.
            // A destroy with no matching create yields -1, and the check below throws.
            int activityCount = mActivityCount.decrementAndGet();

            if(activityCount == 0){
                //最后一个SupportActivity onDestroy的时候
                mSupportData.onDestroyLastSupportActivity(supportActivity);
            }
            if(activityCount < 0){
                throw new IllegalAccessError("activityCount:"+activityCount);
            }
        }
    }

    /**
     * Forwards the two component events to the overridable onLowMemory and onConfigurationChanged
     * methods of SupportData.
     */
    private static class SupportComponentHook implements ApplicationWrapper.SupportComponentCallbacks{

        private final SupportData mSupportData;

        public SupportComponentHook(SupportData supportData) {
            mSupportData = supportData;
        }

        @Override
        public void onSupportLowMemory() {
            Logx.d("onSupportLowMemory");
            mSupportData.onLowMemory();
        }

        @Override
        public void onSupportConfigurationChanged(Configuration newConfiguration) {
            Logx.d("onSupportConfigurationChanged");
            mSupportData.onConfigurationChanged(newConfiguration);
        }

    }

    private ApplicationWrapper mSupportApplication;
    /**
     * Reads INSTANCE directly rather than through Creator, so it works right after init() even
     * before getInstance(), but fails with NullPointerException before init().
     */
    public static ApplicationWrapper getApplicationWrapper(){
        return INSTANCE.mSupportApplication;
    }


    // --- 初始化区

    private SupportActivityHook mSupportActivityHook;
    /**
     * Both hooks are created once in onInitPrepare and added to mSupportApplication there.
     */
    private SupportComponentHook mSupportComponentHook;

    /**
     * Holder class. Its static initializer is the only caller of onCreate(), which ties the start
     * of initialization to the first getInstance() call.
     */
    private static class Creator {
        private static final SupportData INSTANCE = SupportData.INSTANCE;
        static {
            INSTANCE.onCreate();
        }
    }

    /**
     * mCreate is set only after onInitPrepare succeeds, so a failed preparation leaves it false.
     * The async chain runs onInitAsync then onInitAsyncComplete on mHandlerBackground, then
     * onInitComplete on mHandlerUi. Finally onStartBackgroundTask runs through ThreadPoolFactory
     * rather than mHandlerBackground, so each step starts only after the previous one has
     * finished.
     */
    private synchronized void onCreate() {
        if(mCreate){
            throw new IllegalAccessError("has already onCreate");
        }
        onInitPrepare();
        mCreate = true;
        mHandlerBackground.post(new Runnable(){

            @Override
            public void run() {
                onInitAsync();
                onInitAsyncComplete();
                mHandlerUi.post(new Runnable(){

                    @Override
                    public void run() {
                        onInitComplete();
                        //初始化完成后触发
                        postBackgroundRunnable(new Runnable(){

                            @Override
                            public void run() {
                                onStartBackgroundTask();
                            }

                        });
                    }

                });
            }

        });
    }


    /**
     * Built in field initializers during construction with this as callback. mHandlerBackground
     * runs the async init step and the save-settings and reset-log runnables; mHandlerUi runs
     * onInitComplete.
     */
    protected WeakHandler mHandlerUi = WeakHandler.create(true,this, this);
    protected WeakHandler mHandlerBackground = WeakHandler.create(false,this, this);

    /**
     * These three post methods go through ThreadPoolFactory, not through mHandlerUi or
     * mHandlerBackground.
     */
    public void postUiRunnable(Runnable runnable){
        ThreadPoolFactory.postUiRunnable(runnable);
    }

    public void postBackgroundRunnable(Runnable runnable){
        ThreadPoolFactory.postBackgroundRunnable(runnable);
    }

    public void postNetworkRunnable(Runnable runnable){
        ThreadPoolFactory.postNetworkRunnable(runnable);
    }

    /**
     * Set by init() right after construction and always an Application, because init() rejects any
     * other context.
     */
    private Context mContext;
    private String mPackageName;
    private int mVersionCode;
    /**
     * Null until onRestoreSettings runs, so getVersionCodeFirstInstall throws NullPointerException
     * when unboxing before then.
     */
    private Integer mVersionCodeFirstInstall;
    private String mVersionName;
    private long mMaxMemory;

    //screen info
    private int mSdkVersion;
    private String mSdkVersionName;
    /**
     * These four width and height fields are stored as shorter side and longer side, independent
     * of the orientation at load time.
     */
    private int mScreenRealWidth;
    private int mScreenRealHeight;
    private float mDensity;
    private int mDensityDpi;
    private float mScaledDensity;
    private int mWidthPixels;
    private int mHeightPixels;

    //phone info
    private String mDeviceId;
    private String mPhoneNumber;

    private String mLogxTag;
    /**
     * Null until loadBaseInfo; isDebugVersion throws while it is unset.
     */
    private Boolean mDebugVersion;
    /**
     * 4 equals Log.INFO. ResetLogxRunnable may lower or raise it, and getLogxLevel ignores it in
     * debug builds.
     */
    private int mLogxLevel = 4;
    private String mClassName;

    private SharedPreferences mSettings;
    /**
     * The two change flags are set by notifySettingsChanged and notifyExternalSettingsChanged and
     * cleared together by notifySettingsChangedCommit. Either being true makes trySaveSettings
     * queue a save.
     */
    private boolean mInternalSettingsChanged;
    private boolean mExternalSettingsChanged;
    private boolean mSettingsRestored;

    private boolean mInit;
    private boolean mCreate;
    private Runnable mSaveSettingsRunnable;
    private Runnable mResetLogxRunnable;

    /**
     * Runs for every subclass too, so the only working path to an instance is init(). mClassName
     * holds the runtime subclass's simple name and prefixes the log lines.
     */
    public SupportData(){
        //不能随意调用，只能通过init()创建
        if(INSTANCE != null){
            throw new IllegalAccessError("not allow direct new (), use getInstance instead");
        }
        mClassName = getClass().getSimpleName();

    }


    /**
     * Created and started only in debug builds, in onInitAsyncComplete.
     */
    private PerformanceAnalysisTask mPerformanceAnalysisTask;

    /**
     * loadBaseInfo runs first so the package name, version code and debug flag exist before any
     * hook or override uses them. The null check stops a second registration of the hooks.
     */
    private void onInitPrepare(){
        loadBaseInfo();

        if(mSupportActivityHook != null){
            throw new IllegalAccessError("mSupportActivityHook is not null");
        }
        mSupportActivityHook = new SupportActivityHook(this);
        mSupportComponentHook = new SupportComponentHook(this);

        mSupportApplication.addSupportActivityLifecycleCallbacks(mSupportActivityHook);
        mSupportApplication.addSupportComponentCallbacks(mSupportComponentHook);

        onInitPrepareHook();
    }

    /**
     * Called at the end of the synchronous preparation, after the hooks are registered, on the
     * thread that first called getInstance().
     */
    protected void onInitPrepareHook(){}


    /**
     * Example: "com.example.application.demo" has 28 characters, so the tag becomes its first 23,
     * "com.example.application".
     */
    private void loadBaseInfo(){
        mPackageName = mContext.getPackageName();
        int pkLen = mPackageName.length();
        if(pkLen > 23){
            //java.lang.IllegalArgumentException: Tag length exceeds limit of 23 characters
            mLogxTag = mPackageName.substring(0,23);
        }else{
            mLogxTag = mPackageName;
        }
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = packageInfo.versionCode;
            // An odd version code marks a debug build: 101 gives true and 100 gives false. This
            // flag sets the log level to 0 and enables PerformanceAnalysisTask.
            mDebugVersion = mVersionCode % 2 != 0;
            mVersionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Failing to read this app's own package info is rethrown unchecked, which aborts
            // onCreate.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on mHandlerBackground from onInitAsync. An override that skips super leaves these
     * fields at zero or null.
     */
    protected void loadBaseInfoAsync(){
        mSdkVersion = Build.VERSION.SDK_INT;
        mSdkVersionName = Build.VERSION.RELEASE;

        mMaxMemory = Runtime.getRuntime().maxMemory();

        Point screenRealSize = DisplayUtil.getScreenRealSize();

        // Example: a real size of 2400x1080 reported in landscape is stored as width 1080 and
        // height 2400.
        mScreenRealWidth = Math.min(screenRealSize.x,screenRealSize.y);
        mScreenRealHeight = Math.max(screenRealSize.x,screenRealSize.y);

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        mDensity = displayMetrics.density;
        mDensityDpi = displayMetrics.densityDpi;
        mScaledDensity = displayMetrics.scaledDensity;

        mWidthPixels = Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels);
        mHeightPixels = Math.max(displayMetrics.widthPixels,displayMetrics.heightPixels);

        // getDeviceId and getLine1Number need the phone-state permission; without it these calls
        // can throw, and the value is then left null.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mDeviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        String phoneNumber = null;
        try {
            phoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Example: "+86" followed by 11 digits keeps only the 11 digits. A null or empty value, or
        // one without that prefix, is stored unchanged.
        if(!EmptyUtil.isEmpty(phoneNumber) && phoneNumber.startsWith("+86")){//去掉+86前缀
            phoneNumber = phoneNumber.substring(3);
        }
        mPhoneNumber = phoneNumber;
    }

    private void printBaseInfo(){
        // The text is assembled inside getDelayMessage rather than up front, reading all fields
        // through their getters.
        Logx.d(new Logx.DelayMessage(){

            @Override
            public String getDelayMessage() {
                StringBuilder builder = new StringBuilder(4096);
                builder.append("package name->"+getPackageName()+"\n")
                        .append("version code->"+getVersionCode()+"\n")
                        .append("version name->"+getVersionName()+"\n")
                        .append("sdk version->"+getSdkVersion()+"\n")
                        .append("sdk version name->"+getSdkVersionName()+"\n")
                        .append("max memory->"+getMaxMemoryHuman()+"\n")
                        .append("screen real width->"+getScreenRealWidth()+"\n")
                        .append("screen real height->"+getScreenRealHeight()+"\n")
                        .append("density->"+getDensity()+"\n")
                        .append("density dpi->"+getDensityDpi()+"\n")
                        .append("scaled density->"+getScaledDensity()+"\n")
                        .append("width pixels->"+getWidthPixels()+"\n")
                        .append("height pixels->"+getHeightPixels()+"\n")
                        .append("device id->"+getDeviceId()+"\n")
                        .append("phone number->"+getPhoneNumber()+"\n");
                return builder.toString();
            }

        });
    }

    /**
     * The order matters. The log level is set first for the logs that follow. The component list
     * is filled before onRestoreExternalSettings iterates it. mSaveSettingsRunnable is assigned
     * only after settings are restored. The components' onCreate runs last, after their settings
     * are loaded.
     */
    protected void onInitAsync() {

        mResetLogxRunnable = new ResetLogxRunnable();
        // Run directly here on the background thread; afterwards it only runs when tryResetLogx
        // posts it.
        mResetLogxRunnable.run();

        Logx.d(mClassName+" onInitAsync");

        loadBaseInfoAsync();

        mExternalSupportDataList = new ArrayList<>();
        attachExternalSupportData(mExternalSupportDataList);

        // A single private file, "settings", is shared by this class and every component in
        // mExternalSupportDataList.
        mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

        //加载内部的settings
        onRestoreSettings(mSettings);
        //加载外部的settings
        onRestoreExternalSettings(mSettings);
        onSettingsRestored();

        printBaseInfo();

        mSaveSettingsRunnable = new TrySaveSettingsRunnable();

        createExternalSupportData();

    }

    /**
     * Overrides should call super; otherwise isSettingsRestored stays false.
     */
    protected void onSettingsRestored(){
        mSettingsRestored = true;
    }

    public boolean isSettingsRestored(){
        return mSettingsRestored;
    }


    /**
     * Null until onInitAsync. The pause path checks isInitComplete before iterating it, so by then
     * the list exists.
     */
    private List<ExternalSupportData> mExternalSupportDataList;
    private SupportDatabaseData mSupportDatabaseData;
    private DownloadManagerData mDownloadManagerData;
    private InnerTmpDirData mInnerTmpDirData;
    private PublicTmpDirData mPublicTmpDirData;
    private SimpleFileDownloadData mSimpleFileDownloadData;
    private ApkManagerData mApkManagerData;
    private HttpData mHttpData;
    private ImageManagerData mImageManagerData;

    /**
     * The order of adding is the order in which the components later restore settings, run
     * onCreate, receive pause notices and save. An override that skips super leaves the getters
     * below returning null.
     */
    protected void attachExternalSupportData(List<ExternalSupportData> externalSupportDataList){
        mSupportDatabaseData = new SupportDatabaseData("support_vx",1);
        mDownloadManagerData = new DownloadManagerData();
        mInnerTmpDirData = new InnerTmpDirData();
        mPublicTmpDirData = new PublicTmpDirData();
        mSimpleFileDownloadData = new SimpleFileDownloadData();
        mApkManagerData = new ApkManagerData();
        mHttpData = new HttpData();
        mImageManagerData = new ImageManagerData();

        externalSupportDataList.add(mSupportDatabaseData);
        externalSupportDataList.add(mDownloadManagerData);
        externalSupportDataList.add(mInnerTmpDirData);
        externalSupportDataList.add(mPublicTmpDirData);
        externalSupportDataList.add(mSimpleFileDownloadData);
        externalSupportDataList.add(mApkManagerData);
        externalSupportDataList.add(mHttpData);
        externalSupportDataList.add(mImageManagerData);
    }

    public SupportDatabaseData getSupportDatabaseData(){
        return mSupportDatabaseData;
    }

    public DownloadManagerData getDownloadManagerData(){
        return mDownloadManagerData;
    }

    public InnerTmpDirData getInnerTmpDirData(){
        return mInnerTmpDirData;
    }

    public PublicTmpDirData getPublicTmpDirData(){
        return mPublicTmpDirData;
    }

    public SimpleFileDownloadData getSimpleFileDownloadData(){
        return mSimpleFileDownloadData;
    }

    public ApkManagerData getApkManagerData(){
        return mApkManagerData;
    }

    public HttpData getHttpData(){
        return mHttpData;
    }

    public ImageManagerData getImageManagerData(){
        return mImageManagerData;
    }

    /**
     * Called after all components have restored their settings, on the background thread.
     */
    private void createExternalSupportData(){

        for(ExternalSupportData externalSupportData : mExternalSupportDataList){
            externalSupportData.onCreate();
        }

    }


    /**
     * mInit is set only after onInitAsync has filled and created the component list, so this guard
     * also prevents iterating a null list.
     */
    private void tryNotifyExternalSupportDataSupportActivityPaused(SupportActivity supportActivity){
        if(!isInitComplete()){
            //没有初始化完成不触发SupportActivity Paused
            Logx.d(mClassName+" support data does not init complete, cancel to notify external support data support activity paused");
            return;
        }
        for(ExternalSupportData externalSupportData : mExternalSupportDataList){
            externalSupportData.onSupportActivityPaused(supportActivity);
        }
    }


    /**
     * Runs on mHandlerBackground right after onInitAsync. Setting mInit opens both trySaveSettings
     * and the pause notifications. Example: 2500 ms since class load logs 2.5.
     */
    private void onInitAsyncComplete() {
        Logx.d(mClassName+" onInitAsyncComplete");

        long initInterval = getDurationFromAppStart();

        Logx.d("SupportData初始化完成, 约耗时%s秒",(1.0f*initInterval/1000));

        mInit = true;

        Logx.d(new Logx.DelayMessage(){

            @Override
            public String getDelayMessage() {

                StringBuilder builder = new StringBuilder();
                builder.append("version code first install->"+getVersionCodeFirstInstall());

                return builder.toString();
            }

        });

        if(isDebugVersion()){
            mPerformanceAnalysisTask = new PerformanceAnalysisTask();
            mPerformanceAnalysisTask.start();
        }

    }

    /**
     * Runs on mHandlerUi. An override that skips super does not start SupportService.
     */
    protected void onInitComplete(){
        Logx.d(mClassName+" onInitComplete");
        startIdleService();
    }

    public boolean isInitComplete(){
        return mInit;
    }

    /**
     * Both stay null until onRestoreSettings; the nav methods below unbox them and throw if called
     * earlier.
     */
    private Boolean mAlwaysShowNavOnStart;
    private Integer mVersionCodeLastShowNav;

    /**
     * Integer.equals with an autoboxed int compares values. On a fresh install the stored value
     * defaults to 0, so the result is true. Example: last shown 12 and current 13 gives true; with
     * 13 and 13 the result is mAlwaysShowNavOnStart.
     */
    public boolean needShowNav(){
        if(!mVersionCodeLastShowNav.equals(mVersionCode)){
            //版本号如果不一致，则显示导航界面
            return true;
        }
        return mAlwaysShowNavOnStart;
    }

    /**
     * Marks settings dirty only on an actual change. The value is written on a later pause through
     * trySaveSettings.
     */
    public void notifyNavAlreadyShow(){

        if(!mVersionCodeLastShowNav.equals(mVersionCode)){//只有和当前版本号不一样时才修改
            mVersionCodeLastShowNav = mVersionCode;
            notifySettingsChanged();
        }

    }

    public boolean isAlwaysShowNavOnStart(){
        return mAlwaysShowNavOnStart;
    }

    public void setAlwaysShowNavOnStart(boolean alwaysShowNavOnStart){

        // Compares a Boolean with an autoboxed boolean, so setting the same value does not mark
        // settings dirty.
        if(!mAlwaysShowNavOnStart.equals(alwaysShowNavOnStart)){
            mAlwaysShowNavOnStart = alwaysShowNavOnStart;
            notifySettingsChanged();
        }

    }

    /**
     * 启动只需执行一次的后台任务
     */
    protected void onStartBackgroundTask(){

    }


    /**
     * 0 is the default when the key is missing and is treated as a first install. Example: a first
     * run at version 13 records 13, and upgrades keep 13 because the key then exists. The dirty
     * mark ensures the next save writes it.
     */
    protected void onRestoreSettings(SharedPreferences settings) {
        Logx.d(mClassName+" onRestoreSettings");
        mVersionCodeFirstInstall = settings.getInt(KEY_VERSION_CODE_FIRST_INSTALL, 0);
        if(mVersionCodeFirstInstall == 0){
            //第一次安装
            mVersionCodeFirstInstall = mVersionCode;
            //记录一次新的数据
            notifySettingsChanged();
        }

        mVersionCodeLastShowNav = settings.getInt(KEY_VERSION_CODE_LAST_SHOW_NAV, 0);
        mAlwaysShowNavOnStart = settings.getBoolean(KEY_ALWAYS_SHOW_NAV_ON_START, false);
    }

    private void onRestoreExternalSettings(SharedPreferences settings){

        for(ExternalSupportData externalSupportData : mExternalSupportDataList){
            externalSupportData.onRestoreSettings(settings);
        }

    }

    /**
     * Called from TrySaveSettingsRunnable on mHandlerBackground. It unboxes all three fields,
     * which is safe there because saving needs mInit, set only after restore.
     */
    protected void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        Logx.d(mClassName+" onSaveSettings");
        settingsEditor.putInt(KEY_VERSION_CODE_FIRST_INSTALL, mVersionCodeFirstInstall);
        settingsEditor.putInt(KEY_VERSION_CODE_LAST_SHOW_NAV, mVersionCodeLastShowNav);
        settingsEditor.putBoolean(KEY_ALWAYS_SHOW_NAV_ON_START, mAlwaysShowNavOnStart);
    }

    /**
     * Each component's own flag is cleared before its onSaveSettings, mirroring the top-level
     * rule, so a change made while saving is not lost. Only changed components are written.
     */
    private void onSaveExternalSettings(SharedPreferences.Editor settingsEditor){

        for(ExternalSupportData externalSupportData : mExternalSupportDataList){
            if(externalSupportData.isExternalSettingsChanged()){
                externalSupportData.notifySettingsChangedCommit();
                externalSupportData.onSaveSettings(settingsEditor);
            }
        }

    }

    /**
     * Sets the flag that makes the next save call onSaveExternalSettings.
     */
    public void notifyExternalSettingsChanged(){
        mExternalSettingsChanged = true;
    }

    protected void notifySettingsChanged(){
        mInternalSettingsChanged = true;
    }

    /**
     * Three guards: the runnable exists, init has finished, and something changed. removeCallbacks
     * before post means several pauses before the save runs leave one pending run.
     */
    private void trySaveSettings(){
        Runnable saveSettingsRunnable = mSaveSettingsRunnable;
        if(saveSettingsRunnable == null){
            Logx.d(mClassName+" mSaveSettingsRunnable is null, cancel to save settings");
            return;
        }
        if(!isInitComplete()){
            //没有初始化完成不触发扩展对象保存配置信息
            Logx.d(mClassName+" support data does not init complete, cancel to save settings");
            return;
        }
        if(!isSettingsChanged()){
            Logx.d(mClassName+" no settings changed, cancel to save settings");
            return;
        }
        mHandlerBackground.removeCallbacks(saveSettingsRunnable);
        mHandlerBackground.post(saveSettingsRunnable);
    }

    private void notifySettingsChangedCommit(){
        mInternalSettingsChanged = false;
        mExternalSettingsChanged = false;
    }

    private boolean isSettingsChanged(){
        return mInternalSettingsChanged || mExternalSettingsChanged;
    }

    /**
     * Re-queued on every pause, so a log level changed for the tag while the app runs takes effect
     * on the next pause. removeCallbacks keeps at most one pending run.
     */
    private void tryResetLogx(){
        Runnable resetLogxRunnable = mResetLogxRunnable;
        if(resetLogxRunnable == null){
            Logx.d(mClassName+" mResetLogxRunnable is null, cancel to reset logx");
            return;
        }
        mHandlerBackground.removeCallbacks(resetLogxRunnable);
        mHandlerBackground.post(resetLogxRunnable);
    }

    /**
     * Both handlers use this as their callback; returning false leaves every message to the
     * handler's own handling.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    /**
     * 是否测试包版本
     */
    public boolean isDebugVersion(){
        // Throws until loadBaseInfo has run during onInitPrepare.
        if(mDebugVersion == null){
            throw new IllegalAccessError("debug version尚未初始化");
        }
        return mDebugVersion;
    }

    public int getLogxLevel(){
        // Debug builds get 0, below Log.VERBOSE (2); other builds use the level ResetLogxRunnable
        // found.
        return isDebugVersion() ? 0 : mLogxLevel;
    }

    public String getLogxTag() {
        return mLogxTag;
    }

    public final Context getContext() {
        return mContext;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取当前的版本号
     *
     * @return
     */
    public final int getVersionCode() {
        return mVersionCode;
    }

    /**
     * 第一次安装时的版本号
     * @return
     */
    public final int getVersionCodeFirstInstall(){
        return mVersionCodeFirstInstall;
    }

    public final String getVersionName() {
        return mVersionName;
    }

    public final long getMaxMemory(){
        return mMaxMemory;
    }

    public final String getMaxMemoryHuman(){
        return SizeUtil.getHumanSizeFromByte(mMaxMemory);
    }

    public final int getSdkVersion(){
        return mSdkVersion;
    }

    public final String getSdkVersionName(){
        return mSdkVersionName;
    }

    public final int getScreenRealWidth(){
        return mScreenRealWidth;
    }

    public final int getScreenRealHeight(){
        return mScreenRealHeight;
    }

    public final float getDensity(){
        return mDensity;
    }

    public final int getDensityDpi(){
        return mDensityDpi;
    }

    public final float getScaledDensity(){
        return mScaledDensity;
    }

    public final int getWidthPixels(){
        return mWidthPixels;
    }

    public final int getHeightPixels(){
        return mHeightPixels;
    }

    public final String getDeviceId() {
        return mDeviceId;
    }

    public final String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * 这里不一定返回的是SupportSplashActivity，可由子类重写改变
     * @return
     */
    public Intent getSupportSplashActivityIntent(){
        // Default splash target, using the Application context.
        Intent intent = new Intent(mContext, SupportSplashActivity.class);
        return intent;
    }

    /**
     * 只有一个SupportActivity时，初始化未完成或者Intent中没有允许跳过Splash的标识则需要显示Splash
     */
    public boolean needShowSplash(){

        // Only the single-activity branch can set true; with any other count the result stays
        // false. Example: one activity while init is pending gives true; after init it is true
        // unless the intent carries the extra set to true.
        boolean needShow = false;
        if(getSupportActivityCount() != 1){
            SupportActivity topActivity = getTopAvailableSupportActivity();
            boolean splashActivity = topActivity != null && topActivity.isSplashActivity();
        }else{
            SupportActivity topSupportActivity = getTopAvailableSupportActivity();

            // The extra defaults to false, so an intent without it shows the splash.
            boolean fromLauncher = topSupportActivity.getIntent().getBooleanExtra("support_extra_can_jump_splash", false);

            needShow = !isInitComplete() || !fromLauncher;

        }

        return needShow;
    }

    /**
     * mSupportActivityHook is created in onInitPrepare, which getInstance() runs first, so these
     * two delegates see a non-null hook after getInstance().
     */
    public int getSupportActivityCount(){
        return mSupportActivityHook.getSupportActivityCount();
    }

    public SupportActivity getTopAvailableSupportActivity(){
        return mSupportActivityHook.getTopAvailableSupportActivity();
    }

    /**
     * Called from the activity hook when the live count goes from 0 to 1, on the thread that
     * dispatched the create event.
     */
    protected void onCreateFirstSupportActivity(SupportActivity supportActivity, Bundle savedInstanceState){
        Logx.d(mClassName+" onCreateFirstSupportActivity %s", supportActivity.getClass().getName()+", savedInstanceState "+ ((savedInstanceState == null) ? "is null" : "not null"));
    }

    /**
     * Called when the live count returns to 0. A later create counts as a first activity again.
     */
    protected void onDestroyLastSupportActivity(SupportActivity supportActivity){
        Logx.d(mClassName+" onDestroyLastSupportActivity %s", supportActivity.getClass().getName());
    }

    private void startIdleService(){
        Logx.d("start serivce SupportService.");
        Intent service = new Intent(mContext,SupportService.class);
        // Started from onInitComplete on mHandlerUi, using the Application context stored by
        // init().
        mContext.startService(service);
    }


    /**
     * Settings marked changed by components during their pause callbacks are in place before
     * trySaveSettings checks the flags, because the notification runs first on this thread.
     */
    private void onSupportActivityPaused(SupportActivity supportActivity){

        tryResetLogx();
        tryNotifyExternalSupportDataSupportActivityPaused(supportActivity);
        trySaveSettings();

    }

    /**
     * These three methods are empty extension points. onConfigurationChanged and onLowMemory are
     * reached through SupportComponentHook.
     */
    protected void testAnalysis(){
    }

    protected void onConfigurationChanged(Configuration newConfig){
    }

    protected void onLowMemory(){

    }

    /**
     * Snapshots both flags, clears them, then writes only the changed halves into one editor.
     */
    private class TrySaveSettingsRunnable implements Runnable{

        @Override
        public void run() {
            if(isSettingsChanged()){
                SharedPreferences.Editor settingsEditor = mSettings.edit();

                final boolean internalChanged = mInternalSettingsChanged;
                final boolean externalChanged = mExternalSettingsChanged;

                //要先标识为false，否则可能onSaveSettings()里有插入新的数据重新标识为true，但是又被set成false了
                notifySettingsChangedCommit();

                if(internalChanged){
                    onSaveSettings(settingsEditor);
                }else{
                    Logx.d(mClassName+" no internal settings changed");
                }

                if(externalChanged){
                    onSaveExternalSettings(settingsEditor);
                }else{
                    Logx.d(mClassName+" on external settings changed");
                }

                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so this background step does not wait on the disk.
                settingsEditor.apply();
            }
        }

    }

    /**
     * Checks levels from most to least verbose and keeps the first one enabled for the tag.
     * Example: a tag enabled at DEBUG fails VERBOSE, passes DEBUG, and sets 3. If no level passes,
     * the previous value stays.
     */
    private class ResetLogxRunnable implements Runnable{

        @Override
        public void run() {
            String logxTag = getLogxTag();
            if(Log.isLoggable(logxTag, Log.VERBOSE)){
                mLogxLevel = Log.VERBOSE;
            }else if(Log.isLoggable(logxTag, Log.DEBUG)){
                mLogxLevel = Log.DEBUG;
            }else if(Log.isLoggable(logxTag, Log.INFO)){
                mLogxLevel = Log.INFO;
            }else if(Log.isLoggable(logxTag, Log.WARN)){
                mLogxLevel = Log.WARN;
            }else if(Log.isLoggable(logxTag, Log.ERROR)){
                mLogxLevel = Log.ERROR;
            }else if(Log.isLoggable(logxTag, Log.ASSERT)){
                mLogxLevel = Log.ASSERT;
            }
        }

    }

}
