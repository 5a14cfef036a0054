package com.mivetia.www.shangjia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivetia.www.shangjia.utils.AppDataBaseUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared test helper: the backend stand-in from its seed, a logged-in account, waiting on the main looper,
 *  calls to the stand-in, the screen an activity started and the text a view shows. */
public class TestSupport {

    public static final String SHOP = "13800000000";
    public static final String BOSS_PASSWORD = "123456";

    /** Starts the stand-in from its seed on the one port that MyURL.HOST names for this JVM. */
    public static BackendServer startServer() throws Exception {
        String host = System.getProperty("shangjia.host");
        if (host == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                host = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("shangjia.host", host);
        }
        // Every test starts here. The local database singleton (a static) outlives a test in this JVM, while each
        // test has a fresh application and database: drop it so the app opens this test's database, not the last one's.
        AppDataBaseUtil.dataBaseUtil = null;
        return BackendServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), "stubs/seed.json");
    }

    /** Posts to the stand-in's action (e.g. "Shops/Comds/ShowComds") a form body, or JSON when it starts with "{". */
    public static JSONObject post(String action, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("shangjia.host") + "/index.php/" + action)
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8"
                    : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds and sets up the activity that the given one started last. */
    public static ActivityController<? extends Activity> started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ReflectionHelpers.loadClass(from.getClassLoader(),
                intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The text a view shows: a TextView's text, else its children's texts joined. */
    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The app's start: the launcher activity that the manifest names. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivetia.www.shangjia");
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /** Stores what a successful login stores: level 0 is the boss, else the staff member's number and password. */
    public static void login(String level, String shopId2, String staffId, String divNumber, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("shop_info", Context.MODE_PRIVATE).edit().putString("shop_id", SHOP)
                .putString("shop_id2", shopId2).putString("level", level).putString("staff_id", staffId).commit();
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("phoneNumber", SHOP)
                .putString("div_number", divNumber).putString("password", password)
                .putBoolean("isWodeGuideShow", false).commit();
    }

    public static void loginBoss() {
        login("0", "1", "1000", "", BOSS_PASSWORD);
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(latestToast()));
    }
}
