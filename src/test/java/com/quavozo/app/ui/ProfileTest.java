/*
 * Walks the profile-editing screens for a user logged in with ScreenRig.USER_JSON. Each test
 * programs answers per command, drives a screen with type and tap, and checks the toast or finish
 * state together with the JSON the screen sent. Nickname and sex share command 1504 and are also
 * checked on the stored login user. Login and pay passwords are expected hashed with
 * AccountTest.md5. The phone change needs the image check code taken from the activity and an SMS
 * code request before command 3079 verifies it.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.AccountTest.md5;
import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.util.ReflectionHelpers;

import support.vx.lang.IvCode;

/**
 * Job 7: the logged-in user changes nickname, sex, login password, pay password and phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * One success answer reused for every command these tests expect to succeed.
     */
    private static final String OK = ServerStandIn.entity("{\"result\":\"true\"}");
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        // 2013 is answered before logging in, so a push poll started during login finds an empty
        // list.
        mServer.answer(2013, 0, ServerStandIn.entity("{\"pushCount\":\"0\",\"list\":[]}"));
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void nicknameAndSexAreSavedToTheUser() {
        mServer.answer(1504, 0, OK);
        UserChangeNickNameActivity nick = start(UserChangeNickNameActivity.class);
        assertEquals("小王", ((EditText) nick.findViewById(R.id.oldNickName)).getText().toString());
        // The surrounding spaces are trimmed before the name is sent and stored: " 小李 " becomes
        // "小李".
        type(nick, R.id.oldNickName, " 小李 ");
        tap(nick.findViewById(R.id.saveText));
        // Saving first asks for confirmation; the request goes out only after OK.
        assertEquals("确定要修改姓名吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("nickname saved", nick::isFinishing);
        JsonObject sent = mServer.lastRequest(1504).json();
        assertEquals("小李", sent.get("realName").getAsString());
        assertEquals("u42", sent.get("userId").getAsString());
        // Besides the request, the stored login user is updated in place.
        assertEquals("小李", data().getUserData().getLoginUser(false).realName);

        UserChangeSexActivity sex = start(UserChangeSexActivity.class);
        // The second radio button is sent and stored as sex "2", again through command 1504.
        tap(sex.findViewById(R.id.radioBtn2));
        tap(sex.findViewById(R.id.saveText));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("sex saved", sex::isFinishing);
        assertEquals("2", mServer.lastRequest(1504).json().get("sex").getAsString());
        assertEquals("2", data().getUserData().getLoginUser(false).sex);
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        mServer.answer(2005, 0, OK);
        UserChangeMorePasswordActivity more = start(UserChangeMorePasswordActivity.class);
        tap(more.findViewById(R.id.tv_change_login_password));
        // The change screen is built from the intent the password menu started, so any extras it
        // passes are kept.
        UserChangePasswrodActivity change = start(UserChangePasswrodActivity.class, shadowOf(more).getNextStartedActivity());
        type(change, R.id.oldPassword, "abc123");
        type(change, R.id.newPassword, "xyz789");
        tap(change.findViewById(R.id.saveText));
        idleUntil("password changed", change::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = mServer.lastRequest(2005).json();
        assertEquals("u42", sent.get("userId").getAsString());
        // Both passwords go out as md5 hashes of the typed text, never as the text itself.
        assertEquals(md5("abc123"), sent.get("oldPassword").getAsString());
        assertEquals(md5("xyz789"), sent.get("newPassword").getAsString());
    }

    @Test
    public void wrongOldPasswordAndBadNewOneAreShown() {
        mServer.answer(2005, -2005, "");
        UserChangePasswrodActivity change = start(UserChangePasswrodActivity.class);
        type(change, R.id.oldPassword, "abc123");
        type(change, R.id.newPassword, "abcdef");
        tap(change.findViewById(R.id.saveText));
        // "abcdef" has no digit, so it is refused on the screen with a toast, and no 2005 request
        // is sent.
        assertEquals("密码应包含数字", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(2005));

        type(change, R.id.newPassword, "abc456");
        tap(change.findViewById(R.id.saveText));
        // "abc456" passes the local check. The server's -2005 refusal then shows as a toast, and
        // the screen stays open.
        idleUntil("answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void payPasswordMustBeSixDigits() throws Exception {
        mServer.answer(1007, 0, OK);
        // without a pay password (status -3056) there is nothing to change
        mServer.answer(1005, -3056, "");
        final UserChangeMorePasswordActivity noPayPassword = start(UserChangeMorePasswordActivity.class);
        idleUntil("check", () -> noPayPassword.findViewById(R.id.tv_change_pay_password).getVisibility() == View.GONE);
        // The check request carries the user id.
        assertEquals("u42", mServer.lastRequest(1005).json().get("userId").getAsString());

        // Answered again with 0 for the second screen, which then keeps the pay-password entry.
        mServer.answer(1005, 0, OK);
        final UserChangeMorePasswordActivity more = start(UserChangeMorePasswordActivity.class);
        // Counting 1005 requests tells the second check apart from the first. idleFor 100 then
        // lets its answer reach the screen before the tap.
        idleUntil("check", () -> mServer.getRequests().stream().filter(r -> r.command == 1005).count() == 2);
        ScreenRig.idleFor(100);
        tap(more.findViewById(R.id.tv_change_pay_password));
        UserChangePayPasswordActivity pay = start(UserChangePayPasswordActivity.class, shadowOf(more).getNextStartedActivity());
        type(pay, R.id.oldPassword, "123456");
        // "65432a" has six characters but not all digits, so it is refused locally.
        type(pay, R.id.newPassword, "65432a");
        tap(pay.findViewById(R.id.saveText));
        assertEquals("支付密码必须是6位数字", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.newPassword, "654321");
        tap(pay.findViewById(R.id.saveText));
        idleUntil("pay password request", () -> mServer.lastRequest(1007) != null);
        JsonObject sent = mServer.lastRequest(1007).json();
        assertEquals(md5("123456"), sent.get("oldPayCode").getAsString());
        // Both the old and the new pay code are sent as md5 hashes.
        assertEquals(md5("654321"), sent.get("newPayCode").getAsString());
    }

    @Test
    public void phoneNumberIsVerifiedBySmsCode() {
        mServer.answer(501, 0, OK);
        mServer.answer(3079, 0, OK);
        final UpdatePhoneNumberActivity phone = start(UpdatePhoneNumberActivity.class);
        // The image check code is created asynchronously in the private field mIvCodeInstance. Its
        // text is typed back so the check passes.
        idleUntil("image check code", () -> ReflectionHelpers.getField(phone, "mIvCodeInstance") != null);
        IvCode code = ReflectionHelpers.getField(phone, "mIvCodeInstance");
        type(phone, R.id.ivCodeEdit, code.getText());
        type(phone, R.id.phoneNumberEdit, "13900139000");
        tap(phone.findViewById(R.id.getSmsCodeBtn));
        idleUntil("sms code request", () -> mServer.lastRequest(501) != null);
        // The SMS code request is sent with sendType CODE_CHANGE_MOBILE.
        assertEquals("CODE_CHANGE_MOBILE", mServer.lastRequest(501).json().get("sendType").getAsString());
        type(phone, R.id.smsCodeEdit, "112233");
        tap(phone.findViewById(R.id.okBtn));
        idleUntil("verified", phone::isFinishing);
        // On success the screen finishes with the new number in extra_update_phone_number.
        assertEquals("13900139000", shadowOf(phone).getResultIntent().getStringExtra("extra_update_phone_number"));
        JsonObject sent = mServer.lastRequest(3079).json();
        assertEquals("13900139000", sent.get("mobile").getAsString());
        assertEquals("112233", sent.get("safeCode").getAsString());
    }

    @Test
    public void phoneNumberChangedToAWrongOneIsNotSentOnOk() {
        final UpdatePhoneNumberActivity phone = start(UpdatePhoneNumberActivity.class);
        idleUntil("image check code", () -> ReflectionHelpers.getField(phone, "mIvCodeInstance") != null);
        IvCode code = ReflectionHelpers.getField(phone, "mIvCodeInstance");
        type(phone, R.id.ivCodeEdit, code.getText());
        type(phone, R.id.phoneNumberEdit, "13900139000");
        type(phone, R.id.smsCodeEdit, "112233");
        // The number is changed after the SMS code has been typed, to one that starts with 2.
        type(phone, R.id.phoneNumberEdit, "23900139000");
        tap(phone.findViewById(R.id.okBtn));
        // OK checks the number format first and only shows a toast; even after 500 ms, no 3079
        // request has been sent.
        assertEquals("手机号格式输入有误", ShadowToast.getTextOfLatestToast());
        ScreenRig.idleFor(500);
        assertNull(mServer.lastRequest(3079));
    }
}
