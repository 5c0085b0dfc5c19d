/*
 * Answers the SDK's signed form requests from memory. handle merges the query and the body into
 * one map, verifies the sign and runs answer under the class lock, then dispatches on the path
 * after its first segment. answer reads and changes the static users, third-party logins, orders
 * and phone codes, which the tests inspect directly.
 */
package com.rensara.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the game's server (the vendor's "safeapi" host), plain JDK, in memory, for tests and
 * the example on this machine: HTTPS on 127.0.0.1:443, reached by the JVM settings
 * jdk.net.hosts.file and javax.net.ssl.trustStore; its certificate is the keystore named by
 * "stub.keystore" (password changeit). start() runs it once per JVM.
 *
 * Every answer is JSON: {"code": 0 or a state code, "msg": "...", "data": ...}. data is a user
 * {"uid", "token", "account", "third_name", "account_bound", "email_bound"} for the login calls,
 * {"order_id"} for an order, the params object for param/confirm, and a plain string otherwise
 * (EG points, a price, an email, a generated device id, the Google key).
 * Each request's "sign" must be the SHA1withRSA signature, by APP_PUBLIC_KEY's private half, of
 * its other non-empty params sorted by name as "k=v&k=v"; else SIGN_ERROR 3001.
 * Seed data: goods GOODS with their prices in EG points, START_POINTS for each new user, PARAMS.
 */
public class VendorServer {

    public static final String APP_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDswQlM7PSKwnDyvUOtdnGtS/yX3u8SvgPaL8mFT6feMaIrYY2v+JZLsSa8loxL7A/dX4o8V8e2Ir49eHeG5YR8PYY3dNEykWoM4JOKSQ8gT3hYZP/QBT/zD3hRv8g9V0Br8Gl5c7A6RejBva0dwh2k9hcYkWTXGsijzmU6N4PCKQIDAQAB";
    public static final Map<String, Integer> GOODS = new HashMap<>();
    public static final int START_POINTS = 100;
    public static final Map<String, String> PARAMS = new HashMap<>();
    public static final String GOOGLE_KEY = "stand-in-google-play-key";

    static {
        GOODS.put("gold60", 60);
        GOODS.put("gold500", 500);
        PARAMS.put("thirdpay", "yes");
    }

    public static class User {
        public String uid, name, pwd, token, email, thirdName;
        public int points = START_POINTS;
        public boolean bound;
    }

    public static class Order {
        public String id, uid, goods, type;
        public int price;
        public boolean paid;
    }

    public static final Map<String, User> USERS = new HashMap<>();
    public static final Map<String, User> THIRD = new HashMap<>();
    public static final Map<String, Order> ORDERS = new HashMap<>();
    private static final Map<String, String[]> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int lastId = 100000;

    public static synchronized void start() throws Exception {
        if (System.getProperty("vendor.server.started") != null)
            return;
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", VendorServer::handle);
        server.start();
        System.setProperty("vendor.server.started", "yes");
    }

    /** The code that code/get_code "sent" to a phone, as the phone would show it. */
    public static synchronized String sentCode(String phone) {
        String[] sent = CODES.get(phone);
        return sent == null ? null : sent[1];
    }

    public static synchronized User user(String name) {
        for (User u : USERS.values())
            if (name.equals(u.name))
                return u;
        return null;
    }

