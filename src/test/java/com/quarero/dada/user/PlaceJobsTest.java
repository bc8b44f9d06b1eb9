/*
 * Tests for the city and scenic-spot picker, the store list, store detail, a store's vehicles and
 * vehicle details. They also provide `withId` and `pull`, which `OrderJobsTest` uses. The picker
 * records its choice in the `IDENTIFICATION` (city or not) and `IDENTIFICATIONID` preferences, and
 * the store list reads them back. The city tests reach the screen's private location client and
 * overlay through `field`, drive the geocoder through its Robolectric shadow, and check that the
 * client is stopped and the overlay window removed when the screen leaves the city tab or is
 * destroyed.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarero.dada.user.Activity.CarShopListActivity;
import com.quarero.dada.user.Activity.CityActivity;
import com.quarero.dada.user.Activity.FoundActivity;
import com.quarero.dada.user.Activity.HomeActivity;
import com.quarero.dada.user.Activity.OrderAcknowledgementActivity;
import com.quarero.dada.user.Activity.ShopDetailNewActivity;
import com.quarero.dada.user.Activity.VehicleDetailsActivity;
import com.quarero.dada.user.Activity.VehiclesListActivity;
import com.quarero.dada.user.bean.City;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.view.photo.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

/** Choose a place, store list, store detail, vehicles of a store, vehicle details. */
public class PlaceJobsTest extends AppTest {

    // ---- choose a place ----

