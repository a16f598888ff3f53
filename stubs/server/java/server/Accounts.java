/* Part of the backend replacement (stand-in for the app's own server): accounts, log-in, profile, phone, SMS codes and notices. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Accounts: register, log in (password or open id), refresh, profile, phone, SMS codes, notices. */
final class Accounts {
    /** The fields of the app's vo.User that a reply carries (isVip is worked out from vipCloseDate). */
    private static final String[] USER_FIELDS = {"id", "nickname", "phone", "email", "birthday", "sex", "coin",
            "isVipFirstOpen", "vipOpenDate", "vipCloseDate", "novicePackUsed"};
    private static final List<String> TEXT_FIELDS = Arrays.asList("phone", "birthday");

    private final Store store;
    private final JsonObject data;
    private final Images images;
    private final SecureRandom random = new SecureRandom();
    /** The last SMS code sent to each number: what the phone with that number receives. */
    private final Map<String, String> outbox = new ConcurrentHashMap<String, String>();

    private Accounts(BackendServer s) {
        store = s.store;
        data = s.data("accounts.json").getAsJsonObject();
        images = Images.of(s);
    }

    static void install(BackendServer s) {
        Accounts a = new Accounts(s);
        s.route("/user/registerUser", a::register);
        s.route("/user/login", a::login);
        s.route("/openid/login", a::openIdLogin);
        s.route("/user/refreshUserInfo/", a::refresh);
        s.route("/user/checkPhone", c -> a.check(c, "phone"));
        s.route("/user/checkEmail", c -> a.check(c, "email"));
        s.route("/sms/sendMessage", a::sendSms);
        s.route("/user/updateUserInfo/", a::update);
        s.route("/user/bindingPhoneNumber", a::setPhone);
        s.route("/user/changePhoneNumber", a::setPhone);
        s.route("/notices/getlist", a::notices);
        s.files("/notice/", a::noticePage);
        s.files("/sms/outbox/", (path, c) -> a.outbox.containsKey(path) ? a.outbox.get(path).getBytes(StandardCharsets.UTF_8) : null);
        s.files("/sns/oauth2/", a::wxAccessToken);
    }

    /** The user object as vo.User reads it. */
    static JsonObject view(Store store, JsonObject u) {
        JsonObject v = new JsonObject();
        for (String f : USER_FIELDS) {
            // A text field never set reads as "" (the app compares birthday and phone with "").
            if (u.has(f)) v.add(f, u.get(f));
            else if (TEXT_FIELDS.contains(f)) v.add(f, new JsonPrimitive(""));
        }
        boolean vip = store.isVip(u);
        v.addProperty("isVip", vip ? 1 : 0);
        v.addProperty("vipLevel", vip ? u.get("vipLevel").getAsInt() : 0);
        return v;
    }

    /** The account a call names, or the "log in again" refusal the screens show for -2. */
    static JsonObject needUser(Store store, BackendServer.Call c) throws BackendServer.ApiError {
        JsonObject u = store.user(c);
        if (u == null) throw new BackendServer.ApiError(-2, "用户登录验证失败，请重新登录");
        return u;
    }

    private JsonElement register(BackendServer.Call c) throws BackendServer.ApiError {
        String phone = c.str("phone").trim();
        String email = c.str("email").trim();
        String pwd = c.str("pwd");
        if (phone.isEmpty() && email.isEmpty()) throw new BackendServer.ApiError(-4, "手机号或邮箱不能为空");
        if (pwd.isEmpty()) throw new BackendServer.ApiError(-5, "密码不能为空");
        synchronized (store) {
            if (!phone.isEmpty() && find(phone) != null || !email.isEmpty() && find(email) != null) {
                throw new BackendServer.ApiError(-2, "该账号已被注册");
            }
            JsonObject u = create();
            if (!phone.isEmpty()) u.addProperty("phone", phone);
            if (!email.isEmpty()) u.addProperty("email", email);
            // Registration sends the password as typed; log-in sends its MD5 (MD5Class), so the MD5 is kept.
            u.addProperty("pwd", md5(pwd));
            return loginReply(u, true);
        }
    }

