// Part of the stand-in for the app's trading server: products, live quotes and K-line bars.
package stub.server;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Feed {
    static final String[] TYPES = {"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int SEED_BARS = 300, KEEP_BARS = 2500, KEEP_FINISHED = 500;

    static final class Product {
        int id, scale, contract, allowOpen = 1, allowClose = 1;
        String name, code;
        float baseNum = 1, fixedly, entrustSize, lossSize, profitSize;
        double base, price, vol, marginRate = 0.05, feePerLot;

        Product(int id, String name, String code, int scale, double base, double vol, float fixedly,
                int contract, float size, double feePerLot) {
            this.id = id; this.name = name; this.code = code; this.scale = scale;
            this.base = base; this.price = base; this.vol = vol; this.fixedly = fixedly;
            this.contract = contract; this.entrustSize = size; this.lossSize = size; this.profitSize = size;
            this.feePerLot = feePerLot;
        }

        /** 卖出价 = 报价 * BaseNum；买入价 = 卖出价 + Fixedly（与 app 的计算一致） */
        double sell() { return round(price * baseNum, scale); }
        double buy() { return round(sell() + fixedly, scale); }
        String fmt(double v) { return String.format(Locale.ROOT, "%." + scale + "f", v); }
    }

    static final class Bar {
        LocalDateTime time;
        double open, high, low, close;
        Bar(LocalDateTime time, double o, double h, double l, double c) { this.time = time; open = o; high = h; low = l; close = c; }
    }

    final List<Product> products = new ArrayList<>();
    /** key code + type; the last bar of each list is the live (unfinished) one */
    final Map<String, List<Bar>> bars = new HashMap<>();
    /** finished bars as History records, each with the tick number it finished in */
    final List<Object[]> finished = new ArrayList<>();
    long tick;
    /** 行情时钟比真实时间快的秒数（TradeServer.shiftClock） */
    long shift;
    boolean moving = true;
    int validTime = 1;
    private final Random random = new Random();

    Feed() {
        products.add(new Product(1, "现货黄金", "XAU", 2, 1900.00, 0.15, 0.50f, 100, 1.0f, 30));
        products.add(new Product(2, "现货白银", "XAG", 3, 23.500, 0.004, 0.040f, 5000, 0.05f, 25));
        products.add(new Product(3, "美国原油", "OIL", 2, 75.00, 0.02, 0.05f, 1000, 0.20f, 20));
        LocalDateTime now = LocalDateTime.now();
        for (Product p : products) {
            for (String type : TYPES) {
                seed(p, type, now);
            }
        }
    }

    static double round(double v, int scale) {
        return Math.round(v * Math.pow(10, scale)) / Math.pow(10, scale);
    }

    Product product(String code) {
        for (Product p : products) if (p.code.equalsIgnoreCase(code)) return p;
        return null;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    static LocalDateTime start(String type, LocalDateTime t) {
        LocalDateTime m = t.truncatedTo(ChronoUnit.MINUTES);
        switch (type) {
            case "M1": return m;
            case "M5": return m.withMinute(m.getMinute() / 5 * 5);
            case "M15": return m.withMinute(m.getMinute() / 15 * 15);
            case "M30": return m.withMinute(m.getMinute() / 30 * 30);
            case "H1": return t.truncatedTo(ChronoUnit.HOURS);
            case "H4": return t.truncatedTo(ChronoUnit.HOURS).withHour(t.getHour() / 4 * 4);
            case "D1": return t.truncatedTo(ChronoUnit.DAYS);
            case "W1": return t.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            default: return t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
        }
    }

    static LocalDateTime previous(String type, LocalDateTime s) {
        switch (type) {
            case "W1": return s.minusWeeks(1);
            case "MN": return s.minusMonths(1);
            case "D1": return s.minusDays(1);
            case "H4": return s.minusHours(4);
            case "H1": return s.minusHours(1);
            default: return s.minusMinutes(Integer.parseInt(type.substring(1)));
        }
    }

    static long seconds(String type) {
        switch (type) {
            case "W1": return 7 * 86400;
            case "MN": return 30 * 86400;
            case "D1": return 86400;
            case "H4": return 4 * 3600;
            case "H1": return 3600;
            default: return 60L * Integer.parseInt(type.substring(1));
        }
    }

    /** 生成一段以当前价结束的随机历史 K 线，最后一根为当前未完成的 K 线 */
    private void seed(Product p, String type, LocalDateTime now) {
        double sigma = Math.min(p.vol * Math.sqrt(seconds(type)), p.base * 0.02);
        LocalDateTime t = start(type, now);
        List<Bar> list = new ArrayList<>();
        double close = p.price;
        list.add(new Bar(t, close, close, close, close));
        for (int i = 0; i < SEED_BARS; i++) {
            t = previous(type, t);
            double open = close + random.nextGaussian() * sigma + (p.base - close) * 0.05;
            open = Math.max(round(open, p.scale), p.base * 0.5);
            double high = round(Math.max(open, close) + Math.abs(random.nextGaussian()) * sigma / 2, p.scale);
            double low = round(Math.min(open, close) - Math.abs(random.nextGaussian()) * sigma / 2, p.scale);
            list.add(0, new Bar(t, open, high, low, close));
            close = open;
        }
        Bar live = list.get(list.size() - 1);
        live.open = list.get(list.size() - 2).close;
        live.high = Math.max(live.open, live.close);
        live.low = Math.min(live.open, live.close);
        bars.put(p.code + type, list);
    }

    /** 每秒一次：随机游走并更新 K 线 */
    void step() {
        for (Product p : products) {
            if (moving) {
                double v = p.price + (p.base - p.price) * 0.02 + random.nextGaussian() * p.vol;
                p.price = round(Math.max(v, p.base * 0.5), p.scale);
            }
            update(p, LocalDateTime.now().plusSeconds(shift));
        }
        tick++;
    }

    void setPrice(Product p, double price) {
        p.price = round(price, p.scale);
        p.base = p.price;
        update(p, LocalDateTime.now().plusSeconds(shift));
    }

    private void update(Product p, LocalDateTime now) {
        for (String type : TYPES) {
            List<Bar> list = bars.get(p.code + type);
            Bar live = list.get(list.size() - 1);
            LocalDateTime s = start(type, now);
            if (live.time.isBefore(s)) {
                finished.add(new Object[]{tick + 1, historyRecord(p, type, live)});
                if (finished.size() > KEEP_FINISHED) finished.remove(0);
                live = new Bar(s, p.price, p.price, p.price, p.price);
                list.add(live);
                if (list.size() > KEEP_BARS) list.remove(0);
            }
            live.high = Math.max(live.high, p.price);
            live.low = Math.min(live.low, p.price);
            live.close = p.price;
        }
    }

    /** History 记录：intime,type,open,high,low,close,time */
    static String historyRecord(Product p, String type, Bar b) {
        return p.code + "," + type + "," + p.fmt(b.open) + "," + p.fmt(b.high) + "," + p.fmt(b.low) + ","
                + p.fmt(b.close) + "," + b.time.format(FMT);
    }

    /** 实时记录：intime,open,high,low,close,time,type */
    List<String> liveRecords(String type) {
        List<String> out = new ArrayList<>();
        for (Product p : products) {
            List<Bar> list = bars.get(p.code + type);
            Bar b = list.get(list.size() - 1);
            out.add(p.code + "," + p.fmt(b.open) + "," + p.fmt(b.high) + "," + p.fmt(b.low) + "," + p.fmt(b.close)
                    + "," + b.time.format(FMT) + "," + type);
        }
        return out;
    }

    /** 昨收：上一根日线的收盘价 */
    String lastClose() {
        StringBuilder sb = new StringBuilder();
        for (Product p : products) {
            List<Bar> d1 = bars.get(p.code + "D1");
            sb.append(sb.length() > 0 ? ";" : "").append(p.code).append('=').append(p.fmt(d1.get(d1.size() - 2).close));
        }
        return sb.toString();
    }

    /** 短连接历史：最多 count 根已完成的 K 线，旧的在前，open,high,low,close,time */
    String history(Product p, String type, int count) {
        List<Bar> list = bars.get(p.code + type);
        int end = list.size() - 1;
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, end - count); i < end; i++) {
            Bar b = list.get(i);
            sb.append(sb.length() > 0 ? ";" : "").append(p.fmt(b.open)).append(',').append(p.fmt(b.high)).append(',')
                    .append(p.fmt(b.low)).append(',').append(p.fmt(b.close)).append(',').append(b.time.format(FMT));
        }
        return sb.toString();
    }

    List<String> finishedSince(long seen) {
        List<String> out = new ArrayList<>();
        for (Object[] f : finished) if ((Long) f[0] > seen) out.add((String) f[1]);
        return out;
    }
}
