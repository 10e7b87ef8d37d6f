/*
 * ShopServer — a stand-in, kept in stubs/, for the shop server the app was written for, which cannot be had.
 * A small working HTTP server on the JDK's com.sun.net.httpserver. It keeps all its state in memory (nothing is
 * written back), starts from the JSON data file named when it starts, and computes every answer from that state
 * and the request. The app's URLs (http://<host>.example/wx/mobile/index.php?m=default&c=<c>&a=<a>&...) reach it
 * through the JVM proxy settings http.proxyHost / http.proxyPort; it routes on the c and a parameters, taking the
 * parameters from the query and the form-encoded POST body merged (UTF-8). Unknown c/a: 404.
 * SMS that the real server would send are printed on standard output as "SMS to <phone>: <text>".
 *
 * Started by:  ShopServer.start(host, port, dataFile)  (port 0 = any free port; then port(), stop())
 *   (tests use com.elvador.app.TestServer, which also sets the proxy properties).
 *
 * The data file is one JSON object holding any of these collections (each an array; missing ones start empty).
 * Money is in yuan (numbers), times "yyyy-MM-dd HH:mm:ss", dates "yyyy-MM-dd"; "id" fields are numbers.
 *   shops:    {id, name, type (餐饮美食 商超百货 生活文体 休闲娱乐 旅游酒店), area (南明区 ...), intro, desc (HTML),
 *              logo, image, images (paths under http://www.shop.example/wx/), phone, address, longitude, latitude,
 *              sort_order (0-100), gh_rebate (fraction), business_id (0 = takes no payments)}
 *   cards:    {number (19 digits), password (6 digits), balance, gonghui (union name, optional), user (phone or "")}
 *   users:    {id, username (phone), password (plain, 6 chars), user_rank ("0"), name, id_card, sex ("1"/"2"/""),
 *              email, qq}  — a user's bound card is the card whose "user" is the user's phone ("00" when none)
 *   comments: {id, shop_id, user_name, rank (1-5), content, time, reply, reply_time}
 *   messages: {id, username, type (0-12), title, content, time, reply: {id, title, content, time} (optional)}
 *   orders:   {id, order_sn, username, shop_id, state (1 可退款 2 退款中 3 退款完成 4 交易完成 5 拒绝退款), money,
 *              add_time, pay_name (余额支付 / 支付码支付), paycode_number, serial_number, to_number}
 *   paycodes: {id, paycode_number, serial_number, username, shop_id, order_sn, from_number, to_number, money,
 *              pay_time, start_date, end_date, statue ("0000" valid, "7123" confirmed)}
 *   transfers:{id, from, to, amount, beizhu, time}
 *   payments: {id, card, user, shop_id, amount, rebate, code, time, order_sn}      (card payments to shops)
 *   ledger:   {id, user, card, amount (signed), balance (after), desc, time}     (every card balance change)
 *   bindrequests: {id, tid, user, card, code, time}                               (pending card binds)
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {
    static final String[] COLLECTIONS = {"shops", "cards", "users", "comments", "messages", "orders", "paycodes",
            "transfers", "payments", "ledger", "bindrequests"};
    static final int PAGE = 10;
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8",
            TEXT = "text/plain; charset=utf-8";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final String NO_NAME = "汇联通账户", NO_USER = "汇联通";   // the names TransferAct / TransferContactAct check
    static final String WRONG_CODE = "验证码输入错误，请重新输入。";

    private final Map<String, List<JSONObject>> db = new LinkedHashMap<>();
    private final Map<String, String> regCodes = new HashMap<>(), resetCodes = new HashMap<>();
    private final Set<String> resetsChecked = new HashSet<>();   // users whose reset code was right: may set a new password
    private final Map<String, String> lastSms = new HashMap<>();
    private final Random rnd = new Random();
    private HttpServer http;

    record P(Map<String, String> m) {
        String s(String k) { String v = m.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
    }

    record Reply(int status, String type, String body) {}

    // ------------------------------------------------------------------ start, stop, HTTP

    private ShopServer(String dataFile) throws IOException, JSONException {
        JSONObject d = new JSONObject(Files.readString(Path.of(dataFile), UTF_8));
        for (String c : COLLECTIONS) {
            List<JSONObject> l = new ArrayList<>();
            JSONArray a = d.optJSONArray(c);
            for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
            db.put(c, l);
        }
    }

    public static ShopServer start(String host, int port, String dataFile) {
        try {
            ShopServer s = new ShopServer(dataFile);
            s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
            s.http.createContext("/wx/mobile/", s::handle);
            s.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            return s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ShopServer cannot start with " + dataFile + ": " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last SMS text sent to a phone, or null. */
    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> m = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), m);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
                parseForm(new String(body, UTF_8), m);
            P p = new P(m);
            if (!ex.getRequestURI().getPath().endsWith("/index.php")) r = new Reply(404, TEXT, "not found");
            else synchronized (this) { r = route(p.s("c"), p.s("a"), p); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, TEXT, "server error: " + e);
        }
        byte[] out = r.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(urlDecode(i < 0 ? kv : kv.substring(0, i)), urlDecode(i < 0 ? "" : kv.substring(i + 1)));
        }
    }

    static String urlDecode(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private Reply route(String c, String a, P p) {
        String key = c + "/" + a;
        if (key.equals("HYSmsApp/send") || key.equals("interfaceapp/huiPayHui")) key += "/" + p.s("flag");
        return switch (key) {
            case "HYSmsApp/send/register" -> json(smsRegister(p));
            case "HYSmsApp/send/forget" -> json(smsForget(p));
            case "HYSmsApp/sendCardPasswordApp" -> json(resendBindCode(p));
            case "appinterface/register" -> json(register(p));
            case "appinterface/login" -> json(login(p));
            case "appinterface/forgetpassword" -> json(forgetPassword(p));
            case "appinterface/wangjipassword" -> json(newPassword(p));
            case "appinterface/loginpasswordupdate" -> json(changePassword(p));
            case "appinterface/personinfoquery" -> json(personInfo(p));
            case "appinterface/personinfoupdate" -> json(personUpdate(p));
            case "appinterface/queryname" -> json(queryName(p));
            case "appinterface/gonghui" -> json(gonghui(p));
            case "appinterface/serviceupdate" -> json(serviceUpdate(p));
            case "appinterface/msginfo" -> json(msgInfo(p));
            case "appinterface/msgquery" -> json(msgQuery(p));
            case "appinterface/msgdetele" -> json(msgDelete(p));
            case "appinterface/recommend" -> json(shopList(s -> true, byDesc("sort_order"), p.i("page", 0)));
            case "appinterface/sortshopquery" -> json(shopList(s -> typeMatches(s, p.s("name")) && areaMatches(s, p.s("area")),
                    byDesc("sort_order"), p.i("page", 0)));
            case "appinterface/searchshopquery" -> json(shopList(s -> s.optString("name").contains(p.s("keyword"))
                    || s.optString("intro").contains(p.s("keyword")), byDesc("sort_order"), p.i("page", 0)));
            case "appinterface/youhuishangpu" -> json(shopList(s -> s.optDouble("gh_rebate", 0) > 0,
                    byDesc("gh_rebate").thenComparing(byDesc("sort_order")), p.i("page", 0)));
            case "appinterface/zhoubian" -> json(nearby(p));
            case "appinterface/get_comment" -> json(comments(p));
            case "appinterface/insert_comment" -> json(addComment(p));
            case "appinterface/charge" -> chargePage(p);
            case "shop/to_mapapp" -> mapPage(p);
            case "shop/shopinfo" -> shopPage(p);
            case "interfaceapp/cardQuery" -> json(cardQuery(p));
            case "interfaceapp/newCard" -> json(newCard(p));
            case "interfaceapp/bandHuiRequest" -> json(bindRequest(p));
            case "interfaceapp/bandHuiConfirm" -> json(bindConfirm(p));
            case "interfaceapp/unbandHui" -> json(unbind(p));
            case "interfaceapp/modifyPassword" -> json(cardPassword(p));
            case "interfaceapp/huiPayHui/2" -> json(transfer(p));
            case "interfaceapp/huiPayHui/1" -> json(payByCard(p));
            case "interfaceapp/huiPayKeyHui" -> json(payByCode(p));
            case "interfaceapp/userPayToUser" -> json(confirmPayCode(p));
            case "appinterface/paykeymanager" -> payCodes(p);
            case "appinterface/myorder" -> json(myOrders(p));
            case "appinterface/shenqingtuikuan" -> json(orderState(p, "1", "2"));
            case "appinterface/quxiaotuikuan" -> json(orderState(p, "2", "1"));
            case "appinterface/myfriend" -> json(friends(p));
            case "appinterface/myfrienddetail" -> json(friendDetail(p));
            case "appinterface/fanli" -> json(rebates(p));
            case "appinterface/xianshang" -> json(balanceChanges(p));
            case "appinterface/xianxia1" -> json(cardPayments(p));
            default -> new Reply(404, TEXT, "no such interface: c=" + c + " a=" + a);
        };
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject smsRegister(P p) {
        String m = p.s("mobile");
        if (!m.matches("\\d{11}")) return o("msg", "手机号码有误", "mobile_code", "");
        if (user(m) != null) return o("msg", "手机号码已存在", "mobile_code", "000000");
        String code = code6();
        regCodes.put(m, code);
        sms(m, "您的注册验证码是" + code + "。");
        return o("msg", "验证码已发送", "mobile_code", "");   // the code goes by SMS only; register checks it
    }

    private JSONArray register(P p) {
        String u = p.s("username"), code = unb64(p.s("password"));
        if (user(u) != null) return arr(o("msg", "注册失败"));
        if (code == null || !code.equals(regCodes.get(u))) return arr(o("msg", WRONG_CODE));
        regCodes.remove(u);
        col("users").add(o("id", newId("users"), "username", u, "password", code, "user_rank", "0", "name", "",
                "id_card", "", "sex", "", "email", "", "qq", ""));
        return arr(o("msg", "注册成功"));
    }

    private JSONArray login(P p) {
        JSONObject u = user(p.s("username"));
        if (u == null || !u.optString("password").equals(unb64(p.s("password")))) return arr(o("status", "1"));
        return arr(o("status", "0", "user_rank", u.optString("user_rank", "0"), "bind_card", bindCard(u)));
    }

    private String idCardProblem(JSONObject u, String idCard) {
        if (u == null) return "该手机号未注册";
        if (u.optString("id_card").isEmpty()) return "该账号未填写身份证号，无法找回密码";
        return u.optString("id_card").equalsIgnoreCase(idCard) ? null : "身份证号与注册信息不符";
    }

    private JSONObject smsForget(P p) {
        String why = idCardProblem(user(p.s("mobile")), p.s("id_card"));
        if (why != null) return o("msg", why, "mobile_code", "");
        String code = code6();
        resetCodes.put(p.s("mobile"), code);
        sms(p.s("mobile"), "您找回密码的验证码是" + code + "。");
        return o("msg", "验证码已发送", "mobile_code", "");   // the code goes by SMS only; forgetpassword checks it
    }

    private JSONArray forgetPassword(P p) {
        String u = p.s("username"), why = idCardProblem(user(u), p.s("id_num"));
        if (why == null && !p.s("mobile_code").equals(resetCodes.get(u))) why = WRONG_CODE;
        if (why == null) resetsChecked.add(u);
        return arr(o("msg", why == null ? "0" : why));
    }

    private JSONArray newPassword(P p) {
        JSONObject u = user(p.s("username"));
        String pw = unb64(p.s("password"));
        if (u == null || pw == null || pw.isEmpty() || !resetsChecked.remove(p.s("username"))) return arr(o("status", "1"));
        resetCodes.remove(p.s("username"));
        put(u, "password", pw);
        return arr(o("status", "0"));
    }

    private JSONArray changePassword(P p) {
        JSONObject u = user(p.s("username"));
        String pw = unb64(p.s("newpwd"));
        if (u == null || pw == null || pw.isEmpty() || !u.optString("password").equals(unb64(p.s("password"))))
            return arr(o("status", "1"));
        put(u, "password", pw);
        return arr(o("status", "0"));
    }

    private JSONArray personInfo(P p) {
        JSONObject u = user(p.s("username"));
        if (u == null) return new JSONArray();
        return arr(o("email", u.optString("email"), "qq", u.optString("qq"), "id_card", u.optString("id_card"),
                "name", u.optString("name"), "sex", u.optString("sex")));
    }

    private JSONArray personUpdate(P p) {
        JSONObject u = user(p.s("username"));
        if (u == null) return arr(o("status", "1"));
        put(u, "id_card", p.s("id_card"));
        put(u, "name", p.s("name"));
        put(u, "email", p.s("email"));
        put(u, "qq", p.s("QQ").isEmpty() ? p.s("qq") : p.s("QQ"));
        if (p.s("sex").equals("1") || p.s("sex").equals("2")) put(u, "sex", p.s("sex"));
        return arr(o("status", "0"));
    }

    private JSONObject queryName(P p) {
        JSONObject u = user(p.s("username"));
        return o("name", u == null ? NO_USER : displayName(u));
    }

    private JSONObject gonghui(P p) {
        JSONObject u = user(p.s("username")), c = card(p.s("card_num"));
        if (u == null) return o("msg", "用户不存在");
        if (c == null || !c.optString("user").equals(u.optString("username"))) return o("msg", "该卡未绑定到此用户");
        if (c.optString("gonghui").isEmpty()) return o("msg", "该卡不属于任何工会");
        String name = u.optString("name");
        return o("msg", "成功", "name", name.isEmpty() ? u.optString("username") : name, "gonghui", c.optString("gonghui"));
    }

    // ------------------------------------------------------------------ messages

    private JSONObject serviceUpdate(P p) {
        int type = p.i("type", -1);
        if (user(p.s("username")) == null) return o("status", "1", "msg", "用户不存在");
        if (type < 0 || type > 4) return o("status", "1", "msg", "客服类型有误");
        if (p.s("content").isEmpty()) return o("status", "1", "msg", "没有内容");
        col("messages").add(o("id", newId("messages"), "username", p.s("username"), "type", type,
                "title", p.s("title"), "content", p.s("content"), "time", now()));
        return o("status", "0", "msg", "提交成功");
    }

    private JSONArray msgInfo(P p) {
        JSONObject r = new JSONObject();
        int all = 0;
        for (int t = 0; t <= 12; t++) {
            final int type = t;
            int n = (int) col("messages").stream().filter(m -> m.optString("username").equals(p.s("username"))
                    && m.optInt("type", -1) == type).count();
            put(r, String.valueOf((char) ('a' + t)), n);
            all += n;
        }
        return arr(put(r, "all", all));
    }

    private JSONArray msgQuery(P p) {
        List<JSONObject> l = newestFirst(col("messages"), m -> m.optString("username").equals(p.s("username"))
                && m.optString("type").equals(p.s("type")));
        return page(l, p.i("page", 0), m -> {
            JSONObject re = m.optJSONObject("reply");
            return o("a", m.optString("content"), "a1", m.optString("title"), "a2", m.optString("time"),
                    "a3", m.optString("id"),
                    "b", re == null ? "00" : re.optString("content"), "b1", re == null ? "00" : re.optString("title", "回复"),
                    "b2", re == null ? "00" : re.optString("time"), "b3", re == null ? "00" : re.optString("id"));
        });
    }

    private JSONObject msgDelete(P p) {
        boolean gone = col("messages").removeIf(m -> m.optString("id").equals(p.s("msg_id")));
        return o("msg", gone ? "删除成功" : "消息不存在");
    }

    // ------------------------------------------------------------------ shops and comments

    static Comparator<JSONObject> byDesc(String k) {
        return Comparator.comparingDouble((JSONObject s) -> s.optDouble(k, 0)).reversed()
                .thenComparingLong(s -> s.optLong("id"));
    }

    static boolean typeMatches(JSONObject s, String name) {
        return name.isEmpty() || name.equals("全部类型") || s.optString("type").equals(name);
    }

    static boolean areaMatches(JSONObject s, String a) {
        return a.isEmpty() || s.optString("area").equals(a);
    }

    private JSONArray shopList(Predicate<JSONObject> which, Comparator<JSONObject> order, int page) {
        return page(col("shops").stream().filter(which).sorted(order).collect(Collectors.toList()), page, this::shopRow);
    }

    /** Count of comments and percent of 4-5 star ones. */
    private int[] commentStats(String shopId) {
        List<JSONObject> l = col("comments").stream().filter(c -> c.optString("shop_id").equals(shopId)).toList();
        long good = l.stream().filter(c -> c.optInt("rank") >= 4).count();
        return new int[]{l.size(), l.isEmpty() ? 0 : (int) Math.round(good * 100.0 / l.size())};
    }

    private JSONObject shopRow(JSONObject s) {
        int[] cs = commentStats(s.optString("id"));
        return o("Shop_id", s.optString("id"), "Shop_name", s.optString("name"), "shop_intro", s.optString("intro"),
                "shop_logourl", s.optString("logo"), "shop_image", s.optString("image"), "images", s.optString("images"),
                "Shop_desc", s.optString("desc"), "sort_order", s.optInt("sort_order"),
                "gh_rebate", s.optDouble("gh_rebate", 0), "Telephone", s.optString("phone"),
                "shop_longitude", s.optString("longitude"), "shop_latitude", s.optString("latitude"),
                "Shop_address", s.optString("address"), "business_id", s.optInt("business_id"),
                "comment", cs[0], "baifenbi", cs[1]);
    }

    static Double num(String s) {
        try { double d = Double.parseDouble(s); return Double.isFinite(d) ? d : null; } catch (NumberFormatException e) { return null; }
    }

    static long metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private long distance(JSONObject s, double lat, double lon) {
        return metres(lat, lon, s.optDouble("latitude", 0), s.optDouble("longitude", 0));
    }

    private JSONObject nearby(P p) {
        Double x = num(p.s("x")), y = num(p.s("y"));
        if (x == null || y == null) return o("list", new JSONArray(), "msg", "没有位置");
        List<JSONObject> l = col("shops").stream()
                .sorted(Comparator.comparingLong((JSONObject s) -> distance(s, y, x)).thenComparingLong(s -> s.optLong("id")))
                .toList();
        return o("list", page(l, Math.max(1, p.i("page", 1)) - 1, s -> {
            int[] cs = commentStats(s.optString("id"));
            return o("name", s.optString("name"), "id", s.optString("id"), "telephone", s.optString("phone"),
                    "shop_address", s.optString("address"), "shop_desc", s.optString("desc"),
                    "shop_intro", s.optString("intro"), "shop_logourl", s.optString("logo"),
                    "shop_image", s.optString("image"), "images", s.optString("images"), "comment", cs[0],
                    "baifenbi", cs[1], "business_id", s.optInt("business_id"), "sort_order", s.optInt("sort_order"),
                    "gh_rebate", s.optDouble("gh_rebate", 0), "shop_longitude", s.optString("longitude"),
                    "shop_latitude", s.optString("latitude"), "distance", distance(s, y, x));
        }));
    }

    private JSONArray comments(P p) {
        int rank = p.i("rank", 4);
        Predicate<Integer> stars = rank == 1 ? r -> r >= 4 : rank == 2 ? r -> r == 3 : rank == 3 ? r -> r <= 2 : r -> true;
        List<JSONObject> l = newestFirst(col("comments"), c -> c.optString("shop_id").equals(p.s("shop_id"))
                && stars.test(c.optInt("rank")));
        return page(l, p.i("page", 0), c -> {
            boolean replied = !c.optString("reply").isEmpty();
            return o("ct1", c.optString("content"), "user_name", c.optString("user_name"), "at1", c.optString("time"),
                    "comment_id", c.optString("id"), "comment_rank", c.optString("rank"),
                    "at2", replied ? c.optString("reply_time") : "00", "ct2", replied ? c.optString("reply") : "00");
        });
    }

    private JSONObject addComment(P p) {
        JSONObject s = shop(p.s("id_value"));
        int rank = p.i("comment_rank", 0);
        if (user(p.s("username")) == null) return o("msg", "请先登录再评论");
        if (s == null) return o("msg", "商户不存在");
        if (rank < 1 || rank > 5) return o("msg", "评分有误");
        if (p.s("content").isEmpty()) return o("msg", "评论内容不能为空");
        col("comments").add(o("id", newId("comments"), "shop_id", s.optString("id"), "user_name", p.s("username"),
                "rank", rank, "content", p.s("content"), "time", now(), "reply", "", "reply_time", ""));
        return o("msg", "评论成功");
    }

    // ------------------------------------------------------------------ the three HTML pages

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply html(int status, String title, String body) {
        return new Reply(status, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    private Reply mapPage(P p) {
        String name = p.s("shopname"), addr = p.s("shopaddress").replaceAll("/+$", "");
        Double x = num(p.s("longitude")), y = num(p.s("latitude"));
        StringBuilder b = new StringBuilder();
        if (!addr.isEmpty()) b.append("<p>地址：").append(esc(addr)).append("</p>");
        if (x == null || y == null) b.append("<p>没有位置坐标。</p>");
        else {
            b.append(String.format(Locale.ROOT, "<p>位置：北纬 %.5f，东经 %.5f</p><p>附近的商户：</p><ul>", y, x));
            col("shops").stream().sorted(Comparator.comparingLong(s -> distance(s, y, x))).limit(5).forEach(s ->
                    b.append("<li>").append(esc(s.optString("name"))).append(" — ").append(distance(s, y, x)).append(" 米</li>"));
            b.append("</ul>");
        }
        b.append("<p>（商城服务器的替身页面：这里没有地图，只有文字。）</p>");
        return html(200, name.isEmpty() ? "您的位置" : name, b.toString());
    }

    private Reply shopPage(P p) {
        JSONObject s = shop(p.s("id"));
        if (s == null) return html(404, "没有这个商户", "<p>商户编号 " + esc(p.s("id")) + " 不存在。</p>");
        return html(200, s.optString("name"), "<p>" + esc(s.optString("intro")) + "</p>" + s.optString("desc")
                + "<p>地址：" + esc(s.optString("address")) + "</p><p>电话：" + esc(s.optString("phone")) + "</p>");
    }

    private Reply chargePage(P p) {
        JSONObject u = user(p.s("username")), c = card(p.s("card_num"));
        if (u == null || c == null || !c.optString("user").equals(u.optString("username")))
            return html(200, "充值", "<p>没有找到该用户绑定的卡，无法充值。</p>");
        return html(200, "充值", "<p>用户：" + esc(u.optString("username")) + "</p><p>卡号：" + esc(c.optString("number"))
                + "</p><p>余额：" + yuan(cents(c, "balance")) + " 元</p>"
                + "<p>这里不能付款：计费服务只是替身，充值未支付，余额不会改变。</p>");
    }

    // ------------------------------------------------------------------ card

    private JSONObject cardQuery(P p) {
        JSONObject c = card(p.s("cardNum"));
        if (c == null) return o("msg", "卡号不存在");
        if (!c.optString("user").equals(p.s("user_name"))) return o("msg", "该卡未绑定到此用户");
        return o("deposit", yuan(cents(c, "balance")), "msg", "查询成功");
    }

    private JSONObject newCard(P p) {
        if (user(p.s("user_name")) == null) return o("msg", "用户不存在");
        String num;
        do num = "621098" + digits(13, true); while (card(num) != null);
        String pw = String.format("%06d", rnd.nextInt(1_000_000)), tid = serial();
        col("cards").add(o("number", num, "password", pw, "balance", 0.0, "gonghui", "", "user", ""));
        return o("CardNum", num, "password", pw, "transaction_id", tid, "msg", "开卡成功");
    }

    private JSONObject pendingBind(String user) {
        return col("bindrequests").stream().filter(r -> r.optString("user").equals(user)).findFirst().orElse(null);
    }

    private JSONObject bindRequest(P p) {
        JSONObject u = user(p.s("user_name")), c = card(p.s("cardNum"));
        if (u == null) return o("msg", "用户不存在");
        if (c == null) return o("msg", "卡号不存在");
        if (!c.optString("user").isEmpty()) return o("msg", "该卡已被绑定");
        if (cardOf(u.optString("username")) != null) return o("msg", "您已绑定一张卡，请先解绑");
        col("bindrequests").removeIf(r -> r.optString("user").equals(u.optString("username")));
        String code = code6(), tid = serial();
        col("bindrequests").add(o("id", newId("bindrequests"), "tid", tid, "user", u.optString("username"),
                "card", c.optString("number"), "code", code, "time", now()));
        sms(u.optString("username"), "您绑定的卡" + c.optString("number") + "的验证码是" + code + "。");
        return o("msg", "绑定申请成功", "bandHuiRequestSvrTId", tid);
    }

    private JSONObject resendBindCode(P p) {
        JSONObject r = pendingBind(p.s("mobile"));
        if (r == null) return o("msg", "没有待确认的绑卡申请", "mobile_code", "");
        sms(p.s("mobile"), "您绑定的卡" + r.optString("card") + "的验证码是" + r.optString("code") + "。");
        return o("msg", "验证码已发送", "mobile_code", "");   // the code goes by SMS only; bandHuiConfirm checks it
    }

    private JSONObject bindConfirm(P p) {
        String u = p.s("user_name");
        JSONObject r = pendingBind(u), c = card(p.s("cardNum"));
        String why = user(u) == null ? "用户不存在"
                : r == null ? "没有绑卡申请，请重新申请"
                : !r.optString("card").equals(p.s("cardNum")) ? "卡号与绑卡申请不符"
                : !r.optString("tid").equals(p.s("transactionid")) ? "交易流水号不符"
                : !r.optString("code").equals(p.s("mobile_code")) ? "验证码错误"
                : c == null ? "卡号不存在"
                : !c.optString("user").isEmpty() ? "该卡已被绑定"
                : cardOf(u) != null ? "您已绑定一张卡，请先解绑"
                : !cardPwOk(p.s("password"), c.optString("password")) ? "卡密码错误" : null;
        if (why != null) return o("code", "1", "msg", why);
        put(c, "user", u);
        col("bindrequests").remove(r);
        return o("code", "2", "msg", "绑定成功");
    }

    private JSONObject unbind(P p) {
        JSONObject c = card(p.s("cardNum"));
        if (c == null || !c.optString("user").equals(p.s("user_name"))) return o("msg", "该卡未绑定到此用户");
        put(c, "user", "");
        return o("msg", "解绑成功");
    }

    private JSONObject cardPassword(P p) {
        JSONObject c = card(p.s("cardNum"));
        String pw = unb64(p.s("newPassword"));
        if (c == null) return o("msg", "卡号不存在");
        if (!c.optString("user").equals(p.s("user_name"))) return o("msg", "该卡未绑定到此用户");
        if (!cardPwOk(p.s("oldPassword"), c.optString("password"))) return o("msg", "原卡密码错误，修改失败");
        if (pw == null || !pw.matches("\\d{6}")) return o("msg", "新密码必须是6位数字，修改失败");
        put(c, "password", pw);
        return o("msg", "卡密码修改成功");
    }

    private JSONObject transfer(P p) {
        JSONObject from = user(p.s("user_name")), to = user(p.s("payToUser"));
        Long amt = amount(p.s("amount"));
        JSONObject fc = from == null ? null : cardOf(from.optString("username")),
                tc = to == null ? null : cardOf(to.optString("username"));
        String why = from == null ? "付款用户不存在"
                : !p.s("password").isEmpty() && !from.optString("password").equals(unb64(p.s("password"))) ? "登录密码错误"
                : to == null ? "收款用户不存在"
                : from == to ? "不能转账给自己"
                : fc == null ? "您未绑定卡"
                : tc == null ? "收款方未绑定卡"
                : amt == null ? "转账金额有误"
                : cents(fc, "balance") < amt ? "余额不足" : null;
        if (why != null) return o("code", "1", "msg", why);
        String f = from.optString("username"), t = to.optString("username");
        change(f, fc, -amt, "转账给" + t + (p.s("beizhu").isEmpty() ? "" : "（" + p.s("beizhu") + "）"));
        change(t, tc, amt, "收到" + f + "的转账" + (p.s("beizhu").isEmpty() ? "" : "（" + p.s("beizhu") + "）"));
        col("transfers").add(o("id", newId("transfers"), "from", f, "to", t, "amount", amt / 100.0,
                "beizhu", p.s("beizhu"), "time", now()));
        return o("code", "2", "msg", "转账成功");
    }

    record Pay(String error, JSONObject user, JSONObject card, JSONObject shop, long amount) {}

    private Pay payCheck(P p, String bizKey) {
        JSONObject u = user(p.s("user_name")), s = shop(p.s("shop_id"));
        JSONObject c = u == null ? null : cardOf(u.optString("username"));
        Long amt = amount(p.s("amount"));
        String why = u == null ? "用户不存在"
                : !p.s("password").isEmpty() && !u.optString("password").equals(unb64(p.s("password"))) ? "登录密码错误"
                : c == null ? "您未绑定卡"
                : s == null ? "商户不存在"
                : s.optInt("business_id") == 0 ? "该商户不能收款"
                : !p.s(bizKey).isEmpty() && !p.s(bizKey).equals(s.optString("business_id")) ? "收款商户不符"
                : amt == null ? "付款金额有误"
                : cents(c, "balance") < amt ? "余额不足" : null;
        return new Pay(why, u, c, s, amt == null ? 0 : amt);
    }

    private JSONObject addOrder(Pay pay, String state, String payName, String paycode, String serial) {
        String sn;
        do sn = LocalDateTime.now().format(STAMP) + digits(4, true); while (order(sn) != null);
        JSONObject ord = o("id", newId("orders"), "order_sn", sn, "username", pay.user().optString("username"),
                "shop_id", pay.shop().optString("id"), "state", state, "money", pay.amount() / 100.0, "add_time", now(),
                "pay_name", payName, "paycode_number", paycode, "serial_number", serial,
                "to_number", pay.shop().optString("business_id"));
        col("orders").add(ord);
        return ord;
    }

    private void addPayment(Pay pay, long rebate, String serial, String orderSn) {
        col("payments").add(o("id", newId("payments"), "card", pay.card().optString("number"),
                "user", pay.user().optString("username"), "shop_id", pay.shop().optString("id"),
                "amount", pay.amount() / 100.0, "rebate", rebate / 100.0, "code", serial, "time", now(), "order_sn", orderSn));
    }

    private JSONObject payByCard(P p) {
        Pay pay = payCheck(p, "payToUser");
        if (pay.error() != null) return o("msg", pay.error());
        String u = pay.user().optString("username"), shopName = pay.shop().optString("name"), serial = serial();
        long rebate = Math.round(pay.amount() * pay.shop().optDouble("gh_rebate", 0));
        change(u, pay.card(), -pay.amount(), "在" + shopName + "消费");
        if (rebate > 0) change(u, pay.card(), rebate, shopName + "消费返利");
        JSONObject ord = addOrder(pay, "4", "余额支付", "", serial);
        addPayment(pay, rebate, serial, ord.optString("order_sn"));
        return o("msg", "付款成功", "order_sn", ord.optString("order_sn"));
    }

    private JSONObject payByCode(P p) {
        Pay pay = payCheck(p, "payToUserId");
        if (pay.error() != null) return o("msg", pay.error());
        String u = pay.user().optString("username"), serial = serial(), code;
        do code = digits(12, false); while (paycode(code) != null);
        change(u, pay.card(), -pay.amount(), "在" + pay.shop().optString("name") + "用支付码消费");
        JSONObject ord = addOrder(pay, "1", "支付码支付", code, serial);
        addPayment(pay, 0, serial, ord.optString("order_sn"));
        col("paycodes").add(o("id", newId("paycodes"), "paycode_number", code, "serial_number", serial, "username", u,
                "shop_id", pay.shop().optString("id"), "order_sn", ord.optString("order_sn"), "from_number", u,
                "to_number", pay.shop().optString("business_id"), "money", pay.amount() / 100.0, "pay_time", now(),
                "start_date", LocalDate.now().toString(), "end_date", LocalDate.now().plusDays(30).toString(),
                "statue", "0000"));
        return o("msg", "付款成功", "paycode_number", code, "serial_number", serial);
    }

    private JSONObject confirmPayCode(P p) {
        JSONObject pc = paycode(p.s("paycode_number"));
        JSONObject ord = pc == null ? null : order(pc.optString("order_sn"));
        Long amt = amount(p.s("amount"));
        String why = pc == null || !pc.optString("username").equals(p.s("user_name")) ? "支付码不存在"
                : !p.s("serial_number").isEmpty() && !p.s("serial_number").equals(pc.optString("serial_number")) ? "流水号不符"
                : pc.optString("statue").equals("7123") ? "该支付码已确认过"
                : expired(pc) ? "支付码已过期"
                : ord == null ? "订单不存在"
                : ord.optString("state").equals("2") ? "订单正在退款中，不能确认"
                : !ord.optString("state").equals("1") ? "订单已结束，不能确认"
                : amt != null && amt != cents(pc, "money") ? "金额不符" : null;
        if (why != null) return o("code", "1", "msg", why);
        put(pc, "statue", "7123");
        put(ord, "state", "4");
        JSONObject s = shop(pc.optString("shop_id"));
        long rebate = s == null ? 0 : Math.round(cents(pc, "money") * s.optDouble("gh_rebate", 0));
        JSONObject pay = col("payments").stream().filter(x -> x.optString("order_sn").equals(ord.optString("order_sn")))
                .findFirst().orElse(null);
        JSONObject c = pay == null ? cardOf(pc.optString("username")) : card(pay.optString("card"));
        if (rebate > 0 && c != null) {
            change(pc.optString("username"), c, rebate, s.optString("name") + "消费返利");
            if (pay != null) put(pay, "rebate", rebate / 100.0);
        }
        return o("code", "2", "msg", "支付码确认成功，交易完成");
    }

    private boolean expired(JSONObject pc) {
        return !pc.optString("end_date").isEmpty() && pc.optString("end_date").compareTo(LocalDate.now().toString()) < 0;
    }

    private Reply payCodes(P p) {
        String key = p.s("paykey");
        List<JSONObject> l = newestFirst(col("paycodes"), pc -> {
            JSONObject ord = order(pc.optString("order_sn"));
            boolean valid = pc.optString("statue").equals("0000") && !expired(pc)
                    && (ord == null || !ord.optString("state").equals("3"));
            return pc.optString("username").equals(p.s("username"))
                    && (key.equals("1") ? valid : key.equals("2") ? !valid : true);
        });
        if (l.isEmpty()) return new Reply(200, TEXT, "");
        return json(page(l, p.i("page", 0), pc -> {
            JSONObject s = shop(pc.optString("shop_id")), ord = order(pc.optString("order_sn"));
            return o("paycode_number", pc.optString("paycode_number"), "serial_number", pc.optString("serial_number"),
                    "Shop_name", s == null ? "" : s.optString("name"), "Shop_id", pc.optString("shop_id"),
                    "is_on_expdate", expired(pc) ? "1" : "0", "is_on_use", pc.optString("statue").equals("7123") ? "1" : "0",
                    "statue", pc.optString("statue"), "shop_order_statue", ord == null ? "" : ord.optString("state"),
                    "start_date", pc.optString("start_date"), "end_date", pc.optString("end_date"),
                    "pay_money", yuan(cents(pc, "money")), "pay_time", pc.optString("pay_time"),
                    "from_number", pc.optString("from_number"), "to_number", pc.optString("to_number"));
        }));
    }

    private JSONArray myOrders(P p) {
        List<JSONObject> l = newestFirst(col("orders"), x -> x.optString("username").equals(p.s("username"))
                && x.optString("state").equals(p.s("shop_order_statue")));
        return page(l, p.i("page", 0), x -> {
            JSONObject s = shop(x.optString("shop_id"));
            return o("order_sn", x.optString("order_sn"), "mobile", x.optString("username"),
                    "shop_name", s == null ? "" : s.optString("name"), "shop_id", x.optString("shop_id"),
                    "shop_order_statue", x.optString("state"), "money_paid", yuan(cents(x, "money")),
                    "add_time", x.optString("add_time"), "paycode_number", x.optString("paycode_number"),
                    "to_number", x.optString("to_number"), "serial_number", x.optString("serial_number"),
                    "pay_name", x.optString("pay_name"), "image", s == null ? "" : s.optString("logo"));
        });
    }

    private JSONArray orderState(P p, String from, String to) {
        JSONObject x = order(p.s("order_sn"));
        if (x == null || !x.optString("username").equals(p.s("username")) || !x.optString("state").equals(from))
            return arr(o("status", "1"));
        put(x, "state", to);
        return arr(o("status", "0"));
    }

    private JSONArray friends(P p) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject t : newestFirst(col("transfers"), t -> t.optString("from").equals(p.s("username"))))
            last.putIfAbsent(t.optString("to"), t);
        JSONArray a = new JSONArray();
        last.forEach((phone, t) -> {
            JSONObject u = user(phone);
            a.put(o("contact_name", u == null ? NO_NAME : displayName(u), "money", yuan(cents(t, "amount")),
                    "contact_user_name", phone, "time", t.optString("time"), "user_id", u == null ? "" : u.optString("id")));
        });
        return a;
    }

    private JSONArray friendDetail(P p) {
        String me = p.s("username"), other = p.s("payToUser");
        if (other.isEmpty()) other = col("users").stream().filter(u -> u.optString("id").equals(p.s("user_id")))
                .map(u -> u.optString("username")).findFirst().orElse("");
        final String f = other;
        JSONArray a = new JSONArray();
        col("transfers").stream().filter(t -> (t.optString("from").equals(me) && t.optString("to").equals(f))
                        || (t.optString("from").equals(f) && t.optString("to").equals(me)))
                .sorted(Comparator.comparingLong(t -> t.optLong("id")))
                .forEach(t -> a.put(o("money", yuan(cents(t, "amount")), "contact_user_name", t.optString("from"),
                        "time", t.optString("time"))));
        return a;
    }

    private JSONObject rebates(P p) {
        List<JSONObject> l = newestFirst(col("payments"), x -> x.optString("card").equals(p.s("card_num")));
        long paid = l.stream().mapToLong(x -> cents(x, "amount")).sum(), back = l.stream().mapToLong(x -> cents(x, "rebate")).sum();
        return o("xiaofei", yuan(paid), "fanli", yuan(back), "data", page(l, p.i("page", 0), x -> {
            JSONObject s = shop(x.optString("shop_id"));
            return o("TranAmt1", yuan(cents(x, "amount")), "RebateAmt", yuan(cents(x, "rebate")),
                    "CreateTime", x.optString("time"), "Source", s == null ? "" : s.optString("name"));
        }));
    }

    private JSONObject balanceChanges(P p) {
        List<JSONObject> l = newestFirst(col("ledger"), x -> x.optString("user").equals(p.s("username")));
        return o("data", page(l, p.i("page", 0), x -> o("change_desc", x.optString("desc"), "change_time", x.optString("time"),
                "user_money", yuan(cents(x, "balance")))));
    }

    private JSONObject cardPayments(P p) {
        List<JSONObject> l = newestFirst(col("payments"), x -> x.optString("card").equals(p.s("CardNum")));
        return o("data", page(l, p.i("page", 0), x -> {
            String t = x.optString("time");
            return o("TranCode", x.optString("code"), "TranDate", t.length() >= 10 ? t.substring(0, 10) : t,
                    "TranTime", t.length() > 11 ? t.substring(11) : "", "TranAmt1", yuan(cents(x, "amount")));
        }));
    }

    /** Changes a card's balance and writes the change down. */
    private void change(String user, JSONObject card, long delta, String desc) {
        long bal = cents(card, "balance") + delta;
        put(card, "balance", bal / 100.0);
        col("ledger").add(o("id", newId("ledger"), "user", user, "card", card.optString("number"), "amount", delta / 100.0,
                "balance", bal / 100.0, "desc", desc, "time", now()));
    }

    // ------------------------------------------------------------------ state helpers

    private List<JSONObject> col(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    private JSONObject find(String col, String key, String value) {
        if (value.isEmpty()) return null;
        return col(col).stream().filter(x -> x.optString(key).equals(value)).findFirst().orElse(null);
    }

    private JSONObject user(String phone) { return find("users", "username", phone); }
    private JSONObject card(String number) { return find("cards", "number", number); }
    private JSONObject cardOf(String phone) { return find("cards", "user", phone); }
    private JSONObject shop(String id) { return find("shops", "id", id); }
    private JSONObject order(String sn) { return find("orders", "order_sn", sn); }
    private JSONObject paycode(String code) { return find("paycodes", "paycode_number", code); }

    private String bindCard(JSONObject u) {
        JSONObject c = cardOf(u.optString("username"));
        return c == null ? "00" : c.optString("number");
    }

    static String displayName(JSONObject u) { return u.optString("name").isEmpty() ? NO_NAME : u.optString("name"); }

    private long newId(String col) { return col(col).stream().mapToLong(x -> x.optLong("id")).max().orElse(0) + 1; }

    static List<JSONObject> newestFirst(List<JSONObject> l, Predicate<JSONObject> which) {
        return l.stream().filter(which).sorted(Comparator.comparingLong((JSONObject x) -> x.optLong("id")).reversed()).toList();
    }

    static JSONArray page(List<JSONObject> rows, int page, Function<JSONObject, JSONObject> row) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(page, 0) * PAGE; i < rows.size() && i < (Math.max(page, 0) + 1) * PAGE; i++) a.put(row.apply(rows.get(i)));
        return a;
    }

    /** Money in cents from a yuan field. */
    static long cents(JSONObject o, String k) { return Math.round(o.optDouble(k, 0) * 100); }

    static String yuan(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    /** A positive amount in yuan ("12", "12.5", "12.50") as cents, or null. */
    static Long amount(String s) {
        try {
            long c = new BigDecimal(s).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
            return c > 0 && c < 100_000_000_00L ? c : null;
        } catch (RuntimeException e) { return null; }
    }

    /** Base64 text (as the app sends passwords; newlines tolerated) decoded, or null. */
    static String unb64(String s) {
        if (s.isEmpty()) return null;
        try { return new String(Base64.getMimeDecoder().decode(s), UTF_8).trim(); }
        catch (IllegalArgumentException e) { return null; }
    }

    /** Card passwords come plain (binding) or Base64 (modifyPassword). */
    static boolean cardPwOk(String given, String stored) {
        return !stored.isEmpty() && (stored.equals(given) || stored.equals(unb64(given)));
    }

    private void sms(String phone, String text) {
        lastSms.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
        System.out.flush();
    }

    private String code6() { return String.valueOf(100000 + rnd.nextInt(900000)); }   // never "000000"

    private String digits(int n, boolean leadingZero) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(i == 0 && !leadingZero ? 1 + rnd.nextInt(9) : rnd.nextInt(10));
        return b.toString();
    }

    private String serial() { return LocalDateTime.now().format(STAMP) + digits(6, true); }

    static String now() { return LocalDateTime.now().format(TIME); }

    // ------------------------------------------------------------------ JSON building

    static Reply json(Object j) { return new Reply(200, JSON, j.toString()); }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject put(JSONObject j, String k, Object v) {
        try { return j.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(k + ": " + e, e); }
    }

    static JSONArray arr(JSONObject... os) {
        JSONArray a = new JSONArray();
        for (JSONObject x : os) a.put(x);
        return a;
    }
}
