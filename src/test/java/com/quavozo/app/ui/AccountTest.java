/*
 * Robolectric tests that drive the account screens through ScreenRig and check both what the
 * screens show and the JSON the test server received. Before each test, setUp takes the shared
 * server and resets to a fresh install. Each test then queues answers per command with answer,
 * starts screens, types and taps, and waits with idleUntil for a request, a toast or the screen
 * finishing. Passwords and security answers are expected as MD5 hex, and md5 rebuilds what the app
 * should send. Screens that another screen opens are started from the intent it recorded, read
 * through shadowOf.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.data;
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
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.app.R;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import support.vx.lang.IvCode;

/**
 * Jobs 3 to 5: register with phone, SMS code and password; log in (screens that need a user send
 * the user there) and out; reset a forgotten password. Then the mistakes the forms check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Answers set on this server stay in place until a later answer for the same command replaces
     * them, as the failed-load test does.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        ScreenRig.freshInstall();
    }

    static String md5(String text) throws Exception {
        // The text is hashed as UTF-8 bytes, so the Chinese security answers hash the same way
        // here as the requests are expected to carry them.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes BigInteger read the digest as positive, and %032x pads with leading
        // zeros, so a digest starting with a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The image check code the screen drew, as the user reads it off the picture. */
    private static String ivCodeShown(final Activity activity) {
        // The drawn code can only be reached by reflection; the field is null until the screen has
        // drawn it, hence the wait before reading it.
        idleUntil("image check code", () -> ReflectionHelpers.getField(activity, "mIvCodeInstance") != null);
        IvCode code = ReflectionHelpers.getField(activity, "mIvCodeInstance");
        return code.getText();
    }

    /** The login screen, opened by UserData for a screen that needs a user. */
    private UserLoginActivity loginAskedForByAScreen() {
        UserMessageSettingActivity screen = start(UserMessageSettingActivity.class);
        // getLoginUser(true) returns null when nobody is logged in, and the steps that follow show
        // it has also started the login screen from the screen that asked.
        assertNull(data().getUserData().getLoginUser(true));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        return start(UserLoginActivity.class, login);
    }

    @Test
    public void registerReturnsTheNewAccountToLogin() throws Exception {
        // Answers are queued before any screen starts, because the screens send their requests
        // while the test idles.
        mServer.answer(501, 0, ServerStandIn.entity("{\"result\":true}"));
        mServer.answer(2006, 0, ServerStandIn.entity("{\"userName\":\"13800138000\"}"));
        UserLoginActivity login = start(UserLoginActivity.class);
        tap(login.findViewById(R.id.register));
        // The login screen opens registration for a result, which is how the new account comes
        // back to it.
        ShadowActivity.IntentForResult registerIntent = shadowOf(login).getNextStartedActivityForResult();
        UserRegisterActivity register = start(UserRegisterActivity.class, registerIntent.intent);

        type(register, R.id.ivCodeEdit, ivCodeShown(register));
        type(register, R.id.phoneNumberEdit, "13800138000");
        tap(register.findViewById(R.id.getSmsCodeBtn));
        idleUntil("sms code request", () -> mServer.lastRequest(501) != null);
        // sendType marks the purpose of the SMS request; the reset flow sends a different value
        // under the same command.
        assertEquals("CODE_REGIST", mServer.lastRequest(501).json().get("sendType").getAsString());
        // The SMS button is greyed out right after the code is requested.
        assertFalse(register.findViewById(R.id.getSmsCodeBtn).isEnabled());
        type(register, R.id.smsCodeEdit, "246810");
        type(register, R.id.userPassword, "abc123");
        tap(register.findViewById(R.id.okBtn));

        idleUntil("registered", register::isFinishing);
        JsonObject sent = mServer.lastRequest(2006).json();
        assertEquals("13800138000", sent.get("mobile").getAsString());
        assertEquals("246810", sent.get("safeCode").getAsString());
        // The password goes out only as MD5 hex, while the result intent below carries it in plain
        // text back to the login form.
        assertEquals(md5("abc123"), sent.get("password").getAsString());
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("13800138000", result.getStringExtra("NAME"));
        assertEquals("abc123", result.getStringExtra("PASSWORD"));
    }

    @Test
    public void loginAskedForByAScreenThenLogout() throws Exception {
        mServer.answer(2004, 0, ServerStandIn.entity(ScreenRig.USER_JSON));
        UserLoginActivity login = loginAskedForByAScreen();
        type(login, R.id.username, "13800138000");
        type(login, R.id.password, "abc123");
        tap(login.findViewById(R.id.login));

        // Finishing is the sign that the login answer was handled; the toast and the result code
        // are read only after it.
        idleUntil("logged in", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        JsonObject sent = mServer.lastRequest(2004).json();
        assertEquals("13800138000", sent.get("userName").getAsString());
        assertEquals(md5("abc123"), sent.get("password").getAsString());
        assertTrue(data().getUserData().isUserLogin());
        // u42 is the user id inside ScreenRig.USER_JSON, so the stored user is the one the server
        // answered with.
        assertEquals("u42", data().getUserData().getLoginUser(false).userId);

        data().getUserData().logout();
        assertFalse(data().getUserData().isUserLogin());
        // A new login screen opened after logout still fills in the last user name.
        UserLoginActivity again = start(UserLoginActivity.class);
        assertEquals("13800138000", ((TextView) again.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void resetPasswordSendsPhoneCodeAndNewPassword() throws Exception {
        mServer.answer(501, 0, ServerStandIn.entity("{\"result\":true}"));
        mServer.answer(2007, 0, ServerStandIn.entity("{\"result\":true}"));
        UserLoginActivity login = start(UserLoginActivity.class);
        tap(login.findViewById(R.id.resetPassword));
        // Reset is opened with a plain start, not for a result, so its intent comes from
        // getNextStartedActivity.
        UserResetPasswordActivity reset = start(UserResetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        type(reset, R.id.ivCodeEdit, ivCodeShown(reset));
        type(reset, R.id.phoneNumberEdit, "13800138000");
        tap(reset.findViewById(R.id.getSmsCodeBtn));
        idleUntil("sms code request", () -> mServer.lastRequest(501) != null);
        assertEquals("CODE_RESET_PWD", mServer.lastRequest(501).json().get("sendType").getAsString());
        type(reset, R.id.smsCodeEdit, "135790");
        type(reset, R.id.userPassword, "new456x");
        tap(reset.findViewById(R.id.okBtn));

        idleUntil("reset", reset::isFinishing);
        JsonObject sent = mServer.lastRequest(2007).json();
        assertEquals("13800138000", sent.get("mobile").getAsString());
        assertEquals("135790", sent.get("safeCode").getAsString());
        assertEquals(md5("new456x"), sent.get("password").getAsString());
    }

    @Test
    public void registerFormShowsTheMistakesItChecks() throws Exception {
        // Each typed field rechecks the form, and the latest toast names the first problem still
        // left, moving on as each field is filled.
        UserRegisterActivity register = start(UserRegisterActivity.class);
        type(register, R.id.ivCodeEdit, ivCodeShown(register));
        assertEquals("需要输入手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phoneNumberEdit, "23800138000");
        assertEquals("手机号格式输入有误", ShadowToast.getTextOfLatestToast());
        // The SMS button runs its own phone check, whose toast is worded differently from the one
        // shown while typing.
        type(register, R.id.phoneNumberEdit, "1380013");
        tap(register.findViewById(R.id.getSmsCodeBtn));
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phoneNumberEdit, "13800138000");
        assertEquals("需要输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.smsCodeEdit, "246810");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven letters are long enough but contain no digit.
        type(register, R.id.userPassword, "abcdefg");
        assertEquals("密码应包含数字", ShadowToast.getTextOfLatestToast());
        // a short password leaves the button grey: a tap sends nothing
        type(register, R.id.userPassword, "abc12");
        tap(register.findViewById(R.id.okBtn));
        ScreenRig.idleFor(200);
        // Neither the register tap nor the earlier SMS tap with the short number reached the
        // server.
        assertNull(mServer.lastRequest(2006));
        assertNull(mServer.lastRequest(501));
    }

    @Test
    public void shortPasswordStopsTheWayToSecurityQuestions() {
        UserResetPasswordActivity reset = start(UserResetPasswordActivity.class);
        type(reset, R.id.phoneNumberEdit, "13800138000");
        type(reset, R.id.userPassword, "abc12");
        // A five-character password is refused before the security-question screen opens; the
        // later six-character one with a digit passes, and phone and password go along in the
        // intent.
        tap(reset.findViewById(R.id.toVerifyencryped));
        assertEquals("密码长度必须6位或大于6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivityForResult());

        type(reset, R.id.userPassword, "abc123");
        tap(reset.findViewById(R.id.toVerifyencryped));
        Intent verify = shadowOf(reset).getNextStartedActivityForResult().intent;
        assertEquals(VerifyEncryptedActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800138000", verify.getStringExtra("mobile"));
        assertEquals("abc123", verify.getStringExtra("password"));
    }

    @Test
    public void wrongSmsCodeStatusIsShownAndTheFormStaysOpen() throws Exception {
        // The answer carries only a negative status and an empty body, so the toast text can come
        // from the status alone.
        mServer.answer(2006, -2006, "");
        UserRegisterActivity register = start(UserRegisterActivity.class);
        type(register, R.id.ivCodeEdit, ivCodeShown(register));
        type(register, R.id.phoneNumberEdit, "13800138000");
        type(register, R.id.smsCodeEdit, "000000");
        type(register, R.id.userPassword, "abc123");
        tap(register.findViewById(R.id.okBtn));

        idleUntil("answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // The button label is back to its idle text, so the form can be sent again.
        assertEquals("注册", ((TextView) register.findViewById(R.id.okTextBtn)).getText().toString());
    }

    @Test
    public void loginMistakes() {
        mServer.answer(2004, -2004, "");
        UserLoginActivity login = start(UserLoginActivity.class);
        type(login, R.id.username, "13800138000");
        // An empty password is refused on the screen itself, so the queued error answer is not
        // used yet.
        tap(login.findViewById(R.id.login));
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        assertNull(mServer.lastRequest(2004));

        type(login, R.id.password, "wrong1");
        tap(login.findViewById(R.id.login));
        idleUntil("answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, the login button is enabled again and no user is stored.
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertEquals("登录", ((TextView) login.findViewById(R.id.loginText)).getText().toString());
        assertFalse(data().getUserData().isUserLogin());
    }

    @Test
    public void securityQuestionsAreSetInTwoSteps() throws Exception {
        // A logged-in user is needed because the saved answers go out under that user's id.
        ScreenRig.logIn(ScreenRig.USER_JSON);
        mServer.answer(2013, 0, ServerStandIn.entity("{\"pushCount\":\"0\",\"list\":[]}"));
        mServer.answer(8889, 0, ServerStandIn.entity("{\"checkNum\":3,\"list\":[{\"qId\":\"1\",\"qName\":\"您的出生地？\"},"
                + "{\"qId\":\"2\",\"qName\":\"您母亲的名字？\"},{\"qId\":\"3\",\"qName\":\"您的小学校名？\"},{\"qId\":\"4\",\"qName\":\"您最喜欢的颜色？\"}]}"));
        mServer.answer(8890, 0, ServerStandIn.entity("{\"result\":true}"));
        final SettingEncryptedActivity first = start(SettingEncryptedActivity.class);
        idleUntil("questions", () -> ((Spinner) first.findViewById(R.id.spinner_one)).getAdapter() != null);
        // All four listed questions reach the first spinner, even though checkNum is 3.
        assertEquals(4, ((Spinner) first.findViewById(R.id.spinner_one)).getAdapter().getCount());
        int[] spinners = {R.id.spinner_one, R.id.spinner_two, R.id.spinner_three};
        for (int i = 0; i < 3; i++) {
            ((Spinner) first.findViewById(spinners[i])).setSelection(i);
            ScreenRig.idleFor(100);
        }
        type(first, R.id.tv_answer_one, "上海");
        type(first, R.id.tv_answer_two, "李梅");
        type(first, R.id.tv_answer_three, "实验小学");
        tap(first.findViewById(R.id.btn_next));
        Intent second = shadowOf(first).getNextStartedActivity();
        // On failure, the message shows the last toast, which names what the first step refused.
        assertNotNull("not opened: " + ShadowToast.getTextOfLatestToast(), second);
        assertEquals(SettingEncryptedTwoActivity.class.getName(), second.getComponent().getClassName());

        SettingEncryptedTwoActivity confirm = start(SettingEncryptedTwoActivity.class, second);
        // The confirm screen shows the questions chosen on the first screen, so its second
        // question is the one picked at index 1.
        assertEquals("您母亲的名字？", ((TextView) confirm.findViewById(R.id.tv_question_two)).getText().toString());
        type(confirm, R.id.tv_answer_one, "上海");
        type(confirm, R.id.tv_answer_two, "李梅");
        type(confirm, R.id.tv_answer_three, "实验小学");
        tap(confirm.findViewById(R.id.btn_next));
        idleUntil("saved", () -> mServer.lastRequest(8890) != null);
        JsonObject sent = mServer.lastRequest(8890).json();
        assertEquals("u42", sent.get("userId").getAsString());
        // qStr joins one id=MD5(answer) pair per spinner, in spinner order, each ended by a
        // semicolon.
        assertEquals("1=" + md5("上海") + ";2=" + md5("李梅") + ";3=" + md5("实验小学") + ";", sent.get("qStr").getAsString());
    }

    @Test
    public void securityQuestionsThatFailToLoadAreLoadedAgainFromTheFailedState() {
        ScreenRig.logIn(ScreenRig.USER_JSON);
        mServer.answer(2013, 0, ServerStandIn.entity("{\"pushCount\":\"0\",\"list\":[]}"));
        // The -1 status makes the first load fail; the answer is replaced before the tap, so the
        // reload gets questions.
        mServer.answer(8889, -1, "");
        final SettingEncryptedActivity screen = start(SettingEncryptedActivity.class);
        final LoadingLayout loading = screen.findViewById(R.id.loading_layout);
        idleUntil("failed shown", () -> loading.getCurrentStatus() == LoadingLayout.Status.loading_failed);
        mServer.answer(8889, 0, ServerStandIn.entity("{\"checkNum\":3,\"list\":[{\"qId\":\"1\",\"qName\":\"您的出生地？\"},"
                + "{\"qId\":\"2\",\"qName\":\"您母亲的名字？\"},{\"qId\":\"3\",\"qName\":\"您的小学校名？\"}]}"));
        // Tapping the failed-state tip is what sends the questions request again.
        tap(loading.findViewById(R.id.tips_loading_failed));
        idleUntil("questions", () -> ((Spinner) screen.findViewById(R.id.spinner_one)).getAdapter() != null);
        assertEquals(LoadingLayout.Status.loading_success, loading.getCurrentStatus());
    }

    @Test
    public void forgottenPasswordIsVerifiedBySecurityQuestions() throws Exception {
        mServer.answer(8889, 0, ServerStandIn.entity("{\"checkNum\":1,\"list\":[{\"qId\":\"1\",\"qName\":\"您的出生地？\"},"
                + "{\"qId\":\"2\",\"qName\":\"您母亲的名字？\"},{\"qId\":\"3\",\"qName\":\"您的小学校名？\"}]}"));
        // A failed check keeps the screen open and rewrites the limit text; the text asserted
        // below is what this answer with sum 2 must produce.
        mServer.answer(8891, 0, ServerStandIn.entity("{\"check\":false,\"sum\":2}"));
        UserResetPasswordActivity reset = start(UserResetPasswordActivity.class);
        type(reset, R.id.phoneNumberEdit, "13800138000");
        type(reset, R.id.userPassword, "abc123");
        tap(reset.findViewById(R.id.toVerifyencryped));
        final VerifyEncryptedActivity verify = start(VerifyEncryptedActivity.class, shadowOf(reset).getNextStartedActivityForResult().intent);
        // The loop waits until verify_two exists, which happens once the questions answer has been
        // shown.
        idleUntil("questions", () -> verify.findViewById(R.id.verify_two) != null);
        assertEquals("问题二：您母亲的名字？", ((TextView) verify.findViewById(R.id.verify_two)).getText().toString());
        // The questions are fetched by the phone number typed on the reset screen and passed on
        // through the intent.
        assertEquals("13800138000", mServer.lastRequest(8889).json().get("mobile").getAsString());

        type(verify, R.id.answer_one, "上海");
        type(verify, R.id.answer_two, "李梅");
        type(verify, R.id.answer_three, "育才小学");
        tap(verify.findViewById(R.id.sumbit_button));
        final TextView limit = verify.findViewById(R.id.limit_count);
        idleUntil("wrong answer", () -> limit.getText().toString().equals("您今日还有3次验证机会"));
        assertFalse(verify.isFinishing());

        mServer.answer(8891, 0, ServerStandIn.entity("{\"check\":true,\"sum\":3}"));
        type(verify, R.id.answer_three, "实验小学");
        tap(verify.findViewById(R.id.sumbit_button));
        idleUntil("verified", verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        JsonObject sent = mServer.lastRequest(8891).json();
        // Unlike the setup step, this qStr has no trailing semicolon, and the new password travels
        // alongside it as MD5.
        assertEquals("1=" + md5("上海") + ";2=" + md5("李梅") + ";3=" + md5("实验小学"), sent.get("qStr").getAsString());
        assertEquals(md5("abc123"), sent.get("password").getAsString());
        assertEquals("2", sent.get("sType").getAsString());
    }

    @Test
    public void resetSendsNothingOnceTheNewPasswordNoLongerPasses() throws Exception {
        UserResetPasswordActivity reset = start(UserResetPasswordActivity.class);
        type(reset, R.id.ivCodeEdit, ivCodeShown(reset));
        type(reset, R.id.phoneNumberEdit, "13800138000");
        type(reset, R.id.smsCodeEdit, "135790");
        type(reset, R.id.userPassword, "new456x");
        // The second text replaces the first; the form is checked again and now fails because
        // there is no digit.
        type(reset, R.id.userPassword, "newpassword");
        assertEquals("密码应包含数字", ShadowToast.getTextOfLatestToast());
        tap(reset.findViewById(R.id.okBtn));
        ScreenRig.idleFor(200);
        // Even with every other field filled, the reset tap sends nothing once the password fails.
        assertNull(mServer.lastRequest(2007));
    }
}
