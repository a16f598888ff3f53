/* Part of the backend replacement (stand-in for the app's own server): sign-in, CD keys, coin purchases and pay switches. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Coins: daily sign-in, CD keys, paying for products with coins, coins for actions, dictionary items (pay switches). */
final class Coins {
    private final Store store;
    private final JsonObject data;
    /** CD keys already exchanged (each works once). */
    private final Set<String> usedKeys = new HashSet<String>();
    /** userId:actionId:ident:day of each action already rewarded. */
    private final Set<String> rewarded = new HashSet<String>();
    /** Coin purchase orders (getBuyProductOrder) by id. */
    private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();

    private Coins(BackendServer s) {
        store = s.store;
        data = s.data("coins.json").getAsJsonObject();
    }

    static void install(BackendServer s) {
        Coins c = new Coins(s);
        s.route("/signin/get", c::signItems);
        s.route("/signin/insert", c::signIn);
        s.route("/activity/exChangeCDKey", c::exchange);
        s.route("/user/getBuyProductOrder/", c::productOrder);
        s.route("/user/buyProductUsedCoin/", c::buy);
        s.route("/user/addCoinByAction", c::actionCoins);
        s.route("/dict/getItems", call -> c.dictItems(call.str("id")));
        s.route("/dict/getPaySwitchInfo", call -> c.dictItems(c.data.get("paySwitchDict").getAsString()));
    }

    /**
     * {signined, signining}: whether today is signed, and the day (1-7) of the run that today is or would be.
     * A run goes on while each day follows the one before, and starts again after day 7 or a missed day.
     */
    static int[] signState(Store store, JsonObject u) {
        LocalDate today = store.now().toLocalDate();
        LocalDate last = u.has("signDay") ? LocalDate.parse(u.get("signDay").getAsString()) : null;
        int run = u.has("signRun") ? u.get("signRun").getAsInt() : 0;
        if (today.equals(last)) return new int[]{1, run};
        if (today.minusDays(1).equals(last) && run < 7) return new int[]{0, run + 1};
        return new int[]{0, 1};
    }

