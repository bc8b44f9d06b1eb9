/*
 * Robolectric tests for the home screen's vehicle cards: booking from a card, opening vehicle
 * details, surviving recreation, ignoring a late stale reply, and saving the reported position.
 * The `cards` helper waits until the card pager has an adapter and a laid-out page, and each test
 * reads card views only after it returns. Held replies are installed through `server.holds` and
 * released and cleared in `finally`.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.OrderAcknowledgementActivity;
import com.quarero.dada.user.Activity.SignActivity;
import com.quarero.dada.user.Activity.VehicleDetailsActivity;
import com.quarero.dada.user.utils.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

/** The rest of the start: the cards' booking, the details button, the position saved. */
public class HomeJobsTest extends AppTest {

    private static ViewPager cards(HomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_fragment);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return pager;
    }

    @Test
    public void cardBooksItsBikeOrSignsInAndDetailsOpenTheShownBike() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        ViewPager pager = cards(home);
        View card = pager.getChildAt(0);
        String name = ((TextView) card.findViewById(R.id.tv_title)).getText().toString();

        // Before signing in, booking from a card starts the sign-in screen rather than an order.
        card.findViewById(R.id.bespoke).performClick();
        assertEquals(SignActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        signIn();
        card.findViewById(R.id.bespoke).performClick();
        Intent book = nextStarted(home);
        assertEquals(OrderAcknowledgementActivity.class.getName(), book.getComponent().getClassName());
        OrderAcknowledgementActivity order = launch(OrderAcknowledgementActivity.class, book);
        // The order screen must show the title of the same card the booking started from.
        waitFor(() -> name.equals(text(order, R.id.tv_title)));

        // The details button follows the pager's current item, so switching to item 1 must send
        // that card's bike id.
        pager.setCurrentItem(1);
        click(home, R.id.btn_vehicle_details);
        Intent details = nextStarted(home);
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        String deviceNo = ((TextView) pager.getChildAt(1).findViewById(R.id.tv_devicenum)).getText().toString();
        // The id extra is resolved on the server, and its device number must match the one shown
        // on card 1.
        String bike = server.state.bike(details.getStringExtra("id")).getString("deviceNo");
        assertEquals(deviceNo, bike);
    }

    @Test
    public void cardsComeBackWhenTheSystemRecreatesHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        String name = text(cards(controller.get()).getChildAt(0), R.id.tv_title);
        // `recreate` tears the activity down and builds a new instance, which must load the same
        // first card again.
        HomeActivity home = controller.recreate().get();
        assertEquals(name, text(cards(home).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void aLateReplyToAnEarlierRequestLeavesTheNearestStoresBikes() {
        locateAt(120.149, 30.257);
        CountDownLatch first = new CountDownLatch(1);
        // Holds the nearby-store request made with an empty longitude, which is an earlier request
        // than the one for the located position.
        server.holds.put("GetNearbyStore?longitude=&", first);
        try {
            HomeActivity home = launch(HomeActivity.class);
            ViewPager pager = cards(home);
            // The two cards shown come from the request for the located position, while the
            // earlier reply is still held.
            assertEquals(2, pager.getAdapter().getCount());
            first.countDown();
            // After the held reply is released, two seconds of wall-clock time let it arrive. The
            // cards must still be the nearest store's two, led by "DD00025".
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("DD00025", text(pager.getChildAt(0), R.id.tv_devicenum));
        } finally {
            first.countDown();
            server.holds.clear();
        }
    }

    @Test
    public void positionFromTheLocationServiceIsSaved() {
        locateAt(116.27, 39.99);
        HomeActivity home = launch(HomeActivity.class);
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        // Longitude and latitude are saved as strings in the app's shared preferences, so the test
        // waits for one key and then compares both as text.
        waitFor(() -> sp.contains("LATITUDE"));
        assertEquals("116.27", sp.getString("LONGITUDE", ""));
        assertEquals("39.99", sp.getString("LATITUDE", ""));
        // The test also waits until the cards have loaded after the position is saved.
        cards(home);
    }
}
