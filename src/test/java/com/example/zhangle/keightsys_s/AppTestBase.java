package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.LoginActivity_;
import com.example.zhangle.keightsys_s.activities.MainActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.TradeServer;

/** Starts the replacement server and walks the app from its launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        TradeServer.start();
    }

    /** Screens left open by an earlier test must not block this one's taps. */
    @Before
    public void resetShowing() {
        Util.isShowing = false;
    }

    /**
     * A reply that a closed screen's timer had already asked for lands within this test, whose looper
     * is then reset, and not in the next test's.
     */
    @After
    public void letLateRepliesLand() throws InterruptedException {
        Thread.sleep(300);
    }

    /** Registers a fresh simulated account on the replacement server; returns its login id (password 123456). */
    public static String newSimulatedAccount(String name) throws Exception {
        String phone = "13" + (100000000 + new Random().nextInt(899999999));
        JSONObject body = new JSONObject().put("Name", name).put("Phone", phone)
                .put("Email", phone + "@example.com").put("Password", TradeServer.hash("123456"));
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + TradeServer.SIM_PORT
                + "/User/Query1000").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("Tresult").getString("Account");
    }

    /** Runs the main looper until the condition holds; background threads are real, so it waits. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest's launcher activity, run until its guide animation hands over to the login screen. */
    public static ActivityController<LoginActivity_> launchToLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity guide = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity_.class, next).setup();
    }

    /** Taps a row of the dialog list that is showing (FloorDialog). */
    public static void pickInDialog(int index) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.floor_list);
        shadowOf(list).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static ActivityController<MainActivity_> login(String account, String password, boolean simulated)
            throws Exception {
        LoginActivity_ login = launchToLogin().get();
        login.findViewById(R.id.login_type).performClick();
        pickInDialog(simulated ? 1 : 0);
        ((android.widget.EditText) login.findViewById(R.id.login_id)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.login_action).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity_.class, next).setup();
    }
}