    /** ResponseSignItemsGet: the state and the coin rule of each day (item id = day + 4). */
    private JsonElement signItems(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            int[] state = signState(store, Accounts.needUser(store, c));
            JsonObject r = new JsonObject();
            r.addProperty("signined", state[0]);
            r.addProperty("signining", state[1]);
            r.add("sigininCoinRule", data.getAsJsonArray("signin"));
            return r;
        }
    }

    /** Adds the day's coins once; -6 is the screens' "already signed today". */
    private JsonElement signIn(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            int[] state = signState(store, u);
            if (state[0] == 1) throw new BackendServer.ApiError(-6, "您今日已签过到");
            int coins = 0;
            for (JsonElement e : data.getAsJsonArray("signin")) {
                if (e.getAsJsonObject().get("id").getAsInt() == state[1] + 4) coins = e.getAsJsonObject().get("coinNum").getAsInt();
            }
            u.addProperty("signDay", store.now().toLocalDate().toString());
            u.addProperty("signRun", state[1]);
            JsonObject r = addCoins(u, coins);
            r.addProperty("signining", state[1]);
            return r;
        }
    }

    /** -3 a used key, -4 an unknown key. */
    private JsonElement exchange(BackendServer.Call c) throws BackendServer.ApiError {
        String key = c.str("cdKey").trim();
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            for (JsonElement e : data.getAsJsonArray("cdKeys")) {
                if (!e.getAsJsonObject().get("cdKey").getAsString().equals(key)) continue;
                if (!usedKeys.add(key)) throw new BackendServer.ApiError(-3, "兑换码已使用");
                return addCoins(u, e.getAsJsonObject().get("coin").getAsInt());
            }
            throw new BackendServer.ApiError(-4, "兑换码无效");
        }
    }

    /**
     * The order before a coin purchase, as PayOrder reads it: orderStatus "1" when the product is already
     * bought, else a new order (buyRecords) with "2" when the balance covers the price and "3" when it does not.
     */
    private JsonElement productOrder(BackendServer.Call c) throws BackendServer.ApiError {
        int type = c.num("productType", 4);
        String productId = c.str("productId");
        synchronized (store) {
            JsonObject u = payer(c);
            JsonObject product = product(c, type, productId);
            String userId = u.get("id").getAsString();
            int coin = u.get("coin").getAsInt();
            JsonObject r = new JsonObject();
            if (store.bought(userId, type, productId)) {
                r.addProperty("orderStatus", "1");
            } else {
                int price = price(product);
                JsonObject order = new JsonObject();
                order.addProperty("id", "coin-" + (orders.size() + 1));
                order.addProperty("userId", userId);
                order.addProperty("productId", productId);
                order.addProperty("productType", type);
                order.addProperty("initialPrice", price);
                order.addProperty("status", 0);
                order.addProperty("createTime", store.now().format(Store.DATE));
                orders.put(order.get("id").getAsString(), order);
                r.addProperty("orderStatus", coin >= price ? "2" : "3");
                r.add("buyRecords", order);
            }
            r.addProperty("remainCoin", coin);
            r.add("product", product);
            return r;
        }
    }

    /** Pays a product with coins at the product's own price; a product already bought costs nothing. -3: too few coins. */
    private JsonElement buy(BackendServer.Call c) throws BackendServer.ApiError {
        int type = c.num("productType", 4);
        String productId = c.str("productId");
        synchronized (store) {
            JsonObject u = payer(c);
            JsonObject product = product(c, type, productId);
            String userId = u.get("id").getAsString();
            if (!store.bought(userId, type, productId)) {
                int price = price(product);
                int coin = u.get("coin").getAsInt();
                if (coin < price) throw new BackendServer.ApiError(-3, "金币不足");
                u.addProperty("coin", coin - price);
                store.purchases.add(userId + ":" + type + ":" + productId);
                JsonObject order = orders.get(c.str("orderId"));
                if (order != null && order.get("userId").getAsString().equals(userId)) order.addProperty("status", 1);
            }
            JsonObject r = new JsonObject();
            r.addProperty("remainCoin", u.get("coin").getAsInt());
            r.add("product", product);
            return r;
        }
    }

    /** Coins for an action (coins.json "actions"), once a day for each ident. */
    private JsonElement actionCoins(BackendServer.Call c) throws BackendServer.ApiError {
        String action = c.str("actionId");
        JsonElement coins = data.getAsJsonObject("actions").get(action);
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            if (coins == null) throw new BackendServer.ApiError(-4, "没有这个奖励");
            String key = u.get("id").getAsString() + ":" + action + ":" + c.str("ident") + ":" + store.now().toLocalDate();
            if (!rewarded.add(key)) throw new BackendServer.ApiError(-3, "今日已奖励");
            return addCoins(u, coins.getAsInt());
        }
    }

    /** ResponseGetSort / ResponseGetPaySwitch: the items of a dictionary (id "28": the pay switches). */
    private JsonElement dictItems(String id) {
        JsonElement items = data.getAsJsonObject("dict").get(id);
        JsonObject r = new JsonObject();
        r.add("list", items == null ? new JsonArray() : items);
        return r;
    }

    private JsonObject payer(BackendServer.Call c) throws BackendServer.ApiError {
        JsonObject u = store.user(c);
        if (u == null) throw new BackendServer.ApiError(-5, "登录认证失败");
        return u;
    }

    private JsonObject product(BackendServer.Call c, int type, String productId) throws BackendServer.ApiError {
        JsonObject product = store.product(type, productId);
        if (product == null) throw new BackendServer.ApiError(-4, "产品信息错误");
        return product;
    }

    /** The product's initialPrice in whole coins (rounded up). */
    static int price(JsonObject product) {
        return (int) Math.ceil(Double.parseDouble(product.get("initialPrice").getAsString()));
    }

    /** Adds coins; the reply has the new balance (remainCoin, as the screens read it) and the coins added. */
    private static JsonObject addCoins(JsonObject u, int coins) {
        u.addProperty("coin", u.get("coin").getAsInt() + coins);
        JsonObject r = new JsonObject();
        r.addProperty("remainCoin", u.get("coin").getAsInt());
        r.addProperty("coin", coins);
        return r;
    }
}
