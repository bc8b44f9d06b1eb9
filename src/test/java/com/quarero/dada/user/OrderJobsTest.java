/*
 * Robolectric tests that drive the order screens against the test server and check the result both
 * on screen and in the records under `server.state`. Each test signs in where it needs to, then
 * launches a screen with an `id` extra. It uses `waitFor` or `waitForToast` until the asynchronous
 * reply has filled a view, then asserts on texts, toasts, dialogs and the intents the screen
 * starts. Reads and writes of `server.state` that can run while the server answers a request are
 * made inside `synchronized (server.state)`. `placeOrder` and `returnedOrder` create fresh orders
 * over HTTP, and `status` reports an order's status, or null once the order is gone.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quarero.dada.user.PlaceJobsTest.pull;
import static com.quarero.dada.user.PlaceJobsTest.withId;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarero.dada.user.Activity.DepositActivity;
import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.MyOrderActivity;
import com.quarero.dada.user.Activity.OrderAcknowledgementActivity;
import com.quarero.dada.user.Activity.OrderDetailsActivity;
import com.quarero.dada.user.Activity.OrderMessageActivity;
import com.quarero.dada.user.Activity.PayOrderActivity;
import com.quarero.dada.user.Activity.SignActivity;
import com.quarero.dada.user.Activity.StoreMapActivity;
import com.quarero.dada.user.Activity.SuccessCarRentalActivity;
import com.quarero.dada.user.bean.OrderVO;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * Order confirmation, my orders, rental detail, pay an order, order details.
 * Bikes used here and nowhere else: 10 and 13 (ordered in the app), 16 and 19 (orders placed over HTTP).
 */
public class OrderJobsTest extends AppTest {

    // ---- order confirmation ----

    @Test
    public void confirmationShowsTheBikeAndPlacesTheOrderOnceAgreed() throws Exception {
        // Signing in first makes confirming place an order; the last part of the deposit test
        // shows that a signed-out user is sent to `SignActivity` instead.
        signIn();
        // `confirmation` returns only after the device number is filled, so the other bike fields
        // asserted next have already arrived.
        OrderAcknowledgementActivity ack = confirmation("10");
        assertEquals("DD00010", text(ack, R.id.tv_devicenum));
        assertEquals("200.00元", text(ack, R.id.tv_deposit));
        assertEquals("10.00元", text(ack, R.id.tv_rent_price));
        assertEquals("气压前叉", text(ack, R.id.tv_frontfork));
        // This price is polled rather than read at once because it may be filled after the device
        // number the helper waited for.
        waitFor(() -> "￥2.00".equals(text(ack, R.id.tv_bf)));
        assertTrue(html(ack).contains("租车需缴纳押金"));

        // Without the agreement box ticked, confirming only shows a toast: the screen stays open
        // and no order is placed.
        click(ack, R.id.btn_confirm);
        assertEquals("请同意租赁协议!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) ack.findViewById(R.id.cb_agree)).setChecked(true);
        click(ack, R.id.btn_confirm);
        // Once agreed, confirming finishes the screen and starts `SuccessCarRentalActivity` with
        // the new order's id. It passes no `isyj` extra, which is what sets this case apart from
        // the deposit-too-low case.
        waitFor(ack::isFinishing);
        Intent success = started(ack, SuccessCarRentalActivity.class);
        assertEquals("1", success.getStringExtra("id"));
        assertNull(success.getStringExtra("isyj"));
        // The bike record is read under the server state's monitor so the read cannot interleave
        // with the server handling a request; after the order, the bike's status is "1".
        synchronized (server.state) {
            assertEquals("1", server.state.bike("10").getString("status"));
        }
    }

    /**
     * `pickReturnTime` returns the price text after each pick, so each assertion here checks both
     * the time taken and the price computed for it.
     */
    @Test
    public void returnTimePickerRefusesThePastAndPricesStartedQuarterHours() {
        // no rent price (unknown bike): the time is taken, no price yet
        OrderAcknowledgementActivity none = launch(OrderAcknowledgementActivity.class,
                withId(OrderAcknowledgementActivity.class, "999"));
        // For an unknown bike there is no rent price, so the picked time is still shown but the
        // price stays empty.
        assertEquals("", pickReturnTime(none, 40));
        assertTrue(text(none, R.id.tv_return_time).length() > 0);
        // With a rent of 10.00 per hour, 40 minutes gives 40 / 15 + 1 = 3 started quarters, and 3
        // × 2.5 = 7.5.
        OrderAcknowledgementActivity ack = confirmation("10");
        // 40 分钟：3 个 15 分钟，每个 10.00/4
        assertEquals("￥7.5", pickReturnTime(ack, 40));
        // A time 60 minutes in the past is refused with a toast, and the price from the previous
        // pick, ￥7.5, is left as it was.
        assertEquals("￥7.5", pickReturnTime(ack, -60));
        assertEquals("预计归还时间不能小于当前时间!", ShadowToast.getTextOfLatestToast());
        // 不到一分钟
        assertEquals("￥0", pickReturnTime(ack, 1));
    }

    /**
     * Covers two ways a confirmed order does not proceed normally: a deposit too low for bike 13,
     * and a signed-out user.
     */
    @Test
    public void depositTooLowOffersTopUpAndSignedOutGoesToSignIn() throws Exception {
        // Bike 13 is used here and nowhere else, so its deposit check does not depend on what
        // other tests ordered.
        signIn();
        OrderAcknowledgementActivity ack = confirmation("13");
        ((CheckBox) ack.findViewById(R.id.cb_agree)).setChecked(true);
        // Even with a deposit too low, confirming finishes the screen; it then raises an alert and
        // still starts the success screen.
        click(ack, R.id.btn_confirm);
        waitFor(ack::isFinishing);
        assertEquals("您的押金不足,请前去充值!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The intent the confirmation screen started is relaunched so the success screen's deposit
        // panel can be checked; pay on it leads to `DepositActivity`.
        SuccessCarRentalActivity done = launch(SuccessCarRentalActivity.class, started(ack, SuccessCarRentalActivity.class));
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_deposit).getVisibility());
        click(done, R.id.btn_pay);
        started(done, DepositActivity.class);

        // `ISLOGIN` is stored as the string "false", not as a boolean. With it set, confirming
        // goes to `SignActivity` instead of placing an order.
        AppContext.getInstance().getSharedPreferences().edit().putString("ISLOGIN", "false").apply();
        OrderAcknowledgementActivity signedOut = confirmation("10");
        ((CheckBox) signedOut.findViewById(R.id.cb_agree)).setChecked(true);
        click(signedOut, R.id.btn_confirm);
        started(signedOut, SignActivity.class);
    }

