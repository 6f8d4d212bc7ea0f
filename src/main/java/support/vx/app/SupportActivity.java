/*
 * Base activity that gives subclasses a guarded lifecycle. onCreate and onDestroy are final.
 * Subclass setup goes in onCreateSupport, which runs only if the activity is still available, and
 * onDestroySupport runs only when that setup ran. Every lifecycle step is forwarded to
 * SupportData's application wrapper, and resume and pause are also reported to Umeng analytics.
 * Paused, stopped and destroyed flags are kept for callers. A splash screen may be shown first,
 * and the back press at the root of the fragment back stack can be gated by confirmBackPressed.
 */
package support.vx.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import support.vx.lang.Available;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.ViewUtil;

public class SupportActivity extends FragmentActivity implements Handler.Callback, Available {

    /**
     * 保存数据对象
     */
    protected SupportData mData;

    /**
     * 当前Activity的类名
     */
    protected String mClassName;

    /**
     * UI线程handler
     */
    protected WeakHandler mHandlerUi;

    /**
     * 后台线程handler
     */
    protected WeakHandler mHandlerBackground;

    /**
     * Time of the last back press that was not confirmed, in epoch milliseconds. It is zero until
     * such a press happens, and it is passed to confirmBackPressed.
     */
    private long mLastBackPressedTime;

    private boolean mFinishExit;

    /**
     * Set in onDestroy and never cleared, so isAvailable stays false for the rest of this object's
     * life.
     */
    private boolean mSupportDestroyed;

    private boolean mSupportPaused;

    private boolean mSupportStoped;

    /**
     * Records whether onCreateSupport ran, so that onDestroySupport is called only as its pair and
     * at most once.
     */
    private boolean mOnCreateSupport;

    public SupportActivity() {
        mData = SupportData.getInstance();
        mClassName = getClass().getSimpleName();
        // Both handlers use this activity as their Handler.Callback, so their messages reach
        // handleMessage. The flag is true for the UI handler and false for the background one.
        mHandlerUi = WeakHandler.create(true, this, this);
        mHandlerBackground = WeakHandler.create(false, this, this);
    }

    private SupportData.ApplicationWrapper getApplicationWrapper() {
        return SupportData.getApplicationWrapper();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationWrapper().dispatchSupportActivityCreated(this, savedInstanceState);

        //需要时先显示启动界面，再跳回当前界面
        if (!isSplashActivity() && mData.needShowSplash()) {
            // Gives the splash intent a new intent for this same class with the original extras,
            // plus a flag saying whether saved state was present.
            Intent intentSplashActivity = mData.getSupportSplashActivityIntent();

            Intent intentNext = new Intent();
            intentNext.setClass(ContextUtil.getApplicationContext(), this.getClass());
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intentNext.putExtras(bundle);
            }
            intentSplashActivity.putExtra("support_extra_intent_next", intentNext);
            intentSplashActivity.putExtra("support_extra_restore", (savedInstanceState != null));

            startActivity(intentSplashActivity);
            // finish() makes isFinishing() true, so the isAvailable check below skips
            // onCreateSupport for this redirected instance.
            finish();
        }

        if (isAvailable()) {
            mOnCreateSupport = true;
            onCreateSupport(savedInstanceState);
        } else {
            mOnCreateSupport = false;
        }
    }

    /**
     * 返回退出标志位
     *
     * @return
     */
    public boolean isFinishExit() {
        return this.mFinishExit;
    }

    /**
     * 设置退出
     *
     * @param finishExit
     */
    @SuppressWarnings("unused")
    public void finish(boolean finishExit) {
        this.mFinishExit = finishExit;
        // Stores the flag, which isFinishExit reads, and then finishes as usual.
        finish();
    }

    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建Activity后进行处理
     *
     * @param savedInstanceState
     */
    @SuppressWarnings("unused")
    protected void onCreateSupport(@SuppressWarnings("unused") Bundle savedInstanceState) {
    }

    @SuppressWarnings("unused")
    public boolean isSplashActivity() {
        return false;
    }

    public Available getAvailable() {
        return this;
    }

    public SupportActivity getContext() {
        return this;
    }

    /**
     * Unchecked cast: a wrong T shows up as a ClassCastException at the caller's assignment, not
     * here.
     */
    public <T extends View> T findViewByID(int id) {
        return (T) super.findViewById(id);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getApplicationWrapper().dispatchSupportActivityRestarted(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSupportStoped = false;
        getApplicationWrapper().dispatchSupportActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSupportPaused = false;

        // 友盟统计
        MobclickAgent.onResume(this);

        getApplicationWrapper().dispatchSupportActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSupportPaused = true;

        // 友盟统计
        MobclickAgent.onPause(this);

        getApplicationWrapper().dispatchSupportActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSupportStoped = true;

        getApplicationWrapper().dispatchSupportActivityStopped(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        mSupportDestroyed = true;
        getApplicationWrapper().dispatchSupportActivityDestroyed(this);
        if (mOnCreateSupport) {
            mOnCreateSupport = false;
            onDestroySupport();
        }
    }

    @SuppressWarnings("unused")
    protected void onDestroySupport() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getApplicationWrapper().dispatchSupportActivitySaveInstanceState(this, outState);
    }

    @Override
    public boolean handleMessage(Message message) {
        // By default, messages posted to either handler are not handled. Subclasses override this
        // to handle them.
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Returns false once the activity is destroyed, or as soon as finish() has been called
        // while the activity still exists.
        return !mSupportDestroyed && !isFinishing();
    }

    public boolean isSupportPaused() {
        return mSupportPaused;
    }


    public boolean isSupportStoped() {
        return mSupportStoped;
    }

    public boolean isSupportDestroyed() {
        return mSupportDestroyed;
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one without asking. Only at the root does
        // confirmBackPressed decide. For example, if an override returns false, the press is
        // swallowed and its time is stored, and the next press receives that time.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            if (confirmBackPressed(mLastBackPressedTime)) {
                super.onBackPressed();
            } else {
                mLastBackPressedTime = System.currentTimeMillis();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 返回按键确认
     *
     * @param lastBackPressedTime 上次返回按键的时间
     * @return true - 直接返回 false - 记录本次返回按键的时间
     */
    @SuppressWarnings("unused")
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // Confirms at once by default, so back behaves normally.
        return true;
    }

}
