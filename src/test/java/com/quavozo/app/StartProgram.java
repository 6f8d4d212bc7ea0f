package com.quavozo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.ui.DivisionActivity;
import com.quavozo.app.ui.NewCitySelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, run only by the README's start command
 * (mvn -B test -Dtest=StartProgram): Robolectric stands in for Android. It starts the server
 * stand-in on Host's default ports with stubs/server/data, lets Robolectric create
 * MainApplication, opens the launcher activity of the manifest, and follows each screen the app
 * opens by itself, writing a PNG of each to target/screenshots and printing its visible texts.
 * As a first-time user would, it skips the guide pages. The launcher is the splash until the main
 * screens are built: it is opened as SupportActivity opens it, handing on the screen to show next
 * (the login screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /**
     * Caps the screens followed, so screens that keep opening one another still end the run.
     */
    private static final int MAX_SCREENS = 8;

    /** The launcher's choice on a fresh install: -Dquavozo.start.mode=landlord picks the landlord. */
    private static final String MODE_BUTTON = "landlord".equals(System.getProperty("quavozo.start.mode")) ? "我是房东" : "我是租客";

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so its ports are freed even when a screen fails.
        ServerStandIn server = ServerStandIn.start(ServerStandIn.START_SOCKET_PORT, ServerStandIn.START_HTTP_PORT, ServerStandIn.DATA_DIR);
        server.printRequestsTo(System.out);
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity parent = null;
            for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
                // asSubclass throws if the intent names a class that is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // intent is replaced below; the request that opened this screen is kept for
                // receiveResult.
                Intent request = intent;
                // setup() takes the activity through create, start, resume and making it visible.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                intent = idleUntilNextScreen(activity, 3000);
                show(screen + "_" + type.getSimpleName(), activity);
                // Skip is only looked for when the screen opened nothing by itself; the longer
                // wait covers what follows the skip.
                if (intent == null && clickText(activity.getWindow().getDecorView(), "跳过")) {
                    intent = idleUntilNextScreen(activity, 15000);
                    show(screen + "_" + type.getSimpleName() + "_skipped", activity);
                }
                // the city choice (no location) and the launcher's mode choice, as the user makes them
                String choice = activity instanceof NewCitySelectorActivity ? "北京" : activity instanceof DivisionActivity ? MODE_BUTTON : null;
                if (intent == null && choice != null && clickText(activity.getWindow().getDecorView(), choice)) {
                    intent = idleUntilNextScreen(activity, 3000);
                }
                // A screen that finished without opening another returns its result code and
                // intent to the previous one.
                if (intent == null && activity.isFinishing() && parent != null) {
                    // the screen answers the one that asked for it (the city choice answers the splash)
                    shadowOf(parent).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    intent = idleUntilNextScreen(parent, 15000);
                }
                // The previous screen is taken as the opener of the next, whatever actually
                // started it.
                parent = activity;
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper as the clock goes on until the app opens another screen. */
    private static Intent idleUntilNextScreen(Activity activity, int millis) throws InterruptedException {
        // Steps of 100 ms of looper time, so delayed posts run; the sleep lets worker threads post
        // their answers.
        for (int waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // getNextStartedActivity takes the intent off the queue, so each started screen is
            // returned once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen " + name);
        printTexts(decor);
        // Before layout the decor has no size, and createBitmap rejects a zero width or height;
        // the texts are still printed.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality of 100 is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("   screenshot: " + png);
    }

    /** Clicks the shown view with this text, as a user's tap would. */
    private static boolean clickText(View view, String text) {
        // Hidden subtrees are skipped; the first match in depth-first order is tapped and the
        // search stops.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            System.out.println("   (tap " + text + ")");
            // a finger's tap on its middle, so that list and grid items get their item clicks too
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // The coordinates are in window space, so both events go to the root view.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
