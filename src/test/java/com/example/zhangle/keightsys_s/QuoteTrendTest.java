/*
 * Robolectric tests that log a simulated account into the local stub trade server, open the quote
 * list and the trend screen, and check what the screens show against the server's own history and
 * prices. Each test keeps every activity controller it builds in `open`, and tearDown closes them
 * newest first and puts back the server's prices, trade flags and movement. Tests that point the
 * shared socket settings in Util somewhere else restore them in a finally block. The singletons
 * KDataCache, Cache and DealData are read directly, so an assertion can compare a label with the
 * cached bar behind it.
 */
package com.example.zhangle.keightsys_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.Utils.DealData;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.MainActivity_;
import com.example.zhangle.keightsys_s.activities.TrendActivity;
import com.example.zhangle.keightsys_s.activities.TrendActivity_;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.caches.KDataCache;
import com.example.zhangle.keightsys_s.manager.MySocketManager;
import com.example.zhangle.keightsys_s.view.KLineView;
import com.example.zhangle.keightsys_s.view.TargetView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import stub.server.TradeServer;

/** The quote list, the trend screen and its controls, finished bars and the risk line. */
public class QuoteTrendTest extends AppTestBase {
    /**
     * Every controller a test builds, oldest first, so closeAll can take them down in the reverse
     * order they were opened.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * JUnit builds a fresh instance for each test method, so these hold the prices seen just
     * before that test and let tearDown undo any setPrice it made.
     */
    private final double xau = TradeServer.getPrice("XAU"), xag = TradeServer.getPrice("XAG");

    @After
    public void tearDown() {
        // Screens are closed before the server is reset, then XAU trading, both prices and price
        // movement go back to how the next test expects to find them.
        closeAll();
        TradeServer.setProductTrade("XAU", true, true);
        TradeServer.setPrice("XAU", xau);
        TradeServer.setPrice("XAG", xag);
        TradeServer.setMoving(true);
    }

    // ---- helpers ----

