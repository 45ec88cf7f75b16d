package com.sy.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the platform's sign-in and billing server, for the tests and the example game.
 * It is not the platform: it runs in-process on the loopback address, keeps everything in
 * memory and knows one app (APP_ID / APP_KEY / CHANNEL). Every request's sign but the URL map's is checked.
 * No money is ever taken: orders stay unpaid, the coin balance is 0 and no GM tier is owned,
 * unless a test calls markPaid or grantTier itself.
 * Replies are {status, msg, data}; status 1 is success.
 */
public final class StandInServer {

    public static final int PORT = 18480;
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "5f2b8c3d9e";
    public static final String CHANNEL = "100";
    /** Speed-up cap of a player who has paid less than PAID_TOTAL_FOR_SPEED yuan. */
    public static final int FREE_MAX_SPEED = 2;
    public static final int PAID_MAX_SPEED = 5;
    public static final float PAID_TOTAL_FOR_SPEED = 100;
    private static final int PAGE_SIZE = 10;

    /** The URL-map keys that name endpoints, spelled as UrlThread reads them. */
    private static final String[] ENDPOINTS = {
            "user_init", "user_register_by_user", "user_register_by_trial", "user_register_by_mobile",
            "user_send_message", "user_login", "user_bind_mobile", "user_unbind_mobile", "user_id_auth",
            "user_modify_pwd", "user_check_smscode", "user_forget_pwd", "user_pay_list", "user_refresh_coin",
            "notice_list", "notice_info", "package_list", "package_get_code", "update_check_update",
            "user_max_speed", "user_mobile_exists", "pay_ready", "pay_start", "pay_query",
            "gm_init", "gm_get_prop", "gm_send_prop", "questin_list", "question_type", "question_add",
            "questin_info", "question_comment", "MOBILE_LOGINV2", "CHECK_SWITCHUSER", "EDIT_BUNICKNAME",
            "REPORT_DATA"};

    private static final byte[] AD_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final byte[] UPDATE_FILE = "stand-in update package\n".getBytes(Charset.forName("UTF-8"));

    private static StandInServer instance;

    /** Starts the server once per JVM and returns it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot listen on port " + PORT, e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    private static class Account {
        String id, username, password, mobile = "", idCard = "", idName = "", note = "";
    }

    private static class Order {
        String id, uid, productId, createTime;
        float amount;
        int payMode;
        boolean paid;
    }

    private static class Ticket {
        int id, status;
        String uid, title, modifyTime;
        List<String[]> messages = new ArrayList<>(); // {content, type}: type 1 player, 2 support
    }

    private static class Notice {
        int id;
        String title, desc, content;
        long addTime;
    }

    private static class Gift {
        String id, name;
        List<String> codes = new ArrayList<>();
        Map<String, String> claimed = new HashMap<>(); // uid -> code
    }

    private final HttpServer server;
    private final Random random = new Random();

    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by id
    private final Map<String, String> tokens = new HashMap<>();          // login token -> uid
    private final Map<String, String> phoneTokens = new HashMap<>();     // phone token -> mobile
    private final Map<String, String> resetTokens = new HashMap<>();     // reset token -> uid
    private final Map<String, String> smsCodes = new HashMap<>();        // mobile -> last code
    private final Map<String, String> deviceUsers = new HashMap<>();     // machine_code -> username
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> ownedTiers = new HashSet<>();              // uid + "/" + gear_id
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final Map<String, Integer> initFlags = new LinkedHashMap<>();
    private int nextUid, nextOrder, nextTicket;
    private String update;
    private boolean showAd;
    private JSONObject systemNotice;

    private StandInServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    // ------------------------------------------------------------------ test controls

    /** Forgets everything and goes back to the starting data. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        phoneTokens.clear();
        resetTokens.clear();
        smsCodes.clear();
        deviceUsers.clear();
        orders.clear();
        ownedTiers.clear();
        roleReports.clear();
        tickets.clear();
        notices.clear();
        gifts.clear();
        nextUid = 10001;
        nextOrder = 100001;
        nextTicket = 1;
        update = "0";
        showAd = false;
        systemNotice = null;
        initFlags.clear();
        for (String flag : new String[]{"isdisplay_buoy", "is_accelerate", "bind_mobile_enabled",
                "name_auth_enabled", "platform_money_enabled", "register_enabled"}) {
            initFlags.put(flag, 1);
        }
        long now = System.currentTimeMillis() / 1000;
        addNotice("开服公告", "新服开启", "新服今日开启，欢迎各位玩家。", now - 86400);
        addNotice("维护公告", "停服维护", "明日凌晨停服维护两小时。", now - 3600);
        addNotice("活动公告", "周末活动", "周末登录即可领取奖励。", now);
        addGift("1", "新手礼包", 20);
        addGift("2", "每日礼包", 5);
    }

    private void addNotice(String title, String desc, String content, long addTime) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.title = title;
        n.desc = desc;
        n.content = content;
        n.addTime = addTime;
        notices.add(n);
    }

    private void addGift(String id, String name, int count) {
        Gift g = new Gift();
        g.id = id;
        g.name = name;
        for (int i = 1; i <= count; i++) {
            g.codes.add(String.format("GIFT%s-%04d", id, i));
        }
        gifts.add(g);
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT + "/";
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Creates an account directly; returns its uid. */
    public synchronized String addAccount(String username, String password, String mobile) {
        return newAccount(username, password, mobile).id;
    }

