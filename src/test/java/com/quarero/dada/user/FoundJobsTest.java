/*
 * Robolectric tests for the Found screen and the screens it leads to: the advert carousel, the
 * four tiles, the product list with its query screen, the activity list and details, and the
 * merchant and rider application forms. Each test launches an activity, acts on its views, then
 * checks either the intent it starts or the data the test server keeps in `server.state`. Every
 * read or write of that state synchronizes on it. Tests that add server data or install held
 * replies undo that in a `finally` block, so later tests still see the seeded data. The private
 * helpers below check tab styling, walk a form through its refusals, move between the list and
 * query screens, and find the pager page on screen.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.Activity.ActivityDetailsActivity;
import com.quarero.dada.user.Activity.ActivityListActivity;
import com.quarero.dada.user.Activity.CarShopListActivity;
import com.quarero.dada.user.Activity.FoundActivity;
import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.MerchantApplicationActivity;
import com.quarero.dada.user.Activity.ProductListActivity;
import com.quarero.dada.user.Activity.ProductQueryActivity;
import com.quarero.dada.user.Activity.ShopDetailNewActivity;
import com.quarero.dada.user.Activity.WebActivity;
import com.quarero.dada.user.bean.ProductVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Found with its carousel and tiles, the product list and query, activities and the merchant application. */
public class FoundJobsTest extends AppTest {

    @Test
    public void foundCarouselCyclesWhileShownAndOpensByType() {
        // Adds an advert with an empty url and sequence "0". The first page then shown is this
        // one, and clicking it starts nothing. With it the carousel reports four pages.
        JSONObject noUrl = new JSONObject();
        noUrl.putAll(Map.of("id", "99", "category", "0", "title", "无链接", "imageUrl", "banner1.png", "type", "0",
                "url", "", "sequence", "0"));
        // The server thread reads the same state, so the advert list is changed only under its
        // lock.
        synchronized (server.state) {
            server.state.adverts.add(noUrl);
        }
        // The `finally` block removes the advert again, so other tests see the seeded carousel.
        try {
            ActivityController<FoundActivity> c = Robolectric.buildActivity(FoundActivity.class).setup();
            FoundActivity found = c.get();
            // The carousel's ViewPager is the first child of the `found_image` container, not the
            // container itself.
            ViewPager pager = (ViewPager) ((ViewGroup) found.findViewById(R.id.found_image)).getChildAt(0);
            // Both an adapter and at least one laid-out page are needed before `shownPage` can
            // find a child by its position.
            waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
            assertEquals(4, pager.getAdapter().getCount());
            shownPage(pager).performClick();
            assertNull(nextStarted(found));

            // Three seconds of main-looper time move the carousel on by exactly one page, from
            // item 0 to item 1.
            idle(3);
            assertEquals(1, pager.getCurrentItem());
            shownPage(pager).performClick();
            assertStarted(found, ActivityDetailsActivity.class, "id", "1");

            // While the screen is paused and stopped, seven seconds pass without the item moving,
            // so cycling runs only while the screen is shown.
            c.pause().stop();
            idle(7);
            assertEquals(1, pager.getCurrentItem());
            // After resuming, each further three seconds moves one page: item 2 opens a shop and
            // item 3 opens a web page.
            c.start().resume();
            idle(3);
            shownPage(pager).performClick();
            assertStarted(found, ShopDetailNewActivity.class, "id", "1");
            idle(3);
            shownPage(pager).performClick();
            assertStarted(found, WebActivity.class, "url", "https://example.com/join");
            idle(3);
            // With four pages, one more step from the last item, 3, wraps back to 0.
            assertEquals(0, pager.getCurrentItem());
        } finally {
            synchronized (server.state) {
                server.state.adverts.remove(noUrl);
            }
        }
    }

