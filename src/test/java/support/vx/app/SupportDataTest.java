/*
 * Drives the shared SupportData instance under Robolectric. Each test first waits for its
 * background init to finish, then builds screens through ActivityController and checks what
 * SupportData records. idleUntil repeatedly runs the paused main looper and sleeps briefly, so
 * work posted from other threads can land before its condition is checked again. PlainActivity and
 * TestSplash are minimal screens; TestSplash records the order of its show hooks and Recorder
 * records the relayed lifecycle events as words. All tests share one SupportData, so the splash
 * test switches the nav flag it sets back off.
 */
package support.vx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * SupportData as the application sets it up: the async init, the lifecycle events SupportActivity
 * relays, settings of the external modules saved on a pause, and the splash's order of steps.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportDataTest {

    /**
     * Adds nothing, so any behaviour seen in the tests comes from SupportActivity itself.
     */
    public static class PlainActivity extends SupportActivity {
    }

    /**
     * Records each show hook in the order the splash calls it, so a test can compare the whole
     * sequence as one list string such as "[init view, nav, ads]".
     */
    public static class TestSplash extends SupportSplashActivity {
        final List<String> steps = new ArrayList<>();

        @Override
        protected void onShowInitView(Bundle savedInstanceState) {
            steps.add("init view");
        }

        @Override
        protected void onShowNav() {
            steps.add("nav");
        }

        @Override
        protected void onShowAds() {
            steps.add("ads");
        }
    }

    /**
     * Each callback appends one fixed word and ignores its arguments, so the joined list shows
     * both which events arrived and their order.
     */
    private static class Recorder implements SupportData.ApplicationWrapper.SupportActivityLifecycleCallbacks {
        final List<String> events = new ArrayList<>();

        public void onSupportActivityCreated(SupportActivity a, Bundle b) { events.add("created"); }
        public void onSupportActivityRestarted(SupportActivity a) { events.add("restarted"); }
        public void onSupportActivityStarted(SupportActivity a) { events.add("started"); }
        public void onSupportActivityResumed(SupportActivity a) { events.add("resumed"); }
        public void onSupportActivityPaused(SupportActivity a) { events.add("paused"); }
        public void onSupportActivityStopped(SupportActivity a) { events.add("stopped"); }
        public void onSupportActivitySaveInstanceState(SupportActivity a, Bundle b) { events.add("saved"); }
        public void onSupportActivityDestroyed(SupportActivity a) { events.add("destroyed"); }
    }

    /**
     * Checked again after every idle round of idleUntil, so it may run many times before it holds.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Polls for at most 10 seconds: each round fails once the deadline has passed, runs
     * main-looper tasks due within the next 50 ms of looper time, then sleeps 5 ms so background
     * threads can post more. A condition that already holds returns without any idling.
     */
    static void idleUntil(String what, Condition condition) {
        // Real time, because the looper time advanced below is simulated and would not bound a
        // wait on a background thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the instance only once isInitComplete is true, so tests can use its module getters
     * straight away.
     */
    static SupportData initData() {
        final SupportData data = SupportData.getInstance();
        idleUntil("SupportData init", data::isInitComplete);
        return data;
    }

    /**
     * Every plain screen gets the can-jump-splash extra set to true, the same flag the splash test
     * expects on the screen the splash opens.
     */
    private static Intent screenIntent(Class<?> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("support_extra_can_jump_splash", true);
        return intent;
    }

    /**
     * Making a temp file through the inner-tmp module marks its settings as changed; pausing a
     * screen must then store the file's parent directory under key_inner_tmp_dir and clear that
     * flag.
     */
    @Test
    public void initCreatesTheModulesAndAPauseSavesTheirChangedSettings() throws Exception {
        final SupportData data = initData();
        assertNotNull(data.getImageManagerData().getDefaultDisplayer());
        // One-element array so the lambda, which may capture only effectively final locals, can
        // hand the file back.
        final File[] tmp = new File[1];
        // files are made off the UI thread, as the modules do
        Thread maker = new Thread(() -> {
            try {
                tmp[0] = data.getInnerTmpDirData().createInnerTmpFile();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        maker.start();
        // join makes the file and the changed flag visible to this thread before the assertion
        // reads them.
        maker.join();
        assertTrue(data.getInnerTmpDirData().isExternalSettingsChanged());

        // setup runs create, start and resume; the pause after it is the step that should save the
        // settings.
        ActivityController<PlainActivity> screen =
                Robolectric.buildActivity(PlainActivity.class, screenIntent(PlainActivity.class)).setup().pause();

        // the preferences SupportData opened at init (the "settings" file)
        final SharedPreferences settings = ReflectionHelpers.getField(data, "mSettings");
        // The write may land after pause returns, so the key is polled for rather than checked
        // once.
        idleUntil("settings saved", () -> settings.contains("key_inner_tmp_dir"));
        assertEquals(tmp[0].getParent(), settings.getString("key_inner_tmp_dir", null));
        assertFalse(data.getInnerTmpDirData().isExternalSettingsChanged());
        screen.stop().destroy();
    }

    @Test
    public void lifecycleEventsReachTheListenersAndTrackTheTopActivity() {
        SupportData data = initData();
        Recorder recorder = new Recorder();
        SupportData.getApplicationWrapper().addSupportActivityLifecycleCallbacks(recorder);
        // Compared against this starting value rather than zero, so the count checks hold whatever
        // is already registered on the shared instance.
        int before = data.getSupportActivityCount();

        ActivityController<PlainActivity> controller =
                Robolectric.buildActivity(PlainActivity.class, screenIntent(PlainActivity.class)).setup();
        assertEquals(before + 1, data.getSupportActivityCount());
        // Same object, not an equal one: the new screen is the top available activity right after
        // setup.
        assertSame(controller.get(), data.getTopAvailableSupportActivity());

        controller.pause().stop().destroy();
        assertEquals(before, data.getSupportActivityCount());
        // The controller never calls restart or saveInstanceState, so those two events are absent
        // from the list.
        assertEquals("[created, started, resumed, paused, stopped, destroyed]", recorder.events.toString());

        List<Configuration> configurations = new ArrayList<>();
        SupportData.ApplicationWrapper.SupportComponentCallbacks component = new SupportData.ApplicationWrapper.SupportComponentCallbacks() {
            public void onSupportLowMemory() {
            }

            public void onSupportConfigurationChanged(Configuration newConfiguration) {
                configurations.add(newConfiguration);
            }
        };
        SupportData.getApplicationWrapper().addSupportComponentCallbacks(component);
        Configuration configuration = new Configuration();
        // The change is sent straight to the application object; exactly one entry in the list
        // shows it was relayed once to the component callback.
        RuntimeEnvironment.getApplication().onConfigurationChanged(configuration);
        assertEquals(1, configurations.size());
    }

    /**
     * With always-show-nav on, the splash shows the init view and nav, waits for
     * notifyNavAlreadyShow before ads, and only after notifyAdsAlreadyShow finishes and starts the
     * intent passed as support_extra_intent_next.
     */
    @Test
    public void splashShowsNavThenAdsThenOpensTheNextScreen() {
        SupportData data = initData();
        // The flag lives on the shared instance, so the finally block turns it off for the other
        // tests.
        data.setAlwaysShowNavOnStart(true);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSplash.class);
            intent.putExtra("support_extra_intent_next", new Intent(RuntimeEnvironment.getApplication(), PlainActivity.class));
            ActivityController<TestSplash> controller = Robolectric.buildActivity(TestSplash.class, intent).setup();
            TestSplash splash = controller.get();
            // Nav comes after setup returns, so it is waited for through the looper.
            idleUntil("nav", () -> splash.steps.contains("nav"));
            assertEquals("[init view, nav]", splash.steps.toString());

            splash.notifyNavAlreadyShow();
            assertEquals("[init view, nav, ads]", splash.steps.toString());
            // Showing ads alone does not end the splash; it stays open until their end is
            // reported.
            assertFalse(splash.isFinishing());

            splash.notifyAdsAlreadyShow();
            assertTrue(splash.isFinishing());
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(PlainActivity.class.getName(), next.getComponent().getClassName());
            // The started intent carries the can-jump-splash flag set to true.
            assertTrue(next.getBooleanExtra("support_extra_can_jump_splash", false));
            controller.pause().stop().destroy();
        } finally {
            data.setAlwaysShowNavOnStart(false);
        }
    }

    /**
     * Once nav is marked as shown on SupportData, the splash goes from the init view straight to
     * ads, and with no next intent it only finishes.
     */
    @Test
    public void splashSkipsNavOnceThisVersionHasShownIt() {
        SupportData data = initData();
        // Called on SupportData, not on the splash, so the shown state the splash reads is kept by
        // the shared instance.
        data.notifyNavAlreadyShow();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSplash.class);
        ActivityController<TestSplash> controller = Robolectric.buildActivity(TestSplash.class, intent).setup();
        TestSplash splash = controller.get();
        idleUntil("ads", () -> splash.steps.contains("ads"));
        assertEquals("[init view, ads]", splash.steps.toString());
        splash.notifyAdsAlreadyShow();
        // nothing to open: the splash just closes
        assertTrue(splash.isFinishing());
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(null, shadow.getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
