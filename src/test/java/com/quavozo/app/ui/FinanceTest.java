/*
 * Drives the finance screens under Robolectric against the scripted ServerStandIn. The areas are
 * the rent account and its top-up and withdrawal, payment plans, rent money and rental treasure
 * purchases, land money, the finance list, broker services, and the refusals these rest on.
 * answer() lets JSON be written with single quotes, and page() wraps one item into a one-row page
 * with fixed totals several screens display. Screens are chained by hand: follow() starts the next
 * plain start, and forResult() waits for the next for-result start; results are handed back with
 * receiveResult. account(), planPayScreen() and payByBalance() share the common routes: opening
 * the account with ACCOUNT's figures, reaching the first plan's pay screen, and paying an order
 * from the balance.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.AccountTest.md5;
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
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Area G, finance: 1 rent account, 2 payment plans, 3 rent money, 4 rental treasure, 5 land money,
 * 6 finance list, 7 broker rent; then the refusals and error paths these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * Account figures that later asserts derive from. The balance 1200.5 shows as "1,200.50";
     * income 500 less usedIncome 120 gives the 380.00 shown as usable; 5000 less 1200.5 is 3799.5,
     * the prefix the top-up limit shows.
     */
    private static final String ACCOUNT = "{'amount':1200.5,'income':500,'usedIncome':120,'maxRecharge':5000}";
    /**
     * One plan. id b7 is what choosing it as a landlord sends as bankId, and planId p7 is what
     * deletion and payment send. payPrice 1500 is the amount the pay screen starts from.
     */
    private static final String PLAN = "{'id':'b7','planId':'p7','friendName':'李房东','accountType':1,'accountId':'6222020200112233',"
            + "'payPrice':1500,'payStatus':-1,'gapPayDays':2,'payDate':'2026-02-01','houseApart':'幸福里3室'}";
    /**
     * One house with view, connect and recommend counts of 15, 4 and 3. The view count shows as
     * "有15个人浏览此房源".
     */
    private static final String HOUSE = "{'houseId':'h9','title':'幸福里两居','viewNum':'15','connectNum':'4','recommendNum':'3'}";
    private static final String OK = "{'result':'true'}";

    /**
     * A new instance from ScreenRig.server() in each setUp.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        answer(2013, "{'pushCount':'0','list':[]}");
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    private void answer(int command, String json) {
        // Turns every single quote into a double quote, so JSON text itself must not contain quote
        // characters. Every answer made this way has result code 0.
        mServer.answer(command, 0, ServerStandIn.entity(json.replace('\'', '"')));
    }

    private static String page(String item) {
        // Example: page(PLAN) gives sum 1 and a list holding only PLAN. The totals 100, 12.5 and
        // 3000 are what the record and rent-money screens show, so changing them moves those
        // asserts.
        return "{'sum':'1','totalMoney':100,'income':12.5,'putMoney':3000,'list':[" + item + "]}";
    }

    private JsonObject sent(int command) {
        // Waits for the last request of the command; an earlier request of the same command
        // satisfies it too.
        idleUntil("request " + command, () -> mServer.lastRequest(command) != null);
        return mServer.lastRequest(command).json();
    }

    private void awaitSent(int command, String key, String value) {
        // Waits until the last request of this command carries the given value. After a tab switch
        // the same command is sent again, and only the value tells the new request from the old
        // one.
        idleUntil(command + " " + key + "=" + value,
                () -> mServer.lastRequest(command) != null && value.equals(mServer.lastRequest(command).json().get(key).getAsString()));
    }

    private String sent(int command, String key) {
        return sent(command).get(key).getAsString();
    }

    /** The screen the caller started last, started with the caller's own intent. */
    private static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Takes the next plain started intent and starts that screen with it. The failure message
        // carries the latest toast, which usually says why nothing opened.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing started; toast: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static <T extends Activity> T startForResult(Activity caller, Class<T> type) {
        // Starts the for-result screen with its own intent; the result is not passed back here.
        return start(type, forResult(caller, type).intent);
    }

    private static IntentForResult forResult(Activity caller, Class<?> type) {
        // Waits until the newest for-result start has the wanted class, since many starts happen
        // only after a server answer.
        idleUntil(type.getSimpleName(), () -> shadowOf(caller).peekNextStartedActivityForResult() != null
                && shadowOf(caller).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(type.getName()));
        IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("nothing started; toast: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Drops the next plain started intent too, so a later follow() on the caller is not handed
        // this same start.
        shadowOf(caller).getNextStartedActivity();
        return next;
    }

    private static View root(Object screen) {
        // Accepts a View, a Dialog or an Activity, so text(), type() and check() work on list
        // rows, dialogs and screens alike. Any other object fails with ClassCastException.
        return screen instanceof View ? (View) screen : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView();
    }

    private static void type(Object screen, int id, String text) {
        ((EditText) root(screen).findViewById(id)).setText(text);
    }

    private static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    /**
     * Always the view with id checkBox, the agreement box on the forms and buy dialogs.
     */
    private static void check(Object screen, boolean checked) {
        ((CheckBox) root(screen).findViewById(R.id.checkBox)).setChecked(checked);
    }

    private static ListView loaded(Object screen, int id, int count) {
        ListView list = root(screen).findViewById(id);
        // Waits for the exact row count, extra non-data rows included.
        idleUntil("list of " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a new row from the adapter rather than the one laid out; taps on it run its
        // listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static Dialog dialogWith(int id) {
        // Waits for a dialog that is showing and holds the given view, because the latest dialog
        // may be an earlier one or may not exist yet.
        idleUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Into the dialog PayPasswordUtil shows once 1005 answers. */
    private void enterPayPassword(String password) {
        Dialog dialog = dialogWith(R.id.passwordEdit);
        type(dialog, R.id.passwordEdit, password);
        // The password is sent hashed: later asserts compare uniquePayCode with md5 of it.
        tap(dialog.findViewById(R.id.btnOk));
    }

    private RichAccountActivity account() {
        answer(4011, ACCOUNT);
        RichAccountActivity account = start(RichAccountActivity.class);
        // Waits for the formatted balance, which shows that 4011 was answered and drawn.
        idleUntil("balance", () -> "1,200.50".equals(text(account, R.id.amount)));
        return account;
    }

    /** The first plan's pay screen, opened from the account's 支付房租计划 list. */
    private UserPaymentPlanActivityActivity planPayScreen() {
        // Account first, then its plan list, then the first row's pay button. The caller must
        // answer 9306 with a plan beforehand.
        RichAccountActivity account = account();
        tap(account.findViewById(R.id.btnHouseRentalPlan));
        RichRentPayPlanListActivity plans = follow(account, RichRentPayPlanListActivity.class);
        tap(row(loaded(plans, R.id.listView, 1), 0).findViewById(R.id.payBtn));
        return follow(plans, UserPaymentPlanActivityActivity.class);
    }

    /** Pays from the balance: the test's answers to 1505 and 1003 make the order paid. */
    private void payByBalance(Activity caller) {
        IntentForResult pay = forResult(caller, PaymentActivity.class);
        // currentMoney 5000 covers the order, and only once it loads is the balance option
        // enabled.
        answer(1505, "{'currentMoney':'5000','kBMoney':'0'}");
        answer(1003, OK);
        PaymentActivity payment = start(PaymentActivity.class, pay.intent);
        idleUntil("balance", () -> payment.findViewById(R.id.radioBalance).isEnabled());
        tap(payment.findViewById(R.id.radioBalance));
        tap(payment.findViewById(R.id.submit));
        // The payment screen confirms before paying; the 1003 answer then marks the order paid and
        // the screen finishes.
        tap(dialogWith(R.id.message).findViewById(R.id.okBtn));
        idleUntil("paid", payment::isFinishing);
        // Hands the payment result to the caller, which decides from it whether to open its
        // success screen.
        shadowOf(caller).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    // ---- 1 rent account ----

    @Test
    public void rentAccountShowsBalanceRecordsAndSendsAddedMoneyToPayment() {
        answer(4000, page("{'amount':100,'createTime':'2026-01-05 10:00:00','desc':'转入富租金'}"));
        answer(4012, "{'orderNo':'R100','price':'100'}");
        RichAccountActivity account = account();
        // 380.00 is income 500 less usedIncome 120.
        assertEquals("380.00", text(account, R.id.canUsed));
        tap(account.findViewById(R.id.amountView));
        RichUserRecordListActivity records = follow(account, RichUserRecordListActivity.class);
        // A record amount of 100 shows as "+100.00", and the page's totalMoney 100 as "￥100.0元".
        assertEquals("+100.00", text(row(loaded(records, R.id.listView, 1), 0), R.id.money));
        assertEquals("￥100.0元", text(records, R.id.totalMoney));
        // The records screen opened from the balance asks with logType 1.
        assertEquals("1", sent(4000, "logType"));

        tap(account.findViewById(R.id.addView));
        RichAddMoney add = follow(account, RichAddMoney.class);
        // The limit text starts "3,799", that is maxRecharge 5000 less the 1200.5 balance.
        idleUntil("limit", () -> text(add, R.id.useAddMoney).startsWith("3,799"));
        type(add, R.id.edittextnew, "100");
        tap(add.findViewById(R.id.okBtn));
        // The order is made for exactly the typed amount, and its orderNo R100 is handed to
        // payment.
        assertEquals("100", sent(4012, "price"));
        assertEquals("R100", forResult(add, PaymentActivity.class).intent.getStringExtra("extra_orderNo"));
        // The top-up and account screens each also open an information screen.
        tap(add.findViewById(R.id.pro_anquan));
        follow(add, RichInsuranceActivity.class);
        tap(account.findViewById(R.id.pro_info));
        follow(account, RichAboutFZBActivity.class);
    }

    @Test
    public void withdrawToABankCardAsksThePayPasswordAndRefusesAWrongOne() throws Exception {
        answer(8886, page("{'realName':'小王','bankName':'招商银行','cardNumber':'6225880011223344'}"));
        // 1005 answered "true" is what makes the pay password dialog show.
        answer(1005, "true");
        // Error -3057 on the withdrawal shows as a wrong pay password.
        mServer.answer(9305, -3057, "");
        RichAccountActivity account = account();
        tap(account.findViewById(R.id.drawView));
        RichUserWithdrawActivity withdraw = follow(account, RichUserWithdrawActivity.class);
        // The limit equals the 1200.5 balance.
        assertEquals("1200.5元", text(withdraw, R.id.limitMoneyText));
        type(withdraw, R.id.withdrawMoneyEdit, "200");
        tap(withdraw.findViewById(R.id.okBtn));
        // Amount alone is refused until a bank card is chosen.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());

        tap(withdraw.findViewById(R.id.selectBankCard));
        IntentForResult pick = forResult(withdraw, BankCardListActivity.class);
        BankCardListActivity cards = start(BankCardListActivity.class, pick.intent);
        // Tapping a card row sets the card list's result, which is then handed back to the
        // withdrawal.
        tap(row(loaded(cards, R.id.listView, 1), 0).findViewById(R.id.content));
        shadowOf(withdraw).receiveResult(pick.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());

        tap(withdraw.findViewById(R.id.okBtn));
        enterPayPassword("123456");
        idleUntil("wrong password", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the screen open; the request still carried the hashed code, the
        // amount and the card number.
        assertFalse(withdraw.isFinishing());
        JsonObject asked = sent(9305);
        assertEquals(md5("123456"), asked.get("uniquePayCode").getAsString());
        assertEquals("200", asked.get("drawMoney").getAsString());
        assertEquals("6225880011223344", asked.get("cardNumber").getAsString());

        // With success answered, the next try finishes the screen and opens the success screen.
        answer(9305, OK);
        tap(withdraw.findViewById(R.id.okBtn));
        enterPayPassword("654321");
        idleUntil("withdrawn", withdraw::isFinishing);
        follow(withdraw, WithdrawSuccessfulActivity.class);
    }

    // ---- 2 payment plans ----

    @Test
    public void paymentPlanIsAddedForALandlordListedAndDeleted() {
        answer(9306, page(PLAN));
        // Both lists are answered with PLAN: the plan list and the landlord picker each get its
        // one row.
        answer(4003, page(PLAN));
        answer(6032, "{'result':true}");
        answer(9307, OK);
        RichAccountActivity account = account();
        tap(account.findViewById(R.id.btnHouseRentalPlan));
        RichRentPayPlanListActivity plans = follow(account, RichRentPayPlanListActivity.class);
        ListView list = loaded(plans, R.id.listView, 1);

        tap(plans.findViewById(R.id.supportBarAdd));
        UserAddPaymentPlanActivity add = follow(plans, UserAddPaymentPlanActivity.class);
        tap(add.findViewById(R.id.friendName));
        // The landlord field opens a picker for a result; its chosen row becomes the plan's
        // landlord.
        IntentForResult pick = forResult(add, LandlordListActivity.class);
        LandlordListActivity landlords = start(LandlordListActivity.class, pick.intent);
        ListView landlordList = loaded(landlords, R.id.list, 1);
        landlordList.performItemClick(row(landlordList, 0), 0, 0);
        shadowOf(add).receiveResult(pick.intent, shadowOf(landlords).getResultCode(), shadowOf(landlords).getResultIntent());
        type(add, R.id.price, "1500");
        ScreenRig.idleFor(100);
        tap(add.findViewById(R.id.payDate));
        // The date wheel's OK takes whatever it shows first, and the request's payDate must equal
        // the field.
        tap(dialogWith(R.id.wheelView3).findViewById(R.id.okBtn));
        tap(add.findViewById(R.id.sumbit));
        idleUntil("added", add::isFinishing);
        JsonObject asked = sent(6032);
        // bankId is PLAN's id b7, taken from the chosen landlord row.
        assertEquals("b7", asked.get("bankId").getAsString());
        assertEquals("1500", asked.get("payPrice").getAsString());
        assertEquals(text(add, R.id.payDate), asked.get("payDate").getAsString());

        // The plan list loaded before the add screen is still shown, and deleting asks for
        // confirmation first.
        tap(row(list, 0).findViewById(R.id.deleteBtn));
        tap(dialogWith(R.id.message).findViewById(R.id.okBtn));
        idleUntil("deleted", () -> list.getAdapter().getCount() == 0);
        // Deletion sends the planId p7 inside an idList array.
        assertEquals("p7", sent(9307).getAsJsonArray("idList").get(0).getAsString());
    }

    @Test
    public void paymentPlanIsPaidWithThePayPasswordAndTheRestThroughPayment() throws Exception {
        answer(9306, page(PLAN));
        answer(1005, "true");
        // Error -1002 on the plan payment makes the screen send 4002 for the part the subsidy does
        // not cover and go to payment.
        mServer.answer(4001, -1002, "");
        answer(4002, "{'orderNo':'P42','price':'1120'}");
        UserPaymentPlanActivityActivity pay = planPayScreen();
        // Two 4011 requests, one from the account and one from the pay screen, show that the pay
        // screen has its subsidy.
        idleUntil("subsidy", () -> mServer.getRequests().stream().filter(r -> r.command == 4011).count() == 2);

        tap(pay.findViewById(R.id.sumbit));
        enterPayPassword("123456");
        JsonObject asked = sent(4001);
        assertEquals("p7", asked.get("planId").getAsString());
        assertEquals(md5("123456"), asked.get("uniquePayCode").getAsString());
        // willPayPrice is the plan's full 1500 as a decimal, while 4002 answers 1120, which is
        // 1500 less the 380 subsidy.
        assertEquals("1500.0", sent(4002, "willPayPrice"));
        assertEquals("P42", forResult(pay, PaymentNewActivity.class).intent.getStringExtra("extra_orderNo"));
    }

    @Test
    public void planAmountOfOnlyAPointBecomesANumber() {
        answer(9306, page(PLAN));
        UserPaymentPlanActivityActivity pay = planPayScreen();
        type(pay, R.id.price, ".");
        // A lone point is turned into "0." as it is typed.
        assertEquals("0.", text(pay, R.id.price));
    }

    @Test
    public void planAmountLoweredBelowTheSubsidyLeavesNothingToTopUp() throws Exception {
        answer(9306, page(PLAN));
        answer(1005, "true");
        mServer.answer(4001, -1002, "");
        // The test answers price 0, in line with an amount below the subsidy.
        answer(4002, "{'orderNo':'P43','price':'0'}");
        UserPaymentPlanActivityActivity pay = planPayScreen();
        idleUntil("subsidy", () -> mServer.getRequests().stream().filter(r -> r.command == 4011).count() == 2);
        // 1500 leaves 1120 over the 380 subsidy; 300 leaves nothing
        type(pay, R.id.price, "300");
        tap(pay.findViewById(R.id.sumbit));
        enterPayPassword("123456");
        // The typed 300 is sent as the plan price, and rechargePrice is 0.0 because 300 is below
        // the 380 subsidy.
        assertEquals("300", sent(4001, "price"));
        assertEquals("0.0", sent(4002, "rechargePrice"));
    }

    // ---- 3 rent money, 4 rental treasure ----

    @Test
    public void landlordAppliesForRentMoney() {
        answer(6017, "{'result':true}");
        UserPublishRentMoneyActivity apply = start(UserPublishRentMoneyActivity.class);
        // The phone is prefilled from the logged-in user.
        assertEquals("13800138000", text(apply, R.id.phone));
        type(apply, R.id.name, "王大");
        check(apply, true);
        tap(apply.findViewById(R.id.sumbit));
        assertEquals("王大", sent(6017, "realName"));
        // The success screen opens only after 6017 answers.
        idleUntil("success", () -> shadowOf(apply).peekNextStartedActivity() != null);
        tap(follow(apply, UserPublishRentMoneySuccessActivity.class).findViewById(R.id.btnOk));
    }

    @Test
    public void rentMoneyListOpensIncomeHouseRecordsAndBuysWithSuccess() {
        answer(9303, page("{'buyId':'y1','houseId':'h9','title':'幸福里两居','amount':3000,'months':6,'rate':0.08,'isEnd':1,'createTime':'2026-01-01','endTime':'2026-07-01'}"));
        answer(9302, "[{'payDate':'2026-02-01','month':1,'rate':0.08,'totalMoney':3000,'totalInterest':12.5}]");
        answer(6018, "{'chipInfo':{'totalAmount':100000,'hasBuyAmount':40000,'startTime':'2026-01-01','endTime':'2026-12-31'},"
                + "'houseInfo':" + HOUSE + ",'rates':[{'rate':0.08,'month':6,'remainMinute':100}],'buyRecords':[]}");
        answer(6019, page("{'amount':3000,'mobile':'13800138000','rate':0.08}"));
        answer(6016, "{'orderNo':'T1','price':'200'}");
        answer(6014, "{'num':200,'price':200}");
        UserRentMoneyActivity mine = start(UserRentMoneyActivity.class);
        // One purchase gives two rows, with the purchase at position 1.
        View item = row(loaded(mine, R.id.listView, 2), 1);
        // 3,012.50 is the page's putMoney 3000 plus income 12.5.
        assertEquals("3,012.50", text(mine, R.id.totalMoney));
        tap(item.findViewById(R.id.incomeView));
        loaded(follow(mine, UserRentMoneyIncomeListActivity.class), R.id.listView, 1);
        // The income list asks for the purchase's buyId y1.
        assertEquals("y1", sent(9302, "buyId"));

        tap(item.findViewById(R.id.content));
        TreasureHouseDetailActivity house = follow(mine, TreasureHouseDetailActivity.class);
        // 60000 remaining is totalAmount 100000 less hasBuyAmount 40000.
        idleUntil("house", () -> "剩余60000元".equals(text(house, R.id.TvRemainNeed)));
        tap(house.findViewById(R.id.queryMore));
        follow(house, RentMoneyHouseRecordActivity.class);
        // The record list asks for the house's id h9.
        assertEquals("h9", sent(6019, "houseId"));

        tap(house.findViewById(R.id.btn_num));
        Dialog buy = dialogWith(R.id.selected_count_et);
        // A count of 2 is sent to 6016 as amount 200; the same count sent to 9308 in the treasure
        // test stays 2.
        type(buy, R.id.selected_count_et, "2");
        check(buy, true);
        tap(buy.findViewById(R.id.btnOk));
        assertEquals("200", sent(6016, "amount"));
        payByBalance(house);
        // Only a paid result from payByBalance opens the success screen.
        RentMoneyHouseSuccessActivity success = follow(house, RentMoneyHouseSuccessActivity.class);
        idleUntil("success", () -> "查看投资记录".equals(text(success, R.id.btnSubmit)));
        // The success screen confirms the order through 6014 with the order number T1.
        assertEquals("T1", sent(6014, "orderNo"));
    }

    @Test
    public void rentalTreasureIsBoughtPaidAndListedWithItsIncome() {
        answer(3148, "{'periodId':'12','totals':100000,'amount':40000,'days':180,'rate':0.06,'nextCreateTime':'2026-03-01'}");
        answer(3147, page("{'periodId':'11','createTime':'2026-01-02','mobile':'13800138000','amount':500}"));
        answer(9308, "{'orderNo':'J1','price':'200'}");
        answer(3154, "{'shouldPayAmount':200,'realPayAmount':200}");
        answer(9300, page("{'amount':200,'periodId':12,'hasIncome':3.5,'type':1}"));
        answer(9301, "[{'amount':200,'income':3.5,'createTime':'2026-04-01','periodId':'12'}]");

        EveryFinancialActivity plan = start(EveryFinancialActivity.class);
        // The buy button shows once the period loads. Here amount 40000 is below totals 100000; a
        // full period is shown in the error test.
        idleUntil("period", () -> plan.findViewById(R.id.rechargeView).getVisibility() == View.VISIBLE);
        tap(plan.findViewById(R.id.rechargeView));
        Dialog buy = dialogWith(R.id.selected_count_et);
        type(buy, R.id.selected_count_et, "2");
        check(buy, true);
        // In this dialog withdrawView is the confirm button, and it sends the purchase for period
        // 12.
        tap(buy.findViewById(R.id.withdrawView));
        JsonObject asked = sent(9308);
        assertEquals("2", asked.get("amount").getAsString());
        assertEquals("12", asked.get("periodId").getAsString());
        payByBalance(plan);

        RentalTreasureSuccessActivity success = follow(plan, RentalTreasureSuccessActivity.class);
        tap(success.findViewById(R.id.withdrawView));
        UserRentalTreasureListActivity mine = follow(success, UserRentalTreasureListActivity.class);
        View item = row(loaded(mine, R.id.listView, 1), 0);
        // A type 1 purchase is labelled A计划.
        assertEquals("A计划", text(item, R.id.type));
        tap(item.findViewById(R.id.selectBtn));
        loaded(follow(mine, UserRentalTreasureIncomeListActivity.class), R.id.listView, 1);
        // The income list asks by the purchase's period 12.
        assertEquals("12", sent(9301, "periodId"));
    }

    // ---- 5 land money ----

    @Test
    public void landMoneyShowsTheAccountsAndTheirRecords() {
        answer(4022, "{'bondMoney':'500','freeGiftMoney':'80','rentMoney':'3000','publishHouseNum':'2','viewNum':'15'}");
        answer(4024, page("{'name':'张三','amount':'50','createTime':'1767600000000'}"));
        LandMoneyMyLandMoneyActivity main = start(LandMoneyMyLandMoneyActivity.class);
        // rentMoney 3000 shows as "3,000.00".
        idleUntil("accounts", () -> "3,000.00".equals(text(main, R.id.tv_rent)));
        tap(main.findViewById(R.id.ll_guarantee_money));
        LandMoneyDetailRecordActivity records = follow(main, LandMoneyDetailRecordActivity.class);
        // The guarantee entry opens the records with type 2; the two radios switch to 1 and 3,
        // each sending 4024 again.
        assertEquals("2", sent(4024, "type"));
        tap(records.findViewById(R.id.two_radio));
        awaitSent(4024, "type", "1");
        tap(records.findViewById(R.id.three_radio));
        awaitSent(4024, "type", "3");
    }

    @Test
    public void housingDetailsOpenTheBrowsingPhoneAndRecommendHistories() {
        answer(9304, HOUSE);
        answer(4023, page("{'name':'张三','mobile':'13700137000','createTime':'1767600000000'}"));
        // An empty account answer is enough for the main screen to open the house list.
        answer(4022, "{}");
        // The PublishTest house with h5 replaced, so the listed house has the id h9 that the
        // detail answer uses.
        answer(3020, page(PublishTest.HOUSE.replace("h5", "h9")));
        LandMoneyMyLandMoneyActivity main = start(LandMoneyMyLandMoneyActivity.class);
        tap(main.findViewById(R.id.rl_management_house));
        LandlordMyHouseActivity houses = follow(main, LandlordMyHouseActivity.class);
        tap(row(loaded(houses, R.id.listView, 1), 0));
        LandMoneyHousingDetailsActivity details = follow(houses, LandMoneyHousingDetailsActivity.class);
        idleUntil("house", () -> "有15个人浏览此房源".equals(text(details, R.id.tv_viewNum)));
        assertEquals("h9", sent(9304, "houseId"));
        tap(details.findViewById(R.id.tv_connectNum));
        follow(details, LandMoneyPhoneHistoryActivity.class);
        // The phone history asks with type 3 and the recommend history with type 4, both for house
        // h9.
        awaitSent(4023, "type", "3");
        assertEquals("h9", sent(4023, "houseId"));
        tap(details.findViewById(R.id.tv_recommendNum));
        loaded(follow(details, LandMoneyRecommendHistoryActivity.class), R.id.fdbrecommend_list, 1);
        awaitSent(4023, "type", "4");
        tap(details.findViewById(R.id.tv_viewNum));
        loaded(follow(details, LandMoneyBrowsingHistoryActivity.class), R.id.fdbbrowsing_list, 1);
    }

    @Test
    public void housingDetailsShowAShopWhoseHouseTypeIsMissing() {
        // A shop (propertyType 4) with an empty houseType still loads and shows its view count.
        answer(9304, "{'houseId':'h9','title':'幸福里商铺','viewNum':'15','propertyType':'4','houseType':''}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandMoneyHousingDetailsActivity.class);
        LandMoneyHousingDetailsActivity details = start(LandMoneyHousingDetailsActivity.class, intent.putExtra("house_id", "h9"));
        idleUntil("house", () -> "有15个人浏览此房源".equals(text(details, R.id.tv_viewNum)));
        assertEquals("h9", sent(9304, "houseId"));
    }

    // ---- 6 finance list ----

    @Test
    public void financeListShowsProductsByStateAndOpensOne() {
        answer(6025, page("{'houseId':'h9','title':'幸福里两居','totals':100000,'amount':40000}"));
        RentFinanceListActivity finance = start(RentFinanceListActivity.class);
        // 60000 remaining is totals 100000 less amount 40000.
        assertEquals("剩余：60000元", text(row(loaded(finance, R.id.list, 1), 0), R.id.remain_need_tv));
        assertEquals("0", sent(6025, "type"));
        tap(finance.findViewById(R.id.tab_finish_rb));
        // The finished tab sends 6025 again with type 1 instead of 0.
        awaitSent(6025, "type", "1");
        ListView finished = loaded(finance, R.id.list, 1);
        finished.performItemClick(row(finished, 0), 0, 0);
        // The product row opens the house detail with its houseId.
        assertEquals("h9", follow(finance, TreasureHouseDetailActivity.class).getIntent().getStringExtra("house_id"));
        tap(finance.findViewById(R.id.jump_detail_iv));
        follow(finance, RentalMoneyIntroductionActivity.class);
    }

    // ---- 7 broker rent ----

    private void brokerHouses(int state) {
        // One house whose single broker row has the given state. The tests use 0 for unpaid, then
        // 1 and 9 for the second and third tabs.
        answer(9310, page("{'houseId':'h9','title':'幸福里两居','serviceId':'s1','isCanReturn':0,'status':1,'isShowBroker':true,"
                + "'list':[{'agentId':'a5','serviceId':'s5','userName':'赵经纪','state':" + state + ",'hasComplaint':'0','hasComment':'0'}]}"));
    }

    @Test
    public void brokerServiceIsPaidDrawnBackComplainedOfAndCommented() {
        brokerHouses(0);
        answer(5008, "{'orderNo':'B1','price':'88.5','isPay':false}");
        answer(9451, OK);
        answer(6002, OK);
        answer(9311, OK);
        UserBrokerRentActivity brokers = start(UserBrokerRentActivity.class);
        View unpaid = row(loaded(brokers, R.id.listView, 1), 0);
        // An unpaid row's button reads 去支付 and pays by the house's serviceId s1.
        assertEquals("去支付", text(unpaid, R.id.btnView));
        tap(unpaid.findViewById(R.id.btnView));
        assertEquals("s1", sent(5008, "serviceId"));
        Intent pay = forResult(brokers, PaymentNewActivity.class).intent;
        assertEquals("B1", pay.getStringExtra("extra_orderNo"));
        // price 88.5 reaches payment as the string "88.50".
        assertEquals("88.50", pay.getStringExtra("extra_payment_price_num_string"));

        // Re-answered before the tab switch, so the new tab loads a house in state 1.
        brokerHouses(1);
        tap(brokers.findViewById(R.id.broker_rent_2));
        awaitSent(9310, "type", "1");
        View house = row(loaded(brokers, R.id.listView, 1), 0);
        tap(house.findViewById(R.id.btnView));
        // The row's drawback asks first in a dialog, and its OK opens the drawback screen for a
        // result.
        tap(dialogWith(R.id.message).findViewById(R.id.btnOk));
        BrokerApplyDrawbackActivity drawback = startForResult(brokers, BrokerApplyDrawbackActivity.class);
        tap(((ViewGroup) drawback.findViewById(R.id.rgReason)).getChildAt(0));
        type(drawback, R.id.commentEdit, "经纪人一直没联系我");
        tap(drawback.findViewById(R.id.supportBarRight));
        tap(dialogWith(R.id.message).findViewById(R.id.okBtn));
        idleUntil("drawback", drawback::isFinishing);
        // The drawback sends APPLY_RETURN once its own confirm dialog is accepted.
        assertEquals("APPLY_RETURN", sent(9451, "state"));

        // The complaint link is in the broker sub-list inside the house row taken before.
        tap(row((ListView) house.findViewById(R.id.subList), 0).findViewById(R.id.text_tousu));
        BrokerPublishComplaintActivity complaint = startForResult(brokers, BrokerPublishComplaintActivity.class);
        type(complaint, R.id.commentEdit, "态度差");
        tap(complaint.findViewById(R.id.supportBarRight));
        tap(dialogWith(R.id.message).findViewById(R.id.okBtn));
        idleUntil("complaint", complaint::isFinishing);
        // The complaint goes against the broker a5 from the sub-list.
        assertEquals("a5", sent(6002, "agentId"));

        brokerHouses(9);
        tap(brokers.findViewById(R.id.broker_rent_3));
        awaitSent(9310, "type", "2");
        // With state 9 on the third tab, the broker sub-row offers a comment.
        View done = row((ListView) row(loaded(brokers, R.id.listView, 1), 0).findViewById(R.id.subList), 0);
        tap(done.findViewById(R.id.text_pingjia));
        BrokerPublishCommentActivity comment = startForResult(brokers, BrokerPublishCommentActivity.class);
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        type(comment, R.id.commentEdit, "服务周到");
        tap(comment.findViewById(R.id.supportBarRight));
        idleUntil("comment", comment::isFinishing);
        assertEquals("s5", sent(9311, "serviceId"));
        // Rating 4 is sent as score "4" with the broker service s5.
        assertEquals("4", sent(9311, "score"));
    }

    // ---- faults ----

    @Test
    public void addMoneyRefusesBadAmountsAndAnUnpaidOrderReachesNoSuccess() {
        answer(4012, "{'orderNo':'R100','price':'100'}");
        RichAccountActivity account = account();
        tap(account.findViewById(R.id.addView));
        RichAddMoney add = follow(account, RichAddMoney.class);
        idleUntil("limit", () -> text(add, R.id.useAddMoney).startsWith("3,799"));
        type(add, R.id.edittextnew, "100");
        // An unticked agreement is refused first; then an amount of 5, below the 10 minimum.
        // Neither sends 4012.
        check(add, false);
        tap(add.findViewById(R.id.okBtn));
        assertEquals("请阅读并同意《富租金服务规则》", ShadowToast.getTextOfLatestToast());
        check(add, true);
        type(add, R.id.edittextnew, "5");
        tap(add.findViewById(R.id.okBtn));
        assertEquals("转入金额不能少于10元", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(4012));

        type(add, R.id.edittextnew, "100");
        tap(add.findViewById(R.id.okBtn));
        IntentForResult pay = forResult(add, PaymentActivity.class);
        PaymentActivity payment = start(PaymentActivity.class, pay.intent);
        // Without the WeChat client, choosing WeChat shows a dialog and pays nothing.
        tap(payment.findViewById(R.id.radioWeixin));
        tap(payment.findViewById(R.id.submit));
        assertEquals("您还没有安装微信客户端", text(dialogWith(R.id.message), R.id.message));
        payment.finish();
        // The payment finishes with no data, so the top-up screen neither finishes nor opens
        // anything.
        shadowOf(add).receiveResult(pay.intent, shadowOf(payment).getResultCode(), null);
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void formsRefuseMissingFields() {
        RentMoneyActivity rent = start(RentMoneyActivity.class);
        tap(rent.findViewById(R.id.okBtn));
        // Rent is checked first, then the payment type; the type wheel's first choice is 押一付三.
        assertEquals("请输入每月租金", ShadowToast.getTextOfLatestToast());
        type(rent, R.id.rentMoneyEdit, "2500");
        tap(rent.findViewById(R.id.okBtn));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        tap(rent.findViewById(R.id.payType));
        tap(dialogWith(R.id.wheelView).findViewById(R.id.okBtn));
        assertEquals("押一付三", text(rent, R.id.payType));
        tap(rent.findViewById(R.id.okBtn));
        // A complete form returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(rent).getResultCode());

        UserPublishRentMoneyActivity apply = start(UserPublishRentMoneyActivity.class);
        // The prefilled name is cleared to reach the name toast; then the phone is cleared to
        // reach the phone toast.
        type(apply, R.id.name, "");
        tap(apply.findViewById(R.id.sumbit));
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.name, "王大");
        type(apply, R.id.phone, "");
        tap(apply.findViewById(R.id.sumbit));
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

        UserAddPaymentPlanActivity plan = start(UserAddPaymentPlanActivity.class);
        // An amount below 10 is refused before the missing landlord.
        type(plan, R.id.price, "5");
        tap(plan.findViewById(R.id.sumbit));
        assertEquals("支付房租金额不能小于10", ShadowToast.getTextOfLatestToast());
        type(plan, R.id.price, "1500");
        tap(plan.findViewById(R.id.sumbit));
        assertEquals("请选择房东", ShadowToast.getTextOfLatestToast());
        // None of the refused forms reached the server.
        assertNull(mServer.lastRequest(6017));
        assertNull(mServer.lastRequest(6032));
    }

    @Test
    public void serverErrorsAndAFullPeriodAreShown() {
        // Error -1 on the account shows 加载失败！, and withdrawal then opens nothing.
        mServer.answer(4011, -1, "");
        RichAccountActivity account = start(RichAccountActivity.class);
        idleUntil("error", () -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
        tap(account.findViewById(R.id.drawView));
        assertNull(shadowOf(account).getNextStartedActivity());

        // amount equals totals, so the period is full.
        answer(3148, "{'periodId':'12','totals':100000,'amount':100000,'days':180,'rate':0.06,'nextCreateTime':'2026-03-01'}");
        EveryFinancialActivity plan = start(EveryFinancialActivity.class);
        idleUntil("period", () -> plan.findViewById(R.id.rechargeView).getVisibility() == View.VISIBLE);
        tap(plan.findViewById(R.id.rechargeView));
        // The full toast names the day after nextCreateTime. showedToast looks at every toast
        // shown, not only the latest.
        assertTrue(ShadowToast.showedToast("本期已满，下期于2026-03-02开始，敬请期待"));
    }

    @Test
    public void paymentPlanAmountOfOnlyAPointIsRefused() {
        UserAddPaymentPlanActivity plan = start(UserAddPaymentPlanActivity.class);
        // On the add screen a lone point is refused, unlike the pay screen, which turns it into
        // "0.".
        type(plan, R.id.price, ".");
        tap(plan.findViewById(R.id.sumbit));
        assertEquals("请输入正确的支付房租金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomeRowShowsTheMonthOfItsPayDate() {
        answer(9302, "[{'payDate':'2026-02-01','month':1,'rate':0.08,'totalMoney':3000,'totalInterest':12.5}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRentMoneyIncomeListActivity.class).putExtra("extra_rent_money_buy_id", "y1");
        ListView list = loaded(start(UserRentMoneyIncomeListActivity.class, intent), R.id.listView, 1);
        // The row's month field is 1, but the label reads 2月, so the label comes from payDate.
        assertEquals("2月入账", text(row(list, 0), R.id.time));
    }
}
