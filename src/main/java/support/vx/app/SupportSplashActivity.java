package support.vx.app;

import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen shown by SupportActivity before any other screen (SupportData.needShowSplash).
 * Once SupportData has finished its init it shows the navigation pages when this version has not
 * shown them yet (SupportData.needShowNav), then the ads; when both report done
 * (notifyNavAlreadyShow, notifyAdsAlreadyShow) it starts the screen it was opened for (the
 * Intent extra "support_extra_intent_next") and finishes.
 */
public class SupportSplashActivity extends SupportActivity {

    /**
     * Init completion is polled on the UI handler every 50 ms; no callback is used.
     */
    private static final long INIT_CHECK_INTERVAL = 50;

    private boolean mNavShowing;
    private boolean mAdsShowing;
    private boolean mNextStarted;

    @Override
    public final boolean isSplashActivity() {
        return true;
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        onShowInitView(savedInstanceState);
        waitInitComplete();
    }

    /**
     * True when the screen this splash stands in front of was being restored by the system.
     */
    public boolean isRestore() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra("support_extra_restore", false);
    }

    private void waitInitComplete() {
        // Polling stops once the activity is no longer available, so the loop cannot outlive the
        // screen.
        if (!isAvailable()) {
            return;
        }
        if (mData.isInitComplete()) {
            onSupportDataInitComplete();
        } else {
            mHandlerUi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitInitComplete();
                }
            }, INIT_CHECK_INTERVAL);
        }
    }

    private void onSupportDataInitComplete() {
        if (mData.needShowNav()) {
            // Set before onShowNav, because the default onShowNav calls notifyNavAlreadyShow at
            // once, and that call checks the flag.
            mNavShowing = true;
            onShowNav();
        } else {
            showAds();
        }
    }

    private void showAds() {
        // Set first for the same reason: the default onShowAds reports done at once.
        mAdsShowing = true;
        onShowAds();
    }

    /**
     * Called by the subclass when the user has gone through the navigation pages.
     */
    public void notifyNavAlreadyShow() {
        // Repeated or stray calls are ignored, so the ads are never shown twice.
        if (!mNavShowing) {
            return;
        }
        mNavShowing = false;
        // The nav is recorded as shown even if the screen is already gone.
        mData.notifyNavAlreadyShow();
        if (isAvailable()) {
            showAds();
        }
    }

    /**
     * Called by the subclass when the ads have been shown long enough.
     */
    public void notifyAdsAlreadyShow() {
        if (!mAdsShowing) {
            return;
        }
        mAdsShowing = false;
        if (isAvailable()) {
            startNext();
        }
    }

    private void startNext() {
        // Guards against a second start from repeated notifications.
        if (mNextStarted) {
            return;
        }
        mNextStarted = true;
        Intent intentNext = getIntent().getParcelableExtra("support_extra_intent_next");
        if (intentNext != null) {
            // SupportData is ready now, so the next screen need not show the splash again.
            intentNext.putExtra("support_extra_can_jump_splash", true);
            startActivity(intentNext);
        }
        // Finishes even without a next intent.
        finish();
    }

    /**
     * Sets up the splash's own view; called from onCreate.
     */
    protected void onShowInitView(Bundle savedInstanceState) {
    }

    /**
     * Shows the navigation pages; the subclass calls notifyNavAlreadyShow() when they are done.
     */
    protected void onShowNav() {
        // The default has no navigation pages and goes straight on to the ads.
        notifyNavAlreadyShow();
    }

    /**
     * Shows the ads; the subclass calls notifyAdsAlreadyShow() when they are done.
     */
    protected void onShowAds() {
        // The default has no ads and goes straight on to the next screen.
        notifyAdsAlreadyShow();
    }

}
