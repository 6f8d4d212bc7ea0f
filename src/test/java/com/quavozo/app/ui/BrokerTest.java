/*
 * Drives the broker screens under Robolectric against ServerStandIn, a scripted server. Each test
 * first sets the answer for every command it expects, then starts a screen, taps or types into its
 * views, and checks both what the screen shows and the JSON the screen sent. setUp logs in the
 * ScreenRig user and stores one open city, with id 1, as the selected city; the cityId the broker
 * list sends comes from there. Screens are chained by hand: under Robolectric a tap only records
 * the next intent, which opened() or openedForResult() checks and the test then starts with
 * ScreenRig.start, passing results back with receiveResult. brokerOfAHouse() and brokerListFor()
 * walk the shared path from the house picker to the broker list and detail.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.app.R;
import com.quavozo.app.server.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Area K: brokers (introduction, list and keyword search, detail with comments, hire and pay,
 * drawback, complaint), special comments and reviews, a person's home page; then the faults.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

    /**
     * Shared success answer for the form commands, such as drawback 9451, complaint 6002 and
     * comment 3094.
     */
    private static final String OK = entity("{\"result\":\"true\"}");
    /**
     * One broker used both as a list item for 5004 and as the whole detail answer for 5006. Its
     * age of 35 and avgScore of 4 feed the asserted "张经纪（35岁）" label and the four stars. Its
     * single commentList entry gives the detail screen one comment row.
     */
    private static final String BROKER = "{\"userId\":\"A9\",\"realName\":\"张经纪\",\"age\":35,\"workTime\":3,\"avgScore\":4,"
            + "\"serviceArea\":[\"徐家汇\"],\"introduction\":\"十年老经纪\",\"commentNum\":\"2\",\"houseNum\":\"5\",\"serviceNum\":\"8\","
            + "\"commentList\":[{\"mobile\":\"13912345678\",\"comment\":\"很靠谱\",\"createTime\":\"1462060800000\"}]}";
    /**
     * One house. Its houseId H1 and villageId V1 are the values later requests must carry, and it
     * is also parsed into a House object for screens that take one as an extra.
     */
    private static final String HOUSE = "{\"houseId\":\"H1\",\"villageId\":\"V1\",\"businessId\":\"B1\",\"cityId\":\"1\",\"propertyType\":\"1\","
            + "\"title\":\"徐汇两室\",\"quotedPrice\":\"3500.00\",\"updateTime\":\"2016-05-01 10:00:00.0\"}";
    /**
     * A new instance from ScreenRig.server() in every setUp, so answers and recorded requests do
     * not carry over between tests.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        // Every test starts with command 2013 answered with zero pushes and an empty list, set
        // before logIn runs.
        mServer.answer(2013, 0, entity("{\"pushCount\":\"0\",\"list\":[]}"));
        ScreenRig.logIn(ScreenRig.USER_JSON);
        // the open cities as the app keeps them from its city-list answer
        ScreenRig.data().getOpenCityData().setOpenCities(new com.google.gson.Gson().fromJson(
                "{\"openCity\":[{\"id\":\"1\",\"name\":\"北京\",\"lev\":1}]}", com.quavozo.app.extdata.OpenCityData.OpenCities.class));
        ScreenRig.data().setCitySelected("北京");
    }

    /**
     * Reads the view's text as a String. It throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next plain started intent and asserts its class. With nothing started, the
     * assertion compares the expected name with null, so the failure names the screen that was
     * expected.
     */
    private static Intent opened(Activity caller, Class<?> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The newest screen the caller opened for a result, once it is of the given type. */
    private static Intent openedForResult(Activity caller, Class<?> type) {
        // Peeks until the newest for-result start is of the wanted type, because tap handlers
        // often start the next screen only after a server answer arrives. Only then is the start
        // consumed.
        idleUntil(type.getSimpleName(), () -> shadowOf(caller).peekNextStartedActivityForResult() != null
                && shadowOf(caller).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(type.getName()));
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    private static View row(ListView list, int position) {
        // Builds a new row from the adapter with no recycled view, so it reflects current data but
        // is not the row laid out on screen. Taps on it run the listeners that getView set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView listWith(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        // Waits for the exact count, so any extra non-data row must be counted too. The
        // introduction screen, for example, shows one broker as two rows.
        idleUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private JsonObject sent(int command) {
        // Waits for the last request of this command and returns its JSON body. An earlier request
        // of the same command also satisfies the wait, which is why a test resets the server
        // before expecting a second one.
        idleUntil("request " + command, () -> mServer.lastRequest(command) != null);
        return mServer.lastRequest(command).json();
    }

    /**
     * Walks house picker → broker list → broker detail for house H1, checking the request each
     * step sends, and returns the detail screen once the broker's introduction is shown.
     */
    private BrokerDetailActivity brokerOfAHouse() {
        mServer.answer(5023, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE + "]}"));
        mServer.answer(5004, 0, entity("{\"sum\":\"1\",\"list\":[" + BROKER + "]}"));
        mServer.answer(5006, 0, entity(BROKER));
        // extra_house_type 1 must come back as propertyType "1" in the 5023 request.
        BrokerSelectorHouseActivity houses = start(BrokerSelectorHouseActivity.class, new Intent().putExtra("extra_house_type", 1));
        tap(row(listWith(houses, R.id.list, 1), 0).findViewById(R.id.brokerBtn));
        assertEquals("1", sent(5023).get("propertyType").getAsString());
        BrokerListNewActivity brokers = start(BrokerListNewActivity.class, opened(houses, BrokerListNewActivity.class));
        // With one broker in the 5004 answer, the list holds exactly one row.
        ListView list = listWith(brokers, R.id.listView, 1);
        assertEquals("张经纪（35岁）", ((TextView) row(list, 0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("V1", sent(5004).get("queryId").getAsString());
        // Uses getChildAt(0), the laid-out child, rather than row(). The touch has to reach the
        // real view inside the list so that the list's item click can fire.
        RatingBar stars = list.getChildAt(0).findViewById(R.id.rating);
        tap(stars); // a finger on the row's stars: they stay as they are and the row opens the broker
        idleUntil("row clicked", () -> !list.isPressed()); // the list clicks as the row's pressed state ends
        assertEquals(4f, stars.getRating(), 0f);
        // The broker detail opens with a plain start, not for a result.
        BrokerDetailActivity detail = start(BrokerDetailActivity.class, opened(brokers, BrokerDetailActivity.class));
        idleUntil("broker", () -> text(detail, R.id.des).equals("十年老经纪"));
        // agentUserId is the broker's userId A9, carried from the list row to the detail request.
        assertEquals("A9", sent(5006).get("agentUserId").getAsString());
        return detail;
    }

    @Test
    public void brokerIsChosenForAHouseHiredAndPaid() {
        BrokerDetailActivity detail = brokerOfAHouse();
        // The detail header formats the same name and age as "名 | 35岁", not the list's "（35岁）".
        assertEquals("张经纪 | 35岁", text(detail, R.id.userName));
        assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());

        // Two comments are answered here, but the detail shows only BROKER's single commentList
        // entry. The full list is fetched separately by command 5007.
        mServer.answer(5007, 0, entity("{\"sum\":\"2\",\"list\":[{\"comment\":\"很靠谱\",\"createTime\":\"1462060800000\"},"
                + "{\"comment\":\"响应快\",\"createTime\":\"1462060800000\"}]}"));
        tap(detail.findViewById(R.id.moreBtn));
        BrokerCommentListActivity comments = start(BrokerCommentListActivity.class, opened(detail, BrokerCommentListActivity.class));
        assertEquals("响应快", ((TextView) row(listWith(comments, R.id.list, 2), 1).findViewById(R.id.comment)).getText().toString());
        assertEquals("A9", sent(5007).get("agentUserId").getAsString());

        // isPay false makes the detail screen send the user on to payment with orderNo BK1.
        mServer.answer(5005, 0, entity("{\"orderNo\":\"BK1\",\"isPay\":false,\"price\":\"200\"}"));
        ((CheckBox) detail.findViewById(R.id.checkBox)).setChecked(true);
        tap(detail.findViewById(R.id.submit));
        // The order request carries both the broker A9 and the house H1 chosen on the way in.
        JsonObject order = sent(5005);
        assertEquals("A9", order.get("agentUserId").getAsString());
        assertEquals("H1", order.get("houseId").getAsString());
        Intent pay = openedForResult(detail, PaymentNewActivity.class);
        assertEquals("BK1", pay.getStringExtra("extra_orderNo"));
        // A RESULT_OK from payment is what leads the detail screen to open the success screen and
        // finish itself.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, new Intent());
        BrokerSuccessfulActivity success = start(BrokerSuccessfulActivity.class, opened(detail, BrokerSuccessfulActivity.class));
        assertTrue(detail.isFinishing());
        tap(success.findViewById(R.id.continueBtn));
        // Continue goes back to the broker list for the same house, passing houseid H1.
        assertEquals("H1", opened(success, BrokerListNewActivity.class).getStringExtra("houseid"));
    }

    @Test
    public void brokersAreIntroducedAndSearchedByKeyword() {
        mServer.answer(5004, 0, entity("{\"sum\":\"1\",\"list\":[" + BROKER + "]}"));
        BrokersIntroductionActivity intro = start(BrokersIntroductionActivity.class);
        // One broker in the answer gives two rows, with the broker at position 1.
        ListView brokers = listWith(intro, R.id.lvBrokerIntroduce, 2);
        assertEquals("张经纪", ((TextView) row(brokers, 1).findViewById(R.id.userName)).getText().toString());
        // The total sentence is built from the answer's sum of 1.
        assertEquals("共有1名网络经纪人", ((TextView) intro.findViewById(R.id.total_brokers)).getText().toString());

        // Answer to the keyword lookup: one village, V7, named 和平小区.
        mServer.answer(3012, 0, entity("{\"list\":[{\"villageId\":\"V7\",\"villageName\":\"和平小区\"}]}"));
        BrokerListNewActivity list = brokerListFor();
        tap(list.findViewById(R.id.searchEdit));
        Intent search = openedForResult(list, KeywordsSelectorActivity.class);
        KeywordsSelectorActivity keywords = start(KeywordsSelectorActivity.class, search);
        type(keywords, R.id.keywordsEdit, "和平");
        // Clicking the first suggestion sends the typed keyword in 3012 and sets the keyword
        // screen's result.
        listWith(keywords, R.id.list, 1).performItemClick(null, 0, 0);
        assertEquals("和平", sent(3012).get("keyword").getAsString());
        // reset drops the earlier 5004 request made when the list opened, so sent(5004) below sees
        // only the search made after the keyword comes back. 5004 is answered again straight
        // after.
        mServer.reset();
        mServer.answer(5004, 0, entity("{\"sum\":\"0\",\"list\":[]}"));
        // Passes the keyword screen's result code and intent back to the list, as the platform
        // would when that screen finishes.
        shadowOf(list).receiveResult(search, shadowOf(keywords).getResultCode(), shadowOf(keywords).getResultIntent());
        assertEquals("和平小区", text(list, R.id.searchEdit));
        // The search is made by village id, V7, not by the typed text.
        assertEquals("V7", sent(5004).get("queryId").getAsString());
    }

    @Test
    public void aChosenDistrictIsShownOnTheBrokerList() {
        mServer.answer(5004, 0, entity("{\"sum\":\"1\",\"list\":[" + BROKER + "]}"));
        mServer.answer(2008, 0, entity("{\"list\":[{\"id\":\"D1\",\"name\":\"朝阳区\"}]}"));
        // as BrokerListActivity.open builds it
        BrokerListActivity list = start(BrokerListActivity.class, new Intent().putExtra("BrokerListActivity", 1).putExtra("house_id", "H1"));
        // The district dialog fills from 2008. With one district it holds two rows, and position 1
        // is 朝阳区.
        tap(list.findViewById(R.id.optionArea));
        idleUntil("districts", () -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getCount() == 2);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertEquals("朝阳区", text(list, R.id.optionAreaText));
    }

    @Test
    public void brokerListOpenedWithAHouseListsItsBrokers() {
        mServer.answer(5004, 0, entity("{\"sum\":\"1\",\"list\":[" + BROKER + "]}"));
        com.quavozo.app.api.impl.entity.House house = new com.google.gson.Gson().fromJson(HOUSE, com.quavozo.app.api.impl.entity.House.class);
        // A bare Activity serves as the caller so the static open() helper can be called outside
        // any app screen.
        Activity caller = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        BrokerListNewActivity.open(caller, 4, "H1", house);
        BrokerListNewActivity brokers = start(BrokerListNewActivity.class, opened(caller, BrokerListNewActivity.class));
        listWith(brokers, R.id.listView, 1);
        JsonObject sent = sent(5004);
        // cityId 1 comes from the open city set in setUp, and propertyType 4 is the value passed
        // to open().
        assertEquals("1/4", sent.get("cityId").getAsString() + "/" + sent.get("propertyType").getAsString());
    }

    /**
     * Same route as brokerOfAHouse up to the broker list, without checking requests. The caller
     * answers 5004 itself.
     */
    private BrokerListNewActivity brokerListFor() {
        mServer.answer(5023, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE + "]}"));
        BrokerSelectorHouseActivity houses = start(BrokerSelectorHouseActivity.class, new Intent().putExtra("extra_house_type", 1));
        tap(row(listWith(houses, R.id.list, 1), 0).findViewById(R.id.brokerBtn));
        return start(BrokerListNewActivity.class, opened(houses, BrokerListNewActivity.class));
    }

    @Test
    public void drawbackIsAppliedForAndTheBrokerComplainedAbout() {
        mServer.answer(9451, 0, OK);
        mServer.answer(6002, 0, OK);
        Intent fromRent = new Intent().putExtra("extra_broker_service_id", "S1").putExtra("extra_broker_id", "A9");
        BrokerApplyDrawbackActivity drawback = start(BrokerApplyDrawbackActivity.class, fromRent);
        // Picks the second reason button, so the reason sent is the text of
        // broker_drawback_reason_second.
        tap(((android.view.ViewGroup) drawback.findViewById(R.id.rgReason)).getChildAt(1));
        type(drawback, R.id.commentEdit, "经纪人一直没有带看");
        tap(drawback.findViewById(R.id.supportBarRight));
        // Submitting shows a confirm dialog first; no request is sent until its OK is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        JsonObject sent = sent(9451);
        assertEquals("S1", sent.get("serviceId").getAsString());
        // state APPLY_RETURN marks the 9451 request as a drawback application.
        assertEquals("APPLY_RETURN", sent.get("state").getAsString());
        assertEquals(drawback.getString(R.string.broker_drawback_reason_second), sent.get("reason").getAsString());
        assertEquals("经纪人一直没有带看", sent.get("note").getAsString());
        idleUntil("applied", drawback::isFinishing);
        // The drawback screen finishes with RESULT_OK once the server answers with success.
        assertEquals(Activity.RESULT_OK, shadowOf(drawback).getResultCode());

        BrokerPublishComplaintActivity complaint = start(BrokerPublishComplaintActivity.class, fromRent);
        type(complaint, R.id.commentEdit, "态度很差");
        tap(complaint.findViewById(R.id.supportBarRight));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        JsonObject complained = sent(6002);
        // The complaint is sent against the broker id A9 from the intent, named agentId in this
        // request.
        assertEquals("A9", complained.get("agentId").getAsString());
        assertEquals("态度很差", complained.get("content").getAsString());
        idleUntil("complained", complaint::isFinishing);
    }

    @Test
    public void specialCommentsAreListedPublishedAndAHouseReviewChecked() {
        // extInteger 7 is shown on niceNumBtn, and the row shows the 11-digit mobile with its
        // middle four digits masked.
        mServer.answer(3093, 0, entity("{\"extInteger\":7,\"list\":[{\"mobile\":\"13912345678\",\"comment\":\"会员服务好\",\"createTime\":\"2016-05-01\"}]}"));
        mServer.answer(3094, 0, OK);
        // Source type "20" is sent by both the list request 3093 and the publish request 3094.
        SpecialCommentListActivity list = start(SpecialCommentListActivity.class, new Intent().putExtra("extra_comment_source_type_key", "20"));
        ListView rows = listWith(list, R.id.listView, 1);
        assertEquals("139****5678", ((TextView) row(rows, 0).findViewById(R.id.mobile)).getText().toString());
        assertEquals("7", text(list, R.id.niceNumBtn));
        assertEquals("20", sent(3093).get("sourceType").getAsString());
        // The publish screen started from the list carries the same source type.
        tap(list.findViewById(R.id.commentBtn));
        PublishCommentActivity publish = start(PublishCommentActivity.class, opened(list, PublishCommentActivity.class));
        type(publish, R.id.commentEdit, "经纪人很专业，服务也很周到");
        tap(publish.findViewById(R.id.supportBarRight));
        JsonObject comment = sent(3094);
        assertEquals("20", comment.get("sourceType").getAsString());
        assertEquals("经纪人很专业，服务也很周到", comment.get("comment").getAsString());
        idleUntil("published", publish::isFinishing);

        // Review answer for the house. The check screen shows its description, and its scores are
        // not asserted here.
        mServer.answer(3211, 0, entity("{\"houseQuality\":4,\"serviceAttitude\":5,\"facilities\":3,\"description\":\"房子和照片一样\",\"status\":1}"));
        com.quavozo.app.api.impl.entity.House house = new com.google.gson.Gson().fromJson(HOUSE, com.quavozo.app.api.impl.entity.House.class);
        // the house-detail comments open it with the house (HaveTouchAdapter)
        CheckCommentActivity check = start(CheckCommentActivity.class, new Intent().putExtra("house", house));
        idleUntil("review", () -> text(check, R.id.comment_content).equals("房子和照片一样"));
        assertEquals("H1", sent(3211).get("houseId").getAsString());
    }

    @Test
    public void aHouseReviewIsSubmittedWithItsUploadedPhoto() {
        // The picture upload is answered over plain HTTP rather than as a command.
        mServer.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/r1.jpg,91");
        mServer.answer(3210, 0, OK);
        com.quavozo.app.api.impl.entity.House house = new com.google.gson.Gson().fromJson(HOUSE, com.quavozo.app.api.impl.entity.House.class);
        // the house-detail comments open it with the house (SubmitReviewActivity.open)
        SubmitReviewActivity review = start(SubmitReviewActivity.class, new Intent().putExtra("house", house));
        // All three ratings are set because the form refuses to submit without scores, as shown in
        // the last form test.
        for (int id : new int[]{R.id.house_rating, R.id.attitude_rating, R.id.facility_rating}) {
            ((android.widget.RatingBar) review.findViewById(id)).setRating(4);
        }
        type(review, R.id.tv_review, "房子和照片一样，房东很热情，周边配套齐全，交通方便");
        android.widget.AdapterView<?> photos = review.findViewById(R.id.gridView);
        // Tapping the grid's first tile opens the picture choice, and the PublishTest helpers pick
        // a picture through its wheel.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        PublishTest.askPicture(photos.getChildAt(0).findViewById(R.id.iv_rental_contract), R.id.wheelView);
        PublishTest.pickPicture(review, R.id.wheelView);
        // Upload done: the grid holds one tile more than before.
        idleUntil("uploaded", () -> photos.getAdapter().getCount() == 2);
        // The upload's para field is read before submitting so it can be compared with the
        // review's guid.
        String para = mServer.lastRequest("/upload/house_picture").fields.get("para");
        tap(review.findViewById(R.id.tv_submit));
        JsonObject sent = sent(3210);
        assertEquals("H1", sent.get("houseId").getAsString());
        // u42 is the user logged in by setUp.
        assertEquals("u42", sent.get("userId").getAsString());
        // The photo is tied to the review by the upload's para, which starts with the review's
        // guid followed by "^REVIEWS^".
        assertTrue(para.startsWith(sent.get("guid").getAsString() + "^REVIEWS^"));
        // Each rating of 4 is sent as a number, shown here by houseQuality.
        assertEquals(4f, sent.get("houseQuality").getAsFloat(), 0f);
        assertEquals("房子和照片一样，房东很热情，周边配套齐全，交通方便", sent.get("description").getAsString());
        idleUntil("reviewed", review::isFinishing);
    }

    @Test
    public void aPersonsHomePageShowsTheProfileAndCounts() {
        mServer.answer(3131, 0, entity("{\"userId\":\"u7\",\"realName\":\"小李\",\"sex\":1,\"mobile\":\"13700137000\",\"age\":\"25\","
                + "\"profession\":\"设计师\",\"hometown\":\"杭州\",\"constellation\":\"天秤座\",\"weChat\":\"li7\",\"qq\":\"7777\"}"));
        mServer.answer(3144, 0, entity("{\"publishNum\":\"3\",\"joinNum\":\"2\",\"picNum\":\"9\"}"));
        // 3143 is answered with error -8, yet the profile and the counts from 3131 and 3144 still
        // appear.
        mServer.answer(3143, -8, entity("{}"));
        // as the shared-rent screens open it (PersonHomePageActivity.open)
        Intent open = new Intent().putExtra("USERID", "u7").putExtra("extra_fight_rent_detail_id", "R5");
        PersonHomePageActivity home = start(PersonHomePageActivity.class, open);
        idleUntil("profile", () -> text(home, R.id.userName).equals("小李"));
        assertEquals("设计师", text(home, R.id.job));
        // picNum 9 comes from the 3144 answer, and the profile from 3131.
        idleUntil("counts", () -> text(home, R.id.picNum).equals("9"));
        assertEquals("u7", sent(3131).get("userId").getAsString());
    }

    @Test
    public void hiringNeedsTheProtocolAndOnlyAPaidOrderGivesTheBroker() {
        mServer.answer(5004, 0, entity("{\"sum\":\"1\",\"list\":[" + BROKER + "]}"));
        mServer.answer(5006, 0, entity(BROKER));
        // the house preview's "select a broker" (SelectBrokerActivity.open4Detail): no House object
        SelectBrokerActivity select = start(SelectBrokerActivity.class, new Intent().putExtra("villageid", "V1")
                .putExtra("houseid", "H1").putExtra("bussinessid", "B1").putExtra("is_detail", true).putExtra("housetype", 1));
        // One broker gives two rows here too. Clicking position 1 opens that broker.
        listWith(select, R.id.listView, 2).performItemClick(null, 1, 1);
        // detailMatch "1" is sent because the screen was opened with is_detail true.
        assertEquals("1", sent(5004).get("detailMatch").getAsString());
        BrokerDetailActivity detail = start(BrokerDetailActivity.class, opened(select, BrokerDetailActivity.class));
        idleUntil("broker", () -> text(detail, R.id.des).equals("十年老经纪"));
        // Error -8 on the order command is what the app shows as "already hired".
        mServer.answer(5005, -8, "");
        ((CheckBox) detail.findViewById(R.id.checkBox)).setChecked(false);
        tap(detail.findViewById(R.id.submit));
        // Unticked, the submit only shows the protocol toast.
        assertEquals(detail.getString(R.string.broker_protocol_toast), ShadowToast.getTextOfLatestToast());
        // Lets any late work run before checking that no order request was made.
        ScreenRig.idleFor(200);
        assertNull(mServer.lastRequest(5005));
        ((CheckBox) detail.findViewById(R.id.checkBox)).setChecked(true);
        tap(detail.findViewById(R.id.submit));
        // With the box ticked, the order is sent, and the -8 answer shows the already-hired toast.
        idleUntil("already hired", () -> "您已聘用此经纪人，可到我的网络经纪人中查看".equals(ShadowToast.getTextOfLatestToast()));

        mServer.answer(5005, 0, entity("{\"orderNo\":\"BK2\",\"isPay\":false,\"price\":\"200\"}"));
        tap(detail.findViewById(R.id.submit));
        Intent pay = openedForResult(detail, PaymentNewActivity.class);
        // A cancelled payment must neither open the success screen nor finish the detail screen.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(detail).peekNextStartedActivity();
        assertTrue(next == null || !BrokerSuccessfulActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(detail.isFinishing());
        // The same payment request then succeeds, and only this leads on to the success screen.
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, new Intent());
        BrokerSuccessfulActivity success = start(BrokerSuccessfulActivity.class, opened(detail, BrokerSuccessfulActivity.class));
        // hired without a house: the way on is to the user's brokers, not to more brokers for a house
        assertEquals(View.GONE, success.findViewById(R.id.continueBtn).getVisibility());
        tap(success.findViewById(R.id.selectBtn));
        opened(success, UserBrokerRentActivity.class);

        // Error -7 on the detail command shows the invalid-broker toast and leaves the
        // introduction empty.
        mServer.answer(5006, -7, "");
        BrokerDetailActivity gone = start(BrokerDetailActivity.class, new Intent().putExtra("extra_broker_id", "A0"));
        idleUntil("no broker", () -> "经纪人资料非法或不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(gone, R.id.des));
    }

    @Test
    public void commentAndComplaintFormsRefuseWhatTheyCheck() {
        // Source type 6 here only lets the screen open. Both tries below are refused before any
        // request is sent.
        PublishCommentActivity publish = start(PublishCommentActivity.class, new Intent().putExtra("extra_comment_source_type_key", "6"));
        tap(publish.findViewById(R.id.supportBarRight));
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.commentEdit, "很好");
        tap(publish.findViewById(R.id.supportBarRight));
        // "很好" is 2 characters, below the 10-character minimum in the toast.
        assertEquals("评论内容不能少于10个字符", ShadowToast.getTextOfLatestToast());

        Intent fromRent = new Intent().putExtra("extra_broker_service_id", "S1").putExtra("extra_broker_id", "A9");
        BrokerApplyDrawbackActivity drawback = start(BrokerApplyDrawbackActivity.class, fromRent);
        type(drawback, R.id.commentEdit, "没有带看");
        tap(drawback.findViewById(R.id.supportBarRight));
        // Text without a reason is refused first; with a reason but empty text, the description
        // toast follows.
        assertEquals("请选择退款理由", ShadowToast.getTextOfLatestToast());
        tap(((android.view.ViewGroup) drawback.findViewById(R.id.rgReason)).getChildAt(0));
        type(drawback, R.id.commentEdit, "");
        tap(drawback.findViewById(R.id.supportBarRight));
        assertEquals("请详细描述退款理由", ShadowToast.getTextOfLatestToast());
        BrokerPublishComplaintActivity complaint = start(BrokerPublishComplaintActivity.class, fromRent);
        tap(complaint.findViewById(R.id.supportBarRight));
        // An empty complaint is refused before the confirm dialog.
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());

        com.quavozo.app.api.impl.entity.House house = new com.google.gson.Gson().fromJson(HOUSE, com.quavozo.app.api.impl.entity.House.class);
        SubmitReviewActivity review = start(SubmitReviewActivity.class, new Intent().putExtra("house", house));
        tap(review.findViewById(R.id.tv_submit));
        // Ratings are checked first, then a length of 20 to 50 characters, then at least one
        // picture. Each step is cleared in turn to reach the next toast.
        assertEquals("请给房源信息打分", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.house_rating, R.id.attitude_rating, R.id.facility_rating}) {
            ((android.widget.RatingBar) review.findViewById(id)).setRating(4);
        }
        // "房子不错" is 4 characters, short of the 20 minimum.
        type(review, R.id.tv_review, "房子不错");
        tap(review.findViewById(R.id.tv_submit));
        assertEquals("请输入20-50字之间", ShadowToast.getTextOfLatestToast());
        type(review, R.id.tv_review, "房子和照片一样，房东很热情，周边配套齐全，交通方便");
        tap(review.findViewById(R.id.tv_submit));
        assertEquals("请添加看房图片", ShadowToast.getTextOfLatestToast());
        // The high-praise form is refused at its first score.
        SubmitHighPraiseActivity praise = start(SubmitHighPraiseActivity.class, new Intent().putExtra("houseid", "H1"));
        tap(praise.findViewById(R.id.tv_submit));
        assertEquals("请给整洁卫生打分", ShadowToast.getTextOfLatestToast());
        // Lets late work run before checking that none of the forms above reached the server.
        ScreenRig.idleFor(200);
        for (int command : new int[]{3094, 9451, 6002, 3210, 6127}) {
            assertNull(mServer.lastRequest(command));
        }
    }

    @Test
    public void repeatedDrawbackAndComplaintAreRefusedByTheServer() {
        // Both commands answer -8, which the app shows as a refusal of a repeat.
        mServer.answer(9451, -8, "");
        mServer.answer(6002, -8, "");
        Intent fromRent = new Intent().putExtra("extra_broker_service_id", "S1").putExtra("extra_broker_id", "A9");
        BrokerApplyDrawbackActivity drawback = start(BrokerApplyDrawbackActivity.class, fromRent);
        tap(((android.view.ViewGroup) drawback.findViewById(R.id.rgReason)).getChildAt(2));
        type(drawback, R.id.commentEdit, "服务没有完成");
        tap(drawback.findViewById(R.id.supportBarRight));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        idleUntil("refused", () -> "不能重复申请退款".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the screen stays open so the user can leave.
        assertFalse(drawback.isFinishing());
        BrokerPublishComplaintActivity complaint = start(BrokerPublishComplaintActivity.class, fromRent);
        type(complaint, R.id.commentEdit, "态度很差");
        tap(complaint.findViewById(R.id.supportBarRight));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        idleUntil("refused", () -> "不能重复投诉".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(complaint.isFinishing());
    }

    @Test
    public void highPraiseTakesAPictureFromItsAddTile() {
        mServer.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/p1.jpg,61");
        // The grid starts with only the add tile, at child 0.
        SubmitHighPraiseActivity praise = start(SubmitHighPraiseActivity.class, new Intent().putExtra("houseid", "H1"));
        final android.widget.AdapterView<?> grid = praise.findViewById(R.id.good_gridView);
        // The SharedRentTest helper picks a picture from the add tile's image, and the upload
        // answer then adds a second tile.
        SharedRentTest.pickPicture(praise, grid.getChildAt(0).findViewById(R.id.iv_rental_contract));
        idleUntil("picture", () -> grid.getAdapter().getCount() == 2);
    }
}
