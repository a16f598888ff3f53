/* Part of the backend replacement (stand-in for the app's own server): the state that its parts share (accounts, purchases, clock). */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The backend replacement's in-memory state that several parts share: accounts and purchases. */
public class Store {
    /** Finds a product that coins buy, as the app's vo class reads it (with "initialPrice" in coins), or null. */
    public interface PriceBook {
        JsonObject product(String productId);
    }

    /** How dates are written in the user object (vipOpenDate, vipCloseDate). */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackendServer server;
    /** Account id -> the user object as the app's vo.User reads it (Gson field names), plus server-only fields. */
    public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** userId + ":" + productType + ":" + productId of each product bought. */
    public final Set<String> purchases = new HashSet<String>();
    /** Orders for money by number (Vip): unpaid (status 0) until a notify path confirms them (status 1). */
    public final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    /** Gift bag records by id (Vip): a confirmed order's gift bag, with its receipt fields ("address") once claimed. */
    public final Map<String, JsonObject> gifts = new LinkedHashMap<String, JsonObject>();
    /** productType (vo.ProductType: 1 book, 2 colouring, 3 sticker pack, 4 quiz) -> its products; the content parts fill it. */
    public final Map<Integer, PriceBook> priceBooks = new HashMap<Integer, PriceBook>();
    /** The server's clock (sign-in days, VIP dates); a test may replace it. */
    public Clock clock = Clock.systemDefaultZone();

    Store(BackendServer server) {
        this.server = server;
    }

    /** The account that a call names (its lutp block: id and the account's sstoken), or null. */
    public synchronized JsonObject user(BackendServer.Call call) {
        JsonElement lutp = call.params.get("lutp");
        if (lutp == null || !lutp.isJsonObject()) return null;
        JsonObject l = lutp.getAsJsonObject();
        JsonObject u = l.has("id") && !l.get("id").isJsonNull() ? users.get(l.get("id").getAsString()) : null;
        if (u == null) return null;
        String token = l.has("sstoken") && !l.get("sstoken").isJsonNull() ? l.get("sstoken").getAsString() : "";
        return token.equals(u.get("sstoken").getAsString()) ? u : null;
    }

    public synchronized boolean bought(String userId, int productType, String productId) {
        return purchases.contains(userId + ":" + productType + ":" + productId);
    }

    /** The product that coins buy, or null when no part knows it. */
    public JsonObject product(int productType, String productId) {
        PriceBook book = priceBooks.get(productType);
        return book == null ? null : book.product(productId);
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /** Whether the account's VIP time (vipCloseDate) has not yet ended. */
    public boolean isVip(JsonObject user) {
        JsonElement close = user.get("vipCloseDate");
        return close != null && !close.isJsonNull() && LocalDateTime.parse(close.getAsString(), DATE).isAfter(now());
    }
}
