/*
 * Drives the app's trading screens under Robolectric against the stub TradeServer and checks
 * results both in what the screens show and in what the server holds, read back by posting to it
 * directly. Each test begins with start(), which logs a fresh simulated account in and pins XAU's
 * sell quote at 1900.00, so the buy quote is 1900.50; the expected prices below derive from those
 * two. Every screen built goes into screens, and tearDown destroys them newest first, lets late
 * replies land, then restores the server's static switches. Orders, closes and cancels are also
 * posted straight to the server, either to set a test up or to show the server's own refusal.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.AccountActivity_;
import com.example.zhangle.keightsys_s.activities.EntrustActivity_;
import com.example.zhangle.keightsys_s.activities.EntrustDetailActivity_;
import com.example.zhangle.keightsys_s.activities.HistoryActivity_;
import com.example.zhangle.keightsys_s.activities.MainActivity;
import com.example.zhangle.keightsys_s.activities.MainActivity_;
import com.example.zhangle.keightsys_s.activities.PositionDetailActivity_;
import com.example.zhangle.keightsys_s.activities.TrendActivity_;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.fragments.PositionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stub.server.TradeServer;

/** The trading jobs, from the app's own screens to the replacement server and back. */
public class TradingJobsTest extends AppTestBase {
    /**
     * Controllers of every activity the tests build, in build order; tearDown walks it backwards
     * so later screens go before the ones that opened them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by start() so tearDown can restore trading for an account a test barred; stays null when
     * a test fails before logging in.
     */
    private String account;

    @After
    public void tearDown() {
        // An order window left open is dismissed before the screens under it are destroyed.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (w != null && w.isShowing()) w.dismiss();
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        // replies still in flight reach the destroyed screens now, not the next test's
        long end = System.currentTimeMillis() + 500;
        // Each pass runs waitFor on a condition that holds at once, then sleeps 20 ms, for about
        // half a second in all; whatever that work throws is dropped so the restores below still
        // run.
        while (System.currentTimeMillis() < end) {
            try {
                waitFor(() -> true);
                Thread.sleep(20);
            } catch (Exception | AssertionError ignored) {
            }
        }
        // TradeServer's switches are static and outlive the test, so each one a test may change is
        // set back: quotes moving, XAU open on both flags, trading time valid, and this account
        // allowed to trade.
        TradeServer.setMoving(true);
        TradeServer.setProductTrade("XAU", true, true);
        TradeServer.setValidTime(true);
        if (account != null) TradeServer.setAllowTrade(account, true);
    }

    // ---- helpers ----

    /** A fresh simulated account logged in, its quotes and figures loaded, XAU held at 1900.00. */
    private MainActivity_ start() throws Exception {
        // The wait below needs a quote row drawn and the account's figures cached with a positive
        // maximum volume, since the order window refuses to send while those figures are missing.
        account = newSimulatedAccount("交易员");
        ActivityController<MainActivity_> c = login(account, "123456", true);
        screens.add(c);
        price(1900);
        ListView offers = c.get().findViewById(R.id.offer_list);
        waitFor(() -> offers.getChildCount() > 0 && Cache.getUserInfo() != null && Cache.getUserInfo().getMaxVolume() > 0);
        return c.get();
    }

    /** Sets XAU's quote on the server and waits until the app's offer list has it (buy = sell + 0.50). */
    private static void price(double p) {
        // Quote movement is stopped first, so the server cannot move XAU off p before or after the
        // app sees it.
        TradeServer.setMoving(false);
        TradeServer.setPrice("XAU", p);
        // The first quote must also be dealable; p is narrowed to float to match the close the
        // quote bean holds, so a value such as 1897.4 can compare equal.
        waitFor(() -> !Cache.getOfferBeanArrayList().isEmpty() && Cache.getOfferBeanArrayList().get(0).isCanDeal()
                && Cache.getOfferBeanArrayList().get(0).getClose() == (float) p);
    }