    /** The id of the newest order, or null. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** Marks an order paid. A paid GM order (pay_mode 2) makes its tier owned. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.paid = true;
        if (o.payMode == 2) {
            ownedTiers.add(o.uid + "/" + o.productId);
        }
    }

    /** Makes a GM tier owned by a user (user name or uid). */
    public synchronized void grantTier(String user, String gearId) {
        Account a = accountByNameOrId(user);
        if (a == null) {
            throw new IllegalArgumentException("no account " + user);
        }
        ownedTiers.add(a.id + "/" + gearId);
    }

    /** Offers an update in the init reply: the file /update/update.apk, mandatory or not. */
    public synchronized void setUpdate(boolean available, boolean mandatory) {
        update = available ? (mandatory ? "1" : "2") : "0";
    }

    /** Shows the advertisement (picture /assets/ad.png) in the init reply, or not. */
    public synchronized void setAd(boolean show) {
        showAd = show;
    }

    /** A system notice (notice_info of the init reply) shown after each login; null clears it. */
    public synchronized void setSystemNotice(String title, String content) {
        systemNotice = title == null ? null : obj("title", title, "content", content);
    }

    /** Sets one of the init switches (isdisplay_buoy, register_enabled, ...) to 0 or 1. */
    public synchronized void setInitFlag(String key, int value) {
        initFlags.put(key, value);
    }

    /** Adds a customer-service answer to a ticket. */
    public synchronized void answerTicket(int ticketId, String content) {
        for (Ticket t : tickets) {
            if (t.id == ticketId) {
                t.messages.add(new String[]{content, "2"});
                t.status = 1;
                t.modifyTime = now();
                return;
            }
        }
        throw new IllegalArgumentException("no ticket " + ticketId);
    }

    /** The user name a login token was issued to, or null (what a game server would check). */
    public synchronized String tokenUser(String token) {
        Account a = accounts.get(tokens.get(token));
        return a == null ? null : a.username;
    }

