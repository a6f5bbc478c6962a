// Part of the stand-in for the app's trading server: one set of accounts, orders and history (real or simulated).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps accounts, open positions, pending entrust orders and closed history in memory, and answers
 * requests routed by the "type/action" string in handle, throwing Err with a code on failure. Both
 * market and entrust orders pass through newOrder, which checks the account, product, direction,
 * volume, stop prices and available funds (balance plus floating profit minus margin on positions
 * and entrusts). Market orders open at once, while entrusts wait for check(). check() is meant to
 * run after prices move: it fills entrusts whose price is crossed, closes positions at their
 * stops, then closes the closable positions of accounts whose risk rate falls below
 * LIQUIDATION_RATE.
 */
final class Book {
    static final int MIN_VOLUME = 1, MAX_VOLUME = 10;
    static final float LIQUIDATION_RATE = 50, BALANCE_WARN_RATE = 80;

    static final class Err extends RuntimeException {
        final String code;
        Err(String code, String msg) { super(msg); this.code = code; }
    }

    static final class Account {
        int id, status, allowTrade = 1;
        String account, name, phone, email, pwd, plain, token;
        double balance;
    }

    static final class Order {
        int id, userId, productId, deal, isLoss, isProfit, deputeType;
        double count, open, loss, profit, depute, fee, interest, close;
        String orderNum, openTime, createTime, closeTime, openType;
    }

    final String prefix;
    final Feed feed;
    final List<Account> accounts = new ArrayList<>();
    final List<Order> positions = new ArrayList<>(), entrusts = new ArrayList<>(), history = new ArrayList<>();
    private int nextUser, nextAccount, nextOrder = 1;

    Book(Feed feed, String prefix, int firstUserId, String name, String phone, String email) {
        this.feed = feed;
        this.prefix = prefix;
        this.nextUser = firstUserId;
        this.nextAccount = 1;
        Account a = newAccount(name, phone, email, null);
        a.plain = "123456";
    }

    private Account newAccount(String name, String phone, String email, String pwd) {
        Account a = new Account();
        a.id = nextUser++;
        a.account = prefix + String.format("%05d", nextAccount++);
        a.name = name; a.phone = phone; a.email = email; a.pwd = pwd;
        a.balance = 100000;
        accounts.add(a);
        return a;
    }

