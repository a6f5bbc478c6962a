/*
 * Runs account flows end to end against the replacement TradeServer. Each test drives real
 * activities through Robolectric, talks to the simulated server over HTTP for setup and checks,
 * and asserts on toasts, stored preferences and started intents. tapLogin fills the fields, taps
 * and idles the main looper; startsMain waits for the login screen to request MainActivity_
 * without building it; notice finds a showing dialog by its message; post and serviceTime query
 * the server directly. Replies come from real background threads, so checks that follow a server
 * round trip go through waitFor instead of asserting right after a click.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.AboutActivity_;
import com.example.zhangle.keightsys_s.activities.ForgetActivity_;
import com.example.zhangle.keightsys_s.activities.LoginActivity_;
import com.example.zhangle.keightsys_s.activities.MainActivity_;
import com.example.zhangle.keightsys_s.activities.ZhuCeActivity_;
import com.example.zhangle.keightsys_s.manager.CatchThreable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import stub.server.TradeServer;

/** 帐号相关的流程：帐号类型、注册、登录、找回密码、退出、强制下线、崩溃记录。 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void accountTypePicksTheServerAndLoginRemembersIt() throws Exception {
        // The account exists only on the simulated server, so picking row 0 must fail with 账户不存在
        // before row 1 lets the login through.
        String acc = newSimulatedAccount("类型");
        LoginActivity_ login = launchToLogin().get();
        login.findViewById(R.id.login_type).performClick();
        // The picker's floor_list holds exactly the two account types in this order, which is why
        // row 0 means live and row 1 means simulated throughout these tests.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.floor_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("实盘账户", list.getAdapter().getItem(0));
        assertEquals("模拟账户", list.getAdapter().getItem(1));
        pickInDialog(0);
        // 实盘服务器(7076)没有这个模拟帐号
        tapLogin(login, acc, "123456");
        // The refusal toast needs the server reply, hence waitFor rather than an immediate
        // assertion.
        waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.login_type).performClick();
        pickInDialog(1);
        assertEquals("模拟账户", text(login, R.id.login_type));
        startsMain(login, acc, "123456");

        // A fresh launch must read back what the successful login stored: the chosen type and the
        // account id.
        LoginActivity_ again = launchToLogin().get();
        assertEquals("模拟账户", text(again, R.id.login_type));
        assertEquals(acc, text(again, R.id.login_id));
        startsMain(again, acc, "123456");
    }

    @Test
    public void registerChecksFieldsCreatesSimulatedAccountAndShowsRefusal() throws Exception {
        // The controller is kept so the login screen can be paused and resumed once registration
        // finishes.
        ActivityController<LoginActivity_> loginCtl = launchToLogin();
        LoginActivity_ login = loginCtl.get();
        ZhuCeActivity_ zhuce = openZhuCe(login);
        set(zhuce, R.id.zhuce_name, "注册");
        set(zhuce, R.id.zhuce_phone, "2380013800");
        assertEquals(R.drawable.input_wrong_icon, background(zhuce, R.id.zhuce_phone));
        // randomPhone gives "15" followed by nine digits, an eleven-digit number.
        String phone = randomPhone();
        set(zhuce, R.id.zhuce_phone, phone);
        assertEquals(R.drawable.input_bg_icon, background(zhuce, R.id.zhuce_phone));
        set(zhuce, R.id.zhuce_email, "a@b");
        assertEquals(R.drawable.input_wrong_icon, background(zhuce, R.id.zhuce_email));
        set(zhuce, R.id.zhuce_psw, "123456");
        set(zhuce, R.id.zhuce_repsw, "12345");
        assertEquals(R.drawable.input_wrong_icon, background(zhuce, R.id.zhuce_psw));
        assertEquals(R.drawable.input_wrong_icon, background(zhuce, R.id.zhuce_repsw));
        set(zhuce, R.id.zhuce_repsw, "123456");
        assertEquals(R.drawable.input_bg_icon, background(zhuce, R.id.zhuce_repsw));
        zhuce.findViewById(R.id.zhuce_action).performClick();
        assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast()); // 性别未选
        ((RadioButton) zhuce.findViewById(R.id.radio_nan)).setChecked(true);
        zhuce.findViewById(R.id.zhuce_action).performClick();
        // Counting toasts shows that a second refusal appeared, even if its text matches the
        // first.
        assertEquals(2, ShadowToast.shownToastCount()); // 邮箱仍不对
        set(zhuce, R.id.zhuce_email, phone + "@example.com");
        assertEquals(R.drawable.input_bg_icon, background(zhuce, R.id.zhuce_email));
        zhuce.findViewById(R.id.zhuce_action).performClick();
        // The register screen finishes only after the server accepts, so the test waits for
        // isFinishing.
        waitFor(zhuce::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // After the pause/resume cycle the new account id is read from login_id and checked by
        // calling Query1001 directly, which must answer Code 0 for the new id and password.
        loginCtl.pause().resume();
        String acc = text(login, R.id.login_id);
        assertEquals("模拟账户", text(login, R.id.login_type));
        assertEquals("0", post(TradeServer.SIM_PORT, "User/Query1001", new JSONObject().put("Account", acc)
                .put("Pwd", TradeServer.hash("123456")).put("PlatformName", "K8S_android")).getString("Code"));

        // A second registration with the same phone but another email must be refused by the
        // server and leave the screen open.
        ZhuCeActivity_ twice = openZhuCe(login);
        set(twice, R.id.zhuce_name, "注册");
        set(twice, R.id.zhuce_phone, phone);
        set(twice, R.id.zhuce_email, "x" + phone + "@example.com");
        set(twice, R.id.zhuce_psw, "123456");
        set(twice, R.id.zhuce_repsw, "123456");
        ((RadioButton) twice.findViewById(R.id.radio_nv)).setChecked(true);
        twice.findViewById(R.id.zhuce_action).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }

    @Test
    public void loginRulesStoredValuesAndRememberedPassword() throws Exception {
        String acc = newSimulatedAccount("记住");
        LoginActivity_ login = launchToLogin().get();
        login.findViewById(R.id.login_type).performClick();
        pickInDialog(1);
        // Empty fields are rejected on the device, so the toast is there at once without waiting.
        tapLogin(login, "", "123456");
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        tapLogin(login, acc, "");
        // The second empty-field refusal shows up only as a higher toast count.
        assertEquals(2, ShadowToast.shownToastCount());
        tapLogin(login, acc, "654321");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) login.findViewById(R.id.remenber_psw)).setChecked(true);
        startsMain(login, acc, "123456");
        assertEquals(acc, Util.getStoredString(login, "Account", null));
        assertEquals("记住", Util.getStoredString(login, "UserName", null));
        assertEquals("123456", Util.getStoredString(login, "PSW", null));
        // The default of 2 would fail this check, so passing it shows a server-assigned USERID was
        // stored.
        assertTrue(Util.getStoreInt(login, "USERID", 2) > 5001);
        // 存下的 token 是服务器刚发的那个
        assertEquals("0", serviceTime(Util.getStoredString(login, "token", "")));

        // The next launch restores the ticked box and the password; unticking before logging in
        // must be remembered too.
        LoginActivity_ next = launchToLogin().get();
        assertTrue(((CheckBox) next.findViewById(R.id.remenber_psw)).isChecked());
        assertEquals("123456", text(next, R.id.login_psw));
        ((CheckBox) next.findViewById(R.id.remenber_psw)).setChecked(false);
        startsMain(next, acc, "123456");

        // After the unticked login, a third launch shows the box off and an empty password field.
        LoginActivity_ third = launchToLogin().get();
        assertFalse(((CheckBox) third.findViewById(R.id.remenber_psw)).isChecked());
        assertEquals("", text(third, R.id.login_psw));
    }

    @Test
    public void newVersionOffersUpdateWhoseForeignPackageIsRefused() throws Exception {
        String acc = newSimulatedAccount("更新");
        LoginActivity_ login = launchToLogin().get();
        login.findViewById(R.id.login_type).performClick();
        pickInDialog(1);
        // The property is set only around this login and cleared in finally, so other tests run
        // without it.
        System.setProperty("stub.version", "2.0");
        try {
            tapLogin(login, acc, "123456");
            waitFor(() -> notice("有新版本更新：2.0") != null);
            Dialog dialog = notice("有新版本更新：2.0");
            // 下载到的包会写到这里；签名检查不通过时被删掉
            File apk = new File(Util.getApkDir() + "k8s.apk");
            // A one-byte file stands at the download path before the tap, so the later
            // assertFalse(apk.exists()) shows the refused package was removed.
            Files.write(apk.toPath(), new byte[]{1});
            // The notice's try_again button starts the download.
            dialog.findViewById(R.id.try_again).performClick();
            waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(apk.exists());
            // After the refused download the login button works again and no main screen was
            // requested.
            assertTrue(login.findViewById(R.id.login_action).isEnabled());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            System.clearProperty("stub.version");
        }
    }

    @Test
    public void forgottenPasswordResetsThroughTheServer() throws Exception {
        // The account is registered straight through Query1000 so the test knows its phone and
        // email.
        String phone = randomPhone();
        String acc = post(TradeServer.SIM_PORT, "User/Query1000", new JSONObject().put("Name", "找回")
                .put("Phone", phone).put("Email", phone + "@example.com").put("Password", TradeServer.hash("123456")))
                .getJSONObject("Tresult").getString("Account");
        LoginActivity_ login = launchToLogin().get();
        login.findViewById(R.id.login_type).performClick();
        pickInDialog(1);
        login.findViewById(R.id.find_psw).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetActivity_.class.getName(), intent.getComponent().getClassName());
        ForgetActivity_ forget = Robolectric.buildActivity(ForgetActivity_.class, intent).setup().get();
        // Mismatched new passwords are refused on the device before any request.
        fillForget(forget, acc, phone, phone + "@example.com", "654321", "654320");
        assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
        // Swapping the leading 1 for 2 makes a phone the form rejects on the spot, giving a second
        // toast without waiting.
        fillForget(forget, acc, "2" + phone.substring(1), phone + "@example.com", "654321", "654321");
        assertEquals(2, ShadowToast.shownToastCount());
        // A well-formed but wrong email reaches the server, whose refusal arrives later.
        fillForget(forget, acc, phone, "x" + phone + "@example.com", "654321", "654321");
        waitFor(() -> "手机号或邮箱与账户不符".equals(ShadowToast.getTextOfLatestToast()));
        fillForget(forget, acc, phone, phone + "@example.com", "654321", "654321");
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the reset took effect on the server.
        login(acc, "654321", true).pause().stop().destroy();
    }

    @Test
    public void logoutFromMenuEndsTheSession() throws Exception {
        ActivityController<MainActivity_> main = login(newSimulatedAccount("退出"), "123456", true);
        String token = Util.getStoredString(main.get(), "token", "");
        // The logout item sits in the side menu, so the menu is opened first.
        main.get().findViewById(R.id.cancel_to_menu).performClick();
        main.get().findViewById(R.id.menu_show_logout).performClick();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        // Destroying the last main screen clears Util.isRunning.
        assertFalse(Util.isRunning);
        // Query1002 带着存下的 USERID：服务器作废这个帐号的 token。
        // 不再转主线程：已销毁界面的 OfferFragment 可能还有一个 @UiThread 在排队
        for (long end = System.currentTimeMillis() + 5000; !"1".equals(serviceTime(token)); Thread.sleep(20)) {
            // Polls for up to 5 s until the old token answers Code 1; each failing round checks
            // the deadline has not passed.
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    @Test
    public void forcedOfflineStatus1ClosesEveryScreen() throws Exception {
        // Status 1 and status 3 must both force the user off.
        forcedOffline(1);
    }

    @Test
    public void forcedOfflineStatus3ClosesEveryScreen() throws Exception {
        forcedOffline(3);
    }

    /** 主界面和它打开的另一个界面都开着时，服务器把帐号状态改成 status */
    private static void forcedOffline(int status) throws Exception {
        String acc = newSimulatedAccount("下线");
        ActivityController<MainActivity_> main = login(acc, "123456", true);
        // Opening About gives a second screen, so the test can check that the notice closes every
        // open screen, not just the main one.
        main.get().findViewById(R.id.menu_show_about).performClick();
        ActivityController<AboutActivity_> about = Robolectric.buildActivity(AboutActivity_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The notice appears only after the app hears the new status from the server, hence
        // waitFor.
        TradeServer.setStatus(acc, status);
        waitFor(() -> notice("您已被强制下线!") != null);
        // Tapping the notice's button must finish both screens.
        notice("您已被强制下线!").findViewById(R.id.try_again).performClick();
        assertTrue(main.get().isFinishing());
        assertTrue(about.get().isFinishing());
        about.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLogOnce() throws Exception {
        // The application installs CatchThreable as the default handler when it starts, before
        // this test runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CatchThreable);
        Thread t = new Thread(() -> {
            throw new IllegalStateException("崩溃测试");
        }, "crash-thread");
        t.start();
        // The default handler runs on the dying thread before it ends, so join() also waits for
        // the log write.
        t.join();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("crash-thread"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences
        // even at the end: "a X b X" splits into 3 pieces, giving 2.
        assertEquals(1, text.split("IllegalStateException: 崩溃测试", -1).length - 1);
    }

    // ---- helpers ----

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** 正在显示、内容为 text 的 AlterDialog */
    private static Dialog notice(String text) {
        // Returns null when no showing dialog has that message, which lets waitFor poll until one
        // does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.view.View v = d.findViewById(R.id.the_notice_value);
            if (d.isShowing() && v != null && text.equals(text(v))) {
                return d;
            }
        }
        return null;
    }

    private static int background(Activity a, int id) {
        // Gives the drawable resource id the view's background was created from, so tests compare
        // ids instead of drawables.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String randomPhone() {
        // nextInt(899999999) plus 100000000 spans 100000000 to 999999998, always nine digits.
        return "15" + (100000000 + new Random().nextInt(899999999));
    }

    private static void tapLogin(LoginActivity_ login, String account, String password) {
        set(login, R.id.login_id, account);
        set(login, R.id.login_psw, password);
        login.findViewById(R.id.login_action).performClick();
        // Idling runs the main-thread work the click posted, so toasts raised on the device side
        // are visible right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点登录，等它打开主界面(不建主界面：只看登录界面做的事) */
    private static void startsMain(LoginActivity_ login, String account, String password) {
        tapLogin(login, account, password);
        // peek leaves the intent queued; getNextStartedActivity then consumes it, so a later check
        // starts from an empty queue.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static ZhuCeActivity_ openZhuCe(LoginActivity_ login) {
        // zhuce_false opens the register screen; its intent is consumed and built into a real
        // activity.
        login.findViewById(R.id.zhuce_false).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ZhuCeActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZhuCeActivity_.class, intent).setup().get();
    }

    private static void fillForget(ForgetActivity_ f, String acc, String phone, String email, String psw, String repsw) {
        set(f, R.id.forget_account, acc);
        set(f, R.id.forget_phone, phone);
        set(f, R.id.forget_email, email);
        set(f, R.id.forget_psw, psw);
        set(f, R.id.forget_repsw, repsw);
        // forget_action submits all five fields at once.
        f.findViewById(R.id.forget_action).performClick();
    }

    /** System/Query9100 的 Code：token 有效时为 "0" */
    private static String serviceTime(String token) {
        try {
            return post(TradeServer.SIM_PORT, "System/Query9100", new JSONObject().put("Token", token)).getString("Code");
        } catch (Exception e) {
            // Checked exceptions become AssertionError, so this can run inside waitFor lambdas and
            // plain loops.
            throw new AssertionError(e);
        }
    }

    private static JSONObject post(int port, String path, JSONObject body) throws Exception {
        // setDoOutput turns the request into a POST carrying the JSON body; an HTTP error status
        // makes getInputStream throw IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
    }
}
