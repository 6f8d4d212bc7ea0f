/*
 * Drives the splash and launcher screens under Robolectric against the test server from ScreenRig.
 * Each test starts from the fresh-install state set in setUp, sets the quavozo.location system
 * property when a located city is wanted, starts a screen, taps through it and then checks the
 * next started intent, the requests the server received and the chosen city. Results that arrive
 * later are checked only after ScreenRig.idleUntil has advanced the main looper until a condition
 * holds. tearDown clears the location property so a later test does not get a city that an earlier
 * one set.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import support.vx.util.ContextUtil;

/**
 * Job 1: the splash loads the open cities, takes the city from the location or sends the user to
 * the city selector, shows the guide on first run and the start ad, then opens the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Obtained and reset through ScreenRig.server() before each test; the tests prime its answers
     * and read back the last request made for a command number or an HTTP path.
     */
    private ServerStandIn mServer;

    /**
     * Each test starts as a first run: the guide has not been shown and no city is chosen until
     * the splash locates one or asks for one.
     */
    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        ScreenRig.freshInstall();
    }

    /**
     * System properties outlive a test, so without this, withoutLocationTheUserMustChooseACity
     * could inherit a location from an earlier test.
     */
    @After
    public void tearDown() {
        System.clearProperty("quavozo.location");
    }

    /** Starts the splash the way SupportActivity does, in front of the screen it was opened for. */
    private SplashActivity startSplash(Intent next) {
        // Waits for SupportData to finish initialising before the splash is built.
        data();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The splash starts this intent when it is done, and the tests read it back with
        // getNextStartedActivity.
        intent.putExtra("support_extra_intent_next", next);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The guide page on screen. */
    static View pageShown(SplashActivity splash) {
        // The pager lays its pages side by side, so the page shown is the one whose left edge,
        // minus the pager's scroll offset, is 0; for example, with pages at left 0, 480 and 960
        // and scrollX 480, it is the second page.
        ViewPager pager = splash.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        // Reached when the pager has children but none lines up with the scroll offset, such as in
        // the middle of a scroll.
        throw new AssertionError("no guide page shown");
    }

    /** The guide's button with this id on the page shown, once the guide is up. */
    static View guideButton(final SplashActivity splash, int id) {
        // The pager may appear only after the splash's first frame, so this waits until it exists
        // and holds at least one page before looking for the button.
        idleUntil("guide", () -> splash.findViewById(R.id.viewpager) != null
                && ((ViewPager) splash.findViewById(R.id.viewpager)).getChildCount() > 0);
        View button = pageShown(splash).findViewById(id);
        // Makes the test fail here, rather than tapping a hidden button that does nothing.
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    @Test
    public void launcherOpensTheChosenMainScreenAndTheLandlordHomeSwitchesToTenant() {
        MainData data = data();
        // With no view mode chosen, the launcher shows its landlord and tenant choice instead of
        // going straight on.
        data.setViewMode(MainData.VIEW_MODE_NONE);
        data.setCitySelected("北京");
        DivisionActivity division = ScreenRig.start(DivisionActivity.class);
        ScreenRig.tap(division.findViewById(R.id.divisionLandlord));
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be read once.
        Intent landlordHome = shadowOf(division).getNextStartedActivity();
        assertEquals(LandlordMainActivity.class.getName(), landlordHome.getComponent().getClassName());
        assertEquals(MainData.VIEW_MODE_LANDLORD, data.getViewModeSelected());

        // The landlord home is started with the exact intent the launcher built, so its extras
        // arrive as they would in the app.
        LandlordMainActivity landlord = ScreenRig.start(LandlordMainActivity.class, landlordHome);
        ScreenRig.tap(landlord.findViewById(R.id.switchToTenant));
        assertTrue(landlord.isFinishing());
        Intent launcher = shadowOf(landlord).getNextStartedActivity();
        assertEquals(DivisionActivity.class.getName(), launcher.getComponent().getClassName());
        // with the mode chosen the launcher goes straight on to that main screen
        DivisionActivity again = ScreenRig.start(DivisionActivity.class, launcher);
        assertEquals(TenantMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // freshInstall does not touch the view mode, and MainData is kept across tests, so the
        // test puts the mode back to NONE itself.
        data.setViewMode(MainData.VIEW_MODE_NONE);
    }

    @Test
    public void firstRunShowsGuideThenTakesLocatedCityAndOpensNextScreen() {
        // The property holds a latitude, a longitude and two place names; the test later expects
        // the chosen city 北京, the first name without its trailing 市.
        System.setProperty("quavozo.location", "39.9087,116.3975,北京市,北京市东城区");
        Intent next = new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class);
        final SplashActivity splash = startSplash(next);

        // On a first run the shown page offers quick-in while start-in stays gone.
        View quickIn = guideButton(splash, R.id.iv_quick_in);
        assertEquals(View.GONE, pageShown(splash).findViewById(R.id.iv_start_in).getVisibility());
        // Leaving the guide lets the splash go on to locate, take the city and finish.
        ScreenRig.tap(quickIn);

        final ShadowActivity shadow = shadowOf(splash);
        // The splash finishes after it starts the next screen, so the started intent is read only
        // after this wait.
        idleUntil("next screen", () -> splash.isFinishing());
        Intent started = shadow.getNextStartedActivity();
        assertEquals(UserMessageSettingActivity.class.getName(), started.getComponent().getClassName());

        MainData data = (MainData) MainData.getInstance();
        assertEquals("北京", data.getCitySelected());
        // The open-city list was loaded by the 3099 request, whose fileName is openCity.json, and
        // it holds 8 cities.
        assertEquals(8, data.getOpenCityData().getOpenCities().openCity.size());
        assertEquals("openCity.json", mServer.lastRequest(3099).json().get("fileName").getAsString());
        // The start ad request, 5051, is made with adType AD_LOADING once a city is known.
        assertEquals("AD_LOADING", mServer.lastRequest(5051).json().get("adType").getAsString());
        // The guide leaves its first-run mark under isFirstIn in the first_pref preferences.
        assertTrue(splash.getSharedPreferences("first_pref", 0).contains("isFirstIn"));
    }

    @Test
    public void withoutLocationTheUserMustChooseACity() {
        // No location property is set here, so the splash has no city to take.
        final SplashActivity splash = startSplash(new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class));
        ScreenRig.tap(guideButton(splash, R.id.iv_quick_in));

        final ShadowActivity shadow = shadowOf(splash);
        // The selector is started for a result, so this peeks the for-result queue and not the
        // plain one.
        idleUntil("city selector", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult selector = shadow.getNextStartedActivityForResult();
        assertEquals(NewCitySelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        assertTrue(selector.intent.getBooleanExtra("must_selected", false));
        assertNotNull(mServer.lastRequest(3099));
        // no ad is asked for before a city is chosen
        assertEquals(null, mServer.lastRequest(5051));
    }

    @Test
    public void startAdIsShownBeforeTheNextScreen() {
        System.setProperty("quavozo.location", "31.2304,121.4737,上海市,上海市黄浦区");
        // Marks the guide as already shown, so the splash skips the guide and goes on to the ad.
        data().notifyNavAlreadyShow();
        // A real 64 by 32 PNG, so the loaded image decodes and the ad view gets a drawable.
        Bitmap ad = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ad.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.answerHttp("/ad/start.png", 200, "image/png", png.toByteArray());
        // picUrl points at the PNG served on the server's HTTP base, so loading the ad image is a
        // request that lastRequest can see.
        mServer.answer(5051, 0, ServerStandIn.entity("[{\"picUrl\":\"" + mServer.getHttpBase() + "ad/start.png\"}]"));

        final SplashActivity splash = startSplash(new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class));
        final ImageView adView = splash.findViewById(R.id.img_view);
        // The ad counts as shown once the image view has a drawable; at that point the splash must
        // still be open.
        idleUntil("ad shown", () -> adView.getDrawable() != null);
        assertNotNull(mServer.lastRequest("/ad/start.png"));
        assertTrue(!splash.isFinishing());
        // Waiting on isFinishing lets the looper run through the time the ad stays up, until the
        // splash moves on by itself.
        idleUntil("next screen", splash::isFinishing);
        assertEquals("上海", data().getCitySelected());
    }

    /** Job 8: an upgrade answer (command 4509) opens the upgrade screen, which downloads the APK. */
    @Test
    public void upgradeAnswerOpensUpgradeScreenWhichDownloadsTheApk() throws Exception {
        // These bytes are not an installable package; the test checks only that they are
        // downloaded, so the final state may be any of the texts that follow a download.
        byte[] apk = "PK not really an apk".getBytes(StandardCharsets.UTF_8);
        mServer.answerHttp("/download/quavozo-2.0.apk", 200, "application/vnd.android.package-archive", apk);
        UserMessageSettingActivity screen = ScreenRig.start(UserMessageSettingActivity.class);
        // Makes the ActivityManager report this screen as the top activity of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // a device whose storage has room for the download
        for (File dir : ContextCompat.getExternalFilesDirs(ContextUtil.getApplicationContext(), null)) {
            // getExternalFilesDirs can return null entries for storage that is not available, so
            // those are skipped.
            if (dir != null) {
                // Registers 10000 free blocks on each storage place the download might use, so
                // whichever one is picked reports enough room.
                ShadowStatFs.registerStats(dir, 10000, 10000, 10000);
            }
        }
        ShadowStatFs.registerStats(ContextUtil.getApplicationContext().getFilesDir(), 10000, 10000, 10000);

        // the server answers the next request with an upgrade notice (reply frame of command 4509)
        String json = ServerStandIn.entity("{\"versionName\":\"2.0\",\"description\":\"修复已知问题\",\"downUrl\":\""
                + mServer.getHttpBase() + "download/quavozo-2.0.apk\"}");
        // The notice is tied to the 3099 reply, so executing OpenCityApi next is what brings it
        // in.
        mServer.answer(3099, 4509, 0, json);
        new OpenCityApi(screen).execute(new NoAnswerExpected());
        final ShadowActivity shadow = shadowOf(screen);
        // The upgrade screen is started with a plain start from this screen, so the plain queue is
        // peeked.
        idleUntil("upgrade screen", () -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(CoreAppUpgradeActivity.class.getName(), intent.getComponent().getClassName());

        // Starting the upgrade screen with the same intent carries the version, description and
        // download address from the notice.
        CoreAppUpgradeActivity upgrade = ScreenRig.start(CoreAppUpgradeActivity.class, intent);
        // The title is built from the notice's versionName, 2.0.
        assertEquals("发现新版本 2.0", ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
        ScreenRig.tap(upgrade.findViewById(R.id.btnOk));
        final TextView state = upgrade.findViewById(R.id.btnOkText);
        // Waits until the button text is neither the idle text nor a downloading progress text,
        // meaning the download has ended one way or another.
        idleUntil("download end", () -> !state.getText().toString().startsWith("正在下载") && !"立即升级".contentEquals(state.getText()));
        assertNotNull(mServer.lastRequest("/download/quavozo-2.0.apk"));
        // Passing the text as the message shows the actual state if the match fails; installing
        // these bytes can fail, so the retry text is accepted as well.
        assertTrue(state.getText().toString(), state.getText().toString().matches("下载完成|准备安装|正在安装|安装失败,点击重试"));
    }

    /** The request's own answer never comes: the upgrade notice takes its place. */
    private static class NoAnswerExpected extends ApiRequestSocketUiCallback.UiCallback<OpenCityData.OpenCities> {
    }
}
