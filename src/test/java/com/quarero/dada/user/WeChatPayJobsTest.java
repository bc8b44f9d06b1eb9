/*
 * Robolectric tests that drive the WeChat pay screen against the test server and read the server's
 * shared state to see what the screen asked for. Both pay tests create an order over HTTP, open
 * the screen with the order id and a mark, tap pay and check the prepay id the server stored. The
 * first test then installs a fake WeChat package and feeds replies back through newIntent. The
 * third test sends the WeChat refresh broadcast, checks that the app answers with a broadcast
 * addressed to the WeChat package, then checks that both callback activities finish as soon as
 * they are launched.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.wbapi.WBShareActivity;
import com.quarero.dada.user.wxapi.WXEntryActivity;
import com.quarero.dada.user.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The WeChat pay entry, the WeChat registration broadcast and the share callbacks. */
public class WeChatPayJobsTest extends AppTest {

    @Test
    public void weChatPayFetchesPrepayForARechargeAndShowsWeChatsReply() throws Exception {
        String auth = signIn();
        // Creates a recharge order of 20 and keeps the orderId from the reply's result object.
        String id = JSON.parseObject(http("POST", "api/Orders/AddCouponOrder?amount=20", null, auth))
                .getJSONObject("result").getString("orderId");
        // The controller is kept so that later newIntent calls reach this same activity instance.
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class,
                pay(id, "1")).setup();
        WXPayEntryActivity pay = controller.get();
        click(pay, R.id.btn_pay);
        // With no WeChat package installed, the tap ends in the install toast, yet the server has
        // already stored a prepay id for the order.
        waitForToast("请安装微信后再进行支付");
        String prepayId = server.state.couponOrder(id).getString("prepayId");
        assertTrue(prepayId.startsWith("wx"));

        // Once the package exists, the same tap shows both the launch toast and the failure toast
        // and leaves the button enabled.
        installWeChat();
        click(pay, R.id.btn_pay);
        waitForToast("支付失败");
        assertTrue(ShadowToast.showedToast("正常调起支付"));
        Button button = (Button) pay.findViewById(R.id.btn_pay);
        assertTrue(button.isEnabled());

        // A reply of -2 relabels the button and keeps it enabled; a reply of 0 disables it and
        // finishes the screen.
        controller.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", -2));
        assertEquals("重新支付", button.getText().toString());
        assertTrue(button.isEnabled());
        controller.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals("已支付", button.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weChatPayFetchesPrepayForAReturnedOrder() throws Exception {
        PayPasswordJobsTest.signInNewUser();
        // Builds the bearer header from the token that the sign-in stored in shared preferences.
        String auth = "bearer " + AppContext.getInstance().getSharedPreferences().getString("access_token", "");
        String bike;
        // Locks server.state while scanning bikes; reduce keeps the last bike with status "0", and
        // get() throws if there is none.
        synchronized (server.state) {
            bike = server.state.bikes.stream().filter(b -> b.getString("status").equals("0"))
                    .reduce((a, b) -> b).get().getString("id");
        }
        JSONObject order = JSON.parseObject(http("POST", "api/Orders/AddOrder", "bikeId=" + bike, auth))
                .getJSONObject("result");
        String id = order.getString("orderId");
        // The order is handed over and then given back before the screen opens with mark "2".
        server.state.handOver(id);
        server.state.giveBack(id);
        WXPayEntryActivity pay = launch(WXPayEntryActivity.class, pay(id, "2"));
        click(pay, R.id.btn_pay);
        waitForToast("请安装微信后再进行支付");
        // Here the prepay id lands on the ride order, not on a coupon order.
        assertTrue(server.state.order(id).getString("prepayId").startsWith("wx"));
    }

    @Test
    public void appRegisterRegistersTheAppWithWeChatAndTheCallbacksClose() {
        installWeChat();
        AppContext.getInstance().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper lets the receiver run before the sent broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = null;
        for (Intent sent : shadowOf(AppContext.getInstance()).getBroadcastIntents()) {
            // Keeps the last broadcast sent to com.tencent.mm; if there is none, registration
            // stays null and the next line throws.
            registration = "com.tencent.mm".equals(sent.getPackage()) ? sent : registration;
        }
        assertEquals("WECHAT_APP_ID_PLACEHOLDER", registration.getStringExtra("appId"));

        assertTrue(launch(WXEntryActivity.class).isFinishing());
        assertTrue(launch(WBShareActivity.class).isFinishing());
    }

    private static Intent pay(String id, String mark) {
        return new Intent(AppContext.getInstance(), WXPayEntryActivity.class).putExtra("id", id).putExtra("mark", mark);
    }

    /**
     * Adds a package named com.tencent.mm to the shadow package manager, so the app's install
     * checks find WeChat for the rest of the test.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(AppContext.getInstance().getPackageManager()).installPackage(weChat);
    }
}
