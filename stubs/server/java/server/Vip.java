/* Part of the backend replacement (stand-in for the app's own server): VIP, pricing points, gift bags and orders for money. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * VIP and orders for money: pricing points, broadcasts, the VIP centre's lists, gift bags, and orders that stay
 * unpaid until a notify path confirms them. A confirmed order adds its coins, its VIP months (the account's VIP
 * level and dates follow from it), its product or its gift bag.
 */
final class Vip {
    /** The fields of updateReceiptInfo that are not receipt (address) fields. */
    private static final Set<String> BASE_FIELDS = new HashSet<String>(Arrays.asList("version", "client", "appId", "channel", "timestamp", "recordId"));

    private static final DateTimeFormatter ORDER_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Store store;
    private final JsonObject data;
    private final Images images;
    /** Pricing points (vip.json alipay, wxpay, migupay) and plans (vip.json plans: the app's TradeIdType ids) by pricingId. */
    private final Map<String, JsonObject> plans = new LinkedHashMap<String, JsonObject>();
    /** Orders by number, and gift bag records by id (Store.orders, Store.gifts). */
    private final Map<String, JsonObject> orders;
    private final Map<String, JsonObject> gifts;

    private Vip(BackendServer s) {
        store = s.store;
        orders = store.orders;
        gifts = store.gifts;
        data = s.data("vip.json").getAsJsonObject();
        images = Images.of(s);
        for (String list : new String[]{"alipay", "wxpay", "migupay", "plans"}) {
            for (JsonElement e : data.getAsJsonArray(list)) plans.put(e.getAsJsonObject().get("pricingId").getAsString(), e.getAsJsonObject());
        }
    }

    static void install(BackendServer s) {
        Vip v = new Vip(s);
        s.route("/user/vip/pricingPoint", v::pricingPoints);
        s.route("/user/broadcast", v::broadcasts);
        s.route("/user/vip/exclusiveContents", c -> v.withImages(c, "exclusives"));
        s.route("/user/vip/bookBrand", c -> v.withImages(c, "brands"));
        s.route("/user/vip/comingSoon", c -> v.withImages(c, "comingSoon"));
        s.route("/user/giftBagRecord", v::giftRecords);
        s.route("/user/vip/updateReceiptInfo", v::receiptInfo);
        s.route("/payorder/getno", v::order);
        s.route("/payorder/wxorder", v::wxOrder);
        s.route("/payorder/miguapp/getno", v::order);
        s.route("/payorder/miguweb/getno", v::order);
        s.route("/payorder/notifyOk", v::confirm);
        s.route("/payorder/wxnotify", v::confirm);
        s.route("/payorder/miguapp/notify", v::confirm);
        s.route("/payorder/miguweb/notify", v::confirm);
        s.route("/payorder/miguweb/ordercheck", v::check);
        s.route("/payorder/miguweb/unsubscribe", v::unsubscribe);
    }

    /** ResponseVipPricingPoint: the pricing points of each pay channel. */
    private JsonElement pricingPoints(BackendServer.Call c) {
        JsonObject r = new JsonObject();
        r.add("defaultPayType", data.get("defaultPayType"));
        // A build that bills through Migu's web pages (channel migu2) shows the Migu monthly points in every list.
        boolean miguWeb = "migu2".equals(c.str("channel"));
        for (String list : new String[]{"alipay", "wxpay", "migupay"}) r.add(list, data.get(miguWeb ? "migupay" : list));
        return r;
    }

    /** The BroadCast items whose time has begun and not ended. */
    private JsonElement broadcasts(BackendServer.Call c) {
        JsonArray list = new JsonArray();
        LocalDateTime now = store.now();
        for (JsonElement e : data.getAsJsonArray("broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            if (!now.isBefore(LocalDateTime.parse(b.get("startTime").getAsString(), Store.DATE))
                    && now.isBefore(LocalDateTime.parse(b.get("endTime").getAsString(), Store.DATE))) {
                list.add(b);
            }
        }
        return list;
    }