    /** Builds the screen that `from` started last, checking its class. */
    private <T extends Activity> T open(Class<T> cls, Activity from) {
        // Robolectric records the intents an activity starts; this takes the latest and fails at
        // once if a different screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume with the real intent, so
        // its extras reach it as in the app.
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        screens.add(c);
        return c.get();
    }

    /** Taps a tab of the main screen and lets its fragment come up. */
    private ListView tab(MainActivity_ a, int tab, int list) {
        // The fragment comes up after the click, so the list is looked up until it exists.
        a.findViewById(tab).performClick();
        waitFor(() -> a.findViewById(list) != null);
        return a.findViewById(list);
    }

    /** Taps the first quote row's buy or sell button and returns the order window once it shows XAU. */
    private static View orderWindow(MainActivity_ a, int button) {
        ((ListView) a.findViewById(R.id.offer_list)).getChildAt(0).findViewById(button).performClick();
        // The window is the latest popup the app showed; the name check waits until it has been
        // filled from the tapped quote.
        View w = popup();
        waitFor(() -> text(w, R.id.new_product_name).equals("现货黄金"));
        return w;
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, Object value) {
        type(a.getWindow().getDecorView(), id, value);
    }

    private static void type(View root, int id, Object value) {
        ((EditText) root.findViewById(id)).setText(String.valueOf(value));
        waitFor(() -> true);
    }

