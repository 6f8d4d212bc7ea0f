package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.data;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The tenant's home, profile (leave VIP), more (feedback), news, rent demands, good ideas, events. */
@RunWith(RobolectricTestRunner.class)
public class TenantHomeTest {

    /**
     * sum is 12 but only two houses are listed; the home's list counts 4 rows for them.
     */
    static final String HOUSES = "{\"sum\":\"12\",\"list\":[{\"houseId\":\"101\",\"title\":\"阳光小区两居\",\"updateTime\":\"1764554400000\"},"
            + "{\"houseId\":\"102\",\"title\":\"望京一居\",\"updateTime\":\"1764554400000\"}]}";
    /** The login answer's user (it always carries stockNum). */
    static final String USER = ScreenRig.USER_JSON.replace("}", ",\"stockNum\":0}");
    /**
     * The login user with its name changed and vipType 3 appended; the profile shows the super-VIP
     * view for it.
     */
    static final String VIP = USER.replace("小王", "王大").replace("}", ",\"vipType\":\"3\"}");
    /**
     * Shared by fresh and sent. Each fresh call replaces it.
     */
    static ServerStandIn sServer;

    /** The server reset; a fresh install with the start's cities (3099) and 北京 chosen. */
    static ServerStandIn fresh() {
        sServer = ScreenRig.server();
        try {
            // Reads the stored answer file and keeps only its result object, parsed as OpenCities.
            String json = new String(Files.readAllBytes(new File(ServerStandIn.DATA_DIR, "3099.json").toPath()), "UTF-8");
            JsonElement cities = JsonParser.parseString(json).getAsJsonObject().get("result");
            ScreenRig.freshInstall().getOpenCityData().setOpenCities(new Gson().fromJson(cities, OpenCityData.OpenCities.class));
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
        data().setCitySelected("北京");
        data().mAction = 0;
        // Every test gets a 2013 answer with pushCount 0 and an empty list.
        sServer.answer(2013, 0, entity("{\"pushCount\":\"0\",\"list\":[]}"));
        return sServer;
    }

    /** The value under key in the last request of the command, as text. */
    static String sent(int command, String key) {
        ServerStandIn.Request request = sServer.lastRequest(command);
        JsonElement value = request == null ? null : request.json().get(key);
        // Unlike ShortRentTest.sent, arrays and objects come back as their JSON text, so demandIds
        // compares with ["d9"]. Absent keys and JSON null both give null. It expects the request
        // to have a JSON body.
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static TenantMainActivity home() {
        return start(TenantMainActivity.class);
    }

    static TenantMainActivity profile() {
        TenantMainActivity main = home();
        // Taps the mainTabMy tab on the same activity rather than starting a new screen.
        tap(main.findViewById(R.id.mainTabMy));
        return main;
    }

    static String started(Activity from) {
        // Consumes the started intent, so a second call sees the next start or fails.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen the last one started, started in turn. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The click a tap gives, for views in a list header that a tap from the window misses. */
    static void click(View view) {
        // performClick skips the window's hit test that a tap relies on. ScreenRig.idleFor(50)
        // then runs before the caller checks anything.
        view.performClick();
        ScreenRig.idleFor(50);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ServerStandIn mServer;

    @Before
    public void setUp() {
        // Assigns mServer and sServer from the one fresh call.
        mServer = fresh();
    }

    @Test
    public void homeShowsAdsAndRecommendedHousesAndOpensEntries() {
        mServer.answer(5051, 0, entity("[{\"picUrl\":\"" + mServer.getHttpBase() + "ad/1.png\"}]"));
        mServer.answer(3008, 0, entity(HOUSES));
        mServer.answer(3191, 0, entity("{\"todayHouseNum\":42,\"todayJoinNum\":7,\"todayVipNum\":3}"));
        final TenantMainActivity main = home();
        final ListView list = main.findViewById(R.id.list);
        // Two houses give 4 rows, as HOUSES notes.
        idleUntil("recommended", () -> list.getAdapter().getCount() == 4);
        // The chosen city 北京 is sent as its pinyin.
        assertEquals("beijing", sent(3008, "cityNamePy"));
        assertEquals("AD_INDEX_FK", sent(5051, "adType"));
        // Counters come from the 3191 answer, spread over views; demText04 is expected to show 4
        // and qzText05 to show 7.
        idleUntil("counters", () -> "4".equals(text(main, R.id.demText04)) && "7".equals(text(main, R.id.qzText05)));
        // Position 1 is house 101, so clicking it starts a screen with house_id 101.
        list.performItemClick(null, 1, 0);
        assertEquals("101", shadowOf(main).getNextStartedActivity().getStringExtra("house_id"));
        tap(main.findViewById(R.id.mainTabMy));
        // No one is logged in here, so the profile tab shows the login panel.
        assertTrue(main.findViewById(R.id.loginPannel).isShown());
    }

    @Test
    public void profileShowsTheServersUserAndLeavesVip() {
        ScreenRig.logIn(USER);
        mServer.answer(1503, 0, entity(VIP));
        mServer.answer(3090, 0, entity("{\"stockNum\":0,\"hasBuyNum\":0,\"remainBuyNum\":1}"));
        mServer.answer(1523, 0, entity("{\"price\":\"100\"}"));
        final TenantMainActivity main = profile();
        // The name comes from the 1503 answer, not from the logged-in user, which shows the
        // profile refreshes from the server.
        idleUntil("user info", () -> "王大".equals(text(main, R.id.username)));
        assertTrue(main.findViewById(R.id.userSuperVipView).isShown());
        tap(main.findViewById(R.id.userInfoPannel));
        final TenantUserInfoActivity info = next(main, TenantUserInfoActivity.class);
        idleUntil("vip duration", () -> "立即加入VIP".equals(text(info, R.id.becomeVip)));
        assertEquals("VIP会员", text(info, R.id.exitVip));
        // Leaving VIP is confirmed through the dialog's btnOkText. The success toast repeats the
        // 1523 price as the refund of 100.
        tap(info.findViewById(R.id.exitVip));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkText));
        idleUntil("left", () -> "会员身份：普通会员".equals(text(info, R.id.vipFlag)));
        assertEquals("u42", sent(1523, "userId"));
        assertEquals("您已经成功退出VIP会员，购买VIP会员的费用100元已退到您的账户余额中！", ShadowToast.getTextOfLatestToast());
        // The stored login user is updated as well, not only the screen.
        assertFalse(data().getUserData().getLoginUser(false).isSuperVip());
    }

    @Test
    public void feedbackFromMoreIsSentAndEmptyTextRefused() {
        ScreenRig.logIn(USER);
        mServer.answer(3031, 0, entity("{\"result\":\"true\"}"));
        TenantMainActivity main = profile();
        tap(main.findViewById(R.id.moreView));
        TenantMoreActivity more = next(main, TenantMoreActivity.class);
        tap(more.findViewById(R.id.feedback));
        FeedbackActivity feedback = next(more, FeedbackActivity.class);
        tap(feedback.findViewById(R.id.feedbackSubmit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The empty text is refused before any 3031 request is made.
        assertNull(mServer.lastRequest(3031));
        // Leading and trailing spaces are trimmed before sending.
        type(feedback, R.id.feedbackContent, " 希望多些地铁房 ");
        tap(feedback.findViewById(R.id.feedbackSubmit));
        idleUntil("sent", feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("希望多些地铁房", sent(3031, "content"));
        // userName is the logged-in user's name.
        assertEquals("小王", sent(3031, "userName"));
    }

    @Test
    public void newsWithAnEmptyPictureListAreListed() {
        // Both lists carry empty pictureUrls arrays; the screen must still list them.
        mServer.answer(3091, 0, entity("{\"index\":[{\"id\":\"n0\",\"title\":\"头条\",\"pictureUrls\":[]}],"
                + "\"liebiao\":[{\"id\":\"n1\",\"title\":\"租房新政\",\"type\":\"政策\",\"pictureUrls\":[]}]}"));
        TenantMainActivity main = home();
        click(main.findViewById(R.id.service01));
        NewsMessageActivity news = next(main, NewsMessageActivity.class);
        final ListView list = news.findViewById(R.id.list);
        idleUntil("news", () -> list.getCount() > 1);
        // Position 1 holds the first liebiao item in both news tests, whether index has one entry
        // or none.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("租房新政", ((TextView) row.findViewById(R.id.housetitle)).getText().toString());
    }

    @Test
    public void newsAreListedSearchedAndOpened() {
        mServer.answer(3091, 0, entity("{\"index\":[],\"liebiao\":[{\"id\":\"n1\",\"title\":\"租房新政\",\"type\":\"政策\"}]}"));
        mServer.answer(3104, 0, entity("{\"sum\":\"1\",\"list\":[{\"newsId\":\"n2\",\"title\":\"北京租金上涨\",\"updateTime\":\"2026-12-02 10:00:00\"}]}"));
        TenantMainActivity main = home();
        click(main.findViewById(R.id.service01));
        NewsMessageActivity news = next(main, NewsMessageActivity.class);
        final ListView list = news.findViewById(R.id.list);
        idleUntil("news", () -> list.getCount() > 1);
        // The news screen asks with type 15.
        assertEquals("15", sent(3091, "type"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("租房新政", ((TextView) row.findViewById(R.id.housetitle)).getText().toString());
        click(row.findViewById(R.id.contentLayout));
        // The detail screen's title is the news item's type, not its title.
        assertEquals("政策", text(next(news, NewsDetailActivity.class), R.id.supportBarTitle));

        tap(news.findViewById(R.id.searchEdit));
        SearchNewsActivity search = next(news, SearchNewsActivity.class);
        type(search, R.id.searchEdit, "租金");
        tap(search.findViewById(R.id.supportBarSearch));
        final ListView found = search.findViewById(R.id.list);
        idleUntil("found", () -> found.getAdapter().getCount() == 1);
        // The search sends the typed text as keyword.
        assertEquals("租金", sent(3104, "keyword"));
        click(found.getAdapter().getView(0, null, found).findViewById(R.id.contentLayout));
        // The found item's title goes to the detail screen as extra_news_detail_title.
        assertEquals("北京租金上涨", shadowOf(search).getNextStartedActivity().getStringExtra("extra_news_detail_title"));
    }

    /** The whole-rent form: 住宅, the first place the picker offers, 二居, 2000-4000, the first time. */
    private static void fillDemand(RentalDemandActivity demand) {
        check(demand, R.id.HouseTypeRadioGroup, 0);
        // The location picker is accepted with its first place. The demand test expects that place
        // shown as text and sent as districtId.
        click(demand.findViewById(R.id.houseLocation));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        check(demand, R.id.HuXingRadioGroup, 1);
        check(demand, R.id.MoneyRadioGroup, 1);
        check(demand, R.id.addTimeRadioGroup, 0);
    }

    private static void check(Activity activity, int group, int index) {
        // Clicks the child at the given index of a radio group, so the index follows the layout's
        // order of buttons.
        click(((ViewGroup) activity.findViewById(group)).getChildAt(index));
    }

    @Test
    public void rentDemandIsPostedListedAndClosed() {
        ScreenRig.logIn(USER);
        // 3175 answering "0" lets the demand be posted; answering "1" in a later test brings the
        // once-a-day refusal.
        mServer.answer(3175, 0, entity("{\"result\":\"0\"}"));
        mServer.answer(3036, 0, entity("{\"demandId\":\"d9\"}"));
        TenantMainActivity main = home();
        click(main.findViewById(R.id.btnDemannd));
        RentalDemandActivity demand = next(main, RentalDemandActivity.class);
        fillDemand(demand);
        assertEquals("东城区-王府井", text(demand, R.id.houseLocation));
        tap(demand.findViewById(R.id.btnOk));
        idleUntil("posted", demand::isFinishing);
        // Four fields joined with slashes: the money range and room choice from fillDemand and the
        // district of the first place.
        assertEquals("2000/4000/2/110101", sent(3036, "priceMin") + "/" + sent(3036, "priceMax") + "/" + sent(3036, "room") + "/" + sent(3036, "districtId"));
        // The new demand id d9 is passed to the screen started after posting.
        assertEquals("d9", shadowOf(demand).getNextStartedActivity().getStringExtra("extra_buy_service_demand_id"));

        // isComplain is set to 1 in the list answer before the demands screen opens.
        mServer.answer(3037, 0, entity(DEMANDS.replace("\"isComplain\":0", "\"isComplain\":1")));
        mServer.answer(3041, 0, entity("{\"result\":true}"));
        TenantMainActivity me = profile();
        tap(me.findViewById(R.id.userDemandView));
        UserDemandNewActivity mine = next(me, UserDemandNewActivity.class);
        final ListView list = mine.findViewById(R.id.listView);
        // One demand gives a count of 2 for this list.
        idleUntil("own demands", () -> list.getCount() == 2);
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.demand_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        // Closing sends demandIds as a JSON array holding the one id.
        idleUntil("closed", () -> "[\"d9\"]".equals(sent(3041, "demandIds")));
    }

    static final String DEMANDS = "[{\"id\":\"d9\",\"houseId\":\"101\",\"isClose\":0,\"isComplain\":0,\"recommendState\":\"11\",\"propertyType\":\"1\","
            + "\"priceMin\":\"2000\",\"priceMax\":\"4000\",\"createTime\":\"2026-12-01 10:00:00\"}]";

    @Test
    public void matchedDemandWithoutHousesOffersTheSecurityService() {
        ScreenRig.logIn(USER);
        // a type-4 demand, matched (state 23), with no matched house list and the service not open
        mServer.answer(3037, 0, entity(DEMANDS.replace("\"recommendState\":\"11\"", "\"recommendState\":\"23\",\"recommendType\":\"4\",\"securityApply\":\"0\"")));
        UserDemandActivity demands = start(UserDemandActivity.class);
        final ListView list = demands.findViewById(R.id.listView);
        idleUntil("demands", () -> list.getChildCount() == 1);
        // The row's demandDisplay is tapped first; after that the security view is tapped and its
        // dialog asks to open the service.
        tap(list.getChildAt(0).findViewById(R.id.demandDisplay));
        tap(list.getChildAt(0).findViewById(R.id.security));
        assertEquals("是否立即开启租房保服务？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void goodIdeaIsSentAndWinnersListed() {
        ScreenRig.logIn(USER);
        mServer.answer(3078, 0, entity("[{\"userName\":\"李四\",\"mobile\":\"139****0000\",\"result\":\"一等奖\"}]"));
        mServer.answer(3031, 0, entity("{\"result\":\"true\"}"));
        TenantMainActivity main = home();
        click(main.findViewById(R.id.service02));
        GoodIdeaActivity idea = next(main, GoodIdeaActivity.class);
        final ListView winners = idea.findViewById(R.id.goodIdeaList);
        // Winners are answered by 3078 and listed one row each.
        idleUntil("winners", () -> winners.getAdapter() != null && winners.getAdapter().getCount() == 1);
        assertEquals("李四", ((TextView) winners.getAdapter().getView(0, null, winners).findViewById(R.id.userName)).getText().toString());
        type(idea, R.id.goodIdeaContent, "房源页加视频看房");
        tap(idea.findViewById(R.id.okBtn));
        // The idea is sent as content on 3031, the same command feedback uses. The screen then
        // closes and starts GoodIdeaSuccessActivity.
        idleUntil("sent", idea::isFinishing);
        assertEquals("房源页加视频看房", sent(3031, "content"));
        assertEquals(GoodIdeaSuccessActivity.class.getName(), started(idea));
    }

    @Test
    public void eventsPageOpensItsEntries() {
        // The view mode is set to tenant before the screen starts.
        data().setViewMode(MainData.VIEW_MODE_TENANT);
        EventsActivity events = start(EventsActivity.class);
        ListView list = events.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The second entry starts nothing; the third starts UserRewardActivity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(events).getNextStartedActivity());
        list.performItemClick(null, 2, 2);
        assertEquals(UserRewardActivity.class.getName(), started(events));
    }

    @Test
    public void missingFieldsAndSecondDemandOfTheDayAreRefused() {
        ScreenRig.logIn(USER);
        mServer.answer(3175, 0, entity("{\"result\":\"1\"}"));
        RentalDemandActivity demand = start(RentalDemandActivity.class);
        // Checks run in order: demand type, then location, then the contact name, then the daily
        // limit.
        tap(demand.findViewById(R.id.btnOk));
        assertEquals("请选择求租类型", ShadowToast.getTextOfLatestToast());
        check(demand, R.id.HouseTypeRadioGroup, 0);
        tap(demand.findViewById(R.id.btnOk));
        assertEquals("请选择房屋位置", ShadowToast.getTextOfLatestToast());
        // Waits until canRentDemand turns false from the 3175 answer "1", so the daily limit is in
        // force before the form is completed.
        idleUntil("count checked", () -> !ReflectionHelpers.<Boolean>getField(demand, "canRentDemand"));
        fillDemand(demand);
        type(demand, R.id.contactNameEdit, "Tom");
        tap(demand.findViewById(R.id.btnOk));
        // A Latin name is refused, since the name must be 1 to 4 Chinese characters.
        assertEquals("姓名请输入1~4个汉字", ShadowToast.getTextOfLatestToast());
        type(demand, R.id.contactNameEdit, "小王");
        tap(demand.findViewById(R.id.btnOk));
        assertEquals("每天只能发布一次求租", ShadowToast.getTextOfLatestToast());
        // The daily limit stops the demand before any 3036 request.
        assertNull(mServer.lastRequest(3036));

        tap(start(GoodIdeaActivity.class).findViewById(R.id.okBtn));
        assertEquals("内容不能为空，请填写", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRefusalsAreShown() {
        ScreenRig.logIn(VIP);
        // -1 from 3031 shows the failure toast and keeps the feedback screen open.
        mServer.answer(3031, -1, "");
        FeedbackActivity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.feedbackContent, "建议");
        tap(feedback.findViewById(R.id.feedbackSubmit));
        idleUntil("refused", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        // Code -3037 from 1523 refuses leaving VIP, and the stored user stays super VIP.
        mServer.answer(1523, -3037, "");
        TenantUserInfoActivity info = start(TenantUserInfoActivity.class);
        tap(info.findViewById(R.id.exitVip));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkText));
        idleUntil("refused", () -> "您已经使用过vip不能退出！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(data().getUserData().getLoginUser(false).isSuperVip());

        // "去看房" of the demands screen asks the main screen for its rental tab (北京: the exclusive service)
        UserDemandActivity demands = start(UserDemandActivity.class);
        tap(demands.findViewById(R.id.lookHouse));
        // lookHouse starts the main screen, which then starts ServiceExclusiveActivity; both
        // starts are checked in turn.
        assertEquals(ServiceExclusiveActivity.class.getName(), started(next(demands, TenantMainActivity.class)));
    }

    @Test
    public void myServiceTabOpensOnceLoggedInFromIt() {
        TenantMainActivity main = home();
        tap(main.findViewById(R.id.mainTabMyService));
        // Without a login, the my-service tab starts the login screen.
        assertEquals(UserLoginActivity.class.getName(), started(main));
        ScreenRig.logIn(USER);
        tap(main.findViewById(R.id.mainTabMyService));
        // After logging in, the same tab is selected instead of starting a screen.
        assertTrue(main.findViewById(R.id.mainTabMyService).isSelected());
    }
}
