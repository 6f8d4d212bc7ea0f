/*
 * Tests the city selector, reached either from the splash after tapping its guide's quick-in
 * button or started directly with the splash marked done. Activities are built with Robolectric,
 * driven through ScreenRig helpers, and each test waits with idleUntil for asynchronous loads such
 * as the city list adapter. The first test hands the selector's result back to the splash by hand,
 * then checks the stored choice and a following command 5051 request. The others check back being
 * refused under must_selected, letter-index scrolling, hot-city choice and a header tap that
 * chooses nothing.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2: choosing a city in the selector the splash opens when the location gives none: search,
 * hot cities, and the choice kept by MainData.
 */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        ScreenRig.freshInstall();
    }

    /** The splash, past its guide, waiting for the city selector it opened. */
    private SplashActivity splashWaitingForCity() {
        data();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The next intent extra names UserMessageSettingActivity; this helper only needs the
        // splash to get as far as opening the selector.
        intent.putExtra("support_extra_intent_next", new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ScreenRig.tap(StartTest.guideButton(splash, R.id.iv_quick_in));
        // Peeking leaves the started intent in place, so the caller can still take it with
        // getNextStartedActivityForResult.
        idleUntil("city selector", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        return splash;
    }

    private static NewCitySelectorActivity startSelector(Intent intent) {
        final NewCitySelectorActivity selector = Robolectric.buildActivity(NewCitySelectorActivity.class, intent).setup().get();
        final ListView list = selector.findViewById(R.id.list);
        // The adapter is set only once the city list has loaded, so a test must not touch the list
        // before this returns.
        idleUntil("city list", () -> list.getAdapter() != null);
        return selector;
    }

    @Test
    public void searchedCityIsChosenAndKept() {
        SplashActivity splash = splashWaitingForCity();
        Intent selectorIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        NewCitySelectorActivity selector = startSelector(selectorIntent);

        ((EditText) selector.findViewById(R.id.et_msg_search)).setText("hangz");
        final ListView results = selector.findViewById(R.id.search_list);
        // The wait ends only when exactly one row matches "hangz"; more matches would keep it
        // waiting until the timeout fails the test.
        idleUntil("search results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertTrue(selector.findViewById(R.id.search_content_container).isShown());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);

        ShadowActivity shadow = shadowOf(selector);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The choice is returned as a serializable City object under the extra "city_name".
        OpenCityData.City city = (OpenCityData.City) shadow.getResultIntent().getSerializableExtra("city_name");
        assertEquals("杭州", city.name);

        // The selector and the splash were built separately, so the selector's result is delivered
        // to the splash by hand.
        shadowOf(splash).receiveResult(selectorIntent, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals("杭州", data().getCitySelected());
        // Only after the city is stored does the splash go on to send command 5051.
        idleUntil("start ad request", () -> mServer.lastRequest(5051) != null);
    }

    @Test
    public void letterIndexAndHotCityAndBackRefusedUntilChosen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCitySelectorActivity.class);
        intent.putExtra("must_selected", true);
        NewCitySelectorActivity selector = startSelector(ScreenRig.withSplashDone(intent));

        // With must_selected set, back only shows a toast and the selector stays open.
        selector.onBackPressed();
        assertFalse(selector.isFinishing());
        assertEquals("需要选择一个城市", ShadowToast.getTextOfLatestToast());

        // the letter index: touching "H" shows the first city under H (杭州, 4th in the list, after the header)
        View letters = selector.findViewById(R.id.right_letter);
        // 8.5/27 of the strip's height is the centre of the ninth of 27 equal bands, which the
        // test expects to map to "H".
        float y = letters.getHeight() * 8.5f / 27;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f, y, 0));
        assertEquals("H", ((TextView) selector.findViewById(R.id.tv_mid_letter)).getText().toString());
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, letters.getWidth() / 2f, y, 0));
        // Gives the list time to finish scrolling before its first visible item is read.
        ScreenRig.idleFor(200);
        ListView list = selector.findViewById(R.id.list);
        assertEquals("杭州", ((OpenCityData.City) list.getItemAtPosition(list.getFirstVisiblePosition())).name);

        ListView hot = selector.findViewById(R.id.hot_city_list);
        assertNotNull(hot);
        assertEquals(4, hot.getAdapter().getCount());
        // Row 1 of the four hot cities is 上海, which is returned the same way as a searched city.
        hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
        OpenCityData.City city = (OpenCityData.City) shadowOf(selector).getResultIntent().getSerializableExtra("city_name");
        assertEquals("上海", city.name);
        // The selector's list comes from command 3099, and that request carried a v field.
        assertTrue(mServer.lastRequest(3099).json().has("v"));
    }

    @Test
    public void tappingTheListHeaderOutsideItsButtonsChoosesNoCity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCitySelectorActivity.class);
        NewCitySelectorActivity selector = startSelector(ScreenRig.withSplashDone(intent));
        ListView list = selector.findViewById(R.id.list);
        // Position 0 is the header row, as the letter-index comment above notes. A click on it
        // leaves the selector open with no result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(selector.isFinishing());
    }
}