    @Test
    public void homeChoosesACityWhichIsSavedAndShown() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.tv_city);
        // The home screen starts the picker for a result, and its intent is reused below to
        // deliver that result back.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<CityActivity> c = Robolectric.buildActivity(CityActivity.class, intent).setup();
        ListView list = cityList(c.get(), R.id.city_list_view);

        List<String> names = new ArrayList<>();
        // Slots 0 and 1 are the located-city row and the hot-cities row, so the cities start at 2.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            names.add(((City) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("北京", "成都", "广州", "杭州", "上海", "深圳"), names);
        // A letter header shows only where the letter changes: 杭州 at 5 shows H, while 深圳 at 7
        // follows 上海 and shows none.
        assertEquals("H", text(row(list, 5), R.id.alpha));
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.alpha).getVisibility());
        View hot = row(list, 1);
        assertEquals("热门城市", text(hot, R.id.recentHint));
        GridView grid = (GridView) hot.findViewById(R.id.recent_city);
        assertEquals(4, grid.getAdapter().getCount());

        // Picking 杭州 finishes the picker with an id and longitude in the `bundle` extra.
        row(list, 5).findViewById(R.id.ll_item).performClick();
        Bundle bundle = returned(c.get());
        assertEquals("3", bundle.getString("id"));
        assertEquals("120.161", bundle.getString("longitude"));
        // The preferences are checked after the activity has been taken down; a city choice stores
        // `IDENTIFICATION` true.
        c.pause().stop().destroy();
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        assertTrue(sp.getBoolean("IDENTIFICATION", false));
        assertEquals("3", sp.getString("IDENTIFICATIONID", ""));

        // Passing the picker's result intent to the home screen with request code 1 makes it show
        // the chosen city.
        shadowOf(home).receiveResult(intent, 1, shadowOf(c.get()).getResultIntent());
        assertEquals("杭州", text(home, R.id.tv_city));
    }

    @Test
    public void letterIndexSearchAndScenicTab() {
        ActivityController<CityActivity> c = Robolectric.buildActivity(CityActivity.class).setup();
        CityActivity city = c.get();
        ListView list = cityList(city, R.id.city_list_view);

        // 字母索引：按 C 跳到成都
        View letters = city.findViewById(R.id.MyLetterListViewCity);
        // Touches the middle of the fifth of 29 equal bands of the letter strip, y = height × 4.5
        // / 29, which scrolls the list to 成都 at position 3.
        float x = letters.getWidth() / 2f, yOfC = letters.getHeight() * (4 + 0.5f) / 29;
        drag(letters, x, yOfC, x, yOfC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getFirstVisiblePosition());

        // 搜索
        EditText search = (EditText) city.findViewById(R.id.ed_city_sh);
        ListView result = (ListView) city.findViewById(R.id.city_search_result);
        search.setText("深");
        // 深 matches a single city, so the results list appears with one entry.
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(1, result.getAdapter().getCount());
        search.setText("纽约");
        assertEquals(View.VISIBLE, city.findViewById(R.id.tv_city_noresult).getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        search.setText("");
        // Clearing the search brings back the full city list.
        assertEquals(View.VISIBLE, list.getVisibility());

        // 景区页：选颐和园
        click(city, R.id.regist_scenic_spot);
        ListView scenic = cityList(city, R.id.list_view);
        // 回到城市页，字母索引仍按城市列表跳转
        click(city, R.id.regist_city);
        // Scrolling back to the top first means the second drag must move the list again, which
        // shows the letter strip still targets the city list after a visit to the scenic tab.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(letters, x, yOfC, x, yOfC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getFirstVisiblePosition());
        click(city, R.id.regist_scenic_spot);
        // 八达岭长城、外滩、西湖、颐和园
        row(scenic, 5).findViewById(R.id.ll_item).performClick();
        assertEquals("颐和园", returned(city).getString("name"));
        c.pause().stop().destroy();
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        // A scenic choice stores `IDENTIFICATION` false, with the spot's id in `IDENTIFICATIONID`.
        assertFalse(sp.getBoolean("IDENTIFICATION", true));
        assertEquals("1", sp.getString("IDENTIFICATIONID", ""));
    }

    @Test
    public void locatedCityRowOffersRetryThenReturnsTheCity() throws Exception {
        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        ListView list = cityList(city, R.id.city_list_view);
        // With no location yet, row 0 shows a hint and offers a retry.
        waitFor(() -> "未定位到城市,请选择".equals(text(row(list, 0), R.id.locateHint)));
        assertEquals("重新选择", text(row(list, 0), R.id.lng_city));
        // Visiting the scenic tab and coming back must not stop the retry from locating.
        click(city, R.id.regist_scenic_spot);
        cityList(city, R.id.list_view);
        click(city, R.id.regist_city);

        // 有了位置和城市后重新定位
        locatedIn(city, "北京市");
        // The retry locates the device; the city list itself keeps its order.
        row(list, 0).findViewById(R.id.lng_city).performClick();
        assertEquals("北京", ((City) list.getAdapter().getItem(2)).getName());
        waitFor(() -> "定位城市".equals(text(row(list, 0), R.id.locateHint)));
        View located = row(list, 0);
        assertEquals("北京", text(located, R.id.lng_city));
        // Tapping the located city returns it like any other city row.
        located.findViewById(R.id.lng_city).performClick();
        Bundle bundle = returned(city);
        assertEquals("1", bundle.getString("id"));
        assertEquals("北京", bundle.getString("name"));
    }

    @Test
    public void cityScreenTakesRefusedListsAnEarlyScenicTabAndAnUnservedCityAndStopsItsWindowsAndLocating() throws Exception {
        // A refused reply stored under `CITY` makes the screen toast its `msg` and leave only the
        // two fixed rows.
        AppContext.getInstance().getSharedPreferences().edit()
                .putString("CITY", "{\"success\":false,\"msg\":\"城市列表暂不可用\"}").apply();
        CountDownLatch scenicReply = new CountDownLatch(1);
        // The server holds its `GetScenicList` reply until this latch is released, so the scenic
        // tab is built before its data arrives.
        server.holds.put("GetScenicList", scenicReply);
        ActivityController<CityActivity> c = Robolectric.buildActivity(CityActivity.class).setup();
        CityActivity city = c.get();
        ListView list;
        try {
            assertEquals("城市列表暂不可用", ShadowToast.getTextOfLatestToast());
            list = cityList(city, R.id.city_list_view);
            assertEquals(2, list.getAdapter().getCount());
            // The private location client and overlay are read by reflection to check that
            // switching tabs stops one and removes the other.
            Object firstClient = field(city, CityActivity.class, "mLocationClient");
            Object firstOverlay = field(city, CityActivity.class, "overlayCity");
            click(city, R.id.regist_scenic_spot);
            assertFalse(((LocationClient) firstClient).isStarted());
            assertFalse(windows(city).contains(firstOverlay));
        } finally {
            // Releasing and clearing in `finally` ensures no later request stays held if an
            // assertion above fails.
            scenicReply.countDown();
            server.holds.clear();
        }
        // the scenic reply comes after the tab was built: 定位、热门 and the 4 spots
        ListView scenic = cityList(city, R.id.list_view);
        // The count of 6 is the located row, the hot row and the 4 spots.
        waitFor(() -> scenic.getAdapter().getCount() == 6);

        // no served city by that name: its row returns nothing
        click(city, R.id.regist_city);
        waitFor(() -> "未定位到城市,请选择".equals(text(row(list, 0), R.id.locateHint)));
        // The city list is empty here, so the located 北京 has no served city, and tapping it
        // returns nothing and leaves the screen open.
        LocationClient client = locatedIn(city, "北京市");
        row(list, 0).findViewById(R.id.lng_city).performClick();
        waitFor(() -> "定位城市".equals(text(row(list, 0), R.id.locateHint)));
        row(list, 0).findViewById(R.id.lng_city).performClick();
        assertFalse(city.isFinishing());

        // The client is restarted so destroying the screen has to stop it and remove its overlay
        // window.
        client.start();
        Object overlay = field(city, CityActivity.class, "overlayCity");
        c.pause().stop().destroy();
        assertFalse(client.isStarted());
        assertFalse(windows(city).contains(overlay));
    }

    // ---- store list ----

    @Test
    public void foundOpensTheCitysStoresWithPagingAndRowActions() {
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        sp.edit().putBoolean("IDENTIFICATION", true).putString("IDENTIFICATIONID", "1")
                .putString("LONGITUDE", "116.404").putString("LATITUDE", "39.915").apply();
        FoundActivity found = launch(FoundActivity.class);
        click(found, R.id.iv_car_rental);
        CarShopListActivity shops = launch(CarShopListActivity.class, nextStarted(found));
        ListView list = pulled(shops, R.id.car_Shop_list);
        // 21 is the first slot plus the first page of stores.
        waitFor(() -> list.getAdapter().getCount() == 21);
        // 门店 1、2、5 在前
        View store5 = row(list, 3);
        assertEquals("城市租车王府井店", text(store5, R.id.tv_title));
        // The distance is measured from the stored position and printed in 公里.
        assertTrue(text(store5, R.id.tv_distance).matches("1\\.1\\d*公里"));
        assertEquals("可租车辆:2", text(row(list, 2), R.id.tv_number));
        assertRecycledRowKeepsItsImage(list, R.id.image_head, 1, 2);

        pull((PullToRefreshListView) shops.findViewById(R.id.car_Shop_list), list, true);
        // Pulling up loads the next page, raising the count to 24.
        waitFor(() -> list.getAdapter().getCount() == 24);

        // Each part of a store row has its own target: the row opens the detail, book opens
        // vehicles, the image calls the store, and navigation routes.
        store5.findViewById(R.id.list_item).performClick();
        assertEquals("5", started(shops, ShopDetailNewActivity.class).getStringExtra("id"));
        store5.findViewById(R.id.bespoke).performClick();
        assertEquals("5", started(shops, VehiclesListActivity.class).getStringExtra("id"));
        store5.findViewById(R.id.images).performClick();
        Intent call = nextStarted(shops);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000005", call.getDataString());
        store5.findViewById(R.id.navigation).performClick();
        // Without the map app installed, navigation opens its market page instead of a route.
        assertEquals("market://details?id=com.baidu.BaiduMap", nextStarted(shops).getDataString());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(shops.getPackageManager()).installPackage(baiduMap);
        store5.findViewById(R.id.navigation).performClick();
        Intent baidu = nextStarted(shops);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // With the map app installed, the intent is aimed at its package and asks for a walking
        // route.
        assertTrue(baidu.getDataString().contains("&mode=walking&region=&src="));
    }

    @Test
    public void emptyPlaceShowsTheImageAndAScenicSpotListsItsStores() {
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        // City 6 has no stores, so the empty-state image appears.
        sp.edit().putBoolean("IDENTIFICATION", true).putString("IDENTIFICATIONID", "6").apply();
        CarShopListActivity empty = launch(CarShopListActivity.class);
        pulled(empty, R.id.car_Shop_list);
        waitFor(() -> empty.findViewById(R.id.image).getVisibility() == View.VISIBLE);

        // a store there without coordinates: with only the second map app installed it is routed to by address
        JSONObject bare = new JSONObject();
        synchronized (server.state) {
            // The copy takes store 0's fields and overrides only id, city and coordinates. It is
            // removed in `finally` so other tests see the usual stores.
            bare.putAll(server.state.stores.get(0));
            bare.putAll(Map.of("id", "99", "cityId", "6", "longitude", "", "latitude", ""));
            server.state.stores.add(bare);
        }
        try {
            CarShopListActivity one = launch(CarShopListActivity.class);
            ListView bareList = pulled(one, R.id.car_Shop_list);
            waitFor(() -> bareList.getAdapter().getCount() == 2);
            PackageInfo amap = new PackageInfo();
            amap.packageName = "com.autonavi.minimap";
            // Only the second map app is installed, so its route is used; with no coordinates the
            // destination is given by the address and `dlat` is empty.
            shadowOf(one.getPackageManager()).installPackage(amap);
            row(bareList, 1).findViewById(R.id.navigation).performClick();
            Uri route = nextStarted(one).getData();
            assertEquals("", route.getQueryParameter("dlat"));
            assertEquals(bare.getString("address"), route.getQueryParameter("dname"));
        } finally {
            synchronized (server.state) {
                server.state.stores.remove(bare);
            }
        }

        // A scenic choice with id 1 lists that spot's single store and hides the empty-state
        // image.
        sp.edit().putBoolean("IDENTIFICATION", false).putString("IDENTIFICATIONID", "1").apply();
        CarShopListActivity scenic = launch(CarShopListActivity.class);
        ListView list = pulled(scenic, R.id.car_Shop_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("城市租车颐和园店", text(row(list, 1), R.id.tv_title));
        assertEquals(View.GONE, scenic.findViewById(R.id.image).getVisibility());
    }

    // ---- store detail ----

    @Test
    public void storeDetailShowsCarouselAndBikes() {
        // Store 1's detail is compared with values held by the test server.
        ShopDetailNewActivity shop = launch(ShopDetailNewActivity.class, withId(ShopDetailNewActivity.class, "1"));
        waitFor(() -> "城市租车颐和园店".equals(text(shop, R.id.tv_title)));
        assertEquals("13900000001", text(shop, R.id.tv_phone));
        assertEquals("22", text(shop, R.id.tv_bike_num));

        ViewGroup store = (ViewGroup) shop.findViewById(R.id.store_image);
        ViewPager pager = (ViewPager) store.getChildAt(0);
        // The carousel's pages are added after the images load, so the test waits until at least
        // two exist.
        waitFor(() -> pager.getChildCount() > 1);
        pager.getChildAt(1).performClick();
        Intent images = nextStarted(shop);
        // The second page passes index 1, and the image pager shows it as 2/3, counting from 1.
        assertEquals(1, images.getIntExtra("image_index", -1));
        ImagePagerActivity pagerScreen = launch(ImagePagerActivity.class, images);
        assertEquals("2/3", text(pagerScreen, R.id.indicator));
        assertEquals(1, ((ViewPager) pagerScreen.findViewById(R.id.pager)).getCurrentItem());

        assertRecycledRowKeepsItsImage((ListView) shop.findViewById(R.id.nlv), R.id.image_head, 1, 2);
        // Row 2 of the bike list is bike 3, which leads to its order confirmation.
        row((ListView) shop.findViewById(R.id.nlv), 2).findViewById(R.id.rl_vehicles).performClick();
        assertEquals("3", started(shop, OrderAcknowledgementActivity.class).getStringExtra("id"));
    }

    // ---- vehicles of a store ----

    @Test
    public void vehiclesOfAStoreRefuseOneInRepairAndOrderARentableOne() {
        VehiclesListActivity vehicles = launch(VehiclesListActivity.class, withId(VehiclesListActivity.class, "1"));
        ListView list = pulled(vehicles, R.id.vehicles_list);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertRecycledRowKeepsItsImage(list, R.id.image_head, 1, 2);
        // 第 4 辆在维修
        list.performItemClick(row(list, 4), 4, 4);
        assertEquals("该车辆不可租用!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(vehicles));
        // A rentable vehicle opens the confirmation with its own id.
        list.performItemClick(row(list, 11), 11, 11);
        assertEquals("11", started(vehicles, OrderAcknowledgementActivity.class).getStringExtra("id"));
    }

    // ---- vehicle details ----

    @Test
    public void vehicleDetailsFromHomeRentsTheSameBike() {
        HomeActivity home = launch(HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_fragment);
        // The pager is filled asynchronously, so the test waits for more than one page before
        // moving to page 1.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1);
        click(home, R.id.btn_vehicle_details);
        // The details button follows the pager's current page, so it passes bike 2.
        Intent details = started(home, VehicleDetailsActivity.class);
        assertEquals("2", details.getStringExtra("id"));
        VehicleDetailsActivity detail = launch(VehicleDetailsActivity.class, details);
        waitFor(() -> "DD00002".equals(text(detail, R.id.tv_devicenum)));
        assertEquals("小刀电动车", text(detail, R.id.tv_title));
        assertEquals("20.00元", text(detail, R.id.tv_rent_price));
        click(detail, R.id.btn_car_immediately);
        assertEquals("2", started(detail, OrderAcknowledgementActivity.class).getStringExtra("id"));

        // An unknown id ends in a toast from the server's reply.
        launch(VehicleDetailsActivity.class, withId(VehicleDetailsActivity.class, "999"));
        waitForToast("车辆不存在");
    }

    // ---- helpers (also used by OrderJobsTest) ----

    static Intent withId(Class<? extends Activity> cls, String id) {
        // Every screen here reads its subject from the `id` extra.
        return new Intent(AppContext.getInstance(), cls).putExtra("id", id);
    }

    /** The city or scenic list once its data arrived. */
    private static ListView cityList(Activity activity, int id) {
        // Waits for both the view and its adapter, since the scenic list may exist before its
        // data.
        waitFor(() -> activity.findViewById(id) != null
                && ((ListView) activity.findViewById(id)).getAdapter() != null);
        return (ListView) activity.findViewById(id);
    }

    /** Runs the list's delayed first refresh and returns its ListView. */
    private static ListView pulled(Activity activity, int id) {
        // 150 ms covers the delay before the first refresh these lists run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The row at a list position as its adapter binds it. */
    private static View row(ListView list, int position) {
        // A null convert view makes the adapter bind a new row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** The bundle a finished CityActivity returned with result code 1. */
    private static Bundle returned(Activity city) {
        // The picker has to finish with code 1 for the caller to read the `bundle` extra.
        assertTrue(city.isFinishing());
        assertEquals(1, shadowOf(city).getResultCode());
        return shadowOf(city).getResultIntent().getBundleExtra("bundle");
    }

    /** Puts the device at a position the location stand-in's geocoder names as this city; returns the client. */
    private static LocationClient locatedIn(CityActivity city, String locality) throws Exception {
        // Sets the position through `locateAt`, then makes the client's `mGeocoder` shadow return
        // one address with the given locality.
        locateAt(116.404, 39.915);
        Address address = new Address(Locale.CHINA);
        address.setLocality(locality);
        LocationClient client = (LocationClient) field(city, CityActivity.class, "mLocationClient");
        ((ShadowGeocoder) Shadow.extract(field(client, LocationClient.class, "mGeocoder")))
                .setFromLocation(Arrays.asList(address));
        return client;
    }

    /** The views the activity's window manager holds as windows. */
    private static List<View> windows(Activity activity) {
        // The views the window manager holds show whether an overlay is still attached.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Scrolls the list to its end and drags it up (next page), or to its top and drags it down (reload). */
    static void pull(PullToRefreshListView view, ListView list, boolean up) {
        // Scrolls in half-height steps, at most 50 of them, until the list cannot move further,
        // and asserts it reached that edge.
        for (int i = 0; i < 50 && list.canScrollVertically(up ? 1 : -1); i++) {
            list.scrollListBy((up ? 1 : -1) * list.getHeight() / 2);
        }
        assertFalse(list.canScrollVertically(up ? 1 : -1));
        float x = view.getWidth() / 2f;
        // Drags from 80% to 20% of the height to pull up, or from 20% to 80% to pull down.
        drag(view, x, view.getHeight() * (up ? 0.8f : 0.2f), x, view.getHeight() * (up ? 0.2f : 0.8f));
    }
}
