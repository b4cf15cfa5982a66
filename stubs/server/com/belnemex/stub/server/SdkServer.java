// Stand-in for the SDK's game server: answers the paths and do= actions the SDK calls, on 127.0.0.1:443 (HTTPS)
// and 127.0.0.1:80 (HTTP) for the host names of stubs/hosts. A small HTTP/1.1 server of its own, because the JDK's
// HttpServer refuses some request lines that the SDK's unencoded query strings make.
// Keystore (made once; the same file is the app's trust store):
//   keytool -genkeypair -keystore stubs/server.p12 -storetype PKCS12 -storepass changeit -alias server -keyalg RSA
//     -keysize 2048 -validity 36500 -dname "CN=sdkhost.example, O=SDK server stand-in"
//     -ext SAN=dns:<every name in stubs/hosts>,ip:127.0.0.1
package com.belnemex.stub.server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.net.ssl.*;

public final class SdkServer {
    static final String KEY = "yWpx3hWQHFhSnTCj#%s#6KuRKuaAjLJ5sYRy"; // BaseService.KEY
    static final String TOKEN_KEY = "YOUR_TOKEN_KEY";                   // statistics Constants.KEY
    static final String CHECK_ORDER_KEY = "YOUR_CHECK_ORDER_SIGN_KEY";  // PayService.getChargeResult

    private static boolean started;
    private static File root;
    private static KeyPair keys;
    private static final Properties settings = new Properties();
    private static final Map<String, String> meta = new HashMap<>();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>(), roles = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(10000);
    private static volatile String lastOrderId;

    static final class Account {
        final String uname, uid; final long created = System.currentTimeMillis(); volatile String pwd, device;
        Account(String uname, String pwd) { this.uname = uname; this.pwd = pwd; uid = "" + seq.incrementAndGet(); }
    }

    static final class Req {
        String method, scheme, host, path, cookie;
        final Map<String, String> raw = new LinkedHashMap<>(), p = new LinkedHashMap<>();
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    static final class Res {
        final int code; final String type; final byte[] body; String cookie;
        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private SdkServer() {}

    /** Starts the stand-in once per JVM. */
    public static synchronized void start() {
        if (started) return;
        if (System.getProperty("sdk.stub.server") != null) // a second copy of this class: another Robolectric sandbox
            throw new IllegalStateException("SDK server stand-in already runs in another class loader of this JVM: give the tests that use it one @Config/@GraphicsMode/@LooperMode");
        try {
            root = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (root != null && !new File(root, "stubs/server/game-settings.properties").exists()) root = root.getParentFile();
            if (root == null) throw new FileNotFoundException("stubs/server/game-settings.properties");
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
            reset();
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(root, "stubs/server.p12"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "sdk-stub"); t.setDaemon(true); return t; });
            listen(ssl.getServerSocketFactory().createServerSocket(443, 64, lo), "https", pool);
            listen(new ServerSocket(80, 64, lo), "http", pool);
            started = true;
            System.setProperty("sdk.stub.server", "started");
        } catch (Exception e) {
            throw new IllegalStateException("SDK server stand-in did not start: " + e, e);
        }
    }

    /** Reloads the per-game settings and forgets accounts, sessions, tokens, orders, roles and reports. */
    public static synchronized void reset() {
        try { load(); } catch (IOException e) { throw new UncheckedIOException(e); }
        for (Map<?, ?> m : Arrays.asList(accounts, sessions, tokens, orders, roles, reports)) m.clear();
        lastOrderId = null;
    }