    /** The text of the notice dialog (AlterDialog) showing now, or "". */
    private static String notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing, hidden or unrelated dialog gives "", so waitFor can poll this before the
        // notice appears.
        View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.the_notice_value);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static void waitToast(String text) {
        // For toasts that come with a server reply rather than at the tap itself.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int red() {
        // The colour the app gives a gain; the tests expect it on positive figures and not on
        // losses.
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.red_but);
    }

    /** Pulls the list down from its top and lets go, which starts a refresh. */
    private static void pull(ListView list) {
        // Down at y 10, drag to y 400 and up, all at x 50 within 100 ms: a 390-pixel pull from the
        // top of the list.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The height of the refresh header's text, 0 once the header is closed. */
    private static int header(ListView list) {
        // Child 0 of the history list is the refresh header, which is why the history assertions
        // find order rows from child 1 on.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(0).getLayoutParams().height;
    }

    /** The timer with which the positions tab polls the server. */
    private static Timer positionTimer(MainActivity_ a) {
        try {
            // The poller is private to the fragment, so it is reached by reflection: element 1 of
            // MainActivity's fragments array is read as the PositionFragment and its timer field
            // taken.
            Field fragments = MainActivity.class.getDeclaredField("fragments");
            Field timer = PositionFragment.class.getDeclaredField("timer");
            fragments.setAccessible(true);
            timer.setAccessible(true);
            return (Timer) timer.get(((Object[]) fragments.get(a))[1]);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of making every caller declare the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static int count(ListView list) {
        // -1 while no adapter is set, so a wait for 0 rows is not met before the list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Posts straight to the replacement's simulated server (fixtures and its own refusals). */
    private static JSONObject server(String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        // kv alternates key and value; keys must be Strings, and an odd count runs off the end of
        // the array.
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        // Goes to the simulated server's port, bypassing the app; setDoOutput makes
        // HttpURLConnection send a POST carrying the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TradeServer.SIM_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The reply is read whole as UTF-8 JSON; tests read either its Message or its Tresult
        // rows.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static int userId() {
        // The id the app stored at login; 0 when none is stored.
        return Util.getStoreInt(RuntimeEnvironment.getApplication(), "USERID", 0);
    }

    /** A market order of one lot XAU placed on the server (deal 1 buy, 2 sell). */
    private static JSONObject marketOrder(int deal) throws Exception {
        // IsProfit and IsLoss 2 send no stops, since the stop tests see them become 1 once set;
        // the order fills at the current quote, 1900.50 for a buy after start().
        return server("Order/Query5712", "UserID", userId(), "ProductID", 1, "OrderCount", "1", "Deal", deal,
                "OpenPrice", "0", "IsProfit", 2, "ProfitPrice", "0", "IsLoss", 2, "LossPrice", "0", "OpenTime", "");
    }

    /** A limit buy entrust of one lot XAU at 1895.50 placed on the server. */
    private static void limitBuy() throws Exception {
        // With Deal 1 and DeputeType 1 this is the entrust the screens list as a limit buy;
        // 1895.50 is below the 1900.50 buy quote, so it stays unfilled at the tests' prices.
        server("Order/Query5902", "UserID", userId(), "ProductID", 1, "OrderCount", "1", "Deal", 1, "DeputeType", 1,
                "DeputePrice", "1895.50", "IsProfit", 2, "ProfitPrice", "0", "IsLoss", 2, "LossPrice", "0", "OpenTime", "");
    }

    private static JSONArray rows(String action) throws Exception {
        // Reads up to 100 rows of page 1; used with Query5711 for open positions and Query5909 for
        // pending entrusts.
        return server("Order/" + action, "PageIndex", 1, "PageSize", 100, "UserID", userId(), "TypeID", 2)
                .getJSONObject("Tresult").getJSONArray("Result");
    }

    // ---- the jobs ----

    @Test
    public void marketOrderFromQuoteRowOpensPositionAndChangesAccount() throws Exception {
        MainActivity_ a = start();
        View w = orderWindow(a, R.id.layout_buy);
        assertEquals("买入", text(w, R.id.deal_type));
        w.findViewById(R.id.deal_count).performClick();
        ListView volumes = ShadowDialog.getLatestDialog().findViewById(R.id.floor_list);
        // The volume dialog offers ten sizes, 1.0 to 10.0, so picking index 1 below chooses 2.0.
        assertEquals(10, volumes.getAdapter().getCount());
        assertEquals("1.0", volumes.getAdapter().getItem(0));
        assertEquals("10.0", volumes.getAdapter().getItem(9));
        pickInDialog(1);
        assertEquals("2.0", text(w, R.id.deal_count));
        w.findViewById(R.id.cheak_profit).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.layout_profit).getVisibility());
        type(w, R.id.profit, 5);
        // A take-profit of 5 over the 1900.50 buy quote gives 1905.5, and the floor shown is the
        // buy quote itself.
        waitFor(() -> text(w, R.id.profit_money).equals("1905.5"));
        assertEquals(">=1900.5", text(w, R.id.text_profit));
        // A negative distance puts the take-profit below that floor, and the tap is refused before
        // anything is sent.
        type(w, R.id.profit, -1);
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());
        type(w, R.id.profit, 5);
        waitFor(() -> text(w, R.id.profit_money).equals("1905.5"));
        Cache.setUserInfo(null);  // the account's figures not there yet, as just after a login
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("该产品暂时不能操作", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the cache empty until the app loads the figures again; the next
        // tap then goes through.
        waitFor(() -> Cache.getUserInfo() != null);
        w.findViewById(R.id.deal_sure).performClick();
        waitFor(() -> notice().equals("创建订单成功"));
        w.findViewById(R.id.deal_cancel).performClick();

        // The positions tab shows the 2-lot buy, and its label counts one open order.
        ListView positions = tab(a, R.id.show_postion_frag, R.id.postion_list);
        waitFor(() -> positions.getChildCount() == 1);
        View row = positions.getChildAt(0);
        assertEquals("现货黄金", text(row, R.id.product_name));
        assertEquals("买入", text(row, R.id.direction));
        assertEquals("2.0", text(row, R.id.deal_volume));
        waitFor(() -> text(a, R.id.show_postion_frag).equals("在手订单(1)"));
        // The cached account figure moves to 99940.00, and the server row carries the take-profit
        // flag and the 1905.50 price set in the window.
        assertEquals("99940.00", Cache.getUserInfo().getAccountMoney());
        JSONObject p = rows("Query5711").getJSONObject(0);
        assertEquals(1, p.getInt("IsProfit"));
        assertEquals("1905.50", p.getString("ProfitPrice"));
    }

    @Test
    public void entrustOrderFromTrendScreenIsListedAndFillsAtItsPrice() throws Exception {
        MainActivity_ a = start();
        // Tapping the quote row opens the trend screen, whose sell button raises the same order
        // window on the sell side.
        shadowOf((ListView) a.findViewById(R.id.offer_list)).performItemClick(0);
        TrendActivity_ trend = open(TrendActivity_.class, a);
        trend.findViewById(R.id.layout_sale).performClick();
        waitFor(() -> text(popup(), R.id.new_product_name).equals("现货黄金"));
        assertEquals("卖出", text(popup(), R.id.deal_type));
        popup().findViewById(R.id.deal_cancel).performClick();

        // The entrust button raises the window in entrust mode with its price field shown.
        trend.findViewById(R.id.entrust_order).performClick();
        View w = popup();
        assertEquals(View.VISIBLE, w.findViewById(R.id.layout_price).getVisibility());
        w.findViewById(R.id.deal_type2).performClick();
        // Index 3 is the limit buy: its bound is the 1900.5 buy quote less 1.0, so the price
        // starts at 1899.5 and any price above it is refused.
        pickInDialog(3);
        waitFor(() -> text(w, R.id.new_deal_price).equals("1899.5"));
        assertEquals("<=1900.5-1.0", text(w, R.id.now_price));
        w.findViewById(R.id.new_deal_price).performClick();
        // 1900.0 is above the 1899.5 bound and is refused; 1898.0 then passes.
        type(w, R.id.new_deal_price, "1900.0");
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("请设置正确的委托价格", ShadowToast.getTextOfLatestToast());
        type(w, R.id.new_deal_price, "1898.0");
        w.findViewById(R.id.deal_sure).performClick();
        waitFor(() -> notice().equals("创建订单成功"));
        w.findViewById(R.id.deal_cancel).performClick();

        a.findViewById(R.id.menu_show_entrust).performClick();
        EntrustActivity_ entrusts = open(EntrustActivity_.class, a);
        ListView list = entrusts.findViewById(R.id.postion_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("限价买入", text(list.getChildAt(0), R.id.depute_name));
        assertEquals("1898.00", text(list.getChildAt(0), R.id.depute_price));
        // A 1897.4 sell quote gives a 1897.9 buy quote, under the 1898.00 entrust, so it fills: it
        // leaves the list and the cached billing figure reaches 1.
        price(1897.4);
        waitFor(() -> count(list) == 0 && Cache.getUserInfo().getBilling() == 1);
        // The position opened at the 1897.90 buy quote, not at the 1898.00 entrust price.
        assertEquals("1897.90", rows("Query5711").getJSONObject(0).getString("OpenPrice"));
    }

    @Test
    public void positionRowOpensDetailWhereStopsChangeAndCloseMovesItToHistory() throws Exception {
        // The figures below fit (quote − 1900.50) × 100 less a 30.00 fee for one lot: at 1900.00,
        // −50 − 30 = −80.0; at 1902.00, 150 − 30 = 120.0.
        MainActivity_ a = start();
        marketOrder(1);
        ListView positions = tab(a, R.id.show_postion_frag, R.id.postion_list);
        waitFor(() -> positions.getChildCount() == 1);
        Timer polling = positionTimer(a);
        a.findViewById(R.id.show_postion_frag).performClick();  // the tab chosen again polls afresh, once
        waitFor(() -> positionTimer(a) != polling);
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching fail
        // means the replaced poller was left running.
        try {
            polling.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the earlier polling timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        TextView pl = positions.getChildAt(0).findViewById(R.id.ProfitAndLoss);
        waitFor(() -> pl.getText().toString().equals("-80.0"));
        assertTrue(pl.getCurrentTextColor() != red());
        // Raising the quote turns the loss into a gain, which takes the gain colour.
        price(1902);
        waitFor(() -> pl.getText().toString().equals("120.0"));
        assertEquals(red(), pl.getCurrentTextColor());

        shadowOf(positions).performItemClick(0);
        PositionDetailActivity_ d = open(PositionDetailActivity_.class, a);
        waitFor(() -> text(d, R.id.market_price).equals("现价:1902.0"));
        // Ticking stop-loss fills in 1.0 under the 1902.0 price shown; saving closes the screen,
        // and the server records IsLoss 1 at 1901.00.
        d.findViewById(R.id.stop_loss_cheakbox).performClick();
        assertEquals("1901.0", text(d, R.id.stop_loss_tv));
        d.findViewById(R.id.position_update).performClick();
        waitToast("订单修改成功");
        assertTrue(d.isFinishing());
        JSONObject p = rows("Query5711").getJSONObject(0);
        assertEquals(1, p.getInt("IsLoss"));
        assertEquals("1901.00", p.getString("LossPrice"));

        shadowOf(positions).performItemClick(0);
        PositionDetailActivity_ d2 = open(PositionDetailActivity_.class, a);
        waitFor(() -> text(d2, R.id.market_price).equals("现价:1902.0"));
        // The close goes through at 1902.0; the row leaves positions, and history counts two
        // entries, the refresh header and the closed order with its 120.00 net.
        d2.findViewById(R.id.position_sure).performClick();
        waitToast("平仓成功");
        waitFor(() -> count(positions) == 0);
        ListView history = tab(a, R.id.show_history_frag, R.id.history_list);
        waitFor(() -> count(history) == 2);
        assertEquals("120.00", text(history.getChildAt(1), R.id.ProfitAndLoss));
    }

    @Test
    public void entrustScreenFromAccountChangesAndDeletesAnEntrust() throws Exception {
        // The entrust list is reached here through the account screen instead of the main menu.
        MainActivity_ a = start();
        limitBuy();
        a.findViewById(R.id.cancel_to_account).performClick();
        AccountActivity_ acc = open(AccountActivity_.class, a);
        acc.findViewById(R.id.entrust_order).performClick();
        EntrustActivity_ entrusts = open(EntrustActivity_.class, a);
        ListView list = entrusts.findViewById(R.id.postion_list);
        waitFor(() -> list.getChildCount() == 1);

        shadowOf(list).performItemClick(0);
        EntrustDetailActivity_ d = open(EntrustDetailActivity_.class, entrusts);
        // The detail shows the 1900.5 buy quote and the entrust's own 1895.50; a new price and a
        // 1890.0 stop are saved and read back from the server.
        waitFor(() -> text(d, R.id.market_price).equals("现价:1900.5"));
        assertEquals("1895.50", text(d, R.id.new_deal_price));
        type(d, R.id.new_deal_price, "1894.00");
        d.findViewById(R.id.stop_loss_cheakbox).performClick();
        type(d, R.id.stop_loss_tv, "1890.0");
        d.findViewById(R.id.position_update).performClick();
        waitToast("订单修改成功");
        JSONObject e = rows("Query5909").getJSONObject(0);
        assertEquals("1894.00", e.getString("DeputePrice"));
        assertEquals("1890.00", e.getString("LossPrice"));

        // The list row refreshes to the new price before the same row is opened again and deleted.
        waitFor(() -> text(list.getChildAt(0), R.id.depute_price).equals("1894.00"));
        shadowOf(list).performItemClick(0);
        EntrustDetailActivity_ d2 = open(EntrustDetailActivity_.class, entrusts);
        d2.findViewById(R.id.position_sure).performClick();
        waitToast("订单删除成功");
        waitFor(() -> count(list) == 0);
    }

    @Test
    public void historyTabListsClosedOrdersRefreshesOnPullAndOpensDetail() throws Exception {
        // A buy at 1900.50 closed on the server at 1905.00 nets 4.5 × 100 − 30.00 = 420.00, in the
        // gain colour; child 0 is the refresh header, so the order is child 1.
        MainActivity_ a = start();
        marketOrder(1);
        price(1905);
        server("Order/Query5705", "ID", rows("Query5711").getJSONObject(0).getInt("ID"));
        ListView history = tab(a, R.id.show_history_frag, R.id.history_list);
        waitFor(() -> history.getChildCount() == 2);
        TextView net = history.getChildAt(1).findViewById(R.id.ProfitAndLoss);
        assertEquals("420.00", net.getText().toString());
        assertEquals(red(), net.getCurrentTextColor());

        // A second buy opens at 1905.50 and closes at 1905.00, giving −0.5 × 100 − 30 = −80.00;
        // the pull brings it in as the newest row at child 1.
        marketOrder(1);
        server("Order/Query5705", "ID", rows("Query5711").getJSONObject(0).getInt("ID"));
        pull(history);
        waitFor(() -> count(history) == 3);
        TextView newest = history.getChildAt(1).findViewById(R.id.ProfitAndLoss);
        assertEquals("-80.00", newest.getText().toString());
        assertTrue(newest.getCurrentTextColor() != red());

        // Item 2 is now the first, 420.00 order, whose detail shows its open, close, net and fee.
        shadowOf(history).performItemClick(2);
        HistoryActivity_ h = open(HistoryActivity_.class, a);
        assertEquals("开仓价:1900.50", text(h, R.id.open_price));
        assertEquals("平仓价:1905.00", text(h, R.id.market_price));
        assertEquals("实现净利:420.00", text(h, R.id.netprofit));
        assertEquals("手续费:-30.00", text(h, R.id.poundage));

        int id = userId();
        Util.setStoredInt(a, "USERID", 999999);  // a refresh that the server refuses still closes the header
        try {
            pull(history);
            // The header is open right after the pull and must shrink to 0 once the refusal
            // arrives; the stored id is put back even if that wait fails.
            assertTrue(header(history) > 0);
            waitFor(() -> header(history) == 0);
        } finally {
            Util.setStoredInt(a, "USERID", id);
        }
        // The refused refresh leaves all three entries in place.
        assertEquals(3, count(history));
    }

    @Test
    public void accountThatMayNotTradeIsRefusedByTheScreensAndTheServer() throws Exception {
        // With trading barred, the window refuses locally and the server refuses a sell sent
        // directly; the buy opened first remains.
        MainActivity_ a = start();
        marketOrder(1);
        int id = rows("Query5711").getJSONObject(0).getInt("ID");
        TradeServer.setAllowTrade(account, false);
        waitFor(() -> Cache.getUserInfo().getIsAllowTrade() == 0);
        View w = orderWindow(a, R.id.layout_buy);
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("该产品暂时不能操作", ShadowToast.getTextOfLatestToast());
        assertEquals("该账户不允许交易", marketOrder(2).getString("Message"));
        w.findViewById(R.id.deal_cancel).performClick();

        TradeServer.setAllowTrade(account, true);
        // Trading is allowed again but outside valid time, so closing is refused by the detail
        // screen and by the server, and the position remains.
        TradeServer.setValidTime(false);
        waitFor(() -> Cache.getUserInfo().getIsValidTime() == 0);
        ListView positions = tab(a, R.id.show_postion_frag, R.id.postion_list);
        waitFor(() -> positions.getChildCount() == 1);
        shadowOf(positions).performItemClick(0);
        PositionDetailActivity_ d = open(PositionDetailActivity_.class, a);
        d.findViewById(R.id.position_sure).performClick();
        assertEquals("该产品暂时不能操作", ShadowToast.getTextOfLatestToast());
        assertEquals("非交易时间", server("Order/Query5705", "ID", id).getString("Message"));
        assertEquals(1, rows("Query5711").length());
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void productClosedToOpeningOrClosingIsRefusedByTheScreensAndTheServer() throws Exception {
        // With both XAU flags off, the sell window and the entrust delete are refused by the
        // screens, and the server refuses the same actions sent directly.
        MainActivity_ a = start();
        limitBuy();
        TradeServer.setProductTrade("XAU", false, false);
        waitFor(() -> Cache.getOfferBeanArrayList().get(0).getIsAllowOpenTrade() == 0);
        View w = orderWindow(a, R.id.layout_sale);
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("该产品暂时不能操作", ShadowToast.getTextOfLatestToast());
        assertEquals("该产品暂停交易", marketOrder(2).getString("Message"));
        w.findViewById(R.id.deal_cancel).performClick();

        a.findViewById(R.id.menu_show_entrust).performClick();
        EntrustActivity_ entrusts = open(EntrustActivity_.class, a);
        ListView list = entrusts.findViewById(R.id.postion_list);
        waitFor(() -> list.getChildCount() == 1);
        shadowOf(list).performItemClick(0);
        open(EntrustDetailActivity_.class, entrusts).findViewById(R.id.position_sure).performClick();
        assertEquals("该产品暂时不能操作", ShadowToast.getTextOfLatestToast());
        int id = rows("Query5909").getJSONObject(0).getInt("ID");
        assertEquals("该产品暂停交易", server("Order/Query5904", "ID", id).getString("Message"));
    }

    @Test
    public void entrustActionsSetTheirPriceBoundsAndRefuseAPriceOutside() throws Exception {
        // Sell-side bounds sit 1.0 below or above the 1900.0 sell quote, buy-side ones 1.0 above
        // the 1900.5 buy quote, and each price starts at its bound; each outside price is 0.5 on
        // the wrong side of it.
        MainActivity_ a = start();
        View w = orderWindow(a, R.id.layout_buy);
        w.findViewById(R.id.limited_price_deal).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.layout_price).getVisibility());
        String[] names = {"止损卖出", "止损买入", "限价卖出"};
        String[] bounds = {"<=1900.0-1.0", ">=1900.5+1.0", ">=1900.0+1.0"};
        String[] starts = {"1899.0", "1901.5", "1901.0"};
        String[] outside = {"1899.5", "1901.0", "1900.5"};
        for (int i = 0; i < 3; i++) {
            w.findViewById(R.id.deal_type2).performClick();
            pickInDialog(i);
            // The lambda needs an effectively final copy of the loop index.
            int k = i;
            waitFor(() -> text(w, R.id.now_price).equals(bounds[k]) && text(w, R.id.new_deal_price).equals(starts[k]));
            assertEquals(names[i], text(w, R.id.deal_type2));
            w.findViewById(R.id.new_deal_price).performClick();
            type(w, R.id.new_deal_price, outside[i]);
            w.findViewById(R.id.deal_sure).performClick();
            assertEquals("请设置正确的委托价格", ShadowToast.getTextOfLatestToast());
        }
        // No refused price reached the server.
        assertEquals(0, rows("Query5909").length());
    }

    @Test
    public void marketSellRefusesAStopLossOnTheWrongSideAndANegativeStopPrice() throws Exception {
        MainActivity_ a = start();
        View w = orderWindow(a, R.id.layout_sale);
        waitFor(() -> text(w, R.id.loss_money).equals("1901.0"));
        assertEquals("卖出", text(w, R.id.deal_type));
        w.findViewById(R.id.cheak_loss).performClick();
        assertEquals(">=1900.0", text(w, R.id.text_loss));
        // A stop distance of 0.5 is refused; 1 passes that check, and a take-profit distance of
        // -2000 gives -100.0, which trips the separate below-zero rule.
        type(w, R.id.loss, 0.5);
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());
        type(w, R.id.loss, 1);
        type(w, R.id.profit, -2000);
        waitFor(() -> text(w, R.id.profit_money).equals("-100.0"));
        w.findViewById(R.id.deal_sure).performClick();
        assertEquals("止损止盈价格不能小于0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("Query5711").length());
    }

    @Test
    public void positionDetailRefusesStopsOnTheWrongSideOfEitherDirection() throws Exception {
        MainActivity_ a = start();
        // The sell is listed first, so row 1 is the buy, priced at the 1900.0 sell quote, and row
        // 0 is the sell, priced at the 1900.5 buy quote.
        marketOrder(1);
        marketOrder(2);
        ListView positions = tab(a, R.id.show_postion_frag, R.id.postion_list);
        waitFor(() -> positions.getChildCount() == 2);
        shadowOf(positions).performItemClick(1);
        PositionDetailActivity_ buy = open(PositionDetailActivity_.class, a);
        waitFor(() -> text(buy, R.id.market_price).equals("现价:1900.0"));
        buy.findViewById(R.id.stop_loss_cheakbox).performClick();
        // A stop-loss equal to the buy position's 1900.0 price is refused.
        type(buy, R.id.stop_loss_tv, "1900.0");
        buy.findViewById(R.id.position_update).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());

        shadowOf(positions).performItemClick(0);
        PositionDetailActivity_ sell = open(PositionDetailActivity_.class, a);
        waitFor(() -> text(sell, R.id.market_price).equals("现价:1900.5"));
        sell.findViewById(R.id.stop_get_cheakbox).performClick();
        // A take-profit of 1900.0 is only 0.5 under the sell position's 1900.5 price and is
        // refused; the first server row still has no take-profit.
        type(sell, R.id.stop_get_tv, "1900.0");
        sell.findViewById(R.id.position_update).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("Query5711").getJSONObject(0).getInt("IsProfit"));
    }

    @Test
    public void entrustDetailRefusesWrongStopsAndPricesAndShowsTheServersRefusal() throws Exception {
        // Against the 1895.50 limit buy, a 1895.0 stop-loss, a negative one and an empty one are
        // each refused; then, with a valid 1890.0 stop, a price above the market and an empty
        // price are refused.
        MainActivity_ a = start();
        limitBuy();
        a.findViewById(R.id.menu_show_entrust).performClick();
        EntrustActivity_ entrusts = open(EntrustActivity_.class, a);
        ListView list = entrusts.findViewById(R.id.postion_list);
        waitFor(() -> list.getChildCount() == 1);
        shadowOf(list).performItemClick(0);
        EntrustDetailActivity_ d = open(EntrustDetailActivity_.class, entrusts);
        waitFor(() -> text(d, R.id.market_price).equals("现价:1900.5"));
        d.findViewById(R.id.stop_loss_cheakbox).performClick();
        type(d, R.id.stop_loss_tv, "1895.0");
        d.findViewById(R.id.position_update).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());
        type(d, R.id.stop_loss_tv, "-1");
        d.findViewById(R.id.position_update).performClick();
        assertEquals("止损止盈价格不能小于0", ShadowToast.getTextOfLatestToast());

        type(d, R.id.stop_loss_tv, "");
        d.findViewById(R.id.position_update).performClick();
        assertEquals("请填写正确的止损止盈", ShadowToast.getTextOfLatestToast());

        type(d, R.id.stop_loss_tv, "1890.0");
        for (String price : new String[]{"1901.00", ""}) {  // the wrong side of the market, and no price
            type(d, R.id.new_deal_price, price);
            d.findViewById(R.id.position_update).performClick();
            assertEquals("请填写正确的委托价格", ShadowToast.getTextOfLatestToast());
        }
        // Nothing refused reached the server, which still holds 1895.50.
        assertEquals("1895.50", rows("Query5909").getJSONObject(0).getString("DeputePrice"));
        type(d, R.id.new_deal_price, "1894.00");
        server("Order/Query5904", "ID", rows("Query5909").getJSONObject(0).getInt("ID"));  // cancelled meanwhile
        // The entrust was cancelled on the server first, so the save shows the server's refusal in
        // the notice dialog.
        d.findViewById(R.id.position_update).performClick();
        waitFor(() -> notice().equals("委托单不存在"));
    }
}