    @Test
    public void homeOpensFoundWhoseTilesOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.tv_found);
        Intent next = nextStarted(home);
        assertEquals(FoundActivity.class.getName(), next.getComponent().getClassName());
        FoundActivity found = launch(FoundActivity.class, next);
        // The two arrays are paired by index: each tile must start the screen at the same position
        // in `screens`.
        int[] tiles = {R.id.iv_car_rental, R.id.iv_shopping_mall, R.id.iv_activity, R.id.iv_recruit};
        Class<?>[] screens = {CarShopListActivity.class, ProductListActivity.class, ActivityListActivity.class,
                MerchantApplicationActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(found, tiles[i]);
            assertEquals(screens[i].getName(), nextStarted(found).getComponent().getClassName());
        }
    }

    @Test
    public void productListPagesAndFiltersByTheQueryScreen() {
        ProductListActivity products = launch(ProductListActivity.class);
        ViewPager ads = (ViewPager) ((ViewGroup) products.findViewById(R.id.product_image)).getChildAt(0);
        GridView grid = (GridView) products.findViewById(R.id.grid_view);
        // One second of looper time lets the first loads start before the real-time wait.
        idle(1);
        // The first page of the grid holds 20 products.
        waitFor(() -> ads.getAdapter() != null && ads.getChildCount() > 0 && grid.getAdapter().getCount() == 20);
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals("小刀电动车", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_product_name)).getText());
        grid.getChildAt(0).performClick();
        assertStarted(products, WebActivity.class, "url", "https://example.com/product/1");
        shownPage(ads).performClick();
        assertStarted(products, ShopDetailNewActivity.class, "id", "3");
        // The `image` view is hidden while the grid has products. It is shown only when a query
        // finds none, as checked further down.
        assertEquals(View.GONE, products.findViewById(R.id.image).getVisibility());

        PullToRefreshScrollView scroll = (PullToRefreshScrollView) products.findViewById(R.id.scrollView);
        // Scrolling to the grid's bottom first makes the upward drag, from y 300 to y 100, a
        // pull-up. That pull-up loads the next page, so the count grows from 20 to 24.
        scroll.getRefreshableView().scrollTo(0, grid.getHeight());
        drag(scroll, 100, 300, 100, 100);
        waitFor(() -> grid.getAdapter().getCount() == 24);

        ProductQueryActivity query = openQuery(products);
        // The type label reads "全部" once the query screen has loaded its types, so the keyword is
        // typed only after that.
        waitFor(() -> "全部".equals(text(query, R.id.tv_type)));
        ((EditText) query.findViewById(R.id.ed_keyword)).setText("没有这种车");
        returnQuery(products, query);
        // An empty result both shows the placeholder image and leaves the grid with zero items.
        waitFor(() -> products.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());

        ProductQueryActivity query2 = openQuery(products);
        waitFor(() -> "全部".equals(text(query2, R.id.tv_type)));
        click(query2, R.id.ll_type);
        // The type picker opens as a popup window. Its content holds the NumberPicker as child 1
        // and the confirm view as child 0.
        ViewGroup picker = (ViewGroup) shadowOf(query2.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker wheel = (NumberPicker) picker.getChildAt(1);
        assertEquals("全部", wheel.getDisplayedValues()[0]);
        // Value 2 selects the third displayed entry. After confirming, that entry's text appears
        // in `tv_type`.
        wheel.setValue(2);
        picker.getChildAt(0).performClick();
        assertEquals("自行车", text(query2, R.id.tv_type));
        ((EditText) query2.findViewById(R.id.ed_keyword)).setText("捷安特");
        returnQuery(products, query2);
        // The type and the keyword together narrow the list to four products, and each of them
        // must have a name with the keyword's prefix.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(View.GONE, products.findViewById(R.id.image).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertTrue(((ProductVO) grid.getAdapter().getItem(i)).getName().startsWith("捷安特山地车"));
        }
    }

    @Test
    public void activityRowOpensItsDetails() {
        ActivityListActivity activities = launch(ActivityListActivity.class);
        ListView list = (ListView) activities.findViewById(R.id.list);
        // More than one child means the list has laid out the row at position 1, which is read and
        // clicked below.
        waitFor(() -> list.getChildCount() > 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新用户首单立减", ((TextView) list.getChildAt(1).findViewById(R.id.found_title)).getText());
        assertRecycledRowKeepsItsImage(list, R.id.found_image, 0, 1);
        list.getChildAt(1).performClick();
        Intent next = nextStarted(activities);
        assertEquals(ActivityDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The details screen is launched with exactly the intent the row click produced, so it
        // loads the clicked activity. Its body reaches the WebView through `loadDataWithBaseURL`.
        ActivityDetailsActivity details = launch(ActivityDetailsActivity.class, next);
        waitFor(() -> "新用户首单立减".equals(text(details, R.id.tv_title)));
        WebView web = (WebView) details.findViewById(R.id.vweb);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新注册用户首次租车立减5元"));
    }

    @Test
    public void merchantApplicationTabsSwitchPagesAndRestyle() {
        MerchantApplicationActivity apply = launch(MerchantApplicationActivity.class);
        ViewPager pager = (ViewPager) apply.findViewById(R.id.vp_fragment);
        // The tabs are checked both by clicking them and by setting the pager's item directly, so
        // styling must follow a page change either way.
        click(apply, R.id.tv_riding_friends);
        assertTab(apply, 1);
        click(apply, R.id.tv_recruit);
        assertTab(apply, 0);
        pager.setCurrentItem(1);
        assertTab(apply, 1);
    }

    @Test
    public void merchantAndRiderFormsRefuseInOrderWarnOfAKnownPhoneAndAreKept() {
        // Per form: tab id, name field, address field, the prefix used in messages and stored
        // names, and the empty-email message, which differs between the two forms.
        Object[][] forms = {
                {R.id.tv_recruit, R.id.ed_merchant_name, R.id.ed_merchant_address, "商家", "邮箱不能为空!"},
                {R.id.tv_riding_friends, R.id.ed_ride_friendly_name, R.id.ed_ride_friendly_address, "骑友", "邮箱不能为空"},
        };
        for (int page = 0; page < 2; page++) {
            Object[] f = forms[page];
            MerchantApplicationActivity apply = launch(MerchantApplicationActivity.class);
            click(apply, (Integer) f[0]);
            // This relies on the fragment list being in page order, so index `page` is the form
            // just selected.
            View form = apply.getSupportFragmentManager().getFragments().get(page).getView();
            refuseInOrder(form, (Integer) f[1], (Integer) f[2], (String) f[3], (String) f[4]);

            EditText phone = (EditText) form.findViewById(R.id.ed_telephone);
            // The warning about a registered phone must come from typing alone, without pressing
            // confirm.
            phone.setText(PHONE);
            waitForToast("该手机号已注册");
            // The apply count is taken before confirming, so the new entry is the one at index
            // `before`.
            int before;
            synchronized (server.state) {
                before = server.state.storeApplies.size();
            }
            // Ending the number with the page index gives each form a phone that differs from the
            // known one and from the other form's phone.
            phone.setText("1391111222" + page);
            form.findViewById(R.id.btn_confirm).performClick();
            waitForToast("申请成功!");
            assertTrue(apply.isFinishing());
            synchronized (server.state) {
                JSONObject kept = server.state.storeApplies.get(before);
                assertEquals(f[3] + "小明", kept.getString("name"));
                assertEquals("1391111222" + page, kept.getString("contactPhone"));
                assertEquals("li@shop.com", kept.getString("email"));
            }
        }
    }

    @Test
    public void merchantAndRiderFormsTakeADottedEmailAndOutliveALateReply() {
        int[][] forms = {{R.id.tv_recruit, R.id.ed_merchant_name, R.id.ed_merchant_address},
                {R.id.tv_riding_friends, R.id.ed_ride_friendly_name, R.id.ed_ride_friendly_address}};
        CountDownLatch reply = new CountDownLatch(1);
        // The server holds its reply to `AddStoreApply` until this latch is counted down. Both
        // forms are therefore submitted, and their activities destroyed, before any reply arrives.
        server.holds.put("AddStoreApply", reply);
        try {
            int before;
            synchronized (server.state) {
                before = server.state.storeApplies.size();
            }
            for (int page = 0; page < 2; page++) {
                ActivityController<MerchantApplicationActivity> controller =
                        Robolectric.buildActivity(MerchantApplicationActivity.class).setup();
                click(controller.get(), forms[page][0]);
                View form = controller.get().getSupportFragmentManager().getFragments().get(page).getView();
                int[] ids = {forms[page][1], forms[page][2], R.id.ed_contacts, R.id.ed_telephone, R.id.ed_email};
                // The email has dots in both the local part and the domain, and must pass the
                // form's check and be stored exactly as typed.
                String[] values = {"小明", "北京市海淀区", "李四", "1391111333" + page, "li.si@mail.shop.cn"};
                for (int i = 0; i < ids.length; i++) {
                    ((EditText) form.findViewById(ids[i])).setText(values[i]);
                }
                form.findViewById(R.id.btn_confirm).performClick();
                controller.pause().stop().destroy();
            }
            reply.countDown();
            // Both applications must reach the server even though their screens are already gone.
            waitFor(() -> {
                synchronized (server.state) {
                    return server.state.storeApplies.size() == before + 2;
                }
            });
            // A further two seconds of wall-clock time let the late replies reach the destroyed
            // screens before the final check.
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            synchronized (server.state) {
                assertEquals("li.si@mail.shop.cn", server.state.storeApplies.get(before + 1).getString("email"));
            }
        } finally {
            // Counting down again is harmless if the latch is already released, and it keeps a
            // failed test from leaving the server thread blocked.
            reply.countDown();
            server.holds.clear();
        }
    }

    /** The tab of this page is blue and underlined, the other white, the strip's background is the page's. */
    private static void assertTab(MerchantApplicationActivity apply, int page) {
        int blue = apply.getResources().getColor(R.color.blue);
        int white = apply.getResources().getColor(R.color.white);
        assertEquals(page, ((ViewPager) apply.findViewById(R.id.vp_fragment)).getCurrentItem());
        assertEquals(page == 0 ? blue : white, ((TextView) apply.findViewById(R.id.tv_recruit)).getCurrentTextColor());
        assertEquals(page == 1 ? blue : white,
                ((TextView) apply.findViewById(R.id.tv_riding_friends)).getCurrentTextColor());
        // The underline view for the recruit tab is `yes_tv`, and for the rider tab it is `no_tv`.
        int underlined = page == 0 ? R.id.yes_tv : R.id.no_tv;
        assertEquals(blue, ((ColorDrawable) apply.findViewById(underlined).getBackground()).getColor());
        // The strip's background is checked by the resource it was created from, since the two
        // pages use different images.
        assertEquals(page == 0 ? R.mipmap.enter_bg : R.mipmap.group_3,
                shadowOf(apply.findViewById(R.id.ll_merchant).getBackground()).getCreatedFromResId());
    }

    /** Confirms, then fills the field that was refused, until the form is whole: each refusal in turn. */
    private static void refuseInOrder(View form, int nameId, int addressId, String who, String noEmail) {
        // Each step holds the field to fill, the value to type, and the toast the preceding
        // confirm must show. Each value is chosen to trip the next check. For example, "1391111"
        // is not empty, so the next confirm fails on the mobile-number format. Likewise "li@shop"
        // gets past the empty check but fails the email format.
        Object[][] steps = {
                {nameId, who + "小明", who + "名称不能为空"},
                {addressId, "北京市海淀区", who + "地址不能为空"},
                {R.id.ed_contacts, "李四", "联系人不能为空"},
                {R.id.ed_telephone, "1391111", "电话不能为空"},
                {R.id.ed_telephone, "13911112222", "该号码不是手机号，请重新输入!"},
                {R.id.ed_email, "li@shop", noEmail},
                {R.id.ed_email, "li@shop.com", "邮箱格式不正确!"},
        };
        for (Object[] step : steps) {
            // Clearing the toasts makes the latest toast the one from this click, not one left
            // over from an earlier step.
            ShadowToast.reset();
            form.findViewById(R.id.btn_confirm).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById((Integer) step[0])).setText((String) step[1]);
        }
    }

    private static ProductQueryActivity openQuery(ProductListActivity products) {
        click(products, R.id.ll_query);
        ShadowActivity.IntentForResult next = shadowOf(products).getNextStartedActivityForResult();
        // The list starts the query screen for a result with request code 1, and the query is
        // launched from that same intent.
        assertEquals(1, next.requestCode);
        return launch(ProductQueryActivity.class, next.intent);
    }

    /** Confirms the query screen and hands its result back to the list, as the system would. */
    private static void returnQuery(ProductListActivity products, ProductQueryActivity query) {
        // `btn_out_login` is the query screen's confirm button. Pressing it must finish the screen
        // and leave a result code and intent behind.
        click(query, R.id.btn_out_login);
        assertTrue(query.isFinishing());
        shadowOf(products).receiveResult(new Intent(products, ProductQueryActivity.class),
                shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        // One second of looper time lets the list start reloading with the returned query.
        idle(1);
    }

    private static void assertStarted(Activity from, Class<? extends Activity> screen, String extra, String value) {
        assertEquals(value, started(from, screen).getStringExtra(extra));
    }

    /** Lets the main looper's clock run on by whole seconds. */
    private static void idle(int seconds) {
        // Only Robolectric's main-looper clock advances, so posted delays run without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The page of the view pager's current item (pages are laid out side by side, one pager wide). */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child whose left edge is the current item times the pager width is the shown page.
            // For example, with a width of 1080 and item 2, that is the child at 2160.
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }
}