    private static void load() throws IOException {
        settings.clear();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(root, "stubs/server/game-settings.properties")), StandardCharsets.UTF_8)) { settings.load(in); }
        meta.clear();
        File mf = new File(root, "src/main/AndroidManifest.xml");
        if (mf.exists()) {
            Matcher m = Pattern.compile("<meta-data[^>]*>").matcher(new String(readAll(new FileInputStream(mf)), StandardCharsets.UTF_8));
            while (m.find()) {
                Matcher n = Pattern.compile("android:name=\"([^\"]*)\"").matcher(m.group()), v = Pattern.compile("android:value=\"([^\"]*)\"").matcher(m.group());
                if (n.find() && v.find()) meta.put(n.group(1), v.group(1));
            }
        }
    }

    // ---- hooks for tests -------------------------------------------------------------------------------------

    public static void setting(String key, String value) { settings.setProperty(key, value); }
    public static String setting(String key) { return settings.getProperty(key, ""); }
    public static String gameId() { return meta.containsKey("BELNEMEX_GAME_ID") ? meta.get("BELNEMEX_GAME_ID") : setting("game_id"); }
    public static String appKey() { return meta.containsKey("BELNEMEX_APP_KEY") ? meta.get("BELNEMEX_APP_KEY") : setting("app_key"); }

    /** Registers an account as do=reg would; answers its uid. */
    public static String addAccount(String uname, String pwd) {
        Account a = new Account(uname, pwd);
        return accounts.putIfAbsent(uname, a) == null ? a.uid : null;
    }
    public static String uid(String uname) { Account a = accounts.get(uname); return a == null ? null : a.uid; }
    /** The device id decrypted from the last login/reg of that account. */
    public static String deviceId(String uname) { Account a = accounts.get(uname); return a == null ? null : a.device; }
    /** The account name a token from /user/getToken/ belongs to, or null. */
    public static String userOfToken(String token) { return token == null ? null : tokens.get(token); }
    /** The role data last posted to getUserInfo.php for that user id ("nologin" before login). */
    public static Map<String, String> lastRole(String uid) { return roles.get(uid); }
    /** Every request that reached a path (e.g. "/tongji.php", "/getAndroidErrorLog.php"), with _scheme, _host, _method and the answer's _code. */
    public static List<Map<String, String>> reports(String path) { List<Map<String, String>> l = reports.get(path); return l == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(l); }
    public static Map<String, String> order(String orderId) { return orders.get(orderId); }
    public static String lastOrderId() { return lastOrderId; }
    /** The billing side answers unpaid until a test marks the order paid. */
    public static void markOrderPaid(String orderId) { Map<String, String> o = orders.get(orderId); if (o != null) o.put("paid", "1"); }
    /** The update package served at re_updateInfo's downloadPath. */
    public static byte[] updatePackage() {
        byte[] b = new byte[Integer.parseInt(setting("update_size"))];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + (i >> 8));
        return b;
    }

    // ---- routing -----------------------------------------------------------------------------------------------

    static Res handle(Req r) throws Exception {
        switch (r.path) {
            case "/user/sdk_passport.php": return passport(r);
            case "/user/getToken/": case "/user/getToken": return getToken(r);
            case "/user/state.php": // getChargePlatformFlag: the pay mode as plain text
                return text(md5(r.p("appid") + r.p("time") + r.p("platform")).equalsIgnoreCase(r.p("sign")) ? setting("pay_mode") : "-1");
            case "/pay/sdk/getOrderID.php": return newOrder(r);
            case "/pay/sdk/getDiscountOrderID.php": return discount(r);
            case "/pay/sdk/index.php": return payIndex(r);
            case "/pay/sdk/pay_page.php": return payPage(r);
            case "/pay/check_order.php": {
                if (!md5(r.p("order") + r.p("timestamp") + CHECK_ORDER_KEY).equalsIgnoreCase(r.p("sign"))) return json(j("ret", "-1", "msg", "签名错误"));
                Map<String, String> o = orders.get(r.p("order"));
                return json(o != null && "1".equals(o.get("paid")) ? j("ret", "1", "msg", "已支付") : j("ret", "0", "msg", "未支付"));
            }
            case "/ysdk/query.php": case "/ysdk/pay.php": return ysdk(r);
            case "/tongji.php": // activation: accepted for this game's id
                return gameId().equals(r.p("gid")) ? json(j("ret", 1)) : new Res(400, "application/json", j("ret", 0, "msg", "游戏不存在").getBytes(StandardCharsets.UTF_8));
            case "/getUserInfo.php": {
                if (!md5(r.p("appid") + r.p("time") + r.p("mtype")).equalsIgnoreCase(r.p("sign"))) return json(j("ret", 0, "msg", "签名错误"));
                roles.put(r.p("userid"), new LinkedHashMap<>(r.p));
                return json(j("ret", 1));
            }
            case "/getAppList.php": case "/getAndroidErrorLog.php": return json(j("ret", 1));
            case "/h5/login_skip.php": {
                String u = userOfToken(r.p("sessionid"));
                boolean ok = u != null && u.equals(r.p("uname")) && r.p("uid").equals(uid(u));
                return ok ? html("游戏", "<h1>欢迎回来, " + esc(u) + "</h1><p>uid " + esc(r.p("uid")) + "</p>") : html("登录失效", "<h1>登录已失效，请重新登录</h1>");
            }
            case "/": // Util.statisticsPay: token = md5(time + KEY + game_id)
                if (r.p.containsKey("token")) return md5(r.p("time") + TOKEN_KEY + r.p("game_id")).equalsIgnoreCase(r.p("token"))
                        ? json(j("ret", 1)) : new Res(403, "application/json", j("ret", 0, "msg", "token error").getBytes(StandardCharsets.UTF_8));
                break;
            default:
                if (r.path.equals("/notice/" + gameId() + ".png")) return new Res(200, "image/png", noticePng());
                if (r.path.equals("/download/" + packageName())) return new Res(200, "application/vnd.android.package-archive", updatePackage());
        }
        return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** /user/sdk_passport.php, routed by do= */
    static Res passport(Req r) throws Exception {
        String d = r.p("do");
        if (d.equals("bbsUrl")) { // getBBSUrl: no sign
            if (!gameId().equals(r.p("appid")) || setting("bbs_notice_url").isEmpty()) return json(j("ret", 0, "msg", "无论坛地址"));
            return json(j("ret", 1, "notice_url", setting("bbs_notice_url"), "exchange_url", setting("bbs_exchange_url"), "feedback_url", setting("bbs_feedback_url")));
        }
        if (d.equals("get_third_status")) { // YSDK.letUserLogin: sign = md5(app key + time)
            if (!md5(appKey() + r.p("time")).equalsIgnoreCase(r.p("sign")) || r.p("third_id").isEmpty()) return json(j("ret", "0", "msg", "签名错误"));
            Account a = accounts.get(r.p("third_id"));
            boolean reg = a == null;
            if (reg) { a = new Account(r.p("third_id"), null); Account o = accounts.putIfAbsent(a.uname, a); if (o != null) a = o; }
            boolean nextDay = !reg && a.created / 86400000L < System.currentTimeMillis() / 86400000L;
            return json(j("ret", "1", "reg", reg ? "1" : "0", "nextlogin", nextDay ? "1" : "0", "uid", a.uid));
        }
        if (!md5(String.format(KEY, r.p("appid")) + r.p("time")).equalsIgnoreCase(r.p("sign"))) return json(j("ret", 0, "error", 1, "msg", "签名错误"));
        if (!gameId().equals(r.p("appid"))) return json(j("ret", 0, "error", 6, "msg", "游戏不存在"));
        String base = r.scheme + "://" + r.host;
        switch (d) {
            case "init":
                return json(j("ret", 1, "re_state_login", setting("login_platform"),
                        "re_showWindow", raw(j("show", setting("notice_show"), "img", base + "/notice/" + gameId() + ".png", "url", setting("notice_url"))),
                        "re_updateInfo", raw(j("isUpdate", setting("update"), "updateType", setting("update_type"), "versionName", setting("update_version"),
                                "updateTip", setting("update_tip"), "downloadType", setting("update_download_type"), "downloadPath", base + "/download/" + packageName()))));
            case "update":
                return json(j("ret", 1, "key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()),
                        "version", setting("update_version"), "isUpdate", setting("update"), "url", base + "/download/" + packageName()));
            case "login": case "reg": {
                String u = r.p("uname"), pwd = r.p("pwd"), dev = device(r);
                if (u.isEmpty() || pwd.isEmpty()) return json(j("ret", 0, "error", 5, "msg", "账号或密码不能为空"));
                if (dev == null) return json(j("ret", 0, "error", 4, "msg", "设备标识无效"));
                Account a = accounts.get(u);
                if (d.equals("reg")) {
                    if (a != null) return json(j("ret", 0, "error", 7, "msg", "账号已存在"));
                    a = new Account(u, pwd);
                    if (accounts.putIfAbsent(u, a) != null) return json(j("ret", 0, "error", 7, "msg", "账号已存在"));
                } else if (a == null || a.pwd == null) {
                    return json(j("ret", 0, "error", 2, "msg", "账号不存在"));
                } else if (!pwd.equals(a.pwd) && !pwd.equalsIgnoreCase(md5(a.pwd))) {
                    return json(j("ret", 0, "error", 3, "msg", "密码错误"));
                }
                a.device = dev;
                String sid = Long.toHexString(new SecureRandom().nextLong()) + Long.toHexString(System.nanoTime());
                sessions.put(sid, a.uname);
                Res res = json(j("ret", 1, "error", 0, "msg", d.equals("reg") ? "注册成功" : "登录成功", "uname", a.uname, "uid", a.uid,
                        "sessionid", sid, "bindPhone", "", "ageLevel", 0, "fcm", "0",
                        "is_force", raw(j("pay", 0, "login", 0, "login_expire", 0, "limit_enable", 0))));
                res.cookie = "PHPSESSID=" + sid + "; Path=/";
                return res;
            }
            case "unlogin": {
                Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(r.cookie == null ? "" : r.cookie);
                if (!m.find() || sessions.remove(m.group(1)) == null) return json(j("ret", 0, "error", 8, "msg", "未登录"));
                return json(j("ret", 1, "error", 0, "msg", "已退出登录"));
            }
            default:
                return json(j("ret", 0, "error", 9, "msg", "不支持的操作"));
        }
    }

    /** ZTVerify.auth: sign = md5("appID=".."channelID=".."extension=".. + app key); answers the user of the session. */
    static Res getToken(Req r) throws Exception {
        String ext = signed(r, "extension", "appID=" + r.p("appID") + "channelID=" + r.p("channelID") + "extension=", appKey());
        if (ext == null) return json(j("ret", 0, "msg", "签名错误"));
        Map<String, String> e = parseJson(ext);
        Account a = null;
        if (e.containsKey("sessionid")) { String u = sessions.get(e.get("sessionid")); a = u == null ? null : accounts.get(u); }
        else if (e.containsKey("openkey") && e.get("openid") != null && !e.get("openid").isEmpty()) { // channel login
            a = new Account(e.get("openid"), null);
            Account o = accounts.putIfAbsent(a.uname, a);
            if (o != null) a = o;
        }
        if (a == null) return json(j("ret", 0, "msg", "登录已失效，请重新登录"));
        String token = md5(a.uid + System.nanoTime() + new SecureRandom().nextLong());
        tokens.put(token, a.uname);
        return json(j("ret", 1, "data", raw(j("userID", Integer.parseInt(a.uid), "sdkUserID", e.containsKey("openid") ? e.get("openid") : a.uname,
                "username", a.uname, "sdkUserName", a.uname, "token", token, "extension", ext))));
    }

    /** getThirdOrderId: sign as getToken; makes an order for a known user. */
    static Res newOrder(Req r) throws Exception {
        String ext = signed(r, "extension", "appID=" + r.p("appID") + "channelID=" + r.p("channelID") + "extension=", appKey());
        if (ext == null) return json(j("ret", "0", "msg", "签名错误"));
        Map<String, String> e = parseJson(ext);
        String user = null;
        for (Account a : accounts.values()) if (a.uid.equals(e.get("userID"))) user = a.uname;
        if (user == null) return json(j("ret", "0", "msg", "请先登录"));
        double money;
        try { money = Double.parseDouble(e.get("money")); } catch (Exception x) { money = 0; }
        if (money <= 0) return json(j("ret", "0", "msg", "金额错误"));
        String id = "ZT" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.incrementAndGet();
        Map<String, String> o = new ConcurrentHashMap<>(e);
        o.put("orderID", id); o.put("uname", user); o.put("amount", fmt(money)); o.put("paid", "0");
        orders.put(id, o);
        lastOrderId = id;
        return json(j("ret", "1", "msg", "ok", "data", raw(j("orderID", id, "ext", e.containsKey("ext") ? e.get("ext") : ""))));
    }

    /** getDiscountrderId: the discount from the settings and the amount to pay for that order. */
    static Res discount(Req r) {
        if (!md5(String.format(KEY, r.p("gameid")) + r.p("time")).equalsIgnoreCase(r.p("sign"))) return json(j("ret", "0", "msg", "签名错误"));
        Map<String, String> o = orders.get(r.p("orderid"));
        if (o == null) return json(j("ret", "0", "msg", "订单不存在"));
        double d = Double.parseDouble(setting("discount")), paid = Math.round(Double.parseDouble(o.get("money")) * Math.min(d, 10) * 10) / 100.0;
        o.put("discount", fmt(d)); o.put("amount", fmt(paid));
        return json(j("ret", "1", "orderid", r.p("orderid"), "discount", d, "paid_amount", paid));
    }

    /** /pay/sdk/index.php: do=wap_xw (WeChat), sdk_heepay_alipay (Alipay), heepay_upmp (bank), gameInfo (coin rate). */
    static Res payIndex(Req r) {
        String d = r.p("do");
        if (!md5(String.format(KEY, r.p("appid")) + r.p("time")).equalsIgnoreCase(r.p("sign"))) return json(j("ret", 0, "msg", "签名错误"));
        if (d.equals("gameInfo")) return json(j("ret", 1, "exchange_rate", setting("exchange_rate"), "coin_name", setting("coin_name")));
        String kind = d.equals("wap_xw") ? "wechat" : d.equals("sdk_heepay_alipay") ? "alipay" : d.equals("heepay_upmp") ? "upmp" : null;
        if (kind == null) return json(j("ret", 0, "msg", "不支持的支付方式"));
        Map<String, String> o = orders.get(r.p("orderid"));
        if (o == null) return json(j("ret", 0, "msg", "订单不存在", "orderid", r.p("orderid")));
        o.put("kind", kind); o.put("paymoney", r.p("paymoney"));
        String page = r.scheme + "://" + r.host + "/pay/sdk/pay_page.php?orderid=" + r.p("orderid") + "&kind=" + kind;
        boolean deep = kind.equals("wechat") && "1".equals(setting("wechat_deep_link"));
        return json(j("ret", 1, "msg", "ok", "orderid", r.p("orderid"), "pay_url", page, "deep_pay_url", deep ? "weixin://wap/pay?orderid=" + r.p("orderid") : ""));
    }

    static Res payPage(Req r) {
        Map<String, String> o = orders.get(r.p("orderid"));
        if (o == null) return html("支付", "<h1>订单不存在</h1>");
        String k = r.p("kind").equals("wechat") ? "微信支付" : r.p("kind").equals("alipay") ? "支付宝" : "网银支付";
        return html(k, "<h1>" + k + "</h1><p>订单号 " + esc(o.get("orderID")) + "</p><p>金额 " + esc(o.containsKey("paymoney") ? o.get("paymoney") : o.get("amount"))
                + " 元</p><p>" + ("1".equals(o.get("paid")) ? "已支付" : "待支付") + "</p>");
    }

    /** YSDK query/pay URLs: sign = md5(sorted key=value pairs + app key). The charge succeeds only for an order marked paid. */
    static Res ysdk(Req r) {
        TreeMap<String, String> s = new TreeMap<>(r.p);
        String sign = s.remove("sign");
        StringBuilder a = new StringBuilder();
        for (Map.Entry<String, String> x : s.entrySet()) a.append(x.getKey()).append('=').append(x.getValue());
        if (sign == null || !md5(a + appKey()).equalsIgnoreCase(sign)) return json(j("state", 0, "msg", "签名错误"));
        Map<String, String> o = orders.get(r.p("orderID"));
        if (o == null) return json(j("state", 0, "msg", "订单不存在"));
        boolean paid = "1".equals(o.get("paid"));
        if (r.path.endsWith("query.php")) // the player's game coins (ysdk_balance), as QueryReqTask reads them
            return json(j("state", 1, "balance", Integer.parseInt(setting("ysdk_balance")), "orderID", o.get("orderID"), "paid", paid ? 1 : 0));
        return json(paid ? "{\"state\":1}" : j("state", 0, "msg", "订单未支付"));
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    /** The named parameter if sign == md5(prefix + value + key), trying the value as sent and URL-decoded; else null. */
    static String signed(Req r, String name, String prefix, String key) {
        for (String v : new String[]{r.raw.get(name), r.p.get(name)})
            if (v != null && md5(prefix + v + key).equalsIgnoreCase(r.p("sign"))) return v;
        return null;
    }

    /** uuid: the device id encrypted with the private key of do=update (RSA/ECB/PKCS1Padding, Base64). */
    static String device(Req r) {
        try {
            String u = r.raw.get("uuid");
            if (u.indexOf('%') >= 0) u = URLDecoder.decode(u, "UTF-8");
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPublic());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(u.replace(' ', '+').replace('-', '+').replace('_', '/'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String packageName() { return "game_" + setting("update_version") + ".apk"; }

    /** The notice image: a 320x200 PNG (blue gradient, white card) encoded here, without AWT. */
    static byte[] noticePng() throws IOException {
        int w = 320, h = 200;
        ByteArrayOutputStream px = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            px.write(0);
            for (int x = 0; x < w; x++) {
                boolean card = x >= 40 && x < 280 && y >= 60 && y < 140, bar = card && y >= 96 && y < 104 && x >= 70 && x < 250;
                px.write(bar ? 42 : card ? 255 : 42 + y * 114 / h);
                px.write(bar ? 111 : card ? 255 : 111 + y * 84 / h);
                px.write(bar ? 219 : card ? 255 : 219 + y * 36 / h);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { px.writeTo(d); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 2, 0, 0, 0});
        for (Object[] c : new Object[][]{{"IHDR", ihdr.toByteArray()}, {"IDAT", z.toByteArray()}, {"IEND", new byte[0]}}) {
            byte[] t = ((String) c[0]).getBytes(StandardCharsets.US_ASCII), data = (byte[]) c[1];
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(t); crc.update(data);
            o.writeInt(data.length); o.write(t); o.write(data); o.writeInt((int) crc.getValue());
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String fmt(double d) { return d == Math.rint(d) ? "" + (long) d : "" + d; }
    static Object raw(String json) { return new StringBuilder(json); }

    /** A JSON object from key/value pairs: String values are quoted, raw(...) and numbers are not. */
    static String j(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(q((String) kv[i])).append(':').append(kv[i + 1] instanceof String ? q((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** The members of a flat JSON object (strings unescaped, other values as written). */
    static Map<String, String> parseJson(String json) {
        Map<String, String> m = new HashMap<>();
        Matcher x = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,}\\s]+))").matcher(json);
        while (x.find()) m.put(unq(x.group(1)), x.group(2) != null ? unq(x.group(2)) : x.group(3));
        return m;
    }

    static String unq(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) { b.append(c); continue; }
            char n = s.charAt(++i);
            if (n == 'u' && i + 4 < s.length()) { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
        }
        return b.toString();
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    static Res json(String s) { return new Res(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Res text(String s) { return new Res(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Res html(String title, String body) {
        return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP/1.1 (one request per connection, Content-Length bodies) -------------------------------------------------------------

    private static void listen(final ServerSocket ss, final String scheme, final ExecutorService pool) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    final Socket s = ss.accept();
                    pool.execute(() -> serve(s, scheme));
                } catch (IOException e) {
                    return;
                }
            }
        }, "sdk-stub-" + scheme);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s, String scheme) {
        try (Socket so = s) {
            so.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(so.getInputStream());
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            for (int c, n = 0; n < 4; ) {
                if ((c = in.read()) < 0) return;
                h.write(c);
                n = (c == '\r' && n % 2 == 0) || (c == '\n' && n % 2 == 1) ? n + 1 : c == '\r' ? 1 : 0;
            }
            String[] lines = new String(h.toByteArray(), StandardCharsets.UTF_8).split("\r\n");
            Req r = new Req();
            r.scheme = scheme;
            int a = lines[0].indexOf(' '), b = lines[0].lastIndexOf(' ');
            r.method = lines[0].substring(0, a);
            String target = lines[0].substring(a + 1, b);
            Map<String, String> hd = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) hd.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
            }
            r.host = hd.containsKey("host") ? hd.get("host") : "127.0.0.1";
            r.cookie = hd.get("cookie");
            byte[] body = readN(in, hd.containsKey("content-length") ? Integer.parseInt(hd.get("content-length")) : 0);
            int qm = target.indexOf('?');
            r.path = qm < 0 ? target : target.substring(0, qm);
            if (qm >= 0) form(target.substring(qm + 1), r);
            if (body.length > 0 && !String.valueOf(hd.get("content-type")).contains("multipart")) form(new String(body, StandardCharsets.UTF_8), r);
            Map<String, String> rec = new LinkedHashMap<>(r.p);
            rec.put("_scheme", scheme); rec.put("_host", r.host); rec.put("_method", r.method);
            Res res;
            try { res = handle(r); } catch (Exception e) { res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); }
            rec.put("_code", "" + res.code);
            reports.computeIfAbsent(r.path, k -> new CopyOnWriteArrayList<>()).add(rec);
            System.out.println("[sdk-stub] " + r.method + " " + scheme + "://" + r.host + r.path + (r.p.containsKey("do") ? " do=" + r.p("do") : "") + " -> " + res.code);
            OutputStream out = so.getOutputStream();
            out.write(("HTTP/1.1 " + res.code + (res.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type + "\r\nContent-Length: " + res.body.length
                    + (res.cookie != null ? "\r\nSet-Cookie: " + res.cookie : "") + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(res.body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void form(String s, Req r) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            r.raw.put(k, v);
            try { r.p.put(k, URLDecoder.decode(v, "UTF-8")); } catch (Exception x) { r.p.put(k, v); }
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, k; off < n; off += k) if ((k = in.read(b, off, n - off)) < 0) throw new EOFException();
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int k; (k = i.read(b)) > 0; ) o.write(b, 0, k);
            return o.toByteArray();
        }
    }
}
