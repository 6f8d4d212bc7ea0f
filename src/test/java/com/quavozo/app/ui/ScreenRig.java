package com.quavozo.app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.quavozo.app.MainData;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.server.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import support.vx.app.SupportData;

/**
 * What the screen tests share: the server stand-in, waiting for the app's background work while
 * the main looper runs, and starting a screen with the intent its caller builds.
 */
final class ScreenRig {

    /**
     * Checked once before every 100 ms slice, so it may run many times. Any side effect in it
     * repeats on each check.
     */
    interface Condition {
        boolean holds();
    }

    private ScreenRig() {
    }

    /**
     * Resetting here keeps one test's answers and recorded requests from reaching the next.
     * IOException becomes an AssertionError so callers need not declare it.
     */
    static ServerStandIn server() {
        try {
            ServerStandIn server = ServerStandIn.forTests();
            server.reset();
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's MainData once MainApplication has finished initialising it. */
    static MainData data() {
        // The null check comes first so the init check never runs before the app has made its
        // SupportData.
        idleUntil("SupportData init", () -> SupportData.getInstance() != null && SupportData.getInstance().isInitComplete());
        return (MainData) MainData.getInstance();
    }

    /**
     * Runs the main looper (100 ms of its clock at a time) until the condition holds: 30 s of real
     * time at most (the app's own timeouts, such as the 10 s location wait, run on the looper's clock).
     */
    static void idleUntil(String what, Condition condition) {
        // The deadline is on the wall clock, not the looper's. Each slice moves the looper's clock
        // on by 100 ms, so a looper deadline would pass after 300 slices whatever the app did.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives threads off the main looper time to deliver answers
                // between slices.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for the given time of its clock. */
    static void idleFor(long millis) {
        // Runs in 50 ms steps, so 120 gives three steps (150 ms of looper time), and 0 or less
        // runs nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the screen with the intent its caller builds, after the splash (SupportData is
     * initialised, so the screen may skip the splash as it does when started from another screen).
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, withSplashDone(intent)).setup().get();
    }

    /** The intent as the splash hands it on once SupportData is initialised. */
    static Intent withSplashDone(Intent intent) {
        // Waits for SupportData first, so the extra is only set once the splash's own condition
        // holds.
        data();
        // Changes and returns the caller's own intent.
        intent.putExtra("support_extra_can_jump_splash", true);
        return intent;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** A finger's tap on the middle of the view: the touch goes down the window as Android sends it. */
    static void tap(View view) {
        if (view.getWidth() == 0) {
            // not laid out (a dialog's first frame): the click the tap would give
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // the user scrolls the view into sight first
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Lets the scroll take effect before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at (20, 300) in the window, sized 200×80, is touched at (120, 340).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, far under the long-press timeout, so the view sees a
        // click.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatched from the root, so lists and scrolling parents can intercept the touch as they
        // do on a device.
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // The view posts its click on the up, so the looper must run before the click happens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state of a fresh install: no user, no city chosen, the guide not yet shown. Robolectric
     * gives each test a new Application, but SupportData keeps its first instance for the whole
     * run, so what one test chose would otherwise carry over to the next.
     */
    static MainData freshInstall() {
        MainData data = data();
        data.getUserData().logout();
        // The private fields are written directly, bypassing MainData's setters.
        ReflectionHelpers.setField(MainData.class, data, "mCitySelected", null);
        ReflectionHelpers.setField(MainData.class, data, "mCityLastGPSed", null);
        ReflectionHelpers.setField(SupportData.class, data, "mVersionCodeLastShowNav", 0);
        return data;
    }

    /** Logs in through UserData with the user a login answer (command 2004) carries. */
    static User logIn(String loginAnswerUserJson) {
        User user = new Gson().fromJson(loginAnswerUserJson, User.class);
        data().getUserData().setLoginUser(user);
        return user;
    }

    /**
     * The tests check that requests carry userId "u42". The single closing brace lets tests add
     * fields with replace("}", ...).
     */
    static final String USER_JSON = "{\"userId\":\"u42\",\"userName\":\"13800138000\",\"mobile\":\"13800138000\","
            + "\"realName\":\"小王\",\"sex\":\"1\",\"safeToken\":\"tok42\"}";
}
