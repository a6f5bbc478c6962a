/*
 * Drives the main screen's menu and bottom tabs, the news and platform lists, the news detail
 * pager, the account screen and edge-swipe closing against the simulated server. Orders are placed
 * and read by posting straight to the server through post, placeOrder and page, while screen state
 * is checked through Robolectric shadows. drag builds real touch sequences, so the list pull and
 * the swipe handling run as they would on a device. Each test tears down the controllers it
 * builds, and waitFor covers replies that arrive on background threads.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.AboutActivity_;
import com.example.zhangle.keightsys_s.activities.AccountActivity_;
import com.example.zhangle.keightsys_s.ResBean.ResHistory;
import com.example.zhangle.keightsys_s.ResBean.ResOrder;
import com.example.zhangle.keightsys_s.activities.EntrustActivity_;
import com.example.zhangle.keightsys_s.activities.EntrustDetailActivity_;
import com.example.zhangle.keightsys_s.activities.HistoryActivity_;
import com.example.zhangle.keightsys_s.activities.OrderDetailActivity_;
import com.example.zhangle.keightsys_s.activities.PositionDetailActivity_;
import com.example.zhangle.keightsys_s.activities.MainActivity_;
import com.example.zhangle.keightsys_s.activities.NewsDetailActivity_;
import com.example.zhangle.keightsys_s.activities.PingTaiActivity_;
import com.example.zhangle.keightsys_s.activities.TrendActivity_;
import com.example.zhangle.keightsys_s.bean.HistoryBean;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.bean.OrderBean;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.example.zhangle.keightsys_s.view.SlidingMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;

import stub.server.TradeServer;

/** Menu, tabs, news, platform column, about, account screen and swipe back. */
public class NavigationTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    /**
     * A drag in ten moves, 10 ms apart, handed to a view's or an activity's dispatchTouchEvent; then the
     * clock runs on 300 ms, as on a phone, so that a click the gesture set off is performed.
     */
    static void drag(Function<MotionEvent, Boolean> target, float x0, float y0, float x1, float y1)
            throws InterruptedException {
        Thread.sleep(310); // BaseActivity swallows a DOWN within 300 ms of the one before
        // All events share one down time, with event times 10 ms apart.
        long t = SystemClock.uptimeMillis();
        target.apply(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Example: x0 = 100 and x1 = 310 put the moves at x 121, 142, ... 310, in equal steps.
        for (int i = 1; i <= 10; i++) {
            target.apply(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // UP comes 110 ms after DOWN, at the end point.
        target.apply(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Clicks a view and returns the intent of the screen it started. */
    static Intent clickStarts(Activity from, int id, Class<?> expected) {
        // Idling first lets the click's posted work run; if nothing was started, next is null and
        // the check fails with NullPointerException.
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Posts to the simulated server as the app does; returns the reply after checking its Code. */
    static String post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + TradeServer.SIM_PORT + "/" + path)
                .openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        String reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply is the assertion message, so a refused request shows the whole server answer.
        assertEquals(reply, "0", new JSONObject(reply).getString("Code"));
        return reply;
    }

    /** Places a market buy (depute 0) or a limit buy of one lot of XAU. */
    static void placeOrder(int userId, double depute) throws Exception {
        post(depute == 0 ? "Order/Query5712" : "Order/Query5902", new JSONObject().put("UserID", userId)
                .put("ProductID", 1).put("OrderCount", 1).put("Deal", 1).put("IsProfit", 2).put("IsLoss", 2)
                .put("DeputePrice", depute).put("DeputeType", 1));
    }

    static JSONObject page(int userId) throws Exception {
        // First page of up to 20 rows for the user; the same body serves the position, entrust and
        // history queries.
        return new JSONObject().put("PageIndex", 1).put("PageSize", 20).put("UserID", userId).put("TypeID", 2);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(ListView list, int position) {
        // Position 0 is the XListView header, so the first news row is at 1; the cast holds only
        // for news lists.
        return ((NewsBean) list.getItemAtPosition(position)).getTitle();
    }

    /** Waits for a list whose rows (after the refresh header) start with the given title. */
    static void waitForList(ListView list, String first) {
        // getCount includes the header, so a count above 1 means at least one news row is loaded.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1 && first.equals(title(list, 1)));
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The selected tab of a news or platform screen is drawn in this colour.
     */
    static int blue(Activity a) {
        return a.getResources().getColor(R.color.text_color_blue);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void menuOpensScreensAndBottomTabsSwitch() throws Exception {
        ActivityController<MainActivity_> c = login(newSimulatedAccount("菜单"), "123456", true);
        MainActivity_ main = c.get();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.main_menu);
        // A closed menu is scrolled by its full width, so a shut menu has scrollX above 0.
        int shut = menu.getScrollX();
        assertTrue(shut > 0);
        main.findViewById(R.id.cancel_to_menu).performClick();
        assertEquals(0, menu.getScrollX());
        // Back closes an open menu instead of finishing the main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(shut, menu.getScrollX());
        assertFalse(main.isFinishing());

        Cache.setOfferBeanArrayList(new ArrayList<>());  // no offer cached yet: the market item opens nothing
        main.findViewById(R.id.menu_show_hangqing).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Waits for offers to arrive so the market item has a bean to open.
        waitFor(() -> !Cache.getOfferBeanArrayList().isEmpty());
        Class<?>[] screens = {AccountActivity_.class, TrendActivity_.class, EntrustActivity_.class,
                PingTaiActivity_.class, AboutActivity_.class};
        int[] items = {R.id.menu_show_account, R.id.menu_show_hangqing, R.id.menu_show_entrust,
                R.id.menu_show_pintai, R.id.menu_show_about};
        for (int i = 0; i < items.length; i++) {
            Intent next = clickStarts(main, items[i], screens[i]);
            main.findViewById(items[i]).performClick(); // Util.isShowing: no second screen until this one is up
            assertNull(shadowOf(main).getNextStartedActivity());
            if (screens[i] == TrendActivity_.class) {
                // The market screen gets the first cached offer, which is XAU here.
                assertEquals("XAU", ((OfferBean) next.getParcelableExtra(Util.TheBean)).getTableName());
            }
            // Each started screen is set up and destroyed before the next item is clicked.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().pause().stop().destroy();
        }

        int userId = Util.getStoreInt(main, "USERID", -1);
        placeOrder(userId, 0);
        // A limit buy 20 below the current XAU price stays pending, giving one entrust next to the
        // one filled position.
        placeOrder(userId, TradeServer.getPrice("XAU") - 20);
        // The tab labels carry the counts, and both reach 1 only after the server data comes back.
        waitFor(() -> text(main, R.id.show_postion_frag).equals("在手订单(1)")
                && text(main, R.id.tv_entrust).equals("委托订单(1)"));

        int[] tabs = {R.id.show_hangqing_frag, R.id.show_postion_frag, R.id.show_history_frag, R.id.show_news_frag};
        int[] lists = {R.id.offer_list, R.id.postion_list, R.id.history_list, R.id.news_list};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTabShown(main, tabs[i], lists[i]);
        }
        ListView news = (ListView) main.findViewById(R.id.news_list);
        waitForList(news, "金价震荡走高，避险需求升温");
        c.pause().stop().destroy();
    }

    /** The chosen tab alone has bottom_icon_press, and only its fragment's list is on screen. */
    static void assertTabShown(Activity main, int tab, int list) {
        // Only the chosen tab has a background, whose resource is bottom_icon_press; the others
        // have none, counted as 0.
        for (int t : new int[]{R.id.show_hangqing_frag, R.id.show_postion_frag, R.id.show_history_frag, R.id.show_news_frag}) {
            View v = main.findViewById(t);
            assertEquals(t == tab ? R.mipmap.bottom_icon_press : 0,
                    v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId());
        }
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.the_fragment);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View page = frame.getChildAt(i);
            // A page in the fragment frame must be visible exactly when it holds the wanted list.
            assertEquals(page.findViewById(list) != null, page.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void newsTabLoadsBothListsRefreshesAndPagesThroughDetails() throws Exception {
        ActivityController<MainActivity_> c = login(newSimulatedAccount("新闻"), "123456", true);
        MainActivity_ main = c.get();
        main.findViewById(R.id.show_news_frag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.news_list);
        waitForList(list, "金价震荡走高，避险需求升温");
        // The gold tab starts out selected.
        assertEquals(blue(main), color(main, R.id.gold_but));
        main.findViewById(R.id.world_but).performClick();
        waitForList(list, "美联储维持利率不变");
        // Four items: the header plus three news rows.
        assertEquals(4, list.getCount());
        assertEquals(blue(main), color(main, R.id.world_but));
        assertFalse(blue(main) == color(main, R.id.gold_but));

        ListAdapter before = list.getAdapter();
        drag(list::dispatchTouchEvent, 100, 10, 100, 400);
        assertNull(shadowOf(main).getNextStartedActivity()); // the pull opens no news item
        // A finished refresh installs a new adapter, so identity with the old one shows the reload
        // happened.
        waitFor(() -> list.getAdapter() != before);
        assertEquals("美联储维持利率不变", title(list, 1));

        // Child 0 is the header while the list is at its top, so child 2 is the second news row,
        // and the pager opens at item 1, its index without the header.
        float rowY = list.getChildAt(2).getTop() + 5;
        drag(list::dispatchTouchEvent, 100, rowY, 100, rowY); // a tap without a pull opens its row
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<NewsDetailActivity_> d = Robolectric.buildActivity(NewsDetailActivity_.class, next).setup();
        NewsDetailActivity_ detail = d.get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.news_pager);
        assertEquals(1, pager.getCurrentItem());
        assertPage(detail, 1, "非农就业数据低于预期", "2024-05-03 20:30:00", "美国四月非农就业人数");
        // A leftward swipe moves the pager to the next item.
        drag(detail::dispatchTouchEvent, 250, 200, 50, 200);
        assertEquals(2, pager.getCurrentItem());
        assertPage(detail, 2, "国际油价小幅回落", "2024-05-02 08:45:00", "受库存增加影响");
        // Two rightward swipes from x 80, away from the left edge, page back to item 0 instead of
        // closing the screen.
        drag(detail::dispatchTouchEvent, 80, 200, 300, 200);
        drag(detail::dispatchTouchEvent, 80, 200, 300, 200);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(detail.isFinishing());
        d.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    /** The page at a position shows its title and time, and its WebView gets the body from Query9608. */
    static void assertPage(NewsDetailActivity_ detail, int position, String title, String time, String body) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the item
        // id, which equals the position here.
        Fragment page = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.news_pager + ":" + position);
        View v = page.getView();
        assertEquals(title, ((TextView) v.findViewById(R.id.news_tital)).getText().toString());
        assertEquals(time, ((TextView) v.findViewById(R.id.news_time)).getText().toString());
        WebView web = (WebView) v.findViewById(R.id.new_content);
        // The body arrives from the server after the page is shown, hence waitFor.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(body));
    }

    @Test
    public void platformColumnShowsBothTabsRefreshesAndOpensDetail() throws Exception {
        // The platform screen is built directly, without logging in.
        ActivityController<PingTaiActivity_> c = Robolectric.buildActivity(PingTaiActivity_.class).setup();
        PingTaiActivity_ p = c.get();
        ListView list = (ListView) p.findViewById(R.id.news_list);
        waitForList(list, "关于劳动节休市安排的公告");
        assertEquals(blue(p), color(p, R.id.Announce_but));
        p.findViewById(R.id.Analysis_but).performClick();
        waitForList(list, "黄金日评：关注上方阻力");
        assertEquals(blue(p), color(p, R.id.Analysis_but));
        ListAdapter before = list.getAdapter();
        drag(list::dispatchTouchEvent, 100, 10, 100, 400);
        waitFor(() -> list.getAdapter() != before);

        // Position 3 is the third row after the header, so the pager opens at item 2.
        shadowOf(list).performItemClick(3);
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(NewsDetailActivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<NewsDetailActivity_> d = Robolectric.buildActivity(NewsDetailActivity_.class, next).setup();
        assertPage(d.get(), 2, "原油日评：短线偏弱", "2024-05-04 08:00:00", "原油短线走势偏弱");
        d.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void aboutShowsTheRiskNotice() throws Exception {
        ActivityController<AboutActivity_> c = Robolectric.buildActivity(AboutActivity_.class).setup();
        // The path is relative to the module directory, and the screen must show the file's whole
        // text unchanged.
        String risk = new String(Files.readAllBytes(Paths.get("src/main/assets/risk.txt")), StandardCharsets.UTF_8);
        assertEquals(risk, text(c.get(), R.id.content));
        c.pause().stop().destroy();
    }

    @Test
    public void accountScreenFollowsTheServerAndLeadsToPositionsAndEntrusts() throws Exception {
        ActivityController<MainActivity_> c = login(newSimulatedAccount("账户"), "123456", true);
        MainActivity_ main = c.get();
        Intent next = clickStarts(main, R.id.cancel_to_account, AccountActivity_.class);
        ActivityController<AccountActivity_> a = Robolectric.buildActivity(AccountActivity_.class, next).setup();
        AccountActivity_ account = a.get();
        // The starting balance comes from the server, so the screen needs waitFor to show it.
        waitFor(() -> text(account, R.id.AccountMoney).equals(": 100000.00"));
        assertEquals(": 0", text(account, R.id.OnlineOrder));
        assertEquals("风险率:0.0% | 状态:安全", text(account, R.id.user_state));
        placeOrder(Util.getStoreInt(main, "USERID", -1), 0);
        // The account screen updates by itself once the order exists on the server.
        waitFor(() -> text(account, R.id.OnlineOrder).equals(": 1") && text(account, R.id.AccountMoney).equals(": 99970.00"));

        account.findViewById(R.id.position_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.isFinishing());
        // position_order finishes the account screen and switches the main screen to the positions
        // tab.
        assertTabShown(main, R.id.show_postion_frag, R.id.postion_list);
        a.pause().stop().destroy();

        next = clickStarts(main, R.id.menu_show_account, AccountActivity_.class);
        a = Robolectric.buildActivity(AccountActivity_.class, next).setup();
        a.get().findViewById(R.id.entrust_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.get().isFinishing());
        // The entrust screen is requested by the main screen, not by the finished account screen.
        assertEquals(EntrustActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        a.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void swipeFromTheLeftEdgeClosesEverySubScreen() throws Exception {
        ActivityController<MainActivity_> c = login(newSimulatedAccount("右滑"), "123456", true);
        MainActivity_ main = c.get();
        // Offers must be cached before the market screen's intent can take one.
        waitFor(() -> !Cache.getOfferBeanArrayList().isEmpty());
        int userId = Util.getStoreInt(main, "USERID", -1);
        placeOrder(userId, 0);
        placeOrder(userId, 0);
        placeOrder(userId, TradeServer.getPrice("XAU") - 20);
        OrderBean position = ((ResOrder) Util.coverClassFromJson(post("Order/Query5711", page(userId)), ResOrder.class))
                .getTresult().getResult().get(0);
        // Closing the first of the two market positions gives a history row and leaves one open
        // position, which is then read again.
        post("Order/Query5705", new JSONObject().put("ID", position.getID()).put("ClosePrice", 0).put("CloseTime", ""));
        position = ((ResOrder) Util.coverClassFromJson(post("Order/Query5711", page(userId)), ResOrder.class))
                .getTresult().getResult().get(0);
        OrderBean entrust = ((ResOrder) Util.coverClassFromJson(post("Order/Query5909", page(userId)), ResOrder.class))
                .getTresult().getResult().get(0);
        HistoryBean history = ((ResHistory) Util.coverClassFromJson(post("Order/Query5809", page(userId)), ResHistory.class))
                .getTresult().getResult().get(0);
        Bundle news = new Bundle();
        // The news detail screen needs a Bundle whose NewsList holds at least one bean.
        news.putParcelableArrayList("NewsList", new ArrayList<>(Collections.singletonList(new NewsBean())));
        Intent[] screens = {new Intent(main, AboutActivity_.class), new Intent(main, AccountActivity_.class),
                new Intent(main, EntrustActivity_.class), new Intent(main, EntrustDetailActivity_.class).putExtra("OrderBean", entrust),
                new Intent(main, HistoryActivity_.class).putExtra("History", history),
                new Intent(main, NewsDetailActivity_.class).putExtra("Bundle", news), new Intent(main, OrderDetailActivity_.class),
                new Intent(main, PingTaiActivity_.class), new Intent(main, PositionDetailActivity_.class).putExtra("OrderBean", position),
                new Intent(main, TrendActivity_.class).putExtra(Util.TheBean, Cache.getOfferBeanArrayList().get(0))};
        for (Intent in : screens) {
            ActivityController<? extends Activity> s = Robolectric.buildActivity(
                    Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup();
            // A swipe that starts at x 100 is not an edge swipe and must leave the screen open.
            drag(s.get()::dispatchTouchEvent, 100, 200, 310, 210);
            assertFalse(in.getComponent().getClassName(), s.get().isFinishing());
            drag(s.get()::dispatchTouchEvent, 5, 200, 250, 200); // level: no pull for a list to cancel
            assertTrue(in.getComponent().getClassName(), s.get().isFinishing());
            // Closing by swipe must start no other screen.
            assertNull(in.getComponent().getClassName(), shadowOf(s.get()).getNextStartedActivity());
            s.pause().stop().destroy();
        }
        c.pause().stop().destroy();
    }

    @Test
    public void platformColumnRecoversFromAnUnreachableServerAndIgnoresShortPullsAndTheActiveTab() throws Exception {
        // With the server down, every load fails until it is started again.
        TradeServer.stop();
        ActivityController<PingTaiActivity_> c;
        PingTaiActivity_ p;
        ListView list;
        try {
            c = Robolectric.buildActivity(PingTaiActivity_.class).setup();
            p = c.get();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyLoadingDialog); // shown for the first load
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing()); // and closed when it fails
            list = (ListView) p.findViewById(R.id.news_list);
            drag(list::dispatchTouchEvent, 100, 10, 100, 400); // a refresh that fails must end the refresh
            // Gives the failing refresh time to finish while the server is still down.
            Thread.sleep(500);
        } finally {
            // Restarting in finally keeps the server up for later tests even if this block fails.
            TradeServer.start();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Failed loads leave the list without an adapter.
        assertNull(list.getAdapter());
        drag(list::dispatchTouchEvent, 100, 10, 100, 100); // 50 dp of header: under the 60 dp needed
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A too-short pull starts no load, so the adapter stays null.
        assertNull(list.getAdapter());
        // This pull works only if the failed refresh called stopRefresh, because XListView ignores
        // pulls while refreshing is true.
        drag(list::dispatchTouchEvent, 100, 10, 100, 400);
        waitForList(list, "关于劳动节休市安排的公告");
        ListAdapter loaded = list.getAdapter();
        p.findViewById(R.id.Announce_but).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the tab that is already active must not reload, so the adapter stays the same
        // object.
        assertSame(loaded, list.getAdapter());
        c.pause().stop().destroy();
    }
}
