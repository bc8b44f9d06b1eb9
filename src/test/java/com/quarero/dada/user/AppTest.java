package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared test helper: one backend stand-in per JVM, the app pointed at it, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static BackendServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        GuewerHttpUtil.HTTP_URL = "http://127.0.0.1:" + server.port() + "/";
        GuewerHttpUtil.HTTP_IMAGE_URL = GuewerHttpUtil.HTTP_URL + "images/";
    }

    /**
     * Lets the replies still on their way reach the main looper before it is reset: Volley holds back a later
     * request for the same URL until the earlier one's reply has been delivered.
     */
    @After
    public void deliverRepliesInFlight() throws Exception {
        RequestQueue queue = (RequestQueue) field(null, VollyUtilNormal.class, "requestQueue");
        if (queue == null) {
            return;
        }
        Set<?> requests = (Set<?>) field(queue, RequestQueue.class, "mCurrentRequests");
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** A private field's value, read by reflection. */
    protected static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Idles the main looper until the condition holds (replies reach the screens' Handlers there). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * A row bound to the item at {@code loading} while its picture is not in memory, and recycled for the item at
     * {@code shown} (picture in memory) before that load ends, keeps the second picture once the load ended.
     */
    protected static void assertRecycledRowKeepsItsImage(ListView list, int imageId, int loading, int shown) {
        View row = list.getAdapter().getView(loading, null, list);
        ImageView image = (ImageView) row.findViewById(imageId);
        String late = GuewerHttpUtil.HTTP_IMAGE_URL + image.getTag();
        list.getAdapter().getView(shown, row, list);
        String early = GuewerHttpUtil.HTTP_IMAGE_URL + image.getTag();
        assertNotEquals(late, early);
        waitFor(() -> inMemory(early) && inMemory(late));
        MemoryCacheUtils.removeFromCache(late, ImageLoader.getInstance().getMemoryCache());
        list.getAdapter().getView(loading, row, list);
        list.getAdapter().getView(shown, row, list);
        Bitmap shownImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        waitFor(() -> inMemory(late));
        // the loader posts the finished load to the main looper right after caching it
        long delivered = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > delivered);
        assertSame(shownImage, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static boolean inMemory(String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /** The last known position the location stand-in reports. */
    protected static void locateAt(double longitude, double latitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        LocationManager manager = (LocationManager) AppContext.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Waits until a toast with this text was shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(AppContext.getInstance(), cls));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity the given one started, checked to be the given screen. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seeded user in the way SignActivity leaves the preferences, through the real token call. */
    protected static String signIn() throws Exception {
        return signIn(PHONE, PASSWORD);
    }

    protected static String signIn(String phone, String password) throws Exception {
        JSONObject token = JSONObject.parseObject(http("POST", "token",
                "username=" + phone + "&password=" + password + "&grant_type=password", null));
        AppContext.getInstance().getSharedPreferences().edit()
                .putString("access_token", token.getString("access_token"))
                .putString("token_type", token.getString("token_type"))
                .putString("userId", token.getString("userId"))
                .putString("APP_USER_PHONE", phone)
                .putString("ISLOGIN", "true").apply();
        return token.getString("token_type") + " " + token.getString("access_token");
    }

    /** A plain HTTP call to the backend stand-in, for checking what it keeps. */
    protected static String http(String method, String path, String form, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GuewerHttpUtil.HTTP_URL + path).openConnection();
        c.setRequestMethod(method);
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Types the text into the EditText with this id, as the keyboard would (text watchers run). */
    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one and returns that intent (each is handed out once). */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** A finger moving from (x0, y0) to (x1, y1) in steps over the view. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            float x = x0 + (x1 - x0) * i / 4;
            float y = y0 + (y1 - y0) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Takes the network away (false) or gives a connected Wi-Fi back (true), as ActivityUtil reads it. */
    protected static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Whether a pull view under this one still shows its refreshing label. */
    protected static boolean refreshing(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && "正在加载...".contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (refreshing(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Adds copies of the seeded user's rows to a server list so it has a further page; returns them to remove. */
    protected static List<JSONObject> morePages(List<JSONObject> rows, int count) {
        List<JSONObject> added = new ArrayList<>();
        synchronized (server.state) {
            JSONObject mine = rows.stream().filter(r -> r.getString("userId").equals("1")).findFirst().get();
            for (int i = 0; i < count; i++) {
                JSONObject copy = new JSONObject(new LinkedHashMap<>(mine));
                copy.put("id", String.valueOf(9000 + i));
                added.add(copy);
            }
            rows.addAll(added);
        }
        return added;
    }
}