    static String now() { return LocalDateTime.now().format(Feed.FMT); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) throw new Err("1", "缺少参数" + k);
        return e.getAsString().trim();
    }

    static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            throw new Err("1", "参数错误" + k);
        }
    }

    Account byAccount(String account) {
        for (Account a : accounts) if (a.account.equals(account)) return a;
        return null;
    }

    private Account user(JsonObject req, String key) {
        int id = (int) num(req, key);
        for (Account a : accounts) if (a.id == id) return a;
        throw new Err("1", "用户不存在");
    }

    private Order find(List<Order> list, int id, String what) {
        for (Order o : list) if (o.id == id) return o;
        throw new Err("1", what + "不存在");
    }

    private Account owner(Order o) {
        for (Account a : accounts) if (a.id == o.userId) return a;
        throw new Err("1", "用户不存在");
    }

    private void canTrade(Account a) {
        if (a.status == 1 || a.status == 3) throw new Err("1", "您已被强制下线");
        if (a.allowTrade != 1) throw new Err("1", "该账户不允许交易");
        if (feed.validTime != 1) throw new Err("1", "非交易时间");
    }

    /** 平仓方向的现价：买单按卖出价平，卖单按买入价平 */
    private double exitPrice(Order o) {
        Feed.Product p = feed.product(o.productId);
        return o.deal == 1 ? p.sell() : p.buy();
    }

    private double profitAndLoss(Order o, double exit) {
        Feed.Product p = feed.product(o.productId);
        return Feed.round((o.deal == 1 ? exit - o.open : o.open - exit) * p.contract * o.count, 2);
    }

    private double margin(Order o, double price) {
        Feed.Product p = feed.product(o.productId);
        return Feed.round(price * p.contract * o.count * p.marginRate, 2);
    }

    /** 止损止盈须在正确的一侧：买单 止损 < 参考价 < 止盈，卖单相反 */
    private static void checkStops(Order o, double ref) {
        if (o.isLoss == 1 && (o.deal == 1 ? o.loss >= ref : o.loss <= ref)) throw new Err("1", "止损价格不正确");
        if (o.isProfit == 1 && (o.deal == 1 ? o.profit <= ref : o.profit >= ref)) throw new Err("1", "止盈价格不正确");
    }

    private void readStops(Order o, JsonObject req) {
        o.isLoss = (int) num(req, "IsLoss") == 1 ? 1 : 2;
        o.isProfit = (int) num(req, "IsProfit") == 1 ? 1 : 2;
        o.loss = o.isLoss == 1 ? num(req, "LossPrice") : 0;
        o.profit = o.isProfit == 1 ? num(req, "ProfitPrice") : 0;
    }

    /** 委托价须在现价正确的一侧：限价买 < 买价，止损买 > 买价，限价卖 > 卖价，止损卖 < 卖价 */
    private void checkDepute(Order o) {
        Feed.Product p = feed.product(o.productId);
        double now = o.deal == 1 ? p.buy() : p.sell();
        boolean above = (o.deal == 1) == (o.deputeType == 2);
        if (above ? o.depute <= now : o.depute >= now) throw new Err("1", "委托价格不正确");
    }

    private Order newOrder(JsonObject req, Account a, boolean entrust) {
        canTrade(a);
        Order o = new Order();
        o.userId = a.id;
        o.openType = entrust ? "委托建仓" : "市价建仓";
        o.productId = (int) num(req, "ProductID");
        Feed.Product p = feed.product(o.productId);
        if (p == null) throw new Err("1", "产品不存在");
        if (p.allowOpen != 1) throw new Err("1", "该产品暂停交易");
        o.deal = (int) num(req, "Deal");
        if (o.deal != 1 && o.deal != 2) throw new Err("1", "买卖方向错误");
        o.count = num(req, "OrderCount");
        if (o.count < MIN_VOLUME || o.count > MAX_VOLUME) throw new Err("1", "手数须在" + MIN_VOLUME + "到" + MAX_VOLUME + "之间");
        readStops(o, req);
        o.fee = -Feed.round(p.feePerLot * o.count, 2);
        double price;
        if (entrust) {
            o.deputeType = (int) num(req, "DeputeType");
            if (o.deputeType != 1 && o.deputeType != 2) throw new Err("1", "委托类型错误");
            o.depute = Feed.round(num(req, "DeputePrice"), p.scale);
            checkDepute(o);
            checkStops(o, o.depute);
            price = o.depute;
        } else {
            price = o.deal == 1 ? p.buy() : p.sell();
            checkStops(o, exitPrice(o));
        }
        if (margin(o, price) - o.fee > available(a)) throw new Err("1", "可用资金不足");
        o.id = nextOrder++;
        o.orderNum = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id);
        o.createTime = now();
        return o;
    }

    private void open(Order o, Account a) {
        o.open = o.deal == 1 ? feed.product(o.productId).buy() : feed.product(o.productId).sell();
        o.openTime = now();
        a.balance += o.fee;
        positions.add(o);
    }

    private void close(Order o) {
        Account a = owner(o);
        o.close = exitPrice(o);
        o.closeTime = now();
        a.balance += profitAndLoss(o, o.close) + o.interest;
        positions.remove(o);
        history.add(o);
    }

    private double floating(Account a) {
        double sum = 0;
        for (Order o : positions) if (o.userId == a.id) sum += profitAndLoss(o, exitPrice(o));
        return sum;
    }

    private double usedMargin(Account a, List<Order> list) {
        double sum = 0;
        for (Order o : list) if (o.userId == a.id) sum += margin(o, list == entrusts ? o.depute : o.open);
        return sum;
    }

    private double available(Account a) {
        return a.balance + floating(a) - usedMargin(a, positions) - usedMargin(a, entrusts);
    }

    /** 风险率 = 净值 / 占用保证金 * 100，没有持仓时为 0 */
    private float risk(Account a) {
        double m = usedMargin(a, positions);
        return m > 0 ? (float) Feed.round((a.balance + floating(a)) / m * 100, 2) : 0f;
    }

    /** 价格变动后：委托成交、止损止盈平仓、风险率低于爆仓比率时全部平仓（暂停平仓的产品除外） */
    void check() {
        for (Order o : new ArrayList<>(entrusts)) {
            Feed.Product p = feed.product(o.productId);
            double now = o.deal == 1 ? p.buy() : p.sell();
            boolean above = (o.deal == 1) == (o.deputeType == 2);
            if (above ? now >= o.depute : now <= o.depute) {
                entrusts.remove(o);
                open(o, owner(o));
            }
        }
        for (Order o : new ArrayList<>(positions)) {
            double exit = exitPrice(o);
            boolean hitLoss = o.isLoss == 1 && (o.deal == 1 ? exit <= o.loss : exit >= o.loss);
            boolean hitProfit = o.isProfit == 1 && (o.deal == 1 ? exit >= o.profit : exit <= o.profit);
            if (hitLoss || hitProfit) close(o);
        }
        for (Account a : accounts) {
            if (usedMargin(a, positions) > 0 && risk(a) < LIQUIDATION_RATE) {
                for (Order o : new ArrayList<>(positions)) {
                    if (o.userId == a.id && feed.product(o.productId).allowClose == 1) close(o);
                }
            }
        }
    }

    private Map<String, Object> page(JsonObject req, List<Map<String, Object>> rows) {
        int index = Math.max(1, (int) num(req, "PageIndex")), size = Math.max(1, (int) num(req, "PageSize"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Result", rows.subList(Math.min(rows.size(), (index - 1) * size), Math.min(rows.size(), index * size)));
        r.put("TotalCount", rows.size());
        return r;
    }

    private static String dealName(Order o) { return o.deal == 1 ? "买入" : "卖出"; }

    private Map<String, Object> orderBean(Order o, int row, boolean entrust) {
        Feed.Product p = feed.product(o.productId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", o.id);
        m.put("RowNumber", row);
        m.put("UserID", o.userId);
        m.put("ProductID", o.productId);
        m.put("ProductName", p.name);
        m.put("DealName", dealName(o));
        m.put("OrderCount", (float) o.count);
        m.put("OrderNum", o.orderNum);
        m.put("OrderTypeName", entrust ? "委托单" : "持仓单");
        m.put("OpenType", o.openType);
        m.put("OpenPrice", p.fmt(entrust ? o.depute : o.open));
        m.put("OpenTime", entrust ? o.createTime : o.openTime);
        m.put("NowPrice", p.fmt(entrust ? (o.deal == 1 ? p.buy() : p.sell()) : exitPrice(o)));
        m.put("IsLoss", o.isLoss);
        m.put("LossPrice", p.fmt(o.loss));
        m.put("IsProfit", o.isProfit);
        m.put("ProfitPrice", p.fmt(o.profit));
        m.put("ProcessFee", money(o.fee));
        m.put("Interest", money(o.interest));
        m.put("OccupyFunds", money(margin(o, entrust ? o.depute : o.open)));
        m.put("CreateTime", o.createTime);
        m.put("DeputeName", entrust ? (o.deputeType == 1 ? "限价" : "止损") + dealName(o) : null);
        m.put("DeputePrice", entrust ? p.fmt(o.depute) : null);
        return m;
    }

    private Map<String, Object> historyBean(Order o, int row) {
        Feed.Product p = feed.product(o.productId);
        double pl = profitAndLoss(o, o.close);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", "" + o.id);
        m.put("RowNumber", "" + row);
        m.put("UserID", "" + o.userId);
        m.put("ProductID", "" + o.productId);
        m.put("ProductName", p.name);
        m.put("DealName", dealName(o));
        m.put("OrderCount", "" + (float) o.count);
        m.put("OrderNum", o.orderNum);
        m.put("OpenType", o.openType);
        m.put("OpenPrice", p.fmt(o.open));
        m.put("OpenTime", o.openTime);
        m.put("ClosePrice", p.fmt(o.close));
        m.put("CloseTime", o.closeTime);
        m.put("Points", "" + Math.round((o.deal == 1 ? o.close - o.open : o.open - o.close) * Math.pow(10, p.scale)));
        m.put("ProfitAndLoss", money(pl));
        m.put("ProcessFee", money(o.fee));
        m.put("Interest", money(o.interest));
        m.put("NetProfit", money(pl + o.fee + o.interest));
        return m;
    }

    private List<Map<String, Object>> rows(List<Order> list, Account a, int kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Order o = list.get(i);
            if (o.userId != a.id) continue;
            rows.add(kind == 2 ? historyBean(o, rows.size() + 1) : orderBean(o, rows.size() + 1, kind == 1));
        }
        return rows;
    }

    private Map<String, Object> userInfo(Account a) {
        double fl = 0, net = 0;
        for (Order o : positions) {
            if (o.userId != a.id) continue;
            double pl = profitAndLoss(o, exitPrice(o));
            fl += pl;
            net += pl + o.fee + o.interest;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AccountMoney", money(a.balance));
        m.put("AccountNet", money(a.balance + fl));
        m.put("AvailableMoney", money(available(a)));
        m.put("ProfitAndLossNet", money(net));
        m.put("ProLoss", (float) Feed.round(fl, 2));
        m.put("MarginMoney", (float) Feed.round(usedMargin(a, positions), 2));
        m.put("LossWarnRate", risk(a));
        m.put("LiquidationRate", LIQUIDATION_RATE);
        m.put("BalanceWarnRate", BALANCE_WARN_RATE);
        int billing = 0, dele = 0;
        for (Order o : positions) if (o.userId == a.id) billing++;
        for (Order o : entrusts) if (o.userId == a.id) dele++;
        m.put("Billing", billing);
        m.put("DeleCount", dele);
        m.put("Status", a.status);
        m.put("EntrustDeadLine", 3);
        m.put("IsAllowTrade", a.allowTrade);
        m.put("IsValidTime", feed.validTime);
        m.put("Scale", 2f);
        m.put("MinVolume", MIN_VOLUME);
        m.put("MaxVolume", MAX_VOLUME);
        m.put("AllowBulkWare", 0);
        m.put("AllowFlashTrade", 1);
        m.put("AllowReverseTrade", 1);
        m.put("AllowTwowayTrade", 1);
        m.put("SystemTime", now());
        return m;
    }

    /** 处理 /{type}/{action}，返回 Tresult；出错时抛出 Err */
    Object handle(String type, String action, JsonObject req) {
        switch (type + "/" + action) {
            case "User/Query1000": {
                String phone = str(req, "Phone");
                for (Account a : accounts) if (a.phone.equals(phone)) throw new Err("1", "该手机号已注册");
                Account a = newAccount(str(req, "Name"), phone, str(req, "Email"), str(req, "Password"));
                return Map.of("Account", a.account);
            }
            case "User/Query1001": {
                Account a = byAccount(str(req, "Account"));
                if (a == null) throw new Err("1", "账户不存在");
                String pwd = str(req, "Pwd");
                if (!pwd.equals(a.pwd != null ? a.pwd : TradeServer.hash(a.plain))) throw new Err("1", "密码错误");
                if (a.status == 3) throw new Err("1", "账户已被冻结");
                a.status = 0;
                a.token = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Version", System.getProperty("stub.version", "1.0"));
                m.put("Name", a.name);
                m.put("Token", a.token);
                m.put("ID", a.id);
                return m;
            }
            case "User/Query1002":
                user(req, "ID").token = null;
                return null;
            case "User/Query1003": {
                Account a = byAccount(str(req, "Account"));
                if (a == null) throw new Err("1", "账户不存在");
                if (!a.phone.equals(str(req, "Phone")) || !a.email.equalsIgnoreCase(str(req, "Email"))) {
                    throw new Err("1", "手机号或邮箱与账户不符");
                }
                a.pwd = str(req, "Password");
                return null;
            }
            case "User/Query1911":
                return userInfo(user(req, "ID"));
            case "System/Query9100": {
                String token = str(req, "Token");
                for (Account a : accounts) if (token.equals(a.token)) return now();
                throw new Err("1", "登录已失效");
            }
            case "System/Query9606":
                return News.list(str(req, "TypeName"), (int) num(req, "PageSize"));
            case "System/Query9608":
                return News.detail((int) num(req, "ID"));
            case "Product/Query4906": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Feed.Product p : feed.products) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("ID", p.id);
                    m.put("ProductName", p.name);
                    m.put("TableName", p.code);
                    m.put("BaseNum", p.baseNum);
                    m.put("Fixedly", p.fixedly);
                    m.put("Scale", p.scale);
                    m.put("Contract", p.contract);
                    m.put("EntrustSize", p.entrustSize);
                    m.put("LossSize", p.lossSize);
                    m.put("ProfitSize", p.profitSize);
                    m.put("IsAllowOpenTrade", p.allowOpen);
                    m.put("IsAllowCloseTrade", p.allowClose);
                    list.add(m);
                }
                return list;
            }
            case "Order/Query5712": {
                Account a = user(req, "UserID");
                Order o = newOrder(req, a, false);
                open(o, a);
                return null;
            }
            case "Order/Query5902": {
                Account a = user(req, "UserID");
                entrusts.add(newOrder(req, a, true));
                return null;
            }
            case "Order/Query5711":
                return page(req, rows(positions, user(req, "UserID"), 0));
            case "Order/Query5909":
                return page(req, rows(entrusts, user(req, "UserID"), 1));
            case "Order/Query5809":
                return page(req, rows(history, user(req, "UserID"), 2));
            case "Order/Query5714": {
                Order o = find(positions, (int) num(req, "OrderID"), "订单");
                Order changed = changeable(o);
                readStops(changed, req);
                checkStops(changed, exitPrice(o));
                copyStops(changed, o);
                return null;
            }
            case "Order/Query5705": {
                Order o = find(positions, (int) num(req, "ID"), "订单");
                changeable(o);
                close(o);
                return null;
            }
            case "Order/Query5910": {
                Order o = find(entrusts, (int) num(req, "OrderID"), "委托单");
                Order changed = changeable(o);
                changed.depute = Feed.round(num(req, "DeputePrice"), feed.product(o.productId).scale);
                readStops(changed, req);
                checkDepute(changed);
                checkStops(changed, changed.depute);
                o.depute = changed.depute;
                copyStops(changed, o);
                return null;
            }
            case "Order/Query5904": {
                Order o = find(entrusts, (int) num(req, "ID"), "委托单");
                changeable(o);
                entrusts.remove(o);
                return null;
            }
            default:
                throw new Err("404", "未知的请求" + type + "/" + action);
        }
    }

    /** 检查账户和产品是否允许操作，返回一份可修改的副本 */
    private Order changeable(Order o) {
        canTrade(owner(o));
        if (feed.product(o.productId).allowClose != 1) throw new Err("1", "该产品暂停交易");
        Order c = new Order();
        c.deal = o.deal;
        c.deputeType = o.deputeType;
        c.productId = o.productId;
        return c;
    }

    private static void copyStops(Order from, Order to) {
        to.isLoss = from.isLoss; to.loss = from.loss;
        to.isProfit = from.isProfit; to.profit = from.profit;
    }
}
