/*
 * Robolectric tests drive the settings screen and the complaints screen against the in-process
 * test server, and read the server's shared state inside `synchronized (server.state)`. The first
 * test opens each settings row in turn and checks that the HTML the web view loads matches the
 * server's config entry for that row. The second test signs out, then checks that the stored
 * session flags are cleared and that the wallet's payment-password entry now leads to sign-in. The
 * third test checks that an empty complaint is refused and that a sent one is stored by the
 * server.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quarero.dada.user.Activity.ComplaintsSuggestionsActivity;
import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.MemUserActivity;
import com.quarero.dada.user.Activity.MyWalletActivity;
import com.quarero.dada.user.Activity.SetUpActivity;
import com.quarero.dada.user.Activity.SignActivity;
import com.quarero.dada.user.utils.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Settings (info pages, sign out) and complaints and suggestions. */
public class SettingsJobsTest extends AppTest {

    @Test
    public void eachInfoRowShowsItsConfigPage() {
        SetUpActivity setUp = launch(SetUpActivity.class);
        int[] rows = {R.id.ll_user_agreement, R.id.ll_use_pdf, R.id.ll_user_price, R.id.ll_contact_us, R.id.ll_about_us};
        // `keys` is parallel to `rows` by index, so the i-th row must start the page with the i-th
        // key; the two arrays must stay the same length and in the same order.
        String[] keys = {"agreement", "Help", "rule", "contact", "about"};
        for (int i = 0; i < rows.length; i++) {
            click(setUp, rows[i]);
            Intent page = nextStarted(setUp);
            assertEquals(MemUserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(keys[i], page.getStringExtra("key"));
            // The intent the row started is relaunched as a real activity, so the page's own
            // loading runs and can be checked.
            MemUserActivity mem = launch(MemUserActivity.class, page);
            WebView web = (WebView) mem.findViewById(R.id.vweb);
            // The HTML is loaded only after it arrives, so the test waits until the web view
            // shadow has recorded a `loadDataWithBaseURL` call.
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            String html;
            synchronized (server.state) {
                // Config entries are keyed in lower case, so "Help" is looked up as "help";
                // `Locale.ROOT` keeps the result independent of the JVM's default locale.
                html = server.state.config.getString(keys[i].toLowerCase(Locale.ROOT));
            }
            assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
    }

    @Test
    public void signOutClearsTheSessionAndWalletPayPasswordThenSendsToSignIn() throws Exception {
        signIn();
        SetUpActivity setUp = launch(SetUpActivity.class);
        click(setUp, R.id.btn_out_login);
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        // The login flag is stored as the string "false", not as a boolean.
        assertEquals("false", sp.getString("ISLOGIN", ""));
        // The default is `null`, so a key that was removed, rather than emptied, fails this check.
        assertEquals("", sp.getString("APP_USER_PHONE", null));
        assertEquals(HomeActivity.class.getName(), nextStarted(setUp).getComponent().getClassName());
        assertTrue(setUp.isFinishing());

        // A wallet opened after sign-out has to send its payment-password entry to `SignActivity`,
        // which shows that the session is gone outside the settings screen too.
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        click(wallet, R.id.my_payment_password);
        assertEquals(SignActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void complaintIsRefusedEmptyAndKeptByTheServerWhenSent() throws Exception {
        signIn();
        ComplaintsSuggestionsActivity page = launch(ComplaintsSuggestionsActivity.class);
        // With the field empty, the click only shows a toast, and the page stays open.
        click(page, R.id.btn_ok);
        assertEquals("你输入的问题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());

        // `nanoTime` makes the text unique, so the newest stored advice can be matched to this
        // run.
        String content = "车辆刹车有点松 " + System.nanoTime();
        type(page, R.id.et_ad, content);
        click(page, R.id.btn_ok);
        waitForToast("您的问题已经收到，我们会及时处理");
        assertTrue(page.isFinishing());
        synchronized (server.state) {
            // New advices are read from the end of the list; `userId` "1" is the id the server is
            // expected to give the signed-in test user.
            JSONObject kept = server.state.advices.get(server.state.advices.size() - 1);
            assertEquals(content, kept.getString("content"));
            assertEquals("1", kept.getString("userId"));
        }
    }
}