    void closeAll() {
        // Walks backwards so a trend screen started from the main screen is destroyed before the
        // main screen.
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).pause().stop().destroy();
        open.clear();
    }

    /** The finished bars the server's short socket gives: open,high,low,close,time, oldest first. */
    static String[] history(String code, String interval) throws Exception {
        // One request per connection: the query is sent Base64-encoded with pipe-separated fields,
        // and the reply is gzip-compressed JSON whose content field holds the bars separated by
        // semicolons.
        try (Socket s = new Socket("127.0.0.1", TradeServer.SHORT_PORT)) {
            s.getOutputStream().write(Base64.getEncoder().encode(
                    ("action=gethistory|code=" + code + "|interval=" + interval + "|count=2000").getBytes("UTF-8")));
            // Half-closing ends the request; readAllBytes on the next line then reads until the
            // server closes its side.
            s.shutdownOutput();
            String reply = new String(new GZIPInputStream(s.getInputStream()).readAllBytes(), "UTF-8");
            return new JSONObject(reply).getString("content").split(";");
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The number in a label such as "涨跌 -7.25", "幅度 0.66%" or "收:1901.23". */
    static double num(TextView v) {
        // Every character except digits, dot and minus is dropped, so all the digits in the label
        // join into one number; a label holding two numbers would not parse as either of them.
        return Double.parseDouble(v.getText().toString().replaceAll("[^0-9.\\-]", ""));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // named field must be declared on exactly that class.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** waitFor that also lets the main looper's clock run, so list layouts and frames happen. */
    static void await(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll first advances the paused main looper by 20 ms, so posted layouts and
            // redraws have run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void touch(View v, int action, float x, long down) {
        // Touches at the vertical middle of the view; callers pass the same down time for every
        // event of one gesture so the view treats them as one touch sequence.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Puts a finger down on v at x and keeps it there until the long press has fired. */
    static long hold(View v, float x) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, down);
        // Idles past the long-press timeout with a 200 ms margin so the long-press callback posted
        // on ACTION_DOWN has run; the finger stays down, and the caller must send ACTION_UP with
        // the returned down time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        return down;
    }

    static void drag(View v, float from, float to) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, from, down);
        touch(v, MotionEvent.ACTION_MOVE, to, down);
        touch(v, MotionEvent.ACTION_UP, to, down);
        // Runs whatever the gesture posted before the caller reads the labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** x of the middle of chart slot i (bars start after the 50dp price column). */
    static float slotX(View chart, int i) {
        int left = Util.dip2px(chart.getContext(), 50);
        // Slot width is (width minus the 50dp column) divided by the show size; for example, with
        // 650 px width, a 50 px column and 60 slots, each slot is 10 px and slot 10 is centred at
        // 50 + 10 × 10.5 = 155.
        return left + (chart.getWidth() - left) / (float) Cache.getShowSize() * (i + 0.5f);
    }

    ActivityController<MainActivity_> loggedIn(String name) throws Exception {
        ActivityController<MainActivity_> c = login(newSimulatedAccount(name), "123456", true);
        open.add(c);
        // Read straight after login, while the loading dialog is still the newest dialog, so the
        // wait watches that dialog and not a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return c;
    }

    /** Taps a quote row and opens the trend screen it starts, then waits for its chart. */
    TrendActivity_ tapRow(MainActivity_ main, int row, String code) {
        // The item click starts the trend screen through an intent; the intent is taken from the
        // main screen's shadow and built by trend.
        shadowOf((ListView) main.findViewById(R.id.offer_list)).performItemClick(row);
        return trend(shadowOf(main).getNextStartedActivity(), code);
    }

    TrendActivity_ trend(android.content.Intent intent, String code) {
        // setup drives the activity through create, start, resume and visible, so its chart starts
        // loading.
        ActivityController<TrendActivity_> c = Robolectric.buildActivity(TrendActivity_.class, intent).setup();
        open.add(c);
        // Waits until the M1 series is cached, the date label has been filled with its prefix, and
        // back is 0, so every caller starts with the live bar at the right edge.
        waitFor(() -> KDataCache.getinstance().getPoints(code, "M1").size() > 0
                && text(c.get(), R.id.kdata_date).startsWith("时间:") && back(c.get(), code, "M1") == 0);
        return c.get();
    }

    /** How many bars back from the live one the newest shown bar is (0 = the live bar on the right). */
    static int back(TrendActivity_ t, String code, String interval) {
        ArrayList<PriceBean> cached = KDataCache.getinstance().getPoints(code, interval);
        // substring(3) drops the three-character time prefix the label starts with.
        String time = text(t, R.id.kdata_date).substring(3);
        for (int i = cached.size() - 1; i >= 0; i--) {
            // For example, with 2000 cached bars, a label matching index 1999 gives 1 and a label
            // matching index 1990 gives 10; the live bar is not in the cache, so when it is shown
            // nothing matches and the result is 0.
            if (cached.get(i).getTime().equals(time)) return cached.size() - i;
        }
        return 0;
    }

    /** The labels show bar "open,high,low,close,time" and its change against the bar before. */
    static void assertBar(TrendActivity_ t, String bar, String before) {
        String[] f = bar.split(",");
        assertEquals("时间:" + f[4], text(t, R.id.kdata_date));
        int[] ids = {R.id.kdata_open, R.id.kdata_high, R.id.kdata_low, R.id.kdata_close};
        // Open, high, low and close are compared in that order with the four price labels.
        for (int i = 0; i < 4; i++) assertEquals(Double.parseDouble(f[i]), num(t.findViewById(ids[i])), 0.001);
        double change = Double.parseDouble(f[3]) - Double.parseDouble(before.split(",")[3]);
        // The change is this close minus the previous bar's close; the 0.0051 tolerance allows for
        // the label rounding to two decimals.
        assertEquals(change, num(t.findViewById(R.id.kdata_zhangdie)), 0.0051);
    }

    // ---- 1. the quote list ----

    @Test
    public void quoteListShowsLivePricesAgainstTheSocketsLastClose() throws Exception {
        // Price movement is stopped so each price set below stays put until the list shows it.
        TradeServer.setMoving(false);
        ActivityController<MainActivity_> c = login(newSimulatedAccount("报价"), "123456", true);
        open.add(c);
        MainActivity_ main = c.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must already be up with its notice text the moment login returns.
        assertTrue(loading.isShowing());
        assertEquals("正在加载数据！", ((TextView) loading.findViewById(R.id.the_notice_value)).getText().toString());
        waitFor(() -> !loading.isShowing());
        ListView list = main.findViewById(R.id.offer_list);
        int red = main.getResources().getColor(R.color.red_but), green = main.getResources().getColor(R.color.green_but);
        String[] d1 = history("XAU", "D1");
        // The close of the newest finished D1 bar is what the list measures change against, so
        // setting XAU to it should show a change of 0 and a gray buy button.
        BigDecimal last = new BigDecimal(d1[d1.length - 1].split(",")[3]);

        TradeServer.setPrice("XAU", last.doubleValue());
        await(() -> list.getChildCount() > 1 && num(list.getChildAt(0).findViewById(R.id.product_zhangdie)) == 0
                && background(list.getChildAt(0), R.id.layout_buy) == R.drawable.gray_button);
        View silver = list.getChildAt(1);  // scale 3, spread 0.040
        assertEquals(TradeServer.getPrice("XAG"), num(silver.findViewById(R.id.product_sale)), 1e-6);
        // Silver's buy price is the sell price plus its 0.04 spread.
        assertEquals(TradeServer.getPrice("XAG") + 0.04, num(silver.findViewById(R.id.product_buy)), 1e-6);

        // Adding in BigDecimal keeps the new price exact to the last close's decimal digits before
        // it becomes a double.
        BigDecimal up = last.add(new BigDecimal("12.5"));
        TradeServer.setPrice("XAU", up.doubleValue());
        await(() -> num(list.getChildAt(0).findViewById(R.id.product_zhangdie)) == 12.5);
        View gold = list.getChildAt(0);
        assertEquals("现货黄金", ((TextView) gold.findViewById(R.id.product_name)).getText().toString());
        assertEquals(up.doubleValue(), num(gold.findViewById(R.id.product_sale)), 1e-6);
        // Gold's buy price is the sell price plus a 0.5 spread.
        assertEquals(up.doubleValue() + 0.5, num(gold.findViewById(R.id.product_buy)), 1e-6);
        // The range is the change over the last close in percent, rounded to two places; for
        // example, 12.5 / 1900 × 10000 = 65.79, which rounds to 66 and gives 0.66.
        assertEquals(Math.round(12.5 / last.doubleValue() * 10000) / 100.0, num(gold.findViewById(R.id.product_fudu)), 1e-6);
        assertEquals(red, ((TextView) gold.findViewById(R.id.product_fudu)).getCurrentTextColor());
        // A rise turns the range text red and gives the sell button the red background.
        assertEquals(R.drawable.red_but_bg, background(gold, R.id.layout_sale));

        TradeServer.setPrice("XAU", last.subtract(new BigDecimal("7.25")).doubleValue());
        await(() -> num(list.getChildAt(0).findViewById(R.id.product_zhangdie)) == -7.25);
        gold = list.getChildAt(0);
        assertEquals(green, ((TextView) gold.findViewById(R.id.product_zhangdie)).getCurrentTextColor());
        // A fall turns the change text green and gives the buy button the green background.
        assertEquals(R.drawable.green_but_bg, background(gold, R.id.layout_buy));
    }

    static int background(View row, int id) {
        // getCreatedFromResId gives the drawable resource the background came from, so rows are
        // compared by resource id, not by pixels.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // ---- 2. the trend screen ----

    @Test
    public void trendScreenDrawsHistoryAndLiveBarAndItsLabelsFollowTouches() throws Exception {
        MainActivity_ main = loggedIn("走势").get();
        TradeServer.setMoving(false);
        TradeServer.setPrice("XAU", 1901.23);
        // The quote menu opens the trend screen on XAU without a row being tapped.
        main.findViewById(R.id.menu_show_hangqing).performClick();
        TrendActivity_ t = trend(shadowOf(main).getNextStartedActivity(), "XAU");
        await(() -> text(t, R.id.kdata_close).equals("收:1901.23"));
        assertEquals("现货黄金", text(t, R.id.choose_product));
        assertEquals("1901.23", text(t, R.id.product_sale));
        // The buy label is 1901.23 plus gold's 0.5 spread.
        assertEquals("1901.73", text(t, R.id.product_buy));

        String[] hist = history("XAU", "M1");
        ArrayList<PriceBean> cached = KDataCache.getinstance().getPoints("XAU", "M1");
        // Each cached bar, formatted to two decimals like the server's lines, must equal the
        // history line at the same index; min guards against the two lengths differing.
        for (int i = 0; i < Math.min(hist.length, cached.size()); i++) {
            PriceBean b = cached.get(i);
            assertEquals(hist[i], String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f,%.2f,%s",
                    b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getTime()));
        }
        KLineView kline = t.findViewById(R.id.kline);
        TargetView target = t.findViewById(R.id.Targetline);
        ArrayList<PriceBean> shown = field(kline, "arrayList");
        // The chart shows 60 bars with the live bar last, at the price just set.
        assertEquals(60, shown.size());
        assertEquals(1901.23f, shown.get(59).getClose(), 0.001f);
        // The sub chart holds three MACD lines.
        assertEquals(3, ((List<?>) field(target, "macdValues")).size());

        // slot s of either chart is bar size-60+s of the history and the live bar; a redraw may win a race, so retry
        int size = cached.size() + 1;
        View[] charts = {kline, target};
        int[] slots = {10, 30};
        // For example, with 2000 cached bars, size is 2001: slot 10 of the price chart is bar 1951
        // and slot 30 of the sub chart is bar 1971.
        for (int c = 0; c < 2; c++) {
            String time = "时间:" + cached.get(size - 60 + slots[c]).getTime();
            // At most three long presses are tried until the date label shows that slot's bar.
            for (int tries = 0; tries < 3 && !text(t, R.id.kdata_date).equals(time); tries++) {
                // The down time returned by hold ties the ACTION_UP to the same gesture, ending
                // the press on the same slot.
                touch(charts[c], MotionEvent.ACTION_UP, slotX(charts[c], slots[c]), hold(charts[c], slotX(charts[c], slots[c])));
            }
            assertBar(t, hist[size - 60 + slots[c]], hist[size - 61 + slots[c]]);
        }
        // once the finger is lifted both legends show the latest bar again
        assertEquals(-1, (int) field(kline, "index"));
        assertEquals(-1, (int) field(target, "index"));
    }

    // ---- 3. the pickers, zoom, moves, drag and refresh ----

    @Test
    public void pickersSwitchIntervalIndicatorsAndProduct() throws Exception {
        MainActivity_ main = loggedIn("选择").get();
        TradeServer.setMoving(false);
        TrendActivity_ t = tapRow(main, 0, "XAU");
        KLineView kline = t.findViewById(R.id.kline);
        TargetView target = t.findViewById(R.id.Targetline);

        t.findViewById(R.id.layout_choose_time).performClick();
        PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        times.getContentView().findViewById(R.id.four_minute).performClick();
        // Picking the four-hour option closes the popup straight away.
        assertFalse(times.isShowing());
        assertEquals("4小时", text(t, R.id.choose_time));
        String[] h4 = history("XAU", "H4");
        String lastH4 = h4[h4.length - 1].split(",")[4];
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The live H4 bar starts four hours after the newest finished one; for example, a finished
        // bar at 08:00:00 gives a live bar at 12:00:00.
        String liveH4 = LocalDateTime.parse(lastH4, fmt).plusHours(4).format(fmt);
        // The H4 cache must hold exactly as many bars as the server sent, and the label must show
        // the live bar.
        await(() -> KDataCache.getinstance().getPoints("XAU", "H4").size() == h4.length
                && text(t, R.id.kdata_date).equals("时间:" + liveH4));
        assertEquals(lastH4, KDataCache.getinstance().getPoints("XAU", "H4").get(h4.length - 1).getTime());

        int[] ids = {R.id.BOLL, R.id.KDJ, R.id.RSI, R.id.BIAS, R.id.MA, R.id.MACD};
        // The expected values depend on the order of the clicks: KDJ, RSI and BIAS expect the main
        // style 5 that BOLL set, and MA expects the sub style 3 that BIAS left.
        int[] mainStyle = {5, 5, 5, 5, 4, 4}, subStyle = {0, 1, 2, 3, 3, 0};
        for (int i = 0; i < ids.length; i++) {
            t.findViewById(R.id.layout_choose_type).performClick();
            PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView option = types.getContentView().findViewById(ids[i]);
            option.performClick();
            // Idling lets the redraws that the click posted run before the styles are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(option.getText().toString(), text(t, R.id.choose_type));
            assertEquals(mainStyle[i], (int) field(kline, "styleType"));
            assertEquals(subStyle[i], (int) field(target, "showStyle"));
        }

        t.findViewById(R.id.choose_product).performClick();
        PopupWindow products = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 1 of the product popup is the second product.
        shadowOf((ListView) products.getContentView().findViewById(R.id.product_list)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("现货白银", text(t, R.id.choose_product));
        TradeServer.setPrice("XAG", 23.456);
        // The switch keeps the H4 interval; the close label rounds to two decimals (23.46), while
        // the sell label keeps three (23.456).
        await(() -> KDataCache.getinstance().getPoints("XAG", "H4").size() > 0
                && text(t, R.id.kdata_close).equals("收:23.46") && text(t, R.id.product_sale).equals("23.456"));
        // 23.456 plus silver's 0.04 spread.
        assertEquals("23.496", text(t, R.id.product_buy));
    }

    @Test
    public void zoomMovesDragAndRefreshStopAtTheEnds() throws Exception {
        TrendActivity_ t = null;
        View out = null, in = null;
        for (String name : new String[]{"缩放", "缩放二"}) {  // a new session starts again from the first zoom
            closeAll();
            t = tapRow(loggedIn(name).get(), 0, "XAU");
            out = t.findViewById(R.id.suoxiao);
            in = t.findViewById(R.id.kuoda);
            // Four zoom-out clicks take the view to its largest size, 140 bars, and disable the
            // button.
            for (int i = 0; i < 4; i++) out.performClick();
            assertFalse(out.isEnabled());
            assertEquals(140, Cache.getShowSize());
        }
        // Four zoom-in clicks bring it back to 60, the smallest size, disabling zoom-in and
        // enabling zoom-out again.
        for (int i = 0; i < 4; i++) in.performClick();
        assertFalse(in.isEnabled());
        assertTrue(out.isEnabled());
        assertEquals(60, Cache.getShowSize());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((ArrayList<?>) field(t.findViewById(R.id.kline), "arrayList")).size());

        // A new M1 bar at the turn of a minute shifts every count below by one. The server finishes
        // the bar at second 0 and pushes it within about a second, so the counting starts a few
        // seconds after the turn and well before the next one.
        while (LocalDateTime.now().getSecond() >= 48 || LocalDateTime.now().getSecond() < 3) Thread.sleep(100);
        // An effectively final copy that the lambdas below can capture.
        TrendActivity_ tr = t;
        View left = t.findViewById(R.id.to_left), right = t.findViewById(R.id.to_right), kline = t.findViewById(R.id.kline);
        // At the live end, to_left leaves the view at 0, to_right moves it one bar older, and
        // to_left moves it back.
        left.performClick();
        assertEquals(0, back(tr, "XAU", "M1"));
        right.performClick();
        assertEquals(1, back(tr, "XAU", "M1"));
        left.performClick();
        assertEquals(0, back(tr, "XAU", "M1"));

        // Holding to_right keeps stepping older until at least 4 bars back; after the release, the
        // count read 400 ms later must not have moved, so the stepping has stopped.
        long down = hold(right, right.getWidth() / 2f);
        waitFor(() -> back(tr, "XAU", "M1") >= 4);
        touch(right, MotionEvent.ACTION_UP, right.getWidth() / 2f, down);
        // Waits until the release has been handled and the button is no longer pressed.
        await(() -> !right.isPressed());
        int held = back(tr, "XAU", "M1");
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, back(tr, "XAU", "M1"));

        drag(kline, 100, 120);  // 20 px to the right: 10 bars older
        assertEquals(held + 10, back(tr, "XAU", "M1"));
        // Two long drags push the view to its oldest end: the newest shown bar is then 60 bars
        // counted from the oldest, for example 2000 + 1 − 60 = 1941 bars back when 2000 are
        // cached; to_right cannot go further.
        drag(kline, 60, 310);
        drag(kline, 60, 310);
        int oldest = KDataCache.getinstance().getPoints("XAU", "M1").size() + 1 - 60;
        assertEquals(oldest, back(tr, "XAU", "M1"));
        right.performClick();
        assertEquals(oldest, back(tr, "XAU", "M1"));

        int count = KDataCache.getinstance().getPoints("XAU", "M1").size();
        // Refresh empties the M1 cache at once, and the series then reloads to at least its former
        // length.
        t.findViewById(R.id.cancel_to_account).performClick();
        assertEquals(0, KDataCache.getinstance().getPoints("XAU", "M1").size());
        waitFor(() -> KDataCache.getinstance().getPoints("XAU", "M1").size() >= count);
    }

    // ---- 4. finished bars from the long socket ----

    @Test
    public void finishedBarsFromTheLongSocketExtendTheCachedSeries() throws Exception {
        TrendActivity_ t = tapRow(loggedIn("历史").get(), 0, "XAU");
        ArrayList<PriceBean> cached = KDataCache.getinstance().getPoints("XAU", "M1");
        int n = cached.size();
        // Moving the server clock a minute forward makes it finish an M1 bar and push it over the
        // long socket.
        TradeServer.shiftClock(60);
        waitFor(() -> cached.size() > n);
        PriceBean b = cached.get(n);
        // The pushed bar is cached with slashes in its time where the history reply has dashes.
        assertEquals(history("XAU", "M1")[n].replace("-", "/"), String.format(java.util.Locale.ROOT,
                "%.2f,%.2f,%.2f,%.2f,%s", b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getTime()));
        assertEquals(0, KDataCache.getinstance().getPoints("XAG", "M1").size());  // no series, nothing kept
        await(() -> {
            try {
                ArrayList<PriceBean> shown = field(t.findViewById(R.id.kline), "arrayList");
                // The new finished bar sits in slot 58, just before the live bar in slot 59.
                return shown.get(58).getTime().equals(b.getTime());
            } catch (Exception e) {
                // Reflection throws checked exceptions, which the supplier cannot, so they are
                // rethrown as errors that fail the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void trendScreenTellsWhenTheHistorySocketFails() throws Exception {
        MainActivity_ main = loggedIn("断线").get();
        int port = Util.post2;
        // Binding port 0 gets a free port from the system; closing it at the end of the block
        // leaves that port with nothing listening.
        try (ServerSocket unused = new ServerSocket(0)) {
            Util.post2 = unused.getLocalPort();  // nothing listens there once it is closed
        }
        try {
            shadowOf((ListView) main.findViewById(R.id.offer_list)).performItemClick(0);
            ActivityController<TrendActivity_> c = Robolectric.buildActivity(TrendActivity_.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            open.add(c);
            // The dialog field is declared on TrendActivity, not on the generated subclass, so it
            // is looked up there.
            java.lang.reflect.Field f = TrendActivity.class.getDeclaredField("myLoadingDialog");
            f.setAccessible(true);
            Dialog loading = (Dialog) f.get(c.get());
            // The failure must show its toast and also dismiss the loading dialog.
            waitFor(() -> "socket通信出异常了".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
        } finally {
            // The real history port is put back even if the wait fails.
            Util.post2 = port;
        }
    }

    @Test
    public void socketsKeepEachRequestsReplyAndJoinAMessageSplitOverReads() throws Exception {
        String[] codes = {"XAU", "XAG"}, got = new String[2];
        for (int i = 0; i < 2; i++) {  // two history requests at once, as a quick product switch makes
            int k = i;
            // Both requests go out before either reply arrives; each handler writes only its own
            // slot, so swapped replies would fail the first-bar check below.
            MySocketManager.getInstance().PostShortSocket("action=gethistory|code=" + codes[i] + "|interval=M1|count=2000",
                    new MySocketManager.MyShortSocketHandler() {
                        public void success(String result) {
                            got[k] = result;
                        }

                        // Failures are stored too, so the wait ends and the assertion shows the
                        // failure text.
                        public void faild(String result) {
                            got[k] = result;
                        }
                    });
        }
        waitFor(() -> got[0] != null && got[1] != null);
        for (int i = 0; i < 2; i++) {
            assertEquals(history(codes[i], "M1")[0], new JSONObject(got[i]).getString("content").split(";")[0]);
        }

        // the long socket: a message longer than one read and sent in two parts comes out whole, then the
        // server closing the connection is reported once
        StringBuilder digits = new StringBuilder();
        // The fixed seed gives the same digits every run, and random digits compress poorly, so
        // the gzip bytes stay above 1024, as asserted below.
        Random random = new Random(7);
        for (int i = 0; i < 4000; i++) digits.append(random.nextInt(10));
        String big = "{\"result\":\"true\",\"content\":\"LastClose：XAU=" + digits + "\",\"msg\":\"\"}";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(big.getBytes("UTF-8"));
        }
        byte[] b = zipped.toByteArray();
        assertTrue(b.length > 1024);
        List<String> messages = new CopyOnWriteArrayList<>();
        AtomicInteger failures = new AtomicInteger();
        int port = Util.post;
        boolean running = Util.isRunning;
        // A one-connection listener on loopback; Util.post and Util.isRunning are redirected for
        // this block and restored in the finally.
        try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Util.post = fake.getLocalPort();
            Util.isRunning = true;
            MySocketManager.getInstance().PostLongSocket("action=validate", new MySocketManager.MyLongSocketHandler() {
                public void success(String result) {
                    messages.add(result);
                }

                public void faild(String result) {
                    failures.incrementAndGet();
                }
            });
            try (Socket s = fake.accept()) {
                // The first 500 bytes go out alone, with a 200 ms pause before the rest, so the
                // client sees the message arrive in two parts.
                s.getOutputStream().write(b, 0, 500);
                s.getOutputStream().flush();
                Thread.sleep(200);
                s.getOutputStream().write(b, 500, b.length - 500);
                s.getOutputStream().flush();
                // The message is awaited while the connection is still open; closing the socket at
                // the end of this block is what should produce the single failure.
                waitFor(() -> messages.size() == 1);
            }
            waitFor(() -> failures.get() == 1);
            // The extra 200 ms gives any second message or failure report time to arrive before
            // they are counted.
            Thread.sleep(200);
        } finally {
            Util.post = port;
            Util.isRunning = running;
        }
        assertEquals(big, messages.get(0));
        assertEquals(1, messages.size());
        assertEquals(1, failures.get());
    }

    // ---- 5. the risk line ----

    @Test
    public void riskLineFollowsTheAccountsFigures() throws Exception {
        MainActivity_ main = loggedIn("风险").get();
        TradeServer.setMoving(false);
        TradeServer.setPrice("XAU", 1900.00);
        TrendActivity_ t = tapRow(main, 0, "XAU");
        // With no positions, the risk rate is 0.0 and the state label shows the safe text.
        await(() -> text(main, R.id.user_state).equals("风险率:0.0% | 状态:安全"));
        // 10 lots bought at 1900.50: margin 95025, balance 100000 less 300 fee
        JSONObject order = new JSONObject().put("UserID", Util.getStoreInt(main, "USERID", 0)).put("ProductID", 1)
                .put("OrderCount", 10).put("Deal", 1).put("OpenPrice", "1900.5").put("IsProfit", 2).put("ProfitPrice", 0)
                .put("IsLoss", 2).put("LossPrice", 0).put("OpenTime", "");
        // The order is posted straight to the simulated server's order endpoint; its reply must
        // carry Code "0".
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + TradeServer.SIM_PORT
                + "/Order/Query5712").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(order.toString().getBytes("UTF-8"));
        assertEquals("0", new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getString("Code"));
        // 10 lots is 1000 units, so at 1900 the loss is 500 and net is 99200; margin is 1900.5 ×
        // 1000 × 5% = 95025, and 99200 / 95025 gives 104.39%.
        await(() -> text(main, R.id.user_state).equals("风险率:104.39% | 状态:安全"));  // net 99200
        int blue = main.getResources().getColor(R.color.text_color_blue), red = main.getResources().getColor(R.color.red_but);

        // A loss of (1870 − 1900.5) × 1000 = −30500 leaves net 69200, and 69200 / 95025 gives
        // 72.82%.
        TradeServer.setPrice("XAU", 1870.00);  // net 69200
        await(() -> text(main, R.id.user_state).equals("风险率:72.82% | 状态:警告")
                && text(t, R.id.user_state).equals("风险率:72.82% | 状态:警告"));
        // In the warning state the trend screen's risk label is blue.
        assertEquals(blue, ((TextView) t.findViewById(R.id.user_state)).getCurrentTextColor());

        TradeServer.setProductTrade("XAU", true, false);  // the server cannot liquidate it now
        // A loss of 55500 leaves net 44200, and 44200 / 95025 gives 46.51%, which shows the danger
        // state in red on both screens.
        TradeServer.setPrice("XAU", 1845.00);  // net 44200
        await(() -> text(main, R.id.user_state).equals("风险率:46.51% | 状态:危险")
                && text(t, R.id.user_state).equals("风险率:46.51% | 状态:危险"));
        assertEquals(red, ((TextView) main.findViewById(R.id.user_state)).getCurrentTextColor());
        assertEquals(red, ((TextView) t.findViewById(R.id.user_state)).getCurrentTextColor());
    }

    // ---- the indicators DealData computes, on small known series ----

    static ArrayList<PriceBean> bars(float... closes) {
        ArrayList<PriceBean> list = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            // Each bar opens and closes at its close, with high and low one above and one below;
            // time is left unset.
            PriceBean b = new PriceBean();
            b.setOpen(closes[i]);
            b.setHigh(closes[i] + 1);
            b.setLow(closes[i] - 1);
            b.setClose(closes[i]);
            list.add(b);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static List<Float> line(Object view, String field, int i) throws Exception {
        Object bean = ((List<?>) field(view, field)).get(i);
        // The list field's i-th bean is read through getLineData for lineData and through
        // getKdjvalue for every other field, so the MACD, BOLL, KDJ, RSI and BIAS beans are all
        // read through getKdjvalue.
        return (List<Float>) bean.getClass().getMethod(field.equals("lineData") ? "getLineData" : "getKdjvalue").invoke(bean);
    }

    @Test
    public void dealDataIndicatorsOnKnownSeries() throws Exception {
        // The activity is only built, not set up, because DealData needs an activity instance
        // here.
        TrendActivity_ av = Robolectric.buildActivity(TrendActivity_.class).get();
        KLineView k = new KLineView(RuntimeEnvironment.getApplication());
        TargetView v = new TargetView(RuntimeEnvironment.getApplication());
        // Fixed layouts give both views a size for DealData to draw into.
        k.layout(0, 0, 350, 300);
        v.layout(0, 0, 350, 150);
        ArrayList<TextView> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) labels.add(new TextView(RuntimeEnvironment.getApplication()));
        // Seven detached labels; index 4 receives the close and index 6 the change.
        DealData d = DealData.getInstance(RuntimeEnvironment.getApplication(), av, labels);
        try {
            Cache.setShowSize(60);
            // closes 10, 11, ..., 33, then 32; base number 2 doubles prices, MA, BOLL and MACD only
            float[] c = new float[25];
            for (int i = 0; i < 24; i++) c[i] = 10 + i;
            c[24] = 32;
            // Main style 4 with sub style 0 is the pair the picker test gets after choosing MACD.
            Util.mainshowStyle = 4;
            Util.showStyle = 0;
            d.initData(bars(c), k, v, 2f);
            shadowOf(Looper.getMainLooper()).idle();
            // The last close, 32, doubled by the base number is 64; the change 32 − 33 = −1,
            // doubled, is −2.
            assertEquals("收:64.0", labels.get(4).getText().toString());
            assertEquals("涨跌:-2.0", labels.get(6).getText().toString());
            // MA5 stays 0 until its fifth bar, index 4.
            assertEquals(0f, line(k, "lineData", 0).get(3), 1e-4);
            assertEquals(2 * 12f, line(k, "lineData", 0).get(4), 1e-4);       // MA5 of 10..14
            assertEquals(2 * 14.5f, line(k, "lineData", 1).get(9), 1e-4);     // MA10 of 10..19
            assertEquals(2 * 19.5f, line(k, "lineData", 2).get(19), 1e-4);    // MA20 of 10..29
            // EMA12 = 10 + 2/13, EMA26 = 10 + 2/27 at the second bar; DEA = 0.2 DIFF; MACD = 2 (DIFF - DEA)
            float diff = 2f / 13 - 2f / 27;
            assertEquals(2 * diff, line(v, "macdValues", 0).get(1), 1e-4);
            assertEquals(2 * 0.2f * diff, line(v, "macdValues", 1).get(1), 1e-4);
            assertEquals(2 * 2 * 0.8f * diff, line(v, "macdValues", 2).get(1), 1e-4);

            Util.mainshowStyle = 5;
            Util.showStyle = 1;
            d.canvasKline();
            assertTrue((float) field(k, "y_low") > 0);  // the bands' leading zeros stay off the price axis
            // 20 closes 10..29: mean 19.5, sample deviation sqrt(665 / 19) = sqrt(35)
            assertEquals(2 * 19.5f, line(k, "bollData", 0).get(19), 1e-4);
            assertEquals(2 * (19.5 + 2 * Math.sqrt(35)), line(k, "bollData", 1).get(19), 1e-3);
            assertEquals(2 * (19.5 - 2 * Math.sqrt(35)), line(k, "bollData", 2).get(19), 1e-3);
            // RSV 50 then (11 - 9) / (12 - 9) = 66.67; K = RSV/3 + 2K'/3, D = K/3 + 2D'/3, J = 3K - 2D
            float k1 = 200f / 9 + 100f / 3, d1 = k1 / 3 + 100f / 3;
            // The first K is 50, since it starts from the first RSV of 50.
            assertEquals(50f, line(v, "kdjValues", 0).get(0), 1e-3);
            assertEquals(k1, line(v, "kdjValues", 0).get(1), 1e-3);
            assertEquals(d1, line(v, "kdjValues", 1).get(1), 1e-3);
            assertEquals(3 * k1 - 2 * d1, line(v, "kdjValues", 2).get(1), 1e-3);

            Util.showStyle = 2;
            d.canvasKline();
            // 23 rises of 1 then a fall of 1: gains and moves smoothed by 1/6 agree until the fall
            double s23 = 1 - Math.pow(5.0 / 6, 23);
            assertEquals(100f, line(v, "rsiValues", 0).get(23), 1e-3);
            // At the fall, the smoothed gain is 5/6 × s23 and the smoothed move is 1/6 + 5/6 ×
            // s23; RSI is 100 × gain / move.
            assertEquals(100 * (5 * s23 / 6) / (1.0 / 6 + 5 * s23 / 6), line(v, "rsiValues", 0).get(24), 1e-3);

            Util.showStyle = 3;
            d.canvasKline();
            // BIAS6 stays 0 until index 5, where six closes exist for its MA6.
            assertEquals(0f, line(v, "biasValue", 0).get(4), 1e-4);
            assertEquals(100 * 2.5 / 12.5, line(v, "biasValue", 0).get(5), 1e-3);    // 15 over MA6 12.5
            assertEquals(100 * 5.5 / 15.5, line(v, "biasValue", 1).get(11), 1e-3);   // 21 over MA12 15.5
            assertEquals(100 * 11.5 / 21.5, line(v, "biasValue", 2).get(23), 1e-3);  // 33 over MA24 21.5

            // 150 rising closes: shown MA and BIAS stay on their own bars however far back the view is
            float[] longer = new float[150];
            // Closes 100 to 249, rising by 1, so a bar's index is its close minus 100.
            for (int i = 0; i < 150; i++) longer[i] = 100 + i;
            Util.mainshowStyle = 4;
            d.initData(bars(longer), k, v, 2f);
            shadowOf(Looper.getMainLooper()).idle();
            // Scrolling 1000 first pins the view to the newest end; −40 then moves it 40 bars
            // older, so the last shown bar is index 109, and −1000 stops at the oldest window,
            // whose last bar is index 59.
            d.Scoll(1000);
            for (int step : new int[]{-40, -1000}) {
                d.Scoll(step);
                shadowOf(Looper.getMainLooper()).idle();
                ArrayList<PriceBean> shown = field(k, "arrayList");
                assertEquals(60, shown.size());
                assertEquals(step == -40 ? 2 * (100 + 149 - 40) : 2 * (100 + 59), shown.get(59).getClose(), 1e-3);
                for (int i = 0; i < 60; i++) {
                    float close = shown.get(i).getClose() / 2;
                    // Shown closes are doubled, so halving them and subtracting 100 recovers each
                    // bar's index in the series.
                    int bar = (int) close - 100;
                    // On a series rising by 1, MA5 is the close minus 2 and MA20 is the close
                    // minus 9.5, with 0 before enough bars exist.
                    assertEquals(bar < 4 ? 0 : 2 * (close - 2), line(k, "lineData", 0).get(i), 1e-3);
                    assertEquals(bar < 19 ? 0 : 2 * (close - 9.5f), line(k, "lineData", 2).get(i), 1e-3);
                    // MA6 is the close minus 2.5, so BIAS6 is 100 × 2.5 / (close − 2.5); for
                    // example, 250 / 12.5 = 20 at close 15.
                    assertEquals(bar < 5 ? 0 : 100 * 2.5 / (close - 2.5), line(v, "biasValue", 0).get(i), 1e-3);
                }
            }
        } finally {
            // The DealData instance comes from the static getInstance, so it is released even when
            // an assertion fails.
            d.release();
        }
    }
}