    private JsonElement login(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = find(c.str("uname").trim());
            // ResCode: -2 unknown name, -3 wrong password.
            if (u == null) throw new BackendServer.ApiError(-2, "用户名不存在");
            if (!u.has("pwd") || !u.get("pwd").getAsString().equalsIgnoreCase(c.str("pwd"))) {
                throw new BackendServer.ApiError(-3, "密码错误");
            }
            return loginReply(u, false);
        }
    }

    /** QQ (platform 2), Sina (1) and WeChat (4) log-in: finds or makes the account of the open id in stjson. */
    private JsonElement openIdLogin(BackendServer.Call c) throws BackendServer.ApiError {
        JsonElement st = c.params.get("stjson");
        String openId = "";
        if (st != null && st.isJsonObject()) {
            for (String f : new String[]{"openid", "uid", "mUid"}) {
                JsonElement e = st.getAsJsonObject().get(f);
                if (e != null && !e.isJsonNull() && !e.getAsString().isEmpty()) {
                    openId = e.getAsString();
                    break;
                }
            }
        }
        if (openId.isEmpty()) throw new BackendServer.ApiError(-1, "授权信息错误");
        String key = c.str("platform") + ":" + openId;
        synchronized (store) {
            for (JsonObject u : store.users.values()) {
                if (u.has("openid") && u.get("openid").getAsString().equals(key)) return loginReply(u, false);
            }
            JsonObject u = create();
            u.addProperty("openid", key);
            return loginReply(u, true);
        }
    }

    private JsonElement refresh(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            return refreshReply(needUser(store, c));
        }
    }

    /** checkPhone / checkEmail: 0 while the number or address is free, -2 once an account has it. */
    private JsonElement check(BackendServer.Call c, String field) throws BackendServer.ApiError {
        String value = c.str(field).trim();
        if (value.isEmpty()) throw new BackendServer.ApiError(-1, "不能为空");
        synchronized (store) {
            if (find(value) != null) throw new BackendServer.ApiError(-2, "已被注册");
        }
        return new JsonObject();
    }

    /** Makes a six-digit code for the number and returns it as ResponseSmsSendMessage reads it; no SMS leaves. */
    private JsonElement sendSms(BackendServer.Call c) throws BackendServer.ApiError {
        if (!c.str("mobileNumber").matches("1[0-9]{10}")) throw new BackendServer.ApiError(-1, "手机号码错误");
        JsonObject r = new JsonObject();
        r.addProperty("verCode", String.format("%06d", random.nextInt(1000000)));
        r.addProperty("successCount", 1);
        outbox.put(c.str("mobileNumber"), r.get("verCode").getAsString());
        return r;
    }

    /**
     * WeChat's token service (GET /sns/oauth2/access_token?code=..., as sdk.tencent.Util reaches it through
     * the property wx.api): the WeChat stand-in's code ("wxcode_" and its WeChat user) gives that user's open id.
     */
    private byte[] wxAccessToken(String path, BackendServer.Call c) {
        String code = c.str("code");
        JsonObject r = new JsonObject();
        if (!path.equals("access_token") || !code.matches("wxcode_[0-9a-f]+")) {
            r.addProperty("errcode", 40029);
            r.addProperty("errmsg", "invalid code");
        } else {
            r.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            r.addProperty("expires_in", 7200);
            r.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            r.addProperty("openid", "wx" + md5(code.substring(7)));
            r.addProperty("scope", "snsapi_userinfo");
        }
        return BackendServer.GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
    }

    /** Fields the request leaves out (null) keep their value. */
    private JsonElement update(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = needUser(store, c);
            for (String f : new String[]{"nickname", "birthday", "sex"}) {
                JsonElement e = c.params.get(f);
                if (e != null && !e.isJsonNull()) u.addProperty(f, e.getAsString());
            }
            return refreshReply(u);
        }
    }

    /** bindingPhoneNumber and changePhoneNumber: -3 for no number, -4 when another account has it. */
    private JsonElement setPhone(BackendServer.Call c) throws BackendServer.ApiError {
        String phone = c.str("phone").trim();
        synchronized (store) {
            JsonObject u = needUser(store, c);
            if (phone.isEmpty()) throw new BackendServer.ApiError(-3, "手机号不能为空");
            JsonObject other = find(phone);
            if (other != null && other != u) throw new BackendServer.ApiError(-4, "该手机号已存在");
            u.addProperty("phone", phone);
            return refreshReply(u);
        }
    }

    /** Notices, paged by currentPage (from 1) and showCount, as ResponseNoticesGetList reads them. */
    private JsonElement notices(BackendServer.Call c) {
        JsonArray all = data.getAsJsonArray("notices");
        int size = Math.max(1, c.num("showCount", 10));
        int page = Math.max(1, c.num("currentPage", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject n = all.get(i).getAsJsonObject().deepCopy();
            String id = n.get("id").getAsString();
            n.addProperty("imgUrl", c.url(images.solid("notice/" + id + ".png", 300, 200)));
            n.addProperty("linkUrl", "http://" + c.url("/notice/" + id + ".html"));
            list.add(n);
        }
        JsonObject r = new JsonObject();
        r.addProperty("totalResult", all.size());
        r.addProperty("totalPage", (all.size() + size - 1) / size);
        r.add("list", list);
        return r;
    }

    /** A notice's page (id.html). */
    private byte[] noticePage(String path, BackendServer.Call c) {
        for (JsonElement e : data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            String id = n.get("id").getAsString();
            if (path.equals(id + ".html")) {
                return ("<html><head><meta charset=\"utf-8\"><title>" + n.get("title").getAsString() + "</title></head><body><h3>"
                        + n.get("title").getAsString() + "</h3><p>" + n.get("content").getAsString() + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The account with this phone number or email address, or null. */
    private JsonObject find(String name) {
        for (JsonObject u : store.users.values()) {
            if (u.has("phone") && u.get("phone").getAsString().equals(name)
                    || u.has("email") && u.get("email").getAsString().equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    /** A new account with the new-user coins; nickname and birthday stay unset. */
    private JsonObject create() {
        JsonObject u = new JsonObject();
        String id = String.valueOf(100001 + store.users.size());
        u.addProperty("id", id);
        u.addProperty("sex", "1");
        u.addProperty("coin", data.get("newUserCoins").getAsInt());
        u.addProperty("vipLevel", 0);
        u.addProperty("isVipFirstOpen", 0);
        u.addProperty("novicePackUsed", false);
        u.addProperty("sstoken", UUID.randomUUID().toString().replace("-", ""));
        store.users.put(id, u);
        return u;
    }

    /** ResponseLogin. */
    private JsonObject loginReply(JsonObject u, boolean isNew) {
        JsonObject r = new JsonObject();
        r.add("user", view(store, u));
        r.addProperty("sstoken", u.get("sstoken").getAsString());
        r.addProperty("isNovicePackUsed", u.get("novicePackUsed").getAsBoolean());
        r.addProperty("isNewUser", isNew);
        return r;
    }

    /** ResponseRefreshUserInfo: the user, the day's sign-in state and the days left of VIP (-100 when never VIP). */
    static JsonObject refreshReply(Store store, JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("user", view(store, u));
        r.addProperty("sstoken", u.get("sstoken").getAsString());
        r.addProperty("isNovicePackUsed", u.get("novicePackUsed").getAsBoolean());
        int[] sign = Coins.signState(store, u);
        r.addProperty("signined", sign[0]);
        r.addProperty("signining", sign[1]);
        int days = -100;
        if (u.has("vipCloseDate")) {
            long ms = Duration.between(store.now(), LocalDateTime.parse(u.get("vipCloseDate").getAsString(), Store.DATE)).toMillis();
            days = (int) Math.ceil(ms / 86400000.0);
        }
        r.addProperty("vipCloseDayCount", days);
        return r;
    }

    private JsonObject refreshReply(JsonObject u) {
        return refreshReply(store, u);
    }

    static String md5(String s) {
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
}
