/*
 * Runs the payment screens under Robolectric against the ScreenRig server. Each test queues
 * answers keyed by command number or HTTP path, then starts or builds an activity with an order
 * intent and taps its views. It waits with idleUntil for the asynchronous replies, then checks the
 * toast, the result code and the fields the server last received. setUp logs in the shared test
 * user before each test. tearDown clears the WeChat pay answer that payByWeChat and the unpaid
 * test set. payFromBalance, showPage and the text helpers are package-visible statics that take
 * everything they need as arguments.
 */
package com.quavozo.app.ui;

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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Area P: paying an order, WeChat's answer, my orders, web pages, the QR code, the PingAn page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Taken from ScreenRig in setUp. The helpers ok, sent and answerAccount all go through it.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        // Queued before logIn, so an answer for command 2013 is already in place when login or a
        // later screen asks for it.
        ok(2013, "{'pushCount':'0','list':[]}");
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    @After
    public void tearDown() {
        // Sets the pay answer back to null, the value the K coin case sets before paying. Without
        // this, a WeChat errCode chosen in one test would be carried into the next.
        WXAPIFactory.setTestPayAnswer(null);
    }

    /** The order as PayVipDialogUtil hands it to the payment screen. */
    private static Intent vipOrder() {
        // The order number, label and price set here are what the tests later find in the sum line
        // and in the request fields. The price goes in as an int extra.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("extra_orderNo", "NO123")
                .putExtra("extra_payment_price_info", "VIP会员").putExtra("extra_payment_price_num", 6000);
    }

    static String text(View view) {
        // Casts without a check, so the view must be a TextView or a subclass. A missing id gives
        // null and a NullPointerException.
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private void ok(int command, String resultJson) {
        // Queues a reply with code 0 and the body wrapped by ServerStandIn.entity. The JSON is
        // passed on unchanged, single quotes included; the helper of the same name in PublishTest
        // turns them into double quotes.
        mServer.answer(command, 0, ServerStandIn.entity(resultJson));
    }

    private String sent(int command, String key) {
        // Reads one field from the JSON body of the last request sent with the command. It fails
        // with a NullPointerException if that command was never sent, since lastRequest then gives
        // null, or if the key is absent.
        return mServer.lastRequest(command).json().get(key).getAsString();
    }

    private void answerAccount(String money, String kb) {
        // The answer to command 1505. currentMoney is the balance that radioBalance shows (9000
        // there in payFromBalance) and kBMoney the K coins. payByWeChat passes 0 and 0, and the K
        // coin case passes 9000 coins.
        ok(1505, "{'currentMoney':'" + money + "','kBMoney':'" + kb + "'}");
    }

    /** The user pays the order from a balance of 9000, the server answering it paid. */
    static PaymentActivity payFromBalance(ServerStandIn server, Intent order) {
        server.answer(1505, 0, ServerStandIn.entity("{\"currentMoney\":\"9000\",\"kBMoney\":\"0\"}"));
        server.answer(1003, 0, ServerStandIn.entity("{\"result\":\"true\"}"));
        PaymentActivity pay = start(PaymentActivity.class, order);
        // Waits for the account answer to enable the balance option, so the tap does not land
        // before it.
        idleUntil("balance", () -> pay.findViewById(R.id.radioBalance).isEnabled());
        tap(pay.findViewById(R.id.radioBalance));
        tap(pay.findViewById(R.id.submit));
        // Confirms in the dialog that submit opened. Command 1003 is then sent, and its paid
        // answer is what lets the screen finish.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        idleUntil("paid", pay::isFinishing);
        return pay;
    }

    /** What the WebView engine does with the page it was told to load: fetch it, report its title. */
    static void showPage(WebView webView) throws Exception {
        // Plays the engine's part by hand, because the Robolectric shadow only records the URL it
        // was asked to load. The page is fetched over HTTP from the test server, onPageFinished is
        // fired, and the title text is passed to onReceivedTitle.
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL must lie under Host.getPHPAddress(), where the test server answers. The URL
        // itself is the failure message.
        assertTrue(url, url.startsWith(Host.getPHPAddress()));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token. The .* is
            // greedy, so with several title tags the match would run from the first opening tag to
            // the last closing one.
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            assertTrue(title.find());
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        }
    }

    @Test
    public void orderIsPaidFromTheBalance() {
        PaymentActivity pay = payFromBalance(mServer, vipOrder());
        // (?s) lets .* cross line breaks, so the label and the price may sit on separate lines of
        // the sum text.
        assertTrue(text(pay, R.id.sumPrice).matches("(?s)VIP会员.*6000.*"));
        assertTrue(text(pay, R.id.radioBalance).contains("9000"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The request carries the id of the user logged in by setUp, together with the order
        // number from vipOrder.
        assertEquals("u42", sent(1003, "userId"));
        assertEquals("NO123", sent(1003, "orderNo"));
    }

    /** Pays by WeChat, which answers errCode; the paying screen once the user is back on it. */
    private PaymentActivity payByWeChat(int errCode) {
        answerAccount("0", "0");
        // The /pay/weixin answer supplies the prepay fields. errCode then goes to
        // WXAPIFactory.setTestPayAnswer: 0 ends in 支付成功 with RESULT_OK, and -2 in 取消支付 with
        // RESULT_CANCELED in the tests below.
        mServer.answerHttp("/pay/weixin", 200, "{'partnerid':'p1','prepayid':'wx1','sign':'s'}");
        WXAPIFactory.setTestPayAnswer(errCode);
        // Built through a controller rather than start, so the test can pause, stop and restart
        // this same screen around the WeChat round trip.
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, ScreenRig.withSplashDone(vipOrder())).setup();
        PaymentActivity pay = screen.get();
        tap(pay.findViewById(R.id.radioWeixin));
        tap(pay.findViewById(R.id.submit));
        idleUntil("WeChat opened", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // The order number is sent as a form field of the HTTP request, not in a JSON body.
        assertEquals("NO123", mServer.lastRequest("/pay/weixin").fields.get("orderNo"));
        // The paying screen goes to the background. WXPayEntryActivity is then started with the
        // intent the paying screen launched, and it must be finishing as soon as setup ends.
        screen.pause().stop();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get().isFinishing());
        // The finishing check comes only after the screen is back in front, where the test expects
        // WeChat's answer to have been applied.
        screen.restart().start().resume();
        assertTrue(pay.isFinishing());
        return pay;
    }

    @Test
    public void weChatAnswerComesBackToThePayingScreen() {
        PaymentActivity pay = payByWeChat(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void jdPageAnsweredPaidComesBackToThePayingScreen() {
        answerAccount("0", "0");
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, ScreenRig.withSplashDone(vipOrder())).setup();
        PaymentActivity pay = screen.get();
        tap(pay.findViewById(R.id.radioJD));
        tap(pay.findViewById(R.id.submit));
        // The JD screen is opened for a result. The captured IntentForResult is used both to start
        // the wap screen and to deliver its result back.
        ShadowActivity.IntentForResult jd = shadowOf(pay).getNextStartedActivityForResult();
        screen.pause().stop();
        WapPayWebViewActivity wap = start(WapPayWebViewActivity.class, jd.intent);
        WebView web = wap.findViewById(R.id.webView);
        ((WapPayWebViewActivity.JDPay) shadowOf(web).getJavascriptInterface("appWapPay")).clickOnAndroid("NO123", true, 0);
        // Between start and resume the screen is not yet finishing. The wap screen's result is
        // delivered by hand at that point, as Android does before onResume, and only after resume
        // does the screen finish with RESULT_OK.
        screen.restart().start();
        assertFalse(pay.isFinishing());
        shadowOf(pay).receiveResult(jd.intent, shadowOf(wap).getResultCode(), shadowOf(wap).getResultIntent());
        screen.resume();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void unpaidWaysLeaveTheOrderUnpaid() {
        // WeChat cancelled: the screen closes unpaid
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payByWeChat(-2)).getResultCode());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        // K coins (one-yuan orders): the server refuses for want of coins
        answerAccount("0", "9000");
        // Command 1004 gets code -1002 and an empty body, which the screen reports as 余额不足.
        mServer.answer(1004, -1002, "");
        WXAPIFactory.setTestPayAnswer(null);
        // The one-yuan flag enables the K coin option and leaves the balance option disabled, as
        // checked just below.
        PaymentActivity pay = start(PaymentActivity.class, vipOrder().putExtra("extra_pay_type_one_yuan", "1"));
        idleUntil("K coins", () -> pay.findViewById(R.id.radioKB).isEnabled());
        assertFalse(pay.findViewById(R.id.radioBalance).isEnabled());
        tap(pay.findViewById(R.id.radioKB));
        tap(pay.findViewById(R.id.submit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        idleUntil("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NO123", sent(1004, "orderNo"));
        assertFalse(pay.isFinishing());

        // rent from the reserve fund (PaymentNewActivity): refused for want of money
        ok(4011, "{'amount':3000}");
        mServer.answer(4047, -1002, "");
        // Cleared so the wait below cannot be met by the 余额不足 toast left over from the K coin
        // case.
        ShadowToast.reset();
        // Opens rent order R1 for 2500 from the paying screen. The screen shows the 3000 answered
        // by command 4011, yet command 4047 is refused with -1002.
        PaymentNewActivity.open(pay, "R1", "支付房租", 2500f, true);
        PaymentNewActivity rent = start(PaymentNewActivity.class, shadowOf(pay).getNextStartedActivity());
        idleUntil("reserve fund", () -> text(rent, R.id.radioPrincipal).contains("3000") && text(rent, R.id.radioBalance).contains("账户余额"));
        tap(rent.findViewById(R.id.radioPrincipal));
        tap(rent.findViewById(R.id.submit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        idleUntil("refused", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("R1", sent(4047, "orderNo"));

        // no WeChat on the phone: said so, and no WeChat order asked for
        mServer.reset();
        tap(pay.findViewById(R.id.radioWeixin));
        tap(pay.findViewById(R.id.submit));
        assertEquals("您还没有安装微信客户端", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        assertNull(mServer.lastRequest("/pay/weixin"));
        ShadowDialog.getLatestDialog().dismiss();

        // JD pay: its wap page at Host; the page's failed answer does not pay
        tap(pay.findViewById(R.id.radioJD));
        tap(pay.findViewById(R.id.submit));
        Intent jd = shadowOf(pay).getNextStartedActivity();
        String url = jd.getStringExtra("extra_web_view_web_url");
        // The wap URL is Host.JD_PAY_WAP_HTTP_URL followed by the order number and the logged-in
        // user id as query parameters.
        assertTrue(url, url.startsWith(Host.JD_PAY_WAP_HTTP_URL + "orderNo=NO123&userId=u42"));
        WapPayWebViewActivity wap = start(WapPayWebViewActivity.class, jd);
        WebView web = wap.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        ((WapPayWebViewActivity.JDPay) shadowOf(web).getJavascriptInterface("appWapPay")).clickOnAndroid("NO123", false, 0);
        assertEquals("支付取消或失败", ShadowToast.getTextOfLatestToast());
        assertFalse(wap.isFinishing() || pay.isFinishing());
    }

    @Test
    public void pageOfAnotherSiteOpenedFromTheJdPageDoesNotPay() {
        answerAccount("0", "0");
        PaymentActivity pay = start(PaymentActivity.class, vipOrder());
        tap(pay.findViewById(R.id.radioJD));
        tap(pay.findViewById(R.id.submit));
        WapPayWebViewActivity wap = start(WapPayWebViewActivity.class, shadowOf(pay).getNextStartedActivity());
        WebView web = wap.findViewById(R.id.webView);
        // a link on the JD page leads to another site, which answers through the page's bridge
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/paid.html");
        ((WapPayWebViewActivity.JDPay) shadowOf(web).getJavascriptInterface("appWapPay")).clickOnAndroid("NO123", true, 0);
        assertFalse(wap.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wap).getResultCode());
    }

    @Test
    public void myOrdersOpenAnOrdersInfo() {
        ok(6123, "{'list':[{'orderId':'SR77','title':'海景一居','startTime':'2024-03-01',"
                + "'endTime':'2024-03-04','money':'900','orderStatus':0}]}");
        // A bare Activity serves as the caller, so the intent that open starts can be taken from
        // its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyOrderActivity.open(caller);
        MyOrderActivity orders = start(MyOrderActivity.class, shadowOf(caller).getNextStartedActivity());
        tap(orders.findViewById(R.id.one_radio));
        ListView list = orders.findViewById(R.id.fdbdetail_list);
        // The adapter is set only when the answer to command 6123 arrives. The count of 1 matches
        // the single order in that answer.
        idleUntil("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, mServer.lastRequest(6123).json().get("type").getAsInt());
        assertEquals("u42", sent(6123, "userId"));

        // Builds row 0 straight from the adapter with no recycled view, rather than reading the
        // list's children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("海景一居", text(row.findViewById(R.id.order_title)));
        row.findViewById(R.id.ll_house_info).performClick();
        OrderInfoActivity info = start(OrderInfoActivity.class, shadowOf(orders).getNextStartedActivity());
        // The order id becomes the title. The stay is shown as month-day pairs with the night
        // count worked out from startTime and endTime, and the money as sent.
        assertEquals("SR77", text(info, R.id.supportBarTitle));
        assertEquals("03-01-03-04 共3晚", text(info, R.id.order_time));
        assertEquals("900", text(info, R.id.order_price));
    }

    @Test
    public void webPageIsLoadedFromHostAndShowsItsTitle() throws Exception {
        // The test server serves this page, and showPage fetches it from there.
        mServer.answerHttp("/page/pingan_bank.html", 200, "text/html; charset=utf-8",
                "<html><head><title>平安银行存管</title></head></html>".getBytes(StandardCharsets.UTF_8));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoadWebViewActivity.open(caller, Host.PINGAN_BANK_URL, "");
        LoadWebViewActivity page = start(LoadWebViewActivity.class, shadowOf(caller).getNextStartedActivity());
        showPage((WebView) page.findViewById(R.id.webView));
        // The title reaches the bar only through the onReceivedTitle call that showPage made.
        assertEquals("平安银行存管", text(page, R.id.supportBarTitle));
    }

    private static int qrShown(Activity qr) {
        // Compares the resource id the drawable was created from, rather than bitmaps.
        return shadowOf(((ImageView) qr.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void qrCodeOfTheUserAndPingAnPage() {
        QRCodeActivity plain = start(QRCodeActivity.class);
        assertEquals(R.drawable.qrcode, qrShown(plain));
        assertEquals(View.GONE, plain.findViewById(R.id.text).getVisibility());
        // replace changes every closing brace, so this adds vipType once only if USER_JSON has a
        // single one. With vipType 3, the screen shows the service code and its text.
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"vipType\":\"3\"}"));
        QRCodeActivity vip = start(QRCodeActivity.class);
        assertEquals(R.drawable.qrcode_service, qrShown(vip));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.text).getVisibility());

        DongDongIntroductionActivity intro = start(DongDongIntroductionActivity.class);
        tap(intro.findViewById(R.id.pinganImage));
        PingAnBankActivity bank = start(PingAnBankActivity.class, shadowOf(intro).getNextStartedActivity());
        assertEquals("平安财险保障", text(bank, R.id.supportBarTitle));
    }
}