    /** The role data received through REPORT_DATA, oldest first. */
    public synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + host(ex) + "/";
            if (path.equals("/assets/ad.png")) {
                send(ex, 200, "image/png", AD_PNG);
            } else if (path.equals("/update/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", UPDATE_FILE);
            } else if (path.equals("/ad.html")) {
                sendHtml(ex, "<p>stand-in advertisement</p>");
            } else if (path.startsWith("/pay/")) {
                sendHtml(ex, payPage(path.substring("/pay/".length())));
            } else {
                Map<String, String> p = form(ex);
                JSONObject reply;
                synchronized (this) {
                    reply = answer(path.substring(1), p, base);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(Charset.forName("UTF-8")));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(Charset.forName("UTF-8")));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(Charset.forName("UTF-8")));
        } finally {
            ex.close();
        }
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void sendHtml(HttpExchange ex, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stand-in</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(Charset.forName("UTF-8")));
    }

    /** The form fields of the request body (or query), in the order they were sent. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String text = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            text = new String(buf.toByteArray(), Charset.forName("UTF-8"));
        }
        Map<String, String> p = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(decode(k), decode(v));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign rule of the SDK: "k1=v1&k2=v2..." + appkey, MD5, lower case. */
    private static String sign(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (s.length() > 0) {
                s.append('&');
            }
            s.append(e.getKey()).append('=').append(e.getValue());
        }
        s.append(APP_KEY);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte x : d) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ replies

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject ok(Object data) {
        return data == null ? obj("status", 1, "msg", "ok") : obj("status", 1, "msg", "ok", "data", data);
    }

    private static JSONObject fail(String msg) {
        return obj("status", 0, "msg", msg);
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to one API request; null for an unknown path. */
    private JSONObject answer(String key, Map<String, String> p, String base) {
        boolean known = key.equals("url_map");
        for (String k : ENDPOINTS) {
            known |= k.equals(key);
        }
        if (!known) {
            return null;
        }
        // the URL map is only the list of addresses: the app's sign is judged from init on
        String error = !APP_ID.equals(p.get("appid")) ? "应用不存在"
                : !key.equals("url_map") && !sign(p).equals(p.get("sign")) ? "签名错误" : null;
        if (error != null) {
            // init callers read data.status, so the refusal carries it too
            return key.equals("user_init") ? put(fail(error), "data", fail(error)) : fail(error);
        }
        String uid = v(p, "uid");
        Account me = accounts.get(uid);
        switch (key) {
            case "url_map": {
                JSONObject map = obj("doamin", base, "asset_url", base + "assets/");
                for (String k : ENDPOINTS) {
                    put(map, k, base + k);
                }
                return ok(map);
            }
            case "user_init":
                return ok(initData(v(p, "machine_code"), base));
            case "update_check_update":
                return ok(obj("update", update, "udpate_url", updateUrl(base)));

            // ---- sign-in
            case "user_register_by_user": {
                String name = v(p, "username");
                if (name.isEmpty() || v(p, "password").isEmpty()) {
                    return fail("用户名和密码不能为空");
                }
                if (accountByName(name) != null) {
                    return fail("用户名已存在");
                }
                Account a = newAccount(name, v(p, "password"), "");
                deviceUsers.put(v(p, "machine_code"), a.username);
                return ok(obj("username", a.username));
            }
            case "user_register_by_mobile": {
                String mobile = v(p, "mobile");
                if (!codeMatches(mobile, v(p, "code"))) {
                    return fail("验证码错误");
                }
                if (!accountsByMobile(mobile).isEmpty()) {
                    return fail("该手机号已注册");
                }
                if (v(p, "password").isEmpty()) {
                    return fail("密码不能为空");
                }
                String name = "m" + mobile;
                while (accountByName(name) != null) {
                    name = "m" + mobile + "_" + random.nextInt(1000);
                }
                smsCodes.remove(mobile);
                Account a = newAccount(name, v(p, "password"), mobile);
                deviceUsers.put(v(p, "machine_code"), a.username);
                return ok(obj("username", a.username));
            }
            case "user_register_by_trial": {
                if (v(p, "password").isEmpty()) {
                    return fail("密码不能为空");
                }
                String name;
                do {
                    name = "sy" + (10000000 + random.nextInt(90000000));
                } while (accountByName(name) != null);
                Account a = newAccount(name, v(p, "password"), "");
                deviceUsers.put(v(p, "machine_code"), a.username);
                return ok(obj("username", a.username));
            }
            case "user_login": {
                Account a = null;
                if (!v(p, "username").isEmpty()) {
                    Account byName = accountByName(v(p, "username"));
                    if (byName != null && byName.password.equals(v(p, "password"))) {
                        a = byName;
                    }
                } else {
                    for (Account m : accountsByMobile(v(p, "mobile"))) {
                        if (m.password.equals(v(p, "password"))) {
                            a = m;
                            break;
                        }
                    }
                }
                if (a == null) {
                    return fail("账号或密码错误");
                }
                return ok(loginData(a, v(p, "machine_code")));
            }
            case "MOBILE_LOGINV2": {
                String mobile = v(p, "mobile");
                List<Account> list = accountsByMobile(mobile);
                boolean passwordOk = false;
                for (Account m : list) {
                    passwordOk |= m.password.equals(v(p, "password"));
                }
                if (!passwordOk) {
                    return fail("手机号或密码错误");
                }
                if (list.size() == 1) {
                    return ok(loginData(list.get(0), v(p, "machine_code")));
                }
                String token = newToken();
                phoneTokens.put(token, mobile);
                JSONArray items = new JSONArray();
                for (Account m : list) {
                    items.put(obj("sdk_uid", m.id, "sdk_username", m.username, "nick_name", m.note));
                }
                return ok(obj("mobile", mobile, "token", token, "list", items));
            }
            case "CHECK_SWITCHUSER": {
                String mobile = v(p, "mobile");
                Account a = accountByName(v(p, "username"));
                if (!mobile.equals(phoneTokens.get(v(p, "token"))) || a == null || !a.mobile.equals(mobile)) {
                    return fail("登录已失效，请重新登录");
                }
                return ok(loginData(a, v(p, "machine_code")));
            }
            case "EDIT_BUNICKNAME": {
                Account a = accountByName(v(p, "username"));
                if (a == null) {
                    return fail("账号不存在");
                }
                a.note = v(p, "nick_name");
                return obj("status", 1, "msg", "备注已修改");
            }

            // ---- phone, password, real name
            case "user_send_message": {
                String mobile = v(p, "mobile");
                if (mobile.isEmpty()) {
                    return fail("手机号不能为空");
                }
                smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
                return obj("status", 1, "msg", "验证码已发送");
            }
            case "user_mobile_exists": {
                int exists = accountsByMobile(v(p, "mobile")).isEmpty() ? 0 : 1;
                return put(ok(obj("is_exsists", exists)), "is_exsists", exists);
            }
            case "user_check_smscode": {
                String mobile = v(p, "mobile");
                if (!codeMatches(mobile, v(p, "code"))) {
                    return fail("验证码错误");
                }
                List<Account> list = accountsByMobile(mobile);
                if (list.isEmpty()) {
                    return fail("手机号不存在");
                }
                smsCodes.remove(mobile);
                String token = newToken();
                resetTokens.put(token, list.get(0).id);
                return ok(obj("token", token, "id", list.get(0).id));
            }
            case "user_forget_pwd": {
                if (me == null || !uid.equals(resetTokens.get(v(p, "token")))) {
                    return fail("验证已失效，请重新获取验证码");
                }
                if (v(p, "new_password").isEmpty()) {
                    return fail("密码不能为空");
                }
                resetTokens.remove(v(p, "token"));
                me.password = v(p, "new_password");
                return ok(null);
            }
            case "user_modify_pwd": {
                if (me == null) {
                    return fail("请先登录");
                }
                if (!me.password.equals(v(p, "old_password"))) {
                    return fail("原密码错误");
                }
                if (v(p, "new_password").isEmpty()) {
                    return fail("密码不能为空");
                }
                me.password = v(p, "new_password");
                return ok(null);
            }
            case "user_bind_mobile": {
                String mobile = v(p, "mobile");
                if (me == null) {
                    return fail("请先登录");
                }
                if (!codeMatches(mobile, v(p, "code"))) {
                    return fail("验证码错误");
                }
                smsCodes.remove(mobile);
                me.mobile = mobile;
                return obj("status", 1, "msg", "绑定成功", "mobile", mobile);
            }
            case "user_unbind_mobile": {
                String mobile = v(p, "mobile");
                if (me == null || mobile.isEmpty() || !me.mobile.equals(mobile)) {
                    return fail("该账号未绑定此手机号");
                }
                if (!codeMatches(mobile, v(p, "code"))) {
                    return fail("验证码错误");
                }
                smsCodes.remove(mobile);
                me.mobile = "";
                return obj("status", 1, "msg", "解绑成功");
            }
            case "user_id_auth": {
                if (me == null) {
                    return fail("请先登录");
                }
                if (v(p, "id_card").isEmpty() || v(p, "id_name").isEmpty()) {
                    return fail("请填写身份证号和姓名");
                }
                me.idCard = v(p, "id_card");
                me.idName = v(p, "id_name");
                return obj("status", 1, "msg", "认证成功");
            }

            // ---- billing
            case "pay_ready":
                return me == null ? fail("请先登录") : ok(null);
            case "pay_start": {
                if (me == null) {
                    return fail("请先登录");
                }
                float amount = toFloat(v(p, "amount"));
                if (amount <= 0) {
                    return fail("金额错误");
                }
                if ("10".equals(v(p, "pay_type")) && coins(me) < amount * 10) {
                    return fail("平台币不足");
                }
                Order o = new Order();
                o.id = String.valueOf(nextOrder++);
                o.uid = me.id;
                o.amount = amount;
                o.productId = v(p, "product_id");
                o.payMode = (int) toFloat(v(p, "pay_mode"));
                o.createTime = now();
                orders.put(o.id, o);
                return ok(obj("orderID", o.id, "url", base + "pay/" + o.id));
            }
            case "pay_query": {
                Order o = orders.get(v(p, "order_id"));
                if (o == null) {
                    return fail("订单不存在");
                }
                JSONObject reply = ok(obj("order_status", o.paid ? 1 : 0, "url", o.paid ? base + "pay/" + o.id : ""));
                put(reply, "state", 1);
                return put(reply, "payState", o.paid ? 3 : 1);
            }
            case "user_pay_list": {
                List<Object> mine = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.uid.equals(uid)) {
                        mine.add(0, obj("money", String.format("%.2f", o.amount), "orderid", Integer.parseInt(o.id),
                                "status", o.paid ? 1 : 3, "create_time", o.createTime));
                    }
                }
                return ok(obj("app_name", "示例游戏", "list", page(mine, p)));
            }
            case "user_refresh_coin":
                return ok(me == null ? 0 : coins(me));
            case "user_max_speed":
                return ok(maxSpeed(uid));

            // ---- GM
            case "gm_init": {
                if (me == null) {
                    return fail("请先登录");
                }
                JSONArray tiers = new JSONArray();
                for (String[] t : TIERS) {
                    tiers.put(obj("gear_id", t[0], "gear_name", t[1], "gear_money", t[2],
                            "exsits_pri", ownedTiers.contains(uid + "/" + t[0]) ? 1 : 0));
                }
                return ok(tiers);
            }
            case "gm_get_prop": {
                JSONArray props = props(v(p, "gear_id"));
                return props == null ? fail("档位不存在") : ok(props);
            }
            case "gm_send_prop": {
                if (me == null || !ownedTiers.contains(uid + "/" + v(p, "gear_id"))) {
                    return fail("未开通该GM档位");
                }
                if (toFloat(v(p, "num")) < 1) {
                    return fail("请输入数量");
                }
                JSONArray props = props(v(p, "gear_id"));
                for (int i = 0; i < props.length(); i++) {
                    if (props.optJSONObject(i).optString("id").equals(v(p, "prop_id"))) {
                        return obj("status", 1, "msg", "道具发放成功");
                    }
                }
                return fail("道具不存在");
            }

            // ---- notices and gifts
            case "notice_list": {
                List<Object> list = new ArrayList<>();
                for (Notice n : notices) {
                    list.add(obj("id", n.id, "title", n.title));
                }
                return ok(obj("list", page(list, p)));
            }
            case "notice_info": {
                for (Notice n : notices) {
                    if (String.valueOf(n.id).equals(v(p, "notice_id"))) {
                        JSONObject info = obj("title", n.title, "add_time", String.valueOf(n.addTime),
                                "desc", n.desc, "content", n.content);
                        JSONObject reply = ok(info);
                        for (String k : new String[]{"title", "add_time", "desc", "content"}) {
                            put(reply, k, info.opt(k));
                        }
                        return reply;
                    }
                }
                return fail("公告不存在");
            }
            case "package_list": {
                List<Object> list = new ArrayList<>();
                for (Gift g : gifts) {
                    String card = g.claimed.get(uid);
                    list.add(obj("id", g.id, "name", g.name, "total", g.codes.size(),
                            "current", g.claimed.size(), "card", card == null ? "" : card));
                }
                return ok(obj("list", page(list, p)));
            }
            case "package_get_code": {
                if (me == null) {
                    return fail("请先登录");
                }
                for (Gift g : gifts) {
                    if (g.id.equals(v(p, "gift_id"))) {
                        String card = g.claimed.get(uid);
                        if (card == null) {
                            if (g.claimed.size() >= g.codes.size()) {
                                return fail("礼包已领完");
                            }
                            card = g.codes.get(g.claimed.size());
                            g.claimed.put(uid, card);
                        }
                        return ok(obj("card", card));
                    }
                }
                return fail("礼包不存在");
            }

            // ---- support tickets
            case "question_type": {
                JSONArray types = new JSONArray();
                String[] names = {"充值问题", "账号问题", "游戏问题", "其他"};
                for (int i = 0; i < names.length; i++) {
                    types.put(obj("id", i + 1, "name", names[i]));
                }
                return put(ok(obj("type", types)), "type", types);
            }
            case "question_add": {
                if (me == null) {
                    return fail("请先登录");
                }
                if (v(p, "title").isEmpty() || v(p, "desc").isEmpty()) {
                    return fail("请填写标题和问题描述");
                }
                Ticket t = new Ticket();
                t.id = nextTicket++;
                t.uid = uid;
                t.title = v(p, "title");
                t.modifyTime = now();
                t.messages.add(new String[]{v(p, "desc"), "1"});
                tickets.add(t);
                return ok(obj("id", t.id));
            }
            case "questin_list": {
                List<Object> mine = new ArrayList<>();
                for (Ticket t : tickets) {
                    if (t.uid.equals(uid)) {
                        mine.add(0, obj("id", t.id, "title", t.title, "status", t.status,
                                "modify_time", t.modifyTime, "order_id", ""));
                    }
                }
                return ok(obj("list", page(mine, p)));
            }
            case "questin_info":
            case "question_comment": {
                Ticket t = null;
                for (Ticket x : tickets) {
                    if (x.uid.equals(uid) && String.valueOf(x.id).equals(v(p, "question_id"))) {
                        t = x;
                    }
                }
                if (t == null) {
                    return fail("问题不存在");
                }
                if (key.equals("question_comment")) {
                    if (v(p, "content").isEmpty()) {
                        return fail("请输入回复内容");
                    }
                    t.messages.add(new String[]{v(p, "content"), "1"});
                    t.status = 0;
                    t.modifyTime = now();
                    return ok(null);
                }
                JSONArray list = new JSONArray();
                for (String[] m : t.messages) {
                    list.put(obj("content", m[0], "type", Integer.parseInt(m[1])));
                }
                return ok(obj("id", t.id, "title", t.title, "status", t.status, "list", list));
            }

            // ---- role data
            case "REPORT_DATA": {
                Map<String, String> report = new LinkedHashMap<>(p);
                report.remove("sign");
                roleReports.add(report);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private static final String[][] TIERS = {{"1", "GM一档", "30"}, {"2", "GM二档", "98"}, {"3", "GM三档", "198"}};

    private static JSONArray props(String gearId) {
        for (String[] t : TIERS) {
            if (t[0].equals(gearId)) {
                JSONArray props = new JSONArray();
                props.put(obj("id", gearId + "01", "name", "金币"));
                props.put(obj("id", gearId + "02", "name", "体力药水"));
                props.put(obj("id", gearId + "03", "name", "经验卡"));
                return props;
            }
        }
        return null;
    }

    private JSONObject initData(String machineCode, String base) {
        String user = deviceUsers.get(machineCode);
        JSONObject data = obj("status", 1, "msg", "ok", "static_type", new JSONArray(),
                "isdisplay_ad", showAd ? 1 : 0,
                "ad_pic", showAd ? "ad.png" : "", "ad_url", showAd ? base + "ad.html" : "",
                "qq", "", "username", user == null ? "" : user, "discount", "",
                "update", update, "udpate_url", updateUrl(base));
        for (Map.Entry<String, Integer> flag : initFlags.entrySet()) {
            put(data, flag.getKey(), flag.getValue());
        }
        if (systemNotice != null) {
            put(data, "notice_info", systemNotice);
        }
        return data;
    }

    private String updateUrl(String base) {
        return "0".equals(update) ? "" : base + "update/update.apk";
    }

    private JSONObject loginData(Account a, String machineCode) {
        String token = newToken();
        tokens.put(token, a.id);
        deviceUsers.put(machineCode, a.username);
        return obj("id", a.id, "username", a.username, "token", token, "mobile", a.mobile,
                "id_card", a.idCard, "id_name", a.idName, "icon_url", "",
                "platform_money", coins(a), "max_speed", maxSpeed(a.id), "question_contract_enabled", 1);
    }

    private String payPage(String orderId) {
        synchronized (this) {
            Order o = orders.get(orderId);
            if (o == null) {
                return "<p>订单不存在</p>";
            }
            return "<h3>订单 " + o.id + "</h3><p>金额: " + String.format("%.2f", o.amount) + " 元</p><p>"
                    + (o.paid ? "已支付" : "待支付") + "</p>";
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static float toFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /** Platform coins are never sold here, so every balance is 0. */
    private int coins(Account a) {
        return 0;
    }

    private int maxSpeed(String uid) {
        float paid = 0;
        for (Order o : orders.values()) {
            if (o.paid && o.uid.equals(uid)) {
                paid += o.amount;
            }
        }
        return paid >= PAID_TOTAL_FOR_SPEED ? PAID_MAX_SPEED : FREE_MAX_SPEED;
    }

    private static JSONArray page(List<Object> all, Map<String, String> p) {
        int page = Math.max(1, (int) toFloat(v(p, "page")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.put(all.get(i));
        }
        return list;
    }

    private Account newAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.id = String.valueOf(nextUid++);
        a.username = username;
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        accounts.put(a.id, a);
        return a;
    }

    private Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (a.username.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private Account accountByNameOrId(String user) {
        Account a = accountByName(user);
        return a != null ? a : accounts.get(user);
    }

    private List<Account> accountsByMobile(String mobile) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (!mobile.isEmpty() && a.mobile.equals(mobile)) {
                list.add(a);
            }
        }
        return list;
    }
}
