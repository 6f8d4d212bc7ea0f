/*
 * Drives the one-yuan draw, one-yuan rent and equity screens under Robolectric against a
 * ServerStandIn that answers numbered commands with canned JSON, and checks both what the screens
 * show and the requests they send. setUp logs in and selects an open city before every test, so
 * orders and list queries carry that user and that city. Small helpers tap only visible views,
 * read and type text, fill the buy dialog and wait with idleUntil, since answers arrive
 * asynchronously. Moving between screens means reading the next started intent and launching that
 * class with it, so each test walks the path a user would take.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import support.vx.app.SupportActivity;

/**
 * Area I: one-yuan draws (job 1), one-yuan rent (2), equity (3) and the user's own one-yuan
 * records (4), each from the screen the program opens for it; then refused orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OneYuanTest {

    /**
     * A draw period with 120 of 500 shares sold, so screens built from it show 500 - 120 = 380
     * remaining; period 12 is what later requests must echo.
     */
    private static final String PERIOD = "{\"periodId\":12,\"sailNum\":120,\"totalNum\":500}";
    /**
     * One buy record, enough for the join-record list under the draw to have a row.
     */
    private static final String RECORDS = "{\"list\":[{\"buyName\":\"小李\",\"buyTime\":1500000000000,\"num\":2,\"mobile\":\"13912345678\"}]}";
    /**
     * One rent house in period 21 with 37 of 100 shares sold; the list row derives 100 - 37 = 63
     * remaining from it.
     */
    private static final String RENT = "{\"sum\":\"1\",\"list\":[{\"periodId\":\"21\",\"houseId\":301,\"title\":\"阳光小屋\","
            + "\"totalNum\":100,\"sailNum\":37}]}";
    /**
     * Held so each test can register answers and read back the requests the screens sent.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        // the login answer as the server gives it, and the city the splash chose
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"stockNum\":0}"));
        MainData data = ScreenRig.data();
        // A single open city whose id 110100 is what the rent list request later sends as cityId.
        data.getOpenCityData().setOpenCities(new Gson().fromJson(
                "{\"openCity\":[{\"id\":\"110100\",\"name\":\"北京\",\"lev\":1}]}", OpenCityData.OpenCities.class));
        data.setCitySelected("北京");
    }

    /** A finger's tap, on a view the user can see. */
    private static void tap(View view) {
        // Failing here, rather than tapping anyway, keeps a test from passing through a view the
        // user could not reach.
        assertTrue("not shown: " + view, view.isShown());
        ScreenRig.tap(view);
    }

    private static String text(View root, int id) {
        // The id must name a TextView or a subclass such as EditText, or the cast throws and ends
        // the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Waits until the screen shows the text (answers arrive in any order). */
    private static void shows(String expected, Activity a, int id) {
        View v = a.findViewById(id);
        // Both conditions are rechecked on every idle step until they hold together, so text set
        // before the view becomes visible still counts once it appears.
        idleUntil(expected, () -> v.isShown() && expected.equals(text(a, id)));
    }

    private static Dialog dialog() {
        // Read afresh on each call, so once a screen opens a second dialog every helper works on
        // that newer one.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The buy dialog: the count, the protocol agreed, OK. */
    private static void buy(String count) {
        // Count first, then the agreement box, then OK; tests that check a refusal do only part of
        // these steps by hand.
        type(dialog().getWindow().getDecorView(), R.id.selected_count_et, count);
        ((CheckBox) dialog().findViewById(R.id.checkBox)).setChecked(true);
        tap(dialog().findViewById(R.id.btnOk));
    }

    /** The i-th row of a list (after its header rows) once the list has laid it out. */
    private static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        // The child index is the header count plus i minus the first visible position; with one
        // header, i = 1 and nothing scrolled, child 2 is wanted, so the wait lasts until the list
        // holds three children.
        idleUntil("row " + i, () -> list.getChildCount() > list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is started with the very intent the previous screen built, keeping its
        // extras.
        return start(type, intent);
    }

    /** The request the app sent for the command, once it has been answered. */
    private JsonObject sent(int command) {
        // Waits only for the request to be recorded; the 200 ms idle after it lets the app handle
        // the reply before the test reads or taps further.
        idleUntil("request " + command, () -> mServer.lastRequest(command) != null);
        ScreenRig.idleFor(200);
        return mServer.lastRequest(command).json();
    }

    @Test
    public void drawJoinOrdersSharesAndUnpaidReachesNoSuccess() {
        // Only the period, records and order commands are answered; period 12 and the 500 - 120
        // shares drive the checks that follow.
        mServer.answer(4030, 0, entity(PERIOD));
        mServer.answer(4031, 0, entity(RECORDS));
        mServer.answer(4020, 0, entity("{\"orderNo\":\"NO4020\"}"));
        OneYuanHomeActivity home = start(OneYuanHomeActivity.class);
        // The records request reuses the period id that came back in the period answer.
        assertEquals(12, sent(4031).get("periodId").getAsInt());
        shows("380", home, R.id.surplus_count);

        tap(home.findViewById(R.id.join_at_once));
        // Typing 3 without checking the box shows a total of 3 yuan, one per share, and OK is then
        // refused with the agreement toast.
        type(dialog().getWindow().getDecorView(), R.id.selected_count_et, "3");
        assertEquals("应付金额：3 元", text(dialog().getWindow().getDecorView(), R.id.total_pay));
        tap(dialog().findViewById(R.id.btnOk));
        assertEquals("请先阅读并同意活动协议", ShadowToast.getTextOfLatestToast());
        // buy repeats the count and checks the box this time, so the order goes out.
        buy("3");
        JsonObject order = sent(4020);
        assertEquals("u42", order.get("userId").getAsString());
        assertEquals("3", order.get("buyNum").getAsString());
        assertEquals("12", order.get("periodId").getAsString());
        // peek leaves the intent in place so the next line can take it and check it is the payment
        // screen carrying the order number from the 4020 answer.
        idleUntil("payment", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("NO4020", pay.getStringExtra("extra_orderNo"));
        // the payment stand-ins answer unpaid: the payment screen comes back cancelled
        shadowOf(home).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // receiveResult hands a cancelled result back to the home screen as if the payment screen
        // had returned; nothing further may be started after it.
        assertNull(shadowOf(home).getNextStartedActivity());

        mServer.reset();
        tap(home.findViewById(R.id.moreView));
        next(home, OneYuanJoinListActivity.class);
        assertEquals(12, sent(4031).get("periodId").getAsInt());
    }

    @Test
    public void recentDrawShowsWinnerNumbersRulesAndTheSun() {
        // The recent-draw list holds one period 11 won by user u7; the detail, winner-number and
        // join answers repeat those values so each request can be tied to them.
        mServer.answer(4036, 0, entity("{\"sum\":\"1\",\"list\":[{\"periodId\":11,\"luckUserId\":\"u7\",\"luckNum\":10000021}]}"));
        mServer.answer(4034, 0, entity("{\"periodId\":\"11\",\"luckNum\":\"10000021\",\"luckUserId\":\"u7\",\"prizeTime\":1500000000000}"));
        mServer.answer(4039, 0, entity("{\"sum\":\"30\",\"luckNumStr\":[\"10000001\",\"10000002\"]}"));
        mServer.answer(4037, 0, entity("{\"periodId\":\"11\",\"totalJoin\":\"30\",\"joinList\":[{\"num\":\"30\",\"buyId\":\"b9\","
                + "\"buyTime\":\"1500000000000\"}]}"));
        mServer.answer(4046, 0, entity("{\"sum\":\"1\",\"list\":[{\"periodId\":\"11\",\"remark\":\"真的中了\",\"createTime\":\"1500000000000\"}]}"));
        OneYuanHomeActivity home = start(OneYuanHomeActivity.class);
        tap(home.findViewById(R.id.one_rent_rent_publish));
        // Tapping the single row of the recent tab opens that period's detail screen.
        tap(row(home, R.id.listView, 0));
        OneYuanDetailActivity detail = next(home, OneYuanDetailActivity.class);
        shows("幸运号码：10000021", detail, R.id.lucky_num_tv);
        assertEquals("11", sent(4034).get("periodId").getAsString());
        // The winner-number request carries the winner's id from the list, not the logged-in
        // user's.
        assertEquals("u7", sent(4039).get("userId").getAsString());

        View more = detail.findViewById(R.id.prizer_custom_more).findViewById(R.id.show_more);
        // The more link appears only after the winner numbers have loaded, hence the wait before
        // tapping it.
        idleUntil("more numbers", more::isShown);
        tap(more);
        OneYuanNumberListActivity numbers = next(detail, OneYuanNumberListActivity.class);
        assertEquals("u7", sent(4037).get("userId").getAsString());
        // The count 30 comes from totalJoin in the 4037 answer.
        shows("获奖者本期共参与30人次", numbers, R.id.canyu_num);
        tap(row(numbers, R.id.list, 0).findViewById(R.id.more));
        next(numbers, OneYuanNumberDetailActivity.class);
        // The number detail asks by the buyId b9 of the tapped join row; no 4038 answer is
        // registered, and only the request is checked.
        assertEquals("b9", sent(4038).get("id").getAsString());

        // These links are tapped on the detail screen, which stays alive under the screens already
        // started from it.
        tap(detail.findViewById(R.id.calculate_detail));
        next(detail, OneYuanRegularActivity.class);
        assertEquals("11", sent(4035).get("periodId").getAsString());
        tap(detail.findViewById(R.id.prize_info));
        next(detail, OneYuanPrizeIntrodutionActivity.class);

        // The show-order tab reads the 4046 answer, and its remark appears in the first row.
        tap(home.findViewById(R.id.one_rent_show_order));
        assertEquals("真的中了", text(row(home, R.id.listView, 0), R.id.remark));
    }

    /** The resource of the example picture shown full-screen over the screen, or 0. */
    private static int exampleShown(SupportActivity activity) {
        // Fragments whose root view is an ImageView count as the full-screen picture; the shadow
        // reports which drawable resource made its image, and 0 means no such fragment is
        // attached.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.getView() instanceof ImageView)
                .mapToInt(f -> shadowOf(((ImageView) f.getView()).getDrawable()).getCreatedFromResId()).findFirst().orElse(0);
    }

    @Test
    public void oneYuanScreensKeepWhatTheyShowWhenTheScreenTurns() {
        // my one-yuan records open on my posts to the sun; turned, they are still asked for as mine
        mServer.answer(4046, 0, entity("{\"sum\":\"1\",\"list\":[{\"periodId\":\"11\",\"remark\":\"真的中了\",\"createTime\":\"1500000000000\"}]}"));
        // Built with a controller instead of start so the same screen can be recreated later, as
        // on a rotation.
        ActivityController<OneYuanUserActivity> mine = Robolectric.buildActivity(OneYuanUserActivity.class,
                ScreenRig.withSplashDone(new Intent())).setup();
        assertEquals("真的中了", text(row(mine.get(), R.id.listView, 0), R.id.remark));
        // Counting requests first lets the check below look only at those sent after the recreate.
        int before = mServer.getRequests().size();
        mine.recreate();
        ScreenRig.idleFor(200);
        assertEquals("真的中了", text(row(mine.get(), R.id.listView, 0), R.id.remark));
        // String.valueOf of the JSON element keeps its quotes, so the user id reads as "u42" with
        // the quote marks included; a missing field yields the text null and fails the check.
        List<String> asked = mServer.getRequests().stream().skip(before).filter(r -> r.command == 4046)
                .map(r -> String.valueOf(r.json().get("userId"))).collect(Collectors.toList());
        // At least one 4046 request must follow the recreate, and every one of them must be for
        // the logged-in user.
        assertFalse(asked.isEmpty());
        assertTrue("asked for " + asked, asked.stream().allMatch("\"u42\""::equals));

        // the prize's example certificate, as the draw detail's 奖品介绍 opens it
        ActivityController<OneGetPrizeInfoActivity> prize = Robolectric.buildActivity(OneGetPrizeInfoActivity.class,
                ScreenRig.withSplashDone(new Intent())).setup();
        tap(prize.get().findViewById(R.id.vipLink));
        // Tapping the link must put the example picture on screen, and it must still be there
        // after recreate.
        assertEquals(R.drawable.svip_example, exampleShown(prize.get()));
        prize.recreate();
        assertEquals(R.drawable.svip_example, exampleShown(prize.get()));
    }

    @Test
    public void wonDrawIsPostedToTheSunWithAPicture() {
        mServer.answer(4033, 0, entity("{\"list\":[{\"periodId\":11,\"num\":\"3\",\"luckNum\":10000021}]}"));
        mServer.answerHttp("/upload/picture", 200, mServer.getHttpBase() + "p1.jpg,77");
        mServer.answer(4045, 0, entity("{\"result\":true}"));
        OneYuanUserActivity mine = start(OneYuanUserActivity.class);
        tap(mine.findViewById(R.id.onemoney_jiang));
        assertEquals("u42", sent(4033).get("userId").getAsString());
        tap(row(mine, R.id.listView, 0).findViewById(R.id.btn_shaidan));
        // The share button starts the posting screen for a result, so that intent is taken from
        // the for-result queue and launched.
        OneYuanPublishTheSunActivity publish = start(OneYuanPublishTheSunActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent);
        type(publish.getWindow().getDecorView(), R.id.message, "中奖了很开心谢谢大家支持");
        // A post with text but no picture is refused with a toast.
        tap(publish.findViewById(R.id.supportBarNext));
        assertEquals("图片的数量不能少于一张哦~", ShadowToast.getTextOfLatestToast());

        // a phone with room on its storage picks a picture from the gallery
        for (File dir : ContextCompat.getExternalFilesDirs(publish, null)) {
            // Each app storage directory is reported with 10000 blocks in total, free and
            // available, so a free-space check on them passes.
            ShadowStatFs.registerStats(dir, 10000, 10000, 10000);
        }
        tap(publish.findViewById(R.id.sumbitImage1));
        idleUntil("picture source", () -> dialog() != null && dialog().findViewById(R.id.wheelView) != null);
        ((WheelView) dialog().findViewById(R.id.wheelView)).setCurrentItem(1);
        // OK accepts wheel item 1, set just above, which is the choice leading to the gallery, as
        // the ACTION_PICK check confirms.
        tap(dialog().findViewById(R.id.okBtn));
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/5");
        // The three bytes registered for this content URI are what the upload must later carry as
        // Filedata.
        shadowOf(publish.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // OK is tapped again once the picked picture has come back; the second slot then appearing
        // shows the first is filled.
        tap(dialog().findViewById(R.id.okBtn));
        idleUntil("second slot", () -> publish.findViewById(R.id.sumbitImage2).isShown());

        tap(publish.findViewById(R.id.supportBarNext));
        // The screen finishes once the post goes through, so the checks below see both the post
        // and the upload.
        idleUntil("posted", publish::isFinishing);
        JsonObject post = sent(4045);
        assertEquals("11", post.get("periodId").getAsString());
        assertEquals("中奖了很开心谢谢大家支持", post.get("remark").getAsString());
        ServerStandIn.Request upload = mServer.lastRequest("/upload/picture");
        // The upload's para field joins the post's guid with a fixed tag and 10, which ties the
        // picture to that post.
        assertEquals(post.get("guid").getAsString() + "^ACTIVITYPIC^10", upload.fields.get("para"));
        assertArrayEquals(new byte[] {1, 2, 3}, upload.files.get("Filedata"));
        // The posting screen hands RESULT_OK back to the list that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
    }

    @Test
    public void rentHouseDetailJoinPaidReachesSuccess() {
        // The rent list row comes from RENT; the detail answer repeats period 21 and 37 of 100,
        // and the order and success answers carry NO9404.
        mServer.answer(3169, 0, entity(RENT));
        mServer.answer(3161, 0, entity("{\"periodId\":\"21\",\"sailNum\":37,\"totalNum\":100,\"remainSecond\":600000,"
                + "\"houseInfo\":{\"houseId\":\"301\",\"title\":\"阳光小屋\",\"state\":\"1\"},\"joinList\":[]}"));
        mServer.answer(9404, 0, entity("{\"orderNo\":\"NO9404\",\"price\":\"5\"}"));
        mServer.answer(3164, 0, entity("{\"shouldPayAmount\":5,\"realPayAmount\":5,\"luckNumStr\":[\"10000008\"]}"));
        OneRentHomeActivity home = start(OneRentHomeActivity.class);
        // 100 total minus 37 sold gives the 63 shown.
        assertEquals("63人次剩余", text(row(home, R.id.listView, 0), R.id.remain_need_tv));
        tap(row(home, R.id.listView, 0).findViewById(R.id.head_fl));
        OneMoneyRentHouseDetailActivity detail = next(home, OneMoneyRentHouseDetailActivity.class);
        // The detail asks by the houseId 301 of the tapped row.
        assertEquals("301", sent(3161).get("houseId").getAsString());
        shows("阳光小屋", detail, R.id.title);
        shows("63", detail, R.id.surplusCount);

        tap(detail.findViewById(R.id.submit));
        buy("5");
        JsonObject order = sent(9404);
        assertEquals("301", order.get("houseId").getAsString());
        // amount is the count typed in the buy dialog, and batchNum is period 21.
        assertEquals("5", order.get("amount").getAsString());
        assertEquals("21", order.get("batchNum").getAsString());
        idleUntil("payment", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("NO9404", pay.getStringExtra("extra_orderNo"));
        // the test has the payment screen report it paid
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
        // After a paid result the next started screen must be the success screen, unlike the
        // cancelled draw payment.
        OneMoneyRentHouseSuccessActivity success = next(detail, OneMoneyRentHouseSuccessActivity.class);
        assertEquals("NO9404", sent(3164).get("orderNo").getAsString());
        // Period 21 shows as NO.021 in the success title, padded to three digits.
        shows("恭喜您，成功参与【NO.021】", success, R.id.title);
    }

    @Test
    public void rentListFilteredByACityAsksForThatCity() {
        mServer.answer(3169, 0, entity(RENT));
        OneRentHomeActivity home = start(OneRentHomeActivity.class);
        // The first list request uses the id of the city set in setUp.
        assertEquals("110100", sent(3169).get("cityId").getAsString());
        tap(home.findViewById(R.id.supportBarRight));
        // The child index picks a city in the dialog's city group, the one the filtered request
        // must then ask for as 310100.
        tap(((ViewGroup) dialog().findViewById(R.id.rent_city)).getChildAt(2)); // 上海
        tap(dialog().findViewById(R.id.btnOk));
        // Waits for a 3169 request carrying the new city's id after OK.
        idleUntil("filtered", () -> "310100".equals(mServer.lastRequest(3169).json().get("cityId").getAsString()));
    }

    @Test
    public void landlordBannerOpensOneYuanPublishWhichChecksItsFields() {
        mServer.answer(5051, 0, entity("[{\"sort\":\"2\",\"picUrl\":\"" + mServer.getHttpBase() + "ad.jpg\"}]"));
        LandlordMainActivity main = start(LandlordMainActivity.class);
        idleUntil("banner", () -> main.findViewById(R.id.adsPager) != null
                && ((ViewGroup) main.findViewById(R.id.adsPager)).getChildCount() > 0);
        tap(((ViewGroup) main.findViewById(R.id.adsPager)).getChildAt(0));
        OneMoneyPublishRentHouseActivity publish = next(main, OneMoneyPublishRentHouseActivity.class);
        // Each publish tap stops at the first missing field, so the toasts come in order: property
        // type, then lease end date for a pre-rent house, then the community.
        tap(publish.findViewById(R.id.publishBtn));
        assertEquals("请选择物业类型", ShadowToast.getTextOfLatestToast());
        tap(publish.findViewById(R.id.houseTypeLayout));
        tap(dialog().findViewById(R.id.okBtn)); // 住宅
        tap(publish.findViewById(R.id.houseRadioBtn2)); // 预租房 opens the date wheel; the user backs out
        // Cancelling the date wheel leaves no date chosen, which is what the next toast reports.
        dialog().cancel();
        tap(publish.findViewById(R.id.publishBtn));
        assertEquals("预租房请选择房屋到期时间", ShadowToast.getTextOfLatestToast());
        tap(publish.findViewById(R.id.houseRadioBtn1));
        tap(publish.findViewById(R.id.publishBtn));
        assertEquals("请选择房源所在小区", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(2009));
    }

    @Test
    public void equityJoinPaidReachesSuccessAndRecentPublishOpensDetail() {
        // Period 5 with 100 of 5000 shares sold; the equity screen derives 5000 - 100 = 4900
        // remaining.
        mServer.answer(3106, 0, entity("{\"periodId\":5,\"sailNum\":100,\"counts\":5000}"));
        mServer.answer(9403, 0, entity("{\"orderNo\":\"NO9403\"}"));
        mServer.answer(3119, 0, entity("{\"shouldPayAmount\":2,\"realPayAmount\":2,\"luckNumStr\":[\"10000003\"]}"));
        mServer.answer(3111, 0, entity("{\"list\":[{\"periodId\":4,\"luckNum\":10000777,\"prizeName\":\"小张\"}]}"));
        mServer.answer(3110, 0, entity("{\"list\":[{\"periodId\":5,\"sailNum\":100,\"counts\":5000}]}"));
        // the profile's 我的一元 lists the draws joined; 追加 joins one again
        UserOneMoneyActivity mine = start(UserOneMoneyActivity.class);
        tap(mine.findViewById(R.id.onemoney_buy));
        // The joined list comes from the 3110 answer, and its row's add-more button opens the
        // equity screen.
        tap(row(mine, R.id.listView, 0).findViewById(R.id.btn_zhuijia));
        OneGetEquityActivity equity = next(mine, OneGetEquityActivity.class);
        shows("4900", equity, R.id.surplus_count);
        tap(equity.findViewById(R.id.join_at_once));
        buy("2");
        JsonObject order = sent(9403);
        assertEquals("2", order.get("amount").getAsString());
        assertEquals("5", order.get("batchNum").getAsString());
        // cityName is the city chosen in setUp.
        assertEquals("北京", order.get("cityName").getAsString());
        idleUntil("payment", () -> shadowOf(equity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(equity).getNextStartedActivityForResult().intent;
        assertEquals("NO9403", pay.getStringExtra("extra_orderNo"));
        shadowOf(equity).receiveResult(pay, Activity.RESULT_OK, null);
        OneGetEquitySuccessActivity success = next(equity, OneGetEquitySuccessActivity.class);
        assertEquals("NO9403", sent(3119).get("orderNo").getAsString());
        // Period 5 shows as 005 in the success title.
        shows("恭喜您，成功参与【005期】", success, R.id.title);

        // The equity screen is still open under the success screen, so its recent-publish link can
        // be tapped.
        tap(equity.findViewById(R.id.recent_publish));
        OneGetRecentPublishActivity recent = next(equity, OneGetRecentPublishActivity.class);
        tap(row(recent, R.id.list, 1).findViewById(R.id.contentLayout));
        // The lucky number 10000777 is the one in the 3111 answer.
        shows("幸运号码：10000777", next(recent, OneGetDetailsActivity.class), R.id.lucky_num_tv);
    }

    @Test
    public void myEquityRecordIsDeletedAndCertificateApplied() {
        // A sold-out record, 5000 of 5000, not yet claimed (isGet 0), won by user 7 while the
        // viewer is 42.
        String done = "{\"periodId\":5,\"sailNum\":5000,\"counts\":5000,\"luckNum\":10000777,\"userId\":42,\"prizeUserId\":7,\"isGet\":0}";
        mServer.answer(3110, 0, entity("{\"list\":[" + done + "]}"));
        // The won list uses the same record with prizeUserId replaced by 42, so the logged-in user
        // is the winner there.
        mServer.answer(3111, 0, entity("{\"list\":[" + done.replace(":7,", ":42,") + "]}"));
        mServer.answer(9400, 0, entity("{\"result\":true}"));
        mServer.answer(9402, 0, entity("{\"result\":true}"));
        UserOneMoneyActivity mine = start(UserOneMoneyActivity.class);
        tap(mine.findViewById(R.id.onemoney_buy));
        View joined = row(mine, R.id.listView, 0);
        // The long press comes first and the delete icon is tapped after it, followed by the
        // confirm dialog's OK.
        joined.findViewById(R.id.contentLayout2).performLongClick();
        tap(joined.findViewById(R.id.right_del_img));
        tap(dialog().findViewById(R.id.okBtn));
        assertEquals("5", sent(9400).get("periodId").getAsString());
        // The success toast appears only after the delete answer is handled, so it is waited for.
        idleUntil("deleted", () -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));

        tap(mine.findViewById(R.id.onemoney_jiang));
        // Waits until the won list has drawn a row with the certificate button.
        idleUntil("won list", () -> mine.findViewById(R.id.btn_vip) != null);
        tap(row(mine, R.id.listView, 0).findViewById(R.id.btn_vip));
        View form = dialog().getWindow().getDecorView();
        // The form opens with a name already filled; clearing it makes OK refuse with a toast.
        assertEquals("小王", text(form, R.id.realNameEdit));
        type(form, R.id.realNameEdit, "");
        tap(dialog().findViewById(R.id.btnOk));
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.realNameEdit, "王小明");
        tap(dialog().findViewById(R.id.btnOk));
        JsonObject apply = sent(9402);
        assertEquals("王小明", apply.get("realName").getAsString());
        // batchNum carries period 5 of the won record.
        assertEquals("5", apply.get("batchNum").getAsString());
        idleUntil("applied", () -> "成功生成VIP会员和证书！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myRentHousesShowNumbersDeletePayRentAndComplain() {
        // The record is left without its closing brace so each use can append its own sailNum and
        // state fields before closing it.
        String house = "{\"periodId\":21,\"houseId\":\"301\",\"title\":\"阳光小屋\",\"totalNum\":100,\"luckUserId\":\"u7\","
                + "\"luckNum\":10000005,\"rentMonth\":3";
        // The second record is the same house moved to period 20 and sold out, 100 of 100.
        mServer.answer(3165, 0, entity("{\"list\":[" + house + ",\"sailNum\":37,\"state\":\"1\",\"remainSecond\":60000},"
                + house.replace(":21", ":20") + ",\"sailNum\":100}]}"));
        mServer.answer(3166, 0, entity("{\"periodId\":\"21\",\"totalJoin\":\"2\",\"joinList\":[]}"));
        mServer.answer(9401, 0, entity("{\"result\":true}"));
        mServer.answer(3167, 0, entity("{\"list\":[" + house + ",\"sailNum\":100}]}"));
        mServer.answer(3179, 0, entity("{\"result\":true}"));
        mServer.answer(3178, 0, entity("{\"result\":true}"));
        OneRentHomeActivity home = start(OneRentHomeActivity.class);
        tap(home.findViewById(R.id.btn_onemoney_buyin));
        UserOneMoneyHouseActivity mine = next(home, UserOneMoneyHouseActivity.class);
        tap(mine.findViewById(R.id.onemoney_buy));
        // The first row's query link opens the number list, which asks by the row's period 21.
        tap(row(mine, R.id.listView, 0).findViewById(R.id.query_detail));
        next(mine, OneMoneyRentHouseNumberListActivity.class);
        assertEquals("21", sent(3166).get("periodId").getAsString());
        // Row 1 is the period 20 record, so deleting it sends periodId 20.
        View won = row(mine, R.id.listView, 1);
        won.findViewById(R.id.contentLayout2).performLongClick();
        tap(won.findViewById(R.id.right_del_img));
        tap(dialog().findViewById(R.id.okBtn));
        assertEquals("20", sent(9401).get("periodId").getAsString());

        tap(mine.findViewById(R.id.onemoney_jiang));
        // The won tab shows the 3167 record; paying rent opens a count dialog, and the 2 typed
        // becomes num.
        tap(row(mine, R.id.listView, 0).findViewById(R.id.btn_payhouseMoney));
        type(dialog().getWindow().getDecorView(), R.id.selected_count_et, "2");
        tap(dialog().findViewById(R.id.btnOk));
        JsonObject pay = sent(3179);
        assertEquals("21", pay.get("periodId").getAsString());
        assertEquals("2", pay.get("num").getAsString());

        tap(row(mine, R.id.listView, 0).findViewById(R.id.btn_tousu));
        UserOneMoneyTouSuActivity complain = next(mine, UserOneMoneyTouSuActivity.class);
        type(complain.getWindow().getDecorView(), R.id.commentEdit, "房东不给钥匙");
        tap(complain.findViewById(R.id.btn_submit));
        // The text typed has fewer than 10 characters, so submit is refused.
        assertEquals("投诉内容不能少于10个字符", ShadowToast.getTextOfLatestToast());
        type(complain.getWindow().getDecorView(), R.id.commentEdit, "房东不给钥匙，也不接电话，无法入住");
        // The second complaint type is chosen and is sent as type 2.
        tap(complain.findViewById(R.id.r_2));
        tap(complain.findViewById(R.id.btn_submit));
        idleUntil("complained", complain::isFinishing);
        // The complaint goes out by houseId 301 of the won record.
        JsonObject sent = sent(3178);
        assertEquals("301", sent.get("houseId").getAsString());
        assertEquals("2", sent.get("type").getAsString());
    }

    /** Screens nothing in the program starts: the landlord's one-yuan houses and the prize records. */
    @Test
    public void landlordOneYuanHousesPayAndPrizeRecordsList() {
        // One house in period 21 with audit 2 and isPayMoney 0, which the row shows as 待支付.
        mServer.answer(3177, 0, entity("{\"list\":[{\"houseId\":\"301\",\"periodId\":\"21\",\"title\":\"阳光小屋\",\"audit\":2,"
                + "\"isPayMoney\":0,\"currentTime\":1500000000000,\"endTime\":1600000000000}]}"));
        mServer.answer(6012, 0, entity("{\"orderNo\":\"NO6012\",\"price\":\"300\"}"));
        mServer.answer(4024, 0, entity("{\"list\":[{\"amount\":\"500\",\"createTime\":\"1500000000000\"}]}"));
        OneMoneyActionHouseActivity houses = start(OneMoneyActionHouseActivity.class);
        View house = row(houses, R.id.listView, 0);
        assertEquals("待支付", text(house, R.id.tv_action_state));
        // Tapping the row's action sends the 6012 order by houseId and then starts payment for a
        // result with its order number.
        tap(house.findViewById(R.id.tv_lookAction));
        assertEquals("301", sent(6012).get("houseId").getAsString());
        idleUntil("payment", () -> shadowOf(houses).peekNextStartedActivityForResult() != null);
        assertEquals("NO6012", shadowOf(houses).getNextStartedActivityForResult().intent.getStringExtra("extra_orderNo"));

        SupportActivity host = Robolectric.buildActivity(SupportActivity.class, ScreenRig.withSplashDone(new Intent())).setup().get();
        // A bare SupportActivity hosts the fragment, and commitNow attaches it at once, so its
        // 4024 request goes out before the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BonusPrizeRecordFragment()).commitNow();
        JsonObject records = sent(4024);
        // The records fragment asks for type 2, and the amount 500 from the answer fills the first
        // row.
        assertEquals(2, records.get("type").getAsInt());
        assertEquals("500", text(row(host, R.id.fdbdetail_list, 0), R.id.prize_number));
    }

    @Test
    public void refusedOrdersAreShownAndReachNoPayment() {
        mServer.answer(4030, 0, entity(PERIOD));
        // The order command answers with code -9 and no body; the screen must show the ended toast
        // and start no payment.
        mServer.answer(4020, -9, "");
        OneYuanHomeActivity home = start(OneYuanHomeActivity.class);
        // 120 joined, taken from PERIOD.
        shows("120", home, R.id.join_count);
        tap(home.findViewById(R.id.join_at_once));
        buy("1");
        sent(4020);
        idleUntil("ended", () -> "本期活动已结束！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        mServer.answer(3169, 0, entity(RENT));
        // Code -1 for the rent order gives the general failure toast instead.
        mServer.answer(9404, -1, "");
        OneRentHomeActivity rent = start(OneRentHomeActivity.class);
        tap(row(rent, R.id.listView, 0).findViewById(R.id.join_at_once));
        // OK with the count left empty is refused before any order is sent.
        tap(dialog().findViewById(R.id.btnOk)); // no count typed
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
        buy("1");
        sent(9404);
        idleUntil("refused", () -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused rent order starts nothing either.
        assertNull(shadowOf(rent).getNextStartedActivity());
    }

    @Test
    public void soldOutDrawOpensItsBuyDialogWithNoShareLeft() {
        // Replacing 120 by 500 makes the period sold out, 500 of 500, so 0 remain.
        mServer.answer(4030, 0, entity(PERIOD.replace("120", "500")));
        OneYuanHomeActivity home = start(OneYuanHomeActivity.class);
        shows("0", home, R.id.surplus_count);
        tap(home.findViewById(R.id.join_at_once));
        // The buy dialog's count starts at 0 when no share is left.
        assertEquals("0", text(dialog().getWindow().getDecorView(), R.id.selected_count_et));
    }
}
