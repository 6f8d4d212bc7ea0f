package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.util.area.AreaDataDao;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Area J, short rent: the home (banners, features, recommended houses, city, where to go), the
 * house list and detail, booking (persons), my orders, publishing a house and complaints.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortRentTest {

    /**
     * One house reused as a list item, as the detail answer and as an embedded houseInfo. Tests
     * derive variants with String.replace, so the title text must appear only once in the string
     * for a replace to change only the title.
     */
    private static final String HOUSE = "{\"houseId\":\"s1\",\"title\":\"西湖边小屋\",\"address\":\"杭州西湖区\",\"rentPrice\":\"300\","
            + "\"rentType\":\"1\",\"houseType\":\"1\",\"room\":\"2\",\"peopleNumber\":\"4\",\"bed\":\"2\",\"facilities\":\"无线网络,空调\",\"updateTime\":\"1462060800000\"}";
    /**
     * Set anew in setUp before each test. Every queued answer and every lastRequest below goes
     * through this one instance.
     */
    private ServerStandIn mServer;

    /**
     * The city and the login are set before any screen starts. The home then sends 北京 as keyword,
     * and the order screens send the logged-in user's id (u42).
     */
    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        SharedRentTest.inBeijing();
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives null, not an exception, when the command was never requested, its body has no JSON, or
     * the key is absent. That lets it sit inside idleUntil conditions checked before the request
     * exists. Values are read with getAsString, so a rows value of 20 compares as "20".
     */
    private String sent(int command, String key) {
        ServerStandIn.Request request = mServer.lastRequest(command);
        JsonObject json = request == null ? null : request.json();
        return json == null || !json.has(key) ? null : json.get(key).getAsString();
    }

    /**
     * Takes the intent the activity last started without a result request, which
     * getNextStartedActivity removes from the shadow's queue. It checks the target class and
     * starts that class with the same intent, so extras such as house_id reach it. If nothing was
     * started, it fails with NullPointerException rather than an assertion.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The short-rent home with one recommended house and its features. */
    private ShortRentActivity home() {
        // Both answers are queued before the screen starts so they are in place when the home asks
        // for them.
        mServer.answer(6121, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE + "]}"));
        mServer.answer(6131, 0, entity("[{\"featureName\":\"城市中心\"},{\"featureName\":\"名校附近\"},"
                + "{\"featureName\":\"景区游玩\"},{\"featureName\":\"修身养性\"}]"));
        final ShortRentActivity home = start(ShortRentActivity.class);
        final ListView list = home.findViewById(R.id.recommended_list);
        // One house gives an adapter count of 2, so the list carries one row besides the house.
        // The house sits at position 1, as the price check below reads it. An answer with no list
        // still gives a count of 1.
        idleUntil("recommended", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return home;
    }

    @Test
    public void homeShowsFeaturesAndHousesThenCityAndWhereToGo() {
        mServer.answer(5051, 0, entity("[{\"picUrl\":\"" + mServer.getHttpBase() + "ad/1.png\"}]"));
        final ShortRentActivity home = home();
        // home() waits only for the list, so the feature text is awaited on its own; the first of
        // the four names lands in center_text.
        idleUntil("features", () -> "城市中心".equals(text(home, R.id.center_text)));
        assertEquals("北京", sent(6121, "keyword"));
        final ListView list = home.findViewById(R.id.recommended_list);
        // rentPrice 300 is shown as ¥300/晚 in the row. The detail screen instead shows a
        // full-width ￥, as asserted later.
        assertEquals("¥300/晚", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.preferential)).getText().toString());
        // The home asks for banners with adType AD_INDEX_DZ.
        assertEquals("AD_INDEX_DZ", sent(5051, "adType"));

        // the short-rent city tables as the splash fills them from the open cities
        OpenCityData.OpenCities open = ScreenRig.data().getOpenCityData().getOpenCities();
        // The city tables are filled by hand from the open-city data, so the city picker has hot
        // and open cities to offer.
        AreaDataDao dao = new AreaDataDao(home);
        dao.saveShortRentHotCities(open.hotCity);
        dao.saveShortRentOpenCities(open.openCity);
        tap(home.findViewById(R.id.supportBarCity));
        // The city picker is opened for a result; its intent is kept so the result can be
        // delivered back with it.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        ShortRentSelectCityActivity cities = start(ShortRentSelectCityActivity.class, pick.intent);
        AdapterView<?> hot = cities.findViewById(R.id.hot_city_gridview);
        // Picks the second hot city. The assertions expect 上海, so this depends on the order of
        // hotCity in the open-city data.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        // Queued before the result is delivered, so the reload caused by the city change gets 外滩小屋
        // instead of the first house.
        mServer.answer(6121, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE.replace("西湖边小屋", "外滩小屋") + "]}"));
        // The picker's result code and intent are handed to the home explicitly, as receiveResult
        // requires.
        shadowOf(home).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海", text(home, R.id.supportBarCity));
        // The reload is awaited until both the keyword sent and the house shown belong to the new
        // city; count 2 is still one house plus the extra row.
        idleUntil("上海's houses only", () -> "上海".equals(sent(6121, "keyword")) && list.getAdapter().getCount() == 2
                && "外滩小屋".equals(((ShortRentHouse) list.getAdapter().getItem(1)).title));

        tap(home.findViewById(R.id.search_text));
        pick = shadowOf(home).getNextStartedActivityForResult();
        ShortRentToWhereActivity where = start(ShortRentToWhereActivity.class, pick.intent);
        ((EditText) where.findViewById(R.id.shortrent_towhere)).setText("杭");
        final AdapterView<?> found = where.findViewById(R.id.search_list);
        idleUntil("filtered", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(pick.intent, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertEquals("杭州", text(home, R.id.supportBarCity));
    }

    @Test
    public void houseListWithMapOpensTheDetail() {
        ShortRentActivity home = home();
        // Queued again because the list screen makes its own 6121 request on opening.
        mServer.answer(6121, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE + "]}"));
        tap(home.findViewById(R.id.quickly_findroom));
        ShortRentHouseListActivity houses = next(home, ShortRentHouseListActivity.class);
        final ListView list = houses.findViewById(R.id.list);
        idleUntil("houses", () -> list.getAdapter().getCount() == 1);
        // The list screen asks for pages of 10 rows.
        assertEquals("10", sent(6121, "rows"));
        // The right-hand bar image switches to the map: the screen then asks for 20 rows and shows
        // houseMap. A second tap goes back to the list.
        tap(houses.findViewById(R.id.SupportBarRightImg));
        idleUntil("map page", () -> "20".equals(sent(6121, "rows")));
        assertEquals(View.VISIBLE, houses.findViewById(R.id.houseMap).getVisibility());
        tap(houses.findViewById(R.id.SupportBarRightImg));
        idleUntil("list again", () -> list.getAdapter().getCount() == 1);

        // The detail answer is queued before the row click, since the detail screen requests house
        // s1 while starting.
        mServer.answer(6107, 0, entity(HOUSE));
        list.performItemClick(list.getChildAt(0), 0, 0);
        final ShortHouseDetailsActivity detail = next(houses, ShortHouseDetailsActivity.class);
        idleUntil("detail", () -> "西湖边小屋".equals(text(detail, R.id.title)));
        assertEquals("s1", sent(6107, "houseId"));
        // The detail price uses the full-width ￥, unlike the list row.
        assertEquals("￥300/晚", text(detail, R.id.price));
    }

    @Test
    public void bookingTakesAPersonWhoseNameAndIdAreChecked() {
        mServer.answer(6107, 0, entity(HOUSE));
        // Started directly with a house_id extra, skipping the home and the list.
        final ShortHouseDetailsActivity detail = start(ShortHouseDetailsActivity.class,
                new Intent(ScreenRig.data().getContext(), ShortHouseDetailsActivity.class).putExtra("house_id", "s1"));
        idleUntil("detail", () -> "西湖边小屋".equals(text(detail, R.id.title)));
        tap(detail.findViewById(R.id.subscribe));
        ShortRentReserveActivity reserve = next(detail, ShortRentReserveActivity.class);
        // The reserve screen shows the house title it was opened from.
        assertEquals("西湖边小屋", text(reserve, R.id.title));

        tap(reserve.findViewById(R.id.addPersonBtn));
        ShadowActivity.IntentForResult add = shadowOf(reserve).getNextStartedActivityForResult();
        ShortRentAddPersonActivity person = start(ShortRentAddPersonActivity.class, add.intent);
        // With both fields empty, next is refused with the real-name toast; the name is checked
        // before the id.
        tap(person.findViewById(R.id.nextBtn));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) person.findViewById(R.id.name)).setText("王小明");
        ((EditText) person.findViewById(R.id.idCardNum)).setText("110105199003071234");
        // The first id number is refused and idCardView stays GONE. Changing its last character
        // gives a number the screen accepts.
        tap(person.findViewById(R.id.nextBtn));
        assertEquals("证件号码有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, person.findViewById(R.id.idCardView).getVisibility());
        ((EditText) person.findViewById(R.id.idCardNum)).setText("110105199003071239");
        // Birthday and sex are filled from the id number as soon as it is typed, before next is
        // tapped again.
        assertEquals("1990-03-07", text(person, R.id.birthday));
        assertEquals("男", text(person, R.id.sex));
        tap(person.findViewById(R.id.nextBtn));
        // isFinishing shows that the add-person screen closed itself. Its result is then handed to
        // the reserve screen, which shows the name and the id with its label prefix.
        assertTrue(person.isFinishing());
        shadowOf(reserve).receiveResult(add.intent, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertEquals("王小明", text(reserve, R.id.name));
        assertEquals("身份证号：110105199003071239", text(reserve, R.id.idCard));
    }

    /** Hosts the my-orders fragment, which no screen of the program shows. */
    public static class OrdersHost extends support.vx.app.SupportActivity {
        /**
         * Builds a FrameLayout with id contentContainer as the whole content and adds the orders
         * fragment with commitNow. The fragment's views therefore exist by the time start returns,
         * and findViewById on the host finds them.
         */
        @Override
        protected void onCreateSupport(android.os.Bundle savedInstanceState) {
            super.onCreateSupport(savedInstanceState);
            android.widget.FrameLayout content = new android.widget.FrameLayout(this);
            content.setId(R.id.contentContainer);
            setContentView(content);
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, new ShortRentMyOrderFragment()).commitNow();
        }
    }

    /**
     * orderStatus 2 here. The landlord tests either replace the status text or replace the single
     * closing brace to add houseInfo, so each of those must appear once.
     */
    private static final String ORDER = "{\"orderId\":\"o1\",\"houseId\":\"s1\",\"title\":\"西湖边小屋\",\"startTime\":\"2016-05-01\","
            + "\"endTime\":\"2016-05-03\",\"money\":\"600\",\"orderStatus\":2}";

    /**
     * one_radio is the tab sent as type 1. The 6123 answer is queued before the host starts
     * because the fragment asks for its list while being added.
     */
    private OrdersHost myOrders() {
        mServer.answer(6123, 0, entity("{\"sum\":\"1\",\"list\":[" + ORDER + "]}"));
        OrdersHost host = start(OrdersHost.class);
        tap(host.findViewById(R.id.one_radio));
        return host;
    }

    /**
     * Waits until the adapter holds exactly one item and the list has laid out one child, so
     * getChildAt(0) is not null. A list with more rows never meets the condition.
     */
    private static View row(Activity activity, int listId) {
        final ListView list = activity.findViewById(listId);
        idleUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    @Test
    public void myOrdersGoingOnAndDoneOpenTheOrder() {
        OrdersHost host = myOrders();
        View order = row(host, R.id.fdbdetail_list);
        assertEquals("1", sent(6123, "type"));
        assertEquals("u42", sent(6123, "userId"));
        // The start and end dates of ORDER are shown as month-day pairs with the night count, 2
        // here.
        assertEquals("05-01-05-03 共2晚", ((TextView) order.findViewById(R.id.order_time)).getText().toString());
        // Tapping the house part of a row opens OrderInfoActivity.
        tap(order.findViewById(R.id.ll_house_info));
        assertEquals(OrderInfoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The second tab asks again with type 0.
        tap(host.findViewById(R.id.two_radio));
        idleUntil("done orders", () -> "0".equals(sent(6123, "type")));
    }

    @Test
    public void complaintAboutAnOrderIsSubmittedWithAPicture() {
        OrdersHost host = myOrders();
        tap(row(host, R.id.fdbdetail_list).findViewById(R.id.payorback));
        ShortRentSubmitComplaint complaint = next(host, ShortRentSubmitComplaint.class);
        tap(complaint.findViewById(R.id.tv_submit));
        // Checks run in order: empty complaint text is refused first, then a missing picture.
        assertEquals("请填写投诉信息", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.tv_review)).setText("房间与描述不符");
        tap(complaint.findViewById(R.id.tv_submit));
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());

        // The upload answers with plain text, a URL and a number separated by a comma, not a JSON
        // entity.
        mServer.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/c1.jpg,61");
        final AdapterView<?> grid = complaint.findViewById(R.id.gridView);
        // The picture is picked from the first grid cell; once it is uploaded, the grid's count
        // grows to 2.
        SharedRentTest.pickPicture(complaint, grid.getChildAt(0).findViewById(R.id.iv_rental_contract));
        idleUntil("picture", () -> grid.getAdapter().getCount() == 2);

        ((android.widget.Spinner) complaint.findViewById(R.id.spinner)).setSelection(2); // 卫生条件差
        // Spinner position 2 goes out as type "3", as asserted below.
        mServer.answer(3178, 0, entity("{\"result\":true}"));
        tap(complaint.findViewById(R.id.tv_submit));
        idleUntil("thanked", () -> "您的投诉已提交\n请等待客服审核给予您反馈。谢谢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("s1", sent(3178, "houseId"));
        assertEquals("房间与描述不符", sent(3178, "content"));
        assertEquals("3", sent(3178, "type"));
        // sent again
        mServer.answer(3178, -8, "");
        // The same form is submitted again; code -8 from 3178 brings the repeat-refused toast, so
        // the screen stays open for a second try.
        tap(complaint.findViewById(R.id.tv_submit));
        idleUntil("refused", () -> "不可重复提交!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void houseIsPublishedWithMapPositionAndLabelsThenPaid() {
        // Queued before the home starts so the publish screen's request for facilities finds its
        // answer.
        mServer.answer(6103, 0, entity("[{\"dictId\":1,\"name\":\"无线网络\"},{\"dictId\":2,\"name\":\"空调\"}]"));
        ShortRentActivity home = home();
        tap(home.findViewById(R.id.my_rental));
        ShortRentPublishHouseActivity publish = next(home, ShortRentPublishHouseActivity.class);
        final GridView features = publish.findViewById(R.id.featureGridView);
        // The adapter alone is not enough. mSupportingList is read by reflection so the test goes
        // on only after the facility answer has been stored.
        idleUntil("features and facilities", () -> features.getAdapter() != null // the answers handled, not only asked
                && !ReflectionHelpers.<List<?>>getField(publish, "mSupportingList").isEmpty());
        tap(publish.findViewById(R.id.houseAddress));
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        ShortRentPublishHouseMapActivity map = start(ShortRentPublishHouseMapActivity.class, request.intent);
        ((EditText) map.findViewById(R.id.addressEdit)).setText("文三路");
        ((EditText) map.findViewById(R.id.roomNumEdit)).setText("5号");
        // Address and room number are joined with no separator: 文三路 and 5号 are sent as 文三路5号.
        tap(map.findViewById(R.id.supportBarSubmit));
        shadowOf(publish).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        tap(publish.findViewById(R.id.supporting));
        request = shadowOf(publish).getNextStartedActivityForResult();
        ShortRentSelectLableActivity labels = start(ShortRentSelectLableActivity.class, request.intent);
        final ListView labelList = labels.findViewById(R.id.listView);
        idleUntil("labels", () -> labelList.getChildCount() == 2);
        // The second label, dictId 2, is selected, and facilities goes out as "2", the id rather
        // than the name.
        tap(labelList.getChildAt(1));
        tap(labels.findViewById(R.id.supportBarSubmit));
        shadowOf(publish).receiveResult(request.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());

        tap(publish.findViewById(R.id.publishBtn));
        // Publishing before a layout is picked is refused with a toast.
        assertEquals("请选择房屋户型", ShadowToast.getTextOfLatestToast());
        tap(publish.findViewById(R.id.roomType));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        ((EditText) publish.findViewById(R.id.square)).setText("60");
        // Each picker dialog is accepted with its default through okBtn: bedrooms, persons and the
        // two days.
        for (int id : new int[] {R.id.bedRoomView, R.id.personNumView, R.id.selectDay1View, R.id.selectDay2View}) {
            tap(publish.findViewById(id));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        }
        ((EditText) publish.findViewById(R.id.title)).setText("湖景两居");
        ((EditText) publish.findViewById(R.id.houseDesc)).setText("步行到西湖");
        ((EditText) publish.findViewById(R.id.price)).setText("300");
        tap(publish.findViewById(R.id.checkBox));
        // 6104 answers with the new house id s9. That id is sent to 6105, whose orderNo SR1
        // reaches PaymentActivity as extra_orderNo.
        mServer.answer(6104, 0, entity("{\"houseId\":\"s9\",\"result\":true}"));
        mServer.answer(6105, 0, entity("{\"orderNo\":\"SR1\",\"price\":\"20\"}"));
        tap(publish.findViewById(R.id.publishBtn));
        // peekNextStartedActivityForResult leaves the intent queued, so the
        // getNextStartedActivityForResult call below still finds it.
        idleUntil("pay", () -> PaymentActivity.class.getName().equals(shadowOf(publish).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        JsonObject sent = mServer.lastRequest(6104).json();
        assertEquals("文三路5号", sent.get("address").getAsString());
        assertEquals("湖景两居", sent.get("title").getAsString());
        assertEquals("2", sent.get("facilities").getAsString());
        assertEquals("s9", sent(6105, "houseId"));
        ShadowActivity.IntentForResult pay = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("SR1", pay.intent.getStringExtra("extra_orderNo"));
        // unpaid: the form stays; paid: the success page
        shadowOf(publish).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!publish.isFinishing());
        shadowOf(publish).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertEquals(ShortRentPublishHouseSuccessfulActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facilityPickerKeepsItsLabelsWhenTheScreenTurns() {
        mServer.answer(6103, 0, entity("[{\"dictId\":1,\"name\":\"无线网络\"},{\"dictId\":2,\"name\":\"空调\"}]"));
        ShortRentActivity home = home();
        tap(home.findViewById(R.id.my_rental));
        ShortRentPublishHouseActivity publish = next(home, ShortRentPublishHouseActivity.class);
        idleUntil("facilities", () -> !ReflectionHelpers.<List<?>>getField(publish, "mSupportingList").isEmpty());
        tap(publish.findViewById(R.id.supporting));
        // Built through an ActivityController instead of start so the activity can be recreated.
        // The picker's intent passes through ScreenRig.withSplashDone before building.
        ActivityController<ShortRentSelectLableActivity> labels = Robolectric.buildActivity(ShortRentSelectLableActivity.class,
                ScreenRig.withSplashDone(shadowOf(publish).getNextStartedActivityForResult().intent)).setup();
        // recreate runs a configuration change. The list must still lay out both labels
        // afterwards.
        labels.recreate();
        final ListView labelList = labels.get().findViewById(R.id.listView);
        idleUntil("labels again", () -> labelList.getChildCount() == 2);
    }

    @Test
    public void landlordTakesAnOrderOfHisHouse() {
        // The order is changed to orderStatus 1 and given houseInfo; that row offers btnJieDan,
        // the button tapped below.
        mServer.answer(6123, 0, entity("{\"sum\":\"1\",\"list\":[" + ORDER.replace("\"orderStatus\":2", "\"orderStatus\":1,\"houseInfo\":" + HOUSE) + "]}"));
        ShortRentActivity home = home();
        // open starts the landlord order screen from the home for house s1, and next follows that
        // start.
        ShortHouseOrderActivity.open(home, "s1");
        ShortHouseOrderActivity orders = next(home, ShortHouseOrderActivity.class);
        View order = row(orders, R.id.listView);
        assertEquals("s1", sent(6123, "houseId"));
        assertEquals("订单号:o1", ((TextView) order.findViewById(R.id.m_order_num)).getText().toString());
        // The first attempt is answered with -1 to show the failure toast. The second, answered
        // with success, sends orderId o1 and operationType 1.
        mServer.answer(6126, -1, "");
        tap(order.findViewById(R.id.btnJieDan));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("refused", () -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
        mServer.answer(6126, 0, entity("{\"result\":true}"));
        tap(order.findViewById(R.id.btnJieDan));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("taken", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("o1", sent(6126, "orderId"));
        assertEquals("1", sent(6126, "operationType"));
    }

    @Test
    public void landlordAgreesToACheckout() {
        // Replaces the only closing brace to add houseInfo and keep orderStatus 2. That row offers
        // btnArgreeExitHouse, and agreeing sends operationType 3.
        mServer.answer(6123, 0, entity("{\"sum\":\"1\",\"list\":[" + ORDER.replace("}", ",\"houseInfo\":" + HOUSE + "}") + "]}"));
        mServer.answer(6126, 0, entity("{\"result\":true}"));
        ShortRentActivity home = home();
        ShortHouseOrderActivity.open(home, "s1");
        ShortHouseOrderActivity orders = next(home, ShortHouseOrderActivity.class);
        tap(row(orders, R.id.listView).findViewById(R.id.btnArgreeExitHouse));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("agreed", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", sent(6126, "operationType"));
    }

    @Test
    public void complaintIsViewed() {
        mServer.answer(3211, 0, entity("{\"description\":\"房间与描述不符\",\"status\":1,\"imgUrls\":[\"http://127.0.0.1/img/c1.jpg\"]}"));
        // A House built by hand with the fields the complaint screen is opened with; its title is
        // shown as the complaint title.
        com.quavozo.app.api.impl.entity.House house = new com.quavozo.app.api.impl.entity.House();
        house.houseId = "s1";
        house.title = "西湖边小屋";
        house.propertyType = "1";
        ShortRentActivity home = home();
        ShortRentComplaintsActivity.open(home, house);
        final ShortRentComplaintsActivity view = next(home, ShortRentComplaintsActivity.class);
        idleUntil("complaint", () -> "房间与描述不符".equals(text(view, R.id.complaints_content)));
        assertEquals("西湖边小屋", text(view, R.id.complaints_title));
        assertEquals("s1", sent(3211, "houseId"));
        assertEquals("u42", sent(3211, "userId"));
    }

    @Test
    public void homeAnsweredWithoutAHouseListShowsNone() {
        // A body with sum 0 and no list still gives one row, the same extra row home() sees beside
        // its houses.
        mServer.answer(6121, 0, entity("{\"sum\":\"0\"}"));
        ShortRentActivity home = start(ShortRentActivity.class);
        final ListView list = home.findViewById(R.id.recommended_list);
        idleUntil("no houses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void failedListsOfferARetry() {
        // Code -1 for the home's list moves its LoadingLayout to loading_failed.
        mServer.answer(6121, -1, "");
        ShortRentActivity failed = start(ShortRentActivity.class);
        final LoadingLayout loading = failed.findViewById(R.id.loading_layout);
        idleUntil("home failed", () -> loading.getCurrentStatus() == LoadingLayout.Status.loading_failed);

        // home() queues a good answer again so a working home can open the list. Then 6121 is
        // failed again for the list screen alone.
        ShortRentActivity home = home();
        mServer.answer(6121, -1, "");
        tap(home.findViewById(R.id.quickly_findroom));
        final ShortRentHouseListActivity houses = next(home, ShortRentHouseListActivity.class);
        idleUntil("list failed", () -> ((LoadingLayout) houses.findViewById(R.id.loading_layout)).getCurrentStatus() == LoadingLayout.Status.loading_failed);
    }

    @Test
    public void ordersPageThatFailedIsAskedForAgain() {
        final OrdersHost host = myOrders();
        row(host, R.id.fdbdetail_list);
        final LoadingLayout loading = host.findViewById(R.id.loading_layout);
        // what a pull up at the list's end calls
        SwipeRefreshLayout.OnLoadListener pullUp = ReflectionHelpers.getField(host.findViewById(R.id.fdbdetail_swipeRefresh), "mOnLoadListener");
        mServer.answer(6123, -1, "");
        pullUp.onLoad();
        // The failed page asks with start 2, and the loading layout leaves the loading state
        // instead of hanging.
        idleUntil("page 2 failed", () -> "2".equals(sent(6123, "start")) && loading.getCurrentStatus() != LoadingLayout.Status.loading);
        // After the failure, the next onLoad asks for page 2 again, not page 3. Its order o2 is
        // added to o1 for 2 rows.
        mServer.answer(6123, 0, entity("{\"sum\":\"2\",\"list\":[" + ORDER.replace("o1", "o2") + "]}"));
        pullUp.onLoad();
        final ListView list = host.findViewById(R.id.fdbdetail_list);
        idleUntil("page 2", () -> list.getAdapter().getCount() == 2);
        assertEquals("2", sent(6123, "start"));
    }

    @Test
    public void homeShowsFewerThanFourFeatures() {
        mServer.answer(6131, 0, entity("[{\"featureName\":\"城市中心\"},{\"featureName\":\"名校附近\"}]"));
        mServer.answer(6121, 0, entity("{\"sum\":\"1\",\"list\":[" + HOUSE + "]}"));
        final ShortRentActivity home = start(ShortRentActivity.class);
        // With only two feature names, near_text is expected to hold the second one; the view is
        // checked for null before its text is read.
        idleUntil("features", () -> home.findViewById(R.id.near_text) != null && "名校附近".equals(text(home, R.id.near_text)));
    }
}
