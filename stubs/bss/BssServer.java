// Stand-in for the app's backend (BSS): serves every path NetUtil calls under /ego/vpn-bss/, in memory, from /bss/seed.json.
package bss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs an embedded JDK HttpServer under /ego/vpn-bss/ that answers JSON envelopes of code,
 * message, success and data, plus small HTML pages, all built from in-memory maps and the seed
 * resource. The handle method is synchronized, so requests run one at a time over the shared
 * verification codes, users, tokens, bills and the single seq counter that numbers user ids, node
 * ports, coupon ids and bill ids. Routes in route's first switch need no login; every other route
 * looks up the user by the Authorization token and fails with HTTP 508 when the token is unknown.
 * A code login checks and consumes a six-digit code that lasts five minutes, and on first use it
 * registers the account with coupons copied from the seed. A bill is priced from a seed package
 * and an optional coupon, and it is paid only when the client reports "0" to bill/payment, which
 * moves the plan's deadline forward. lastCode and endPlan let tests read codes and expire plans,
 * and start must run before port or stop.
 */
public class BssServer {
    static final String BASE = "/ego/vpn-bss/";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR, CODE_TTL = 5 * 60_000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        String id, account, password, referralCode, upline, regionId, nodeSize, nodePassword;
        int port, packageId, unusedReferralHours, usedReferralHours, profit;
        long deadline;
        final Map<String, String> devices = new LinkedHashMap<>();
        final List<JsonObject> coupons = new ArrayList<>();
    }

    static class Bill {
        String id, tradeNo, payChannel, type, regionId, couponId, status = "1";
        User user;
        JsonObject pkg;
        int num, price;
        long created;
    }

    private final String host;
    private final int port;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, time sent}
    private final Map<String, User> users = new LinkedHashMap<>(); // account -> user
    private final Map<String, User> tokens = new HashMap<>(); // login and H5 tokens, without "Bearer "
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private int seq;
    private HttpServer server;

    public BssServer(int port) {
        this("127.0.0.1", port);
    }

    public BssServer(String host, int port) {
        this.host = host;
        this.port = port;
        try (InputStream in = BssServer.class.getResourceAsStream("/bss/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("no /bss/seed.json", e);
        }
    }

    public BssServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        log("listening on http://" + host + ":" + server.getAddress().getPort() + BASE);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // The last verification code sent to this number (as the app sends it: no "+" nor "+86")
    public synchronized String lastCode(String phone) {
        String[] sent = codes.get(phone);
        return sent == null ? null : sent[0];
    }

    // Test hook: the account's plan runs out now
    public synchronized void endPlan(String account) {
        users.get(account).deadline = System.currentTimeMillis();
    }

    public static void main(String[] args) throws IOException {
        new BssServer(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 443).start();
    }

    static void log(String line) {
        System.out.println("[bss] " + line);
    }

    /** A failure the app sees as an HTTP status (508) or as a BaseResponse code under HTTP 200. */
    static class Fail extends RuntimeException {
        final int http;
        final String code;

        Fail(int http, String code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }

        Fail(String code, String message) {
            this(200, code, message);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String route = ex.getRequestMethod() + " " + path;
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            if (path.startsWith("h5/")) {
                out = page(ex, path.substring(3).replace(".html", ""), q);
                type = "text/html; charset=utf-8";
            } else {
                out = GSON.toJson(route(ex, route, path, q));
            }
        } catch (Fail f) {
            status = f.http;
            out = GSON.toJson(answer(f.code, f.getMessage(), null));
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(answer("500", String.valueOf(e), null));
        }
        log(route + " -> " + status);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(HttpExchange ex, String route, String path, Map<String, String> q) throws IOException {
        if (route.startsWith("GET user/register/") && path.endsWith("/check")) {
            return ok(users.containsKey(path.substring("user/register/".length(), path.length() - "/check".length())));
        }
        switch (route) {
            case "GET verify/send":
            case "GET verify/oversea/send": return sendCode(q.get("telNumber"));
            case "POST user/login": return login(body(ex));
            case "PUT user/reset": return reset(body(ex));
            case "GET h5-page": return ok(h5Pages(ex));
            case "GET price-packages/region": return ok(seed.getAsJsonArray("pricePackages"));
            case "GET price-packages/support-info": return supportInfo(q.get("size"));
            case "GET region-configs": return ok(lines(l -> !"true".equals(q.get("switchable")) || l.get("switchable").getAsBoolean()));
            case "GET region-configs/size": return ok(lines(l -> allows(l, q.get("size"))));
            case "GET notices/login-rolling": return ok(notices("guest", "rolling"));
            case "GET notices/login-global": return ok(notices("guest", "dialog"));
            case "GET version/version-upgrade/android": return version(ex);
            default:
        }
        User user = user(ex);
        switch (route) {
            case "PUT user/token": user.password = body(ex).get("password").getAsString(); return ok(userBean(user, null));
            case "DELETE user/admin/userId": return deleteUser(user);
            case "GET user/token/h5": return ok(newToken(user));
            case "POST client-device/add": return addDevice(user, body(ex));
            case "GET client-device/user-id": return ok(devices(user));
            case "DELETE client-device": return unbind(user, q.get("clientDeviceId"));
            case "GET coupons": return ok(user.coupons);
            case "GET serve-account-region": return serveAccount(user);
            case "PUT region-configs/switch": return switchLine(user, q.get("newRegionConfigId"));
            case "GET referral-settle-accounts/user-id": return referral(user);
            case "GET notices/rolling": return ok(notices("user", "rolling"));
            case "GET notices/user": return ok(notices("user", "dialog"));
            case "POST bill/new-pay": return newBill(user, body(ex));
            case "GET bill/payment": return payment(user, q.get("billId"), q.get("clientPayStatus"));
            case "GET bills/user-id": return ok(history(user));
            case "GET bills/upgrade/remain-time-transfer": return ok(transferHours(user, pkg(q.get("pricePackageId"))));
            default: throw new Fail(404, "404", "no such path: " + route);
        }
    }

    // ---- accounts

    private Object sendCode(String phone) {
        if (phone == null || phone.isEmpty()) throw new Fail("001.001", "手机号不能为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        log("verification code for " + phone + ": " + code);
        return answer("200", "验证码已发送", null);
    }

    private void useCode(String phone, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || code == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL) {
            throw new Fail("001.002", "验证码错误或已过期");
        }
        codes.remove(phone);
    }

    private Object login(JsonObject action) {
        String account = str(action, "account");
        User user = users.get(account);
        if ("1".equals(str(action, "loginType"))) {
            if (user == null || user.password == null || !user.password.equals(str(action, "password"))) {
                throw new Fail("001.004", "账号或密码错误");
            }
        } else {
            useCode(account, str(action, "verifyCode"));
            if (user == null) user = register(account, str(action, "uplineReferralCode"));
        }
        return answer("200", "登录成功", userBean(user, "Bearer " + newToken(user)));
    }

    private User register(String account, String uplineCode) {
        User user = new User();
        user.account = account;
        user.id = String.valueOf(10000 + ++seq);
        user.port = 20000 + seq;
        user.nodePassword = randomText(12);
        user.regionId = str(seed.getAsJsonArray("lines").get(0).getAsJsonObject(), "id");
        user.referralCode = randomText(6).toUpperCase();
        for (User upline : users.values()) {
            if (upline.referralCode.equalsIgnoreCase(uplineCode == null ? "" : uplineCode)) {
                user.upline = upline.id;
                upline.unusedReferralHours += seed.getAsJsonObject("referral").get("rewardHours").getAsInt();
            }
        }
        for (JsonElement e : seed.getAsJsonArray("couponPackages")) {
            JsonObject template = e.getAsJsonObject().deepCopy();
            long due = System.currentTimeMillis() + template.remove("validDays").getAsLong() * DAY;
            JsonObject dto = obj("id", String.valueOf(++seq), "used_flag", "0", "dueTime", time(due));
            user.coupons.add(obj("couponDTO", dto, "couponPackageBean", template));
        }
        users.put(account, user);
        log("registered " + account + " as user " + user.id + (user.upline != null ? " (upline " + user.upline + ")" : ""));
        return user;
    }

    private Object reset(JsonObject action) {
        User user = users.get(str(action, "telNumber"));
        if (user == null) throw new Fail("001.003", "账号不存在");
        useCode(user.account, str(action, "verifyCode"));
        user.password = str(action, "newPassword");
        return answer("200", "密码重置成功", null);
    }

    private Object deleteUser(User user) {
        users.remove(user.account);
        tokens.values().removeIf(u -> u == user);
        bills.values().removeIf(b -> b.user == user);
        return answer("200", "账号已注销", null);
    }

    private User user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        if (user == null) throw new Fail(508, "508", "登录已失效，请重新登录");
        return user;
    }

    private String newToken(User user) {
        String token = randomText(32);
        tokens.put(token, user);
        return token;
    }

    private JsonObject userBean(User user, String token) {
        return obj("id", user.id, "token", token, "serviceFlag", hasPlan(user) ? "1" : "0", "nodeSize", user.nodeSize);
    }

    // ---- devices

    private Object addDevice(User user, JsonObject device) {
        String id = str(device, "deviceId");
        if (id == null || id.isEmpty()) throw new Fail("005.002", "设备号不能为空");
        user.devices.put(id, str(device, "deviceName"));
        return answer("200", "设备已绑定", null);
    }

    private List<JsonObject> devices(User user) {
        List<JsonObject> list = new ArrayList<>();
        user.devices.forEach((id, name) -> list.add(obj("deviceId", id, "deviceName", name)));
        return list;
    }

    private Object unbind(User user, String deviceId) {
        if (user.devices.remove(deviceId) == null) throw new Fail("005.001", "设备不存在");
        return answer("200", "解绑成功", null);
    }

    // ---- plan, node and lines

    private boolean hasPlan(User user) {
        return user.deadline > System.currentTimeMillis();
    }

    // Without a live plan: serviceFlag "0", the ended plan's deadline ("" if none), no node account nor node address
    private Object serveAccount(User user) {
        boolean plan = hasPlan(user);
        JsonObject line = line(user.regionId);
        JsonObject userDTO = obj("id", user.id, "serviceFlag", plan ? "1" : "0", "nodeSize", user.nodeSize,
                "deadline", user.deadline == 0 ? "" : time(user.deadline));
        JsonObject serveAccount = !plan ? obj("userDTO", userDTO) : obj("nodeIp", str(line, "nodeIp"), "outerNodeIp", str(line, "outerNodeIp"),
                "userDTO", userDTO, "nodeAccountDTO", obj("account", String.valueOf(user.port), "password", user.nodePassword));
        JsonObject region = obj("id", str(line, "id"), "country", str(line, "country"), "location", str(line, "location"));
        return ok(obj("regionConfigDTO", region, "serveConfigDTO", seed.get("serveConfig"), "serveAccountDTO", serveAccount));
    }

    private Object switchLine(User user, String lineId) {
        if (!hasPlan(user)) return answer("003.004", "当前没有可用套餐，请先购买套餐", null);
        JsonObject line = line(lineId);
        if (line == null) return answer("014.001", "线路不存在", null);
        if (!allows(line, user.nodeSize)) return answer("014.003", "当前套餐不支持该线路，请升级套餐", null);
        user.regionId = lineId;
        return answer("200", "线路切换成功", null);
    }

    private List<JsonObject> lines(java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (filter.test(l)) list.add(obj("id", str(l, "id"), "country", str(l, "country"), "location", str(l, "location")));
        }
        return list;
    }

    private JsonObject line(String id) {
        for (JsonElement e : seed.getAsJsonArray("lines")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean allows(JsonObject line, String size) {
        return line.getAsJsonArray("sizes").contains(new com.google.gson.JsonPrimitive(String.valueOf(size)));
    }

    private Object supportInfo(String size) {
        List<String> support = new ArrayList<>(), unsupport = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            (allows(l, size) ? support : unsupport).add(str(l, "country") + "-" + str(l, "location"));
        }
        return ok(obj("support", support, "unsupport", unsupport));
    }

    // ---- packages, bills and payment

    private JsonObject pkg(String id) {
        for (JsonElement e : seed.getAsJsonArray("pricePackages")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail("006.002", "套餐不存在");
    }

    // Hours left on the current plan, counted at the new package's daily price; a renewal of the same size keeps its time as it is
    private int transferHours(User user, JsonObject target) {
        if (!hasPlan(user) || str(target, "size").equals(user.nodeSize)) return 0;
        JsonObject current = pkg(String.valueOf(user.packageId));
        double hours = (user.deadline - System.currentTimeMillis()) / (double) HOUR;
        double currentPerDay = current.get("discountPrice").getAsDouble() / current.get("days").getAsInt();
        double targetPerDay = target.get("discountPrice").getAsDouble() / target.get("days").getAsInt();
        return (int) (hours * currentPerDay / targetPerDay);
    }

    private Object newBill(User user, JsonObject action) {
        int num = action.has("pricePackageNum") ? action.get("pricePackageNum").getAsInt() : 1;
        Bill bill = addBill(user, str(action, "pricePackageId"), str(action, "regionConfigId"), str(action, "payChannel"),
                num, str(action, "couponId"));
        bill.type = str(action, "type");
        JsonObject pkg = bill.pkg;
        JsonObject bean = obj("billId", bill.id);
        if ("1".equals(bill.payChannel)) {
            bean.addProperty("alipayOrder", "out_trade_no=" + bill.tradeNo + "&total_amount=" + bill.price / 100.0
                    + "&subject=" + str(pkg, "name"));
        } else if ("2".equals(bill.payChannel)) {
            JsonObject wechat = seed.getAsJsonObject("wechat");
            JsonObject map = obj("appid", str(wechat, "appid"), "partnerid", str(wechat, "partnerid"),
                    "prepay_id", "wx" + bill.tradeNo, "package", "Sign=WXPay", "nonceStr", randomText(16),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            map.addProperty("paySign", sha256(map.toString()));
            bean.add("wechatRetMap", map);
        }
        return ok(bean);
    }

    private Bill addBill(User user, String packageId, String lineId, String payChannel, int num, String couponId) {
        Bill bill = new Bill();
        bill.user = user;
        bill.pkg = pkg(packageId);
        JsonObject line = line(lineId);
        if (line == null || !allows(line, str(bill.pkg, "size"))) throw new Fail("014.003", "该套餐不支持所选线路");
        bill.regionId = lineId;
        bill.payChannel = payChannel;
        bill.num = Math.max(1, num);
        bill.price = price(user, bill, couponId);
        bill.id = String.valueOf(++seq);
        bill.created = System.currentTimeMillis();
        bill.tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(bill.created)) + bill.id;
        bills.put(bill.id, bill);
        return bill;
    }

    // The package price (USD for PayPal, "4": its page makes the bill; the order history shows "4" in USD), less the coupon: type "1" keeps discountValue percent, type "2" takes discountValue off
    private int price(User user, Bill bill, String couponId) {
        boolean usd = "4".equals(bill.payChannel);
        int price = bill.pkg.get(usd ? "discountUSDPrice" : "discountPrice").getAsInt() * bill.num;
        if (couponId == null || couponId.isEmpty() || "null".equals(couponId)) return price;
        JsonObject coupon = coupon(user, couponId);
        JsonObject dto = coupon.getAsJsonObject("couponDTO"), rule = coupon.getAsJsonObject("couponPackageBean");
        if (!"0".equals(str(dto, "used_flag")) || parse(str(dto, "dueTime")) < System.currentTimeMillis()) {
            throw new Fail("007.002", "优惠券已使用或已过期");
        }
        if (price < rule.get(usd ? "conditionUSDPrice" : "conditionPrice").getAsInt()) throw new Fail("007.003", "未达到优惠券使用门槛");
        int discount = rule.get(usd ? "discountUSDValue" : "discountValue").getAsInt();
        bill.couponId = couponId;
        return Math.max(0, "1".equals(str(rule, "type")) ? price * discount / 100 : price - discount);
    }

    private JsonObject coupon(User user, String id) {
        for (JsonObject c : user.coupons) {
            if (str(c.getAsJsonObject("couponDTO"), "id").equals(id)) return c;
        }
        throw new Fail("007.001", "优惠券不存在");
    }

    // The client's report: "0" is paid; a cancel ("-2" WeChat, "6001" Alipay) cancels; anything else leaves the bill unpaid
    private Object payment(User user, String billId, String payStatus) {
        Bill bill = bills.get(billId);
        if (bill == null || bill.user != user) throw new Fail("006.001", "订单不存在");
        if ("1".equals(bill.status)) {
            if ("0".equals(payStatus)) {
                paid(bill);
            } else if ("-2".equals(payStatus) || "6001".equals(payStatus)) {
                bill.status = "4";
            }
        }
        log("bill " + bill.id + " reported " + payStatus + " -> status " + bill.status);
        return ok(obj("billId", bill.id, "status", bill.status));
    }

    private void paid(Bill bill) {
        User user = bill.user;
        long now = System.currentTimeMillis();
        long days = bill.pkg.get("days").getAsLong() * bill.num;
        String size = str(bill.pkg, "size");
        long start = !hasPlan(user) ? now : size.equals(user.nodeSize) ? user.deadline : now + transferHours(user, bill.pkg) * HOUR;
        user.deadline = start + days * DAY + user.unusedReferralHours * HOUR;
        user.usedReferralHours += user.unusedReferralHours;
        user.unusedReferralHours = 0;
        user.nodeSize = size;
        user.packageId = bill.pkg.get("id").getAsInt();
        user.regionId = bill.regionId;
        bill.status = "2";
        if (bill.couponId != null) coupon(user, bill.couponId).getAsJsonObject("couponDTO").addProperty("used_flag", "1");
        for (User upline : users.values()) {
            if (upline.id.equals(user.upline)) upline.profit += bill.price * seed.getAsJsonObject("referral").get("agentRate").getAsInt() / 100;
        }
    }

    private List<JsonObject> history(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (Bill b : bills.values()) {
            if (b.user != user) continue;
            JsonObject billing = obj("tradeNo", b.tradeNo, "status", b.status, "createdTime", time(b.created),
                    "payChannel", b.payChannel, "totalPrices", String.valueOf(b.price));
            JsonObject pkg = obj("name", str(b.pkg, "name"), "discountPrice", b.pkg.get("discountPrice"),
                    "discountUSDPrice", b.pkg.get("discountUSDPrice"));
            list.add(0, obj("billingDTO", billing, "pricePackageDTO", pkg));
        }
        return list;
    }

    private Object referral(User user) {
        boolean agent = false;
        for (User u : users.values()) agent |= user.id.equals(u.upline);
        return ok(obj("type", agent ? "1" : "0", "usedReferralTime", user.usedReferralHours,
                "unusedReferralTime", user.unusedReferralHours, "profitNum", user.profit));
    }

    // ---- notices, H5 pages, version

    private List<JsonObject> notices(String audience, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (audience.equals(str(n, "audience")) && kind.equals(str(n, "kind"))) {
                list.add(obj("type", str(n, "type"), "messageContent", str(n, "messageContent"), "description", str(n, "description")));
            }
        }
        return list;
    }

    private static String pageUrl(HttpExchange ex, String name) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + BASE + "h5/" + name + ".html";
    }

    private List<JsonObject> h5Pages(HttpExchange ex) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("h5Pages")) {
            JsonObject p = e.getAsJsonObject();
            list.add(obj("pageType", str(p, "pageType"), "pageUrl", pageUrl(ex, str(p, "name"))));
        }
        return list;
    }

    private Object version(HttpExchange ex) {
        JsonObject v = seed.getAsJsonObject("version");
        return ok(obj("versionCode", str(v, "versionCode"), "versionName", str(v, "versionName"),
                "minimumVersion", str(v, "minimumVersion"), "upgradeUrl", pageUrl(ex, str(v, "upgradePage"))));
    }

    private String page(HttpExchange ex, String name, Map<String, String> q) {
        JsonObject p = null;
        for (JsonElement e : seed.getAsJsonArray("h5Pages")) {
            if (str(e.getAsJsonObject(), "name").equals(name)) p = e.getAsJsonObject();
        }
        if (p == null) throw new Fail(404, "404", "no such page: " + name);
        String token = q.containsKey("token") ? q.get("token") : q.get("accessToken");
        User user = token == null ? null : tokens.get(token);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(str(p, "title"))
                .append("</title></head><body><h3>").append(str(p, "title")).append("</h3><p>").append(str(p, "text")).append("</p>");
        switch (name) {
            case "share":
                html.append(user == null ? "<p>请先登录</p>" : "<p>我的邀请码：<b>" + user.referralCode + "</b></p>");
                break;
            case "help":
                html.append("<form><textarea name=\"text\"></textarea><br><input type=\"file\" accept=\"image/*\"></form>");
                break;
            case "link":
                for (JsonElement e : seed.getAsJsonArray("links")) {
                    JsonObject l = e.getAsJsonObject();
                    html.append("<p><a href=\"").append(str(l, "url")).append("\">").append(str(l, "title")).append("</a></p>");
                }
                break;
            case "paypal":
                // PayPal cannot be reached from here: the checkout becomes an unpaid bill in the order history
                if (user == null) throw new Fail(508, "508", "登录已失效，请重新登录");
                Bill bill = addBill(user, q.get("pricePackageId"), q.get("regionConfigId"), "4", 1, q.get("couponId"));
                html.append("<p>订单 ").append(bill.tradeNo).append("：$").append(bill.price / 100.0).append("，未支付</p>");
                break;
            default:
        }
        return html.append("</body></html>").toString();
    }

    // ---- plumbing

    static JsonObject answer(String code, String message, Object data) {
        return obj("code", code, "message", message, "success", "200".equals(code), "data", data);
    }

    static JsonObject ok(Object data) {
        return answer("200", "成功", data);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        if (e == null || !e.isJsonObject()) throw new Fail("400", "请求体不是 JSON 对象");
        return e.getAsJsonObject();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
