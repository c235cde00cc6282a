/*
 * Part of the stand-in for the app's own servers (see StubServer): the acme-extension plugin under
 * https://www.acme.example/wp-json/acme-extension/ (user, order, shop, tools).
 *
 * Encryption is the scheme of the app's core.AesUtils: AES/ECB/PKCS5Padding, the key's 16 UTF-8
 * bytes, Base64 (standard alphabet, no line breaks).
 * The handshake: POST user/time (form field "extra", headers from AppSession.buildRequestParams
 * plus "mobile") answers {"result":"ok","value":AES(mobileKey(mobile), code),"time":seconds}, where
 * mobileKey is the mobile right-padded with '0' to 16 characters and code a fresh 8-character code.
 * The app's next request for that mobile and device ("mobile" and "did" headers) carries data
 * encrypted with code + did.substring(2, 10); the code is good for that one request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AcmeExtension {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject seed;
    private final WpSite site;
    /** Registered users by mobile. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Handshake codes by mobile + "|" + did. */
    private final Map<String, String> handshakes = new HashMap<>();
    /** The SMS code last sent to each mobile (login and shop application). */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> shops = new ArrayList<>();
    private int tradeSeq;

    AcmeExtension(JsonObject seed, WpSite site) {
        this.seed = seed;
        this.site = site;
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("mobile").getAsString(), u.getAsJsonObject().deepCopy());
        }
    }

    List<JsonObject> ordersOf(String mobile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            if (o.get("u_mobile").getAsString().equals(mobile)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    String avatar(String mobile) {
        return str(users.get(mobile), "image_header");
    }

    void handle(StubServer.Request r) throws IOException {
        String route = r.path.substring("/wp-json/acme-extension/".length());
        switch (route) {
            case "user/time": time(r); break;
            case "user/verification": smsCode(r, true); break;
            case "tools/v_n_s_jlsjkk25689123dfs": smsCode(r, false); break;
            case "user/login": login(r); break;
            case "user/logout": logout(r); break;
            case "user/update_header": updateHeader(r); break;
            case "user/contact": contact(r); break;
            case "user/update": update(r); break;
            case "order/create": createOrder(r); break;
            case "order/query": queryOrder(r); break;
            case "order/update": updateOrder(r); break;
            case "shop/api_sxsfdssss23x_xs2YUGH": saveShop(r); break;
            case "shop/api_sxsMJNCSX3x_xs2YUGH": listShops(r); break;
            default: r.error(404, "rest_no_route", "No route was found matching the URL and request method.");
        }
    }

    private void time(StubServer.Request r) throws IOException {
        String mobile = r.header("mobile");
        String did = r.header("did");
        if (empty(mobile) || empty(did) || did.length() < 10) {
            reply(r, "fail", "缺少手机号或设备号", "");
            return;
        }
        String code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 8);
        handshakes.put(mobile + "|" + did, code);
        reply(r, "ok", "", aesEncrypt((mobile + "0000000000000000").substring(0, 16), code));
    }

    /** Decrypts data sent after the handshake of this request's mobile and did; null if it doesn't. */
    private JsonObject open(StubServer.Request r, String data) {
        String did = r.header("did");
        String code = handshakes.remove(r.header("mobile") + "|" + did);
        if (code == null || empty(data)) {
            return null;
        }
        String plain = aesDecrypt(code + did.substring(2, 10), data);
        try {
            return plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * user/verification (login, the mobile must be registered) and the tools endpoint (shop
     * application): query = AES({"mobile","time"}); the reply's value is the SMS code, which no SMS
     * gateway carries here.
     */
    private void smsCode(StubServer.Request r, boolean registeredOnly) throws IOException {
        JsonObject q = open(r, r.param("query"));
        String mobile = r.header("mobile");
        if (q == null || !mobile.equals(str(q, "mobile"))) {
            reply(r, "fail", "请求已失效，请重试", "");
        } else if (registeredOnly && !users.containsKey(mobile)) {
            reply(r, "fail", "该手机号未注册", "");
        } else {
            String code = randomCode("0123456789", 6);
            smsCodes.put(mobile, code);
            reply(r, "ok", "验证码已发送", code);
        }
    }

    /*
     * The login exchange (for UI.LogonActivity):
     * 1. POST user/time with AppSession.buildRequestParams() + "mobile" = the typed mobile;
     *    code1 = AesUtils.decryptVerifyCode(value, mobile).
     * 2. GET user/verification?query=AES(code1 + did[2,10], {"mobile": m, "time": <reply time>})
     *    with buildRequestParams() + "mobile" + "req" = "verification_code_by_user_login";
     *    result "ok": value is the SMS code; otherwise msg says why (unregistered mobile).
     * 3. Again user/time: code2.
     * 4. POST user/login with buildRequestParams() + "mobile" + "req" = "user_login" and a PostBody:
     *    mobile = m, setData({"mobile": m, "code": <SMS code typed>, "user_password": <password>},
     *    code2 + did[2,10]).
     *    Reply (Bean.EnWebUser): result "ok", data = the user JSON WebUser.readJson reads (user_name,
     *    token, token_expire_time, device_id, name, mobile), image_header = the stored avatar
     *    (Base64, may be empty); or result "fail" with error = the message to show
     *    ("验证码错误", "密码错误", "请求已失效，请重试").
     */
    private void login(StubServer.Request r) throws IOException {
        JsonObject body = r.bodyJson();
        JsonObject q = open(r, str(body, "data"));
        String mobile = r.header("mobile");
        JsonObject user = users.get(mobile);
        JsonObject reply = new JsonObject();
        reply.addProperty("data", "");
        reply.addProperty("image_header", "");
        String error = "";
        if (q == null || !mobile.equals(str(q, "mobile"))) {
            error = "请求已失效，请重试";
        } else if (user == null) {
            error = "该手机号未注册";
        } else if (empty(str(q, "code")) || !str(q, "code").equals(smsCodes.get(mobile))) {
            error = "验证码错误";
        } else if (!str(q, "user_password").equals(str(user, "password"))) {
            error = "密码错误";
        }
        if (error.isEmpty()) {
            smsCodes.remove(mobile);
            user.addProperty("token", randomCode("0123456789abcdef", 32));
            user.addProperty("token_expire_time", LocalDateTime.now().plusDays(30).format(TIME));
            user.addProperty("device_id", r.header("did"));
            JsonObject data = new JsonObject();
            for (String k : new String[] {"user_name", "token", "token_expire_time", "device_id", "name", "mobile"}) {
                data.add(k, user.get(k));
            }
            reply.addProperty("data", data.toString());
            reply.add("image_header", user.get("image_header"));
        }
        reply.addProperty("result", error.isEmpty() ? "ok" : "fail");
        reply.addProperty("error", error);
        r.json(200, reply);
    }

    /** The user of this mobile if the token is the one login gave, else null. */
    private JsonObject authorized(String mobile, String token) {
        JsonObject user = users.get(mobile);
        return user != null && !empty(token) && token.equals(str(user, "token")) ? user : null;
    }

    /** logout: data = {"token", "mobile", "expire"}; the token stops working. */
    private void logout(StubServer.Request r) throws IOException {
        JsonObject q = open(r, str(r.bodyJson(), "data"));
        JsonObject user = q == null ? null : authorized(str(q, "mobile"), str(q, "token"));
        if (user == null) {
            reply(r, "fail", "退出失败", "");
            return;
        }
        user.addProperty("token", "");
        reply(r, "ok", "已退出", "");
    }

    /** update_header: body HeaderImageUpdate {image, did, mobile}, header token. */
    private void updateHeader(StubServer.Request r) throws IOException {
        JsonObject body = r.bodyJson();
        JsonObject user = authorized(str(body, "mobile"), r.header("token"));
        if (user == null) {
            reply(r, "fail", "请先登录", "");
            return;
        }
        user.addProperty("image_header", str(body, "image"));
        reply(r, "ok", "", "");
    }

    /** contact: msg = the service phone, value = the service email. */
    private void contact(StubServer.Request r) throws IOException {
        JsonObject c = seed.getAsJsonObject("contact");
        reply(r, "ok", str(c, "phone"), str(c, "email"));
    }

    /** update: the newest version (UpdateInfo); log is "new" when the app's version is the newest. */
    private void update(StubServer.Request r) throws IOException {
        JsonObject u = seed.getAsJsonObject("update").deepCopy();
        if (Integer.parseInt(r.param("version")) >= u.get("version_no").getAsInt()) {
            u.addProperty("log", "new");
        }
        u.addProperty("result", "ok");
        r.json(200, u);
    }

    /**
     * order/create: headers mobile, token, sign; data = the order form of OrderActivity. The price
     * comes from the post's order item named by "content"; status 1 (unpaid). msg = trade_no,
     * value = the payment order for the chosen pay_type (2 Alipay order string, 1 WeChat JSON).
     */
    private void createOrder(StubServer.Request r) throws IOException {
        JsonObject q = open(r, str(r.bodyJson(), "data"));
        String mobile = r.header("mobile");
        if (q == null) {
            reply(r, "fail", "请求已失效，请重试", "");
            return;
        }
        JsonObject user = authorized(mobile, r.header("token"));
        if (user == null) {
            reply(r, "fail", "请先登录", "");
            return;
        }
        JsonObject post = site.posts.get(number(str(q, "post_id")));
        String price = null;
        JsonObject x = post == null ? new JsonObject() : post.getAsJsonObject("extras_post_info");
        // sign = SHA-256 (hex) of the seller's mobile, token, token expiry and the salt
        String sign = sha256(str(x, "s_mobile") + str(user, "token") + str(user, "token_expire_time") + "YOUR_SIGN_SALT");
        if (!sign.equalsIgnoreCase(String.valueOf(r.header("sign")))) {
            reply(r, "fail", "签名错误", "");
            return;
        }
        for (int i = 1; i <= 5; i++) {
            if (!empty(str(q, "content")) && str(q, "content").equals(str(x, "content" + i))) {
                price = str(x, "price" + i);
            }
        }
        int amount = number(str(q, "amount"));
        if (price == null || amount < 1) {
            reply(r, "fail", "商品不存在", "");
            return;
        }
        String tradeNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++tradeSeq);
        String total = new BigDecimal(price).multiply(BigDecimal.valueOf(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        JsonObject order = new JsonObject();
        order.addProperty("trade_no", tradeNo);
        order.addProperty("u_mobile", mobile);
        order.addProperty("mobile", str(q, "c_mobile"));
        order.addProperty("name", str(q, "name"));
        order.addProperty("address", str(q, "address"));
        order.addProperty("post_id", post.get("id").getAsInt());
        order.add("title", post.get("title"));
        order.addProperty("brief", str(q, "brief"));
        order.addProperty("content", str(q, "content"));
        order.addProperty("price", price);
        order.addProperty("amount", amount);
        order.addProperty("pay", total);
        order.addProperty("pay_type", str(q, "pay_type"));
        order.addProperty("status", 1);
        order.addProperty("comment", str(q, "comment"));
        order.addProperty("create_time", LocalDateTime.now().format(TIME));
        order.addProperty("img", WpSite.firstImage(post));
        order.addProperty("s_mobile", str(x, "s_mobile"));
        orders.add(order);
        String payment = "";
        if (str(q, "pay_type").equals("2")) {
            payment = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + tradeNo + "&total_amount=" + total
                    + "&subject=" + URLEncoder.encode(post.get("title").getAsString(), StandardCharsets.UTF_8);
        } else if (str(q, "pay_type").equals("1")) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "stub");
            wx.addProperty("mch_id", "stub");
            wx.addProperty("prepay_id", "wx" + tradeNo);
            wx.addProperty("nonce_str", randomCode("0123456789abcdef", 16));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("wx_package", "Sign=WXPay");
            wx.addProperty("sign", randomCode("0123456789ABCDEF", 32));
            payment = wx.toString();
        }
        reply(r, "ok", tradeNo, payment);
    }

    /** order/update: an OrderUpdate body {"trade_no", "status"} sets that order's status. */
    private void updateOrder(StubServer.Request r) throws IOException {
        JsonObject body = r.bodyJson();
        for (JsonObject o : orders) {
            if (o.get("trade_no").getAsString().equals(str(body, "trade_no"))) {
                o.addProperty("status", body.get("status").getAsInt());
                reply(r, "ok", "", "");
                return;
            }
        }
        reply(r, "fail", "订单不存在", "");
    }

    /**
     * order/query: a PostBody (data = {"mobile", "token", "location"}) answers the user's orders
     * encrypted with the same key as the request.
     */
    private void queryOrder(StubServer.Request r) throws IOException {
        JsonObject body = r.bodyJson();
        String did = r.header("did");
        String code = handshakes.get(r.header("mobile") + "|" + did);
        JsonObject q = open(r, str(body, "data"));
        JsonObject user = q == null ? null : authorized(r.header("mobile"), str(q, "token"));
        if (user == null) {
            reply(r, "fail", "请先登录", "");
            return;
        }
        JsonArray list = new JsonArray();
        if (str(q, "mobile").equals(str(user, "mobile"))) {
            ordersOf(str(q, "mobile")).forEach(list::add);
        }
        reply(r, "ok", "", aesEncrypt(code + did.substring(2, 10), list.toString()));
    }

    /** shop save: data = NewShopActivity's form with the SMS code it got from the tools endpoint. */
    private void saveShop(StubServer.Request r) throws IOException {
        JsonObject q = open(r, str(r.bodyJson(), "data"));
        if (q == null) {
            reply(r, "fail", "请求已失效，请重试", "");
            return;
        }
        String mobile = str(q, "mobile");
        if (empty(str(q, "code")) || !str(q, "code").equals(smsCodes.get(mobile))) {
            reply(r, "fail", "验证码错误", "");
            return;
        }
        smsCodes.remove(mobile);
        JsonObject shop = new JsonObject();
        shop.addProperty("n_name", str(q, "name"));
        shop.addProperty("n_address", str(q, "address"));
        shop.addProperty("n_contact", str(q, "contact"));
        shop.addProperty("n_brief", str(q, "content"));
        shop.addProperty("n_business", "");
        shop.addProperty("mobile", mobile);
        shop.addProperty("s_mobile", mobile);
        shop.addProperty("login_mobile", str(q, "login"));
        shop.addProperty("imgs", str(q, "imgs"));
        shop.addProperty("others", str(q, "latitude").isEmpty() ? "" : str(q, "latitude") + "," + str(q, "longitude"));
        shop.addProperty("n_status", 1); // 1: awaiting review, as ShopAdapter reads it
        shops.add(shop);
        reply(r, "ok", "提交成功", "");
    }

    /** shop list: data = {"login_mobile", "start", "end", "token", "expire"}; value = the list (plain JSON). */
    private void listShops(StubServer.Request r) throws IOException {
        JsonObject q = open(r, str(r.bodyJson(), "data"));
        JsonObject user = q == null ? null : authorized(r.header("mobile"), str(q, "token"));
        if (user == null) {
            reply(r, "fail", "请先登录", "");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : shops) {
            if (s.get("login_mobile").getAsString().equals(str(q, "login_mobile"))) {
                list.add(s);
            }
        }
        reply(r, "ok", "", list.toString());
    }

    private static void reply(StubServer.Request r, String result, String msg, String value) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        o.addProperty("value", value);
        o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        r.json(200, o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String randomCode(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesEncrypt(String key, String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when the text doesn't decrypt with this key. */
    static String aesDecrypt(String key, String cipherText) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
