// Part of the stand-in for the app's trading server: start/stop, HTTP on 7076 (real) and 6076 (simulated), test hooks.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TradeServer {
    public static final int REAL_PORT = 7076, SIM_PORT = 6076, LONG_PORT = 8076, SHORT_PORT = 8077;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    /**
     * A fixed placeholder body that every request for the update download receives, so the app
     * sees the package content type but gets no installable Android package as the real server
     * would serve.
     */
    static final byte[] APK = "PK\3\4 not a real package: k8s stub update".getBytes(StandardCharsets.UTF_8);

    static Feed feed;
    static Book real, sim;
    private static HttpServer realHttp, simHttp;
    private static ExecutorService pool;
    private static Sockets sockets;
    private static Thread ticker;

    private TradeServer() {
    }

    /** 启动全部端口和行情线程；已启动时什么也不做。停止后再启动得到全新的账户和行情 */
    public static synchronized void start() throws IOException {
        if (feed != null) return;
        synchronized (LOCK) {
            feed = new Feed();
            real = new Book(feed, "8", 1001, "实盘用户", "13800000001", "real@example.com");
            sim = new Book(feed, "6", 5001, "模拟用户", "13900000001", "sim@example.com");
        }
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            });
            realHttp = http(REAL_PORT, real);
            simHttp = http(SIM_PORT, sim);
            sockets = new Sockets(LONG_PORT, SHORT_PORT);
        } catch (IOException e) {
            stop();
            throw e;
        }
        ticker = daemon("stub-feed", () -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (LOCK) {
                    if (feed == null) return;
                    // Once a second the prices come from the stub's own simulated feed rather than
                    // from live market quotes, and both books then settle orders against those
                    // simulated prices.
                    feed.step();
                    real.check();
                    sim.check();
                    LOCK.notifyAll();
                }
            }
        });
    }

    public static synchronized void stop() {
        if (ticker != null) ticker.interrupt();
        if (sockets != null) sockets.stop();
        if (realHttp != null) realHttp.stop(0);
        if (simHttp != null) simHttp.stop(0);
        if (pool != null) pool.shutdownNow();
        synchronized (LOCK) {
            feed = null;
            real = sim = null;
            LOCK.notifyAll();
        }
        ticker = null; sockets = null; realHttp = simHttp = null; pool = null;
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) System.setProperty("stub.version", a.startsWith("version=") ? a.substring(8) : a);
        start();
        System.out.println("TradeServer: HTTP 127.0.0.1:" + REAL_PORT + " (real) / " + SIM_PORT + " (simulated), sockets "
                + LONG_PORT + " / " + SHORT_PORT);
        Thread.currentThread().join();
    }

    // ---- hooks for tests (in-process) ----

    /** 设置报价（乘 BaseNum 之前的原始报价），随机游走改以此价为中心；立即检查委托成交和止损止盈 */
    public static void setPrice(String code, double price) {
        synchronized (LOCK) {
            Feed.Product p = product(code);
            feed.setPrice(p, price);
            real.check();
            sim.check();
        }
    }

    public static double getPrice(String code) {
        synchronized (LOCK) {
            return product(code).price;
        }
    }

    /** false 时报价不再随机变动（只随 setPrice 变化） */
    public static void setMoving(boolean moving) {
        synchronized (LOCK) {
            feed.moving = moving;
        }
    }

    /** 行情时钟前移 seconds 秒：下一秒走动时，到期的 K 线照常完成并作为 History 发出 */
    public static void shiftClock(long seconds) {
        synchronized (LOCK) {
            feed.shift += seconds;
        }
    }

    /** 账户状态：0 正常，1 或 3 强制下线（3 还会拒绝再次登录）。account 为登录帐号，两套账户都找 */
    public static void setStatus(String account, int status) {
        synchronized (LOCK) {
            account(account).status = status;
        }
    }

    /** IsAllowTrade：false 时该账户的下单、改单、平仓、撤单都被拒绝 */
    public static void setAllowTrade(String account, boolean allow) {
        synchronized (LOCK) {
            account(account).allowTrade = allow ? 1 : 0;
        }
    }

    /** IsValidTime：false 时为非交易时间，两套账户的下单、改单、平仓、撤单都被拒绝 */
    public static void setValidTime(boolean valid) {
        synchronized (LOCK) {
            feed.validTime = valid ? 1 : 0;
        }
    }

    /** 产品的 IsAllowOpenTrade / IsAllowCloseTrade */
    public static void setProductTrade(String code, boolean allowOpen, boolean allowClose) {
        synchronized (LOCK) {
            Feed.Product p = product(code);
            p.allowOpen = allowOpen ? 1 : 0;
            p.allowClose = allowClose ? 1 : 0;
        }
    }

    /** 与 app 相同的密码摘要：MD5(MD5(psw).toUpperCase() + MD5Pwd).toUpperCase() */
    public static String hash(String plain) {
        return md5(md5(plain).toUpperCase() + salt()).toUpperCase();
    }

    // ---- internals ----

    private static Feed.Product product(String code) {
        Feed.Product p = feed.product(code);
        if (p == null) throw new IllegalArgumentException("unknown product " + code);
        return p;
    }

    private static Book.Account account(String account) {
        Book.Account a = real.byAccount(account);
        if (a == null) a = sim.byAccount(account);
        if (a == null) throw new IllegalArgumentException("unknown account " + account);
        return a;
    }

    static boolean validToken(String account, String token) {
        synchronized (LOCK) {
            for (Book b : new Book[]{real, sim}) {
                Book.Account a = b == null ? null : b.byAccount(account);
                if (a != null && a.token != null && a.token.equals(token)) return true;
            }
            return false;
        }
    }

    /** stub.md5pwd，否则 app 的 Util.MD5Pwd（同一 classpath 上时），否则与它相同的 "keightsys" */
    private static String salt() {
        String s = System.getProperty("stub.md5pwd");
        if (s != null) return s;
        try {
            return (String) Class.forName("com.example.zhangle.keightsys_s.Utils.Util").getField("MD5Pwd").get(null);
        } catch (Throwable e) {
            return "keightsys";
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static HttpServer http(int port, Book book) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, book);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Book book) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/update/k8s.apk")) {
            reply(ex, "application/vnd.android.package-archive", APK);
            return;
        }
        Map<String, Object> res = new LinkedHashMap<>();
        String[] parts = path.split("/");
        try {
            if (parts.length != 3) throw new Book.Err("404", "未知的请求" + path);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject req;
            try {
                req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Book.Err("400", "请求格式错误");
            }
            Object result;
            synchronized (LOCK) {
                result = book.handle(parts[1], parts[2], req);
            }
            res.put("Code", "0");
            res.put("Message", "成功");
            res.put("Tresult", result);
        } catch (Book.Err e) {
            res.put("Code", e.code);
            res.put("Message", e.getMessage());
            res.put("Tresult", null);
        }
        reply(ex, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
