/*
 * Robolectric tests cover the wallet screen, the balance and deposit screens, recharge and deposit
 * top-up, and the account, deposit and carbon logs, against the test server. Each test launches a
 * screen, clicks its controls, and checks either the intent that was started or the rows the list
 * adapter renders. The tests compare the results with the server's state: user amounts, orders in
 * `couponOrders`, and rows in `accountLogs` and `pointLogs`. Rows added to shared server lists are
 * removed again in `finally`, so later tests see the seed unchanged. Helpers render each adapter
 * row to a "title|price|icon" string or to its time text, and simulate a pull-up drag on a
 * pull-to-refresh scroll view.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.Activity.AccountBalanceActivity;
import com.quarero.dada.user.Activity.CarShopListActivity;
import com.quarero.dada.user.Activity.DepositActivity;
import com.quarero.dada.user.Activity.MyCarbonCurrencyActivity;
import com.quarero.dada.user.Activity.MyConsumptionRecordActivity;
import com.quarero.dada.user.Activity.MyOrderActivity;
import com.quarero.dada.user.Activity.MyWalletActivity;
import com.quarero.dada.user.Activity.NewsActivity;
import com.quarero.dada.user.Activity.ProductListActivity;
import com.quarero.dada.user.Activity.RechargeActivity;
import com.quarero.dada.user.Activity.VehiclesListActivity;
import com.quarero.dada.user.Activity.WithdrawalActivity;
import com.quarero.dada.user.Activity.ModifyPaymentPasswordActivity;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.wxapi.WXPayEntryActivity;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My wallet, the balance/deposit screen, recharge, deposit top-up, records. */
public class WalletJobsTest extends AppTest {

