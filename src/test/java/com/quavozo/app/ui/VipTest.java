/*
 * Drives the VIP screens under Robolectric against the server object from ScreenRig. Each test
 * scripts that server's answers by command number before it starts a screen, then reads back the
 * JSON the screens sent. Helpers start the introduction screen and wait for its data, walk the
 * card list and address screens, and hand each child screen's result to its caller through
 * receiveResult, as the framework would deliver onActivityResult. Screens send requests and start
 * activities asynchronously, so tests wait with idleUntil before reading a request or the next
 * started intent. setUp logs in a user marked as a super VIP, so every test starts from that
 * account.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.PaymentTest.text;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavozo.app.R;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Area E: VIP introduction, opening a VIP or membership and paying, my VIP, recommending a friend. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * The command 3090 answer for a user who has bought nothing. With it the add button shows the
     * text asserted in introductionShowsKindsCommentsAndNotarization, while the bought counts in
     * myVipShowsEquitiesAndMailsCertificates give a different text.
     */
    private static final String FIRST_TIME = "{'stockNum':0,'hasBuyNum':0,'remainBuyNum':12}";
    /**
     * Replaced in every setUp, and scripted by each ok and answer call below.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        // Each test gets its own server from ScreenRig. Commands 2013 and 3193 are answered before
        // the login below, so they are in place for whatever the login or the first screen asks.
        mServer = ScreenRig.server();
        ok(2013, "{'pushCount':'0','list':[]}");
        ok(3193, "{'currentGift':150,'monthOfStock':2}");
        // Adds vipType "3" and isSuperVip true to the user JSON by replacing its "}", and the
        // screens under test read that user.
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"vipType\":\"3\",\"isSuperVip\":true}"));
    }

    /**
     * Scripts a success: result code 0 with the JSON wrapped by entity.
     */
    private void ok(int command, String resultJson) {
        mServer.answer(command, 0, ServerStandIn.entity(resultJson));
    }

    /**
     * Reads one field of the newest recorded request for the command as a string. It does not
     * wait, so callers reach it only after an idleUntil, or after a tap that has already sent the
     * request.
     */
    private String sent(int command, String key) {
        return mServer.lastRequest(command).json().get(key).getAsString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The most recent dialog Robolectric saw shown. After a tap this may be a picker rather than
     * the dialog the test opened earlier, so tests that need the earlier one keep a reference.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The card list the caller opened: the user picks a card, its answer goes back. */
    private static void pickCard(Activity caller, int radioId) {
        // Taking the intent removes it from the caller's queue, so the caller must not have
        // started another screen since the card list was opened.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        VipGiftCardListActivity cards = start(VipGiftCardListActivity.class, intent);
        tap(cards.findViewById(radioId));
        // Hands the code and intent the list set back to the caller, as onActivityResult would
        // receive them, so the caller's dialog can show the picked card.
        shadowOf(caller).receiveResult(intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    /** Fills name, city (the area dialog's first choice) and street on an address screen. */
    private static void fillAddress(Activity screen) {
        type(screen, R.id.trueName, "小王");
        type(screen, R.id.address, "长安街1号");
        tap(screen.findViewById(R.id.selectCity));
        // The OK of the latest dialog, which here is the city picker opened by the selectCity tap.
        tap(dialog().findViewById(R.id.okBtn));
    }

    /** The open-membership dialog: a name and a card that needs no address, then confirm. */
    private static Intent orderInDialog(Activity screen) {
        Dialog dialog = dialog();
        type(dialog, R.id.realNameEdit, "王五");
        tap(dialog.findViewById(R.id.cardView));
        pickCard(screen, R.id.radioBtn1);
        tap(dialog.findViewById(R.id.btnOk));
        // The order goes to the server before the payment screen starts, so the test waits for a
        // queued start. Peek leaves that start for the next line to take.
        idleUntil("order", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private VipIntroductionActivity introduction(String duration) {
        // The given JSON is the command 3090 answer, which decides the add button's text.
        ok(3090, duration);
        VipIntroductionActivity intro = start(VipIntroductionActivity.class);
        // Ready once 3090 was requested and the content view shows, so tests can then read texts
        // without waiting.
        idleUntil("vip info", () -> mServer.lastRequest(3090) != null && intro.findViewById(R.id.vipContent).isShown());
        return intro;
    }

    /** The page the screen loads, as its WebView shows it. */
    private void page(Activity screen, String path, String title) throws Exception {
        // Serves a page whose only content is the given title, encoded as UTF-8 to match the
        // charset named in its content type.
        mServer.answerHttp(path, 200, "text/html; charset=utf-8", ("<title>" + title + "</title>").getBytes(StandardCharsets.UTF_8));
        // PaymentTest.showPage loads the screen's WebView. The assert after it checks that the
        // title bar took over the page's title.
        PaymentTest.showPage((WebView) screen.findViewById(R.id.webView));
        assertEquals(title, text(screen, R.id.supportBarTitle));
    }

    @Test
    public void introductionShowsKindsCommentsAndNotarization() throws Exception {
        // The extInteger 8 is what niceNumBtn shows, and the single comment fills the comment
        // view.
        ok(3093, "{'list':[{'comment':'服务很好'}],'extInteger':8}");
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        assertEquals("立即加入VIP", text(intro, R.id.addVipBtnText));
        idleUntil("comments", () -> "8".equals(text(intro, R.id.niceNumBtn)));
        assertEquals("服务很好", text(intro, R.id.comment));
        // The introduction asks for comments with sourceType 1, while the reward screen in
        // WalletTest asks with 6.
        assertEquals("1", sent(3093, "sourceType"));

        ListView kindA = intro.findViewById(R.id.vipListView);
        // Builds the row at position 8 of list A and clicks its vip_book view directly, which
        // starts LoadWebViewActivity with the page checked next.
        kindA.getAdapter().getView(8, null, kindA).findViewById(R.id.vip_book).performClick();
        page(start(LoadWebViewActivity.class, shadowOf(intro).getNextStartedActivity()), "/mhtml/gzzs.html", "VIP公证书");

        // The second tab swaps list B in for list A and changes the add button's text.
        tap(intro.findViewById(R.id.vipRBtn2));
        assertTrue(intro.findViewById(R.id.vipBListView).isShown() && !kindA.isShown());
        assertEquals("开通VIP服务", text(intro, R.id.addVipBtnText));
    }

    @Test
    public void cardPickedThroughTheCardListsOpenReachesTheCaller() {
        mServer.answer(3096, -1, "");
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        tap(intro.findViewById(R.id.addVipBtn));
        // Opens the card list through the static open method rather than the dialog's card view.
        // The pick below then checks that an intent built by open carries the answer back to the
        // dialog.
        VipGiftCardListActivity.open(intro, 0);
        pickCard(intro, R.id.radioBtn3);
        assertEquals("1号店购物卡", text(dialog().findViewById(R.id.cardText)));
    }

    @Test
    public void vipIsOrderedWithCardAndAddressThenPaid() {
        mServer.answer(3096, -1, "");
        ok(1509, "{'orderNo':'V100'}");
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        tap(intro.findViewById(R.id.addVipBtn));
        Dialog dialog = dialog();
        type(dialog, R.id.realNameEdit, "王五");
        // An amount of 3 is sent as amount 3, and the expected payment price is 6000. Kind B's
        // amount 6 gives 12000 in kindBVipOrdersTheMonthsPicked, so both are amount × 2000.
        type(dialog, R.id.amountEdit, "3");
        tap(dialog.findViewById(R.id.cardView));
        pickCard(intro, R.id.radioBtn3);
        assertEquals("1号店购物卡", text(dialog.findViewById(R.id.cardText)));

        tap(dialog.findViewById(R.id.addressView));
        Intent addressIntent = shadowOf(intro).getNextStartedActivity();
        VipCardSendInfoActivity address = start(VipCardSendInfoActivity.class, addressIntent);
        fillAddress(address);
        tap(address.findViewById(R.id.btn_OK));
        // The first 3096 is scripted with code -1, so the address screen shows the refusal toast
        // and must stay open. Only after 3096 answers result true does a second OK close it.
        idleUntil("refusal", () -> "提交信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!address.isFinishing());
        ok(3096, "{'result':'true'}");
        tap(address.findViewById(R.id.btn_OK));
        idleUntil("address screen closed", address::isFinishing);
        assertEquals("长安街1号", sent(3096, "detailAddress"));
        // Delivers the address screen's result to the introduction, whose dialog then shows the
        // street at the end of its address text.
        shadowOf(intro).receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertTrue(text(dialog.findViewById(R.id.addressText)).endsWith("长安街1号"));

        tap(dialog.findViewById(R.id.btnOk));
        idleUntil("order", () -> shadowOf(intro).peekNextStartedActivity() != null);
        JsonObject order = mServer.lastRequest(1509).json();
        assertEquals("王五", order.get("realName").getAsString());
        assertEquals(3, order.get("amount").getAsInt());
        // radioBtn3 of the card list is sent as cardType 3. postedUserName comes from the name on
        // the address screen, not from the dialog's name.
        assertEquals("3", order.get("cardType").getAsString());
        assertEquals("小王", order.get("postedUserName").getAsString());
        Intent payIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals("V100", payIntent.getStringExtra("extra_orderNo"));
        assertEquals(6000, payIntent.getIntExtra("extra_payment_price_num", 0));

        // unpaid, no membership opens; paid (the test's own balance answer), My VIP opens
        shadowOf(intro).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(intro).getNextStartedActivity());
        PaymentActivity pay = PaymentTest.payFromBalance(mServer, payIntent);
        shadowOf(intro).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(MyVipCertificateActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kindBVipOrdersTheMonthsPicked() {
        ok(1509, "{'orderNo':'B200'}");
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        tap(intro.findViewById(R.id.vipRBtn2));
        tap(intro.findViewById(R.id.addVipBtn));
        // monthRb2 sets the months. The order then records amount 6 and vipCategory 2 for list B.
        tap(dialog().findViewById(R.id.monthRb2));
        assertEquals(12000, orderInDialog(intro).getIntExtra("extra_payment_price_num", 0));
        assertEquals(6, mServer.lastRequest(1509).json().get("amount").getAsInt());
        assertEquals("2", sent(1509, "vipCategory"));
    }

    @Test
    public void diamondLandlordAndYearlyMembershipsAreOrdered() throws Exception {
        ok(1517, "{'giftCard':100}");
        ok(1516, "{'maxBuyNum':12,'hasBuyNum':0}");
        ok(1515, "{'orderNo':'D1'}");
        DiamondsVipActivity diamond = start(DiamondsVipActivity.class);
        // The diamond screen shows its button only after its info and page have loaded, so the
        // test waits for 1516 and then for dredge_now.
        idleUntil("diamond info", () -> mServer.lastRequest(1516) != null);
        page(diamond, "/page/diamonds_vip.html", "钻石会员");
        idleUntil("diamond button", () -> diamond.findViewById(R.id.dredge_now).isShown());
        tap(diamond.findViewById(R.id.dredge_now));
        assertEquals("D1", orderInDialog(diamond).getStringExtra("extra_orderNo"));
        assertEquals("王五", sent(1515, "realName"));

        ok(1514, "{'maxBuyNum':5,'hasBuyNum':0}");
        ok(1512, "{'orderNo':'L1'}");
        // The same flow as the diamond one, with commands 1514 and 1512 on the landlord screen.
        LandLordMemberActivity landlord = start(LandLordMemberActivity.class);
        idleUntil("member info", () -> mServer.lastRequest(1514) != null);
        page(landlord, "/page/fangdong_member.html", "房东会员");
        idleUntil("member button", () -> landlord.findViewById(R.id.dredge_now).isShown());
        tap(landlord.findViewById(R.id.dredge_now));
        assertEquals("L1", orderInDialog(landlord).getStringExtra("extra_orderNo"));

        ok(1522, "{}");
        ok(1518, "{'orderNo':'Y1','price':'300'}");
        VipKyjActivity kyj = start(VipKyjActivity.class);
        WebView web = kyj.findViewById(R.id.webView);
        ((VipKyjActivity.AndroidJavaScript) shadowOf(web).getJavascriptInterface("VipShare")).buyVip(300);
        RecommendOpenKyjVipActivity yearly = start(RecommendOpenKyjVipActivity.class, shadowOf(kyj).getNextStartedActivity());
        idleUntil("kyj info", () -> "300元".equals(text(yearly, R.id.money)));
        type(yearly, R.id.realNameEdit, "王五");
        // The agreement box starts checked, so this first tap clears it and OK is refused with a
        // toast. The second tap checks it again, and then the order goes out.
        tap(yearly.findViewById(R.id.checkBox));
        tap(yearly.findViewById(R.id.btnOk));
        assertEquals("请先阅读并同意快有家服务协议", ShadowToast.getTextOfLatestToast());
        tap(yearly.findViewById(R.id.checkBox));
        tap(yearly.findViewById(R.id.btnOk));
        idleUntil("order", () -> shadowOf(yearly).peekNextStartedActivity() != null);
        // The yearly order is sent as vipType 1, and its payment price is 300, the price in the
        // 1518 answer.
        assertEquals("1", sent(1518, "vipType"));
        assertEquals(300, shadowOf(yearly).getNextStartedActivity().getIntExtra("extra_payment_price_num", 0));
    }

    @Test
    public void myVipShowsEquitiesAndMailsCertificates() {
        ok(9250, "{'data':{'hasBuyNum':3,'stockNum':10,'remainBuyNum':9},'list':[{'id':'c1',"
                + "'certGuid':'g1','certNum':'N001','postedStatus':'0','conformState':'0','extGiftStockNum':1}]}");
        ok(3096, "{'result':'true'}");
        // With bought counts in the 3090 answer, the add button changes to the renewal text.
        VipIntroductionActivity intro = introduction("{'stockNum':10,'hasBuyNum':3,'remainBuyNum':9}");
        assertEquals("续购VIP服务", text(intro, R.id.addVipBtnText));
        tap(intro.findViewById(R.id.myVipBtn));
        MyVipCertificateActivity mine = start(MyVipCertificateActivity.class, shadowOf(intro).getNextStartedActivity());
        assertTrue(mine.findViewById(R.id.radio_group).isShown());
        // Waits for the equity note built from the 9250 answer. The first request carries type 1.
        idleUntil("equities", () -> text(mine, R.id.note_text).contains("累计获得虚拟股权11份"));
        assertEquals("1", sent(9250, "type"));
        ListView list = mine.findViewById(R.id.listView);
        assertEquals("证书编号:N001", text(list.getAdapter().getView(0, null, list).findViewById(R.id.itemCertificateNumter)));

        // publishText, then CheckAll, then publishText again select every certificate before the
        // mail screen opens from the next queued intent.
        tap(mine.findViewById(R.id.publishText));
        tap(mine.findViewById(R.id.CheckAll));
        tap(mine.findViewById(R.id.publishText));
        VipCertificateInfoActivity mail = start(VipCertificateInfoActivity.class, shadowOf(mine).getNextStartedActivity());
        fillAddress(mail);
        tap(mail.findViewById(R.id.btn_OK));
        idleUntil("mailed", mail::isFinishing);
        // Mailing reuses command 3096, now with certIds holding the checked certificate's id c1.
        assertEquals("[\"c1\"]", mServer.lastRequest(3096).json().get("certIds").toString());

        // The diamond tab asks 9250 again, this time with type 3.
        tap(mine.findViewById(R.id.rb_diamond_vip_virtual_equity));
        idleUntil("diamond", () -> "3".equals(sent(9250, "type")));
    }

    @Test
    public void friendIsRecommendedFromTheIntroduction() {
        ok(6027, "{}");
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        tap(intro.findViewById(R.id.supportBarRight));
        VipRecommendPoliteActivity recommend = start(VipRecommendPoliteActivity.class, shadowOf(intro).getNextStartedActivity());
        type(recommend, R.id.readName, "李四");
        type(recommend, R.id.mobile, "13900139000");
        tap(recommend.findViewById(R.id.cardView));
        pickCard(recommend, R.id.radioBtn1);
        tap(recommend.findViewById(R.id.submit));
        // Success shows as the title of a dialog after 6027 answers. The request carries the typed
        // name, the mobile, and cardType 1 from radioBtn1.
        idleUntil("answer", () -> "推荐成功".equals(text(dialog().findViewById(R.id.title))));
        JsonObject sent = mServer.lastRequest(6027).json();
        assertEquals("李四", sent.get("realName").getAsString());
        assertEquals("13900139000", sent.get("mobile").getAsString());
        assertEquals("1", sent.get("cardType").getAsString());
    }

    @Test
    public void refusalsKeepTheOrderFromBeingMade() {
        // the address screen refuses empty fields and sends nothing
        VipCardSendInfoActivity address = start(VipCardSendInfoActivity.class);
        tap(address.findViewById(R.id.btn_OK));
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(address, R.id.trueName, "小王");
        tap(address.findViewById(R.id.btn_OK));
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(3096));

        // the VIP dialog wants a card, then an address for a mailed card
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        tap(intro.findViewById(R.id.addVipBtn));
        Dialog dialog = dialog();
        type(dialog, R.id.realNameEdit, "王五");
        // The dialog checks the card before sending anything. First there is no card, then
        // radioBtn4, which needs mailing and has no address; each case leaves 1509 unsent.
        tap(dialog.findViewById(R.id.btnOk));
        assertEquals("请选择购物卡类型", ShadowToast.getTextOfLatestToast());
        tap(dialog.findViewById(R.id.cardView));
        pickCard(intro, R.id.radioBtn4);
        tap(dialog.findViewById(R.id.btnOk));
        assertEquals("请填写购物卡邮递信息", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(1509));

        // the server refuses the order: said so, and no payment screen
        mServer.answer(1509, -9, "");
        // radioBtn1 needs no address, so this time the order does reach the server.
        tap(dialog.findViewById(R.id.cardView));
        pickCard(intro, R.id.radioBtn1);
        tap(dialog.findViewById(R.id.btnOk));
        idleUntil("refused", () -> dialog().findViewById(R.id.message) != null
                && "您已是会员，无需重复开通".equals(text(dialog().findViewById(R.id.message))));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void kyjRefusedVipStateShowsTheRetryView() {
        // A -1 answer to 8894 switches the loading layout to its failed status, which shows the
        // retry view.
        mServer.answer(8894, -1, "");
        VipKyjActivity kyj = start(VipKyjActivity.class);
        LoadingLayout loading = kyj.findViewById(R.id.loading_layout);
        idleUntil("retry view", () -> loading.getCurrentStatus() == LoadingLayout.Status.loading_failed);
    }

    @Test
    public void superVipReceiptExampleOpensFullScreen() {
        VipIntroductionActivity intro = introduction(FIRST_TIME);
        ListView kindA = intro.findViewById(R.id.vipListView);
        // Position 7's vipLink adds a fragment to the back stack instead of starting a screen.
        tap(kindA.getAdapter().getView(7, null, kindA).findViewById(R.id.vipLink));
        idleUntil("example", () -> intro.getSupportFragmentManager().getBackStackEntryCount() == 1);
    }
}
