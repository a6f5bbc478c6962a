// Part of the stand-in for the app's trading server: the long quote socket (8076) and the short history socket (8077).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

final class Sockets {
    static final int MAX_MESSAGE = 1024;

    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    Sockets(int longPort, int shortPort) throws IOException {
        listen(longPort, true);
        listen(shortPort, false);
    }

    private void listen(int port, boolean isLong) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        servers.add(ss);
        TradeServer.daemon("socket-" + port, () -> {
            while (running) {
                try {
                    Socket s = ss.accept();
                    clients.add(s);
                    TradeServer.daemon("client-" + port, () -> {
                        try {
                            s.setTcpNoDelay(true);
                            if (isLong) serveLong(s); else serveShort(s);
                        } catch (Exception ignored) {
                        } finally {
                            clients.remove(s);
                            try { s.close(); } catch (IOException ignored) { }
                        }
                    });
                } catch (IOException e) {
                    if (!running) return;
                }
            }
        });
    }

    void stop() {
        running = false;
        for (ServerSocket ss : servers) try { ss.close(); } catch (IOException ignored) { }
        for (Socket s : clients) try { s.close(); } catch (IOException ignored) { }
    }

    static Map<String, String> parse(String request) {
        Map<String, String> kv = new HashMap<>();
        for (String part : request.split("\\|")) {
            int i = part.indexOf('=');
            if (i > 0) kv.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
        }
        return kv;
    }

    static String decode(byte[] b) {
        try {
            return new String(Base64.getDecoder().decode(new String(b, StandardCharsets.US_ASCII).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static byte[] message(boolean ok, String content, String msg) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("result", ok ? "true" : "false");
        m.put("content", content);
        m.put("msg", msg);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(TradeServer.GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一条消息一次写出，之后稍停，免得两条消息被客户端一次读到 */
    private static void write(OutputStream out, byte[] b) throws IOException, InterruptedException {
        out.write(b);
        out.flush();
        Thread.sleep(20);
    }

    /** 按 tag：records 发送，每条 gzip 后不超过 1024 字节；head 的记录（M1 报价）每条都带上 */
    private static void sendRecords(OutputStream out, String tag, List<String> head, List<String> rest)
            throws IOException, InterruptedException {
        List<String> cur = new ArrayList<>(head);
        for (String r : rest) {
            cur.add(r);
            if (cur.size() > head.size() + 1 && message(true, tag + "：" + String.join(";", cur), "").length > MAX_MESSAGE) {
                cur.remove(cur.size() - 1);
                write(out, message(true, tag + "：" + String.join(";", cur), ""));
                cur = new ArrayList<>(head);
                cur.add(r);
            }
        }
        if (!cur.isEmpty()) write(out, message(true, tag + "：" + String.join(";", cur), ""));
    }

    /** 客户端不关闭输出：读到能解出 action= 且安静 150ms 为止 */
    private void serveLong(Socket s) throws Exception {
        s.setSoTimeout(150);
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        long deadline = System.currentTimeMillis() + 10000;
        String request = "";
        while (System.currentTimeMillis() < deadline) {
            try {
                int n = in.read(b);
                if (n < 0) break;
                buf.write(b, 0, n);
            } catch (SocketTimeoutException quiet) {
                request = decode(buf.toByteArray());
                if (request.contains("action=")) break;
            }
        }
        request = decode(buf.toByteArray());
        Map<String, String> kv = parse(request);
        OutputStream out = s.getOutputStream();
        if (!"validate".equals(kv.get("action")) || !TradeServer.validToken(kv.get("account"), kv.get("token"))) {
            write(out, message(false, "", "验证失败，请重新登录"));
            return;
        }
        long seen;
        String lastClose;
        synchronized (TradeServer.LOCK) {
            seen = TradeServer.feed.tick;
            lastClose = TradeServer.feed.lastClose();
        }
        write(out, message(true, "LastClose：" + lastClose, ""));
        while (running && !s.isClosed()) {
            List<String> head, rest = new ArrayList<>(), done;
            synchronized (TradeServer.LOCK) {
                while (running && TradeServer.feed.tick == seen) TradeServer.LOCK.wait(1500);
                if (!running) return;
                done = TradeServer.feed.finishedSince(seen);
                seen = TradeServer.feed.tick;
                head = TradeServer.feed.liveRecords("M1");
                for (int i = 1; i < Feed.TYPES.length; i++) rest.addAll(TradeServer.feed.liveRecords(Feed.TYPES[i]));
            }
            if (!done.isEmpty()) sendRecords(out, "History", new ArrayList<>(), done);
            sendRecords(out, "Live", head, rest);
        }
    }

    /** action=gethistory|code=XAU|interval=M5|count=2000，读到 EOF 为止，回复后关闭 */
    private void serveShort(Socket s) throws Exception {
        s.setSoTimeout(10000);
        Map<String, String> kv = parse(decode(s.getInputStream().readAllBytes()));
        OutputStream out = s.getOutputStream();
        String type = kv.getOrDefault("interval", "");
        String content = null;
        synchronized (TradeServer.LOCK) {
            Feed.Product p = TradeServer.feed.product(kv.getOrDefault("code", ""));
            if ("gethistory".equals(kv.get("action")) && p != null && List.of(Feed.TYPES).contains(type)) {
                int count;
                try {
                    count = Integer.parseInt(kv.getOrDefault("count", "2000"));
                } catch (NumberFormatException e) {
                    count = 2000;
                }
                content = TradeServer.feed.history(p, type, count);
            }
        }
        out.write(content != null ? message(true, content, "") : message(false, "", "请求错误"));
        out.flush();
    }
}
