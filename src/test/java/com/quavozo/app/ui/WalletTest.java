/*
 * Drives the wallet screens under Robolectric. Each test scripts server answers by command number,
 * starts screens from the intents the previous screen queued, then checks the JSON each request
 * carried and which screen opened next. Child screens opened for a result give their answers back
 * through receiveResult, sometimes with a result the test builds itself instead of running the
 * child. setUp answers the balance command 1505 for every test, so the account and withdraw
 * screens see a balance of 88.5. Helpers wait with idleUntil for requests, dialogs and started
 * screens, because the screens do this work asynchronously.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.AccountTest.md5;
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
import android.widget.EditText;
import android.widget.ListView;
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
 * Area W, the wallet: account and statements, recharge, withdraw and bank cards, pay password,
 * rental coupons, rent and VIP vouchers, rewards and stock; then the faults the forms check.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * A success answer shared by every command that only needs result true.
     */
    private static final String OK = entity("{\"result\":\"true\"}");
    /**
     * One statement row with type 1, shown as a plus amount.
     * accountShowsBalancesAndTheStatementsOfEach makes it type 0 by replacing "\"1\"}", which
     * matches only the type field because money's value is followed by a comma.
     */
    private static final String ROW = "{\"createTime\":\"2016-05-01 12:30:45\",\"desc\":\"充值\",\"money\":\"50\",\"type\":\"1\"}";
    /**
     * One bank card. The edit screen shows its provinceName and cityName joined by a dash.
     */
    private static final String CARD = "{\"id\":\"c1\",\"realName\":\"小王\",\"bankName\":\"工商银行\",\"branchBankName\":\"徐汇支行\","
            + "\"cardNumber\":\"6222000011112222\",\"cityId\":\"321\",\"cityName\":\"上海\",\"provinceId\":\"31\",\"provinceName\":\"上海\"}";
    /**
     * One coupon with code RC1 and price 100, reused by the coupon, voucher and list tests.
     * useState 0 offers to apply it, and the detail test switches it to 2 for the used state.
     */
    private static final String COUPON = "{\"couponCode\":\"RC1\",\"price\":\"100\",\"activeId\":\"100\",\"useState\":\"0\","
            + "\"createTime\":\"1451606400000\",\"overTime\":\"1451606400000\",\"currentTime\":\"1462060800000\",\"realPrice\":\"99.0000\",\"month\":6}";
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        mServer.answer(2013, 0, entity("{\"pushCount\":\"0\",\"list\":[]}"));
        // The balance answer every test starts with. currentMoney 88.5 becomes the withdraw limit,
        // and kBMoney and couponMoney fill the account screen.
        mServer.answer(1505, 0, entity("{\"currentMoney\":\"88.5\",\"kBMoney\":\"12\",\"couponMoney\":\"30\"}"));
        // Logs in USER_JSON, whose id and mobile are the u42 and 13800138000 that the requests
        // below carry.
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen the caller opened next, checked to be of the given type. */
    private static Intent opened(Activity caller, Class<?> type) {
        // Consumes the next started intent. A null intent compares as a null class name, so the
        // assert fails showing the expected name rather than with a NullPointerException.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The newest screen the caller opened for a result, once it is of the given type. */
    private static Intent openedForResult(Activity caller, Class<?> type) {
        // Waits because the for-result start follows asynchronous work, and checks the class so an
        // unrelated start cannot end the wait. The get then consumes that entry.
        idleUntil(type.getSimpleName(), () -> shadowOf(caller).peekNextStartedActivityForResult() != null
                && shadowOf(caller).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(type.getName()));
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    private static void assertNotOpened(Activity caller, Class<?> type) {
        // Peeks without consuming, so it passes both when nothing was started and when something
        // else was.
        Intent next = shadowOf(caller).peekNextStartedActivity();
        assertTrue(next == null || !type.getName().equals(next.getComponent().getClassName()));
    }

    /** Row of a list as its adapter draws it. */
    private static View row(ListView list, int position) {
        // A new view each time, with a null convertView, so the row reflects the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    private static Dialog dialogWith(int id) {
        // Waits for a dialog holding the id, since a different dialog may stay the latest one for
        // a while.
        idleUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject sent(int command) {
        // Unlike VipTest's sent, this one waits until a request for the command is recorded, then
        // returns the newest request's JSON.
        idleUntil("request " + command, () -> mServer.lastRequest(command) != null);
        return mServer.lastRequest(command).json();
    }

    /** The withdraw screen with 10 yuan to an Alipay account, its OK tapped. */
    private static UserWithdrawActivity withdrawTenToAlipay() {
        UserWithdrawActivity withdraw = start(UserWithdrawActivity.class);
        tap(withdraw.findViewById(R.id.radioBtn1));
        type(withdraw, R.id.withdrawMoneyEdit, "10");
        type(withdraw, R.id.zbfNameEdit, "小王");
        type(withdraw, R.id.zfbNumberEdit, "wang@example.com");
        // OK is tapped only once the limit shows 88.5, so the amount is checked against the loaded
        // balance.
        idleUntil("limit", () -> text(withdraw, R.id.limitMoneyText).equals("88.5元"));
        // What OK leads to depends on the 1005 answer the caller scripted. Success gives a
        // password dialog, and code -3056 gives a message dialog that leads to setting a password.
        tap(withdraw.findViewById(R.id.okBtn));
        return withdraw;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsBalancesAndTheStatementsOfEach() {
        // Each statement tab has its own command: 1507 for balance rows, 1511 for K coin rows, and
        // 1512 for coupon money rows. 1512 is answered with a bare list of two rows.
        mServer.answer(1507, 0, entity("{\"sum\":\"1\",\"list\":[" + ROW + "]}"));
        mServer.answer(1511, 0, entity("{\"sum\":\"1\",\"list\":[" + ROW.replace("\"1\"}", "\"0\"}") + "]}"));
        mServer.answer(1512, 0, entity("[" + ROW + "," + ROW + "]"));
        UserAccountActivity account = start(UserAccountActivity.class);
        idleUntil("balance", () -> text(account, R.id.accountMoney).equals("余额：88.5元"));
        assertEquals("快币：12个", text(account, R.id.accountKBMoney));
        assertEquals("现金租房券：30元", text(account, R.id.ticketMoney));
        assertEquals("u42", sent(1505).get("userId").getAsString());

        tap(account.findViewById(R.id.accountStatementsView));
        UserAccountStatementsActivity statements = start(UserAccountStatementsActivity.class, opened(account, UserAccountStatementsActivity.class));
        ListView list = statements.findViewById(R.id.listView);
        idleUntil("balance rows", () -> list.getAdapter().getCount() == 1);
        View line = row(list, 0);
        assertEquals("充值", cell(line, R.id.info));
        // Type 1 gives a plus sign, and the time is shown to the minute, dropping the seconds of
        // createTime.
        assertEquals("+50", cell(line, R.id.money));
        assertEquals("2016-05-01 12:30", cell(line, R.id.time));
        // Statements are asked for ten rows at a time.
        assertEquals("10", sent(1507).get("rows").getAsString());

        tap(statements.findViewById(R.id.radioBtn2));
        idleUntil("K coin rows", () -> mServer.lastRequest(1511) != null && list.getAdapter().getCount() == 1);
        // The same row with type 0 shows as a minus amount.
        assertEquals("-50", cell(row(list, 0), R.id.money));
        tap(statements.findViewById(R.id.radioBtn3));
        idleUntil("coupon money rows", () -> list.getAdapter().getCount() == 2);
        assertEquals("u42", sent(1512).get("userId").getAsString());
    }

    @Test
    public void redPackagesAskForTheNextPageAtTheListsEndAgainAfterAFailure() {
        String red = "{\"activityName\":\"新人红包\",\"price\":\"10\",\"awardState\":\"0\",\"createTime\":\"2016-05-01\"}";
        String page = red;
        // Adds nine more copies, making ten rows, a full page, so reaching the list's end asks for
        // page 2.
        for (int i = 1; i < 10; i++) {
            page += "," + red;
        }
        mServer.answer(5511, 0, entity("[" + page + "]"));
        RedPackageListActivity packages = start(RedPackageListActivity.class);
        ListView list = packages.findViewById(R.id.listView);
        idleUntil("page 1", () -> list.getCount() == 10);
        assertEquals("1", sent(5511).get("start").getAsString());
        // The next page is scripted to fail with code -1. Scrolling to row 9 asks for start 2 and
        // shows the failure toast, and the list keeps its ten rows.
        mServer.answer(5511, -1, "");
        list.setSelection(9); // the user scrolls to the list's end
        idleUntil("page 2 failed", () -> "2".equals(sent(5511).get("start").getAsString()) && "您是老用户 无法参加此次活动".equals(ShadowToast.getTextOfLatestToast()));
        // With a good answer now scripted, the test scrolls away, idles 500 ms and scrolls to the
        // end again. That retries start 2, which adds its one row for eleven.
        mServer.answer(5511, 0, entity("[" + red.replace("新人", "节日") + "]"));
        list.setSelection(0); // and back, and to the end again
        ScreenRig.idleFor(500);
        list.setSelection(9);
        idleUntil("page 2", () -> list.getCount() == 11);
        JsonObject asked = sent(5511);
        // The retry still asks for page 2 with ten rows.
        assertEquals("2/10", asked.get("start").getAsString() + "/" + asked.get("rows").getAsString());
    }

    @Test
    public void kCoinRechargeSucceedsOnlyOncePaid() {
        mServer.answer(3112, 0, entity("{\"orderNo\":\"KB001\"}"));
        UserAccountActivity account = start(UserAccountActivity.class);
        // payKBBtn opens the K coin recharge screen, whose order goes out as 3112 with the typed
        // price.
        tap(account.findViewById(R.id.payKBBtn));
        UserRechargeKBActivity recharge = start(UserRechargeKBActivity.class, opened(account, UserRechargeKBActivity.class));
        type(recharge, R.id.rechargeMoneyEdit, "20");
        tap(recharge.findViewById(R.id.okBtn));
        JsonObject order = sent(3112);
        assertEquals("20", order.get("price").getAsString());
        // The payment screen is started for a result and carries the order number from the 3112
        // answer.
        Intent pay = openedForResult(recharge, PaymentActivity.class);
        assertEquals("KB001", pay.getStringExtra("extra_orderNo"));

        // unpaid, the order stays open; paid, it succeeds
        shadowOf(recharge).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertNotOpened(recharge, RechargeSuccessfulActivity.class);
        shadowOf(recharge).receiveResult(pay, Activity.RESULT_OK, new Intent());
        Intent success = opened(recharge, RechargeSuccessfulActivity.class);
        assertEquals("20", success.getStringExtra("extra_recharge_money"));
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void withdrawToABankCardAddedAndEditedOnTheWay() throws Exception {
        // 8886 lists the one CARD, 8887 adds a card, 8885 edits one, 1005 lets the withdraw reach
        // the password dialog, and 1002 takes the withdraw itself.
        mServer.answer(8886, 0, entity("{\"sum\":\"1\",\"list\":[" + CARD + "]}"));
        mServer.answer(8887, 0, OK);
        mServer.answer(8885, 0, OK);
        mServer.answer(1005, 0, OK);
        mServer.answer(1002, 0, OK);
        UserAccountActivity account = start(UserAccountActivity.class);
        tap(account.findViewById(R.id.withdrawView));
        UserWithdrawActivity withdraw = start(UserWithdrawActivity.class, opened(account, UserWithdrawActivity.class));
        idleUntil("limit", () -> text(withdraw, R.id.limitMoneyText).equals("88.5元"));
        tap(withdraw.findViewById(R.id.selectBankCard));
        // The card list is started for a result. The same intent is used at the end to hand the
        // picked card back.
        Intent select = openedForResult(withdraw, BankCardListActivity.class);
        BankCardListActivity cards = start(BankCardListActivity.class, select);
        assertEquals("u42", sent(8886).get("userId").getAsString());

        tap(cards.findViewById(R.id.addBtn));
        BankCardAddOrEditActivity add = start(BankCardAddOrEditActivity.class, opened(cards, BankCardAddOrEditActivity.class));
        type(add, R.id.bankCardNumberEdit, "6222 0000 5555");
        type(add, R.id.bankCardNameEdit, "小王");
        type(add, R.id.bankTypeEdit, "招商银行");
        type(add, R.id.bankBranchEdit, "陆家嘴支行");
        tap(add.findViewById(R.id.bankCityEdit));
        // Accepts the wheel dialog's first choice. The city text it leaves is what 8887 must send
        // as province and city joined by a dash.
        tap(dialogWith(R.id.wheelView1).findViewById(R.id.okBtn));
        String city = text(add, R.id.bankCityEdit);
        tap(add.findViewById(R.id.okBtn));
        JsonObject added = sent(8887);
        // The spaces typed into the card number are removed before sending.
        assertEquals("622200005555", added.get("cardNumber").getAsString());
        assertEquals(city, added.get("provinceName").getAsString() + "-" + added.get("cityName").getAsString());
        idleUntil("added", add::isFinishing);

        ListView list = cards.findViewById(R.id.listView);
        idleUntil("cards", () -> list.getAdapter().getCount() == 1);
        // The row's edit view opens the same add-or-edit screen, filled from the card, with its
        // city shown as province-dash-city.
        tap(row(list, 0).findViewById(R.id.edit));
        BankCardAddOrEditActivity edit = start(BankCardAddOrEditActivity.class, opened(cards, BankCardAddOrEditActivity.class));
        assertEquals("上海-上海", text(edit, R.id.bankCityEdit));
        type(edit, R.id.bankBranchEdit, "静安支行");
        tap(edit.findViewById(R.id.okBtn));
        // An edit sends 8885 with the card's id c1 and the new branch name.
        assertEquals("c1", sent(8885).get("id").getAsString());
        assertEquals("静安支行", sent(8885).get("branchBankName").getAsString());
        idleUntil("saved", edit::isFinishing);

        // Tapping the row's content picks the card and finishes the list. Its result then fills
        // the withdraw screen's bank field.
        tap(row(list, 0).findViewById(R.id.content));
        assertTrue(cards.isFinishing());
        shadowOf(withdraw).receiveResult(select, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("工商银行", text(withdraw, R.id.bankTypeEdit));
        type(withdraw, R.id.withdrawMoneyEdit, "50");
        tap(withdraw.findViewById(R.id.okBtn));
        // With a card picked and 1005 answered, OK asks for the pay password in a dialog.
        Dialog pay = dialogWith(R.id.passwordEdit);
        ((EditText) pay.findViewById(R.id.passwordEdit)).setText("123456");
        tap(pay.findViewById(R.id.btnOk));
        JsonObject sent = sent(1002);
        assertEquals("50", sent.get("drawMoney").getAsString());
        // The bank card withdraw sends receiveType 1, the picked card's number, and the md5 of the
        // typed password.
        assertEquals("1", sent.get("receiveType").getAsString());
        assertEquals("6222000011112222", sent.get("cardNumber").getAsString());
        assertEquals(md5("123456"), sent.get("uniquePayCode").getAsString());
        idleUntil("withdrawn", withdraw::isFinishing);
        // The success screen is told the money went to a bank card.
        assertTrue(opened(withdraw, WithdrawSuccessfulActivity.class).getBooleanExtra("extra_withdraw_to_bank_card", false));
    }

    @Test
    public void payPasswordIsSetWhenNoneAndResetWhenForgotten() throws Exception {
        // 1005 answers code -3056, so the withdraw shows a message dialog whose OK opens the
        // set-password screen.
        mServer.answer(1005, -3056, "");
        mServer.answer(501, 0, OK);
        mServer.answer(1006, 0, OK);
        mServer.answer(1008, 0, OK);
        UserWithdrawActivity withdraw = withdrawTenToAlipay();
        tap(dialogWith(R.id.message).findViewById(R.id.btnOk));
        SettingPayPasswordActivity set = start(SettingPayPasswordActivity.class, opened(withdraw, SettingPayPasswordActivity.class));
        tap(set.findViewById(R.id.getSmsCodeBtn));
        // The SMS code is asked for with the set-pay-code type and the logged-in user's mobile.
        assertEquals("CODE_SET_PAY_CODE", sent(501).get("sendType").getAsString());
        assertEquals("13800138000", sent(501).get("mobile").getAsString());
        type(set, R.id.payPassword, "246810");
        type(set, R.id.surePayPassword, "246810");
        type(set, R.id.smsCodeEdit, "5566");
        tap(set.findViewById(R.id.supportBarRight));
        // The new password is sent as its md5, and the SMS code is sent as typed.
        assertEquals(md5("246810"), sent(1006).get("payCode").getAsString());
        assertEquals("5566", sent(1006).get("safeCode").getAsString());
        idleUntil("set", set::isFinishing);
        // Setting a password does not carry on with the withdraw, so no 1002 was sent.
        assertNull(mServer.lastRequest(1002));

        // Now 1005 succeeds, so the second withdraw shows the password dialog. Its forgetPwd link
        // opens the reset screen with the mobile already filled in.
        mServer.answer(1005, 0, OK);
        UserWithdrawActivity again = withdrawTenToAlipay();
        tap(dialogWith(R.id.forgetPwd).findViewById(R.id.forgetPwd));
        ForgetPayPasswordActivity forget = start(ForgetPayPasswordActivity.class, opened(again, ForgetPayPasswordActivity.class));
        assertEquals("13800138000", text(forget, R.id.phoneEdit));
        type(forget, R.id.mSmsCode, "7788");
        type(forget, R.id.payPassword, "135790");
        tap(forget.findViewById(R.id.okTextBtn));
        assertEquals(md5("135790"), sent(1008).get("newPayCode").getAsString());
        assertEquals("7788", sent(1008).get("safeCode").getAsString());
        idleUntil("reset", forget::isFinishing);
        assertEquals("找回支付密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rentalCouponIsAppliedForThenItsLandlordInfoShown() {
        mServer.answer(9452, 0, entity(COUPON));
        RentalCouponsInfoDetailActivity detail = start(RentalCouponsInfoDetailActivity.class);
        // The detail screen names the coupon from its price and shows its code. For useState 0 its
        // button offers to apply.
        idleUntil("coupon", () -> text(detail, R.id.infoName).equals("100元现金租房券"));
        assertEquals("RC1", text(detail, R.id.infoNum));
        assertEquals("申请使用", text(detail, R.id.btn_status));
        tap(detail.findViewById(R.id.btn_status));
        // Applying opens the landlord info form for a result.
        Intent form = openedForResult(detail, RentalCouponsInfoActivity.class);

        // the landlord's info was accepted: the coupon, now used, is loaded again
        mServer.answer(9452, 0, entity(COUPON.replace("\"useState\":\"0\"", "\"useState\":\"2\"")));
        shadowOf(detail).receiveResult(form, Activity.RESULT_OK, new Intent());
        idleUntil("used", () -> text(detail, R.id.btn_status).equals("查看"));
        mServer.answer(3122, 0, entity("{\"houseOwner\":\"李房东\",\"bankCard\":\"6222000033334444\",\"bankName\":\"建设银行\","
                + "\"branchName\":\"浦东支行\",\"bankCityName\":\"上海\"}"));
        tap(detail.findViewById(R.id.btn_status));
        RentalCouponsInfoQueryActivity query = start(RentalCouponsInfoQueryActivity.class, opened(detail, RentalCouponsInfoQueryActivity.class));
        idleUntil("landlord", () -> text(query, R.id.trueName).equals("李房东"));
        assertEquals("浦东支行", text(query, R.id.kaihuzh));
        assertEquals("u42", sent(3122).get("userId").getAsString());
    }

    /** Picks the served landlord on the list that the form opens for its 房东 field. */
    private void pickLandlord(RichUserPublishRentalCouponsActivity use) {
        // 4003 answers the landlord list with one entry, whose id b7 is later sent as bankId.
        mServer.answer(4003, 0, entity("{\"sum\":\"1\",\"list\":[{\"id\":\"b7\",\"friendName\":\"李房东\",\"accountType\":1,"
                + "\"accountId\":\"6222020200112233\",\"houseApart\":\"幸福里3室\"}]}"));
        tap(use.findViewById(R.id.friendName));
        Intent pick = openedForResult(use, LandlordListActivity.class);
        LandlordListActivity landlords = start(LandlordListActivity.class, pick);
        ListView list = landlords.findViewById(R.id.list);
        // The adapter may not be set until the list has loaded, hence the null check.
        idleUntil("landlords", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking the first row makes the list set its result, which is then delivered to the
        // form.
        list.performItemClick(row(list, 0), 0, 0);
        shadowOf(use).receiveResult(pick, shadowOf(landlords).getResultCode(), shadowOf(landlords).getResultIntent());
    }

    @Test
    public void rentIsPaidWithTheSubsidyTheRestPaidAndSuccessShown() throws Exception {
        mServer.answer(1005, 0, OK);
        mServer.answer(4001, -1002, "");
        mServer.answer(4002, 0, entity("{\"orderNo\":\"RP1\",\"price\":\"1000\"}"));
        mServer.answer(6014, 0, entity("{\"tradeStatus\":true,\"income\":0}"));
        // as the rich account's 出租方案 opens it (RichUserPublishRentalCouponsActivity.open)
        RichUserPublishRentalCouponsActivity use = start(RichUserPublishRentalCouponsActivity.class,
                new Intent().putExtra("extra_payment_price_num_string", 0f));
        type(use, R.id.price, "1000");
        pickLandlord(use);
        assertEquals("李房东", text(use, R.id.friendName));
        tap(use.findViewById(R.id.sumbit));
        Dialog password = dialogWith(R.id.passwordEdit);
        ((EditText) password.findViewById(R.id.passwordEdit)).setText("123456");
        tap(password.findViewById(R.id.btnOk));
        // 4001 carries the picked landlord's id, the rent and the md5 of the password. It is
        // answered -1002, and the test still expects 4002 and a payment screen after it.
        JsonObject used = sent(4001);
        assertEquals("b7", used.get("bankId").getAsString());
        assertEquals("1000", used.get("price").getAsString());
        assertEquals(md5("123456"), used.get("uniquePayCode").getAsString());
        assertEquals("1000", sent(4002).get("willPayPrice").getAsString());
        Intent pay = openedForResult(use, PaymentNewActivity.class);
        assertEquals("RP1", pay.getStringExtra("extra_orderNo"));
        // A paid result opens the success screen and finishes the form. The success screen then
        // checks 6014 with the order number and shows success because tradeStatus is true.
        shadowOf(use).receiveResult(pay, Activity.RESULT_OK, new Intent());
        RentalCouponsUsedSuccessfulActivity success = start(RentalCouponsUsedSuccessfulActivity.class,
                opened(use, RentalCouponsUsedSuccessfulActivity.class));
        assertTrue(use.isFinishing());
        idleUntil("paid", () -> success.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, success.findViewById(R.id.failure).getVisibility());
        assertEquals("RP1", sent(6014).get("orderNo").getAsString());
    }

    @Test
    public void rentLoweredBelowTheSubsidyLeavesNothingToTopUp() {
        mServer.answer(1005, 0, OK);
        mServer.answer(4001, -1002, "");
        mServer.answer(4002, 0, entity("{\"orderNo\":\"RP2\",\"price\":\"0\"}"));
        // Puts 380 into the shared data, with the same 380 in the intent. The finally sets it back
        // to 0 even when an assert fails, so later tests start from 0.
        ScreenRig.data().setUserPrice(380f); // as the rich account screen leaves it
        try {
            RichUserPublishRentalCouponsActivity use = start(RichUserPublishRentalCouponsActivity.class,
                    new Intent().putExtra("extra_payment_price_num_string", 380f));
            type(use, R.id.price, "1000");
            // The rent is lowered from 1000 to 300 before submitting.
            type(use, R.id.price, "300");
            pickLandlord(use);
            tap(use.findViewById(R.id.sumbit));
            Dialog password = dialogWith(R.id.passwordEdit);
            ((EditText) password.findViewById(R.id.passwordEdit)).setText("123456");
            tap(password.findViewById(R.id.btnOk));
            assertEquals("300", sent(4001).get("price").getAsString());
            // 300 is under the 380 set above, so the order asks for a recharge of 0.0.
            assertEquals("0.0", sent(4002).get("rechargePrice").getAsString());
        } finally {
            ScreenRig.data().setUserPrice(0f);
        }
    }

    @Test
    public void rentVoucherFromTheListIsRefundedAndAVipCardDrawn() {
        mServer.answer(6026, 0, entity("{\"sum\":\"1\",\"list\":[" + COUPON + "]}"));
        mServer.answer(6036, 0, entity("{\"couponInfo\":" + COUPON + ",\"friendName\":\"李房东\"}"));
        mServer.answer(6039, 0, entity("{}"));
        RentalCouponsInfoListActivity list = start(RentalCouponsInfoListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        idleUntil("vouchers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // A click on position 0 with no view opens the voucher details, with the coupon code as an
        // extra.
        rows.performItemClick(null, 0, 0);
        Intent open = opened(list, RentVouchersDetailsActivity.class);
        assertEquals("RC1", open.getStringExtra("couponCode"));
        RentVouchersDetailsActivity voucher = start(RentVouchersDetailsActivity.class, open);
        // The details come from 6036. useState 0 shows the unused text, and the landlord name
        // comes from friendName.
        idleUntil("voucher", () -> text(voucher, R.id.useState).equals("未使用"));
        assertEquals("房东姓名：李房东", text(voucher, R.id.tv_landlord_name));
        tap(voucher.findViewById(R.id.tv_refund));
        // The refund asks for confirmation first; its OK sends 6039 with the coupon code.
        tap(dialogWith(R.id.okBtn).findViewById(R.id.okBtn));
        assertEquals("RC1", sent(6039).get("couponCode").getAsString());
        idleUntil("refunded", () -> "退费成功".equals(ShadowToast.getTextOfLatestToast()));

        mServer.answer(3100, 0, entity("{\"sum\":\"1\",\"list\":[{\"ticketNum\":\"T1\",\"amount\":\"50\",\"drawTime\":\"2016-05-01\",\"cardType\":1}]}"));
        // 6015 gives the two voucher counts, and the count of 100 is shown in yuan.
        mServer.answer(6015, 0, entity("{\"vipATicktNum\":\"0\",\"vipPubHouseTicktNum\":\"100\"}"));
        mServer.answer(6031, 0, entity("{\"orderNo\":\"\"}"));
        UserVipVouchersActivity cards = start(UserVipVouchersActivity.class);
        ListView cardList = cards.findViewById(R.id.listView);
        idleUntil("cards", () -> cardList.getAdapter().getCount() == 1 && text(cards, R.id.vipPubHouseTicktNum).contains("100元"));
        assertEquals("￥50", cell(row(cardList, 0), R.id.amount));
        tap(cards.findViewById(R.id.drawBtn));
        // The draw dialog's card view opens the card list for a result. The test skips that screen
        // and returns card type 1 directly.
        tap(dialogWith(R.id.cardView).findViewById(R.id.cardView));
        Intent pick = openedForResult(cards, VipGiftCardListActivity.class);
        shadowOf(cards).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_add_vip_card_type", 1));
        // The latest dialog is still the draw dialog, since no other dialog opened in between.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals("1", sent(6031).get("cardType").getAsString());
        // showedToast checks every toast shown, not only the latest one.
        idleUntil("drawn", () -> ShadowToast.showedToast("领取成功！"));
    }

    @Test
    public void rewardSigningGoesToPaymentAndStockAndDividendAreShown() {
        mServer.answer(3093, 0, entity("{\"extInteger\":5,\"list\":[{\"mobile\":\"13912345678\",\"comment\":\"补贴到账了\",\"createTime\":\"2016-05-01\"}]}"));
        mServer.answer(3055, 0, entity("{\"orderNo\":\"SIGN1\"}"));
        ScreenRig.data().setViewMode(com.quavozo.app.MainData.VIEW_MODE_TENANT);
        UserRewardActivity reward = start(UserRewardActivity.class);
        idleUntil("comments", () -> text(reward, R.id.niceNumBtn).equals("5"));
        // The reward screen asks for comments with sourceType 6.
        assertEquals("6", sent(3093).get("sourceType").getAsString());
        assertEquals("补贴到账了", text(reward, R.id.comment));
        tap(reward.findViewById(R.id.signText));
        // Signing sends 3055 with the user's id and mobile, then opens payment for the order
        // number that comes back.
        JsonObject sign = sent(3055);
        assertEquals("u42", sign.get("userId").getAsString());
        assertEquals("13800138000", sign.get("mobile").getAsString());
        assertEquals("SIGN1", openedForResult(reward, PaymentActivity.class).getStringExtra("extra_orderNo"));

        mServer.answer(3124, 0, entity("{\"stockNum\":12,\"list\":[{\"title\":\"一元房\",\"stockNum\":12,\"periodId\":7,\"userNum\":3}]}"));
        Intent stockIntent = new Intent().putExtra("type", UserOriginalStockActivity.OriginalType.ONE_GET);
        UserOriginalStockActivity stock = start(UserOriginalStockActivity.class, stockIntent);
        // The adapter reports two rows for the single served item.
        idleUntil("stock", () -> ((ListView) stock.findViewById(R.id.list)).getAdapter().getCount() == 2);
        assertTrue(text(stock, R.id.total_original_stock).contains("12"));
        assertEquals("20", sent(3124).get("rows").getAsString());

        // no screen opens the dividend certificate: started as it is, it asks the stand-in for it
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"guid\":\"g42\"}"));
        start(UserDividendInfoActivity.class);
        idleUntil("certificate", () -> mServer.lastRequest("/get.ashx") != null);
        assertEquals("g42", mServer.lastRequest("/get.ashx").fields.get("guid"));
    }

    @Test
    public void newYearCouponIsOrderedButAnUnpaidPaymentGivesNoCoupon() {
        mServer.answer(6038, 0, entity("{\"orderNo\":\"NY1\",\"price\":\"19.9\",\"recommendResult\":0}"));
        NewYearRentalCouponActivity page = start(NewYearRentalCouponActivity.class);
        // the page's script asks for the pay dialog through the bridge the screen gave it
        NewYearRentalCouponActivity.RentalCouponPay bridge = (NewYearRentalCouponActivity.RentalCouponPay)
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("rentalCouponPay");
        // Calls the bridge's showPayDialog as the page script would, passing a coupon number and
        // two amounts.
        bridge.showPayDialog("C106", "100", "9.9");
        Dialog pay = dialogWith(R.id.recMobile);
        ((android.widget.CheckBox) pay.findViewById(R.id.checkBox)).setChecked(false);
        tap(pay.findViewById(R.id.btnOk));
        // With the agreement unchecked, OK gives a toast that starts with the agreement prompt.
        idleUntil("protocol", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("请先阅读并同意"));
        ((android.widget.CheckBox) pay.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) pay.findViewById(R.id.recMobile)).setText("1390013");
        tap(pay.findViewById(R.id.btnOk));
        assertEquals("推荐人手机号格式有误", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.recMobile)).setText("");
        tap(pay.findViewById(R.id.btnOk));
        assertEquals("C106", sent(6038).get("couponNo").getAsString());
        Intent payment = openedForResult(page, PaymentActivity.class);
        assertEquals("NY1", payment.getStringExtra("extra_orderNo"));
        // The payment total follows the 19.9 price in the 6038 answer, not the 9.9 passed to the
        // bridge.
        assertTrue(PaymentTest.text(start(PaymentActivity.class, payment), R.id.sumPrice).contains("共计19.9元"));
        // A cancelled payment opens no success screen and leaves the page open.
        shadowOf(page).receiveResult(payment, Activity.RESULT_CANCELED, null);
        assertNotOpened(page, NewYearRentalCouponSuccessfulActivity.class);
        assertTrue(!page.isFinishing());
    }

    @Test
    public void formsRefuseBadAmountsAndMissingFields() {
        // Each form is started with no intent and refused on the device: an empty recharge, then a
        // zero K coin recharge, then the withdraw cases below.
        UserRechargeActivity recharge = start(UserRechargeActivity.class);
        tap(recharge.findViewById(R.id.okBtn));
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        UserRechargeKBActivity kb = start(UserRechargeKBActivity.class);
        type(kb, R.id.rechargeMoneyEdit, "0");
        tap(kb.findViewById(R.id.okBtn));
        assertEquals("充值金额必须大于0", ShadowToast.getTextOfLatestToast());

        UserWithdrawActivity withdraw = start(UserWithdrawActivity.class);
        idleUntil("limit", () -> text(withdraw, R.id.limitMoneyText).equals("88.5元"));
        // Each pair is an amount and its refusal toast: empty; 0.5, under the 1 yuan minimum; 100,
        // over the 88.5 balance; and 20, a valid amount with no card picked.
        String[][] refused = {{"", "请填写提现金额"}, {"0.5", "提现金额至少为1元"}, {"100", "提现金额不能超过剩余金额"}, {"20", "请选择银行卡"}};
        for (String[] amount : refused) {
            type(withdraw, R.id.withdrawMoneyEdit, amount[0]);
            tap(withdraw.findViewById(R.id.okBtn));
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
        }
        SettingPayPasswordActivity set = start(SettingPayPasswordActivity.class);
        type(set, R.id.payPassword, "123456");
        // The confirmation differs from the password by two swapped digits.
        type(set, R.id.surePayPassword, "123465");
        tap(set.findViewById(R.id.supportBarRight));
        assertEquals("确认密码与支付密码不一致", ShadowToast.getTextOfLatestToast());
        BankCardAddOrEditActivity add = start(BankCardAddOrEditActivity.class);
        type(add, R.id.bankCardNumberEdit, "6222 0000 1111");
        type(add, R.id.bankCardNameEdit, "小王");
        type(add, R.id.bankTypeEdit, "工商银行");
        type(add, R.id.bankBranchEdit, "徐汇支行");
        // With every field but the city filled, the add screen asks for the city.
        tap(add.findViewById(R.id.okBtn));
        assertEquals("请选择银行卡办理城市  ", ShadowToast.getTextOfLatestToast());
        RentalCouponsInfoActivity landlord = start(RentalCouponsInfoActivity.class);
        type(landlord, R.id.trueName, "李房东");
        type(landlord, R.id.banckNum, "6222000033334444");
        type(landlord, R.id.back_type, "建设银行");
        tap(landlord.findViewById(R.id.btn_OK));
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // Idles 200 ms so that any request sent asynchronously would have arrived before the check
        // that none of these commands was sent.
        ScreenRig.idleFor(200);
        for (int command : new int[]{3040, 3112, 1005, 1006, 8887, 3121}) {
            assertNull(mServer.lastRequest(command));
        }
    }

    @Test
    public void alipayRechargeClosesOnlyOncePaid() {
        mServer.answer(3040, 0, entity("{\"orderNo\":\"R001\"}"));
        // The HTTP answer from /pay/alipay gives the order info the pay task runs with.
        mServer.answerHttp("/pay/alipay", 200, "{\"inputInfo\":\"out_trade_no=R001\"}");
        UserRechargeActivity recharge = start(UserRechargeActivity.class);
        type(recharge, R.id.rechargeMoneyEdit, "30");
        tap(recharge.findViewById(R.id.radioBtn3));
        tap(recharge.findViewById(R.id.okBtn));
        assertEquals("30", sent(3040).get("price").getAsString());
        // Before a test result status is set, the pay task's outcome shows the cancel message in a
        // dialog. The screen neither closes nor opens the success screen.
        idleUntil("alipay answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && "用户中途取消支付操作".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        assertNotOpened(recharge, RechargeSuccessfulActivity.class);
        assertTrue(!recharge.isFinishing());
        // paid (the test's own Alipay answer): the screen closes back to the account
        com.alipay.sdk.app.PayTask.setTestResultStatus("9000");
        try {
            tap(recharge.findViewById(R.id.okBtn));
            idleUntil("paid", recharge::isFinishing);
        } finally {
            com.alipay.sdk.app.PayTask.setTestResultStatus(null);
        }
    }

    @Test
    public void serverRefusalsAreShownAndTheScreensStayOpen() {
        mServer.answer(1505, -1, "");
        UserAccountActivity account = start(UserAccountActivity.class);
        // A refused balance gives a toast, and the balance stays at 0.
        idleUntil("balance refused", () -> "获取账户余额失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("余额：0元", text(account, R.id.accountMoney));

        mServer.answer(1505, 0, entity("{\"currentMoney\":\"88.5\"}"));
        mServer.answer(1005, 0, OK);
        mServer.answer(1002, -3057, "");
        UserWithdrawActivity withdraw = withdrawTenToAlipay();
        Dialog pay = dialogWith(R.id.passwordEdit);
        ((EditText) pay.findViewById(R.id.passwordEdit)).setText("1234");
        tap(pay.findViewById(R.id.btnOk));
        // A four-digit password is refused by the dialog itself with a toast.
        assertEquals("请输入6位的数字密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.passwordEdit)).setText("111111");
        tap(pay.findViewById(R.id.btnOk));
        // The Alipay withdraw carries the typed account where the bank withdraw carries a card
        // number.
        assertEquals("wang@example.com", sent(1002).get("alipayAccount").getAsString());
        // Code -3057 from 1002 is shown as a toast, and the withdraw screen stays open.
        idleUntil("refused", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!withdraw.isFinishing());
    }

    @Test
    public void dividendCertificateWithoutAPictureShowsTheFailure() {
        mServer.answerHttp("/get.ashx", 200, "{}");
        UserDividendInfoActivity info = start(UserDividendInfoActivity.class);
        // An empty JSON answer from /get.ashx leaves the screen showing its failure tips.
        idleUntil("failed", () -> info.findViewById(R.id.tips_loading_failed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void vipVoucherBannersShowWhenCardsWait() {
        // Non-zero counts for both kinds make both banners visible.
        mServer.answer(6015, 0, entity("{\"vipATicktNum\":\"20\",\"vipPubHouseTicktNum\":\"100\"}"));
        UserVipVouchersActivity cards = start(UserVipVouchersActivity.class);
        idleUntil("counts", () -> text(cards, R.id.vipPubHouseTicktNum).contains("100元"));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.vipATicktNumView).getVisibility());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.vipPubHouseTicktNumView).getVisibility());
    }
}