    // ---- my orders ----

    @Test
    public void myOrdersLabelsCancelDeletePagingAndRows() throws Exception {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.tv_my_order);
        // The my-orders screen is opened through the home screen's entry and built from the intent
        // that entry started.
        MyOrderActivity orders = launch(MyOrderActivity.class, nextStarted(home));
        // Idling the main looper for 150 ms runs the list's delayed first refresh, as `pulled` in
        // `PlaceJobsTest` does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.order_list);
        ListView list = pull.getRefreshableView();
        // `position` skips index 0, so a count of 21 is that first slot plus 20 orders.
        waitFor(() -> list.getAdapter().getCount() == 21);
        // Each status has its own label and row button: pending offers cancel, in progress and
        // unpaid offer none, and cancelled and completed offer delete.
        assertRow(list, "1", "待确认", "取消");
        assertRow(list, "2", "进行中", null);
        assertRow(list, "3", "待付款", null);
        assertRow(list, "4", "取消", "删除");
        assertRow(list, "5", "完成", "删除");

        // Cancelling order 1 from its row sets the server status to "3", and the row's label
        // becomes the cancelled one.
        row(list, "1").findViewById(R.id.btn_navigation).performClick();
        waitFor(() -> "3".equals(status("1")) && "取消".equals(text(row(list, "1"), R.id.tv_identification)));
        // Deleting order 4 removes it from the server and the list, yet the count comes back to
        // 21, so the page is refilled rather than just shortened.
        row(list, "4").findViewById(R.id.btn_navigation).performClick();
        waitFor(() -> status("4") == null && position(list, "4") < 0 && list.getAdapter().getCount() == 21);

        // Tapping a row routes by status: an unpaid order opens `PayOrderActivity` and a running
        // one opens `OrderMessageActivity`.
        row(list, "3").findViewById(R.id.ll_order_item).performClick();
        assertEquals("3", started(orders, PayOrderActivity.class).getStringExtra("id"));
        row(list, "2").findViewById(R.id.ll_order_item).performClick();
        assertEquals("2", started(orders, OrderMessageActivity.class).getStringExtra("id"));
        // A long press on a completed order opens `OrderDetailsActivity` for a result with request
        // code 1; the details test shows it answering with 1 after a cancel and 2 after a delete.
        row(list, "5").findViewById(R.id.ll_order_item).performLongClick();
        ShadowActivity.IntentForResult forDetails = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(1, forDetails.requestCode);
        assertEquals("5", forDetails.intent.getStringExtra("id"));
        assertEquals(OrderDetailsActivity.class.getName(), forDetails.intent.getComponent().getClassName());