    private static void handle(HttpExchange ex) {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            Map<String, String> p = form(query == null ? body : query + "&" + body);
            String path = ex.getRequestURI().getPath();
            String answer;
            synchronized (VendorServer.class) {
                answer = signed(p) ? answer(path.substring(path.indexOf('/', 1) + 1), p) : err(3001);
            }
            byte[] out = answer.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static String answer(String path, Map<String, String> p) {
        User u = USERS.get(p.getOrDefault("uid", ""));
        boolean tokenOk = u != null && u.token.equals(p.get("access_token"));
        switch (path) {
            case "param/confirm":
                StringBuilder params = new StringBuilder();
                for (Map.Entry<String, String> e : PARAMS.entrySet())
                    params.append(params.length() > 0 ? "," : "").append(str(e.getKey())).append(":").append(str(e.getValue()));
                return ok("{" + params + "}");
            case "pay/sdk/google_key/get":
                return ok(str(GOOGLE_KEY));
            case "login/id/gene":
                return ok(str("gene-" + (++lastId)));
            case "user/regist":
                if (user(p.get("username")) != null)
                    return err(2004);
                u = newUser(p.get("username"), p.get("password"));
                return ok(userJson(u));
            case "user/login":
                u = user(p.get("login_name"));
                for (User byEmail : USERS.values())
                    if (u == null && p.get("login_name").equals(byEmail.email))
                        u = byEmail;
                if (u == null)
                    return err(2002);
                if (!u.pwd.equals(p.get("password")))
                    return err(2007);
                u.token = token();
                return ok(userJson(u));
            case "user/fast_login":
            case "user/fast_login/device/v2":
                String key = path.endsWith("v2") ? "device:" + p.getOrDefault("old_device_id", p.get("new_device_id"))
                        : p.get("third_type") + ":" + p.get("third_uid");
                u = THIRD.get(key);
                if (u == null) {
                    u = newUser(null, null);
                    u.thirdName = p.get("third_name");
                    THIRD.put(key, u);
                }
                u.token = token();
                return ok(userJson(u));
            case "user/regist_bind":
                if (!tokenOk)
                    return err(3000);
                if (user(p.get("username")) != null)
                    return err(2004);
                u.name = p.get("username");
                u.pwd = p.get("password");
                u.bound = true;
                return ok(null);
            case "email/bind":
                if (u == null)
                    return err(2002);
                if (!p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return err(2017);
                u.email = p.get("email");
                return ok(null);
            case "email/get":
                if (u == null)
                    return err(2002);
                return !u.bound ? err(2010) : u.email == null ? err(2016) : ok(str(u.email));
            case "code/get_code":
                if (user(p.get("username")) == null)
                    return err(2002);
                CODES.put(p.get("phone_number"), new String[]{p.get("username"), String.valueOf(100000 + RANDOM.nextInt(900000))});
                return ok(null);
            case "user/check_code":
            case "user/phonenum_reset_password":
                String phone = p.getOrDefault("phone_num", p.get("phonenum"));
                String[] sent = CODES.get(phone);
                if (sent == null || !sent[1].equals(p.get("code")))
                    return err(6001);
                if (path.startsWith("user/phonenum")) {
                    user(sent[0]).pwd = p.get("new_password");
                    CODES.remove(phone);
                }
                return ok(null);
            case "user/email_reset_password":
                u = user(p.get("username"));
                if (u == null)
                    return err(2002);
                return u.email == null ? err(2016) : u.email.equals(p.get("email")) ? ok(null) : err(2017);
            case "pay/sdk/good/price":
                Integer price = GOODS.get(p.get("good_id"));
                return price == null ? err(4017) : ok(str(String.valueOf(price)));
            case "pay/sdk/get_egpoint":
                return tokenOk ? ok(str(String.valueOf(u.points))) : err(3000);
            case "purchase_order/create":
            case "pay/sdk/recharge_order/create":
                if (u == null)
                    return err(2002);
                boolean recharge = path.startsWith("pay");
                if (recharge ? !tokenOk : !GOODS.containsKey(p.get("goods_id")))
                    return recharge ? err(3000) : err(4017);
                Order o = new Order();
                o.id = "order-" + (++lastId);
                o.uid = u.uid;
                o.goods = p.get("goods_id");
                o.type = recharge ? "recharge:" + p.get("pay_platform_id") : p.get("order_type");
                o.price = recharge ? 0 : GOODS.get(o.goods);
                ORDERS.put(o.id, o);
                return ok("{\"order_id\":" + str(o.id) + "}");
            case "pay/sdk/purchase_order/eg_pay":
            case "pay/sdk/google/notify":
                if (!tokenOk)
                    return err(3000);
                boolean google = path.endsWith("notify");
                Matcher m = Pattern.compile("\"developerPayload\":\"([^\"]*)\"").matcher(p.getOrDefault("signed_data", ""));
                o = ORDERS.get(google ? (m.find() ? m.group(1) : "") : p.get("order_id"));
                if (o == null || !o.uid.equals(u.uid))
                    return err(4001);
                if (o.paid)
                    return err(4002);
                if (google) {
                    if (p.get("google_signature") == null || !p.get("signed_data").contains("\"productId\":\"" + o.goods + "\""))
                        return err(4010);
                } else {
                    if (!u.pwd.equals(p.get("password")))
                        return err(2007);
                    if (u.points < o.price)
                        return err(4003);
                    u.points -= o.price;
                }
                o.paid = true;
                return ok(null);
            default:
                return err(7001);
        }
    }

    private static User newUser(String name, String pwd) {
        User u = new User();
        u.uid = String.valueOf(++lastId);
        u.name = name;
        u.pwd = pwd;
        u.bound = name != null;
        u.token = token();
        USERS.put(u.uid, u);
        return u;
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong());
    }

    private static String userJson(User u) {
        return "{\"uid\":" + str(u.uid) + ",\"token\":" + str(u.token) + (u.name == null ? "" : ",\"account\":" + str(u.name))
                + (u.thirdName == null ? "" : ",\"third_name\":" + str(u.thirdName))
                + ",\"account_bound\":" + u.bound + ",\"email_bound\":" + (u.email != null) + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String err(int code) {
        return "{\"code\":" + code + ",\"msg\":\"error " + code + "\"}";
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0)
                p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static boolean signed(Map<String, String> p) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty())
                content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(APP_PUBLIC_KEY))));
            sig.update(content.toString().getBytes("UTF-8"));
            return sig.verify(Base64.getDecoder().decode(p.getOrDefault("sign", "")));
        } catch (Exception e) {
            return false;
        }
    }
}
