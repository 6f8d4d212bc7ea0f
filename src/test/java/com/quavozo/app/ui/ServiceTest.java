/*
 * Robolectric tests that walk tenant and landlord service screens from the first tap to the
 * request sent. Each test primes mServer with canned answers keyed by command number and result
 * code. It starts a screen through ScreenRig, taps or types, and then checks the text on screen
 * and the JSON body the screen sent. Robolectric records started activities instead of creating
 * them, so tapOpens and startedForResult read the recorded intent from the shadow and start the
 * next screen by hand, and results go back through receiveResult. Asynchronous answers and delayed
 * clicks are awaited with idleUntil or idleFor before anything is asserted.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.BrokerEntry;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Area D, services for tenants and landlords: the services tabs, housing secretary, house model,
 * ads, the single services and the user's bought services; then the faults the forms catch.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Taken from ScreenRig.server() before each test. Answers are registered per command with
     * answer(command, code, body), and what screens sent is read back with lastRequest(command).
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        // Command 2013 gets an empty list with a zero push count, so any screen that asks for it
        // while starting gets a quiet reply.
        mServer.answer(2013, 0, entity("{\"pushCount\":\"0\",\"list\":[]}"));
        // The user is logged in before any screen starts, and request bodies are later expected to
        // carry this user's id, u42.
        ScreenRig.logIn(ScreenRig.USER_JSON);
        // One open city with id 2 is loaded and then selected by name; the search-page ad test
        // expects that id back as cityId and the name as cityName_s.
        ScreenRig.data().getOpenCityData().setOpenCities(new Gson().fromJson(
                "{\"openCity\":[{\"id\":\"2\",\"name\":\"上海\",\"py\":\"shanghai\",\"lev\":1}]}", OpenCityData.OpenCities.class));
        ScreenRig.data().setCitySelected("上海");
    }

    /** The shown view with this text, or null. */
    private static TextView shown(View root, String text) {
        // A hidden view ends the search of its whole subtree, so a visible child under a GONE or
        // INVISIBLE parent is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must be equal, not just contain the wanted text, and the tree is searched
        // depth-first, so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until a visible TextView with exactly this text is somewhere under the window's decor
     * view, then searches once more to return it, so the result can be tapped directly, as
     * tapOpens does.
     */
    private static TextView waitShown(final Activity activity, final String text) {
        idleUntil(text, () -> shown(activity.getWindow().getDecorView(), text) != null);
        return shown(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view and starts the screen it opened, as the caller built the intent. */
    private static <T extends Activity> T tapOpens(Activity from, View view, Class<T> type) {
        // Tapping only records the start; getNextStartedActivity pops that intent from the
        // shadow's queue, so each start can be read once.
        tap(view);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The checked type is started with exactly the recorded intent, so any extras the source
        // screen put in reach the new screen.
        return start(type, next);
    }

    /** A list row's tap: the list performs the click after the pressed-state time. */
    private static void tapRow(View row) {
        // ListView and GridView run the item click after a short pressed delay, and the 200 of
        // idle time lets that delayed click happen before the caller checks its effect.
        tap(row);
        ScreenRig.idleFor(200);
    }

    private static View firstRow(final ListView list) {
        // Waits until the adapter has laid out at least one row, then returns the top child, which
        // is position 0 while the list is not scrolled.
        idleUntil("rows", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * Sets the text directly without focus or key events, so text watchers fire but no keyboard
     * action does.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A generic success body, for commands where only the result flag matters.
     */
    private static final String OK = entity("{\"result\":true}");
    /**
     * Shared house body for list, detail and history answers. Tests add fields by replacing its
     * closing brace, which works because the string holds exactly one '}'.
     */
    private static final String HOUSE = "{\"houseId\":\"h7\",\"cityName\":\"上海\",\"villageName\":\"明月小区\",\"address\":\"3号楼\"}";

    @Test
    public void servicesTabsListServicesAndOpenThem() {
        // Per-service counts for the tenant's services tab; with signService 2 the tab is expected
        // to read 2套房源开通.
        mServer.answer(3058, 0, entity("{\"signService\":2,\"rentSecurityService\":1,\"followService\":0}"));
        TenantMainActivity tenant = start(TenantMainActivity.class);
        tap(tenant.findViewById(R.id.mainTabMyService));
        waitShown(tenant, "2套房源开通");
        assertEquals("u42", mServer.lastRequest(3058).json().get("userId").getAsString());
        // The answer is registered before the tap so that the sign history screen finds one record
        // with serviceNum 3 as soon as it starts.
        mServer.answer(3059, 0, entity("[{\"serviceNum\":\"3\",\"createTime\":\"2016-05-01 10:00:00\",\"houseInfo\":" + HOUSE + "}]"));
        ServiceForSignActivity sign = tapOpens(tenant, waitShown(tenant, "签约见证"), ServiceForSignActivity.class);
        waitShown(sign, "3");
        // Each history screen queries the same command 3059 and differs only in queryType: sign
        // sends 4, secretary 9 and the bonus history 5, as asserted in this test.
        assertEquals("4", mServer.lastRequest(3059).json().get("queryType").getAsString());

        // The landlord half answers 3058 again with landlord counts before its own screen asks for
        // them.
        mServer.answer(3058, 0, entity("{\"assistantService\":1,\"adsService\":1,\"publishHouseBonusService\":1}"));
        LandlordMainActivity landlord = start(LandlordMainActivity.class);
        tap(landlord.findViewById(R.id.mainTabMy));
        tap(landlord.findViewById(R.id.userPulishHouseView)); // 屋主服务
        // This screen is opened for a result, so its intent comes from the for-result queue via
        // startedForResult rather than from tapOpens.
        LandlordServiceActivity services = start(LandlordServiceActivity.class, startedForResult(landlord, LandlordServiceActivity.class));
        waitShown(services, "我开通的服务");
        mServer.answer(3059, 0, entity("[{\"agentName\":\"李秘书\",\"agentMobile\":\"13700000000\",\"createTime\":\"2016-05-02 10:00:00\",\"houseInfo\":" + HOUSE + "}]"));
        ServiceForSecretaryActivity secretary = tapOpens(services, waitShown(services, "房东小帮手"), ServiceForSecretaryActivity.class);
        waitShown(secretary, "李秘书");
        assertEquals("9", mServer.lastRequest(3059).json().get("queryType").getAsString());
        mServer.answer(3059, 0, entity("[{\"houseId\":\"h7\",\"datas\":{\"1\":[{\"index\":3,\"date\":\"2016-05-06\"}]},\"houseInfo\":" + HOUSE + "}]"));
        // The ads history gives index 3 for one date, which the ads screen is expected to show as
        // 第3位.
        waitShown(tapOpens(services, waitShown(services, "广告位"), ServiceForAdsActivity.class), "第3位");
        mServer.answer(3059, 0, entity("[{\"createDate\":\"2016-05-05\",\"houseInfo\":" + HOUSE + "}]"));
        ServiceForPublishrHouseBonusActivity bonus = tapOpens(services, waitShown(services, "发房成交奖"), ServiceForPublishrHouseBonusActivity.class);
        // Bonus rows have no unique text to wait on, so the test waits for the first row to exist
        // before it checks the queryType.
        firstRow(bonus.findViewById(R.id.list));
        assertEquals("5", mServer.lastRequest(3059).json().get("queryType").getAsString());
    }

    /**
     * One comment plus extInteger 5; the apply screen is expected to show the comment and put 5 in
     * niceNumBtn.
     */
    private static final String COMMENTS = "{\"list\":[{\"comment\":\"很省心\",\"mobile\":\"13811112222\",\"createTime\":\"2016-05-03\"}],\"extInteger\":5}";

    @Test
    public void housingSecretaryPicksAHouseOrdersAndListsSecretaryNews() {
        mServer.answer(3093, 0, entity(COMMENTS));
        // Landlord's house list for the picker, with a title added to HOUSE so the row can be
        // found by its text.
        mServer.answer(3020, 0, entity("{\"list\":[" + HOUSE.replace("}", ",\"title\":\"明月小区两居\"}") + "]}"));
        mServer.answer(3069, 0, entity("{\"orderNo\":\"S1\"}"));
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        HousingSecretaryActivity apply = tapOpens(open, open.findViewById(R.id.addServiceSecretary), HousingSecretaryActivity.class);
        waitShown(apply, "很省心");
        assertEquals("7", mServer.lastRequest(3093).json().get("sourceType").getAsString());
        assertEquals("5", ((TextView) apply.findViewById(R.id.niceNumBtn)).getText().toString());
        tap(apply.findViewById(R.id.submit));
        // Submit on the apply screen opens the house picker for a result, and the picker is
        // started from that recorded intent.
        HousingSecretarySelectActivity select = start(HousingSecretarySelectActivity.class, startedForResult(apply, HousingSecretarySelectActivity.class));
        tapRow(waitShown(select, "明月小区两居"));
        tap(select.findViewById(R.id.submit));
        // Waiting for the picker to finish ensures 3069 has gone out before its body is read.
        idleUntil("ordered", select::isFinishing);
        JsonObject sent = mServer.lastRequest(3069).json();
        assertEquals("h7", sent.get("houseId").getAsString());
        assertEquals("上海", sent.get("cityName").getAsString());
        // The success screen is opened with a plain start, not for a result, and is expected to
        // show the picked house's title.
        HousingSecretarySuccessActivity success = start(HousingSecretarySuccessActivity.class, shadowOf(select).getNextStartedActivity());
        assertEquals("明月小区两居", ((TextView) success.findViewById(R.id.houseTitle)).getText().toString());

        // createTime is a millisecond timestamp string; only the description text is checked on
        // screen.
        mServer.answer(1520, 0, entity("{\"list\":[{\"serviceDesc\":\"已为您约看三位租客\",\"createTime\":\"1462240000000\"}]}"));
        LittleSecretaryActivity little = start(LittleSecretaryActivity.class);
        // The second radio switches the news list, and the request it causes is expected to carry
        // userType 3.
        tap(little.findViewById(R.id.two_radio));
        waitShown(little, "已为您约看三位租客");
        assertEquals("3", mServer.lastRequest(1520).json().get("userType").getAsString());
    }

    @Test
    public void exclusiveServiceOrdersWithTheLandlordTyped() {
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        ServiceExclusiveActivity exclusive = tapOpens(open, open.findViewById(R.id.addServiceExclusive), ServiceExclusiveActivity.class);
        // The order is answered after the screen is up but before submit, because nothing is sent
        // until the tap.
        mServer.answer(3070, 0, entity("{\"orderNo\":\"E1\"}"));
        type(exclusive, R.id.landlordName, "张三");
        type(exclusive, R.id.landlordMobile, "13900001111");
        tap(exclusive.findViewById(R.id.submit));
        // The form finishes only after a successful order, and then only the class of the next
        // screen is checked.
        idleUntil("ordered", exclusive::isFinishing);
        JsonObject sent = mServer.lastRequest(3070).json();
        assertEquals("张三", sent.get("realName").getAsString());
        assertEquals("13900001111", sent.get("mobile").getAsString());
        assertEquals(ServiceExclusiveSuccessActivity.class.getName(), shadowOf(exclusive).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the calendar cell of the day (days ahead of today) on the screen's Caldroid grid. */
    private static void tapDay(Activity activity, int daysAhead) {
        // Calendar.add rolls over month and year ends, so two days ahead of a month's last day
        // lands in the next month, whose cells the shown grid may also hold.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Midnight of the target day, with Calendar's 0-based month turned into date4j's 1-based
        // one so it equals the adapter's DateTime items.
        DateTime wanted = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        GridView grid = grid(activity.findViewById(R.id.calendar));
        // Child i is compared with adapter item i, so the grid must show its items from position
        // 0; only cells already laid out are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (wanted.equals(grid.getAdapter().getItem(i))) {
                tapRow(grid.getChildAt(i));
                return;
            }
        }
        // The message lists the child count, adapter count, first item and grid height, which
        // shows on failure whether the month was laid out at all.
        throw new AssertionError("no cell for " + wanted + " in " + grid.getChildCount() + " " + grid.getAdapter().getCount() + " " + grid.getAdapter().getItem(0) + " h" + grid.getHeight());
    }

    /** The month grid on screen (the calendar's pager also holds the months either side). */
    private static GridView grid(View view) {
        // A GridView counts only if it is shown and its left edge lies inside the root's width.
        // The pager's neighbouring months sit to the left or right, so their x is negative or at
        // least the width.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view instanceof GridView && view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void houseModelIsChosenForAHouseOnDays() {
        mServer.answer(3050, 0, entity("[{\"modelId\":\"m1\",\"modelName\":\"小美\",\"pictureUrl\":\"\"}]"));
        // The model detail's height and bwh build the line awaited on the info screen, and its
        // single picture id p9 must come back as imgId in the order.
        mServer.answer(3051, 0, entity("{\"modelId\":\"m1\",\"modelName\":\"小美\",\"modelHeight\":\"170\",\"bwh\":\"86-60-88\","
                + "\"pictureList\":[{\"id\":\"p9\",\"url\":\"\"}]}"));
        mServer.answer(3020, 0, entity("{\"list\":[" + HOUSE.replace("}", ",\"title\":\"明月小区两居\"}") + "]}"));
        // No model dates are taken, so the future day tapped later can be chosen.
        mServer.answer(3060, 0, entity("{\"modelDates\":[]}"));
        mServer.answer(3053, 0, entity("{\"result\":true}"));
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        HouseModelListActivity list = tapOpens(open, open.findViewById(R.id.addServiceHouseModel), HouseModelListActivity.class);
        final GridView models = list.findViewById(R.id.gridView);
        // One grid cell means the model list answer has been bound to the adapter.
        idleUntil("models", () -> models.getChildCount() == 1);
        // The help bar is checked to open the introduction screen, then the test goes on from the
        // list with a tap on the model's image.
        tapOpens(list, list.findViewById(R.id.supportBarInfo), HouseModelIntroductionActivity.class);
        HouseModelInfoActivity info = tapOpens(list, models.getChildAt(0).findViewById(R.id.image), HouseModelInfoActivity.class);
        waitShown(info, "身高：170　　　三围：86-60-88");
        assertEquals("m1", mServer.lastRequest(3051).json().get("modelId").getAsString());
        tap(info.findViewById(R.id.okBtn));
        // okBtn on the info screen opens the house chooser for a result, and the chooser's heading
        // already names the chosen model.
        HouseModelServiceActivity houses = start(HouseModelServiceActivity.class, startedForResult(info, HouseModelServiceActivity.class));
        assertEquals("您已选择了小美，为您的房子代言", ((TextView) houses.findViewById(R.id.houseModelText)).getText().toString());
        View row = firstRow(houses.findViewById(R.id.listView));
        // The row's title is kept so that the same house can be found on the success screen at the
        // end.
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        tapRow(row);
        tap(houses.findViewById(R.id.submit));
        CaldroidSampleActivity days = start(CaldroidSampleActivity.class, startedForResult(houses, CaldroidSampleActivity.class));
        // The days screen must have sent its taken-days request, and the extra 300 of idle time
        // lets the calendar settle before tapDay looks for cells.
        idleUntil("taken days", () -> mServer.lastRequest(3060) != null);
        ScreenRig.idleFor(300);
        // Two days ahead keeps the pick in the future; one tapped day makes the counter read
        // 已选择1天.
        tapDay(days, 2);
        waitShown(days, "已选择1天");
        tap(days.findViewById(R.id.okBtn));
        idleUntil("ordered", () -> mServer.lastRequest(3053) != null);
        // The order carries ids gathered across three screens: the house from the chooser row, the
        // model from the list and the picture from the model detail, plus one date for the one
        // tapped day.
        JsonObject sent = mServer.lastRequest(3053).json();
        assertEquals("h7", sent.get("houseId").getAsString());
        assertEquals("m1", sent.get("modelId").getAsString());
        assertEquals("p9", sent.get("imgId").getAsString());
        assertEquals(1, sent.get("applyDates").getAsJsonArray().size());
        // The success screen is opened for a result from the days screen and must name both the
        // model and the house title saved earlier.
        HouseModelSuccessfulActivity success = start(HouseModelSuccessfulActivity.class, startedForResult(days, HouseModelSuccessfulActivity.class));
        waitShown(success, "小美");
        waitShown(success, title);
    }

    @Test
    public void houseModelSuccessKeepsTheModelWhenTheScreenTurns() {
        // The success screen reads the model from the intent through the temp memory store. The
        // model name must be shown both before and after recreate runs the destroy and create
        // cycle.
        Intent intent = new Intent();
        // as CaldroidSampleActivity builds it
        ScreenRig.data().getTmpMemoryData().putIntentObject(intent, "extra_house_model_info",
                new Gson().fromJson("{\"modelName\":\"小美\",\"applyDate\":[\"2016-05-06\"]}", HouseModel.class));
        ActivityController<HouseModelSuccessfulActivity> success = Robolectric.buildActivity(HouseModelSuccessfulActivity.class,
                ScreenRig.withSplashDone(intent)).setup();
        waitShown(success.get(), "小美");
        success.recreate();
        waitShown(success.get(), "小美");
    }

    @Test
    public void houseModelDaysSentAgainAfterAFailureAreOnlyTheOnesStillChosen() {
        // The extras give the house, picture and model ids that the days screen later sends with
        // its order.
        Intent intent = new Intent().putExtra("house_id", "h7").putExtra("extra_house_model_info_id", "p9").putExtra("house_model_id", "m1");
        // as HouseModelServiceActivity builds it
        ScreenRig.data().getTmpMemoryData().putIntentObject(intent, "extra_house_model_info", new Gson().fromJson("{\"modelId\":\"m1\",\"modelName\":\"小美\"}", HouseModel.class));
        mServer.answer(3060, 0, entity("{\"modelDates\":[]}"));
        // The order answers code -1 with an empty body, so the first submit fails and shows 申请失败！.
        mServer.answer(3053, -1, "");
        CaldroidSampleActivity days = start(CaldroidSampleActivity.class, intent);
        idleUntil("taken days", () -> mServer.lastRequest(3060) != null);
        ScreenRig.idleFor(300);
        // Two days are picked and sent, then after the failure the third-day cell is tapped again
        // to unselect it; the retry must send only the one day still chosen.
        tapDay(days, 2);
        tapDay(days, 3);
        waitShown(days, "已选择2天");
        tap(days.findViewById(R.id.okBtn));
        waitToast("申请失败！");
        tapDay(days, 3);
        waitShown(days, "已选择1天");
        mServer.answer(3053, 0, entity("{\"result\":true}"));
        tap(days.findViewById(R.id.okBtn));
        // Counts every 3053 request the server has seen, so the wait ends only when the second
        // attempt has gone out.
        idleUntil("ordered again", () -> mServer.getRequests().stream().filter(r -> r.command == 3053).count() == 2);
        assertEquals(1, mServer.lastRequest(3053).json().get("applyDates").getAsJsonArray().size());
    }

    @Test
    public void aSuperVipWhoseFreeAdDaysFailToLoadStillGetsThePositions() {
        // vipType 3 is appended to the default user JSON the same way HOUSE gets extra fields.
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"vipType\":\"3\"}"));
        mServer.answer(3020, 0, entity("{\"list\":[" + HOUSE + "]}"));
        mServer.answer(3018, 0, entity(HOUSE));
        // The free-days query fails with -1; the panel must still show the daily price and hide
        // its loading cover.
        mServer.answer(3072, -1, "");
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        AdRecommendServiceActivity houses = tapOpens(open, open.findViewById(R.id.addServiceAd), AdRecommendServiceActivity.class);
        tapRow(firstRow(houses.findViewById(R.id.listView)));
        tap(houses.findViewById(R.id.submit));
        AdPositionPannelActivity panel = start(AdPositionPannelActivity.class, startedForResult(houses, AdPositionPannelActivity.class));
        idleUntil("free days asked", () -> mServer.lastRequest(3072) != null);
        waitShown(panel, "10元/天");
        assertEquals(View.GONE, panel.findViewById(R.id.loadingCovering).getVisibility());
    }

    @Test
    public void adsArePlacedOnListDaysAndOrderedButUnpaidStaysOpen() {
        mServer.answer(3020, 0, entity("{\"list\":[" + HOUSE + "]}"));
        mServer.answer(3018, 0, entity(HOUSE));
        // The position's taken-days query returns an empty array, so any future day can be chosen.
        mServer.answer(3044, 0, entity("[]"));
        mServer.answer(3043, 0, entity("{\"orderNo\":\"AD1\"}"));
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        AdRecommendServiceActivity houses = tapOpens(open, open.findViewById(R.id.addServiceAd), AdRecommendServiceActivity.class);
        tapRow(firstRow(houses.findViewById(R.id.listView)));
        tap(houses.findViewById(R.id.submit));
        AdPositionPannelActivity panel = start(AdPositionPannelActivity.class, startedForResult(houses, AdPositionPannelActivity.class));
        waitShown(panel, "10元/天"); // the house detail answered: the positions take taps
        ScreenRig.idleFor(300);
        tap(panel.findViewById(R.id.selectAdList));
        Intent listIntent = startedForResult(panel, AdSelectListActivity.class);
        AdSelectListActivity list = start(AdSelectListActivity.class, listIntent);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)); // the wheel offers 第3位
        // The calendar appears once the position is chosen and 3044 is answered, and that request
        // carries the chosen index 3.
        idleUntil("taken days", () -> grid(list.findViewById(R.id.calendar)) != null);
        assertEquals("3", mServer.lastRequest(3044).json().get("index").getAsString());
        ScreenRig.idleFor(300);
        // Two days fall short of the three-day minimum, so submit shows the toast and keeps the
        // list open; the toast is read at once because the check runs during the tap.
        tapDay(list, 1);
        tapDay(list, 2);
        tap(list.findViewById(R.id.submit));
        assertEquals("广告投放至少申请3天", ShadowToast.getTextOfLatestToast());
        tapDay(list, 3);
        // Three days at 10元/天 give the 30元 shown here, which is also the price passed to payment.
        waitShown(list, "30元");
        tap(list.findViewById(R.id.submit));
        assertTrue(list.isFinishing());
        // The list screen's RESULT_OK is handed to the panel by hand through its shadow, which is
        // what switches the position's label to the chosen state.
        shadowOf(panel).receiveResult(listIntent, Activity.RESULT_OK, null);
        waitShown(panel, "已选择投放，点击重选");
        tap(panel.findViewById(R.id.okBtn));
        idleUntil("order", () -> mServer.lastRequest(3043) != null);
        JsonObject sent = mServer.lastRequest(3043).json();
        assertEquals("h7", sent.get("houseId").getAsString());
        // adDetails holds one entry per chosen position, and this single entry carries the three
        // tapped dates.
        assertEquals(3, sent.get("adDetails").getAsJsonArray().get(0).getAsJsonObject().get("applyDates").getAsJsonArray().size());
        Intent pay = startedForResult(panel, PaymentActivity.class);
        assertEquals("AD1", pay.getStringExtra("extra_orderNo"));
        assertEquals(30, pay.getIntExtra("extra_payment_price_num", 0));
        // the payment stand-ins answer unpaid: the order stays open to pay again
        shadowOf(panel).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertFalse(panel.isFinishing());
        assertTrue(panel.findViewById(R.id.okBtn).isEnabled());
    }

    @Test
    public void adsOnTheSearchPageTakeASubwayLineAndDays() {
        mServer.answer(3020, 0, entity("{\"list\":[" + HOUSE + "]}"));
        mServer.answer(3018, 0, entity(HOUSE));
        // The district and subway-line lists feed the position dialog's wheels; line id 11 must
        // come back as subwayId.
        mServer.answer(2008, 0, entity("{\"list\":[{\"id\":\"d1\",\"name\":\"浦东\"}]}"));
        mServer.answer(2009, 0, entity("{\"list\":[{\"id\":11,\"name\":\"11号线\"}]}"));
        mServer.answer(3044, 0, entity("[]"));
        LandlordUserOpenServiceActivity open = start(LandlordUserOpenServiceActivity.class);
        AdRecommendServiceActivity houses = tapOpens(open, open.findViewById(R.id.addServiceAd), AdRecommendServiceActivity.class);
        tapRow(firstRow(houses.findViewById(R.id.listView)));
        tap(houses.findViewById(R.id.submit));
        AdPositionPannelActivity panel = start(AdPositionPannelActivity.class, startedForResult(houses, AdPositionPannelActivity.class));
        waitShown(panel, "10元/天"); // the house detail answered: the positions take taps
        ScreenRig.idleFor(300);
        tap(panel.findViewById(R.id.selectAdSearch));
        Intent searchIntent = startedForResult(panel, AdSelectSearchActivity.class);
        AdSelectSearchActivity search = start(AdSelectSearchActivity.class, searchIntent);
        // The dialog is ready once its first wheel exists, and the district request that fills it
        // carries the city selected in setUp.
        idleUntil("position dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1) != null);
        assertEquals("上海", mServer.lastRequest(2008).json().get("cityName_s").getAsString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)); // the wheels offer 按地铁, 11号线
        idleUntil("taken days", () -> grid(search.findViewById(R.id.calendar)) != null);
        JsonObject sent = mServer.lastRequest(3044).json();
        assertEquals("11", sent.get("subwayId").getAsString());
        // The days query is expected to carry position 2 and the city id 2 loaded in setUp.
        assertEquals("2", sent.get("position").getAsString());
        assertEquals("2", sent.get("cityId").getAsString());
        ScreenRig.idleFor(300);
        // Three days on the search page total 60元, so its daily price is 60 / 3 = 20, twice the
        // list position's 10.
        tapDay(search, 1);
        tapDay(search, 2);
        tapDay(search, 3);
        waitShown(search, "已选择3天");
        waitShown(search, "60元");
        tap(search.findViewById(R.id.submit));
        assertTrue(search.isFinishing());
        shadowOf(panel).receiveResult(searchIntent, Activity.RESULT_OK, null);
        // With this one placement chosen, the panel's total matches the search page's 60元.
        waitShown(panel, "共计60元");
    }

    private void waitToast(String text) {
        // ShadowToast keeps every toast shown so far, so an earlier toast with the same text also
        // ends this wait.
        idleUntil(text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void singleServicesAreAppliedForFromTheirScreens() {
        // accompany viewing, the tenant services row 带看服务
        mServer.answer(3059, 0, entity("{\"price\":\"30\",\"hasCount\":\"2\",\"refundState\":\"0\",\"list\":[]}"));
        mServer.answer(3056, 0, OK);
        ServiceForAccompanyActivity accompany = start(ServiceForAccompanyActivity.class);
        idleUntil("count", () -> "2".equals(((TextView) accompany.findViewById(R.id.lookHouse)).getText().toString()));
        tap(accompany.findViewById(R.id.look_service));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitToast("您的带看服务申请已成功提交");
        // entrust, the landlord services row 独家委托: cancel it
        mServer.answer(3059, 0, entity("[{\"houseId\":\"h7\",\"state\":\"1\",\"houseInfo\":" + HOUSE + "}]"));
        mServer.answer(3073, 0, OK);
        ServiceForEntrustActivity entrust = start(ServiceForEntrustActivity.class);
        tap(firstRow(entrust.findViewById(R.id.list)).findViewById(R.id.btnLeftText));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        waitToast("已成功取消独家委托");
        assertEquals("h7", mServer.lastRequest(3073).json().get("houseId").getAsString());
        // rent bank: the tenant's name and phone to withdraw the income
        mServer.answer(3059, 0, entity("[{\"income\":\"1200\",\"incomeSate\":\"0\",\"picContractUrl\":\"c.jpg\","
                + "\"picHousePropertyUrl\":\"p.jpg\",\"houseInfo\":" + HOUSE + "}]"));
        mServer.answer(3071, 0, OK);
        ServiceForRentBankActivity bank = start(ServiceForRentBankActivity.class);
        View row = firstRow(bank.findViewById(R.id.list));
        // The first tap on btnLeft opens the row's withdraw fields and the second sends them;
        // after success the row is expected to read 待审核.
        tap(row.findViewById(R.id.btnLeft));
        ((EditText) row.findViewById(R.id.tenantName)).setText("赵租客");
        ((EditText) row.findViewById(R.id.tenantPhone)).setText("13600000000");
        tap(row.findViewById(R.id.btnLeft));
        waitShown(bank, "待审核");
        JsonObject sent = mServer.lastRequest(3071).json();
        assertEquals("h7", sent.get("houseId").getAsString());
        assertEquals("赵租客", sent.get("name").getAsString());
        // signing, from the booked viewing's 租签易 (HouseSubscribeSuccessActivity)
        mServer.answer(3088, 0, OK);
        mServer.answer(3055, 0, entity("{\"orderNo\":\"SG1\"}"));
        SigningServiceAloneActivity sign = start(SigningServiceAloneActivity.class,
                new Intent().putExtra("extra_buy_service_demand_id", "d1").putExtra("house_id", "h7"));
        // With 3088 answered OK the screen is expected to show the free sign-witness line before
        // the order is placed.
        waitShown(sign, "您已获赠免费签约见证机会");
        tap(sign.findViewById(R.id.okBtn));
        idleUntil("order", () -> mServer.lastRequest(3055) != null);
        assertEquals("d1", mServer.lastRequest(3055).json().get("demandId").getAsString());
        // The sign order opens payment for a result, carrying the order number from the 3055
        // answer.
        Intent pay = startedForResult(sign, PaymentActivity.class);
        assertEquals("SG1", pay.getStringExtra("extra_orderNo"));
        shadowOf(sign).receiveResult(pay, Activity.RESULT_OK, null); // paid, as the test's own answer
        // After a paid result the screen moves on to the sign history.
        assertEquals(ServiceForSignActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rentBankRowOfAHouseWithoutPhotosShowsNone() {
        // An 8×8 PNG is served over HTTP under the server's base address, so both photo views of
        // the first house load a real bitmap.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.answerHttp("/img/contract.png", 200, "image/png", png.toByteArray());
        String url = mServer.getHttpBase() + "img/contract.png";
        // Two rows: the first has both photo URLs, and the second has none and a different village
        // name so the two can be told apart.
        mServer.answer(3059, 0, entity("[{\"income\":\"1200\",\"incomeSate\":\"0\",\"picContractUrl\":\"" + url + "\","
                + "\"picHousePropertyUrl\":\"" + url + "\",\"houseInfo\":" + HOUSE + "},"
                + "{\"income\":\"800\",\"incomeSate\":\"0\",\"houseInfo\":" + HOUSE.replace("明月", "清风") + "}]"));
        ServiceForRentBankActivity bank = start(ServiceForRentBankActivity.class);
        ListView list = bank.findViewById(R.id.list);
        tap(firstRow(list).findViewById(R.id.btnLeft));
        // Opening the first row loads its two photos, and the wait ends only when both ImageViews
        // hold drawables.
        idleUntil("photos", () -> ((ImageView) firstRow(list).findViewById(R.id.uploadContract)).getDrawable() != null
                && ((ImageView) firstRow(list).findViewById(R.id.uploadHouseProperty)).getDrawable() != null);
        // the landlord picks the second house, which has no photos yet: its row takes the first one's view
        ((Spinner) bank.findViewById(R.id.listSpinner)).setSelection(2);
        // The wait ends when the list holds one row titled with the second village. The assertions
        // then check that the old drawables were cleared and not carried over.
        idleUntil("second house", () -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().contains("清风"));
        tap(firstRow(list).findViewById(R.id.btnLeft));
        assertNull(((ImageView) firstRow(list).findViewById(R.id.uploadContract)).getDrawable());
        assertNull(((ImageView) firstRow(list).findViewById(R.id.uploadHouseProperty)).getDrawable());
    }

    /** The full-screen sample picture over the screen shows the served (red) image. */
    private static boolean sampleShown(SecurityAloneActivity activity) {
        // Matches any fragment whose root view is an ImageView holding a bitmap with a red
        // top-left pixel. Red is painted into the served PNG, so a placeholder or an empty
        // drawable never matches.
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f != null && f.getView() instanceof ImageView
                && ((ImageView) f.getView()).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) f.getView()).getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    /** The screen of that type the activity opened for a result (Robolectric keeps one list for the app). */
    private static Intent startedForResult(Activity activity, Class<?> type) {
        // Intents at the head of the queue for other types are popped one per pass until the
        // wanted type is at the head, so any skipped intent is lost to later calls.
        idleUntil(type.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next != null && !type.getName().equals(next.intent.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return next != null && type.getName().equals(next.intent.getComponent().getClassName());
        });
        // The matching intent is popped only after the wait succeeds, leaving any later ones
        // queued.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void brokerServiceRecordsAreListed() {
        // One service record; the records screen is expected to show its content and its date
        // after the 服务记录 label.
        mServer.answer(6007, 0, entity("{\"sum\":\"1\",\"list\":[{\"serviceTime\":\"2016-05-04\",\"serviceContent\":\"陪同看房两套\"}]}"));
        AboutRentBankActivity host = start(AboutRentBankActivity.class);
        BrokerEntry broker = new Gson().fromJson("{\"serviceId\":\"sv1\",\"userName\":\"钱经纪\",\"sex\":\"1\",\"price\":\"50\"}", BrokerEntry.class);
        // open builds the intent from the broker and starts it from host, and the recorded intent
        // is then given to buildActivity.
        ServiceDataListActivity.open(host, broker); // as UserBrokerRentActivity.serviceDataOpen does
        // A controller is built instead of using start so that the same screen can be recreated
        // below.
        ActivityController<ServiceDataListActivity> records = Robolectric.buildActivity(ServiceDataListActivity.class,
                ScreenRig.withSplashDone(shadowOf(host).getNextStartedActivity())).setup();
        waitShown(records.get(), "陪同看房两套");
        waitShown(records.get(), "服务记录：2016-05-04");
        assertEquals("sv1", mServer.lastRequest(6007).json().get("serviceId").getAsString());
        // the broker and his records stay when the screen turns
        records.recreate();
        // The fee line comes from the broker passed in, so seeing 服务费：50元 after recreate shows
        // that the broker was kept.
        waitShown(records.get(), "服务费：50元");
        waitShown(records.get(), "陪同看房两套");
    }

    @Test
    public void formsRefuseWhatTheyCheckAndShowServerErrors() {
        // exclusive: landlord's name and phone, the rules agreed; a refused order stays on the form
        mServer.answer(3070, -1, "");
        ServiceExclusiveActivity exclusive = start(ServiceExclusiveActivity.class);
        // An empty name is refused with the name-and-phone toast before any request.
        type(exclusive, R.id.landlordName, "");
        tap(exclusive.findViewById(R.id.submit));
        assertEquals("请填写房东姓名和房东电话", ShadowToast.getTextOfLatestToast());
        type(exclusive, R.id.landlordName, "张三");
        // Tapping the box clears it, so submit stops at the rules toast, and the null lastRequest
        // shows that neither blocked submit reached the server.
        tap(exclusive.findViewById(R.id.checkBox));
        tap(exclusive.findViewById(R.id.submit));
        assertEquals("请先阅读并同意，星舍独家委托申请规则", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(3070));
        tap(exclusive.findViewById(R.id.checkBox));
        tap(exclusive.findViewById(R.id.submit));
        // With both checks passed, the refused order shows 操作失败！ and the form stays open.
        waitToast("操作失败！");
        assertFalse(exclusive.isFinishing());
        // renting alone (from the booked viewing's 房源交易保障): the date first; if open, its details
        Intent booked = new Intent().putExtra("extra_buy_service_demand_id", "d1").putExtra("extra_buy_service_house_id", "h7");
        mServer.answer(3089, 0, OK);
        // With 3089 answered OK the screen stays on the form, so submit without a chosen end date
        // is refused with a toast.
        RentalAloneActivity rental = start(RentalAloneActivity.class, booked);
        idleUntil("open check", () -> mServer.lastRequest(3089) != null);
        tap(rental.findViewById(R.id.btn_submit));
        assertEquals("未选择租房到期时间", ShadowToast.getTextOfLatestToast());
        // Code -3039 makes the same check report the service as already open; the screen then
        // shows the opened line, and submit goes to the rental history.
        mServer.answer(3089, -3039, "");
        RentalAloneActivity open = start(RentalAloneActivity.class, booked);
        waitShown(open, "您已开通租房保服务");
        tap(open.findViewById(R.id.btn_submit));
        assertEquals(ServiceForRentalActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        // security deposit: the end date first; the agreement page comes from this machine (Host)
        SecurityAloneActivity security = start(SecurityAloneActivity.class, booked);
        // The same booked intent is used; submit without an end date is refused before any
        // request.
        tap(security.findViewById(R.id.sumbit));
        assertEquals("未选择租房到期时间", ShadowToast.getTextOfLatestToast());
        SecurityAgreementActivity agreement = tapOpens(security, security.findViewById(R.id.agreement), SecurityAgreementActivity.class);
        // The agreement URL is Host.getPHPAddress() plus a fixed page path, so it follows whatever
        // address Host gives.
        assertEquals(Host.getPHPAddress() + "mhtml/zf.html", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(agreement.findViewById(R.id.submit));
        assertTrue(agreement.isFinishing());
        // the sample bill shown full-screen stays shown when the screen turns
        Bitmap sample = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The red fill is what sampleShown looks for, which tells the served picture apart from
        // anything else in the fragment.
        sample.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sample.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.answerHttp("/doc/交割单扫描版.jpg", 200, "image/png", png.toByteArray());
        // The screen is built through a controller so it can be recreated; the full-screen picture
        // lives in a fragment that must come back, with the image, after recreate.
        ActivityController<SecurityAloneActivity> turned = Robolectric.buildActivity(SecurityAloneActivity.class, ScreenRig.withSplashDone(booked)).setup();
        tap(turned.get().findViewById(R.id.showBill));
        idleUntil("sample bill", () -> sampleShown(turned.get()));
        turned.recreate();
        idleUntil("sample bill again", () -> sampleShown(turned.get()));
        // accompany viewing with none left
        mServer.answer(3059, 0, entity("{\"price\":\"30\",\"hasCount\":\"1\",\"refundState\":\"0\",\"list\":[]}"));
        // -3025 makes the apply request fail with the no-viewings-left toast, even though hasCount
        // 1 was shown.
        mServer.answer(3056, -3025, "");
        ServiceForAccompanyActivity accompany = start(ServiceForAccompanyActivity.class);
        tap(accompany.findViewById(R.id.look_service));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitToast("您没有带看次数");
    }
}