        // Pulling up loads the next page, so the count grows past 21; pulling down reloads just
        // the first page.
        pull(pull, list, true);
        waitFor(() -> list.getAdapter().getCount() > 21);
        pull(pull, list, false);
        waitFor(() -> list.getAdapter().getCount() == 21);
    }

    // ---- rental detail ----

    @Test
    public void rentalDetailBillsRunningOrdersToNowAndReturnedOnesToTheirEnd() throws Exception {
        signIn();
        // Order 5 is already returned, so its price is billed to its end and does not change while
        // the test runs.
        OrderMessageActivity done = launch(OrderMessageActivity.class, withId(OrderMessageActivity.class, "5"));
        waitFor(() -> text(done, R.id.tv_price).startsWith("￥"));
        assertEquals("￥17.5", text(done, R.id.tv_price));
        assertEquals("1小时30分钟", text(done, R.id.tv_current_time));
        assertEquals("城市租车颐和园店", text(done, R.id.tv_net_name));
        assertEquals("北京市海淀区新建宫门路19号", text(done, R.id.tv_net_address));
        assertEquals("13900000001", text(done, R.id.tv_net_phone));
        assertTrue(html(done).contains("还车说明"));
        // Registering a package with the map app's name makes tapping the address start a route
        // intent, whose data carries the riding mode.
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(done.getPackageManager()).installPackage(baiduMap);
        click(done, R.id.tv_net_address);
        assertTrue(nextStarted(done).getDataString().contains("&mode=riding&region=&src="));

        // 进行中的订单 2（雅迪，租金 16.00）计到现在
        LocalDateTime start = LocalDateTime.parse(server.state.order("2").getString("startTime"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // `before` and `after` bracket the moment the screen reads the clock. If a minute boundary
        // passes in between, the shown price matches one of the two, so either is accepted.
        long before = Duration.between(start, LocalDateTime.now()).toMinutes();
        OrderMessageActivity riding = launch(OrderMessageActivity.class, withId(OrderMessageActivity.class, "2"));
        waitFor(() -> text(riding, R.id.tv_price).startsWith("￥"));
        long after = Duration.between(start, LocalDateTime.now()).toMinutes();
        String price = text(riding, R.id.tv_price);
        assertTrue(price, price.equals(fee(before, 16)) || price.equals(fee(after, 16)));
    }

    // ---- pay an order ----

    @Test
    public void balancePayIsRefusedWhenShortAndLowersTheBalanceOtherwise() throws Exception {
        // This test temporarily lowers the shared user's balance; the `finally` below restores it
        // even if the wait for the toast fails.
        String auth = signIn();
        // The order is handed over and given back at once, so its bill is the ￥2.00 insurance with
        // ￥0 rent.
        String oid = returnedOrder(auth, "16");
        JSONObject user = server.state.user(PHONE);
        String balance = user.getString("account");
        PayOrderActivity pay = launch(PayOrderActivity.class, withId(PayOrderActivity.class, oid));
        waitFor(() -> ("账户余额" + balance).equals(text(pay, R.id.tv_account)));
        waitFor(() -> "￥2.00".equals(text(pay, R.id.tv_orderprice)));
        assertEquals("￥0", text(pay, R.id.tv_price));

        ((CheckBox) pay.findViewById(R.id.balance_pay)).setChecked(true);
        // A balance of 1.00 is below the 2.00 owed, so the server refuses balance payment.
        synchronized (server.state) {
            user.put("account", "1.00");
        }
        try {
            click(pay, R.id.btn_confirm);
            waitForToast("账户余额不足,请先充值");
        } finally {
            synchronized (server.state) {
                user.put("account", balance);
            }
        }
        // With the balance restored, the same button pays: the screen finishes and the order
        // status becomes "4".
        click(pay, R.id.btn_confirm);
        waitForToast("支付成功!");
        assertTrue(pay.isFinishing());
        synchronized (server.state) {
            // `assertEquals` uses `BigDecimal.equals`, which also compares scale. For example,
            // 100.00 − 2.00 gives 98.00, which would not equal an account stored as "98.0".
            assertEquals(new BigDecimal(balance).subtract(new BigDecimal("2.00")), new BigDecimal(user.getString("account")));
            assertEquals("4", status(oid));
        }
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatOpensItsPayScreen() throws Exception {
        signIn();
        // Order 3 is an unpaid order with a bill of ￥17.00.
        PayOrderActivity pay = launch(PayOrderActivity.class, withId(PayOrderActivity.class, "3"));
        waitFor(() -> "￥17.00".equals(text(pay, R.id.tv_orderprice)));
        ((CheckBox) pay.findViewById(R.id.zhifubao_pay)).setChecked(true);
        // Choosing the other wallet, the pay call answers as unpaid: a failure toast appears and
        // the button turns into a retry.
        click(pay, R.id.btn_confirm);
        waitForToast("支付失败");
        assertEquals("重新支付", text(pay, R.id.btn_confirm));

        ((CheckBox) pay.findViewById(R.id.weichat_pay)).setChecked(true);
        // The WeChat choice starts `WXPayEntryActivity` with the order id and `mark` "2`, finishes
        // this screen, and leaves order 3 with status "2".
        click(pay, R.id.btn_confirm);
        Intent wx = started(pay, WXPayEntryActivity.class);
        assertEquals("3", wx.getStringExtra("id"));
        assertEquals("2", wx.getStringExtra("mark"));
        assertTrue(pay.isFinishing());
        assertEquals("2", status("3"));
    }

    // ---- order details ----

    @Test
    public void orderDetailsLabelsEachStatusAndCancelsThenDeletesAnOrder() throws Exception {
        // Places its own order on bike 19, then walks it through cancel and delete while keeping a
        // second, stale screen for each state.
        String auth = signIn();
        // A stored position lets the details screen compute its distance to the store, which is
        // asserted below as 13.x km.
        AppContext.getInstance().getSharedPreferences().edit()
                .putString("LONGITUDE", "116.404").putString("LATITUDE", "39.915").apply();
        // Bike 19 is ordered over HTTP so this test owns a pending order it can cancel and delete.
        String oid = placeOrder(auth, "19");

        OrderDetailsActivity details = details(oid);
        // A second screen on the same order keeps showing the old status, so its button later
        // sends a request the server no longer accepts.
        OrderDetailsActivity stale = details(oid);
        assertEquals("北京市海淀区新建宫门路19号", text(details, R.id.tv_address));
        assertTrue(text(details, R.id.tv_distance).matches("13\\.\\d+千米"));
        assertEquals("1000.00", text(details, R.id.tv_deposit));
        assertEquals("待确认", text(details, R.id.tv_order_status));
        click(details, R.id.rl_address);
        Intent map = started(details, StoreMapActivity.class);
        // The store map screen is built from the intent the address tap started; its address text
        // carries the store's coordinates.
        assertTrue(text(launch(StoreMapActivity.class, map), R.id.tv_address).contains("116.281"));

        assertEquals("取消订单", text(details, R.id.btn_view_vehicle));
        // Cancelling finishes with result code 1 and a result intent naming `MyOrderActivity`, and
        // the order's status becomes "3".
        click(details, R.id.btn_view_vehicle);
        waitFor(details::isFinishing);
        assertEquals(1, shadowOf(details).getResultCode());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(details).getResultIntent().getComponent().getClassName());
        assertEquals("3", status(oid));
        // refused by the server: its msg, and the loading indicator closes
        click(stale, R.id.btn_view_vehicle);
        waitForToast("只能取消待确认的订单");
        // After a refusal, the loading dialog must be closed again and not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        OrderDetailsActivity cancelled = details(oid);
        OrderDetailsActivity staleCancelled = details(oid);
        assertEquals("取消", text(cancelled, R.id.tv_order_status));
        assertEquals("删除订单", text(cancelled, R.id.btn_view_vehicle));
        // Deleting a cancelled order finishes with result code 2 and removes the order, so
        // `status` returns null.
        click(cancelled, R.id.btn_view_vehicle);
        waitFor(cancelled::isFinishing);
        assertEquals(2, shadowOf(cancelled).getResultCode());
        assertNull(status(oid));
        // The stale screen still offers delete; the server answers that the order does not exist,
        // and the loading dialog closes.
        click(staleCancelled, R.id.btn_view_vehicle);
        waitForToast("订单不存在");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An unpaid order gets no action button, while a completed one offers delete.
        OrderDetailsActivity unpaid = details("3");
        assertEquals("待付款", text(unpaid, R.id.tv_order_status));
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_view_vehicle).getVisibility());
        OrderDetailsActivity done = details("5");
        assertEquals("完成", text(done, R.id.tv_order_status));
        assertEquals("删除订单", text(done, R.id.btn_view_vehicle));
    }

    // ---- helpers ----

    /** The HTML notice the screen loaded into its web view. */
    private static String html(Activity activity) {
        // Waits until the screen has passed HTML through `loadDataWithBaseURL`, then returns that
        // data so callers can search it for text.
        WebView web = (WebView) activity.findViewById(R.id.vweb);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns only after the device number is shown, which means the bike's data has been
     * received.
     */
    private static OrderAcknowledgementActivity confirmation(String bikeId) {
        OrderAcknowledgementActivity ack = launch(OrderAcknowledgementActivity.class,
                withId(OrderAcknowledgementActivity.class, bikeId));
        waitFor(() -> text(ack, R.id.tv_devicenum).length() > 0);
        return ack;
    }

    /**
     * Returns only after the title is filled, which means the order's data has been received.
     */
    private static OrderDetailsActivity details(String oid) {
        OrderDetailsActivity details = launch(OrderDetailsActivity.class, withId(OrderDetailsActivity.class, oid));
        waitFor(() -> text(details, R.id.tv_title).length() > 0);
        return details;
    }

    /** Opens the return-time picker, moves it the given minutes from now, confirms; the price shown after. */
    private static String pickReturnTime(Activity ack, int minutes) {
        // Child 0 of the popup is the confirm view and child 1 is the row of pickers. The pickers
        // sit at even child indices 0, 2, 4, 6 and 8, and take year, month, day, hour and minute.
        // For example, 10:30 plus 40 minutes sets the hour picker to 11 and the minute picker to
        // 10.
        click(ack, R.id.ll_return_time);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ViewGroup row = (ViewGroup) content.getChildAt(1);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // `Calendar.MONTH` counts from 0, so 1 is added to match the picker's month.
        int[] values = {at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) row.getChildAt(2 * i)).setValue(values[i]);
        }
        content.getChildAt(0).performClick();
        // Idling the main looper lets the confirm handler update the price before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(ack, R.id.tv_price);
    }

    /** A pending order of the signed-in user for the bike, placed over HTTP with insurance. */
    private static String placeOrder(String auth, String bikeId) throws Exception {
        // The reply's `result.orderId` is the id that the order screens and `status` use.
        return JSONObject.parseObject(http("POST", "api/Orders/AddOrder", "bikeId=" + bikeId + "&isInsurance=true", auth))
                .getJSONObject("result").getString("orderId");
    }

    /** The same, handed over and given back at once: returned, unpaid, costing the insurance only. */
    private static String returnedOrder(String auth, String bikeId) throws Exception {
        // `handOver` and `giveBack` act on the server state directly, and each must report
        // success; the order is left returned but unpaid.
        String oid = placeOrder(auth, bikeId);
        assertTrue(server.state.handOver(oid));
        assertTrue(server.state.giveBack(oid));
        return oid;
    }

    /**
     * Returns null when the server no longer holds the order, which is how the tests detect a
     * delete.
     */
    private static String status(String oid) {
        synchronized (server.state) {
            JSONObject o = server.state.order(oid);
            return o == null ? null : o.getString("status");
        }
    }

    /**
     * Charges every started quarter hour, including one that has only just begun. For example, 40
     * minutes at rent 16 gives 3 × 4.0 = "￥12", and exactly 15 minutes already counts as 2
     * quarters. The `#.##` format drops trailing zeros, so 7.50 is shown as "7.5".
     */
    private static String fee(long minutes, int rentPrice) {
        return minutes == 0 ? "￥0" : "￥" + new DecimalFormat("#.##").format((minutes / 15 + 1) * (rentPrice / 4.0));
    }

    private static int position(ListView list, String oid) {
        // The scan starts at 1 because slot 0 of the adapter is not an order; it returns -1 when
        // no row has the id.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (oid.equals(((OrderVO) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, String oid) {
        int i = position(list, oid);
        assertTrue("no row for order " + oid, i > 0);
        // `getView` with a null convert view binds a fresh row, so clicks on it reach the
        // adapter's own listeners.
        return list.getAdapter().getView(i, null, list);
    }

    private static void assertRow(ListView list, String oid, String label, String button) {
        View row = row(list, oid);
        assertEquals(label, text(row, R.id.tv_identification));
        TextView btn = (TextView) row.findViewById(R.id.btn_navigation);
        // A null `button` means the row must hide its button entirely.
        assertEquals(button == null ? View.GONE : View.VISIBLE, btn.getVisibility());
        if (button != null) {
            assertEquals(button, btn.getText().toString());
        }
    }
}
