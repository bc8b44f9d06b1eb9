/*
 * Tests for withdrawing from the balance, refunding the deposit, and setting and changing the pay
 * password, all checked against the user record in the server state. Withdrawal and refund both
 * run on `WithdrawalActivity`, which is handed its endpoint prefix through the `url` extra.
 * `payPassword` presses the button, waits for a new pay-password dialog, then enters and confirms
 * a password. `signInNewUser` registers and signs in a phone with no pay password, for the paths
 * that require setting one.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quarero.dada.user.Activity.AccountBalanceActivity;
import com.quarero.dada.user.Activity.ModifyPaymentPasswordActivity;
import com.quarero.dada.user.Activity.MyWalletActivity;
import com.quarero.dada.user.Activity.SetPaymentPasswordActivity;
import com.quarero.dada.user.Activity.WithdrawalActivity;
import com.quarero.dada.user.Activity.WithdrawalSuccessActivity;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.DialogWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Withdrawal and deposit refund, setting and changing the pay password. */
public class PayPasswordJobsTest extends AppTest {

    @Test
    public void withdrawalFromTheBalanceScreenLowersTheBalanceShownOnReturn() throws Exception {
        signIn();
        String before = server.state.user(PHONE).getString("account");
        // The controller is kept so the balance screen can be paused and resumed later; it starts
        // with the user's current account in its `account` extra.
        ActivityController<AccountBalanceActivity> balance = Robolectric.buildActivity(AccountBalanceActivity.class,
                new Intent(AppContext.getInstance(), AccountBalanceActivity.class).putExtra("account", before)).setup();
        click(balance.get(), R.id.btn_withdrawal);
        WithdrawalActivity screen = launch(WithdrawalActivity.class, nextStarted(balance.get()));
        ((TextView) screen.findViewById(R.id.ed_price)).setText("75.25");
        // The default user's pay password "123456" is accepted here, while "000000" is refused in
        // the next test.
        payPassword(screen, "123456");
        assertEquals(WithdrawalSuccessActivity.class.getName(),
                waitForStarted(screen).getComponent().getClassName());
        assertEquals("申请成功!", ShadowToast.getTextOfLatestToast());
        String after = server.state.user(PHONE).getString("account");
        // The account must drop by exactly the amount withdrawn, with the same scale: for example,
        // 100.00 − 75.25 = 24.75.
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("75.25")), new BigDecimal(after));

        // Pausing and resuming the balance screen makes it show the lowered account followed by 元.
        balance.pause().resume();
        waitFor(() -> (after + "元").equals(text(balance.get(), R.id.tv_account)));
    }

    @Test
    public void withdrawalAndRefundRefuseAWrongPasswordOrTooLargeAnAmountAndARefundLowersTheDeposit() throws Exception {
        signIn();
        String account = server.state.user(PHONE).getString("account");
        // The prefix is the Withdraw endpoint; the same screen given the RefundDeposit prefix
        // performs a refund instead.
        WithdrawalActivity screen = withdrawal("api/Users/Withdraw?amount=");
        ((TextView) screen.findViewById(R.id.ed_price)).setText("1.00");
        payPassword(screen, "000000");
        waitForToast("支付密码错误");
        ((TextView) screen.findViewById(R.id.ed_price)).setText("100000");
        payPassword(screen, "123456");
        // An amount larger than the balance is refused by the server, and the message is shown as
        // a toast.
        waitForToast("账户余额不足");
        ((TextView) screen.findViewById(R.id.ed_price)).setText("");
        payPassword(screen, "123456");
        // An empty amount is refused on the screen itself, so the toast is already there without
        // waiting. After all three attempts the account must be unchanged.
        assertEquals("请填写提现金额!", ShadowToast.getTextOfLatestToast());
        assertEquals(account, server.state.user(PHONE).getString("account"));

        String deposit = server.state.user(PHONE).getString("deposit");
        WithdrawalActivity refund = withdrawal("api/Users/RefundDeposit?amount=");
        ((TextView) refund.findViewById(R.id.ed_price)).setText("100000");
        payPassword(refund, "123456");
        // A refund larger than the deposit is refused, and the deposit is left as it was.
        waitForToast("押金余额不足");
        assertEquals(deposit, server.state.user(PHONE).getString("deposit"));
        ((TextView) refund.findViewById(R.id.ed_price)).setText("2");
        payPassword(refund, "123456");
        waitForStarted(refund);
        // `new BigDecimal(2)` has scale 0, so the difference keeps the deposit's scale; for
        // example, 1000.00 − 2 = 998.00.
        assertEquals(new BigDecimal(deposit).subtract(new BigDecimal(2)),
                new BigDecimal(server.state.user(PHONE).getString("deposit")));
    }

    @Test
    public void withdrawalWithoutAPayPasswordSendsToSetIt() throws Exception {
        // A new user has no pay password, so the withdrawal button sends them to set one instead
        // of showing the dialog.
        signInNewUser();
        WithdrawalActivity screen = withdrawal("api/Users/Withdraw?amount=");
        click(screen, R.id.immediate_withdrawal_bt);
        assertEquals(SetPaymentPasswordActivity.class.getName(),
                waitForStarted(screen).getComponent().getClassName());
    }

    @Test
    public void setPayPasswordRefusesEmptyOrMismatchedEntriesThenTheWalletOpensModify() throws Exception {
        // Uses a fresh user so the wallet entry first leads to setting a password, and to changing
        // it only after one is saved.
        String phone = signInNewUser();
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        click(wallet, R.id.my_payment_password);
        Intent set = waitForStarted(wallet);
        assertEquals(SetPaymentPasswordActivity.class.getName(), set.getComponent().getClassName());

        SetPaymentPasswordActivity screen = launch(SetPaymentPasswordActivity.class, set);
        // The checks run in order: empty password, empty confirmation, mismatch, and only then the
        // request to the server.
        click(screen, R.id.btn_ok);
        assertEquals("密码不能为空...", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.ed_password)).setText("654321");
        click(screen, R.id.btn_ok);
        assertEquals("确认密码不能为空...", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.ed_two_password)).setText("654320");
        click(screen, R.id.btn_ok);
        assertEquals("两次输入密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.ed_two_password)).setText("654321");
        click(screen, R.id.btn_ok);
        waitForToast("设置支付密码成功...");
        assertTrue(screen.isFinishing());
        // The server stores the password as entered.
        assertEquals("654321", server.state.user(phone).getString("payPassword"));

        click(wallet, R.id.my_payment_password);
        assertEquals(ModifyPaymentPasswordActivity.class.getName(),
                waitForStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void modifyPayPasswordStartsTheCountdownAndNeedsTheRightCode() throws Exception {
        String phone = signInNewUser();
        // Seeds a known pay password directly in the server state, so the test can tell whether
        // the change took effect.
        server.state.user(phone).put("payPassword", "111111");
        ModifyPaymentPasswordActivity screen = launch(ModifyPaymentPasswordActivity.class);
        click(screen, R.id.tv_verification_code);
        waitForToast("消息已发送！请注意查收");
        TextView label = (TextView) screen.findViewById(R.id.tv_verification_code);
        // Right after the code is sent, the label counts down from 60 and cannot be clicked.
        assertEquals("60可重新发送", label.getText().toString());
        assertFalse(label.isClickable());

        ((TextView) screen.findViewById(R.id.ed_verification_code)).setText("00000");
        ((TextView) screen.findViewById(R.id.ed_password)).setText("222222");
        ((TextView) screen.findViewById(R.id.ed_two_password)).setText("222222");
        click(screen, R.id.btn_ok);
        waitForToast("验证码错误或已过期");
        // A wrong code leaves the stored password as it was.
        assertEquals("111111", server.state.user(phone).getString("payPassword"));

        ((TextView) screen.findViewById(R.id.ed_verification_code)).setText(server.lastCode(phone));
        click(screen, R.id.btn_ok);
        waitForToast("修改支付密码成功...");
        assertTrue(screen.isFinishing());
        assertEquals("222222", server.state.user(phone).getString("payPassword"));
    }

    private static WithdrawalActivity withdrawal(String url) {
        return launch(WithdrawalActivity.class,
                new Intent(AppContext.getInstance(), WithdrawalActivity.class).putExtra("url", url));
    }

    /** Presses the withdrawal button, waits for the pay-password dialog and confirms the password in it. */
    private static void payPassword(WithdrawalActivity screen, String password) {
        // Keeps the previous dialog so the wait passes only for a newly shown `DialogWidget`, not
        // for one left over from an earlier call.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(screen, R.id.immediate_withdrawal_bt);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogWidget && ShadowDialog.getLatestDialog() != shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_pay_password)).setText(password);
        dialog.findViewById(R.id.btn_pay_sure).performClick();
        // Confirming must close the dialog before the test goes on to the reply.
        assertFalse(dialog.isShowing());
    }

    /** Registers a new phone through the server and signs it in as sign-in does; returns the phone. */
    static String signInNewUser() throws Exception {
        String phone;
        synchronized (server.state) {
            int n = 0;
            // Tries 13910100000, then 13910100001 and so on, under the lock, until a phone with no
            // user is found.
            while (server.state.user(phone = "1391010" + String.format("%04d", n)) != null) {
                n++;
            }
        }
        // The server must issue a code before `Register` can be called with it.
        http("GET", "api/System/GetCode?mobile=" + phone, null, null);
        http("POST", "api/Users/Register", "mobile=" + phone + "&password=abc123&code=" + server.lastCode(phone), null);
        signIn(phone, "abc123");
        return phone;
    }
}