    /** A list of the VIP centre (Exclusive, Brand, ComingBrand), each img a placeholder picture on this server. */
    private JsonElement withImages(BackendServer.Call c, String name) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("img", c.url(images.solid("vip/" + name + "-" + o.get("id").getAsString() + ".png", 311, name.equals("brands") ? 260 : 333)));
            list.add(o);
        }
        return list;
    }

    /** The account's gift bags not yet claimed (all, or those of giftBagId), as GiftBag reads them. */
    private JsonElement giftRecords(BackendServer.Call c) throws BackendServer.ApiError {
        String giftBagId = c.str("giftBagId");
        synchronized (store) {
            String userId = Accounts.needUser(store, c).get("id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject g : gifts.values()) {
                if (g.get("userId").getAsString().equals(userId) && !g.has("address")
                        && (giftBagId.isEmpty() || g.get("gift_bag_id").getAsString().equals(giftBagId))) {
                    list.add(g);
                }
            }
            return list;
        }
    }

    /** Claims a gift bag record with the receipt fields that the request carries beside recordId. */
    private JsonElement receiptInfo(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject g = gifts.get(c.str("recordId"));
            if (g == null) throw new BackendServer.ApiError(-1, "礼包不存在");
            if (g.has("address")) throw new BackendServer.ApiError(-3, "礼包已领取");
            JsonObject address = new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                if (!BASE_FIELDS.contains(e.getKey())) address.add(e.getKey(), e.getValue());
            }
            g.add("address", address);
            return new JsonObject();
        }
    }

    /**
     * Makes an unpaid order: for a pricing point or plan (pricingId), a Migu pay code (payCode), or a book paid
     * for with money (bookId). The reply carries its number as orderId.
     */
    private JsonElement order(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            JsonObject order = newOrder(c, u);
            JsonObject r = new JsonObject();
            r.add("orderId", order.get("orderId"));
            r.add("price", order.get("price"));
            r.add("pricingName", order.get("pricingName"));
            return r;
        }
    }

    /** A WeChat order: the order number and the fields of the WeChat pay request (PayActionWX reads them). */
    private JsonElement wxOrder(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject order = newOrder(c, Accounts.needUser(store, c));
            String no = order.get("orderId").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("orderId", no);
            r.addProperty("partnerId", data.get("wxPartnerId").getAsString());
            r.addProperty("prepayId", "wx" + no);
            r.addProperty("nonceStr", Accounts.md5(no).substring(0, 16));
            r.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            r.addProperty("sign", Accounts.md5("noncestr=" + r.get("nonceStr").getAsString() + "&package=Sign=WXPay&partnerid="
                    + r.get("partnerId").getAsString() + "&prepayid=" + r.get("prepayId").getAsString() + "&timestamp="
                    + r.get("timeStamp").getAsString()).toUpperCase());
            r.add("price", order.get("price"));
            return r;
        }
    }

    private JsonObject newOrder(BackendServer.Call c, JsonObject u) throws BackendServer.ApiError {
        JsonObject order = new JsonObject();
        String pricingId = c.str("pricingId");
        String payCode = c.str("payCode");
        JsonObject plan = plans.get(pricingId);
        if (plan == null && !payCode.isEmpty()) {
            for (JsonObject p : plans.values()) {
                for (JsonElement code : p.has("payCodes") ? p.getAsJsonArray("payCodes") : new JsonArray()) {
                    if (code.getAsString().equals(payCode)) plan = p;
                }
            }
        }
        if (plan != null) {
            if (plan.has("novicePack") && u.get("novicePackUsed").getAsBoolean()) {
                throw new BackendServer.ApiError(-1, "新手礼包只能购买一次");
            }
            order.addProperty("pricingId", plan.get("pricingId").getAsString());
            order.addProperty("pricingName", plan.get("pricingName").getAsString());
            order.addProperty("price", String.format("%.2f", plan.get("initialPrice").getAsInt() / 100.0));
        } else if (pricingId.isEmpty() && payCode.isEmpty() && !c.str("bookId").isEmpty()) {
            JsonObject book = store.product(1, c.str("bookId"));
            if (book == null) throw new BackendServer.ApiError(-1, "产品信息错误");
            order.addProperty("productId", c.str("bookId"));
            order.addProperty("pricingName", book.has("name") ? book.get("name").getAsString() : "");
            order.addProperty("price", book.get("initialPrice").getAsString());
        } else {
            throw new BackendServer.ApiError(-1, "计费点不存在");
        }
        String no = store.now().format(ORDER_NO) + String.format("%04d", orders.size() + 1);
        order.addProperty("orderId", no);
        order.addProperty("userId", u.get("id").getAsString());
        order.addProperty("payType", c.str("payType"));
        order.addProperty("tradeNo", c.str("tradeNo"));
        order.addProperty("status", 0);
        order.addProperty("createTime", store.now().format(Store.DATE));
        orders.put(no, order);
        return order;
    }

    /**
     * A notify path: the pay channel says that the order is paid, so it is confirmed (once) and its effect added.
     * The reply is ResponseNotifyOkVip (user, isFirstOpen) with the coin balance before and after (beforeCoin,
     * remainCoin). -2: no such order of this account.
     */
    private JsonElement confirm(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            JsonObject order = orderOf(c, u);
            if (order.get("status").getAsInt() == 0) {
                order.addProperty("status", 1);
                order.addProperty("payTime", store.now().format(Store.DATE));
                order.addProperty("beforeCoin", u.get("coin").getAsInt());
                order.addProperty("isFirstOpen", 0);
                JsonObject plan = order.has("pricingId") ? plans.get(order.get("pricingId").getAsString()) : new JsonObject();
                if (plan.has("coin")) u.addProperty("coin", u.get("coin").getAsInt() + plan.get("coin").getAsInt());
                if (plan.has("novicePack")) u.addProperty("novicePackUsed", true);
                if (plan.has("months")) order.addProperty("isFirstOpen", addVip(u, plan));
                if (order.has("productId")) store.purchases.add(u.get("id").getAsString() + ":1:" + order.get("productId").getAsString());
                if (plan.has("giftBagId") && !plan.get("giftBagId").getAsString().isEmpty()) addGift(u, plan.get("giftBagId").getAsString());
                order.addProperty("remainCoin", u.get("coin").getAsInt());
            }
            return paidReply(u, order);
        }
    }

    /** ordercheck: the paid reply once a notify has confirmed the order, else -2 (not paid yet). */
    private JsonElement check(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            JsonObject order = orderOf(c, u);
            if (order.get("status").getAsInt() == 0) throw new BackendServer.ApiError(-2, "订单未支付");
            return paidReply(u, order);
        }
    }

    /** Ends the account's VIP time now. */
    private JsonElement unsubscribe(BackendServer.Call c) throws BackendServer.ApiError {
        synchronized (store) {
            JsonObject u = Accounts.needUser(store, c);
            if (!store.isVip(u)) throw new BackendServer.ApiError(-3, "您还未订购会员");
            u.addProperty("vipCloseDate", store.now().format(Store.DATE));
            JsonObject r = new JsonObject();
            r.add("user", Accounts.view(store, u));
            return r;
        }
    }

    private JsonObject orderOf(BackendServer.Call c, JsonObject u) throws BackendServer.ApiError {
        // The Unicom channel sends the number padded with zeros to 24 digits.
        JsonObject order = orders.get(c.str("orderId").replaceFirst("^0+", ""));
        if (order == null || !order.get("userId").equals(u.get("id"))) throw new BackendServer.ApiError(-2, "订单不存在");
        return order;
    }

    private JsonObject paidReply(JsonObject u, JsonObject order) {
        JsonObject r = new JsonObject();
        r.add("user", Accounts.view(store, u));
        r.add("isFirstOpen", order.get("isFirstOpen"));
        r.add("beforeCoin", order.get("beforeCoin"));
        r.add("remainCoin", order.get("remainCoin"));
        r.add("orderId", order.get("orderId"));
        return r;
    }

    /**
     * Adds the plan's months after the current VIP time (or from now), with the plan's level. Returns 1 when this
     * opens VIP anew (isVipFirstOpen), 0 for a renewal.
     */
    private int addVip(JsonObject u, JsonObject plan) {
        boolean vip = store.isVip(u);
        LocalDateTime from = vip ? LocalDateTime.parse(u.get("vipCloseDate").getAsString(), Store.DATE) : store.now();
        if (!vip) u.addProperty("vipOpenDate", store.now().format(Store.DATE));
        u.addProperty("vipCloseDate", from.plusMonths(plan.get("months").getAsInt()).format(Store.DATE));
        u.addProperty("vipLevel", plan.has("vipLevel") ? plan.get("vipLevel").getAsInt() : 1);
        u.addProperty("isVipFirstOpen", vip ? 0 : 1);
        return vip ? 0 : 1;
    }

    private void addGift(JsonObject u, String giftBagId) {
        for (JsonElement e : data.getAsJsonArray("giftBags")) {
            JsonObject bag = e.getAsJsonObject();
            if (!bag.get("gift_bag_id").getAsString().equals(giftBagId)) continue;
            JsonObject g = bag.deepCopy();
            String id = "gift" + (gifts.size() + 1);
            g.addProperty("id", id);
            g.addProperty("userId", u.get("id").getAsString());
            gifts.put(id, g);
        }
    }
}
