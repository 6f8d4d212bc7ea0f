/*
 * Robolectric tests that drive landlord screens, and some tenant screens reached from them,
 * against a scripted server. Each test first registers canned replies for the numbered commands a
 * screen will send, through ok or server.answer. It then starts the activity and drives it with
 * clicks, dialog taps and typed text. It idles until an asynchronous condition holds and asserts
 * on the request fields sent, the views shown, toasts and started activities. The server and the
 * user data are shared through PublishTest and ScreenRig, so each reply is registered before the
 * screen start or the action that sends its command.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.PublishTest.HOUSE;
import static com.quavozo.app.ui.PublishTest.assertStarted;
import static com.quavozo.app.ui.PublishTest.click;
import static com.quavozo.app.ui.PublishTest.dialog;
import static com.quavozo.app.ui.PublishTest.giveBack;
import static com.quavozo.app.ui.PublishTest.next;
import static com.quavozo.app.ui.PublishTest.ok;
import static com.quavozo.app.ui.PublishTest.sent;
import static com.quavozo.app.ui.PublishTest.server;
import static com.quavozo.app.ui.PublishTest.shows;
import static com.quavozo.app.ui.PublishTest.text;
import static com.quavozo.app.ui.PublishTest.toast;
import static com.quavozo.app.ui.PublishTest.type;
import static com.quavozo.app.ui.PublishTest.untilSent;
import static com.quavozo.app.ui.PublishTest.untilStarted;
import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleFor;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import support.vx.app.SupportActivity;

/** Landlord home and profile, tenants' contacts and phone records, recommending, contracts, DongDong homes. */
@RunWith(RobolectricTestRunner.class)
public class LandlordTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen opens for a logged-in landlord; the profile test
        // relies on this before it logs out and checks that isUserLogin turns false.
        PublishTest.logInLandlord();
    }

    /** A tenant's contact with the house, with its contract's state, as the tenant's profile lists it. */
    private static TouchLandLordListActivity contacts(int contractStatus, int couponUsed) {
        // Builds a one-row reply for command 3156 with contact id 7; contractStatus fills
        // uploadConcatStatus and couponUsed fills useSpeedCoupon, so contacts(1, 0) gives a row
        // whose contract link leads to submitting and contacts(1, 1) one that leads to viewing.
        ok(3156, "{'list':[{'id':7,'costPrice':10,'createTime':1714500000000,'uploadConcatStatus':" + contractStatus
                + ",'useSpeedCoupon':" + couponUsed + ",'houseInfo':" + HOUSE + "}]}");
        TouchLandLordListActivity touch = start(TouchLandLordListActivity.class, new Intent().putExtra("landmoney_type", 1));
        // Returns only once the row's contract text is shown, so callers can click it straight
        // away.
        shows(touch, R.id.isshow_contract_text);
        return touch;
    }

    @Test
    public void homeListsMyHousesAndSwitchesToTenant() {
        // One house in the list reply is enough for tip1 to show its title.
        ok(3020, "{'list':[" + HOUSE + "]}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        shows(main, R.id.tip1);
        assertEquals("阳光小区 2室", text(main, R.id.tip1));
        // Opening the home also sends command 5051, and its adType field is checked here.
        assertEquals("AD_INDEX_FD", sent(5051, "adType"));
        click(main, R.id.contentLayout);
        // Tapping the house row starts a screen carrying house_id "h5", the id HOUSE holds.
        assertEquals("h5", shadowOf(main).getNextStartedActivity().getStringExtra("house_id"));
        click(main, R.id.switchToTenant);
        // Switching to tenant stores the tenant view mode in the shared data, starts
        // DivisionActivity and finishes this screen.
        assertEquals(MainData.VIEW_MODE_TENANT, data().getViewModeSelected());
        assertStarted(DivisionActivity.class, main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndLogsOut() {
        ok(1503, "{'userId':'u42','realName':'王房东','mobile':'13800138000','sex':'1','vipType':'0','safeToken':'t'}");
        // Built with a controller rather than start, so the screen can be paused, stopped and
        // later restarted to mimic leaving the profile and coming back.
        ActivityController<LandlordMainActivity> screen = Robolectric.buildActivity(LandlordMainActivity.class, ScreenRig.withSplashDone(new Intent())).setup();
        LandlordMainActivity main = screen.get();
        click(main, R.id.mainTabMy);
        // The name arrives asynchronously after the profile tab is chosen, hence the wait instead
        // of an immediate assert.
        idleUntil("user info", () -> "王房东".equals(text(main, R.id.username)));
        click(main, R.id.userInfoPannel);
        LandlordUserInfoActivity info = next(main, LandlordUserInfoActivity.class);
        assertEquals("王房东", text(info, R.id.userNickName));
        // The userId u42 from the 1503 reply is sent back on command 3090 when the info screen
        // loads.
        assertEquals("u42", sent(3090, "userId"));
        click(main, R.id.moreView);
        // Main is stopped before More opens, so its restart below runs the same lifecycle as a
        // real return to the profile.
        screen.pause().stop();
        LandlordMoreActivity more = next(main, LandlordMoreActivity.class);
        click(more, R.id.loginOut);
        tap(dialog(R.id.btnOk));
        assertTrue(more.isFinishing());
        assertFalse(data().getUserData().isUserLogin());
        // back on the profile, a user who is not logged in is sent to login
        screen.restart().start().resume();
        // Once logged out, both the login button and the service tab lead to UserLoginActivity.
        click(main, R.id.login);
        assertStarted(UserLoginActivity.class, main);
        click(main, R.id.mainTabMyService);
        assertStarted(UserLoginActivity.class, main);
    }

    @Test
    public void contactsAreDeletedAndTheirPhonesBoughtInTheCart() {
        ok(3042, "{'result':'true'}");
        // The replace inserts orderPrice and createDate before each closing brace of HOUSE, giving
        // the to-pay rows the fields they show.
        ok(3201, "{'list':[" + HOUSE.replace("}", ",'orderPrice':'10','createDate':'1714500000000'}") + "]}");
        ok(3203, "{'orderNo':'CART1','price':'10'}");
        TouchLandLordListActivity touch = contacts(0, 0);
        click(touch, R.id.delete_text);
        tap(dialog(R.id.okBtn));
        untilSent(3042);
        // The deleted contact's id 7 is sent as a one-element array of strings under idList.
        assertEquals("[\"7\"]", server.lastRequest(3042).json().get("idList").toString());

        click(touch, R.id.two_radio);
        // Fragment 1 is the to-pay page that the second radio button shows; its rows bind
        // asynchronously, so the checkbox is awaited.
        View toPay = touch.getSupportFragmentManager().getFragments().get(1).getView();
        idleUntil("to pay", () -> toPay.findViewById(R.id.delete_checkbox) != null);
        tap(toPay.findViewById(R.id.pay_now));
        // Paying with no row checked is refused with a toast before any order is made.
        assertEquals("请至少选择一套房源", toast());
        tap(toPay.findViewById(R.id.delete_checkbox));
        tap(toPay.findViewById(R.id.pay_now));
        untilStarted(touch);
        // The checked row's house id h5 goes in houseIds, and the orderNo CART1 from the 3203
        // reply is handed to PaymentNewActivity.
        assertEquals("[\"h5\"]", server.lastRequest(3203).json().get("houseIds").toString());
        Intent pay = shadowOf(touch).getNextStartedActivity();
        assertEquals(PaymentNewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("CART1", pay.getStringExtra("extra_orderNo"));
    }

    @Test
    public void toPayPageThatFailedIsAskedForAgain() {
        ok(3201, "{'list':[" + HOUSE.replace("}", ",'orderPrice':'10','createDate':'1714500000000'}") + "]}");
        TouchLandLordListActivity touch = contacts(0, 0);
        click(touch, R.id.two_radio);
        View toPay = touch.getSupportFragmentManager().getFragments().get(1).getView();
        AdapterView<?> list = toPay.findViewById(R.id.fdbdetail_list);
        idleUntil("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        LoadingLayout loading = toPay.findViewById(R.id.loading_layout);
        // what a pull up at the list's end calls
        SwipeRefreshLayout.OnLoadListener pullUp = ReflectionHelpers.getField(toPay.findViewById(R.id.fdbdetail_swipeRefresh), "mOnLoadListener");
        // A -1 code with an empty body makes the page-2 request fail.
        server.answer(3201, -1, "");
        pullUp.onLoad();
        // The failed request asked for start 2, and the loading layout shows loading_failed.
        idleUntil("page 2 failed", () -> "2".equals(sent(3201, "start")) && loading.getCurrentStatus() == LoadingLayout.Status.loading_failed);
        // The retry page uses id h6, so its row is distinct from the first and the count can reach
        // 2.
        ok(3201, "{'list':[" + HOUSE.replace("h5", "h6").replace("}", ",'orderPrice':'10','createDate':'1714500000000'}") + "]}");
        pullUp.onLoad();
        idleUntil("page 2", () -> list.getAdapter().getCount() == 2);
        // After the failure the retry asks for page 2 again, not page 3.
        assertEquals("2", sent(3201, "start"));
    }

    @Test
    public void pullRefreshThatFindsNothingEmptiesTheContactsAndToPayLists() {
        ok(3201, "{'list':[" + HOUSE.replace("}", ",'orderPrice':'10','createDate':'1714500000000'}") + "]}");
        TouchLandLordListActivity touch = contacts(0, 0);
        click(touch, R.id.two_radio);
        // Tab 0 is the contacts page fed by 3156 and tab 1 the to-pay page fed by 3201; each gets
        // one row first and then an empty refresh.
        for (int tab = 0; tab < 2; tab++) {
            View page = touch.getSupportFragmentManager().getFragments().get(tab).getView();
            AdapterView<?> list = page.findViewById(R.id.fdbdetail_list);
            idleUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            LoadingLayout loading = page.findViewById(R.id.loading_layout);
            ok(tab == 0 ? 3156 : 3201, "{'list':[]}");
            // what a pull down past the refresh point does
            SwipeRefreshLayout pullDown = page.findViewById(R.id.fdbdetail_swipeRefresh);
            // Refreshing is set first, as a real pull would do, and then the support library's
            // refresh listener, kept in mListener, is called by reflection.
            pullDown.setRefreshing(true);
            ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(pullDown, "mListener").onRefresh();
            idleUntil("refreshed", () -> loading.getCurrentStatus() != LoadingLayout.Status.loading);
            // An empty refresh reply leaves the layout in loading_empty with no rows and the
            // spinner stopped.
            assertEquals(LoadingLayout.Status.loading_empty, loading.getCurrentStatus());
            assertEquals(0, list.getAdapter().getCount());
            assertFalse(pullDown.isRefreshing());
        }
    }

    @Test
    public void phoneRecordsAreCheckedAndObjectedTo() {
        // The house carries uploadConcatStatus 2 and concatGuid cg1; cg1 is what the objection
        // later sends.
        ok(3020, "{'list':[" + HOUSE.replace("}", ",'uploadConcatStatus':2,'concatGuid':'cg1','updateConcatTime':" + System.currentTimeMillis() + "}") + "]}");
        ok(4023, "{'list':[{'name':'张租客','mobile':'13700137000','createTime':'1714600000000'}]}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.mainTabMyService);
        // The phone-records button appears only after the house list loads on the service tab.
        shows(main, R.id.btnUserConant);
        click(main, R.id.btnUserConant);
        CheckPhoneActivity phones = next(main, CheckPhoneActivity.class);
        idleUntil("phone records", () -> ((AdapterView<?>) phones.findViewById(R.id.fdbphone_list)).getChildCount() > 0);
        // The phone list is requested with house id h5.
        assertEquals("h5", sent(4023, "houseId"));

        click(main, R.id.btnYiyi);
        LandlordSubmitObjectionActivity objection = next(main, LandlordSubmitObjectionActivity.class);
        click(objection, R.id.sumbit);
        // Submitting with no detail text sends nothing on 3208.
        assertNull(server.lastRequest(3208));
        type(objection, R.id.detailEdit, "租客未入住");
        // A -8 code makes the server refuse the objection, which the screen shows as a toast.
        server.answer(3208, -8, "");
        click(objection, R.id.sumbit);
        idleUntil("refused", () -> "您已提交过，请不要重复提交".equals(toast()));
        ok(3208, "{'result':'true'}");
        click(objection, R.id.sumbit);
        idleUntil("objected", objection::isFinishing);
        // A successful objection sends cg1, finishes the form and starts the success screen.
        assertEquals("cg1", sent(3208, "concatGuid"));
        assertStarted(LandlordSubmitObjectionSuccessActivity.class, objection);
    }

    @Test
    public void roomIsRecommendedAndRecordsListed() {
        ok(8995, "{'result':'true'}");
        ok(3038, "[" + HOUSE + "]");
        RecommendSendingRoomActivity send = start(RecommendSendingRoomActivity.class, new Intent().putExtra("extra_web_view_web_url", ""));
        click(send, R.id.tv_send_room);
        TenantRecommendLandlrodRewardActivity reward = next(send, TenantRecommendLandlrodRewardActivity.class);
        type(reward, R.id.et_contact_name, "小王");
        type(reward, R.id.et_landlord_name, "李房东");
        // Each number is refused with the toast at the same index, in turn, and none of them
        // reaches the server.
        String[] numbers = {"", "abc", "13800138000"};
        String[] refusals = {"信息不可为空", "手机号码格式不正确", "房东手机号不能是当前用户"};
        for (int i = 0; i < numbers.length; i++) {
            type(reward, R.id.et_landlord_number, numbers[i]);
            click(reward, R.id.btn_next);
            assertEquals(refusals[i], toast());
        }
        assertNull(server.lastRequest(8995));
        type(reward, R.id.et_landlord_number, "13900139000");
        click(reward, R.id.btn_next);
        idleUntil("recommended", reward::isFinishing);
        // The landlord name typed earlier is sent under laudName once a valid number is given.
        assertEquals("李房东", sent(8995, "laudName"));
        assertStarted(RecommendSuccessActivity.class, reward);

        // as the tenant's demand opens its records
        RecommendedRecordsActivity records = start(RecommendedRecordsActivity.class, new Intent().putExtra("extra_buy_service_demand_id", "d3"));
        shows(records, R.id.title);
        assertEquals("阳光小区 2室", text(records, R.id.title));
        // The demand id from the intent is sent as demandId when the records load.
        assertEquals("d3", sent(3038, "demandId"));
    }

    @Test
    public void recommendedRecordsAskForTheNextPageAtTheListsEndAgainAfterAFailure() {
        String page = HOUSE;
        // Builds a page of 10 houses: HOUSE plus nine copies with ids h51 to h59.
        for (int i = 1; i < 10; i++) {
            page += "," + HOUSE.replace("h5", "h5" + i);
        }
        ok(3038, "[" + page + "]");
        RecommendedRecordsActivity records = start(RecommendedRecordsActivity.class, new Intent().putExtra("extra_buy_service_demand_id", "d3"));
        AdapterView<?> list = records.findViewById(R.id.listView);
        // Ten houses give a count of 11, so the list holds one item beyond the rows.
        idleUntil("page 1", () -> list.getCount() == 11);
        assertEquals("1", sent(3038, "start"));
        server.answer(3038, -1, "");
        // Selecting the last item stands for the user reaching the list's end, which asks for the
        // next page.
        list.setSelection(list.getCount() - 1); // the user scrolls to the list's end
        idleUntil("page 2 failed", () -> "账户收支加载失败".equals(toast()));
        assertEquals("2", sent(3038, "start"));
        ok(3038, "[" + HOUSE.replace("h5", "h6") + "]");
        // Scrolling back and then to the end again reaches the end afresh; idleFor lets the first
        // scroll settle first.
        list.setSelection(0); // and back, and to the end again
        idleFor(500);
        list.setSelection(list.getCount() - 1);
        idleUntil("page 2", () -> list.getCount() == 12);
        // The retry again asks for start 2 with rows 10, so start counts pages from 1 and each
        // page holds 10 rows.
        assertEquals("2/10", sent(3038, "start") + "/" + sent(3038, "rows"));
    }

    @Test
    public void contractIsSubmittedWithItsPhotoAndChecked() {
        ok(6030, "{'list':[{'couponCode':'SZ1','price':'500'}]}");
        // The upload reply is a picture URL and a number joined by a comma.
        server.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/k1.jpg,71");
        ok(6102, "{'result':'true'}");
        TouchLandLordListActivity touch = contacts(1, 0);
        // With contract status 1 and no coupon used, the contract text opens the submit screen.
        click(touch, R.id.isshow_contract_text); // 使用闪租券
        untilStarted(touch);
        SubmitRetalContactActivity contract = next(touch, SubmitRetalContactActivity.class);
        click(contract, R.id.tv_submit);
        // Submitting with no photo is refused with a toast.
        assertEquals("请提交租房合同", toast());
        AdapterView<?> photos = contract.findViewById(R.id.gridView);
        // The first grid cell opens the picture choice, and askPicture and pickPicture complete it
        // through the wheel dialog.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        PublishTest.askPicture(photos.getChildAt(0).findViewById(R.id.iv_rental_contract), R.id.wheelView);
        PublishTest.pickPicture(contract, R.id.wheelView);
        // The grid reaches two cells once the upload returns.
        idleUntil("uploaded", () -> photos.getAdapter().getCount() == 2);
        click(contract, R.id.tv_submit);
        idleUntil("coupon used", () -> dialog(R.id.text) != null && "房租已转入房东易租通账户".equals(text(dialog(R.id.text))));
        // Submitting sends coupon code SZ1 from the 6030 reply on 6102, and the dialog's text is
        // checked before it is confirmed.
        assertEquals("SZ1", sent(6102, "couponCode"));
        tap(dialog(R.id.btnOk));
        idleUntil("contract submitted", contract::isFinishing);

        ok(3207, "{'uploadConcatStatus':3,'remark':'照片不清晰','concatPicList':['http://127.0.0.1/img/k1.jpg']}");
        // With a coupon used, the same link opens the contract view instead, which shows the
        // remark from the 3207 reply.
        TouchLandLordListActivity again = contacts(1, 1);
        click(again, R.id.isshow_contract_text); // 查看租房合同
        CheckRetalContactActivity check = next(again, CheckRetalContactActivity.class);
        idleUntil("contract", () -> "照片不清晰".equals(text(check, R.id.failed_reason_text)));
        assertEquals("h5", sent(3207, "houseId"));
    }

    @Test
    public void dongDongRecordsAreDeletedAndMembershipOrdered() {
        // The reply marks the user as isSVip 1 with extInteger 1, and its one record has id r1.
        ok(3183, "{'list':[{'id':'r1','houseId':5,'createTime':1714500000000,'houseInfo':" + HOUSE + "}],'isSVip':'1','extInteger':'1'}");
        ok(3186, "{'result':'true'}");
        ok(3188, "{'result':'true'}");
        MyDongDongHome mine = start(MyDongDongHome.class); // as the tenant's profile opens it
        shows(mine, R.id.ivDelete);
        assertEquals("阳光小区 2室", text(mine, R.id.tip1));
        click(mine, R.id.tvApplicationForDrawback);
        tap(dialog(R.id.btnOk));
        untilSent(3188);
        // the refund reloads the list
        idleUntil("reloaded", () -> server.getRequests().stream().filter(r -> r.command == 3183).count() == 2);
        shows(mine, R.id.ivDelete);
        click(mine, R.id.ivDelete);
        tap(dialog(R.id.okBtn));
        untilSent(3186);
        // Deleting sends the record's id r1 on 3186.
        assertEquals("r1", sent(3186, "id"));

        // no membership yet: the empty list offers to join
        ok(3183, "{'list':[],'extInteger':'0'}");
        ok(3181, "{'orderNo':'DD1','price':'1000'}");
        MyDongDongHome none = start(MyDongDongHome.class);
        idleUntil("no membership", () -> none.findViewById(R.id.openService).isShown());
        click(none, R.id.openService);
        DongDongHomeActivity home = next(none, DongDongHomeActivity.class);
        click(home, R.id.addVipBtn);
        // Joining without ticking the checkbox is refused with the protocol toast.
        assertEquals(home.getString(R.string.one_get_protocol), toast());
        click(home, R.id.checkBox);
        click(home, R.id.addVipBtn);
        untilStarted(home);
        assertEquals("u42", sent(3181, "userId"));
        // After agreeing, the order is made for user u42, and its orderNo DD1 goes to the payment
        // screen.
        assertEquals("DD1", shadowOf(home).getNextStartedActivity().getStringExtra("extra_orderNo"));
    }

    @Test
    public void dongDongHouseIsPublishedFromTheLandlordsList() {
        ok(3020, "{'list':[" + HOUSE + "]}");
        DongDongLandLordHouseListActvity list = start(DongDongLandLordHouseListActvity.class);
        shows(list, R.id.tip1);
        assertEquals("阳光小区 2室", text(list, R.id.tip1));
        click(list, R.id.btnPublishHouse);
        // The publish button on the house list opens the publish screen for this list.
        next(list, DongDongPublishRentHouseActivity.class);
        // nothing opens the introduction: it leads to the publish form once its protocol is agreed
        DongDongIntroductionActivity intro = start(DongDongIntroductionActivity.class);
        click(intro, R.id.publishBtn);
        assertTrue(toast().startsWith("请先阅读并同意"));
        click(intro, R.id.checkBox);
        click(intro, R.id.publishBtn);
        // Replies for the line list, the village search and the final publish.
        ok(2009, "{'list':[{'id':'14','name':'14号线'}]}");
        ok(3012, "{'list':[{'villageId':'v7','villageName':'阳光小区','cityName':'北京','businessId':'b3','location':'39.9,116.4'}]}");
        ok(3013, "{'houseId':'h9'}");
        PublishRentHouseNewActivity form = next(intro, PublishRentHouseNewActivity.class);
        click(form, R.id.houseTypeLayout);
        // Confirming the dialog keeps its first choice.
        tap(dialog(R.id.okBtn)); // 住宅
        click(form, R.id.plotLayout);
        KeywordsSelectorActivity village = next(form, KeywordsSelectorActivity.class);
        type(village, R.id.keywordsEdit, "阳光");
        AdapterView<?> found = village.findViewById(R.id.list);
        // Typing the keyword sends the search, and the one village in the reply becomes the only
        // row.
        idleUntil("villages", () -> found.getChildCount() == 1);
        tap(found.getChildAt(0));
        idleUntil("village picked", village::isFinishing);
        // The picker's intent goes back to the form through giveBack, which the form receives as
        // the chosen value; the room, rent and contact screens are returned the same way.
        giveBack(form, village.getIntent(), village);
        click(form, R.id.houseRoomTypeLayout);
        HouseRoomTypeActivity room = next(form, HouseRoomTypeActivity.class);
        click(room, R.id.room);
        tap(dialog(R.id.okBtn));
        type(room, R.id.buildingArea, "80");
        click(room, R.id.orientationLayout);
        tap(dialog(R.id.okBtn));
        type(room, R.id.floar, "3");
        type(room, R.id.allFloar, "6");
        click(room, R.id.okBtn);
        giveBack(form, room.getIntent(), room);
        click(form, R.id.rentMoneyLayout);
        RentMoneyActivity rent = next(form, RentMoneyActivity.class);
        type(rent, R.id.rentMoneyEdit, "5000");
        click(rent, R.id.payType);
        tap(dialog(R.id.okBtn));
        click(rent, R.id.okBtn);
        giveBack(form, rent.getIntent(), rent);
        click(form, R.id.contactDetailLayout);
        ContactDetailActivity contact = next(form, ContactDetailActivity.class);
        click(contact, R.id.lookHouseTimeLayout);
        tap(dialog(R.id.okBtn));
        click(contact, R.id.okBtn);
        giveBack(form, contact.getIntent(), contact);
        click(form, R.id.houseMoreLayout);
        // Waits until the facilities grid is laid out, since its cells exist only then.
        idleUntil("更多房源信息", () -> dialog(R.id.supportingGridView) != null && dialog(R.id.supportingGridView).getWidth() > 0);
        AdapterView<?> facilities = (AdapterView<?>) dialog(R.id.supportingGridView);
        tap(facilities.getChildAt(4)); // 空调房
        // The tap is complete once the cell is no longer pressed, so it is read before the dialog
        // closes.
        idleUntil("cell clicked", () -> !facilities.isPressed());
        tap(dialog(R.id.okBtn));
        click(form, R.id.publishBtn);
        untilSent(3013);
        // Facilities are joined with a trailing comma; the fifth cell, at index 4, is sent as
        // "6,".
        assertEquals("6,", sent(3013, "supportingFacilities"));
    }

    @Test
    public void dongDongHouseEditedWithoutItsMoreInfoKeepsItsFeaturesAndFacilities() {
        ok(3020, "{'list':[" + HOUSE + "]}");
        // The 3018 detail reply carries features 3,7 and supportingFacilities 1,2.
        ok(3018, HOUSE.replace("}", ",'renovation':'1','orientation':'1','payType':'1','rentType':'1','features':'3,7','supportingFacilities':'1,2','chatWithMobile':1}"));
        ok(3016, "{'result':'true'}");
        DongDongLandLordHouseListActvity list = start(DongDongLandLordHouseListActvity.class);
        shows(list, R.id.m_house_edit);
        click(list, R.id.m_house_edit);
        DongDongPublishRentHouseEditActivity edit = next(list, DongDongPublishRentHouseEditActivity.class);
        // The edit is published only after the load toast appears, so the form holds the loaded
        // values.
        idleUntil("house loaded", () -> "加载信息成功！".equals(toast()));
        click(edit, R.id.publishBtn);
        untilSent(3016);
        // saved without opening the more-info dialog: the loaded features and facilities go back
        assertTrue("facilities sent", server.lastRequest(3016).json().has("supportingFacilities"));
        assertEquals("1,2", sent(3016, "supportingFacilities"));
        assertEquals("3,7", sent(3016, "features"));
    }

    @Test
    public void noHouseWishIsPosted() throws Exception {
        ok(3136, "[{'labelId':'2','labelName':'整套合租'}]");
        server.answerHttp("/upload/picture", 200, "http://127.0.0.1/img/n1.jpg,81");
        ok(3127, "{'result':'true'}");
        LaunchNoHomeRent wish = start(LaunchNoHomeRent.class); // as the tenant's 无房拼租 opens it
        type(wish, R.id.whereHouse, "望京附近");
        type(wish, R.id.tellNeed, "安静");
        type(wish, R.id.rentMoney, "3000");
        type(wish, R.id.rentNum, "2");
        click(wish, R.id.rentDistrict);
        // Answers the district picker with a line and a station; the station is later sent as
        // addressName2.
        shadowOf(wish).receiveResult(shadowOf(wish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SHUZHILINE", "14号线").putExtra("SHUZHIZHAN", "望京"));
        for (int kind : new int[] {R.id.rentKind, R.id.rentHouseKind}) {
            tap(wish.findViewById(kind));
            // Both pickers open a dialog with a list; the last shown dialog that has one is the
            // one just opened, and its first item is chosen.
            AdapterView<?> kinds = ShadowDialog.getShownDialogs().stream().map(d -> (AdapterView<?>) d.findViewById(R.id.list))
                    .filter(list -> list != null).reduce((first, last) -> last).get();
            idleUntil("kinds", () -> kinds.getAdapter() != null);
            kinds.performItemClick(null, 0, 0);
        }
        click(wish, R.id.supportBarInfo);
        // Posting with no photo is refused with a toast.
        assertEquals("至少上传一张照片", toast());
        // the gallery gives the picked photo's file
        MatrixCursor found = new MatrixCursor(new String[] {"_data"});
        found.addRow(new Object[] {File.createTempFile("wish", ".jpg").getPath()});
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return found; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        PublishTest.askPicture(wish.findViewById(R.id.uploadImg1), R.id.wheelView);
        ((WheelView) dialog(R.id.wheelView)).setCurrentItem(1);
        tap(dialog(R.id.okBtn));
        // Returns the gallery's content URI as the picked photo.
        shadowOf(wish).receiveResult(shadowOf(wish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/9")));
        tap(dialog(R.id.okBtn));
        idleUntil("uploaded", () -> "图片上传成功 ".equals(toast()));
        click(wish, R.id.supportBarInfo);
        idleUntil("posted", wish::isFinishing);
        assertEquals("望京附近", sent(3127, "title"));
        assertEquals("望京", sent(3127, "addressName2"));
        // The title, the station and unionType 2 come from the fields and pickers filled above.
        assertEquals("2", sent(3127, "unionType"));
    }

    @Test
    public void contractPhotoOpensFullScreenAndStaysOpenWhenTheScreenTurns() {
        ok(3207, "{'uploadConcatStatus':3,'remark':'照片不清晰','concatPicList':['http://127.0.0.1/img/k1.jpg']}");
        TouchLandLordListActivity touch = contacts(1, 1);
        click(touch, R.id.isshow_contract_text); // 查看租房合同
        untilStarted(touch);
        // Built with a controller so the screen can be recreated, as on rotation.
        ActivityController<CheckRetalContactActivity> check = Robolectric.buildActivity(CheckRetalContactActivity.class,
                ScreenRig.withSplashDone(shadowOf(touch).getNextStartedActivity())).setup();
        AdapterView<?> photos = check.get().findViewById(R.id.contact_gridview);
        idleUntil("contract photo", () -> photos.getAdapter() != null);
        // The cell is built directly from the adapter at position 0, and its picture layout is
        // tapped.
        tap(photos.getAdapter().getView(0, null, photos).findViewById(R.id.pictureLayoutItem));
        // The full-screen viewer is pushed onto the back stack as one entry.
        idleUntil("photo viewer", () -> check.get().getSupportFragmentManager().getBackStackEntryCount() == 1);
        check.recreate();
        // After recreation, a fragment whose view is a ViewPager with one page must be restored.
        idleUntil("photo viewer again", () -> check.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f != null && f.getView() instanceof ViewPager && ((ViewPager) f.getView()).getAdapter().getCount() == 1));
    }

    /** The full-screen picture over the screen shows the served (red) image. */
    private static boolean redPictureShown(SupportActivity activity) {
        // getFragments may return null, and entries may be null, so both are checked; only the
        // top-left pixel is compared with red.
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown != null && shown.stream().anyMatch(f -> f != null && f.getView() instanceof ImageView
                && ((ImageView) f.getView()).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) f.getView()).getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    /** Nothing in the program opens the certificate choice; it lists the user's certificates to mail. */
    @Test
    public void certificatePictureOpensFullScreenAndStaysShownWhenTheScreenTurns() {
        // Serves an 8 by 8 red PNG, so redPictureShown can tell this image from any placeholder.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answerHttp("/img/cert1.png", 200, "image/png", png.toByteArray());
        // The certificate URL points at the test server's HTTP base, so the picture is loaded from
        // the PNG above.
        ok(3097, "[{'id':'c1','certGuid':'g1','certNum':'N001','certUrl':'" + server.getHttpBase() + "img/cert1.png'}]");
        ActivityController<SelectCertificateActivity> select = Robolectric.buildActivity(SelectCertificateActivity.class,
                ScreenRig.withSplashDone(new Intent())).setup();
        AdapterView<?> list = select.get().findViewById(R.id.list);
        idleUntil("certificates", () -> list.getChildCount() > 0);
        tap(list.getChildAt(0).findViewById(R.id.itemCertificateNumter));
        idleUntil("certificate picture", () -> redPictureShown(select.get()));
        // Recreating mimics a screen turn; the red picture must show again afterwards.
        select.recreate();
        idleUntil("certificate picture again", () -> redPictureShown(select.get()));
    }
}