    @Test
    public void walletShowsTheServersAmountsAndOpensItsEntries() throws Exception {
        // before the amounts arrive the entries open and the screen loads its own amount
        MyWalletActivity early = launch(MyWalletActivity.class);
        // Before sign-in no amounts have loaded, so each entry passes an empty string as its
        // amount extra.
        assertEquals("", opens(early, R.id.my_account_balance, AccountBalanceActivity.class).getStringExtra("account"));
        assertEquals("", opens(early, R.id.ll_deposit, AccountBalanceActivity.class).getStringExtra("deposit"));
        signIn();
        String account = server.state.user(PHONE).getString("account");
        String deposit = server.state.user(PHONE).getString("deposit");
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        // The deposit text ends in 元 only once the server's amounts are shown, so this wait covers
        // the account amount checked next as well.
        waitFor(() -> text(wallet, R.id.tv_deposit).endsWith("元"));
        assertEquals(account + "元", text(wallet, R.id.tv_account));
        assertEquals(deposit + "元", text(wallet, R.id.tv_deposit));

        assertEquals(account, opens(wallet, R.id.my_account_balance, AccountBalanceActivity.class).getStringExtra("account"));
        assertEquals(deposit, opens(wallet, R.id.ll_deposit, AccountBalanceActivity.class).getStringExtra("deposit"));
        opens(wallet, R.id.my_recharge, RechargeActivity.class);
        opens(wallet, R.id.my_carbon_currency, MyCarbonCurrencyActivity.class);
        opens(wallet, R.id.my_order, MyOrderActivity.class);
        // Detail id "1" selects the account log; the deposit screen passes "2" for the deposit
        // log.
        assertEquals("1", opens(wallet, R.id.my_consumption_record, MyConsumptionRecordActivity.class).getStringExtra("id"));
        click(wallet, R.id.my_payment_password);
        // When signed in, this entry opens the password change screen, unlike after sign-out,
        // where it opens sign-in. The start is awaited rather than read at once.
        assertEquals(ModifyPaymentPasswordActivity.class.getName(), waitForStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void balanceAndDepositScreensShowTheServersAmountAndOpenTheirActions() throws Exception {
        signIn();
        // The "account" extra puts the screen in balance mode; the placeholder "0.00" must then be
        // replaced by the server's amount.
        Intent balance = new Intent(AppContext.getInstance(), AccountBalanceActivity.class).putExtra("account", "0.00");
        AccountBalanceActivity screen = launch(AccountBalanceActivity.class, balance);
        String account = server.state.user(PHONE).getString("account");
        waitFor(() -> (account + "元").equals(text(screen, R.id.tv_account)));
        opens(screen, R.id.btn_recharge, RechargeActivity.class);
        // The withdrawal URL ends at `amount=`, so the withdrawal screen appends the amount.
        assertEquals("api/Users/Withdraw?amount=",
                opens(screen, R.id.btn_withdrawal, WithdrawalActivity.class).getStringExtra("url"));
        assertEquals("1", opens(screen, R.id.btn_detail, MyConsumptionRecordActivity.class).getStringExtra("id"));

        // The "deposit" extra switches the same activity to deposit mode. In this mode, recharge
        // opens `DepositActivity`, withdrawal uses the refund URL, and the detail id is "2".
        Intent deposit = new Intent(AppContext.getInstance(), AccountBalanceActivity.class).putExtra("deposit", "0.00");
        AccountBalanceActivity depositScreen = launch(AccountBalanceActivity.class, deposit);
        String held = server.state.user(PHONE).getString("deposit");
        waitFor(() -> (held + "元").equals(text(depositScreen, R.id.tv_account)));
        opens(depositScreen, R.id.btn_recharge, DepositActivity.class);
        assertEquals("api/Users/RefundDeposit?amount=",
                opens(depositScreen, R.id.btn_withdrawal, WithdrawalActivity.class).getStringExtra("url"));
        assertEquals("2", opens(depositScreen, R.id.btn_detail, MyConsumptionRecordActivity.class).getStringExtra("id"));
    }

    @Test
    public void rechargeByWeChatCreatesAnOrderAndOpensWeChatPayForIt() throws Exception {
        signIn();
        RechargeActivity recharge = launch(RechargeActivity.class);
        // The order amount checked below, "300.00", shows that this preset stands for 300.
        click(recharge, R.id.btn_three);
        click(recharge, R.id.btn_pay);
        Intent pay = waitForStarted(recharge);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("mark"));
        // The order is found through the id the pay intent carries, and it must record the amount
        // and the kind "account".
        JSONObject order = server.state.couponOrder(pay.getStringExtra("id"));
        assertEquals("300.00", order.getString("amount"));
        assertEquals("account", order.getString("kind"));
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void rechargeRefusesEmptyAndZeroAndAlipayAnswersUnpaid() throws Exception {
        signIn();
        RechargeActivity recharge = launch(RechargeActivity.class);
        click(recharge, R.id.et_cash);
        click(recharge, R.id.btn_pay);
        assertEquals("请输入金额...", ShadowToast.getTextOfLatestToast());
        ((TextView) recharge.findViewById(R.id.et_cash)).setText("0.00");
        click(recharge, R.id.btn_pay);
        assertEquals("你输入的金额有误，请重新输入...", ShadowToast.getTextOfLatestToast());

        // The order this test creates is appended to the list, so it will sit at index `before`.
        int before = server.state.couponOrders.size();
        click(recharge, R.id.zhifubao_pay);
        ((TextView) recharge.findViewById(R.id.et_cash)).setText("12.345");
        // The field cuts input to two decimals instead of rounding: "12.345" becomes "12.34", not
        // "12.35".
        assertEquals("12.34", text(recharge, R.id.et_cash));
        click(recharge, R.id.btn_pay);
        // the status check goes out once the order exists, and reports that order
        waitFor(() -> text(recharge, R.id.btn_pay).equals("重新支付") && ShadowToast.showedToast("支付失败")
                && ShadowToast.showedToast("该订单未支付"));
        // The status check must reach the server; a network-error toast would mean it went out
        // before the order existed.
        assertFalse(ShadowToast.showedToast("网络错误..."));
        JSONObject order = server.state.couponOrders.get(before);
        assertEquals("12.34", order.getString("amount"));
        // Status "0" is the unpaid order, which matches the 该订单未支付 toast; the page stays open and
        // offers 重新支付 instead of finishing.
        assertEquals("0", order.getString("status"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void depositTopUpCreatesADepositOrderForWeChatPay() throws Exception {
        signIn();
        DepositActivity top = launch(DepositActivity.class);
        // Clicking a preset and then typing "50" must yield an order of "50.00", so the typed
        // value wins and is formatted with two decimals.
        click(top, R.id.btn_ten);
        // typed after a preset without a click on the field (a first tap only focuses it)
        ((TextView) top.findViewById(R.id.et_cash)).setText("50");
        click(top, R.id.btn_pay);
        Intent pay = waitForStarted(top);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = server.state.couponOrder(pay.getStringExtra("id"));
        assertEquals("50.00", order.getString("amount"));
        assertEquals("deposit", order.getString("kind"));
    }

    @Test
    public void accountLogShowsIconsSignedAmountsTimesAndASecondPage() throws Exception {
        signIn();
        int rows;
        synchronized (server.state) {
            // Counts user 1's seeded account rows, to bound what the second page can add.
            rows = (int) server.state.accountLogs.stream().filter(r -> r.getString("userId").equals("1")).count();
        }
        Intent intent = new Intent(AppContext.getInstance(), MyConsumptionRecordActivity.class).putExtra("id", "1");
        MyConsumptionRecordActivity records = launch(MyConsumptionRecordActivity.class, intent);
        ListView list = (ListView) records.findViewById(R.id.consumption_record_list);
        // A first page holds 20 rows.
        waitFor(() -> list.getAdapter().getCount() == 20);
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("余额充值|+300.00|" + R.mipmap.balance_rechange));
        assertTrue(shown.contains("租车消费|-15.00|" + R.mipmap.shopper_bike_zu));
        assertTrue(shown.contains("余额提现|-50.00|" + R.mipmap.balance_cutpayment));
        // the seed's rows lie 0, 1.5, 6, 13.5, 24, 37.5, 54 hours and more back from the server's start
        List<String> times = times(list);
        // Each relative-time bucket must be reached by at least one seeded row.
        for (String t : new String[]{"6小时前", "昨天", "前天"}) {
            assertTrue(times.toString(), times.contains(t));
        }
        assertTrue(times.stream().anyMatch(t -> t.equals("刚刚") || t.endsWith("分钟前")));
        // Rows older than the relative buckets fall back to an absolute "yyyy-MM-dd HH:mm" time.
        assertTrue(times.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")));

        pullUp((PullToRefreshScrollView) records.findViewById(R.id.consumption_record_scroll));
        // A second page adds up to 20 more rows: with 33 rows the list ends at 33, and with 50 it
        // stops at 40.
        waitFor(() -> list.getAdapter().getCount() == Math.min(rows, 40));
    }

    @Test
    public void depositLogAndCarbonLogShowTheirRows() throws Exception {
        signIn();
        Intent intent = new Intent(AppContext.getInstance(), MyConsumptionRecordActivity.class).putExtra("id", "2");
        MyConsumptionRecordActivity records = launch(MyConsumptionRecordActivity.class, intent);
        ListView list = (ListView) records.findViewById(R.id.consumption_record_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(rows(list).contains("押金退还|-100.00|" + R.mipmap.balance_cutpayment));

        MyCarbonCurrencyActivity carbon = launch(MyCarbonCurrencyActivity.class);
        ListView points = (ListView) carbon.findViewById(R.id.carbon_currency_list);
        waitFor(() -> points.getAdapter().getCount() > 0);
        List<String> shown = rows(points);
        assertTrue(shown.toString(), shown.contains("骑行奖励碳币|+5|" + R.mipmap.carbon_dollars));
        assertTrue(shown.contains("签到奖励碳币|+2|" + R.mipmap.carbon_dollars));
    }

    @Test
    public void listsEndTheirPullOfflineAndAFailedPullUpAsksForThatPageAgain() throws Exception {
        signIn();
        // Offline, every list's first load fails. After 150 ms of main-looper time, none may still
        // show its refreshing indicator.
        network(false);
        for (Class<? extends Activity> screen : Arrays.asList(CarShopListActivity.class, MyCarbonCurrencyActivity.class,
                MyConsumptionRecordActivity.class, NewsActivity.class, ProductListActivity.class, MyOrderActivity.class,
                VehiclesListActivity.class)) {
            Activity shown = launch(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertFalse(screen.getSimpleName(), refreshing(shown.getWindow().getDecorView()));
        }

        network(true);
        // Extra carbon rows are added so that a second page exists; they are returned so that
        // `finally` can remove them from the shared list.
        List<JSONObject> added = morePages(server.state.pointLogs, 20);
        try {
            MyCarbonCurrencyActivity carbon = launch(MyCarbonCurrencyActivity.class);
            ListView points = (ListView) carbon.findViewById(R.id.carbon_currency_list);
            PullToRefreshScrollView pull = (PullToRefreshScrollView) carbon.findViewById(R.id.carbon_currency_scroll);
            waitFor(() -> points.getAdapter().getCount() == 20);
            network(false);
            // This pull-up fails offline. The retry after it must still fetch page two; if the
            // failed attempt had advanced the page counter, the list would never reach 28, which
            // is 20 plus 8.
            pullUp(pull);
            network(true);
            pullUp(pull);
            waitFor(() -> points.getAdapter().getCount() == 28);
        } finally {
            synchronized (server.state) {
                // This runs even when an assertion fails, so the seed is restored for other tests.
                server.state.pointLogs.removeAll(added);
            }
        }
    }

    /** Each row as "title|price|icon resource". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a `null` convertView inflates a fresh row for each position, so no view is
            // reused between rows.
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.iv_head);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_price)).getText() + "|"
                    + shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    private static List<String> times(ListView list) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            times.add(((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        }
        return times;
    }

    /** Scrolls to the bottom and drags up past the threshold, as a user's pull-up does. */
    private static void pullUp(PullToRefreshScrollView view) {
        ScrollView scroll = view.getRefreshableView();
        // Scrolling the inner view to its bottom first makes the drag count as a pull-up from the
        // end rather than as a scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Drags from 10 px above the bottom edge to 310 px above it, a 300 px move upward through
        // the middle of the view.
        drag(view, view.getWidth() / 2f, view.getHeight() - 10, view.getWidth() / 2f, view.getHeight() - 310);
    }

    /** Clicks the view and returns the intent it started, checking the screen it opens. */
    private static Intent opens(Activity from, int id, Class<? extends Activity> screen) {
        click(from, id);
        // Fails unless the screen that was started is the given activity class, and returns that
        // intent so the caller can check its extras.
        return started(from, screen);
    }
}
