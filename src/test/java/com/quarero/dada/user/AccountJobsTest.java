/*
 * Drives the register, sign-in and forgot-password screens through their views against the shared
 * backend server from AppTest, checking toasts, saved preferences, what the server stored and
 * which screen opens next. Replies arrive asynchronously, so steps that depend on the server use
 * waitForToast or waitFor, while checks made on the device alone read the latest toast at once.
 * Codes come from server.lastCode, and each test that creates an account uses its own phone number
 * because the server lives for the whole JVM.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.quarero.dada.user.Activity.ForgetPassword2Activity;
import com.quarero.dada.user.Activity.ForgetPasswordActivity;
import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.RegisterActivity;
import com.quarero.dada.user.Activity.SignActivity;
import com.quarero.dada.user.utils.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, forgot password. Fresh phones 1391108xxxx keep the seeded user as it is. */
public class AccountJobsTest extends AppTest {

    /**
     * Preferences the app writes on sign-in; the tests read login state, ids and tokens from them.
     */
    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences();
    }

    /**
     * Returns a six-digit code sure to differ from the real one: 123456 becomes 654321, and any
     * other code becomes 123456.
     */
    private static String codeWrongFor(String code) {
        return "123456".equals(code) ? "654321" : "123456";
    }

    /**
     * Fills in both fields and taps sign in without waiting; the caller waits for the toast it
     * expects.
     */
    private static SignActivity signInWith(String phone, String password) {
        SignActivity sign = launch(SignActivity.class);
        type(sign, R.id.ed_phone, phone);
        type(sign, R.id.ed_password, password);
        click(sign, R.id.btn_sign);
        return sign;
    }

    @Test
    public void registerWithTheRightCodeSignsInAndOpensHome() {
        String phone = "13911080001";
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.ed_phone, phone);
        click(reg, R.id.tv_verification_code);
        // After the server's reply the code button shows a countdown and stops taking taps.
        waitForToast("消息已发送！请注意查收");
        assertTrue(text(reg, R.id.tv_verification_code).endsWith("秒后可重新发送"));
        assertFalse(reg.findViewById(R.id.tv_verification_code).isClickable());

        // Types the code the server last issued for this phone, so registration passes the code
        // check.
        type(reg, R.id.ed_verification_code, server.lastCode(phone));
        type(reg, R.id.ed_password, "abc123");
        type(reg, R.id.ed_determine_password, "abc123");
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.btn_register);
        waitForToast("注册成功!");
        // Registration signs the user in directly: ISLOGIN is set and nothing is kept under
        // intent_password.
        assertEquals("true", prefs().getString("ISLOGIN", ""));
        assertFalse(prefs().contains("intent_password"));
        // The server handles requests on other threads, so its state is read under its own lock.
        synchronized (server.state) {
            String id = server.state.user(phone).getString("id");
            assertEquals(id, prefs().getString("userId", ""));
            // The saved access token must map on the server to the new user's id.
            assertEquals(id, server.state.tokens.get(prefs().getString("access_token", "")));
        }
        assertEquals(HomeActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
    }

    @Test
    public void registerRefusesKnownPhoneEmptyPhoneMismatchUntickedAndWrongCode() {
        RegisterActivity reg = launch(RegisterActivity.class);
        // Typing an already registered phone alone brings the server check and its toast, before
        // any button is pressed.
        type(reg, R.id.ed_phone, PHONE);
        waitForToast("该手机号已注册");
        type(reg, R.id.ed_phone, "");
        click(reg, R.id.btn_register);
        // An empty phone is refused on the device, so the toast is already the latest one right
        // after the click.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        String phone = "13911080003";
        type(reg, R.id.ed_phone, phone);
        click(reg, R.id.tv_verification_code);
        waitForToast("消息已发送！请注意查收");
        // From here each click fails on one more rule, in the order the screen checks them:
        // matching passwords, then the ticked agreement, then the code on the server.
        type(reg, R.id.ed_verification_code, codeWrongFor(server.lastCode(phone)));
        type(reg, R.id.ed_password, "abc123");
        type(reg, R.id.ed_determine_password, "abc124");
        click(reg, R.id.btn_register);
        assertEquals(" 两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.ed_determine_password, "abc123");
        click(reg, R.id.btn_register);
        assertEquals("请确认协议！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.btn_register);
        waitForToast("验证码错误或已过期");
        synchronized (server.state) {
            // A wrong code leaves no account behind for this phone.
            assertNull(server.state.user(phone));
        }
    }

    @Test
    public void seededUserSignsInAndPreferencesAreSaved() {
        SignActivity sign = signInWith(PHONE, PASSWORD);
        waitForToast("登录成功!");
        assertEquals("true", prefs().getString("ISLOGIN", ""));
        assertFalse(prefs().contains("intent_password"));
        // The seeded account has id 1 and receives a bearer token, both stored on sign-in.
        assertEquals("1", prefs().getString("userId", ""));
        assertEquals(PHONE, prefs().getString("APP_USER_PHONE", ""));
        assertEquals("bearer", prefs().getString("token_type", ""));
        synchronized (server.state) {
            assertEquals("1", server.state.tokens.get(prefs().getString("access_token", "")));
        }
        assertEquals(HomeActivity.class.getName(), nextStarted(sign).getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        // With both fields empty the phone check comes first; the password check shows only once a
        // phone is typed.
        SignActivity sign = signInWith("", "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(sign, R.id.ed_phone, PHONE);
        click(sign, R.id.btn_sign);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(sign, R.id.ed_password, "000000");
        click(sign, R.id.btn_sign);
        waitForToast("用户名或密码错误");
        // A failed sign-in must leave ISLOGIN anything but true and open no screen.
        assertFalse("true".equals(prefs().getString("ISLOGIN", "")));
        assertNull(nextStarted(sign));
    }

    @Test
    public void forgotPasswordRefusesWrongCodeThenSetsANewPasswordThatSignsIn() throws Exception {
        String phone = "13911080002";
        // Creates the account straight through HTTP, asking for a code and registering with it, so
        // the test starts from a known old password.
        http("GET", "api/System/GetCode?mobile=" + phone, null, null);
        http("POST", "api/Users/Register", "mobile=" + phone + "&code=" + server.lastCode(phone) + "&password=old111", null);

        ForgetPasswordActivity step1 = launch(ForgetPasswordActivity.class);
        type(step1, R.id.forgot_pw_phone, phone);
        click(step1, R.id.forgot_pw_code);
        // Step one moves on only after the server answers, so the test waits for the started
        // intent rather than a toast.
        waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
        Intent next = nextStarted(step1);
        assertEquals(ForgetPassword2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(step1.isFinishing());

        // Launching step two with that intent carries the phone number over, as the next assertion
        // checks.
        ForgetPassword2Activity step2 = launch(ForgetPassword2Activity.class, next);
        assertEquals(phone, text(step2, R.id.forgot_pwTwo_phone));
        // A wrong code is refused first; the same screen then takes the right code with the new
        // password still filled in.
        type(step2, R.id.forgot_pwTwo_code, codeWrongFor(server.lastCode(phone)));
        type(step2, R.id.forgot_pwTwo_newPassword, "new222");
        click(step2, R.id.forgot_pwTwo_submit);
        waitForToast("验证码错误或已过期");
        type(step2, R.id.forgot_pwTwo_code, server.lastCode(phone));
        click(step2, R.id.forgot_pwTwo_submit);
        waitForToast("密码修改成功!");
        assertTrue(step2.isFinishing());

        // Signing in with the new password shows the server replaced the old one.
        signInWith(phone, "new222");
        waitForToast("登录成功!");
    }
}
